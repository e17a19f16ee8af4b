/*
 * Loads one page from the available-vehicle endpoint, filtered by registration or permit number
 * and optionally by type, and keeps the growing list in PrivateExchange. The skip offset given to
 * the constructor decides which page is asked for. It also decides whether the reply starts a new
 * list or is appended to the stored one. On a successful reply each entry is read with Gson, the
 * category name is copied out when vehicleCategoryId is an object, and onVehicleListSuccess fires
 * with no payload. Errors and the offline case go to onVehicleListFailed.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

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
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.trips.model.Vehicle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectVehiclesHelper {

    private Context context;
    private VehicleDataCallBack callback;
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    /**
     * The offset sent as skip. It also selects the mode: 0 starts a new list, and any positive
     * value appends to the stored one.
     */
    int count;

    /**
     * Both fields are null at this point, so each instance builds its own StorageUtils and
     * NetworkAvailability. skip is kept as count.
     */
    public SelectVehiclesHelper(VehicleDataCallBack callback, Context context, int skip) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
        count = skip;

    }


    /**
     * regNo is always sent; type is added only when it has text.
     */
    public void getData(String type, String regNo) {
        checkUrl();
        showProgressBar();

        // Pages hold 20 items, so skip 40 asks for items 41 to 60. regNo is encoded and joined
        // in, so a null regNo becomes the literal text "null".
        final String URL = PrivateExchange.BASE_URL + "vehicles/available-vehicle" + "?skip=" + count + "&limit=" + 20 + "&" + "registrationPermitNumber" + "=" + Uri.encode(regNo);
        String url;
        // Example: type truck and regNo AB12 give ...&registrationPermitNumber=AB12&type=truck. A
        // null or empty type leaves the URL without a type parameter.
        if(type !=null && !type.equalsIgnoreCase(""))
        {
            url = URL + "&"+ "type" + "=" + Uri.encode(type);

        }
        else
        {
            url =URL;
        }

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONArray vehicles = response.getJSONArray("data");
                            // A false success, or a body without data, reaches neither callback.
                            Gson gson = new Gson();
                            ArrayList<Vehicle> vehicleList = new ArrayList<>();

                            // Later pages are appended to the vehicles already loaded
                            if (count > 0 && (PrivateExchange.getVehicleArrayList() != null)) {
                                ArrayList<Vehicle> vehicleArrayList = PrivateExchange.getVehicleArrayList();
                                vehicleList.addAll(vehicleArrayList);
                            }

                            // Example: with count 20 and 20 stored vehicles, a page of 20 leaves
                            // 40 in the stored list. With count 0 the stored list is discarded,
                            // and only this page is kept.
                            for (int i = 0; i < vehicles.length(); i++) {
                                JSONObject value = vehicles.getJSONObject(i);

                                Vehicle vehicleData = gson.fromJson(value.toString(), Vehicle.class);

                                if (value.has("vehicleCategoryId")) {
                                    // vehicleCategoryId may be a plain value instead of an object.
                                    // Only an object with a string name sets the category name;
                                    // any other shape leaves the field as Gson filled it.
                                    if (value.get("vehicleCategoryId") instanceof JSONObject) {
                                        JSONObject categoryObject = value.getJSONObject("vehicleCategoryId");

                                        if (categoryObject.has("name") && categoryObject.get("name") instanceof String) {
                                            String name = categoryObject.getString("name");
                                            vehicleData.setVehCategoryName(name);
                                        }
                                    }
                                }
                                vehicleList.add(vehicleData);
                            }
                            // The list is stored before the callback fires, so the listener reads
                            // the merged list.
                            PrivateExchange.setVehicleArrayList(vehicleList);
                            callback.onVehicleListSuccess();

                        }
                    }
                } catch (JSONException e) {
                    // A JSONException in any entry stops before the store, so the earlier list is
                    // kept and no callback runs.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressBar();
                String responseBody;
                // Errors without a network response are reported as a network failure. A response
                // without a body produces no callback.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                    try {
                        responseBody = new String(volleyError.networkResponse.data, "UTF-8");
                        // Any exception from here on is logged, and onVehicleListFailed is not
                        // called.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(volleyError, context);
                        callback.onVehicleListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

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
                    callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url);
        // When offline, failure is reported before getData returns, and nothing is queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    private boolean isStringParking(JSONObject c, String field) {
        // Returns true when the field is missing or cannot be read as a JSON object that Gson maps
        // to Parking.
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

    private static boolean isString(JSONObject c, String field) {
        // Returns true when the field is missing or cannot be read as a JSON object that Gson maps
        // to LatestLocationId.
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
        // Reloads pref_base_url from my_prefs only while the shared base URL is empty. It must run
        // before the URL is built.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));

        }
    }

    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The body is empty, so no dialog appears while vehicles load, and the calls in getData have
     * no effect.
     */
    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }

    /**
     * A failure code of -1 means there is no HTTP status: either the device is offline or the
     * error had no network response.
     */
    public interface VehicleDataCallBack {
        void onVehicleListSuccess();

        void onVehicleListFailed(int httpCode, String errorMessage);
    }

}
