/*
 * Collects a mobile number and asks LoginHelper to send a one-time code for it; when the code is
 * sent, this fragment hands the number to EnterOtpFragment in the authentication container.
 * Sign-in starts from the button or from the Enter key reported by the CustomEditText, and both
 * paths run rememberMe() and then signIn(). One ProgressDialog is shown before the request and
 * hidden in the success and failure callbacks. onSuccess copies server settings from
 * ApiConstants.URL_LOCAL into PrivateExchange's static state before it opens
 * BottomSheetNavigationActivity.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.LoginHelper;
import in.garrinix.track_and_trace.helpers.ToastHelper;
import in.garrinix.track_and_trace.utils.CustomEditText;
import in.garrinix.track_and_trace.utils.ValidationUtils;

public class LoginFragment extends Fragment implements LoginHelper.onLogin, LoginHelper.GetLoginOTP, CustomEditText.customKeyEvent {

    private View view;
    private Context context;
    private EditText mobileNumber;
    private Button signIn;
    private StorageUtils storageUtils;
    private static final String TAG = "LoginFragment";
    private ProgressDialog progress;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_login, container, false);
        context = getActivity();
        // The fragment instance keeps this field when its view is rebuilt, so the "my_prefs" store
        // is created only once per instance.
        if (this.storageUtils == null) {
            this.storageUtils = new StorageUtils(this.context, "my_prefs");
        }
        this.bindViews();

        return view;
    }


    private void bindViews() {
        this.mobileNumber = this.view.findViewById(R.id.mobileNumberEditText);
        // The field is cleared each time the view is inflated.
        this.mobileNumber.setText("");
        ((CustomEditText) this.mobileNumber).setCustomKeyEvent(this);
        this.signIn = this.view.findViewById(R.id.signInButton);
        // This dialog is created without setCanceledOnTouchOutside(false). The lazy branch in
        // showProgressBar only runs after onDestroy has nulled the field.
        this.progress = new ProgressDialog(this.context);


        this.checkIfCredentialsAlreadyPresent();
        this.bindListeners();
    }

    private void bindListeners() {
        this.signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rememberMe runs before validation, so the typed text is saved under
                // pref_username even when signIn later rejects it.
                rememberMe();
                signIn();
            }
        });
    }

    private void checkIfCredentialsAlreadyPresent() {
        if (this.storageUtils == null) {
            this.storageUtils = new StorageUtils(this.context, "my_prefs");
        }
    }

    private void rememberMe() {
        if (this.storageUtils == null) {
            this.storageUtils = new StorageUtils(this.context, "my_prefs");
        }
        this.storageUtils.setValue("pref_username", this.mobileNumber.getText().toString() + "");
    }

    private void signIn() {
        // The dialog appears before validation, and the else branch hides it again, so invalid
        // input only shows it for a moment.
        showProgressBar();
        String strMobileNumber = mobileNumber.getText().toString();
        // The raw text is stored under pref_mobile_number whether or not it passes validation.
        this.storageUtils.setValue("pref_mobile_number", strMobileNumber);
        if (validCredentials(strMobileNumber)) {
            // A new helper is built for each attempt. Its result comes back through
            // onFetchOtpSuccess or onFetchOtpError, and each of them hides the dialog.
            new LoginHelper(this, this.context, strMobileNumber).fetchLoginOtp();
        } else {
            hideProgressBar();
        }
    }

    @Override
    public void showProgressBar() {
        // Exceptions are swallowed so a call after detach, where getResources() throws
        // IllegalStateException, does not crash the app.
        try{

            if (this.progress == null) {
                this.progress = new ProgressDialog(context);
                this.progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                this.progress.setMessage(getResources().getString(R.string.login_progress));
                this.progress.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgressBar() {
        try{

            if (this.progress != null && this.progress.isShowing()) {
                this.progress.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private boolean validCredentials(String username) {
        // A null username returns false with no error shown. "" gets error_mobile_required. Any
        // other text goes to ValidationUtils, and a rejected value gets error_mobile_invalid.
        boolean valid = username != null;

        // Reset errors.
        this.mobileNumber.setError(null);
        if (username != null) {
            if (username.length() == 0) {
                this.mobileNumber
                        .setError(getResources().getString(R.string.error_mobile_required));
                valid = false;
            }
            else if (!ValidationUtils.isValidMobileNumber(username)) {
                this.mobileNumber
                        .setError(getResources().getString(R.string.error_mobile_invalid));
                valid = false;
            }
        }
        return valid;
    }

    @Override
    public void onDestroy() {
        // Dropping the reference means a later showProgressBar builds a new, non-cancelable
        // dialog.
        progress = null;
        super.onDestroy();
    }

    @Override
    public void onEnterKeyDown() {
        rememberMe();
        signIn();
    }

    @Override
    public void showSnack(String s) {
    }

    @Override
    public void onSuccess() {
        hideProgressBar();

        String publish = ApiConstants.URL_LOCAL.get("publishKey");
        String subscribe = ApiConstants.URL_LOCAL.get("subscribeKey");
        String cxChannel = ApiConstants.URL_LOCAL.get("vehicle_channel");
        String base = ApiConstants.URL_LOCAL.get("baseUrl");
        String organization_channel = ApiConstants.URL_LOCAL.get("organization_channel");
        String user_channel = ApiConstants.URL_LOCAL.get("user_channel");


        PrivateExchange.BASE_URL = base;
        PrivateExchange.CX_VEHICLE_CHANNEL = cxChannel;
        PrivateExchange.SUBSCRIBE_KEY = subscribe;
        PrivateExchange.PUBLISH_KEY = publish;
        // The two channels go through setters, while the other four values are assigned to public
        // static fields directly.
        PrivateExchange.setOrganizationChannel(organization_channel);
        PrivateExchange.setUserChannel(user_channel);
        Intent i = new Intent(getActivity(), BottomSheetNavigationActivity.class);
        // The landing activity is started without finishing the host activity.
        startActivity(i);
    }

    @Override
    public void onFailure(String s) {
        hideProgressBar();
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void showOrganizationSelectorPopup() {
    }

    @Override
    public void onFetchOtpSuccess() {
        hideProgressBar();
        EnterOtpFragment enterOtpFragment = new EnterOtpFragment();
        // The number travels to EnterOtpFragment under the "mobileNumber" argument key. No
        // arguments are set when the field is null.
        try {
            if (mobileNumber != null) {
                Bundle bundle = new Bundle();
                bundle.putString("mobileNumber", mobileNumber.getText().toString());
                enterOtpFragment.setArguments(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }

        try {
            // The transaction removes this fragment and replaces the container's content, and it
            // is added to the back stack so Back returns to the number form. getFragmentManager()
            // can return null after detach, and the catch absorbs that.
            getFragmentManager().beginTransaction().remove(this).replace(R.id.authenticationContainer, enterOtpFragment).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFetchOtpError(String message) {
        hideProgressBar();
        try {
            // getActivity() is null once the fragment is detached, and the NullPointerException
            // catch covers that case.
            ToastHelper toastHelper = new ToastHelper(context, getActivity().getLayoutInflater());
            toastHelper.showToast(message);
        } catch (NullPointerException nullException) {
            nullException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
