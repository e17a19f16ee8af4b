/*
 * Holds trip and tracking values as a plain mutable bean with one getter and setter per field:
 * addresses, driver details, last location, pings, frequency settings, end date and time parts,
 * carrier, trip ids and distances. Nothing is parsed or validated, so numbers, dates and times
 * stay strings exactly as set. The class implements neither Parcelable nor Serializable, so other
 * code can only share it by reference.
 */
package in.garrinix.track_and_trace.dashboard.model;

import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;

import java.util.ArrayList;

public class PhoneTrackingEnding {
    String pickUpAddress;
    String dropAddress;
    String driverName;
    String driverNumber;
    String lastLocation;
    String pingsUsed;
    String trackingFrequency;
    /**
     * The end moment is kept both split into endDate, endHour and endMinute and whole in
     * endDateTime. No code here keeps them in step, so a caller must set each one it needs.
     */
    String endDate;
    String endHour;
    String endMinute;
    String trackingSourceId;
    String endDateTime;
    String carrier;
    String tripId;
    String tripDisplayId;
    String totalDistance;
    String remainingDistance;
    /**
     * The Frequency object and the trackingFrequency string are separate fields, and setting one
     * leaves the other unchanged.
     */
    Frequency frequency;
    /**
     * Both booleans default to false until a setter changes them.
     */
    boolean migrated;
    boolean isSlotFrequency;
    /**
     * Null until setSlotFrequency is called with a list. The getter returns this same list object,
     * so changes made through it change this bean.
     */
    ArrayList<TimeSlotValue> slotFrequency;

    public ArrayList<TimeSlotValue> getSlotFrequency() {
        return slotFrequency;
    }

    public void setSlotFrequency(ArrayList<TimeSlotValue> slotFrequency) {
        this.slotFrequency = slotFrequency;
    }

    public boolean isSlotFrequency() {
        return isSlotFrequency;
    }

    /**
     * This overload takes a boolean and sets the isSlotFrequency flag, not the list. The argument
     * type decides which field changes: setSlotFrequency(true) sets the flag, while
     * setSlotFrequency(list) replaces the list.
     */
    public void setSlotFrequency(boolean slotFrequency) {
        isSlotFrequency = slotFrequency;
    }

    public boolean isMigrated() {
        return migrated;
    }

    public void setMigrated(boolean migrated) {
        this.migrated = migrated;
    }

    public String getTripDisplayId() {
        return tripDisplayId;
    }

    public void setTripDisplayId(String tripDisplayId) {
        this.tripDisplayId = tripDisplayId;
    }





    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(String remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public String getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(String pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverNumber() {
        return driverNumber;
    }

    public void setDriverNumber(String driverNumber) {
        this.driverNumber = driverNumber;
    }

    public String getTrackingFrequency() {
        return trackingFrequency;
    }

    public void setTrackingFrequency(String trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public String getDropAddress() {
        return dropAddress;
    }

    public void setDropAddress(String dropAddress) {
        this.dropAddress = dropAddress;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(String endMinute) {
        this.endMinute = endMinute;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getTrackingSourceId() {
        return trackingSourceId;
    }

    public void setTrackingSourceId(String trackingSourceId) {
        this.trackingSourceId = trackingSourceId;
    }
}
