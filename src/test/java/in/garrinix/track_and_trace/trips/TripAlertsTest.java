/*
 * Robolectric tests that drive a trip's alerts screen through its views and then check both what
 * it shows and what the backend store holds. Each test copies a fixture trip under a new unique
 * id. With an empty alerts object the tabs start on the no-data view; with no override, the
 * fixture's saved distance alert is shown. alerts() opens the screen from the trip's row on a
 * given tab, and create() switches to another tab and starts a new alert. Saving goes through
 * onOptionsItemSelected with a menu_create item, and the tests wait for the store or the view to
 * catch up before asserting. tearDown removes the copies, so every test starts from the same
 * store.
 */
package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.DestinationAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.IdleTimeAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.OriginAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.PhoneOffAlertsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import stubs.backend.Store;

/** A trip's alerts: the saved ones are shown, edited and set, e-mail addresses checked. */
@RunWith(RobolectricTestRunner.class)
public class TripAlertsTest {

    /** The alerts of a trip, opened from its row, on the tab at position (the tab selected). */
    private static <T extends Fragment> T alerts(String uniqueId, Class<T> tab, int position) {
        // The copied trip is found by searching the active trips tab for its unique id, which must
        // match exactly one row.
        TripsFragment active = Trips.tab(TripsFragment.class);
        // Clicking the row's alert icon starts the alerts activity, and Trips.open then picks it
        // up as started from the trips activity.
        Trips.row(Trips.search(active, uniqueId, 1), uniqueId).findViewById(R.id.fa_viewAlert).performClick();
        AlertsTabsActivity screen = Trips.open(active.getActivity(), AlertsTabsActivity.class);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Asks for the options menu to be rebuilt now that another tab is selected.
        screen.invalidateOptionsMenu();
        // The condition is already true, so this call only lets pending main-thread work from the
        // tab switch run before the page is looked up.
        idleUntil(() -> true);
        // The class passed must be the fragment shown at the selected position, for example
        // Fixed_PeriodicAertsFragment at 0 and OriginAertsFragment at 1.
        return Trips.page(screen, tab);
    }

    @After
    public void tearDown() {
        // Copied trips would otherwise remain in the shared store, and later tests that look up
        // trips by unique id could find them.
        Trips.removeCopies();
    }

