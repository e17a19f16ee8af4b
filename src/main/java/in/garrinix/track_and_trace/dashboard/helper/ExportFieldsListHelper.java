/*
 * Fetches the list of export fields for one metric and export type, and passes it to an
 * ExportFieldsListCallback. getData fills an empty base URL from stored preferences, builds the
 * export-fields URL, and queues an authenticated GET when the network is available; otherwise it
 * reports failure at once. A successful response is parsed element by element with Gson into
 * ExportField objects. Unlike the ETA helpers, an unsuccessful body is reported through
 * NetworkErrorHandler with a fresh VolleyError, not with the server's message.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.model.ExportField;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportFieldsListHelper {
    /**
     * Log tag for the debug output of each response.
     */
    private static final String TAG = "ExportFieldsListHelper";
    Branch branch;
    private ProgressDialog progress;
    /**
     * Set once in the constructor and called without a null check on every reporting path.
     */
    private ExportFieldsListCallback callback;
    private Context context;
    private NetworkAvailability networkAvailability;

    public ExportFieldsListHelper(ExportFieldsListCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * metricKey and exportType go into the path and query unencoded. For example, metricKey "k"
     * and exportType "t" give BASE_URL + "metrics/k/export-fields?type=t".
     */
    public void getData(String metricKey, String exportType) {
        // Must come first, since the URL is built from PrivateExchange.BASE_URL.
        checkUrl();
        String requestUrl;
        requestUrl = PrivateExchange.BASE_URL + "metrics/" + metricKey + "/export-fields?type=" + exportType;
        JsonObjectRequest getRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the whole response body at debug level on every successful delivery, before
                // any parsing.
                Log.d(TAG, "onResponse: " + response);
                try {
                    ArrayList<ExportField> exportFieldList = new ArrayList<>();
                    //important (Agree to exclude tripId from being deserialized)
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                    // A missing "success" throws and is only printed. A false "success" or a
                    // missing "data" is reported through onExportFieldsListFailed.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                ArrayList<ExportField> exportFields = new ArrayList<>();
                                // An empty array still calls onExportFieldsListSuccess, with an
                                // empty list. A "data" value that is not an array throws at
                                // getJSONArray and is only printed, so no callback follows.
                                if (jsonArray != null) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        exportFields.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), ExportField.class));
                                    }
                                    callback.onExportFieldsListSuccess(exportFields);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A missing "data" and a false "success" take the same path, so the
                            // caller cannot tell them apart.
                            reportUnsuccessful();
                        }

                    } else {
                        reportUnsuccessful();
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
                // The code and message come from NetworkErrorHandler, given the Volley error from
                // the request.
                ErrorModel error1 = NetworkErrorHandler.getErrorModel(error, context);
                callback.onExportFieldsListFailed(error1.getHttpCode(), error1.getErrorMessage());
            }
        }, requestUrl);
        // When offline, the built request is dropped, and the failure is reported synchronously
        // before getData returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getRequest);
        } else {
            callback.onExportFieldsListFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Reads "pref_base_url" from "my_prefs" only while BASE_URL is empty; a value already set is
     * kept.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils accessDb = new StorageUtils(context, "my_prefs");
            String base_url_pref = accessDb.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url_pref);
        }
    }

    /**
     * Builds the failure from a new VolleyError that has no network response. The code and message
     * are therefore whatever NetworkErrorHandler returns for that case, and the body's "message"
     * is not used.
     */
    private void reportUnsuccessful() {
        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(new VolleyError(), context);
        callback.onExportFieldsListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
    }

    /**
     * Creates one NetworkAvailability on first use and reuses it afterwards.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private boolean isStringTrip(JSONObject jsonObject, String tripId) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
        boolean isJsonString = true;
        try {
            TripId tripIdModel = gson.fromJson(jsonObject.getJSONObject(tripId).toString(), TripId.class);

            isJsonString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isJsonString;

    }

    /**
     * Each getData call triggers at most one of these methods: the parsed fields on success, or an
     * HTTP code or -1 with a message on failure.
     */
    public interface ExportFieldsListCallback {
        void onExportFieldsListSuccess(ArrayList<ExportField> exportFieldArrayList);

        void onExportFieldsListFailed(int httpCode, String errorMessage);

    }
}
