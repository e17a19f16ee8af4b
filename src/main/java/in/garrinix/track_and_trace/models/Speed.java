/*
 * Read-only after parsing. Keeping the values as text means either a JSON number or a JSON string
 * can be read without failing the trip's parse.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Average and maximum speed of a trip, kept as text. Callers parse them and must handle null or
 * empty values.
 */
public class Speed implements Serializable {
    private String average;
    private String maximum;

    public String getAverage() {
        return average;
    }

    public String getMaximum() {
        return maximum;
    }
}
