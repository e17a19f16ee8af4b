/*
 * Robolectric tests of the bird view tab for a company user. setUp seeds the store through
 * Maps.insertTrips, logs in, opens the tab with Maps.tab, hands it a FakeMap and waits for the
 * first rows; tearDown removes the seeded trips. Tests open the search panel with
 * tarck_search_view, then tap filter chips or type in search_device. They call Maps.settle so
 * every backend answer has arrived before rows are read. Records a test adds itself are removed in
 * a finally block, so each test starts from the same shared store.
 */
package in.garrinix.track_and_trace.maps;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.birdview.BirdViewFragment;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.trips.v2.history.HistoryMapView;
import in.garrinix.track_and_trace.trips.v2.history.service.GeofenceService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** The bird view of a company user: every vehicle on the map, the filtered list, the vehicle card. */
@RunWith(RobolectricTestRunner.class)
public class BirdViewTest {
    /**
     * Phone number used to log in; the tests expect this account to see the trips of Maps.COMPANY.
     */
    private static final String USER = "9000054321";
    private Store store;
    private BirdViewFragment birdView;
    private FakeMap map;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Maps.insertTrips(store);
        birdView = Maps.tab(USER, R.id.navigation_birdview);
        // The map fragment is a child of the bird view fragment, so it is looked up through the
        // child manager once the tab is shown.
        map = Maps.map(birdView.getChildFragmentManager());
        list = birdView.getView().findViewById(R.id.recyclerViewList);
        // Tests start only after the first list answer, so a late answer cannot rebuild the list
        // in the middle of a test.
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() {
        Maps.removeTrips(store);
    }

    private View view(int id) {
        return birdView.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** No trip of the company is late, so the ETA chip empties the list until Clear resets it. */
    @Test
    public void everyVehicleIsOnTheMapAndTheListStartsWithTripVehicles() throws Exception {
        FakeMap.idleUntil(() -> !map.all("marker").isEmpty(), 5000);
        assertTrue(map.listeners.containsKey("setOnCameraIdleListener"));
        view(R.id.tarck_search_view).performClick();
        List<String> rows = Maps.rows(list);
        // Before any filter, only the vehicles of the three seeded trips are listed.
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.toString(), rows.toString().contains("VCM-101") && rows.toString().contains("VCM-102") && rows.toString().contains("VCM-103"));

        view(R.id.linear_eta).performClick();
        Maps.settle();
        assertTrue(Maps.rows(list).isEmpty());
        view(R.id.tv_clear).performClick();
        Maps.settle();
        // Clear lists 5 rows, more than the 3 trip vehicles, so vehicles on no trip are included,
        // such as MH 46 EF 3003 used in the next test.
        assertEquals(5, Maps.rows(list).size());
        view(R.id.linear_sim).performClick();
        Maps.settle();
        // The sim chip keeps only MH 46 GH 2002, the registration of PHONE_TRIP, which is the
        // seeded trip tracked by phone.
        assertEquals(1, Maps.rows(list).size());
        assertTrue(Maps.rows(list).get(0).contains("MH 46 GH 2002"));
        view(R.id.tv_clear).performClick();
        Maps.settle();
        ((EditText) view(R.id.search_device)).setText("MH46 EF");
        Maps.settle();
        // The search matches the typed text as it is: the spaced "MH46 EF" finds nothing while
        // "EF3003" finds the vehicle, even though rows show registrations with spaces.
        assertEquals(0, Maps.rows(list).size());
        ((EditText) view(R.id.search_device)).setText("EF3003");
        Maps.settle();
        assertEquals(1, Maps.rows(list).size());
    }

