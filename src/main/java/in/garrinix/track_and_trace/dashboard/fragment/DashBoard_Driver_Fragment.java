/*
 * Builds the driver dashboard: five date-filtered sections (vehicle distance, time and speed, trip
 * counts, idle time, alert counts and ETA arrival counts) plus vehicle status counts and four ETA
 * delay buckets. onCreateView binds the views, reads stored preferences and computes a default
 * one-day range, then getfilterState restores the saved DashGpsFilter JSON and starts one request
 * per section through DashBoardHelper or ETADelayCountsHelper, whose callbacks write the numbers
 * into labels. Choosing a range in a bottom sheet or the custom-date sheet updates the filter,
 * saves it and refetches that section. The fields from and to are shared scratch values that every
 * range builder overwrites and the custom-date sheet reads, while each section also keeps its own
 * from/to copy for the list screens opened by tapping a count.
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
import in.garrinix.track_and_trace.dashboard.AlertsCountListActivity;
import in.garrinix.track_and_trace.dashboard.DistCountListActivity;
import in.garrinix.track_and_trace.dashboard.ETACountListActivity;
import in.garrinix.track_and_trace.dashboard.ETADelayListActivity;
import in.garrinix.track_and_trace.dashboard.IdleTimeListActivity;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterAlerts;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterETA;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterIdealTime;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterTripsStats;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.helper.ETADelayCountsHelper;
import in.garrinix.track_and_trace.dashboard.model.DashGpsFilter;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for every card and row tap, for the five date-selection adapters, for the
 * date picker and for both helpers' results, so all of the dashboard's state lives in this one
 * object.
 */
