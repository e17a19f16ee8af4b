/*
 * Hosts the dashboard screen, choosing which of three tracking views (phone, GPS device or driver
 * app) fills the frame container and remembering that choice along with an optional branch filter.
 * intilizeViews reads the stored enrollment type, organisation id and client-admin flag, calls
 * checkPreferences to set the enabled-source flags, binds the views, requests the notification
 * count and finally calls getFilterState. getFilterState picks the starting source by calling
 * performClick on one of the switch labels. Each switch click goes through onClick, which updates
 * the selection flags, persists them with saveFilterState and swaps in a new child fragment
 * carrying the selected branch. The branch comes back from BranchListActivity through
 * onActivityResult, and the notification badge is refreshed by a broadcast receiver registered
 * between onStart and onStop.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Driver_Fragment;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Gps_Fragment;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Sim_Fragment;
import in.garrinix.track_and_trace.dashboard.model.DashFilter;
import in.garrinix.track_and_trace.notification.NotificationsListActivity;
import in.garrinix.track_and_trace.preferences.Preferences;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardNewFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Context context;
    TextView tvUsage, tvStatement;
    TextView tvPhoneSwitch, tvGpsSwitch, tvDriverSwitch;
    /**
     * Selection state persisted as JSON under "pref_dash_filters"; getFilterState assigns it on
     * every path before any performClick, because the click handlers call saveFilterState, which
     * writes into it.
     */
    DashFilter dashFilter;
    private String OrgId = "";
    FrameLayout frameContainer;
    boolean phoneSelected = false, gpsSelected = false, driverSelected = false;

    /**
     * Branch handed to every child fragment under the "branch" key; it is set from the saved
     * filter, from the BranchListActivity result, or reset to a new Branch when the filter is
     * cleared.
     */
    private Branch branchSelected;
    /*Views*/
    ImageView iv_dashFilter, iv_branchClear;
    TextView tv_FilterCount;
    CardView cv_branchName;
    TextView tv_branchName;

    private StorageUtils storageUtils;
    private String enrollmentType;

    /**
     * Enabled-source flags start false and are only ever set to true, by checkPreferences; they
     * decide which switch labels are shown and which one is clicked first.
     */
    private boolean isPhoneTrackingEnabled = false, isGpsEnabled = false, isDriverAppEnabled = false;

    //Notification
    private ImageView iv_notification;
    private TextView tv_notificationCount;
    private NotificationReceiver notificationReceiver;
    /**
     * Last count passed to setNotificationCount, kept alongside the badge text.
     */
    private int mNotificationCount = 0;
    /**
     * True only when a branches preference with key "enabled" holds boolean true; together with
     * isClientAdmin it governs the branch filter icon and whether a saved branch is restored.
     */
    private boolean branchModule = false;
    private boolean isClientAdmin;

    public DashBoardNewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated and stored before intilizeViews runs, since every findViewById
        // there goes through this field.
        view = inflater.inflate(R.layout.dashboard_container, container, false);
        this.context = getActivity();

        intilizeViews();

        return view;
    }

    /**
     * Sets the source flags from the preference lists held by PrivateExchange; enrollmentType must
     * already be loaded, so this runs only from intilizeViews after the storage reads.
     */
    private void checkPreferences(){
        // Any enrollment type other than "exchange" (case-insensitive) uses the stored
        // preferences; "exchange" turns on all three sources and leaves branchModule false.
        if(!enrollmentType.equalsIgnoreCase("exchange")) {

            if (PrivateExchange.getPreferencesPhoneTracking() != null) {
                ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
                if (preferencesArrayList.size() > 0) {
                    for (int i = 0; i < preferencesArrayList.size(); i++) {
                        Preferences preference = preferencesArrayList.get(i);
                        // A source counts as enabled as soon as one entry has key "enabled" and a
                        // true boolean value; for example a list holding a false "enabled" entry
                        // followed by a true one ends with the flag true, and the loop stops at
                        // the true entry.
                        if (preference != null && preference.getKey() != null && preference.getKey().equalsIgnoreCase("enabled")) {
                            if (preference.isValueBoolean()) {
                                isPhoneTrackingEnabled = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (PrivateExchange.getPreferencesGps() != null) {
                ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesGps();
                if (preferencesArrayList.size() > 0) {
                    for (int i = 0; i < preferencesArrayList.size(); i++) {
                        Preferences preference = preferencesArrayList.get(i);
                        if (preference != null && preference.getKey() != null && preference.getKey().equalsIgnoreCase("enabled")) {
                            if (preference.isValueBoolean()) {
                                isGpsEnabled = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (PrivateExchange.getPreferencesDriverApp() != null) {
                ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesDriverApp();
                if (preferencesArrayList.size() > 0) {
                    for (int i = 0; i < preferencesArrayList.size(); i++) {
                        Preferences preference = preferencesArrayList.get(i);
                        if (preference != null && preference.getKey() != null && preference.getKey().equalsIgnoreCase("enabled")) {
                            if (preference.isValueBoolean()) {
                                isDriverAppEnabled = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Same search as above for the branch module, which sets branchModule instead of a
            // source flag.
            if (PrivateExchange.getPreferencesBranches() != null) {
                ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesBranches();
                if (preferencesArrayList.size() > 0) {
                    for (int i = 0; i < preferencesArrayList.size(); i++) {
                        Preferences preference = preferencesArrayList.get(i);

                        if (preference.getKey().equalsIgnoreCase("enabled") && preference.isValueBoolean()) {
                            branchModule = true;
                            break;
                        }
                    }
                }
            }
        }else{
            // For example, with "exchange" stored, all three flags become true, so getFilterState
            // later takes its all-sources path and may restore a saved selection.
            isPhoneTrackingEnabled = true;
            isGpsEnabled = true;
            isDriverAppEnabled = true;
        }
    }

    /**
     * Order matters here: the storage values and checkPreferences must come before the visibility
     * rules below, and getFilterState must come last because it clicks the switch labels, which
     * need their listeners already attached.
     */
    private void intilizeViews() {
        storageUtils = new StorageUtils(context, "my_prefs");
        // enrollmentType defaults to an empty string here and is compared directly in
        // checkPreferences and below.
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", "");
        // Read with an empty default; this method does not use it again.
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        checkPreferences();

        // Child fragments are placed into this container by the showXxx methods.
        frameContainer =  view.findViewById(R.id.frameContainer);

        tvPhoneSwitch = view.findViewById(R.id.tvPhoneSwitch);
        tvGpsSwitch = view.findViewById(R.id.tvGpsSwitch);
        tvDriverSwitch = view.findViewById(R.id.tvDriverAppSwitch);

        tvDriverSwitch.setOnClickListener(this);
        tvPhoneSwitch.setOnClickListener(this);
        tvGpsSwitch.setOnClickListener(this);

        iv_notification = view.findViewById(R.id.iv_notification);
        tv_notificationCount = view.findViewById(R.id.tv_notificationCount);
        iv_notification.setOnClickListener(this);

        iv_dashFilter = view.findViewById(R.id.iv_dashFilter);
        tv_FilterCount = view.findViewById(R.id.tv_FilterCount);
        iv_dashFilter.setOnClickListener(this);
        tv_FilterCount.setVisibility(View.GONE);

        cv_branchName = view.findViewById(R.id.cv_branchName);
        tv_branchName =  view.findViewById(R.id.tv_branchName);
        cv_branchName.setOnClickListener(this);

        iv_branchClear =  view.findViewById(R.id.iv_branchClear);
        iv_branchClear.setOnClickListener(this);


        // The branch chip starts hidden and is shown only once a branch with a name is restored or
        // chosen.
        cv_branchName.setVisibility(View.GONE);

        // The filter icon requires both client-admin rights and the branch module; the check below
        // additionally hides it for exchange enrollment, and enableSources may change it again.
        if(!isClientAdmin || !branchModule){
            iv_dashFilter.setVisibility(View.GONE);
        }

        if (enrollmentType.equalsIgnoreCase("exchange")) {
            iv_dashFilter.setVisibility(View.GONE);
        }else {
            if(isClientAdmin && branchModule) {
                iv_dashFilter.setVisibility(View.VISIBLE);
            }
        }

        // Starts an asynchronous request; the badge is updated later on the response callback.
        getNotificationCount();

        // Restores the saved selection and opens the first child fragment through a simulated
        // click.
        getFilterState();
    }

    /**
     * Shows the switch labels for enabled sources and clicks one of them; called from
     * getFilterState for non-exchange enrollment, and also when a saved filter exists but not all
     * three sources are enabled, so the saved source choice is not used then.
     */
    private void enableSources(){
        if(isDriverAppEnabled){
            tvDriverSwitch.setVisibility(View.VISIBLE);
        }else{
            tvDriverSwitch.setVisibility(View.GONE);
        }
        if(isPhoneTrackingEnabled || isGpsEnabled) {
            if(isClientAdmin && branchModule) {
                iv_dashFilter.setVisibility(View.VISIBLE);
            }else{
                iv_dashFilter.setVisibility(View.GONE);
            }

            // Phone wins when both phone and GPS are on; phoneSelected is set before the click,
            // though the click handler sets it again.
            if (isPhoneTrackingEnabled && isGpsEnabled) {
                phoneSelected = true;
                tvPhoneSwitch.performClick();
                tvPhoneSwitch.setVisibility(View.VISIBLE);
                tvGpsSwitch.setVisibility(View.VISIBLE);

            } else if (isPhoneTrackingEnabled && !isGpsEnabled) {
                phoneSelected = true;
                tvPhoneSwitch.performClick();
                tvPhoneSwitch.setVisibility(View.VISIBLE);
                tvGpsSwitch.setVisibility(View.GONE);

            } else if (!isPhoneTrackingEnabled && isGpsEnabled) {
                // For example, phone off, GPS on, driver on: the phone label is hidden, GPS is
                // shown and clicked, and the driver-only block below is skipped because GPS is on.
                tvPhoneSwitch.setVisibility(View.GONE);
                tvGpsSwitch.setVisibility(View.VISIBLE);
                phoneSelected = false;
                tvGpsSwitch.performClick();
            }
        }else{
            iv_dashFilter.setVisibility(View.GONE);
            tvPhoneSwitch.setVisibility(View.GONE);
            tvGpsSwitch.setVisibility(View.GONE);
        }

        // Driver-only case: the driver label is opened as the sole view and the filter icon is
        // made visible regardless of the admin and branch checks above.
        if(!isPhoneTrackingEnabled && !isGpsEnabled && isDriverAppEnabled){
            iv_dashFilter.setVisibility(View.VISIBLE);
            tvDriverSwitch.performClick();
        }
    }

    /**
     * Sends an authenticated GET to the base URL plus "users/notifications/count" through the
     * shared Volley queue; the response is expected as {"data":{"count":n}}, where n feeds the
     * badge.
     */
    private void getNotificationCount() {
        try {
            String apiName = PrivateExchange.getBaseUrl() + "users/notifications/count";

            PrivateExchange.getmInstance().getmRequestQueue().add(PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "data" object or "count" value throws JSONException, which is
                        // printed and leaves the badge as it was.
                        JSONObject data = response.getJSONObject("data");

                        int notificationCount = data.getInt("count");

                        setNotificationCount(notificationCount);

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network and server errors are ignored, so the badge keeps its previous value.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, apiName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the count and shows it on the badge; zero or a negative count hides the badge instead
     * of showing "0".
     */
    private void setNotificationCount(int count) {
        mNotificationCount = count;
        if (tv_notificationCount != null) {
            if (count > 0) {
                tv_notificationCount.setText(String.valueOf(count));
                tv_notificationCount.setVisibility(View.VISIBLE);
            } else {
                tv_notificationCount.setVisibility(View.GONE);
            }
        }
    }

    private void gotoNotifications() {
        Intent intent = new Intent(context, NotificationsListActivity.class);
        // Request code 900 is matched in onActivityResult, which refetches the count only when the
        // activity also returns result code 900.
        startActivityForResult(intent, 900);
    }

    private void gotoBranchList() {
        Intent intent = new Intent(context, BranchListActivity.class);
        Bundle bundle = new Bundle();
        // Passes the current branch so the list can show it as selected; the activity must return
        // result code 1000 with a "branch" extra for the choice to apply.
        bundle.putParcelable("branch", branchSelected);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);


    }
    /**
     * Handles the three source switches, the notification icon, the filter icon, the branch chip
     * and its clear button; each source case updates the selection flags before saveFilterState so
     * the stored JSON reflects the new choice.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notification:
                PrivateExchange.getmInstance().logCustom("DashBoardFragment: View Notifications");
                gotoNotifications();
                break;
            case R.id.tvDriverAppSwitch:
                driverSelected = true;
                // Exactly one source flag is true after this case, which is what onActivityResult
                // and the clear button rely on to re-open the same view.
                phoneSelected= gpsSelected = false;
                saveFilterState();
                showDriverViews();
                // The selected label gets white text on the dashboard colour and the other two get
                // the inverse, giving a segmented-control look.
                tvDriverSwitch.setTextColor(v.getResources().getColor(R.color.colorWhite));
                tvGpsSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvGpsSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                tvDriverSwitch.setBackgroundColor(v.getResources().getColor(R.color.dashboard_color));

                tvPhoneSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvPhoneSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                break;

            case R.id.tvGpsSwitch:
                phoneSelected = false;
                gpsSelected = true;
                driverSelected = false;
                saveFilterState();
                showGpsViews();
                tvPhoneSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvPhoneSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                tvGpsSwitch.setTextColor(v.getResources().getColor(R.color.colorWhite));
                tvGpsSwitch.setBackgroundColor(v.getResources().getColor(R.color.dashboard_color));
                tvDriverSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvDriverSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                break;
            // This case changes phoneSelected and gpsSelected and leaves driverSelected as it was.
            case R.id.tvPhoneSwitch:
                phoneSelected = true;
                gpsSelected = false;
                saveFilterState();
                showPhoneView();
                tvPhoneSwitch.setTextColor(v.getResources().getColor(R.color.colorWhite));
                tvGpsSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvGpsSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                tvPhoneSwitch.setBackgroundColor(v.getResources().getColor(R.color.dashboard_color));
                tvDriverSwitch.setTextColor(v.getResources().getColor(R.color.dashboard_color));
                tvDriverSwitch.setBackgroundColor(v.getResources().getColor(R.color.colorWhite));
                break;
            case R.id.iv_dashFilter:
                PrivateExchange.getmInstance().logCustom("Dashboard: View Filter ");
                gotoBranchList();
                break;

            // Hides the branch chip and badge, replaces the branch with a new Branch
            // (saveFilterState stores no branch when its name or id is null), then re-clicks the
            // active source so its fragment reloads without the filter.
            case R.id.iv_branchClear:
                PrivateExchange.getmInstance().logCustom("Dashboard: Branches Cleared");
                tv_FilterCount.setVisibility(View.GONE);
                tv_branchName.setText("");
                cv_branchName.setVisibility(View.GONE);
                branchSelected = new Branch();
                saveFilterState();
                if(phoneSelected){
                    tvPhoneSwitch.performClick();
                }else if(gpsSelected){
                    tvGpsSwitch.performClick();
                }else if(driverSelected){
                    tvDriverSwitch.performClick();
                }
                break;

            // Tapping the branch chip opens the same branch list as the filter icon.
            case R.id.cv_branchName:
                PrivateExchange.getmInstance().logCustom("Dashboard: View branches ");
                gotoBranchList();
        }

    }

    /**
     * Replaces the container with a fresh GPS fragment carrying the branch; the transaction uses
     * the activity's fragment manager, and any exception, such as the fragment being detached, is
     * printed and the view left unchanged.
     */
    private void showGpsViews() {
        try {
            DashBoard_Gps_Fragment dashBoard_gps_fragment = new DashBoard_Gps_Fragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("branch",branchSelected);
            dashBoard_gps_fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, dashBoard_gps_fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showGpsViews, but for the driver app fragment.
     */
    private void showDriverViews() {
        try {
            DashBoard_Driver_Fragment dashBoard_driver_fragment = new DashBoard_Driver_Fragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("branch",branchSelected);
            dashBoard_driver_fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, dashBoard_driver_fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showGpsViews, but for the phone tracking fragment.
     */
    private void showPhoneView() {
        try {
            DashBoard_Sim_Fragment dashBoard_sim_fragment = new DashBoard_Sim_Fragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("branch",branchSelected);
            dashBoard_sim_fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer, dashBoard_sim_fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request and result codes must match: 1000/1000 applies a chosen branch, 900/900 refreshes
     * the notification count.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000 &&  resultCode == 1000){
            if(data != null) {
                Bundle bundle = data.getExtras();

                if (bundle.containsKey("branch")) {
                    Branch branch = bundle.getParcelable("branch");
                    // A branch is applied only when it is present and has a name; it is then saved
                    // and the active source is re-clicked so the current child fragment is rebuilt
                    // with the new branch.
                    if (branch != null && branch.getName() != null && !branch.equals("")) {
                        cv_branchName.setVisibility(View.VISIBLE);
                        tv_branchName.setText(branch.getName());
                        branchSelected = branch;
                        tv_FilterCount.setVisibility(View.VISIBLE);
                        saveFilterState();
                        if(phoneSelected){
                            tvPhoneSwitch.performClick();
                        }else if(gpsSelected){
                            tvGpsSwitch.performClick();
                        }else if(driverSelected){
                            tvDriverSwitch.performClick();
                        }

                    }
                }
            }

        }
        if(requestCode == 900 && resultCode == 900){
            getNotificationCount();
        }



    }

    /**
     * Subscribes to EventBus and registers the notification broadcast receiver; any registration
     * failure is printed and the fragment carries on without the receiver.
     */
    @Override
    public void onStart() {
        subscribe();
        try {
            IntentFilter filter = new IntentFilter();
            // The receiver listens for this action with the default category; each matching
            // broadcast triggers a fresh count request.
            filter.addAction("in.garrinix.privateexchange.intent.action.NOTIFICATION_LISTENER");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            notificationReceiver = new NotificationReceiver();
            context.registerReceiver(notificationReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Unregisters the receiver registered in onStart and drops the EventBus subscription.
     */
    @Override
    public void onStop() {
        context.unregisterReceiver(notificationReceiver);
        unsubscribe();
        super.onStop();
    }

    /**
     * The subscription is also dropped on pause; onStart subscribes again, and the isRegistered
     * checks keep repeated calls harmless.
     */
    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();
    }

    /**
     * Registers only when not already registered, so repeated onStart calls do not raise a
     * duplicate-registration error; any EventBusException is logged through PrivateExchange.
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
     * Mirrors subscribe, unregistering only when registered, since both onPause and onStop call
     * it.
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
     * Rebuilds the selection from the stored JSON filter and opens the matching view; every path
     * leaves dashFilter non-null before a click can reach saveFilterState.
     */
    private void getFilterState() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context);
        }
        // An empty string means nothing is saved yet, which leads to the final else below with a
        // new DashFilter.
        String stringFilter = storageUtils.getStringValue("pref_dash_filters", "");
        if (!stringFilter.equalsIgnoreCase("")) {
            dashFilter = (new Gson()).fromJson(stringFilter, DashFilter.class);
            if(dashFilter != null) {
                // The saved branch is restored only for client admins with the branch module, and
                // is shown on the chip only when both its id and name are set; otherwise the
                // branch is reset to a new Branch.
                if(isClientAdmin && branchModule){
                    if (dashFilter.getBranch() != null) {
                        branchSelected = dashFilter.getBranch();
                        if (branchSelected.get_id() != null && branchSelected.getName() != null) {
                            cv_branchName.setVisibility(View.VISIBLE);
                            tv_branchName.setText(branchSelected.getName());
                            tv_FilterCount.setVisibility(View.VISIBLE);
                        }

                    }
                }else{
                    branchSelected = new Branch();
                }

                // The saved source choice is honoured only when all three sources are enabled; for
                // example, a saved GPS selection with phone tracking off goes to enableSources,
                // which then picks from the enabled sources instead.
                if(isPhoneTrackingEnabled && isGpsEnabled && isDriverAppEnabled){
                    tvPhoneSwitch.setVisibility(View.VISIBLE);
                    tvGpsSwitch.setVisibility(View.VISIBLE);
                    if(dashFilter.isPhoneSelected()){
                        phoneSelected = true;
                        gpsSelected = false;
                        driverSelected = false;
                        tvPhoneSwitch.performClick();
                    }else if(dashFilter.isGpsSelected()){
                        phoneSelected = false;
                        gpsSelected = true;
                        driverSelected = false;
                        tvGpsSwitch.performClick();
                    }else if(dashFilter.isDriverSelected()){
                        driverSelected = true;
                        gpsSelected = false;
                        phoneSelected = false;
                        tvDriverSwitch.performClick();
                    }
                }else if(!enrollmentType.equalsIgnoreCase("exchange")) {
                    enableSources();
                }else{
                    phoneSelected = true;
                    tvPhoneSwitch.performClick();
                }

            }else {
                // A stored value that Gson turns into null starts over with an empty filter, just
                // like having no stored value.
                dashFilter = new DashFilter();

                if(!enrollmentType.equalsIgnoreCase("exchange")) {
                    enableSources();

                }else{
                    phoneSelected = true;
                    tvPhoneSwitch.performClick();
                }

            }
        }else {
            dashFilter = new DashFilter();
                if(!enrollmentType.equalsIgnoreCase("exchange")) {
                enableSources();
            }else{
                phoneSelected = true;
                tvPhoneSwitch.performClick();
            }
        }

        if(dashFilter == null){
            dashFilter = new DashFilter();
        }


    }
    /**
     * Copies the current branch and the three selection flags into dashFilter and writes it back
     * as JSON; dashFilter must be non-null when this runs.
     */
    private void saveFilterState(){
        // When branchSelected is null, the branch already held by the filter is left unchanged;
        // otherwise a branch without both a name and an id is stored as no branch.
        if (branchSelected != null) {
            if (branchSelected.getName() != null && branchSelected.get_id() != null) {
                dashFilter.setBranch(branchSelected);
            } else {
                dashFilter.setBranch(null);
            }
        }

        dashFilter.setGpsSelected(gpsSelected);
        dashFilter.setDriverSelected(driverSelected);
        dashFilter.setPhoneSelected(phoneSelected);

        // Serialised with a new Gson each time and read back by getFilterState under the same key.
        String stringFilter = (new Gson()).toJson(dashFilter);
        Log.d("stringFilter:",stringFilter);
        storageUtils.setValue("pref_dash_filters", stringFilter);
    }

    /*Receivers*/
    public class NotificationReceiver extends BroadcastReceiver {

        /**
         * Fired for the action registered in onStart; refetches the notification count so the
         * badge follows server-side changes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            getNotificationCount();
        }
    }
}
