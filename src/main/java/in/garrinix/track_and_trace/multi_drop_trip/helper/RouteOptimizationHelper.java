/*
 * Asks the backend, by POST, for an optimized order of waypoints and turns the returned array into
 * AddTripLocation objects for RouteOptimzeCallback. optimize makes sure the shared base URL is
 * set, shows a progress dialog, builds the request with the inner listeners, and then queues it or
 * fails at once when offline. The success listener expects "data" to be an array and passes it to
 * formDestinations. formDestinations maps each entry's coordinates, address parts and e-way bill
 * fields, then delivers the list. There is one dialog per helper instance, and the show and hide
 * methods both use it.
 */
package in.garrinix.track_and_trace.multi_drop_trip.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteOptimizationHelper {
    private static final String TAG = "RouteOptimizationHelper";
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private RouteOptimzeCallback callBack;
    private Context context;
    private ProgressDialog progress;

    public RouteOptimizationHelper(RouteOptimzeCallback callBack, Context context) {

        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        this.context = context;
        this.callBack = callBack;
    }


    /**
     * postData is sent unchanged as the POST body. A base ending in ".../v1/" becomes
     * ".../v3/locations/optimize-way-points", because every "v1" in the base URL is replaced.
     */
    public void optimize(JSONObject postData) {
        checkUrl();
        showProgressBar();

        String url = PrivateExchange.BASE_URL.replace("v1", "v3") + "locations/optimize-way-points";
        JsonObjectRequest myReq = PrivateExchange.getmInstance().POST_Request(new RouteOptimizeResponseListener(),
                new AddCredentialsErrorListener(), url, postData);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(myReq);
        } else {
            // Offline failure is reported synchronously, before optimize returns, and the dialog
            // is dismissed afterwards.
            callBack.onRouteOptimzeFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Restores the base URL from the "pref_base_url" preference only when the static value is
     * empty. It runs before the URL is built in optimize.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Rebuilds networkAvailability from the stored context if the field is null.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Creates the dialog once per helper and shows it only if it is not already visible.
     * Exceptions are logged through PrivateExchange, so optimize continues.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }

            if (progress != null) {
                if (!progress.isShowing()) {
                    progress.setMessage(context.getString(R.string.please_wait));
                    progress.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * A missing or hidden dialog is left alone. Any exception while dismissing is printed and
     * swallowed.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null) {
                        if (progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            hideProgressBar();
            // A failure is reported whenever a callback is set. The message comes from
            // NetworkErrorHandler when the error has a response body.
            if (error != null && error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    try {
                        new String(error.networkResponse.data, "UTF-8");
                        if (callBack != null) {
                            // An exception here, such as from getErrorModel, is caught below, and
                            // control falls through to the generic network-unavailable message.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callBack.onRouteOptimzeFailed(errorModel.getErrorMessage());
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (callBack != null) {
                callBack.onRouteOptimzeFailed(context.getString(R.string.error_network_unavailable));
            }
        }
    }

    /**
     * If "data" is an object rather than an array, getJSONArray throws JSONException. That case,
     * and a missing or false "success", ends in the fixed "Route optimization failed" message.
     */
    public class RouteOptimizeResponseListener implements com.android.volley.Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            Log.d(TAG, "onResponse: " + response);
            JSONObject jsonRespnse = (JSONObject) response;

            try {
                if (jsonRespnse.has("success")) {
                    if (jsonRespnse.getBoolean("success")) {
                        if (jsonRespnse.has("data")) {
                            JSONArray data = jsonRespnse.getJSONArray("data");

                            // When the array has fewer than two entries, formDestinations does
                            // nothing and this listener returns, so neither callback method runs.
                            formDestinations(data);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (callBack != null) {
                callBack.onRouteOptimzeFailed("Route optimization failed");
            }
        }
    }

    /**
     * Runs only when there are two or more entries. Each entry becomes one AddTripLocation, in the
     * server's order. An entry that throws JSONException is skipped whole, so the result can be
     * shorter than the input.
     */
    private void formDestinations(JSONArray data) {
        if (data != null && data.length() > 1) {
            ArrayList<AddTripLocation> destinations = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                try {
                    // An element that is not a JSON object throws here, and that entry is dropped.
                    JSONObject destinationObject = data.getJSONObject(i);
                    AddTripLocation addTripLocation = new AddTripLocation();
                    if (destinationObject.has("location")) {
                        Object location = destinationObject.get("location");
                        // The location is set only for a JSON array of exactly two numbers, copied
                        // in the same order: [77.5, 12.9] becomes the list [77.5, 12.9]. Any other
                        // length, or an object, leaves the location unset. A value that cannot be
                        // read as a double throws, and the whole entry is dropped.
                        if (location instanceof JSONArray) {
                            JSONArray locationArray = destinationObject.getJSONArray("location");
                            if (locationArray.length() == 2) {
                                ArrayList<Double> locationExact = new ArrayList<>();
                                locationExact.add(0, locationArray.getDouble(0));
                                locationExact.add(1, locationArray.getDouble(1));
                                addTripLocation.setLocation(locationExact);

                            }
                        }
                    }

                    // "locality" maps to line1 and "pincode" to zipCode. getString turns numbers
                    // into text, so a pincode of 560001 becomes "560001".
                    LocationInfo locationInfo = new LocationInfo();
                    if (destinationObject.has("city"))
                        locationInfo.setCity(destinationObject.getString("city"));
                    if (destinationObject.has("locality"))
                        locationInfo.setLine1(destinationObject.getString("locality"));
                    if (destinationObject.has("state"))
                        locationInfo.setState(destinationObject.getString("state"));
                    if (destinationObject.has("pincode"))
                        locationInfo.setZipCode(destinationObject.getString("pincode"));
                    if (destinationObject.has("address_line_1"))
                        locationInfo.setAddress_line_1(destinationObject.getString("address_line_1"));
                    if (destinationObject.has("companyId"))
                        addTripLocation.setCompanyId(destinationObject.getString("companyId"));
                    if (destinationObject.has("eway_bill_number"))
                        addTripLocation.setEway_bill_number(destinationObject.getString("eway_bill_number"));
                    if (destinationObject.has("eway_bill_expiry_date"))
                        addTripLocation.setEway_bill_expiry_date(destinationObject.getString("eway_bill_expiry_date"));

                    // A LocationInfo is attached even when none of the address keys were present,
                    // in which case it stays empty.
                    addTripLocation.setLocationInfo(locationInfo);
                    destinations.add(addTripLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The callback runs even if every entry was skipped, so it can receive an empty list
            // when the input had two or more entries.
            if (callBack != null) {
                callBack.onRouteOptimzed(destinations);
            }


        }
    }

    /**
     * onRouteOptimzed gets the converted list. onRouteOptimzeFailed gets a display message from
     * the offline check, the error listener or the response listener.
     */
    public interface RouteOptimzeCallback {
        void onRouteOptimzed(ArrayList<AddTripLocation> destinations);

        void onRouteOptimzeFailed(String errorMessage);
    }
}
