/*
 * Fetches four delay-bucket counts from the v3 metrics endpoint, one request per public method.
 * Each public method only fixes the hour range and a bucket tag. getCount builds the URL, sends an
 * authenticated GET through PrivateExchange's shared request queue, and uses the tag to choose
 * which callback receives the count. Network, server and JSON failures all go to the one
 * onETADelayCountFailure, so the caller cannot tell which bucket failed.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the trips of one mode whose arrival is late by 0-24, 24-36, 36-48 or more than 48 hours:
 * the v3 eta-aging count, asked with the same from/to/type query that ETADelayListActivity sends
 * to eta-aging-list for the matching tile. Each count is reported on its own callback.
 */
public class ETADelayCountsHelper {
    /**
     * Tags carried into the response listener to route the count to the right callback; BUCKET_48
     * is handled by the default branch.
     */
    private static final int BUCKET_0_24 = 0, BUCKET_24_36 = 1, BUCKET_36_48 = 2, BUCKET_48 = 3;

    private ETADelayCountCallBack callback;
    private Context context;
    private NetworkAvailability networkAvailability;

    public ETADelayCountsHelper(ETADelayCountCallBack callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void getETADelay0To24Hrs(String mode) {
        // The mode is appended as given, without URL encoding.
        getCount("from=0&to=24&type=" + mode, BUCKET_0_24);
    }

    public void getETADelay24To36Hrs(String mode) {
        getCount("from=24&to=36&type=" + mode, BUCKET_24_36);
    }

    public void getETADelay36To48Hrs(String mode) {
        getCount("from=36&to=48&type=" + mode, BUCKET_36_48);
    }

    public void getETADelayMoreThan48Hrs(String mode) {
        // No upper bound is sent, so this bucket is open-ended.
        getCount("from=48&type=" + mode, BUCKET_48);
    }

    /** data of the answer is the count; a missing or non-numeric one is reported as a failure. */
    private void getCount(String query, final int bucket) {
        // Loads the base URL from stored preferences first, because the static value is empty
        // until something sets it.
        checkUrl();
        // String.replace swaps every "v1" in the base URL for "v3". Example: a base ending in
        // "/v1/" gives ".../v3/metrics/eta-aging-count?from=24&to=36&type=" plus the mode.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "metrics/eta-aging-count?" + query;
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getInt throws JSONException when data is missing or is not a number, and the
                    // catch below reports that with code -1.
                    int count = response.getInt("data");
                    switch (bucket) {
                        case BUCKET_0_24:
                            callback.onETADelAy0To24(count);
                            break;
                        case BUCKET_24_36:
                            callback.onETADelAy24To36(count);
                            break;
                        case BUCKET_36_48:
                            callback.onETADelAy36To48(count);
                            break;
                        default:
                            callback.onETADelAyMoreThan48(count);
                    }
                } catch (JSONException e) {
                    callback.onETADelayCountFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NetworkErrorHandler turns the Volley error into an HTTP code and a message.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onETADelayCountFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        // Connectivity is checked after the request is built. With no network the request is never
        // queued, and the failure callback runs straight away, before this method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onETADelayCountFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * The URL is reloaded only when BASE_URL is the empty string; a stored empty value leaves it
     * empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    private boolean isNetworkConnected() {
        // Created on first use and reused for every later request from this helper.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    public interface ETADelayCountCallBack {
        void onETADelAy0To24(int count);

        void onETADelAy24To36(int count);

        void onETADelAy36To48(int count);

        void onETADelAyMoreThan48(int count);

        void onETADelayCountFailure(int httpCode, String errorMessage);
    }
}
