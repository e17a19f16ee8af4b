/*
 * Exercises the dashboard home under Robolectric: switching tabs, the trip counters, the branch
 * filter and the notification bell. Each test gets a fresh Dash that is logged in as admin before
 * and cleaned after. Tests read the current counts first and assert the change, so they hold
 * whatever trips the store already has. Results of the screens opened from the dashboard are
 * handed back by hand with receiveResult.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.notification.NotificationsListActivity;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Driver_Fragment;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Gps_Fragment;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Sim_Fragment;

/** The dashboard home: its tabs, and the trip statistics every tab opens with. */
@RunWith(RobolectricTestRunner.class)
public class DashboardHomeTest {
    private Dash dash;

    @Before
    public void setUp() {
        // Built before login, so the India time zone is already in place when the dashboard
        // computes its day ranges.
        dash = new Dash();
        dash.login();
    }

    @After
    public void tearDown() {
        // Removes the records the test inserted and restores the time zone.
        dash.clean();
    }

    /** The home screen opens on the phone tab; the GPS and driver tabs swap it, and the choice is kept. */
    @Test
    public void tabsSwitchTheDashboardAndTheChoiceIsKept() {
        // The phone tab is the first one shown.
        assertTrue(dash.tab() instanceof DashBoard_Sim_Fragment);
        dash.view(R.id.tvGpsSwitch).performClick();
        // Waits for the fragment swap and for its counter to load, since tapping only starts the
        // change.
        idleUntil(() -> dash.tab() instanceof DashBoard_Gps_Fragment && dash.shown(R.id.tv_running));
        dash.view(R.id.tvDriverAppSwitch).performClick();
        idleUntil(() -> dash.tab() instanceof DashBoard_Driver_Fragment && dash.shown(R.id.tv_running));
        // The tab choice is stored as JSON under pref_dash_filters in my_prefs, so it survives a
        // restart of the screen.
        String saved = new StorageUtils(dash.home, "my_prefs").getStringValue("pref_dash_filters", "");
        assertTrue(saved, saved.contains("\"isDriverSelected\":true") && saved.contains("\"isGpsSelected\":false"));
    }

