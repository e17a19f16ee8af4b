/*
 * Fetches one page of active vehicles from trips/total-active-vehicles-list and collects the pages
 * in the list held by PrivateExchange, which callers read after the success callback.
 * getCurrVehStatus makes sure the base URL is loaded, builds an authenticated GET through
 * PrivateExchange, and queues it only when a network is available; otherwise it reports failure at
 * once. Outcomes go through ActiveVehCallback, with codes and messages from NetworkErrorHandler,
 * or -1 when there is no network.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.model.ActiveVehicle;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveVehListHelper {
    private Context context;
    private ActiveVehCallback callback;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    Branch branch;

    public ActiveVehListHelper(ActiveVehCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * count is the number of rows already loaded and becomes the skip value, with pages of 20; for
     * example count 40 asks for rows 40 to 59 and appends them to the 40 already stored.
     */
    public void getCurrVehStatus(final int count) {
        checkUrl();
        final String mGetUrl = PrivateExchange.BASE_URL + "trips/total-active-vehicles-list" + "?skip=" +count+ "&limit=20";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<ActiveVehicle> activeVehicles = new ArrayList<>();
                    // Later pages copy the stored list first so new rows are appended; a first
                    // page instead clears the shared list before success is checked, so a failed
                    // first page leaves it empty.
                    if (count > 0) {
                        if (PrivateExchange.getActiveVehicleArrayList() != null){
                            activeVehicles.addAll(PrivateExchange.getActiveVehicleArrayList());
                        }
                    } else {
                        PrivateExchange.setActiveVehicleArrayList(new ArrayList<ActiveVehicle>());
                    }

                    Gson gson = new Gson();
                    // If success is false or data is absent, the failure callback fires. A missing
                    // success key throws JSONException, which is only printed, so the caller
                    // hears nothing.
                    if (response.getBoolean("success") && response.has("data")){
                           JSONArray jsonArray = response.getJSONArray("data");
                           for (int i =0; i<jsonArray.length(); i++){
                               ActiveVehicle activeVehicle = gson.fromJson(jsonArray.getJSONObject(i).toString(), ActiveVehicle.class);
                               activeVehicles.add(activeVehicle);
                           }
                            // The merged list replaces the shared one before the callback, so the
                            // listener can read it from PrivateExchange straight away.
                            PrivateExchange.setActiveVehicleArrayList(activeVehicles);
                           callback.onActiveVehSuccess();
                    } else {
                        // A body without usable data is reported as a ParseError, so its message
                        // comes from the same mapping used for network errors.
                        ErrorModel errorMessageModel = NetworkErrorHandler.getErrorModel(new ParseError(), context);
                        callback.onActiveVehFailed(errorMessageModel.getHttpCode(), errorMessageModel.getErrorMessage());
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
                // Every Volley error, with or without a response body, ends in one failure
                // callback carrying the HTTP code and message from NetworkErrorHandler.
                ErrorModel errorMessageModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onActiveVehFailed(errorMessageModel.getHttpCode(), errorMessageModel.getErrorMessage());
            }
        }, mGetUrl);
        // The request is built before this check but queued only when a network is available;
        // without one the failure callback runs synchronously with code -1 and nothing is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onActiveVehFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Reloads the static BASE_URL from the my_prefs value pref_base_url when it is empty, leaving
     * it empty if nothing was saved; it must run before the request URL is built.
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
            // any failure to show it is printed and logged, not thrown.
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
                    // Only a dialog that exists and is showing is dismissed, so calling this with
                    // none does nothing.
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

    public interface ActiveVehCallback{
        void onActiveVehSuccess();
        void onActiveVehFailed(int errorCode, String message);
    }
}
