/*
 * Static helpers for the maps tests. They seed and remove the company's trips, fences and pings in
 * the stub store, and build trip records in the shape the app reads. They also log in to a home
 * tab, hand a FakeMap to a SupportMapFragment, start the next activity with its map, and drive an
 * activity's lifecycle. Tests usually call insertTrips, tab and map in setUp, settle before
 * reading rows with rows or row, and removeTrips in tearDown.
 */
package in.garrinix.track_and_trace.maps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Store;
import stubs.maps.FakeMap;

/** What the maps tests share: a home tab, its map, the rows of a list. */
final class Maps {
    /**
     * The company every seeded record belongs to; tests filter stored records on it.
     */
    static final String COMPANY = "66020c000000000000000001";
    /**
     * Device id of Truck 14, whose fixes are already in the store and are read by the history
     * tests.
     */
    static final String TRUCK_14 = "66020d000000000000000001";

    private Maps() {
    }

    /**
     * All trip ids share the prefix 66021a, which trip() swaps to derive vehicle and tracking ids.
     */
    static final String GPS_TRIP = "66021a000000000000000001", PHONE_TRIP = "66021a000000000000000002", DRIVER_TRIP = "66021a000000000000000003";
    /**
     * PHONE and DRIVER are the unique_id of both the tracking source and the pings of their trips.
     */
    static final String PHONE = "9812300001", DRIVER = "9812300002", FENCE = "66021e000000000000000001",
            TRANSPORTER = "66021f000000000000000001";

    /**
     * Three active trips of the test company, shaped as the trips collection is: one tracked by
     * Truck 14's GPS device (with a geofence and a transporter), one by a phone and one by a driver app, the last two
     * with pings.
     */
    static void insertTrips(Store store) throws JSONException {
        // One value of now serves every time stamp, so start, ETA and pings stay consistent with
        // each other.
        long now = System.currentTimeMillis();
        store.insert("trips", trip(GPS_TRIP, "VCM-101", "MH46AB1001", "gps", "356938035643801", "GPS 3801", now)
                .put("transporter_id", new JSONObject().put("_id", TRANSPORTER).put("name", "Deccan Haulers")));
        store.insert("trips", trip(PHONE_TRIP, "VCM-102", "MH46GH2002", "phone", PHONE, "Ramesh Yadav", now));
        store.insert("trips", trip(DRIVER_TRIP, "VCM-103", "MH46JK3003", "driver", DRIVER, "Suresh Kale", now));
        // This radius of 0.5 is what the history screen draws as a 500 m circle.
        store.insert("geofences", new JSONObject().put("_id", FENCE).put("name", "Kalamboli Yard").put("companyId", COMPANY).put("isGlobal", false)
                .put("type", "circle").put("location", new JSONArray().put(19.0330).put(73.1010)).put("radius", 0.5).put("coordinates", new JSONArray()));
        // tripZones is keyed by trip id and links the fence to the GPS trip only.
        store.insert("tripZones", new JSONObject().put("_id", GPS_TRIP).put("geoZoneIds", new JSONArray().put(FENCE)));
        double[][] route = {{19.0330, 73.1010}, {19.0110, 73.1240}, {18.9400, 73.1700}};
        String[] places = {"Kalamboli, Raigad", "Panvel, Raigad", "Khalapur, Raigad"};
        // Three points for each of two sources make six pings. Points are [lat, lng], and ping i
        // is stamped (3 - i) hours before now, so the route runs from 3 h ago to 1 h ago.
        for (int i = 0; i < route.length; i++) {
            for (String[] source : new String[][]{{PHONE_TRIP, PHONE, "p"}, {DRIVER_TRIP, DRIVER, "d"}}) {
                store.insert("pings", new JSONObject().put("_id", "66021b" + source[2] + "0000000000000000" + i).put("trip_id", source[0])
                        .put("unique_id", source[1]).put("lat", route[i][0]).put("lng", route[i][1]).put("formatted_address", places[i])
                        .put("created", iso(now - (3 - i) * 3_600_000L)));
            }
        }
    }

    /** A moving fix of Truck 14 at Khandala, stored now and announced on the company's vehicle channel as PubNub would. */
    static JSONObject liveFix(Store store) throws Exception {
        // Locations are stored as [lng, lat], as in the trip stops, while pings use separate lat
        // and lng fields.
        JSONObject fix = store.insert("deviceLocations", new JSONObject().put("clientDeviceId", TRUCK_14).put("imei", "356938035643801")
                .put("location", new JSONArray().put(73.3800).put(18.7600)).put("speed", 48).put("course", 120).put("distanceTravelled", 4800)
                .put("created", iso(System.currentTimeMillis()))
                .put("locationInfo", new JSONObject().put("name", "Khandala").put("admin2Name", "Pune").put("admin1Name", "Maharashtra")));
        // The message names only clientDeviceId; callers wait on the looper for its effect and
        // remove the returned fix.
        PubNubStandIn.deliver(PrivateExchange.mPubnub, PrivateExchange.CX_VEHICLE_CHANNEL + COMPANY, "{\"clientDeviceId\":\"" + TRUCK_14 + "\"}");
        return fix;
    }

