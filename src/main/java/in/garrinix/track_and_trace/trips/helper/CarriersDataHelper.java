/*
 * Loads the carrier list with one authenticated GET to carriers/get-carriers, parses each data
 * entry into a Carrier, stores the list in PrivateExchange and then tells the caller through
 * CarrierDataCallBack. The two inner listener classes carry the response and error paths. Both
 * check callBack for null before use, so a null callback is allowed. Unlike the other helpers, it
 * takes the base URL from getBaseUrl() and sends no paging or filter.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.trips.model.Carrier;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarriersDataHelper {
    private static final String TAG = "CarriersDataHelper";

    Context context;
    CarrierDataCallBack callBack;

    public CarriersDataHelper(Context context, CarrierDataCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Neither method receives data: on success, readers use the carrier list in PrivateExchange,
     * and failure carries no code or message.
     */
    public interface CarrierDataCallBack {
        void onCarrierDataSuccess();

        void onCarrierDataFailed();
    }

    public void getCarriers() {
        String url = PrivateExchange.getBaseUrl() + "carriers/get-carriers";
        NetworkAvailability nA = new NetworkAvailability(context);
        JsonObjectRequest obj = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new OrganizationListResponseListener(), new OnOrganizationListErrorListener(), url);
        // Offline, the request is never queued and neither callback runs.
        if (nA.isNetworkAvailable()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(obj);
        }
    }


    private class OrganizationListResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            JSONObject object = (JSONObject) response;
            Log.d("carrier data", object.toString());
            try {
                boolean isSuccess = object.getBoolean("success");
                if (isSuccess) {
                    // A successful response without a data key ends with no callback at all.
                    if (object.has("data")) {
                        final JSONArray array = object.getJSONArray("data");
                        ArrayList<Carrier> carrierArrayList = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            carrierArrayList.add(gson.fromJson(array.getJSONObject(i).toString(), Carrier.class));
                        }
                        // Replaces the stored carrier list as a whole on each successful load.
                        PrivateExchange.setCarrierArrayList(carrierArrayList);
                        if (callBack!=null){
                            callBack.onCarrierDataSuccess();
                        }

                    }
                } else {
                    // getString throws JSONException when error_message is absent, which skips the
                    // failure callback below.
                    String error_message = object.getString("error_message");
                    if (callBack!=null){
                        callBack.onCarrierDataFailed();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class OnOrganizationListErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors without an HTTP response return silently, with no callback.
            if (error == null || error.networkResponse == null) {
                return;
            }

            if (null != error.networkResponse.data) {

                try {
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    // The error body is only logged; the caller learns of the failure without its
                    // details.
                    Log.d(TAG, "onErrorResponse: " + responseBody);

                    if (callBack != null) callBack.onCarrierDataFailed();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
