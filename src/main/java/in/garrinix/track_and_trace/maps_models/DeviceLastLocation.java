/*
 * Serializable snapshot of a device's most recent position report, holding coordinates, speed,
 * course, satellite fix data, geofence membership, parking details, a postal address and a few
 * status flags. Nearly every member is a plain getter or setter; isParked alone derives its
 * answer, from the parking object. Several values exist twice, either as a string and a boolean
 * field or under two setter names. A write to one form does not update the other, so callers must
 * read the same form they wrote.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceLastLocation implements Serializable {
    private String _id;
    private String imei;
    /**
     * Coordinates are a list of boxed doubles; nothing here checks its length or order.
     */
    private ArrayList<Double> location;
    private String longitudeDirection;
    /**
     * speed, distanceTravelled and distance are primitives and read 0 when never set.
     */
    private double speed;
    private int course;
    private boolean gpsPositioned;
    private int numberOfSatellites;
    private double distanceTravelled;
    private String clientDeviceId;
    /**
     * One GeoFenceID entry per geofence, each with a flag for whether this position lies inside
     * it.
     */
    private ArrayList<GeoFenceID> geofence;
    /**
     * breakPoint and gpsPositioned read false until set.
     */
    private boolean breakPoint;
    private String latitudeDirection;
    private LocationInfo locationInfo;
    private String created;
    private double distance;
    private Parking parking;
    /**
     * Address parts are package-private and filled only through their setters or by same-package
     * code; any of them may be null.
     */
    String address_line_1;
    String city;
    String state;
    String pincode;
    String country;

    public String getAddress_line_1() {
        return address_line_1;
    }

    public void setAddress_line_1(String address_line_1) {
        this.address_line_1 = address_line_1;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * mode and errorReason are free text, and no set of allowed values is checked here.
     */
    String mode;
    String errorReason;
    /**
     * inactive and moving hold text, while isInactive and isMoving hold booleans. The overloaded
     * setInactive and setMoving choose the field by argument type, so setMoving(true) and
     * setMoving("true") change different fields.
     */
    String inactive;
    String moving;
    boolean isMoving;
    boolean isInactive;
    boolean isParked;
    boolean noData;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public String getInactive() {
        return inactive;
    }

    public void setInactive(String inactive) {
        this.inactive = inactive;
    }

    public String getMoving() {
        return moving;
    }

    public void setMoving(String moving) {
        this.moving = moving;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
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

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public void setNumberOfSatellites(int numberOfSatellites) {
        this.numberOfSatellites = numberOfSatellites;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public ArrayList<Double> getLocation() {
        return location;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change this
     * snapshot.
     */
    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }

    public String getLongitudeDirection() {
        return longitudeDirection;
    }

    public void setLongitudeDirection(String longitudeDirection) {
        this.longitudeDirection = longitudeDirection;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public boolean isGpsPositioned() {
        return gpsPositioned;
    }

    public void setGpsPositioned(boolean gpsPositioned) {
        this.gpsPositioned = gpsPositioned;
    }

    public double getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(double distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public String getClientDeviceId() {
        return clientDeviceId;
    }

    public void setClientDeviceId(String clientDeviceId) {
        this.clientDeviceId = clientDeviceId;
    }

    public ArrayList<GeoFenceID> getGeofence() {
        return geofence;
    }

    public void setGeofence(ArrayList<GeoFenceID> geofence) {
        this.geofence = geofence;
    }

    public boolean isBreakPoint() {
        return breakPoint;
    }

    public void setBreakPoint(boolean breakPoint) {
        this.breakPoint = breakPoint;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getLatitudeDirection() {
        return latitudeDirection;
    }

    public void setLatitudeDirection(String latitudeDirection) {
        this.latitudeDirection = latitudeDirection;
    }

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

    /**
     * True only when parking is set and its modified field is non-null. For example, a Parking
     * whose modified is null gives false, and a missing parking object also gives false.
     */
    public boolean isParked() {
        if (parking != null && parking.modified != null) {
            return true;
        }
        return false;
    }

    /**
     * Writes the same distance field as setDistance, so whichever of the two is called last wins.
     */
    public void setDistanceCovered(double distance) {
        this.distance = distance;
    }

    /**
     * A second location and timestamp kept beside location and created; nothing here links them to
     * the current values or compares them.
     */
    ArrayList<Double> oldLocation;
    String oldCreated;

    public ArrayList<Double> getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(ArrayList<Double> oldLocation) {
        this.oldLocation = oldLocation;
    }

    public String getOldCreated() {
        return oldCreated;
    }

    public void setOldCreated(String oldCreated) {
        this.oldCreated = oldCreated;
    }
}