    /** ISO-8601 UTC with milliseconds, as the app parses times. */
    static String iso(long millis) {
        // Always UTC with a literal Z and three digits of milliseconds, whatever the default time
        // zone.
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.Instant.ofEpochMilli(millis));
    }

    /**
     * Removes what insertTrips added, finding pings by trip_id; Truck 14's device fixes are left
     * untouched.
     */
    static void removeTrips(Store store) {
        store.remove("geofences", FENCE);
        store.remove("tripZones", GPS_TRIP);
        for (String trip : new String[]{GPS_TRIP, PHONE_TRIP, DRIVER_TRIP}) {
            store.remove("trips", trip);
            for (JSONObject ping : store.list("pings", p -> trip.equals(p.optString("trip_id")))) store.remove("pings", ping.optString("_id"));
        }
    }

    static JSONObject trip(String id, String uniqueId, String registration, String mode, String source, String name, long now) throws JSONException {
        // Vehicle and tracking ids come from swapping the 66021a prefix, so GPS_TRIP gives vehicle
        // 66021c000000000000000001; an id without that prefix would be reused unchanged.
        String vehicle = id.replace("66021a", "66021c");
        // Two stops; the first is the origin that the vehicle card shows.
        JSONArray locations = new JSONArray()
                .put(new JSONObject().put("name", "Kalamboli Yard").put("address_line_1", "Kalamboli Yard").put("city", "Navi Mumbai")
                        .put("state", "Maharashtra").put("pincode", "410218").put("location", new JSONArray().put(73.1010).put(19.0330)))
                .put(new JSONObject().put("name", "Chakan DC").put("address_line_1", "Chakan DC").put("city", "Pune")
                        .put("state", "Maharashtra").put("pincode", "410501").put("location", new JSONArray().put(73.8630).put(18.7600)));
        JSONObject tracking = new JSONObject().put("_id", id.replace("66021a", "66021d")).put("unique_id", source).put("display_name", name)
                .put("mode", mode).put("trip_id", id).put("trip_vehicle_id", vehicle).put("consent", "allowed");
        // The trip started 8 hours before now and is due 5 hours after, with one vehicle carrying
        // the one tracking source.
        return new JSONObject().put("_id", id).put("unique_id", uniqueId).put("company_id", COMPANY).put("status", "In Progress")
                .put("isActive", true).put("time_start", iso(now - 8 * 3_600_000L)).put("eta_estimated", iso(now + 5 * 3_600_000L))
                .put("distance_total", 148.5).put("distance_remaining", "92.4").put("speed_average", "38.5").put("modes", new JSONArray().put(mode))
                .put("trip_location_ids", locations)
                .put("trip_vehicle_ids", new JSONArray().put(new JSONObject().put("_id", vehicle).put("trip_id", id).put("company_id", COMPANY)
                        .put("registration_permit_number", registration).put("speed_average", 38.5).put("tracking_source_ids", new JSONArray().put(tracking))));
    }

    /** Logs in and opens a tab of the home screen; returns the fragment shown. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(String phone, int item) {
        BottomSheetNavigationActivity home = TestSupport.login(phone);
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(item);
        // Idling lets the tab's fragment transaction run before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment.
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** The user leaves the app from this screen (it is paused and stopped) and comes back to it. */
    static void leaveAndReturn(Activity screen) {
        // Calls Activity's own performPause, performStop, performRestart and performResume through
        // reflection, in that order. Between stop and restart the looper runs 3 minutes of fake
        // time, so the screen's timers and delays see a long absence.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performStop", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "home"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performRestart", ClassParameter.from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** The map of a screen's SupportMapFragment (the one in R.id.map), handed to its waiting callbacks. */
    static FakeMap map(androidx.fragment.app.FragmentManager manager) throws IllegalAccessException {
        FakeMap map = new FakeMap();
        // The fragment must already be in the manager under R.id.map.
        map.ready((SupportMapFragment) manager.findFragmentById(R.id.map));
        return map;
    }

    /**
     * Starts the activity the given one started last, with its map handed over as soon as it is
     * created (before any answer of the stand-in is delivered, as the map comes first on a device).
     */
    static <T extends FragmentActivity> Opened<T> open(Activity from, Class<T> type) throws IllegalAccessException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Consumes the next started intent; no intent, or one for another class, fails the test.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        // Only create runs first, so the map is handed over before start and resume let the
        // screen's requests be answered.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        FakeMap map = map(controller.get().getSupportFragmentManager());
        controller.start().postCreate(null).resume().visible();
        return new Opened<>(controller.get(), map);
    }

    /**
     * Pairs a started activity with the FakeMap its fragment received.
     */
    static final class Opened<T> {
        final T activity;
        final FakeMap map;

        Opened(T activity, FakeMap map) {
            this.activity = activity;
            this.map = map;
        }
    }

    /** Runs the main looper until every request sent has been answered (answers may come out of order). */
    static void settle() {
        TestSupport.idleUntil(() -> {
            try {
                // Reads Volley's private set of unfinished requests from the app's shared queue,
                // by reflection.
                java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                java.util.Set<?> requests = (java.util.Set<?>) current.get(in.garrinix.track_and_trace.PrivateExchange.getmInstance().getmRequestQueue());
                // Locks on the set as Volley does when it adds or finishes requests on its own
                // threads.
                synchronized (requests) {
                    // An answer that sends a follow-up request keeps the set non-empty, so settle
                    // waits for follow-ups too.
                    return requests.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                // A renamed field in Volley fails the test instead of waiting forever.
                throw new AssertionError(e);
            }
        });
    }

    /** The laid-out rows of a list, each as its texts. */
    static List<String> rows(RecyclerView list) {
        // Idles first so pending adapter updates are applied.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact size of 480 by 4000 lays out the rows; rows past 4000 pixels are not children
        // and are left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(TestSupport.texts(list.getChildAt(i)));
        return rows;
    }

    /** The laid-out row whose texts contain the text. */
    static View row(RecyclerView list, String text) {
        List<String> rows = rows(list);
        // Child i matches entry i, because rows was built from the children in order; the first
        // match wins.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text + " in " + rows);
    }
}
