/*
 * Serializable record for one trip-device entry: text fields for identifiers, status and measured
 * times or distance, plus the nested Speed, From, To and TimeLines objects, all exposed through
 * matching getters and setters. No method checks or converts any value.
 */
package in.garrinix.track_and_trace.maps_models;

import in.garrinix.track_and_trace.models.From;
import in.garrinix.track_and_trace.models.Speed;
import in.garrinix.track_and_trace.models.TimeLines;
import in.garrinix.track_and_trace.models.To;

import java.io.Serializable;

public class TripDevice implements Serializable {

    /**
     * Distance and the time fields below are Strings, so callers parse them before doing
     * arithmetic.
     */
    private String distanceTravelled;
    private String created;
    /**
     * Field names such as _id and __v are kept as-is, so name-based JSON mapping reads keys with
     * exactly these spellings.
     */
    private String _id;
    private String parkingTime;
    private String runningTime;
    private String tripId;
    private String __v;
    private String inactiveTime;
    /**
     * Holds only an identifier string for the latest location, not the location itself.
     */
    private String latestLocationId;
    /**
     * Java serialization of this object writes the Speed, From, To and TimeLines references too,
     * so each of those classes has to be Serializable whenever its field is non-null.
     */
    private Speed  speed;
    private From from;
    private To to;
    private TimeLines  timeLines;
    private String clientDeviceId;
    private String createdBy;
    private String organization;
    private String status;

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * tripId is stored separately from _id, and nothing here links the two.
     */
    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getParkingTime() {
        return parkingTime;
    }

    public void setParkingTime(String parkingTime) {
        this.parkingTime = parkingTime;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public TimeLines getTimeLines() {
        return timeLines;
    }

    public void setTimeLines(TimeLines timeLines) {
        this.timeLines = timeLines;
    }

    public String getInactiveTime() {
        return inactiveTime;
    }

    public void setInactiveTime(String inactiveTime) {
        this.inactiveTime = inactiveTime;
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public String getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(String latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getClientDeviceId() {
        return clientDeviceId;
    }

    public void setClientDeviceId(String clientDeviceId) {
        this.clientDeviceId = clientDeviceId;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    /**
     * Both identifier getters return the raw string, which is null until a setter or deserializer
     * assigns it.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }

    /**
     * Status is free text; no set of allowed values is enforced here.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
