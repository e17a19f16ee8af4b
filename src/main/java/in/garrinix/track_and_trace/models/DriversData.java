/*
 * A plain holder filled through setters when the spinner is built; both values start null, and
 * each getter returns whatever was last set.
 */
package in.garrinix.track_and_trace.models;

/**
 * Name and phone number of one entry in the pings screen's driver spinner. Built in code, not
 * parsed from JSON.
 */
public class DriversData {
    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
