package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachGeofenceToTripHelper {

    private Context context;
    private listInterface callBack;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;

    public interface listInterface {
        void onGofenceTripSuccess(String tripId);

        void onGofenceTripFailure(int errorCode, String errorMessage);
    }

    public void onattchToGeofence(final Trip trip, final String id) {
        checkUrl();
        // String.replace changes every occurrence of v1 in the base URL; for example a base ending
        // in /api/v1/ gives /api/v3/zones/<trip id>/attach-trip. The path carries the trip's id
        // and the body carries the zone id.
        String url = PrivateExchange.getBaseUrl().replace("v1", "v3") + "zones" + "/" + trip.get_id() + "/attach-trip";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            // Putting at index 0 of an empty array sets its only element; a JSONException here is
            // only printed, and the request is still sent with whatever the object holds.
            jsonArray.put(0, id);
            jsonObject.put("zones", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When the response has no data key, neither listener method runs.
                if (response.has("data")) {
                    try {
                        // Catches anything thrown by the listener's own code so it does not escape
                        // into Volley's callback.
                        callBack.onGofenceTripSuccess(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only a response with a body reaches the early return; the bytes are decoded as
                // UTF-8 and the server's text is passed on unchanged with code -1.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        callBack.onGofenceTripFailure(-1, errorResponse);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        // Each failure in decoding or in the listener is printed and logged, then
                        // control falls through to the generic message below.
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException np_ex) {
                        np_ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(np_ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
                // This runs only when no body could be passed on, and reports the network-unavailable text.
                callBack.onGofenceTripFailure(-1, context.getString(R.string.error_network_unavailable));
            }


        }, url, jsonObject);
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * Prepares the preference store and network checker up front; the stored context is also
     * needed later for the fallback error string.
     */
    public AttachGeofenceToTripHelper(Context context, AttachGeofenceToTripHelper.listInterface callBack) {
        this.context = context;
        this.callBack = callBack;
        initializeSupportingFunctions();
    }

    /**
     * Must run before the URL is built, since the v3 replacement works on the value loaded here.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    private boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void initializeSupportingFunctions() {

        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
    }

    /**
     * Keeps one dialog per helper that cannot be dismissed by an outside tap.
     */
    private void showProgressBar() {
        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setCanceledOnTouchOutside(false);
        }

        if (progress != null) {
            progress.setMessage(context.getResources().getString(R.string.please_wait));
            progress.show();
        }
    }

    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
