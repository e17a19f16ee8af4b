/*
 * Shared steps of the trips tests, run on the Robolectric main looper through
 * TestSupport.idleUntil. tab logs in and opens the Trips tab. rows, row and shown lay a
 * RecyclerView out on a 20000-pixel square, so that its rows are bound and their texts can be
 * read. settle waits on the app's Volley queue before any action that fetches. Two static fields
 * hold state across calls: copy records each trip a test adds, for removeCopies to delete, and
 * open records each started screen's Intent, for back and result to return its outcome.
 */
package in.garrinix.track_and_trace.trips;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TestSupport;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;

import stubs.backend.Store;

import java.util.HashMap;
import java.util.Map;

/** Steps the trips tests share: the Trips tab of the home screen, list rows, the sheet on top. */
public final class Trips {
    /**
     * The login used by tab(Class) before the tab is opened.
     */
    static final String ADMIN = "9876543210";
    static final String ACTIVE_PHONE = "66017a0a0000000000000001";   // TRP-1001, Bhiwandi → Pune, Nashik
    static final String ACTIVE_GPS = "66017a0a0000000000000002";     // TRP-1002, Delhi → Jaipur, no ETA
    static final String ACTIVE_EXPIRED = "66017a0a0000000000000003"; // TRP-1003, no_actions + auto_end
    static final String ARCHIVED_DRIVER = "66017a0a0000000000000004"; // TRP-0998, driver PODs

    /**
     * Filled by open and read by result, keyed by the screen instance, so back and result only
     * work on screens started through open.
     */
    private static final Map<Activity, Intent> started = new HashMap<>();
    /**
     * Ids of the trips the current test added; removeCopies deletes them and empties the list.
     */
    private static final java.util.List<String> copies = new java.util.ArrayList<>();

    private Trips() {
    }

    /** Logs in and opens the Trips tab; returns its fragment of the given type (a pager page). */
    static <T extends Fragment> T tab(Class<T> type) {
        TestSupport.backend();
        return tab(TestSupport.login(ADMIN), type);
    }

