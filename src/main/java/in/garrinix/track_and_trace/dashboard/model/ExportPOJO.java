/*
 * Represents one entry with created, status and _id strings, an ExportBody and an ExportCreatedBy,
 * and parcels them. writeToParcel interleaves strings and the two nested Parcelables in the order
 * created, body, status, createdBy, _id. The Parcel constructor reads in that same order, so the
 * two sequences must stay aligned.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExportPOJO implements Parcelable{
    String created;
    ExportBody body;
    String status;
    ExportCreatedBy createdBy;
    String _id;

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public ExportBody getBody() {
        return body;
    }

    public void setBody(ExportBody body) {
        this.body = body;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ExportCreatedBy getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(ExportCreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(created);
        // writeParcelable stores the object's class name before its data, and a null body is
        // written as a null marker.
        dest.writeParcelable(body,flags);
        dest.writeString(status);
        dest.writeParcelable(createdBy,flags);
        dest.writeString(_id);
    }

    public ExportPOJO(){

    }

    protected ExportPOJO(Parcel in){
        this.created=in.readString();
        // Each nested read passes its own type's class loader, so readParcelable can find that
        // type's CREATOR.
        this.body=in.readParcelable(ExportBody.class.getClassLoader());
        this.status=in.readString();
        // A mismatch with the write order above would misread the following strings.
        this.createdBy=in.readParcelable(ExportCreatedBy.class.getClassLoader());
        this._id=in.readString();
    }

    public static final Creator<ExportPOJO> CREATOR=new Creator<ExportPOJO>() {
        @Override
        public ExportPOJO createFromParcel(Parcel source) {
            return new ExportPOJO(source);
        }

        @Override
        public ExportPOJO[] newArray(int size) {
            return new ExportPOJO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
