/*
 * Asks the server to create a share link for a trip and returns the resulting data object through
 * ShareTripCallBack. getUUId POSTs the caller's JSON body to a v3 path derived from the shared
 * base URL. It shows a blocking progress dialog until one of the two inner listeners runs, or
 * fails at once when offline. Both listeners close the dialog first, then report success with the
 * data object or failure with a message or raw error body.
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

public class ShareLinkHelper {


    /**
     * Receives both outcomes; set once in the constructor.
     */
    private ShareTripCallBack shareTripCallBack;
    /**
     * Created lazily and reused for every request made through this helper.
     */
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * The context must be able to host a dialog; both null checks always create fresh instances,
     * since the fields start null.
     */
    public ShareLinkHelper(ShareTripCallBack shareTripCallBack, Context context) {
        super();
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.shareTripCallBack = shareTripCallBack;
    }

    /**
     * The base URL's "v1" text is replaced with "v3" before the path is appended, so a base ending
     * in /v1/ yields .../v3/trips/share-link/create. String.replace changes every occurrence, and
     * a base without v1 is used unchanged.
     */
    public void getUUId(JSONObject newJobPostRequest) {
        checkUrl();
        showProgressBar();

        String url = PrivateExchange.BASE_URL.replace("v1","v3")+"trips/share-link/create";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the network message is delivered synchronously, the dialog is closed, and
            // the built request is never queued.
            shareTripCallBack.onShareLinkUUIDFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Must run before the URL is built, since the replace and concatenation read the static base
     * directly; an empty stored value leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
    }


    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the dialog only when it is not already visible; errors are printed and logged through
     * PrivateExchange.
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
     * Swallows dismiss errors so the listeners always reach their callbacks.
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

    /**
     * Forwards the UTF-8 error body; with no response or no body it returns without any callback.
     */
    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            if (error == null
                    || error.networkResponse == null
                    || error.networkResponse.data == null)
                return;
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                if (shareTripCallBack != null) {
                    shareTripCallBack.onShareLinkUUIDFailed(body);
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
     * success is read as a string, so both a boolean true and the text "true" in any case match;
     * anything else, including false, takes the failure branch. getJSONObject throws when data is
     * missing or not an object, and that exception is printed with no callback.
     */
    public class AddCredentialsResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject loginResponse = (JSONObject) response;
            Log.d("Organization List", loginResponse.toString());
            try {
                String success = loginResponse.getString("success");

                if (success.equalsIgnoreCase("true")) {
                    JSONObject jsonObject = loginResponse.getJSONObject("data");


                    if (jsonObject != null) {
                        if (shareTripCallBack != null) {
                            shareTripCallBack.onUUIDSuccess(jsonObject);
                        }

                    }
                } else {
                    // error_message is read before anything else on this branch, so a reply
                    // lacking it throws and the callback is skipped.
                    String errorMessage = loginResponse.getString("error_message");
                    // An empty success value is additionally logged with the message.
                    if (success.equalsIgnoreCase("")) {
                        Log.d("Debug", errorMessage);
                    }
                    if (shareTripCallBack != null) {
                        shareTripCallBack.onShareLinkUUIDFailed(errorMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * onUUIDSuccess receives the reply's data object unparsed.
     */
    public interface ShareTripCallBack {
        void onUUIDSuccess(JSONObject jsonObject);
        void onShareLinkUUIDFailed(String errorMsg);
    }

}
