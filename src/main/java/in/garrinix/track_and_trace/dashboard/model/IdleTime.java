/*
 * Holds nine values for one device record (display name, duration text, IMEI, location, parking,
 * permit number, origin, destination and branch) and passes them between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, and readFromParcel both read them back in that same order. The two object
 * fields go through Java serialization inside the parcel, and the rest are plain strings.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.maps_models.Parking;

public class IdleTime implements Parcelable {

    /**
     * Fields are package-private, so code in the same package can use them without the accessors.
     * Any of them may be null, and a null string survives a parcel round trip as null.
     */
    String clientDeviceName;
    String duration;
    String imei;
    /**
     * LocationInfo and Parking must be Serializable, because writeToParcel hands them to
     * writeSerializable, which Java-serializes each whole object graph into the parcel.
     */
    LocationInfo locationInfo;
    Parking parking;
    String registrationPermitNumber;
    String origin;
    String destination;
    String branch;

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

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }


    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getClientDeviceName() {
        return clientDeviceName;
    }

    public void setClientDeviceName(String clientDeviceName) {
        this.clientDeviceName = clientDeviceName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public Parking getParking() {
        return parking;
    }

    public void setParking(Parking parking) {
        this.parking = parking;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clientDeviceName);
        dest.writeString(this.duration);
        dest.writeString(this.imei);
        dest.writeSerializable(this.locationInfo);
        dest.writeSerializable(this.parking);
        dest.writeString(this.registrationPermitNumber);
        dest.writeString(this.origin);
        dest.writeString(this.destination);
        dest.writeString(this.branch);

    }

    /**
     * Overwrites every field of an existing instance, reading from the parcel's current position.
     * The parcel must therefore sit at the start of data written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.clientDeviceName = source.readString();
        this.duration = source.readString();
        this.imei = source.readString();
        // readSerializable gives back null when null was written, so these casts pass a missing
        // location or parking through as null.
        this.locationInfo = (LocationInfo) source.readSerializable();
        this.parking = (Parking) source.readSerializable();
        this.registrationPermitNumber = source.readString();
        this.origin = source.readString();
        this.destination = source.readString();
        this.branch = source.readString();

    }

    public IdleTime() {
    }

    protected IdleTime(Parcel in) {
        this.clientDeviceName = in.readString();
        this.duration = in.readString();
        this.imei = in.readString();
        this.locationInfo = (LocationInfo) in.readSerializable();
        this.parking = (Parking) in.readSerializable();
        this.registrationPermitNumber = in.readString();
        this.origin = in.readString();
        this.destination = in.readString();
        this.branch = in.readString();

    }

    /**
     * Android looks up this public static final field by name to rebuild IdleTime objects, and
     * arrays of them, from a parcel.
     */
    public static final Creator<IdleTime> CREATOR = new Creator<IdleTime>() {
        @Override
        public IdleTime createFromParcel(Parcel source) {
            return new IdleTime(source);
        }

        @Override
        public IdleTime[] newArray(int size) {
            return new IdleTime[size];
        }
    };
}
