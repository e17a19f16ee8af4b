/*
 * Holds one set of trip-list filter choices as plain fields with getters and setters and no logic
 * of its own, so a caller fills it from the filter screen and reads it back when applying the
 * filter. There are two parallel date groups. datePosition, customDateSelected, customFrom,
 * customTo and customDate describe the main date, and the same five with an Expiry suffix describe
 * a second date range. The lists, Status, Transporter, Customer and TripCategory are held by
 * reference, so a caller who later changes a list it passed in also changes the filter.
 */
package in.garrinix.track_and_trace.trips.model;

import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.status.model.AlertStatus;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.status.model.TrackingStatus;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;

import java.util.ArrayList;

public class TripFilter {

    /**
     * Fields are package-private, so other classes in this model package can read or write them
     * directly without going through the setters.
     */
    Status status;

    String searchText;
    /**
     * On a new instance, boolean flags default to false and ints to 0, so an untouched filter has
     * no mode selected and position 0.
     */
    boolean isGpsSelected;
    boolean isSimSelected;

    /**
     * Custom date bounds are kept as raw strings; nothing here parses them or checks that the from
     * value comes before the to value.
     */
    String customFrom;
    String customTo;
    String customDate;
    int datePosition;
    boolean customDateSelected;

    /**
     * Expiry counterparts of datePosition and customDateSelected, set and read independently of
     * the main date group.
     */
    int datePositionExpiry;
    boolean customDateSelectedExpiry;

    String customFromExpiry;
    String customToExpiry;
    String customDateExpiry;

    boolean isDriverAppSelected;

    /**
     * Any of these lists may be null until set, and each getter returns the stored reference
     * rather than a copy.
     */
    ArrayList<TrackingStatus> trackingStatusList;
    ArrayList<AlertStatus> driverSatusList;
    ArrayList<AlertStatus> alertStatusList;
    ArrayList<Branch> branchList;

    /**
     * The Transporter, Customer and TripCategory accessors sit above their fields; this placement
     * has no effect on behaviour.
     */
    public Transporter getTransporter() {
        return transporter;
    }

    public void setTransporter(Transporter transporter) {
        this.transporter = transporter;
    }

    Transporter transporter;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    Customer customer;

    public TripCategory getTripCategory() {
        return tripCategory;
    }

    public void setTripCategory(TripCategory tripCategory) {
        this.tripCategory = tripCategory;
    }

    TripCategory tripCategory;



    public int getDatePositionExpiry() {
        return datePositionExpiry;
    }

    public void setDatePositionExpiry(int datePositionExpiry) {
        this.datePositionExpiry = datePositionExpiry;
    }

    public boolean isCustomDateSelectedExpiry() {
        return customDateSelectedExpiry;
    }

    public void setCustomDateSelectedExpiry(boolean customDateSelectedExpiry) {
        this.customDateSelectedExpiry = customDateSelectedExpiry;
    }

    public String getCustomFromExpiry() {
        return customFromExpiry;
    }

    public void setCustomFromExpiry(String customFromExpiry) {
        this.customFromExpiry = customFromExpiry;
    }

    public String getCustomToExpiry() {
        return customToExpiry;
    }

    public void setCustomToExpiry(String customToExpiry) {
        this.customToExpiry = customToExpiry;
    }

    public String getCustomDateExpiry() {
        return customDateExpiry;
    }

    public void setCustomDateExpiry(String customDateExpiry) {
        this.customDateExpiry = customDateExpiry;
    }

    public ArrayList<AlertStatus> getDriverSatusList() {
        return driverSatusList;
    }

    public void setDriverSatusList(ArrayList<AlertStatus> driverSatusList) {
        this.driverSatusList = driverSatusList;
    }

    public boolean isDriverAppSelected() {
        return isDriverAppSelected;
    }

    /**
     * The parameter is named without the is prefix, so the plain assignment targets the field
     * isDriverAppSelected without needing this.
     */
    public void setDriverAppSelected(boolean driverAppSelected) {
        isDriverAppSelected = driverAppSelected;
    }

    public ArrayList<AlertStatus> getAlertStatusList() {
        return alertStatusList;
    }

    public void setAlertStatusList(ArrayList<AlertStatus> alertStatusList) {
        this.alertStatusList = alertStatusList;
    }

    public String getCustomDate() {
        return customDate;
    }

    public void setCustomDate(String customDate) {
        this.customDate = customDate;
    }

    public int getDatePosition() {
        return datePosition;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public boolean isCustomDateSelected() {
        return customDateSelected;
    }

    public void setCustomDateSelected(boolean customDateSelected) {
        this.customDateSelected = customDateSelected;
    }

    public String getCustomFrom() {
        return customFrom;
    }

    public void setCustomFrom(String customFrom) {
        this.customFrom = customFrom;
    }

    public String getCustomTo() {
        return customTo;
    }

    public void setCustomTo(String customTo) {
        this.customTo = customTo;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * isGpsSelected and isSimSelected are independent flags; nothing here keeps them mutually
     * exclusive.
     */
    public boolean isGpsSelected() {
        return isGpsSelected;
    }

    public void setGpsSelected(boolean gpsSelected) {
        isGpsSelected = gpsSelected;
    }

    public boolean isSimSelected() {
        return isSimSelected;
    }

    public void setSimSelected(boolean simSelected) {
        isSimSelected = simSelected;
    }

    public ArrayList<TrackingStatus> getTrackingStatusList() {
        return trackingStatusList;
    }

    public void setTrackingStatusList(ArrayList<TrackingStatus> trackingStatusList) {
        this.trackingStatusList = trackingStatusList;
    }

    public ArrayList<Branch> getBranchList() {
        return branchList;
    }

    public void setBranchList(ArrayList<Branch> branchList) {
        this.branchList = branchList;
    }
}
