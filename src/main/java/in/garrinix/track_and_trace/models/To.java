/*
 * Read-only after parsing; location and locationInfo are null when the JSON lacks them. The
 * coordinates here are strings, unlike the [lng, lat] doubles of the multi-drop screen's stops.
 */
package in.garrinix.track_and_trace.models;

import in.garrinix.track_and_trace.maps_models.LocationInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Destination of a trip, the counterpart of From. location holds the coordinates as strings, in
 * the order the backend sends them; nothing converts them.
 */
public class To implements Serializable {
    private ArrayList<String> location;
    private LocationInfo locationInfo;

    public ArrayList<String> getLocation() {
        return location;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }
}
