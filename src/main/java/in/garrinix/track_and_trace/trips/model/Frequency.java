/*
 * Holds a tracking interval as hours and minutes and can travel both as a Parcelable and through
 * Java serialization. The Parcel path writes and reads the two ints in the same order, hour before
 * minute. A new Frequency starts at 0 hours 0 minutes until the setters change it.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Tracking interval as whole hours plus minutes. Unlike models.Frequency, both parts are ints, so
 * an unset part reads 0. Both fields are @Expose so they are sent by the Expose-only Gson used
 * when drivers are submitted.
 */
public class Frequency implements Parcelable, Serializable {
    @Expose
    private int hour;
    @Expose
    private int minute;

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads hour first, then minute, so the two writes must stay in
        // this order.
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
    }

    /**
     * Public no-argument constructor, needed for Serializable-based and reflection-based creation
     * as well as for callers building an interval with the setters.
     */
    public Frequency() {
    }

    protected Frequency(Parcel in) {
        this.hour = in.readInt();
        this.minute = in.readInt();
    }

    public static final Parcelable.Creator<Frequency> CREATOR = new Parcelable.Creator<Frequency>() {
        @Override
        public Frequency createFromParcel(Parcel source) {
            return new Frequency(source);
        }

        @Override
        public Frequency[] newArray(int size) {
            return new Frequency[size];
        }
    };
}
