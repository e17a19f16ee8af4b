/*
 * Parcelable and Serializable holder for a list of Double values, sent through a Parcel with
 * writeList and read back into a fresh list with readList.
 */
package in.garrinix.track_and_trace.maps_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SubSubList implements Serializable, Parcelable {

    public static final Creator<SubSubList> CREATOR = new Creator<SubSubList>() {
        @Override
        public SubSubList createFromParcel(Parcel in) {
            return new SubSubList(in);
        }

        @Override
        public SubSubList[] newArray(int size) {
            return new SubSubList[size];
        }
    };
    ArrayList<Double> doubles;

    public SubSubList() {

    }

    protected SubSubList(Parcel in) {
        // readList appends into an existing list, so the list has to exist before the call;
        // Double's class loader is passed so the boxed values can be unmarshalled.
        doubles = new ArrayList<>();
        in.readList(this.doubles, Double.class.getClassLoader());
    }

    public ArrayList<Double> getDoubles() {
        return doubles;
    }

    public void setDoubles(ArrayList<Double> doubles) {
        this.doubles = doubles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(doubles);
    }
}
