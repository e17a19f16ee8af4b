/*
 * Holds a vehicle broker's contact as parsed; there are no setters, so both values come only from
 * the JSON.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Broker of a vehicle. Either value may be null.
 */
public class Broker implements Serializable {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
