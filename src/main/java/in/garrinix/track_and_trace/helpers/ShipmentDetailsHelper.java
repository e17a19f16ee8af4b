/*
 * Fetches a trip's custom details with an authenticated GET to
 * trips/{shipmentId}/get-custom-details and maps the data object onto a ShipmentDetails model with
 * Gson for a shipmentDetailsSuccess listener. getShipmentData shows a progress dialog, resolves
 * the base URL, builds the request and queues it only when online. Every path hides the dialog
 * before calling the listener with either the model or a failure with code -1.
 */
package in.garrinix.track_and_trace.helpers;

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
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.ShipmentDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentDetailsHelper {
    private ProgressDialog progress;

    private Context context;
    private shipmentDetailsSuccess callBack;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private int count;

    public ShipmentDetailsHelper(Context mContext, shipmentDetailsSuccess callBack) {
        this.context = mContext;
        this.callBack = callBack;
        initializeSupportingFunctions();

    }
    /**
     * Creates the preference store and the network checker once, from the constructor, so later
     * calls reuse them.
     */
    private void initializeSupportingFunctions() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
    }
    private void checkUrl() {
        // Reloads the base URL from my_prefs only when the current value equals bundle, compared
        // without case.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("bundle")) {
            String base_url = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url);

        }
    }
    private boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }
    /**
     * Unlike hideProgressBar, nothing here is caught, so a failure to create or show the dialog
     * propagates out of getShipmentData before any request is built.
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
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void getShipmentData(String shipmentId){
        showProgressBar();
        checkUrl();
        // shipmentId is inserted into the path unchanged.
        String url=PrivateExchange.BASE_URL+"trips/"+shipmentId+"/get-custom-details";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    // A missing data key throws JSONException, which is reported as a failure with
                    // the parser's message; Gson fills only model fields whose names match the
                    // JSON keys.
                    JSONObject data=response.getJSONObject("data");

                    if (data!=null){
                        Gson gson =new Gson();
                        ShipmentDetails shipmentDetails =gson.fromJson(data.toString(),ShipmentDetails.class);
                        callBack.getShipmentDataSucess(shipmentDetails);
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.getShipmentDataFailure(-1,e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // The Volley error is converted to an ErrorModel by NetworkErrorHandler, and only
                // its message is passed on.
                ErrorModel errorModel= NetworkErrorHandler.getErrorModel(error,context);
                callBack.getShipmentDataFailure(-1,errorModel.getErrorMessage());
            }
        },url);
        if (!isNetworkConnected()) {
            hideProgressBar();
            // Offline, the fixed text Network Unavailable is sent instead of a string resource,
            // and the request built above is dropped.
            callBack.getShipmentDataFailure(-1,"Network Unavailable");
        } else {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    public interface shipmentDetailsSuccess {
        void getShipmentDataSucess(ShipmentDetails tripLogData);
        void getShipmentDataFailure(int code, String message);
    }
}
