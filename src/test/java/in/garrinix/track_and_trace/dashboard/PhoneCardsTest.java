/*
 * Checks the cards on the home screen's phone tab against records that each test inserts through
 * Dash. Each test reads a card's figure, inserts trips, alerts or other records, and makes the
 * card load again, either by picking date option 0 on the card or by reload(), which taps the
 * phone tab again. It then waits for the figure to move from the value read before and opens the
 * card's drill-down list to find the records there. Paging tests insert 21 records, so the first
 * page of 20 is full and scrolling to the end must fetch the rest. Every wait goes through
 * idleUntil, because Volley's answers are delivered on the main looper.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;

/**
 * The phone tab's cards, each against records of the test's own: the card's figure moves when
 * they are in the store, and its drill-down list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCardsTest {
    /**
     * A fresh helper for each test; its home field is the logged-in home screen that starts every
     * drill-down list.
     */
    private Dash dash;

    @Before
    public void setUp() {
        dash = new Dash();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, as @After methods do.
        dash.clean();
    }

    /** The card's figure once it has loaded. */
    private int count(int id) {
        // Waiting for the card to be shown first keeps parseInt from reading the text before the
        // figure has loaded; a figure that is not a plain integer throws.
        idleUntil(() -> dash.shown(id));
        return Integer.parseInt(dash.text(id));
    }

    /** The phone tab built again (its tab picked once more), loaded afresh. */
    private void reload(int id, String expected) {
        // The condition is equality with the expected text, so a figure that moves by a different
        // amount fails only when the 20 s wait runs out.
        dash.view(R.id.tvPhoneSwitch).performClick();
        idleUntil(() -> dash.text(id).equals(expected));
    }

    private static String list(Activity screen) {
        return texts(screen.findViewById(R.id.recyclerViewVehicleList));
    }

    /** The NumberPickers under a view, in layout order (the month picker's month, then year). */
    private static void pickers(View view, List<NumberPicker> found) {
        // A picker's own children are not searched, so only the pickers themselves are added.
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), found);
    }

    private static String title(Activity screen) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }

    /** An idle stop of today adds to the idle time, and the idle list shows it. */
    @Test
    public void idleTimeCardAndList() throws Exception {
        dash.login();
        // Kept as text and checked with changes(), not parsed as an integer like the counting
        // cards.
        String before = dash.text(R.id.tv_numValueIdealTime);
        JSONObject trip = dash.insert("trips", Dash.trip("dash-trip-0901", "phone"));
        // Dash.ago takes minutes, so the stop runs from 30 to 5 minutes ago: 25 minutes, which the
        // list must print as "25 mins".
        dash.insert("idleTimes", new JSONObject().put("_id", "dash-idle-0901").put("trip_id", "dash-trip-0901")
                .put("trackingSourceId", Dash.source(trip).getString("_id")).put("startTime", Dash.ago(30))
                .put("endTime", Dash.ago(5)).put("formattedAddress", "Khopoli Toll"));
        // Picking option 0 on the card's date chooser makes it query again, now with the new stop
        // in the store.
        dash.pickDate(dash.home, R.id.cv_idealTime, 0);
        dash.changes(R.id.tv_numValueIdealTime, before);
        dash.view(R.id.cv_idealTimeLayout).performClick();
        IdleTimeListActivity idle = TestSupport.next(dash.home, IdleTimeListActivity.class);
        idleUntil(() -> list(idle).contains("Khopoli Toll"));
        // The row shows the plate (carrying the trip's number suffix), the driver's phone, the
        // origin, the drop and the idle duration, one per line.
        assertTrue(list(idle), list(idle).contains("MH01DB0901\n9000011111\nDash Origin dash-trip-0901\nDash Drop dash-trip-0901\n25 mins"));
    }

    /** A destination alert of today counts on its tile, and the tile lists it. */
    @Test
    public void alertTilesAndTheirList() throws Exception {
        dash.login();
        int destinations = count(R.id.tv_destinationCount);
        dash.insert("trips", Dash.trip("dash-trip-1001", "phone"));
        // The type Destination and mode phone place this alert on the destination tile; it was
        // created one minute ago.
        dash.insert("alerts", new JSONObject().put("_id", "dash-alert-1001").put("company_id", Dash.COMPANY)
                .put("trip_id", "dash-trip-1001").put("mode", "phone").put("type", "Destination").put("created", Dash.ago(1)));
        dash.pickDate(dash.home, R.id.cv_alertsTime, 0);
        // count() inside the condition waits for the tile and parses it again on each pass.
        idleUntil(() -> count(R.id.tv_destinationCount) == destinations + 1);
        dash.view(R.id.linear_destination).performClick();
        AlertsCountListActivity alerts = TestSupport.next(dash.home, AlertsCountListActivity.class);
        idleUntil(() -> list(alerts).contains("DASH-TRIP-1001"));
        // The alert row shows the trip id in upper case, then the plate and the origin; the
        // driver's name and phone follow further down.
        assertTrue(list(alerts), list(alerts).contains("DASH-TRIP-1001\nMH01DB1001\nDash Origin dash-trip-1001"));
        assertTrue(list(alerts), list(alerts).contains("Dash Driver\n9000011111"));
    }

    /** A trip that arrived after its ETA counts outside it, and the outside list shows it. */
    @Test
    public void etaArrivalsCardAndList() throws Exception {
        dash.login();
        int outside = count(R.id.tv_arrival_outsideETA);
        // ETA 50 minutes ago and end 10 minutes ago give 50 − 10 = 40 minutes past the ETA, which
        // is the "+40 mins" checked below.
        dash.insert("trips", Dash.trip("dash-trip-1101", "phone").put("isActive", false).put("status", "Completed")
                .put("eta_estimated", Dash.ago(50)).put("time_end", Dash.ago(10)));
        dash.pickDate(dash.home, R.id.cv_ETAtime, 0);
        idleUntil(() -> count(R.id.tv_arrival_outsideETA) == outside + 1);
        dash.view(R.id.linear_arrival_outsideETA).performClick();
        ETACountListActivity eta = TestSupport.next(dash.home, ETACountListActivity.class);
        idleUntil(() -> list(eta).contains("DASH-TRIP-1101"));
        assertEquals("Arrival Outside ETA", title(eta));
        assertTrue(list(eta), list(eta).contains("+40 mins"));
    }

    /** A trip 30 hours past its ETA counts in the 24-36 hours tile, whose list shows it. */
    @Test
    public void etaDelayTilesAndList() throws Exception {
        dash.login();
        int late = count(R.id.tv_ETA_24to36Hrs);
        // An ETA 30 × 60 minutes ago is 30 hours late, which falls in the 24-36 hours band and
        // prints as "1 day 6 hrs" (24 + 6).
        dash.insert("trips", Dash.trip("dash-trip-1201", "phone").put("eta_estimated", Dash.ago(30 * 60)));
        // This tile is made to load again by rebuilding the tab, not by a date pick.
        reload(R.id.tv_ETA_24to36Hrs, String.valueOf(late + 1));
        dash.view(R.id.llETA24_36Hrs).performClick();
        ETADelayListActivity delays = TestSupport.next(dash.home, ETADelayListActivity.class);
        idleUntil(() -> list(delays).contains("DASH-TRIP-1201"));
        assertEquals("ETA Delay 24-36 Hrs", title(delays));
        assertTrue(list(delays), list(delays).contains("1 day 6 hrs"));
    }

    /** A phone whose consent is pending is counted, and the awaiting list shows its number. */
    @Test
    public void consentAwaitingCountAndList() throws Exception {
        dash.login();
        int awaiting = count(R.id.tv_consentAwaitingCount);
        JSONObject trip = Dash.trip("dash-trip-1501", "phone");
        // The consent fields belong to the trip's tracking source; unique_id is the phone number
        // that the awaiting list shows.
        Dash.source(trip).put("consent", "pending").put("status", "Not Started").put("unique_id", "9000015015");
        dash.insert("trips", trip);
        reload(R.id.tv_consentAwaitingCount, String.valueOf(awaiting + 1));
        dash.view(R.id.cv_consentAwaiting).performClick();
        ConsentAwaitingListActivity consent = TestSupport.next(dash.home, ConsentAwaitingListActivity.class);
        idleUntil(() -> list(consent).contains("9000015015"));
        assertTrue(list(consent), list(consent).contains("Dash Origin dash-trip-1501"));
    }

    /** A drill-down list holding a full page of 20 loads the next page at its end, under the first. */
    private static RecyclerView nextPageOnScroll(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewVehicleList);
        // Exactly 20 is the page size; any other first count makes this wait time out.
        idleUntil(() -> list.getAdapter().getItemCount() == 20);
        TestSupport.scrollToEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() > 20);
        return list;
    }

    @Test
    public void etaListLoadsItsNextPageAtTheEnd() throws Exception {
        dash.login();
        int outside = count(R.id.tv_arrival_outsideETA);
        // Twenty-one late arrivals (n from 10 to 30) guarantee more rows than one page holds.
        for (int n = 10; n <= 30; n++)
            dash.insert("trips", Dash.trip("dash-trip-11" + n, "phone").put("isActive", false).put("status", "Completed")
                    .put("eta_estimated", Dash.ago(50)).put("time_end", Dash.ago(10)));
        dash.pickDate(dash.home, R.id.cv_ETAtime, 0);
        // All 21 must be counted before the list opens, so its first page comes back full.
        idleUntil(() -> count(R.id.tv_arrival_outsideETA) == outside + 21);
        dash.view(R.id.linear_arrival_outsideETA).performClick();
        nextPageOnScroll(TestSupport.next(dash.home, ETACountListActivity.class));
    }

    @Test
    public void consentAwaitingListLoadsItsNextPageAtTheEnd() throws Exception {
        dash.login();
        int awaiting = count(R.id.tv_consentAwaitingCount);
        for (int n = 10; n <= 30; n++) {
            JSONObject trip = Dash.trip("dash-trip-15" + n, "phone");
            // Each phone number is built from n, so the 21 pending phones are distinct.
            Dash.source(trip).put("consent", "pending").put("status", "Not Started").put("unique_id", "90000150" + n);
            dash.insert("trips", trip);
        }
        reload(R.id.tv_consentAwaitingCount, String.valueOf(awaiting + 21));
        dash.view(R.id.cv_consentAwaiting).performClick();
        RecyclerView list = nextPageOnScroll(TestSupport.next(dash.home, ConsentAwaitingListActivity.class));
        // The list's total must equal the card's figure, so the two pages loaded must hold every
        // awaiting phone.
        assertEquals(awaiting + 21, list.getAdapter().getItemCount());
    }

    private static JSONObject completedTrip(String id, long startedMinutesAgo) throws Exception {
        // An inactive, completed phone trip started the given number of minutes ago; callers add
        // its ETA and end.
        return Dash.trip(id, "phone").put("isActive", false).put("status", "Completed").put("time_start", Dash.ago(startedMinutesAgo));
    }

    /** A trip that beat its expected transit time adds to the time saved, and the list shows it. */
    @Test
    public void transitTimeCardAndList() throws Exception {
        dash.login();
        idleUntil(() -> dash.shown(R.id.tv_transitTimeValue));
        String before = dash.text(R.id.tv_transitTimeValue);
        // Start to ETA is 300 − 60 = 240 minutes and start to end is 300 − 120 = 180, so the trip
        // ended an hour early; the 240 minutes are the "4 hrs" the list must show.
        dash.insert("trips", completedTrip("dash-trip-1601", 300).put("eta_estimated", Dash.ago(60)).put("time_end", Dash.ago(120)));
        dash.pickDate(dash.home, R.id.cv_transitTime, 0);
        dash.changes(R.id.tv_transitTimeValue, before);
        dash.view(R.id.cv_transitTimeCard).performClick();
        TripTransitListActivity transit = TestSupport.next(dash.home, TripTransitListActivity.class);
        idleUntil(() -> list(transit).contains("DASH-TRIP-1601"));
        assertTrue(list(transit), list(transit).contains("4 hrs"));
    }

    @Test
    public void transitTimeListLoadsItsNextPageAtTheEnd() throws Exception {
        dash.login();
        idleUntil(() -> dash.shown(R.id.tv_transitTimeValue));
        String before = dash.text(R.id.tv_transitTimeValue);
        for (int n = 10; n <= 30; n++)
            dash.insert("trips", completedTrip("dash-trip-16" + n, 300).put("eta_estimated", Dash.ago(60)).put("time_end", Dash.ago(120)));
        dash.pickDate(dash.home, R.id.cv_transitTime, 0);
        dash.changes(R.id.tv_transitTimeValue, before);
        dash.view(R.id.cv_transitTimeCard).performClick();
        nextPageOnScroll(TestSupport.next(dash.home, TripTransitListActivity.class));
    }

    /** A trip that covered less than planned adds to the short distance, and the short list shows it. */
    @Test
    public void distanceMismatchCardAndList() throws Exception {
        dash.login();
        idleUntil(() -> dash.shown(R.id.tv_shortTime));
        // The " Kms" suffix is stripped so that the figure can be compared as a number.
        double short0 = Double.parseDouble(dash.text(R.id.tv_shortTime).replace(" Kms", ""));
        // Travelled 100 km against the planned 120 km that the row shows leaves 120 − 100 = 20 km
        // short, the rise awaited below.
        dash.insert("trips", completedTrip("dash-trip-1701", 300)
                .put("latest_location_id", new JSONObject().put("distanceTravelled", "100")));
        dash.pickDate(dash.home, R.id.cv_disMisMatchTime, 0);
        idleUntil(() -> Double.parseDouble(dash.text(R.id.tv_shortTime).replace(" Kms", "")) == short0 + 20);
        dash.view(R.id.linear_shortDistance).performClick();
        TripTransitListActivity transit = TestSupport.next(dash.home, TripTransitListActivity.class);
        idleUntil(() -> list(transit).contains("DASH-TRIP-1701"));
        // The row lists the planned distance, the travelled one and the 20.0 km gap, each with one
        // decimal.
        assertTrue(list(transit), list(transit).contains("120.0 Kms\nTravelled Distance\n100.0 Kms\n20.0 Kms"));
    }

    /** The distance a phone trip covered today adds up on the card, and the list shows it. */
    @Test
    public void distanceTravelledCardAndList() throws Exception {
        dash.login();
        idleUntil(() -> dash.shown(R.id.tv_distanceCountValue));
        String before = dash.text(R.id.tv_distanceCountValue);
        dash.insert("trips", Dash.trip("dash-trip-1801", "phone"));
        dash.pickDate(dash.home, R.id.cv_distanceCountTime, 0);
        dash.changes(R.id.tv_distanceCountValue, before);
        dash.view(R.id.cv_distanceCountLayout).performClick();
        DistCountListActivity distances = TestSupport.next(dash.home, DistCountListActivity.class);
        idleUntil(() -> list(distances).contains("DASH-TRIP-1801"));
        // The 40.0 km comes from what Dash.trip fills in; this test sets no distance of its own.
        assertTrue(list(distances), list(distances).contains("40.0 Kms"));
    }

    @Test
    public void distanceListLoadsItsNextPageAtTheEnd() throws Exception {
        dash.login();
        idleUntil(() -> dash.shown(R.id.tv_distanceCountValue));
        String before = dash.text(R.id.tv_distanceCountValue);
        for (int n = 10; n <= 30; n++)
            dash.insert("trips", Dash.trip("dash-trip-18" + n, "phone"));
        dash.pickDate(dash.home, R.id.cv_distanceCountTime, 0);
        dash.changes(R.id.tv_distanceCountValue, before);
        dash.view(R.id.cv_distanceCountLayout).performClick();
        nextPageOnScroll(TestSupport.next(dash.home, DistCountListActivity.class));
    }

    /**
     * Pings used against credits for the period picked on the card, and the credits of
     * that period on the credits tab.
     */
    @Test
    public void pingsAndCreditsOfAPickedPeriod() throws Exception {
        // The credits and the trip are inserted before login, so both are in the store when the
        // home screen first loads.
        dash.insert("phoneTrackingCredits", new JSONObject().put("_id", "dash-credit-1401").put("companyId", Dash.COMPANY)
                .put("credits", 700).put("startDate", "2031-01-01T18:30:00.000Z").put("endDate", "2031-01-31T18:29:59.999Z")
                .put("created", "2031-01-01T10:00:00.000Z"));
        dash.insert("trips", Dash.trip("dash-trip-1401", "phone").put("created", "2031-01-10T10:00:00.000Z"));
        dash.login();
        dash.pickDate(dash.home, R.id.cv_orgStatsDatesFilter, 0);
        // "4 / 700" reads as pings used over credits: the one trip in the period uses 4 of its 700
        // credits.
        idleUntil(() -> dash.text(R.id.tv_credits).equals("4 / 700"));
        assertEquals("Jan 02,2031 - Jan 31,2031", dash.text(R.id.tv_orgStatsSelectedDate));
        // The credits tab's widget must list its header, then the period's 700 credits first.
        dash.view(R.id.tv_pingsCredit).performClick();
        idleUntil(() -> texts(dash.view(R.id.linear_pingsCreditWidget)).startsWith("Pings\nCredit Date\n700\n"));
    }

    /**
     * The month's pings on the branch card, another month picked, and per branch
     * in the card's list, searched by name.
     */
    @Test
    public void branchPingsOfAMonthAndList() throws Exception {
        dash.login();
        int pings = count(R.id.tvBranchPingsCount);
        // Both trips are visible to the same branch; only the first falls in the card's current
        // month, so the figure rises by 4.
        dash.insert("trips", Dash.trip("dash-trip-1901", "phone").put("visible_to", new JSONArray().put("places-branch-03")));
        dash.insert("trips", Dash.trip("dash-trip-1902", "phone").put("visible_to", new JSONArray().put("places-branch-03"))
                .put("created", "2024-02-10T10:00:00.000Z"));
        reload(R.id.tvBranchPingsCount, String.valueOf(pings + 4));

        dash.view(R.id.cv_branchpingstime).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog months = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        pickers(months.getWindow().getDecorView(), pickers);
        // The month picker is 1-based: 2 with that year picks the second trip's creation month,
        // shown on the card as year-month.
        pickers.get(0).setValue(2);
        pickers.get(1).setValue(2024);
        months.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // In that month only the second trip counts, so the figure is exactly 4.
        idleUntil(() -> dash.text(R.id.tv_branchpingsTime).equals("2024-02") && dash.text(R.id.tvBranchPingsCount).equals("4"));

        dash.view(R.id.cv_branchpingsLayout).performClick();
        BranchWisePingsCountListActivity branches = TestSupport.next(dash.home, BranchWisePingsCountListActivity.class);
        assertEquals("Branch wise Pings Usage", title(branches));
        idleUntil(() -> list(branches).contains("Nagpur Depot"));
        ((android.widget.EditText) branches.findViewById(R.id.etSearch)).setText("nag");
        idleUntil(() -> list(branches).equals("Nagpur Depot\n4\n"));
    }

    /** A custom range picked on the ETA card still gives its figures when the phone tab is built again. */
    @Test
    public void etaCustomRangeKeptOnReload() throws Exception {
        // This trip ends an hour after its ETA and the next one an hour before its ETA, so the
        // range must give one arrival outside and one within.
        dash.insert("trips", completedTrip("dash-trip-1102", 300).put("eta_estimated", "2031-03-11T08:00:00.000Z")
                .put("time_end", "2031-03-11T09:00:00.000Z"));
        dash.insert("trips", completedTrip("dash-trip-1103", 300).put("eta_estimated", "2031-03-11T10:00:00.000Z")
                .put("time_end", "2031-03-11T09:00:00.000Z"));
        dash.login();
        // Option 4 on the ETA chooser opens the custom-range dialog with from and to fields.
        dash.pickDate(dash.home, R.id.cv_ETAtime, 4);
        android.app.Dialog custom = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) custom.findViewById(R.id.et_fromDate)).setText("10-03-2031");
        ((android.widget.EditText) custom.findViewById(R.id.et_toDate)).setText("12-03-2031");
        custom.findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> dash.text(R.id.tvArrivalWithInETA).equals("1") && dash.text(R.id.tv_arrival_outsideETA).equals("1"));
        // The label is saved so that, after the tab is rebuilt, both the range and its figures can
        // be checked as kept.
        String label = dash.text(R.id.tv_ETATime);
        dash.view(R.id.tvPhoneSwitch).performClick();
        idleUntil(() -> dash.text(R.id.tvArrivalWithInETA).equals("1") && dash.text(R.id.tv_arrival_outsideETA).equals("1"));
        assertEquals(label, dash.text(R.id.tv_ETATime));
    }
}
