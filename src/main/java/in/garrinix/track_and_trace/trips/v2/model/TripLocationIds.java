/*
 * Holds one trip stop as plain fields that Gson fills from JSON and that are copied between
 * screens through a Parcel or Java serialization. Apart from the two fields with SerializedName,
 * each field's own name is its JSON key, so renaming a field changes the wire format. Most fields
 * can only be read once the object is built; setters exist for the address parts, location,
 * company, e-way bill details and consignment numbers. writeToParcel writes every field in
 * declaration order and the Parcel constructor rebuilds the object, which CREATOR hands to the
 * platform.
 */
package in.garrinix.track_and_trace.trips.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of a trip (index 0 is the origin, the rest are drop-offs) with its address, timings,
 * distances and the driver's proof of delivery. Carried as a Parcelable (typed lists in Trip and
 * Template, putParcelableArrayList for the drop-off editor) and, inside Trip, by Java
 * serialization. writeToParcel and the Parcel constructor must list the fields in the same order.
 */
public class TripLocationIds implements Serializable, Parcelable {
    /**
     * No setter; it is set only by Gson or by the Parcel constructor.
     */
    private String name;
    private String formatted_address;
    private String address_line_1;
    private String address_line_2;
    private String city;
    private String district;
    private String state;
    private String country;
    private String pincode;
    /**
     * [longitude, latitude].
     */
    private ArrayList<Double> location;
    /**
     * "Active" while the stop is still pending.
     */
    private String status;
    /**
     * Timing values are kept as the text that was received; nothing here parses them.
     */
    private String arrived_at;
    private String eta_estimated;
    private String eta_actual;
    private String variance_in_time;
    /**
     * Distances are text in kilometres; callers parse them and treat "" as 0.
     */
    private String distance;
    private String distance_total;
    private String distance_remaining;
    /**
     * Kept as text; no unit conversion happens in this class.
     */
    private String speed_average;
    /**
     * Durations in milliseconds as text; callers treat "" like null.
     */
    private String parking_time_ms;
    private String inactive_time_ms;
    private String running_time_ms;
    /**
     * The request key is company_id; companyId is accepted too. Set from the chosen branch's id.
     */
    @SerializedName(value = "company_id", alternate = {"companyId"})
    private String companyId;
    /**
     * The request key is eway_bill_number; ewayBillNumber is accepted too.
     */
    @SerializedName(value = "eway_bill_number", alternate = {"ewayBillNumber"})
    private String ewayBillNumber;
    /**
     * Has no SerializedName, so its JSON key is the field name itself.
     */
    private String eway_bill_expiry_date;
    /**
     * Id of the user who added the stop.
     */
    private String created_by;
    private String display_id;
    /**
     * 0 for the origin; 0 when the key is missing.
     */
    private int display_order;
    /**
     * Kept as text, like the other measurements.
     */
    private String tonnage;
    /**
     * Image URLs of the driver's proof of delivery.
     */
    private ArrayList<String> driver_pods;
    /**
     * The driver's signature, comments, expenses and rating are each kept as text, and none of
     * them has a setter.
     */
    private String driver_signature;
    private String driver_comments;
    private String driver_expenses;
    private String driver_rating;
    /**
     * The setter stores the given list by reference and does not copy it.
     */
    private ArrayList<String> consignment_numbers;

    /**
     * Gson uses this no-argument constructor when one exists; every field starts as null, or 0 for
     * display_order.
     */
    public TripLocationIds() {
    }

