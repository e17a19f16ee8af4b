/*
 * Supplies a fixed set of tab fragments and their titles to a ViewPager. The owner adds fragments
 * in tab order before the pager first asks for a page, and each tab's title is the entry at the
 * same index in tabData.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import in.garrinix.track_and_trace.models.Trip;

import java.util.ArrayList;

public class PagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragmentList;
    private int numOfTabs;
    private ArrayList<String> tabData;

    public PagerAdapter(FragmentManager fm, int NumOfTabs, ArrayList<String> tabData) {
        super(fm);
        this.numOfTabs = NumOfTabs;
        this.tabData = tabData;
        fragmentList = new ArrayList<>();
    }

    /**
     * Replaces the fragment's arguments with a bundle that holds the trip under the key "trip",
     * which the fragment can read once it is created.
     */
    public void add(Fragment fragment, Trip trips) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("trip", trips);
        fragment.setArguments(bundle);
        fragmentList.add(fragment);
    }

    public void add(Fragment fragment) {
        fragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The count comes from the constructor, not from the list, so at least that many fragments
        // and titles must exist before the pager asks for pages.
        return numOfTabs;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabData.get(position);
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        try {
            // Any exception while restoring saved page state is printed and swallowed instead of
            // being passed on.
            super.restoreState(state, loader);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes each notifyDataSetChanged destroy the
        // current pages and fetch them again from getItem.
        return PagerAdapter.POSITION_NONE;
    }

}
