/*
 * Carries an hours value and a minutes value as two strings and passes them across Android
 * components through Parcel or Java serialization; neither value is parsed or range-checked.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TimeValueString implements Parcelable, Serializable {

    String hours;
    String minutes;

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Hours are written before minutes, and the Parcel constructor reads them in that order;
        // swapping either side would swap the two values.
        dest.writeString(this.hours);
        dest.writeString(this.minutes);
    }

    public TimeValueString() {
    }

    protected TimeValueString(Parcel in) {
        this.hours = in.readString();
        this.minutes = in.readString();
    }

    public static final Parcelable.Creator<TimeValueString> CREATOR = new Parcelable.Creator<TimeValueString>() {
        @Override
        public TimeValueString createFromParcel(Parcel source) {
            return new TimeValueString(source);
        }

        @Override
        public TimeValueString[] newArray(int size) {
            return new TimeValueString[size];
        }
    };
}