    /** A vehicle on no trip shows as an empty tanker, without the trip history button. */
    @Test
    public void vehicleCardShowsItsTripAndOpensTheTripHistory() throws Exception {
        view(R.id.tarck_search_view).performClick();
        // Clear comes first, since vehicles on no trip are listed only then.
        view(R.id.tv_clear).performClick();
        Maps.settle();
        Maps.row(list, "MH 46 EF 3003").performClick();
        idleUntil(() -> view(R.id.linear_detailCard).getVisibility() == View.VISIBLE);
        assertEquals("EMPTY TANKER", text(R.id.tv_tripId));
        assertEquals(View.GONE, view(R.id.iv_history).getVisibility());

        view(R.id.tarck_search_view).performClick();
        Maps.row(list, "VCM-101").performClick();
        idleUntil(() -> text(R.id.tv_tripId).equals("VCM-101"));
        assertEquals("MH 46 AB 1001", text(R.id.tv_registrationNumber));
        assertTrue(text(R.id.tv_lastLocation), text(R.id.tv_lastLocation).startsWith("Lonavala"));
        // The origin is the first stop of Maps.trip: name, city, state and pincode joined by
        // commas without spaces.
        assertEquals("Kalamboli Yard,Navi Mumbai,Maharashtra,410218", text(R.id.from_text_description));
        assertEquals("Moving", text(R.id.btn_status));
        // With a vehicle selected, the map holds just that vehicle's marker, at zoom 14.
        FakeMap.idleUntil(() -> map.all("marker").size() == 1, 5000);
        assertEquals(14f, map.zoom, 0f);

        view(R.id.iv_history).performClick();
        Maps.Opened<HistoryMapView> history = Maps.open(birdView.requireActivity(), HistoryMapView.class);
        FakeMap.idleUntil(() -> history.map.all("polyline").size() == 1, 5000);
        assertEquals(10, ((List<?>) history.map.all("polyline").get(0).get("points")).size());
        // Expected distance is the distanceTravelled of all of Truck 14's stored fixes in metres,
        // divided by 1000 and formatted by route_distance, so fixes summing 4800 m pass 4.8.
        double metres = store.list("deviceLocations", f -> Maps.TRUCK_14.equals(f.optString("clientDeviceId"))).stream()
                .mapToDouble(f -> f.optDouble("distanceTravelled")).sum();
        assertEquals(history.activity.getString(R.string.route_distance, metres / 1000),
                ((TextView) history.activity.findViewById(R.id.tv_distance)).getText().toString());
        // 356938035643801 is the unique_id that Maps.insertTrips gives the GPS trip's tracking
        // source.
        history.map.marker("356938035643801");
        // the trip's geofences come from GeofenceService, which the job scheduler runs on a device
        Intent work = new Intent().putExtra("trip", history.activity.getIntent().getSerializableExtra("trips"));
        Robolectric.setupService(GeofenceService.class).onHandleWork(work);
        FakeMap.idleUntil(() -> history.map.all("circle").size() == 1, 5000);
        // The fence's stored radius of 0.5 appears as 500 on the circle, that is 0.5 × 1000.
        assertEquals(500.0, (Double) history.map.all("circle").get(0).get("radius"), 0.1);
    }

    /** A live bird-view event for the vehicle on the card reloads it. */
    @Test
    public void liveEventRefreshesTheCard() throws Exception {
        view(R.id.tarck_search_view).performClick();
        Maps.row(list, "VCM-101").performClick();
        idleUntil(() -> text(R.id.tv_tripId).equals("VCM-101"));
        JSONObject fix = store.insert("deviceLocations", new JSONObject().put("clientDeviceId", Maps.TRUCK_14).put("imei", "356938035643801")
                .put("location", new JSONArray().put(73.3800).put(18.7600)).put("speed", 48).put("course", 120).put("distanceTravelled", 4800)
                .put("created", Maps.iso(System.currentTimeMillis())).put("locationInfo", new JSONObject().put("name", "Khandala").put("formattedAddress", "Khandala, Pune")));
        try {
            // The message names the GPS trip and Truck 14. PubNubStandIn runs the app's listeners
            // on this thread, and the card then reloads through the looper.
            PubNubStandIn.deliver(PrivateExchange.mPubnub, PrivateExchange.CX_VEHICLE_CHANNEL + Maps.COMPANY,
                    "{\"trip_id\":\"" + Maps.GPS_TRIP + "\",\"bird_view_id\":\"" + Maps.TRUCK_14 + "\"}");
            idleUntil(() -> text(R.id.tv_lastLocation).equals("Khandala, Pune"));
            // The card takes the speed and the formattedAddress from the new fix.
            assertEquals("48 KM/H", text(R.id.tv_speed));
        } finally {
            // The fix is removed even on failure, so later tests see only Truck 14's usual fixes.
            store.remove("deviceLocations", fix.getString("_id"));
        }
    }

