/*
 * Serializable holder for a single list of email addresses, stored and returned as the same list
 * object the caller passes in.
 */
package in.garrinix.track_and_trace.trips.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PhoneOffAlerts implements Serializable {
    ArrayList<String> phoneOffAlertsEmails;

    public ArrayList<String> getPhoneOffAlertsEmails() {
        return phoneOffAlertsEmails;
    }

    public void setPhoneOffAlertsEmails(ArrayList<String> phoneOffAlertsEmails) {
        this.phoneOffAlertsEmails = phoneOffAlertsEmails;
    }
}
