/*
 * Pairs a LocationInfo with a list of location strings. The two are stored side by side, and
 * nothing here converts one into the other or checks that they agree.
 */
package in.garrinix.track_and_trace.models;

import in.garrinix.track_and_trace.maps_models.LocationInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class From implements Serializable {
    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    private LocationInfo locationInfo;
    public ArrayList<String> getLocation() {
        return location;
    }

    public void setLocation(ArrayList<String> location) {
        this.location = location;
    }

    private ArrayList<String> location;
}
