/*
 * Shows one trip's details and runs the actions a user can take on it: end the trip, confirm
 * arrival, replace the vehicle, edit document numbers, add pings, toggle time slots, share a link,
 * and open related screens. The Trip arrives serialized in the launch extras. From then on the
 * trip field is replaced only by onTripByIdSuccess, which re-renders everything through setData.
 * Each helper is built with this activity as its listener and reports back here, and most success
 * callbacks call getData to reload. A reload is also triggered by a 60-second live-update loop, by
 * a matching TripEvent on the EventBus, and by returning sub-screens.
 */
package in.garrinix.track_and_trace.trips.v2.details;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripGeoFenceActivity;
import in.garrinix.track_and_trace.branch.AddSingleBranchListActivity;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.live.v2.TripTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.models.VehicleCategoryId;
import in.garrinix.track_and_trace.multi_drop_trip.EditMultiDropOffsActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.timeline.TimeLineActivity;
import in.garrinix.track_and_trace.trips.AddNewVehicleActivity;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.VehicleListActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateRemainingDistanceHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.v2.adapter.ModesAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.TripDetailActionAdapter;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.drivers.DriverListActivity;
import in.garrinix.track_and_trace.trips.v2.helper.TripByIdDataHelper;
import in.garrinix.track_and_trace.trips.v2.helper.TripsDataHelper;
import in.garrinix.track_and_trace.trips.v2.helper.UpdateLRHelper;
import in.garrinix.track_and_trace.trips.v2.history.HistoryMapView;
import in.garrinix.track_and_trace.trips.v2.history.PingsActivity;
import in.garrinix.track_and_trace.trips.v2.idle.IdleTimeList;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.TrackingSourceIdsNew;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripDetailAction;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
import in.garrinix.track_and_trace.trips.v2.pod.DriverPodListActivity;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every helper callback interface so each helper can be built as new Helper(this, this)
 * and report straight back here. Several callbacks have empty bodies, so those outcomes produce no
 * visible reaction. Because one instance receives the answers from many helpers, the same trip
 * field is read and replaced from many places, always on whatever thread each helper delivers on.
 */
