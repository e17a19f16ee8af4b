/*
 * Holds a trip driver's identity, status and tracked phones. _id and driverId are read-only, while
 * name, aadharNumber, status and phones can be changed after parsing. A caller that needs a
 * position reads getLatestLocationIdObject, which is null when only the id form was set.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Driver of a trip with the phones tracked for them. The backend's latestLocationId is either an
 * id string or a full location object; neither field below has that JSON name, so Gson fills
 * neither and the parsing code sets whichever form it found. Being inside a Serializable Trip,
 * any non-null Phones or LatestLocationId must stay Serializable.
 */
public class Drivers implements Serializable {
    private String _id;
    /**
     * Kept apart from _id; nothing here relates the two values.
     */
    private String driverId;
    private String name;
    private String aadharNumber;
    private String status;
    /**
     * Null when the JSON has no phones key; setPhones stores the given list itself, not a copy.
     */
    private ArrayList<Phones> phones;
    private String latestLocationIdString;
    private LatestLocationId latestLocationIdObject;

    public String get_id() {
        return _id;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }

    public void setAadharNumber(String aadharNumber) {
        this.aadharNumber = aadharNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<Phones> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phones> phones) {
        this.phones = phones;
    }

    public void setLatestLocationIdString(String latestLocationIdString) {
        this.latestLocationIdString = latestLocationIdString;
    }

    public LatestLocationId getLatestLocationIdObject() {
        return latestLocationIdObject;
    }

    public void setLatestLocationIdObject(LatestLocationId latestLocationIdObject) {
        this.latestLocationIdObject = latestLocationIdObject;
    }
}
