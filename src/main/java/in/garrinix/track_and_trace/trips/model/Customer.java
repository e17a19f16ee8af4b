/*
 * Customer reference holding a display name and an id, usable both as a Parcelable and as a
 * Serializable. Both strings are written name first, then _id, and the protected constructor that
 * CREATOR calls reads them back in that order, so swapping the writes would swap the two values on
 * the receiving side.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Customer implements Parcelable , Serializable {
    String customerName;
    String _id;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerName);
        dest.writeString(this._id);
    }

    public Customer() {
    }

    protected Customer(Parcel in) {
        this.customerName = in.readString();
        this._id = in.readString();
    }

    public static final Parcelable.Creator<Customer> CREATOR = new Parcelable.Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel source) {
            return new Customer(source);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };
}
