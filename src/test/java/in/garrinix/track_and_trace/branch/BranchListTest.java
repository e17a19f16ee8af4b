/*
 * Drives the branch-picking screens end to end under Robolectric, against the backend store that
 * TestSupport.backend() exposes: the plain branch list with search, paging over it, assigning a
 * branch to a trip from the trip detail's menu, a failed assignment when the server can't be
 * reached, and picking a branch address for a drop-off. setUp brings up the backend and logs in
 * before every test, so each test starts from the home screen. Tests that add branches or change a
 * trip undo this in finally blocks, so the counts the other tests assert stay true. Rows load and
 * filter asynchronously, so every action is followed by idleUntil on what the screen should show
 * next.
 */
package in.garrinix.track_and_trace.branch;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.Trips;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.branch.model.Branch;

import android.app.Dialog;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import stubs.backend.Store;

/** Branch pickers, through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BranchListTest {
    /**
     * Home screen from login; the trip tests open the trip detail from it.
     */
    private BottomSheetNavigationActivity home;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Every test runs as this same login, and the branches and trip PLT-0001 asserted below
        // are the ones this account sees.
        home = TestSupport.login("9876543210");
    }

    /**
     * All three branch screens use this list id, so one helper serves BranchListActivity,
     * AddSingleBranchListActivity and BranchAddressListActivity.
     */
    static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.recyclerViewBranchList);
    }

    /**
     * Sets the query on the toolbar's search action view without submitting it, so filtering comes
     * from the query-text change and callers must wait for the rows to change.
     */
    static void search(android.app.Activity screen, String text) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    /** The company and its active branches, searched by name; the tapped one goes back on leaving. */
    @Test
    public void picksABranchFromTheSearchedList() {
        // Started with no extras, the screen shows the company row followed by its branches.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchListActivity.class);
        BranchListActivity screen = Robolectric.buildActivity(BranchListActivity.class, intent).setup().get();
        // Pune Cross-dock is the last seeded row, so its presence means the whole first load has
        // arrived.
        idleUntil(() -> texts(list(screen)).contains("Pune Cross-dock"));
        String shown = texts(list(screen));
        // texts joins row texts with a newline after each, hence the trailing "\n"; the company
        // comes first, then branches in name order.
        assertTrue(shown, shown.startsWith("Sharma Roadways Pvt Ltd\nAndheri Hub\nBhiwandi Warehouse\nNagpur Depot\n"));
        // Surat Office is in the store but must not be listed, because only active branches are
        // shown.
        assertFalse(shown, shown.contains("Surat Office"));

        // The lowercase query still finds "Pune Cross-dock".
        search(screen, "pune");
        // Waits for a row that doesn't match to disappear, since the filter applies later than
        // setQuery.
        idleUntil(() -> !texts(list(screen)).contains("Andheri Hub"));
        assertEquals("Pune Cross-dock\n", texts(list(screen)));
        list(screen).getChildAt(0).performClick();
        // The pick goes back only on leaving: the tap selects, and back press sets the result code
        // and the "branch" extra.
        screen.onBackPressed();
        assertEquals(1000, shadowOf(screen).getResultCode());
        // The extra is a Parcelable Branch, and its _id must be the seeded record behind Pune
        // Cross-dock.
        Branch picked = shadowOf(screen).getResultIntent().getParcelableExtra("branch");
        assertEquals("places-branch-04", picked.get_id());
    }

    /** 25 active "Test Branch NN" branches of the company (29 with the seeded ones); their ids go into added. */
    private static void addTestBranches(Store store, ArrayList<String> added) throws Exception {
        // Zero-padded names ("Test Branch 03") keep name order equal to number order, so Test
        // Branch 25 is the last row. Ids are added one by one, so a failure partway through still
        // leaves the earlier ones for the finally block to remove.
        for (int i = 1; i <= 25; i++)
            added.add(store.insert("branches", new JSONObject().put("name", String.format("Test Branch %02d", i))
                    .put("companyId", "64b7f0c2a1e4d50012c0b002").put("status", "Active")).getString("_id"));
    }

    /** Scrolled to the end of its first page, the list grows to rows; scrolled again, the last test branch shows. */
    private static void scrollToSecondPage(RecyclerView list, int rows) {
        // An offset far beyond the list's height reaches the last laid-out row, which makes the
        // list ask for its next page.
        list.scrollBy(0, 100_000);
        // rows counts the first page plus the appended one.
        idleUntil(() -> list.getAdapter().getItemCount() == rows);
        // A second scroll lays out the newly appended rows, so their text becomes readable.
        list.scrollBy(0, 100_000);
        idleUntil(() -> texts(list).contains("Test Branch 25"));
    }

    /** Paging: 29 branches; at the end of the first full page the next one is asked for and shown. */
    @Test
    public void nextPageComesAtTheEndOfAFullPage() throws Exception {
        // This is the store the screens read, so inserted branches appear in the list.
        Store store = TestSupport.backend().store();
        ArrayList<String> added = new ArrayList<>();
        try {
            addTestBranches(store, added);
            BranchListActivity screen = Robolectric.buildActivity(BranchListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), BranchListActivity.class)).setup().get();
            RecyclerView list = list(screen);
            // 21 items are the company row plus a first page of 20 of the 29 branches; after the
            // next page of 9, the count is 30.
            idleUntil(() -> list.getAdapter().getItemCount() == 21);
            scrollToSecondPage(list, 30);
        } finally {
            // Removal runs even when an assertion fails, so the other tests see only the seeded
            // branches.
            for (String id : added)
                store.remove("branches", id);
        }
    }

    /** "Add branch" from the trip detail's menu. */
    private static AddSingleBranchListActivity assignScreen(TripDetailActivity detail) {
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_addBranch, 0);
        // The screen the menu action just started.
        AddSingleBranchListActivity screen = TestSupport.next(detail, AddSingleBranchListActivity.class);
        // Bhiwandi Warehouse means the branch rows have loaded.
        idleUntil(() -> texts(list(screen)).contains("Bhiwandi Warehouse"));
        return screen;
    }

    private static String dialogMessage() {
        // Gives "" instead of null when there is no dialog or no message view, so polling
        // predicates can call equals while the dialog is still on its way.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** The picked branch is added to the trip and, the trip reloaded, no longer offered for it;
     *  of 29 branches the page after the first full one still comes. */
    @Test
    public void assignsABranchToATripOnce() throws Exception {
        Store store = TestSupport.backend().store();
        ArrayList<String> added = new ArrayList<>();
        try {
            addTestBranches(store, added);
            TripDetailActivity detail = Trips.detail(home, "PLT-0001");
            AddSingleBranchListActivity screen = assignScreen(detail);
            // Unlike BranchListActivity, this list has no company row, so the first branch row is
            // Andheri Hub.
            assertTrue(texts(list(screen)).startsWith("Andheri Hub\n"));
            list(screen).getChildAt(0).performClick();
            ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
            idleUntil(() -> dialogMessage().equals("Branch added to the trip"));
            // Closing the success dialog sets the result code 1000 on the assign screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
            assertEquals(1000, shadowOf(screen).getResultCode());
            // The trip's visible_to now holds exactly the picked branch's id.
            assertEquals("[\"places-branch-01\"]", store.find("trips", "places-trip-01").getJSONArray("visible_to").toString());

            // The assign screen's result is handed to the detail screen by hand, which makes it
            // reload the trip.
            shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            // Lets that reload finish before the menu opens the assign screen again.
            Trips.settle();
            RecyclerView again = list(assignScreen(detail));
            assertFalse(texts(again).contains("Andheri Hub"));
            // 28 rows: 29 branches minus the one now assigned, with no company row, so the second
            // page adds 8 to the first 20.
            scrollToSecondPage(again, 28);
        } finally {
            for (String id : added)
                store.remove("branches", id);
            // Sets visible_to back to an empty array, so the next test's trip has no branch
            // assigned.
            store.update("trips", "places-trip-01", new JSONObject().put("visible_to", new JSONArray()));
        }
    }

    /** A branch that cannot reach the server is reported, and the screen stays for another try. */
    @Test
    public void branchThatCannotReachTheServerSaysSo() throws Exception {
        TripDetailActivity detail = Trips.detail(home, "PLT-0001");
        AddSingleBranchListActivity screen = assignScreen(detail);
        list(screen).getChildAt(0).performClick();
        // Only the done action runs unreachable, so the branch list itself loads normally.
        TestSupport.unreachable(() -> ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0));
        idleUntil(() -> dialogMessage().equals("Network unavailable"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        // After the error dialog's button, the screen stays open for another try.
        assertFalse(screen.isFinishing());
    }

    /** Only branches with an address are offered for a drop-off; the tapped one goes back with it. */
    @Test
    public void picksABranchAddressForADropOff() {
        BranchAddressListActivity screen = Robolectric.buildActivity(BranchAddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BranchAddressListActivity.class)).setup().get();
        // getChildCount counts laid-out rows, which here equals the branches that have an address:
        // three, since Nagpur Depot has none.
        idleUntil(() -> list(screen).getChildCount() == 3);
        assertFalse(texts(list(screen)).contains("Nagpur Depot"));
        search(screen, "bhiwandi");
        idleUntil(() -> list(screen).getChildCount() == 1);
        list(screen).getChildAt(0).performClick();
        // Unlike BranchListActivity, a tap finishes the screen at once, with no back press.
        assertTrue(screen.isFinishing());
        assertEquals(1000, shadowOf(screen).getResultCode());
        Branch picked = shadowOf(screen).getResultIntent().getParcelableExtra("branch");
        // The picked branch carries its address and location, not only its id.
        assertEquals("[73.0483, 19.2813]", picked.getAddress().getLocation().toString());
    }
}
