/*
 * Sends the account password calls to the app's backend: asking for an OTP by phone, resetting or
 * setting up a password with that OTP, and changing the password directly. Each public call first
 * runs checkUrl so PrivateExchange.BASE_URL is filled from the "my_prefs" store, then builds a
 * Volley request through the PrivateExchange singleton and queues it only when NetworkErrorHandler
 * sees a connection. Results go to one of three callback interfaces, and each constructor sets
 * just one of them, so requestOtp needs the requestOtp constructor, resetPassword and
 * setupPassword need the resetPassword one, and updatePassword needs the UpdatePasswordResult one.
 * Failures found on the device or in a response body use code -1, while Volley errors pass the
 * code from ErrorModel.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.ErrorModel;
import in.garrinix.track_and_trace.models.PasswordReset;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordHelper {
    private UpdatePasswordResult callback;
    private Context context;
    private NetworkAvailability networkAvailability;
    private StorageUtils storageUtils;
    /**
     * Set only by the resetPassword constructor and shared by resetPassword and setupPassword,
     * which report the same way.
     */
    private resetPassword resetPasswordCallback;
    private requestOtp requestOtpCallback;



    /**
     * Sets just the update callback and context; networkAvailability stays null until
     * isNetworkConnected creates it on demand.
     */
    public ResetPasswordHelper(UpdatePasswordResult callback, Context context, int required) {
        this.callback = callback;
        this.context = context;
    }

    public ResetPasswordHelper(requestOtp callback, Context context) {
        this.requestOtpCallback = callback;
        this.context = context;
        this.networkAvailability = new NetworkAvailability(context);
    }

    public ResetPasswordHelper(resetPassword callback, Context context) {
        this.resetPasswordCallback = callback;
        this.context = context;
        this.networkAvailability = new NetworkAvailability(context);
        this.storageUtils = new StorageUtils(context, "my_prefs");
    }

    public void requestOtp(String phone) {
        checkUrl();
        String baseUrl = PrivateExchange.BASE_URL;
        // The phone is URL-encoded so characters with meaning in a query survive, e.g. "+1 555" is
        // sent as "%2B1+555".
        String url = baseUrl + "users/password/reset?phone=" + encodeQueryValue(phone);
        JsonObjectRequest getRequest = PrivateExchange.getmInstance().GET_RequestNoAuthentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getBoolean throws when "success" is missing or not a boolean, which lands in
                    // the catch and gives the same -1 failure as an explicit false.
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        requestOtpCallback.onRequestOtpSuccess();
                    } else {
                        requestOtpCallback.onRequestOtpFailure(-1, "Request failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestOtpCallback.onRequestOtpFailure(-1, "Request failed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // ErrorModel supplies both the HTTP code and a readable message, so the callback
                // gets server codes here instead of -1.
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                requestOtpCallback.onRequestOtpFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url);

        // The offline message comes from a string resource, so it follows the device language.
        if (NetworkErrorHandler.isNetworkConnected(context))
            PrivateExchange.getmInstance().getmRequestQueue().add(getRequest);
        else
            requestOtpCallback.onRequestOtpFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * The phone is stored in the PasswordReset username field, so the backend identifies the
     * account by phone number.
     */
    public void resetPassword(String otp, String password, String phone) {
        checkUrl();
        String baseUrl = PrivateExchange.BASE_URL;
        String url = baseUrl + "users/password/validate";
        PasswordReset passwordReset = new PasswordReset();
        passwordReset.setOtp(otp);
        passwordReset.setPassword(password);
        passwordReset.setUsername(phone);
        Gson gson = new Gson();
        JSONObject postJson = null;
        try {
            // Gson writes the model to JSON text, which is parsed back into a JSONObject because
            // the PUT request helper takes a JSONObject body.
            postJson = new JSONObject(gson.toJson(passwordReset));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest postRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        resetPasswordCallback.onResetPasswordSuccess();
                    } else {
                        resetPasswordCallback.onResetPasswordFailure(-1, "Request failed");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    resetPasswordCallback.onResetPasswordFailure(-1, "Request failed");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                resetPasswordCallback.onResetPasswordFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url, postJson);

        if (NetworkErrorHandler.isNetworkConnected(context))
            PrivateExchange.getmInstance().getmRequestQueue().add(postRequest);
        else
            resetPasswordCallback.onResetPasswordFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Sends only the new password with no OTP, through PUT_Request rather than the
     * no-authorization variant used by setupPassword.
     */
    public void updatePassword(String password) {
        checkUrl();
        String baseUrl = PrivateExchange.BASE_URL;
        String url = baseUrl + "users/password";
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest putRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not inspected: any reply Volley treats as success shows the
                // toast and then reports success.
                Toast.makeText(context, "Password reset Success", Toast.LENGTH_SHORT).show();
                callback.onPasswordUpdateSuccess();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                callback.onPasswordUpdateFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url, postJson);
        if (NetworkErrorHandler.isNetworkConnected(context))
            PrivateExchange.getmInstance().getmRequestQueue().add(putRequest);
        else
            callback.onPasswordUpdateFailure(-1, "Network Unavailable");
    }

    /**
     * Uses the OTP validation endpoint with the no-authorization PUT and reports through the
     * resetPassword callback, so it needs that constructor just like resetPassword.
     */
    public void setupPassword(String otp, String password, String username) {
        checkUrl();
        String baseUrl = PrivateExchange.BASE_URL;
        String url = baseUrl + "users/validate-otp";
        // the password travels in the body, so it stays out of URLs that servers and proxies log
        JSONObject body = new JSONObject();
        try {
            // JSONObject.put returns the same object, so the three fields are added in one chained
            // statement.
            body.put("phone", username).put("otp", otp).put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest putRequest = PrivateExchange.getmInstance().PUT_RequestNoAuthorization(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess) {
                        resetPasswordCallback.onResetPasswordSuccess();
                    } else {
                        resetPasswordCallback.onResetPasswordFailure(-1, "Request failed");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetPasswordCallback.onResetPasswordFailure(-1, "Request failed");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorModel errorModel = NetworkErrorHandler.getErrorModel(error, context);
                resetPasswordCallback.onResetPasswordFailure(errorModel.getHttpCode(), errorModel.getErrorMessage());
            }
        }, url, body);
        if (NetworkErrorHandler.isNetworkConnected(context))
            PrivateExchange.getmInstance().getmRequestQueue().add(putRequest);
        else
            resetPasswordCallback.onResetPasswordFailure(-1, context.getString(R.string.error_network_unavailable));
    }

    /**
     * Shared by query-string builders so every value is percent-encoded in UTF-8.
     */
    private static String encodeQueryValue(String value) {
        // String.valueOf turns a null phone into the text "null", which is then encoded and sent
        // instead of throwing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the raw text so a request is still built if the charset lookup ever
            // fails.
            return text;
        }
    }

    /**
     * Runs before every call because BASE_URL is a static that can be empty, e.g. after the
     * process restarts; it restores the value saved under "pref_base_url".
     */
    private void checkUrl() {
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils prefs = new StorageUtils(context, "my_prefs");
            String baseUrl = prefs.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    //Network Availability
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * Implemented by the caller of updatePassword; Code is -1 when the device is offline.
     */
    public interface UpdatePasswordResult {
        void onPasswordUpdateSuccess();
        void onPasswordUpdateFailure(int Code, String Message);
    }

    /**
     * Shared by resetPassword and setupPassword; Code is -1 for offline, unreadable or
     * unsuccessful replies.
     */
    public interface resetPassword {
        void onResetPasswordSuccess();
        void onResetPasswordFailure(int Code, String Message);
    }

    /**
     * Reports the OTP request; Code is -1 for offline, unreadable or unsuccessful replies,
     * otherwise the HTTP code.
     */
    public interface requestOtp {
        void onRequestOtpSuccess();
        void onRequestOtpFailure(int Code, String Message);
    }
}
