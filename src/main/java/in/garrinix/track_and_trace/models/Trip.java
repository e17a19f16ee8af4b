/*
 * Holds one trip record as a plain mutable bean. Every field has a public getter and setter that
 * read or write it directly, with no validation, conversion or derived values. Several identifiers
 * appear twice, as a raw String and as a nested object. These pairs are separate fields set
 * independently, so filling one leaves the other untouched. Many figures that look numeric, such
 * as distances, speeds, counts and times, are held as Strings, while totalDistances and
 * remainingDistance are doubles and course is an int. Because the class is Serializable, any
 * non-null nested object stored in a field must itself be Serializable for Java serialization of a
 * Trip to succeed.
 */
package in.garrinix.track_and_trace.models;

import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.preferences.EstimatedTimeOfArrival;
import in.garrinix.track_and_trace.trips.model.EWayBillDetails;
import in.garrinix.track_and_trace.trips.model.PhoneSource;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;

import java.io.Serializable;
import java.util.ArrayList;

public class Trip implements Serializable {
    private String name;
    private String modified;
    private String modifiedBy;
    private String _id;
    private String status;
    /**
     * tripDeviceId, clientDevice and device are three different types in three fields. None of
     * them is derived from another.
     */
    private TripDeviceId tripDeviceId;
    private String organization;
    /**
     * Pairs with tripIdObject. setTripIdString does not update the object form, so code that needs
     * both must set both.
     */
    private String tripIdString;
    /**
     * Kept as Strings, like totalKms, avgSpeed and maxSpeed. They must be parsed before
     * arithmetic, and Double.parseDouble throws on a null or non-numeric value.
     */
    private String distanceTravelled;
    private To to;
    private String totalKms;
    /**
     * A String rather than a boolean, so its getter is getIsDetached and tests must compare text,
     * not truth. inTrip and onlineStatus follow the same pattern.
     */
    private String isDetached;
    private String clientDeviceIdString;
    private String inTrip;
    /**
     * The list fields have no initializer and stay null until a setter stores one, unlike
     * ShipmentDetails.packages. Callers that iterate them must check for null first.
     */
    private ArrayList<OdometerHistory> odometerHistory;
    private ArrayList<Drivers> drivers;
    private String avgSpeed;
    private String parkingTime;
    private String createdBy;
    private String onlineStatus;
    /**
     * Object form of the value also held as clientDeviceIdString; the two are not kept in step.
     */
    private ClientDeviceId clientDevice;
    private String deviceString;
    private From from;
    private String maxSpeed;
    /**
     * latestLocationIdString, latestLocationIdObject and latestLocationString are three separate
     * fields, each with its own accessors.
     */
    private String latestLocationIdString;
    private String clientId;
    private String driverCount;
    private Speed speed;
    private String runningTime;
    private String created;
    private String registrationPermitNumber;
    private TripId tripIdObject;
    private DeviceId device;
    private String mode;
    private String noOfTrips;
    /**
     * A String here, whereas ShipmentDetails stores __v as a float.
     */
    private String __v;
    private LatestLocationId latestLocationIdObject;
    private Parking parking;
    private String transpoterName;
    /**
     * A double that defaults to 0.0. It is separate from the String fields totalKms and
     * distanceTravelled, and nothing converts between them.
     */
    private double totalDistances;
    /**
     * etaPreference uses the preferences type EstimatedTimeOfArrival. expectedTimeofArrival is a
     * different type in its own field, and neither is filled from the other.
     */
    private EstimatedTimeOfArrival etaPreference;
    private ExpectedTimeofArrival expectedTimeofArrival;
    private String inactiveTime;
    private TimeLines timeLines;
    private ArrayList<PhoneSource> phoneSource;
    private String latestLocationString;
    /**
     * The field carries the "is" prefix, while the accessors are isContinuousTracking and
     * setContinuousTracking. Bean-style tools therefore see a property named continuousTracking.
     */
    private boolean isContinuousTracking;
    /**
     * From here on the fields are package-private, so classes in this package can change them
     * directly without going through the setters.
     */
    String vehicleIdString;
    VehicleIdObject vehicleIdObject;
    ArrayList<TrackSourceIds> trackSourceIds;
    String imei;
    /**
     * An int that defaults to 0, so an unset course reads the same as a course of 0.
     */
    int course;
    /**
     * All these booleans default to false until set.
     */
    boolean live, noActions, isSlotFrequency, autoEnd;
    private String pingsUsed;
    double remainingDistance;
    /**
     * These state flags are independent. Nothing here keeps only one of them true; for example,
     * setParked(true) leaves isMoving as it was.
     */
    boolean isParked, noData, isInactive, isMoving;
    /**
     * The accessors keep the lowercase e, as geteWayBillDetails and seteWayBillDetails, matching
     * the field name.
     */
    EWayBillDetails eWayBillDetails;

    public boolean isContinuousTracking() {
        return isContinuousTracking;
    }

