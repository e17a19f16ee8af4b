/*
 * Calls the trip alert endpoints of the server through the shared Volley queue and reports each
 * outcome to an AlertsCallback. getAlert fetches a trip's alert settings, parses them into
 * AllAlerts and stores them in PrivateExchange, while setAlert, removeAlert and pauseAlert PUT a
 * caller-built JSON body. Every call refills an empty base URL, shows one shared progress dialog
 * and queues its request only when the network is up. The listeners then hide the dialog and map
 * the server's success flag onto the callback.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.helper;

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
import in.garrinix.track_and_trace.trips.v2.alerts.model.AllAlerts;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsHelper {

    private AlertsCallback callback;

    private Context context;
    /**
     * Created once and reused, so overlapping requests share one dialog and the first response to
     * arrive dismisses it.
     */
    private ProgressDialog progress;

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    /**
     * Written only by getAlert and read by AlertsSuccessListener when a response arrives, so if
     * two fetches overlap, both results are stamped with the later id.
     */
    String tripId;

    public AlertsHelper(AlertsCallback callback, Context context) {
        // Both fields are still null while the constructor runs, so both helpers are always
        // created here.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }

    public void getAlert(String tripId) {
        this.tripId = tripId;
        // Must run before PATH is built, or an empty BASE_URL would give a relative path.
        checkUrl();
        showProgressBar();
        JsonObjectRequest jsonObjectRequest;
        // String.replace swaps every "v1", so a base ending in /api/v1/ with trip 42 yields
        // /api/v3/trips/42/get-alerts.
        String PATH = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/get-alerts";
        jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new AlertsSuccessListener(), new AlertsErrorResponseListener(), PATH);
        // The request is built even when offline but is queued only when connected; offline, the
        // failure is reported and the dialog just shown is hidden again.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Does not update tripId, and success is reported through onAlertCreated rather than
     * onAlertSuccess.
     */
    public void setAlert(String tripId, JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        JsonObjectRequest jsonObjectRequest;
        String PATH = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/set-alerts";
        jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AlertsErrorResponseListener(), PATH, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Same flow as setAlert but against delete-alerts; it is still sent as PUT and still reported
     * as onAlertCreated.
     */
    public void removeAlert(String tripId, JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        JsonObjectRequest jsonObjectRequest;
        String PATH = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/delete-alerts";
        jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AlertsErrorResponseListener(), PATH, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * PUTs to the trip resource itself rather than to an alerts sub-path.
     */
    public void pauseAlert(String tripId, JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        JsonObjectRequest jsonObjectRequest;
        String PATH = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId;
        jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AlertsErrorResponseListener(), PATH, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Refills BASE_URL from the pref_base_url preference only when it is empty; a missing
     * preference leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Shared by all four requests. It reports the error body, decoded as UTF-8, as the message;
     * with no network response it reports an empty message, and with a response but no body, or a
     * null error, no callback is made.
     */
    class AlertsErrorResponseListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            if (error != null) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String response = new String(error.networkResponse.data, "UTF-8");
                            if (callback != null)
                                callback.onAlertFailed(response);
                        } catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                            PrivateExchange.getmInstance().logException(ex);
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                            PrivateExchange.getmInstance().logException(ex);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                } else callback.onAlertFailed("");
            }
        }
    }


    public class AlertsSuccessListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {

            hideProgressBar();
            JSONObject responseString = (JSONObject) response;
            Log.d("alerts Data:", responseString.toString());
            try {
                boolean datasucccess = responseString.getBoolean("success");
                if (datasucccess) {

                    // Cleared first, so if data is missing PrivateExchange holds null rather than
                    // the previous trip's alerts.
                    PrivateExchange.setAllAlerts(null);
                    JSONObject jsonObject = responseString.getJSONObject("data");
                    AllAlerts allAlerts = new Gson().fromJson(jsonObject.toString(), AllAlerts.class);
                    // The trip id is not read from the response but taken from the field that
                    // getAlert set.
                    allAlerts.setTripId(tripId);
                    PrivateExchange.setAllAlerts(allAlerts);
                    callback.onAlertSuccess();
                } else {
                    String error_message = responseString.getString("error_message");
                    if (callback != null)
                        callback.onAlertFailed(error_message);
                }
            } catch (JSONException e) {
                // A response lacking success, data or error_message is only printed, and the
                // caller gets no callback.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the set, remove and pause responses alike: a true success flag means onAlertCreated,
     * otherwise error_message goes to onAlertFailed.
     */
    public class AddAlertResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject responseString = (JSONObject) response;
            Log.d("Organization List", responseString.toString());
            try {
                boolean datasucccess = responseString.getBoolean("success");
                if (datasucccess) {
                    if (callback != null)
                        callback.onAlertCreated();
                } else {
                    String error_message = responseString.getString("error_message");
                    if (callback != null)
                        callback.onAlertFailed(error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the dialog only if it is not already showing, so overlapping requests don't stack
     * dialogs; a failure to create or show it is logged and the request still proceeds.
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
     * Dismisses only a showing dialog and swallows any exception, so listeners can call it
     * unconditionally.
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
     * onAlertSuccess follows a fetch that stored AllAlerts, onAlertCreated follows any successful
     * set, remove or pause, and onAlertFailed carries a server message, a localized network error
     * or an empty string.
     */
    public interface AlertsCallback {
        void onAlertSuccess();

        void onAlertFailed(String message);

        void onAlertCreated();
    }

}
