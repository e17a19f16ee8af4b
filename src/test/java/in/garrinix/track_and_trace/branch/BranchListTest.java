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
import in.garrinix.track_and_trace.TestSupport;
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

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.login("9876543210");
    }

    static RecyclerView list(android.app.Activity screen) {
        return screen.findViewById(R.id.recyclerViewBranchList);
    }

    static void search(android.app.Activity screen, String text) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    /** J6: the company and its active branches, searched by name; the tapped one goes back on leaving. */
    @Test
    public void picksABranchFromTheSearchedList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BranchListActivity.class);
        BranchListActivity screen = Robolectric.buildActivity(BranchListActivity.class, intent).setup().get();
        idleUntil(() -> texts(list(screen)).contains("Pune Cross-dock"));
        String shown = texts(list(screen));
        assertTrue(shown, shown.startsWith("Sharma Roadways Pvt Ltd\nAndheri Hub\nBhiwandi Warehouse\nNagpur Depot\n"));
        assertFalse(shown, shown.contains("Surat Office"));

        search(screen, "pune");
        idleUntil(() -> !texts(list(screen)).contains("Andheri Hub"));
        assertEquals("Pune Cross-dock\n", texts(list(screen)));
        list(screen).getChildAt(0).performClick();
        screen.onBackPressed();
        assertEquals(1000, shadowOf(screen).getResultCode());
        Branch picked = shadowOf(screen).getResultIntent().getParcelableExtra("branch");
        assertEquals("places-branch-04", picked.get_id());
    }

    private AddSingleBranchListActivity assignScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSingleBranchListActivity.class);
        intent.putExtra("tripId", "places-trip-01");
        intent.putStringArrayListExtra("branchIds", new ArrayList<>());
        intent.putExtra("isClient", true);
        AddSingleBranchListActivity screen = Robolectric.buildActivity(AddSingleBranchListActivity.class, intent).setup().get();
        idleUntil(() -> texts(list(screen)).contains("Andheri Hub"));
        list(screen).getChildAt(0).performClick();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_done, 0);
        return screen;
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** J8: the picked branch is added to the trip; one the trip already has is refused and the screen stays. */
    @Test
    public void assignsABranchToATripOnce() throws Exception {
        Store store = TestSupport.backend().store();
        try {
            AddSingleBranchListActivity screen = assignScreen();
            idleUntil(() -> dialogMessage().equals("Branch added to the trip"));
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
            assertEquals(1000, shadowOf(screen).getResultCode());
            assertEquals("[\"places-branch-01\"]", store.find("trips", "places-trip-01").getJSONArray("visible_to").toString());

            AddSingleBranchListActivity again = assignScreen();
            idleUntil(() -> dialogMessage().equals("The branch is already on this trip"));
            assertFalse(again.isFinishing());
        } finally {
            store.update("trips", "places-trip-01", new JSONObject().put("visible_to", new JSONArray()));
        }
    }

    /** J7: ticked branches are added to those passed in and go back together, counted in the title. */
    @Test
    public void picksSeveralBranches() {
        Branch andheri = new Branch();
        andheri.set_id("places-branch-01");
        andheri.setName("Andheri Hub");
        ArrayList<Branch> chosen = new ArrayList<>();
        chosen.add(andheri);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiBranchListActivity.class)
                .putParcelableArrayListExtra("branches", chosen).putExtra("isClient", true);
        MultiBranchListActivity screen = Robolectric.buildActivity(MultiBranchListActivity.class, intent).setup().get();
        idleUntil(() -> texts(list(screen)).contains("Pune Cross-dock"));
        assertTrue(((android.widget.CheckBox) list(screen).getChildAt(0).findViewById(R.id.cb_branch)).isChecked());
        list(screen).getChildAt(3).findViewById(R.id.cb_branch).performClick();
        assertEquals("Select branch (2)", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        screen.onBackPressed();
        assertEquals(400, shadowOf(screen).getResultCode());
        ArrayList<Branch> back = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("branches");
        assertEquals("places-branch-04", back.get(1).get_id());
    }

    /** J9: only branches with an address are offered for a drop-off; the tapped one goes back with it. */
    @Test
    public void picksABranchAddressForADropOff() {
        BranchAddressListActivity screen = Robolectric.buildActivity(BranchAddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BranchAddressListActivity.class)).setup().get();
        idleUntil(() -> list(screen).getChildCount() == 3);
        assertFalse(texts(list(screen)).contains("Nagpur Depot"));
        search(screen, "bhiwandi");
        idleUntil(() -> list(screen).getChildCount() == 1);
        list(screen).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1000, shadowOf(screen).getResultCode());
        Branch picked = shadowOf(screen).getResultIntent().getParcelableExtra("branch");
        assertEquals("[73.0483, 19.2813]", picked.getAddress().getLocation().toString());
    }
}