    public void setContinuousTracking(boolean continuousTracking) {
        isContinuousTracking = continuousTracking;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public EWayBillDetails geteWayBillDetails() {
        return eWayBillDetails;
    }

    public void seteWayBillDetails(EWayBillDetails eWayBillDetails) {
        this.eWayBillDetails = eWayBillDetails;
    }

    public boolean isAutoEnd() {
        return autoEnd;
    }

    public void setAutoEnd(boolean autoEnd) {
        this.autoEnd = autoEnd;
    }

    public boolean isNoActions() {
        return noActions;
    }

    public void setNoActions(boolean noActions) {
        this.noActions = noActions;
    }

    public String getTranspoterName() {
        return transpoterName;
    }

    public void setTranspoterName(String transpoterName) {
        this.transpoterName = transpoterName;
    }

    /**
     * Reads the isParked field. Its setter is setParked, which follows the same pattern as
     * isInactive and isSlotFrequency.
     */
    public boolean isParked() {
        return isParked;
    }

    public void setParked(boolean parked) {
        isParked = parked;
    }

    public boolean isNoData() {
        return noData;
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }

    public boolean isInactive() {
        return isInactive;
    }

    public void setInactive(boolean inactive) {
        isInactive = inactive;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoving(boolean moving) {
        isMoving = moving;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isSlotFrequency() {
        return isSlotFrequency;
    }

    public void setSlotFrequency(boolean slotFrequency) {
        isSlotFrequency = slotFrequency;
    }

    public double getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(double remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    /**
     * Returns the stored list reference, so changes made through it change this trip.
     */
    public ArrayList<PhoneSource> getPhoneSource() {
        return phoneSource;
    }

    /**
     * Keeps the caller's list as given, without copying it.
     */
    public void setPhoneSource(ArrayList<PhoneSource> phoneSource) {
        this.phoneSource = phoneSource;
    }

    public String getVehicleIdString() {
        return vehicleIdString;
    }

    public void setVehicleIdString(String vehicleIdString) {
        this.vehicleIdString = vehicleIdString;
    }

    public VehicleIdObject getVehicleIdObject() {
        return vehicleIdObject;
    }

    public void setVehicleIdObject(VehicleIdObject vehicleIdObject) {
        this.vehicleIdObject = vehicleIdObject;
    }

    public ArrayList<TrackSourceIds> getTrackSourceIds() {
        return trackSourceIds;
    }

    public void setTrackSourceIds(ArrayList<TrackSourceIds> trackSourceIds) {
        this.trackSourceIds = trackSourceIds;
    }

    public double getTotalDistances() {
        return totalDistances;
    }

    public void setTotalDistances(double totalDistances) {
        this.totalDistances = totalDistances;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(String pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public String getTripIdString() {
        return tripIdString;
    }

    public void setTripIdString(String tripIdString) {
        this.tripIdString = tripIdString;
    }

    public LatestLocationId getLatestLocationIdObject() {
        return latestLocationIdObject;
    }

    public void setLatestLocationIdObject(LatestLocationId latestLocationIdObject) {
        this.latestLocationIdObject = latestLocationIdObject;
    }

    public String getLatestLocationIdString() {
        return latestLocationIdString;
    }

    public void setLatestLocationIdString(String latestLocationIdString) {
        this.latestLocationIdString = latestLocationIdString;
    }

    public ClientDeviceId getClientDevice() {
        return clientDevice;
    }

    public void setClientDevice(ClientDeviceId clientDevice) {
        this.clientDevice = clientDevice;
    }

    public String getClientDeviceIdString() {
        return clientDeviceIdString;
    }

    public void setClientDeviceIdString(String clientDeviceIdString) {
        this.clientDeviceIdString = clientDeviceIdString;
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

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public To getTo() {
        return to;
    }

    public void setTo(To to) {
        this.to = to;
    }

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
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

    /**
     * Returns the raw String. A value such as "false" is still a non-null String, so a null check
     * alone does not tell whether the trip is detached.
     */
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

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(String maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public DeviceId getDevice() {
        return device;
    }

    public void setDevice(DeviceId device) {
        this.device = device;
    }

    public Speed getSpeed() {
        return speed;
    }

    public void setSpeed(Speed speed) {
        this.speed = speed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getNoOfTrips() {
        return noOfTrips;
    }

    public void setNoOfTrips(String noOfTrips) {
        this.noOfTrips = noOfTrips;
    }

    /**
     * Returns __v as a String, so comparing it with a ShipmentDetails __v needs a conversion
     * first.
     */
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

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getTotalKms() {
        return totalKms;
    }

    public void setTotalKms(String totalKms) {
        this.totalKms = totalKms;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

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

    public TripDeviceId getTripDeviceId() {
        return tripDeviceId;
    }

    public void setTripDeviceId(TripDeviceId tripDeviceId) {
        this.tripDeviceId = tripDeviceId;
    }

    public ArrayList<OdometerHistory> getOdometerHistory() {
        return odometerHistory;
    }

    public void setOdometerHistory(ArrayList<OdometerHistory> odometerHistory) {
        this.odometerHistory = odometerHistory;
    }

    public String getLatestLocationString() {
        return latestLocationString;
    }

    public void setLatestLocationString(String latestLocationString) {
        this.latestLocationString = latestLocationString;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public TripId getTripIdObject() {
        return tripIdObject;
    }

    public void setTripIdObject(TripId tripIdObject) {
        this.tripIdObject = tripIdObject;
    }

    public String getDriverCount() {
        return driverCount;
    }

    public void setDriverCount(String driverCount) {
        this.driverCount = driverCount;
    }

    public ArrayList<Drivers> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<Drivers> drivers) {
        this.drivers = drivers;
    }

    public ExpectedTimeofArrival getExpectedTimeofArrival() {
        return expectedTimeofArrival;
    }

    public void setExpectedTimeofArrival(ExpectedTimeofArrival expectedTimeofArrival) {
        this.expectedTimeofArrival = expectedTimeofArrival;
    }

    /**
     * Returns only the preference object; it does not fall back to expectedTimeofArrival when this
     * is null.
     */
    public EstimatedTimeOfArrival getEtaPreference() {
        return etaPreference;
    }

    public void setEtaPreference(EstimatedTimeOfArrival etaPreference) {
        this.etaPreference = etaPreference;
    }
}
