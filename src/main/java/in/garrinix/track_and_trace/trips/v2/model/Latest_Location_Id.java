/*
 * Holds one location record for a vehicle as parsed by Gson, where SerializedName maps several
 * snake-case JSON keys to camel-case fields. The object can be written to a Parcel or serialized
 * with Java serialization. Besides position, speed, course and distances, it carries older created
 * and location values, a nested RefLocationId, a LocationInfo, moving and parked flags, a marker
 * colour and an error reason. Getters and setters only store and return values. The only logic is
 * the parcel encoding shared by writeToParcel, readFromParcel and the parcel constructor.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.trips.model.RefLocationId;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One vehicle location record. Its parcel layout is a fixed sequence of 25 values. writeToParcel,
 * readFromParcel and the parcel constructor must list them in the same order.
 */
public class Latest_Location_Id implements Serializable, Parcelable {

    String _id;
    String speed;
    int course;
    /**
     * List of Double coordinates as sent by the server; the parcel code writes and reads it as a
     * generic list.
     */
    ArrayList<Double> location;
    /**
     * Gson reads this from the unique_id key, so the Java field name plays no part in JSON
     * parsing.
     */
    @SerializedName("unique_id")
    String uniqueId;
    String mode;
    boolean breakpoint;
    @SerializedName("registration_permit_number")
    String registrationPermitNumber;
    String vehicle;
    String phoneNumber;
    /**
     * Mapped from distance_remaining; renaming the field leaves Gson unaffected, but changing the
     * annotation breaks parsing.
     */
    @SerializedName("distance_remaining")
    String remainingDistance;
    String distanceTravelled;
    /**
     * The string moving and the boolean isMoving are separate values; setMoving is overloaded, so
     * the argument type decides which one a call changes.
     */
    String moving;
    String movingDuration;
    String totalDistance;
    String trackingSourceId;
    /**
     * Written to the parcel with writeSerializable, so LocationInfo has to stay Serializable for
     * parceling to work.
     */
    LocationInfo locationInfo;
    String created;
    String oldCreated;
    ArrayList<Double> oldLocation;
    RefLocationId refLocationIdObject;
    boolean isMoving;
    boolean isParked;
    String errorReason;
    String markerColor;

