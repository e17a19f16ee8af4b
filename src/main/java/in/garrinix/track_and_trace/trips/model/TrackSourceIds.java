/*
 * Models one tracked source on a trip as a plain holder with getters and setters, plus Parcel and
 * Java serialization support. Its data covers identity, driver and contact fields, ping counts,
 * timing strings, distances, consent data and driver feedback. The only computed accessor is
 * isToTrack, which answers from status alone. writeToParcel defines a fixed field sequence that
 * the Parcel constructor (used by CREATOR) and readFromParcel both replay. That sequence departs
 * from the declaration order near its end, so a new field must go at the same position in all
 * three methods.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackSourceIds implements Parcelable, Serializable {

    String driverStatus;
    String _id;
    String nextRequestTime;
    String companyId;
    String startTime;
    String carrier;
    String endTime;
    /**
     * noOfPings and pingsUsed are independent ints; nothing here ties one to the other, and a new
     * object starts both at 0.
     */
    int noOfPings;
    int pingsUsed;
    String phoneNumber;
    String name;
    String tripId;
    String registrationPermitNumber;
    String displayName;
    double runningTime;
    double averageSpeed;
    double totalDistance;
    Frequency frequency;
    String status;
    String created;
    /**
     * A new object built with the no-arg constructor holds -2.0 here, while the Parcel constructor
     * overwrites it with the sender's value. remainingDistance below is a separate field that
     * starts at 0.0.
     */
    double distRemaining = -2.0;
    String consent;
    LatestLocationId latestLocationId;
    /**
     * Written and read as a single byte (1 or 0) in the parcel; setToTrack and the two parcel
     * readers are the only places that assign it.
     */
    boolean toTrack;
    String driverId;
    String errorTime;
    String reasonForFinish;
    boolean migrated;
    double remainingDistance;
    String allowedAt;
    String pendingAt;
    String processInitiatedAt;
    /**
     * Parcelled with writeTypedList and rebuilt through TimeSlotValue.CREATOR, so each element is
     * written by its own writeToParcel; a null list travels as null.
     */
    ArrayList<TimeSlotValue> slotFrequency;
    ConsentDetails consentDetails;
    /**
     * Boxed so a missing rating can be null. It is parcelled with writeValue and readValue, which
     * carry the null, and is cast back to Float on read.
     */
    private Float driverRating;
    private String driverComments;
    private ArrayList<String> driverPods;
    private String driverSignature;
    String aadharNumber;
    /**
     * Like driverRating, a boxed value sent with writeValue so that null survives a parcel round
     * trip.
     */
    Double driverExpenses;
    String whatsAppConsentLinkStatus;


    public String getDriverStatus() {
        return driverStatus;
    }

    public void setDriverStatus(String driverStatus) {
        this.driverStatus = driverStatus;
    }
    /**
     * Leaves every field at its Java default except distRemaining, which keeps its -2.0
     * initializer.
     */
    public TrackSourceIds() {
    }

    public String getWhatsAppConsentLinkStatus() {
        return whatsAppConsentLinkStatus;
    }
    public void setWhatsAppConsentLinkStatus(String whatsAppConsentLinkStatus) {
        this.whatsAppConsentLinkStatus = whatsAppConsentLinkStatus;
    }

    public String getAadharNumber() {
        return aadharNumber;
    }
    public void setAadharNumber(String aadharNumber) {
        this.aadharNumber = aadharNumber;
    }

    public Float getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(Float driverRating) {
        this.driverRating = driverRating;
    }

    public String getDriverComments() {
        return driverComments;
    }

    public void setDriverComments(String driverComments) {
        this.driverComments = driverComments;
    }

    public ArrayList<String> getDriverPods() {
        return driverPods;
    }

    public void setDriverPods(ArrayList<String> driverPods) {
        this.driverPods = driverPods;
    }

    public String getDriverSignature() {
        return driverSignature;
    }

    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
    }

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

    public int getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(int pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public String getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(String errorTime) {
        this.errorTime = errorTime;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    // Derived from the status only; the stored toTrack flag is left untouched.
    public boolean isToTrack() {
        // The match ignores case: "ACTIVE" or "pending" gives true and "Finished" gives false. A
        // null status skips equalsIgnoreCase and returns false.
        boolean track = false;
        if (status != null) {
            if (status.equalsIgnoreCase("Active") || status.equalsIgnoreCase("Pending")) {
                track = true;
            }
        }
        return track;
    }

    public void setToTrack(boolean toTrack) {
        this.toTrack = toTrack;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getNextRequestTime() {
        return nextRequestTime;
    }

    public void setNextRequestTime(String nextRequestTime) {
        this.nextRequestTime = nextRequestTime;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getNoOfPings() {
        return noOfPings;
    }

    public void setNoOfPings(int noOfPings) {
        this.noOfPings = noOfPings;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getRegistrationPermitNumber() {
        return registrationPermitNumber;
    }

    public void setRegistrationPermitNumber(String registrationPermitNumber) {
        this.registrationPermitNumber = registrationPermitNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public double getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(double runningTime) {
        this.runningTime = runningTime;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public double getDistRemaining() {
        return distRemaining;
    }

    public void setDistRemaining(double distRemaining) {
        this.distRemaining = distRemaining;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public LatestLocationId getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(LatestLocationId latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    public Double getDriverExpenses() {
        return driverExpenses;
    }

    public void setDriverExpenses(Double driverExpenses) {
        this.driverExpenses = driverExpenses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence written here is the parcel format: fixed slots for strings, ints and
        // doubles, then serializables, bytes for booleans, a typed list, a nested parcelable and
        // boxed values. The parcel has no field tags, so reordering, inserting or dropping a write
        // shifts every later read.
        dest.writeString(this.driverStatus);
        dest.writeString(this._id);
        dest.writeString(this.nextRequestTime);
        dest.writeString(this.companyId);
        dest.writeString(this.startTime);
        dest.writeString(this.carrier);
        dest.writeString(this.endTime);
        dest.writeInt(this.noOfPings);
        dest.writeInt(this.pingsUsed);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        dest.writeString(this.tripId);
        dest.writeString(this.registrationPermitNumber);
        dest.writeString(this.displayName);
        dest.writeDouble(this.runningTime);
        dest.writeDouble(this.averageSpeed);
        dest.writeDouble(this.totalDistance);
        // Frequency and LatestLocationId are written with Java serialization inside the parcel and
        // cast back to their own types on read.
        dest.writeSerializable(this.frequency);
        dest.writeString(this.status);
        dest.writeString(this.created);
        dest.writeDouble(this.distRemaining);
        dest.writeString(this.consent);
        dest.writeSerializable(this.latestLocationId);
        // Booleans are encoded as one byte, 1 for true and 0 for false.
        dest.writeByte(this.toTrack ? (byte) 1 : (byte) 0);
        dest.writeString(this.driverId);
        dest.writeString(this.errorTime);
        dest.writeString(this.reasonForFinish);
        dest.writeByte(this.migrated ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.remainingDistance);
        dest.writeString(this.allowedAt);
        dest.writeString(this.pendingAt);
        dest.writeString(this.processInitiatedAt);
        dest.writeTypedList(this.slotFrequency);
        // flags is passed through so the nested ConsentDetails is written with the same flags as
        // this object.
        dest.writeParcelable(this.consentDetails, flags);
        dest.writeValue(this.driverRating);
        dest.writeString(this.driverComments);
        // From here the order no longer follows the declarations: aadharNumber and driverExpenses
        // come before whatsAppConsentLinkStatus, driverPods and driverSignature. Both readers
        // mirror this exact order.
        dest.writeString(this.aadharNumber);
        dest.writeValue(this.driverExpenses);
        dest.writeString(this.whatsAppConsentLinkStatus);
        dest.writeStringList(this.driverPods);
        dest.writeString(this.driverSignature);
    }

    /**
     * Refills an existing object from a parcel using the same read sequence as the Parcel
     * constructor. Every field is overwritten, including the -2.0 in distRemaining, and the list
     * fields receive newly built lists.
     */
    public void readFromParcel(Parcel source) {
        this.driverStatus = source.readString();
        this._id = source.readString();
        this.nextRequestTime = source.readString();
        this.companyId = source.readString();
        this.startTime = source.readString();
        this.carrier = source.readString();
        this.endTime = source.readString();
        this.noOfPings = source.readInt();
        this.pingsUsed = source.readInt();
        this.phoneNumber = source.readString();
        this.name = source.readString();
        this.tripId = source.readString();
        this.registrationPermitNumber = source.readString();
        this.displayName = source.readString();
        this.runningTime = source.readDouble();
        this.averageSpeed = source.readDouble();
        this.totalDistance = source.readDouble();
        this.frequency = (Frequency) source.readSerializable();
        this.status = source.readString();
        this.created = source.readString();
        this.distRemaining = source.readDouble();
        this.consent = source.readString();
        this.latestLocationId = (LatestLocationId) source.readSerializable();
        // Any non-zero byte decodes as true, matching the 1/0 encoding in writeToParcel.
        this.toTrack = source.readByte() != 0;
        this.driverId = source.readString();
        this.errorTime = source.readString();
        this.reasonForFinish = source.readString();
        this.migrated = source.readByte() != 0;
        this.remainingDistance = source.readDouble();
        this.allowedAt = source.readString();
        this.pendingAt = source.readString();
        this.processInitiatedAt = source.readString();
        // createTypedArrayList builds a new list through TimeSlotValue.CREATOR and returns null
        // when a null list was written.
        this.slotFrequency = source.createTypedArrayList(TimeSlotValue.CREATOR);
        // readParcelable uses the ConsentDetails class loader to locate its creator and returns
        // null when null was written.
        this.consentDetails = source.readParcelable(ConsentDetails.class.getClassLoader());
        // readValue returns the boxed object or null. The cast matches the Float written by
        // writeValue, so changing the type of driverRating needs the same change on both sides.
        this.driverRating = (Float) source.readValue(Float.class.getClassLoader());
        this.driverComments = source.readString();
        this.aadharNumber = source.readString();
        this.driverExpenses = (Double) source.readValue(Double.class.getClassLoader());
        this.whatsAppConsentLinkStatus = source.readString();
        // createStringArrayList returns a new list, or null when writeStringList was given null.
        this.driverPods = source.createStringArrayList();
        this.driverSignature = source.readString();
    }

    /**
     * Invoked by CREATOR.createFromParcel. It repeats the readFromParcel sequence on a new object;
     * the two bodies must stay identical to each other and in step with writeToParcel.
     */
    protected TrackSourceIds(Parcel in) {
        this.driverStatus = in.readString();
        this._id = in.readString();
        this.nextRequestTime = in.readString();
        this.companyId = in.readString();
        this.startTime = in.readString();
        this.carrier = in.readString();
        this.endTime = in.readString();
        this.noOfPings = in.readInt();
        this.pingsUsed = in.readInt();
        this.phoneNumber = in.readString();
        this.name = in.readString();
        this.tripId = in.readString();
        this.registrationPermitNumber = in.readString();
        this.displayName = in.readString();
        this.runningTime = in.readDouble();
        this.averageSpeed = in.readDouble();
        this.totalDistance = in.readDouble();
        this.frequency = (Frequency) in.readSerializable();
        this.status = in.readString();
        this.created = in.readString();
        this.distRemaining = in.readDouble();
        this.consent = in.readString();
        this.latestLocationId = (LatestLocationId) in.readSerializable();
        this.toTrack = in.readByte() != 0;
        this.driverId = in.readString();
        this.errorTime = in.readString();
        this.reasonForFinish = in.readString();
        this.migrated = in.readByte() != 0;
        this.remainingDistance = in.readDouble();
        this.allowedAt = in.readString();
        this.pendingAt = in.readString();
        this.processInitiatedAt = in.readString();
        this.slotFrequency = in.createTypedArrayList(TimeSlotValue.CREATOR);
        this.consentDetails = in.readParcelable(ConsentDetails.class.getClassLoader());
        this.driverRating = (Float) in.readValue(Float.class.getClassLoader());
        this.driverComments = in.readString();
        this.aadharNumber = in.readString();
        this.driverExpenses = (Double) in.readValue(Double.class.getClassLoader());
        this.whatsAppConsentLinkStatus = in.readString();
        this.driverPods = in.createStringArrayList();
        this.driverSignature = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel and to allocate arrays;
     * newArray returns an array of the given size filled with nulls.
     */
    public static final Parcelable.Creator<TrackSourceIds> CREATOR = new Parcelable.Creator<TrackSourceIds>() {
        @Override
        public TrackSourceIds createFromParcel(Parcel source) {
            return new TrackSourceIds(source);
        }

        @Override
        public TrackSourceIds[] newArray(int size) {
            return new TrackSourceIds[size];
        }
    };
}
