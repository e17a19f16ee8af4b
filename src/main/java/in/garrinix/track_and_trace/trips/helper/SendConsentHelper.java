/*
 * Posts a consent request for a trip share link and reports the result to a SendConsentListener.
 * SendConsent loads the base URL if needed, shows a wait dialog, and queues the POST only when
 * online. It uses two inner listener classes that share the helper's dialog and listener. A
 * successful reply can yield a success message, a WhatsApp consent status for a tracking source,
 * or both. Failures carry only a message, with no HTTP code.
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

public class SendConsentHelper {
    private Context context;
    private SendConsentListener sendConsentListener;
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;

    /**
     * Both fields are still null here, so each instance always creates its own StorageUtils and
     * NetworkAvailability.
     */
    public SendConsentHelper(SendConsentListener sendConsentListener, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.sendConsentListener = sendConsentListener;
    }

    public void SendConsent(JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        // Every v1 in the base becomes v3 before trips/share-link/consent is added. Unlike the
        // other trip URLs, this one has no id in the path.
        String URL = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + "share-link/consent";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new SendConsentResponseListener(),
                new SendConsentErrorListener(), URL, jsonObject);

        // The dialog is already showing, so the offline branch reports failure and then hides the
        // dialog.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            sendConsentListener.onSendConsentFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * The raw Listener type hands over an Object. The cast to JSONObject matches what a
     * JsonObjectRequest delivers.
     */
    public class SendConsentResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject jsonObject = (JSONObject) response;
            Log.d("consent response", jsonObject.toString());
            try {
                // has() is checked first so that a body without "success" is reported as a
                // failure instead of throwing.
                if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                    // data.message fires onSendConsentSuccess, and data.data then fires
                    // onWhatsAppConsentStatus. One reply can therefore fire both, with success
                    // first. data holding neither fires nothing.
                    if (jsonObject.has("data")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.has("message")) {
                            String message = dataObject.getString("message");
                            sendConsentListener.onSendConsentSuccess(message);
                        }
                        if (dataObject.has("data")) {
                            JSONObject object = dataObject.getJSONObject("data");
                            String trackingSourceId = null;
                            String whatsAppConsentLinkStatus = null;
                            if (object.has("trackingSourceId")) {
                                trackingSourceId = object.getString("trackingSourceId");
                            }
                            if (object.has("whatsAppConsentLinkStatus")) {
                                whatsAppConsentLinkStatus = object.getString("whatsAppConsentLinkStatus");
                            }
                            // A status without a tracking id, or a tracking id without a status,
                            // is not reported.
                            if (trackingSourceId != null && whatsAppConsentLinkStatus != null)
                                sendConsentListener.onWhatsAppConsentStatus(trackingSourceId, whatsAppConsentLinkStatus);
                        }

                    }
                } else {
                    sendConsentListener.onSendConsentFailed(jsonObject.optString("message"));
                }
            } catch (JSONException e) {
                // A malformed field ends here with no callback; the dialog was hidden at the top.
                e.printStackTrace();

            }
        }
    }

    /**
     * Only the message from NetworkErrorHandler is passed on. Exceptions are printed, and no
     * callback follows.
     */
    class SendConsentErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            hideProgressBar();
            String responseBody;
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                try {
                    responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                    Log.d("error", responseBody);
                    if (sendConsentListener != null) {
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(volleyError, context);
                        sendConsentListener.onSendConsentFailed(errorModel.getErrorMessage());
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (sendConsentListener != null && (volleyError == null || volleyError.networkResponse == null)) {
                sendConsentListener.onSendConsentFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    private void checkUrl() {
        // Reloads pref_base_url from my_prefs only while the shared base URL is empty. It must run
        // before the URL is built.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));

        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates one dialog per instance and shows it only when it is not already showing. An
     * exception is logged, and the request still proceeds.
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
     * Dismisses only a dialog that is showing, so both listeners and the offline branch can call
     * it without a check.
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

    /**
     * onWhatsAppConsentStatus is only ever called after a successful reply and never without both
     * values.
     */
    public interface SendConsentListener {
        void onSendConsentSuccess(String message);

        void onSendConsentFailed(String message);

        void onWhatsAppConsentStatus(String trackingSourceId, String status);
    }
}
