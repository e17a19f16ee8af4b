/*
 * Fetches bird-view data from the server with Volley and reports the outcome to a caller-supplied
 * callback. Each public fetch method first makes sure the shared base URL is set, then builds a v3
 * endpoint URL from it. It queues an authenticated GET on the shared request queue only when the
 * device reports a network connection. Successful marker and list responses are parsed with Gson
 * into model lists kept in static storage on PrivateExchange, and the callback is then signalled
 * with no arguments. A single-record response is passed straight to the callback, and failures
 * from all three fetches go to the same failure method.
 */
package in.garrinix.track_and_trace.birdview.helper;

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
import in.garrinix.track_and_trace.birdview.model.BirdViewList;
import in.garrinix.track_and_trace.birdview.model.BirdViewMarkers;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.trips.model.RefLocationId;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirdViewMarkerListHelper {

    /**
     * Receives every outcome of every request started through this helper, including failures from
     * getList and getById.
     */
    private MarkerListCallBack callback;
    /**
     * Created in the constructor, though checkUrl builds its own StorageUtils on the same
     * "my_prefs" file instead of using this one.
     */
    private StorageUtils storageUtils;
    private ProgressDialog progress;
    /**
     * Used to read string resources and preferences and to build NetworkAvailability, so it must
     * stay valid while requests are in flight.
     */
    private Context context;
    private NetworkAvailability networkAvailability;

    public BirdViewMarkerListHelper(MarkerListCallBack callback, Context context) {
        // Fields start out null in a new instance, so both of these objects are always created
        // here.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.callback = callback;
    }


    public void getData() {
        checkUrl();
        showProgressBar();
        String postUrl = PrivateExchange.BASE_URL.replace("v1", "v3") + "bird-view/markers";
        final JsonObjectRequest dataRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    // getBoolean throws JSONException when "success" is missing or not a boolean.
                    // When it is false, or "data" is absent, neither success nor failure is
                    // reported to the callback.
                    if (response.getBoolean("success")) {
                        ArrayList<BirdViewMarkers> birdViewModels = new ArrayList<BirdViewMarkers>();
                        if (response.has("data")) {
                            Gson gson = new Gson();
                            JSONArray data = response.getJSONArray("data");
                            // If any element is not a JSON object, getJSONObject throws and the
                            // whole page is dropped. The stored marker list then keeps its
                            // previous contents.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataObject = data.getJSONObject(i);
                                if (dataObject != null) {
                                    BirdViewMarkers birdViews = gson.fromJson(dataObject.toString(), BirdViewMarkers.class);
                                    birdViewModels.add(birdViews);
                                }
                            }
                            // The stored marker list is replaced, not appended to. The callback
                            // carries no data, so the receiver must read the markers back from
                            // PrivateExchange.
                            PrivateExchange.setBirdViewMarkersArrayList(birdViewModels);
                            callback.onMarkerListSuccess();
                        }
                    }

                } catch (JSONException e) {
                    // A malformed success body ends here, and the callback is not told about it.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // Errors without a network response are reported with code -1; a response without
                // a body produces no failure callback.
                if (error == null || error.networkResponse == null) {
                    // This branch and the next test opposite conditions, so at most one failure
                    // path runs per error.
                    callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            // getErrorModel is given the VolleyError itself, not the decoded
                            // responseBody string, so the HTTP code and message come from whatever
                            // it extracts from that error.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callback.onMarkerListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            PrivateExchange.getmInstance().logException(e1);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                }
            }
        }, postUrl);

        // The request object is built first but is only queued when connected. When offline, the
        // failure callback runs synchronously before this method returns.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(dataRequest);
        } else {
            callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * count is the number of rows to skip, and the page size is fixed at 20. For example, count =
     * 40 gives "bird-view?skip=40&limit=20", which covers rows 41 to 60.
     */
    public void getList(final int count, String status, String search) {
        checkUrl();
        showProgressBar();
        String postUrl = PrivateExchange.BASE_URL.replace("v1", "v3") + "bird-view?skip=" + count + "&limit=20";
        if (status != null && !status.equalsIgnoreCase("")) {
            // status is appended without encoding, so it must already be a complete query fragment
            // such as "status=active". That gives "...&limit=20&status=active".
            postUrl = postUrl + "&" + status;
        }
        if (search != null && !search.equalsIgnoreCase("")) {
            // search is URL-encoded, so a space or an "&" in it stays part of the value.
            try {
                postUrl = postUrl + "&" + "search=" + java.net.URLEncoder.encode(search, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the search term is left out and the request still goes ahead
                // without it.
                e.printStackTrace();
            }
        }
        final JsonObjectRequest dataRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        ArrayList<BirdViewList> birdViewModels = new ArrayList<BirdViewList>();
                        // Later pages are appended to the list already loaded
                        if (count > 0 && PrivateExchange.getBirdViewLists().size() > 0) {
                            birdViewModels.addAll(PrivateExchange.getBirdViewLists());
                        }
                        if (response.has("data")) {
                            Gson gson = new Gson();
                            JSONArray data = response.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataObject = data.getJSONObject(i);
                                if (dataObject != null) {
                                    // Gson maps the record's flat fields, and the nested location
                                    // objects below are parsed again by hand and attached through
                                    // setters.
                                    BirdViewList birdViews = gson.fromJson(dataObject.toString(), BirdViewList.class);
                                    // The instanceof checks skip any trip_id or latest_location_id
                                    // value that is not a JSON object, leaving that part to Gson's
                                    // mapping alone.
                                    if (dataObject.has("trip_id") && dataObject.get("trip_id") instanceof JSONObject) {
                                        JSONObject tripObj = dataObject.getJSONObject("trip_id");
                                        if (tripObj.has("latest_location_id") && tripObj.get("latest_location_id") instanceof JSONObject) {
                                            JSONObject Objlatest_location_id = tripObj.getJSONObject("latest_location_id");
                                            Latest_Location_Id latestLocationId = gson.fromJson(Objlatest_location_id.toString(), Latest_Location_Id.class);
                                            if (Objlatest_location_id.has("refLocationId") && Objlatest_location_id.get("refLocationId") instanceof JSONObject) {
                                                JSONObject refObjectRef = Objlatest_location_id.getJSONObject("refLocationId");
                                                RefLocationId refLocationId = gson.fromJson(refObjectRef.toString(), RefLocationId.class);
                                                latestLocationId.setRefLocationIdObject(refLocationId);
                                            }
                                            // This relies on Gson having filled trip_id from the
                                            // same JSON object checked above.
                                            birdViews.getTrip_id().setLatest_location_idObject(latestLocationId);
                                        }
                                    }

                                    // The record's own latest_location_id is handled the same way
                                    // as the trip's, independently of it.
                                    if (dataObject.has("latest_location_id") && dataObject.get("latest_location_id") instanceof JSONObject) {
                                        JSONObject reflatest_LocationId = dataObject.getJSONObject("latest_location_id");
                                        Latest_Location_Id latestLocationId = gson.fromJson(reflatest_LocationId.toString(), Latest_Location_Id.class);
                                        if (reflatest_LocationId.has("refLocationId") && reflatest_LocationId.get("refLocationId") instanceof JSONObject) {
                                            JSONObject refObjectRef = reflatest_LocationId.getJSONObject("refLocationId");
                                            RefLocationId refLocationId = gson.fromJson(refObjectRef.toString(), RefLocationId.class);
                                            latestLocationId.setRefLocationIdObject(refLocationId);
                                        }
                                        birdViews.setLatest_location_idObject(latestLocationId);
                                    }
                                    birdViewModels.add(birdViews);
                                }
                            }
                            // The merged list of earlier pages plus this one replaces the stored
                            // list before the callback fires. Callers that page forward should
                            // read it from PrivateExchange after onBirdViewListSuccess.
                            PrivateExchange.setBirdViewLists(birdViewModels);
                            callback.onBirdViewListSuccess();
                        }
                    }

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
                    // Failures from list loading are reported through onMarkerListFailed, so the
                    // callback name alone does not tell the receiver which request failed.
                    callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callback.onMarkerListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            PrivateExchange.getmInstance().logException(e1);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                }
            }
        }, postUrl);

        // As in getData, the -1 offline report happens immediately, and no request is queued.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(dataRequest);
        } else {
            callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * The id is appended without encoding. For example, id "abc" requests ".../v3/bird-view/abc".
     */
    public void getById(String id) {
        checkUrl();
        showProgressBar();
        String postUrl = PrivateExchange.BASE_URL.replace("v1", "v3") + "bird-view/" + id  ;
        final JsonObjectRequest dataRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            Gson gson = new Gson();
                            // Here "data" must be a single JSON object. An array or any other
                            // value makes getJSONObject throw, which is caught below with no
                            // callback.
                            JSONObject dataObject = response.getJSONObject("data");
                            if (dataObject != null) {
                                BirdViewList birdViews = gson.fromJson(dataObject.toString(), BirdViewList.class);
                                if (dataObject.has("trip_id") && dataObject.get("trip_id") instanceof JSONObject) {
                                    JSONObject tripObj = dataObject.getJSONObject("trip_id");
                                    if (tripObj.has("latest_location_id") && tripObj.get("latest_location_id") instanceof JSONObject) {
                                        JSONObject Objlatest_location_id = tripObj.getJSONObject("latest_location_id");
                                        Latest_Location_Id latestLocationId = gson.fromJson(Objlatest_location_id.toString(), Latest_Location_Id.class);
                                        if (Objlatest_location_id.has("refLocationId") && Objlatest_location_id.get("refLocationId") instanceof JSONObject) {
                                            JSONObject refObjectRef = Objlatest_location_id.getJSONObject("refLocationId");
                                            RefLocationId refLocationId = gson.fromJson(refObjectRef.toString(), RefLocationId.class);
                                            latestLocationId.setRefLocationIdObject(refLocationId);
                                        }
                                        birdViews.getTrip_id().setLatest_location_idObject(latestLocationId);
                                    }
                                }

                                // The record-level latest_location_id is parsed exactly as in
                                // getList, so a change to that nesting must be made in both
                                // places.
                                if (dataObject.has("latest_location_id") && dataObject.get("latest_location_id") instanceof JSONObject) {
                                    JSONObject reflatest_LocationId = dataObject.getJSONObject("latest_location_id");
                                    Latest_Location_Id latestLocationId = gson.fromJson(reflatest_LocationId.toString(), Latest_Location_Id.class);
                                    if (reflatest_LocationId.has("refLocationId") && reflatest_LocationId.get("refLocationId") instanceof JSONObject) {
                                        JSONObject refObjectRef = reflatest_LocationId.getJSONObject("refLocationId");
                                        RefLocationId refLocationId = gson.fromJson(refObjectRef.toString(), RefLocationId.class);
                                        latestLocationId.setRefLocationIdObject(refLocationId);
                                    }
                                    birdViews.setLatest_location_idObject(latestLocationId);
                                }
                                // The single record is handed to the caller directly and is not
                                // stored in PrivateExchange.
                                callback.onBirdViewDataByIdSuccess(birdViews);
                            }
                        }
                    }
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
                    // Single-record lookups also report their failures through onMarkerListFailed,
                    // with the same -1 code when there is no network response.
                    callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.data != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data, "UTF-8");
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                            callback.onMarkerListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                            PrivateExchange.getmInstance().logException(e1);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                }
            }
        }, postUrl);

        // The connectivity check comes after the URL is built and the request is created, so the
        // offline report happens synchronously here.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(dataRequest);
        } else {
            callback.onMarkerListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Each fetch calls this before reading BASE_URL. When the static value is empty, it is
     * restored from the "pref_base_url" preference, so the URL built next starts from the saved
     * base.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            // If the preference was never saved, the default is stored back, and BASE_URL stays as
            // it was.
            String baseURL = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseURL);
        }
    }

    /**
     * Public so callers can check connectivity themselves. It recreates the checker if the field
     * is null and delegates to isNetworkAvailable.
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


    /**
     * Success methods map one to one onto the fetch methods: onMarkerListSuccess for getData,
     * onBirdViewListSuccess for getList, and onBirdViewDataByIdSuccess for getById. Failures from
     * all three share onMarkerListFailed.
     */
    public interface MarkerListCallBack {
        void onMarkerListSuccess();

        void onBirdViewListSuccess();

        void onBirdViewDataByIdSuccess(BirdViewList birdViewList);

        /**
         * errorCode is -1 for offline or response-less errors, and otherwise is the HTTP code
         * taken from the ErrorModel. The message is a string resource in the first case and
         * server-derived in the second.
         */
        void onMarkerListFailed(int errorCode, String message);
    }
}
