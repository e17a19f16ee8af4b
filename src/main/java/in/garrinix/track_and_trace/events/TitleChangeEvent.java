/*
 * Both flags are fixed in the constructor and never change, so a receiver can read the event at
 * any time after it has been posted.
 */
package in.garrinix.track_and_trace.events;

/**
 * Posted by an alert tab when it switches between viewing, editing and creating, so the alerts
 * screen can title itself.
 */
public class TitleChangeEvent {
    private final boolean isEdit;
    private final boolean isCreate;

    public TitleChangeEvent(boolean isEdit, boolean isCreate) {
        this.isEdit = isEdit;
        this.isCreate = isCreate;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public boolean isCreate() {
        return isCreate;
    }
}
