/*
 * Posts a JSON body to the geo-zones route-fence endpoint through the shared PrivateExchange
 * request queue and turns the returned coordinate pairs into LatLng points for an onGeofence
 * listener. onfetchRoute shows a modal progress dialog, resolves the base URL and builds the
 * request. It then either queues the request or, when offline, reports failure at once. Every
 * outcome hides the dialog; success goes to onGetRoute and each failure goes to
 * geofenceCreateFailure with code -1.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootGeofenceHelper {
    /**
     * Receiver of results; of its four methods, only onGetRoute and geofenceCreateFailure are
     * called from this class.
     */
    private onGeofence callback;
    private Context context;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;

    public RootGeofenceHelper(onGeofence callback, Context context) {
        this.context=context;
        this.callback = callback;
    }

    public void onfetchRoute(JSONObject jsonObject) {
        showProgressBar();
        // Must run before the URL below is built, because the URL is read from
        // PrivateExchange.BASE_URL.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "geo-zones/route-fence";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                // A response without a data key hides the dialog and ends without calling the
                // listener.
                if (response.has("data")) {
                    try {
                        try {
                            JSONArray data = response.getJSONArray("data");
                            Gson gson = new Gson();
                            if (data != null) {
                                ArrayList<LatLng> routePoints = new ArrayList<>();
                                // each point arrives as [longitude, latitude]
                                for (int i = 0; i < data.length(); i++) {
                                    JSONArray point = data.getJSONArray(i);
                                    // Reorders each pair into LatLng(latitude, longitude): [77.5,
                                    // 12.9] becomes LatLng(12.9, 77.5). A point with fewer than
                                    // two numbers throws JSONException, which reports failure and
                                    // drops the points already read.
                                    routePoints.add(new LatLng(point.getDouble(1), point.getDouble(0)));
                                }
                                callback.onGetRoute(routePoints);
                            }
                        } catch (JSONException e) {
                            callback.geofenceCreateFailure(-1, e.getMessage());
                            e.printStackTrace();
                        }
                    }catch (Exception e){
                        callback.geofenceCreateFailure(-1,e.getMessage());
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                callback.geofenceCreateFailure(-1, error.getMessage());
            }
        }, url, jsonObject);
        // The request is built before this check, so an offline call just drops it.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            hideProgressBar();
            try {
                callback.geofenceCreateFailure(-1, context.getString(R.string.error_network_unavailable));
            } catch (Exception e) {
                PrivateExchange.getmInstance().logException(e);
                e.printStackTrace();
            }
        }
    }

    private void checkUrl() {
        // An empty shared base URL is loaded from the my_prefs store under pref_base_url and set
        // on PrivateExchange for later calls.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String base_url = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url);
        }
    }

    public boolean isNetworkConnected() {
        // Creates the availability checker on first use and reuses it afterwards.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            // One dialog per helper is kept and reshown on each request, and touches outside it
            // don't close it.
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

    private void hideProgressBar() {

        try {
            if (context != null) {

                try {
                    // Dismisses only a dialog that is showing, so calling this twice or before any
                    // show does nothing.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onGeofence {
        void geofenceSuccess(ArrayList<GeoFence> geofenceArray);

        void geofenceFailure(int errorCode, String errorMessage);

        void geofenceCreateFailure(int errorCode, String errorMessage);

        void onGetRoute(ArrayList<LatLng> route);
    }
}
