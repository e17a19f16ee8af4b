/*
 * Asks the Google Distance Matrix web service for the road distance between two coordinates, and
 * hands the result in kilometres to OnDistRemainingCallBack. The two integers given at
 * construction are passed back untouched with each result, so the caller can match a reply to the
 * item that asked for it. getDistanceandTimeFromApi builds the request and queues it only when the
 * network is available. DistanceResponseListener parses the reply, and DistanceErrorListener
 * reports HTTP failures that carry a body.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.model.LatLng;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.PrivateExchange;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistRemainingHelper {
    LatLng source, dest;
    /**
     * Echoed back in callbacks. Success returns both values, while failure returns only position.
     */
    int position = -1, cPosition = -1;
    Context context;
    OnDistRemainingCallBack onDistRemainingCallBack;

    public DistRemainingHelper(Context context,
                               OnDistRemainingCallBack onDistRemainingCallBack,
                               int position, int cPosition) {

        this.context = context;
        this.onDistRemainingCallBack = onDistRemainingCallBack;
        this.position = position;
        this.cPosition = cPosition;
    }

    /**
     * Requests departure now with pessimistic traffic, one origin and one destination, so the
     * reply holds one row with one element. When the device is offline, nothing is queued and no
     * callback fires.
     */
    public void getDistanceandTimeFromApi(LatLng source, LatLng destination) {
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?key="+ ApiConstants.GOOGLE_MAP_SERVER_KEY_+"&departure_time=now&traffic_model=pessimistic&mode=bus&origins=" + source.latitude + "," + source.longitude + "&destinations=" + destination.latitude + "," + destination.longitude;
        NetworkAvailability networkCheck = new NetworkAvailability(context);
        if (url != null) {
            JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().getGeneralRequest(new DistanceResponseListener(), new DistanceErrorListener(), url);
            if (networkCheck.isNetworkAvailable()) {
                PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
            }
        }
    }

    /**
     * Uses the raw listener type, so the reply arrives as Object and is cast to JSONObject.
     */
    private class DistanceResponseListener implements Response.Listener {

        @Override
        public void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            Log.d("matrixresponse", jsonObject.toString());
            try {
                String status = jsonObject.getString("status");
                // Any status other than OK is treated as a failure.
                if (status.equalsIgnoreCase("OK")) {
                    JSONArray rows = jsonObject.getJSONArray("rows");
                    // Only the first element of each row is read. With one origin there is one
                    // row, so one callback.
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject object = (JSONObject) rows.get(i);
                        JSONArray elements = object.getJSONArray("elements");
                        // An element without distance reports -1 through the success callback
                        // rather than the failure one, so callers must check for -1.
                        if (((JSONObject) elements.get(0)).has("distance")) {
                            JSONObject object1 = ((JSONObject) elements.get(0)).getJSONObject("distance");
                            // duration_in_traffic is required once distance exists. If it is
                            // missing, getJSONObject throws and the catch reports failure.
                            JSONObject object2 = ((JSONObject) elements.get(0)).getJSONObject("duration_in_traffic");

                            String timeInMinutes = object2.getString("text");
                            int value = object1.getInt("value");
                            int value1 = object2.getInt("value");

                            // metres to kilometres
                            double value2 = value / 1000f;
                            DecimalFormat df = new DecimalFormat("####0.00");
                            if (onDistRemainingCallBack != null)
                                onDistRemainingCallBack.onDistSuccess(position, cPosition, value2);

                        } else {
                            onDistRemainingCallBack.onDistSuccess(position, cPosition, -1);
                        }
                    }
                } else {
                    // If the reply has no error_message, this line throws and the catch reports
                    // failure instead.
                    String error_message = jsonObject.getString("error_message");
                    String TAG = "Debug";
                    if (status.equalsIgnoreCase(""))
                        Log.d(TAG, error_message);
                    if (onDistRemainingCallBack != null)
                        onDistRemainingCallBack.onDistFailure(position);

                }

            } catch (JSONException je) {
                // Any missing or mistyped field ends as onDistFailure for position.
                je.printStackTrace();
                if (onDistRemainingCallBack != null)
                    onDistRemainingCallBack.onDistFailure(position);
            }


        }
    }

    private class DistanceErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures without a response body produce no callback.
            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                try {
                    String body = new String(error.networkResponse.data, "UTF-8");
                    if (onDistRemainingCallBack != null)
                        onDistRemainingCallBack.onDistFailure(position);
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface OnDistRemainingCallBack {
        /**
         * dist is in kilometres, or -1 when the element had no distance.
         */
        void onDistSuccess(int position, int cPosition, double dist);

        void onDistFailure(int position);
    }
}
