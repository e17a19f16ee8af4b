/*
 * Holds one reference location record (an identifier, a list of coordinate numbers, a LocationInfo
 * and a creation string) and moves it between Android components through Parcel or Java
 * serialization. writeToParcel fixes the field order. The Parcel constructor reached through
 * CREATOR and readFromParcel both read back in that same order, so the three must be changed
 * together.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.maps_models.LocationInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class RefLocationId implements Serializable, Parcelable {

    String _id;
    private ArrayList<Double> location;
    private LocationInfo locationInfo;
    String created;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public ArrayList<Double> getLocation() {
        return location;
    }

    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }

    public RefLocationId() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format: _id, location, locationInfo, created. A reader that
        // skips or swaps one step misreads every field after it.
        dest.writeString(this._id);
        dest.writeList(this.location);
        dest.writeSerializable(this.locationInfo);
        dest.writeString(this.created);
    }

    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        // A new list is allocated before readList because readList appends into the list it is
        // given rather than returning one. Any list the object held before is replaced, not
        // reused.
        this.location = new ArrayList<Double>();
        source.readList(this.location, Double.class.getClassLoader());
        this.locationInfo = (LocationInfo) source.readSerializable();
        this.created = source.readString();
    }

    protected RefLocationId(Parcel in) {
        this._id = in.readString();
        this.location = new ArrayList<Double>();
        in.readList(this.location, Double.class.getClassLoader());
        this.locationInfo = (LocationInfo) in.readSerializable();
        this.created = in.readString();
    }

    public static final Parcelable.Creator<RefLocationId> CREATOR = new Parcelable.Creator<RefLocationId>() {
        @Override
        public RefLocationId createFromParcel(Parcel source) {
            return new RefLocationId(source);
        }

        @Override
        public RefLocationId[] newArray(int size) {
            return new RefLocationId[size];
        }
    };
}
