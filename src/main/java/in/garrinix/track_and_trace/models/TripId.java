/*
 * Holds one trip record as plain fields with a getter and setter for each, and no logic of its
 * own, so data only moves in and out through these accessors or through Java serialization.
 * Several fields are nested objects (customer, from and to points, speed, timelines, a cargo
 * category and three alert kinds) rather than strings. Values that look numeric, such as distance
 * and times, are kept as strings that callers must parse themselves. A new instance has every
 * field null until something sets it.
 */
package in.garrinix.track_and_trace.models;

import in.garrinix.track_and_trace.trips.model.CargoCategoricalId;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.model.DestinationAlerts;
import in.garrinix.track_and_trace.trips.model.IdleTimeAlerts;
import in.garrinix.track_and_trace.trips.model.PhoneOffAlerts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Because this is Serializable, serializing a TripId also writes every non-null object field, so
 * Customer, From, To, Speed, TimeLines, CargoCategoricalId and the three alert types must be
 * serializable too, or writing throws NotSerializableException.
 */
public class TripId implements Serializable {
    /**
     * Despite its name, this field holds a whole Customer object, not an id string. It and the
     * other fields without a modifier are package-private, so classes in the models package can
     * read and write them directly, bypassing the accessors.
     */
    Customer customerId;
    private String tripCustomId;
    private From from;
    private To to;
    /**
     * The getter hands back this same list and the setter stores the caller's list without
     * copying, so edits made through either reference change this trip.
     */
    private ArrayList<String> transDocNumber;
    private String transpoterName;
    private String status;
    private String __v;
    private String _id;
    private String created;
    /**
     * category, cargoCategoryObject and cargoCategoryString are three independent fields; nothing
     * here keeps them consistent, so setting one leaves the others as they were.
     */
    private String category;
    ArrayList<String> visibleTo;
    String remarks;
    String alertStatus;
    private String organization;
    private String createdBy;
    private String latestLocationId;
    private Speed speed;
    private String inactiveTime;
    private String deviceId;
    /**
     * distanceTravelled, runningTime, parkingTime and inactiveTime are strings with no unit or
     * format rule in this class; any arithmetic needs parsing by the caller, which must handle
     * null and non-numeric text.
     */
    private String distanceTravelled;
    private String runningTime;
    private String parkingTime;
    private TimeLines timeLines;
    /**
     * tripId, _id and tripCustomId are separate string fields with no link between them, so each
     * must be set on its own.
     */
    private String tripId;
    PhoneOffAlerts phoneOffAlerts;
    IdleTimeAlerts idleTimeAlerts;
    DestinationAlerts destinationAlerts;
    /**
     * allAlertStatus and alertStatus are plain strings that are not derived from the three alert
     * objects, so updating an alert object does not change either of them.
     */
    String allAlertStatus;
    CargoCategoricalId cargoCategoryObject;
    String cargoCategoryString;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<String> getTransDocNumber() {
        return transDocNumber;
    }

    public void setTransDocNumber(ArrayList<String> transDocNumber) {
        this.transDocNumber = transDocNumber;
    }

    public CargoCategoricalId getCargoCategoryObject() {
        return cargoCategoryObject;
    }

    public void setCargoCategoryObject(CargoCategoricalId cargoCategoryObject) {
        this.cargoCategoryObject = cargoCategoryObject;
    }

    public String getCargoCategoryString() {
        return cargoCategoryString;
    }

    public void setCargoCategoryString(String cargoCategoryString) {
        this.cargoCategoryString = cargoCategoryString;
    }

    public Customer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Customer customerId) {
        this.customerId = customerId;
    }

    public String getTranspoterName() {
        return transpoterName;
    }

    public void setTranspoterName(String transpoterName) {
        this.transpoterName = transpoterName;
    }

    public ArrayList<String> getVisibleTo() {
        return visibleTo;
    }

    public void setVisibleTo(ArrayList<String> visibleTo) {
        this.visibleTo = visibleTo;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public PhoneOffAlerts getPhoneOffAlerts() {
        return phoneOffAlerts;
    }

    public void setPhoneOffAlerts(PhoneOffAlerts phoneOffAlerts) {
        this.phoneOffAlerts = phoneOffAlerts;
    }

    public IdleTimeAlerts getIdleTimeAlerts() {
        return idleTimeAlerts;
    }

    public void setIdleTimeAlerts(IdleTimeAlerts idleTimeAlerts) {
        this.idleTimeAlerts = idleTimeAlerts;
    }

    public DestinationAlerts getDestinationAlerts() {
        return destinationAlerts;
    }

    public void setDestinationAlerts(DestinationAlerts destinationAlerts) {
        this.destinationAlerts = destinationAlerts;
    }

    public String getAllAlertStatus() {
        return allAlertStatus;
    }

    public void setAllAlertStatus(String allAlertStatus) {
        this.allAlertStatus = allAlertStatus;
    }

    public String getAlertStatus() {
        return alertStatus;
    }

    public void setAlertStatus(String alertStatus) {
        this.alertStatus = alertStatus;
    }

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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTripCustomId() {
        return tripCustomId;
    }

    public void setTripCustomId(String tripCustomId) {
        this.tripCustomId = tripCustomId;
    }
}
