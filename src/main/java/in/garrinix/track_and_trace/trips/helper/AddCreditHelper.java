/*
 * Sends a JSON body by POST to the phone-tracking-credits/add endpoint and reports the result to
 * an AddCreditCallBack. AddCredits restores the shared base URL from preferences if it is empty,
 * shows a progress dialog, and queues the request only when the network check passes; otherwise it
 * reports failure at once. The response listener reads a success flag and passes either a plain
 * success call or the reply's error_message. The error listener passes the raw error body or the
 * network-unavailable text. Both listeners close the dialog first.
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

public class AddCreditHelper {

    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    /**
     * Every failure path checks this callback for null, except the offline branch in AddCredits.
     */
    private AddCreditCallBack addCreditCallBack;

    public AddCreditHelper(AddCreditCallBack addCreditCallBack, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.addCreditCallBack = addCreditCallBack;
    }
    public void AddCredits(JSONObject jsonObject) {

        checkUrl();
        showProgressBar();
        // Unlike the trip helpers, this request uses the base URL as stored, with no v1 to v3
        // swap.
        String url = PrivateExchange.BASE_URL + "phone-tracking-credits/add";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new
                AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // When offline, the callback runs before AddCredits returns and the dialog shown above
            // is closed again.
            addCreditCallBack.onErrorAddCredentials(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    private void checkUrl() {
        // An empty shared base URL is refilled from the pref_base_url key in my_prefs. A missing
        // key keeps it empty.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            // Skipping an already visible dialog means repeated calls share one dialog.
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
     * Dismiss failures are printed and swallowed so the callback after it still runs.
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


    class AddCredentialsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            hideProgressBar();

            // Failures that carry a body report that body. Timeouts and lost connections report
            // the network-unavailable text.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String response = new String(error.networkResponse.data, "UTF-8");

                    if (addCreditCallBack != null){
                        // The body text is passed on as the message exactly as decoded, without
                        // being parsed for a message field.
                        addCreditCallBack.onErrorAddCredentials(response);


                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (addCreditCallBack != null && (error == null || error.networkResponse == null)) {
                addCreditCallBack.onErrorAddCredentials(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    public class AddCredentialsResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();

            JSONObject res = (JSONObject) response;
            // The full reply is written to the debug log before it is parsed.
            Log.d("Organization List", res.toString());
            try {
                // Android's getString turns a boolean true into the text "true", so both boolean
                // and string flags pass the comparison below. A missing success key throws
                // JSONException, which is printed, and no callback runs.
                String success = res.getString("success");

                if (success.equalsIgnoreCase("true")) {

                        if (addCreditCallBack != null) {
                            addCreditCallBack.addOnAddCredentials();
                        }

                } else {
                    // A reply whose flag is not "true" must carry error_message. If it is absent,
                    // getString throws and the callback is never called.
                    String error_message = res.getString("error_message");
                    // Only an empty success value is logged under the Debug tag. Every value other
                    // than "true" still reaches onErrorAddCredentials.
                    if (success.equalsIgnoreCase(""))
                        Log.d("Debug", error_message);
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onErrorAddCredentials(error_message);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
    /**
     * addOnAddCredentials carries no data. onErrorAddCredentials receives the error_message field,
     * a raw error body, or the network-unavailable text.
     */
    public interface AddCreditCallBack{
        void addOnAddCredentials();
        void onErrorAddCredentials(String message);
    }



}
