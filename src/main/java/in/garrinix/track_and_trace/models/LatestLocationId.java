/*
 * Represents one tracked device's latest reported location: device and client identifiers, raw
 * coordinates, GPS and cell-network details, speed, distance and course, trip and geofence links,
 * and status flags with duration texts. Besides plain getters and setters it implements
 * ClusterItem from the Google Maps Android utility library, so instances can be given to a
 * marker-clustering layer that places each item by getPosition. The position comes only from the
 * location list; originalLocation and oldLocation are kept alongside but never feed it. A
 * Java-serialized copy includes the nested TripDevice, LocationInfo, Parking, Moving, GeoFenceID
 * and RefLocationId objects, so those must be serializable too.
 */
package in.garrinix.track_and_trace.models;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;
import in.garrinix.track_and_trace.maps_models.GeoFenceID;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.maps_models.Moving;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.maps_models.TripDevice;
import in.garrinix.track_and_trace.trips.model.RefLocationId;

import java.io.Serializable;
import java.util.ArrayList;

public class LatestLocationId  implements Serializable, ClusterItem  {
    /**
     * breakPoint defaults to false and changes only through setBreakPoint.
     */
    private  boolean breakPoint;
    private String _id;
    private String type;
    private String imei;
     /**
      * Of the three coordinate lists, only this one is read by getPosition, so replacing it with
      * setLocation changes where the item is placed; the list stays null until set.
      */
     private ArrayList<Double> location;
    private String serialNumber;
    private String latitudeDirection;
    private String longitudeDirection;
    private String tripId;
    private String clientDeviceId;
    /**
     * speed is a double, while avgSpeed, totalDistance and totalKms are strings, so they cannot be
     * compared or summed without parsing first.
     */
    private double speed;
    private TripDevice tripDevice;
    private String totalDistance;

    /**
     * The geofence list has no default and stays null until setGeofence is called, so callers must
     * check it before iterating.
     */
    private ArrayList<GeoFenceID>    geofence;
    private int numberOfSatellites;
    private String deviceId;
    private String locationAreaCode;
    private String created;
    /**
     * originalCourse is a string, while course further down is an int; no conversion links the
     * two.
     */
    private String originalCourse;
    private ArrayList<Double> originalLocation;
    private boolean gpsPositioned;
    private String gpsRealTime;
    private String clientId;
    private String avgSpeed;
    private String port;
    private String ipAddress;
    private String totalKms;
    private LocationInfo locationInfo;
    private ArrayList<Double> oldLocation;
    /**
     * parkingObject and movingObJect hold structured details, while parkingString, movingString
     * and parkingDuration hold text. Setting one kind never updates the other.
     */
    private Parking parkingObject;
    private Moving movingObJect;
    /**
     * Unlike CompanyId, __v is a string here rather than a number.
     */
    private  String __v;
    private String movingString;
    private String parkingString;

    /**
     * Fields declared without private, such as refLocationId, consent, mode, errorReason,
     * startTime and the status flags, have package access and can be set directly by code in the
     * same package.
     */
    RefLocationId refLocationId;
    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    String consent;

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public RefLocationId getRefLocationId() {
        return refLocationId;
    }

