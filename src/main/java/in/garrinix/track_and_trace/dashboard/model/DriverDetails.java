/*
 * Carries a driver's name and phone number through a Parcel as two strings, written and read in
 * matching order.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Driver of a trip in transit, passed by Parcel. Either value may be null.
 */
public class DriverDetails implements Parcelable {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, then phone number. The Parcel constructor below must read them back in
        // that order.
        dest.writeString(this.name);
        dest.writeString(this.phoneNumber);
    }

    public DriverDetails() {
    }

    protected DriverDetails(Parcel in) {
        this.name = in.readString();
        this.phoneNumber = in.readString();
    }

    /**
     * Android calls this to rebuild a DriverDetails, or an array of them, when unparcelling.
     */
    public static final Parcelable.Creator<DriverDetails> CREATOR = new Parcelable.Creator<DriverDetails>() {
        @Override
        public DriverDetails createFromParcel(Parcel source) {
            return new DriverDetails(source);
        }

        @Override
        public DriverDetails[] newArray(int size) {
            return new DriverDetails[size];
        }
    };
}
