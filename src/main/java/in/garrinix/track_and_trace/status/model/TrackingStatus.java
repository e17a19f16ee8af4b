/*
 * Holds one selectable status for a filter list and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the four fields in the same
 * order, and the public no-argument constructor leaves every field null or false until a parser or
 * the setters fill them.
 */
package in.garrinix.track_and_trace.status.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A consent or tracking status filter choice. key and value come from the backend; type ("consent"
 * or "tracking") is set by the parser, and selected is the tick in the list. Passed by Parcel.
 */
public class TrackingStatus implements Parcelable {
    private String key;
    private String value;
    private String type;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order.
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.type);
        // selected travels as a single byte, 1 for ticked and 0 for not.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public TrackingStatus() {
    }

    protected TrackingStatus(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        // Any non-zero byte reads back as true, so the 1 written for a ticked entry restores
        // selected.
        this.selected = in.readByte() != 0;
    }

    /**
     * Android rebuilds instances and arrays through this static CREATOR when the object comes back
     * out of an Intent or Bundle.
     */
    public static final Parcelable.Creator<TrackingStatus> CREATOR = new Parcelable.Creator<TrackingStatus>() {
        @Override
        public TrackingStatus createFromParcel(Parcel source) {
            return new TrackingStatus(source);
        }

        @Override
        public TrackingStatus[] newArray(int size) {
            return new TrackingStatus[size];
        }
    };
}
