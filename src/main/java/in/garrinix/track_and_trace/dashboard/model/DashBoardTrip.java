/*
 * Holds one trip as the dashboard shows it. This covers planned and used ping counts, remaining
 * distance, current location, the trip's location ids, tracking source, frequency, start and end
 * times, driver details and a slot-frequency flag. It implements java.io.Serializable instead of
 * Parcelable, so it can be passed as a Serializable extra. Serialization succeeds only if the
 * LocationInfo, TripLocationIds and Frequency objects it holds are serializable at runtime too.
 * Field names are snake case with no @SerializedName, so a reflective JSON mapper would expect
 * keys with these exact names.
 */
package in.garrinix.track_and_trace.dashboard.model;

import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.io.Serializable;
import java.util.ArrayList;

public class DashBoardTrip implements Serializable{

    String _id;
    /**
     * Defaults to 0. No check ties it to pings_used, so used may exceed planned.
     */
    int pings_planned;
    /**
     * Kept as a String rather than a number, so callers must parse it before doing any arithmetic.
     */
    String distance_remaining;
    int pings_used;
    LocationInfo location;
    /**
     * ArrayList is itself serializable. The getter hands out this same list, so a caller's edits
     * change the trip's data directly.
     */
    ArrayList<TripLocationIds> trip_location_ids;
    String trackingSourceId;
    Frequency frequency;
    /**
     * The start and end times are stored as unparsed strings. A trip still being tracked may
     * simply leave tracking_ended_at null.
     */
    String tracking_started_at;
    String tracking_ended_at;
    String tripId;
    String driver_name;
    String driver_phone;
    /**
     * Because the field already begins with "is", the bean-style getter below ends up named
     * isIs_slot_frequency.
     */
    boolean is_slot_frequency;

    public int getPings_planned() {
        return pings_planned;
    }

    public void setPings_planned(int pings_planned) {
        this.pings_planned = pings_planned;
    }

    public String getDistance_remaining() {
        return distance_remaining;
    }

    public void setDistance_remaining(String distance_remaining) {
        this.distance_remaining = distance_remaining;
    }

    public int getPings_used() {
        return pings_used;
    }

    public void setPings_used(int pings_used) {
        this.pings_used = pings_used;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public ArrayList<TripLocationIds> getTrip_location_ids() {
        return trip_location_ids;
    }

    public void setTrip_location_ids(ArrayList<TripLocationIds> trip_location_ids) {
        this.trip_location_ids = trip_location_ids;
    }

    public String getTrackingSourceId() {
        return trackingSourceId;
    }

    public void setTrackingSourceId(String trackingSourceId) {
        this.trackingSourceId = trackingSourceId;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getTracking_started_at() {
        return tracking_started_at;
    }

    public void setTracking_started_at(String tracking_started_at) {
        this.tracking_started_at = tracking_started_at;
    }

    public String getTracking_ended_at() {
        return tracking_ended_at;
    }

    public void setTracking_ended_at(String tracking_ended_at) {
        this.tracking_ended_at = tracking_ended_at;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    /**
     * Returns false on a fresh object, since boolean fields default to false.
     */
    public boolean isIs_slot_frequency() {
        return is_slot_frequency;
    }

    public void setIs_slot_frequency(boolean is_slot_frequency) {
        this.is_slot_frequency = is_slot_frequency;
    }
}
