/*
 * Exercises the settings list of geofences against the seeded backend Store. It covers filtering
 * by branch, by search and by the global-only chip, making a geofence global, deleting it, opening
 * one on the map, and keeping a branch filter when the screen stops and returns. listScreen builds
 * the screen and waits until a seeded name shows, so later checks see a loaded list. The only test
 * that inserts data removes it in a finally block.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.next;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.fragmnets.GeofenceFragment;
import in.garrinix.track_and_trace.trips.Trips;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** The organisation's geofences (settings screen), through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceListTest {
    private Store store;

    @Before
    public void setUp() {
        // Shared backend data, used to seed a geofence and to check what the screens changed.
        store = TestSupport.backend().store();
        TestSupport.login("9876543210");
    }

    private GeofenceListActivity listScreen() {
        GeofenceListActivity screen = Robolectric.buildActivity(GeofenceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeofenceListActivity.class)).setup().get();
        // Chakan Industrial Cluster is a seeded geofence; once it shows, the first load is done.
        idleUntil(() -> texts(list(screen)).contains("Chakan Industrial Cluster"));
        return screen;
    }

    private static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.recyclerViewOrganizations);
    }

    /** A searched row is the one made global and deleted; the global and branch chips filter. */
    @Test
    public void searchedGeofenceIsMadeGlobalThenDeleted() throws Exception {
        // A non-global circle whose name is the only one a search for zeta matches.
        String id = store.insert("geofences", new JSONObject().put("name", "Zeta Test Depot").put("companyId", "64b7f0c2a1e4d50012c0b002")
                .put("isGlobal", false).put("type", "circle").put("location", new JSONArray("[19.0,72.9]")).put("radius", 0.2)
                .put("coordinates", new JSONArray())).getString("_id");
        try {
            GeofenceListActivity screen = listScreen();
            assertTrue(texts(list(screen)).contains("Zeta Test Depot"));
            screen.findViewById(R.id.linear_branch).performClick();
            // The branch chip opens the branch picker. The test answers it directly instead of
            // using the picker.
            assertEquals(BranchListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            Branch bhiwandi = new Branch();
            bhiwandi.set_id("places-branch-02");
            bhiwandi.setName("Bhiwandi Warehouse");
            // Hands back places-branch-02 as the picked branch, and the list narrows to that
            // branch's one geofence.
            shadowOf(screen).receiveResult(new Intent(screen, BranchListActivity.class), 1000, new Intent().putExtra("branch", (android.os.Parcelable) bhiwandi));
            idleUntil(() -> list(screen).getChildCount() == 1);
            assertTrue(texts(list(screen)).startsWith("Bhiwandi Warehouse Gate\n"));
            // Clears the branch filter before searching, so the search runs over every geofence.
            screen.findViewById(R.id.tv_clear).performClick();

            screen.findViewById(R.id.iv_search).performClick();
            ((EditText) screen.findViewById(R.id.search_geofence)).setText("zeta");
            idleUntil(() -> list(screen).getChildCount() == 1);
            Switch global = list(screen).getChildAt(0).findViewById(R.id.switchButton);
            // The switch is marked pressed first, as a finger on it would leave it, and then
            // clicked.
            global.setPressed(true);
            global.performClick();
            idleUntil(() -> store.find("geofences", id).optBoolean("isGlobal"));
            // Only the searched row changes; the seeded places-fence-01 stays non-global.
            assertFalse(store.find("geofences", "places-fence-01").optBoolean("isGlobal"));

            screen.findViewById(R.id.tv_clear).performClick();
            screen.findViewById(R.id.linear_globalOnly).performClick();
            // With global only on, the list holds the seeded JNPT Port Area and the depot just
            // made global.
            idleUntil(() -> list(screen).getChildCount() == 2);
            assertEquals("JNPT Port Area\nGlobal\nZeta Test Depot\nGlobal\n", texts(list(screen)));
            // A second click turns the chip off again.
            screen.findViewById(R.id.linear_globalOnly).performClick();

            ((EditText) screen.findViewById(R.id.search_geofence)).setText("zeta");
            idleUntil(() -> list(screen).getChildCount() == 1);
            list(screen).getChildAt(0).findViewById(R.id.delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            // Delete asks first, and the submit button of the confirm dialog carries it out.
            confirm.findViewById(R.id.btnSubmit).performClick();
            idleUntil(() -> store.find("geofences", id) == null && list(screen).getChildCount() == 0);
            // The other seeded geofence is untouched by the delete.
            assertTrue(store.find("geofences", "places-fence-01") != null);
        } finally {
            // This also runs when the test fails before reaching the delete.
            store.remove("geofences", id);
        }
    }

    /** A tapped geofence opens on the map, drawn as its circle. */
    @Test
    public void tappedGeofenceIsDrawnOnTheMap() throws Exception {
        GeofenceListActivity screen = listScreen();
        // Opens the first row, whose circle the map must then show.
        list(screen).getChildAt(0).performClick();
        GeofenceFragment map = next(screen, GeofenceFragment.class);
        FakeMap fake = new FakeMap();
        // Binds the fake map to the map screen so its drawing calls are recorded.
        fake.ready((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map));
        // Drawing follows an asynchronous load, so wait up to 5 s for the circle.
        FakeMap.idleUntil(() -> fake.all("circle").size() == 1, 5000);
        assertEquals(new LatLng(19.1136, 72.8697), fake.all("circle").get(0).get("center"));
        assertEquals(500.0, (Double) fake.all("circle").get(0).get("radius"), 0.001);
        // No polygon is drawn, because this geofence is a circle.
        assertTrue(fake.all("polygon").isEmpty());
    }

    /** A picked branch still filters the list when the screen comes back (it reloads its list then). */
    @Test
    public void branchFilterStaysWhenTheScreenComesBack() throws Exception {
        // Kept as a controller so the test can drive the screen's lifecycle.
        ActivityController<GeofenceListActivity> controller = Robolectric.buildActivity(GeofenceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GeofenceListActivity.class)).setup();
        GeofenceListActivity screen = controller.get();
        idleUntil(() -> texts(list(screen)).contains("Chakan Industrial Cluster"));
        screen.findViewById(R.id.linear_branch).performClick();
        Branch bhiwandi = new Branch();
        bhiwandi.set_id("places-branch-02");
        bhiwandi.setName("Bhiwandi Warehouse");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), 1000, new Intent().putExtra("branch", (android.os.Parcelable) bhiwandi));
        idleUntil(() -> list(screen).getChildCount() == 1);
        // Leaves the screen and returns to it, which makes the screen reload its list. The picked
        // branch must still apply to that reload.
        controller.pause().stop().restart().start().resume();
        Trips.settle();
        idleUntil(() -> list(screen).getChildCount() > 0);
        // Only the Bhiwandi row shows after the reload, not the full list.
        assertEquals("Bhiwandi Warehouse Gate\nGlobal\n", texts(list(screen)));
    }
}
