/*
 * Loads the geofence zones tied to a trip from the server and hands them to a caller-supplied
 * callback. Each public fetch first restores the shared base URL if it is empty, builds a
 * versioned zones URL from the trip id, and creates an authenticated Volley GET request. The
 * request is queued only when the device reports a network. On success the response's "data" array
 * is parsed with Gson into GeoFence objects. Every outcome, including offline, parse and HTTP
 * errors, ends in one of the callback's two methods.
 */
package in.garrinix.track_and_trace.trips.v2.helper;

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
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripGeofenceHelper {

    private Context context;
    private static final String TAG = TripGeofenceHelper.class.getSimpleName();
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Receives the results of both fetch methods. It is set once in the constructor and used
     * without a null check, so a null callback makes every result path throw.
     */
    TriPGeofenceCallback callBack;
    private ProgressDialog progress;

    public TripGeofenceHelper(Context mContext, TriPGeofenceCallback cb) {
        this.context = mContext;
        this.callBack = cb;
        initializeSupportingFunctions();
    }

    /**
     * Creates the preferences wrapper and network checker only if they are still null, so calling
     * it again keeps the existing instances.
     */
    private void initializeSupportingFunctions() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
    }

    public void getTripGeofences(Trip trip) {
        Log.d(TAG, ":Inside Trip geo list ");
        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1","v3");
        url=url + "zones/" + trip.get_id();

        JsonObjectRequest jsonRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, ":Trip geo list response ");
                // A response with no "data" key, or with "data" set to JSON null, is reported as a
                // failure rather than as an empty list.
                if (response.has("data") && !response.isNull("data")) {
                    JSONArray geofenceArray;
                    try {
                        // getJSONArray throws JSONException when "data" is present but is not an
                        // array, and the catch below passes that message to onFailure.
                        geofenceArray = response.getJSONArray("data");
                        Gson gson = new Gson();
                        if (geofenceArray != null) {
                            ArrayList<GeoFence> geofenceList = new ArrayList<>();
                            for (int i = 0; i < geofenceArray.length(); i++) {
                                JSONObject geofenceObject = geofenceArray.getJSONObject(i);
                                GeoFence geofence = gson.fromJson(geofenceObject.toString(), GeoFence.class);
                                geofenceList.add(geofence);
                            }
                            // An empty "data" array still reaches this line, so the caller gets
                            // success with an empty list.
                            callBack.onTripGeofenceListSuccess(geofenceList);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(-1, e.getMessage());
                    }
                } else {
                    callBack.onFailure(-1, context.getResources().getString(R.string.nullstring));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors that carry a response body pass it on. A timeout or a lost connection has
                // no networkResponse, so onFailure gets the network-unavailable message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errMsg = new String(error.networkResponse.data , "UTF-8");
                        callBack.onFailure(-1, errMsg);
                    } catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callBack.onFailure(-1, context.getResources().getString(R.string.error_network_unavailable));
                }
            }
        },url);

        // The request is built before this check, so when offline it is simply discarded and
        // onFailure runs synchronously inside this call instead of later from Volley.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonRequest);
        } else {
            callBack.onFailure(-1, context.getResources().getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Has the same flow as getTripGeofences; only the "/available-zones" suffix on the URL
     * differs.
     */
    public void getNonTripGeofences(Trip trip) {
        Log.d(TAG, ":Inside Trip geo list ");
        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1","v3");
        url=url + "zones/" + trip.get_id()+"/available-zones";

        JsonObjectRequest jsonRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d(TAG, ":Trip geo list response ");
                if (response.has("data") && !response.isNull("data")) {
                    JSONArray geofenceArray;
                    try {
                        geofenceArray = response.getJSONArray("data");
                        Gson gson = new Gson();
                        if (geofenceArray != null) {
                            ArrayList<GeoFence> geofenceList = new ArrayList<>();
                            for (int i = 0; i < geofenceArray.length(); i++) {
                                JSONObject geofenceObject = geofenceArray.getJSONObject(i);
                                GeoFence geofence = gson.fromJson(geofenceObject.toString(), GeoFence.class);
                                geofenceList.add(geofence);
                            }
                            // Both fetch methods report through this same success method, so a
                            // caller that issues both must track for itself which list each call
                            // returns.
                            callBack.onTripGeofenceListSuccess(geofenceList);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callBack.onFailure(-1, e.getMessage());
                    }
                } else {
                    callBack.onFailure(-1, context.getResources().getString(R.string.nullstring));
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same rules as the error listener in getTripGeofences: a body is decoded
                // as UTF-8 and forwarded, and no response at all yields the network-unavailable
                // message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errMsg = new String(error.networkResponse.data , "UTF-8");
                        callBack.onFailure(-1, errMsg);
                    } catch (UnsupportedEncodingException e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callBack.onFailure(-1, context.getResources().getString(R.string.error_network_unavailable));
                }
            }
        },url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonRequest);
        } else {
            callBack.onFailure(-1, context.getResources().getString(R.string.error_network_unavailable));
        }
    }



    /**
     * Creates the dialog on first use and reuses it afterwards; outside touches cannot cancel it,
     * and the message is reset on every show.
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
     * Dismisses only a dialog that exists and is showing; any exception from dismissing is printed
     * and not rethrown.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Restores the base url from shared preferences when it is not set
     */
    private void checkUrl() {
        // Only an empty URL is refreshed; the stored "pref_base_url" value is read through a fresh
        // StorageUtils on the same "my_prefs" file, and a non-empty URL is never changed here.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /*
         * function to check network availability
         */
    private boolean isNetworkConnected() {
        // The constructor already creates this checker, so this guard only matters if the field is
        // null at call time.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


    /**
     * Implemented by the caller to receive results; in the code shown every failure passes
     * errorCode -1, so callers can tell failures apart only by the message text.
     */
    public interface TriPGeofenceCallback {
        void onTripGeofenceListSuccess(ArrayList<GeoFence> geofenceList);

        void onFailure(int errorCode, String errorMsg);
    }

}
