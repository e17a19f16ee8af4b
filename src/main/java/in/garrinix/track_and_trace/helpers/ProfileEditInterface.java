/*
 * Loads and updates the current user's profile through the shared request queue, reporting results
 * through an editAction callback. ongetData shows a blocking progress dialog and GETs "users/self"
 * with authentication. It caches the raw reply in the "my_prefs" store under "pref_self_string"
 * and then passes it on. onEditData serialises a Self model with Gson and PUTs it to
 * "users/self/". Both first call checkUrl, so an empty base URL is refilled from stored
 * preferences, and both queue their request only when the network is reported available.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Self;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditInterface {
    private editAction callBack;
    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Created on first show and reused. Every path of ongetData ends in hideProgressBar;
     * onEditData shows no dialog.
     */
    private ProgressDialog progress;

    public ProfileEditInterface(editAction callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
        // Creates the preference store and connectivity checker once, before any request method
        // can use them.
        initializeSupportingFunctions();
    }

    public void ongetData() {
        showProgressBar();
        checkUrl();
        // Read after checkUrl so a base URL restored from preferences is used; if none was stored
        // either, the URL is just "users/self".
        String baseUrl = PrivateExchange.BASE_URL;
        String url = baseUrl + "users/self";
        JsonObjectRequest getRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                // The reply is cached before the callback runs, so code reading "pref_self_string"
                // from onSuccess already sees the new value.
                storageUtils.setValue("pref_self_string", response.toString());
                callBack.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // When the server sent a body, that body decoded as UTF-8 is the error text.
                // Errors without a response body, such as timeouts, are reported as "Network
                // Unavailable" even when the network is up.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    int status = error.networkResponse.statusCode;
                    try {
                        String data = new String(error.networkResponse.data, "UTF-8");
                        callBack.onFailure(-1, data);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    callBack.onFailure(-1, "Network Unavailable");
                }
            }
        }, url);

        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(getRequest);
        else {
            // The dialog shown at the start must be dismissed here too, because no listener will
            // run for a request that was never queued.
            hideProgressBar();
            callBack.onFailure(-1, "Network Unavailable");
        }

    }

    private void checkUrl() {
        // Only an empty base URL triggers the lookup, and a missing stored value leaves it empty.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils prefs = new StorageUtils(context, "my_prefs");
            String baseUrl = prefs.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    //Network Availability
    private boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void initializeSupportingFunctions() {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
    }


    private void showProgressBar() {
        // Repeated calls reuse one dialog, so overlapping requests share it and the first reply to
        // arrive dismisses it.
        if (this.progress == null) {
            this.progress = new ProgressDialog(context);
            this.progress.setCanceledOnTouchOutside(false);
        }
        if (this.progress != null) {
            this.progress.setMessage(context.getResources().getString(R.string.please_wait));
            this.progress.show();
        }
    }

    private void hideProgressBar() {
        if (this.progress != null) {
            // dismiss can throw when the dialog's window is already gone by the time a reply
            // arrives; the exception is only printed.
            try {
                if (this.progress.isShowing()) {
                    this.progress.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEditData(Self self) {
        checkUrl();
        String baseUrl = PrivateExchange.getBaseUrl();
        String url = baseUrl + "users/self/";
        Gson gson = new Gson();
        // The Gson output is reparsed into a JSONObject because the request helper takes one; if
        // reparsing fails, the empty object made above is sent.
        String json = gson.toJson(self);
        JSONObject postJson = new JSONObject();
        try{
            postJson=new JSONObject(json);
        }catch (JSONException e){
            e.printStackTrace();
        }
        JsonObjectRequest postRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without a "data" key triggers no callback at all. A "data" value that is
                // not an object goes to onEditFailure with the exception message.
                if (response.has("data")){
                    try{
                        JSONObject res= response.getJSONObject("data");
                        callBack.onEditSuccess(res);
                    }catch (Exception e){
                        e.printStackTrace();
                        callBack.onEditFailure(-1,e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same body-as-error-text rule as ongetData. If decoding or the callback itself
                // throws, the exception is only logged and no failure callback follows.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String data = new String(error.networkResponse.data, "UTF-8");
                        callBack.onEditFailure(-1, data);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException nue) {
                        nue.printStackTrace();
                        PrivateExchange.getmInstance().logException(nue);
                    } catch (Exception me) {
                        me.printStackTrace();
                        PrivateExchange.getmInstance().logException(me);
                    }

                } else {
                    // Here the no-body case uses the localised network-unavailable string rather
                    // than a literal.
                    callBack.onEditFailure(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, postJson);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(postRequest);
        else
            callBack.onEditFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    public interface editAction {

        //For Get Method
        void onSuccess(JSONObject response);

        /**
         * errorCode is -1 everywhere in this class; the HTTP status is not passed through.
         */
        void onFailure(int errorCode, String error);

        //For Edit Action
        void onEditSuccess(JSONObject response);

        /**
         * Receives the decoded error body, the network-unavailable string, or an exception
         * message, always with code -1.
         */
        void onEditFailure(int errorCode, String error);
    }
}
