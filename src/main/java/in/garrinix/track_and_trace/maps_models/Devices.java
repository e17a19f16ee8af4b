/*
 * Serializable device or trip entry that also acts as a clustering item for the Google Maps
 * Android utility library, which reads its position through getPosition. It gathers device
 * identity, trip details, latest location, parking, client, ETA data and status flags in one bean.
 * Most members are direct getters and setters; only the position is computed, from the latest
 * location object. Several values are kept in both string and object form in separate fields that
 * never sync with each other.
 */
package in.garrinix.track_and_trace.maps_models;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;
import in.garrinix.track_and_trace.models.ClientId;
import in.garrinix.track_and_trace.models.ExpectedTimeofArrival;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.preferences.EstimatedTimeOfArrival;
import in.garrinix.track_and_trace.trips.model.PhoneSource;

import java.io.Serializable;
import java.util.ArrayList;

public class Devices implements Serializable, ClusterItem {
    /**
     * The nested DeviceId carries the registration record, while the top-level name, phoneNumber
     * and imei below are separate fields that are not read through it.
     */
    String _id;
    DeviceId deviceId;
    ArrayList<PhoneSource> phoneSources;
    /**
     * parkingString and parkingObject, latestLocationString and latestLocationObject, and
     * clientString and client are independent pairs. Setting one never fills the other, so readers
     * must check the form the data was loaded into.
     */
    String parkingString;
    String latestLocationString;
    String created;
    /**
     * Only this object form feeds getPosition; latestLocationString is not consulted there.
     */
    LatestLocationId latestLocationObject;
    Parking parkingObject;
    String status;
    String consent;
    String clientString;
    ClientId client;
    /**
     * imei is private while most other fields are package-private, so same-package code can bypass
     * the setters for everything except imei, etaPreference and expectedTimeofArrival.
     */
    private String imei;
    String name;
    String phoneNumber;
    /**
     * The estimated-arrival preference and the expected arrival are distinct types in separate
     * fields, with their own accessors at the end of the class.
     */
    private EstimatedTimeOfArrival etaPreference;
    private ExpectedTimeofArrival expectedTimeofArrival;

    /**
     * displayName is a separate field from name; setting one leaves the other unchanged.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    String displayName;
    /**
     * distanceTravelled is public, so any class can change it without calling
     * setDistanceTravelled.
     */
    public double distanceTravelled;
    double totalKms;
    int course;
    String tripVehicleId;
    String tripId;
    /**
     * Trip endpoints are LocLat objects, and both stay null until set.
     */
    LocLat locationFrom;
    LocLat locationTo;
    /**
     * noOfPings, priority and pingsUsed are plain ints with no bounds checked here; they read 0
     * when unset.
     */
    int noOfPings;
    String uniqueId;
    int priority;
    int pingsUsed;
    /**
     * totalDistance, runningTime and averageSpeed are text, kept apart from the numeric totalKms,
     * maxSpeed and avgSpeed. As a result, getAverageSpeed and getAvgSpeed read different fields.
     */
    String totalDistance;
    String runningTime;
    String averageSpeed;
    String registrationPermitNumber;
    /**
     * Both address strings are exposed as getPickUpAddress and getDropAddress, without the String
     * suffix of the field names.
     */
    String pickUpAddressString;
    String dropAddressString;
    String carrier;
    /**
     * Frequency is held as its model object, while mode is a free string.
     */
    Frequency frequency;
    String mode;
    /**
     * The accessors for this field are named getCompanyId and setCompanyId.
     */
    String companyIdString;
    /**
     * live and inTrip are primitive flags, false until set.
     */
    boolean live;
    boolean inTrip;
    String startTime;
    String endTime;

    public ArrayList<PhoneSource> getPhoneSources() {
        return phoneSources;
    }

    /**
     * The list is stored as passed, not copied, so later changes to the caller's list show here.
     */
    public void setPhoneSources(ArrayList<PhoneSource> phoneSources) {
        this.phoneSources = phoneSources;
    }

    public String getTripVehicleId() {
        return tripVehicleId;
    }

    public void setTripVehicleId(String tripVehicleId) {
        this.tripVehicleId = tripVehicleId;
    }

    public LocLat getLocationFrom() {
        return locationFrom;
    }

    public void setLocationFrom(LocLat locationFrom) {
        this.locationFrom = locationFrom;
    }

    public LocLat getLocationTo() {
        return locationTo;
    }

