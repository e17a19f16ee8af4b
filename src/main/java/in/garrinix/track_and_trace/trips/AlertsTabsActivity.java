/*
 * Shows the alert settings for one trip as swipeable tabs, with one fragment per alert type.
 * initializeWidgets reads the serialized Trip from the intent. setTabs builds the tab titles from
 * the trip's mode. setTabAdapter then creates the matching fragments and links the ViewPager and
 * TabLayout in both directions. While the activity is started it is registered on the default
 * EventBus, so TitleChangeEvent posts can retitle the toolbar; leaving the screen returns result
 * code 100.
 */
package in.garrinix.track_and_trace.trips;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.trips.adapter.PagerAdapter;
import in.garrinix.track_and_trace.trips.fragments.DestinationAertsFragment;
import in.garrinix.track_and_trace.trips.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.fragments.IdleTimeAertsFragment;
import in.garrinix.track_and_trace.trips.fragments.PhoneOffAertsFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlertsTabsActivity extends AppCompatActivity
{
    ArrayList<String> tabData;
    PagerAdapter pagerAdapter;
    TabLayout tabLayout;
    ViewPager viewPager;
    Trip trip;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alertstabs);
        initializeWidgets();
    }

    private void initializeWidgets() {

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Alerts");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "trip" extra is required: setTabs and setTabAdapter call trip.getMode() without
        // checking for null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        setTabs();
    }

    private void setTabs() {

        tabData = new ArrayList<>();
        tabData.add("Fixed/Periodic");
        // Modes "driver" and "gps" (in any case) get only the Fixed/Periodic tab. Every other mode
        // gets four tabs, in the order that positions 0 to 3 depend on.
        if(!trip.getMode().equalsIgnoreCase("driver") && !trip.getMode().equalsIgnoreCase("gps")){
            tabData.add("Destination");
            tabData.add("Phone Off");
            tabData.add("Idle Time");
        }

        // Clearing first stops a repeat call from doubling the tabs. Each tab is inserted at index
        // i, so tab positions match tabData indexes.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabData.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(tabData.get(i)), i);
        }

        setTabAdapter();
    }

    private void setTabAdapter() {

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabData.size(), tabData);
        // Each position is matched by title, so fragments are added in tabData order. For example,
        // mode "driver" gives a count of 1 and only Fixed_PeriodicAertsFragment, while any other
        // mode gives four fragments.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {

            if (pagerAdapter.getPageTitle(i).equals(tabData.get(0))) {
                pagerAdapter.add(new Fixed_PeriodicAertsFragment(), trip);
            }
            // This repeats the mode test from setTabs, which ensures tabData has four titles
            // before indexes 1 to 3 are read.
            if(!trip.getMode().equalsIgnoreCase("driver") && !trip.getMode().equalsIgnoreCase("gps")){
                if (pagerAdapter.getPageTitle(i).equals(tabData.get(1))) {
                    pagerAdapter.add(new DestinationAertsFragment(), trip);
                }

                if (pagerAdapter.getPageTitle(i).equals(tabData.get(2))) {
                    pagerAdapter.add(new PhoneOffAertsFragment(), trip);
                }

                if (pagerAdapter.getPageTitle(i).equals(tabData.get(3))) {
                    pagerAdapter.add(new IdleTimeAertsFragment(), trip);
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // Swipes move the tab indicator through this listener, and the tab listener below moves
        // the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // The activity is registered in onStart and unregistered in onStop, so title events arrive
        // only between them. The isRegistered checks stop repeat calls from throwing, and any
        // EventBusException is logged.
        subscribe();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unsubscribe();
        super.onStop();
    }

    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Runs on the main thread so the toolbar can be changed. The edit flag wins over the create
     * flag; with neither set, the title returns to "Alerts".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleChangeEvent(TitleChangeEvent event) {
        String title = "Alerts";
        if(event.isEdit()){
            title = "Edit Alerts";
        }else if(event.isCreate()){
            title = "Set Alerts";
        }
        if(!title.equalsIgnoreCase("")){
            if(toolbar != null){
                toolbar.setTitle(title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result 100 is set before super finishes the activity so the caller receives it. The up
        // button also routes here, so both exits report the same code.
        setResult(100);
        super.onBackPressed();
    }
}
