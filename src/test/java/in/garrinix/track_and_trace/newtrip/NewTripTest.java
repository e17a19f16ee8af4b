/*
 * Walks the multi-drop trip form and the screens it opens: address book, drop-offs, devices,
 * drivers, transporters and branches. It then checks the trip or template written to the stub
 * store. For each picker, the form's start request is peeked, next() gives the picker to drive,
 * and answer() replays the picker's result code and intent against that request, so the form gets
 * what a real return would give it. pickAddress answers the address book in the same way without
 * driving it. tearDown deletes trips on the test vehicle and templates whose names start with
 * "Test ", and sets the engaged driver and device back to free.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.next;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static in.garrinix.track_and_trace.newtrip.Screens.row;
import static in.garrinix.track_and_trace.newtrip.Screens.rows;
import static in.garrinix.track_and_trace.newtrip.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.addressbook.AddressBookSearchActivity;
import in.garrinix.track_and_trace.branch.MultiBranchListActivity;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.multi_drop_trip.AddMultiDropOffsActivity;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.templates.TemplateListActivity;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.trips.AvailableDriversListActivity;
import in.garrinix.track_and_trace.trips.SelectDeviceActivity;
import in.garrinix.track_and_trace.trips.Trips;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import stubs.backend.Store;

/** A new trip from the trip list's add button, and templates made with the same form. */
@RunWith(RobolectricTestRunner.class)
public class NewTripTest {
    /**
     * Ids of the driver and device that creating a trip engages. tearDown resets both by these
     * ids.
     */
    private static final String RAMESH = "6e7c00000000000000000901", DEVICE = "6e7c00000000000000000601";
    private Store store;
    /**
     * The logged-in home screen, needed when the form is opened from the trips tab.
     */
    private BottomSheetNavigationActivity home;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        home = Screens.login();
    }

    @After
    public void tearDown() throws Exception {
        // Trips are matched by the registration every test types, read through the dotted path to
        // the first vehicle.
        for (JSONObject trip : store.list("trips", t -> "MH04 KL 2231".equals(Store.str(t, "trip_vehicle_ids.0.registration_permit_number"))))
            store.remove("trips", trip.getString("_id"));
        for (JSONObject template : store.list("tripTemplates", t -> t.optString("name").startsWith("Test ")))
            store.remove("tripTemplates", template.getString("_id"));
        // Set by value rather than restored from a copy: Available for the driver, and for the
        // device not in a trip with a null tripId.
        store.update("drivers", RAMESH, new JSONObject().put("engagementStatus", "Available"));
        store.update("devices", DEVICE, new JSONObject().put("inTrip", false).put("tripId", JSONObject.NULL));
    }

    /**
     * Builds what the address book would return. The state is always Maharashtra.
     */
    private static Address address(String name, String city, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setCity(city);
        address.setState("Maharashtra");
        address.setLat(lat);
        address.setLng(lng);
        return address;
    }

    /** Answers the address book the screen has just opened, as the address book does. */
    private static void pickAddress(Activity from, Address address) {
        // Takes the request the screen just made, checks that it targets the address book, and
        // delivers RESULT_OK with the address without ever starting that screen.
        Intent asked = shadowOf(from).getNextStartedActivity();
        assertEquals(AddressBookSearchActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(from).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("address", address));
    }

    /** Hands a picker's answer back to the screen that opened it. */
    private static void answer(Activity from, Intent asked, Activity picker) {
        // asked must be the intent the screen started, because receiveResult uses it to find the
        // request being answered.
        shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Adds a drop-off after the given row through the drop-off sheet. */
    private static void addDropOff(AddMultiDropOffsActivity screen, int after, Address address) {
        // Row 0 is the pickup, so adding after row n needs n + 1 rows. The new stop goes just
        // below the tapped row: after row 0, with one drop-off present, it lands at row 1 and
        // pushes the old one to row 2.
        RecyclerView list = rows(screen.findViewById(R.id.dropOffAddressRecyclerView), after + 1);
        row(list, after).findViewById(R.id.btn_addDropOff).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's address field opens the address book, answered at once by pickAddress, and
        // Submit then adds the stop.
        sheet.findViewById(R.id.et_address).performClick();
        pickAddress(screen, address);
        sheet.findViewById(R.id.btnSubmit).performClick();
    }

    /** Picks Kalamboli Warehouse as the pickup and Thane Depot as the one drop-off, through their pickers. */
    private static void kalamboliToThane(AddNewMultiDropTripActivity form) {
        form.findViewById(R.id.tv_pickup).performClick();
        pickAddress(form, address("Kalamboli Warehouse", "Navi Mumbai", 19.0330, 73.1025));
        form.findViewById(R.id.tv_dropOffs).performClick();
        // Peeked before next() so the request is still at hand for answer() once the drop-off
        // screen is done.
        Intent dropAsked = shadowOf(form).peekNextStartedActivity();
        AddMultiDropOffsActivity dropOffs = next(form, AddMultiDropOffsActivity.class);
        addDropOff(dropOffs, 0, address("Thane Depot", "Thane", 19.2183, 72.9781));
        // menu_update makes the drop-off screen set the result that answer() carries back to the
        // form.
        dropOffs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        answer(form, dropAsked, dropOffs);
    }

    /** A drop-off put before one with a consignment number shows no number of its own. */
    @Test
    public void dropOffShowsOnlyItsOwnConsignmentNumbers() {
        // Only the pickup is set before the drop-off screen opens, so its list starts with one
        // row.
        AddNewMultiDropTripActivity screen = start(AddNewMultiDropTripActivity.class, new Intent()); // as the trip list's add button
        screen.findViewById(R.id.tv_pickup).performClick();
        pickAddress(screen, address("Kalamboli Warehouse", "Navi Mumbai", 19.0330, 73.1025));
        screen.findViewById(R.id.tv_dropOffs).performClick();
        AddMultiDropOffsActivity dropOffs = next(screen, AddMultiDropOffsActivity.class);
        RecyclerView list = rows(dropOffs.findViewById(R.id.dropOffAddressRecyclerView), 1);
        row(list, 0).findViewById(R.id.btn_addDropOff).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.et_address).performClick();
        pickAddress(dropOffs, address("Nashik Store", "Nashik", 19.9615, 73.7457));
        ((EditText) sheet.findViewById(R.id.et_consignmentNumber)).setText("CN-4471");
        sheet.findViewById(R.id.btn_addConsignment).performClick();
        sheet.findViewById(R.id.btnSubmit).performClick();
        // Thane is inserted after the pickup, which moves Nashik and its number down to row 2.
        addDropOff(dropOffs, 0, address("Thane Depot", "Thane", 19.2183, 72.9781));
        rows(list, 3);
        assertTrue(texts(row(list, 2)).contains("CN-4471"));
        // The new row 1 must not show the number of the row it was placed before. The row's text
        // serves as the failure message.
        assertFalse(texts(row(list, 1)), texts(row(list, 1)).contains("CN-4471"));
    }

    @Test
    public void tripIsCreatedWithOptimisedDropOffsDeviceAndDriver() throws Exception {
        AddNewMultiDropTripActivity screen = start(AddNewMultiDropTripActivity.class, new Intent()); // as the trip list's add button
        screen.findViewById(R.id.tv_pickup).performClick();
        pickAddress(screen, address("Kalamboli Warehouse", "Navi Mumbai", 19.0330, 73.1025));

        // no drop-off yet: refused on the form, nothing sent
        ((EditText) screen.findViewById(R.id.et_vehicleNumber)).setText("MH04 KL 2231");
        // Counting trips before submitting lets the test show that the refused form added nothing.
        int trips = store.list("trips").size();
        screen.findViewById(R.id.btn_submit).performClick();
        assertNotNull(((TextView) screen.findViewById(R.id.tv_dropOffs)).getError());
        assertEquals(trips, store.list("trips").size());

        screen.findViewById(R.id.tv_dropOffs).performClick();
        Intent asked = shadowOf(screen).peekNextStartedActivity();
        AddMultiDropOffsActivity dropOffs = next(screen, AddMultiDropOffsActivity.class);
        // Nashik goes in at row 1 and Thane at row 2, giving the optimiser an order to change.
        addDropOff(dropOffs, 0, address("Nashik Store", "Nashik", 19.9615, 73.7457));
        addDropOff(dropOffs, 1, address("Thane Depot", "Thane", 19.2183, 72.9781));
        dropOffs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_optimize));
        RecyclerView list = dropOffs.findViewById(R.id.dropOffAddressRecyclerView);
        // Optimising keeps three rows and only reorders them, so the wait is on Thane's text
        // coming before Nashik's, not on a count.
        idleUntil(() -> texts(rows(list, 3)).indexOf("Thane") < texts(list).indexOf("Nashik"));
        dropOffs.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        answer(screen, asked, dropOffs);

        screen.findViewById(R.id.tv_device).performClick();
        asked = shadowOf(screen).peekNextStartedActivity();
        SelectDeviceActivity devices = next(screen, SelectDeviceActivity.class);
        // Row 0 of the two free devices is the one whose id is DEVICE, later checked as inTrip.
        row(rows(devices.findViewById(R.id.recycleViewDevices), 2), 0).performClick();
        answer(screen, asked, devices);

        screen.findViewById(R.id.tv_drivers).performClick();
        asked = shadowOf(screen).peekNextStartedActivity();
        AvailableDriversListActivity drivers = next(screen, AvailableDriversListActivity.class);
        ((CheckBox) row(rows(drivers.findViewById(R.id.recyclerViewVehicleList), 3), 1).findViewById(R.id.tv_name)).setChecked(true);
        // Row 1 ticked is the driver whose id is RAMESH. Back returns the ticked drivers.
        drivers.onBackPressed();
        answer(screen, asked, drivers);

        screen.findViewById(R.id.tv_transporter).performClick();
        asked = shadowOf(screen).peekNextStartedActivity();
        TransporterListActivity transporters = next(screen, TransporterListActivity.class);
        // The fourth transporter is picked, and its name must then appear on the form.
        row(rows(transporters.findViewById(R.id.recycle_grid_view), 4), 3).performClick();
        answer(screen, asked, transporters);
        assertTrue(texts(screen.findViewById(android.R.id.content)).contains("VRL Logistics"));

        // branches: ticked ones are added to those picked before
        for (int pick : new int[]{0, 3}) {
            // The picker is opened twice. On the second pass, row 0 is already ticked from the
            // first, which the assertion checks by comparing with pick == 3. Tapping row 3's box
            // then adds it.
            screen.findViewById(R.id.tv_branch).performClick();
            asked = shadowOf(screen).peekNextStartedActivity();
            MultiBranchListActivity branches = next(screen, MultiBranchListActivity.class);
            RecyclerView branchRows = rows(branches.findViewById(R.id.recyclerViewBranchList), 4);
            assertEquals(pick == 3, ((CheckBox) row(branchRows, 0).findViewById(R.id.cb_branch)).isChecked());
            row(branchRows, pick).findViewById(R.id.cb_branch).performClick();
            branches.onBackPressed();
            answer(screen, asked, branches);
        }
        // Both picked branches show on the form as names joined by a comma and a space.
        assertEquals("Andheri Hub, Pune Cross-dock", ((TextView) screen.findViewById(R.id.tv_branch)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.cb_optimize)).setChecked(true);
        // With the optimise box ticked and every field filled, Submit stores the trip and finishes
        // the form with result code 100.
        screen.findViewById(R.id.btn_submit).performClick();
        idleUntil(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
        JSONObject trip = store.first("trips", t -> "MH04 KL 2231".equals(Store.str(t, "trip_vehicle_ids.0.registration_permit_number")));
        JSONArray stops = trip.getJSONArray("trip_location_ids");
        // The stops are stored as pickup, Thane, Nashik, the optimised order. The pickup name is
        // matched exactly, the drop-off names by contains.
        assertEquals("Kalamboli Warehouse", stops.getJSONObject(0).getString("name"));
        assertTrue(stops.getJSONObject(1).getString("name").contains("Thane"));
        assertTrue(stops.getJSONObject(2).getString("name").contains("Nashik"));
        assertEquals("VRL Logistics", Store.str(trip, "transporter_id.name"));
        // Compared as JSON text, so both branch ids must appear in this order.
        assertEquals("[\"places-branch-01\",\"places-branch-04\"]", trip.getJSONArray("visible_to").toString());
        // The vehicle's tracking sources list the GPS device first and the picked driver's phone
        // as the second source's unique_id.
        JSONArray sources = trip.getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids");
        assertEquals("gps", sources.getJSONObject(0).getString("mode"));
        assertEquals("9822001101", sources.getJSONObject(1).getString("unique_id"));
        // Submitting marks the device as in a trip and the driver as Engaged; tearDown undoes
        // both.
        assertTrue(store.find("devices", DEVICE).getBoolean("inTrip"));
        assertEquals("Engaged", store.find("drivers", RAMESH).getString("engagementStatus"));
        // the trip lists read it
        Trip read = new Gson().fromJson(trip.toString(), Trip.class);
        assertEquals(3, read.getTrip_location_ids().size());
    }

    @Test
    public void tripAddedFromTheTripsTabShowsInTheActiveList() throws Exception {
        // The active trips tab of the home screen, expected to show one row before the new trip.
        TripsFragment active = Trips.tab(home, TripsFragment.class);
        RecyclerView list = rows(active.getView().findViewById(R.id.tripsRecycleview), 1);
        // The tab's add button starts the form from home, so the request is peeked from home, not
        // from the fragment.
        active.getView().findViewById(R.id.fab_addTrip).performClick();
        Intent asked = shadowOf(home).peekNextStartedActivity();
        AddNewMultiDropTripActivity form = next(home, AddNewMultiDropTripActivity.class);
        kalamboliToThaneInMH04(form);
        form.findViewById(R.id.btn_submit).performClick();
        idleUntil(form::isFinishing);

        // The form's result is delivered to home. The list must then refresh to show the stored
        // trip's unique_id.
        answer(home, asked, form);
        String made = store.first("trips", t -> "MH04 KL 2231".equals(Store.str(t, "trip_vehicle_ids.0.registration_permit_number"))).getString("unique_id");
        // The new trip is expected in row 0, together with its drop-off's name.
        idleUntil(() -> texts(rows(list, 1)).contains(made));
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains(made) && shown.contains("Thane"));
    }

    @Test
    public void tripThatCannotReachTheServerSaysSo() throws Exception {
        AddNewMultiDropTripActivity form = start(AddNewMultiDropTripActivity.class, new Intent()); // as the trip list's add button
        kalamboliToThaneInMH04(form);
        // Submit runs inside TestSupport.unreachable, so the create request cannot reach the
        // backend. The form has to show a toast and stay open.
        TestSupport.unreachable(() -> form.findViewById(R.id.btn_submit).performClick());
        idleUntil(() -> "Network unavailable".equals(TestSupport.toast()));
        assertFalse(form.isFinishing());
    }

    /** Kalamboli to Thane in MH04 KL 2231, with the first free device picked. */
    private void kalamboliToThaneInMH04(AddNewMultiDropTripActivity form) {
        // Reuses the pickup and drop-off helper, then types the registration that tearDown cleans
        // up by.
        kalamboliToThane(form);
        ((EditText) form.findViewById(R.id.et_vehicleNumber)).setText("MH04 KL 2231");
        form.findViewById(R.id.tv_device).performClick();
        Intent deviceAsked = shadowOf(form).peekNextStartedActivity();
        SelectDeviceActivity devices = next(form, SelectDeviceActivity.class);
        // Row 0 of the two free devices is picked, the same one as in the full creation test.
        row(rows(devices.findViewById(R.id.recycleViewDevices), 2), 0).performClick();
        answer(form, deviceAsked, devices);
    }

    @Test
    public void templateIsMadeFromTheListAndStartsANewTrip() throws Exception {
        TemplateListActivity templates = start(TemplateListActivity.class, new Intent()); // as the settings screen
        // Two templates are expected in the list before one is added.
        rows(templates.findViewById(R.id.recycle_grid_view), 2);
        templates.findViewById(R.id.fab_add).performClick();
        Intent asked = shadowOf(templates).peekNextStartedActivity();
        // The list's add button opens the same multi-drop form, here to make a template.
        AddNewMultiDropTripActivity form = next(templates, AddNewMultiDropTripActivity.class);
        ((EditText) form.findViewById(R.id.et_templateName)).setText("Test Thane run");
        // The name carries the "Test " prefix that tearDown deletes by. No vehicle or device is
        // set for a template.
        kalamboliToThane(form);
        form.findViewById(R.id.btn_submit).performClick();
        idleUntil(form::isFinishing);
        // Stored under tripTemplates, with the single drop-off as the first destination.
        JSONObject made = store.findBy("tripTemplates", "name", "Test Thane run");
        assertEquals("Thane Depot", made.getJSONArray("destinations").getJSONObject(0).getString("name"));

        answer(templates, asked, form);
        RecyclerView list = templates.findViewById(R.id.recycle_grid_view);
        // Back in the list, three templates are expected with the new one first. Tapping it opens
        // the form for a trip filled from that template.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        row(rows(list, 3), 0).performClick(); // the newest first: a trip from it
        AddNewMultiDropTripActivity trip = next(templates, AddNewMultiDropTripActivity.class);
        String shown = texts(trip.findViewById(android.R.id.content));
        // The opened form must show the template's name, its pickup and its drop-off.
        assertTrue(shown, shown.contains("Test Thane run") && shown.contains("Kalamboli Warehouse") && shown.contains("Thane Depot"));
    }

    @Test
    public void aTappedDropOffTakesThePickedAddress() {
        // as the new-trip form opens the drop-off screen with its pickup and one drop-off
        ArrayList<AddTripLocation> given = new ArrayList<>();
        // pickup and dropOffs are the extras the drop-off screen reads. forEdit is true and
        // forTemplate false.
        given.add(stop("Nashik Store"));
        Intent intent = new Intent().putExtra("pickup", stop("Kalamboli Warehouse")).putParcelableArrayListExtra("dropOffs", given)
                .putExtra("forTemplate", false).putExtra("forEdit", true);
        AddMultiDropOffsActivity screen = start(AddMultiDropOffsActivity.class, intent);
        // Row 0 is the pickup and row 1 the Nashik drop-off.
        RecyclerView list = rows(screen.findViewById(R.id.dropOffAddressRecyclerView), 2);
        // Tapping the drop-off's address opens a chooser dialog. Its linear_google option leads to
        // the address book, answered by pickAddress.
        row(list, 1).findViewById(R.id.tv_addAddress).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linear_google).performClick();
        pickAddress(screen, address("Thane Depot", "Thane", 19.2183, 72.9781));
        String shown = texts(rows(list, 2));
        assertTrue(shown, shown.contains("Thane Depot") && !shown.contains("Nashik Store"));
        // Still two rows: the picked address replaced the tapped stop rather than adding a new
        // one.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static AddTripLocation stop(String name) {
        LocationInfo info = new LocationInfo();
        info.setName(name);
        AddTripLocation stop = new AddTripLocation();
        stop.setLocationInfo(info);
        // The coordinates are in longitude, latitude order, matching the lat near 19 and lng near
        // 73 of the addresses used above.
        stop.setLocation(new ArrayList<>(java.util.Arrays.asList(73.0, 19.0)));
        return stop;
    }
}
