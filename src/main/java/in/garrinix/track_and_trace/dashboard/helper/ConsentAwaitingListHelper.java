/*
 * Loads one page of the consent-awaiting list for a company, parses it into ConsentAwaiting
 * objects and stores the merged result in PrivateExchange's shared list. getCount calls checkUrl
 * first, so the base URL is read after any restore from preferences. It builds an authenticated
 * GET and queues it only when NetworkAvailability reports a connection. Paging uses a skip offset
 * with a fixed limit of 20. The callback carries no list data, so callers read the list back from
 * PrivateExchange once success is reported.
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
import in.garrinix.track_and_trace.dashboard.model.ConsentAwaiting;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentAwaitingListHelper {
    private NetworkAvailability networkAvailability;
    private ConsentAwaitingListCallback callback;
    private Context context;
    private ProgressDialog progress;
    Branch branch;

    /**
     * Success passes no data; the parsed list is read through
     * PrivateExchange.getConsentAwaitingArrayList().
     */
    public interface ConsentAwaitingListCallback {
        void onConsentAwaitingListSuccess();

        void onConsentAwaitingListFailed(int httpCode, String errorMessage);
    }

    public ConsentAwaitingListHelper(ConsentAwaitingListCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * companyId goes into both the path and the query; count is the skip offset, so count 40 sends
     * skip=40&limit=20 and the new items are appended after the 40 already stored.
     */
    public void getCount(String companyId, int count) {

        // Must run before the URL is built, because the URL reads BASE_URL directly.
        checkUrl();
        // String.replace changes every "v1" in the base URL, so a base ending "/api/v1/" becomes
        // "/api/v3/".
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "phone-tracking/" + companyId + "/get-consent-awaiting-list?companyId="+companyId + "&skip=" + count + "&limit=20";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A positive count appends to the stored list; otherwise the stored list is reset
                    ArrayList<ConsentAwaiting> consentAwaitingArrayList = new ArrayList<>();
                    if (count > 0) {
                        // The shared list may not have been set yet, so null is treated as empty.
                        if (PrivateExchange.getConsentAwaitingArrayList() != null) {
                            consentAwaitingArrayList.addAll(PrivateExchange.getConsentAwaitingArrayList());
                        }
                    } else {
                        // The reset happens before the response is checked, so a failed first page
                        // still leaves the shared list empty.
                        PrivateExchange.setConsentAwaitingArrayList(new ArrayList<ConsentAwaiting>());
                    }


                    Gson gson = new Gson();

                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which ends in the "Parse Error" failure.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ConsentAwaiting consentAwaiting = gson.fromJson(jsonObject.toString(), ConsentAwaiting.class);
                                consentAwaitingArrayList.add(consentAwaiting);
                            }
                            // The shared list is replaced only after every item parses; an
                            // exception partway through leaves the stored list as it was before
                            // this response.
                            PrivateExchange.setConsentAwaitingArrayList(consentAwaitingArrayList);
                            callback.onConsentAwaitingListSuccess();
                        } else {
                            // -1 marks a failure reported in the body rather than by HTTP status;
                            // optString yields "" when "message" is absent.
                            callback.onConsentAwaitingListFailed(-1, response.optString("message"));
                        }
                    } else {
                        callback.onConsentAwaitingListFailed(-1, response.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onConsentAwaitingListFailed(-1, "Parse Error");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String response = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }

                // The HTTP code and message reported to the callback come from the ErrorModel
                // built for this VolleyError.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onConsentAwaitingListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);


        // When offline, the failure callback runs synchronously, before getCount returns, and the
        // built request is never queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onConsentAwaitingListFailed(-1, context.getString(R.string.error_network_unavailable));

        }


    }
    /**
     * Restores BASE_URL from the "my_prefs" key "pref_base_url" only when it is empty; if that key
     * is unset, the "" default leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    /**
     * NetworkAvailability is created once, on first use, and reused by later checks.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


}
