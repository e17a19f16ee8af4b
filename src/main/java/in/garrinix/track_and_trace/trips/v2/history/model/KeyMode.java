/*
 * An immutable pair built by HistoryMapView from the loaded history; a mode of "phone" or "gps"
 * chooses how it is drawn, and any other mode is looked up among the driver routes.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;

/**
 * One tracking source of a trip history: its key (the driver or phone key of SourceHistory, or
 * the gps route's key) and its mode.
 */
public class KeyMode implements Serializable {
    private final String key;
    private final String mode;

    public KeyMode(String key, String mode) {
        this.key = key;
        this.mode = mode;
    }

    public String getKey() {
        return key;
    }

    public String getMode() {
        return mode;
    }
}
