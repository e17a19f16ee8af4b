/*
 * Shows a paged, filterable list of trips and lets the user act on single trips from it. Each
 * filter control writes into fields such as status, type, the comma-joined *_in strings, from/to
 * and expiryFrom/expiryTo. getData sends those fields to TripsDataHelper for active trips or to
 * ArchievedTripsDataHelper otherwise, and onTripSuccess rebuilds the LinkedHashMap that the
 * TripAdapter renders. saveFilterState stores the filter choices as Gson JSON under
 * pref_trip_filters, and getSavedFilters reads them back during setup after the intent extras are
 * applied. Child screens return through onActivityResult, which tells them apart by request code
 * and result code, and row actions map an adapter position to a trip through the map's key order.
 */
package in.garrinix.track_and_trace.trips.filter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripHistory;
import in.garrinix.track_and_trace.TripsDataHelper;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterEWBExpiry;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterIdealTime;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.status.AlertStatusListActivity;
import in.garrinix.track_and_trace.status.DriverStatusListActivity;
import in.garrinix.track_and_trace.status.StatusListActivity;
import in.garrinix.track_and_trace.status.TrackingStatusListActivity;
import in.garrinix.track_and_trace.status.model.AlertStatus;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.status.model.TrackingStatus;
import in.garrinix.track_and_trace.trips.AddNewVehicleActivity;
import in.garrinix.track_and_trace.trips.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.TripDetailGps;
import in.garrinix.track_and_trace.trips.VehicleListActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.helper.ArchievedTripsDataHelper;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.trips.model.TripFilter;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.PlaceDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the callback target for the data helpers, the row adapter, both
 * date-range adapters and the date and time pickers. Results from all of these therefore land on
 * this one object and share its fields.
 */
public class TripFilterActivity extends AppCompatActivity implements TripsDataHelper.onTripDevices, TripAdapter.DeviceInterface, View.OnClickListener, ShareLinkHelper.ShareTripCallBack, PlaceDetail.GetPlaceCallback, UpdateLocHelper.UpdateLocCallBack, DateSelectionAdapterIdealTime.IdealDateSelectionCallBack, DatePickerDialog.OnDateSetListener, ArchievedTripsDataHelper.onTripDevices,TimePickerDialog.OnTimeSetListener, ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback, DateSelectionAdapterEWBExpiry.EWBExpiryDateSelectionListener {

    /**
     * Set to this in initializeWidgets, so it is null until onCreate has run. Dialogs and intents
     * built afterwards use it.
     */
    private Context context;

    RecyclerView recyclerViewTrips;
    Branch branchSelected;
    ImageButton btn_addVehicle;

    /**
     * Keyed by trip _id, which drops duplicate ids, and shared by reference with TripAdapter.
     * Adapter positions are turned back into keys through this map's insertion order, so the two
     * must stay in step.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    private TripAdapter tripsListAdapter;
    /**
     * Paging offset passed to the helpers. It goes up by 20 per extra page and is reset to 0
     * whenever a filter or the search text changes.
     */
    private int count = 0;
    /**
     * Key of the selected Status. An empty key, as set by addDefaultStatus, means no status
     * filter.
     */
    private String status = "";
    private String filterText = "";
    StorageUtils storageUtils;
    /**
     * Comma-joined list of selected modes, built from the sim, gps and driver toggles, for example
     * "phone,gps". An empty value means no mode filter.
     */
    private String type = "";
    /**
     * Holds the share or date-range bottom sheet most recently opened, so toggleBottomSheet can
     * dismiss it once a range is chosen.
     */
    private BottomSheetDialog dialog;
    private Status statusSelectred;
    /**
     * Tracking, alert and driver selections from their list screens. Each list is turned into
     * comma-joined key strings that are sent with every request.
     */
    private ArrayList<TrackingStatus> trackingStatusSelectred = new ArrayList<>(); //track
    private ArrayList<AlertStatus> alertStatusSelectred = new ArrayList<>(); //alert
    private ArrayList<AlertStatus> driverStatusSelected = new ArrayList<>(); //driver
    private DateSelectionAdapterIdealTime dateSelectionAdapterIdealTime;

    private DateSelectionAdapterEWBExpiry dateSelectionAdapterEWBExpiry;

    /**
     * consent_in and tracking_in are filled from the tracking selections by their type.
     * setTrackingStatus appends to them, so callers must empty them first.
     */
    private String consent_in = "";
    private String tracking_in = "";

    /**
     * Comma-joined AlertStatus keys; driversStatus_in works the same way for driver statuses. Only
     * the active-trip request sends these two.
     */
    private String alerts_in = "";
    private String driversStatus_in = "";

    ImageView iv_back;
    TextView tv_clear;
    EditText et_search;
    private LinearLayout linearDriverStatus;
    private TextView tvDriverStatus;
    LinearLayout linear_sim, linear_gps, linear_driver_app, linear_status, linear_trackingStatus,
        linear_dates, linear_ewbExpiry, linear_alertStatus, linear_branch;
    TextView tv_sim, tv_gps, tv_driver_app, tv_status, tv_trackingStatus, tv_dates, tv_ewbExpiry, tv_alertStatus, tv_branch;
    /**
     * Labels for the range pickers. Indexes 0 to 3 are preset ranges, 4 opens a custom dialog and
     * 5 clears the range; the switches in onIdealDateSelected and onEWBExpiryDateSelected depend
     * on this order.
     */
    String[] statisticsItems = {"Today", "7 Days", "15 Days", "30 days", "Custom","Show All"};
    private ArrayList<String> strings = new ArrayList<>();
    /**
     * Index into statisticsItems for the created-date range, and the same for the expiry range on
     * the next line. Both start at 5, the "Show All" entry.
     */
    private int datePostion = 5;
    private int ewbExpirydatePostion = 5;
    private String dateRangeType = "custom";
    /**
     * Text label of the custom created-date range. saveFilterState stores it only while
     * custtomDateSelected is true.
     */
    String customDate = "";
    String expiryFrom = "";
    String expiryTo = "";
    String ewbCustomDate = "";
    /**
     * Feature switches read by checkPreferences. They decide which filter chips initializeWidgets
     * hides.
     */
    private boolean isPhoneTrackingEnabled = false;
    private boolean isGpsEnabled = false;
    private boolean isDriverAppEnabled = false;
    private boolean branchModule = false;

    /**
     * Read from the "isActive" extra. When it is absent it stays false, which selects the archived
     * helper and hides the tracking and alert chips.
     */
    boolean isActive;
    private RecyclerView recyclerViewDates;

    private RecyclerView recyclerViewEwbExpiryDates;
    /**
     * True only after a custom range has been submitted. Choosing a preset through the range
     * adapters sets it back to false.
     */
    private boolean custtomDateSelected;
    private boolean ewbCusttomDateSelected;

    /**
     * Route the shared onDateSet callback: fromDate fills et_fromDate, toDate fills et_toDate, and
     * with both false the picked day goes to the confirm-arrival flow.
     */
    private boolean fromDate, toDate;
    SwipeRefreshLayout swipeRefreshLayout;
    boolean isClientAdmin;

    /**
     * Row position and trip remembered for the confirm-arrival flow, so onconfirmarrivalsuccess
     * can end that same trip afterwards.
     */
    int confirm_arrival_position = -1;
    Trip tripSelected = new Trip();
    /**
     * Set from the vehicle picked in the request-200 result and sent as vehicleId in the
     * replace-vehicle request. The value persists across replace dialogs.
     */
    String vehicleId = "";
    /**
     * Created-date bounds as ISO-style strings, or "" when there is no date filter. from ends in
     * T18:30:00.000Z and to ends in T18:29:59.999Z.
     */
    String from = "", to = "";

    /**
     * Arrival day chosen in onDateSet. month_arrival is already converted to 1..12.
     */
    int day_arrival;
    int month_arrival;
    int year_Arrival;

    /**
     * Mode toggles for GPS, SIM and driver app. They are persisted and turned into type by
     * checkFilterType.
     */
    private boolean isGpsChecked = false;
    private boolean isSimChecked = false;
    private boolean isDriverAppChecked = false;

