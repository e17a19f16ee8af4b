/*
 * Shows one tracked device's route history on a Google map, with period statistics, a date-range
 * filter and an animated playback of the route. The device comes from the launching intent's
 * bundle, and MapsDeviceAdminsHelper loads its details, metrics and history, answering through the
 * onDevices callbacks implemented here. The map loads asynchronously, so a device response that
 * arrives first is held in pendingDevice and replayed from onMapReady. The history list drives the
 * polyline, the start and end markers and a seek bar. Playback walks that list through
 * updateHistoryMethod, updateMarker and moveMarker, which call one another and share position,
 * playCheck and mainMarker.
 */
package in.garrinix.track_and_trace;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.helpers.MapsDeviceAdminsHelper;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.AdminDevice;
import in.garrinix.track_and_trace.models.PolylinesList;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the map-ready callback, the helper's device callbacks, the date grid's selection
 * callback and the date picker's set callback. This instance is passed as the listener to every
 * helper, adapter and picker it creates, so all their results return here.
 */
public class DeviceAdminHistory extends BaseActivity implements OnMapReadyCallback, MapsDeviceAdminsHelper.onDevices, DateSelectionAdapter.DateSelectionCallBack, DatePickerDialog.OnDateSetListener {

    private TextView tv_time;
    Button deviceStatusButton;
    private TextView km_per_hour;
    TextView admin_name;
    ImageView deviceHistory, backButton;
    Polygon polygon;
    CardView play_history, speed_layout, deviceHistoryLayout;
    LinearLayout seekbarLayout;
    TextView fastTextView, normalTextView, veryFastTextView;
    /**
     * The marker that moves during playback. It is null until a non-empty history has been drawn,
     * and the code that reads deviceIdHistoryList.get(0) relies on that.
     */
    private Marker mainMarker;
    /**
     * Drawable id of the last playback icon that was chosen. A value of 0 means none has been
     * chosen yet or the name lookup failed, and callers then fall back to the default marker.
     */
    private int resource;
    private Timer timerLastLocation;
    /**
     * Schedules each animation step of moveMarker. It is created with the activity on the main
     * thread, so the steps run there and can touch the map. onDestroy clears it.
     */
    private final Handler playbackHandler = new Handler();
    /**
     * Divisor in updateMarker's step-count formula. No code in this class changes it from 1.
     */
    private int speed = 1;
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    private CurrencyShortener currencyShortener;
    /**
     * Epoch milliseconds as decimal strings, sent with history requests. An empty string means no
     * range has been chosen yet, and onDeviceMetricsSuccess and showCustomDateDialog test for
     * that.
     */
    String from = "";
    String to = "";
    /**
     * Points from the last history response, in the order received. getDeviceHistory replaces its
     * contents, and playback indexes into it through position.
     */
    private ArrayList<DeviceLastLocation> deviceIdHistoryList = new ArrayList<>();
    /**
     * Index of the next history point to play, or -1 before any playback. The seek bar, the play
     * toggle and the animation all write it.
     */
    private int position = -1;
    private TimerTask timerTaskforLastLocatio;
    /**
     * Mirrors the play toggle. updateHistoryMethod does nothing while it is false, so an animation
     * in progress stops once its current segment finishes.
     */
    private boolean playCheck;
    private Button trip;
    CheckBox playButton;
    private SeekBar seekBar1;
    SupportMapFragment mMapFragment;
    LinearLayout seekBarLayout;
    PolygonOptions polygonOptions;
    /**
     * True after a first marker tap has started polygonOptions. A map tap or a long press resets
     * it, so the next marker tap starts a new shape.
     */
    boolean markerClicked;
    /**
     * Playback multiplier set by the speed buttons: 2 for normal, 1 for fast and 0.5 for very
     * fast. A larger value means more 100 ms steps per segment, so the marker moves more slowly.
     */
    private double speedDiffrence = 2;
    private GoogleMap mMap;
    private LatLngBounds.Builder builder;
    private CameraUpdate cu;
    TextView tv_distance_coverd;
    TextView tv_inactive_time;
    TextView tv_distance_from_start;
    TextView tv_average_speed;
    TextView tv_maximum_speed;
    TextView tv_running_time;
    TextView tv_parked_time;
    CardView linear_bottom_filter_sheet;
    FrameLayout tacking_main_layout;
    TextView tv_selectedDate;
    CardView linear_datesFilter;
    RecyclerView recyclerViewDates;
    TextView deviceName, ime_number, last_location_info, to_text, from_text, to_text_description, from_text_description;
    TextView address1;

    /**
     * Labels of the range grid. Their indexes are the positions that onDateSelected switches on,
     * so reordering them changes which range each label requests.
     */
    String[] statisticsItems = {"Today", "7 Days", "15 Days", "30 days", "Custom"};
    private ArrayList<String> strings = new ArrayList<>();
    private BottomSheetDialog dialog;
    /**
     * UTC-style date strings used for the metrics request, kept beside the millisecond from/to.
     * getDeviceMetrics fills both pairs when either of these is shorter than three characters.
     */
    String fromDt = "", toDt = "";
    String dateRangeType = "custom";
    /**
     * Tell onDateSet which custom-date field the open picker belongs to. Each field's click
     * handler sets one flag and clears the other.
     */
    boolean fromDate = false, toDate = false;
    TextInputEditText et_fromDate, et_toDate;
    DateSelectionAdapter dateSelectionAdapter;
    /**
     * Grid item shown as selected the next time the range adapter is built. It starts at 0, which
     * matches the Today label set in intilizeViews.
     */
    private int selectedPostion = 0;
    ImageView show_cardView;
    private boolean isSortExpanded;
    LinearLayout expandble_device_history_layout;

