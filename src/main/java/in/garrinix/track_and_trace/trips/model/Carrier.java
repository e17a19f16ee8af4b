/*
 * No setter or constructor fills name or number, so they are set only by reflection-based mapping
 * and stay null otherwise.
 */
package in.garrinix.track_and_trace.trips.model;

/**
 * Mobile carrier and the number used to ask its subscribers for tracking consent.
 */
public class Carrier {
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
