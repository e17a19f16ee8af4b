/*
 * Fetches pages of drivers from the backend with authenticated GET requests, stores them in the
 * shared driver list held by PrivateExchange, and then reports to the caller through
 * VehicleDataCallBack. Each of the four public fetchers builds its query from the count offset, a
 * page size of 20 and a name filter, plus its own status, vehicle or id filter. Each queues its
 * request only when the network is available. Their response handling is the same: a count above
 * zero appends the page to the stored list, and zero replaces it. Success carries no data, so
 * callers read the drivers from PrivateExchange once onVehicleListSuccess runs.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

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
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableDriversHelper {

    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    private VehicleDataCallBack callback;
    /**
     * Offset sent as skip in every request, and also the switch between appending to and replacing
     * the shared list. Within this class only the constructor sets it, so one helper always asks
     * for the same page; e.g. count 40 yields skip=40&limit=20 in the query.
     */
    int count;

    /**
     * Callback shared by all four fetchers. Failure receives -1 with either the raw response JSON
     * or the network-unavailable string, or else the HTTP code and message built by
     * NetworkErrorHandler.
     */
    public interface VehicleDataCallBack {
        void onVehicleListSuccess();

        void onVehicleListFailed(int error_code, String error_message);
    }

    /**
     * Creates the preferences store and network checker from context. The context is kept for
     * checkUrl, string resources and error mapping.
     */
    public AvailableDriversHelper(VehicleDataCallBack callBack, Context context, int count) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callBack;
        this.count = count;
    }

    /**
     * Requests drivers without a vehicle (withoutVehicle=true) whose name matches txt. txt is
     * appended to the query as given, without URL encoding.
     */
    public void getData(final String txt) {

        // checkUrl has to run before the URL is built, because it may fill in an empty BASE_URL
        // from preferences; built earlier, the URL would start with an empty base.
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers?skip=" + count + "&limit=20&&withoutVehicle=true&name=" + txt;
        // The request is only built here; both listeners run later, when the queue delivers a
        // result, after this method has returned.
        JsonObjectRequest jsObjRequestVehicles = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    // If success is false or data is absent, the failure callback runs.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            final JSONArray array = response.getJSONArray("data");
                            ArrayList<AttachedDrivers> attachedDriversArrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            // For a later page (count > 0) the previously stored drivers go first;
                            // e.g. count 20 with 20 stored drivers and a 20-driver response gives
                            // a list of 40. With count 0 the list starts empty, so a new
                            // first-page search drops older results.
                            if (count > 0) {
                                if (PrivateExchange.getAttachedDriversArrayList() != null)
                                    attachedDriversArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());
                            }
                            for (int i = 0; i < array.length(); i++)
                                attachedDriversArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), AttachedDrivers.class));
                            // Replaces the shared reference with the newly built list instead of
                            // changing the stored one in place.
                            PrivateExchange.setAttachedDriversArrayList(attachedDriversArrayList);
                            callback.onVehicleListSuccess();
                            // Returning here keeps the failure call below from also running after
                            // a success.
                            return;
                        }
                    }
                    callback.onVehicleListFailed(-1, response.toString());
                } catch (JSONException e) {
                    // A missing success key or a data entry that is not a JSON object lands here,
                    // and neither callback runs for it.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Errors with no HTTP response, such as a failed connection, end here without
                // calling either callback.
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (null != error.networkResponse.data) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        // NetworkErrorHandler turns the Volley error into the HTTP code and
                        // message passed on to the caller.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onVehicleListFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        // Exceptions while building the error model are only logged through
                        // PrivateExchange; the caller gets no failure callback.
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

        // Offline, the built request is dropped and the failure callback runs at once, inside this
        // call, rather than later from the queue.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequestVehicles);
        } else {
            callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * Same paging and parsing as getData(txt), but it filters on engagementStatus_in=Available and
     * name instead of withoutVehicle. txt is again not URL-encoded.
     */
    public void getDataForEditDrivers(final String txt) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers?skip=" + count + "&limit=20&&engagementStatus_in=Available&name=" + txt;
        JsonObjectRequest jsObjRequestVehicles = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            final JSONArray array = response.getJSONArray("data");
                            ArrayList<AttachedDrivers> attachedDriversArrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            // Same append-or-replace rule on count as in getData(txt), writing to
                            // the same shared list, so results from the different fetchers
                            // overwrite or extend one another.
                            if (count > 0) {
                                if (PrivateExchange.getAttachedDriversArrayList() != null)
                                    attachedDriversArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());
                            }
                            for (int i = 0; i < array.length(); i++)
                                attachedDriversArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), AttachedDrivers.class));
                            PrivateExchange.setAttachedDriversArrayList(attachedDriversArrayList);
                            callback.onVehicleListSuccess();
                            return;
                        }
                    }
                    callback.onVehicleListFailed(-1, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (null != error.networkResponse.data) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onVehicleListFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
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
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequestVehicles);
        } else {
            callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }

    }

    /**
     * Narrows available drivers by driverIds as well as by name. Both strings are placed in the
     * query as given, so driverIds must already be in the form the backend accepts.
     */
    public void getData(final String driverIds, final String txt) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers?skip=" + count + "&limit=20&engagementStatus_in=Available&driverIds=" + driverIds + "&name=" + txt;
        // Logs the full request URL, including the ids and the name filter, at debug level.
        Log.d(" url is ", url);
        JsonObjectRequest jsObjRequestOrganization = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            final JSONArray array = response.getJSONArray("data");
                            ArrayList<AttachedDrivers> attachedDriversArrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            if (count > 0) {
                                if (PrivateExchange.getAttachedDriversArrayList() != null)
                                    attachedDriversArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());
                            }
                            for (int i = 0; i < array.length(); i++)
                                attachedDriversArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), AttachedDrivers.class));
                            PrivateExchange.setAttachedDriversArrayList(attachedDriversArrayList);
                            callback.onVehicleListSuccess();
                            return;
                        }
                    }
                    callback.onVehicleListFailed(-1, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (null != error.networkResponse.data) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onVehicleListFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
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
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequestOrganization);
        } else {
            callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Requests available drivers (engagementStatus_in=Available) matching txt, with the same
     * paging, shared-list handling and callbacks as the other fetchers.
     */
    public void getEngagedData(final String txt) {

        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers?skip=" + count + "&limit=20&engagementStatus_in=Available&name=" + txt;
        JsonObjectRequest jsObjRequestOrganization = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            final JSONArray array = response.getJSONArray("data");
                            ArrayList<AttachedDrivers> attachedDriversArrayList = new ArrayList<>();
                            Gson gson = new Gson();
                            if (count > 0) {
                                if (PrivateExchange.getAttachedDriversArrayList() != null)
                                    attachedDriversArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());
                            }
                            for (int i = 0; i < array.length(); i++)
                                attachedDriversArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), AttachedDrivers.class));
                            PrivateExchange.setAttachedDriversArrayList(attachedDriversArrayList);
                            callback.onVehicleListSuccess();
                            return;
                        }
                    }
                    callback.onVehicleListFailed(-1, response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (null != error.networkResponse.data) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onVehicleListFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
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
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequestOrganization);
        } else {
            callback.onVehicleListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Returns false when member holds a JSON object that Gson can map to Parking. It returns true
     * when the member is missing, is not an object, or does not fit Parking. The parsed value
     * itself is discarded.
     */
    private boolean isStringParking(JSONObject object, String member) {
        boolean ret = true;
        Gson gson = new Gson();
        try {
            Parking vp = gson.fromJson(object.getJSONObject(member).toString(), Parking.class);
            ret = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException jsonException) {
        }
        return ret;
    }

    /**
     * Same test as isStringParking, but against LatestLocationId; it is static because it uses no
     * instance state.
     */
    private static boolean isString(JSONObject object, String member) {
        boolean ret = true;
        Gson gson = new Gson();
        try {
            LatestLocationId vp = gson.fromJson(object.getJSONObject(member).toString(), LatestLocationId.class);
            ret = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException jsonException) {
        }
        return ret;
    }

    /**
     * Fills an empty shared BASE_URL from the "pref_base_url" entry in "my_prefs". A non-empty
     * value is left untouched, so preferences are read only while the base is unset.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String baseURL = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseURL);
        }
    }

    /**
     * Recreates the checker from context if the field is null, then queries the current
     * connectivity state on every call.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    private void hideProgressBar() {
    }

    private void showProgressBar() {
    }


}
