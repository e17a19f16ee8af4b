/*
 * Requests a downloadable document from the server for a tracking id, trip id or device id, and
 * reports the result to one DownLoadDocCallback. Each public download method first makes sure the
 * shared PrivateExchange.BASE_URL has a value, builds a GET URL, and asks PrivateExchange for an
 * authenticated JsonObjectRequest. Every method uses a new DownLoadSuccessListener for success, so
 * every endpoint is read the same way. A request is queued only when isNetworkConnected reports a
 * network; otherwise the failure callback runs at once, inside the call. Server and transport
 * errors go through NetworkErrorHandler into an ErrorModel, whose code and message reach the same
 * failure callback.
 */
package in.garrinix.track_and_trace.dashboard.helper;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context and one callback for its whole lifetime. Each download method reports to that
 * callback, and its arguments do not say which method issued the request.
 */
public class FetchDocumentsHelper {
    private String organizationId;
    private String parentDirectoryId;
    private Context context;
    /**
     * Created lazily by isNetworkConnected on first use and reused after that.
     */
    private NetworkAvailability networkAvailability;
    /**
     * Must be non-null: every outcome, including the offline case, calls it directly with no
     * check.
     */
    private DownLoadDocCallback callback;

    /**
     * Only stores the context and callback; nothing is requested until a download method is
     * called.
     */
    public FetchDocumentsHelper(Context context, DownLoadDocCallback callback) {

        this.context = context;
        this.callback = callback;
    }

    /**
     * Downloads the phone-tracking export for one tracking id. The id is placed into the path
     * unencoded, so it must already be URL-safe. Example: trackingId "T1" gives BASE_URL followed
     * by "phone-tracking/T1/tracking-download" and the deviceType query.
     */
    public void downLoad(String trackingId) {
        // Must run before the URL is built, because the next line reads BASE_URL; an empty value
        // there would leave only the path.
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/tracking-download?deviceType=andriod ";

        // The request object is built before the connectivity check, so it exists even when it is
        // never queued and no listener on it ever fires.
        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                // Each level is checked because a VolleyError raised before any reply, such as a
                // timeout or no connection, carries no networkResponse.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The callback receives the code and message mapped by NetworkErrorHandler, not
                // the raw response body.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        // Connectivity is checked only when queuing; if the connection drops afterwards, the
        // outcome comes through onErrorResponse instead.
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            // Runs synchronously before downLoad returns, while the queued outcomes arrive later
            // from the request queue.
            callback.ondownLoadFailure(-1, "");
        }
    }
    /**
     * Same flow as downLoad against the eta path for the tracking id. Because it shares
     * DownLoadSuccessListener, its response must also carry "file" and "resultBlobName".
     */
    public void downLoadETA(String trackingId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "eta/" + trackingId + "/withInTime-download?deviceType=andriod ";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }
    /**
     * Takes a trip id rather than a tracking id and requests that trip's active-vehicles export;
     * the error and offline handling match downLoad.
     */
    public void downLoadActVeh(String tripId){
        checkUrl();
        String url = PrivateExchange.BASE_URL + "trips/"+tripId+"/active-vehicles-download?deviceType=andriod ";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }
    /**
     * Keyed by device id; requests the ideal-time export for that one device and reports through
     * the same callback.
     */
    public void downLoadIdealTime(String deviceId){
        checkUrl();
        String url = PrivateExchange.BASE_URL + "devices/"+deviceId+"/ideal-time-download?deviceType=andriod ";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }
    /**
     * Requests the same phone-tracking export path as downLoad for the given tracking id, with
     * identical success, error and offline handling.
     */
    public void downLoadAwaiting(String trackingId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/tracking-download?deviceType=andriod";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }

    /**
     * Builds the same URL as downLoad, so for the same id it gets the same response and callback
     * outcome.
     */
    public void downLoadTripTransit(String trackingId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/tracking-download?deviceType=andriod ";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }
    /**
     * Also targets the phone-tracking export path and reports through onDownLoadSuccess with file
     * content, like the other methods.
     */
    public void downLoadAlertsCount(String trackingId) {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "phone-tracking/" + trackingId + "/tracking-download?deviceType=andriod ";

        JsonObjectRequest request = PrivateExchange.getmInstance().GET_RequestWithAuthentication(new DownLoadSuccessListener(), new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String responseBody = null;
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.data != null) {
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();

                            } catch (NullPointerException e) {
                                e.printStackTrace();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.ondownLoadFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);
        if (isNetworkConnected()) {
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.ondownLoadFailure(-1, "");
        }
    }

    /**
     * Reads the stored base URL only while BASE_URL is empty. The value comes from the "my_prefs"
     * key "pref_base_url". A missing preference yields an empty string, which is passed to
     * setBaseUrl unchanged, so URLs then start with the path alone.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils obj = new StorageUtils(context, "my_prefs");
            String url = obj.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(url);
        }
    }

    /**
     * Parses every successful download response. Each endpoint must therefore return a JSON object
     * with both "file" and "resultBlobName" as strings.
     */
    private class DownLoadSuccessListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // getString throws JSONException if either key is missing. The exception is only
                // printed, so neither onDownLoadSuccess nor ondownLoadFailure runs for that
                // response.
                String file = response.getString("file");
                String fileName = response.getString("resultBlobName");

                // The type argument is always empty from this helper. The "file" value is passed
                // as the docBase64 argument.
                callback.onDownLoadSuccess(file, "", fileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success carries the Base64 file content, an empty type and the blob name. Failure carries -1 with an
     * empty message when offline, otherwise the mapped HTTP code and message.
     */
    public interface DownLoadDocCallback {
        void onDownLoadSuccess(String docBase64, String type, String fileName);

        void ondownLoadFailure(int responseCode, String message);
    }

    /**
     * Public so callers can check connectivity themselves. The NetworkAvailability instance is
     * created once, but it is asked again on every call rather than caching the answer.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }


}
