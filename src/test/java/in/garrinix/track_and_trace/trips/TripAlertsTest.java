package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.OriginAertsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import stubs.backend.Store;

/** A trip's alerts: the saved ones are shown, edited and set, e-mail addresses checked. */
@RunWith(RobolectricTestRunner.class)
public class TripAlertsTest {

    /** The alerts of a trip, opened from its row, on the tab at position (the tab selected). */
    private static <T extends Fragment> T alerts(String uniqueId, Class<T> tab, int position) {
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, uniqueId, 1), uniqueId).findViewById(R.id.fa_viewAlert).performClick();
        AlertsTabsActivity screen = Trips.open(active.getActivity(), AlertsTabsActivity.class);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(position).select();
        screen.invalidateOptionsMenu();
        idleUntil(() -> true);
        return Trips.page(screen, tab);
    }

    @After
    public void tearDown() {
        Trips.removeCopies();
    }

    @Test
    public void savedDistanceAlertIsShownAndEdited() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ALERT", new JSONObject());
        Fixed_PeriodicAertsFragment fixed = alerts("TST-ALERT", Fixed_PeriodicAertsFragment.class, 0);
        View view = fixed.getView();
        idleUntil(() -> view.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        assertEquals("ops@sharmaroadways.in", ((TextView) view.findViewById(R.id.tv_emails)).getText().toString());
        assertEquals("50, 100", ((TextView) view.findViewById(R.id.tv_distance)).getText().toString());

        view.findViewById(R.id.iv_edit).performClick();
        assertEquals("Edit Alerts", ((Toolbar) fixed.getActivity().findViewById(R.id.tool_bar)).getTitle().toString());
        EditText email = view.findViewById(R.id.et_email);
        email.setText("fleet@sharmaroadways");
        view.findViewById(R.id.iv_addEmail).performClick();
        assertEquals("Enter Valid E-mail Id", email.getError().toString());
        email.setText("fleet@sharmaroadways.in");
        view.findViewById(R.id.iv_addEmail).performClick();
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        Store store = TestSupport.backend().store();
        idleUntil(() -> store.find("trips", id).optJSONObject("alerts").optJSONArray("distance_alerts_emails").length() == 2);
        JSONArray emails = store.find("trips", id).getJSONObject("alerts").getJSONArray("distance_alerts_emails");
        assertTrue(emails.toString().contains("fleet@sharmaroadways.in"));
    }

    @Test
    public void originAlertIsSetOnATripWithoutAlerts() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ORIGIN", new JSONObject().put("alerts", new JSONObject()));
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
