/*
 * Changes the frequency type of one trip with a PUT and reports the result to a TimeSlotListener.
 * updateTimeSlot resolves the base URL, rewrites it to the v3 path and shows a progress dialog. It
 * then queues the request, built with the inner listeners, on the shared PrivateExchange queue, or
 * reports the network error at once when offline. The listeners close the dialog and turn the
 * reply's success flag or the Volley error into one callback. The dialog and listener fields are
 * shared between the request path and the callbacks.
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

public class UpdateTimeSlotFrequencyHelper {
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    private Context context;
    private TimeSlotListener timeSlotListener;
    /**
     * Created on first show and reused, so one dialog serves every call on this helper.
     */
    private ProgressDialog progress;

    public interface TimeSlotListener {
        void onTimeSlotSuccess();

        /**
         * error carries the network-unavailable text, the reply's error_message, or a raw error
         * body.
         */
        void onTimeSlotFailed(String error);
    }

    /**
     * The listener must be non-null, because the offline branch of updateTimeSlot calls it
     * directly.
     */
    public UpdateTimeSlotFrequencyHelper(TimeSlotListener timeSlotListener, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.timeSlotListener = timeSlotListener;
    }

    /**
     * String.replace swaps every "v1" in BASE_URL for "v3", so a base ending "/api/v1/" with
     * tripId "42" becomes ".../api/v3/trips/42/change-frequency-type". BASE_URL itself is not
     * changed. checkUrl must run first so the rewrite works on the loaded value.
     */
    public void updateTimeSlot(JSONObject jsonObject,String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1","v3") + "trips/" +tripId+
                "/change-frequency-type" ;

        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().PUT_Request(
                new UpdateTimeSlotFrequencyHelper.AddCredentialsResponseListener(),
                new UpdateTimeSlotFrequencyHelper.AddCredentialsErrorListener(),
                url,
                jsonObject);

        // When offline the request is never queued, so neither listener fires. The dialog is
        // therefore closed here, after the failure callback.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            timeSlotListener.onTimeSlotFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Loads the saved "pref_base_url" only when BASE_URL is empty. With nothing saved, it remains
     * empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the checker if it is null before asking whether a network is available.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Taps outside do not close the dialog, and a dialog that is already visible is not shown
     * again. Exceptions are printed and logged.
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
     * Dismisses only a showing dialog, so extra calls have no effect. Exceptions are printed and
     * swallowed.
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

                // The flag is compared as text ignoring case, so "true" and "TRUE" both count as
                // success and every other value fails.
                String isSuccess = jsonObject.getString("success");

                if (isSuccess.equalsIgnoreCase("true")){
                    if (timeSlotListener!=null)
                        timeSlotListener.onTimeSlotSuccess();
                      }
                else {
                    // A missing success or error_message key throws JSONException, which is only
                    // printed, so the listener is not called. An empty success string also logs
                    // the message under the Debug tag.
                    String error = jsonObject.getString("error_message");
                    if (isSuccess.equalsIgnoreCase("")) {
                        Log.d("Debug", error);
                    }
                    if (timeSlotListener!=null)
                        timeSlotListener.onTimeSlotFailed(error);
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
            // Errors that carry a body are passed on decoded as UTF-8. Errors without a network
            // response are reported with the network error message; a response without a body
            // just closes the dialog.
            hideProgressBar();
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    if (timeSlotListener!=null)
                        timeSlotListener.onTimeSlotFailed(responseBody);
                } catch (UnsupportedEncodingException errorr) {
                    errorr.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (timeSlotListener != null && (error == null || error.networkResponse == null)) {
                timeSlotListener.onTimeSlotFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

}
