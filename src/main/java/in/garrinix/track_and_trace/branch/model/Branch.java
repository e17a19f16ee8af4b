/*
 * Carries a branch's id, name and address between screens, either by Parcel or by Java
 * serialization, and keeps a selection flag for list screens.
 */
package in.garrinix.track_and_trace.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A branch (sub-organisation) of the company, passed between screens as a Parcelable under the
 * key "branch". equals is not overridden: callers' branch.equals("") is Object.equals and is
 * always false. The parcel order in writeToParcel and the Parcel constructor must match.
 */
public class Branch implements Serializable, Parcelable {
    private String _id;
    private String name;
    private BranchAddress address;
    /**
     * Checkbox state in multi-select lists; not part of the server's JSON.
     */
    private boolean selected;

    /**
     * The empty constructor leaves every reference field null and selected false.
     */
    public Branch() {
    }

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

    public BranchAddress getAddress() {
        return address;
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
        // Written in the order id, name, address, selected. The Parcel constructor reads in
        // exactly this order, so a new field must be added at the same place in both.
        dest.writeString(this._id);
        dest.writeString(this.name);
        // BranchAddress goes through Java serialization; null round-trips as null.
        dest.writeSerializable(this.address);
        // The flag goes into the parcel as one byte, 1 or 0.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Branch(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.address = (BranchAddress) in.readSerializable();
        // Any non-zero byte reads back as true.
        this.selected = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild Branch objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Branch> CREATOR = new Parcelable.Creator<Branch>() {
        @Override
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }

        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }
    };
}
