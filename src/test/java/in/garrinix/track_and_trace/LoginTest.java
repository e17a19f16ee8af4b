/*
 * Runs the start-up, login and session flows under Robolectric against the Store behind
 * TestSupport.backend(). Each test launches MainActivity, follows it to Authentication, drives
 * that screen's views and uses idleUntil to wait for asynchronous replies. It then checks the next
 * started activity, the "my_prefs" preferences and the store's records. Two tests restore the
 * records they change in finally blocks; the password-setup tests instead rely on a successful
 * flow setting setUpDone back to true.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import in.garrinix.track_and_trace.helpers.ResetPasswordHelper;
import stubs.backend.Store;

/** Start-up, login and session, through the real screens and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Usernames of accounts already in the store; tests look up their ids by username.
     */
    private static final String ADMIN = "9876543210";
    private static final String NEW_USER = "9123456780";
    private static final String EXCHANGE_USER = "9811100099";
    /**
     * Fetched again before each test in setUp.
     */
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
        TestSupport.grantPermissions();
    }

    /**
     * The app's preferences file; tests read tokens and flags from it, and one test writes tokens
     * into it before launch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /** MainActivity → Authentication, which checks the version and the session. */
    private Authentication launch() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes itself as soon as setup completes, handing control to
        // Authentication.
        assertTrue(launcher.isFinishing());
        return next(launcher, Authentication.class);
    }

    private Authentication loginScreen() {
        Authentication auth = launch();
        // The number field appears only after Authentication's checks finish, so the test waits
        // for the view instead of idling once.
        idleUntil(() -> auth.findViewById(R.id.mobileNumberEditText) != null);
        return auth;
    }

    private Authentication otpScreen(String phone) {
        Authentication auth = loginScreen();
        ((EditText) auth.findViewById(R.id.mobileNumberEditText)).setText(phone);
        auth.findViewById(R.id.signInButton).performClick();
        // The OTP field appears only after the request succeeds.
        idleUntil(() -> auth.findViewById(R.id.otpEditText) != null);
        return auth;
    }

    @Test
    public void launcherPointsTheAppAtTheServerAndHandsOff() {
        launch();
        assertEquals(TestSupport.backend().url(), PrivateExchange.BASE_URL);
        assertEquals(TestSupport.backend().url(), prefs().getString("pref_base_url", null));
        assertEquals(PrivateExchange.SUBSCRIBE_KEY, prefs().getString("pref_subscribe_key", null));
    }

    @Test
    public void forcedUpdateAsksToUpdateAndOpensTheStore() throws Exception {
        // Raising minimumVersionCode to 2 brings up the forced-update dialog that the following
        // assertions expect.
        store.update("appVersions", "android-app", new JSONObject().put("minimumVersionCode", 2).put("latestVersionCode", 2));
        try {
            Authentication auth = launch();
            idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // forced: no way past it but the store
            assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idles the main looper so the activity started by the click is recorded.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // This local Intent hides the Store field only inside the try block, so the finally
            // block still uses the field.
            Intent store = shadowOf(auth).getNextStartedActivity();
            assertEquals("market://details?id=in.garrinix.track_and_trace", store.getDataString());
            // The login form never appears while the update is forced.
            assertNull(auth.findViewById(R.id.mobileNumberEditText));
        } finally {
            // Restores version 1 so that later tests are not stopped by the dialog.
            store.update("appVersions", "android-app", new JSONObject().put("minimumVersionCode", 1).put("latestVersionCode", 1));
        }
    }

    @Test
    public void storedTokensOpenTheHomeScreenWithoutLogin() throws Exception {
        // The store issues tokens directly, which skips the OTP flow.
        JSONObject tokens = store.issueTokens(store.findBy("users", "username", ADMIN).getString("_id"));
        // commit writes synchronously, so the tokens are in place before launch reads them.
        prefs().edit().putString("pref_token", tokens.getString("access_token"))
                .putString("pref_refresh_token", tokens.getString("refresh_token")).commit();
        Authentication auth = launch();
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        next(auth, BottomSheetNavigationActivity.class);
    }

    @Test
    public void goodNumberGetsAnOtpAndEmptyOneIsRefused() {
        Authentication auth = loginScreen();
        // With an empty field the click sets an error and sends no request, so no OTP field
        // appears.
        auth.findViewById(R.id.signInButton).performClick();
        assertEquals(auth.getString(R.string.error_mobile_required),
                ((EditText) auth.findViewById(R.id.mobileNumberEditText)).getError().toString());
        assertNull(auth.findViewById(R.id.otpEditText));

        ((EditText) auth.findViewById(R.id.mobileNumberEditText)).setText(ADMIN);
        auth.findViewById(R.id.signInButton).performClick();
        idleUntil(() -> auth.findViewById(R.id.otpEditText) != null);
        assertNotNull(store.pendingOtp(ADMIN));
        assertTrue(prefs().getBoolean("pref_is_otp_requested", false));
    }

    @Test
    public void rightOtpLogsInAndWrongOneDoesNot() {
        Authentication auth = otpScreen(ADMIN);
        String otp = store.pendingOtp(ADMIN);
        ((EditText) auth.findViewById(R.id.otpEditText)).setText(otp.equals("000000") ? "111111" : "000000");
        auth.findViewById(R.id.confirmOtpButton).performClick();
        // The button is re-enabled after the rejected attempt, so waiting for it marks the end of
        // the request.
        idleUntil(() -> auth.findViewById(R.id.confirmOtpButton).isEnabled());
        assertNull(shadowOf(auth).peekNextStartedActivity());
        assertNull(prefs().getString("pref_token", null));

        ((EditText) auth.findViewById(R.id.otpEditText)).setText(otp);
        auth.findViewById(R.id.confirmOtpButton).performClick();
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        next(auth, BottomSheetNavigationActivity.class);
        assertNotNull(prefs().getString("pref_token", null));
        // A successful login also stores the mobile number that was used.
        assertEquals(ADMIN, prefs().getString("pref_mobile_number", null));
    }

    @Test
    public void userWithoutSetupSetsAPasswordBeforeTheHomeScreen() throws Exception {
        String id = store.findBy("users", "username", NEW_USER).getString("_id");
        // Marking the user as not set up sends the login to the new-password form instead of the
        // home screen.
        store.update("users", id, new JSONObject().put("setUpDone", false));
        Authentication auth = otpScreen(NEW_USER);
        ((EditText) auth.findViewById(R.id.otpEditText)).setText(store.pendingOtp(NEW_USER));
        auth.findViewById(R.id.confirmOtpButton).performClick();
        idleUntil(() -> auth.findViewById(R.id.newPasswordEditText) != null);
        assertNull(shadowOf(auth).peekNextStartedActivity());

        ((EditText) auth.findViewById(R.id.newPasswordEditText)).setText("Secret123");
        ((EditText) auth.findViewById(R.id.confirmPasswordEditText)).setText("Secret123");
        auth.findViewById(R.id.savePasswordButton).performClick();
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        next(auth, BottomSheetNavigationActivity.class);
        // Saving the password sets setUpDone back to true in the store.
        assertTrue(store.find("users", id).getBoolean("setUpDone"));
    }

    /** A password set up with an OTP is saved; it goes in the request's body, not in its address. */
    @Test
    public void passwordSetUpWithAnOtpIsSaved() throws Exception {
        // Launching first stores the server address in the preferences, which ResetPasswordHelper
        // then uses.
        launch();
        String id = store.findBy("users", "username", NEW_USER).getString("_id");
        store.update("users", id, new JSONObject().put("setUpDone", false));
        // A one-element array lets the anonymous callback change a value that the test can poll.
        boolean[] saved = new boolean[1];
        new ResetPasswordHelper(new ResetPasswordHelper.resetPassword() {
            @Override
            public void onResetPasswordSuccess() {
                saved[0] = true;
            }

            @Override
            public void onResetPasswordFailure(int code, String message) {
            }
        }, RuntimeEnvironment.getApplication()).setupPassword(store.issueOtp(NEW_USER), "Secret123", NEW_USER);
        // The OTP comes straight from the store rather than from the form.
        idleUntil(() -> saved[0]);
        assertTrue(store.find("users", id).getBoolean("setUpDone"));
    }

    /** A user of an exchange without a parent company, who is not its admin, reaches the home screen. */
    @Test
    public void exchangeUserWhoIsNoAdminLogsIn() throws Exception {
        String id = store.findBy("users", "username", EXCHANGE_USER).getString("_id");
        // Clearing isClientAdmin takes the non-admin path; the finally block sets it back to true.
        store.update("users", id, new JSONObject().put("isClientAdmin", false));
        try {
            TestSupport.login(EXCHANGE_USER);
        } finally {
            store.update("users", id, new JSONObject().put("isClientAdmin", true));
        }
    }

    @Test
    public void logoutEndsTheSession() {
        BottomSheetNavigationActivity home = TestSupport.login(ADMIN);
        String token = prefs().getString("pref_token", null);
        // Calls the menu handler directly rather than opening the menu.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, Authentication.class);
        assertTrue(home.isFinishing());
        assertNull(prefs().getString("pref_token", null));
        // The old access token no longer resolves to a user in the store.
        assertNull(store.userForToken(token));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() {
        BottomSheetNavigationActivity home = TestSupport.login(ADMIN);
        String token = prefs().getString("pref_token", null);
        // Expiring the store's access tokens means the logout request starts with a stale token.
        store.expireAccessTokens();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        next(home, Authentication.class);
        assertTrue(home.isFinishing());
        // A different access token in PrivateExchange shows that a refresh took place during the
        // logout.
        assertTrue(!token.equals(PrivateExchange.getmInstance().getmAccessToken()));
    }
}
