/*
 * Models a trip with its category, transporter, customer, cargo type, vehicle and location lists
 * and latest location, plus status, distances, timing, ping counters and flags. It can be passed
 * between Android components through Parcel or Java serialization. Accessors read and write fields
 * directly, with no checks or derived values. writeToParcel emits fields in an order different
 * from their declaration, and both the Parcel constructor and readFromParcel must read them back
 * in exactly that order. Lists and nested objects are held by reference, so callers that get or
 * set them share them with the instance.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import in.garrinix.track_and_trace.trips.model.CargoType;
import in.garrinix.track_and_trace.trips.model.Customer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * With no transient fields, Java serialization requires every non-null nested object and list
 * element (TripCategory, Transporter, Customer, CargoType, TripVehicles, TripLocationIds,
 * Latest_Location_Id) to be Serializable.
 */
public class Trip implements Serializable, Parcelable {
    TripCategory trip_category_id;
    /**
     * Vehicle and location lists are parcelled as typed lists and rebuilt through
     * TripVehicles.CREATOR and TripLocationIds.CREATOR.
     */
    ArrayList<TripVehicles> trip_vehicle_ids;
    ArrayList<TripLocationIds> trip_location_ids;
    String _id;
    String unique_id;
    String created;
    String company_id;
    Transporter transporter_id;
    Customer customer_id;
    CargoType cargo_category_id;
    Latest_Location_Id latest_location_idObject;
    String status;
    /**
     * A double on the wire, written with writeDouble and read with readDouble, unlike
     * distance_remaining and speed_average, which stay strings.
     */
    double distance_total;
    String time_start;
    String eta_estimated;
    /**
     * modes, trans_doc_number and visible_to go through writeStringList and createStringArrayList,
     * so a null list round-trips as null and an empty list as empty.
     */
    ArrayList<String> modes;
    /**
     * A stored flag set only through setActive; nothing here derives it from status.
     */
    boolean isActive;
    ArrayList<String> trans_doc_number;
    int pings_used;
    int pings_planned;
    String speed_average;
    ArrayList<String> visible_to;
    boolean is_slot_frequency;
    String remarks;
    boolean no_actions;
    boolean auto_end;
    /**
     * Written and read last in the parcel, so new fields must be appended after it in all three
     * parcel methods, not inserted before it.
     */
    String distance_remaining;

    public String getDistance_remaining() {
        return distance_remaining;
    }

    public void setDistance_remaining(String distance_remaining) {
        this.distance_remaining = distance_remaining;
    }

    public boolean isNo_actions() {
        return no_actions;
    }

    public void setNo_actions(boolean no_actions) {
        this.no_actions = no_actions;
    }

    public boolean isAuto_end() {
        return auto_end;
    }

