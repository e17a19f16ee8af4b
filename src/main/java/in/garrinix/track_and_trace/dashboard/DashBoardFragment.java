/*
 * Drives a dashboard screen whose sections depend on the stored enrollment type. "exchange" users
 * get an organization list with pings and credits totals. All others get vehicle status counts and
 * metrics, a searchable and filterable trip list, trip statistics, tracking-ending counts and a
 * pings and credits widget. onCreateView reads preferences, binds views and sends requests through
 * helper classes and Volley. The answers come back through the callback interfaces implemented
 * here, which fill views and stop refresh spinners. The from and to fields hold one date window
 * shared by the metrics and trip statistics cards. A live-update request is re-posted 60 seconds
 * after each result, and onStop clears the pending post.
 */
package in.garrinix.track_and_trace.dashboard;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripDeivceHistory;
import in.garrinix.track_and_trace.TripsDataHelper;
import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.adapter.TripsListDashBoardAdapter;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterPhoneTracking;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterTripsStats;
import in.garrinix.track_and_trace.dashboard.adapter.PingsCreditAdapter;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.model.CreditList;
import in.garrinix.track_and_trace.dashboard.model.DateFilter;
import in.garrinix.track_and_trace.events.CreditsUpdateEvent;
import in.garrinix.track_and_trace.events.OrgStatusUpdateEvent;
import in.garrinix.track_and_trace.helpers.AdminDeviceHelper;
import in.garrinix.track_and_trace.helpers.EndlessScrollListener;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.SmoothScrollLayoutManager;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.notification.NotificationsListActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.PhoneTrackingActivity;
import in.garrinix.track_and_trace.trips.adapter.OrganizationListAdapter;
import in.garrinix.track_and_trace.trips.helper.AddCreditHelper;
import in.garrinix.track_and_trace.trips.helper.OrganizationListHelper;
import in.garrinix.track_and_trace.trips.model.Organizaation;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper is constructed with this instance, so every response lands in one of the interface
 * methods below. Interface methods this screen does not use are kept with empty bodies at the end
 * of the class.
 */
public class DashBoardFragment extends Fragment implements DashBoardHelper.onDashBoardInterface, AdminDeviceHelper.adminDeviceInterface, View.OnClickListener, DateSelectionAdapter.DateSelectionCallBack, DatePickerDialog.OnDateSetListener, TripsDataHelper.onTripDevices, TripsListDashBoardAdapter.deviceInterface, DeviceFilterAdapter.FilterSelectionCallBack, DateSelectionAdapterTripsStats.TripsStatsDateSelectionCallBack, DateSelectionAdapterPhoneTracking.OrgStatsDateSelectionCallBack, OrganizationListHelper.OnOrganizationListCallBack, OrganizationListAdapter.ActionsCallback, AddCreditHelper.AddCreditCallBack, LiveDataHelper.LiveDataCallBack {
    /**
     * Set to the hosting activity in onCreateView. It is used for every helper, adapter and
     * dialog, so nothing here works before onCreateView has run.
     */
    private Context context;
    TextView running;
    TextView parked;
    TextView inActive;
    TextView kms;
    TextView time;
    TextView timeText;
    TextView speed;
    TextInputEditText et_toDate;
    TextInputEditText et_fromDate;
    private Typeface digitalTypeface;
    private RecyclerView tripsListRecycleViewer;
    private TripsListDashBoardAdapter tripsListAdapter;

    /**
     * Row offset sent with trip-list requests. Refreshes and filter changes reset it to 0, and the
     * endless scroll listener sets it to the number of rows already loaded.
     */
    int count;
    RecyclerView recyclerViewDates;
    DateSelectionAdapter dateSelectionAdapter;
    private View view;
    CardView linear_datesFilter;
    TextView tv_selectedDate;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshMainLayout;

    private StorageUtils storageUtils;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Expanded-state flag for the dates sheet. closeBottomSheets clears it and swaps the arrow
     * icon on tv_selectedDate.
     */
    private boolean isSortExpanded = false;
    private CurrencyShortener currencyShortener;

    /**
     * Trips keyed by trip id and shared by reference with TripsListDashBoardAdapter, so changing
     * the map and calling notifyDataSetChanged is how the list redraws. LinkedHashMap keeps
     * arrival order. A put with an id already present replaces the trip but keeps its old
     * position.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    LinearLayout linear_adminDash, linear_branch;
    TextView tv_branch;

    ImageView ic_close;
    NestedScrollView nestedScroll;
    TextView tv_clear;
    LinearLayout linear_phoneTracking;

    private RecyclerView recyclerViewFilters;
    /**
     * Five filter rows in a fixed order: Moving, Parked, InActive, With Trips, Without Trips.
     * onFilterSelected maps positions 0 to 4 onto the five booleans below, so the order here and
     * there must match. The list is only filled for non-exchange users.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    private DeviceFilterAdapter deviceFilterAdapter;
    private boolean isFilterExpanded = false;
    private String enrollmentType;
    /**
     * The five trip-list filter flags all start true. All true together with an empty filterText
     * means the unfiltered request path is taken.
     */
    private boolean inActiveBool = true;
    private boolean parking = true;
    private boolean withTrips = true;
    private boolean runningBool = true;
    private boolean withOutTrips = true;
    /**
     * Current search text. The empty string means no text filter, and the refresh paths compare
     * against it.
     */
    private String filterText = "";
    /**
     * Holds only the most recently opened bottom sheet. toggleBottomSheet, onFilterSelected and
     * getOrgStatsWithDates dismiss whatever sheet is stored here, so opening a new sheet replaces
     * the reference to the old one.
     */
    private BottomSheetDialog dialog;

    /**
     * Labels from statisticsItems copied into a list, because the date selection adapters take a
     * list.
     */
    private ArrayList<String> strings = new ArrayList<>();
    /**
     * Index of the last chosen range for the metrics card. The adapter is rebuilt with it, so
     * reopening the sheet shows the same choice marked.
     */
    private int datePostion = 0;
    /**
     * Same as datePostion, but for the trip statistics card.
     */
    private int datePostionTripsStats = 0;

    LinearLayout metrics_layout;
    LinearLayout mertrics_layout;
    CardView linear_bottom_filter_sheet;
    ImageView iv_dashFilter;
    private ImageView iv_filter, iv_notification;
    TextView tv_FilterCount;
    private TextView tv_notificationCount;
    RelativeLayout relativeFilter;

    CardView cv_orgStatsDatesFilter;
    TextView tv_orgStatsSelectedDate;

    private EditText search_device;
    private Branch branchSelected;
    LinearLayout topLayout;
    LinearLayout vehicle_detiles_layout;
    /**
     * Organization id read from preferences, "" when unset. It is sent with the trip statistics,
     * trip ages, date filter and organization statistics requests.
     */
    private String OrgId = "";

    CardView cv_tripsDatesFilter;
    TextView tv_tripsSelectedDate;
    TextView tv_tripsCompleted;
    TextView tv_tripsInProgress;
    TextView tv_totalTrips;
    CardView search_layout;
    LinearLayout tripListLayout;
    TextView tv_trackingEndToday;
    TextView tv_trackingEndTomorrow;
    TextView tv_trackingEndDayAfterTomorrow;
    TextView tv_trackingEndAfter3;
    TextView tv_trackingEndAfter7;
    RecyclerView recyclerViewDatesTripsStats;
    private DateSelectionAdapterTripsStats dateSelectionAdapterTripsStats;
    RecyclerView recyclerViewDatesOrgStats;

    /**
     * Window for the organization statistics card. It is written from the server's startDate and
     * endDate or from a chosen DateFilter. setDefaultStatsDate matches it against
     * dateFilterArrayList to pick a label.
     */
    String fromDateStattistics = "";
    String toDateStattistics = "";
    /**
     * Selectable organization statistics windows parsed from the date filter response. The
     * org-stats sheet lists these entries, and its positions index into this list.
     */
    ArrayList<DateFilter> dateFilterArrayList = new ArrayList<>();

    /**
     * Set by checkPreferences. Nothing in this class ever sets it back to false.
     */
    boolean isPhoneTrackingEnabled = false;

    LinearLayout llToday, llSeconday, llThirdDay, llFourthDay, llSeventhDay;
    // Organizations
    ArrayList<Organizaation> organizations = new ArrayList<>();
    RecyclerView rv_Organizations;
    OrganizationListAdapter organizationListAdapter;
    TextView tv_credits;
    LinearLayout linear_pingsCreditWidget;
    PingsCreditAdapter pingsCreditAdapter;
    RecyclerView recycleViewPingsCredit;
    TextView tv_pingsCredit;
    TextView tv_pingsUsed;
    CardView cv_pingsUsedWidget;
    TextView tv_total_pings;
    TextView tv_toatal_credits;
    /**
     * Running sums over the organization list, reset and recomputed in onSuccess. Locals with the
     * same names in onTripsOrgStatsSuccess do not touch these fields.
     */
    Long total_credits = 0L;
    Long total_pings = 0L;
    /**
     * Read from preferences once. It decides whether the credits tab, the branch filter icon and
     * the "pings / credits" form of tv_credits are shown.
     */
    boolean isClientAdmin;
    /**
     * Holds only the latest handler made by executeHandler, which is the one stopHandler clears.
     */
    private Handler handler;

