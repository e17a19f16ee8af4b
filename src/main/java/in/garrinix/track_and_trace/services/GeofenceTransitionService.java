/*
 * Handles geofencing events delivered as intents, one at a time on the IntentService worker
 * thread. onHandleIntent parses the event and logs a readable message for error codes through
 * getErrorString. For enter or exit transitions it builds text such as "Entering A, B" from the
 * request IDs of the triggering geofences, and sendNotification writes that text to the log.
 * createNotification builds an auto-cancelling notification from a message and a pending intent.
 */
package in.garrinix.track_and_trace.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTransitionService extends IntentService
{
    private static final String TAG = GeofenceTransitionService.class.getSimpleName();
    public static final int GEOFENCE_NOTIFICATION_ID = 0;

    /**
     * IntentService needs a name for its worker thread, and the class's simple name is used.
     */
    public GeofenceTransitionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Handling errors
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An event with an error carries no transition data, so processing stops after the message
        // is logged.
        if(geofencingEvent.hasError()) {
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Check if the transition type is of interest
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            // Only enter and exit transitions reach this point; dwell and any other value produce
            // no output.
            List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
            String geofenceTransitionDetails = getGeofenceTransitionDetails (
                    geofenceTransition,
                            triggeringGeofences
            );
            sendNotification(geofenceTransitionDetails);
        }
    }

    /**
     * Maps each triggering geofence to its request ID, joins the IDs with ", " and puts the
     * transition word in front. For example, an exit from geofences "A" and "B" gives "Exiting A,
     * B". An empty list gives only the prefix.
     */
    private String getGeofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences) {

        List<String> triggeringGeofencesId = new ArrayList();
        for(Geofence g : triggeringGeofences) {
            triggeringGeofencesId.add(g.getRequestId());
        }

        // status stays null for a transition other than enter or exit, and concatenation would
        // then print "null". onHandleIntent passes only enter or exit.
        String status = null;
        if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            status = "Entering ";
        }
        else if(geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            status = "Exiting ";
        }

        return status + TextUtils.join(", ", triggeringGeofencesId);
    }

    private void sendNotification(String msg) {
        Log.i(TAG, "sendNotification: " + msg );
    }

    /**
     * Red accent, message as title, fixed body text, and default sound, vibration and lights.
     * Tapping opens pendingIntent and dismisses the notification.
     */
    private android.app.Notification createNotification(String msg, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_password)
                .setColor(Color.RED)
                .setContentTitle(msg)
                .setContentText("Geofence Notification!")
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        return notificationBuilder.build();
    }

    /**
     * Translates three geofence status codes into log text. Every other code falls to "Unknown
     * error.".
     */
    private static String getErrorString(int errorCode) {
        switch(errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }
}
