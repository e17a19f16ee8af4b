/*
 * Tests the Trips tab under Robolectric: the active list, its search box and quick-filter sheet,
 * and the filter screen with its status, driver status, tracking status, alert status and date
 * pickers. Each test adds trips through `Trips.copy` when the seeded data is not enough, reaches a
 * list, changes one filter and then waits with `idleUntil` for the shown rows to change. `filter`
 * and `pick` put together the common path from the active list into the filter screen and through
 * a picker and back. A last test checks the registration and elapsed-time formatting helpers
 * directly.
 */
package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.status.AlertStatusListActivity;
import in.garrinix.track_and_trace.status.DriverStatusListActivity;
import in.garrinix.track_and_trace.status.StatusListActivity;
import in.garrinix.track_and_trace.status.TrackingStatusListActivity;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.PhoneOffAlertsFragment;
import in.garrinix.track_and_trace.trips.v2.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;
import stubs.backend.Store;

/** The Trips tab: active and archived lists, search, quick filters and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class TripListsTest {

    /**
     * Runs after every test, pass or fail, so the cleanup in `Trips.removeCopies` is not skipped
     * when an assertion throws.
     */
    @After
    public void tearDown() {
        Trips.removeCopies();
    }

    /** The filter screen, opened from the active list; it starts with the list's status, In Progress. */
    private static TripFilterActivity filter() {
        TripsFragment active = Trips.tab(TripsFragment.class);
        active.getView().findViewById(R.id.iv_search).performClick();
        return Trips.open(active.getActivity(), TripFilterActivity.class);
    }

    /** Ticks the row labelled label in the picker the chip opens, and comes back with it. */
    private static void pick(TripFilterActivity filter, int chip, Class<? extends Activity> picker, String label) {
        Trips.settle();
        filter.findViewById(chip).performClick();
        Activity screen = Trips.open(filter, picker);
        // Waits for at least two picker rows, then clicks the row's `tv_name` view rather than the
        // row itself. `Trips.back` then returns to the filter screen.
        Trips.row(Trips.rows(screen.findViewById(R.id.recyclerViewStatusList), 2, false), label).findViewById(R.id.tv_name).performClick();
        Trips.back(filter, screen);
    }

    @Test
    public void activeTripsAreListedSearchedAndFilteredByStatus() {
        TripsFragment active = Trips.tab(TripsFragment.class);
        RecyclerView list = Trips.rows(active.getView().findViewById(R.id.tripsRecycleview), 3, false);
        assertTrue(Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
        // The active list shows in-progress and completed trips. TRP-0998 belongs to the archived
        // tab.
        assertFalse(Trips.shown(list).contains("TRP-0998"));

        Trips.settle();
        ((EditText) active.getView().findViewById(R.id.search_device)).setText("sitapura");
        idleUntil(() -> Trips.shown(list).contains("TRP-1002") && !Trips.shown(list).contains("TRP-1001"));
        assertEquals(String.valueOf(list.getAdapter().getItemCount()),
                ((TextView) active.getView().findViewById(R.id.tv_count)).getText().toString());

        Trips.settle();
        ((EditText) active.getView().findViewById(R.id.search_device)).setText("");
        // Clearing the search must bring back the full list before the quick filter is tried, so
        // the two filters are not mixed.
        idleUntil(() -> Trips.shown(list).contains("TRP-1001"));
        Trips.settle();
        active.getView().findViewById(R.id.ic_filter).performClick();
        RecyclerView chips = Trips.rows(Trips.sheet().findViewById(R.id.recyclerViewDates), 3, true);
        // Picking the Completed chip in the quick-filter sheet hides in-progress TRP-1001 and
        // keeps TRP-1003.
        Trips.row(chips, "Completed").findViewById(R.id.tv_filter).performClick();
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
    }

    @Test
    public void aRowReusedForATripWithoutAnEtaDoesNotKeepTheEtaOfTheTripBefore() throws Exception {
        String eta = "2026-12-16T12:00:00.000Z";
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ETA", new JSONObject()); // newest, so the first row
        TestSupport.backend().store().modify("trips", id, t -> {
            JSONArray stops = t.getJSONArray("trip_location_ids");
            // Only the last stop of the copied trip gets an ETA, and the expected text is made by
            // the same `DateTimeUtils` method the row uses.
            stops.getJSONObject(stops.length() - 1).put("eta_estimated", eta);
        });
        TripsFragment active = Trips.tab(TripsFragment.class);
        RecyclerView list = Trips.rows(active.getView().findViewById(R.id.tripsRecycleview), 4, false);
        // Expanding the row is what shows the ETA line that the next check reads.
        Trips.row(list, "TST-ETA").findViewById(R.id.arrow).performClick();
        String shown = DateTimeUtils.getTimeForTripNewLine(eta);
        assertTrue(Trips.shown(list), Trips.shown(list).contains(shown));

        // the first row, still expanded, now shows TRP-1002, whose last stop has no ETA
        RecyclerView found = Trips.search(active, "TRP-1002", 1);
        assertTrue(Trips.shown(found), Trips.shown(found).contains("TRP-1002"));
        // The row is expanded and reused for a trip with no ETA, and it must not keep the text
        // bound for TST-ETA.
        assertFalse(Trips.shown(found), Trips.shown(found).contains(shown));
    }

    @Test
    public void gpsFilterAfterASecondPageStartsFromTheFirstTrip() throws Exception {
        // Twenty copies are the newest trips, so they fill the first page of 20 and push the
        // seeded TRP trips onto the next page.
        for (int n = 1; n <= 20; n++)
            Trips.copy(Trips.ACTIVE_PHONE, String.format("TST-PAGE%02d", n), new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        RecyclerView list = Trips.rows(active.getView().findViewById(R.id.tripsRecycleview), 20, true);
        Trips.settle();
        TestSupport.scrollToEnd(list); // to the end of the first page
        // Scrolling loads the second page, so at least 21 rows show before the GPS filter is set.
        Trips.rows(list, 21, false);

        Trips.settle();
        active.getView().findViewById(R.id.ic_filter).performClick();
        ((android.widget.CheckBox) Trips.sheet().findViewById(R.id.cb_gps)).setChecked(true);
        Trips.settle();
        String shown = Trips.shown(list);
        // After the GPS box is ticked, the list must start again from the first trip that matches:
        // TRP-1002 shows, and neither TRP-1001 nor any copy is left from the earlier pages.
        assertTrue(shown, shown.contains("TRP-1002") && !shown.contains("TRP-1001") && !shown.contains("TST-PAGE"));
    }

    @Test
    public void filterScreenNarrowsByThePickedStatus() {
        TripsFragment active = Trips.tab(TripsFragment.class);
        active.getView().findViewById(R.id.iv_search).performClick();
        TripFilterActivity filter = Trips.open(active.getActivity(), TripFilterActivity.class);
        // it opens with the list's status, In Progress
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 2, false);
        assertTrue(Trips.shown(list).contains("TRP-1001"));
        assertFalse(Trips.shown(list).contains("TRP-1003"));

        Trips.settle();
        filter.findViewById(R.id.linear_status).performClick();
        StatusListActivity statuses = Trips.open(filter, StatusListActivity.class);
        Trips.row(Trips.rows(statuses.findViewById(R.id.recyclerViewStatusList), 3, true), "Completed").performClick();
        Trips.back(filter, statuses);
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
        assertEquals("Completed", ((TextView) filter.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void showAllAfterADateRangeListsOlderTripsAgain() throws Exception {
        // 30 × 86,400,000 ms is 2,592,000,000. That is larger than an int can hold, so the L
        // suffix makes the product a long before it is multiplied.
        Trips.copy(Trips.ACTIVE_PHONE, "TST-OLD", new JSONObject().put("created", Store.iso(System.currentTimeMillis() - 30 * 86_400_000L)));
        TripFilterActivity filter = filter();
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 3, false);
        assertTrue(Trips.shown(list).contains("TST-OLD"));
        // The same steps run for each range: with "7 Days" the 30-day-old copy must be hidden, and
        // with "Show All" it must be back. The assertion message includes the range and the shown
        // text.
        for (String range : new String[]{"7 Days", "Show All"}) {
            Trips.settle();
            filter.findViewById(R.id.linear_dates).performClick();
            Trips.row(Trips.rows(Trips.sheet().findViewById(R.id.recyclerViewDates), 6, true), range).performClick();
            Trips.settle();
            String shown = Trips.shown(list);
            assertEquals(range + ":\n" + shown, range.equals("Show All"), shown.contains("TST-OLD"));
        }
    }

    @Test
    public void filterScreenNarrowsByDriverStatus() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-LOADING", new JSONObject());
        // Sets "Loading" as the driver status on the first tracking source of the first vehicle,
        // the value the picker then selects.
        TestSupport.backend().store().modify("trips", id, t -> t.getJSONArray("trip_vehicle_ids").getJSONObject(0)
                .getJSONArray("tracking_source_ids").getJSONObject(0).put("driver_status", "Loading"));
        TripFilterActivity filter = filter();
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 3, false);
        pick(filter, R.id.linearDriverStatus, DriverStatusListActivity.class, "Loading");
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TST-LOADING"));
        assertEquals("Loading", ((TextView) filter.findViewById(R.id.tvDriverStatus)).getText().toString());
    }

    @Test
    public void filterScreenNarrowsByTrackingStatus() throws Exception {
        Trips.copy(Trips.ACTIVE_EXPIRED, "TST-PENDING", new JSONObject().put("status", "In Progress")); // consent pending
        TripFilterActivity filter = filter();
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 3, false);
        // The picker is left on the row labelled "Consent pending". TRP-1001 must drop from the
        // list and the copied trip must stay.
        pick(filter, R.id.linear_trackingStatus, TrackingStatusListActivity.class, "Consent pending");
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TST-PENDING"));
        assertEquals("Consent pending", ((TextView) filter.findViewById(R.id.tv_trackingStatus)).getText().toString());
    }

    @Test
    public void tripWhoseDistanceAlertIsRemovedLeavesTheActiveAlerts() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ALERTS", new JSONObject()); // a distance and an origin alert
        TripFilterActivity filter = filter();
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 3, false);
        pick(filter, R.id.linear_alertStatus, AlertStatusListActivity.class, "Active");
        // TRP-1002 has no active alert, so it leaves the list once the Active alert status is
        // picked.
        idleUntil(() -> !Trips.shown(list).contains("TRP-1002"));
        assertTrue(Trips.shown(list).contains("TST-ALERTS"));
        // The label reads "Alert Active", not the picker row's own text "Active".
        assertEquals("Alert Active", ((TextView) filter.findViewById(R.id.tv_alertStatus)).getText().toString());

        Trips.settle();
        Trips.row(list, "TST-ALERTS").findViewById(R.id.fa_viewAlert).performClick();
        AlertsTabsActivity alerts = Trips.open(filter, AlertsTabsActivity.class);
        View fixed = Trips.page(alerts, Fixed_PeriodicAertsFragment.class).getView();
        idleUntil(() -> fixed.findViewById(R.id.linear_view).getVisibility() == View.VISIBLE);
        // Deletes the distance alert shown on the fixed and periodic page, confirms in the sheet,
        // and waits for the page's no-data view.
        fixed.findViewById(R.id.iv_delete).performClick();
        Trips.sheet().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> fixed.findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        // then another alert is set: the whole set is saved again
        ((TabLayout) alerts.findViewById(R.id.tabLayout)).getTabAt(3).select();
        idleUntil(() -> true);
        PhoneOffAlertsFragment phoneOff = Trips.page(alerts, PhoneOffAlertsFragment.class);
        idleUntil(() -> phoneOff.getView().findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        phoneOff.getView().findViewById(R.id.fab_create).performClick();
        ((EditText) phoneOff.getView().findViewById(R.id.et_email)).setText("driver@sharmaroadways.in");
        // The typed address is added to the list with `iv_addEmail` before saving. Saving is
        // simulated with the menu_create item.
        phoneOff.getView().findViewById(R.id.iv_addEmail).performClick();
        phoneOff.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        Store store = TestSupport.backend().store();
        // Waits until the backend's copy of the trip holds the phone-off e-mails, so the list
        // refresh below reads the saved alerts.
        idleUntil(() -> store.find("trips", id).optJSONObject("alerts").has("phone_off_alerts_emails"));
        Trips.settle();
        Trips.back(filter, alerts);
        // Back on the filter screen, the list still filtered to Active must drop TST-ALERTS and
        // keep TRP-1001.
        idleUntil(() -> !Trips.shown(list).contains("TST-ALERTS"));
        assertTrue(Trips.shown(list).contains("TRP-1001"));
    }

    /** A registration reads the same however it was typed, and a long time counts months of 30 days. */
    @Test
    public void registrationsAndLongTimesReadRight() {
        assertEquals("MH 12 AB 1234", ValidationUtils.getRegistrationFormat("MH 12 AB 1234"));
        // A registration typed without spaces, "DL1C1234", comes out spaced as "DL 1 C 1234", the
        // same form as one typed with spaces.
        assertEquals("DL 1 C 1234", ValidationUtils.getRegistrationFormat("DL1C1234"));
        // 400 days in milliseconds is 34,560,000,000. At 30 days a month, 400 / 30 is 13.3, which
        // reads as 13 months.
        double days400 = 400 * 86_400_000.0;
        assertEquals("13 Months", ValidationUtils.historyTime(days400));
        assertEquals("13", ValidationUtils.shortenTime(days400));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC+5:30"));
        // A timestamp 400 days back, formatted with a trailing Z, is expected to read as "13
        // months ago".
        assertEquals("13 months ago", ValidationUtils.getLastTime(format.format(new Date(System.currentTimeMillis() - (long) days400)), true));
    }
}
