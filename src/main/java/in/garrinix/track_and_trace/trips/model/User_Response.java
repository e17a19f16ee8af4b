/*
 * Message-and-timestamp pair that can be passed through Android Parcels or through Java
 * serialization.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class User_Response implements Parcelable, Serializable {
    String message;
    String timestamp;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Writes message, then timestamp; the Parcel constructor must read in exactly this order or
     * the two strings swap.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.timestamp);
    }

    public User_Response() {
    }

    protected User_Response(Parcel in) {
        this.message = in.readString();
        this.timestamp = in.readString();
    }

    /**
     * Android uses this Parcelable.Creator to rebuild instances; newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<User_Response> CREATOR = new Parcelable.Creator<User_Response>() {
        @Override
        public User_Response createFromParcel(Parcel source) {
            return new User_Response(source);
        }

        @Override
        public User_Response[] newArray(int size) {
            return new User_Response[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
