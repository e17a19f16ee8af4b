package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.next;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;

/** A trip's geofences: listed, taken off, and an existing one added. */
@RunWith(RobolectricTestRunner.class)
public class TripGeofenceTest {
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        TestSupport.login("9876543210");
    }

    @After
    public void restore() throws Exception {
        store.update("tripZones", "places-trip-01", new JSONObject().put("geoZoneIds", new JSONArray().put("places-fence-01")));
    }

    private static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.recyclerViewOrganizations);
    }

    private String zones() throws Exception {
        return store.find("tripZones", "places-trip-01").getJSONArray("geoZoneIds").toString();
    }

    /** J18: the trip's geofence is listed and, once confirmed, taken off the trip. */
    @Test
    public void tripGeofenceIsListedAndTakenOff() throws Exception {
        TripGeoFenceActivity screen = GeofenceCreateTest.tripScreen();
        idleUntil(() -> texts(list(screen)).contains("Andheri Hub Yard"));
        assertEquals(1, list(screen).getChildCount());
        list(screen).getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> list(screen).getChildCount() == 0);
        assertEquals("[]", zones());
        assertTrue(store.find("geofences", "places-fence-01") != null);
    }

    /** J19: the searched existing geofence is the one added to the trip. */
    @Test
    public void searchedExistingGeofenceIsAdded() throws Exception {
        TripGeoFenceActivity trip = GeofenceCreateTest.tripScreen();
        trip.findViewById(R.id.existing_geofence).performClick();
        ExistingGeofence screen = next(trip, ExistingGeofence.class);
        idleUntil(() -> list(screen).getChildCount() == 2);
        assertTrue(texts(list(screen)).startsWith("Bhiwandi Warehouse Gate\n"));
        ((EditText) screen.findViewById(R.id.search_geofence)).setText("chakan");
        idleUntil(() -> list(screen).getChildCount() == 1);
        list(screen).getChildAt(0).findViewById(R.id.add_geofence).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("[\"places-fence-01\",\"places-fence-04\"]", zones());
    }
}
