/*
 * Parcelable and Serializable wrapper around a list of SubSubList items; writeToParcel writes the
 * list as a typed list and CREATOR rebuilds it through the protected Parcel constructor, so both
 * sides must keep the same single field in the same order.
 */
package in.garrinix.track_and_trace.maps_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class SubSahpeList implements Serializable, Parcelable {

    public static final Creator<SubSahpeList> CREATOR = new Creator<SubSahpeList>() {
        @Override
        public SubSahpeList createFromParcel(Parcel in) {
            return new SubSahpeList(in);
        }

        @Override
        public SubSahpeList[] newArray(int size) {
            return new SubSahpeList[size];
        }
    };
    ArrayList<SubSubList> arrayLists;

    public SubSahpeList() {

    }

    protected SubSahpeList(Parcel in) {
        // Reads back what writeTypedList wrote, building each element with SubSubList.CREATOR.
        arrayLists = in.createTypedArrayList(SubSubList.CREATOR);

    }

    public ArrayList<SubSubList> getArrayLists() {
        return arrayLists;
    }

    public void setArrayLists(ArrayList<SubSubList> arrayLists) {
        this.arrayLists = arrayLists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(arrayLists);

    }


}
