/*
 * Wraps the app's device and trip REST calls. Each request method builds a URL from the stored
 * base URL, wraps it in an authenticated GET or a PUT built by PrivateExchange, and adds it to the
 * shared Volley queue only while NetworkAvailability reports a connection. The response listeners
 * take the "data" member and map it with Gson into Devices, Trip or DeviceLastLocation models.
 * Fields the server may send either as an id string or as an embedded object are resolved with the
 * isString* probes. The listeners then derive noData, inactive, parked and moving flags before
 * passing the result to the onDevices callback. The constructor reads the maximum_parking_time
 * preference into hourGT and minuteGT, and checkUrl restores the base URL from preferences before
 * every request.
 */
package in.garrinix.track_and_trace.maps_helpers;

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
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.DeviceHistoryModel;
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.maps_models.GeooFenceIntersections;
import in.garrinix.track_and_trace.maps_models.LocLat;
import in.garrinix.track_and_trace.maps_models.ParkedModel;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ClientDeviceId;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.ExpectedTimeofArrival;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.PolylinesList;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.models.VehicleIdObject;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.model.CargoCategoricalId;
import in.garrinix.track_and_trace.trips.model.PhoneSource;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsDevicesHelper {
    /**
     * Used to read the "my_prefs" store, to build the progress dialog, and to resolve error
     * strings for failure callbacks, so it must outlive any request still in the queue.
     */
    private Context context;
    /**
     * Single receiver for every outcome of this helper. Each request method reports through its
     * own success and failure pair of the onDevices interface.
     */
    private onDevices callback;
    /**
     * Parking threshold hours from the maximum_parking_time preference. It stays 0 when no such
     * preference is loaded, and only parseGpsData reads it.
     */
    private int hourGT=0;
    /**
     * Minutes part of the same threshold. It is added to the hours in parseGpsData to form one
     * limit in seconds.
     */
    private int minuteGT=0;
    /**
     * Backed by the "my_prefs" file. getDevicesData reads the current organization id from it.
     */
    private StorageUtils storageUtils;
    /**
     * Connectivity check that gates every enqueue. isNetworkConnected recreates it if it is ever
     * null.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Created on the first showProgressBar call and then reused. Only the two history requests
     * show it, and their listeners dismiss it.
     */
    private ProgressDialog progress;

    /**
     * The helpers are built from the given context before it is stored. chkEnabledForms then runs
     * once here, so a parking preference loaded after construction is not seen by this instance.
     */
    public MapsDevicesHelper(onDevices callback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
        // Reads PrivateExchange.getPreferencesGps at this moment. If those preferences are not
        // loaded yet, hourGT and minuteGT keep their zero defaults.
        chkEnabledForms();
    }

    /**
     * Callback contract for the request methods. Failures carry an error code and a message. The
     * code is -1 when no HTTP status is passed on, and the message is often the generic
     * network-unavailable string whatever the real cause was.
     */
    public interface onDevices {
        void deviceGroupsSuccess();

        void deviceGroupsFailure(int errorCode, String errorString);

        /**
         * Receives the Trip that onTripHistory maps from the tripVehicle object. Its id and
         * reference fields are already resolved into either their string or their object form.
         */
        void onDeviceSuccess(Trip trip);

        /**
         * Receives the Devices that onDriverData and onDeviceData build. The status flags are
         * already derived and copied onto its latest location.
         */
        void onDeviceSuccess(Devices devices);

        void onDeviceFailure(int errorCode, String errorString);

        /**
         * Receives the device lists from onDeviceFetchType and getDevicesData. The list is empty
         * when the "data" array has no usable entries.
         */
        void deviceTypeSuccess(ArrayList<Devices> discoveredDevices);

        void deviceTypeFailure(int errorCode, String errorString);

        /**
         * Receives the history points in server order, each carrying the distance accumulated up
         * to it. The DeviceHistoryModel bundles the parked history with the geofence
         * intersections.
         */
        void getDeviceHistory(ArrayList<DeviceLastLocation> deviceLastLocations, ArrayList<PolylinesList> polylinesLists, DeviceHistoryModel deviceHistoryModel);

        void onDeviceHistoryFailure(int errorCode, String errorString);

        void geofenceSuccess(ArrayList<GeoFence> geoFences);

        void geofenceFailure(int errorCode, String errorString);

        /**
         * Receives the raw "data" object of the metrics/device/average endpoint. For the Trip
         * overload it receives the whole response when "data" is absent.
         */
        void onDeviceMetricsSuccess(JSONObject metrics);

        void onDeviceMetricsFailure(int errorCode, String errorString);

        /**
         * Receives both the devices/metrics result and the data returned after an odometer update
         * by onChangeOdoMeter.
         */
        void onDeviceClickMetricsSuccess(JSONObject metrics);

        void onDeviceDeviceClickMetricsFailure(int errorCode, String errorString);

        /**
         * Receives the Devices passed in together with the requested name, not anything read from
         * the server reply. The caller applies the rename locally.
         */
        void changeDeviceNameSuccess(Devices devices, String newDeviceName);

        void changeDeviceNameFailure(int errorCode, String errorString);
    }

    /**
     * Requests a trip's driver history between two times. The vehicleType argument is sent as the
     * "phone" query parameter. All arguments are concatenated into the URL unencoded, so they must
     * already be in URL-safe form.
     */
    public void onDeviceHistory(String tripId, String fromTime, String endTime,String vehicleType) {
        checkUrl();
        // The dialog is shown before the request is built. The response listener, the error
        // listener and the offline branch below each dismiss it.
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "trips/" + tripId + "/driver/history?phone=" + vehicleType+ "&from=" + fromTime + "&to=" + endTime;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed first so the dialog closes even when "data" is missing or parsing
                // throws.
                hideProgressBar();
                Gson gson = new Gson();
                // A response without "data" ends here without any callback, so the caller keeps
                // waiting.
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Acts as a presence check. If "polyLines" is missing or is not an array,
                        // getJSONArray throws JSONException and the whole parse ends in the catch
                        // below without a callback.
                        jsonObject.getJSONArray("polyLines");
                        // geooFenceIntersections is required in the same way. A missing object
                        // aborts the parse before any point is read.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("geooFenceIntersections");
                        GeooFenceIntersections geooFenceIntersections = gson.fromJson(jsonObject1.toString(), GeooFenceIntersections.class);
                        JSONArray jsonArrayParked = jsonObject.getJSONArray("parkedHistory");
                        ArrayList<ParkedModel> parkedModels = new ArrayList<>();
                        if (jsonArrayParked != null) {
                            for (int i = 0; i < jsonArrayParked.length(); i++) {
                                // Each element is re-serialized and mapped on its own, giving one
                                // ParkedModel per entry in the order the server sent them.
                                ParkedModel parkedModel = gson.fromJson(jsonArrayParked.get(i).toString(), ParkedModel.class);
                                parkedModels.add(parkedModel);
                            }
                        }
                        ArrayList<PolylinesList> polylinesLists = new ArrayList<>();
                        JSONArray jsonArrayHistory = jsonObject.getJSONArray("deviceHistory");
                        if (jsonArrayHistory != null) {
                            ArrayList<DeviceLastLocation> deviceLastLocations = new ArrayList<>();
                            // Running total across the loop. For example, per-point distances of
                            // 120, 0 and 80 give cumulative distances of 120, 120 and 200.
                            double totalDistance = 0d;
                            for (int i = 0; i < jsonArrayHistory.length(); i++) {
                                DeviceLastLocation lastLocation = gson.fromJson(jsonArrayHistory.get(i).toString(), DeviceLastLocation.class);
                                // A point with no locationInfo is flagged noData, and the next
                                // check turns any noData point into an inactive one.
                                if (lastLocation.getLocationInfo() == null) {
                                    lastLocation.setNoData(true);
                                }
                                if (lastLocation.isNoData()) {
                                    lastLocation.setInactive(true);
                                }
                                JSONObject o = jsonArrayHistory.getJSONObject(i);
                                // Parking is attached only when it is an object that Gson can map.
                                // A string-valued parking field is left out of the point here.
                                if (o.has("parking")) {
                                    if (!isStringParking(o, "parking")) {
                                        Parking parking = gson.fromJson(o.getJSONObject("parking").toString(), Parking.class);
                                        lastLocation.setParking(parking);
                                    }
                                }
                                if (lastLocation.getLocationInfo() != null && lastLocation.getCourse() != 0) {
                                    lastLocation.setCourse(lastLocation.getCourse());
                                }
                                if (lastLocation.getImei() != null) {
                                    lastLocation.setImei(lastLocation.getImei());
                                }
                                // Adds this point's distanceTravelled before storing, so each
                                // point shows the distance from the first point up to and
                                // including itself.
                                totalDistance += lastLocation.getDistanceTravelled();
                                lastLocation.setDistance(totalDistance);
                                deviceLastLocations.add(lastLocation);
                            }
                            DeviceHistoryModel deviceHistoryModel = new DeviceHistoryModel();
                            deviceHistoryModel.setParkedModels(parkedModels);
                            deviceHistoryModel.setGeooFenceIntersections(geooFenceIntersections);
                            // The callback fires only after every point has parsed. One bad
                            // element sends the whole response into the catch.
                            callback.getDeviceHistory(deviceLastLocations, polylinesLists, deviceHistoryModel);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed. The dialog is hidden again, but no
                        // failure callback is sent.
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // A failure is reported only when the server sent a response body. Errors with no
                // network response close the dialog without any callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        // NetworkErrorHandler derives the HTTP status and message from the Volley
                        // error. The string decoded above is not used in building them.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDeviceHistoryFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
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
        }, url);
        // When offline the request is never queued. The failure is reported immediately and the
        // dialog shown above is closed.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Loads trips/{trip}/trip-device-details and maps its tripVehicle object into a Trip. Each
     * reference field may arrive either as a bare id string or as a populated object, and each is
     * stored in the matching setter.
     */
    public void onTripHistory(String trip){
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/" + trip + "/trip-device-details";
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject objec = response.getJSONObject("data");
                        // Uses the same exclusion strategy that isStringTrip applies when probing
                        // tripId, so the bulk mapping and the probe treat TripId fields alike.
                        Gson gson=new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                        if (objec != null) {
                            JSONObject jsonObject = objec.getJSONObject("tripVehicle");
                            Trip devices = new Trip();
                            // The bulk Gson mapping fills the plain fields first. The reference
                            // fields are then set again by hand from the raw JSON below.
                            devices = gson.fromJson(jsonObject.toString(), Trip.class);
                            if (jsonObject.has("vehicleId")) {
                                // The type is checked directly. A vehicleId that is neither a
                                // string nor an object, such as JSON null, leaves both forms
                                // unset.
                                if(jsonObject.get("vehicleId") instanceof String){
                                    devices.setVehicleIdString(jsonObject.getString("vehicleId"));
                                }else if(jsonObject.get("vehicleId") instanceof JSONObject){
                                    VehicleIdObject vehicleIdObject=gson.fromJson(jsonObject.getJSONObject("vehicleId").toString(),VehicleIdObject.class);
                                    devices.setVehicleIdObject(vehicleIdObject);
                                }
                            }
                            if (jsonObject.has("deviceId")) {
                                // isStringDeviceId returns true for anything that is not a
                                // mappable object, so this branch also catches non-string values.
                                if(isStringDeviceId(jsonObject,"deviceId")){
                                    devices.setDeviceString(jsonObject.getString("deviceId"));
                                }else{
                                    DeviceId deviceId = gson.fromJson(jsonObject.getJSONObject("deviceId").toString(), DeviceId.class);
                                    devices.setDevice(deviceId);
                                }
                            }
                            if (jsonObject.has("tripId")) {
                                if(isStringTrip(jsonObject,"tripId")){
                                    devices.setTripIdString(jsonObject.getString("tripId"));
                                }else{
                                    // Delegates to getTripIdFromJson, which also resolves the
                                    // nested cargoCategoryId. It returns null if tripId cannot be
                                    // read as an object.
                                    TripId tripId = getTripIdFromJson(jsonObject);
                                    devices.setTripIdObject(tripId);
                                }
                            }
                            if (jsonObject.has("latestLocationId")) {
                                if(isStringLatestLocation(jsonObject,"latestLocationId")){
                                    devices.setLatestLocationString(jsonObject.getString("latestLocationId"));
                                }else{
                                    LatestLocationId latestLocationId = gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                    devices.setLatestLocationIdObject(latestLocationId);
                                }
                                // optJSONObject yields null for a string-form latestLocationId, so
                                // nested parking is read only when the object form was stored just
                                // above.
                                JSONObject obj = jsonObject.optJSONObject("latestLocationId");
                                if (obj != null && obj.has("parking")) {
                                    if(isStringParking(obj,"parking")){
                                        devices.getLatestLocationIdObject().setParkingString(obj.getString("parking"));
                                    }else{
                                        Parking parking = gson.fromJson(obj.getJSONObject("parking").toString(), Parking.class);
                                        devices.getLatestLocationIdObject().setParkingObject(parking);
                                    }
                                }
                            }

                            if (jsonObject.has("clientDeviceId")) {
                                if(isString(jsonObject,"clientDeviceId")){
                                    devices.setClientDeviceIdString(jsonObject.getString("clientDeviceId"));
                                }else{
                                    ClientDeviceId clientDeviceId = gson.fromJson(jsonObject.getJSONObject("clientDeviceId").toString(), ClientDeviceId.class);
                                    devices.setClientDevice(clientDeviceId);
                                }
                            }
                            // phoneSource is read from the data level, not from tripVehicle. An
                            // empty array or a non-array value leaves the phone sources unset.
                            if(objec.has("phoneSource")){
                                if(objec.get("phoneSource") instanceof JSONArray){
                                    JSONArray jsonArray=objec.getJSONArray("phoneSource");
                                    if(jsonArray.length()>0){
                                        ArrayList<PhoneSource> phoneSources= new ArrayList<>();
                                        for(int i=0;i<jsonArray.length();i++){
                                            PhoneSource phoneSource=gson.fromJson(jsonArray.getJSONObject(i).toString(),PhoneSource.class);
                                            phoneSources.add(phoneSource);
                                        }
                                        devices.setPhoneSource(phoneSources);
                                    }
                                }
                            }
                            // Reached only when "data" parsed fully. A JSONException anywhere
                            // above skips the callback entirely.
                            callback.onDeviceSuccess(devices);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                // Every error, whatever its HTTP status, is reported as -1 with the
                // network-unavailable message.
                callback.onDeviceFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onDeviceFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }
    /**
     * Maps the "tripId" object with a plain Gson. It returns null when the key is missing or holds
     * a non-object, because that JSONException is caught. cargoCategoryId is then stored as an
     * object or a string depending on its runtime type.
     */
    public TripId getTripIdFromJson(JSONObject jsonObject){
        Gson gson = new Gson();
        TripId tripId=null;
        try {
            JSONObject trip=jsonObject.getJSONObject("tripId");
            tripId = gson.fromJson(trip.toString(), TripId.class);
            if(trip.has("cargoCategoryId")){
                if(trip.get("cargoCategoryId") instanceof JSONObject){
                    CargoCategoricalId cargoCategoricalId = gson.fromJson(trip.getJSONObject("cargoCategoryId").toString(), CargoCategoricalId.class);
                    tripId.setCargoCategoryObject(cargoCategoricalId);
                }else if(trip.get("cargoCategoryId") instanceof String){
                    tripId.setCargoCategoryString(trip.getString("cargoCategoryId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tripId;
    }

    /**
     * Returns false only when the value at key is a JSON object that Gson can map into TripId. A
     * missing key, a string, or a mapping failure all return true, so true means "not a usable
     * object" rather than "is a string".
     */
    private boolean isStringTrip(JSONObject object,String key){
        boolean isString = true;
        Gson gson=new GsonBuilder().setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
        try {
            TripId tripId=gson.fromJson(object.getJSONObject(key).toString(),TripId.class);
            isString = false;
        } catch (JSONException e) {
            isString = true;
        }catch(IllegalStateException | JsonSyntaxException exception){
            isString = true;
        }
        return isString;
    }

    /**
     * Same probe for a latest-location reference. Any value that getJSONObject rejects, including
     * a missing key, counts as the string form.
     */
    private boolean isStringLatestLocation(JSONObject object,String key){
        boolean isString = true;
        Gson gson=new Gson();
        try {
            LatestLocationId latestLocationId=gson.fromJson(object.getJSONObject(key).toString(),LatestLocationId.class);
            isString = false;
        } catch (JSONException e) {
            isString = true;
        }catch(IllegalStateException | JsonSyntaxException exception){
            isString = true;
        }
        return isString;
    }
    /**
     * Same probe for a device reference, mapping into DeviceId to decide.
     */
    private boolean isStringDeviceId(JSONObject object,String key){
        boolean isString = true;
        Gson gson=new Gson();
        try {
            DeviceId deviceId=gson.fromJson(object.getJSONObject(key).toString(),DeviceId.class);
            isString = false;
        } catch (JSONException e) {
            isString = true;
        }catch(IllegalStateException | JsonSyntaxException exception){
            isString = true;
        }
        return isString;
    }


    /**
     * Device-id variant of the history request, using devices/history. It parses like the trip
     * variant, but it derives parked and moving from each point's Gson-mapped parking and does not
     * attach parking from the raw JSON.
     */
    public void onDeviceHistory(String deviceId, String fromTime, String endTime) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "devices/history?device=" + deviceId + "&from=" + fromTime + "&to=" + endTime;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                Gson gson = new Gson();
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        jsonObject.getJSONArray("polyLines");
                        JSONObject jsonObject1 = jsonObject.getJSONObject("geooFenceIntersections");
                        GeooFenceIntersections geooFenceIntersections = gson.fromJson(jsonObject1.toString(), GeooFenceIntersections.class);
                        JSONArray jsonArrayParked = jsonObject.getJSONArray("parkedHistory");
                        ArrayList<ParkedModel> parkedModels = new ArrayList<>();
                        if (jsonArrayParked != null) {
                            for (int i = 0; i < jsonArrayParked.length(); i++) {
                                ParkedModel parkedModel = gson.fromJson(jsonArrayParked.get(i).toString(), ParkedModel.class);
                                parkedModels.add(parkedModel);
                            }
                        }
                        ArrayList<PolylinesList> polylinesLists = new ArrayList<>();
                        JSONArray jsonArrayHistory = jsonObject.getJSONArray("deviceHistory");
                        if (jsonArrayHistory != null) {
                            ArrayList<DeviceLastLocation> deviceLastLocations = new ArrayList<>();
                            double totalDistance = 0d;
                            for (int i = 0; i < jsonArrayHistory.length(); i++) {
                                DeviceLastLocation lastLocation = gson.fromJson(jsonArrayHistory.get(i).toString(), DeviceLastLocation.class);
                                if (lastLocation.getLocationInfo() == null) {
                                    lastLocation.setNoData(true);
                                }
                                if (lastLocation.isNoData()) {
                                    lastLocation.setInactive(true);
                                }
                                // Only points that have data and are active get a motion state.
                                // Inactive points keep whatever parked and moving values Gson
                                // produced.
                                if (!lastLocation.isNoData() && !lastLocation.isInactive()) {
                                    // Parked needs a parking record with a modified time and a
                                    // speed of exactly 0. Any other combination marks the point as
                                    // moving.
                                    if (lastLocation.getParking() != null && lastLocation.getParking().getModified() !=null && lastLocation.getSpeed() == 0) {
                                        // TimeUnit truncates when converting. A 179999 ms duration
                                        // becomes 2 minutes and stays moving, while 180000 ms
                                        // becomes 3 minutes and counts as parked.
                                        long different = TimeUnit.MILLISECONDS.toMinutes(lastLocation.getParking().getDuration());
                                        if (different > 2) {
                                            lastLocation.setParked(true);
                                            lastLocation.setMoving(false);
                                        } else {
                                            lastLocation.setParked(false);
                                            lastLocation.setMoving(true);
                                        }
                                    } else {
                                        lastLocation.setParked(false);
                                        lastLocation.setMoving(true);
                                    }
                                }
                                if (lastLocation.getLocationInfo() != null && lastLocation.getCourse() != 0) {
                                    lastLocation.setCourse(lastLocation.getCourse());
                                }
                                if (lastLocation.getImei() != null) {
                                    lastLocation.setImei(lastLocation.getImei());
                                }

                                totalDistance += lastLocation.getDistanceTravelled();
                                lastLocation.setDistance(totalDistance);
                                deviceLastLocations.add(lastLocation);
                            }
                            DeviceHistoryModel deviceHistoryModel = new DeviceHistoryModel();
                            deviceHistoryModel.setParkedModels(parkedModels);
                            deviceHistoryModel.setGeooFenceIntersections(geooFenceIntersections);
                            callback.getDeviceHistory(deviceLastLocations, polylinesLists, deviceHistoryModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onDeviceHistoryFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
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
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Calls the same trips/{id}/trip-device-details endpoint as onTripHistory, with the argument
     * as the path id. It maps tripVehicle into Devices rather than Trip and derives the map status
     * flags.
     */
    public void onDriverData(String deviceId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/" + deviceId+"/trip-device-details";
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject obj = response.getJSONObject("data");
                        JSONObject jsonObject = obj.getJSONObject("tripVehicle");
                        Gson gson = new Gson();
                        if (jsonObject != null) {
                            Devices devices = new Devices();
                            devices = gson.fromJson(jsonObject.toString(), Devices.class);
                            if (jsonObject.has("latestLocationId")) {
                                // The isString probe decides between the id-string and object
                                // forms. Nested parking is read only for the object form.
                                if(isString(jsonObject,"latestLocationId")){
                                    devices.setLatestLocationString(jsonObject.getString("latestLocationId"));
                                }else{
                                    LatestLocationId locationId = gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                    devices.setLatestLocation(locationId);
                                    JSONObject obl = jsonObject.getJSONObject("latestLocationId");
                                    if (obl.has("parking")) {
                                        if(isStringParking(obl,"parking")){
                                            devices.getLatestLocation().setParkingString(obl.getString("parking"));
                                        }else{
                                            Parking parking = gson.fromJson(obl.getJSONObject("parking").toString(), Parking.class);
                                            devices.getLatestLocation().setParkingObject(parking);
                                        }
                                    }
                                }
                            }
                           // Top-level parking is resolved separately from the latest location's
                           // parking. The parked rule below reads only this top-level object.
                           if (jsonObject.has("parking")) {
                                if(isStringParking(jsonObject,"parking")){
                                    devices.setParkingString(jsonObject.getString("parking"));
                                }else{
                                    Parking parking = gson.fromJson(jsonObject.getJSONObject("parking").toString(), Parking.class);
                                    devices.setParkingObject(parking);
                                }
                            }
                            // The status chain runs in order. With no latest location the device
                            // is noData; otherwise the latest location takes the device's
                            // onlineStatus. A device that has data but is offline becomes
                            // inactive, and only devices with data that are active get parked or
                            // moving.
                            if (devices.getLatestLocation() == null) {
                                devices.setNoData(true);
                            } else {
                                if (devices.isOnlineStatus()) {
                                    devices.getLatestLocation().setOnlineStatus(true);
                                } else {
                                    devices.getLatestLocation().setOnlineStatus(false);
                                }
                            }
                            if (!devices.isNoData()) {
                                if (!devices.isOnlineStatus()) {
                                    devices.setInactive(true);
                                }
                            }

                            if (!devices.isNoData() && !devices.isInactive()) {
                                // getLatestLocation is non-null here because a null latest
                                // location always sets noData above. A stop counts as parked when
                                // its duration exceeds 2 whole minutes at speed 0.
                                if (devices.getParkingObject() != null && devices.getParkingObject().getModified() !=null && devices.getLatestLocation().getSpeed() == 0) {
                                    long different = TimeUnit.MILLISECONDS.toMinutes(devices.getParkingObject().getDuration());
                                    if (different > 2) {
                                        devices.setParked(true);
                                        devices.setMoving(false);
                                    } else {
                                        devices.setParked(false);
                                        devices.setMoving(true);
                                    }
                                } else {
                                    devices.setParked(false);
                                    devices.setMoving(true);
                                }
                            }
                            if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                                devices.setCourse(devices.getLatestLocation().getCourse());
                            }
                            // IMEI precedence in this method is the latest location first, then
                            // the deviceId object. The nested fallback to the latest location
                            // repeats a source already tried.
                            if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                devices.setImei(devices.getLatestLocation().getImei());
                            }
                            if (devices != null && devices.getImei() == null && devices.getDeviceId() != null) {
                                if (devices.getDeviceId().getImei() != null) {
                                    devices.setImei(devices.getDeviceId().getImei());
                                } else {
                                    if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                        devices.setImei(devices.getLatestLocation().getImei());
                                    }
                                }
                            }
                            if (devices.getImei() != null && devices.getName().equalsIgnoreCase(devices.getImei()) && devices.getDeviceId() != null && devices.getDeviceId().getName() != null) {
                                devices.setName(devices.getName());
                            }
                            // Copies the derived flags onto the latest location, so code that
                            // reads only that object sees the same state as the device.
                            if (devices.getLatestLocation() != null) {
                                devices.getLatestLocation().setParked(devices.isParked());
                                devices.getLatestLocation().setInactive(devices.isInactive());
                                devices.getLatestLocation().setMoving(devices.isMoving());
                                devices.getLatestLocation().setNoData(devices.isNoData());
                            }
                            callback.onDeviceSuccess(devices);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                // Only errors that carry an HTTP response are reported, with their real status
                // code. Errors without a response produce no callback.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                if(error.networkResponse != null) {
                    callback.onDeviceFailure(error.networkResponse.statusCode, errorModel.getErrorMessage());
                }
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Loads devices/{deviceId} and builds a Devices with the same status derivation as
     * onDriverData. It also picks up companyId, the trip's expected arrival and the attached
     * vehicle's registration permit number.
     */
    public void onDeviceData(String deviceId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/" + deviceId;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        Gson gson = new Gson();
                        if (jsonObject != null) {
                            Devices devices = new Devices();
                            devices = gson.fromJson(jsonObject.toString(), Devices.class);

                            if (jsonObject.has("companyId")) {
                                // companyId is kept only in its string form. A populated company
                                // object is left to whatever the bulk Gson mapping produced.
                                if(jsonObject.get("companyId") instanceof String){
                                    devices.setCompanyId(jsonObject.getString("companyId"));
                                }
                            }
                            if(jsonObject.has("tripVehicle")){
                                JSONObject object = jsonObject.getJSONObject("tripVehicle");
                                if(object.has("expectedTimeofArrival")){
                                    // Mapped from the nested tripVehicle.expectedTimeofArrival. A
                                    // missing key leaves the arrival time unset, and a non-object
                                    // value throws into the catch below.
                                    ExpectedTimeofArrival timeofArrival = gson.fromJson(jsonObject.getJSONObject("tripVehicle").getJSONObject("expectedTimeofArrival").toString(), ExpectedTimeofArrival.class);
                                    if(timeofArrival!=null){
                                        devices.setExpectedTimeofArrival(timeofArrival);
                                    }
                                }
                            }
                            if (jsonObject.has("latestLocationId")) {
                                if(isString(jsonObject,"latestLocationId")){
                                    devices.setLatestLocationString(jsonObject.getString("latestLocationId"));
                                }else{
                                    LatestLocationId locationId = gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                    devices.setLatestLocation(locationId);
                                    JSONObject obl = jsonObject.getJSONObject("latestLocationId");
                                    if (obl.has("parking")) {
                                        if(isStringParking(obl,"parking")){
                                            devices.getLatestLocation().setParkingString(obl.getString("parking"));
                                        }else{
                                            Parking parking = gson.fromJson(obl.getJSONObject("parking").toString(), Parking.class);
                                            devices.getLatestLocation().setParkingObject(parking);
                                        }
                                    }
                                }
                            }
                            // attachedVehicle must be an object when present, or getJSONObject
                            // throws and the device is never delivered.
                            if(jsonObject.has("attachedVehicle")){
                                JSONObject object= jsonObject.getJSONObject("attachedVehicle");
                                if(object.has("registrationPermitNumber")){
                                    devices.setRegistrationPermitNumber(object.getString("registrationPermitNumber"));
                                }
                            }
                            if (jsonObject.has("parking")) {
                                if(isStringParking(jsonObject,"parking")){
                                    devices.setParkingString(jsonObject.getString("parking"));
                                }else{
                                    Parking parking = gson.fromJson(jsonObject.getJSONObject("parking").toString(), Parking.class);
                                    devices.setParkingObject(parking);
                                }
                            }
                            if (devices.getLatestLocation() == null) {
                                devices.setNoData(true);
                            } else {
                                if (devices.isOnlineStatus()) {
                                    devices.getLatestLocation().setOnlineStatus(true);
                                } else {
                                    devices.getLatestLocation().setOnlineStatus(false);
                                }
                            }
                            if (!devices.isNoData()) {
                                if (!devices.isOnlineStatus()) {
                                    devices.setInactive(true);
                                }
                            }

                            if (!devices.isNoData() && !devices.isInactive()) {
                                // Same rule as in onDriverData: a parking object with a modified
                                // time and zero speed counts as parked once its duration exceeds 2
                                // whole minutes.
                                if (devices.getParkingObject() != null && devices.getParkingObject().getModified() !=null && devices.getLatestLocation().getSpeed() == 0) {
                                    long different = TimeUnit.MILLISECONDS.toMinutes(devices.getParkingObject().getDuration());
                                    if (different > 2) {
                                        devices.setParked(true);
                                        devices.setMoving(false);
                                    } else {
                                        devices.setParked(false);
                                        devices.setMoving(true);
                                    }
                                } else {
                                    devices.setParked(false);
                                    devices.setMoving(true);
                                }
                            }
                            if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                                devices.setCourse(devices.getLatestLocation().getCourse());
                            }
                            // The latest location's IMEI wins. The deviceId's IMEI is used only
                            // when that one is null.
                            if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                devices.setImei(devices.getLatestLocation().getImei());
                            }
                            if (devices != null && devices.getImei() == null && devices.getDeviceId() != null) {
                                if (devices.getDeviceId().getImei() != null) {
                                    devices.setImei(devices.getDeviceId().getImei());
                                } else {
                                    if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                        devices.setImei(devices.getLatestLocation().getImei());
                                    }
                                }
                            }
                            // A device whose name equals its IMEI, ignoring case, is shown under
                            // its deviceId name instead, provided that name exists. getName must
                            // be non-null whenever an IMEI is set.
                            if (devices.getImei() != null && devices.getName().equalsIgnoreCase(devices.getImei()) && devices.getDeviceId() != null && devices.getDeviceId().getName() != null) {
                                devices.setName(devices.getDeviceId().getName());
                            }
                            if (devices.getLatestLocation() != null) {
                                devices.getLatestLocation().setParked(devices.isParked());
                                devices.getLatestLocation().setInactive(devices.isInactive());
                                devices.getLatestLocation().setMoving(devices.isMoving());
                                devices.getLatestLocation().setNoData(devices.isNoData());
                            }
                            callback.onDeviceSuccess(devices);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                // Errors without a network response produce no callback. Otherwise the real HTTP
                // status is passed on with the handler's message.
                if(error.networkResponse != null) {
                    callback.onDeviceFailure(error.networkResponse.statusCode, errorModel.getErrorMessage());
                }
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }
    /**
     * Parking probe used throughout. It returns false only for an object that maps into Parking,
     * and true for strings, a missing key or mapping failures.
     */
    private boolean isStringParking(JSONObject object,String key){
        boolean isString = true;
        Gson gson=new Gson();
        try {
            Parking parking=gson.fromJson(object.getJSONObject(key).toString(),Parking.class);
            isString = false;
        } catch (JSONException e) {
            isString = true;
        }catch(IllegalStateException | JsonSyntaxException exception){
            isString = true;
        }
        return isString;
    }
    /**
     * Requests average device metrics for an explicit id. fromDay and todayDay go into the query
     * unchanged, so they must be in the server's expected format.
     */
    public void onDeviceMetricsTrips(String id,String fromDay, String todayDay) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/device/average/" + id + "?fromDay=" + fromDay + "&toDay=" + todayDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            callback.onDeviceMetricsSuccess(jsonObject);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                // Every error is reported as -1 with the network-unavailable message. The decoded
                // body is not passed on.
                callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Same endpoint, keyed by the Trip's _id. Unlike the other metrics calls, a response without
     * "data" is passed to the success callback whole.
     */
    public void onDeviceMetrics(Trip devices, String fromDay, String todayDay) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/device/average/" + devices.get_id() + "?fromDay=" + fromDay + "&toDay=" + todayDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            callback.onDeviceMetricsSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    callback.onDeviceMetricsSuccess(response);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Devices overload of the metrics call. A response without "data" produces no callback at all.
     */
    public void onDeviceMetrics(Devices devices, String fromDay, String todayDay) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "metrics/device/average/" + devices.get_id() + "?fromDay=" + fromDay + "&toDay=" + todayDay;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            callback.onDeviceMetricsSuccess(jsonObject);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Requests per-device metrics by IMEI, which is sent unencoded as the imei query parameter.
     */
    public void onDeviceClickMetrics(String imei) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/metrics?imei=" + imei;
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject != null) {
                            callback.onDeviceClickMetricsSuccess(jsonObject);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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
                callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fetches devices filtered by a fixed type query and processes each array entry with the same
     * rules as onDeviceData. The results are returned as one list through deviceTypeSuccess.
     */
    public void onDeviceFetchType() {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/?type=%27bird_view%27";
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        Gson gson = new Gson();
                        if (jsonArray != null) {
                            ArrayList<Devices> arrayList = new ArrayList<>();
                            // One malformed element throws JSONException and discards the whole
                            // list, because the catch sits outside the loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Devices devices = new Devices();
                                JSONObject object = new JSONObject(jsonArray.get(i).toString());
                                devices = gson.fromJson(object.toString(), Devices.class);
                                if (object.has("latestLocationId")) {
                                    if(isString(object,"latestLocationId")){
                                        devices.setLatestLocationString(object.getString("latestLocationId"));
                                    }else{
                                        LatestLocationId locationId = gson.fromJson(object.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                        devices.setLatestLocation(locationId);
                                        JSONObject obl = object.getJSONObject("latestLocationId");
                                        if (obl.has("parking")) {
                                            if(isStringParking(obl,"parking")){
                                                devices.getLatestLocation().setParkingString(obl.getString("parking"));
                                            }else{
                                                Parking parking = gson.fromJson(obl.getJSONObject("parking").toString(), Parking.class);
                                                devices.getLatestLocation().setParkingObject(parking);
                                            }
                                        }
                                    }
                                }
                                if (object.has("parking")) {
                                    if(isStringParking(object,"parking")){
                                        devices.setParkingString(object.getString("parking"));
                                    }else{
                                        Parking parking = gson.fromJson(object.getJSONObject("parking").toString(), Parking.class);
                                        devices.setParkingObject(parking);
                                    }
                                }
                                if (devices.getLatestLocation() == null) {
                                    devices.setNoData(true);
                                } else {
                                    if (devices.isOnlineStatus()) {
                                        devices.getLatestLocation().setOnlineStatus(true);
                                    } else {
                                        devices.getLatestLocation().setOnlineStatus(false);
                                    }
                                }
                                if (!devices.isNoData()) {
                                    if (!devices.isOnlineStatus()) {
                                        devices.setInactive(true);
                                    }
                                }
                                // Parked or moving is set only for devices that have data and are
                                // active. The same 2-minute duration rule as onDeviceData applies.
                                if (!devices.isNoData() && !devices.isInactive()) {
                                    if (devices.getParkingObject() != null && devices.getParkingObject().getModified() !=null && devices.getLatestLocation().getSpeed() == 0) {
                                        long different = TimeUnit.MILLISECONDS.toMinutes(devices.getParkingObject().getDuration());
                                        if (different > 2) {
                                            devices.setParked(true);
                                            devices.setMoving(false);
                                        } else {
                                            devices.setParked(false);
                                            devices.setMoving(true);
                                        }
                                    } else {
                                        devices.setParked(false);
                                        devices.setMoving(true);
                                    }
                                }

                                if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                                    devices.setCourse(devices.getLatestLocation().getCourse());
                                }

                                if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                                    devices.setCourse(devices.getLatestLocation().getCourse());
                                }
                                // In this method the deviceId's IMEI takes precedence, and the
                                // latest location's IMEI is the fallback.
                                if (devices.getDeviceId() != null && devices.getDeviceId().getImei() != null) {
                                    devices.setImei(devices.getDeviceId().getImei());
                                } else if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                    devices.setImei(devices.getLatestLocation().getImei());
                                }
                                if (devices.getImei() == null) {
                                    if (devices.getDeviceId() != null && devices.getDeviceId().getImei() != null) {
                                        devices.setImei(devices.getDeviceId().getImei());
                                    } else {
                                        if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                                            devices.setImei(devices.getLatestLocation().getImei());
                                        }
                                    }
                                }
                                if (devices.getImei() != null && devices.getName().equalsIgnoreCase(devices.getImei()) && devices.getDeviceId() != null && devices.getDeviceId().getName() != null) {
                                    devices.setName(devices.getDeviceId().getName());
                                }
                                if (devices.getLatestLocation() != null) {
                                    devices.getLatestLocation().setParked(devices.isParked());
                                    devices.getLatestLocation().setInactive(devices.isInactive());
                                    devices.getLatestLocation().setMoving(devices.isMoving());
                                    devices.getLatestLocation().setNoData(devices.isNoData());
                                }
                                arrayList.add(devices);
                            }
                            // Delivered even when the array is empty, so callers must handle an
                            // empty list.
                            callback.deviceTypeSuccess(arrayList);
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
                        String body = new String(error.networkResponse.data, "UTF-8");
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

                // Errors reuse deviceGroupsFailure with the network-unavailable message, whatever
                // their HTTP status.
                callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Loads the organization's trip overview. The organization id comes from
     * "pref_current_member_organization_id" in "my_prefs". Each entry is then parsed as a GPS
     * device or as a phone trip, according to its mode.
     */
    public void getDevicesData(){
        checkUrl();
        String organizationId = storageUtils.getStringValue("pref_current_member_organization_id","");
        // String.replace swaps every occurrence of "v1" in the base URL. For example,
        // ".../api/v1/" becomes ".../api/v2/".
        String url = PrivateExchange.BASE_URL.replace("v1","v2") + "trips/" + organizationId+"/trip-bird-view";
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response :",response.toString());
                Gson gson = new Gson();
                if (response.has("data")) {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<Devices> arrayList = new ArrayList<>();
                        for(int i=0;i<jsonArray.length();i++){
                            Devices devices=null;
                            JSONObject object=jsonArray.getJSONObject(i);
                            // Entries without a mode are skipped. A "gps" mode matches in any
                            // case, and every other mode goes through parsePhoneData on the whole
                            // entry.
                            if(object.has("mode")){
                                if(object.getString("mode").equalsIgnoreCase("gps")){
                                    if(object.has("clientDeviceId")){
                                        // A GPS entry needs an object-form clientDeviceId.
                                        // Otherwise devices stays null, and the entry is dropped
                                        // after the arrival-time check.
                                        if(object.get("clientDeviceId")instanceof JSONObject){
                                            JSONObject clientDevice = object.getJSONObject("clientDeviceId");
                                            devices= parseGpsData(clientDevice);
                                        }
                                        if(object.has("expectedTimeofArrival")){
                                            // The expected arrival time and the registration
                                            // permit number are taken from the outer entry, not
                                            // from the clientDeviceId object.
                                            ExpectedTimeofArrival timeofArrival=gson.fromJson(object.get("expectedTimeofArrival").toString(),ExpectedTimeofArrival.class);
                                            if(timeofArrival!=null && devices!=null){
                                                devices.setExpectedTimeofArrival(timeofArrival);
                                            }
                                        }
                                        if(devices!=null) {
                                            if (object.has("registrationPermitNumber")) {
                                                devices.setRegistrationPermitNumber(object.getString("registrationPermitNumber"));
                                            }
                                            arrayList.add(devices);
                                        }
                                    }
                                }else{
                                    devices=parsePhoneData(object);
                                    // parsePhoneData returns null on any failure, so a broken
                                    // phone entry is dropped without affecting the others.
                                    if(devices!=null){
                                        arrayList.add(devices);
                                    }
                                }
                            }
                        }
                        callback.deviceTypeSuccess(arrayList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the other list request, a parse error here is reported through
                        // deviceGroupsFailure.
                        callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is reported before the body is read, so every error produces a
                // callback.
                callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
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
        }, url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        }
    }


    /**
     * Builds a Devices from a clientDeviceId object and marks its mode as "gps". Any exception,
     * including runtime ones, makes it return null, and the caller drops the entry. This is the
     * only parser that uses the configured parking threshold.
     */
    private Devices parseGpsData(JSONObject object) {
        try {
            Gson gson = new Gson();
            Devices devices = gson.fromJson(object.toString(), Devices.class);
            devices.setMode("gps");

            if (object.has("companyId")) {
                if(object.get("companyId") instanceof String){
                    devices.setCompanyId(object.getString("companyId"));
                }
            }
            if (object.has("latestLocationId")) {
                if(isString(object,"latestLocationId")){
                    devices.setLatestLocationString(object.getString("latestLocationId"));
                }else{
                    LatestLocationId locationId = gson.fromJson(object.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                    devices.setLatestLocation(locationId);
                    JSONObject obl = object.getJSONObject("latestLocationId");
                    if (obl.has("parking")) {
                        // Here the parking type is tested with instanceof rather than with the
                        // Gson probe. An object that fails to map therefore throws and makes the
                        // whole method return null.
                        if(obl.get("parking") instanceof JSONObject){
                            Parking parking = gson.fromJson(obl.getJSONObject("parking").toString(), Parking.class);
                            devices.getLatestLocation().setParkingObject(parking);
                        }else{
                            devices.getLatestLocation().setParkingString(obl.getString("parking"));
                        }
                    }
                }
            }
            if (object.has("parking")) {
                if(isStringParking(object,"parking")){
                    devices.setParkingString(object.getString("parking"));
                }else{
                    Parking parking = gson.fromJson(object.getJSONObject("parking").toString(), Parking.class);
                    devices.setParkingObject(parking);
                }
            }
            if (devices.getLatestLocation() == null) {
                devices.setNoData(true);
            } else {
                if (devices.isOnlineStatus()) {
                    devices.getLatestLocation().setOnlineStatus(true);
                } else {
                    devices.getLatestLocation().setOnlineStatus(false);
                }
            }
            if (!devices.isNoData()) {
                if (!devices.isOnlineStatus()) {
                    devices.setInactive(true);
                }
            }
            // parked when the stop lasted longer than the configured maximum parking time
            if (!devices.isNoData() && !devices.isInactive()) {
                if (devices.getParkingObject() != null && devices.getParkingObject().getModified() !=null && devices.getParkingObject().getCreated() != null) {
                    // Math.abs makes the order of created and modified irrelevant. With hourGT 1
                    // and minuteGT 30, the limit is 3600 + 1800 = 5400 s: a 5401 s stop counts as
                    // parked and a 5400 s stop as moving.
                    long different = Math.abs(DateTimeUtils.getDifferenceInSeconds(devices.getParkingObject().getModified(), devices.getParkingObject().getCreated()));
                    long limit = 0;
                    // With no preference both parts stay 0, so the limit is 0 and any stop with a
                    // positive gap counts as parked.
                    if (hourGT > 0) {
                        limit += hourGT * 60 * 60;
                    }
                    if (minuteGT > 0) {
                        limit += minuteGT * 60;
                    }
                    if (different > limit) {
                        devices.setParked(true);
                        devices.setMoving(false);
                    } else {
                        devices.setParked(false);
                        devices.setMoving(true);
                    }
                } else {
                    // Falls back to the latest location's own parking object. getLatestLocation is
                    // non-null here because a missing latest location always sets noData earlier.
                    if (devices.getLatestLocation().getParkingObject() != null && devices.getLatestLocation().getParkingObject().getModified() !=null && devices.getLatestLocation().getParkingObject().getCreated() != null) {
                        long different = Math.abs(DateTimeUtils.getDifferenceInSeconds(devices.getLatestLocation().getParkingObject().getModified(), devices.getLatestLocation().getParkingObject().getCreated()));
                        long limit = 0;
                        if (hourGT > 0) {
                            limit += hourGT * 60 * 60;
                        }
                        if (minuteGT > 0) {
                            limit += minuteGT * 60;
                        }
                        if (different > limit) {
                            devices.setParked(true);
                            devices.setMoving(false);
                        } else {
                            devices.setParked(false);
                            devices.setMoving(true);
                        }
                    } else {
                        devices.setParked(false);
                        devices.setMoving(true);
                    }
                }
            }
            if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                devices.setCourse(devices.getLatestLocation().getCourse());
            }

            if (devices.getLatestLocation() != null && devices.getLatestLocation().getCourse() != 0) {
                devices.setCourse(devices.getLatestLocation().getCourse());
            }
            // The deviceId's IMEI takes precedence over the latest location's.
            if (devices.getDeviceId() != null && devices.getDeviceId().getImei() != null) {
                devices.setImei(devices.getDeviceId().getImei());
            } else if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                devices.setImei(devices.getLatestLocation().getImei());
            }
            if (devices.getImei() == null) {
                if (devices.getDeviceId() != null && devices.getDeviceId().getImei() != null) {
                    devices.setImei(devices.getDeviceId().getImei());
                } else {
                    if (devices.getLatestLocation() != null && devices.getLatestLocation().getImei() != null) {
                        devices.setImei(devices.getLatestLocation().getImei());
                    }
                }
            }
            // A device whose name equals its IMEI, ignoring case, takes the deviceId's name for
            // display, provided that name exists.
            if (devices.getImei() != null && devices.getName().equalsIgnoreCase(devices.getImei()) && devices.getDeviceId() != null && devices.getDeviceId().getName() != null) {
                devices.setName(devices.getDeviceId().getName());
            }
            // The derived flags are mirrored onto the latest location so map code that reads only
            // that object agrees with the device.
            if (devices.getLatestLocation() != null) {
                devices.getLatestLocation().setParked(devices.isParked());
                devices.getLatestLocation().setInactive(devices.isInactive());
                devices.getLatestLocation().setMoving(devices.isMoving());
                devices.getLatestLocation().setNoData(devices.isNoData());
            }
            return devices;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the loaded GPS preferences for "maximum_parking_time", ignoring case. The first such
     * entry with a non-null time sets both fields and stops the scan. An entry with a null time is
     * skipped and the scan continues, and a null or empty list leaves both fields at 0.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesGps();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences preferences1 = preferences.get(i);
                    if (preferences1.getKey().equalsIgnoreCase("maximum_parking_time")) {
                        if (preferences1.getValueTime() !=null) {
                            TimeValue timeValue = preferences1.getValueTime();
                            hourGT=timeValue.getHours();
                            minuteGT=timeValue.getMinutes();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a Devices from a phone-mode trip entry. It adds the arrival time, the pickup and drop
     * names, the average speed, the phone sources, the company and trip-vehicle ids, the endpoint
     * coordinates and the latest location. It returns null on any exception.
     */
    private Devices parsePhoneData(JSONObject object){
        try {
            Gson gson=new Gson();
            Devices devices = gson.fromJson(object.toString(), Devices.class);
            if(object.has("tripVehicle")){
                if(object.getJSONObject("tripVehicle").has("expectedTimeofArrival")){
                    ExpectedTimeofArrival timeofArrival = gson.fromJson(object.getJSONObject("tripVehicle").getJSONObject("expectedTimeofArrival").toString(), ExpectedTimeofArrival.class);
                    if(timeofArrival!=null){
                        devices.setExpectedTimeofArrival(timeofArrival);
                    }
                }
            }
            if(object.has("dropAddress")){
                JSONObject object1=object.getJSONObject("dropAddress");
                if(object1.has("name")){
                    devices.setDropAddress(object1.getString("name"));
                }
            }
            if(object.has("pickUpAddress")){
                JSONObject object1=object.getJSONObject("pickUpAddress");
                if(object1.has("name")){
                    devices.setPickUpAddress(object1.getString("name"));
                }
            }
            if(object.has("averageSpeed")){
                String average=object.getString("averageSpeed");
                // An empty or "0" average speed is left unset. org.json converts numbers to
                // strings here, so 0 becomes "0" and is skipped, but 0.0 becomes "0.0" and is
                // kept.
                if(average!=null && !average.equalsIgnoreCase("") && !average.equalsIgnoreCase("0")){
                    devices.setAverageSpeed(average);
                }
            }
            if(object.has("sources")){
                JSONArray jsonArray=object.getJSONArray("sources");
                // An empty sources array leaves the phone sources unset rather than setting an
                // empty list.
                if(jsonArray.length()>0){
                    ArrayList<PhoneSource> sources = new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        PhoneSource source=gson.fromJson(jsonArray.getJSONObject(i).toString(),PhoneSource.class);
                        sources.add(source);
                    }
                    devices.setPhoneSources(sources);
                }
            }
            if (object.has("tripVehicle")) {
                JSONObject jsonObject = object.getJSONObject("tripVehicle");
                if (jsonObject.has("company")) {
                    if(jsonObject.get("company") instanceof String){
                        devices.setCompanyId(jsonObject.getString("company"));
                    }
                }
                if (jsonObject.has("_id")) {
                    devices.setTripVehicleId(jsonObject.getString("_id"));
                }
                if(jsonObject.has("to")){
                    if(jsonObject.getJSONObject("to").has("location")){
                        JSONArray jsonArray=jsonObject.getJSONObject("to").getJSONArray("location");
                        // Coordinates are read in [longitude, latitude] order and need at least
                        // two entries. For example, [10.0, 20.0] gives lat 20.0 and lng 10.0.
                        if(jsonArray.length()>1){
                            LocLat latLng = new LocLat();
                            latLng.setLat(jsonArray.getDouble(1));
                            latLng.setLng(jsonArray.getDouble(0));
                            devices.setLocationTo(latLng);
                        }
                    }
                }
                if(jsonObject.has("from")){
                    if(jsonObject.getJSONObject("from").has("location")){
                        JSONArray jsonArray=jsonObject.getJSONObject("from").getJSONArray("location");
                        if(jsonArray.length()>1){
                            LocLat latLng = new LocLat();
                            latLng.setLat(jsonArray.getDouble(1));
                            latLng.setLng(jsonArray.getDouble(0));
                            devices.setLocationFrom(latLng);
                        }
                    }
                }
                if (jsonObject.has("latestLocationId")) {
                    if(isString(jsonObject,"latestLocationId")){
                        devices.setLatestLocationString(jsonObject.getString("latestLocationId"));
                    }else{
                        LatestLocationId locationId = gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                        devices.setLatestLocation(locationId);
                        JSONObject obl = jsonObject.getJSONObject("latestLocationId");
                        if (obl.has("parking")) {
                            if(obl.get("parking") instanceof JSONObject){
                                Parking parking = gson.fromJson(obl.getJSONObject("parking").toString(), Parking.class);
                                devices.getLatestLocation().setParkingObject(parking);
                            }else{
                                devices.getLatestLocation().setParkingString(obl.getString("parking"));
                            }
                        }
                        // A non-object "moving" value is kept as its string form on the latest
                        // location. An object value is ignored.
                        if (obl.has("moving") && !(obl.get("moving") instanceof JSONObject)) {
                            devices.getLatestLocation().setMovingString(obl.getString("moving"));
                        }
                    }
                }
            }
            if (object.has("parking")) {
                if(isStringParking(object,"parking")){
                    devices.setParkingString(object.getString("parking"));
                }else{
                    Parking parking = gson.fromJson(object.getJSONObject("parking").toString(), Parking.class);
                    devices.setParkingObject(parking);
                }
            }
            if (devices.getLatestLocation() == null) {
                devices.setNoData(true);
            } else {
                if (devices.isOnlineStatus()) {
                    devices.getLatestLocation().setOnlineStatus(true);
                } else {
                    devices.getLatestLocation().setOnlineStatus(false);
                }
            }
            if (!devices.isNoData()) {
                if (!devices.isOnlineStatus()) {
                    devices.setInactive(true);
                }
            }
            if (!devices.isNoData() && !devices.isInactive()) {
                // Phone trips use the fixed 2-minute duration rule at speed 0, not the configured
                // parking preference.
                if (devices.getParkingObject() != null && devices.getParkingObject().getModified() !=null && devices.getLatestLocation().getSpeed() == 0) {
                    long different = TimeUnit.MILLISECONDS.toMinutes(devices.getParkingObject().getDuration());
                    if (different > 2) {
                        devices.setParked(true);
                        devices.setMoving(false);
                    } else {
                        devices.setParked(false);
                        devices.setMoving(true);
                    }
                } else {
                    devices.setParked(false);
                    devices.setMoving(true);
                }
            }

            if (devices.getLatestLocation() != null) {
                devices.getLatestLocation().setParked(devices.isParked());
                devices.getLatestLocation().setInactive(devices.isInactive());
                devices.getLatestLocation().setMoving(devices.isMoving());
                devices.getLatestLocation().setNoData(devices.isNoData());
                // The device's uniqueId is copied onto the latest location only when it is
                // present.
                if (devices.getUniqueId() != null) {
                    devices.getLatestLocation().setUniqueId(devices.getUniqueId());
                }
            }
            return devices;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared latest-location probe, also used for clientDeviceId in onTripHistory. It always maps
     * into LatestLocationId, so the result depends only on whether the value is an object Gson can
     * map into that class.
     */
    private static boolean isString(JSONObject object,String key){
        boolean isString = true;
        Gson gson=new Gson();
        try {
            LatestLocationId latestLocationId=gson.fromJson(object.getJSONObject(key).toString(),LatestLocationId.class);
            isString = false;
        } catch (JSONException e) {
            isString = true;
        }catch(IllegalStateException | JsonSyntaxException exception){
            isString = true;
        }
        return isString;
    }

    /**
     * Runs before each request. An empty base URL is reloaded from "pref_base_url" in "my_prefs",
     * so URLs can be built after the static value has been cleared.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    /**
     * Recreates the availability helper if it is missing, so this can be called safely before or
     * after the constructor's setup.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * A single dialog is reused and is not shown twice while visible. Any failure while creating
     * or showing it is logged, and the request still goes ahead.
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
     * Dismisses only a dialog that is showing. Exceptions during the dismiss are printed and
     * swallowed, so the response handling always continues.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Sends a PUT with body {"name": newName} to devices/{_id}/client-device. Success requires
     * only a "data" member in the reply, after which the original device and the requested name
     * are passed back.
     */
    public void onChangeDeviceName(final Devices devices,final String newName) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "devices/" + devices.get_id() + "/client-device";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody = new JSONObject();
            jsonBody.put("name", newName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject=response.getJSONObject("data");
                        Gson gson=new Gson();
                        callback.changeDeviceNameSuccess(devices,newName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.changeDeviceNameFailure(-1, e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        // The raw error body is passed on as the message, with code -1. Errors
                        // without a response body produce no callback.
                        callback.changeDeviceNameFailure(-1, body);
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
        }, url,jsonBody);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        }else {
            callback.changeDeviceNameFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Sends the odometer as distanceTravelled, multiplying the reading by 1000. For example,
     * "12.5" becomes 12500.0. A reading that cannot be parsed throws NumberFormatException out of
     * this method before any request is built.
     */
    public void onChangeOdoMeter(final Devices devices, final String newMeterReading) {
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "devices/" + devices.get_id() + "/client-device-odometer";
        JSONObject jsonBody =  new JSONObject();
        try {
            jsonBody = new JSONObject();
            jsonBody.put("distanceTravelled",Double.parseDouble(newMeterReading)*1000d);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject=response.getJSONObject("data");
                        if(jsonObject!=null){
                            // The update's result is reported through the click-metrics callbacks,
                            // so the listener there also receives odometer results.
                            callback.onDeviceClickMetricsSuccess(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onDeviceDeviceClickMetricsFailure(-1, e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        // The raw error body is passed on as the message, with code -1. Errors
                        // without a body produce no callback.
                        callback.onDeviceDeviceClickMetricsFailure(-1, body);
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
        }, url,jsonBody);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjReq);
        }else {
            callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }
}
