/*
 * Carries three int values, day, hour and min, and moves them through an Android Parcel.
 * writeToParcel writes day, hour, min in that order, and the Parcel constructor used by CREATOR
 * reads them back in the same order. The two must stay in step, or values shift between fields.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DayHourMin implements Parcelable {
    /**
     * Any int is accepted, negatives included. The three values are never normalised into one
     * another.
     */
    int day,hour,min;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(hour);
        dest.writeInt(min);
    }

    public DayHourMin(){

    }

    protected DayHourMin(Parcel in){
        day=in.readInt();
        hour=in.readInt();
        min=in.readInt();
    }

    public static final Creator<DayHourMin> CREATOR=new Creator<DayHourMin>() {
        @Override
        public DayHourMin createFromParcel(Parcel source) {
            return new DayHourMin(source);
        }

        @Override
        public DayHourMin[] newArray(int size) {
            return new DayHourMin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
