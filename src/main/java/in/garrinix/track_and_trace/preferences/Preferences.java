/*
 * Holds one preference record: its id, key, module, edit and view flags, organizationId, and
 * several value slots. The slots are a boolean, a TimeValue, a string, a string list, a list of
 * TimeSlotValue, and an EstimatedTimeOfArrival, plus a few extra boolean flags. The record can
 * travel as a Parcel in a fixed field order and also implements Serializable. The nested time and
 * slot types are Parcelable too, so one writeToParcel call writes the whole tree.
 */
package in.garrinix.track_and_trace.preferences;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Preferences implements Parcelable, Serializable {
    String _id;
    String key;
    String module;
    boolean canEdit;
    boolean canView;
    String organizationId;
    boolean valueBoolean;
    boolean edit_jio_frequency;
    TimeValue valueTime;
    String valueString;
    ArrayList<String> valueArray;
    ArrayList<TimeSlotValue> timeSlotValues;
    EstimatedTimeOfArrival estimated_time_of_arrival;
    boolean select_branch_as_destination;
    boolean enable_google_address_search;
    boolean trip_categories;

    public boolean isSelect_branch_as_destination() {
        return select_branch_as_destination;
    }

    public void setSelect_branch_as_destination(boolean select_branch_as_destination) {
        this.select_branch_as_destination = select_branch_as_destination;
    }

    public boolean isEnable_google_address_search() {
        return enable_google_address_search;
    }

    public void setEnable_google_address_search(boolean enable_google_address_search) {
        this.enable_google_address_search = enable_google_address_search;
    }

    public boolean isTrip_categories() {
        return trip_categories;
    }

    public void setTrip_categories(boolean trip_categories) {
        this.trip_categories = trip_categories;
    }

    public ArrayList<TimeSlotValue> getTimeSlotValues() {
        return timeSlotValues;
    }

    public void setTimeSlotValues(ArrayList<TimeSlotValue> timeSlotValues) {
        this.timeSlotValues = timeSlotValues;
    }

    public ArrayList<String> getValueArray() {
        return valueArray;
    }

    public void setValueArray(ArrayList<String> valueArray) {
        this.valueArray = valueArray;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public boolean isEdit_jio_frequency() {
        return edit_jio_frequency;
    }

    public void setEdit_jio_frequency(boolean edit_jio_frequency) {
        this.edit_jio_frequency = edit_jio_frequency;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCanView() {
        return canView;
    }

    public void setCanView(boolean canView) {
        this.canView = canView;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public boolean isValueBoolean() {
        return valueBoolean;
    }

    public void setValueBoolean(boolean valueBoolean) {
        this.valueBoolean = valueBoolean;
    }

    public TimeValue getValueTime() {
        return valueTime;
    }

    public void setValueTime(TimeValue valueTime) {
        this.valueTime = valueTime;
    }

    public EstimatedTimeOfArrival getEstimated_time_of_arrival() {
        return estimated_time_of_arrival;
    }

    public void setEstimated_time_of_arrival(EstimatedTimeOfArrival estimated_time_of_arrival) {
        this.estimated_time_of_arrival = estimated_time_of_arrival;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.key);
        dest.writeString(this.module);
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canView ? (byte) 1 : (byte) 0);
        dest.writeString(this.organizationId);
        dest.writeByte(this.valueBoolean ? (byte) 1 : (byte) 0);
        dest.writeByte(this.edit_jio_frequency ? (byte) 1 : (byte) 0);
        // writeParcelable records the object's class before its contents and accepts null. On
        // reading, the given class loader is used to find that class's CREATOR.
        dest.writeParcelable(this.valueTime, flags);
        dest.writeString(this.valueString);
        // writeStringList pairs with createStringArrayList, and writeTypedList pairs with
        // createTypedArrayList using TimeSlotValue.CREATOR. A null list written this way is read
        // back as null.
        dest.writeStringList(this.valueArray);
        dest.writeTypedList(this.timeSlotValues);
        dest.writeParcelable(this.estimated_time_of_arrival, flags);
        dest.writeByte(this.select_branch_as_destination ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enable_google_address_search ? (byte) 1 : (byte) 0);
        dest.writeByte(this.trip_categories ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills an existing instance in place from a Parcel, repeating the constructor's read
     * sequence. Both copies of that sequence must stay in step with writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readString();
        this.key = source.readString();
        this.module = source.readString();
        this.canEdit = source.readByte() != 0;
        this.canView = source.readByte() != 0;
        this.organizationId = source.readString();
        this.valueBoolean = source.readByte() != 0;
        this.edit_jio_frequency = source.readByte() != 0;
        this.valueTime = source.readParcelable(TimeValue.class.getClassLoader());
        this.valueString = source.readString();
        this.valueArray = source.createStringArrayList();
        this.timeSlotValues = source.createTypedArrayList(TimeSlotValue.CREATOR);
        this.estimated_time_of_arrival = source.readParcelable(EstimatedTimeOfArrival.class.getClassLoader());
        this.select_branch_as_destination = source.readByte() != 0;
        this.enable_google_address_search = source.readByte() != 0;
        this.trip_categories = source.readByte() != 0;
    }

    /**
     * Creates an empty record: the strings, lists and nested objects are null and every boolean is
     * false.
     */
    public Preferences() {
    }

    protected Preferences(Parcel in) {
        this._id = in.readString();
        this.key = in.readString();
        this.module = in.readString();
        this.canEdit = in.readByte() != 0;
        this.canView = in.readByte() != 0;
        this.organizationId = in.readString();
        this.valueBoolean = in.readByte() != 0;
        this.edit_jio_frequency = in.readByte() != 0;
        this.valueTime = in.readParcelable(TimeValue.class.getClassLoader());
        this.valueString = in.readString();
        this.valueArray = in.createStringArrayList();
        this.timeSlotValues = in.createTypedArrayList(TimeSlotValue.CREATOR);
        this.estimated_time_of_arrival = in.readParcelable(EstimatedTimeOfArrival.class.getClassLoader());
        this.select_branch_as_destination = in.readByte() != 0;
        this.enable_google_address_search = in.readByte() != 0;
        this.trip_categories = in.readByte() != 0;
    }

    /**
     * Rebuilds records through the Parcel constructor; newArray supplies typed arrays for Parcel
     * list and array reads.
     */
    public static final Parcelable.Creator<Preferences> CREATOR = new Parcelable.Creator<Preferences>() {
        @Override
        public Preferences createFromParcel(Parcel source) {
            return new Preferences(source);
        }

        @Override
        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };
}
