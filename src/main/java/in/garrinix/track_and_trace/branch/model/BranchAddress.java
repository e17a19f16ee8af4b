/*
 * Plain holder for a branch's address lines, city, state and coordinates, read through getters
 * only.
 */
package in.garrinix.track_and_trace.branch.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Postal address of a branch. Branch writes it to its Parcel with writeSerializable, so it must
 * stay Serializable.
 */
public class BranchAddress implements Serializable {
    /**
     * The full address as one line.
     */
    private String name;
    private String line1;
    private String line2;
    private String city;
    private String state;
    /**
     * [longitude, latitude], the same order as a trip location's coordinates.
     */
    private ArrayList<Double> location;

    public String getName() {
        return name;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    /**
     * Index 1 is latitude and index 0 is longitude. The list is null when it was never set, and
     * nothing here checks its length.
     */
    public ArrayList<Double> getLocation() {
        return location;
    }
}
