/*
 * Fetches a company's active branches from the server with authenticated Volley GET requests,
 * stores them in a shared list on PrivateExchange, and signals the outcome through
 * BranchListCallBack. getData pages 20 at a time, and getBranchAddressesData asks for up to 1000
 * branches that have an address. Both follow the same path: load the base URL if needed,
 * URL-encode the name filter, build the query, then queue the request only when a network is
 * available. Responses are parsed into Branch objects with Gson, and the list is published before
 * onBranchListSuccess is called, because the callback carries no data.
 */
package in.garrinix.track_and_trace.branch.helper;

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
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.LatestLocationId;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranchListHelper {

    private BranchListCallBack callback = null;
    private ProgressDialog progress;
    private Context context;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    /**
     * Creates the wrapper over the "my_prefs" preferences, where the excluded organization id is
     * read, and the network checker consulted before each request is queued.
     */
    public BranchListHelper(BranchListCallBack callback, Context context) {

        if (storageUtils == null) {

            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {

            networkAvailability = new NetworkAvailability(context);
        }

        this.context = context;
        this.callback = callback;
    }

    /**
     * companyId goes into both the path and the query. skip is the offset into the server's
     * results: 0 for the first page of 20, then 20, 40 and so on. filter is a branch name to
     * match, or null for no name filter.
     */
    public void getData(String companyId,int skip,String filter) {

        // Must run before the URL is built, because the URL starts with PrivateExchange.BASE_URL.
        checkUrl();

        showProgressBar();

        // URLEncoder turns spaces into "+" and escapes reserved characters, so "north zone"
        // becomes "north+zone"; if UTF-8 were unsupported, the trimmed text would be used
        // unencoded.
        if(filter != null){
            try {
                filter = URLEncoder.encode(filter.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                filter = filter.trim();
            }
        }

        // Example: companyId "c1", skip 20 and filter "north zone" give BASE_URL +
        // "company/c1/get-branches?companyId=c1&skip=20&limit=20&&status=Active&name=north+zone".
        String url = PrivateExchange.BASE_URL
                + "company/" + companyId + "/get-branches"
                + "?companyId=" + companyId +
                "&skip="+skip+"&limit=20&&status=Active"+(filter != null ? "&name="+filter : "");

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                hideProgressBar();

                try {

                    // Only a true success flag together with a data field leads to
                    // onBranchListSuccess; any other body ends without a callback.
                    if (response.getBoolean("success")) {

                        ArrayList<Branch> branchArrayList = new ArrayList<>();

                        // further pages are appended to the list already loaded
                        if(skip > 0){
                            // For skip > 0 the page is added to the same shared list object, so
                            // with skip 20 the 20 rows already loaded stay and this page's rows
                            // follow them; with skip 0 a new list replaces the old one.
                            branchArrayList = PrivateExchange.getBranchArrayList();
                        }

                        if(response.has("data")) {

                            Gson gson = new Gson();

                            JSONArray users = response.getJSONArray("data");

                            for (int i = 0; i < users.length(); i++) {

                                JSONObject obj = users.getJSONObject(i);

                                if (obj != null) {

                                    Branch branch = gson.fromJson(obj.toString(),
                                            Branch.class);

                                    // A branch whose _id equals the stored current member
                                    // organization id, ignoring case, is left out; the id is read
                                    // again for each branch.
                                    String id = storageUtils.getStringValue("pref_current_member_organization_id", "");

                                    if(!branch.get_id().equalsIgnoreCase(id)) {

                                        branchArrayList.add(branch);
                                    }
                                }
                            }

                            PrivateExchange.setBranchArrayList(branchArrayList);

                            callback.onBranchListSuccess();
                        }
                    }

                } catch (JSONException e) {

                    // On a JSON error nothing reaches the callback.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgressBar();

                // Errors that carry a response body reach the callback with their HTTP code. A
                // failure without a response reaches it with code -1.
                if (error != null && error.networkResponse != null) {

                    // A response with no body produces no callback.
                    if (error.networkResponse.data != null) {

                        try {

                            String body = new String(error.networkResponse.data, "UTF-8");

                            // The HTTP code and message passed on come from the error model that
                            // NetworkErrorHandler derives from the VolleyError.
                            ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);

                            callback.onBranchListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

                        } catch (UnsupportedEncodingException e) {

                            // Any exception while building the error model is logged through
                            // PrivateExchange, and no failure callback follows.
                            e.printStackTrace();

                            PrivateExchange.getmInstance().logException(e);

                        }catch (NullPointerException e){

                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);

                        }catch (Exception e){

                            e.printStackTrace();
                            PrivateExchange.getmInstance().logException(e);
                        }
                    }
                } else {
                    callback.onBranchListFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, url);

        // The offline case reports the same -1 code and message that the error listener uses for a
        // failure without a response, so callers can handle both alike.
        if (isNetworkConnected()) {

            PrivateExchange.getmInstance().getmRequestQueue().add(request);

        } else {

            callback.onBranchListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Same flow as getData, but it requests up to 1000 branches that have an address and leaves
     * out the companyId query parameter. Results land in the same shared list, so a later call
     * with skip > 0 appends to whichever list was stored last.
     */
    public  void getBranchAddressesData(String companyId,int skip,String filter) {

        checkUrl();
        showProgressBar();

        if(filter != null){
            try {
                filter = URLEncoder.encode(filter.trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                filter = filter.trim();
            }
        }
        // Example: companyId "c1", skip 0 and no filter give BASE_URL +
        // "company/c1/get-branches?skip=0&limit=1000&hasAddress=true&status=Active".
        String url = PrivateExchange.BASE_URL
                + "company/"+companyId+"/get-branches"
                + "?skip="+skip
                + "&limit=1000"
                + "&hasAddress=true"
                +"&status=Active"+(filter != null ? "&name="+filter : "");

        JsonObjectRequest request = PrivateExchange.getmInstance()
                .GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressBar();

                        try {

                            if (response.getBoolean("success")) {

                                ArrayList<Branch> branchArrayList = new ArrayList<>();

                                // further pages are appended to the list already loaded
                                if(skip > 0){
                                    branchArrayList = PrivateExchange.getBranchArrayList();
                                }

                                if(response.has("data")) {

                                    Gson gson = new Gson();

                                    JSONArray users = response.getJSONArray("data");

                                    for (int i = 0; i < users.length(); i++) {

                                        JSONObject obj = users.getJSONObject(i);

                                        if (obj != null) {

                                            Branch branch = gson.fromJson(obj.toString(),
                                                    Branch.class);

                                            String id = storageUtils.getStringValue("pref_current_member_organization_id", "");

                                            if(!branch.get_id().equalsIgnoreCase(id)) {

                                                branchArrayList.add(branch);
                                            }
                                        }
                                    }

                                    PrivateExchange.setBranchArrayList(branchArrayList);

                                    callback.onBranchListSuccess();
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

                        if (error != null && error.networkResponse != null) {

                            if (error.networkResponse.data != null) {

                                try {

                                    String body = new String(error.networkResponse.data, "UTF-8");

                                    ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);

                                    callback.onBranchListFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());

                                } catch (UnsupportedEncodingException e) {

                                    e.printStackTrace();

                                    PrivateExchange.getmInstance().logException(e);

                                }catch (NullPointerException e){

                                    e.printStackTrace();
                                    PrivateExchange.getmInstance().logException(e);

                                }catch (Exception e){

                                    e.printStackTrace();
                                    PrivateExchange.getmInstance().logException(e);
                                }
                            }
                        } else {
                            callback.onBranchListFailed(-1, context.getString(R.string.error_network_unavailable));
                        }
                    }
                }
                        , url);

        if (isNetworkConnected()) {

            PrivateExchange.getmInstance().getmRequestQueue().add(request);

        } else {

            callback.onBranchListFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }
    private void showProgressBar() {
    }

    private void hideProgressBar() {
    }

    /**
     * Returns false only when json[key] is a JSON object that Gson can read as a Parking; a
     * missing key, a non-object value such as a plain string, or a parse failure gives true.
     */
    private boolean isStringParking(JSONObject json, String key) {
        boolean isString = true;

        Gson gson =  new Gson();

        try {
            Parking parking = gson.fromJson(json.getJSONObject(key).toString(),Parking.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex){
            isString = true;
        }

        return isString;
    }

    /**
     * The same test against LatestLocationId: false when json[key] parses as that object, true
     * otherwise. It is static because it uses no instance state.
     */
    private static boolean isString( JSONObject json, String key ) {
        boolean isString = true;

        Gson gson =  new Gson();

        try {
            LatestLocationId latestLocationId = gson.fromJson(json.getJSONObject(key).toString(),LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex){
            isString = true;
        }

        return isString;
    }

    /**
     * Restores the shared static base URL from the "pref_base_url" preference when it is empty,
     * before any request URL is built from it.
     */
    private void checkUrl() {
         if(PrivateExchange.BASE_URL.equalsIgnoreCase("")){

             StorageUtils storageUtils = new StorageUtils(this.context, "my_prefs");

             String url = storageUtils.getStringValue("pref_base_url", "");

             PrivateExchange.setBaseUrl(url);
        }
    }
    /**
     * Recreates the checker if it is absent, so the method also works when called from outside the
     * request methods.
     */
    public boolean isNetworkConnected() {

        if (networkAvailability == null) {

            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Success carries no data; results are read from PrivateExchange.getBranchArrayList(). Failure
     * gives either the HTTP code or -1 when there was no response or no network, plus a message
     * from the error model or the network-unavailable string.
     */
    public interface BranchListCallBack {

        public void onBranchListSuccess();

        public void onBranchListFailed(int errorCode, String errorMessage);
    }

}
