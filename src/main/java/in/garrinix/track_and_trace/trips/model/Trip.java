/*
 * Holds the fields of one trip form and carries them between Android components through Parcel or
 * Java serialization. The fields are vehicle and device identifiers, document numbers, from and to
 * locations, drivers, a visibility list, remarks, customer and cargo ids, e-way bill details and a
 * slot-frequency flag. Accessors are plain reads and writes with no validation. writeToParcel lays
 * the fields down in declaration order, and the Parcel constructor (reached via CREATOR) and
 * readFromParcel read them back in that order. A new field must therefore be added at the same
 * position in all three.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Trip implements Parcelable, Serializable {

    String registrationPermitNumber;
    String vehicleId;
    String deviceId;
    ArrayList<String> transDocNumber;
    String formType;
    AddTripLocation from;
    AddTripLocation to;
    ArrayList<Drivers> drivers;
    ArrayList<String> visibleTo;
    String remarks;
    String customerId;
    String cargoCategoryId;
    EWayBillDetails eWayBillDetails;
    /**
     * Its accessors are isSlotFrequency and setSlotFrequency, and it travels in the parcel as one
     * byte.
     */
    boolean isSlotFrequency;

    public ArrayList<String> getTransDocNumber() {
        return transDocNumber;
    }

    public void setTransDocNumber(ArrayList<String> transDocNumber) {
        this.transDocNumber = transDocNumber;
    }

    public EWayBillDetails geteWayBillDetails() {
        return eWayBillDetails;
    }

    public void seteWayBillDetails(EWayBillDetails eWayBillDetails) {
        this.eWayBillDetails = eWayBillDetails;
    }

    public String getCargoCategoryId() {
        return cargoCategoryId;
    }

    public void setCargoCategoryId(String cargoCategoryId) {
        this.cargoCategoryId = cargoCategoryId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public ArrayList<String> getVisibleTo() {
        return visibleTo;
    }

    public void setVisibleTo(ArrayList<String> visibleTo) {
        this.visibleTo = visibleTo;
    }

    public boolean isSlotFrequency() {
        return isSlotFrequency;
    }

    public void setSlotFrequency(boolean slotFrequency) {
        isSlotFrequency = slotFrequency;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public AddTripLocation getFrom() {
        return from;
    }

    public void setFrom(AddTripLocation from) {
        this.from = from;
    }

    public AddTripLocation getTo() {
        return to;
    }

    public void setTo(AddTripLocation to) {
        this.to = to;
    }

    public ArrayList<Drivers> getDrivers() {
        return drivers;
    }

    public void setDrivers(ArrayList<Drivers> drivers) {
        this.drivers = drivers;
    }

    public Trip() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.registrationPermitNumber);
        dest.writeString(this.vehicleId);
        dest.writeString(this.deviceId);
        // String lists use writeStringList, and createStringArrayList on the reading side keeps a
        // null list distinct from an empty one.
        dest.writeStringList(this.transDocNumber);
        dest.writeString(this.formType);
        // from, to and eWayBillDetails are nested parcelables written with the caller's flags and
        // read back through their own class loaders. drivers goes as a typed list rebuilt with
        // Drivers.CREATOR.
        dest.writeParcelable(this.from, flags);
        dest.writeParcelable(this.to, flags);
        dest.writeTypedList(this.drivers);
        dest.writeStringList(this.visibleTo);
        dest.writeString(this.remarks);
        dest.writeString(this.customerId);
        dest.writeString(this.cargoCategoryId);
        dest.writeParcelable(this.eWayBillDetails, flags);
        // The flag fills the last slot, 1 for true and 0 for false; readers accept any non-zero
        // byte as true.
        dest.writeByte(this.isSlotFrequency ? (byte) 1 : (byte) 0);
    }

    /**
     * Overwrites every field of an existing Trip from a parcel in the same order as the Parcel
     * constructor. Lists come back as new objects that replace any the Trip held.
     */
    public void readFromParcel(Parcel source) {
        this.registrationPermitNumber = source.readString();
        this.vehicleId = source.readString();
        this.deviceId = source.readString();
        this.transDocNumber = source.createStringArrayList();
        this.formType = source.readString();
        this.from = source.readParcelable(AddTripLocation.class.getClassLoader());
        this.to = source.readParcelable(AddTripLocation.class.getClassLoader());
        this.drivers = source.createTypedArrayList(Drivers.CREATOR);
        this.visibleTo = source.createStringArrayList();
        this.remarks = source.readString();
        this.customerId = source.readString();
        this.cargoCategoryId = source.readString();
        this.eWayBillDetails = source.readParcelable(EWayBillDetails.class.getClassLoader());
        this.isSlotFrequency = source.readByte() != 0;
    }

    /**
     * Used by CREATOR.createFromParcel. Its body must stay identical to readFromParcel and in step
     * with writeToParcel, since a mismatch shifts every later field.
     */
    protected Trip(Parcel in) {
        this.registrationPermitNumber = in.readString();
        this.vehicleId = in.readString();
        this.deviceId = in.readString();
        this.transDocNumber = in.createStringArrayList();
        this.formType = in.readString();
        this.from = in.readParcelable(AddTripLocation.class.getClassLoader());
        this.to = in.readParcelable(AddTripLocation.class.getClassLoader());
        this.drivers = in.createTypedArrayList(Drivers.CREATOR);
        this.visibleTo = in.createStringArrayList();
        this.remarks = in.readString();
        this.customerId = in.readString();
        this.cargoCategoryId = in.readString();
        this.eWayBillDetails = in.readParcelable(EWayBillDetails.class.getClassLoader());
        this.isSlotFrequency = in.readByte() != 0;
    }

    /**
     * newArray returns an array of nulls of the requested size, which Android fills when
     * unmarshalling arrays of trips.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel source) {
            return new Trip(source);
        }

        @Override
        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
