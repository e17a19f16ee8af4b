/*
 * Serializable settings holding a radius as a string, a list of email addresses and an idle
 * duration as a TimeValueString. The class only stores and returns these values, and the setters
 * keep the caller's list and duration objects rather than copies.
 */
package in.garrinix.track_and_trace.trips.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IdleTimeAlerts implements Serializable {
    String idleTimeRadius;
    ArrayList<String> idleTimeAlertsEmails;
    TimeValueString idleTime;

    public String getIdleTimeRadius() {
        return idleTimeRadius;
    }

    public void setIdleTimeRadius(String idleTimeRadius) {
        this.idleTimeRadius = idleTimeRadius;
    }

    public ArrayList<String> getIdleTimeAlertsEmails() {
        return idleTimeAlertsEmails;
    }

    public void setIdleTimeAlertsEmails(ArrayList<String> idleTimeAlertsEmails) {
        this.idleTimeAlertsEmails = idleTimeAlertsEmails;
    }

    public TimeValueString getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(TimeValueString idleTime) {
        this.idleTime = idleTime;
    }
}
