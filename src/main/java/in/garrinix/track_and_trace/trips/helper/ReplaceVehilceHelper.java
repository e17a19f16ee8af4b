/*
 * Sends a PUT that replaces the vehicle on one trip and reports the outcome to a
 * ReplaceVehicleCallback. ReplaceVehicle first makes sure the shared base URL is loaded, shows a
 * wait dialog, and builds the request with the caller's JSON body. It queues the request only when
 * a network is available; otherwise it reports failure at once. The response and error listeners
 * hide the dialog and turn the reply into either a data object or an HTTP code with a message.
 */
package in.garrinix.track_and_trace.trips.helper;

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
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one dialog, so overlapping calls on the same instance share it, and the first
 * reply to arrive hides it.
 */
public class ReplaceVehilceHelper {
    private Context context;
    private ReplaceVehicleCallback callback;
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;

    public ReplaceVehilceHelper(ReplaceVehicleCallback callback, Context context) {
        // Both fields are still null here, so each instance always builds its own StorageUtils and
        // NetworkAvailability from the given Context. The Context also hosts the dialog and
        // supplies the error strings.
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * The trip id is joined into the path without encoding, so it has to be usable as a path
     * segment as it stands.
     */
    public void ReplaceVehicle(JSONObject jsonObject, String tripId) {
        // Must run before the URL is built, because the URL reads PrivateExchange.BASE_URL.
        checkUrl();
        showProgressBar();
        // String.replace swaps every v1 in the base, so a base ending in api/v1/ gives
        // api/v3/trips/42/replace-vehicle for trip id 42.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/" + "replace-vehicle";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Replace Vehicle", response.toString());
                // A body without success makes getBoolean throw, and the catch below ends with no
                // callback. A true success without data also reaches neither callback.
                try {
                    // ReplaceVehicleSuccess fires only when success is true and data is present. A
                    // false success is reported through ReplaceVehicleFailure.
                    if (response.getBoolean("success") && response.has("data")) {

                        JSONObject dataObject = response.getJSONObject("data");
                        callback.ReplaceVehicleSuccess(dataObject);

                    } else if (!response.getBoolean("success")) {
                        callback.ReplaceVehicleFailure(-1, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog was already hidden at the top, so this second call finds it not
                    // showing and does nothing.
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressBar();
                String responseBody;
                // Errors without a network response, such as timeouts, are reported with -1, as
                // there is no HTTP status. A response without a body reaches neither callback.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                        // The status code and message come from NetworkErrorHandler. Any exception
                        // here is only logged, and no callback runs.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(volleyError, context);
                        callback.ReplaceVehicleFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (volleyError == null || volleyError.networkResponse == null) {
                    callback.ReplaceVehicleFailure(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);

        // The dialog is shown before this check, so the offline branch must hide it again. Its
        // failure callback runs before ReplaceVehicle returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // -1 marks failures without an HTTP status, such as the offline case.
            callback.ReplaceVehicleFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Reloads the shared base URL from the my_prefs key pref_base_url only when the current value
     * is empty, so a URL already set is kept.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog once per instance and shows it only when it is not already showing, so
     * repeated calls never stack dialogs. An exception is logged, and the request still goes
     * ahead.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null && !progress.isShowing()) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that is showing and keeps the instance for the next call. Exceptions
     * are printed and go no further.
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

    /**
     * The failure code is the value from NetworkErrorHandler, or -1 when there is no HTTP status.
     */
    public interface ReplaceVehicleCallback {
        void ReplaceVehicleSuccess(JSONObject data);

        void ReplaceVehicleFailure(int httpCode, String errorMessage);
    }

}