    public DashBoardFragment() {
        // Required empty public constructor
    }

    /**
     * The order matters. Preferences are read first because bindViews and bindListeners branch on
     * enrollmentType. bindViews must run before bindListeners, which uses search_layout and
     * tripListLayout. getData runs after from and to hold the default one-day window.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        context = getActivity();
        storageUtils = new StorageUtils(context, "my_prefs");
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin",false);
        // Empties the shared trip list kept in PrivateExchange so entries from an earlier screen
        // are not mixed in.
        PrivateExchange.getTrips().clear();
        bindViews();
        bindListeners();
        addDefaultOrg();
        SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calToDate = Calendar.getInstance();
        calToDate.setTime(new Date());
        // Example: run on the 10th, to becomes the 10th with T18:29:59.999Z and from becomes the
        // 9th with T18:30:00.000Z. This matches the "Today" label set in bindViews.
        to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
        Calendar calFromDate = Calendar.getInstance();
        calFromDate.setTime(new Date());
        calFromDate.add(Calendar.DATE, -1);
        from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        getNotificationCount();
        getData();
        callLiveUpdates();

        if (!enrollmentType.equalsIgnoreCase("exchange")) {
            onRefreshData();
        }

        return view;
    }

    /**
     * Refreshes every section at once; it is used at startup, on the main pull-to-refresh, after
     * clearing the branch and after a branch is picked. Metrics, vehicle status and trip
     * statistics are always requested. Exchange users then get the organization list, and others
     * get tracking ages, date filters and organization statistics. Every request uses the current
     * branchSelected.
     */
    private void getData() {
        refreshVehicleMetrics();
        DashBoardHelper dashBoardHelper = new DashBoardHelper(getActivity(), DashBoardFragment.this, branchSelected);
        dashBoardHelper.getDashBoardVehicleStatus();
        getTripStatistics(from, to);
        if (enrollmentType.equalsIgnoreCase("exchange")) {
            getOrganizationList();
        } else {
            getAgesOfTrips();
            getDateFilter();
            getOrganizationStatistics();
        }

    }

