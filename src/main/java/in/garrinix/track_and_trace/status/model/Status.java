/*
 * Holds a status key and display name and passes them between screens as a Parcel, written and
 * read back by the pair below in the same order.
 */
package in.garrinix.track_and_trace.status.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trip status filter choice: key is what the filter sends, name is what the list shows. Passed
 * by Parcel.
 */
public class Status implements Parcelable {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel constructor reads key first, then name, so swapping either
        // side would swap the two values.
        dest.writeString(this.key);
        dest.writeString(this.name);
    }

    public Status() {
    }

    protected Status(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
    }

    /**
     * CREATOR is what Android looks up to rebuild a Status from a Parcel and to make typed arrays
     * of it.
     */
    public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            return new Status(source);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };
}
