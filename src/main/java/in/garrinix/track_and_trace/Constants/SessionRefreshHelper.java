package in.garrinix.track_and_trace.Constants;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.Refresh;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/*
* This is a helper class for refreshing sessions
* This can be called from different activities
* to refresh the session
* */
public class SessionRefreshHelper {

    private RefreshSessionResult callback;
    private Context context;
    private String refreshToken;
    private String accessToken;
    private StorageUtils storageUtils;
    private String url;
    private NetworkAvailability networkAvailability;

    private boolean isBlockingCall;

    public SessionRefreshHelper(Context context, RefreshSessionResult callback) {
        this.context = context;
        this.callback = callback;
        // The URL is fixed at construction, so a later change to BASE_URL does not reach this
        // helper.
        this.url = PrivateExchange.BASE_URL + "oauth/token";
        storageUtils = new StorageUtils(context);
    }

    /*
    * call the refresh session in blocking mode
    * the definition will be executed in same
    * thread in which it is called
    * */
    public String refreshSessionBlocking() {

        JSONObject mRequestObject = formRequestObject();

        if (mRequestObject != null && isNetworkConnected()) {

            // The future is both listener and error listener, so a failed refresh surfaces as
            // ExecutionException from get() and leaves accessToken unchanged.
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            JsonObjectRequest mRequest = PrivateExchange.getmInstance().POST_Request(future, future, url, mRequestObject);
            // A queue of its own: this runs on a dispatcher of the shared queue, and when every
            // shared dispatcher waits here for a refresh, none is left to send it.
            RequestQueue refreshQueue = Volley.newRequestQueue(context);
            refreshQueue.add(mRequest);

            try {
                // Blocks until Volley delivers the response. It must not run on the thread Volley
                // delivers results to (the main thread by default), or get() never returns.
                JSONObject responseObject = future.get();
                parseAndSaveTokens(responseObject);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } finally {
                refreshQueue.stop();
            }
        }

        // Null on a fresh helper when no request was sent or it failed; otherwise the token this
        // instance parsed most recently.
        return accessToken;
    }

    /*
    * calls the volley request to refresh the session
    * this definition will be executed in a separate thread
    * which is managed by volley
    * */
    public void refreshSession() {

        JSONObject mRequestObject = formRequestObject();

        if (mRequestObject != null) {

            if (isNetworkConnected()) {
                JsonObjectRequest mRequest = PrivateExchange.getmInstance()
                        .POST_Request(new RefreshSuccess(), new RefreshFailure(), url, mRequestObject);
                PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
            } else {
                callback.onRefreshSessionFailure("Network Unavailable");
            }

        } else {
            callback.onRefreshSessionFailure("Network Unavailable");
        }
    }

    private JSONObject formRequestObject () {
        // form the request
        Gson gson = new Gson();
        Refresh mRefresh = new Refresh();

        // With no stored refresh token this is null, and Gson omits null fields by default, so the
        // body becomes an empty JSON object.
        mRefresh.setRefresh_token(storageUtils.getStringValue("pref_refresh_token", null));
        JSONObject requestObject = null;

        try {
            requestObject = new JSONObject(gson.toJson(mRefresh));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestObject;
    }

    // parse the server response and save the tokens
    private void parseAndSaveTokens (Object response) {
        JSONObject jsonObject = (JSONObject) response;

        try {
            accessToken = jsonObject.getString("access_token");
            refreshToken = jsonObject.getString("refresh_token");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Both values are stored only when parsing succeeded; otherwise the stored tokens are
        // kept as they were.
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");

        if (storageUtils != null) {
            // Updates the in-memory token held by PrivateExchange alongside the stored copies that
            // formRequestObject reads back.
            PrivateExchange.getmInstance().setmAccessToken(accessToken);
            storageUtils.setValue("pref_token", accessToken);
            storageUtils.setValue("pref_refresh_token", refreshToken);
        }
    }

    private boolean isNetworkConnected() {
        // get the network availability
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    /*
     *
     * the session will be refreshed in background thread
     * and the result will be returned = callback
     *
     * use this callback to resume the operations
     */
    public interface RefreshSessionResult {

        void onRefreshSessionSuccess();

        void onRefreshSessionFailure(String errorMessage);

    }

    private class RefreshSuccess implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            // Tokens are saved before the callback runs, so the callback already sees the new
            // access token. A null callback is only usable with the blocking path.
            parseAndSaveTokens(response);
            callback.onRefreshSessionSuccess();
        }
    }

    private class RefreshFailure implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {

            String message = "";

            if (error.networkResponse != null) {
                try {
                    JSONObject errorResponse = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                    // The server's error_description is preferred; otherwise NetworkErrorHandler
                    // supplies the message.
                    if (errorResponse.has("error_description"))
                        message = errorResponse.getString("error_description");
                    else
                        message = NetworkErrorHandler
                                .getErrorModel(error, context)
                                .getErrorMessage();

                    callback.onRefreshSessionFailure(message);
                } catch (UnsupportedEncodingException | JSONException e) {
                    callback.onRefreshSessionFailure("JSON Exception");
                    e.printStackTrace();
                }
            } else {
                // Failures without a network response, such as a timeout or no connection, report
                // this fixed message.
                callback.onRefreshSessionFailure("Server returned null");
            }
        }
    }
}
