/*
 * Holds two strings, insideAt and outsideAt, and parcels them. writeToParcel writes insideAt and
 * then outsideAt, and the Parcel constructor reads them back in that same order.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Geofence implements Parcelable{
    /**
     * Stored as strings without parsing. Either may be null, which writeString and readString
     * carry through a round trip unchanged.
     */
    String insideAt;
    String outsideAt;

    public String getInsideAt() {
        return insideAt;
    }

    public void setInsideAt(String insideAt) {
        this.insideAt = insideAt;
    }

    public String getOutsideAt() {
        return outsideAt;
    }

    public void setOutsideAt(String outsideAt) {
        this.outsideAt = outsideAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(insideAt);
        dest.writeString(outsideAt);
    }

    public Geofence(){

    }

    protected Geofence(Parcel in){
        this.insideAt=in.readString();
        this.outsideAt=in.readString();
    }

    public static final Creator<Geofence> CREATOR=new Creator<Geofence>() {
        @Override
        public Geofence createFromParcel(Parcel source) {
            return new Geofence(source);
        }

        @Override
        public Geofence[] newArray(int size) {
            return new Geofence[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
