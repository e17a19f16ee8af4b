/*
 * Only value is kept; it is null when the key is missing, and there is no setter.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Vehicle type of a shipment; value is the text shown for it.
 */
public class VehicleId implements Serializable {
    private String value;

    public String getValue() {
        return value;
    }
}
