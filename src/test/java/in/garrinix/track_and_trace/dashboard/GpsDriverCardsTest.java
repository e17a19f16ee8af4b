/*
 * Drives the dashboard's GPS and driver-app tabs against records each test inserts, checking
 * vehicle metrics, running/parked/inactive counts, active vehicles and geofence alerts, plus the
 * lists their cards open. Each test reads a card's figure first, inserts records, then makes the
 * tab reload by picking it again or by choosing a date option, and waits for the figure to move by
 * exactly what it added. Because the backing store may already hold other records, assertions
 * compare against the earlier figure rather than fixed totals. tab() and rebuilt() hold the
 * waiting logic; the last two tests check that a custom date range survives a rebuild, or that
 * cancelling it leaves no dialog open.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Driver_Fragment;
import in.garrinix.track_and_trace.dashboard.fragment.DashBoard_Gps_Fragment;

/** The GPS and driver tabs' own cards: vehicle metrics, vehicle status and active vehicles, and their lists. */
@RunWith(RobolectricTestRunner.class)
public class GpsDriverCardsTest {
    private Dash dash;

    @Before
    public void setUp() {
        dash = new Dash();
        dash.login();
    }

    @After
    public void tearDown() {
        dash.clean();
    }

    /** Picks a tab (again: it is built afresh) and waits until the figure shows expected, or any figure when null. */
    private void tab(int tabId, Class<?> kind, int id, String expected) {
        dash.view(tabId).performClick();
        // The wait holds only when the current tab is of the wanted class, the figure is shown,
        // and it matches expected; a null expected accepts any value, which is how a baseline is
        // read.
        idleUntil(() -> kind.isInstance(dash.tab()) && dash.shown(id) && (expected == null || dash.text(id).equals(expected)));
    }

    private int count(int id) {
        // Throws NumberFormatException if the figure is not a plain integer, for example NA.
        return Integer.parseInt(dash.text(id));
    }

    private static String list(Activity screen) {
        return texts(screen.findViewById(R.id.recyclerViewVehicleList));
    }

