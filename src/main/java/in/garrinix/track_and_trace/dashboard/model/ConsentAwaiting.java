/*
 * Holds one entry awaiting consent, mapped from JSON by Gson and passed between Android components
 * as a Parcelable. Three fields take JSON keys that differ from their Java names through
 * @SerializedName. Because of that, renaming those Java fields does not change the key read, while
 * editing the annotation value does. Every field is a String, so the parcel round trip uses only
 * writeString and readString.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ConsentAwaiting implements Parcelable {

    String _id;
    /**
     * Gson fills phoneNumber from the JSON key unique_id, not from a key named phoneNumber.
     */
    @SerializedName("unique_id")
    String phoneNumber;
    String carrier;
    /**
     * Gson fills startTime from tracking_started_at. The value stays a raw string and is never
     * parsed here.
     */
    @SerializedName("tracking_started_at")
    String startTime;
    /**
     * Gson fills aging from the duration key. It is kept as text, so any unit or format is
     * whatever the JSON sent.
     */
    @SerializedName("duration")
    String aging;
    String origin;
    String destination;
    String branch;

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getAging() {
        return aging;
    }

    public void setAging(String aging) {
        this.aging = aging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These eight fields are written in this order, and the Parcel constructor reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.carrier);
        dest.writeString(this.startTime);
        dest.writeString(this.aging);
        dest.writeString(this.origin);
        dest.writeString(this.destination);
        dest.writeString(this.branch);
    }

    /**
     * Leaves all eight strings null until Gson or the setters fill them.
     */
    public ConsentAwaiting() {
    }

    /**
     * CREATOR uses this constructor. A parcel holding fewer than eight strings would leave the
     * later fields read from the wrong position.
     */
    protected ConsentAwaiting(Parcel in) {
        this._id = in.readString();
        this.phoneNumber = in.readString();
        this.carrier = in.readString();
        this.startTime = in.readString();
        this.aging = in.readString();
        this.origin = in.readString();
        this.destination = in.readString();
        this.branch = in.readString();
    }

    /**
     * Android locates this field by the exact name CREATOR when it unparcels a ConsentAwaiting.
     */
    public static final Parcelable.Creator<ConsentAwaiting> CREATOR = new Parcelable.Creator<ConsentAwaiting>() {
        @Override
        public ConsentAwaiting createFromParcel(Parcel source) {
            return new ConsentAwaiting(source);
        }

        @Override
        public ConsentAwaiting[] newArray(int size) {
            return new ConsentAwaiting[size];
        }
    };
}
