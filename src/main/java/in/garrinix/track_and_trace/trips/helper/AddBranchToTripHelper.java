/*
 * Sends a JSON body by POST to a trip's add-branch endpoint and reports the result to an
 * OnBranchAddListener. AddBranch first restores the shared PrivateExchange base URL from
 * preferences if it is empty. It then shows a modal progress dialog, builds the request with this
 * class's two listeners, and queues it only when the network check passes; otherwise it reports
 * failure at once. Each listener closes the dialog before it calls back, so the dialog stays up
 * from the call until a reply, an error, or the offline path.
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

public class AddBranchToTripHelper {
    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Created on the first showProgressBar call and then reused, so one dialog serves each later
     * request made through this helper.
     */
    private ProgressDialog progress;
    private OnBranchAddListener addDriverCallBack;

    public AddBranchToTripHelper(OnBranchAddListener addDriverCallBack, Context context) {
        // The fields have no initializers, so both checks pass and the preference store and
        // network checker are always created here.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.addDriverCallBack = addDriverCallBack;
    }

    public void AddBranch(JSONObject jsonObject, String id){

        checkUrl();
        showProgressBar();
        // The v3 trip API is reached by turning every v1 in the base URL into v3. For example, a
        // base ending in api/v1/ with id 42 gives api/v3/trips/42/add-branch-to-trip.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/" + id + "/add-branch-to-trip";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new
                AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // When offline, the listener is told synchronously, before AddBranch returns, and the
            // dialog shown above is closed.
            addDriverCallBack.OnBranchAddFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * If the shared base URL is empty, it is restored from the pref_base_url key in my_prefs. If
     * that key is missing, the empty default leaves the URL empty.
     */
    private void checkUrl() {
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
            // The isShowing check keeps a second call from showing the dialog again.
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
     * Exceptions raised while dismissing are printed and swallowed, so the listener callback that
     * follows still runs.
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

            // Failures without a network response, such as timeouts or lost connections, are
            // reported to the listener as a network error.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    // This decoded body is not used. The message passed on comes from the
                    // ErrorModel that NetworkErrorHandler builds from the same error.
                    String response = new String(error.networkResponse.data, "UTF-8");

                    if (addDriverCallBack != null) {
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        addDriverCallBack.OnBranchAddFailed(errorModel.getErrorMessage());


                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (addDriverCallBack != null && (error == null || error.networkResponse == null)) {
                addDriverCallBack.OnBranchAddFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    /**
     * Success is reported only when success is true and data holds a message. Any other reply
     * closes the dialog without calling the listener.
     */
    public class AddCredentialsResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            hideProgressBar();

            JSONObject res = (JSONObject) response;

            try {
                if (res.has("success") && res.getBoolean("success") && res.has("data")){
                    JSONObject data = res.getJSONObject("data");
                    if (data.has("message")){
                        String message = data.getString("message");
                        addDriverCallBack.OnBranchAdded(message);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
    /**
     * OnBranchAdded receives data.message from a successful reply. OnBranchAddFailed receives
     * either the network-unavailable text or an ErrorModel message.
     */
    public interface OnBranchAddListener{
        void OnBranchAdded(String message);
        void OnBranchAddFailed(String message);
    }



}
