/*
 * Keeps only _id; every other key of the start answer is dropped when parsing.
 */
package in.garrinix.track_and_trace.models;

/**
 * The trip record a start call answers with; its _id names the trip in later calls.
 */
public class TripStart {
    private String _id;

    public String get_id() {
        return _id;
    }
}
