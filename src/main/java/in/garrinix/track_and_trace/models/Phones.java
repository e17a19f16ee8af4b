/*
 * Holds the tracking state for one phone number: its time window, ping allowance and usage, linked
 * driver, consent and carrier details, latest location reference, remaining distance, status
 * timestamps and a list of time slots. Getter and setter pairs read and replace the fields with no
 * checks, so values pass through unchanged; most times and counts are kept as text for callers to
 * parse. Several fields have no access modifier, so code in the same package can also read or
 * change them directly without going through the accessors. Being Serializable, an instance is
 * written together with its nested Frequency, LatestLocationId, ConsentDetails and TimeSlotValue
 * objects.
 */
package in.garrinix.track_and_trace.models;

import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.trips.model.ConsentDetails;

import java.io.Serializable;
import java.util.ArrayList;

public class Phones implements Serializable {
    private String _id;
    private String startTime;
    private String endTime;
    private String phoneNumber;
    /**
     * noOfPings is a String while pingsUsed is an int, so comparing usage against the allowance
     * means parsing this value first and handling null.
     */
    private String noOfPings;
    private String endDate;
    private String driverId;
    /**
     * endHour and endMinute are stored apart from endTime and endDate; no member derives any of
     * these from another, so updating one leaves the rest unchanged.
     */
    private String endHour;
    private String endMinute;
    int pingsUsed;
    /**
     * Primitive, so it reads false until set; isToTrack and getToTrack both return this field and
     * always agree.
     */
    private boolean toTrack;
    private Frequency frequency;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    private String driverName;
    /**
     * Starts at -2 rather than the 0.0 that remainingDistance gets by default, so an instance
     * built with the implicit constructor reports -2 until setDistRemaining is called; the two
     * distance fields are independent of each other.
     */
    double distRemaining = -2;
    private String nextRequestTime;
    LatestLocationId latestLocationId;

    /**
     * The consent string and the consentDetails object are set separately, so updating one leaves
     * the other as it was.
     */
    String consent;
    ConsentDetails consentDetails;
    String status;
    String errorTime;
    String carrier;
    boolean migrated;
    String processInitiatedAt;
    String pendingAt;
    String allowedAt;
    double remainingDistance;
    String reasonForFinish;

    String whatsAppConsentLinkStatus;

    public String getWhatsAppConsentLinkStatus() { return whatsAppConsentLinkStatus; }

    public void setWhatsAppConsentLinkStatus(String whatsAppConsentLinkStatus) { this.whatsAppConsentLinkStatus = whatsAppConsentLinkStatus; }

    public ConsentDetails getConsentDetails() {
        return consentDetails;
    }

    public void setConsentDetails(ConsentDetails consentDetails) {
        this.consentDetails = consentDetails;
    }

    public ArrayList<TimeSlotValue> getSlotFrequency() {
        return slotFrequency;
    }

    public void setSlotFrequency(ArrayList<TimeSlotValue> slotFrequency) {
        this.slotFrequency = slotFrequency;
    }

    /**
     * Declared after its accessors, which makes no difference in Java; the getter returns the
     * stored list itself, null if never set, and this list is independent of the frequency field.
     */
    ArrayList<TimeSlotValue> slotFrequency;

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

    public LatestLocationId getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(LatestLocationId latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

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
