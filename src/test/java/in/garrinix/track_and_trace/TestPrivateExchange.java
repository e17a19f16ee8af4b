/*
 * Initialises FirebaseApp before PrivateExchange.onCreate runs, so under Robolectric the calls
 * come in the same order as on a device.
 */
package in.garrinix.track_and_trace;

import com.google.firebase.FirebaseApp;

/**
 * The app under Robolectric, which does not run the manifest's FirebaseInitProvider: FirebaseApp is
 * initialised from the google_* strings first, as that provider does on a device.
 */
public class TestPrivateExchange extends PrivateExchange {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
