/*
 * Loads one page of distance metrics for a date range and mode, turns each item into a DistCount
 * and stores the page in PrivateExchange's shared list. getData calls checkUrl, builds the
 * authenticated GET, and either queues it or reports failure at once when there is no network. For
 * each item, Gson maps the plain fields first. Later steps then overwrite the trip id, last
 * location, start and end times and status from nested objects. A formatted address from
 * "latestLocation" is applied last, so it takes priority. The success callback carries no data;
 * callers read the list from PrivateExchange.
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
import in.garrinix.track_and_trace.dashboard.model.DistCount;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistCountListHelper {

    private NetworkAvailability networkAvailability;
    private DistListCallBack callback;
    private Context context;
    private ProgressDialog progress;
    Branch branch;

    /**
     * onDistListSuccess is always called with null here; the parsed page is read from
     * PrivateExchange instead.
     */
    public interface DistListCallBack {
        void onDistListSuccess(JSONObject distCountJsonObj);

        void onDistListFailure(int httpCode, String errorMessage);
    }

    public DistCountListHelper(DistListCallBack callback, Context context) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * fromDay, toDay and mode go into the query string exactly as given; count is the skip offset
     * with a page size of 20.
     */
    public void getData(String fromDay, String toDay, String mode, int count) {

        checkUrl();

        // Unlike the consent list, the base URL is used unchanged here.
        String url = PrivateExchange.BASE_URL + "metrics/distance/list?mode="+mode+"&fromDay=" + fromDay + "&toDay=" + toDay + "&skip=" + count + "&limit=20";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A fresh list per response means the stored list holds only this page;
                    // earlier pages are not merged.
                    ArrayList<DistCount> distCountArrayList = new ArrayList<>();
                    Gson gson = new Gson();

                    if (response.getBoolean("success")) {
                        if (response.has("data")) {

                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Gson fills the fields whose names match; the steps below replace
                                // selected values with ones taken from nested objects.
                                DistCount distCount = gson.fromJson(jsonObject.toString(), DistCount.class);

                                // The trip id and the address built from "latestLocationId" both
                                // sit inside this check, so an item without "tripId" gets no built
                                // address even when "latestLocationId" is present.
                                if (jsonObject.has("tripId")) {
                                    // A tripId that is not an object is left to the Gson mapping;
                                    // only the nested "tripId" string of an object is copied.
                                    if (jsonObject.get("tripId") instanceof JSONObject) {
                                        JSONObject tripIdObject = jsonObject.getJSONObject("tripId");
                                        if (tripIdObject.has("tripId")) {
                                            distCount.settId(tripIdObject.getString("tripId"));
                                        }
                                    }
                                    // The has and instanceof checks skip a missing, null or
                                    // non-object "latestLocationId" without throwing.
                                    if (jsonObject.has("latestLocationId") && jsonObject.get("latestLocationId") instanceof JSONObject) {
                                        JSONObject latestLocationObj = jsonObject.getJSONObject("latestLocationId");
                                        if (latestLocationObj.has("locationInfo") && latestLocationObj.get("locationInfo") instanceof JSONObject) {
                                            JSONObject locationInfoObj = latestLocationObj.getJSONObject("locationInfo");
                                            // name starts as "" rather than null, so the address
                                            // always begins with the name text, possibly empty.
                                            String name = "";
                                            if (locationInfoObj.has("name")) {
                                                name = locationInfoObj.getString("name");
                                            }

                                            // A part left null is omitted from the address
                                            // together with its separator.
                                            String admin1Name = null, admin2Name = null, zipCode = null;
                                            if (locationInfoObj.has("admin1Name")) {
                                                admin1Name = locationInfoObj.getString("admin1Name");
                                            }
                                            if (locationInfoObj.has("admin2Name")) {
                                                admin2Name = locationInfoObj.getString("admin2Name");
                                            }
                                            if (locationInfoObj.has("zipCode")) {
                                                zipCode = locationInfoObj.getString("zipCode");
                                            }

                                            // Parts join in the order name, admin2Name,
                                            // admin1Name, zipCode. For example, "Market Rd",
                                            // "Pune", no admin1Name and "411001" give "Market Rd,
                                            // Pune, 411001". An empty name with admin2Name "Pune"
                                            // gives "Pune" with no leading comma.
                                            StringBuffer fullAddress = new StringBuffer();

                                            if (name != null) {
                                                fullAddress.append(name);
                                            }
                                            if (admin2Name != null) {
                                                if (fullAddress.length() > 1) {
                                                    fullAddress.append(", ");
                                                }
                                                fullAddress.append(admin2Name);
                                            }
                                            if (admin1Name != null) {
                                                if (fullAddress.length() > 1) {
                                                    fullAddress.append(", ");
                                                }
                                                fullAddress.append(admin1Name);
                                            }
                                            if (zipCode != null) {
                                                if (fullAddress.length() > 1) {
                                                    fullAddress.append(", ");
                                                }
                                                fullAddress.append(zipCode);
                                            }
                                            // Set only when "locationInfo" is an object; otherwise
                                            // the Gson value, if any, stays in place.
                                            distCount.setLastLocation(fullAddress.toString());
                                        }
                                    }
                                }
                                // This block is independent of "tripId", so times and status are
                                // read for every item that has a "trackingSource" object.
                                if (jsonObject.has("trackingSource") && jsonObject.get("trackingSource") instanceof JSONObject) {
                                    JSONObject trackingSourceObj = jsonObject.getJSONObject("trackingSource");
                                    // The times are stored as the raw strings from the response;
                                    // nothing here parses or reformats them.
                                    if (trackingSourceObj.has("tracking_started_at")) {
                                        distCount.setStartTime(trackingSourceObj.getString("tracking_started_at"));
                                    }
                                    if (trackingSourceObj.has("tracking_ended_at")) {
                                        distCount.setEndTime(trackingSourceObj.getString("tracking_ended_at"));
                                    }

                                    if (trackingSourceObj.has("status")) {
                                        distCount.setStatus(trackingSourceObj.getString("status"));
                                    }
                                }

                                // A formatted address, when present, overrides the one built above
                                if (jsonObject.has("latestLocation")) {
                                    // getJSONArray throws JSONException if "latestLocation" is not
                                    // an array, which stops parsing of the whole page.
                                    JSONArray latLocationArray = jsonObject.getJSONArray("latestLocation");
                                    if (latLocationArray.length() > 0) {
                                        // Only the first entry of "latestLocation" is used; an
                                        // empty array leaves the address from the earlier step.
                                        JSONObject latLocJobj = latLocationArray.getJSONObject(0);
                                        if (latLocJobj.has("locationInfo") && latLocJobj.get("locationInfo") instanceof JSONObject) {
                                            JSONObject locationInfoObj = latLocJobj.getJSONObject("locationInfo");
                                            if (locationInfoObj.has("formattedAddress")) {
                                                distCount.setLastLocation(locationInfoObj.getString("formattedAddress"));
                                            }
                                        }
                                    }
                                }
                                distCountArrayList.add(distCount);
                            }
                            // This replaces the stored list with this page alone, whatever the
                            // skip offset was.
                            PrivateExchange.setDistCountArrayList(distCountArrayList);
                            callback.onDistListSuccess(null);

                        } else {
                            // -1 marks a failure reported in the body rather than by HTTP status;
                            // optString yields "" when "message" is absent.
                            callback.onDistListFailure(-1, response.optString("message"));
                        }
                    } else {
                        callback.onDistListFailure(-1, response.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String response = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

                // The HTTP code and message come from the ErrorModel built for this VolleyError.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onDistListFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);

        // When offline, the failure callback runs synchronously, before getData returns, and the
        // request is not queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.onDistListFailure(-1, context.getString(R.string.error_network_unavailable));
        }


    }

    /**
     * Restores BASE_URL from the "my_prefs" key "pref_base_url" only when it is empty; an unset
     * key leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    /**
     * NetworkAvailability is created on first use and reused by later calls.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }
}
