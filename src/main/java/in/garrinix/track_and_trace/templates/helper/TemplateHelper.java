/*
 * Builds authenticated requests to the trip templates endpoints to list, create, update and delete
 * templates, and reports each outcome through the TemplateCallBack given to the constructor. Every
 * public request method first runs checkUrl so the shared base URL is loaded before the URL is
 * built. It then builds a Volley request through the PrivateExchange singleton and adds it to that
 * queue only when the device reports a network. The list call writes the parsed templates into the
 * list held by PrivateExchange, so callers read results from there after onTemplateListSuccess
 * rather than from the callback. Failures carry an HTTP code, or -1 when none is known.
 */
package in.garrinix.track_and_trace.templates.helper;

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
import in.garrinix.track_and_trace.templates.model.CreatedBy;
import in.garrinix.track_and_trace.templates.model.Template;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paging offset is fixed when an instance is built, so loading a later page means creating a
 * new helper with a larger count.
 */
public class TemplateHelper {

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;
    private Context context;
    private TemplateCallBack callback;
    /**
     * Number of templates the server is asked to skip in getData. Zero requests the first page and
     * also discards the list already held by PrivateExchange.
     */
    int count;

    /**
     * On a new instance the field null checks always pass, so both helpers are created from the
     * given context. The context is also kept for string resources and preferences.
     */
    public TemplateHelper(TemplateCallBack callback, Context context, int count) {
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
     * Requests one page of up to 20 templates matching searchStr, starting at offset count.
     */
    public void getData(String searchStr) {
        checkUrl();
        showProgressBar();
        // Every "v1" in the base URL becomes "v3" before the path is appended, and Uri.encode
        // percent-escapes the search text. So "cold chain" is sent as name_like=cold%20chain, and
        // with count 40 the query reads skip=40&limit=20.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/templates/list?skip=" + count + "&limit=20&name_like=" + Uri.encode(searchStr);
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
                                    // Later pages extend what earlier pages stored. With count 20
                                    // and 20 templates already held, a full reply gives a list of
                                    // 40. Count 0 starts from an empty list, so a new search
                                    // replaces the old results.
                                    if (count > 0 && PrivateExchange.getTemplateArrayList() != null)
                                        list.addAll(PrivateExchange.getTemplateArrayList());
                                    // Server order is kept, and entries from this page are
                                    // appended after any earlier ones.
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject templateObj = data.getJSONObject(i);
                                        // Gson fills the fields it can map. The nested company and
                                        // creator values are handled by hand below because they
                                        // may arrive either as objects or as plain values.
                                        Template obj = gson.fromJson(templateObj.toString(), Template.class);
                                        // A company name is read only when company_id arrives as
                                        // an object. A plain value, or a missing or null name,
                                        // leaves the company name unset.
                                        if (templateObj.has("company_id") && templateObj.get("company_id") instanceof JSONObject) {
                                            JSONObject companyObj = templateObj.getJSONObject("company_id");
                                            if (companyObj.has("name") && !companyObj.isNull("name"))
                                                obj.setCompanyName(companyObj.getString("name"));
                                        }
                                        // An object is mapped to CreatedBy and anything else is
                                        // kept as text, so a JSON null is stored as the string
                                        // "null".
                                        if (templateObj.has("createdBy")) {
                                            if (templateObj.get("createdBy") instanceof JSONObject) {
                                                obj.setCreatedByObject(gson.fromJson(templateObj.get("createdBy").toString(), CreatedBy.class));
                                            } else {
                                                obj.setCreatedByStr(templateObj.get("createdBy").toString());
                                            }
                                        }
                                        list.add(obj);
                                    }
                                    // The shared list is replaced only after the whole array has
                                    // parsed, so a JSONException partway through leaves the
                                    // previous list in place.
                                    PrivateExchange.setTemplateArrayList(list);
                                    // The callback carries no data; receivers read
                                    // PrivateExchange.getTemplateArrayList for the result.
                                    callback.onTemplateListSuccess();
                                }
                            }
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
                        // Errors that carry a response body are decoded for their code and message.
                        // Errors without one, such as timeouts, are reported with code -1.
                        ErrorModel errorModel = null;
                        // A thrown exception while building the ErrorModel is logged and leaves
                        // errorModel null, which falls through to the -1 report below.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                new String(error.networkResponse.data, "UTF-8");
                                errorModel = NetworkErrorHandler.getErrorModel(error, context);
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
                        }
                        if (errorModel != null) {
                            callback.onTemplateListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } else {
                            callback.onTemplateListFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, url);
        // The request is built before the network check but is queued only when a network is
        // reported. Otherwise the failure callback runs at once on the calling thread and nothing
        // is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
        } else {
            callback.onTemplateListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Sends body unchanged to the create endpoint. Success is reported only when the reply has
     * success set to true; any other reply is reported as a failure.
     */
    public void addTemplate(JSONObject body) {
        // checkUrl must run before the URL is built because the URL reads PrivateExchange.BASE_URL
        // directly.
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/templates/create";
        // POST_Request takes the listener, the error listener, the URL and the body in that order;
        // update and delete use the same call shape.
        JsonObjectRequest mRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        try {
                            if (response.getBoolean("success")) {
                                callback.onAddTemplateSuccess();
                            } else {
                                // When success is false, the server's message field is passed on.
                                // optString returns an empty string rather than throwing when that
                                // field is absent.
                                callback.onAddTemplateFailed(-1, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                            // A reply without a boolean success field lands here and is reported
                            // with the fixed text "Parse Error" and code -1.
                            callback.onAddTemplateFailed(-1, "Parse Error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        // Decoding follows the list error path. A response body yields the
                        // server's code and message; anything else yields -1 and the
                        // network-unavailable string.
                        ErrorModel errorModel = null;
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                new String(error.networkResponse.data, "UTF-8");
                                errorModel = NetworkErrorHandler.getErrorModel(error, context);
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
                        }
                        if (errorModel != null) {
                            callback.onAddTemplateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } else {
                            callback.onAddTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, url, body);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
        } else {
            callback.onAddTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Posts body unchanged to the update endpoint. The id is placed into the path exactly as
     * given, without encoding.
     */
    public void updateTemplate(String id, JSONObject body) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/templates/" + id + "/update";
        JsonObjectRequest mRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        try {
                            if (response.getBoolean("success")) {
                                callback.onUpdateTemplateSuccess();
                            } else {
                                callback.onUpdateTemplateFailed(-1, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                            callback.onUpdateTemplateFailed(-1, "Parse Error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        ErrorModel errorModel = null;
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                new String(error.networkResponse.data, "UTF-8");
                                errorModel = NetworkErrorHandler.getErrorModel(error, context);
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
                        }
                        if (errorModel != null) {
                            callback.onUpdateTemplateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } else {
                            callback.onUpdateTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, url, body);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
        } else {
            callback.onUpdateTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Deletes by id through a POST, and reports through the delete pair of callbacks.
     */
    public void deleteTemplate(String id) {
        checkUrl();
        showProgressBar();
        // The delete endpoint takes its target from the URL, so an empty JSON object is sent as
        // the body.
        JSONObject body = new JSONObject();
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/templates/" + id + "/delete";
        JsonObjectRequest mRequest = PrivateExchange.getmInstance().POST_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressBar();
                        try {
                            if (response.getBoolean("success")) {
                                callback.onDeleteTemplateSuccess();
                            } else {
                                callback.onDeleteTemplateFailed(-1, response.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                            callback.onDeleteTemplateFailed(-1, "Parse Error");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressBar();
                        ErrorModel errorModel = null;
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                new String(error.networkResponse.data, "UTF-8");
                                errorModel = NetworkErrorHandler.getErrorModel(error, context);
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
                        }
                        if (errorModel != null) {
                            callback.onDeleteTemplateFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } else {
                            callback.onDeleteTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, url, body);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(mRequest);
        } else {
            callback.onDeleteTemplateFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Restores the shared base URL from the "pref_base_url" preference only while it is still
     * empty, so a value already set is never overwritten.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url",
                    ""));
        }
    }

    /**
     * Recreates the availability checker if it has been cleared, then asks it for the current
     * state on each call instead of caching the answer.
     */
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
     * Each operation has one success method and one failure method. httpCode is -1 when no HTTP
     * status could be read, for example when there was no network or the request timed out.
     */
    public interface TemplateCallBack {
        /**
         * Called after the fetched page has been merged and stored in PrivateExchange's template
         * list.
         */
        void onTemplateListSuccess();

        void onTemplateListFailed(int httpCode, String message);

        void onAddTemplateSuccess();

        void onAddTemplateFailed(int httpCode, String message);

        void onUpdateTemplateSuccess();

        void onUpdateTemplateFailed(int httpCode, String message);

        void onDeleteTemplateSuccess();

        void onDeleteTemplateFailed(int httpCode, String message);
    }
}
