package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.status.StatusListActivity;
import in.garrinix.track_and_trace.trips.v2.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.v2.fragments.ArchievedTripsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;

/** The Trips tab: active and archived lists, search, quick filters and the filter screen. */
@RunWith(RobolectricTestRunner.class)
public class TripListsTest {

    @Test
    public void activeTripsAreListedSearchedAndFilteredByStatus() {
        TripsFragment active = Trips.tab(TripsFragment.class);
        RecyclerView list = Trips.rows(active.getView().findViewById(R.id.tripsRecycleview), 3, false);
        assertTrue(Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
        assertFalse(Trips.shown(list).contains("TRP-0998"));

        Trips.settle();
        ((EditText) active.getView().findViewById(R.id.search_device)).setText("sitapura");
        idleUntil(() -> Trips.shown(list).contains("TRP-1002") && !Trips.shown(list).contains("TRP-1001"));
        assertEquals(String.valueOf(list.getAdapter().getItemCount()),
                ((TextView) active.getView().findViewById(R.id.tv_count)).getText().toString());

        Trips.settle();
        ((EditText) active.getView().findViewById(R.id.search_device)).setText("");
        idleUntil(() -> Trips.shown(list).contains("TRP-1001"));
        Trips.settle();
        active.getView().findViewById(R.id.ic_filter).performClick();
        RecyclerView chips = Trips.rows(Trips.sheet().findViewById(R.id.recyclerViewDates), 3, true);
        Trips.row(chips, "Completed").findViewById(R.id.tv_filter).performClick();
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
    }

    @Test
    public void archivedTripsAreTheEndedOnes() {
        ArchievedTripsFragment archived = Trips.tab(ArchievedTripsFragment.class);
        RecyclerView list = Trips.rows(archived.getView().findViewById(R.id.tripsRecycleview), 2, false);
        assertTrue(Trips.shown(list).contains("TRP-0998"));
        assertTrue(Trips.shown(list).contains("TRP-0997"));
        assertFalse(Trips.shown(list).contains("TRP-1001"));
    }

    @Test
    public void filterScreenNarrowsByThePickedStatus() {
        TripsFragment active = Trips.tab(TripsFragment.class);
        active.getView().findViewById(R.id.iv_search).performClick();
        TripFilterActivity filter = Trips.open(active.getActivity(), TripFilterActivity.class);
        // it opens with the list's status, In Progress
        RecyclerView list = Trips.rows(filter.findViewById(R.id.recyclerViewTrips), 2, false);
        assertTrue(Trips.shown(list).contains("TRP-1001"));
        assertFalse(Trips.shown(list).contains("TRP-1003"));

        Trips.settle();
        filter.findViewById(R.id.linear_status).performClick();
        StatusListActivity statuses = Trips.open(filter, StatusListActivity.class);
        Trips.row(Trips.rows(statuses.findViewById(R.id.recyclerViewStatusList), 3, true), "Completed").performClick();
        Trips.back(filter, statuses);
        idleUntil(() -> !Trips.shown(list).contains("TRP-1001"));
        assertTrue(Trips.shown(list).contains("TRP-1003"));
        assertEquals("Completed", ((TextView) filter.findViewById(R.id.tv_status)).getText().toString());
    }
}
