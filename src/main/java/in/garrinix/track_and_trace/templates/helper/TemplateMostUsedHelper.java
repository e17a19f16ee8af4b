/*
 * Fetches the most used trip templates in one authenticated GET, stores them in the template list
 * held by PrivateExchange, and then signals the caller through its own TemplateCallBack. Unlike
 * the paged list helper, each successful reply replaces the stored list outright, and only the
 * creator field gets special handling. Each call runs checkUrl, builds the request, and queues it
 * only when a network is reported; otherwise it fails at once with code -1.
 */
package in.garrinix.track_and_trace.templates.helper;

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
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.templates.model.CreatedBy;
import in.garrinix.track_and_trace.templates.model.Template;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMostUsedHelper {

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    private Context context;
    private TemplateCallBack callback;
    int count;

    public TemplateMostUsedHelper(TemplateCallBack callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
        this.count = count;
    }

    /**
     * No skip, limit or search text is sent, so the stored list becomes whatever this single reply
     * contains.
     */
    public void getData() {
        checkUrl();
        showProgressBar();
        // Every "v1" in the base URL is replaced with "v3" before the most-used path is appended.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/templates/most-used";
        JsonObjectRequest mRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        try {
                            if (response.getBoolean("success")) {
                                if (response.has("data")) {
                                    JSONArray data = response.getJSONArray("data");
                                    Gson gson = new Gson();
                                    ArrayList<Template> list = new ArrayList<>();
                                    // Each entry goes through Gson first. createdBy is then set as
                                    // a CreatedBy when it is an object, or as text otherwise, so a
                                    // JSON null becomes "null".
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject templateObj = data.getJSONObject(i);
                                        Template obj = gson.fromJson(templateObj.toString(), Template.class);
                                        if (templateObj.has("createdBy")) {
                                            if (templateObj.get("createdBy") instanceof JSONObject) {
                                                obj.setCreatedByObject(gson.fromJson(templateObj.get("createdBy").toString(), CreatedBy.class));
                                            } else {
                                                obj.setCreatedByStr(templateObj.get("createdBy").toString());
                                            }
                                        }
                                        list.add(obj);
                                    }
                                    PrivateExchange.setTemplateArrayList(list);
                                    callback.onTemplateListSuccess();
                                    // Returning here keeps the failure report below from also
                                    // running after a success.
                                    return;
                                }
                            }
                            // Reached when success is false or data is absent. The whole response
                            // text is passed as the message, with code -1.
                            callback.onTemplateListFailed(-1, response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        // With a response body, the code and message come from
                        // NetworkErrorHandler, and an exception in that step is only logged.
                        // Without a body, code -1 and the network-unavailable string are reported.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                new String(error.networkResponse.data, "UTF-8");
                                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                                callback.onTemplateListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            }
                        } else {
                            callback.onTemplateListFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, url);
        // When no network is reported, the built request is never queued and the failure callback
        // runs synchronously.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
        } else {
            callback.onTemplateListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Loads the base URL from preferences only while the shared value is still empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url",
                    ""));
        }
    }

    public boolean isNetworkConnected() {
        if (this.networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return this.networkAvailability.isNetworkAvailable();
    }

    private void hideProgressBar() {
    }

    private void showProgressBar() {
    }

    /**
     * Only the list outcome exists here; httpCode is -1 when no HTTP status could be read.
     */
    public interface TemplateCallBack {
        void onTemplateListSuccess();

        void onTemplateListFailed(int httpCode, String message);
    }
}
