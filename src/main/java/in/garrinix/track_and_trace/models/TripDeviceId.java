/*
 * Parsed only, with no setters. from, to and timeLines are nested objects that are null when
 * absent, so a chained read such as getTimeLines().getEnd() needs a null check at each step.
 * Turning the text durations into numbers is left to callers.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Device trip record of a Trip. Distance and the durations are text, so callers parse them and
 * must handle null. tripId is a separate value from _id.
 */
public class TripDeviceId implements Serializable {
    private String _id;
    private String tripId;
    private From from;
    private To to;
    private TimeLines timeLines;
    private String distanceTravelled;
    private String runningTime;
    private String parkingTime;
    private String inactiveTime;

    public String get_id() {
        return _id;
    }

    public String getTripId() {
        return tripId;
    }

    public From getFrom() {
        return from;
    }

    public To getTo() {
        return to;
    }

    public TimeLines getTimeLines() {
        return timeLines;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public String getInactiveTime() {
        return inactiveTime;
    }
}
