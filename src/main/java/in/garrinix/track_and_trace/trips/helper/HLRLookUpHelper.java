/*
 * Posts a lookup body to the hlr endpoint and reports to an HLRCallback whether the lookup
 * succeeded and which network type came back. getData restores the base URL if needed, shows a
 * shared progress dialog, and queues the POST only when connected; otherwise it calls
 * onHLRFailed(-1, network-unavailable) directly. Replies are read in two layers, first the outer
 * success flag and then success and network inside data. The error listener separates a response
 * with a body, which goes through NetworkErrorHandler, from no response at all.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HLRLookUpHelper {

    /**
     * One dialog per helper, created on first use and reused by later lookups.
     */
    private ProgressDialog progress;

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    private HLRCallback hlrCallback;
    int count;

    public HLRLookUpHelper(HLRCallback hlrCallback,
                           Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.hlrCallback = hlrCallback;
        this.count = count;
    }

    /**
     * jsonObject is sent unchanged as the POST body; nothing is added here.
     */
    public void getData(JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL+ "hlr";
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    boolean status = response.getBoolean("success");
                    // If the outer success is false or "data" is absent, the lookup is reported
                    // as unsuccessful with no network type.
                    if (status && response.has("data")){
                        JSONObject data = response.getJSONObject("data");
                        // Defaults used when data lacks a key; for example, {"network":"x"} yields
                        // onHLRSuccess(false, "x").
                        boolean success = false;
                        String networkType = "";
                        if (data.has("success")) {
                             success = data.getBoolean("success");
                        }
                        if (data.has("network")) {
                             networkType = data.getString("network");
                        }
                        // Every parsed reply goes through onHLRSuccess, including failed lookups;
                        // the status argument tells them apart.
                        hlrCallback.onHLRSuccess(success, networkType);
                    } else {
                        hlrCallback.onHLRSuccess(false, "");
                    }
                } catch (JSONException e) {
                    // A JSONException, such as from a missing success key or data that is not an
                    // object, prints a trace and no callback follows.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // This branch handles a response with a body, which reports NetworkErrorHandler's
                // code and message; exceptions while building that model are logged and no
                // callback follows. A null error or missing response gives -1 with the
                // network-unavailable string, and a response without a body gives no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String jsonError = new String(error.networkResponse.data, "UTF-8");
                        // The code and message come from NetworkErrorHandler.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        hlrCallback.onHLRFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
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
                } else if (error == null || error.networkResponse == null) {
                    hlrCallback.onHLRFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);

        } else {
            hlrCallback.onHLRFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }


    /**
     * Tries to read key as a JSON object and map it to Parking with Gson. It returns false when
     * that works and true when the key is absent, the value is not an object, or Gson rejects it;
     * the parsed object itself is discarded.
     */
    private boolean isStringParking(JSONObject data, String key) {
        Gson gson = new Gson();
        boolean valid = true;
        try {
            Parking parking = gson.fromJson(data.getJSONObject(key).toString(), Parking.class);
            return false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            return valid;
        }
    }

    /**
     * The same test against LatestLocationId: true means the value under key could not be read as
     * that object, for example a plain string or a missing key.
     */
    private static boolean isString(JSONObject data, String key) {
        Gson gson = new Gson();
        boolean valid = true;
        try {
            LatestLocationId latestLocationId = gson.fromJson(data.getJSONObject(key).toString(), LatestLocationId.class);
            valid = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            valid = true;
        }
        return valid;
    }




    /**
     * When BASE_URL is empty, the value stored under pref_base_url in my_prefs is loaded into
     * PrivateExchange before the hlr URL is built.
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
     * Shows the dialog only when it is not already visible; exceptions are logged so the lookup
     * still proceeds.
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
     * Dismisses only a dialog that is showing, so repeated calls from the listeners do no harm.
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
     * onHLRSuccess receives data.success from the reply, not the transport result; onHLRFailed
     * receives an HTTP code from NetworkErrorHandler, or -1 when offline or no response arrived.
     */
    public interface HLRCallback {
        void onHLRSuccess(boolean status, String networkType);
        void onHLRFailed(int statusCode, String message);
    }
}
