/*
 * Looks up enabled cargo categories whose name matches a filter with one authenticated GET
 * request, and hands the parsed CargoType objects straight to the caller through
 * VehicleDataCallBack. Unlike the driver helper, nothing is stored in PrivateExchange; the list
 * passed to onVehCategorySuccess is the only copy. checkUrl fills in the base URL first, and the
 * request is queued only when the network is available.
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
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.trips.model.CargoType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CargoCategoryHelper {

    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;
    private VehicleDataCallBack callback;
    int count;

    /**
     * Success receives the parsed categories. Failure gets -1 with the raw response JSON or the
     * network-unavailable string, or else the HTTP code and message from NetworkErrorHandler.
     */
    public interface VehicleDataCallBack {
        void onVehCategorySuccess(ArrayList<CargoType> cargoTypes);

        void onVehCategoryFailed(int error_code, String error_message);
    }

    public CargoCategoryHelper(VehicleDataCallBack callBack, Context context, int count) {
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
     * Asks for up to 1000 matches in a single call with no skip, so matches beyond 1000 are not
     * fetched. txt is placed in the query URL-encoded.
     */
    public void getData(String txt) {
        checkUrl();
        showProgressBar();
        // Uri.encode turns spaces into %20 and & into %26, so txt "dry goods" is sent as
        // name_like=dry%20goods and cannot split the query.
        String url = PrivateExchange.BASE_URL + "cargo-categories/enabled/all/?name_like=" + Uri.encode(txt) + "&limit=1000";
        JsonObjectRequest jsObjRequestVehicles = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        // Here data is an object wrapping a list, not the array itself. If success
                        // is false, or data or list is absent, the failure callback runs. An empty
                        // list still reports success, with an empty ArrayList.
                        if (response.has("data")) {
                            ArrayList<CargoType> dataObjectArrayList = new ArrayList<>();
                            JSONObject dataObject = response.getJSONObject("data");
                            if (dataObject.has("list")) {
                                final JSONArray array = dataObject.getJSONArray("list");
                                ArrayList<CargoType> cargoTypesArrayList = new ArrayList<>();
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++)
                                    cargoTypesArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), CargoType.class));
                                // The parsed categories are copied into the list handed to the
                                // callback; both lists hold the same CargoType objects.
                                dataObjectArrayList.addAll(cargoTypesArrayList);
                                callback.onVehCategorySuccess(dataObjectArrayList);
                                return;
                            }
                        }
                    }
                    callback.onVehCategoryFailed(-1, response.toString());
                } catch (JSONException e) {
                    // A missing success key or a malformed list entry lands here, and neither
                    // callback runs.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // With no HTTP response, such as after a failed connection, this returns without
                // calling either callback.
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (null != error.networkResponse.data) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onVehCategoryFailed(errorModel.getHttpCode(),
                                errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        // Exceptions while building the error model are only logged, and no
                        // failure callback follows.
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
        // Offline, the request is dropped and failure is reported immediately within getData.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsObjRequestVehicles);
        } else {
            callback.onVehCategoryFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Returns false only when member is a JSON object that Gson maps to LatestLocationId. Missing,
     * non-object or mismatched members give true.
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
     * Reads "pref_base_url" from "my_prefs" only when the shared BASE_URL is empty, and leaves a
     * value that is already set unchanged.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String baseURL = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseURL);
        }
    }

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
