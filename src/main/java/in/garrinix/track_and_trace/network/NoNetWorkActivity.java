/*
 * Full-screen notice registered with the default EventBus for its whole lifetime, from onCreate to
 * onDestroy.
 */
package in.garrinix.track_and_trace.network;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import in.garrinix.track_and_trace.R;

/**
 * Shown while the network is lost; closes itself when NetWorkStatusEvent says it is back.
 */
public class NoNetWorkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivers the event on the UI thread, so finish runs there whatever thread posted it. A
     * false flag leaves the screen open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetWorkStatusEvent(NetWorkStatusEvent event) {
        if (event.isConnected)
            finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
