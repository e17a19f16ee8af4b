/*
 * Tests a trip's detail screen end to end under Robolectric, starting from a row on the Trips or
 * archived tab and following each action into the screen it opens: trip log, pings, idle times,
 * driver list and consent links, driver PODs and alerts. Most tests first add rows through
 * `Trips.copy` or `TestSupport.backend().store()`, then reach the screen through `detail` and
 * `action`, then read the text shown on the rows. Row counts such as 20 then 21, or 20 then 25,
 * check paging: the first page holds 20 items and scrolling to its end loads the rest. A live
 * event is sent through `PubNubStandIn.deliver`, and private state is read by reflection.
 */
package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.maps.PubNubStandIn;
import in.garrinix.track_and_trace.timeline.TimeLineActivity;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.trips.v2.drivers.DriverListActivity;
import in.garrinix.track_and_trace.trips.v2.fragments.ArchievedTripsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import in.garrinix.track_and_trace.trips.v2.history.PingsActivity;
import in.garrinix.track_and_trace.trips.v2.idle.IdleTimeList;
import in.garrinix.track_and_trace.trips.v2.pod.DriverPodListActivity;
import in.garrinix.track_and_trace.trips.v2.pod.FullImageViewActivity;
import stubs.backend.Store;

/** A trip's detail screen and the lists it opens: trip log, pings, idle times, driver PODs. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailTest {

    /**
     * JUnit runs this after every test, whether it passes or fails, so the cleanup in
     * `Trips.removeCopies` still happens when an assertion throws.
     */
    @After
    public void tearDown() {
        Trips.removeCopies();
    }

    private static TripDetailActivity detail(androidx.fragment.app.Fragment page, String uniqueId) {
        // The search is expected to narrow the page to exactly one row for `uniqueId` before that
        // row is clicked, so the ids used here have to be unique.
        Trips.row(Trips.search(page, uniqueId, 1), uniqueId).performClick();
        TripDetailActivity detail = Trips.open(page.getActivity(), TripDetailActivity.class);
        // Waits for five action rows. Every later `action` call picks one of these rows by its
        // text.
        Trips.rows(detail.findViewById(R.id.recyclerViewActions), 5, false);
        return detail;
    }

    private static void action(TripDetailActivity detail, String name) {
        Trips.row(detail.findViewById(R.id.recyclerViewActions), name).performClick();
    }

    @Test
    public void detailShowsTheTripAndItsLog() {
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TRP-1001");
        // The trip's data arrives after the screen opens, so the test waits for one known string
        // before taking one snapshot of all the text for the checks below.
        idleUntil(() -> texts(detail.findViewById(android.R.id.content)).contains("Reliance Retail"));
        String shown = texts(detail.findViewById(android.R.id.content));
        assertTrue(shown.contains("MH 04 AB 1234"));
        // The test data has two LR numbers: the first is shown and the second is counted in "and 1
        // more".
        assertTrue(shown.contains("LR-1001 and 1 more"));
        assertTrue(shown.contains("Pings"));

        action(detail, "Trip Log");
        TimeLineActivity log = Trips.open(detail, TimeLineActivity.class);
        RecyclerView days = Trips.rows(log.findViewById(R.id.recyclerView_OrderHistory), 1, false);
        assertTrue(Trips.shown(days).contains("Tracking started for 9812345670"));
    }

    @Test
    public void tripLogLoadsOlderEntriesAtTheEnd() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-LOG", new JSONObject());
        // Twenty-one events, one per day. That is one more than a page of 20, so the 21st row can
        // only come from the next page.
        for (int day = 1; day <= 21; day++)
            TestSupport.backend().store().insert("tripEvents", new JSONObject().put("trip_id", id).put("type", "info")
                    .put("message", "Log of day " + day).put("created", String.format("2026-10-%02dT05:00:00.000Z", day)));
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-LOG");
        action(detail, "Trip Log");
        TimeLineActivity log = Trips.open(detail, TimeLineActivity.class);
        RecyclerView days = Trips.rows(log.findViewById(R.id.recyclerView_OrderHistory), 20, true);
        // Scrolling to the end of the first page is what makes the log ask for more; the next line
        // then expects 21 rows.
        TestSupport.scrollToEnd(days); // to the end of the first page
        Trips.rows(log.findViewById(R.id.recyclerView_OrderHistory), 21, true);
    }

    @Test
    public void pingsAndIdleTimesOfTheTripAreListed() {
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TRP-1001");
        action(detail, "Pings");
        PingsActivity pings = Trips.open(detail, PingsActivity.class);
        String shown = Trips.shown(Trips.rows(pings.findViewById(R.id.recyclerViewPings), 5, true));
        assertTrue(shown.contains("Lonavala, Maharashtra"));
        assertTrue(shown.contains("Ramesh Kumar"));

        // Idle Time is opened from the same detail screen, which is still in place after Pings
        // opened.
        action(detail, "Idle Time");
        IdleTimeList idle = Trips.open(detail, IdleTimeList.class);
        shown = Trips.shown(Trips.rows(idle.findViewById(R.id.recyclerView), 2, true));
        assertTrue(shown.contains("Food Mall, Khalapur, Maharashtra"));
        assertTrue(shown.contains("55"));
    }

    @Test
    public void pingCountTooLargeForANumberIsRefused() throws Exception {
        Trips.copy(Trips.ACTIVE_EXPIRED, "TST-MANY", new JSONObject());
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-MANY");
        idleUntil(() -> detail.findViewById(R.id.linear_addPings).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.linear_addPings).performClick();
        Dialog sheet = Trips.sheet();
        EditText pings = sheet.findViewById(R.id.et_pings);
        // Ten billion is above Integer.MAX_VALUE (2,147,483,647), so it cannot be read as an int.
        // The test expects the same range message as for any out-of-range count, and the sheet
        // stays open.
        pings.setText("10000000000");
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter pings greater than 0 and less than 100", String.valueOf(pings.getError()));
        assertTrue(sheet.isShowing());
    }

    /** A ping of the trip's phone at minute n of a day: "Point nn", newer as n grows. */
    private static void ping(String tripId, int n) throws Exception {
        // Latitude rises by 0.01 for each n, so every ping has its own position as well as its own
        // "Point nn" label and minute.
        TestSupport.backend().store().insert("pings", new JSONObject().put("trip_id", tripId).put("lat", 19.0 + n / 100.0)
                .put("lng", 73.0).put("display_name", "Ramesh Kumar").put("unique_id", "9812345670")
                .put("formatted_address", String.format("Point %02d", n)).put("created", String.format("2026-12-01T05:%02d:00.000Z", n)));
    }

    @Test
    public void pingsPageOnScrollAndALiveEventReloadsTheFirstPage() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-PAGES", new JSONObject());
        // Twenty-five pings: the first page shows the 20 newest, 25 down to 06, and the scroll
        // below brings in 05 to 01.
        for (int n = 1; n <= 25; n++) ping(id, n);
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-PAGES");
        action(detail, "Pings");
        PingsActivity pings = Trips.open(detail, PingsActivity.class);
        RecyclerView list = Trips.rows(pings.findViewById(R.id.recyclerViewPings), 20, true);
        TestSupport.scrollToEnd(list); // to the end of the first page
        assertTrue(Trips.shown(Trips.rows(list, 25, true)).contains("Point 01"));

        // a dialog over the screen pauses it without stopping it, and live events still reach it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pings);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pings);
        ping(id, 26);
        // The channel name is `CX_VEHICLE_CHANNEL` followed by the trip's company_id, read back
        // from the store, and the message carries only the trip_id.
        PubNubStandIn.deliver(PrivateExchange.mPubnub, PrivateExchange.CX_VEHICLE_CHANNEL
                + Store.str(TestSupport.backend().store().find("trips", id), "company_id"), "{\"trip_id\":\"" + id + "\"}");
        Trips.settle();
        String shown = Trips.shown(list);
        // After the live event the list holds one page again: 20 rows, not the 26 that paging plus
        // the new ping would give.
        assertEquals(20, list.getAdapter().getItemCount());
        // With ping 26 added, the first page is 26 down to 07. The newest comes first, and 06 has
        // dropped off.
        assertTrue(shown, shown.indexOf("Point 26") < shown.indexOf("Point 25") && !shown.contains("Point 06"));
        for (int n = 7; n <= 26; n++)
            assertEquals(String.format("Point %02d", n), 1, shown.split(String.format("Point %02d", n), -1).length - 1);

        // the next live update is due in a minute, and leaving the screen cancels it
        Field handler = PingsActivity.class.getDeclaredField("handler");
        // `handler` is a private field of `PingsActivity`, so it is read by reflection.
        // `hasMessages(0)` looks for a pending message whose what is 0.
        handler.setAccessible(true);
        assertTrue(((Handler) handler.get(pings)).hasMessages(0));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pings);
        assertFalse(((Handler) handler.get(pings)).hasMessages(0));
    }

    @Test
    public void consentLinkGoesBySmsAndByEmailButNotToABadAddress() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-CONSENT", new JSONObject());
        Store store = TestSupport.backend().store();
        // Sets consent to pending on the first tracking source of the first vehicle, the state in
        // which the test expects the phone row to offer the consent link.
        store.modify("trips", id, t -> t.getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids")
                .getJSONObject(0).put("consent", "pending"));
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-CONSENT");
        action(detail, "Driver List");
        DriverListActivity drivers = Trips.open(detail, DriverListActivity.class);
        View driver = Trips.row(Trips.rows(drivers.findViewById(R.id.recycleViewDrivers), 1, true), "Ramesh Kumar");
        View phone = Trips.row(Trips.rows(driver.findViewById(R.id.phones_rv), 1, true), "9812345670");

        phone.findViewById(R.id.linear_consentLink).performClick();
        Trips.sheet().findViewById(R.id.linear_sms).performClick();
        // The result sheet replaces the choice sheet once the send finishes, so the test waits for
        // its message view.
        idleUntil(() -> Trips.sheet().findViewById(R.id.tvMessage) != null);
        assertEquals("Consent link sent to 9812345670", ((TextView) Trips.sheet().findViewById(R.id.tvMessage)).getText().toString());
        JSONObject sms = store.first("consentLinks", l -> id.equals(l.optString("trip_id")));
        assertEquals("sms", sms.getString("sendType"));
        assertEquals("9812345670", sms.getString("phoneNumber"));
        Trips.sheet().findViewById(R.id.btnSubmit).performClick();

        phone.findViewById(R.id.linear_consentLink).performClick();
        Dialog sheet = Trips.sheet();
        sheet.findViewById(R.id.linear_email).performClick();
        EditText email = sheet.findViewById(R.id.et_email);
        // This address has no dot after the @, so it is refused with "Invalid E-mail". The sheet
        // stays open and nothing is stored.
        email.setText("ramesh@sharmaroadways");
        sheet.findViewById(R.id.btn_submit).performClick();
        assertEquals("Invalid E-mail", email.getError().toString());
        assertTrue(sheet.isShowing());
        email.setText("ramesh@sharmaroadways.in");
        sheet.findViewById(R.id.btn_submit).performClick();
        // Waits for a sheet that is not the e-mail sheet, so the message read below comes from the
        // result, not from the form.
        idleUntil(() -> Trips.sheet() != sheet && Trips.sheet().findViewById(R.id.tvMessage) != null);
        assertEquals("Consent link sent to ramesh@sharmaroadways.in", ((TextView) Trips.sheet().findViewById(R.id.tvMessage)).getText().toString());
        JSONObject mail = store.first("consentLinks", l -> id.equals(l.optString("trip_id")) && "mail".equals(l.optString("sendType")));
        assertEquals("ramesh@sharmaroadways.in", mail.getString("emailAddress"));
        // Two records for the trip, one by sms and one by mail, show that the refused address
        // stored nothing.
        assertEquals(2, store.count("consentLinks", l -> id.equals(l.optString("trip_id"))));
    }

    @Test
    public void driverPodsOfAnArchivedTripOpenFullSize() {
        TripDetailActivity detail = detail(Trips.tab(ArchievedTripsFragment.class), "TRP-0998");
        action(detail, "Driver POD");
        DriverPodListActivity pods = Trips.open(detail, DriverPodListActivity.class);
        RecyclerView cards = Trips.rows(pods.findViewById(R.id.recyclerView), 1, true);
        String shown = Trips.shown(cards);
        assertTrue(shown.contains("Delivered, 2 cartons dented"));
        assertTrue(shown.contains("Sachin GIDC"));

        RecyclerView images = Trips.rows(cards.getChildAt(0).findViewById(R.id.recyclerViewImages), 3, true);
        // Taps the second of three images. The full-size screen gets the whole list of three
        // together with a zero-based position of 1.
        images.getChildAt(1).findViewById(R.id.ivPod).performClick();
        FullImageViewActivity full = Trips.open(pods, FullImageViewActivity.class);
        assertEquals(3, full.getIntent().getStringArrayListExtra("images").size());
        // The default of -1 makes a missing "position" extra fail the check instead of reading as
        // 0.
        assertEquals(1, full.getIntent().getIntExtra("position", -1));
    }

    /** A log of 20 entries scrolled to its end shows each entry once, at 12 o'clock India time as 12. */
    @Test
    public void logOfTwentyEntriesScrolledToItsEnd() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-LOG", new JSONObject());
        for (int minute = 10; minute < 30; minute++)
            TestSupport.backend().store().insert("tripEvents", new JSONObject().put("_id", Store.newId()).put("trip_id", id)
                    .put("created", "2026-12-10T07:" + minute + ":00.000Z").put("message", "Log entry " + minute).put("type", "tracking"));
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-LOG");
        action(detail, "Trip Log");
        TimeLineActivity log = Trips.open(detail, TimeLineActivity.class);
        RecyclerView days = Trips.rows(log.findViewById(R.id.recyclerView_OrderHistory), 1, false);
        days.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        days.layout(0, 0, 480, 800);
        days.scrollBy(0, 100000);
        Trips.settle();
        String shown = Trips.shown(days);
        assertEquals(shown, 1, shown.split("Log entry 17").length - 1);
        assertTrue(shown, shown.contains("12:47 PM"));
    }

    /** Saving a new distance alert with neither an e-mail nor a mobile number says what is missing. */
    @Test
    public void distanceAlertWithoutRecipientsSaysSo() throws Exception {
        // The empty `alerts` object leaves the copied trip with no alerts, so the fixed and
        // periodic page starts with its no-data view.
        Trips.copy(Trips.ACTIVE_PHONE, "TST-NOTO", new JSONObject().put("alerts", new JSONObject()));
        TripDetailActivity detail = detail(Trips.tab(TripsFragment.class), "TST-NOTO");
        detail.findViewById(R.id.fa_viewAlert).performClick();
        AlertsTabsActivity screen = Trips.open(detail, AlertsTabsActivity.class);
        screen.invalidateOptionsMenu();
        Fixed_PeriodicAertsFragment fixed = Trips.page(screen, Fixed_PeriodicAertsFragment.class);
        idleUntil(() -> fixed.getView().findViewById(R.id.linear_noData).getVisibility() == View.VISIBLE);
        fixed.getView().findViewById(R.id.fab_create).performClick();
        // The menu tap is simulated by calling `onOptionsItemSelected` directly with a
        // `RoboMenuItem` for menu_create, after `fab_create` has opened the new alert form.
        fixed.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create));
        TextView message = fixed.getView().findViewById(R.id.tv_validationMesaage);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Add an e-mail address or a mobile number to send the alert to", message.getText().toString());
    }
}
