package in.garrinix.track_and_trace;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashSet;
import java.util.Set;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.birdview.BirdViewFragment;
import in.garrinix.track_and_trace.dashboard.DashBoardNewFragment;
import in.garrinix.track_and_trace.events.CreditsUpdateEvent;
import in.garrinix.track_and_trace.fragmnets.SettingFragment;
import in.garrinix.track_and_trace.fragmnets.TrackingAdminFragment;
import in.garrinix.track_and_trace.fragmnets.TrackingFragment;
import in.garrinix.track_and_trace.live.TrackingLive;
import in.garrinix.track_and_trace.network.NetWorkStatusEvent;
import in.garrinix.track_and_trace.trips.TripTabsFragment;

/**
 * The home screen: a bottom navigation that shows one home fragment at a time in homeContainer,
 * and the logout action.
 */
public class BottomSheetNavigationActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    public static final LatLng INDIA = new LatLng(21, 78);

    /** A hosted fragment that handles Back itself first; true when it did. */
    public interface IOnBackPressed {
        boolean onBackPressed();
    }

    private BottomNavigationView navigation;
    private TrackingLive adminTrackingLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_sheet_navigation);
        navigation = findViewById(R.id.bottomNavigation);
        navigation.setOnNavigationItemSelectedListener(this);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null)
            navigation.setSelectedItemId(navigation.getSelectedItemId());
    }

    private Fragment fragmentFor(int itemId) {
        switch (itemId) {
            case R.id.navigation_dashboard:
                return new DashBoardNewFragment();
            case R.id.navigation_trips:
                return new TripTabsFragment();
            case R.id.navigation_tracking:
                return trackingFragment();
            case R.id.navigation_birdview:
                return new BirdViewFragment();
            case R.id.navigation_settings:
                return new SettingFragment();
            default:
                return null;
        }
    }

    /**
     * Users with the "Admin" role (pref_role_names) get the map of all client GPS devices, the
     * others the map of their trips' vehicles. The admin map starts no live feed of its own, so
     * its vehicle updates are subscribed by this screen.
     */
    private Fragment trackingFragment() {
        Set<String> roles = new StorageUtils(this, "my_prefs").getSetValue("pref_role_names", new HashSet<>());
        if (!roles.contains("Admin"))
            return new TrackingFragment();
        if (adminTrackingLive == null)
            adminTrackingLive = new TrackingLive(this);
        return new TrackingAdminFragment();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = fragmentFor(item.getItemId());
        if (fragment == null)
            return false;
        // Fragments that a home fragment put into its own layout through this manager go too.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment old : manager.getFragments())
            transaction.remove(old);
        transaction.add(R.id.homeContainer, fragment);
        // The feed starts once the old fragments are stopped: the bird view's stop unsubscribes
        // the same channel on the shared client.
        if (fragment instanceof TrackingAdminFragment)
            transaction.runOnCommit(adminTrackingLive::startLive);
        transaction.commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        if (current instanceof IOnBackPressed && ((IOnBackPressed) current).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            new StorageUtils(this, "my_prefs").removeLoginPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreditsUpdateEvent(CreditsUpdateEvent event) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setSubtitle(getString(R.string.credits_subtitle, event.getCredits(), event.getPingsUsed()));
    }

    /** Back online: the current home fragment is built again so that it loads afresh. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkStatusEvent(NetWorkStatusEvent event) {
        if (event.isConnected)
            navigation.setSelectedItemId(navigation.getSelectedItemId());
    }

    @Override
    protected void onDestroy() {
        if (adminTrackingLive != null)
            adminTrackingLive.stopLive();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
