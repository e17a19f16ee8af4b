/*
 * Holds one record of twelve String fields and moves it through an Android Parcel. The fields are
 * ids, registration permit number, last location, status, start and end times, distance, origin,
 * destination and branch. writeToParcel writes them in a fixed order. Both the Parcel constructor
 * used by CREATOR and readFromParcel read them back in that same order. Adding, removing or
 * reordering a field therefore means changing all three places together.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DistCount implements Parcelable {
    String tId;
    String registrationPermitNumber;
    String lastLocation;
    String status;
    String startTime;
    String endTime;
    String uniqueId;
    String _id;
    /**
     * Distance is a String, so no unit or number parsing happens in this class.
     */
    String distance;
    String origin;
    String destination;
    /**
     * A plain String, unlike the Branch object held by DashSimFilter.
     */
    String branch;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    /**
     * Returns the same static CREATOR the platform uses to rebuild instances from a Parcel.
     */
    public static Creator<DistCount> getCREATOR() {
        return CREATOR;
    }


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Parcel.writeString accepts null, so unset fields survive a round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tId);
        dest.writeString(registrationPermitNumber);
        dest.writeString(lastLocation);
        dest.writeString(status);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(uniqueId);
        dest.writeString(_id);
        dest.writeString(distance);
        dest.writeString(origin);
        dest.writeString(destination);
        dest.writeString(branch);
    }

    /**
     * Refills an existing instance in place, overwriting all twelve fields. The Parcel must be
     * positioned at data written by writeToParcel, because exactly twelve strings are read in
     * order.
     */
    public void readFromParcel(Parcel source){
        this.tId=source.readString();
        this.registrationPermitNumber=source.readString();
        this.lastLocation=source.readString();
        this.status=source.readString();
        this.startTime=source.readString();
        this.endTime=source.readString();
        this.uniqueId=source.readString();
        this._id=source.readString();
        this.distance=source.readString();
        this.origin=source.readString();
        this.destination=source.readString();
        this.branch=source.readString();
    }

    public DistCount(){

    }

    /**
     * Repeats the read sequence of readFromParcel, so the two must change together.
     */
    protected DistCount(Parcel in){
        this.tId=in.readString();
        this.registrationPermitNumber=in.readString();
        this.lastLocation=in.readString();
        this.status=in.readString();
        this.startTime=in.readString();
        this.endTime=in.readString();
        this.uniqueId=in.readString();
        this._id=in.readString();
        this.distance=in.readString();
        this.origin=in.readString();
        this.destination=in.readString();
        this.branch=in.readString();
    }

    public static final Creator<DistCount> CREATOR=new Creator<DistCount>() {
        @Override
        public DistCount createFromParcel(Parcel source) {
            return new DistCount(source);
        }

        @Override
        public DistCount[] newArray(int size) {
            return new DistCount[size];
        }
    };

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
