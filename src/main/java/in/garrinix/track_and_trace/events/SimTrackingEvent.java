/*
 * Bundles a phone-tracked trip's id and mode with its latest location, for the event's
 * subscribers.
 */
package in.garrinix.track_and_trace.events;

import in.garrinix.track_and_trace.models.LatestLocationId;

/**
 * A live location of a phone (SIM) tracked trip: uid is the trip id the tracking screens key phone
 * devices by, mode the tracking mode.
 */
public class SimTrackingEvent {
    /**
     * Unlike uid and mode, this field is public and not final, so a receiver can read it directly
     * or replace it.
     */
    public LatestLocationId deviceLastLocation;
    private final String uid;
    private final String mode;

    public SimTrackingEvent(String uid, String mode, LatestLocationId deviceLastLocation) {
        this.uid = uid;
        this.mode = mode;
        this.deviceLastLocation = deviceLastLocation;
    }

    public String getUid() {
        return uid;
    }

    public String getMode() {
        return mode;
    }
}
