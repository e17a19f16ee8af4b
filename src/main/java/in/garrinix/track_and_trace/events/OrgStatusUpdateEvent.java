package in.garrinix.track_and_trace.events;

/**
 * Mutable event holding a single boolean flag, set by the constructor and read through isUpdate.
 */
public class OrgStatusUpdateEvent {
    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public OrgStatusUpdateEvent(boolean update) {
        this.update = update;
    }

    boolean update;
}
