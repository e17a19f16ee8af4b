/*
 * Sends trip-creation and device-attachment requests to the backend through the shared Volley
 * queue held by PrivateExchange, and reports results through one of two callback interfaces. Each
 * public request method follows the same path. It restores the base URL if it is empty, shows a
 * shared progress dialog and builds a JSON request with a success listener and an error listener.
 * It then enqueues the request only when a network is available, or else reports failure at once.
 * The listeners hide the dialog and turn the server's JSON or the Volley error into callback
 * calls. Which callback field is set depends on the constructor used, so each instance serves one
 * of the two method groups.
 */
package in.garrinix.track_and_trace.trips.helper;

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

public class AddNewTripHelper {
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * One dialog per helper instance, created on first show and reused by every later request.
     */
    private ProgressDialog progress;
    /**
     * Set only by the first constructor; AddTripDriver, AddTripGps and AddDeviceToTripGps report
     * through it.
     */
    private AddTripGpsCallBack callback;
    /**
     * Set only by the second constructor; AddTripPhoneTracking and addTrip report through it.
     */
    private AddTripPhoneTrackingCallBack addTripPhoneTrackingCallBack;
    /**
     * Receives results of the GPS-side methods. onTripIdSuccess carries the _id from the created
     * trip's data object. Failures carry the HTTP code parsed from the error body, or -1 when no
     * response arrived or the device is offline.
     */
    public interface AddTripGpsCallBack {
        void onAddTripGpsSuccess();
        void onTripIdSuccess(String trip_id);
        void onAddTripGpsFailed(int errorCode, String errorMessage);
    }

    /**
     * Receives results of AddTripPhoneTracking and addTrip. Only addTrip calls onOptimizeRequest,
     * and it always passes true as the flag.
     */
    public interface AddTripPhoneTrackingCallBack{
        void onAddTripPhoneTrackingSuccess();

        void onOptimizeRequest(JSONArray destination,boolean isOptimize);

        void onAddTripPhoneTrackingFailed(int errorCode, String errorMessage);
    }

