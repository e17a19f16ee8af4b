/*
 * Lets the user set a new password and then logs them in. A valid password and confirmation, sent
 * from the save button or the Enter key on the confirm field, go to
 * ResetPasswordHelper.updatePassword. On success, LoginHelper.checkSelf runs, and its onSuccess
 * sends any stored FCM token, finishes the host activity and opens BottomSheetNavigationActivity.
 * Failures from either helper are shown through NetworkErrorHandler. A shared ProgressDialog
 * covers the network steps, and Cancel simply finishes the activity. This class extends the
 * platform android.app.Fragment rather than the androidx one.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.LoginHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.ResetPasswordHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOrSetupFragment extends Fragment implements LoginHelper.onLogin, ResetPasswordHelper.resetPassword, ResetPasswordHelper.UpdatePasswordResult {

    private View view;
    private static final String TAG = "LoginOrSetupFragment";
    private ProgressDialog progress;
    private EditText otp;
    private EditText password;
    private Button savePassword;
    private Button cancelPassword;
    private EditText confirmPassword;
    private boolean canLogin;
    private Context context;
    private StorageUtils storageUtils;
    private String otpText;
    private String passwordText;
    private String confirmPasswordText;
    private String mobileNumberText;

    public LoginOrSetupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_reset_password, container, false);
        context = getActivity();
        // This store uses StorageUtils' one-argument constructor. checkUrl and sendFCMToServer
        // each open their own "my_prefs" store instead of using this field.
        storageUtils = new StorageUtils(context);
        this.bindViews();
        this.bindListeners();
        return view;
    }


    private void bindViews() {
        this.otp = view.findViewById(R.id.otpEditText);
        this.password = view.findViewById(R.id.newPasswordEditText);
        this.confirmPassword = view.findViewById(R.id.confirmPasswordEditText);
        this.savePassword = view.findViewById(R.id.savePasswordButton);
        this.cancelPassword = view.findViewById(R.id.cancelPasswordButton);
    }

    /**
     * Hides the password, confirmation and cancel controls and relabels the save button "SUBMIT",
     * which leaves only the OTP field and the button visible.
     */
    private void renderLoginView() {
        this.confirmPassword.setVisibility(View.GONE);
        this.password.setVisibility(View.GONE);
        this.cancelPassword.setVisibility(View.GONE);
        this.savePassword.setText("SUBMIT");
    }

    private void bindListeners() {
        this.savePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields()) {
                    if (v != null) {
                        // The keyboard is closed with the clicked view's window token before the
                        // dialog covers the screen.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    showProgressBar();
                    // The helper is built with 1 as its third argument. The result returns through
                    // onPasswordUpdateSuccess or onPasswordUpdateFailure.
                    new ResetPasswordHelper(LoginOrSetupFragment.this, context, 1).updatePassword(password.getText().toString());
                }
            }
        });

        // Enter is consumed on key down and key up; submission runs only on
        // ACTION_DOWN, so one press sends one request.
        this.confirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false for other keys lets the EditText handle normal typing.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("keyListener","key");
                    if(validateFields())
                    {
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        showProgressBar();
                        new ResetPasswordHelper(LoginOrSetupFragment.this, context,1).updatePassword(password.getText().toString());
                    }
                }

                return true;
            }
        });

        this.cancelPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private boolean validateFields() {
        // Every check runs, so the user sees all failures at once. Later errors on confirmPassword
        // overwrite earlier ones. For example, with "Abcdefg1" and "Abcdefg2", the password passes
        // validatePassword and the match check sets password_donot_match. With an empty password
        // and "x" as confirmation, password gets error_password_required and confirmPassword ends
        // with password_donot_match.
        boolean valid = true;
        if (password.getText().toString().length() == 0) {
            password.setError(getString(R.string.error_password_required));
            valid = false;
        }
        if (confirmPassword.getText().toString().length() == 0) {
            confirmPassword.setError(getString(R.string.error_password_required));
            valid = false;
        }
        if (!validatePassword(password.getText().toString())) {
            confirmPassword.setError(getString(R.string.password_validation));
            valid = false;
        }
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError(getString(R.string.password_donot_match));
            valid = false;
        }
        return valid;
    }

    /**
     * The password needs at least one uppercase letter, one digit and one lowercase letter, and a
     * length from 8 to 20 inclusive. "Abcdefg1" (8 chars) passes, "abcdefg1" fails with no
     * uppercase letter, and a 21-character string fails on length. Symbols are allowed but not
     * required.
     */
    public static boolean validatePassword(String password) {
        Pattern letter = Pattern.compile("[A-Z]+");
        Pattern number = Pattern.compile("[0-9]+");
        Pattern lower = Pattern.compile("[a-z]+");

        Matcher hasLetter = letter.matcher(password);
        Matcher hasNumber = number.matcher(password);
        Matcher hasLower = lower.matcher(password);

        return hasLetter.find() &&
                hasNumber.find() &&
                hasLower.find() &&
                password.length() >= 8 &&
                password.length() <= 20;
    }

    @Override
    public void onResetPasswordSuccess() {
        try{

            // The guard skips work when the callback arrives after detach, where getString would
            // throw IllegalStateException. The catch logs any that still occur.
            if (getActivity() != null && isAdded()) {
                Toast.makeText(context, getString(R.string.reset_success), Toast.LENGTH_LONG).show();
                getActivity().finish();
            }
        }catch (IllegalStateException exception)
        {
            PrivateExchange.getmInstance().logException(exception);
        }

    }

    @Override
    public void onResetPasswordFailure(int errorCode, String errorMessage) {
        try{

            if (getActivity() != null && isAdded()) {
                NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, context);
            }
        }catch(IllegalStateException exp){
            PrivateExchange.getmInstance().logException(exp);
        }
    }

    private void initServices() {
    }

    private void saveStateData() {
        Log.d("done","done");
    }

    /**
     * Reads the whole "state.json" asset in one read, into a buffer sized by available(), and
     * decodes it as UTF-8. It returns null on IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("state.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch(IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void checkUrl() {
        // When the static base URL is empty, the value saved under pref_base_url is used instead.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
            String baseUrl = storageUtils.getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(baseUrl);
        }
    }

    private void sendFCMToServer() {
        StorageUtils storageUtils = new StorageUtils(context, "my_prefs");
        String fcmToken = storageUtils.getStringValue("pref_fcm_token", null);

        // When no token has been saved, no request is made.
        if (fcmToken == null)
            return;
        Log.d("fcm","FCM token found");
        JSONObject params = new JSONObject();
        try {
            params.put("fcmToken", fcmToken);
        } catch (JSONException e) {
            // Do Nothing
        }
        // The base URL has to be set before it is joined with the path below.
        checkUrl();

        // Sends a PUT with the body {"fcmToken": token}. The listeners only log the outcome, so a
        // failure does not affect the login flow.
        String url = PrivateExchange.getBaseUrl() + "users/update-fcm";
        JsonObjectRequest registerRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
                                                                                           @Override
                                                                                           public void onResponse(JSONObject response) {
                                                                                               Log.e(TAG, "Successfully updated FCM token");
                                                                                           }
                                                                                       }, new Response.ErrorListener() {
                                                                                           @Override
                                                                                           public void onErrorResponse(VolleyError error) {
                                                                                               Log.e(TAG, error.toString());
                                                                                           }
                                                                                       },
                url,
                params);
        PrivateExchange.getmInstance().getmRequestQueue().add(registerRequest);

    }

    @Override
    public void showSnack(String s) {
        // The server code "invalid_grant" is replaced with the localized invalid_credentials text.
        // Any other string is shown as given.
        switch (s) {
            case "invalid_grant":
                s = getResources().getString(R.string.invalid_credentials);
                break;
            default:
                break;
        }
        final Snackbar snackbar = Snackbar.make(view, s, Snackbar.LENGTH_LONG);
        // The snackbar is final so its OK action can dismiss it.
        snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    @Override
    public void showProgressBar() {
        // Unlike LoginFragment's version, this one has no try/catch, so getResources() throws if
        // the fragment is detached.
        if (this.progress == null) {
            this.progress = new ProgressDialog(this.context);
            this.progress.setCanceledOnTouchOutside(false);
        }
        if (this.progress != null) {
            this.progress.setMessage(getResources().getString(R.string.login_progress));
            this.progress.show();
        }
    }

    @Override
    public void hideProgressBar() {
        if (this.progress != null && this.progress.isShowing()) {
            this.progress.dismiss();
        }
    }

    @Override
    public void onSuccess() {
        // The FCM token is sent before navigating away, and its request runs on the shared queue
        // independently of this fragment.
        hideProgressBar();
        sendFCMToServer();
        saveStateData();
        gotoLanding();
    }

    @Override
    public void onFailure(String s) {
        hideProgressBar();
    }

    @Override
    public void onFailure() {
        hideProgressBar();
    }

    @Override
    public void showOrganizationSelectorPopup() {
        // Sends the FCM token like onSuccess, but stays on this screen and does not hide the
        // dialog.
        initServices();
        sendFCMToServer();
        saveStateData();
        getFragmentManager();
    }

    private void gotoLanding() {
        initServices();
        Intent i = new Intent(context, BottomSheetNavigationActivity.class);
        hideProgressBar();

        // finish() only schedules teardown, so the fragment is still attached when startActivity
        // runs next.
        getActivity().finish();
        startActivity(i);
    }

    @Override
    public void onPasswordUpdateSuccess() {
        // The dialog is hidden and shown again so it stays up for the login check. checkSelf is
        // given 700, and its outcome returns through onSuccess or the onFailure methods.
        hideProgressBar();
        showProgressBar();
        new LoginHelper(this, context,700).checkSelf();
    }

    @Override
    public void onPasswordUpdateFailure(int errorCode, String errorMessage) {
        hideProgressBar();
        // This path has no isAdded() check, unlike onResetPasswordFailure.
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, context);
    }
}
