/*
 * Parsed only, with no setters. Each value is null when its key is absent, so a screen showing
 * these times must check for null before it parses a timestamp.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Arrival times of a trip as the backend sends them. estimated, actual and arrivalTime are
 * timestamps in text; variance is display text and is shown as it is.
 */
public class ExpectedTimeofArrival implements Serializable {
    private String estimated;
    private String actual;
    private String arrivalTime;
    private String variance;

    public String getEstimated() {
        return estimated;
    }

    public String getActual() {
        return actual;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getVariance() {
        return variance;
    }
}
