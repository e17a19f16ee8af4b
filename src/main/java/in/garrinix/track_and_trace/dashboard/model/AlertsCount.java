/*
 * Holds one alert entry and makes it Parcelable. The entry has trip and permit identifiers,
 * tracking start, origin, destination, driver contact, creation time, branch, and nested Distance
 * and Geofence objects. writeToParcel writes nine strings, then the two nested Parcelables, then
 * branch. Both the protected constructor used by CREATOR and the public readFromParcel read in
 * exactly that sequence, so a field change must be made in all three places. readFromParcel
 * refills an existing instance instead of creating a new one.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AlertsCount implements Parcelable{

    String _id;
    String registrationPermitNumber;
    String tripId;
    String trackingStartTime;
    String origin;
    String destination;
    String phoneNumber;
    String driverName;
    String created;
    String branch;
    /**
     * Distance must implement Parcelable, because it is written with writeParcelable.
     */
    Distance distance;
    /**
     * Geofence is written the same way as Distance, so it must also be Parcelable.
     */
    Geofence geofence;

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getTrackingStartTime() {
        return trackingStartTime;
    }

    public void setTrackingStartTime(String trackingStartTime) {
        this.trackingStartTime = trackingStartTime;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    /**
     * Leaves every field null, for code that fills the object through setters or readFromParcel.
     */
    public AlertsCount(){}
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.registrationPermitNumber);
        dest.writeString(this.tripId);
        dest.writeString(this.trackingStartTime);
        dest.writeString(this.origin);
        dest.writeString(this.destination);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.driverName);
        dest.writeString(this.created);
        // writeParcelable records the object's class name before its contents, so the reader can
        // rebuild the right type. A null field is written as a null marker and read back as null.
        dest.writeParcelable(this.distance, flags);
        dest.writeParcelable(this.geofence, flags);
        // Branch is written after the nested objects, not beside the other strings. Every reader
        // must keep it last, or the earlier reads would take bytes meant for other fields.
        dest.writeString(this.branch);
    }

    /**
     * Overwrites all twelve fields of this instance from a parcel written by writeToParcel. It
     * repeats the constructor's read order step for step, so the two must be edited together.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.registrationPermitNumber = source.readString();
        this.tripId = source.readString();
        this.trackingStartTime = source.readString();
        this.origin = source.readString();
        this.destination = source.readString();
        this.phoneNumber = source.readString();
        this.driverName = source.readString();
        this.created = source.readString();
        // The class loader of Distance lets the Parcel load the class whose name was recorded at
        // write time.
        this.distance = source.readParcelable(Distance.class.getClassLoader());
        this.geofence = source.readParcelable(Geofence.class.getClassLoader());
        this.branch = source.readString();
    }

    /**
     * Only CREATOR calls this constructor. It reads the same sequence as readFromParcel, but into
     * a new object.
     */
    protected AlertsCount(Parcel in) {
        this._id = in.readString();
        this.registrationPermitNumber = in.readString();
        this.tripId = in.readString();
        this.trackingStartTime = in.readString();
        this.origin = in.readString();
        this.destination = in.readString();
        this.phoneNumber = in.readString();
        this.driverName = in.readString();
        this.created = in.readString();
        this.distance = in.readParcelable(Distance.class.getClassLoader());
        this.geofence = in.readParcelable(Geofence.class.getClassLoader());
        this.branch = in.readString();
    }

    public static final Parcelable.Creator<AlertsCount> CREATOR = new Parcelable.Creator<AlertsCount>() {
        @Override
        public AlertsCount createFromParcel(Parcel source) {
            return new AlertsCount(source);
        }

        @Override
        public AlertsCount[] newArray(int size) {
            return new AlertsCount[size];
        }
    };
}
