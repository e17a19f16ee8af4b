/*
 * Fetches the frequency configured for an organization from cargo-categories/details/<org_id> and
 * delivers it to a FreqCallBack. getData restores the base URL if needed and builds a GET with
 * anonymous listeners. It queues the request only when the network is available and otherwise
 * fails at once with -1. The success listener maps data.frequency into a Frequency and reports 23
 * when none is set. The error listener turns error responses into an HTTP code and message through
 * NetworkErrorHandler.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.trips.model.Frequency;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFreqHelper {

    private ProgressDialog progress;

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    private FreqCallBack callback;
    int count;

    public GetFreqHelper(FreqCallBack onHelperCallBack,
                         Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.callback = onHelperCallBack;
        this.count = count;
    }

    public void getData(String org_id) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL+ "cargo-categories/details/"+org_id;
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    boolean status = response.getBoolean("success");
                    // If success is false or "data" is absent, callers receive 23 as well.
                    if (status && response.has("data")) {

                        if (response.getJSONObject("data").has("frequency")){
                            JSONObject frequency = response.getJSONObject("data").getJSONObject("frequency");
                            // Gson fills the Frequency first. Hours and minutes are then set from
                            // the JSON integers, but only when those keys exist, so a missing key
                            // leaves whatever Gson produced.
                            Frequency freq = new Gson().fromJson(frequency.toString(), Frequency.class);
                            if (frequency.has("hours")) {
                                freq.setHour(frequency.getInt("hours"));
                            }
                            if (frequency.has("minutes")) {
                                freq.setMinute(frequency.getInt("minutes"));
                            }
                            if (freq != null) {
                                callback.onGetFreqSuccess(freq);
                            }
                        } else {
                            callback.onFreqFailed(23, "freq not set");
                        }

                    } else {
                        callback.onFreqFailed(23, "freq not set");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // These defaults stay when no body arrives or parsing the body throws. With no
                // response at all the result is (-1, network-unavailable), a response with a body
                // gives the handler's code and message, and a response without a body gives no
                // callback.
                int code = -1;
                String message = context.getString(R.string.error_network_unavailable);
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String jsonError = new String(error.networkResponse.data, "UTF-8");
                        // Code and message come from the ErrorModel that NetworkErrorHandler
                        // builds from the VolleyError; if that throws, the exception is logged and
                        // the defaults above are reported.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        code = errorModel.getHttpCode();
                        message = errorModel.getErrorMessage();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException nullPointerException) {
                        nullPointerException.printStackTrace();
                        PrivateExchange.getmInstance().logException(nullPointerException);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        PrivateExchange.getmInstance().logException(exception);
                    }
                }
                // A response without a body ends a request that TokenRetryPolicy sent again; the
                // copy reports.
                if (error == null || error.networkResponse == null || error.networkResponse.data != null)
                    callback.onFreqFailed(code, message);
            }
        }, url);
        // The request is built even when offline; only queuing it depends on this check.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);

        } else {
            callback.onFreqFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * When BASE_URL is empty, the value stored under pref_base_url is loaded into PrivateExchange
     * before the URL is built.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Both dialog methods are empty, so this helper shows no dialog and the progress field stays
     * null.
     */
    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }

    /**
     * statusCode is an HTTP code from NetworkErrorHandler, -1 when offline or no usable error
     * response arrived, or 23 when no frequency is set.
     */
    public interface FreqCallBack {
        void onGetFreqSuccess(Frequency freq);
        void onFreqFailed(int statusCode, String message);
    }
}
