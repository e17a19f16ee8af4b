/*
 * Sends geofence requests to the server's geo-zones endpoint and turns the JSON replies into
 * GeoFence objects passed to an onGeofence callback. One authenticated GET lists every zone, and
 * three POST methods create a zone, either a circle from a centre and radius or a shape from a
 * list of corners. Each public request method first calls checkUrl so the shared base URL is
 * loaded from preferences before it is read to build the request URL. It then builds a Volley
 * JsonObjectRequest through PrivateExchange and queues it only when isNetworkConnected reports a
 * connection; otherwise the failure callback fires at once with code -1. Results arrive later
 * through the listeners, never as return values.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceDataHelper {


    private Context context;
    /**
     * Created by isNetworkConnected on its first call and reused for every later check.
     */
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    /**
     * Receives every outcome: the fetch reports through geofenceSuccess/geofenceFailure, and all
     * three create overloads report through geofenceCreateSuccess/geofenceCreateFailure.
     */
    private onGeofence callback;

    /**
     * One success/failure pair for listing zones and one for creating a zone. Failure codes are -1
     * except when a fetch error is mapped by NetworkErrorHandler, which supplies the HTTP code.
     */
    public interface onGeofence {
        void geofenceSuccess(ArrayList<GeoFence> model);
        void geofenceFailure(int code, String message);

        void geofenceCreateSuccess(GeoFence geofenceModel);
        void geofenceCreateFailure(int code, String message);

    }

    /**
     * Stores only the callback and Context. The Context is used later for preferences, network
     * checks and string resources, so it must be non-null before any request method runs.
     */
    public GeofenceDataHelper(onGeofence callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Lists all zones with an authenticated GET. The parsed list goes to geofenceSuccess in server
     * order, and error responses are mapped through NetworkErrorHandler to a code and message.
     */
    public void onGeoFenceFetch() {
        showProgressBar();
        // Must run before BASE_URL is read on the next line; with an empty base URL the request
        // URL would be only "geo-zones".
        checkUrl();
        String requestUrl = PrivateExchange.BASE_URL + "geo-zones";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        // A reply without a data key, or one whose data is not an array (the
                        // JSONException is only printed), reaches neither callback.
                        if (response.has("data")) {
                            try {

                                JSONArray array = response.getJSONArray("data");
                                Gson gSon = new Gson();

                                if (array != null) {
                                    ArrayList<GeoFence> list = new ArrayList<>();
                                    for(int i = 0; i < array.length(); i++){
                                        // Each element is turned back into a JSON string and
                                        // mapped onto GeoFence by Gson field names. An empty array
                                        // yields an empty list, which is still passed to
                                        // geofenceSuccess.
                                        GeoFence model = gSon.fromJson(
                                                array.get(i).toString(),
                                                GeoFence.class
                                        );

                                        list.add(model);
                                    }
                                    callback.geofenceSuccess(list);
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
                        hideProgressBar();

                        if (error != null) {
                            if (error.networkResponse != null) {
                                if (error.networkResponse.data != null) {
                                    try {
                                        String responseBody = new String(error.networkResponse.data, "UTF-8");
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
                        // The code and message come from NetworkErrorHandler's reading of the
                        // VolleyError, so a server error carries its HTTP code rather than -1.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.geofenceFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());

                    }
                },

                requestUrl);

        // The request object is built first but is queued only when a connection is available.
        // Offline, geofenceFailure gets -1 and the network-unavailable string, and neither
        // listener ever runs.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.geofenceFailure(-1,
                    context.getString(R.string.error_network_unavailable));

        }
    }


    /**
     * Creates a circular zone. The body holds tagType "Fence", type "circle", location as a
     * [latitude, longitude] array, the radius scaled down by 1000, and the name. On success the
     * returned data object is parsed into a GeoFence for geofenceCreateSuccess.
     */
    public void onCreateGeonfence(double radius, LatLng latLng, String zoneName) {
        showProgressBar();
        checkUrl();
        JSONObject jsonBody = null;

        try {

            jsonBody = new JSONObject();
            jsonBody.put("tagType", "Fence");
            jsonBody.put("type", "circle");

            JSONArray jArray = new JSONArray();
            // Index 0 holds latitude and index 1 longitude; every body built in this file keeps
            // this order.
            jArray.put(0, latLng.latitude);
            jArray.put(1, latLng.longitude);

            jsonBody.put("location", jArray);


            // The argument is divided by 1000 before sending, so 250 goes out as 0.25 and 1500 as
            // 1.5.
            jsonBody.put("radius", radius / 1000);

            jsonBody.put("name", zoneName);


        } catch (JSONException e) {
            // JSONArray rejects a NaN or infinite coordinate with a JSONException, which is only
            // printed. jsonBody was created before the first put, so the request still goes out
            // with whichever fields were added.
            e.printStackTrace();
        }


        String requestUrl = PrivateExchange.BASE_URL + "geo-zones";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        // Without a data key nothing is reported to the callback.
                        if (response.has("data")) {

                            try {
                                // The inner catch reports a data value that is not an object. The
                                // outer catch turns any other exception, including one thrown by
                                // Gson or by geofenceCreateSuccess itself, into a failure with
                                // code -1.
                                try {
                                    JSONObject data = response.getJSONObject("data");
                                    Gson gSon = new Gson();

                                    GeoFence model = gSon.fromJson(
                                            data.toString(),
                                            GeoFence.class
                                    );

                                    callback.geofenceCreateSuccess(model);

                                } catch (JSONException e) {
                                    callback.geofenceCreateFailure(-1, e.getMessage());

                                    e.printStackTrace();
                                }
                            } catch (Exception e) {

                                callback.geofenceCreateFailure(-1, e.getMessage());

                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        hideProgressBar();
                        // Volley errors map to -1 and the exception's message, which may be null.
                        callback.geofenceCreateFailure(-1, e.getMessage());
                    }
                },

                requestUrl, jsonBody);


        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the progress hook is closed here, and an exception thrown by the callback
            // is logged instead of propagating to the caller.
            hideProgressBar();
            try {

                callback.geofenceCreateFailure(-1,
                        context.getString(R.string.error_network_unavailable));
            } catch (Exception e) {
                PrivateExchange.getmInstance().logException(e);

                e.printStackTrace();
            }
        }
    }


    /**
     * Fills the shared base URL from the "my_prefs" preference "pref_base_url" only while
     * PrivateExchange.BASE_URL is empty; a value set elsewhere is left alone. If the preference is
     * missing, the empty default is stored, so the next call reads preferences again.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context,
                    "my_prefs");

            String baseUrl = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    private void showProgressBar() {
    }

    private void hideProgressBar() {

    }

    /**
     * Creates the NetworkAvailability helper lazily and queries the current state on every call,
     * so each request sees fresh connectivity.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        return networkAvailability.isNetworkAvailable();

    }

    /**
     * Creates a zone of the given type from its corners. For example, corners A, B, C are sent as
     * [A, B, C, A], four entries. Overload resolution picks this version over the List one
     * whenever the argument's static type is ArrayList.
     */
    public void onCreateGeonfence(ArrayList<LatLng> list, String geoType, String zoneName) {
        showProgressBar();
        checkUrl();
        JSONObject jsonBody = null;

        try {

            jsonBody = new JSONObject();
            jsonBody.put("tagType", "Fence");
            jsonBody.put("type", geoType);

            JSONArray locationArray = new JSONArray();
            // Indices 0 to size-1 are filled in order, so the array keeps the caller's corner
            // order.
            for(int i = 0; i < list.size(); i++){
                JSONArray jArray = new JSONArray();
                jArray.put(0, list.get(i).latitude);
                jArray.put(1, list.get(i).longitude);

                locationArray.put(i, jArray);
            }

            // close the polygon by repeating the first corner
            if(list.size() > 0){
                // Appended at index length(), after the last corner. An empty list sends an empty
                // corners array with no closing point.
                JSONArray jArray2 = new JSONArray();
                jArray2.put(0, list.get(0).latitude);
                jArray2.put(1, list.get(0).longitude);

                locationArray.put(locationArray.length(), jArray2);
            }

            jsonBody.put("corners", locationArray);

            jsonBody.put("name", zoneName);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String requestUrl = PrivateExchange.BASE_URL + "geo-zones";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();

                        // Unlike the circle overload, a reply that carries an error object instead
                        // of data reports that object's message as a failure.
                        if (response.has("data")) {

                            try {

                                JSONObject data = response.getJSONObject("data");
                                Gson gSon = new Gson();

                                GeoFence model = gSon.fromJson(
                                        data.toString(),
                                        GeoFence.class
                                );

                                callback.geofenceCreateSuccess(model);

                            } catch (JSONException e) {
                                // A data value that is not an object is only printed here, so
                                // neither callback fires for it; other exceptions become -1
                                // failures.
                                e.printStackTrace();
                            } catch (Exception e) {
                                callback.geofenceCreateFailure(-1, e.getMessage());
                            }
                        } else if (response.has("error")) {

                            try {

                                // A missing message string throws a JSONException, which is
                                // printed, and nothing is reported.
                                JSONObject error = response.getJSONObject("error");

                                callback.geofenceCreateFailure(-1, error.getString("message"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        hideProgressBar();
                        callback.geofenceCreateFailure(-1, e.getMessage());
                    }
                },

                requestUrl, jsonBody);


        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            hideProgressBar();
            try {

                callback.geofenceCreateFailure(-1,
                        context.getString(R.string.error_network_unavailable));
            } catch (Exception e) {
                PrivateExchange.getmInstance().logException(e);

                e.printStackTrace();
            }
        }
    }


    /**
     * Same request as the ArrayList overload for any other List implementation, such as one from
     * Arrays.asList. The body, URL and reply handling match that overload step for step.
     */
    public void onCreateGeonfence(List<LatLng> list, String geoType, String zoneName) {
        showProgressBar();
        checkUrl();
        JSONObject jsonBody = null;

        try {

            jsonBody = new JSONObject();
            jsonBody.put("tagType", "Fence");
            jsonBody.put("type", geoType);

            JSONArray locationArray = new JSONArray();
            for(int i = 0; i < list.size(); i++){
                JSONArray jArray = new JSONArray();
                jArray.put(0, list.get(i).latitude);
                jArray.put(1, list.get(i).longitude);

                locationArray.put(i, jArray);
            }

            // close the polygon by repeating the first corner
            if(list.size() > 0){
                JSONArray jArray2 = new JSONArray();
                jArray2.put(0, list.get(0).latitude);
                jArray2.put(1, list.get(0).longitude);

                // Same closing step: three corners produce a four-entry corners array ending with
                // the first corner again.
                locationArray.put(locationArray.length(), jArray2);
            }

            jsonBody.put("corners", locationArray);

            jsonBody.put("name", zoneName);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String requestUrl = PrivateExchange.BASE_URL + "geo-zones";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        // Reply handling matches the ArrayList overload: data is parsed into a
                        // GeoFence, and an error object's message becomes a -1 failure.
                        if (response.has("data")) {

                            try {

                                JSONObject data = response.getJSONObject("data");
                                Gson gSon = new Gson();

                                GeoFence model = gSon.fromJson(
                                        data.toString(),
                                        GeoFence.class
                                );

                                callback.geofenceCreateSuccess(model);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                callback.geofenceCreateFailure(-1, e.getMessage());
                            }
                        } else if (response.has("error")) {

                            try {

                                JSONObject error = response.getJSONObject("error");

                                callback.geofenceCreateFailure(-1, error.getString("message"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        hideProgressBar();
                        callback.geofenceCreateFailure(-1, e.getMessage());
                    }
                },

                requestUrl, jsonBody);


        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the failure is reported before this method returns, and any exception from
            // the callback is logged.
            hideProgressBar();
            try {

                callback.geofenceCreateFailure(-1,
                        context.getString(R.string.error_network_unavailable));
            } catch (Exception e) {
                PrivateExchange.getmInstance().logException(e);

                e.printStackTrace();
            }
        }
    }

}
