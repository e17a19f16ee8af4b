/*
 * Drives the customer, cargo-category, device and driver picker screens against the stub backend
 * and checks two things for each: which rows it offers, and what it hands back as its result code
 * and result intent. Before each test, setUp fetches the Store from TestSupport.backend() and then
 * logs in through Screens, so every screen starts signed in. Tests that change the store undo the
 * change in a finally block. That keeps the seeded rows as they were even when an assertion fails.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static in.garrinix.track_and_trace.newtrip.Screens.row;
import static in.garrinix.track_and_trace.newtrip.Screens.rows;
import static in.garrinix.track_and_trace.newtrip.Screens.search;
import static in.garrinix.track_and_trace.newtrip.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.AvailableDriversListActivity;
import in.garrinix.track_and_trace.trips.CargoCategoriesListActivity;
import in.garrinix.track_and_trace.trips.CustomerListActivity;
import in.garrinix.track_and_trace.trips.SelectDeviceActivity;
import in.garrinix.track_and_trace.trips.SelectDriversListActivity;
import in.garrinix.track_and_trace.trips.Trips;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import stubs.backend.Store;

/** The pickers of a new trip: customer, cargo category, device, drivers. */
@RunWith(RobolectricTestRunner.class)
public class NewTripPickersTest {
    /**
     * Used to read records and to change or delete them, always inside a try/finally that reverses
     * the change.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        Screens.login();
    }

    @Test
    public void customerIsSearchedAndPicked() {
        // Started with an empty intent, so nothing is preselected. The list is expected to hold
        // four customers before the search.
        CustomerListActivity screen = start(CustomerListActivity.class, new Intent());
        RecyclerView list = rows(screen.findViewById(R.id.recyclerViewVehicleList), 4);
        search(screen, "steel");
        // The wait is on the adapter's item count because the filtered list is read only once the
        // search has taken effect, not right after search() returns.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // rows(list, 1) takes the one remaining row, and tapping it is enough to finish the picker
        // with that customer's name and id.
        row(rows(list, 1), 0).performClick();
        // The picker answers with its own result code, not RESULT_OK.
        assertEquals(1990, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("Kalyan Steel Traders", result.getStringExtra("name"));
        assertEquals("6e7c00000000000000000402", result.getStringExtra("id"));
    }

    @Test
    public void enabledCargoCategoryIsPicked() {
        CargoCategoriesListActivity screen = start(CargoCategoriesListActivity.class, new Intent());
        RecyclerView list = rows(screen.findViewById(R.id.recyclerViewVehicleList), 4);
        // A category expected to be left out must not appear among the four listed rows.
        assertFalse(texts(list).contains("Explosives"));
        // The fourth row is tapped. Its result uses the keys cargoName and cargoId rather than
        // name and id.
        row(list, 3).performClick();
        assertEquals(100, shadowOf(screen).getResultCode());
        assertEquals("Steel", shadowOf(screen).getResultIntent().getStringExtra("cargoName"));
        assertEquals("6e7c00000000000000000502", shadowOf(screen).getResultIntent().getStringExtra("cargoId"));
    }

    @Test
    public void deviceNotOnATripIsPickedWithItsPlace() {
        SelectDeviceActivity screen = start(SelectDeviceActivity.class, new Intent());
        RecyclerView list = rows(screen.findViewById(R.id.recycleViewDevices), 2);
        // Only two devices are offered, and the registration checked next, one that is on a trip,
        // is not among them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(texts(list).contains("MH43 AB 9001"));
        row(list, 1).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(200, shadowOf(screen).getResultCode());
        assertEquals("MH12 PQ 7788", result.getStringExtra("name"));
        assertEquals("6e7c00000000000000000702", result.getStringExtra("id"));
        assertEquals("Shivajinagar, Pune", result.getStringExtra("locName"));
        // The device's place comes back twice: as a readable name under locName, and as a LatLng
        // parcelable compared by its two coordinates.
        assertEquals(new LatLng(18.5204, 73.8567), result.getParcelableExtra("latlng"));
    }

    @Test
    public void noDeviceIsOfferedOnceEveryFreeOneIsOnATrip() throws Exception {
        // A first opening shows the two free devices. The empty list further down therefore comes
        // from the changed store and not from an empty seed.
        rows(start(SelectDeviceActivity.class, new Intent()).findViewById(R.id.recycleViewDevices), 2);
        // Collected before any change, so the finally block knows exactly which devices to put
        // back.
        List<JSONObject> free = store.list("devices", d -> !Store.bool(d, "inTrip"));
        try {
            for (JSONObject device : free)
                store.modify("devices", device.getString("_id"), d -> d.put("inTrip", true));
            SelectDeviceActivity screen = start(SelectDeviceActivity.class, new Intent());
            // No row can be waited for when the expected list is empty, so Trips.settle() and an
            // idleUntil whose condition is always true let pending work run before the count is
            // read.
            Trips.settle();
            idleUntil(() -> true);
            assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycleViewDevices)).getAdapter().getItemCount());
        } finally {
            // Runs even if the assertion fails, putting back each collected device's inTrip value.
            for (JSONObject device : free)
                store.modify("devices", device.getString("_id"), d -> d.put("inTrip", device.opt("inTrip")));
        }
    }

    @Test
    public void oneAvailableDriverIsPicked() {
        SelectDriversListActivity screen = start(SelectDriversListActivity.class, new Intent());
        RecyclerView list = rows(screen.findViewById(R.id.recyclerViewVehicleList), 3);
        assertFalse(texts(list).contains("Imran Shaikh"));
        // A driver's two phone numbers show in one text, joined by a comma with no space.
        assertTrue(texts(list).contains("9822001102,7020001102"));
        // A tap returns exactly one driver, as an AttachedDrivers parcelable under "driver".
        row(list, 2).performClick();
        assertEquals(999, shadowOf(screen).getResultCode());
        AttachedDrivers driver = shadowOf(screen).getResultIntent().getParcelableExtra("driver");
        assertEquals("Suresh Yadav", driver.getName());
    }

    @Test
    public void driversArePickedAndANewOneCreated() throws Exception {
        // selectedIdS is an empty list, so no row starts ticked. withoutVehicle is passed as true.
        Intent intent = new Intent().putExtra("selectedIdS", new ArrayList<String>()).putExtra("withoutVehicle", true);
        AvailableDriversListActivity screen = start(AvailableDriversListActivity.class, intent);
        RecyclerView list = rows(screen.findViewById(R.id.recyclerViewVehicleList), 3);
        // A driver expected to be excluded is absent from the three rows. The tick on row 1 is
        // what back returns at the end.
        assertFalse(texts(list).contains("Gurpreet Singh"));
        ((CheckBox) row(list, 1).findViewById(R.id.tv_name)).setChecked(true);

        // The add button opens a bottom sheet for a new driver. The newest dialog is taken as that
        // sheet.
        screen.findViewById(R.id.fab_add).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.et_firstName)).setText("Vijay");
        EditText number = sheet.findViewById(R.id.et_Number);
        number.setText("5822001199"); // ten digits, but no mobile number starts with 5
        // Ten digits is not enough: a number with an invalid leading digit sets an error as soon
        // as it is typed.
        assertNotNull(number.getError());
        sheet.findViewById(R.id.next).performClick();
        // Next with the error in place leaves the sheet open and creates nothing.
        assertTrue(sheet.isShowing());
        number.setText("9822001199");
        sheet.findViewById(R.id.next).performClick();
        // A valid number lets Next store the driver, and the list grows from three rows to four.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        // Found by first name in the store; the finally block deletes it whatever the assertions
        // do.
        JSONObject created = store.findBy("drivers", "firstName", "Vijay");
        try {
            assertEquals("9822001199", created.getJSONArray("phones").getJSONObject(0).getString("number"));
            // A driver created from this sheet is stored as Available.
            assertEquals("Available", created.getString("engagementStatus"));

            // Back, not a tap, returns the picks as a parcelable array list under "driver" with
            // its own result code. Only the driver ticked before the sheet comes back; the new one
            // stays unticked.
            screen.onBackPressed();
            assertEquals(300, shadowOf(screen).getResultCode());
            ArrayList<AttachedDrivers> picked = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("driver");
            assertEquals(1, picked.size());
            assertEquals("Ramesh Patil", picked.get(0).getName());
        } finally {
            store.remove("drivers", created.getString("_id"));
        }
    }
}
