/*
 * Shows one device's recorded route for a chosen period on a map and lets the user replay it point
 * by point. Choosing a period sets the millisecond and day-string bounds, then load asks
 * MapsDevicesHelper for the history and the metrics, which come back through the onDevices
 * callbacks. getDeviceHistory keeps the usable points, resets the seek bar and playback, and
 * redraws. drawRoute also runs from onMapReady, so the route is painted by whichever of the map
 * and the data arrives last. The seek bar moves the playback marker through showPoint, and the
 * play checkbox advances the seek bar through a Handler whose delay scales with speedDifference.
 */
package in.garrinix.track_and_trace;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_helpers.MapsDevicesHelper;
import in.garrinix.track_and_trace.maps_models.DeviceHistoryModel;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.PolylinesList;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * The route of one GPS device of the tracking map over a chosen period (today, 7, 15 or 30 days):
 * the route with its start, end and parked points, the period's metrics, and a playback along the
 * route. Extra "bundle" {device: Devices}, from TrackingFragment.
 */
public class DeviceHistory extends AppCompatActivity implements OnMapReadyCallback, MapsDevicesHelper.onDevices,
        DateSelectionAdapter.DateSelectionCallBack {

    /**
     * Labels for the period sheet; PERIOD_DAYS holds each label's length in days at the same
     * index, so the two arrays must keep the same length and order.
     */
    private static final String[] PERIODS = {"Today", "7 Days", "15 Days", "30 days"};
    private static final int[] PERIOD_DAYS = {1, 7, 15, 30};

    /**
     * Read from the intent in onCreate and may be null; then load sends no request and the header
     * views keep their layout values.
     */
    protected Devices device;
    /** The period as epoch milliseconds (history) and as UTC day bounds (metrics). */
    protected String from = "", to = "", fromDay = "", toDay = "";
    /**
     * Index into PERIODS and PERIOD_DAYS; the adapter gets it so the sheet marks the current
     * choice.
     */
    private int selectedPeriod = 0;
    /**
     * Null until onMapReady; drawRoute and showPoint return early while it is null.
     */
    private GoogleMap mMap;
    /**
     * Route points in the order the helper returned them; seek bar progress is an index into this
     * list.
     */
    private final ArrayList<DeviceLastLocation> history = new ArrayList<>();
    /**
     * Set back to null whenever mMap.clear() removes the marker, so showPoint adds a fresh one
     * instead of moving a removed one.
     */
    private Marker playbackMarker;
    /**
     * Multiplier on the 500 ms step delay: 2 gives 1000 ms per point, 1 gives 500 ms and 0.5 gives
     * 250 ms.
     */
    private double speedDifference = 2;
    /**
     * Created while the activity is built on the main thread, so posted steps run there and may
     * touch views.
     */
    private final Handler playback = new Handler();
    /**
     * Kept so onDateSelected can dismiss the sheet that was opened last.
     */
    private BottomSheetDialog dialog;
    private SeekBar seekBar;
    private CheckBox playButton;
    private TextView tv_selectedDate, tv_time, km_per_hour;
    private final CurrencyShortener currencyShortener = new CurrencyShortener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // A missing bundle leaves device null, and a null name gives an empty title.
        device = bundle != null ? (Devices) bundle.getSerializable("device") : null;
        getSupportActionBar().setTitle(device != null && device.getName() != null ? device.getName() : "");
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Views must be bound before selectPeriod, which writes tv_selectedDate and whose reply
        // handler uses seekBar and playButton.
        bindViews();
        // The first history and metrics requests go out at launch, possibly before the map is
        // ready.
        selectPeriod(0);
    }

    private void bindViews() {
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        tv_selectedDate = findViewById(R.id.tv_selectedDate);
        tv_time = findViewById(R.id.tv_time);
        km_per_hour = findViewById(R.id.km_per_hour);
        findViewById(R.id.linear_datesFilter).setOnClickListener(v -> openPeriods());
        // The registration number is preferred over the name; the IMEI gets a prefix, with the
        // phone number and then an empty string as fallbacks.
        if (device != null) {
            ((TextView) findViewById(R.id.deviceName)).setText(device.getRegistrationPermitNumber() != null
                    ? device.getRegistrationPermitNumber() : device.getName());
            ((TextView) findViewById(R.id.ime_number)).setText(device.getImei() != null ? "IMEI: " + device.getImei()
                    : device.getPhoneNumber() != null ? device.getPhoneNumber() : "");
            Button status = findViewById(R.id.status);
            // Parked is tested first, so a device flagged both parked and moving shows Parked;
            // with neither flag it shows In Active on the gray background.
            status.setText(device.isParked() ? "Parked" : device.isMoving() ? "Moving" : "In Active");
            status.setBackgroundResource(device.isParked() ? R.drawable.orange_background
                    : device.isMoving() ? R.drawable.active_background : R.drawable.gray_background);
        }
        seekBar = findViewById(R.id.seekBar1);
        // Every progress change, whether from a drag or from step, moves the playback marker to
        // that index.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                showPoint(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        playButton = findViewById(R.id.switchs);
        // Each toggle first cancels pending steps, so turning play on twice never runs two chains;
        // playback resumes from the current progress.
        playButton.setOnCheckedChangeListener((button, checked) -> {
            playback.removeCallbacksAndMessages(null);
            if (checked) {
                step();
            }
        });
        // Normal matches the initial speedDifference of 2.
        bindSpeed(R.id.normal, 2);
        bindSpeed(R.id.fast, 1);
        bindSpeed(R.id.very_fast, 0.5);
    }

    /**
     * Stores the multiplier and highlights the tapped button while dimming the other two.
     */
    private void bindSpeed(int id, double difference) {
        findViewById(id).setOnClickListener(v -> {
            speedDifference = difference;
            for (int other : new int[]{R.id.normal, R.id.fast, R.id.very_fast}) {
                findViewById(other).setBackgroundColor(getResources().getColor(other == id ? R.color.active : R.color.semiTransparent));
            }
        });
    }

    /**
     * Builds a new sheet on every tap, with the period labels in a two-column grid.
     */
    private void openPeriods() {
        View sheet = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        RecyclerView periods = sheet.findViewById(R.id.recyclerViewDates);
        periods.setLayoutManager(new GridLayoutManager(this, 2));
        // The labels are copied into a new list, so the adapter does not hold a view of the static
        // array.
        DateSelectionAdapter adapter = new DateSelectionAdapter(this, new ArrayList<>(Arrays.asList(PERIODS)), selectedPeriod);
        adapter.setDateSelectionCallBack(this);
        periods.setAdapter(adapter);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheet);
        dialog.show();
    }

    @Override
    public void onDateSelected(int position) {
        // Null only if the callback arrives before any sheet was opened.
        if (dialog != null) {
            dialog.dismiss();
        }
        selectPeriod(position);
    }

    /** The period ends now and starts the same time N days earlier; the metrics take whole UTC days. */
    private void selectPeriod(int position) {
        selectedPeriod = position;
        tv_selectedDate.setText(PERIODS[position]);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // to is now in epoch milliseconds; toDay is today's date in the default time zone with a
        // fixed end-of-day suffix.
        to = String.valueOf(calendar.getTimeInMillis());
        toDay = day.format(calendar.getTime()) + "T18:29:59.999Z";
        // Subtracting whole days keeps the wall-clock time: 7 Days puts from 7 × 86,400,000 =
        // 604,800,000 ms before to, unless a daylight-saving change falls in between.
        calendar.add(Calendar.DATE, -PERIOD_DAYS[position]);
        from = String.valueOf(calendar.getTimeInMillis());
        // fromDay takes the start date with the matching start-of-day suffix, so the metrics span
        // whole days from the start date to today.
        fromDay = day.format(calendar.getTime()) + "T18:30:00.000Z";
        load();
    }

    /** The device's route and metrics of the period. */
    protected void load() {
        if (device != null) {
            // Two separate helper instances send the requests; their replies come back
            // independently through getDeviceHistory, onDeviceMetricsSuccess or the failure
            // callbacks.
            new MapsDevicesHelper(this, this).onDeviceHistory(device.get_id(), from, to);
            new MapsDevicesHelper(this, this).onDeviceMetrics(device, fromDay, toDay);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A wide country view until drawRoute has points to frame.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
        // Draws any history that arrived before the map did.
        drawRoute();
    }

    @Override
    public void getDeviceHistory(ArrayList<DeviceLastLocation> locations, ArrayList<PolylinesList> polylines, DeviceHistoryModel model) {
        // Replaces the previous period's points; entries with fewer than two coordinates are
        // dropped because latLng reads indices 0 and 1.
        history.clear();
        for (DeviceLastLocation location : locations) {
            if (location.getLocation() != null && location.getLocation().size() > 1) {
                history.add(location);
            }
        }
        // Stops playback before the list changes size; unchecking also clears pending steps
        // through the checkbox listener.
        playButton.setChecked(false);
        // The maximum is the last index and 0 for an empty list; for example, 120 points give the
        // range 0 to 119.
        seekBar.setMax(Math.max(history.size() - 1, 0));
        if (history.isEmpty()) {
            Toast.makeText(this, R.string.no_history, Toast.LENGTH_SHORT).show();
        } else {
            // The last point's cumulative distance is shown as the distance from the start,
            // together with its place name and time.
            DeviceLastLocation last = history.get(history.size() - 1);
            ((TextView) findViewById(R.id.tv_distance_from_start)).setText(currencyShortener.stripZeros(ValidationUtils.getKms(last.getDistance())));
            if (last.getLocationInfo() != null) {
                ((TextView) findViewById(R.id.address1)).setText(last.getLocationInfo().getName());
            }
            ((TextView) findViewById(R.id.last_location_info)).setText(DateTimeUtils.getTimeForTrip(last.getCreated()));
        }
        // Runs even when empty, which clears the previous period's route.
        drawRoute();
    }

    /** The route, its start and end, and the points where the device was parked. */
    private void drawRoute() {
        if (mMap == null) {
            return;
        }
        // clear removes every marker and polyline, including the playback marker, so that
        // reference is dropped too.
        mMap.clear();
        playbackMarker = null;
        if (history.isEmpty()) {
            // With no points the camera stays where it was; LatLngBounds.Builder.build would throw
            // on an empty builder.
            return;
        }
        PolylineOptions route = new PolylineOptions().color(Color.BLUE).width(6);
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (DeviceLastLocation location : history) {
            LatLng point = latLng(location);
            route.add(point);
            bounds.include(point);
            // Each parked point gets its own orange marker in addition to the route line.
            if (location.isParked()) {
                mMap.addMarker(new MarkerOptions().position(point).title("Parked")
                        .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_marker_orange)));
            }
        }
        mMap.addPolyline(route);
        mMap.addMarker(new MarkerOptions().position(latLng(history.get(0))).title("Start")
                .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_yellow_pointer)));
        mMap.addMarker(new MarkerOptions().position(latLng(history.get(history.size() - 1))).title("End")
                .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_red_pointer)));
        // The 100 px padding keeps the start and end markers clear of the map's edges.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    private static LatLng latLng(DeviceLastLocation location) {
        // Index 0 holds the longitude and index 1 the latitude, so they are swapped into LatLng's
        // latitude-first order.
        return new LatLng(location.getLocation().get(1), location.getLocation().get(0));
    }

    /** Playback: the marker at one point of the route, with that point's time and speed. */
    private void showPoint(int index) {
        // Ignores indices past the end of the list and calls made before the map is ready.
        if (mMap == null || index >= history.size()) {
            return;
        }
        DeviceLastLocation location = history.get(index);
        // The marker is created on the first call after each drawRoute and only moved after that.
        if (playbackMarker == null) {
            playbackMarker = mMap.addMarker(new MarkerOptions().position(latLng(location))
                    .icon(ValidationUtils.bitmapDescriptorFromVector(this, R.drawable.ic_marker_green)));
        } else {
            playbackMarker.setPosition(latLng(location));
        }
        tv_time.setText(DateTimeUtils.getTimeForTrip(location.getCreated()));
        // The stored speed is shown as it is, without rounding.
        km_per_hour.setText(location.getSpeed() + " km/h");
    }

    private void step() {
        // At the last index playback switches itself off, and the checkbox listener then cancels
        // any queued step.
        if (seekBar.getProgress() >= seekBar.getMax()) {
            playButton.setChecked(false);
            return;
        }
        // Advancing the progress fires onProgressChanged, which moves the marker; the next step is
        // queued afterwards.
        seekBar.setProgress(seekBar.getProgress() + 1);
        // For example, a 120-point route takes 119 steps, which is 29,750 ms at 0.5 and 119,000 ms
        // at 2.
        playback.postDelayed(this::step, (long) (500 * speedDifference));
    }

    @Override
    public void onDeviceMetricsSuccess(JSONObject metrics) {
        // A metric is written only when its key is present, so a missing key leaves the previous
        // period's value on screen.
        setDuration(R.id.tv_running_time, metrics, "movingDuration");
        setDuration(R.id.tv_parked_time, metrics, "parkedDuration");
        setDuration(R.id.tv_inactive_time, metrics, "inactiveDuration");
        if (metrics.has("totalMts")) {
            ((TextView) findViewById(R.id.tv_distance_coverd)).setText(currencyShortener.stripZeros(ValidationUtils.getKms(metrics.optDouble("totalMts"))));
        }
        if (metrics.has("avgSpeed")) {
            ((TextView) findViewById(R.id.tv_average_speed)).setText(String.valueOf(Math.round(metrics.optDouble("avgSpeed"))));
        }
        if (metrics.has("maxSpeed")) {
            ((TextView) findViewById(R.id.tv_maximum_speed)).setText(String.valueOf(Math.round(metrics.optDouble("maxSpeed"))));
        }
    }

    /**
     * Shared by the three duration fields; it formats the raw number with shortenTimeWithText.
     */
    private void setDuration(int view, JSONObject metrics, String key) {
        if (metrics.has(key)) {
            ((TextView) findViewById(view)).setText(ValidationUtils.shortenTimeWithText(metrics.optDouble(key)));
        }
    }

    @Override
    public void onDeviceHistoryFailure(int errorCode, String errorString) {
        // History, group and metrics failures all go to the same network error handler.
        NetworkErrorHandler.handleErrorMessage(errorCode, errorString, this);
    }

    @Override
    public void deviceGroupsFailure(int errorCode, String errorString) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorString, this);
    }

    @Override
    public void onDeviceMetricsFailure(int errorCode, String errorString) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorString, this);
    }

    /**
     * The remaining onDevices callbacks are not used by this screen and do nothing.
     */
    @Override
    public void deviceGroupsSuccess() {
    }

    @Override
    public void onDeviceSuccess(Trip devices) {
    }

    @Override
    public void onDeviceSuccess(Devices devices) {
    }

    @Override
    public void onDeviceFailure(int errorCode, String errorString) {
    }

    @Override
    public void deviceTypeSuccess(ArrayList<Devices> discoveredDevices) {
    }

    @Override
    public void deviceTypeFailure(int errorCode, String errorString) {
    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> responseBody) {
    }

    @Override
    public void geofenceFailure(int errorCode, String errorString) {
    }

    @Override
    public void onDeviceClickMetricsSuccess(JSONObject objectPrivate) {
    }

    @Override
    public void onDeviceDeviceClickMetricsFailure(int errorCode, String errorString) {
    }

    @Override
    public void changeDeviceNameSuccess(Devices devices, String newDeviceName) {
    }

    @Override
    public void changeDeviceNameFailure(int errorCode, String errorString) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Cancels queued steps so that none runs after the activity is destroyed.
        playback.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