    public void setRefLocationId(RefLocationId refLocationId) {
        this.refLocationId = refLocationId;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    String errorReason;

    public String getOldCreated() {
        return oldCreated;
    }

    public void setOldCreated(String oldCreated) {
        this.oldCreated = oldCreated;
    }

    /**
     * oldCreated can be written through both setOldCreated and setoldCreated; both assign this one
     * field.
     */
    private String oldCreated;

    private String cellTowerId;
    private String mobileCountryCode;
    private String mobileNetworkCode;
    /**
     * These durations are stored as ready-made strings; nothing here computes them from
     * timestamps.
     */
    private String movingDuration,inActiveDuration,inactiveString;
    private  double distanceTravelled;

    public String getParkingString() {
        return parkingString;
    }

    public void setParkingString(String parkingString) {
        this.parkingString = parkingString;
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

    /**
     * course defaults to 0 until setCourse is called.
     */
    private   int      course;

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

    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }


    public ArrayList<Double> getOriginalLocation() {
        return originalLocation;
    }

    public void setOriginalLocation(ArrayList<Double> originalLocation) {
        this.originalLocation = originalLocation;
    }

    public String getLocationAreaCode() {
        return locationAreaCode;
    }

    public void setLocationAreaCode(String locationAreaCode) {
        this.locationAreaCode = locationAreaCode;
    }

    public String getOriginalCourse() {
        return originalCourse;
    }

    public void setOriginalCourse(String originalCourse) {
        this.originalCourse = originalCourse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

     public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String get__v() {
        return __v;
    }

    public void set__v(String __v) {
        this.__v = __v;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getGpsRealTime() {
        return gpsRealTime;
    }

    public void setGpsRealTime(String gpsRealTime) {
        this.gpsRealTime = gpsRealTime;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getCellTowerId() {
        return cellTowerId;
    }

    public void setCellTowerId(String cellTowerId) {
        this.cellTowerId = cellTowerId;
    }

    public String getTotalKms() {
        return totalKms;
    }

    public void setTotalKms(String totalKms) {
        this.totalKms = totalKms;
    }

    public TripDevice getTripDevice() {
        return tripDevice;
    }

    public void setTripDevice(TripDevice tripDevice) {
        this.tripDevice = tripDevice;
    }

    /**
     * Because the field itself is named isLive, its accessors are isLive() and setLive(boolean),
     * which makes it read as a property called live.
     */
    private boolean      isLive;

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getMovingDuration() {
        return movingDuration;
    }

    public void setMovingDuration(String movingDuration) {
        this.movingDuration = movingDuration;
    }

    public String getInActiveDuration() {
        return inActiveDuration;
    }

    public void setInActiveDuration(String inActiveDuration) {
        this.inActiveDuration = inActiveDuration;
    }

    public String getInactiveString() {
        return inactiveString;
    }

    public void setInactiveString(String inactiveString) {
        this.inactiveString = inactiveString;
    }

    public String getLongitudeDirection() {
        return longitudeDirection;
    }

    public void setLongitudeDirection(String longitudeDirection) {
        this.longitudeDirection = longitudeDirection;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public ArrayList<Double> getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(ArrayList<Double> oldLocation) {
        this.oldLocation = oldLocation;
    }

    public Parking getParkingObject() {
        return parkingObject;
    }

    public void setParkingObject(Parking parkingObject) {
        this.parkingObject = parkingObject;
    }

    public Moving getMovingObJect() {
        return movingObJect;
    }

    public void setMovingObJect(Moving movingObJect) {
        this.movingObJect = movingObJect;
    }

    /**
     * These flags are independent booleans that all start false. Nothing here keeps them mutually
     * exclusive, so isParked, isMoving and isInactive can all be true at once if callers set them
     * that way.
     */
    boolean onlineStatus,noData,isInactive,isParked,isMoving;

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getMovingString() {
        return movingString;
    }

    public void setMovingString(String movingString) {
        this.movingString = movingString;
    }

    String startTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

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

    public String getParkingDuration() {
        return parkingDuration;
    }

    public void setParkingDuration(String parkingDuration) {
        this.parkingDuration = parkingDuration;
    }

    String parkingDuration;

    // location holds [longitude, latitude]
    @Override
    public LatLng getPosition() {
        // Returns null when location is null or empty. Otherwise index 1 becomes the latitude and
        // index 0 the longitude, so [77.59, 12.97] yields LatLng(12.97, 77.59). LatLng clamps
        // latitude to -90..90 and wraps longitude into -180..180, so swapped entries would not
        // throw but would plot at the wrong place. A new LatLng is built on every call.
        return location!=null && location.size()>0 ? new LatLng(location.get(1), location.get(0)) : null;
    }

    @Override
    public String getTitle() {
        // No marker title is supplied for these items.
        return  null;
    }

    @Override
    public String getSnippet() {
        // No marker snippet is supplied either.
        return null;
    }
     /**
      * Writes the same field as setOldCreated; the two names differ only in the case of one
      * letter.
      */
     public void setoldCreated(String oldCreated) {
        this.oldCreated = oldCreated;
    }
}
