/*
 * Turns Volley failures into ErrorModel objects and shows their messages to the user. When an
 * error body parses as JSON, the model is filled from its "error", "success" and "data" fields;
 * any other failure becomes a generic "000" model. A message appears as a toast, as a popup for
 * HTTP 499, or as a move to the Authentication screen for 401. Every display path uses one static
 * context. isNetworkConnected, the int overload of handleErrorMessage and handleSuccessMessage
 * overwrite it, so a message shows on whichever context was stored last.
 */
package in.garrinix.track_and_trace.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;

import in.garrinix.track_and_trace.Authentication;
import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.PopUpUtils;
import in.garrinix.track_and_trace.models.ErrorModel;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkErrorHandler {


    /**
     * Shared by all static display helpers and holds the context most recently stored by the
     * methods that assign it; it is null before the first such call.
     */
    private static Context context;
    /**
     * Created on the first isNetworkConnected call with that call's context, then reused for every
     * later check.
     */
    private static NetworkAvailability networkAvailability;

    /**
     * Expects a body like {"success":false,"error":{"status":"E1","message":"Bad"}}; with HTTP 400
     * that yields errorCode "E1", message "Bad", success false and httpCode 400. The "error"
     * object, its "message" and the top-level "success" are required, and if any is missing the
     * JSONException leads to the fallback model. A missing response or body also gives the
     * fallback, which toasts through the static context.
     */
    public static ErrorModel getErrorModel(VolleyError e, Context context) {
        ErrorModel errorModel = new ErrorModel();
        if (e != null && e.networkResponse != null && e.networkResponse.data != null) {
            try {
                String body = new String(e.networkResponse.data, "UTF-8");
                JSONObject jsonObject = new JSONObject(body);
                // "status" is optional; without it, errorCode keeps whatever value ErrorModel
                // starts with.
                if (jsonObject.getJSONObject("error").has("status")) {
                    String statusCode = jsonObject.getJSONObject("error").getString("status");
                    errorModel.setErrorCode(statusCode);
                }
                String errorMsg = jsonObject.getJSONObject("error").getString("message");
                boolean success = jsonObject.getBoolean("success");
                errorModel.setErrorMessage(errorMsg);
                errorModel.setSuccess(success);
                // If "data" exists but is not an object, getJSONObject throws and the whole result
                // is replaced by the "000" fallback, even though fields were already set.
                if (jsonObject.has("data") && jsonObject.getJSONObject("data").has("code")) {
                    String code = jsonObject.getJSONObject("data").getString("code");
                    errorModel.setCode(code);

                }
                // Set only when the full body parsed, so fallback models keep ErrorModel's default
                // HTTP code.
                errorModel.setHttpCode(e.networkResponse.statusCode);
            } catch (JSONException exception) {
                exception.printStackTrace();
                errorModel.setSuccess(false);
                errorModel.setErrorCode("000");
                errorModel.setErrorMessage("Something went wrong");
                showErrorMessage(errorModel.getErrorMessage());
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
                errorModel.setSuccess(false);
                errorModel.setErrorCode("000");
                errorModel.setErrorMessage("Something went wrong");
                showErrorMessage(errorModel.getErrorMessage());
            }
        } else {
            errorModel.setSuccess(false);
            errorModel.setErrorCode("000");
            errorModel.setErrorMessage("Something went wrong");
            showErrorMessage(errorModel.getErrorMessage());
        }
        return errorModel;
    }

    /**
     * Stores the context for later messages and toasts "Network Unavailable" when offline; the
     * returned value is NetworkAvailability's answer.
     */
    public static boolean isNetworkConnected(Context cont) {
        context = cont;
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(context);
        boolean isNetworkAvailable = networkAvailability.isNetworkAvailable();
        if (!isNetworkAvailable) {
            showErrorMessage("Network Unavailable");
        }
        return isNetworkAvailable;
    }

    private static void showInvalidatedPopup(final String msg) {
        new PopUpUtils(context).showInvalidImeiPopup(msg);
    }

    /**
     * Skips empty text, and msg must not be null because equals is called on it. An Activity gets
     * the ToastHelper toast built with its layout inflater. Any other non-null context gets a long
     * system Toast, and with a null context nothing appears.
     */
    private static void showErrorMessage(String msg) {
        if (!msg.equals("")) {
            if (context instanceof Activity) {
                new ToastHelper(context, ((Activity) context).getLayoutInflater()).showToast(msg);
            } else if (context instanceof AppCompatActivity) {
                new ToastHelper(context, ((AppCompatActivity) context).getLayoutInflater()).showToast(msg);
            } else {
                if (context != null) {
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        }
    }

    /**
     * Follows the same display rules as showErrorMessage.
     */
    private static void showSuccessMessage(String msg) {
        if (!msg.equals("")) {
            if (context instanceof Activity) {
                new ToastHelper(context, ((Activity) context).getLayoutInflater()).showToast(msg);
            } else if (context instanceof AppCompatActivity) {
                new ToastHelper(context, ((AppCompatActivity) context).getLayoutInflater()).showToast(msg);
            } else {
                if (context != null) {
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    /**
     * Code 499 sends the message to the invalid-IMEI popup and any other code sends it to a toast;
     * both use the stored static context.
     */
    public static void handleErrorMessage(ErrorModel errorModel, Context context) {
        if (errorModel.getHttpCode() != 499) {
            showErrorMessage(errorModel.getErrorMessage());
        } else {
            showInvalidatedPopup(errorModel.getErrorMessage());
        }
    }

    public static void handleErrorMessage(int httpCode, String errMsg, Context context) {
        // Stored first so that the popup, toast and authentication helpers below all use this
        // context.
        NetworkErrorHandler.context = context;
        switch (httpCode) {
            // 401 opens Authentication whatever the message; for the other codes, null or empty
            // messages are dropped silently.
            case 401:
                gotoAuthentication();
                break;
            case 499:
                if (errMsg != null && !errMsg.equals(""))
                    showInvalidatedPopup(errMsg);
                break;
            default:
                if (errMsg != null && !errMsg.equals(""))
                    showErrorMessage(errMsg);
                break;
        }
    }

    private void handleAuth(int httpCode, String errMsg) {
        if (httpCode != 401)
            handleErrorMessage(httpCode, errMsg, context);
        else {
            gotoAuthentication();
        }
    }

    /**
     * Finishes the current screen and then starts Authentication from it. If the context is not an
     * Activity, the cast throws before anything starts, and the exception is caught and printed.
     */
    private static void gotoAuthentication() {
        try {
            Intent intent = new Intent(context, Authentication.class);
            ((Activity) context).finish();
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A null context makes the call do nothing and leaves the stored context as it was; msg must
     * not be null.
     */
    public static void handleSuccessMessage(String msg, Context context) {
        if (context != null) {
            NetworkErrorHandler.context = context;
            if (!msg.equals(""))
                showSuccessMessage(msg);
        }
    }
}
