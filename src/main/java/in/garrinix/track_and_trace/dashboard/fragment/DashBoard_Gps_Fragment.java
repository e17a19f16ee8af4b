/*
 * Drives the GPS dashboard screen. It inflates the layout, wires the cards and rows to onClick,
 * and fills them with vehicle metrics, vehicle status, trip statistics, idle time, alert counts,
 * ETA counts and ETA delay buckets. These come from DashBoardHelper, CurrentVehStatusHelper and
 * ETADelayCountsHelper, which report back through the callback methods this class implements. Five
 * date-filtered cards each have a bottom-sheet list of presets; choosing one computes a from/to
 * range, saves the whole filter as Gson JSON in preferences and re-requests that card.
 * getfilterState replays the saved filter on creation, on pull-to-refresh and on a
 * branch-selection EventBus event, so dashGpsFilter must exist before any selection callback runs.
 * The shared from and to fields are overwritten by every range computation, while per-card copies
 * keep the range each detail screen opens with.
 */
package in.garrinix.track_and_trace.dashboard.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.Active_VehicleList;
import in.garrinix.track_and_trace.dashboard.AlertsCountListActivity;
import in.garrinix.track_and_trace.dashboard.DistCountListActivity;
import in.garrinix.track_and_trace.dashboard.ETACountListActivity;
import in.garrinix.track_and_trace.dashboard.ETADelayListActivity;
import in.garrinix.track_and_trace.dashboard.IdleTimeListActivity;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterAlerts;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterETA;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterIdealTime;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterTripsStats;
import in.garrinix.track_and_trace.dashboard.helper.CurrentVehStatusHelper;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.helper.ETADelayCountsHelper;
import in.garrinix.track_and_trace.dashboard.model.DashGpsFilter;
import in.garrinix.track_and_trace.events.OnBranchSelected;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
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
 * One instance is the listener for all five date-selection adapters, the DatePickerDialog and the
 * three helper classes, so every callback below updates the fields and views of this single
 * fragment. The helper callbacks write straight into views found in initializeWidgets, so those
 * fields must be assigned before any request is made.
 */
