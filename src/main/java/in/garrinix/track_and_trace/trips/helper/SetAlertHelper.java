/*
 * Sends trip alert settings to the server. Each public method builds a PUT request to a path under
 * trips/{tripId} carrying the caller's JSON body and shows a blocking progress dialog. With a
 * network, it queues the request on the shared Volley queue; without one, it reports failure at
 * once. The two inner listeners close the dialog and turn the server's reply into one of the two
 * SetAlertCallBack calls. All methods share one dialog and one callback. They also share the
 * static base URL, which checkUrl restores from preferences when it is empty, so checkUrl runs
 * before any URL is built.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAlertHelper {

    /**
     * Receives every success and failure report; set once in the constructor and read by both
     * listeners.
     */
    private SetAlertCallBack addCreditCallBack;
    /**
     * Created lazily by showProgressBar and reused, so overlapping requests share one dialog and
     * the first reply to arrive dismisses it.
     */
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;

    /**
     * The context must be able to host a dialog, because showProgressBar builds a ProgressDialog
     * from it; the fields are still null at this point, so both null checks create new instances
     * here.
     */
    public SetAlertHelper(SetAlertCallBack addCreditCallBack, Context context) {
        super();
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.addCreditCallBack = addCreditCallBack;
    }

    /**
     * PUTs the body to the trip itself rather than to an alert sub-path; tripId is appended as
     * given, so an id of 42 yields BASE_URL + "trips/42".
     */
    public void removeAlert(JSONObject newJobPostRequest, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId;
        // The request is built before the connectivity check, so when offline it is created but
        // never queued.
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the callback gets the localized network message synchronously and the
            // dialog just shown is closed again; neither listener runs.
            addCreditCallBack.onSetAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Same flow as removeAlert, sent to the phone-off-alerts sub-path, e.g.
     * trips/42/phone-off-alerts.
     */
    public void setAlert(JSONObject newJobPostRequest, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/phone-off-alerts";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            addCreditCallBack.onSetAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Same flow, sent to trips/{tripId}/destination-alerts.
     */
    public void setDestinationAlert(JSONObject newJobPostRequest, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/destination-alerts";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            addCreditCallBack.onSetAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Same flow, sent to trips/{tripId}/idle-time-alerts.
     */
    public void setIdleAlert(JSONObject newJobPostRequest, String tripId) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/idle-time-alerts";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url, newJobPostRequest);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            addCreditCallBack.onSetAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }

    /**
     * Restores the static base URL from pref_base_url in the my_prefs preferences when it is
     * empty; if that value is also missing, the base stays empty and request URLs start with
     * trips/.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
    }


    /**
     * Creates the NetworkAvailability on demand if the field is null, then asks it for current
     * availability.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the shared dialog only when it is not already visible, so repeated calls don't stack
     * dialogs; touches outside don't cancel it. Any failure here is printed and sent to
     * PrivateExchange.logException instead of propagating.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null && !progress.isShowing()) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    /**
     * Dismisses only a visible dialog; exceptions from dismiss are printed and swallowed, so the
     * listener that called this still goes on to its callback.
     */
    private void hideProgressBar() {
        try {
            if (context != null)
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog, then forwards the error body decoded as UTF-8. When the error carries no
     * network response or no body, it returns without calling the callback.
     */
    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            if (error == null
                    || error.networkResponse == null
                    || error.networkResponse.data == null)
                return;
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                if (addCreditCallBack != null) {
                    addCreditCallBack.onSetAlertFailed(body);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A reply with success true and a data object is parsed into a TripId; success false forwards
     * error_message. A missing success or error_message key throws JSONException, which is only
     * printed, and success true without data also produces no callback.
     */
    public class AddCredentialsResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject loginResponse = (JSONObject) response;
            Log.d("Organization List", loginResponse.toString());
            try {
                boolean success = loginResponse.getBoolean("success");
                if (success) {
                    if (loginResponse.has("data")) {
                        try {
                            JSONObject jsonObject = loginResponse.getJSONObject("data");


                            // Gson is configured with the TripId exclusion strategy so that the
                            // fields it excludes are skipped during parsing.
                            final Gson gson = new GsonBuilder()
                                    .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy())
                                    .create();
                            if (jsonObject!=null) {
                                TripId tripId = new TripId();
                                // The freshly constructed TripId is replaced by Gson's result
                                // built from the data object's JSON text.
                                tripId=gson.fromJson(jsonObject.toString(),TripId.class);
                                addCreditCallBack.onSetAlertSuccess(tripId);
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                } else {
                    String errorMessage = loginResponse.getString("error_message");
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onSetAlertFailed(errorMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Failure text can be the localized network message, the server's error_message, or a raw
     * error body.
     */
    public interface SetAlertCallBack {
        void onSetAlertSuccess(TripId tripId);

        void onSetAlertFailed(String errorMsg);
    }

}
