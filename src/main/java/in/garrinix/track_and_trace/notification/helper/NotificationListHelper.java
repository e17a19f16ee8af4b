/*
 * Fetches one page of up to 20 notifications from the server, starting at the skip offset given to
 * the constructor, and stores them in the shared list held by PrivateExchange. getData shows a
 * progress dialog, builds an authenticated GET through PrivateExchange, and queues it only when
 * the network is available. Both Volley listeners dismiss the dialog and then report through
 * NotificationCallBack. With a count above zero the page is appended to the list already stored;
 * with zero it replaces that list.
 */
package in.garrinix.track_and_trace.notification.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.notification.Notification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListHelper {

    Context context;
    /**
     * Skip offset sent with the request. It is fixed for the life of this helper, so fetching a
     * later page needs a new instance.
     */
    private int count;

    private ProgressDialog progress;
    private NetworkAvailability networkAvailability;

    NotificationCallBack callBack;

    /**
     * Failures carry -1 for a false success flag or a JSON parse error, and otherwise the HTTP
     * code that NetworkErrorHandler extracts.
     */
    public interface NotificationCallBack {
        void OnNotificationSuccess();

        void OnNotificationFailure(int errorCode, String errorMessage);
    }

    public NotificationListHelper(Context context, NotificationCallBack callBack, int count) {
        this.context = context;
        this.callBack = callBack;
        this.count = count;
    }

    public void getData() {
        showProgressBar();

        // For example, a count of 40 requests "users/notifications/all?skip=40&limit=20", which is
        // the third page of 20.
        String url = PrivateExchange.getBaseUrl() + "users/notifications/all?skip=" + count + "&limit=20";
        RequestQueue requestQueue = PrivateExchange.getmInstance().getmRequestQueue();
        JsonObjectRequest jsonObjectReq = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject mResponse) {

                Log.d("response", mResponse.toString());
                // The dialog is dismissed before parsing, so it closes even when parsing throws.
                hideProgressBar();
                try {
                    boolean success = mResponse.getBoolean("success");
                    // When success is false, the failure callback fires.
                    if (success) {
                        // getJSONArray throws JSONException when "data" is missing or is not an
                        // array, and that case is reported as "Parse Error".
                        JSONArray array = mResponse.getJSONArray("data");
                        Gson gson = new Gson();
                        if (array != null) {
                            ArrayList<Notification> temp = new ArrayList<>();
                            // Paging merge: with count 20 and 20 stored items, a page of 20 gives
                            // a list of 40. With count 0, earlier pages are dropped and only this
                            // page is kept.
                            if (count > 0) {
                                if (PrivateExchange.getNotificationList() != null && PrivateExchange.getNotificationList().size() > 0) {
                                    temp.addAll(PrivateExchange.getNotificationList());
                                }
                            }
                            for (int i = 0; i < array.length(); i++) {
                                temp.add(gson.fromJson(array.get(i).toString(), Notification.class));
                            }
                            // A new list object is stored, not the previous list mutated.
                            PrivateExchange.setNotificationList(temp);
                        }
                        // Fires only after the merged list has been stored, so the success handler
                        // sees the new data.
                        callBack.OnNotificationSuccess();
                    } else {
                        callBack.OnNotificationFailure(-1, "Request Failed");
                    }
                } catch (JSONException e) {
                    callBack.OnNotificationFailure(-1, "Parse Error");
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressBar();
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callBack.OnNotificationFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);

        // When offline, the request is built but never queued and the dialog is hidden. Neither
        // callback is called in this case.
        if (isNetworkConnected()) {
            requestQueue.add(jsonObjectReq);
        } else {
            hideProgressBar();
        }
    }

    /**
     * NetworkAvailability is created on the first call and reused on later calls.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * The dialog is created once and reused by later calls on this helper. Any exception from
     * creating or showing it is logged, not thrown, so getData still goes on to build the request.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage("Please Wait");
                progress.show();
            }
        } catch (Exception e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only when the dialog is showing, so repeated calls do nothing extra.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }
}
