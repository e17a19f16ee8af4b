/*
 * Serializable record of a client's device entry in which every field except speed is stored as a
 * String, including flags, counts and references to other records by id; getters and setters pass
 * values through unchanged.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

public class ClientDeviceId implements Serializable {

    private String tripDeviceId;
    private String created;
    private String distanceTravelled;
    /**
     * noOfTrips is a count held as text and must be parsed before use in arithmetic.
     */
    private String noOfTrips;
    /**
     * isDetached, inTrip and onlineStatus are String flags, so tests compare text rather than
     * booleans, and each stays null until assigned.
     */
    private String isDetached;
    /**
     * Speed is the one nested object; serializing this record writes it too, so Speed must be
     * Serializable when set.
     */
    private Speed  speed;
    private String deviceId;
    /**
     * Unlike AdminDevice, which keeps a LatestLocationId object, this holds only the id string, so
     * no position can be read from it.
     */
    private String latestLocationId;
    private String clientId;
    private String __v;
    private String status;
    private String inTrip;
    private String name;
    private String _id;
    /**
     * parking is plain text here, with no parsed Parking object alongside it.
     */
    private String parking;
    private String onlineStatus;

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public String getIsDetached() {
        return isDetached;
    }

    public void setIsDetached(String isDetached) {
        this.isDetached = isDetached;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getInTrip() {
        return inTrip;
    }

    public void setInTrip(String inTrip) {
        this.inTrip = inTrip;
    }

    public String getTripDeviceId() {
        return tripDeviceId;
    }

    public void setTripDeviceId(String tripDeviceId) {
        this.tripDeviceId = tripDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public String getNoOfTrips() {
        return noOfTrips;
    }

    public void setNoOfTrips(String noOfTrips) {
        this.noOfTrips = noOfTrips;
    }

    public String getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(String latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * _id is kept apart from deviceId, clientId and tripDeviceId; nothing here ties them together.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
