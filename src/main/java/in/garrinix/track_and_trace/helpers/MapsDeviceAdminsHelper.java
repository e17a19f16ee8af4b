/*
 * Sends the device requests used by the map screens through a shared Volley queue, turns the JSON
 * replies into model objects and hands them to an onDevices listener. Each public request method
 * first calls checkUrl so the base URL is loaded, then builds a URL or a JSON body and attaches
 * success and error listeners. Most methods queue the request only when the network is available
 * and otherwise report a failure at once. Replies in the single-device, device-list and rename
 * paths share one status derivation: no latest location means no data, data without online status
 * means inactive, and an active device counts as parked once it has stopped for more than two
 * whole minutes. The group fetch chains into the device-type fetch, and only the history request
 * shows a progress dialog, which it hides on success, on error and when offline.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.AdminDevice;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.PolylinesList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the listener and the Context used by all of its requests, so results from
 * several calls made on the same instance all go to the same listener.
 */
public class MapsDeviceAdminsHelper {

    /**
     * Created on the first showProgressBar call and reused by later history requests, so one
     * helper never holds more than one dialog.
     */
    private ProgressDialog progress;
    private boolean isBroker = false;
    private StorageUtils storageUtils;
    /**
     * Built in the constructor and rebuilt by isNetworkConnected if it is ever null, so every
     * request can check connectivity.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Used to read error strings, to build the progress dialog and to open the "my_prefs"
     * preferences in checkUrl.
     */
    private Context context;
    /**
     * Receives every success and failure result produced by this helper's requests.
     */
    private onDevices callback;

    private String parentEnrolmentType;
    private String enrolmentType;

    /**
     * The listener that request results are delivered to. Failures pass a code and a message;
     * apart from the history request, which uses NetworkErrorHandler, the code passed is -1.
     */
    public interface onDevices {
        void deviceTypeSuccess(ArrayList<AdminDevice> deviceArrayList);

        void deviceTypeFailure(int httpCode, String message);

        /**
         * Receives the history entries in server order, each carrying its running distance,
         * together with a polyline list.
         */
        void getDeviceHistory(ArrayList<DeviceLastLocation> deviceViewList, ArrayList<PolylinesList>polylines);

        void onDeviceHistoryFailure(int httpCode, String message);

        void geofenceFailure(int httpCode, String message);

        void geofenceSuccess(ArrayList<GeoFence> geofenceList);

        void deviceGroupsSuccess();

        void deviceGroupsFailure(int httpCode, String message);

        void onDeviceSuccess(AdminDevice adminDevice);

        void onDeviceFailure(int httpCode, String message);

        void onDeviceMetricsSuccess(JSONObject dataObject);

        void onDeviceDeviceClickMetricsFailure(int httpCode, String message);

        void onDeviceMetricsFailure(int httpCode, String message);

        void onDeviceClickMetricsSuccess(JSONObject dataObject);

        /**
         * Receives the device rebuilt from the rename reply together with the name that the caller
         * asked for, not a name read from the reply.
         */
        void changeDeviceNameSuccess(AdminDevice adminDevice, String changedDeviceName);

        void changeDeviceNameFailure(int httpCode, String message);
    }