    /** A vehicle's first fix, announced while its card (without a location yet) is open, shows on the card. */
    @Test
    public void firstFixOfTheVehicleOnTheCardShows() throws Exception {
        String truck = "66020d000000000000000009";
        // A new device with no fixes yet, so its card opens without a location.
        store.insert("devices", new JSONObject().put("_id", truck).put("name", "Truck 90").put("imei", "356938035649009")
                .put("companyId", Maps.COMPANY).put("type", "bird_view").put("status", "Active").put("onlineStatus", true)
                .put("registrationPermitNumber", "MH46ZZ9009"));
        try {
            view(R.id.tarck_search_view).performClick();
            view(R.id.tv_clear).performClick();
            Maps.settle();
            Maps.row(list, "MH 46 ZZ 9009").performClick();
            idleUntil(() -> view(R.id.linear_detailCard).getVisibility() == View.VISIBLE);
            store.insert("deviceLocations", new JSONObject().put("clientDeviceId", truck).put("imei", "356938035649009")
                    .put("location", new JSONArray().put(73.3800).put(18.7600)).put("speed", 48).put("course", 120).put("distanceTravelled", 4800)
                    .put("created", Maps.iso(System.currentTimeMillis())).put("locationInfo", new JSONObject().put("name", "Khandala").put("formattedAddress", "Khandala, Pune")));
            // This message carries only bird_view_id, with no trip_id, as for a vehicle on no
            // trip.
            PubNubStandIn.deliver(PrivateExchange.mPubnub, PrivateExchange.CX_VEHICLE_CHANNEL + Maps.COMPANY, "{\"bird_view_id\":\"" + truck + "\"}");
            idleUntil(() -> text(R.id.tv_lastLocation).equals("Khandala, Pune"));
            // Settles the card's requests before the finally block removes the device they read.
            Maps.settle();
        } finally {
            // Every fix of the truck is removed, whatever its id.
            for (JSONObject fix : store.list("deviceLocations", f -> truck.equals(f.optString("clientDeviceId")))) store.remove("deviceLocations", fix.getString("_id"));
            store.remove("devices", truck);
        }
    }

    /**
     * Picking a transporter in TransporterListActivity keeps only the trips that carry its id; of
     * the seeded trips, only the GPS trip has transporter_id set.
     */
    @Test
    public void pickedTransporterKeepsItsTripsVehicles() {
        view(R.id.tarck_search_view).performClick();
        view(R.id.linear_transporter).performClick();
        Intent picker = shadowOf(birdView.requireActivity()).getNextStartedActivity();
        assertEquals(TransporterListActivity.class.getName(), picker.getComponent().getClassName());
        Transporter transporter = new Transporter();
        transporter.set_id(Maps.TRANSPORTER);
        transporter.setName("Deccan Haulers");
        // Robolectric delivers this as the result of the picker intent, with result code 1 and the
        // chosen transporter as a Parcelable.
        shadowOf(birdView.requireActivity()).receiveResult(picker, 1, new Intent().putExtra("transporter", (Parcelable) transporter));
        Maps.settle();
        assertEquals("Deccan Haulers", text(R.id.tv_transporter));
        List<String> rows = Maps.rows(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("VCM-101"));
    }

    /** A search lists its first page; a full page scrolled to its end brings the next (skip=20); a new search starts again. */
    @Test
    public void listPagesOnAndANewSearchStartsFromTheFirstPage() throws Exception {
        long now = System.currentTimeMillis();
        List<String> extra = new ArrayList<>();
        // Adds 18 trips, with i from 10 to 27 and unique ids VCM-210 to VCM-227; together with the
        // three seeded trips, 21 trips match "VCM".
        for (int i = 10; i < 28; i++) {
            extra.add("66021a0000000000000001" + i);
            store.insert("trips", Maps.trip(extra.get(extra.size() - 1), "VCM-2" + i, "MH46PQ40" + i, "phone", "98123002" + i, "Driver " + i, now));
        }
        try {
            view(R.id.tarck_search_view).performClick();
            ((EditText) view(R.id.search_device)).setText("VCM");
            Maps.settle();
            // The first page holds 20 of the 21 matches.
            assertEquals(20, list.getAdapter().getItemCount());
            // The list needs a size and a layout before scrolling can reach its end and ask for
            // the next page.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollBy(0, 100_000);
            Maps.settle();
            // The second page adds the one remaining trip: 3 + 18 = 21 rows.
            assertEquals(3 + extra.size(), list.getAdapter().getItemCount());
            ((EditText) view(R.id.search_device)).setText("VCM-217");
            Maps.settle();
            List<String> rows = Maps.rows(list);
            // VCM-217 matches one trip only, and the list must hold just that row instead of
            // keeping the paged rows.
            assertEquals(rows.toString(), 1, rows.size());
            assertTrue(rows.get(0), rows.get(0).contains("VCM-217"));
        } finally {
            for (String id : extra) store.remove("trips", id);
        }
    }

    private int liveRequests() {
        // Counts the stub backend's live-update requests for the company's trips.
        return store.count("liveUpdateRequests", r -> Maps.COMPANY.equals(r.optString("companyId")) && "trips".equals(r.optString("kind")));
    }

    /** After a while away from the app, the bird view asks for live updates again when the user is back. */
    @Test
    public void liveUpdatesAreAskedForAgainOnComingBack() {
        Maps.settle();
        int before = liveRequests();
        Maps.leaveAndReturn(birdView.requireActivity());
        // Exactly one new request must be made after coming back.
        idleUntil(() -> liveRequests() == before + 1);
    }
}