    public void setAuto_end(boolean auto_end) {
        this.auto_end = auto_end;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public boolean isIs_slot_frequency() {
        return is_slot_frequency;
    }

    public void setIs_slot_frequency(boolean is_slot_frequency) {
        this.is_slot_frequency = is_slot_frequency;
    }

    /**
     * Returns the list itself, so a caller editing it changes this trip's data directly.
     */
    public ArrayList<String> getVisible_to() {
        return visible_to;
    }

    public void setVisible_to(ArrayList<String> visible_to) {
        this.visible_to = visible_to;
    }

    public String getSpeed_average() {
        return speed_average;
    }

    public void setSpeed_average(String speed_average) {
        this.speed_average = speed_average;
    }

    public int getPings_used() {
        return pings_used;
    }

    public void setPings_used(int pings_used) {
        this.pings_used = pings_used;
    }

    public int getPings_planned() {
        return pings_planned;
    }

    public void setPings_planned(int pings_planned) {
        this.pings_planned = pings_planned;
    }

    public ArrayList<String> getTrans_doc_number() {
        return trans_doc_number;
    }

    public void setTrans_doc_number(ArrayList<String> trans_doc_number) {
        this.trans_doc_number = trans_doc_number;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }

    public TripCategory getTrip_category_id() {
        return trip_category_id;
    }

    public void setTrip_category_id(TripCategory trip_category_id) {
        this.trip_category_id = trip_category_id;
    }

    public Transporter getTransporter_id() {
        return transporter_id;
    }

    public void setTransporter_id(Transporter transporter_id) {
        this.transporter_id = transporter_id;
    }

    public Customer getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(Customer customer_id) {
        this.customer_id = customer_id;
    }

    public CargoType getCargo_category_id() {
        return cargo_category_id;
    }

    public void setCargo_category_id(CargoType cargo_category_id) {
        this.cargo_category_id = cargo_category_id;
    }

    public ArrayList<TripVehicles> getTrip_vehicle_ids() {
        return trip_vehicle_ids;
    }

    public void setTrip_vehicle_ids(ArrayList<TripVehicles> trip_vehicle_ids) {
        this.trip_vehicle_ids = trip_vehicle_ids;
    }

    public ArrayList<TripLocationIds> getTrip_location_ids() {
        return trip_location_ids;
    }

    public void setTrip_location_ids(ArrayList<TripLocationIds> trip_location_ids) {
        this.trip_location_ids = trip_location_ids;
    }

    public Latest_Location_Id getLatest_location_idObject() {
        return latest_location_idObject;
    }

    public void setLatest_location_idObject(Latest_Location_Id latest_location_idObject) {
        this.latest_location_idObject = latest_location_idObject;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getDistance_total() {
        return distance_total;
    }

    public void setDistance_total(double distance_total) {
        this.distance_total = distance_total;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getEta_estimated() {
        return eta_estimated;
    }

    public void setEta_estimated(String eta_estimated) {
        this.eta_estimated = eta_estimated;
    }

    public ArrayList<String> getModes() {
        return modes;
    }

    public void setModes(ArrayList<String> modes) {
        this.modes = modes;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * The parameter is named active while the field is isActive, so the assignment needs no this
     * qualifier.
     */
    public void setActive(boolean active) {
        isActive = active;
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is _id, created and company_id, then four nested parcelables, then the lists.
        // For example, trip_category_id is declared first but written fourth, so field declaration
        // order gives no guide to the wire layout.
        dest.writeString(this._id);
        dest.writeString(this.created);
        dest.writeString(this.company_id);
        // Each writeParcelable stores the class name before the object, and a null reference is
        // written as null and read back as null.
        dest.writeParcelable(this.trip_category_id, flags);
        dest.writeParcelable(this.transporter_id, flags);
        dest.writeParcelable(this.customer_id, flags);
        dest.writeParcelable(this.cargo_category_id, flags);
        dest.writeTypedList(this.trip_vehicle_ids);
        dest.writeTypedList(this.trip_location_ids);
        dest.writeParcelable(this.latest_location_idObject, flags);
        dest.writeString(this.unique_id);
        dest.writeString(this.status);
        dest.writeDouble(this.distance_total);
        dest.writeString(this.time_start);
        dest.writeString(this.eta_estimated);
        dest.writeStringList(this.modes);
        // Booleans are one byte each, 1 or 0, and readers treat any non-zero byte as true.
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.trans_doc_number);
        dest.writeInt(this.pings_used);
        dest.writeInt(this.pings_planned);
        dest.writeString(this.speed_average);
        dest.writeStringList(this.visible_to);
        dest.writeByte(this.is_slot_frequency ? (byte) 1 : (byte) 0);
        dest.writeString(this.remarks);
        dest.writeByte(this.no_actions ? (byte) 1 : (byte) 0);
        dest.writeByte(this.auto_end ? (byte) 1 : (byte) 0);
        dest.writeString(this.distance_remaining);
    }

    public void readFromParcel(Parcel source) {
        // Refills an existing instance from a parcel produced by writeToParcel, reading the same
        // sequence as the Parcel constructor. A single misplaced read shifts every later value,
        // for example putting the double for distance_total into the wrong slot.
        this._id = source.readString();
        this.created = source.readString();
        this.company_id = source.readString();
        this.trip_category_id = source.readParcelable(TripCategory.class.getClassLoader());
        this.transporter_id = source.readParcelable(Transporter.class.getClassLoader());
        this.customer_id = source.readParcelable(Customer.class.getClassLoader());
        this.cargo_category_id = source.readParcelable(CargoType.class.getClassLoader());
        // createTypedArrayList returns null when the writer stored a null list, keeping null
        // distinct from empty.
        this.trip_vehicle_ids = source.createTypedArrayList(TripVehicles.CREATOR);
        this.trip_location_ids = source.createTypedArrayList(TripLocationIds.CREATOR);
        this.latest_location_idObject = source.readParcelable(Latest_Location_Id.class.getClassLoader());
        this.unique_id = source.readString();
        this.status = source.readString();
        this.distance_total = source.readDouble();
        this.time_start = source.readString();
        this.eta_estimated = source.readString();
        this.modes = source.createStringArrayList();
        this.isActive = source.readByte() != 0;
        this.trans_doc_number = source.createStringArrayList();
        this.pings_used = source.readInt();
        this.pings_planned = source.readInt();
        this.speed_average = source.readString();
        this.visible_to = source.createStringArrayList();
        this.is_slot_frequency = source.readByte() != 0;
        this.remarks = source.readString();
        this.no_actions = source.readByte() != 0;
        this.auto_end = source.readByte() != 0;
        this.distance_remaining=source.readString();
    }

    /**
     * Leaves all references null, numbers 0 and flags false.
     */
    public Trip() {
    }

    /**
     * Used by CREATOR; mirrors readFromParcel exactly, so both must change together with
     * writeToParcel.
     */
    protected Trip(Parcel in) {
        this._id = in.readString();
        this.created = in.readString();
        this.company_id = in.readString();
        this.trip_category_id = in.readParcelable(TripCategory.class.getClassLoader());
        this.transporter_id = in.readParcelable(Transporter.class.getClassLoader());
        this.customer_id = in.readParcelable(Customer.class.getClassLoader());
        this.cargo_category_id = in.readParcelable(CargoType.class.getClassLoader());
        this.trip_vehicle_ids = in.createTypedArrayList(TripVehicles.CREATOR);
        this.trip_location_ids = in.createTypedArrayList(TripLocationIds.CREATOR);
        this.latest_location_idObject = in.readParcelable(Latest_Location_Id.class.getClassLoader());
        this.unique_id = in.readString();
        this.status = in.readString();
        this.distance_total = in.readDouble();
        this.time_start = in.readString();
        this.eta_estimated = in.readString();
        this.modes = in.createStringArrayList();
        this.isActive = in.readByte() != 0;
        this.trans_doc_number = in.createStringArrayList();
        this.pings_used = in.readInt();
        this.pings_planned = in.readInt();
        this.speed_average = in.readString();
        this.visible_to = in.createStringArrayList();
        this.is_slot_frequency = in.readByte() != 0;
        this.remarks = in.readString();
        this.no_actions = in.readByte() != 0;
        this.auto_end = in.readByte() != 0;
        this.distance_remaining=in.readString();
    }

    /**
     * Android looks this field up by the exact name CREATOR when rebuilding a Trip from a Parcel,
     * so its name and public static modifiers must be kept.
     */
    public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
        @Override
        public Trip createFromParcel(Parcel source) {
            return new Trip(source);
        }

        @Override
        public Trip[] newArray(int size) {
            // Allocates an array of nulls that Parcel fills when reading Trip arrays.
            return new Trip[size];
        }
    };
}
