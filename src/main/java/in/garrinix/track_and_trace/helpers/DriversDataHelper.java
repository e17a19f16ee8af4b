/*
 * Requests the location-ping history of one phone number on a trip through an authenticated GET to
 * "phone-tracking/<trip id>/history?phone=<number>". A successful reply's data.list.deviceHistory
 * array is mapped with Gson into DeviceLastLocation objects, one per element. Network errors and a
 * missing connection are reported through DriverDataFetching.driverFailure. checkUrl must load the
 * base URL before the request path is built, and the context given at construction is used for
 * connectivity, preferences, error messages and the dialog.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.Trip;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriversDataHelper {
    private Context context;
    private NetworkAvailability networkAvailability;
    private DriverDataFetching callback;
    private ProgressDialog progress;

    public DriversDataHelper(DriverDataFetching callback, Context context)
    {
        // The context is kept for the whole helper's life and is used by every network, preference
        // and dialog call.
        this.context = context;
        this.callback = callback;
    }

    public void onPingsFetch(Trip tripData, String phoneNumber)
    {

        checkUrl();
        // The trip id comes from tripData.getTripIdObject(), so tripData and its id object must be
        // non-null here. The phone number is appended to the query string as given.
        String base_url = PrivateExchange.BASE_URL + "phone-tracking/"+tripData.getTripIdObject().get_id()+"/history"+"?phone="+phoneNumber;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply without "data" is ignored. A reply with "data" but lacking "list" or
                // "deviceHistory" throws JSONException, which is caught and only printed.
                if (response.has("data")) {
                    Gson gson = new Gson();
                    ArrayList<DeviceLastLocation> phoneNumberPinHistory = null;
                    try {

                        JSONObject pinObject = response.getJSONObject("data");
                        JSONObject phoneObject = pinObject.getJSONObject("list");
                        JSONArray pinsArray = phoneObject.getJSONArray("deviceHistory");

                        if (pinsArray != null) {
                            phoneNumberPinHistory = new ArrayList<>();
                            for (int i = 0; i < pinsArray.length(); i++) {
                                // Each array element is turned back into JSON text and mapped by
                                // Gson onto DeviceLastLocation, keeping the server's order.
                                DeviceLastLocation deviceLastLocation = gson.fromJson(pinsArray.get(i).toString(), DeviceLastLocation.class);
                                phoneNumberPinHistory.add(deviceLastLocation);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Decoding the error body is guarded so that any exception is logged and handling
                // still reaches the failure callback below.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null)
                {
                    try {
                        String json_error = new String(error.networkResponse.data, "UTF-8");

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
                // Every error path ends here, so driverFailure is called once per failed request
                // whether or not a body was present.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.driverFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, base_url);
        // The request is only queued when a network is available. Otherwise driverFailure gets -1
        // and the localized "network unavailable" text immediately.
        if (isNetworkConnected())
        {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        }
        else {
            callback.driverFailure(-1,context.getString(R.string.error_network_unavailable));
        }


    }

    private void checkUrl()
    {
        // Reads "pref_base_url" from "my_prefs" only while BASE_URL is still empty, so a base URL
        // that is already set is kept.
        if(PrivateExchange.BASE_URL.equalsIgnoreCase(""))
        {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }

    }

    public boolean isNetworkConnected() {
        // The NetworkAvailability checker is created on the first call and reused afterwards.
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return  networkAvailability.isNetworkAvailable();
    }

    private void  showProgressBar()
    {
        try
        {
            if(progress==null)
            {
                // The dialog is created once, cannot be dismissed by touching outside it, and is
                // reused with a fresh message on each show.
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if(progress!=null)
            {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void hideProgressBar()
    {
        try
        {
            // A null context skips dismissal. Any exception from dismiss is printed rather than
            // thrown, so callers never fail here.
            if(context!=null)
            {
                try
                {
                    if(progress!=null && progress.isShowing())
                    {
                        progress.dismiss();
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Failures carry either an HTTP code from NetworkErrorHandler or -1 when no network was
     * available.
     */
    public interface DriverDataFetching
    {
        public void driverSuccess(ArrayList<Drivers> driversArrayList);
        public void driverFailure(int statusCode, String message);

    }

}
