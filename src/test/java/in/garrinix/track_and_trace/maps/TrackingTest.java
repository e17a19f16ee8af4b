/*
 * Drives the tracking tab of a company user through Robolectric against a stubbed backend store
 * and a fake map. setUp opens the tab and keeps the fragment, its map and its device list, then
 * waits until three rows exist. Each test clicks views and idles the main looper until the screen,
 * the map or the store shows the expected result. Tests that change shared store data (trips,
 * device names, odometers, fixes) put it back in finally blocks, so the seeded data holds for the
 * next test. Live updates arrive either as a fix inserted into the store or as a message on the
 * company's vehicle channel, and are checked through rows, the open card, markers or EventBus
 * events.
 */
package in.garrinix.track_and_trace.maps;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.garrinix.track_and_trace.DeviceHistory;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.events.CreditsUpdateEvent;
import in.garrinix.track_and_trace.events.VehicleUpdateEvent;
import in.garrinix.track_and_trace.fragmnets.TrackingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** The tracking map of a company user: devices on the map and in the list, the device card, its history. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Phone number of the company user the tab is opened as.
     */
    private static final String USER = "9000054321";
    private Store store;
    /**
     * Reassigned when a test switches tabs, because the home screen then holds a new
     * TrackingFragment; text() and the view lookups read through this field.
     */
    private TrackingFragment tracking;
    private FakeMap map;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        tracking = Maps.tab(USER, R.id.navigation_tracking);
        map = Maps.map(tracking.getChildFragmentManager());
        list = tracking.getView().findViewById(R.id.recyclerViewOrganizations);
        // The adapter fills asynchronously, so this polls until the three seeded devices are
        // listed before any test clicks a row.
        idleUntil(() -> list.getAdapter().getItemCount() >= 3);
    }

    /**
     * Reads from the fragment currently held, so it still works after a test replaces tracking.
     */
    private TextView text(int id) {
        return tracking.getView().findViewById(id);
    }

    /** Opens the list, then the card of the device with this IMEI. */
    private void openCard(String imei) {
        tracking.getView().findViewById(R.id.tarck_search_view).performClick();
        Maps.row(list, imei).performClick();
        // The odometer text is empty until the card has loaded the device, so its first non-empty
        // value marks the card as ready.
        idleUntil(() -> text(R.id.ododmeter_text).getText().length() > 0);
    }

    @Test
    public void devicesShowOnTheMapAndInTheListAndTheirCardsOpen() throws Exception {
        // Markers are drawn only after the devices load, so this waits up to five seconds on the
        // fake map before checking that a camera-idle listener was registered.
        FakeMap.idleUntil(() -> !map.all("marker").isEmpty(), 5000);
        assertTrue(map.listeners.containsKey("setOnCameraIdleListener"));
        // The search view opens the list; each row must hold the plate, the status and the place
        // for its IMEI.
        tracking.getView().findViewById(R.id.tarck_search_view).performClick();
        assertRow("356938035643801", "MH 46 AB 1001", "Moving", "Lonavala");
        assertRow("356938035643802", "DL 01 CE 7788", "Parked", "Okhla");
        assertRow("356938035643803", "MH 46 EF 3003", "In Active", "Ambad MIDC");

        Maps.row(list, "356938035643801").performClick();
        idleUntil(() -> text(R.id.ododmeter_text).getText().length() > 0);
        assertEquals("152340", text(R.id.ododmeter_text).getText().toString());
        assertEquals("IMEI: 356938035643801", text(R.id.ime_number).getText().toString());
        assertEquals("Moving", text(R.id.status).getText().toString());
        // Opening a card zooms the map to level 14 and leaves only the selected device's marker.
        assertEquals(14f, map.zoom, 0f);
        assertEquals(1, map.all("marker").size());

        // Delhi Reefer stopped 4 hours ago, its newest fix an hour ago: parked 3 hours
        tracking.getView().findViewById(R.id.backButton).performClick();
        // Back returns to the list, so the second card opens the same way as the first.
        openCard("356938035643802");
        idleUntil(() -> "Parked".equals(text(R.id.status).getText().toString()));
        assertEquals("3 Hrs", text(R.id.tv_speed_time).getText().toString());
    }

    private void assertRow(String imei, String... texts) {
        // Joins all texts of the row and checks each expected piece as a substring; the joined row
        // is the failure message, so a miss shows what the row held.
        String row = TestSupport.texts(Maps.row(list, imei));
        for (String text : texts) assertTrue(row, row.contains(text));
    }

    /** A driver-app trip that has sent no ping yet is listed without a location. */
    @Test
    public void driverAppTripWithoutAPingIsListed() throws Exception {
        // The driver-app trip is added after the tab has loaded, so the tab must be rebuilt before
        // it can be listed.
        store.insert("trips", Maps.trip(Maps.DRIVER_TRIP, "VCM-103", "MH46JK3003", "driver", Maps.DRIVER, "Suresh Kale", System.currentTimeMillis()));
        try {
            // Going to settings and back replaces the tracking fragment, so the new one is looked
            // up in homeContainer and its map and list are fetched again; four rows mean the trip
            // has joined the three devices.
            AppCompatActivity home = (AppCompatActivity) tracking.requireActivity();
            ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_settings);
            ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_tracking);
            shadowOf(Looper.getMainLooper()).idle();
            tracking = (TrackingFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
            Maps.map(tracking.getChildFragmentManager());
            list = tracking.getView().findViewById(R.id.recyclerViewOrganizations);
            idleUntil(() -> list.getAdapter().getItemCount() >= 4);
            tracking.getView().findViewById(R.id.tarck_search_view).performClick();
            // With no ping, the row shows a placeholder in place of an address.
            assertTrue(TestSupport.texts(Maps.row(list, "DRIVER APP")).contains("No Location yet"));
        } finally {
            // The trip is removed even on failure, so the other tests still see only the three
            // seeded devices.
            store.remove("trips", Maps.DRIVER_TRIP);
        }
    }

    @Test
    public void offlineChipAndSearchNarrowTheList() {
        tracking.getView().findViewById(R.id.tarck_search_view).performClick();
        // The full row count is taken before filtering, so the test can check that clearing
        // restores exactly this number.
        int all = Maps.rows(list).size();
        // Hiding offline devices drops the inactive device whose IMEI ends in 3803.
        tracking.getView().findViewById(R.id.linear_hideOfflineDevices).performClick();
        assertTrue(Maps.rows(list).size() < all);
        assertFalse(Maps.rows(list).toString().contains("356938035643803"));
        ((EditText) tracking.getView().findViewById(R.id.search_device)).setText("643802");
        idleUntil(() -> Maps.rows(list).size() == 1);
        assertTrue(Maps.rows(list).get(0).contains("DL 01 CE 7788"));
        // tv_clear empties the search, and the count must return to all, so clearing also lifts
        // the offline filter.
        tracking.getView().findViewById(R.id.tv_clear).performClick();
        idleUntil(() -> Maps.rows(list).size() == all);
    }

    @Test
    public void deviceIsRenamedButNotToNothing() throws Exception {
        openCard("356938035643801");
        try {
            // Tapping the device name opens a rename dialog; idling the looper lets it show before
            // it is fetched as the latest dialog.
            text(R.id.deviceName).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(R.id.folderName);
            // An empty name sets an error on the field and keeps the dialog open instead of
            // saving.
            name.setText("");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Name required", name.getError().toString());
            assertTrue(dialog.isShowing());

            name.setText("Truck 14 Blue");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The new name must reach the store's device record, and only then is the dialog
            // expected to be closed.
            idleUntil(() -> "Truck 14 Blue".equals(store.find("devices", Maps.TRUCK_14).optString("name")));
            assertFalse(dialog.isShowing());
        } finally {
            // Restores the seeded name whatever the outcome, for the other tests that open this
            // device.
            store.update("devices", Maps.TRUCK_14, new JSONObject().put("name", "Truck 14"));
        }
    }

    @Test
    public void odometerIsSetInKilometres() throws Exception {
        openCard("356938035643801");
        try {
            // The odometer is entered in kilometres and stored in metres: typing 160500 must store
            // 160500000, and the card must then show 160500.
            text(R.id.ododmeter_text).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.folderName)).setText("160500");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleUntil(() -> store.find("devices", Maps.TRUCK_14).optLong("odometer") == 160500000L);
            idleUntil(() -> text(R.id.ododmeter_text).getText().toString().equals("160500"));
        } finally {
            // Puts back the seeded 152340000 metres, which the card shows as 152340.
            store.update("devices", Maps.TRUCK_14, new JSONObject().put("odometer", 152340000L));
        }
    }

    /** A live message names the device; its new fix is looked up and shown in its row. */
    @Test
    public void liveUpdateMovesTheDevice() throws Exception {
        tracking.getView().findViewById(R.id.tarck_search_view).performClick();
        // The fix with a new place is stored first, so it already exists when the live message
        // makes the app look it up.
        JSONObject fix = store.insert("deviceLocations", new JSONObject().put("clientDeviceId", Maps.TRUCK_14).put("imei", "356938035643801")
                .put("location", new JSONArray().put(73.3800).put(18.7600)).put("speed", 48).put("course", 120).put("distanceTravelled", 4800)
                .put("created", Maps.iso(System.currentTimeMillis()))
                .put("locationInfo", new JSONObject().put("name", "Khandala").put("admin2Name", "Pune").put("admin1Name", "Maharashtra").put("zipCode", "410301")));
        try {
            // The message is delivered with PubNubStandIn on the company's vehicle channel and
            // carries only the device id.
            PubNubStandIn.deliver(PrivateExchange.mPubnub, PrivateExchange.CX_VEHICLE_CHANNEL + Maps.COMPANY, "{\"clientDeviceId\":\"" + Maps.TRUCK_14 + "\"}");
            // The row can be missing while the list refreshes, so each poll looks it up again and
            // checks for null before reading its text.
            idleUntil(() -> Maps.row(list, "356938035643801") != null && TestSupport.texts(Maps.row(list, "356938035643801")).contains("Khandala"));
        } finally {
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    /** The vehicle updates that the live feed posts. */
    public static class Updates {
        /**
         * Every VehicleUpdateEvent posted on the default EventBus while this object is registered,
         * in the order posted.
         */
        final List<VehicleUpdateEvent> heard = new ArrayList<>();

        @Subscribe
        public void on(VehicleUpdateEvent event) {
            heard.add(event);
        }
    }

    /** Back in the app after a while away, a live message is looked up once, as before leaving. */
    @Test
    public void liveMessageIsLookedUpOnceAfterComingBack() throws Exception {
        // Leaving and returning comes before listening, so a second subscription made on return
        // would show up as a second event.
        Maps.leaveAndReturn(tracking.requireActivity());
        Updates updates = new Updates();
        EventBus.getDefault().register(updates);
        // Stays null if liveFix fails, so finally removes a fix only when one was inserted.
        JSONObject fix = null;
        try {
            fix = Maps.liveFix(store);
            idleUntil(() -> !updates.heard.isEmpty());
            // After the first event, settle gives any repeated lookup time to arrive; exactly one
            // event must remain.
            Maps.settle();
            assertEquals(1, updates.heard.size());
        } finally {
            // Unregistering keeps this listener from collecting events during later tests.
            EventBus.getDefault().unregister(updates);
            if (fix != null) store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    @Test
    public void deviceHistoryDrawsTheRouteOfToday() throws Exception {
        openCard("356938035643801");
        // The history button starts DeviceHistory, which is taken as the next started activity;
        // its own fake map is then read.
        tracking.getView().findViewById(R.id.history).performClick();
        DeviceHistory history = TestSupport.next(tracking.requireActivity(), DeviceHistory.class);
        FakeMap historyMap = Maps.map(history.getSupportFragmentManager());
        FakeMap.idleUntil(() -> historyMap.all("polyline").size() == 1, 5000);
        // Today's route must have ten points, with Start and End markers and three Parked markers.
        assertEquals(10, ((List<?>) historyMap.all("polyline").get(0).get("points")).size());
        historyMap.marker("Start");
        historyMap.marker("End");
        assertEquals(3, historyMap.all("marker").stream().filter(m -> "Parked".equals(m.get("title"))).count());
        // The running time fills in after the route loads, and the date label defaults to Today.
        idleUntil(() -> ((TextView) history.findViewById(R.id.tv_running_time)).getText().length() > 0);
        assertEquals("Today", ((TextView) history.findViewById(R.id.tv_selectedDate)).getText().toString());
    }

    /** Truck 31's fixes are two days old: none today, a route over 7 days; distances in km. */
    @Test
    public void historyDateChipsChangeTheRouteAndDistancesAreInKilometres() throws Exception {
        String id = "66020d000000000000000003";
        // Expectations come from the store: one route point per fix of this device, and the
        // distance as the sum of distanceTravelled in metres divided by 1000 and rounded, e.g.
        // 4800 + 3300 metres gives 8.1, shown as 8.
        List<JSONObject> fixes = store.list("deviceLocations", f -> id.equals(f.optString("clientDeviceId")));
        String km = String.valueOf(Math.round(fixes.stream().mapToDouble(f -> f.optDouble("distanceTravelled")).sum() / 1000));
        openCard("356938035643803");
        tracking.getView().findViewById(R.id.history).performClick();
        DeviceHistory history = TestSupport.next(tracking.requireActivity(), DeviceHistory.class);
        FakeMap historyMap = Maps.map(history.getSupportFragmentManager());
        Maps.settle();
        // Since the fixes are two days old, the default Today range draws no route.
        assertTrue(historyMap.all("polyline").isEmpty());
        history.findViewById(R.id.linear_datesFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date filter opens a dialog whose list offers 7 Days; choosing it reloads the route
        // over all the fixes.
        Maps.row(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDates), "7 Days").performClick();
        FakeMap.idleUntil(() -> historyMap.all("polyline").size() == 1, 5000);
        assertEquals(fixes.size(), ((List<?>) historyMap.all("polyline").get(0).get("points")).size());
        assertEquals("7 Days", ((TextView) history.findViewById(R.id.tv_selectedDate)).getText().toString());
        // Both the covered distance and the distance from start must show the same rounded
        // kilometres.
        idleUntil(() -> km.equals(((TextView) history.findViewById(R.id.tv_distance_coverd)).getText().toString()));
        assertEquals(km, ((TextView) history.findViewById(R.id.tv_distance_from_start)).getText().toString());
    }

    /** A moving fix of the device on the open card moves its marker and shows where it is. */
    @Test
    public void liveFixMovesTheOpenCard() throws Exception {
        openCard("356938035643801");
        JSONObject fix = Maps.liveFix(store);
        try {
            // The card's place text changes first; the second address line then shows the district
            // and a short state code.
            idleUntil(() -> "Khandala".equals(text(R.id.adminName).getText().toString()));
            assertEquals("Pune, MH", text(R.id.address1).getText().toString());
            // The main looper is advanced 15 seconds before the marker position is read, so that
            // delayed marker updates have run; the only marker left is the open device's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            LatLng at = (LatLng) map.all("marker").get(0).get("position");
            assertEquals(18.76, at.latitude, 1e-6);
            assertEquals(73.38, at.longitude, 1e-6);
        } finally {
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    private int liveRequests(String kind) {
        // Counts the live-update requests this company has sent of one kind, trips or bird-view.
        return store.count("liveUpdateRequests", r -> Maps.COMPANY.equals(r.optString("companyId")) && kind.equals(r.optString("kind")));
    }

    /** A round asks for the trips' and the map's live updates; each answer waits a minute, and one round follows. */
    @Test
    public void liveUpdatesAreAskedForEveryMinute() throws Exception {
        // Waits for the first round, sent when the tab opened, before any counting starts.
        idleUntil(() -> liveRequests("trips") > 0 && liveRequests("bird-view") > 0);
        // earlier tests' requests may still be arriving: count from when none has come for a while
        int trips, map;
        do {
            trips = liveRequests("trips");
            map = liveRequests("bird-view");
            // The real sleep lets background requests land, then idling runs their callbacks; the
            // loop ends only when two reads in a row agree.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (trips != liveRequests("trips") || map != liveRequests("bird-view"));
        // Copies the settled counts into effectively final locals so the lambdas below can use
        // them.
        int tripsBefore = trips, mapBefore = map;
        for (int round = 1; round <= 2; round++) {
            // Per-round copy for the same lambda reason: after round n, each count must be exactly
            // n above its base.
            int expected = round;
            // Advancing the looper clock by 60 seconds must bring exactly one more request of each
            // kind.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            idleUntil(() -> liveRequests("trips") == tripsBefore + expected && liveRequests("bird-view") == mapBefore + expected);
        }
        // A last pause and idle catch any extra request, so the counts must stand exactly two
        // rounds above the base.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trips + 2, liveRequests("trips"));
        assertEquals(map + 2, liveRequests("bird-view"));
    }

    /** Leaving the tracking tab leaves the home screen subscribed to its own events. */
    @Test
    public void homeScreenStillHearsItsEventsAfterTheTrackingTab() {
        AppCompatActivity home = (AppCompatActivity) tracking.requireActivity();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_birdview);
        shadowOf(Looper.getMainLooper()).idle();
        // After leaving the tracking tab, the home activity must still handle credit events; the
        // event is built with 12 then 500, while the subtitle string takes 500 then 12.
        EventBus.getDefault().post(new CreditsUpdateEvent(12, 500));
        assertEquals(home.getString(R.string.credits_subtitle, 500, 12), home.getSupportActionBar().getSubtitle().toString());
    }

    /** A device named by its IMEI is called by its hardware's name. */
    @Test
    public void deviceNamedByItsImeiTakesItsHardwaresName() throws Exception {
        String id = "66020d000000000000000003";
        // Renames the device to its own IMEI; the history title must then show the hardware name
        // GT06N-3803, and finally the seeded name Truck 31 is restored.
        store.update("devices", id, new JSONObject().put("name", "356938035643803"));
        try {
            openCard("356938035643803");
            tracking.getView().findViewById(R.id.history).performClick();
            DeviceHistory history = TestSupport.next(tracking.requireActivity(), DeviceHistory.class);
            assertEquals("GT06N-3803", history.getSupportActionBar().getTitle().toString());
        } finally {
            store.update("devices", id, new JSONObject().put("name", "Truck 31"));
        }
    }
}
