/*
 * Sends an existing trip share link to recipients by email or SMS. sendtrip chooses the endpoint
 * from its via argument and POSTs the caller's body under the v3 form of the shared base URL. A
 * blocking dialog stays up until a listener answers, or closes at once when offline. The error
 * listener also reports the network message when no response arrived at all. The response listener
 * passes the whole reply object, not just its data, to onTripShareSuccess.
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

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTripHelper {
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * Receives both outcomes; set once in the constructor.
     */
    private ShareTripCallback shareTripCallback;

    /**
     * Both null checks always create fresh instances, since the fields start null; the context
     * must be able to host a dialog.
     */
    public ShareTripHelper(ShareTripCallback shareTripCallback, Context context) {
        super();
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.shareTripCallback = shareTripCallback;
    }

    /**
     * Only via equal to email, ignoring case, selects send-mail; any other value, such as sms or
     * an empty string, selects send-sms. via must be non-null, because equalsIgnoreCase is called
     * on it after the dialog is already showing.
     */
    public void sendtrip(JSONObject newJobPostRequest, String via) {
        checkUrl();
        showProgressBar();

        // A base ending in /v1/ becomes .../v3/, so the email path is
        // .../v3/trips/share-link/send-mail; every "v1" occurrence is replaced.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3");
        if (via.equalsIgnoreCase("email")) {
            url += "trips/share-link/send-mail";
        } else {
            url += "trips/share-link/send-sms";
        }

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new SendTripResponseListener(), new ShareTripErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the message is delivered synchronously and the built request is never
            // queued.
            shareTripCallback.onFailTripShare(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Reads the static base directly, so it has to run before the URL is built.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
    }


    /**
     * Creates the NetworkAvailability on demand if it is null, then asks for current availability.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the shared dialog only when it is not visible; outside touches don't cancel it, and
     * failures are printed and logged.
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
        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    /**
     * Dismiss errors are swallowed so each listener continues to its callback.
     */
    private void hideProgressBar() {
        try {
            if (context != null)
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ShareTripErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog is hidden first. If there is no response body, the method returns; without
            // a network response at all, the network error message is passed on first.
            hideProgressBar();

            if (error == null
                    || error.networkResponse == null
                    || error.networkResponse.data == null) {
                // A response that arrived with a null body gets no callback at all; only a missing
                // response counts as a network failure.
                if (shareTripCallback != null && (error == null || error.networkResponse == null)) {
                    shareTripCallback.onFailTripShare(context.getString(R.string.error_network_unavailable));
                }
                return;
            }
            try {
                // The raw UTF-8 body is forwarded as the failure text; decoding or callback
                // exceptions are printed only.
                String body = new String(error.networkResponse.data, "UTF-8");
                if (shareTripCallback != null) {
                    shareTripCallback.onFailTripShare(body);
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

    /**
     * success is compared as text, so a boolean true or "TRUE" both count as success; a missing
     * success or error_message key throws JSONException, which is printed with no callback.
     */
    public class SendTripResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject loginResponse = (JSONObject) response;
            Log.d("Share Trip", loginResponse.toString());
            try {
                String success = loginResponse.getString("success");

                if (success.equalsIgnoreCase("true")) {
                    shareTripCallback.onTripShareSuccess(loginResponse);
                } else {
                    String errorMessage = loginResponse.getString("error_message");
                    // Only an empty success value is also logged; other failure values go straight
                    // to the callback.
                    if (success.equalsIgnoreCase("")) {
                        Log.d("Debug", errorMessage);
                    }
                    if (shareTripCallback != null) {
                        shareTripCallback.onFailTripShare(errorMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * onTripShareSuccess gets the complete reply, including success, so the caller reads any
     * fields it needs itself.
     */
    public interface ShareTripCallback {

        void onTripShareSuccess(JSONObject jsonObject);

        void onFailTripShare(String errorMsg);
    }
}
