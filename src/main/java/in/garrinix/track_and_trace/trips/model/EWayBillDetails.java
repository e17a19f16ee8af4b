/*
 * E-way bill number and expiry date kept as strings, parcelled as number then expiry. Two readers
 * share that order: the protected constructor used by CREATOR makes a new instance, and
 * readFromParcel overwrites both fields of an existing one. A change to writeToParcel must be
 * matched in both readers.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EWayBillDetails implements  Serializable,Parcelable{
    String ewayBillNumber;
    String expiryDate;

    public String getEwayBillNumber() {
        return ewayBillNumber;
    }

    public void setEwayBillNumber(String ewayBillNumber) {
        this.ewayBillNumber = ewayBillNumber;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ewayBillNumber);
        dest.writeString(this.expiryDate);
    }

    /**
     * Expects a parcel positioned at the start of this object's data; it reads exactly two strings
     * and leaves the parcel just past them.
     */
    public void readFromParcel(Parcel source) {
        this.ewayBillNumber = source.readString();
        this.expiryDate = source.readString();
    }

    public EWayBillDetails() {
    }

    protected EWayBillDetails(Parcel in) {
        this.ewayBillNumber = in.readString();
        this.expiryDate = in.readString();
    }

    public static final Parcelable.Creator<EWayBillDetails> CREATOR = new Parcelable.Creator<EWayBillDetails>() {
        @Override
        public EWayBillDetails createFromParcel(Parcel source) {
            return new EWayBillDetails(source);
        }

        @Override
        public EWayBillDetails[] newArray(int size) {
            return new EWayBillDetails[size];
        }
    };
}
