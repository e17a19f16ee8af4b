/*
 * Shows one trip's details and lets the user act on it: end the trip, confirm arrival, replace the
 * vehicle, add pings, edit the e-way bill expiry, toggle time-slot frequency, share a tracking
 * link and manage branches. The trip arrives serialized under the trips extra. onRefresh asks
 * TripsIdDataHelper for a newer copy by id, onTripIdSuccess merges that copy into the trip field,
 * and setData redraws the views from it. chkEnabledForms must set its flags before intilizeViews
 * runs. While the screen is shown it polls live updates every minute, listens on the event bus and
 * runs SIM live tracking. Action helpers report through the callback interfaces below, and most of
 * those refresh the trip.
 */
package in.garrinix.track_and_trace;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.adapter.DriversAdapter;
import in.garrinix.track_and_trace.branch.AddSingleBranchListActivity;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.live.SimTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.models.Broker;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.timeline.TimeLineActivity;
import in.garrinix.track_and_trace.trips.AddNewVehicleActivity;
import in.garrinix.track_and_trace.trips.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.VehicleListActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.DistRemainingHelper;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateRemainingDistanceHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.EWayBillDetails;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and the callback target of every helper it creates. Each
 * helper is built with this as both context and listener, so a request result arrives in one of
 * the overridden callback methods further down. Several of those methods are intentionally empty,
 * and a few of the interfaces' callbacks are never triggered by requests sent from this screen.
 */