public class TripDetailActivity extends AppCompatActivity implements View.OnClickListener, TripsDataHelper.onTripDevices,
        TripByIdDataHelper.onTripDevices, LiveDataHelper.LiveDataCallBack, UpdateRemainingDistanceHelper.RemainingDistanceListener, UpdateTimeSlotFrequencyHelper.TimeSlotListener, ShareLinkHelper.ShareTripCallBack, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback, UpdateLRHelper.LRUpdateCallback, TripDetailActionAdapter.ActionListener
{

    private static final String TAG = "TripHistory";

    SimpleDateFormat simpleDateFormat;
    StorageUtils storageUtils;
    LinearLayout linearActions, linear_timeSlot;
    SwitchCompat switch_timeSlot;
    private Typeface blackTypeFace, mediumTypeFace;
    /**
     * Current trip state and the single source for every view setter and action. It is first read
     * from the "trips" extra and is then overwritten on each successful fetch-by-id, so actions
     * always use the most recently loaded copy. A null response leaves it untouched.
     */
    private Trip trip;
    TextView tv_editVehicle, tv_editWayPoints;
    ImageView iv_share, fa_viewAlert, fa_stop;
    ImageButton btn_addVehicle;

    LinearLayout linear_addPings;
    private MenuItem shareTripMenu;

    LinearLayout linearPings, linerDriver1, linerDriver2, linearTransDocNumbers, linear_timeLayout, linear_parkLayout, linear_speedLayout, linear_otherDetails, linear_otherDetails2, linearRemarks;

    private MenuItem endTripItem;

    RecyclerView recyclerViewModes;
    TextView tvTripCategory, tvTransporter, tvCustomer, tvCargoType, tvVehicleType, tvPingsUsed, tvStartTime, tvETA, tvCompleted, tvActualETA, tvSpeed, tvAvgSpeed, tv_driver1, tv_driver1Loc, tv_loc1Source, tv_lastUpdated1, tv_driver2, tv_driver2Loc, tv_loc2Source, tv_lastUpdated2,
            tv_movingTime, tv_inactiveTime, tv_parkedTime, tv_totalDistance, tv_remainingDistance, tv_dropCount, tv_origin, tv_dropOff, tv_transDocNumbers, tv_transDocLabel, tv_tripId, tv_registrationNumber, tvRemarks;

    ImageView arrow;

    LinearLayout linearCompletedAt;

    /**
     * Carries the date picked in onDateSet over to onTimeSet, because the date and time dialogs
     * fire separate callbacks. month_arrival is stored 1-based (January is 1), unlike the 0-based
     * month the date picker delivers.
     */
    int day_arrival, month_arrival, year_Arrival;
    private MenuItem confirmArrivalMenu;

    /**
     * Started in onResume and stopped in onStop. onResume rebuilds it if it is null, so the live
     * tracker exists whenever the screen is visible.
     */
    TripTrackingLive simTrackingLive;

    private Boolean isShipmentDetailsEnabled = false;
    private String selectedDateString;
    /**
     * Feature flags filled by chkEnabledForms from the cached preference lists and the stored
     * admin flag. Each defaults to false, so a preference key that is missing leaves its feature
     * off.
     */
    private Boolean assign_branches_by_branches = false;
    boolean multibranches = false, branchModule = false;
    private boolean isClientAdmin;
    private MenuItem menu_addBranch;
    /**
     * Label used for the document-number section title, the dialog title, the input hint and the
     * validation messages. It comes from storage and falls back to "DOC NO" when nothing is
     * stored.
     */
    private String label_for_trans_doc_no = "";
    /**
     * True only when the branch module, multiple branches and client-admin status all hold. It is
     * passed to the branch picker as its "isClient" extra.
     */
    private boolean isBranchEnabled;
    private boolean isTimeSlotEnabled;
    /**
     * Computed from the trip in getValuesFromBundle. initializeViews reads it to decide whether
     * the Pings tile is added, so it must be set before the views are built.
     */
    private boolean isSimTrackingAvailable;

    /**
     * Decides whether the Driver POD tile is added to the action grid. Like the sim-tracking flag,
     * it must be set before initializeViews runs.
     */
    private boolean isDriverAppModeAvailable;
    RecyclerView recyclerViewActions;
    TripDetailActionAdapter tripDetailActionAdapter;
    /**
     * Tiles shown in the action grid. Each tile's type string is the key that onActionItemClicked
     * switches on, so a new tile needs a matching case there.
     */
    ArrayList<TripDetailAction>tripDetailActions;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Setup order matters. The trip must be read from the extras before chkEnabledForms,
        // because showAddBranchOption reads its status. The tracking-mode flags must be set before
        // initializeViews builds the tile list. initializeViews then issues the first fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_detail_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Trip Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageUtils = new StorageUtils(this);
        // Extras are absent when the activity is started without any. In that case trip keeps its
        // default and getValuesFromBundle is skipped.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            getValuesFromBundle(bundle);
        }
        chkEnabledForms();
        getTodayandTomorrow();
        initializeViews();
        // Starts the live-update loop. Whether the call succeeds or fails, the callback schedules
        // the next call 60 seconds later through executeHandler.
        callLiveUpdates();
        simTrackingLive = new TripTrackingLive(this);
    }

    private void getTodayandTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String currentDate = DateTimeUtils.getDateString(calendar.getTime());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date());
        calendar2.add(Calendar.DATE, 1);
        String tomorrowDate = DateTimeUtils.getDateString(calendar2.getTime());
    }

    /**
     * Scans four cached preference lists. Each loop stops at the first entry whose key matches
     * (ignoring case) and whose boolean value is true. An entry with the right key but a false
     * value does not stop the scan, so a later true entry with the same key still turns the
     * feature on. A list that is null or empty leaves its flag false.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferences1 = preferences.get(i);
                    if (preferences1.getKey().equalsIgnoreCase("assign_branches_by_branches") &&
                            preferences1.isValueBoolean()) {
                        assign_branches_by_branches = true;
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesTracking = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesTracking.size() > 0) {
                for (int i = 0; i < preferencesTracking.size(); i++) {
                    Preferences preferences = preferencesTracking.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enable_time_slot_frequency") &&
                            preferences.isValueBoolean())
                    {
                        isTimeSlotEnabled = true;
                        break;
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesTracking = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesTracking.size() > 0) {
                for (int i = 0; i < preferencesTracking.size(); i++) {
                    Preferences preferences = preferencesTracking.get(i);
                    if (preferences.getKey().equalsIgnoreCase("trip_custom_fields") &&
                            preferences.isValueBoolean()) {
                        isShipmentDetailsEnabled = true;
                        break;
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferences1 = preferences.get(i);
                    if (preferences1.getKey().equalsIgnoreCase("multiple_branches") &&
                            preferences1.isValueBoolean()) {
                        multibranches = true;
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesBranches() != null) {
            ArrayList<Preferences> branchPreferences = PrivateExchange.getPreferencesBranches();
            if (branchPreferences.size() > 0) {
                for (int i = 0; i < branchPreferences.size(); i++) {
                    Preferences preferences1 = branchPreferences.get(i);
                    if (preferences1.getKey().equalsIgnoreCase("enabled") &&
                            preferences1.isValueBoolean()) {
                        branchModule = true;
                        break;
                    }
                }
            }
        }
        // Both values come from local storage rather than the preference lists. The label falls
        // back to "DOC NO" when none is stored.
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        // All three conditions are needed. For example, a client admin with multiple_branches true
        // but the branch module's "enabled" false still gets isBranchEnabled false.
        if (branchModule && multibranches && isClientAdmin)
            isBranchEnabled = true;

        // menu_addBranch is assigned only in onCreateOptionsMenu. If the menu has not been built
        // yet, this call changes nothing, and onCreateOptionsMenu repeats it once the item exists.
        showAddBranchOption();
    }

    /**
     * Decides whether the add-branch menu item shows. There are two routes. A client admin needs
     * both the multi-branch and branch-module flags. A non-admin needs
     * assign_branches_by_branches. Both routes also need a non-null status other than "Finished".
     * Status is read directly, so trip must already be set. After that, a trip flagged both
     * no_actions and auto_end hides the item whatever else holds.
     */
    private void showAddBranchOption() {
        boolean clientcondition = isClientAdmin && multibranches && branchModule && trip.getStatus() != null &&
                !trip.getStatus().equalsIgnoreCase("Finished");
        boolean branchCondition = assign_branches_by_branches && trip.getStatus() != null &&
                !trip.getStatus().equalsIgnoreCase("Finished") && !isClientAdmin;
        if (menu_addBranch != null) {
            if (clientcondition || branchCondition) {
                menu_addBranch.setVisible(true);
            } else {
                menu_addBranch.setVisible(false);
            }

            // This check runs after the visibility decision above, so it can only hide the item,
            // never show it.
            if (trip.isNo_actions() && trip.isAuto_end()) {
                menu_addBranch.setVisible(false);
            }
        }
    }

    /**
     * The trip extra uses the key "trips". The two mode checks run on the trip just read and feed
     * the optional Pings and Driver POD tiles.
     */
    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trips")) {
            trip = (Trip) bundle.getSerializable("trips");
        }
        isSimTrackingAvailable = DataHelper.isPhoneTrackingModeAvailable(trip);
        isDriverAppModeAvailable = DataHelper.isDriverAppModeAvailable(trip);
    }

    /**
     * Binds every view once per activity instance, wires the click listeners, builds the action
     * grid from the mode flags, and finally requests fresh trip data. Views keep their layout
     * defaults until that request returns and setData fills them.
     */
    private void initializeViews() {
        blackTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        linearActions = findViewById(R.id.linearActions);
        linear_timeSlot = findViewById(R.id.linear_timeSlot);
        switch_timeSlot = findViewById(R.id.switch_timeSlot);
        tv_editVehicle = findViewById(R.id.tv_editVehicle);
        tv_editWayPoints = findViewById(R.id.tv_editWayPoints);
        iv_share = findViewById(R.id.iv_share);
        fa_viewAlert = findViewById(R.id.fa_viewAlert);
        linear_addPings = findViewById(R.id.linear_addPings);
        fa_stop = findViewById(R.id.fa_stop);
        linearPings = findViewById(R.id.linearPings);
        recyclerViewModes = findViewById(R.id.recyclerViewModes);
        tvTripCategory = findViewById(R.id.tvTripCategory);
        tvTransporter = findViewById(R.id.tvTransporter);
        tvCustomer = findViewById(R.id.tvCustomer);
        tvCargoType = findViewById(R.id.tvCargoType);
        tvVehicleType = findViewById(R.id.tvVehicleType);
        tvPingsUsed = findViewById(R.id.tvPingsUsed);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvETA = findViewById(R.id.tvETA);
        tvActualETA = findViewById(R.id.tvActualETA);
        tvCompleted = findViewById(R.id.tvCompleted);
        linearCompletedAt = findViewById(R.id.linearCompletedAt);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvAvgSpeed = findViewById(R.id.tvAvgSpeed);
        tv_totalDistance = findViewById(R.id.tv_totalDistance);
        tv_remainingDistance = findViewById(R.id.tv_remainingDistance);
        tv_movingTime = findViewById(R.id.tv_movingTime);
        tv_inactiveTime = findViewById(R.id.tv_inactiveTime);
        tv_parkedTime = findViewById(R.id.tv_parkedTime);
        linerDriver1 = findViewById(R.id.linerDriver1);
        tv_driver1 = findViewById(R.id.tv_driver1);
        tv_driver1Loc = findViewById(R.id.tv_driver1Loc);
        tv_loc1Source = findViewById(R.id.tv_loc1Source);
        tv_lastUpdated1 = findViewById(R.id.tv_lastUpdated1);
        linerDriver2 = findViewById(R.id.linerDriver2);
        tv_driver2 = findViewById(R.id.tv_driver2);
        tv_driver2Loc = findViewById(R.id.tv_driver2Loc);
        tv_loc2Source = findViewById(R.id.tv_loc2Source);
        tv_lastUpdated2 = findViewById(R.id.tv_lastUpdated2);
        tv_dropCount = findViewById(R.id.tv_dropCount);
        tv_dropOff = findViewById(R.id.tv_dropOff);
        tv_origin = findViewById(R.id.tv_origin);
        tv_transDocNumbers = findViewById(R.id.tv_transDocNumbers);
        tv_transDocLabel = findViewById(R.id.tv_transDocLabel);
        tv_tripId = findViewById(R.id.tv_tripId);
        tv_registrationNumber = findViewById(R.id.tv_registrationNumber);
        linearTransDocNumbers = findViewById(R.id.linearTransDocNumbers);
        arrow = findViewById(R.id.arrow);
        linear_timeLayout = findViewById(R.id.linear_timeLayout);
        linear_parkLayout = findViewById(R.id.linear_parkLayout);
        linear_speedLayout = findViewById(R.id.linear_speedLayout);
        linear_otherDetails = findViewById(R.id.linear_otherDetails);
        linear_otherDetails2 = findViewById(R.id.linear_otherDetails2);
        linearRemarks = findViewById(R.id.linearRemarks);
        tvRemarks = findViewById(R.id.tvRemarks);

        // These seven views send clicks to onClick through this registration.
        // linearTransDocNumbers is registered later, in setTransDocNumbers, each time data is
        // applied.
        tv_dropCount.setOnClickListener(this);
        tv_editVehicle.setOnClickListener(this);
        tv_editWayPoints.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        fa_viewAlert.setOnClickListener(this);
        fa_stop.setOnClickListener(this);
        linear_addPings.setOnClickListener(this);

    recyclerViewActions=findViewById(R.id.recyclerViewActions);
        // Three columns. With both optional tiles present there are seven tiles, which fill three
        // rows (3, 3, 1). With neither present there are five (3, 2).
        GridLayoutManager gridLayoutManager=new GridLayoutManager(this,3);
        recyclerViewActions.setLayoutManager(gridLayoutManager);
        tripDetailActions=new ArrayList<>();
        // Tile order is the on-screen order. The second argument of each tile is the type string
        // that onActionItemClicked dispatches on.
        tripDetailActions.add(new TripDetailAction("Driver List","drivers",R.drawable.ic_driver_list));
        tripDetailActions.add(new TripDetailAction("View On Map","map",R.drawable.ic_view_on_map));
        if(isSimTrackingAvailable) {
            tripDetailActions.add(new TripDetailAction("Pings","pings",R.drawable.ic_pings));
        }
        tripDetailActions.add(new TripDetailAction("Geofence","geofence",R.drawable.ic_pings));
        tripDetailActions.add(new TripDetailAction("Trip Log","log",R.drawable.ic_history));
        if(isDriverAppModeAvailable) {
            tripDetailActions.add(new TripDetailAction("Driver POD","pod",R.drawable.ic_document));
        }

        tripDetailActions.add(new TripDetailAction("Idle Time","idle",R.drawable.ic_outline_alarm));

        tripDetailActionAdapter=new TripDetailActionAdapter(tripDetailActions);
        recyclerViewActions.setAdapter(tripDetailActionAdapter);
        tripDetailActionAdapter.setActionListener(this);
        // Kicks off the first fetch-by-id. On a fresh launch onResume fetches again right after,
        // so two requests may be in flight. Each success simply re-renders.
        getData();
    }

    private void handleCustomFields() {


    }

    private void showDocNumbers(ArrayList<String> trans_doc_number, String string) {

        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        alertDialogBuilder.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(string);

        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });


        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewDocs);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(this, trans_doc_number, false);
        recyclerView.setAdapter(docNumbersAdapter);

        alertDialogBuilder.show();
    }

    /**
     * Always uses the first vehicle entry's id. If the vehicle list is empty, or the first entry
     * or its id is null, no dialog opens.
     */
    public void onAddPingsClicked() {
        if (trip != null) {
            if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                TripVehicles vehicles = trip.getTrip_vehicle_ids().get(0);
                if (vehicles != null && vehicles.get_id() != null) {
                    String trip_vehicle_id = vehicles.get_id();
                    showAddPingsDialog(trip_vehicle_id);
                }
            }
        }
    }

    /**
     * Input dialog for a ping count. Yes validates the input and submits it; No only closes. On
     * any validation error the sheet stays open and shows the error on the field, so the user can
     * correct it.
     */
    public void showAddPingsDialog(String trip_vehicle_id) {
        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        alertDialogBuilder.setContentView(view);

        TextInputEditText et_pings = view.findViewById(R.id.et_pings);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pings = et_pings.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int pingsCount;
                        // Non-numeric input such as "12a" or "-" fails to parse. It gets the same
                        // range message as out-of-range numbers and ends the click without sending
                        // anything.
                        try {
                            pingsCount = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                            return;
                        }
                        // Accepted counts run from 1 to 100 inclusive, so 100 is allowed and 0 is
                        // refused, as is a count too large for an int.
                        if (pingsCount > 0 && pingsCount <= 100) {
                            // The sheet closes only after a request has been issued for a valid
                            // count.
                            addPings(trip_vehicle_id, pingsCount);
                            alertDialogBuilder.dismiss();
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

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Hands the count to the trips helper. Success arrives in onAddPingsSuccess, which shows a
     * toast and reloads the trip so the used/planned pings line updates.
     */
    private void addPings(String trip_vehicle_id, int pingsCount) {
        TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
        tripsDataHelper.addPings(trip_vehicle_id, pingsCount);
    }

    /**
     * Routes clicks by view id to the matching action. Tiles in the action grid do not come
     * through here; they go to onActionItemClicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dropCount:
                onDropOffCountClicked();
                break;
            case R.id.tv_editVehicle:
                showReplaceVehicleDialog();
                break;
            case R.id.tv_editWayPoints:
                onWayPointsEditClicked();
                break;
            case R.id.pings:
                gotoPingsList();
                break;

            case R.id.geofences:
                gotoGeofenceList();
                break;

            case R.id.linearTransDocNumbers:
                onDocNumberClicked();
                break;
            case R.id.driver_list:
                gotoDriversList();
                break;
            case R.id.cv_tripLog:
                gotoTimeLine();
                break;
            case R.id.iv_share:
                showShareDialogue();
                break;
            case R.id.fa_viewAlert:
                gotoAlerts();
                break;
            case R.id.fa_stop:
                endTrip();
                break;
            case R.id.view_on_map:
                gotoViewOnMap();
                break;
            case R.id.linear_addPings:
                onAddPingsClicked();
                break;

        }
    }

    /**
     * Puts the trip inside a nested Bundle under the "bundle" extra with key "trip". The driver
     * list uses the same layout. The other screens put the trip directly into the extras, and the
     * map screen uses the key "trips", so each receiver must read the matching key.
     */
    private void gotoGeofenceList() {

        PrivateExchange.getmInstance().logCustom("TripDetail: View Geofences");
        Intent intentGeofence=new Intent(this,TripGeoFenceActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("trip",trip);
        intentGeofence.putExtra("bundle",bundle);
        startActivity(intentGeofence);
    }

    private void gotoDriversList()
    {

        PrivateExchange.getmInstance().logCustom("TripDetail: View DriversList");
        Intent intent=new Intent(this,DriverListActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("trip",trip);
        intent.putExtra("bundle",bundle);
        // Request code 100. When the driver list returns result code 100, onActivityResult reloads
        // the trip.
        startActivityForResult(intent,100);

    }

    /**
     * The trip goes straight into the extras under "trip", not wrapped in a nested bundle.
     */
    private void gotoIdleTimeList() {

        Intent intent = new Intent(this, IdleTimeList.class);
        Bundle b=new Bundle();
        b.putSerializable("trip",trip);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Passes the full location list, origin included, to the drop-off sheet. Nothing opens when
     * the list is null.
     */
    public void onDropOffCountClicked() {
        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                ArrayList<TripLocationIds> tripLocationIds = trip.getTrip_location_ids();
                showMultiDropOffsDialog(tripLocationIds);
            }

        }
    }


    /**
     * Read-only sheet listing every stop through MoreDropOffAddressAdapter. Only the close icon
     * dismisses it from code.
     */
    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> tripLocationIds) {
        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        alertDialogBuilder.setContentView(view);

        RecyclerView recyclerView = view.findViewById(R.id.rv_trips);
        ImageView iv_close = view.findViewById(R.id.iv_close);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });

        MoreDropOffAddressAdapter moreDropOffAddressAdapter = new MoreDropOffAddressAdapter(this, tripLocationIds);
        recyclerView.setAdapter(moreDropOffAddressAdapter);

        alertDialogBuilder.show();
    }

    /**
     * Confirmation sheet for ending the trip. It is reached from the stop button and,
     * automatically, after a successful arrival confirmation. Yes closes the sheet, then picks one
     * of two paths by whether the trip has an estimated ETA.
     */
    public void endTrip() {

        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        alertDialogBuilder.setContentView(view);

        PrivateExchange.getmInstance().logCustom("Trip: View End Trip");

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));


        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to end trip ?");


        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: Trip was ended");
                alertDialogBuilder.dismiss();
                // With a trip-level ETA, the date and time pickers run first, and the trip is
                // ended with a "confirm" timestamp in onTimeSet. Without one, endTrips ends it at
                // once with an empty body.
                if (trip.getEta_estimated() != null)
                    showDatePickerDialog();
                else
                    endTrips();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Sends an empty JSON body. On success onTripEndSuccess sets result code 100 and closes this
     * screen. Nothing happens when the trip or its id is null.
     */
    private void endTrips() {
        if (trip != null) {
            if (trip.get_id() != null) {
                String id = trip.get_id();
                TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                tripsDataHelper.endTrip(id, new JSONObject());
            }
        }
    }

    /**
     * Request code 100, so a result code of 100 from the POD screen triggers a reload.
     */
    private void gotoDriverPods() {
        if (trip != null) {
            PrivateExchange.getmInstance().logCustom("clicked on driver pod list");
            Intent intent = new Intent(this, DriverPodListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trip", trip);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Alerts also use request code 100 and share the reload path in onActivityResult.
     */
    private void gotoAlerts() {
        if (trip != null) {
            PrivateExchange.getmInstance().logCustom("View Alerts");
            Intent intent = new Intent(this, AlertsTabsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trip", trip);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Launched without a request code, so returning from it does not trigger a reload through
     * onActivityResult. onResume still refetches.
     */
    private void gotoPingsList() {

        Intent intent = new Intent(this, PingsActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("trip", trip);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * The map screen reads the trip under "trips", the same key this activity reads from its own
     * extras.
     */
    private void gotoViewOnMap() {
        PrivateExchange.getmInstance().logCustom("TripDetail: View on Map");
        Intent intent = new Intent(this, HistoryMapView.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("trips", trip);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Needs at least one location before the editor opens. Vehicle number, trip id and display id
     * default to empty strings when absent, though the vehicle number is passed as-is from the
     * first vehicle and may be null.
     */
    public void onWayPointsEditClicked() {
        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                ArrayList<TripLocationIds> tripLocationIds = trip.getTrip_location_ids();
                if (tripLocationIds != null && tripLocationIds.size() > 0) {
                    String vehNo = "";
                    if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                        TripVehicles vehicles = trip.getTrip_vehicle_ids().get(0);
                        vehNo = vehicles.getRegistration_permit_number();
                    }

                    String tripId = "";
                    String displayId = "";
                    if (trip.get_id() != null)
                        tripId = trip.get_id();

                    if (trip.getUnique_id() != null)
                        displayId = trip.getUnique_id();

                    gotoEditDropOffs(tripLocationIds, vehNo, tripId, displayId);
                }
            }
        }
    }

    /**
     * putParcelableArrayList needs TripLocationIds to be Parcelable. The editor gets the locations
     * themselves, not the trip.
     */
    private void gotoEditDropOffs(ArrayList<TripLocationIds> tripLocationIds, String vehicleNo, String tripId, String displayId) {
        Intent intent = new Intent(this, EditMultiDropOffsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vehNo", vehicleNo);
        bundle.putString("tripId", tripId);
        bundle.putString("displayId", displayId);
        bundle.putParcelableArrayList("dropOffs", tripLocationIds);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the sheet title as "<unique id> - <label>", for example "TR12 - DOC NO", or just the
     * label when there is no unique id. The numbers are copied into a new list, so edits in the
     * sheet change only that copy until the server update succeeds and the trip is reloaded. No
     * sheet opens for an empty list.
     */
    public void onDocNumberClicked() {
        if (trip != null) {
            StringBuffer buffer = new StringBuffer();

            if (trip.getUnique_id() != null) {
                buffer.append(trip.getUnique_id());
            }

            if (buffer.length() > 0) {
                buffer.append(" - ");
            }
            buffer.append(label_for_trans_doc_no);

            if (trip.getTrans_doc_number() != null) {
                ArrayList<String> trans_doc_number = new ArrayList<>();
                trans_doc_number.addAll(trip.getTrans_doc_number());
                if (trans_doc_number.size() > 0) {
                    showDocNumbers(trans_doc_number, buffer.toString(), trip.get_id());
                }
            }
        }
    }

    /**
     * Shows the document numbers three per row in read-only mode. For a trip that isn't finished,
     * the edit icon switches to edit mode, where numbers can be removed or added. Update sends the
     * whole edited list under trans_doc_number. All edits act on the list passed in, so the
     * adapters and the request share one list.
     */
    private void showDocNumbers(ArrayList<String> trans_doc_number, String string, String tripId) {

        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        alertDialogBuilder.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(string);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ImageView ivEdit = view.findViewById(R.id.iv_edit);
        RelativeLayout relativeAddLR = view.findViewById(R.id.relativeAddLR);
        TextInputLayout til_transporterDocNum = view.findViewById(R.id.til_transport_docNum);
        til_transporterDocNum.setHint(label_for_trans_doc_no);
        TextInputEditText et_transporterDocNum = view.findViewById(R.id.et_transporterDocNum);
        ImageButton btn_addDoc = view.findViewById(R.id.btn_addDoc);
        Button btnUpdate = view.findViewById(R.id.btnUpdate);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });

        // The edit icon shows only when a trip exists with a non-null status other than
        // "Finished". Every other case hides it, so finished trips stay read-only.
        if (trip != null) {
            if (trip.getStatus() != null) {
                if (!trip.getStatus().equalsIgnoreCase("Finished")) {
                    ivEdit.setVisibility(View.VISIBLE);
                } else {
                    ivEdit.setVisibility(View.GONE);
                }
            } else {
                ivEdit.setVisibility(View.GONE);
            }
        } else {
            ivEdit.setVisibility(View.GONE);
        }

        RecyclerView recyclerViewDocs = view.findViewById(R.id.recyclerViewDocs);
        recyclerViewDocs.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(this, trans_doc_number, false);
        recyclerViewDocs.setAdapter(docNumbersAdapter);

        // Reveals the add row and the Update button, and swaps in an adapter built in edit mode. A
        // fresh adapter and listener are needed because the read-only adapter was created with
        // editing turned off.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeAddLR.setVisibility(View.VISIBLE);
                btnUpdate.setVisibility(View.VISIBLE);

                DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(TripDetailActivity.this, trans_doc_number, true);
                recyclerViewDocs.setAdapter(docNumbersAdapter);
                docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                    @Override
                    public void onDocNumberRemoved(int position) {
                        // Removes the tapped number from the shared list and redraws, so Update
                        // sends the list without it.
                        if (trans_doc_number != null && trans_doc_number.size() > -1) {
                            trans_doc_number.remove(position);
                            docNumbersAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        btn_addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed before the checks. The duplicate test uses List.contains, which
                // is case-sensitive: with "LR1" present, "LR1" is refused but "lr1" is accepted.
                String string = et_transporterDocNum.getText().toString().trim();
                if (!string.equalsIgnoreCase("") && !trans_doc_number.contains(string)) {
                    trans_doc_number.add(string);
                    // Each successful add replaces the adapter with a new edit-mode one and
                    // re-attaches the remove listener. The field is then cleared for the next
                    // number.
                    DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(TripDetailActivity.this, trans_doc_number, true);
                    recyclerViewDocs.setAdapter(docNumbersAdapter);
                    docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                        @Override
                        public void onDocNumberRemoved(int position) {
                            if (trans_doc_number != null && trans_doc_number.size() > -1) {
                                trans_doc_number.remove(position);
                                docNumbersAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    et_transporterDocNum.setText("");
                } else if (string.equalsIgnoreCase("")) {
                    et_transporterDocNum.setError(label_for_trans_doc_no + " is mandatory");
                } else if (trans_doc_number.contains(string)) {
                    et_transporterDocNum.setError("Duplicate " + label_for_trans_doc_no);
                }

            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one number is required. If the user removes every number and taps
                // Update, a toast appears, nothing is sent and the sheet stays open.
                if (trans_doc_number != null && trans_doc_number.size() > 0) {
                    Gson gson = new Gson();
                    // Gson turns the list into a JSON array string, which JSONArray then parses.
                    // For example ["A","B"] becomes the body {"trans_doc_number":["A","B"]}.
                    String json = gson.toJson(trans_doc_number);
                    try {
                        // The sheet closes before the request is made. The outcome shows later
                        // through onLRUpdated (reload) or onLRUpdateFailed (error sheet).
                        alertDialogBuilder.dismiss();
                        JSONArray jsonArray = new JSONArray(json);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("trans_doc_number", jsonArray);
                        UpdateLRHelper updateLRHelper = new UpdateLRHelper(TripDetailActivity.this, TripDetailActivity.this);
                        updateLRHelper.updateLR(tripId, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(TripDetailActivity.this, label_for_trans_doc_no + " required", Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialogBuilder.show();
    }

    TextInputEditText et_ewb_expiryDate;

    private void showEditExpiryDialog() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry, null);
        bottomSheetDialog.setContentView(view);

        et_ewb_expiryDate = view.findViewById(R.id.et_ewb_expiryDate);
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDateDatePicker();
            }
        });
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")) {
                    et_ewb_expiryDate.setError("Date required");
                } else {

                    String date = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("expiryDate", date);
                        UpdateExpiryHelper updateExpiryHelper = new UpdateExpiryHelper(TripDetailActivity.this, TripDetailActivity.this);
                        updateExpiryHelper.updateExpiryDate("", jsonObject);
                        bottomSheetDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bottomSheetDialog.show();
    }

    String selectedDay = "";
    String selectedMonth = "";
    String selectedYear = "";

    private void showExpiryDateDatePicker() {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {

                            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            int monthOfYear1 = monthOfYear + 1;
                            selectedDay = String.valueOf(dayOfMonth);
                            selectedMonth = String.valueOf(monthOfYear1);

                            if (selectedMonth.length() == 1)
                                selectedMonth = "0" + selectedMonth;
                            if (selectedDay.length() == 1)
                                selectedDay = "0" + selectedDay;

                            selectedYear = String.valueOf(year);
                            String string1 = dayOfMonth + "-" + monthOfYear1 + "-" + year;
                            try {
                                Date date1 = outputDateFormat.parse(string1);
                                String date = outputDateFormat.format(date1);
                                et_ewb_expiryDate.setText(date);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }, year, month, day);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * The timeline screen receives only the trip id, under "id". Nothing opens when the trip or
     * its id is null.
     */
    private void gotoTimeLine() {
        if (trip != null) {
            if (trip.get_id() != null) {
                PrivateExchange.getmInstance().logCustom("TripDetail: ViewLog");
                Intent intent = new Intent(this, TimeLineActivity.class);
                Bundle b = new Bundle();
                b.putString("id", trip.get_id());
                intent.putExtras(b);
                startActivity(intent);
            }
        }
    }

    /**
     * Shared between the replace-vehicle sheet and onActivityResult. A vehicle picked in another
     * screen is written back into this field, and its id is kept in vehicleId. vehicleId starts
     * empty and changes only when a vehicle comes back with an id, so it keeps the last selection
     * across sheets.
     */
    TextInputEditText et_vehicleNo;
    String vehicleId = "";

    /**
     * Sheet for swapping the trip's vehicle. The vehicle is chosen from a list or added new (both
     * through request 200), and a reason comes from a spinner, with free text for one option.
     * Submit sends vehicleId and the reason to the replace helper. Its success reloads the trip;
     * its failure shows an error sheet.
     */
    private void showReplaceVehicleDialog() {
        // Single-element arrays let the anonymous spinner listener write values that the submit
        // listener later reads. Position -1 means no selection has ever been reported.
        final String[] reason = {""};
        final int[] reasonPosition = {-1};

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        bottomSheetDialog.setContentView(view);

        et_vehicleNo = view.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = view.findViewById(R.id.btn_addVehicle);
        // The add button and taps on the vehicle field both use request code 200. onActivityResult
        // accepts a vehicle only when the result code is also 200.
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_vehicle = new Intent(TripDetailActivity.this, AddNewVehicleActivity.class);
                startActivityForResult(intent_vehicle, 200);
            }
        });

        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentVehicle = new Intent(TripDetailActivity.this, VehicleListActivity.class);
                startActivityForResult(intentVehicle, 200);
            }
        });


        TextInputLayout til_reason = view.findViewById(R.id.til_reason);
        TextInputEditText et_reason = view.findViewById(R.id.et_reason);
        til_reason.setVisibility(View.GONE);

        Spinner spinner_reasons = view.findViewById(R.id.spinner_reasons);
        // The reasons come from a resource array. Position 0 counts as "no reason chosen" at
        // submit time, and position 2 asks for free text.
        String[] reasons = getResources().getStringArray(R.array.reasons_replace_vehicle);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, reasons);
        spinner_reasons.setAdapter(arrayAdapter);

        spinner_reasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 2 shows the free-text reason field. Picking any other position
                // hides it again.
                if (position == 2) {
                    til_reason.setVisibility(View.VISIBLE);
                } else {
                    til_reason.setVisibility(View.GONE);
                }
                reason[0] = parent.getSelectedItem().toString();
                reasonPosition[0] = position;
                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + reasonPosition[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String vehicleNo = et_vehicleNo.getText().toString();

                // Every check runs even after one fails, so a missing vehicle number and a missing
                // reason are both reported on the same tap.
                boolean isValid = true;
                if (vehicleNo.equalsIgnoreCase("")) {
                    et_vehicleNo.setError("Vehicle No required");
                    isValid = false;
                }

                // When position 2 is chosen, the typed text replaces the spinner label as the
                // reason sent. For example, typing "Breakdown" sends "Breakdown" instead of the
                // label at index 2.
                if (reasonPosition[0] == -1 || reasonPosition[0] == 0) {
                    isValid = false;
                    Toast.makeText(TripDetailActivity.this, "Please select Reason", Toast.LENGTH_LONG).show();
                } else if (reasonPosition[0] == 2) {
                    if (et_reason.getText().toString().equalsIgnoreCase("")) {
                        et_reason.setError("Reason required");
                        isValid = false;
                    } else {
                        reason[0] = et_reason.getText().toString();
                    }
                }

                if (isValid) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The request carries vehicleId, not the text in the vehicle field. That
                        // text only displays the registration number of the chosen vehicle.
                        jsonObject.put("vehicleId", vehicleId);
                        jsonObject.put("reason", reason[0]);
                        Log.d("Replace ", "onClick: " + jsonObject);

                        // The trip id falls back to an empty string when the trip or its id is
                        // null.
                        String tripId = "";
                        if (trip != null) {
                            if (trip.get_id() != null) {
                                tripId = trip.get_id();
                            }
                        }
                        ReplaceVehilceHelper replaceVehilceHelper = new ReplaceVehilceHelper(TripDetailActivity.this, TripDetailActivity.this);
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
     * A successful replacement refetches the trip, so the registration number and vehicle type
     * update.
     */
    @Override
    public void ReplaceVehicleSuccess(JSONObject jsonObject) {
        getData();
    }

    @Override
    public void ReplaceVehicleFailure(int errorCode, String errorMessage) {
        showErrorMessage(errorMessage);
    }

    /**
     * Reuses the confirm layout as a one-button error sheet: Cancel is hidden and the submit
     * button reads "Ok".
     */
    private void showErrorMessage(String errorMessage) {
        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        alertDialogBuilder.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Error");

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(errorMessage);

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);

        btnSubmit.setText("Ok");

        // Back presses and outside touches cannot close the sheet, so the only way out is Ok.
        alertDialogBuilder.setCancelable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Stop, share and confirm-arrival start hidden, and nothing shown here turns them on. The
     * add-branch item's visibility is applied here because this is the first point where
     * menu_addBranch exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.stop_menu, menu);
        endTripItem = menu.findItem(R.id.stop);
        shareTripMenu = menu.findItem(R.id.share_trip);
        endTripItem.setVisible(false);
        shareTripMenu.setVisible(false);
        menu_addBranch = menu.findItem(R.id.menu_addBranch);
        showAddBranchOption();

        confirmArrivalMenu = menu.findItem(R.id.confirmArrivalMenu);
        confirmArrivalMenu.setVisible(false);
        return true;
    }

    /**
     * Returns true for every item, including ids with no case below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so it also returns result code 100.
                onBackPressed();
                break;
            case R.id.share_trip:
                showShareDialogue();
                break;
            case R.id.stop:
                showEndTripAlert();
                break;
            case R.id.menu_addBranch:
                gotoAddBranchList();
                break;
            case R.id.confirmArrivalMenu:
                confirmArrival();
                break;

        }
        return true;
    }

    /**
     * Sends the trip id, the branch ids the trip is already visible to, and the isBranchEnabled
     * flag. Request code 1000 is reloaded only when the branch screen returns result code 1000.
     */
    private void gotoAddBranchList() {
        PrivateExchange.getmInstance().logCustom("Trip Detail View: View Add branch");
        Intent intent = new Intent(this, AddSingleBranchListActivity.class);
        ArrayList<String> branchIds = new ArrayList<>();
        if (trip != null) {
            if (trip.getVisible_to() != null) {
                branchIds.addAll(trip.getVisible_to());
            }
        }
        Bundle b = new Bundle();
        b.putString("tripId", trip.get_id());
        b.putStringArrayList("branchIds", branchIds);
        b.putBoolean("isClient", isBranchEnabled);
        intent.putExtras(b);
        startActivityForResult(intent, 1000);
    }

    /**
     * Result code 100 goes to whoever launched this screen, and the screen then closes. This is
     * the same code onBackPressed returns.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        setResult(100);
        finish();
    }

    @Override
    public void onTripEndFailure(int errorCode, String errorMessage) {

    }

    /**
     * After arrival is confirmed, the menu item is hidden and the end-trip confirmation sheet
     * opens straight away.
     */
    @Override
    public void onconfirmarrivalsuccess() {
        Toast.makeText(TripDetailActivity.this, "Trip Arrival is Confirmed", Toast.LENGTH_SHORT).show();
        confirmArrivalMenu.setVisible(false);
        endTrip();
    }

    /**
     * The reload refreshes the used/planned pings line.
     */
    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(TripDetailActivity.this, "Pings added successfully", Toast.LENGTH_LONG).show();
        getData();
    }

    @Override
    public void onAddPingsFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int errorCode, String errorMessage) {

    }

    /**
     * A null trip is ignored and the previous state stays on screen. Otherwise the new trip
     * replaces the old one and every section is redrawn.
     */
    @Override
    public void onTripByIdSuccess(Trip trip) {
        if (trip != null) {
            this.trip = trip;
            setData();
        }
    }

    /**
     * Redraws every section from the current trip. Sections are first forced visible; later
     * setters hide what does not apply. hideActions comes near the end and also reinstalls the
     * time-slot switch listener on each call.
     */
    private void setData() {
        setExpandAndHde();
        setModes(trip);
        setTripId(trip);
        setVehicleNumber(trip);
        setTransDocNumbers(trip);
        setWayPoints(trip);
        setDriverLastLocations(trip);
        setDistanceAndSpeed(trip);

        setPings(trip);
        setTripTime(trip);
        setOtherDetails(trip);
        hideActions(trip);
        setRemarks(trip);

    }

    private void refresh() {

    }

    private void setEWBDetails() {



    }

    private void showETAInfo(boolean show) {

    }

    /**
     * Any non-null remarks, even an empty string, show the remarks row.
     */
    private void setRemarks(Trip trip) {
        if (trip != null) {
            if (trip.getRemarks() != null) {
                tvRemarks.setText(trip.getRemarks());
                linearRemarks.setVisibility(View.VISIBLE);
            } else {
                linearRemarks.setVisibility(View.GONE);
            }
        } else {
            linearRemarks.setVisibility(View.GONE);
        }
    }

    /**
     * A new horizontal layout manager and adapter are installed on each refresh. The modes row is
     * hidden unless there is at least one mode.
     */
    private void setModes(Trip trip) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TripDetailActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewModes.setLayoutManager(linearLayoutManager);
        if (trip != null) {
            if (trip.getModes() != null) {
                ArrayList<String> modes = trip.getModes();
                if (modes != null && modes.size() > 0) {
                    recyclerViewModes.setVisibility(View.VISIBLE);
                    ModesAdapter modesAdapter = new ModesAdapter(TripDetailActivity.this, modes);
                    recyclerViewModes.setAdapter(modesAdapter);
                } else {
                    recyclerViewModes.setVisibility(View.GONE);
                }
            } else {
                recyclerViewModes.setVisibility(View.GONE);
            }
        } else {
            recyclerViewModes.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the trip's unique id, or "--" when either the trip or the id is missing.
     */
    private void setTripId(Trip trip) {
        if (trip != null) {
            if (trip.getUnique_id() != null) {
                tv_tripId.setText(trip.getUnique_id());
            } else {
                tv_tripId.setText("--");
            }
        } else {
            tv_tripId.setText("--");
        }
    }

    /**
     * Uses the first vehicle's registration number, passed through
     * ValidationUtils.getRegistrationFormat. If formatting throws, the raw number is shown
     * instead. With no vehicle or no number the text is "--".
     */
    private void setVehicleNumber(Trip trip) {
        String vehicleNo = "--";
        if (trip != null) {
            if (trip.getTrip_vehicle_ids() != null) {
                ArrayList<TripVehicles> trip_vehicle_ids = trip.getTrip_vehicle_ids();
                if (trip_vehicle_ids != null && trip_vehicle_ids.size() > 0) {
                    TripVehicles tripVehicles = trip_vehicle_ids.get(0);

                    if (tripVehicles.getRegistration_permit_number() != null) {
                        try {
                            vehicleNo = ValidationUtils.getRegistrationFormat(tripVehicles.getRegistration_permit_number());
                        } catch (Exception e) {
                            vehicleNo = tripVehicles.getRegistration_permit_number();
                        }
                    }
                }
            }
        }
        tv_registrationNumber.setText(vehicleNo);
    }

    /**
     * Shows the first number plus a count of the rest. For example ["A","B","C"] gives "A and 2
     * more", and ["A"] gives just "A". An empty or missing list hides the row. The row's click
     * listener is registered again on every refresh.
     */
    private void setTransDocNumbers(Trip trip) {
        tv_transDocLabel.setText(label_for_trans_doc_no);
        String trans_doc_num = "--";
        if (trip != null) {
            if (trip.getTrans_doc_number() != null) {
                StringBuffer stringBuffer = new StringBuffer();
                if (trip.getTrans_doc_number() != null && trip.getTrans_doc_number().size() > 0) {
                    ArrayList<String> docNumbers = trip.getTrans_doc_number();
                    stringBuffer.append(docNumbers.get(0));
                    int totalNumbers = docNumbers.size();
                    int docNumber = totalNumbers - 1;
                    if (docNumber > 0) {
                        stringBuffer.append(" and " + docNumber + " more");
                    }

                    linearTransDocNumbers.setVisibility(View.VISIBLE);
                    tv_transDocNumbers.setText(stringBuffer.toString());
                } else {
                    linearTransDocNumbers.setVisibility(View.GONE);
                    tv_transDocNumbers.setText(trans_doc_num);
                }
            } else {
                linearTransDocNumbers.setVisibility(View.GONE);
                tv_transDocNumbers.setText(trans_doc_num);
            }
        } else {
            linearTransDocNumbers.setVisibility(View.GONE);
            tv_transDocNumbers.setText(trans_doc_num);
        }

        linearTransDocNumbers.setOnClickListener(this);
    }

    /**
     * Index 0 is the origin and index 1 the first drop-off. A drop-off that is not "Active", or
     * that has no status but an arrival time, is shown grey instead of black. When the location
     * list is null nothing here runs, so the previous texts remain.
     */
    private void setWayPoints(Trip trip) {
        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                ArrayList<TripLocationIds> tripLocationIds = trip.getTrip_location_ids();
                if (tripLocationIds.size() > 0) {
                    String origin = DataHelper.getAddress(tripLocationIds.get(0));
                    tv_origin.setText(origin);
                } else {
                    tv_origin.setText("--");
                }
                //tv_dropOff
                if (tripLocationIds.size() > 1) {
                    TripLocationIds tripLocationIds1 = tripLocationIds.get(1);
                    String dropAddr = DataHelper.getAddress(tripLocationIds1);
                    tv_dropOff.setText(dropAddr);

                    String textColor = "#000000";
                    if (tripLocationIds1.getStatus() != null) {
                        if (!tripLocationIds1.getStatus().equalsIgnoreCase("Active")) {
                            textColor = "#999999";
                        }
                    } else {
                        if (tripLocationIds1.getArrived_at() != null) {
                            textColor = "#999999";
                        }
                    }

                    int color = Color.parseColor(textColor);
                    tv_dropOff.setTextColor(color);

                } else {
                    tv_dropOff.setText("NA");
                }

                // Counts the stops beyond origin and first drop-off. Five locations give "(+3
                // More)" on a new line. Two or fewer give zero or a negative number, so the link
                // reads "View Drop-Offs".
                int dropOffs = tripLocationIds.size() - 2;
                tv_dropCount.setVisibility(View.VISIBLE);
                if (dropOffs > 0) {
                    String more = "\n(+" + dropOffs + " More)";
                    tv_dropCount.setText(more);
                } else {
                    tv_dropCount.setText("View Drop-Offs");
                }
            }
        }
    }

    /**
     * Only the first vehicle is read. Its first two tracking sources fill the two driver rows, and
     * a row with no source behind it is hidden.
     */
    private void setDriverLastLocations(Trip trip) {
        if (trip != null) {
            if (trip.getTrip_vehicle_ids() != null) {
                ArrayList<TripVehicles> trip_vehicle_ids = trip.getTrip_vehicle_ids();
                if (trip_vehicle_ids.size() > 0) {
                    TripVehicles tripVehicles = trip_vehicle_ids.get(0);

                    if (tripVehicles.getTracking_source_ids() != null) {
                        ArrayList<TrackingSourceIdsNew> tracking_source_ids = tripVehicles.getTracking_source_ids();
                        if (tracking_source_ids.size() > 0) {
                            setDriverLastLocationDetails(tracking_source_ids.get(0), 0);
                        } else {
                            linerDriver1.setVisibility(View.GONE);
                        }

                        if (tracking_source_ids.size() > 1) {
                            setDriverLastLocationDetails(tracking_source_ids.get(1), 1);
                        } else {
                            linerDriver2.setVisibility(View.GONE);
                        }
                    } else {
                        linerDriver1.setVisibility(View.GONE);
                        linerDriver2.setVisibility(View.GONE);
                    }
                } else {
                    linerDriver1.setVisibility(View.GONE);
                    linerDriver2.setVisibility(View.GONE);
                }
            } else {
                linerDriver1.setVisibility(View.GONE);
                linerDriver2.setVisibility(View.GONE);
            }
        } else {
            linerDriver1.setVisibility(View.GONE);
            linerDriver2.setVisibility(View.GONE);
        }
    }

    /**
     * A row shows only when the source has both a display name and an address from its latest
     * location; otherwise the row at that position is hidden. Mode and last-updated text are
     * written only when present, so a reused row keeps its earlier values when they are null.
     */
    private void setDriverLastLocationDetails(TrackingSourceIdsNew trackingSourceIdsNew, int position) {

        String address = null, displayName = null, dateString = null;

        if (trackingSourceIdsNew.getLatest_location_id() != null) {
            Latest_Location_Id latest_location_id = trackingSourceIdsNew.getLatest_location_id();
            address = DataHelper.getAddressFromLatestLocation(latest_location_id);

            if (latest_location_id.getCreated() != null) {
                String created = latest_location_id.getCreated();
                dateString = ValidationUtils.getLastTime(created, true);
            }
        }


        if (trackingSourceIdsNew.getDisplay_name() != null)
            displayName = trackingSourceIdsNew.getDisplay_name();

        if (address != null && displayName != null) {
            if (position == 0) {
                linerDriver1.setVisibility(View.VISIBLE);
                tv_driver1.setText(displayName);
                tv_driver1Loc.setText(address);

                if (trackingSourceIdsNew.getMode() != null)
                    tv_loc1Source.setText(trackingSourceIdsNew.getMode());

                if (dateString != null)
                    tv_lastUpdated1.setText(dateString);

            } else {
                linerDriver2.setVisibility(View.VISIBLE);
                tv_driver2.setText(displayName);
                tv_driver2Loc.setText(address);

                if (trackingSourceIdsNew.getMode() != null)
                    tv_loc2Source.setText(trackingSourceIdsNew.getMode());

                if (dateString != null)
                    tv_lastUpdated2.setText(dateString);
            }
        } else {
            if (position == 0)
                linerDriver1.setVisibility(View.GONE);
            else
                linerDriver2.setVisibility(View.GONE);
        }
    }

    /**
     * Distance, average speed and time totals come from the last location entry. Current speed
     * comes from the trip's latest-location object. Sections whose source is null are not touched.
     */
    private void setDistanceAndSpeed(Trip trip) {

        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                setTotalDistance(trip.getTrip_location_ids());
                setRemainingDistance(trip.getTrip_location_ids());
                setAvgSpeed(trip.getTrip_location_ids());
                setParkMovingInactiveTime(trip.getTrip_location_ids());
            }

            if (trip.getLatest_location_idObject() != null) {
                Latest_Location_Id latest_location_id = trip.getLatest_location_idObject();
                setSpeed(latest_location_id);
            }
        }

    }

    /**
     * Reads the three duration fields of the last location entry. Each non-empty value must parse
     * as a number, and is formatted by ValidationUtils.shortenTimeWithText. Empty or missing
     * values show "--".
     */
    private void setParkMovingInactiveTime(ArrayList<TripLocationIds> trip_location_ids) {
        String parkedTime = "--", runningTime = "--", inactiveTime = "--";

        if (trip_location_ids != null && trip_location_ids.size() > 0) {
            TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
            if (tripLocationIds != null) {

                if (tripLocationIds.getParking_time_ms() != null && !tripLocationIds.getParking_time_ms().equalsIgnoreCase("")) {
                    double parkTime = Double.parseDouble(tripLocationIds.getParking_time_ms());
                    parkedTime = ValidationUtils.shortenTimeWithText(parkTime);

                }

                if (tripLocationIds.getInactive_time_ms() != null && !tripLocationIds.getInactive_time_ms().equalsIgnoreCase("")) {
                    double inactive = Double.parseDouble(tripLocationIds.getInactive_time_ms());
                    inactiveTime = ValidationUtils.shortenTimeWithText(inactive);
                }

                if (tripLocationIds.getRunning_time_ms() != null && !tripLocationIds.getRunning_time_ms().equalsIgnoreCase("")) {
                    double running = Double.parseDouble(tripLocationIds.getRunning_time_ms());
                    runningTime = ValidationUtils.shortenTimeWithText(running);
                }

            }
        }

        tv_parkedTime.setText(parkedTime);
        tv_movingTime.setText(runningTime);
        tv_inactiveTime.setText(inactiveTime);
    }

    /**
     * Shows the raw average-speed string with " KM/H" appended, so "38.2" is shown as "38.2 KM/H".
     * It shows "--" when there is no last entry or no value.
     */
    private void setAvgSpeed(ArrayList<TripLocationIds> trip_location_ids) {
        if (trip_location_ids != null && trip_location_ids.size() > 0) {
            TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
            if (tripLocationIds != null) {
                if (tripLocationIds.getSpeed_average() != null) {
                    tvAvgSpeed.setText(tripLocationIds.getSpeed_average() + " KM/H");
                } else {
                    tvAvgSpeed.setText("--");
                }
            } else {
                tvAvgSpeed.setText("--");
            }
        } else {
            tvAvgSpeed.setText("--");
        }
    }

    /**
     * Parses the latest speed string. Only a value above zero is shown, for example "42.5" as
     * DataHelper.format(42.5) + " KM/H". Zero, a missing value or an empty string show "--".
     */
    private void setSpeed(Latest_Location_Id latest_location_id) {
        double lastSpeed = 0;
        if (latest_location_id != null) {
            if (latest_location_id.getSpeed() != null) {
                String speed = latest_location_id.getSpeed();
                if (speed != null && !speed.equalsIgnoreCase("")) {
                    lastSpeed = Double.parseDouble(speed);
                }
            }
        }

        if (lastSpeed > 0) {
            tvSpeed.setText(DataHelper.format(lastSpeed) + " KM/H");
        } else {
            tvSpeed.setText("--");
        }
    }

    /**
     * An empty distance string counts as 0 and still shows with the "KM" suffix, while a null
     * value shows "--".
     */
    private void setTotalDistance(ArrayList<TripLocationIds> trip_location_ids) {
        if (trip_location_ids != null && trip_location_ids.size() > 0) {
            TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
            if (tripLocationIds != null) {
                if (tripLocationIds.getDistance_total() != null) {
                    String distStr = tripLocationIds.getDistance_total();
                    double distance = 0;
                    if (distStr != null && !distStr.equalsIgnoreCase(""))
                        distance = Double.parseDouble(distStr);
                    tv_totalDistance.setText(DataHelper.format(distance) + "KM");
                } else {
                    tv_totalDistance.setText("--");
                }
            } else {
                tv_totalDistance.setText("--");
            }
        } else {
            tv_totalDistance.setText("--");
        }
    }

    /**
     * Unlike total distance, the remaining distance string is shown unformatted, with " KM"
     * appended.
     */
    private void setRemainingDistance(ArrayList<TripLocationIds> trip_location_ids) {
        if (trip_location_ids != null && trip_location_ids.size() > 0) {
            TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
            if (tripLocationIds != null) {
                if (tripLocationIds.getDistance_remaining() != null) {
                    tv_remainingDistance.setText(tripLocationIds.getDistance_remaining() + " KM");
                } else {
                    tv_remainingDistance.setText("--");
                }
            } else {
                tv_remainingDistance.setText("--");
            }
        } else {
            tv_remainingDistance.setText("--");
        }
    }

    /**
     * Runs at the start of every refresh, so all detail sections are visible and the expand arrow
     * is hidden whatever state was shown before.
     */
    private void setExpandAndHde() {
        linear_speedLayout.setVisibility(View.VISIBLE);
        linear_parkLayout.setVisibility(View.VISIBLE);
        linear_timeLayout.setVisibility(View.VISIBLE);
        linear_otherDetails.setVisibility(View.VISIBLE);
        linear_otherDetails2.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.GONE);
    }

    /**
     * Shows pings as used/planned, for example "3/10 Pings". The row stays visible only when at
     * least one mode equals "phone", ignoring case. The trip is read without a null check, so it
     * must be set.
     */
    private void setPings(Trip trip) {
        StringBuffer pings = new StringBuffer();
        pings.append(trip.getPings_used()).append("/").append(trip.getPings_planned()).append(" Pings");
        tvPingsUsed.setText(pings.toString());
        int pingsCount = 0;
        if (trip.getModes() != null) {
            if (trip.getModes().size() > 0) {
                for (String mode : trip.getModes()) {
                    if (mode.equalsIgnoreCase("phone"))
                        pingsCount++;
                }
                if (pingsCount > 0)
                    linearPings.setVisibility(View.VISIBLE);
                else
                    linearPings.setVisibility(View.GONE);
            } else {
                linearPings.setVisibility(View.GONE);
            }
        } else {
            linearPings.setVisibility(View.GONE);
        }
    }

    /**
     * ETA, actual arrival and completion all come from the last location entry, and are filled
     * only when that entry has an estimated ETA. The completed row is hidden for a non-null status
     * other than "Finished", so it shows for finished trips and for trips with no status.
     */
    private void setTripTime(Trip trip) {
        if (trip != null) {
            if (trip.getTime_start() != null) {
                String atime = DateTimeUtils.getTimeForTripNewLine(trip.getTime_start());
                tvStartTime.setText(atime);
            } else {
                tvStartTime.setText("--");
            }

            if (trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                TripLocationIds tripLocationIds = trip.getTrip_location_ids().get(trip.getTrip_location_ids().size() - 1);

                if (tripLocationIds.getEta_estimated() != null) {
                    String formattedtime = DateTimeUtils.getTimeForTripNewLine(tripLocationIds.getEta_estimated());
                    tvETA.setText(formattedtime);

                    String actualTime = DateTimeUtils.getTimeForTripNewLine(tripLocationIds.getEta_actual());
                    tvActualETA.setText(actualTime);

                    if (trip.getStatus() != null && !trip.getStatus().equalsIgnoreCase("Finished")) {
                        linearCompletedAt.setVisibility(View.GONE);
                    } else {
                        linearCompletedAt.setVisibility(View.VISIBLE);
                        if (tripLocationIds.getArrived_at() != null) {
                            String arrivalTime = DateTimeUtils.getTimeForTripNewLine(tripLocationIds.getArrived_at());
                            tvCompleted.setText(arrivalTime);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each field falls back to "--". Vehicle type is reset to "--" first and then set from the
     * first vehicle's company vehicle category when that name exists.
     */
    private void setOtherDetails(Trip trip) {
        if (trip != null) {
            Customer customer = trip.getCustomer_id();
            String tripVehicle = "--";
            if (customer != null && trip.getCustomer_id().getCustomerName() != null) {
                tvCustomer.setText(trip.getCustomer_id().getCustomerName());
            } else {
                tvCustomer.setText("--");
            }

            if (trip.getCargo_category_id() != null && trip.getCargo_category_id().getName() != null) {
                tvCargoType.setText(trip.getCargo_category_id().getName());
            } else {
                tvCargoType.setText("--");
            }

            tvVehicleType.setText("--");
            if (trip.getTrip_category_id() != null && trip.getTrip_category_id().getName() != null) {
                tvTripCategory.setText(trip.getTrip_category_id().getName());
            } else {
                tvTripCategory.setText("--");
            }

            if (trip.getTransporter_id() != null && trip.getTransporter_id().getName() != null) {
                tvTransporter.setText(trip.getTransporter_id().getName());
            } else {
                tvTransporter.setText("--");
            }

            if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                if (tripVehicles.getCompany_vehicle_id() != null && tripVehicles.getCompany_vehicle_id().getVehicleCategoryId() != null) {
                    VehicleCategoryId vehicleCategoryId = tripVehicles.getCompany_vehicle_id().getVehicleCategoryId();
                    if (vehicleCategoryId.getName() != null) {
                        tripVehicle = vehicleCategoryId.getName();
                    }
                }
            }
            tvVehicleType.setText(tripVehicle);
        }
    }

    /**
     * For a trip that isn't finished, the actions show, and a trip flagged both no_actions and
     * auto_end is treated as expired. Expired trips lose stop, edit waypoints and edit vehicle.
     * The time-slot row needs a phone mode, the feature flag and a trip that isn't expired. A
     * finished trip hides the action area. A null status changes no visibility here.
     */
    private void hideActions(Trip trip) {
        if (trip != null) {
            if (trip.getStatus() != null) {
                if (!trip.getStatus().equalsIgnoreCase("Finished")) {
                    linearActions.setVisibility(View.VISIBLE);
                    tv_editVehicle.setVisibility(View.VISIBLE);
                    int pingCount = 0;
                    if (trip.getModes() != null) {
                        if (trip.getModes().size() > 0) {
                            for (String mode : trip.getModes()) {
                                if (mode.equalsIgnoreCase("phone"))
                                    pingCount++;
                            }
                        }
                    }
                    boolean isExpired = false;
                    if (trip.isNo_actions() && trip.isAuto_end())
                        isExpired = true;

                    linear_timeSlot.setVisibility(pingCount > 0 && isTimeSlotEnabled && !isExpired ? View.VISIBLE : View.GONE);
                    switch_timeSlot.setChecked(trip.isIs_slot_frequency());
                    fa_stop.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                    tv_editWayPoints.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                    tv_editVehicle.setVisibility(isExpired ? View.GONE : View.VISIBLE);

                    // The add-pings entry is the reverse of the other actions: it appears only for
                    // an expired trip, and only for a client admin.
                    linear_addPings.setVisibility(isExpired && isClientAdmin ? View.VISIBLE : View.GONE);

                } else {
                    linearActions.setVisibility(View.GONE);
                    tv_editVehicle.setVisibility(View.GONE);
                }
            }
        }

        // A click listener is used, not a checked-change listener, so the setChecked call above
        // that syncs with the data does not send an update. Only a user tap does.
        switch_timeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean status = switch_timeSlot.isChecked();
                switch_timeSlot.setChecked(status);
                onTimeSlotChecked(status);
            }
        });
    }




    /**
     * Sends {"isSlotFrequency": true|false} for the current trip id. On success the trip is
     * reloaded, so the switch reflects the server value.
     */
    public void onTimeSlotChecked(boolean status) {
        if (trip != null) {
            if (trip.get_id() != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isSlotFrequency", status);
                    UpdateTimeSlotFrequencyHelper updateTimeSlotFrequencyHelper = new UpdateTimeSlotFrequencyHelper(TripDetailActivity.this, this);
                    updateTimeSlotFrequencyHelper.updateTimeSlot(jsonObject, trip.get_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    @Override
    public void onTripSuccess(int totalCount, ArrayList<Trip> trips) {

    }

    @Override
    public void onTripFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripByIdFailure(int errorCode, String errorMessage) {
        // Error display is left to NetworkErrorHandler, and the screen keeps its last data.
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    /**
     * Every time the screen returns to the foreground it refetches the trip and restarts live
     * tracking, rebuilding the tracker if it is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
        if (simTrackingLive == null)
            simTrackingLive = new TripTrackingLive(this);
        simTrackingLive.startLive();
    }

    /**
     * The id always comes from the current trip. When the trip is null no request is made.
     */
    private void getData() {
        if (trip != null) {
            TripByIdDataHelper tripByIdDataHelper = new TripByIdDataHelper(this, this);
            tripByIdDataHelper.getTripById(trip.get_id());
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 100 tells the launcher the screen closed, the same code used after ending a
        // trip.
        setResult(100);
        super.onBackPressed();
    }


    /**
     * Holds the pending 60-second live-update runnable. stopHandler clears it.
     */
    private Handler handler;

    /**
     * Success and failure both schedule the next call, so the loop keeps running every minute
     * until the handler is stopped.
     */
    @Override
    public void onLiveDataSuccess() {
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    /**
     * A new helper is built for each call. Its callback reaches onLiveDataSuccess or
     * onLiveDataFailed, which keeps the loop going.
     */
    private void callLiveUpdates() {
        LiveDataHelper liveDataHelper = new LiveDataHelper(this, this);
        liveDataHelper.callTripUpdates();
    }

    /**
     * Pending callbacks are cleared first, so at most one delayed call waits in the new handler.
     * new Handler() binds to the looper of the thread that calls this method.
     */
    private void executeHandler() {
        stopHandler();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    @Override
    protected void onStop() {
        // The handler is stopped first so no live update fires while the screen is hidden. The
        // EventBus subscription and live tracking stop along with it.
        stopHandler();
        unsubscribe();
        if (simTrackingLive != null)
            simTrackingLive.stopLive();
        super.onStop();
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable of that handler, breaking the
     * 60 s chain. callLiveUpdates in onCreate or onRestart starts it again.
     */
    private void stopHandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * The isRegistered check avoids registering twice. A registration error is logged, not thrown.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException eventBusException) {
            PrivateExchange.getmInstance().logException(eventBusException);
        }
    }

    /**
     * EventBus registration starts in onStart. Both onPause and onStop remove it.
     */
    @Override
    protected void onStart() {
        subscribe();
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // The live-update loop that onStop broke is restarted here when the activity comes back
        // from being stopped.
        super.onRestart();
        callLiveUpdates();
    }

    @Override
    protected void onPause() {
        unsubscribe();
        super.onPause();
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);

            }
        } catch (EventBusException eventBusException) {
            PrivateExchange.getmInstance().logException(eventBusException);
        }
    }

    /**
     * Delivered on the main thread. Only events whose trip id equals the current trip's id,
     * ignoring case, trigger a reload; events for other trips are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTripEventUpdate(TripEvent tripEvent) {
        if (tripEvent != null) {
            if (tripEvent.getTripId() != null) {
                if (trip != null) {
                    if (trip.get_id() != null) {
                        if (tripEvent.getTripId().equalsIgnoreCase(trip.get_id())) {
                            getData();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both remaining-distance callbacks only write to the log.
     */
    @Override
    public void onRemainingDistanceSuccess() {
        Log.d("Remaining distance", "Updated");

    }

    @Override
    public void onRemainingDistanceFailed(String error) {
        Log.d("Rem.Dist Failed", error);
    }

    @Override
    public void onTimeSlotSuccess() {
        // A reload after the change brings the switch and the time-slot row in line with the
        // server.
        getData();
        PrivateExchange.getmInstance().logCustom("Time Slot Changed");
    }

    @Override
    public void onTimeSlotFailed(String msg) {
    }

    /**
     * Asks the share helper for a link using {"tripId": id}. The sheet opens later in
     * onUUIDSuccess, and only if the response has a "url" field.
     */
    private void showShareDialogue() {
        if (trip != null) {
            if (trip.get_id() != null) {
                String tripID = trip.get_id();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripID);
                    ShareLinkHelper shareLinkHelper = new ShareLinkHelper(this, this);
                    shareLinkHelper.getUUId(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onShareLinkUUIDFailed(String error) {

    }

    /**
     * A response without "url" does nothing. A parse error is printed, and no sheet opens.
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

    /**
     * Shows the link and three ways to send it. The share icon sends the text currently displayed.
     * Email and SMS open ShareVia with a "type" of "email" or "sms" and the url.
     */
    private void openShareDialog(String url) {
        PrivateExchange.getmInstance().logCustom("Trips Detail Page: Share Trip Dialogue Opened");
        View view = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        TextView tv_shareLink = view.findViewById(R.id.tv_shareLink);

        RelativeLayout relative_email = view.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = view.findViewById(R.id.relative_sms);
        ImageView iv_share = view.findViewById(R.id.iv_share);

        // Null or empty urls leave the layout's default text in the link field.
        if (url != null && !url.equalsIgnoreCase(""))
            tv_shareLink.setText(url);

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
                Intent intent = new Intent(TripDetailActivity.this, ShareVia.class);
                Bundle b = new Bundle();
                b.putString("type", "email");
                b.putString("url", url);
                intent.putExtras(b);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through Email");

            }
        });

        relative_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripDetailActivity.this, ShareVia.class);
                Bundle b = new Bundle();
                b.putString("type", "sms");
                b.putString("url", url);
                intent.putExtras(b);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through SMS");
            }
        });

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
        PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share Dialogue");
    }

    /**
     * Plain-text send intent carrying the link. setPackage limits it to that one package, and the
     * chooser title is empty.
     */
    private void shareIntent(String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(shareIntent, ""));

    }

    /**
     * Handles three request codes, each needing a matching result code. 200 brings a picked
     * vehicle back into the replace sheet. 1000 (branches) and 100 (drivers, alerts, POD) both
     * reload the trip.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("vehicle")) {
                    Vehicle vehicle = bundle.getParcelable("vehicle");
                    if (vehicle != null) {
                        if (vehicle.getRegistrationPermitNumber() != null) {
                            et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                            et_vehicleNo.setError(null);
                            // vehicleId is updated only with a registration number, keeping the
                            // field text and the id sent in step.
                            vehicleId = vehicle.get_id();
                        }
                    }
                }
            }
        }

        if (requestCode == 1000 && resultCode == 1000) {
            getData();
        }

        if (requestCode == 100 && resultCode == 100) {
            getData();
        }
    }

    /**
     * Arrival confirmation only asks "are you sure". Yes goes on to the same date and time pickers
     * that end an ETA trip, and the timestamp is sent through endTrip.
     */
    private void confirmArrival() {
        BottomSheetDialog alertDialogBuilder = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        alertDialogBuilder.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to confirm arrival ?");

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("No");

        // These resource strings overwrite the "Yes"/"No" literals set just above, so the
        // resources decide the labels.
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();

                showDatePickerDialog();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * The picker opens on today and its maximum date is now, so no future day can be picked. This
     * activity is the listener, so onDateSet receives the choice.
     */
    private void showDatePickerDialog() {
        try {
            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int day = now.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(now.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Converts the picker's 0-based month to 1-based and stores the date for onTimeSet. For
     * example day 5 with month index 2 stores month_arrival 3. The time picker opens only if the
     * date string parses.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        int month1 = month + 1;
        day_arrival = dayOfMonth;
        month_arrival = month1;
        year_Arrival = year;
        String string1 = dayOfMonth + "-" + month1 + "-" + year;
        try {
            Date date1 = outputDateFormat.parse(string1);
            selectedDateString = inputDateFormat.format(date1);
            showTimePickerDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker starts at the current time and displays 12-hour, but onTimeSet still receives the
     * hour as 0–23.
     */
    private void showTimePickerDialog() {
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog time = new TimePickerDialog(this, this, hour, minute, false);
            time.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:00" from the stored date and picked time, padding single digits.
     * For example hour 7 and minute 5 give "07:05". If checkDate accepts the result, the trip is
     * ended with that timestamp. Otherwise an error dialog reopens the time picker for the same
     * date.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        SimpleDateFormat destinationFormatMidnitght = new SimpleDateFormat("yyyy-MM-dd");
        String twoDigitsMonth, twoDigitsDay, twoDigitsHour, twoDigitsMin;
        if (month_arrival < 9)
            twoDigitsMonth = "0" + month_arrival;
        else
            twoDigitsMonth = "" + month_arrival;

        if (day_arrival < 9)
            twoDigitsDay = "0" + day_arrival;
        else
            twoDigitsDay = "" + day_arrival;

        if (hour < 10)
            twoDigitsHour = "0" + hour;
        else
            twoDigitsHour = "" + hour;

        if (minute < 10)
            twoDigitsMin = "0" + minute;
        else
            twoDigitsMin = "" + minute;

        String selectedTime = year_Arrival + "-" + twoDigitsMonth + "-" + twoDigitsDay + " " + twoDigitsHour + ":" + twoDigitsMin + ":00";
        if (checkDate(selectedTime)) {
            try {
                // The input pattern uses HH, matching the 24-hour value built above. The output
                // pattern writes a literal 'Z' and does no zone conversion.
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                Date dateTemp = inputDateFormat.parse(selectedTime);

                // shift the local time by 5:30 before sending it
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateTemp);
                calendar.add(Calendar.HOUR_OF_DAY, -5);
                calendar.add(Calendar.MINUTE, -30);
                // Calendar.add rolls the date when needed. 14:10 becomes 08:40 the same day, and
                // 03:00 becomes 21:30 the day before.
                String confirmArrivalTime = outputDateFormat.format(calendar.getTime());

                if (trip != null) {
                    if (trip.get_id() != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The timestamp goes as "confirm" to the same endTrip call used for a
                            // plain end. Success closes the screen through onTripEndSuccess.
                            jsonObject.put("confirm", confirmArrivalTime);
                            TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                            tripsDataHelper.endTrip(trip.get_id(), jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Please select valid Time");
            alertDialogBuilder.setTitle("Error");
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showTimePickerDialog();
                }
            });
            alertDialogBuilder.show();
        }
    }

    /**
     * Accepts a picked time no later than six hours after the current time. The current time is
     * round-tripped through a display format without seconds, so it is cut to the minute: at
     * 10:00:40, 16:00:00 is accepted and 16:01:00 is refused. A string that fails to parse returns
     * false.
     */
    private boolean checkDate(String selectedDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");

        boolean isValid = false;
        Date pickedDate = null;
        try {
            pickedDate = simpleDateFormat.parse(selectedDate);
            Log.d("date selected", pickedDate.toString());
            System.out.print("date selected::" + pickedDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(pickedDate);

            // Formatting and reparsing with the same pattern returns the picked time at
            // whole-second precision. The seconds are already zero from onTimeSet.
            Date calandarDate = simpleDateFormat.parse(simpleDateFormat.format(cal.getTime()));

            Calendar calNow = Calendar.getInstance();
            calNow.add(Calendar.HOUR_OF_DAY, 6);
            Date sysDate = displayFormat.parse(displayFormat.format(calNow.getTime()));

            Log.d("sysDate", sysDate.toString());

            // compareTo returns zero or less when the picked time is at or before the limit, which
            // counts as valid.
            int result = calandarDate.compareTo(sysDate);
            if (result <= 0) {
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

    private String checkPref() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferencesTrips = preferences.get(i);
                    if (preferencesTrips != null) {
                        if (preferencesTrips.getKey() != null) {
                            if (preferencesTrips.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                                if (preferencesTrips.getEstimated_time_of_arrival() != null)
                                    return "ETA based on the assumption of " + preferencesTrips.getEstimated_time_of_arrival().getKmph() + " km/h" + " for " + preferencesTrips.getEstimated_time_of_arrival().getHoursPerDay() + " hrs/day travel time. Please contact your admin for further details";
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    private void showEndTripAlert() {

    }


    @Override
    public void onLRUpdated() {
        // A successful document-number update reloads the trip, so the summary line shows the new
        // list.
        getData();
    }

    @Override
    public void onLRUpdateFailed(int errorCode, String errorMessage) {
        // A failed update shows the server message in the one-button error sheet. The edited list
        // is not kept.
        showErrorMessage(errorMessage);
    }

    @Override
    public void onExpiryDateUpdtae(String expiryDate, String updateResponse) {

    }

    @Override
    public void onExpiryUpdateFailed(int errorCode, String errorMessage) {

    }


    /**
     * Dispatches on the type string of the tapped tile. The strings must match those used when the
     * tiles were built in initializeViews. An unknown type does nothing.
     */
    @Override
    public void onActionItemClicked(String type) {

        switch (type) {
            case "drivers":
                gotoDriversList();
                break;
            case "map":
                gotoViewOnMap();
                break;
            case "pings":
                gotoPingsList();
                break;
            case "geofence":
                gotoGeofenceList();
                break;
            case "log":
                gotoTimeLine();
                break;
            case "pod":
                gotoDriverPods();
                break;
            case "idle":
                gotoIdleTimeList();
                break;
        }
    }
}
