/*
 * Carries the two name parts of an export's creator through a Parcel, as strings in a fixed order.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * User who generated an export, passed by Parcel. Either name part may be null.
 */
public class ExportCreatedBy implements Parcelable {
    private String firstName;
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first name is written before the last name. The Parcel constructor reads them in
        // that order, and any added field must keep both in step.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
    }

    public ExportCreatedBy() {
    }

    protected ExportCreatedBy(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
    }

    /**
     * Android uses this to rebuild an ExportCreatedBy, or an array of them, from a Parcel.
     */
    public static final Parcelable.Creator<ExportCreatedBy> CREATOR = new Parcelable.Creator<ExportCreatedBy>() {
        @Override
        public ExportCreatedBy createFromParcel(Parcel source) {
            return new ExportCreatedBy(source);
        }

        @Override
        public ExportCreatedBy[] newArray(int size) {
            return new ExportCreatedBy[size];
        }
    };
}
