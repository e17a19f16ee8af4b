/*
 * Runs the tracking tab with trip vehicles added to the stubbed store. setUp inserts the trips,
 * opens the tab, waits for five rows and opens the list; tearDown removes the trips so each test
 * starts from the same data. Tests click a row by its plate, then either check the phone card or
 * open a history activity through Maps.open, which pairs the activity with its fake map for marker
 * and polyline checks.
 */
package in.garrinix.track_and_trace.maps;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.garrinix.track_and_trace.PhoneTrackingHistory;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.driver.DriverHistory;
import in.garrinix.track_and_trace.fragmnets.TrackingFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** Phone- and driver-app-tracked trip vehicles on the tracking map: their card and their history. */
@RunWith(RobolectricTestRunner.class)
public class TripVehicleHistoryTest {
    private Store store;
    private TrackingFragment tracking;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Maps.insertTrips(store);
        tracking = Maps.tab("9000054321", R.id.navigation_tracking);
        Maps.map(tracking.getChildFragmentManager());
        list = tracking.getView().findViewById(R.id.recyclerViewOrganizations);
        // Five rows mean the inserted trips are listed beside the GPS devices; the list is then
        // opened so its rows can be clicked.
        idleUntil(() -> list.getAdapter().getItemCount() >= 5);
        tracking.getView().findViewById(R.id.tarck_search_view).performClick();
    }

    @After
    public void tearDown() {
        Maps.removeTrips(store);
    }

    /**
     * Resolves against the current fragment, which a test can replace.
     */
    private View view(int id) {
        return tracking.getView().findViewById(id);
    }

    @Test
    public void phoneCardOpensThePingsOfTheTrip() throws Exception {
        Maps.row(list, "MH 46 GH 2002").performClick();
        // A phone-tracked trip shows its own card, cv_phonetracking, with the driver's name above
        // the phone number, and its place.
        assertEquals(View.VISIBLE, view(R.id.cv_phonetracking).getVisibility());
        String card = TestSupport.texts(view(R.id.cv_phonetracking));
        assertTrue(card, card.contains("Ramesh Yadav\n" + Maps.PHONE) && card.contains("Khalapur"));
        view(R.id.linear_show_history_layout).performClick();
        Maps.Opened<PhoneTrackingHistory> history = Maps.open(tracking.requireActivity(), PhoneTrackingHistory.class);
        // The history must count three pings and draw five markers, two of them titled by place,
        // plus a three-point route, one point per ping.
        idleUntil(() -> ((TextView) history.activity.findViewById(R.id.tv_pings)).getText().toString().equals("3 pings"));
        FakeMap.idleUntil(() -> history.map.all("marker").size() == 5, 5000);
        history.map.marker("Kalamboli Yard");
        history.map.marker("Chakan DC");
        assertEquals(3, ((List<?>) history.map.all("polyline").get(0).get("points")).size());
    }

    @Test
    public void driverAppHistoryIsTheRouteOfTheDriversPhone() throws Exception {
        Maps.row(list, "MH 46 JK 3003").performClick();
        view(R.id.linear_show_history_layout).performClick();
        Maps.Opened<DriverHistory> history = Maps.open(tracking.requireActivity(), DriverHistory.class);
        // The driver-app route must have three points and be marked with Start and End.
        FakeMap.idleUntil(() -> history.map.all("polyline").size() == 1, 5000);
        assertEquals(3, ((List<?>) history.map.all("polyline").get(0).get("points")).size());
        history.map.marker("Start");
        history.map.marker("End");
    }

    /** Search matches GPS devices and driver-app vehicles by IMEI, phones by number. */
    @Test
    public void searchFindsEachKindOfVehicle() {
        EditText search = (EditText) view(R.id.search_device);
        // Each search text must narrow the list to a single row: first part of a GPS IMEI, then
        // Maps.DRIVER, then Maps.PHONE.
        search.setText("643802");
        idleUntil(() -> Maps.rows(list).size() == 1);
        assertTrue(Maps.rows(list).get(0).contains("DL 01 CE 7788"));
        search.setText(Maps.DRIVER);
        idleUntil(() -> Maps.rows(list).size() == 1);
        assertTrue(Maps.rows(list).get(0).contains("MH 46 JK 3003"));
        search.setText(Maps.PHONE);
        idleUntil(() -> Maps.rows(list).size() == 1);
        assertTrue(Maps.rows(list).get(0).contains("MH 46 GH 2002"));
    }

    /** A phone that has sent no ping yet has no location, so it opens no card. */
    @Test
    public void phoneWithoutPingsHasNoCard() throws Exception {
        // All pings of the phone trip are removed, then switching tabs rebuilds the tab so the
        // list reloads without them.
        for (JSONObject ping : store.list("pings", p -> Maps.PHONE_TRIP.equals(p.optString("trip_id")))) store.remove("pings", ping.optString("_id"));
        androidx.fragment.app.FragmentActivity home = tracking.requireActivity();
        BottomNavigationView navigation = home.findViewById(R.id.bottomNavigation);
        navigation.setSelectedItemId(R.id.navigation_birdview);
        navigation.setSelectedItemId(R.id.navigation_tracking);
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt fragment replaces the field, because view() reads through it.
        tracking = (TrackingFragment) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        Maps.map(tracking.getChildFragmentManager());
        list = tracking.getView().findViewById(R.id.recyclerViewOrganizations);
        idleUntil(() -> list.getAdapter().getItemCount() >= 5);
        view(R.id.tarck_search_view).performClick();
        Maps.row(list, "MH 46 GH 2002").performClick();
        // Without a location, the click shows a toast and the phone card stays hidden.
        assertEquals("Latest location is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.cv_phonetracking).getVisibility());
    }
}
