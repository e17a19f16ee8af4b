/*
 * One credit entry with a creation time string and a credit count; Gson fills it from the JSON
 * keys created and credits, and it is parcelled in that same order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CreditList implements Parcelable {

    @SerializedName("created")
    private String mCreated;
    @SerializedName("credits")
    private Long mCredits;

    public String getCreated() {
        return mCreated;
    }

    public void setCreated(String created) {
        mCreated = created;
    }

    public Long getCredits() {
        return mCredits;
    }

    public void setCredits(Long credits) {
        mCredits = credits;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mCreated);
        // writeValue is used instead of writeLong so that a null boxed count survives the round
        // trip; readValue then returns null, and the cast to Long accepts it.
        dest.writeValue(this.mCredits);
    }

    public CreditList() {
    }

    protected CreditList(Parcel in) {
        this.mCreated = in.readString();
        this.mCredits = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreditList> CREATOR = new Parcelable.Creator<CreditList>() {
        @Override
        public CreditList createFromParcel(Parcel source) {
            return new CreditList(source);
        }

        @Override
        public CreditList[] newArray(int size) {
            return new CreditList[size];
        }
    };
}
