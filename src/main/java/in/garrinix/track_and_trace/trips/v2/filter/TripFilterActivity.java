/*
 * Shows a filterable, paged list of trips and lets the user act on single trips from that list.
 * Filter choices come from toggles, child picker screens and date-range sheets, and are kept in
 * fields. getData turns those fields into a request for the active or the archived trip helper.
 * Results are read into tripsHashMaps, a LinkedHashMap keyed by trip id that backs the adapter,
 * and row callbacks turn an adapter position back into a trip by its place in that map's key
 * order. The current filter is saved as JSON under "pref_trip_filters" after most changes and is
 * read back by getSavedFilters on the next start.
 */
package in.garrinix.track_and_trace.trips.v2.filter;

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
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterEWBExpiry;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterIdealTime;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.multi_drop_trip.EditMultiDropOffsActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.status.AlertStatusListActivity;
import in.garrinix.track_and_trace.status.DriverStatusListActivity;
import in.garrinix.track_and_trace.status.StatusListActivity;
import in.garrinix.track_and_trace.status.TrackingStatusListActivity;
import in.garrinix.track_and_trace.status.model.AlertStatus;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.status.model.TrackingStatus;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.TripCategoryListActivity;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import in.garrinix.track_and_trace.trips.AddNewVehicleActivity;
import in.garrinix.track_and_trace.trips.CustomerListActivity;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.VehicleListActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.model.TripFilter;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.trips.v2.helper.ArchivedTripsDataHelper;
import in.garrinix.track_and_trace.trips.v2.helper.TripsDataHelper;
import in.garrinix.track_and_trace.trips.v2.helper.UpdateLRHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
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
 * Implements the listener interfaces of the adapters, data helpers, pickers and dialogs it
 * creates, and passes itself to each of them as the callback. Several of these callbacks have
 * empty bodies here, so those events change nothing on this screen.
 */
