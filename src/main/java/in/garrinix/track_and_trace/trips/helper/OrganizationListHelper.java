/*
 * Requests per-company statistics from phone-tracking/by-company-stats and passes the raw JSON
 * reply to an OnOrganizationListCallBack. Unlike the other helpers, it shows no dialog and takes
 * the base URL from PrivateExchange.getBaseUrl() without restoring it from preferences. When
 * offline it does nothing at all. Success hands over the whole response object, and failures carry
 * no details.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.PrivateExchange;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizationListHelper {
    Context context;
    OnOrganizationListCallBack onOrganizationListCallBack;

    public OrganizationListHelper(Context context, OnOrganizationListCallBack callBack) {
        this.context = context;
        this.onOrganizationListCallBack = callBack;
    }

    /**
     * When the network is unavailable the request is dropped and neither callback runs, so the
     * caller gets no signal.
     */
    public void getOrganizationListFromAPI() {
        String url = PrivateExchange.getBaseUrl() + "phone-tracking/by-company-stats";
        NetworkAvailability networkAvailability = new NetworkAvailability(context);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new OrganizationListResponseListener(), new OnOrganizationListErrorListener(), url);
        if (networkAvailability.isNetworkAvailable()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        }
    }

    private class OnOrganizationListErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Only errors that carry a response body reach onFailure; errors without a response,
            // such as timeouts, produce no callback.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String jsonError = new String(error.networkResponse.data, "UTF-8");
                    if (onOrganizationListCallBack != null) {
                        onOrganizationListCallBack.onFailure();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException nullPointerException) {
                    nullPointerException.printStackTrace();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private class OrganizationListResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            Log.d("Organization List", jsonObject.toString());
            try {
                // success is read as text and matched against "true" in any letter case; any other
                // value, including false, takes the failure branch.
                String successValue = jsonObject.getString("success");
                if (successValue.equalsIgnoreCase("true")) {
                    if (onOrganizationListCallBack != null) {
                        onOrganizationListCallBack.onSuccess(response);
                    }
                } else {
                    // error_message is required on failure; without it getString throws and the
                    // catch prints a trace with no callback. The debug log runs only when success
                    // is an empty string.
                    String errorMessage = jsonObject.getString("error_message");
                    if (successValue.equalsIgnoreCase("")) {
                        Log.d("Debug", errorMessage);
                    }
                    if (onOrganizationListCallBack != null) {
                        onOrganizationListCallBack.onFailure();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public interface OnOrganizationListCallBack {
        /**
         * Receives the unchanged JSONObject typed as Object, so the caller must cast and parse it.
         */
        void onSuccess(Object response);

        void onFailure();
    }
}