    /**
     * getValuesFromBundle starts a device load, and refresh asks for the same device again. Either
     * answer may reach onDeviceSuccess before or after onMapReady, and pendingDevice covers the
     * case where the map is not ready yet.
     */
    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.device_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        currencyShortener = new CurrencyShortener();
        mMapFragment = (SupportMapFragment) DeviceAdminHistory.this.getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(DeviceAdminHistory.this);
        // The launching intent must carry a bundle extra named "bundle". getValuesFromBundle reads
        // from it without checking it for null.
        getValuesFromBundle(getIntent().getBundleExtra("bundle"));
        intilizeViews();
        refresh();
    }

    /**
     * Binds every view field and sets up the back button, the range filter and the three playback
     * speed buttons.
     */
    private void intilizeViews() {

        tacking_main_layout = findViewById(R.id.tacking_main_layout);
        trip = findViewById(R.id.trip);
        seekBar1 = findViewById(R.id.seekBar1);
        playButton = findViewById(R.id.switchs);
        seekBarLayout = findViewById(R.id.seekbarLayout);
        blackTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        deviceName = findViewById(R.id.deviceName);
        ime_number = findViewById(R.id.ime_number);
        admin_name = findViewById(R.id.adminName);
        last_location_info = findViewById(R.id.last_location_info);
        to_text = findViewById(R.id.to_text);
        to_text_description = findViewById(R.id.to_text_description);
        from_text = findViewById(R.id.from_text);
        from_text_description = findViewById(R.id.from_text_description);
        address1 = findViewById(R.id.address1);
        deviceStatusButton = findViewById(R.id.status);
        deviceHistory = findViewById(R.id.history);
        deviceHistoryLayout = findViewById(R.id.deviceHistoryLayout);

        speed_layout = findViewById(R.id.speed_layout);
        normalTextView = findViewById(R.id.normal);
        fastTextView = findViewById(R.id.fast);
        veryFastTextView = findViewById(R.id.very_fast);

        play_history = findViewById(R.id.play_history);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        show_cardView = findViewById(R.id.show_cardView);
        expandble_device_history_layout = findViewById(R.id.expandble_device_history_layout);
        tv_distance_coverd = findViewById(R.id.tv_distance_coverd);
        tv_running_time = findViewById(R.id.tv_running_time);
        tv_parked_time = findViewById(R.id.tv_parked_time);
        tv_inactive_time = findViewById(R.id.tv_inactive_time);
        tv_average_speed = findViewById(R.id.tv_average_speed);
        tv_maximum_speed = findViewById(R.id.tv_maximum_speed);
        tv_distance_from_start = findViewById(R.id.tv_distance_from_start);
        km_per_hour = findViewById(R.id.km_per_hour);
        tv_time = findViewById(R.id.tv_time);

        //DATE RANGE FILTER
        tv_selectedDate = findViewById(R.id.tv_selectedDate);
        linear_datesFilter = findViewById(R.id.linear_datesFilter);
        // strings backs the range grid adapter and is rebuilt from statisticsItems, so both hold
        // the same five labels in the same order.
        Collections.addAll(strings = new ArrayList<>(), statisticsItems);
        tv_selectedDate.setText(statisticsItems[0]);
        linear_datesFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilterDialog();
            }
        });

        //PLAYBACK SPEED
        fastTextView.setBackgroundColor(getResources().getColor(R.color.active));
        fastTextView.setTextColor(getResources().getColor(R.color.colorWhite));
        // Each speed button's handler sets speedDiffrence and repaints all three buttons, so only
        // the tapped one shows the active background and white text.
        fastTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast uses half the steps of normal, so each segment plays in half the time.
                speedDiffrence = 1;
                fastTextView.setBackgroundColor(getResources().getColor(R.color.active));
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                normalTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                normalTextView.setTextColor(getResources().getColor(R.color.green));
                veryFastTextView.setTextColor(getResources().getColor(R.color.green));
            }
        });

        veryFastTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Very fast uses a quarter of normal's steps.
                speedDiffrence = 0.5;
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.active));
                fastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                normalTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.green));
                normalTextView.setTextColor(getResources().getColor(R.color.green));
                veryFastTextView.setTextColor(getResources().getColor(R.color.colorWhite));

            }
        });

        normalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Normal is also the starting value of speedDiffrence.
                speedDiffrence = 2;
                normalTextView.setBackgroundColor(getResources().getColor(R.color.active));
                veryFastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setBackgroundColor(getResources().getColor(R.color.semiTransparent));
                fastTextView.setTextColor(getResources().getColor(R.color.green));
                normalTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                veryFastTextView.setTextColor(getResources().getColor(R.color.green));
            }
        });
    }

    /**
     * Builds a new bottom sheet on each open, with a three-column grid of range labels. The dialog
     * is kept in dialog so that onDateSelected can close it through toggleBottomSheet.
     */
    private void openFilterDialog() {
        @SuppressLint("InflateParams") View bottomSheet = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = bottomSheet.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DeviceAdminHistory.this, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        // This must run after recyclerViewDates is assigned above, because setAdapterWithPosition
        // puts the adapter on that field.
        setAdapterWithPosition(-1);
        dialog = new BottomSheetDialog(DeviceAdminHistory.this);
        dialog.setContentView(bottomSheet);
        dialog.show();
    }

    /**
     * Recreates the adapter with selectedPostion as the highlighted item. position_adapter is not
     * read, so callers must update selectedPostion before calling.
     */
    private void setAdapterWithPosition(int position_adapter) {
        dateSelectionAdapter = new DateSelectionAdapter(DeviceAdminHistory.this, strings, selectedPostion);
        recyclerViewDates.setAdapter(dateSelectionAdapter);
        dateSelectionAdapter.setDateSelectionCallBack(DeviceAdminHistory.this);
    }

    /**
     * Negative positions are ignored. The sheet closes before the range is applied. Positions 0 to
     * 3 map to fixed ranges and request history at once. Position 4 opens the custom dialog, and
     * nothing is requested until its submit.
     */
    @Override
    public void onDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            selectedPostion = position;
            tv_selectedDate.setText(statisticsItems[position]);
            switch (position) {
                case 0:
                    getStatistics(0, 0);
                    break;
                case 1:
                    getStatistics(0, 7);
                    break;
                case 2:
                    getStatistics(0, 15);
                    break;
                case 3:
                    getStatistics(0, 30);
                    break;
                case 4:
                    showCustomDateDialog();
                    break;
            }
            setAdapterWithPosition(position);
        }
    }

    /**
     * Each branch fills two parallel pairs of bounds: from/to in epoch milliseconds for the
     * history request, and fromDt/toDt as date text for metrics. Only history is requested again
     * at the end. The new fromDt/toDt are read the next time getDeviceMetrics runs.
     */
    private void getStatistics(int hour, int day) {
        dateRangeType = "custom";
        // The date part comes from the device's default time zone, while the time suffixes
        // appended below are fixed text.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //TODAY
        if (hour == 0 && day == 0) {
            // Today: to is now and from is today's local midnight, with seconds zeroed but the
            // current milliseconds kept. fromDt uses yesterday's date and toDt uses today's.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Date to_date = calendar.getTime();
            to = String.valueOf(calendar.getTimeInMillis());
            toDt = simpleDateFormat.format(to_date) + "T18:29:59.999Z";


            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date fromDate = calendar.getTime();
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            from = String.valueOf(calendar.getTimeInMillis());
        }

        //Yesterdays
        if (hour == 0 && day == 2) {
            // Day 2: to is today's local midnight and from is yesterday's local midnight, so the
            // range is exactly the previous local day. The text bounds also move back one day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date fromDate = calendar.getTime();
            toDt = simpleDateFormat.format(fromDate) + "T18:29:59.999Z";

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            to = String.valueOf(calendar.getTimeInMillis());

            //FROM DATE
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -2);
            fromDate = calendar.getTime();
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            from = String.valueOf(calendar.getTimeInMillis());

        }

        //2Days
        if (hour == 0 && day == 3) {
            // Day 3: to is now and from is local midnight two days back. fromDt uses the date
            // three days back, one day earlier than from.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Date to_date = calendar.getTime();
            to = String.valueOf(calendar.getTimeInMillis());
            toDt = simpleDateFormat.format(to_date) + "T18:29:59.999Z";


            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -3);
            Date fromDate = calendar.getTime();
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";

            calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, -2);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            from = String.valueOf(calendar.getTimeInMillis());

        }


