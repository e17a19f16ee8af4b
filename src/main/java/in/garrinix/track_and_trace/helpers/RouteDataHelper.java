/*
 * Requests route data from two backend endpoints through the shared PrivateExchange queue and
 * hands the resulting JSON array to a RouteCallback. getRoute posts a JSON body to
 * geo-zones/route-direction and passes the response's data array on unchanged. getRouteOpenStreet
 * sends an authenticated GET to trips/osrm/directions with a caller-built query string and passes
 * on the legs array from the data object. Both resolve the base URL first and build the request.
 * They queue it only when the network is available and otherwise report failure with code -1 at
 * once.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteDataHelper {

    private RouteCallback callback;
    private Context context;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;

    public RouteDataHelper(RouteCallback callback, Context context) {
        this.context=context;
        this.callback = callback;
    }


    public void getRoute(JSONObject jsonObject) {
        showProgressBar();
        // Has to come before the URL is formed, since the URL starts with
        // PrivateExchange.BASE_URL.
        checkUrl();
        String url=PrivateExchange.BASE_URL+"geo-zones/route-direction";
        Log.d("route url",url);
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                // Without a data key the call ends with no callback, and a data value that isn't
                // an array goes to onRouteFailed.
                if (response.has("data")) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        callback.onRouteSuccess(jsonArray);
                    } catch (Exception e) {
                        callback.onRouteFailed(-1, e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                callback.onRouteFailed(-1,error.getMessage());
            }
        }, url, jsonObject);
        // Offline, the built request is never queued and the failure carries the
        // network-unavailable string resource.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            hideProgressBar();
            try {
                callback.onRouteFailed(-1,context.getString(R.string.error_network_unavailable));
            }
            catch (Exception e){
                PrivateExchange.getmInstance().logException(e);
                e.printStackTrace();
            }
        }

    }

    public void getRouteOpenStreet(String body) {
        showProgressBar();
        checkUrl();
        // body is appended after the question mark unchanged, so the caller must pass it already
        // in query-string form.
        String url=PrivateExchange.BASE_URL+"trips/osrm/directions?"+body;
        Log.d("route url",url);
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJson) {
                hideProgressBar();
                try {
                    // Only success true, then a data key, then a legs key leads to onRouteSuccess;
                    // any other shape ends without a callback. A missing or non-boolean success,
                    // or a data value that isn't an object, lands in the outer catch, which only
                    // prints it.
                    Boolean success = responseJson.getBoolean("success");
                    if (success){
                        if (responseJson.has("data")){
                            JSONObject jsonObject=responseJson.getJSONObject("data");
                            if (jsonObject.has("legs")){
                                try {
                                    JSONArray data = jsonObject.getJSONArray("legs");
                                    callback.onRouteSuccess(data);
                                } catch (Exception e) {
                                    callback.onRouteFailed(-1, e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP and transport failures from Volley go to onRouteFailed with code -1 and the
                // error's own message.
                hideProgressBar();
                callback.onRouteFailed(-1,error.getMessage());
            }
        }, url);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            hideProgressBar();
            try {
                callback.onRouteFailed(-1,context.getString(R.string.error_network_unavailable));
            }
            catch (Exception e){
                PrivateExchange.getmInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    private void checkUrl() {
        // Fills an empty shared base URL from the pref_base_url entry in my_prefs before any URL
        // is built.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String base_url = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url);
        }
    }

    public boolean isNetworkConnected() {
        // The checker is made on first use and kept for the helper's lifetime.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }
    private void showProgressBar() {

    }
    private void hideProgressBar() {

    }

    /**
     * onRouteSuccess receives either the raw data array from getRoute or the legs array from
     * getRouteOpenStreet, so its contents depend on which method was called.
     */
    public interface RouteCallback {
        void onRouteSuccess(JSONArray data);

        void onRouteFailed(int errorCode, String errorMessage);


    }
}
