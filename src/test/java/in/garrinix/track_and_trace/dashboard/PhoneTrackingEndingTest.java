/*
 * Robolectric tests of the dashboard's tracking-ending list. setUp stores one phone-tracked trip
 * with a second drop and logs in. Each test first goes through openDayAfterTomorrow, which reads
 * the tile's count, opens PhoneTrackingEndingActivity and checks that the list holds that many
 * rows. The trip's tracking_ended_at comes from Dash.ago(-48 * 60), and the tests expect it under
 * the day-after-tomorrow tile. tearDown cleans up through Dash after every test.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;

/** Phone tracking ending on a day: the tiles of the phone tab, the list they open and its actions. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTrackingEndingTest {
    private Dash dash;
    private PhoneTrackingEndingActivity ending;

    @Before
    public void setUp() throws Exception {
        dash = new Dash();
        JSONObject trip = Dash.trip("dash-trip-1301", "phone");
        Dash.source(trip).put("tracking_ended_at", Dash.ago(-48 * 60));
        // Adds a drop with display_order 2 beside the one Dash.trip already gives, so the drop-off
        // sheet has two entries to show.
        trip.getJSONArray("trip_location_ids").put(new JSONObject().put("name", "Dash Second Drop").put("formatted_address", "Dash Second Drop, Nashik").put("display_order", 2));
        // The trip is stored before login so the dashboard's first load can count it.
        dash.insert("trips", trip);
        dash.login();
    }

    @After
    public void tearDown() {
        dash.clean();
    }

    private RecyclerView rows() {
        return ending.findViewById(R.id.recyclerViewList);
    }

    /** The day-after-tomorrow tile counts the tracking that ends then and opens its list. */
    private void openDayAfterTomorrow() {
        idleUntil(() -> dash.shown(R.id.tv_trackingEndDayAfterTomorrow));
        int count = Integer.parseInt(dash.text(R.id.tv_trackingEndDayAfterTomorrow));
        // At least one rather than exactly one, because other trips in the store may end on the
        // same day; that is why the list is compared with the tile below.
        assertTrue(count >= 1);
        dash.view(R.id.llThirdDay).performClick();
        ending = TestSupport.next(dash.home, PhoneTrackingEndingActivity.class);
        // The list shows the stored id in upper case after "Trip Id:".
        idleUntil(() -> texts(rows()).contains("Trip Id:DASH-TRIP-1301"));
        assertEquals(count, rows().getAdapter().getItemCount());
    }

    /** The ending list shows the trip's tracking; stopping it ends it in the store and drops the row. */
    @Test
    public void endingTrackingIsListedAndStopped() throws Exception {
        openDayAfterTomorrow();
        String row = texts(rows());
        assertTrue(row, row.contains("Dash Driver") && row.contains("1 hours") && row.contains("80Kms"));
        View trip = null;
        // The row is searched among the laid-out children because its position depends on the
        // other trips listed.
        for (int i = 0; i < rows().getChildCount(); i++)
            if (texts(rows().getChildAt(i)).contains("DASH-TRIP-1301")) trip = rows().getChildAt(i);
        trip.findViewById(R.id.tvStopTracking).performClick();
        // Waits for the row to go before reading the store, so the stop has been answered.
        idleUntil(() -> !texts(rows()).contains("DASH-TRIP-1301"));
        JSONObject source = Dash.source(dash.store.find("trips", "dash-trip-1301"));
        assertEquals("Completed", source.getString("status"));
    }

    /** The drop-off count of a row opens the trip's drop-offs in a sheet. */
    @Test
    public void dropOffsOpenInASheet() {
        openDayAfterTomorrow();
        for (int i = 0; i < rows().getChildCount(); i++)
            if (texts(rows().getChildAt(i)).contains("DASH-TRIP-1301")) rows().getChildAt(i).findViewById(R.id.tv_dropCount).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Waits for the added drop, then checks that the drop Dash.trip gave is listed too.
        idleUntil(() -> texts(sheet.findViewById(R.id.recyclerViewList)).contains("Dash Second Drop, Nashik"));
        assertTrue(texts(sheet.findViewById(R.id.recyclerViewList)).contains("Dash Drop dash-trip-1301, Pune"));
    }
}
