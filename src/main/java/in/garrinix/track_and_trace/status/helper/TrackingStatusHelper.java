/*
 * Fetches the trip tracking status list from the server's trips/get-status endpoint and hands it
 * to a TrackingStatusCallBack. getData restores the base URL from preferences if it is empty,
 * shows a progress dialog, builds an authenticated Volley GET request, and queues it only when the
 * network is available; otherwise it reports failure with code -1 at once. The response listener
 * merges the first data element's consent array and the second element's tracking array into one
 * list, tagging each entry with its type. Every path through getData and its listeners hides the
 * progress dialog.
 */
package in.garrinix.track_and_trace.status.helper;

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
import in.garrinix.track_and_trace.status.model.TrackingStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingStatusHelper {

    private Context context;
    private StorageUtils storageUtils;
    /**
     * Created lazily on the first showProgressBar and reused after that, so one helper never has
     * more than one dialog.
     */
    private ProgressDialog progress;
    private TrackingStatusCallBack callback;
    private NetworkAvailability networkAvailability;

    /**
     * The context is kept for building the ProgressDialog and reading strings, so it should be one
     * that can show a dialog.
     */
    public TrackingStatusHelper(TrackingStatusCallBack callback, Context context) {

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
     * Results arrive asynchronously through the callback given to the constructor, not as a return
     * value.
     */
    public void getData() {

        // Must run before the URL is built below, because BASE_URL is read on the next lines.
        checkUrl();

        showProgressBar();

        String URL = PrivateExchange.BASE_URL + "trips/get-status";
        // Only builds the request with its two listeners; nothing is sent until it is added to the
        // request queue further down.
        JsonObjectRequest jr = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Hiding first closes the dialog even when the parsing below throws.
                hideProgressBar();
                try {
                    // getBoolean throws JSONException when success is missing, which lands in the
                    // catch; when success is false or data is absent, neither callback is called.
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            ArrayList<TrackingStatus> trackingStatusArrayList = new ArrayList<>();
                            Gson gson = new Gson();

                            // The data array is read by position: index 0 is expected to hold
                            // consent and index 1 tracking. For example, a data array of length 1
                            // yields only consent entries.
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {

                                JSONObject consentObject = dataArray.getJSONObject(0);

                                // The instanceof check skips a consent value that is null, a
                                // string or an object instead of letting getJSONArray throw.
                                if (consentObject.has("consent") && consentObject.get("consent") instanceof JSONArray) {

                                    JSONArray consentArray = consentObject.getJSONArray("consent");

                                    if (consentArray.length() > 0) {
                                        for (int i = 0; i < consentArray.length(); i++) {

                                            // Gson maps each element onto TrackingStatus, and the
                                            // type tag is set afterwards so callers can tell the
                                            // groups apart; consent entries always come before
                                            // tracking entries in the list.
                                            TrackingStatus trackingStatus = gson.fromJson(consentArray.getJSONObject(i).toString(), TrackingStatus.class);
                                            trackingStatus.setType("consent");
                                            trackingStatusArrayList.add(trackingStatus);


                                        }
                                    }

                                }
                            }

                            if (dataArray.length() > 1) {

                                JSONObject trackingObject = dataArray.getJSONObject(1);

                                if (trackingObject.has("tracking") && trackingObject.get("tracking") instanceof JSONArray) {

                                    JSONArray trackingArray = trackingObject.getJSONArray("tracking");

                                    if (trackingArray.length() > 0) {
                                        for (int i = 0; i < trackingArray.length(); i++) {

                                            TrackingStatus trackingStatus = gson.fromJson(trackingArray.getJSONObject(i).toString(), TrackingStatus.class);
                                            trackingStatus.setType("tracking");
                                            trackingStatusArrayList.add(trackingStatus);

                                        }
                                    }

                                }
                            }


                            // Called with an empty list when neither array has entries.
                            callback.onTrackingStatusSuccess(trackingStatusArrayList);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, so the caller gets no callback in this
                    // case.
                    e.printStackTrace();
                    hideProgressBar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                try {
                    // The failure callback fires only when the server sent a response body; errors
                    // with no networkResponse, such as a timeout, just dismiss the dialog.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        new String(error.networkResponse.data, "UTF-8");

                        // NetworkErrorHandler turns the Volley error into an ErrorModel carrying
                        // the HTTP code and message passed on below.
                        ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                        callback.onTrackingStatusFailed(errorModel.getHttpCode(), errorModel.getErrorMessage());
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                    PrivateExchange.getmInstance().logException(e);
                } catch (NullPointerException e) {
                    e.printStackTrace();

                    PrivateExchange.getmInstance().logException(e);
                } catch (Exception e) {
                    e.printStackTrace();

                    PrivateExchange.getmInstance().logException(e);
                }


            }
        }, URL);


        // The network check comes after the dialog is shown, so the offline branch must hide it
        // itself.
        if (isNetworkConnected()) {
            // Adding request to request queue
            PrivateExchange.getmInstance().getmRequestQueue().add(jr);
        } else {
            // -1 stands for no HTTP status, since no request was made.
            callback.onTrackingStatusFailed(-1, context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }


    }


    /**
     * Returns true when the value under key cannot be read as a JSON object or mapped to Parking
     * by Gson, for example when the key is missing or holds a plain string; returns false when
     * mapping succeeds.
     */
    private boolean isStringParking(JSONObject jsonObject, String key) {
        boolean isString = false;
        Gson gson = new Gson();
        try {
            gson.fromJson(jsonObject.getJSONObject(key).toString(),
                    Parking.class);
        } catch (JsonSyntaxException ex) {
            isString = true;
        } catch (JSONException ex) {
            isString = true;
        } catch (IllegalStateException ex) {
            isString = true;
        }
        return isString;
    }

    /**
     * Same test as isStringParking, but maps the value onto LatestLocationId; being static it
     * needs no helper instance.
     */
    private static boolean isString(JSONObject jsonObject, String key) {
        boolean isString = false;
        Gson gson = new Gson();
        try {
            gson.fromJson(jsonObject.getJSONObject(key).toString(), LatestLocationId.class);
        } catch (JsonSyntaxException ex) {
            isString = true;

        } catch (JSONException ex) {
            isString = true;
        } catch (IllegalStateException ex) {
            isString = true;
        }
        return isString;
    }

    /**
     * Runs only when BASE_URL is empty and reloads it from the pref_base_url preference; if that
     * preference is absent, the base URL stays empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {

            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            PrivateExchange.setBaseUrl(storageUtils.getStringValue("pref_base_url", ""));
        }
    }

    /**
     * Exactly one of these methods is called per getData, except in the no-callback cases noted in
     * the listeners.
     */
    public interface TrackingStatusCallBack {

        void onTrackingStatusSuccess(ArrayList<TrackingStatus> trackingStatusArrayList);

        void onTrackingStatusFailed(int errorCode, String errorMessage);

    }

    /**
     * Recreates the checker if it is missing, so this works even if the constructor's instance was
     * never set.
     */
    public boolean isNetworkConnected() {

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }

        return networkAvailability.isNetworkAvailable();

    }


    /**
     * The isShowing guard keeps a second getData call from showing the dialog twice; touching
     * outside does not cancel it, and any exception from show is logged rather than thrown.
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
     * Dismisses only a showing dialog and swallows any exception, so a dismiss failure never stops
     * the listener that called it.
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


}
