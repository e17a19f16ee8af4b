/*
 * Holds one timeline event with three strings; only created can be changed after mapping, the
 * other fields having no setters.
 */
package in.garrinix.track_and_trace.timeline.model;

/**
 * One trip timeline event. created arrives either as an ISO timestamp or as epoch milliseconds
 * in text, and the timeline screen rewrites it in place through setCreated. type selects the
 * event icon.
 */
public class TimeLine {
    private String created;
    private String message;
    private String type;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }
}
