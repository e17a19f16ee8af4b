/*
 * Shows on a Google map the recorded pings of one phone on a trip, together with the pings of the
 * trip's other phone numbers. onCreate reads the extras, starts loading the map and sends two
 * kinds of request: one pings request for the tracked phone, and one other-mode request for each
 * other phone source. The map callback and every network answer end in draw, which rebuilds the
 * whole map from the two ping lists and the pick-up and drop points. The map and the answers can
 * arrive in any order, so draw does nothing until the map exists, and each later call redraws from
 * the current state.
 */
package in.garrinix.track_and_trace;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.PingsDataHelper;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.LocLat;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.trips.model.PhoneSource;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

/**
 * The pings of a phone-tracked trip on the map: the tracked phone's pings joined in order, the
 * pings of the trip's other phone sources, and the trip's pick-up and drop points. Extras from
 * TrackingFragment: tripId, phoneNumber, from and to (LocLat), source and drop (names),
 * phonesource (ArrayList of PhoneSource).
 */
public class PhoneTrackingHistory extends AppCompatActivity implements OnMapReadyCallback, PingsDataHelper.PingsDataFetching {

    /**
     * Set from the intent extras in onCreate and left null when there are no extras; on screen,
     * source and drop then fall back to "NA".
     */
    private String tripId, phoneNumber, source, drop;
    private LocLat from, to;
    private ArrayList<PhoneSource> phoneSources;
    /**
     * Null until onMapReady. draw checks it, so answers that come first wait in the lists and are
     * drawn once the map is ready.
     */
    private GoogleMap mMap;
    /**
     * pings is replaced on every pingsSuccess. otherPings only grows, because several other-mode
     * requests each append their own phone's pings.
     */
    private final ArrayList<DeviceLastLocation> pings = new ArrayList<>();
    private final ArrayList<DeviceLastLocation> otherPings = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_tracking_history);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripId = extras.getString("tripId");
            phoneNumber = extras.getString("phoneNumber");
            from = (LocLat) extras.getSerializable("from");
            to = (LocLat) extras.getSerializable("to");
            source = extras.getString("source");
            drop = extras.getString("drop");
            phoneSources = (ArrayList<PhoneSource>) extras.getSerializable("phonesource");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(phoneNumber);
        ((TextView) findViewById(R.id.from_text_description)).setText(source != null ? source : "NA");
        ((TextView) findViewById(R.id.to_text_description)).setText(drop != null ? drop : "NA");
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // The tracked phone's pings come back through pingsSuccess or pingsFailure.
        new PingsDataHelper(this, this).onPingsFetchV3(tripId, phoneNumber);
        if (phoneSources != null) {
            for (PhoneSource phoneSource : phoneSources) {
                // Skips sources with no number and the tracked phone itself, whose pings are
                // already requested above, so they are not drawn a second time as orange markers.
                // Example: sources A (the tracked phone), B and one with a null number give a
                // single extra request, for B.
                if (phoneSource.getPhoneNumber() != null && !phoneSource.getPhoneNumber().equals(phoneNumber)) {
                    // Each number gets its own helper, and each answer is appended in
                    // otherModeDataSuccess.
                    new PingsDataHelper(this, this).onOtherModesDataFetchV3(tripId, phoneSource.getPhoneNumber());
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The starting view is BottomSheetNavigationActivity.INDIA at zoom 5; draw replaces it
        // with the bounds of the points when there are any.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
        // Draws any data that arrived before the map was ready.
        draw();
    }

    @Override
    public void pingsSuccess(ArrayList<DeviceLastLocation> deviceLastLocations) {
        pings.clear();
        pings.addAll(deviceLastLocations);
        ((TextView) findViewById(R.id.tv_pings)).setText(getString(R.string.pings_count, pings.size()));
        // With no pings the count shows 0, and draw still places the pick-up and drop markers.
        if (pings.isEmpty()) {
            Toast.makeText(this, R.string.no_history, Toast.LENGTH_SHORT).show();
        }
        draw();
    }

    @Override
    public void otherModeDataSuccess(ArrayList<DeviceLastLocation> deviceLastLocations) {
        otherPings.addAll(deviceLastLocations);
        draw();
    }

    /** Pick-up and drop, the phone's pings (in order, joined), and the other sources' pings. */
    private void draw() {
        if (mMap == null) {
            return;
        }
        // Removes every marker and the polyline, so each redraw starts fresh instead of stacking
        // copies.
        mMap.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // Stays false when there are no points. LatLngBounds.Builder.build throws on an empty
        // builder, so the camera moves only when at least one point was included.
        boolean any = false;
        if (from != null) {
            any = add(bounds, new LatLng(from.getLat(), from.getLng()), source, R.drawable.ic_yellow_pointer);
        }
        if (to != null) {
            any = add(bounds, new LatLng(to.getLat(), to.getLng()), drop, R.drawable.ic_red_pointer);
        }
        PolylineOptions route = new PolylineOptions().color(Color.BLUE).width(4);
        for (DeviceLastLocation ping : pings) {
            // Location is [longitude, latitude], so index 1 is latitude and index 0 is longitude.
            // A ping with fewer than two values gets no marker and is left out of the line.
            if (ping.getLocation() != null && ping.getLocation().size() > 1) {
                LatLng point = new LatLng(ping.getLocation().get(1), ping.getLocation().get(0));
                // The polyline joins the pings in list order.
                route.add(point);
                any = add(bounds, point, DateTimeUtils.getTimeForTrip(ping.getCreated()), R.drawable.ic_oval);
            }
        }
        // The polyline is added even when it has no points; an empty one draws nothing.
        mMap.addPolyline(route);
        for (DeviceLastLocation ping : otherPings) {
            if (ping.getLocation() != null && ping.getLocation().size() > 1) {
                any = add(bounds, new LatLng(ping.getLocation().get(1), ping.getLocation().get(0)),
                        DateTimeUtils.getTimeForTrip(ping.getCreated()), R.drawable.ic_marker_orange);
            }
        }
        // 100 px of padding keeps the edge markers away from the screen border.
        if (any) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
        }
    }

    /**
     * Places one marker with the vector icon, widens the bounds to include its point and returns
     * true, so the caller can record that a point exists.
     */
    private boolean add(LatLngBounds.Builder bounds, LatLng point, String title, int icon) {
        mMap.addMarker(new MarkerOptions().position(point).title(title).icon(ValidationUtils.bitmapDescriptorFromVector(this, icon)));
        bounds.include(point);
        return true;
    }

    @Override
    public void pingsFailure(int errorCode, String message) {
        // Both kinds of failure pass their code and message to NetworkErrorHandler.
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }

    @Override
    public void otherModeDataFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }

    /**
     * Required by the PingsDataFetching interface. This screen never asks for a driver list, so
     * the method is empty.
     */
    @Override
    public void onDriverListSuccess(ArrayList<Drivers> driversArrayList) {
    }

    @Override
    public void onDriverListFailure(int errorCode, String message) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