public class TripFilterActivity extends AppCompatActivity implements
        TripsDataHelper.onTripDevices,TripAdapter.TripListListener,View.OnClickListener,
        ShareLinkHelper.ShareTripCallBack , PlaceDetail.GetPlaceCallback, UpdateLocHelper.UpdateLocCallBack,
        DateSelectionAdapterIdealTime.IdealDateSelectionCallBack, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback,
        DateSelectionAdapterEWBExpiry.EWBExpiryDateSelectionListener, ArchivedTripsDataHelper.onTripDevices, UpdateLRHelper.LRUpdateCallback ,UpdateTimeSlotFrequencyHelper.TimeSlotListener{
    RecyclerView recyclerViewTrips;
    Branch branchSelected;
    TextView tvDriverStatus;

    LinearLayout linearDriverStatus,linear_transporter;
    private DateSelectionAdapterIdealTime dateSelectionAdapterIdealTime;
    private DateSelectionAdapterEWBExpiry dateSelectionAdapterEWBExpiry;
    private EditText et_search, et_toDate,et_fromDate;
    private TripAdapter tripsListAdapter;
    private Context context;
    /**
     * Backs the trip adapter, which is given this same map, so clearing or refilling it and then
     * calling notifyDataSetChanged is how the list is redrawn. Keys are trip ids. The
     * LinkedHashMap keeps insertion order, which is the row order, and putting an existing id
     * again replaces the value without moving the row.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    /**
     * Paging offset handed to the helpers. It is reset to 0 on refresh, on each search edit and on
     * clear, and raised by 20 when the list is scrolled to its end while holding whole pages.
     */
    private int count = 0;
    private Status statusSelectred;
    /**
     * status holds the key of the chosen Status, with "" meaning All. type holds the comma-joined
     * source list built from the three toggles, for example "phone,gps", or a value passed in by
     * the launching intent.
     */
    private String status = "", filterText = "", type = "";
    /**
     * Current multi-choice selections. Each is sent to its picker screen when that screen opens,
     * and each is replaced from the picker's result in onActivityResult.
     */
    private ArrayList<TrackingStatus> trackingStatusSelectred = new ArrayList<>();
    private ArrayList<AlertStatus> alertStatusSelectred = new ArrayList<>();
    private ArrayList<AlertStatus> driverStatusSelected = new ArrayList<>();

    /**
     * Comma-joined values rebuilt from the selection lists by setTrackingStatus, setAlertStatus
     * and setDriverStatus. An empty string means the matching parameter is left out of the query.
     */
    private String consent_in = "", tracking_in = "", alerts_in = "", driversStatus_in = "";
    /**
     * Only isDriverAppChecked has an initialiser, but boolean fields default to false, so all
     * three toggles start unchecked.
     */
    private boolean isGpsChecked, isSimChecked, isDriverAppChecked = false;

    RecyclerView recyclerViewDates;
    RecyclerView recyclerViewEwbExpiryDates;

    /**
     * Labels for the date-range grid. A position reported by either date adapter indexes this
     * array, so positions run 0 to 5. Position 4 (Custom) and position 5 (Show All) are treated
     * specially by the selection handlers and by getSavedFilters.
     */
    String[] statisticsItems = new String[]{"Today", "7 Days", "15 Days", "30 days", "Custom", "Show All"};
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A list copy of statisticsItems, filled in initializeWidgets and given to both date adapters.
     */
    private ArrayList<String> strings = new ArrayList<>();
    private boolean isClientAdmin;
    private StorageUtils storageUtils;
    LinearLayout linear_alertStatus;
    LinearLayout linear_branch;
    TextView tv_clear, tv_sim, tv_gps, tv_driver_app, tv_status, tv_branch, tv_trackingStatus, tv_alertStatus;
    LinearLayout linear_sim, linear_gps, linear_dates, linear_ewbExpiry;
    LinearLayout linear_driver_app;

    TextInputEditText et_vehicleNo;
    ImageButton btn_addVehicle;
    TextView tv_dates, tv_ewbExpiry;
    LinearLayout linear_status, linear_trackingStatus;
    /**
     * Both positions start at 5, the Show All entry, so no created or expiry range is applied
     * until one is picked or restored.
     */
    private int datePostion = 5;
    private int ewbExpirydatePostion = 5;
    private String dateRangeType = "custom";


    /**
     * Created-date bounds, sent as "&fromDay" and "&toDay" only when both are non-empty.
     * customDate is the label shown for a custom range and is saved only while custtomDateSelected
     * is true.
     */
    String from = "", to = "", customDate = "";

    /**
     * Expiry-date bounds, label and behaviour, matching the created-date fields above.
     */
    String expiryFrom = "", expiryTo = "", ewbCustomDate = "";

    /**
     * Feature flags set by checkPreferences. They only decide which filter buttons stay visible.
     */
    private boolean isPhoneTrackingEnabled = false;
    private boolean isGpsEnabled = false;
    private boolean isDriverAppEnabled = false;
    boolean branchModule = false;
    /**
     * Holds the last date sheet or share sheet that was opened. toggleBottomSheet dismisses
     * whichever one was stored most recently.
     */
    private BottomSheetDialog dialog;
    /**
     * True while the current range came from a custom-date sheet. In that case saveFilterState
     * also stores the label, and getSavedFilters restores the bounds instead of recomputing a
     * preset.
     */
    private boolean custtomDateSelected;
    private boolean ewbCusttomDateSelected;

    /**
     * These two flags route the shared onDateSet callback. fromDate or toDate fills the matching
     * field of a custom-range sheet, and both false means the date is for confirming arrival.
     */
    private boolean fromDate, toDate;
    Customer selectedCustomer;
    Transporter selectedTransporter;
    TextView tv_customer, tv_transporter;
    TripCategory selectedTripCategory;

    TextView tv_tripCategory;
    LinearLayout linear_tripCategory,linear_customer;

    /**
     * Label for transport document numbers, read from storage with "DOC NO" as the fallback. It is
     * used in the doc-number sheet title, hint and messages.
     */
    String label_for_trans_doc_no = "DOC NO";
    /**
     * Chooses between the active and archived trip lists. It is set only from the launching
     * intent's "isActive" extra and stays false when that extra is absent.
     */
    boolean isActive;

    SimpleDateFormat simpleDateFormat;
    /**
     * Arrival date saved by onDateSet (month already one-based) and read by onTimeSet to build the
     * confirmation time.
     */
    int day_arrival, month_arrival, year_Arrival;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeWidgets, because that method looks up every view
        // by id.
        setContentView(R.layout.trips_filterview);
        initializeWidgets();
    }

    /**
     * Set when arrival is confirmed. onTimeSet reads tripSelected to know which trip receives the
     * confirmation.
     */
    int confirm_arrival_position = -1;
     Trip tripSelected = new Trip();
    String vehicleId="";
    Trip selectedExpiryEditTrip=null;
     /**
      * Zero-padded parts of the date picked in showExpiryDateDatePicker. showEditExpiryDialog
      * joins them into the expiry value it sends.
      */
     String selectedDay="";
    String selectedMonth="";
    String selectedYear= "";

    /**
     * checkPreferences runs first so the feature flags are known before the visibility checks
     * below. getBundleData and getSavedFilters run only after every view is found, because both
     * write labels and colours. Saved filters are applied last, so they can replace the toggles,
     * search text and branch that came from the intent.
     */
    private void initializeWidgets() {
        checkPreferences();
        context = this;
        storageUtils = new StorageUtils(this);
        // The admin flag read here is combined with branchModule below to decide whether the
        // branch filter is shown.
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        iv_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        recyclerViewTrips = (RecyclerView) findViewById(R.id.recyclerViewTrips);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(TripFilterActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewTrips.setLayoutManager(mLayoutManager);
        // create an empty adapter and add it to the recycler view
        tripsListAdapter = new TripAdapter(this, tripsHashMaps);
        recyclerViewTrips.setAdapter(tripsListAdapter);
        tripsListAdapter.notifyDataSetChanged();
        tripsListAdapter.setTripListListener(this);
        // Pull to refresh reloads from offset 0. The spinner is stopped in onTripSuccess or
        // onTripFailure.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                count = 0;
                getData();
            }
        });
        // The scroll listener drives paging by raising count and calling getData.
        setRecycleViewScroll();
        tvDriverStatus = findViewById(R.id.tvDriverStatus);
        linearDriverStatus = findViewById(R.id.linearDriverStatus);
        linearDriverStatus.setOnClickListener(this);
        linear_sim = (LinearLayout) findViewById(R.id.linear_sim);
        linear_gps = (LinearLayout) findViewById(R.id.linear_gps);
        linear_driver_app = (LinearLayout) findViewById(R.id.linear_driver_app);
        linear_status = (LinearLayout) findViewById(R.id.linear_status);
        linear_trackingStatus = (LinearLayout) findViewById(R.id.linear_trackingStatus);
        linear_alertStatus = (LinearLayout) findViewById(R.id.linear_alertStatus);
        linear_branch = (LinearLayout) findViewById(R.id.linear_branch);
        linear_dates = (LinearLayout) findViewById(R.id.linear_dates);
        linear_ewbExpiry = (LinearLayout) findViewById(R.id.linear_ewbExpiry);
        tv_sim = (TextView) findViewById(R.id.tv_sim);
        tv_gps = (TextView) findViewById(R.id.tv_gps);
        tv_driver_app = (TextView) findViewById(R.id.tv_driver_app);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_alertStatus = (TextView) findViewById(R.id.tv_alertStatus);
        tv_branch = (TextView) findViewById(R.id.tv_branch);
        tv_dates = (TextView) findViewById(R.id.tv_dates);
        tv_ewbExpiry = (TextView) findViewById(R.id.tv_ewbExpiry);
        tv_trackingStatus = (TextView) findViewById(R.id.tv_trackingStatus);

        linear_customer = (LinearLayout) findViewById(R.id.linear_customer);
        linear_transporter = (LinearLayout) findViewById(R.id.linear_transporter);
        linear_tripCategory = (LinearLayout) findViewById(R.id.linear_tripCategory);

        tv_customer = (TextView) findViewById(R.id.tv_customer);
        tv_transporter = (TextView) findViewById(R.id.tv_transporter);
        tv_tripCategory = (TextView) findViewById(R.id.tv_tripCategory);

        et_search = (EditText) findViewById(R.id.et_search);

        linear_sim.setOnClickListener(this);
        linear_gps.setOnClickListener(this);
        linear_driver_app.setOnClickListener(this);
        linear_status.setOnClickListener(this);
        linear_trackingStatus.setOnClickListener(this);
        linear_alertStatus.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        linear_dates.setOnClickListener(this);
        linear_ewbExpiry.setOnClickListener(this);
        linear_customer.setOnClickListener(this);
        linear_transporter.setOnClickListener(this);
        linear_tripCategory.setOnClickListener(this);

        strings = new ArrayList<>();

        // The date adapters take a List, so the labels are copied from the array.
        for (int i = 0; i < statisticsItems.length; i++) {
            strings.add(statisticsItems[i]);
        }
        // Defaults are set first and intent extras may then replace them. setStausText afterwards
        // writes the raw status key, or "All", over the status label.
        addDefaultOrg();
        addDefaultStatus();
        getBundleData();
        setStausText();

        // Archived lists hide the tracking and alert filters. setVisibilityForTrackingStatus can
        // still show the tracking row again when a toggle changes.
        if (!isActive) {
            linear_trackingStatus.setVisibility(View.GONE);
            linear_alertStatus.setVisibility(View.GONE);
        }

        // The branch filter needs both a client admin and the branch module being enabled.
        if (!isClientAdmin || !branchModule)
            linear_branch.setVisibility(View.GONE);

        if (!isPhoneTrackingEnabled)
            linear_sim.setVisibility(View.GONE);

        if (!isGpsEnabled)
            linear_gps.setVisibility(View.GONE);

        // Driver status is shown only when the driver app feature is enabled and the list is
        // active.
        if (!isDriverAppEnabled) {
            linear_driver_app.setVisibility(View.GONE);
            linearDriverStatus.setVisibility(View.GONE);
        } else if (!isActive) {
            linearDriverStatus.setVisibility(View.GONE);
        }
        // getSavedFilters ends with a fetch. setTrackingStatus and setAlertStatus, when called
        // during the restore, start fetches of their own as well.
        getSavedFilters();


        // The watcher is attached after all restoring is done, so the setText calls made by
        // getBundleData and getSavedFilters do not each start a search.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {

                // Each edit sets the search text and reloads from offset 0. There is no delay
                // between edits, so typing a word sends one request for each keystroke.
                filter(editable.toString());
            }
        });
    }

    /**
     * Adds paging: reaching the bottom while scrolling down asks for the next 20 trips.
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


                // dy > 0 limits this to downward scrolls. canScrollVertically with a positive
                // direction is false once the list cannot move further down.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                        // load the next page once the list holds complete pages of 20
                        if (tripsHashMaps != null && tripsHashMaps.size() > 0 && tripsHashMaps.size() % 20 == 0) {
                            // For example, with 40 rows the offset goes to 40 and the next page is
                            // requested, while with 35 rows nothing more is asked for.
                            // onTripSuccess rebuilds the whole map from the helper's shared list,
                            // so the rows shown after a page load are whatever that list holds.
                            count += 20;
                            getData();
                        }
                    }


                }
            }
        });
    }

    /**
     * Selects an "All" status with an empty key. formFilterData skips an empty status, so no
     * status parameter is sent.
     */
    private void addDefaultStatus() {
        Status status = new Status();
        status.setName("All");
        status.setKey("");
        tv_status.setText("All");
        setStatusColor(linear_status, tv_status, true);
        statusSelectred = status;
        this.status = "";
    }

    /**
     * A new Branch stands for no branch. formFilterData adds branchId only when the branch's id is
     * non-null and non-empty.
     */
    private void addDefaultOrg() {
        branchSelected = new Branch();
    }


    /**
     * Reads the launch extras. Each key is applied only if it is present, so missing keys keep the
     * defaults already set.
     */
    private void getBundleData() {


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // isActive must be read here, before initializeWidgets runs its visibility checks.
            if (bundle.containsKey("isActive")) {
                isActive = bundle.getBoolean("isActive");
            }
            // These extras set only the flags and the colours. type is rebuilt from the flags only
            // in checkFilterType and getSavedFilters, so until then the query uses the separate
            // "type" extra.
            if (bundle.containsKey("gps")) {
                isGpsChecked = bundle.getBoolean("gps");
                setStatusColor(linear_gps, tv_gps, isGpsChecked);
            }
            if (bundle.containsKey("driver")) {
                isDriverAppChecked = bundle.getBoolean("driver");
                setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);
            }
            if (bundle.containsKey("sim")) {
                isSimChecked = bundle.getBoolean("sim");
                setStatusColor(linear_sim, tv_sim, isSimChecked);
            }

            // Setting the text here happens before the watcher exists, so it does not start a
            // search by itself.
            if (bundle.containsKey("filter")) {
                filterText = bundle.getString("filter");
                et_search.setText(filterText);
            }

            // A null parcel leaves statusSelectred null and the status key unchanged.
            if (bundle.containsKey("status")) {
                statusSelectred = bundle.getParcelable("status");
                if (statusSelectred != null) {
                    tv_status.setText(statusSelectred.getName());
                    status = statusSelectred.getKey();
                }
            }
            if (bundle.containsKey("type")) {
                type = bundle.getString("type");
            }

            // The branch is highlighted only if it has a non-empty name. Even without a name, its
            // id is still used by the queries.
            if (bundle.containsKey("branch")) {
                branchSelected = bundle.getParcelable("branch");
                if (branchSelected != null) {
                    String branchName = branchSelected.getName();
                    if (branchName != null && !branchName.equals("")) {
                        tv_branch.setText(branchName);
                        setStatusColor(linear_branch, tv_branch, true);
                    }
                }
            }
        }
    }

    private void setStausText() {
        if (status != null && !status.equalsIgnoreCase("")) {
            // Shows the key rather than the display name. Status names reach the label only
            // through addDefaultStatus and the 1100 picker result.
            tv_status.setText(status);
        } else {
            tv_status.setText("All");
        }
        setStatusColor(linear_status, tv_status, true);

    }

    /**
     * Field so that the picker callback in showExpiryDateDatePicker can write the picked date into
     * the sheet that is open.
     */
    TextInputEditText et_ewb_expiryDate;

    /**
     * Active lists send the query fragment from formFilterData. Archived lists pass selected
     * fields one by one, so the alert, driver status, transporter, customer and trip category
     * filters reach only the active request. Each call makes a new helper, and the helper reports
     * back through the callback it was given.
     */
    private void getData() {
        String branchId = "";
        if (branchSelected != null && branchSelected.get_id() != null) {
            branchId = branchSelected.get_id();
        }


        String filterData = formFilterData();

        if (isActive) {
            TripsDataHelper tripsDataHelper = new TripsDataHelper(TripFilterActivity.this, this);
            tripsDataHelper.getTripFilterList(count, filterData);
        } else {
            // This call does not apply the "gps" exception from formFilterData, so archived
            // requests always receive consent_in and tracking_in.
            ArchivedTripsDataHelper archivedTripsDataHelper = new ArchivedTripsDataHelper(this, this);
            archivedTripsDataHelper.getTripFilterList(count, status, filterText, type, branchId, consent_in, tracking_in, from, to, expiryFrom, expiryTo);
        }


    }

    /**
     * Each filter that is set adds one "&name=value" part, in a fixed order. For example, search
     * "abc", status key "k1" and type "phone,gps" give "&search=abc&status=k1&type=phone,gps".
     * Values are appended as they are, with no URL encoding.
     */
    private String formFilterData() {
        StringBuffer stringBuffer = new StringBuffer();
        if (filterText != null && filterText.length() > 0) {
            stringBuffer.append("&search=" + filterText);
        }

        if (status != null && status.length() > 0) {
            stringBuffer.append("&status=" + status);
        }

        // type is called without a null check, so it must never be null. Every assignment in this
        // class sets it to a string.
        if (!type.equalsIgnoreCase("")) {
            stringBuffer.append("&type=" + type);
        }
        if (branchSelected != null && branchSelected.get_id() != null) {
            String branchId = branchSelected.get_id();
            if (branchId != null && !branchId.equals("")) {
                stringBuffer.append("&branchId=" + branchId);
            }
        }


        // Consent and tracking filters are left out only when type equals "gps", ignoring case. A
        // combined type such as "phone,gps" still sends them.
        if (!type.equalsIgnoreCase("gps")) {

            if (consent_in != null && !consent_in.equalsIgnoreCase("")) {
                stringBuffer.append("&consent_in=" + consent_in);
            }

            if (tracking_in != null && !tracking_in.equalsIgnoreCase("")) {
                stringBuffer.append("&tracking_in=" + tracking_in);
            }
        }
        if (alerts_in != null && !alerts_in.equalsIgnoreCase("")) {
            stringBuffer.append("&alerts_in=" + alerts_in);
        }
        if (driversStatus_in != null && !driversStatus_in.equalsIgnoreCase("")) {
            stringBuffer.append("&driverStatus=" + driversStatus_in);
        }

        // Date bounds are sent only as pairs. A single bound on its own is dropped.
        if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
            stringBuffer.append("&fromDay=" + from + "&toDay=" + to);
        }

        if (!expiryFrom.equalsIgnoreCase("") && !expiryTo.equalsIgnoreCase("")) {
            stringBuffer.append("&expiryFromDate=" + expiryFrom + "&expiryToDate=" + expiryTo);
        }

        // After a clear these hold new empty objects. They add a parameter only once their id is
        // non-null.
        if (selectedTransporter != null && selectedTransporter.get_id() != null) {
            stringBuffer.append("&transporter_id=" + selectedTransporter.get_id());
        }

        if (selectedCustomer != null && selectedCustomer.get_id() != null) {
            stringBuffer.append("&customer_id=" + selectedCustomer.get_id());
        }
        if (selectedTripCategory != null && selectedTripCategory.get_id() != null) {
            stringBuffer.append("&trip_category_id=" + selectedTripCategory.get_id());
        }

        return stringBuffer.toString();
    }


    /**
     * Any search change starts again from the first page.
     */
    private void filter(String text) {
        filterText = text;
        count = 0;
        getData();
    }

    /**
     * The passed list and requestCode are not used. The map is rebuilt from the list
     * PrivateExchange holds for the current mode. Clearing first drops rows that are no longer in
     * that list.
     */
    @Override
    public void onTripSuccess(int requestCode, ArrayList<Trip> arrayList) {
        swipeRefreshLayout.setRefreshing(false);
        tripsHashMaps.clear();
        if (isActive) {
            if (PrivateExchange.getFilterTripsListV2() != null) {
                ArrayList<Trip> filterTrips = PrivateExchange.getFilterTripsListV2();
                for (Trip trip : filterTrips) {
                    tripsHashMaps.put(trip.get_id(), trip);
                }
            }
        } else {
            if (PrivateExchange.getArchivedFilterTripsListV2() != null) {
                ArrayList<Trip> filterTrips = PrivateExchange.getArchivedFilterTripsListV2();
                for (Trip trip : filterTrips) {
                    tripsHashMaps.put(trip.get_id(), trip);
                }
            }
        }

        // The adapter shares this map, so one notify redraws every row.
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripFailure(int requestCode, String error) {
        // Failures leave the current rows in place and only report the error.
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(requestCode, error, this);
    }

    /**
     * Also receives the result of an arrival confirmation, since onTimeSet sends it through
     * endTrip. An existing id keeps its row position, and a new id is added at the end.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        tripsHashMaps.put(trip.get_id(), trip);
        tripsListAdapter.notifyDataSetChanged();
    }

    /**
     * The message first goes to NetworkErrorHandler. The list is then reloaded when the text
     * equals "sucess" in any case.
     */
    @Override
    public void onTripEndFailure(int requestCode, String error) {

        NetworkErrorHandler.handleErrorMessage(requestCode, error, this);
        if (error.equalsIgnoreCase("sucess")) {
            getData();
        }
    }

    /**
     * The result of the request started in addPings.
     */
    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(context, "Pings added successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAddPingsFailure(int responseCode, String error) {

    }


    /**
     * Each row handler checks the position against the map size before turning it into a key,
     * because the map may have been rebuilt since the adapter reported the position.
     */
    @Override
    public void onDropOffCountClicked(int position) {
        if (tripsHashMaps.size() > position) {
            // The position indexes the current key order, which is the same order the adapter
            // shows.
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.getTrip_location_ids() != null) {
                ArrayList<TripLocationIds> listTemp = trip.getTrip_location_ids();
                showMultiDropOffsDialog(listTemp);
            }
        }
    }

    /**
     * Read-only sheet listing the trip's drop-off locations. The close icon is the only explicit
     * way to dismiss it.
     */
    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> listTemp) {
        final BottomSheetDialog dialog = new BottomSheetDialog(TripFilterActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        dialog.setContentView(sheetView);
        RecyclerView recyclerViewDropOffs = sheetView.findViewById(R.id.recyclerViewDropOffs);
        ImageView ivClose = sheetView.findViewById(R.id.iv_close);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewDropOffs.setLayoutManager(linearLayoutManager);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        MoreDropOffAddressAdapter moreDropOffAddressAdapter = new MoreDropOffAddressAdapter(context, listTemp);
        recyclerViewDropOffs.setAdapter(moreDropOffAddressAdapter);

        dialog.show();
    }

    /**
     * Opens details with request code 100. A result code of 100 from that screen makes
     * onActivityResult reload the list.
     */
    @Override
    public void clickItem(int position) {
        String tripId = (String) tripsHashMaps.keySet().toArray()[position];
        Trip trip = tripsHashMaps.get(tripId);
        if (trip != null) {
            Intent intent = new Intent(this, TripDetailActivity.class);
            Bundle args = new Bundle();
            args.putSerializable("trips", trip);
            intent.putExtras(args);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Asks for confirmation first. Only Yes calls endTrips, which looks the trip up by position at
     * that moment.
     */
    @Override
    public void endTrip(int position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(TripFilterActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(sheetView);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to end trip ?");

        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                dialog.dismiss();

                // Sends an end request with an empty JSON body. The updated trip comes back
                // through onTripEndSuccess.
                TripFilterActivity.this.endTrips(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirming arrival is a three-step flow: this sheet, then a date picker, then a time picker.
     * The trip is sent by onTimeSet.
     */
    @Override
    public void confirmArrival(int position) {
        final BottomSheetDialog confirmArrivalDialog = new BottomSheetDialog(TripFilterActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        confirmArrivalDialog.setContentView(sheetView);
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to confirm arrival ?");

        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmArrivalDialog.dismiss();
                String id = (String) tripsHashMaps.keySet().toArray()[position];
                Trip trip = tripsHashMaps.get(id);
                // Clearing both routing flags makes onDateSet treat the next date as an arrival
                // date and move on to the time picker.
                confirm_arrival_position = position;
                tripSelected = trip;
                fromDate = false;
                toDate = false;
                showDatePickerDialog();
            }

        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmArrivalDialog.dismiss();
            }
        });
        confirmArrivalDialog.show();
    }

    /**
     * Opens at today's date, with today as the latest date that can be chosen, so an arrival date
     * cannot lie in the future. The chosen date goes to onDateSet.
     */
    private void showDatePickerDialog() {

        try {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
            datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Editing a location from the list has no action on this screen.
     */
    @Override
    public void onLocationFromEdit(int position) {

    }

    @Override
    public void onLocationToEdit(int position) {

    }

    /**
     * Asks ShareLinkHelper for a share id for the trip. The helper answers through onUUIDSuccess,
     * which opens the share sheet with the returned url, or through onShareLinkUUIDFailed, which
     * is empty here.
     */
    @Override
    public void onShareClicked(int position) {

        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.get_id() != null) {
                String tripId = trip.get_id();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    ShareLinkHelper shareLinkHelper = new ShareLinkHelper(this, context);
                    shareLinkHelper.getUUId(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Only the lower bound of the position is checked here. The alerts screen uses request code
     * 100, so a result code of 100 reloads the list.
     */
    @Override
    public void onViewAlertClicked(int position) {
        if (position > -1) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null) {
                PrivateExchange.getmInstance().logCustom("View Alerts");
                Intent alertsIntent = new Intent(TripFilterActivity.this, AlertsTabsActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("trip", trip);
                alertsIntent.putExtras(args);
                startActivityForResult(alertsIntent, 100);
            }
        }
    }

    /**
     * Sends the new switch state as isSlotFrequency for this trip. Success reloads the list
     * through onTimeSlotSuccess, and failure shows the message in an error sheet.
     */
    @Override
    public void onTimeSlotChecked(int position, boolean isChecked) {
        if (position > -1) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.get_id() != null) {
                String tripId = trip.get_id();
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


    @Override
    public void onAddPingsClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                // Pings are added to the first vehicle of the trip. A trip with no vehicles, or
                // whose first vehicle has no id, opens no sheet.
                TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                if (tripVehicles != null && tripVehicles.get_id() != null) {
                    String tripVehicleId = tripVehicles.get_id();
                    showAddPingsDialog(tripVehicleId);
                }
            }
        }
    }

    /**
     * The trip may be null here. The replace sheet then sends an empty trip id.
     */
    @Override
    public void onReplaceVehicleClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            showReplaceVehicleDialog(trip);
        }
    }

    /**
     * Doc-number, time-slot and vehicle-replacement successes all reload the current filtered
     * list. Their failures show the server message in an error sheet.
     */
    @Override
    public void onLRUpdated() {
        getData();
    }

    @Override
    public void onLRUpdateFailed(int responseCode, String error) {
        showErrorMessage(error);
    }

    @Override
    public void onTimeSlotSuccess() {
        getData();
    }

    @Override
    public void onTimeSlotFailed(String error) {
        showErrorMessage(error);
    }


    @Override
    public void ReplaceVehicleSuccess(JSONObject plResponse) {
        getData();
    }

    @Override
    public void ReplaceVehicleFailure(int responseCode, String error) {
        showErrorMessage(error);
    }


    /**
     * The vehicle number is chosen through pickers: tapping the field or the add button opens a
     * screen with request code 200, and onActivityResult fills et_vehicleNo and vehicleId from the
     * vehicle returned. Those two views are fields so that callback can reach the open sheet.
     */
    private void showReplaceVehicleDialog(Trip trip) {
        BottomSheetDialog replaceVehilceDialog = new BottomSheetDialog(this);
        View mView = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        replaceVehilceDialog.setContentView(mView);

        // One-element arrays let the anonymous spinner listener store the reason and position that
        // the submit handler reads later.
        final String[] reason = {""};
        final int[] position = {-1};

        et_vehicleNo = (TextInputEditText) mView.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = (ImageButton) mView.findViewById(R.id.btn_addVehicle);
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, AddNewVehicleActivity.class);
                startActivityForResult(intent, 200);
            }
        });
        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, VehicleListActivity.class);
                startActivityForResult(intent, 200);
            }
        });
        TextInputLayout til_reason = (TextInputLayout) mView.findViewById(R.id.til_reason);
        TextInputEditText et_reason = (TextInputEditText) mView.findViewById(R.id.et_reason);
        til_reason.setVisibility(View.GONE);

        // The reasons come from the string array resource. Position 0 counts as no reason, and
        // position 2 switches to a reason the user types.
        Spinner spinner = (Spinner) mView.findViewById(R.id.spinner_reasons);
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Only position 2 shows the free-text reason field. Any other choice hides it
                // again.
                if (pos == 2) {
                    til_reason.setVisibility(View.VISIBLE);
                } else {
                    til_reason.setVisibility(View.GONE);
                }

                reason[0] = parent.getSelectedItem().toString();
                position[0] = pos;

                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + position[0]);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        Button btnSubmit = (Button) mView.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceVehilceDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs before deciding, so all missing inputs show their errors at
                // once. The sheet closes only after a request has been sent.
                String tripId = "";

                boolean status = true;

                String reasonSelected = "";
                if (et_vehicleNo.getText().toString().equalsIgnoreCase("")) {
                    et_vehicleNo.setError("Vehicle No required");
                    status = false;
                }
                // Position -1 means the spinner never reported a selection, and 0 is treated as no
                // choice.
                if (position[0] == -1 || position[0] == 0) {
                    Toast.makeText(context, "Please select Reason", Toast.LENGTH_LONG).show();
                    status = false;
                } else {
                    if (position[0] == 2) {
                        if (et_reason.getText().toString().equalsIgnoreCase("")) {
                            et_reason.setError("Reason required");
                            status = false;
                        } else {
                            reasonSelected = et_reason.getText().toString();
                        }
                    } else {
                        reasonSelected = reason[0];
                    }

                }
                if (status) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // vehicleId is the id from the last vehicle picked through request 200. It
                        // is a field and is not reset, so it carries over between sheets.
                        jsonObject.put("vehicleId", vehicleId);
                        jsonObject.put("reason", reasonSelected);
                        Log.d("Replace ", "onClick: " + jsonObject);
                        if(trip!=null && trip.get_id()!=null){
                            tripId = trip.get_id();
                        }
                        // The outcome arrives in ReplaceVehicleSuccess, which reloads the list, or
                        // in ReplaceVehicleFailure, which shows the error.
                        ReplaceVehilceHelper replaceVehilceHelper = new ReplaceVehilceHelper(TripFilterActivity.this, context);
                        replaceVehilceHelper.ReplaceVehicle(jsonObject, tripId);
                        replaceVehilceDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        replaceVehilceDialog.show();
    }


    /**
     * Sheet asking how many pings to add. tripVehicleId holds the first trip vehicle's id, passed
     * in from onAddPingsClicked.
     */
    public void showAddPingsDialog(String tripVehicleId) {
        final BottomSheetDialog addPingsDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        addPingsDialog.setContentView(sheetView);


        TextInputEditText et_pings = sheetView.findViewById(R.id.et_pings);


        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // For example, "0" and "150" fail the range check and "abc" fails to parse, which
                // keeps the sheet open with an error, while "25" sends 25 pings and closes it.
                String pings = et_pings.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int count;
                        try {
                            count = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                            return;
                        }
                        // The accepted range is 1 to 100 inclusive; otherwise, or for a count too
                        // large for an int, the sheet stays open.
                        if (count > 0 && count <= 100) {
                            addPings(tripVehicleId, count);
                            addPingsDialog.dismiss();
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
            public void onClick(View v) {
                addPingsDialog.dismiss();
            }
        });
        addPingsDialog.show();
    }

    /**
     * The outcome arrives in onAddPingsSuccess, which shows a toast, or in onAddPingsFailure,
     * which does nothing.
     */
    private void addPings(String tripVehicleId, int pingsCount) {
        TripsDataHelper tripsDataHelper = new TripsDataHelper(TripFilterActivity.this, this);
        tripsDataHelper.addPings(tripVehicleId, pingsCount);
    }


    /**
     * Places is initialised with the map key on first use. The overlay is then opened with the
     * fields and countries that PrivateExchange supplies, and the chosen place comes back to
     * onActivityResult under the given request code.
     */
    private void showAutoCompletePopUp(int code) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> country = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .setCountries(country)
                    .build(this);
            startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sheet is stored in the shared dialog field, so a later toggleBottomSheet closes this
     * sheet. Email and SMS pass the url to ShareVia with a "type" extra, and the share icon sends
     * the link text shown in the sheet.
     */
    private void openShareDialog(String url) {
        PrivateExchange.getmInstance().logCustom("Trips Filter Page: Share Trip Dialogue Opened");
        View mView = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        TextView tv_shareLink;
        RelativeLayout relative_email;
        RelativeLayout relative_sms;
        ImageView iv_share;
        tv_shareLink = (TextView) mView.findViewById(R.id.tv_shareLink);
        relative_email = (RelativeLayout) mView.findViewById(R.id.relative_email);
        relative_sms = (RelativeLayout) mView.findViewById(R.id.relative_sms);
        iv_share = (ImageView) mView.findViewById(R.id.iv_share);

        // An empty or null url leaves the layout's own text in the link view, and that text is
        // what the share icon sends.
        if (url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareIntent(tv_shareLink.getText().toString());
                PrivateExchange.getmInstance().logCustom("Trip Share through share");
            }
        });

        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle args = new Bundle();
                args.putString("type", "email");
                args.putString("url", url);
                intent.putExtras(args);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through Email");
            }
        });

        relative_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle args = new Bundle();
                args.putString("type", "sms");
                args.putString("url", url);
                intent.putExtras(args);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through SMS");
            }
        });
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(mView);
        dialog.show();
    }

    /**
     * Ends the trip now at this position. The request body is empty, unlike the arrival flow,
     * which sends a "confirm" time through the same helper call.
     */
    private void endTrips(int position) {
        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.get_id() != null) {
                String tripId = trip.get_id();
                JSONObject body = new JSONObject();
                TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                tripsDataHelper.endTrip(tripId, body);
            }
        }
    }


    /**
     * Each picker branch needs matching request and result codes, so results carrying RESULT_OK
     * are ignored by the chain. saveFilterState runs on every return, including cancelled ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the vehicle pickers opened from the replace-vehicle sheet. vehicleId is
        // updated only if the vehicle has a registration number.
        if (requestCode == 200 && resultCode == 200) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("vehicle")) {
                    Vehicle vehicle = (Vehicle) bundle.getParcelable("vehicle");

                    if (vehicle != null && vehicle.getRegistrationPermitNumber() != null) {
                        et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                        et_vehicleNo.setError(null);
                        vehicleId = vehicle.get_id();
                    }
                }
            }
        } else if (requestCode == 100 && resultCode == 100) {
            // Detail, alerts and drop-off edit screens all use 100, and returning 100 means the
            // list should be reloaded.
            getData();
        }else if (requestCode == 1000 && resultCode == 1000) {

            // A branch without a name is ignored completely, and branchSelected keeps its old
            // value.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("branch")) {
                    Branch branch = (Branch) bundle.getParcelable("branch");

                    if (branch != null && branch.getName() != null && !branch.getName().equals("")) {
                        tv_branch.setText(branch.getName());
                        setStatusColor(linear_branch, tv_branch, true);
                        branchSelected = branch;
                        getData();
                    }
                }
            }
        } else if (requestCode == 1100 && resultCode == 1100) {
            // Updates both the label and the key that is sent. A null parcel changes nothing.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("status")) {
                    Status status = (Status) bundle.getParcelable("status");

                    if (status != null) {
                        tv_status.setText(status.getName());
                        setStatusColor(linear_status, tv_status, true);
                        statusSelectred = status;
                        this.status = status.getKey();
                        getData();
                    }
                }
            }
        } else if (requestCode == 1200 && resultCode == 1200) {
            // The selection list is changed in place, so the same list object is kept for the next
            // picker launch and for saving.
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("status")) {
                    ArrayList<TrackingStatus> arrayList = bundle.getParcelableArrayList("status");

                    if (trackingStatusSelectred == null) {
                        trackingStatusSelectred = new ArrayList<>();
                    }
                    trackingStatusSelectred.clear();

                    if (arrayList != null) {
                        trackingStatusSelectred.addAll(arrayList);
                    }
                    // Both strings are cleared first because setTrackingStatus appends to whatever
                    // they already hold. setTrackingStatus then fetches.
                    consent_in = "";
                    tracking_in = "";

                    setTrackingStatus(trackingStatusSelectred);
                }
            }
        } else if (requestCode == 1300 && resultCode == 1300) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("status")) {
                    ArrayList<AlertStatus> arrayList = bundle.getParcelableArrayList("status");

                    if (alertStatusSelectred == null) {
                        alertStatusSelectred = new ArrayList<>();
                    }
                    alertStatusSelectred.clear();
                    if (arrayList != null) {
                        alertStatusSelectred.addAll(arrayList);
                    }
                    // Cleared for the same reason: setAlertStatus appends keys to the existing
                    // text.
                    alerts_in = "";
                    setAlertStatus(alertStatusSelectred);
                }
            }
        } else if (requestCode == 1600 && resultCode == 1600) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("status")) {
                    ArrayList<AlertStatus> arrayList = bundle.getParcelableArrayList("status");

                    if (driverStatusSelected == null) {
                        driverStatusSelected = new ArrayList<>();
                    }
                    driverStatusSelected.clear();
                    if (arrayList != null) {
                        driverStatusSelected.addAll(arrayList);
                    }
                    // Cleared before setDriverStatus, which appends and then fetches.
                    driversStatus_in = "";
                    setDriverStatus(driverStatusSelected);

                }
            }
        } else if (requestCode == 1990 && resultCode == 1990) {
            // The customer is built from the "name" and "id" extras, not from a parcel. The button
            // is marked as selected even if neither extra is present.
            if (data != null) {
                Bundle bundle = data.getExtras();
                Customer customerSelected = new Customer();
                if (bundle != null) {
                    if (bundle.containsKey("name")) {
                        String customerName = bundle.getString("name");
                        customerSelected.setCustomerName(customerName);
                        tv_customer.setText(customerName);
                    }
                    if (bundle.containsKey("id")) {
                        customerSelected.set_id(bundle.getString("id"));
                    }
                    setStatusColor(linear_customer, tv_customer, true);
                    selectedCustomer = customerSelected;
                    getData();
                }

            }
        }
        else if (requestCode == 2 && resultCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("tripCategory")) {
                    // The category is replaced even when the returned one has no name. In that
                    // case the label keeps its old text and no fetch starts, but the next fetch
                    // uses the new value.
                    selectedTripCategory = (TripCategory) bundle.getParcelable("tripCategory");
                    if (selectedTripCategory != null && selectedTripCategory.getName() != null) {
                        tv_tripCategory.setText(selectedTripCategory.getName());
                        setStatusColor(linear_tripCategory, tv_tripCategory, true);

                        getData();
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("transporter")) {
                    // Same rule as the category: a transporter without a name is stored but does
                    // not refresh the label or the list.
                    selectedTransporter = (Transporter) bundle.getParcelable("transporter");
                    if (selectedTransporter != null && selectedTransporter.getName() != null) {
                        tv_transporter.setText(selectedTransporter.getName());
                        setStatusColor(linear_transporter, tv_transporter, true);

                        getData();
                    }
                }
            }
        }
        // Place results for 1200 and 1300 arrive with RESULT_OK, while the tracking and alert
        // pickers use the same codes with matching result codes, so the two cases do not overlap.
        if (resultCode == RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, true);
        }
        if (resultCode == RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, false);
        }
        // Saving after every result keeps the stored filter equal to the fields, even when a
        // picker was cancelled.
        saveFilterState();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getPlaceDetails(Place placedetails, boolean fromPlaces) {

        // PlaceDetail reports back with this request code: 100 for the first place, 200 otherwise.
        // Both place callbacks here have empty bodies.
        int requestCode = 100;
        if (!fromPlaces) {
            requestCode = 200;
        }
        PlaceDetail placeDetail = new PlaceDetail(this, this, requestCode, placedetails);
        placeDetail.parsePlaceDetail();
    }

    /**
     * Splits the selection by type into two comma-joined lists. For example, entries consent "a",
     * tracking "b" and consent "c" give consent_in "a,c" and tracking_in "b". Callers must clear
     * both strings first, and entries of any other type are left out of both. A fetch runs on
     * every path.
     */
    private void setTrackingStatus(ArrayList<TrackingStatus> trackingStatusSelectred) {

        if (trackingStatusSelectred != null) {
            if (trackingStatusSelectred.size() > 0) {
                for (int i = 0; i < trackingStatusSelectred.size(); i++) {
                    TrackingStatus status = trackingStatusSelectred.get(i);

                    // getType is called without a null check, so each entry must carry a type.
                    if (status.getType().equalsIgnoreCase("consent")) {
                        if (consent_in.length() > 0) {
                            consent_in = consent_in + "," + status.getValue();
                        } else {
                            consent_in = status.getValue();
                        }

                    } else if (status.getType().equalsIgnoreCase("tracking")) {
                        if (tracking_in.length() > 0) {
                            tracking_in = tracking_in + "," + status.getValue();
                        } else {
                            tracking_in = status.getValue();
                        }
                    }
                }
                // The label shows the first entry's key plus the count of the others. For example,
                // three entries give "key+2".
                TrackingStatus status = trackingStatusSelectred.get(0);
                tv_trackingStatus.setText(status.getKey());

                if (trackingStatusSelectred.size() > 1) {
                    tv_trackingStatus.setText(status.getKey() + "+" + (trackingStatusSelectred.size() - 1));
                }
                setStatusColor(linear_trackingStatus, tv_trackingStatus, true);

            } else {
                // An empty list resets the label and colour, so the button reads as unselected
                // again.
                consent_in = "";
                tracking_in = "";
                tv_trackingStatus.setText("Tracking Status");
                setStatusColor(linear_trackingStatus, tv_trackingStatus, false);
            }
        } else {
            consent_in = "";
            tracking_in = "";
            tv_trackingStatus.setText("Tracking Status");
            setStatusColor(linear_trackingStatus, tv_trackingStatus, false);
        }

        getData();
    }

    /**
     * Joins the selected keys for the query while the label uses their values. For example, keys
     * "x" and "y" give alerts_in "x,y". alerts_in must be cleared before the call, and a fetch
     * runs on every path.
     */
    private void setAlertStatus(ArrayList<AlertStatus> alertStatusSelectred) {

        if (alertStatusSelectred != null) {
            if (alertStatusSelectred.size() > 0) {
                for (int i = 0; i < alertStatusSelectred.size(); i++) {
                    AlertStatus status = alertStatusSelectred.get(i);

                    if (alerts_in.length() > 0) {
                        alerts_in = alerts_in + "," + status.getKey();
                    } else {
                        alerts_in = status.getKey();
                    }
                }
                // The label rule is the same as for tracking: the first value plus the number of
                // the others.
                AlertStatus status = alertStatusSelectred.get(0);
                tv_alertStatus.setText(status.getValue());

                if (alertStatusSelectred.size() > 1) {
                    tv_alertStatus.setText(status.getValue() + "+" + (alertStatusSelectred.size() - 1));
                }
                setStatusColor(linear_alertStatus, tv_alertStatus, true);

            } else {
                alerts_in = "";
                tv_alertStatus.setText("Alert Status");
                setStatusColor(linear_alertStatus, tv_alertStatus, false);
            }
        } else {
            alerts_in = "";
            tv_alertStatus.setText("Alert Status");
            setStatusColor(linear_alertStatus, tv_alertStatus, false);
        }

        getData();
    }

    /**
     * Works like setAlertStatus but fills driversStatus_in, which formFilterData sends as
     * "driverStatus". Driver statuses use the AlertStatus model.
     */
    private void setDriverStatus(ArrayList<AlertStatus> alertStatusSelectred) {

        if (alertStatusSelectred != null) {
            if (alertStatusSelectred.size() > 0) {
                for (int i = 0; i < alertStatusSelectred.size(); i++) {
                    AlertStatus status = alertStatusSelectred.get(i);

                    if (driversStatus_in.length() > 0) {
                        driversStatus_in = driversStatus_in + "," + status.getKey();
                    } else {
                        driversStatus_in = status.getKey();
                    }
                }
                AlertStatus status = alertStatusSelectred.get(0);
                tvDriverStatus.setText(status.getValue());

                if (alertStatusSelectred.size() > 1) {
                    tvDriverStatus.setText(status.getValue() + "+" + (alertStatusSelectred.size() - 1));
                }
                setStatusColor(linearDriverStatus, tvDriverStatus, true);

            } else {
                driversStatus_in = "";
                tvDriverStatus.setText("Driver Status");
                setStatusColor(linearDriverStatus, tvDriverStatus, false);
            }
        } else {
            driversStatus_in = "";
            tvDriverStatus.setText("Driver Status");
            setStatusColor(linearDriverStatus, tvDriverStatus, false);
        }

        getData();
    }


    ImageView iv_back;


    /**
     * A single click handler for the back icon, the clear text and every filter button. Picker
     * buttons send the current selection along, so the picker can open with it already chosen.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.iv_back:
                onBackPressed();
                break;

            // The current driver selection is passed under "driverStatus". The result comes back
            // under request code 1600.
            case R.id.linearDriverStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Driver Status Clicked");
                Intent statusIntentForDriver = new Intent(this, DriverStatusListActivity.class);
                Bundle bundleDriverStatus = new Bundle();
                bundleDriverStatus.putParcelableArrayList("driverStatus", driverStatusSelected);
                statusIntentForDriver.putExtras(bundleDriverStatus);
                startActivityForResult(statusIntentForDriver, 1600);
                break;

            case R.id.linear_alertStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Alert Status Clicked");
                Intent statusIntent = new Intent(this, AlertStatusListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("alertstatus", alertStatusSelectred);
                statusIntent.putExtras(bundle);
                startActivityForResult(statusIntent, 1300);
                break;


            // The current branch is passed under "branch". A named branch returned with result
            // 1000 replaces it and starts a fetch.
            case R.id.linear_branch:
                PrivateExchange.getmInstance().logCustom("Trips Filter: branch Clicked");
                Intent branchIntent = new Intent(this, BranchListActivity.class);
                Bundle bundlecat = new Bundle();
                bundlecat.putParcelable("branch", branchSelected);
                branchIntent.putExtras(bundlecat);
                startActivityForResult(branchIntent, 1000);
                break;

            case R.id.linear_customer:
                gotoCustomers();
                break;

            case R.id.linear_dates:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Created Date Clicked");
                openDateDialog();
                break;

            // Each source toggle flips its flag, recolours, recomputes whether the tracking filter
            // is shown, rebuilds type (which fetches), and then saves. The same sequence is used
            // for GPS and SIM below.
            case R.id.linear_driver_app:
                PrivateExchange.getmInstance().logCustom("Trips Filter: DRIVER APP Clicked");
                isDriverAppChecked = !isDriverAppChecked;
                setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;

            case R.id.linear_ewbExpiry:
                PrivateExchange.getmInstance().logCustom("Trips Filter: EWB Expiry Date filter Clicked");
                openEwbExpiryDateDialog();
                break;

            case R.id.linear_gps:
                PrivateExchange.getmInstance().logCustom("Trips Filter: GPS Clicked");
                isGpsChecked = !isGpsChecked;
                setStatusColor(linear_gps, tv_gps, isGpsChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;

            case R.id.linear_sim:
                isSimChecked = !isSimChecked;
                PrivateExchange.getmInstance().logCustom("Trips Filter: SIM Clicked");
                setStatusColor(linear_sim, tv_sim, isSimChecked);
                setVisibilityForTrackingStatus();
                checkFilterType();
                saveFilterState();
                break;

            case R.id.linear_status:
                Intent inte = new Intent(this, StatusListActivity.class);
                Bundle bundlee = new Bundle();
                bundlee.putParcelable("status", statusSelectred);
                inte.putExtras(bundlee);
                startActivityForResult(inte, 1100);
                break;

            case R.id.linear_trackingStatus:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Tracking Status Clicked");
                Intent statusIntentForTracking = new Intent(this, TrackingStatusListActivity.class);
                Bundle bundleTracking = new Bundle();
                bundleTracking.putParcelableArrayList("status", trackingStatusSelectred);
                statusIntentForTracking.putExtras(bundleTracking);
                startActivityForResult(statusIntentForTracking, 1200);
                break;

            case R.id.linear_transporter:
                gotoTransporters();
                break;

            case R.id.linear_tripCategory:
                gotoTripCategory();
                break;

            // Clearing resets every filter, saves the empty state and reloads.
            case R.id.tv_clear:
                PrivateExchange.getmInstance().logCustom("Trips Filter: Filter Cleared");
                setDefaults();

                break;

        }

    }

    /**
     * The customer, transporter and trip category pickers return with result codes 1990, 1 and 2,
     * matching their request codes.
     */
    private void gotoCustomers() {
        Intent intent = new Intent(this, CustomerListActivity.class);
        startActivityForResult(intent, 1990);
    }

    private void gotoTransporters() {
        Intent intent = new Intent(this, TransporterListActivity.class);
        startActivityForResult(intent, 1);
    }

    private void gotoTripCategory() {
        Intent intent = new Intent(this, TripCategoryListActivity.class);
        startActivityForResult(intent, 2);
    }

    /**
     * Uses the same sheet layout as the created-date grid, with three columns, so the six labels
     * form two rows. The sheet is kept in dialog so that the selection callback can close it.
     */
    private void openEwbExpiryDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewEwbExpiryDates = (RecyclerView) view.findViewById(R.id.recyclerViewDates);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewEwbExpiryDates.setLayoutManager(gridLayoutManager);
        recyclerViewEwbExpiryDates.setHasFixedSize(true);
        setEwbExpiryAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * A new adapter is built with the current position each time, including after every selection,
     * so the grid shows the latest choice. If the grid has never been opened, only the callback is
     * wired.
     */
    private void setEwbExpiryAdapterWithPosition() {

        dateSelectionAdapterEWBExpiry = new DateSelectionAdapterEWBExpiry(context, strings, ewbExpirydatePostion);

        if (recyclerViewEwbExpiryDates != null) {
            recyclerViewEwbExpiryDates.setAdapter(dateSelectionAdapterEWBExpiry);
        }

        dateSelectionAdapterEWBExpiry.setDateSelectionCallBack(this);
    }

    /**
     * Same sheet and grid as the expiry picker, driven by datePostion and onIdealDateSelected.
     */
    private void openDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = (RecyclerView) view.findViewById(R.id.recyclerViewDates);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        setIdealAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    private void setIdealAdapterWithPosition() {

        dateSelectionAdapterIdealTime = new DateSelectionAdapterIdealTime(context, strings, datePostion);

        if (recyclerViewDates != null) {
            recyclerViewDates.setAdapter(dateSelectionAdapterIdealTime);
        }

        dateSelectionAdapterIdealTime.setDateSelectionCallBack(this);
    }

    /**
     * GPS without SIM hides the tracking filter in any mode. With GPS off, or with GPS and SIM
     * both on, an active list shows it. No case here shows it for archived lists, which
     * initializeWidgets hides.
     */
    private void setVisibilityForTrackingStatus() {
        if (isGpsChecked && !isSimChecked) {
            linear_trackingStatus.setVisibility(View.GONE);
        }
        if (isGpsChecked && isSimChecked && isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        }
        if (!isGpsChecked && isSimChecked && isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        }
        if (!isGpsChecked && !isSimChecked && isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        }

        if (!isGpsChecked && isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every filter field, label and colour, saves the cleared state, and then fetches once
     * from offset 0. If the search box held text, clearing it fires the watcher, which starts a
     * fetch before the later fields are reset.
     */
    private void setDefaults() {

        addDefaultStatus();
        addDefaultOrg();
        // A new Branch has no id, so no branch parameter is sent.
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
        setStatusColor(linear_customer, tv_customer, false);
        setStatusColor(linear_transporter, tv_transporter, false);
        setStatusColor(linear_tripCategory, tv_tripCategory, false);

        tv_trackingStatus.setText("Tracking Status");
        tv_alertStatus.setText("Alert Status");
        tvDriverStatus.setText("Driver Status");
        tv_dates.setText("Created Date");
        tv_customer.setText("Customer");
        tv_transporter.setText("Transporter");
        tv_tripCategory.setText("Trip Category");
        tv_ewbExpiry.setText(getString(R.string.ewb_expiryDate));

        // The alert and driver lists are replaced with new lists, while the tracking list is
        // cleared in place further below.
        driverStatusSelected = new ArrayList<>();
        alertStatusSelectred = new ArrayList<>();
        selectedCustomer = new Customer();
        selectedTransporter = new Transporter();
        selectedTripCategory = new TripCategory();
        et_search.setText("");
        from = "";
        to = "";
        expiryFrom = "";
        expiryTo = "";
        filterText = "";
        consent_in = "";
        tracking_in = "";
        alerts_in = "";
        driversStatus_in = "";
        // Starting from offset 0 makes the final fetch return the first page.
        count = 0;
        isGpsChecked = false;
        isSimChecked = false;
        isDriverAppChecked = false;
        type = "";
        customDate = "";
        custtomDateSelected = false;
        expiryFrom = "";
        expiryTo = "";
        ewbCustomDate = "";
        ewbCusttomDateSelected = false;

        // Active lists show the tracking filter again. Archived lists hide driver status, and the
        // tracking row is not changed for them.
        if (isActive) {
            linear_trackingStatus.setVisibility(View.VISIBLE);
        } else {
            linearDriverStatus.setVisibility(View.GONE);
        }

        if (trackingStatusSelectred != null) {
            trackingStatusSelectred.clear();
        }
        datePostion = 5;
        ewbExpirydatePostion = 5;
        // Saving before the fetch means that the next start sees the cleared filter even if the
        // fetch fails.
        saveFilterState();
        getData();
    }


    /**
     * Joins the checked sources in a fixed order: phone, gps, driver. For example, SIM and driver
     * app checked give "phone,driver", and nothing checked gives "", which sends no type. Ends by
     * fetching.
     */
    private void checkFilterType() {
        String filterType = "";
        if (isSimChecked) {
            filterType = "phone";
        }
        if (isGpsChecked) {
            if (filterType.length() > 0) {
                filterType = filterType + ",gps";
            } else {
                filterType = "gps";
            }
        }
        if (isDriverAppChecked) {
            if (filterType.length() > 0) {
                filterType = filterType + ",driver";
            } else {
                filterType = "driver";
            }
        }
        type = filterType;

        getData();

    }

    /**
     * Switches between the selected and unselected background and text colour. Either view may be
     * null, and the other is still styled.
     */
    private void setStatusColor(LinearLayout layout, TextView textView, boolean status) {
        if (status) {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.filter_select);
            }
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        } else {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.filter_unselect);
            }
            if (textView != null) {
                textView.setTextColor(Color.parseColor("#ADADAD"));
            }
        }
    }

    /**
     * The filter is saved before leaving, so the screen that opened this one can read the final
     * state from storage.
     */
    @Override
    public void onBackPressed() {
        setDataBack();
        super.onBackPressed();
    }

    private void setDataBack() {
        saveFilterState();
    }


    /**
     * The response must contain "url". If it does not, no share sheet opens.
     */
    @Override
    public void onUUIDSuccess(JSONObject object) {
        if (object != null && object.has("url")) {
            try {
                String url = object.getString("url");
                openShareDialog(url);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The send intent is pinned to one fixed package before being wrapped in a chooser with an
     * empty title.
     */
    private void shareIntent(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(intent, ""));
    }

    @Override
    public void onShareLinkUUIDFailed(String message) {

    }

    /**
     * Place lookups started by getPlaceDetails report here. Both place callbacks have empty
     * bodies.
     */
    @Override
    public void onSuccess(int requestCode, Address address, Place place, int size) {

    }

    @Override
    public void onFailure(int requestCode, String error) {

    }

    /**
     * Location edits reload the list on success, and failures are ignored.
     */
    @Override
    public void onUpdateLocSuccess() {
        PrivateExchange.getmInstance().logCustom("Trips Filter: Location Updated Successfully");
        getData();
    }

    @Override
    public void onUpdateLocFailed(String error) {

    }

    /**
     * Serialises the current choices with Gson under "pref_trip_filters", the key getSavedFilters
     * reads. The search text is taken from the field itself, not from filterText.
     */
    private void saveFilterState() {
        String searchText = "";
        if (et_search != null && !et_search.getText().toString().equalsIgnoreCase(""))
            searchText = et_search.getText().toString();

        TripFilter tripFilter = new TripFilter();
        tripFilter.setSearchText(searchText);
        tripFilter.setGpsSelected(isGpsChecked);
        tripFilter.setSimSelected(isSimChecked);

        tripFilter.setDriverAppSelected(isDriverAppChecked);
        tripFilter.setStatus(statusSelectred);
        tripFilter.setTransporter(selectedTransporter);
        tripFilter.setCustomer(selectedCustomer);
        tripFilter.setTripCategory(selectedTripCategory);

        // The raw bounds are always stored, while the label is stored only for a custom range.
        // getSavedFilters uses the bounds only when the custom flag is true.
        tripFilter.setDatePosition(datePostion);
        tripFilter.setCustomDateSelected(custtomDateSelected);
        if (custtomDateSelected) {
            tripFilter.setCustomDate(customDate);
        }
        tripFilter.setCustomFrom(from);
        tripFilter.setCustomTo(to);

        tripFilter.setDatePositionExpiry(ewbExpirydatePostion);
        tripFilter.setCustomDateSelectedExpiry(ewbCusttomDateSelected);
        if (ewbCusttomDateSelected) {
            tripFilter.setCustomDateExpiry(ewbCustomDate);
        }
        tripFilter.setCustomFromExpiry(expiryFrom);
        tripFilter.setCustomToExpiry(expiryTo);

        if (trackingStatusSelectred != null) {
            tripFilter.setTrackingStatusList(trackingStatusSelectred);
        }

        if (alertStatusSelectred != null) {
            tripFilter.setAlertStatusList(alertStatusSelectred);
        }

        if (driverStatusSelected != null) {
            tripFilter.setDriverSatusList(driverStatusSelected);
        }

        // A single branch is stored as a one-element list. getSavedFilters reads back only the
        // first element.
        if (branchSelected != null) {
            ArrayList<Branch> branchList = new ArrayList<>();
            branchList.add(branchSelected);
            tripFilter.setBranchList(branchList);
        }

        Gson gson = new Gson();
        String stringFilter = gson.toJson(tripFilter);
        Log.d("stringFilter:", stringFilter);
        storageUtils.setValue("pref_trip_filters", stringFilter);
    }

    /**
     * For each feature group, its flag becomes true as soon as an entry with key "enabled" (any
     * case) holds a true boolean. Nothing here sets a flag back to false.
     */
    private void checkPreferences() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> phoneTrackingPreferences = PrivateExchange.getPreferencesPhoneTracking();
            if (phoneTrackingPreferences.size() > 0) {
                for (int j = 0; j < phoneTrackingPreferences.size(); j++) {
                    Preferences preferences = phoneTrackingPreferences.get(j);
                    if (preferences != null && preferences.getKey() != null && preferences.getKey().equalsIgnoreCase("enabled")) {
                        if (preferences.isValueBoolean()) {
                            isPhoneTrackingEnabled = true;
                            break;
                        }
                    }

                }
            }
        }

        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> gpsPreferences = PrivateExchange.getPreferencesGps();
            if (gpsPreferences.size() > 0) {
                for (int j = 0; j < gpsPreferences.size(); j++) {
                    Preferences preferences = gpsPreferences.get(j);
                    if (preferences != null && preferences.getKey() != null && preferences.getKey().equalsIgnoreCase("enabled")) {
                        if (preferences.isValueBoolean()) {
                            isGpsEnabled = true;
                            break;
                        }
                    }

                }
            }
        }

        if (PrivateExchange.getPreferencesBranches() != null) {
            ArrayList<Preferences> branches = PrivateExchange.getPreferencesBranches();
            if (branches.size() > 0) {
                for (int j = 0; j < branches.size(); j++) {
                    Preferences preferences = branches.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enabled")) {
                        if (preferences.isValueBoolean()) {
                            branchModule = true;
                            break;
                        }
                    }

                }
            }
        }

        if (PrivateExchange.getPreferencesDriverApp() != null) {
            ArrayList<Preferences> driverAppPreferences = PrivateExchange.getPreferencesDriverApp();
            if (driverAppPreferences.size() > 0) {
                for (int j = 0; j < driverAppPreferences.size(); j++) {
                    Preferences preferences = driverAppPreferences.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enabled")) {
                        if (preferences.isValueBoolean()) {
                            isDriverAppEnabled = true;
                            break;
                        }
                    }

                }
            }
        }
    }


    /**
     * Restores the saved filter into fields, labels and colours, decides the created and expiry
     * ranges, and then fetches. Only a missing storage helper skips the fetch.
     */
    private void getSavedFilters() {

        if (storageUtils != null) {
            Gson gson = new Gson();
            String stringFilter = storageUtils.getStringValue("pref_trip_filters", "");
            // These locals shadow the fields. They are filled only from a saved custom created
            // range, and they are copied into the fields at the end.
            String from = "", to = "";
            // Stays -1 when a custom created range was saved, which skips the preset branch
            // further down.
            int idealDatePosition = -1;

            if (stringFilter != null) {

                TripFilter tripFilter = gson.fromJson(stringFilter, TripFilter.class);
                if (tripFilter != null) {

                    isGpsChecked = tripFilter.isGpsSelected();
                    isSimChecked = tripFilter.isSimSelected();
                    isDriverAppChecked = tripFilter.isDriverAppSelected();


                    // Rebuilds type the same way as checkFilterType but does not fetch here. The
                    // single fetch comes at the end.
                    String filterType = "";
                    if (isSimChecked) {
                        filterType = "phone";
                    }
                    if (isGpsChecked) {
                        if (filterType.length() > 0) {
                            filterType = filterType + ",gps";
                        } else {
                            filterType = "gps";
                        }
                    }
                    if (isDriverAppChecked) {
                        if (filterType.length() > 0) {
                            filterType = filterType + ",driver";
                        } else {
                            filterType = "driver";
                        }
                    }
                    type = filterType;
                    setVisibilityForTrackingStatus();


                    setStatusColor(linear_gps, tv_gps, isGpsChecked);
                    setStatusColor(linear_sim, tv_sim, isSimChecked);

                    setStatusColor(linear_driver_app, tv_driver_app, isDriverAppChecked);
                    // A saved picker value is always restored, but it is marked as selected only
                    // when it has both a name and an id.
                    if (tripFilter.getTransporter() != null) {
                        selectedTransporter = tripFilter.getTransporter();
                        if (selectedTransporter.getName() != null && selectedTransporter.get_id() != null) {
                            tv_transporter.setText(selectedTransporter.getName());
                            setStatusColor(linear_transporter, tv_transporter, true);

                        }
                    }
                    if (tripFilter.getCustomer() != null) {
                        selectedCustomer = tripFilter.getCustomer();
                        if (selectedCustomer.getCustomerName() != null && selectedCustomer.get_id() != null) {
                            tv_customer.setText(selectedCustomer.getCustomerName());
                            setStatusColor(linear_customer, tv_customer, true);

                        }
                    }
                    if (tripFilter.getTripCategory() != null) {
                        selectedTripCategory = tripFilter.getTripCategory();
                        if (selectedTripCategory.getName() != null && selectedTripCategory.get_id() != null) {
                            tv_tripCategory.setText(selectedTripCategory.getName());
                            setStatusColor(linear_tripCategory, tv_tripCategory, true);

                        }
                    }
                    // The saved text replaces any search that came from the intent. The watcher is
                    // not attached yet, so this starts no search.
                    if (tripFilter.getSearchText() != null) {

                        et_search.setText(tripFilter.getSearchText());
                        filterText = tripFilter.getSearchText();
                    }
                    if (tripFilter.getBranchList() != null) {
                        ArrayList<Branch> branchArrayList = tripFilter.getBranchList();
                        if (branchArrayList.size() > 0) {
                            branchSelected = branchArrayList.get(0);
                            if (branchSelected.getName() != null && !branchSelected.getName().equals("")) {
                                tv_branch.setText(branchSelected.getName());
                                setStatusColor(linear_branch, tv_branch, true);
                            }
                        }
                    }


                    // setTrackingStatus also fetches, so restoring tracking or alert filters
                    // starts extra requests before the final one.
                    if (tripFilter.getTrackingStatusList() != null && tripFilter.getTrackingStatusList().size() > 0) {
                        trackingStatusSelectred = tripFilter.getTrackingStatusList();
                        if (trackingStatusSelectred != null) {
                            consent_in = "";
                            tracking_in = "";
                            setTrackingStatus(trackingStatusSelectred);
                        }
                    }

                    if (tripFilter.getAlertStatusList() != null && tripFilter.getAlertStatusList().size() > 0) {
                        alertStatusSelectred = tripFilter.getAlertStatusList();
                        if (alertStatusSelectred != null) {
                            alerts_in = "";
                            setAlertStatus(alertStatusSelectred);
                        }
                    }

                    // Position 4 is the Custom entry. The saved label and bounds are shown instead
                    // of recomputing a range.
                    if (tripFilter.isCustomDateSelected()) {
                        from = tripFilter.getCustomFrom();
                        to = tripFilter.getCustomTo();
                        tv_dates.setText(tripFilter.getCustomDate());
                        setStatusColor(linear_dates, tv_dates, true);
                        datePostion = 4;
                    } else {
                        datePostion = tripFilter.getDatePosition();
                        idealDatePosition = datePostion;
                    }

                    if (tripFilter.isCustomDateSelectedExpiry()) {
                        expiryFrom = tripFilter.getCustomFromExpiry();
                        expiryTo = tripFilter.getCustomToExpiry();
                        tv_ewbExpiry.setText(tripFilter.getCustomDateExpiry());
                        setStatusColor(linear_ewbExpiry, tv_ewbExpiry, true);
                        ewbExpirydatePostion = 4;
                    } else {
                        ewbExpirydatePostion = tripFilter.getDatePositionExpiry();
                    }

                }
            }
            // Both bounds present means a saved custom range, so position 4 is kept and the bounds
            // are copied. Otherwise a saved preset from 0 to 3 is run again through
            // onIdealDateSelected, so its bounds are worked out from today. For example, "7 Days"
            // saved earlier now ends today. A saved 4 without bounds, or a saved 5, falls back to
            // Show All.
            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                datePostion = 4;
                this.from = from;
                this.to = to;
            } else {
                if (idealDatePosition > -1) {
                    if (idealDatePosition == 4 || idealDatePosition == 5) {
                        datePostion = 5;
                        setStatusColor(linear_dates, tv_dates, false);
                    } else {
                        datePostion = idealDatePosition;
                        onIdealDateSelected(datePostion);
                    }
                }
            }

            // expiryFrom here is the field, already set from a saved custom range. Expiry presets
            // 0 to 3 are recomputed through onEWBExpiryDateSelected, and those calls fetch as
            // well.
            if (!expiryFrom.equalsIgnoreCase("") && !expiryTo.equalsIgnoreCase("")) {
                this.ewbExpirydatePostion = 4;
            } else {
                if (ewbExpirydatePostion > -1) {
                    if (ewbExpirydatePostion == 4 || ewbExpirydatePostion == 5) {
                        setStatusColor(linear_ewbExpiry, tv_ewbExpiry, false);
                    } else {
                        onEWBExpiryDateSelected(ewbExpirydatePostion);
                    }
                }
            }

            // Final fetch with every restored filter in place.
            getData();
        }
    }

    private void showTimePickerDialog() {
        try {
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The picker shows a 12-hour clock, but onTimeSet still receives hourOfDay from 0 to
            // 23.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute, false);
            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Shared by every DatePickerDialog that uses this activity as its listener. The flags fromDate
     * and toDate pick where the result goes. month is zero-based, so day 5, month 2 and year Y
     * build "5-3-Y", which the parser accepts and writes back as "05-03-Y".
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String dateStr = day + "-" + (month + 1) + "-" + year;

        Date dateSelect = null;
        try {
            dateSelect = dateFormat.parse(dateStr);

            // This fills a field of whichever custom-date sheet was opened last, since both sheets
            // share et_fromDate and et_toDate.
            if (fromDate) {

                if (et_fromDate != null) {

                    et_fromDate.setText(dateFormat.format(dateSelect));
                }

            } else if (toDate) {

                if (et_toDate != null) {

                    et_toDate.setText(dateFormat.format(dateSelect));
                }
            } else {
                // arrival confirmation: keep the date and ask for the time next
                day_arrival = day;
                // Stored one-based, ready for the date string built in onTimeSet.
                month_arrival = (month + 1);
                year_Arrival = year;
                showTimePickerDialog();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Hour and minute below 10 get a leading zero, so hourOfDay 7 and minute 5 give
        // "07:05:00".
        String month = month_arrival < 9 ? "0" + month_arrival : "" + month_arrival;
        String day = day_arrival < 9 ? "0" + day_arrival : "" + day_arrival;
        String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
        String min = minute < 10 ? "0" + minute : "" + minute;
        String dateTime = year_Arrival + "-" + month + "-" + day + " " + hour + ":" + min + ":00";

        // Times that checkDate rejects open an error dialog, and its Ok button reopens the time
        // picker. The date stays as chosen.
        if (checkDate(dateTime)) {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = inputFormat.parse(dateTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // picked time is shifted back by a fixed 05:30 before being sent as UTC
                calendar.add(Calendar.HOUR_OF_DAY, -5);
                calendar.add(Calendar.MINUTE, -30);
                // For example, a picked 10:00 becomes 04:30 on the same day, written with
                // milliseconds and a literal Z.
                String confirmTime = outputFormat.format(calendar.getTime());
                if (tripSelected != null && tripSelected.get_id() != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("confirm", confirmTime);
                        TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                        // The arrival time is sent through endTrip with a body of {"confirm":
                        // time}, and the updated trip returns through onTripEndSuccess.
                        tripsDataHelper.endTrip(tripSelected.get_id(), jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please select valid Time");
            builder.setTitle("Error");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    showTimePickerDialog();
                }
            });
            builder.show();
        }
    }

    /**
     * Returns true when the picked moment is at or before now plus six hours. A parse failure
     * returns false.
     */
    private boolean checkDate(String dateTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");
        boolean valid = false;
        try {
            Date date = inputFormat.parse(dateTime);
            Log.d("date selected", date.toString());
            System.out.print("date selected::" + date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            Date selectedDate = inputFormat.parse(inputFormat.format(calendar.getTime()));
            // allow times up to six hours ahead of now
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.HOUR_OF_DAY, 6);
            // The limit passes through a format with minutes only, so its seconds are dropped.
            // With now at 09:00:40 the limit becomes 15:00, so a pick of 15:00 passes and 15:01
            // fails.
            Date sysDate = displayFormat.parse(displayFormat.format(limit.getTime()));
            Log.d("sysDate", sysDate.toString());
            if (selectedDate.compareTo(sysDate) <= 0) {
                valid = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("valid date:", "" + valid);
        return valid;
    }

    /**
     * Closes whichever sheet was last stored in dialog. That can be a date grid or the share
     * sheet.
     */
    public void toggleBottomSheet() {

        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Presets 0 to 3 set from and to through getIdealTimeWithDates, which fetches. Position 4
     * opens the custom sheet and sets no bounds until Submit. Position 5 clears the bounds. The
     * position is then stored, the grid rebuilt and the state saved.
     */
    @Override
    public void onIdealDateSelected(int position) {

        if (position > -1) {

            toggleBottomSheet();
            // position must be below 6, the length of statisticsItems. Choosing Custom shows
            // "Custom" until the sheet is submitted.
            tv_dates.setText(statisticsItems[position]);
            setStatusColor(linear_dates, tv_dates, true);
            // A preset clears the custom flag and label, so saving stores no custom label and a
            // restart recomputes the preset.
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

                case 4:
                    showCustomDateDialog("created");
                    break;

                case 5:

                    // The label, colour and bounds are reset before the fetch.
                    tv_dates.setText("Created Date");
                    setStatusColor(linear_dates, tv_dates, false);
                    from = "";
                    to = "";

                    getData();
                    break;
            }
            // This is stored even for Custom before Submit, so a cancelled custom sheet still
            // leaves position 4 saved.
            datePostion = position;
            setIdealAdapterWithPosition();
            saveFilterState();
        }
    }

    /**
     * When no bounds are set, they default to a window that ends today. The fields show the from
     * day shifted one day later, which undoes the one-day shift made on Submit. For example, a
     * stored from day of D-1 appears in the field as D. The dateType argument is not read.
     */
    private void showCustomDateDialog(String dateType) {

        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomSheetDialog.setContentView(sheetView);

            TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");


            et_fromDate = sheetView.findViewById(R.id.et_fromDate);
            et_toDate = sheetView.findViewById(R.id.et_toDate);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();

            // The defaults are written into the fields themselves, so they stay set even if the
            // sheet is cancelled.
            if (from.equals("")) {
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                from = simpleDateFormat2.format(calendar.getTime()) + "T18:30:00.000Z";
            }
            if (to.equals("")) {
                calendar.setTime(new Date());
                to = simpleDateFormat2.format(calendar.getTime()) + "T18:29:59.999Z";
            }
            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                // Removing the fixed suffixes leaves plain "yyyy-MM-dd" days for parsing.
                String tempFrom = from.replace("T18:30:00.000Z", "");
                String tempTo = to.replace("T18:29:59.999Z", "");
                Date dateFrom = simpleDateFormat2.parse(tempFrom);
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTime(dateFrom);
                calendarFrom.add(Calendar.DAY_OF_MONTH, 1);
                dateFrom= calendarFrom.getTime();
                Date dateTo = simpleDateFormat2.parse(tempTo);
                et_fromDate.setText(simpleDateFormat.format(dateFrom));
                et_toDate.setText(simpleDateFormat.format(dateTo));
                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = true;
                        toDate = false;
                        // Opens the picker at the stored day string. onDateSet, with fromDate set,
                        // writes the chosen date into et_fromDate.
                        showDatePickerDialog(tempFrom);

                    }
                });
                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        toDate = true;
                        fromDate = false;
                        showDatePickerDialog(tempTo);
                    }
                });

            }

            bottomSheetDialog.setCancelable(true);
            Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
            Button btnCancel = sheetView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });


            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // A field range from D to E becomes from "D-1" with the start suffix and to
                    // "E" with the end suffix. getData runs before the label is set, and a second
                    // save stores customDate, which is assigned only after the first save.
                    try {
                        String createdFrom = et_fromDate.getText().toString();
                        String createdTo = et_toDate.getText().toString();

                        String from = "";
                        String to = "";

                        // If either field fails to parse, nothing is changed, but the sheet still
                        // closes below.
                        Date date = simpleDateFormat.parse(createdFrom);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        createdFrom = simpleDateFormat2.format(calendar.getTime());
                        createdFrom = createdFrom + "T18:30:00.000Z";

                        Date date2 = simpleDateFormat.parse(createdTo);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(date2);
                        createdTo = simpleDateFormat2.format(calendar2.getTime()) + "T18:29:59.999Z";

                        from = createdFrom;
                        to = createdTo;

                        TripFilterActivity.this.from = from;
                        TripFilterActivity.this.to = to;
                        custtomDateSelected = true;

                        getData();
                        saveFilterState();
                        String customDate = DateTimeUtils.getDateString(date) + " - " + DateTimeUtils.getDateString(date2);
                        TripFilterActivity.this.customDate = customDate;
                        tv_dates.setText(customDate);
                        saveFilterState();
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
     * Same flow as showCustomDateDialog, applied to expiryFrom, expiryTo, ewbCustomDate and
     * tv_ewbExpiry. It writes into the same shared field references, so only the most recently
     * opened sheet receives picker results.
     */
    private void showExpiryCustomDateDialog() {

        try {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomSheetDialog.setContentView(sheetView);

            TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");


            et_fromDate = sheetView.findViewById(R.id.et_fromDate);
            et_toDate = sheetView.findViewById(R.id.et_toDate);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();


            if (expiryFrom.equals("")) {
                calendar.setTime(new Date());
                calendar.add(Calendar.DAY_OF_MONTH, -2);
                expiryFrom = simpleDateFormat2.format(calendar.getTime()) + "T18:30:00.000Z";
            }
            if (expiryTo.equals("")) {
                calendar.setTime(new Date());
                expiryTo = simpleDateFormat2.format(calendar.getTime()) + "T18:29:59.999Z";
            }
            // Same shift as for created dates: the stored from day is shown one day later so that
            // it matches the day the user chose.
            if (!expiryFrom.equalsIgnoreCase("") && !expiryTo.equalsIgnoreCase("")) {
                String tempFrom = expiryFrom.replace("T18:30:00.000Z", "");
                String tempTo = expiryTo.replace("T18:29:59.999Z", "");
                Date dateFrom = simpleDateFormat2.parse(tempFrom);
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTime(dateFrom);
                calendarFrom.add(Calendar.DAY_OF_MONTH, 1);
                dateFrom= calendarFrom.getTime();
                Date dateTo = simpleDateFormat2.parse(tempTo);
                et_fromDate.setText(simpleDateFormat.format(dateFrom));
                et_toDate.setText(simpleDateFormat.format(dateTo));
                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(tempFrom);

                    }
                });
                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        toDate = true;
                        fromDate = false;
                        showDatePickerDialog(tempTo);
                    }
                });

            }

            bottomSheetDialog.setCancelable(true);
            Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
            Button btnCancel = sheetView.findViewById(R.id.btnCancel);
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
                        String createdFrom = et_fromDate.getText().toString();
                        String createdTo = et_toDate.getText().toString();

                        String from = "";
                        String to = "";

                        Date date = simpleDateFormat.parse(createdFrom);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        createdFrom = simpleDateFormat2.format(calendar.getTime());
                        createdFrom = createdFrom + "T18:30:00.000Z";

                        Date date2 = simpleDateFormat.parse(createdTo);
                        Calendar calendar2 = Calendar.getInstance();
                        calendar2.setTime(date2);
                        createdTo = simpleDateFormat2.format(calendar2.getTime()) + "T18:29:59.999Z";

                        from = createdFrom;
                        to = createdTo;

                        // Only the expiry bounds and label change here. The created-date bounds
                        // are left as they are.
                        TripFilterActivity.this.expiryFrom = from;
                        TripFilterActivity.this.expiryTo = to;
                        ewbCusttomDateSelected = true;

                        getData();
                        saveFilterState();
                        String customDate = DateTimeUtils.getDateString(date) + " - " + DateTimeUtils.getDateString(date2);
                        TripFilterActivity.this.ewbCustomDate = customDate;
                        tv_ewbExpiry.setText(customDate);
                        saveFilterState();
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
     * Opens a picker at a "yyyy-MM-dd" day, with no maximum date. If parsing fails, d stays null
     * and setTime throws, which lands in the outer catch, so no picker opens.
     */
    private void showDatePickerDialog(String dateSelect) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date d = null;
            try {
                d = simpleDateFormat.parse(dateSelect);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final Calendar c = Calendar.getInstance();
            c.setTime(d);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month, day);
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }

    }


    /**
     * For N days, to is today with the end suffix and from is N days back with the start suffix.
     * "Today" uses one day back. For example, 7 Days from day D gives from "D-7" and to "D". A
     * pair that matches none of the cases leaves the bounds unchanged and still fetches.
     */
    private void getIdealTimeWithDates(int type, int noofDays) {
        dateRangeType = "custom";
        String from_date_ideal, to_date_ideal;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        if (type == 0 && noofDays == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, -1);
            from_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:30:00.000Z";

            from = from_date_ideal;
            to = to_date_ideal;
        }

        if (type == 0 && noofDays == 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, -7);
            from_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:30:00.000Z";

            from = from_date_ideal;
            to = to_date_ideal;
        }

        if (type == 0 && noofDays == 30) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, -30);
            from_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:30:00.000Z";

            from = from_date_ideal;
            to = to_date_ideal;
        }

        if (type == 0 && noofDays == 15) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, -15);
            from_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:30:00.000Z";

            from = from_date_ideal;
            to = to_date_ideal;

        }

        if (type == -1 && noofDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";
            to = to_date_ideal;
        }
        getData();
    }

    /**
     * Expiry ranges look forward. from is yesterday with the start suffix, and to is N days ahead
     * with the end suffix. For example, 15 Days from day D gives from "D-1" and to "D+15", and
     * Today gives yesterday to today.
     */
    private void getEwbExpiryWithDates(int type, int noofDays) {
        dateRangeType = "custom";
        String from_date_ideal, to_date_ideal;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");


        if (type == 0 && noofDays == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, -1);
            from_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:30:00.000Z";

            expiryFrom = from_date_ideal;
            expiryTo = to_date_ideal;
        }

        if (type == 0 && noofDays == 7) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            from_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:30:00.000Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, 7);
            to_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:29:59.999Z";

            expiryFrom = from_date_ideal;
            expiryTo = to_date_ideal;
        }

        if (type == 0 && noofDays == 30) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            from_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:30:00.000Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, 30);
            to_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:29:59.999Z";

            expiryFrom = from_date_ideal;
            expiryTo = to_date_ideal;
        }

        if (type == 0 && noofDays == 15) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            from_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:30:00.000Z";

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(new Date());
            calendar2.add(Calendar.DAY_OF_MONTH, 15);
            to_date_ideal = simpleDateFormat.format(calendar2.getTime()) + "T18:29:59.999Z";

            expiryFrom = from_date_ideal;
            expiryTo = to_date_ideal;

        }

        if (type == -1 && noofDays == -1) {
            expiryFrom = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            to_date_ideal = simpleDateFormat.format(calendar.getTime()) + "T18:29:59.999Z";
            expiryTo = to_date_ideal;
        }
        getData();
    }

    /**
     * The error sheet cannot be cancelled, so only Ok closes it.
     */
    private void showErrorMessage(String error){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(sheetView);
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText("Error");
        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText(error);
        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        bottomSheetDialog.setCancelable(false);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }


    /**
     * The title joins the trip's unique id and the document label. For example, "T1" and "DOC NO"
     * give "T1 - DOC NO", and a trip with no unique id gives just "DOC NO". The sheet works on a
     * new list copied from the trip's numbers and opens only when there is at least one.
     */
    @Override
    public void onDocNumberClicked(int position) {


        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            StringBuffer uniqueId = new StringBuffer();
            if (trip != null) {
                if (trip.getUnique_id() != null) {
                    uniqueId.append(trip.getUnique_id());
                }
                if (uniqueId.length() > 0) {
                    uniqueId.append(" - ");
                }
                uniqueId.append(label_for_trans_doc_no);
                if (trip.getTrans_doc_number() != null) {
                    ArrayList<String> docNumbers = new ArrayList<>();
                    docNumbers.addAll(trip.getTrans_doc_number());
                    if (docNumbers.size() > 0) {
                        showDocNumbers(docNumbers, uniqueId.toString(), trip.get_id(), trip);
                    }
                }
            }
        }
    }

    /**
     * Opens the drop-off editor only for trips that have locations. The vehicle number comes from
     * the first trip vehicle, and missing values are sent as empty strings.
     */
    @Override
    public void onWayPointsEditClicked(int position) {

        if (tripsHashMaps.size() > position) {
            String id = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(id);
            if (trip != null && trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                String vehicleNo = "";
                String tripId = "";
                String displayId = "";
                if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                    TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                    vehicleNo = tripVehicles.getRegistration_permit_number();
                }
                if (trip.get_id() != null) {
                    tripId = trip.get_id();
                }
                if (trip.getUnique_id() != null) {
                    displayId = trip.getUnique_id();
                }
                gotoEditDropOffs(trip.getTrip_location_ids(), vehicleNo, tripId, displayId);
            }
        }
    }

    /**
     * Request code 100, so a result code of 100 from the editor reloads the list.
     */
    private void gotoEditDropOffs(ArrayList<TripLocationIds> tripLocationIds, String vehicleNo, String tripId, String displayId) {
        Intent intent = new Intent(this, EditMultiDropOffsActivity.class);
        Bundle args = new Bundle();
        args.putString("vehNo", vehicleNo);
        args.putString("tripId", tripId);
        args.putString("displayId", displayId);
        args.putParcelableArrayList("dropOffs", tripLocationIds);
        intent.putExtras(args);
        startActivityForResult(intent, 100);

    }

    /**
     * The sheet starts read-only. The edit icon appears only for trips whose status is "Active" in
     * any case. Edits change only the local docNumbers list, and Update sends the whole list.
     */
    private void showDocNumbers(ArrayList<String> docNumbers, String uniqueId, String tripId, Trip trip) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        bottomSheetDialog.setContentView(sheetView);
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(uniqueId);
        ImageView ivClose = sheetView.findViewById(R.id.ivClose);

        ImageView iv_edit = sheetView.findViewById(R.id.iv_edit);
        RelativeLayout relativeAddLR = sheetView.findViewById(R.id.relativeAddLR);

        TextInputLayout til_transport_docNum = sheetView.findViewById(R.id.til_transport_docNum);
        til_transport_docNum.setHint(label_for_trans_doc_no);
        TextInputEditText et_transporterDocNum = sheetView.findViewById(R.id.et_transporterDocNum);
        ImageButton btn_addDoc = sheetView.findViewById(R.id.btn_addDoc);
        Button btnUpdate = sheetView.findViewById(R.id.btnUpdate);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        if (trip != null && trip.getStatus() != null) {
            if (trip.getStatus().equalsIgnoreCase("Active")) {
                iv_edit.setVisibility(View.VISIBLE);
            } else {
                iv_edit.setVisibility(View.GONE);
            }
        } else {
            iv_edit.setVisibility(View.GONE);
        }

        RecyclerView recyclerViewDocs = (RecyclerView) sheetView.findViewById(R.id.recyclerViewDocs);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDocs.setLayoutManager(gridLayoutManager);

        final DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, false);
        recyclerViewDocs.setAdapter(docNumbersAdapter);


        // Edit mode shows the add row and the Update button, and swaps in an adapter whose remove
        // callback deletes from docNumbers by position.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeAddLR.setVisibility(View.VISIBLE);
                btnUpdate.setVisibility(View.VISIBLE);

                DocNumbersAdapter docNumbersAdapter1 = new DocNumbersAdapter(context, docNumbers, true);
                recyclerViewDocs.setAdapter(docNumbersAdapter1);
                docNumbersAdapter1.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                    @Override
                    public void onDocNumberRemoved(int position) {
                        if (docNumbers != null && docNumbers.size() > -1) {
                            docNumbers.remove(position);
                            docNumbersAdapter1.notifyDataSetChanged();
                        }
                    }
                });
            }
        });

        btn_addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String docNumber = et_transporterDocNum.getText().toString().trim();

                // The text is trimmed before checking. Empty input and exact, case-sensitive
                // duplicates are refused with an error on the field, and an accepted number
                // rebuilds the editable adapter.
                if (!docNumber.equalsIgnoreCase("") && !docNumbers.contains(docNumber)) {
                    docNumbers.add(docNumber);
                    DocNumbersAdapter docNumbersAdapter1 = new DocNumbersAdapter(context, docNumbers, true);
                    recyclerViewDocs.setAdapter(docNumbersAdapter1);
                    docNumbersAdapter1.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                        @Override
                        public void onDocNumberRemoved(int position) {
                            if (docNumbers != null && docNumbers.size() > -1) {
                                docNumbers.remove(position);
                                docNumbersAdapter1.notifyDataSetChanged();
                            }
                        }
                    });
                    et_transporterDocNum.setText("");
                } else if (docNumber.equalsIgnoreCase("")) {
                    et_transporterDocNum.setError(label_for_trans_doc_no + " is mandatory");
                } else if (docNumbers.contains(docNumber)) {
                    et_transporterDocNum.setError("Duplicate " + label_for_trans_doc_no);
                }
            }
        });

        // An empty list is not sent, and a toast asks for at least one number.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (docNumbers != null && docNumbers.size() > 0) {
                    // For example, numbers "A" and "B" become {"trans_doc_number":["A","B"]}. The
                    // outcome arrives in onLRUpdated or onLRUpdateFailed.
                    String docJson = new Gson().toJson(docNumbers);
                    JSONArray jsonArray = null;
                    try {
                        bottomSheetDialog.dismiss();
                        jsonArray = new JSONArray(docJson);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("trans_doc_number", jsonArray);
                        UpdateLRHelper updateLRHelper = new UpdateLRHelper(TripFilterActivity.this, context);
                        updateLRHelper.updateLR(tripId, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(context, label_for_trans_doc_no + " required", Toast.LENGTH_LONG).show();
                }
            }

        });
        bottomSheetDialog.show();
    }

    /**
     * Lets the user pick a new expiry date, no earlier than today, and sends it for the given
     * trip. The check covers only the field text, while the value sent is built from the parts
     * saved by the last pick.
     */
    private void showEditExpiryDialog(String tripId) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry, null);
        bottomSheetDialog.setContentView(sheetView);
        et_ewb_expiryDate = sheetView.findViewById(R.id.et_ewb_expiryDate);
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExpiryDateDatePicker();
            }
        });
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")) {
                    et_ewb_expiryDate.setError("Date required");
                } else {
                    // For example, day 5 and month 3 of year Y give "Y-03-05T18:29:59.999Z".
                    String expDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("expiryDate", expDate);

                        UpdateExpiryHelper updateExpiryHelper = new UpdateExpiryHelper(TripFilterActivity.this, context);
                        updateExpiryHelper.updateExpiryDate(tripId, jsonObject);
                        bottomSheetDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onEditExpiryClicked(int position) {

    }

    @Override
    public void onExpiryDateUpdtae(String tripId, String expiryDate) {

    }

    /**
     * Uses its own listener, not onDateSet, so this pick does not touch the custom-range or
     * arrival flows.
     */
    private void showExpiryDateDatePicker() {
        try {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

                    // month is zero-based, so it is raised by 1 before padding. One-digit day and
                    // month values get a leading zero.
                    month+=1;
                    selectedDay = String.valueOf(day);
                    selectedMonth = String.valueOf(month);

                    if(selectedMonth.length() == 1){
                        selectedMonth = "0"+selectedMonth;
                    }
                    if(selectedDay.length() == 1){
                        selectedDay = "0"+selectedDay;
                    }
                    selectedYear = String.valueOf(year);
                    String dateStr = day + "-" + month + "-" + year;

                    Date dateSelect = null;
                    try {
                        dateSelect = dateFormat.parse(dateStr);
                        et_ewb_expiryDate.setText(dateFormat.format(dateSelect));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, year, month, day);

            // Today is the earliest date that can be chosen.
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onExpiryUpdateFailed(int responseCode, String error) {

    }

    /**
     * Applies an expiry choice, in the same way as onIdealDateSelected; "Show All" clears
     * expiryFrom and expiryTo.
     */
    @Override
    public void onEWBExpiryDateSelected(int position) {
        // Sets the label from statisticsItems before branching, so position must be below 6.
        // Position 4 opens the expiry custom sheet and sets no bounds until Submit.
        if (position > -1) {

            toggleBottomSheet();
            tv_ewbExpiry.setText(statisticsItems[position]);
            setStatusColor(linear_ewbExpiry, tv_ewbExpiry, true);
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
            // As with created dates, the position is stored before a custom sheet is submitted,
            // and then the grid is rebuilt and the state saved.
            ewbExpirydatePostion = position;
            setEwbExpiryAdapterWithPosition();
            saveFilterState();
        }
    }

    /**
     * The remaining callbacks from the adapter and helpers have empty bodies, so those events have
     * no effect here.
     */
    @Override
    public void onInstantAlertClicked(int position) {

    }

    @Override
    public void onTripAttachDeviceFailure(int requestCode, String error) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onTripStartFailure(int requestCode, String error) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onconfirmarrivalsuccess() {

    }

}
