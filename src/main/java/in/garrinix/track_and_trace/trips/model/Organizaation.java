/*
 * Organization account data parsed by Gson and passed between Android components as a Parcelable:
 * a list of CreditList entries, credit and ping counts, a start and end date, and ids. The
 * @SerializedName values map JSON keys onto the m-prefixed fields, so companyId and companyName in
 * JSON fill mOrganizationId and mOrganizationName. writeToParcel writes the nine fields in one
 * order, and the protected constructor behind CREATOR reads them back in exactly that order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Organizaation implements Parcelable, Serializable {

    @SerializedName("creditList")
    private List<CreditList> mCreditList;
    @SerializedName("credits")
    private Long mCredits;
    @SerializedName("endDate")
    private String mEndDate;
    /**
     * Gson fills this from companyId; the getter and setter use the organization wording for the
     * same value.
     */
    @SerializedName("companyId")
    private String mOrganizationId;
    @SerializedName("companyName")
    private String mOrganizationName;
    @SerializedName("pings")
    private Long mPings;
    @SerializedName("remainingCredits")
    private Long mRemainingCredits;
    @SerializedName("startDate")
    private String mStartDate;
    /**
     * Filled from the JSON _id key, separate from mOrganizationId.
     */
    @SerializedName("_id")
    private String m_id;

    public List<CreditList> getCreditList() {
        return mCreditList;
    }

    public void setCreditList(List<CreditList> creditList) {
        mCreditList = creditList;
    }

    public Long getCredits() {
        return mCredits;
    }

    public void setCredits(Long credits) {
        mCredits = credits;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public String getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(String organizationId) {
        mOrganizationId = organizationId;
    }

    public String getOrganizationName() {
        return mOrganizationName;
    }

    public void setOrganizationName(String organizationName) {
        mOrganizationName = organizationName;
    }

    public Long getPings() {
        return mPings;
    }

    public void setPings(Long pings) {
        mPings = pings;
    }

    public Long getRemainingCredits() {
        return mRemainingCredits;
    }

    public void setRemainingCredits(Long remainingCredits) {
        mRemainingCredits = remainingCredits;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String get_id() {
        return m_id;
    }

    public void set_id(String _id) {
        m_id = _id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each CreditList through writeValue, tagging it as a Parcelable with its
        // class name; reading uses CreditList's class loader to resolve that name.
        dest.writeList(this.mCreditList);
        // The Long counts go through writeValue so that a missing credits, pings or
        // remainingCredits value stays null after the round trip.
        dest.writeValue(this.mCredits);
        dest.writeString(this.mEndDate);
        dest.writeString(this.mOrganizationId);
        dest.writeString(this.mOrganizationName);
        dest.writeValue(this.mPings);
        dest.writeValue(this.mRemainingCredits);
        dest.writeString(this.mStartDate);
        dest.writeString(this.m_id);
    }

    public Organizaation() {
    }

    protected Organizaation(Parcel in) {
        // readList adds to an existing list, so a fresh ArrayList is made first; the field is
        // therefore a non-null list after unparcelling.
        this.mCreditList = new ArrayList<CreditList>();
        in.readList(this.mCreditList, CreditList.class.getClassLoader());
        this.mCredits = (Long) in.readValue(Long.class.getClassLoader());
        this.mEndDate = in.readString();
        this.mOrganizationId = in.readString();
        this.mOrganizationName = in.readString();
        this.mPings = (Long) in.readValue(Long.class.getClassLoader());
        this.mRemainingCredits = (Long) in.readValue(Long.class.getClassLoader());
        this.mStartDate = in.readString();
        this.m_id = in.readString();
    }

    public static final Parcelable.Creator<Organizaation> CREATOR = new Parcelable.Creator<Organizaation>() {
        @Override
        public Organizaation createFromParcel(Parcel source) {
            return new Organizaation(source);
        }

        @Override
        public Organizaation[] newArray(int size) {
            return new Organizaation[size];
        }
    };
}
