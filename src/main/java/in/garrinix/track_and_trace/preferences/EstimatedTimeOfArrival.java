/*
 * Holds two integer settings, hoursPerDay and kmph. They travel inside Preferences through Android
 * Parcels and can also be carried by Java serialization.
 */
package in.garrinix.track_and_trace.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class EstimatedTimeOfArrival implements Parcelable, Serializable {
    private int hoursPerDay;
    private int kmph;

    public int getHoursPerDay() {
        return hoursPerDay;
    }

    public void setHoursPerDay(int hoursPerDay) {
        this.hoursPerDay = hoursPerDay;
    }

    public int getKmph() {
        return kmph;
    }

    public void setKmph(int kmph) {
        this.kmph = kmph;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: hoursPerDay, then kmph. The Parcel constructor must read
        // them in this same order, or the two values come back swapped.
        dest.writeInt(this.hoursPerDay);
        dest.writeInt(this.kmph);
    }

    protected EstimatedTimeOfArrival(Parcel in) {
        this.hoursPerDay = in.readInt();
        this.kmph = in.readInt();
    }

    /**
     * Parcelable needs this CREATOR. Preferences reaches it through readParcelable with this
     * class's class loader to rebuild nested instances.
     */
    public static final Parcelable.Creator<EstimatedTimeOfArrival> CREATOR = new Parcelable.Creator<EstimatedTimeOfArrival>() {
        @Override
        public EstimatedTimeOfArrival createFromParcel(Parcel source) {
            return new EstimatedTimeOfArrival(source);
        }

        @Override
        public EstimatedTimeOfArrival[] newArray(int size) {
            return new EstimatedTimeOfArrival[size];
        }
    };
}
