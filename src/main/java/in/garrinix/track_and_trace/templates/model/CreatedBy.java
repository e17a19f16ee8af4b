/*
 * Stands for a template's creator as an empty Parcelable, so a Template that holds one can still
 * travel in an Intent. Because nothing is written or read, any instance rebuilt from a Parcel is a
 * bare new object with no state.
 */
package in.garrinix.track_and_trace.templates.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User who created a template, when the backend sends it as an object. No code reads its contents
 * yet, so no fields are mapped and the parcel form is empty.
 */
public class CreatedBy implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public CreatedBy() {
    }

    protected CreatedBy(Parcel in) {
    }

    public static final Parcelable.Creator<CreatedBy> CREATOR = new Parcelable.Creator<CreatedBy>() {
        @Override
        public CreatedBy createFromParcel(Parcel source) {
            return new CreatedBy(source);
        }

        @Override
        public CreatedBy[] newArray(int size) {
            return new CreatedBy[size];
        }
    };
}
