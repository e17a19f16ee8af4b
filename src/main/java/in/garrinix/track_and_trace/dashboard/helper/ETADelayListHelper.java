/*
 * Loads ETA aging rows page by page and keeps the growing list as shared state on PrivateExchange,
 * rather than passing it to the callback. getData builds a URL from the base URL with "v1"
 * replaced by "v3", adds the caller's query plus skip and limit, and sends an authenticated GET
 * only when a network is available. On success, page zero replaces the stored list, while later
 * pages are appended to it. onETAListSuccess then tells the caller to read
 * PrivateExchange.getEtaDelayList. Errors reach onETAListFailure with an HTTP code or -1.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ETACount;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ETADelayListHelper {

    Branch branch;
    private ProgressDialog progress;
    private ETADelayListCallBack callback;
    private Context context;
    private NetworkAvailability networkAvailability;

    public ETADelayListHelper(ETADelayListCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * query is appended right after "?" as given, so it must already be encoded name=value pairs.
     * pageCount is the skip offset, and 0 starts a new list.
     */
    public void getData(String query, int pageCount) {
        checkUrl();
        // String.replace changes every "v1" in the base URL, not just one path segment. For
        // example, a base ending in "/api/v1" becomes "/api/v3", and the path below adds its own
        // leading slash.
        String metricsUrl = PrivateExchange.BASE_URL.replace("v1", "v3");
        String requestUrl;
        // For example, query "a=1" with pageCount 20 gives metricsUrl +
        // "/metrics/eta-aging-list?a=1&skip=20&limit=20".
        requestUrl = metricsUrl + "/metrics/eta-aging-list?" + query +
                "&skip=" + pageCount +
                "&limit=20";

        JsonObjectRequest getRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //important (Agree to exclude tripId from being deserialized)
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                    // A missing "success" throws and is only printed. A false "success" or a
                    // missing "data" is reported through onETAListFailure.
                    if (response.getBoolean("success")) {
                        if(response.has("data")){
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                ArrayList<ETACount> etaCountList = new ArrayList<>();
                                // later pages are appended to the already loaded list
                                if(pageCount>0) {
                                    // A null stored list is treated as empty, so a later page that
                                    // arrives when nothing is stored holds only its own rows.
                                    if (PrivateExchange.getEtaDelayList() != null) {
                                        etaCountList.addAll(PrivateExchange.getEtaDelayList());
                                    }
                                }
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        ETACount etaCount = gson.fromJson(jsonObject.toString(), ETACount.class);
                                        // variance is copied from the raw object after Gson
                                        // parsing, so the value set here replaces whatever Gson
                                        // put in that field.
                                        if(jsonObject.has("variance")){
                                            etaCount.setVariance(jsonObject.getString("variance"));
                                        }
                                        etaCountList.add(etaCount);
                                    }
                                    // The combined list is stored before the callback fires, so
                                    // the caller can read it inside onETAListSuccess. An empty
                                    // page still stores the list and signals success; on page zero
                                    // that leaves an empty list.
                                    PrivateExchange.setEtaDelayList(etaCountList);
                                    callback.onETAListSuccess();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Body failures use -1 and the server's "message", or "" when it has
                            // none.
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
                    String errorString = null;
                    try {
                        errorString = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The code and message come from NetworkErrorHandler, given the raw VolleyError.
                ErrorModel error1 = NetworkErrorHandler.getErrorModel(error, context);
                callback.onETAListFailure(error1.getHttpCode(), error1.getErrorMessage());
            }
        }, requestUrl);
        // When offline, the request is never queued, the stored list is left unchanged, and
        // failure is reported before getData returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getRequest);
        } else {
            callback.onETAListFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Loads the saved "pref_base_url" only while BASE_URL is empty. This must happen before the
     * "v1" to "v3" replacement above uses it.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils accessDb = new StorageUtils(context, "my_prefs");
            String base_url_pref = accessDb.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url_pref);
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Success carries no data; the rows are read from PrivateExchange.getEtaDelayList. At most one
     * method fires per getData call.
     */
    public interface ETADelayListCallBack {
        void onETAListSuccess();

        void onETAListFailure(int httpCode, String errorMessage);

    }
}
