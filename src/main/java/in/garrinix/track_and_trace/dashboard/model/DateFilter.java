/*
 * Holds a from/to pair that is read through getters only; there are no setters or defaults.
 */
package in.garrinix.track_and_trace.dashboard.model;

/**
 * A date range offered for the dashboard statistics. Both ends are timestamps in text and may be
 * null.
 */
public class DateFilter {
    private String fromDate;
    private String toDate;

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }
}
