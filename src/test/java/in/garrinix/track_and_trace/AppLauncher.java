/*
 * Runs StartApp as a one-class JUnit suite. Before that it puts the optional phone number and OTP
 * into system properties and sets the default time zone. It then prints each failure with its
 * trace and exits with the result.
 */
package in.garrinix.track_and_trace;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.util.TimeZone;

/**
 * Starts the app: Robolectric needs the sandbox that only its JUnit runner sets up, so main()
 * hands StartApp to JUnitCore. Arguments: [phone number] [OTP]; the backend stand-in must be
 * running at the "backend.url" setting. The device runs in India's time zone, as its users' phones
 * (exec:java runs in Maven's JVM, whose zone is the machine's).
 */
public final class AppLauncher {
    public static void main(String[] args) {
        if (args.length > 0)
            System.setProperty("start.phone", args[0]);
        if (args.length > 1)
            System.setProperty("start.otp", args[1]);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getMessage() + "\n" + f.getTrace()));
        // The exit status is 0 only when StartApp passed, so a calling script can tell a failed
        // start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
