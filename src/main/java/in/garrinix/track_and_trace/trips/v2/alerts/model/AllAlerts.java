/*
 * Holds one trip's alert settings as Gson parses them from the data object of the get-alerts
 * response, plus the trip id stamped on afterwards. AlertsHelper stores the result in
 * PrivateExchange, and each field has a plain getter and setter.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so the object can go through Java serialization; every field type (string lists,
 * strings and doubles) is itself serializable.
 */
public class AllAlerts implements Serializable {

    /**
     * Gson matches JSON keys to these field names directly, and a key absent from the response
     * leaves a list or string null and a double at 0.
     */
    ArrayList<String> origin_alerts_emails;
    String distance_alerts_status;
    /**
     * Filled by AlertsHelper after parsing, from the id passed to getAlert, which overwrites any
     * value Gson read.
     */
    String tripId;
    ArrayList<String> destination_alerts_emails;
    /**
     * A JSON number such as 5 is stored as 5.0.
     */
    double destination_alerts_radius;
    ArrayList<String> idle_time_alerts_emails;
    double idle_time_alerts_hours;
    double idle_time_alerts_minutes;
    double idle_time_alerts_radius;
    ArrayList<String> phone_off_alerts_emails;
    /**
     * The JSON keys say alerts where the Java names say alert; the annotation maps
     * distance_alerts_emails onto distance_alert_emails in both directions, and likewise for the
     * next two fields.
     */
    @SerializedName("distance_alerts_emails")
    ArrayList<String> distance_alert_emails;
    @SerializedName("distance_alerts_phone_numbers")
    ArrayList<String> distance_alert_phone_numbers;
    @SerializedName("distance_alerts_type")
    String distance_alert_type;
    ArrayList<String> distance_frequencies;

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes alter this model.
     */
    public ArrayList<String> getOrigin_alerts_emails() {
        return origin_alerts_emails;
    }

    public void setOrigin_alerts_emails(ArrayList<String> origin_alerts_emails) {
        this.origin_alerts_emails = origin_alerts_emails;
    }

    public String getDistance_alerts_status() {
        return distance_alerts_status;
    }

    public void setDistance_alerts_status(String distance_alerts_status) {
        this.distance_alerts_status = distance_alerts_status;
    }

    public String getTripId() {
        return tripId;
    }

    /**
     * Called by AlertsSuccessListener before the object is stored globally.
     */
    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public ArrayList<String> getDestination_alerts_emails() {
        return destination_alerts_emails;
    }

    public void setDestination_alerts_emails(ArrayList<String> destination_alerts_emails) {
        this.destination_alerts_emails = destination_alerts_emails;
    }

    public double getDestination_alerts_radius() {
        return destination_alerts_radius;
    }

    public void setDestination_alerts_radius(double destination_alerts_radius) {
        this.destination_alerts_radius = destination_alerts_radius;
    }

    public ArrayList<String> getIdle_time_alerts_emails() {
        return idle_time_alerts_emails;
    }

    public void setIdle_time_alerts_emails(ArrayList<String> idle_time_alerts_emails) {
        this.idle_time_alerts_emails = idle_time_alerts_emails;
    }

    public double getIdle_time_alerts_hours() {
        return idle_time_alerts_hours;
    }

    public void setIdle_time_alerts_hours(double idle_time_alerts_hours) {
        this.idle_time_alerts_hours = idle_time_alerts_hours;
    }

    public double getIdle_time_alerts_minutes() {
        return idle_time_alerts_minutes;
    }

    public void setIdle_time_alerts_minutes(double idle_time_alerts_minutes) {
        this.idle_time_alerts_minutes = idle_time_alerts_minutes;
    }

    public double getIdle_time_alerts_radius() {
        return idle_time_alerts_radius;
    }

    public void setIdle_time_alerts_radius(double idle_time_alerts_radius) {
        this.idle_time_alerts_radius = idle_time_alerts_radius;
    }

    public ArrayList<String> getPhone_off_alerts_emails() {
        return phone_off_alerts_emails;
    }

    public void setPhone_off_alerts_emails(ArrayList<String> phone_off_alerts_emails) {
        this.phone_off_alerts_emails = phone_off_alerts_emails;
    }

    public ArrayList<String> getDistance_alert_emails() {
        return distance_alert_emails;
    }

    public void setDistance_alert_emails(ArrayList<String> distance_alert_emails) {
        this.distance_alert_emails = distance_alert_emails;
    }

    public ArrayList<String> getDistance_alert_phone_numbers() {
        return distance_alert_phone_numbers;
    }

    public void setDistance_alert_phone_numbers(ArrayList<String> distance_alert_phone_numbers) {
        this.distance_alert_phone_numbers = distance_alert_phone_numbers;
    }

    public String getDistance_alert_type() {
        return distance_alert_type;
    }

    public void setDistance_alert_type(String distance_alert_type) {
        this.distance_alert_type = distance_alert_type;
    }

    /**
     * Null when the response omits distance_frequencies, so callers need to check before
     * iterating.
     */
    public ArrayList<String> getDistance_frequencies() {
        return distance_frequencies;
    }

    public void setDistance_frequencies(ArrayList<String> distance_frequencies) {
        this.distance_frequencies = distance_frequencies;
    }
}
