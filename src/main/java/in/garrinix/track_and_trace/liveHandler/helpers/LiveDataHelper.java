/*
 * Sends PUT requests with an empty JSON body to three tracking endpoints and reports only success
 * or failure through a caller-supplied LiveDataCallBack. Every call method first runs checkUrl so
 * the shared base URL is loaded from preferences if it is still empty. It then builds the URL and
 * creates the request through the PrivateExchange singleton. The request is added to that
 * singleton's queue only when a network connection is present, and the response body is not handed
 * to the callback.
 */
package in.garrinix.track_and_trace.liveHandler.helpers;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;

import org.json.JSONObject;

public class LiveDataHelper {

    private static final String TAG = "LiveDataHelper";

    /**
     * Needed both for reading stored preferences in checkUrl and for the connectivity check before
     * a request is queued.
     */
    private Context context;
    LiveDataCallBack callback;

    public LiveDataHelper(Context context, LiveDataCallBack callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The SIM number goes into the path as given, and spaces become %20 after trim, so "98 76"
     * yields .../phone-tracking/98%2076/live-tracking-updates-bird-view. When offline the request
     * is built but not queued, so neither callback fires.
     */
    public void callTrackingUpdates(String deviceSimNumber) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + deviceSimNumber + "/live-tracking-updates-bird-view";
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().PUT_Request(new FetchDataSuccessListener(), new FetchDataFailureListener(), url, new JSONObject());
        if (NetworkErrorHandler.isNetworkConnected(context)) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Same flow as callTrackingUpdates, but the path is fixed and carries no device number.
     */
    public void callTripUpdates() {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/live-tracking-updates-for-trips";
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().PUT_Request(new FetchDataSuccessListener(), new FetchDataFailureListener(), url, new JSONObject());
        if (NetworkErrorHandler.isNetworkConnected(context)) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);
        }
    }

    public void callLiveUpdates(String deviceSimNumber) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + deviceSimNumber + "/live-tracking-updates";
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsObjRequest = PrivateExchange.getmInstance().PUT_Request(new FetchDataSuccessListener(), new FetchDataFailureListener(), url, new JSONObject());
        if (NetworkErrorHandler.isNetworkConnected(context)) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequest);
        }
    }

    /**
     * Must run before the URL is built, because an empty BASE_URL would leave only the relative
     * path. It restores the value saved under pref_base_url, or sets the base URL to empty if
     * nothing was saved.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(
                    new StorageUtils(context, "my_prefs")
                            .getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Casts the response to JSONObject and signals success without passing any of its data on.
     */
    private class FetchDataSuccessListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            callback.onLiveDataSuccess();
        }
    }

    /**
     * Any Volley error, including HTTP error status, ends here and reaches the caller only as
     * onLiveDataFailed, with no detail.
     */
    private class FetchDataFailureListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            callback.onLiveDataFailed();
        }
    }

    public interface LiveDataCallBack {
        void onLiveDataSuccess();

        void onLiveDataFailed();
    }

}
