/*
 * Runs the OTP step of login for the mobile number passed in the fragment arguments. A 60-second
 * countdown keeps the resend button disabled, and it can resume across recreation because its
 * start time is kept in stored preferences. Resend goes through a confirmation popup to
 * LoginHelper.fetchLoginOtp. Confirm sends the typed code to LoginHelper.loginUsingOtp, whose
 * callbacks hide the progress dialog and decide where to go next. An SMS Retriever session plus a
 * registered receiver lets an OTPReceiveEvent arrive over EventBus, which fills the field and
 * confirms automatically. On success the user either sets a password or, once setup is done, has
 * the FCM token sent and the landing screen opened.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import in.garrinix.track_and_trace.Authentication;
import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.PopUpUtils;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.OTPReceiveEvent;
import in.garrinix.track_and_trace.helpers.LoginHelper;
import in.garrinix.track_and_trace.services.CountDownTimerService;
import in.garrinix.track_and_trace.utils.MySMSBroadcastReceiver;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterOtpFragment extends Fragment implements LoginHelper.GetLoginOTP, PopUpUtils.PopupButton, LoginHelper.onLogin, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Context context;
    private Activity activity;
    private View view;
    private Button resendOtpButton, confirmOtpButton;
    private ImageView waitImage;
    private TextView mobileNumberTextView, timerTextView, wrongNumber;
    private EditText otpEditText;
    private NetworkAvailability networkAvailability;
    private String mobileNumber;
    private ProgressDialog progress;
    GoogleApiClient mCredentialsApiClient;
    /**
     * Request code given to the confirmation popup and checked in both button callbacks, so only
     * that popup's buttons act here.
     */
    private final int
            REQUEST_PHONE_CONFIRMATION = 100;

    private CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds; computeRemainingTime also measures elapsed wall-clock time
     * against it.
     */
    private final int TIMER_START = 60000;
    /**
     * Remaining countdown in milliseconds, updated on each tick; -1 means the next startTimer runs
     * the full TIMER_START.
     */
    private long TIMER_CURRENT = -1;
    private final int TIMER_END = 0 * 1000;
    private final int TIMER_TICK = 1000;
    /**
     * While true, the next startTimer records the current wall-clock time as pref_timer_start,
     * which is the base resumeTimer measures from.
     */
    private boolean isTimerFirstTime = true;
    /**
     * Snapshot of pref_is_otp_requested taken before the preference is forced to true, so onResume
     * can tell a first visit (start fresh) from a return (resume from the stored start).
     */
    private boolean isOtpRequested;
    private StorageUtils storageUtils;
    private Intent serviceIntent;
    /**
     * Receiver for SMS_RETRIEVED_ACTION, kept so startApiClient can replace it and onDestroy can
     * unregister it.
     */
    private MySMSBroadcastReceiver smsBroadcastReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_enter_otp, container, false);
        context = getActivity();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        serviceIntent = new Intent(context, CountDownTimerService.class);
        storageUtils = new StorageUtils(context);
        // Read before the flag is overwritten below. It is false only when no OTP screen has run
        // since gotoAuthentication cleared it.
        isOtpRequested = storageUtils.getBooleanValue("pref_is_otp_requested", false);
        // Always initialise to true
        storageUtils.setValue("pref_is_otp_requested", true);
        // Arguments are read before bindViews, which writes mobileNumber into the header text.
        if (getArguments() != null) {
            fetchArguementsFromIntent(getArguments());
        }
        bindViews();
        bindListeners();
        return view;
    }

    /**
     * Makes the whole "Wrong Number ?" text one underlined link back to the Authentication screen.
     */
    private void setWrongNumberText() {
        SpannableString spannableString = new SpannableString("Wrong Number ?");

        ClickableSpan wrongNumberSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                gotoAuthentication();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(wrongNumberSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wrongNumber.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass clicks to the ClickableSpan. The
        // transparent highlight removes the tint drawn while the link is pressed.
        wrongNumber.setMovementMethod(LinkMovementMethod.getInstance());
        wrongNumber.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Clearing pref_is_otp_requested makes the next OTP screen start a fresh countdown instead of
     * resuming this one. The host is finished before Authentication starts, so Back does not
     * return here.
     */
    private void gotoAuthentication() {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context);
        storageUtils.setValue("pref_is_otp_requested", false);
        Intent intent = new Intent(context, Authentication.class);
        ((AppCompatActivity) context).finish();
        startActivity(intent);
    }

    /**
     * Continues from TIMER_CURRENT when set, else runs 60000 ms. For example, TIMER_CURRENT 42000
     * gives a 42-second run, and the label shows whole seconds as millis / 1000.
     */
    private void startTimer() {

        Long TIME = TIMER_CURRENT == -1 ? TIMER_START : TIMER_CURRENT;
        resendOtpButton.setEnabled(false);
        resendOtpButton.setBackgroundResource(R.drawable.gray_background);
        resendOtpButton.setTextColor(getResources().getColor(R.color.colorWhite));

        // Any running timer is cancelled first so only one instance updates the label and the
        // button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only the first start of an OTP round stores its wall-clock time. Later restarts keep
        // that base, so resumeTimer measures from the original request.
        if (isTimerFirstTime) {
            storageUtils.setValue("pref_timer_start", System.currentTimeMillis());
            isTimerFirstTime = false;
        }
        countDownTimer = new CountDownTimer(TIME, TIMER_TICK) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Saved so a later startTimer, onPause or onDestroy can use the remaining time.
                TIMER_CURRENT = millisUntilFinished;
                timerTextView.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                timerTextView.setText("--");
                resendOtpButton.setEnabled(true);
                resendOtpButton.setBackgroundResource(R.drawable.rounded_ends_drawable);
                resendOtpButton.setTextColor(getResources().getColor(R.color.colorPrimary2));
            }
        }.start();
    }

    /**
     * Cancels the countdown and enables resend at once; TIMER_CURRENT keeps the value from the
     * last tick.
     */
    private void stopTimer() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerTextView.setText("--");
        resendOtpButton.setEnabled(true);
        resendOtpButton.setBackgroundResource(R.drawable.rounded_ends_drawable);
        resendOtpButton.setTextColor(getResources().getColor(R.color.colorPrimary2));
    }

    private void initServices() {
    }

    private void fetchArguementsFromIntent(Bundle intent) {
        mobileNumber = intent.getString("mobileNumber");
        startApiClient();
    }

    /**
     * Starts a new SMS Retriever session and swaps in a new receiver for SMS_RETRIEVED_ACTION. It
     * runs when the arguments are read, on every onResume and after each successful resend, so the
     * previous receiver is unregistered first to keep at most one registered. The retriever task's
     * success or failure is only logged.
     */
    private void startApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addConnectionCallbacks(this);
        builder.addApi(Auth.CREDENTIALS_API);
        GoogleApiClient mCredentialsApiClient = builder.build();
        // Starts SmsRetriever; a matching SMS message will be sent via a Broadcast Intent
        // with action SmsRetriever#SMS_RETRIEVED_ACTION.

        Task<Void> task = SmsRetriever.getClient(context).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("SMS Retriever", "SMS Retriever starts");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("SMS Retriever", "SMS Retriever Failed");
            }
        });
        // Registration errors are printed and otherwise ignored, leaving the field as it was
        // before the failing step.
        try {
            if (smsBroadcastReceiver != null) {
                context.unregisterReceiver(smsBroadcastReceiver);
                smsBroadcastReceiver = null;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            MySMSBroadcastReceiver receiver = new MySMSBroadcastReceiver();
            context.registerReceiver(receiver, intentFilter);
            smsBroadcastReceiver = receiver;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and shows the number with a +91 prefix before the clickable "Wrong Number
     * ?" link is set up.
     */
    private void bindViews() {
        mobileNumberTextView = (TextView) view.findViewById(R.id.otpPhoneNumber);
        otpEditText = (EditText) view.findViewById(R.id.otpEditText);
        resendOtpButton = (Button) view.findViewById(R.id.resendOtpButton);
        confirmOtpButton = (Button) view.findViewById(R.id.confirmOtpButton);
        waitImage = (ImageView) view.findViewById(R.id.waitImageView);
        timerTextView = (TextView) view.findViewById(R.id.timerTextView);
        wrongNumber = (TextView) view.findViewById(R.id.wrongNumber);
        mobileNumberTextView.setText("+91" + " " + mobileNumber + ". ");

        setWrongNumberText();
    }

    private void bindListeners() {
        resendOtpButton.setOnClickListener(new ClickListener());
        confirmOtpButton.setOnClickListener(new ClickListener());
    }

    @Override
    public void onNegativeButtonClick(DialogInterface dialog, int requestCode) {
        if (requestCode == REQUEST_PHONE_CONFIRMATION) {
            dialog.dismiss();
        }
    }

    /**
     * Clears the old code, shows progress and asks for a new OTP. The result returns through
     * onFetchOtpSuccess or onFetchOtpError.
     */
    @Override
    public void onPositiveButtonClick(DialogInterface dialog, int requestCode) {
        if (requestCode == REQUEST_PHONE_CONFIRMATION) {
            dialog.dismiss();
            otpEditText.setText(null);
            showProgressBar();
            LoginHelper obj = new LoginHelper(this, context, mobileNumber);
            obj.fetchLoginOtp();
        }
    }

    /**
     * Login success callback. It marks pref_is_otp_submitted. When pref_is_setup_done is false,
     * the host must be an Authentication activity, because context is cast to it to call
     * gotoSetPassword.
     */
    @Override
    public void onSuccess() {
        boolean isOrgSelected = storageUtils.getBooleanValue("pref_is_setup_done", false);
        storageUtils.setValue("pref_is_otp_submitted", true);
        // A user whose setup is not done sets a password first; that screen goes on to the home.
        if (!isOrgSelected) {
            hideProgressBar();
            ((Authentication) context).gotoSetPassword();
            return;
        }
        // The FCM update is only queued, and the landing screen opens without waiting for its
        // response.
        sendFCMToServer();
        gotoLanding();
    }

    /**
     * A login failure that carries a message returns the user to Authentication, which also clears
     * the OTP-requested flag.
     */
    @Override
    public void onFailure(String errorMessage) {
        gotoAuthentication();
    }

    /**
     * Hides the progress dialog and then starts BottomSheetNavigationActivity; the host is not
     * finished here.
     */
    private void gotoLanding() {

        initServices();
        hideProgressBar();

        Intent searchIntent = new Intent(getActivity(), BottomSheetNavigationActivity.class);
        startActivity(searchIntent);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * One listener class routes clicks by view id. Resend asks for confirmation only when the
     * stored number passes validation.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirmOtpButton:
                    confirm();
                    break;
                case R.id.resendOtpButton:
                    if (validateMobileNumber()) {
                        showPhoneConfirmationPopup(mobileNumber);
                    }
                    break;
            }
        }
    }

    /**
     * PUTs the FCM token stored in "my_prefs" to users/update-fcm; with no stored token nothing is
     * sent. The response and any error are only logged.
     */
    private void sendFCMToServer() {
        String fcmToken = (new StorageUtils(context, "my_prefs")).getStringValue("pref_fcm_token", null);
        if (fcmToken == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("fcmToken", fcmToken);
        } catch (JSONException e) {
        }
        // Ensures the base URL is loaded from preferences before it is used to build the request
        // URL.
        checkUrl();
        String url = PrivateExchange.getBaseUrl() + "users/update-fcm";
        JsonObjectRequest request = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("FCM", "Successfully updated FCM token");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("FCM", error.toString());
            }
        }, url, body);
        PrivateExchange.getmInstance().getmRequestQueue().add(request);
    }

    /**
     * A fresh OTP resets TIMER_CURRENT to -1 and sets isTimerFirstTime, so the countdown runs a
     * full 60 seconds and pref_timer_start is rewritten. The SMS retriever is then restarted for
     * the new message.
     */
    @Override
    public void onFetchOtpSuccess() {
        hideProgressBar();
        isTimerFirstTime = true;
        TIMER_CURRENT = -1;
        startTimer();
        startApiClient();
    }

    /**
     * Shows the error in a long Snackbar with an OK action. If the string lookup throws, the label
     * falls back to "Ok".
     */
    @Override
    public void onFetchOtpError(String errorMessage) {
        hideProgressBar();
        try {
            String ok_button_text;
            final Snackbar snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG);
            try {
                ok_button_text = getResources().getString(R.string.ok);
            } catch (Exception e) {
                ok_button_text = "Ok";
                e.printStackTrace();
            }

            snackbar.setAction(ok_button_text, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stops the countdown first, so resend is enabled while login runs. On valid input the confirm
     * button stays disabled until showSnack or onFailure() enables it again, which blocks repeat
     * submits.
     */
    private void confirm() {
        stopTimer();
        if (validateOtp()) {
            confirmOtpButton.setEnabled(false);
            confirmOtpButton.setClickable(false);
            showProgressBar();
            String otpString;

            otpString = (otpEditText.getText().length() != 0) ? "" + otpEditText.getText().toString() : "";
            if (otpString != null) {
                LoginHelper obj = new LoginHelper(this, context, mobileNumber, otpString, 800);
                obj.loginUsingOtp();
            }
        }
    }

    /**
     * Shows an OK/Cancel popup tagged REQUEST_PHONE_CONFIRMATION; the answer comes back through
     * onPositiveButtonClick or onNegativeButtonClick.
     */
    private void showPhoneConfirmationPopup(String mobile) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.layout_popup, null);
        PopUpUtils phoneConfirmation = new PopUpUtils(context, this, "Phone Number Confirmation",
                "We'll send a OTP to the following number : \n+91-" + mobile, "OK", "Cancel", REQUEST_PHONE_CONFIRMATION);
        phoneConfirmation.showAuthFailureDialog();

    }

    /*Validation*/

    private boolean validateOtp() {
        // Valid only when the mobile number is valid and the OTP field is not empty. Only an empty
        // OTP puts an error on the field, and the code's length or digits are not checked here.
        boolean isValid = true;
        isValid = validateMobileNumber();

        if (otpEditText.getText().length() == 0) {
            isValid = false;
            otpEditText.setError(getString(R.string.otp_required));
        }

        return isValid;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so it can touch the views. Filling the field and then calling
     * confirm submits the received code without a tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOTPReceiveEvent(OTPReceiveEvent otpReceiveEvent) {
        stopTimer();
        timerTextView.setText("--");
        String message = otpReceiveEvent.otp;
        otpEditText.setText(otpReceiveEvent.otp);
        confirm();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Cancels the countdown while the screen is not visible; on return, onResume rebuilds the
     * remaining time from the stored start.
     */
    @Override
    public void onStop() {
        stopTimer();
        super.onStop();
    }

    /**
     * Spins waitImage from 0 to 359 degrees around its centre, one turn per 1000 ms, repeating
     * until hideAnimation clears it.
     */
    private void showAnimation() {
        waitImage.setVisibility(View.VISIBLE);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        waitImage.startAnimation(rotateAnimation);
    }

    private void hideAnimation() {
        waitImage.clearAnimation();
        waitImage.setVisibility(View.GONE);
    }

    /**
     * Shows the message as a short Toast and enables confirm again so the user can retry.
     */
    @Override
    public void showSnack(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
        confirmOtpButton.setEnabled(true);
        confirmOtpButton.setClickable(true);
    }

    /**
     * Creates the dialog once and reuses it; touches outside do not dismiss it. Any exception is
     * printed and passed to logException.
     */
    @Override
    public void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(context);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                String msg = getResources().getString(R.string.please_wait);
                progress.setMessage(msg);
                progress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Enables confirm again after a login attempt fails without a message.
     */
    @Override
    public void onFailure() {
        confirmOtpButton.setEnabled(true);
        confirmOtpButton.setClickable(true);
    }

    /*Validation*/

    private boolean validateMobileNumber() {
        boolean isValid = false;
        if (mobileNumber.length() != 0) {
            if (ValidationUtils.isValidMobileNumber(mobileNumber)) {
                isValid = true;
            } else {
                isValid = false;
            }
        } else {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Creates NetworkAvailability lazily on the first call.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null) {
            networkAvailability = new NetworkAvailability(context);
        }
        return networkAvailability.isNetworkAvailable();
    }

    /**
     * When PrivateExchange.BASE_URL is empty, restores it from pref_base_url in "my_prefs"; if
     * that is missing too, an empty string is set.
     */
    private void checkUrl() {
        String url = PrivateExchange.BASE_URL;
        if (url.equalsIgnoreCase("")) {
            url = (new StorageUtils(context, "my_prefs")).getStringValue("pref_base_url", "");
            PrivateExchange.setBaseUrl(url);
        }
    }

    @Override
    public void showOrganizationSelectorPopup() {

    }

    /**
     * Stores TIMER_CURRENT, the remaining milliseconds, under pref_elapsed_time.
     */
    @Override
    public void onPause() {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context);
        storageUtils.setValue("pref_elapsed_time", TIMER_CURRENT);
        super.onPause();
    }

    /**
     * A first visit starts a fresh timer and records its start time. A return visit resumes from
     * pref_timer_start. The SMS retriever is restarted on every resume.
     */
    @Override
    public void onResume() {
        Log.d("timerDebug", isOtpRequested + "");
        if (isOtpRequested) {
            resumeTimer();
        } else {
            isTimerFirstTime = true;
            startTimer();
        }
        startApiClient();
        super.onResume();
    }

    /**
     * For example, a start 20000 ms ago gives 60000 - 20000 = 40000, so a 40-second countdown
     * runs. A start 75000 ms ago gives -15000, so stopTimer enables resend at once. With no stored
     * start (-1) the full countdown runs.
     */
    private void resumeTimer() {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context);
        long start = storageUtils.getLongValue("pref_timer_start", -1);

        if (start != -1) {
            TIMER_CURRENT = computeRemainingTime(start);
            Log.d("timerDebug", TIMER_CURRENT + "");
            if (TIMER_CURRENT <= 0)
                stopTimer();
            else
                startTimer();
        } else {
            TIMER_CURRENT = -1;
            startTimer();
        }
    }

    /**
     * Based on the wall clock, so time spent while the fragment was gone still counts.
     */
    private long computeRemainingTime(long start) {
        long now = System.currentTimeMillis();
        return TIMER_START - (now - start);
    }

    /**
     * Saves the remaining time and dismisses an open dialog. The receiver is then unregistered
     * inside a try, because unregisterReceiver throws if it is no longer registered.
     */
    @Override
    public void onDestroy() {
        if (storageUtils == null)
            storageUtils = new StorageUtils(context);
        storageUtils.setValue("pref_elapsed_time", TIMER_CURRENT);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (smsBroadcastReceiver != null) {
            try {
                context.unregisterReceiver(smsBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            smsBroadcastReceiver = null;
        }
        super.onDestroy();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }
}
