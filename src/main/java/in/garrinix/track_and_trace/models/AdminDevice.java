/*
 * Serializable device record that also acts as a map cluster item: alongside identity, SIM and
 * status fields it keeps a LatestLocationId whose location list drives getPosition, so a
 * clustering manager can place the device on a map. The boolean state flags and the two parking
 * fields are set independently, and no method keeps them consistent with each other or with the
 * status strings.
 */
package in.garrinix.track_and_trace.models;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.clustering.ClusterItem;
import in.garrinix.track_and_trace.maps_models.Parking;

import java.io.Serializable;

public class AdminDevice implements Serializable , ClusterItem {

    private String  latestLocationString;
    /**
     * Package-private and read by getPosition; it must be set, with a location list, before the
     * item is clustered or drawn, since getPosition dereferences it without a null check.
     */
    LatestLocationId   latestLocationId;
    /**
     * Heading as an int, 0 when unset; nothing here bounds it to a range.
     */
    private int     course;
    private String  configurationStatus;
    private String  issuedIn;
    private String  imei;
    private String  createdBy;
    private String  clientCode;
    private String  engineStatus;
    private boolean onlineStatus;
    private String  deviceModel;
    private String  created;
    private String  __v;
    private String  simNumber;
    private String  password;
    private String  phoneNumber;
    private String  manufacturerName;
    private String  _id;
    private String  status;
    private String  name;
    /**
     * The state flags isMoving, isInactive, isParked, inTrip and noData are independent booleans,
     * so more than one can be true at once unless callers keep them exclusive.
     */
    private boolean isMoving;
    private boolean isInactive;
    private boolean isParked;
    private boolean inTrip;
    private boolean noData;
    /**
     * Parking data is kept twice, as a raw string and as a parsed Parking object; setting one does
     * not update the other.
     */
    private String parkingString;
    /**
     * Parking and LatestLocationId are serialized along with this object, so both types must be
     * Serializable whenever these fields are non-null.
     */
    private Parking parkingObject;
    /**
     * live is a separate flag from onlineStatus; both are stored as given.
     */
    private boolean live;

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getCourse() {
        return course;
    }

    public Parking getParkingObject() {
        return parkingObject;
    }

    public void setParkingObject(Parking parkingObject) {
        this.parkingObject = parkingObject;
    }

    public String getParkingString() {
        return parkingString;
    }

    public void setParkingString(String parkingString) {
        this.parkingString = parkingString;
    }

    public boolean isInTrip() {
        return inTrip;
    }

    public void setInTrip(boolean inTrip) {
        this.inTrip = inTrip;
    }

    public boolean isParked() {
        return isParked;
    }

    /**
     * Bean-style setter for the isParked field; the "is" prefix is dropped from the method name,
     * as with setMoving and setInactive.
     */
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

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLatestLocationString() {
        return latestLocationString;
    }

    public void setLatestLocationString(String latestLocationString) {
        this.latestLocationString = latestLocationString;
    }

    public LatestLocationId getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(LatestLocationId latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    public String getConfigurationStatus() {
        return configurationStatus;
    }

    public void setConfigurationStatus(String configurationStatus) {
        this.configurationStatus = configurationStatus;
    }

    public String getIssuedIn() {
        return issuedIn;
    }

    public void setIssuedIn(String issuedIn) {
        this.issuedIn = issuedIn;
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

    public String getEngineStatus() {
        return engineStatus;
    }

    public void setEngineStatus(String engineStatus) {
        this.engineStatus = engineStatus;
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

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSimNumber() {
        return simNumber;
    }

    public void setSimNumber(String simNumber) {
        this.simNumber = simNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    // The location list holds [longitude, latitude]
    @Override
    public LatLng getPosition() {
        // An empty list gives null; otherwise element 1 becomes latitude and element 0 longitude,
        // e.g. a list [77.59, 12.97] yields LatLng(12.97, 77.59). A non-empty list needs both
        // entries for the lookup to succeed.
        return getLatestLocationId().getLocation().size()>0?new LatLng(getLatestLocationId().getLocation().get(1), getLatestLocationId().getLocation().get(0)):null;
    }

    @Override
    public String getTitle() {
        // No title is supplied, so a marker built only from this item has none.
        return null;
    }

    @Override
    public String getSnippet() {
        // The snippet is likewise null; callers wanting text must read fields such as name
        // directly.
        return null;
    }
}
