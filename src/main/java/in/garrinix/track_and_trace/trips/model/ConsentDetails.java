/*
 * Holds a consent message, its expiry as a string and the user's response, and can be both
 * parcelled and Java-serialized. writeToParcel writes message, expires_on, then the nested
 * User_Response through writeParcelable, and the protected constructor reads the same three in
 * that order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ConsentDetails implements Parcelable, Serializable {
    String message;
    /**
     * Kept as raw text; nothing here parses or checks the date.
     */
    String expires_on;
    User_Response user_response;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpires_on() {
        return expires_on;
    }

    public void setExpires_on(String expires_on) {
        this.expires_on = expires_on;
    }

    public User_Response getUser_response() {
        return user_response;
    }

    public void setUser_response(User_Response user_response) {
        this.user_response = user_response;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.expires_on);
        // writeParcelable stores the class name ahead of the object's data, so a null response
        // comes back as null and the reader needs a class loader that can find User_Response.
        dest.writeParcelable(this.user_response, flags);
    }

    public ConsentDetails() {
    }

    protected ConsentDetails(Parcel in) {
        this.message = in.readString();
        this.expires_on = in.readString();
        this.user_response = in.readParcelable(User_Response.class.getClassLoader());
    }

    public static final Parcelable.Creator<ConsentDetails> CREATOR = new Parcelable.Creator<ConsentDetails>() {
        @Override
        public ConsentDetails createFromParcel(Parcel source) {
            return new ConsentDetails(source);
        }

        @Override
        public ConsentDetails[] newArray(int size) {
            return new ConsentDetails[size];
        }
    };
}
