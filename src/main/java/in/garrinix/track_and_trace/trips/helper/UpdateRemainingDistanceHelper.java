/*
 * Reports the remaining distance to the server with a PUT to the fixed path
 * phone-tracking/remaining-distance and passes the result to a RemainingDistanceListener.
 * updateRemDistance resolves the base URL, shows a progress dialog and builds the request with the
 * inner listeners. When online it queues the request on the shared PrivateExchange queue; when
 * offline it fails straight away. The listeners close the dialog and map the server's reply or the
 * Volley error to the success or failed callback. Exceptions caught in the error listener are both
 * printed and sent to logException.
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

public class UpdateRemainingDistanceHelper {
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    private Context context;
    private RemainingDistanceListener remainingDistanceListener;
    /**
     * One dialog per helper, created on first show and reused across calls.
     */
    private ProgressDialog progress;

    public interface RemainingDistanceListener {
        void onRemainingDistanceSuccess();

        /**
         * error is the network-unavailable string, the reply's error_message, or a raw error body.
         */
        void onRemainingDistanceFailed(String error);
    }

    /**
     * The listener must be non-null, because the offline branch of updateRemDistance calls it
     * without checking.
     */
    public UpdateRemainingDistanceHelper(RemainingDistanceListener timeSlotListener, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.remainingDistanceListener = timeSlotListener;
    }

    /**
     * The URL has no trip or id segment, so the caller's jsonObject is the whole payload. The
     * dialog is shown first, which is why the offline branch hides it after reporting.
     */
    public void updateRemDistance(JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "phone-tracking/remaining-distance" ;

        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().PUT_Request(
                new UpdateRemainingDistanceHelper.AddCredentialsResponseListener(),
                new UpdateRemainingDistanceHelper.AddCredentialsErrorListener(),
                url,
                jsonObject);

        // When offline, the built request is dropped and no listener runs, so the failure is
        // reported here.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            remainingDistanceListener.onRemainingDistanceFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Leaves BASE_URL alone unless it is empty, in which case it loads the saved "pref_base_url".
     * If that was never saved, BASE_URL stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the checker when the field is null before asking it, so the method works on its
     * own.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog cannot be dismissed by tapping outside, and isShowing keeps overlapping calls
     * from showing it again. Failures are printed and logged, not thrown.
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
        }catch (Exception e){
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Does nothing when no dialog is showing, so both the offline branch and the listeners may
     * call it. Exceptions are printed and swallowed.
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


    // Response from server
    public class AddCredentialsResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {

            hideProgressBar();
            JSONObject jsonObject = (JSONObject) response;
            Log.d("Organization List", jsonObject.toString());
            try {

                // success is read as text and compared ignoring case, so "true" and "TRUE" both
                // mean success. Every other value, including "false", goes to the failure branch.
                String isSuccess = jsonObject.getString("success");

                if (isSuccess.equalsIgnoreCase("true")){
                    if (remainingDistanceListener!=null)
                        remainingDistanceListener.onRemainingDistanceSuccess();
                      }
                else {
                    // error_message is required on the failure branch. If it or success is
                    // missing, the JSONException is only printed and the listener is not called.
                    // When success is an empty string, the message is also logged under the Debug
                    // tag before being passed on.
                    String error = jsonObject.getString("error_message");
                    if (isSuccess.equalsIgnoreCase("")) {
                        Log.d("Debug", error);
                    }
                    if (remainingDistanceListener!=null)
                        remainingDistanceListener.onRemainingDistanceFailed(error);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // error response from server
    class AddCredentialsErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog closes for every error. A body is decoded as UTF-8 and passed on unparsed;
            // an error without a network response passes the network message, and a response
            // without a body is not passed on.
            hideProgressBar();
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    if (remainingDistanceListener!=null)
                        remainingDistanceListener.onRemainingDistanceFailed(responseBody);
                } catch (UnsupportedEncodingException errorr) {
                    errorr.printStackTrace();
                    PrivateExchange.getmInstance().logException(errorr);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                }
            } else if (remainingDistanceListener != null && (error == null || error.networkResponse == null)) {
                remainingDistanceListener.onRemainingDistanceFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

}