    /**
     * Binds only the GPS callback and leaves addTripPhoneTrackingCallBack null, so an instance
     * built here must be used only with the methods that report through AddTripGpsCallBack.
     */
    public AddNewTripHelper(AddTripGpsCallBack callback, Context context, boolean isVehicle) {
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
     * Binds only the phone-tracking callback and leaves callback null, so the GPS-reporting
     * methods must not be called on an instance built this way.
     */
    public AddNewTripHelper(AddTripPhoneTrackingCallBack callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        addTripPhoneTrackingCallBack = callback;
    }

    /**
     * Add Trip with driver tracking
     */
    public void AddTripDriver(JSONObject postObject) {
        // Runs before the URL is built because BASE_URL is read two lines below; if it were still
        // empty, the URL would be only the endpoint path.
        checkUrl();
        showProgressBar();
        String ENDPOINT = "trips/driver-tracking";
        String url = PrivateExchange.BASE_URL + ENDPOINT;
        // The request is built even when offline; it is only enqueued further down if the network
        // check passes.
        JsonObjectRequest addGps = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    // A trip id is reported only when success is true, data is present and data
                    // has _id; any other well-formed reply produces no callback. A missing or
                    // non-boolean success value throws JSONException, which is only printed.
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONObject vehicleObject = response.getJSONObject("data");
                        if (vehicleObject.has("_id")) {
                            String trip_id = vehicleObject.getString("_id");
                            callback.onTripIdSuccess(trip_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // An error carrying a response body is turned into code and message by
                // NetworkErrorHandler. An error with no response is reported as -1 with the
                // network-unavailable text. A response whose data is null matches neither branch,
                // so no failure callback is made.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddTripGpsFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        // Exceptions raised while decoding or delivering the failure are logged
                        // through PrivateExchange and never reach the callback.
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onAddTripGpsFailed(-1,
                            context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        // Offline case: the failure is reported synchronously before this method returns, and the
        // dialog opened above is closed.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addGps);
        }else{
            callback.onAddTripGpsFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }
    /**
     * Add Trip
     */
    public void AddTripGps(JSONObject postObject) {
        checkUrl();
        showProgressBar();
        // Same flow and callback conditions as AddTripDriver, but the request is posted to the
        // plain trips endpoint.
        String ENDPOINT = "trips";
        String url = PrivateExchange.BASE_URL + ENDPOINT;
        JsonObjectRequest addGps = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONObject vehicleObject = response.getJSONObject("data");
                        if (vehicleObject.has("_id")) {
                            String trip_id = vehicleObject.getString("_id");
                            // Only the id is passed on; the rest of the data object is dropped.
                            callback.onTripIdSuccess(trip_id);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddTripGpsFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onAddTripGpsFailed(-1,
                            context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addGps);
        }else{
            callback.onAddTripGpsFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Add Trip Phone Tracking
     */
    public void AddTripPhoneTracking(JSONObject postObject) {
        checkUrl();
        showProgressBar();
        // Posts to trips/phone-tracking and reports through addTripPhoneTrackingCallBack, so the
        // instance must come from the second constructor.
        String ENDPOINT = "trips/phone-tracking";
        String url = PrivateExchange.BASE_URL + ENDPOINT;
        JsonObjectRequest addTripPhoneTracking = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("phoneTracking Res", response.toString());
                try {
                    // Success needs both success true and a data key, but the data contents are
                    // not passed to the callback.
                    if (response.getBoolean("success") && response.has("data")) {
                        addTripPhoneTrackingCallBack.onAddTripPhoneTrackingSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                } else if (error == null || error.networkResponse == null) {
                    addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(-1,
                            context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addTripPhoneTracking);
        }else{
            addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }


    /**
     * Add Trip through the v3 API, requesting route optimisation when the server reports it
     */
    public void addTrip(JSONObject postObject) {
        checkUrl();
        showProgressBar();
        String ENDPOINT = "trips";
        // Builds the v3 base by replacing every "v1" substring in BASE_URL, e.g. a base ending in
        // /api/v1/ becomes /api/v3/. BASE_URL itself is left unchanged, and a base without "v1" is
        // used as it is.
        String baseUrl = PrivateExchange.BASE_URL.replace("v1","v3");
        String url = baseUrl + ENDPOINT;
        JsonObjectRequest addTripPhoneTracking = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("phoneTracking Res", response.toString());
                try {
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONObject object = response.getJSONObject("data");
                        // routeOptimized defaults to false and destinations to an empty array when
                        // the keys are absent. For example, data holding only routeOptimized true
                        // yields onOptimizeRequest with an empty array and true.
                        boolean isOptimize = false;
                        if(object.has("routeOptimized")){
                            isOptimize = object.getBoolean("routeOptimized");
                        }
                        JSONArray destination = new JSONArray();
                        if(object.has("destinations")){
                            destination = object.getJSONArray("destinations");
                        }
                        // An optimised route goes to onOptimizeRequest instead of the success
                        // callback, so the caller receives one or the other for a successful
                        // reply, never both.
                        if(isOptimize){
                            addTripPhoneTrackingCallBack.onOptimizeRequest(destination,true);
                        }else{
                            addTripPhoneTrackingCallBack.onAddTripPhoneTrackingSuccess();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                } else if (error == null || error.networkResponse == null) {
                    addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(-1,
                            context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addTripPhoneTracking);
        }else{
            addTripPhoneTrackingCallBack.onAddTripPhoneTrackingFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Attach devices to a trip
     */
    public void AddDeviceToTripGps(JSONObject postObject,String trip_id) {
        checkUrl();
        showProgressBar();
        // trip_id is inserted into the path as it is, e.g. trip_id 42 gives
        // trips/42/attach-devices; a null trip_id becomes the text "null" through string
        // concatenation.
        String ENDPOINT = "trips/"+trip_id+"/attach-devices";
        String url = PrivateExchange.BASE_URL + ENDPOINT;
        // Sent with PUT_Request against the existing trip rather than with POST_Request.
        JsonObjectRequest addGps = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    // Only the success flag is checked; no data key is required, and
                    // onAddTripGpsSuccess carries no payload.
                    if (response.getBoolean("success")) {
                        callback.onAddTripGpsSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onAddTripGpsFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onAddTripGpsFailed(-1,
                            context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addGps);
        }else{
            callback.onAddTripGpsFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Restores the static BASE_URL from the pref_base_url preference when it is empty. If that
     * preference is also missing, the URL stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Creates the NetworkAvailability helper lazily if it is absent, then asks it whether a
     * network is available. Each request method calls this only after building its request.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(this.context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the dialog only if it is not already showing, so overlapping requests share a single
     * dialog, and the first hide closes it even while another request is pending. Outside touches
     * cannot cancel it, and any failure to create or show it is logged rather than thrown.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(this.context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null && !progress.isShowing()) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    /**
     * Dismisses only when a dialog exists and is showing, so a second call, as on the JSON-error
     * path after the first hide, has no further effect. Any exception is printed and swallowed.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
