/*
 * Lets the user trace a route on a Google map. Each map tap, or each place chosen in the
 * autocomplete search, adds a draggable marker, and its LatLng is appended to points. drawPolyline
 * then redraws points as one red line after every change. Each marker's tag holds the LatLng it
 * currently has in points, so drags and removals find their entry by equality. Intent extras
 * supply the geofence name, two flags and an optional trip; once a geofence is created, a present
 * trip gets it attached before the screen closes, otherwise the screen closes at once.
 */
package in.garrinix.track_and_trace;

import android.app.Activity;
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

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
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

public class DrawRouteActivity extends AppCompatActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GeofenceDataHelper.onGeofence, AttachGeofenceToTripHelper.listInterface {
    /**
     * Null until onMapReady runs, and addMarker and onActivityResult dereference it, so markers
     * can only be added after the map has loaded.
     */
    private GoogleMap mMap;
    SupportMapFragment mMapFragment;
    private CheckBox mClickabilityCheckbox;
    private List<Marker> markerList = new ArrayList<>();
    /**
     * Vertices of the drawn line in the order they were added; each entry equals the tag of the
     * marker that placed it.
     */
    private List<LatLng> points = new ArrayList<>();
    Polyline polyline;
    PolygonOptions polygonOptions;
    Polygon polygon;
    Button cancleButton, doneButton;
    ImageView back_button;
    EditText enter_location;
    /**
     * Filled from the extras typeOfgeofence and checked respectively.
     */
    private boolean type,makeItGloble;
    private String name;
    /**
     * False after onMapReady. The first marker click sets it, and from then on each marker click
     * removes that marker's point.
     */
    boolean markerClicked;
    private Trip trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polygon_draw);
        bindViews();
        getDataBundle();
    }

    /**
     * Each field keeps its default of null or false when there are no extras. trip stays null
     * unless a trip key is present, and that later decides whether a created geofence is attached
     * or the screen just closes.
     */
    private void getDataBundle() {
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                name = b.getString("geofence_name");
                makeItGloble = b.getBoolean("checked");
                type = b.getBoolean("typeOfgeofence");
                if(b.containsKey("trip")){
                    trip = (Trip) b.getSerializable("trip");
                }
            }
        }
    }

    private void bindViews() {
        // getMapAsync returns at once and onMapReady receives the map later, so nothing here may
        // touch mMap.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
        mClickabilityCheckbox =  findViewById(R.id.toggleClickability);
        mClickabilityCheckbox.setVisibility(View.GONE);
        doneButton=findViewById(R.id.doneButton);
        cancleButton=findViewById(R.id.cancleButton);
        enter_location=findViewById(R.id.enter_location);
        back_button=findViewById(R.id.back_button);
        enter_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1200 is the request code onActivityResult checks to recognise the autocomplete
                // result.
                showAutoCompletePopUp(1200);
            }
        });
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Places is initialised lazily on first use. Any exception while building or launching the
     * intent is printed, and the tap has no other effect.
     */
    private void showAutoCompletePopUp(int requestCode) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<com.google.android.libraries.places.api.model.Place.Field> fields = PrivateExchange.fields;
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
        // A cancelled or failed search leaves the map and the text field unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1200) {
            Place place = null;
            place = Autocomplete.getPlaceFromIntent(data);
            enter_location.setText(place.getAddress());
            // Centres on the chosen place at zoom 15.5 and adds it as the next route point, the
            // same way a map tap does.
            mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(place.getLatLng().latitude,
                                    place.getLatLng().longitude), 15.5f));
            addMarker(place.getLatLng());
        }

    }

    @Override
    public void onMapClick(LatLng point) {
        addMarker(point);
    }

    /**
     * Marker icons need a BitmapDescriptor, so the drawable is rasterised at its intrinsic size
     * into an ARGB_8888 bitmap. For example, a drawable reporting 48 by 48 pixels yields a 48 by
     * 48 bitmap with the drawable stretched to fill it.
     */
    private static Bitmap getBitmapFromDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * The tag is the same LatLng that is appended to points, which is how onMarkerClick and
     * updateMarkerLocation later locate the marker's entry.
     */
    private void addMarker(LatLng latLng) {
        BitmapDescriptor bitmapmarker = BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(this, R.drawable.ic_location_draw));
        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng)
                .icon(bitmapmarker)
                .draggable(true));
        marker.setTag(latLng);
        markerList.add(marker);
        points.add(latLng);
        drawPolyline(points);
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    /**
     * The line is replaced, not edited. On the first call polyline is still null, so remove throws
     * and the catch lets drawing continue; after that, the previous line is removed before a new
     * one is built from the current points.
     */
    private void drawPolyline(List<LatLng> points) {
        try {
            polyline.remove();
        }catch (Exception e){
            e.printStackTrace();
        }
        // With points A, B, C this draws the segments A-B and B-C in list order; a single point
        // gives a one-vertex line.
        polyline = mMap.addPolyline(new PolylineOptions().addAll(points));
        polyline.setStartCap(new RoundCap());
        polyline.setEndCap(new RoundCap());
        polyline.setJointType(JointType.ROUND);
        polyline.setColor(Color.parseColor("#E71111"));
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
            mMap.moveCamera(CameraUpdateFactory.
                    newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));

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

    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (markerClicked) {
            try {
                // List.remove(Object) removes the first equal entry, so if two markers sit at an
                // identical LatLng, the entry removed may be the other marker's.
                points.remove(marker.getTag());
                marker.remove();
                drawPolyline(points);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The first click only records this marker's position in polygonOptions and arms
            // removal; it deletes nothing.
            polygonOptions = new PolygonOptions().add(marker.getPosition());

            markerClicked = true;
        }
        // Consume the event so the default camera move and info window are suppressed.
        return true;
    }


    /**
     * Runs on every drag step and again at drag end. The marker's tag must still be an element of
     * points, because indexOf otherwise returns -1 and remove(-1) throws. For points [A, B, C]
     * with B dragged to B2, the index is 1, the list becomes [A, B2, C], and the tag becomes B2 so
     * the next step finds it again.
     */
    private void updateMarkerLocation(Marker marker, boolean isDragEnd) {
        LatLng markerTag = (LatLng) marker.getTag();
        int index = points.indexOf(markerTag);
        points.remove(index);
        points.add(index, marker.getPosition());
        marker.setTag(marker.getPosition());
        drawPolyline(points);
    }


    @Override
    public void geofenceCreateSuccess(GeoFence geoFence) {
        PrivateExchange.getmInstance().logCustom("DrawPolygonActivity: geofence created successfully");
        // With a trip, the screen stays open until onGofenceTripSuccess reports the attachment.
        if(trip!=null){
            new AttachGeofenceToTripHelper(this, this).onattchToGeofence(trip, geoFence.get_id());
        }else{
            finish();
        }
    }

    @Override
    public void geofenceCreateFailure(int errorCode, String message) {
        PrivateExchange.getmInstance().logCustom("DrawPolygonActivity: geofence creating failure due to " + message);
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }

    @Override
    public void onGofenceTripSuccess(String message) {
        finish();
    }

    /**
     * Reached only after a geofence was created, since the attach helper is started only from
     * geofenceCreateSuccess; the screen stays open.
     */
    @Override
    public void onGofenceTripFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }


    private void setData() {

    }

    @Override
    public void geofenceFailure(int errorCode, String message) {

    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFences) {

    }

}
