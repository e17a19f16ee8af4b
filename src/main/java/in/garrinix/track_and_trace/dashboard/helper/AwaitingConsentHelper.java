/*
 * Requests the total behind trips/total-active-vehicles, optionally limited to one branch, and
 * hands the raw data value to AwaitingConsentCallBack as text. getAwaitingConsent makes sure the
 * base URL is loaded, appends the branch filter when the constructor was given a branch, and
 * queues an authenticated GET only when a network is available. Results are not stored; the
 * callback receives them directly.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class AwaitingConsentHelper {
    private Context context;
    private AwaitingConsentCallBack callback;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    Branch branch;

    public AwaitingConsentHelper(AwaitingConsentCallBack callback, Context context,Branch branch) {
        this.context = context;
        this.callback = callback;
        this.branch = branch;
    }

    public void getAwaitingConsent() {
        checkUrl();
        // info stays empty, so addBranchtoUrl is told no query exists yet and starts one with a
        // question mark; with branch id b1 the URL ends in total-active-vehicles?branchId=b1.
        String mGetUrl = PrivateExchange.BASE_URL + "trips/total-active-vehicles" ;
        String info = "";
        if (branch != null){
            mGetUrl = addBranchtoUrl(mGetUrl,info.length()>0);
        }
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // When success is false neither callback is called, and a missing success key
                    // only prints a JSONException.
                    if (response.getBoolean("success")){
                        if (response.has("data")){
                            // data is read as a string and passed on unparsed, so the callback
                            // converts it if it needs a number.
                            String   data = response.getString("data");
                            callback.OnAwaitingConsentSuccess(data);

                        }else {
                            // A response flagged as successful but without data reports code -1
                            // and an empty message.
                            callback.OnAwaitingConsentFailed(-1,"");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    String json;
                    try {
                        json = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        // Couldn't properly decode data to string
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Transport errors become a failure callback with the HTTP code and message chosen
                // by NetworkErrorHandler.
                ErrorModel errorMessageModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.OnAwaitingConsentFailed(errorMessageModel.getHttpCode(), errorMessageModel.getErrorMessage());
            }
        }, mGetUrl);
        // Without a network nothing is queued and failure is reported at once with code -1.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.OnAwaitingConsentFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Reloads the static BASE_URL from the my_prefs value pref_base_url when it is empty; it must
     * run before the URL is built.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils mStorageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(mStorageUtils.getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar(){
        try {
            // One dialog is created lazily and reused, and a touch outside it does not dismiss it;
            // errors while showing it are printed and logged.
            if(progress==null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);;
            }
            if (progress != null) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void hideProgressBar(){
        try {
            if(context!=null) {
                try {
                    // Only a dialog that exists and is showing is dismissed.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds branchId after & when info says the URL already has a query, and after ? otherwise; a
     * null branch or null id returns the URL unchanged.
     */
    private String addBranchtoUrl(String url,boolean info){
        if(branch!=null && branch.get_id()!=null) {
            if (info) {
                url = url + "&branchId=" + branch.get_id();
            } else {
                url = url + "?branchId=" + branch.get_id();
            }
        }
        return url;
    }

    public interface AwaitingConsentCallBack{
        void OnAwaitingConsentSuccess(String respCount);
        void OnAwaitingConsentFailed(int errorCode, String message);
    }
}
