/*
 * Wraps one looked-up location for a single post; receivers read the location directly and the two
 * optional labels through getters.
 */
package in.garrinix.track_and_trace.events;

import in.garrinix.track_and_trace.models.LatestLocationId;

/**
 * A live location of a tracked vehicle, posted by TrackingLive after it looked the location up.
 * name and number (the driver or phone of a trip vehicle) stay null unless set.
 */
public class VehicleUpdateEvent {
    /**
     * Public and not final, so a receiver reads it without a getter and can also replace it.
     */
    public LatestLocationId deviceLastLocation;
    private String name;
    private String number;

    public VehicleUpdateEvent(LatestLocationId deviceLastLocation) {
        this.deviceLastLocation = deviceLastLocation;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