    /**
     * Scans the phone-tracking preferences for an entry whose key is "enabled" in any case and
     * whose boolean value is true, and stops at the first one. A null list, null entries and null
     * keys are skipped. If nothing matches, the flag keeps its previous value.
     */
    private void checkPreferences() {

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesPhoneTracking();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preference = preferences.get(i);
                    if (preference != null) {
                        if (preference.getKey() != null) {
                            if (preference.getKey().equalsIgnoreCase("enabled")) {
                                if (preference.isValueBoolean()) {
                                    isPhoneTrackingEnabled = true;
                                    break;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Requests metrics for the current from and to fields, so callers must set those first. For
     * exchange users it also reloads the organization list.
     */
    private void refreshVehicleMetrics() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(getActivity(), DashBoardFragment.this, branchSelected);
        dashBoardHelper.getDashBoardVehicleMetrics(from, to);
        if (enrollmentType.equalsIgnoreCase("exchange")) {
            getOrganizationList();
        }
    }

    /**
     * Finds every view, applies fonts and picks visibility by role. Trip search, filters and pings
     * tabs are only wired for non-exchange users, so fields such as iv_filter,
     * linear_bottom_filter_sheet and the filter list stay unset or empty for exchange users.
     */
    private void bindViews() {
        linear_phoneTracking = (LinearLayout) view.findViewById(R.id.linear_phoneTracking);

        search_layout = (CardView) view.findViewById(R.id.search_layout);
        running = (TextView) view.findViewById(R.id.running);
        parked = (TextView) view.findViewById(R.id.parked);
        inActive = (TextView) view.findViewById(R.id.in_active);
        kms = (TextView) view.findViewById(R.id.kms);
        time = (TextView) view.findViewById(R.id.time);
        timeText = (TextView) view.findViewById(R.id.timeText);
        speed = (TextView) view.findViewById(R.id.speed);
        nestedScroll = (NestedScrollView) view.findViewById(R.id.nestedScroll);
        ic_close = (ImageView) view.findViewById(R.id.ic_close);
        linear_adminDash = (LinearLayout) view.findViewById(R.id.linear_adminDash);
        linear_branch = (LinearLayout) view.findViewById(R.id.linear_branch);
        tv_branch = (TextView) view.findViewById(R.id.tv_branch);
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        linear_branch.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        // Must run before the visibility switch below, which reads the flag it sets. For exchange
        // users the panel is hidden again further down regardless.
        checkPreferences();
        if (isPhoneTrackingEnabled) {
            linear_phoneTracking.setVisibility(View.VISIBLE);
        } else {
            linear_phoneTracking.setVisibility(View.GONE);
        }
        iv_dashFilter = (ImageView) view.findViewById(R.id.iv_dashFilter);
        tv_FilterCount = (TextView) view.findViewById(R.id.tv_FilterCount);
        relativeFilter = (RelativeLayout) view.findViewById(R.id.relativeFilter);
        iv_dashFilter.setOnClickListener(this);
        relativeFilter.setVisibility(View.GONE);
        tv_FilterCount.setVisibility(View.GONE);
        search_device = (EditText) view.findViewById(R.id.search_device);
        iv_notification = (ImageView) view.findViewById(R.id.iv_notification);
        tv_notificationCount = (TextView) view.findViewById(R.id.tv_notificationCount);
        iv_notification.setOnClickListener(this);
        metrics_layout = (LinearLayout) view.findViewById(R.id.metrics_layout);
        tv_credits = (TextView) view.findViewById(R.id.tv_credits);
        tv_pingsCredit = (TextView) view.findViewById(R.id.tv_pingsCredit);
        tv_pingsUsed = (TextView) view.findViewById(R.id.tv_pingsUsed);
        recycleViewPingsCredit = (RecyclerView) view.findViewById(R.id.recycleViewPingsCredit);
        cv_pingsUsedWidget = (CardView) view.findViewById(R.id.cv_pingsUsedWidget);
        linear_pingsCreditWidget = (LinearLayout) view.findViewById(R.id.linear_pingsCreditWidget);

        // Loads the font from the app assets on each view creation and applies it to the six
        // number views.
        digitalTypeface = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        running.setTypeface(digitalTypeface);
        parked.setTypeface(digitalTypeface);
        inActive.setTypeface(digitalTypeface);
        kms.setTypeface(digitalTypeface);
        time.setTypeface(digitalTypeface);
        speed.setTypeface(digitalTypeface);
        tripListLayout = (LinearLayout) view.findViewById(R.id.tripListLayout);

        tv_selectedDate = (TextView) view.findViewById(R.id.tv_selectedDate);
        linear_datesFilter = (CardView) view.findViewById(R.id.linear_datesFilter);
        linear_datesFilter.setOnClickListener(this);

        cv_tripsDatesFilter = (CardView) view.findViewById(R.id.cv_tripsDatesFilter);
        cv_tripsDatesFilter.setOnClickListener(this);
        tv_tripsSelectedDate = (TextView) view.findViewById(R.id.tv_tripsSelectedDate);
        tv_tripsCompleted = (TextView) view.findViewById(R.id.tv_tripsCompleted);
        tv_tripsInProgress = (TextView) view.findViewById(R.id.tv_tripsInProgress);
        tv_totalTrips = (TextView) view.findViewById(R.id.tv_totalTrips);

        tv_trackingEndToday = (TextView) view.findViewById(R.id.tv_trackingEndToday);
        tv_trackingEndTomorrow = (TextView) view.findViewById(R.id.tv_trackingEndTomorrow);
        tv_trackingEndDayAfterTomorrow = (TextView) view.findViewById(R.id.tv_trackingEndDayAfterTomorrow);
        tv_trackingEndAfter3 = (TextView) view.findViewById(R.id.tv_trackingEndAfter3);
        tv_trackingEndAfter7 = (TextView) view.findViewById(R.id.tv_trackingEndAfter7);

        cv_orgStatsDatesFilter = (CardView) view.findViewById(R.id.cv_orgStatsDatesFilter);
        cv_orgStatsDatesFilter.setOnClickListener(this);

        tv_orgStatsSelectedDate = (TextView) view.findViewById(R.id.tv_orgStatsSelectedDate);

        topLayout = (LinearLayout) view.findViewById(R.id.topLayout);
        mertrics_layout = (LinearLayout) view.findViewById(R.id.mertrics_layout);
        vehicle_detiles_layout = (LinearLayout) view.findViewById(R.id.vehicle_detiles_layout);

        // These empty listeners make the three layouts clickable, so taps on them are consumed
        // instead of reaching views underneath.
        mertrics_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        vehicle_detiles_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        currencyShortener = new CurrencyShortener();
        strings = new ArrayList<>();
        // Copies the five range labels in order, keeping the adapter positions equal to the
        // indices used in onDateSelected.
        for (int i = 0; i < statisticsItems.length; i++) {
            strings.add(statisticsItems[i]);
        }

        tv_selectedDate.setText(statisticsItems[0]);

        // Exchange users have no trip list, so the search box and list are hidden and none of the
        // search wiring below is set up.
        if (enrollmentType.equalsIgnoreCase("exchange")) {
            search_layout.setVisibility(View.GONE);
            tripListLayout.setVisibility(View.GONE);

        } else {
            search_device.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });
            search_device.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any non-empty text hides the metrics and runs a filtered reload from offset
                    // 0. Clearing the text resets filterText and reloads with only the five flags
                    // applied.
                    if (s.toString() != null && s.toString().length() > 0) {
                        metrics_layout.setVisibility(View.GONE);
                        filter(s.toString());
                        ic_close.setVisibility(View.VISIBLE);
                    } else {
                        metrics_layout.setVisibility(View.VISIBLE);
                        ic_close.setVisibility(View.GONE);
                        filterText = "";
                        onRefreshDataFilters();

                    }
                }
            });


            // Setting the text to "" fires afterTextChanged with empty text, and that path resets
            // filterText and reloads.
            ic_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    metrics_layout.setVisibility(View.VISIBLE);
                    ic_close.setVisibility(View.GONE);
                    search_device.setText("");
                }
            });
            iv_filter = (ImageView) view.findViewById(R.id.ic_filter);
            iv_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openFilterDialog();
                }
            });
            linear_bottom_filter_sheet = (CardView) view.findViewById(R.id.linear_bottom_filter_sheet);
            // The rows are added in the order that onFilterSelected expects for positions 0 to 4,
            // and all start selected to match the five boolean fields.
            FilterModel modelRunning = new FilterModel();
            modelRunning.setName("Moving");
            modelRunning.setSelected(true);
            filterArrayList.add(modelRunning);

            FilterModel modelParked = new FilterModel();
            modelParked.setName("Parked");
            modelParked.setSelected(true);
            filterArrayList.add(modelParked);

            FilterModel modelInactive = new FilterModel();
            modelInactive.setName("InActive");
            modelInactive.setSelected(true);

            filterArrayList.add(modelInactive);

            FilterModel modelWithTrips = new FilterModel();
            modelWithTrips.setName("With Trips");
            modelWithTrips.setSelected(true);

            filterArrayList.add(modelWithTrips);

            FilterModel modelWithoutTrips = new FilterModel();
            modelWithoutTrips.setName("Without Trips");
            modelWithoutTrips.setSelected(true);

            filterArrayList.add(modelWithoutTrips);
            // Starts with the "pings used" tab highlighted and its widget shown. onClick swaps
            // these same colors and visibilities when the other tab is tapped.
            tv_pingsUsed.setTextColor(context.getResources().getColor(R.color.colorWhite));
            tv_pingsUsed.setBackgroundColor(context.getResources().getColor(R.color.colorRed));
            cv_pingsUsedWidget.setVisibility(View.VISIBLE);
            linear_pingsCreditWidget.setVisibility(View.GONE);
            tv_pingsUsed.setOnClickListener(this);
            tv_pingsCredit.setOnClickListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recycleViewPingsCredit.setLayoutManager(linearLayoutManager);

        }
        // Built for every user type, because exchange users see the organization list here and
        // onSuccess notifies this adapter.
        rv_Organizations = (RecyclerView) view.findViewById(R.id.rv_companyInfo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        rv_Organizations.setLayoutManager(linearLayoutManager);
        organizationListAdapter = new OrganizationListAdapter(getContext(), organizations, this);
        rv_Organizations.setAdapter(organizationListAdapter);
        tv_total_pings = (TextView) view.findViewById(R.id.tv_total_pings);
        tv_toatal_credits = (TextView) view.findViewById(R.id.tv_total_credits);
        // Role-based visibility. Exchange users see the admin panel instead of the branch filter
        // icon and phone-tracking panel.
        if (enrollmentType.equalsIgnoreCase("exchange")) {
            iv_dashFilter.setVisibility(View.GONE);
            linear_adminDash.setVisibility(View.VISIBLE);
            linear_phoneTracking.setVisibility(View.GONE);
        } else {
            iv_dashFilter.setVisibility(View.VISIBLE);
            linear_adminDash.setVisibility(View.GONE);
        }

        // Runs after the exchange block, so a non-admin has iv_dashFilter hidden even when the
        // block above made it visible.
        if(isClientAdmin){
            tv_pingsCredit.setVisibility(View.VISIBLE);
        }else {
            iv_dashFilter.setVisibility(View.GONE);
            tv_pingsCredit.setVisibility(View.GONE);
        }

        // Rows for the five tracking-ending buckets. onClick opens a detail screen for a row only
        // when its counter is above zero.
        llToday = (LinearLayout) view.findViewById(R.id.llToday);
        llToday.setOnClickListener(this);

        llSeconday = (LinearLayout) view.findViewById(R.id.llTomorrow);
        llSeconday.setOnClickListener(this);

        llThirdDay = (LinearLayout) view.findViewById(R.id.llThirdDay);
        llThirdDay.setOnClickListener(this);

        llFourthDay = (LinearLayout) view.findViewById(R.id.llFourDays);
        llFourthDay.setOnClickListener(this);

        llSeventhDay = (LinearLayout) view.findViewById(R.id.llSevenDays);
        llSeventhDay.setOnClickListener(this);
    }

    /**
     * Puts the screen back to "no branch". It hides the filter badge, shows the unselected style
     * and sets an empty Branch, then reloads everything. It runs at startup and when tv_clear is
     * tapped.
     */
    private void addDefaultOrg() {
        tv_FilterCount.setVisibility(View.GONE);
        relativeFilter.setVisibility(View.GONE);
        tv_branch.setText("Select Branch");
        setStatusColor(linear_branch, tv_branch, false);
        branchSelected = new Branch();
        getData();
    }

    /**
     * Index order is relied on by both date callbacks: 0 to 3 are fixed windows of 1, 7, 15 and 30
     * days, and 4 opens the custom range dialog.
     */
    String[] statisticsItems = {"Today", "7 Days", "15 Days", "30 days", "Custom"};

    /**
     * Switches between the selected style (filter_select background, white text) and the
     * unselected style (filter_unselect background, grey text). A null layout or text view is
     * skipped.
     */
    private void setStatusColor(LinearLayout linearLayout, TextView czTextView, boolean isCheck) {

        if (isCheck) {
            if (linearLayout != null) {
                linearLayout.setBackgroundResource(R.drawable.filter_select);
            }
            if (czTextView != null) {
                czTextView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        } else {
            if (linearLayout != null) {
                linearLayout.setBackgroundResource(R.drawable.filter_unselect);
            }
            if (czTextView != null) {
                czTextView.setTextColor(Color.parseColor("#ADADAD"));
            }
        }
    }


    /**
     * Reuses the dates sheet layout with a one-column grid. A new adapter is built over the shared
     * filterArrayList each time, so ticks persist between openings. The new sheet replaces the
     * dialog field, which lets onFilterSelected dismiss it.
     */
    private void openFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewFilters = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        recyclerViewFilters = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        recyclerViewFilters.setLayoutManager(gridLayoutManager);
        recyclerViewFilters.setHasFixedSize(true);
        deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        recyclerViewFilters.setAdapter(deviceFilterAdapter);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Resets the expanded flags. When the sort sheet was open it also swaps the arrow icon.
     */
    private void closeBottomSheets() {

        if (isSortExpanded) {

            tv_selectedDate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);
            isSortExpanded = false;
        }

        if (isFilterExpanded) {

            isFilterExpanded = false;
        }
    }

    /**
     * Needs recyclerViewDates, which openDateDialog assigns. The adapter is rebuilt with the
     * selected index so that row shows as chosen.
     */
    private void setAdapterWithPosition(int datePostion) {
        dateSelectionAdapter = new DateSelectionAdapter(context, strings, datePostion);
        recyclerViewDates.setAdapter(dateSelectionAdapter);
        dateSelectionAdapter.setDateSelectionCallBack(this);
    }

    /**
     * Same as setAdapterWithPosition for the trip statistics sheet, using
     * recyclerViewDatesTripsStats and datePostionTripsStats.
     */
    private void setTripsStatsAdapterWithPosition() {
        dateSelectionAdapterTripsStats = new DateSelectionAdapterTripsStats(context, strings, datePostionTripsStats);
        recyclerViewDatesTripsStats.setAdapter(dateSelectionAdapterTripsStats);
        dateSelectionAdapterTripsStats.setDateSelectionCallBack(this);
    }

    /**
     * The main pull-to-refresh always reloads every section through getData. The trip list, its
     * pull-to-refresh and endless scrolling exist only for non-exchange users, so
     * swipeRefreshLayout and tripsListAdapter stay null for exchange users.
     */
    private void bindListeners() {

        swipeRefreshMainLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshMainLayout);
        swipeRefreshMainLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        if (enrollmentType.equalsIgnoreCase("exchange")) {
            search_layout.setVisibility(View.GONE);
            tripListLayout.setVisibility(View.GONE);

        } else {
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            tripsListRecycleViewer = (RecyclerView) view.findViewById(R.id.tripsRecycleview);
            // SNAP_TO_START makes smooth scrolls stop with the target row at the top. The same
            // manager is handed to EndlessScrollListener to track position.
            linearLayoutManager = new SmoothScrollLayoutManager(context, LinearSmoothScroller.SNAP_TO_START);
            tripsListRecycleViewer.setLayoutManager(linearLayoutManager);
            // The adapter holds tripsHashMaps itself, which is why callbacks only change the map
            // and then notify.
            tripsListAdapter = new TripsListDashBoardAdapter(context, DashBoardFragment.this, tripsHashMaps);
            tripsListRecycleViewer.setAdapter(tripsListAdapter);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    count = 0;
                    // All five flags on and no text means the unfiltered path. Any flag off or any
                    // text sends a filtered request from offset 0.
                    if (runningBool && parking && inActiveBool && withTrips && withOutTrips && filterText != null && filterText.equalsIgnoreCase("")) {
                        onRefreshData();

                    } else {
                        onRefreshDataFilters();
                    }
                }
            });
            tripsListRecycleViewer.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // The spinner is started here because the list callbacks stop it when the page
                    // arrives.
                    swipeRefreshLayout.setRefreshing(true);
                    // The next page starts after the rows already shown, and is appended to them.
                    count = totalItemsCount;
                    // Same choice as the pull-to-refresh, but the filtered branch passes count so
                    // the server skips rows already shown.
                    if (runningBool && parking && inActiveBool && withTrips && withOutTrips && filterText.equalsIgnoreCase("")) {
                        onRefreshData();

                    } else {
                        new TripsDataHelper(DashBoardFragment.this, context).onTripDashBoardFilterData(count, runningBool, parking, inActiveBool, withTrips, withOutTrips, filterText);
                    }

                }

                @Override
                public void onRefresh() {

                }
            });
            // Clears the shared trip list again just before the first trip-list load.
            PrivateExchange.getTrips().clear();
            onRefreshData();


        }

    }

    private void onRefreshData() {

    }

    private void refresh() {
        AdminDeviceHelper adminDeviceHelper = new AdminDeviceHelper(getActivity(), DashBoardFragment.this);
        adminDeviceHelper.getDashBoardDeviceList(count);
    }


    /**
     * Stops the main spinner, then fills distance, moving time and speed, each only when its key
     * is present and non-null, so missing keys keep old text. A JSONException stops at the failing
     * field and leaves the fields after it unchanged.
     */
    @Override
    public void onVehicleMetricsSuccess(JSONObject response) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        try {
            if (!response.isNull("totalMts")) {
                int totalMts = response.getInt("totalMts");
                // Integer division runs before rounding, so 12345 metres gives 12, not 12.345. The
                // result is passed to converterToKm for display.
                double distanceInKMS = Math.round(totalMts / 1000);
                kms.setText("" + currencyShortener.converterToKm(distanceInKMS));
            }
            if (!response.isNull("movingDuration")) {
                // shortenTime also receives timeText, the label next to the number, along with the
                // duration.
                time.setText("" + ValidationUtils.shortenTime(response.getLong("movingDuration"), timeText));

            }
            if (!response.isNull("calculatedAvgSpeed")) {
                // The value may arrive as an int or a double, so it is read as a Number. 42.6
                // rounds to 43 before shortening.
                speed.setText("" + currencyShortener.shorten(Math.round(((Number) response.get("calculatedAvgSpeed")).doubleValue())));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The date window shared by the metrics and trip statistics requests. Both hold a yyyy-MM-dd
     * day plus the T18:30:00.000Z (from) or T18:29:59.999Z (to) suffix, and the custom dialog
     * strips those suffixes to prefill its fields.
     */
    String from = "", to = "";
    String dateRangeType = "custom";
    /**
     * Tell onDateSet which custom-date field the picker is editing. Exactly one of the two is set
     * true before the picker opens.
     */
    boolean fromDate = false, toDate = false;

    /**
     * Routes clicks by view id for the listeners registered with this. The pings tabs swap colors
     * and which widget is visible, and the three date chips open their own sheets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cv_tripsDatesFilter:
                openTripStatsDateDialog();
                break;

            case R.id.tv_pingsUsed:
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_pingsUsed.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.black));
                tv_pingsCredit.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.VISIBLE);
                linear_pingsCreditWidget.setVisibility(View.GONE);
                break;

            case R.id.tv_pingsCredit:
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_pingsCredit.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.black));
                tv_pingsUsed.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.GONE);
                linear_pingsCreditWidget.setVisibility(View.VISIBLE);

                break;

            case R.id.linear_datesFilter:
                openDateDialog();

                break;
            case R.id.cv_orgStatsDatesFilter:
                openOrgStatsDateDialog();
                break;

            // Tapping the branch chip and the filter icon both open the branch list; the icon also
            // logs a custom event first.
            case R.id.linear_branch:
                gotoBranchList();
                break;

            case R.id.tv_clear:
                addDefaultOrg();
                break;

            case R.id.iv_dashFilter:
                PrivateExchange.getmInstance().logCustom("DashBoardFragment: View Branches");
                gotoBranchList();
                break;

            case R.id.iv_notification:
                PrivateExchange.getmInstance().logCustom("DashBoardFragment: View Notifications");
                gotoNotifications();
                break;

            // A row opens only when its counter from onTripsAgesSuccess is above zero. The count
            // extra is the text currently shown, not the int field.
            case R.id.llToday:
                if (today > 0) {
                    Intent intent = new Intent(getActivity(), PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "today");
                    intent.putExtra("title", "Today");
                    intent.putExtra("count", tv_trackingEndToday.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.llTomorrow:
                if (tomorrow > 0) {
                    Intent intent = new Intent(getActivity(), PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "tomorrow");
                    intent.putExtra("title", "Tomorrow");
                    intent.putExtra("count", tv_trackingEndTomorrow.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.llThirdDay:
                if (dayAftertomorrow > 0) {
                    Intent intent = new Intent(getActivity(), PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "dayAfterTomorrow");
                    intent.putExtra("title", "DayAfter Tomorrow");
                    intent.putExtra("count", tv_trackingEndDayAfterTomorrow.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.llFourDays:
                if (After3 > 0) {
                    Intent intent = new Intent(getActivity(), PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "afterThreeDays");
                    intent.putExtra("title", "After Three Days");
                    intent.putExtra("count", tv_trackingEndAfter3.getText().toString());
                    startActivity(intent);

                }
                break;

            case R.id.llSevenDays:
                if (After7 > 0) {
                    Intent intent = new Intent(getActivity(), PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "afterSevenDays");
                    intent.putExtra("title", "After Seven Days");
                    intent.putExtra("count", tv_trackingEndAfter7.getText().toString());
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Sends the current branch and uses request code 1000. onActivityResult only accepts a result
     * with code 1000 for that request.
     */
    private void gotoBranchList() {
        Intent intent = new Intent(context, BranchListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("branch", branchSelected);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);

    }

    /**
     * Three-column grid of the range labels. recyclerViewDates must be assigned before
     * setAdapterWithPosition runs, because that method sets the adapter on it.
     */
    private void openDateDialog() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        setAdapterWithPosition(datePostion);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Same layout as the metrics sheet, but it holds the trip statistics list and its own
     * remembered index.
     */
    private void openTripStatsDateDialog() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesTripsStats = (RecyclerView) view.findViewById(R.id.recyclerViewDates);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDatesTripsStats.setLayoutManager(gridLayoutManager);
        recyclerViewDatesTripsStats.setHasFixedSize(true);
        setTripsStatsAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

    }


    /**
     * Two-column grid over dateFilterArrayList. Until onTripsDateFilterSuccess has filled that
     * list, the sheet opens with no rows.
     */
    private void openOrgStatsDateDialog() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesOrgStats = (RecyclerView) view.findViewById(R.id.recyclerViewDates);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewDatesOrgStats.setLayoutManager(gridLayoutManager);
        recyclerViewDatesOrgStats.setHasFixedSize(true);
        setOrgStatsDateAdapter();

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Gives the adapter the current organization statistics window along with the list, and
     * registers this fragment for onOrgStatsDateSelected.
     */
    private void setOrgStatsDateAdapter() {
        DateSelectionAdapterPhoneTracking dateSelectionOrgStatsAdapter = new DateSelectionAdapterPhoneTracking(context, dateFilterArrayList, fromDateStattistics, toDateStattistics);
        recyclerViewDatesOrgStats.setAdapter(dateSelectionOrgStatsAdapter);
        dateSelectionOrgStatsAdapter.setDateSelectionCallBack(this);
    }

    private void gotoNotifications() {
        Intent intent = new Intent(context, NotificationsListActivity.class);
        startActivity(intent);
    }

    /**
     * Shows zero for all three metrics. It stops the trip-list spinner, which is null for exchange
     * users, so the null check matters.
     */
    @Override
    public void onVehicleMetricsFailure(int responseCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        kms.setText("" + 0);
        time.setText("" + 0);
        speed.setText("" + 0);

    }


    /**
     * Stores the search text before the reload, which reads filterText and starts again from
     * offset 0.
     */
    private void filter(String text) {
        this.filterText = text;
        onRefreshDataFilters();
    }


    /**
     * Replaces the whole map with the received trips keyed by id and redraws. swipeRefreshLayout
     * exists only for non-exchange users, who are the only ones to request trips.
     */
    @Override
    public void onTripSuccess(int code, ArrayList<Trip> response) {
        swipeRefreshLayout.setRefreshing(false);
        tripsHashMaps.clear();
        for (Trip trip : response) {
            tripsHashMaps.put(trip.get_id(), trip);
        }
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripFailure(int code, String response) {
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(code, response, context);
    }

    /**
     * put on an existing id swaps in the ended trip at the same place in the list.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        tripsHashMaps.put(trip.get_id(), trip);
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripEndFailure(int code, String response) {
        NetworkErrorHandler.handleErrorMessage(code, response, context);
    }

    /**
     * Starting a trip is two requests: after the start succeeds, the trip is attached to its
     * device, and onTripAttachDeviceSuccess then updates the list.
     */
    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripData) {
        TripsDataHelper tripsDataHelper = new TripsDataHelper(DashBoardFragment.this, context);
        tripsDataHelper.onTripAttachToDevice(trip, tripData);
    }

    @Override
    public void onTripStartFailure(int code, String response) {
        NetworkErrorHandler.handleErrorMessage(code, response, context);
    }

    @Override
    public void onTripAttachDeviceSuccess(Trip response) {
        tripsHashMaps.put(response.get_id(), response);
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripAttachDeviceFailure(int code, String response) {
        NetworkErrorHandler.handleErrorMessage(code, response, context);
    }

    /**
     * key is the trip id from the map. The trip and a true "from" flag are nested in a Bundle
     * stored under the "bundle" extra, not put directly as extras.
     */
    @Override
    public void clickItem(String key) {
        Trip tripResponse = tripsHashMaps.get(key);
        Intent intent = new Intent(getActivity(), TripDeivceHistory.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("trips", tripResponse);
        bundle.putBoolean("from", true);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Uses a local sheet, not the dialog field, so toggleBottomSheet cannot dismiss it. position
     * is the trip id key, and the end request is sent only after the user confirms.
     */
    @Override
    public void endTrip(String position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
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
            public void onClick(View view) {

                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                dialog.dismiss();
                endTrips(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * Does nothing unless the trip exists and has a tripDeviceId, whose trip id goes in the
     * request. The body always has fromTrips=true. It adds deviceId when the client device object
     * has one, otherwise clientDeviceId from the string form. With neither, only fromTrips is
     * sent.
     */
    private void endTrips(String position) {
        if (tripsHashMaps.containsKey(position)) {
            Trip trip = tripsHashMaps.get(position);
            if (trip != null) {
                if (trip.getTripDeviceId() != null) {
                    JSONObject body = new JSONObject();
                    try {
                        body.put("fromTrips", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (trip.getClientDevice() != null) {
                        if (trip.getClientDevice().getDeviceId() != null) {
                            String _id = trip.getClientDevice().getDeviceId();
                            try {
                                body.put("deviceId", _id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (trip.getClientDeviceIdString() != null) {
                        String clientDeviceId = trip.getClientDeviceIdString();
                        try {
                            body.put("clientDeviceId", clientDeviceId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    TripsDataHelper tripsDataHelper = new TripsDataHelper(DashBoardFragment.this, context);
                    tripsDataHelper.endTrip(body, trip.getTripDeviceId().getTripId(), false);
                }
            }
        }
    }

    /**
     * Same confirmation flow as endTrip. The start request is sent only after the user confirms.
     */
    @Override
    public void startTrip(String position) {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(sheetView);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));

        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to start the  trip ?");
        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                dialog.dismiss();
                stratTrips(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    /**
     * An id not in the map is ignored. Otherwise the stored trip is passed to the start request.
     */
    private void stratTrips(String position) {

        if (tripsHashMaps.containsKey(position)) {
            Trip trip = tripsHashMaps.get(position);
            TripsDataHelper tripsDataHelper = new TripsDataHelper(DashBoardFragment.this, context);
            tripsDataHelper.startTrip(trip);
        }
    }

    /**
     * Same as onTripSuccess but leaves the spinner alone: clears the map, refills it by id and
     * redraws.
     */
    @Override
    public void onTripsListSucceuss(ArrayList<Trip> tripFetchResult) {
        tripsHashMaps.clear();
        for (Trip trip : tripFetchResult) {
            tripsHashMaps.put(trip.get_id(), trip);
        }
        tripsListAdapter.notifyDataSetChanged();
    }

    /**
     * Uses get rather than opt, so a missing key throws. Because the three counts are set in
     * order, a missing parkingCount still leaves running updated but stops the other two.
     */
    @Override
    public void onVehicleStatusSuccess(JSONObject response) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        try {
            running.setText("" + response.get("activeCount").toString());
            parked.setText("" + response.get("parkingCount").toString());
            inActive.setText("" + response.get("inActiveCount").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows zero for all three counts. Like the metrics failure, it only touches the trip-list
     * spinner.
     */
    @Override
    public void onVehicleStatusFailure(int responseCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        running.setText("0");
        parked.setText("0");
        inActive.setText("0");
    }

    /**
     * Only the first array element is read, and missing keys count as 0. A null response leaves
     * the views as they were, while an empty array shows zeros.
     */
    @Override
    public void onTripsStatisticsSuccess(JSONArray response) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }
        int totalCount = 0;
        int inProgressCount = 0;
        int compeletedCoutn = 0;

        if (response != null) {

            if (response.length() > 0) {

                try {
                    JSONObject jsonObject = response.getJSONObject(0);

                    if (jsonObject.has("InProgress")) {
                        inProgressCount = jsonObject.getInt("InProgress");

                    }

                    if (jsonObject.has("totalCount")) {
                        totalCount = jsonObject.getInt("totalCount");
                    }

                    // Completed is the absolute gap between the two. For example, total 10 and in
                    // progress 4 gives 6; total 3 and in progress 5 gives 2.
                    compeletedCoutn = Math.abs(totalCount - inProgressCount);

                    tv_totalTrips.setText(String.valueOf(totalCount));
                    tv_tripsInProgress.setText(String.valueOf(inProgressCount));
                    tv_tripsCompleted.setText(String.valueOf(compeletedCoutn));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {

                tv_totalTrips.setText(String.valueOf(0));
                tv_tripsInProgress.setText(String.valueOf(0));
                tv_tripsCompleted.setText(String.valueOf(0));

            }

        }

    }

    /**
     * Shows zero for all three trip counts.
     */
    @Override
    public void onTripsStatisticsFailed(int responseCode, String errorMessage) {

        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        tv_totalTrips.setText(String.valueOf(0));
        tv_tripsInProgress.setText(String.valueOf(0));
        tv_tripsCompleted.setText(String.valueOf(0));

    }

    /**
     * Last tracking-ending counts, per bucket. onClick reads them to decide whether a row may open
     * its detail screen.
     */
    int today = 0, tomorrow = 0, dayAftertomorrow = 0, After3 = 0, After7 = 0;

    /**
     * The five counters are zeroed first, so a missing key shows 0. The views are set only after
     * all keys are read, so a JSONException keeps the counters read so far but leaves the views
     * unchanged. A null response changes nothing.
     */
    @Override
    public void onTripsAgesSuccess(JSONObject response) {

        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        if (response != null) {
            today = 0;
            tomorrow = 0;
            dayAftertomorrow = 0;
            After3 = 0;
            After7 = 0;
            try {
                if (response.has("today")) {
                    today = response.getInt("today");
                }

                if (response.has("tomorrow")) {
                    tomorrow = response.getInt("tomorrow");
                }

                if (response.has("dayAfterTomorrow")) {
                    dayAftertomorrow = response.getInt("dayAfterTomorrow");
                }
                if (response.has("afterThreeDays")) {
                    After3 = response.getInt("afterThreeDays");
                }

                if (response.has("afterSevenDays")) {
                    After7 = response.getInt("afterSevenDays");
                }

                tv_trackingEndToday.setText(String.valueOf(today));
                tv_trackingEndTomorrow.setText(String.valueOf(tomorrow));
                tv_trackingEndDayAfterTomorrow.setText(String.valueOf(dayAftertomorrow));
                tv_trackingEndAfter3.setText(String.valueOf(After3));
                tv_trackingEndAfter7.setText(String.valueOf(After7));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows zeros in the five rows. The int counters used by onClick are not reset here.
     */
    @Override
    public void onTripsAgesFailed(int responseCode, String errorMessage) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        tv_trackingEndToday.setText(String.valueOf(0));
        tv_trackingEndTomorrow.setText(String.valueOf(0));
        tv_trackingEndDayAfterTomorrow.setText(String.valueOf(0));
        tv_trackingEndAfter3.setText(String.valueOf(0));
        tv_trackingEndAfter7.setText(String.valueOf(0));

    }

    /**
     * Reads only the first element. The local totals shadow the fields of the same names, which
     * stay untouched. startDate and endDate move the statistics window, and the label is redrawn
     * when both are non-empty.
     */
    @Override
    public void onTripsOrgStatsSuccess(JSONArray response) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        if (response != null && response.length() > 0) {

            try {
                JSONObject jsonObject = response.getJSONObject(0);
                int total_credits = 0;
                int total_pings = 0;
                if (jsonObject.has("credits")) {
                    total_credits = jsonObject.getInt("credits");
                }
                if (jsonObject.has("pings")) {
                    total_pings = jsonObject.getInt("pings");
                }

                if (jsonObject.has("startDate")) {
                    fromDateStattistics = jsonObject.getString("startDate");
                }

                if (jsonObject.has("endDate")) {
                    toDateStattistics = jsonObject.getString("endDate");
                }
                if (!fromDateStattistics.equalsIgnoreCase("") && !toDateStattistics.equalsIgnoreCase("")) {
                    setDefaultStatsDate();
                }
                if(isClientAdmin) {
                    // Admins see used against granted, for example "120 / 500". Others see only
                    // the used count.
                    tv_credits.setText(total_pings + " / " + total_credits);
                }else {
                    tv_credits.setText(String.valueOf(total_pings));
                }
                // Posts the same totals on EventBus for any other registered screen.
                EventBus.getDefault().post(new CreditsUpdateEvent(total_pings,total_credits));

                // The adapter is replaced only when creditList has entries, so an empty list keeps
                // the previous rows. A header row with the column titles goes at index 0 above the
                // parsed entries.
                if (jsonObject.has("creditList")) {
                    JSONArray creditList = jsonObject.getJSONArray("creditList");
                    if (creditList.length() > 0) {
                        Gson gson = new Gson();
                        ArrayList<CreditList> creditLists = new ArrayList<>();
                        for (int i = 0; i < creditList.length(); i++) {
                            CreditList pingsCredit = gson.fromJson(creditList.getJSONObject(i).toString(), CreditList.class);
                            creditLists.add(pingsCredit);
                        }
                        CreditList headerModel = new CreditList();
                        headerModel.setCredits("Pings");
                        headerModel.setCreated("Credit Date");
                        creditLists.add(0, headerModel);

                        pingsCreditAdapter = new PingsCreditAdapter(context, creditLists);
                        recycleViewPingsCredit.setAdapter(pingsCreditAdapter);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Shows a credit list with only the header row.
     */
    @Override
    public void onTripsOrgStatsFailed(int responseCode, String errorMessage) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }
        ArrayList<CreditList> creditLists = new ArrayList<>();
        CreditList headerModel = new CreditList();
        headerModel.setCredits("Pings");
        headerModel.setCreated("Credit Date");
        creditLists.add(0, headerModel);
        pingsCreditAdapter = new PingsCreditAdapter(context, creditLists);
        recycleViewPingsCredit.setAdapter(pingsCreditAdapter);

    }

    /**
     * Only a non-empty array replaces the list, so the old entries survive an empty answer. The
     * label is redrawn because this request and organization statistics can finish in either
     * order, and whichever arrives second has both parts needed for the match.
     */
    @Override
    public void onTripsDateFilterSuccess(JSONArray response) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }

        if (response != null && response.length() > 0) {
            Gson gson = new Gson();
            dateFilterArrayList.clear();
            try {
                for (int i = 0; i < response.length(); i++) {
                    DateFilter dateFilter = gson.fromJson(response.getJSONObject(i).toString(), DateFilter.class);
                    dateFilterArrayList.add(dateFilter);
                }

                setDefaultStatsDate();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Finds the first filter whose from and to equal the current window, ignoring case, and
     * formats both ends as "MMM dd,yyyy" joined by " - ". If nothing matches, the label keeps its
     * old text.
     */
    private void setDefaultStatsDate() {
        String displayDate = "";
        for (int i = 0; i < dateFilterArrayList.size(); i++) {
            DateFilter filter = dateFilterArrayList.get(i);
            if (filter.getFromDate() != null && filter.getToDate() != null) {
                if (filter.getFromDate().equalsIgnoreCase(fromDateStattistics) && filter.getToDate().equalsIgnoreCase(toDateStattistics)) {
                    SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("MMM dd,yyyy");
                    displayDate = simpleDateFormatCountry.format(DateTimeUtils.parseDate(filter.getFromDate())) + " - " + simpleDateFormatCountry.format(DateTimeUtils.parseDate(filter.getToDate()));
                    break;
                }
            }

        }

        if(displayDate!=null && !displayDate.equalsIgnoreCase("")){
            tv_orgStatsSelectedDate.setText(displayDate);
        }
    }

    /**
     * Only stops the main spinner. The date filter list keeps its previous entries.
     */
    @Override
    public void onTripsDateFilterFailed(int responseCode, String errorMessage) {
        if (swipeRefreshMainLayout != null) {
            if (swipeRefreshMainLayout.isRefreshing()) {
                swipeRefreshMainLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Dismisses only the sheet stored in the dialog field, which is the one opened last.
     */
    public void toggleBottomSheet() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Negative positions are ignored. Positions 0 to 3 set the window and reload metrics, and 4
     * opens the custom dialog for the metrics card. The label is set before the switch, so a
     * custom choice shows "Custom" until the dialog is submitted.
     */
    @Override
    public void onDateSelected(int position) {

        if (position > -1) {
            toggleBottomSheet();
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
                    showCustomDateDialog(false);
                    break;
                default:

            }
            datePostion = position;
            // Rebuilds the adapter so the new choice is marked the next time the sheet opens.
            setAdapterWithPosition(position);
        }
    }

    /**
     * isTripStats picks the card that receives the range. In both cases from and to are
     * overwritten, so the other card's next refresh uses the same window. Any exception, including
     * a failed prefill parse, jumps to the outer catch and the dialog is not shown.
     */
    private void showCustomDateDialog(final boolean isTripStats) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            dialog.setContentView(sheetView);
            TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
            et_fromDate = sheetView.findViewById(R.id.et_fromDate);
            et_toDate = sheetView.findViewById(R.id.et_toDate);

            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                // Stripping the suffixes leaves the yyyy-MM-dd part to parse. The from part is the
                // day before the first day of the range, so it is moved forward one day for the
                // field and the picker. The pickers are only wired up when both from and to are
                // non-empty.
                Calendar calFromText = Calendar.getInstance();
                calFromText.setTime(simpleDateFormat1.parse(from.replace("T18:30:00.000Z", "")));
                calFromText.add(Calendar.DATE, 1);
                final String fromText = simpleDateFormat1.format(calFromText.getTime());
                final String toText = to.replace("T18:29:59.999Z", "");

                final Date date1 = simpleDateFormat1.parse(fromText);
                final Date date2 = simpleDateFormat1.parse(toText);
                et_fromDate.setText(simpleDateFormat.format(date1));
                et_toDate.setText(simpleDateFormat.format(date2));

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
                        toDate = true;
                        fromDate = false;
                        showDatePickerDialog(toText);
                    }
                });

            }

            dialog.setCancelable(true);
            Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
            Button btnCancel = sheetView.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String fromDate = et_fromDate.getText().toString();
                        String toDate = et_toDate.getText().toString();

                        // The from day is moved back one day and given the T18:30:00.000Z
                        // suffix. Example: a from field of 10-05-YYYY becomes
                        // YYYY-05-09T18:30:00.000Z. The to day keeps its date and gets the
                        // T18:29:59.999Z suffix.
                        Date date1 = simpleDateFormat.parse(fromDate);
                        Calendar cal1 = Calendar.getInstance();
                        cal1.setTime(date1);
                        cal1.add(Calendar.DATE, -1);
                        String fDate = simpleDateFormat1.format(cal1.getTime()) + "T18:30:00.000Z";

                        Date date2 = simpleDateFormat.parse(toDate);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(date2);
                        cal2.add(Calendar.DATE, -1);
                        String tDate = simpleDateFormat1.format(date2) + "T18:29:59.999Z";

                        from = fDate;
                        to = tDate;

                        // The metrics card reloads through setStaticHelper. The trip statistics
                        // card reloads directly with the new fields.
                        if (!isTripStats) {
                            setStaticHelper(fDate, tDate);
                        } else {
                            getTripStatistics(from, to);
                        }

                        // The label is built from the dates as typed, before the from day was
                        // shifted back.
                        String stringDate = DateTimeUtils.getDateString(date1) + " - " + DateTimeUtils.getDateString(date2);
                        if (!isTripStats) {
                            tv_selectedDate.setText(stringDate);
                        } else {
                            tv_tripsSelectedDate.setText(stringDate);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the metrics card, which reads the from and to fields the caller has already set.
     */
    private void setStaticHelper(String fDate, String tDate) {
        refreshVehicleMetrics();
    }

    /**
     * Parses a yyyy-MM-dd day and opens the picker on it, with this fragment as the listener, so
     * the chosen day comes back through onDateSet. A string that does not parse leaves date2 null;
     * setTime then throws, the outer catch logs it, and no picker opens.
     */
    private void showDatePickerDialog(String date) {
        try {
            SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("yyyy-MM-dd");
            Date date2 = null;
            try {
                date2 = simpleDateFormatCountry.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date2);
            int yr = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePicker = new DatePickerDialog(context, this, yr, month, day);
            datePicker.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }


    }

    /**
     * The picker month is zero-based, so 1 is added. For example, day 5, month 0 of year YYYY
     * becomes "5-1-YYYY" and is reformatted as "05-01-YYYY". The fromDate and toDate flags choose
     * the field that receives it.
     */
    @Override
    public void onDateSet(DatePicker view, int year1, int month1, int day1) {

        String dateDate = day1 + "-" + (month1 + 1) + "-" + year1;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        Date myDate1 = null;
        try {
            myDate1 = simpleDateFormat.parse(dateDate);
            if (fromDate) {
                if (et_fromDate != null) {
                    et_fromDate.setText(simpleDateFormat.format(myDate1));
                }
            } else if (toDate) {
                if (et_toDate != null) {
                    et_toDate.setText(simpleDateFormat.format(myDate1));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets from and to for the vehicle-metrics card. Each day count toDays moves from back toDays days and
     * keeps the T18:30:00.000Z suffix, while to is today with T18:29:59.999Z. Example: toDays = 7 on
     * the 10th gives from = the 3rd at T18:30:00.000Z, which is seven whole days. (0, 0) moves
     * back one day and gives the single-day window. Only the pairs (0,0), (0,7), (0,15), (0,30)
     * and (-1,-1) are handled. Any other pair leaves from and to as they were, but still
     * refreshes.
     */
    private void getStatistics(int fromDays, int toDays) {
        // Reset to "custom" on each call. Only the (-1, -1) branch changes it to "all".
        dateRangeType = "custom";

        SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDays == 0 && toDays == 0) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";

            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -1);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -7);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -30);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";

        }

        if (fromDays == 0 && toDays == 15) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -15);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }
        // This pair starts the window at a fixed constant rather than counting back from today,
        // and marks the range as "all".
        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";

            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
        }

        // Reloads even when no branch matched, using whatever from and to already hold.
        refreshVehicleMetrics();
    }


    /**
     * Dismisses the sheet first, then stores the tick on the model and the matching flag. The
     * model keeps the state, so the next sheet reopens with it. Any change reloads the list from
     * offset 0 with all five flags and the current text.
     */
    @Override
    public void onFilterSelected(boolean isCheck, int position) {
        if (dialog != null) {
            dialog.dismiss();
        }
        FilterModel filterModel = filterArrayList.get(position);
        filterModel.setSelected(isCheck);
        switch (position) {
            case 0:
                runningBool = isCheck;
                break;

            case 1:
                parking = isCheck;
                break;
            case 2:
                inActiveBool = isCheck;
                break;
            case 3:
                withTrips = isCheck;
                break;
            case 4:
                withOutTrips = isCheck;
                break;
        }

        onRefreshDataFilters();


    }

    /**
     * Clears the shared trip list and resets the offset, then requests the first page with the
     * five flags and the search text.
     */
    private void onRefreshDataFilters() {
        PrivateExchange.getTrips().clear();
        count = 0;
        TripsDataHelper tripsDataHelper = new TripsDataHelper(DashBoardFragment.this, context);
        tripsDataHelper.onTripDashBoardFilterData(count, runningBool, parking, inActiveBool, withTrips, withOutTrips, filterText);

    }

    /**
     * Volley GET with authentication. It reads data.count and shows it as a badge. Errors are
     * ignored, so on failure the badge keeps its last state.
     */
    private void getNotificationCount() {

        String getNotificationCountApi = PrivateExchange.getBaseUrl() + "users/notifications/count";
        PrivateExchange.getmInstance().getmRequestQueue().add(PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    int count = jsonObject.getInt("count");
                    setNotificationCount(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getNotificationCountApi));

    }

    /**
     * Zero or a negative count hides the badge instead of showing 0. The null check covers calls
     * made before bindViews has run.
     */
    private void setNotificationCount(int count) {
        if (tv_notificationCount != null) {
            if (count > 0) {
                tv_notificationCount.setText(String.valueOf(count));
                tv_notificationCount.setVisibility(View.VISIBLE);
            } else {
                tv_notificationCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        // subscribe checks isRegistered first, so calling it from both onStart and onResume
        // registers only once.
        subscribe();
        super.onResume();
    }


    /**
     * Non-exchange users send OrgId, and exchange users send a null organization. Both use the
     * "gps" type. The parameters shadow the from and to fields.
     */
    private void getTripStatistics(String from, String to) {

        if (enrollmentType != null && !enrollmentType.equalsIgnoreCase("exchange")) {
            DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
            dashBoardHelper.getDashBoardTripStatistics(OrgId, from, to, "gps");
        } else {
            DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
            dashBoardHelper.getDashBoardTripStatistics(null, from, to, "gps");
        }


    }

    /**
     * Each request below builds a new DashBoardHelper with the current branchSelected and OrgId,
     * so a branch change applies to the next call.
     */
    private void getDateFilter() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
        dashBoardHelper.getDashBoardDateFilter(OrgId);
    }

    private void getOrganizationStatistics() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
        dashBoardHelper.getDashBoardOrgStatistics(OrgId);
    }

    private void getAgesOfTrips() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
        dashBoardHelper.getDashBoardTripAges(OrgId);
    }

    private void getOrganizationList() {
        new OrganizationListHelper(context, DashBoardFragment.this).getOrganizationListFromAPI();
    }

    /**
     * Mirrors onDateSelected for the trip statistics card: positions 0 to 3 set fixed windows, 4
     * opens the custom dialog in trip mode, and the chosen index is remembered for the sheet.
     */
    @Override
    public void onTripsStatsDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_tripsSelectedDate.setText(statisticsItems[position]);
            switch (position) {

                case 0:
                    getTripsStatistics(0, 0);
                    break;
                case 1:
                    getTripsStatistics(0, 7);
                    break;
                case 2:
                    getTripsStatistics(0, 15);
                    break;
                case 3:
                    getTripsStatistics(0, 30);
                    break;
                case 4:
                    showCustomDateDialog(true);
                    break;
                default:

            }
            datePostionTripsStats = position;
            setTripsStatsAdapterWithPosition();
        }
    }

    /**
     * Uses the same window arithmetic as getStatistics but ends by requesting trip statistics. It
     * writes the shared from and to fields, so the metrics card's next reload uses this window
     * too.
     */
    private void getTripsStatistics(int fromDays, int toDays) {
        dateRangeType = "custom";

        SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDays == 0 && toDays == 0) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";

            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -1);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -7);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -30);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";

        }

        if (fromDays == 0 && toDays == 15) {
            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(new Date());
            calFromDate.add(Calendar.DATE, -15);
            from = simpleDateFormatCountry.format(calFromDate.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";

            Calendar calToDate = Calendar.getInstance();
            calToDate.setTime(new Date());
            to = simpleDateFormatCountry.format(calToDate.getTime()) + "T18:29:59.999Z";
        }

        getTripStatistics(from, to);

    }

    /**
     * Ignores positions at or past the end of the list. Positions are those of the org-stats
     * sheet, which lists dateFilterArrayList in order.
     */
    @Override
    public void onOrgStatsDateSelected(int position) {
        if (dateFilterArrayList != null && dateFilterArrayList.size() > position) {
            getOrgStatsWithDates(dateFilterArrayList.get(position));
        }

    }

    /**
     * A null from or to in the filter keeps the previous end of the window. The label is set right
     * away, before the answer arrives. The sheet is dismissed even when the filter is null.
     */
    private void getOrgStatsWithDates(DateFilter filter) {
        if (filter != null) {
            if (filter.getFromDate() != null) {
                fromDateStattistics = filter.getFromDate();
            }
            if (filter.getToDate() != null) {
                toDateStattistics = filter.getToDate();
            }
            DashBoardHelper dashBoardHelper = new DashBoardHelper(context, DashBoardFragment.this, branchSelected);
            dashBoardHelper.getDashBoardOrgStatisticsWithDates(OrgId, fromDateStattistics, toDateStattistics);


            SimpleDateFormat simpleDateFormatCountry = new SimpleDateFormat("MMM dd,yyyy");

            String displayDate = simpleDateFormatCountry.format(DateTimeUtils.parseDate(fromDateStattistics)) + " - " + simpleDateFormatCountry.format(DateTimeUtils.parseDate(toDateStattistics));
            tv_orgStatsSelectedDate.setText(displayDate);

        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The totals are reset, then summed over every organization parsed from data. They are shown
     * with US grouping, so 1234567 prints as "1,234,567". The response must be a JSONObject with a
     * data array, or the JSONException is logged and the list stays as it was.
     */
    @Override
    public void onSuccess(Object response) {
        total_pings = Long.valueOf(0);
        total_credits = Long.valueOf(0);
        Log.e("success Response", response.toString());
        JSONObject finalresponse = (JSONObject) response;
        Gson gson = new Gson();
        JSONArray data;
        try {
            data = finalresponse.getJSONArray("data");
            if (data != null) {
                organizations.clear();
                for (int i = 0; i < data.length(); i++) {
                    Organizaation organizaation = gson.fromJson(data.get(i).toString(), Organizaation.class);
                    organizations.add(organizaation);
                    total_credits = total_credits + organizations.get(i).getCredits();
                    total_pings = total_pings + organizations.get(i).getPings();
                }
                tv_total_pings.setText(NumberFormat.getNumberInstance(Locale.US).format(total_pings));
                tv_toatal_credits.setText(NumberFormat.getNumberInstance(Locale.US).format(total_credits));
                if (organizationListAdapter != null) {
                    organizationListAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only logs. The organization list and the totals keep their previous values.
     */
    @Override
    public void onFailure() {
        Log.e("failure", "fail");
    }

    /**
     * position is an adapter position and indexes the same organizations list the adapter shows.
     */
    @Override
    public void showPhoneTracking(int position) {

        Intent intent = new Intent(getActivity(), PhoneTrackingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("organization", organizations.get(position));
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * The single-element arrays let the picker listener store the chosen date parts where the
     * submit listener can read them. This sheet replaces the dialog field. position indexes the
     * organizations list when the company id is sent.
     */
    @Override
    public void addCredits(int position) {
        final String[] slct_year1 = {""};
        final String[] slct_month1 = {""};
        final String[] slct_day1 = {""};


        View sheetView = getLayoutInflater().inflate(R.layout.dialouge_add_credit, null);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(sheetView);
        final TextView tv_startDate, tv_cancel, tv_submit;
        final TextInputLayout IL_credits, IL_startDate;
        final EditText et_credits;
        tv_startDate = sheetView.findViewById(R.id.tv_startDate);
        tv_cancel = sheetView.findViewById(R.id.tv_cancel);
        tv_submit = sheetView.findViewById(R.id.tv_submit);
        IL_startDate = sheetView.findViewById(R.id.IL_startDate);
        IL_credits = sheetView.findViewById(R.id.IL_credits);
        et_credits = sheetView.findViewById(R.id.et_credits);
        tv_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar mcurrentTime = Calendar.getInstance();

                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {


                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                        Calendar c = Calendar.getInstance();
                        c.set(year, month, date);
                        // Pads the day to two digits, so 5 becomes "05", to fit the yyyy-MM-dd
                        // string built on submit.
                        if (date < 10) {
                            slct_day1[0] = "0" + date;
                        } else {
                            slct_day1[0] = Integer.toString(date);
                        }

                        // DatePicker months are zero-based
                        int displayMonth = month + 1;
                        if (displayMonth < 10) {
                            slct_month1[0] = "0" + displayMonth;
                        } else {
                            slct_month1[0] = Integer.toString(displayMonth);
                        }

                        slct_year1[0] = Integer.toString(year);
                        // The shown text is not padded, for example "5 - 3 - YYYY". Only the
                        // stored parts feed the request.
                        tv_startDate.setText(date + " - " + (month + 1) + " - " + year);

                    }
                }, mcurrentTime.get(Calendar.YEAR), mcurrentTime.get(Calendar.MONTH),
                        mcurrentTime.get(Calendar.DAY_OF_MONTH));
                // Days before the current moment cannot be picked, so a credit can only start
                // today or later.
                datePickerDialog.getDatePicker().setMinDate(mcurrentTime.getTimeInMillis());
                datePickerDialog.show();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: an empty credits field is reported first, then a missing
                // date. The day part is "" until a date has been picked, which is why it is the
                // one tested.
                if (et_credits.getText().toString().length() == 0) {
                    IL_credits.setError("Can't be empty");
                } else if (slct_day1[0].equals("")) {
                    IL_startDate.setError("Can't be empty");
                } else {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("credits", et_credits.getText().toString());
                        object.put("companyId", organizations.get(position).get_id());
                        // Builds yyyy-MM-dd from the padded parts and adds the same T18:30:00.000Z
                        // suffix used for from dates elsewhere.
                        object.put("startDate", slct_year1[0] + "-" + slct_month1[0] + "-" + slct_day1[0] + "T18:30:00.000Z");
                        new AddCreditHelper(DashBoardFragment.this, context).AddCredits(object);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();

    }

    /**
     * Shows a toast, then reloads the organization list for exchange users so the new credits
     * appear in the totals.
     */
    @Override
    public void addOnAddCredentials() {
        Toast.makeText(context, "Credits Added", Toast.LENGTH_SHORT).show();
        if (enrollmentType.equalsIgnoreCase("exchange")) {
            getOrganizationList();
        }
    }

    @Override
    public void onErrorAddCredentials(String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts only request code 1000 with result code 1000 and some data. A branch with a non-null
     * name becomes the selection, switches the chip to the selected style, shows the filter badge
     * and reloads every section.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == 1000 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("branch")) {
                Branch branch = bundle.getParcelable("branch");
                if (branch != null && branch.getName() != null && !branch.equals("")) {
                    tv_branch.setText(branch.getName());
                    branchSelected = branch;
                    setStatusColor(linear_branch, tv_branch, true);
                    relativeFilter.setVisibility(View.VISIBLE);
                    tv_FilterCount.setVisibility(View.VISIBLE);
                    getData();
                }
            }

        }
    }

    /**
     * Registers for EventBus before the fragment becomes visible. The isRegistered check in
     * subscribe avoids registering twice when onResume calls it again.
     */
    @Override
    public void onStart() {
        subscribe();
        super.onStart();
    }

    /**
     * Clears the pending live-update post and unregisters. Nothing here posts a new one when the
     * fragment starts again.
     */
    @Override
    public void onStop() {
        stopHandler();
        unsubscribe();
        super.onStop();
    }

    /**
     * Unregistering in onPause means organization updates are missed while the fragment is paused,
     * until onResume registers again.
     */
    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();
    }

    /**
     * Registering an instance that is already registered throws, so the isRegistered check comes
     * first. Any EventBusException that still happens is logged.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * The isRegistered check makes repeated calls from onPause and onStop harmless.
     */
    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Delivered on the main thread. Only events flagged as updates trigger a new organization
     * statistics request, and that answer posts a fresh CreditsUpdateEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrgStatusUpdateEvent(OrgStatusUpdateEvent event) {
        if (event.isUpdate()) {
            Log.d("live Updates:","in Dashboard");
            getOrganizationStatistics();
        }
    }

    /**
     * Success and failure both schedule the next request, so the loop keeps going after errors.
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
     * Starts one live trip-update request. Its result comes back through onLiveDataSuccess or
     * onLiveDataFailed, and both schedule the next request.
     */
    private void callLiveUpdates(){
        new LiveDataHelper(context, DashBoardFragment.this).callTripUpdates();
    }

    /**
     * Creates a new Handler on the calling thread's looper each time and replaces the field. Only
     * the latest handler's post can be cleared by stopHandler.
     */
    private void executeHandler(){
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    /**
     * Removes every pending callback and message on the stored handler, which cancels the next
     * scheduled live update.
     */
    private void stopHandler(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The interface callbacks from here to the end have empty bodies, so this screen shows nothing
     * for these responses.
     */
    @Override
    public void onAlertsSuccess(JSONObject response) {

    }

    @Override
    public void onAlertsFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onTransitTimeSuccess(JSONObject response) {

    }

    @Override
    public void onTransitTimeFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onconfirmarrivalsuccess() {

    }

    @Override
    public void onETACountSuccess(JSONObject response) {

    }

    @Override
    public void onETACountFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onIdealGpsSuccess(JSONObject response) {

    }

    @Override
    public void onIdealGpsFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onDistCountSuccess(JSONObject response) {

    }

    @Override
    public void onAddPingsSuccess() {

    }

    @Override
    public void onAddPingsFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onDistCountFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onDistMisMatchTimeSuccess(JSONObject response) {

    }

    @Override
    public void onDistMisMatchTimeFailure(int responseCode, String errorMessage) {

    }

    @Override
    public void onBrnachPingsCountSuccess(int response) {

    }

    @Override
    public void onBrnachPingsCountFailed(int responseCode, String errorMessage) {

    }
}
