/*
 * Holds one geo-zone as the server describes it. Only isGlobal and coordinates have setters, so
 * they are the only two values code can change on a parsed zone before passing it on. Every other
 * value stays as parsed.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A geo-zone: either a circle (location plus radius) or a polygon (coordinates). Passed between
 * screens with putSerializable, so it must stay Serializable. Both location and each coordinate
 * pair are read as [latitude, longitude].
 */
public class GeoFence implements Serializable {
    private String _id;
    private String name;
    /**
     * Id of the company or branch that owns the zone.
     */
    private String companyId;
    private boolean isGlobal;
    /**
     * Circle centre, [latitude, longitude].
     */
    private ArrayList<Double> location;
    /**
     * Kilometres. Kept as text: the server sends a number, which Gson stores as its string form,
     * and callers parse it with Double.parseDouble.
     */
    private String radius;
    /**
     * Polygon corners, each a [latitude, longitude] pair; null or empty for a circle.
     */
    private ArrayList<ArrayList<Double>> coordinates;

    public GeoFence() {
    }

    /**
     * The zone's server id; the field is named after the JSON key _id, so it maps without an
     * annotation.
     */
    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return companyId;
    }

    public boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    public ArrayList<Double> getLocation() {
        return location;
    }

    public String getRadius() {
        return radius;
    }

    public ArrayList<ArrayList<Double>> getCoordinates() {
        return coordinates;
    }

    /**
     * Replaces the whole corner list and stores the caller's list itself, so later changes the
     * caller makes to it show through here.
     */
    public void setCoordinates(ArrayList<ArrayList<Double>> coordinates) {
        this.coordinates = coordinates;
    }
}
