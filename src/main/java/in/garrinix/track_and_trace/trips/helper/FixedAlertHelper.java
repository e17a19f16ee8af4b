/*
 * Sends trip-alert requests for a device identifier through PrivateExchange's shared Volley queue
 * and reports each result to a FixedAlertFailed callback. Every public request method follows the
 * same steps: restore the base URL from preferences if it is empty, show the shared progress
 * dialog, and build the request. It then queues the request, or, when offline, reports the
 * network-unavailable string and hides the dialog. Fetch replies go to
 * AddCredentialsResponseListener, which builds one FixedAlert with a de-duplicated, numerically
 * sorted frequency list. Add, update, delete and pause replies go to AddAlertResponseListener, and
 * all of them share AddCredentialsErrorListener.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.FixedAlert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixedAlertHelper {

    /**
     * One dialog per helper, created on the first show and reused by every later request, so
     * overlapping requests share it.
     */
    private ProgressDialog progress;

    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    /**
     * Receives the outcome of every request this helper sends; set once in the constructor.
     */
    private FixedAlertFailed addCreditCallBack;

    public FixedAlertHelper(FixedAlertFailed callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.addCreditCallBack = callback;
    }

    /**
     * GETs trips/list-trip-alerts/<imie>, and AddCredentialsResponseListener answers through
     * onAlertSuccess or onAlertFailed. The request object is built before the connectivity check,
     * so when offline it is never queued.
     */
    public void getAlert(String imie) {
        checkUrl();
        showProgressBar();
        String createShipmentUrl = PrivateExchange.BASE_URL + "trips/list-trip-alerts/" + imie;
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), createShipmentUrl);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            addCreditCallBack.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * state is both the path segment after trips/ and the switch for the HTTP method:
     * "add-trip-alerts" in any letter case sends a POST, and any other value, such as "foo", sends
     * a PUT to trips/foo/<imei>. Both branches report success through onAlertCreated.
     */
    public void setAlert(String imei, JSONObject jsonObject, String state) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + state + "/" + imei;
        if (state.equalsIgnoreCase("add-trip-alerts")) {
            JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new AddAlertResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(request);
            } else {
                addCreditCallBack.onAlertFailed(context.getString(R.string.error_network_unavailable));
                hideProgressBar();
            }
        } else {
            JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
            if (isNetworkConnected()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(request);
            } else {
                addCreditCallBack.onAlertFailed(context.getString(R.string.error_network_unavailable));
                hideProgressBar();
            }
        }
    }

    /**
     * Sends a PUT, not a DELETE, to trips/delete-trip-alerts/<imei> with the given body; success
     * arrives as onAlertCreated, just as for add and update.
     */
    public void removeAlert(String imei, JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/delete-trip-alerts/" + imei;
        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            addCreditCallBack.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * path is appended to trips/ unchanged, so it must carry any identifier itself; for example,
     * "x/123" targets trips/x/123.
     */
    public void pauseAlert(String path, JSONObject jsonObject) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + path;
        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new AddAlertResponseListener(), new AddCredentialsErrorListener(), url, jsonObject);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            addCreditCallBack.onAlertFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Runs before each URL is built. When PrivateExchange.BASE_URL is empty, the value stored
     * under pref_base_url in my_prefs is passed to setBaseUrl, with an empty string as the default
     * if nothing is stored.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the NetworkAvailability if it is null, then asks it for the current state on every
     * call instead of caching an answer.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog lazily so that outside touches do not dismiss it, and shows it only when
     * it is not already visible. Any exception from creating or showing it is printed and passed
     * to logException, and the request still goes ahead.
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
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it does no harm on the offline path,
     * after a JSON error, or when called twice; exceptions are printed and swallowed.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the dialog, then forwards the error body, decoded as UTF-8 text and not parsed, to
     * onAlertFailed. Errors without a network response or without a body produce no callback.
     */
    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String jsonError = new String(error.networkResponse.data, "UTF-8");
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onAlertFailed(jsonError);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    PrivateExchange.getmInstance().logException(e);
                } catch (NullPointerException nullPointerException) {
                    nullPointerException.printStackTrace();
                    PrivateExchange.getmInstance().logException(nullPointerException);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    PrivateExchange.getmInstance().logException(exception);
                }
            }
        }
    }

    public class AddCredentialsResponseListener implements Response.Listener {
        /**
         * Expects {success, data:[...]}. An empty data array is reported as onAlertSuccess(null),
         * and success false as onAlertFailed with error_message. A JSONException, such as one from
         * a missing key, only prints a trace and no callback follows.
         */
        @Override

        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject jsonObject = (JSONObject) response;
            Log.d("Organization List", jsonObject.toString());
            try {
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() > 0) {
                        // Only the first row is mapped into the FixedAlert; later rows contribute
                        // nothing but their frequency values.
                        JSONObject object = jsonArray.getJSONObject(0);
                        FixedAlert alert = new Gson().fromJson(object.toString(), FixedAlert.class);
                        ArrayList<String> frequency = new ArrayList<>();

                        // Rows without a frequency key are skipped, so the list can be shorter
                        // than the array.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (jsonObject1.has("frequency")) {
                                frequency.add(jsonObject1.getString("frequency"));
                            }
                        }

                        // remove duplicates while keeping the original order
                        LinkedHashSet<String> set = new LinkedHashSet<String>();
                        set.addAll(frequency);
                        frequency.clear();
                        frequency.addAll(set);
                        // Orders entries by the digits in each string, read as one integer, and a
                        // string with no digits counts as 0. Collections.sort is stable, so equal
                        // numbers keep their first-seen order. Example: rows "30 min", "5 min",
                        // "30 min" become ["30 min", "5 min"] after de-duplication and ["5 min",
                        // "30 min"] after sorting.
                        Collections.sort(frequency, new Comparator<String>() {

                            @Override
                            public int compare(String o1, String o2) {
                                return extractInt(o1) - extractInt(o2);
                            }

                            int extractInt(String s) {
                                // Every non-digit is removed and the remaining digits are joined,
                                // so "1h 30m" reads as 130.
                                String num = s.replaceAll("\\D", "");
                                // return 0 if no digits found
                                return num.isEmpty() ? 0 : Integer.parseInt(num);
                            }
                        });
                        alert.setFrequencyArray(frequency);
                        addCreditCallBack.onAlertSuccess(alert);
                    } else {
                        addCreditCallBack.onAlertSuccess(null);
                    }
                } else {
                    // error_message must be present when success is false; otherwise getString
                    // throws and the catch below ends the call with no callback.
                    String errorMessage = jsonObject.getString("error_message");
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onAlertFailed(errorMessage);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onAlertSuccess answers getAlert with a FixedAlert, or with null when the data array is
     * empty. onAlertCreated answers a successful setAlert, removeAlert or pauseAlert.
     * onAlertFailed carries the server's error_message, a raw error body, or the
     * network-unavailable string.
     */
    public interface FixedAlertFailed {
        void onAlertFailed(String message);

        void onAlertSuccess(FixedAlert alert);

        void onAlertCreated();
    }

    public class AddAlertResponseListener implements Response.Listener {
        @Override

        public void onResponse(Object response) {
            // Only the success flag and, on failure, error_message are read; the rest of the body
            // is logged and discarded.
            hideProgressBar();
            JSONObject jsonObject = (JSONObject) response;
            Log.d("Organization List", jsonObject.toString());
            try {
                boolean success = jsonObject.getBoolean("success");
                if (success) {
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onAlertCreated();
                    }
                } else {
                    String errorMessage = jsonObject.getString("error_message");
                    if (addCreditCallBack != null) {
                        addCreditCallBack.onAlertFailed(errorMessage);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
