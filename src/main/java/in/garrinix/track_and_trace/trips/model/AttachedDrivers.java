/*
 * Carries one driver with its phones between screens as a Parcelable. The Parcel constructor must
 * read the fields in the same order writeToParcel writes them, including the typed list of
 * DriverPhones in the middle. Only selected has a setter, so the other fields come from mapping or
 * from a Parcel.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Driver that can be attached to a vehicle or trip, passed by Parcel. selected is only a UI flag
 * for the picker lists; it is not part of the backend data.
 */
public class AttachedDrivers implements Parcelable {
    private String _id;
    private String name;
    private String firstName;
    private ArrayList<DriverPhones> phones;
    private boolean selected;

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public ArrayList<DriverPhones> getPhones() {
        return phones;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order.
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.firstName);
        // The typed list is written without class names, so reading it back needs
        // DriverPhones.CREATOR.
        dest.writeTypedList(this.phones);
        // selected is written as a byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public AttachedDrivers() {
    }

    protected AttachedDrivers(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.firstName = in.readString();
        // The creator passed here must be the one for the type written by writeTypedList above.
        this.phones = in.createTypedArrayList(DriverPhones.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AttachedDrivers> CREATOR = new Parcelable.Creator<AttachedDrivers>() {
        @Override
        public AttachedDrivers createFromParcel(Parcel source) {
            return new AttachedDrivers(source);
        }

        @Override
        public AttachedDrivers[] newArray(int size) {
            return new AttachedDrivers[size];
        }
    };
}
