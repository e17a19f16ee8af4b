/*
 * Holds one notification's id, title, body, creation time and read flag. Title and content can be
 * set and read, the id only set, and created and read only read, so the last two take their values
 * from parsing.
 */
package in.garrinix.track_and_trace.notification;

/**
 * One user notification, parsed from the notifications list or built from a push message. A push
 * message leaves created null and read false.
 */
public class Notification {
    private String _id;
    private String title;
    private String content;
    private String created;
    private boolean read;

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public boolean isRead() {
        return read;
    }
}
