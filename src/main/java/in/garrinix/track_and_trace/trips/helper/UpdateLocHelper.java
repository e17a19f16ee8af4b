/*
 * Sends a trip's location update to the server as a PUT and reports results to an
 * UpdateLocCallBack. updateLocation first fills in the base URL if it is empty and shows a
 * blocking progress dialog. It then builds the request with the two inner listeners and either
 * queues it on the shared PrivateExchange request queue or reports the offline message at once.
 * The listeners run later, close the same dialog and turn the server's reply or error into one of
 * the two callback methods. The dialog and callback are per-instance state shared by the request
 * path and the listeners.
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

public class UpdateLocHelper {
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    private Context context;
    private UpdateLocCallBack updateLocCallBack;
    /**
     * Created on first show and reused for later requests from this helper, so repeated calls do
     * not stack dialogs.
     */
    private ProgressDialog progress;

    /**
     * The failure text is the network-unavailable string, the reply's error_message, or a raw
     * error body.
     */
    public interface UpdateLocCallBack {
        void onUpdateLocSuccess();

        void onUpdateLocFailed(String error);
    }

    /**
     * context must stay usable until the request finishes, because the dialog and the string
     * lookups in the listeners both use it.
     */
    public UpdateLocHelper(UpdateLocCallBack updateLocCallBack, Context context) {
        if (storageUtils==null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.updateLocCallBack = updateLocCallBack;
    }

    /**
     * endPoint is placed between "trips/" and "/update-trip-locations", so endPoint "42" gives
     * BASE_URL + "trips/42/update-trip-locations". The dialog is shown before the connectivity
     * check, so the offline branch must close it after the failure callback.
     */
    public void updateLocation(JSONObject jsonObject,String endPoint) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + endPoint + "/update-trip-locations";

        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().PUT_Request(
                new UpdateLocHelper.AddCredentialsResponseListener(),
                new UpdateLocHelper.AddCredentialsErrorListener(),
                url,
                jsonObject);

        // The request is built either way but only queued when a network is available. Otherwise
        // no listener ever runs, so the failure is reported here directly and updateLocCallBack
        // must be non-null.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            updateLocCallBack.onUpdateLocFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sets BASE_URL only when it is empty, reading the saved "pref_base_url". If nothing was
     * saved, the default leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the connectivity helper if the field is null, so this can be called on its own
     * before updateLocation.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * setCanceledOnTouchOutside(false) keeps taps outside from closing the dialog, and the
     * isShowing check stops a second show while a request is in flight. Any failure here is
     * printed and passed to logException, so the request still goes ahead.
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
     * Dismisses only a dialog that is currently showing, so calling it twice or before any show
     * does nothing. Exceptions are printed and swallowed.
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
            Log.d("loc ",jsonObject.toString());
            try {

                // getBoolean needs the success key. A missing key, or a false reply without
                // error_message, throws JSONException, which is only printed, so no callback runs
                // in that case.
                boolean isSuccess = jsonObject.getBoolean("success");

                if (isSuccess){
                    if (updateLocCallBack!=null)
                        updateLocCallBack.onUpdateLocSuccess();
                      }
                else {
                    String error = jsonObject.getString("error_message");

                    if (updateLocCallBack!=null)
                        updateLocCallBack.onUpdateLocFailed(error);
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
            // An error that carries a response body reaches the callback as raw UTF-8 text.
            // Errors with no network response report the network-unavailable message; a response
            // with no body only closes the dialog.
            hideProgressBar();
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    if (updateLocCallBack!=null)
                        updateLocCallBack.onUpdateLocFailed(responseBody);
                } catch (UnsupportedEncodingException errorr) {
                    errorr.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (updateLocCallBack != null && (error == null || error.networkResponse == null)) {
                updateLocCallBack.onUpdateLocFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }
}
