/*
 * Serializable settings made of a radius kept as a string and a list of email addresses. The
 * getter returns the stored list itself, so changes a caller makes to it change this object.
 */
package in.garrinix.track_and_trace.trips.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DestinationAlerts implements Serializable {
    String destinationRadius;
    ArrayList<String> destinationAlertsEmails;

    public String getDestinationRadius() {
        return destinationRadius;
    }

    public void setDestinationRadius(String destinationRadius) {
        this.destinationRadius = destinationRadius;
    }

    public ArrayList<String> getDestinationAlertsEmails() {
        return destinationAlertsEmails;
    }

    public void setDestinationAlertsEmails(ArrayList<String> destinationAlertsEmails) {
        this.destinationAlertsEmails = destinationAlertsEmails;
    }
}
