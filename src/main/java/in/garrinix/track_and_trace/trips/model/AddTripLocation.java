/*
 * Holds the data for one trip location entry (an e-way bill number and expiry, a company id,
 * consignment numbers, a list of Double coordinates and a LocationInfo) and moves it between
 * Android components as a Parcelable. writeToParcel fixes a field order: location, locationInfo,
 * companyId, bill number, expiry, consignment numbers. Both the protected Parcel constructor,
 * reached through CREATOR, and readFromParcel read the fields back in that same sequence. A field
 * that is added or moved must be changed in all three places together, or later fields are read
 * from the wrong bytes.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.maps_models.LocationInfo;

import java.util.ArrayList;

public class AddTripLocation implements Parcelable {
    String eway_bill_number;
    String eway_bill_expiry_date;
    String companyId;
    ArrayList<String> consignmentNumbers;
    /**
     * Coordinate values, parcelled with writeList, so each Double is tagged with its type and read
     * back with the Double class loader.
     */
    ArrayList<Double> location;
    LocationInfo locationInfo;
    public String getEway_bill_number() {
        return eway_bill_number;
    }

    public void setEway_bill_number(String eway_bill_number) {
        this.eway_bill_number = eway_bill_number;
    }

    public String getEway_bill_expiry_date() {
        return eway_bill_expiry_date;
    }

    public void setEway_bill_expiry_date(String eway_bill_expiry_date) {
        this.eway_bill_expiry_date = eway_bill_expiry_date;
    }
    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public ArrayList<String> getConsignmentNumbers() {
        return consignmentNumbers;
    }

    public void setConsignmentNumbers(ArrayList<String> consignmentNumbers) {
        this.consignmentNumbers = consignmentNumbers;
    }

    public ArrayList<Double> getLocation() {
        return location;
    }

    public void setLocation(ArrayList<Double> location) {
        this.location = location;
    }


    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
    public AddTripLocation() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(location);
        // Written with Java serialization rather than as a Parcelable, so LocationInfo is read
        // back through readSerializable and a cast.
        dest.writeSerializable(this.locationInfo);
        dest.writeString(companyId);
        dest.writeString(eway_bill_number);
        dest.writeString(eway_bill_expiry_date);
        // writeStringList records the size first, so a null list comes back from
        // createStringArrayList as null rather than as an empty list.
        dest.writeStringList(consignmentNumbers);
    }

    /**
     * Refills an existing instance from a parcel in the same order the constructor uses, replacing
     * every field and creating a new location list.
     */
    public void readFromParcel(Parcel source) {
        this.location = new ArrayList<Double>();
        source.readList(this.location, Double.class.getClassLoader());
        this.locationInfo= (LocationInfo) source.readSerializable();
        this.companyId = source.readString();
        this.eway_bill_number = source.readString();
        this.eway_bill_expiry_date = source.readString();
        this.consignmentNumbers=source.createStringArrayList();
    }

    protected AddTripLocation(Parcel in) {
        this.location = new ArrayList<Double>();
        in.readList(this.location, Double.class.getClassLoader());
        this.locationInfo= (LocationInfo) in.readSerializable();
        this.companyId = in.readString();
        this.eway_bill_number = in.readString();
        this.eway_bill_expiry_date = in.readString();
        this.consignmentNumbers=in.createStringArrayList();
    }

    public static final Parcelable.Creator<AddTripLocation> CREATOR = new Parcelable.Creator<AddTripLocation>() {
        @Override
        public AddTripLocation createFromParcel(Parcel source) {
            return new AddTripLocation(source);
        }

        @Override
        public AddTripLocation[] newArray(int size) {
            return new AddTripLocation[size];
        }
    };
}
