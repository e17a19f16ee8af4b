/*
 * Holds one time slot made of a Frequency and from and to TimeSlotTimeValue times, and can travel
 * as a Parcel or through Java serialization. All three fields carry @Expose, so Gson includes them
 * even when it is built to exclude fields without that annotation.
 */
package in.garrinix.track_and_trace.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import in.garrinix.track_and_trace.models.Frequency;

import java.io.Serializable;

public class TimeSlotValue implements Parcelable, Serializable {
    @Expose
    Frequency frequency;
    @Expose
    TimeSlotTimeValue from;
    @Expose
    TimeSlotTimeValue to;

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public TimeSlotTimeValue getFrom() {
        return from;
    }

    public void setFrom(TimeSlotTimeValue from) {
        this.from = from;
    }

    public TimeSlotTimeValue getTo() {
        return to;
    }

    public void setTo(TimeSlotTimeValue to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // frequency is written with writeSerializable and read back with readSerializable plus a
        // cast. The object written must therefore be serializable and the read side must expect a
        // Frequency. from and to follow as nested Parcelables, and either may be null.
        dest.writeSerializable(this.frequency);
        dest.writeParcelable(this.from, flags);
        dest.writeParcelable(this.to, flags);
    }

    public TimeSlotValue() {
    }

    /**
     * Reads frequency, from and to in the order writeToParcel wrote them.
     */
    protected TimeSlotValue(Parcel in) {
        this.frequency = (Frequency) in.readSerializable();
        this.from = in.readParcelable(TimeSlotTimeValue.class.getClassLoader());
        this.to = in.readParcelable(TimeSlotTimeValue.class.getClassLoader());
    }

    /**
     * Preferences passes this CREATOR to createTypedArrayList to rebuild its list of time slots.
     */
    public static final Parcelable.Creator<TimeSlotValue> CREATOR = new Parcelable.Creator<TimeSlotValue>() {
        @Override
        public TimeSlotValue createFromParcel(Parcel source) {
            return new TimeSlotValue(source);
        }

        @Override
        public TimeSlotValue[] newArray(int size) {
            return new TimeSlotValue[size];
        }
    };
}
