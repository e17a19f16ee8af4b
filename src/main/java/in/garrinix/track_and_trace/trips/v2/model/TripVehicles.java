/*
 * Holds one vehicle's assignment on a trip: its identifiers, registration permit number, estimated
 * ETA, average speed, status, tracking source entries and company vehicle record. It can be passed
 * between Android components either as a Parcelable or through Java serialization. writeToParcel
 * lays the nine fields out in a fixed order, and both the Parcel constructor (used by CREATOR) and
 * readFromParcel read them back in that same order. Plain getters and setters expose each field
 * with no checks.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class TripVehicles implements Serializable, Parcelable {

    /**
     * The fields are package-private, so classes in this package can reach them without the
     * accessors.
     */
    String _id, trip_id, company_id, registration_permit_number, eta_estimated, status;
    double speed_average;
    /**
     * The setter stores and the getter returns the caller's list reference itself, so changes made
     * through either side show up in this object.
     */
    ArrayList<TrackingSourceIdsNew> tracking_source_ids;
    CompanyVehicleIid company_vehicle_id;

    public CompanyVehicleIid getCompany_vehicle_id() {
        return company_vehicle_id;
    }

    public void setCompany_vehicle_id(CompanyVehicleIid company_vehicle_id) {
        this.company_vehicle_id = company_vehicle_id;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public String getEta_estimated() {
        return eta_estimated;
    }

    public void setEta_estimated(String eta_estimated) {
        this.eta_estimated = eta_estimated;
    }

    public double getSpeed_average() {
        return speed_average;
    }

    public void setSpeed_average(double speed_average) {
        this.speed_average = speed_average;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public ArrayList<TrackingSourceIdsNew> getTracking_source_ids() {
        return tracking_source_ids;
    }

    public void setTracking_source_ids(ArrayList<TrackingSourceIdsNew> tracking_source_ids) {
        this.tracking_source_ids = tracking_source_ids;
    }

    public String getRegistration_permit_number() {
        return registration_permit_number;
    }

    public void setRegistration_permit_number(String registration_permit_number) {
        this.registration_permit_number = registration_permit_number;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.trip_id);
        dest.writeString(this.company_id);
        dest.writeString(this.registration_permit_number);
        dest.writeString(this.eta_estimated);
        // The double sits between eta_estimated and status. Moving any write here without moving
        // the matching read in readFromParcel and the Parcel constructor would shift every later
        // field and corrupt the rebuilt object.
        dest.writeDouble(this.speed_average);
        dest.writeString(this.status);
        // The typed list is written without a class marker, so readers must name
        // TrackingSourceIdsNew.CREATOR to rebuild it. A null list is recorded as null and read
        // back as null.
        dest.writeTypedList(this.tracking_source_ids);
        // writeParcelable stores the class name with the value, which is why both readers pass
        // CompanyVehicleIid's class loader to resolve it.
        dest.writeParcelable(this.company_vehicle_id, flags);
    }

    /**
     * Refills an existing instance in the same order as the Parcel constructor. The parcel must
     * already be positioned at the start of this object's data.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.trip_id = source.readString();
        this.company_id = source.readString();
        this.registration_permit_number = source.readString();
        this.eta_estimated = source.readString();
        this.speed_average = source.readDouble();
        this.status = source.readString();
        this.tracking_source_ids = source.createTypedArrayList(TrackingSourceIdsNew.CREATOR);
        this.company_vehicle_id = source.readParcelable(CompanyVehicleIid.class.getClassLoader());
    }

    public TripVehicles() {
    }

    protected TripVehicles(Parcel in) {
        this._id = in.readString();
        this.trip_id = in.readString();
        this.company_id = in.readString();
        this.registration_permit_number = in.readString();
        this.eta_estimated = in.readString();
        this.speed_average = in.readDouble();
        this.status = in.readString();
        this.tracking_source_ids = in.createTypedArrayList(TrackingSourceIdsNew.CREATOR);
        this.company_vehicle_id = in.readParcelable(CompanyVehicleIid.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild a TripVehicles from a parcel, and newArray when a
     * typed array of them is unparceled.
     */
    public static final Parcelable.Creator<TripVehicles> CREATOR = new Parcelable.Creator<TripVehicles>() {
        @Override
        public TripVehicles createFromParcel(Parcel source) {
            return new TripVehicles(source);
        }

        @Override
        public TripVehicles[] newArray(int size) {
            return new TripVehicles[size];
        }
    };
}