    /** Another tab of the same alerts screen, opened with the "create" button, an address added. */
    private static <T extends Fragment> T create(Fragment from, Class<T> tab, int position, String email) {
        ((TabLayout) from.getActivity().findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Lets the tab switch settle before the page is fetched, as in alerts().
        idleUntil(() -> true);
        T page = Trips.page(from.getActivity(), tab);
        View view = page.getView();
        // The no-data view is only reached when the trip has no alert of this tab's kind, so
        // create() is only used on trips copied with an empty alerts object.
        idleUntil(() -> view.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        // The create button turns the page into its edit form; the address typed next is added to
        // the form's list by the click on iv_addEmail.
        view.findViewById(R.id.fab_create).performClick();
        ((EditText) view.findViewById(R.id.et_email)).setText(email);
        view.findViewById(R.id.iv_addEmail).performClick();
        // Nothing is saved yet: the caller fills in the tab's own fields and then saves.
        return page;
    }

    @Test
    public void distanceAlertIsCreatedPausedResumedAndRemoved() throws Exception {
        // The empty alerts object overrides the fixture's alerts, so the first tab opens with no
        // saved alert.
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-DIST", new JSONObject().put("alerts", new JSONObject()));
        Fixed_PeriodicAertsFragment fixed = alerts("TST-DIST", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.fab_create).performClick();
        ((SwitchCompat) view.findViewById(R.id.switch_alertType)).setChecked(true);
        ((EditText) view.findViewById(R.id.et_distance)).setText("40");
        ((EditText) view.findViewById(R.id.et_email)).setText("ops@sharmaroadways.in");
        view.findViewById(R.id.iv_addEmail).performClick();
        // Saving calls the fragment's menu handler directly with a fake item instead of going
        // through a real toolbar menu.
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        // The view panel appears only after the save has returned and the saved alert is shown.
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        assertEquals("Periodic", ((TextView) view.findViewById(R.id.tv_alertType)).getText().toString());
        assertEquals("40", ((TextView) view.findViewById(R.id.tv_distance)).getText().toString());
        Store store = TestSupport.backend().store();
        // A newly created distance alert is stored with status "Active".
        assertEquals("Active", store.find("trips", id).getJSONObject("alerts").getString("distance_alerts_status"));

        // The actions switch mirrors the stored status: checked while the alert is Active.
        SwitchCompat actions = view.findViewById(R.id.switch_actions);
        assertTrue(actions.isChecked());
        // Pausing asks for confirmation first; the status changes only after the dialog's positive
        // button is clicked.
        actions.performClick();
        ((AlertDialog) Trips.sheet()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The optional getters keep the wait from throwing while the store has not been written
        // yet.
        idleUntil(() -> "Paused".equals(store.find("trips", id).optJSONObject("alerts").optString("distance_alerts_status")));
        // Lets the view refresh after the store change, so the switch shows the new status before
        // it is checked.
        Trips.settle();
        assertFalse(actions.isChecked());
        // Resuming needs no confirmation here: the test goes straight to waiting on the store.
        actions.performClick();
        idleUntil(() -> "Active".equals(store.find("trips", id).optJSONObject("alerts").optString("distance_alerts_status")));
        Trips.settle();
        // Delete asks for confirmation in a sheet, and its submit button carries out the removal.
        view.findViewById(R.id.iv_delete).performClick();
        Trips.sheet().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> view.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        // Every key containing "distance" is gone from alerts, not only the status.
        assertFalse(store.find("trips", id).getJSONObject("alerts").toString().contains("distance"));
    }

    @Test
    public void destinationPhoneOffAndIdleTimeAlertsAreSaved() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-TABS", new JSONObject().put("alerts", new JSONObject()));
        Store store = TestSupport.backend().store();
        Fragment fixed = alerts("TST-TABS", Fixed_PeriodicAertsFragment.class, 0);
        // Tab position 2 is the destination tab, and the address is already added to its list when
        // create() returns.
        DestinationAertsFragment destination = create(fixed, DestinationAertsFragment.class, 2, "gate@sharmaroadways.in");
        ((EditText) destination.getView().findViewById(R.id.et_distance)).setText("0.5");
        destination.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        idleUntil(() -> destination.getView().findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        assertEquals("0.5", ((TextView) destination.getView().findViewById(R.id.tv_distance)).getText().toString());

        // The phone-off alert needs only an address: it is saved right after create().
        PhoneOffAlertsFragment phoneOff = create(fixed, PhoneOffAlertsFragment.class, 3, "driver@sharmaroadways.in");
        phoneOff.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        idleUntil(() -> phoneOff.getView().findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        // A single address is shown exactly as entered.
        assertEquals("driver@sharmaroadways.in", ((TextView) phoneOff.getView().findViewById(R.id.tv_emails)).getText().toString());

        IdleTimeAertsFragment idle = create(fixed, IdleTimeAertsFragment.class, 4, "yard@sharmaroadways.in");
        View view = idle.getView();
        ((EditText) view.findViewById(R.id.et_hour)).setText("2");
        ((EditText) view.findViewById(R.id.et_minutes)).setText("30");
        ((EditText) view.findViewById(R.id.et_radius)).setText("1");
        idle.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        idleUntil(() -> store.find("trips", id).optJSONObject("alerts").has("idle_time_alerts_emails"));
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        // Hours and minutes are shown as decimals: "2" and "30" entered become "2.0 Hours 30.0
        // Minutes".
        assertEquals("2.0 Hours 30.0 Minutes", ((TextView) view.findViewById(R.id.tv_selectedTime)).getText().toString());

        JSONObject alerts = store.find("trips", id).getJSONObject("alerts");
        assertEquals(0.5, alerts.getDouble("destination_alerts_radius"), 0);
        assertEquals("gate@sharmaroadways.in", alerts.getJSONArray("destination_alerts_emails").getString(0));
        assertEquals("driver@sharmaroadways.in", alerts.getJSONArray("phone_off_alerts_emails").getString(0));
        // Minutes are stored under their own key as the integer 30.
        assertEquals(30, alerts.getInt("idle_time_alerts_minutes"));
        // no distance alert was set, so none is active
        assertFalse(alerts.has("distance_alerts_status"));
    }

    @Test
    public void savedDistanceAlertIsShownAndEdited() throws Exception {
        // Without an override, the copy keeps the fixture's saved distance alert, with one address
        // and the distances 50 and 100.
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ALERT", new JSONObject());
        Fixed_PeriodicAertsFragment fixed = alerts("TST-ALERT", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        assertEquals("ops@sharmaroadways.in", ((TextView) view.findViewById(R.id.tv_emails)).getText().toString());
        // Saved distances are joined with ", " on the view panel.
        assertEquals("50, 100", ((TextView) view.findViewById(R.id.tv_distance)).getText().toString());

        view.findViewById(R.id.iv_edit).performClick();
        // The edit icon switches the toolbar title to "Edit Alerts"; cancelling switches it back
        // to "Alerts", as the cancel test checks.
        assertEquals("Edit Alerts", ((Toolbar) fixed.getActivity().findViewById(R.id.tool_bar)).getTitle().toString());
        EditText email = view.findViewById(R.id.et_email);
        // An address whose domain has no dot is refused with an error on the field and is not
        // added to the list.
        email.setText("fleet@sharmaroadways");
        view.findViewById(R.id.iv_addEmail).performClick();
        assertEquals("Enter Valid E-mail Id", email.getError().toString());
        email.setText("fleet@sharmaroadways.in");
        view.findViewById(R.id.iv_addEmail).performClick();
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        Store store = TestSupport.backend().store();
        // Two addresses are expected, the saved one and the valid new one, which shows the refused
        // address was never added.
        idleUntil(() -> store.find("trips", id).optJSONObject("alerts").optJSONArray("distance_alerts_emails").length() == 2);
        JSONArray emails = store.find("trips", id).getJSONObject("alerts").getJSONArray("distance_alerts_emails");
        assertTrue(emails.toString().contains("fleet@sharmaroadways.in"));
    }

    @Test
    public void distanceOfOnlyADecimalPointIsRefused() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-POINT", new JSONObject().put("alerts", new JSONObject()));
        Fixed_PeriodicAertsFragment fixed = alerts("TST-POINT", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.fab_create).performClick();
        EditText distance = view.findViewById(R.id.et_distance);
        // A lone decimal point is the edge case: it is not empty, yet it is not a number either.
        distance.setText(".");
        // Adding the distance to the list refuses it as invalid.
        view.findViewById(R.id.iv_addDistance).performClick();
        assertEquals("Enter valid distance", distance.getError().toString());
        ((SwitchCompat) view.findViewById(R.id.switch_alertType)).setChecked(true);
        // Saving runs a separate check that reports the same input as zero, keeps the edit form
        // open and writes nothing.
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        assertEquals("Distance can't be 0", distance.getError().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.scrollView_edit).getVisibility());
        // No distance type in the store confirms that the save was rejected before anything was
        // stored.
        assertFalse(TestSupport.backend().store().find("trips", id).getJSONObject("alerts").has("distance_alerts_type"));
    }

    @Test
    public void cancelledEditShowsTheSavedDistanceAlertAgain() throws Exception {
        Trips.copy(Trips.ACTIVE_PHONE, "TST-CANCEL", new JSONObject());
        Fixed_PeriodicAertsFragment fixed = alerts("TST-CANCEL", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.iv_edit).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.scrollView_edit).getVisibility());
        // Cancel leaves the edit form for the saved alert's view, without saving.
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel));
        assertEquals(View.GONE, view.findViewById(R.id.scrollView_edit).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.linear_view).getVisibility());
        assertEquals("Alerts", ((Toolbar) fixed.getActivity().findViewById(R.id.tool_bar)).getTitle().toString());
    }

    @Test
    public void everyEmailOfADistanceAlertIsRemoved() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-NOMAIL", new JSONObject());
        Fixed_PeriodicAertsFragment fixed = alerts("TST-NOMAIL", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.iv_edit).performClick();
        // The edit form's e-mail list is filled from the saved alert and holds its one address.
        RecyclerView emails = Trips.rows(view.findViewById(R.id.recyclerViewEmails), 1, true);
        Trips.row(emails, "ops@sharmaroadways.in").findViewById(R.id.iv_remove).performClick();
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        Trips.settle();
        JSONObject alerts = TestSupport.backend().store().find("trips", id).getJSONObject("alerts");
        assertEquals(0, alerts.getJSONArray("distance_alerts_emails").length());
        assertEquals("9812345670", alerts.getJSONArray("distance_alerts_phone_numbers").getString(0));
        // An alert with no addresses shows empty text rather than a placeholder.
        assertEquals("", ((TextView) view.findViewById(R.id.tv_emails)).getText().toString());
    }

    @Test
    public void originAlertIsSetOnATripWithoutAlerts() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ORIGIN", new JSONObject().put("alerts", new JSONObject()));
        // Position 1 is the origin tab.
        OriginAertsFragment origin = alerts("TST-ORIGIN", OriginAertsFragment.class, 1);
        View view = origin.getView();
        idleUntil(() -> view.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.fab_create).performClick();
        ((EditText) view.findViewById(R.id.et_email)).setText("gate@sharmaroadways.in");
        view.findViewById(R.id.iv_addEmail).performClick();
        origin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        Store store = TestSupport.backend().store();
        idleUntil(() -> store.find("trips", id).optJSONObject("alerts").optJSONArray("origin_alerts_emails") != null);
        assertEquals("gate@sharmaroadways.in", store.find("trips", id).getJSONObject("alerts").getJSONArray("origin_alerts_emails").getString(0));
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        assertEquals("gate@sharmaroadways.in", ((TextView) view.findViewById(R.id.tv_emails)).getText().toString());
    }
}