    public Latest_Location_Id() {
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public RefLocationId getRefLocationIdObject() {
        return refLocationIdObject;
    }

    public void setRefLocationIdObject(RefLocationId refLocationIdObject) {
        this.refLocationIdObject = refLocationIdObject;
    }

    public String getOldCreated() {
        return oldCreated;
    }

    public void setOldCreated(String oldCreated) {
        this.oldCreated = oldCreated;
    }

    public ArrayList<Double> getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(ArrayList<Double> oldLocation) {
        this.oldLocation = oldLocation;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public ArrayList<Double> getLocation() {
        return location;
    }

    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    /**
     * The parameter is named after the JSON key, but it sets the same uniqueId field that Gson
     * fills.
     */
    public void setUniqueId(String unique_id) {
        this.uniqueId = unique_id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isBreakpoint() {
        return breakpoint;
    }

    public void setBreakpoint(boolean breakpoint) {
        this.breakpoint = breakpoint;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registration_permit_number) {
        this.registrationPermitNumber = registration_permit_number;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(String remaining_distance) {
        this.remainingDistance = remaining_distance;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    /**
     * Returns the string field; isMoving() returns the separate boolean.
     */
    public String getMoving() {
        return moving;
    }

    public void setMoving(String moving) {
        this.moving = moving;
    }

    public String getMovingDuration() {
        return movingDuration;
    }

    public void setMovingDuration(String movingDuration) {
        this.movingDuration = movingDuration;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTrackingSourceId() {
        return trackingSourceId;
    }

    public void setTrackingSourceId(String trackingSourceId) {
        this.trackingSourceId = trackingSourceId;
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

    public boolean isMoving() {
        return isMoving;
    }

    /**
     * Sets the boolean isMoving, not the string field that setMoving(String) sets.
     */
    public void setMoving(boolean moving) {
        isMoving = moving;
    }

    public boolean isParked() {
        return isParked;
    }

    public void setParked(boolean parked) {
        isParked = parked;
    }

    public String getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(String markerColor) {
        this.markerColor = markerColor;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this write order is the format; it puts markerColor
        // before errorReason, unlike the order the fields are declared in.
        dest.writeString(this._id);
        dest.writeString(this.speed);
        dest.writeInt(this.course);
        // The readers always create a new ArrayList and fill it, so a null list written here comes
        // back empty, not null; the same holds for oldLocation.
        dest.writeList(this.location);
        dest.writeString(this.uniqueId);
        dest.writeString(this.mode);
        // Booleans are written as one byte, 1 or 0, and the readers treat any nonzero byte as
        // true.
        dest.writeByte(this.breakpoint ? (byte) 1 : (byte) 0);
        dest.writeString(this.registrationPermitNumber);
        dest.writeString(this.vehicle);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.remainingDistance);
        dest.writeString(this.distanceTravelled);
        dest.writeString(this.moving);
        dest.writeString(this.movingDuration);
        dest.writeString(this.totalDistance);
        dest.writeString(this.trackingSourceId);
        // Takes Java serialization inside the parcel; a null here is read back as null, and the
        // readers cast the result to LocationInfo.
        dest.writeSerializable(this.locationInfo);
        dest.writeString(this.created);
        dest.writeString(this.oldCreated);
        dest.writeList(this.oldLocation);
        // Nested parcelable; flags are passed through unchanged, and the readers rebuild it with
        // RefLocationId's class loader.
        dest.writeParcelable(this.refLocationIdObject, flags);
        dest.writeByte(this.isMoving ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isParked ? (byte) 1 : (byte) 0);
        dest.writeString(this.markerColor);
        dest.writeString(this.errorReason);
    }

    /**
     * Refills an existing instance from a parcel with the same 25 reads as the constructor;
     * CREATOR does not call it, so it must be called on an instance already made.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.speed = source.readString();
        this.course = source.readInt();
        this.location = new ArrayList<Double>();
        source.readList(this.location, Double.class.getClassLoader());
        this.uniqueId = source.readString();
        this.mode = source.readString();
        this.breakpoint = source.readByte() != 0;
        this.registrationPermitNumber = source.readString();
        this.vehicle = source.readString();
        this.phoneNumber = source.readString();
        this.remainingDistance = source.readString();
        this.distanceTravelled = source.readString();
        this.moving = source.readString();
        this.movingDuration = source.readString();
        this.totalDistance = source.readString();
        this.trackingSourceId = source.readString();
        // The cast expects the serializable object at this position to be a LocationInfo; if the
        // write order shifts, this throws ClassCastException.
        this.locationInfo = (LocationInfo) source.readSerializable();
        this.created = source.readString();
        this.oldCreated = source.readString();
        this.oldLocation = new ArrayList<Double>();
        source.readList(this.oldLocation, Double.class.getClassLoader());
        this.refLocationIdObject = source.readParcelable(RefLocationId.class.getClassLoader());
        this.isMoving = source.readByte() != 0;
        this.isParked = source.readByte() != 0;
        // markerColor is read before errorReason, matching the write order rather than the field
        // order.
        this.markerColor = source.readString();
        this.errorReason = source.readString();
    }

    /**
     * Used by CREATOR.createFromParcel to build a new instance; its reads mirror readFromParcel
     * one for one.
     */
    protected Latest_Location_Id(Parcel in) {
        this._id = in.readString();
        this.speed = in.readString();
        this.course = in.readInt();
        this.location = new ArrayList<Double>();
        in.readList(this.location, Double.class.getClassLoader());
        this.uniqueId = in.readString();
        this.mode = in.readString();
        this.breakpoint = in.readByte() != 0;
        this.registrationPermitNumber = in.readString();
        this.vehicle = in.readString();
        this.phoneNumber = in.readString();
        this.remainingDistance = in.readString();
        this.distanceTravelled = in.readString();
        this.moving = in.readString();
        this.movingDuration = in.readString();
        this.totalDistance = in.readString();
        this.trackingSourceId = in.readString();
        this.locationInfo = (LocationInfo) in.readSerializable();
        this.created = in.readString();
        this.oldCreated = in.readString();
        this.oldLocation = new ArrayList<Double>();
        in.readList(this.oldLocation, Double.class.getClassLoader());
        this.refLocationIdObject = in.readParcelable(RefLocationId.class.getClassLoader());
        this.isMoving = in.readByte() != 0;
        this.isParked = in.readByte() != 0;
        this.markerColor = in.readString();
        this.errorReason = in.readString();
    }

    /**
     * Lets Parcel-based transfers such as Intent extras recreate instances; newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<Latest_Location_Id> CREATOR = new Parcelable.Creator<Latest_Location_Id>() {
        @Override
        public Latest_Location_Id createFromParcel(Parcel source) {
            return new Latest_Location_Id(source);
        }

        @Override
        public Latest_Location_Id[] newArray(int size) {
            return new Latest_Location_Id[size];
        }
    };
}
