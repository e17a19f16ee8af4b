/*
 * Holds a fromDay/toDay pair of strings plus an optional nested ExportBody in query, and parcels
 * all three. writeToParcel writes the two strings and then the nested object through
 * writeParcelable. The Parcel constructor reads them back in that order, going through CREATOR
 * again for each nested level.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportBody implements Parcelable {
    String fromDay;
    String toDay;

    public ExportBody getQuery() {
        return query;
    }

    public void setQuery(ExportBody query) {
        this.query = query;
    }

    /**
     * Nested instance of the same type. Each level is parcelled in full, and a null query ends the
     * chain, since writeParcelable writes a null marker and readParcelable returns null for it.
     */
    ExportBody query;





    public String getFromDay() {
        return fromDay;
    }

    public void setFromDay(String fromDay) {
        this.fromDay = fromDay;
    }

    public String getToDay() {
        return toDay;
    }

    public void setToDay(String toDay) {
        this.toDay = toDay;
    }

    public ExportBody(){

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fromDay);
        dest.writeString(toDay);
        dest.writeParcelable(query,flags);
    }
    protected ExportBody(Parcel in){
        this.fromDay=in.readString();
        this.toDay=in.readString();
        // The class loader is needed so readParcelable can locate ExportBody's CREATOR for the
        // nested object.
        this.query=in.readParcelable(ExportBody.class.getClassLoader());
    }

    public static final Creator<ExportBody> CREATOR=new Creator<ExportBody>() {
        @Override
        public ExportBody createFromParcel(Parcel source) {
            return new ExportBody(source);
        }

        @Override
        public ExportBody[] newArray(int size) {
            return new ExportBody[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }
}
