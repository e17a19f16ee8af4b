/*
 * Simulates losing and regaining the Wi-Fi connection while the home screen shows its settings
 * tab. It checks that the no-network screen opens and then closes, and that the tab is rebuilt.
 * network() sets the connection state and broadcasts the change. The test compares the tab
 * fragment by identity before and after the outage.
 */
package in.garrinix.track_and_trace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import in.garrinix.track_and_trace.fragmnets.SettingFragment;
import in.garrinix.track_and_trace.network.NoNetWorkActivity;

/** Losing the network opens the no-network screen over the home screen; regaining it closes it and reloads the tab. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Sets the active network to connected or disconnected Wi-Fi and broadcasts
     * CONNECTIVITY_ACTION as the system would. It then idles the main looper, so the receivers
     * have acted before the call returns.
     */
    private static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkShowsItsScreenUntilItComesBack() {
        // Sets up the test backend before logging in.
        TestSupport.backend();
        BottomSheetNavigationActivity home = TestSupport.login("9876543210");
        SettingsTest.settings(home);
        // The tab shown before the outage, compared by identity afterwards.
        Object before = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        try {
            network(false);
            NoNetWorkActivity noNetwork = TestSupport.next(home, NoNetWorkActivity.class);
            assertTrue(TestSupport.texts(noNetwork.getWindow().getDecorView()).contains(noNetwork.getString(R.string.no_network)));
            assertFalse(noNetwork.isFinishing());
            network(true);
            assertTrue(noNetwork.isFinishing());
            // the home screen builds its tab again, which loads afresh
            Object after = home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
            // The tab must be a new SettingFragment instance, not the one from before the outage.
            assertTrue(after instanceof SettingFragment && after != before);
        } finally {
            // Leaves the network connected even when an assertion failed midway.
            network(true);
        }
    }
}
