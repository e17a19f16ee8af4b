/*
 * Shows active and archived trips as two swipeable pages under matching tabs. setTabs builds the
 * titles and tabs. setTabAdapter then creates a PagerAdapter with those titles, adds one fragment
 * per page in title order, and links pager and tabs both ways, so a swipe selects the tab and a
 * tab click moves the pager.
 */
package in.garrinix.track_and_trace.trips;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.PagerAdapter;
import in.garrinix.track_and_trace.trips.v2.fragments.ArchievedTripsFragment;
import in.garrinix.track_and_trace.trips.v2.fragments.TripsFragment;

import java.util.ArrayList;

public class TripTabsFragment extends Fragment {
    View view;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Tab titles in page order; the same strings are used to match pages to fragments.
     */
    ArrayList<String> tabData;
    PagerAdapter pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initializeWidgets looks up child views from it.
        view = inflater.inflate(R.layout.trip_tablayout, container, false);

        initializeWidgets();
        return view;
    }

    private void initializeWidgets() {
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        setTabs();
    }

    private void setTabs() {
        tabData = new ArrayList<>();
        tabData.add("Active Trips");
        tabData.add("Archived Trips");
        // Clears tabs left from an earlier view so the titles are not added twice.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        for (int i = 0; i < tabData.size(); i++) {
            // Each tab is added at index i, so tab order matches tabData.
            tabLayout.addTab(tabLayout.newTab().setText(tabData.get(i)), i);
        }
        setTabAdapter();
    }

    private void setTabAdapter() {
        //Creating our pager adapter
        pagerAdapter = new PagerAdapter
                (getChildFragmentManager(), tabData.size(), tabData);

        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // Each page title is compared with both tab titles. With titles in tabData order, page
            // 0 gets TripsFragment and page 1 gets ArchievedTripsFragment, so changing a title
            // string keeps both matches in step.
            if (pagerAdapter.getPageTitle(i).equals(tabData.get(0))) {
                pagerAdapter.add(new TripsFragment());
            }
            if (pagerAdapter.getPageTitle(i).equals(tabData.get(1))) {
                pagerAdapter.add(new ArchievedTripsFragment());
            }
        }

        //Adding adapter to pager
        viewPager.setAdapter(pagerAdapter);

        // keeps the selected tab in sync when the user swipes between pages
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // switches the page when a tab is clicked
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab click moves the pager to the same index.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
