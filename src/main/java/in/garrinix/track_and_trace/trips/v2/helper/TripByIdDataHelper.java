/*
 * Loads a single trip by its id from the v3 trips endpoint and hands the parsed Trip to an
 * onTripDevices callback. getTripById restores the base URL, sends an authenticated Volley GET
 * when the device reports a network, and parses the "data" object with Gson. The nested
 * latest-location and reference-location objects are parsed separately and attached to the trip.
 * getTripIdFromJson separately turns a "tripId" member into a TripId, handling a cargo category
 * that may arrive as an object or as a string. Every failure, whether offline, a server error or a
 * malformed body, reaches onTripByIdFailure with status -1 and the same network-unavailable text.
 */
package in.garrinix.track_and_trace.trips.v2.helper;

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
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.models.ClientDeviceId;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.trips.model.CargoCategoricalId;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TripByIdDataHelper {
    private Context context;
    private onTripDevices callback;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;

    /**
     * Both fields are still null here, so the two helpers are always created with the given
     * context.
     */
    public TripByIdDataHelper(onTripDevices callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");

        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        this.context = context;

        this.callback = callback;
    }

    // Returns true when the member cannot be parsed as a client device object
    @SuppressWarnings("unused")
    private boolean isString(JSONObject jsonObject, String memberName) {
        boolean isString = true;
        Gson gson = new Gson();
        try {
            ClientDeviceId j = gson.fromJson(jsonObject.getJSONObject(memberName).toString(),
                    ClientDeviceId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ignored) {
        }
        return isString;
    }

    /**
     * Result is delivered only through the callback. Exactly one of onTripByIdSuccess or
     * onTripByIdFailure fires for a response that Volley delivers.
     */
    public void getTripById(String trip_id) {
        checkUrl();
        String final_url;

        String base_url = PrivateExchange.BASE_URL;
        // "v1" is replaced by "v3" wherever it occurs, and trip_id is appended as given, with no
        // encoding and no query string.
        base_url = base_url.replace("v1","v3");

        final_url = base_url + "trips/"+trip_id;
        JsonObjectRequest getTripsById = PrivateExchange.getmInstance().GET_RequestWithAuthentication
                (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // The trip is expected as one object under "data"; any other response
                        // shape leads to the failure callback.
                        if (response.has("data")) {
                            try {
                                JSONObject jsonObject = response.getJSONObject("data");
                                GsonBuilder gBuild = new GsonBuilder();
                                Gson gson = gBuild.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                                Trip trip = gson.fromJson(jsonObject.toString(), Trip.class);
                                DataHelper.parseTripVehicles(jsonObject,trip);
                                // Only an object value is parsed and attached; a string id or a
                                // missing member leaves the trip without a Latest_Location_Id.
                                if (jsonObject.has("latest_location_id") && jsonObject.get("latest_location_id") instanceof JSONObject){
                                    JSONObject data1 = jsonObject.getJSONObject("latest_location_id");
                                    Latest_Location_Id latest_location_id = gson.fromJson(data1.toString(), Latest_Location_Id.class);
                                    if (data1.has("refLocationId") && data1.get("refLocationId") instanceof JSONObject){
                                        JSONObject data2 = data1.getJSONObject("refLocationId");
                                        latest_location_id.setRefLocationIdObject(gson.fromJson(data2.toString(),RefLocationId.class));
                                    }
                                    trip.setLatest_location_idObject(latest_location_id);
                                }
                                // When "data" is missing or a JSONException is thrown, the failure
                                // callback fires with -1.
                                callback.onTripByIdSuccess(trip);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A JSONException is reported with the same generic message as a
                                // network failure, so callers cannot tell the two apart.
                                callback.onTripByIdFailure(-1, context.getString(R.string.error_network_unavailable));
                            }
                        } else {
                            callback.onTripByIdFailure(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The body is decoded, but the message passed on is always the generic
                        // network-unavailable string, so server error text never reaches the
                        // callback.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                                PrivateExchange.getmInstance().logException(ex);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PrivateExchange.getmInstance().logException(e);
                            }
                        }
                        callback.onTripByIdFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, final_url);

        // When offline, the failure fires synchronously before this method returns, and nothing is
        // queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getTripsById);
        } else {
            callback.onTripByIdFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }

    /**
     * Returns true when the member is absent, holds a plain value, or cannot be parsed as a
     * TripId. It parses with the same exclusion strategy that getTripById uses.
     */
    @SuppressWarnings("unused")
    private boolean isStringTrip(JSONObject jsonObject, String memberName) {
        boolean isString = true;
        Gson gson = new GsonBuilder().
                setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).
                create();
        try {
            TripId j = gson.fromJson(jsonObject.getJSONObject(memberName).toString(),
                    TripId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ignored) {
        }
        return isString;
    }

    /**
     * Returns null when json has no "tripId" object, because the JSONException from getJSONObject
     * is caught and tripId is never assigned. This parse uses a plain Gson without the exclusion
     * strategy.
     */
    public TripId getTripIdFromJson(JSONObject json) {
        Gson gson = new Gson();
        TripId tripId = null;

        try {
            JSONObject jsonObject = json.getJSONObject("tripId");

            tripId = gson.fromJson(jsonObject.toString(),
                    TripId.class);

            // cargoCategoryId arrives either as an object or as a plain id
            if (jsonObject.has("cargoCategoryId")) {
                // An object fills the categorical object and a string fills the string field; a
                // number or JSON null sets neither.
                if (jsonObject.get("cargoCategoryId") instanceof JSONObject) {
                    tripId.setCargoCategoryObject(gson.fromJson(
                            jsonObject.getJSONObject("cargoCategoryId").toString(),
                            CargoCategoricalId.class));
                } else if (jsonObject.get("cargoCategoryId") instanceof String) {
                    tripId.setCargoCategoryString
                            (jsonObject.getString("cargoCategoryId"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tripId;
    }

    /**
     * Returns true when the member is absent, holds a plain value, or fails to parse as
     * LatestLocationId.
     */
    @SuppressWarnings("unused")
    private boolean isStringLatestLocation(JSONObject jsonObject, String memberName) {
        boolean isString = true;
        Gson gson = new Gson();
        try {
            LatestLocationId j = gson.fromJson(jsonObject.getJSONObject(memberName).toString(),
                    LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ignored) {
        }
        return isString;
    }

    /**
     * Returns true when the member is absent, holds a plain value, or fails to parse as DeviceId.
     */
    @SuppressWarnings("unused")
    private boolean isStringDeviceId(JSONObject jsonObject, String memberName) {
        boolean isString = true;
        Gson gson = new Gson();
        try {
            DeviceId j = gson.fromJson(jsonObject.getJSONObject(memberName).toString(),
                    DeviceId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ignored) {
        }
        return isString;
    }

    /**
     * Fills an empty shared base URL from the "pref_base_url" preference before getTripById builds
     * its address.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String baseUrl = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    /**
     * Recreates the checker if the field is null, so the call never dereferences null.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog once and shows it again on later calls; a touch outside the dialog does
     * not dismiss it.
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
     * Dismisses only a dialog that exists and is showing, and catches any failure.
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
     * Listener for getTripById; a failure always carries -1 rather than an HTTP status.
     */
    public interface onTripDevices {
        void onTripByIdSuccess(Trip trip);

        void onTripByIdFailure(int statusCode, String message);

    }
}
