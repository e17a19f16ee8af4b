/*
 * Carries a key, value, type and selected flag between screens as a Parcel. The no-argument
 * constructor and setters build it, and CREATOR rebuilds it on the other side through the
 * protected Parcel constructor.
 */
package in.garrinix.track_and_trace.status.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An alert or driver status filter choice, built in code and passed by Parcel. selected is the
 * tick in the list.
 */
public class AlertStatus implements Parcelable {
    private String key;
    private String value;
    private String type;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order.
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.type);
        // The boolean goes into the parcel as a byte, 1 for true and 0 for false. Reading treats
        // any nonzero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public AlertStatus() {
    }

    protected AlertStatus(Parcel in) {
        // readString returns null where writeString wrote null, so an unset key, value or type
        // comes back as null.
        this.key = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlertStatus> CREATOR = new Parcelable.Creator<AlertStatus>() {
        @Override
        public AlertStatus createFromParcel(Parcel source) {
            return new AlertStatus(source);
        }

        @Override
        public AlertStatus[] newArray(int size) {
            return new AlertStatus[size];
        }
    };
}
