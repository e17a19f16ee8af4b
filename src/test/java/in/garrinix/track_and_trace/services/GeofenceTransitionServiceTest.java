/*
 * Checks that GeofenceTransitionService turns enter and exit events into one log line naming the
 * zones, and logs nothing for dwell. handle fakes the Intent Play services would deliver, runs the
 * service synchronously, and returns what it logged under its tag, so each call sees only its own
 * output.
 */
package in.garrinix.track_and_trace.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.stream.Collectors;

/** A geofence transition from Play services is turned into its message; other transitions are not. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionServiceTest {

    private static String handle(int transition, String... zones) {
        ArrayList<byte[]> list = new ArrayList<>();
        for (String zone : zones) {
            // The builder needs a region, an expiration and transition types before build, so
            // fixed ones are given; only the request id reaches the message.
            Geofence fence = new Geofence.Builder().setRequestId(zone).setCircularRegion(19.11, 72.87, 500)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build();
            // Geofences travel in the Intent as serialized SafeParcelable bytes, the form the Play
            // services event reader expects under the geofence list extra.
            list.add(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence));
        }
        Intent event = new Intent(RuntimeEnvironment.getApplication(), GeofenceTransitionService.class)
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
        // Cleared so that the returned text holds only this call's logs.
        ShadowLog.clear();
        // handleIntent runs the service's work on this thread, so the logs exist when it returns.
        Robolectric.buildIntentService(GeofenceTransitionService.class, event).handleIntent();
        return ShadowLog.getLogsForTag("GeofenceTransitionService").stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void enteringAndExitingAreReported() {
        // Zone ids are joined by a comma and a space after the transition word.
        assertEquals("sendNotification: Entering Andheri Hub Yard, JNPT Port Area",
                handle(Geofence.GEOFENCE_TRANSITION_ENTER, "Andheri Hub Yard", "JNPT Port Area"));
        assertEquals("sendNotification: Exiting Andheri Hub Yard", handle(Geofence.GEOFENCE_TRANSITION_EXIT, "Andheri Hub Yard"));
        // A dwell produces no log line.
        assertTrue(handle(Geofence.GEOFENCE_TRANSITION_DWELL, "Andheri Hub Yard").isEmpty());
    }
}