    Trip selectedTrip;
    String label_for_trans_doc_no;
    private EditText et_fromDate;
    private EditText et_toDate;
    TextInputEditText et_vehicleNo;
    SimpleDateFormat simpleDateFormat;
    /**
     * Trip whose expiry is being edited, kept so onExpiryDateUpdtae can patch it in place.
     */
    Trip selectedExpiryEditTrip = null;
    TextInputEditText et_ewb_expiryDate;
    /**
     * Zero-padded day, month and year from the expiry date picker. showEditExpiryDialog assembles
     * them into the expiryDate payload.
     */
    String selectedDay = "";
    String  selectedMonth = "";
    String selectedYear = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trips_filterview);
        // Everything after setContentView, including the first data request, happens in
        // initializeWidgets.
        initializeWidgets();
    }


    private void initializeWidgets() {
        // Runs first because the visibility checks later in this method read the feature flags it
        // sets.
        checkPreferences();
        context = this;
        // Must exist before getSavedFilters and saveFilterState, which both read or write
        // pref_trip_filters through it.
        storageUtils = new StorageUtils(TripFilterActivity.this);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);

        iv_back = findViewById(R.id.iv_back);
        tv_clear = findViewById(R.id.tv_clear);
        iv_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);

        recyclerViewTrips = findViewById(R.id.recyclerViewTrips);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewTrips.setLayoutManager(layoutManager);
        // The adapter receives the same map instance, so later map changes only need
        // notifyDataSetChanged.
        tripsListAdapter = new TripAdapter(this, this, tripsHashMaps);
        recyclerViewTrips.setAdapter(tripsListAdapter);
        tripsListAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page with the current filters.
                count = 0;
                getData();
            }
        });
        setRecycleViewScroll();
        tvDriverStatus = findViewById(R.id.tvDriverStatus);
        linearDriverStatus = findViewById(R.id.linearDriverStatus);
        linearDriverStatus.setOnClickListener(this);
        linear_sim = findViewById(R.id.linear_sim);
        linear_gps = findViewById(R.id.linear_gps);
        linear_driver_app = findViewById(R.id.linear_driver_app);
        linear_status = findViewById(R.id.linear_status);
        linear_trackingStatus = findViewById(R.id.linear_trackingStatus);
        linear_alertStatus = findViewById(R.id.linear_alertStatus);
        linear_branch = findViewById(R.id.linear_branch);
        linear_dates = findViewById(R.id.linear_dates);
        linear_ewbExpiry = findViewById(R.id.linear_ewbExpiry);

        tv_sim = findViewById(R.id.tv_sim);
        tv_gps = findViewById(R.id.tv_gps);
        tv_driver_app = findViewById(R.id.tv_driver_app);
        tv_status = findViewById(R.id.tv_status);
        tv_alertStatus = findViewById(R.id.tv_alertStatus);
        tv_branch = findViewById(R.id.tv_branch);
        tv_dates = findViewById(R.id.tv_dates);
        tv_ewbExpiry = findViewById(R.id.tv_ewbExpiry);
        tv_trackingStatus = findViewById(R.id.tv_trackingStatus);
        et_search = findViewById(R.id.et_search);

        linear_sim.setOnClickListener(this);
        linear_gps.setOnClickListener(this);
        linear_driver_app.setOnClickListener(this);
        linear_status.setOnClickListener(this);
        linear_trackingStatus.setOnClickListener(this);
        linear_alertStatus.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        linear_dates.setOnClickListener(this);
        linear_ewbExpiry.setOnClickListener(this);

        // Copies the labels into a list for the two date-range adapters.
        strings = new ArrayList<>();
        for(int i = 0; i < statisticsItems.length; i++){
            strings.add(statisticsItems[i]);
        }

        // Defaults come first, then intent extras overwrite them, and then the status text is set
        // from the resulting key.
        addDefaultOrg();
        addDefaultStatus();
        getBundleData();
        setStausText();

        // Archived lists have no tracking or alert status filters.
        if(isActive == false){
            linear_trackingStatus.setVisibility(View.GONE);
            linear_alertStatus.setVisibility(View.GONE);

        }

        // The branch chip is shown only to a client admin with the branch module enabled; every
        // other case hides it.
        if(isClientAdmin && branchModule){

        }else{
            linear_branch.setVisibility(View.GONE);
        }
        if(isPhoneTrackingEnabled){

        }else{
            linear_sim.setVisibility(View.GONE);
        }

        if(isGpsEnabled){

        }else{
            linear_gps.setVisibility(View.GONE);
        }

        // The driver status chip needs both the driver app feature and the active list. Without
        // the driver app feature the driver-app mode chip is hidden too.
        if(isDriverAppEnabled){
            if( isActive){

            }else{
                linearDriverStatus.setVisibility(View.GONE);
            }
        }else{
            linear_driver_app.setVisibility(View.GONE);
            linearDriverStatus.setVisibility(View.GONE);
        }


        // Runs after getBundleData, so saved toggles, search text and branch replace the ones from
        // the extras. It also sends the first data request.
        getSavedFilters();

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Each edit resets paging and sends a new request; there is no debounce.
                filter(editable.toString());

            }
        });

    }

    /**
     * Adds infinite scroll to the trip list.
     */
    private void setRecycleViewScroll() {
        recyclerViewTrips.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a downward scroll that reaches the bottom triggers a load. With 40 rows
                // loaded, 40 % 20 == 0, so count moves from 20 to 40 and page three is requested;
                // 37 rows mean the last page was partial and nothing is fetched.
                if(dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // load the next page of 20 when the end of a full page is reached
                        if (tripsHashMaps != null && tripsHashMaps.size() > 0 && ((tripsHashMaps.size() % 20) == 0)) {
                            count = count + 20;
                            getData();
                        }
                    }
                }
            }

        });
    }
    /**
     * Builds an "All" status with an empty key, marks the chip as selected and clears the status
     * filter.
     */
    private void addDefaultStatus() {
        Status status = new Status();
        status.setName("All");
        status.setKey("");
        tv_status.setText("All");
        setStatusColor(linear_status, tv_status, true);
        statusSelectred= status;
        this.status = "";
    }

    /**
     * A new Branch has no _id, so getData sends an empty branch_id.
     */
    private void addDefaultOrg() {
        branchSelected = new Branch();
    }

    /**
     * Each extra is applied only if present, so missing keys keep the defaults set earlier in
     * initializeWidgets.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle != null && bundle.containsKey("isActive")) {
                isActive = bundle.getBoolean("isActive");


            }

            // Toggles taken from the extras are colored right away. getSavedFilters may overwrite
            // them moments later.
            if(bundle.containsKey("gps")){
                isGpsChecked= bundle.getBoolean("gps");
                setStatusColor(linear_gps, tv_gps, isGpsChecked);
            }

            if(bundle.containsKey("driver")){
                isDriverAppChecked= bundle.getBoolean("driver");
                setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);
            }

            if(bundle.containsKey("sim")){
                isSimChecked= bundle.getBoolean("sim");
                setStatusColor(linear_sim, tv_sim, isSimChecked);
            }

            // Setting the search text fires the TextWatcher, which calls filter and sends a
            // request.
            if(bundle.containsKey("filter")){
                filterText = bundle.getString("filter");
                et_search.setText(filterText);
            }
            if(bundle.containsKey("status")){

                // A null parcelable leaves statusSelectred null and skips the label and key
                // update.
                statusSelectred = bundle.getParcelable("status");
                if (statusSelectred != null) {
                    tv_status.setText(statusSelectred.getName());
                    status = statusSelectred.getKey();
                }
            }
            if(bundle.containsKey("type")){
                type = bundle.getString("type");
            }
            // The branch chip is highlighted only when the branch has a non-empty name.
            if(bundle.containsKey("branch")){
                Branch branch = bundle.getParcelable("branch");
                branchSelected = branch;
                if(branch != null) {
                    String name = branchSelected.getName();
                    if(!(name == null || name.equals(""))) {
                        tv_branch.setText(name);
                        setStatusColor(linear_branch, tv_branch, true);
                    }
                }
            }
        }
    }

    /**
     * Puts the status key into the label when one is set, otherwise "All". The chip is always
     * shown as selected.
     */
    private void setStausText() {
        if(status != null && !status.equalsIgnoreCase("")) {
            tv_status.setText(status);
        }else {
            tv_status.setText("All");
        }
        setStatusColor(linear_status, tv_status, true);
    }

    /**
     * Collects every filter field into one request. branch_id stays "" without a selected branch
     * id. The archived helper takes no alert or driver status parameters.
     */
    private void getData() {
        String branch_id ="";

        if(branchSelected!= null && branchSelected.get_id() != null){
            branch_id = branchSelected.get_id();
        }
        if(isActive) {
            new TripsDataHelper(this,this).onTripData(count, status, filterText,
                    type,branch_id, consent_in, tracking_in, from, to, alerts_in,
                    driversStatus_in, expiryFrom, expiryTo);

        }
        else {
            new ArchievedTripsDataHelper(this,this).onTripData(count,status, filterText,
                    type, branch_id, consent_in, tracking_in, from, to, expiryFrom, expiryTo);
        }
    }
    /**
     * Stores the search text and restarts paging from 0.
     */
    private void filter(String filter) {
        filterText = filter;
        count = 0;
        getData();
    }

    @Override
    public void onTripSuccess(int requestCode, ArrayList<Trip> tripArray) {

        swipeRefreshLayout.setRefreshing(false);
        // Clearing first means the map mirrors the shared list exactly, including pages that
        // earlier loads added to it.
        tripsHashMaps.clear();
          if(isActive) {

            if(PrivateExchange.getFilterTripsList() !=null) {
                for (Trip t : PrivateExchange.getFilterTripsList()) {
                    tripsHashMaps.put(t.get_id(), t);
                }
            }
        } else {
            if (PrivateExchange.getArchievedFilterTripsList() != null) {
                for (Trip t : PrivateExchange.getArchievedFilterTripsList()) {
                    tripsHashMaps.put(t.get_id(), t);
                }
            }
        }
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripFailure(final int requestCode, String body) {
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(requestCode, body, this);

    }

    @Override
    public void onTripEndSuccess(Trip tripslist) {
        tripsHashMaps.put(tripslist.get_id(), tripslist);
        tripsListAdapter.notifyDataSetChanged();

    }

    @Override
    public void onconfirmarrivalsuccess() {
        if(tripSelected != null && !tripSelected.isNoActions()) {
            if (!tripSelected.isAutoEnd()) {
                endTrips(confirm_arrival_position);
            }
        }

    }

    @Override
    public void onTripEndFailure(final int requestCode, String body) {
        NetworkErrorHandler.handleErrorMessage(requestCode, body, this);
        if(body.equalsIgnoreCase("sucess")) {
            getData();
        }
    }

    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(context, "Pings added successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAddPingsFailure(int responseCode, String body) {

    }

    @Override
    public void onExpiryDateUpdtae(String tripId, String expiryDate) {
        if(selectedExpiryEditTrip != null && selectedExpiryEditTrip.get_id() != null
                && tripId != null && selectedExpiryEditTrip.get_id().equalsIgnoreCase(tripId)){
            if(selectedExpiryEditTrip.geteWayBillDetails() != null){
                selectedExpiryEditTrip.geteWayBillDetails().setExpiryDate(expiryDate);
                tripsListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String response) {

    }

    @Override
    public void onTripStartSuccess(Trip info, TripStart tripInfo) {

    }

    @Override
    public void onTripStartFailure(int requestCode, String response) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trips) {

    }

    @Override
    public void onTripAttachDeviceFailure(int requestCode, String response) {

    }


    @Override
    public void clickItem(String itemId) {
        Trip trip = tripsHashMaps.get(itemId);
        if (trip != null) {
            if (trip.getMode().equalsIgnoreCase("gps")) {
                Intent intent = new Intent(this, TripDetailGps.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 100);
            } else if (trip.getMode().equalsIgnoreCase("driver")) {
                Intent intent = new Intent(this, TripDetailGps.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 100);
            } else if (trip.getMode().equalsIgnoreCase("phone")) {
                Intent intent = new Intent(this, TripHistory.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void endTrip(final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");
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
                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                bottomSheetDialog.dismiss();
                // Turns the adapter position into a map key by the map's key order.
                String itemKey = (String) tripsHashMaps.keySet().toArray()[position];
                Trip trip = tripsHashMaps.get(itemKey);
                // Example: a trip with an estimated arrival that is neither auto-ending nor
                // no-action stores its position and trip and opens the date picker instead of
                // ending.
                if(trip != null && trip.getExpectedTimeofArrival() != null){

                    if(trip.isAutoEnd()){
                        endTrips(position);
                    }else {
                        if(trip.isNoActions()) {
                            endTrips(position);
                        }else {
                            if (trip.getExpectedTimeofArrival().getEstimated() != null) {
                                confirm_arrival_position = position;
                                tripSelected = trip;
                                showDatePickerDialog();
                            } else {
                                endTrips(position);
                            }
                        }
                    }
                }else {
                    endTrips(position);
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

    @Override
    public void confirmArrival(final int positon) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to confirm arrival ?");
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                String itemKey = (String) tripsHashMaps.keySet().toArray()[positon];
                Trip trip = tripsHashMaps.get(itemKey);
                // Stored for onconfirmarrivalsuccess, which later ends the trip at this position.
                confirm_arrival_position = positon;
                tripSelected = trip;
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
     * Date picker for ending or confirming a trip. The max date blocks any day after today. The
     * fromDate/toDate flags are cleared here, so onDateSet sends the result to the arrival
     * path.
     */
    private void showDatePickerDialog() {
        fromDate = false;
        toDate = false;
        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
                    mYear, mMonth, mDay);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onShareClicked(int pos) {
        if(tripsHashMaps != null && tripsHashMaps.size() > pos) {
            String itemKey = (String) tripsHashMaps.keySet().toArray()[pos];
            Trip model = tripsHashMaps.get(itemKey);

            String tripId = "";
            String deviceId = "";
            // Either id stays "" when its object or _id is missing. deviceId is not sent in the
            // request.
            if(model.getTripIdObject() != null && model.getTripIdObject().get_id() != null) {
                tripId = model.getTripIdObject().get_id();
            }

            if(model.getTripDeviceId() != null && model.getTripDeviceId().get_id() != null ){
                deviceId = model.getTripDeviceId().get_id();

            }

            if(tripId != null && deviceId != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    new ShareLinkHelper(this, this).getUUId(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onShareLinkUUIDFailed(String errorMessage) {

    }

    @Override
    public void onUUIDSuccess(JSONObject jsonObject) {

        if (jsonObject != null && jsonObject.has("url")) {
            try {
                openShareDialog(jsonObject.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Offers three ways to pass the link on: the share icon, ShareVia for email and ShareVia for
     * SMS. Each ShareVia call passes a "type" and the url.
     */
    private void openShareDialog(final String url) {
        PrivateExchange.getmInstance().logCustom("Trips Filter Page: Share Trip Dialogue Opened");
        View dialogView = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        final TextView tv_shareLink = dialogView.findViewById(R.id.tv_shareLink);
        RelativeLayout relative_email = dialogView.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = dialogView.findViewById(R.id.relative_sms);
        ImageView iv_share = dialogView.findViewById(R.id.iv_share);
        // An empty or null url leaves the layout's default text. That text is what the share icon
        // sends.
        if(url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the text shown in the view, not the url argument.
                shareIntent(tv_shareLink.getText().toString());
                PrivateExchange.getmInstance().logCustom("Trip Share through share");
            }
        });
        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "email");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through Email");
            }
        });
        relative_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "sms");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through SMS");
            }
        });
        // Stored in the shared dialog field, so toggleBottomSheet would also dismiss this sheet.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);
        dialog.show();
    }

    /**
     * Ignores positions that are out of range. driver and phone trips are ended by trip id with an
     * empty body and the flag true. Other modes send "fromTrips": true plus the device id when the
     * trip has one, with the flag false.
     */
    private void endTrips(int position) {
        if(tripsHashMaps.size() > position) {
            String itemKey = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(itemKey);
            if(trip != null && (trip.getMode().equalsIgnoreCase("driver") || trip.getMode().equalsIgnoreCase("phone"))) {
                new TripsDataHelper(this,this).endTrip(new JSONObject(), trip.getTripIdObject().get_id(), true);
            }else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fromTrips", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A clientDevice object takes precedence. clientDeviceId is sent only when there
                // is no such object and the plain id string is set.
                if(trip.getClientDevice() != null) {
                    if(trip.getClientDevice().getDeviceId() != null) {
                        String deviceId = trip.getClientDevice().getDeviceId();
                        try {
                            jsonObject.put("deviceId", deviceId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(trip.getClientDeviceIdString() != null) {
                    String clientDeviceId = trip.getClientDeviceIdString();
                    try {
                        jsonObject.put("clientDeviceId", clientDeviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                new TripsDataHelper(this,this).endTrip(jsonObject, trip.getTripIdObject().get_id(), false);
            }
        }
    }



    @Override
    public void onLocationFromEdit(int pos) {
        if (pos > -1) {
            String itemKey = (String) tripsHashMaps.keySet().toArray()[pos];
            Trip model = tripsHashMaps.get(itemKey);
            if (model != null) {
                if(model.isAutoEnd() && model.isNoActions()){
                    return;
                }
            }
            if (model != null && model.getTimeLines() != null && model.getTimeLines().getEnd() == null) {
                selectedTrip = model;
                showAutoCompletePopUp(1200);
            }
        }


    }

    /**
     * Initializes Places once with ApiConstants.MAP_API_KEY, then opens the overlay autocomplete
     * limited to the fields and countries from PrivateExchange. Any exception is only printed, so
     * no picker appears.
     */
    private void showAutoCompletePopUp(int code) {

        try {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countries = PrivateExchange.getCountryList();

            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fields)
                    .setCountries(countries)
                    .build(this);
            // The code doubles as the tracking-status request code. onActivityResult tells them
            // apart because autocomplete returns RESULT_OK while the status list returns its own
            // code.
            startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationToEdit(int pos) {
        if (pos > -1) {
            String itemKey = (String) tripsHashMaps.keySet().toArray()[pos];
            Trip model = tripsHashMaps.get(itemKey);
            if (model != null) {
                if(model.isAutoEnd() && model.isNoActions()){
                    return;
                }
            }
            if (model != null && model.getTimeLines() != null && model.getTimeLines().getEnd() == null) {
                selectedTrip = model;
                showAutoCompletePopUp(1300);
            }
        }
    }

    @Override
    public void onViewAlertClicked(int position) {
        if(position >-1){
            String itemKey = (String)tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(itemKey);
            if(trip != null) {
                PrivateExchange.getmInstance().logCustom("View Alerts");
                Intent intent = new Intent(this, AlertsTabsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onInstantAlertClicked(int position) {

    }

    @Override
    public void onTimeSlotChecked(int position, boolean checked) {

    }

    @Override
    public void onAddPingsClicked(int position) {
        if(tripsHashMaps != null && tripsHashMaps.size() > position) {
            String tripId = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(tripId);
            if(trip != null && trip.get_id() != null) {

                showAddPingsDialog(trip.get_id());
            }
        }
    }



    @Override
    public void onReplaceVehicleClicked(int position) {
        if(tripsHashMaps != null && tripsHashMaps.size() > position) {
            String tripId = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(tripId);
            showReplaceVehicleDialog(trip);
        }
    }

    @Override
    public void ReplaceVehicleSuccess(JSONObject jsonObject) {
        getData();
    }

    @Override
    public void ReplaceVehicleFailure(int statusCode, String errorMessage) {
        showErrorMessage(errorMessage);
    }

    /**
     * The mode decides whether the vehicle list is opened with a gps type. The chosen vehicle
     * comes back through the request-200 result into et_vehicleNo and vehicleId.
     */
    private void showReplaceVehicleDialog(final Trip trip) {

        String type = "";
        if(trip != null && trip.getMode() != null)
            type = trip.getMode();

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        bottomSheetDialog.setContentView(view);

        // Single-element arrays let the anonymous listeners change these values. -1 means no
        // spinner selection has happened yet.
        final String[] reason = {""};
        final int[] reason_position = {-1};
        // Kept in a field so onActivityResult can fill it when the vehicle picker returns.
        et_vehicleNo = view.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = view.findViewById(R.id.btn_addVehicle);
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddNewVehicleActivity.class);
                startActivityForResult(intent, 200);

            }
        });
        final String finalType = type;

        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, VehicleListActivity.class);
                // Only gps trips pass a "type" extra to the vehicle list.
                if(finalType.equalsIgnoreCase("gps")){
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "gps");
                    intent.putExtras(bundle);
                }

                startActivityForResult(intent, 200);
            }
        });

        final TextInputLayout til_reason = view.findViewById(R.id.til_reason);
        final TextInputEditText et_reason = view.findViewById(R.id.et_reason);
        til_reason.setVisibility(View.GONE);

        Spinner spinner = view.findViewById(R.id.spinner_reasons);
        ArrayAdapter<String> aa = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner.setAdapter(aa);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                 // Spinner index 2 needs a typed reason, so only then is the text field shown.
                 if(i == 2){
                    til_reason.setVisibility(View.VISIBLE);
                }else{
                    til_reason.setVisibility(View.GONE);
                }
                reason[0] = adapterView.getSelectedItem().toString();
                reason_position[0] = i;
                Log.d("Trip", "onItemSelected: reason "+reason[0]);
                Log.d("Trip", "onItemSelected: position "+reason_position[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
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
                boolean isValid = true;

                String vehicle = et_vehicleNo.getText().toString();
                String reason_text = "";
                if(vehicle.equalsIgnoreCase("")){
                    et_vehicleNo.setError("Vehicle No required");
                    isValid = false;
                }
                // Index 0 is treated as "no reason chosen" and rejected like -1. For index 2 the
                // typed text is sent; otherwise the spinner label is sent.
                if(reason_position[0] == -1 || reason_position[0] == 0){
                    Toast.makeText(context,"Please select Reason",Toast.LENGTH_LONG).show();

                    isValid = false;
                }else if(reason_position[0] == 2){
                    if(et_reason.getText().toString().equalsIgnoreCase("")){
                        et_reason.setError("Reason required");
                        isValid = false;
                    }else {
                        reason_text = et_reason.getText().toString();
                    }
                }else {
                    reason_text = reason[0];

                }

                if(isValid){
                    JSONObject postObj = new JSONObject();

                    try {
                        // vehicleId comes from the last vehicle picked through the request-200
                        // result, not from the text field.
                        postObj.put("vehicleId", vehicleId);
                        postObj.put("reason", reason_text);
                        Log.d("Replace ", "onClick: "+postObj);
                        String tripId = "";
                        // Prefers the id inside getTripIdObject and falls back to getTripIdString;
                        // tripId stays "" if neither is set.
                        if(trip != null){
                            if(trip.getTripIdObject() != null){
                                if(trip.getTripIdObject().get_id() != null)
                                    tripId = trip.getTripIdObject().get_id();
                            }else{
                                if(trip.getTripIdString() != null)
                                    tripId = trip.getTripIdString();
                            }
                        }
                        // The sheet closes right after the request is sent. The result comes back
                        // through ReplaceVehicleSuccess or ReplaceVehicleFailure.
                        new ReplaceVehilceHelper(TripFilterActivity.this,context).ReplaceVehicle(postObj, tripId);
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
     * Accepts 1 to 100 inclusive. Integer.parseInt throws NumberFormatException for text that is
     * not an int or is out of int range, and this handler catches it and shows the range error.
     */
    public void showAddPingsDialog(final String trip_id) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        bottomSheetDialog.setContentView(view);
        final TextInputEditText et_pings = view.findViewById(R.id.et_pings);

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String pings = et_pings.getText().toString();
                if(pings != null) {
                    if(!pings.equalsIgnoreCase("")) {
                        int pings_int;
                        try {
                            pings_int = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                            return;
                        }
                        if (pings_int > 0 && pings_int <= 100) {
                            addPings(trip_id, pings_int);
                            bottomSheetDialog.dismiss();
                        }else {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                        }
                    }else {
                        et_pings.setError("Pings can't be empty");
                    }
                }else {
                    et_pings.setError("Pings required");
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
     * The result arrives through onAddPingsSuccess, which shows a toast, or onAddPingsFailure,
     * which does nothing.
     */
    private void addPings(String trip_id, int pings) {
        new TripsDataHelper(this,this).addPings(trip_id,pings);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Vehicle picker: fills the replace dialog field and remembers the vehicle _id for the
        // request.
        if (requestCode == 200 && resultCode == 200) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("vehicle")) {
                    Vehicle vehicle = bundle.getParcelable("vehicle");
                    if (vehicle != null && vehicle.getRegistrationPermitNumber() != null) {
                        et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                        et_vehicleNo.setError(null);
                        vehicleId = vehicle.get_id();
                    }
                }
            }
        }
        // Detail and alert screens ask for a reload by returning 100.
        if (requestCode == 100 && resultCode == 100) {
            getData();
        }
        // Branch picker: a branch with no name is ignored and does not replace the current one.
        if(requestCode == 1000 && resultCode == 1000){
            if(data!= null) {
                Bundle bundle = data.getExtras();
                if(bundle.containsKey("branch")){
                    Branch branch = bundle.getParcelable("branch");
                    if(branch != null){
                        if (branch.getName() != null && !branch.getName().equals("")) {
                            tv_branch.setText(branch.getName());
                            setStatusColor(linear_branch, tv_branch, true);
                            branchSelected = branch;
                            getData();
                        }
                    }
                }
            }
        }

        // Status picker: updates the label, the status key and the stored Status, then reloads.
        if(requestCode == 1100 && resultCode == 1100){
            if(data!= null) {
                Bundle bundle = data.getExtras();
                if(bundle.containsKey("status")){
                    Status status = bundle.getParcelable("status");
                    if(status != null){
                        tv_status.setText(status.getName());
                        setStatusColor(linear_status, tv_status, true);
                        statusSelectred = status;
                        this.status = status.getKey();
                        getData();
                    }
                }
            }
        }
        // Tracking status picker: copies the returned list into the field, empties the joined
        // strings and rebuilds them. A null list ends up as an empty selection.
        if(requestCode == 1200 && resultCode == 1200){
            if(data!= null) {
                Bundle bundle = data.getExtras();
                ArrayList<TrackingStatus> trackingStatus;
                if(bundle.containsKey("status")){
                    trackingStatus = bundle.getParcelableArrayList("status");
                    if(trackingStatusSelectred == null){
                        trackingStatusSelectred = new ArrayList<>();
                    }
                    trackingStatusSelectred.clear();
                    if(trackingStatus != null) {
                        trackingStatusSelectred.addAll(trackingStatus);
                    }
                    // Must be cleared here because setTrackingStatus appends to any value already
                    // present.
                    consent_in = "";
                    tracking_in = "";
                    setTrackingStatus(trackingStatusSelectred);
                }
            }
        }
        if(requestCode == 1300 && resultCode == 1300){
            if(data!= null) {
                Bundle bundle = data.getExtras();
                ArrayList<AlertStatus> alertStatus;
                if(bundle.containsKey("status")){
                    alertStatus = bundle.getParcelableArrayList("status");
                    if(alertStatusSelectred == null){
                        alertStatusSelectred = new ArrayList<>();
                    }
                    alertStatusSelectred.clear();
                    if(alertStatus != null) {
                        alertStatusSelectred.addAll(alertStatus);
                    }
                    // Cleared for the same reason before setAlertStatus appends the new keys.
                    alerts_in = "";
                    setAlertStatus(alertStatusSelectred);
                }
            }
        }
        if(requestCode == 1600 && resultCode == 1600){
            if(data!= null) {
                Bundle bundle = data.getExtras();
                ArrayList<AlertStatus> driver_status;
                if(bundle.containsKey("status")){
                    driver_status = bundle.getParcelableArrayList("status");
                    if(driverStatusSelected == null) {
                        driverStatusSelected = new ArrayList<>();
                    }
                    driverStatusSelected.clear();
                    if(driver_status != null)
                    driverStatusSelected.addAll(driver_status);
                    // Cleared before setDriverStatus appends the new keys.
                    driversStatus_in = "";
                    setDriverStatus(driverStatusSelected);
                }
            }
        }
        // Place autocomplete for the origin edit, started under code 1200, goes to getPlaceDetails
        // as a "from" update.
        if (resultCode == RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place,true);
        }

        // Place autocomplete for the destination edit, started under code 1300, goes to
        // getPlaceDetails as a "to" update.
        if (resultCode == RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place,false);
        }

        // Runs after every result, including cancelled ones, so the stored filter always matches
        // the fields.
        saveFilterState();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the flag to a code: 100 for origin and 200 for destination. onSuccess receives the code
     * back as its type.
     */
    private void getPlaceDetails(Place place, boolean status) {
        int code = 100;
        if(status){
            code = 100;
        }else{
            code = 200;
        }
        PlaceDetail placeDetail = new PlaceDetail(this,this, code, place);
        placeDetail.parsePlaceDetail();
    }

    /**
     * Appends each selection's value to consent_in or tracking_in by type and ignores other types.
     * Example: consent "A", tracking "B", consent "C" give consent_in "A,C", tracking_in "B" and
     * the label "<first key>+2". An empty or null list resets everything; a request is sent either
     * way.
     */
    private void setTrackingStatus(ArrayList<TrackingStatus> trackingStatusSelectred) {

        if(trackingStatusSelectred != null) {

            if (trackingStatusSelectred.size() > 0) {
                for (int i = 0; i < trackingStatusSelectred.size(); i++) {
                    TrackingStatus tracking = trackingStatusSelectred.get(i);

                    // Matching ignores case, so "Consent" and "consent" both count.
                    if (tracking.getType().equalsIgnoreCase("consent")) {

                        if (consent_in.length() > 0) {
                            consent_in += "," + tracking.getValue();
                        } else {
                            consent_in = tracking.getValue();
                        }
                    } else if (tracking.getType().equalsIgnoreCase("tracking")) {

                        if (tracking_in.length() > 0) {
                            tracking_in += "," + tracking.getValue();
                        } else {
                            tracking_in = tracking.getValue();
                        }
                    }
                }

                TrackingStatus tracking = trackingStatusSelectred.get(0);
                tv_trackingStatus.setText(tracking.getKey());
                if (trackingStatusSelectred.size() > 1) {
                    int remaining = trackingStatusSelectred.size() - 1;
                    tv_trackingStatus.setText(tracking.getKey() + "+" + remaining);
                }
                setStatusColor(linear_trackingStatus, tv_trackingStatus, true);
            } else {
                consent_in = "";
                tracking_in = "";
                tv_trackingStatus.setText("Tracking Status");
                setStatusColor(linear_trackingStatus, tv_trackingStatus, false);
            }
        }else {
            consent_in = "";
            tracking_in = "";
            tv_trackingStatus.setText("Tracking Status");
            setStatusColor(linear_trackingStatus, tv_trackingStatus, false);
        }
        getData();
    }

    /**
     * Joins the alert keys into alerts_in but labels the chip with the first entry's value plus a
     * count of the rest. Callers must empty alerts_in first, and a request is always sent.
     */
    private void setAlertStatus(ArrayList<AlertStatus> alertStatusSelectred) {

        if(alertStatusSelectred != null) {
            if (alertStatusSelectred.size() > 0) {
                for (int i = 0; i < alertStatusSelectred.size(); i++) {
                    AlertStatus alert = alertStatusSelectred.get(i);
                    if (alerts_in.length() > 0) {
                        alerts_in += "," + alert.getKey();
                    } else {
                        alerts_in = alert.getKey();
                    }
                }
                AlertStatus alert = alertStatusSelectred.get(0);
                tv_alertStatus.setText(alert.getValue());
                if (alertStatusSelectred.size() > 1) {
                    int remaining = alertStatusSelectred.size() - 1;
                    tv_alertStatus.setText(alert.getValue() + "+" + remaining);
                }
                setStatusColor(linear_alertStatus, tv_alertStatus, true);
            } else {
                alerts_in = "";
                tv_alertStatus.setText("Alert Status");
                setStatusColor(linear_alertStatus, tv_alertStatus, false);
            }
        }else {
            alerts_in = "";
            tv_alertStatus.setText("Alert Status");
            setStatusColor(linear_alertStatus, tv_alertStatus, false);
        }
        getData();
    }

    /**
     * Same pattern as setAlertStatus for driver statuses, writing driversStatus_in and
     * tvDriverStatus.
     */
    private void setDriverStatus(ArrayList<AlertStatus> driverStatusSelected) {

        if(driverStatusSelected != null) {
            if (driverStatusSelected.size() > 0) {
                for (int i = 0; i < driverStatusSelected.size(); i++) {
                    AlertStatus driver = driverStatusSelected.get(i);
                    if (driversStatus_in.length() > 0) {
                        driversStatus_in += "," + driver.getKey();
                    } else {
                        driversStatus_in = driver.getKey();
                    }
                }
                AlertStatus driver = driverStatusSelected.get(0);
                tvDriverStatus.setText(driver.getValue());
                if (driverStatusSelected.size() > 1) {
                    int remaining = driverStatusSelected.size() - 1;
                    tvDriverStatus.setText(driver.getValue() + "+" + remaining);
                }
                setStatusColor(linearDriverStatus, tvDriverStatus, true);
            } else {
                driversStatus_in = "";
                tvDriverStatus.setText("Driver Status");
                setStatusColor(linearDriverStatus, tvDriverStatus, false);
            }
        }else {
            driversStatus_in = "";
            tvDriverStatus.setText("Driver Status");
            setStatusColor(linearDriverStatus, tvDriverStatus, false);
        }
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.linear_sim:
                // A toggle recolors the chip, updates tracking-status visibility, rebuilds type
                // (which sends a request) and saves the filter.
                isSimChecked = !isSimChecked;
                PrivateExchange.getmInstance().logCustom("Trips Filter: SIM Clicked");
                setStatusColor(linear_sim, tv_sim, isSimChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;

            case R.id.linear_gps:
                PrivateExchange.getmInstance().logCustom("Trips Filter: GPS Clicked");
                isGpsChecked = !isGpsChecked;
                setStatusColor(linear_gps, tv_gps, isGpsChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;
            case R.id.linearDriverStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Driver Status Clicked");
                Intent driverStatusIntent = new Intent(this, DriverStatusListActivity.class);
                Bundle driverStatusbundle = new Bundle();
                // Current selections are passed in so the list screen can show them as checked.
                driverStatusbundle.putParcelableArrayList("driverStatus", driverStatusSelected);
                driverStatusIntent.putExtras(driverStatusbundle);
                startActivityForResult(driverStatusIntent, 1600);
                break;

            case R.id.linear_driver_app:
                PrivateExchange.getmInstance().logCustom("Trips Filter: DRIVER APP Clicked");

                isDriverAppChecked = !isDriverAppChecked;
                setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;

            case R.id.linear_status:
                Intent intent = new Intent(this, StatusListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("status", statusSelectred);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1100);
                break;

            case R.id.linear_alertStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Alert Status Clicked");
                Intent alertStatusIntent = new Intent(this,AlertStatusListActivity.class);
                Bundle alertStatusBundle = new Bundle();
                alertStatusBundle.putParcelableArrayList("alertstatus", alertStatusSelectred);
                alertStatusIntent.putExtras(alertStatusBundle);
                startActivityForResult(alertStatusIntent,1300);
                break;

            case R.id.linear_branch:
                PrivateExchange.getmInstance().logCustom("Trips Filter: branch Clicked");
                Intent branchintent = new Intent(this, BranchListActivity.class);
                Bundle branchbundle = new Bundle();
                branchbundle.putParcelable("branch", branchSelected);
                branchintent.putExtras(branchbundle);
                startActivityForResult(branchintent, 1000);
                break;


            case R.id.linear_dates:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Created Date Clicked");
                openDateDialog();
                break;
            case R.id.linear_trackingStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Tracking Status Clicked");
                Intent trackingStatusIntent = new Intent(this,TrackingStatusListActivity.class);
                Bundle tracingStatusBundle = new Bundle();
                tracingStatusBundle.putParcelableArrayList("status", trackingStatusSelectred);
                trackingStatusIntent.putExtras(tracingStatusBundle);
                startActivityForResult(trackingStatusIntent,1200);

                break;

            case R.id.linear_ewbExpiry:
                PrivateExchange.getmInstance().logCustom("Trips Filter: EWB Expiry Date filter Clicked");
                openEwbExpiryDateDialog();
                break;

            case R.id.tv_clear:
                // Resets every filter to its default, saves that state and reloads.
                PrivateExchange.getmInstance().logCustom("Trips Filter: Filter Cleared");

                setDefaults();
                break;


        }
    }

    /**
     * Same 3-column grid as openDateDialog, but its choices go to onEWBExpiryDateSelected.
     */
    private void openEwbExpiryDateDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewEwbExpiryDates = dialogView.findViewById(R.id.recyclerViewDates);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewEwbExpiryDates.setLayoutManager(mLayoutManager);
        recyclerViewEwbExpiryDates.setHasFixedSize(true);

        setEwbExpiryAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);
        dialog.show();

    }

    /**
     * A new adapter is built with the stored position each time, so the grid shows the current
     * choice as selected.
     */
    private void setEwbExpiryAdapterWithPosition() {
        dateSelectionAdapterEWBExpiry = new DateSelectionAdapterEWBExpiry(context, strings, ewbExpirydatePostion);
        if(recyclerViewEwbExpiryDates != null) {
            recyclerViewEwbExpiryDates.setAdapter(dateSelectionAdapterEWBExpiry);
        }
        dateSelectionAdapterEWBExpiry.setDateSelectionCallBack(this);
    }

    /**
     * Shows the created-date presets in a 3-column grid; a tap arrives through
     * onIdealDateSelected.
     */
    private void openDateDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = dialogView.findViewById(R.id.recyclerViewDates);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDates.setLayoutManager(mLayoutManager);
        recyclerViewDates.setHasFixedSize(true);

        setIdealAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(dialogView);
        dialog.show();

    }

    private void setIdealAdapterWithPosition() {
        dateSelectionAdapterIdealTime = new DateSelectionAdapterIdealTime(context, strings, datePostion);
        if(recyclerViewDates != null) {
            recyclerViewDates.setAdapter(dateSelectionAdapterIdealTime);
        }
        dateSelectionAdapterIdealTime.setDateSelectionCallBack(this);

    }

    /**
     * Net effect: GPS on with SIM off hides the tracking chip; in every other case it is shown for
     * active lists. For archived lists it is left as it is unless it must be hidden.
     */
    private void setVisibilityForTrackingStatus() {
        if(isGpsChecked && !isSimChecked){
            linear_trackingStatus.setVisibility(View.GONE);
        }
        if(isGpsChecked && isSimChecked){

            if(isActive) {
                linear_trackingStatus.setVisibility(View.VISIBLE);
            }
        }
        if(!isGpsChecked && isSimChecked){

            if(isActive) {
                linear_trackingStatus.setVisibility(View.VISIBLE);
            }
        }
        if(!isGpsChecked && !isSimChecked){
            if(isActive) {
                linear_trackingStatus.setVisibility(View.VISIBLE);
            }
        }
        if(!isGpsChecked ){

            if(isActive) {
                linear_trackingStatus.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Clears search, date and expiry bounds, mode toggles, status, branch and the tracking, alert
     * and driver selections. It does not change datePostion, ewbExpirydatePostion or the
     * custom-date flags.
     */
    private void setDefaults(){
        addDefaultStatus();
        addDefaultOrg();
        branchSelected = new Branch();
        tv_branch.setText("Select Branch");
        setStatusColor(linear_branch, tv_branch, false);
        setStatusColor(linear_driver_app, tv_driver_app, false);
        setStatusColor(linear_sim, tv_sim, false);
        setStatusColor(linear_gps, tv_gps, false);
        setStatusColor(linear_dates, tv_dates, false);
        setStatusColor(linear_trackingStatus, tv_trackingStatus, false);
        setStatusColor(linear_alertStatus, tv_alertStatus, false);
        setStatusColor(linearDriverStatus, tvDriverStatus, false);
        setStatusColor(linear_ewbExpiry, tv_ewbExpiry, false);
        tv_trackingStatus.setText("Tracking Status");
        tv_alertStatus.setText("Alert Status");
        tvDriverStatus.setText("Driver Status");
        tv_dates.setText("Created Date");
        tv_ewbExpiry.setText(getString(R.string.ewb_expiryDate));
        driverStatusSelected = new ArrayList<>();
        alertStatusSelectred = new ArrayList<>();
        // Emptying the search box fires the TextWatcher, which sends a request of its own before
        // the final getData.
        et_search.setText("");
        from = "";
        to= "";
        expiryFrom = "";
        expiryTo = "";
        filterText = "";
        consent_in = "";
        tracking_in = "";
        alerts_in = "";
        driversStatus_in = "";
        count = 0;
        isGpsChecked = false;
        isSimChecked = false;
        isDriverAppChecked = false;
        type = "";
        // Active lists show the tracking chip again; archived lists hide the driver status chip.
        if(isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        }else {
            linearDriverStatus.setVisibility(View.GONE);
        }
        if(trackingStatusSelectred != null){
            trackingStatusSelectred.clear();
        }

        saveFilterState();
        getData();

    }

    /**
     * Joins the checked modes in a fixed order. Example: SIM and driver checked with GPS off gives
     * "phone,driver"; nothing checked gives "" and no mode filter.
     */
    private void checkFilterType() {
        String type_gps = "";
        if (isSimChecked) {
            type_gps = "phone";
        }
        if (isGpsChecked) {
            if (type_gps.length() > 0) {
                type_gps += ",gps";
            } else {
                type_gps = "gps";
            }

        }
        if (isDriverAppChecked) {
            if (type_gps.length() > 0) {
                type_gps += ",driver";
            } else {
                type_gps = "driver";
            }
        }
        type = type_gps;
        getData();
    }


    /**
     * true applies the selected background with white text; false applies the unselected
     * background with grey text. Null views are skipped.
     */
    private void setStatusColor(LinearLayout layout, TextView textView, boolean status) {

        if (status) {
            if(layout != null)
            layout.setBackgroundResource(R.drawable.filter_select);

            if(textView != null)
            textView.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            if(layout != null)
            layout.setBackgroundResource(R.drawable.filter_unselect);

            if(textView != null)
            textView.setTextColor(Color.parseColor("#ADADAD"));
        }
    }


    @Override
    public void onBackPressed() {
        setDataBack();
        super.onBackPressed();

    }

    private void setDataBack() {
        saveFilterState();
    }

    /**
     * Sends the text as plain text, limited to one fixed app package, through a chooser with an
     * empty title.
     */
    private void shareIntent(String refer_code) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, refer_code);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sendIntent, ""));
    }


    @Override
    public void onSuccess(int type, Address addressModel, Place place, int size) {
        if (type == 100) {
            LatLng latLng = place.getLatLng();
            double longitude = latLng.longitude;
            double latitude = latLng.latitude;

            List<Double> coordinates = new ArrayList<>(2);
            coordinates.add(0, longitude);
            coordinates.add(1, latitude);

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setName(place.getAddress().toString());
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject locationObject = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(0, longitude);
                array.put(1, latitude);
                locationObject.put("location", array);
                JSONObject object = new JSONObject();
                object.put("name", place.getAddress().toString());
                locationObject.put("locationInfo", object);
                jsonObject.put("from", locationObject);
                // Without a selectedTrip holding a trip id object, the place is parsed but no
                // request is sent.
                if(selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String tripId = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this,this).updateLocation(jsonObject, tripId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Destination branch, built the same way but under the "to" key.
            LatLng latLng = place.getLatLng();
            double longitude = latLng.longitude;
            double latitude = latLng.latitude;

            List<Double> coordinates = new ArrayList<>(2);
            coordinates.add(0, longitude);
            coordinates.add(1, latitude);

            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setName(place.getAddress().toString());
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject locationObject = new JSONObject();
                JSONArray array = new JSONArray();
                array.put(0, longitude);
                array.put(1, latitude);
                locationObject.put("location", array);
                JSONObject object = new JSONObject();
                object.put("name", place.getAddress().toString());
                locationObject.put("locationInfo", object);
                jsonObject.put("to", locationObject);
                if(selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String tripId = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this,this).updateLocation(jsonObject, tripId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onUpdateLocSuccess() {
        PrivateExchange.getmInstance().logCustom("Trips Filter: Location Updated Successfully");
        getData();
    }

    @Override
    public void onUpdateLocFailed(String errorMessage) {

    }

    /**
     * Saves every filter field as Gson JSON under pref_trip_filters. Custom-date labels are stored
     * only while their custom flag is true.
     */
    private void saveFilterState() {
        String searchstring = "";
        if (et_search != null) {
            searchstring = et_search.getText().toString();
            if(searchstring.equalsIgnoreCase("")) {
                searchstring = "";
            }
        }
        TripFilter filter = new TripFilter();
        filter.setSearchText(searchstring);
        filter.setGpsSelected(isGpsChecked);
        filter.setSimSelected(isSimChecked);
        filter.setDriverAppSelected(isDriverAppChecked);
        filter.setStatus(statusSelectred);
        filter.setDatePosition(datePostion);
        filter.setCustomDateSelected(custtomDateSelected);
        if(custtomDateSelected) {
            filter.setCustomDate(customDate);
        }
        filter.setCustomFrom(from);
        filter.setCustomTo(to);
        filter.setDatePositionExpiry(ewbExpirydatePostion);
        filter.setCustomDateSelectedExpiry(ewbCusttomDateSelected);
        if(ewbCusttomDateSelected) {
            filter.setCustomDateExpiry(ewbCustomDate);
        }
        filter.setCustomFromExpiry(expiryFrom);
        filter.setCustomToExpiry(expiryTo);
        if(trackingStatusSelectred != null)
        filter.setTrackingStatusList(trackingStatusSelectred);
        if(alertStatusSelectred != null)
        filter.setAlertStatusList(alertStatusSelectred);
        if(driverStatusSelected != null)
        filter.setDriverSatusList(driverStatusSelected);
        // The single branch is wrapped in a one-element list, which getSavedFilters reads back at
        // index 0.
        if(branchSelected != null){
            ArrayList<Branch> branchArray = new ArrayList<>();
            branchArray.add(branchSelected);
            filter.setBranchList(branchArray);
        }
        Gson gson = new Gson();
        String stringFilter = gson.toJson(filter);
        Log.d("stringFilter:", stringFilter);
        storageUtils.setValue("pref_trip_filters", stringFilter);
    }

    /**
     * Each group sets its flag on the first preference whose key is "enabled" (ignoring case) and
     * whose boolean value is true. Groups that are missing leave their flag false.
     */
    private void checkPreferences() {
        ArrayList<Preferences> pref = PrivateExchange.getPreferencesPhoneTracking();
        if(pref != null){
            ArrayList<Preferences> prefs = PrivateExchange.getPreferencesPhoneTracking();
            if(prefs.size() > 0){
                for(int i=0; i<prefs.size(); i++){
                    Preferences preference = prefs.get(i);
                    if(preference != null && preference.getKey() != null && preference.getKey().equalsIgnoreCase("enabled") &&
                            preference.isValueBoolean()){
                        isPhoneTrackingEnabled = true;
                        break;
                    }
                }
            }
        }

        ArrayList<Preferences> prefGps = PrivateExchange.getPreferencesGps();
        if(prefGps != null) {
            ArrayList<Preferences> prefs = PrivateExchange.getPreferencesGps();
            if (prefs.size() > 0) {
                for (int i = 0; i < prefs.size(); i++) {
                    Preferences preference = prefs.get(i);
                    if (preference != null && preference.getKey() != null && preference.getKey().equalsIgnoreCase("enabled") &&
                            preference.isValueBoolean()) {
                        isGpsEnabled = true;
                        break;
                    }
                }
            }
        }


        ArrayList<Preferences> prefBranch = PrivateExchange.getPreferencesBranches();
        if(prefBranch != null) {
            ArrayList<Preferences> prefs = PrivateExchange.getPreferencesBranches();
            if (prefs.size() > 0) {
                for (int i = 0; i < prefs.size(); i++) {
                    Preferences preference = prefs.get(i);
                    if (preference.getKey().equalsIgnoreCase("enabled") && preference.isValueBoolean()) {
                        branchModule = true;
                        break;
                    }
                }
            }
        }

        ArrayList<Preferences> prefDriver = PrivateExchange.getPreferencesDriverApp();
        if(prefDriver != null) {
            ArrayList<Preferences> prefs = PrivateExchange.getPreferencesDriverApp();
            if (prefs.size() > 0) {
                for (int i = 0; i < prefs.size(); i++) {
                    Preferences preference = prefs.get(i);
                    if (preference.getKey().equalsIgnoreCase("enabled") && preference.isValueBoolean()) {
                        isDriverAppEnabled = true;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Restores toggles, type, search text, branch, tracking and alert lists and both date ranges,
     * then recomputes preset ranges for today. Restoring the lists and a preset range each send a
     * request of their own before the final getData.
     */
    private void getSavedFilters() {
        if(storageUtils != null) {
            TripFilter tripFilter;
            String from ="", to = "";
            int datePos = -1;
            Gson gson = new Gson();
            String stringFilter = storageUtils.getStringValue("pref_trip_filters", "");

            if(stringFilter != null) {
                // Gson returns null for an empty stored string, so with nothing saved yet the
                // whole restore block is skipped.
                tripFilter = gson.fromJson(stringFilter, TripFilter.class);
                if(tripFilter != null) {
                    isGpsChecked = tripFilter.isGpsSelected();
                    isSimChecked = tripFilter.isSimSelected();
                    isDriverAppChecked = tripFilter.isDriverAppSelected();
                    // Same join as checkFilterType, done inline so that no request is sent yet.
                    String type_gps = "";
                    if (isSimChecked) {
                        type_gps = "phone";
                    }
                    if (isGpsChecked) {
                        if (type_gps.length() > 0) {
                            type_gps += ",gps";
                        } else {
                            type_gps = "gps";
                        }

                    }
                    if (isDriverAppChecked) {
                        if (type_gps.length() > 0) {
                            type_gps += ",driver";
                        } else {
                            type_gps = "driver";
                        }
                    }
                    type = type_gps;


                    setVisibilityForTrackingStatus();

                    setStatusColor(linear_gps, tv_gps, isGpsChecked);
                    setStatusColor(linear_sim, tv_sim, isSimChecked);
                    setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);

                    if (tripFilter.getSearchText() != null) {
                        // Setting the text fires the TextWatcher, which sends a request with the
                        // restored search.
                        et_search.setText(tripFilter.getSearchText());
                        filterText = tripFilter.getSearchText();
                    }

                    if(tripFilter.getBranchList() != null) {
                        ArrayList<Branch> branchList = tripFilter.getBranchList();
                        if(branchList != null) {
                            if(branchList.size() > 0) {
                                 branchSelected = branchList.get(0);

                                if(branchSelected != null) {
                                    if (branchSelected.getName() != null && !branchSelected.getName().equals("")) {
                                        tv_branch.setText(branchSelected.getName());
                                        setStatusColor(linear_branch, tv_branch, true);
                                    }
                                }
                            }
                        }
                    }
                    // Only a non-empty saved list replaces the current selection and its joined
                    // strings.
                    if(tripFilter.getTrackingStatusList() != null && tripFilter.getTrackingStatusList().size() > 0){
                        ArrayList<TrackingStatus> trackingStatusArrayList = tripFilter.getTrackingStatusList();
                        trackingStatusSelectred = trackingStatusArrayList;
                        if(trackingStatusSelectred != null) {
                            consent_in = "";
                            tracking_in = "";
                            setTrackingStatus(trackingStatusSelectred);
                        }
                    }
                    if(tripFilter.getAlertStatusList() != null && tripFilter.getAlertStatusList().size() > 0){
                        ArrayList<AlertStatus> alertStatusArrayList = tripFilter.getAlertStatusList();
                        alertStatusSelectred = alertStatusArrayList;
                        if(alertStatusSelectred != null) {
                            alerts_in = "";
                            setAlertStatus(alertStatusSelectred);
                        }
                    }


                    // A custom range restores its exact bounds and label and forces datePostion to
                    // 4. datePos = -1 keeps the preset step below from running.
                    if(tripFilter.isCustomDateSelected()){
                        from = tripFilter.getCustomFrom();
                        to = tripFilter.getCustomTo();
                        tv_dates.setText(tripFilter.getCustomDate());
                        setStatusColor(linear_dates, tv_dates, true);
                        this.datePostion = 4;
                        datePos = -1;

                    }else {
                        datePostion = tripFilter.getDatePosition();
                        datePos = datePostion;
                    }
                    // A custom expiry range restores its bounds and forces ewbExpirydatePostion to
                    // 4.
                    if(tripFilter.isCustomDateSelectedExpiry()){
                        expiryFrom = tripFilter.getCustomFromExpiry();
                        expiryTo = tripFilter.getCustomToExpiry();
                        tv_ewbExpiry.setText(tripFilter.getCustomDate());
                        setStatusColor(linear_ewbExpiry, tv_ewbExpiry, true);
                        this.ewbExpirydatePostion = 4;

                    }else {
                        ewbExpirydatePostion = tripFilter.getDatePositionExpiry();
                    }

                }
            }



            // Saved custom bounds become the fields used by getData.
            if(!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")){
                this.datePostion = 4;
                this.from = from;
                this.to = to;

            }else {
                if(datePos > -1) {
                    // A saved position of 4 or 5 without bounds ends up as "Show All" with the
                    // chip unselected.
                    if (datePos == 4 || datePos == 5) {
                        this.datePostion = 5;
                        setStatusColor(linear_dates, tv_dates, false);

                    } else {
                        // Presets are run again so from and to are measured from today rather than
                        // the day they were saved.
                        datePostion = datePos;
                        onIdealDateSelected(datePos);
                    }
                }
            }
            // Same as above for expiry: 4 with bounds stays custom, 4 or 5 without bounds is shown
            // unselected, and presets 0 to 3 are run again.
            if(!expiryFrom.equalsIgnoreCase("") && !expiryTo.equalsIgnoreCase("")){
                this.ewbExpirydatePostion = 4;
            }else {
                if(ewbExpirydatePostion > -1) {
                    if (ewbExpirydatePostion == 4 || ewbExpirydatePostion == 5) {
                        setStatusColor(linear_ewbExpiry, tv_ewbExpiry, false);

                    } else {
                        onEWBExpiryDateSelected(ewbExpirydatePostion);
                    }
                }
            }
            getData();
        }
    }

    /**
     * Dismisses whichever sheet was last stored in dialog; it is safe to call when none exists.
     */
    public void toggleBottomSheet(){
        if(dialog!= null){
            dialog.dismiss();
        }
    }
    @Override
    public void onIdealDateSelected(int position) {

        if(position > -1) {
            toggleBottomSheet();
            tv_dates.setText(statisticsItems[position]);
            setStatusColor(linear_dates, tv_dates, true);
            // Cleared for every pick; a custom submit sets it back to true.
            custtomDateSelected = false;
            customDate = "";
            switch (position) {
                case 0:
                    getIdealTimeWithDates(0, 0);
                    break;
                case 1:
                    getIdealTimeWithDates(0, 7);
                    break;
                case 2:
                    getIdealTimeWithDates(0, 15);
                    break;
                case 3:
                    getIdealTimeWithDates(0, 30);
                    break;

                // Nothing changes from or to until the custom dialog is submitted.
                case 4:
                    showCustomDateDialog("created");
                    break;
                case 5:
                    tv_dates.setText("Created Date");
                    setStatusColor(linear_dates, tv_dates, false);
                    from = "";
                    to = "";
                    getData();


                    break;


            }
            // Position 4 is stored even if the custom dialog is then cancelled.
            this.datePostion = position;
            setIdealAdapterWithPosition();
            saveFilterState();
        }
    }

    /**
     * The dialog works with stored bounds: from is the day before the shown start, at
     * 18:30:00.000Z. Opening adds a day back for display, and submitting takes a day off again, so
     * the start date round-trips.
     */
    private void showCustomDateDialog(String key) {
        try {
            final BottomSheetDialog bottomsheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomsheetDialog.setContentView(view);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
             et_fromDate = view.findViewById(R.id.et_fromDate);
             et_toDate = view.findViewById(R.id.et_toDate);

            final SimpleDateFormat dateSDF=new SimpleDateFormat("dd-MM-yyyy");

            final SimpleDateFormat filterSDF = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();

            // With no range set, the defaults are from two days ago at 18:30Z to today at
            // 18:29:59.999Z. They show as yesterday to today.
            if(from.equals("")) {
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -2);
                 from = filterSDF.format(calendar.getTime()) + "T18:30:00.000Z";

            }

            if(to.equals("")) {
                calendar.setTime(new Date());
                to = filterSDF.format(calendar.getTime()) + "T18:29:59.999Z";

            }


            if(!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")){
                // Removes the fixed time suffixes so the rest parses as "yyyy-MM-dd".
                final String fromText = from.replace("T18:30:00.000Z","");
                final String toText = to.replace("T18:29:59.999Z","");

                Date from = filterSDF.parse(fromText);

                Calendar calendar1 =Calendar.getInstance();
                calendar1.setTime(from);
                // Example: a stored from of day 4 at 18:30Z shows as 05 in the from field.
                calendar1.add(Calendar.DATE, 1);

                from = calendar1.getTime();

                Date to = filterSDF.parse(toText);
                et_fromDate.setText(dateSDF.format(from));
                et_toDate.setText(dateSDF.format(to));

                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets the flags so onDateSet writes into et_fromDate instead of starting
                        // the arrival flow.
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(fromText);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDate= true;
                        fromDate = false;
                        showDatePickerDialog(toText);
                    }
                });

            }
            bottomsheetDialog.setCancelable(true);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   bottomsheetDialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String from = et_fromDate.getText().toString();
                        String to = et_toDate.getText().toString();

                        // A typed start of 05 becomes a from of day 04 + "T18:30:00.000Z", and an
                        // end of 09 becomes day 09 + "T18:29:59.999Z". A parse failure skips the
                        // update but still closes the sheet.
                        Date fromDate = dateSDF.parse(from);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fromDate);
                        cal.add(Calendar.DATE, -1);

                        from = filterSDF.format(cal.getTime()) + "T18:30:00.000Z";

                        Date toDate = dateSDF.parse(to);


                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(toDate);

                        to = filterSDF.format(cal1.getTime()) + "T18:29:59.999Z";

                        TripFilterActivity.this.from = from;
                        TripFilterActivity.this.to = to;
                        custtomDateSelected = true;

                        // The request uses the new bounds before the label is set. The state is
                        // saved again once the label text is known.
                        getData();
                        saveFilterState();

                        String dateTxt = DateTimeUtils.getDateString(fromDate) + " - " + DateTimeUtils.getDateString(toDate);
                        customDate = dateTxt;
                        tv_dates.setText(dateTxt);
                        saveFilterState();


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    bottomsheetDialog.dismiss();
                }
            });

            bottomsheetDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copy of showCustomDateDialog that works on expiryFrom and expiryTo, marks
     * ewbCusttomDateSelected and labels tv_ewbExpiry.
     */
    private void showExpiryCustomDateDialog() {
        try {
            final BottomSheetDialog bottomsheetDialog = new BottomSheetDialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomsheetDialog.setContentView(view);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
            et_fromDate = view.findViewById(R.id.et_fromDate);
            et_toDate = view.findViewById(R.id.et_toDate);

            final SimpleDateFormat dateSDF=new SimpleDateFormat("dd-MM-yyyy");

            final SimpleDateFormat filterSDF = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();

            // With no expiry range set, the same defaults are used as for the created-date dialog.
            if(expiryFrom.equals("")) {
                calendar.setTime(new Date());
                calendar.add(Calendar.DATE, -2);
                expiryFrom = filterSDF.format(calendar.getTime()) + "T18:30:00.000Z";

            }

            if(expiryTo.equals("")) {
                calendar.setTime(new Date());
                expiryTo = filterSDF.format(calendar.getTime()) + "T18:29:59.999Z";

            }


            if(!expiryFrom.equalsIgnoreCase("") && !expiryTo.equalsIgnoreCase("")){
                final String fromText = expiryFrom.replace("T18:30:00.000Z","");
                final String toText = expiryTo.replace("T18:29:59.999Z","");

                Date from = filterSDF.parse(fromText);

                Calendar calendar1 =Calendar.getInstance();
                calendar1.setTime(from);
                calendar1.add(Calendar.DATE, 1);

                from = calendar1.getTime();

                Date to = filterSDF.parse(toText);
                et_fromDate.setText(dateSDF.format(from));
                et_toDate.setText(dateSDF.format(to));

                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(fromText);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDate= true;
                        fromDate = false;
                        showDatePickerDialog(toText);
                    }
                });

            }
            bottomsheetDialog.setCancelable(true);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomsheetDialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String from = et_fromDate.getText().toString();
                        String to = et_toDate.getText().toString();

                        Date fromDate = dateSDF.parse(from);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fromDate);
                        cal.add(Calendar.DATE, -1);

                        from = filterSDF.format(cal.getTime()) + "T18:30:00.000Z";

                        Date toDate = dateSDF.parse(to);


                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(toDate);

                        to = filterSDF.format(cal1.getTime()) + "T18:29:59.999Z";

                        // Only the expiry bounds change; the created-date bounds stay as they are.
                        TripFilterActivity.this.expiryFrom = from;
                        TripFilterActivity.this.expiryTo = to;
                        ewbCusttomDateSelected = true;

                        getData();
                        saveFilterState();

                        String dateTxt = DateTimeUtils.getDateString(fromDate) + " - " + DateTimeUtils.getDateString(toDate);
                        ewbCustomDate = dateTxt;
                        tv_ewbExpiry.setText(dateTxt);
                        saveFilterState();


                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    bottomsheetDialog.dismiss();
                }
            });

            bottomsheetDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Opens the shared date picker at the given "yyyy-MM-dd" day, with no upper or lower limit. A
     * failed parse leaves localDate null, so setTime throws and the outer catch logs it and no
     * picker appears.
     */
    private void showDatePickerDialog(String dateTime) {
        try {
            SimpleDateFormat localSDF = new SimpleDateFormat("yyyy-MM-dd");
            Date localDate = null;

            try {

                localDate = localSDF.parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(localDate);
            int mYear = calendar1.get(Calendar.YEAR);
            int mMonth = calendar1.get(Calendar.MONTH);
            int mDay = calendar1.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this,
                    mYear, mMonth, mDay);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }


    /**
     * Each preset ends today at 18:29:59.999Z and starts N days back at 18:30:00.000Z. For "Today"
     * N is 1, giving a window of 24 hours minus a millisecond; for "7 Days", on day 10, from is
     * day 3 at 18:30Z and to is day 10 at 18:29:59.999Z.
     */
    private void getIdealTimeWithDates(int from, int to) {
        dateRangeType = "custom";
        SimpleDateFormat targetsdf = new SimpleDateFormat("yyyy-MM-dd");
        if (from == 0 && to == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.to = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            TripFilterActivity.this.from = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
        }
        if (from == 0 && to == 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.to = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -7);
            TripFilterActivity.this.from = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
        }
        if (from == 0 && to == 30) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.to = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -30);
            TripFilterActivity.this.from = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
        }
        if (from == 0 && to == 15) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.to = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -15);
            TripFilterActivity.this.from = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
        }

        // Both arguments -1 select a fixed start and the "all" range type.
        if(from == -1 && to == -1){
            TripFilterActivity.this.from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.to = targetsdf.format(calendar.getTime())+"T18:29:59.999Z";
        }
        getData();
    }

    /**
     * Expiry presets look forward from today: they start yesterday at 18:30:00.000Z and end N days
     * ahead at 18:29:59.999Z. "Today" covers yesterday 18:30Z to today 18:29:59.999Z.
     */
    private void getEwbExpiryWithDates(int from, int to) {
        dateRangeType = "custom";
        SimpleDateFormat targetsdf = new SimpleDateFormat("yyyy-MM-dd");
        if (from == 0 && to == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.expiryTo = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            TripFilterActivity.this.expiryFrom = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
        }
        // For "7 Days" on day 10, expiryFrom is day 9 at 18:30Z and expiryTo is day 17 at
        // 18:29:59.999Z.
        if (from == 0 && to == 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            TripFilterActivity.this.expiryFrom = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 7);
            TripFilterActivity.this.expiryTo = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
        }
        if (from == 0 && to == 30) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            TripFilterActivity.this.expiryFrom = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 30);
            TripFilterActivity.this.expiryTo = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
        }
        if (from == 0 && to == 15) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, -1);
            TripFilterActivity.this.expiryFrom = targetsdf.format(calendar.getTime()) + "T18:30:00.000Z";
            calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 15);
            TripFilterActivity.this.expiryTo = targetsdf.format(calendar.getTime()) + "T18:29:59.999Z";
        }

        if(from == -1 && to == -1){
            TripFilterActivity.this.expiryFrom = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            TripFilterActivity.this.expiryTo = targetsdf.format(calendar.getTime())+"T18:29:59.999Z";
        }
        getData();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // DatePicker months start at 0, so one is added before formatting.
        month = month + 1;

        // The parse-then-format round trip turns an unpadded "5-3-..." into "05-03-...".
        String tempTime = day+"-"+month+"-"+year;
        try {

            Date date = simpleDateFormat.parse(tempTime);
            if(fromDate){
                if(et_fromDate!= null){
                    et_fromDate.setText(simpleDateFormat.format(date));
                }

            }else if(toDate){
                if(et_toDate!= null){
                    et_toDate.setText(simpleDateFormat.format(date));
                }
            }else {
                // With neither flag set, the day is stored for onTimeSet and the time picker is
                // opened.
                day_arrival = day;
                month_arrival = month;
                year_Arrival = year;
                showTimePickerDialog();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts at the current hour and minute and uses a 12-hour clock (the final false). Any
     * failure is logged and no picker appears.
     */
    private void showTimePickerDialog() {
        try {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            final TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute, false);
            timePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        String arrivalTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String tempMonth = "";
        String tempDay = "";
        String tempHour = "";
        String tempMin = "";
        // Months and days below 9 get a leading zero; hours and minutes below 10 get one.
        if (month_arrival < 9) {
            tempMonth = "0" + month_arrival;
        } else {
            tempMonth = month_arrival + "";
        }
        if (day_arrival < 9) {
            tempDay = "0" + day_arrival;
        } else {
            tempDay = day_arrival + "";
        }

        if (hour < 10) {
            tempHour = "0" + hour;
        } else {
            tempHour = hour + "";
        }

        if (min < 10) {
            tempMin = "0" + min;
        } else {
            tempMin = min + "";
        }

        // Example: month index 2 and day 5 picked at 14:07 give "<year>-03-05 14:07:00". After the
        // shift below it is sent as "<year>-03-05T08:37:00.000Z".
        arrivalTime = year_Arrival + "-" + tempMonth + "-" + tempDay + " " + tempHour + ":" + tempMin + ":00";
        boolean isValidDate = checkDate(arrivalTime);

        if(isValidDate) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                Date date = simpleDateFormat.parse(arrivalTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // shift by 5:30 hours before sending as a 'Z' timestamp
                calendar.add(Calendar.HOUR_OF_DAY, -5);
                calendar.add(Calendar.MINUTE, -30);
                arrivalTime =targetFormat.format(calendar.getTime());

                // Sends the trip's own _id. Success arrives in onconfirmarrivalsuccess, which may
                // then end the trip.
                if (tripSelected != null && tripSelected.get_id() != null) {
                    new TripsDataHelper(this,this).confirmArrival(tripSelected.get_id(), arrivalTime);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please select valid Time");
            builder.setTitle("Error");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Reopening only the time picker keeps day_arrival, month_arrival and
                    // year_Arrival.
                    showTimePickerDialog();
                }
            });
            builder.show();
        }
    }

    /**
     * A time is valid when it is no later than now plus six hours, counted to the minute. A string
     * that does not parse returns false.
     */
    private boolean checkDate(String arrivalTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat disSdf = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");

        boolean validDate = false;
        try {
            Date date = simpleDateFormat.parse(arrivalTime);
            Log.d("date selected", date.toString());
            System.out.print("date selected::" + date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Formatting and parsing again in the same pattern leaves the value unchanged.
            date = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));

            Calendar cal = Calendar.getInstance();
            // Upper limit: now plus 6 hours.
            cal.add(Calendar.HOUR_OF_DAY, 6);
            // The display pattern has no seconds, so this round trip cuts the limit to the minute.
            // At 10:00:45 the limit becomes 16:00:00; 16:00 passes and 16:01 fails.
            Date sysDate = disSdf.parse(disSdf.format(cal.getTime()));
            validDate = !(date.compareTo(sysDate) > 0);

            Log.d("sysDate", sysDate.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("valid date:", validDate + "");
        return validDate;

    }

    /**
     * Shows a sheet that cannot be cancelled, with the message and a single Ok button that closes
     * it.
     */
    private void showErrorMessage(String message) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Error");
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        bottomSheetDialog.setCancelable(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onEditExpiryClicked(int position) {
        String tripId = "";
        if(tripsHashMaps != null && tripsHashMaps.size() > position) {
            String itemKey = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(itemKey);
            selectedExpiryEditTrip = trip;
            if(trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null){
                 tripId = trip.getTripIdObject().get_id();
            }
        }
        showEditExpiryDialog(tripId);
    }

    @Override
    public void onDocNumberClicked(int position) {
        if(tripsHashMaps != null && tripsHashMaps.size() > position) {
            String tripId = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(tripId);
            StringBuffer sbuff = new StringBuffer();
           if(trip != null && trip.getTripIdObject() != null){
               if(trip.getTripIdObject().getTripId() != null) {
                   sbuff.append(trip.getTripIdObject().getTripId());
               }
               if(sbuff.length() > 0){
                   sbuff.append(" - ");
               }
               sbuff.append(label_for_trans_doc_no);
                 if(trip.getTripIdObject().getTransDocNumber() != null) {
                      ArrayList<String> docNumbers = trip.getTripIdObject().getTransDocNumber();
                        if(docNumbers != null) {
                            if (docNumbers.size() > 1) {
                                showDocNumbers(docNumbers, sbuff.toString());
                            }
                        }
                  }

           }
        }
    }

    /**
     * Shows the document numbers in a 3-column grid with a close icon.
     */
    private void showDocNumbers(ArrayList<String> documentNumbers, String title) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        RecyclerView recyclerViewDocs = view.findViewById(R.id.recyclerViewDocs);
        GridLayoutManager layoutManager = new GridLayoutManager(this,3, RecyclerView.VERTICAL, false);
        recyclerViewDocs.setLayoutManager(layoutManager);
        DocNumbersAdapter adapter = new DocNumbersAdapter(this, documentNumbers, false);
        recyclerViewDocs.setAdapter(adapter);
        bottomSheetDialog.show();

    }

    /**
     * The submit check looks only at the visible text. The stored selectedYear, selectedMonth and
     * selectedDay become "yyyy-MM-ddT18:29:59.999Z" in {"expiryDate": ...}.
     */
    private void showEditExpiryDialog(final String tripId) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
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
                if(et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")){
                    et_ewb_expiryDate.setError("Date required");
                }else {
                    // Example: a pick of day 5 in month index 2 gives selectedMonth "03" and
                    // selectedDay "05", so the payload is "<year>-03-05T18:29:59.999Z".
                    String expiryDate = selectedYear + "-" + selectedMonth + "-" + selectedDay+"T18:29:59.999Z";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("expiryDate", expiryDate);
                        new UpdateExpiryHelper(TripFilterActivity.this,context).updateExpiryDate(tripId, jsonObject);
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
     * Uses its own listener rather than the activity's onDateSet, so the arrival and custom-range
     * flags do not apply. The earliest day it allows is today.
     */
    private void showExpiryDateDatePicker() {
        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                    month = month + 1;
                    selectedDay = String.valueOf(day);
                    selectedMonth = String.valueOf(month);
                    // Pads single digits so the expiryDate string has fixed-width month and day.
                    if(selectedMonth.length() == 1){
                        selectedMonth = "0"+selectedMonth;
                    }
                    if(selectedDay.length() == 1){
                        selectedDay = "0"+selectedDay;
                    }
                    selectedYear = String.valueOf(year);

                    String arrivalTime = day+"-"+month+"-"+year;
                    try {
                        Date date = simpleDateFormat.parse(arrivalTime);
                        et_ewb_expiryDate.setText(simpleDateFormat.format(date));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, mYear, mMonth, mDay);
             datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            datePickerDialog.show();
        }catch (Exception e){
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onExpiryUpdateFailed(int statusCode, String errorMessage) {

    }

    @Override
    public void onEWBExpiryDateSelected(int position) {
        if(position > -1) {
            toggleBottomSheet();
            tv_ewbExpiry.setText(statisticsItems[position]);
            setStatusColor(linear_ewbExpiry, tv_ewbExpiry, true);
            // Cleared for every pick; a custom expiry submit sets it back to true.
            ewbCusttomDateSelected = false;
            ewbCustomDate = "";
            switch (position) {
                case 0:
                    getEwbExpiryWithDates(0, 0);
                    break;
                case 1:
                    getEwbExpiryWithDates(0, 7);
                    break;
                case 2:
                    getEwbExpiryWithDates(0, 15);
                    break;
                case 3:
                    getEwbExpiryWithDates(0, 30);
                    break;
                case 4:
                    showExpiryCustomDateDialog();
                    break;
                case 5:
                    tv_ewbExpiry.setText(getString(R.string.ewb_expiryDate));
                    setStatusColor(linear_ewbExpiry, tv_ewbExpiry, false);
                    expiryFrom = "";
                    expiryTo = "";
                    getData();

                    break;


            }
            this.ewbExpirydatePostion = position;
            setEwbExpiryAdapterWithPosition();
            saveFilterState();
        }
    }
}
