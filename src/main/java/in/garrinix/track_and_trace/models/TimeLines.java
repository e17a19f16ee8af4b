/*
 * Read-only after parsing. start is null only when the JSON lacks it, and nothing here parses
 * either timestamp.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Start and end timestamps of a trip, as text. A null end means the trip is still running.
 */
public class TimeLines implements Serializable {
    private String start;
    private String end;

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
