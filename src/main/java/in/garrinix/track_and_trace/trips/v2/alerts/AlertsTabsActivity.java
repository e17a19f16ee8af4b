/*
 * Hosts a tabbed alerts screen for one trip. The trip arrives as a serializable intent extra, the
 * tab titles are built from it, and a PagerAdapter is filled with one alert fragment per title,
 * each getting the same trip in its arguments. A Fixed/Periodic tab always appears; Origin,
 * Destination, Phone Off and Idle Time are added only when DataHelper.isPhoneTrackingModeAvailable
 * accepts the trip. While started, the activity is registered on the default EventBus so fragments
 * can change the toolbar title through TitleChangeEvent, and back navigation reports result code
 * 100.
 */
package in.garrinix.track_and_trace.trips.v2.alerts;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.trips.v2.alerts.adapter.PagerAdapter;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.DestinationAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.Fixed_PeriodicAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.IdleTimeAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.OriginAertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.fragments.PhoneOffAlertsFragment;
import in.garrinix.track_and_trace.trips.v2.alerts.helper.AlertsHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own AlertsCallback: when an alert fetch succeeds or fails it posts a DataEvent, and
 * on failure it first clears the shared PrivateExchange alerts.
 */
public class AlertsTabsActivity extends AppCompatActivity  implements AlertsHelper.AlertsCallback {

    TabLayout tabLayout;
    ViewPager viewPager;
    ArrayList<String> tabData;
    PagerAdapter pagerAdapter;
    Toolbar toolbar;
    /**
     * Stays null when the intent carries no "trip" extra; setTabs then builds only the
     * Fixed/Periodic tab.
     */
    Trip trip;
    String tripId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_alertstabs);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Alerts");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("trip")) {
            trip = (Trip) extras.getSerializable("trip");
        }
        // tripId is set only when the trip has an id, so it can stay null even with a trip
        // present.
        if (trip != null && trip.get_id() != null) {
            tripId = trip.get_id();
        }
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        setTabs();
    }

    /**
     * Titles are added in a fixed order that setTabAdapter relies on: index 0 is always
     * Fixed/Periodic, and indices 1 to 4 exist only under the same tracking check.
     */
    private void setTabs() {
        tabData = new ArrayList<>();
        tabData.add("Fixed/Periodic");
        if (trip != null) {
            if (DataHelper.isPhoneTrackingModeAvailable(trip)) {
                tabData.add("Origin");
                tabData.add("Destination");
                tabData.add("Phone Off");
                tabData.add("Idle Time");
            }
        }
        // Clears tabs already present so calling setTabs again does not duplicate them.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabData.size(); i++) {
            // Tabs are inserted at index i, so tab positions match tabData positions and therefore
            // pager positions.
            tabLayout.addTab(tabLayout.newTab().setText(tabData.get(i)), i);
        }
        setTabAdapter();
    }

    private void setTabAdapter() {
        // The page count is fixed here to the number of titles, while PagerAdapter.getItem indexes
        // its own fragment list, so exactly one fragment must be added per title, in title order.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabData.size(), tabData);
        // Each pass matches the title at position i against the known titles; titles are distinct,
        // so one fragment is added per position. Example with tracking available: i = 2 matches
        // "Destination" and adds DestinationAertsFragment as the third fragment.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (pagerAdapter.getPageTitle(i).equals(tabData.get(0)))
                pagerAdapter.add(new Fixed_PeriodicAertsFragment(), trip);
            if (trip != null) {
                // Repeats the check from setTabs, so tabData.get(1) to get(4) are read only when
                // all five titles exist.
                if (DataHelper.isPhoneTrackingModeAvailable(trip)) {
                    if (pagerAdapter.getPageTitle(i).equals(tabData.get(1)))
                        pagerAdapter.add(new OriginAertsFragment(), trip);
                    if (pagerAdapter.getPageTitle(i).equals(tabData.get(2)))
                        pagerAdapter.add(new DestinationAertsFragment(), trip);
                    if (pagerAdapter.getPageTitle(i).equals(tabData.get(3)))
                        pagerAdapter.add(new PhoneOffAlertsFragment(), trip);
                    if (pagerAdapter.getPageTitle(i).equals(tabData.get(4)))
                        pagerAdapter.add(new IdleTimeAertsFragment(), trip);
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // The two listeners keep tabs and pages in step both ways: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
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
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onStart() {
        // Registering before super.onStart means the activity is already subscribed while its
        // fragments start.
        subscribe();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unsubscribe();
        super.onStop();

    }

    /**
     * The isRegistered check makes repeated calls harmless, and an EventBusException is logged
     * through PrivateExchange instead of propagating.
     */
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
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTitleChangeEvent(TitleChangeEvent titleChangeEvent) {
        // Edit takes precedence over create: an event with both flags set shows "Edit Alerts", and
        // one with neither flag shows the plain "Alerts".
        String text = "Alerts";
        if (titleChangeEvent.isEdit())
            text = "Edit Alerts";
        else if (titleChangeEvent.isCreate())
            text = "Set Alerts";
        if(!text.equalsIgnoreCase("")) {
            if (toolbar != null) {
                toolbar.setTitle(text);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Result code 100 is set before finishing so the caller receives it; the toolbar up button
        // also comes here through onOptionsItemSelected.
        setResult(100);
        super.onBackPressed();
    }
    private void getData() {
        AlertsHelper alertsHelper = new AlertsHelper(this, this);
        alertsHelper.getAlert(tripId);
    }

    @Override
    public void onAlertSuccess() {
        EventBus.getDefault().post(new DataEvent());
    }

    @Override
    public void onAlertCreated() {

    }

    @Override
    public void onAlertFailed(String message) {
        // Clearing the shared alerts before posting means anything reacting to the DataEvent sees
        // no alerts rather than stale ones.
        PrivateExchange.setAllAlerts(null);
        EventBus.getDefault().post(new DataEvent());
    }
}