public class DashBoard_Gps_Fragment extends Fragment implements View.OnClickListener, DashBoardHelper.onDashBoardInterface, DateSelectionAdapter.DateSelectionCallBack, DatePickerDialog.OnDateSetListener, DateSelectionAdapterTripsStats.TripsStatsDateSelectionCallBack,
        DateSelectionAdapterIdealTime.IdealDateSelectionCallBack, CurrentVehStatusHelper.CurrentVehStatusCallBack, DateSelectionAdapterAlerts.AlertsDateSelectionCallBack, DateSelectionAdapterETA.ETADateSelectionCallBack, ETADelayCountsHelper.ETADelayCountCallBack {
    /**
     * tv_numValueIdealTime shows the idle-time value from onIdealGpsSuccess. timeText is passed
     * into ValidationUtils.shortenTime together with the moving duration, while tv_time receives
     * the returned text.
     */
    TextView tv_kms, tv_speed, tv_time, tv_selectedDate, tv_running, tv_parked, tv_inactive, tv_totalTrips, tv_tripsInProgress, tv_tripsCompleted,
            tv_tripsSelectedDate, tv_idealTime, tv_currVehStatus, tv_alertsTime, tv_destinationCount,tv_distanceCount, tv_geofenceCount, tv_phoneOffCount, timeText,
            tv_numValueIdealTime,  tv_stringValueIdealTime, tvETATime, tvArrivalWithInETA, tvArrivalOutsideETA;
    DateSelectionAdapter dateSelectionAdapter;
    private RecyclerView recyclerViewDates;
    CardView cv_vm_datesFilter, cv_tripsDatesFilter, cv_idealTime, cv_idealTimeLayout, cv_activeVehicles, cv_alertsTime, cv_vmDistance,cvETAtime,cvETAdetailLayout;
    /**
     * Holds only the most recent preset bottom sheet, which toggleBottomSheet dismisses after a
     * selection. The custom-date dialogs use their own local dialog variable and are not tracked
     * here.
     */
    private BottomSheetDialog dialog;
    private DateSelectionAdapterTripsStats dateSelectionAdapterTripsStats;
    private RecyclerView recyclerViewDatesTripsStats, recyclerViewETATime;
    private DateSelectionAdapterIdealTime dateSelectionAdapterIdealTime;
    private DateSelectionAdapterETA dateSelectionAdapterETA;
    private RecyclerView recyclerViewDatesIdealTime;
    private DateSelectionAdapterAlerts dateSelectionAdapterAlerts;
    private RecyclerView recyclerViewDatesAlerts;
    LinearLayout linear_destination, linear_distance, linear_phoneOff, linear_geofence,linear_sim_status,linearAlertsLayout,linearETALayout,linearArrivalWithinETA,linearArrivalOutsideETA;
    /**
     * from and to are the working range shared by all cards: every preset computation and every
     * custom submit overwrites them. fromVM/toVM and fromIdeal/toIdeal record the range last
     * requested for the vehicle-metrics and idle-time cards, and those are the values the detail
     * screens receive.
     */
    String from = "", to = "", fromVM = "", toVM = "", fromIdeal = "", toIdeal = "";
    private String OrgId = "";
    private Branch branchSelected;
    private StorageUtils storageUtils;
    TextInputEditText et_fromDate, et_toDate;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Preset labels by position: 0 is a one-day window, 1, 2 and 3 are 7, 15 and 30 days, and 4
     * opens the custom-date dialog. The labels are saved into the filter and matched back
     * case-insensitively by getDayPosition.
     */
    String[] statisticsItems = {"Today", "7 Days", "15 Days", "30 days", "Custom"};
    /**
     * Copy of statisticsItems that is handed to every date adapter and searched by getDayPosition;
     * it is refilled in initializeWidgets.
     */
    private ArrayList<String> strings = new ArrayList<String>();
    private String enrollmentType;
    /**
     * Selected preset index per card. It is handed to the matching adapter each time that adapter
     * is rebuilt, so the chosen item can be shown as selected, and it starts at 0, the first
     * label.
     */
    private int datePostion = 0,datePositionETATime = 0;
    private int datePostionTripsStats = 0;
    private int datePostionIdealTime = 0;
    private int datePostionAlertsTime = 0;
    private boolean isClientAdmin;
    private CurrencyShortener currencyShortener;
    /**
     * Set to "custom" by every range builder, and to "all" only in the (-1, -1) branch of those
     * builders.
     */
    String dateRangeType = "custom";
    /**
     * Decides which edit text the next DatePickerDialog result goes to. The custom-date dialog
     * sets one flag true and the other false before opening the picker, and onDateSet checks
     * fromDate first.
     */
    boolean fromDate = false;
    boolean toDate = false;
    LinearLayout llETA24Hrs,llETA24_36Hrs,llETA36_48Hrs,llETA48Hrs;
    TextView tv_ETA_0to24Hrs,tv_ETA_24to36Hrs,tv_ETA_36to48Hrs,tv_ETA_moreThan48Hrs;
    /**
     * Ranges last sent for the ETA-count and alert-count cards. They are passed to
     * ETACountListActivity and AlertsCountListActivity, so the list covers the same range as the
     * numbers shown on the card.
     */
    String fromETACount = "", toETACount = "", fromAlerts = "", toAlerts = "";
    /**
     * Saved per-card filter state, which saveFilterState serializes as a whole. The selection
     * callbacks write to it without a null check, so getfilterState must have run first;
     * getfilterState ends with a non-null value.
     */
    DashGpsFilter dashGpsFilter;
    View view;
    Context context;
    /**
     * Organisation id sent with the ETA count request; it is copied from OrgId once in
     * initializeWidgets.
     */
    String currentOrgId = "";
    /**
     * checkPref turns this on when an estimated_time_of_arrival preference carries a value. When
     * it stays false, the whole ETA block is hidden.
     */
    boolean isETAWidgetEnabled = false;

    public DashBoard_Gps_Fragment() {
        // Required empty public constructor
    }

    /**
     * context is taken from the host activity before initializeWidgets runs, because StorageUtils,
     * the adapters, the helpers and the dialogs are all built from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_gps_dashboard, container, false);
        initializeWidgets();
        PrivateExchange.getmInstance().logCustom("Gps Dashboard View");
        return view;
    }

    private void initializeWidgets() {

        if (view != null) {
            // A branch passed in the arguments wins over the branch stored in the saved filter,
            // since getfilterState only falls back to the saved one while branchSelected is still
            // null.
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("branch")) {
                    branchSelected = bundle.getParcelable("branch");
                }
            }

            storageUtils = new StorageUtils(context, "my_prefs");
            // enrollmentType decides whether trip statistics are scoped to OrgId; a null value
            // means no organisation id is sent.
            enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
            OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
            currentOrgId = OrgId;
            isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);

            // Empties the trips list held by PrivateExchange each time this view is built.
            PrivateExchange.getTrips().clear();
            currencyShortener = new CurrencyShortener();

            // checkPref must run before the visibility check further down, because that check
            // reads the flag checkPref sets.
            checkPref();

            swipeRefreshLayout = view.findViewById(R.id.containerClaimStatus);

            linear_sim_status = (LinearLayout) view.findViewById(R.id.linear_sim_status);
            // The SIM-status block is set to GONE, so it takes no space in the layout.
            linear_sim_status.setVisibility(View.GONE);

            // Pull-to-refresh replays the saved filter, which re-requests every card. The spinner
            // is stopped at once here; several success and failure callbacks also stop it if it is
            // still running.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getfilterState();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            tv_selectedDate = (TextView) view.findViewById(R.id.tv_selectedDate);
            tv_kms = (TextView) view.findViewById(R.id.tv_kms);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            timeText = (TextView) view.findViewById(R.id.timeText);
            tv_speed = (TextView) view.findViewById(R.id.tv_speed);
            tv_running = (TextView) view.findViewById(R.id.tv_running);
            tv_parked = (TextView) view.findViewById(R.id.tv_parked);
            tv_inactive = (TextView) view.findViewById(R.id.tv_inactive);
            cv_vm_datesFilter = (CardView) view.findViewById(R.id.cv_vm_datesFilter);
            cv_vm_datesFilter.setOnClickListener(this);
            cv_vmDistance = (CardView) view.findViewById(R.id.cv_vmDistance);
            cv_vmDistance.setOnClickListener(this);

            tv_totalTrips = (TextView) view.findViewById(R.id.tv_totalTrips);
            tv_tripsInProgress = (TextView) view.findViewById(R.id.tv_tripsInProgress);
            tv_tripsCompleted = (TextView) view.findViewById(R.id.tv_tripsCompleted);

            cv_tripsDatesFilter = (CardView) view.findViewById(R.id.cv_tripsDatesFilter);
            tv_tripsSelectedDate = (TextView) view.findViewById(R.id.tv_tripsSelectedDate);

            cv_tripsDatesFilter.setOnClickListener(this);

            tv_numValueIdealTime = view.findViewById(R.id.tv_numValueIdealTime);
            tv_stringValueIdealTime = view.findViewById(R.id.tv_stringValueIdealTime);
            linearETALayout = view.findViewById(R.id.linearETALayout);
            cvETAtime = view.findViewById(R.id.cv_ETAtime);
            cvETAtime.setOnClickListener(this);
            tvETATime = view.findViewById(R.id.tv_ETATime);
            cvETAdetailLayout = view.findViewById(R.id.cvETAdetailLayout);
            linearArrivalWithinETA = view.findViewById(R.id.linearArrivalWithinETA);
            linearArrivalWithinETA.setOnClickListener(this);
            tvArrivalWithInETA = view.findViewById(R.id.tvArrivalWithInETA);
            linearArrivalOutsideETA = view.findViewById(R.id.linear_arrival_outsideETA);
            linearArrivalOutsideETA.setOnClickListener(this);
            tvArrivalOutsideETA = view.findViewById(R.id.tv_arrival_outsideETA);

            // The default range is a single window. from is yesterday's date with "T18:30:00.000Z"
            // and to is today's date with "T18:29:59.999Z", so the span is 24 hours less one
            // millisecond. The date part uses the device time zone, while the suffix is fixed text
            // marked UTC. getData uses this range when no filter has been saved.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = formatter.format(cal.getTime()) + "T18:29:59.999Z";

            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            from = formatter.format(cal.getTime()) + "T18:30:00.000Z";


            strings = new ArrayList<>();

            for (int i = 0; i < statisticsItems.length; i++) {
                strings.add(statisticsItems[i]);
            }

            // Shows the first label on the vehicle-metrics card until the saved filter overwrites
            // it.
            tv_selectedDate.setText(statisticsItems[0]);

            cv_idealTime = view.findViewById(R.id.cv_idealTime);
            cv_idealTimeLayout = view.findViewById(R.id.cv_idealTimeLayout);

            tv_idealTime = view.findViewById(R.id.tv_idealTime);

            cv_idealTime.setOnClickListener(this);
            cv_idealTimeLayout.setOnClickListener(this);

            tv_currVehStatus = view.findViewById(R.id.tv_currVehStatus);

            cv_activeVehicles = view.findViewById(R.id.cv_activeVehicles);
            cv_activeVehicles.setOnClickListener(this);

            linearAlertsLayout = view.findViewById(R.id.linearAlertsLayout);
            cv_alertsTime = view.findViewById(R.id.cv_alertsTime);
            tv_alertsTime = view.findViewById(R.id.tv_alertsTime);

            linear_destination = view.findViewById(R.id.linear_destination);
            tv_destinationCount = view.findViewById(R.id.tv_destinationCount);
            linear_geofence = view.findViewById(R.id.linear_geofence);
            tv_geofenceCount = view.findViewById(R.id.tv_geofenceCount);
            linear_phoneOff = view.findViewById(R.id.linear_phoneOff);
            tv_phoneOffCount = view.findViewById(R.id.tv_phoneOffCount);
            linear_distance = view.findViewById(R.id.linear_distance);
            tv_distanceCount = view.findViewById(R.id.tv_distanceCount);

            // Hidden with INVISIBLE rather than GONE, so the phone-off row keeps its space in the
            // alerts layout.
            linear_phoneOff.setVisibility(View.INVISIBLE);

            cv_alertsTime.setOnClickListener(this);
            linear_destination.setOnClickListener(this);
            linear_geofence.setOnClickListener(this);
            linear_phoneOff.setOnClickListener(this);
            linear_distance.setOnClickListener(this);

            // Hides the ETA block unless checkPref found the ETA preference. The ETA requests made
            // during restore are still issued either way.
            if (!isETAWidgetEnabled) {
                linearETALayout.setVisibility(View.GONE);
            }

            llETA24Hrs = view.findViewById(R.id.llETA24Hrs);
            llETA24_36Hrs = view.findViewById(R.id.llETA24_36Hrs);
            llETA36_48Hrs = view.findViewById(R.id.llETA36_48Hrs);
            llETA48Hrs = view.findViewById(R.id.llETA48Hrs);

            tv_ETA_0to24Hrs = view.findViewById(R.id.tv_ETA_0to24Hrs);
            tv_ETA_24to36Hrs = view.findViewById(R.id.tv_ETA_24to36Hrs);
            tv_ETA_36to48Hrs = view.findViewById(R.id.tv_ETA_36to48Hrs);
            tv_ETA_moreThan48Hrs = view.findViewById(R.id.tv_ETA_moreThan48Hrs);

            llETA24Hrs.setOnClickListener(this);
            llETA24_36Hrs.setOnClickListener(this);
            llETA36_48Hrs.setOnClickListener(this);
            llETA48Hrs.setOnClickListener(this);

            // Runs last, after every view field is assigned, because restoring the filter writes
            // labels into views and starts requests whose callbacks fill the others.
            getfilterState();

        }
    }

    /**
     * Used when no usable filter is saved. Every card is requested with the current shared from
     * and to, which is the one-day window set in initializeWidgets. Vehicle status, current status
     * and ETA delay counts take no range.
     */
    private void getData() {


        getVehicleMetrics();

        new DashBoardHelper(getActivity(), this, branchSelected).getDashBoardVehicleStatus();
        getCurrVehStatus();

        getTripStatistics(from, to);

        getIdealTime(from, to);

        getAlertsCount(from, to);

        getETACount(from, to);
        getETADelayCounts();
    }

    /**
     * Issues four independent requests, one per delay bucket. Each answer returns through its own
     * onETADelAy callback and fills one text view, so the order in which the answers arrive does
     * not matter.
     */
    private void getETADelayCounts() {
        ETADelayCountsHelper etaDelayCountsHelper = new ETADelayCountsHelper(this,context);
        etaDelayCountsHelper.getETADelay0To24Hrs("gps");
        etaDelayCountsHelper.getETADelay24To36Hrs("gps");
        etaDelayCountsHelper.getETADelay36To48Hrs("gps");
        etaDelayCountsHelper.getETADelayMoreThan48Hrs("gps");
    }

    /**
     * The answer arrives in onCurVehStatusSuccess or onCurVehStatusFailed.
     */
    private void getCurrVehStatus() {
        new CurrentVehStatusHelper(this, context,branchSelected).getCurrVehStatus();
    }

    /**
     * Records the range before requesting, so a tap on an alert row opens the list for the same
     * range as the counts shown.
     */
    private void getAlertsCount(String from, String to) {
        fromAlerts = from;
        toAlerts = to;
        new DashBoardHelper(getActivity(), this, branchSelected).getAlertsTime(from, to,"gps");
    }

    private void getTripStatistics(String from, String to) {

        // When enrollmentType is missing or equals "exchange" (ignoring case), the request carries
        // no organisation id; otherwise it is limited to OrgId.
        if (enrollmentType == null || enrollmentType.equalsIgnoreCase("exchange")) {
            new DashBoardHelper(context, this, branchSelected).getDashBoardTripStatistics(null, from, to,"gps");
        } else {
            new DashBoardHelper(context, this, branchSelected).getDashBoardTripStatistics(OrgId, from, to,"gps");
        }
    }

    /**
     * Copies the shared from and to into fromVM/toVM and requests metrics for them, so callers
     * must set from and to first. Results land in onVehicleMetricsSuccess or
     * onVehicleMetricsFailure.
     */
    private void getVehicleMetrics() {
        fromVM = from;
        toVM = to;

        new DashBoardHelper(getActivity(), this, branchSelected).getDashBoardVehicleMetrics(from, to);

        "exchange".equalsIgnoreCase(enrollmentType);
    }

    /**
     * Same pattern as getAlertsCount: the range is kept in fromIdeal/toIdeal for
     * gotoIdealTimeList.
     */
    private void getIdealTime(String from, String to) {
        fromIdeal = from;
        toIdeal = to;
        new DashBoardHelper(getActivity(), this, branchSelected).getIdealTime(from, to,"gps");
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id. Card headers open that card's preset sheet, and count rows open a
        // detail list using the range stored for that card. Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.cv_ETAtime:
                openETADateDialog();
                break;
            case R.id.linearArrivalWithinETA:
                gotoArrivalWithInETA("gps", "withInTime");
                break;
            case R.id.linear_arrival_outsideETA:
                gotoArrivalWithInETA("gps", "withOutTime");
                break;
            case R.id.cv_activeVehicles:
                gotoActiveVehList();
                break;
            case R.id.cv_alertsTime:
                openAlertsDateDialog();
                break;
            case R.id.linear_destination:
                gotoAlertsList("gps", "Destination");
                break;
            case R.id.linear_geofence:
                gotoAlertsList("gps", "Geofence");
                break;
            case R.id.linear_phoneOff:
                gotoAlertsList("gps", "Phone-Off");
                break;
            case R.id.linear_distance:
                gotoAlertsList("gps", "Distance");
                break;
            case R.id.cv_vm_datesFilter:
                openDateDialog();
                break;
            case R.id.cv_idealTime:
                openIdealTimeDateDialog();
                break;
            case R.id.cv_idealTimeLayout:
                gotoIdealTimeList();
                break;
            case R.id.cv_tripsDatesFilter:
                openTripStatsDateDialog();
                break;
            case R.id.cv_vmDistance:
                gotoDistCountList();
                break;
            // Each delay row passes its hour bounds as a query fragment; the top bucket sends only
            // a lower bound.
            case R.id.llETA24Hrs:
                gotoETADelayList("ETA Delay 24 Hrs","from=0&to=24");
                break;
            case R.id.llETA24_36Hrs:
                gotoETADelayList("ETA Delay 24-36 Hrs","from=24&to=36");
                break;
            case R.id.llETA36_48Hrs:
                gotoETADelayList("ETA Delay 36-48 Hrs","from=36&to=48");
                break;
            case R.id.llETA48Hrs:
                gotoETADelayList("ETA Delay >48 Hrs","from=48");
                break;


        }
    }

    /**
     * Appends the mode, so the 24-36 row sends "from=24&to=36&type=gps" along with its title.
     */
    private void gotoETADelayList(String title,String subQueryUrl) {
        String subUrl = subQueryUrl + "&type=gps";
        Intent intent = new Intent(context, ETADelayListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putString("subUrl", subUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds a fresh sheet on every tap. It inflates the shared date layout, lays the presets out
     * three per row, attaches a new ETA adapter, and keeps the sheet in dialog so the selection
     * callback can close it.
     */
    private void openETADateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewETATime = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager eLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewETATime.setLayoutManager(eLayoutManager);
        recyclerViewETATime.setHasFixedSize(true);
        setETAAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * The adapter is recreated with the stored position rather than reused, so the highlighted
     * preset matches datePositionETATime. When the sheet has never been opened, the recycler is
     * null and the adapter is built but not shown.
     */
    private void setETAAdapterWithPosition() {
        dateSelectionAdapterETA = new DateSelectionAdapterETA(context, strings, datePositionETATime);
        if (recyclerViewETATime != null) {
            recyclerViewETATime.setAdapter(dateSelectionAdapterETA);
        }
        dateSelectionAdapterETA.setDateSelectionCallBack(this);
    }

    /**
     * Opens the distance list with the range of the last vehicle-metrics request.
     */
    private void gotoDistCountList() {
        Intent intent = new Intent(context, DistCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromVM);
        bundle.putString("to", toVM);
        bundle.putString("mode", "gps");
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * mailType names the alert group that was tapped: Destination, Geofence, Phone-Off or
     * Distance.
     */
    private void gotoAlertsList(String mode, String mailType) {
        Intent intent = new Intent(context, AlertsCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("mailType", mailType);
        bundle.putString("from", fromAlerts);
        bundle.putString("to", toAlerts);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the idle-time list for the range last requested through getIdealTime.
     */
    private void gotoIdealTimeList() {

        Intent intent = new Intent(context, IdleTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromIdeal);
        bundle.putString("to", toIdeal);
        bundle.putString("type", "gps");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoActiveVehList() {
        startActivity(new Intent(context, Active_VehicleList.class));
    }

    /**
     * mailType is "withInTime" or "withOutTime" depending on the row tapped; the range comes from
     * the last getETACount call.
     */
    private void gotoArrivalWithInETA(String mode, String mailType) {
        Intent intent = new Intent(context, ETACountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("mailType", mailType);
        bundle.putString("from", fromETACount);
        bundle.putString("to", toETACount);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Same sheet construction as openETADateDialog, bound to the idle-time adapter and its stored
     * position.
     */
    private void openIdealTimeDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesIdealTime = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesIdealTime.setLayoutManager(gLayoutManager);
        recyclerViewDatesIdealTime.setHasFixedSize(true);
        setIdealAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Same sheet construction, bound to the trip-statistics adapter and its stored position.
     */
    private void openTripStatsDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesTripsStats = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesTripsStats.setLayoutManager(gLayoutManager);
        recyclerViewDatesTripsStats.setHasFixedSize(true);
        setTripsStatsAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    private void setIdealAdapterWithPosition() {
        dateSelectionAdapterIdealTime = new DateSelectionAdapterIdealTime(context, strings, datePostionIdealTime);
        if (recyclerViewDatesIdealTime != null) {
            recyclerViewDatesIdealTime.setAdapter(dateSelectionAdapterIdealTime);
        }
        dateSelectionAdapterIdealTime.setDateSelectionCallBack(this);
    }

    private void setTripsStatsAdapterWithPosition() {
        dateSelectionAdapterTripsStats = new DateSelectionAdapterTripsStats(context, strings, datePostionTripsStats);
        if (recyclerViewDatesTripsStats != null) {
            recyclerViewDatesTripsStats.setAdapter(dateSelectionAdapterTripsStats);
        }
        dateSelectionAdapterTripsStats.setDateSelectionCallBack(this);
    }

    /**
     * Same sheet construction, bound to the alerts adapter and its stored position.
     */
    private void openAlertsDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesAlerts = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesAlerts.setLayoutManager(gLayoutManager);
        recyclerViewDatesAlerts.setHasFixedSize(true);
        setAlertDatesAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    private void setAlertDatesAdapterWithPosition() {
        dateSelectionAdapterAlerts = new DateSelectionAdapterAlerts(context, strings, datePostionAlertsTime);
        if (recyclerViewDatesAlerts != null) {
            recyclerViewDatesAlerts.setAdapter(dateSelectionAdapterAlerts);
        }
        dateSelectionAdapterAlerts.setDateSelectionCallBack(this);
    }

    /**
     * Same sheet construction for the vehicle-metrics card.
     */
    private void openDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        setAdapterWithPosition(datePostion);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The adapter is created from the field this.datePostion, which onDateSelected updates just
     * before calling here.
     */
    private void setAdapterWithPosition(int datePostion) {
        dateSelectionAdapter = new DateSelectionAdapter(context, strings, this.datePostion);
        if (recyclerViewDates != null) {
            recyclerViewDates.setAdapter(dateSelectionAdapter);
        }
        dateSelectionAdapter.setDateSelectionCallBack(this);
    }


    @Override
    public void onVehicleMetricsSuccess(JSONObject jsonObject) {
        // Stops the pull-to-refresh spinner if this answer arrives while the spinner is still
        // shown.
        if ((swipeRefreshLayout != null) && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Each field is optional: a null or absent key leaves its view with its previous text. A
        // JSONException from any read skips the reads that follow it.
        try {

            double movingDuration = 0;
            double lengthKms = 0;

            if (!jsonObject.isNull("totalMts")) {
                // Converts metres to whole kilometres before shortening: totalMts 12,600 gives
                // 12.6, which Math.round turns into 13.
                lengthKms = Math.round(jsonObject.getDouble("totalMts") / 1000);
                tv_kms.setText("" + (currencyShortener.converterToKm(lengthKms)));
            }
            if (!jsonObject.isNull("movingDuration")) {
                // If reading the duration as a double throws ClassCastException, it is read again
                // as a long and formatted by the long overload of shortenTime.
                try {
                    movingDuration = jsonObject.getDouble("movingDuration");
                    tv_time.setText("" + (ValidationUtils.shortenTime(movingDuration, timeText)));
                } catch (ClassCastException exception) {
                    long movingDurationLong = jsonObject.getLong("movingDuration");
                    tv_time.setText("" + (ValidationUtils.shortenTime(movingDurationLong, timeText)));

                }
            }
            if (!jsonObject.isNull("calculatedAvgSpeed")) {
                // Average speed is rounded to a whole number before CurrencyShortener formats it;
                // for example, 42.5 rounds to 43.
                tv_speed.setText("" + (currencyShortener.shorten(Math.round(jsonObject.getDouble("calculatedAvgSpeed")))));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * On failure all three metrics show "0"; this method does not touch the refresh spinner.
     */
    @Override
    public void onVehicleMetricsFailure(int errorCode, String errorMessage) {
        tv_kms.setText("0");
        tv_time.setText("0");
        tv_speed.setText("0");

    }

    @Override
    public void onVehicleStatusSuccess(JSONObject jsonObject) {
        if ((swipeRefreshLayout != null) && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);

        }
        try {
            // Keys are read in order, and get throws for a missing key. So a missing
            // "parkingCount" leaves running updated but parked and inactive unchanged.
            tv_running.setText("" + jsonObject.get("activeCount").toString());
            tv_parked.setText("" + jsonObject.get("parkingCount").toString());
            tv_inactive.setText("" + jsonObject.get("inActiveCount").toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the three status counts and stops the spinner whether or not it is refreshing.
     */
    @Override
    public void onVehicleStatusFailure(int errorCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        tv_running.setText("0");
        tv_parked.setText("0");
        tv_inactive.setText("0");
    }

    @Override
    public void onIdealGpsSuccess(JSONObject jsonObject) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        try {
            // The idle time is shown, as the server sends it, only when "success" is true and
            // "data" is present. Any other shape leaves the previous value, and a missing
            // "success" key throws and is caught.
            if (jsonObject != null) {
                if (jsonObject.getBoolean("success")) {
                    if (jsonObject.has("data")) {
                        String idleTime = jsonObject.getString("data");
                        if (idleTime != null) {
                            tv_numValueIdealTime.setText(idleTime);
                        }

                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIdealGpsFailure(int errorCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A failed idle-time request shows "NA", unlike the cards whose failure text is "0".
        tv_numValueIdealTime.setText("NA");
    }

    /**
     * Alert counts as the phone and driver dashboards read them: distance is Periodic plus Fixed,
     * phone-off is "Phone Switch Off" plus "Out Of Coverage"; missing keys count 0.
     */
    @Override
    public void onAlertsSuccess(JSONObject jsonObject) {
        // optBoolean returns false when "success" is absent, and optJSONObject returns null when
        // "data" is absent or not an object. Both cases fall through to an empty object, so all
        // four counts become 0.
        JSONObject data = jsonObject.optBoolean("success") ? jsonObject.optJSONObject("data") : null;
        if (data == null) {
            data = new JSONObject();
        }
        tv_destinationCount.setText(String.valueOf(data.optInt("Destination")));
        tv_geofenceCount.setText(String.valueOf(data.optInt("Geofence")));
        tv_phoneOffCount.setText(String.valueOf(data.optInt("Phone Switch Off") + data.optInt("Out Of Coverage")));
        // For example, "Periodic" 3 and "Fixed" 2 show 5 on the distance row.
        tv_distanceCount.setText(String.valueOf(data.optInt("Periodic") + data.optInt("Fixed")));
    }

    @Override
    public void onAlertsFailure(int errorCode, String errorMessage) {
        tv_destinationCount.setText("0");
        tv_geofenceCount.setText("0");
        tv_phoneOffCount.setText("0");
        tv_distanceCount.setText("0");
    }

    /**
     * The "true" and "false" keys hold the within and outside counts. A missing key shows "0",
     * and a response without "data" leaves the views unchanged.
     */
    @Override
    public void onETACountSuccess(JSONObject jsonObject) {
        if (jsonObject.has("data")) {
            try {
                // getJSONObject throws when "data" is not an object; the exception is caught and
                // both views keep their text. Values are shown through string concatenation, so a
                // number 4 appears as "4".
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj.has("true")) {
                    tvArrivalWithInETA.setText("" + dataObj.get("true"));
                } else {
                    tvArrivalWithInETA.setText("0");
                }

                if (dataObj.has("false")) {
                    tvArrivalOutsideETA.setText("" + dataObj.get("false"));
                } else {
                    tvArrivalOutsideETA.setText("0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onETACountFailure(int errorCode, String errorMessage) {
        // Both ETA counts fall back to "0" on failure.
        tvArrivalWithInETA.setText("0");
        tvArrivalOutsideETA.setText("0");

    }

    @Override
    public void onBrnachPingsCountSuccess(int count) {

    }

    @Override
    public void onBrnachPingsCountFailed(int code, String status) {

    }

    @Override
    public void onDistCountSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDistCountFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onDistMisMatchTimeSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDistMisMatchTimeFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTransitTimeSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onTransitTimeFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onETADelayCountFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripsAgesSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onTripsAgesFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripsDateFilterSuccess(JSONArray items) {

    }

    @Override
    public void onTripsDateFilterFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripsOrgStatsSuccess(JSONArray items) {

    }

    @Override
    public void onTripsOrgStatsFailed(int errorCode, String errorMessage) {

    }

    /**
     * Only the first array element is read, and its "InProgress" and "totalCount" default to 0
     * when absent. A null array leaves the views unchanged, while an empty one shows zeros.
     */
    @Override
    public void onTripsStatisticsSuccess(JSONArray items) {
        if ((swipeRefreshLayout != null) && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);

        }


        if (items != null) {

            if (items.length() > 0) {
                try {
                    int totalTrips = 0;
                    int inProgress = 0;
                    JSONObject orgStats = items.getJSONObject(0);
                    if (orgStats.has("InProgress")) {
                        inProgress = orgStats.getInt("InProgress");
                    }
                    if (orgStats.has("totalCount")) {
                        totalTrips = orgStats.getInt("totalCount");
                    }
                    // Completed trips are derived rather than sent: a total of 10 with 3 in
                    // progress gives 7. The absolute value keeps the figure non-negative, so a
                    // total of 10 with 12 in progress shows 2.
                    int tripsCompleted = Math.abs(totalTrips - inProgress);

                    tv_totalTrips.setText(String.valueOf(totalTrips));
                    tv_tripsInProgress.setText(String.valueOf(inProgress));
                    tv_tripsCompleted.setText(String.valueOf(tripsCompleted));

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            } else {

                tv_totalTrips.setText(String.valueOf(0));
                tv_tripsInProgress.setText(String.valueOf(0));
                tv_tripsCompleted.setText(String.valueOf(0));
            }


        }
    }

    @Override
    public void onTripsStatisticsFailed(int errorCode, String errorMessage) {


    }

    /**
     * Handles a preset chosen for the vehicle-metrics card, either by the user or by
     * getfilterState during restore. Positions index statisticsItems, so 0 to 4 are valid and -1
     * is ignored. The label and the cleared custom flag are saved before the range is computed, so
     * choosing 4 stores "Custom" even if the dialog is then cancelled.
     */
    @Override
    public void onDateSelected(int datePosition) {
        if (datePosition > -1) {
            toggleBottomSheet();
            tv_selectedDate.setText(statisticsItems[datePosition]);
            dashGpsFilter.setvMCustomDateSelected(false);
            dashGpsFilter.setvMDayType(statisticsItems[datePosition]);
            saveFilterState();
            // Presets 0 to 3 map to the day counts 0, 7, 15 and 30 passed to getStatistics; preset
            // 4 opens this card's custom-date dialog instead.
            switch (datePosition) {
                case 0: {
                    getStatistics(0, 0);
                    break;
                }
                case 1: {
                    getStatistics(0, 7);
                    break;
                }
                case 2: {
                    getStatistics(0, 15);
                    break;
                }
                case 3: {
                    getStatistics(0, 30);
                    break;
                }
                case 4: {

                    showCustomDateDialog(false, false);
                    break;
                }
            }

            // The adapter is rebuilt after the choice, so the new position is highlighted the next
            // time the sheet opens.
            this.datePostion = datePosition;
            setAdapterWithPosition(this.datePostion);
        }

    }

    /**
     * Turns a day count into the shared from/to range, then requests vehicle metrics. In each
     * matching branch, to is the end of today's window and from is the start of the window that
     * many days back, with (0, 0) meaning one day back. A pair that matches no branch sends the
     * request with the existing from and to.
     */
    private void getStatistics(int fromDateCount, int toDateCount) {
        dateRangeType = "custom";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Worked case for (0, 7): from is today minus 7 days with T18:30:00.000Z and to is today
        // with T18:29:59.999Z, which gives seven 24-hour windows less one millisecond.
        if (fromDateCount == 0 && toDateCount == 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -1);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 7) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -7);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 30) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -30);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 15) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -15);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        // The pair (-1, -1) uses a fixed start string and marks dateRangeType as "all".
        if (fromDateCount == -1 && toDateCount == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";

        }


        // The vehicle-metrics request reads the from and to values just set.
        getVehicleMetrics();
    }

    /**
     * Custom-range dialog for the alerts and ETA cards, chosen by type ignoring case. Whatever the
     * type, a submit writes the new range into from and to.
     */
    private void showCustomDateDialog(String type) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            View view = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            // Prefills from the shared from and to, which hold whatever range any card computed
            // last.
            final String fromText = from;
            final String toText = to;
            dialog.setContentView(view);
            TextView textView = view.findViewById(R.id.tvTitle);
            textView.setText("Select Custom Date ");
            et_fromDate = (TextInputEditText) view.findViewById(R.id.et_fromDate);
            et_toDate = (TextInputEditText) view.findViewById(R.id.et_toDate);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat outPutTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            String fromOnofDate = "";
            String toOneOfDate = "";
            // Prefill only runs when both strings are non-empty. Otherwise the fields are not
            // prefilled and get no picker listeners, and submitting empty text fails to parse, so
            // nothing changes and the dialog closes.
            if (!fromText.equalsIgnoreCase("") && !toText.equalsIgnoreCase("")) {
                fromOnofDate = fromText.replace("T18:30:00.000Z", "");
                toOneOfDate = toText.replace("T18:29:59.999Z", "");

                // The stored from carries the day before the window starts, so one day is added
                // for display: a from of day D-1 with T18:30 shows as day D. The to date is shown
                // unchanged.
                Date fromDate = outPutTimeFormat.parse(fromOnofDate);
                Calendar c = Calendar.getInstance();
                c.setTime(fromDate);
                c.add(Calendar.DATE, 1);
                fromDate = c.getTime();
                Date toDate = outPutTimeFormat.parse(toOneOfDate);
                et_fromDate.setText(dateFormat.format(fromDate));
                et_toDate.setText(dateFormat.format(toDate));
                final String finalFromOnofDate = fromOnofDate;
                final String finalToOneOfDate = toOneOfDate;
                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field fromDate is reached through DashBoard_Gps_Fragment.this
                        // because a local Date named fromDate shadows it in this method. The
                        // picker starts from finalFromOnofDate, the stored date part without the
                        // added day.
                        DashBoard_Gps_Fragment.this.fromDate = true;
                        DashBoard_Gps_Fragment.this.toDate = false;
                        showDatePickerDialog(finalFromOnofDate);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashBoard_Gps_Fragment.this.toDate = true;
                        DashBoard_Gps_Fragment.this.fromDate = false;
                        showDatePickerDialog(finalToOneOfDate);
                    }
                });
            }

            dialog.setCancelable(true);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Reverses the prefill: the entered start day moves back one day and gets
            // T18:30:00.000Z, and the entered end day gets T18:29:59.999Z. Entering start 05 and
            // end 07 of one month gives from day 04 at 18:30 and to day 07 at 18:29:59.999, which
            // is three full windows.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        String fromDateTxt = et_fromDate.getText().toString();
                        String toDateTxt = et_toDate.getText().toString();
                        Date fromDate = dateFormat.parse(fromDateTxt);
                        Calendar c = Calendar.getInstance();
                        c.setTime(fromDate);
                        c.add(Calendar.DATE, -1);
                        String fromStr = outPutTimeFormat.format(c.getTime()) + "T18:30:00.000Z";
                        Date toFromDate = dateFormat.parse(toDateTxt);
                        Calendar c1 = Calendar.getInstance();
                        c1.setTime(toFromDate);
                        toFromDate = c1.getTime();
                        String toStr = outPutTimeFormat.format(toFromDate) + "T18:29:59.999Z";

                        from = fromStr;
                        to = toStr;
                        // Only the card named by type is requested, and only its custom range and
                        // flag are saved in the filter.
                        if (type.equalsIgnoreCase("alerts")) {
                            getAlertsCount(from, to);
                            dashGpsFilter.setCustomAlertsTimeSelected(true);
                            dashGpsFilter.setAlertsCustomDateFrom(from);
                            dashGpsFilter.setAlertsCustomDateTo(to);

                        } else if (type.equalsIgnoreCase("ETA")) {
                            getETACount(from, to);
                            dashGpsFilter.setCustomETATimeSelected(true);
                            dashGpsFilter.setEtaCustomDateFrom(from);
                            dashGpsFilter.setEtaCustomDateTo(to);
                        }
                        // The label shows the days as entered, not the shifted from value;
                        // DateTimeUtils formats both ends.
                        String fromToDate = DateTimeUtils.getDateString(fromDate) + " - " + (DateTimeUtils.getDateString(toFromDate));
                        if (type.equalsIgnoreCase("eta")) {
                            tvETATime.setText(fromToDate);
                            dashGpsFilter.setEtaCustomeData(fromToDate);
                        }
                        if (type.equalsIgnoreCase("alerts")) {
                            tv_alertsTime.setText(fromToDate);
                            dashGpsFilter.setAlertsCustomDate(fromToDate);
                        }

                        // Saved after the filter fields are set, so a restore finds the custom
                        // flag together with its range.
                        saveFilterState();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Closes the dialog whether or not parsing succeeded.
                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Custom-range dialog for trip statistics, idle time or vehicle metrics. tripStats takes
     * precedence over idealTimeSelected, and when both are false the range goes to the
     * vehicle-metrics card. Prefill and parsing use the same day shift as the alerts and ETA
     * variant.
     */
    private void showCustomDateDialog(boolean tripStats, boolean idealTimeSelected) {
        try {
            final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
            View view = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            final String fromText = from;
            final String toText = to;
            dialog.setContentView(view);

            TextView textView = view.findViewById(R.id.tvTitle);

            textView.setText("Select Custom Date ");

            et_fromDate = (TextInputEditText) view.findViewById(R.id.et_fromDate);
            et_toDate = (TextInputEditText) view.findViewById(R.id.et_toDate);

            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat outPutTimeFormat = new SimpleDateFormat("yyyy-MM-dd");


            String fromOnofDate = "";
            String toOneOfDate = "";

            if (!fromText.equalsIgnoreCase("") && !toText.equalsIgnoreCase("")) {
                fromOnofDate = fromText.replace("T18:30:00.000Z", "");
                toOneOfDate = toText.replace("T18:29:59.999Z", "");

                Date fromDate = outPutTimeFormat.parse(fromOnofDate);
                Calendar c = Calendar.getInstance();
                c.setTime(fromDate);
                c.add(Calendar.DATE, 1);
                fromDate = c.getTime();
                Date toDate = outPutTimeFormat.parse(toOneOfDate);

                et_fromDate.setText(dateFormat.format(fromDate));
                et_toDate.setText(dateFormat.format(toDate));

                final String finalFromOnofDate = fromOnofDate;
                final String finalToOneOfDate = toOneOfDate;
                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashBoard_Gps_Fragment.this.fromDate = true;
                        DashBoard_Gps_Fragment.this.toDate = false;
                        showDatePickerDialog(finalFromOnofDate);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DashBoard_Gps_Fragment.this.toDate = true;
                        DashBoard_Gps_Fragment.this.fromDate = false;
                        showDatePickerDialog(finalToOneOfDate);
                    }
                });

            }

            dialog.setCancelable(true);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);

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
                        String fromDateTxt = et_fromDate.getText().toString();
                        String toDateTxt = et_toDate.getText().toString();
                        Date fromDate = dateFormat.parse(fromDateTxt);
                        Calendar c = Calendar.getInstance();
                        c.setTime(fromDate);
                        c.add(Calendar.DATE, -1);
                        String fromStr = outPutTimeFormat.format(c.getTime()) + "T18:30:00.000Z";

                        Date toFromDate = dateFormat.parse(toDateTxt);
                        Calendar c1 = Calendar.getInstance();
                        c1.setTime(toFromDate);
                        toFromDate = c1.getTime();
                        String toStr = outPutTimeFormat.format(toFromDate) + "T18:29:59.999Z";
                        from = fromStr;
                        to = toStr;
                        // tripStats and idealTimeSelected pick the card, and the label chosen
                        // below follows the same order.
                        if (tripStats) {

                            getTripStatistics(from, to);
                            dashGpsFilter.setCustomTripDateSelected(true);
                            dashGpsFilter.setTripCustomDateFrom(from);
                            dashGpsFilter.setTripCustomDateTo(to);
                        } else if (idealTimeSelected) {
                            getIdealTime(from, to);
                            dashGpsFilter.setCustomIdealTimeSelected(true);
                            dashGpsFilter.setIdealCustomDateFrom(from);
                            dashGpsFilter.setIdealCustomDateTo(to);

                        } else {

                            // Vehicle metrics go through setStaticHelper, which records
                            // fromVM/toVM for the distance list.
                            setStaticHelper(from, to);
                            dashGpsFilter.setvMCustomDateSelected(true);
                            dashGpsFilter.setvMCustomDateFrom(from);
                            dashGpsFilter.setvMCustomDateTo(to);
                        }

                        String fromToDate = DateTimeUtils.getDateString(fromDate) + " - " + DateTimeUtils.getDateString(toFromDate);
                        if (tripStats) {
                            tv_tripsSelectedDate.setText(fromToDate);

                            dashGpsFilter.setTripCustomDate(fromToDate);
                        } else if (idealTimeSelected) {
                            tv_idealTime.setText(fromToDate);

                            dashGpsFilter.setIdealCustomDate(fromToDate);
                        } else {
                            tv_selectedDate.setText(fromToDate);
                            dashGpsFilter.setvMCustomDate(fromToDate);

                        }
                        saveFilterState();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });


            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getVehicleMetrics copies from and to into fromVM/toVM again. That matches the values set
     * here because every caller assigns from and to before calling.
     */
    private void setStaticHelper(String from, String to) {


        fromVM = from;
        toVM = to;

        getVehicleMetrics();

    }

    /**
     * Opens a platform date picker on a "yyyy-MM-dd" string, and the result arrives in onDateSet.
     * A parse failure is printed, and any exception from building or showing the picker is logged
     * through PrivateExchange while the custom dialog stays open.
     */
    private void showDatePickerDialog(String showStartingDate) {
        try {
            Date godTime = null;
            SimpleDateFormat outPutTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                godTime = outPutTimeFormat.parse(showStartingDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar mcurrentDate = Calendar.getInstance();
            mcurrentDate.setTime(godTime);
            // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects.
            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog mDatePicker = new DatePickerDialog(context, this, mYear, mMonth, mDay);

            mDatePicker.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }


    /**
     * Scans the trip preferences held by PrivateExchange. A preference keyed
     * "estimated_time_of_arrival" (ignoring case) with a non-null value turns the ETA widget on.
     * Nothing here turns it off, so the flag keeps its default of false when no match is found.
     */
    private void checkPref() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesList = PrivateExchange.getPreferencesTrips();
            if (preferencesList.size() > 0) {
                for (int i = 0; i < preferencesList.size(); i++) {
                    Preferences preferences = preferencesList.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null) {
                            if (preferences.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                                if (preferences.getEstimated_time_of_arrival() != null) {
                                    isETAWidgetEnabled = true;

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the picked date into whichever edit text the flags select, formatted "dd-MM-yyyy";
     * when neither flag is set, the pick is dropped.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The month arrives zero-based, hence the +1. The text is unpadded, so day 5 of month
        // index 2 gives "5-3-" plus the year. Parsing and reformatting turns it into "05-03-" plus
        // the year, which the submit handler parses.
        String dateToDisplay = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;


        Date selectedDate = null;
        try {
            selectedDate = sdf.parse(dateToDisplay);
            if (fromDate) {
                if (et_fromDate != null) {
                    et_fromDate.setText(sdf.format(selectedDate));
                }

            } else if (toDate) {
                if (et_toDate != null) {
                    et_toDate.setText(sdf.format(selectedDate));

                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called at the start of each preset selection; it does nothing when no preset sheet has been
     * opened.
     */
    public void toggleBottomSheet() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Trip-statistics counterpart of onDateSelected. It saves the label with the custom flag
     * cleared, computes the range for presets 0 to 3, and opens the trip custom dialog for 4.
     */
    @Override
    public void onTripsStatsDateSelected(int datePostionTripsStats) {
        if (datePostionTripsStats > -1) {
            toggleBottomSheet();
            tv_tripsSelectedDate.setText(statisticsItems[datePostionTripsStats]);
            dashGpsFilter.setTripDayType(statisticsItems[datePostionTripsStats]);
            dashGpsFilter.setCustomTripDateSelected(false);
            saveFilterState();
            switch (datePostionTripsStats) {
                case 0: {
                    getTripsStatistics(0, 0);
                    break;
                }
                case 1: {
                    getTripsStatistics(0, 7);
                    break;
                }
                case 2: {
                    getTripsStatistics(0, 15);
                    break;
                }
                case 3: {
                    getTripsStatistics(0, 30);
                    break;
                }
                case 4: {

                    showCustomDateDialog(true, false);
                    break;
                }
            }

            this.datePostionTripsStats = datePostionTripsStats;
            setTripsStatsAdapterWithPosition();
        }
    }

    /**
     * Same range rules as getStatistics, but it ends in a trip-statistics request instead of
     * vehicle metrics.
     */
    private void getTripsStatistics(int fromDateCount, int toDateCount) {
        dateRangeType = "custom";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDateCount == 0 && toDateCount == 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -1);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 7) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -7);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 30) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -30);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 15) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -15);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }


        if (fromDateCount == -1 && toDateCount == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";

        }


        getTripStatistics(from, to);
    }

    /**
     * Same range rules as getStatistics, ending in an idle-time request.
     */
    private void getIdealTimeWithDates(int fromDateCount, int toDateCount) {
        dateRangeType = "custom";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDateCount == 0 && toDateCount == 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -1);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 7) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -7);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 30) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -30);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 15) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -15);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }


        if (fromDateCount == -1 && toDateCount == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";

        }


        getIdealTime(from, to);
    }


    /**
     * Idle-time counterpart of onDateSelected; preset 4 opens the custom dialog with
     * idealTimeSelected set.
     */
    @Override
    public void onIdealDateSelected(int datePostionIdealTime) {
        if (datePostionIdealTime > -1) {
            toggleBottomSheet();
            tv_idealTime.setText(statisticsItems[datePostionIdealTime]);
            dashGpsFilter.setCustomIdealTimeSelected(false);
            dashGpsFilter.setIdealTimeDayType(statisticsItems[datePostionIdealTime]);
            saveFilterState();
            switch (datePostionIdealTime) {
                case 0: {
                    getIdealTimeWithDates(0, 0);
                    break;
                }
                case 1: {
                    getIdealTimeWithDates(0, 7);
                    break;
                }
                case 2: {
                    getIdealTimeWithDates(0, 15);
                    break;
                }
                case 3: {
                    getIdealTimeWithDates(0, 30);
                    break;
                }
                case 4: {

                    showCustomDateDialog(false, true);
                    break;
                }
            }

            this.datePostionIdealTime = datePostionIdealTime;
            setIdealAdapterWithPosition();
        }

    }

    @Override
    public void onCurVehStatusSuccess(String vehStats) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null status string leaves the previous text.
        if (vehStats != null) {
            tv_currVehStatus.setText(vehStats);

        }


    }

    @Override
    public void onCurVehStatusFailed(int errorCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        tv_currVehStatus.setText("0");

    }

    /**
     * Registers for EventBus before the superclass call, so branch changes are received while the
     * fragment is started.
     */
    @Override
    public void onStart() {

        subscribe();

        super.onStart();
    }


    @Override
    public void onStop() {
        unsubscribe();
        super.onStop();
    }

    /**
     * Unregisters on pause as well as on stop; the isRegistered guard in unsubscribe makes the
     * second call do nothing.
     */
    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();
    }


    /**
     * The isRegistered check keeps a second onStart from registering twice, and any
     * EventBusException is logged rather than thrown.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {

            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }

    }

    /**
     * Delivered on the main thread, so views can be updated directly. A non-null branch replaces
     * the current one and the saved filter is replayed, which re-requests every card. The helpers
     * are constructed with branchSelected on each request, so they pick up the new branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBranchSelectedEvent(OnBranchSelected onBranchSelected) {
        if (onBranchSelected != null) {
            branchSelected = onBranchSelected.getBranch();
            if (branchSelected != null) {
                getfilterState();

            }

        }
    }

    /**
     * Replays the saved filter, with three outcomes. No saved string, or a string Gson turns into
     * null, creates an empty filter and calls getData. A parsed filter restores each card in turn
     * and then requests the three widgets that take no range. Each restored preset goes through
     * its selection callback, which also re-saves the filter and rebuilds that card's adapter.
     */
    private void getfilterState() {
        if (storageUtils == null) {
            // Creates storage with the single-argument constructor only when initializeWidgets has
            // not set it yet.
            storageUtils = new StorageUtils(context);
        }
        // This key is shared with saveFilterState; an empty value means nothing has been saved.
        String dashGpsFilterJsonStr = storageUtils.getStringValue("pref_gps_dash_filters", "");
        if (!dashGpsFilterJsonStr.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            dashGpsFilter = gson.fromJson(dashGpsFilterJsonStr, DashGpsFilter.class);
            if (dashGpsFilter != null) {
                if (dashGpsFilter.getBranch() != null) {
                    if (dashGpsFilter.getBranch().get_id() != null) {
                        // The saved branch is adopted only when it has an id and no branch came
                        // from the arguments or an event.
                        if(branchSelected==null){
                            branchSelected = dashGpsFilter.getBranch();

                        }

                    }
                }
                // Restores each widget from the saved filter. For each widget, a
                // saved "Custom" label (position 4) is replaced with position 0. Passing 4 to the
                // selection callback would open the custom-date dialog during restore.
                if (!dashGpsFilter.isCustomETATimeSelected()) {

                    if (dashGpsFilter.getETADayType() != null) {
                        tvETATime.setText(dashGpsFilter.getETADayType());
                        int selectedDatePosition = getDayPosition(dashGpsFilter.getETADayType());
                        if (selectedDatePosition != 4) {
                            onETASelected(selectedDatePosition);
                        } else {
                            onETASelected(0);
                        }

                    } else {
                        onETASelected(0);
                    }


                } else {

                    // A custom ETA range is re-requested only when both ends are saved. The label
                    // is restored separately, and the shared from and to are not changed.
                    if (dashGpsFilter.getEtaCustomDateFrom() != null && dashGpsFilter.getEtaCustomDateTo() != null) {
                        getETACount(dashGpsFilter.getEtaCustomDateFrom(), dashGpsFilter.getEtaCustomDateTo());
                    }
                    if (dashGpsFilter.getEtaCustomeData() != null) {
                        tvETATime.setText(dashGpsFilter.getEtaCustomeData());
                    }

                }

                // Trips: a saved preset is replayed through onTripsStatsDateSelected, with a saved
                // "Custom" label turned into 0 and a missing label treated as 0.
                if (!dashGpsFilter.isCustomTripDateSelected()) {
                    if (dashGpsFilter.getTripDayType() != null) {
                        tv_tripsSelectedDate.setText(dashGpsFilter.getTripDayType());
                        int selectedDatePosition = getDayPosition(dashGpsFilter.getTripDayType());

                        onTripsStatsDateSelected(selectedDatePosition != 4 ? selectedDatePosition : 0);
                    } else {
                        onTripsStatsDateSelected(0);
                    }
                } else {
                    if (dashGpsFilter.getTripCustomDate() != null) {
                        tv_tripsSelectedDate.setText(dashGpsFilter.getTripCustomDate());
                    }
                    if (dashGpsFilter.getTripCustomDateFrom() != null && dashGpsFilter.getTripCustomDateTo() != null) {
                        getTripStatistics(dashGpsFilter.getTripCustomDateFrom(), dashGpsFilter.getTripCustomDateTo());
                    }

                }

                // Idle time follows the same restore rules as trips.
                if (!dashGpsFilter.isCustomIdealTimeSelected()) {

                    if (dashGpsFilter.getIdealTimeDayType() != null) {
                        tv_idealTime.setText(dashGpsFilter.getIdealTimeDayType());
                        int selectedDatePosition = getDayPosition(dashGpsFilter.getIdealTimeDayType());

                        if (selectedDatePosition != 4) {
                            onIdealDateSelected(selectedDatePosition);
                        } else {
                            onIdealDateSelected(0);
                        }

                    } else {
                        onIdealDateSelected(0);
                    }

                } else {

                    if (dashGpsFilter.getIdealCustomDate() != null) {
                        tv_idealTime.setText(dashGpsFilter.getIdealCustomDate());
                    }
                    if (dashGpsFilter.getIdealCustomDateFrom() != null && dashGpsFilter.getIdealCustomDateTo() != null) {
                        getIdealTime(dashGpsFilter.getIdealCustomDateFrom(), dashGpsFilter.getIdealCustomDateTo());
                    }


                }

                // Vehicle metrics follow the same rules. The custom branch also copies the saved
                // range into the shared from and to before setStaticHelper reads them.
                if (!dashGpsFilter.isvMCustomDateSelected()) {

                    if (dashGpsFilter.getvMDayType() != null) {
                        tv_selectedDate.setText(dashGpsFilter.getvMDayType());
                        int selectedDatePosition = getDayPosition(dashGpsFilter.getvMDayType());

                        onDateSelected(selectedDatePosition != 4 ? selectedDatePosition : 0);
                    } else {
                        onDateSelected(0);
                    }
                } else {

                    if (dashGpsFilter.getvMCustomDate() != null) {
                        tv_selectedDate.setText(dashGpsFilter.getvMCustomDate());
                    }
                    if (dashGpsFilter.getvMCustomDateFrom() != null && dashGpsFilter.getvMCustomDateTo() != null) {
                        from = dashGpsFilter.getvMCustomDateFrom();
                        to = dashGpsFilter.getvMCustomDateTo();
                        setStaticHelper(from, to);
                    }


                }

                // Alerts are restored last among the ranged cards, so after a preset restore of
                // alerts the shared from and to hold the alerts range.
                if (!dashGpsFilter.isCustomAlertsTimeSelected()) {

                    if (dashGpsFilter.getAlertsDayType() != null) {
                        tv_alertsTime.setText(dashGpsFilter.getAlertsDayType());
                        int selectedDatePosition = getDayPosition(dashGpsFilter.getAlertsDayType());

                        if (selectedDatePosition != 4) {
                            onAlertsDateSelected(selectedDatePosition);
                        } else {
                            onAlertsDateSelected(0);
                        }

                    } else {
                        onAlertsDateSelected(0);
                    }

                } else {

                    if (dashGpsFilter.getAlertsCustomDate() != null) {
                        tv_alertsTime.setText(dashGpsFilter.getAlertsCustomDate());
                    }
                    if (dashGpsFilter.getAlertsCustomDateFrom() != null && dashGpsFilter.getAlertsCustomDateTo() != null) {
                        getAlertsCount(dashGpsFilter.getAlertsCustomDateFrom(), dashGpsFilter.getAlertsCustomDateTo());
                    }


                }

                // These three requests take no range and are sent however the cards were restored.
                new DashBoardHelper(getActivity(), this, branchSelected).getDashBoardVehicleStatus();
                getCurrVehStatus();
                getETADelayCounts();


            } else {
                // Gson produced no object, so restoring starts from an empty filter and loads the
                // defaults.
                dashGpsFilter = new DashGpsFilter();
                getData();


            }
        } else {
            dashGpsFilter = new DashGpsFilter();
            getData();


        }
        // Ensures dashGpsFilter is non-null on return, which the selection callbacks and
        // saveFilterState rely on.
        if(dashGpsFilter==null){
            dashGpsFilter = new DashGpsFilter();
        }

    }

    /**
     * Looks a saved label up in strings ignoring case, so "30 Days" still finds position 3. An
     * unknown label or a null list gives 0, the one-day preset.
     */
    private int getDayPosition(String daytype) {
        int position = 0;
        if (strings != null) {
            for (int i = 0; i < strings.size(); i++) {
                String type = strings.get(i);
                if (type.equalsIgnoreCase(daytype)) {
                    return i;
                }
            }
        }


        return position;
    }

    /**
     * Copies the current branch, or null, into the filter and writes the whole filter as JSON
     * under "pref_gps_dash_filters", the key getfilterState reads. Requires dashGpsFilter and
     * storageUtils to be set; the JSON is also written to the debug log.
     */
    private void saveFilterState() {
        if (branchSelected != null) {
            dashGpsFilter.setBranch(branchSelected);
        } else {
            dashGpsFilter.setBranch(null);
        }
        Gson gson = new Gson();
        String stringFilter = gson.toJson(dashGpsFilter);
        Log.d("stringFilter:", stringFilter);
        storageUtils.setValue("pref_gps_dash_filters", stringFilter);
    }

    /**
     * Alerts counterpart of onDateSelected; preset 4 opens the string-typed custom dialog with
     * "alerts".
     */
    @Override
    public void onAlertsDateSelected(int positionAlert) {
        if (positionAlert > -1) {
            toggleBottomSheet();
            tv_alertsTime.setText(statisticsItems[positionAlert]);
            tv_alertsTime.setText(statisticsItems[positionAlert]);
            dashGpsFilter.setCustomAlertsTimeSelected(false);
            dashGpsFilter.setAlertsDayType(statisticsItems[positionAlert]);
            saveFilterState();
            switch (positionAlert) {
                case 0: {
                    getAlertsWithDates(0, 0);
                    break;
                }
                case 1: {
                    getAlertsWithDates(0, 7);
                    break;
                }
                case 2: {
                    getAlertsWithDates(0, 15);
                    break;
                }
                case 3: {
                    getAlertsWithDates(0, 30);
                    break;
                }
                case 4: {
                    showCustomDateDialog("alerts");
                    break;
                }
            }

            this.datePostionAlertsTime = positionAlert;
            setAlertDatesAdapterWithPosition();
        }
    }

    /**
     * Same range rules as getStatistics, ending in an alerts request that records the range for
     * the alert list.
     */
    private void getAlertsWithDates(int fromDateCount, int toDateCount) {
        dateRangeType = "custom";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDateCount == 0 && toDateCount == 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -1);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 7) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -7);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 30) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -30);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 15) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -15);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == -1 && toDateCount == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";

        }


        getAlertsCount(from, to);
    }

    /**
     * ETA counterpart of onDateSelected; the ETA requests go out even when the ETA block is
     * hidden.
     */
    @Override
    public void onETASelected(int positionETA) {
        if (positionETA > -1) {
            toggleBottomSheet();
            tvETATime.setText(statisticsItems[positionETA]);
            dashGpsFilter.setCustomETATimeSelected(false);
            dashGpsFilter.setETADayType(statisticsItems[positionETA]);
            saveFilterState();
            switch (positionETA) {
                case 0: {
                    getETAWithDates(0, 0);
                    break;
                }
                case 1: {
                    getETAWithDates(0, 7);
                    break;
                }
                case 2: {
                    getETAWithDates(0, 15);
                    break;
                }
                case 3: {
                    getETAWithDates(0, 30);
                    break;
                }
                case 4: {
                    showCustomDateDialog("ETA");
                    break;
                }
            }

            this.datePositionETATime = positionETA;
            setETAAdapterWithPosition();
        }
    }

    /**
     * Same range rules as getStatistics, ending in getETACount.
     */
    private void getETAWithDates(int fromDateCount, int toDateCount) {
        dateRangeType = "custom";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDateCount == 0 && toDateCount == 0) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -1);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 7) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -7);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 30) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -30);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }

        if (fromDateCount == 0 && toDateCount == 15) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(new Date());
            cal2.add(Calendar.DATE, -15);
            from = formatter.format(cal2.getTime()) + "T18:30:00.000Z";

        }


        if (fromDateCount == -1 && toDateCount == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            to = formatter.format(cal1.getTime()) + "T18:29:59.999Z";

        }


        getETACount(from, to);
    }

    /**
     * Records the range for gotoArrivalWithInETA, then requests counts for currentOrgId in "gps"
     * mode. The answer arrives in onETACountSuccess or onETACountFailure.
     */
    private void getETACount(String from, String to) {
        fromETACount = from;
        toETACount = to;
        new DashBoardHelper(getActivity(), this, branchSelected).getETACount(from, to, currentOrgId,"gps");
    }

    /**
     * Each delay callback shows its bucket count as sent. A failure for any bucket arrives in
     * onETADelayCountFailure, which leaves the texts unchanged.
     */
    @Override
    public void onETADelAy0To24(int count) {
        tv_ETA_0to24Hrs.setText(String.valueOf(count));
    }

    @Override
    public void onETADelAy24To36(int count) {
        tv_ETA_24to36Hrs.setText(String.valueOf(count));
    }

    @Override
    public void onETADelAy36To48(int count) {
        tv_ETA_36to48Hrs.setText(String.valueOf(count));
    }

    @Override
    public void onETADelAyMoreThan48(int count) {
        tv_ETA_moreThan48Hrs.setText(String.valueOf(count));
    }
}
