/*
 * Builds and sends Volley requests for trips: a paged list, a filtered list, ending a trip and
 * adding pings. Each outcome goes to the onTripDevices callback given at construction. Every
 * public request method first calls checkUrl so the shared PrivateExchange base URL is filled from
 * preferences, then swaps "v1" in that URL for a newer API version. It queues the request only
 * when isNetworkConnected reports a connection; otherwise it calls the matching failure method at
 * once. List responses are parsed with Gson into Trip objects, with nested latest_location_id and
 * refLocationId objects parsed separately and attached. The lists are kept in PrivateExchange
 * static fields so later pages can be appended to them.
 */
package in.garrinix.track_and_trace.trips.v2.helper;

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
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsDataHelper {
    private static final String TAG = "TripsDataHelper";

    private Context context;
    private NetworkAvailability networkAvailability;
    /**
     * Filled in the constructor with a preferences helper over "my_prefs".
     */
    private StorageUtils storageUtils;
    /**
     * Created on the first showProgressBar call and reused after that, so only one dialog exists
     * per helper.
     */
    private ProgressDialog progress;
    /**
     * Receives every success and failure result of the requests built here.
     */
    private onTripDevices callback;

    /**
     * The fields start as null, so both checks pass, and every new instance creates its own
     * preferences helper and network checker before keeping the context and callback.
     */
    public TripsDataHelper(onTripDevices callback, Context context) {
        if ( storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if ( networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.callback = callback;
    }

    /**
     * Every failure call made in this class passes -1 as statusCode, so listeners cannot read HTTP
     * status codes from it, only from the message text.
     */
    public interface onTripDevices {
        void onTripSuccess(int total, ArrayList<Trip> trips);

        void onTripFailure(int statusCode, String message);

        void onTripStartSuccess(Trip trip, TripStart tripStart);

        void onTripStartFailure(int statusCode, String message);

        void onTripEndSuccess(Trip trip);

        void onTripEndFailure(int statusCode, String message);

        void onTripAttachDeviceSuccess(Trip trip);

        void onTripAttachDeviceFailure(int statusCode, String message);

        void onTripHistory(Trip trip);

        void onAddPingsSuccess();

        void onAddPingsFailure(int statusCode, String message);

        void onconfirmarrivalsuccess();
    }

    /**
     * Returns false only when the value under key is a JSON object that Gson maps to
     * LatestLocationId. A missing key, a string value or a mapping error is caught and leaves the
     * result true.
     */
    private boolean isStringLatestLocation(JSONObject response, String key) {

        Gson gson = new Gson();
        boolean isString = true;

        try {
            LatestLocationId latestLocationId = gson.fromJson(response.getJSONObject(key).toString(), LatestLocationId.class);
            isString = false;
        } catch (JSONException e) {
        } catch (IllegalStateException e) {
        } catch (JsonSyntaxException e) {
        }
        return isString;
    }

    /**
     * Builds the query one filter at a time and adds each only when its value is usable. For
     * example, skip 20, status "active", type "gps" and all else empty gives
     * "trips/?skip=20&limit=20&status=active&type=gps". The response page is then appended to the
     * stored list.
     */
    public void getTripsList(int skip, String status, String search, String type, String branchId, String consentIn, String trackingIn, String alertIn, String status_filter) {

        String url;

        checkUrl();
        // replace swaps every "v1" in the base URL for "v3", so a base ending in "/api/v1/"
        // becomes "/api/v3/" before the path is added.
        url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips/?skip=" + skip + "&limit=20";
        // A status must be longer than two characters to be sent. "all" is added, while "ok" or ""
        // is dropped.
        if (status != null && status.length() > 2) {
            url += "&status=" + status;
        }
        // A search needs at least two characters, so a one-letter search lists trips unfiltered.
        if (search != null && search.length() > 1) {
            url += "&search=" + search;
        }
        // type is dereferenced without a null check, so callers must pass at least "" here.
        if (!type.equalsIgnoreCase("")) {
            url += "&type=" + type;
        }
        if (branchId != null && !branchId.equals("")) {
            url += "&branchId=" + branchId;
        }
        // For GPS trips the consent and tracking filters are never sent, even when given.
        if (!type.equalsIgnoreCase("gps")) {
            if (consentIn != null && !consentIn.equalsIgnoreCase("")) {
                url += "&consent_in=" + consentIn;
            }
            if (trackingIn != null && !trackingIn.equalsIgnoreCase("")) {
                url += "&tracking_in=" + trackingIn;
            }
        }

        if (alertIn != null && !alertIn.equalsIgnoreCase("")) {
            url += "&alerts_in=" + alertIn;
        }
        if (status_filter != null && status_filter.length() > 0) {
            url += "&driverStatus=" + status_filter;
        }

        // Only spaces are encoded, after trimming. For example, a search of "new delhi" is sent as
        // "new%20delhi", while other reserved characters pass unencoded.
        url = url.trim().replace(" ", "%20");

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "onResponse: " + response);
                // Stays 0 when the key is missing or not an integer, and is then reported to the
                // listener as the total.
                int resultSize = 0;
                if (response.has("resultSize")) {
                    try {
                        resultSize = response.getInt("resultSize");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.has("data")) {
                    try {
                        JSONArray array = response.getJSONArray("data");
                        // This Gson instance applies the trip-id exclusion strategy, unlike the
                        // plain Gson used in isStringLatestLocation.
                        Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        ArrayList<Trip> trips = new ArrayList<>();

                        // Keep the already loaded pages when fetching further ones
                        if (skip > 0 && PrivateExchange.getTripsListV2() != null && PrivateExchange.getTripsListV2().size() > 0) {
                            // trips is always a fresh list, so the stored list is replaced rather
                            // than changed in place. With skip 0 the old pages are dropped and the
                            // list restarts from the first page.
                            ArrayList<Trip> oldList = new ArrayList<>();
                            oldList.addAll(PrivateExchange.getTripsListV2());
                            trips.addAll(oldList);
                        }

                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                Trip model = gson.fromJson(array.get(i).toString(), Trip.class);
                                JSONObject objData = array.getJSONObject(i);
                                // The nested vehicle data is parsed by
                                // DataHelper.parseTripVehicles from the raw object after the Gson
                                // mapping.
                                Trip trip = gson.fromJson(objData.toString(), Trip.class);
                                DataHelper.parseTripVehicles(objData, trip);

                                // The nested location is parsed only when it is a JSON object. Any
                                // other form, such as a plain id string, is left to the Gson
                                // mapping of Trip.
                                if (objData.has("latest_location_id") && (objData.get("latest_location_id") instanceof JSONObject)) {
                                    JSONObject object = objData.getJSONObject("latest_location_id");
                                    Latest_Location_Id latest_location_id = gson.fromJson(object.toString(), Latest_Location_Id.class);

                                    // The reference location inside the latest location gets the
                                    // same object-only treatment and is attached before the latest
                                    // location itself is set on the trip.
                                    if (object.has("refLocationId") && (object.get("refLocationId") instanceof JSONObject)) {
                                        JSONObject object1 = object.getJSONObject("refLocationId");
                                        RefLocationId id = gson.fromJson(object1.toString(), RefLocationId.class);
                                        latest_location_id.setRefLocationIdObject(id);
                                    }
                                    trip.setLatest_location_idObject(latest_location_id);
                                }

                                trips.add(trip);
                            }
                            //Set trip list in static class
                            PrivateExchange.setTripsListV2(trips);

                            // The listener gets the whole accumulated list, not just this page.
                            // For example, with 20 stored trips and 15 new ones at skip 20, it
                            // receives 35 trips along with the server's resultSize.
                            callback.onTripSuccess(resultSize, trips);
                        }

                    } catch (JSONException e) {
                        // A JSON error while reading data ends parsing with no callback, and the
                        // stored list keeps its earlier value.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error that carries a body passes that body as UTF-8 text. The return stops
                // the generic network message from also being sent.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                        callback.onTripFailure(-1, responseBody);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached when there is no response body or decoding it threw, so the listener
                // gets the localized network-unavailable text.
                callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        // The request is built before the connectivity check. When offline it is never queued, and
        // the failure is reported right away.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * query is appended as given after "limit=20", so it must carry its own "&" separators. For
     * example, "&status=active" gives "trips?skip=0&limit=20&status=active". This path has no
     * slash before "?", unlike getTripsList.
     */
    public void getTripFilterList(int skip, String query) {

        String url = null;

        checkUrl();
        url = PrivateExchange.BASE_URL.replace("v1", "v3") + "trips?skip=" + skip + "&limit=20" + query + "";

        url = url.trim().replace(" ", "%20");

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                int resultSize = 0;
                if (response.has("resultSize")) {
                    try {
                        resultSize = response.getInt("resultSize");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (response.has("data")) {
                    try {
                        JSONArray array = response.getJSONArray("data");
                        Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        ArrayList<Trip> trips = new ArrayList<>();

                        // Filtered pages build up in a separate stored list from getTripsList, so
                        // the two paged lists do not mix.
                        if (skip > 0 && PrivateExchange.getFilterTripsListV2() != null && PrivateExchange.getFilterTripsListV2().size() > 0) {
                            ArrayList<Trip> oldList = new ArrayList<>();
                            oldList.addAll(PrivateExchange.getFilterTripsListV2());
                            trips.addAll(oldList);
                        }

                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                Trip model = gson.fromJson(array.get(i).toString(), Trip.class);
                                JSONObject objData = array.getJSONObject(i);
                                Trip trip = gson.fromJson(objData.toString(), Trip.class);
                                DataHelper.parseTripVehicles(objData, trip);

                                if (objData.has("latest_location_id") && (objData.get("latest_location_id") instanceof JSONObject)) {
                                    JSONObject object = objData.getJSONObject("latest_location_id");
                                    Latest_Location_Id latest_location_id = gson.fromJson(object.toString(), Latest_Location_Id.class);

                                    if (object.has("refLocationId") && (object.get("refLocationId") instanceof JSONObject)) {
                                        JSONObject object1 = object.getJSONObject("refLocationId");
                                        RefLocationId id = gson.fromJson(object1.toString(), RefLocationId.class);
                                        latest_location_id.setRefLocationIdObject(id);
                                    }
                                    trip.setLatest_location_idObject(latest_location_id);
                                }
                                trips.add(trip);
                            }
                            //Set filtered trip list in static class
                            PrivateExchange.setFilterTripsListV2(trips);

                            // The listener gets the total and an empty list. The filtered trips
                            // themselves must be read from PrivateExchange.getFilterTripsListV2.
                            callback.onTripSuccess(resultSize, new ArrayList<>());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripFailure(-1, responseBody);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * POSTs param to trips/{id}/end-trip. onTripEndSuccess fires only when the response has
     * "success" true and a "data" object. A false or missing flag, or missing data, fires no
     * callback.
     */
    public void endTrip(String id, JSONObject param) {

        checkUrl();

        String url = PrivateExchange.getBaseUrl().replace("v1", "v3") +
                "trips/" + id + "/end-trip";

        Log.d(TAG, "endTrip: " + url);

        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.has("success")) {
                    try {
                        if (response.getBoolean("success")) {
                            if (response.has("data")) {
                                try {
                                    JSONObject object = response.getJSONObject("data");
                                    Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                                    try {
                                        // If mapping the returned trip throws, the listener still
                                        // gets onTripEndSuccess, but with a null trip, so
                                        // listeners must accept null.
                                        Trip trip = gson.fromJson(object.toString(), Trip.class);

                                        if (object.has("latest_location_id") && (object.get("latest_location_id") instanceof JSONObject)) {
                                            JSONObject object1 = object.getJSONObject("latest_location_id");
                                            Latest_Location_Id latest_location_id = gson.fromJson(object1.toString(), Latest_Location_Id.class);

                                            if (object1.has("refLocationId") && (object1.get("refLocationId") instanceof JSONObject)) {
                                                JSONObject object2 = object1.getJSONObject("refLocationId");
                                                RefLocationId id = gson.fromJson(object2.toString(), RefLocationId.class);
                                                latest_location_id.setRefLocationIdObject(id);
                                            }
                                            trip.setLatest_location_idObject(latest_location_id);
                                        }
                                        callback.onTripEndSuccess(trip);
                                    } catch (Exception e) {
                                        callback.onTripEndSuccess(null);
                                    }

                                } catch (Exception e) {
                                    // Reached when "data" is not a JSON object; the listener then
                                    // gets onTripEndFailure with -1.
                                    e.printStackTrace();
                                    callback.onTripEndFailure(-1, "sucess");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error without a network response reports the generic network message.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripEndFailure(-1, responseBody);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, param);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Unlike the other calls, this one swaps "v1" for "v2" and posts to trips/add-pings/{tripId}
     * with a body holding the ping count.
     */
    public void addPings(String tripId, int noPing) {

        String url;

        checkUrl();

        url = PrivateExchange.getBaseUrl().replace("v1", "v2") + "trips/add-pings/" + tripId;


        //request body carrying the number of pings to add
        JSONObject param = new JSONObject();
        try {
            // Sends a body such as {"pings": 5} for noPing 5.
            param.put("pings", noPing);
        } catch (JSONException e) {

        }

        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.d("pingsRes", response.toString());
                // Success is reported only when the response has a "data" key. Otherwise nothing
                // is reported and the response is only logged.
                if (response.has("data")) {
                    try {
                        callback.onAddPingsSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onTripEndFailure(-1, "sucess");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Follows the same rule as endTrip: the body text when present, the
                // network-unavailable message when there is no response, and no callback when a
                // response has no data.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");

                        callback.onAddPingsFailure(-1, responseBody);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onAddPingsFailure(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url, param);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onAddPingsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Restores the base URL from preferences when it is empty.
     */
    private void checkUrl() {
        // Reads pref_base_url through a new StorageUtils over "my_prefs" instead of the field,
        // passing "" as the default when the key is absent.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }

    }

    /**
     * Method to check network connectivity.
     */
    public boolean isNetworkConnected() {
        // Recreates the checker if it was cleared. The constructor already sets it, so this
        // normally just delegates to isNetworkAvailable.
        if ( networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Tapping outside does not dismiss the dialog. Any failure to build or show it is printed and
     * passed to PrivateExchange.logException instead of being thrown.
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
     * Dismisses only a dialog that exists and is showing, so calling it without a prior show does
     * nothing. All exceptions are swallowed.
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
}
