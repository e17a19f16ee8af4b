/*
 * Calls trip and device endpoints through the shared PrivateExchange request queue, turns each
 * JSON reply into Trip or TripStart objects and reports the outcome through an onTripDevices
 * callback. Every request method first runs checkUrl, then builds a URL or JSON body and creates a
 * Volley request whose listener reads the "data" member. It enqueues that request only when
 * isNetworkConnected is true and otherwise reports failure at once. Fields that arrive either as
 * an id string or as a nested object are sorted by per-field checks into string or object setters.
 * The list methods merge pages with lists held statically in PrivateExchange, so the order and
 * skip values of successive calls decide what the callback receives.
 */
package in.garrinix.track_and_trace;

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
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.models.ClientDeviceId;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.models.VehicleIdObject;
import in.garrinix.track_and_trace.trips.model.CargoCategoricalId;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps a single callback and context; the anonymous listeners created in its methods
 * capture both and use them whenever Volley delivers a response or error, which can be after the
 * calling method has returned.
 */
public class TripsDataHelper {
    private static final String TAG = "TripsDataHelper";
    /**
     * Used for string resources in failure messages, for the preference store read by checkUrl,
     * for the network check and for the progress dialog, so it must be non-null for any request
     * method to report a failure.
     */
    private Context context;
    private onTripDevices callback;
    private StorageUtils storageUtils;
    /**
     * Created lazily by showProgressBar and then reused, so one dialog instance serves every later
     * show and hide on this helper.
     */
    private ProgressDialog progress;

    /**
     * Set in the constructor; isNetworkConnected recreates it if it is ever null, so the check
     * never depends on construction order.
     */
    private NetworkAvailability networkAvailability;

