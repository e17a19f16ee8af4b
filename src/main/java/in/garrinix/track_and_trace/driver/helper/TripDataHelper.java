/*
 * Fetches trip location data through authenticated GET requests and passes the server's
 * "latestLocationId" object to a caller-supplied callback. Each public fetch first makes sure the
 * shared base URL is loaded, then builds the request through PrivateExchange, and queues it only
 * when the network reports available. Responses are read by hand as JSONObject, and success fires
 * only when every expected nested object is present. Every failure path shown reports code -1 with
 * the network-unavailable string. When a response lacks the expected shape or throws while
 * parsing, neither callback fires.
 */
package in.garrinix.track_and_trace.driver.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripDataHelper {
    private static final String TAG = "TripDataHelper";
    private Context context;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private onTripDevices callback;

    /**
     * The result contract for both fetches: success receives the location object itself, and
     * failure always receives -1 plus a localized message.
     */
    public interface onTripDevices {
        void onTripIdSuccess(JSONObject deviceData);
        void onTripIdFailure(int code, String errorMessage);
    }

    /**
     * The fields start null on a new instance, so both helpers are created here on every
     * construction, reading the "my_prefs" preferences file.
     */
    public TripDataHelper(onTripDevices callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }

    /**
     * The id goes straight into the path, so "abc" yields BASE_URL +
     * "trips/abc/trip-device-details"; the result arrives later through the callback.
     */
    public void getTripDetails(String tripId) {
        // The base URL must be loaded before the url below is concatenated from it.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/trip-device-details";
        JsonObjectRequest req = PrivateExchange.getmInstance().
                GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
                    // This holds the "data" object between parsing steps; each call creates a new
                    // listener, so requests do not share it.
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse: " + response);
                        // A response without "data" ends here with no callback.
                        if (response.has("data")) {
                            try {
                                jsonObject = response.getJSONObject("data");
                                Gson gson = new GsonBuilder().setExclusionStrategies
                                        (GsonExclusionStrategy.getTripIdStrategy()).create();
                                // The tripVehicle value must be a nested object; any other kind,
                                // such as a plain string, skips the success callback.
                                if (jsonObject != null && jsonObject.has("tripVehicle") && jsonObject.get("tripVehicle") instanceof JSONObject) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("tripVehicle");
                                    if (jsonObject1.has("latestLocationId") && jsonObject1.get("latestLocationId") instanceof JSONObject) {
                                        JSONObject latestLocation = jsonObject1.getJSONObject("latestLocationId");
                                        // In driver mode the trip id is copied onto the location object
                                        if (jsonObject1.has("mode")&& jsonObject1.getString("mode").equalsIgnoreCase("driver")
                                                &&jsonObject1.has("tripId")
                                                && jsonObject1.get("tripId")instanceof JSONObject
                                                ){
                                            // For example, a tripVehicle of
                                            // {"mode":"DRIVER","tripId":{"_id":"t1"}} adds
                                            // "tripId":"t1" to the location, since the mode
                                            // compare ignores case.
                                            JSONObject tripId = jsonObject1.getJSONObject("tripId");
                                            if (tripId.has("_id")){
                                                latestLocation.put("tripId",tripId.getString("_id"));
                                            }
                                        }
                                        Log.d(TAG, "onResponse: LatestLocation"+latestLocation);
                                        // The object passed on is the same instance held inside
                                        // the response, including any tripId just added.
                                        callback.onTripIdSuccess(latestLocation);
                                    }
                                }
                            } catch (JSONException e) {
                                // A parse error is only printed, and no callback follows.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String data = new String(error.networkResponse.data, "UTF-8");

                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        // Decode errors are logged through PrivateExchange but do
                                        // not stop the failure callback below.
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        // Whatever the error or HTTP status, the caller gets the same code -1 and
                        // network-unavailable text.
                        callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, url
        );

        // When offline, failure is reported synchronously, so the callback can run before this
        // method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(req);
        } else {
            callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));
        }

    }


    /**
     * String.replace swaps every "v1" in the base URL, so ".../api/v1/" becomes ".../api/v2/"; the
     * device id is appended to the query unencoded.
     */
    public void getTripDetailsByClientDeviceId(String clientDeviceId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1","v2") + "trips/gps-bird-view-details?clientDeviceId=" + clientDeviceId;
        JsonObjectRequest req = PrivateExchange.getmInstance().
                GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
                    JSONObject jsonObject;

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "getTripDetailsByClientDeviceId--onResponse: " + response);
                        if (response.has("data")) {
                            try {
                                // "data" may be an array or an object; for an array only the first
                                // element is used, and an empty array leaves jsonObject null, so
                                // no callback fires.
                                if (response.get("data") instanceof JSONArray) {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        jsonObject = jsonArray.getJSONObject(0);
                                    }
                                } else if (response.get("data") instanceof JSONObject) {
                                    jsonObject = response.getJSONObject("data");
                                }
                                Gson gson = new GsonBuilder().setExclusionStrategies
                                        (GsonExclusionStrategy.getTripIdStrategy()).create();
                                // Unlike getTripDetails, the location is read directly from the
                                // data element, with no tripVehicle level and no trip id copied
                                // in.
                                if (jsonObject != null && jsonObject.has("latestLocationId") && jsonObject.get("latestLocationId") instanceof JSONObject) {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("latestLocationId");
                                        Log.d(TAG, "onResponse: getTripDetailsByClientDeviceId LatestLocation"+jsonObject1);
                                    callback.onTripIdSuccess(jsonObject1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String data = new String(error.networkResponse.data, "UTF-8");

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
                                }
                            }
                        }
                        // As in getTripDetails, every error is reported the same way.
                        callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                }, url
        );
        // Offline handling matches getTripDetails, reporting failure before returning.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(req);
        } else {
            callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));
        }

    }

    private boolean isStringLatestLocation(JSONObject jsonObject, String key) {
        Gson gson = new Gson();
        try {
            LatestLocationId latestLocationId = gson.fromJson(jsonObject.getJSONObject(key).toString(), LatestLocationId.class);
            return false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            return true;
        }
    }

    /**
     * BASE_URL is static and shared, so once it holds a value, later calls skip the preference
     * read.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    /**
     * The helper is recreated here if it is missing; the answer itself comes from
     * NetworkAvailability.isNetworkAvailable.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }
}
