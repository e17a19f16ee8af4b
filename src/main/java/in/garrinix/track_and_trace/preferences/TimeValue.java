/*
 * Holds an hours and minutes pair, used by Preferences as valueTime, and can travel as a Parcel or
 * through Java serialization. The setters do no range checks, so values such as 25 hours or 90
 * minutes are stored unchanged.
 */
package in.garrinix.track_and_trace.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TimeValue implements Parcelable, Serializable {
    int hours;
    int minutes;

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes hours before minutes; the Parcel constructor reads them back in that order.
        dest.writeInt(this.hours);
        dest.writeInt(this.minutes);
    }

    /**
     * Creates a value with both fields at 0.
     */
    public TimeValue() {
    }

    protected TimeValue(Parcel in) {
        this.hours = in.readInt();
        this.minutes = in.readInt();
    }

    public static final Parcelable.Creator<TimeValue> CREATOR = new Parcelable.Creator<TimeValue>() {
        @Override
        public TimeValue createFromParcel(Parcel source) {
            return new TimeValue(source);
        }

        @Override
        public TimeValue[] newArray(int size) {
            return new TimeValue[size];
        }
    };
}
