/*
 * Holds only a log tag and declares no behaviour.
 */
package in.garrinix.track_and_trace.services;

public class FirebaseInstanceIDService {
    private static final String TAG = "MyFirebaseIIDService";
}
