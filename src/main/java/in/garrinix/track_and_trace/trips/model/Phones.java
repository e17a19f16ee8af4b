/*
 * Per-phone settings: the number, an end date and time, a tracking flag, a ping count and a
 * Frequency, plus driver name, carrier and id. equals and hashCode both rest on the phone number
 * alone, so lists and hash-based collections treat two entries with the same number as one.
 * writeToParcel writes the eleven fields in declaration order, and the protected constructor
 * behind CREATOR reads them back in that same order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Phones implements Parcelable {
    String phoneNumber;
    String endDate;
    /**
     * Hour and minute are kept as ints next to the endTime string; nothing here keeps them in step
     * with endDate or endTime.
     */
    int endHour;
    int endMinute;
    String endTime;
    boolean toTrack;
    int noOfPings;
    Frequency frequency;
    String driverName;
    String carrier;
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isToTrack() {
        return toTrack;
    }

    public void setToTrack(boolean toTrack) {
        this.toTrack = toTrack;
    }

    public int getNoOfPings() {
        return noOfPings;
    }

    public void setNoOfPings(int noOfPings) {
        this.noOfPings = noOfPings;
    }

    public Frequency getFrequency() {
        return frequency;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    // Two entries are the same phone when their numbers match.
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Phones)) return false;
        return phoneNumber.equals(((Phones) obj).getPhoneNumber());
    }

    /**
     * Hashes only the phone number so that it agrees with equals: two entries with equal numbers
     * land in the same bucket of a HashSet or HashMap.
     */
    @Override
    public int hashCode() {
        return phoneNumber.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeString(this.endDate);
        dest.writeInt(this.endHour);
        dest.writeInt(this.endMinute);
        dest.writeString(this.endTime);
        // The flag travels as a byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.toTrack ? (byte) 1 : (byte) 0);
        dest.writeInt(this.noOfPings);
        // Frequency is written with its class name, so a null frequency comes back as null and
        // reading needs Frequency's class loader.
        dest.writeParcelable(this.frequency, flags);
        dest.writeString(this.driverName);
        dest.writeString(this.carrier);
        dest.writeString(this.id);
    }

    public Phones() {
    }

    protected Phones(Parcel in) {
        this.phoneNumber = in.readString();
        this.endDate = in.readString();
        this.endHour = in.readInt();
        this.endMinute = in.readInt();
        this.endTime = in.readString();
        this.toTrack = in.readByte() != 0;
        this.noOfPings = in.readInt();
        this.frequency = in.readParcelable(Frequency.class.getClassLoader());
        this.driverName = in.readString();
        this.carrier = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<Phones> CREATOR = new Parcelable.Creator<Phones>() {
        @Override
        public Phones createFromParcel(Parcel source) {
            return new Phones(source);
        }

        @Override
        public Phones[] newArray(int size) {
            return new Phones[size];
        }
    };
}
