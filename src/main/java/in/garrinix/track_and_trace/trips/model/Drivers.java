/*
 * A driver with a name, an id and a list of Phones entries, passed between Android components as a
 * Parcelable. The two strings go first and the phone list last, and the protected constructor
 * reads them in that order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Drivers implements Parcelable {
    String name;
    String driverId;
    ArrayList<Phones> phones;

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Phones> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phones> phones) {
        this.phones = phones;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.driverId);
        // writeTypedList writes the size and then each Phones without a class name, so reading
        // must use Phones.CREATOR as the protected constructor does; a null list is written as
        // size -1 and comes back as null.
        dest.writeTypedList(phones);
    }

    public Drivers() {
    }

    protected Drivers(Parcel in) {
        this.name = in.readString();
        this.driverId = in.readString();
        this.phones = in.createTypedArrayList(Phones.CREATOR);
    }

    public static final Parcelable.Creator<Drivers> CREATOR = new Parcelable.Creator<Drivers>() {
        @Override
        public Drivers createFromParcel(Parcel source) {
            return new Drivers(source);
        }

        @Override
        public Drivers[] newArray(int size) {
            return new Drivers[size];
        }
    };
}
