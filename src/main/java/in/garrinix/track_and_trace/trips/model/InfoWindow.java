/*
 * Holds the text and flags shown for one map marker. Only place can be changed after mapping; the
 * other fields are filled from outside.
 */
package in.garrinix.track_and_trace.trips.model;

/**
 * What a map marker's info window shows; carried as the marker's tag.
 */
public class InfoWindow {
    private String place;
    private String date;
    private String source;
    private double duration;
    private boolean fromTracking;
    private boolean geofence;

    public String getPlace() {
        return place;
    }

    /**
     * The only setter, so place is the one value that can be replaced after the object is built.
     */
    public void setPlace(String place) {
        this.place = place;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public double getDuration() {
        return duration;
    }

    public boolean isFromTracking() {
        return fromTracking;
    }

    public boolean isGeofence() {
        return geofence;
    }
}
