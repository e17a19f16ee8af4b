/*
 * Plain serializable record of one device's registration and status fields, each exposed by a
 * matching getter and setter with no checks or conversion. Unset strings stay null, the booleans
 * read false and password reads 0. Java serialization works only while every field type stays
 * serializable, which holds now since all are strings, int or boolean.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

public class DeviceId implements Serializable {
    /**
     * Only __v is private. The other fields are package-private, so classes in maps_models can
     * read or change them directly without going through the setters.
     */
    private String __v;
    String _id;
    String deviceModel;
    String imei;
    String name;
    String phoneNumber;
    String simNumber;
    String issuedIn;
    /**
     * Holds the location only as an id string, not as a location object.
     */
    String latestLocationId;
    String status;
    /**
     * Kept as an int, so an unset value and a stored zero read the same.
     */
    int password;
    String clientCode;
    String clientId;
    /**
     * Both status flags are primitive booleans, so a missing value cannot be told apart from
     * false.
     */
    boolean onlineStatus;
    String configurationStatus;
    boolean engineStatus;
    /**
     * Parking is a plain string here, unlike the Parking object that DeviceLastLocation and
     * Devices carry.
     */
    String parking;
    String createdBy;
    String created;

    /**
     * Accessor names keep the underscores of their fields, so callers use get__v and get_id.
     */
    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public int getPassword() {
        return password;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    public String getIssuedIn() {
        return issuedIn;
    }

    public void setIssuedIn(String issuedIn) {
        this.issuedIn = issuedIn;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getConfigurationStatus() {
        return configurationStatus;
    }

    public void setConfigurationStatus(String configurationStatus) {
        this.configurationStatus = configurationStatus;
    }

    public boolean isEngineStatus() {
        return engineStatus;
    }

    public void setEngineStatus(boolean engineStatus) {
        this.engineStatus = engineStatus;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
