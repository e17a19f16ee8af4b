/*
 * Holds an hour and a minute as strings, with getters that fall back to "0" when a value is
 * missing.
 */
package in.garrinix.track_and_trace.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Frequency implements Serializable {
    @Expose
    private  String hour;
    @Expose
    private String minute;

    public String getHour() {
        // A null hour is replaced by "0" and stored, so after the first read the field is never
        // null again; getMinute does the same for minute.
        if(hour==null) hour="0";
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMinute() {
        if(minute==null) minute="0";
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }
}
