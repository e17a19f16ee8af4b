/*
 * Phone-tracking dashboard that fills a grid of statistic widgets, each fetched through a
 * short-lived helper object that calls back into this fragment, which writes the returned counts
 * into text views. On creation it reads the stored enrollment type, organization id and admin
 * flag, scans the feature preferences to decide which widgets show, and then calls getfilterState.
 * That call either replays each widget's saved date range from the JSON filter kept under
 * pref_sim_dash_filters or, when nothing is saved, runs getData with a default one-day window.
 * Every range picked in a bottom sheet is written back into that filter, and branch changes
 * arriving over EventBus or as an activity result trigger a fresh getData.
 */
package in.garrinix.track_and_trace.dashboard.fragment;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.AlertsCountListActivity;
import in.garrinix.track_and_trace.dashboard.BranchWisePingsCountListActivity;
import in.garrinix.track_and_trace.dashboard.ConsentAwaitingListActivity;
import in.garrinix.track_and_trace.dashboard.DistCountListActivity;
import in.garrinix.track_and_trace.dashboard.ETACountListActivity;
import in.garrinix.track_and_trace.dashboard.ETADelayListActivity;
import in.garrinix.track_and_trace.dashboard.IdleTimeListActivity;
import in.garrinix.track_and_trace.dashboard.PhoneTrackingEndingActivity;
import in.garrinix.track_and_trace.dashboard.TripTransitListActivity;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterAlerts;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterBrnachPIngs;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterDistMisMatchTime;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterETA;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterIdealTime;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterPhoneTracking;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterTransitTime;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterTripsStats;
import in.garrinix.track_and_trace.dashboard.adapter.DistanceCountAdapter;
import in.garrinix.track_and_trace.dashboard.adapter.PingsCreditAdapter;
import in.garrinix.track_and_trace.dashboard.helper.ConsentAwaitingHelper;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.helper.ETADelayCountsHelper;
import in.garrinix.track_and_trace.dashboard.model.CreditList;
import in.garrinix.track_and_trace.dashboard.model.DashSimFilter;
import in.garrinix.track_and_trace.dashboard.model.DateFilter;
import in.garrinix.track_and_trace.events.CreditsUpdateEvent;
import in.garrinix.track_and_trace.events.OnBranchSelected;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.PhoneTrackingActivity;
import in.garrinix.track_and_trace.trips.adapter.OrganizationListAdapter;
import in.garrinix.track_and_trace.trips.helper.AddCreditHelper;
import in.garrinix.track_and_trace.trips.helper.OrganizationListHelper;
import in.garrinix.track_and_trace.trips.model.Organizaation;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.MonthYearPickerDialog;

import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One callback interface is implemented per helper and per date adapter, so every network answer
 * and every bottom-sheet tap lands in a method of this same instance. Helpers are created fresh
 * for each request with this fragment as their listener, so no helper outlives a single call.
 */