    public String getName() {
        return name;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public String getAddress_line_1() {
        return address_line_1;
    }

    public void setAddress_line_1(String address_line_1) {
        this.address_line_1 = address_line_1;
    }

    public String getAddress_line_2() {
        return address_line_2;
    }

    public void setAddress_line_2(String address_line_2) {
        this.address_line_2 = address_line_2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<Double> getLocation() {
        return location;
    }

    /**
     * Callers must put the longitude first and the latitude second.
     */
    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }

    public String getStatus() {
        return status;
    }

    public String getArrived_at() {
        return arrived_at;
    }

    public String getEta_estimated() {
        return eta_estimated;
    }

    public String getEta_actual() {
        return eta_actual;
    }

    public String getVariance_in_time() {
        return variance_in_time;
    }

    public String getDistance() {
        return distance;
    }

    public String getDistance_total() {
        return distance_total;
    }

    public String getDistance_remaining() {
        return distance_remaining;
    }

    public String getSpeed_average() {
        return speed_average;
    }

    public String getParking_time_ms() {
        return parking_time_ms;
    }

    public String getInactive_time_ms() {
        return inactive_time_ms;
    }

    public String getRunning_time_ms() {
        return running_time_ms;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getEwayBillNumber() {
        return ewayBillNumber;
    }

    public void setEwayBillNumber(String ewayBillNumber) {
        this.ewayBillNumber = ewayBillNumber;
    }

    public String getEway_bill_expiry_date() {
        return eway_bill_expiry_date;
    }

    public void setEway_bill_expiry_date(String eway_bill_expiry_date) {
        this.eway_bill_expiry_date = eway_bill_expiry_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getDisplay_id() {
        return display_id;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public String getTonnage() {
        return tonnage;
    }

    public ArrayList<String> getDriver_pods() {
        return driver_pods;
    }

    public String getDriver_signature() {
        return driver_signature;
    }

    public String getDriver_comments() {
        return driver_comments;
    }

    public String getDriver_expenses() {
        return driver_expenses;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public ArrayList<String> getConsignment_numbers() {
        return consignment_numbers;
    }

    public void setConsignment_numbers(ArrayList<String> consignment_numbers) {
        this.consignment_numbers = consignment_numbers;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and reads back as null, so the string fields need no presence
        // flag.
        dest.writeString(this.name);
        dest.writeString(this.formatted_address);
        dest.writeString(this.address_line_1);
        dest.writeString(this.address_line_2);
        dest.writeString(this.city);
        dest.writeString(this.district);
        dest.writeString(this.state);
        dest.writeString(this.country);
        dest.writeString(this.pincode);
        // A flag byte comes first, so a null list reads back as null rather than empty.
        dest.writeByte(this.location != null ? (byte) 1 : (byte) 0);
        if (this.location != null) {
            // writeList tags each Double with its type, so the reading side needs a class loader
            // to rebuild the values.
            dest.writeList(this.location);
        }
        dest.writeString(this.status);
        dest.writeString(this.arrived_at);
        dest.writeString(this.eta_estimated);
        dest.writeString(this.eta_actual);
        dest.writeString(this.variance_in_time);
        dest.writeString(this.distance);
        dest.writeString(this.distance_total);
        dest.writeString(this.distance_remaining);
        dest.writeString(this.speed_average);
        dest.writeString(this.parking_time_ms);
        dest.writeString(this.inactive_time_ms);
        dest.writeString(this.running_time_ms);
        dest.writeString(this.companyId);
        dest.writeString(this.ewayBillNumber);
        dest.writeString(this.eway_bill_expiry_date);
        dest.writeString(this.created_by);
        dest.writeString(this.display_id);
        // A primitive, so it is always written, including the value 0.
        dest.writeInt(this.display_order);
        dest.writeString(this.tonnage);
        // A null string list round-trips as null.
        dest.writeStringList(this.driver_pods);
        dest.writeString(this.driver_signature);
        dest.writeString(this.driver_comments);
        dest.writeString(this.driver_expenses);
        dest.writeString(this.driver_rating);
        // Parcel data carries no field names, so an extra or missing write here shifts every read
        // that follows it in the constructor.
        dest.writeStringList(this.consignment_numbers);
    }

    /**
     * Reads in exactly the write order above; a mismatch does not fail at once but puts values in
     * the wrong fields or reads past the data.
     */
    protected TripLocationIds(Parcel in) {
        this.name = in.readString();
        this.formatted_address = in.readString();
        this.address_line_1 = in.readString();
        this.address_line_2 = in.readString();
        this.city = in.readString();
        this.district = in.readString();
        this.state = in.readString();
        this.country = in.readString();
        this.pincode = in.readString();
        // Only a nonzero presence byte creates the list; otherwise location stays null.
        if (in.readByte() != 0) {
            this.location = new ArrayList<Double>();
            // Double's class loader lets the tagged entries be read back as Double.
            in.readList(this.location, Double.class.getClassLoader());
        }
        this.status = in.readString();
        this.arrived_at = in.readString();
        this.eta_estimated = in.readString();
        this.eta_actual = in.readString();
        this.variance_in_time = in.readString();
        this.distance = in.readString();
        this.distance_total = in.readString();
        this.distance_remaining = in.readString();
        this.speed_average = in.readString();
        this.parking_time_ms = in.readString();
        this.inactive_time_ms = in.readString();
        this.running_time_ms = in.readString();
        this.companyId = in.readString();
        this.ewayBillNumber = in.readString();
        this.eway_bill_expiry_date = in.readString();
        this.created_by = in.readString();
        this.display_id = in.readString();
        this.display_order = in.readInt();
        this.tonnage = in.readString();
        // createStringArrayList returns null where null was written and a new list otherwise.
        this.driver_pods = in.createStringArrayList();
        this.driver_signature = in.readString();
        this.driver_comments = in.readString();
        this.driver_expenses = in.readString();
        this.driver_rating = in.readString();
        this.consignment_numbers = in.createStringArrayList();
    }

    /**
     * The platform looks this field up by name, so it must stay public, static, final and named
     * CREATOR.
     */
    public static final Parcelable.Creator<TripLocationIds> CREATOR = new Parcelable.Creator<TripLocationIds>() {
        @Override
        public TripLocationIds createFromParcel(Parcel source) {
            return new TripLocationIds(source);
        }

        @Override
        public TripLocationIds[] newArray(int size) {
            // The entries start as null and are filled by the platform.
            return new TripLocationIds[size];
        }
    };
}
