/*
 * Fetches per-branch ping records from metrics/pings/list for a start day, optionally filtered by
 * name, and passes the parsed list straight to the callback without storing it. getData makes sure
 * the base URL is loaded, builds an authenticated GET, and queues it only when a network is
 * available. Failures from the server flag, the transport or missing connectivity all go to the
 * failure method of ETACountCallBack.
 */
package in.garrinix.track_and_trace.dashboard.helper;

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
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.BranchPingsModel;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchwisePingsListHelper {

    private Context context;
    private ETACountCallBack callback;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    Branch branch;

    public BranchwisePingsListHelper(ETACountCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * name must not be null, since its length is read; an empty name leaves out the filter. For
     * fromDay 3 and name North the query becomes ?&fromDay=3&name=North, with values inserted
     * unencoded.
     */
    public void getData(String fromDay, String name) {
        checkUrl();
        String mGetUrl = PrivateExchange.BASE_URL + "metrics/pings/list?&fromDay="+fromDay ;
        if (name.length() > 0) {
            mGetUrl = mGetUrl + "&name=" + name;
        }
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<BranchPingsModel> pingsModels = new ArrayList<>();

                    Gson gson = new Gson();
                    // If success is false or data is absent, the failure callback fires.
                    if (response.getBoolean("success")){
                        if (response.has("data")){
                            // A JSONException while reading the array or an element is caught here
                            // and only printed, so neither callback fires for that response.
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                ArrayList<BranchPingsModel> finalObjList = new ArrayList<>();
                                ArrayList<BranchPingsModel> finalList = new ArrayList<>();
                                // Reaching here means getJSONArray returned an array, so an empty
                                // data array still produces a success call with an empty list.
                                if (jsonArray!=null){

                                    for (int i=0;i<jsonArray.length();i++){
                                        BranchPingsModel pingsModel = new BranchPingsModel();
                                        // Each element is converted by Gson from its JSON text;
                                        // fields absent from the element keep whatever value the
                                        // model starts with.
                                        pingsModel = gson.fromJson(jsonArray.getJSONObject(i).toString(), BranchPingsModel.class);
                                        finalObjList.add(pingsModel);
                                    }
                                    // The callback receives a separate list holding the same model
                                    // objects as finalObjList.
                                    finalList.addAll(finalObjList);
                                    callback.onETALISTSuccess(finalList);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Failures flagged by the server carry code -1 and the response
                            // message, or an empty string when none is given.
                            callback.onETAListFailure(-1, response.optString("message"));
                        }
                    } else {
                        callback.onETAListFailure(-1, response.optString("message"));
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
                // Transport errors become a failure callback with the HTTP code and message from
                // NetworkErrorHandler.
                ErrorModel errorMessageModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onETAListFailure(errorMessageModel.getHttpCode(), errorMessageModel.getErrorMessage());
            }
        }, mGetUrl);
        // Without a network nothing is queued and failure is reported at once with code -1.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onETAListFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Reloads the static BASE_URL from the my_prefs value pref_base_url when it is empty, leaving
     * it empty if nothing was saved; it must run before the URL is built.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils mStorageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(mStorageUtils.getStringValue("pref_base_url", ""));
        }
    }

    public boolean isNetworkConnected() {
        // The checker is created on first use and reused afterwards.
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


    public interface ETACountCallBack{
        void onETALISTSuccess(ArrayList<BranchPingsModel> etaModelArrayList);
        void onETAListFailure(int errorCode, String message);
    }
}
