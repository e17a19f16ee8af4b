/*
 * Fetches a trip's event history with Volley and reports the outcome through TimeLineCallBack.
 * fetchHistory first restores the base URL from preferences if it is empty, then builds the
 * versioned event-list URL and queues an authenticated GET only when the device is online. A
 * successful response is parsed into TimeLine objects stored on PrivateExchange, not passed to the
 * callback, so code handling onTimeLineSuccess reads the list from there. Volley errors, lack of
 * connectivity and malformed JSON all arrive at onTimeLineFailure.
 */
package in.garrinix.track_and_trace.timeline.helper;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.timeline.model.TimeLine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineHelper {

    private TimeLineCallBack callback;
    private Context context;
    private NetworkAvailability networkAvailability;

    public TimeLineHelper(TimeLineCallBack callback, Context context){
        this.callback = callback;
        this.context = context;
        networkAvailability = new NetworkAvailability(context);
    }

    /**
     * Recreates the availability checker if it is null before asking it.
     */
    public boolean isNetworkConnected(){
        if(networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    public void fetchHistory(String tripId, int limit){
        checkUrl();
        // Every "v1" in the base URL becomes "v2", then the whole URL is trimmed and inner spaces
        // are encoded; for example tripId "a b" with limit 20 ends in
        // "event/list/a%20b?skip=0&limit=20".
        String url = (PrivateExchange.BASE_URL.replace("v1", "v2") + "event/list/" + tripId + "?skip=0&limit=" + limit).trim().replace(" ", "%20");
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new FetchMarketSuccessListener(),new FetchAuctionFailureListener(), url);
        // The request is built before this check but queued only when connected; when offline, the
        // callback gets code -1 and the network-unavailable message.
        if(NetworkErrorHandler.isNetworkConnected(context))
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        else {
            callback.onTimeLineFailure(-1,context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Replaces only an empty base URL, using the stored "pref_base_url" value, which may itself be
     * empty.
     */
    private void checkUrl(){
        if(PrivateExchange.BASE_URL.equalsIgnoreCase("")){
            StorageUtils preferenceUtils = new StorageUtils(context,"my_prefs");
            String url = preferenceUtils.getStringValue("pref_base_url","");
            PrivateExchange.setBaseUrl(url);
        }
    }

    private class FetchAuctionFailureListener implements Response.ErrorListener{

        @Override
        public void onErrorResponse(VolleyError error) {
            // NetworkErrorHandler turns the Volley error into an HTTP code and message, which are
            // forwarded unchanged.
            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
            callback.onTimeLineFailure(errorModel.getHttpCode(),errorModel.getErrorMessage());
        }
    }

    private class FetchMarketSuccessListener implements Response.Listener{
        private int page;
        FetchMarketSuccessListener(){
        }

        @Override
        public void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            try {
                Gson gson = new Gson();
                // A response without a "data" array throws JSONException and becomes a -1 "Parse
                // Error" failure.
                JSONArray responseArray = jsonObject.getJSONArray("data");
                if(responseArray!=null){
                    ArrayList<TimeLine> timeLineArrayList = new ArrayList<>();
                    for (int i = 0; i < responseArray.length(); i++) {
                        // Each element is turned back into text and parsed by Gson, keeping the
                        // server's order.
                        TimeLine timeLine = gson.fromJson(String.valueOf(responseArray.get(i)), TimeLine.class);
                        timeLineArrayList.add(timeLine);
                    }
                    // The shared list is replaced before success is signalled, so it is ready when
                    // the callback runs.
                    PrivateExchange.setTimeLineArrayList(timeLineArrayList);
                }
                callback.onTimeLineSuccess();
            } catch (JSONException e) {
                callback.onTimeLineFailure(-1,"Parse Error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Code -1 marks failures raised on the device, such as no network or a parse error, rather
     * than by an HTTP response.
     */
    public interface TimeLineCallBack{
        void onTimeLineSuccess();
        void onTimeLineFailure(int responseCode, String message);
    }


}