    /**
     * The storage and network helpers are created here from the given Context; the listener is
     * stored as given and is not null-checked.
     */
    public MapsDeviceAdminsHelper(onDevices deviceCallback, Context context) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = deviceCallback;
    }

    /**
     * Requests the metrics of one device, looked up by its IMEI, and hands the reply's "data"
     * object to the listener without parsing it.
     */
    public void onDeviceClickMetrics(AdminDevice adminDevice){
        // checkUrl must run before the URL is built, because the URL is made by concatenating
        // BASE_URL directly, and an empty BASE_URL would leave only the path.
        checkUrl();
        String url;

        url = PrivateExchange.BASE_URL + "devices/metrics?imei=" + adminDevice.getImei();

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply with no "data", or whose "data" is not an object, ends here with only a
                // printed stack trace; neither the success nor the failure callback fires.
                if (response.has("data")) {
                    try {
                        JSONObject dataObject = response.getJSONObject("data");
                        if (dataObject != null) {
                            callback.onDeviceClickMetricsSuccess(dataObject);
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
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
                // Whatever the HTTP status or body, the listener receives code -1 and the
                // network-unavailable message.
                callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);
        // The request object is built in both cases, but it is queued only when isNetworkConnected
        // reports a connection at the moment of the call.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fetches one device's track between two times, shows the progress dialog while the request
     * runs, and turns each history entry into a DeviceLastLocation that carries a running distance
     * total.
     */
    public void onDeviceHistory(String name, String fromTimeSelected, String toTimeSelected) {
        checkUrl();
        String url;
        // Shown before the request is built; the success, error and offline paths each call
        // hideProgressBar.
        showProgressBar();

        url = PrivateExchange.BASE_URL + "devices/history?device=" + name + "&from=" + fromTimeSelected + "&to=" + toTimeSelected;

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden first, so a parse failure further down still leaves the dialog closed.
                hideProgressBar();
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        // Both "polyLines" and "deviceHistory" must be arrays. If either is
                        // missing, getJSONArray throws, and the catch below ends the call without
                        // any callback.
                        JSONArray polylines  = jsonObject.getJSONArray("polyLines");
                        Gson gson = new Gson();
                        ArrayList<PolylinesList>polylinesList = new ArrayList<>();
                        JSONArray jsonArrayDevice = jsonObject.getJSONArray("deviceHistory");
                        if (jsonArrayDevice != null) {
                            ArrayList<DeviceLastLocation> deviceViewArrayList = new ArrayList<>();
                            double totalDistance = 0;
                            for (int i = 0; i < jsonArrayDevice.length(); i++) {
                                DeviceLastLocation deviceView = gson.fromJson(jsonArrayDevice.get(i).toString(), DeviceLastLocation.class);
                                // An entry without locationInfo counts as no data. In history,
                                // having no data is the only thing that marks an entry inactive,
                                // and online status plays no part.
                                if (deviceView.getLocationInfo() == null) {
                                    deviceView.setNoData(true);
                                }

                                if (deviceView.isNoData()){
                                    deviceView.setInactive(true);
                                }

                                // Only active entries are given a parked or moving state. A
                                // stopped entry with a parking record is parked when its duration
                                // is more than two whole minutes. toMinutes truncates, so 179999
                                // ms gives 2 and the entry stays moving, while 180000 ms gives 3
                                // and the entry is parked. Any nonzero speed, or a missing parking
                                // record, means moving.
                                if (!deviceView.isNoData() && !deviceView.isInactive()) {
                                    if (deviceView.getParking() != null && deviceView.getParking().getModified() != null && deviceView.getSpeed() == 0.0) {
                                        long different = 0;
                                        different = deviceView.getParking().getDuration();
                                        long minutes = TimeUnit.MILLISECONDS.toMinutes(different);
                                        if (minutes > 2) {
                                            deviceView.setParked(true);
                                            deviceView.setMoving(false);
                                        } else {
                                            deviceView.setParked(false);
                                            deviceView.setMoving(true);
                                        }
                                    } else {
                                        deviceView.setParked(false);
                                        deviceView.setMoving(true);
                                    }
                                }
                                if(deviceView.getLocationInfo() != null && deviceView.getCourse() != 0) {
                                    deviceView.setCourse(deviceView.getCourse());
                                }

                                if(deviceView.getImei() != null) {
                                    deviceView.setImei(deviceView.getImei());
                                }
                                // distance holds the sum of distanceTravelled up to and including
                                // this entry. For example, entries of 1.5, 2.0 and 0.5 give
                                // distances of 1.5, 3.5 and 4.0, so the last entry carries the
                                // total for the whole track.
                                totalDistance += deviceView.getDistanceTravelled();
                                deviceView.setDistance(totalDistance);
                                deviceViewArrayList.add(deviceView);
                            }
                            // An empty deviceHistory array still reaches this call and delivers an
                            // empty list.
                            callback.getDeviceHistory(deviceViewArrayList, polylinesList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException errorr) {
                        errorr.printStackTrace();
                    } catch (
                            NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Unlike the other error listeners, the code and message here come from the
                // ErrorModel that NetworkErrorHandler builds from the error and the context.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onDeviceHistoryFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // When offline, the progress dialog is hidden and the failure is reported through
            // onDeviceHistoryFailure.
            hideProgressBar();
            callback.onDeviceHistoryFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Fetches one device by its id, applies the same shape checks and status rules as
     * onDeviceFetchType, and reports the result through onDeviceSuccess.
     */
    public void onDeviceData(String deviceId) {
        checkUrl();
        String url;

        url = PrivateExchange.BASE_URL + "devices/" + deviceId;

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject jsonObject = response.getJSONObject("data");
                        Gson gson = new Gson();
                        if (jsonObject != null) {
                            AdminDevice item = new AdminDevice();
                            // Gson fills the plain fields first. The members whose JSON shape can
                            // vary are then inspected on the raw JSONObject, because this code
                            // accepts latestLocationId and parking either as a string or as a
                            // nested object.
                            item = gson.fromJson(jsonObject.toString(), AdminDevice.class);
                            if (jsonObject.has("latestLocationId")) {
                                // A string value such as "abc" fails getJSONObject, so isString
                                // returns true and the raw string is stored. An object value is
                                // parsed into LatestLocationId, and its own parking member gets
                                // the same string-or-object handling.
                                if (isString(jsonObject, "latestLocationId")) {
                                    item.setLatestLocationString(jsonObject.getString("latestLocationId"));
                                } else {
                                    LatestLocationId data = gson.fromJson(jsonObject.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                    item.setLatestLocationId(data);
                                    JSONObject latestLocationId = jsonObject.getJSONObject("latestLocationId");
                                    if (latestLocationId.has("parking")) {
                                        if (isStringParking(latestLocationId, "parking")) {
                                            item.getLatestLocationId().setParkingString(latestLocationId.getString("parking"));
                                        } else {
                                            Parking parking = gson.fromJson(latestLocationId.getJSONObject("parking").toString(), Parking.class);
                                            item.getLatestLocationId().setParkingObject(parking);
                                        }
                                    }
                                }
                            }
                            // The top-level parking member is handled apart from the one inside
                            // latestLocationId. Only this top-level ParkingObject feeds the parked
                            // test further down.
                            if (jsonObject.has("parking")) {
                                if (isStringParking(jsonObject, "parking")) {
                                    item.setParkingString(jsonObject.getString("parking"));
                                } else {
                                    Parking parking = gson.fromJson(jsonObject.getJSONObject("parking").toString(), Parking.class);
                                    item.setParkingObject(parking);
                                }
                            }
                            // With no latest location the device is marked as having no data.
                            // Otherwise, the device's onlineStatus is mirrored onto its location
                            // object.
                            if (item.getLatestLocationId() == null) {
                                item.setNoData(true);
                            } else {
                                if (item.isOnlineStatus()) {
                                    item.getLatestLocationId().setOnlineStatus(true);
                                }else {
                                    item.getLatestLocationId().setOnlineStatus(false);
                                }
                            }

                            // A device that has data but is not online is inactive, so the parked
                            // and moving state is decided only for devices that have data and are
                            // online.
                            if (!item.isNoData() && !item.isOnlineStatus()) {
                                item.setInactive(true);
                            }

                            if (!item.isNoData() && !item.isInactive()) {
                                // Same two-minute rule as in history, but the duration comes from
                                // the top-level parking object and the speed from
                                // latestLocationId. latestLocationId is non-null here, because a
                                // null value set noData above.
                                if (item.getParkingObject() != null && item.getParkingObject().getModified() != null && item.getLatestLocationId().getSpeed() == 0.0) {
                                    long different = 0;
                                    different = item.getParkingObject().getDuration();
                                    long minutes = TimeUnit.MILLISECONDS.toMinutes(different);
                                    if (minutes > 2) {
                                        item.setParked(true);
                                        item.setMoving(false);
                                    } else {
                                        item.setParked(false);
                                        item.setMoving(true);
                                    }
                                } else {
                                    item.setParked(false);
                                    item.setMoving(true);
                                }
                            }

                            // A course of 0 counts as unset and leaves the device's own course
                            // unchanged.
                            if (item.getLatestLocationId() != null && item.getLatestLocationId().getCourse() != 0) {
                                item.setCourse(item.getLatestLocationId().getCourse());
                            }

                            // When the location object has an IMEI, it replaces any IMEI already
                            // on the device.
                            if (item.getLatestLocationId() != null && item.getLatestLocationId().getImei() != null) {
                                item.setImei(item.getLatestLocationId().getImei());
                            }

                            if(item.getImei() == null) {
                                if (item.getLatestLocationId() != null && item.getLatestLocationId().getImei() != null) {
                                    item.setImei(item.getLatestLocationId().getImei());
                                }
                            }

                            if (item.getImei() != null) {
                                if (item.getName().equalsIgnoreCase(item.getImei())){
                                    item.setName(item.getName());
                                }
                            }

                            // The derived flags are copied onto the location object, so code that
                            // holds only the location sees the same status as the device.
                            if (item.getLatestLocationId() != null) {
                                item.getLatestLocationId().setParked(item.isParked());
                                item.getLatestLocationId().setInactive(item.isInactive());
                                item.getLatestLocationId().setMoving(item.isMoving());
                                item.getLatestLocationId().setNoData(item.isNoData());
                                item.getLatestLocationId().setOnlineStatus(item.isOnlineStatus());
                            }

                            callback.onDeviceSuccess(item);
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
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Any HTTP failure reaches the listener as -1 with the network-unavailable
                // message.
                callback.onDeviceFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Sends a new odometer value for the device, identified by its IMEI. distanceTravelled must
     * parse as a double, or parseDouble throws before any request is built. The value is
     * multiplied by 1000, so "12.5" is sent as 12500.0.
     */
    public void onChangeOdoMeter(AdminDevice adminDevice, String distanceTravelled) {
        checkUrl();
        String url;

        url = PrivateExchange.getBaseUrl() + "devices/" + adminDevice.getImei() + "/client-device-odometer";

        double parsedDistance = 0;
        parsedDistance = Double.parseDouble(distanceTravelled) * 1000;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = new JSONObject();
            jsonObject.put("distanceTravelled", parsedDistance);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Results go through the same listener methods as onDeviceClickMetrics:
        // onDeviceClickMetricsSuccess receives the reply's "data" object, and failures go to
        // onDeviceDeviceClickMetricsFailure.
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject dataObject = response.getJSONObject("data");
                        if (dataObject != null) {
                            callback.onDeviceClickMetricsSuccess(dataObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here a "data" value that is not an object is reported as a failure
                        // carrying the exception message, whereas the GET methods only print the
                        // exception.
                        callback.onDeviceDeviceClickMetricsFailure(-1, e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure callback fires only when the error carries a body, and that raw body
                // is passed as the message. An error without a response body produces no callback
                // from this listener.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        callback.onDeviceDeviceClickMetricsFailure(-1, responseBody);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, url, jsonObject);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDeviceDeviceClickMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Requests average metrics for the device's _id over a day range. The two date strings go into
     * fromDay and toDay exactly as passed, and the reply's "data" object is handed over without
     * parsing.
     */
    public void onDeviceMetrics(AdminDevice adminDevice, String selectedDateFrom, String selectedDateTo) {
        checkUrl();
        String url;

        url = PrivateExchange.BASE_URL + "metrics/device/average/" + adminDevice.get_id() + "?fromDay=" + selectedDateFrom + "&toDay=" + selectedDateTo;

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject dataObject = response.getJSONObject("data");
                        if (dataObject != null) {
                            callback.onDeviceMetricsSuccess(dataObject);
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
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDeviceMetricsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Renames a device by sending a PUT with a JSON body that holds only the new name. The
     * returned device is rebuilt with the status rules used elsewhere and reported along with the
     * requested name.
     */
    public void onChangeDeviceName(AdminDevice adminDevice, String deviceName) {
        checkUrl();
        String url;

        // The rename path takes the device's _id.
        url = PrivateExchange.getBaseUrl() + "devices/" + adminDevice.get_id() + "/client-device";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject = new JSONObject();
            jsonObject.put("name", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        JSONObject item = response.getJSONObject("data");
                        Gson gson = new Gson();
                        // Here the device is read only through Gson, with no raw check of the
                        // latestLocationId or parking shape, so those members hold whatever Gson
                        // produced from the reply.
                        AdminDevice deviceData = gson.fromJson(item.toString(), AdminDevice.class);
                        if (deviceData.getLatestLocationId() == null) {
                            deviceData.setNoData(true);
                        }else {
                            if (deviceData.isOnlineStatus()) {
                                deviceData.getLatestLocationId().setOnlineStatus(true);
                            }else {
                                deviceData.getLatestLocationId().setOnlineStatus(false);
                            }
                        }

                        if (!deviceData.isNoData() && !deviceData.isOnlineStatus()) {
                            deviceData.setInactive(true);
                        }

                        if (!deviceData.isNoData() && !deviceData.isInactive()) {
                            // Same two-minute parked rule as the fetch paths, based on the
                            // top-level parking object and the location's speed.
                            if (deviceData.getParkingObject() != null && deviceData.getParkingObject().getModified() != null && deviceData.getLatestLocationId().getSpeed() == 0.0) {
                                long different = 0;
                                different = deviceData.getParkingObject().getDuration();
                                long minutes = TimeUnit.MILLISECONDS.toMinutes(different);
                                if (minutes > 2) {
                                    deviceData.setParked(true);
                                    deviceData.setMoving(false);
                                } else {
                                    deviceData.setParked(false);
                                    deviceData.setMoving(true);
                                }
                            } else {
                                deviceData.setParked(false);
                                deviceData.setMoving(true);
                            }
                        }

                        if (deviceData.getLatestLocationId() != null && deviceData.getLatestLocationId().getCourse() != 0) {
                            deviceData.setCourse(deviceData.getLatestLocationId().getCourse());
                        }

                        if (deviceData.getLatestLocationId() != null && deviceData.getLatestLocationId().getCourse() != 0) {
                            deviceData.setCourse(deviceData.getLatestLocationId().getCourse());
                        }

                        if(deviceData.getLatestLocationId() != null && deviceData.getLatestLocationId().getImei() != null) {
                            deviceData.setImei(deviceData.getLatestLocationId().getImei());
                        }

                        // Unlike onDeviceFetchType, an IMEI on the location object has already
                        // replaced the device's own IMEI above, so this block only matters when
                        // neither one had a value.
                        if(deviceData.getImei() == null) {
                            if(deviceData.getImei() != null) {
                                deviceData.setImei(deviceData.getImei());
                            }else if(deviceData.getLatestLocationId() != null && deviceData.getLatestLocationId().getImei() != null) {
                                deviceData.setImei(deviceData.getLatestLocationId().getImei());
                            }
                        }

                        if (deviceData.getImei() != null) {
                            if (deviceData.getName().equalsIgnoreCase(deviceData.getImei())){
                                deviceData.setName(deviceData.getName());
                            }
                        }

                        callback.changeDeviceNameSuccess(deviceData, deviceName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the error has a body, changeDeviceNameFailure gets the raw body; otherwise
                // it gets the generic network message below.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        callback.changeDeviceNameFailure(-1, responseBody);
                        return;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.changeDeviceNameFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url, jsonObject);
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The group and type requests run strictly one after the other: the type fetch is started from
     * inside this request's success listener, so it is never queued while the group request is
     * still pending.
     */
    public void onDeviceFetch() {
        checkUrl();
        String url;

        url = PrivateExchange.BASE_URL + "devices/group/";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The group response itself is not read. A successful reply only triggers the
                // device-type fetch, and errors are reported through deviceGroupsFailure.
                onDeviceFetchType();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is not inspected, so every failure of the group request reaches the
                // listener as network unavailable.
                callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    // True when the member can't be read as a Parking object (e.g. it holds a plain string)
    private boolean isStringParking(JSONObject jsonObject, String memberName) {
        // The Gson result is thrown away; only whether getJSONObject or the conversion throws
        // matters. A missing member also throws a JSONException, which is why callers check has()
        // first.
        boolean needToBeChange = false;
        Gson gson = new Gson();
        try {
            Parking parking = gson.fromJson(jsonObject.getJSONObject(memberName).toString(), Parking.class);
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            needToBeChange = true;
        }

        return needToBeChange;
    }

    // True when the member can't be read as a LatestLocationId object (e.g. it holds a plain string)
    private static boolean isString(JSONObject jsonObject, String memberName) {
        // Works like isStringParking but converts to LatestLocationId. A JSON null or a number
        // under the member also returns true, because getJSONObject throws for anything that is
        // not an object.
        boolean needToBeChange = false;
        Gson gson = new Gson();
        try {
            LatestLocationId latestLocationId = gson.fromJson(jsonObject.getJSONObject(memberName).toString(), LatestLocationId.class);
        } catch (JSONException | IllegalStateException | JsonSyntaxException exception) {
            needToBeChange = true;
        }

        return needToBeChange;
    }

    /**
     * Fetches every device of the bird_view type and builds an AdminDevice list. Each item gets
     * the same shape checks and status rules as in onDeviceData, and the list goes to
     * deviceTypeSuccess.
     */
    public void onDeviceFetchType() {
        checkUrl();
        String url;

        // %27 is the URL encoding of an apostrophe, so the server receives type='bird_view' with
        // the quotes included.
        url = PrivateExchange.BASE_URL + "devices/?type=%27bird_view%27";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("data")) {
                    try {
                        // "data" must be an array here. An object, or a non-array value, ends in
                        // the catch with no callback, while an empty array yields an empty list.
                        JSONArray jsonArray = response.getJSONArray("data");
                        Gson gson = new Gson();
                        if (jsonArray != null) {
                            ArrayList<AdminDevice> arrayList = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                AdminDevice item = new AdminDevice();
                                // Each element is read again as a JSONObject so that its raw
                                // members can be inspected. An element that is not an object
                                // throws a JSONException, which drops the whole list rather than
                                // just that one item.
                                JSONObject js = new JSONObject(jsonArray.get(j).toString());
                                item = gson.fromJson(js.toString(), AdminDevice.class);
                                if (js.has("latestLocationId")) {
                                    if (isString(js, "latestLocationId")) {
                                        item.setLatestLocationString(js.getString("latestLocationId"));
                                    } else {
                                        LatestLocationId data = gson.fromJson(js.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                        item.setLatestLocationId(data);
                                        JSONObject latestLocationId = js.getJSONObject("latestLocationId");
                                        if (latestLocationId.has("parking")) {
                                            if (isStringParking(latestLocationId, "parking")) {
                                                item.getLatestLocationId().setParkingString(latestLocationId.getString("parking"));
                                            } else {
                                                Parking parking = gson.fromJson(latestLocationId.getJSONObject("parking").toString(), Parking.class);
                                                item.getLatestLocationId().setParkingObject(parking);
                                            }
                                        }
                                    }
                                }
                                if (js.has("parking")) {
                                    if (isStringParking(js, "parking")) {
                                        item.setParkingString(js.getString("parking"));
                                    } else {
                                        Parking parking = gson.fromJson(js.getJSONObject("parking").toString(), Parking.class);
                                        item.setParkingObject(parking);
                                    }
                                }
                                if (item.getLatestLocationId() == null) {
                                    item.setNoData(true);
                                } else {
                                    if (item.isOnlineStatus()) {
                                        item.getLatestLocationId().setOnlineStatus(true);
                                    }else {
                                        item.getLatestLocationId().setOnlineStatus(false);
                                    }
                                }

                                if (!item.isNoData() && !item.isOnlineStatus()) {
                                    item.setInactive(true);
                                }

                                if (!item.isNoData() && !item.isInactive()) {
                                    // Same two-minute rule: the parking duration is truncated to
                                    // minutes, and only a value above 2 with zero speed marks the
                                    // item as parked.
                                    if (item.getParkingObject() != null && item.getParkingObject().getModified() != null && item.getLatestLocationId().getSpeed() == 0.0) {
                                        long different = 0;
                                        different = item.getParkingObject().getDuration();
                                        long minutes = TimeUnit.MILLISECONDS.toMinutes(different);
                                        if (minutes > 2) {
                                            item.setParked(true);
                                            item.setMoving(false);
                                        } else {
                                            item.setParked(false);
                                            item.setMoving(true);
                                        }
                                    } else {
                                        item.setParked(false);
                                        item.setMoving(true);
                                    }
                                }

                                if (item.getLatestLocationId() != null && item.getLatestLocationId().getCourse() != 0) {
                                    item.setCourse(item.getLatestLocationId().getCourse());
                                }

                                if (item.getLatestLocationId() != null && item.getLatestLocationId().getCourse() != 0) {
                                    item.setCourse(item.getLatestLocationId().getCourse());
                                }
                                // An IMEI already on the device is kept, and the location's IMEI
                                // is used only as a fallback; onDeviceData instead lets the
                                // location's IMEI take precedence.
                                if(item.getImei() != null) {
                                    item.setImei(item.getImei());
                                }else {
                                    if(item.getLatestLocationId() != null && item.getLatestLocationId().getImei() != null) {
                                        item.setImei(item.getLatestLocationId().getImei());
                                    }
                                }
                                if(item.getImei() == null) {
                                    if (item.getImei() != null) {
                                        item.setImei(item.getImei());
                                    } else if(item.getLatestLocationId() != null && item.getLatestLocationId().getImei() != null){
                                        item.setImei(item.getLatestLocationId().getImei());
                                    }
                                }
                                if (item.getImei() != null) {
                                    if (item.getName() != null && item.getName().equalsIgnoreCase(item.getImei())){
                                        item.setName(item.getName());
                                    }
                                }
                                // Unlike onDeviceData, onlineStatus is not copied at this point,
                                // because it was already mirrored onto the location object when
                                // the no-data check ran.
                                if (item.getLatestLocationId() != null) {
                                    item.getLatestLocationId().setParked(item.isParked());
                                    item.getLatestLocationId().setInactive(item.isInactive());
                                    item.getLatestLocationId().setMoving(item.isMoving());
                                    item.getLatestLocationId().setNoData(item.isNoData());
                                }
                                arrayList.add(item);
                            }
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
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                        PrivateExchange.getmInstance().logException(np);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Device-list failures are reported through deviceGroupsFailure, the same method
                // the group request uses, always with -1 and the network-unavailable message.
                callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.deviceGroupsFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Reloads BASE_URL from the "pref_base_url" preference only when BASE_URL is empty, so a value
     * that is already set is never replaced here. If the preference is also absent, the empty
     * default leaves BASE_URL empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Rebuilds the availability checker if it is missing, then asks it for the current state. The
     * answer is taken at call time, before the request is queued.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Any exception raised while creating
     * or showing it is printed and logged rather than thrown, so the caller goes on and still
     * sends its request.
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
     * Does nothing when no dialog was ever created or when the dialog is not showing. Exceptions
     * raised by dismiss are printed and not rethrown, so every request path can call this without
     * a guard.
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
