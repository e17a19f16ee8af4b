/*
 * Fetches the first page of dashboard devices from the server and hands them to a caller-supplied
 * listener as Trip objects. The constructor stores the context and listener and prepares the
 * preference store and network checker. getDashBoardDeviceList shows a wait dialog, makes sure the
 * shared base URL is loaded, builds an authenticated GET and queues it on the shared request
 * queue. Both the success and error listeners dismiss the dialog before reporting, and a missing
 * network is reported at once without queuing.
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
import in.garrinix.track_and_trace.models.Trip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminDeviceHelper {

    private Context context;
    private adminDeviceInterface callBack;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Created on the first show and reused for every later request from the same helper.
     */
    private ProgressDialog progress;
    private int count;

    public AdminDeviceHelper(Context context, adminDeviceInterface callBack) {
        this.context = context;
        this.callBack = callBack;
        initializeSupportingFunctions();
    }

    /**
     * Reloads the shared base URL from the saved preference only while it is empty, so the URL
     * built next starts from the stored server address; if nothing is saved it stays empty.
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

    /**
     * The null checks leave any existing instances in place; the constructor calls this once.
     */
    private void initializeSupportingFunctions() {

        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
    }

    /**
     * setCanceledOnTouchOutside(false) stops a tap outside from closing the dialog while the
     * request runs; the message is set again on every show.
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

    /**
     * Dismisses only when showing and swallows any exception from dismiss, so every exit path of a
     * request can call it.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type argument is only stored in count; the URL always asks for skip 0 and limit 20 with
     * every status and trip filter set to true.
     */
    public void getDashBoardDeviceList(int type) {

        showProgressBar();
        checkUrl();

        String url;

        url = PrivateExchange.BASE_URL + "devices" + "/dashboard?skip=0&limit=20&parking=true&running=true&" +
                "inactive=true&withTrips=true&withOutTrips=true";

        this.count = type;
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    hideProgressBar();
                    // Gson parses each element of the data array into a Trip, keeping server
                    // order; an empty array gives an empty list. A missing data key throws
                    // JSONException and goes to onTripFailure instead.
                    JSONArray jsonArray = response.getJSONArray("data");
                    Gson gson = new Gson();
                    ArrayList<Trip> tripsList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Trip trips = gson.fromJson(jsonArray.get(i).toString(), Trip.class);
                        tripsList.add(trips);
                    }
                    callBack.onTripsListSucceuss(tripsList);
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                    callBack.onTripFailure(-1, e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // The message comes from the error model built by NetworkErrorHandler, while the
                // code passed on is always -1.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callBack.onTripFailure(-1, errorModel.getErrorMessage());
            }
        }, url);

        // The request is built before this check, but the check runs before queuing, so an offline
        // call only dismisses the dialog and reports failure.
        if (!isNetworkConnected()) {
            hideProgressBar();
            callBack.onTripFailure(-1, "Network Unavailable");
            return;
        }
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    public interface adminDeviceInterface {
        void onTripsListSucceuss(ArrayList<Trip> trip);

        void onTripFailure(int errorCode, String errorMessage);
    }
}