public class DashBoard_Driver_Fragment extends Fragment implements View.OnClickListener,
        DateSelectionAdapterTripsStats.TripsStatsDateSelectionCallBack,
        DatePickerDialog.OnDateSetListener,
        DashBoardHelper.onDashBoardInterface,
        DateSelectionAdapterIdealTime.IdealDateSelectionCallBack,
        DateSelectionAdapter.DateSelectionCallBack,
        DateSelectionAdapterAlerts.AlertsDateSelectionCallBack,
        DateSelectionAdapterETA.ETADateSelectionCallBack,
        ETADelayCountsHelper.ETADelayCountCallBack {

    /**
     * Holds the current filter choices for every section; saveFilterState writes it as JSON under
     * "pref_driver_dash_filters" and getfilterState reads it back, and the date callbacks
     * dereference it, so getfilterState must have assigned it before any of them run.
     */
    DashGpsFilter dashGpsFilter;
    LinearLayout linearETALayout;
    CardView cvETAtime;
    TextView tvETATime;
    CardView cvETAdetailLayout;
    TextView tvArrivalWithInETA;
    LinearLayout linearArrivalWithinETA;
    LinearLayout linearArrivalOutsideETA;
    TextView tvArrivalOutsideETA;
    TextView tv_running;
    TextView tv_parked;
    TextView tv_inactive;
    private Context context;
    SwipeRefreshLayout swipe_refresh_layout;
    TextView tv_kms;
    TextView tv_time;
    TextView timeText;
    TextView tv_speed;
    CardView cv_vm_datesFilter, cv_vmDistance;
    TextView tv_selectedDate;
    /**
     * Set from "pref_current_member_organization_id" (default empty) and passed to the trip
     * statistics request only for a non-null enrollment type other than "exchange".
     */
    private String OrgId = "";

    LinearLayout llETA24Hrs, llETA24_36Hrs, llETA36_48Hrs, llETA48Hrs;
    TextView tv_ETA_0to24Hrs, tv_ETA_24to36Hrs, tv_ETA_36to48Hrs, tv_ETA_moreThan48Hrs;

    // Branch Selection
    private Branch branchSelected;

    /**
     * Created in initilizeWidgets with the "my_prefs" name; saveFilterState writes through it, and
     * getfilterState builds a fallback with the one-argument constructor if it is still null.
     */
    private StorageUtils storageUtils;
    private String enrollmentType;
    private boolean isClientAdmin;
    private CurrencyShortener currencyShortener;

    TextView tv_numValueIdealTime;
    TextView tv_stringValueIdealTime;
    /**
     * The one bottom sheet opened by any of the five open...DateDialog methods; each opening
     * replaces it, so toggleBottomSheet only ever dismisses the most recently opened sheet.
     */
    private BottomSheetDialog dialog;

    TextView tv_idealTime;
    TextView tv_currVehStatus;
    CardView cv_idealTime;
    CardView cv_idealTimeLayout;
    CardView cv_activeVehicles;

    LinearLayout linearAlertsLayout;
    CardView cv_alertsTime;
    TextView tv_alertsTime;
    LinearLayout linear_destination;
    TextView tv_destinationCount;
    LinearLayout linear_geofence;
    TextView tv_geofenceCount;
    LinearLayout linear_phoneOff;
    TextView tv_phoneOffCount;
    LinearLayout linear_distance;
    TextView tv_distanceCount;
    LinearLayout linear_sim_status;

    TextView tv_totalTrips;
    TextView tv_tripsInProgress;
    TextView tv_tripsCompleted;

    /**
     * Inflates the shared date-list sheet, lays the five range options out three per row, attaches
     * a freshly built adapter through setAdapterWithPosition and shows it; the adapter's selection
     * comes back through onDateSelected.
     */
    private void openDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDates = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutmanager);
        recyclerViewDates.setHasFixedSize(true);

        // The highlighted option comes from the field datePostion, which onDateSelected updates
        // after each choice, so reopening the sheet marks the last choice.
        setAdapterWithPosition(datePostion);

        dialog = new BottomSheetDialog((context));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Same sheet as openDateDialog, but for the trip counts section; the RecyclerView is kept in
     * its own field so setTripsStatsAdapterWithPosition can reattach an adapter after a selection.
     */
    private void openTripStatsDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesTripsStats = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDatesTripsStats.setLayoutManager(gridLayoutmanager);
        recyclerViewDatesTripsStats.setHasFixedSize(true);

        setTripsStatsAdapterWithPosition();

        dialog = new BottomSheetDialog((context));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Opens the sheet for the idle-time section; its adapter reports back through
     * onIdealDateSelected.
     */
    private void openIdealTimeDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesIdealTime = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDatesIdealTime.setLayoutManager(gridLayoutmanager);
        recyclerViewDatesIdealTime.setHasFixedSize(true);

        setIdealAdapterWithPosition();

        dialog = new BottomSheetDialog((context));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Opens the sheet for the alert counts section; its adapter reports back through
     * onAlertsDateSelected.
     */
    private void openAlertsDateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewDatesAlerts = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDatesAlerts.setLayoutManager(gridLayoutmanager);
        recyclerViewDatesAlerts.setHasFixedSize(true);

        setAlertDatesAdapterWithPosition();

        dialog = new BottomSheetDialog((context));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Opens the sheet for the ETA arrival counts section; its adapter reports back through
     * onETASelected.
     */
    private void openETADateDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewETATime = (RecyclerView) view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutmanager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewETATime.setLayoutManager(gridLayoutmanager);
        recyclerViewETATime.setHasFixedSize(true);

        setETAAdapterWithPosition();

        dialog = new BottomSheetDialog((context));
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Index into statisticsItems last chosen for trip counts; it only controls which option the
     * trip sheet marks as selected.
     */
    private int datePostionTripsStats = 0;

    /**
     * Always builds a new adapter from strings and the saved index; when the sheet has never been
     * opened the RecyclerView is null, so the adapter is built and gets its callback but is not
     * shown anywhere.
     */
    private void setTripsStatsAdapterWithPosition() {
        dateSelectionAdapterTripsStats = new DateSelectionAdapterTripsStats(context, strings, datePostionTripsStats);
        if (recyclerViewDatesTripsStats != null)
            recyclerViewDatesTripsStats.setAdapter(dateSelectionAdapterTripsStats);
        dateSelectionAdapterTripsStats.setDateSelectionCallBack(this);
    }

    /**
     * The five range options in the order every switch in this class expects: 0 is one day, 1 is
     * 7, 2 is 15, 3 is 30, and 4 opens the custom-date sheet instead of computing a range.
     */
    String[] statisticsItems = new String[]{"Today", "7 Days", "15 Days", "30 days", "Custom"};
    /**
     * Copy of statisticsItems filled in initilizeWidgets and handed to every date adapter;
     * getDayPosition searches it, so before it is filled every lookup returns 0.
     */
    private ArrayList<String> strings = new ArrayList<String>();

    /**
     * Index last chosen for the vehicle metrics section, read by setAdapterWithPosition to mark
     * the selection.
     */
    private int datePostion = 0;

    /**
     * Builds the vehicle metrics adapter from the datePostion field rather than the argument;
     * onDateSelected stores the new index in that field first, so both hold the same value there.
     */
    private void setAdapterWithPosition(int datePostion) {
        dateSelectionAdapter = new DateSelectionAdapter(context, strings, this.datePostion);
        if (recyclerViewDates != null)
            recyclerViewDates.setAdapter(dateSelectionAdapter);
        dateSelectionAdapter.setDateSelectionCallBack(this);
    }

    /**
     * Index last chosen for the alert counts section, used only to mark the option in its sheet.
     */
    private int datePostionAlertsTime = 0;

    private void setAlertDatesAdapterWithPosition() {
        dateSelectionAdapterAlerts = new DateSelectionAdapterAlerts(context, strings, datePostionAlertsTime);
        if (recyclerViewDatesAlerts != null)
            recyclerViewDatesAlerts.setAdapter(dateSelectionAdapterAlerts);
        dateSelectionAdapterAlerts.setDateSelectionCallBack(this);
    }

    /**
     * Index last chosen for the ETA arrival section, used only to mark the option in its sheet.
     */
    private int datePositionETATime = 0;

    private void setETAAdapterWithPosition() {
        dateSelectionAdapterETA = new DateSelectionAdapterETA(context, strings, datePositionETATime);
        if (recyclerViewETATime != null)
            recyclerViewETATime.setAdapter(dateSelectionAdapterETA);
        dateSelectionAdapterETA.setDateSelectionCallBack(this);
    }

    /**
     * Unlike the other adapter builders this one passes getActivity() as the context; the flow is
     * otherwise the same.
     */
    private void setIdealAdapterWithPosition() {
        dateSelectionAdapterIdealTime = new DateSelectionAdapterIdealTime(getActivity(), strings, datePostionIdealTime);
        if (recyclerViewDatesIdealTime != null)
            recyclerViewDatesIdealTime.setAdapter(dateSelectionAdapterIdealTime);
        dateSelectionAdapterIdealTime.setDateSelectionCallBack(this);
    }

    DateSelectionAdapter dateSelectionAdapter;
    private DateSelectionAdapterTripsStats dateSelectionAdapterTripsStats;
    /**
     * Index last chosen for the idle-time section, used only to mark the option in its sheet.
     */
    private int datePostionIdealTime = 0;
    /**
     * Root view inflated in onCreateView; initilizeWidgets does nothing when it is null, so it
     * must be assigned before that call.
     */
    private View view;
    CardView cv_tripsDatesFilter;
    TextView tv_tripsSelectedDate;

    public DashBoard_Driver_Fragment() {
        // Required empty public constructor
    }

    /**
     * Stores the activity as context for dialogs and helpers, sends a custom log event, inflates
     * the layout and binds everything; the data requests start from inside initilizeWidgets,
     * before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every dialog, intent and helper in this class uses this context, so it must be set
        // before initilizeWidgets runs.
        context = getActivity();
        PrivateExchange.getmInstance().logCustom("Driver Dashboard View");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dash_board__driver_, container, false);

        initilizeWidgets();

        return view;
    }

    /**
     * Runs once per created view: reads the branch argument and stored preferences, binds all
     * views and listeners, computes a default one-day range into from and to, fills strings, and
     * finally restores the saved filter, which fires the requests.
     */
    private void initilizeWidgets() {
        if (view != null) {
            // A branch passed in the arguments takes priority; getfilterState only copies the
            // saved branch when none was passed here.
            Bundle args = getArguments();
            if (args != null) {
                if (args.containsKey("branch"))
                    branchSelected = (Branch) args.getParcelable("branch");
            }

            storageUtils = new StorageUtils(context, "my_prefs");
            // Null when no enrollment type is stored, which makes getTripStatistics send a null
            // organization id.
            enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
            OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
            isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);

            // Empties the trip list held by PrivateExchange every time this view is built.
            PrivateExchange.getTrips().clear();

            currencyShortener = new CurrencyShortener();

            // Must run before the ETA layout visibility check further down, because that check
            // reads the flag checkPref sets.
            checkPref();

            swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);

            linear_sim_status = (LinearLayout) view.findViewById(R.id.linear_sim_status);
            // The SIM status row is always hidden on this dashboard, whatever the layout declares.
            linear_sim_status.setVisibility(View.GONE);

            // Pulling to refresh reruns getfilterState, which refetches every section with its
            // saved range.
            swipe_refresh_layout.setOnRefreshListener(new RestoreFilterRefreshListener(this));

            tv_totalTrips = (TextView) view.findViewById(R.id.tv_totalTrips);
            tv_tripsInProgress = (TextView) view.findViewById(R.id.tv_tripsInProgress);
            tv_tripsCompleted = (TextView) view.findViewById(R.id.tv_tripsCompleted);
            cv_tripsDatesFilter = (CardView) view.findViewById(R.id.cv_tripsDatesFilter);
            tv_tripsSelectedDate = (TextView) view.findViewById(R.id.tv_tripsSelectedDate);

            cv_tripsDatesFilter.setOnClickListener(this);

            linearETALayout = (LinearLayout) view.findViewById(R.id.linearETALayout);
            cvETAtime = (CardView) view.findViewById(R.id.cv_ETAtime);
            cvETAtime.setOnClickListener(this);
            tvETATime = (TextView) view.findViewById(R.id.tv_ETATime);
            cvETAdetailLayout = (CardView) view.findViewById(R.id.cvETAdetailLayout);
            linearArrivalWithinETA = (LinearLayout) view.findViewById(R.id.linearArrivalWithinETA);
            linearArrivalWithinETA.setOnClickListener(this);
            tvArrivalWithInETA = (TextView) view.findViewById(R.id.tvArrivalWithInETA);
            linearArrivalOutsideETA = (LinearLayout) view.findViewById(R.id.linear_arrival_outsideETA);
            linearArrivalOutsideETA.setOnClickListener(this);
            tvArrivalOutsideETA = (TextView) view.findViewById(R.id.tv_arrival_outsideETA);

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

            tv_numValueIdealTime = (TextView) view.findViewById(R.id.tv_numValueIdealTime);
            tv_stringValueIdealTime = (TextView) view.findViewById(R.id.tv_stringValueIdealTime);

            // Builds the default range for day D (today as yyyy-MM-dd): to is D with
            // "T18:29:59.999Z" and from is D minus one day with "T18:30:00.000Z", so if today
            // formats as day 10 the range is day 9 18:30:00.000Z to day 10 18:29:59.999Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            // The same cal is reused here after being reset to now, so from is always exactly one
            // calendar day before to.
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);

            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";

            // Rebuilt from statisticsItems so that getDayPosition and the adapters see the same
            // five labels in the same order.
            strings = new ArrayList<String>();
            for (int i = 0; i < statisticsItems.length; i++) {
                strings.add(statisticsItems[i]);
            }

            cv_idealTime = (CardView) view.findViewById(R.id.cv_idealTime);
            cv_idealTimeLayout = (CardView) view.findViewById(R.id.cv_idealTimeLayout);
            tv_idealTime = (TextView) view.findViewById(R.id.tv_idealTime);

            cv_idealTime.setOnClickListener(this);
            cv_idealTimeLayout.setOnClickListener(this);

            tv_currVehStatus = (TextView) view.findViewById(R.id.tv_currVehStatus);

            linearAlertsLayout = (LinearLayout) view.findViewById(R.id.linearAlertsLayout);
            cv_alertsTime = (CardView) view.findViewById(R.id.cv_alertsTime);
            tv_alertsTime = (TextView) view.findViewById(R.id.tv_alertsTime);

            linear_destination = (LinearLayout) view.findViewById(R.id.linear_destination);
            tv_destinationCount = (TextView) view.findViewById(R.id.tv_destinationCount);
            linear_geofence = (LinearLayout) view.findViewById(R.id.linear_geofence);
            tv_geofenceCount = (TextView) view.findViewById(R.id.tv_geofenceCount);
            linear_phoneOff = (LinearLayout) view.findViewById(R.id.linear_phoneOff);
            tv_phoneOffCount = (TextView) view.findViewById(R.id.tv_phoneOffCount);
            linear_distance = (LinearLayout) view.findViewById(R.id.linear_distance);
            tv_distanceCount = (TextView) view.findViewById(R.id.tv_distanceCount);
            // INVISIBLE rather than GONE, so the phone-off row keeps its space in the layout while
            // it cannot be seen; its click listener is still attached below.
            linear_phoneOff.setVisibility(View.INVISIBLE);

            cv_alertsTime.setOnClickListener(this);
            linear_destination.setOnClickListener(this);
            linear_geofence.setOnClickListener(this);
            linear_phoneOff.setOnClickListener(this);
            linear_distance.setOnClickListener(this);

            // The ETA arrival section is hidden unless checkPref found an enabled ETA preference;
            // its views are still bound and its counts are still requested.
            if (!isETAWidgetEnabled) {
                linearETALayout.setVisibility(View.GONE);
            }

            // The four delay rows open ETADelayListActivity with the matching hour range when
            // tapped; their counts come from getETADelayCounts.
            llETA24Hrs = (LinearLayout) view.findViewById(R.id.llETA24Hrs);
            llETA24_36Hrs = (LinearLayout) view.findViewById(R.id.llETA24_36Hrs);
            llETA36_48Hrs = (LinearLayout) view.findViewById(R.id.llETA36_48Hrs);
            llETA48Hrs = (LinearLayout) view.findViewById(R.id.llETA48Hrs);

            tv_ETA_0to24Hrs = (TextView) view.findViewById(R.id.tv_ETA_0to24Hrs);
            tv_ETA_24to36Hrs = (TextView) view.findViewById(R.id.tv_ETA_24to36Hrs);
            tv_ETA_36to48Hrs = (TextView) view.findViewById(R.id.tv_ETA_36to48Hrs);
            tv_ETA_moreThan48Hrs = (TextView) view.findViewById(R.id.tv_ETA_moreThan48Hrs);

            llETA24Hrs.setOnClickListener(this);
            llETA24_36Hrs.setOnClickListener(this);
            llETA36_48Hrs.setOnClickListener(this);
            llETA48Hrs.setOnClickListener(this);

            // Last step because restoring the filter writes into labels bound above and starts
            // every request.
            getfilterState();
        }
    }

    /**
     * Starts false and is only ever set to true, by checkPref; it is read once in initilizeWidgets
     * to hide or show the ETA layout.
     */
    boolean isETAWidgetEnabled = false;

    /**
     * Scans the shared trip preferences for an entry whose key equals "estimated_time_of_arrival",
     * ignoring case, and turns the ETA widget on when that entry carries a non-null ETA value; a
     * null list, an empty list, null entries or null keys leave the flag unchanged.
     */
    private void checkPref() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferenceList = PrivateExchange.getPreferencesTrips();
            if (preferenceList.size() > 0) {
                for (int i = 0; i < preferenceList.size(); i++) {
                    Preferences preferences = preferenceList.get(i);
                    if (preferences != null) {
                        if (preferences.getKey() != null && preferences.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                            if (preferences.getEstimated_time_of_arrival() != null) {
                                isETAWidgetEnabled = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set to "custom" by every preset range builder and to "all" by their -1/-1 branch.
     */
    String dateRangeType = "custom";

    /**
     * Restores and refetches every section from the saved JSON. For each section: if its custom
     * flag is off, the saved day label is shown and its index replayed through the section's
     * selection callback (which recomputes the range and saves again); if the flag is on, the
     * saved custom label and range are used directly. With no saved JSON, or JSON that parses to
     * null, a fresh filter is created and getData fetches every section with the default range.
     */
    private void getfilterState() {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context);

        String fillters = storageUtils.getStringValue("pref_driver_dash_filters", "");
        if (!fillters.equalsIgnoreCase("")) {
            dashGpsFilter = new Gson().fromJson(fillters, DashGpsFilter.class);
            if (dashGpsFilter != null) {
                // The saved branch is used only when it has an id and no branch arrived in the
                // fragment arguments.
                if (dashGpsFilter.getBranch() != null)
                    if (dashGpsFilter.getBranch().get_id() != null)
                        if (branchSelected == null)
                            branchSelected = dashGpsFilter.getBranch();

                if (!dashGpsFilter.isCustomTripDateSelected()) {
                    if (dashGpsFilter.getTripDayType() != null) {
                        tv_tripsSelectedDate.setText(dashGpsFilter.getTripDayType());
                        // Position 4 means "Custom" was the last saved label while the custom flag
                        // was off, which happens when the custom sheet was opened and then
                        // cancelled; replaying 4 would reopen that sheet, so it falls back to
                        // index 0, the one-day range.
                        int position = getDayPosition(dashGpsFilter.getTripDayType());
                        if (position != 4)
                            onTripsStatsDateSelected(position);
                        else
                            onTripsStatsDateSelected(0);
                    } else
                        onTripsStatsDateSelected(0);
                } else {
                    // The label and range are restored independently; if either end of the saved
                    // range is null the label is set but no request is sent for this section.
                    if (dashGpsFilter.getTripCustomDate() != null)
                        tv_tripsSelectedDate.setText(dashGpsFilter.getTripCustomDate());
                    if (dashGpsFilter.getTripCustomDateFrom() != null && dashGpsFilter.getTripCustomDateTo() != null)
                        getTripStatistics(dashGpsFilter.getTripCustomDateFrom(), dashGpsFilter.getTripCustomDateTo());
                }

                // Same restore logic as the trip section, for idle time, replaying through
                // onIdealDateSelected.
                if (!dashGpsFilter.isCustomIdealTimeSelected()) {
                    if (dashGpsFilter.getIdealTimeDayType() != null) {
                        tv_idealTime.setText(dashGpsFilter.getIdealTimeDayType());
                        int position = getDayPosition(dashGpsFilter.getIdealTimeDayType());
                        if (position != 4)
                            onIdealDateSelected(position);
                        else
                            onIdealDateSelected(0);
                    } else
                        onIdealDateSelected(0);
                } else {
                    if (dashGpsFilter.getIdealCustomDate() != null)
                        tv_idealTime.setText(dashGpsFilter.getIdealCustomDate());
                    if (dashGpsFilter.getIdealCustomDateFrom() != null && dashGpsFilter.getIdealCustomDateTo() != null)
                        getIdealTime(dashGpsFilter.getIdealCustomDateFrom(), dashGpsFilter.getIdealCustomDateTo());
                }

                // Same restore logic for vehicle metrics, replaying through onDateSelected.
                if (!dashGpsFilter.isvMCustomDateSelected()) {
                    if (dashGpsFilter.getvMDayType() != null) {
                        tv_selectedDate.setText(dashGpsFilter.getvMDayType());
                        int position = getDayPosition(dashGpsFilter.getvMDayType());
                        if (position != 4)
                            onDateSelected(position);
                        else
                            onDateSelected(0);
                    } else
                        onDateSelected(0);
                } else {
                    if (dashGpsFilter.getvMCustomDate() != null)
                        tv_selectedDate.setText(dashGpsFilter.getvMCustomDate());
                    if (dashGpsFilter.getvMCustomDateFrom() != null && dashGpsFilter.getvMCustomDateTo() != null)
                        getVehicleMetrics(dashGpsFilter.getvMCustomDateFrom(), dashGpsFilter.getvMCustomDateTo());
                }

                // Same restore logic for alert counts, replaying through onAlertsDateSelected.
                if (!dashGpsFilter.isCustomAlertsTimeSelected()) {
                    if (dashGpsFilter.getAlertsDayType() != null) {
                        tv_alertsTime.setText(dashGpsFilter.getAlertsDayType());
                        int position = getDayPosition(dashGpsFilter.getAlertsDayType());
                        if (position != 4)
                            onAlertsDateSelected(position);
                        else
                            onAlertsDateSelected(0);
                    } else
                        onAlertsDateSelected(0);
                } else {
                    if (dashGpsFilter.getAlertsCustomDate() != null)
                        tv_alertsTime.setText(dashGpsFilter.getAlertsCustomDate());
                    if (dashGpsFilter.getAlertsCustomDateFrom() != null && dashGpsFilter.getAlertsCustomDateTo() != null)
                        getAlertsCount(dashGpsFilter.getAlertsCustomDateFrom(), dashGpsFilter.getAlertsCustomDateTo());
                }
                // Same restore logic for ETA arrival counts, replaying through onETASelected.
                if (!dashGpsFilter.isCustomETATimeSelected()) {
                    if (dashGpsFilter.getETADayType() != null) {
                        tvETATime.setText(dashGpsFilter.getETADayType());
                        int position = getDayPosition(dashGpsFilter.getETADayType());
                        if (position != 4)
                            onETASelected(position);
                        else
                            onETASelected(0);
                    } else
                        onETASelected(0);
                } else {
                    if (dashGpsFilter.getEtaCustomDate() != null)
                        tvETATime.setText(dashGpsFilter.getEtaCustomDate());
                    if (dashGpsFilter.getEtaCustomDateFrom() != null && dashGpsFilter.getEtaCustomDateTo() != null)
                        getETACount(dashGpsFilter.getEtaCustomDateFrom(), dashGpsFilter.getEtaCustomDateTo());
                }

                // Vehicle status and the ETA delay buckets take no date range, so they are
                // requested once after all dated sections.
                new DashBoardHelper(getActivity(), this, branchSelected).getDriverVehicleStatus();
                getETADelayCounts();
            } else {
                // Reached when the saved JSON parses to null; the empty filter replaces it so
                // later callbacks can write into it.
                dashGpsFilter = new DashGpsFilter();
                getData();
            }
        } else {
            dashGpsFilter = new DashGpsFilter();
            getData();
        }

        // The three branches above always assign the filter already, so this only guards later
        // callers.
        if (dashGpsFilter == null)
            dashGpsFilter = new DashGpsFilter();
    }

    /**
     * Returns the index of the first label equal to selectedDate ignoring case, for example "7
     * days" gives 1; an unknown label, a null argument or an empty list gives 0, which the callers
     * treat as the one-day range.
     */
    private int getDayPosition(String selectedDate) {
        int position = 0;
        if (strings != null) {
            for (int i = 0; i < strings.size(); i++) {
                if (strings.get(i).equalsIgnoreCase(selectedDate)) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Fetches every section with the shared from and to, which at this point hold the default
     * one-day range from initilizeWidgets; used when there is no saved filter.
     */
    private void getData() {
        getVehicleMetrics(from, to);
        new DashBoardHelper(getActivity(), this, branchSelected).getDriverVehicleStatus();
        getTripStatistics(from, to);
        getIdealTime(from, to);
        getAlertsCount(from, to);
        getETACount(from, to);
        getETADelayCounts();
    }

    /**
     * Starts four separate requests, one per delay bucket, all with the "driver" type; each reply
     * arrives in its own onETADelAy callback, so the buckets can fill in any order.
     */
    private void getETADelayCounts() {
        ETADelayCountsHelper eTADelayCountsHelper = new ETADelayCountsHelper(this, context);
        eTADelayCountsHelper.getETADelay0To24Hrs("driver");
        eTADelayCountsHelper.getETADelay24To36Hrs("driver");
        eTADelayCountsHelper.getETADelay36To48Hrs("driver");
        eTADelayCountsHelper.getETADelayMoreThan48Hrs("driver");
    }

    /**
     * Keeps the range in fromAlerts and toAlerts before requesting, because gotoAlertsList later
     * sends those exact values to the list screen.
     */
    private void getAlertsCount(String from, String to) {
        this.fromAlerts = from;
        this.toAlerts = to;

        new DashBoardHelper(getActivity(), this, branchSelected).getAlertsTime(fromAlerts, toAlerts, "driver");
    }

    /**
     * Keeps the range in fromVM and toVM, which gotoDistCountList later forwards, then requests
     * distance, moving time and average speed for the selected branch.
     */
    private void getVehicleMetrics(String from, String to) {
        this.fromVM = from;
        this.toVM = to;

        new DashBoardHelper(getActivity(), this, branchSelected).getDriverVehicleMetrics(this.fromVM, this.toVM);
        "exchange".equalsIgnoreCase(enrollmentType);
    }

    /**
     * Each date sheet keeps its own RecyclerView so its adapter can be replaced after a selection;
     * all stay null until their sheet is first opened.
     */
    private RecyclerView recyclerViewDates;
    private RecyclerView recyclerViewDatesAlerts;
    private RecyclerView recyclerViewETATime;
    private RecyclerView recyclerViewDatesIdealTime;
    private RecyclerView recyclerViewDatesTripsStats;
    /**
     * The two fields of whichever custom-date sheet was built most recently; onDateSet and both
     * submit listeners read them, so only one custom sheet works at a time.
     */
    TextInputEditText et_fromDate, et_toDate;

    private DateSelectionAdapterETA dateSelectionAdapterETA;
    private DateSelectionAdapterIdealTime dateSelectionAdapterIdealTime;
    private DateSelectionAdapterAlerts dateSelectionAdapterAlerts;

    /**
     * Handles a range choice for the vehicle metrics section, whether it came from the sheet or
     * was replayed by getfilterState; negative positions are ignored.
     */
    @Override
    public void onDateSelected(int datePostion) {
        if (datePostion > -1) {
            // Dismisses the open date sheet; when replayed during restore, no sheet is open or the
            // field is null, so nothing happens.
            toggleBottomSheet();
            tv_selectedDate.setText(statisticsItems[datePostion]);
            dashGpsFilter.setvMCustomDateSelected(false);
            dashGpsFilter.setvMDayType(statisticsItems[datePostion]);
            // The label and custom flag are saved before the range is computed, so choosing
            // "Custom" stores label "Custom" with the flag off until the custom sheet is
            // submitted.
            saveFilterState();
            // For example position 2 calls getStatistics(0, 15), which sets from to 15 days before
            // today and requests vehicle metrics; position 4 only opens the custom sheet and sends
            // nothing yet.
            switch (datePostion) {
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
                    showCustomDateDialog(false, false);
                    break;
            }

            this.datePostion = datePostion;
            // Rebuilds the adapter so the sheet marks the new choice the next time it opens.
            setAdapterWithPosition(datePostion);
        }
    }

    /**
     * Copies the current branch into the filter (or clears it) and stores the whole filter as
     * JSON, so the branch saved is always the one in use at the last save.
     */
    private void saveFilterState() {
        if (branchSelected != null)
            dashGpsFilter.setBranch(branchSelected);
        else
            dashGpsFilter.setBranch(null);
        String fillters = new Gson().toJson(dashGpsFilter);
        Log.d("stringFilter:", fillters);

        storageUtils.setValue("pref_driver_dash_filters", fillters);
    }

    /**
     * Translates a preset into from and to and then requests vehicle metrics. Each branch sets to
     * as today plus "T18:29:59.999Z" and from as today minus toDays (or one day for the 0/0 pair)
     * plus "T18:30:00.000Z"; for 0/30 with today at day 31 of a month, from is day 1 of that
     * month. A pair matching none of the branches leaves from and to as they were.
     */
    private void getStatistics(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -30);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -15);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        // The -1/-1 pair uses a fixed start string instead of a day offset and marks dateRangeType
        // as "all"; to is still today.
        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";
        }

        // Writes the result into the shared from and to first, so a later custom sheet for any
        // section pre-fills from this range.
        getVehicleMetrics(from, to);
    }

    /**
     * Shared range written by every range builder and by both custom submit listeners, and read by
     * the custom-date sheets; it reflects whichever section changed last, not any one section.
     */
    String from = "";
    String to = "";
    /**
     * Per-section copies taken at request time; the list screens opened by a tap receive these, so
     * they match what the section is showing.
     */
    String fromVM = "";
    String toVM = "";
    String fromIdeal = "";
    String toIdeal = "";
    String fromAlerts = "";
    String toAlerts = "";
    String fromETACount = "";
    String toETACount = "";

    /**
     * Opens the alert list for one alert type, sending the alert section's own range so the list
     * matches the counts shown.
     */
    private void gotoAlertsList(String mode, String mailType) {
        Intent myIntent = new Intent(context, AlertsCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("mailType", mailType);
        bundle.putString("from", fromAlerts);
        bundle.putString("to", toAlerts);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Appends the driver type to the query part, so "from=0&to=24" becomes
     * "from=0&to=24&type=driver"; the title passed is the same text the row represents.
     */
    private void gotoETADelayList(String mode, String subUrl) {
        subUrl = subUrl + "&type=driver";
        Intent intent = new Intent(context, ETADelayListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", mode);
        bundle.putString("subUrl", subUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the ETA arrival list for either "withInTime" or "withOutTime", with the ETA section's
     * own range.
     */
    private void gotoArrivalWithInETA(String mode, String mailType) {
        Intent myIntent = new Intent(context, ETACountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("mailType", mailType);
        bundle.putString("from", fromETACount);
        bundle.putString("to", toETACount);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Opens the idle-time list with the idle section's own range and the "driver" type.
     */
    private void gotoIdealTimeList() {
        Intent myIntent = new Intent(context, IdleTimeListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromIdeal);
        bundle.putString("to", toIdeal);
        bundle.putString("type", "driver");
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Opens the distance list with the vehicle metrics range kept by getVehicleMetrics.
     */
    private void gotoDistCountList() {
        Intent intent = new Intent(context, DistCountListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", fromVM);
        bundle.putString("to", toVM);
        bundle.putString("mode", "driver");

        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Sends the organization id only when an enrollment type is stored and is not "exchange"; a
     * missing enrollment type therefore sends null like the "exchange" case.
     */
    private void getTripStatistics(String from, String to) {
        if (enrollmentType != null && !enrollmentType.equalsIgnoreCase("exchange"))
            new DashBoardHelper(context, this, branchSelected).getDashBoardTripStatistics(OrgId, from, to, "driver");
        else
            new DashBoardHelper(context, this, branchSelected).getDashBoardTripStatistics(null, from, to, "driver");
    }

    /**
     * Handles a range choice for the trip counts section; the flow matches onDateSelected, except
     * that position 4 opens the custom sheet with tripStats set.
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
                    showCustomDateDialog(true, false);
                    break;

            }
            this.datePostionTripsStats = datePostionTripsStats;
            setTripsStatsAdapterWithPosition();
        }
    }

    /**
     * Same range computation as getStatistics, ending in a trip statistics request instead; it
     * also writes the shared from and to.
     */
    private void getTripsStatistics(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -30);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -15);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";
        }

        getTripStatistics(from, to);
    }

    /**
     * Builds the custom-date sheet for trip counts (tripStats true), idle time (idealTimeSelected
     * true) or vehicle metrics (both false). The fields are pre-filled from the shared from and
     * to; any failure while building, such as a parse error, is printed and the sheet is not
     * shown.
     */
    private void showCustomDateDialog(boolean tripStats, boolean idealTimeSelected) {
        try {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            mBottomSheetDialog.setContentView(sheetView);
            TextView tvTitle = (TextView) sheetView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
            et_fromDate = (TextInputEditText) sheetView.findViewById(R.id.et_fromDate);
            et_toDate = (TextInputEditText) sheetView.findViewById(R.id.et_toDate);

            SimpleDateFormat dayMonthyearFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat yearmonDayFormat = new SimpleDateFormat("yyyy-MM-dd");

            // With either shared value empty the fields stay blank and get no tap listeners, so
            // the user cannot pick dates and submitting fails to parse and just closes the sheet.
            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                // Removing the fixed suffixes leaves plain yyyy-MM-dd strings; a value without
                // these suffixes would not parse and would abort the sheet.
                String fromText = from.replace("T18:30:00.000Z", "");
                String toText = to.replace("T18:29:59.999Z", "");
                Date date = yearmonDayFormat.parse(fromText);
                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(date);
                // The stored from is one day before the first day of the range, so one day is
                // added back for display: stored from day 9 with to day 10 shows from day 10 and
                // to day 10.
                fromCal.add(Calendar.DAY_OF_MONTH, 1);

                Date from_date = fromCal.getTime();

                Date to_date = yearmonDayFormat.parse(toText);

                et_fromDate.setText(dayMonthyearFormat.format(from_date));
                et_toDate.setText(dayMonthyearFormat.format(to_date));

                // Each field opens the date picker starting on the plain date captured here, not
                // on whatever the field shows later.
                et_fromDate.setOnClickListener(new FromDateClickListener(this, fromText));
                et_toDate.setOnClickListener(new ToDateClickListener(this, toText));
            }

            mBottomSheetDialog.setCancelable(true);
            Button btnSubmit = (Button) sheetView.findViewById(R.id.btnSubmit);
            Button btnCancel = (Button) sheetView.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new DismissSheetClickListener(mBottomSheetDialog));
            // The submit listener gets the same two formats and the section flags so it can
            // convert the entered dates back into the stored form and route the request.
            btnSubmit.setOnClickListener(new SubmitCustomRangeClickListener(this, dayMonthyearFormat, yearmonDayFormat, tripStats, idealTimeSelected, mBottomSheetDialog));

            mBottomSheetDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same sheet for the alert counts ("alerts") or ETA arrival ("ETA") sections, chosen by mode;
     * only the listener classes differ from the boolean version.
     */
    private void showCustomDateDialog(String mode) {
        try {
            BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
            View sheetView = getLayoutInflater().inflate(R.layout.dialog_customdates, null);
            mBottomSheetDialog.setContentView(sheetView);
            TextView tvTitle = (TextView) sheetView.findViewById(R.id.tvTitle);
            tvTitle.setText("Select Custom Date ");
            et_fromDate = (TextInputEditText) sheetView.findViewById(R.id.et_fromDate);
            et_toDate = (TextInputEditText) sheetView.findViewById(R.id.et_toDate);

            SimpleDateFormat dayMonthyearFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat yearmonDayFormat = new SimpleDateFormat("yyyy-MM-dd");

            if (!from.equalsIgnoreCase("") && !to.equalsIgnoreCase("")) {
                String fromText = from.replace("T18:30:00.000Z", "");
                String toText = to.replace("T18:29:59.999Z", "");
                Date date = yearmonDayFormat.parse(fromText);
                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(date);
                fromCal.add(Calendar.DAY_OF_MONTH, 1);

                Date from_date = fromCal.getTime();

                Date to_date = yearmonDayFormat.parse(toText);

                et_fromDate.setText(dayMonthyearFormat.format(from_date));
                et_toDate.setText(dayMonthyearFormat.format(to_date));

                et_fromDate.setOnClickListener(new ModeFromDateClickListener(this, fromText));
                et_toDate.setOnClickListener(new ToDateClickListener(this, toText));
            }

            mBottomSheetDialog.setCancelable(true);
            Button btnSubmit = (Button) sheetView.findViewById(R.id.btnSubmit);
            Button btnCancel = (Button) sheetView.findViewById(R.id.btnCancel);

            btnCancel.setOnClickListener(new ModeDismissSheetClickListener(mBottomSheetDialog));
            btnSubmit.setOnClickListener(new ModeSubmitCustomRangeClickListener(this, dayMonthyearFormat, yearmonDayFormat, mBottomSheetDialog, mode));

            mBottomSheetDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the from field as the target of the next onDateSet and opens the picker on the
     * captured from date.
     */
    private class ModeFromDateClickListener implements View.OnClickListener {
        DashBoard_Driver_Fragment frag;
        String fromText;

        public ModeFromDateClickListener(DashBoard_Driver_Fragment frag, String fromText) {
            this.frag = frag;
            this.fromText = fromText;
        }

        @Override
        public void onClick(View v) {
            frag.fromDate = true;
            frag.toDate = false;
            frag.showDatePickerDialog(fromText);
        }
    }

    /**
     * Marks the to field as the target of the next onDateSet and opens the picker on the captured
     * to date; both custom sheets use it.
     */
    private class ToDateClickListener implements View.OnClickListener {
        DashBoard_Driver_Fragment frag;
        String toText;

        public ToDateClickListener(DashBoard_Driver_Fragment frag, String toText) {
            this.frag = frag;
            this.toText = toText;
        }

        @Override
        public void onClick(View v) {
            frag.toDate = true;
            frag.fromDate = false;
            frag.showDatePickerDialog(toText);
        }
    }

    /**
     * Closes the sheet without changing any range, label or saved filter.
     */
    private class ModeDismissSheetClickListener implements View.OnClickListener {
        BottomSheetDialog mBottomSheetDialog;

        public ModeDismissSheetClickListener(BottomSheetDialog mBottomSheetDialog) {
            this.mBottomSheetDialog = mBottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Submit handler for the alerts and ETA custom sheets; it converts the two fields to the
     * stored range, requests the matching section, records the range and its label in the filter
     * and saves.
     */
    private class ModeSubmitCustomRangeClickListener implements View.OnClickListener {
        SimpleDateFormat dayMonthyearFormat;
        SimpleDateFormat yearmonDayFormat;
        BottomSheetDialog mBottomSheetDialog;
        String mode;
        DashBoard_Driver_Fragment frag;

        public ModeSubmitCustomRangeClickListener(DashBoard_Driver_Fragment frag, SimpleDateFormat dayMonthyearFormat, SimpleDateFormat yearmonDayFormat,
                                  BottomSheetDialog mBottomSheetDialog, String mode) {
            this.dayMonthyearFormat = dayMonthyearFormat;
            this.yearmonDayFormat = yearmonDayFormat;
            this.mBottomSheetDialog = mBottomSheetDialog;
            this.mode = mode;
            this.frag = frag;
        }

        @Override
        public void onClick(View v) {
            try {
                String fromDate = frag.et_fromDate.getText().toString();
                String toDate = frag.et_toDate.getText().toString();

                // Fields are read as dd-MM-yyyy; one day is subtracted from the from date so that
                // entering from day 5 to day 9 stores from as day 4 plus "T18:30:00.000Z" and to
                // as day 9 plus "T18:29:59.999Z".
                Date frmDate = dayMonthyearFormat.parse(fromDate);

                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(frmDate);
                fromCal.add(Calendar.DAY_OF_MONTH, -1);

                String fromString = yearmonDayFormat.format(fromCal.getTime());
                fromString = fromString + "T18:30:00.000Z";

                Date to_date = dayMonthyearFormat.parse(toDate);
                Calendar toCal = Calendar.getInstance();
                toCal.setTime(to_date);
                to_date = toCal.getTime();

                String toString = yearmonDayFormat.format(to_date);
                toString = toString + "T18:29:59.999Z";

                // The shared range is updated too, so any custom sheet opened next pre-fills with
                // these dates.
                frag.from = fromString;
                frag.to = toString;

                // Mode is matched ignoring case; a mode other than "alerts" or "ETA" sends no
                // request and changes no label, but the filter is still saved.
                if (mode.equalsIgnoreCase("alerts")) {
                    frag.getAlertsCount(frag.from, frag.to);

                    frag.dashGpsFilter.setCustomAlertsTimeSelected(true);
                    frag.dashGpsFilter.setAlertsCustomDateFrom(frag.from);
                    frag.dashGpsFilter.setAlertsCustomDateTo(frag.to);
                }

                if (mode.equalsIgnoreCase("ETA")) {
                    frag.getETACount(frag.from, frag.to);

                    frag.dashGpsFilter.setCustomETATimeSelected(true);
                    frag.dashGpsFilter.setEtaCustomDateFrom(frag.from);
                    frag.dashGpsFilter.setEtaCustomDateTo(frag.to);
                }

                // The label uses the dates as entered, before the one-day shift, joined with " -
                // ".
                String fromForTV = DateTimeUtils.getDateString(frmDate);
                String toForTV = DateTimeUtils.getDateString(to_date);

                String customDate = fromForTV + " - " + toForTV;
                if (mode.equalsIgnoreCase("alerts")) {
                    frag.tv_alertsTime.setText(customDate);
                    frag.dashGpsFilter.setAlertsCustomDate(customDate);
                }

                if (mode.equalsIgnoreCase("ETA")) {
                    frag.tvETATime.setText(customDate);
                    frag.dashGpsFilter.setEtaCustomDate(customDate);
                }

                // Saved after both the range and the label are in the filter, so a restore finds
                // the custom flag together with its range and label.
                frag.saveFilterState();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Runs whether or not parsing succeeded, so a bad entry closes the sheet without
            // feedback.
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Submit handler for the trips, idle time and vehicle metrics custom sheets; the conversion
     * matches ModeSubmitCustomRangeClickListener, and tripStats takes priority over
     * idealTimeSelected when choosing the section.
     */
    private class SubmitCustomRangeClickListener implements View.OnClickListener {
        SimpleDateFormat dayMonthyearFormat;
        SimpleDateFormat yearmonDayFormat;
        BottomSheetDialog mBottomSheetDialog;
        boolean tripStats;
        boolean idealTimeSelected;
        DashBoard_Driver_Fragment frag;

        public SubmitCustomRangeClickListener(DashBoard_Driver_Fragment frag, SimpleDateFormat dayMonthyearFormat, SimpleDateFormat yearmonDayFormat,
                                  boolean tripStats, boolean idealTimeSelected, BottomSheetDialog mBottomSheetDialog) {
            this.dayMonthyearFormat = dayMonthyearFormat;
            this.yearmonDayFormat = yearmonDayFormat;
            this.tripStats = tripStats;
            this.idealTimeSelected = idealTimeSelected;
            this.mBottomSheetDialog = mBottomSheetDialog;
            this.frag = frag;
        }

        @Override
        public void onClick(View v) {
            try {
                String fromDate = frag.et_fromDate.getText().toString();
                String toDate = frag.et_toDate.getText().toString();

                Date frmDate = dayMonthyearFormat.parse(fromDate);

                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(frmDate);
                fromCal.add(Calendar.DAY_OF_MONTH, -1);

                String fromString = yearmonDayFormat.format(fromCal.getTime());
                fromString = fromString + "T18:30:00.000Z";

                // The to date keeps its entered day; the calendar round trip does not change it.
                Date todate = dayMonthyearFormat.parse(toDate);
                Calendar toCal = Calendar.getInstance();
                toCal.setTime(todate);
                todate = toCal.getTime();

                String toString = yearmonDayFormat.format(todate);
                toString = toString + "T18:29:59.999Z";

                frag.from = fromString;
                frag.to = toString;

                // Trip counts first, then idle time, otherwise vehicle metrics; each branch sends
                // its request and marks its own custom flag and range in the filter.
                if (tripStats) {
                    frag.getTripStatistics(frag.from, frag.to);

                    frag.dashGpsFilter.setCustomTripDateSelected(true);
                    frag.dashGpsFilter.setTripCustomDateFrom(frag.from);
                    frag.dashGpsFilter.setTripCustomDateTo(frag.to);
                } else {
                    if (idealTimeSelected) {
                        frag.getIdealTime(frag.from, frag.to);

                        frag.dashGpsFilter.setCustomIdealTimeSelected(true);
                        frag.dashGpsFilter.setIdealCustomDateFrom(frag.from);
                        frag.dashGpsFilter.setIdealCustomDateTo(frag.to);

                    } else {
                        // Goes through setStaticHelper, which sets fromVM and toVM and then
                        // requests vehicle metrics.
                        frag.setStaticHelper(frag.from, frag.to);

                        frag.dashGpsFilter.setvMCustomDateSelected(true);
                        frag.dashGpsFilter.setvMCustomDateFrom(frag.from);
                        frag.dashGpsFilter.setvMCustomDateTo(frag.to);
                    }
                }

                String fromForTV = DateTimeUtils.getDateString(frmDate);
                String toForTV = DateTimeUtils.getDateString(todate);

                String customDate = fromForTV + " - " + toForTV;
                // The same three-way choice sets the matching label and stores it as that
                // section's custom label.
                if (tripStats) {
                    frag.tv_tripsSelectedDate.setText(customDate);
                    frag.dashGpsFilter.setTripCustomDate(customDate);
                } else {
                    if (idealTimeSelected) {
                        frag.tv_idealTime.setText(customDate);
                        frag.dashGpsFilter.setIdealCustomDate(customDate);
                    } else {
                        frag.tv_selectedDate.setText(customDate);
                        frag.dashGpsFilter.setvMCustomDate(customDate);
                    }
                }

                // One save records both the range and the label for the chosen section.
                frag.saveFilterState();

            } catch (ParseException e) {
                e.printStackTrace();
            }

            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Closes the custom sheet for trips, idle time or vehicle metrics with nothing changed.
     */
    private class DismissSheetClickListener implements View.OnClickListener {
        BottomSheetDialog mBottomSheetDialog;

        public DismissSheetClickListener(BottomSheetDialog mBottomSheetDialog) {
            this.mBottomSheetDialog = mBottomSheetDialog;
        }

        @Override
        public void onClick(View v) {
            mBottomSheetDialog.dismiss();
        }
    }

    /**
     * Same behaviour as ModeFromDateClickListener, used by the trips, idle time and vehicle
     * metrics sheet.
     */
    private class FromDateClickListener implements View.OnClickListener {
        DashBoard_Driver_Fragment frag;
        String fromText;

        public FromDateClickListener(DashBoard_Driver_Fragment frag, String fromText) {
            this.frag = frag;
            this.fromText = fromText;
        }

        @Override
        public void onClick(View v) {
            frag.fromDate = true;
            frag.toDate = false;
            frag.showDatePickerDialog(fromText);
        }
    }

    /**
     * Exactly one of these is true after a field tap, and onDateSet uses them to choose which
     * field receives the picked date; with both false the pick is dropped.
     */
    boolean fromDate = false;
    boolean toDate = false;

    /**
     * Opens a date picker on the given yyyy-MM-dd date with this fragment as the listener.
     */
    private void showDatePickerDialog(String dateText) {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                // On a parse failure date stays null, Calendar.setTime then throws, and the outer
                // catch logs the exception so no picker appears.
                date = sdf.parse(dateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, which is what DatePickerDialog expects, so the month
            // is passed unchanged.
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datepickerdialog = new DatePickerDialog(context, this, year, month, day);
            datepickerdialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Converts the picker's zero-based month, so day 7 of month index 2 becomes "7-3-<year>",
     * which is parsed and written back as "07-03-<year>" into whichever field the flags select.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String datetext = dayOfMonth + "-" + (month + 1) + "-" + year + "";
        try {
            Date selectedDate = sdf.parse(datetext);
            // The field references may point at a sheet already dismissed; the write still goes to
            // those views.
            if (fromDate) {
                if (et_fromDate != null)
                    et_fromDate.setText(sdf.format(selectedDate));
            } else if (toDate) {
                if (et_toDate != null)
                    et_toDate.setText(sdf.format(selectedDate));
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the vehicle metrics copies and requests through getVehicleMetrics, which sets the same
     * two fields again.
     */
    private void setStaticHelper(String from, String to) {
        this.fromVM = from;
        this.toVM = to;

        getVehicleMetrics(from, to);
    }

    /**
     * Reruns the full restore, which refetches every section, then stops the spinner at once
     * without waiting for replies; some success callbacks also stop it.
     */
    private class RestoreFilterRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        DashBoard_Driver_Fragment frag;

        public RestoreFilterRefreshListener(DashBoard_Driver_Fragment frag) {
            this.frag = frag;
        }

        @Override
        public void onRefresh() {
            frag.getfilterState();

            frag.swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Routes each tap by view id: the date cards open their range sheets, the count rows open list
     * screens with their section's range, and the four delay rows open the delay list with fixed
     * hour bounds.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.cv_vmDistance:
                gotoDistCountList();
                break;

            case R.id.cv_vm_datesFilter:
                openDateDialog();
                break;

            case R.id.cv_tripsDatesFilter:
                openTripStatsDateDialog();
                break;
            case R.id.linearArrivalWithinETA:
                gotoArrivalWithInETA("driver", "withInTime");
                break;
            case R.id.linear_arrival_outsideETA:
                gotoArrivalWithInETA("driver", "withOutTime");
                break;
            case R.id.cv_alertsTime:
                openAlertsDateDialog();
                break;
            case R.id.cv_ETAtime:
                openETADateDialog();
                break;
            case R.id.cv_idealTime:
                openIdealTimeDateDialog();
                break;
            case R.id.linear_destination:
                gotoAlertsList("driver", "Destination");
                break;
            case R.id.linear_geofence:
                gotoAlertsList("driver", "Geofence");
                break;
            case R.id.cv_idealTimeLayout:
                gotoIdealTimeList();
                break;
            case R.id.linear_phoneOff:
                gotoAlertsList("driver", "Phone-Off");
                break;
            case R.id.linear_distance:
                gotoAlertsList("driver", "Distance");
                break;
            case R.id.llETA24Hrs:
                // The second argument is the hour-range query for the bucket; the ">48" bucket
                // gives only a lower bound.
                gotoETADelayList("ETA Delay 24 Hrs", "from=0&to=24");
                break;
            case R.id.llETA24_36Hrs:
                gotoETADelayList("ETA Delay 24-36 Hrs", "from=24&to=36");
                break;
            case R.id.llETA36_48Hrs:
                gotoETADelayList("ETA Delay 36-48 Hrs", "from=36&to=48");
                break;
            case R.id.llETA48Hrs:
                gotoETADelayList("ETA Delay >48 Hrs", "from=48");
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the most recently opened range sheet; called at the start of every selection
     * callback, including restore replays, where it may dismiss nothing.
     */
    public void toggleBottomSheet() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the refresh spinner and fills whichever of the three values are present and not null;
     * a missing value keeps its previous text.
     */
    @Override
    public void onVehicleMetricsSuccess(JSONObject jsonObject) {
        if (swipe_refresh_layout != null)
            if (swipe_refresh_layout.isRefreshing())
                swipe_refresh_layout.setRefreshing(false);
        try {
            if (!jsonObject.isNull("totalMts")) {
                // Metres are divided by 1000 and rounded up, so 12,345 m becomes 12.345 and then
                // 13 before shortening.
                double distance = Math.ceil(jsonObject.getDouble("totalMts") / 1000.0);
                tv_kms.setText("" + currencyShortener.converterToKm(distance));
            }
            if (!jsonObject.isNull("movingDuration")) {
                // movingDuration is first read as an int; if that throws ClassCastException it is
                // read again as a long, and timeText is passed along with the value.
                try {
                    int time = jsonObject.getInt("movingDuration");
                    tv_time.setText("" + ValidationUtils.shortenTime(time, timeText));
                } catch (ClassCastException e) {

                    long time = jsonObject.getLong("movingDuration");
                    tv_time.setText("" + ValidationUtils.shortenTime(time, timeText));
                }

            }
            // Average speed is rounded to the nearest whole number before shortening, so 42.6
            // becomes 43.
            if (!jsonObject.isNull("calculatedAvgSpeed"))
                tv_speed.setText("" + currencyShortener.shorten(Math.round(jsonObject.getDouble("calculatedAvgSpeed"))));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every metric shows "0" on failure; the refresh spinner is not touched here.
     */
    @Override
    public void onVehicleMetricsFailure(int responseCode, String message) {
        tv_kms.setText("0");
        tv_time.setText("0");
        tv_speed.setText("0");
    }

    /**
     * Writes the three status counts in order; a missing key throws, so counts written before it
     * keep their new values and the rest keep their old text.
     */
    @Override
    public void onVehicleStatusSuccess(JSONObject jsonObject) {
        if (swipe_refresh_layout != null)
            if (swipe_refresh_layout.isRefreshing())
                swipe_refresh_layout.setRefreshing(false);
        try {
            tv_running.setText("" + jsonObject.get("activeCount").toString());
            tv_parked.setText("" + jsonObject.get("parkingCount").toString());
            tv_inactive.setText("" + jsonObject.get("inActiveCount").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the spinner and shows "0" for all three status counts.
     */
    @Override
    public void onVehicleStatusFailure(int responseCode, String message) {
        if (swipe_refresh_layout != null)
            swipe_refresh_layout.setRefreshing(false);
        tv_running.setText("0");
        tv_parked.setText("0");
        tv_inactive.setText("0");
    }

    /**
     * Only the first array element is read. A null array changes nothing, and an empty array shows
     * zeros.
     */
    @Override
    public void onTripsStatisticsSuccess(JSONArray jsonArray) {
        if (swipe_refresh_layout != null)
            if (swipe_refresh_layout.isRefreshing())
                swipe_refresh_layout.setRefreshing(false);
        if (jsonArray != null) {
            if (jsonArray.length() > 0) {

                int completedTrips = 0;
                int notCompletedTrips = 0;
                int totalTrips = 0;
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.has("InProgress"))
                        notCompletedTrips = jsonObject.getInt("InProgress");
                    if (jsonObject.has("totalCount"))
                        totalTrips = jsonObject.getInt("totalCount");
                    // Completed is the absolute difference, so total 10 with 3 in progress shows
                    // 7, and total 10 with 12 in progress shows 2 rather than a negative number; a
                    // missing key counts as 0.
                    completedTrips = Math.abs(totalTrips - notCompletedTrips);

                    tv_totalTrips.setText(String.valueOf(totalTrips));
                    tv_tripsInProgress.setText(String.valueOf(notCompletedTrips));
                    tv_tripsCompleted.setText(String.valueOf(completedTrips));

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
     * A failed trip request leaves the three trip labels unchanged.
     */
    @Override
    public void onTripsStatisticsFailed(int responseCode, String error) {
    }

    /**
     * Stops the spinner and shows the "data" string only when "success" is true; a missing
     * "success" throws and is caught, leaving the label unchanged.
     */
    @Override
    public void onIdealGpsSuccess(JSONObject response) {
        if (swipe_refresh_layout != null)
            swipe_refresh_layout.setRefreshing(false);
        try {
            if (response != null) {
                if (response.getBoolean("success")) {
                    if (response.has("data")) {

                        String data = response.getString("data");
                        if (data != null) {
                            tv_numValueIdealTime.setText(data);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "NA" for the idle time when the request fails.
     */
    @Override
    public void onIdealGpsFailure(int responseCode, String message) {
        if (swipe_refresh_layout != null)
            swipe_refresh_layout.setRefreshing(false);

        tv_numValueIdealTime.setText("NA");
    }

    /**
     * These callbacks belong to results this dashboard never requests or does not display, so each
     * one ignores its data.
     */
    @Override
    public void onBrnachPingsCountSuccess(int count) {
    }

    @Override
    public void onBrnachPingsCountFailed(int responerCode, String error) {
    }

    @Override
    public void onDistCountSuccess(JSONObject res) {

    }

    @Override
    public void onDistCountFailure(int responseCode, String error) {
    }

    @Override
    public void onDistMisMatchTimeSuccess(JSONObject res) {
    }

    @Override
    public void onDistMisMatchTimeFailure(int responseCode, String error) {
    }

    @Override
    public void onTransitTimeSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onTripsAgesSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onTripsAgesFailed(int responerCode, String error) {
    }

    @Override
    public void onTransitTimeFailure(int responerCode, String error) {
    }

    @Override
    public void onTripsOrgStatsSuccess(JSONArray response) {
    }

    @Override
    public void onTripsOrgStatsFailed(int responerCode, String error) {
    }

    @Override
    public void onTripsDateFilterSuccess(JSONArray response) {
    }

    @Override
    public void onTripsDateFilterFailed(int responerCode, String error) {
    }

    /**
     * Handles a range choice for the idle-time section; the flow matches onDateSelected, and
     * position 4 opens the custom sheet with idealTimeSelected set.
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
                    showCustomDateDialog(false, true);
                    break;

            }
            this.datePostionIdealTime = datePostionIdealTime;
            setIdealAdapterWithPosition();
        }
    }

    /**
     * Same range computation as getStatistics, ending in an idle-time request; it also writes the
     * shared from and to.
     */
    private void getIdealTimeWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -30);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -15);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";
        }

        getIdealTime(from, to);
    }

    /**
     * Keeps the range in fromIdeal and toIdeal, which gotoIdealTimeList forwards, before
     * requesting idle time for the "driver" type.
     */
    private void getIdealTime(String from, String to) {
        this.fromIdeal = from;
        this.toIdeal = to;

        new DashBoardHelper(getActivity(), this, branchSelected).getIdealTime(fromIdeal, toIdeal, "driver");
    }

    /**
     * Handles a range choice for the alert counts section; the flow matches onDateSelected, and
     * position 4 opens the "alerts" custom sheet.
     */
    @Override
    public void onAlertsDateSelected(int datePostionAlertsTime) {
        if (datePostionAlertsTime > -1) {
            toggleBottomSheet();
            tv_alertsTime.setText(statisticsItems[datePostionAlertsTime]);
            tv_alertsTime.setText(statisticsItems[datePostionAlertsTime]);
            dashGpsFilter.setCustomAlertsTimeSelected(false);
            dashGpsFilter.setAlertsDayType(statisticsItems[datePostionAlertsTime]);
            saveFilterState();
            switch (datePostionAlertsTime) {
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
            this.datePostionAlertsTime = datePostionAlertsTime;
            setAlertDatesAdapterWithPosition();
        }
    }

    /**
     * Same range computation as getStatistics, ending in an alert counts request; it also writes
     * the shared from and to.
     */
    private void getAlertsWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -30);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -15);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";
        }

        getAlertsCount(from, to);
    }

    @Override
    public void onAlertsSuccess(JSONObject jsonObject) {
        // A null reply changes no label; any exception while reading is printed and leaves the
        // labels as they were.
        if (jsonObject != null) {
            try {
                int destinationCount = 0;
                int distanceCount = 0;
                int geofrnceCount = 0;
                int phoneCount = 0;
                // The counts start at 0 and are always written back, so success false or a missing
                // "data" shows zeros. Distance is Periodic plus Fixed, and phone-off is "Phone
                // Switch Off" plus "Out Of Coverage". For example, Periodic 2 and Fixed 3 show 5.
                // Keys are matched exactly as written here.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    if (jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if (dataObj != null) {
                            if (dataObj.has("Periodic"))
                                distanceCount = dataObj.getInt("Periodic");
                            if (dataObj.has("Fixed"))
                                distanceCount = distanceCount + dataObj.getInt("Fixed");
                            if (dataObj.has("Destination"))
                                destinationCount = dataObj.getInt("Destination");
                            if (dataObj.has("Geofence"))
                                geofrnceCount = dataObj.getInt("Geofence");

                            if (dataObj.has("Phone Switch Off"))
                                phoneCount = dataObj.getInt("Phone Switch Off");

                            if (dataObj.has("Out Of Coverage"))
                                phoneCount = phoneCount + dataObj.getInt("Out Of Coverage");
                        }
                    }
                }

                tv_destinationCount.setText(String.valueOf(destinationCount));
                tv_distanceCount.setText(String.valueOf(distanceCount));
                tv_geofenceCount.setText(String.valueOf(geofrnceCount));
                tv_phoneOffCount.setText(String.valueOf(phoneCount));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All four alert counts show "0" when the request fails.
     */
    @Override
    public void onAlertsFailure(int responseCode, String message) {
        tv_destinationCount.setText(String.valueOf(0));
        tv_distanceCount.setText(String.valueOf(0));
        tv_geofenceCount.setText(String.valueOf(0));
        tv_phoneOffCount.setText(String.valueOf(0));
    }

    /**
     * Handles a range choice for the ETA arrival section; the flow matches onDateSelected, and
     * position 4 opens the "ETA" custom sheet.
     */
    @Override
    public void onETASelected(int datePositionETATime) {
        if (datePositionETATime > -1) {
            toggleBottomSheet();
            tvETATime.setText(statisticsItems[datePositionETATime]);
            dashGpsFilter.setCustomETATimeSelected(false);
            dashGpsFilter.setETADayType(statisticsItems[datePositionETATime]);
            saveFilterState();
            switch (datePositionETATime) {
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
            this.datePositionETATime = datePositionETATime;
            setETAAdapterWithPosition();
        }
    }

    /**
     * Same range computation as getStatistics, ending in an ETA count request; it also writes the
     * shared from and to.
     */
    private void getETAWithDates(int fromDays, int toDays) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (fromDays == 0 && toDays == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -1);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (fromDays == 0 && toDays == 7) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -7);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 30) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -30);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == 0 && toDays == 15) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";

            Calendar doj = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DAY_OF_MONTH, -15);
            from = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        if (fromDays == -1 && toDays == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            to = sdf.format(cal.getTime()) + "T18:29:59.999Z";
        }

        getETACount(from, to);
    }

    /**
     * Keeps the range in fromETACount and toETACount, which gotoArrivalWithInETA forwards, before
     * requesting the ETA counts for the "driver" type.
     */
    private void getETACount(String from, String to) {
        this.fromETACount = from;
        this.toETACount = to;

        new DashBoardHelper(getActivity(), this, branchSelected).getETACount(fromETACount, toETACount, "", "driver");
    }

    @Override
    public void onETACountSuccess(JSONObject response) {
        // The "true" entry feeds the within-ETA label and "false" feeds the outside one, and a
        // missing entry shows "0". Without "data", both labels keep their previous text.
        if (response.has("data")) {
            try {
                JSONObject dataObj = response.getJSONObject("data");
                if (dataObj.has("true"))
                    tvArrivalWithInETA.setText("" + dataObj.get("true"));
                else
                    tvArrivalWithInETA.setText("0");
                if (dataObj.has("false"))
                    tvArrivalOutsideETA.setText("" + dataObj.get("false"));
                else
                    tvArrivalOutsideETA.setText("0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both arrival labels show "0" when the request fails.
     */
    @Override
    public void onETACountFailure(int responseCode, String message) {
        tvArrivalWithInETA.setText("0");
        tvArrivalOutsideETA.setText("0");
    }

    /**
     * Each of the four delay callbacks writes only its own bucket label, so the buckets update
     * independently as their replies arrive.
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

    /**
     * A failed delay request leaves every bucket label showing its previous value.
     */
    @Override
    public void onETADelayCountFailure(int responseCode, String message) {

    }
}
