/*
 * Fetches one consent-awaiting count for a company from the v3 phone-tracking endpoint and reports
 * it through ConsentAwaitingCallback. getCount first makes sure the shared
 * PrivateExchange.BASE_URL is filled through checkUrl. It then builds an authenticated GET through
 * PrivateExchange and queues it only when isNetworkConnected reports a connection; otherwise it
 * fails at once. Results arrive later in the Volley listeners, which pass either the count text or
 * an HTTP code and message to the callback.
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
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the caller's callback and Context for the helper's lifetime; the Context serves the
 * connectivity check, the preference read, the error strings and the progress dialog.
 */
public class ConsentAwaitingHelper {

    private NetworkAvailability networkAvailability;
    private ConsentAwaitingCallback callback;
    private Context context;
    /**
     * Created on the first showProgressBar call and reused on later calls.
     */
    private ProgressDialog progress;
    Branch branch;

    /**
     * onConsentAwaitingFailed gets -1 as httpCode when the failure comes from the response body or
     * from being offline rather than from an HTTP error.
     */
    public interface ConsentAwaitingCallback {
        void onConsentAwaitingSuccess(String count);

        void onConsentAwaitingFailed(int httpCode, String errorMessage);
    }

    public ConsentAwaitingHelper(ConsentAwaitingCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Starts one asynchronous request and returns at once; companyId goes into both the path and
     * the query string.
     */
    public void getCount(String companyId) {

        // Must run before the URL is built, because the URL is read from BASE_URL.
        checkUrl();

        // String.replace swaps every occurrence of v1 for v3, so a base ending in /v1/ becomes one
        // ending in /v3/, and any other v1 in the base changes as well.
        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "phone-tracking/" + companyId + "/get-consent-awaiting-count?companyId="+companyId;

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Gson gson = new Gson();

                    // getBoolean throws JSONException when success is absent or not a boolean; the
                    // catch below only prints it, so the caller then gets neither callback.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {

                           // The data value is passed on as a string, so the caller receives the
                           // count as text, not as a number.
                           String data = response.getString("data");
                            callback.onConsentAwaitingSuccess(data);
                        } else {
                            // A reply with success true but no data counts as a failure, carrying
                            // the server's message, or an empty string from optString when there
                            // is none.
                            callback.onConsentAwaitingFailed(-1, response.optString("message"));
                        }
                    } else {
                        callback.onConsentAwaitingFailed(-1, response.optString("message"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    // Any problem decoding the error body is printed and logged and does not stop
                    // the failure callback below.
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

                // NetworkErrorHandler turns the Volley error into the HTTP code and message that
                // reach the caller, so every delivered error ends in onConsentAwaitingFailed.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onConsentAwaitingFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);


        // The request is always built but only queued when connected; when offline, the failure
        // callback runs synchronously before getCount returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onConsentAwaitingFailed(-1, context.getString(R.string.error_network_unavailable));

        }


    }

    /**
     * Reads pref_base_url from the my_prefs preferences only while the shared BASE_URL is still
     * empty, so a base URL that is already set is never overwritten.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    /**
     * Creates NetworkAvailability on first use and reuses it for every later check.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


    /**
     * Creates the dialog once so that touches outside it do not cancel it, then sets the wait
     * message and shows it; any failure is printed and logged rather than thrown.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so a call before showProgressBar or a
     * second call does nothing.
     */
    private void hideProgressBar() {
        try {
            if (context != null)
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
