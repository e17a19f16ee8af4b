/*
 * Lets the user turn a route between two points into a polygon geofence and, when a trip was
 * passed in, attach that geofence to the trip. The start and end coordinates, the addresses, the
 * name and an optional trip arrive as intent extras. Once the map is ready, the route is requested
 * from RootGeofenceHelper, and onGetRoute stores and draws the returned points. The done button
 * sends those stored points to GeofenceDataHelper. A successful create either goes on to
 * AttachGeofenceToTripHelper or closes the screen, and each failure callback hands its code and
 * message to NetworkErrorHandler.
 */
package in.garrinix.track_and_trace;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.garrinix.track_and_trace.helpers.AttachGeofenceToTripHelper;
import in.garrinix.track_and_trace.helpers.GeofenceDataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.RootGeofenceHelper;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.adapter.CustomInfoWindowGoogleMap;
import in.garrinix.track_and_trace.trips.model.InfoWindow;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceRootActivity extends AppCompatActivity implements OnMapReadyCallback, RootGeofenceHelper.onGeofence, GeofenceDataHelper.onGeofence, AttachGeofenceToTripHelper.listInterface {
    private GoogleMap mMap;
    private static LatLng INDIA = new LatLng(21,78);
    /**
     * Holds the route points from the latest onGetRoute; setData sends exactly this list, so until
     * a route arrives it is empty.
     */
    private ArrayList<LatLng> arrayList = new ArrayList<>();
    /**
     * These come from the intent extras; Bundle.getDouble returns 0.0 for a missing key, and all
     * stay 0.0 when there are no extras at all.
     */
    private double sourceLat, sourceLng,destLat,destLng;
    private String sourceAddress,destAddress,name;
    Button doneButton,cancleButton;
    ImageView back_button;
    /**
     * Stays null unless the extras carry a "trip" key; this decides whether geofenceCreateSuccess
     * attaches the new geofence or just closes.
     */
    private Trip trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before the listeners and the map request are set up, so the endpoint
        // fields are filled by the time onMapReady calls getRoute.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence_root);
        getDataBundle();
        doneButton = findViewById(R.id.doneButton);
        cancleButton = findViewById(R.id.cancleButton);
        back_button = findViewById(R.id.back_button);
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
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The route request waits for this callback, because onGetRoute draws on mMap, which is
        // only assigned in onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void setData() {
        // Creates the geofence with the type string "polygon" from the current route points; the
        // result comes back through geofenceCreateSuccess or geofenceCreateFailure.
        new GeofenceDataHelper(this,this).onCreateGeonfence(arrayList,"polygon",name);
    }

    private void getDataBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            name = bundle.getString("geofence_name");
            sourceLat = bundle.getDouble("sourceLat");
            sourceLng = bundle.getDouble("sourceLng");
            destLat = bundle.getDouble("destLat");
            destLng = bundle.getDouble("destLng");
            sourceAddress = bundle.getString("sourceAddress");
            destAddress = bundle.getString("destAddress");
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }
    }

    private void getRoute() {
        // Builds {"startLocation":{"lng","lat"},"endLocation":{"lng","lat"}} from the stored
        // endpoints; the answer returns asynchronously via onGetRoute or geofenceFailure.
        JSONObject jSourse = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject1 = new JSONObject();
        try {
            jSourse.put("lng", sourceLng);
            jSourse.put("lat", sourceLat);
            jsonObject1.put("lng", destLng);
            jsonObject1.put("lat", destLat);
            jsonObject.put("startLocation", jSourse);
            jsonObject.put("endLocation", jsonObject1);
            new RootGeofenceHelper(this,this).onfetchRoute(jsonObject);
        } catch (JSONException e) {
            // JSONObject.put with a double throws only for NaN or infinite values, and in that
            // case no route is requested.
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Shows a fixed wide view at zoom 5 until the route bounds replace it in onGetRoute.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        getRoute();
    }

    private void setMap() {
        // Clearing first removes any polyline and markers from an earlier route, so a repeated
        // route callback does not stack overlays.
        mMap.clear();
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(false);
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
    }

    private void drawData() {
        mMap.clear();
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
    }
    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFenceList) {

    }

    @Override
    public void geofenceCreateFailure(int code, String message) {
        // Only the create failure is reported to the user here; the screen stays open so the done
        // button can be pressed again.
        NetworkErrorHandler.handleErrorMessage(code,message,this);
    }

    @Override
    public void geofenceFailure(int code, String response) {

    }

    @Override
    public void geofenceCreateSuccess(GeoFence object) {
        // With a trip, the screen stays open until the attach call reports back through
        // onGofenceTripSuccess or onGofenceTripFailure.
        if (trip != null){
            new AttachGeofenceToTripHelper(this,this).onattchToGeofence(trip,object.get_id());
        }else {
            finish();
        }

    }



    @Override
    public void onGetRoute(ArrayList<LatLng> routePoints) {
        // The list is replaced, not appended to, so the geofence always matches the most recently
        // drawn route.
        arrayList.clear();
        arrayList.addAll(routePoints);
        setMap();
        CustomInfoWindowGoogleMap customInfoWindow = new CustomInfoWindowGoogleMap(this);
        // The adapter is installed before the markers are added; each marker's tag object carries
        // the address that belongs to that endpoint.
        mMap.setInfoWindowAdapter(customInfoWindow);
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.parseColor("#FF673AB7"));
        // Width is in screen pixels.
        polylineOptions.width(10);
        polylineOptions.visible(true);


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // One pass feeds each point to both the camera bounds and the polyline, so the visible
        // area and the drawn line cover the same points.
        for (int i = 0; i < routePoints.size(); i++) {
            builder.include(routePoints.get(i));
            polylineOptions.add(routePoints.get(i));
        }
        // LatLngBounds.Builder.build() throws if no point was included, so the camera is fitted
        // only when the route has points. The 13 is padding in pixels around the fitted bounds.
        if (!routePoints.isEmpty()) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 13);
            mMap.moveCamera(cu);
        }
        mMap.addPolyline(polylineOptions);
        // The start marker uses the green icon and the end marker uses the red one, both placed at
        // the intent coordinates rather than at the first or last route point.
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(sourceLat, sourceLng))
                .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_green)));

        InfoWindow infoWindow = new InfoWindow();
        infoWindow.setPlace(sourceAddress);
        marker.setTag(infoWindow);
        Marker marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(destLat, destLng))
                .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_red)));

        InfoWindow infoWindow1 = new InfoWindow();
        infoWindow1.setPlace(destAddress);
        marker1.setTag(infoWindow1);
    }

    @Override
    public void onGofenceTripSuccess(String message) {
        // Closes the screen only after the geofence has been both created and attached to the
        // trip.
        finish();

    }

    @Override
    public void onGofenceTripFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code,error,this);
    }
}
