/*
 * Holds one trip's values (ids, driver details, origin, destination, last location, transporter
 * name, distances and three DayHourMin values) and passes them between Android components as a
 * Parcelable. writeToParcel writes thirteen fields in a fixed order, and the Parcel constructor
 * that CREATOR calls reads them back in that same order. Nested DriverDetails and DayHourMin
 * objects travel as Parcelables inside the parcel. vehicleIdObject is held in memory only.
 */
package in.garrinix.track_and_trace.dashboard.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.garrinix.track_and_trace.models.VehicleIdObject;

public class TripTransit implements Parcelable {

    String tripId;
    String vehicleIdString;
    DriverDetails driverDetails;
    String origin;
    String destination;
    String lastLocation;
    String transpoterName;
    String totalDistance;
    String travelledDistance;
    DayHourMin expTransitTime;
    DayHourMin tripEndTime;
    /**
     * varianceObject and varianceString are independent. Neither setter derives one from the
     * other.
     */
    DayHourMin varianceObject;
    String varianceString;
    /**
     * Not written to or read from the parcel, so an instance rebuilt through CREATOR has this
     * field null.
     */
    VehicleIdObject vehicleIdObject;

    /**
     * Reads by position in the exact order writeToParcel writes, including the two distance
     * strings that come last rather than in declaration order. A change to either method must be
     * mirrored in the other, or every later field shifts.
     */
    protected TripTransit(Parcel in) {
        tripId = in.readString();
        vehicleIdString = in.readString();
        // readParcelable needs a class loader that can load the nested type, so the nested class's
        // own loader is passed. A null written by writeParcelable reads back as null.
        driverDetails = in.readParcelable(DriverDetails.class.getClassLoader());
        origin = in.readString();
        destination = in.readString();
        lastLocation = in.readString();
        transpoterName = in.readString();
        expTransitTime = in.readParcelable(DayHourMin.class.getClassLoader());
        tripEndTime = in.readParcelable(DayHourMin.class.getClassLoader());
        varianceObject = in.readParcelable(DayHourMin.class.getClassLoader());
        varianceString = in.readString();
        totalDistance = in.readString();
        travelledDistance = in.readString();
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getTravelledDistance() {
        return travelledDistance;
    }

    public void setTravelledDistance(String travelledDistance) {
        this.travelledDistance = travelledDistance;
    }


    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public DriverDetails getDriverDetails() {
        return driverDetails;
    }

    public void setDriverDetails(DriverDetails driverDetails) {
        this.driverDetails = driverDetails;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getTranspoterName() {
        return transpoterName;
    }

    public void setTranspoterName(String transpoterName) {
        this.transpoterName = transpoterName;
    }

    public DayHourMin getExpTransitTime() {
        return expTransitTime;
    }

    public void setExpTransitTime(DayHourMin expTransitTime) {
        this.expTransitTime = expTransitTime;
    }

    public DayHourMin getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(DayHourMin tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public DayHourMin getVarianceObject() {
        return varianceObject;
    }

    public void setVarianceObject(DayHourMin varianceObject) {
        this.varianceObject = varianceObject;
    }

    public String getVarianceString() {
        return varianceString;
    }

    public void setVarianceString(String varianceString) {
        this.varianceString = varianceString;
    }

    /**
     * Builds an empty instance to be filled through setters; every field starts null.
     */
    public TripTransit() {
    }

    public String getVehicleIdString() {
        return vehicleIdString;
    }

    public void setVehicleIdString(String vehicleIdString) {
        this.vehicleIdString = vehicleIdString;
    }

    public VehicleIdObject getVehicleIdObject() {
        return vehicleIdObject;
    }

    public void setVehicleIdObject(VehicleIdObject vehicleIdObject) {
        this.vehicleIdObject = vehicleIdObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tripId);
        dest.writeString(this.vehicleIdString);
        dest.writeParcelable(this.driverDetails, flags);
        dest.writeString(this.origin);
        dest.writeString(this.destination);
        dest.writeString(this.lastLocation);
        dest.writeString(this.transpoterName);
        dest.writeParcelable(this.expTransitTime, flags);
        dest.writeParcelable(this.tripEndTime, flags);
        dest.writeParcelable(this.varianceObject, flags);
        dest.writeString(this.varianceString);
        // The distances are written after varianceString, and the constructor reads them in that
        // position.
        dest.writeString(this.totalDistance);
        dest.writeString(this.travelledDistance);
    }

    /**
     * Android finds this public static final field by name to rebuild TripTransit objects, and
     * arrays of them, from a parcel.
     */
    public static final Creator<TripTransit> CREATOR = new Creator<TripTransit>() {
        @Override
        public TripTransit createFromParcel(Parcel in) {
            return new TripTransit(in);
        }

        @Override
        public TripTransit[] newArray(int size) {
            return new TripTransit[size];
        }
    };
}
