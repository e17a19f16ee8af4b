/*
 * Sends a PUT with caller-supplied JSON to a trip's update-details endpoint and reports the
 * outcome through LRUpdateCallback. updateLR first calls checkUrl to restore the shared base URL
 * from preferences, swaps "v1" for "v3", and queues the request only when isNetworkConnected
 * reports a connection. Failures pass -1 with either the response body text or a localized
 * network-unavailable message.
 */
package in.garrinix.track_and_trace.trips.v2.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class UpdateLRHelper {

    /**
     * Shares its tag value with TripsDataHelper, so log lines from both classes appear under the
     * same tag.
     */
    private static final String TAG = "TripsDataHelper";
    private Context context;
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private LRUpdateCallback callback;

    /**
     * The fields start as null, so each instance creates a preferences helper over "my_prefs" and
     * a network checker.
     */
    public UpdateLRHelper(LRUpdateCallback callback, Context context) {
        if ( storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if ( networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.callback = callback;
    }

    /**
     * Every failure reported by this class passes -1 as statusCode; the message holds either the
     * server body or the localized network text.
     */
    public interface LRUpdateCallback {
        void onLRUpdated();
        void onLRUpdateFailed(int statusCode, String message);
    }

    /**
     * Builds trips/{id}/update-details on the v3 base and sends param as the PUT body. For
     * example, id "abc" gives ".../v3/trips/abc/update-details".
     */
    public void updateLR(String id, JSONObject param) {
        checkUrl();

        String url = PrivateExchange.getBaseUrl().replace("v1", "v3") +
                "trips/" + id + "/update-details";

        // The log label reads "endTrip" even though this is the update call.
        Log.d(TAG, "endTrip: " + url);

        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // onLRUpdated fires only when "success" is present and true. A false or missing
                // flag, or a non-boolean value (caught below), reports nothing.
                if (response.has("success")) {
                    try {
                        if (response.getBoolean("success")) {
                            if(callback != null){
                                callback.onLRUpdated();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors with a response body pass that body to onLRUpdateFailed. Errors without a
                // network response pass the network-unavailable message instead.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        callback.onLRUpdateFailed(-1, responseBody);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onLRUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, param);

        // When offline the request is never queued, and the failure with the network message is
        // reported at once.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onLRUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Restores the base URL from preferences when it is empty.
     */
    private void checkUrl() {
        // Reads pref_base_url through a new StorageUtils over "my_prefs", with "" as the default
        // when the key is absent.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }

    }

    /**
     * Method to check network connectivity.
     */
    public boolean isNetworkConnected() {
        // Recreates the checker only if it was cleared, then delegates to isNetworkAvailable.
        if ( networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog is created once and reused. Failures are printed and passed to
     * PrivateExchange.logException.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a showing dialog, and swallows any exception.
     */
    private void hideProgressBar() {

        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
