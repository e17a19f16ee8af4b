/*
 * Holds one driver phone for the edit-drivers screen and is submitted as JSON through an
 * Expose-only Gson. It keeps the backend's UTC start and end times alongside a working copy of the
 * end split into a date string, an hour and a minute. setTime must be called on a phone loaded
 * from the backend before the screen reads endDate, endHour or endMinute, and parseUtc is its only
 * helper for reading the timestamp.
 */
package in.garrinix.track_and_trace.trips.v2.edit.model;

import com.google.gson.annotations.Expose;

import in.garrinix.track_and_trace.trips.model.Frequency;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One phone of a driver on the edit-drivers screen. The backend sends startTime and endTime as
 * UTC timestamps; endDate, endHour and endMinute are the screen's working copy of the end, filled
 * by the end-date sheet or by setTime. Every field is @Expose, because the drivers are submitted
 * with an Expose-only Gson. The Frequency must stay Serializable, like this class.
 */
public class DriverPhone implements Serializable {
    @Expose
    private String phoneNumber;
    @Expose
    private String carrier;
    @Expose
    private Frequency frequency;
    @Expose
    private String startTime;
    @Expose
    private String endTime;
    /**
     * Held as "yyyy-MM-dd" text, the form setTime writes.
     */
    @Expose
    private String endDate;
    /**
     * Primitive int, so an unset hour reads 0 rather than null; setTime fills it with 0 to 23.
     */
    @Expose
    private int endHour;
    @Expose
    private int endMinute;
    @Expose
    private int noOfPings;
    @Expose
    private boolean toTrack;
    @Expose
    private boolean active;
    @Expose
    private boolean enabled;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public int getNoOfPings() {
        return noOfPings;
    }

    public void setNoOfPings(int noOfPings) {
        this.noOfPings = noOfPings;
    }

    public boolean isToTrack() {
        return toTrack;
    }

    public void setToTrack(boolean toTrack) {
        this.toTrack = toTrack;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Fills endDate, endHour and endMinute from endTime, for a phone loaded from the backend,
     * which sends only endTime. It follows the end-date sheet's convention: endDate is the local
     * date of the end, endHour and endMinute are its UTC hour and minute. When endTime is missing
     * or unreadable, the end becomes today at 23:59, the default given to new phones.
     */
    public void setTime() {
        // A null or unreadable endTime gives null here, which takes the fallback branch.
        Date end = parseUtc(endTime);
        if (end != null) {
            // Formatted in the device's default time zone, so the date is local even though the
            // hour and minute below come from UTC.
            this.endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(end);
            // A separate Calendar in UTC reads the hour and minute of the same instant. Example:
            // an endTime of 18:30 UTC gives endHour 18 and endMinute 30, while endDate is the date
            // of that instant in the device's zone.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTime(end);
            this.endHour = utc.get(Calendar.HOUR_OF_DAY);
            this.endMinute = utc.get(Calendar.MINUTE);
        } else {
            // The fallback date is today's date in the device's zone, with the time fixed at
            // 23:59.
            this.endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            this.endHour = 23;
            this.endMinute = 59;
        }
    }

    /**
     * Reads an ISO timestamp ending in Z, with or without milliseconds. Returns null for null or
     * any other text.
     */
    private static Date parseUtc(String value) {
        if (value == null) {
            return null;
        }
        // The pattern with milliseconds is tried first; text without them fails at the '.' and
        // falls through to the second pattern.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};
        for (String pattern : patterns) {
            // A new formatter for each pattern and call, so no formatter state is shared across
            // calls or threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing makes out-of-range fields, such as month 13 or hour 25, throw
            // instead of rolling into the next month or day.
            format.setLenient(false);
            try {
                // The first pattern that parses wins, and the loop ends there.
                return format.parse(value);
            } catch (ParseException e) {
                // Try the next pattern.
            }
        }
        // Reached only when neither pattern parsed the text.
        return null;
    }
}
