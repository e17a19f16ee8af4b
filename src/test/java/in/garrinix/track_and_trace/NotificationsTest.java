/*
 * Feeds push messages to the messaging service and checks the system notification, the count kept
 * in prefs and the broadcast it sends. It then follows the notification into the notifications
 * list. The list is checked for newest-first order, unread colouring, paging on scroll, and a
 * revoked session leading to login. Viewing the list changes the Store, so restore() resets the
 * seeded entries after each test.
 */
package in.garrinix.track_and_trace;

import static in.garrinix.track_and_trace.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.garrinix.track_and_trace.notification.NotificationsListActivity;
import in.garrinix.track_and_trace.services.PEFirebaseMessagingService;
import stubs.backend.Store;

/** Push messages and the notifications list they open, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String ADMIN = "9876543210";
    private Store store;

    @Before
    public void setUp() {
        store = TestSupport.backend().store();
    }

    /** Viewing the list marks the seeded unread ones read: they are unread again after each test. */
    @After
    public void restore() throws Exception {
        for (String id : new String[]{"core-notif-01", "core-notif-02", "core-notif-03"})
            store.update("notifications", id, new JSONObject().put("read", false));
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A data-only message carrying _id, title and content.
     */
    private static RemoteMessage push(String id, String content) {
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("_id", id)
                .addData("title", "Trip").addData("content", content).build();
    }

    /** The push's system notification, tapped: the list screen it opens. */
    private static NotificationsListActivity tap(android.app.Notification notification) {
        // Takes the PendingIntent's saved intent, so the screen starts as a tap on the
        // notification would start it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(NotificationsListActivity.class, intent).setup().get();
    }

    private static String row(RecyclerView list, int position) {
        // Scrolls and idles first, because findViewHolderForAdapterPosition returns null for rows
        // that are not laid out.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void pushIsShownCountedAndOpensTheListWhereTheNextOneGoesOnTop() {
        TestSupport.login(ADMIN);
        // The count is checked relative to this value, since it may not start at zero.
        int before = prefs().getInt("pref_notification_count", 0);
        PEFirebaseMessagingService service = Robolectric.buildService(PEFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("p1", "Trip TRP-2001 to Pune has started"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = null;
        // Finds the notification by its text, since other notifications may already be posted.
        for (android.app.Notification n : shadowOf(manager).getAllNotifications())
            if ("Trip TRP-2001 to Pune has started".equals(shadowOf(n).getContentText().toString()))
                shown = n;
        assertNotNull(shown);
        assertEquals(before + 1, prefs().getInt("pref_notification_count", 0));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "in.garrinix.privateexchange.intent.action.NOTIFICATION_LISTENER".equals(i.getAction())));

        PrivateExchange.setBaseUrl(""); // tapped after the app was closed
        NotificationsListActivity screen = tap(shown);
        RecyclerView list = screen.findViewById(R.id.rv_notifications);
        // The first page holds at least 20 entries.
        idleUntil(() -> list.getAdapter().getItemCount() >= 20);
        // A push that arrives while the list is open goes to the top of the list.
        service.onMessageReceived(push("p2", "Trip TRP-2002 to Nashik has started"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Trip TRP-2002 to Nashik has started", row(list, 0));
        assertEquals("1 min", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("MH04AB1234 entered Bhiwandi Hub", row(list, 1));
    }

    @Test
    public void listShowsTheNewestFirstUnreadMarkedAndPagesOnScroll() {
        BottomSheetNavigationActivity home = TestSupport.login(ADMIN);
        home.findViewById(R.id.iv_notification).performClick(); // the dashboard's bell
        NotificationsListActivity screen = TestSupport.next(home, NotificationsListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_notifications);
        idleUntil(() -> list.getAdapter().getItemCount() >= 20);
        // The newest seeded entry comes first.
        assertEquals("MH04AB1234 entered Bhiwandi Hub", row(list, 0));
        int unread = ContextCompat.getColor(screen, R.color.color_notif_unread);
        // Row 2 has the unread colour and row 3 does not.
        assertEquals(unread, ((ColorDrawable) list.findViewHolderForAdapterPosition(2).itemView.getBackground()).getColor());
        assertTrue(unread != ((ColorDrawable) list.findViewHolderForAdapterPosition(3).itemView.getBackground()).getColor());

        // Scrolling to row 19 loads the next page, giving 25 entries, the last of them the oldest
        // seeded one.
        list.scrollToPosition(19);
        idleUntil(() -> list.getAdapter().getItemCount() == 25);
        assertEquals("MH04YZ6789 left JNPT Gate 3", row(list, 24));
        assertEquals(900, shadowOf(screen).getResultCode());
    }

    @Test
    public void listAfterTheSessionEndedElsewhereGoesToLogin() {
        TestSupport.login(ADMIN);
        // Revokes the session of the app's saved token in the Store, so the list's request is
        // refused.
        store.revokeSession(prefs().getString("pref_token", null));
        NotificationsListActivity screen = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        // The screen finishes itself and opens login.
        idleUntil(screen::isFinishing);
        TestSupport.next(screen, Authentication.class);
    }
}