//7, 15 AND 30 DAYS
        if (hour == 0 && (day == 7 || day == 15 || day == 30)) {
            // from is now minus the given number of whole days at the current clock time, not at
            // midnight. For example, with day 7 in mid-afternoon, from is mid-afternoon seven days
            // earlier, and fromDt pairs that earlier date with the fixed time text.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Date to_date = calendar.getTime();
            to = String.valueOf(calendar.getTimeInMillis());
            toDt = simpleDateFormat.format(to_date) + "T18:29:59.999Z";


            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -day);
            Date fromDate = calendar.getTime();
            from = String.valueOf(calendar.getTimeInMillis());
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";


        }

        //AllDays
        if (hour == -1 && day == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Date fromDate = calendar.getTime();
            from = String.valueOf(calendar.getTimeInMillis());
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";


        }

        refreshDeviceHistory();

    }

    /**
     * Nothing is requested without a loaded device that has an id, and the map keeps its current
     * route. The helper answers through getDeviceHistory or onDeviceHistoryFailure on this
     * activity.
     */
    private void refreshDeviceHistory() {
        if (selectedDevice != null && selectedDevice.get_id() != null) {
            MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this);
            mapsHelper.onDeviceHistory(selectedDevice.get_id(), from, to);
        }
    }

    /**
     * DatePicker months are zero-based, hence month + 1. The text is built without padding, parsed
     * with the padded pattern and formatted again. For example, day 5 of month index 2 becomes
     * "5-3-" plus the year, and is written back as "05-03-" plus the year.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String inputString = dayOfMonth + "-" + (month + 1) + "-" + year;
        try {
            Date date = simpleDateFormat.parse(inputString);
            // Only the field whose flag its click handler set is updated. If neither flag is set,
            // the picked date is dropped.
            if (fromDate) {
                if (et_fromDate != null)
                    et_fromDate.setText(simpleDateFormat.format(date));
            } else if (toDate) {
                if (et_toDate != null)
                    et_toDate.setText(simpleDateFormat.format(date));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only dismisses the range sheet. It does nothing before openFilterDialog has created one.
     */
    public void toggleBottomSheet() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    ///CUSTOM DATE DIALOG
    private void showCustomDateDialog() {
        // Any exception while the sheet is being built is printed, and the sheet is not shown.
        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(DeviceAdminHistory.this);
            @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomSheetDialog.setContentView(view);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
            et_fromDate = view.findViewById(R.id.et_fromDate);
            et_toDate = view.findViewById(R.id.et_toDate);
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat simpleDateFormaFilter = new SimpleDateFormat("yyyy-MM-dd");


            // The prefill turns the current millisecond bounds into yyyy-MM-dd strings and then
            // into the dd-MM-yyyy text shown in the fields. The yyyy-MM-dd strings are also the
            // presets passed to the picker. The picker listeners are attached only in this branch,
            // so with no range yet the fields open no picker.
            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                final String fromText = simpleDateFormaFilter.format(new Date(Long.parseLong(from)));
                final String toText = simpleDateFormaFilter.format(new Date(Long.parseLong(to)));
                Date date = simpleDateFormaFilter.parse(fromText);
                Date todateFormate = simpleDateFormaFilter.parse(toText);
                et_fromDate.setText(simpleDateFormat.format(date));
                et_toDate.setText(simpleDateFormat.format(todateFormate));
                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the from field as the target of the next onDateSet.
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(fromText);

                    }
                });
                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDate = true;
                        fromDate = false;
                        showDatePickerDialog(toText);
                    }
                });

            }
            bottomSheetDialog.setCancelable(true);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String fromText = et_fromDate.getText().toString();
                        String toText = et_toDate.getText().toString();

                        // Parsing the dd-MM-yyyy text gives local midnight of the picked day. Both
                        // text bounds are built from the day before each picked day. For example,
                        // picks D and E give fromDate D-1 and toDate E-1, each with the
                        // T18:30:00.000Z suffix.
                        Date date = simpleDateFormat.parse(fromText);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                        date = calendar.getTime();
                        String fromDate = simpleDateFormaFilter.format(date) + "T18:30:00.000Z";

                        date = simpleDateFormat.parse(toText);
                        Calendar toCalendar = Calendar.getInstance();
                        toCalendar.setTime(date);
                        toCalendar.add(Calendar.DAY_OF_YEAR, -1);
                        date = toCalendar.getTime();
                        String toDate = simpleDateFormaFilter.format(date) + "T18:30:00.000Z";

                        // from/to run from local midnight of the first picked day to the last
                        // millisecond of the last picked day.
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        // toCalendar already sits one day before E, so adding 2 reaches the
                        // midnight that follows E, before one millisecond is taken off below.
                        toCalendar.add(Calendar.DAY_OF_YEAR, 2);
                        from = String.valueOf(calendar.getTimeInMillis());
                        to = String.valueOf(toCalendar.getTimeInMillis() - 1);
                        setStaticHelper(fromDate, toDate);
                        String dateString = DateTimeUtils.getDateString(simpleDateFormat.parse(fromText)) + " - " +
                                DateTimeUtils.getDateString(simpleDateFormat.parse(toText));
                        tv_selectedDate.setText(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    bottomSheetDialog.dismiss();
                }
            });

            bottomSheetDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its arguments are not read, and the two strings built on submit are not stored in
     * fromDt/toDt. It only requests history again with the current from/to.
     */
    private void setStaticHelper(String fromDate, String toDate) {

        refreshDeviceHistory();
    }

    /**
     * Presets the picker to a yyyy-MM-dd string, and the chosen date comes back through onDateSet.
     * If the string fails to parse, date stays null and Calendar.setTime throws. The outer catch
     * then reports the exception through PrivateExchange, and no picker opens.
     */
    private void showDatePickerDialog(String firsttoDate) {
        try {
            SimpleDateFormat simpleDateFormaFilter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = simpleDateFormaFilter.parse(firsttoDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Show the picker preset to the given date
            new DatePickerDialog(this, DeviceAdminHistory.this, year, month, day).show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Requests the device details again. The answer reaches onDeviceSuccess, which starts metrics
     * and history for that device again.
     */
    private void refresh() {
        if (selectedDevice != null) {
            new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this).onDeviceData(selectedDevice.get_id());
        }
    }

    /**
     * Takes the AdminDevice serialized under "device" and, when one is present, starts loading its
     * details through onDeviceData.
     */
    private void getValuesFromBundle(final Bundle bundle) {
        if (bundle.containsKey("device")) {
            selectedDevice = (AdminDevice) bundle.getSerializable("device");

        }

        if (selectedDevice != null) {
            if (selectedDevice != null && selectedDevice.get_id() != null) {
                new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this).onDeviceData(selectedDevice.get_id());
            } else {
                new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this).onDeviceData(selectedDevice.get_id());
            }
        }
    }

    /**
     * The device on screen. It is set from the bundle, replaced by each onDeviceSuccess, and read
     * by the history, metrics, card and icon code.
     */
    private AdminDevice selectedDevice;
    /**
     * A device response that arrived before the map was ready. onMapReady takes it, clears it and
     * replays onDeviceSuccess.
     */
    private AdminDevice pendingDevice;

    /**
     * Starts from a fixed overview camera at zoom 5, before any route exists.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5.0f));
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        if (pendingDevice != null) {
            // pendingDevice is cleared before the replay, so the same device cannot be applied
            // twice.
            AdminDevice device = pendingDevice;
            pendingDevice = null;
            onDeviceSuccess(device);
        }
    }

    /**
     * Resets the map and installs the tap handlers. It runs at the end of onDeviceSuccess, and
     * clear() removes every overlay already on the map, including any route drawn before this
     * call.
     */
    private void setMap() {
        mMap.clear();
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);
        final UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        // A plain tap recentres the map on the point and ends any polygon in progress.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
                markerClicked = false;
            }
        });

        // A long press drops a marker with a blank title. Tapping such markers builds the polygon
        // below.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng point) {
                mMap.addMarker(new MarkerOptions()
                        .position(point)
                        .title(" "));
                markerClicked = false;
            }
        });

        // Marker taps build a polygon. The first tap starts polygonOptions at that marker. Each
        // later tap adds its marker as a vertex and redraws, removing the previous polygon first
        // so only one is shown. For example, taps on A, B and C leave triangle ABC. Returning true
        // consumes the tap, so the map's default marker behaviour does not run.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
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
                    polygon = mMap.addPolygon(polygonOptions);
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
        });
    }

    /**
     * Handles a history response. It replaces the stored points, shows the playback and filter
     * controls, redraws the route and wires the seek bar and play toggle again. polylinesLists is
     * not read.
     */
    @Override
    public void getDeviceHistory(ArrayList<DeviceLastLocation> deviceLastLocations, ArrayList<PolylinesList> polylinesLists) {
        // Clearing first means a repeated response replaces the route instead of appending to it.
        deviceIdHistoryList.clear();
        deviceIdHistoryList.addAll(deviceLastLocations);
        speed_layout.setVisibility(View.VISIBLE);
        play_history.setVisibility(View.VISIBLE);
        linear_datesFilter.setVisibility(View.VISIBLE);
        show_cardView.setVisibility(View.VISIBLE);
        // The arrow shows or hides the statistics panel. The listener is set again on every
        // response and replaces the previous one.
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
        // Clearing the map drops the old markers and polyline. mainMarker is nulled so that
        // playback never moves a marker from an earlier route.
        mMap.clear();
        mainMarker = null;
        if (deviceIdHistoryList.size() > 0) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(Color.parseColor("#CB0222"));
            polylineOptions.width(5);
            polylineOptions.visible(true);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (DeviceLastLocation deviceLastLocation : deviceIdHistoryList) {
                // Each location list is read with index 1 as latitude and index 0 as longitude.
                LatLng latLng = new LatLng(deviceLastLocation.getLocation().get(1), deviceLastLocation.getLocation().get(0));
                polylineOptions.add(latLng);
                boundsBuilder.include(latLng);
            }
            int size = deviceIdHistoryList.size();
            // Fits every point in view with 13 px of padding.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 13);
            mMap.moveCamera(cameraUpdate);
            if (size > 0) {
                DeviceLastLocation firstLocation = deviceIdHistoryList.get(0);
                DeviceLastLocation lastLocation = deviceIdHistoryList.get(size - 1);
                // start point
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(firstLocation.getLocation().get(1), firstLocation.getLocation().get(0)))
                        .icon(ValidationUtils.bitmapDescriptorFromVector(DeviceAdminHistory.this, R.drawable.ic_red_pointer)));
                // end point
                mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(lastLocation.getLocation().get(1), lastLocation.getLocation().get(0)))
                        .icon(ValidationUtils.bitmapDescriptorFromVector(DeviceAdminHistory.this, R.drawable.ic_yellow_pointer)));
                // marker moved during playback
                mainMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(firstLocation.getLocation().get(1), firstLocation.getLocation().get(0)))
                        .icon(ValidationUtils.bitmapDescriptorFromVector(DeviceAdminHistory.this, R.drawable.ic_yellow_pointer)));

                // The destination label comes from the device's latest known location, not from
                // the last history point. The parts are joined as name, admin2 name and the admin1
                // name mapped through ValidationUtils.statesData. A total shorter than two
                // characters shows NA.
                if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getLocationInfo() != null) {
                    String toAddress = "";
                    if (selectedDevice.getLatestLocationId().getLocationInfo().getName() != null) {
                        toAddress = toAddress + selectedDevice.getLatestLocationId().getLocationInfo().getName();
                    }
                    if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name() != null) {
                        if (toAddress.length() > 1) {
                            toAddress = toAddress + ", ";
                        }
                        toAddress = toAddress + selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name();
                    }
                    if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name() != null) {
                        toAddress = toAddress + ", " + ValidationUtils.statesData(selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name());
                    }
                    if (toAddress.length() > 1) {
                        to_text_description.setText(toAddress);
                    } else
                        to_text_description.setText("NA");
                } else
                    to_text_description.setText("NA");

                // The origin label is built the same way, from the first history point.
                if (firstLocation != null && firstLocation.getLocationInfo() != null) {
                    String fromAddress = "";
                    if (firstLocation.getLocationInfo().getName() != null) {
                        fromAddress = fromAddress + firstLocation.getLocationInfo().getName();
                    }
                    if (firstLocation.getLocationInfo().getAdmin2Name() != null) {
                        if (fromAddress.length() > 1) {
                            fromAddress = fromAddress + ", ";
                        }
                        fromAddress = fromAddress + firstLocation.getLocationInfo().getAdmin2Name();
                    }
                    if (firstLocation.getLocationInfo().getAdmin1Name() != null) {
                        fromAddress = fromAddress + ", " + ValidationUtils.statesData(firstLocation.getLocationInfo().getAdmin1Name());
                    }
                    if (fromAddress.length() > 1) {
                        from_text_description.setText(fromAddress);
                    } else
                        from_text_description.setText("NA");
                } else
                    from_text_description.setText("NA");
            }
            mMap.addPolyline(polylineOptions);
        }

        // The layout is shown even for an empty history, in which case the bar's maximum is 0.
        seekBarLayout.setVisibility(View.VISIBLE);
        // The maximum equals the list size, so the far right thumb position is one past the last
        // index. updateHistoryMethod treats that as the end of playback.
        seekBar1.setMax(deviceIdHistoryList.size());
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from updateHistoryMethod also arrive here, with fromUser false, so
                // position always follows the bar.
                if (position == 0) {
                    // While position is 0, a progress change sets it to 1 instead of the bar's
                    // value, so playback does not start again at index 0 from here.
                    position = 1;
                } else {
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
        // Checking the toggle starts playback from position, raised to 1 if it is unset, because
        // each step animates from the previous point to the current one. Unchecking only clears
        // playCheck, and the current segment finishes before updateHistoryMethod sees that and
        // stops.
        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                playCheck = isChecked;
                if (isChecked) {
                    if (position <= 0) {
                        position = 1;
                    }
                    playButton();
                }
            }
        });
        deviceShowing();
    }

    /**
     * Device failures leave the screen as it is, and nothing is shown to the user.
     */
    @Override
    public void onDeviceFailure(int code, String message) {

    }


    /**
     * Until the map exists, the device is only stored. After that, metrics and history are
     * requested and setMap resets the map. onDeviceMetricsSuccess requests history again with the
     * same bounds, so getDeviceHistory can run twice for one device load.
     */
    @Override
    public void onDeviceSuccess(final AdminDevice adminDevice) {
        if (mMap == null) {
            pendingDevice = adminDevice;
            return;
        }
        this.selectedDevice = adminDevice;
        getDeviceMetrics(adminDevice.get_id());
        refreshDeviceHistory();
        setMap();
    }

    public void deviceShowing() {
        if (selectedDevice != null && selectedDevice.getLatestLocationId() != null) {
            // If an icon was chosen in earlier playback and a moving marker exists, a new marker
            // is added at the device's latest location and becomes mainMarker.
            if (resource != 0) {
                if (mainMarker != null) {
                    mainMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(selectedDevice.getLatestLocationId().getLocation().get(1), selectedDevice.getLatestLocationId().getLocation().get(0))).icon(bitmapDescriptorFromVector(DeviceAdminHistory.this, resource)));
                }
            }
            if (selectedDevice.isInTrip()) {
                trip.setVisibility(View.VISIBLE);
            } else
                trip.setVisibility(View.INVISIBLE);

            // mainMarker is non-null only after a non-empty history was drawn, which keeps get(0)
            // in range. The icon follows the first point's course.
            if (mainMarker != null) {
                resource = getResource(getIconFromResources(deviceIdHistoryList.get(0)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resource != 0) {
                            mainMarker.setIcon(bitmapDescriptorFromVector(DeviceAdminHistory.this, resource));
                        } else {
                            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
                        }
                    }
                });
            }
        }

        tacking_main_layout.setVisibility(View.VISIBLE);
        deviceHistoryLayout.setVisibility(View.VISIBLE);
        deviceName.setTypeface(blackTypeFace);
        deviceStatusButton.setTypeface(mediumTypeFace);
        ime_number.setTypeface(mediumTypeFace);
        admin_name.setTypeface(blackTypeFace);
        address1.setTypeface(mediumTypeFace);
        if (selectedDevice != null) {
            deviceName.setText(selectedDevice.getName());

            // The status shows Parked, Moving or In Active. If none of the three flags is true,
            // the button keeps its earlier text and background. The parking duration arrives as
            // text and is parsed as a double.
            if (selectedDevice.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                if (selectedDevice.getLatestLocationId().getParkingDuration() != null) {
                    tv_time.setText(ValidationUtils.shortenTimeWithText(Double.parseDouble(selectedDevice.getLatestLocationId().getParkingDuration())));
                }
            } else if (selectedDevice.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
            } else if (selectedDevice.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
            }
            // The IMEI line falls back to NA when the latest location or its IMEI is missing.
            if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getImei() != null) {
                ime_number.setText("IMEI: " + selectedDevice.getLatestLocationId().getImei());
            } else {
                ime_number.setText("NA");
            }

            // This uses the admin2 and admin1 names only. A result shorter than two characters
            // shows the no-location text.
            if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getLocationInfo() != null) {
                String address = "";
                if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name() != null) {
                    address = address + selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name();
                }
                if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name() != null) {
                    address = address + ", " + ValidationUtils.statesData(selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name());
                }
                if (address.length() > 1) {
                    address1.setText(address);
                } else
                    address1.setText("No Location yet");
            } else
                address1.setText("No Location yet");

            if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getLocationInfo() != null && selectedDevice.getLatestLocationId().getLocationInfo().getName() != null) {
                admin_name.setText(selectedDevice.getLatestLocationId().getLocationInfo().getName());
            }
        }
    }

    /**
     * Refreshes the relative time of the device's latest fix every 10 s. Any earlier task and
     * timer are cancelled first, so only one timer runs. The timer thread passes the text update
     * to the UI thread, and errors such as a missing latest location are printed and skipped.
     */
    private void setLastLocationTimeUpdate() {
        if (timerTaskforLastLocatio != null)
            timerTaskforLastLocatio.cancel();
        timerTaskforLastLocatio = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String lastTime = ValidationUtils.getLastTime(selectedDevice.getLatestLocationId().getCreated(), true);
                            last_location_info.setText(lastTime);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        if (timerLastLocation != null) {
            timerLastLocation.cancel();
            timerLastLocation = null;
        }
        timerLastLocation = new Timer();
        timerLastLocation.schedule(timerTaskforLastLocatio, 0, 10000);
    }

    /**
     * Fills the statistics panel from whichever keys are present, then requests history. Durations
     * go through ValidationUtils.shortenTimeWithText and numbers through
     * CurrencyShortener.shorten.
     */
    @Override
    public void onDeviceMetricsSuccess(JSONObject jsonObject) {

        if (selectedDevice != null) {
            try {
                if (jsonObject.has("movingDuration")) {
                    // Numeric values are read with the JSON getters, so whole and fractional
                    // numbers are both accepted.
                    int movingDuration = jsonObject.getInt("movingDuration");
                    tv_running_time.setText("" + ValidationUtils.shortenTimeWithText(movingDuration));
                }
                if (jsonObject.has("parkedDuration")) {
                    int parkedDuration = jsonObject.getInt("parkedDuration");
                    tv_parked_time.setText("" + ValidationUtils.shortenTimeWithText(parkedDuration));
                }
                if (jsonObject.has("inactiveDuration")) {
                    int inactiveDuration = jsonObject.getInt("inactiveDuration");
                    tv_inactive_time.setText("" + ValidationUtils.shortenTimeWithText(inactiveDuration));
                }

                if (jsonObject.has("totalMts")) {
                    // totalMts / 1000 is integer division, so 12,999 m becomes 12 before
                    // Math.round sees it.
                    int totalMts = jsonObject.getInt("totalMts");
                    long kmdistance = Math.round(totalMts / 1000);
                    tv_distance_coverd.setText("" + currencyShortener.shorten(kmdistance));
                }

                if (jsonObject.has("avgSpeed")) {
                    // The average is rounded before shortening, so 42.6 is shown from 43.
                    Double avgSpeed = jsonObject.getDouble("avgSpeed");
                    tv_average_speed.setText("" + currencyShortener.shorten(Math.round(avgSpeed)));
                }

                if (jsonObject.has("maxSpeed")) {
                    int maxSpeed = jsonObject.getInt("maxSpeed");
                    tv_maximum_speed.setText("" + currencyShortener.shorten(Math.round(maxSpeed)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // History is requested with the current bounds. When no range has been set yet, it uses
        // the last 24 hours ending now.
        if (from.length() > 2 && to.length() > 2) {
            MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this);
            mapsHelper.onDeviceHistory(selectedDevice.get_id(), from, to);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to = String.valueOf(new Date().getTime());

            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            from = String.valueOf(calendar.getTimeInMillis());

            MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this);
            mapsHelper.onDeviceHistory(selectedDevice.get_id(), from, to);
        }
    }

    /**
     * History failures are ignored as well, so the previous route stays drawn.
     */
    @Override
    public void onDeviceHistoryFailure(int code, String message) {

    }

    @Override
    public void onDeviceDeviceClickMetricsFailure(int code, String message) {

    }

    @Override
    public void onDeviceClickMetricsSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDeviceMetricsFailure(int code, String message) {
    }

    @Override
    public void changeDeviceNameFailure(int statusCode, String message) {

    }

    @Override
    public void changeDeviceNameSuccess(AdminDevice adminDevice, String message) {

    }

    @Override
    public void geofenceFailure(int code, String message) {

    }


    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFences) {

    }

    @Override
    public void deviceTypeFailure(int code, String message) {

    }

    @Override
    public void deviceTypeSuccess(ArrayList<AdminDevice> adminDevices) {

    }


    /**
     * Entry point used by the play toggle.
     */
    private void playButton() {
        updateHistoryMethod();
    }

    /**
     * One playback step: sync the seek bar, then animate to the point at position. The previous
     * point's location and time are copied onto the current point, so updateMarker and moveMarker
     * can move from it. Past the end, position and the bar return to 1 and the toggle is
     * unchecked, which clears playCheck through its listener.
     */
    private void updateHistoryMethod() {
        if (playCheck) {
            seekBar1.setProgress(position);
            // When position equals the list size, which is the bar's maximum, this check fails and
            // playback ends.
            if (deviceIdHistoryList.size() > position && position > -1) {
                final DeviceLastLocation history = deviceIdHistoryList.get(position);
                if (position > 0) {
                    DeviceLastLocation olderLocation = deviceIdHistoryList.get(position - 1);
                    history.setOldLocation(olderLocation.getLocation());
                    history.setOldCreated(olderLocation.getCreated());
                }
                updateMarker(history, position);
            } else {
                position = 1;
                seekBar1.setProgress(1);
                playButton.setChecked(false);
            }
        }
    }

    /**
     * Updates the card for one history point, then either animates the marker there or jumps to
     * it.
     */
    private void updateMarker(DeviceLastLocation deviceLastLocation, final int index) {
        LatLng location = new LatLng(deviceLastLocation.getLocation().get(1), deviceLastLocation.getLocation().get(0));
        if (deviceLastLocation != null) {
            if (deviceLastLocation.getLocationInfo() != null) {
                String label = "";
                if (deviceLastLocation.getLocationInfo().getAdmin2Name() != null) {
                    label = label + deviceLastLocation.getLocationInfo().getAdmin2Name();
                }
                if (deviceLastLocation.getLocationInfo().getAdmin1Name() != null) {
                    label = label + ", " + ValidationUtils.statesData(deviceLastLocation.getLocationInfo().getAdmin1Name());
                }
                if (label.length() > 1) {
                    address1.setText(label);
                } else
                    address1.setText("No Location yet");
            }

            if (deviceLastLocation.getLocationInfo() != null && deviceLastLocation.getLocationInfo().getName() != null)
                admin_name.setText(deviceLastLocation.getLocationInfo().getName());

            if (deviceLastLocation.getCreated() != null) {
                String lastTime = ValidationUtils.getLastTime(deviceLastLocation.getCreated(), true);
                last_location_info.setText(lastTime);
            }

            // getDistance is read as metres and rounded to whole kilometres, so 12,600 becomes
            // 13.0. The field shows the smaller of this and the covered total. For example, with a
            // total of 40 it shows "13.0".
            double sync_distance = Math.round(deviceLastLocation.getDistance() / 1000.0);
            if (tv_distance_coverd.getText() != null && tv_distance_coverd.getText().toString().length() > 0 && !tv_distance_coverd.getText().toString().equalsIgnoreCase("NA")) {
                if (TripDeivceHistory.parseDistance(tv_distance_coverd.getText().toString()) > sync_distance) {
                    tv_distance_from_start.setText("" + sync_distance);
                } else {
                    tv_distance_from_start.setText("" + tv_distance_coverd.getText().toString());
                }
            } else {
                tv_distance_from_start.setText("" + tv_distance_coverd.getText().toString());
            }


            // Parked shows the parking duration under Time, Moving shows the speed under Km/h, and
            // In Active shows the time from DateTimeUtils.getTimeForParked.
            if (deviceLastLocation.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                if (deviceLastLocation.getParking() != null && deviceLastLocation.getParking().getDuration() != 0) {
                    km_per_hour.setText(ValidationUtils.shortenTimeWithText(deviceLastLocation.getParking().getDuration()));
                }
                tv_time.setText("Time");
            } else if (deviceLastLocation.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
                km_per_hour.setText("" + deviceLastLocation.getSpeed());
                tv_time.setText("Km/h");
            } else if (deviceLastLocation.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                km_per_hour.setText(DateTimeUtils.getTimeForParked(deviceLastLocation.getCreated()));
                tv_time.setText("Time");
            }
        }

        // The segment is split into count = ceil(difference × speedDiffrence ÷ speed) steps, with
        // at least 1. For example, a difference of 10 gives 20 steps of 100 ms at normal speed, 10
        // at fast and 5 at very fast.
        if (mainMarker != null) {
            String startString = deviceLastLocation.getCreated();
            String endString = deviceLastLocation.getOldCreated();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date startDate = null;
            Date endDate = null;
            // If either timestamp fails to parse, difference stays 0 and count becomes 1, so the
            // segment is covered in one step.
            try {
                startDate = simpleDateFormat.parse(startString);
                endDate = simpleDateFormat.parse(endString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            double difference = 0;
            if (startDate != null && endDate != null) {
                difference = ValidationUtils.timeDifference(startDate, endDate);
            }
            double count = Math.ceil((difference * speedDiffrence) / speed);
            if (count <= 0) {
                count = 1;
            }
            // A distanceTravelled of zero or less skips the animation. The marker jumps to the
            // point and playback goes straight to the next one.
            double distance = deviceLastLocation.getDistanceTravelled();
            final ArrayList<Double> from = deviceLastLocation.getOldLocation();
            if (distance > 0) {
                final Map<String, Double> step = new HashMap<>();
                // step holds the change per step. For example, a 0.01° latitude change over 20
                // steps is 0.0005 per step.
                step.put("latitude", ((deviceLastLocation.getLocation().get(1) - deviceLastLocation.getOldLocation().get(1)) / count));
                step.put("longitude", ((deviceLastLocation.getLocation().get(0) - deviceLastLocation.getOldLocation().get(0)) / count));
                moveMarker(deviceLastLocation, index, from, step, 0, count, distance, speed);
            } else {
                mainMarker.setPosition(location);
                position = position + 1;
                updateHistoryMethod();
            }
            // The camera moves only when the point leaves the visible area, so the user's zoom is
            // kept.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(location))
                mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        } else {
            // Without a moving marker the camera only zooms to the point. position is not
            // advanced, so playback ends here.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 5.5f));
        }
    }

    /**
     * Animates the playback marker one step per call and reschedules itself every 100 ms until
     * countTotal steps are done. It then places the marker at the end point, advances position and
     * hands back to updateHistoryMethod for the next point. from is advanced in place with set(), so the
     * list passed in holds the marker's running position.
     */
    private void moveMarker(final DeviceLastLocation device, final int index, final ArrayList<Double> from, final Map<String, Double> step, final int count, final double countTotal, final double distance, final double speed) {
        // Trace with countTotal 3: the calls with count 0, 1 and 2 each add one step. The third
        // call sees innerCount 3 and finishes, so the marker lands on the target after three
        // steps.
        final int innerCount = count + 1;
        from.set(1, from.get(1) + step.get("latitude"));
        from.set(0, from.get(0) + step.get("longitude"));
        // The icon is recomputed on every step from the target point's course and parking state.
        final int thisResource = getResource(getIconFromResources(device));
        resource = thisResource;
        if (thisResource != 0) {
            mainMarker.setIcon(bitmapDescriptorFromVector(DeviceAdminHistory.this, thisResource));
        } else {
            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }
        if (innerCount < countTotal) {
            // Each delayed run advances from first, then draws the marker there.
            playbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMarker(device, index, from, step, innerCount, countTotal, distance, speed);
                    mainMarker.setPosition(new LatLng(from.get(1), from.get(0)));
                }
            }, 100);
            // The visibility test uses the segment's target point, not the marker's current
            // position.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains
                    (new LatLng(device.getLocation().get(1), device.getLocation().get(0)))) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(device.getLocation().get(1),
                        device.getLocation().get(0))));
            }
        } else {
            mainMarker.setPosition(new LatLng(from.get(1), from.get(0)));
            position = position + 1;
            updateHistoryMethod();
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap for use as a marker
     * icon. The callers in this class check that the id is non-zero before calling.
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
     * Chooses a marker drawable name. Parked points, meaning those with a parking modified time,
     * use the orange 0 icon whatever their course, and others use the green icon for their course
     * bucket. For example, course 100 gives 17.78 and a ceiling of 18, while course 350 gives 63,
     * which is above 62 and falls back to 0.
     */
    private String getIconFromResources(final DeviceLastLocation location) {
        double mainAngle = location.getCourse() / 5.625;
        // e.g. 90 / 5.625 = 16 -- index of the rotated marker icon
        int angle = (int) Math.ceil(mainAngle);
        if (angle <= 62) {
        } else {
            angle = 0;
        }
        boolean isParked;
        isParked = false;
        if (location.getParking() != null && location.getParking().getModified() != null) {
            isParked = true;
        }

        final boolean isOnline = selectedDevice.isOnlineStatus();
        String iconn;
        if (isParked) {
            iconn = "ic_marker_icon_orange_0";
        } else {
            iconn = "ic_marker_icon_green_" + angle;
        }
        return iconn;
    }

    /**
     * Looks the name up at run time. getIdentifier returns 0 when no drawable has that name, and
     * callers treat 0 as a signal to use the default marker.
     */
    public int getResource(final String drawableName) {
        return getResources().getIdentifier(drawableName, "drawable", getPackageName());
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
     * Pending animation steps are dropped so that moveMarker does not run after the activity is
     * gone.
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
        mMapFragment.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    /**
     * Every item is reported as handled, but only the home button acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //app icon in action bar clicked; go back.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This requests period metrics, not the route. With no range chosen, it
     * defaults fromDt/toDt to today at UTC+05:30 and from/to to the last 24 hours, so the history
     * request that follows uses matching bounds.
     */
    private void getDeviceMetrics(String deviceId) {
        if (fromDt.length() > 2 && toDt.length() > 2) {
            MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this);
            mapsHelper.onDeviceMetrics(selectedDevice, fromDt, toDt);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            Date to_date = calendar.getTime();
            to = String.valueOf(new Date().getTime());
            // With no range chosen, toDt pairs today's date with T18:29:59.999Z and fromDt pairs
            // yesterday's with T18:30:00.000Z, a span of one day minus one millisecond. from
            // becomes now minus one day.
            toDt = simpleDateFormat.format(to_date) + "T18:29:59.999Z";


            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date fromDate = calendar.getTime();
            from = String.valueOf(calendar.getTimeInMillis());
            fromDt = simpleDateFormat.format(fromDate) + "T18:30:00.000Z";

            MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(DeviceAdminHistory.this, DeviceAdminHistory.this);
            mapsHelper.onDeviceMetrics(selectedDevice, fromDt, toDt);
        }
    }

    @Override
    public void deviceGroupsFailure(int code, String message) {

    }

    @Override
    public void deviceGroupsSuccess() {

    }


}
