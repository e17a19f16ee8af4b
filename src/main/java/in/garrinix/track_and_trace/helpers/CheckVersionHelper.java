package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.OrganizationPreference;
import in.garrinix.track_and_trace.models.Version;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionHelper {

    private Context context;
    private CheckVersionResult callback;
    private StorageUtils storageUtils;
    private NetworkAvailability networkAvailability;

    /**
     * Creates the preference store and network checker at once, so fetchVersionCompatibility can
     * read the stored token without a null check.
     */
    public CheckVersionHelper(Context context, CheckVersionResult callback) {
        this.context = context;
        this.callback = callback;
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }

        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
    }

    private void savePreferences(OrganizationPreference preference) {
        if (storageUtils == null) {
            storageUtils = new StorageUtils(context, "my_prefs");
        }
        if (storageUtils != null) {
            if (preference.isStatus_change() != null)
                storageUtils.setValue("pref_is_manual_status", preference.isStatus_change().booleanValue());
            storageUtils.setValue("pref_show_bidder_info", preference.isBidder_information());
        }
    }

    public void fetchVersionCompatibility() {
        checkUrl();
        String url = PrivateExchange.BASE_URL + "management" + "/mobile-app-version-check";
        PackageInfo pInfo = null;
        String versionName = null, packageNameStr = null;
        // -1 marks a code that could not be read; together with a null package name it sends the
        // method to the Unable to fetch version info failure.
        int versionCode = -1;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pInfo != null) {
            versionName = pInfo.versionName;
            packageNameStr = pInfo.packageName;
            versionCode = pInfo.versionCode;
        }
        // An empty stored token falls back to FirebaseInstanceId.getToken(), which can return
        // null; org.json's put with a null value removes the key, so the body then has no
        // fcmToken.
        String fcmToken = storageUtils.getStringValue("pref_fcm_token", "");
        if (fcmToken.equalsIgnoreCase("")) {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        }
        if (packageNameStr != null && versionCode != -1) {
            JSONObject data = new JSONObject();
            try {
                data.put("packageName", packageNameStr);
                data.put("versionName", versionName);
                data.put("versionCode", versionCode);
                data.put("fcmToken", fcmToken);
            } catch (JSONException jr) {
                callback.onFetchVersionCheckFailure(-1, "Exception while creating version object");
                jr.printStackTrace();
            }
            JsonObjectRequest request = PrivateExchange.getmInstance().POST_RequestNoAuthorization(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Gson gson = new Gson();
                    try {
                        // When success is false, nothing is reported. When it is true, Gson maps
                        // the data object to Version and its flags are passed in the order force,
                        // then recommend. A missing success or data key reports JSON Exception.
                        boolean success = response.getBoolean("success");
                        if (success) {
                            Version version = gson.fromJson(response.getJSONObject("data").toString(), Version.class);
                            callback.onFetchVersionCheckSuccess(version.isForceUpgrade(), version.isRecommendUpgrade());
                        }
                    } catch (JSONException e) {
                        callback.onFetchVersionCheckFailure(-1, "JSON Exception");
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error model is used only for its HTTP code; when that code is 499, the
                    // method returns without calling the listener.
                    ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                    if (errorModel.getHttpCode() != 499) {
                        try {
                            // A response without a body, as with a timeout or no connection,
                            // reports the generic Something failed message.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                String errorResponse = new String(error.networkResponse.data, "UTF-8");
                                JSONObject errorJsonResp = new JSONObject(errorResponse);
                                // The body is parsed as JSON before this status check, so a 401
                                // with a non-JSON body reports JSON Exception rather than
                                // authFail.
                                if (error.networkResponse.statusCode == 401) {
                                    callback.onFetchVersionCheckFailure(401, "authFail");
                                } else {
                                    // A 500 carrying "Invalid App Version" reports success with
                                    // both flags false, and no failure is reported for it.
                                    if (error.networkResponse.statusCode == 500) {
                                        JSONObject errorJsonObj = errorJsonResp.getJSONObject("error");
                                        String errorMsg = errorJsonObj.getString("message");
                                        if (errorMsg.equalsIgnoreCase("Invalid App Version")) {
                                            callback.onFetchVersionCheckSuccess(false, false);
                                            return;
                                        }
                                    }
                                    // Every other status, including a 500 with a different
                                    // message, reports error.message with code -1; for example a
                                    // 403 with body {"error":{"message":"X"}} reports (-1, "X").
                                    JSONObject errorJsonObj = errorJsonResp.getJSONObject("error");
                                    String errorMsg = errorJsonObj.getString("message");
                                    callback.onFetchVersionCheckFailure(-1, errorMsg);
                                }
                            } else {
                                callback.onFetchVersionCheckFailure(-1, "Something failed");
                            }
                        } catch (JSONException e) {
                            callback.onFetchVersionCheckFailure(-1, "JSON Exception");
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            callback.onFetchVersionCheckFailure(-1, "Unsupported Exception");
                            e.printStackTrace();
                        }
                    }
                }
            }, url, data);

            // The request object is built even when offline; this check only keeps it off the
            // queue and reports the failure.
            if (!isNetworkConnected()) {
                callback.onFetchVersionCheckFailure(-1, "Network Unavailable");
                return;
            }
            PrivateExchange.getmInstance().getmRequestQueue().add(request);
        } else {
            callback.onFetchVersionCheckFailure(-1, "Unable to fetch version info");
        }
    }

    /**
     * Runs before the endpoint path is joined onto BASE_URL, so the saved preference supplies the
     * host when nothing set it earlier.
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(context, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }

    public interface CheckVersionResult {
        void onFetchVersionCheckSuccess(boolean forceUpgrade, boolean recommendedUpdate);

        void onFetchVersionCheckFailure(int errorCode, String errorMessage);
    }

    /**
     * Public, and recreates the checker if it is null, although the constructor already sets it.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

}
