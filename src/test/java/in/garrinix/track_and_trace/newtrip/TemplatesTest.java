/*
 * Exercises the template list against the stub backend's store. Each test inserts its own records,
 * starts TemplateListActivity with an empty Intent, waits for rows, and checks what the list, the
 * search box and the delete dialog do. Every inserted record is removed in a finally block, so the
 * seeded store looks the same to the next test. setUp takes the store the tests write to and then
 * logs in before any screen starts.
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

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.templates.TemplateListActivity;
import stubs.backend.Store;

/** The template list the settings screen opens. */
@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {
    /**
     * The stub backend's store, written directly to seed data and read to check results.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        Screens.login();
    }

    @Test
    public void templatesAreListedSearchedAndTheMostUsedShownFirst() throws Exception {
        // An inactive trip that uses the seeded template gives that template a use, so it is the
        // one row the most-used list must show.
        JSONObject trip = store.insert("trips", new JSONObject().put("template_id", "6e7c00000000000000000302")
                .put("company_id", "64b7f0c2a1e4d50012c0b002").put("isActive", false));
        try {
            TemplateListActivity screen = start(TemplateListActivity.class, new Intent());
            RecyclerView list = rows(screen.findViewById(R.id.recycle_grid_view), 2);
            String shown = texts(list);
            // shown is passed as the failure message, so a failing run prints what the list held.
            assertTrue(shown, shown.contains("Kalamboli to Pune depots") && shown.contains("MIDC Phase 2, Chakan")
                    && shown.contains("(+1 More)") && shown.contains("Packaged Food") && shown.contains("Bhiwandi to Nashik"));
            assertEquals("Bhiwandi to Nashik", texts(rows(screen.findViewById(R.id.rv_mostUsed), 1)).trim());

            ((EditText) screen.findViewById(R.id.et_search)).setText("nashik");
            idleUntil(() -> list.getAdapter().getItemCount() == 1);
            assertTrue(texts(rows(list, 1)).contains("Bhiwandi to Nashik"));
        } finally {
            store.remove("trips", trip.getString("_id"));
        }
    }

    @Test
    public void templateWithoutBranchesShowsNoBranchesOfAnEarlierRow() throws Exception {
        JSONObject seed = store.find("tripTemplates", "6e7c00000000000000000302");
        // Each copy re-parses the seed's JSON, so changing it never touches the stored seed. The
        // "Aa" names and the later created dates put both copies ahead of the seeded templates,
        // with the branched one at row 0.
        String branched = store.insert("tripTemplates", new JSONObject(seed.toString()).put("_id", Store.newId())
                .put("name", "Aaa branched template").put("created", "2030-01-02T00:00:00.000Z")
                .put("branches", new JSONArray().put(new JSONObject().put("_id", Store.newId()).put("name", "North Hub")))).getString("_id");
        JSONObject plain = new JSONObject(seed.toString()).put("_id", Store.newId()).put("name", "Aab plain template")
                .put("created", "2030-01-01T00:00:00.000Z");
        // The key is removed rather than emptied, so the row is bound from a template with no
        // branches field at all.
        plain.remove("branches");
        store.insert("tripTemplates", plain);
        try {
            TemplateListActivity screen = start(TemplateListActivity.class, new Intent());
            // Waits for both copies on top of the seeded templates.
            RecyclerView list = rows(screen.findViewById(R.id.recycle_grid_view), 4);
            assertTrue(texts(row(list, 0)).contains("North Hub"));

            ((EditText) screen.findViewById(R.id.et_search)).setText("aab");
            // Once the list is narrowed to the plain copy, its row may be rebound from the holder
            // that showed the branched one, so branch text left over from that binding would show
            // here.
            idleUntil(() -> list.getAdapter().getItemCount() == 1);
            String shown = texts(rows(list, 1));
            assertTrue(shown, shown.contains("Aab plain template") && !shown.contains("North Hub"));
        } finally {
            store.remove("tripTemplates", branched);
            store.remove("tripTemplates", plain.getString("_id"));
        }
    }

    @Test
    public void templateIsDeletedOnlyOnceConfirmed() throws Exception {
        // A copy of the seeded template, named and dated to sort into row 0, so the delete taps
        // below hit it.
        JSONObject template = store.insert("tripTemplates", new JSONObject(store.find("tripTemplates", "6e7c00000000000000000302").toString())
                .put("_id", Store.newId()).put("name", "Aaa test template").put("created", "2030-01-01T00:00:00.000Z"));
        String id = template.getString("_id");
        try {
            TemplateListActivity screen = start(TemplateListActivity.class, new Intent());
            RecyclerView list = rows(screen.findViewById(R.id.recycle_grid_view), 3);
            row(list, 0).findViewById(R.id.tv_deleteAction).performClick();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            // Cancelling must leave the template in the store.
            confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertNotNull(store.find("tripTemplates", id));

            row(list, 0).findViewById(R.id.tv_deleteAction).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the delete is confirmed, the list drops to two rows and the store loses the
            // record.
            idleUntil(() -> list.getAdapter().getItemCount() == 2);
            assertNull(store.find("tripTemplates", id));
            assertFalse(texts(list).contains("Aaa test template"));
        } finally {
            // Still needed when an assertion fails before the delete goes through.
            store.remove("tripTemplates", id);
        }
    }
}
