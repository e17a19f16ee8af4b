/*
 * Holds the data for one phone number of a driver: the number and carrier, the driver id and name,
 * the tracking window, ping counts, status timestamps, consent details, the latest location and
 * the tracking frequency. Every field is exposed through plain getters and setters with no checks.
 * CreateDriversHelper fills only carrier and phoneNumber; every other field keeps its default.
 * Because the class implements Serializable, Java serialization of a Phones succeeds only if every
 * non-null field value is itself serializable.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.model;

import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.trips.model.ConsentDetails;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;

import java.io.Serializable;
import java.util.ArrayList;

public class Phones implements Serializable {
    /**
     * Read and written through get_id and set_id.
     */
    private String _id;
    private String endHour;
    private String endMinute;
    /**
     * CreateDriversHelper fills this from the "number" key of each phones element.
     */
    private String phoneNumber;
    private String endTime;
    private String endDate;
    private String startTime;
    private String noOfPings;
    /**
     * Returned by both isToTrack and getToTrack, so either getter gives the same value.
     */
    private boolean toTrack;
    private String driverName;
    private String driverId;
    private Frequency frequency;
    private String nextRequestTime;
    /**
     * Fields from here on without a modifier are package-private, so code in this package can read
     * or change them directly without the setters.
     */
    String status;
    String allowedAt;
    String carrier;
    String reasonForFinish;
    String mode;
    String whatsAppConsentLinkStatus;
    /**
     * Starts at 0.0, unlike distRemaining below, so the two distance fields have different unset
     * values.
     */
    double remainingDistance;
    /**
     * An int, while noOfPings is a String, so comparing the two means parsing noOfPings first.
     */
    int pingsUsed;
    /**
     * Starts at -2 rather than 0, so a Phones on which setDistRemaining was never called reports
     * -2.
     */
    double distRemaining = -2;
    String errorTime;
    String processInitiatedAt;
    String pendingAt;
    Latest_Location_Id latest_location_id;
    String consent;
    /**
     * Defaults to false until setContinuousTracking is called.
     */
    boolean continuousTracking;
    public boolean isContinuousTracking() {
        return continuousTracking;
    }

    public void setContinuousTracking(boolean continuousTracking) {
        this.continuousTracking = continuousTracking;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Latest_Location_Id getLatest_location_id() {
        return latest_location_id;
    }

    public void setLatest_location_id(Latest_Location_Id latest_location_id) {
        this.latest_location_id = latest_location_id;
    }

    public String getWhatsAppConsentLinkStatus() {
        return whatsAppConsentLinkStatus;
    }

    public void setWhatsAppConsentLinkStatus(String whatsAppConsentLinkStatus) {
        this.whatsAppConsentLinkStatus = whatsAppConsentLinkStatus;
    }

    ConsentDetails consentDetails;

    public ConsentDetails getConsentDetails() {
        return consentDetails;
    }

    public void setConsentDetails(ConsentDetails consentDetails) {
        this.consentDetails = consentDetails;
    }

    /**
     * Null until set. The getter returns this same list, so changes made through it change this
     * object.
     */
    ArrayList<TimeSlotValue> slotFrequency;

    public ArrayList<TimeSlotValue> getSlotFrequency() {
        return slotFrequency;
    }

    public void setSlotFrequency(ArrayList<TimeSlotValue> slotFrequency) {
        this.slotFrequency = slotFrequency;
    }

    public String getAllowedAt() {
        return allowedAt;
    }

    public void setAllowedAt(String allowedAt) {
        this.allowedAt = allowedAt;
    }

    public String getPendingAt() {
        return pendingAt;
    }

    public void setPendingAt(String pendingAt) {
        this.pendingAt = pendingAt;
    }

    public String getProcessInitiatedAt() {
        return processInitiatedAt;
    }

    public void setProcessInitiatedAt(String processInitiatedAt) {
        this.processInitiatedAt = processInitiatedAt;
    }

    public double getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(double remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    /**
     * Declared between the accessors, like consentDetails and slotFrequency, and defaults to
     * false.
     */
    boolean migrated;

    public boolean isMigrated() {
        return migrated;
    }

    public void setMigrated(boolean migrated) {
        this.migrated = migrated;
    }

    public String getReasonForFinish() {
        return reasonForFinish;
    }

    public void setReasonForFinish(String reasonForFinish) {
        this.reasonForFinish = reasonForFinish;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(String errorTime) {
        this.errorTime = errorTime;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public String getNextRequestTime() {
        return nextRequestTime;
    }

    public void setNextRequestTime(String nextRequestTime) {
        this.nextRequestTime = nextRequestTime;
    }

    public double getDistRemaining() {
        return distRemaining;
    }

    public void setDistRemaining(double distRemaining) {
        this.distRemaining = distRemaining;
    }

    public boolean isToTrack() {
        return toTrack;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    /**
     * Same field as isToTrack. Both getters are kept, so changing one without the other would make
     * them disagree.
     */
    public boolean getToTrack() {
        return toTrack;
    }

    public void setToTrack(boolean toTrack) {
        this.toTrack = toTrack;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(int pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    /**
     * Stored as text and never checked for being numeric, so callers must handle null or
     * non-numeric values.
     */
    public String getNoOfPings() {
        return noOfPings;
    }

    public void setNoOfPings(String noOfPings) {
        this.noOfPings = noOfPings;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(String endMinute) {
        this.endMinute = endMinute;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }
}
