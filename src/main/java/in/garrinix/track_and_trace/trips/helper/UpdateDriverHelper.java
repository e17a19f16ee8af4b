/*
 * Sends driver and trip-tracking changes to the backend as JSON requests over Volley and reports
 * each outcome to a callback. Every public request method follows one path: load the shared base
 * URL if it is still empty, show a progress dialog, build the endpoint URL, build a request with a
 * success listener and an error listener, then either queue it or report an offline failure at
 * once. The listeners hide the dialog. They call the success method tied to the endpoint when the
 * reply's success flag is true, or pass the code and message from the error model to
 * onDriverUpdateFailed. Trip-tracking endpoints swap v1 for v3 in the base URL; the others use it
 * as stored.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps one dialog and one callback, so requests that overlap share the dialog, and
 * the first response to arrive hides it for all of them.
 */
public class UpdateDriverHelper {
    private StorageUtils storageUtils;
    /**
     * Created on the first request and reused after that; it stays null until then, and
     * hideProgressBar accepts that.
     */
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * Called from the Volley listeners and, when the device is offline, directly from inside the
     * request method before it returns.
     */
    private DriverUpdateCallBack callback;
    /**
     * Success methods are shared between endpoints: updateName, addNumber and
     * updateDriverMobileNumber all call onUpdateNameSuccess, and both stratTrack and stopTrack
     * call onStartTripSuccess. The two location methods are called only by getLocation.
     */
    public interface DriverUpdateCallBack {
        public void onUpdateNameSuccess();

        public void onStartTripSuccess();

        public void onUpdateDateSuccess();

        public void onUpdateFreqSuccess();

        public void onLocationSuccess();

        /**
         * For an error that carries a response body, getLocation calls this before
         * onDriverUpdateFailed, so a listener can receive both for one request.
         */
        public void onLocationFailed();

        /**
         * httpCode is -1 when the device was offline or no response came back; otherwise it comes
         * from the error model built from the response.
         */
        public void onDriverUpdateFailed(int httpCode, String errorMessage);

    }

    /**
     * The null checks always pass because the fields are new. The context is kept for string
     * lookups, the dialog and preference reads. If the context cannot show a dialog,
     * showProgressBar logs the failure and the request still goes out.
     */
    public UpdateDriverHelper(DriverUpdateCallBack callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sends jsonObject as the body of a PUT to drivers/{templateId}/update-driver-name under the
     * stored base URL. For example, a base URL ending in v1/ and templateId 42 give a path ending
     * in v1/drivers/42/update-driver-name.
     */
    public void updateName(JSONObject jsonObject, String templateId) {
        // Runs before the URL is built because the next lines read BASE_URL, and an empty value
        // would give only the relative path drivers/42/update-driver-name.
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers/" + templateId + "/update-driver-name";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    // A reply whose success flag is false produces no callback, so the caller sees
                    // only the dialog close.
                    if (response.getBoolean("success")) {
                        callback.onUpdateNameSuccess();
                    }
                } catch (JSONException e) {
                    // This path is reached when the success key is missing or is neither a boolean
                    // nor the text true or false. The dialog is already hidden and no callback
                    // fires.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Errors that carry a response body are reported from the error model. Timeouts and
                // dropped connections have no networkResponse and are reported with -1. A response
                // without a body is not reported.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        new String(error.networkResponse.data, "UTF-8");
                        // The error model supplies the HTTP code and message. Any exception from
                        // building it or from the callback is logged and swallowed, so the caller
                        // then gets no failure callback.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        // Connectivity is checked only after the request object exists. When offline, the request
        // is dropped and the failure is reported before this method returns, so the callback can
        // run while the caller is still inside the call.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // The callback runs while the dialog shown above is still visible; the dialog is
            // hidden right after.
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a PUT to drivers/{templateId}/add-phone-number on the stored base URL. Success is
     * reported through onUpdateNameSuccess, and failures follow the same rules as updateName.
     */
    public void addNumber(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers/" + templateId + "/add-phone-number";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onUpdateNameSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a POST to trips/{templateId}/start-tracking on the v3 form of the base URL. Success
     * goes to onStartTripSuccess.
     */
    public void stratTrack(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        // String.replace changes every occurrence of v1 in the base URL, not only the version
        // segment. A base URL ending in api/v1/ becomes api/v3/ followed by
        // trips/42/start-tracking.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + templateId + "/start-tracking";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onStartTripSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }
    /**
     * Sends a POST to trips/{templateId}/stop-tracking on the v3 form of the base URL. Success
     * also goes to onStartTripSuccess, so the callback alone does not tell whether a start or a
     * stop completed.
     */
    public void stopTrack(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1","v3") + "trips/" + templateId + "/stop-tracking";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onStartTripSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a PUT to phone-tracking/{templateId}/update-tracking on the unmodified base URL.
     * Success goes to onUpdateDateSuccess.
     */
    public void updateEndDate(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + templateId + "/update-tracking";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onUpdateDateSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a PUT to phone-tracking/{templateId}/update-frequency on the unmodified base URL.
     * Success goes to onUpdateFreqSuccess.
     */
    public void updateFrequency(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + templateId + "/update-frequency";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onUpdateFreqSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a PUT, not a GET, with jsonObject as the body, to trips/{templateId}/get-location on
     * the v3 form of the base URL. Unlike the other methods, it also reports a missing success key
     * and any Volley error through onLocationFailed. A reply whose success flag is false still
     * gets no callback.
     */
    public void getLocation(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + templateId + "/get-location";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onLocationSuccess();
                    }
                } catch (JSONException e) {
                    // Here onLocationFailed runs before the dialog is hidden, the same order as on
                    // the error path.
                    callback.onLocationFailed();
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This runs before the error is inspected, so it fires for every Volley error. An
                // error with a response body then also gets onDriverUpdateFailed. An error without
                // a network response gets only this call, because this listener has no -1 branch.
                callback.onLocationFailed();
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // When offline, this method reports onDriverUpdateFailed with -1 and never calls
            // onLocationFailed.
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends a PUT to trips/{templateId}/update-driver on the unmodified base URL. Success is
     * reported through onUpdateNameSuccess.
     */
    public void updateDriverMobileNumber(JSONObject jsonObject, String templateId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + templateId + "/update-driver";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    if (response.getBoolean("success")) {
                        callback.onUpdateNameSuccess();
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
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDriverUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDriverUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Fills the shared static BASE_URL from the pref_base_url preference only while BASE_URL is
     * empty. Once it holds a value, a changed preference is not picked up. If the preference is
     * also absent, the default empty string leaves BASE_URL empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Public so callers can check connectivity themselves. It rebuilds the availability helper if
     * the helper is null.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Builds the dialog once, so that touches outside it do not close it, and shows it only when
     * it is not already showing, so overlapping requests use one dialog. Any failure, such as a
     * context that cannot host a window, is logged, and the request goes ahead without a dialog.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null && !progress.isShowing()) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing. Several paths call this
     * twice, such as the response listener followed by its JSON catch, and the second call has no
     * effect. Exceptions from dismiss are printed and not rethrown.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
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
}