    public void setLocationTo(LocLat locationTo) {
        this.locationTo = locationTo;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public int getNoOfPings() {
        return noOfPings;
    }

    public void setNoOfPings(int noOfPings) {
        this.noOfPings = noOfPings;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    public String getDropAddress() {
        return dropAddressString;
    }

    public void setDropAddress(String dropAddressString) {
        this.dropAddressString = dropAddressString;
    }

    public String getPickUpAddress() {
        return pickUpAddressString;
    }

    public void setPickUpAddress(String pickUpAddressString) {
        this.pickUpAddressString = pickUpAddressString;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public int getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(int pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCompanyId() {
        return companyIdString;
    }

    public void setCompanyId(String companyIdString) {
        this.companyIdString = companyIdString;
    }

    public String getParkingString() {
        return parkingString;
    }

    public void setParkingString(String parkingString) {
        this.parkingString = parkingString;
    }

    /**
     * This pair and getLatestLocation/setLatestLocation further down read and write the same
     * field, so either pair can be used.
     */
    public LatestLocationId getLatestLocationObject() {
        return latestLocationObject;
    }

    public void setLatestLocationObject(LatestLocationId latestLocationObject) {
        this.latestLocationObject = latestLocationObject;
    }

    public String getLatestLocationString() {
        return latestLocationString;
    }

    public void setLatestLocationString(String latestLocationString) {
        this.latestLocationString = latestLocationString;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getClientString() {
        return clientString;
    }

    public void setClientString(String clientString) {
        this.clientString = clientString;
    }

    public ClientId getClient() {
        return client;
    }

    public void setClient(ClientId client) {
        this.client = client;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(double distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public boolean isInTrip() {
        return inTrip;
    }

    public void setInTrip(boolean inTrip) {
        this.inTrip = inTrip;
    }

    /**
     * These three status flags are independent booleans; nothing here stops more than one from
     * being true at once.
     */
    boolean isParked;
    boolean isMoving;
    boolean isInactive;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoving(boolean moving) {
        isMoving = moving;
    }

    public boolean isParked() {
        return isParked;
    }

    public void setParked(boolean parked) {
        isParked = parked;
    }

    /**
     * noData, isDetached, maxSpeed, avgSpeed and onlineStatus are declared among the methods but
     * are ordinary instance fields like the rest.
     */
    boolean noData;

    public boolean isNoData() {
        return noData;
    }

    public void setNoData(boolean noData) {
        this.noData = noData;
    }

    boolean isDetached;

    public boolean isInactive() {
        return isInactive;
    }

    public void setInactive(boolean inactive) {
        isInactive = inactive;
    }

    double maxSpeed;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }


    public DeviceId getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Alias of getLatestLocationObject; getPosition reads through this one.
     */
    public LatestLocationId getLatestLocation() {
        return latestLocationObject;
    }

    public void setLatestLocation(LatestLocationId latestLocation) {
        this.latestLocationObject = latestLocation;
    }


    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }


    /**
     * Returns the numeric average speed; the text form comes from getAverageSpeed.
     */
    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    double avgSpeed;

    public double getTotalKms() {
        return totalKms;
    }

    public void setTotalKms(double totalKms) {
        this.totalKms = totalKms;
    }

    public Parking getParkingObject() {
        return parkingObject;
    }

    public void setParkingObject(Parking parkingObject) {
        this.parkingObject = parkingObject;
    }

    boolean onlineStatus;

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isDetached() {
        return isDetached;
    }

    public void setDetached(boolean detached) {
        isDetached = detached;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    // Stored location is [longitude, latitude]
    @Override
    public LatLng getPosition() {
        // Index 1 becomes latitude and index 0 longitude, so [77.59, 12.97] yields LatLng(12.97,
        // 77.59). An empty list returns null. The latest location object and its list must be
        // non-null before this is called, or the call throws.
        return getLatestLocation().getLocation().size() > 0 ? new LatLng(getLatestLocation().getLocation().get(1), getLatestLocation().getLocation().get(0)) : null;
    }

    /**
     * Returns null for both title and snippet, so the clustering item supplies no text of its own.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public ExpectedTimeofArrival getExpectedTimeofArrival() {
        return expectedTimeofArrival;
    }

    public void setExpectedTimeofArrival(ExpectedTimeofArrival expectedTimeofArrival) {
        this.expectedTimeofArrival = expectedTimeofArrival;
    }

    public EstimatedTimeOfArrival getEtaPreference() {
        return etaPreference;
    }

    public void setEtaPreference(EstimatedTimeOfArrival etaPreference) {
        this.etaPreference = etaPreference;
    }
}