public class TripHistory extends AppCompatActivity implements View.OnClickListener, TripsDataHelper.onTripDevices,
        TripsIdDataHelper.onTripDevices, DistRemainingHelper.OnDistRemainingCallBack, LiveDataHelper.LiveDataCallBack,
        UpdateRemainingDistanceHelper.RemainingDistanceListener, UpdateTimeSlotFrequencyHelper.TimeSlotListener,
        ShareLinkHelper.ShareTripCallBack, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback {
    private static final String TAG = "TripHistory";
    TextView ime_number, tripId, deviceId;
    Button status;
    private Typeface mediumTypeFace, blackTypeFace;
    TextView tv_started;
    TextView tv_started_gps;
    TextView head_totalDistance;
    TextView tv_total_distance, tv_remaining_distance, tv_total_distance_gps;
    TextView head_lastLocation,
            head_Drivers;
    TextView tv_lastUpdated1, tv_lastUpdated2;
    TextView tv_trackingStatus;
    TextView tv_lastLoc1,
            tv_lastLoc2;
    TextView tv_driver1,
            tv_driver2;
    RecyclerView driverRecyclerView;
    CardView viewOnMap;
    CardView cv_viewAlerts;
    CardView cv_custom_fields;
    CardView cv_tripLog;
    CardView geofences;
    CardView pings;
    CardView driverList;
    LinearLayout linear_ewbDetails;
    LinearLayout linear_drivers1, linear_drivers2;
    LinearLayout linear_remarks;
    TextView tv_remarks, tv_ewb, tv_ewbExpiryDate;
    TextView last_updated_gps,
            current_location_text_description;
    LinearLayout expandable_linear_layout_gps;
    TextView remaining_distance, pings_used, started, completed;
    TextView tv_pings_used;
    TextView tv_avg_text;
    TextView max_text_description;
    TextView avg_text_description;
    TextView running_text_description;
    TextView parked_text_description;
    TextView inactive__text_description;
    TextView from_text, from_text_description;
    TextView to_text, to_text_description;
    LinearLayout linear_layout_phone_location;
    LinearLayout linear_addPings, linear_timeSlot;
    Button btn_alertStatus;
    SwitchCompat switch_timeSlot;
    /**
     * Set by chkEnabledForms from the phone-tracking preference enable_time_slot_frequency. It
     * decides whether intilizeViews shows the time-slot row, but setData and showActions may hide
     * that row again for ended or auto-ending trips.
     */
    private boolean isTimeSlotEnabled;
    StorageUtils storageUtils;

    /**
     * Holds the most recent ETA info sheet. The close listener created in showETAInfo reads this
     * field only at click time, so it dismisses whichever sheet was assigned last.
     */
    private BottomSheetDialog dialog;

    /**
     * Read from the stored value pref_is_client_admin. It is one of three conditions for branch
     * management, and showActions also requires it before offering the add-pings row.
     */
    private boolean isClientAdmin;
    private LinearLayout linear_customer;
    private TextView tv_customer;
    TextView tv_category, tv_vendor;
    /**
     * Rebound every time the expiry sheet opens. The date picker callback writes into this field,
     * so its text always goes to the sheet opened most recently.
     */
    TextInputEditText et_ewb_expiryDate;
    TextView tv_completed;
    TextView tv_completed_gps;
    /**
     * Rebound by showReplaceVehicleDialog. onActivityResult fills it with the picked vehicle's
     * registration number, so a result always lands in the most recently opened replace sheet.
     */
    TextInputEditText et_vehicleNo;
    ImageButton btn_addVehicle;
    LinearLayout linear_broker;
    ImageView iv_replaceVehicle;
    ImageView iv_editExpiry;
    SimTrackingLive simTrackingLive;

    /**
     * Day, 1-based month and year picked for arrival confirmation. onDateSet stores them, and
     * onTimeSet later joins them with the chosen hour and minute into one timestamp string.
     */
    int day_arrival;
    int month_arrival;
    int year_Arrival;
    /**
     * Zero-padded parts of the chosen e-way bill expiry date. They stay empty until the picker in
     * showExpiryDateDatePicker sets them, and they keep their values across later sheets.
     */
    String selectedYear = "", selectedMonth = "", selectedDay = "";
    /**
     * Id of the vehicle picked for replacement, set in onActivityResult from the returned vehicle.
     * It is sent unchanged in the replace request, so it stays empty until a vehicle has been
     * picked.
     */
    String vehicleId = "";

    LinearLayout linearVehicleCatrgoryName, linearCargoCategory;
    TextView tv_vehicleCategoryName;
    TextView tvCargoCategory, cargoCategoryLabel;
    private MenuItem shareTripMenu;
    private MenuItem endTripItem;
    private MenuItem confirmArrivalMenu;
    /**
     * Runs the one-minute live-update loop. executeHandler clears the old handler's queue before
     * creating a new one, so at most one delayed run is pending.
     */
    private Handler handler;

    TextView tvExpectedETA;
    TextView expectedETALabel;
    LinearLayout expectedETALayout;
    TextView tvActualETA;
    LinearLayout actualETALayout;
    TextView actualETALabel;

    SimpleDateFormat simpleDateFormat;
    private MenuItem menu_addBranch;
    /**
     * True only when three conditions hold: branches are enabled, multiple branches are allowed
     * and the user is a client admin. It also sets the isClient extra passed to the branch screen.
     */
    private boolean isBranchEnabled;
    /**
     * Trip preference that, even without isBranchEnabled, makes the add-branch menu visible for
     * trips that have not ended.
     */
    private boolean assign_branches_by_branches = false;
    /**
     * Prefix for transport document numbers, read from the stored value pref_trans_doc_number with
     * DOC NO as the default. Both the summary line and the bottom-sheet title use it.
     */
    private String label_for_trans_doc_no = "";
    private ArrayList<Drivers> driversList = new ArrayList<Drivers>();
    private Boolean isShipmentDetailsEnabled = false;
    private String selectedDateString;
    /**
     * Today's and tomorrow's dates in the DateTimeUtils date-string form, computed once in
     * onCreate. setEWBDetails compares the formatted expiry date with them by plain string
     * equality.
     */
    private String today;
    private String tomorrow;
    /**
     * The trip being shown. Every view and every request reads from it, and onTripIdSuccess and
     * onTripEndSuccess replace it. Much of the code dereferences it directly, so the screen needs
     * it from the intent.
     */
    private Trip trip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_view);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Trip Details");
        setSupportActionBar(mToolbar);
        // The up arrow reaches onOptionsItemSelected as android.R.id.home, which calls
        // onBackPressed so the calling screen still receives result 100.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        storageUtils = new StorageUtils(this);
        Bundle bundle =
                getIntent().getExtras();
        // Without extras the trip stays null. intilizeViews calls trip.getClientId() directly, so
        // opening this screen requires the trips extra.
        if (bundle != null) {
            getValuesFromBundle(bundle);
        }

        // Flags are read before intilizeViews because it uses isTimeSlotEnabled and
        // isShipmentDetailsEnabled for visibility. The dates come before it because the fetch
        // started there eventually runs setEWBDetails.
        chkEnabledForms();
        getTodayandTomorrow();


        intilizeViews();

        // Starts the polling loop. Both onLiveDataSuccess and onLiveDataFailed call
        // executeHandler, which schedules the next call a minute later, so one call here keeps
        // polling until onStop.
        callLiveUpdates();
        // Created here and started in onResume, which recreates it if missing. onStop stops it.
        simTrackingLive = new SimTrackingLive(this);


    }

    /**
     * Both strings use DateTimeUtils.getDateString, the same format setEWBDetails produces for the
     * expiry date, so a string compare finds a same-day or next-day expiry. They are not
     * recomputed, so a screen left open past midnight keeps the earlier pair.
     */
    private void getTodayandTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        today = DateTimeUtils.getDateString(calendar.getTime());

        Calendar calendart = Calendar.getInstance();
        calendart.setTime(new Date());
        // Adding one to DATE rolls the month and year over when needed, so the last day of a month
        // becomes the first day of the next.
        calendart.add(Calendar.DATE, 1);
        tomorrow = DateTimeUtils.getDateString(calendart.getTime());

    }

    /**
     * Scans the preference lists cached by PrivateExchange. Each loop stops at the first entry
     * whose key matches, ignoring case, and whose boolean value is true. A null or empty list
     * leaves the flag at its default of false. The five loops are independent, so their order does
     * not matter.
     */
    private void chkEnabledForms() {

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);
                    if (pref.getKey().equalsIgnoreCase("assign_branches_by_branches") && pref.isValueBoolean()) {
                        assign_branches_by_branches = true;
                        break;
                    }

                }
            }
        }

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);
                    if (pref.getKey().equalsIgnoreCase("enable_time_slot_frequency") && pref.isValueBoolean()) {
                        isTimeSlotEnabled = true;
                        break;
                    }

                }
            }
        }

        // A second pass over the phone-tracking list looks for trip_custom_fields; when found, the
        // shipment-details card is shown by intilizeViews.
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);
                    if (pref.getKey().equalsIgnoreCase("trip_custom_fields") && pref.isValueBoolean()) {
                        isShipmentDetailsEnabled = true;
                        break;
                    }

                }
            }
        }

        // multiple_branches from the trip preferences and enabled from the branch preferences must
        // both be found, along with client admin, before isBranchEnabled turns on.
        boolean multiplebranches = false;
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);

                    if (pref.getKey().equalsIgnoreCase("multiple_branches") && pref.isValueBoolean()) {
                        multiplebranches = true;
                        break;
                    }

                }
            }
        }

        boolean branchesEnabled = false;
        if (PrivateExchange.getPreferencesBranches() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesBranches();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);

                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        branchesEnabled = true;
                        break;
                    }

                }
            }
        }
        isClientAdmin= storageUtils.getBooleanValue("pref_is_client_admin",false);
        // The label comes from stored values, so a change to it takes effect only the next time
        // this screen is created.
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");

        // The flag is only ever set to true here and never cleared, so a later call cannot turn
        // branch management off for this screen instance.
        if (branchesEnabled && multiplebranches && isClientAdmin)
            isBranchEnabled = true;
        // When this runs from onCreate the options menu does not exist yet, so the null check
        // skips it; onCreateOptionsMenu later applies the same flag itself.
        if (menu_addBranch != null)
            if (isBranchEnabled) {
                menu_addBranch.setVisible(true);
            } else {
                menu_addBranch.setVisible(false);
            }

    }

    /**
     * Only the trips key is read; any other extras passed to the screen are ignored.
     */
    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trips")) {
            trip = (Trip) bundle.getSerializable("trips");
        }
    }

    /**
     * Finds and wires the views, then triggers the first fetch. The two typefaces load the same
     * asset, so the regular and heavier text styles use one font.
     */
    private void intilizeViews() {
        blackTypeFace = Typeface.createFromAsset(this.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.getAssets(), "lato_regular.ttf");

        iv_replaceVehicle = findViewById(R.id.iv_replaceVehicle);
        actualETALabel = findViewById(R.id.actualETALable);
        expectedETALabel = findViewById(R.id.expectedETALAbel);
        expectedETALayout = findViewById(R.id.expectedETALayyout);
        tvExpectedETA = findViewById(R.id.tvExpectedETA);
        // The ETA tiles open an info sheet only when a trip exists. The argument true selects the
        // estimated-ETA explanation and false the actual-ETA explanation.
        expectedETALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trip != null)
                    showETAInfo(true);
            }
        });
        actualETALayout = findViewById(R.id.actualETALayout);
        tvActualETA = findViewById(R.id.tvActualETA);
        actualETALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trip != null)
                    showETAInfo(false);
            }
        });
        tv_category = findViewById(R.id.tv_category);

        linear_ewbDetails=findViewById(R.id.linear_ewbDetails);
        tv_ewb=findViewById(R.id.tv_ewb);
        tv_ewbExpiryDate=findViewById(R.id.tv_ewbExpiryDate);
        iv_editExpiry=findViewById(R.id.iv_editExpiry);
        iv_editExpiry.setOnClickListener(this);

        linearVehicleCatrgoryName = findViewById(R.id.linearVehicleCatrgoryName);
        linearCargoCategory = findViewById(R.id.linearCargoCategory);
        tv_vehicleCategoryName = findViewById(R.id.tv_vehicleCategoryName);
        tvCargoCategory = findViewById(R.id.tvCargoCategory);
        cargoCategoryLabel = findViewById(R.id.cargoCategoryLabel);

        linear_broker = findViewById(R.id.linear_broker);
        tv_vendor = findViewById(R.id.tv_vendor);
        driverList = findViewById(R.id.driver_list);
        switch_timeSlot = findViewById(R.id.switch_timeSlot);
        viewOnMap = findViewById(R.id.view_on_map);
        pings = findViewById(R.id.pings);
        geofences = findViewById(R.id.geofences);
        cv_viewAlerts = findViewById(R.id.cv_viewAlerts);
        cv_custom_fields=findViewById(R.id.cv_custom_fields);
        cv_tripLog = findViewById(R.id.cv_tripLog);
        // Only attaches the click listener. The card's visibility is set at the end of this method
        // from isShipmentDetailsEnabled.
        handleCustomFields();
        linear_timeSlot = findViewById(R.id.linear_timeSlot);
        linear_addPings = findViewById(R.id.linear_addPings);
        // A client id marks device tracking: geofences are offered and the pings card is hidden.
        // Without one the pings card is shown and geofences keep their layout default.
        if (trip.getClientId() != null) {
            geofences.setVisibility(View.VISIBLE);
            pings.setVisibility(View.GONE);
        } else {
            pings.setVisibility(View.VISIBLE);
        }

        deviceId = findViewById(R.id.deviceName);
        tripId = findViewById(R.id.trip_id);
        ime_number = findViewById(R.id.ime_number);

        status = findViewById(R.id.status);

        tv_total_distance=findViewById(R.id.tv_total_distance);
        tv_remaining_distance=findViewById(R.id.tv_remaining_distance);
        tv_started=findViewById(R.id.tv_started);
        tv_pings_used=findViewById(R.id.tv_pings_used);
        tv_avg_text=findViewById(R.id.tv_avg_text);
        tv_completed=findViewById(R.id.tv_completed);
        linear_customer =  findViewById(R.id.linear_customer);
        tv_customer =  findViewById(R.id.tv_customer);
        tv_remarks = findViewById(R.id.tv_remarks);
        linear_remarks = findViewById(R.id.linear_remarks);

        driverRecyclerView = findViewById(R.id.driverRecyclerView);
        linear_layout_phone_location = findViewById(R.id.linear_layout_phone_location);
        to_text = findViewById(R.id.to_text);
        to_text_description = findViewById(R.id.to_text_description);
        from_text = findViewById(R.id.from_text);
        from_text_description = findViewById(R.id.from_text_description);
        tv_total_distance_gps = findViewById(R.id.tv_total_distance_gps);
        running_text_description = findViewById(R.id.running_text_description);
        parked_text_description = findViewById(R.id.parked_text_description);
        inactive__text_description = findViewById(R.id.inactive__text_description);
        tv_completed_gps = findViewById(R.id.tv_completed_gps);
        tv_started_gps = findViewById(R.id.tv_started_gps);
        avg_text_description = findViewById(R.id.avg_text_description);
        max_text_description = findViewById(R.id.max_text_description);
        last_updated_gps = findViewById(R.id.last_updated_gps);
        current_location_text_description = findViewById(R.id.current_location_text_description);
        expandable_linear_layout_gps = findViewById(R.id.expandable_linear_layout_gps);
        linear_drivers1 = findViewById(R.id.linear_drivers1);
        linear_drivers2 = findViewById(R.id.linear_drivers2);
        tv_driver1 = findViewById(R.id.tv_driver1);
        tv_driver2 = findViewById(R.id.tv_driver2);
        tv_lastLoc1 = findViewById(R.id.tv_lastLoc1);
        tv_lastLoc2 = findViewById(R.id.tv_lastLoc2);
        tv_lastUpdated1 = findViewById(R.id.tv_lastUpdated1);
        tv_lastUpdated2 = findViewById(R.id.tv_lastUpdated2);

        tv_trackingStatus = findViewById(R.id.tv_trackingStatus);
        btn_alertStatus = findViewById(R.id.btn_alertStatus);
        iv_replaceVehicle.setOnClickListener(this);

        driverList.setOnClickListener(this);
        viewOnMap.setOnClickListener(this);
        pings.setOnClickListener(this);
        geofences.setOnClickListener(this);
        cv_viewAlerts.setOnClickListener(this);
        cv_tripLog.setOnClickListener(this);



        // Requests the latest copy of the trip by its id. The result is drawn by setData, called
        // from onTripIdSuccess.
        onRefresh();

        head_totalDistance = findViewById(R.id.head_totalDistance);
        remaining_distance = findViewById(R.id.remaining_distance);
        pings_used = findViewById(R.id.pings_used);
        started = findViewById(R.id.started);
        completed = findViewById(R.id.completed);

        head_Drivers = findViewById(R.id.head_Drivers);
        head_lastLocation = findViewById(R.id.head_lastLocation);

        from_text_description.setTypeface(mediumTypeFace);
        to_text_description.setTypeface(mediumTypeFace);
        head_totalDistance.setTypeface(blackTypeFace);
        remaining_distance.setTypeface(blackTypeFace);
        pings_used.setTypeface(blackTypeFace);
        started.setTypeface(blackTypeFace);
        completed.setTypeface(blackTypeFace);
        head_Drivers.setTypeface(blackTypeFace);
        tv_total_distance.setTypeface(mediumTypeFace);
        tv_remaining_distance.setTypeface(mediumTypeFace);
        tv_pings_used.setTypeface(mediumTypeFace);
        tv_started.setTypeface(mediumTypeFace);
        tv_completed.setTypeface(mediumTypeFace);
        head_lastLocation.setTypeface(blackTypeFace);
        tv_lastLoc1.setTypeface(mediumTypeFace);
        tv_lastLoc2.setTypeface(mediumTypeFace);
        tv_driver1.setTypeface(mediumTypeFace);
        tv_driver2.setTypeface(mediumTypeFace);


        // The time-slot row appears only when the preference is on. setData hides it for ended
        // trips and showActions hides it for trips that have no actions and end automatically.
        if (isTimeSlotEnabled) {
            linear_timeSlot.setVisibility(View.VISIBLE);
        } else {
            linear_timeSlot.setVisibility(View.GONE);

        }
        // INVISIBLE rather than GONE keeps the card's space in the layout when shipment details
        // are turned off.
        if (isShipmentDetailsEnabled)
            cv_custom_fields.setVisibility(View.VISIBLE);
        else
            cv_custom_fields.setVisibility(View.INVISIBLE);
    }


    private void handleCustomFields() {
        cv_custom_fields.setOnClickListener(this);
    }

    /**
     * Counts tracking sources still marked to track and adds up their ping allowances. With 3
     * pings used and two sources of 10 and 5 pings, the label reads 3/15. Continuous tracking
     * shows only the used count. A missing count shows 0 or 0/15. One source with toTrack set
     * makes the badge active; none makes it inactive. Nothing changes when the trip or its source
     * list is null.
     */
    private void checkTripActiveOrInactive() {

        if (trip != null && trip.getTrackSourceIds() != null) {
            ArrayList<TrackSourceIds> trackSourceIdsList = trip.getTrackSourceIds();
            int activePings = 0;

            int allPings = 0;
            for (int i = 0; i < trackSourceIdsList.size(); i++) {
                TrackSourceIds trackSourceIds = trackSourceIdsList.get(i);
                if (trackSourceIds.isToTrack()) {
                    activePings = activePings + 1;
                }
                allPings = allPings + trackSourceIds.getNoOfPings();
            }

            // This overwrites the pings text that setData just wrote for phone trips, because
            // setData calls this method after that point for trips that are still running.
            if (trip.getPingsUsed() != null) {
                if (trip.isContinuousTracking()) {
                    tv_pings_used.setText("" + trip.getPingsUsed());
                } else {
                    tv_pings_used.setText(trip.getPingsUsed() + "/" + allPings);
                }

            } else {
                if (trip.isContinuousTracking()) {
                    tv_pings_used.setText("0");
                } else {
                    tv_pings_used.setText("0/" + allPings);
                }

            }

            if (activePings > 0) {
                tv_trackingStatus.setText(R.string.tracking_active);
                tv_trackingStatus.setBackgroundResource(R.drawable.blue_background_bg);
            } else {
                tv_trackingStatus.setText(R.string.tracking_inactive);
                tv_trackingStatus.setBackgroundResource(R.drawable.orange_background);
            }
        }
    }

    /**
     * Hides the alert button when there is no trip id object. A status string shows as Alert
     * followed by the status, blue only for Active (case ignored) and orange for anything else. A
     * null status reads Alert Not Set on a red background.
     */
    private void setAlertStatus() {
        if (trip != null) {

            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getAllAlertStatus() != null) {
                    String currentAlertStatus = trip.getTripIdObject().getAllAlertStatus();
                    btn_alertStatus.setText("Alert " + currentAlertStatus);
                    if (currentAlertStatus.equalsIgnoreCase("Active")) {
                        btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                    } else {
                        btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                    }
                } else {
                    btn_alertStatus.setText("Alert Not Set");
                    btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
                }
            } else {
                btn_alertStatus.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Decides whether ETA settings apply. A trip with its own ETA preference counts only when
     * hoursPerDay is above zero. A trip without one falls back to the trip preference list and
     * counts when an estimated_time_of_arrival entry carries ETA settings. Returns false when
     * neither case holds or the list is missing.
     */
    public boolean getEtAPref(Trip trip) {


        if (trip.getEtaPreference() == null) {
            if (PrivateExchange.getPreferencesTrips() != null) {
                ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
                if (preferencesArrayList.size() > 0) {
                    for (int i = 0; i < preferencesArrayList.size(); i++) {
                        Preferences pref = preferencesArrayList.get(i);
                        if (pref != null && pref.getKey() != null && pref.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                            if (pref.getEstimated_time_of_arrival() != null) {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            if (trip.getEtaPreference().getHoursPerDay() > 0) {

                return true;
            }
        }

        return false;


    }

    /**
     * Shows the ETA tiles only when an estimated ETA exists. A trip without timelines counts as
     * not ended. For an ended trip the tiles switch to arrival time and variance and lose their
     * info icons. Otherwise they show the estimated and actual ETA.
     */
    private void showETA(Trip trip) {

        getEtAPref(trip);

        // Both tiles appear together or not at all, and only when an estimated ETA exists. This
        // holds even for ended trips, whose tiles then show arrival time and variance instead.
        if (trip.getExpectedTimeofArrival() != null && trip.getExpectedTimeofArrival().getEstimated() != null) {
            actualETALayout.setVisibility(View.VISIBLE);
            expectedETALayout.setVisibility(View.VISIBLE);

            if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {

                // Zero for all four drawable slots removes the icons beside both labels. The
                // tiles' click listeners stay attached.
                expectedETALabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                actualETALabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                expectedETALabel.setText(R.string.arrival_time);
                if (trip.getExpectedTimeofArrival().getArrivalTime() != null)
                    tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getExpectedTimeofArrival().getArrivalTime()));

                actualETALabel.setText(R.string.variance);
                if (trip.getExpectedTimeofArrival().getVariance() != null)
                    tvActualETA.setText(trip.getExpectedTimeofArrival().getVariance());
            } else {
                // Each value is written only when present, so a missing actual ETA leaves whatever
                // text the tile had before.
                if (trip.getExpectedTimeofArrival().getEstimated() != null)
                    tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(
                            trip.getExpectedTimeofArrival().getEstimated()));

                if (trip.getExpectedTimeofArrival().getActual() != null)
                    tvActualETA.setText("" + DateTimeUtils.getTimeForTripNewLine(
                            trip.getExpectedTimeofArrival().getActual()));
            }
        } else {
            actualETALayout.setVisibility(View.GONE);
            expectedETALayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the screen from trip. It runs after every fetch, merge or trip end. Some views are
     * set only when their field is present, for example the category label, so they keep earlier
     * values if a later copy lacks the field. The click listener on the time-slot switch is
     * reattached on every call. A null trip changes nothing.
     */
    private void setData() {

        if (trip != null) {
            // setChecked does not fire OnClickListener, only checked-change listeners, so syncing
            // the switch here does not send a request. The click listener below reacts only to
            // taps.
            if (trip.isSlotFrequency())
                switch_timeSlot.setChecked(true);
            else
                switch_timeSlot.setChecked(false);

            // This text is replaced by setDocNumber a few lines later when the trip id object
            // carries document numbers.
            if (trip.getImei() != null) {
                ime_number.setText(trip.getImei());
            }

            // Splits the registration into groups of 2, 2, 2 and the rest, so AB12CD3456 shows as
            // AB 12 CD 3456. A value shorter than six characters makes substring throw, and the
            // catch shows it unchanged but uppercased. An empty value leaves the previous text.
            if (trip.getRegistrationPermitNumber() != null) {
                String regNumber = trip.getRegistrationPermitNumber();
                try {
                    if (!regNumber.equals("")) {
                        StringBuffer permitNumber = new StringBuffer();

                        permitNumber.append(regNumber.substring(0, 2)).append(" ").append(regNumber.substring(2, 4)).append(" ").append(regNumber.substring(4, 6)).append(" ").append(regNumber.substring(6));
                        deviceId.setText(permitNumber.toString().toUpperCase());
                    }
                } catch (Exception e) {
                    deviceId.setText(regNumber.toUpperCase());
                }
            }

            showETA(trip);


            showVendors(trip);
            if (trip.getTripIdObject() != null) {

                if (trip.getTripIdObject().getTransDocNumber() != null) {
                    setDocNumber(trip.getTripIdObject());
                }

                if (trip.getTripIdObject().getCategory() != null) {
                    tv_category.setText("Category: " + trip.getTripIdObject().getCategory());
                    tv_category.setVisibility(View.VISIBLE);
                }

                if (trip.getTripIdObject().getCustomerId() != null) {
                    if (trip.getTripIdObject().getCustomerId().getCustomerName() != null) {
                        linear_customer.setVisibility(View.VISIBLE);
                        tv_customer.setText("" + trip.getTripIdObject().getCustomerId().getCustomerName());
                    } else {
                        linear_customer.setVisibility(View.GONE);
                    }
                } else {
                    linear_customer.setVisibility(View.GONE);
                }
            } else {
                linear_customer.setVisibility(View.GONE);
            }

            setVehicleCategory();


            setCargoCategory();

            setEWBDetails();



            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null) {
                    tripId.setText("ID " + trip.getTripIdObject().getTripId());
                }
            }

            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getRemarks() != null) {
                    linear_remarks.setVisibility(View.VISIBLE);
                    tv_remarks.setText(trip.getTripIdObject().getRemarks());
                } else {
                    linear_remarks.setVisibility(View.GONE);
                }
            }

            // getFrom and getTo are used without a null check. A name of at most one character is
            // treated as missing and shows NA, because the test is length above one.
            if (trip.getFrom().getLocationInfo() != null) {
                String from = "";
                if (trip.getFrom().getLocationInfo().getName() != null) {
                    from = from + trip.getFrom().getLocationInfo().getName();
                }

                if (from.length() > 1) {
                    from_text_description.setText(from);
                } else {
                    from_text_description.setText("NA");
                }
            } else {
                from_text_description.setText("NA");
            }

            if (trip.getTo().getLocationInfo() != null) {
                String to = "";
                if (trip.getTo().getLocationInfo().getName() != null) {
                    to = to + trip.getTo().getLocationInfo().getName();
                }
                if (to.length() > 1) {
                    to_text_description.setText(to);
                } else {
                    to_text_description.setText("NA");
                }
            } else {
                to_text_description.setText("NA");
            }

            // Joins name, district, state code and postal code with comma separators, skipping
            // null parts. A comma is added only when the text so far is longer than one character,
            // so a missing name still starts cleanly. For example, the parts A-town, B-district,
            // state S and 123456 give A-town, B-district, S-code, 123456.
            if (trip.getLatestLocationIdObject() != null) {

                if (trip.getLatestLocationIdObject().getLocationInfo() != null) {
                    String loc = "";
                    if (trip.getLatestLocationIdObject().getLocationInfo().getName() != null) {
                        loc = loc + trip.getLatestLocationIdObject().getLocationInfo().getName();
                    }
                    if (trip.getLatestLocationIdObject().getLocationInfo().getAdmin2Name() != null) {
                        if (loc.length() > 1)
                            loc = loc + ", ";
                        loc = loc + trip.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                    }
                    if (trip.getLatestLocationIdObject().getLocationInfo().getAdmin1Name() != null) {
                        if (loc.length() > 1)
                            loc = loc + ", ";


                        String states = trip.getLatestLocationIdObject().getLocationInfo().getAdmin1Name();

                        // The state name goes through ValidationUtils.statesData, so the state
                        // appears in whatever short form that helper returns.
                        String statecode = ValidationUtils.statesData(states);
                        loc = loc + statecode;
                    }
                    if (trip.getLatestLocationIdObject().getLocationInfo().getZipCode() != null) {
                        if (loc.length() > 1)
                            loc = loc + ", ";
                        loc = loc + trip.getLatestLocationIdObject().getLocationInfo().getZipCode();
                    }

                    if (loc.length() > 1) {
                        current_location_text_description.setText(loc);
                    } else {
                        current_location_text_description.setText("No Location yet");
                    }
                } else {
                    current_location_text_description.setText("No Location yet");
                }

            } else {
                current_location_text_description.setText("No Location yet");
            }

            // An end timeline marks the trip completed. That hides vehicle replacement, the alerts
            // card and the time-slot row and shows a gray Completed status. Without an end time
            // the status reads In Progress.
            if (trip.getTimeLines() != null) {
                if (trip.getTimeLines().getEnd() != null) {
                    iv_replaceVehicle.setVisibility(View.GONE);

                    status.setBackgroundResource(R.drawable.gray_background);
                    status.setText("Completed");
                    // The menu item can still be null when the menu has not been inflated.
                    // onCreateOptionsMenu applies the same end-time rule when it creates the item.
                    if (endTripItem != null)
                        endTripItem.setVisible(false);

                    cv_viewAlerts.setVisibility(View.GONE);
                    linear_timeSlot.setVisibility(View.GONE);

                } else {
                    status.setBackgroundResource(R.drawable.active_background);
                    status.setText("In Progress");
                    if (endTripItem != null)
                        endTripItem.setVisible(true);

                }
            }

            // A client id selects the device-tracking section and hides the phone-tracking one.
            // Otherwise the phone section is shown with its driver list, distances and formatted
            // times.
            if (trip.getClientId() != null) {
                linear_layout_phone_location.setVisibility(View.GONE);
                expandable_linear_layout_gps.setVisibility(View.VISIBLE);

                // Zero total distance shows NA. Other values print unrounded, so 152.35 shows as
                // 152.35 Kms.
                if (trip.getTotalDistances() != 0.0) {
                    tv_total_distance_gps.setText(trip.getTotalDistances() + " Kms");
                } else {
                    tv_total_distance_gps.setText("NA");
                }

                // In device mode this phone-section view is written only when distanceTravelled is
                // missing.
                if (trip.getDistanceTravelled() == null) {
                    tv_remaining_distance.setText("NA");
                }


                // Running, parked and inactive times arrive as numeric strings. They are parsed to
                // doubles and shortened for display by ValidationUtils.shortenTimeWithText, and
                // null shows NA.
                if (trip.getRunningTime() != null) {
                    running_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getRunningTime())));
                } else {
                    running_text_description.setText("NA");
                }
                if (trip.getParkingTime() != null) {
                    parked_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getParkingTime())));
                } else {
                    parked_text_description.setText("NA");
                }
                if (trip.getInactiveTime() != null) {
                    inactive__text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getInactiveTime())));
                } else {
                    inactive__text_description.setText("NA");
                }
                if (trip.getSpeed() != null && trip.getSpeed().getAverage() != null) {
                    avg_text_description.setText(trip.getSpeed().getAverage() + "");
                } else {
                    avg_text_description.setText("NA");
                }
                if (trip.getSpeed() != null && trip.getSpeed().getMaximum() != null) {
                    max_text_description.setText(trip.getSpeed().getMaximum() + "");
                } else {
                    max_text_description.setText("NA");
                }
                if (trip.getTimeLines() != null && trip.getTimeLines().getStart() != null) {
                    // Device-mode timestamps are shown as their raw string form, while the phone
                    // section below formats them through DateTimeUtils.getTimeForTripNewLine.
                    tv_started_gps.setText(trip.getTimeLines().getStart() + "");
                } else {
                    tv_started_gps.setText("NA");
                }
                if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                    tv_completed_gps.setText(trip.getTimeLines().getEnd() + "");
                } else {
                    tv_completed_gps.setText("NA");
                }

                if (trip.getLatestLocationIdObject() != null && trip.getLatestLocationIdObject().getCreated() != null) {
                    last_updated_gps.setText(trip.getLatestLocationIdObject().getCreated() + "");
                } else {
                    last_updated_gps.setText("NA");
                }
            } else {

                linear_layout_phone_location.setVisibility(View.VISIBLE);
                expandable_linear_layout_gps.setVisibility(View.GONE);


                // Shows the driver cards as a horizontal list. An adapter is set only when drivers
                // exist, so an empty list leaves any earlier adapter in place.
                LinearLayoutManager horizontalLayoutManagaer
                        = new LinearLayoutManager(TripHistory.this, LinearLayoutManager.HORIZONTAL, false);

                driverRecyclerView.setLayoutManager(horizontalLayoutManagaer);
                if (trip.getDrivers() != null && trip.getDrivers().size() > 0) {

                    DriversAdapter driversAdapter = new DriversAdapter(TripHistory.this, trip.getDrivers());
                    driverRecyclerView.setAdapter(driversAdapter);
                }

                if (trip.getTotalDistances() != 0.0) {
                    tv_total_distance.setText(trip.getTotalDistances() + " Kms");
                } else {
                    tv_total_distance.setText("NA");
                }
                // Remaining distance of exactly zero shows NA. Any other value is appended
                // unformatted with Kms.
                if (trip.getRemainingDistance() != 0.0) {
                    tv_remaining_distance.setText(String.valueOf(trip.getRemainingDistance()) + " Kms");
                } else {
                    tv_remaining_distance.setText("NA");
                }

                if (trip.getTimeLines() != null && trip.getTimeLines().getStart() != null) {
                    tv_started.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getTimeLines().getStart()));
                } else {
                    tv_started.setText("NA");
                }
                if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                    tv_completed.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getTimeLines().getEnd()));
                } else {
                    tv_completed.setText("NA");
                }
                // A numeric average speed goes through format, so 42.567 shows as 42.57. Text that
                // does not parse falls back to the raw value, an empty string leaves the previous
                // text, and null shows NA.
                if (trip.getSpeed() != null && trip.getSpeed().getAverage() != null) {
                    if (!trip.getSpeed().getAverage().equalsIgnoreCase("")) {
                        try {


                            if (!trip.getSpeed().getAverage().equalsIgnoreCase("")) {


                                try
                                {
                                    double data = Double.parseDouble(trip.getSpeed().getAverage());
                                    avg_text_description.setText(format(data));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    avg_text_description.setText(trip.getSpeed().getAverage() + "");
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            avg_text_description.setText(trip.getSpeed().getAverage() + "");
                        }

                    }

                } else {
                    avg_text_description.setText("NA");
                }
                // For running trips with tracking sources, this value is replaced later in setData
                // by checkTripActiveOrInactive's used/total form.
                if (trip.getPingsUsed() != null) {
                    tv_pings_used.setText("" + trip.getPingsUsed());
                } else {
                    tv_pings_used.setText("NA");
                }
            }


            // Only the first two drivers get summary rows. A list of three or more still shows
            // just two, and an empty list hides both rows.
            if (trip.getDrivers() != null) {
                if (trip.getDrivers().size() > 0) {
                    linear_drivers1.setVisibility(View.VISIBLE);
                    Drivers driver1 = trip.getDrivers().get(0);
                    if (driver1.getName() != null) {
                        tv_driver1.setText(driver1.getName());
                    }

                    // The first driver's place is built like the trip location, but only when a
                    // name exists. The place and the last-updated time are written only when the
                    // joined text is longer than one character.
                    if (driver1.getLatestLocationIdObject() != null) {
                        if (driver1.getLatestLocationIdObject().getLocationInfo() != null) {
                            if (driver1.getLatestLocationIdObject().getLocationInfo().getName() != null) {
                                String loc = driver1.getLatestLocationIdObject().getLocationInfo().getName();
                                if (driver1.getLatestLocationIdObject().getLocationInfo().getAdmin2Name() != null) {
                                    if (loc.length() > 1) {
                                        loc = loc + ", ";
                                    }
                                    loc = loc + driver1.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                                }
                                if (driver1.getLatestLocationIdObject().getLocationInfo().getAdmin1Name() != null) {
                                    if (loc.length() > 1)
                                        loc = loc + ", ";
                                    String states = driver1.getLatestLocationIdObject().getLocationInfo().getAdmin1Name();
                                    String statecode = ValidationUtils.statesData(states);
                                    loc = loc + statecode;
                                }
                                if (driver1.getLatestLocationIdObject().getLocationInfo().getZipCode() != null) {
                                    if (loc.length() > 1)
                                        loc = loc + ", ";
                                    loc = loc + driver1.getLatestLocationIdObject().getLocationInfo().getZipCode();
                                }

                                if (loc.length() > 1) {
                                    tv_lastLoc1.setText(loc);
                                    String lastUpdated = ValidationUtils.getLastTime(driver1.getLatestLocationIdObject().getCreated(), true);
                                    tv_lastUpdated1.setText(lastUpdated);
                                }
                            } else {
                                tv_lastLoc1.setText("--");
                                tv_lastUpdated1.setText("--");
                            }
                        } else {

                            // With no location info but an error reason present, the first driver
                            // falls back to the referenced location's name and created time, shown
                            // as a relative time by ValidationUtils.getLastTime.
                            if (driver1.getLatestLocationIdObject().getErrorReason() != null) {

                                if (driver1.getLatestLocationIdObject().getRefLocationId() != null) {

                                    if (driver1.getLatestLocationIdObject().getRefLocationId().getLocationInfo() != null) {
                                        if (driver1.getLatestLocationIdObject().getRefLocationId().getLocationInfo().getName() != null) {
                                            tv_lastLoc1.setText(driver1.getLatestLocationIdObject().getRefLocationId().getLocationInfo().getName());
                                        } else {
                                            tv_lastLoc1.setText("--");
                                            tv_lastUpdated1.setText("--");
                                        }
                                    } else {
                                        tv_lastLoc1.setText("--");
                                        tv_lastUpdated1.setText("--");
                                    }

                                    if (driver1.getLatestLocationIdObject().getRefLocationId().getCreated() != null) {
                                        String lastUpdated = ValidationUtils.getLastTime(driver1.getLatestLocationIdObject().getRefLocationId().getCreated(), true);
                                        tv_lastUpdated1.setText(lastUpdated);

                                    } else {
                                        tv_lastUpdated1.setText("--");
                                    }
                                } else {
                                    tv_lastLoc1.setText("--");
                                    tv_lastUpdated1.setText("--");
                                }

                            } else {
                                tv_lastLoc1.setText("--");
                                tv_lastUpdated1.setText("--");
                            }

                        }
                    } else {
                        tv_lastLoc1.setText("--");
                        tv_lastUpdated1.setText("--");
                    }
                    // The second row appears only with at least two drivers. Otherwise it is
                    // hidden.
                    if (trip.getDrivers().size() > 1) {
                        linear_drivers2.setVisibility(View.VISIBLE);
                        Drivers driver2 = trip.getDrivers().get(1);
                        if (driver2.getName() != null) {
                            tv_driver2.setText(driver2.getName());
                        }

                        if (driver2.getLatestLocationIdObject() != null) {
                            if (driver2.getLatestLocationIdObject().getLocationInfo() != null) {

                                if (driver2.getLatestLocationIdObject().getLocationInfo().getName() != null) {
                                    String loc = driver2.getLatestLocationIdObject().getLocationInfo().getName();
                                    if (driver2.getLatestLocationIdObject().getLocationInfo().getAdmin2Name() != null) {
                                        if (loc.length() > 1) {
                                            loc = loc + ", ";
                                        }
                                        loc = loc + driver2.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                                    }
                                    if (driver2.getLatestLocationIdObject().getLocationInfo().getAdmin1Name() != null) {
                                        if (loc.length() > 1)
                                            loc = loc + ", ";
                                        String states = driver2.getLatestLocationIdObject().getLocationInfo().getAdmin1Name();
                                        String statecode = ValidationUtils.statesData(states);
                                        loc = loc + statecode;
                                    }
                                    if (driver2.getLatestLocationIdObject().getLocationInfo().getZipCode() != null) {
                                        if (loc.length() > 1)
                                            loc = loc + ", ";
                                        loc = loc + driver2.getLatestLocationIdObject().getLocationInfo().getZipCode();
                                    }

                                    if (loc.length() > 1) {
                                        tv_lastLoc2.setText(loc);
                                        String lastUpdated = ValidationUtils.getLastTime(driver2.getLatestLocationIdObject().getCreated(), true);
                                        tv_lastUpdated2.setText(lastUpdated);
                                    }
                                } else {
                                    tv_lastLoc2.setText("--");
                                    tv_lastUpdated2.setText("--");

                                }
                            } else {

                                // When the second driver has an error reason, the place shows --
                                // and the last-updated text uses the latest location's own created
                                // time when present.
                                if (driver2.getLatestLocationIdObject().getErrorReason() != null) {
                                    tv_lastLoc2.setText("--");
                                    tv_lastUpdated2.setText("--");

                                    if (driver2.getLatestLocationIdObject().getCreated() != null) {
                                        String lastUpdated = ValidationUtils.getLastTime(driver2.getLatestLocationIdObject().getCreated(), true);
                                        tv_lastUpdated2.setText(lastUpdated);

                                    } else {
                                        tv_lastUpdated2.setText("--");
                                    }


                                } else {
                                    tv_lastLoc2.setText("--");
                                    tv_lastUpdated2.setText("--");
                                }
                            }
                        } else {
                            tv_lastLoc2.setText("--");
                            tv_lastUpdated2.setText("--");
                        }
                    } else {
                        linear_drivers2.setVisibility(View.GONE);
                    }

                } else {
                    linear_drivers1.setVisibility(View.GONE);
                    linear_drivers2.setVisibility(View.GONE);
                }

            }
            // The tracking badge shows only for a trip that has timelines but no end time. Only
            // then is the active/inactive check run.
            if (trip.getTimeLines() != null) {
                if (trip.getTimeLines().getEnd() != null) {
                    tv_trackingStatus.setVisibility(View.GONE);

                } else {
                    tv_trackingStatus.setVisibility(View.VISIBLE);
                    checkTripActiveOrInactive();
                }
            } else {
                tv_trackingStatus.setVisibility(View.GONE);

            }


            setAlertStatus();

            // By the time this listener runs, the switch already holds the tapped state. The
            // request sends that state, and onTimeSlotSuccess refetches so the switch is redrawn
            // from the server value. A failed request leaves the switch in its tapped state.
            switch_timeSlot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = switch_timeSlot.isChecked();
                    switch_timeSlot.setChecked(isChecked);
                    onTimeSlotChecked(isChecked);

                }
            });
            // Runs last so that its visibility rules can override the time-slot and end-trip
            // settings applied above.
            showActions();


        }
    }

    /**
     * Writes the first document number with the label and a count of the rest. The label DOC NO
     * with numbers D1, D2 and D3 gives DOC NO D1 and 2 more. A single number gives DOC NO D1. An
     * empty or null list clears the text.
     */
    private void setDocNumber(TripId trips) {

        StringBuffer docBuffer = new StringBuffer();

        if (trips != null && trips.getTransDocNumber() != null && trips.getTransDocNumber().size() > 0) {
            ArrayList<String> docNumbers = trips.getTransDocNumber();
            docBuffer.append(label_for_trans_doc_no + " " + docNumbers.get(0));
            int billsSize = docNumbers.size() - 1;
            if (billsSize > 0) {
                docBuffer.append(" and " + billsSize + " more");
            }
        }
        ime_number.setText(docBuffer.toString());
        // A tap builds a title such as T1 - DOC NO, using the readable trip id when present. The
        // full list opens only when there are two or more numbers.
        ime_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                StringBuffer label = new StringBuffer();
                if (trip != null) {
                    if (trip.getTripIdObject() != null) {

                        if (trip.getTripIdObject().getTripId() != null) {
                            label.append(trip.getTripIdObject().getTripId());

                        }
                        if (label.length() > 0) {
                            label.append(" - ");
                        }
                        label.append(label_for_trans_doc_no);

                        if(trip.getTripIdObject().getTransDocNumber()!=null)
                        {
                            ArrayList<String> transDocLists=trip.getTripIdObject().getTransDocNumber();
                            if(transDocLists.size()>1)
                                showDocNumbers(transDocLists,label.toString());
                        }
                    }
                }


            }
        });

    }

    /**
     * Lists every document number in a three-column vertical grid inside a bottom sheet, under the
     * title built by the caller.
     */
    private void showDocNumbers(ArrayList<String> transDocLists, String label) {
        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(TripHistory.this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet,
                null);
        bottomSheetDialog.setContentView(bottomSheetView );
        TextView labelTextview=bottomSheetView.findViewById(R.id.tvTitle);
        labelTextview.setText(label);
        ImageView iv_closeView=bottomSheetView.findViewById(R.id.ivClose);
        iv_closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        RecyclerView recycler_docNumbers = bottomSheetView.findViewById(R.id.recyclerViewDocs);

        GridLayoutManager mLayoutManager =
                new GridLayoutManager(this, 3,RecyclerView.VERTICAL,false);
        recycler_docNumbers.setLayoutManager(mLayoutManager);
        DocNumbersAdapter docNumbersAdapter=new DocNumbersAdapter(this,transDocLists,false);
        recycler_docNumbers.setAdapter(docNumbersAdapter);
        bottomSheetDialog.show();

    }

    /**
     * Hides the e-way bill row when both the number and the expiry are null. Otherwise each
     * present part is written, and a missing part keeps its earlier text.
     */
    private void setEWBDetails() {

        if (trip != null && trip.geteWayBillDetails() != null) {

            EWayBillDetails details = trip.geteWayBillDetails();
            if (details.getEwayBillNumber() == null && details.getExpiryDate() == null)
            {
                linear_ewbDetails.setVisibility(View.GONE);

            }
            else
            {
                linear_ewbDetails.setVisibility(View.VISIBLE);
                if(details.getEwayBillNumber()!=null)
                {
                    tv_ewb.setText(details.getEwayBillNumber());
                }
                if (details.getExpiryDate() != null) {

                    int color=Color.BLACK;
                    try {
                        // The expiry is parsed and reformatted to the same form as today and
                        // tomorrow. Today shows Expiring Today in red, tomorrow shows Expiring
                        // Tomorrow in black, and any other date shows normally. A parse failure
                        // shows --.
                        Date expityDate=DateTimeUtils.parseDate(details.getExpiryDate());
                        String strDate=DateTimeUtils.getDateString(expityDate);
                        if(strDate.equalsIgnoreCase(today))
                        {
                            strDate="Expiring Today";
                            color=Color.RED;
                        }else {
                            if(strDate.equalsIgnoreCase(tomorrow))
                                strDate="Expiring Tomorrow";
                        }
                        tv_ewbExpiryDate.setText(strDate);
                        tv_ewbExpiryDate.setTextColor(color);
                    }catch ( Exception e)
                    {
                        tv_ewbExpiryDate.setText("--");
                        e.printStackTrace();
                    }

                }

            }

        }

    }

    /**
     * The label text comes from the stored value pref_cargo_type, with Cargo Type as the default.
     * The row is visible only when the cargo category has a name.
     */
    private void setCargoCategory() {
        setCargoLabel(cargoCategoryLabel);
        if (trip.getTripIdObject() != null) {
            if (trip.getTripIdObject().getCargoCategoryObject() != null) {
                if (trip.getTripIdObject().getCargoCategoryObject().getName() != null) {
                    linearCargoCategory.setVisibility(View.VISIBLE);
                    tvCargoCategory.setText(trip.getTripIdObject().getCargoCategoryObject().getName());
                } else {
                    linearCargoCategory.setVisibility(View.GONE);

                }
            } else {
                linearCargoCategory.setVisibility(View.GONE);

            }
        } else {
            linearCargoCategory.setVisibility(View.GONE);

        }
    }

    private void setCargoLabel(TextView tv) {
        tv.setText(storageUtils.getStringValue("pref_cargo_type","Cargo Type"));
    }

    /**
     * The vehicle category row is visible only when the vehicle, its category and the category
     * name are all present. Any missing link hides it.
     */
    private void setVehicleCategory() {

        if (trip.getVehicleIdObject() != null) {
            if (trip.getVehicleIdObject().getVehicleCategoryId() != null) {
                if (trip.getVehicleIdObject().getVehicleCategoryId().getName() != null) {
                    linearVehicleCatrgoryName.setVisibility(View.VISIBLE);
                    tv_vehicleCategoryName.setText(trip.getVehicleIdObject().getVehicleCategoryId().getName());
                } else {
                    linearVehicleCatrgoryName.setVisibility(View.GONE);

                }
            } else {
                linearVehicleCatrgoryName.setVisibility(View.GONE);

            }
        } else {
            linearVehicleCatrgoryName.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the vehicle's broker as name and phone number on separate lines. Name only gives just
     * the name. If neither is present, the row stays visible with empty text. No broker or no
     * vehicle hides the row.
     */
    private void showVendors(Trip trip) {
        if (trip != null) {
            if (trip.getVehicleIdObject() != null) {
                if (trip.getVehicleIdObject().getBroker() != null) {
                    Broker broker = trip.getVehicleIdObject().getBroker();
                    linear_broker.setVisibility(View.VISIBLE);
                    StringBuffer data = new StringBuffer();
                    if (broker != null) {
                        if (broker.getName() != null) {
                            data.append(broker.getName());


                        }

                        if (broker.getPhoneNumber() != null) {
                            if (data.length() > 0) {
                                data.append("\n");
                            }
                            data.append(broker.getPhoneNumber());


                        }

                        if (data.length() > 0) {
                            tv_vendor.setText(data.toString());

                        } else {
                            tv_vendor.setText("");
                        }

                    }
                } else {
                    linear_broker.setVisibility(View.GONE);
                }
            } else {
                linear_broker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Trips that have no actions and end automatically lose the end-trip item and the time-slot
     * row. A client admin still gets an add-pings row when the trip has no end time, or has no
     * timelines at all.
     */
    private void showActions() {
        if (trip != null) {
            if (trip.isNoActions() && trip.isAutoEnd()) {
                if (endTripItem != null)
                    endTripItem.setVisible(false);

                linear_timeSlot.setVisibility(View.GONE);
                if (trip.getTimeLines() != null) {
                    if (trip.getTimeLines().getEnd() == null && isClientAdmin) {
                        linear_addPings.setVisibility(View.VISIBLE);
                        linear_addPings.setOnClickListener(this);
                    }
                } else {
                    if (isClientAdmin) {
                        linear_addPings.setVisibility(View.VISIBLE);
                        linear_addPings.setOnClickListener(this);
                    }
                }

            }

        }
    }


    /**
     * Sends {"isSlotFrequency": true or false} for the trip id object's id. Nothing is sent when
     * that id is missing. The helper reports to onTimeSlotSuccess or onTimeSlotFailed.
     */
    public void onTimeSlotChecked(boolean isChecked) {

        if (trip != null) {
            if (trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null) {
                String tripId = trip.getTripIdObject().get_id();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isSlotFrequency", isChecked);

                    UpdateTimeSlotFrequencyHelper updateTimeSlotFrequencyHelper = new UpdateTimeSlotFrequencyHelper(this, this);
                    updateTimeSlotFrequencyHelper.updateTimeSlot(jsonObject, tripId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * The pings dialog is keyed by the trip's own _id, not by the trip id object's id used by most
     * other requests here.
     */
    public void onAddPingsClicked() {
        if (trip != null) {
            if (trip.get_id() != null) {
                showAddPingsDialog(trip.get_id());
            }

        }
    }

    /**
     * Asks for a ping count and sends it only when it is valid. The sheet stays open on an error
     * so the user can correct the input.
     */
    public void showAddPingsDialog(String _id) {
        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings,
                null);
        bottomSheetDialog.setContentView(bottomSheetView);
        TextInputEditText et_pings = bottomSheetView.findViewById(R.id.et_pings);

        Button btn_sumbit = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btn_cancel = bottomSheetView.findViewById(R.id.btnCancel);
        btn_cancel.setText(getResources().getString(R.string.no_title));
        btn_sumbit.setText(getResources().getString(R.string.yes_title));
        btn_sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pings = et_pings.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int noofPings;
                        // Text that is not an integer, such as 1.5 or abc, gets the range error
                        // rather than a crash.
                        try {
                            noofPings = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                            return;
                        }
                        // Accepts 1 to 100 inclusive: 100 is sent, while 0 and 101 show the range
                        // error.
                        if (noofPings > 0 && noofPings <= 100) {

                            addPings(_id, noofPings);
                            bottomSheetDialog.dismiss();
                        } else {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                        }
                    } else {
                        et_pings.setError("Pings can't be empty");
                    }
                } else {
                    et_pings.setError("Pings required");
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();

    }

    /**
     * The helper reports back to onAddPingsSuccess, which toasts and refetches, or to
     * onAddPingsFailure, which does nothing.
     */
    private void addPings(String tripid, int pings) {
        TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
        tripsDataHelper.addPings(tripid, pings);
    }

    /**
     * Dispatches taps by view id. Alerts and the driver list start with request code 100, and a
     * result of 100 from either makes onActivityResult refetch the trip.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_custom_fields:
                PrivateExchange.getmInstance().logCustom("TripDetail: View Shipment Details");
                Intent customFields = new Intent(this, CustomFieldsActivity.class);
                Bundle bundle1 = new Bundle();
                // Custom fields receive the readable custom trip id and the trip inside a nested
                // bundle stored under the key bundle.
                bundle1.putString("tripId",trip.getTripIdObject().getTripCustomId());
                bundle1.putSerializable("trips", trip);
                customFields.putExtra("bundle", bundle1);
                startActivity(customFields);
                break;
            case R.id.linear_addPings:
                onAddPingsClicked();
                break;
            case R.id.cv_viewAlerts:
                PrivateExchange.getmInstance().logCustom("TripDetail: View Alerts");
                Intent alerts = new Intent(this, AlertsTabsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                // Alerts receive the trip as a top-level extra under trip, unlike the screens that
                // nest their bundle under the key bundle.
                alerts.putExtras(bundle);
                startActivityForResult(alerts, 100);
                break;
            case R.id.cv_tripLog:
                gotoTimeLine();
                break;
            case R.id.iv_replaceVehicle:
                showReplaceVehicleDialog();
                break;
            case R.id.iv_editExpiry:
                showEditExpiryDialog();
                break;
            case R.id.view_on_map:
                // Phone mode opens PhoneTrackingHistory with top-level extras. Every other mode
                // opens TripDeivceHistory with a nested bundle. getMode must not be null here.
                if (trip.getMode().equalsIgnoreCase("phone")) {

                    PrivateExchange.getmInstance().logCustom("TripDetail: View on Map");
                    Intent intent = new Intent(this, PhoneTrackingHistory.class);
                    Bundle b = new Bundle();
                    b.putSerializable("trips", trip);
                    intent.putExtras(b);
                    startActivity(intent);
                } else {
                    PrivateExchange.getmInstance().logCustom("TripDetail: View on Map");
                    Intent gps = new Intent(this, TripDeivceHistory.class);
                    Bundle bund = new Bundle();
                    bund.putSerializable("trips", trip);
                    gps.putExtra("bundle", bund);

                    startActivity(gps);
                }
                break;
            case R.id.geofences:
                PrivateExchange.getmInstance().logCustom("TripDetail: View Geofences");
                Intent fences = new Intent(this, TripGeoFenceActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("trip", trip);
                fences.putExtra("bundle", b);
                startActivity(fences);
                break;

            case R.id.pings:
                PrivateExchange.getmInstance().logCustom("TripDetail: View Pings");
                Intent pings = new Intent(this, PingsActivity.class);
                Bundle bund = new Bundle();
                bund.putSerializable("trips", trip);
                pings.putExtra("bundle", bund);
                startActivity(pings);
                break;
            case R.id.driver_list:
                PrivateExchange.getmInstance().logCustom("TripDetail: View DriversList");
                Intent driversIntent = new Intent(this, DriverListActivity.class);
                Bundle bd = new Bundle();
                bd.putSerializable("trip", trip);
                driversIntent.putExtra("bundle", bd);
                startActivityForResult(driversIntent, 100);
                break;

        }
    }

    /**
     * The expiry update targets the trip id object's id, or an empty string when it is missing.
     * Submitting needs only non-empty text in the date field.
     */
    private void showEditExpiryDialog() {
        String tripId = "";
        if(trip!=null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().get_id() != null)
                    tripId = trip.getTripIdObject().get_id();
            }
        }


        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog (this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry,
                null
        );
        bottomSheetDialog.setContentView(bottomSheetView);
        et_ewb_expiryDate=bottomSheetView.findViewById(R.id.et_ewb_expiryDate);
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDateDatePicker();
            }
        });
        Button btn_cancel = bottomSheetView.findViewById(R.id.btnCancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        Button btnSubmit = bottomSheetView.findViewById(R.id.btnSubmit);
        String finalTripId = tripId;
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase(""))
                {
                    et_ewb_expiryDate.setError("Date required");
                } else
                {
                    // With year Y, month 3 and day 7 picked, this sends Y-03-07T18:29:59.999Z. The
                    // time-of-day suffix is fixed and only the date part varies.
                    String expiryDate =  selectedYear +"-"+selectedMonth +"-"+selectedDay+"T18:29:59.999Z";
                    JSONObject json=new JSONObject();
                    try {
                        json.put("expiryDate",expiryDate);
                        // The helper's result arrives in onExpiryDateUpdtae or
                        // onExpiryUpdateFailed.
                        new UpdateExpiryHelper(TripHistory.this,TripHistory.this).updateExpiryDate(finalTripId,json);
                        bottomSheetDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });


        bottomSheetDialog.show();
    }


    /**
     * Opens on today's date. Past days cannot be picked, because the minimum date is set to the
     * current moment.
     */
    private void showExpiryDateDatePicker() {

        try {
            Calendar mcurrentDate = Calendar.getInstance();
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                    int month = selectedmonth + 1;

                    selectedDay = String.valueOf(selectedday);
                    selectedMonth = String.valueOf(month);
                    // zero-pad month and day for the ISO date sent to the server
                    if (selectedMonth.length() == 1) {
                        selectedMonth = "0" + selectedMonth;
                    }
                    if (selectedDay.length() == 1) {
                        selectedDay = "0" + selectedDay;
                    }
                    selectedYear = String.valueOf(selectedyear);

                    // The joined string uses unpadded numbers. Parsing with dd-MM-yyyy accepts
                    // them and formatting pads them, so day 7 of month 3 shows as 07-03-Y.
                    String selectedDate = selectedday + "-" + month + "-" + selectedyear;
                    Date date = null;
                    try {
                        date = simpleDateFormat.parse(selectedDate);
                        et_ewb_expiryDate.setText(simpleDateFormat.format(date));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mYear, mMonth, mDay);


            mDatePicker.getDatePicker().setMinDate(mcurrentDate.getTimeInMillis());

            mDatePicker.show();
        }catch (Exception e)
        {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }



    }


    /**
     * Opens the trip log only when the trip id object has an id, and passes it under the key id.
     */
    private void gotoTimeLine() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().get_id() != null) {
                    PrivateExchange.getmInstance().logCustom("TripDetail: ViewLog");

                    Intent intent = new Intent(this, TimeLineActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", trip.getTripIdObject().get_id());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }


    }

    /**
     * Builds the replace-vehicle sheet. Vehicle choice comes back through onActivityResult, the
     * reason comes from the spinner or free text, and submission goes to ReplaceVehilceHelper.
     */
    private void showReplaceVehicleDialog() {

        String mode = "";
        if (trip != null) {
            if (trip.getMode() != null)
                mode = trip.getMode();
        }

        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(TripHistory.this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle,
                null);
        bottomSheetDialog.setContentView(bottomSheetView);

        et_vehicleNo = bottomSheetView.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = bottomSheetView.findViewById(R.id.btn_addVehicle);
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vehicle = new Intent(TripHistory.this, AddNewVehicleActivity.class);
                // Both the add-vehicle screen and the vehicle list use request code 200.
                // onActivityResult treats their results the same whenever result code 200 carries
                // a vehicle.
                startActivityForResult(vehicle, 200);
            }
        });
        String finalMode = mode;
        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent replaceVehicle = new Intent(TripHistory.this, VehicleListActivity.class);
                // In gps mode the vehicle list is asked to filter with type set to gps. Any other
                // mode sends no extras.
                if (finalMode.equalsIgnoreCase("gps")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "gps");
                    replaceVehicle.putExtras(bundle);
                }
                startActivityForResult(replaceVehicle, 200);
            }
        });

        TextInputLayout til_reason = bottomSheetView.findViewById(R.id.til_reason);
        TextInputEditText et_reason = bottomSheetView.findViewById(R.id.et_reason);
        til_reason.setVisibility(View.GONE);
        Spinner spinner = bottomSheetView.findViewById(R.id.spinner_reasons);
        ArrayAdapter<String> stringArrayAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner.setAdapter(stringArrayAdapter);
        // One-element arrays let the anonymous listeners store values, because locals captured by
        // inner classes must be effectively final.
        String[] reason = new String[]{""};
        int[] reasonPosition = new int[]{-1};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner position 2 reveals the free-text reason field. Any other position hides
                // it.
                if (position == 2) {
                    til_reason.setVisibility(View.VISIBLE);
                } else {
                    til_reason.setVisibility(View.GONE);
                }
                reason[0] = adapterView.getSelectedItem().toString();
                reasonPosition[0] = position;
                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + reasonPosition[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnSubmit = bottomSheetView.findViewById(R.id.btnSubmit);

        Button btn_cancel = bottomSheetView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reas = "";
                boolean isvalid = true;
                String vNo = et_vehicleNo.getText().toString();
                if (vNo.equalsIgnoreCase("")) {
                    et_vehicleNo.setError("Vehicle No required");
                    isvalid = false;
                }

                // Position -1 means no selection event has arrived yet. Position 0 is treated as
                // no reason, so both are rejected with a toast.
                if (reasonPosition[0] == -1 || reasonPosition[0] == 0) {

                    Toast.makeText(TripHistory.this, "Please select Reason", Toast.LENGTH_LONG).show();
                    reas = "";
                    isvalid = false;

                } else {
                    // At position 2 the typed text is the reason and must not be empty. Other
                    // positions send the spinner item's text.
                    if (reasonPosition[0] == 2) {
                        if (et_reason.getText().toString().equalsIgnoreCase("")) {
                            et_reason.setError("Reason required");
                            reas = "";
                            isvalid = false;
                        } else {
                            reas = et_reason.getText().toString();
                        }

                    } else {
                        reas = reason[0];
                    }
                }

                if (isvalid) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("vehicleId", vehicleId);
                        jsonObject.put("reason", reas);
                        Log.d("Replace ", "onClick: " + jsonObject);
                        String tripId = "";

                        // The id comes from the trip id object when it exists. Otherwise
                        // tripIdString is used. An empty string is sent if neither is set.
                        if (trip != null) {
                            if (trip.getTripIdObject() != null) {
                                if (trip.getTripIdObject().get_id() != null) {
                                    tripId = trip.getTripIdObject().get_id();
                                }
                            } else {
                                if (trip.getTripIdString() != null) {
                                    tripId = trip.getTripIdString();
                                }
                            }
                        }


                        ReplaceVehilceHelper replaceVehilceHelper = new ReplaceVehilceHelper(TripHistory.this, TripHistory.this);
                        replaceVehilceHelper.ReplaceVehicle(jsonObject, tripId);

                        bottomSheetDialog.dismiss();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * A successful replacement refetches the trip so the new vehicle and registration are shown.
     */
    @Override
    public void ReplaceVehicleSuccess(JSONObject jsonObject) {
        onRefresh();
    }

    @Override
    public void onExpiryUpdateFailed(int errorCode, String message) {

    }

    /**
     * Applies the new expiry only when the returned id equals the trip's own _id, ignoring case,
     * and e-way bill details exist. It then redraws just the e-way bill row.
     */
    @Override
    public void onExpiryDateUpdtae(String uuidString, String expiryDateString) {
        if(trip!=null)
        {
            if(trip.get_id()!=null)
            {
                if(uuidString!=null)
                {
                    if(trip.get_id().equalsIgnoreCase(uuidString))
                    {
                        if(trip.geteWayBillDetails()!=null)
                        {
                            trip.geteWayBillDetails().setExpiryDate(expiryDateString);
                            setEWBDetails();
                        }
                    }
                }
            }
        }



    }

    /**
     * Shows the server message in a non-cancelable error sheet.
     */
    @Override
    public void ReplaceVehicleFailure(int statusCode, String msg) {
        showErrorMessage(msg);
    }

    /**
     * One Ok button closes the sheet. With cancel hidden and setCancelable false, back presses and
     * outside taps do not dismiss it.
     */
    private void showErrorMessage(String error) {


        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm,
                null);
        bottomSheetDialog.setContentView(bottomSheetView);
        TextView titleView = bottomSheetView.findViewById(R.id.tvTitle);
        titleView.setText("Error");
        TextView descView = bottomSheetView.findViewById(R.id.tvMessage);
        descView.setText(error);
        Button yesBtn = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = bottomSheetView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        yesBtn.setText("Ok");
        bottomSheetDialog.setCancelable(false);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();

    }

    /**
     * Stores the menu items for later visibility changes and sets them from the trip's state. trip
     * is dereferenced before its null check below, so a trip is required here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_menu, menu);

        endTripItem = menu.findItem(R.id.stop);
        shareTripMenu = menu.findItem(R.id.share_trip);
        menu_addBranch =menu.findItem(R.id.menu_addBranch);
        if(isBranchEnabled)
            menu_addBranch.setVisible(true);
        else
            menu_addBranch.setVisible(false);

        confirmArrivalMenu = menu.findItem(R.id.confirmArrivalMenu);

        // Confirm arrival appears only when an estimated ETA exists and the trip neither ends
        // automatically nor has no actions. An ended trip hides it again just below.
        if (trip.getExpectedTimeofArrival() != null && trip.getExpectedTimeofArrival().getEstimated() != null) {
            if (!trip.isNoActions() && !trip.isAutoEnd())
                confirmArrivalMenu.setVisible(true);
        }

        if (trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
            confirmArrivalMenu.setVisible(false);
            iv_editExpiry.setVisibility(View.GONE);
        }

        // An ended trip hides end trip, share and add branch. A running trip shows end trip and
        // share, and shows add branch when either branch flag is set.
        if (trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
            endTripItem.setVisible(false);
            shareTripMenu.setVisible(false);
            menu_addBranch.setVisible(false);

        } else {
            endTripItem.setVisible(true);
            shareTripMenu.setVisible(true);
            if(isBranchEnabled)
                menu_addBranch.setVisible(true);
            else if(assign_branches_by_branches)
                menu_addBranch.setVisible(true);

        }
        return true;
    }

    /**
     * Every item returns true, including ids not listed, so the menu event always counts as
     * handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                showEndTripAlert();
                break;
            case R.id.share_trip:
                showShareDialogue();
                break;
            case R.id.menu_addBranch:
                gotoAddBranchList();
                break;
            case R.id.confirmArrivalMenu:
                confirmArrival();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Passes the trip id object's id, the branch ids it is visible to and the client flag. Request
     * code 1000 pairs with result code 1000, after which onActivityResult refetches.
     */
    private void gotoAddBranchList() {
        PrivateExchange.getmInstance().logCustom("Trip Detail View: View Add branch");
        Intent intent=new Intent(this,AddSingleBranchListActivity.class);

        ArrayList<String> branchIds=new ArrayList<String>();
        if(trip!=null)
        {
            if(trip.getTripIdObject()!=null)
            {
                if(trip.getTripIdObject().getVisibleTo()!=null)
                    branchIds.addAll(trip.getTripIdObject().getVisibleTo());
            }
        }
        Bundle bundle=new Bundle();
        bundle.putString("tripId",trip.getTripIdObject().get_id());
        bundle.putStringArrayList("branchIds",branchIds);
        bundle.putBoolean("isClient",isBranchEnabled);
        intent.putExtras(bundle);
        startActivityForResult(intent,1000);

    }


    /**
     * Asks for confirmation before ending the trip and logs the readable trip id when it exists.
     */
    private void showEndTripAlert() {

        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(TripHistory.this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm,
                null);
        bottomSheetDialog.setContentView(bottomSheetView);
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null)
                    PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());
            }
        }
        TextView titleView = bottomSheetView.findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.alert_title));
        TextView descView = bottomSheetView.findViewById(R.id.tvMessage);
        descView.setText("Do you want to end trip ?");
        Button yesBtn = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = bottomSheetView.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        yesBtn.setText(getResources().getString(R.string.yes_title));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bottomSheetDialog.dismiss();
                // Trips with an estimated ETA that neither end automatically nor have no actions
                // go through date and time pickers. Those pickers confirm arrival, whose success
                // then ends the trip. All other trips are ended directly.
                if (trip != null && trip.getExpectedTimeofArrival() != null && !trip.isAutoEnd() && !trip.isNoActions()) {
                    if (trip.getExpectedTimeofArrival().getEstimated() != null) {
                        showDatePickerDialog();
                    } else {
                        endTrip();
                    }
                } else {

                    endTrip();
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();


    }

    /**
     * Sends an empty JSON body for the trip id object's id. Any exception, including a missing
     * trip id object, is printed and not reported to the user.
     */
    private void endTrip() {
        try {

            TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
            tripsDataHelper.endTrip(new JSONObject(), trip.getTripIdObject().get_id(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the ended trip, redraws it and logs it, then closes the screen.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {

        this.trip = trip;
        setData();
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null)
                    PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());
            }
        }
        this.finish();

    }

    @Override
    public void onTripEndFailure(int statusCode, String msg) {

    }

    /**
     * Confirmed arrival always leads straight to ending the trip.
     */
    @Override
    public void onconfirmarrivalsuccess() {
        Toast.makeText(this, "Trip Arrival is Confirmed", Toast.LENGTH_SHORT).show();
        confirmArrivalMenu.setVisible(false);
        endTrip();

    }

    /**
     * Refetches so the new ping totals show.
     */
    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(this, "Pings added successfully", Toast.LENGTH_LONG).show();
        onRefresh();
    }

    @Override
    public void onAddPingsFailure(int statusCode, String msg) {

    }

    @Override
    public void onTripSuccess(int key, ArrayList<Trip> tripArrayList) {

    }

    @Override
    public void onTripFailure(int statusCode, String msg) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int statusCode, String msg) {

    }

    /**
     * Fills drivers, the trip id object and the vehicle from the current trip when the fetched
     * copy lacks them. The fetch may return these as bare ids, and setData needs the full objects.
     * A null response changes nothing.
     */
    @Override
    public void onTripIdSuccess(Trip fetchedTrip) {
        if (fetchedTrip != null) {
            if (fetchedTrip.getDrivers() == null) {
                if (trip != null) {
                    if (trip.getDrivers() != null) {
                        fetchedTrip.setDrivers(trip.getDrivers());

                    }
                }
            }
            if (fetchedTrip.getTripIdObject() == null) {
                if (trip != null) {
                    if (trip.getTripIdObject() != null) {
                        fetchedTrip.setTripIdObject(trip.getTripIdObject());

                    }
                }
            }
            if (fetchedTrip.getVehicleIdObject() == null) {
                if (trip != null) {
                    if (trip.getVehicleIdObject() != null) {
                        fetchedTrip.setVehicleIdObject(trip.getVehicleIdObject());
                    }
                }
            }
            trip = fetchedTrip;


            setData();
        }
    }

    /**
     * Delegates the status code and message to NetworkErrorHandler for display.
     */
    @Override
    public void onTripIdFailure(int statusCode, String msg) {
        NetworkErrorHandler.handleErrorMessage(statusCode, msg, this);
    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int statusCode, String msg) {

    }

    /**
     * Refetches on every resume. On first launch this is a second fetch after the one in
     * intilizeViews. It also restarts SIM live tracking, creating it again if needed.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onRefresh();

        if (simTrackingLive == null) {
            simTrackingLive = new SimTrackingLive(this);
        }
        simTrackingLive.startLive();
    }


    private void refresh() {
    }

    /**
     * Fetches by the trip's own _id. Nothing happens without a trip.
     */
    private void onRefresh() {
        if (trip != null) {
            TripsIdDataHelper tripsIdDataHelper = new TripsIdDataHelper(this, this);
            tripsIdDataHelper.onTripHistory(trip.get_id());
        }
    }

    /**
     * The latest location stores longitude first, so index 1 becomes latitude. The destination
     * stores latitude first as strings. An error reason switches to the referenced location. Lists
     * with fewer than two entries leave the point null.
     */
    private void getDistanceFromApi() {
        LatLng from = null;
        LatLng to = null;
        if (trip != null) {

            if (trip.getLatestLocationIdObject() != null) {
                if (trip.getLatestLocationIdObject().getErrorReason() == null) {
                    if (trip.getLatestLocationIdObject().getLocation() != null) {
                        ArrayList<Double> locations = trip.getLatestLocationIdObject().getLocation();
                        if (locations.size() > 1)
                            from = new LatLng(locations.get(1), locations.get(0));

                    }
                } else {
                    if (trip.getLatestLocationIdObject().getRefLocationId() != null) {
                        if (trip.getLatestLocationIdObject().getRefLocationId().getLocation() != null) {

                            ArrayList<Double> locations = trip.getLatestLocationIdObject().getRefLocationId().getLocation();
                            if (locations.size() > 1)
                                from = new LatLng(locations.get(1), locations.get(0));
                        }
                    }
                }
            }


            if (trip.getTo() != null) {
                if (trip.getTo().getLocation() != null) {
                    ArrayList<String> locations = trip.getTo().getLocation();
                    if (locations.size() > 1)
                        to = new LatLng(Double.parseDouble(locations.get(0)), Double.parseDouble(locations.get(1)));

                }
            }


        }
    }

    /**
     * Only positive distances are shown, stored on the trip and sent to the server. A zero or
     * negative value changes nothing.
     */
    @Override
    public void onDistSuccess(int driverPosition, int phonePosition, double distance) {

        if (tv_remaining_distance != null) {
            if (distance > 0.0) {
                tv_remaining_distance.setText(format(distance) + " Kms");
                trip.setRemainingDistance(distance);
                updateDistanceToServer(distance);
            }

        }
    }



    /**
     * The remaining distance is sent as the string produced by format, for example 12.5, together
     * with the trip id object's id and the latest or referenced location id.
     */
    private void updateDistanceToServer(double distance) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("remainingDistance", format(distance));
            int id = 0;
            if (trip != null) {

                if (trip.getTripIdObject() != null) {
                    if (trip.getTripIdObject().get_id() != null) {
                        String tripId = trip.getTripIdObject().get_id();
                        jsonObject.put("tripId", tripId);
                        id = id + 1;
                    }
                }

                if (trip.getLatestLocationIdObject() != null) {
                    if (trip.getLatestLocationIdObject().getErrorReason() == null) {
                        if (trip.getLatestLocationIdObject().get_id() != null) {
                            String latestLocationId = trip.getLatestLocationIdObject().get_id();
                            jsonObject.put("latestLocationId", latestLocationId);
                            id = id + 1;
                        }
                    } else {
                        if (trip.getLatestLocationIdObject().getRefLocationId() != null) {
                            if (trip.getLatestLocationIdObject().getRefLocationId().get_id() != null) {
                                String lastLatestLocationID = trip.getLatestLocationIdObject().getRefLocationId().get_id();
                                jsonObject.put("latestLocationId", lastLatestLocationID);
                                id = id + 1;
                            }
                        }
                    }
                }

                // only send when both the trip id and the location id are present
                if (id == 2) {
                    JSONArray array = new JSONArray();
                    array.put(jsonObject);
                    // The final payload looks like
                    // {"distanceData":[{"remainingDistance":"12.5","tripId":"...","latestLocationId":"..."}]}.
                    JSONObject object = new JSONObject();
                    object.put("distanceData", array);
                    UpdateRemainingDistanceHelper updateRemainingDistanceHelper = new UpdateRemainingDistanceHelper(this, this);
                    updateRemainingDistanceHelper.updateRemDistance(object);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDistFailure(int errorCode) {

    }

    /**
     * Rounds to at most two decimals. Numbers of 1000 or more are split into thousands and
     * remainder. For example, 7.456 gives 7.46 and 1234.5 gives 1 + , + 234.5, which is 1,234.5. A
     * remainder below 100 is padded, so 1005.2 gives 1,005.2.
     */
    public String format(double number) {
        if (number < 1000) {
            if (number < 10)
                return format("#.##", number);
            else if (number < 100)
                return format("##.##", number);
            else
                return format("###.##", number);
        } else {
            return format(",##", (int) (number / 1000))
                    + ','
                    + format("000.##", number % 1000);
        }
    }

    /**
     * A new DecimalFormat is created on each call, using the default locale's symbols and
     * half-even rounding.
     */
    private String format(String pattern, Object value) {
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * Result code 100 tells the calling screen to refresh its list.
     */
    @Override
    public void onBackPressed() {

        this.setResult(100);
        super.onBackPressed();
    }

    /**
     * Success and failure both schedule the next poll, so one failure does not stop the loop.
     */
    @Override
    public void onLiveDataSuccess() {
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    private void callLiveUpdates() {
        LiveDataHelper liveDataHelper = new LiveDataHelper(this, this);
        liveDataHelper.callTripUpdates();
    }

    /**
     * Cancels any pending run first, so repeated callbacks never stack up more than one delayed
     * call. The delay is 60,000 ms, one minute.
     */
    private void executeHandler() {
        stopHandler();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 1000 * 60);
    }

    /**
     * Passing null removes every pending callback and message on this handler.
     */
    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stops polling, event delivery and SIM live tracking while the screen is not visible;
     * onRestart starts polling again.
     */
    @Override
    protected void onStop() {
        stopHandler();
        // unsubscribe also runs in onPause. Both calls check registration first, so the second one
        // does nothing.
        unsubscribe();
        if (simTrackingLive != null)
            simTrackingLive.stopLive();
        super.onStop();
    }

    /**
     * Registers only when not yet registered. Registration failures are logged to PrivateExchange
     * instead of crashing.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exp) {
            PrivateExchange.getmInstance().logException(exp);
        }
    }

    @Override
    protected void onStart() {
        // Registration happens on every start, so events are received from here until the next
        // pause.
        subscribe();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the polling loop, so a restart begins it again. The first start relies
        // on the call in onCreate.
        callLiveUpdates();
    }

    @Override
    protected void onPause() {
        // A pause and resume that skip onStop do not pass through onStart again, so event delivery
        // stays off in that case.
        unsubscribe();
        super.onPause();
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException exp) {
            PrivateExchange.getmInstance().logException(exp);
        }
    }

    /**
     * Refetches when an event with a phone number carries this trip's id object id. Other trips'
     * events are ignored.
     */
    @Subscribe
    public void onTripEventUpdate(TripEvent tripEvent) {
        if (tripEvent.getPhNo() != null) {
            if (tripEvent.getTid() != null) {
                String tripId = tripEvent.getTid();

                if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null && tripId.equalsIgnoreCase(trip.getTripIdObject().get_id())) {
                    onRefresh();
                }
            }
        }

    }
    /**
     * Both subscriber methods take TripEvent, so every posted event reaches both. This one matches
     * on getTripId instead of getTid, and both may refetch for the same event.
     */
    @Subscribe
    public void onSimTrackingUpdate(TripEvent tripEvent) {
        Log.d(TAG , "onSimTrackingUpdate: " + tripEvent);
        if (tripEvent.getTripId() != null) {
            String tripId = tripEvent.getTripId();

            if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null && tripId.equalsIgnoreCase(trip.getTripIdObject().get_id())) {
                onRefresh();
            }
        }

    }

    @Override
    public void onRemainingDistanceSuccess() {
        // Only logged; nothing on screen changes.
        Log.d("Remaining distance", "Updated");
    }

    @Override
    public void onRemainingDistanceFailed(String msg) {
        Log.d("Rem.Dist Failed", msg);
    }

    @Override
    public void onTimeSlotSuccess() {
        // The refetch redraws the switch from the server's isSlotFrequency value.
        onRefresh();
        PrivateExchange.getmInstance().logCustom("Time Slot Changed");
    }

    @Override
    public void onTimeSlotFailed(String msg) {

    }

    /**
     * Requests a share link for the trip id object's id. Both ids start as empty strings, so the
     * request is sent even when either id is missing. The device id is not included in the
     * request.
     */
    private void showShareDialogue() {

        String tripId = "";
        String deviceid = "";
        if (trip.getTripIdObject() != null) {
            if (trip.getTripIdObject().get_id() != null)
                tripId = trip.getTripIdObject().get_id();
        }
        if (trip.getTripDeviceId() != null) {
            if (trip.getTripDeviceId().get_id() != null)
                deviceid = trip.getTripDeviceId().get_id();
        }

        if (tripId != null && deviceid != null) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tripId", tripId);

                ShareLinkHelper shareLinkHelper = new ShareLinkHelper(this, this);
                shareLinkHelper.getUUId(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Opens the share sheet only when the response has a url field. Parse errors are printed and
     * the sheet is not shown.
     */
    @Override
    public void onUUIDSuccess(JSONObject jsonObject) {

        if (jsonObject != null) {
            if (jsonObject.has("url")) {
                try {
                    String url = jsonObject.getString("url");
                    openShareDialog(url);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onShareLinkUUIDFailed(String msg) {
    }


    /**
     * The link text shows the url only when it is not empty. The share button sends whatever that
     * text shows, while email and SMS pass the url to ShareVia with type email or sms.
     */
    private void openShareDialog(final String url) {

        PrivateExchange.getmInstance().logCustom("Trips Detail Page: Share Trip Dialogue Opened");

        View sheetView = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        TextView tv_shareLink = sheetView.findViewById(R.id.tv_shareLink);
        RelativeLayout relative_email = sheetView.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = sheetView.findViewById(R.id.relative_sms);
        ImageView iv_share = sheetView.findViewById(R.id.iv_share);

        if (url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }


        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: Trip Share through share");

                shareIntent(tv_shareLink.getText().toString());

            }
        });

        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TripHistory.this, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "email");

                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);

                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through Email");

            }
        });

        relative_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TripHistory.this, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "sms");

                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through SMS");

            }
        });

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        dialog.show();
        PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share Dialogue");

    }

    /**
     * Plain-text send intent restricted to one hard-coded app package and wrapped in a chooser
     * with an empty title.
     */
    private void shareIntent(String shareLink) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sharingIntent, ""));

    }

    /**
     * Handles three result pairs. Code 200 with result 200 fills the open replace sheet with the
     * picked vehicle and stores its id. Codes 1000/1000 and 100/100 refetch the trip. Any other
     * pair is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200) {
            if (data != null) {
                if (data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle.containsKey("vehicle")) {
                        Vehicle vehicle = bundle.getParcelable("vehicle");
                        if (vehicle != null) {
                            if (vehicle.getRegistrationPermitNumber() != null) {
                                et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                                et_vehicleNo.setError(null);
                                vehicleId = vehicle.get_id();
                            }
                        }
                    }
                }
            }
        }
        if (requestCode == 1000 && resultCode == 1000)
        {
            onRefresh();
        }
        if (requestCode == 100 && resultCode == 100) {
            onRefresh();
        }

    }

    /**
     * After the user confirms, the date and time pickers collect the arrival moment, and onTimeSet
     * sends it.
     */
    private void confirmArrival() {
        BottomSheetDialog bottomSheetDialog
                = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm,
                null);
        bottomSheetDialog.setContentView(bottomSheetView);
        TextView titleView = bottomSheetView.findViewById(R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.alert_title));
        TextView descView = bottomSheetView.findViewById(R.id.tvMessage);
        descView.setText("Do you want to confirm arrival ?");
        Button yesBtn = bottomSheetView.findViewById(R.id.btnSubmit);
        yesBtn.setText("Yes");
        Button btnCancel = bottomSheetView.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnCancel.setText(getResources().getString(R.string.no_title));
        yesBtn.setText(getResources().getString(R.string.yes_title));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                showDatePickerDialog();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();

    }

    /**
     * The picker cannot go past today. The activity is the listener, so the chosen date arrives in
     * onDateSet.
     */
    private void showDatePickerDialog() {
        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, mYear, mMonth, mDay);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Stores the picked day, 1-based month and year for onTimeSet, then opens the time picker. A
     * parse failure stops the flow without a message.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String selectedDate = "";
        Date date = null;
        monthOfYear = monthOfYear + 1;
        day_arrival = dayOfMonth;
        month_arrival = monthOfYear;
        year_Arrival = year;
        selectedDate = dayOfMonth + "-" + monthOfYear + "-" + year;
        try {


            date = simpleDateFormat.parse(selectedDate);
            selectedDateString = formatter.format(date);
            showTimePickerDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showTimePickerDialog() {
        try {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // 12-hour display, but onTimeSet still receives hourOfDay from 0 to 23.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute, false);
            timePickerDialog.show();
        }catch (Exception e)
        {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String startTimeString = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String month = "";
        String date = "";
        String hour = "";
        String minutes = "";
        if (month_arrival < 9) {
            month = "0" + month_arrival;

        } else {
            month = "" + month_arrival;
        }
        if (day_arrival < 9) {
            date = "0" + day_arrival;
        } else {
            date = "" + day_arrival;
        }
        if (hourOfDay < 10) {
            hour = "0" + hourOfDay;
        } else {
            hour = "" + hourOfDay;
        }
        if (minute < 10) {
            minutes = "0" + minute;
        } else {
            minutes = "" + minute;
        }
        // Day 15, month 11 at 9:05 gives Y-11-15 09:05:00, with hour and minute padded to two
        // digits.
        startTimeString = year_Arrival + "-" + month + "-" + date + " " + hour + ":" + minutes + ":00";


        // Times more than six hours after now are rejected.
        boolean isDateValid = checkDate(startTimeString);

        if (isDateValid) {

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date1 = formatter.parse(startTimeString);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date1);
                // shift by -5:30 before formatting with the 'Z' suffix
                calendar.add(Calendar.HOUR_OF_DAY, -5);
                calendar.add(Calendar.MINUTE, -30);
                // After the shift, 09:05:00 becomes 03:35:00.000Z. The Z is a literal character,
                // so the formatter prints the shifted wall-clock time unchanged.
                String formattedDate = simpleDateFormat1.format(calendar.getTime());
                if (trip != null && trip.get_id() != null) {
                    TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                    tripsDataHelper.confirmArrival(trip.get_id(), formattedDate);

                }


            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {

            // An invalid time shows an error. Ok reopens the time picker while keeping the chosen
            // date.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Please select valid Time");
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    showTimePickerDialog();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Accepts a time up to six hours after now. The limit goes through a minute-precision format,
     * so seconds are dropped. If now is 10:15:40, the limit is 16:15, so 16:15 passes and 16:16
     * fails. Unparseable input returns false.
     */
    private boolean checkDate(String startTimeString) {
        boolean isValid = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");
        try {
            Date selectedDate = formatter.parse(startTimeString);
            Log.d("date selected", selectedDate.toString());
            System.out.print("date selected::" + selectedDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            Date selectedTime = formatter.parse(formatter.format(calendar.getTime()));
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.HOUR_OF_DAY, 6);

            Date latestAllowedTime = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));
            Log.d("sysDate", latestAllowedTime.toString());
            if (selectedTime.compareTo(latestAllowedTime) <= 0) {
                isValid = true;
            } else {
                isValid = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("valid date:", "" + isValid);
        return isValid;
    }


    /**
     * Expected-ETA text uses the trip's own ETA preference when present, otherwise the global
     * preference from checkPref, which may be empty. Actual-ETA text is fixed.
     */
    private void showETAInfo(boolean isExpected) {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View sheetView = LayoutInflater.from(TripHistory.this).inflate(R.layout.bottom_info_dialogue, null);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        TextView tvIfno = sheetView.findViewById(R.id.tvIfno);
        if (isExpected) {
            if (trip.getEtaPreference() != null) {
                String details = "ETA based on the assumption of " + trip.getEtaPreference().getKmph()
                        + " km/h for " + trip.getEtaPreference().getHoursPerDay() + " hrs/day " +
                        "travel time. Please contact your admin for further details";
                tvIfno.setText(details);
            } else {
                String pref = checkPref();
                tvIfno.setText(pref);
            }
        } else {
            String details = "Actual ETA is based on the location updates of the vehicle. " +
                    "This might changes as the locations are updated";
            tvIfno.setText(details);
        }

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The field is assigned after the close listener is created. That works because the
        // listener reads the field only when it is clicked.
        dialog = new BottomSheetDialog(TripHistory.this);
        dialog.setContentView(sheetView);
        dialog.show();


    }

    /**
     * Returns the ETA explanation built from the first estimated_time_of_arrival preference that
     * has settings. Returns an empty string when none is found, which leaves the sheet text blank.
     */
    private String checkPref() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences pref = preferencesArrayList.get(i);
                    if (pref != null && pref.getKey() != null && pref.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                        if (pref.getEstimated_time_of_arrival() != null) {
                            return "ETA based on the assumption of " + pref.getEstimated_time_of_arrival().getKmph()
                                    + " km/h for " + pref.getEstimated_time_of_arrival().getHoursPerDay() + " hrs/day " +
                                    "travel time. Please contact your admin for further details";
                        }
                    }
                }
            }
        }
        return "";
    }
}
