/*
 * Builds Volley requests against the trip backend and turns their JSON replies into Trip,
 * TripStart and TripId models, reporting every outcome through one onTripDevices listener. Each
 * public request method first calls checkUrl so the base URL is loaded, then builds a URL and an
 * optional JSON body. It enqueues the request only when isNetworkConnected reports a connection,
 * and otherwise calls the matching failure callback at once. List replies are decoded element by
 * element and merged into trip lists kept statically on PrivateExchange, so successive pages
 * accumulate across calls and across helper instances. Fields that the server may send either as a
 * plain id string or as an embedded object are resolved by the isString* probes before the
 * matching setter is chosen.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;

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
 * Archieved trips helper
 */

public class ArchievedTripsDataHelper {

    /**
     * Availability checker built in the constructor and rebuilt by isNetworkConnected if it is
     * ever null; it gates the enqueue in every request method.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Preferences wrapper over the "my_prefs" file, built in the constructor; checkUrl opens its
     * own wrapper on the same file instead of reading this field.
     */
    private StorageUtils storageUtils;

    /**
     * Used for string resources in failure messages, for building the preference and network
     * wrappers, and as the owner of the progress dialog.
     */
    private Context context;
    /**
     * Created lazily by showProgressBar and reused on later calls; hideProgressBar dismisses it
     * only while it is showing.
     */
    private ProgressDialog progress;
    /**
     * Receives the result of every request; each request method reports through its own success
     * and failure pair, and onTripFailure is shared by the dashboard, archived-list and history
     * requests.
     */
    private onTripDevices callback;


