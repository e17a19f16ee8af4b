/*
 * Tests the address book screen and the drop-off address picker through their real activities
 * after a login; places are answered through Autocomplete result intents, so the Places UI is
 * never shown. Forms are dialogs found with ShadowDialog.getLatestDialog, and every entry a test
 * adds has a name starting with Vashi, so the @After step deletes them by that prefix and leaves
 * the three seeded entries for the next test. The tall screen qualifier keeps all rows laid out,
 * since the tests count RecyclerView children, which covers only rows bound to views.
 */
package in.garrinix.track_and_trace.addressbook;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.models.Address;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.backend.Store;

/** The address book (settings) and the address picker of a drop-off, through the real screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AddressBookTest {
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        TestSupport.login("9876543210");
    }

    @After
    public void removeOwnEntries() {
        // Matching by prefix also catches entries renamed during a test (Vashi Yard North) or made
        // from the picker (Vashi Gate); for the same reason, no seeded entry may have a name
        // starting with Vashi.
        for (JSONObject entry : store.list("addressBook", a -> a.optString("name").startsWith("Vashi")))
            store.remove("addressBook", entry.optString("_id"));
    }

    private static RecyclerView list(Activity screen) {
        // Both screens use this id, so the helper serves both.
        return screen.findViewById(R.id.recyclerViewAddress);
    }

    private static Toolbar toolbar(Activity screen) {
        return screen.findViewById(R.id.toolbar);
    }

    /**
     * setQuery with submit false only changes the query text; the waits after each call rely on
     * the screens filtering as the text changes.
     */
    private static void search(Activity screen, String text) {
        ((SearchView) toolbar(screen).getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    /**
     * Carries every component the form fills from: sublocality, locality, state with long and
     * short names, postal code and country, at latitude 19.0771 and longitude 72.9986.
     */
    private static final Place VASHI = new Place("p-vashi", "Vashi", "Sector 17, Vashi, Navi Mumbai, Maharashtra 400703, India",
            new LatLng(19.0771, 72.9986), new AddressComponents(Arrays.asList(
                    new AddressComponent("Vashi", "Vashi", Collections.singletonList("sublocality_level_1")),
                    new AddressComponent("Navi Mumbai", "Navi Mumbai", Collections.singletonList("locality")),
                    new AddressComponent("Maharashtra", "MH", Collections.singletonList("administrative_area_level_1")),
                    new AddressComponent("400703", "400703", Collections.singletonList("postal_code")),
                    new AddressComponent("India", "IN", Collections.singletonList("country")))));

    /** Its address names the city by its old name, so the locality is not in it word for word. */
    private static final Place GURGAON = new Place("p-gurgaon", "Cyber Hub", "DLF Cyber City, Gurgaon, Haryana 122002, India",
            new LatLng(28.4950, 77.0895), new AddressComponents(Arrays.asList(
                    new AddressComponent("Gurugram", "Gurugram", Collections.singletonList("locality")),
                    new AddressComponent("Haryana", "HR", Collections.singletonList("administrative_area_level_1")),
                    new AddressComponent("122002", "122002", Collections.singletonList("postal_code")),
                    new AddressComponent("India", "IN", Collections.singletonList("country")))));

    /** Answers the place picker the form's search field opened. */
    private static void pickPlace(Activity screen, Dialog form) {
        // The one-argument form picks VASHI, the place most tests use.
        pickPlace(screen, form, VASHI);
    }

    private static void pickPlace(Activity screen, Dialog form, Place place) {
        // Tapping the search field starts the Autocomplete activity; its intent is checked and
        // then answered with the place as a result extra.
        form.findViewById(R.id.et_search).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Autocomplete.ACTION, request.getAction());
        // The result goes to the activity, not to the dialog, so the activity has to hand the
        // place on to the open form.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
    }

    private static String text(Dialog form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    /** Listed and searched; added from a picked place (a name is required), edited, deleted. */
    @Test
    public void addressIsAddedEditedAndDeleted() throws Exception {
        AddressBookActivity screen = Robolectric.buildActivity(AddressBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class)).setup().get();
        // The three seeded entries; rows are compared by their first text line, the entry name.
        idleUntil(() -> list(screen).getChildCount() == 3);
        assertTrue(texts(list(screen)).startsWith("Bhiwandi DC\n"));
        search(screen, "pune");
        // A search for pune finds only Pimpri Plant, whose name does not contain that word, so the
        // search also matches fields other than the name.
        idleUntil(() -> list(screen).getChildCount() == 1);
        assertTrue(texts(list(screen)).startsWith("Pimpri Plant\n"));
        // Clearing the query brings the full list back before the add.
        search(screen, "");

        // Runs the toolbar's add action as a click on the menu item would.
        toolbar(screen).getMenu().performIdentifierAction(R.id.menu_addNew, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        pickPlace(screen, form);
        // City and pincode come from the place's locality and postal_code components.
        assertEquals("Navi Mumbai", text(form, R.id.et_city));
        assertEquals("400703", text(form, R.id.et_pincode));
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Name required", ((EditText) form.findViewById(R.id.et_name)).getError().toString());
        // Submitting without a name sets an error on the name field and saves nothing, which the
        // lookup by locality confirms.
        assertNull(store.findBy("addressBook", "locality", "Vashi"));
        ((EditText) form.findViewById(R.id.et_name)).setText("Vashi Yard");
        form.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> texts(list(screen)).contains("Vashi Yard"));
        JSONObject added = store.findBy("addressBook", "name", "Vashi Yard");
        // Coordinates are stored longitude first: latitude 19.0771 and longitude 72.9986 become
        // [72.9986,19.0771].
        assertEquals("[72.9986,19.0771]", added.getJSONArray("coordinates").toString());

        // The new entry is the fourth row, index 3, after the three seeded ones.
        View row = list(screen).getChildAt(3);
        row.findViewById(R.id.tvEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit form opens filled from the entry; the locality shows the sublocality Vashi, not
        // the city.
        assertEquals("Vashi", text(edit, R.id.et_locality));
        ((EditText) edit.findViewById(R.id.et_name)).setText("Vashi Yard North");
        edit.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> texts(list(screen)).contains("Vashi Yard North"));
        JSONObject edited = store.find("addressBook", added.getString("_id"));
        // The country's long and short names survive an edit that changed only the name.
        assertEquals("India", edited.getString("country"));
        assertEquals("IN", edited.getString("countryShort"));

        list(screen).getChildAt(3).findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // Back to three rows, and the store no longer has the entry.
        idleUntil(() -> list(screen).getChildCount() == 3);
        assertNull(store.find("addressBook", added.getString("_id")));
    }

    /** After an entry was opened for editing, a new entry filled in by hand still needs a place of its own. */
    @Test
    public void newEntryAfterAnEditNeedsItsOwnPlace() {
        AddressBookActivity screen = Robolectric.buildActivity(AddressBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class)).setup().get();
        idleUntil(() -> list(screen).getChildCount() == 3);
        // An edit form is opened and left with its back button, then the add form is filled by
        // hand without a place; submitting must still ask for one, so a place left from the edited
        // entry is not reused.
        list(screen).getChildAt(0).findViewById(R.id.tvEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_back).performClick();

        toolbar(screen).getMenu().performIdentifierAction(R.id.menu_addNew, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("Vashi Depot");
        ((EditText) form.findViewById(R.id.et_locality)).setText("Vashi");
        ((EditText) form.findViewById(R.id.et_city)).setText("Navi Mumbai");
        ((EditText) form.findViewById(R.id.et_state)).setText("Maharashtra");
        form.findViewById(R.id.btn_submit).performClick();
        // String.valueOf turns a missing error into "null", so the test fails with a mismatch
        // instead of a NullPointerException.
        assertEquals("Choose Address to continue", String.valueOf(((EditText) form.findViewById(R.id.et_search)).getError()));
    }

    /** A picked place whose address does not spell out its city still fills the form. */
    @Test
    public void placeWithoutItsCityInTheAddressFillsTheForm() {
        AddressBookActivity screen = Robolectric.buildActivity(AddressBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressBookActivity.class)).setup().get();
        idleUntil(() -> list(screen).getChildCount() == 3);
        toolbar(screen).getMenu().performIdentifierAction(R.id.menu_addNew, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        pickPlace(screen, form, GURGAON);
        // The search field shows the place's full address text.
        assertEquals("DLF Cyber City, Gurgaon, Haryana 122002, India", text(form, R.id.et_search));
        // The city comes from the locality component Gurugram even though the address text says
        // Gurgaon.
        assertEquals("Gurugram", text(form, R.id.et_city));
        assertEquals("122002", text(form, R.id.et_pincode));
    }

    /** A drop-off picks a found entry, or creates one when the search finds none (a place is required). */
    @Test
    public void dropOffPicksOrCreatesAnAddress() throws Exception {
        AddressBookSearchActivity screen = Robolectric.buildActivity(AddressBookSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressBookSearchActivity.class)).setup().get();
        // No Vashi entry exists before this search, since @After removes them, so the screen
        // offers the new-address panel instead of results.
        search(screen, "vashi");
        idleUntil(() -> screen.findViewById(R.id.linearNewAddress).getVisibility() == View.VISIBLE);
        assertEquals(0, list(screen).getChildCount());
        screen.findViewById(R.id.btnAddAddress).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_name)).setText("Vashi Gate");
        form.findViewById(R.id.btn_submit).performClick();
        // A name alone is not enough; a place must be picked before submit goes through.
        assertEquals("Choose Address to continue", ((EditText) form.findViewById(R.id.et_search)).getError().toString());
        pickPlace(screen, form);
        form.findViewById(R.id.btn_submit).performClick();
        // A successful save finishes the picker with the new entry as its result.
        idleUntil(screen::isFinishing);
        // The result intent carries a serialized Address under "address"; its id must match the
        // entry the store just created.
        Address created = (Address) shadowOf(screen).getResultIntent().getSerializableExtra("address");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(store.findBy("addressBook", "name", "Vashi Gate").getString("_id"), created.getAddressId());
        // Latitude is compared with a tolerance of 1e-9.
        assertEquals(19.0771, created.getLat(), 1e-9);

        AddressBookSearchActivity again = Robolectric.buildActivity(AddressBookSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressBookSearchActivity.class)).setup().get();
        // A second picker searches the seeded entries: kalam matches one, and tapping its row
        // returns it at once, with no form.
        search(again, "kalam");
        idleUntil(() -> list(again).getChildCount() == 1);
        list(again).getChildAt(0).performClick();
        Address picked = (Address) shadowOf(again).getResultIntent().getSerializableExtra("address");
        assertEquals("places-address-01", picked.getAddressId());
        // The country code is the short country name, IN.
        assertEquals("IN", picked.getCountryCode());
    }
}
