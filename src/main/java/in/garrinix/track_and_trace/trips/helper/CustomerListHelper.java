/*
 * Fetches one page of customers whose name matches a search text, and stores the accumulated list
 * in static state on PrivateExchange instead of passing it back. getData loads the base URL if
 * needed and builds a GET URL with skip set to the instance's count and a fixed limit of 20. It
 * queues an authenticated request only when the network is available. On a successful reply, the
 * page is mapped to Customer objects, appended to earlier pages when count is above zero, and
 * saved; onCustomerListSuccess then tells the caller to read the shared list.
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
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.trips.model.Customer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerListHelper {

    private CustomerListCallBack callback;
    private ProgressDialog progress;
    private Context context;
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    /**
     * Offset of the first customer to fetch. Zero starts a fresh list, and anything above zero
     * extends the stored one. It is fixed per instance, so each further page needs a new helper.
     */
    int count;

    /**
     * Success carries no data; the result is read from PrivateExchange.getCustomerArrayList().
     */
    public interface CustomerListCallBack {
        void onCustomerListSuccess();

        void onCustomerListFailed(int errorCode, String errorMsg);
    }

    /**
     * count is the paging offset, used both in the URL and in the decision to append.
     */
    public CustomerListHelper(CustomerListCallBack callback, Context context, int count) {
        this.storageUtils = storageUtils == null ? new StorageUtils(context, "my_prefs") : storageUtils;
        this.networkAvailability = networkAvailability == null ? new NetworkAvailability(context) : networkAvailability;
        this.context = context;
        this.callback = callback;
        this.count = count;
    }

    public void getData(String customerName) {

        // Runs before the URL is built, so an empty static base URL is first loaded from
        // preferences.
        checkUrl();
        showProgressBar();

        // the name is sent as a query parameter, so it has to be URL-encoded
        String encodedName = customerName;
        // Encoding turns a name such as "a b&c" into "a+b%26c", so spaces and ampersands cannot
        // break the query. If encoding throws, the raw name is sent unchanged.
        try {
            if (customerName != null)
                encodedName = URLEncoder.encode(customerName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Example: count 40 gives customers?skip=40&limit=20&customerName_like=..., which asks for
        // items 41 to 60.
        String URL = PrivateExchange.BASE_URL + "customers" +
                "?skip=" + count + "&limit=20" + "&customerName_like=" + encodedName;

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();

                try {
                    boolean success = response.getBoolean("success");

                    if (success && response.has("data")) {
                        JSONObject dataObj = response.getJSONObject("data");

                        if (dataObj.has("list")) {

                            JSONArray jsonArray = dataObj.getJSONArray("list");

                            Gson gsonObject = new Gson();
                            ArrayList<Customer> customerArrayList = new ArrayList<>();

                            // Example: with 40 stored customers and count 40, the new page of 20
                            // is added after the old 40, giving 60. With count 0, the stored list
                            // is dropped and replaced by this page alone.
                            if (count > 0) {
                                if (PrivateExchange.getCustomerArrayList() != null) {
                                    customerArrayList.addAll(PrivateExchange.getCustomerArrayList());
                                }
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                // Gson maps each list item onto Customer by matching field names.
                                Customer customer = gsonObject.fromJson(object.toString(), Customer.class);

                                customerArrayList.add(customer);
                            }

                            // Stored before the callback, so the caller finds the new list when
                            // onCustomerListSuccess runs.
                            PrivateExchange.setCustomerArrayList(customerArrayList);

                            callback.onCustomerListSuccess();
                            // Returning here keeps the failure call below from running after a
                            // success.
                            return;
                        }
                    }
                    // Reached when success is false or when data or list is missing. The message
                    // is the whole reply as JSON text.
                    callback.onCustomerListFailed(-1, response.toString());
                } catch (JSONException e) {
                    // A missing success key or a malformed item ends here with no callback.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgressBar();

                // Only failures that carry a body reach the caller. A Volley error with no network
                // response produces no callback.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");

                        // NetworkErrorHandler supplies the code and message. Exceptions while
                        // building them are logged, and that path ends without a callback.
                        ErrorModel mdl = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onCustomerListFailed(mdl.getHttpCode(), mdl.getErrorMessage());


                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, URL);

        // When offline, the failure callback fires immediately and the request is never queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onCustomerListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Returns true unless the key holds a JSON object that Gson can map to Parking. A missing key
     * or a string value gives true.
     */
    private boolean isStringParking(JSONObject jObject, String key) {
        Gson gson = new Gson();
        Parking parking;
        boolean isString = true;
        try {
            parking = gson.fromJson(jObject.getJSONObject(key).toString(), Parking.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }

        return isString;
    }

    /**
     * Same check as isStringParking, made against LatestLocationId.
     */
    private static boolean isString(JSONObject jObject, String key) {
        Gson gson = new Gson();
        LatestLocationId latestLocationId;
        boolean isString = true;
        try {
            latestLocationId = gson.fromJson(jObject.getJSONObject(key).toString(), LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }
        return isString;
    }

    /**
     * An empty stored value leaves BASE_URL empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String base_url = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url);
        }
    }

    /**
     * Recreates the checker if the field is null before asking it.
     */
    public boolean isNetworkConnected() {
        this.networkAvailability = this.networkAvailability == null ? new NetworkAvailability(context) : networkAvailability;
        return this.networkAvailability.isNetworkAvailable();
    }

    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }


}
