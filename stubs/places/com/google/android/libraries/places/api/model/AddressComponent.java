// Stand-in for the Places SDK (the versions served have none of the members the app calls).
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Places stand-in: one part of an address (name, short name and types such as "locality"). */
public final class AddressComponent implements Parcelable {
    private final String name, shortName;
    private final List<String> types;

    /**
     * Public constructor with no null checks; the Places SDK builds these through
     * AddressComponent.builder, which requires a name and types.
     */
    public AddressComponent(String name, String shortName, List<String> types) {
        this.name = name;
        this.shortName = shortName;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(shortName);
        out.writeStringList(types);
    }

    public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
        @Override
        public AddressComponent createFromParcel(Parcel in) {
            return new AddressComponent(in.readString(), in.readString(), in.createStringArrayList());
        }

        @Override
        public AddressComponent[] newArray(int size) {
            return new AddressComponent[size];
        }
    };
}
