/*
 * Receives Firebase Cloud Messaging callbacks: it stores the device push token in the "my_prefs"
 * preferences and turns incoming data messages into notifications. A message is dropped unless a
 * "pref_token" value is stored. Otherwise it is shown as its own notification under a random ID
 * plus a shared group summary, increments a stored count, broadcasts a listener action and posts
 * an EventBus event with the parsed Notification. sendNotification stores the pending intent and
 * sound URI in fields, and both builders read those fields, so they must run after it sets them.
 */
package in.garrinix.track_and_trace.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.NotificationListUpdateEvent;
import in.garrinix.track_and_trace.notification.Notification;
import in.garrinix.track_and_trace.notification.NotificationsListActivity;

import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class PEFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "PEFirebaseMsgService";

    private StorageUtils storageUtils;
    private Context context;
    private Uri defaultSoundUri;
    private PendingIntent pendingIntent;
    NotificationManager notificationManager;
    /**
     * The same channel ID serves channel creation and both builders. A different value would
     * create a separate channel on Android O and later.
     */
    String CHANNEL_ID = "cx";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        // The token is read from FirebaseInstanceId instead of the parameter, then saved under
        // "pref_fcm_token".
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        StorageUtils storageUtils = new StorageUtils(this, "my_prefs");
        storageUtils.setValue("pref_fcm_token", fcmToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);
        }

        Notification notification = new Notification();
        storageUtils = new StorageUtils(this, "my_prefs");
        // With no stored "pref_token" the message is dropped: nothing is shown, counted or posted.
        if (storageUtils.getStringValue("pref_token",null)==null)
            return;

        // Keys missing from the data map leave null fields. A message without a data payload has
        // an empty map, so all three are null.
        notification.set_id(data.get("_id"));
        notification.setTitle(data.get("title"));
        notification.setContent(data.get("content"));

        String msg = notification.getContent();
        sendNotification(notification, msg);
        updateNotificationsCount();
        updateNotificationList(notification);
    }

    /**
     * Posts the message on the default EventBus so subscribers can add it to a list. From
     * onMessageReceived the argument is always a new, non-null object.
     */
    private void updateNotificationList(Notification notification) {

        if (notification != null)
            EventBus.getDefault().post(new NotificationListUpdateEvent(notification));
    }

    /**
     * Read, increment and store; for example, a stored 4 becomes 5. The broadcast follows so
     * listeners can refresh their badge or list.
     */
    private void updateNotificationsCount() {

        StorageUtils storageUtils = new StorageUtils(this, "my_prefs");
        int notificationCount = storageUtils.getIntValue("pref_notification_count", 0);
        notificationCount++;

        storageUtils.setValue("pref_notification_count", notificationCount);
        broadcastNotification();
    }

    private void broadcastNotification() {
        Intent i = new Intent();
        // Receivers must register for exactly this action string to hear of new messages.
        i.setAction("in.garrinix.privateexchange.intent.action.NOTIFICATION_LISTENER");
        sendBroadcast(i);
    }

    private void sendNotification(Notification notification, String msg) {

        Intent intent = new Intent(this, NotificationsListActivity.class);

        String channelName = getString(R.string.app_name);

        NotificationChannel notificationChannel = null;
        // NotificationChannel exists only from API 26. On older versions the variable stays null
        // and is used only behind the same version check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);

        Random random = new Random();
        // The random value is both the PendingIntent request code and the notification ID, so each
        // message stays a separate notification with its own pending intent.
        int m = random.nextInt();
        int flag;
        // From API 23 the pending intent is immutable. Earlier versions use FLAG_UPDATE_CURRENT,
        // which replaces the extras of a matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flag = PendingIntent.FLAG_IMMUTABLE;
        else
            flag = PendingIntent.FLAG_UPDATE_CURRENT;

        pendingIntent = PendingIntent.getActivity(this, m, intent, flag);
        intent.setAction(Long.toString(System.currentTimeMillis()));

        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The manager is looked up once and cached in the field for later messages.
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }

        android.app.Notification singleNotification = buildNotification(msg, notification.getTitle(), GROUP_KEY);

        // Creating a channel that already exists changes nothing, so this can run for every
        // message. On O and later the channel must exist before notify, or the notification is not
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(notificationChannel);

        notificationManager.notify(m, singleNotification);

        android.app.Notification notificationSummary = buildSummary(msg, notification.getTitle(), GROUP_KEY);
        // The summary always uses ID 1111111, so each message replaces the previous summary
        // instead of adding another one.
        notificationManager.notify(1111111, notificationSummary);
    }

    /**
     * Reads the pendingIntent and defaultSoundUri fields, so it must be called after
     * sendNotification has set them. group_key ties the notification to the summary.
     */
    private android.app.Notification buildNotification(String content, String title, String group_key) {

        return new NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup(group_key)
                .setContentIntent(pendingIntent)
                .setChannelId(CHANNEL_ID)
                .build();
    }

    /**
     * Shows a fixed title and text with an empty InboxStyle. setGroupSummary makes it the
     * collapsed entry for all notifications that share group_key.
     */
    private android.app.Notification buildSummary(String content, String title, String group_key) {

        return new NotificationCompat.Builder(this,CHANNEL_ID)
                .setContentTitle("Geofence")
                .setContentText("You have new notifications")
                .setSound(defaultSoundUri)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.InboxStyle())
                .setGroup(group_key)
                .setGroupSummary(true)
                .setContentIntent(pendingIntent)
                .build();
    }

    /**
     * Shared by every per-message notification and the summary, so the system bundles them
     * together.
     */
    static final String GROUP_KEY = "group_key";
}
