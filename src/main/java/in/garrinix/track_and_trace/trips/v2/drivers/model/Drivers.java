/*
 * Holds one driver and their phones for the drivers screen. Identity is defined by _id alone, so
 * HashSet and HashMap treat two instances with the same _id as one, whatever their names or
 * phones.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.model;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One driver of a trip on the drivers screen, built from the trip's tracking sources: the sources
 * sharing a company_driver_id are the driver's phones. Two drivers with the same _id are equal, so
 * a list of the sources' drivers collapses to one entry a driver.
 */
public class Drivers {
    private String _id;
    private String name;
    private String mode;
    private String driverId;
    private String aadharNumber;
    private ArrayList<Phones> phones;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getDriverId() {
        return driverId;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }

    public ArrayList<Phones> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phones> phones) {
        this.phones = phones;
    }

    @Override
    public boolean equals(Object o) {
        // Two drivers whose _id is null are equal to each other, and a driver is never equal to
        // null or to another type.
        return o instanceof Drivers && Objects.equals(_id, ((Drivers) o)._id);
    }

    @Override
    public int hashCode() {
        // Hashes only _id, matching equals; a null _id hashes to 0, so every driver without an _id
        // lands in the same bucket.
        return Objects.hashCode(_id);
    }
}
