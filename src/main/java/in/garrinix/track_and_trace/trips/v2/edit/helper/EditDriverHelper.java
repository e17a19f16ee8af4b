/*
 * Fetches, replaces and extends a trip's driver list over HTTP, and reports results to an
 * EditDriverCallback supplied at construction. Each public request method first makes sure the
 * shared base URL is loaded. It then builds a Volley JsonObjectRequest through PrivateExchange and
 * queues it only if the network check passes; otherwise the failure callback fires at once with
 * the network-unavailable string. Response listeners unpack a JSON envelope with a success flag
 * and a data field into Driver lists or a Trip. Every failure, including one from adding a phone,
 * goes to onTripDriversFailed with status code -1.
 */
package in.garrinix.track_and_trace.trips.v2.edit.helper;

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
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.edit.model.Driver;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditDriverHelper {

    private static final String TAG = "TripsDataHelper";
    private NetworkAvailability networkAvailability;
    /**
     * Created on the first showProgressBar call and reused after that, so one dialog serves the
     * whole helper.
     */
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private EditDriverCallback callback;
    private Context context;

    /**
     * The preferences store and network checker are both bound to the given context, which is also
     * kept for string lookups and the progress dialog.
     */
    public EditDriverHelper(EditDriverCallback callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }


    /**
     * Sends a GET for the drivers of one trip and reports them as a list of Driver through
     * onTripDriversSuccess.
     */
    public void getTripDrivers(String tripId) {
        checkUrl();
        // Every "v1" in the base URL becomes "v3", so a base ending in "api/v1/" with tripId "42"
        // gives "api/v3/trips/42/drivers".
        String url = PrivateExchange.getBaseUrl().replace("v1", "v3") + "trips/" + tripId + "/drivers";
        Log.d(TAG, "endTrip: " + url);
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success is reported only when success is true and data is present; any
                        // other such response is reported as a failure.
                        if (response.has("success")) {
                            try {
                                // getBoolean throws JSONException if the flag is not a boolean;
                                // the catch below then prints it and no callback is made.
                                if (response.getBoolean("success")) {
                                    if (response.has("data")) {
                                        JSONArray driversArr = response.getJSONArray("data");
                                        ArrayList<Driver> drivers = new ArrayList<>();
                                        // A plain Gson does not apply the @Expose filter, so every
                                        // Driver field whose name matches a JSON key is filled.
                                        Gson gson = new Gson();
                                        for (int i = 0; i < driversArr.length(); i++) {
                                            Driver driver = gson.fromJson(driversArr.getJSONObject(i).toString(), Driver.class);
                                            drivers.add(driver);
                                        }
                                        if (callback != null)
                                            callback.onTripDriversSuccess(drivers);
                                    } else if (callback != null) {
                                        callback.onTripDriversFailed(-1, response.toString());
                                    }
                                } else if (callback != null) {
                                    callback.onTripDriversFailed(-1, response.toString());
                                }
                            } catch (Exception e) {
                                // A malformed element ends the loop here, so the caller gets
                                // neither a partial list nor a failure callback.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors with no network response, such as a timeout, are reported as a
                        // lost network; a response without a body returns here with no callback.
                        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                            if (error == null || error.networkResponse == null)
                                callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
                            return;
                        }
                        String body = null;
                        try {
                            // The raw error body, often the server's own JSON error, is decoded as
                            // UTF-8 and passed on unchanged as the message.
                            body = new String(error.networkResponse.data, "UTF-8");
                            callback.onTripDriversFailed(-1, body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, url
        );

        // The request is built before this check, but it is only queued when the device reports a
        // connection.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Sends postObject as a PUT body to add a phone to the driver with the given id; success
     * carries no data back to the caller.
     */
    public void addPhone(String phoneId, JSONObject postObject) {
        checkUrl();
        // Unlike the trip routes, the base URL is used as stored, with no v3 substitution, for
        // example "api/v1/drivers/7/add-phone".
        String url = PrivateExchange.getBaseUrl() + "drivers/" + phoneId + "/add-phone";
        Log.d(TAG, "endTrip: " + url);
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("success")) {
                            try {
                                // Success is reported as soon as the flag is true; whatever data
                                // the server returns is not read.
                                if (response.getBoolean("success")) {
                                    if (callback != null)
                                        callback.onAddDriverPhoneSuccess();
                                    if (response.has("data")) {
                                    }
                                } else if (callback != null) {
                                    // A failed phone add is reported through the same
                                    // onTripDriversFailed callback as the driver-list calls.
                                    callback.onTripDriversFailed(-1, response.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                            if (error == null || error.networkResponse == null)
                                callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
                            return;
                        }
                        String body = null;
                        try {
                            body = new String(error.networkResponse.data, "UTF-8");
                            callback.onTripDriversFailed(-1, body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, url, postObject
        );

        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Replaces a trip's drivers with postArray through a PUT, and reports the updated Trip the
     * server returns through onUpdateDriversSuccess.
     */
    public void updateDrivers(String tripId, JSONArray postArray) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl().replace("v1", "v3") + "trips/" + tripId + "/drivers";
        Log.d(TAG, "endTrip: " + url);
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("success")) {
                            try {
                                if (response.getBoolean("success")) {
                                    if (response.has("data")) {

                                        Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                                        JSONObject tripObj = response.getJSONObject("data");
                                        Trip t = gson.fromJson(tripObj.toString(), Trip.class);
                                        // latest_location_id is unpacked by hand only when it is a
                                        // JSON object, along with any nested refLocationId object,
                                        // and attached through the setters; if it has any other
                                        // form, the Trip stays as Gson built it.
                                        if (tripObj.has("latest_location_id") && tripObj.get("latest_location_id") instanceof JSONObject) {
                                            JSONObject loc_ref_obj = tripObj.getJSONObject("latest_location_id");
                                            Latest_Location_Id ll = gson.fromJson(loc_ref_obj.toString(), Latest_Location_Id.class);
                                            if (loc_ref_obj.has("refLocationId") && loc_ref_obj.get("refLocationId") instanceof JSONObject) {
                                                RefLocationId ref = gson.fromJson(loc_ref_obj.getJSONObject("refLocationId").toString(), RefLocationId.class);
                                                ll.setRefLocationIdObject(ref);
                                            }
                                            t.setLatest_location_idObject(ll);
                                        }
                                        if (callback != null)
                                            callback.onUpdateDriversSuccess(t);
                                    } else {
                                        // A successful response without data is still reported as
                                        // success, with a null Trip, so callers must accept null.
                                        callback.onUpdateDriversSuccess(null);
                                    }
                                } else if (callback != null) {
                                    callback.onTripDriversFailed(-1, response.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse errors in the data are also reported as success with a
                                // null Trip rather than as a failure.
                                callback.onUpdateDriversSuccess(null);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                            if (error == null || error.networkResponse == null)
                                callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
                            return;
                        }
                        String body = null;
                        try {
                            body = new String(error.networkResponse.data, "UTF-8");
                            callback.onTripDriversFailed(-1, body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, url, postArray
        );

        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else {
            callback.onTripDriversFailed(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Called at the start of every request method so that URLs are never built from an empty base.
     * It fills the shared base URL from the "pref_base_url" preference, which stays empty if that
     * preference was never saved.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
    }

    /**
     * The helper reports results only through these four methods; every failure path in the
     * requests here uses onTripDriversFailed.
     */
    public interface EditDriverCallback {
        void onTripDriversSuccess(ArrayList<Driver> drivers);

        void onUpdateDriversSuccess(Trip trip);

        void onAddDriverPhoneSuccess();

        /**
         * statusCode is -1 in every call made here, and message is either the server's error body,
         * the whole response JSON, or the localized network-unavailable text.
         */
        void onTripDriversFailed(int statusCode, String message);

    }

    /**
     * Creates the checker on demand if the field is null, so the method works whatever state the
     * field is in.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {/**
     * Shows progress dialog before a network request.
     */
        try {
            // The dialog cannot be dismissed by touching outside it, so only hideProgressBar
            // closes it.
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
            // Besides the stack trace, the exception is passed to PrivateExchange's logger.
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void hideProgressBar() {/**
     * hides progress bar
     */
        try {
            if (context != null) {
                try {
                    // The dialog is dismissed only while it is showing, so calling this twice, or
                    // before any show, does nothing.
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
     * Returns true when the value under key cannot be read as a LatestLocationId object. This
     * covers a missing key, a non-object value such as a plain id string, and JSON that Gson
     * rejects. It returns false only when parsing succeeds.
     */
    private boolean isStringLatestLocation(JSONObject tripObj, String key) {
        Gson gson = new Gson();
        try {
            LatestLocationId ref = gson.fromJson(tripObj.getJSONObject(key).toString(), LatestLocationId.class);
            return false;
        } catch (JSONException e) {
            return true;
        } catch (IllegalStateException e) {
            return true;
        } catch (JsonSyntaxException e) {
            return true;
        }


    }
}
