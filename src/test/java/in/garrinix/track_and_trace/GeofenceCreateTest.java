/*
 * Drives the geofence create sheet and the three map editors it leads to, from the settings list
 * and from a trip's geofence screen, and checks what ends up in the backend Store. A test opens a
 * sheet, takes the started editor with editor(), which also binds the shared FakeMap to that
 * editor's map fragment, then fires fake map taps and checks the shapes FakeMap recorded. Every
 * test that saves a geofence deletes it by name in a finally block, so the seeded Store is
 * unchanged for the next test.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import in.garrinix.track_and_trace.trips.Trips;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** Drawing new geofences (circle, polygon, route corridor), from the settings list or a trip. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceCreateTest {
    /**
     * Backend data, read to check saved geofences and written to undo them.
     */
    private Store store;
    private BottomSheetNavigationActivity home;
    /**
     * One fake map per test instance: editor() binds it to the current editor's map, and fire()
     * and all() then act on that map.
     */
    private final FakeMap fake = new FakeMap();

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        // Each test starts from a logged-in home screen, which tripScreen needs for its Trips tab.
        home = TestSupport.login("9876543210");
    }

    /** Opens the create sheet on a list screen, names the geofence, picks the kind and presses Next. */
    private static EditText createSheet(Activity screen, String name, int kind) {
        screen.findViewById(R.id.create_geofence).performClick();
        // The sheet is taken as the newest dialog, so this must run right after the create button
        // opened it.
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        EditText nameField = sheet.findViewById(R.id.geofence_name);
        nameField.setText(name);
        // The kind is a view id in the sheet, clicked before Next so that Next opens the matching
        // editor.
        sheet.findViewById(kind).performClick();
        sheet.findViewById(R.id.next).performClick();
        return nameField;
    }

    /** Starts what the screen started through the application context, and hands it the map. */
    private <T extends FragmentActivity> T editor(Class<T> type) throws Exception {
        // This also removes the intent from the queue, so a second call sees the next started
        // screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the captured intent, so the editor gets whatever extras the sheet put in it.
        T editor = Robolectric.buildActivity(type, intent).setup().get();
        // The editor waits for its map; handing FakeMap the fragment gives it the fake map, whose
        // calls all() later reads back.
        fake.ready((SupportMapFragment) editor.getSupportFragmentManager().findFragmentById(R.id.map));
        return editor;
    }

    /**
     * Looks a geofence up by name. It is null when none was saved, which the polygon test checks.
     */
    private JSONObject stored(String name) {
        return store.findBy("geofences", "name", name);
    }

    /** A name is required; the circle goes where the map was tapped, with the radius set. */
    @Test
    public void circleIsCreatedWhereTheMapWasTapped() throws Exception {
        GeofenceListActivity list = Robolectric.buildActivity(GeofenceListActivity.class).setup().get();
        // An empty name stops the sheet: the field shows the error and no editor is started.
        EditText name = createSheet(list, "", R.id.circle);
        assertEquals("Name required", name.getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        createSheet(list, "Test Circle Yard", R.id.circle);
        CircleDemoActivity circle = editor(CircleDemoActivity.class);
        try {
            // Done before any tap is refused with a toast.
            circle.findViewById(R.id.doneButton).performClick();
            assertEquals("Tap the map to place the circle", ShadowToast.getTextOfLatestToast());

            fake.fire("setOnMapClickListener", new LatLng(19.05, 72.88));
            ((SeekBar) circle.findViewById(R.id.radiusSeekBar)).setProgress(3);
            // Progress 3 draws a 300 m circle, while the store keeps 0.3, the same radius divided
            // by 1000.
            assertEquals(300.0, (Double) fake.all("circle").get(0).get("radius"), 0.001);
            circle.findViewById(R.id.doneButton).performClick();
            // Wait for the editor to finish before reading the store.
            idleUntil(circle::isFinishing);
            JSONObject fence = stored("Test Circle Yard");
            assertEquals(0.3, fence.getDouble("radius"), 1e-9);
            assertEquals("[19.05,72.88]", fence.getJSONArray("location").toString());
        } finally {
            // This runs even when an assertion failed, so the next test finds no leftover
            // geofence.
            store.remove("geofences", String.valueOf(Store.str(stored("Test Circle Yard"), "_id")));
        }
    }

    /** The trip's geofences, from the trip's detail screen (Trips tab) and its Geofence action. */
    static TripGeoFenceActivity tripScreen(BottomSheetNavigationActivity home) {
        // PLT-0001 is a seeded trip, and its Geofence action opens the trip's geofence screen.
        TripDetailActivity detail = Trips.detail(home, "PLT-0001");
        Trips.action(detail, "Geofence");
        return TestSupport.next(detail, TripGeoFenceActivity.class);
    }

    /** A route chosen in a sheet that was then closed does not carry over: the next sheet, showing circle, opens the circle editor. */
    @Test
    public void tripSheetAfterAClosedRouteSheetOpensTheCircleEditor() {
        TripGeoFenceActivity trip = tripScreen(home);
        trip.findViewById(R.id.create_geofence).performClick();
        // Picks the route kind, then closes the sheet without pressing Next.
        ShadowDialog.getLatestDialog().findViewById(R.id.rootGeofecnce).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // A fresh sheet where no kind is clicked; circle is the expected default.
        trip.findViewById(R.id.create_geofence).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.geofence_name)).setText("Test Circle Dock");
        sheet.findViewById(R.id.next).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class name is compared rather than dereferenced, so a missing start fails the assert
        // instead of throwing.
        assertEquals(CircleDemoActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    /** A trip's polygon needs 3 corners; once drawn it is created and attached to the trip. */
    @Test
    public void tripPolygonNeedsThreeCornersAndIsAttached() throws Exception {
        // The same sheet as on the list, opened here on the trip screen, so the polygon belongs to
        // that trip.
        createSheet(tripScreen(home), "Test Polygon Dock", R.id.polygon);
        DrawPolygonActivity polygon = editor(DrawPolygonActivity.class);
        try {
            polygon.findViewById(R.id.doneButton).performClick();
            assertEquals("Draw a polyline", ShadowToast.getTextOfLatestToast());
            // With only two corners, Done is refused, nothing is saved and the editor stays open.
            fake.fire("setOnMapClickListener", new LatLng(19.00, 72.80));
            fake.fire("setOnMapClickListener", new LatLng(19.00, 72.90));
            polygon.findViewById(R.id.doneButton).performClick();
            idleUntil(() -> "A polygon needs at least 3 corners".equals(TestSupport.toast()));
            assertNull(stored("Test Polygon Dock"));
            assertFalse(polygon.isFinishing());

            fake.fire("setOnMapClickListener", new LatLng(19.10, 72.85));
            // Each tap adds a corner to the one drawn polygon, so three taps give 3 points.
            assertEquals(3, ((java.util.List<?>) fake.all("polygon").get(0).get("points")).size());
            polygon.findViewById(R.id.doneButton).performClick();
            idleUntil(polygon::isFinishing);
            JSONObject fence = stored("Test Polygon Dock");
            // The polygon is saved as a closed ring: the 3 tapped corners plus the first one
            // repeated, 4 in all. JSON prints 19.00 as 19.
            assertEquals("[[19,72.8],[19,72.9],[19.1,72.85],[19,72.8]]", fence.getJSONArray("coordinates").toString());
            // The new id must be in the trip's zone list, which held only places-fence-01 before.
            assertTrue(store.find("tripZones", "places-trip-01").getJSONArray("geoZoneIds").toString().contains(fence.getString("_id")));
        } finally {
            store.remove("geofences", String.valueOf(Store.str(stored("Test Polygon Dock"), "_id")));
            // Resets the trip's zone list to its single seeded entry, dropping the id this test
            // added.
            store.update("tripZones", "places-trip-01", new JSONObject().put("geoZoneIds", new JSONArray().put("places-fence-01")));
        }
    }

    /**
     * Answers the place picker: it clicks a sheet field, checks that the screen started the
     * Autocomplete action, and returns the place as if it had been chosen.
     */
    private static void pick(Activity screen, int field, Place place) {
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(field).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Autocomplete.ACTION, request.getAction());
        // The result goes to the list screen, which passes it on to the open sheet's field.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
    }

    /** The two picked places give a corridor, drawn, then saved as a polygon. */
    @Test
    public void routeBetweenTwoPlacesBecomesACorridor() throws Exception {
        GeofenceListActivity list = Robolectric.buildActivity(GeofenceListActivity.class).setup().get();
        list.findViewById(R.id.create_geofence).performClick();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.geofence_name)).setText("Test Corridor");
        sheet.findViewById(R.id.rootGeofecnce).performClick();
        // Places with no address components; the test needs only their id, name, address and
        // position.
        AddressComponents none = new AddressComponents(new ArrayList<>());
        pick(list, R.id.etSource, new Place("p1", "Vashi", "Vashi, Navi Mumbai", new LatLng(19.07, 73.00), none));
        pick(list, R.id.etDestination, new Place("p2", "Panvel", "Panvel, Maharashtra", new LatLng(18.99, 73.11), none));
        // The destination field shows the picked place's address, not its name.
        assertEquals("Panvel, Maharashtra", ((EditText) sheet.findViewById(R.id.etDestination)).getText().toString());
        sheet.findViewById(R.id.next).performClick();
        GeofenceRootActivity route = editor(GeofenceRootActivity.class);
        try {
            // The route is drawn after an asynchronous fetch, so wait up to 10 s for its line.
            FakeMap.idleUntil(() -> fake.all("polyline").size() == 1, 10000);
            java.util.List<?> line = (java.util.List<?>) fake.all("polyline").get(0).get("points");
            // This route gives 23 line points, with one marker for each picked place.
            assertEquals(23, line.size());
            assertEquals(2, fake.all("marker").size());
            route.findViewById(R.id.doneButton).performClick();
            idleUntil(route::isFinishing);
            // 24 stored corners: one more than the 23 drawn, in line with the closed ring the
            // polygon test shows.
            assertEquals(24, stored("Test Corridor").getJSONArray("coordinates").length());
        } finally {
            store.remove("geofences", String.valueOf(Store.str(stored("Test Corridor"), "_id")));
        }
    }
}
