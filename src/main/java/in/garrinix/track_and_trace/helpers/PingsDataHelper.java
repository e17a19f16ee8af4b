/*
 * Fetches phone-tracking data over Volley and reports results through a PingsDataFetching
 * callback. Each request method first restores the base URL if it is empty, then builds its
 * endpoint URL and gets a request from the PrivateExchange singleton. The request is queued only
 * when the network is available; otherwise the matching failure callback fires at once with -1 and
 * the network-unavailable string. The history fetches turn data.list.deviceHistory into
 * DeviceLastLocation objects with Gson. Their errors pass through
 * NetworkErrorHandler.getErrorModel, which may also show a toast.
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
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingsDataHelper {

    /**
     * Created lazily by isNetworkConnected and reused for every later check.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Receives every result and must not be null, since each path calls it without a check.
     */
    private PingsDataFetching callback;
    /**
     * Built on the first showProgressBar call and reused after that.
     */
    private ProgressDialog progress;
    /**
     * Used for string resources, preferences, NetworkAvailability, the progress dialog and error
     * handling; the offline and error paths call getString on it, so it must not be null.
     */
    private Context context;

    public PingsDataHelper(PingsDataFetching callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sends a PUT with an empty JSON body to the live-tracking bird-view endpoint for the given
     * IMEI; every failure reaches onDriverListFailure with code -1.
     */
    public void onDriverDevice(String imei) {
        checkUrl();
        // Built from getBaseUrl(), while the history fetches read BASE_URL directly.
        String url = PrivateExchange.getBaseUrl() + "phone-tracking/" + imei + "/live-tracking-updates-bird-view";
        JSONObject jsonObject = new JSONObject();
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.has("data")) {
                    // Any exception while reading "data" is printed and swallowed.
                    try {
                        JSONObject data = response.getJSONObject("data");
                        Gson gson = new Gson();
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server sent a body, it is passed on undecoded as the failure message
                // and the method returns; decoding problems are logged and fall through to the
                // next step.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        callback.onDriverListFailure(-1, body);
                        return;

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
                // Reached when there is no response body or decoding failed, so a server error
                // without a body is reported with the network-unavailable message.
                callback.onDriverListFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url, jsonObject);
        // The check runs after the request is built, so an offline call builds the request but
        // never queues it.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onDriverListFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Failure methods receive -1 when no request was queued or no HTTP code is taken here;
     * otherwise they receive the HTTP code from ErrorModel.
     */
    public interface PingsDataFetching {


        void onDriverListSuccess(ArrayList<Drivers> driversArrayList);

        void onDriverListFailure(int errorCode, String message);

        void pingsSuccess(ArrayList<DeviceLastLocation> deviceLastLocations);

        void pingsFailure(int errorCode, String message);

        void otherModeDataSuccess(ArrayList<DeviceLastLocation> deviceLastLocations);

        void otherModeDataFailure(int errorCode, String message);
    }

    /**
     * Fetches a trip's location history for one phone. With tripId "T1" and imei "123" the URL is
     * BASE_URL + "phone-tracking/T1/history?phone=123", and results reach pingsSuccess or
     * pingsFailure.
     */
    public void onPingsFetch(String tripId, String imei) {

        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + tripId + "/history?phone=" + imei;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A response without "data" produces no callback at all.
                if (response.has("data")) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        // If "list" or "deviceHistory" is missing, a JSONException is thrown; it
                        // is printed and nothing is reported to the callback.
                        JSONArray jsonArray = data.getJSONObject("list").getJSONArray("deviceHistory");
                        Gson gson = new Gson();
                        if (jsonArray != null) {
                            ArrayList<DeviceLastLocation> deviceLastLocations = new ArrayList<DeviceLastLocation>();
                            // Each element is turned back into text and mapped by Gson in server
                            // order; an empty array yields pingsSuccess with an empty list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DeviceLastLocation deviceLastLocation = gson.fromJson(jsonArray.get(i).toString(), DeviceLastLocation.class);
                                deviceLastLocations.add(deviceLastLocation);
                            }
                            callback.pingsSuccess(deviceLastLocations);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Decoding problems here are only logged; the failure reported below is built
                // separately from the error.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");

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
                // getErrorModel parses the body itself; a missing or non-JSON body gives
                // "Something went wrong" and also shows a toast.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.pingsFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.pingsFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Uses the same parsing and callbacks as onPingsFetch, but against the v3 history endpoint.
     */
    public void onPingsFetchV3(String tripId, String imei) {

        checkUrl();
        // String.replace swaps every "v1" in the base URL. A base ending "/api/v1/" with tripId
        // "T1" and imei "123" becomes "/api/v3/trips/T1/history/123", and any other "v1" inside
        // the base changes too.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/history/" + imei;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.has("data")) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONObject("list").getJSONArray("deviceHistory");
                        Gson gson = new Gson();
                        if (jsonArray != null) {
                            ArrayList<DeviceLastLocation> deviceLastLocations = new ArrayList<DeviceLastLocation>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DeviceLastLocation deviceLastLocation = gson.fromJson(jsonArray.get(i).toString(), DeviceLastLocation.class);
                                deviceLastLocations.add(deviceLastLocation);
                            }
                            callback.pingsSuccess(deviceLastLocations);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");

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
                // The HTTP code and message come from ErrorModel, as in onPingsFetch.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.pingsFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.pingsFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Requests the same v3 history URL as onPingsFetchV3 but reports through the otherModeData
     * callbacks, so a caller can keep the two result sets apart.
     */
    public void onOtherModesDataFetchV3(String tripId, String imei) {

        checkUrl();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/history/" + imei;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.has("data")) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONObject("list").getJSONArray("deviceHistory");
                        Gson gson = new Gson();
                        if (jsonArray != null) {
                            ArrayList<DeviceLastLocation> deviceLastLocations = new ArrayList<DeviceLastLocation>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DeviceLastLocation deviceLastLocation = gson.fromJson(jsonArray.get(i).toString(), DeviceLastLocation.class);
                                deviceLastLocations.add(deviceLastLocation);
                            }
                            // Fires only after the whole array has mapped; a JSONException partway
                            // through reports nothing.
                            callback.otherModeDataSuccess(deviceLastLocations);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");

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
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                // Failure details follow the same ErrorModel rules as the pings fetches.
                callback.otherModeDataFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.otherModeDataFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    // Restores the base URL from preferences when it is empty
    private void checkUrl() {
        // If the preference is missing as well, its empty default is passed to setBaseUrl, so
        // later URLs are built on an empty base.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String baseUrl = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    /**
     * Returns NetworkAvailability's answer without showing any message, unlike
     * NetworkErrorHandler.isNetworkConnected.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog is built once, cannot be dismissed by touches outside it, and shows the
     * please-wait text; any exception is printed and logged instead of thrown.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses the dialog only when it is currently showing; a null context skips the call, and
     * exceptions are printed.
     */
    private void hideProgressBar() {
        try {
            if (context != null)
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
