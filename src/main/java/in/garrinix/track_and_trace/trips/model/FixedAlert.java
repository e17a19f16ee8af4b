/*
 * Holds one distance alert with its recipients. Only frequencyArray can be changed after mapping;
 * the other fields have no setters.
 */
package in.garrinix.track_and_trace.trips.model;

import java.util.ArrayList;

/**
 * A trip's distance alert as list-trip-alerts returns it (Gson). frequencyArray is not in the
 * JSON: FixedAlertHelper fills it from the "frequency" of every row.
 */
public class FixedAlert {
    private String status;
    private String alertType;
    private ArrayList<String> mails;
    private ArrayList<String> phoneNumbers;
    /**
     * Stays null until setFrequencyArray is called, so readers must not assume it is filled for an
     * alert built any other way.
     */
    private ArrayList<String> frequencyArray;

    public String getStatus() {
        return status;
    }

    public String getAlertType() {
        return alertType;
    }

    public ArrayList<String> getMails() {
        return mails;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getFrequencyArray() {
        return frequencyArray;
    }

    public void setFrequencyArray(ArrayList<String> frequencyArray) {
        this.frequencyArray = frequencyArray;
    }
}
