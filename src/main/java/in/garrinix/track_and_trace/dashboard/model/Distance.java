/*
 * Carries two distance strings through a Parcel, writing and reading them in the same order.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travelled and remaining distance of an alert's trip, in km, kept as the text the backend sends
 * (Gson turns a number into its text). Passed by Parcel.
 */
public class Distance implements Parcelable {
    private String travelled;
    private String remaining;

    public String getTravelled() {
        return travelled;
    }

    public String getRemaining() {
        return remaining;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as travelled, then remaining. The Parcel constructor reads in this same order,
        // so the two must change together.
        dest.writeString(this.travelled);
        dest.writeString(this.remaining);
    }

    public Distance() {
    }

    protected Distance(Parcel in) {
        this.travelled = in.readString();
        this.remaining = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Distance, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<Distance> CREATOR = new Parcelable.Creator<Distance>() {
        @Override
        public Distance createFromParcel(Parcel source) {
            return new Distance(source);
        }

        @Override
        public Distance[] newArray(int size) {
            return new Distance[size];
        }
    };
}
