/*
 * Fetches a trip's idle-time history and its idle-time markers with authenticated Volley GET
 * requests, then stores the parsed results in static slots on PrivateExchange instead of handing
 * them to the caller. Each public fetch first makes sure the base URL is loaded and builds a v3
 * URL. It queues the request only when the device reports a connection, and it reports back
 * through IdleTimeCallback. A success carries no data, so the caller reads the stored lists after
 * onIdleTimeListSuccess. Every failure path here passes -1 as the error code.
 */
package in.garrinix.track_and_trace.trips.v2.idle.helper;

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
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTime;
import in.garrinix.track_and_trace.trips.v2.idle.model.IdleTimeMarker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdleTimeListHelper {

    private static final String TAG = "TripsDataHelper";
    /**
     * Created on the first showProgressBar call and reused after that, so one dialog serves every
     * show and hide.
     */
    private ProgressDialog progress;
    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    /**
     * Receives the results of both fetches; onIdleTimeListSuccess fires for markers as well as for
     * list pages.
     */
    private IdleTimeCallback callback;

    /**
     * Both null checks always pass here because fields start as null, so each helper builds its
     * own storage and network objects from the given context.
     */
    public IdleTimeListHelper(IdleTimeCallback callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Loads one page of up to 20 idle-time entries. count is the number of entries already held
     * and becomes the skip value, so 0 starts a fresh list and 20 asks for the second page.
     */
    public void getIdleTimeList(String tripId, int count) {
        // Must run before getBaseUrl so that an empty base URL is restored from preferences first.
        checkUrl();
        // String.replace swaps every "v1" in the base URL for "v3"; with tripId "42" and count 20
        // the path ends in trips/42/idle-time-history?skip=20&limit=20.
        String url = PrivateExchange.getBaseUrl().replace("v1", "v3")+"trips/"+tripId+"/idle-time-history"+"?skip="+count+"&limit="+20;
        Log.d(TAG,"idleTime: "+url);
        JsonObjectRequest objectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing or false success flag ends here with no callback, and so does any
                    // exception caught below.
                    if (response.has("success")&&response.getBoolean("success")){
                        Gson gson = new Gson();
                        ArrayList<IdleTime> idleTimeList = new ArrayList<>();

                        // Later pages are appended to the list loaded so far
                        if (count>0&&PrivateExchange.getIdleTimeLists()!=null) {
                            // Copies the stored list into a new one rather than adding to it in
                            // place; with count 0 any stored list is dropped.
                            idleTimeList.addAll(PrivateExchange.getIdleTimeLists());
                        }

                        if (response.has("data")) {
                            JSONArray tripDataJson = response.getJSONArray("data");
                            for (int i=0;i<tripDataJson.length();i++) {
                                // Each array element is turned back into JSON text and parsed by
                                // Gson into one IdleTime, kept in server order.
                                IdleTime idleTime = gson.fromJson(tripDataJson.getJSONObject(i).toString(), IdleTime.class);
                                idleTimeList.add(idleTime);
                            }
                        }
                        // The static list is replaced even when data is absent, leaving the
                        // earlier entries for count > 0 or an empty list for count 0.
                        PrivateExchange.setIdleTimeLists(idleTimeList);

                        if (callback != null)
                            callback.onIdleTimeListSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures with no network response, such as timeouts, report the network error string.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The raw body, decoded as UTF-8, is passed on unparsed as the error
                        // message.
                        String responseString = new String(error.networkResponse.data, "UTF-8");
                        callback.onFailed(-1, responseString);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callback != null && (error == null || error.networkResponse == null)) {
                    callback.onFailed(-1, context.getString(R.string.error_network_unavailable));
                }

            }
        }, url);

        // The request is built before this check, but when offline it is never queued and onFailed
        // runs before the method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(objectRequest);
        } else {
            callback.onFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fetches all idle-time markers for a trip in one unpaged request and replaces the stored
     * marker list outright.
     */
    public void getIdleTimeMarkers(String tripId) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl().replace("v1", "v3")+"trips/"+tripId+"/idle-time-history-markers";
        Log.d(TAG,"idleTime: "+url);
        JsonObjectRequest objectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.has("success")&&response.getBoolean("success")){
                        Gson gson = new Gson();
                        ArrayList<IdleTimeMarker> idleTimeMarkerArrayList = new ArrayList<>();

                        if (response.has("data")) {
                            JSONArray tripDataJson = response.getJSONArray("data");
                            for (int i=0;i<tripDataJson.length();i++) {
                                IdleTimeMarker idleTimeMarker = gson.fromJson(tripDataJson.getJSONObject(i).toString(), IdleTimeMarker.class);
                                idleTimeMarkerArrayList.add(idleTimeMarker);
                            }
                        }
                        // Unlike the list fetch, this keeps no earlier markers; a success without
                        // data stores an empty list.
                        PrivateExchange.setIdleTimeMarkers(idleTimeMarkerArrayList);

                        // Markers reuse the list success callback, so a caller that starts both
                        // fetches cannot tell from this call alone which one finished.
                        if (callback != null)
                            callback.onIdleTimeListSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseString = new String(error.networkResponse.data, "UTF-8");
                        callback.onFailed(-1, responseString);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callback != null && (error == null || error.networkResponse == null)) {
                    callback.onFailed(-1, context.getString(R.string.error_network_unavailable));
                }

            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(objectRequest);
        } else {
            callback.onFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Restores the shared base URL from the "pref_base_url" preference when it is empty; if that
     * preference is unset, the URL stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Creates the availability checker if it is null, then asks it again on every call instead of
     * caching the answer.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Reuses one dialog that a touch outside cannot close; any failure to show it is printed and
     * passed to logException instead of being thrown.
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
     * Dismisses only a dialog that exists and is showing, so a call with no dialog, or a second
     * call, does nothing; exceptions are printed and swallowed.
     */
    private void hideProgressBar() {
        try {
            if (null != context) {
                try {
                    if (null != progress && progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IdleTimeCallback {

        void onIdleTimeListSuccess();

        /**
         * errorMsg is either the raw error body or the network-unavailable string resource.
         */
        void onFailed(int errorCode, String errorMsg);
    }
}
