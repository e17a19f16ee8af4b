/*
 * Shows one recorded trip of a tracked device on a Google Map and replays its location history as
 * an animated marker. onCreate reads a Trip from the intent's "bundle" extra, binds the views and
 * requests device details and geofences. When a trip arrives through onTripHistory or
 * onTripIdSuccess, the activity fills the summary tiles, works out a time window, and asks
 * MapsDevicesHelper for history points and metrics. getDeviceHistory draws the route and wires the
 * seek bar and play checkbox. Playback then walks deviceIdHistoryList through updateHistoryMethod,
 * updateMarker and moveMarker, which share the position index and post 100 ms steps on
 * playbackHandler. The geofence callbacks fill geofenceList and geofenceListAll and draw the zones
 * that apply to the trip.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import in.garrinix.track_and_trace.helpers.GeofenceDataHelper;
import in.garrinix.track_and_trace.helpers.GeofenceListHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.maps_helpers.MapsDevicesHelper;
import in.garrinix.track_and_trace.maps_models.DeviceHistoryModel;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.PolylinesList;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripGeofence;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDeivceHistory extends BaseActivity implements OnMapReadyCallback,
        TripsDataHelper.onTripDevices, MapsDevicesHelper.onDevices, GeofenceDataHelper.onGeofence, GeofenceListHelper.listInterface, TripsIdDataHelper.onTripDevices {
    /**
     * Default camera target that onMapReady uses at zoom 5, before any history has arrived.
     */
    private static final LatLng INDIA = new LatLng(21,78);
    /**
     * Set only in onMapReady. setMap, getDeviceHistory, updateMarker and the geofence drawing all
     * dereference it, so those paths need the map callback to have run first.
     */
    private GoogleMap mMap;
    SupportMapFragment mMapFragment;
    FrameLayout tacking_main_layout;
    private Typeface blackTypeFace, mediumTypeFace;
    CardView deviceHistoryLayout, geofenceCardView;
    LinearLayout seekbarLayout;
    TextView deviceName, admin_name, last_location_info;
    TextView ime_number, address1;
    Button deviceStatusButton;
    CheckBox playButton;
    /**
     * Mirrors the play checkbox. updateHistoryMethod does nothing while it is false, so unchecking
     * stops playback once the segment in progress finishes.
     */
    boolean playCheck;
    private TextView km_per_hour, tv_time;
    TextView fastTextView, veryFastTextView, normalTextView;
    private int km;
    private ImageView back_button;
    TextView tv_distance_coverd, tv_running_time, tv_parked_time, tv_inactive_time, tv_maximum_speed, tv_average_speed;
    ImageView deviceHistory,show_cardView;
    CardView linear_bottom_filter_sheet;
    LinearLayout seekBarLayout, expandble_device_history_layout;
    /**
     * Drawable id of the moving marker's current icon, looked up by name through getResource. It
     * is 0 when no drawable has that name.
     */
    private int resource;

    /**
     * Ordered history points for the trip window. getDeviceHistory replaces the whole list,
     * playback indexes it by position, and the address fallbacks read its last element.
     */
    private ArrayList<DeviceLastLocation> deviceIdHistoryList = new ArrayList<>();
    /**
     * Index of the point that playback moves toward next. It starts at 1, so the first move goes
     * from point 0 to point 1. Each finished segment increments it, the seek bar listener
     * overwrites it, and onDestroy sets it to -1.
     */
    private int position = 1;
    private CurrencyShortener currencyShortener;
    private Devices selectedDevice;
    private boolean fromBoolean;
    /**
     * Starts as the trip taken from the intent bundle and is replaced by each onTripHistory or
     * onTripIdSuccess callback.
     */
    private Trip trip;
    /**
     * The moving playback marker, created in getDeviceHistory. Until it exists, updateMarker only
     * moves the camera.
     */
    private Marker mainMarker;
    TextView tv_speed;
    CardView speed_layout, play_history;
    TextView from_text_description, to_text_description, from_text, to_text;
    TextView tv_distance_from_start;
    Polygon polygon;
    /**
     * Zones to draw, keyed by id in insertion order. Global zones go in from the fetch callbacks,
     * and trip-attached zones are added in onGeofenceTripSuccess.
     */
    private Map<String, GeoFence> geofenceList = new LinkedHashMap<>();
    /**
     * Every fetched zone by id. The trip-geofence callbacks scan it to sort the non-global zones.
     */
    private Map<String, GeoFence> geofenceListAll = new LinkedHashMap<>();
    /**
     * Non-global zones not attached to the trip. It is only ever appended to, so repeated
     * trip-geofence callbacks can add the same zone more than once.
     */
    private ArrayList<GeoFence> unGeofenceList = new ArrayList<>();
    private SeekBar seekBar1;
    /**
     * Divisor in the step-count formula of updateMarker. Every speed button resets it to 1.
     */
    private int speed = 1;
    /**
     * Multiplier on the time gap between points when updateMarker computes animation steps. It is
     * 2 for normal (the starting value), 1 for fast and 0.1 for very fast. A smaller value gives
     * fewer 100 ms steps, so playback is quicker.
     */
    private double speedDiffrence = 2;
    /**
     * Handler that carries the 100 ms animation steps on the main thread. Pending steps are
     * cleared when play is checked again and in onDestroy.
     */
    private final Handler playbackHandler = new Handler();
    String tripId = "";
    /**
     * from and to are epoch-millisecond strings for the history request; fromDt and toDt are raw
     * timestamp strings for the metrics request. Each request is sent only when both of its
     * strings are longer than two characters, so the empty defaults suppress it.
     */
    String from = "", to = "", fromDt = "", toDt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.trip_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        currencyShortener = new CurrencyShortener();
        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, so mMap stays null until that callback runs.
        mMapFragment.getMapAsync(this);
        // Everything below depends on the "bundle" extra. Without it no views are bound and
        // nothing is requested, and later callbacks would find the view fields null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // The order matters here: the trip must be read before intilizeViews sets the device
            // name and before refresh requests device data.
            getValuesFromBundle(bundle);
            intilizeViews();
            refresh();
        }

    }

    /**
     * Binds every view field and attaches the speed, geofence and back click handlers. Fast starts
     * out highlighted.
     */
    private void intilizeViews() {
        tacking_main_layout = (FrameLayout) findViewById(R.id.tacking_main_layout);
        geofenceCardView = findViewById(R.id.geofenceCardView);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        playButton = (CheckBox) findViewById(R.id.switchs);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekbarLayout);
        blackTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        deviceName = findViewById(R.id.deviceName);
        ime_number = findViewById(R.id.ime_number);
        admin_name = findViewById(R.id.adminName);
        last_location_info = findViewById(R.id.last_location_info);
        // The label is hidden, but updateFirstTime and updateMarker still write the relative time
        // into it.
        last_location_info.setVisibility(View.GONE);
        km_per_hour = (TextView) findViewById(R.id.tv_speed);
        tv_time = (TextView) findViewById(R.id.tv_time);
        to_text = (TextView) findViewById(R.id.to_text);
        to_text_description = (TextView) findViewById(R.id.to_text_description);
        from_text = (TextView) findViewById(R.id.from_text);
        from_text_description = (TextView) findViewById(R.id.from_text_description);
        address1 = (TextView) findViewById(R.id.address1);
        deviceStatusButton = (Button) findViewById(R.id.status);
        deviceHistory = (ImageView) findViewById(R.id.history);
        deviceHistoryLayout = (CardView) findViewById(R.id.deviceHistoryLayout);
        speed_layout = (CardView) findViewById(R.id.speed_layout);
        normalTextView = (TextView) findViewById(R.id.normal);
        fastTextView = (TextView) findViewById(R.id.fast);
        veryFastTextView = (TextView) findViewById(R.id.very_fast);
        play_history = (CardView) findViewById(R.id.play_history);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        show_cardView = findViewById(R.id.show_cardView);
        expandble_device_history_layout = findViewById(R.id.expandble_device_history_layout);
        tv_distance_coverd = findViewById(R.id.tv_distance_coverd);
        tv_running_time = findViewById(R.id.tv_running_time);
        tv_parked_time = findViewById(R.id.tv_parked_time);
        tv_inactive_time = findViewById(R.id.tv_inactive_time);
        tv_average_speed = findViewById(R.id.tv_average_speed);
        tv_maximum_speed = findViewById(R.id.tv_maximum_speed);
        tv_distance_from_start = findViewById(R.id.tv_distance_from_start);

        fastTextView.setBackgroundColor(getResources().getColor(R.color.active));
        fastTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        // Fast uses a multiplier of 1, so the step count equals the time gap. For example, a gap
        // of 30 from ValidationUtils.timeDifference gives 30 steps of 100 ms, about 3 seconds per
        // segment.
        fastTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speed = 1;
                speedDiffrence = 1;
                fastTextView.setBackgroundColor(getResources().getColor(R.color.active));
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                normalTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                normalTextView.setTextColor(getResources().getColor(R.color.green));
                veryFastTextView.setTextColor(getResources().getColor(R.color.green));
            }
        });
        // Very fast uses a multiplier of 0.1. A gap of 50 gives ceil(5.0) = 5 steps, and any gap
        // of 10 or less collapses to a single step.
        veryFastTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speed = 1;
                speedDiffrence = .1;
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.active));
                fastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                normalTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.green));
                normalTextView.setTextColor(getResources().getColor(R.color.green));
                veryFastTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        });
        // Normal uses a multiplier of 2, so a gap of 30 gives 60 steps, about 6 seconds per
        // segment. A new speed applies from the next segment, because a segment in progress keeps
        // the step size it started with.
        normalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedDiffrence = 2;
                speed = 1;
                normalTextView.setBackgroundColor(getResources().getColor(R.color.active));
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.green));
                normalTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                veryFastTextView.setTextColor(getResources().getColor(R.color.green));
            }
        });

        // Opens the trip geofence screen and passes the current trip under "trip" inside a
        // "bundle" extra.
        geofenceCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripDeivceHistory.this, TripGeoFenceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

        // Prefers the attached device's name and falls back to the trip's own name. With no trip
        // the label keeps its layout text.
        if(trip != null)
        {
            if (trip.getClientDevice() != null)
                deviceName.setText(trip.getClientDevice().getName());
            else
                deviceName.setText(trip.getName());
        }

        back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Asks for device details, trying the device object's id first and the plain id string second,
     * then fetches the full geofence list. Results return to onDeviceSuccess and geofenceSuccess.
     */
    private void refresh() {

        if (trip != null) {
            if (trip.getClientDevice() != null && trip.getClientDevice().get_id() != null) {
                new MapsDevicesHelper(this, this).onDeviceData(trip.getClientDevice().get_id());
            } else if (trip.getClientDeviceIdString() != null) {
                new MapsDevicesHelper(this, this).onDeviceData(trip.getClientDeviceIdString());
            }

        }
        // The geofence fetch runs even when no trip was read.
        new GeofenceDataHelper(this, this).onGeoFenceFetch();
    }


    /**
     * Reads "trips" and "from" from the bundle; an absent key leaves trip null or fromBoolean
     * false. It also issues the same device request as refresh, so onDeviceSuccess can run twice,
     * and each run only overwrites selectedDevice.
     */
    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trips")) {
            trip = (Trip) bundle.getSerializable("trips");
        }
        if (bundle.containsKey("from")) {
            fromBoolean = bundle.getBoolean("from");
        }

        if (trip != null) {
            if (trip.getClientDevice() != null && trip.getClientDevice().get_id() != null) {
                new MapsDevicesHelper(this, this).onDeviceData(trip.getClientDevice().get_id());
            } else if (trip.getClientDeviceIdString() != null) {
                new MapsDevicesHelper(this, this).onDeviceData(trip.getClientDeviceIdString());
            }

        }

    }

    /**
     * Stores the map, centres it on INDIA at zoom 5 and applies the raw style resource. Traffic,
     * gestures and controls are switched on later by setMap.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
    }

    /**
     * Turns on buildings, indoor maps, traffic and every zoom, scroll, tilt and rotate gesture.
     * Each trip callback calls it at its end, so it relies on mMap already being set.
     */
    private void setMap() {
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);

        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);

    }

    @Override
    public void onTripFailure(int reason, String errorMessage) {
        // Passes the error code and message to NetworkErrorHandler to show them.
        NetworkErrorHandler.handleErrorMessage(reason, errorMessage, this);
    }

    /**
     * Replaces the trip, fills the summary tiles from its stored figures, settles the time window,
     * requests history and metrics, and fills the from and to address labels. onTripIdSuccess
     * repeats the same steps for trips looked up by id.
     */
    @Override
    public void onTripHistory(Trip trip) {

        this.trip = trip;
        if (trip != null) {
            if (trip.getRunningTime() != null) {
                // Running, parking and inactive times arrive as numeric strings. A non-numeric
                // value throws NumberFormatException out of this callback and skips the rest of
                // it.
                double duration = Double.parseDouble(this.trip.getRunningTime());
                tv_running_time.setText("" + ValidationUtils.shortenTime(duration));
            }
            if (this.trip.getParkingTime() != null) {
                double parking = Double.parseDouble(this.trip.getParkingTime());
                tv_parked_time.setText("" + ValidationUtils.shortenTime(parking));
            }
            if (this.trip.getInactiveTime() != null) {
                double inactive = Double.parseDouble(this.trip.getInactiveTime());
                tv_inactive_time.setText("" + ValidationUtils.shortenTime(inactive));

            }
            if (this.trip.getDistanceTravelled() != null) {
                // The stored distance is scaled by 1/1000 and rounded. For example, "12345"
                // becomes 12.345, then 12, and CurrencyShortener formats the result.
                float distance = (Float.parseFloat(this.trip.getDistanceTravelled()) / 1000);
                distance = Math.round(distance);
                tv_distance_coverd.setText("" + currencyShortener.shorten((long) distance));
            }
            if (this.trip.getAvgSpeed() != null) {
                // Average and maximum speed are rounded to whole numbers before shortening; for
                // example, "42.6" becomes 43.
                float averageSpeed = Float.parseFloat(this.trip.getAvgSpeed());
                averageSpeed = Math.round(averageSpeed);
                tv_average_speed.setText("" + currencyShortener.shorten((int) averageSpeed));
            }
            if (this.trip.getSpeed() != null && this.trip.getSpeed().getMaximum() != null) {
                float maximumSpeed = Float.parseFloat(this.trip.getSpeed().getMaximum());
                maximumSpeed = Math.round(maximumSpeed);
                tv_maximum_speed.setText("" + currencyShortener.shorten((int) maximumSpeed));
            }
        }

        // If an earlier callback already set the window, it is reused and only history is
        // requested again. Metrics are not fetched again in that case.
        if(from.length()>2 && to.length()>2)
        {
            new MapsDevicesHelper(this, this).onDeviceHistory(
                    this.trip.getClientDeviceIdString(), from, to);

        }
        else {

            if(trip != null && trip.getTimeLines() != null && trip.getTimeLines().getStart() != null)
            {
                // from becomes the start time converted to milliseconds, while fromDt keeps the
                // raw start string for the metrics call.
                from = ValidationUtils.getMilliseconds(trip.getTimeLines().getStart());
                from_text.setText(DateTimeUtils.getTimeForParkedUTC(this.trip.getTimeLines().getStart()));
                fromDt = trip.getTimeLines().getStart();
            }


            if(trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null)
            {

                to = ValidationUtils.getMilliseconds(trip.getTimeLines().getEnd());
                to_text.setText(DateTimeUtils.getTimeForParkedUTC(this.trip.getTimeLines().getEnd()));
                toDt = trip.getTimeLines().getEnd();
            }
            else
            {
                // With no end time, the window ends now. to is set to the current epoch
                // milliseconds (assigned twice; the second value wins), toDt is today's date in
                // the default zone plus a fixed "T18:29:59.999Z" suffix, and the label is
                // formatted from the current instant.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(new Date());
                to = String.valueOf(new Date().getTime());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = calendar1.getTime();
                to = String.valueOf(calendar1.getTimeInMillis());
                toDt = simpleDateFormat.format(date) + "T18:29:59.999Z";
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC-5:30"));
                Date date1 = calendar1.getTime();
                String nowDate = simpleDateFormat1.format(date1);
                to_text.setText(DateTimeUtils.getTimeForParkedUTC(nowDate));

            }

            // With no start time, from and fromDt both stay empty, so neither history nor metrics
            // is requested.
            if(from.length()>2 && to.length()>2) {
                new MapsDevicesHelper(this, this).onDeviceHistory(this.trip.getClientDeviceIdString(), from, to);
            }
            if(fromDt.length()>2 && toDt.length()>2) {
                new MapsDevicesHelper(this, this).onDeviceMetricsTrips(this.trip.getClientDeviceIdString(), fromDt, toDt);
            }
        }

        // The playback card, the speed card and the expand toggle appear only after a trip
        // callback has run.
        speed_layout.setVisibility(View.VISIBLE);
        play_history.setVisibility(View.VISIBLE);
        show_cardView.setVisibility(View.VISIBLE);

        // Collapses or expands the stats panel. The arrow shows up while collapsed and down while
        // expanded.
        show_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandble_device_history_layout.getVisibility() == View.VISIBLE) {
                    show_cardView.setImageResource(R.drawable.ic_up_arrow);
                    expandble_device_history_layout.setVisibility(View.GONE);
                } else {
                    show_cardView.setImageResource(R.drawable.ic_down_arrow);
                    expandble_device_history_layout.setVisibility(View.VISIBLE);
                }

            }
        });


        speed_layout.setVisibility(View.VISIBLE);
        play_history.setVisibility(View.VISIBLE);
        if (trip != null) {
            // The from label prefers the trip's own start LocationInfo. It joins line1, city and
            // the statesData form of the state with ", ", adding the separator only once the text
            // is longer than one character. For example, a null line1 with city C and state S
            // gives "C, " followed by statesData(S).
            if (trip.getFrom() != null && trip.getFrom().getLocationInfo() != null) {
                String address = "";
                LocationInfo location = trip.getFrom().getLocationInfo();
                if (location.getLine1() != null)
                    address = address + location.getLine1();
                if (location.getCity() != null) {
                    if (address.length() > 1)
                        address = address + ", ";

                    address = address + location.getCity();
                }
                if (location.getState() != null) {
                    if (address.length() > 1)
                        address = address + ", ";

                    address = address + ValidationUtils.statesData(location.getState());
                }
                if (address.length() > 1)
                    from_text_description.setText("" + address);
                else
                    from_text_description.setText("NA");
            } else {
                // The fallback uses the last history point (size - 1). The list is still empty if
                // this callback runs before getDeviceHistory, and then the label shows "NA".
                int size = deviceIdHistoryList.size();
                if (deviceIdHistoryList.size() > 0) {
                    String notiAddress = "";

                    DeviceLastLocation endLocation = deviceIdHistoryList.get(size - 1);
                    LocationInfo location = endLocation.getLocationInfo();
                    if (location.getName() != null)
                        notiAddress = notiAddress + location.getName();
                    if (location.getAdmin2Name() != null) {
                        if (notiAddress.length() > 1)
                            notiAddress = notiAddress + ", ";
                        notiAddress = notiAddress + location.getAdmin2Name();
                    }
                    if (location.getAdmin1Name() != null) {
                        if (notiAddress.length() > 1)
                            notiAddress = notiAddress + ", ";
                        notiAddress = notiAddress + ValidationUtils.statesData(location.getAdmin1Name());
                    }

                    if (notiAddress.length() > 1)
                        from_text_description.setText("" + notiAddress);
                    else
                        from_text_description.setText("NA");

                } else {
                    from_text_description.setText("NA");
                }
            }
            // The to label uses the same joining rules. Its fallback runs only after
            // onDeviceSuccess has stored a device whose latest location has info. Otherwise, or
            // when history is empty, the label keeps its previous text.
            if (trip.getTo() != null && trip.getTo().getLocationInfo() != null) {
                String address = "";
                LocationInfo location = trip.getTo().getLocationInfo();
                if (location.getLine1() != null)
                    address = address + location.getLine1();
                if (location.getCity() != null) {
                    if (address.length() > 1)
                        address = address + ", ";
                    address = address + location.getCity();
                }
                if (location.getState() != null) {
                    if (address.length() > 1)
                        address = address + ", ";
                    address = address + ValidationUtils.statesData(location.getState());
                }
                if (address.length() > 1)
                    to_text_description.setText("" + address);
                else
                    to_text_description.setText("NA");
            } else if (selectedDevice != null && selectedDevice.getLatestLocation() != null) {

                if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                    int size = deviceIdHistoryList.size();
                    if (deviceIdHistoryList.size() > 0) {
                        String address = "";

                        DeviceLastLocation endLocation = deviceIdHistoryList.get(size - 1);
                        LocationInfo location = endLocation.getLocationInfo();
                        if (location.getName() != null)
                            address = address + location.getName();
                        if (location.getAdmin2Name() != null) {
                            if (address.length() > 1)
                                address = address + ", ";
                            address = address + location.getAdmin2Name();
                        }
                        if (location.getAdmin1Name() != null) {
                            if (address.length() > 1)
                                address = address + ", ";
                            address = address + ValidationUtils.statesData(location.getAdmin1Name());
                        }

                        if (address.length() > 1)
                            to_text_description.setText("" + address);
                        else
                            to_text_description.setText("NA");

                    }

                }


            }


        }

        // Map extras are switched on here, so they come on only once trip data has arrived, not in
        // onMapReady.
        setMap();
    }

    /**
     * Indexes the fetched zones by id and copies the global ones into geofenceList. A repeated id
     * replaces the earlier value but keeps its original place in the LinkedHashMap. Nothing is
     * drawn here; drawing happens in onGeofenceTripSuccess.
     */
    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoData) {
        for (GeoFence current : geoData) {
            if (current.getIsGlobal())
                geofenceList.put(current.get_id(), current);
            geofenceListAll.put(current.get_id(), current);
        }

    }

    /**
     * Stores the points. If there are any, it draws the red route, fits the camera, places the
     * start, end and moving markers, sizes the seek bar, and connects the seek bar and play
     * checkbox. An empty result clears the list and draws nothing.
     */
    @Override
    public void getDeviceHistory(ArrayList<DeviceLastLocation> alllocations,
                                 ArrayList<PolylinesList> allPolylines, DeviceHistoryModel historyData) {

        deviceIdHistoryList.clear();
        deviceIdHistoryList.addAll(alllocations);

        if (deviceIdHistoryList.size() > 0) {

            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(Color.parseColor("#CB0222"));
            polyOptions.width(5);
            polyOptions.visible(true);
            LatLng latLng = null;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (DeviceLastLocation current : deviceIdHistoryList) {
                // History points hold [longitude, latitude], so index 1 becomes the LatLng
                // latitude.
                latLng = new LatLng(current.getLocation().get(1), current.getLocation().get(0));
                polyOptions.add(latLng);
                builder.include(new LatLng(current.getLocation().get(1), current.getLocation().get(0)));
            }
            LatLngBounds bounds = builder.build();
            // 13 is the padding in pixels around the fitted bounds. newLatLngBounds with
            // moveCamera needs the map view to be laid out already.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 13);
            mMap.moveCamera(cu);
            int size = deviceIdHistoryList.size();
            if (size > 0) {
                // The red pointer marks the first point and the yellow pointer the last. A single
                // point puts both in the same place.
                mMap.addMarker(new MarkerOptions().position(
                        new LatLng(deviceIdHistoryList.get(0).getLocation().get(1), deviceIdHistoryList.get(0).getLocation().get(0))
                ).icon(ValidationUtils.bitmapDescriptorFromVector(TripDeivceHistory.this, R.drawable.ic_red_pointer)));
                mMap.addMarker(new MarkerOptions().position(
                        new LatLng(deviceIdHistoryList.get(size - 1).getLocation().get(1), deviceIdHistoryList.get(size - 1).getLocation().get(0))
                ).icon(ValidationUtils.bitmapDescriptorFromVector(TripDeivceHistory.this, R.drawable.ic_yellow_pointer)));
                // The moving marker starts on the first point, with an icon chosen by
                // getIconFromResources from that point's status and heading.
                this.resource = getResource(getIconFromResources(deviceIdHistoryList.get(0)));
                mainMarker = mMap.addMarker(new MarkerOptions().position(
                        new LatLng(deviceIdHistoryList.get(0).getLocation().get(1), deviceIdHistoryList.get(0).getLocation().get(0))
                ).icon(this.bitmapDescriptorFromVector(TripDeivceHistory.this, this.resource)));
                mMap.addPolyline(polyOptions);
            }
            seekBarLayout.setVisibility(View.VISIBLE);
            // The maximum equals the point count, so progress runs from 0 to size, one past the
            // last index. updateHistoryMethod ignores any position at or beyond size.
            seekBar1.setMax(deviceIdHistoryList.size());
            km = 0;


            seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // When the stored position is 0, the next change sets it to 1 instead of
                    // following progress. Otherwise position copies progress, from user drags and
                    // from the setProgress calls in updateHistoryMethod alike.
                    if (position == 0)
                        position = 1;
                    else {
                        position = progress;


                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Checking the box drops any queued steps and restarts from position. Unchecking only
            // clears playCheck, so the current segment finishes before the chain stops.
            playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    playCheck = isChecked;
                    if (isChecked) {
                        playbackHandler.removeCallbacksAndMessages(null);
                        playButton();
                    }
                }
            });
        }
        // Shows the first point's status, speed and address at once, before any playback.
        if (deviceIdHistoryList.size() > 0) {
            updateFirstTime(deviceIdHistoryList.get(0));
        }
    }

    /**
     * Fills the info card for one point without moving any marker. It uses the same text rules as
     * the top half of updateMarker, except that the parked case tests getParking() != null where
     * updateMarker tests isParked().
     */
    private void updateFirstTime(DeviceLastLocation current) {

        LatLng latLng = new LatLng(current.getLocation().get(1), current.getLocation().get(0));
        if (current != null) {
            if (current.getLocationInfo() != null) {
                String addresss = "";
                // Joins admin2 with the statesData form of admin1; with only admin1 present, the
                // text starts with ", ". Text of length one or less shows "No Location yet", and a
                // point with no LocationInfo leaves the old text.
                if (current.getLocationInfo().getAdmin2Name() != null) {
                    addresss = addresss + current.getLocationInfo().getAdmin2Name();
                }
                if (current.getLocationInfo().getAdmin1Name() != null) {
                    addresss = addresss + ", " + ValidationUtils.statesData(current.getLocationInfo().getAdmin1Name());
                }
                if (addresss.length() > 1)
                    address1.setText("" + addresss);
                else
                    address1.setText("No Location yet");
            }
            if (current.getLocationInfo() != null) {
                if (current.getLocationInfo().getName() != null) {
                    admin_name.setText("" + current.getLocationInfo().getName());
                }
            }
            // Relative time as formatted by ValidationUtils.getLastTime for the point's creation
            // time.
            String time = ValidationUtils.getLastTime(current.getCreated(), true);
            last_location_info.setText(time);
            tv_speed.setText("" + current.getSpeed());

            double distanceVal = (current.getDistance() / 1000.0);
            // Math.round returns a long that is stored back as a double, so the label reads like
            // "8.0": 7600 becomes 7.6 and then 8.0. With tv_distance_coverd at "12", 8.0 is shown;
            // at "5", the label copies "5".
            distanceVal = Math.round(distanceVal);
            // Distance from start is the point's cumulative distance in km, capped by the covered
            // total. A shortened total with a suffix is treated as larger than any point distance.
            if (tv_distance_coverd.getText() != null && tv_distance_coverd.getText().toString().length() > 0 && !tv_distance_coverd.getText().toString().equalsIgnoreCase("NA")
                    && parseDistance(tv_distance_coverd.getText().toString()) > distanceVal)
                tv_distance_from_start.setText("" + distanceVal);
            else
                tv_distance_from_start.setText("" + tv_distance_coverd.getText().toString());

            // Precedence is parked, then moving, then inactive. If none applies, the button and
            // speed text keep their previous values.
            if (current.getParking() != null) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                if (current.getParking() != null) {
                    // A zero parking duration leaves km_per_hour showing its previous value, while
                    // tv_time still switches to "Time".
                    if (current.getParking().getDuration() != 0) {
                        String duration = ValidationUtils.shortenTimeWithText(current.getParking().getDuration());
                        km_per_hour.setText(duration);
                    }
                }
                tv_time.setText("Time");


            } else if (current.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
                km_per_hour.setText("" + current.getSpeed());
                tv_time.setText("Km/h");


            } else if (current.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                km_per_hour.setText(DateTimeUtils.getTimeForParked(current.getCreated()));
                tv_time.setText("Time");

            }

        }


    }

    @Override
    public void onDeviceHistoryFailure(int errorCode, String message) {
        // History failures are only reported; the map and list stay as they were.
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }

    @Override
    public void onDeviceSuccess(Devices devices) {
        // Consulted only for the to-address fallback and as the gate in onDeviceMetricsSuccess.
        selectedDevice = devices;

    }

    @Override
    public void onDeviceFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);

    }

    /**
     * Overwrites the summary tiles with metrics for the window, but only once device data has
     * arrived; otherwise the response is dropped. Each key is optional. A value of the wrong type
     * raises JSONException, which is printed, and the keys after it are skipped.
     */
    @Override
    public void onDeviceMetricsSuccess(JSONObject response) {
        if (selectedDevice != null) {

            try {
                if (response.has("movingDuration")) {
                    // Numbers are read with the JSON getters, so whole and fractional values are
                    // both accepted.
                    int movingDuration = response.getInt("movingDuration");
                    // These tiles use shortenTimeWithText, while the trip callbacks use
                    // shortenTime, so the text format depends on which response arrived last.
                    tv_running_time.setText("" + ValidationUtils.shortenTimeWithText(movingDuration));
                }
                if (response.has("parkedDuration")) {
                    int parkedDuration = response.getInt("parkedDuration");
                    tv_parked_time.setText("" + ValidationUtils.shortenTimeWithText(parkedDuration));
                }
                if (response.has("inactiveDuration")) {
                    int inactiveDuration = response.getInt("inactiveDuration");
                    tv_inactive_time.setText("" + ValidationUtils.shortenTimeWithText(inactiveDuration));
                }
                if (response.has("totalMts")) {
                    long totalMts = response.getLong("totalMts");
                    // Integer division runs before the conversion to double. For example, 12999
                    // gives 12, so Math.round leaves it at 12.0.
                    double distanceVal = (totalMts / 1000);
                    distanceVal = Math.round(distanceVal);
                    tv_distance_coverd.setText("" + currencyShortener.shorten(distanceVal));
                }
                if (response.has("avgSpeed")) {
                    // Average speed is read as a double and rounded, so 42.6 is shown through the
                    // shortener as 43.
                    double averageSpeed = response.getDouble("avgSpeed");
                    averageSpeed = Math.round(averageSpeed);
                    tv_average_speed.setText("" + currencyShortener.shorten((long) averageSpeed));
                }
                if (response.has("maxSpeed")) {
                    int maximumSpeed = response.getInt("maxSpeed");
                    maximumSpeed = Math.round(maximumSpeed);
                    tv_maximum_speed.setText("" + currencyShortener.shorten(maximumSpeed));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void playButton() {
        // Starts the chain at the current position. Each finished segment re-enters
        // updateHistoryMethod.
        updateHistoryMethod();
    }

    /**
     * Returns the parsed number, or Double.MAX_VALUE for any text Double.parseDouble rejects. The
     * distance-from-start rule therefore falls back to copying the covered total.
     */
    static double parseDistance(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    /**
     * One step of the playback loop. It syncs the seek bar, copies the previous point's location
     * and time onto the current point, and hands that point to updateMarker. updateMarker and
     * moveMarker call back here after incrementing position, so the chain runs until play is off
     * or the list is exhausted.
     */
    private void updateHistoryMethod() {
        if (playCheck) {
            // setProgress feeds the seek bar listener, which writes progress back into position,
            // so the two stay equal here.
            seekBar1.setProgress(position);
            if (deviceIdHistoryList.size() > position) {
                DeviceLastLocation current = deviceIdHistoryList.get(position);
                if (position > 0) {
                    DeviceLastLocation old = deviceIdHistoryList.get(position - 1);
                    // A fresh copy is needed because moveMarker moves this list in place as the
                    // marker glides. Copying keeps the previous point's own coordinates unchanged.
                    current.setOldLocation(new ArrayList<>(old.getLocation()));
                    current.setOldCreated(old.getCreated());
                }
                updateMarker(current, position);
            }
        }

    }

    /**
     * Refreshes the info card for the target point. It then animates mainMarker to the point, or
     * jumps there and continues at once when the point shows no distance travelled. Without
     * mainMarker it only animates the camera to the point at zoom 5.5, and the chain stops.
     */
    private void updateMarker(DeviceLastLocation current, int markerPosition) {

        final LatLng nextLatLng;
        nextLatLng = new LatLng(current.getLocation().get(1), current.getLocation().get(0));


        if (current != null) {
            if (current.getLocationInfo() != null) {
                String addresss = "";
                if (current.getLocationInfo().getAdmin2Name() != null) {
                    addresss = addresss + current.getLocationInfo().getAdmin2Name();
                }
                if (current.getLocationInfo().getAdmin1Name() != null) {
                    addresss = addresss + ", " + ValidationUtils.statesData(current.getLocationInfo().getAdmin1Name());
                }
                if (addresss.length() > 1)
                    address1.setText("" + addresss);
                else
                    address1.setText("No Location yet");
            }
            if (current.getLocationInfo() != null) {
                if (current.getLocationInfo().getName() != null) {
                    admin_name.setText("" + current.getLocationInfo().getName());
                }
            }
            String time = ValidationUtils.getLastTime(current.getCreated(), true);
            last_location_info.setText(time);
            tv_speed.setText("" + current.getSpeed());
            // Same distance-from-start rule as in updateFirstTime.
            double distanceVal = (current.getDistance() / 1000.0);
            distanceVal = Math.round(distanceVal);
            if (tv_distance_coverd.getText() != null && tv_distance_coverd.getText().toString().length() > 0 && !tv_distance_coverd.getText().toString().equalsIgnoreCase("NA")
                    && parseDistance(tv_distance_coverd.getText().toString()) > distanceVal)
                tv_distance_from_start.setText("" + distanceVal);
            else
                tv_distance_from_start.setText("" + tv_distance_coverd.getText().toString());



            // Status order is parked, moving, inactive, here using isParked() rather than checking
            // for a parking record.
            if (current.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                if (current.getParking() != null) {
                    if (current.getParking().getDuration() != 0) {
                        String duration = ValidationUtils.shortenTimeWithText(current.getParking().getDuration());
                        km_per_hour.setText(duration);
                    }
                }
                tv_time.setText("Time");


            } else if (current.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
                km_per_hour.setText("" + current.getSpeed());
                tv_time.setText("Km/h");
            } else if (current.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                km_per_hour.setText(DateTimeUtils.getTimeForParked(current.getCreated()));
                tv_time.setText("Time");
            }
        }


        if (mainMarker != null) {
            String time1 = current.getCreated();
            String time2 = current.getOldCreated();
            // Both timestamps are parsed with the same formatter in the default zone, treating 'Z'
            // as a literal, so the zone offset cancels out in their difference. If parsing fails,
            // the gap stays 0.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date date1 = null;
            Date date2 = null;
            try {
                date1 = formatter.parse(time1);
                date2 = formatter.parse(time2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            double timeStamp = 0;
            if (date1 != null && date2 != null) {
                timeStamp = ValidationUtils.timeDifference(date1, date2);
            }
            // For example, a gap of 30 at the normal multiplier 2 and speed 1 gives ceil(60) = 60
            // steps of 100 ms, about 6 seconds for the segment. A zero or failed gap is raised to
            // 1 step.
            double stepTime = Math.ceil(((timeStamp * speedDiffrence) / speed));
            if (stepTime <= 0) {
                stepTime = 1;
            }
            // On the jump path, updateHistoryMethod is called directly, so a run of points with no
            // distance is passed through in one call stack without waiting.
            double distance = current.getDistanceTravelled();
            // The copied previous location; moveMarker adds latdiff to it on every step.
            ArrayList<Double> endPostion = current.getOldLocation();
            if (distance > 0) {
                // per-step offset so the marker glides from the previous point to this one
                final Map<String, Double> latdiff = new HashMap<>();
                // Each step adds one stepTime-th of the difference. For example, a 0.006° latitude
                // change over 60 steps adds 0.0001° per step.
                latdiff.put("latitude", ((current.getLocation().get(1) - current.getOldLocation().get(1)) / stepTime));
                latdiff.put("longitude", ((current.getLocation().get(0) - current.getOldLocation().get(0)) / stepTime));

                moveMarker(current, markerPosition, endPostion, latdiff, 0, stepTime, distance, speed);


            } else {
                mainMarker.setPosition(nextLatLng);
                position++;
                updateHistoryMethod();
            }
            // Once the move has started, the camera pans to the target if it is off screen,
            // keeping the current zoom.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(nextLatLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(nextLatLng));
            }

        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nextLatLng, 5.5f));
        }

    }

    /**
     * One animation step. It moves endPostion by latdiff and resets the marker icon from the
     * point's status and heading, using the default pin when no drawable matches. Then it either
     * schedules the next step or, on the last step, places the marker, increments position and
     * continues with the next point. markerPosition, distance and speed are only passed along.
     */
    private void moveMarker(final DeviceLastLocation current, int markerPosition, final ArrayList<Double> endPostion, final Map<String, Double> latdiff, final int stepsDone, final double steps, double distance, final double speed) {
        final int index = stepsDone + 1;
        endPostion.set(1, endPostion.get(1) + latdiff.get("latitude"));
        endPostion.set(0, endPostion.get(0) + latdiff.get("longitude"));
        this.resource = getResource(getIconFromResources(current));
        // ContextCompat.getDrawable cannot resolve id 0, so a missing drawable name falls back to
        // the default marker.
        if (this.resource != 0) {
            mainMarker.setIcon(this.bitmapDescriptorFromVector(TripDeivceHistory.this, this.resource));
        } else {
            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());

        }
        // endPostion is advanced once per call, and the calls stop when index reaches steps,
        // giving exactly steps increments. For example, with 3 steps, calls 0, 1 and 2 each add
        // latdiff, and the third places the marker on the target.
        if (index < steps) {

            // advance one step every 100 ms until the target point is reached
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMarker(current, markerPosition, endPostion, latdiff, index, steps, distance, speed);
                    // The recursive call runs first, so each tick's setPosition shows the position
                    // already moved for the following step.
                    mainMarker.setPosition(new LatLng(endPostion.get(1), endPostion.get(0)));
                }
            }, 100);
            // Pans to the target point, not the interpolated position, whenever the target is
            // outside the visible region.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(current.getLocation().get(1), current.getLocation().get(0)))) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(current.getLocation().get(1), current.getLocation().get(0))));
            }
        } else {
            mainMarker.setPosition(new LatLng(endPostion.get(1), endPostion.get(0)));
            position++;
            updateHistoryMethod();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Forwards destruction to the map fragment, drops queued steps so no pending step reaches the
     * map after the activity is gone, and sets position to -1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapFragment.onDestroy();
        playbackHandler.removeCallbacksAndMessages(null);
        position = -1;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory events to the map fragment.
        mMapFragment.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. Every item returns true, so each selection counts as handled.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Rebuilds both maps from the filtered list, putting global zones into geofenceList as
     * geofenceSuccess does. The clear step drops any trip-attached zones added earlier.
     */
    @Override
    public void onGeofenceListSuccess(ArrayList<GeoFence> geofenceFilteredList) {
        geofenceList.clear();
        geofenceListAll.clear();
        for (GeoFence current : geofenceFilteredList) {
            if (current.getIsGlobal())
                geofenceList.put(current.get_id(), current);
            geofenceListAll.put(current.get_id(), current);
        }
    }

    /**
     * Failures of the list fetch are ignored, and the maps keep their previous contents.
     */
    @Override
    public void onGeofenceListFailure(int responseCode, String responseMessage) {

    }

    /**
     * With no trip zones available, every non-global zone goes to unGeofenceList. The error is
     * shown unless the message is the literal "null", compared without regard to case.
     */
    @Override
    public void onGeofenceTripFailure(int responseCode, String responseMessage) {
        // The key array is rebuilt on each pass, and index j follows insertion order.
        for (int j = 0; j < geofenceListAll.size(); j++) {
            String key = (String) geofenceListAll.keySet().toArray()[j];
            GeoFence geoFence = geofenceListAll.get(key);
            if (!geoFence.getIsGlobal()) {
                unGeofenceList.add(geoFence);
            }
        }
        if (!responseMessage.equalsIgnoreCase("null"))
            NetworkErrorHandler.handleErrorMessage(responseCode, responseMessage, this);
    }

    /**
     * Non-global zones whose id is in the trip's list join geofenceList; the others go to
     * unGeofenceList. Then every zone in geofenceList, global and attached, is drawn: a circle
     * when it has a radius, otherwise a polygon. Shapes drawn earlier are not removed, so a second
     * call draws them again.
     */
    @Override
    public void onGeofenceTripSuccess(TripGeofence tripGeofence) {
        for (int j = 0; j < geofenceListAll.size(); j++) {
            String key = (String) geofenceListAll.keySet().toArray()[j];
            GeoFence geoFence = geofenceListAll.get(key);
            if (!geoFence.getIsGlobal()) {
                if (tripGeofence.getGeoZoneIds().contains(geoFence.get_id())) {
                    geofenceList.put(geoFence.get_id(), geoFence);
                } else {
                    unGeofenceList.add(geoFence);
                }
            }
        }
        if (geofenceList.size() > 0) {
            for (int j = 0; j < geofenceList.size(); j++) {
                String key = (String) geofenceList.keySet().toArray()[j];
                GeoFence current = geofenceList.get(key);
                ArrayList<LatLng> list = new ArrayList<>();
                if (current != null) {

                    if (current.getCoordinates() != null) {
                        for (int i = 0; i < current.getCoordinates().size(); i++) {
                            // Zone coordinates are read as [latitude, longitude], the reverse
                            // order of history points.
                            list.add(new LatLng(current.getCoordinates().get(i).get(0), current.getCoordinates().get(i).get(1)));
                        }
                    }
                    String hexColor = "";
                    // Global zones get one translucent fill and trip zones another. The stroke
                    // colour matches the fill, and Color.parseColor reads the eight hex digits as
                    // alpha plus RGB.
                    if (current.getIsGlobal()) {
                        hexColor = "#68dc5c5c";
                    } else {
                        hexColor = "#d9c284c2";
                    }
                    // The radius string is multiplied by 1000 and passed as metres, so "0.5"
                    // becomes 500 m. The centre is read from getLocation() as [latitude,
                    // longitude].
                    if (current.getRadius() != null) {
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(current.getLocation().get(0), current.getLocation().get(1)))
                                .radius(Double.parseDouble(current.getRadius()) * 1000)
                                .strokeWidth(0)
                                .strokeColor(Color.parseColor(hexColor))
                                .fillColor(Color.parseColor(hexColor))
                        );


                    } else {
                        // A zone with no coordinates produces an empty polygon.
                        mMap.addPolygon(new PolygonOptions().
                                addAll(list).strokeColor(Color.parseColor(hexColor)).fillColor(Color.parseColor(hexColor)));
                    }
                }
            }
        }


    }

    /**
     * Rasterises a drawable at its intrinsic size into an ARGB_8888 bitmap so it can serve as a
     * marker icon.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);

        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * Builds a drawable name from the point's status and heading. A parking record with a modified
     * time selects the orange icon at heading 0; otherwise green marks moving and red everything
     * else.
     */
    private String getIconFromResources(DeviceLastLocation current) {

        boolean blink = false;
        String color = "red";
        int Course = 0;
        if (current.getParking() != null && current.getParking().getModified() != null) {
            blink = true;
        }
        if (current != null && current.isMoving())
            color = "green";
        // The heading is split into 5.625° sectors (64 per circle) and rounded up. For example, a
        // course of 90 gives 16, so "ic_marker_icon_green_16" is used when moving. Any course
        // above 348.75 gives 63 or more and wraps to 0.
        Course = (int) Math.ceil((current.getCourse()) / 5.625);
        if (Course > 62) {
            Course = 0;
        }
        // Both non-blink branches build the same name pattern; only the colour string differs.
        if (blink) {
            return "ic_marker_icon_orange_0";
        } else if (color.equalsIgnoreCase("green")) {
            return "ic_marker_icon_" + color + "_" + Course;
        } else {
            return "ic_marker_icon_" + color + "_" + Course;
        }
    }

    public int getResource(String markerName){
        // Looks up a drawable by name in this app's package and returns 0 when none exists.
        return getResources().getIdentifier(markerName , "drawable", getPackageName());
    }

    /**
     * Does the same work as onTripHistory for a trip fetched by id: summary tiles, time window,
     * history and metrics requests, address labels, then setMap.
     */
    @Override
    public void onTripIdSuccess(Trip trip) {

        this.trip = trip;
        if (trip != null) {
            if (trip.getRunningTime() != null) {
                // Numeric strings are parsed as in onTripHistory, and a non-numeric value throws
                // NumberFormatException out of the callback.
                double duration = Double.parseDouble(trip.getRunningTime());
                tv_running_time.setText("" + ValidationUtils.shortenTime(duration));
            }
            if (trip.getParkingTime() != null) {
                double parking = Double.parseDouble(trip.getParkingTime());
                tv_parked_time.setText("" + ValidationUtils.shortenTime(parking));
            }
            if (trip.getInactiveTime() != null) {
                double inactive = Double.parseDouble(trip.getInactiveTime());
                tv_inactive_time.setText("" + ValidationUtils.shortenTime(inactive));

            }
            if (trip.getDistanceTravelled() != null) {
                float distance = (Float.parseFloat(trip.getDistanceTravelled()) / 1000);
                distance = Math.round(distance);
                tv_distance_coverd.setText("" + currencyShortener.shorten((long) distance));
            }
            if (trip.getAvgSpeed() != null) {
                float averageSpeed = Float.parseFloat(trip.getAvgSpeed());
                averageSpeed = Math.round(averageSpeed);
                tv_average_speed.setText("" + currencyShortener.shorten((int) averageSpeed));
            }
            if (trip.getSpeed() != null && trip.getSpeed().getMaximum() != null) {
                float maximumSpeed = Float.parseFloat(trip.getSpeed().getMaximum());
                maximumSpeed = Math.round(maximumSpeed);
                tv_maximum_speed.setText("" + currencyShortener.shorten((int) maximumSpeed));
            }
        }

        // A window set earlier is reused, and only history is requested again.
        if(from.length()>2 && to.length()>2)
        {
            new MapsDevicesHelper(this, this).onDeviceHistory(
                    this.trip.getClientDeviceIdString(), from, to);

        }
        else {

            if(trip != null && trip.getTimeLines() != null && trip.getTimeLines().getStart() != null)
            {
                from = ValidationUtils.getMilliseconds(trip.getTimeLines().getStart());
                from_text.setText(DateTimeUtils.getTimeForParkedUTC(trip.getTimeLines().getStart()));
                fromDt = trip.getTimeLines().getStart();
            }


            if(trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null)
            {

                to = ValidationUtils.getMilliseconds(trip.getTimeLines().getEnd());
                to_text.setText(DateTimeUtils.getTimeForParkedUTC(trip.getTimeLines().getEnd()));
                toDt = trip.getTimeLines().getEnd();
            }
            else
            {
                // Same end-of-window fallback as onTripHistory: now in milliseconds, today's date
                // with the fixed suffix, and a label from the current instant.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(new Date());
                to = String.valueOf(new Date().getTime());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = calendar1.getTime();
                to = String.valueOf(calendar1.getTimeInMillis());
                toDt = simpleDateFormat.format(date) + "T18:29:59.999Z";
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC-5:30"));
                Date date1 = calendar1.getTime();
                String nowDate = simpleDateFormat1.format(date1);
                to_text.setText(DateTimeUtils.getTimeForParkedUTC(nowDate));

            }

            // Each request goes out only when both of its window strings are longer than two
            // characters.
            if(from.length()>2 && to.length()>2) {
                new MapsDevicesHelper(this, this).onDeviceHistory(this.trip.getClientDeviceIdString(), from, to);
            }
            if(fromDt.length()>2 && toDt.length()>2) {
                new MapsDevicesHelper(this, this).onDeviceMetricsTrips(this.trip.getClientDeviceIdString(), fromDt, toDt);
            }
        }

        speed_layout.setVisibility(View.VISIBLE);
        play_history.setVisibility(View.VISIBLE);
        show_cardView.setVisibility(View.VISIBLE);

        show_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandble_device_history_layout.getVisibility() == View.VISIBLE) {
                    show_cardView.setImageResource(R.drawable.ic_up_arrow);
                    expandble_device_history_layout.setVisibility(View.GONE);
                } else {
                    show_cardView.setImageResource(R.drawable.ic_down_arrow);
                    expandble_device_history_layout.setVisibility(View.VISIBLE);
                }

            }
        });


        speed_layout.setVisibility(View.VISIBLE);
        play_history.setVisibility(View.VISIBLE);
        if (trip != null) {
            // The start address comes from the trip's LocationInfo when present; otherwise it
            // falls back to the last history point, or "NA".
            if (trip.getFrom() != null && trip.getFrom().getLocationInfo() != null) {
                String address = "";
                LocationInfo location = trip.getFrom().getLocationInfo();
                if (location.getLine1() != null)
                    address = address + location.getLine1();
                if (location.getCity() != null) {
                    if (address.length() > 1)
                        address = address + ", ";

                    address = address + location.getCity();
                }
                if (location.getState() != null) {
                    if (address.length() > 1)
                        address = address + ", ";

                    address = address + ValidationUtils.statesData(location.getState());
                }
                if (address.length() > 1)
                    from_text_description.setText("" + address);
                else
                    from_text_description.setText("NA");
            } else {
                int size = deviceIdHistoryList.size();
                if (deviceIdHistoryList.size() > 0) {
                    String notiAddress = "";

                    DeviceLastLocation endLocation = deviceIdHistoryList.get(size - 1);
                    LocationInfo location = endLocation.getLocationInfo();
                    if (location.getName() != null)
                        notiAddress = notiAddress + location.getName();
                    if (location.getAdmin2Name() != null) {
                        if (notiAddress.length() > 1)
                            notiAddress = notiAddress + ", ";
                        notiAddress = notiAddress + location.getAdmin2Name();
                    }
                    if (location.getAdmin1Name() != null) {
                        if (notiAddress.length() > 1)
                            notiAddress = notiAddress + ", ";
                        notiAddress = notiAddress + ValidationUtils.statesData(location.getAdmin1Name());
                    }

                    if (notiAddress.length() > 1)
                        from_text_description.setText("" + notiAddress);
                    else
                        from_text_description.setText("NA");

                } else {
                    from_text_description.setText("NA");
                }
            }
            // The end address uses the same joining, with the device-gated fallback to the last
            // history point.
            if (trip.getTo() != null && trip.getTo().getLocationInfo() != null) {
                String address = "";
                LocationInfo location = trip.getTo().getLocationInfo();
                if (location.getLine1() != null)
                    address = address + location.getLine1();
                if (location.getCity() != null) {
                    if (address.length() > 1)
                        address = address + ", ";
                    address = address + location.getCity();
                }
                if (location.getState() != null) {
                    if (address.length() > 1)
                        address = address + ", ";
                    address = address + ValidationUtils.statesData(location.getState());
                }
                if (address.length() > 1)
                    to_text_description.setText("" + address);
                else
                    to_text_description.setText("NA");
            } else if (selectedDevice != null && selectedDevice.getLatestLocation() != null) {

                if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                    int size = deviceIdHistoryList.size();
                    if (deviceIdHistoryList.size() > 0) {
                        String address = "";

                        DeviceLastLocation endLocation = deviceIdHistoryList.get(size - 1);
                        LocationInfo location = endLocation.getLocationInfo();
                        if (location.getName() != null)
                            address = address + location.getName();
                        if (location.getAdmin2Name() != null) {
                            if (address.length() > 1)
                                address = address + ", ";
                            address = address + location.getAdmin2Name();
                        }
                        if (location.getAdmin1Name() != null) {
                            if (address.length() > 1)
                                address = address + ", ";
                            address = address + ValidationUtils.statesData(location.getAdmin1Name());
                        }

                        if (address.length() > 1)
                            to_text_description.setText("" + address);
                        else
                            to_text_description.setText("NA");

                    }

                }


            }


        }

        // Switches the map extras on, as at the end of onTripHistory.
        setMap();

    }

    @Override
    public void onTripIdFailure(int s, String reason) {
        // Id lookup failures are shown through NetworkErrorHandler.
        NetworkErrorHandler.handleErrorMessage(s, reason, this);

    }

    /**
     * The remaining interface callbacks have empty bodies, so those events are ignored on this
     * screen.
     */
    @Override
    public void onDeviceSuccess(Trip trip) {

    }

    @Override
    public void geofenceFailure(int errorCode, String errorValue) {

    }

    @Override
    public void geofenceCreateSuccess(GeoFence current) {

    }

    @Override
    public void geofenceCreateFailure(int error, String value) {

    }

    @Override
    public void changeDeviceNameSuccess(Devices data, String Type) {

    }

    @Override
    public void changeDeviceNameFailure(int error, String value) {

    }

    @Override
    public void changeMakeGlobleSuccess(GeoFence current) {

    }

    @Override
    public void changeMakeGlobleFailure(int error, String value) {

    }

    @Override
    public void onDeleteGeofenceSuccess(String id) {

    }

    @Override
    public void onDeleteGeofenceFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripSuccess(int tripCount, ArrayList<Trip> alltrips) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int reason, String errorMessage) {

    }

    @Override
    public void onTripEndSuccess(Trip trip) {

    }

    @Override
    public void onTripEndFailure(int reason, String errorMessage) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int reason, String errorMessage) {

    }

    @Override
    public void onAddPingsSuccess() {

    }

    @Override
    public void onAddPingsFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onDeviceMetricsFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onDeviceDeviceClickMetricsFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onDeviceClickMetricsSuccess(JSONObject response) {

    }

    @Override
    public void deviceTypeSuccess(ArrayList<Devices> alldevices) {

    }

    @Override
    public void deviceTypeFailure(int reason, String errorMessage) {

    }

    @Override
    public void deviceGroupsSuccess() {

    }

    @Override
    public void deviceGroupsFailure(int reason, String errorMessage) {

    }

    @Override
    public void onconfirmarrivalsuccess() {

    }
}
