/*
 * Models one tracking source tied to a trip and a trip vehicle. It holds identifiers, consent
 * data, ping counters, flags, timestamps kept as plain strings, and nested consent, location,
 * frequency and time-slot objects. It moves between Android components through Parcel or Java
 * serialization. The getters and setters read and write fields directly, except isToTrack, which
 * computes its answer from status. writeToParcel emits every field in a fixed order, and the
 * Parcel constructor used by CREATOR and readFromParcel both consume that same order, so the three
 * must be edited together whenever a field is added, removed or moved.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.trips.model.ConsentDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No field is transient, so Java serialization of an instance succeeds only if every non-null
 * nested object (ConsentDetails, Latest_Location_Id, Frequency, each TimeSlotValue) is itself
 * Serializable; otherwise writing throws NotSerializableException.
 */
public class TrackingSourceIdsNew implements Serializable, Parcelable {
    String _id;
    String display_name;
    String unique_id;
    String trip_id;
    String trip_vehicle_id;
    String mode;
    String carrier;
    /**
     * Both ping counters default to 0 on a new instance and travel through the parcel as plain
     * 32-bit ints with no range checks.
     */
    int pings_planned;
    int pings_used;
    boolean auto_end;
    boolean no_actions;
    String consent;
    ConsentDetails consent_details;
    String allowed_at;
    String pending_at;
    boolean is_continuous_tracking;
    String next_request_time;
    String tracking_started_at;
    String status;
    Latest_Location_Id latest_location_id;
    String created;
    String tracking_ended_at;
    String distance_remaining;
    /**
     * Set only by setToTrack and carried through the parcel; isToTrack does not read it and
     * answers from status instead.
     */
    boolean toTrack;
    String company_driver_id;
    /**
     * Parcelled with writeSerializable rather than writeParcelable, so Frequency must be
     * Serializable and is cast back on read.
     */
    Frequency frequency;
    /**
     * Parcelled as a typed list, which relies on TimeSlotValue being Parcelable with a CREATOR.
     */
    ArrayList<TimeSlotValue> slot_frequency;
    String reason_for_finish;
    String process_initiated_at;
    String whatsapp_consent_link_status;
    String error_time;
    String driver_status;

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    /**
     * Returns the field itself rather than a copy, so changes the caller makes to the list are
     * seen by this object and by later parcelling.
     */
    public ArrayList<TimeSlotValue> getSlot_frequency() {
        return slot_frequency;
    }

    public void setSlot_frequency(ArrayList<TimeSlotValue> slot_frequency) {
        this.slot_frequency = slot_frequency;
    }

    public String getError_time() {
        return error_time;
    }

    public void setError_time(String error_time) {
        this.error_time = error_time;
    }

    public String getReason_for_finish() {
        return reason_for_finish;
    }

    public void setReason_for_finish(String reason_for_finish) {
        this.reason_for_finish = reason_for_finish;
    }

    public String getProcess_initiated_at() {
        return process_initiated_at;
    }

    public void setProcess_initiated_at(String process_initiated_at) {
        this.process_initiated_at = process_initiated_at;
    }

    public String getWhatsapp_consent_link_status() {
        return whatsapp_consent_link_status;
    }

