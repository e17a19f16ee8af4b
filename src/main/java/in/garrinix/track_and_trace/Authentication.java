/*
 * Runs the app's startup sign-in flow. On the first resume it asks for runtime permissions, reads
 * a device identifier (the telephony IMEI or device ID, or else the secure Android ID), stores it,
 * then asks CheckVersionHelper whether an upgrade is needed. If no upgrade blocks the way,
 * validateSession looks in "my_prefs" for an access or refresh token and refreshes the session
 * through LoginHelper; without a token it shows the OTP fragment when an OTP request is pending,
 * and the login fragment otherwise. The helpers report back through the callback interfaces this
 * activity implements, and a successful login sends the FCM token to the server and opens
 * BottomSheetNavigationActivity. The flags onResumeCalled and first gate this chain, and the
 * connectivity receiver is registered in onStart and unregistered in onDestroy.
 */
package in.garrinix.track_and_trace;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import in.garrinix.track_and_trace.Constants.NetworkAvailability;
import in.garrinix.track_and_trace.Constants.PopUpUtils;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.fragmnets.EnterOtpFragment;
import in.garrinix.track_and_trace.fragmnets.LoginFragment;
import in.garrinix.track_and_trace.fragmnets.LoginOrSetupFragment;
import in.garrinix.track_and_trace.helpers.CheckVersionHelper;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.LoginHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.network.ConnectivityReceiver;
import in.garrinix.track_and_trace.network.NetWorkStatusEvent;
import in.garrinix.track_and_trace.network.NoNetWorkActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper and popup is built with this activity as its listener, so login, version-check,
 * dialog-button and connectivity results all arrive as calls on the methods below.
 */
