/*
 * Empty marker event, posted on the EventBus after an alert fetch succeeds or fails.
 */
package in.garrinix.track_and_trace.trips.v2.alerts;

public class DataEvent {
    public DataEvent() {
    }
}
