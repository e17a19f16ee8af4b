/*
 * Carries a vehicle category's name, _id and created strings, and can travel both through Java
 * serialization and as an Android Parcelable, where the three strings are written and read back in
 * one fixed order.
 */
package in.garrinix.track_and_trace.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class VehicleCategoryId implements Serializable, Parcelable {
    String name;
    String _id;
    String created;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes name, _id, created in this order; the Parcel constructor and readFromParcel read
        // in the same order, so reordering or adding a field must be matched in both or values
        // land in the wrong fields.
        dest.writeString(this.name);
        dest.writeString(this._id);
        dest.writeString(this.created);
    }

    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this._id = source.readString();
        this.created = source.readString();
    }

    public VehicleCategoryId() {
    }

    protected VehicleCategoryId(Parcel in) {
        this.name = in.readString();
        this._id = in.readString();
        this.created = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel through the protected
     * constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<VehicleCategoryId> CREATOR = new Parcelable.Creator<VehicleCategoryId>() {
        @Override
        public VehicleCategoryId createFromParcel(Parcel source) {
            return new VehicleCategoryId(source);
        }

        @Override
        public VehicleCategoryId[] newArray(int size) {
            return new VehicleCategoryId[size];
        }
    };
}
