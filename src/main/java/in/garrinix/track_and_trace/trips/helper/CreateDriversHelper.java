/*
 * Sends a driver-creation request as a JSON POST to the drivers endpoint under the shared base
 * URL, and reports the outcome through CreateDriverCallBack. craeteDriver first loads the static
 * base URL from preferences if it is empty, then shows a blocking progress dialog. It then builds
 * the Volley request, whose listeners hide the dialog and turn the reply into a display name, an
 * id and a phone list. The request goes on the shared queue only when the network check passes;
 * otherwise the failure callback fires at once.
 */
package in.garrinix.track_and_trace.trips.helper;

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
import in.garrinix.track_and_trace.trips.model.Phones;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateDriversHelper {

    /**
     * Receives results from the Volley listeners, and also directly from craeteDriver when the
     * device is offline.
     */
    private CreateDriverCallBack callback;
    /**
     * Created on the first show and reused for later requests made through this instance.
     */
    private ProgressDialog progress;
    private Context context;
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    int count;

    /**
     * Success delivers the joined name, the parsed phones and the server id. Failure delivers an
     * HTTP code, or -1 both when offline and when the server marks the reply unsuccessful, plus a
     * message.
     */
    public interface CreateDriverCallBack {
        void OnCreateDriverSuccess(String name, ArrayList<Phones> phoneList, String driverId);

        void OnCreateDriverFailed(int errorCode, String errorMsg);
    }

    /**
     * Both helpers are always built here from the context, because the fields being tested are
     * still unset during construction. isNetworkConnected can rebuild the network checker later if
     * it is null.
     */
    public CreateDriversHelper(CreateDriverCallBack callback, Context context) {
        this.storageUtils = storageUtils == null ? new StorageUtils(context, "my_prefs") : storageUtils;
        this.networkAvailability = networkAvailability == null ? new NetworkAvailability(context) : networkAvailability;
        this.context = context;
        this.callback = callback;
        this.count = count;
    }

    /**
     * The given body is posted as is. The dialog is shown before the network check, so the offline
     * branch hides it again after calling back.
     */
    public void craeteDriver(JSONObject jsonObject) {

        // Must run before URL is built, because BASE_URL can still be empty while the stored
        // preference holds the value.
        checkUrl();
        showProgressBar();

        String URL = PrivateExchange.BASE_URL + "drivers";

        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().POST_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                try {
                    boolean success = response.getBoolean("success");

                    // A reply with success false, or with no data object, goes to the failure
                    // branch. The message is the server's text, or an empty string when the reply
                    // has no message (optString).
                    if (success && response.has("data")) {
                        JSONObject dataobj = response.getJSONObject("data");

                        // The name is joined from whichever parts exist. firstName A with lastName
                        // B gives "A B"; lastName B alone gives "B"; neither part gives an empty
                        // string.
                        String driverName = "";
                        if (dataobj.has("firstName"))
                            driverName = driverName + dataobj.getString("firstName");
                        if (dataobj.has("lastName")) {
                            if (driverName.length() > 0)
                                driverName = driverName + " " + dataobj.getString("lastName");
                            else driverName = driverName + dataobj.getString("lastName");
                        }

                        // Stays empty when the reply has no _id, and is still passed to the
                        // callback.
                        String driverId = "";
                        if (dataobj.has("_id"))
                            driverId = dataobj.getString("_id");

                        // The success callback is reached only inside this block, so a data object
                        // without a phones array ends with no callback at all.
                        if (dataobj.has("phones")) {
                            Gson gsonObject = new Gson();

                            JSONArray phoneArr = dataobj.getJSONArray("phones");
                            ArrayList<Phones> phoneArray = new ArrayList<>();

                            // Each entry becomes a Phones object. A missing carrier or number key
                            // leaves that setter uncalled, and an empty array yields an empty
                            // list.
                            for (int i = 0; i < phoneArr.length(); i++) {
                                JSONObject phoneObj = phoneArr.getJSONObject(i);
                                Phones phones = new Phones();
                                if(phoneObj.has("carrier"))
                                    phones.setCarrier(phoneObj.getString("carrier"));
                                if(phoneObj.has("number"))
                                    phones.setPhoneNumber(phoneObj.getString("number"));
                                phoneArray.add(phones);
                            }

                            callback.OnCreateDriverSuccess(driverName, phoneArray, driverId);
                        }
                    } else {
                        callback.OnCreateDriverFailed(-1, response.optString("message"));
                    }
                } catch (JSONException e) {
                    // A missing success key or a wrongly typed field lands here. The dialog is
                    // hidden again, but neither callback fires.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgressBar();

                // A failure sent with a body reports the server's message. Errors without a network
                // response report the network-unavailable string.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");

                        // The body read above is not passed on. NetworkErrorHandler derives the
                        // HTTP code and message from the Volley error and the context.
                        ErrorModel mdl = NetworkErrorHandler.getErrorModel(error, context);
                        callback.OnCreateDriverFailed(mdl.getHttpCode(), mdl.getErrorMessage());


                    } catch (UnsupportedEncodingException e1) {
                        // Exceptions while building the error model are only logged, so on these
                        // paths the caller gets no failure callback.
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                        PrivateExchange.getmInstance().logException(e1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrivateExchange.getmInstance().logException(e);
                    }
                } else if (error == null || error.networkResponse == null) {
                    callback.OnCreateDriverFailed(-1, context.getString(R.string.error_network_unavailable));
                }
            }
        }, URL, jsonObject);

        // The request object is built either way, but it is queued only when the device reports a
        // connection.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            callback.OnCreateDriverFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }

    /**
     * Returns true unless the value under key is a JSON object that Gson can map to Parking. A
     * missing key, a string value or a mismatched shape all give true.
     */
    private boolean isStringParking(JSONObject jObject, String key) {
        Gson gson = new Gson();
        Parking parking;
        boolean isString = true;
        try {
            parking = gson.fromJson(jObject.getJSONObject(key).toString(), Parking.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }

        return isString;
    }

    /**
     * Same test as isStringParking, but against LatestLocationId; being static, it needs no
     * instance.
     */
    private static boolean isString(JSONObject jObject, String key) {
        Gson gson = new Gson();
        LatestLocationId latestLocationId;
        boolean isString = true;
        try {
            latestLocationId = gson.fromJson(jObject.getJSONObject(key).toString(), LatestLocationId.class);
            isString = false;
        } catch (JSONException | IllegalStateException | JsonSyntaxException ex) {
        }
        return isString;
    }

    /**
     * Fills BASE_URL only when it is empty. An empty stored value leaves it empty, and the request
     * URL then becomes just "drivers".
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String base_url = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(base_url);
        }
    }

    /**
     * Callers can test connectivity with this before craeteDriver. The checker is recreated first
     * if the field is null.
     */
    public boolean isNetworkConnected() {
        this.networkAvailability = this.networkAvailability == null ? new NetworkAvailability(context) : networkAvailability;
        return this.networkAvailability.isNetworkAvailable();
    }

    /**
     * Errors while creating or showing the dialog are logged and swallowed, so the request still
     * proceeds without a dialog.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            // Checking isShowing keeps repeated calls from re-showing a dialog that is already
            // visible.
            if ((progress != null) && (!progress.isShowing())) {
                progress.setMessage(context.getString(R.string.please_wait));
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Can be called repeatedly. It dismisses only a dialog that exists and is showing, and any
     * exception from dismissing is printed and ignored.
     */
    private void hideProgressBar() {
        try {
            if (context != null) {
                try {
                    if (progress != null) {
                        if (progress.isShowing()) progress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
