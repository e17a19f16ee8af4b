/*
 * Drives the drivers screen of one trip under Robolectric against a stub backend store. setUp logs
 * in, copies the supported carriers, and inserts one driver and one trip whose single vehicle
 * carries three phone tracking sources in different states. Each test opens the screen through
 * open(), acts on phone rows found through phone(), and then waits with idleUntil on records that
 * source(int) reads back from the store, because the screen's requests finish after the taps.
 * tearDown removes what setUp inserted and the log and consent records the tests produce, and it
 * resets a driver that one test engages.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static in.garrinix.track_and_trace.newtrip.Screens.row;
import static in.garrinix.track_and_trace.newtrip.Screens.rows;
import static in.garrinix.track_and_trace.newtrip.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.AvailableDriversListActivity;
import in.garrinix.track_and_trace.trips.v2.drivers.DriverListActivity;
import in.garrinix.track_and_trace.trips.v2.drivers.adapter.TripsParentAdapter;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Drivers;
import in.garrinix.track_and_trace.trips.v2.edit.EditDriverActivity;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import stubs.backend.Store;

/** A trip's drivers screen, as the trip detail opens it, against a trip of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class TripDriversTest {
    /**
     * Id of the trip inserted in setUp; its sources, and the tracking log and consent link records
     * that tearDown clears, point back to it.
     */
    private static final String TRIP = "6e7c00000000000000000a01";
    /**
     * Id of the driver inserted in setUp, whose only phone is on a carrier that the start of
     * tracking refuses; the trip's third source points at this driver, and tearDown removes it.
     */
    private static final String MTNL_DRIVER = "6e7c00000000000000000a02";
    /**
     * Stub backend store shared with the app under test: tests seed it before opening a screen and
     * read it back to see what the screen sent.
     */
    private Store store;

    /**
     * Runs before each test, so each one starts from freshly inserted records with the same ids,
     * which the matching tearDown removes again.
     */
    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Screens.login();
        // the trips list keeps the supported carriers of the preferences, as TripsFragment does
        for (Preferences p : PrivateExchange.getPreferencesPhoneTracking())
            if (p.getKey().equals("supported_carriers")) PrivateExchange.setSupportedCarrierArrayList(p.getValueArray());
        // An engaged driver with a single phone, so the third source has a company driver record
        // with a matching number.
        store.insert("drivers", new JSONObject().put("_id", MTNL_DRIVER).put("name", "Mohan Das").put("firstName", "Mohan")
                .put("companyId", "64b7f0c2a1e4d50012c0b002").put("engagementStatus", "Engaged")
                .put("phones", new JSONArray().put(new JSONObject().put("number", "9822001177").put("carrier", "MTNL"))));
        // Three sources in list order: index 0 waits for consent and is untracked, index 1 has
        // consent and is tracked and active with a latest location and address, and index 2 waits
        // for consent and belongs to the driver above. Tests refer to them by these indexes
        // through source(int) and phone(screen, i).
        JSONArray sources = new JSONArray()
                .put(source("6e7c00000000000000000b01", "Ramesh Patil", "9822001101", "6e7c00000000000000000901").put("consent", "pending"))
                .put(source("6e7c00000000000000000b02", "Suresh Yadav", "9822001102", "6e7c00000000000000000902").put("consent", "Allowed")
                        .put("toTrack", true).put("status", "Active").put("carrier", "jio").put("tracking_started_at", "2024-01-01T00:00:00.000Z")
                        .put("latest_location_id", new JSONObject().put("created", "2024-01-01T01:00:00.000Z").put("location", new JSONArray("[73.4,18.75]"))
                                .put("locationInfo", new JSONObject().put("formattedAddress", "Lonavala, Maharashtra"))))
                .put(source("6e7c00000000000000000b03", "Mohan Das", "9822001177", MTNL_DRIVER).put("consent", "pending"));
        // The trip is in progress, with phone as its only mode, no locations, the time slot
        // frequency off, and one vehicle that holds the three sources. The time slot test waits
        // for is_slot_frequency to change from this false.
        store.insert("trips", new JSONObject().put("_id", TRIP).put("unique_id", "TRP-T1").put("company_id", "64b7f0c2a1e4d50012c0b002")
                .put("status", "In Progress").put("isActive", false).put("is_slot_frequency", false).put("modes", new JSONArray().put("phone"))
                .put("trip_location_ids", new JSONArray()).put("trip_vehicle_ids", new JSONArray().put(new JSONObject()
                        .put("_id", "6e7c00000000000000000c01").put("trip_id", TRIP).put("registration_permit_number", "MH04 KL 2231")
                        .put("tracking_source_ids", sources))));
    }

    /**
     * Builds an untracked, not-started phone source with an empty carrier and an hourly frequency;
     * callers add the consent and, for the tracked source, the tracking fields on top of this
     * base.
     */
    private static JSONObject source(String id, String name, String phone, String driver) throws Exception {
        return new JSONObject().put("_id", id).put("display_name", name).put("unique_id", phone).put("mode", "phone")
                .put("company_driver_id", driver).put("trip_id", TRIP).put("toTrack", false).put("status", "Not Started").put("carrier", "")
                .put("frequency", new JSONObject().put("hour", 1).put("minute", 0));
    }

    /**
     * Cleans the store after each test. The trip and the driver are removed by id, while the
     * tracking log and consent link records have ids made by the backend, so they are found by
     * their trip_id and removed one at a time.
     */
    @After
    public void tearDown() throws Exception {
        store.remove("trips", TRIP);
        store.remove("drivers", MTNL_DRIVER);
        // The submit test engages this driver by adding it to the trip, so it is set back to
        // available for later tests.
        store.update("drivers", "6e7c00000000000000000904", new JSONObject().put("engagementStatus", "Available"));
        for (JSONObject done : store.list("trackingLog", l -> TRIP.equals(l.optString("trip_id")))) store.remove("trackingLog", done.optString("_id"));
        for (JSONObject done : store.list("consentLinks", l -> TRIP.equals(l.optString("trip_id")))) store.remove("consentLinks", done.optString("_id"));
    }

    /** The screen the trip detail's "Driver List" opens. */
    private DriverListActivity open() {
        Bundle bundle = new Bundle();
        // The stored trip is read fresh and turned into a Trip through Gson, so changes a test
        // makes to the store before open() show on the screen.
        bundle.putSerializable("trip", new Gson().fromJson(store.find("trips", TRIP).toString(), Trip.class));
        // This screen reads the trip from a Bundle held under the extra "bundle", not from a
        // top-level extra; EditDriverActivity, further down, takes its trip as a direct parcelable
        // extra instead.
        DriverListActivity screen = start(DriverListActivity.class, new Intent().putExtra("bundle", bundle));
        // Lays out the driver list for its three rows before the screen is handed to the test.
        rows(screen.findViewById(R.id.recycleViewDrivers), 3);
        return screen;
    }

    /** The row of a driver's phone (after the list has been laid out again). */
    private View phone(DriverListActivity screen, int driver) {
        // The driver list is laid out again on each call, so rows rebuilt after a tracking change
        // are found instead of views left over from before.
        RecyclerView drivers = rows(screen.findViewById(R.id.recycleViewDrivers), 3);
        // Each driver row holds its own phone list with one row, and the first row of that nested
        // list is the phone's view.
        return row(rows(row(drivers, driver).findViewById(R.id.phones_rv), 1), 0);
    }

    private JSONObject source(int i) {
        // Reads the stored trip on every call, so idleUntil conditions built on it see the
        // backend's later writes; i is the source index in setUp's order.
        return store.find("trips", TRIP).optJSONArray("trip_vehicle_ids").optJSONObject(0).optJSONArray("tracking_source_ids").optJSONObject(i);
    }

    /**
     * Taps a view of a shown dialog by its id; the id must exist in that dialog, or findViewById
     * returns null and the click fails.
     */
    private static void click(Dialog sheet, int id) {
        sheet.findViewById(id).performClick();
    }

    /** A row bound again to a driver without a name, as a recycled row is, keeps no name from before. */
    @Test
    public void recycledRowOfADriverWithoutANameShowsNoName() {
        DriverListActivity screen = open();
        Drivers named = new Drivers();
        named.setName("Ramesh Patil");
        // An adapter of its own, over one named and one empty Drivers with an empty Trip, so only
        // the name binding is under test and not the loaded list.
        TripsParentAdapter adapter = new TripsParentAdapter(screen, new ArrayList<>(Arrays.asList(named, new Drivers())), new Trip(), false, false);
        TripsParentAdapter.ViewHolder row = adapter.onCreateViewHolder(screen.findViewById(R.id.recycleViewDrivers), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding the same holder first to the named driver and then to the nameless one is what a
        // recycled row goes through; the name view must end up empty rather than keep the first
        // name.
        adapter.onBindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_Name)).getText().toString());
    }

    @Test
    public void driversAreListedAndTheTimeSlotSwitched() throws Exception {
        DriverListActivity screen = open();
        String shown = texts(screen.findViewById(R.id.recycleViewDrivers));
        // The expected strings come from different sources: the first name from source 0, the
        // number, the place and the stop label from the tracked source 1, and the consent status
        // text from a pending source.
        assertTrue(shown, shown.contains("Ramesh Patil") && shown.contains("9822001102") && shown.contains("Lonavala")
                && shown.contains("Stop Tracking") && shown.contains("Status: User has not provided the consent yet"));
        // The switch starts off because setUp stores is_slot_frequency as false, so the wait ends
        // only once the screen has saved the new value.
        screen.findViewById(R.id.switch_timeSlot).performClick();
        idleUntil(() -> store.find("trips", TRIP).optBoolean("is_slot_frequency"));
    }

    @Test
    public void aSourceWithoutAModeIsListed() throws Exception {
        // Drops the mode from the third source before the screen loads it; the list must still
        // show that driver and that number.
        store.modify("trips", TRIP, t -> t.getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids").getJSONObject(2).remove("mode"));
        String shown = texts(open().findViewById(R.id.recycleViewDrivers));
        assertTrue(shown, shown.contains("Mohan Das") && shown.contains("9822001177"));
    }

    @Test
    public void trackingStartsOnlyOnAnAllowedCarrierAndStops() throws Exception {
        DriverListActivity screen = open();
        // Source 2 is the phone of the driver inserted in setUp; its start is refused with a
        // message, and nothing is stored.
        phone(screen, 2).findViewById(R.id.tv_startTracking).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString().contains("cannot be tracked"));
        ShadowDialog.getLatestDialog().dismiss();
        // toTrack was false from setUp and stays false after the refusal.
        assertEquals(false, source(2).optBoolean("toTrack"));

        // Source 0 is accepted and asks for an end date first; the same submit button then takes
        // the time.
        phone(screen, 0).findViewById(R.id.tv_startTracking).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.datePicker) != null);
        Dialog endDate = ShadowDialog.getLatestDialog();
        click(endDate, R.id.btn_submit); // the date, then the time
        click(endDate, R.id.btn_submit);
        // The start stores toTrack as true and fills in the carrier that setUp left empty.
        idleUntil(() -> source(0).optBoolean("toTrack"));
        assertEquals("airtel", source(0).getString("carrier"));
        idleUntil(() -> texts(phone(screen, 0)).contains("Stop Tracking"));

        // The start also writes a tracking log entry for the trip with the phone number; tearDown
        // removes these entries by trip_id.
        List<JSONObject> log = store.list("trackingLog", l -> TRIP.equals(l.optString("trip_id")));
        assertEquals("started", log.get(0).getString("event"));
        assertEquals("9822001101", log.get(0).getString("phoneNumber"));

        // Tapping the same control while tracking stops it: the source becomes Completed and the
        // label returns to start.
        phone(screen, 0).findViewById(R.id.tv_startTracking).performClick();
        idleUntil(() -> "Completed".equals(source(0).optString("status")));
        idleUntil(() -> texts(phone(screen, 0)).contains("Start Tracking"));
    }

    @Test
    public void aTrackedPhoneIsAskedForItsLocation() throws Exception {
        DriverListActivity screen = open();
        // Only the tracked source 1 is expected to show the sync icon.
        View sync = phone(screen, 1).findViewById(R.id.iv_sync);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        // The tap shows a confirmation dialog at once, and submitting it sends the location
        // request, which is recorded on the source as location_requested_at.
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.btnSubmit);
        idleUntil(() -> source(1).has("location_requested_at"));
    }

    /** A minute after the last fix, five after an error: the times are UTC, the phone is in India. */
    @Test
    public void aLocationIsForcedTenMinutesAfterAFixAndTwentyAfterAnError() throws Exception {
        // One current time serves both steps: the first puts the last fix 10 × 60 000 ms, that is
        // 10 minutes, before it, and the second puts an error 20 minutes before it.
        long now = System.currentTimeMillis();
        store.modify("trips", TRIP, t -> tracked(t).getJSONObject("latest_location_id").put("created", Store.iso(now - 10 * 60_000)));
        // The screen is opened again after each store change, because open() reads the trip from
        // the store only once.
        forceLocation(open());
        // The first request's location_requested_at is removed, so the second wait can end only on
        // a new request for the error case and not on the first one.
        store.modify("trips", TRIP, t -> tracked(t).put("error_time", Store.iso(now - 20 * 60_000)).remove("location_requested_at"));
        forceLocation(open());
    }

    /**
     * The tracked source at index 1 of a trip, for use inside a store modify callback.
     */
    private static JSONObject tracked(JSONObject trip) throws org.json.JSONException {
        return trip.getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids").getJSONObject(1);
    }

    /** Taps the tracked phone's sync: asked to confirm (not told to wait), it sends the request. */
    private void forceLocation(DriverListActivity screen) {
        phone(screen, 1).findViewById(R.id.iv_sync).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The whole dialog's text is read, so the check holds wherever the message sits in it.
        String message = texts(shown.getWindow().getDecorView());
        assertTrue(message, message.contains("Are you sure you want to get location?"));
        click(shown, R.id.btnSubmit);
        idleUntil(() -> source(1).has("location_requested_at"));
    }

    @Test
    public void consentLinkGoesByWhatsApp() throws Exception {
        DriverListActivity screen = open();
        // Opens the consent link choices for the pending source 0; the WhatsApp option is then
        // tapped on the dialog this opens.
        phone(screen, 0).findViewById(R.id.linear_consentLink).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.linear_whatsApp);
        // The send is stored in two places: as a status on the source and as a consentLinks record
        // with the send type and the phone number, which tearDown removes by trip_id.
        idleUntil(() -> "sent".equals(source(0).optString("whatsapp_consent_link_status")));
        JSONObject sent = store.first("consentLinks", l -> TRIP.equals(l.optString("trip_id")));
        assertEquals("whatsApp", sent.getString("sendType"));
        assertEquals("9822001101", sent.getString("phoneNumber"));
    }

    @Test
    public void numberIsChangedOnlyToAValidOne() throws Exception {
        DriverListActivity screen = open();
        phone(screen, 0).findViewById(R.id.tv_driver_number).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText number = sheet.findViewById(R.id.et_name);
        number.setText("98220011"); // two digits short
        click(sheet, R.id.btn_submit);
        assertNotNull(number.getError());
        // An error on the field with the sheet still showing means the short number was not
        // submitted.
        assertTrue(sheet.isShowing());
        number.setText("9822001166");
        click(sheet, R.id.btn_submit);
        // The ten-digit number is accepted and replaces the source's unique_id, which holds the
        // phone number.
        idleUntil(() -> "9822001166".equals(source(0).optString("unique_id")));
        // the backend changes the driver's phone after the trip's source, within the same request
        idleUntil(() -> "9822001166".equals(store.find("drivers", "6e7c00000000000000000901").optJSONArray("phones").optJSONObject(0).optString("number")));
        // Sets the first source's driver phone back, because tearDown does not restore it and
        // setUp links source 0 to this driver.
        store.modify("drivers", "6e7c00000000000000000901", d -> d.getJSONArray("phones").getJSONObject(0).put("number", "9822001101").put("carrier", "airtel"));
    }

    @Test
    public void driversAreAddedWithTheirPhonesAndSubmitted() throws Exception {
        // as the drivers screen's Edit menu opens it
        Bundle extras = new Bundle();
        // The edit screen takes the trip as a top-level parcelable extra, not inside a bundle
        // extra as open() does.
        extras.putParcelable("trip", new Gson().fromJson(store.find("trips", TRIP).toString(), Trip.class));
        EditDriverActivity screen = start(EditDriverActivity.class, new Intent().putExtras(extras));
        // Three driver rows to start with, one for each source.
        RecyclerView drivers = rows(screen.findViewById(R.id.recycleViewDriversList), 3);

        screen.findViewById(R.id.et_availableDrivers).performClick();
        // The start request is kept so that the picker's result can be delivered against it.
        Intent asked = shadowOf(screen).peekNextStartedActivity();
        AvailableDriversListActivity picker = TestSupport.next(screen, AvailableDriversListActivity.class);
        RecyclerView available = rows(picker.findViewById(R.id.recyclerViewVehicleList), 3);
        ((CheckBox) row(available, 0).findViewById(R.id.tv_name)).setChecked(true); // Gurpreet Singh
        // Going back from the picker sets its result with the checked driver.
        picker.onBackPressed();
        // Delivers the picker's result to the edit screen as if the picker had finished; after
        // this the list has four rows.
        shadowOf(screen).receiveResult(asked, 300, shadowOf(picker).getResultIntent());
        assertTrue(texts(rows(drivers, 4)).contains("Gurpreet Singh"));

        row(drivers, 2).findViewById(R.id.tv_addPhoneNumber).performClick(); // Mohan Das
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText number = sheet.findViewById(R.id.et_name);
        // Five digits are refused with an error on the field, and ten are accepted.
        number.setText("12345");
        click(sheet, R.id.btn_submit);
        assertNotNull(number.getError());
        number.setText("9822001188");
        click(sheet, R.id.btn_submit);
        // The added number is saved to the driver at once, before submit, so the driver then has a
        // second phone.
        idleUntil(() -> store.find("drivers", MTNL_DRIVER).optJSONArray("phones").length() == 2);
        idleUntil(() -> texts(rows(drivers, 4)).contains("9822001188"));
        // The third driver row now lists two phones; the added one, second in the list, is
        // switched on so that it joins the trip on submit.
        RecyclerView mohansPhones = row(rows(drivers, 4), 2).findViewById(R.id.recyclerViewPhones);
        row(rows(mohansPhones, 2), 1).findViewById(R.id.tv_enable).performClick();

        screen.findViewById(R.id.btnSubmit).performClick();
        // Submit saves the drivers to the trip and then finishes the screen.
        idleUntil(screen::isFinishing);
        assertEquals(3, shadowOf(screen).getResultCode());
        String onTrip = store.find("trips", TRIP).getJSONArray("trip_vehicle_ids").getJSONObject(0).getJSONArray("tracking_source_ids").toString();
        // The trip's sources must then hold the picked driver's number, the added phone and the
        // first source's existing number.
        assertTrue(onTrip, onTrip.contains("9822001104") && onTrip.contains("9822001188") && onTrip.contains("9822001101"));
        // The submit engages the picked driver; tearDown sets it back to available.
        assertEquals("Engaged", store.find("drivers", "6e7c00000000000000000904").getString("engagementStatus"));
    }
}
