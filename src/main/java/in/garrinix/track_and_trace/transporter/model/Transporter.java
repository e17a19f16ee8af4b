/*
 * Holds a transporter's id and name. It is filled by Gson from server JSON and can be passed
 * between screens as a Parcelable or as a Serializable.
 */
package in.garrinix.track_and_trace.transporter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Transporter implements Serializable, Parcelable {
    String _id;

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

    String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, _id then name, must match the read order in readFromParcel and in the
        // Parcel constructor, or the two strings come back swapped.
        dest.writeString(this._id);
        dest.writeString(this.name);
    }

    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.name = source.readString();
    }

    /**
     * This no-argument constructor lets Gson and callers create an empty instance.
     */
    public Transporter() {
    }

    protected Transporter(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
    }

    /**
     * CREATOR is the static field Android uses to rebuild a Transporter from a Parcel.
     */
    public static final Parcelable.Creator<Transporter> CREATOR = new Parcelable.Creator<Transporter>() {
        @Override
        public Transporter createFromParcel(Parcel source) {
            return new Transporter(source);
        }

        @Override
        public Transporter[] newArray(int size) {
            return new Transporter[size];
        }
    };
}
