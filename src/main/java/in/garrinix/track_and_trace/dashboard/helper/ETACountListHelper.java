/*
 * Fetches one page of ETA metric rows from the server and hands them to an ETACountCallBack.
 * getData fills in the base URL from stored preferences if it is still empty, builds the list URL,
 * and queues an authenticated GET only when the network check passes; otherwise it reports failure
 * at once. The response listener parses the "data" array with Gson into ETACount objects and
 * passes that page to onETALISTSuccess. Volley errors are turned into an ErrorModel and passed to
 * onETAListFailure. Results arrive later through the callback, never as a return value.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;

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
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.models.ClientDeviceId;
import in.garrinix.track_and_trace.models.ETACount;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETACountListHelper {

    Branch branch;
    private ProgressDialog progress;
    /**
     * Receives the results of getData. It is set once in the constructor, and every reporting path
     * calls it without a null check, so it must not be null.
     */
    private ETACountCallBack callback;
    /**
     * Used to read stored preferences, to check the network and to resolve the offline error
     * string.
     */
    private Context context;
    private NetworkAvailability networkAvailability;

    public ETACountListHelper(ETACountCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Only a type equal to "withInTime", ignoring case, sends withInTime=true; any other value
     * sends false. A null type throws before any request is built. All arguments go into the query
     * string unencoded, so callers must pass values that are already valid there. count is the
     * paging offset, and pages hold 20 rows.
     */
    public void getData(String typeForMetric, String startDay, String endDay, String type, int count) {
        // Must run before the URL is built, because the URL starts with PrivateExchange.BASE_URL;
        // if that is still empty, the saved base URL is loaded first.
        checkUrl();
        String requestUrl;
        // For example, typeForMetric "m", startDay "a", endDay "b", type "WITHINTIME" and count 40
        // give BASE_URL +
        // "metrics/eta/list?&fromDay=a&toDay=b&mode=m&withInTime=true&skip=40&limit=20".
        if (type.equalsIgnoreCase("withInTime")) {
            requestUrl = PrivateExchange.BASE_URL + "metrics/eta/list?&fromDay=" + startDay + "&toDay=" + endDay + "&mode=" + typeForMetric + "&withInTime=true&skip=" + count + "&limit=20";
        } else {
            requestUrl = PrivateExchange.BASE_URL + "metrics/eta/list?&fromDay=" + startDay + "&toDay=" + endDay + "&mode=" + typeForMetric + "&withInTime=false&skip=" + count + "&limit=20";
        }
        // The request is only built here. Nothing is sent until it is added to the queue below,
        // and the listeners run later, when a response or an error arrives.
        JsonObjectRequest getRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Holds only this response's rows, so each call delivers one page and keeps
                    // nothing from earlier pages.
                    ArrayList<ETACount> etaCountArrayList = new ArrayList<>();
                    //important (Agree to exclude tripId from being deserialized)
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                    // getBoolean throws if "success" is missing; the outer catch only prints it. A
                    // false "success" or a missing "data" is reported through onETAListFailure.
                    if (response.getBoolean("success")) {
                        if(response.has("data")){
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                ArrayList<ETACount> etaCounts = new ArrayList<>();
                                ArrayList<ETACount> etaCountList = new ArrayList<>();
                                // An empty array still reaches onETALISTSuccess, with an empty
                                // list. A "data" value that is not an array throws at getJSONArray
                                // and is only printed, so in that case neither callback method is
                                // called.
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        ETACount etaCount = new ETACount();
                                        etaCount = gson.fromJson(jsonArray.getJSONObject(i).toString(), ETACount.class);
                                        etaCountList.add(etaCount);
                                    }
                                    etaCountArrayList.addAll(etaCountList);
                                    callback.onETALISTSuccess(etaCountArrayList);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Failures taken from the response body always use -1 as the code,
                            // because no HTTP status is known here. optString gives the server's
                            // "message", or "" when it is absent.
                            callback.onETAListFailure(-1, response.optString("message"));
                        }
                    } else {
                        callback.onETAListFailure(-1, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String errorString = null;
                    try {
                        errorString = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The reported code and message come from NetworkErrorHandler, which is given the
                // raw VolleyError and the context.
                ErrorModel error1 = NetworkErrorHandler.getErrorModel(error, context);
                callback.onETAListFailure(error1.getHttpCode(), error1.getErrorMessage());
            }
        }, requestUrl);
        // The check runs after the request is built. When offline, the request is never queued,
        // and the failure is reported synchronously before getData returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getRequest);
        } else {
            callback.onETAListFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fills PrivateExchange.BASE_URL only while it is empty, using "pref_base_url" from the
     * "my_prefs" store. A value that is already set is never overwritten.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils accessDb = new StorageUtils(context, "my_prefs");
            String base_url_pref = accessDb.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url_pref);
        }
    }

    /**
     * Creates one NetworkAvailability on first use and reuses it for every later check by this
     * helper.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private boolean isStringTrip(JSONObject jsonObject, String tripId) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
        boolean isJsonString = true;
        try {
            TripId tripIdModel = gson.fromJson(jsonObject.getJSONObject(tripId).toString(), TripId.class);

            isJsonString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isJsonString;

    }

    private boolean isStringDeviceId(JSONObject jsonObject, String deviceId) {
        Gson gson = new Gson();
        boolean isJsonString = true;
        try {
            DeviceId deviceIdModel = gson.fromJson(jsonObject.getJSONObject(deviceId).toString(), DeviceId.class);
            isJsonString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isJsonString;

    }

    private boolean isString(JSONObject jsonObject, String clientDeviceId) {
        Gson gson = new Gson();
        boolean isJsonString = true;
        try {
            ClientDeviceId clientDeviceIdModel = gson.fromJson(jsonObject.getJSONObject(clientDeviceId).toString(), ClientDeviceId.class);

            isJsonString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isJsonString;
    }


    private boolean isStringLatestLocation(JSONObject jsonObject, String latestLoc) {
        Gson gson = new Gson();
        boolean isJsonString = true;
        try {
            LatestLocationId latestLocationId = gson.fromJson(jsonObject.getJSONObject(latestLoc).toString(), LatestLocationId.class);
            isJsonString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isJsonString;

    }

    /**
     * Each getData call triggers at most one of these methods: success with that page's rows, or
     * failure with an HTTP code or -1 and a message.
     */
    public interface ETACountCallBack {
        void onETALISTSuccess(ArrayList<ETACount> etaCountArrayList);

        void onETAListFailure(int httpCode, String errorMessage);

    }
}