    /**
     * On a new instance both fields are still null, so the two null checks always pass and both
     * helpers are built from the supplied context before the fields are assigned.
     */
    public TripsDataHelper(onTripDevices callback, Context context) {
        if (storageUtils == null) storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null) networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    // Returns true when the value under key cannot be parsed as a client device object
    private boolean isString(JSONObject deviceDetails, String key) {
        // Starts as true, so any failure to read the key as an object leaves the answer as
        // "string". Example: "clientDeviceId": "abc" makes getJSONObject throw JSONException and
        // returns true, while "clientDeviceId": {"_id": "abc"} parses and returns false.
        boolean isString = true;
        Gson gson = new Gson();
        try {
            // The parsed object is discarded; only whether reading and parsing succeed matters,
            // and the caller parses the same value again with its own Gson.
            ClientDeviceId clientDevice = gson.fromJson(deviceDetails.getJSONObject(key).toString(), ClientDeviceId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }
        return isString;
    }

    /**
     * Fetches a single trip record for the given id, builds one Trip with its mixed
     * string-or-object fields resolved, and hands it to onTripHistory; unlike the list methods,
     * the result is not stored in PrivateExchange.
     */
    public void onTripHistory(String tripId) {
        checkUrl();
        // The path is appended directly to BASE_URL without a separator, so the stored base must
        // already end with a slash for the path to be correct; checkUrl above fills BASE_URL first
        // if it is empty.
        String url = PrivateExchange.BASE_URL + "trips/device/" + tripId;
        // GET_RequestWithAuthentication takes the success listener, then the error listener, then
        // the URL, and returns the request without sending it; sending happens only at the enqueue
        // step at the end of this method.
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             */
            @Override
            public void onResponse(JSONObject response) {
                // A reply without "data" ends here silently: neither onTripHistory nor
                // onTripFailure is called, so a caller waiting on the callback gets no answer.
                if (response.has("data")) {
                    JSONObject details = null;
                    try {
                        details = response.getJSONObject("data");
                        // This Gson, configured with the trip-id exclusion strategy, fills the
                        // plain fields; the fields that can be either strings or objects are then
                        // set by hand below from the raw JSON.
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();

                        if (details != null) {
                            Trip trip = new Trip();
                            // The empty Trip created on the line above is replaced by the parsed
                            // instance, so only the fromJson result carries forward.
                            trip = customGson.fromJson(details.toString(), Trip.class);
                            // The type of the raw value picks the setter: a String goes to the
                            // string setter, a JSONObject is parsed into VehicleIdObject, and any
                            // other type such as a number or JSON null leaves both unset.
                            if (details.has("vehicleId")) {
                                if (details.get("vehicleId") instanceof String)
                                    trip.setVehicleIdString(details.getString("vehicleId"));
                                else if (details.get("vehicleId") instanceof JSONObject)
                                    trip.setVehicleIdObject(customGson.fromJson(details.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                            }

                            // isStringLatestLocation returns false only when the value parses as a
                            // LatestLocationId object; anything else, including a plain id, goes
                            // through getString.
                            if (details.has("latestLocationId"))
                                if (!isStringLatestLocation(details, "latestLocationId"))
                                    trip.setLatestLocationIdObject(customGson.fromJson(details.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                else
                                    trip.setLatestLocationString(details.getString("latestLocationId"));


                            // isStringTrip decides by the raw value's type; an object goes to
                            // getTripIdFromJson, which also resolves the nested cargoCategoryId.
                            if (details.has("tripId"))
                                if (!isStringTrip(details, "tripId"))
                                    trip.setTripIdObject(getTripIdFromJson(details));
                                else
                                    trip.setTripIdString(details.getString("tripId"));


                            // Same string-or-object split as above, using isString to test whether
                            // the value parses as ClientDeviceId.
                            if (details.has("clientDeviceId"))
                                if (!isString(details, "clientDeviceId"))
                                    trip.setClientDevice(customGson.fromJson(details.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                else
                                    trip.setClientDeviceIdString(details.getString("clientDeviceId"));
                            // The callback runs only after every optional field has been resolved,
                            // so the receiver sees a complete Trip.
                            callback.onTripHistory(trip);
                        }

                    } catch (JSONException e) {
                        // A JSONException anywhere in the parsing stops the method with only a
                        // stack trace; no failure callback is sent.
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response body is decoded only when Volley supplies one; the chained null
                // checks prevent a NullPointerException for timeouts and connection errors, which
                // carry no networkResponse.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                // Runs after the decoding block for every kind of error, so this method always
                // reports the generic network-unavailable text to onTripFailure, whatever the
                // server returned.
                callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

            }
        }, url);


        // The request object is built either way, but it is queued only while a network is
        // available; offline, the failure callback fires synchronously, before this method
        // returns.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));


    }

    /**
     * Same probe as isString but against LatestLocationId: true when the value cannot be read as a
     * JSON object or does not parse into that class.
     */
    private boolean isStringLatestLocation(JSONObject deviceDetails, String key) {
        boolean isString = true;
        Gson gson = new Gson();
        try {
            LatestLocationId latestLocation = gson.fromJson(deviceDetails.getJSONObject(key).toString(), LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }
        return isString;
    }


    /**
     * Fetches one dashboard page of 20 devices starting at offset skip, sending each flag as literal
     * true or false. Example: skip = 40 asks for items 41 to 60.
     */
    public void onTripDashBoardData(int skip, boolean parking, boolean running, boolean inActive, boolean withTrips, boolean withOutTrips) {
        // Example: skip = 0 with only parking true produces
        // "devices/dashboard?skip=0&limit=20&parking=true&running=false&inactive=false&withTrips=false&withOutTrips=false",
        // because Java string concatenation writes booleans as true or false.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/dashboard?skip=" + skip + "&limit=20&parking="
                + parking + "&running=" + running + "&inactive=" + inActive + "&withTrips=" + withTrips + "&withOutTrips=" + withOutTrips;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             */
            @Override
            public void onResponse(JSONObject response) {
                // resultSize is the server's total count, not the size of this page; it stays 0
                // when the key is missing or not an integer, and the callback still receives the
                // list.
                int resultSize = 0;
                if (response.has("resultSize")) {
                    {
                        try {
                            resultSize = response.getInt("resultSize");
                        } catch (JSONException e) {
                            resultSize = 0;
                            e.printStackTrace();
                        }
                    }
                }
                if (response.has("data")) {
                    JSONArray details = null;
                    try {
                        // getJSONArray throws when "data" is not an array, which is caught below
                        // and drops the whole reply without a callback.
                        details = response.getJSONArray("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();

                        if (details != null) {
                            // myTrips becomes the complete list handed to the callback and stored
                            // as the shared cache, while tempTrips holds only the rows of this
                            // page.
                            ArrayList<Trip> myTrips = new ArrayList();
                            ArrayList<Trip> tempTrips = new ArrayList();
                            for (int j = 0; j < details.length(); j++) {
                                Trip trip = new Trip();
                                // Each row is first parsed whole by Gson; the raw JSONObject is
                                // then read again to fill the fields whose JSON type varies
                                // between rows.
                                trip = customGson.fromJson(details.get(j).toString(), Trip.class);


                                // Each array element must be a JSON object for this cast to work;
                                // there is no fallback for other element types.
                                JSONObject jsonObject = (JSONObject) details.get(j);
                                if (jsonObject.has("vehicleId")) {
                                    if (jsonObject.get("vehicleId") instanceof String)
                                        trip.setVehicleIdString(jsonObject.getString("vehicleId"));
                                    else if (jsonObject.get("vehicleId") instanceof JSONObject)
                                        trip.setVehicleIdObject(customGson.fromJson(jsonObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                }
                                // isStringDeviceId returns false only when the value parses as a
                                // DeviceId object; otherwise getString stores the plain id.
                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("tripId"))
                                    if (!isStringTrip(jsonObject, "tripId"))
                                        trip.setTripIdObject(getTripIdFromJson(jsonObject));
                                    else
                                        trip.setTripIdString(jsonObject.getString("tripId"));

                                if (jsonObject.has("latestLocationId"))
                                    if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                        trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    else
                                        trip.setLatestLocationString(jsonObject.getString("latestLocationId"));


                                if (jsonObject.has("clientDeviceId"))
                                    if (!isString(jsonObject, "clientDeviceId"))
                                        trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    else
                                        trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                // Rows are collected apart from the cache so the merge below can
                                // put cached rows first and this page after them.
                                tempTrips.add(trip);


                            }
                            // Only a later page (skip > 0) keeps the cached trips; skip = 0 starts a
                            // fresh list. Example: a request with skip = 0 while 20 trips are cached,
                            // returning 20 more, reports 20 trips to the callback.
                            if (skip > 0)
                                myTrips.addAll(PrivateExchange.getTrips());
                            // Cached rows were copied into myTrips before this line, so new rows
                            // land after them. Example: 20 cached rows, skip = 20 and a 20-row
                            // page give a 40-row list.
                            myTrips.addAll(tempTrips);
                            // The copy above must happen before this clear; clearing first would
                            // empty the cached rows before they were copied. Anyone still holding
                            // the old list object sees it empty afterwards.
                            PrivateExchange.getTrips().clear();
                            PrivateExchange.setTrips(myTrips);
                            // Callers can compare resultSize with myTrips.size() to tell whether
                            // more pages remain; for example, 45 and 40 mean one more page of 5.
                            callback.onTripSuccess(resultSize, myTrips);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the server sent a body, its UTF-8 text becomes the failure message; if
                // decoding throws, only a stack trace is printed and no callback follows.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else
                    callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

            }
        }, url);


        // Offline, no request is sent and onTripFailure fires immediately with the
        // network-unavailable text.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }

    /**
     * Probe for the deviceId field: true unless the value is a JSON object that Gson can turn into
     * DeviceId.
     */
    private boolean isStringDeviceId(JSONObject deviceDetails, String key) {
        boolean isString = true;
        Gson gson = new Gson();
        try {
            DeviceId deviceId = gson.fromJson(deviceDetails.getJSONObject(key).toString(), DeviceId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }
        return isString;
    }

    /**
     * The parameter order here is running then parking, while onTripDashBoardData takes parking
     * then running; positional callers must follow this order even though the URL writes parking
     * first.
     */
    public void onTripDashBoardFilterData(int skip, boolean running, boolean parking, boolean inActive, boolean withTrips, boolean withOutTrips, String searchKey) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/dashboard/filter?skip=" + skip + "&limit=20&parking="
                + parking + "&running=" + running + "&inactive=" + inActive + "&withTrips=" + withTrips + "&withOutTrips=" + withOutTrips;

        // The search term is added only when it is non-empty; a null or empty key requests the
        // unfiltered result of this endpoint.
        if (searchKey != null && searchKey.length() > 0)
            url = url + "&search=" + searchKey;
        // Only spaces are escaped, so "ab cd" becomes "ab%20cd", and other reserved characters in
        // searchKey reach the query string as they are.
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             */
            @Override
            public void onResponse(JSONObject response) {
                // Same total-count handling as the dashboard method: 0 when the key is missing or
                // unreadable.
                int resultSize = 0;
                if (response.has("resultSize")) {
                    {
                        try {
                            resultSize = response.getInt("resultSize");
                        } catch (JSONException e) {
                            resultSize = 0;
                            e.printStackTrace();
                        }
                    }
                }
                if (response.has("data")) {
                    JSONArray details = null;
                    try {
                        // A non-array "data" throws here and the reply is dropped without a
                        // callback.
                        details = response.getJSONArray("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();

                        if (details != null) {
                            ArrayList<Trip> myTrips = new ArrayList();
                            ArrayList<Trip> tempTrips = new ArrayList();
                            for (int j = 0; j < details.length(); j++) {
                                Trip trip = new Trip();
                                trip = customGson.fromJson(details.get(j).toString(), Trip.class);


                                // The same raw row is read again for the string-or-object fields
                                // after the whole-object parse.
                                JSONObject jsonObject = (JSONObject) details.get(j);
                                if (jsonObject.has("vehicleId")) {
                                    if (jsonObject.get("vehicleId") instanceof String)
                                        trip.setVehicleIdString(jsonObject.getString("vehicleId"));
                                    else if (jsonObject.get("vehicleId") instanceof JSONObject)
                                        trip.setVehicleIdObject(customGson.fromJson(jsonObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                }
                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("tripId"))
                                    if (!isStringTrip(jsonObject, "tripId"))
                                        trip.setTripIdObject(getTripIdFromJson(jsonObject));
                                    else
                                        trip.setTripIdString(jsonObject.getString("tripId"));

                                if (jsonObject.has("latestLocationId"))
                                    if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                        trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    else
                                        trip.setLatestLocationString(jsonObject.getString("latestLocationId"));


                                if (jsonObject.has("clientDeviceId"))
                                    if (!isString(jsonObject, "clientDeviceId"))
                                        trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    else
                                        trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                tempTrips.add(trip);


                            }
                            // Unlike onTripDashBoardData, the page is appended to the cached trips
                            // whatever the offset, and the shared list is cleared only after its
                            // contents were copied.
                            myTrips.addAll(PrivateExchange.getTrips());
                            // Example: 20 cached rows plus a 20-row page give 40 rows, even for
                            // skip = 0, so the caller must clear PrivateExchange.getTrips() itself
                            // before starting a new filtered search.
                            myTrips.addAll(tempTrips);
                            PrivateExchange.getTrips().clear();
                            PrivateExchange.setTrips(myTrips);
                            // The callback gets the merged list object that is also now stored as
                            // the shared cache.
                            callback.onTripSuccess(resultSize, myTrips);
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
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        // The server's body text becomes the failure message; decoding problems
                        // end in a stack trace only.
                        callback.onTripFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else
                    callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url.trim().replace(" ", "%20"));


        // Offline, onTripFailure fires at once and nothing is queued.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }

    /**
     * Decides by the raw JSON type. Example: a String gives true and a JSONObject gives false; a
     * number gives false on the first line and stays false, so the caller treats it as an object
     * and getTripIdFromJson returns null. A missing key throws before any assignment and leaves
     * the default true.
     */
    private boolean isStringTrip(JSONObject deviceDetails, String key) {
        boolean isString = true;
        Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
        try {
            isString = deviceDetails.get(key) instanceof String;
            isString = deviceDetails.get(key) instanceof JSONObject ? false : isString;
        } catch (IllegalStateException | JsonSyntaxException | JSONException ex) {
        }
        return isString;
    }

    /**
     * Posts to "trips/" with the device id, parses the created trip into TripStart and passes it
     * with the caller's trip to onTripStartSuccess; onTripAttachToDevice needs that TripStart,
     * since its _id goes into the attach URL.
     */
    public void startTrip(Trip trip) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "trips/";
        JSONObject body = new JSONObject();
        try {
            // The object form's _id is preferred, and the string id is used only when no device
            // object is set. If that string is also null, org.json's put removes the key and the
            // body is sent as {}.
            if (trip.getDevice() != null)
                body.put("deviceId", trip.getDevice().get_id());
            else
                body.put("deviceId", trip.getDeviceString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POST_Request takes the success listener, the error listener, the URL and the JSON body,
        // in that order.
        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject details = response.getJSONObject("data");
                        // A plain Gson without the exclusion strategy is used here, since
                        // TripStart has no mixed-type fields handled by hand.
                        TripStart startedTripObject = new Gson().fromJson(details.toString(), TripStart.class);
                        // The trip passed back is the caller's own object, unchanged; only
                        // startedTripObject comes from the server reply.
                        callback.onTripStartSuccess(trip, startedTripObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Three cases are covered: a body present gives its decoded text, and no error or
                // no networkResponse gives the network text; a networkResponse with null data
                // matches neither branch and produces no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripStartFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.onTripStartFailure(-1, context.getString(R.string.error_network_unavailable));
                }

            }
        }, url, body);
        // Offline, onTripStartFailure fires at once and nothing is sent.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onTripStartFailure(-1, context.getString(R.string.error_network_unavailable));


    }

    /**
     * Binds the device to an already started trip with a PUT to "trips/<id>/attach-devices", using
     * the _id of the TripStart returned by startTrip, then reports the server's updated Trip to
     * onTripAttachDeviceSuccess.
     */
    public void onTripAttachToDevice(Trip trip, TripStart startedTripObject) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "trips/" + startedTripObject.get_id() + "/attach-devices";
        JSONObject body = new JSONObject();
        try {
            // Requires trip.getDevice() to be non-null; unlike startTrip, there is no fallback to
            // the string device id, and a null device throws a NullPointerException here, outside
            // the try's JSONException catch.
            body.put("deviceId", trip.getDevice().get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PUT_Request takes listener, error listener, URL and body in the same order as
        // POST_Request.
        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject details = response.getJSONObject("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        // The trip parsed from the reply shadows the method's parameter; the
                        // callback receives the server's version, not the object the caller passed
                        // in.
                        Trip trip = customGson.fromJson(details.toString(), Trip.class);
                        JSONObject jsonObject = details;

                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        // Same type-based split for tripId as in the other parsers, with
                        // getTripIdFromJson resolving the nested cargo category.
                        if (jsonObject.has("tripId"))
                            if (!isStringTrip(jsonObject, "tripId"))
                                trip.setTripIdObject(getTripIdFromJson(jsonObject));
                            else
                                trip.setTripIdString(jsonObject.getString("tripId"));

                        if (jsonObject.has("latestLocationId"))
                            if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                            else
                                trip.setLatestLocationString(jsonObject.getString("latestLocationId"));


                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        if (jsonObject.has("clientDeviceId"))
                            if (!isString(jsonObject, "clientDeviceId"))
                                trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                            else
                                trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));

                        // Reached only when every field above parsed; any exception in between is
                        // caught below with no callback.
                        callback.onTripAttachDeviceSuccess(trip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The body text goes to onTripAttachDeviceFailure when present; the generic
                // network message is then sent after this block as well.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripAttachDeviceFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                callback.onTripAttachDeviceFailure(-1, context.getString(R.string.error_network_unavailable));

            }
        }, url, body);
        // Offline, onTripAttachDeviceFailure fires at once and the PUT is never queued.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onTripAttachDeviceFailure(-1, context.getString(R.string.error_network_unavailable));

    }


    /**
     * Pages through trips, choosing the "filter" endpoint only when the search key has at least
     * two characters. Example: "a" uses list?skip=0&limit=20 with no search parameter, while "ab"
     * uses filter?skip=0&limit=20&search=ab.
     */
    public void onTripData(int skip, String status, String searchKey, String deviceType, String branchId, String consentIn, String trackingIn, String alertIn, String driverStatus) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/devices/";
        if (searchKey != null && searchKey.length() > 1)
            url = url + "filter?skip=" + skip + "&limit=20";
        else
            url = url + "list?skip=" + skip + "&limit=20";

        // Status is sent only when it is longer than two characters; "ab" is dropped and "abc" is
        // added.
        if (status != null && status.length() > 2) {
            url = url + "&status=" + status;
        }

        if (searchKey != null && searchKey.length() > 1) {
            url = url + "&search=" + searchKey;
        }

        // deviceType must not be null, since equalsIgnoreCase is called on it directly; an empty
        // string simply omits the type parameter.
        if (!deviceType.equalsIgnoreCase(""))
            url = url + "&type=" + deviceType;
        if (branchId != null && !branchId.equals(""))
            url = url + "&branchId=" + branchId;
        // The comparison ignores case, so "gps" and "GPS" both skip the consent and tracking
        // filters, while any other type, including an empty one, keeps them.
        if (!deviceType.equalsIgnoreCase("gps")) {
            if (consentIn != null && !consentIn.equalsIgnoreCase(""))
                url = url + "&consent_in=" + consentIn;
            if (trackingIn != null && !trackingIn.equalsIgnoreCase(""))
                url = url + "&tracking_in=" + trackingIn;

        }
        if (alertIn != null && !alertIn.equalsIgnoreCase("")) {
            url = url + "&alerts_in=" + alertIn;
        }

        // driverStatus is sent whenever it is non-empty, even a single character, unlike status
        // and search which need longer values.
        if (driverStatus != null && driverStatus.length() > 0)
            url = url + "&driverStatus=" + driverStatus;

        // Example: search "ab cd" ends as "&search=ab%20cd"; only spaces are rewritten.
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             */
            @Override
            public void onResponse(JSONObject response) {
                // Total count reported by the server, defaulting to 0 when missing or unreadable.
                int resultSize = 0;
                if (response.has("resultSize")) {
                    {
                        try {
                            resultSize = response.getInt("resultSize");
                        } catch (JSONException e) {
                            resultSize = 0;
                            e.printStackTrace();
                        }
                    }
                }
                if (response.has("data")) {
                    JSONArray details = null;
                    try {
                        details = response.getJSONArray("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        ArrayList<Trip> myTrips = new ArrayList();
                        ArrayList<Trip> tempTrips = new ArrayList();
                        // Cached rows are carried forward only for later pages and only when the
                        // cache is non-empty; skip = 0 starts a new list, so a fresh search
                        // replaces the previous results.
                        if (skip > 0 && PrivateExchange.getTrips() != null && PrivateExchange.getTrips().size() > 0)
                            myTrips.addAll(PrivateExchange.getTrips());

                        if (details != null) {
                            for (int j = 0; j < details.length(); j++) {
                                Trip trip = new Trip();
                                trip = customGson.fromJson(details.get(j).toString(), Trip.class);
                                // getJSONObject throws JSONException on a non-object row, which is
                                // caught below and drops the whole page without a callback.
                                JSONObject jsonObject = details.getJSONObject(j);
                                trip = customGson.fromJson(jsonObject.toString(), Trip.class);

                                if (jsonObject.has("vehicleId")) {
                                    if (jsonObject.get("vehicleId") instanceof String)
                                        trip.setVehicleIdString(jsonObject.getString("vehicleId"));
                                    else if (jsonObject.get("vehicleId") instanceof JSONObject)
                                        trip.setVehicleIdObject(customGson.fromJson(jsonObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                }


                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("tripId"))
                                    if (!isStringTrip(jsonObject, "tripId"))
                                        trip.setTripIdObject(getTripIdFromJson(jsonObject));
                                    else
                                        trip.setTripIdString(jsonObject.getString("tripId"));

                                if (jsonObject.has("latestLocationId"))
                                    if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                        trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    else
                                        trip.setLatestLocationString(jsonObject.getString("latestLocationId"));

                                // Each driver is parsed whole, then its latestLocationId is set as
                                // an object when it is a JSON object, and through getString for
                                // any other value.
                                if (jsonObject.has("drivers")) {
                                    JSONArray driverArray = jsonObject.getJSONArray("drivers");
                                    ArrayList<Drivers> driverList = new ArrayList<>();
                                    for (int k = 0; k < driverArray.length(); k++) {
                                        Drivers driver = new Drivers();
                                        JSONObject driverObject = driverArray.getJSONObject(k);
                                        driver = customGson.fromJson(driverObject.toString(), Drivers.class);
                                        if (driverObject.has("latestLocationId")) {
                                            if (driverObject.get("latestLocationId") instanceof JSONObject)
                                                driver.setLatestLocationIdObject(customGson.fromJson(driverObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                            else
                                                driver.setLatestLocationIdString(driverObject.getString("latestLocationId"));

                                        }
                                        driverList.add(driver);
                                    }
                                    // The hand-built driver list replaces whatever the Gson pass
                                    // stored for drivers.
                                    trip.setDrivers(driverList);

                                }
                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("clientDeviceId"))
                                    if (!isString(jsonObject, "clientDeviceId"))
                                        trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    else
                                        trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                tempTrips.add(trip);
                            }
                            // The page is appended after any carried-forward rows. Example: 20
                            // cached rows with skip = 20 and 15 new rows give 35.
                            myTrips.addAll(tempTrips);
                            // Clearing happens after the copy, so the rows kept in myTrips are
                            // unaffected; only the old list object is emptied.
                            PrivateExchange.getTrips().clear();
                            PrivateExchange.setTrips(myTrips);
                            // resultSize is the server total and myTrips is everything loaded so
                            // far; the two together tell the caller whether to request the next
                            // skip.
                            callback.onTripSuccess(resultSize, myTrips);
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
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else
                    callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

            }
        }, url.trim().replace(" ", "%20"));


        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }

    /**
     * Extended variant of onTripData that adds day and expiry ranges and keeps its pages in
     * PrivateExchange's filter trips list, separate from getTrips, so paging through one list does
     * not disturb the other.
     */
    public void onTripData(int skip, String status, String searchKey, String deviceType, String branchId, String consentIn, String trackingIn, String startDate, String endDate, String alertIn, String driverStatus, String startExpiry, String toExpiry) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/devices/";
        // Same endpoint choice as the shorter overload: the filter path only for a search key of
        // two or more characters.
        if (searchKey != null && searchKey.length() > 1)
            url = url + "filter?skip=" + skip + "&limit=20";
        else
            url = url + "list?skip=" + skip + "&limit=20";

        if (status != null && status.length() > 2) {
            url = url + "&status=" + status;
        }

        if (searchKey != null && searchKey.length() > 1) {
            url = url + "&search=" + searchKey;
        }

        if (!deviceType.equalsIgnoreCase(""))
            url = url + "&type=" + deviceType;
        if (branchId != null && !branchId.equals(""))
            url = url + "&branchId=" + branchId;
        // Consent and tracking filters are again left out for the gps type, compared without
        // regard to case.
        if (!deviceType.equalsIgnoreCase("gps")) {
            if (consentIn != null && !consentIn.equalsIgnoreCase(""))
                url = url + "&consent_in=" + consentIn;
            if (trackingIn != null && !trackingIn.equalsIgnoreCase(""))
                url = url + "&tracking_in=" + trackingIn;


        }
        if (alertIn != null && !alertIn.equalsIgnoreCase("")) {
            url = url + "&alerts_in=" + alertIn;
        }
        if (driverStatus != null && driverStatus.length() > 0)
            url = url + "&driverStatus=" + driverStatus;

        // Both dates must be non-empty for either to be sent: startDate "a" with an empty endDate
        // adds nothing. Both must also be non-null, since equalsIgnoreCase is called on them
        // directly.
        if (!startDate.equalsIgnoreCase("") && !endDate.equalsIgnoreCase(""))
            url = url + "&fromDay=" + startDate + "&toDay=" + endDate;

        // Expiry bounds follow the same rule: both non-empty, or neither is sent.
        if (!startExpiry.equalsIgnoreCase("") && !toExpiry.equalsIgnoreCase(""))
            url = url + "&expiryFromDate=" + startExpiry + "&expiryToDate=" + toExpiry;

        // Spaces in any of the appended values, such as dates, become %20 here.
        url = url.trim().replace(" ", "%20");
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            /**
             * Called when a response is received.
             */
            @Override
            public void onResponse(JSONObject response) {
                int resultSize = 0;
                if (response.has("resultSize")) {
                    {
                        try {
                            resultSize = response.getInt("resultSize");
                        } catch (JSONException e) {
                            resultSize = 0;
                            e.printStackTrace();
                        }
                    }
                }
                if (response.has("data")) {
                    JSONArray details = null;
                    try {
                        details = response.getJSONArray("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        ArrayList<Trip> myTrips = new ArrayList();
                        ArrayList<Trip> tempTrips = new ArrayList();
                        // Later pages extend the filter cache rather than the shared trips cache;
                        // skip = 0 ignores it and starts fresh.
                        if (skip > 0 && PrivateExchange.getFilterTripsList() != null && PrivateExchange.getFilterTripsList().size() > 0)
                            myTrips.addAll(PrivateExchange.getFilterTripsList());

                        if (details != null) {
                            for (int j = 0; j < details.length(); j++) {
                                Trip trip = new Trip();
                                trip = customGson.fromJson(details.get(j).toString(), Trip.class);
                                JSONObject jsonObject = details.getJSONObject(j);
                                trip = customGson.fromJson(jsonObject.toString(), Trip.class);

                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("tripId"))
                                    if (!isStringTrip(jsonObject, "tripId"))
                                        trip.setTripIdObject(getTripIdFromJson(jsonObject));
                                    else
                                        trip.setTripIdString(jsonObject.getString("tripId"));

                                if (jsonObject.has("latestLocationId"))
                                    if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                        trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    else
                                        trip.setLatestLocationString(jsonObject.getString("latestLocationId"));

                                // Drivers are resolved exactly as in the shorter overload, with
                                // each driver's latestLocationId split by JSON type.
                                if (jsonObject.has("drivers")) {
                                    JSONArray driverArray = jsonObject.getJSONArray("drivers");
                                    ArrayList<Drivers> driverList = new ArrayList<>();
                                    for (int k = 0; k < driverArray.length(); k++) {
                                        Drivers driver = new Drivers();
                                        JSONObject driverObject = driverArray.getJSONObject(k);
                                        driver = customGson.fromJson(driverObject.toString(), Drivers.class);
                                        if (driverObject.has("latestLocationId")) {
                                            if (driverObject.get("latestLocationId") instanceof JSONObject)
                                                driver.setLatestLocationIdObject(customGson.fromJson(driverObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                            else
                                                driver.setLatestLocationIdString(driverObject.getString("latestLocationId"));
                                        }
                                        driverList.add(driver);
                                    }
                                    trip.setDrivers(driverList);

                                }
                                if (jsonObject.has("deviceId")) {
                                    if (!isStringDeviceId(jsonObject, "deviceId"))
                                        trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    else
                                        trip.setDeviceString(jsonObject.getString("deviceId"));
                                }


                                if (jsonObject.has("clientDeviceId"))
                                    if (!isString(jsonObject, "clientDeviceId"))
                                        trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    else
                                        trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                // vehicleId is independent of the other fields, so setting it last
                                // gives the same Trip as setting it first.
                                if (jsonObject.has("vehicleId"))
                                    if (jsonObject.get("vehicleId") instanceof String)
                                        trip.setVehicleIdString(jsonObject.getString("vehicleId"));
                                    else if (jsonObject.get("vehicleId") instanceof JSONObject)
                                        trip.setVehicleIdObject(customGson.fromJson(jsonObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));

                                tempTrips.add(trip);
                            }
                            myTrips.addAll(tempTrips);
                            // The cache is replaced with the merged list without being cleared
                            // first, so the previous list object keeps its rows.
                            PrivateExchange.setFilterTripsList(myTrips);
                            // The callback receives the same list object that is now cached as the
                            // filter trips list.
                            callback.onTripSuccess(resultSize, myTrips);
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
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        // The server's body text is the failure message; a decoding problem leaves
                        // only a stack trace.
                        callback.onTripFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else
                    callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

            }
        }, url.trim().replace(" ", "%20"));


        // Offline, onTripFailure fires at once with the network text.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }


    //utils
    private void checkUrl() {
        // Only an empty BASE_URL triggers a reload, so a base set at runtime is never overwritten.
        // If the "pref_base_url" preference is also missing, the empty default is stored again and
        // later URLs start with the bare path.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            // This local store shadows the storageUtils field and reads the same "my_prefs" file.
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Public so callers can test connectivity before starting work; the lazy creation keeps it
     * usable even if networkAvailability was never set.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }


    private void showProgressBar() {
        try {

            // The dialog is built once with outside-touch cancel turned off, so a tap outside it
            // does not dismiss it.
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                // The message is reset on every show, so a recreated or reused dialog always shows
                // the please-wait text.
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses the dialog only if one exists and is showing, so calling it twice, or before any
     * show, does nothing.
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
     * Ends the trip through the driver path, "trips/driver/<driver>/end-trip", with an empty JSON
     * body; the reply is parsed into a Trip the same way endTrip does it, and the result goes to
     * onTripEndSuccess.
     */
    public void endDriverTrip(String tripId, String driver, boolean calceledByZone) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "trips/driver/" + driver + "/end-trip";
        JSONObject body = new JSONObject();

        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject details = response.getJSONObject("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        // The exclusion-strategy Gson fills the plain fields, and the mixed-type
                        // ones are set below from the raw object.
                        Trip trip = customGson.fromJson(details.toString(), Trip.class);
                        JSONObject jsonObject = details;

                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        // tripId is set as a string or as a TripId object depending on its raw
                        // JSON type.
                        if (jsonObject.has("tripId"))
                            if (!isStringTrip(jsonObject, "tripId"))
                                trip.setTripIdObject(getTripIdFromJson(jsonObject));
                            else
                                trip.setTripIdString(jsonObject.getString("tripId"));

                        if (jsonObject.has("latestLocationId"))
                            if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                            else
                                trip.setLatestLocationString(jsonObject.getString("latestLocationId"));


                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        if (jsonObject.has("clientDeviceId"))
                            if (!isString(jsonObject, "clientDeviceId"))
                                trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                            else
                                trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));

                        // Success is reported only when the whole parse completes.
                        callback.onTripEndSuccess(trip);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onTripEndFailure(-1, "sucess");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Body text goes to onTripEndFailure; with no error or no networkResponse the
                // network text is sent, and a networkResponse without data sends nothing.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripEndFailure(-1, errString);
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
        }, url, body);
        // Offline, onTripEndFailure fires at once and the POST is skipped.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Sends the arrival time under the key "confirm". Success goes to onconfirmarrivalsuccess, but
     * every failure goes through onTripEndFailure, so callers of this method must handle that
     * callback too.
     */
    public void confirmArrival(String phoneTrackId, String arrivalTime) {
        checkUrl();
        // The phone-tracking id is placed directly in the path, between "phone-tracking/" and
        // "/eta/confirm".
        String url = PrivateExchange.getBaseUrl() + "phone-tracking/" + phoneTrackId + "/eta/confirm";
        JSONObject body = new JSONObject();
        try {
            body.put("confirm", arrivalTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject details = response.getJSONObject("data");
                        Gson gson = new Gson();
                        // The parsed trip is not handed on; the parse only has to succeed for
                        // onconfirmarrivalsuccess to run, and a failure goes to the catch below.
                        Trip trip = gson.fromJson(details.toString(), Trip.class);
                        callback.onconfirmarrivalsuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onTripEndFailure(-1, "sucess");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry a response body produce a callback here; timeouts and
                // connection errors without a networkResponse end silently.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripEndFailure(-1, errString);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }
        }, url, body);
        // Offline, onTripEndFailure fires at once with the network text.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Ends a trip with a PUT of the caller's body. Example: tripId "t1" with phoneTracking true
     * targets "trips/t1/end-trip/phone-tracking", and with false targets "trips/t1/end-trip". The
     * reply is parsed into a Trip for onTripEndSuccess.
     */
    public void endTrip(JSONObject body, String tripId, boolean phoneTracking) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "trips/" + tripId + "/end-trip";
        if (phoneTracking)
            url = url + "/phone-tracking";
        // Debug logs of the final URL and the body being sent, useful for matching a failure to
        // its request.
        Log.d(TAG, "endTrip: " + url);
        Log.d(TAG, "endTrip: " + body);
        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject details = response.getJSONObject("data");
                        Gson customGson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        // Same two-step parse as the other single-trip replies: the whole object
                        // first, then the mixed-type fields by hand.
                        Trip trip = customGson.fromJson(details.toString(), Trip.class);
                        JSONObject jsonObject = details;

                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        if (jsonObject.has("tripId"))
                            if (!isStringTrip(jsonObject, "tripId"))
                                trip.setTripIdObject(getTripIdFromJson(jsonObject));
                            else
                                trip.setTripIdString(jsonObject.getString("tripId"));

                        if (jsonObject.has("latestLocationId"))
                            if (!isStringLatestLocation(jsonObject, "latestLocationId"))
                                trip.setLatestLocationIdObject(customGson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                            else
                                trip.setLatestLocationString(jsonObject.getString("latestLocationId"));


                        if (jsonObject.has("deviceId")) {
                            if (!isStringDeviceId(jsonObject, "deviceId"))
                                trip.setDevice(customGson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            else
                                trip.setDeviceString(jsonObject.getString("deviceId"));
                        }


                        if (jsonObject.has("clientDeviceId"))
                            if (!isString(jsonObject, "clientDeviceId"))
                                trip.setClientDevice(customGson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                            else
                                trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));

                        // Reached only when every field parsed without an exception.
                        callback.onTripEndSuccess(trip);

                    } catch (Exception e) {
                        // A parse or callback exception becomes onTripEndFailure with a fixed
                        // message rather than going unreported.
                        e.printStackTrace();
                        callback.onTripEndFailure(-1, "sucess");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With a body, its text is reported; with no error or no networkResponse, the
                // network text; a networkResponse without data gives no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onTripEndFailure(-1, errString);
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
        }, url, body);
        // Offline, onTripEndFailure fires immediately.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Posts the ping count for the trip at the v2 path.
     */
    public void addPings(String tripId, int pings) {
        checkUrl();
        // String.replace rewrites every "v1" in the base URL, not only the version segment; a base
        // without "v1" is left unchanged and the request goes to the v1 path.
        String url = PrivateExchange.getBaseUrl().replace("v1", "v2") + "trips/add-pings/" + tripId;
        JSONObject body = new JSONObject();

        try {
            body.put("pings", pings);
        } catch (JSONException e) {

        }
        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The raw reply is logged under the tag "pingsRes" before it is checked.
                Log.d("pingsRes", response.toString());
                // Only the presence of "data" counts as success; its contents are not read, and a
                // reply without it gets no callback.
                if (response.has("data")) {
                    try {
                        callback.onAddPingsSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception thrown inside onAddPingsSuccess is reported through
                        // onTripEndFailure, not through onAddPingsFailure.
                        callback.onTripEndFailure(-1, "sucess");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The body text goes to onAddPingsFailure when present; a missing error or
                // networkResponse gives the network text instead.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String errString = new String(error.networkResponse.data, "UTF-8");
                        callback.onAddPingsFailure(-1, errString);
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
        }, url, body);
        // Offline, onAddPingsFailure fires at once and nothing is posted.
        if (isNetworkConnected())
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectReq);
        else
            callback.onAddPingsFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Each request method reports through its own pair of methods, and every failure call made by
     * this class passes -1 as the error code, so the message string is the only detail that tells
     * failures apart.
     */
    public interface onTripDevices {
        /**
         * Receives the single trip built by onTripHistory; that method's failures go to
         * onTripFailure.
         */
        void onTripHistory(Trip trip);


        /**
         * Called by onTripAttachToDevice with the server's body text or the network-unavailable
         * text.
         */
        void onTripAttachDeviceFailure(int errorCode, String errMsg);


        void onTripStartFailure(int errorCode, String errMsg);

        /**
         * trip is the object the caller passed to startTrip; startedTrip is parsed from the reply
         * and supplies the id that onTripAttachToDevice needs.
         */
        void onTripStartSuccess(Trip trip, TripStart startedTrip);

        void onTripEndSuccess(Trip trip);

        /**
         * Shared by endTrip, endDriverTrip and confirmArrival, and also by addPings when its
         * success callback throws.
         */
        void onTripEndFailure(int errorCode, String errDescription);

        /**
         * Shared failure path of onTripHistory and the dashboard and trip-list methods.
         */
        void onTripFailure(int errorCode, String errDescription);

        void onTripAttachDeviceSuccess(Trip trip);

        /**
         * resultSize is the server's total; myTrips is every row merged so far, not only the
         * latest page.
         */
        void onTripSuccess(int resultSize, ArrayList<Trip> myTrips);

        void onconfirmarrivalsuccess();

        void onAddPingsSuccess();

        void onAddPingsFailure(int errorCode, String errDescription);
    }

    /**
     * Reads details' "tripId" as a nested object and parses it with a plain Gson, then resolves
     * cargoCategoryId as an object or a string; any other cargo type leaves both setters uncalled.
     */
    public TripId getTripIdFromJson(JSONObject details) {
        Gson gson = new Gson();
        TripId id = null;
        JSONObject tripId = null;
        try {
            // If "tripId" is missing or not an object, this throws JSONException, which is caught
            // below, and null is returned.
            tripId = details.getJSONObject("tripId");
            id = gson.fromJson(tripId.toString(), TripId.class);
            if (tripId.has("cargoCategoryId")) {
                // An object value becomes a CargoCategoricalId and a string value is kept as the
                // id text, mirroring the string-or-object handling of the trip's own fields.
                if (tripId.get("cargoCategoryId") instanceof JSONObject)
                    id.setCargoCategoryObject(gson.fromJson(tripId.getJSONObject("cargoCategoryId").toString(), CargoCategoricalId.class));
                else if (tripId.get("cargoCategoryId") instanceof String)
                    id.setCargoCategoryString(tripId.getString("cargoCategoryId"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when "tripId" could not be read as an object; callers pass the result straight to
        // setTripIdObject, so the trip then holds a null id object.
        return id;

    }

}
