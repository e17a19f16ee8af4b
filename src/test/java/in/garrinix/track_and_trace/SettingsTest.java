/*
 * Checks the settings tab of the home screen after a real login: each row starts its own activity,
 * and a GPS preference set to false hides the geofence row while the other rows stay visible. The
 * settings helper is package-visible so other tests, ProfileTest among them, can open the tab the
 * same way.
 */
package in.garrinix.track_and_trace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.garrinix.track_and_trace.addressbook.AddressBookActivity;
import in.garrinix.track_and_trace.templates.TemplateListActivity;
import stubs.backend.Store;

/** The settings tab of the home screen and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String ADMIN = "9876543210";
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
    }

    /** The home screen's settings tab, as the user opens it. */
    static View settings(BottomSheetNavigationActivity home) {
        // Switching tabs is a click on the bottom navigation item; the looper is then idled so the
        // tab's views exist before they are looked up.
        home.findViewById(R.id.navigation_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any view of the tab leads to the window's root view, from which all the rows can be
        // found.
        return home.findViewById(R.id.profile_layout).getRootView();
    }

    @Test
    public void eachRowOpensItsScreen() {
        BottomSheetNavigationActivity home = TestSupport.login(ADMIN);
        View settings = settings(home);
        // rows and screens are parallel arrays: entry i of one must match entry i of the other.
        int[] rows = {R.id.geofence_layout, R.id.profile_layout, R.id.relative_template, R.id.relative_addressBook};
        Class<?>[] screens = {GeofenceListActivity.class, ProfileActivity.class, TemplateListActivity.class, AddressBookActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity also removes the intent it returns, so each pass sees only
            // the activity its own click started.
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void gpsSwitchedOffHidesTheGeofenceRow() throws Exception {
        // The preference is inserted before login so the home screen reads it as it loads; the
        // finally block removes it so later tests see GPS enabled again.
        JSONObject off = store.insert("preferences", new JSONObject().put("companyId", "64b7f0c2a1e4d50012c0b002")
                .put("module", "GPS").put("key", "enabled").put("value", false));
        try {
            View settings = settings(TestSupport.login(ADMIN));
            assertEquals(View.GONE, settings.findViewById(R.id.geofence_layout).getVisibility());
            assertEquals(View.VISIBLE, settings.findViewById(R.id.profile_layout).getVisibility());
        } finally {
            store.remove("preferences", off.getString("_id"));
        }
    }
}
