/*
 * Lets the user outline a geofence polygon on a Google map and save it. Tapping the map, or
 * picking a place from the Places autocomplete overlay, adds a draggable marker; its position is
 * appended to points and the whole polygon is redrawn, while dragging a marker rewrites its entry
 * in points. Tapping markers builds a separate polygon from the tapped positions. Done sends
 * points to GeofenceDataHelper as a "polygon" with the name from the extras. On success the new
 * geofence is attached to the passed trip through AttachGeofenceToTripHelper, or the activity
 * simply closes when no trip was given.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.helpers.AttachGeofenceToTripHelper;
import in.garrinix.track_and_trace.helpers.GeofenceDataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * mMap is assigned only in onMapReady, and the map click, marker and place-result handlers use it
 * without checking it.
 */
public class DrawPolygonActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GeofenceDataHelper.onGeofence, AttachGeofenceToTripHelper.listInterface {
    private GoogleMap mMap;
    private CheckBox mClickabilityCheckbox;
    Button doneButton, cancleButton;
    EditText enter_location;
    /**
     * Built only by onMarkerClick from tapped marker positions; drawPolygon does not use it.
     */
    PolygonOptions polygonOptions;
    /**
     * The single polygon currently on the map; each redraw removes it and replaces it, and setData
     * inspects its fill colour.
     */
    Polygon polygon;
    /**
     * False until the first marker tap, after which later marker taps append to polygonOptions
     * instead of starting over.
     */
    boolean markerClicked;
    SupportMapFragment mMapFragment;
    private boolean makeItGloble;
    ImageView back_button;
    private String name;

    /**
     * Markers in the order they were added.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Polygon vertices in the order added; each marker's tag holds the LatLng it currently has in
     * this list, which is how drags find their entry.
     */
    private List<LatLng> points = new ArrayList<LatLng>();
    private Trip trip;
    private boolean type;

