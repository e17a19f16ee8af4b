/*
 * Fetches pages of transporters from the server and posts new ones, using Volley requests that
 * report back through TransporterCallBack. Each call first makes sure the base URL is set and then
 * builds a v3 endpoint from it. The request is queued when a network is available; otherwise
 * failure is reported at once with code -1. Fetched pages are kept in the shared list held by
 * PrivateExchange: the first page replaces it and later pages are appended to it.
 */
package in.garrinix.track_and_trace.transporter.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.transporter.model.Transporter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransporterListHelper {

    private Context context;
    private TransporterCallBack callback;
    private ProgressDialog progress;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    /**
     * Both fields are null at this point, so both checks always create new instances. "my_prefs"
     * is the same preference file that checkUrl reads.
     */
    public TransporterListHelper(TransporterCallBack callBack, Context context) {

        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");

        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);

        this.context = context;
        this.callback = callBack;
    }

    /**
     * count is the number of items to skip, and each page holds at most 20. filterString is sent
     * as the name filter.
     */
    public void getData(String filterString, final int count) {
        checkUrl();
        showProgressBar();
        // Every "v1" in the base URL becomes "v3", so a base ending in ".../v1/" yields ".../v3/".
        String myUrl = PrivateExchange.BASE_URL.replace("v1", "v3");
        // Example: filter "ab c" with count 40 gives
        // "transporters?skip=40&limit=20&name_like=ab%20c". Uri.encode keeps spaces and ampersands
        // in the filter from splitting the query string.
        String url = myUrl + "transporters?skip=" + count + "&limit=20&name_like=" + Uri.encode(filterString);
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {

                    // If success is false, or data or list is absent, neither callback is called.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {

                            ArrayList<Transporter> transporters = new ArrayList<>();

                            // Append to the already loaded page when paginating
                            if (count > 0 && PrivateExchange.getTransporterArrayList().size() > 0) {
                                transporters.addAll(PrivateExchange.getTransporterArrayList());
                            }

                            JSONObject data = response.getJSONObject("data");

                            if (data.has("list")) {
                                JSONArray objArray = data.getJSONArray("list");

                                Gson gson = new Gson();

                                for (int i = 0; i < objArray.length(); i++) {
                                    JSONObject frObj = objArray.getJSONObject(i);
                                    // Gson fills Transporter's fields by matching JSON keys, so
                                    // "_id" and "name" are set and any other keys are ignored.
                                    Transporter transporter = gson.fromJson(frObj.toString(), Transporter.class);
                                    transporters.add(transporter);
                                }
                                // The combined list is stored before the callback, so a receiver
                                // that reads PrivateExchange during the callback sees every page
                                // loaded so far.
                                PrivateExchange.setTransporterArrayList(transporters);
                                callback.onTransporterListSuccess();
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
                // Only errors that carry a response body reach the caller. Errors with no
                // networkResponse, such as a connection that never got a reply, end without a
                // callback.
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        // NetworkErrorHandler turns the error into an ErrorModel, whose code and
                        // message go to the caller. Any exception raised on the way is logged and
                        // not reported.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onTransporterFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        PrivateExchange.getmInstance().logException(npe);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url);

        // The request is built before this check but is queued only when a network is available.
        // Otherwise the caller gets code -1 and the network-unavailable string, synchronously
        // inside this call.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onTransporterFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Posts the given JSON body to the transporters endpoint. Unlike getData, it leaves the stored
     * list alone, and it reports success only when the response's success flag is true.
     */
    public void addTransporter(JSONObject object) {
        checkUrl();
        showProgressBar();
        String myUrl = PrivateExchange.BASE_URL.replace("v1", "v3");
        String url = myUrl + "transporters";
        JsonObjectRequest request = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {

                    if (response.getBoolean("success")) {

                        if (callback != null)
                            callback.onTransporterAddedSuccess();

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
                if (error != null && error.networkResponse != null
                        && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onTransporterFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        PrivateExchange.getmInstance().logException(npe);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                }
            }
        }, url, object);

        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onTransporterFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    private void hideProgressBar() {
    }

    private void showProgressBar() {
    }

    /**
     * An empty BASE_URL is reloaded from the stored "pref_base_url" preference, which defaults to
     * an empty string.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Creates the checker if the field is still null, then returns whether a network is available.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * onTransporterFailed gets -1 when no network is available; otherwise it gets the HTTP code
     * taken from ErrorModel.
     */
    public interface TransporterCallBack {
        void onTransporterListSuccess();

        void onTransporterFailed(int errorCode, String errorMessage);

        void onTransporterAddedSuccess();
    }
}
