/*
 * Carries one trip's arrival-timing row: branch, origin, destination, trip and permit identifiers,
 * start time, estimated and actual ETA, end time and variance. Every value is kept as an unparsed
 * string. Gson fills the fields from JSON keys, using the annotated name where one is given.
 */
package in.garrinix.track_and_trace.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ETACount implements Serializable {

    /**
     * Without an annotation, Gson's default naming reads the key that equals the field name, such
     * as "eta_estimated" or "tripId".
     */
    String eta_estimated;
    String branch;
    String origin;
    String destination;
    String tripId;
    private String registrationPermitNumber;
    String time_start;
    @SerializedName("eta_actual")
    String eta_actual;
    /**
     * The JSON key "time_end" lands in arrived_at, so getArrived_at returns the trip's end time
     * under a different name.
     */
    @SerializedName("time_end")
    String arrived_at;
   /**
    * The key "variance_in_time" fills this field. The value is kept as text and is never
    * recomputed from the estimated and actual times.
    */
   @SerializedName("variance_in_time")
    String variance;

    public String getEta_estimated() {
        return eta_estimated;
    }

    public void setEta_estimated(String eta_estimated) {
        this.eta_estimated = eta_estimated;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getEta_actual() {
        return eta_actual;
    }

    public void setEta_actual(String eta_actual) {
        this.eta_actual = eta_actual;
    }

    public String getArrived_at() {
        return arrived_at;
    }

    public void setArrived_at(String arrived_at) {
        this.arrived_at = arrived_at;
    }

    public String getVariance() {
        return variance;
    }

    public void setVariance(String variance) {
        this.variance = variance;
    }
}