public class DashBoard_Sim_Fragment extends Fragment implements View.OnClickListener, DashBoardHelper.onDashBoardInterface, DateSelectionAdapterTripsStats.TripsStatsDateSelectionCallBack,
        DateSelectionAdapter.DateSelectionCallBack, DatePickerDialog.OnDateSetListener, OrganizationListHelper.OnOrganizationListCallBack, OrganizationListAdapter.ActionsCallback, AddCreditHelper.AddCreditCallBack, DateSelectionAdapterPhoneTracking.OrgStatsDateSelectionCallBack, DateSelectionAdapterIdealTime.IdealDateSelectionCallBack, ConsentAwaitingHelper.ConsentAwaitingCallback, DateSelectionAdapterTransitTime.TransitDateSelectionCallBack, DateSelectionAdapterDistMisMatchTime.DistMisMatchDateSelectionCallBack, DateSelectionAdapterAlerts.AlertsDateSelectionCallBack, DistanceCountAdapter.AlertsDateSelectionCallBack, DateSelectionAdapterETA.ETADateSelectionCallBack, DateSelectionAdapterBrnachPIngs.ETADateSelectionCallBack, ETADelayCountsHelper.ETADelayCountCallBack {

    /**
     * Holds the list inside the trip-statistics sheet that is currently open. It stays null until
     * that sheet is first opened, which is why setTripsStatsAdapterWithPosition checks it before
     * attaching an adapter.
     */
    private RecyclerView recyclerViewDatesTripsStats;
    RecyclerView recyclerViewDatesOrgStats;
    private RecyclerView recyclerViewDatesIdealTime;
    private DateSelectionAdapterTripsStats dateSelectionAdapterTripsStats;
    View view;
    Context context;
    private RecyclerView recyclerViewDates;
    /**
     * A single handle is shared by every date bottom sheet and by the add-credit sheet.
     * toggleBottomSheet and getOrgStatsWithDates dismiss whichever sheet was assigned last, so
     * opening a new sheet replaces the reference to any earlier one.
     */
    private BottomSheetDialog dialog;
    /**
     * These point at the two fields of the custom-range dialog built most recently. onDateSet
     * writes the picked day into one of them, so they must refer to the dialog that is on screen.
     */
    TextInputEditText et_fromDate, et_toDate;
    DateSelectionAdapter dateSelectionAdapter;
    private CurrencyShortener currencyShortener;
    OrganizationListAdapter organizationListAdapter;
    private StorageUtils storageUtils;
    private String enrollmentType;
    /**
     * This is the shared request window. The preset helpers and both custom-range dialogs
     * overwrite it, and each get method then copies it into its own widget pair. The start always
     * has the form yyyy-MM-dd plus T18:30:00.000Z and the end yyyy-MM-dd plus T18:29:59.999Z. The
     * custom dialogs strip exactly those suffixes to prefill their fields, so any other format
     * would leave the fields unparsable.
     */
    String from = "", to = "", fromIdeal = "", toIdeal = "";
    /**
     * The member organization id is read from storage in initializeWidgets. It keys the consent,
     * statistics, ages and date-filter requests, while currentOrgId, a copy made at the same
     * moment, keys the transit, distance, ETA and branch-pings requests.
     */
    private String OrgId = "";
    String dateRangeType = "custom";
    /**
     * These flags tell onDateSet which custom-range field receives the next picked day. Each
     * field's click listener sets exactly one of them to true before opening the picker.
     */
    boolean fromDate = false, toDate = false;
    /**
     * Trip-age counts are filled by onTripsAgesSuccess. onClick opens the matching list screen
     * only when the count is above zero, so an empty bucket tile does nothing when tapped.
     */
    int today = 0, tomorrow = 0, dayAftertomorrow = 0, After3 = 0, After7 = 0;
    /**
     * The index of each label is meaningful. Positions 0 to 3 map to presets of 0, 7, 15 and 30
     * days back, and position 4 opens the custom-range dialog. The label text is what gets saved
     * as a widget's day type, and getDayPosition matches it back to an index on restore.
     */
    String[] statisticsItems = {"Today", "7 Days", "15 Days", "30 days", "Custom"};
    /**
     * A list copy of statisticsItems, in the same order, is built in initializeWidgets. It is
     * handed to every date adapter and searched by getDayPosition.
     */
    private ArrayList<String> strings = new ArrayList<>();
    /**
     * Each of these remembers the option last chosen in one widget's sheet. The matching
     * set...AdapterWithPosition method passes it to a new adapter so that the option is shown
     * highlighted the next time that sheet opens.
     */
    private int datePostion = 0;
    private int datePostionTripsStats = 0;
    private int datePostionIdealTime = 0;
    private int datePostionTransitTime = 0;
    private int datePostionDistCountTime = 0;
    private int datePostionDisMisMatchTime = 0;
    private int datePositionETATime = 0;
    /**
     * These feature flags are filled only by checkPreferences, which can set them to true but
     * never back to false. They start false, so a missing preference list leaves every optional
     * widget off.
     */
    boolean isPhoneTrackingEnabled = false;
    boolean isApiTripWidgetsEnabled = false;
    boolean isEnableBranchWIsePings = false;
    private int datePostionAlertsTime = 0, datePositionBranchPings = 0;
    boolean isETAWidgetEnabled = false;
    /**
     * Running totals are summed in onSuccess over the organization list. Long is used so that many
     * large per-organization values can be added without int overflow.
     */
    Long total_credits = 0l, total_pings = 0l;
    /**
     * This exact list instance is given to OrganizationListAdapter. onSuccess clears and refills
     * it in place and then notifies the adapter, so reassigning the field would detach it from the
     * adapter. showPhoneTracking and addCredits index into it by adapter position.
     */
    ArrayList<Organizaation> organizations = new ArrayList<>();
    PingsCreditAdapter pingsCreditAdapter;
    /**
     * This holds the statistic periods returned by the date-filter request. The same list object
     * is given to DateSelectionAdapterPhoneTracking, so a position reported by that adapter
     * indexes straight into it.
     */
    ArrayList<DateFilter> dateFilterArrayList = new ArrayList<>();
    /**
     * fromDateStattistics and toDateStattistics hold the period of the phone-tracking statistics
     * currently shown. The other pairs on this and the next lines record the window each widget
     * last requested, so that the list screen it opens queries the same range as the figure on the
     * dashboard.
     */
    String fromDateStattistics = "", toDateStattistics = "", fromTransit = "", toTransit = "";
    String fromDistMismatch = "", toDistMismatch = "";
    String fromAlerts = "", toAlerts = "", fromDistCount = "", toDistCount = "";
    /**
     * fromBranchPingsCount holds a year-month text such as Y-03 rather than a timestamp, because
     * branch pings are requested per month.
     */
    String fromETACount = "", toETACount = "", fromBranchPingsCount = "", toBranchPingsCount = "";
    LinearLayout linear_adminDash, linear_nonAdminDash, linear_sim_status, linear_destination, linear_distance, linear_geofence, linear_phoneOff, linearTransitLayout, linearDisMisMatchLayout, linear_shortDistance, linear_excessDistance, linearAlertsLayout, linear_phoneTracking, linearETALayout, linearArrivalWithinETA, linearArrivalOutsideETA, branchWisePIngsWidgetLL, linear_pingsCreditWidget;
    RecyclerView recycleViewPingsCredit;
    String currentOrgId = "";
    TextView tv_totalTrips, tv_inactive, tv_active, tv_tripsCompleted, tv_tripsInProgress, tv_tripsSelectedDate,tv_trackingEndAfter3, tv_trackingEndAfter7, tv_trackingEndDayAfterTomorrow, tv_trackingEndTomorrow, tv_trackingEndToday, tv_toatal_credits, tv_total_pings, tv_credits, tv_excessTime, tv_shortTime, tv_pingsCredit, tv_pingsUsed;
    RecyclerView rv_Organizations;
    TextView tv_transitTime, tv_transitTimeValue, tv_disMisMatchTime, tv_alertsTime, tv_geofenceCount, tv_destinationCount,tv_distanceCountTime ,tv_distanceCountValue, tv_distanceCount, tv_phoneOffCount, tv_orgStatsSelectedDate;
    private TextView tv_numValueIdealTime;
    TextView tv_idealTime, tv_consentAwaitingCount, tvArrivalWithInETA, tvArrivalOutsideETA, tv_ETA_0to24Hrs,tv_ETA_24to36Hrs,tv_ETA_36to48Hrs, tv_ETA_moreThan48Hrs, tvETATime, tvBranchpingsTime, tvBranchPingsCount;
    CardView cv_tripsDatesFilter, cv_orgStatsDatesFilter, cv_idealTime, cv_consentAwaiting, cv_transitTimeCard, cv_transitTime, cv_disMisMatchTime, cv_alertsTime, cv_distanceCountTime, cv_pingsUsedWidget, cvETAdetailLayout, cv_distanceCountLayout, cv_idealTimeLayout, cvBranchpingstime,cvBranchpingsLayout, cvETAtime;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewDatesDisMisMatchTime, recyclerViewETATime, recyclerViewDatesAlerts, recyclerViewBrachPIngs, recyclerViewDatesTransitTime;
    RecyclerView recyclerViewDistanceCount;
    private DateSelectionAdapterDistMisMatchTime dateSelectionAdapterDistMisMatchTime;
    private DateSelectionAdapterAlerts dateSelectionAdapterAlerts;
    private DateSelectionAdapterETA dateSelectionAdapterETA;
    private DateSelectionAdapterBrnachPIngs dateSelectionAdapterBrnachPIngs;
    private DistanceCountAdapter distanceCountAdapter;
    /**
     * This filter is persisted between visits. Every date-selection callback writes into it and
     * saveFilterState serializes it, so it must be non-null before any of those run.
     * getfilterState guarantees this by assigning it on every path.
     */
    DashSimFilter dashSimFilter;
    private DateSelectionAdapterTransitTime dateSelectionAdapterTransitTime;
    private DateSelectionAdapterIdealTime dateSelectionAdapterIdealTime;
    LinearLayout llToday, llSeconday, llThirdDay, llFourthDay, llSeventhDay;
    LinearLayout llETA24Hrs, llETA24_36Hrs, llETA36_48Hrs, llETA48Hrs;
    /**
     * The chosen branch is passed to every DashBoardHelper. It can come from the fragment
     * arguments, from the saved filter (only when no argument set it), from an EventBus event or
     * from an activity result.
     */
    private Branch branchSelected ;
    private boolean isClientAdmin=false ;
    /**
     * When true, the next call to the shared onDateSet came from the month-year picker rather than
     * the day picker. onDateSet clears it on first use.
     */
    boolean branchPings=false ;
    /**
     * The branch-pings month and year start at the current month as 1 to 12 and the current year.
     * They are updated from the month-year picker and from the saved filter.
     */
    int branchPingsMonth=0 , branchpingsYear=0 ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The activity is captured as context before inflating, because initializeWidgets needs it
        // at once for StorageUtils, resource colours and layout managers.
        context = getActivity();
        view = inflater.inflate(R.layout.fragment_sim_dashboard, container, false);
        // The view must be assigned before this call, because initializeWidgets does nothing at
        // all when the view is null.
        initializeWidgets();
        PrivateExchange.getmInstance().logCustom("Phone Dashboard View");
        return view;
    }

    private void initializeWidgets() {
        if (view != null) {
            // The branch argument is read first, so that getfilterState falls back to the saved
            // branch only when no argument supplied one. A bundle without the key clears any
            // earlier branch.
            Bundle bundle = getArguments() ;
            if(bundle != null){
                if(bundle.containsKey("branch")){
                    branchSelected = bundle.getParcelable("branch") ;
                }else{
                    branchSelected = null ;
                }
            }
            // The enrollment type may be null here. The string comparisons against exchange that
            // follow are written on the literal, so a null value simply selects the non-exchange
            // path.
            storageUtils = new StorageUtils(context, "my_prefs");
            enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
            OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
            currentOrgId = OrgId ;
            isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin" , false) ;
            PrivateExchange.getTrips().clear();
            currencyShortener = new CurrencyShortener();
            // The default window is built so that to is today's date plus T18:29:59.999Z and from
            // is yesterday's date plus T18:30:00.000Z. For a date part X this gives
            // (X−1)T18:30:00.000Z to XT18:29:59.999Z, one 24-hour span less a millisecond. The
            // Today preset produces exactly the same window.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            // Adding one makes branchPingsMonth run from 1 to 12 here. getBrnachPIngsIntialData
            // later pads it to two digits for the request.
            branchPingsMonth = cal.get(Calendar.MONTH) + 1; //month is received in 0-11 format
            branchpingsYear =  cal.get(Calendar.YEAR);
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(new Date());
            cal1.add(Calendar.DATE, -1);
            from = simpleDateFormat1.format(cal1.getTime()) + "T18:30:00.000Z";
            branchWisePIngsWidgetLL = view.findViewById(R.id.branchWisePIngsWidgetLL) ;
            cvBranchpingstime = view.findViewById(R.id.cv_branchpingstime) ;
            tvBranchpingsTime = view.findViewById(R.id.tv_branchpingsTime) ;
            cvBranchpingsLayout = view.findViewById(R.id.cv_branchpingsLayout) ;
            cvBranchpingsLayout.setOnClickListener(this) ;
            cvBranchpingstime.setOnClickListener(this) ;
            tvBranchPingsCount = view.findViewById(R.id.tvBranchPingsCount) ;
            linearETALayout = view.findViewById(R.id.linearETALayout);
            cvETAtime = view.findViewById(R.id.cv_ETAtime) ;
            cvETAtime.setOnClickListener(this);
            tvETATime = view.findViewById(R.id.tv_ETATime) ;
            cvETAdetailLayout = view.findViewById(R.id.cvETAdetailLayout);
            linearArrivalWithinETA = view.findViewById(R.id.linearArrivalWithinETA );
            linearArrivalWithinETA.setOnClickListener(this);
            tvArrivalWithInETA = view.findViewById(R.id.tvArrivalWithInETA);
            linearArrivalOutsideETA = view.findViewById(R.id.linear_arrival_outsideETA);
            linearArrivalOutsideETA.setOnClickListener(this);
            tvArrivalOutsideETA = view.findViewById(R.id.tv_arrival_outsideETA);
            linear_phoneTracking = view.findViewById(R.id.linear_phoneTracking);

            swipeRefreshLayout = view.findViewById(R.id.refresh_layout_trips);
            linear_sim_status = view.findViewById(R.id.linear_sim_status);
            // The status section is always shown for this dashboard, whatever the feature flags
            // say.
            linear_sim_status.setVisibility(View.VISIBLE);
            tv_pingsCredit = view.findViewById(R.id.tv_pingsCredit);
            tv_pingsUsed = view.findViewById(R.id.tv_pingsUsed);
            recycleViewPingsCredit = view.findViewById(R.id.recycleViewPingsCredit);

            // The credit list is a plain vertical list. Its adapter is attached only when
            // organization statistics arrive, so it stays empty until then.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recycleViewPingsCredit.setLayoutManager(linearLayoutManager);

            cv_pingsUsedWidget = view.findViewById(R.id.cv_pingsUsedWidget);
            linear_pingsCreditWidget = view.findViewById(R.id.linear_pingsCreditWidget);

            // The pings-used tab starts selected, drawn white on red, with the credit list hidden.
            // Tapping either tab in onClick swaps these styles and the visibility of the two
            // panels.
            tv_pingsUsed.setTextColor(context.getResources().getColor(R.color.colorWhite) );
            tv_pingsUsed.setBackgroundColor(context.getResources().getColor(R.color.colorRed) );
            cv_pingsUsedWidget.setVisibility(View.VISIBLE);
            linear_pingsCreditWidget.setVisibility(View.GONE);
            tv_pingsUsed.setOnClickListener(this);
            tv_pingsCredit.setOnClickListener(this);

            llToday = view.findViewById(R.id.llToday);
            llToday.setOnClickListener(this);

            llSeconday = view.findViewById(R.id.llTomorrow);
            llSeconday.setOnClickListener(this);

            llThirdDay = view.findViewById(R.id.llThirdDay);
            llThirdDay.setOnClickListener(this);

            llFourthDay = view.findViewById(R.id.llFourDays);
            llFourthDay.setOnClickListener(this);

            llSeventhDay = view.findViewById(R.id.llSevenDays);
            llSeventhDay.setOnClickListener(this);

            tv_trackingEndToday = view.findViewById(R.id.tv_trackingEndToday);
            tv_trackingEndTomorrow = view.findViewById(R.id.tv_trackingEndTomorrow);
            tv_trackingEndDayAfterTomorrow = view.findViewById(R.id.tv_trackingEndDayAfterTomorrow);
            tv_trackingEndAfter3 = view.findViewById(R.id.tv_trackingEndAfter3);
            tv_trackingEndAfter7 = view.findViewById(R.id.tv_trackingEndAfter7);
            tv_totalTrips = view.findViewById(R.id.tv_totalTrips);
            tv_inactive = view.findViewById(R.id.tv_inactiveTrips);
            tv_active = view.findViewById(R.id.tv_active);
            tv_tripsInProgress = view.findViewById(R.id.tv_tripsInProgress);
            tv_tripsCompleted = view.findViewById(R.id.tv_tripsCompleted);
            cv_tripsDatesFilter = view.findViewById(R.id.cv_tripsDatesFilter);
            tv_tripsSelectedDate = view.findViewById(R.id.tv_tripsSelectedDate);
            cv_tripsDatesFilter.setOnClickListener(this);
            linear_adminDash = view.findViewById(R.id.linear_adminDash);
            linear_nonAdminDash = view.findViewById(R.id.linear_nonAdminDash);
            tv_toatal_credits = view.findViewById(R.id.tv_total_credits);
            tv_credits = view.findViewById(R.id.tv_credits);
            tv_total_pings = view.findViewById(R.id.tv_total_pings);
            rv_Organizations = view.findViewById(R.id.rv_companyInfo);
            rv_Organizations = view.findViewById(R.id.rv_companyInfo);
            // The organization adapter is bound to the empty organizations list before any data
            // arrive. onSuccess later refills that same list and notifies the adapter.
            LinearLayoutManager linearLayoutManagerUsers = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            rv_Organizations.setLayoutManager(linearLayoutManagerUsers);
            organizationListAdapter = new OrganizationListAdapter(getContext(), organizations, this);
            rv_Organizations.setAdapter(organizationListAdapter);

            cv_orgStatsDatesFilter = view.findViewById(R.id.cv_orgStatsDatesFilter);
            cv_orgStatsDatesFilter.setOnClickListener(this);
            tv_orgStatsSelectedDate = view.findViewById(R.id.tv_orgStatsSelectedDate);

            tv_numValueIdealTime = view.findViewById(R.id.tv_numValueIdealTime);
            //Setting ideat time click listener
            cv_idealTime = view.findViewById(R.id.cv_idealTime);
            cv_idealTimeLayout = view.findViewById(R.id.cv_idealTimeLayout);
            tv_idealTime = view.findViewById(R.id.tv_idealTime);
            cv_idealTime.setOnClickListener(this);
            cv_idealTimeLayout.setOnClickListener(this);

            //Consent Awaiting
            cv_consentAwaiting = view.findViewById(R.id.cv_consentAwaiting);
            tv_consentAwaitingCount = view.findViewById(R.id.tv_consentAwaitingCount);

            cv_consentAwaiting.setOnClickListener(this);
            linearTransitLayout = view.findViewById(R.id.linearTransitLayout);
            cv_transitTimeCard = view.findViewById(R.id.cv_transitTimeCard);
            cv_transitTime = view.findViewById(R.id.cv_transitTime);
            tv_transitTime = view.findViewById(R.id.tv_transitTime);
            tv_transitTimeValue = view.findViewById(R.id.tv_transitTimeValue);

            cv_transitTime.setOnClickListener(this);
            cv_transitTimeCard.setOnClickListener(this);
            linearDisMisMatchLayout = view.findViewById(R.id.linearDisMisMatchLayout);
            linear_shortDistance = view.findViewById(R.id.linear_shortDistance);
            linear_excessDistance = view.findViewById(R.id.linear_excessDistance);
            cv_disMisMatchTime = view.findViewById(R.id.cv_disMisMatchTime);
            tv_disMisMatchTime = view.findViewById(R.id.tv_disMisMatchTime);
            tv_shortTime = view.findViewById(R.id.tv_shortTime);
            tv_excessTime = view.findViewById(R.id.tv_excessTime);
            cv_disMisMatchTime.setOnClickListener(this);
            linear_shortDistance.setOnClickListener(this);
            linear_excessDistance.setOnClickListener(this);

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
            cv_alertsTime.setOnClickListener(this);
            linear_destination.setOnClickListener(this);
            linear_geofence.setOnClickListener(this);
            linear_phoneOff.setOnClickListener(this);
            linear_distance.setOnClickListener(this);

            cv_distanceCountLayout = view.findViewById(R.id.cv_distanceCountLayout);
            cv_distanceCountTime = view.findViewById(R.id.cv_distanceCountTime);
            tv_distanceCountValue = view.findViewById(R.id.tv_distanceCountValue);
            tv_distanceCountTime = view.findViewById(R.id.tv_distanceCountTime);
            cv_distanceCountLayout.setOnClickListener(this);
            cv_distanceCountTime.setOnClickListener(this);

            //ETA Delay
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

            //Setting Swipe refresh Layout
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getfilterState();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            // The list is rebuilt in statisticsItems order so that a list index equals the option
            // position that the adapters and getDayPosition use.
            strings = new ArrayList<>();
            for (int i = 0; i < statisticsItems.length; i++) {
                strings.add(statisticsItems[i]);
            }

            // The flags must be read before the visibility checks below, since they default to
            // false and would otherwise hide the optional widgets.
            checkPreferences();

            // The branch-pings widget needs both the feature flag and the client-admin flag.
            // Either one missing hides the widget.
            if(isEnableBranchWIsePings && isClientAdmin){
                branchWisePIngsWidgetLL.setVisibility(View.VISIBLE);
            }else{
                branchWisePIngsWidgetLL.setVisibility(View.GONE);
            }

            // The exchange enrollment gets the admin layout with the organization list and credit
            // totals. Any other value, null included, gets the per-organization widgets.
            if ("exchange".equalsIgnoreCase(enrollmentType)) {
                linear_adminDash.setVisibility(View.VISIBLE);
                linear_nonAdminDash.setVisibility(View.GONE);
            } else {
                linear_adminDash.setVisibility(View.GONE);
                linear_nonAdminDash.setVisibility(View.VISIBLE);
            }

            // Visibility is changed here only to hide widgets when a flag is off. Enabled widgets
            // keep whatever visibility the layout gives them.
            if (!isApiTripWidgetsEnabled) {
                linearTransitLayout.setVisibility(View.GONE);
                linearDisMisMatchLayout.setVisibility(View.GONE);
            }

            if (!isETAWidgetEnabled) {
                linearETALayout.setVisibility(View.GONE);
            }
            // The saved-filter replay runs last, after every view is bound and every flag is
            // known, because it writes into those views and checks isEnableBranchWIsePings.
            getfilterState();

        }
    }

    /**
     * Three passes over the phone-tracking preferences each stop at the first entry whose key
     * matches case-insensitively and whose boolean value is true. The pass over the trip
     * preferences sets the ETA flag for any entry with the estimated_time_of_arrival key whose
     * object value is non-null, and it keeps scanning after a match. Null lists, null entries and
     * null keys are skipped, and none of the passes resets a flag to false.
     */
    private void checkPreferences() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> list = PrivateExchange.getPreferencesPhoneTracking();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Preferences preferences = list.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null) {
                            if (preferences.getKey().equalsIgnoreCase("enabled") && preferences.isValueBoolean()) {
                                isPhoneTrackingEnabled = true;
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    Preferences preferences = list.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null) {
                            if (preferences.getKey().equalsIgnoreCase("api_trip_dashboard_widget") && preferences.isValueBoolean()) {
                                isApiTripWidgetsEnabled = true;
                                break;
                            }
                        }
                    }
                }

                for (int i = 0; i < list.size(); i++) {
                    Preferences preferences = list.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null) {
                            if (preferences.getKey().equalsIgnoreCase("assign_pings_to_branches") && preferences.isValueBoolean()) {
                                isEnableBranchWIsePings = true;
                                break;
                            }
                        }
                    }
                }

            }
        }
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> list = PrivateExchange.getPreferencesTrips();
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Preferences preferences = list.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null) {
                            if (preferences.getKey().equalsIgnoreCase("estimated_time_of_arrival") && preferences.getEstimated_time_of_arrival() != null) {
                                isETAWidgetEnabled = true ;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A full refresh uses whatever the shared from and to fields currently hold. On first load
     * that is the default one-day window; later it is the window last set by any widget. Trip
     * statistics, idle time and consent count are fetched for every enrollment, then either the
     * organization list for exchange or the per-organization widget set. Transit and
     * distance-mismatch figures are fetched only when the API trip widgets are enabled.
     */
    private void getData() {
        getTripStatistics(from, to);
        getIdealTime(from, to);
        getConsentAwaitingCount();
        if ("exchange".equalsIgnoreCase(enrollmentType)) {
            getOrganizationList();
        } else {
            getAgesOfTrips();
            getDateFilter();
            getOrganizationStatistics();
            if (isApiTripWidgetsEnabled) {
                getTransitTime(from, to);
                getDistMisMatch(from, to);
            }
            getDistCount(from, to);
            getAlertsCount(from, to);
            getETACount(from, to);
            getETADelayCounts() ;
        }
        if (isEnableBranchWIsePings) {
            getBrnachPIngsIntialData();
        }
    }

    /**
     * Four independent requests are made, one per delay bucket. Each answers through its own
     * onETADelAy callback, so the bucket figures can arrive in any order.
     */
    private void getETADelayCounts() {
        ETADelayCountsHelper etaDelayCountsHelper = new ETADelayCountsHelper(this , context) ;
        etaDelayCountsHelper.getETADelay0To24Hrs("phone");
        etaDelayCountsHelper.getETADelay24To36Hrs("phone");
        etaDelayCountsHelper.getETADelay36To48Hrs("phone");
        etaDelayCountsHelper.getETADelayMoreThan48Hrs("phone");
    }

    /**
     * The request key is built as year, a dash, then the month padded to two digits. Month 3 of
     * year Y gives Y-03 and month 11 gives Y-11. The same string is also shown as the widget's
     * label.
     */
    private void getBrnachPIngsIntialData() {
        String date = "";
        if(branchPingsMonth < 10 ){
            date = "0"+branchPingsMonth ;
        }else{
            date = ""+branchPingsMonth;
        }
        String dateToSend = branchpingsYear+"-"+date ;
        getBrnachPingsCount(dateToSend);
        tvBranchpingsTime.setText(dateToSend);
    }

    ///consent awaiting count
    private void getConsentAwaitingCount() {
        // Consent counts are keyed by OrgId, and the helper answers through
        // onConsentAwaitingSuccess or onConsentAwaitingFailed.
        ConsentAwaitingHelper consentAwaitingHelper = new ConsentAwaitingHelper(this, context);
        consentAwaitingHelper.getCount(OrgId);
    }

    /**
     * The window is stored in fromIdeal and toIdeal before the request goes out, so that
     * gotoIdealTimeList sends the same range that produced the displayed figure.
     */
    private void getIdealTime(String from, String to) {
        fromIdeal = from;
        toIdeal = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getIdealTime(from, to, "phone");
    }

    //getTransitTime

    private void getTransitTime(String from, String to) {
        fromTransit = from;
        toTransit = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getTransitTime(from, to, currentOrgId);
    }

    //getDistanceCount
    private void getDistCount(String from, String to) {
        fromDistCount = from;
        toDistCount = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getDistCount(from, to, currentOrgId);
    }

    //getETACount
    private void getETACount(String from, String to) {
        fromETACount = from;
        toETACount = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getETACount(from, to, currentOrgId, "phone");
    }

    //BranchPingsCount
    private void getBrnachPingsCount(String date) {
        if(isEnableBranchWIsePings){
            fromBranchPingsCount = date ;
            DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
            helper.getDashboardBranchPingsCount(currentOrgId ,date);
        }
    }

    /**
     * Both the short and the excess distance list screens read the window recorded here, since one
     * request yields both figures.
     */
    private void getDistMisMatch(String from, String to) {
        fromDistMismatch = from;
        toDistMismatch = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getDistMisMatchTime(from, to, currentOrgId);
    }

    /**
     * The window is recorded for gotoAlertsList. The request is scoped by the phone mode rather
     * than by an organization id.
     */
    private void getAlertsCount(String from, String to) {
        fromAlerts = from;
        toAlerts = to;
        DashBoardHelper helper = new DashBoardHelper(getActivity(), this, branchSelected);
        helper.getAlertsTime(from, to, "phone");
    }

    /**
     * This fetches the list of statistic periods that fills dateFilterArrayList through
     * onTripsDateFilterSuccess.
     */
    private void getDateFilter() {
        DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
        helper.getDashBoardDateFilter(OrgId);
    }

    /**
     * Organization statistics without dates let the server choose the period. The period it
     * reports back becomes the selected one in onTripsOrgStatsSuccess.
     */
    private void getOrganizationStatistics() {
        DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
        helper.getDashBoardOrgStatistics(OrgId);
    }

    private void getOrganizationList() {
        OrganizationListHelper organizationListHelper = new OrganizationListHelper(context, this);
        organizationListHelper.getOrganizationListFromAPI();
    }

    /**
     * Non-exchange enrollments use the SIM trip-statistics request keyed by OrgId. Exchange, or an
     * enrollment type that was never stored, uses the generic request with no organization and the
     * phone mode.
     */
    private void getTripStatistics(String from, String to) {
        if (enrollmentType != null) {
            if (!enrollmentType.equalsIgnoreCase("exchange")) {
                DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
                helper.getDashBoardSimTripStatistics(OrgId, from, to);
            } else {
                DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
                helper.getDashBoardTripStatistics(null, from, to, "phone");
            }
        } else {
            DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
            helper.getDashBoardTripStatistics(null, from, to, "phone");
        }
    }

    /**
     * The answer arrives at onTripsAgesSuccess and fills the counts that gate the tracking-end
     * tiles.
     */
    private void getAgesOfTrips() {
        DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
        helper.getDashBoardTripAges(OrgId);
    }


    /**
     * Clicks are dispatched by view id. Each branch either opens a list screen with the window
     * last requested for that widget, or opens the sheet in which that widget's window is chosen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linear_destination:
                gotoAlertsList("phone", "Destination");
                break;
            case R.id.linear_geofence:
                gotoAlertsList("phone", "Geofence");
                break;
            case R.id.linear_phoneOff:
                gotoAlertsList("phone", "Phone-Off");
                break;
            case R.id.linear_distance:
                gotoAlertsList("phone", "Distance");
                break;
            case R.id.linear_shortDistance:
                gotoDistMissMatchShort();
                break;
            case R.id.linear_excessDistance:
                gotoDistMissMatchExcess();
                break;
            case R.id.cv_orgStatsDatesFilter:
                openOrgStatsDateDialog();
                break;
            case R.id.llToday:
                // A tile opens the ending list only when its count is above zero. The count is
                // passed as the text currently displayed, so the list screen shows the same figure
                // as the tile.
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
            case R.id.cv_tripsDatesFilter:
                openTripStatsDateDialog();
                break;
            case R.id.cv_idealTime:
                openIdealTimeDateDialog();
                break;
            case R.id.cv_idealTimeLayout:
                gotoIdealTimeList();
                break;
            case R.id.cv_consentAwaiting:
                gotoConsentAwaitingList();
                break;
            case R.id.cv_transitTimeCard:
                gotoTripTransiList();
                break;
            case R.id.cv_transitTime:
                openTransitTimeDateDialog();
                break;
            case R.id.cv_distanceCountTime:
                openDistCountDateDialog();
                break;

            case R.id.cv_disMisMatchTime:
                openDisMisMatchDateDialog();
                break;
            case R.id.cv_alertsTime:
                openAlertsDateDialog();
                break;
            case R.id.cv_distanceCountLayout:
                gotoDistCountList();
                break;
            // The two tabs swap roles, with the selected one drawn white on red and the other
            // given the bordered background. Only the matching panel is left visible.
            case R.id.tv_pingsUsed:
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.colorWhite) );
                tv_pingsUsed.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.dashboard_color) );
                tv_pingsCredit.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.VISIBLE);
                linear_pingsCreditWidget.setVisibility(View.GONE);
                break;
            case R.id.tv_pingsCredit:
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.colorWhite) );
                tv_pingsCredit.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.dashboard_color) );
                tv_pingsUsed.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.GONE);
                linear_pingsCreditWidget.setVisibility(View.VISIBLE);
                break;
            case R.id.linearArrivalWithinETA:
                gotoArrivalWithInETA("phone", "withInTime");
                break;
            case R.id.linear_arrival_outsideETA:
                gotoArrivalWithInETA("phone", "withOutTime") ;
                break;
            case R.id.cv_ETAtime:
                openETADateDialog() ;
                break;
            case R.id.cv_branchpingsLayout:
                gotBranchPingsCountLayout("phone");
                break;
            // The flag is raised before showing the picker so that the shared onDateSet treats the
            // answer as a month choice. The stored month and year are preselected only when both
            // are positive.
            case R.id.cv_branchpingstime:
                branchPings = true ;
                final MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
                monthYearPickerDialog.setListener(this);
                monthYearPickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");
                if(branchpingsYear > 0 && branchPingsMonth > 0){
                    monthYearPickerDialog.setYearMonth(branchpingsYear ,branchPingsMonth);
                }
                break ;
            // Each delay bucket passes a query fragment that gotoETADelayList completes. For
            // example, from=24&to=36 becomes from=24&to=36&type=phone. The last bucket carries
            // only a lower bound.
            case R.id.llETA24Hrs :
                gotoETADelayList("ETA Delay 24 Hrs" , "from=0&to=24") ;
                break;
            case R.id.llETA24_36Hrs :
                gotoETADelayList("ETA Delay 24-36 Hrs" , "from=24&to=36") ;
                break;
            case R.id.llETA36_48Hrs :
                gotoETADelayList("ETA Delay 36-48 Hrs" , "from=36&to=48") ;
                break;
            case R.id.llETA48Hrs :
                gotoETADelayList("ETA Delay >48 Hrs", "from=48") ;
                break ;
        }
    }

    /**
     * The mailType value tells ETACountListActivity which arrivals to list, within or outside the
     * ETA. The window is the one last used for the ETA count.
     */
    private void gotoArrivalWithInETA(String mode, String mailType) {
        Intent intent = new Intent(context, ETACountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode",mode);
        bundle.putString("mailType" ,  mailType);
        bundle.putString("from",  fromETACount);
        bundle.putString("to", toETACount);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The phone type is appended to the caller's query, and the result is passed as subUrl for the
     * list screen to use.
     */
    private void gotoETADelayList(String title , String query) {
        String querySend = query+"&type=phone";
        Intent intent = new Intent(context  , ETADelayListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",  title);
        bundle.putString("subUrl", querySend);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The from extra carries the year-month text recorded by getBrnachPingsCount, not a timestamp.
     */
    private void gotBranchPingsCountLayout(String s) {
        Intent intent = new Intent(context, BranchWisePingsCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode",  s);
        bundle.putString("from",  fromBranchPingsCount);
        bundle.putString("to", toBranchPingsCount);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The mailType argument names the alert category to list, and the window is the one last used
     * for the alert counts.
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
     * The consent list receives only the organization id, because the consent count is not
     * date-filtered.
     */
    private void gotoConsentAwaitingList() {
        Intent intent = new Intent(context, ConsentAwaitingListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", OrgId);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * TripTransitListActivity serves three screens. The type extra chooses among less transit time
     * here and short or long distance in the two mismatch methods, each with its own recorded
     * window.
     */
    private void gotoTripTransiList() {
        Intent intent = new Intent(context, TripTransitListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", OrgId);
        bundle.putString("from", fromTransit);
        bundle.putString("to", toTransit);
        bundle.putString("type", "lessTransitTime");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoDistCountList() {
        Intent intent = new Intent(context, DistCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromDistCount);
        bundle.putString("to", toDistCount);
        bundle.putString("mode", "phone");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoDistMissMatchShort() {
        Intent intent = new Intent(context, TripTransitListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", OrgId);
        bundle.putString("from", fromDistMismatch);
        bundle.putString("to", toDistMismatch);
        bundle.putString("type", "shortDistance");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoDistMissMatchExcess() {
        Intent intent = new Intent(context, TripTransitListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cid", OrgId);
        bundle.putString("from", fromDistMismatch);
        bundle.putString("to", toDistMismatch);
        bundle.putString("type", "longDistance");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoIdealTimeList() {
        Intent intent = new Intent(context, IdleTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromIdeal);
        bundle.putString("to", toIdeal);
        bundle.putString("type", "phone");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Every date sheet follows the same steps. It inflates bottomsheet_dates, lays the options out
     * three per row, attaches an adapter highlighting the remembered position, and stores the
     * sheet in dialog so that the selection callback can close it through toggleBottomSheet.
     */
    private void openIdealTimeDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesIdealTime = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesIdealTime.setLayoutManager(gridLayoutManager);
        recyclerViewDatesIdealTime.setHasFixedSize(true);
        setIdealAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * A new adapter is built each time so that it highlights the remembered position. The null
     * check matters because this also runs from onIdealDateSelected during a restore, before any
     * sheet has been opened.
     */
    private void setIdealAdapterWithPosition() {
        dateSelectionAdapterIdealTime = new DateSelectionAdapterIdealTime(context, strings , datePostionIdealTime);
        if(recyclerViewDatesIdealTime !=null){
            recyclerViewDatesIdealTime.setAdapter(dateSelectionAdapterIdealTime);
        }
        dateSelectionAdapterIdealTime.setDateSelectionCallBack(this);
    }

    /**
     * The transit sheet follows the same steps as the idle-time sheet, with its own list field and
     * remembered position.
     */
    private void openTransitTimeDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesTransitTime = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesTransitTime.setLayoutManager(gridLayoutManager);
        recyclerViewDatesTransitTime.setHasFixedSize(true);
        setTransitAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The adapter is still created and given its callback when no sheet is open, so a restore
     * through onTransitDateSelected works without one.
     */
    private void setTransitAdapterWithPosition() {
        dateSelectionAdapterTransitTime = new DateSelectionAdapterTransitTime(context, strings, datePostionTransitTime) ;
        if(recyclerViewDatesTransitTime !=null){
            recyclerViewDatesTransitTime.setAdapter(dateSelectionAdapterTransitTime);
        }
        dateSelectionAdapterTransitTime.setDateSelectionCallBack(this);
    }

    /**
     * The distance-count sheet follows the same shared sheet steps, remembering
     * datePostionDistCountTime.
     */
    private void openDistCountDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDistanceCount = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDistanceCount.setLayoutManager(gridLayoutManager);
        recyclerViewDistanceCount.setHasFixedSize(true);
        setDistCountAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The null guard covers the restore path through onDistCountDateSelected, where the sheet has
     * never been inflated.
     */
    private void setDistCountAdapterWithPosition() {
        distanceCountAdapter = new DistanceCountAdapter(context, strings, datePostionDistCountTime) ;
        if(recyclerViewDistanceCount !=null){
            recyclerViewDistanceCount.setAdapter(distanceCountAdapter);
        }
        distanceCountAdapter.setDateSelectionCallBack(this);
    }

    /**
     * The alerts sheet uses the shared sheet steps with datePostionAlertsTime as the highlighted
     * option.
     */
    private void openAlertsDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesAlerts = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesAlerts.setLayoutManager(gridLayoutManager);
        recyclerViewDatesAlerts.setHasFixedSize(true);
        setAlertDatesAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }
    /**
     * The null guard covers the restore path through onAlertsDateSelected, where no sheet is open.
     */
    private void setAlertDatesAdapterWithPosition() {
        dateSelectionAdapterAlerts = new DateSelectionAdapterAlerts(context, strings, datePostionAlertsTime) ;
        if(recyclerViewDatesAlerts !=null){
            recyclerViewDatesAlerts.setAdapter(dateSelectionAdapterAlerts);
        }
        dateSelectionAdapterAlerts.setDateSelectionCallBack(this);
    }

    /**
     * The ETA sheet uses the shared sheet steps, and its selection comes back through
     * onETASelected.
     */
    private void openETADateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewETATime = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewETATime.setLayoutManager(gridLayoutManager);
        recyclerViewETATime.setHasFixedSize(true);
        setETAAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    private void openBrnachPingsDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewBrachPIngs = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewBrachPIngs.setLayoutManager(gridLayoutManager);
        recyclerViewBrachPIngs.setHasFixedSize(true);
        setBrnachPingsAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The distance-mismatch sheet uses the shared sheet steps, and its selection comes back
     * through onDistMisMatchSelected.
     */
    private void openDisMisMatchDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesDisMisMatchTime = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesDisMisMatchTime.setLayoutManager(gridLayoutManager);
        recyclerViewDatesDisMisMatchTime.setHasFixedSize(true);
        setDisMisMatchAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The null guard covers the restore path through onETASelected, where no sheet is open.
     */
    private void setETAAdapterWithPosition() {
        dateSelectionAdapterETA = new DateSelectionAdapterETA(context , strings, datePositionETATime);
        if(recyclerViewETATime !=null){
            recyclerViewETATime.setAdapter(dateSelectionAdapterETA);
        }
        dateSelectionAdapterETA.setDateSelectionCallBack(this);
    }

    private void setBrnachPingsAdapterWithPosition() {
        dateSelectionAdapterBrnachPIngs = new DateSelectionAdapterBrnachPIngs(context , strings, datePositionETATime);
        if(recyclerViewBrachPIngs !=null){
            recyclerViewBrachPIngs.setAdapter(dateSelectionAdapterBrnachPIngs);
        }
        dateSelectionAdapterBrnachPIngs.setDateSelectionCallBack(this);
    }

    /**
     * The null guard covers the restore path through onDistMisMatchSelected, where no sheet is
     * open.
     */
    private void setDisMisMatchAdapterWithPosition() {
        dateSelectionAdapterDistMisMatchTime = new DateSelectionAdapterDistMisMatchTime(context, strings, datePostionDisMisMatchTime) ;
        if(recyclerViewDatesDisMisMatchTime !=null){
            recyclerViewDatesDisMisMatchTime.setAdapter(dateSelectionAdapterDistMisMatchTime);
        }
        dateSelectionAdapterDistMisMatchTime.setDateSelectionCallBack(this);
    }

    /**
     * The trip-statistics sheet uses the shared sheet steps, and its selection comes back through
     * onTripsStatsDateSelected.
     */
    private void openTripStatsDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);

        recyclerViewDatesTripsStats = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDatesTripsStats.setLayoutManager(gridLayoutManager);
        recyclerViewDatesTripsStats.setHasFixedSize(true);
        setTripsStatsAdapterWithPosition();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The null guard covers the restore path through onTripsStatsDateSelected, where no sheet is
     * open.
     */
    private void setTripsStatsAdapterWithPosition() {
        dateSelectionAdapterTripsStats = new DateSelectionAdapterTripsStats(context, strings, datePostionTripsStats);
        if(recyclerViewDatesTripsStats !=null){
            recyclerViewDatesTripsStats.setAdapter(dateSelectionAdapterTripsStats);
        }
        dateSelectionAdapterTripsStats.setDateSelectionCallBack(this);
    }

    private void openDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        setAdapterWithPosition(datePostion);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    private void setAdapterWithPosition(int datePostion) {
        dateSelectionAdapter = new DateSelectionAdapter(context, strings, datePostion);
        if(recyclerViewDates !=null){
            recyclerViewDates.setAdapter(dateSelectionAdapter);
        }
        dateSelectionAdapter.setDateSelectionCallBack(this);
    }

    @Override
    public void onIdealGpsSuccess(JSONObject jsonObject) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        try {
            if (jsonObject != null) {
                if (jsonObject.getBoolean("success")) {
                    if (jsonObject.has("data")) {
                        String idealTime = jsonObject.getString("data") ;
                        if (idealTime != null) {
                            tv_numValueIdealTime.setText(idealTime);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIdealGpsFailure(int responseCode, String body) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        tv_numValueIdealTime.setText("NA");

    }

    @Override
    public void onTransitTimeSuccess(JSONObject jsonObject) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        String transitTime = "" ;
        try {
            if (jsonObject != null && jsonObject.has("success") && jsonObject.getBoolean("success") ) {
                if (jsonObject.has("data")) {
                    if(jsonObject.get("data") instanceof JSONObject){
                        JSONObject dataObej = jsonObject.getJSONObject("data") ;
                        if(dataObej.has("lessTransientTime")){
                            transitTime = dataObej.getString("lessTransientTime") ;
                        }
                    }
                }
            }

            if(transitTime == null) {
                return;
            }
            try {
                if (!transitTime.equalsIgnoreCase("")) {
                    long totalMins = Long.parseLong(transitTime);
                    String time = DateTimeUtils.getElapsedTimeFromMilliseconds(totalMins * 60000);
                    tv_transitTimeValue.setText(time);
                } else {
                    tv_transitTimeValue.setText("0 hours");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTransitTimeFailure(int responseCode, String body) {
        tv_transitTimeValue.setText("0 hours");
    }


    @Override
    public void onDistCountSuccess(JSONObject jsonObject) {
        String totalDistance = "";
        if (jsonObject != null) {
            try {
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    if (jsonObject.has("data")) {
                        JSONObject dataObej = jsonObject.getJSONObject("data");
                        if (dataObej.has("totalMts")) {
                            totalDistance = dataObej.getString("totalMts");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (totalDistance != null) {
            if (!totalDistance.equalsIgnoreCase("")) {
                Double mts = Double.parseDouble(totalDistance);
                if(mts > 0){
                    Double distanceKm = mts/1000;
                    String distance = currencyShortener.shorten(distanceKm);
                    tv_distanceCountValue.setText(distance + " Kms");
                }else{
                    tv_distanceCountValue.setText("0");
                }
            } else {
                tv_distanceCountValue.setText("0");
            }
        } else {
            tv_distanceCountValue.setText("0");
        }
    }

    //on ETACount
    //{"data":{"true":2,"false":2},"success":true}


    @Override
    public void onETACountSuccess(JSONObject jsonObject) {
        // The true key counts arrivals within the ETA and the false key counts arrivals outside
        // it, and each missing key shows 0. Any value type is shown through string concatenation.
        if (jsonObject.has("data")) {
            try {
                JSONObject data = jsonObject.getJSONObject("data");
                if (data.has("true")) {
                    tvArrivalWithInETA.setText(""+data.get("true"));
                } else {
                    tvArrivalWithInETA.setText( "0");
                }
                if (data.has("false")) {
                    tvArrivalOutsideETA.setText(""+data.get("false"));
                } else {
                    tvArrivalOutsideETA.setText("0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onETACountFailure(int responseCode, String body) {
        tvArrivalWithInETA.setText("0");
        tvArrivalOutsideETA.setText("0");
    }

    @Override
    public void onDistMisMatchTimeSuccess(JSONObject jsonObject) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        try {
            String lessDistance = "", moreDistance = "";
            if (jsonObject != null && jsonObject.has("success") && jsonObject.getBoolean("success")
                    && jsonObject.has("data") ) {
                if(jsonObject.get("data") instanceof JSONObject){
                    JSONObject dataObj = jsonObject.getJSONObject("data") ;
                    if(dataObj.has("lessDistance")){
                        lessDistance = dataObj.getString("lessDistance") ;
                    }
                    if(dataObj.has("moreDistance")){
                        moreDistance = dataObj.getString("moreDistance") ;
                    }
                }
            }

            if (lessDistance != null) {
                if (!lessDistance.equalsIgnoreCase("")) {
                    tv_shortTime.setText("" + lessDistance + " Kms");
                } else {
                    tv_shortTime.setText("0 Kms");
                }
            }

            if (moreDistance != null) {
                if (!moreDistance.equalsIgnoreCase("")) {
                    tv_excessTime.setText("" + moreDistance + " Kms");
                } else {
                    tv_excessTime.setText("0 Kms");
                }
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        }
    }

    @Override
    public void onDistMisMatchTimeFailure(int responseCode, String body) {
        tv_shortTime.setText("0 Kms");
        tv_excessTime.setText("0 Kms");
    }

    //Organization Alerts Counts
    @Override
    public void onAlertsSuccess(JSONObject jsonObject) {
        int destCount = 0, distCount = 0, phoneSwitchOffCount = 0, geofenceCount = 0;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("success") && jsonObject.getBoolean("success") &&
                        jsonObject.has("data")) {
                    if (jsonObject.has("data")) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        if (object != null) {
                            int dist1 = 0, dist2 = 0;
                            if (object.has("Periodic")) {
                                dist1 = object.getInt("Periodic");
                            }
                            if (object.has("Fixed")) {
                                dist2 = object.getInt("Fixed");
                            }
                            distCount = dist1 + dist2;
                            if (object.has("Destination")) {
                                destCount = object.getInt("Destination");
                            }

                            if (object.has("Geofence")) {
                                geofenceCount = object.getInt("Geofence");
                            }
                            if (object.has("Phone Switch Off")) {
                                phoneSwitchOffCount = object.getInt("Phone Switch Off");
                            }
                            if (object.has("Out Of Coverage")) {
                                phoneSwitchOffCount = phoneSwitchOffCount + object.getInt("Out Of Coverage");
                            }
                        }
                    }
                }

                tv_destinationCount.setText(String.valueOf(destCount));
                tv_distanceCount.setText(String.valueOf(distCount));
                tv_geofenceCount.setText(String.valueOf(geofenceCount));
                tv_phoneOffCount.setText(String.valueOf(phoneSwitchOffCount));
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAlertsFailure(int responseCode, String body) {
        tv_destinationCount.setText(String.valueOf(0));
        tv_distanceCount.setText(String.valueOf(0));
        tv_geofenceCount.setText(String.valueOf(0));
        tv_phoneOffCount.setText(String.valueOf(0));
    }

    @Override
    public void onTripsStatisticsSuccess(JSONArray jsonArray) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {
                try {
                    JSONObject object = jsonArray.getJSONObject(0);
                    int inProgress = 0, totalCount = 0, inactive = 0, active = 0;
                    if (object.has("InProgress")) {
                        inProgress = object.getInt("InProgress");
                    }
                    if (object.has("totalCount")) {
                        totalCount = object.getInt("totalCount");
                    }
                    if (object.has("Inactive")) {
                        inactive = object.getInt("Inactive");
                    }
                    if (object.has("Active")) {
                        active = object.getInt("Active");
                    }
                    int completed = Math.abs(totalCount - inProgress);
                    tv_totalTrips.setText(String.valueOf(totalCount));
                    tv_tripsInProgress.setText(String.valueOf(inProgress));
                    tv_tripsCompleted.setText(String.valueOf(completed));
                    tv_active.setText(String.valueOf(active));
                    tv_inactive.setText(String.valueOf(inactive));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                tv_totalTrips.setText(String.valueOf(0));
                tv_tripsInProgress.setText(String.valueOf(0));
                tv_tripsCompleted.setText(String.valueOf(0));
                tv_active.setText(String.valueOf(0));
                tv_inactive.setText(String.valueOf(0));
            }
        }
    }

    @Override
    public void onTripsAgesSuccess(JSONObject jsonObject) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (jsonObject != null) {
            today = 0;
            tomorrow = 0;
            dayAftertomorrow = 0;
            After3 = 0;
            After7 = 0;
            try {
                if (jsonObject.has("today")) {
                    today = jsonObject.getInt("today");
                }
                if (jsonObject.has("tomorrow")) {
                    tomorrow = jsonObject.getInt("tomorrow");
                }
                if (jsonObject.has("dayAfterTomorrow")) {
                    dayAftertomorrow = jsonObject.getInt("dayAfterTomorrow");
                }
                if (jsonObject.has("afterThreeDays")) {
                    After3 = jsonObject.getInt("afterThreeDays");
                }
                if (jsonObject.has("afterSevenDays")) {
                    After7 = jsonObject.getInt("afterSevenDays");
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

    @Override
    public void onTripsAgesFailed(int responseCode, String body) {
        tv_trackingEndToday.setText(String.valueOf(0));
        tv_trackingEndTomorrow.setText(String.valueOf(0));
        tv_trackingEndDayAfterTomorrow.setText(String.valueOf(0));
        tv_trackingEndAfter3.setText(String.valueOf(0));
        tv_trackingEndAfter7.setText(String.valueOf(0));
    }

    @Override
    public void onTripsOrgStatsSuccess(JSONArray jsonArray) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                JSONObject object = jsonArray.getJSONObject(0);
                int credits = 0, pings = 0;
                if (object.has("credits")) {
                    credits = object.getInt("credits");
                }
                if (object.has("pings")) {
                    pings = object.getInt("pings");
                }
                if (object.has("startDate")) {
                    fromDateStattistics = object.getString("startDate");
                }
                if (object.has("endDate")) {
                    toDateStattistics = object.getString("endDate");
                }
                if (!fromDateStattistics.equalsIgnoreCase("") && !toDateStattistics.equalsIgnoreCase("")) {
                    setDefaultStatsDate();
                }
                // Client admins see the used pings against the credits, for example 120 / 500.
                // Other users see only the pings figure.
                if (isClientAdmin) {
                    tv_credits.setText(pings + " / " + credits);
                } else {
                    tv_credits.setText(String.valueOf(pings));
                }
                // CreditsUpdateEvent shares the same pings and credits figures with any other
                // EventBus subscriber.
                EventBus.getDefault().post(new CreditsUpdateEvent(pings, credits));
                // Each credit entry is mapped with Gson, then a header row is inserted at index 0,
                // so three entries make four rows. An absent or empty creditList leaves the
                // previous adapter and its rows in place.
                if (object.has("creditList")) {
                    JSONArray creditArray = object.getJSONArray("creditList");
                    if (creditArray.length() > 0) {
                        Gson gson = new Gson();
                        ArrayList<CreditList> creditLists = new ArrayList<>();
                        for (int i = 0; i < creditArray.length(); i++) {
                            creditLists.add(gson.fromJson(creditArray.getJSONObject(i).toString(), CreditList.class));
                        }
                        // header row of the credits table
                        CreditList header = new CreditList();
                        header.setCredits("Pings");
                        header.setCreated("Credit Date");
                        creditLists.add(0, header);
                        pingsCreditAdapter = new PingsCreditAdapter(context, creditLists);
                        recycleViewPingsCredit.setAdapter(pingsCreditAdapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTripsOrgStatsFailed(int responseCode, String body) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        ArrayList<CreditList> creditLists = new ArrayList<>();
        CreditList header = new CreditList();
        header.setCredits("Pings");
        header.setCreated("Credit Date");
        creditLists.add(0, header);
        pingsCreditAdapter = new PingsCreditAdapter(context, creditLists);
        recycleViewPingsCredit.setAdapter(pingsCreditAdapter);
    }

    @Override
    public void onTripsDateFilterSuccess(JSONArray jsonArray) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            Gson gson = new Gson();
            dateFilterArrayList.clear();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    dateFilterArrayList.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), DateFilter.class));
                }
                // Because the periods list and the selected bounds arrive through two separate
                // callbacks, both call setDefaultStatsDate. Whichever arrives second can match
                // them, so the label appears in either order.
                setDefaultStatsDate();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The label comes from the first period whose bounds equal the selected ones, ignoring case,
     * and is formatted as MMM dd,yyyy for both ends joined by a dash. It is applied only while the
     * saved filter holds no phone-tracking date, so a period the user picked earlier keeps its own
     * label.
     */
    private void setDefaultStatsDate() {
        String labelDate = "";
        for (int i = 0; i < dateFilterArrayList.size(); i++) {
            DateFilter dateFilter = dateFilterArrayList.get(i);
            if (dateFilter.getFromDate() != null && dateFilter.getToDate() != null
                    && dateFilter.getFromDate().equalsIgnoreCase(fromDateStattistics)
                    && dateFilter.getToDate().equalsIgnoreCase(toDateStattistics)) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
                labelDate = sdf.format(DateTimeUtils.parseDate(dateFilter.getFromDate())) + " - " + sdf.format(DateTimeUtils.parseDate(dateFilter.getToDate()));
                break;
            }
        }
        if (dashSimFilter.getPhoneTrackingDate() == null && labelDate != null && !labelDate.equalsIgnoreCase("")) {
            tv_orgStatsSelectedDate.setText(labelDate);
        }
    }

    @Override
    public void onTripsDateFilterFailed(int responseCode, String body) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    ///Date selection
    @Override
    public void onTripsStatsDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_tripsSelectedDate.setText(statisticsItems[position]);
            dashSimFilter.setTripDayType(statisticsItems[position]);
            dashSimFilter.setCustomTripDateSelected(false);
            saveFilterState();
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
                    showCustomDateDialog(false);
                    break;
            }
            // The position is remembered and the adapter rebuilt even on restore, so the next time
            // the sheet opens it highlights this choice.
            datePostionTripsStats = position;
            setTripsStatsAdapterWithPosition();
        }
    }

    /**
     * This sheet lists server-supplied periods two per row, not the fixed presets, and its answer
     * comes back through onOrgStatsDateSelected.
     */
    private void openOrgStatsDateDialog() {
        View viewDates = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesOrgStats = viewDates.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        recyclerViewDatesOrgStats.setLayoutManager(gridLayoutManager);
        recyclerViewDatesOrgStats.setHasFixedSize(true);
        setOrgStatsDateAdapter();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(viewDates);
        dialog.show();
    }

    /**
     * The adapter receives the current bounds so that it can mark the active period. No null check
     * is needed because the list was just assigned in openOrgStatsDateDialog.
     */
    private void setOrgStatsDateAdapter() {
        DateSelectionAdapterPhoneTracking dateSelectionAdapterPhoneTracking = new DateSelectionAdapterPhoneTracking(context, dateFilterArrayList, fromDateStattistics, toDateStattistics);
        recyclerViewDatesOrgStats.setAdapter(dateSelectionAdapterPhoneTracking);
        dateSelectionAdapterPhoneTracking.setDateSelectionCallBack(this);
    }

    //Dates Filters
    private void showCustomDateDialog(boolean isIdealTime) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomSheetDialog.setContentView(dialogView);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");

            et_fromDate = dialogView.findViewById(R.id.et_fromDate);
            et_toDate = dialogView.findViewById(R.id.et_toDate);

            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // The stored start is the day before the visible start, so one day is added for
            // display. A stored (X−1)T18:30:00.000Z shows as day X, and the end date part is shown
            // unchanged. When the shared window is empty, nothing is prefilled and the fields get
            // no picker listeners.
            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                final String fromDateText = from.replace("T18:30:00.000Z", "");
                final String toDateText = to.replace("T18:29:59.999Z", "");

                Date fDate = simpleDateFormat.parse(fromDateText);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(fDate);
                calendar.add(Calendar.DATE, 1);
                Date fTempDate = calendar.getTime();
                Date tDate = simpleDateFormat.parse(toDateText);
                et_fromDate.setText(sdf.format(fTempDate));
                et_toDate.setText(sdf.format(tDate));

                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(fromDateText);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = false;
                        toDate = true;
                        showDatePickerDialog(toDateText);
                    }
                });
            }

            bottomSheetDialog.setCancelable(true);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();
                }
            });
            // Submit reverses the prefill. A start day D becomes (D−1)T18:30:00.000Z and an end
            // day E becomes ET18:29:59.999Z. The text is parsed as dd-MM-yyyy, so an empty field
            // throws ParseException, which skips every update, and the dialog still closes.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String fDate1 = et_fromDate.getText().toString();
                        String tDate1 = et_toDate.getText().toString();
                        Date fDate = sdf.parse(fDate1);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(fDate);
                        calendar.add(Calendar.DATE, -1);
                        Date fTempDate = calendar.getTime();
                        String fDateFormatted = simpleDateFormat.format(fTempDate) + "T18:30:00.000Z";
                        Date tDate = sdf.parse(tDate1);
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(tDate);
                        String tDateFormatted = simpleDateFormat.format(calendar1.getTime()) + "T18:29:59.999Z";
                        from = fDateFormatted;
                        to = tDateFormatted;
                        // The new window becomes the shared one, then only the chosen widget is
                        // refetched and its custom bounds are saved, so a later restore replays
                        // exactly these timestamps.
                        if (isIdealTime) {
                            getIdealTime(from, to);
                            dashSimFilter.setCustomIdealTimeSelected(true);
                            dashSimFilter.setIdealCustomDateFrom(from);
                            dashSimFilter.setIdealCustomDateTo(to);
                        } else {
                            getTripStatistics(from, to);
                            dashSimFilter.setCustomTripDateSelected(true);
                            dashSimFilter.setTripCustomDateFrom(from);
                            dashSimFilter.setTripCustomDateTo(to);
                        }

                        // The label uses the days the user picked, not the shifted start, so it
                        // reads the same as the fields did.
                        String labelDate = DateTimeUtils.getDateString(fDate) + " - " + DateTimeUtils.getDateString(tDate);
                        if (isIdealTime) {
                            tv_idealTime.setText(labelDate);
                            dashSimFilter.setIdealCustomDate(labelDate);
                        } else {
                            tv_tripsSelectedDate.setText(labelDate);
                            dashSimFilter.setTripCustomDate(labelDate);
                        }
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
     * This variant serves the other widgets through type: transit, alerts, distCount, ETA, and any
     * other value, which selects the distance mismatch. Prefill and submit convert days to
     * timestamps exactly as in the boolean variant, shifting the start back one day.
     */
    private void showCustomDateDialog(final String type) {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            bottomSheetDialog.setContentView(dialogView);
            TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");

            et_fromDate = dialogView.findViewById(R.id.et_fromDate);
            et_toDate = dialogView.findViewById(R.id.et_toDate);

            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                final String fromDateText = from.replace("T18:30:00.000Z", "");
                final String toDateText = to.replace("T18:29:59.999Z", "");

                Date fDate = simpleDateFormat.parse(fromDateText);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(fDate);
                calendar.add(Calendar.DATE, 1);
                Date fTempDate = calendar.getTime();

                Date tDate = simpleDateFormat.parse(toDateText);
                et_fromDate.setText(sdf.format(fTempDate));
                et_toDate.setText(sdf.format(tDate));

                et_fromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = true;
                        toDate = false;
                        showDatePickerDialog(fromDateText);
                    }
                });

                et_toDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fromDate = false;
                        toDate = true;
                        showDatePickerDialog(toDateText);
                    }
                });
            }

            bottomSheetDialog.setCancelable(true);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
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
                        String fDate1 = et_fromDate.getText().toString();
                        String tDate1 = et_toDate.getText().toString();
                        Date fDate = sdf.parse(fDate1);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(fDate);
                        calendar.add(Calendar.DATE, -1);
                        Date fTempDate = calendar.getTime();
                        String fDateFormatted = simpleDateFormat.format(fTempDate) + "T18:30:00.000Z";
                        Date tDate = sdf.parse(tDate1);
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(tDate);
                        String tDateFormatted = simpleDateFormat.format(calendar1.getTime()) + "T18:29:59.999Z";
                        from = fDateFormatted;
                        to = tDateFormatted;
                        // Type decides which request is made and which custom bounds are saved.
                        // Matching ignores case, so a caller passing dist falls through to the
                        // distance-mismatch branch.
                        if (type.equalsIgnoreCase("transit")) {
                            getTransitTime(from, to);
                            dashSimFilter.setCustomTransitTimeSelected(true);
                            dashSimFilter.setTransitCustomDateFrom(from);
                            dashSimFilter.setTransitCustomDateTo(to);
                        } else if (type.equalsIgnoreCase("alerts")) {
                            getAlertsCount(from, to);
                            dashSimFilter.setCustomAlertsTimeSelected(true);
                            dashSimFilter.setAlertsCustomDateFrom(from);
                            dashSimFilter.setAlertsCustomDateTo(to);
                        } else if (type.equalsIgnoreCase("distCount")) {
                            getDistCount(from, to);
                            dashSimFilter.setCustomDistCountTimeSelected(true);
                            dashSimFilter.setDistCountCustomDateFrom(from);
                            dashSimFilter.setDistCountCustomDateTo(to);
                        } else if (type.equalsIgnoreCase("ETA")) {
                            getETACount(from, to);
                            dashSimFilter.setCustomETATimeSelected(true);
                            dashSimFilter.setEtaCustomDateFrom(from);
                            dashSimFilter.setEtaCustomDateTo(to);
                        } else {
                            getDistMisMatch(from, to);
                            dashSimFilter.setCustomDistMisMatchTimeSelected(true);
                            dashSimFilter.setDistMisMatchCustomDateFrom(from);
                            dashSimFilter.setDistMisMatchCustomDateTo(to);
                        }

                        // A second comparison chain picks which label and saved label text to
                        // update. Because the ETA check ignores case, the ETA type reaches
                        // tvETATime.
                        String labelDate = DateTimeUtils.getDateString(fDate) + " - " + DateTimeUtils.getDateString(tDate);
                        if (type.equalsIgnoreCase("transit")) {
                            tv_transitTime.setText(labelDate);
                            dashSimFilter.setTransitCustomDate(labelDate);
                        } else if (type.equalsIgnoreCase("alerts")) {
                            tv_alertsTime.setText(labelDate);
                            dashSimFilter.setAlertsCustomDate(labelDate);
                        } else if (type.equalsIgnoreCase("eta")) {
                            tvETATime.setText(labelDate);
                            dashSimFilter.setEtaCustomeData(labelDate);
                        }  else if (type.equalsIgnoreCase("BrnachPings")) {
                            tvBranchpingsTime.setText(labelDate);
                            dashSimFilter.setBrnachPingsCustomeData(labelDate);
                        } else if (type.equalsIgnoreCase("distCount")) {
                            tv_distanceCountTime.setText(labelDate);
                            dashSimFilter.setDistCountCustomDate(labelDate);
                        } else {
                            tv_disMisMatchTime.setText(labelDate);
                            dashSimFilter.setDistMisMatchCustomDate(labelDate);
                        }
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
     * Each preset ends at today's date plus T18:29:59.999Z and starts the given number of days
     * back at T18:30:00.000Z. A value of 7 therefore covers seven 24-hour spans, while 0 gives the
     * single span of the Today option. The shared window is overwritten before the request so that
     * the custom dialog later prefills from it.
     */
    private void getTripsStatistics(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");

        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getTripStatistics(this.from, to);
    }

    @Override
    public void onDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            this.datePostion = position;
            setAdapterWithPosition(datePostion);
        }
    }

    /**
     * Whichever sheet was stored last is closed, and nothing happens when no sheet has been shown
     * yet.
     */
    public void toggleBottomSheet() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The picker opens on the given yyyy-MM-dd day, and Calendar's zero-based month is passed
     * through unchanged, as DatePickerDialog expects. An unparsable string leaves date null, and
     * the resulting exception is caught and logged.
     */
    private void showDatePickerDialog(String fromDate) {
        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = simpleDateFormat1.parse(fromDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month, day);
            datePickerDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
            PrivateExchange.getmInstance().logException(exception);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        if(branchPings){
            branchPings = false ;
            branchPingsMonth = month ;
            branchpingsYear = year ;
            String selectedDate = ""+year+"-" ;
            if(month < 10){
                selectedDate = selectedDate+"0"+month ;
            }else{
                selectedDate = selectedDate+month ;
            }
            getBrnachPingsCount(selectedDate);
            dashSimFilter.setBranchPingsDayType(selectedDate);
            dashSimFilter.setBranchPingsCurrentMonth(branchPingsMonth);
            dashSimFilter.setBrnacPingCurrentYear(branchpingsYear);
            tvBranchpingsTime.setText(selectedDate);
            saveFilterState();

        }else{
            // DatePicker months are zero-based, so one is added. The text is then parsed and
            // re-formatted so that single digits get padded, for example 5-3-Y becomes 05-03-Y,
            // the exact form the submit handlers parse.
            int month1 = month + 1;
            String date = "" + dayOfMonth + "-" + month1 + "-" + year;
            Date d = null;
            try {
                d = simpleDateFormat.parse(date);
                if (fromDate) {
                    if (et_fromDate != null) {
                        et_fromDate.setText(simpleDateFormat.format(d));
                    }
                } else if (toDate) {
                    if (et_toDate != null) {
                        et_toDate.setText(simpleDateFormat.format(d));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(Object jsonObject) {
        total_credits = 0l;
        total_pings = 0l;
        Log.e("success Response", jsonObject.toString());
        JSONObject json = (JSONObject) jsonObject;
        Gson gson = new Gson();
        JSONArray data = null;
        try {
            data = json.getJSONArray("data");
            if (data != null) {
                organizations.clear();
                for (int i = 0; i < data.length(); i++) {
                    Organizaation organizaation = gson.fromJson(data.get(i).toString(), Organizaation.class);
                    organizations.add(organizaation);
                    total_credits = total_credits + organizations.get(i).getCredits();
                    total_pings = total_pings + organizations.get(i).getPings();
                }
                tv_total_pings.setText("" + NumberFormat.getNumberInstance(Locale.US).format(total_pings));
                tv_toatal_credits.setText("" + NumberFormat.getNumberInstance(Locale.US).format(total_credits));

                if (organizationListAdapter != null) {
                    organizationListAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Log.e("failure", "fail");
    }

    @Override
    public void showPhoneTracking(int position) {
        Intent intent = new Intent(getActivity(), PhoneTrackingActivity.class);
        Bundle bundle = new Bundle() ;
        bundle.putParcelable("organization", organizations.get(position));
        intent.putExtras(bundle);
        startActivity(intent);

    }

    /**
     * Single-element arrays hold the picked parts because the anonymous listeners cannot reassign
     * captured locals but can change an array slot. Day and month are kept two digits wide, so 3
     * becomes 03, for both the start picker and the end picker.
     */
    @Override
    public void addCredits(int position) {
        final String[] slct_year = {""};
        final String[] slct_month = {""};
        final String[] slct_day = {""};

        final String[] slct_year_end = {""};
        final String[] slct_month_end = {""};
        final String[] slct_day_end = {""};
        View add_credit_view = getLayoutInflater().inflate(R.layout.dialouge_add_credit, null);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(add_credit_view);

        TextInputEditText tv_startDate = add_credit_view.findViewById(R.id.tv_startDate);
        TextInputEditText et_endDate = add_credit_view.findViewById(R.id.et_endDate);
        TextView cancel_btn = add_credit_view.findViewById(R.id.tv_cancel);
        TextView submit_btn = add_credit_view.findViewById(R.id.tv_submit);
        TextInputLayout IL_startDate = add_credit_view.findViewById(R.id.IL_startDate);
        TextInputLayout IL_credits = add_credit_view.findViewById(R.id.IL_credits);
        EditText et_credits = add_credit_view.findViewById(R.id.et_credits);

        tv_startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, dayOfMonth);
                        if (dayOfMonth < 10) {
                            slct_day[0] = "0" + dayOfMonth;
                        } else {
                            slct_day[0] = Integer.toString(dayOfMonth);
                        }
                        int month2 = month + 1;
                        if (month2 < 10) {
                            slct_month[0] = "0" + month2;
                        } else {
                            slct_month[0] = Integer.toString(month2);
                        }
                        slct_year[0] = Integer.toString(year);
                        tv_startDate.setText(dayOfMonth + " - " + month2 + " - " + year);
                        tv_startDate.setError(null);
                        et_endDate.setText("");
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // The start picker opens on today and allows no earlier day. Picking a start
                // clears any end date, so an end chosen before the new start cannot survive.
                dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                dialog.show();
            }
        });

        et_endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end picker needs a start first. It opens on the chosen start day and allows
                // nothing earlier, otherwise it marks the start field with an error.
                if (!tv_startDate.getText().toString().isEmpty()) {
                    Calendar calendar = Calendar.getInstance();
                    String startDateSelected = slct_day[0] + "-" + slct_month[0] + "-" + slct_year[0];

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    Date startDate = null;
                    try {
                        startDate = sdf.parse(startDateSelected);
                        calendar.setTime(startDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, month, dayOfMonth);
                            if (dayOfMonth < 10) {
                                slct_day_end[0] = "0" + dayOfMonth;
                            } else {
                                slct_day_end[0] = Integer.toString(dayOfMonth);
                            }
                            int month2 = month + 1;
                            if (month2 < 10) {
                                slct_month_end[0] = "0" + month2;
                            } else {
                                slct_month_end[0] = Integer.toString(month2);
                            }
                            slct_year_end[0] = Integer.toString(year);

                            et_endDate.setText(dayOfMonth + " - " + month2 + " - " + year);
                            et_endDate.setError(null);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                    dialog.show();
                } else {
                    tv_startDate.setError("select start date");
                }
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are checked before any early return, so each empty one shows
                // its own error at the same time.
                boolean valid = true;
                if (et_credits.getText().toString().isEmpty()) {
                    et_credits.setError("Can't be empty");
                    valid = false;
                }

                if (tv_startDate.getText().toString().isEmpty()) {
                    tv_startDate.setError("Can't be empty");
                    valid = false;
                }

                if (et_endDate.getText().toString().isEmpty()) {
                    et_endDate.setError("Can't be empty");
                    valid = false;
                }

                if (valid) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("credits", et_credits.getText().toString());
                        jsonObject.put("companyId", organizations.get(position).getOrganizationId());
                        // The start day gets T18:30:00.000Z and the end day T18:29:59.999Z, and
                        // the request is keyed by the organization at the tapped position. The
                        // sheet closes only when building the JSON succeeds.
                        String startDate = slct_year[0] + "-" + slct_month[0] + "-" + slct_day[0] + "T18:30:00.000Z";
                        String endDate = slct_year_end[0] + "-" + slct_month_end[0] + "-" + slct_day_end[0] + "T18:29:59.999Z";
                        jsonObject.put("startDate", startDate);
                        jsonObject.put("endDate", endDate);
                        AddCreditHelper helper = new AddCreditHelper(DashBoard_Sim_Fragment.this, context);
                        helper.AddCredits(jsonObject);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    @Override
    public void addOnAddCredentials() {
        Toast.makeText(context, "Credits Added", Toast.LENGTH_SHORT).show();
        if ("exchange".equalsIgnoreCase(enrollmentType)) {
            getOrganizationList();
        }
    }

    @Override
    public void onErrorAddCredentials(String message) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


    //Phone Tracking Stats  Date Selection
    @Override
    public void onOrgStatsDateSelected(int position) {
        if (dateFilterArrayList != null) {
            if (dateFilterArrayList.size() > position) {
                getOrgStatsWithDates(dateFilterArrayList.get(position));
            }
        }
    }

    /**
     * A bound missing from the chosen period keeps its previous value. The request, the label, the
     * saved bounds and the saved label all use the same pair, and the sheet closes even when the
     * period is null.
     */
    private void getOrgStatsWithDates(DateFilter dateFilter) {
        if (dateFilter != null) {
            if (dateFilter.getFromDate() != null) {
                fromDateStattistics = dateFilter.getFromDate();
            }
            if (dateFilter.getToDate() != null) {
                toDateStattistics = dateFilter.getToDate();
            }
            DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
            helper.getDashBoardOrgStatisticsWithDates(OrgId, fromDateStattistics, toDateStattistics);

            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");
            String labelDate = sdf.format(DateTimeUtils.parseDate(fromDateStattistics)) + " - " + sdf.format(DateTimeUtils.parseDate(toDateStattistics));
            tv_orgStatsSelectedDate.setText(labelDate);
            dashSimFilter.setPhoneTrackingDate(labelDate);
            dashSimFilter.setPhoneTrackingDateFrom(fromDateStattistics);
            dashSimFilter.setPhoneTrackingDateTo(toDateStattistics);
            saveFilterState();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * This is the idle-time version of the preset window. It writes the shared window with the
     * same day offsets as getTripsStatistics and then requests through getIdealTime.
     */
    private void getIdealTimeWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getIdealTime(this.from, to);
    }

    /**
     * This is the distance-count version of the preset window. After the shared window is written,
     * getDistCount records the same pair for the list screen.
     */
    private void getDistCountWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getDistCount(this.from, to);
    }

    /**
     * This is the transit version of the preset window, ending in getTransitTime, which records
     * the pair for gotoTripTransiList.
     */
    private void getTransitTimeWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getTransitTime(this.from, to);
    }


    /**
     * This is the distance-mismatch version of the preset window, ending in getDistMisMatch, whose
     * recorded pair serves both the short and the excess lists.
     */
    private void getDistMisMatchWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getDistMisMatch(this.from, to);
    }

    /**
     * This is the ETA version of the preset window, ending in getETACount, whose recorded pair is
     * passed to ETACountListActivity.
     */
    private void getETAWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getETACount(this.from, to);
    }

    /**
     * This is the alerts version of the preset window, ending in getAlertsCount, whose recorded
     * pair is passed to AlertsCountListActivity.
     */
    private void getAlertsWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
            Calendar cal1 = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            this.from = simpleDateFormat1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == -1 && toDays == -1) {
            this.from = "2018-10-27" + "T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = simpleDateFormat1.format(cal.getTime()) + "T18:29:59.999Z";
        }
        getAlertsCount(this.from, to);
    }

    @Override
    public void onIdealDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_idealTime.setText(statisticsItems[position]);
            dashSimFilter.setCustomIdealTimeSelected(false);
            dashSimFilter.setIdealTimeDayType(statisticsItems[position]);
            saveFilterState();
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
                    showCustomDateDialog(true);
                    break;
            }
            datePostionIdealTime = position;
            setIdealAdapterWithPosition();
        }
    }

    @Override
    public void onDistCountDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_distanceCountTime.setText(statisticsItems[position]);
            dashSimFilter.setCustomDistCountTimeSelected(false);
            dashSimFilter.setDistCountDayType(statisticsItems[position]);
            saveFilterState();
            switch (position) {
                case 0:
                    getDistCountWithDates(0, 0);
                    break;
                case 1:
                    getDistCountWithDates(0, 7);
                    break;
                case 2:
                    getDistCountWithDates(0, 15);
                    break;
                case 3:
                    getDistCountWithDates(0, 30);
                    break;
                case 4:
                    showCustomDateDialog("distCount");
                    break;
            }
            datePostionDistCountTime = position;
            setDistCountAdapterWithPosition();
        }
    }

    @Override
    public void onTransitDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_transitTime.setText(statisticsItems[position]);
            dashSimFilter.setCustomTransitTimeSelected(false);
            dashSimFilter.setTransitTimeDayType(statisticsItems[position]);
            saveFilterState();
            switch (position) {
                case 0:
                    getTransitTimeWithDates(0, 0);
                    break;
                case 1:
                    getTransitTimeWithDates(0, 7);
                    break;
                case 2:
                    getTransitTimeWithDates(0, 15);
                    break;
                case 3:
                    getTransitTimeWithDates(0, 30);
                    break;
                case 4:
                    showCustomDateDialog("transit");
                    break;
            }
            datePostionTransitTime = position;
            setTransitAdapterWithPosition();
        }
    }

    @Override
    public void onDistMisMatchSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_disMisMatchTime.setText(statisticsItems[position]);
            dashSimFilter.setCustomDistMisMatchTimeSelected(false);
            dashSimFilter.setDistMisMatchDayType(statisticsItems[position]);
            saveFilterState();
            switch (position) {
                case 0:
                    getDistMisMatchWithDates(0, 0);
                    break;
                case 1:
                    getDistMisMatchWithDates(0, 7);
                    break;
                case 2:
                    getDistMisMatchWithDates(0, 15);
                    break;
                case 3:
                    getDistMisMatchWithDates(0, 30);
                    break;
                case 4:
                    showCustomDateDialog("dist");
                    break;
            }
            datePostionDisMisMatchTime = position;
            setDisMisMatchAdapterWithPosition();
        }
    }

    @Override
    public void onAlertsDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tv_alertsTime.setText(statisticsItems[position]);
            dashSimFilter.setCustomAlertsTimeSelected(false);
            dashSimFilter.setAlertsDayType(statisticsItems[position]);
            saveFilterState();
            switch (position) {
                case 0:
                    getAlertsWithDates(0, 0);
                    break;
                case 1:
                    getAlertsWithDates(0, 7);
                    break;
                case 2:
                    getAlertsWithDates(0, 15);
                    break;
                case 3:
                    getAlertsWithDates(0, 30);
                    break;
                case 4:
                    showCustomDateDialog("alerts");
                    break;
            }
            datePostionAlertsTime = position;
            setAlertDatesAdapterWithPosition();
        }
    }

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

    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribe();
    }

    /**
     * An EventBusException raised during registration is logged instead of crashing the screen.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exception) {
            PrivateExchange.getmInstance().logException(exception);
        }
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException exception) {
            PrivateExchange.getmInstance().logException(exception);
        }
    }

    /**
     * This runs on the main thread because getData leads to view updates. A non-null branch
     * refetches everything, an event without a branch only clears the selection, and a null event
     * clears it as well.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBranchSelectedEvent(OnBranchSelected onBranchSelected){
        if(onBranchSelected != null){
            Branch branch = onBranchSelected.getBranch() ;
            branchSelected = branch ;
            if(branch != null){
                getData();
            }
        }else{
            branchSelected = null ;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int REQUEST_CODE = 1000 ;
        if(requestCode == REQUEST_CODE && resultCode == REQUEST_CODE && data != null){
            Bundle bundle = data.getExtras() ;
            if(bundle.containsKey("branch")){
                Branch branch = bundle.getParcelable("branch") ;
                if(branch !=null){
                    if(branch.getName() != null){
                        if(!branch.equals("")){
                            branchSelected = branch ;
                            getData();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConsentAwaitingSuccess(String count) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (count != null) {
            tv_consentAwaitingCount.setText(count);
        }else{
            tv_consentAwaitingCount.setText("0");
        }
    }

    @Override
    public void onConsentAwaitingFailed(int responseCode, String body) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        tv_consentAwaitingCount.setText("0");
    }

    /**
     * Each widget is restored from the saved filter. A preset day type replays its selection
     * callback, which recomputes the window relative to today, while a custom choice replays its
     * stored timestamps and label without touching the shared window. With no saved text, or text
     * that deserializes to null, a fresh filter is created and getData runs instead.
     */
    private void getfilterState() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context);
        }
        String stringFilter = storageUtils.getStringValue("pref_sim_dash_filters", "");
        if (!stringFilter.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            dashSimFilter = gson.fromJson(stringFilter, DashSimFilter.class);
            if (dashSimFilter != null) {

                // The saved branch is adopted only when it has an id and no branch came from the
                // arguments, so a branch passed in by the caller wins.
                if(dashSimFilter.getBranch() != null ){
                    if(dashSimFilter.getBranch().get_id() != null){
                        if(branchSelected == null){
                            branchSelected = dashSimFilter.getBranch() ;
                        }
                    }
                }

                if (!dashSimFilter.isCustomTripDateSelected()) {
                    if (dashSimFilter.getTripDayType() != null) {
                        tv_tripsSelectedDate.setText(dashSimFilter.getTripDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getTripDayType());
                        // A saved Custom label without the custom flag means the dialog was
                        // cancelled, as onTripsStatsDateSelected explains, so it restores as Today
                        // instead of reopening the dialog. An unknown label also maps to 0 through
                        // getDayPosition.
                        if (dayPostion != 4) {
                            onTripsStatsDateSelected(dayPostion);
                        }else{
                            onTripsStatsDateSelected(0);
                        }
                    }else{
                        onTripsStatsDateSelected(0);
                    }
                } else {
                    // A custom range restores its label and its stored timestamps directly, and
                    // the request goes through getTripStatistics, so the saved choice is not
                    // rewritten.
                    if (dashSimFilter.getTripCustomDate() != null) {
                        tv_tripsSelectedDate.setText(dashSimFilter.getTripCustomDate());
                    }
                    if (dashSimFilter.getTripCustomDateFrom() != null && dashSimFilter.getTripCustomDateTo() != null) {
                        getTripStatistics(dashSimFilter.getTripCustomDateFrom(), dashSimFilter.getTripCustomDateTo());
                    }
                }

                if (!dashSimFilter.isCustomIdealTimeSelected()) {
                    if (dashSimFilter.getIdealTimeDayType() != null) {
                        tv_idealTime.setText(dashSimFilter.getIdealTimeDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getIdealTimeDayType());
                        if (dayPostion != 4) {
                            onIdealDateSelected(dayPostion);
                        }else{
                            onIdealDateSelected(0);
                        }
                    }else{
                        onIdealDateSelected(0);
                    }
                } else {
                    if (dashSimFilter.getIdealCustomDate() != null) {
                        tv_idealTime.setText(dashSimFilter.getIdealCustomDate());
                    }
                    if (dashSimFilter.getIdealCustomDateFrom() != null && dashSimFilter.getIdealCustomDateTo() != null) {
                        getIdealTime(dashSimFilter.getIdealCustomDateFrom(), dashSimFilter.getIdealCustomDateTo());
                    }
                }

                if (!dashSimFilter.isCustomTransitTimeSelected()) {
                    if (dashSimFilter.getTransitTimeDayType() != null) {
                        tv_transitTime.setText(dashSimFilter.getTransitTimeDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getTransitTimeDayType());
                        if (dayPostion != 4) {
                            onTransitDateSelected(dayPostion);
                        }else{
                            onTransitDateSelected(0);
                        }
                    }else{
                        onTransitDateSelected(0);
                    }
                } else {
                    if (dashSimFilter.getTransitCustomDate() != null) {
                        tv_transitTime.setText(dashSimFilter.getTransitCustomDate());
                    }
                    if (dashSimFilter.getTransitCustomDateFrom() != null && dashSimFilter.getTransitCustomDateTo() != null) {
                        getTransitTime(dashSimFilter.getTransitCustomDateFrom(), dashSimFilter.getTransitCustomDateTo());
                    }
                }

                if (!dashSimFilter.isCustomDistCountTimeSelected()) {
                    if (dashSimFilter.getDistCountDayType() != null) {
                        tv_distanceCountTime.setText(dashSimFilter.getDistCountDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getDistCountDayType());
                        if (dayPostion != 4) {
                            onDistCountDateSelected(dayPostion);
                        }else{
                            onDistCountDateSelected(0);
                        }
                    }else{
                        onDistCountDateSelected(0);
                    }
                } else {
                    if (dashSimFilter.getDistCountCustomDate() != null) {
                        tv_distanceCountTime.setText(dashSimFilter.getDistCountCustomDate());
                    }
                    if (dashSimFilter.getDistCountCustomDateFrom() != null && dashSimFilter.getDistCountCustomDateTo() != null) {
                        getDistCount(dashSimFilter.getDistCountCustomDateFrom(), dashSimFilter.getDistCountCustomDateTo());
                    }
                }

                if (!dashSimFilter.isCustomDistMisMatchTimeSelected()) {
                    if (dashSimFilter.getDistMisMatchDayType() != null) {
                        tv_disMisMatchTime.setText(dashSimFilter.getDistMisMatchDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getDistMisMatchDayType());
                        if (dayPostion != 4) {
                            onDistMisMatchSelected(dayPostion);
                        }else{
                            onDistMisMatchSelected(0);
                        }
                    }else{
                        onDistMisMatchSelected(0);
                    }
                } else {
                    if (dashSimFilter.getDistMisMatchCustomDate() != null) {
                        tv_disMisMatchTime.setText(dashSimFilter.getDistMisMatchCustomDate());
                    }
                    if (dashSimFilter.getDistMisMatchCustomDateFrom() != null && dashSimFilter.getDistMisMatchCustomDateTo() != null) {
                        getDistMisMatch(dashSimFilter.getDistMisMatchCustomDateFrom(), dashSimFilter.getDistMisMatchCustomDateTo());
                    }
                }

                // A saved month choice restores its month, year and label. The stored month and
                // year are applied only when positive. With no saved choice, the current month is
                // requested if the feature is enabled.
                if (dashSimFilter.getBranchPingsDayType() != null) {
                     if(dashSimFilter.getBrnacPingCurrentYear() > 0){
                         branchpingsYear = dashSimFilter.getBrnacPingCurrentYear();
                     }
                     if(dashSimFilter.getBranchPingsCurrentMonth() > 0){
                         branchPingsMonth = dashSimFilter.getBranchPingsCurrentMonth();
                     }
                    tvBranchpingsTime.setText(dashSimFilter.getBranchPingsDayType());
                    getBrnachPingsCount(dashSimFilter.getBranchPingsDayType());
                } else if (isEnableBranchWIsePings) {
                    getBrnachPIngsIntialData();
                }

                if (!dashSimFilter.isCustomETATimeSelected()) {
                    if (dashSimFilter.getETADayType() != null) {
                        tvETATime.setText(dashSimFilter.getETADayType());
                        int dayPostion = getDayPosition(dashSimFilter.getETADayType());
                        if (dayPostion != 4) {
                            onETASelected(dayPostion);
                        }else{
                            onETASelected(0);
                        }
                    }else{
                        onETASelected(0);
                    }
                } else {
                    if (dashSimFilter.getEtaCustomDateFrom() != null && dashSimFilter.getEtaCustomDateTo() != null) {
                        getETACount(dashSimFilter.getEtaCustomDateFrom(), dashSimFilter.getEtaCustomDateTo());
                    }
                    if (dashSimFilter.getEtaCustomeData() != null) {
                        tvETATime.setText(dashSimFilter.getEtaCustomeData());
                    }
                }

                if (!dashSimFilter.isCustomAlertsTimeSelected()) {
                    if (dashSimFilter.getAlertsDayType() != null) {
                        tv_alertsTime.setText(dashSimFilter.getAlertsDayType());
                        int dayPostion = getDayPosition(dashSimFilter.getAlertsDayType());
                        if (dayPostion != 4) {
                            onAlertsDateSelected(dayPostion);
                        }else{
                            onAlertsDateSelected(0);
                        }
                    }else{
                        onAlertsDateSelected(0);
                    }
                } else {
                    if (dashSimFilter.getAlertsCustomDate() != null) {
                        tv_alertsTime.setText(dashSimFilter.getAlertsCustomDate());
                    }
                    if (dashSimFilter.getAlertsCustomDateFrom() != null && dashSimFilter.getAlertsCustomDateTo() != null) {
                        getAlertsCount(dashSimFilter.getAlertsCustomDateFrom(), dashSimFilter.getAlertsCustomDateTo());
                    }
                }
                // A saved phone-tracking period is requested with its stored bounds. Without one,
                // non-exchange enrollments fetch the server-chosen period instead.
                if (dashSimFilter.getPhoneTrackingDate() != null) {
                    tv_orgStatsSelectedDate.setText(dashSimFilter.getPhoneTrackingDate());
                    if (dashSimFilter.getPhoneTrackingDateFrom() != null && dashSimFilter.getPhoneTrackingDateTo() != null) {
                        DashBoardHelper helper = new DashBoardHelper(context, this, branchSelected);
                        helper.getDashBoardOrgStatisticsWithDates(OrgId, dashSimFilter.getPhoneTrackingDateFrom(), dashSimFilter.getPhoneTrackingDateTo());
                    }
                } else if (!"exchange".equalsIgnoreCase(enrollmentType)) {
                    getOrganizationStatistics();
                }
                // These requests have no date filter, so they run unconditionally on every
                // restore, split by enrollment as in getData.
                if ("exchange".equalsIgnoreCase(enrollmentType)) {
                    getOrganizationList();
                } else {
                    getAgesOfTrips();
                    getDateFilter();
                    getETADelayCounts();
                }
                getConsentAwaitingCount();
            }else{
                dashSimFilter= new DashSimFilter() ;
                getData();
            }
        }else{
            dashSimFilter= new DashSimFilter() ;
            getData();
        }

        // This guard ensures that a filter always exists, because the selection callbacks and
        // saveFilterState write into it.
        if(dashSimFilter == null){
            dashSimFilter = new DashSimFilter() ;
        }
    }

    /**
     * The label is matched against the option list ignoring case. For example, 7 days would give 1
     * and Custom gives 4, and an unmatched label falls back to 0.
     */
    private int getDayPosition(String daysType) {
        int position = 0;
        if (strings != null) {
            for (int i = 0; i < strings.size(); i++) {
                String type = strings.get(i);
                if (type.equalsIgnoreCase(daysType)) {
                    return i;
                }
            }
        }
        return position;
    }

    /**
     * The current branch, or null, is stored into the filter, then the whole filter is written as
     * JSON under pref_sim_dash_filters, replacing the previous copy. getfilterState reads that
     * same key back.
     */
    private void saveFilterState() {
        if(branchSelected != null){
            dashSimFilter.setBranch(branchSelected);
        }else{
            dashSimFilter.setBranch(null);
        }
        Gson gson = new Gson();
        String stringFilter = gson.toJson(dashSimFilter);
        Log.d("stringFilter:", stringFilter);
        storageUtils.setValue("pref_sim_dash_filters", stringFilter);
    }

    @Override
    public void onETASelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tvETATime.setText(statisticsItems[position]);
            dashSimFilter.setCustomETATimeSelected(false);
            dashSimFilter.setETADayType(statisticsItems[position]);
            saveFilterState();
            switch (position) {
                case 0:
                    getETAWithDates(0, 0);
                    break;
                case 1:
                    getETAWithDates(0, 7);
                    break;
                case 2:
                    getETAWithDates(0, 15);
                    break;
                case 3:
                    getETAWithDates(0, 30);
                    break;
                case 4:
                    showCustomDateDialog("ETA");
                    break;
            }
            datePositionETATime = position;
            setETAAdapterWithPosition();
        }
    }

    @Override
    public void onBrnachPingsDateSelected(int position) {
        if (position > -1) {
            toggleBottomSheet();
            tvBranchpingsTime.setText(statisticsItems[position]);
            dashSimFilter.setCustombrnachpingsTimeSelected(false);
            dashSimFilter.setBranchPingsDayType(statisticsItems[position]);
            saveFilterState();
        }
    }

    private DatePickerDialog createDialogWithoutDateField() {
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), null, 2014, 1, 24);
        try {
            for (Field datePickerDialogField : dpd.getClass().getDeclaredFields()) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        Log.i("test", datePickerField.getName());
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return dpd;
    }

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

    @Override
    public void onETADelayCountFailure(int responseCode, String body) {
        NetworkErrorHandler.handleErrorMessage(responseCode , body , context) ;
    }

    @Override
    public void onVehicleStatusSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onVehicleStatusFailure(int responseCode, String body) {

    }

    @Override
    public void onTripsStatisticsFailed(int responseCode, String body) {

    }

    @Override
    public void onDistCountFailure(int responseCode, String body) {

    }

    @Override
    public void onVehicleMetricsSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onVehicleMetricsFailure(int responseCode, String body) {

    }

    @Override
    public void onBrnachPingsCountSuccess(int count) {
      tvBranchPingsCount.setText(""+count);
    }

    @Override
    public void onBrnachPingsCountFailed(int responseCode, String body) {
    }
}
