/*
 * Fetches one trip's device details with an authenticated Volley GET and turns the response into a
 * Trip for the onTripDevices callback. onTripHistory builds the request and queues it only when
 * NetworkAvailability reports a connection; otherwise it reports failure at once. The response
 * listener maps the "tripVehicle" object with Gson. It then fills by hand each field that the
 * server may send either as a plain id string or as an embedded object. The isString* helpers make
 * that choice by trying the object mapping and treating any failure as a string, and both outcomes
 * reach the callback given to the constructor.
 */
package in.garrinix.track_and_trace.helpers;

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
import in.garrinix.track_and_trace.models.VehicleIdObject;
import in.garrinix.track_and_trace.trips.model.CargoCategoricalId;
import in.garrinix.track_and_trace.trips.model.PhoneSource;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsIdDataHelper {
    private StorageUtils storageUtils;
    /**
     * Receives the outcome of each onTripHistory call; a response without "data", or one whose
     * JSON fails to parse, reaches neither of its methods.
     */
    private onTripDevices callback;
    private ProgressDialog progress;
    /**
     * Used for string resources and for NetworkAvailability; the error listener reads its failure
     * message from here, so it must still be usable when a response arrives.
     */
    private Context context;

    private NetworkAvailability networkAvailability;

    /**
     * StorageUtils opens the "my_prefs" store, the same store checkUrl reads the base URL from.
     */
    public TripsIdDataHelper(onTripDevices callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");


        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);


        this.context = context;
        this.callback = callback;
    }

    /**
     * The trip id goes into the path as given, with no encoding. For tripId "t1" the URL is
     * BASE_URL followed by "trips/t1/trip-device-details", so BASE_URL must carry its own trailing
     * separator.
     */
    public void onTripHistory(String tripId) {
        // Runs first so that an empty BASE_URL is restored from preferences before the URL string
        // is built from it.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/trip-device-details";
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Without a "data" key the response is dropped and no callback fires.
                        if (response.has("data")) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                // The exclusion strategy from GsonExclusionStrategy applies to
                                // this Trip mapping and to the nested models mapped below; the
                                // fields that can be either string or object are then set by the
                                // explicit branches that follow.
                                Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();

                                if (jsonObject != null) {
                                    // getJSONObject throws when "tripVehicle" is missing or is not
                                    // an object; the catch then prints the error and no callback
                                    // is made.
                                    JSONObject data = jsonObject.getJSONObject("tripVehicle");
                                    Trip trip = new Trip();
                                    trip = gson.fromJson(data.toString(), Trip.class);

                                    //vehicleid of tripvehicle could be either string or object
                                    if (data.has("vehicleId")) {
                                        // A vehicleId of any other type, such as a number or JSON
                                        // null, sets neither field.
                                        if (data.get("vehicleId") instanceof String) {
                                            trip.setVehicleIdString(data.getString("vehicleId"));
                                        } else if (data.get("vehicleId") instanceof JSONObject) {
                                            VehicleIdObject vehicleIdObject = gson.fromJson(data.getJSONObject("vehicleId").toString(), VehicleIdObject.class);
                                            trip.setVehicleIdObject(vehicleIdObject);
                                        }
                                    }

                                    //device_id object or string
                                    // if deviceId is object then store POJO class else store String
                                    if (data.has("deviceId")) {
                                        // isStringDeviceId returns false only when the value is an
                                        // object that Gson maps onto DeviceId, so an object that
                                        // Gson rejects also takes the string branch.
                                        if (!isStringDeviceId(data, "deviceId")) {
                                            DeviceId deviceId = gson.fromJson(data.getJSONObject("deviceId").toString(), DeviceId.class);
                                            trip.setDevice(deviceId);
                                        } else {
                                            trip.setDeviceString(data.getString("deviceId"));
                                        }
                                    }

                                    //trip_id object or string
                                    if (data.has("tripId")) {
                                        if (!isStringTrip(data, "tripId")) {
                                            // getTripIdFromJson reads the "tripId" object again
                                            // with a plain Gson that has no exclusion strategy,
                                            // and also resolves its cargoCategoryId; it returns
                                            // null if the object cannot be read.
                                            TripId tripIdObject = getTripIdFromJson(data);
                                            trip.setTripIdObject(tripIdObject);
                                        } else {
                                            trip.setTripIdString(data.getString("tripId"));
                                        }
                                    }

                                    //latest_location_id object or string
                                    if (data.has("latestLocationId")) {
                                        if (!isStringLatestLocation(data, "latestLocationId")) {
                                            LatestLocationId latestLocationId = gson.fromJson(data.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                            trip.setLatestLocationIdObject(latestLocationId);
                                        } else {
                                            trip.setLatestLocationString(data.getString("latestLocationId"));
                                        }
                                    }

                                    //client_device_id object or string
                                    if (data.has("clientDeviceId")) {
                                        if (!isString(data, "clientDeviceId")) {
                                            ClientDeviceId clientDeviceId = gson.fromJson(data.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class);
                                            trip.setClientDevice(clientDeviceId);
                                        } else {
                                            trip.setClientDeviceIdString(data.getString("clientDeviceId"));
                                        }
                                    }

                                    // phoneSource is read from the outer "data" object, not from
                                    // tripVehicle. An empty array leaves the trip's phone sources
                                    // unset, and an element that is not an object throws and
                                    // abandons the whole parse.
                                    if (jsonObject.has("phoneSource") && jsonObject.get("phoneSource") instanceof JSONArray) {
                                        JSONArray phoneSourceArray = jsonObject.getJSONArray("phoneSource");
                                        if (phoneSourceArray.length() > 0) {
                                            ArrayList<PhoneSource> phoneSourceArrayList = new ArrayList<>();
                                            for (int i = 0; i < phoneSourceArray.length(); i++) {
                                                PhoneSource source = gson.fromJson(phoneSourceArray.getJSONObject(i).toString(), PhoneSource.class);
                                                phoneSourceArrayList.add(source);
                                            }
                                            trip.setPhoneSource(phoneSourceArrayList);
                                        }
                                    }

                                    //Drivers
                                    if (data.has("drivers") && data.get("drivers") instanceof JSONArray) {
                                        // Unlike phoneSource, an empty drivers array still sets an
                                        // empty list. Each driver is mapped whole, and its
                                        // latestLocationId is set as an object only when it is
                                        // one; a string value there gets no separate handling.
                                        JSONArray driversArr = data.getJSONArray("drivers");
                                        ArrayList<Drivers> drivers = new ArrayList<>();
                                        for (int i = 0; i < driversArr.length(); i++) {
                                            JSONObject driverObj = driversArr.getJSONObject(i);
                                            Drivers d = gson.fromJson(driverObj.toString(), Drivers.class);
                                            if (driverObj.has("latestLocationId") && driverObj.get("latestLocationId") instanceof JSONObject) {
                                                LatestLocationId latestLocationIdObject = gson.fromJson(driverObj.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                                d.setLatestLocationIdObject(latestLocationIdObject);
                                            }
                                            drivers.add(d);
                                        }
                                        trip.setDrivers(drivers);
                                    }

                                    // Reached only after every step above has parsed; a
                                    // JSONException anywhere earlier skips the callback entirely.
                                    callback.onTripIdSuccess(trip);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String json = new String(error.networkResponse.data, "UTF-8");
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
                        // Every error, whatever its HTTP status or body, is reported as status -1
                        // with the network-unavailable message.
                        callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                },
                url);

        // The request is built before this check but queued only when connected; an offline call
        // fails synchronously, before onTripHistory returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onTripIdFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Returns false only when key holds a JSON object that the exclusion-strategy Gson maps onto
     * TripId. A missing key or a non-object value makes getJSONObject throw, Gson throws on a
     * mapping failure, and each of these returns true.
     */
    private boolean isStringTrip(JSONObject jsonObject, String key) {
        boolean status;
        Gson gson = new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
        try {

            TripId typeId = gson.fromJson(jsonObject.getJSONObject(key).toString(), TripId.class);
            status = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            status = true;
        }
        return status;
    }

    /**
     * For {"tripId":{"cargoCategoryId":"c1"}} the result carries "c1" through
     * setCargoCategoryString. An object value is mapped to CargoCategoricalId instead, and any
     * other type sets neither.
     */
    public TripId getTripIdFromJson(JSONObject jsonObject) {
        TripId tripId = null;
        Gson gson = new Gson();
        try {
            JSONObject data = jsonObject.getJSONObject("tripId");
            tripId = gson.fromJson(data.toString(), TripId.class);

            //cargoCategory string or Object
            if (data.has("cargoCategoryId")) {
                if (data.get("cargoCategoryId") instanceof JSONObject) {
                    CargoCategoricalId cargoCategoricalId = gson.fromJson(data.getJSONObject("cargoCategoryId").toString(), CargoCategoricalId.class);
                    tripId.setCargoCategoryObject(cargoCategoricalId);
                } else if (data.get("cargoCategoryId") instanceof String) {
                    tripId.setCargoCategoryString(data.getString("cargoCategoryId"));
                }
            }

            return tripId;
        } catch (JSONException e) {
            // When "tripId" is missing or not an object, the exception is printed and the initial
            // null is returned.
            e.printStackTrace();
        }
        return tripId;
    }

    /**
     * Same test as isStringTrip, made against LatestLocationId with a plain Gson that has no
     * exclusion strategy.
     */
    private boolean isStringLatestLocation(JSONObject jsonObject, String key) {
        boolean status;
        Gson gson = new Gson();
        try {

            LatestLocationId typeId = gson.fromJson(jsonObject.getJSONObject(key).toString(), LatestLocationId.class);
            status = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            status = true;
        }
        return status;
    }

    /**
     * Same object-or-string test, made against DeviceId with a plain Gson.
     */
    private boolean isStringDeviceId(JSONObject jsonObject, String key) {
        boolean status;
        Gson gson = new Gson();
        try {

            DeviceId typeId = gson.fromJson(jsonObject.getJSONObject(key).toString(), DeviceId.class);
            status = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            status = true;
        }
        return status;
    }

    /**
     * Same object-or-string test, used for clientDeviceId and made against ClientDeviceId.
     */
    private boolean isString(JSONObject jsonObject, String key) {
        boolean status;
        Gson gson = new Gson();
        try {

            ClientDeviceId typeId = gson.fromJson(jsonObject.getJSONObject(key).toString(), ClientDeviceId.class);
            status = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            status = true;
        }
        return status;
    }

    /**
     * Fills BASE_URL only while it is empty, reading it from the "pref_base_url" preference; if
     * that preference is absent, BASE_URL stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String baseUrl = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    /**
     * onTripIdFailure receives only -1 as its status from this class. onTripIdSuccess gets a Trip
     * whose mixed string-or-object fields are already resolved.
     */
    public interface onTripDevices {
        void onTripIdSuccess(Trip tripId);

        void onTripIdFailure(int status, String msg);
    }

    /**
     * Public so that callers can test connectivity with the same check onTripHistory uses before
     * queueing.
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
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
