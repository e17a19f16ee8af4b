/*
 * Read-only after parsing, with no setters; created or modified reads null when its key is
 * missing, and nothing here parses either timestamp.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

/**
 * A parking record: when the vehicle stopped (created), when the record was last updated
 * (modified) and how long it has stood, in milliseconds. Some responses send "parking" as a plain
 * string instead of this object; the helpers check that before parsing. Owners write it with
 * writeSerializable, so it must stay Serializable.
 */
public class Parking implements Serializable {
    private String created;
    /**
     * Package-private because DeviceLastLocation.isParked reads the field directly.
     */
    String modified;
    /**
     * Milliseconds; 0 when the key is missing.
     */
    private long duration;

    public String getCreated() {
        return created;
    }

    public String getModified() {
        return modified;
    }

    /**
     * Raw milliseconds, for example 90000 for a minute and a half, so a display must convert the
     * value itself.
     */
    public long getDuration() {
        return duration;
    }
}
