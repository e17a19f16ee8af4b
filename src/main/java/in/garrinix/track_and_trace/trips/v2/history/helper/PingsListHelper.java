/*
 * Loads one page of a trip's location pings and keeps the growing list in PrivateExchange.
 * getPings restores the base URL if needed and asks for up to 20 pings starting at the given skip
 * offset. The authenticated GET request is queued only when the network is available. Each page is
 * parsed item by item with Gson: a skip of zero starts a new list, while a positive skip appends
 * to the stored list. The callback only signals success or failure, so listeners read the pings
 * from PrivateExchange.
 */
package in.garrinix.track_and_trace.trips.v2.history.helper;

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
import in.garrinix.track_and_trace.trips.v2.history.model.Pings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingsListHelper {
    private PingsListCallback callback;
    private static final String TAG = "TripsDataHelper";
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;

    /**
     * Created by showProgressBar on first use and reused afterwards.
     */
    private ProgressDialog progress;

    /**
     * Sets up the "my_prefs" store and the network checker. The context is kept for string
     * lookups, the preference reload and the dialog.
     */
    public PingsListHelper(PingsListCallback callback, Context context) {
        if (this.storageUtils == null)
            this.storageUtils = new StorageUtils(context, "my_prefs");
        if (this.networkAvailability == null)
            this.networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Success carries no data. Each failure call here passes -1 as the status code, plus the raw
     * reply, the server's error body or the network-unavailable message.
     */
    public interface PingsListCallback {
        void onPingsListFailed(int statusCode, String error);
        void onPingsListSuccess();

    }


    /**
     * skip does two jobs: it goes into the query, and it decides whether to append to the stored
     * list. The page size is fixed at 20, so pages line up when the caller passes 0, 20, 40 and so
     * on.
     */
    public void getPings(String tripID, int skip) {
        checkUrl();
        // For a base ending in "api/v1/", trip "abc" and skip 40, the URL ends in
        // "api/v3/trips/abc/pings?skip=40&limit=20". Every "v1" in the base becomes "v3".
        String TRIP_HISTORY_URL = PrivateExchange.getBaseUrl().replace("v1", "v3") + "trips/"
                + tripID + "/pings?skip=" + skip + "&limit=20";
        Log.d(TAG, "endTrip: " + TRIP_HISTORY_URL);

        JsonObjectRequest InstrumantationJsonOblect = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.has("success")) {

                    try {
                        if (response.getBoolean("success")) {
                            if (response.has("data")) {
                                // Later pages are appended to the pings already loaded
                                ArrayList<Pings> pings = new ArrayList<Pings>();
                                // With skip 0, any stored list is dropped. With skip 20 and 20
                                // pings stored, the new page of up to 20 follows them, for up to
                                // 40 in total. If nothing is stored yet, only the new page is
                                // kept.
                                if(skip>0 && PrivateExchange.getPingsArrayList()!=null) {
                                    pings.addAll(PrivateExchange.getPingsArrayList());
                                }
                              // A "data" value that is not an array throws here. The exception is
                              // printed, neither callback runs, and the stored list is left as it
                              // was.
                              JSONArray data = response.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i=0; i<data.length(); i++) {
                                    // Each element is turned back into a string and mapped on its
                                    // own into a Pings object, keeping the server's order.
                                    pings.add(gson.fromJson(data.getJSONObject(i).toString(), Pings.class));
                                }
                                // A new list replaces the stored one only after the whole page has
                                // parsed; the old list is never changed in place.
                                PrivateExchange.setPingsArrayList(pings);
                                if(callback!=null)
                                    callback.onPingsListSuccess();

                            } else if (callback != null) {
                                callback.onPingsListFailed(-1, response.toString());
                            }
                        } else if (callback != null) {
                            callback.onPingsListFailed(-1, response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (callback != null) {
                    callback.onPingsListFailed(-1, response.toString());
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors with a response body report that body. Errors without a network response
                // report the network-unavailable message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The error body is decoded as UTF-8 and forwarded unchanged as the
                        // failure text.
                        String jsonError = new String(error.networkResponse.data, "UTF-8");
                        callback.onPingsListFailed(-1, jsonError);

                    } catch (UnsupportedEncodingException exception) {
                        exception.printStackTrace();
                    } catch (NullPointerException exception) {
                        exception.printStackTrace();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else if (callback != null && (error == null || error.networkResponse == null)) {
                    // Covers a missing error or a missing network response. A response with null
                    // data falls through both branches without a callback.
                    callback.onPingsListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, TRIP_HISTORY_URL);
        // The request is queued only when online; otherwise failure is reported at once and the
        // built request is discarded.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(InstrumantationJsonOblect);
        } else {
            callback.onPingsListFailed(-1, context.getString(R.string.error_network_unavailable));
        }

    }

    private void checkUrl() {
        // A reload happens only when the shared base URL is empty. The stored "pref_base_url" is
        // applied, with an empty default if that preference is missing.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Recreates the checker if it is null, then returns whether the network is currently
     * available.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                // Outside touches do not cancel the dialog. Exceptions while showing are printed
                // and logged through PrivateExchange.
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

    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    // Dismisses only an existing, showing dialog, so a call without an earlier
                    // show is harmless.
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
}
