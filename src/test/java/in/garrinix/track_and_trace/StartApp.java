/*
 * Walks the app from its launcher as far as the given system properties allow and prints each
 * screen's visible texts to standard output. Without start.phone it stops at the login screen;
 * with start.phone but no start.otp it stops after asking for an OTP; with both it confirms the
 * OTP and prints either the new-password form or the home screen. It asserts nothing beyond the
 * waits, so a run shows what each screen offers rather than a pass or fail result.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static in.garrinix.track_and_trace.TestSupport.next;
import static in.garrinix.track_and_trace.TestSupport.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app from its launcher against the running backend, as a user: it prints each screen it
 * reaches; given a phone number it asks for an OTP, and given the OTP too it logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.grantPermissions();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Authentication authentication = next(launcher, Authentication.class);
        // Either field may show first, depending on the screen the app opens with, so the wait
        // accepts both.
        idleUntil(() -> authentication.findViewById(R.id.mobileNumberEditText) != null
                || authentication.findViewById(R.id.otpEditText) != null);
        show("login", authentication);
        String phone = System.getProperty("start.phone");
        if (phone == null)
            return;
        // If the OTP field is already on screen, the phone step is skipped and that form is used
        // as it is.
        if (authentication.findViewById(R.id.mobileNumberEditText) != null) {
            ((EditText) authentication.findViewById(R.id.mobileNumberEditText)).setText(phone);
            authentication.findViewById(R.id.signInButton).performClick();
            idleUntil(() -> authentication.findViewById(R.id.otpEditText) != null);
            show("enter OTP (the backend printed it)", authentication);
        }
        String otp = System.getProperty("start.otp");
        if (otp == null)
            return;
        ((EditText) authentication.findViewById(R.id.otpEditText)).setText(otp);
        authentication.findViewById(R.id.confirmOtpButton).performClick();
        // After the OTP is confirmed the app either starts another activity or shows a
        // new-password field; waiting for either keeps both outcomes from timing out.
        idleUntil(() -> shadowOf(authentication).peekNextStartedActivity() != null
                || authentication.findViewById(R.id.newPasswordEditText) != null);
        if (authentication.findViewById(R.id.newPasswordEditText) != null) {
            show("set a new password", authentication);
            return;
        }
        BottomSheetNavigationActivity home = next(authentication, BottomSheetNavigationActivity.class);
        // Idles once more so the home screen's queued main-looper work has run before its texts
        // are printed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        show("home", home);
    }

    private static void show(String screen, Activity activity) {
        // A header naming the step and the activity class, then one visible text per line from
        // texts.
        System.out.println("==== " + screen + " (" + activity.getClass().getSimpleName() + ")");
        System.out.print(texts(activity.getWindow().getDecorView()));
    }
}
