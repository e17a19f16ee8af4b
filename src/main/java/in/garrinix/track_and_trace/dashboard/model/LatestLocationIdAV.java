/*
 * Wraps a single LocationInfo so it can be passed either as a Parcelable or through Java
 * serialization. The parcel holds just that one serialized object, written by writeToParcel and
 * read back by the Parcel constructor that CREATOR calls.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.maps_models.LocationInfo;

import java.io.Serializable;

public class LatestLocationIdAV implements Parcelable, Serializable {
    private LocationInfo locationInfo;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only slot in the parcel. LocationInfo is Java-serialized into it, so the
        // Parcel constructor must read it back with readSerializable and cast it.
        dest.writeSerializable(this.locationInfo);
    }

    public LatestLocationIdAV() {
    }

    protected LatestLocationIdAV(Parcel in) {
        this.locationInfo = (LocationInfo) in.readSerializable();
    }

    /**
     * Android finds this field by name when it unparcels a LatestLocationIdAV.
     */
    public static final Parcelable.Creator<LatestLocationIdAV> CREATOR = new Parcelable.Creator<LatestLocationIdAV>() {
        @Override
        public LatestLocationIdAV createFromParcel(Parcel source) {
            return new LatestLocationIdAV(source);
        }

        @Override
        public LatestLocationIdAV[] newArray(int size) {
            return new LatestLocationIdAV[size];
        }
    };
}
