/*
 * Vehicle record holding its attached drivers, id, category name and GPS flag, made Parcelable so
 * it can be passed between Android components. writeToParcel, the Parcel constructor and
 * readFromParcel all use one fixed field order. Any new field must therefore be added at the same
 * position in all three.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Vehicle implements Parcelable {
    String registrationPermitNumber;
    ArrayList<AttachedDrivers> attachedDrivers;
    String _id;
    String vehCategoryName;
    boolean hasGps;

    public boolean isHasGps() {
        return hasGps;
    }

    public void setHasGps(boolean hasGps) {
        this.hasGps = hasGps;
    }

    public String getVehCategoryName() {
        return vehCategoryName;
    }

    public void setVehCategoryName(String vehCategoryName) {
        this.vehCategoryName = vehCategoryName;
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

    public ArrayList<AttachedDrivers> getAttachedDrivers() {
        return attachedDrivers;
    }

    public void setAttachedDrivers(ArrayList<AttachedDrivers> attachedDrivers) {
        this.attachedDrivers = attachedDrivers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.registrationPermitNumber);
        // Drivers are written as a typed list and read back with AttachedDrivers.CREATOR; a null
        // list is written as a null marker and comes back as null.
        dest.writeTypedList(this.attachedDrivers);
        dest.writeString(this._id);
        dest.writeString(this.vehCategoryName);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.hasGps ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance from a Parcel, in the same order as the constructor,
     * overwriting every field.
     */
    public void readFromParcel(Parcel source) {
        this.registrationPermitNumber = source.readString();
        this.attachedDrivers = source.createTypedArrayList(AttachedDrivers.CREATOR);
        this._id = source.readString();
        this.vehCategoryName = source.readString();
        // Any nonzero byte reads back as true.
        this.hasGps = source.readByte() != 0;
    }

    public Vehicle() {
    }

    protected Vehicle(Parcel in) {
        this.registrationPermitNumber = in.readString();
        this.attachedDrivers = in.createTypedArrayList(AttachedDrivers.CREATOR);
        this._id = in.readString();
        this.vehCategoryName = in.readString();
        this.hasGps = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel source) {
            return new Vehicle(source);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
