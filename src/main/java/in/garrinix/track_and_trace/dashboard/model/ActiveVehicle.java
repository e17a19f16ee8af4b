/*
 * Holds one vehicle record and lets Android pass it between components as a Parcelable. The record
 * has identifiers, mode, status, start time, a long distance total, a ping count and a nested
 * latest-location object. writeToParcel flattens the fields in a fixed order. The CREATOR hands
 * the Parcel to the protected constructor, which reads the fields back in that same order. The
 * public no-argument constructor leaves strings null and numbers zero, for code that fills the
 * object through setters.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveVehicle implements Parcelable {
    String _id;
    String uniqueId;
    String clientDeviceId;
    String organizationId;
    String mode;
    String startTime;
    String status;
    String name;
    String deviceId;
    /**
     * This is a long, written with writeLong and read with readLong. Changing its type means
     * changing both calls together, or every later read goes out of step.
     */
    long totalDistance;
    String companyId;
    int pingsUsed;
    /**
     * This field is sent with writeSerializable, so LatestLocationIdAV must implement
     * java.io.Serializable. It travels as one serialized blob rather than as separate parcel
     * fields.
     */
    LatestLocationIdAV latestLocationId;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClientDeviceId() {
        return clientDeviceId;
    }

    public void setClientDeviceId(String clientDeviceId) {
        this.clientDeviceId = clientDeviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(long totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(int pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public LatestLocationIdAV getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(LatestLocationIdAV latestLocationId) {
        this.latestLocationId = latestLocationId;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors, which is true because only
        // strings, numbers and a serialized object are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The thirteen writes below form the wire format. The Parcel constructor must read the
        // same types in the same sequence, because a Parcel has no field names to match on.
        dest.writeString(this._id);
        dest.writeString(this.uniqueId);
        dest.writeString(this.clientDeviceId);
        dest.writeString(this.organizationId);
        dest.writeString(this.mode);
        dest.writeString(this.startTime);
        dest.writeString(this.status);
        dest.writeString(this.name);
        dest.writeString(this.deviceId);
        dest.writeLong(this.totalDistance);
        dest.writeString(this.companyId);
        dest.writeInt(this.pingsUsed);
        // This write stays last to match the readSerializable that closes the constructor.
        dest.writeSerializable(this.latestLocationId);
    }

    public ActiveVehicle()
    {

    }

    /**
     * The CREATOR calls this constructor. It assumes the parcel was produced by writeToParcel of
     * this class.
     */
    protected ActiveVehicle(Parcel in)
    {
        this._id = in.readString();
        this.uniqueId = in.readString();
        this.clientDeviceId = in.readString();
        this.organizationId = in.readString();
        this.mode = in.readString();
        this.startTime = in.readString();
        this.status = in.readString();
        this.name = in.readString();
        this.deviceId = in.readString();
        this.totalDistance = in.readLong();
        this.companyId = in.readString();
        this.pingsUsed = in.readInt();
        // The cast throws ClassCastException if the serialized object is not a LatestLocationIdAV.
        this.latestLocationId = (LatestLocationIdAV) in.readSerializable();
    }

    /**
     * Android looks up a public static field named exactly CREATOR to rebuild instances, so this
     * field must keep its name and modifiers.
     */
    public static final Parcelable.Creator<ActiveVehicle> CREATOR = new Parcelable.Creator<ActiveVehicle>() {
        @Override
        public ActiveVehicle createFromParcel(Parcel source) {
            return new ActiveVehicle(source);
        }

        @Override
        public ActiveVehicle[] newArray(int size) {
            return new ActiveVehicle[size];
        }
    };
}
