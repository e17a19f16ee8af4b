/*
 * Fetches pages of archived trips from the v3 trips endpoint and caches the accumulated results in
 * shared PrivateExchange state. getTripsList and getTripFilterList each restore the base URL,
 * build a query string from their filters, and send an authenticated Volley GET only when the
 * device reports a network. Each trip in the response is parsed by Gson, and its nested
 * latest-location object is parsed separately. Outcomes reach the onTripDevices callback. The
 * success call carries only the server's total count, so callers read the trips back from the
 * PrivateExchange list that matches the method they used: one list for plain fetches and one for
 * filtered fetches.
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
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.GsonExclusionStrategy;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivedTripsDataHelper {
    private Context context;
    /**
     * Receives every outcome of both fetch methods; of its methods, the shown code calls only
     * onTripSuccess and onTripFailure.
     */
    private onTripDevices callback;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private ProgressDialog progress;


    /**
     * Both fields are still null when the constructor runs, so the two helpers are always created
     * here with the given context.
     */
    public ArchivedTripsDataHelper(onTripDevices callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");

        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        this.context = context;

        this.callback = callback;
    }

    // Returns true when the member cannot be parsed as a location object
    @SuppressWarnings("unused")
    private boolean isStringLatestLocation(JSONObject jsonObject, String memberName) {
        // Starts as true, so any caught parsing failure below leaves the result reporting "not an
        // object".
        boolean isString = true;
        Gson gson = new Gson();
        try {
            // getJSONObject throws a JSONException when the member is absent or holds a plain
            // value such as an id string, and that case returns true.
            LatestLocationId j = gson.fromJson(jsonObject.getJSONObject(memberName).toString(),
                    LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ignored) {
        }
        return isString;
    }

    /**
     * Requests one page of up to 20 trips starting at skip. filterType must be non-null because
     * equalsIgnoreCase is called on it directly; the other filters may be null or empty and are
     * then left out of the query.
     */
    public void getTripsList(int skip,String status,String searchString,String filterType,String branchId,String consent,String tracking) {
        // Must run before BASE_URL is read, or an empty base URL would produce a relative request
        // address.
        checkUrl();
        String final_url;

        String base_url = PrivateExchange.BASE_URL;
        // Every occurrence of "v1" in the base URL is swapped, so a base ending in "api/v1/"
        // becomes "api/v3/".
        base_url = base_url.replace("v1","v3");

        final_url = base_url + "trips/"+"?skip="+skip+"&limit=20";
        // Short values are dropped. A status must be longer than 2 characters and a search text
        // longer than 1, so a one-letter search such as "a" is not sent.
        if(status!=null && status.length()>2){
            final_url = final_url +"&status="+status;
        }
        if(searchString!=null && searchString.length()>1){
            final_url = final_url +"&search="+searchString;
        }
        if(!filterType.equalsIgnoreCase("")){
            final_url = final_url +"&type="+filterType;
        }
        if(branchId!=null && !branchId.equals("")){
            final_url = final_url +"&branchId="+branchId;
        }
        // Consent and tracking filters apply only to non-GPS trips; with filterType "gps" in any
        // letter case they are omitted even when supplied.
        if(!filterType.equalsIgnoreCase("gps")){
            if(consent!=null && !consent.equalsIgnoreCase("")){
                final_url = final_url +"&consent_in="+consent;
            }
            if(tracking!=null && !tracking.equalsIgnoreCase("")){
                final_url = final_url +"&tracking_in="+tracking;
            }
        }
        final_url  = final_url + "&end=true";
        // Only spaces are percent-encoded; other characters in the filter values are appended raw.
        // Example: skip 40, status "active", search "a", type "gps" gives
        // "trips/?skip=40&limit=20&status=active&type=gps&end=true" after the base URL.
        final_url = final_url.trim().replace(" ", "%20");

        // The request is built before the network check, and its listeners run later when Volley
        // delivers the response. The method itself returns without a result.
        JsonObjectRequest getTripsListRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication
                (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Stays 0 when the response has no "resultSize" or it is not an integer.
                        int resultSize = 0;
                        if (response.has("resultSize"))
                            try {
                                resultSize = response.getInt("resultSize");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        if (response.has("data")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                GsonBuilder gBuild = new GsonBuilder();
                                // Built for each response, with the trip-id exclusion strategy
                                // applied to every Trip and nested object parsed with it.
                                Gson gson = gBuild.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                                ArrayList<Trip> trips = new ArrayList<>();
                                // later pages extend the list already loaded
                                if(skip>0){
                                    // When skip is 0, or the cached list is null or empty, the new
                                    // list holds only this page. The cache is then replaced
                                    // wholesale below.
                                    if(PrivateExchange.getArchivedTripsListV2() != null && PrivateExchange.getArchivedTripsListV2().size()>0){
                                        trips.addAll(PrivateExchange.getArchivedTripsListV2());
                                    }
                                }
                                if (jsonArray != null) {
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        Trip trip1 = gson.fromJson(jsonArray.get(index).toString(), Trip.class);

                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                        Trip trip = gson.fromJson(jsonObject.toString(), Trip.class);
                                        DataHelper.parseTripVehicles(jsonObject,trip);
                                        // Only an object value is parsed into Latest_Location_Id
                                        // and attached; a string or missing value leaves the trip
                                        // without that object.
                                        if (jsonObject.has("latest_location_id") && jsonObject.get("latest_location_id") instanceof JSONObject){
                                            JSONObject data1 = jsonObject.getJSONObject("latest_location_id");
                                            Latest_Location_Id latest_location_id = gson.fromJson(data1.toString(), Latest_Location_Id.class);
                                            // The nested reference location is parsed on its own
                                            // and set on the latest-location object before it is
                                            // attached to the trip.
                                            if (data1.has("refLocationId") && data1.get("refLocationId") instanceof JSONObject){
                                                JSONObject data2 = data1.getJSONObject("refLocationId");
                                                latest_location_id.setRefLocationIdObject(gson.fromJson(data2.toString(),RefLocationId.class));
                                            }
                                            trip.setLatest_location_idObject(latest_location_id);
                                        }
                                        trips.add(trip);

                                    }
                                    // The whole accumulated list replaces the cached one. Example:
                                    // 20 cached trips plus a page of 20 at skip 20 stores 40.
                                    PrivateExchange.setArchivedTripsListV2(trips);
                                    // The list argument is always empty; resultSize is the
                                    // server's count, which callers can compare with the cached
                                    // list size to decide whether to fetch another page.
                                    callback.onTripSuccess(resultSize,new ArrayList<>());
                                }
                            } catch (JSONException e) {
                                // If "data" is missing or a JSONException is thrown, neither
                                // callback is called and the cached list keeps its previous
                                // contents.
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the server sent an error body, it is decoded as UTF-8 and passed as
                        // the failure message, and the early return skips the generic message.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                callback.onTripFailure(-1, responseBody);
                                return;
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
                        // Reached when there is no response body or decoding it threw; the status
                        // code passed is always -1, not the HTTP status.
                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, final_url);

        // When offline, the failure callback fires synchronously, before this method returns, and
        // the request is never queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getTripsListRequest);
        } else {
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }
    /**
     * Same flow as getTripsList with two optional date ranges added. fromDay, toDay,
     * expiryFromDate and expiryToDate must all be non-null because equalsIgnoreCase is called on
     * them directly.
     */
    public void getTripFilterList(int skip,String status,String searchString,String filterType,String branchId,String consent,String tracking,
                                  String fromDay,String toDay,String expiryFromDate,String expiryToDate) {
        checkUrl();
        String final_url;

        String base_url = PrivateExchange.BASE_URL;
        base_url = base_url.replace("v1","v3");

        final_url = base_url + "trips/"+"?skip="+skip+"&limit=20";
        if(status!=null && status.length()>2){
            final_url = final_url +"&status="+status;
        }
        if(searchString!=null && searchString.length()>1){
            final_url = final_url +"&search="+searchString;
        }
        if(!filterType.equalsIgnoreCase("")){
            final_url = final_url +"&type="+filterType;
        }
        if(branchId!=null && !branchId.equals("")){
            final_url = final_url +"&branchId="+branchId;
        }
        if(!filterType.equalsIgnoreCase("gps")){
            if(consent!=null && !consent.equalsIgnoreCase("")){
                final_url = final_url +"&consent_in="+consent;
            }
            if(tracking!=null && !tracking.equalsIgnoreCase("")){
                final_url = final_url +"&tracking_in="+tracking;
            }
        }
        // Each range is sent only as a complete pair; fromDay "x" with an empty toDay drops both
        // values.
        if(!fromDay.equalsIgnoreCase("") && !toDay.equalsIgnoreCase("")){
            final_url = final_url +"&fromDay="+fromDay+"&toDay="+toDay;
        }
        if(!expiryFromDate.equalsIgnoreCase("") && !expiryToDate.equalsIgnoreCase("")){
            final_url = final_url +"&expiryFromDate="+expiryFromDate+"&expiryToDate="+expiryToDate;
        }
        final_url  = final_url + "&end=true";
        final_url = final_url.trim().replace(" ", "%20");
        JsonObjectRequest getTripsListRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication
                (new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        int resultSize = 0;
                        if (response.has("resultSize"))
                            try {
                                resultSize = response.getInt("resultSize");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        if (response.has("data")) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                GsonBuilder gBuild = new GsonBuilder();
                                Gson gson = gBuild.setExclusionStrategies(GsonExclusionStrategy.getTripIdStrategy()).create();
                                ArrayList<Trip> trips = new ArrayList<>();
                                // later pages extend the list already loaded
                                if(skip>0){
                                    // Filtered results use their own cache, so paging through a
                                    // filtered search never mixes with the unfiltered list.
                                    if(PrivateExchange.getArchivedFilterTripsListV2() != null && PrivateExchange.getArchivedFilterTripsListV2().size()>0){
                                        trips.addAll(PrivateExchange.getArchivedFilterTripsListV2());
                                    }
                                }
                                if (jsonArray != null) {
                                    for (int index = 0; index < jsonArray.length(); index++) {
                                        Trip trip = new Trip();
                                         trip = gson.fromJson(jsonArray.get(index).toString(), Trip.class);

                                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                                         trip = gson.fromJson(jsonObject.toString(), Trip.class);
                                        DataHelper.parseTripVehicles(jsonObject,trip);
                                        if (jsonObject.has("latest_location_id") && jsonObject.get("latest_location_id") instanceof JSONObject){
                                            JSONObject data1 = jsonObject.getJSONObject("latest_location_id");
                                            Latest_Location_Id latest_location_id = gson.fromJson(data1.toString(), Latest_Location_Id.class);
                                            if (data1.has("refLocationId") && data1.get("refLocationId") instanceof JSONObject){
                                                JSONObject data2 = data1.getJSONObject("refLocationId");
                                                latest_location_id.setRefLocationIdObject(gson.fromJson(data2.toString(),RefLocationId.class));
                                            }
                                            trip.setLatest_location_idObject(latest_location_id);
                                        }
                                        trips.add(trip);

                                    }
                                    // Callers of this method read the trips from the filtered
                                    // cache, not from the list used by getTripsList.
                                    PrivateExchange.setArchivedFilterTripsListV2(trips);
                                    callback.onTripSuccess(resultSize,new ArrayList<>());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                callback.onTripFailure(-1, responseBody);
                                return;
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
                        callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));

                    }
                }, final_url);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(getTripsListRequest);
        } else {
            callback.onTripFailure(-1, context.getString(R.string.error_network_unavailable));
        }
    }


    /**
     * Restores the base URL from the "pref_base_url" preference only when the shared value is
     * empty; a stored empty value leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            String baseUrl = new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    /**
     * Recreates the availability checker if it is missing, so the check works even when the field
     * was never set.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Reuses one dialog across calls, and the dialog cannot be dismissed by a touch outside it.
     * Any failure, such as a context that cannot show windows, is logged instead of thrown.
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
     * Dismisses the dialog only when it exists and is showing, so calling this without a prior
     * show does nothing.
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
     * Listener for this helper's fetch outcomes. Every failure reported here carries -1 as the
     * status code.
     */
    public interface onTripDevices {
        void onTripStartSuccess(Trip trip, TripStart tripStart);

        void onTripStartFailure(int statusCode, String message);

        void onTripFailure(int statusCode, String message);

        void onTripSuccess(int resultSize, ArrayList<Trip> trips);

        void onTripAttachDeviceSuccess(Trip trips);

        void onTripAttachDeviceFailure(int statusCode, String message);

        void onTripEndSuccess(Trip trips);

        void onTripEndFailure(int statusCode, String message);

        void onTripHistory(Trip tripHistory);

    }
}
