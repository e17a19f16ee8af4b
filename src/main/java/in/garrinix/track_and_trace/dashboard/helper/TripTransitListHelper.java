/*
 * Fetches one page of trip statistics for a tracking id, date range and type, and stores the
 * parsed entries in PrivateExchange in place of any previous list. getData fills BASE_URL if
 * needed, builds an authenticated GET, and queues it only when a network is available. The
 * listener maps each entry with Gson, then sets the vehicleId and variance fields by hand, because
 * the server sends each in more than one JSON form. Success reaches TripTransitListCallBack with
 * no arguments; failures carry a code and message.
 */
package in.garrinix.track_and_trace.dashboard.helper;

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
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.dashboard.model.DayHourMin;
import in.garrinix.track_and_trace.dashboard.model.TripTransit;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.VehicleIdObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripTransitListHelper {
    private Context context;
    private TripTransitListCallBack callback;
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;
    Branch branch;

    public TripTransitListHelper(TripTransitListCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The id, day and type values are pasted into the URL without encoding. count is the paging
     * offset, and pages hold 20 rows.
     */
    public void getData(String trackingId, String fromDay, String toDay, String type, int count) {
        // Must run before the URL is built, since that line reads the shared BASE_URL.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/trip-stats-list?fromDay=" + fromDay + "&toDay=" + toDay + "&type=" + type + "&skip=" + count + "&limit=20";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Built fresh for each response and stored only after every entry has parsed.
                    ArrayList<TripTransit> arrayList = new ArrayList<>();

                    Gson gson = new Gson();
                    // With "success" false, no "data" or a body that cannot be read, the failure
                    // callback runs. The stored list is left unchanged.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                TripTransit tripTransit = gson.fromJson(object.toString(), TripTransit.class);
                                // vehicleId comes either as a plain id or as a populated object
                                if (object.has("vehicleId")) {
                                    // A string id goes to the string setter and an object is
                                    // mapped to VehicleIdObject. Any other value, such as a JSON
                                    // null, leaves both unset.
                                    if (object.get("vehicleId") instanceof String) {
                                        tripTransit.setVehicleIdString(object.getString("vehicleId"));

                                    } else if (object.get("vehicleId") instanceof JSONObject) {
                                        tripTransit.setVehicleIdObject(gson.fromJson(object.getJSONObject("vehicleId").toString(), VehicleIdObject.class));
                                    }
                                }
                                if (object.has("variance")) {
                                    // An object maps to DayHourMin; any other value is read with
                                    // getString and kept as text.
                                    if (object.get("variance") instanceof JSONObject) {
                                        tripTransit.setVarianceObject(gson.fromJson(object.getJSONObject("variance").toString(), DayHourMin.class));
                                    } else {
                                        tripTransit.setVarianceString(object.getString("variance"));
                                    }
                                }
                                arrayList.add(tripTransit);
                            }

                            // Replaces the stored list with this page alone. Unlike the idle-time
                            // helper, earlier pages are not kept, so a call with count above 0
                            // leaves only the later page stored.
                            PrivateExchange.setTripTransitArrayList(arrayList);
                            callback.onTripTransitListSucess();
                        } else {
                            // optString returns an empty string when "message" is absent, so the
                            // failure may carry -1 with no text.
                            callback.onTripTransitListFailure(-1, response.optString("message"));
                        }
                    } else {
                        callback.onTripTransitListFailure(-1, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -1 with the fixed text "Parse Error" marks a body that could not be read as
                    // expected, including a missing "success" key.
                    callback.onTripTransitListFailure(-1, "Parse Error");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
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
                // The callback receives NetworkErrorHandler's mapped code and message, not the raw
                // response body.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onTripTransitListFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());

            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            // The offline failure carries a localized message and runs before getData returns.
            callback.onTripTransitListFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Reads "pref_base_url" from "my_prefs" only while BASE_URL is empty; a missing preference
     * passes an empty string to setBaseUrl.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils obj = new StorageUtils(context, "my_prefs");
            String url = obj.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(url);
        }
    }

    /**
     * Creates NetworkAvailability once and asks it again on every call.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


    /**
     * Success carries no data; the entries are read from PrivateExchange's trip transit list once
     * it fires.
     */
    public interface TripTransitListCallBack {

        void onTripTransitListSucess();

        void onTripTransitListFailure(int responseCode, String message);
    }
}
