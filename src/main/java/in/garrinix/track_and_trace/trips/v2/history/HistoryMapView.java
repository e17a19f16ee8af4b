/*
 * Shows one trip's history on a Google map. onCreate starts four independent loads: the map
 * itself, the route history, the idle markers and the geofences through GeofenceService. Each
 * finishes in any order and calls back, and every callback ends in draw(), which rebuilds the
 * whole map from the state held in PrivateExchange. Nothing is drawn until the map is ready, and
 * onMapReady then draws whatever has already arrived. The source chosen in the horizontal
 * RecyclerView sets selectedKeyMode, which decides whether draw() shows a route line or one marker
 * per phone ping.
 */
package in.garrinix.track_and_trace.trips.v2.history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.v2.history.adapter.KeyModeAdapter;
import in.garrinix.track_and_trace.trips.v2.history.helper.HistoryHelper;
import in.garrinix.track_and_trace.trips.v2.history.model.HistoryLastLocationMarker;
import in.garrinix.track_and_trace.trips.v2.history.model.KeyMode;
import in.garrinix.track_and_trace.trips.v2.history.model.MarkerBounds;
import in.garrinix.track_and_trace.trips.v2.history.model.RouteHistory;
import in.garrinix.track_and_trace.trips.v2.history.model.SourceHistory;
import in.garrinix.track_and_trace.trips.v2.history.service.GeofenceService;
import in.garrinix.track_and_trace.trips.v2.idle.helper.IdleTimeListHelper;
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTime;
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTimeMarker;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The history of one trip on the map: the route of the chosen tracking source (gps, a driver app
 * or a phone, picked from the KeyMode list), the trip's idle-time markers and its geofences.
 * Extras: "trips" (the Trip); from IdleTimeList also "idleTime" (IdleTime) and "fromIdleTime",
 * which centre the map on that idle period.
 */
