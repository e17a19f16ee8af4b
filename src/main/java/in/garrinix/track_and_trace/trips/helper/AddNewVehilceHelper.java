/*
 * Creates a vehicle by posting JSON to the vehicles endpoint through PrivateExchange's Volley
 * queue, and reports the outcome to an AddVehilceCallback. AddVehicle restores the base URL if it
 * is empty, shows a progress dialog and builds the request. It enqueues the request only when a
 * network is available, and otherwise reports failure immediately. Both listeners close the dialog
 * before calling the callback.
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

public class AddNewVehilceHelper {
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    private AddVehilceCallback callback;
    /**
     * One dialog per helper instance, created on first show and reused across calls.
     */
    private ProgressDialog progress;

    /**
     * addVehicleSuccess receives the data object of a successful reply. addVehicleFailure receives
     * an HTTP code and message, or -1 with either the raw reply text or the network-unavailable
     * string.
     */
    public interface AddVehilceCallback {
        void addVehicleSuccess(JSONObject object);

        void addVehicleFailure(int errorCode, String errorMessage);
    }

    public AddNewVehilceHelper(AddVehilceCallback callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }

    public void AddVehicle(JSONObject postObject) {
        // Must run before the URL is built, since BASE_URL is read right after; an empty base
        // would leave only "vehicles" as the URL.
        checkUrl();
        showProgressBar();
        String ENDPOINT = "vehicles";
        String url = PrivateExchange.BASE_URL + ENDPOINT;
        JsonObjectRequest addGps = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Log.d("Gps Res", response.toString());
                try {
                    // A reply without success true or without data is reported as a failure with
                    // code -1 and the whole response JSON as its message; for example, a reply of
                    // success false yields addVehicleFailure with -1 and that text.
                    if (response.getBoolean("success") && response.has("data")) {
                        JSONObject vehicleObject = response.getJSONObject("data");
                        callback.addVehicleSuccess(vehicleObject);
                    } else {
                        callback.addVehicleFailure(-1, response.toString());
                    }
                } catch (JSONException e) {
                    // Reached when success is missing or not boolean. No callback is made, so the
                    // caller hears nothing for such a reply.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // A response body goes through NetworkErrorHandler for code and message, and a
                // missing response becomes -1 with the network-unavailable text. A response with
                // null data matches neither branch and produces no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errorResponse = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.addVehicleFailure(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException ex) {
                        // Exceptions while decoding or delivering the failure are logged and not
                        // passed to the callback.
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
                    callback.addVehicleFailure(-1, context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, postObject);
        // Offline case: the failure is reported synchronously before AddVehicle returns, and the
        // dialog just shown is closed.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(addGps);
        }else{
            callback.addVehicleFailure(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Fills the static BASE_URL from the pref_base_url preference only when it is empty; a missing
     * preference leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(this.context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the shared dialog with the please-wait text unless it is already visible; failures are
     * logged through PrivateExchange.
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
     * Dismisses the dialog only if it exists and is showing, so repeated calls have no further
     * effect. Exceptions are printed and swallowed.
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
