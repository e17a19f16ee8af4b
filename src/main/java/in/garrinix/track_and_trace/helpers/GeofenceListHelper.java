/*
 * Manages geofences for lists and trips. It sends Volley requests through PrivateExchange and
 * reports every outcome through a listInterface callback. Fetching all zones and fetching a trip's
 * zones use authenticated GETs and check connectivity before queuing. Removing a zone, removing a
 * device from a trip's zone and posting a zone to the change-global endpoint use PUTs that are
 * queued without that check. Every method calls checkUrl before building its URL. Error listeners
 * first try to pass the decoded server body and then fall back to the network-unavailable string
 * under conditions that differ per method; every failure uses code -1.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.TripGeofence;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceListHelper {
    private static final String TAG = "GeofenceListHelper";

    private StorageUtils storageUtils;
    /**
     * Set in the constructor, so isNetworkConnected normally reuses this instance.
     */
    private NetworkAvailability networkAvailability;
    private Context context;
    private listInterface callBack;
    /**
     * Created on the first showProgressBar call and reused, giving one dialog per helper.
     */
    private ProgressDialog progress;


    // Trip GeoFence
    public void onTriGeofence(Trip trip) {
        // Fetches one trip's zones as a single TripGeofence object from an endpoint keyed by the
        // trip id.
        Log.d(TAG, ":Inside Trip geo list ");
        checkUrl();

        // String.replace swaps every "v1" in the base URL, not only the version segment. A base
        // ending in "/v1/" becomes "/v3/" before "zones/" and the trip id are appended.
        String requestUrl = PrivateExchange.BASE_URL.replace("v1", "v3") + "zones/" + trip.get_id();
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, ":Trip geo list response ");
                        // isNull also rejects an explicit JSON null, which getJSONObject would
                        // otherwise throw on. Both cases report the nullstring resource with -1.
                        if (response.has("data") && !response.isNull("data")) {

                            try {

                                JSONObject jobj = response.getJSONObject("data");
                                Gson gSon = new Gson();

                                if (jobj != null) {

                                    TripGeofence model = gSon.fromJson(
                                            jobj.toString(),
                                            TripGeofence.class
                                    );

                                    callBack.onGeofenceTripSuccess(model);


                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A data value that is not an object is reported with the
                                // exception's message.
                                callBack.onGeofenceTripFailure(-1, e.getMessage());
                            }
                        } else {
                            callBack.onGeofenceTripFailure(-1, context.getResources().getString(R.string.nullstring));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // An error carrying a network response with a body reports that body. An
                        // error without a network response reports the network-unavailable message.
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                                        // The raw body text is passed as the message without
                                        // parsing, and return stops the fallback below from firing
                                        // a second callback.
                                        callBack.onGeofenceTripFailure(-1, responseBody);
                                        return;

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException nPE) {
                                        nPE.printStackTrace();
                                        PrivateExchange.getmInstance().logException(nPE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        // Reached only when no body was reported. An error that has a network
                        // response but a null body, or whose decoding threw, fails this test too
                        // and reports nothing.
                        if (error == null || error.networkResponse == null)
                            callBack.onGeofenceTripFailure(-1,
                                    context.getString(R.string.error_network_unavailable));
                    }
                },

                requestUrl);


        // Offline, the request is dropped and the failure is reported synchronously, before this
        // method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {

            callBack.onGeofenceTripFailure(-1,
                    context.getResources().getString(R.string.error_network_unavailable));

        }
    }


    //===============================================Delete GeoFence=========================================================
    public void onDeleteGeofenec(String geoID) {
        // Removes a zone with a PUT to geo-zones/<id>/remove carrying an empty JSON body. On
        // success the same id is passed back to the callback.
        checkUrl();

        // geoID is appended exactly as given, without URL encoding.
        String requestUrl = PrivateExchange.getBaseUrl() + "geo-zones/" + geoID + "/remove";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success needs only the presence of a data key; its content is not read.
                        // An exception from the callback is caught and printed.
                        if (response.has("data")) {

                            try {

                                callBack.onDeleteGeofenceSuccess(geoID);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                                        callBack.onDeleteGeofenceFailure(-1, responseBody);
                                        return;

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException nPE) {
                                        nPE.printStackTrace();
                                        PrivateExchange.getmInstance().logException(nPE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }


                        // Runs for errors not already reported with a response body above, so a
                        // caller receives one failure callback per request.
                        callBack.onDeleteGeofenceFailure(-1,
                                context.getString(R.string.error_network_unavailable));

                    }
                },

                requestUrl, new JSONObject());

        // Queued with no connectivity check, unlike the fetch methods, so a missing connection
        // shows up through the error listener instead.
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Removes a device from a trip's zones: the trip id forms the URL and the body is {"zone":
     * [deviceID]}. Success reports the device id, not the trip id, through the same
     * onDeleteGeofenceSuccess used for whole-zone removal.
     */
    public void onDeleteGeofenecData(Trip trip, String deviceID) {
        checkUrl();

        String requestUrl = PrivateExchange.getBaseUrl() + "geo-zones/" + trip.get_id() + "/remove-trip-device";
        JSONObject obj = new JSONObject();

        JSONArray arr = new JSONArray();
        try {
            // A JSONException here is only printed, and the request is sent with whatever obj
            // holds.
            arr.put(0, deviceID);
            obj.put("zone", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("data")) {

                            try {

                                callBack.onDeleteGeofenceSuccess(deviceID);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                                        callBack.onDeleteGeofenceFailure(-1, responseBody);
                                        return;

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException nPE) {
                                        nPE.printStackTrace();
                                        PrivateExchange.getmInstance().logException(nPE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }


                        // As in the removal above, every error that did not return with a body
                        // falls through to the network-unavailable message, even when the server
                        // did answer.
                        callBack.onDeleteGeofenceFailure(-1,
                                context.getString(R.string.error_network_unavailable));

                    }
                },

                requestUrl, obj);

        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sends a whole GeoFence to geo-zones/change-global and passes the server's returned copy to
     * changeMakeGlobleSuccess.
     */
    public void onchangeGlobalGeofenec(GeoFence geofenceModel) {
        checkUrl();

        String requestUrl = PrivateExchange.getBaseUrl() + "geo-zones/change-global";
        Gson gson = new GsonBuilder().create();
        // Gson writes the model to a string, which is parsed again into a JSONObject because
        // PUT_Request takes one. Gson's default settings leave out null fields.
        String json = gson.toJson(geofenceModel);
        JSONObject jObj = new JSONObject();
        try {
            // If parsing fails, jObj keeps the empty object created above, and an empty body is
            // sent.
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("data")) {

                            try {

                                JSONObject data = response.getJSONObject("data");
                                Gson gSon = new Gson();

                                GeoFence model = gSon.fromJson(
                                        data.toString(),
                                        GeoFence.class
                                );

                                callBack.changeMakeGlobleSuccess(model);

                            } catch (Exception e) {
                                // Any failure to read data, including a Gson mapping error, is
                                // only printed, and no callback fires.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                                        callBack.changeMakeGlobleFailure(-1, responseBody);
                                        return;

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException nPE) {
                                        nPE.printStackTrace();
                                        PrivateExchange.getmInstance().logException(nPE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }


                        callBack.changeMakeGlobleFailure(-1,
                                context.getString(R.string.error_network_unavailable));

                    }
                },

                requestUrl, jObj);

        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Both fields are assigned before initializeSupportingFunctions because it needs the context.
     */
    public GeofenceListHelper(Context context, listInterface callBack) {
        this.context = context;
        this.callBack = callBack;

        initializeSupportingFunctions();
    }

    /**
     * Loads the base URL from the "my_prefs" preference "pref_base_url" only while the shared
     * value is empty. The preference's empty default leaves the value empty, so the next call
     * retries.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context,
                    "my_prefs");

            String baseUrl = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    /**
     * Reuses the NetworkAvailability built in the constructor and creates one only if it is still
     * null. Each call queries the current state.
     */
    private boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        return networkAvailability.isNetworkAvailable();

    }


    /**
     * Creates both helpers once; the null checks make repeated calls harmless.
     */
    private void initializeSupportingFunctions() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context,
                    "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }


    }

    /**
     * The dialog is built once with outside touches disabled. Each call resets its message to the
     * please_wait string before showing it, so the Context must be one that can host a dialog.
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
     * Dismisses only a dialog that exists and is showing. Exceptions from dismiss are caught and
     * printed, so they never reach the caller.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //=========================================== All GeoFence===================================================================

    public void onGeoFenceFetch() {
        // Lists all zones. checkUrl runs before BASE_URL is read for the URL.
        checkUrl();
        String requestUrl = PrivateExchange.BASE_URL + "geo-zones";
        Log.d(TAG, ":Inside geo list ");
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, ":geo list Response ");
                        // Without a data key, or when data is not an array, no callback fires. An
                        // empty array yields an empty list that is still passed to
                        // onGeofenceListSuccess.
                        if (response.has("data")) {
                            try {

                                JSONArray array = response.getJSONArray("data");
                                Gson gSon = new Gson();

                                if (array != null) {
                                    ArrayList<GeoFence> list = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each element is serialized again and mapped by Gson onto
                                        // GeoFence, keeping server order.
                                        GeoFence model = gSon.fromJson(
                                                array.get(i).toString(),
                                                GeoFence.class
                                        );

                                        list.add(model);
                                    }

                                    callBack.onGeofenceListSuccess(list);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                                        callBack.onGeofenceListFailure(-1, responseBody);
                                        return;

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException nPE) {
                                        nPE.printStackTrace();
                                        PrivateExchange.getmInstance().logException(nPE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        // Same guard as the trip fetch: only an error with no network response
                        // gets the network-unavailable message here.
                        if (error == null || error.networkResponse == null)
                            callBack.onGeofenceListFailure(-1,
                                    context.getString(R.string.error_network_unavailable));
                    }
                },

                requestUrl);


        // Offline, the failure is reported synchronously and the request is never queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {

            callBack.onGeofenceListFailure(-1,
                    context.getResources().getString(R.string.error_network_unavailable));

        }
    }

    //===========================================Call Backs=========================================


    public interface listInterface {
        /**
         * Each request in this helper has a success/failure pair here, and the two removal methods
         * share one pair. Every failure carries code -1 and either a server body, an exception
         * message or a string resource.
         */
        void onGeofenceListSuccess(ArrayList<GeoFence> model);

        void onGeofenceTripSuccess(TripGeofence model);

        void onGeofenceTripFailure(int code, String message);

        void onGeofenceListFailure(int code, String message);

        /**
         * Receives the zone id from onDeleteGeofenec and the device id from onDeleteGeofenecData.
         */
        void onDeleteGeofenceSuccess(String geoID);

        void onDeleteGeofenceFailure(int code, String message);

        /**
         * Receives the GeoFence parsed from the change-global reply, not the one that was sent.
         */
        void changeMakeGlobleSuccess(GeoFence model);

        void changeMakeGlobleFailure(int code, String message);
    }
}
