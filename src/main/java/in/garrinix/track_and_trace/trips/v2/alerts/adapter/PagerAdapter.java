/*
 * Serves pre-built fragments to a ViewPager by position, with page titles taken from a list of
 * strings. Callers add fragments in page order, optionally attaching a Trip under the "trip"
 * argument key. The page count is the number passed to the constructor, not the size of the
 * fragment list.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private int numOfTabs;
    private ArrayList<String> tabData;
    private ArrayList<Fragment> fragmentList;

    public PagerAdapter(FragmentManager fm, int NumOfTabs, ArrayList<String> tabData) {
        super(fm);
        this.numOfTabs = NumOfTabs;
        this.tabData = tabData;
        fragmentList = new ArrayList<Fragment>();
    }

    public void add(Fragment fragment, Trip trip) {
        Bundle bundle = new Bundle();
        // "trip" is the key the alert fragments read back from getArguments().
        bundle.putSerializable("trip", trip);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
    }

    public void add(Fragment fragment) {
        fragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException if fewer fragments were added than the constructor's
        // tab count.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabData.get(position);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // An exception while restoring saved fragment state is printed and dropped, so the
            // pager goes on without that state.
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the pager recreates
        // all pages.
        return POSITION_NONE;
    }
}
