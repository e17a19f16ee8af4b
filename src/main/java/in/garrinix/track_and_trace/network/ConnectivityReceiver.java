/*
 * Re-checks network availability on every broadcast it receives and reports the result to a single
 * static listener.
 */
package in.garrinix.track_and_trace.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;

/**
 * Passes connectivity changes on to the listener that PrivateExchange holds.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every receiver instance and must be set from outside.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's contents are ignored. With no listener set, the broadcast is dropped.
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkConnectionChanged(new NetworkAvailability(context).isNetworkAvailable());
    }
}
