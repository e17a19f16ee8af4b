/*
 * Immutable carrier for one Notification, handed to the event's subscribers.
 */
package in.garrinix.track_and_trace.events;

import in.garrinix.track_and_trace.notification.Notification;

/**
 * Posted on the default EventBus for each push message, carrying the notification built from it.
 */
public class NotificationListUpdateEvent {
    /**
     * Final, so it is set once in the constructor.
     */
    private final Notification notification;

    public NotificationListUpdateEvent(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }
}
