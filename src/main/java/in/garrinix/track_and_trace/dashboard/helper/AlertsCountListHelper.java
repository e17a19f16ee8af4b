/*
 * Loads the alert counts for a period from metrics/alerts/list and stores them in PrivateExchange
 * for the caller to read after the success callback. getData makes sure the base URL is loaded,
 * builds an authenticated GET, and queues it only when a network is available. Failures from the
 * server flag, the transport or missing connectivity all go to the failure method of
 * AlertsCountCallBack.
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
import in.garrinix.track_and_trace.dashboard.model.AlertsCount;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertsCountListHelper {
    private Context context;
    private AlertsCountCallBack callback;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    Branch branch;

    public AlertsCountListHelper(AlertsCountCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Arguments are inserted into the query as given, without URL encoding, and type is sent
     * twice, as mailType and as type; for example mode day, fromDay 1, toDay 7 and type x give
     * ?mode=day&mailType=x&fromDay=1&toDay=7&type=x.
     */
    public void getData(String mode,String fromDay,String toDay, final String type) {
        checkUrl();
        final String mGetUrl = PrivateExchange.BASE_URL + "metrics/alerts/list" + "?mode=" +mode+ "&mailType="+type + "&fromDay="+fromDay + "&toDay="+toDay + "&type=" +type;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<AlertsCount> alertsCounts = new ArrayList<>();

                    Gson gson = new Gson();
                    // If success is false or data is absent, the failure callback fires. A
                    // JSONException is only printed.
                    if (response.getBoolean("success")){
                        if (response.has("data")){
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i =0; i<jsonArray.length(); i++){
                                AlertsCount alertsCount = gson.fromJson(jsonArray.getJSONObject(i).toString(), AlertsCount.class);
                                alertsCounts.add(alertsCount);
                            }
                            // Each successful call replaces the stored list rather than appending,
                            // so an empty data array stores an empty list.
                            PrivateExchange.setAlertsCountArrayList(alertsCounts);
                            callback.onAlertsListSucess();
                        } else {
                            // Server-side failures carry code -1 and the response message, which
                            // is an empty string when the message key is absent.
                            callback.onAlertsListFailure(-1, response.optString("message"));
                        }
                    } else {
                        callback.onAlertsListFailure(-1, response.optString("message"));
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
                // Transport errors are mapped by NetworkErrorHandler into the HTTP code and
                // message for the failure callback.
                ErrorModel errorMessageModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onAlertsListFailure(errorMessageModel.getHttpCode(), errorMessageModel.getErrorMessage());
            }
        }, mGetUrl);
        // Without a network nothing is queued and the failure callback runs at once with code -1.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onAlertsListFailure(-1, context.getString(R.string.error_network_unavailable));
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

    public interface AlertsCountCallBack{
        void onAlertsListSucess();
        void onAlertsListFailure(int errorCode, String message);
    }
}
