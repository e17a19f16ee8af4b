/*
 * Tests the export list that the phone-tracking-ending screen opens, against records that setUp
 * inserts into the backend store through Dash: one phone trip, one finished tracking export with a
 * Base64 file, and one finished export of another kind. setUp logs in, waits for the dashboard's
 * day tiles, opens the third-day tile and then the export list from that screen's menu. Rows
 * arrive from Volley on the main looper, so every check waits with idleUntil and reads rows as
 * text through texts(). tearDown first removes exports generated during a test, then calls
 * Dash.clean.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;

/** Reports of the phone tracking ending on a day: listed, generated with chosen fields, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * Seeds and cleans the store and logs in; its home screen is where the setup starts the
     * screens below.
     */
    private Dash dash;
    /**
     * The list screen under test, reached anew for each test.
     */
    private ExportListActivity exports;

    @Before
    public void setUp() throws Exception {
        dash = new Dash();
        JSONObject trip = Dash.trip("dash-trip-3301", "phone");
        // The tracking end goes on the trip's tracking source, not the trip, with a negative
        // offset to Dash.ago; the setup then opens the third-day tile, whose screen leads to this
        // list.
        Dash.source(trip).put("tracking_ended_at", Dash.ago(-48 * 60));
        dash.insert("trips", trip);
        // This is the one tracking-kind export seeded: its blob name is the prefix that
        // downloadsAFinishedReport expects in the file name, and its Base64 file holds exactly the
        // bytes that the test reads back.
        dash.insert("exports", new JSONObject().put("_id", "dash-export-3301").put("company_id", Dash.COMPANY).put("kind", "tracking")
                .put("status", "Finished").put("created", "2026-11-20T06:30:00.000Z").put("resultBlobName", "ending.csv")
                .put("createdBy", new JSONObject().put("firstName", "Meera").put("lastName", "Iyer"))
                .put("file", Base64.getEncoder().encodeToString("tripId\nDASH-OLD\n".getBytes(StandardCharsets.UTF_8))));
        // An export of another kind; listsTheReportsOfItsKind checks that the tracking list leaves
        // out its creator's name.
        dash.insert("exports", new JSONObject().put("_id", "dash-export-3302").put("company_id", Dash.COMPANY).put("kind", "idleTime")
                .put("status", "Finished").put("created", "2026-11-21T06:30:00.000Z").put("createdBy", new JSONObject().put("firstName", "Idle")));
        dash.login();
        // The tile's text appears only after the dashboard has loaded, so the click waits for it.
        idleUntil(() -> dash.shown(R.id.tv_trackingEndDayAfterTomorrow));
        dash.view(R.id.llThirdDay).performClick();
        PhoneTrackingEndingActivity ending = TestSupport.next(dash.home, PhoneTrackingEndingActivity.class);
        // On the ending screen, the addDriver menu item is what starts the export list.
        shadowOf(ending).clickMenuItem(R.id.addDriver);
        exports = TestSupport.next(ending, ExportListActivity.class);
    }

    @After
    public void tearDown() {
        // Generated exports get ids that the test did not choose, so they are found by their
        // creator's first name and removed one by one.
        for (JSONObject e : dash.store.list("exports", e -> "Rohit".equals(e.optJSONObject("createdBy").optString("firstName"))))
            dash.store.remove("exports", e.optString("_id"));
        dash.clean();
    }

    private String list() {
        return texts(exports.findViewById(R.id.recyclerView));
    }

    /** The screen's reports, and only those of its kind, with who made them. */
    @Test
    public void listsTheReportsOfItsKind() {
        idleUntil(() -> list().contains("Meera Iyer"));
        assertTrue(list(), list().contains("Finished"));
        // The idle-time export is absent although it is in the store, so the list is filtered by
        // kind.
        assertFalse(list(), list().contains("Idle"));
    }

    /** A report generated without an optional field leaves it out, and joins the list. */
    @Test
    public void generatesAReportWithoutTheFieldsLeftOut() throws Exception {
        idleUntil(() -> list().contains("Meera Iyer"));
        shadowOf(exports).clickMenuItem(R.id.export);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView fields = sheet.findViewById(R.id.recyclerView);
        // The field rows load asynchronously; waiting for "Driver" makes sure the checkboxes exist
        // before the loop looks at them.
        idleUntil(() -> texts(fields).contains("Driver"));
        // Only rows that are laid out are children here, so the Driver box must be on screen to be
        // clicked.
        for (int i = 0; i < fields.getChildCount(); i++) {
            CheckBox box = (CheckBox) fields.getChildAt(i);
            if (box.getText().toString().equals("Driver")) box.performClick();
        }
        sheet.findViewById(R.id.btnSubmit).performClick();
        // The new report shows under the logged-in user's full name once the list has reloaded
        // after submitting.
        idleUntil(() -> list().contains("Rohit Sharma"));
        List<JSONObject> made = dash.store.list("exports", e -> "Rohit".equals(e.optJSONObject("createdBy").optString("firstName")));
        assertEquals(1, made.size());
        // Both names are expected, in this order, although only the Driver box was clicked.
        assertEquals("driver_name,distance_remaining", made.get(0).getString("skipFields"));
        String csv = new String(Base64.getDecoder().decode(made.get(0).getString("file")), StandardCharsets.UTF_8);
        // The decoded CSV must start with the fixed columns and hold the seeded trip's id in upper
        // case, with neither the driver column nor its value.
        assertTrue(csv, csv.startsWith("_id,tripId,trackingSourceId,pings_planned,pings_used,location,") && csv.contains("DASH-TRIP-3301"));
        assertFalse(csv, csv.contains("driver_name") || csv.contains("Dash Driver"));
    }

    /** After a later page was loaded, Refresh loads the first page again, where the newest report is. */
    @Test
    public void refreshAfterALaterPageShowsTheNewestReport() throws Exception {
        idleUntil(() -> list().contains("Meera Iyer"));
        // Twenty-one more tracking exports (days 10 to 30), plus the seeded one, give 22, more
        // than one page of 20.
        for (int day = 10; day <= 30; day++)
            dash.insert("exports", new JSONObject().put("_id", "dash-export-34" + day).put("company_id", Dash.COMPANY).put("kind", "tracking")
                    .put("status", "Finished").put("created", "2026-10-" + day + "T06:30:00.000Z").put("createdBy", new JSONObject().put("firstName", "Paged")));
        RecyclerView rows = exports.findViewById(R.id.recyclerView);
        shadowOf(exports).clickMenuItem(R.id.refresh);
        // Exactly 20 rows confirms that refresh loaded only the first page.
        idleUntil(() -> rows.getAdapter().getItemCount() == 20);
        TestSupport.scrollToEnd(rows);
        idleUntil(() -> rows.getAdapter().getItemCount() > 20);
        // Its creation time is later than every other export's, so it belongs on the first page
        // that Refresh loads again.
        dash.insert("exports", new JSONObject().put("_id", "dash-export-3499").put("company_id", Dash.COMPANY).put("kind", "tracking")
                .put("status", "Finished").put("created", "2026-12-01T06:30:00.000Z").put("createdBy", new JSONObject().put("firstName", "Newest")));
        shadowOf(exports).clickMenuItem(R.id.refresh);
        idleUntil(() -> {
            // Each pass scrolls back to the top, because texts() reads only the rows that are laid
            // out.
            rows.scrollBy(0, -100_000);
            return list().contains("Newest");
        });
    }

    /** A finished report is downloaded into the app's documents, as the dialog says. */
    @Test
    public void downloadsAFinishedReport() throws Exception {
        RecyclerView rows = exports.findViewById(R.id.recyclerView);
        idleUntil(() -> list().contains("Meera Iyer"));
        // Only on-screen rows are children, so the seeded report's row must be visible for its
        // download icon to be clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains("Meera Iyer")) rows.getChildAt(i).findViewById(R.id.ivDownload).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        String message = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The path is whatever follows the fixed prefix in the dialog's message.
        File file = new File(message.replace("File downloaded in ", ""));
        assertEquals(exports.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), file.getParentFile());
        // The name is only checked for the blob name's stem and its extension, so other characters
        // may sit between them.
        assertTrue(file.getName(), file.getName().startsWith("ending") && file.getName().endsWith(".csv"));
        assertEquals("tripId\nDASH-OLD\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