public class HistoryMapView extends AppCompatActivity implements OnMapReadyCallback, HistoryHelper.HistoryCallback,
        IdleTimeListHelper.IdleTimeCallback, KeyModeAdapter.KeyModeListener, GeofenceService.GeofenceServiceCallback {

    private Trip trip;
    private IdleTime idleTime;
    private boolean fromIdleTime;
    private GoogleMap mMap;
    /**
     * The same list instance is given to the adapter, so it is only cleared and refilled in place,
     * never replaced, and the adapter must be notified after each change.
     */
    private final ArrayList<KeyMode> keyModes = new ArrayList<>();
    private KeyModeAdapter keyModeAdapter;
    /**
     * Stays null until sources load, or when the history has no sources; draw() then shows no
     * route and no distance. selectedRoute and selectedDistance assume it is set.
     */
    private KeyMode selectedKeyMode;
    private TextView tv_distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_map_view);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, trip stays null: the title is empty and nothing is requested, so the
            // map keeps its default view.
            trip = (Trip) bundle.getSerializable("trips");
            idleTime = (IdleTime) bundle.getSerializable("idleTime");
            // Defaults to false, so an idleTime extra on its own never moves the camera.
            fromIdleTime = bundle.getBoolean("fromIdleTime", false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(trip != null && trip.getUnique_id() != null ? trip.getUnique_id() : "");
        tv_distance = findViewById(R.id.tv_distance);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewKeyModes);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        keyModeAdapter = new KeyModeAdapter(this, keyModes);
        keyModeAdapter.setKeyModeListener(this);
        recyclerView.setAdapter(keyModeAdapter);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        if (trip != null && trip.get_id() != null) {
            new HistoryHelper(this, this).getHistory(trip.get_id());
            new IdleTimeListHelper(this, this).getIdleTimeMarkers(trip.get_id());
            // The callback is a static registration and is set before the work is enqueued so the
            // result can reach this activity; onDestroy clears it.
            GeofenceService.setGeofenceServiceCallback(this);
            Intent geofences = new Intent();
            // The cast picks putExtra's Serializable overload.
            geofences.putExtra("trip", (java.io.Serializable) trip);
            GeofenceService.enqueueWork(this, geofences);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Starts at zoom 5 over BottomSheetNavigationActivity.INDIA; draw() moves the camera
        // later, once there is something to frame.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
        mMap.getUiSettings().setZoomControlsEnabled(true);
        draw();
    }

    /** Lists the sources of the loaded history, the gps route first, and shows the first one. */
    @Override
    public void onAllSourceDataSuccess() {
        // The loaded history is read from PrivateExchange rather than passed in, so draw() and the
        // selection helpers read the same object.
        SourceHistory history = PrivateExchange.getSourceHistory();
        keyModes.clear();
        // The gps route goes in first, so it is the default selection whenever it exists.
        if (history.getGps() != null) {
            keyModes.add(new KeyMode(history.getGps().getKey(), "gps"));
        }
        if (history.getDriver() != null) {
            for (Map.Entry<String, RouteHistory> driver : history.getDriver().entrySet()) {
                // Driver entries keep their route's own mode, or "driver" when it is missing. Only
                // "gps" and "phone" get special handling later, so any other mode is looked up in
                // the driver map by its key.
                keyModes.add(new KeyMode(driver.getKey(), driver.getValue().getMode() != null ? driver.getValue().getMode() : "driver"));
            }
        }
        if (history.getPhone() != null) {
            for (String phone : history.getPhone().keySet()) {
                keyModes.add(new KeyMode(phone, "phone"));
            }
        }
        keyModeAdapter.notifyDataSetChanged();
        // Each new load resets the selection to the first source and drops any earlier pick.
        selectedKeyMode = keyModes.isEmpty() ? null : keyModes.get(0);
        draw();
    }

    @Override
    public void onKeyModeSelected(KeyMode keyMode) {
        selectedKeyMode = keyMode;
        draw();
    }

    @Override
    public void onIdleTimeListSuccess() {
        draw();
    }

    /** Called on the service's thread. */
    @Override
    public void isGeoFetched(boolean isFetched) {
        // isFetched is not checked. The redraw is posted to the UI thread because Google Maps
        // objects may only be changed on the main thread.
        runOnUiThread(this::draw);
    }

    @Override
    public void onHistoryFailed(int statusCode, String error) {
        // Both failure callbacks go through NetworkErrorHandler, and the map keeps whatever was
        // drawn before.
        NetworkErrorHandler.handleErrorMessage(statusCode, error, this);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMsg, this);
    }

    /** Redraws the selected source's route or pings, the idle markers and the geofences. */
    private void draw() {
        if (mMap == null) {
            return;
        }
        // Removes every marker, line, polygon and circle, so repeated redraws from the several
        // callbacks don't pile up.
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // Counted because LatLngBounds.Builder.build() throws IllegalStateException when no point
        // was included.
        int points = 0;
        List<HistoryLastLocationMarker> markers = selectedMarkers();
        PolylineOptions route = new PolylineOptions().color(Color.BLUE).width(6);
        for (HistoryLastLocationMarker marker : markers) {
            LatLng position = new LatLng(marker.getLat(), marker.getLng());
            route.add(position);
            bounds.include(position);
            points++;
            // Phone pings are drawn as separate markers, and no polyline is added for them.
            if (selectedKeyMode != null && "phone".equalsIgnoreCase(selectedKeyMode.getMode())) {
                mMap.addMarker(new MarkerOptions().position(position).title(marker.getFormatted_address())
                        .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_oval)));
            }
        }
        // Every other source gets the line plus one marker at its last point, with an icon for its
        // course. For example, three device-history points give one line with a marker on the
        // third, titled with the source key.
        if (selectedKeyMode != null && !"phone".equalsIgnoreCase(selectedKeyMode.getMode()) && points > 0) {
            mMap.addPolyline(route);
            HistoryLastLocationMarker last = markers.get(markers.size() - 1);
            mMap.addMarker(new MarkerOptions().position(new LatLng(last.getLat(), last.getLng())).title(selectedKeyMode.getKey())
                    .icon(ValidationUtils.bitmapDescriptorFromVector(this, markerIcon(last))));
        }
        LatLng idleTarget = null;
        ArrayList<IdleTimeMarker> idleMarkers = PrivateExchange.getIdleTimeMarkers();
        if (idleMarkers != null) {
            for (IdleTimeMarker idle : idleMarkers) {
                // Idle markers with fewer than two coordinates are skipped rather than failing.
                if (idle.getLocation() == null || idle.getLocation().size() < 2) {
                    continue;
                }
                // Idle locations are read as [longitude, latitude], so index 1 is the latitude.
                LatLng position = new LatLng(idle.getLocation().get(1), idle.getLocation().get(0));
                mMap.addMarker(new MarkerOptions().position(position).title(idle.getFormattedAddress()).snippet(idle.getDuration())
                        .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_marker_orange)));
                // The idle period passed in is matched by _id; if several match, the last one
                // wins.
                if (fromIdleTime && idleTime != null && idle.get_id().equals(idleTime.get_id())) {
                    idleTarget = position;
                }
            }
        }
        // Geofences are drawn after the markers, but they never affect where the camera goes.
        drawGeofences();
        // Camera priority: the idle target at zoom 15, otherwise all route points fitted with 100
        // px padding, otherwise the camera stays where it was.
        if (idleTarget != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(idleTarget, 15));
        } else if (points > 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
        if (selectedKeyMode != null && tv_distance != null) {
            // The distance is divided by 1000 before formatting, so 12500 shows as 12.5 in
            // route_distance; phone sources show 0.
            tv_distance.setText(getString(R.string.route_distance, selectedDistance() / 1000));
        }
    }

    private void drawGeofences() {
        // The map can be null until GeofenceService has fetched it; nothing is drawn then.
        Map<String, GeoFence> geofences = PrivateExchange.getTripGeofenceList();
        if (geofences == null) {
            return;
        }
        for (GeoFence geoFence : geofences.values()) {
            // A geofence with more than two corners becomes a polygon, each corner read as
            // [latitude, longitude]; otherwise it becomes a circle around location, also read as
            // [latitude, longitude].
            if (geoFence.getCoordinates() != null && geoFence.getCoordinates().size() > 2) {
                PolygonOptions polygon = new PolygonOptions().strokeColor(Color.RED);
                for (ArrayList<Double> corner : geoFence.getCoordinates()) {
                    polygon.add(new LatLng(corner.get(0), corner.get(1)));
                }
                mMap.addPolygon(polygon);
            } else if (geoFence.getLocation() != null && geoFence.getLocation().size() > 1 && geoFence.getRadius() != null) {
                // The radius text is multiplied by 1000 to give CircleOptions its metres, so "1.5"
                // becomes 1500 m. Non-numeric text throws NumberFormatException out of draw().
                mMap.addCircle(new CircleOptions().center(new LatLng(geoFence.getLocation().get(0), geoFence.getLocation().get(1)))
                        .radius(Double.parseDouble(geoFence.getRadius()) * 1000).strokeColor(Color.RED));
            }
        }
    }

    /** The points of the selected source: a route's device history, or a phone's markers. */
    private List<HistoryLastLocationMarker> selectedMarkers() {
        // Never returns null, so draw() can iterate the result directly.
        SourceHistory history = PrivateExchange.getSourceHistory();
        if (selectedKeyMode == null || history == null) {
            return new ArrayList<>();
        }
        if ("phone".equalsIgnoreCase(selectedKeyMode.getMode())) {
            // A phone key that is missing from the map, or has no markers, yields an empty list.
            MarkerBounds phone = history.getPhone() != null ? history.getPhone().get(selectedKeyMode.getKey()) : null;
            return phone != null && phone.getMarkers() != null ? phone.getMarkers() : new ArrayList<>();
        }
        RouteHistory route = selectedRoute();
        return route != null && route.getDeviceHistory() != null ? route.getDeviceHistory() : new ArrayList<>();
    }

    private RouteHistory selectedRoute() {
        SourceHistory history = PrivateExchange.getSourceHistory();
        // Only called with selectedKeyMode set. A gps mode with no gps route falls through to the
        // driver map.
        if ("gps".equalsIgnoreCase(selectedKeyMode.getMode()) && history.getGps() != null) {
            return history.getGps();
        }
        return history.getDriver() != null ? history.getDriver().get(selectedKeyMode.getKey()) : null;
    }

    private double selectedDistance() {
        // Phones have no RouteHistory, so their distance is 0.
        RouteHistory route = "phone".equalsIgnoreCase(selectedKeyMode.getMode()) ? null : selectedRoute();
        return route != null ? route.getDistance() : 0;
    }

    private int markerIcon(HistoryLastLocationMarker marker) {
        // The course is divided into steps of 5.625 and rounded up. Course 90 gives 16, so the
        // icon is ic_marker_icon_green_16; course 359 gives 64, which like 63 wraps to 0.
        int course = (int) Math.ceil(marker.getCourse() / 5.625);
        String color = marker.getMarkerColor() != null && !marker.getMarkerColor().isEmpty() ? marker.getMarkerColor() : "green";
        int icon = getResources().getIdentifier("ic_marker_icon_" + color + "_" + (course > 62 ? 0 : course), "drawable", getPackageName());
        // getIdentifier returns 0 when no drawable has that name, and ic_marker_green is used
        // instead.
        return icon != 0 ? icon : R.drawable.ic_marker_green;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback first means the static reference no longer points at this
        // destroyed activity.
        GeofenceService.setGeofenceServiceCallback(null);
        super.onDestroy();
    }
}
