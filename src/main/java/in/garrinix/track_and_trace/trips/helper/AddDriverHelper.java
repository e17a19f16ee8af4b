/*
 * Sends driver requests and reports results to an AddDriverCallBack. The single-argument AddDriver
 * creates a driver by POST to the drivers endpoint. The three-argument AddDriver attaches a driver
 * to a trip by PUT to the v3 trip API. Both restore the shared base URL from preferences if it is
 * empty, show a progress dialog, and queue the request only when the network check passes;
 * otherwise they report failure at once. They share one error listener and one dialog, but each
 * has its own response listener. Every listener closes the dialog before it calls back.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverHelper {
    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Created on the first showProgressBar and reused, so if both AddDriver calls run at once they
     * share one dialog.
     */
    private ProgressDialog progress;
    private AddDriverCallBack addDriverCallBack;

    public AddDriverHelper(AddDriverCallBack addDriverCallBack, Context context) {
        // Both fields start null, so these checks always pass and the store and checker are built
        // here.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.addDriverCallBack = addDriverCallBack;
    }

    public void AddDriver(JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        // The create call uses the base URL as stored and POSTs to drivers. A reply is read by
        // AddCredentialsResponseListener for data._id.
        String url = PrivateExchange.BASE_URL + "drivers";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new
                AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // When offline, the failure callback runs before AddDriver returns, and the dialog
            // that was just shown is closed.
            addDriverCallBack.onDriverAddFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }
    public void AddDriver(String tripId,String driverId,JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        // Every v1 in the base URL becomes v3. For example, a base ending in api/v1/ with trip t1
        // and driver d7 gives api/v3/trips/t1/add-driver/d7.
        String url = PrivateExchange.BASE_URL.replace("v1","v3") + "trips/"+ tripId +"/add-driver/" + driverId;
        // PUT_Request pairs the attach listener with the same error listener as the create call,
        // so both operations report failures through onDriverAddFailed.
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new
                AddDriverIDResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            addDriverCallBack.onDriverAddFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    private void checkUrl() {
        // An empty shared base URL is refilled from the pref_base_url key in my_prefs. A missing
        // key leaves it empty.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        // Recreates the checker if it is missing, then asks it whether a network is available.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            // The isShowing check keeps a second call from showing the dialog again while a
            // request is pending.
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
     * Dismiss failures are printed and swallowed so that the callback that follows still runs.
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


    class AddCredentialsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            hideProgressBar();

            // Failures that carry a body are reported through NetworkErrorHandler. Timeouts and
            // lost connections are reported with the generic network message.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // The decoded body is not used. The message passed on comes from the
                    // ErrorModel that NetworkErrorHandler builds from the same error.
                    String response = new String(error.networkResponse.data, "UTF-8");

                    if (addDriverCallBack != null) {
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        addDriverCallBack.onDriverAddFailed(errorModel.getErrorMessage());


                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (addDriverCallBack != null && (error == null || error.networkResponse == null)) {
                addDriverCallBack.onDriverAddFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    public class AddCredentialsResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();

            // The cast assumes Volley delivers a JSONObject, as the POST is built with a
            // JsonObjectRequest.
            JSONObject res = (JSONObject) response;
                try {
                    // A reply without success true, data, or data._id is reported through
                    // onDriverAddFailed.
                    if (res.has("success") && res.getBoolean("success") && res.has("data")){
                        JSONObject data = res.getJSONObject("data");
                        if (data.has("_id")){
                            String id = data.getString("_id");
                            if (addDriverCallBack != null) {
                                addDriverCallBack.onDriverAdded(id);
                            }
                            // Returning here keeps a successful reply from also falling through to
                            // the failure callback below.
                            return;
                        }
                    }
                    if (addDriverCallBack != null) {
                        // optString gives an empty string when message is absent, so the failure
                        // callback may receive empty text.
                        addDriverCallBack.onDriverAddFailed(res.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


        }

    }
    /**
     * Handles the reply to the attach PUT. Unlike the create reply, no data object is read.
     */
    public class AddDriverIDResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();

            JSONObject res = (JSONObject) response;
            try {
                // Only success true is required, and the callback must be non-null then. A false
                // flag is reported through onDriverAddFailed.
                if (res.has("success") && res.getBoolean("success")){
                    addDriverCallBack.onDriverIDAdded();
                } else if (addDriverCallBack != null) {
                    addDriverCallBack.onDriverAddFailed(res.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
    /**
     * onDriverAdded carries data._id from a create reply. onDriverIDAdded reports a completed
     * attach. onDriverAddFailed serves both operations.
     */
    public interface AddDriverCallBack {
        void onDriverAdded(String id);
        void onDriverAddFailed(String message);
        void onDriverIDAdded();
    }



}
