/*
 * Holds a trip category's id and name. TripCategoryListHelper fills it from JSON with Gson, which
 * matches the _id and name fields by name, and it can be passed between Android components as a
 * Parcelable or a Serializable.
 */
package in.garrinix.track_and_trace.tripcategory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TripCategory implements Serializable, Parcelable {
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
        // Writes _id before name. The Parcel constructor and readFromParcel read in that same
        // order, so reordering any one of them swaps the two values.
        dest.writeString(this._id);
        dest.writeString(this.name);
    }

    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.name = source.readString();
    }

    public TripCategory() {
    }

    protected TripCategory(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
    }

    public static final Parcelable.Creator<TripCategory> CREATOR = new Parcelable.Creator<TripCategory>() {
        @Override
        public TripCategory createFromParcel(Parcel source) {
            return new TripCategory(source);
        }

        @Override
        public TripCategory[] newArray(int size) {
            return new TripCategory[size];
        }
    };
}
