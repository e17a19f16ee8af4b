/*
 * Fetches the devices that are not in a trip, turns each JSON entry into a Devices object and
 * stores the list in PrivateExchange. getData loads the base URL if needed, shows a wait dialog,
 * and queues an authenticated GET only when online. On a successful reply the listener rebuilds
 * the whole shared list. It resolves latestLocationId, and the parking field nested in it, as
 * either a plain string or an object. It then signals onDeviceListSuccess with no payload. Errors
 * and the offline case go to onDeviceListFailed with an HTTP code or -1.
 */
package in.garrinix.track_and_trace.trips.helper;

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
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDevicesHelper {

    private Context context;
    private DeviceDataCallBack callback;
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;


    /**
     * Both fields are still null here, so each instance always creates its own StorageUtils and
     * NetworkAvailability.
     */
    public SelectDevicesHelper(DeviceDataCallBack callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
    }


    /**
     * The success callback carries no data, so callers read the device list from PrivateExchange
     * once it fires.
     */
    public void getData() {
        checkUrl();

        showProgressBar();

        // Joining the boolean gives devices?inTrip=false after the base URL, so only devices
        // outside a trip are asked for.
        final String url = PrivateExchange.BASE_URL + "devices" + "?" + "inTrip" + "=" + false;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    // A false success, or a body without data, reaches neither callback. The
                    // dialog has already been hidden by then.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONArray devices = response.getJSONArray("data");
                            // An empty array clears the previously stored device list, and
                            // success is still reported below.
                            if (devices.length() > 0) {
                                Gson gson = new Gson();
                                ArrayList<Devices> deviceList = new ArrayList<>();
                                for (int i = 0; i < devices.length(); i++) {
                                    JSONObject value = devices.getJSONObject(i);

                                    // Gson reads the whole entry first. latestLocationId and
                                    // parking are then set by hand, because each can arrive as a
                                    // string or as an object.
                                    Devices deviceData = gson.fromJson(value.toString(), Devices.class);

                                    if (value.has("latestLocationId")) {
                                        // Example: "latestLocationId":"abc" fails the object test
                                        // and is stored through setLatestLocationString. An object
                                        // whose parking is "p" becomes a LatestLocationId whose
                                        // parking string is p.
                                        if (isString(value, "latestLocationId")) {
                                            String latestLocationId = value.getString("latestLocationId");
                                            deviceData.setLatestLocationString(latestLocationId);
                                        } else {
                                            LatestLocationId latestLocationData = gson.fromJson(value.getJSONObject("latestLocationId").toString(), LatestLocationId.class);
                                            deviceData.setLatestLocation(latestLocationData);

                                            // The same object is fetched again as a JSONObject so
                                            // that its parking field can be tested apart from the
                                            // Gson result.
                                            JSONObject latestLocationObject = value.getJSONObject("latestLocationId");
                                            if (latestLocationObject.has("parking")) {
                                                if (isStringParking(latestLocationObject, "parking")) {
                                                    String parking = latestLocationObject.getString("parking");
                                                    deviceData.getLatestLocation().setParkingString(parking);
                                                } else {
                                                    Parking parkingData = gson.fromJson(latestLocationObject.getJSONObject("parking").toString(), Parking.class);
                                                    deviceData.getLatestLocation().setParkingObject(parkingData);
                                                }
                                            }
                                        }
                                    }
                                    deviceList.add(deviceData);
                                }
                                // The new list replaces the stored one entirely; nothing from
                                // earlier calls is kept.
                                PrivateExchange.setDevicesArrayList(deviceList);
                            } else {
                                PrivateExchange.setDevicesArrayList(new ArrayList<Devices>());
                            }
                            // Runs for both a filled list and an empty one.
                            callback.onDeviceListSuccess();
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException in any entry abandons the whole list. The earlier stored
                    // list stays in place, and no callback runs.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressBar();
                String responseBody;
                // Errors without a network response are reported through onDeviceListFailed as a
                // network failure. A response without a body produces no callback.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                        // Any exception from here on is logged, and onDeviceListFailed is not
                        // called.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(volleyError, context);
                        callback.onDeviceListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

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
                } else if (volleyError == null || volleyError.networkResponse == null) {
                    callback.onDeviceListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url);

        // The dialog is already showing, so the offline branch reports failure and hides the
        // dialog before getData returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDeviceListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    // True when the field can't be read as a Parking object.
    private boolean isStringParking(JSONObject c, String field) {
        // Starts as true. The result becomes false only when getJSONObject and Gson both succeed.
        // A string or number value makes getJSONObject throw, and so does a missing field, so both
        // give true.
        boolean ret = true;
        try {
            Gson gson = new Gson();
            Parking parking = gson.fromJson(c.getJSONObject(field).toString(), Parking.class);
            ret = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            ret = true;
        }
        return ret;
    }

    // True when the field can't be read as a LatestLocationId object.
    private static boolean isString(JSONObject c, String field) {
        // Uses the same test as isStringParking, but with LatestLocationId. Each call builds a new
        // Gson and parses the object only to see whether parsing works.
        boolean ret = true;
        try {
            Gson gson = new Gson();
            LatestLocationId latestLocationId = gson.fromJson(c.getJSONObject(field).toString(), LatestLocationId.class);
            ret = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
            ret = true;
        }
        return ret;
    }

    private void checkUrl() {
        // Runs before the URL is built. It reloads pref_base_url from my_prefs only when the
        // shared base URL is empty.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));

        }
    }

    /**
     * The null check rebuilds NetworkAvailability from the Context before the state is read.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
        try {
            // One dialog per instance is created here and reused. show() is skipped while the
            // dialog is already showing, so repeated calls never stack dialogs.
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
     * Calling this twice, as the JSONException path does, has no further effect once the dialog is
     * gone.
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
     * A failure code of -1 means there is no HTTP status: either the device is offline or the
     * error had no network response.
     */
    public interface DeviceDataCallBack {
        void onDeviceListSuccess();

        void onDeviceListFailed(int httpCode, String errorMessage);
    }

}
