/*
 * Loads idle-time entries one page of up to 20 at a time for a date range and type, and keeps the
 * accumulated list in PrivateExchange for other code to read. getIdealTimeList fills BASE_URL if
 * needed, builds an authenticated GET, and queues it only when a network is available. The
 * response listener merges the page into the stored list and reports success with no arguments, so
 * callers read the list from PrivateExchange afterwards. Offline calls, rejected responses, parse
 * errors and transport errors all reach onIdealTimeListFailed.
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
import in.garrinix.track_and_trace.dashboard.model.IdleTime;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdealTimeListHelper {
    private Context context;
    private IdealTimeListCallback callback;
    /**
     * Created on the first showProgressBar call and reused after that.
     */
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    Branch branch;

    public IdealTimeListHelper(IdealTimeListCallback callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * count is the skip offset. 0 requests the first page and replaces the stored list; any larger
     * value appends the next page to it. Example: after a first page of 20 entries, calling with
     * 20 sends skip=20, and if the server returns 20 more, 40 entries are stored. The day and type
     * strings go into the query unencoded.
     */
    public void getIdealTimeList(final int count, String fromDay, String toDay, String type) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/total-ideal-time-list?skip=" + count + "&limit=20&fromDay=" + fromDay + "&toDay=" + toDay + "&type=" + type;


        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A fresh list is stored only on success, so a failed later page leaves the pages
                // already loaded in place.
                ArrayList<IdleTime> arrayList = new ArrayList<>();
                try {
                    // Paging: keep already loaded entries when skipping, otherwise start over
                    if (count > 0) {
                        if (PrivateExchange.getIdealTimeArrayList() != null) {
                            arrayList.addAll(PrivateExchange.getIdealTimeArrayList());
                        }

                    } else {
                        // A first page clears the stored list before the success flag is checked.
                        // A rejected first page therefore leaves an empty list and reports failure.
                        PrivateExchange.setIdealTimeArrayList(new ArrayList<IdleTime>());
                    }
                    Gson gson = new Gson();
                    // Success is reported only when "success" is true and "data" is present.
                    // Otherwise, or on a JSONException, the failure callback runs.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                // Gson fills the entry's own fields. The registration number sits
                                // inside the nested attachedVehicle object and is copied onto the
                                // entry by hand below.
                                IdleTime idleTime = gson.fromJson(object.toString(), IdleTime.class);
                                if (object.has("attachedVehicle")) {
                                    JSONObject jsonObject = object.getJSONObject("attachedVehicle");
                                    // Without attachedVehicle or without this key, the entry keeps
                                    // whatever Gson set for the number.
                                    if (jsonObject.has("registrationPermitNumber"))
                                        idleTime.setRegistrationPermitNumber(jsonObject.getString("registrationPermitNumber"));
                                }
                                arrayList.add(idleTime);
                            }
                            PrivateExchange.setIdealTimeArrayList(arrayList);
                            callback.onIdealTimeListSuccess();
                            // Returning here skips the failure report below, which otherwise runs
                            // for every non-success path.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new VolleyError has no network response, so the reported code and message come
                // from NetworkErrorHandler's handling of that empty error, not from the server
                // reply.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(new VolleyError(), context);
                callback.onIdealTimeListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onIdealTimeListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        // Connectivity is checked only when queuing; a later loss of connection shows up through
        // onErrorResponse.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            // Unlike FetchDocumentsHelper, the offline case carries a localized message. It runs
            // before getIdealTimeList returns.
            callback.onIdealTimeListFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fills the shared BASE_URL from the "my_prefs" key "pref_base_url" only while it is empty; a
     * missing preference passes an empty string.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils obj = new StorageUtils(context, "my_prefs");
            String url = obj.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(url);
        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog once, then sets the wait message and shows it on each call. Any exception
     * is printed and logged through PrivateExchange instead of propagating.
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
     * Dismisses the dialog only if it exists and is showing; exceptions from dismissing are
     * printed and swallowed.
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
     * Success carries no data; the loaded entries are read from PrivateExchange's idle-time list
     * once it fires.
     */
    public interface IdealTimeListCallback {

        void onIdealTimeListSuccess();

        void onIdealTimeListFailed(int responseCode, String message);
    }
}