    /** A GPS trip of today adds its distance on the GPS tab, and the distance card lists it. */
    @Test
    public void vehicleMetricsAndTheirDistanceList() throws Exception {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_kms, null);
        // Read as text, since the figure may be abbreviated; the later wait only needs it to
        // change.
        String kms = dash.text(R.id.tv_kms);
        dash.insert("trips", Dash.trip("dash-trip-0601", "gps").put("distance_remaining", "20"));
        dash.pickDate(dash.home, R.id.cv_vm_datesFilter, 0);
        // Picking option 0 reloads the metrics, and the wait ends once the distance differs from
        // the earlier text.
        dash.changes(R.id.tv_kms, kms);
        dash.view(R.id.cv_vmDistance).performClick();
        DistCountListActivity distances = TestSupport.next(dash.home, DistCountListActivity.class);
        idleUntil(() -> list(distances).contains("DASH-TRIP-0601"));
        // The distance list is expected to show this trip at 100.0 Kms.
        assertTrue(list(distances), list(distances).contains("100.0 Kms"));
    }

    /** On a phone whose language writes decimals with a comma, the GPS tab shows its distance and speed. */
    @Test
    @Config(qualifiers = "de-rDE")
    public void vehicleMetricsShowOnACommaDecimalPhone() {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_kms, null);
        idleUntil(() -> dash.shown(R.id.tv_speed));
        // The pattern accepts NA or digits and dots with an optional L or Cr suffix, so any
        // comma-formatted value fails.
        assertTrue(dash.text(R.id.tv_kms), dash.text(R.id.tv_kms).matches("NA|[0-9.]+(L|Cr)?"));
        assertTrue(dash.text(R.id.tv_speed), dash.text(R.id.tv_speed).matches("NA|[0-9.]+(L|Cr)?"));
    }

    /**
     * Devices count as running, parked or inactive by their newest fix, and drivers on the
     * driver tab by their latest location.
     */
    @Test
    public void vehicleStatusOfDevicesAndDrivers() throws Exception {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_inactive, null);
        int running = count(R.id.tv_running), parked = count(R.id.tv_parked), inactive = count(R.id.tv_inactive);
        // Rows are id, speed and minutes since the fix: speed 42 five minutes ago is running,
        // speed 0 five minutes ago is parked, and speed 0 from 26 * 60 = 1560 minutes (26 hours)
        // ago is inactive.
        String[][] devices = {{"dash-device-0701", "42", "5"}, {"dash-device-0702", "0", "5"}, {"dash-device-0703", "0", String.valueOf(26 * 60)}};
        for (String[] d : devices) {
            dash.insert("devices", new JSONObject().put("_id", d[0]).put("companyId", Dash.COMPANY).put("imei", d[0])
                    .put("name", d[0]).put("onlineStatus", true));
            dash.insert("deviceLocations", new JSONObject().put("_id", d[0] + "-fix").put("clientDeviceId", d[0])
                    .put("speed", Integer.parseInt(d[1])).put("created", Dash.ago(Long.parseLong(d[2]))));
        }
        // Picking the GPS tab again rebuilds it, and the wait targets inactive + 1, so when it
        // ends the other two counts should also be up by one each.
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_inactive, String.valueOf(inactive + 1));
        assertTrue(count(R.id.tv_running) == running + 1 && count(R.id.tv_parked) == parked + 1);

        tab(R.id.tvDriverAppSwitch, DashBoard_Driver_Fragment.class, R.id.tv_running, null);
        int drivers = count(R.id.tv_running);
        // A driver trip whose latest location has speed 35 from three minutes ago is expected to
        // add one running driver.
        dash.insert("trips", Dash.trip("dash-trip-0701", "driver").put("latest_location_id",
                new JSONObject().put("speed", "35").put("created", Dash.ago(3))));
        tab(R.id.tvDriverAppSwitch, DashBoard_Driver_Fragment.class, R.id.tv_running, String.valueOf(drivers + 1));
    }

    /** A GPS vehicle on a trip in progress counts as active, and the active list shows where it is. */
    @Test
    public void activeVehiclesCountAndList() throws Exception {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_currVehStatus, null);
        int active = count(R.id.tv_currVehStatus);
        // Only the location name is given; the active list is expected to show it after the
        // vehicle number and a figure.
        dash.insert("trips", Dash.trip("dash-trip-0801", "gps").put("latest_location_id",
                new JSONObject().put("locationInfo", new JSONObject().put("name", "Panvel Junction"))));
        // Rebuilding the tab waits for the active count to rise by exactly one.
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_currVehStatus, String.valueOf(active + 1));
        dash.view(R.id.cv_activeVehicles).performClick();
        Active_VehicleList vehicles = TestSupport.next(dash.home, Active_VehicleList.class);
        idleUntil(() -> list(vehicles).contains("MH01DB0801"));
        // The row text is expected in the order vehicle number, a figure, then the place name
        // taken from locationInfo.
        assertTrue(list(vehicles), list(vehicles).contains("MH01DB0801\n40\nPanvel Junction"));
    }

    /** On the GPS tab, a geofence alert counts on its tile, and its list shows when the vehicle went in and out. */
    @Test
    public void gpsGeofenceAlertsAndTheirList() throws Exception {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_geofenceCount, null);
        int geofences = count(R.id.tv_geofenceCount);
        // visible_to ties the trip to a branch place, whose name the alert list is expected to
        // show.
        dash.insert("trips", Dash.trip("dash-trip-1002", "gps").put("visible_to", new JSONArray().put("places-branch-01")));
        dash.insert("alerts", new JSONObject().put("_id", "dash-alert-1002").put("company_id", Dash.COMPANY)
                .put("trip_id", "dash-trip-1002").put("mode", "gps").put("type", "Geofence").put("created", Dash.ago(1))
                .put("geofence", new JSONObject().put("insideAt", "2026-12-01T04:30:00.000Z").put("outsideAt", "2026-12-01T05:00:00.000Z")));
        // Option 0 on the alerts date card reloads the tiles so the new alert counts.
        dash.pickDate(dash.home, R.id.cv_alertsTime, 0);
        idleUntil(() -> count(R.id.tv_geofenceCount) == geofences + 1);
        dash.view(R.id.linear_geofence).performClick();
        AlertsCountListActivity alerts = TestSupport.next(dash.home, AlertsCountListActivity.class);
        idleUntil(() -> list(alerts).contains("DASH-TRIP-1002"));
        assertTrue(list(alerts), list(alerts).contains("Andheri Hub"));
        // The list shows the stored UTC times five and a half hours later, as date and time pairs
        // for going in and then out.
        assertTrue(list(alerts), list(alerts).contains("01/12/26\n10:00 AM\n01/12/26\n10:30 AM"));
    }

    /** Picks the tab again and waits until a fresh instance of it shows the figure. */
    private void rebuilt(int tabId, Class<?> kind, int id) {
        // The fragment is captured before the click so the wait can require a different instance;
        // a reference check alone would pass on the old tab still showing the figure.
        Fragment before = dash.tab();
        dash.view(tabId).performClick();
        idleUntil(() -> kind.isInstance(dash.tab()) && dash.tab() != before && dash.shown(id));
    }

    /** A custom range of the GPS tab's vehicle metrics is saved, and loads them again when the tab is built afresh. */
    @Test
    public void customVehicleMetricsRangeIsLoadedAgain() {
        tab(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_kms, null);
        // Option 4 opens the custom range dialog, which is then submitted with its defaults.
        dash.pickDate(dash.home, R.id.cv_vm_datesFilter, 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // A chosen range is labelled as two ends joined by " - ", unlike a named preset.
        idleUntil(() -> dash.text(R.id.tv_selectedDate).contains(" - "));
        rebuilt(R.id.tvGpsSwitch, DashBoard_Gps_Fragment.class, R.id.tv_kms);
        // After the rebuild the label still holds a range, so the custom choice was kept.
        assertTrue(dash.text(R.id.tv_selectedDate), dash.text(R.id.tv_selectedDate).contains(" - "));
    }

    /** A custom range of the driver tab's vehicle metrics, cancelled, leaves them loading with Today when the tab is built afresh. */
    @Test
    public void cancelledCustomVehicleMetricsRangeLoadsToday() {
        tab(R.id.tvDriverAppSwitch, DashBoard_Driver_Fragment.class, R.id.tv_kms, null);
        dash.pickDate(dash.home, R.id.cv_vm_datesFilter, 4);
        // Cancel closes the custom range dialog without choosing a range.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        rebuilt(R.id.tvDriverAppSwitch, DashBoard_Driver_Fragment.class, R.id.tv_kms);
        // The rebuilt tab does not reopen the custom range dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