public class Authentication extends BaseActivity implements LoginHelper.onLogin,
        CheckVersionHelper.CheckVersionResult, PopUpUtils.PopupButton,ConnectivityReceiver.ConnectivityReceiverListener{
    /**
     * The same instance is passed to registerReceiver and unregisterReceiver; unregistering needs
     * the identical object.
     */
    ConnectivityReceiver connectivityReceiver=new ConnectivityReceiver();

    /**
     * Set on the first onResume so the startup chain runs once; gotoLandingPage clears it, so
     * returning to this activity runs the chain again.
     */
    boolean onResumeCalled = false;
    private final String Tag = "login_fragment";
    private ProgressDialog progress;
    private Intent updateMarketWatchService;
    private Intent updateSettlementService;
    private static final String TAG = "Authentication";
    private NetworkAvailability networkAvailability;
    private Intent fetchPublicDataService;
    private StorageUtils storageUtils;

    /**
     * The two request ids go into PopUpUtils and come back in the button callbacks, where they
     * tell the forced-update dialog apart from the recommended one; as final fields with constant
     * initializers they can serve as switch case labels.
     */
    private final int forceUpgradeConstant = 1000;
    private final int recommendUpgradeConstant = 1100;
    private ImageView waitImage;
    Intent fetchMarketWatchService;
    /**
     * True until checkAndroidVersion runs; after that a resume skips the permission step and goes
     * straight to validateSession.
     */
    private boolean first = true;
    EnterOtpFragment enterOtpFragment;
    /**
     * Kept so bindLoginFragment adds LoginFragment only on a fresh start; on recreation the
     * fragment manager restores the earlier fragment itself.
     */
    Bundle savedInstance;
    /**
     * 111 tags the single READ_PHONE_STATE re-request, and 121 tags the batch request;
     * onRequestPermissionsResult switches on them.
     */
    private static final int PERMISSION_REQUEST_CONTACT = 111;
    private static final int PERMISSION_REQUEST_ALL = 121;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedInstance = savedInstanceState;

        // The layout supplies authenticationContainer, which hosts every fragment below, and
        // waitImageView.
        setContentView(R.layout.activity_authentication);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any later resume, such as one after a permission dialog closes, does nothing here until
        // gotoLandingPage resets the flag.
        if (onResumeCalled == false) {
            Log.d(TAG, "onResume: " + first);
            onResumeCalled = true;
            RelativeLayout authenticationContainer;
            authenticationContainer = findViewById(R.id.authenticationContainer);
            waitImage = findViewById(R.id.waitImageView);

            // Tapping the container background hides the soft keyboard of whichever view has
            // focus; nothing happens when no view has focus.
            authenticationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getCurrentFocus();

                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });
            if (networkAvailability == null)
                networkAvailability = new NetworkAvailability(this);
           // The first pass starts at the permission step, which leads to the version check; later
           // passes skip both.
           if (first) {
                checkAndroidVersion();
           } else {
               validateSession();
           }
        }
    }
    private void checkAndroidVersion() {
        // Cleared here so that after the flag reset in gotoLandingPage, the next pass goes
        // straight to validateSession.
        first = false;
        // From M on, dangerous permissions are granted at runtime; below M they are granted at
        // install, so the identifier can be read at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            // only for less than android M
            getContact();

        }
    }

    private void checkPermission() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all six
        // are granted; for example two denials give -2, and the request branch runs.
        if (ContextCompat.checkSelfPermission(this, DataHelper.getReadPermission()) +
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)+
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)+
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)+
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)+
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            // When no permission asks for a rationale, the request leaves out READ_CONTACTS;
            // otherwise it includes it. Both arrays put READ_PHONE_STATE at index 3, and the
            // result arrives under PERMISSION_REQUEST_ALL.
            if ((!ActivityCompat.shouldShowRequestPermissionRationale(this, DataHelper.getReadPermission()))&&
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))&&
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))&&
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE))&&
                    (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)&&
                            (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)))) {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_ALL);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_ALL);
            }


        } else {
            // Everything is already granted, so the flow moves on to reading the identifier.
            getContact();

        }

    }

    /**
     * Gets a device identifier, caches it in PrivateExchange and under "pref_imei_number", then
     * starts the version check.
     */
    private void getContact() {
        String imeiStr = null;
        // 1st method
        try {

            TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the chain stops here and the version check does not start;
            // onRequestPermissionsResult calls this method again after a grant.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            if(tm != null) {
                // getImei is used from O on and getDeviceId before it. Any exception from either
                // call is logged and leaves imeiStr null, so the fallback below supplies a value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imeiStr = tm.getImei() ;
                }else
                {
                    imeiStr = tm.getDeviceId() ;
                }
            }
        }catch (Exception e) {
            PrivateExchange.getmInstance().logException(e);
        }
        // The fallback is Settings.Secure.ANDROID_ID, so a value reaches storage even when
        // telephony returns nothing.
        if (imeiStr == null)   // 2nd method for if 1st method return null
            imeiStr = getImei();
        PrivateExchange.getmInstance().setImeiNumber(imeiStr);
        // This one-argument StorageUtils differs from the "my_prefs" instance that validateSession
        // later stores in the same field.
        if (storageUtils == null) {
            storageUtils = new StorageUtils(this);
        }
        storageUtils.setValue("pref_imei_number", imeiStr);
        // The result comes back in onFetchVersionCheckSuccess or onFetchVersionCheckFailure.
        checkForVersionCompatibility();
    }

    /**
     * Returns the secure Android ID, a per-device setting value, and not a telephony IMEI.
     */
    private String getImei() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This request holds only READ_PHONE_STATE, so grantResults[0] is its result.
            case PERMISSION_REQUEST_CONTACT:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getContact();
                    } else {
                        // On denial, when no rationale is flagged for WRITE_EXTERNAL_STORAGE, an
                        // indefinite snackbar appears; its action has an empty label and does
                        // nothing, and the flow waits there.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Log.d("tag", "value");
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Permission is required to apk", Snackbar.LENGTH_INDEFINITE).setAction("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();

                        }
                    }
                }
                break;

            case PERMISSION_REQUEST_ALL:
                if (grantResults.length > 0) {
                    // Only index 3, READ_PHONE_STATE in both batch arrays, decides the next step,
                    // because getContact needs only that permission; the other results are not
                    // read.
                    if (grantResults[3] == PackageManager.PERMISSION_GRANTED ) {
                        getContact();
                    } else {

                        // On denial, or on an empty result when the dialog was dismissed,
                        // READ_PHONE_STATE alone is asked for again under
                        // PERMISSION_REQUEST_CONTACT.
                        callContactPermission();
                    }
                } else {
                    callContactPermission();
                }
                break;
        }
    }

    private void callContactPermission() {
        // Activity.requestPermissions exists only from M, so older devices make no request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_CONTACT);
        }
    }

    /**
     * Checks in order: access token, then refresh token, then a pending OTP request, then the
     * login screen. Both token cases call refreshSession. The field is replaced by a "my_prefs"
     * instance, which gotoOtpScreen reads the mobile number from.
     */
    private void validateSession() {
        storageUtils = new StorageUtils(this, "my_prefs");
        String token = storageUtils.getStringValue("pref_token", null);

        if (token != null) {
            refreshSession();
        } else {
            token = storageUtils.getStringValue("pref_refresh_token", null);
            if (token != null) {
                refreshSession();
            } else {
                boolean isOtpRequested = storageUtils.getBooleanValue("pref_is_otp_requested", false);
                if (isOtpRequested) {
                    gotoOtpScreen();
                } else {

                    bindLoginFragment();
                }
            }
        }
    }
    private void gotoOtpScreen() {
        FragmentTransaction ft;
        try {
            FragmentManager fm=getSupportFragmentManager();
            if (fm != null) {
                // popBackStackImmediate returns true and pops back to an existing
                // "enterOtpFragment" entry, which flag 0 keeps. A new transaction is made only
                // when no such entry exists.
                if (!fm.popBackStackImmediate("enterOtpFragment", 0)) {
                    // The fragment is created once per activity and then reused, so its
                    // mobileNumber argument, which defaults to an empty string, is read only on
                    // first creation.
                    if (enterOtpFragment == null) {
                        enterOtpFragment = new EnterOtpFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("mobileNumber",storageUtils.getStringValue("pref_mobile_number",""));
                        enterOtpFragment.setArguments(bundle);
                    }
                    ft = fm.beginTransaction();
                    ft.replace(R.id.authenticationContainer, enterOtpFragment);
                    ft.addToBackStack("enterOtpFragment");
                    ft.commit();
                }
            }

        }catch (Exception e)
        {
            // Exceptions such as a commit after the state was saved are printed, and the screen
            // stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the container with a new LoginOrSetupFragment each call and adds an unnamed
     * back-stack entry; it uses getFragmentManager rather than the support manager used elsewhere
     * here.
     */
    public void gotoSetPassword() {
        LoginOrSetupFragment fragment=new LoginOrSetupFragment();
        getFragmentManager().beginTransaction().replace(R.id.authenticationContainer,fragment).addToBackStack(null).commit();
    }

    /**
     * Creates NetworkAvailability lazily, so this works even before the first onResume.
     */
    public boolean isNetworkConnected() {
        if (networkAvailability == null)
            networkAvailability = new NetworkAvailability(this);
        return networkAvailability.isNetworkAvailable();
    }

    private void bindLoginFragment() {
        LoginFragment loginFragment = null;
        try {
            // Committing on a finishing or destroyed activity throws, so those states are skipped;
            // when savedInstance is non-null, the restored fragment is kept.
            if (savedInstance == null&&!isFinishing() && !isDestroyed()) {

               loginFragment = new LoginFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.authenticationContainer, loginFragment).commit();
            }
        }catch (IllegalStateException e)
        {
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void refreshSession() {
        // The dialog shows before the asynchronous refresh; LoginHelper reports through onSuccess,
        // showOrganizationSelectorPopup or onFailure.
        showProgressBar();
        LoginHelper helper=new LoginHelper(this,this,700);
        helper.refreshLogin();
    }

    private void stopServices() {
        stopService(updateMarketWatchService);
        stopService(fetchPublicDataService);
    }

    private void initServices() {
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy; a dialog still showing is cancelled
        // so it does not outlive the activity window.
        unRegisterReceivers();
        super.onDestroy();
        if (progress != null && progress.isShowing())
            progress.cancel();
    }

    private void checkUrl() {
        // Restores the base URL from "pref_base_url" in "my_prefs" when PrivateExchange holds
        // none, so requests built afterwards get a host.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase("")) {
            PrivateExchange.setBaseUrl(new StorageUtils(this, "my_prefs").getStringValue("pref_base_url", ""));
        }
    }


    @Override
    public void showSnack(String msg) {
        // "invalid_grant" becomes the localized invalid-credentials text; "Network Unavailable"
        // opens NoNetWorkActivity and clears msg so no snackbar appears. Other messages are shown
        // as they are.
        switch (msg) {
            case "invalid_grant":
                msg = getResources().getString(R.string.invalid_credentials);
                break;
            case "Network Unavailable":
                startActivity(new Intent(this, NoNetWorkActivity.class));
                msg = "";
                break;
        }

        RelativeLayout authenticationContainer;
        authenticationContainer = findViewById(R.id.authenticationContainer);
        if (!msg.equals("")) {
            Snackbar snackbar = Snackbar.make(authenticationContainer, msg, Snackbar.LENGTH_INDEFINITE);
            // The snackbar is indefinite, so its retry action, which only dismisses it, is the
            // user's way to close it.
            snackbar.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.show();
        }
    }

    @Override
    public void showProgressBar() {
        try {
            // Showing a dialog on a finishing or destroyed activity fails, so those states are
            // skipped; one dialog is created and reused, and an outside touch cannot cancel it.
            if (!isFinishing() && !isDestroyed()) {
                if (progress == null) {
                    progress = new ProgressDialog(this);
                    progress.setCanceledOnTouchOutside(false);
                }

                if (progress != null && !isFinishing() && !progress.isShowing()) {
                    progress.setMessage(getResources().getString(R.string.please_wait));
                    progress.show();
                }
            }

        } catch (Exception e) {
            // Any exception while showing the dialog is logged rather than thrown.
            PrivateExchange.getmInstance().logException(e);
        }

    }

    @Override
    public void hideProgressBar() {
        try {
            // The same lifecycle checks as showProgressBar apply, and any exception is swallowed
            // so hiding never interrupts the caller.
            if (progress != null && progress.isShowing() && !isFinishing() && !isDestroyed()) {
                progress.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSuccess() {
        initServices();
        sendFCMToServer();
        gotoLandingPage();
    }

    private void gotoLandingPage() {
        hideProgressBar();
        // Cleared so that coming back to this activity runs the chain again, now straight through
        // validateSession.
        onResumeCalled = false;
        Intent intent = new Intent(this, BottomSheetNavigationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFailure() {
        // A failed refresh falls back to the login fragment, subject to the same savedInstance and
        // lifecycle checks.
        bindLoginFragment();
    }

    @Override
    public void showOrganizationSelectorPopup() {
        initServices();
        sendFCMToServer();
    }

    private void sendFCMToServer() {
        // Without a stored FCM token nothing is sent.
        String token = new StorageUtils(this, "my_prefs").getStringValue("pref_fcm_token", null);
        if (token == null)
            return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fcmToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // checkUrl runs first so the URL below has a base even after the process restarts.
        checkUrl();
        String URL = PrivateExchange.getBaseUrl() + "users/update-fcm";

        // Sends {"fcmToken": token} as a PUT to the base URL plus "users/update-fcm"; success and
        // failure are only logged.
        JsonObjectRequest jsonObjectRequest = PrivateExchange.getmInstance().PUT_Request(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("Authentication", "Successfully updated FCM token");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        }, URL, jsonObject);
        // Added to the shared Volley queue, so the call returns before the response arrives.
        PrivateExchange.getmInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void onStart() {
        // The receiver and PrivateExchange's connectivity listener are set before super.onStart,
        // so onNetworkConnectionChanged reaches this activity.
        initServices();
        registerReceivers();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void registerReceivers() {
        // CONNECTIVITY_ACTION broadcasts go to connectivityReceiver, which reports through the
        // listener set on the next lines.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        PrivateExchange.getmInstance().setConnectivityListener(this);
    }

    private void unRegisterReceivers() {
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onBackPressed() {
        try {
            System.runFinalization();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows waitImage and spins it around its centre from 0 to 359 degrees every 1000 ms without
     * end; hideAnimation stops and hides it. waitImage is set only in onResume.
     */
    private void showAnimation() {
        waitImage.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, (float) 0.5,
                Animation.RELATIVE_TO_SELF, (float) 0.5);
        rotate.setDuration(1000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        waitImage.startAnimation(rotate);

    }

    private void hideAnimation() {

        waitImage.clearAnimation();
        waitImage.setVisibility(View.GONE);
    }
    /**
     * The result comes back through the CheckVersionResult callbacks of this activity.
     */
    private void checkForVersionCompatibility() {
        CheckVersionHelper helper = new CheckVersionHelper(this, this);
        helper.fetchVersionCompatibility();

    }

    @Override
    public void onFetchVersionCheckSuccess(boolean forceUpdate, boolean recommendUpdate) {
        // Dialogs need a live window, so nothing happens on a finishing activity. A forced update
        // shows only "Update" because its negative label is null; a recommended one adds "Close".
        // With neither, the session check runs.
        if (!isFinishing() && !isDestroyed()) {
            if (forceUpdate) {
                PopUpUtils popUpUtils = new PopUpUtils(this, this, "Update Info", "New version is available , Please update", "Update", null, forceUpgradeConstant);
                popUpUtils.showAuthFailureDialog();
            } else {
                if (recommendUpdate) {
                    PopUpUtils popUpUtils = new PopUpUtils(this, this, "Update Info", "New version is available , Please update", "Update", "Close", recommendUpgradeConstant);
                    popUpUtils.showAuthFailureDialog();
                } else {
                    validateSession();
                }
            }
        }
    }

    @Override
    public void onFetchVersionCheckFailure(int statusCode, String msg) {
        // NetworkErrorHandler decides what to show; the session check does not run from this path.
        NetworkErrorHandler.handleErrorMessage(statusCode, msg, this);
    }

    @Override
    public void onNegativeButtonClick(DialogInterface dialogInterface, int id) {
        // Declining a forced update sends the user to the home screen; closing a recommended one
        // cancels the dialog and continues to validateSession.
        switch (id) {
            case forceUpgradeConstant:
                gotoPhoneHomeScreen();
                break;
            case recommendUpgradeConstant:
                dialogInterface.cancel();
                validateSession();
                break;
        }
    }

    @Override
    public void onPositiveButtonClick(DialogInterface dialogInterface, int id) {
        // Both ids open the store listing, and the session check does not go on from here.
        switch (id) {
            case forceUpgradeConstant:
                gotoPlayStore();
                break;
            case recommendUpgradeConstant:
                gotoPlayStore();
                break;
        }
    }

    private void gotoPlayStore() {
        try {
            String packageName = null;
            try {
                // The package name comes from PackageManager, and a market details URI is opened
                // for it; if it is null, a toast asks for a manual update.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                packageName = pInfo.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageName != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                startActivity(intent);
            } else {
                Toast.makeText(this, "Error while accessing play store , Please update manually", Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException anfe) {
            // With no app to handle the market URI, ActivityNotFoundException is logged and
            // nothing else happens.
            PrivateExchange.getmInstance().logException(anfe);
        } catch (Exception e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void gotoPhoneHomeScreen() {
        // Starts the home launcher in a new task without finishing this activity.
        System.runFinalization();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // An exception while saving state is logged instead of crashing the activity.
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Connected: a NetWorkStatusEvent(true) is posted to EventBus subscribers. Disconnected:
        // NoNetWorkActivity opens.
        if (isConnected) {
            EventBus.getDefault().post(new NetWorkStatusEvent(true));
        } else {
            startActivity(new Intent(this, NoNetWorkActivity.class));
        }
    }
}
