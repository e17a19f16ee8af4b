/*
 * Tests the actions offered on a row of the active trips list, each one against a stub backend
 * store. A test copies a fixture trip with Trips.copy and finds its row by searching its unique id
 * in the tab's list. It then taps a control of that row, works through the sheet or screen that
 * opens, and waits with idleUntil until the stored trip shows the change. Screens opened from a
 * row hand their results back through Trips.result, and steps run inside TestSupport.unreachable
 * check the message shown on a network failure. Trips.removeCopies in tearDown clears the copied
 * trips after each test.
 */
package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.addressbook.AddressBookSearchActivity;
import in.garrinix.track_and_trace.multi_drop_trip.EditMultiDropOffsActivity;
import in.garrinix.track_and_trace.trips.v2.fragments.ArchievedTripsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;
import stubs.backend.Store;

/** What a row of the active list offers: end, pings, share, replace vehicle, doc numbers, time slot. */
@RunWith(RobolectricTestRunner.class)
public class TripActionsTest {
    /**
     * Stub backend store, read back to see what each action saved.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
    }

    @After
    public void tearDown() {
        // Trips.removeCopies runs after every test, so the copied trips, each under its own unique
        // id, do not build up across tests.
        Trips.removeCopies();
    }

    @Test
    public void endedTripMovesToTheArchivedList() throws Exception {
        // Each test copies a fixture trip under a unique id of its own and gets back its store id;
        // searching for that unique id in the list gives the single row to act on.
        String id = Trips.copy(Trips.ACTIVE_GPS, "TST-END", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        RecyclerView list = Trips.search(active, "TST-END", 1);
        Trips.row(list, "TST-END").findViewById(R.id.fa_stop).performClick();
        // The stop control asks for confirmation in a sheet, and confirming there ends the trip.
        Trips.sheet().findViewById(R.id.btnSubmit).performClick();
        // The wait ends once the active list no longer shows the trip; the stored trip must then
        // be inactive and Finished.
        idleUntil(() -> !Trips.shown(list).contains("TST-END"));
        JSONObject ended = store.find("trips", id);
        assertFalse(ended.getBoolean("isActive"));
        assertEquals("Finished", ended.getString("status"));

        // The archived page of the same activity must then find the trip through the same search.
        ArchievedTripsFragment archived = Trips.page(active.getActivity(), ArchievedTripsFragment.class);
        assertTrue(Trips.shown(Trips.search(archived, "TST-END", 1)).contains("TST-END"));
    }

    @Test
    public void endingATripWhenTheServerCannotBeReachedSaysSo() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_GPS, "TST-NOREPLY", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-NOREPLY", 1), "TST-NOREPLY").findViewById(R.id.fa_stop).performClick();
        // The confirmation is tapped while the backend cannot be reached, and pending work is
        // settled before the toast is read; the trip stays active in the store.
        TestSupport.unreachable(() -> Trips.sheet().findViewById(R.id.btnSubmit).performClick());
        Trips.settle();
        assertEquals("Network unavailable", TestSupport.toast());
        assertTrue(store.find("trips", id).getBoolean("isActive"));
    }

    @Test
    public void tripWithAnEtaIsEndedWithItsArrivalTime() throws Exception {
        // A phone-tracked fixture, unlike the GPS one above, asks for the arrival time after the
        // end is confirmed.
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ETA", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-ETA", 1), "TST-ETA").findViewById(R.id.fa_stop).performClick();
        Trips.sheet().findViewById(R.id.btnSubmit).performClick();
        // Yesterday's date, taken from the device calendar, is picked so that the arrival lies in
        // the past; the expected string is built from the same Calendar.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        DatePickerDialog date = (DatePickerDialog) Trips.sheet();
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time picker appears only after the date is confirmed, so the test waits for it
        // before the cast.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(12, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !store.find("trips", id).optBoolean("isActive"));
        // 12:00 picked in India is 06:30 UTC
        assertEquals(String.format("%1$tY-%1$tm-%1$tdT06:30:00.000Z", yesterday), store.find("trips", id).getString("eta_actual"));
    }

    @Test
    public void pingsAreAddedOneToAHundredAtATime() throws Exception {
        // The expired fixture's row is the one given pings here.
        String id = Trips.copy(Trips.ACTIVE_EXPIRED, "TST-PINGS", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-PINGS", 1), "TST-PINGS").findViewById(R.id.linear_addPings).performClick();
        Dialog sheet = Trips.sheet();
        EditText pings = sheet.findViewById(R.id.et_pings);
        // Zero is outside the range the error message states, so submit keeps the sheet open and
        // puts the error on the field.
        pings.setText("0");
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Enter pings greater than 0 and less than 100", pings.getError().toString());
        assertTrue(sheet.isShowing());

        pings.setText("5");
        sheet.findViewById(R.id.btnSubmit).performClick();
        // The wait expects pings_planned to reach 53 once the 5 entered are added to what the copy
        // already plans.
        idleUntil(() -> store.find("trips", id).optInt("pings_planned") == 53);
        idleUntil(() -> "Pings added successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackingLinkIsSentByEmail() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-SHARE", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-SHARE", 1), "TST-SHARE").findViewById(R.id.iv_share).performClick();
        Dialog sheet = Trips.sheet();
        // The sheet shows the trip's stored share_link unchanged.
        String url = ((TextView) sheet.findViewById(R.id.tv_shareLink)).getText().toString();
        assertEquals(store.find("trips", id).getString("share_link"), url);

        sheet.findViewById(R.id.relative_email).performClick();
        ShareVia screen = Trips.open(active.getActivity(), ShareVia.class);
        EditText address = screen.findViewById(R.id.et_content);
        // An address without a full domain is refused when added, with an error on the field.
        address.setText("ops@sharmaroadways");
        screen.findViewById(R.id.iv_addEmail).performClick();
        assertEquals("Enter Valid E-mail Id", address.getError().toString());
        address.setText("ops@sharmaroadways.in");
        if (address.getText().length() > 0)
            screen.findViewById(R.id.iv_addEmail).performClick();
        // The accepted address is listed as a single row before sending.
        assertTrue(texts(Trips.rows(screen.findViewById(R.id.recyclerViewList), 1, true)).contains("ops@sharmaroadways.in"));
        // Sending stores a sharedLinks record for the trip, with the listed addresses under
        // sentTo.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        idleUntil(() -> store.first("sharedLinks", l -> id.equals(l.optString("tripId"))) != null);
        JSONArray to = store.first("sharedLinks", l -> id.equals(l.optString("tripId"))).getJSONArray("sentTo");
        assertEquals("ops@sharmaroadways.in", to.getString(0));
    }

    @Test
    public void trackingLinkThatCannotReachTheServerIsReported() throws Exception {
        Trips.copy(Trips.ACTIVE_PHONE, "TST-SHARE-OFF", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-SHARE-OFF", 1), "TST-SHARE-OFF").findViewById(R.id.iv_share).performClick();
        Trips.sheet().findViewById(R.id.relative_email).performClick();
        ShareVia screen = Trips.open(active.getActivity(), ShareVia.class);
        ((EditText) screen.findViewById(R.id.et_content)).setText("ops@sharmaroadways.in");
        screen.findViewById(R.id.iv_addEmail).performClick();
        // Only the send is made while the backend cannot be reached, and the failure is shown in a
        // dialog, not in a toast as in the ending test.
        TestSupport.unreachable(() -> screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send)));
        idleUntil(() -> texts(Trips.sheet().getWindow().getDecorView()).contains("Network unavailable"));
    }

    @Test
    public void vehicleIsReplacedByOnePickedWithAReason() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-VEH", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-VEH", 1), "TST-VEH").findViewById(R.id.tv_editVehicle).performClick();
        Dialog sheet = Trips.sheet();
        // Tapping the vehicle field opens the vehicle list; the chosen row's result is delivered
        // back to the trips activity and fills the field.
        sheet.findViewById(R.id.et_vehicleNo).performClick();
        VehicleListActivity vehicles = Trips.open(active.getActivity(), VehicleListActivity.class);
        Trips.row(Trips.rows(vehicles.findViewById(R.id.recyclerViewVehicleList), 3, false), "MH 12 XY 9876").performClick();
        Trips.result(active.getActivity(), vehicles);
        // The list shows the number with spaces, while the field receives it without them.
        assertEquals("MH12XY9876", ((TextView) sheet.findViewById(R.id.et_vehicleNo)).getText().toString());

        sheet.findViewById(R.id.btn_submit).performClick();
        // Submitting before a reason is chosen is refused with a toast.
        assertEquals("Please select Reason", ShadowToast.getTextOfLatestToast());
        ((Spinner) sheet.findViewById(R.id.spinner_reasons)).setSelection(1);
        // Selection index 1 is the reason that the stored replacement is checked for below.
        idleUntil(() -> true);
        sheet.findViewById(R.id.btn_submit).performClick();
        // The first vehicle of the stored trip takes the new number, and the reason goes into the
        // trip's replacements list.
        idleUntil(() -> store.find("trips", id).optJSONArray("trip_vehicle_ids").optJSONObject(0)
                .optString("registration_permit_number").equals("MH12XY9876"));
        assertEquals("Vehicle breakdown", store.find("trips", id).getJSONArray("replacements").getJSONObject(0).getString("reason"));
    }

    @Test
    public void documentNumbersAreAddedWithoutDuplicates() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-DOCS", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-DOCS", 1), "TST-DOCS").findViewById(R.id.linearTransDocNumbers).performClick();
        Dialog sheet = Trips.sheet();
        // The edit icon opens the numbers for editing; adding a number already on the trip is
        // refused with a message that starts with Duplicate.
        sheet.findViewById(R.id.iv_edit).performClick();
        EditText number = sheet.findViewById(R.id.et_transporterDocNum);
        number.setText("LR-1002");
        sheet.findViewById(R.id.btn_addDoc).performClick();
        assertTrue(number.getError().toString().startsWith("Duplicate"));
        number.setText("LR-1003");
        sheet.findViewById(R.id.btn_addDoc).performClick();
        // Added numbers reach the store only on update; with one new number the list grows to
        // three entries, with the new one last.
        sheet.findViewById(R.id.btnUpdate).performClick();
        idleUntil(() -> store.find("trips", id).optJSONArray("trans_doc_number").length() == 3);
        assertEquals("LR-1003", store.find("trips", id).getJSONArray("trans_doc_number").getString(2));
    }

    @Test
    public void timeSlotFrequencyIsSwitchedOn() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-SLOT", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        // The switch is tapped on the list row itself, and the stored flag must turn true.
        Trips.row(Trips.search(active, "TST-SLOT", 1), "TST-SLOT").findViewById(R.id.switch_timeSlot).performClick();
        idleUntil(() -> store.find("trips", id).optBoolean("is_slot_frequency"));
    }

    @Test
    public void timeSlotSwitchThatCannotReachTheServerIsReported() throws Exception {
        Trips.copy(Trips.ACTIVE_PHONE, "TST-SLOT-OFF", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        View row = Trips.row(Trips.search(active, "TST-SLOT-OFF", 1), "TST-SLOT-OFF");
        // The tap is made while the backend is unreachable, and the error is shown in a message
        // dialog.
        TestSupport.unreachable(() -> row.findViewById(R.id.switch_timeSlot).performClick());
        Dialog error = Trips.sheet();
        assertEquals("Network unavailable", ((TextView) error.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void dropOffsAreListed() throws Exception {
        Trips.copy(Trips.ACTIVE_PHONE, "TST-DROPS", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        // The drop count opens a sheet that lists the trip's drop-offs, laid out as three rows.
        Trips.row(Trips.search(active, "TST-DROPS", 1), "TST-DROPS").findViewById(R.id.tv_dropCount).performClick();
        String shown = Trips.shown(Trips.rows(Trips.sheet().findViewById(R.id.rvDropOffs), 3, true));
        assertTrue(shown.contains("Hinjewadi DC"));
        assertTrue(shown.contains("Ambad MIDC"));
    }

    @Test
    public void wayPointsAreSavedInTheOptimizedOrderWhenAsked() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-WAY", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-WAY", 1), "TST-WAY").findViewById(R.id.tv_editWayPoints).performClick();
        EditMultiDropOffsActivity edit = Trips.open(active.getActivity(), EditMultiDropOffsActivity.class);
        // The editor lists the stops in their stored order, which puts first the stop that the
        // optimization later moves.
        RecyclerView stops = Trips.rows(edit.findViewById(R.id.dropOffAddressRecyclerView), 3, true);
        String shown = Trips.shown(stops);
        assertTrue(shown.indexOf("Hinjewadi DC") < shown.indexOf("Ambad MIDC"));
        // a consignment number added in a way point's sheet goes with it
        Trips.row(stops, "Hinjewadi DC").findViewById(R.id.iv_edit).performClick();
        Dialog wayPoint = Trips.sheet();
        ((EditText) wayPoint.findViewById(R.id.et_consignmentNumber)).setText("CN-7001");
        wayPoint.findViewById(R.id.btn_addConsignment).performClick();
        wayPoint.findViewById(R.id.btnSubmit).performClick();

        // Update first offers to optimize the route, and accepting the offer reorders the stops.
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        Dialog prompt = Trips.sheet();
        assertEquals("Your route can be optimized, would you like to optimize it?",
                ((TextView) prompt.findViewById(R.id.tvMessage)).getText().toString());
        prompt.findViewById(R.id.btnSubmit).performClick();
        // After optimizing, the two named stops swap places in trip_location_ids: the one first in
        // the editor moves to index 2 and keeps its e-way bill number and the consignment number
        // added in its sheet.
        idleUntil(() -> "Ambad MIDC".equals(store.find("trips", id).optJSONArray("trip_location_ids").optJSONObject(1).optString("name")));
        JSONObject second = store.find("trips", id).getJSONArray("trip_location_ids").getJSONObject(2);
        assertEquals("Hinjewadi DC", second.getString("name"));
        assertEquals("331001234567", second.getString("ewayBillNumber"));
        assertEquals("[\"CN-7001\"]", second.getJSONArray("consignment_numbers").toString());
        // A success message follows, and confirming it finishes the editor.
        Dialog done = Trips.sheet();
        assertEquals("Routes updated successfully", ((TextView) done.findViewById(R.id.tvMessage)).getText().toString());
        done.findViewById(R.id.btnSubmit).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void newVehicleIsAddedFromTheReplaceSheetOnceItsNumberIsNew() throws Exception {
        Trips.copy(Trips.ACTIVE_PHONE, "TST-NEWVEH", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-NEWVEH", 1), "TST-NEWVEH").findViewById(R.id.tv_editVehicle).performClick();
        Dialog sheet = Trips.sheet();
        // The replace sheet can add a new vehicle; its category is picked from a grouped list,
        // where the group and its type row share a name.
        sheet.findViewById(R.id.btn_addVehicle).performClick();
        AddNewVehicleActivity add = Trips.open(active.getActivity(), AddNewVehicleActivity.class);
        add.findViewById(R.id.et_veh_category).performClick();
        VehicleCategoryListActivity categories = Trips.open(add, VehicleCategoryListActivity.class);
        View group = Trips.row(Trips.rows(categories.findViewById(R.id.recyclerViewVehicleList), 2, false), "Tata Ace");
        Trips.row(group.findViewById(R.id.recyclerView_vehicleTypes), "Tata Ace").performClick();
        Trips.result(add, categories);

        EditText number = add.findViewById(R.id.et_vehicleNo);
        number.setText("MH12XY9876");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        Dialog refused = Trips.sheet();
        // A number already stored as a vehicle is refused in a dialog, which is dismissed before
        // the next try.
        assertEquals("Vehicle MH12XY9876 already exists", ((TextView) refused.findViewById(R.id.tvMessage)).getText().toString());
        refused.dismiss();

        number.setText("MH14ZZ4455");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.menu_submit));
        // A new number is saved and the screen finishes; its result fills the replace sheet's
        // vehicle field.
        idleUntil(add::isFinishing);
        Trips.result(active.getActivity(), add);
        assertEquals("MH14ZZ4455", ((TextView) sheet.findViewById(R.id.et_vehicleNo)).getText().toString());
        JSONObject added = store.findBy("vehicles", "registrationPermitNumber", "MH14ZZ4455");
        assertEquals("66017a0f0004000000000003", added.getString("vehicleCategoryId"));
        // The added vehicle is removed here, because tearDown removes only the copied trips.
        store.remove("vehicles", added.getString("_id"));
    }

    @Test
    public void tappedDropOffTakesTheAddressPickedForIt() throws Exception {
        String id = Trips.copy(Trips.ACTIVE_PHONE, "TST-ADDR", new JSONObject());
        TripsFragment active = Trips.tab(TripsFragment.class);
        Trips.row(Trips.search(active, "TST-ADDR", 1), "TST-ADDR").findViewById(R.id.tv_editWayPoints).performClick();
        EditMultiDropOffsActivity edit = Trips.open(active.getActivity(), EditMultiDropOffsActivity.class);
        RecyclerView drops = Trips.rows(edit.findViewById(R.id.dropOffAddressRecyclerView), 3, true);
        // The address control of one stop opens a choice sheet, and its search option leads to the
        // address book search.
        Trips.row(drops, "Ambad MIDC").findViewById(R.id.tv_addAddress).performClick();
        Trips.sheet().findViewById(R.id.linear_google).performClick();
        AddressBookSearchActivity book = Trips.open(edit, AddressBookSearchActivity.class);
        Toolbar toolbar = book.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("pimpri", true);
        Trips.row(Trips.rows(book.findViewById(R.id.recyclerViewAddress), 1, false), "Pimpri Plant").performClick();
        Trips.result(edit, book);
        // The picked address replaces that stop's name in the editor.
        assertFalse(Trips.shown(drops).contains("Ambad MIDC"));

        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_update));
        Dialog answer = Trips.sheet();
        if (answer.findViewById(R.id.btnCancel).getVisibility() == View.VISIBLE)
            answer.findViewById(R.id.btnCancel).performClick(); // keep this order
        // The replaced stop is at index 2 of the stored locations and carries the picked address's
        // city.
        idleUntil(() -> "Pune".equals(store.find("trips", id).optJSONArray("trip_location_ids").optJSONObject(2).optString("city")));
    }
}
