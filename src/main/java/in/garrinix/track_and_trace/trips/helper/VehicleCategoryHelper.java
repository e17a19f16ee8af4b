/*
 * Loads the enabled vehicle categories matching a name filter with an authenticated GET and stores
 * them for the rest of the app. getData resolves the base URL, builds the request with inline
 * listeners and queues it on the shared PrivateExchange queue, or reports failure with code -1
 * when offline. On a good reply each list entry is mapped to a VehicleType with Gson. The whole
 * list is handed to PrivateExchange.setVehicleTypeArrayList, and only then is onVehCategorySuccess
 * called, so callers read the data from there rather than from the callback. HTTP errors with a
 * body are turned into a code and message by NetworkErrorHandler.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.trips.model.VehicleType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleCategoryHelper {

    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    private Context context;
    private VehicleDataCallBack callback;
    private ProgressDialog progress;
    int count;
    public interface VehicleDataCallBack {
        void onVehCategorySuccess();
        /**
         * responseCode is -1 for offline or malformed replies, and otherwise the HTTP code from
         * the ErrorModel. In the malformed case, errorMessage is the whole reply JSON as text.
         */
        void onVehCategoryFailed(int responseCode, String errorMessage);
    }


    /**
     * callback must be non-null, since every path in getData that reports calls it without
     * checking.
     */
    public VehicleCategoryHelper(VehicleDataCallBack callback,Context context, int count){
        if (storageUtils==null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability==null)
            networkAvailability = new NetworkAvailability(context);

        this.context =context;
        this.callback =callback;
        this.count=count;
    }

    /**
     * The body is empty, so the show and hide calls in getData have no visible effect and no
     * dialog appears for this request.
     */
    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }

    /**
     * Each successful call replaces the vehicle type list stored in PrivateExchange.
     */
    public void getData(String query) {
        checkUrl();
        showProgressBar();

        String base_url=PrivateExchange.BASE_URL;
        // query is appended URL-encoded, and an empty query sends an empty name_like.
        String url = base_url+"vehicles/categories/enabled/list?name_like=" +Uri.encode(query);

        // The request is built before the connectivity check and is dropped if the device is
        // offline.
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {
                        hideProgressBar();
                        try {
                            // A success callback needs success true plus a data.list array. If
                            // either is missing, or success is false, the failure callback runs.
                            boolean isSuccess = json.getBoolean("success");
                            // {"success":true,"data":{"list":[{...}]}} stores a one-item list and
                            // succeeds. {"success":true,"data":{}} falls through to the failure
                            // call with the whole reply as text. An empty list still succeeds and
                            // stores an empty list.
                            if(isSuccess) {
                                if (json.has("data")){
                                    JSONObject jo = json.getJSONObject("data");
                                    if(jo.has("list")){
                                        JSONArray qualificationsArray = jo.getJSONArray("list");
                                        Gson gson = new Gson();
                                        ArrayList<VehicleType> vehicleList = new ArrayList();
                                        for (int i = 0; i < qualificationsArray.length(); i++) {
                                            JSONObject jsonObj = qualificationsArray.getJSONObject(i);
                                            VehicleType vehicleType = gson.fromJson(jsonObj.toString(), VehicleType.class);
                                            vehicleList.add(vehicleType);
                                        }
                                        // The list is stored before the callback so the success
                                        // handler can read it from PrivateExchange.
                                        PrivateExchange.setVehicleTypeArrayList(vehicleList);
                                        callback.onVehCategorySuccess();
                                        // Returning here skips the failure call below.
                                        return;
                                    }
                                }
                            }
                            callback.onVehCategoryFailed(-1, json.toString());
                        }
                        catch (JSONException je) {
                            // A missing success key, or a list item that is not an object, ends
                            // here with no callback.
                            je.printStackTrace();
                            hideProgressBar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        // Only errors carrying a body reach the callback. Others end after
                        // hideProgressBar with no callback.
                        if(error!=null && error.networkResponse!=null && error.networkResponse.data!=null)
                        {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");

                                // The code and message come from
                                // NetworkErrorHandler.getErrorModel, which is given the
                                // VolleyError and the context.
                                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error,context);
                                callback.onVehCategoryFailed(errorModel.getHttpCode(),errorModel.getErrorMessage());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            }
                        }
                    } }, url);

        // When offline, the failure goes out with code -1 and the network-unavailable text.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onVehCategoryFailed(-1,context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Returns false only when the value under key is a JSON object that Gson maps to Parking. A
     * missing key, a non-object value such as a plain string, or a Gson mapping error returns
     * true.
     */
    private boolean isStringParking(JSONObject json,String key){
        Gson gson = new Gson();
        boolean status = true;
        try{
            Parking parking=gson.fromJson(json.getJSONObject(key).toString(), Parking.class);
            status = false;
        }catch (JSONException | IllegalStateException |  JsonSyntaxException exception){
            status = true;
        }
        return status;
    }

    /**
     * Runs the same test as isStringParking but against LatestLocationId. It is static because it
     * needs no instance state.
     */
    private static boolean isString(JSONObject json,String key){
        Gson gson = new Gson();
        boolean status = true;
        try{
            LatestLocationId latestLocationId=gson.fromJson(json.getJSONObject(key).toString(), LatestLocationId.class);
            status = false;
        }catch (JSONException | IllegalStateException |  JsonSyntaxException exception){
            status = true;
        }
        return status;
    }
    /**
     * Fills BASE_URL from the saved "pref_base_url" only when it is empty. With nothing saved, it
     * stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the checker if the field is null, then asks whether a network is available.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }
}
