/*
 * Holds two strings with no setters; being Serializable, it can travel in an Intent or Bundle as
 * an extra.
 */
package in.garrinix.track_and_trace.trips.model;

import java.io.Serializable;

/**
 * A phone tracked for a trip, with the name of its holder. Either value may be null.
 */
public class PhoneSource implements Serializable {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