    /**
     * Both wrapper fields start null on a new instance, so the two null checks always pass and
     * both wrappers are built from the given context before that context is stored.
     */
    public ArchievedTripsDataHelper(onTripDevices callback, Context context) {
        if(storageUtils == null){
            storageUtils = new StorageUtils(context,"my_prefs");
        }
        if(networkAvailability==null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * Callbacks for the trip requests.
     */
    public interface onTripDevices {
        /**
         * resultSize is the server's "resultSize" value, or 0 when it is missing or not an
         * integer. Trips is the merged list of stored and newly fetched trips, except in the dated
         * onTripData overload, which passes an empty list.
         */
        void onTripSuccess(int resultSize, ArrayList<Trip> Trips);

        /**
         * Every failure in the shown code passes -1 as the code; message is either the server's
         * error body decoded as UTF-8 or the network-unavailable string.
         */
        void onTripFailure(int e, String message);

        /**
         * Receives the single trip decoded from a history reply; nothing is stored on
         * PrivateExchange for it.
         */
        void onTripHistory(Trip Trip);

        /**
         * trip is the object that was passed to startTrip, handed back unchanged, and tripStart is
         * the decoded "data" of the server's reply.
         */
        void onTripStartSuccess(Trip trip, TripStart tripStart);

        void onTripStartFailure(int e, String message);

        /**
         * Receives the trip decoded from the attach reply, not the trip that was passed to
         * onTripAttachToDevice.
         */
        void onTripAttachDeviceSuccess(Trip trip);

        void onTripAttachDeviceFailure(int e, String message);

        /**
         * Receives the trip decoded from the end-trip reply, rebuilt from the server's JSON.
         */
        void onTripEndSuccess(Trip Trip);

        /**
         * Like the other failure callbacks, receives -1 and either the error body or the
         * network-unavailable string.
         */
        void onTripEndFailure(int e, String message);

    }


    /**
     * Requests one page of 20 dashboard devices that match the flags and optional search text, and
     * appends the decoded trips to the shared list behind PrivateExchange.getTrips(). The flags go
     * into the query as "true" or "false" text. isRunning comes before isParking in this
     * signature, the reverse of onTripDashBoardData.
     */
    public void onTripDashBoardFilterData(final int skip, boolean isRunning, boolean isParking,
                                          boolean isInActive, boolean isTripInitiated,
                                          boolean isNTripInitiated, String search) {
        // Must run before the URL is built, because the URL reads PrivateExchange.BASE_URL and
        // checkUrl fills it from preferences when it is empty.
        checkUrl();

        // skip is the offset of the page and limit is fixed at 20, so a caller moving to the third
        // page passes skip 40.
        String URL = PrivateExchange.BASE_URL + "devices/dashboard/filter?skip=" + skip + "&limit=20&parking=" + isParking + "&running=" + isRunning + "&inactive=" + isInActive + "&withTrips=" + isTripInitiated + "&withOutTrips=" + isNTripInitiated;
        // search is appended without escaping; a null or empty search leaves the parameter out
        // entirely.
        if (search != null && search.length() > 0)
            URL = URL + "&search=" + search;

        // Trimming removes only leading and trailing whitespace, such as a space typed after the
        // search text, which here sits at the very end of the URL.
        URL = URL.trim();

        // Only spaces are encoded; other reserved characters in search pass through unchanged.
        // Example: search "MH 12 " becomes "MH 12" after the trim and then "&search=MH%2012" here.
        URL = URL.replace(" ", "%20");

        // The request is only built here; nothing is sent until it is added to the queue below,
        // and both listeners run later, after this method has returned.
        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Defaults to 0 so that a reply without a usable "resultSize" still reaches
                // onTripSuccess with a count.
                int resultSize = 0;
                if (response.has("resultSize")) {
                    try {
                        resultSize = response.getInt("resultSize");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Without a "data" key the reply produces no callback at all, neither success nor
                // failure.
                if (response.has("data")) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // This configured Gson decodes each trip and its embedded vehicle, device,
                        // location and client-device objects, while the probes such as
                        // isStringDeviceId build their own instances.
                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        if (data != null) {

                            // newData collects only this page; alltrips becomes the stored list
                            // followed by this page.
                            ArrayList<Trip> alltrips = new ArrayList<>();
                            ArrayList<Trip> newData = new ArrayList<>();

                            // add data in trip array
                            for (int i = 0; i < data.length(); i++) {
                                Trip trip = new Trip();
                                // Gson fills the plain fields; the id fields that may be strings
                                // or objects are set afterwards from the raw JSON by the checks
                                // below.
                                trip = gson.fromJson(data.get(i).toString(),
                                        Trip.class);

                                // Each array element must be a JSON object for this cast; the same
                                // element is read again here so the raw type of each id field can
                                // be inspected.
                                JSONObject TripIdObject = (JSONObject) data.get(i);


                                // vehicleId is tested directly with instanceof; a value that is
                                // neither a string nor an object, such as JSON null, leaves
                                // whatever Gson assigned.
                                if (TripIdObject.has("vehicleId")) {
                                    if (TripIdObject.get("vehicleId") instanceof String) {
                                        trip.setVehicleIdString(TripIdObject.getString("vehicleId"));
                                    } else if (TripIdObject.get("vehicleId") instanceof JSONObject) {
                                        trip.setVehicleIdObject(gson.fromJson(TripIdObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                    }
                                }

                                // When the probe reports a string, getString reads the value as
                                // text; otherwise the embedded object is decoded into DeviceId.
                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        trip.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }
                                // getTripIdFromJson receives the whole element, not the nested
                                // value, and reads "tripId" itself.
                                if (TripIdObject.has("tripId")) {
                                    if (isStringTrip(TripIdObject, "tripId")) {
                                        trip.setTripIdString(TripIdObject.getString("tripId"));
                                    } else {
                                        trip.setTripIdObject(getTripIdFromJson(TripIdObject));
                                    }
                                }
                                // Same probe-then-decode rule for the latest location; an embedded
                                // object becomes a LatestLocationId.
                                if (TripIdObject.has("latestLocationId")) {
                                    if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                        trip.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                                    } else {
                                        trip.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    }
                                }

                                // isString probes the key as a ClientDeviceId object despite its
                                // general name.
                                if (TripIdObject.has("clientDeviceId")) {
                                    if (isString(TripIdObject, "clientDeviceId")) {
                                        trip.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                                    } else {
                                        trip.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    }
                                }
                                newData.add(trip);
                            }
                            // The stored trips are copied first so the new page lands after them:
                            // with 20 stored and 20 returned, alltrips holds 40 in that order.
                            // Unlike onTripData, skip is not checked here, so the stored trips are
                            // placed ahead of the page even for skip 0.
                            alltrips.addAll(PrivateExchange.getTrips());
                            alltrips.addAll(newData);

                            // Clearing does not empty alltrips, because addAll already copied the
                            // references into the new list; PrivateExchange is then pointed at the
                            // merged list.
                            PrivateExchange.getTrips().clear();
                            PrivateExchange.setTrips(alltrips);

                            // Reports the full merged list, not only this page, together with the
                            // server's total.
                            callback.onTripSuccess(resultSize, alltrips);

                        }
                    } catch (JSONException e) {
                        // A malformed page is only printed; neither onTripSuccess nor
                        // onTripFailure is called, and the stored list is left as it was.
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An error body is passed on as it is; any other error reports the
                        // network-unavailable message.
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripFailure(-1, errorResponse);
                                        return;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                }, URL);

        // Offline, the request is dropped and the failure is reported synchronously, before this
        // method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
    }


    /**
     * Unfiltered form of the dashboard request: the same paging and the same merge into
     * PrivateExchange.getTrips(), but with no search parameter and no trimming or space encoding
     * of the URL. Its parameters list isParking before isRunning.
     */
    public void onTripDashBoardData(final int skip, boolean isParking, boolean isRunning,
                                    boolean isInActive, boolean isTripInitiated, boolean isNTripInitiated) {

        checkUrl();

        // The flags are concatenated as booleans, so with skip 0 and all flags false the query
        // reads
        // "skip=0&limit=20&parking=false&running=false&inactive=false&withTrips=false&withOutTrips=false".
        String URL = PrivateExchange.BASE_URL + "devices/dashboard?skip=" + skip + "&limit=20&parking=" + isParking + "&running=" + isRunning + "&inactive=" + isInActive + "&withTrips=" + isTripInitiated + "&withOutTrips=" + isNTripInitiated;
        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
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
                        JSONArray data = response.getJSONArray("data");
                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        if (data != null) {

                            ArrayList<Trip> alltrips = new ArrayList<>();
                            ArrayList<Trip> newData = new ArrayList<>();

                            // add data in trip array
                            for (int i = 0; i < data.length(); i++) {
                                Trip Trip = new Trip();
                                Trip = gson.fromJson(data.get(i).toString(),
                                        Trip.class);

                                JSONObject TripIdObject = (JSONObject) data.get(i);


                                if (TripIdObject.has("vehicleId")) {
                                    if (TripIdObject.get("vehicleId") instanceof String) {
                                        Trip.setVehicleIdString(TripIdObject.getString("vehicleId"));
                                    } else if (TripIdObject.get("vehicleId") instanceof JSONObject) {
                                        Trip.setVehicleIdObject(gson.fromJson(TripIdObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                    }
                                }

                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        Trip.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        Trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }
                                if (TripIdObject.has("tripId")) {
                                    if (isStringTrip(TripIdObject, "tripId")) {
                                        Trip.setTripIdString(TripIdObject.getString("tripId"));
                                    } else {
                                        Trip.setTripIdObject(getTripIdFromJson(TripIdObject));
                                    }
                                }
                                if (TripIdObject.has("latestLocationId")) {
                                    if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                        Trip.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                                    } else {
                                        Trip.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    }
                                }

                                if (TripIdObject.has("clientDeviceId")) {
                                    if (isString(TripIdObject, "clientDeviceId")) {
                                        Trip.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                                    } else {
                                        Trip.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    }
                                }
                                newData.add(Trip);
                            }

                            // The shared list is placed ahead of the page regardless of skip,
                            // exactly as in onTripDashBoardFilterData, so both dashboard requests
                            // add to the same stored list.
                            alltrips.addAll(PrivateExchange.getTrips());
                            alltrips.addAll(newData);

                            PrivateExchange.getTrips().clear();
                            PrivateExchange.setTrips(alltrips);

                            callback.onTripSuccess(resultSize, alltrips);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The body is forwarded only when it decodes; a decoding exception is
                        // logged through PrivateExchange and falls through to the generic message.
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripFailure(-1, errorResponse);
                                        return;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }


                        // Reached only when no body was reported above.
                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, URL);

        // Same offline rule as the filter request: no request is queued and the failure is
        // reported immediately.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Fetches one trip from "trips/device/{TripId}", so the argument becomes the path segment
     * after "device". The reply's "data" must be a single object rather than an array, and nothing
     * is added to the shared lists.
     */
    public void onTripHistory(String TripId) {
        checkUrl();

        String URL = PrivateExchange.BASE_URL + "trips/device/" + TripId;
        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        // getJSONObject throws when "data" is an array or a string, and the catch
                        // below only prints it, leaving the listener without a callback.
                        JSONObject jsonObject = response.getJSONObject("data");

                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        if (jsonObject != null) {

                            Trip trip = new Trip();

                            trip = gson.fromJson(jsonObject.toString(),
                                    Trip.class);

                            // deviceId is not resolved in this reply, unlike the list replies, so
                            // the trip keeps whatever Gson assigned for it.
                            if (jsonObject.has("vehicleId")) {
                                if (jsonObject.get("vehicleId") instanceof String) {
                                    trip.setVehicleIdString(jsonObject.getString("vehicleId"));
                                } else if (jsonObject.get("vehicleId") instanceof JSONObject) {
                                    trip.setVehicleIdObject(gson.fromJson(jsonObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                }
                            }
                            if (jsonObject.has("latestLocationId")) {
                                if (isStringLatestLocation(jsonObject, "latestLocationId")) {
                                    trip.setLatestLocationString(jsonObject.getString("latestLocationId"));
                                } else {
                                    trip.setLatestLocationIdObject(gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                }
                            }
                            if (jsonObject.has("tripId")) {
                                if (isStringTrip(jsonObject, "tripId")) {
                                    trip.setTripIdString(jsonObject.getString("tripId"));
                                } else {
                                    trip.setTripIdObject(getTripIdFromJson(jsonObject));
                                }
                            }
                            if (jsonObject.has("clientDeviceId")) {
                                if (isString(jsonObject, "clientDeviceId")) {
                                    trip.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                } else {
                                    trip.setClientDevice(gson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                }
                            }
                            callback.onTripHistory(trip);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        // Every error path in this listener, including one that carries a server
                        // body, ends in this single onTripFailure call with the
                        // network-unavailable string.
                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, URL);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Asks the server to create a trip for the trip's device by POSTing {"deviceId": id} to
     * "trips/", and reports the created record as a TripStart. The URL comes from
     * PrivateExchange.getBaseUrl() rather than the BASE_URL field used by the list requests.
     */
    public void startTrip(final Trip trip) {

        checkUrl();

        String URL = PrivateExchange.getBaseUrl() + "trips/";
        JSONObject postparams = new JSONObject();
        try {
            // The embedded device's _id wins; only when getDevice() returns null is the plain
            // device string sent. trip itself must be non-null.
            if (trip.getDevice() != null)
                postparams.put("deviceId", trip.getDevice().get_id());
            else
                postparams.put("deviceId", trip.getDeviceString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");

                        // A plain Gson, without the trip-id exclusion strategy, decodes the
                        // TripStart.
                        final Gson gson = new Gson();

                        TripStart TripStart = gson.fromJson(jsonObject.toString(),
                                TripStart.class);

                        // The original trip is handed back with the TripStart, whose types match
                        // the two parameters of onTripAttachToDevice.
                        callback.onTripStartSuccess(trip, TripStart);
                    } catch (Exception e) {
                        // Any failure while decoding is only printed, so neither start callback
                        // runs.
                        e.printStackTrace();
                    }

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An error body is forwarded to onTripStartFailure; there is no early
                        // return, so the check below decides whether a generic failure is also
                        // sent.
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripStartFailure(-1, errorResponse);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }

                        // The generic message goes out only when there was no network response at
                        // all; an error that has a response but no data, or whose body fails to
                        // decode, produces no start callback.
                        if (volleyError == null || volleyError.networkResponse == null)
                            callback.onTripStartFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                }, URL, postparams);

        // Offline, onTripStartFailure is called immediately and nothing is sent.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripStartFailure(-1, context.getString(R.string.error_network_unavailable));

    }

    /**
     * Links the trip's device to a started trip with a PUT to
     * "trips/{TripStart._id}/attach-devices". trip.getDevice() must be non-null here, because only
     * JSONException is caught around the body and there is no fallback to the device string as in
     * startTrip.
     */
    public void onTripAttachToDevice(final Trip trip, TripStart TripStart) {

        checkUrl();
        String URL = PrivateExchange.getBaseUrl() + "trips/" + TripStart.get_id() + "/attach-devices";
        JSONObject postparams = new JSONObject();
        try {
            postparams.put("deviceId", trip.getDevice().get_id());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PUT_Request takes the URL and body after the two listeners, in the same order as
        // POST_Request.
        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject TripIdObject = response.getJSONObject("data");

                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        // This decoded trip shadows the parameter, so the listener receives the
                        // server's version of the trip rather than the one passed in.
                        Trip trip = gson.fromJson(TripIdObject.toString(),
                                Trip.class);

                        if (TripIdObject.has("deviceId")) {
                            if (isStringDeviceId(TripIdObject, "deviceId")) {
                                trip.setDeviceString(TripIdObject.getString("deviceId"));
                            } else {
                                trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            }
                        }

                        if (TripIdObject.has("tripId")) {
                            if (isStringTrip(TripIdObject, "tripId")) {
                                trip.setTripIdString(TripIdObject.getString("tripId"));
                            } else {
                                trip.setTripIdObject(getTripIdFromJson(TripIdObject));
                            }
                        }
                        if (TripIdObject.has("latestLocationId")) {
                            if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                trip.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                            } else {
                                trip.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                            }
                        }
                        if (TripIdObject.has("deviceId")) {
                            if (isStringDeviceId(TripIdObject, "deviceId")) {
                                trip.setDeviceString(TripIdObject.getString("deviceId"));
                            } else {
                                trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            }
                        }
                        if (TripIdObject.has("clientDeviceId")) {
                            if (isString(TripIdObject, "clientDeviceId")) {
                                trip.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                            } else {
                                trip.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                            }
                        }
                        // Reached only when every field above decoded; any exception is only
                        // printed, leaving the listener without an attach callback.
                        callback.onTripAttachDeviceSuccess(trip);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The return after forwarding the body keeps the generic message from
                        // being sent as well; every other path reaches it.
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripAttachDeviceFailure(-1, errorResponse);
                                        return;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }
                        // Reached only when no body was reported above.
                        callback.onTripAttachDeviceFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, URL, postparams);

        // Offline, onTripAttachDeviceFailure is called immediately and no PUT is queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripAttachDeviceFailure(-1, context.getString(R.string.error_network_unavailable));


    }

    /**
     * Loads one page of 20 archived trips, choosing the "filter" endpoint when search has at least
     * two characters and "list" otherwise, and keeps the accumulated result in PrivateExchange's
     * archived list. type must not be null, since equalsIgnoreCase is called on it before any null
     * check.
     */
    public void onTripData(final int skip, String status, String search, String type, String branchId,
                           String consent, String tracking) {
        checkUrl();

        String URL = PrivateExchange.BASE_URL + "trips/devices/";
        // Example: search "a" selects "list" and drops the search parameter, while "ab" selects
        // "filter?skip=0&limit=20" and later adds "&search=ab".
        if (search != null && search.length() > 1)
            URL = URL + "filter?skip=" + skip + "&limit=20";
        else
            URL = URL + "list?skip=" + skip + "&limit=20";

        // status is sent only when it is longer than two characters, so a two-letter value is left
        // out.
        if (status != null && status.length() > 2)
            URL = URL + "&status=" + status;

        if (search != null && search.length() > 1)
            URL = URL + "&search=" + search;

        // An empty type sends no type parameter but still passes the non-GPS check below, so
        // consent and tracking filters can be added without a type.
        if (!type.equalsIgnoreCase(""))
            URL = URL + "&type=" + type;

        // branchId may be null or empty, either of which omits it from the query.
        if (branchId != null && !branchId.equals(""))
            URL = URL + "&branchId=" + branchId;

        // consent and tracking filters only apply to non-GPS trips
        if (!type.equalsIgnoreCase("gps")) {
            if (consent != null && !consent.equalsIgnoreCase(""))
                URL = URL + "&consent_in=" + consent;
            if (tracking != null && !tracking.equalsIgnoreCase(""))
                URL = URL + "&tracking_in=" + tracking;
        }

        // Appended after every optional filter, so it is always the last parameter and the trim
        // below can no longer strip a trailing space from search.
        URL = URL + "&end=true";
        // Only whitespace at the start of the URL, as from the base URL, can still be removed
        // here.
        URL = URL.trim();
        // Spaces inside any value become %20: search "ab c" gives "&search=ab%20c", and "ab "
        // gives "&search=ab%20&end=true" because the trailing space is no longer at the end.
        URL = URL.replace(" ", "%20");

        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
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
                        JSONArray data = response.getJSONArray("data");
                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        ArrayList<Trip> alltrips = new ArrayList<>();
                        ArrayList<Trip> newData = new ArrayList<>();


                        // For skip 0 the stored list is not read, so a first page replaces the
                        // archive; for later pages the stored trips come first. Example: 20
                        // stored, skip 20 and 15 returned gives 35 trips stored and reported.
                        if (skip > 0 && PrivateExchange.getArchievedTripsList() != null && PrivateExchange.getArchievedTripsList().size() > 0) {
                            alltrips.addAll(PrivateExchange.getArchievedTripsList());
                        }

                        if (data != null) {

                            // add data in trip array
                            for (int i = 0; i < data.length(); i++) {
                                Trip trip = new Trip();
                                trip = gson.fromJson(data.get(i).toString(),
                                        Trip.class);
                                // getJSONObject throws for a non-object element, and that
                                // JSONException ends the whole page without any callback.
                                JSONObject TripIdObject = data.getJSONObject(i);
                                Trip trip_1 = gson.fromJson(TripIdObject.toString(),
                                        Trip.class);

                                if (TripIdObject.has("vehicleId")) {
                                    if (TripIdObject.get("vehicleId") instanceof String) {
                                        trip_1.setVehicleIdString(TripIdObject.getString("vehicleId"));
                                    } else if (TripIdObject.get("vehicleId") instanceof JSONObject) {
                                        trip_1.setVehicleIdObject(gson.fromJson(TripIdObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                    }
                                }

                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        trip_1.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        trip_1.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }

                                if (TripIdObject.has("tripId")) {
                                    if (isStringTrip(TripIdObject, "tripId")) {
                                        trip_1.setTripIdString(TripIdObject.getString("tripId"));
                                    } else {
                                        trip_1.setTripIdObject(getTripIdFromJson(TripIdObject));
                                    }
                                }
                                if (TripIdObject.has("latestLocationId")) {
                                    if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                        trip_1.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                                    } else {
                                        trip_1.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    }
                                }

                                // Each driver is decoded separately so that its own
                                // latestLocationId can be either an object or an id.
                                if (TripIdObject.has("drivers")) {
                                    JSONArray drivers = TripIdObject.getJSONArray("drivers");

                                    ArrayList<Drivers> arrayList = new ArrayList<>();
                                    for (int j = 0; j < drivers.length(); j++) {
                                        Drivers d = new Drivers();
                                        JSONObject driverJson = drivers.getJSONObject(j);
                                        d = gson.fromJson(driverJson.toString(), Drivers.class);

                                        // The type is tested with instanceof: an object is decoded
                                        // into LatestLocationId, and any other value, including a
                                        // number, is read through getString as text.
                                        if (driverJson.has("latestLocationId")) {
                                            if (driverJson.get("latestLocationId") instanceof JSONObject) {
                                                d.setLatestLocationIdObject(gson.fromJson(driverJson.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                            } else
                                                d.setLatestLocationIdString(driverJson.getString("latestLocationId"));
                                        }
                                        arrayList.add(d);

                                    }
                                    trip_1.setDrivers(arrayList);
                                }

                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        trip_1.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        trip_1.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }
                                if (TripIdObject.has("clientDeviceId")) {
                                    if (isString(TripIdObject, "clientDeviceId")) {
                                        trip_1.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                                    } else {
                                        trip_1.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    }
                                }

                                newData.add(trip_1);
                            }
                            alltrips.addAll(newData);

                            // The archive is replaced by the merged list, which the next page with
                            // skip above 0 builds on.
                            PrivateExchange.setArchievedTripsList(alltrips);
                            // Unlike the dated overload, the merged list itself is reported to the
                            // listener.
                            callback.onTripSuccess(resultSize, alltrips);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripFailure(-1, errorResponse);
                                        return;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }

                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, URL);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }

    /**
     * Same request as the seven-argument onTripData plus optional chart and expiry date ranges,
     * but it accumulates into PrivateExchange's separate filtered archive and reports an empty
     * list to the listener. All four date strings must be non-null because equalsIgnoreCase is
     * called on them directly.
     */
    public void onTripData(final int skip, String status, String search, String type, String branchId,
                           String consent, String tracking, String chartFromDate, String chartToDate,
                           String currentFromDate, String currentToDate) {
        checkUrl();

        String URL = PrivateExchange.BASE_URL + "trips/devices/";
        if (search != null && search.length() > 1)
            URL = URL + "filter?skip=" + skip + "&limit=20";
        else
            URL = URL + "list?skip=" + skip + "&limit=20";

        if (status != null && status.length() > 2)
            URL = URL + "&status=" + status;

        if (search != null && search.length() > 1)
            URL = URL + "&search=" + search;

        if (!type.equalsIgnoreCase(""))
            URL = URL + "&type=" + type;

        if (branchId != null && !branchId.equals(""))
            URL = URL + "&branchId=" + branchId;

        // consent and tracking filters only apply to non-GPS trips
        if (!type.equalsIgnoreCase("gps")) {
            if (consent != null && !consent.equalsIgnoreCase(""))
                URL = URL + "&consent_in=" + consent;
            if (tracking != null && !tracking.equalsIgnoreCase(""))
                URL = URL + "&tracking_in=" + tracking;
        }

        // A range is sent only when both ends are non-empty; a from date with an empty to date
        // adds neither fromDay nor toDay. The values go in as given, with only spaces encoded
        // later.
        if (!chartFromDate.equalsIgnoreCase("") && !chartToDate.equalsIgnoreCase(""))
            URL = URL + "&fromDay=" + chartFromDate + "&toDay=" + chartToDate;

        // The same both-or-neither rule applies to the expiry range, independently of the chart
        // range.
        if (!currentFromDate.equalsIgnoreCase("") && !currentToDate.equalsIgnoreCase(""))
            URL = URL + "&expiryFromDate=" + currentFromDate + "&expiryToDate=" + currentToDate;

        URL = URL + "&end=true";
        URL = URL.trim();
        URL = URL.replace(" ", "%20");

        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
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
                        JSONArray data = response.getJSONArray("data");
                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        ArrayList<Trip> alltrips = new ArrayList<>();
                        ArrayList<Trip> newData = new ArrayList<>();


                        // Paging builds on getArchievedFilterTripsList, not the list used by the
                        // other overload, so the two result sets do not mix.
                        if (skip > 0 && PrivateExchange.getArchievedFilterTripsList() != null && PrivateExchange.getArchievedFilterTripsList().size() > 0) {
                            alltrips.addAll(PrivateExchange.getArchievedFilterTripsList());
                        }

                        if (data != null) {

                            // add data in trip array
                            for (int i = 0; i < data.length(); i++) {
                                Trip trip = new Trip();
                                trip = gson.fromJson(data.get(i).toString(),
                                        Trip.class);
                                JSONObject TripIdObject = data.getJSONObject(i);
                                Trip trip_1 = gson.fromJson(TripIdObject.toString(),
                                        Trip.class);

                                if (TripIdObject.has("vehicleId")) {
                                    if (TripIdObject.get("vehicleId") instanceof String) {
                                        trip_1.setVehicleIdString(TripIdObject.getString("vehicleId"));
                                    } else if (TripIdObject.get("vehicleId") instanceof JSONObject) {
                                        trip_1.setVehicleIdObject(gson.fromJson(TripIdObject.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                    }
                                }

                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        trip_1.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        trip_1.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }

                                if (TripIdObject.has("tripId")) {
                                    if (isStringTrip(TripIdObject, "tripId")) {
                                        trip_1.setTripIdString(TripIdObject.getString("tripId"));
                                    } else {
                                        trip_1.setTripIdObject(getTripIdFromJson(TripIdObject));
                                    }
                                }
                                if (TripIdObject.has("latestLocationId")) {
                                    if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                        trip_1.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                                    } else {
                                        trip_1.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                    }
                                }

                                // Drivers are rebuilt exactly as in the other overload, each with
                                // its own latestLocationId resolved.
                                if (TripIdObject.has("drivers")) {
                                    JSONArray drivers = TripIdObject.getJSONArray("drivers");

                                    ArrayList<Drivers> arrayList = new ArrayList<>();
                                    for (int j = 0; j < drivers.length(); j++) {
                                        Drivers d = new Drivers();
                                        JSONObject driverJson = drivers.getJSONObject(j);
                                        d = gson.fromJson(driverJson.toString(), Drivers.class);

                                        if (driverJson.has("latestLocationId")) {
                                            if (driverJson.get("latestLocationId") instanceof JSONObject) {
                                                d.setLatestLocationIdObject(gson.fromJson(driverJson.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                                            } else
                                                d.setLatestLocationIdString(driverJson.getString("latestLocationId"));
                                        }
                                        arrayList.add(d);

                                    }
                                    trip_1.setDrivers(arrayList);
                                }

                                if (TripIdObject.has("deviceId")) {
                                    if (isStringDeviceId(TripIdObject, "deviceId")) {
                                        trip_1.setDeviceString(TripIdObject.getString("deviceId"));
                                    } else {
                                        trip_1.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                                    }
                                }
                                if (TripIdObject.has("clientDeviceId")) {
                                    if (isString(TripIdObject, "clientDeviceId")) {
                                        trip_1.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                                    } else {
                                        trip_1.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                                    }
                                }

                                newData.add(trip_1);
                            }
                            alltrips.addAll(newData);

                            // Stored here even though it is not passed to the listener.
                            PrivateExchange.setArchievedFilterTripsList(alltrips);
                            // The listener gets the server's resultSize with an empty list; the
                            // trips decoded here are reachable only through the filtered archive
                            // on PrivateExchange.
                            callback.onTripSuccess(resultSize, new ArrayList<>());

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        callback.onTripFailure(-1, errorResponse);
                                        return;
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }
                                }
                            }
                        }

                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, URL);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

    }


    /**
     * Reads the "tripId" member of the given object, decodes it into TripId and then resolves
     * cargoCategoryId, which may be an embedded object or an id string. Callers pass the parent
     * object, not the tripId value.
     */
    public TripId getTripIdFromJson(JSONObject jsonObject) {
        // Stays null when "tripId" is missing or not an object, because getJSONObject throws
        // before the assignment; callers then set that null as the trip's TripId object.
        TripId tripId = null;
        // Unlike the Gson in isStringTrip, this one has no exclusion strategy.
        final Gson gson = new Gson();
        try {
            // The parameter is reassigned to the nested object, so the later lookups read keys
            // inside tripId.
            jsonObject = jsonObject.getJSONObject("tripId");
            tripId = gson.fromJson(jsonObject.toString(), TripId.class);
            if (jsonObject.has("cargoCategoryId")) {
                // A cargoCategoryId that is neither an object nor a string, such as JSON null,
                // leaves whatever Gson assigned.
                if (jsonObject.get("cargoCategoryId") instanceof JSONObject) {
                    tripId.setCargoCategoryObject(gson.fromJson(jsonObject.getJSONObject("cargoCategoryId").toString(), CargoCategoricalId.class));
                } else if (jsonObject.get("cargoCategoryId") instanceof String) {
                    tripId.setCargoCategoryString(jsonObject.getString("cargoCategoryId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tripId;
    }

    /**
     * Returns true unless the value under the key parses as a DeviceId object.
     */
    private boolean isStringDeviceId(JSONObject jsonObject, String deviceId) {
        // The parameter named deviceId is the key to look up, not a device id value.
        final Gson gson = new Gson();
        boolean isString = true;
        try {
            // For a string value getJSONObject throws JSONException, which leaves isString true,
            // and Gson errors on an object of the wrong shape do the same. Example:
            // {"deviceId":"abc"} gives true, while an embedded object gives false when Gson
            // decodes it without error.
            DeviceId tripId = gson.fromJson(jsonObject.getJSONObject(deviceId).toString(), DeviceId.class);
            // Reached only after both the key lookup and the Gson decode succeed.
            isString = false;
        } catch (JSONException ex) {
        } catch (IllegalStateException ex) {
        } catch (JsonSyntaxException exception) {

        }
        return isString;
    }

    /**
     * Returns true unless the value under the key parses as a TripId object.
     */
    private boolean isStringTrip(JSONObject jsonObject, String tripId) {
        // Built with the trip-id exclusion strategy, unlike the plain Gson that getTripIdFromJson
        // uses for the actual decode.
        final Gson gson;
        gson = new GsonBuilder()
                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy())
                .create();
        boolean isString = true;
        try {
            // As in the other probes, a missing key or any non-object value under it makes the
            // result true; callers check has first.
            TripId tripId1 = gson.fromJson(jsonObject.getJSONObject(tripId).toString(), TripId.class);
            isString = false;
        } catch (JSONException ex) {
        } catch (IllegalStateException ex) {
        } catch (JsonSyntaxException exception) {

        }
        return isString;
    }

    /**
     * Returns true unless the value under the key parses as a LatestLocationId object.
     */
    private boolean isStringLatestLocation(JSONObject jsonObject, String latestLocationId) {
        // Same probe pattern, decoding into LatestLocationId with a plain Gson.
        final Gson gson = new Gson();
        boolean isString = true;
        try {
            LatestLocationId tripId = gson.fromJson(jsonObject.getJSONObject(latestLocationId).toString(), LatestLocationId.class);
            isString = false;
        } catch (JSONException ex) {
        } catch (IllegalStateException ex) {
        } catch (JsonSyntaxException exception) {

        }
        return isString;
    }

    /**
     * Returns true unless the value under the key parses as a ClientDeviceId object.
     */
    private boolean isString(JSONObject jsonObject, String latestLocationId) {
        // The parameter named latestLocationId is only the key; callers pass "clientDeviceId", and
        // the probe decodes into ClientDeviceId.
        final Gson gson = new Gson();
        boolean isString = true;
        try {
            ClientDeviceId tripId = gson.fromJson(jsonObject.getJSONObject(latestLocationId).toString(), ClientDeviceId.class);
            isString = false;
        } catch (JSONException ex) {
        } catch (IllegalStateException ex) {
        } catch (JsonSyntaxException exception) {

        }
        return isString;
    }

    /**
     * Restores the base URL from the "pref_base_url" preference when the in-memory value is empty.
     * If that preference is absent, the default passed here is stored and the base stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            // A new wrapper on "my_prefs" is opened here instead of using the storageUtils field.
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * The null check rebuilds the checker from context if the field is null; the result decides in
     * every request method whether to enqueue or to report a failure.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog on first use so that outside touches do not cancel it, then sets the
     * please-wait message and shows it on each call. Any exception, such as one from showing a
     * dialog on an unsuitable context, is printed and logged through PrivateExchange.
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
     * Dismisses the dialog only when a context exists and the dialog is currently showing, so
     * calling it twice or before showProgressBar does nothing.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ends a trip with a PUT to "trips/{tripId}/end-trip", adding "/phone-tracking" when
     * isFromTrips is false. Only the trips form sends a body with deviceId and fromTrips true; the
     * phone-tracking form sends an empty JSON object and does not use deviceId.
     */
    public void endTrip(String deviceId, String tripId, boolean isFromTrips) {

        checkUrl();

        String URL = PrivateExchange.getBaseUrl() + "trips/" + tripId + "/end-trip";
        // Example: tripId "t1" with isFromTrips false gives "trips/t1/end-trip/phone-tracking"
        // after the base URL, sent with the body {}.
        if (!isFromTrips)
            URL = URL + "/phone-tracking";
        JSONObject postparams = new JSONObject();
        if (isFromTrips) {
            try {
                postparams.put("deviceId", deviceId);
                postparams.put("fromTrips", true);
            } catch (JSONException e) {
            }
        }


        JsonObjectRequest stringRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject TripIdObject = response.getJSONObject("data");

                        GsonBuilder gsonBuilder = new GsonBuilder()
                                .setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy());
                        final Gson gson = gsonBuilder.create();

                        // As in onTripAttachToDevice, the reported trip is the one decoded from
                        // the reply and rebuilt field by field from its raw JSON.
                        Trip trip = gson.fromJson(TripIdObject.toString(),
                                Trip.class);

                        if (TripIdObject.has("deviceId")) {
                            if (isStringDeviceId(TripIdObject, "deviceId")) {
                                trip.setDeviceString(TripIdObject.getString("deviceId"));
                            } else {
                                trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            }
                        }

                        if (TripIdObject.has("tripId")) {
                            if (isStringTrip(TripIdObject, "tripId")) {
                                trip.setTripIdString(TripIdObject.getString("tripId"));
                            } else {
                                trip.setTripIdObject(getTripIdFromJson(TripIdObject));
                            }
                        }
                        if (TripIdObject.has("latestLocationId")) {
                            if (isStringLatestLocation(TripIdObject, "latestLocationId")) {
                                trip.setLatestLocationString(TripIdObject.getString("latestLocationId"));
                            } else {
                                trip.setLatestLocationIdObject(gson.fromJson(TripIdObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class));
                            }
                        }
                        if (TripIdObject.has("deviceId")) {
                            if (isStringDeviceId(TripIdObject, "deviceId")) {
                                trip.setDeviceString(TripIdObject.getString("deviceId"));
                            } else {
                                trip.setDevice(gson.fromJson(TripIdObject.getJSONObject("deviceId").toString(), DeviceId.class));
                            }
                        }
                        if (TripIdObject.has("clientDeviceId")) {
                            if (isString(TripIdObject, "clientDeviceId")) {
                                trip.setClientDeviceIdString(TripIdObject.getString("clientDeviceId"));
                            } else {
                                trip.setClientDevice(gson.fromJson(TripIdObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class));
                            }
                        }
                        callback.onTripEndSuccess(trip);

                    } catch (Exception e) {
                        // Any decoding error is only printed, so no end callback runs.
                        e.printStackTrace();
                    }

                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // There is no return after forwarding the body, so the check below is what
                        // keeps a second callback from being sent when a response existed.
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                if (volleyError.networkResponse.data != null) {
                                    try {
                                        String errorResponse = new String(volleyError.networkResponse.data, "UTF-8");
                                        // Errors with a response body pass it to onTripEndFailure;
                                        // those without a network response report the
                                        // network-unavailable string below.
                                        callback.onTripEndFailure(-1, errorResponse);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        PrivateExchange.getmInstance().logException(e);
                                    }

                                }
                            }
                        }

                        // An error whose response has no data, or whose body fails to decode,
                        // reaches neither onTripEndFailure call.
                        if (volleyError == null || volleyError.networkResponse == null)
                            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                }, URL, postparams);

        // Offline, onTripEndFailure is called immediately and no PUT is queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(stringRequest);
        } else
            callback.onTripEndFailure(-1, context.getString(R.string.error_network_unavailable));

    }
}