    /**
     * A phone trip created today counts as in progress, and once ended as completed; a
     * custom range submitted without dates is refused and the counts stay.
     */
    @Test
    public void tripStatisticsCountTripsCreatedAndEnded() throws Exception {
        // Baselines taken before the insert, so the assertions below hold whatever trips already
        // exist.
        int total = Integer.parseInt(dash.text(R.id.tv_totalTrips));
        int running = Integer.parseInt(dash.text(R.id.tv_tripsInProgress));
        int done = Integer.parseInt(dash.text(R.id.tv_tripsCompleted));
        dash.insert("trips", Dash.trip("dash-trip-0501", "phone"));
        // Position 0 is Today; picking it makes the dashboard query again, which counts the new
        // trip.
        dash.pickDate(dash.home, R.id.cv_tripsDatesFilter, 0);
        // changes waits until the total differs, then the new value must be exactly one more.
        assertEquals(String.valueOf(total + 1), dash.changes(R.id.tv_totalTrips, String.valueOf(total)));
        assertEquals(String.valueOf(running + 1), dash.text(R.id.tv_tripsInProgress));

        // Ended directly in the store; picking Today again reloads the counts.
        dash.store.update("trips", "dash-trip-0501", new JSONObject().put("isActive", false).put("status", "Completed"));
        dash.pickDate(dash.home, R.id.cv_tripsDatesFilter, 0);
        assertEquals(String.valueOf(done + 1), dash.changes(R.id.tv_tripsCompleted, String.valueOf(done)));
        // In progress falls back to its baseline, because the trip moved to completed.
        assertEquals(String.valueOf(running), dash.text(R.id.tv_tripsInProgress));

        // Position 4 is Custom, which opens a dialog with from and to fields.
        dash.pickDate(dash.home, R.id.cv_tripsDatesFilter, 4);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_fromDate) != null);
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.et_fromDate)).setText("");
        ((EditText) custom.findViewById(R.id.et_toDate)).setText("");
        // Submitted with both fields empty.
        custom.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> !custom.isShowing());
        // The dialog closes and the card's label reads Custom.
        assertEquals("Custom", dash.text(R.id.tv_tripsSelectedDate));
        // The total is unchanged at baseline plus one, so no empty range was queried.
        assertEquals(String.valueOf(total + 1), dash.text(R.id.tv_totalTrips));
    }

    /**
     * A branch picked on the branch list narrows the dashboard to the trips shown to that
     * branch; clearing it widens it again.
     */
    @Test
    public void branchFilterNarrowsTheDashboard() throws Exception {
        // Baseline taken before the extra trip is added.
        String all = dash.text(R.id.tv_totalTrips);
        // This trip is visible only to places-branch-04, the record BranchListTest picks as Pune
        // Cross-dock.
        dash.insert("trips", Dash.trip("dash-trip-0201", "phone").put("visible_to", new JSONArray().put("places-branch-04")));
        dash.view(R.id.iv_dashFilter).performClick();
        BranchListActivity branches = TestSupport.next(dash.home, BranchListActivity.class);
        RecyclerView list = branches.findViewById(R.id.recyclerViewBranchList);
        idleUntil(() -> Dash.rows(list).contains("Pune Cross-dock"));
        // The row is found by its text rather than its position, because its position depends on
        // name order.
        for (int i = 0; i < list.getChildCount(); i++)
            if (Dash.rows(list.getChildAt(i)).contains("Pune Cross-dock")) list.getChildAt(i).performClick();
        branches.onBackPressed();
        // The branch list's result is handed back to home as it would come from
        // startActivityForResult.
        shadowOf(dash.home).receiveResult(new Intent(dash.home, BranchListActivity.class), shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        // A total of 1 means only the trip visible to that branch is counted.
        idleUntil(() -> dash.text(R.id.tv_branchName).equals("Pune Cross-dock") && dash.text(R.id.tv_totalTrips).equals("1"));

        dash.view(R.id.iv_branchClear).performClick();
        // Clearing hides the branch card and restores the full count: the first baseline plus the
        // trip added here.
        idleUntil(() -> dash.view(R.id.cv_branchName).getVisibility() == View.GONE && dash.shown(R.id.tv_totalTrips)
                && dash.text(R.id.tv_totalTrips).equals(String.valueOf(Integer.parseInt(all) + 1)));
    }

    /**
     * A new notification (its broadcast) updates the bell's unread count; the bell
     * opens the notifications, and coming back reads the count again.
     */
    @Test
    public void bellCountsUnreadNotificationsAndOpensThem() throws Exception {
        // Notifications unread before the test, marked unread again in finally, because opening
        // the list can mark them read.
        java.util.List<JSONObject> unread = dash.store.list("notifications", n -> !n.optBoolean("read"));
        try {
            dash.insert("notifications", new JSONObject().put("_id", "dash-notif-01").put("userId", "64b7f0c2a1e4d50012c0a101")
                    .put("title", "Trip").put("content", "DASH-0301 reached Pune").put("created", Dash.ago(0)).put("read", false));
            // The action the home screen listens on for new notifications; it makes the screen
            // read the unread count again.
            dash.home.sendBroadcast(new Intent("in.garrinix.privateexchange.intent.action.NOTIFICATION_LISTENER"));
            // Expected badge value computed from the store after the insert, for the user id of
            // the logged-in admin.
            int count = dash.store.count("notifications", n -> "64b7f0c2a1e4d50012c0a101".equals(n.optString("userId")) && !n.optBoolean("read"));
            idleUntil(() -> dash.text(R.id.tv_notificationCount).equals(String.valueOf(count)));
            dash.view(R.id.iv_notification).performClick();
            NotificationsListActivity list = TestSupport.next(dash.home, NotificationsListActivity.class);
            idleUntil(() -> TestSupport.texts(list.findViewById(R.id.rv_notifications)).contains("DASH-0301 reached Pune"));
            list.finish();
            // Handing a result back for the notifications screen makes home read the count again;
            // with nothing unread, the badge is hidden.
            shadowOf(dash.home).receiveResult(new Intent(dash.home, NotificationsListActivity.class), shadowOf(list).getResultCode(), null);
            idleUntil(() -> dash.view(R.id.tv_notificationCount).getVisibility() == View.GONE);
        } finally {
            // Only the notifications that were unread before are reset; the test's own
            // notification is removed by clean.
            for (JSONObject n : unread) dash.store.update("notifications", n.getString("_id"), new JSONObject().put("read", false));
        }
    }
}
