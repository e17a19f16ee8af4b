/*
 * getGeoZoneIds returns the parsed list itself, or null when the response has no such key.
 */
package in.garrinix.track_and_trace.models;

import java.util.ArrayList;

/**
 * The geo-zones a trip is attached to, as v3 zones/{tripId} reports them.
 */
public class TripGeofence {
    private ArrayList<String> geoZoneIds;

    public ArrayList<String> getGeoZoneIds() {
        return geoZoneIds;
    }
}
