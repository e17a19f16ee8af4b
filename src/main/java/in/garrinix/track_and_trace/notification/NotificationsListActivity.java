/*
 * Shows the shared notification list from PrivateExchange and keeps it current from two sources:
 * NotificationListHelper pages fetched on open and on scroll, and NotificationListUpdateEvent
 * posts from EventBus. Both paths end in OnNotificationSuccess, which rebuilds the shown list from
 * the shared one and toggles the empty message. PrivateExchange's list therefore decides what is
 * displayed.
 */
package in.garrinix.track_and_trace.notification;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.NotificationListUpdateEvent;
import in.garrinix.track_and_trace.helpers.EndlessScrollListener;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.notification.adapter.NotificationListAdapter;
import in.garrinix.track_and_trace.notification.helper.NotificationListHelper;

/**
 * The user's notifications, newest first, a page of 20 more each time the list is scrolled near
 * its end. Opened from the dashboard's bell and from a push; a push that arrives while it is open
 * goes on top. It answers 900, so the dashboard fetches its unread count again.
 */
public class NotificationsListActivity extends AppCompatActivity implements NotificationListHelper.NotificationCallBack {
    private final ArrayList<Notification> notifications = new ArrayList<>();
    private NotificationListAdapter adapter;
    private View tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_list);
        // Set first so that every way of leaving the screen, including back, returns 900 to the
        // caller.
        setResult(900);
        // Opened from a push, the app may have just started: the base URL comes back from the prefs.
        if (PrivateExchange.BASE_URL.equalsIgnoreCase(""))
            PrivateExchange.setBaseUrl(new StorageUtils(this, "my_prefs").getStringValue("pref_base_url", ""));
        tvEmpty = findViewById(R.id.tv_noNotifications);
        RecyclerView recyclerView = findViewById(R.id.rv_notifications);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NotificationListAdapter(this, notifications);
        recyclerView.setAdapter(adapter);
        // totalItemsCount, the number of rows already bound, goes to the helper as its third
        // argument. The first fetch below passes 0, and a later one passes the count reached so
        // far, for example 20 after one page.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                new NotificationListHelper(NotificationsListActivity.this, NotificationsListActivity.this, totalItemsCount).getData();
            }

            @Override
            public void onRefresh() {
            }
        });
        // Registered before the first fetch so that a push arriving during that fetch is not
        // missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        new NotificationListHelper(this, this, 0).getData();
    }

    @Override
    public void OnNotificationSuccess() {
        // Clearing and refilling keeps the same list object the adapter was given in onCreate,
        // rather than replacing the reference.
        notifications.clear();
        notifications.addAll(PrivateExchange.getNotificationList());
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void OnNotificationFailure(int errorCode, String errorMessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationListUpdateEvent(NotificationListUpdateEvent event) {
        // Inserting at index 0 of the shared list, not the local one, means the rebuild that
        // follows puts the push at the top.
        PrivateExchange.getNotificationList().add(0, event.getNotification());
        OnNotificationSuccess();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
