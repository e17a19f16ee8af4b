/*
 * Covers a trip's geofence screen: the zones loaded from the store, taking one off after
 * confirmation, the Show Only Global filter, and adding an existing geofence found by search. Each
 * test logs in anew and opens the trip screen through GeofenceCreateTest.tripScreen. restore
 * resets the trip's zone list to its single seeded fence, so removals and additions do not reach
 * the next test.
 */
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
    private BottomSheetNavigationActivity home;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        home = TestSupport.login("9876543210");
    }

    @After
    public void restore() throws Exception {
        // geoZoneIds is overwritten as a whole rather than undone step by step, so the reset holds
        // whatever the test did.
        store.update("tripZones", "places-trip-01", new JSONObject().put("geoZoneIds", new JSONArray().put("places-fence-01")));
    }

    private static RecyclerView list(android.app.Activity screen) {
        // Both screens use the same RecyclerView id, so one helper serves the trip list and the
        // existing-geofence list.
        return screen.findViewById(R.id.recyclerViewOrganizations);
    }

    private String zones() throws Exception {
        // The id list as JSON text, e.g. ["places-fence-01"]; comparing it as a string also checks
        // the order.
        return store.find("tripZones", "places-trip-01").getJSONArray("geoZoneIds").toString();
    }

    /** Ticks or unticks "Show Only Global" in the screen's filter sheet. */
    private static void showOnlyGlobal(TripGeoFenceActivity screen) {
        screen.findViewById(R.id.iv_filter).performClick();
        // The filter sheet is the latest dialog; the wait makes sure its one filter row has been
        // laid out before it is clicked.
        RecyclerView filters = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewDates);
        idleUntil(() -> filters.getChildCount() == 1);
        // The click toggles the filter, so calling this helper twice leaves the list unfiltered
        // again.
        filters.getChildAt(0).findViewById(R.id.tv_filter).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // A condition that already holds still idles the looper once, so the dismissal and the
        // refiltering run before the caller looks.
        idleUntil(() -> true);
    }

    /** The searched trip geofence is listed and, once confirmed, taken off the trip and the list. */
    @Test
    public void tripGeofenceIsListedAndTakenOff() throws Exception {
        TripGeoFenceActivity screen = GeofenceCreateTest.tripScreen(home);
        idleUntil(() -> texts(list(screen)).contains("Andheri Hub Yard"));
        // Exactly one fence is on the trip at the start, as restore leaves it.
        assertEquals(1, list(screen).getChildCount());
        screen.findViewById(R.id.iv_search).performClick();
        ((EditText) screen.findViewById(R.id.search_geofence)).setText("andheri");
        // The delete icon of the first row goes through a confirmation dialog whose btnSubmit
        // confirms it.
        list(screen).getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        idleUntil(() -> list(screen).getChildCount() == 0);
        assertEquals("[]", zones());
        // Taking a fence off a trip removes only its id from the trip; the geofence record itself
        // stays.
        assertTrue(store.find("geofences", "places-fence-01") != null);
        // After the search is cleared and the filter is toggled on and off, the adapter still
        // holds no items, so the removal is not undone when the list refilters.
        screen.findViewById(R.id.tv_clear).performClick();
        showOnlyGlobal(screen);
        showOnlyGlobal(screen);
        assertEquals(0, list(screen).getAdapter().getItemCount());
    }

    /** "Show Only Global" keeps the trip's global geofence; unticked, all of them are back. */
    @Test
    public void onlyGlobalGeofencesOfTheTripAreShown() throws Exception {
        // A second fence is put on the trip for this test only; with the filter on, just one of
        // the two rows remains.
        store.update("tripZones", "places-trip-01", new JSONObject().put("geoZoneIds", new JSONArray().put("places-fence-01").put("places-fence-02")));
        TripGeoFenceActivity screen = GeofenceCreateTest.tripScreen(home);
        idleUntil(() -> list(screen).getChildCount() == 2);
        showOnlyGlobal(screen);
        // Each row prints only its name, hence a single line ending in a newline.
        assertEquals("JNPT Port Area\n", texts(list(screen)));
        showOnlyGlobal(screen);
        assertEquals(2, list(screen).getChildCount());
    }

    /** The searched existing geofence is the one added to the trip. */
    @Test
    public void searchedExistingGeofenceIsAdded() throws Exception {
        TripGeoFenceActivity trip = GeofenceCreateTest.tripScreen(home);
        trip.findViewById(R.id.existing_geofence).performClick();
        ExistingGeofence screen = next(trip, ExistingGeofence.class);
        // The picker lists two entries before any search; the search for chakan then narrows it to
        // one.
        idleUntil(() -> list(screen).getChildCount() == 2);
        assertTrue(texts(list(screen)).startsWith("Bhiwandi Warehouse Gate\n"));
        ((EditText) screen.findViewById(R.id.search_geofence)).setText("chakan");
        idleUntil(() -> list(screen).getChildCount() == 1);
        list(screen).getChildAt(0).findViewById(R.id.add_geofence).performClick();
        // Adding finishes the screen; the new id is appended after the one the trip already had.
        idleUntil(screen::isFinishing);
        assertEquals("[\"places-fence-01\",\"places-fence-04\"]", zones());
    }
}
