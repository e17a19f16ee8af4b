/*
 * Robolectric tests of the admin tracking tab. setUp logs in with the admin user's phone, opens
 * the tab with Maps.tab and hands it a FakeMap. It then waits for the company's three devices,
 * settles the second fetch and opens the search panel. Tests click rows found by IMEI through
 * Maps.row, read the device card, open DeviceAdminHistory through Maps.open and find dialogs
 * through ShadowDialog. Whatever a test changes in the shared store is undone in a finally block.
 */
package in.garrinix.track_and_trace.maps;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.garrinix.track_and_trace.DeviceAdminHistory;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.fragmnets.TrackingAdminFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Instant;
import java.util.Calendar;
import java.util.List;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** The admin tracking map (a user with the "Admin" role): the client devices, their card, history and live fixes. */
@RunWith(RobolectricTestRunner.class)
public class TrackingAdminTest {
    /**
     * Login phone of the Admin-role user; the list it sees is the devices of Maps.COMPANY.
     */
    private static final String ADMIN_ROLE = "9000012345";
    private Store store;
    private TrackingAdminFragment admin;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        admin = Maps.tab(ADMIN_ROLE, R.id.navigation_tracking);
        Maps.map(admin.getChildFragmentManager());
        list = admin.getView().findViewById(R.id.recyclerViewOrganizations);
        // The company has three devices in the stub store, and the tests count on that.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        Maps.settle(); // the list is fetched twice on opening: a late answer would rebuild it
        admin.getView().findViewById(R.id.tarck_search_view).performClick();
    }

    private TextView text(int id) {
        return admin.getView().findViewById(id);
    }

    @Test
    public void deviceCardOpensAndTheDeviceIsRenamedButNotToNothing() throws Exception {
        // Rows are found by IMEI; this one must show the device name and its place.
        String row = TestSupport.texts(Maps.row(list, "356938035643803"));
        assertTrue(row, row.contains("Truck 31") && row.contains("Ambad MIDC Nashik, MH"));
        Maps.row(list, "356938035643803").performClick();
        idleUntil(() -> "Truck 31".equals(text(R.id.deviceName).getText().toString()));
        // "In Active" status; hiding offline devices below takes this device off the list.
        assertEquals("In Active", text(R.id.status).getText().toString());
        assertEquals("Nashik, MH", text(R.id.address1).getText().toString());
        String id = "66020d000000000000000003";
        try {
            text(R.id.deviceName).performClick();
            // Idling lets the rename dialog show before it is fetched as the latest dialog.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(R.id.folderName);
            name.setText("");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals("Name required", name.getError().toString());
            name.setText("Truck 31 Spare");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The new name reaches the store first and then the card, and the dialog is closed
            // only after a valid name.
            idleUntil(() -> "Truck 31 Spare".equals(store.find("devices", id).optString("name")));
            idleUntil(() -> "Truck 31 Spare".equals(text(R.id.deviceName).getText().toString()));
            assertFalse(dialog.isShowing());
        } finally {
            // Restores the stored name so other tests still find Truck 31.
            store.update("devices", id, new JSONObject().put("name", "Truck 31"));
        }
    }

    /** Delhi Reefer, stopped at Okhla since long before its latest fix, made 20 minutes ago: the card gives that fix's age. */
    @Test
    public void parkedDeviceCardShowsTheAgeOfItsLatestFix() throws Exception {
        // A fix of speed 0 made 20 minutes ago, that is now minus 20 × 60 000 ms, which the card
        // must show as "20 min" next to the Parked status.
        JSONObject fix = store.insert("deviceLocations", new JSONObject().put("clientDeviceId", "66020d000000000000000002").put("imei", "356938035643802")
                .put("location", new JSONArray().put(77.2736).put(28.5355)).put("speed", 0).put("course", 0).put("distanceTravelled", 0)
                .put("created", Maps.iso(System.currentTimeMillis() - 20 * 60_000L)).put("locationInfo", new JSONObject().put("name", "Okhla Phase II")));
        try {
            Maps.row(list, "356938035643802").performClick();
            idleUntil(() -> "Parked".equals(text(R.id.status).getText().toString()));
            assertEquals("20 min", text(R.id.tv_speed_time).getText().toString());
        } finally {
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    /** The home screen subscribes the admin map to the vehicle channel. */
    @Test
    public void liveFixReachesTheAdminList() throws Exception {
        // Runs the shared check with the home screen as it came up in setUp.
        liveFixReachesTheList();
    }

    /** A live fix of Truck 14 at Khandala shows on its row of the admin list. */
    private void liveFixReachesTheList() throws Exception {
        // Maps.liveFix stores a fix at Khandala and announces it; the row of Truck 14's IMEI must
        // pick it up.
        JSONObject fix = Maps.liveFix(store);
        try {
            idleUntil(() -> TestSupport.texts(Maps.row(list, "356938035643801")).contains("Khandala"));
        } finally {
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    /** A dialog-style screen over the map pauses it without stopping it; live fixes arrive again after. */
    @Test
    public void liveFixReachesTheListAfterAPause() throws Exception {
        android.app.Activity home = admin.requireActivity();
        // Pause then resume, with no stop between, through Activity's own methods called by
        // reflection.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, home, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        liveFixReachesTheList();
    }

    /** Back from the bird view tab, whose live feed uses the same channel, the admin map is still subscribed. */
    @Test
    public void adminMapStaysSubscribedAfterTheBirdViewTab() {
        BottomNavigationView navigation = admin.requireActivity().findViewById(R.id.bottomNavigation);
        // Leaving for the bird view tab and coming back must leave the vehicle channel among the
        // client's subscribed channels.
        navigation.setSelectedItemId(R.id.navigation_birdview);
        shadowOf(Looper.getMainLooper()).idle();
        navigation.setSelectedItemId(R.id.navigation_tracking);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivateExchange.mPubnub.getSubscribedChannels().contains(PrivateExchange.CX_VEHICLE_CHANNEL + Maps.COMPANY));
    }

    @Test
    public void hideOfflineTakesOfflineDevicesOffTheList() {
        admin.getView().findViewById(R.id.linear_hideOfflineDevices).performClick();
        // Hiding offline devices leaves two rows without the In Active device 356938035643803, and
        // a second tap restores all three.
        idleUntil(() -> Maps.rows(list).size() == 2);
        assertFalse(Maps.rows(list).toString().contains("356938035643803"));
        admin.getView().findViewById(R.id.linear_hideOfflineDevices).performClick();
        idleUntil(() -> Maps.rows(list).size() == 3);
    }

    /** Opens the tab anew from the home screen, so the devices are fetched again. */
    private TrackingAdminFragment reopen() {
        androidx.fragment.app.FragmentActivity home = admin.requireActivity();
        BottomNavigationView navigation = home.findViewById(R.id.bottomNavigation);
        // Switching away and back replaces the tab's fragment, so a new fetch starts.
        navigation.setSelectedItemId(R.id.navigation_birdview);
        navigation.setSelectedItemId(R.id.navigation_tracking);
        // Only the pending transactions run, not the looper, so the caller gets the new fragment
        // with its fetch still unanswered.
        home.getSupportFragmentManager().executePendingTransactions(); // the map comes before the devices' answer
        return (TrackingAdminFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** A client none of whose devices reports a position (here: no device at all) still gets its map. */
    @Test
    public void mapIsDrawnWhenNoDeviceHasAFix() throws Exception {
        // Devices are selected by their stored companyId and moved to another company, so the tab
        // gets an empty list; the same list restores them in finally.
        List<JSONObject> devices = store.list("devices", d -> Maps.COMPANY.equals(d.optString("companyId")));
        for (JSONObject device : devices) store.update("devices", device.getString("_id"), new JSONObject().put("companyId", "elsewhere"));
        try {
            FakeMap map = Maps.map(reopen().getChildFragmentManager());
            // The camera idle listener shows the map was set up even with no device to place.
            FakeMap.idleUntil(() -> map.listeners.containsKey("setOnCameraIdleListener"), 5000);
        } finally {
            for (JSONObject device : devices) store.update("devices", device.getString("_id"), new JSONObject().put("companyId", Maps.COMPANY));
        }
    }

    /** A device added without its IMEI, not reporting yet, is listed with the others. */
    @Test
    public void deviceWithoutImeiOrFixIsListed() throws Exception {
        // No imei and no _id are given; the store assigns the _id that the finally block removes.
        JSONObject spare = store.insert("devices", new JSONObject().put("name", "Spare Tracker").put("companyId", Maps.COMPANY)
                .put("type", "bird_view").put("status", "Active").put("onlineStatus", false));
        try {
            TrackingAdminFragment again = reopen();
            Maps.map(again.getChildFragmentManager());
            RecyclerView rows = again.getView().findViewById(R.id.recyclerViewOrganizations);
            // The three devices plus the spare make four rows.
            idleUntil(() -> rows.getAdapter().getItemCount() == 4);
        } finally {
            store.remove("devices", spare.getString("_id"));
        }
    }

    /** Truck 14's history, with the route drawn. */
    private Maps.Opened<DeviceAdminHistory> openHistory() throws Exception {
        Maps.row(list, "356938035643801").performClick();
        // Waits for Truck 14's card before tapping history.
        idleUntil(() -> "Truck 14".equals(text(R.id.deviceName).getText().toString()));
        admin.getView().findViewById(R.id.history).performClick();
        Maps.Opened<DeviceAdminHistory> opened = Maps.open(admin.requireActivity(), DeviceAdminHistory.class);
        FakeMap.idleUntil(() -> opened.map.all("polyline").size() == 1, 5000);
        return opened;
    }

    @Test
    public void historyDrawsTheRouteAndItsMetrics() throws Exception {
        Maps.Opened<DeviceAdminHistory> opened = openHistory();
        DeviceAdminHistory history = opened.activity;
        FakeMap map = opened.map;
        // Truck 14's stored fixes draw a route of 10 points.
        assertEquals(10, ((List<?>) map.all("polyline").get(0).get("points")).size());
        TextView running = history.findViewById(R.id.tv_running_time);
        idleUntil(() -> running.getText().length() > 0);
        assertEquals("Kalamboli, Raigad, MH", ((TextView) history.findViewById(R.id.from_text_description)).getText().toString());
    }

    /**
     * Play runs along the route and ends back at its start. Stretches of whole minutes are passed at
     * once; the last, 9 min 30 s long, is still being played just after Play.
     */
    @Test
    public void playRunsAlongTheRoute() throws Exception {
        List<JSONObject> fixes = store.list("deviceLocations", f -> Maps.TRUCK_14.equals(f.optString("clientDeviceId")));
        // Time of Truck 14's latest fix, read from the fixes stored before this test.
        long newest = fixes.stream().mapToLong(f -> Instant.parse(f.optString("created")).toEpochMilli()).max().getAsLong();
        // The added fix comes 570 000 ms, that is 9 min 30 s, after the newest one and makes the
        // last stretch.
        JSONObject fix = store.insert("deviceLocations", new JSONObject().put("clientDeviceId", Maps.TRUCK_14).put("imei", "356938035643801")
                .put("location", new JSONArray().put(73.3900).put(18.7500)).put("speed", 40).put("course", 150).put("distanceTravelled", 6300)
                .put("created", Maps.iso(newest + 570_000)).put("locationInfo", new JSONObject().put("name", "Khandala").put("admin2Name", "Pune")));
        try {
            DeviceAdminHistory history = openHistory().activity;
            // switchs is the play toggle, and seekBar1 the position along the route.
            CheckBox play = history.findViewById(R.id.switchs);
            SeekBar bar = history.findViewById(R.id.seekBar1);
            play.performClick();
            assertTrue(play.isChecked());
            // Right after Play the bar is at fixes.size(), the count taken before the added fix,
            // so it sits on the last stretch while that stretch is still playing.
            assertEquals(fixes.size(), bar.getProgress());
            FakeMap.idleUntil(() -> !play.isChecked(), 10_000);
            // Play is given 10 s of fake time to end.
            assertEquals(1, bar.getProgress());
        } finally {
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    /** Taps a range of the history's date chips. */
    private static void range(DeviceAdminHistory history, String name) {
        // Opens the date chips, idles until their dialog shows, then taps the row with the given
        // name in its list.
        history.findViewById(R.id.linear_datesFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Maps.row(shown(Dialog.class, R.id.recyclerViewDates).findViewById(R.id.recyclerViewDates), name).performClick();
    }

    /** The last shown dialog of the type that holds the view (0: any); the device refresh's progress dialog may come after it. */
    private static <T extends Dialog> T shown(Class<T> type, int view) {
        T found = null;
        // Walks every shown dialog and keeps the last match, since a later progress dialog would
        // make the latest dialog the wrong one; returns null when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && (view == 0 || dialog.findViewById(view) != null))
                found = type.cast(dialog);
        return found;
    }

    /** Truck 31's fixes are two days old: none in the first day's route, all of them over 7 days. */
    @Test
    public void sevenDaysShowsTheRouteOfTheWeek() throws Exception {
        // Counts Truck 31's fixes before opening, to compare with the 7-day route.
        int fixes = store.count("deviceLocations", f -> "66020d000000000000000003".equals(f.optString("clientDeviceId")));
        Maps.row(list, "356938035643803").performClick();
        idleUntil(() -> "Truck 31".equals(text(R.id.deviceName).getText().toString()));
        admin.getView().findViewById(R.id.history).performClick();
        Maps.Opened<DeviceAdminHistory> opened = Maps.open(admin.requireActivity(), DeviceAdminHistory.class);
        // Settles so the default range's answer has arrived before checking that it drew nothing.
        Maps.settle();
        assertTrue(opened.map.all("polyline").isEmpty());
        range(opened.activity, "7 Days");
        FakeMap.idleUntil(() -> opened.map.all("polyline").size() == 1, 5000);
        assertEquals(fixes, ((List<?>) opened.map.all("polyline").get(0).get("points")).size());
    }

    /** A custom range of days without fixes, after Truck 14's route: the route is cleared and the screen stays. */
    @Test
    public void customRangeWithoutFixesClearsTheRoute() throws Exception {
        Maps.Opened<DeviceAdminHistory> opened = openHistory();
        range(opened.activity, "Custom");
        // The custom sheet is the shown dialog that holds et_fromDate; each date picker is looked
        // up anew, since tapping a field opens a new one.
        Dialog sheet = shown(Dialog.class, R.id.et_fromDate);
        sheet.findViewById(R.id.et_fromDate).performClick();
        DatePickerDialog picker = shown(DatePickerDialog.class, 0);
        picker.updateDate(2024, Calendar.JANUARY, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picker's callback fill the field before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.et_toDate).performClick();
        picker = shown(DatePickerDialog.class, 0);
        picker.updateDate(2024, Calendar.JANUARY, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Waits for the route to be removed, then settles so later answers cannot finish the
        // screen before the check.
        FakeMap.idleUntil(() -> opened.map.all("polyline").isEmpty(), 5000);
        Maps.settle();
        assertFalse(opened.activity.isFinishing());
    }
}