    /**
     * Renders a drawable at its intrinsic size into an ARGB bitmap, because marker icons are built
     * here from a bitmap. The bounds are set to the canvas size so the drawable fills it.
     */
    private static Bitmap getBitmapFromDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        final Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmp);
        drawable.setBounds(
                0, 0,
                canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polygon_draw);
        // The map loads asynchronously via bindViews, so the extras are read before onMapReady can
        // run.
        bindViews();
        getDataBundle();
    }

    private void getDataBundle() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                name = bundle.getString("geofence_name");
                // getBoolean gives false when a key is absent, so both flags default to false.
                makeItGloble = bundle.getBoolean("checked");
                type = bundle.getBoolean("typeOfgeofence");
                if (bundle.containsKey("trip")) {
                    // A trip here decides whether a created geofence is then attached to it.
                    trip = (Trip) bundle.getSerializable("trip");
                }
            }
        }
    }

    private void bindViews() {
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        mClickabilityCheckbox = findViewById(R.id.toggleClickability);
        // The clickability checkbox from the layout is kept hidden.
        mClickabilityCheckbox.setVisibility(View.GONE);
        doneButton = findViewById(R.id.doneButton);
        cancleButton = findViewById(R.id.cancleButton);
        enter_location = findViewById(R.id.enter_location);
        back_button = findViewById(R.id.back_button);
        enter_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1200 must match the check in onActivityResult.
                showAutoCompletePopUp(1200);
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Saves only a polygon whose fill is blueTranspernet, the colour drawPolygon uses. A polygon
     * built by marker taps, filled Color.BLUE, shows the tap hint instead unless the two colours
     * are equal. With no polygon at all, a different hint is shown.
     */
    private void setData() {
        if (polygon != null) {
            int color = polygon.getFillColor();
            int blue = getResources().getColor(R.color.blueTranspernet);
            if (blue == color)
                new GeofenceDataHelper(this, this).onCreateGeonfence(points, "polygon", name);
            else
                Toast.makeText(this, "Draw the polygon by tapping the map", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, "Draw a polyline", Toast.LENGTH_LONG).show();
    }

    private void showAutoCompletePopUp(int requestCode) {
        try {
            // Places must be initialized with the key before an autocomplete intent is built; it
            // is done once and skipped afterwards.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countries = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields).setCountries(countries)
                    .build(this);
            startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            enter_location.setText(place.getAddress());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 15.5f));
            // A chosen place becomes a polygon vertex exactly like a map tap, after the camera
            // moves to it at zoom 15.5.
            addMarker(place.getLatLng());
        }
    }


    @Override
    public void onMapLongClick(LatLng point) {
    }

    @Override
    public void onMapClick(LatLng point) {
        addMarker(point);
    }

    /**
     * The marker's tag stores its starting position so updateMarkerLocation can find the matching
     * entry in points.
     */
    private void addMarker(LatLng point) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(this, R.drawable.ic_location_draw));
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(point)
                .icon(icon)
                .draggable(true));
        marker.setTag(point);
        markerList.add(marker);
        points.add(point);
        drawPolygon(points);

    }

    /**
     * Removing the previous polygon first keeps only one on the map; the new one always covers all
     * current points.
     */
    private void drawPolygon(List<LatLng> points) {
        if (polygon != null) {
            polygon.remove();
        }
        PolygonOptions drawPolygon = new PolygonOptions();
        int blue = getResources().getColor(R.color.blueTranspernet);
        drawPolygon.fillColor(blue);
        drawPolygon.strokeColor(Color.RED);
        drawPolygon.strokeWidth(2.0f);
        drawPolygon.addAll(points);
        polygon = mMap.addPolygon(drawPolygon);
    }


    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {
        updateMarkerLocation(marker, false);
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        updateMarkerLocation(marker, true);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (mMap != null) {
            // Starts at zoom 5 centred on BottomSheetNavigationActivity.INDIA.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setOnMapClickListener(this);
            mMap.setOnMapLongClickListener(this);
            mMap.setOnMarkerDragListener(this);
            mMap.setOnMarkerClickListener(this);
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setRotateGesturesEnabled(true);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            markerClicked = false;
        }
    }

    /**
     * The first tap clears the drawn polygon and starts new options at that marker; each later tap
     * adds its position and redraws. The next map tap or drag redraws from points and replaces
     * this polygon. Returning true consumes the click, so the map's default marker behaviour is
     * skipped.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (markerClicked) {
            if (polygon != null) {
                polygon.remove();
                polygon = null;
            }
            polygonOptions.add(marker.getPosition());
            polygonOptions.strokeColor(Color.RED);
            polygonOptions.fillColor(Color.BLUE);
            polygon = mMap.addPolygon(this.polygonOptions);
        } else {
            if (polygon != null) {
                polygon.remove();
                polygon = null;
            }
            polygonOptions = new PolygonOptions().add(marker.getPosition());
            markerClicked = true;
        }
        return true;
    }

    /**
     * Replaces the old position with the new one and retags the marker so the next drag event
     * finds the updated entry. For example, dragging B in [A, B, C] to B2 gives [A, B2, C] and a
     * redraw.
     */
    private void updateMarkerLocation(Marker marker, boolean action) {
        LatLng previous = (LatLng) marker.getTag();
        int index = points.indexOf(previous);
        //update latLng
        points.set(index, marker.getPosition());
        marker.setTag(marker.getPosition());
        drawPolygon(points);

    }

    @Override
    public void geofenceCreateSuccess(GeoFence geoFence) {
        PrivateExchange.getmInstance().logCustom("DrawPolygonActivity: geofence created successfully");
        // With a trip, the activity stays open until the attach call reports back.
        if (trip != null) {
            new AttachGeofenceToTripHelper(this, this).onattchToGeofence(trip, geoFence.get_id());
        } else {
            finish();
        }
    }

    @Override
    public void geofenceCreateFailure(int status, String message) {
        PrivateExchange.getmInstance().logCustom("DrawPolygonActivity: geofence creating failure due to " + message);
        // Errors go to NetworkErrorHandler with their status; the activity stays open so the user
        // can retry.
        NetworkErrorHandler.handleErrorMessage(status, message, this);
    }

    @Override
    public void geofenceFailure(int status, String body) {

    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFenceArrayList) {

    }

    @Override
    public void onGofenceTripSuccess(String body) {
        // Closes only once the geofence is attached to the trip.
        finish();
    }

    @Override
    public void onGofenceTripFailure(int status, String error) {
        NetworkErrorHandler.handleErrorMessage(status, error, this);

    }
}
