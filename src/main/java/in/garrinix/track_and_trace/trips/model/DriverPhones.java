/*
 * Parcelable pair of a phone number and its carrier. The two strings are written number then
 * carrier, and the protected constructor behind CREATOR reads them in the same order; null values
 * survive because writeString and readString carry null.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverPhones implements Parcelable {
    String number;
    String carrier;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.carrier);
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public DriverPhones() {
    }

    protected DriverPhones(Parcel in) {
        this.number = in.readString();
        this.carrier = in.readString();
    }

    /**
     * Looked up by the framework under this exact name when a DriverPhones is read from a parcel.
     */
    public static final Parcelable.Creator<DriverPhones> CREATOR = new Parcelable.Creator<DriverPhones>() {
        @Override
        public DriverPhones createFromParcel(Parcel source) {
            return new DriverPhones(source);
        }

        @Override
        public DriverPhones[] newArray(int size) {
            return new DriverPhones[size];
        }
    };
}
