/*
 * Sends an edited list of trip locations to the backend as a PUT and reports the outcome through
 * EditWayPointsCallBack. editRoute makes sure the shared base URL is set, shows a progress dialog,
 * builds the request with the two inner listeners, and then either queues it or reports the
 * network as unavailable straight away. Both listeners dismiss the dialog first. The success
 * listener tells apart a reply where the server re-optimized the route, whose destinations are
 * handed back, from a plain update. There is one dialog per helper instance, and showProgressBar
 * and hideProgressBar both use it.
 */
package in.garrinix.track_and_trace.multi_drop_trip.helper;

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
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditWayPointsHelper {
    private static final String TAG = "RouteOptimizationHelper";
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private EditWayPointsCallBack callBack;
    private Context context;
    private ProgressDialog progress;

    public EditWayPointsHelper(EditWayPointsCallBack callBack, Context context) {

        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        this.context = context;
        this.callBack = callBack;
    }


    /**
     * The request is built before the connectivity check, so when offline it is created but never
     * queued. The dialog is already showing by then, so the offline branch has to hide it.
     */
    public void editRoute(JSONObject postData, String tripId) {
        checkUrl();
        showProgressBar();

        // String.replace swaps every "v1" in the base URL, so a base ending in ".../v1/" with
        // tripId "T1" gives ".../v3/trips/T1/update-trip-locations". The tripId is appended
        // unencoded.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + tripId + "/update-trip-locations";
        JsonObjectRequest myReq = PrivateExchange.getmInstance().PUT_Request(new RouteOptimizeResponseListener(),
                new AddCredentialsErrorListener(), url, postData);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(myReq);
        } else {
            // When offline, the failure callback runs synchronously, before editRoute returns, and
            // before the dialog is hidden.
            callBack.onEditRouteFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Reloads the base URL from the "pref_base_url" preference only when the static BASE_URL is
     * empty. If that preference is also missing, the URL stays empty. It must run before editRoute
     * builds the URL.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates networkAvailability if it is missing, so the check works even if the field was
     * never set.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Reuses the one dialog per helper, and touches outside it do not cancel it. If it is already
     * showing, nothing changes. Any exception, for example from a context that cannot host a
     * dialog, is logged, not thrown, so the request still goes ahead.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }

            if (progress != null) {
                if (!progress.isShowing()) {
                    progress.setMessage(context.getString(R.string.please_wait));
                    progress.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling it when no dialog exists or when it is
     * already hidden does nothing. Exceptions are printed and swallowed.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            // Errors without a networkResponse, such as connection failures where no reply
            // arrived, skip this block and get the generic network-unavailable text.
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    try {
                        new String(error.networkResponse.data, "UTF-8");
                        // When the error carries a response body, the message text comes from
                        // NetworkErrorHandler. Other errors are reported with the network text below.
                        if (callBack != null) {
                            // If getErrorModel or getErrorMessage throws, the catch blocks below
                            // absorb it and the generic message is sent instead.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callBack.onEditRouteFailed(errorModel.getErrorMessage());
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (callBack != null) {
                callBack.onEditRouteFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    /**
     * Volley delivers the JsonObjectRequest result here, so the cast to JSONObject matches. Only a
     * reply with success true and a "data" object reaches one of the two success callbacks.
     */
    public class RouteOptimizeResponseListener implements com.android.volley.Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            Log.d(TAG, "onResponse: " + response);
            JSONObject jsonRespnse = (JSONObject) response;

            try {
                if (jsonRespnse.has("success")) {
                    if (jsonRespnse.getBoolean("success")) {
                        if (jsonRespnse.has("data")) {
                            JSONObject data = jsonRespnse.getJSONObject("data");
                            // Both values have defaults, so a "data" of {} counts as a plain edit
                            // success with no optimization.
                            boolean routeOptimized = false;
                            if (data.has("routeOptimized")) {
                                routeOptimized = data.getBoolean("routeOptimized");
                            }
                            JSONArray destinations = new JSONArray();
                            if (data.has("destinations")) {
                                destinations = data.getJSONArray("destinations");
                            }
                            if (routeOptimized) {
                                callBack.onOptimizeRequest(destinations, true);
                                return;
                            } else {
                                callBack.onEditRouteSuccess();
                                return;
                            }

                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when "success" is missing or false, when "data" is missing, or when parsing
            // throws. The whole reply's JSON text becomes the error message.
            callBack.onEditRouteFailed(String.valueOf(response));
        }
    }

    /**
     * editRoute reports its result through one of these. This class always passes true as the
     * routeOptimized argument.
     */
    public interface EditWayPointsCallBack {
        void onEditRouteSuccess();

        void onOptimizeRequest(JSONArray destinations, boolean routeOptimized);

        void onEditRouteFailed(String errorMessage);
    }
}
