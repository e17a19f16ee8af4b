/*
 * Shared fixture for the dashboard tests. Constructing it switches the default time zone to India.
 * login opens the home screen once the dashboard's counters are filled, and the view helpers then
 * read from that home screen. Records added through insert are remembered, and clean removes them
 * and restores the time zone, so each test must call clean in @After. trip builds a complete
 * in-progress trip document with timestamps relative to now, so it falls within "Today" on the
 * dashboard.
 */
package in.garrinix.track_and_trace.dashboard;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import stubs.backend.Store;

/** The dashboard tests' way in (login to the home screen), its views, and records of their own in the store. */
final class Dash {
    /**
     * Admin login that opens the company dashboard.
     */
    static final String ADMIN = "9876543210";
    /**
     * Company id written as company_id on every trip built here; ExchangeTest also sums credits by
     * it.
     */
    static final String COMPANY = "64b7f0c2a1e4d50012c0b002";

    /**
     * Pairs of collection and _id, in the order they were inserted.
     */
    private final List<String[]> inserted = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so this holds the zone in effect before
     * it is switched to India.
     */
    private final TimeZone zone = TimeZone.getDefault();
    final Store store = TestSupport.backend().store();
    /**
     * Set by login; every view helper reads through it, so login must come first.
     */
    BottomSheetNavigationActivity home;

    /** The app's day ranges are India's days (18:30Z to 18:30Z): the device is in India. */
    Dash() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    /** Logs in; the home screen opens on the dashboard's phone tab, loaded. */
    BottomSheetNavigationActivity login() {
        home = TestSupport.login(ADMIN);
        // Three counters come from different cards, and all of them filled means each card's
        // request has answered.
        idleUntil(() -> shown(R.id.tv_consentAwaitingCount) && shown(R.id.tv_numValueIdealTime) && shown(R.id.tv_totalTrips));
        return home;
    }

    /** The dashboard tab now in frameContainer. */
    Fragment tab() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    View view(int id) {
        return home.findViewById(id);
    }

    String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        View v = home.findViewById(id);
        // A missing view, a view that isn't a TextView, or empty text all count as not shown.
        return v instanceof TextView && ((TextView) v).getText().length() > 0;
    }

    /**
     * Opens a card's date sheet and picks the entry at position (0 Today ... 4 Custom). A sheet
     * whose entries have not come from the backend yet is closed and opened again.
     */
    void pickDate(Activity screen, int cardId, int position) {
        // The predicate acts as it polls: while the date rows are not ready, it closes whatever
        // dialog is latest and taps the card again, so a sheet that opened before its entries
        // arrived is replaced.
        idleUntil(() -> {
            if (dates() != null && dates().getChildCount() > position)
                return true;
            if (ShadowDialog.getLatestDialog() != null)
                ShadowDialog.getLatestDialog().dismiss();
            screen.findViewById(cardId).performClick();
            return false;
        });
        // The loop ends only when the sheet is showing with enough rows, so the tap at position is
        // in range.
        dates().getChildAt(position).performClick();
    }

    private static RecyclerView dates() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing keeps a closed sheet from
        // counting.
        return sheet == null || !sheet.isShowing() ? null : sheet.findViewById(R.id.recyclerViewDates);
    }

    /** Waits until the view's text differs from before, and returns it. */
    String changes(int id, String before) {
        idleUntil(() -> !text(id).equals(before));
        return text(id);
    }

    static String rows(View list) {
        return texts(list);
    }

    // ---- records of the tests' own, removed by clean() ----

    JSONObject insert(String collection, JSONObject record) {
        // Remembered before the insert, so clean removes it even if the test fails later. The id
        // comes from the record passed in, so records need their own _id.
        inserted.add(new String[]{collection, record.optString("_id")});
        return store.insert(collection, record);
    }

    void clean() {
        for (String[] r : inserted) store.remove(r[0], r[1]);
        inserted.clear();
        // Puts back the zone captured when this Dash was built.
        TimeZone.setDefault(zone);
    }

    /** minutes ago (negative: ahead) as the app's timestamps, e.g. 2026-12-15T10:15:30.000Z. */
    static String ago(long minutes) {
        // The milliseconds are dropped by whole-second division, and Instant.toString prints no
        // fraction for whole seconds, so ".000" is added. For example, minutes 2 gives now minus
        // 120 s.
        return Instant.ofEpochSecond(System.currentTimeMillis() / 1000 - minutes * 60).toString().replace("Z", ".000Z");
    }

    /**
     * A trip of the test's own, created two minutes ago, in progress, of one mode, shaped as TripsApi
     * documents the trips collection: one vehicle with one tracking source.
     */
    static JSONObject trip(String id, String mode) throws Exception {
        // The single tracking source, tracking for an hour with 4 of 30 pings used.
        JSONObject source = new JSONObject().put("_id", id + "-src").put("mode", mode).put("unique_id", "9000011111")
                .put("display_name", "Dash Driver").put("carrier", "Jio").put("consent", "allowed").put("status", "Tracking")
                .put("tracking_started_at", ago(60)).put("pings_planned", 30).put("pings_used", 4)
                .put("frequency", new JSONObject().put("hour", 1).put("minute", 0));
        // The plate ends with the id's last four characters, so "dash-trip-0501" gives
        // "MH01DB0501" and each trip has its own plate.
        JSONObject vehicle = new JSONObject().put("_id", id + "-veh").put("trip_id", id).put("company_id", COMPANY)
                .put("registration_permit_number", "MH01DB" + id.substring(id.length() - 4))
                .put("tracking_source_ids", new JSONArray().put(source));
        // Origin already departed and drop still pending, as for a trip in progress.
        JSONArray places = new JSONArray()
                .put(new JSONObject().put("name", "Dash Origin " + id).put("formatted_address", "Dash Origin " + id + ", Thane")
                        .put("display_order", 0).put("status", "Departed"))
                .put(new JSONObject().put("name", "Dash Drop " + id).put("formatted_address", "Dash Drop " + id + ", Pune")
                        .put("display_order", 1).put("status", "Pending"));
        // Created two minutes ago so that the Today range counts it. unique_id is the upper-cased
        // id, and visible_to is empty, so no branch sees the trip unless the caller replaces it.
        return new JSONObject().put("_id", id).put("unique_id", id.toUpperCase()).put("company_id", COMPANY)
                .put("created", ago(2)).put("time_start", ago(60)).put("status", "In Progress").put("isActive", true)
                .put("modes", new JSONArray().put(mode)).put("distance_total", 120.0).put("distance_remaining", "80")
                .put("visible_to", new JSONArray()).put("trip_location_ids", places)
                .put("trip_vehicle_ids", new JSONArray().put(vehicle));
    }

    static JSONObject source(JSONObject trip) throws Exception {
        // The first vehicle's first source, which is the only one trip builds.
        return trip.getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids").getJSONObject(0);
    }
}