    public void setWhatsapp_consent_link_status(String whatsapp_consent_link_status) {
        this.whatsapp_consent_link_status = whatsapp_consent_link_status;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getPings_planned() {
        return pings_planned;
    }

    public void setPings_planned(int pings_planned) {
        this.pings_planned = pings_planned;
    }

    public int getPings_used() {
        return pings_used;
    }

    public void setPings_used(int pings_used) {
        this.pings_used = pings_used;
    }

    public boolean isAuto_end() {
        return auto_end;
    }

    public void setAuto_end(boolean auto_end) {
        this.auto_end = auto_end;
    }

    public boolean isNo_actions() {
        return no_actions;
    }

    public void setNo_actions(boolean no_actions) {
        this.no_actions = no_actions;
    }

    public String getConsent() {
        return consent;
    }

    public void setConsent(String consent) {
        this.consent = consent;
    }

    public ConsentDetails getConsent_details() {
        return consent_details;
    }

    public void setConsent_details(ConsentDetails consent_details) {
        this.consent_details = consent_details;
    }

    public String getAllowed_at() {
        return allowed_at;
    }

    public void setAllowed_at(String allowed_at) {
        this.allowed_at = allowed_at;
    }

    public String getPending_at() {
        return pending_at;
    }

    public void setPending_at(String pending_at) {
        this.pending_at = pending_at;
    }

    public boolean isIs_continuous_tracking() {
        return is_continuous_tracking;
    }

    public void setIs_continuous_tracking(boolean is_continuous_tracking) {
        this.is_continuous_tracking = is_continuous_tracking;
    }

    public String getNext_request_time() {
        return next_request_time;
    }

    public void setNext_request_time(String next_request_time) {
        this.next_request_time = next_request_time;
    }

    public String getCompany_driver_id() {
        return company_driver_id;
    }

    public void setCompany_driver_id(String company_driver_id) {
        this.company_driver_id = company_driver_id;
    }

    public Latest_Location_Id getLatest_location_id() {
        return latest_location_id;
    }

    public void setLatest_location_id(Latest_Location_Id latest_location_id) {
        this.latest_location_id = latest_location_id;
    }

    // Derived from status only: active and pending sources are tracked
    public boolean isToTrack() {
        // A null status falls through to false. The match ignores case, so "ACTIVE" or "pending"
        // count as tracked, while "Completed" or any other value gives false.
        if (status != null) {
            if (status.equalsIgnoreCase("Active")
                    || status.equalsIgnoreCase("Pending")) {
                return true;
            }
        }
        return false;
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

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getTrip_vehicle_id() {
        return trip_vehicle_id;
    }

    public void setTrip_vehicle_id(String trip_vehicle_id) {
        this.trip_vehicle_id = trip_vehicle_id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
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

    public String getDistance_remaining() {
        return distance_remaining;
    }

    public void setDistance_remaining(String distance_remaining) {
        this.distance_remaining = distance_remaining;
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

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null, since Parcel writes a null marker that readString turns back into
        // null. The flags argument is only forwarded to the nested parcelables.
        dest.writeString(this._id);
        dest.writeString(this.display_name);
        dest.writeString(this.unique_id);
        dest.writeString(this.trip_id);
        dest.writeString(this.trip_vehicle_id);
        dest.writeString(this.mode);
        dest.writeString(this.carrier);
        dest.writeInt(this.pings_planned);
        dest.writeInt(this.pings_used);
        // Booleans take one byte each, 1 or 0; readers test the byte with != 0, so any non-zero
        // byte reads as true.
        dest.writeByte(this.auto_end ? (byte) 1 : (byte) 0);
        dest.writeByte(this.no_actions ? (byte) 1 : (byte) 0);
        dest.writeString(this.consent);
        // writeParcelable records the class name before the contents, and a null value is written
        // as a null name that readParcelable returns as null.
        dest.writeParcelable(this.consent_details, flags);
        dest.writeString(this.allowed_at);
        dest.writeString(this.pending_at);
        dest.writeByte(this.is_continuous_tracking ? (byte) 1 : (byte) 0);
        dest.writeString(this.next_request_time);
        dest.writeString(this.tracking_started_at);
        dest.writeString(this.status);
        dest.writeParcelable(this.latest_location_id, flags);
        dest.writeString(this.created);
        dest.writeString(this.tracking_ended_at);
        dest.writeString(this.distance_remaining);
        // The stored toTrack flag is written here, not the status-derived value that isToTrack
        // returns.
        dest.writeByte(this.toTrack ? (byte) 1 : (byte) 0);
        dest.writeString(this.company_driver_id);
        dest.writeSerializable(this.frequency);
        // writeTypedList writes the element count first; a null list is written as -1 and comes
        // back from createTypedArrayList as null, so null and empty stay distinct.
        dest.writeTypedList(this.slot_frequency);
        dest.writeString(this.reason_for_finish);
        dest.writeString(this.process_initiated_at);
        dest.writeString(this.whatsapp_consent_link_status);
        dest.writeString(this.error_time);
        // This must stay the last write, because both readers take driver_status as their final
        // value.
        dest.writeString(this.driver_status);
    }

    /**
     * Overwrites every field of an existing instance using the same layout as the Parcel
     * constructor. The source must be positioned at the start of data produced by writeToParcel;
     * any mismatch in order shifts every later field.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.display_name = source.readString();
        this.unique_id = source.readString();
        this.trip_id = source.readString();
        this.trip_vehicle_id = source.readString();
        this.mode = source.readString();
        this.carrier = source.readString();
        this.pings_planned = source.readInt();
        this.pings_used = source.readInt();
        this.auto_end = source.readByte() != 0;
        this.no_actions = source.readByte() != 0;
        this.consent = source.readString();
        // The class loader of ConsentDetails resolves the class name that writeParcelable stored
        // ahead of the data.
        this.consent_details = source.readParcelable(ConsentDetails.class.getClassLoader());
        this.allowed_at = source.readString();
        this.pending_at = source.readString();
        this.is_continuous_tracking = source.readByte() != 0;
        this.next_request_time = source.readString();
        this.tracking_started_at = source.readString();
        this.status = source.readString();
        this.latest_location_id = source.readParcelable(Latest_Location_Id.class.getClassLoader());
        this.created = source.readString();
        this.tracking_ended_at = source.readString();
        this.distance_remaining = source.readString();
        this.toTrack = source.readByte() != 0;
        this.company_driver_id = source.readString();
        // readSerializable returns a plain Serializable, and the cast throws ClassCastException if
        // the stream holds a different type; null passes through unchanged.
        this.frequency=(Frequency) source.readSerializable();
        this.slot_frequency = source.createTypedArrayList(TimeSlotValue.CREATOR);
        this.reason_for_finish = source.readString();
        this.process_initiated_at = source.readString();
        this.whatsapp_consent_link_status = source.readString();
        this.error_time = source.readString();
        this.driver_status = source.readString();
    }

    /**
     * Leaves every reference field null, both counters 0 and all flags false.
     */
    public TrackingSourceIdsNew() {
    }

    /**
     * Called by CREATOR to build a fresh instance. It repeats readFromParcel step for step, so any
     * change to the write order must be made here too.
     */
    protected TrackingSourceIdsNew(Parcel in) {
        this._id = in.readString();
        this.display_name = in.readString();
        this.unique_id = in.readString();
        this.trip_id = in.readString();
        this.trip_vehicle_id = in.readString();
        this.mode = in.readString();
        this.carrier = in.readString();
        this.pings_planned = in.readInt();
        this.pings_used = in.readInt();
        this.auto_end = in.readByte() != 0;
        this.no_actions = in.readByte() != 0;
        this.consent = in.readString();
        this.consent_details = in.readParcelable(ConsentDetails.class.getClassLoader());
        this.allowed_at = in.readString();
        this.pending_at = in.readString();
        this.is_continuous_tracking = in.readByte() != 0;
        this.next_request_time = in.readString();
        this.tracking_started_at = in.readString();
        this.status = in.readString();
        this.latest_location_id = in.readParcelable(Latest_Location_Id.class.getClassLoader());
        this.created = in.readString();
        this.tracking_ended_at = in.readString();
        this.distance_remaining = in.readString();
        this.toTrack = in.readByte() != 0;
        this.company_driver_id = in.readString();
        this.frequency=(Frequency) in.readSerializable();
        this.slot_frequency = in.createTypedArrayList(TimeSlotValue.CREATOR);
        this.reason_for_finish = in.readString();
        this.process_initiated_at = in.readString();
        this.whatsapp_consent_link_status = in.readString();
        this.error_time = in.readString();
        this.driver_status = in.readString();
    }

    /**
     * Android locates this field by its exact name, CREATOR, when rebuilding a
     * TrackingSourceIdsNew from a Parcel, so it must stay public, static and final.
     */
    public static final Parcelable.Creator<TrackingSourceIdsNew> CREATOR = new Parcelable.Creator<TrackingSourceIdsNew>() {
        @Override
        public TrackingSourceIdsNew createFromParcel(Parcel source) {
            return new TrackingSourceIdsNew(source);
        }

        @Override
        public TrackingSourceIdsNew[] newArray(int size) {
            // Returns an array of nulls of the requested size, which Parcel fills when reading
            // arrays of this type.
            return new TrackingSourceIdsNew[size];
        }
    };
}
