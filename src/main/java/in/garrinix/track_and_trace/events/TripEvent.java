package in.garrinix.track_and_trace.events;

/**
 * Event with two separate shapes chosen by the constructor. The four-argument form fills the
 * tracking source, trip and trip vehicle ids plus the event type. The two-argument form fills only
 * phNo and Tid, and the fields of the other shape stay null. Only the first group has setters.
 */
public class TripEvent {
    String phNo;

    /**
     * All four arguments are Strings, so a wrong order still compiles; the order is tracking
     * source, trip id, trip vehicle id, then event type.
     */
    public TripEvent(String trackingSourceId, String tripId, String tripVehicleId,String eventType) {
        this.trackingSourceId = trackingSourceId;
        this.tripId = tripId;
        this.tripVehicleId = tripVehicleId;
        this.eventType=eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    String eventType;
    String trackingSourceId;
    String tripId;
    String tripVehicleId;

    public String getTrackingSourceId() {
        return trackingSourceId;
    }

    public void setTrackingSourceId(String trackingSourceId) {
        this.trackingSourceId = trackingSourceId;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTripVehicleId() {
        return tripVehicleId;
    }

    public void setTripVehicleId(String tripVehicleId) {
        this.tripVehicleId = tripVehicleId;
    }

    /**
     * Only the three id fields are printed, so eventType, phNo and Tid never appear in log output.
     */
    @Override
    public String toString() {
        return "TripEvent{" +
                "trackingSourceId='" + trackingSourceId + '\'' +
                ", tripId='" + tripId + '\'' +
                ", tripVehicleId='" + tripVehicleId + '\'' +
                '}';
    }

    String Tid;
    /**
     * For example, new TripEvent("p", "t") leaves eventType, trackingSourceId, tripId and
     * tripVehicleId null, so their getters return null.
     */
    public TripEvent(String phNo,String tid){
        this.phNo=phNo;
        this.Tid=tid;
    }

    public  String getPhNo(){

        return phNo;
    }
    public String getTid(){
        return Tid;
    }

}
