// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/** Places stand-in: a picked place, parcelable so that the picker can return it in an Intent. */
public final class Place implements Parcelable {

    /**
     * Five values only; the SDK enum lists many more fields.
     */
    public enum Field { ID, NAME, ADDRESS, LAT_LNG, ADDRESS_COMPONENTS }

    private final String id, name, address;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    /**
     * Public here, whereas the SDK Place is abstract and built through Place.builder().
     */
    public Place(String id, String name, String address, LatLng latLng, AddressComponents addressComponents) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(address);
        out.writeParcelable(latLng, flags);
        out.writeTypedList(addressComponents.asList());
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in.readString(), in.readString(), in.readString(),
                    in.readParcelable(LatLng.class.getClassLoader()),
                    new AddressComponents(in.createTypedArrayList(AddressComponent.CREATOR)));
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
