/*
 * Parcelable pair of an id and a name. writeToParcel writes _id and then name, and the Parcel
 * constructor, reached through CREATOR, reads them in that order; either string may be null, since
 * writeString and readString carry null through.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CargoType implements Parcelable {
    String _id;
    String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
    }

    public CargoType() {
    }

    public CargoType(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
    }

    /**
     * Required by Parcelable; the framework looks up this exact field name to rebuild single
     * instances and arrays.
     */
    public static final Parcelable.Creator<CargoType> CREATOR = new Parcelable.Creator<CargoType>() {
        @Override
        public CargoType createFromParcel(Parcel source) {
            return new CargoType(source);
        }

        @Override
        public CargoType[] newArray(int size) {
            return new CargoType[size];
        }
    };
}
