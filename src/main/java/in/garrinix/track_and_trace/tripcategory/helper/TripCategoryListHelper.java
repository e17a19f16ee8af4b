/*
 * Fetches pages of trip categories and posts new categories through Volley requests built by
 * PrivateExchange, and reports each outcome through TripCategoryCallBack. getData merges each page
 * into the list shared through PrivateExchange, then signals success without passing data, so the
 * caller reads PrivateExchange.getTripCategoryArrayList(). Both request methods first run checkUrl
 * so that BASE_URL is set before the URL is concatenated. They then check connectivity and only
 * queue the request when a network is available. Error replies that carry a body are turned into
 * an ErrorModel by NetworkErrorHandler before they reach onTripCategoryFailed.
 */
package in.garrinix.track_and_trace.tripcategory.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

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
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripCategoryListHelper {
        private ProgressDialog progress;
        private StorageUtils storageUtils;
        private Context context;
        private TripCategoryCallBack callback;
        private NetworkAvailability networkAvailability;
        /**
         * onTripCategoryFailed gets -1 as its code when no network is available, and otherwise the
         * HTTP code taken from the ErrorModel.
         */
        public interface TripCategoryCallBack{
            void onTripCategoryListSuccess();
            void onTripCategoryAddedSuccess();
            void onTripCategoryFailed(int errorCode,String errorMessage);
        }
        /**
         * Both helpers are built from the given context. StorageUtils opens the my_prefs store,
         * which checkUrl also reads.
         */
        public TripCategoryListHelper(TripCategoryCallBack callBackVal, Context contextVal) {
            if (storageUtils == null)
                storageUtils = new StorageUtils(contextVal, "my_prefs");
            if(networkAvailability == null)
                networkAvailability = new NetworkAvailability(contextVal);
            this.context = contextVal;
            this.callback = callBackVal;
        }
        /**
         * count is the skip offset and each page holds 20 items. For example, 40 fetches
         * items 41 to 60. filterVal goes into name_like URL-encoded.
         */
        public void getData(String filterVal, int count){
            checkUrl();
            showProgressBar();
            // Example: filterVal "a b" with count 0 gives
            // trips/category/list?skip=0&limit=20&name_like=a%20b, since Uri.encode turns the
            // space into %20.
            String typeTripRoute = "trips/category/list?skip="+count+"&limit=20&name_like="+Uri.encode(filterVal);
           // String.replace changes every v1 in BASE_URL to v3, whereas addTripCategory uses
           // BASE_URL unchanged.
           String Url = PrivateExchange.BASE_URL.replace("v1","v3") + typeTripRoute;
            JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideProgressBar();
                    try {
                        // When success is false, data is absent or data has no list, neither the
                        // shared list nor the callback is touched, so the caller gets no reply.
                        if(response.getBoolean("success")){
                            if (response.has("data")){
                                ArrayList<TripCategory> list = new ArrayList<>();
                                // later pages are appended to the already loaded list
                                if (count > 0 && PrivateExchange.getTripCategoryArrayList().size()>0){

                                    // Copying into a new list keeps earlier pages first. With
                                    // count 20 and 20 stored items, the new page becomes items 21
                                    // to 40.
                                    list.addAll(PrivateExchange.getTripCategoryArrayList());
                                }
                                JSONObject dataObj = response.getJSONObject("data");
                                if (dataObj.has("list")){
                                    JSONArray listArr = dataObj.getJSONArray("list");
                                    Gson gson = new Gson();
                                    for (int i = 0; i < listArr.length(); i++) {
                                        list.add(gson.fromJson(listArr.getJSONObject(i).toString(),TripCategory.class));
                                    }
                                    // The shared list is replaced only after the whole page has
                                    // parsed. A JSONException midway leaves the previous list in
                                    // place and sends no callback.
                                    PrivateExchange.setTripCategoryArrayList(list);
                                    callback.onTripCategoryListSuccess();
                                }
                            }
                        }
                    } catch (JSONException ex){
                        ex.printStackTrace();
                        hideProgressBar();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressBar();
                    // Errors that carry no network response body produce no callback.
                    if (error != null && error.networkResponse !=null && error.networkResponse.data !=null) {
                        try {
                            new String(error.networkResponse.data,"UTF-8");
                            // If building the ErrorModel throws, the exception is logged through
                            // logException and the callback is not reached.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error,context);
                            callback.onTripCategoryFailed(errorModel.getHttpCode(),errorModel.getErrorMessage());
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (NullPointerException e){
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (Exception e){
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                }
            }, Url);
            // When offline, the request is never queued and onTripCategoryFailed runs at once with
            // code -1 and the network-unavailable string.
            if (isNetworkConnected())
                PrivateExchange.getmInstance().getmRequestQueue().add(request);
            else {
                callback.onTripCategoryFailed(-1,context.getString(R.string.error_network_unavailable));
                hideProgressBar();
            }
        }

    /**
     * Posts postData as the body to BASE_URL + tripCategory. onTripCategoryAddedSuccess fires only
     * when the reply has success set to true.
     */
    public void addTripCategory(JSONObject postData){

        checkUrl();
        showProgressBar();
        String typeTripRoute = "tripCategory";
        String Url = PrivateExchange.BASE_URL + typeTripRoute;
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if(response.getBoolean("success")){
                        if (callback!=null){
                        callback.onTripCategoryAddedSuccess();
                        }
                    }
                } catch (JSONException ex){
                    ex.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse !=null && error.networkResponse.data !=null) {
                    try {
                        new String(error.networkResponse.data,"UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error,context);
                        callback.onTripCategoryFailed(errorModel.getHttpCode(),errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (Exception e){
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        },Url,postData);
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        else {
            callback.onTripCategoryFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }
        private void showProgressBar(){
        }
        private void hideProgressBar(){
        }
    /**
     * Restores BASE_URL from the pref_base_url entry of my_prefs when BASE_URL is empty. If that
     * stored value is missing too, BASE_URL stays empty.
     */
    private void checkUrl(){
        String url = PrivateExchange.BASE_URL;
        if (url.equalsIgnoreCase("")){
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs")
                    .getStringValue("pref_base_url", ""));
        }
    }
        /**
         * Recreates NetworkAvailability if it is null, then returns its isNetworkAvailable result.
         */
        public boolean isNetworkConnected(){
        if(networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
            return networkAvailability.isNetworkAvailable();
        }
}
