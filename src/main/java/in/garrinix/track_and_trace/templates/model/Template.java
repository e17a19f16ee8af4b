/*
 * Template is a trip template model: Gson fills it from JSON, and Android's Parcel mechanism
 * copies it between components. Three JSON keys differ from the field names and are mapped with
 * @SerializedName; every other field is matched by its own name. writeToParcel, readFromParcel and
 * the Parcel constructor each handle the same eleven fields in one fixed order. Adding, removing
 * or reordering a field therefore means changing all three together, or later values are read into
 * the wrong fields.
 */
package in.garrinix.track_and_trace.templates.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.trips.model.CargoType;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.util.ArrayList;

public class Template implements Parcelable {

    String name;
    /**
     * Filled from the JSON key "distance_total" and kept as text, so no number parsing or unit
     * conversion happens here.
     */
    @SerializedName("distance_total")
    String totalDistance;

    public ArrayList<TripLocationIds> getDestinations() {
        return destinations;
    }

    public void setDestinations(ArrayList<TripLocationIds> destinations) {
        this.destinations = destinations;
    }

    /**
     * Parceled last, with writeTypedList, and rebuilt through TripLocationIds.CREATOR; this only
     * works because TripLocationIds is itself Parcelable.
     */
    ArrayList<TripLocationIds> destinations;
    ArrayList<Branch> branches;
    AddTripLocation to;
    /**
     * Filled from the JSON key "origin". It has the same type as the destinations entries, while
     * the "to" end uses AddTripLocation instead.
     */
    @SerializedName("origin")
    TripLocationIds from;
    String _id;
    /**
     * Kept next to createdByStr. Both are parceled separately, so a template can carry the object
     * form, the string form, both or neither.
     */
    CreatedBy createdByObject;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    String companyName;

    public CreatedBy getCreatedByObject() {
        return createdByObject;
    }

    public void setCreatedByObject(CreatedBy createdByObject) {
        this.createdByObject = createdByObject;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    /**
     * Despite its name, this holds a whole CargoType object read from "cargo_category_id", not a
     * plain id string.
     */
    @SerializedName("cargo_category_id")
    CargoType cargoCategoryId;

    public CargoType getCargoCategoryId() {
        return cargoCategoryId;
    }

    public void setCargoCategoryId(CargoType cargoCategoryId) {
        this.cargoCategoryId = cargoCategoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public ArrayList<Branch> getBranches() {
        return branches;
    }

    public void setBranches(ArrayList<Branch> branches) {
        this.branches = branches;
    }

    public AddTripLocation getTo() {
        return to;
    }

    public void setTo(AddTripLocation to) {
        this.to = to;
    }

    public TripLocationIds getFrom() {
        return from;
    }

    public void setFrom(TripLocationIds from) {
        this.from = from;
    }

    String createdByStr;

    public String getCreatedByStr() {
        return createdByStr;
    }

    public void setCreatedByStr(String createdByStr) {
        this.createdByStr = createdByStr;
    }

    /**
     * The empty constructor lets Gson and callers create an instance whose fields stay null until
     * they are set or deserialized.
     */
    public Template() {

    }

    /**
     * Writes in the order _id, name, totalDistance, branches, to, from, createdByObject,
     * createdByStr, companyName, cargoCategoryId, destinations. Both readers below expect exactly
     * this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.name);
        dest.writeString(this.totalDistance);
        dest.writeTypedList(this.branches);
        dest.writeParcelable(this.to, flags);
        dest.writeParcelable(this.from, flags);
        dest.writeParcelable(this.createdByObject, flags);
        dest.writeString(this.createdByStr);
        dest.writeString(this.companyName);
        dest.writeParcelable(this.cargoCategoryId, flags);
        dest.writeTypedList(this.destinations);
    }

    /**
     * Refills an existing instance from a Parcel, field for field like the protected constructor.
     * The Parcel must be positioned at data written by writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.name = source.readString();
        this.totalDistance = source.readString();
        // createTypedArrayList returns null when writeTypedList was given a null list, so a null
        // branches list stays null after the round trip.
        this.branches = source.createTypedArrayList(Branch.CREATOR);
        this.to = source.readParcelable(AddTripLocation.class.getClassLoader());
        this.from = source.readParcelable(TripLocationIds.class.getClassLoader());
        this.createdByObject = source.readParcelable(CreatedBy.class.getClassLoader());
        this.createdByStr = source.readString();
        this.companyName = source.readString();
        this.cargoCategoryId = source.readParcelable(CargoType.class.getClassLoader());
        this.destinations = source.createTypedArrayList(TripLocationIds.CREATOR);
    }

    /**
     * Called only through CREATOR when the platform rebuilds a Template from a Parcel.
     */
    protected Template(Parcel in) {
        this._id = in.readString();
        this.name = in.readString();
        this.totalDistance = in.readString();
        this.branches = in.createTypedArrayList(Branch.CREATOR);
        this.to = in.readParcelable(AddTripLocation.class.getClassLoader());
        this.from = in.readParcelable(TripLocationIds.class.getClassLoader());
        this.createdByObject = in.readParcelable(CreatedBy.class.getClassLoader());
        this.createdByStr = in.readString();
        this.companyName = in.readString();
        this.cargoCategoryId = in.readParcelable(CargoType.class.getClassLoader());
        this.destinations = in.createTypedArrayList(TripLocationIds.CREATOR);
    }

    /**
     * The platform looks up this static CREATOR field by name to unparcel Template objects and
     * arrays.
     */
    public static final Parcelable.Creator<Template> CREATOR = new Parcelable.Creator<Template>() {
        @Override
        public Template createFromParcel(Parcel source) {
            return new Template(source);
        }

        @Override
        public Template[] newArray(int size) {
            return new Template[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
