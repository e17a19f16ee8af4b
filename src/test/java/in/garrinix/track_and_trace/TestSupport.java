package in.garrinix.track_and_trace;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;

import stubs.backend.Backend;

/**
 * Shared by the tests: one backend stand-in per JVM on a free port (the app's base URL points at it
 * through the "backend.url" setting), granted permissions, and waiting for Volley's answers.
 */
public final class TestSupport {
    private static Backend backend;
    /** Activities started by next(); EventBus (a static) keeps those of earlier tests subscribed. */
    private static final List<Activity> started = new ArrayList<>();

    private TestSupport() {
    }

    public static synchronized Backend backend() {
        if (backend == null) {
            backend = Backend.start(0);
            System.setProperty("backend.url", backend.url());
        }
        return backend;
    }

    /** The permissions Authentication asks for, as a user who allows them. */
    /** Scrolls a list, laid out 800 pixels high, to its end, as a user's swipe does. */
    public static void scrollToEnd(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 100_000);
    }

    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The text of the latest toast, plain or with the app's own toast view. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null)
            return ShadowToast.getTextOfLatestToast();
        return ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Takes the step while nothing answers at the backend's address (a dropped connection). */
    public static void unreachable(Runnable step) {
        String base = PrivateExchange.BASE_URL;
        PrivateExchange.setBaseUrl("http://127.0.0.1:1/v1/");
        try {
            step.run();
        } finally {
            PrivateExchange.setBaseUrl(base);
        }
    }

    /** Runs the main looper until the condition holds (Volley delivers on it), at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in through the real screens (launcher, login, OTP) as the seeded user with this phone
     * number and returns the home screen.
     */
    public static BottomSheetNavigationActivity login(String phone) {
        grantPermissions();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Authentication auth = next(launcher, Authentication.class);
        idleUntil(() -> auth.findViewById(R.id.mobileNumberEditText) != null);
        ((EditText) auth.findViewById(R.id.mobileNumberEditText)).setText(phone);
        auth.findViewById(R.id.signInButton).performClick();
        idleUntil(() -> auth.findViewById(R.id.otpEditText) != null);
        ((EditText) auth.findViewById(R.id.otpEditText)).setText(backend().store().pendingOtp(phone));
        auth.findViewById(R.id.confirmOtpButton).performClick();
        idleUntil(() -> shadowOf(auth).peekNextStartedActivity() != null);
        return next(auth, BottomSheetNavigationActivity.class);
    }

    /** Starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + intent);
        // An earlier test's screens must not react to this test's events.
        for (Activity old : started)
            if (old.getApplication() != RuntimeEnvironment.getApplication() && EventBus.getDefault().isRegistered(old))
                EventBus.getDefault().unregister(old);
        started.removeIf(old -> old.getApplication() != RuntimeEnvironment.getApplication());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        started.add(activity);
        return activity;
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                out.append(shown).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
