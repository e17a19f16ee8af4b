/*
 * Helpers the newtrip tests call in a set order: login before any screen, start with the Intent
 * the caller would send, then rows to wait for and lay out a list before row or search reads views
 * from it. rows both polls the adapter and forces a fixed-size measure and layout, because
 * RecyclerView only creates view holders during layout.
 */
package in.garrinix.track_and_trace.newtrip;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.TestSupport;

/** Small steps the newtrip tests share: logged-in screens started with their callers' Intents, list rows. */
final class Screens {
    /**
     * The phone number that login() signs in with.
     */
    static final String ADMIN = "9876543210";
    private Screens() {
    }

    /** Logs in through the real screens (each test has fresh prefs); the home screen. */
    static BottomSheetNavigationActivity login() {
        // The backend is obtained before logging in, the same order every setUp here uses.
        TestSupport.backend();
        return TestSupport.login(ADMIN);
    }

    /** Starts the screen with the Intent its caller builds. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and waits for at least n rows. */
    static RecyclerView rows(RecyclerView list, int n) {
        // Polls until the adapter exists and holds at least n items, so a list that is still
        // loading is not laid out empty.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= n);
        // An exact 1080 by 4000 measure and layout makes RecyclerView bind the rows that fit;
        // without it findViewHolderForAdapterPosition finds no holder and row throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Types a query into the toolbar's search (the searchmenu item) of a screen. */
    static void search(Activity screen, String query) {
        // The toolbar menu is inflated after setup, so the search item is waited for before its
        // action view is read.
        idleUntil(() -> ((Toolbar) screen.findViewById(in.garrinix.track_and_trace.R.id.toolbar)).getMenu()
                .findItem(in.garrinix.track_and_trace.R.id.menu_search) != null);
        SearchView view = (SearchView) ((Toolbar) screen.findViewById(in.garrinix.track_and_trace.R.id.toolbar)).getMenu()
                .findItem(in.garrinix.track_and_trace.R.id.menu_search).getActionView();
        // Passing false only sets the text, which fires the query-text listener without
        // submitting.
        view.setQuery(query, false);
    }

    /** The row view at a position (after {@link #rows}). */
    static View row(RecyclerView list, int position) {
        // Only positions already laid out by rows have a holder; any other position gives null
        // here and the call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
