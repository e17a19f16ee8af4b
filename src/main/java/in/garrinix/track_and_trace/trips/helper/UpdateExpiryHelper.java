/*
 * Asks the backend to extend the validity of a trip identified by ewbNumber and passes the
 * resulting trip id and expiry date to a callback. updateExpiryDate loads the shared base URL if
 * it is empty and builds a PUT to trips/{ewbNumber}/extend-validity with the given body. It queues
 * the request only when the network is available; otherwise it reports the failure at once. The
 * response listener reads data._id and data.eWayBillDetails.expiryDate from the reply, and errors
 * are turned into a code and message through the error model.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;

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

public class UpdateExpiryHelper {

    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * Called from the Volley listeners and, when offline, directly from inside updateExpiryDate
     * before it returns.
     */
    private ExpiryUpdtaeCallback callback;

    /**
     * Success is reported only when the response carries a data object. Failure gets -1 when
     * offline, when no response came back or when the server declines the update, and
     * otherwise the HTTP code from the error model.
     */
    public interface ExpiryUpdtaeCallback {
        public void onExpiryDateUpdtae(String tripId, String expiryDate);

        public void onExpiryUpdateFailed(int httpCode, String error);
    }

    public UpdateExpiryHelper(ExpiryUpdtaeCallback callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * ewbNumber is placed directly into the path. For example, ewbNumber 123 gives the base URL
     * followed by trips/123/extend-validity, with no v3 substitution.
     */
    public void updateExpiryDate(String ewbNumber, JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/"+ewbNumber+"/extend-validity";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                  // Both values start empty so the success callback still fires when data lacks
                  // _id or the nested expiry date. For example, data {"_id":"t1"} gives tripId t1
                  // and an empty expiryDate.
                  String expiryDate = "";
                  String tripId = "";
                  if(response.getBoolean("success")) {
                      // The instanceof check also rejects a JSON null or an array under "data". In
                      // that case no callback fires. When success is false, the failure callback
                      // fires.
                      if(response.has("data") && (response.get("data") instanceof JSONObject)) {
                          JSONObject data = response.getJSONObject("data");
                          // An eWayBillDetails that is absent or not an object leaves expiryDate
                          // empty and does not stop the callback.
                          if(data.has("eWayBillDetails") && (data.get("eWayBillDetails") instanceof JSONObject)) {
                              JSONObject eWayBillDetails = data.getJSONObject("eWayBillDetails");
                              if(eWayBillDetails.has("expiryDate"))
                                  expiryDate = eWayBillDetails.getString("expiryDate");
                          }
                          if(data.has("_id"))
                              tripId = data.getString("_id");
                          callback.onExpiryDateUpdtae(tripId, expiryDate);
                      }
                  } else
                      callback.onExpiryUpdateFailed(-1, response.toString());
                } catch (JSONException e) {
                    // This path is reached when the success key is missing or is neither a boolean
                    // nor the text true or false. No callback fires.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Errors without a network response, such as timeouts, are reported with -1. A
                // response without a body produces no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        // Any exception from building the error model or from the callback is
                        // logged, and no failure callback follows it.
                        callback.onExpiryUpdateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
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
                    callback.onExpiryUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, jsonObject);
        // When offline, the request object is dropped and the failure is reported before this
        // method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onExpiryUpdateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            // The shared static BASE_URL is filled from preferences only while it is empty, so
            // later changes to the preference are not read once it is set.
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Rebuilds the availability helper if it is null, then reports whether the network is
     * available.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }
}
