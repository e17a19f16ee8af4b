/*
 * A read-only record: every field has a getter and none has a setter, so the values come only from
 * deserialization.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;

/**
 * One location ping of a trip. lat and lng read 0 when the ping has no position, which callers
 * treat as "no location". unique_id is the phone number or device id that sent the ping.
 */
public class Pings implements Serializable {
    /**
     * Kept as the text received; nothing here parses it.
     */
    private String created;
    private String display_name;
    private String formatted_address;
    private String unique_id;
    private double lat;
    private double lng;

    public String getCreated() {
        return created;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
