/*
 * Fetches per-time-slot ping frequency data for the current member organization and returns the
 * data as a raw string to a listener. Both public methods build a GET URL from the static base,
 * the organization id stored under pref_current_member_organization_id, and an end date;
 * getPingsForTrackingSource also adds a tracking source filter. A blocking progress dialog stays
 * up until one listener closes it, or is closed at once when offline. Errors with no response
 * report the network message, while unreadable replies produce no callback.
 */
package in.garrinix.track_and_trace.trips.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSlotPingsHelper {

    /**
     * Receives both outcomes; set once in the constructor.
     */
    private TimeSlotPingsListener timeSlotPingsListener;
    private ProgressDialog progress;
    /**
     * Read by both public methods for the stored organization id; opened on the my_prefs
     * preferences.
     */
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;
    private Context context;


    /**
     * The fields start null, so both checks always create instances here; the context must be able
     * to host a dialog.
     */
    public TimeSlotPingsHelper(TimeSlotPingsListener timeSlotPingsListener, Context context) {
        super();
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        this.context = context;
        this.timeSlotPingsListener = timeSlotPingsListener;
    }

    /**
     * startTime becomes the endDate query value and is appended without encoding, so it must
     * already be URL-safe. With organization id 7 and startTime T, the URL ends
     * phone-tracking/7/trip-slot-frequency-calculation?endDate=T; a missing stored id leaves an
     * empty segment, phone-tracking//trip-slot-frequency-calculation.
     */
    public void getPings(String startTime) {
        checkUrl();
        showProgressBar();
        String memberOrganizationID = storageUtils.getStringValue("pref_current_member_organization_id", "");

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + memberOrganizationID + "/trip-slot-frequency-calculation?endDate=" + startTime;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Offline, the listener gets the localized message synchronously and the request built
            // above is never queued.
            timeSlotPingsListener.onTimeSlotPingsFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }


    /**
     * Same as getPings with &trackingSourceId= appended, e.g. ...?endDate=T&trackingSourceId=S;
     * neither value is encoded.
     */
    public void getPingsForTrackingSource(String startTime, String trackingSource) {
        checkUrl();
        showProgressBar();
        String memberOrganizationID = storageUtils.getStringValue("pref_current_member_organization_id", "");

        String url = PrivateExchange.BASE_URL + "phone-tracking/" + memberOrganizationID + "/trip-slot-frequency-calculation?endDate=" + startTime+"&trackingSourceId="+trackingSource;
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new AddCredentialsResponseListener(), new AddCredentialsErrorListener(), url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            timeSlotPingsListener.onTimeSlotPingsFailed(context.getString(R.string.error_network_unavailable));
            hideProgressBar();
        }
    }


    /**
     * Must run first, because the URL is built directly from the static base; an empty stored
     * value leaves it empty.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
    }


    /**
     * Creates the NetworkAvailability on demand if it is null, then asks for current availability.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Shows the dialog only when it is not already visible, so the two public methods can share
     * it; failures are printed and logged through PrivateExchange.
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
        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    /**
     * Dismiss errors are swallowed so the listeners always reach their callbacks.
     */
    private void hideProgressBar() {
        try {
            if (context != null)
                try {
                    if (progress != null && progress.isShowing())
                        progress.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class AddCredentialsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The dialog is hidden first. Without a response body, the method returns; without a
            // network response at all, the network error message is passed to the callback first.
            hideProgressBar();
            if (error == null
                    || error.networkResponse == null
                    || error.networkResponse.data == null) {
                // A response present with a null body falls through to the return with no
                // callback.
                if (timeSlotPingsListener != null && (error == null || error.networkResponse == null)) {
                    timeSlotPingsListener.onTimeSlotPingsFailed(context.getString(R.string.error_network_unavailable));
                }
                return;
            }
            try {
                // Any exception here, including one thrown by the listener's own failure handler,
                // is printed and sent to PrivateExchange.logException rather than propagated.
                String body = new String(error.networkResponse.data, "UTF-8");
                if (timeSlotPingsListener != null) {
                    timeSlotPingsListener.onTimeSlotPingsFailed(body);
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
    }

    /**
     * Requires success to be a boolean or a value JSONObject can coerce to one. data is read with
     * getString, so an object or array value arrives as its JSON text for the listener to parse.
     * Success without data produces no callback, and a missing success or error_message throws
     * JSONException, which is only printed.
     */
    public class AddCredentialsResponseListener implements Response.Listener {
        @Override
        public void onResponse(Object response) {
            hideProgressBar();
            JSONObject loginResponse = (JSONObject) response;
            Log.d("loc ", loginResponse.toString());
            try {
                boolean success = loginResponse.getBoolean("success");
                if (success) {
                    if (loginResponse.has("data")) {
                        String data = loginResponse.getString("data");
                        if (timeSlotPingsListener != null) {
                            timeSlotPingsListener.onTimeSlotPingsSuccess(data);
                        }
                    }
                } else {
                    String errorMessage = loginResponse.getString("error_message");
                    if (timeSlotPingsListener != null) {
                        timeSlotPingsListener.onTimeSlotPingsFailed(errorMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * onTimeSlotPingsSuccess receives the data value as text, not parsed.
     */
    public interface TimeSlotPingsListener {
        void onTimeSlotPingsSuccess(String data);

        void onTimeSlotPingsFailed(String errorMsg);
    }
}
