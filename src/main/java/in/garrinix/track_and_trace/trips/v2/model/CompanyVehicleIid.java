/*
 * Serializable and Parcelable holder for one VehicleCategoryId, whose parcel form is just that
 * single nested parcelable.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.models.VehicleCategoryId;

import java.io.Serializable;

public class CompanyVehicleIid implements Serializable, Parcelable {

    VehicleCategoryId vehicleCategoryId;

    public VehicleCategoryId getVehicleCategoryId() {
        return vehicleCategoryId;
    }

    public void setVehicleCategoryId(VehicleCategoryId vehicleCategoryId) {
        this.vehicleCategoryId = vehicleCategoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this nested object; readFromParcel and the parcel constructor read
        // it back with VehicleCategoryId's class loader, so all three must change together.
        dest.writeParcelable(this.vehicleCategoryId, flags);
    }

    public void readFromParcel(Parcel source) {
        this.vehicleCategoryId = source.readParcelable(VehicleCategoryId.class.getClassLoader());
    }

    public CompanyVehicleIid() {
    }

    /**
     * Used by CREATOR; a null vehicleCategoryId written by writeParcelable is read back as null.
     */
    protected CompanyVehicleIid(Parcel in) {
        this.vehicleCategoryId = in.readParcelable(VehicleCategoryId.class.getClassLoader());
    }

    public static final Parcelable.Creator<CompanyVehicleIid> CREATOR = new Parcelable.Creator<CompanyVehicleIid>() {
        @Override
        public CompanyVehicleIid createFromParcel(Parcel source) {
            return new CompanyVehicleIid(source);
        }

        @Override
        public CompanyVehicleIid[] newArray(int size) {
            return new CompanyVehicleIid[size];
        }
    };
}
