/*
 * Drives the trip-category and transporter picker screens against the stub backend. It checks what
 * each lists, what a tap returns, and how a new transporter is refused or stored. setUp logs in
 * before each test, and the transporter the test creates is removed in a finally block.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static in.garrinix.track_and_trace.newtrip.Screens.row;
import static in.garrinix.track_and_trace.newtrip.Screens.rows;
import static in.garrinix.track_and_trace.newtrip.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.TripCategoryListActivity;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import stubs.backend.Store;

/** The pickers other screens open: trip categories and transporters. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Used to find the transporter created on the sheet and delete it afterwards.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        Screens.login();
    }

    @Test
    public void tripCategoryIsPickedFromTheCompanysList() {
        TripCategoryListActivity screen = start(TripCategoryListActivity.class, new Intent());
        // Four categories are expected, the named one among them.
        RecyclerView list = rows(screen.findViewById(R.id.recycle_grid_view), 4);
        assertTrue(texts(list).contains("Cement Dispatch"));
        row(list, 0).performClick();
        // A tap on row 0 finishes the picker with result code 2 and a TripCategory parcelable
        // carrying the row's name and id.
        assertEquals(2, shadowOf(screen).getResultCode());
        TripCategory picked = shadowOf(screen).getResultIntent().getParcelableExtra("tripCategory");
        assertEquals("Cement Dispatch", picked.getName());
        assertEquals("6e7c00000000000000000102", picked.get_id());
    }

    @Test
    public void transporterIsSearchedAddedAndPicked() throws Exception {
        TransporterListActivity screen = start(TransporterListActivity.class, new Intent());
        RecyclerView list = rows(screen.findViewById(R.id.recycle_grid_view), 4);
        ((EditText) screen.findViewById(R.id.et_search)).setText("tci");
        // The search matches regardless of case: "tci" leaves one row out of four.
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(rows(list, 1)).contains("TCI Freight"));

        // a blank name is refused on the sheet; a real one is stored and listed
        screen.findViewById(R.id.fab_add).performClick();
        // The add button opens a bottom sheet; the newest dialog is taken as that sheet.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnSubmit).performClick();
        assertNotNull(((EditText) sheet.findViewById(R.id.et_name)).getError());
        // isShowing after Submit shows the refusal did not dismiss the sheet.
        assertTrue(sheet.isShowing());
        ((EditText) sheet.findViewById(R.id.et_name)).setText("TCI Express Cargo");
        sheet.findViewById(R.id.btnSubmit).performClick();
        // The new name also contains "tci", so the filtered list grows to two rows once it is
        // stored.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        JSONObject stored = store.findBy("transporters", "name", "TCI Express Cargo");
        try {
            // company_id is filled in by the screen, since only the name was typed on the sheet.
            assertEquals("64b7f0c2a1e4d50012c0b002", stored.getString("company_id"));
            // A tap returns the transporter under "transporter" with result code 1 and the stored
            // _id, and the screen finishes.
            row(rows(list, 2), 0).performClick(); // sorted by name, before "TCI Freight"
            assertEquals(1, shadowOf(screen).getResultCode());
            Transporter picked = shadowOf(screen).getResultIntent().getParcelableExtra("transporter");
            assertEquals(stored.getString("_id"), picked.get_id());
            assertTrue(screen.isFinishing());
        } finally {
            // Deleted whatever the assertions do, so the seeded list keeps its four rows.
            store.remove("transporters", stored.getString("_id"));
        }
    }
}