    /** Opens the Trips tab of a logged-in home screen from its bottom bar; its fragment of the given type. */
    public static <T extends Fragment> T tab(BottomSheetNavigationActivity home, Class<T> type) {
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.navigation_trips);
        // A one-element array, because the lambda cannot assign to a local variable.
        Fragment[] found = new Fragment[1];
        idleUntil(() -> {
            for (Fragment f : fragments(home))
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** The detail screen of the trip with this display id, opened from the Trips tab of a logged-in home screen. */
    public static TripDetailActivity detail(BottomSheetNavigationActivity home, String uniqueId) {
        // The search must leave exactly one row before it is tapped.
        row(search(tab(home, TripsFragment.class), uniqueId, 1), uniqueId).performClick();
        TripDetailActivity detail = open(home, TripDetailActivity.class);
        // The detail screen counts as ready once at least five actions are listed.
        rows(detail.findViewById(R.id.recyclerViewActions), 5, false);
        return detail;
    }

    /** Taps the named action of a trip's detail screen. */
    public static void action(TripDetailActivity detail, String name) {
        row(detail.findViewById(R.id.recyclerViewActions), name).performClick();
    }

    /**
     * A trip of the test's own: a copy of a seeded one under a new id and display id (its vehicle
     * slot gets a new id too), newest of all; changes are set on it.
     */
    static String copy(String seedId, String uniqueId, JSONObject changes) throws Exception {
        Store store = TestSupport.backend().store();
        JSONObject trip = store.find("trips", seedId);
        String id = Store.newId();
        // A new creation time makes the copy the newest trip, and the tests expect it at the top
        // of the list.
        trip.put("_id", id).put("unique_id", uniqueId).put("created", Store.now());
        // The vehicle slot gets its own id and points back at the copy, so the copy shares no slot
        // id with its seed.
        trip.getJSONArray("trip_vehicle_ids").getJSONObject(0).put("_id", Store.newId()).put("trip_id", id);
        // Changes are applied last, so they override copied fields, even the new created time.
        for (java.util.Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String key = it.next();
            trip.put(key, changes.get(key));
        }
        store.insert("trips", trip);
        copies.add(id);
        return id;
    }

    /**
     * Waits for the answers still in flight, so that none reaches the next test, then removes the
     * trips of the test's own, with what was logged or shared for them.
     */
    static void removeCopies() {
        // Settles first, so that no answer about these trips arrives after they are removed.
        settle();
        Store store = TestSupport.backend().store();
        for (String id : copies) {
            store.remove("trips", id);
            // Records in these collections are matched by trip_id, or by tripId when trip_id is
            // absent.
            for (String collection : new String[]{"tripEvents", "sharedLinks", "pings", "consentLinks"})
                for (JSONObject record : store.list(collection, r -> id.equals(r.optString("trip_id", r.optString("tripId")))))
                    store.remove(collection, record.optString("_id"));
        }
        copies.clear();
    }

    /**
     * Waits until every request sent so far has been answered, so that a late answer to an
     * earlier fetch cannot overwrite the list after the next one.
     */
    public static void settle() {
        try {
            // Reads the private request set of Volley's RequestQueue; requests stay in it from add
            // until they finish.
            java.lang.reflect.Field current = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            // The queue is the app's own, taken from PrivateExchange.
            java.util.Set<?> requests = (java.util.Set<?>) current.get(PrivateExchange.getmInstance().getmRequestQueue());
            idleUntil(() -> {
                // Locks the set the same way the queue does when it adds and finishes requests on
                // its own threads.
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than letting it skip the wait.
            throw new AssertionError(e);
        }
    }

    /** Types into the list's search box and waits for exactly n rows. */
    static RecyclerView search(Fragment page, String text, int n) {
        // Settles before typing, so the answer to an earlier load cannot replace the search
        // result.
        settle();
        ((EditText) page.getView().findViewById(R.id.search_device)).setText(text);
        return rows(page.getView().findViewById(R.id.tripsRecycleview), n, true);
    }

    /** Another page of the Trips tab in the same home screen. */
    static <T extends Fragment> T page(Activity home, Class<T> type) {
        // Returns the first fragment of the type, whether or not its view exists yet.
        for (Fragment f : fragments((androidx.fragment.app.FragmentActivity) home))
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The home screen's fragments and the pages that they hold in their own child managers. */
    private static java.util.List<Fragment> fragments(androidx.fragment.app.FragmentActivity home) {
        java.util.List<Fragment> all = new java.util.ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            all.add(f);
            // Only added fragments are asked for their child manager, which is where the pager's
            // pages live.
            if (f.isAdded())
                all.addAll(f.getChildFragmentManager().getFragments());
        }
        return all;
    }

    /** Lays the list out and waits until it holds n rows (exactly, when exact). */
    static RecyclerView rows(RecyclerView list, int n, boolean exact) {
        // The adapter can still be null before the first answer arrives.
        idleUntil(() -> list.getAdapter() != null
                && (exact ? list.getAdapter().getItemCount() == n : list.getAdapter().getItemCount() >= n));
        layout(list);
        return list;
    }

    /** The row of the list whose texts contain text (scrolled to when it lies off screen). */
    static View row(RecyclerView list, String text) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Each position is scrolled to and laid out, so its holder exists even when the row
            // lies beyond the laid-out area.
            list.scrollToPosition(position);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && TestSupport.texts(holder.itemView).contains(text))
                return holder.itemView;
        }
        // The failure lists every text shown, to tell a wrong row from an empty list.
        throw new AssertionError("no row with " + text + " in\n" + TestSupport.texts(list));
    }

    /** The texts of the list's rows, laid out afresh. */
    static String shown(RecyclerView list) {
        layout(list);
        return TestSupport.texts(list);
    }

    private static void layout(RecyclerView list) {
        // requestLayout forces a new pass even when the size is unchanged, so that rows changed
        // since the last pass are bound again.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 20000);
    }

    /** Starts the screen that from started last (as TestSupport.next), keeping its Intent for {@link #back}. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // The Intent is read before TestSupport.next starts the screen, and is kept for result.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        T screen = TestSupport.next(from, type);
        started.put(screen, intent);
        return screen;
    }

    /** Leaves a screen opened with {@link #open} by Back and hands its result to the caller. */
    static void back(Activity from, Activity screen) {
        screen.onBackPressed();
        result(from, screen);
    }

    /** Hands the result a finished screen set to the screen (or fragment) that started it. */
    static void result(Activity from, Activity screen) {
        // receiveResult matches the result to its request by the original Intent, and passes on
        // the code and data the screen set when it finished.
        shadowOf(from).receiveResult(started.get(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Lets the main looper run once, so the caller handles the result before the next step.
        idleUntil(() -> true);
    }

    /** The dialog (bottom sheet) shown last, once it is showing (a progress dialog does not count). */
    static Dialog sheet() {
        // A progress dialog shown on top of the sheet is not taken for it; the wait goes on until
        // a showing non-progress dialog is the latest one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }
}
