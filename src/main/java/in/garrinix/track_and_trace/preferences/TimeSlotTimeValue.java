/*
 * Moves one slot boundary's hour three ways. Gson reads hour through @Expose when only exposed
 * fields are used, Parcelable passes it between Android components as a single int, and
 * Serializable covers Java serialization.
 */
package in.garrinix.track_and_trace.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One end of a time slot: the hour of day, 0 to 23, as the backend sends it. Nothing checks the
 * range.
 */
public class TimeSlotTimeValue implements Parcelable, Serializable {
    @Expose
    private int hour;

    public int getHour() {
        return hour;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only field written, so the Parcel constructor reads exactly one int back.
        dest.writeInt(this.hour);
    }

    public TimeSlotTimeValue() {
    }

    protected TimeSlotTimeValue(Parcel in) {
        this.hour = in.readInt();
    }

    public static final Parcelable.Creator<TimeSlotTimeValue> CREATOR = new Parcelable.Creator<TimeSlotTimeValue>() {
        @Override
        public TimeSlotTimeValue createFromParcel(Parcel source) {
            return new TimeSlotTimeValue(source);
        }

        @Override
        public TimeSlotTimeValue[] newArray(int size) {
            return new TimeSlotTimeValue[size];
        }
    };
}
