/*
 * Holds a point for the device models. The caller swaps the order when filling it, so the array
 * [77.5, 12.5] gives lat 12.5 and lng 77.5.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

/**
 * A latitude/longitude pair built by hand from a [longitude, latitude] JSON array. Devices, which
 * holds it, is Serializable, so this must be too.
 */
public class LocLat implements Serializable {
    private double lat;
    private double lng;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
