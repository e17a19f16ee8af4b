/*
 * Fetches a trip's route history from the server and reports the outcome to a HistoryCallback.
 * getHistory restores the shared base URL if needed, builds the history URL, and queues an
 * authenticated GET request through PrivateExchange only when the network is available. A
 * successful reply is parsed with Gson into a SourceHistory and stored in PrivateExchange. The
 * callback is only told that loading succeeded, so listeners read the result from PrivateExchange.
 * Failures reach onHistoryFailed with -1 as the status code and one of three texts: the raw reply,
 * the server's error body, or the network-unavailable message.
 */
package in.garrinix.track_and_trace.trips.v2.history.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.history.model.SourceHistory;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HistoryHelper {
    private static final String TAG = "TripsDataHelper";
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    private HistoryCallback callback;
    private Context context;

    /**
     * Neither method carries the history itself: success means PrivateExchange now holds the
     * parsed SourceHistory. Failure carries a status code, which this class sets to -1 in every
     * call, and an error text.
     */
    public interface HistoryCallback {
        void onAllSourceDataSuccess();

        void onHistoryFailed(int statusCode, String error);
    }

    /**
     * Created by showProgressBar on first use and reused on later calls; hideProgressBar dismisses
     * it only while it is showing.
     */
    private ProgressDialog progress;

    /**
     * Creates the preferences store named "my_prefs" and the network checker from the given
     * context. The context is also kept for string resources, the preference reload in checkUrl
     * and the progress dialog.
     */
    public HistoryHelper(HistoryCallback callback, Context context) {
        if (this.storageUtils == null)
            this.storageUtils = new StorageUtils(context, "my_prefs");
        if (this.networkAvailability == null)
            this.networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    public void getHistory(String tripID) {
        // Runs before the URL is built, so the base URL read on the next line has been restored
        // from preferences if the shared value was empty.
        checkUrl();
        // String.replace swaps every "v1" in the base URL for "v3". For a base ending in "api/v1/"
        // and trip id "abc", the URL ends in "api/v3/trips/abc/history". A "v1" elsewhere in the
        // base URL would change too.
        String TRIP_HISTORY_URL = PrivateExchange.getBaseUrl().replace("v1", "v3") + "trips/"
                + tripID + "/history";
        Log.d(TAG, "endTrip: " + TRIP_HISTORY_URL);

        // This only builds the request; nothing is sent until the request is added to the request
        // queue further down.
        JsonObjectRequest InstrumantationJsonOblect = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A response without "success", with success false, or without "data" is reported
                // as a failure with the raw response as the error text.
                if (response.has("success")) {

                    try {
                        if (response.getBoolean("success")) {
                            if (response.has("data")) {
                                // getJSONObject throws if "data" is not an object, and getBoolean
                                // throws if "success" is not a boolean. Such exceptions are caught
                                // below and printed, and no callback is made.
                                JSONObject data = response.getJSONObject("data");
                                Gson gson = new Gson();
                                // The parsed history replaces the shared SourceHistory before the
                                // callback fires, so a listener can read it at once.
                                PrivateExchange.setSourceHistory(gson.fromJson(data.toString(), SourceHistory.class));
                                if (callback != null)
                                    callback.onAllSourceDataSuccess();

                            } else if (callback != null) {
                                callback.onHistoryFailed(-1, response.toString());
                            }
                        } else if (callback != null) {
                            callback.onHistoryFailed(-1, response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (callback != null) {
                    callback.onHistoryFailed(-1, response.toString());
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that carry a response body report that body. Errors with no network
                // response report the network-unavailable message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The body bytes are decoded as UTF-8 and passed on unchanged, so the
                        // error text is whatever the server sent.
                        String jsonError = new String(error.networkResponse.data, "UTF-8");
                        callback.onHistoryFailed(-1, jsonError);

                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (callback != null && (error == null || error.networkResponse == null)) {
                    // Reached when there is no error object or no network response. An error whose
                    // response exists but has null data matches neither branch and reports
                    // nothing.
                    callback.onHistoryFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, TRIP_HISTORY_URL);
        // The network check comes after the request is built. When offline, the request object is
        // created but never queued, and the failure is reported at once.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(InstrumantationJsonOblect);
        } else {
            callback.onHistoryFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    private void checkUrl() {
        // Only an empty shared base URL triggers a reload. The stored "pref_base_url" value is
        // passed to setBaseUrl, with an empty default when that preference is missing.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the network checker if it is null, then reports its current availability.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            if (progress == null) {
                // Touches outside the dialog do not cancel it. Any exception while showing is
                // printed and logged through PrivateExchange rather than thrown.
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

    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    // Dismisses only a dialog that exists and is showing, so calling this without
                    // an earlier show does nothing.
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
