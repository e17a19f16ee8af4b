/*
 * Sends a JSON body as a POST to the "drivers" endpoint on the shared request queue and reports
 * the outcome through CreateDriverCallBack. craeteDriver fills an empty base URL from stored
 * preferences, shows a modal progress dialog, builds the request with a success and an error
 * listener, and then either enqueues it or, when offline, fails at once with code -1. The success
 * listener joins firstName and lastName, reads _id and turns the phones array into Phones objects
 * before calling OnCreateDriverSuccess. The error listener turns the network response into an
 * ErrorModel for OnCreateDriverFailed. The progress dialog is the only state kept across calls.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.helper;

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
import in.garrinix.track_and_trace.trips.v2.drivers.model.Phones;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDriversHelper {

    int count;
    private CreateDriverCallBack callback;
    private Context context;
    private StorageUtils storageUtils;
    /**
     * Created on the first showProgressBar call and reused afterwards, so repeated calls on one
     * helper share a single dialog.
     */
    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;

    /**
     * Both fields are still null when the constructor runs, so the null checks always create a
     * StorageUtils on "my_prefs" and a NetworkAvailability for the given context.
     */
    public CreateDriversHelper(CreateDriverCallBack callback, Context context) {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context, "my_prefs");
        if(networkAvailability==null)
            networkAvailability = new NetworkAvailability(context);
        this.context = context;
        this.callback = callback;
        this.count = count;
    }

    /**
     * Order matters: checkUrl must run before the url is built, because the url reads BASE_URL.
     * The request is built before the connectivity check, so when offline the dialog is shown and
     * then hidden again.
     */
    public void craeteDriver(JSONObject object) {
        checkUrl();
        showProgressBar();
        String url = PrivateExchange.BASE_URL + "drivers";
        JsonObjectRequest jsonRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    // The success callback fires only when success is true and both data and
                    // phones are present. In any other case nothing is reported, although the
                    // dialog is already hidden.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            JSONObject data = response.getJSONObject("data");
                            String id = "";
                            String name="";
                            if (data.has("firstName")) {
                                name = name + data.getString("firstName");
                            }
                            // Joining example: firstName "A" and lastName "B" gives "A B". With
                            // only lastName "B", the result is "B" with no leading space. With
                            // neither key, the name stays "".
                            if (data.has("lastName")) {
                                if(name.length()>0){
                                    name = name  + " "+ data.getString("lastName");
                                } else {
                                    name = name  + data.getString("lastName");
                                }
                            }
                            // If _id is missing, id stays "" and is still passed to the callback.
                            if (data.has("_id")) {
                                id = data.getString("_id");
                            }
                            if (data.has("phones")) {
                                Gson gson = new Gson();
                                JSONArray phonesArray = data.getJSONArray("phones");
                                ArrayList<Phones> phoneNumber = new ArrayList<>();
                                // Each element becomes a Phones with only carrier and phoneNumber
                                // set. A missing key leaves that field null. An element that is
                                // not an object throws JSONException, and no callback is made.
                                for (int i = 0; i < phonesArray.length(); i++) {
                                    JSONObject obj = phonesArray.getJSONObject(i);
                                    Phones phoneObj = new Phones();
                                    if (obj.has("carrier"))
                                        phoneObj.setCarrier(obj.getString("carrier"));
                                    if (obj.has("number"))
                                        phoneObj.setPhoneNumber(obj.getString("number"));
                                    phoneNumber.add(phoneObj);
                                }
                                callback.OnCreateDriverSuccess(name,phoneNumber,id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    hideProgressBar();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                // A failure is reported only when the error carries a response body. Errors
                // without a networkResponse reach neither callback method.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    ErrorModel newErrorObj;
                    try {
                        // This UTF-8 decode is the source of the UnsupportedEncodingException
                        // caught below.
                        String stringData1 = new String(error.networkResponse.data, "UTF-8");
                        newErrorObj = NetworkErrorHandler.getErrorModel(error, context);
                        // The HTTP code and message come from the ErrorModel that
                        // NetworkErrorHandler builds, not from the decoded string.
                        callback.OnCreateDriverFailed(newErrorObj.getHttpCode(), newErrorObj.getErrorMessage());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PrivateExchange.getmInstance().logException(ex);
                    }
                }
            }
        }, url, object);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonRequest);
        } else {
            // -1 marks a local connectivity failure, which keeps it apart from real HTTP status
            // codes.
            callback.OnCreateDriverFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    // True when the value under key can't be read as a Parking object.
    private boolean isStringParking(JSONObject object, String key) {
        Gson gson = new Gson();
        try {
            gson.fromJson(object.getJSONObject(key).toString(), Parking.class);
            return false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException e) {
            return true;
        }
    }

    // True when the value under key can't be read as a LatestLocationId object.
    private static boolean isString(JSONObject object, String key) {
        Gson gson = new Gson();
        try {
            gson.fromJson(object.getJSONObject(key).toString(), LatestLocationId.class);
            return false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException e) {
            return true;
        }
    }

    /**
     * Only an empty BASE_URL is replaced, using pref_base_url from "my_prefs" with a default of
     * "". If nothing is stored, BASE_URL stays empty and the url becomes just "drivers".
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Rebuilds the checker if it is null, so the method works even before the constructor's
     * instance is available.
     */
    public boolean isNetworkConnected() {
        if(networkAvailability==null)
            networkAvailability = new NetworkAvailability(context);
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog cannot be closed by touching outside it, and its message is set again on each
     * show. Any exception is logged, so a dialog that fails to show does not stop the request.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null && !progress.isShowing()) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that is showing, so calling this twice on one path, as the JSON
     * error branch does, is harmless. Exceptions are printed and swallowed.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

    }


    /**
     * Exactly one of these methods is called per craeteDriver, or none when the response lacks the
     * expected keys or the error has no body.
     */
    public interface CreateDriverCallBack {
        void OnCreateDriverSuccess(String name, ArrayList<Phones> phoneNumber, String id);

        void OnCreateDriverFailed(int httpCode, String errorMessage);
    }
}
