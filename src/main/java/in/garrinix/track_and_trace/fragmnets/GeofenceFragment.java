/*
 * An activity that draws geofences on a styled map. The map arrives asynchronously, and loadData
 * runs only after that, so mMap is set before geofenceSuccess draws. A single fence comes from the
 * "geoFence" extra or PrivateExchange.getClickedGeofence(); otherwise all fences are fetched
 * through GeofenceDataHelper, which calls back geofenceSuccess. Fences with a radius are drawn as
 * circles and the rest as polygons, with separate colours for global and non-global fences.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import in.garrinix.track_and_trace.BaseActivity;
import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.GeofenceDataHelper;
import in.garrinix.track_and_trace.maps_models.GeoFence;

import java.util.ArrayList;

public class GeofenceFragment extends BaseActivity implements OnMapReadyCallback, GeofenceDataHelper.onGeofence {

    private Context context;
    public ArrayList<GeoFence> geoFencesList = new ArrayList<>();
    private GoogleMap mMap;
    private ImageView back_button;
    private GeoFence geoFence;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_view);
        context = this;
        bindViews();
    }

    /**
     * The "geoFence" extra takes precedence. Otherwise the fence stored in PrivateExchange is
     * used, and if that is null loadData fetches all fences.
     */
    private void getDataBundle(Bundle extras) {
        if (extras.containsKey("geoFence")) {
            geoFence = (GeoFence) extras.getSerializable("geoFence");
        } else {
            geoFence = PrivateExchange.getClickedGeofence();
        }
    }

    /**
     * Wires the map-ready callback and a back button that finishes the activity.
     */
    private void bindViews() {
        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;

                // Move the camera over India
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
                // Apply the custom map style

                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));
                // Loading waits for the map, because drawing uses mMap.
                loadData();
            }
        });

        back_button = findViewById(R.id.back_button);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void loadData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getDataBundle(extras);
        }

        // A single fence is wrapped in a one-element list, so both cases go through the same
        // drawing code.
        if (geoFence == null) {
            GeofenceDataHelper geofenceDataHelper = new GeofenceDataHelper(this, this);
            geofenceDataHelper.onGeoFenceFetch();
        } else {
            ArrayList<GeoFence> geoFences = new ArrayList<>();
            geoFences.add(geoFence);
            geofenceSuccess(geoFences);
        }

    }

    /**
     * Replaces the stored list; an empty list draws nothing. With a single fence set, the camera
     * zooms to level 15 on its first coordinate, or on its location when it has no coordinates.
     * Each coordinate pair is read as latitude, then longitude.
     */
    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFencesList) {
        this.geoFencesList.clear();
        this.geoFencesList.addAll(geoFencesList);

        if (this.geoFencesList.size() > 0) {

            if (geoFence != null) {
                if (geoFence.getCoordinates() != null && geoFence.getCoordinates().size() > 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).get(0), geoFence.getCoordinates().get(0).get(1)), 15));
                } else if (geoFence.getLocation() != null)
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLocation().get(0), geoFence.getLocation().get(1)), 15));
            }

            for (int i = 0; i < this.geoFencesList.size(); i++) {
                ArrayList<LatLng> coordinates = new ArrayList<>();
                for (int j = 0; j < this.geoFencesList.get(i).getCoordinates().size(); j++) {
                    LatLng latLng = new LatLng(this.geoFencesList.get(i).getCoordinates().get(j).get(0), this.geoFencesList.get(i).getCoordinates().get(j).get(1));
                    coordinates.add(latLng);
                }

                // Global fences and the rest get different ARGB colours, parsed by
                // Color.parseColor.
                String colorCode;
                if (this.geoFencesList.get(i).getIsGlobal())
                    colorCode = "#d9c284c2";
                else
                    colorCode = "#68dc5c5c";

                // CircleOptions.radius takes metres, so a radius string of "0.5" becomes 0.5 *
                // 1000 = 500 m around the fence location. A stroke width of 0 leaves only the
                // fill.
                if (this.geoFencesList.get(i).getRadius() != null) {
                    mMap.addCircle(new CircleOptions()
                            .center(new LatLng(this.geoFencesList.get(i).getLocation().get(0), this.geoFencesList.get(i).getLocation().get(1)))
                            .radius(Double.parseDouble(this.geoFencesList.get(i).getRadius()) * 1000)
                            .strokeWidth(0).strokeColor(Color.parseColor(colorCode)).fillColor(Color.parseColor(colorCode)));
                } else {
                    // The polygon uses the vertices in stored order, with the same colour for
                    // stroke and fill.
                    mMap.addPolygon(new PolygonOptions()
                            .addAll(coordinates)
                            .strokeColor(Color.parseColor(colorCode))
                            .fillColor(Color.parseColor(colorCode)));

                }
            }
        }
    }

    /**
     * Failures are ignored, so the map keeps its initial view over India.
     */
    @Override
    public void geofenceFailure(int code, String errorMsg) {

    }

    @Override
    public void geofenceCreateSuccess(GeoFence geoFences) {

    }

    @Override
    public void geofenceCreateFailure(int code, String errorMsg) {

    }


    /**
     * Only stores the map. The anonymous callback passed in bindViews is the one that triggers
     * loading.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
    }
}
