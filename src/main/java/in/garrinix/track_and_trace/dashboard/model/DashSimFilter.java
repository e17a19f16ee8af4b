/*
 * Holds the filter choices for several date-bounded views in one mutable object. It keeps a Branch
 * and, for each view, some mix of a day-type string, a day-position int, a flag marking a custom
 * range, and from, to and single custom date strings. No method computes anything: each getter
 * returns its field and each setter overwrites it, so one caller fills in the fields it needs and
 * another reads them back. Until set, fields keep Java defaults: null for String and Branch, 0 for
 * int, false for boolean.
 */
package in.garrinix.track_and_trace.dashboard.model;

import in.garrinix.track_and_trace.branch.model.Branch;

public class DashSimFilter {


    /**
     * Branch the filter applies to. It is null until setBranch is called, and getBranch
     * substitutes no default. Like every field here it is package-private, so code in this package
     * can bypass the accessors.
     */
    Branch branch;

    /**
     * Branch-pings year and month are stored as plain ints with no range check. Any value,
     * negative included, is kept as given.
     */
    public int getBrnacPingCurrentYear() {
        return brnacPingCurrentYear;
    }

    public void setBrnacPingCurrentYear(int brnacPingCurrentYear) {
        this.brnacPingCurrentYear = brnacPingCurrentYear;
    }

    /**
     * Defaults to 0, so a year that was never set cannot be told apart from an explicit 0.
     */
    int brnacPingCurrentYear;

    public int getBranchPingsCurrentMonth() {
        return branchPingsCurrentMonth;
    }

    public void setBranchPingsCurrentMonth(int branchPingsCurrentMonth) {
        this.branchPingsCurrentMonth = branchPingsCurrentMonth;
    }

    /**
     * Unchecked int. Nothing in this class fixes whether months count from 0 or 1.
     */
    int branchPingsCurrentMonth;
    /**
     * Branch-pings range settings. Unlike the dist-count, alerts, transit, mismatch, trip and
     * ideal-time groups, there is no day-position int; the month and year ints above sit alongside
     * instead.
     */
    String branchPingsDayType;
    String branchPingsCustomDateTo;

    /**
     * Set independently of the dates. Turning it true leaves the date strings null unless their
     * setters are also called, and turning it false does not clear them.
     */
    boolean custombrnachpingsTimeSelected;


    /**
     * ETA range strings. Their day type (ETADayType), custom value (etaCustomeData) and flag
     * (customETATimeSelected) are declared apart, further down. Together they have the same type,
     * flag and range shape as the other views, but without a position int.
     */
    String etaCustomDateFrom;
    String etaCustomDateTo;
    /**
     * Single custom value for branch pings, kept alongside the from/to pair. Nothing here derives
     * one from the other or keeps them consistent.
     */
    String brnachPingsCustomeData;

    boolean customETATimeSelected;

    /**
     * Phone tracking keeps only a date and a from/to pair, with no day type, position or custom
     * flag. Which of the three a reader should use is not recorded in this object.
     */
    String phoneTrackingDate;
    String phoneTrackingDateFrom;
    String phoneTrackingDateTo;
    /**
     * Ideal-time group. Its from, to and single custom date strings are declared near the end of
     * the class, next to their accessors.
     */
    String idealTimeDayType;
    /**
     * Defaults to 0, which this class does not distinguish from an explicit 0.
     */
    int idealTimeDayPosition;
    boolean customIdealTimeSelected;

    /**
     * Capitalised field name, so its accessors are getETADayType and setETADayType.
     */
    String ETADayType;
    String etaCustomeData;

    public String getBranchPingsDayType() {
        return branchPingsDayType;
    }

    public void setBranchPingsDayType(String branchPingsDayType) {
        this.branchPingsDayType = branchPingsDayType;
    }

    public boolean isCustombrnachpingsTimeSelected() {
        return custombrnachpingsTimeSelected;
    }

    public void setCustombrnachpingsTimeSelected(boolean custombrnachpingsTimeSelected) {
        this.custombrnachpingsTimeSelected = custombrnachpingsTimeSelected;
    }

    public String getBranchPingsCustomDateTo() {
        return branchPingsCustomDateTo;
    }

    public void setBranchPingsCustomDateTo(String branchPingsCustomDateTo) {
        this.branchPingsCustomDateTo = branchPingsCustomDateTo;
    }

    public String getBanchPingsCustomDateFrom() {
        return banchPingsCustomDateFrom;
    }

    public void setBanchPingsCustomDateFrom(String banchPingsCustomDateFrom) {
        this.banchPingsCustomDateFrom = banchPingsCustomDateFrom;
    }

    /**
     * Branch-pings start string, declared away from its end counterpart. Its accessors are spelled
     * getBanchPingsCustomDateFrom and setBanchPingsCustomDateFrom, while the end uses
     * getBranchPingsCustomDateTo. Callers must use each spelling exactly as written.
     */
    String banchPingsCustomDateFrom;


    /**
     * Distance-count group in the full shape that alerts, transit time, distance mismatch and trip
     * repeat: day type, day position, custom flag, from/to, and a single custom date. All dates
     * are Strings, so any format, and any order between From and To, is left to the callers.
     */
    String distCountDayType;
    int distCountDayPosition;
    boolean customDistCountTimeSelected;
    String distCountCustomDateFrom;
    String distCountCustomDateTo;
    String distCountCustomDate;

    public String getDistCountDayType() {
        return distCountDayType;
    }

    public void setDistCountDayType(String distCountDayType) {
        this.distCountDayType = distCountDayType;
    }

    public int getDistCountDayPosition() {
        return distCountDayPosition;
    }

    public void setDistCountDayPosition(int distCountDayPosition) {
        this.distCountDayPosition = distCountDayPosition;
    }

    public boolean isCustomDistCountTimeSelected() {
        return customDistCountTimeSelected;
    }

    public void setCustomDistCountTimeSelected(boolean customDistCountTimeSelected) {
        this.customDistCountTimeSelected = customDistCountTimeSelected;
    }

    public String getDistCountCustomDateFrom() {
        return distCountCustomDateFrom;
    }

    public void setDistCountCustomDateFrom(String distCountCustomDateFrom) {
        this.distCountCustomDateFrom = distCountCustomDateFrom;
    }

    public String getDistCountCustomDateTo() {
        return distCountCustomDateTo;
    }

    public void setDistCountCustomDateTo(String distCountCustomDateTo) {
        this.distCountCustomDateTo = distCountCustomDateTo;
    }

    public String getDistCountCustomDate() {
        return distCountCustomDate;
    }

    public void setDistCountCustomDate(String distCountCustomDate) {
        this.distCountCustomDate = distCountCustomDate;
    }


    /**
     * Alerts group, same six-field shape as the dist-count group. Each field has its own accessor
     * pair and no cross-field checks.
     */
    String alertsDayType;
    int alertsDayPosition;
    boolean customAlertsTimeSelected;
    String alertsCustomDateFrom;
    String alertsCustomDateTo;
    String alertsCustomDate;


    public String getAlertsDayType() {
        return alertsDayType;
    }

    public void setAlertsDayType(String alertsDayType) {
        this.alertsDayType = alertsDayType;
    }

    public int getAlertsDayPosition() {
        return alertsDayPosition;
    }

    public void setAlertsDayPosition(int alertsDayPosition) {
        this.alertsDayPosition = alertsDayPosition;
    }

    public boolean isCustomAlertsTimeSelected() {
        return customAlertsTimeSelected;
    }

    public void setCustomAlertsTimeSelected(boolean customAlertsTimeSelected) {
        this.customAlertsTimeSelected = customAlertsTimeSelected;
    }

    public String getAlertsCustomDateFrom() {
        return alertsCustomDateFrom;
    }

    public void setAlertsCustomDateFrom(String alertsCustomDateFrom) {
        this.alertsCustomDateFrom = alertsCustomDateFrom;
    }

    public String getAlertsCustomDateTo() {
        return alertsCustomDateTo;
    }

    public void setAlertsCustomDateTo(String alertsCustomDateTo) {
        this.alertsCustomDateTo = alertsCustomDateTo;
    }

    public String getAlertsCustomDate() {
        return alertsCustomDate;
    }

    public void setAlertsCustomDate(String alertsCustomDate) {
        this.alertsCustomDate = alertsCustomDate;
    }


    /**
     * Transit group. Its flag is named customTransitTimeSelected and its dates transitCustom...,
     * not transitTime..., so the accessors are isCustomTransitTimeSelected and
     * getTransitCustomDateFrom.
     */
    String transitTimeDayType;
    int transitTimeDayPosition;
    boolean customTransitTimeSelected;
    String transitCustomDateFrom;
    String transitCustomDateTo;
    String transitCustomDate;


    public String getTransitTimeDayType() {
        return transitTimeDayType;
    }

    public void setTransitTimeDayType(String transitTimeDayType) {
        this.transitTimeDayType = transitTimeDayType;
    }

    public int getTransitTimeDayPosition() {
        return transitTimeDayPosition;
    }

    public void setTransitTimeDayPosition(int transitTimeDayPosition) {
        this.transitTimeDayPosition = transitTimeDayPosition;
    }

    public boolean isCustomTransitTimeSelected() {
        return customTransitTimeSelected;
    }

    public void setCustomTransitTimeSelected(boolean customTransitTimeSelected) {
        this.customTransitTimeSelected = customTransitTimeSelected;
    }

    public String getTransitCustomDateFrom() {
        return transitCustomDateFrom;
    }

    public void setTransitCustomDateFrom(String transitCustomDateFrom) {
        this.transitCustomDateFrom = transitCustomDateFrom;
    }

    public String getTransitCustomDateTo() {
        return transitCustomDateTo;
    }

    public void setTransitCustomDateTo(String transitCustomDateTo) {
        this.transitCustomDateTo = transitCustomDateTo;
    }

    public String getTransitCustomDate() {
        return transitCustomDate;
    }

    public void setTransitCustomDate(String transitCustomDate) {
        this.transitCustomDate = transitCustomDate;
    }


    /**
     * Distance-mismatch group, same six-field shape. The name keeps the capital M in MisMatch
     * throughout its accessors.
     */
    String distMisMatchDayType;
    int distMisMatchDayPosition;
    boolean customDistMisMatchTimeSelected;
    String distMisMatchCustomDateFrom;
    String distMisMatchCustomDateTo;
    String distMisMatchCustomDate;

    public String getDistMisMatchDayType() {
        return distMisMatchDayType;
    }

    public void setDistMisMatchDayType(String distMisMatchDayType) {
        this.distMisMatchDayType = distMisMatchDayType;
    }

    public int getDistMisMatchDayPosition() {
        return distMisMatchDayPosition;
    }

    public void setDistMisMatchDayPosition(int distMisMatchDayPosition) {
        this.distMisMatchDayPosition = distMisMatchDayPosition;
    }

    public boolean isCustomDistMisMatchTimeSelected() {
        return customDistMisMatchTimeSelected;
    }

    public void setCustomDistMisMatchTimeSelected(boolean customDistMisMatchTimeSelected) {
        this.customDistMisMatchTimeSelected = customDistMisMatchTimeSelected;
    }

    public String getDistMisMatchCustomDateFrom() {
        return distMisMatchCustomDateFrom;
    }

    public void setDistMisMatchCustomDateFrom(String distMisMatchCustomDateFrom) {
        this.distMisMatchCustomDateFrom = distMisMatchCustomDateFrom;
    }

    public String getDistMisMatchCustomDateTo() {
        return distMisMatchCustomDateTo;
    }

    public void setDistMisMatchCustomDateTo(String distMisMatchCustomDateTo) {
        this.distMisMatchCustomDateTo = distMisMatchCustomDateTo;
    }

    public String getDistMisMatchCustomDate() {
        return distMisMatchCustomDate;
    }

    public void setDistMisMatchCustomDate(String distMisMatchCustomDate) {
        this.distMisMatchCustomDate = distMisMatchCustomDate;
    }

    /**
     * Trip group. Its flag is customTripDateSelected rather than ...TimeSelected like the other
     * groups, so its accessor is isCustomTripDateSelected.
     */
    String tripDayType;
    int tripDayPosition;
    boolean customTripDateSelected;
    String tripCustomDateFrom;
    String tripCustomDateTo;
    String tripCustomDate;

    public String getTripDayType() {
        return tripDayType;
    }

    public void setTripDayType(String tripDayType) {
        this.tripDayType = tripDayType;
    }

    public int getTripDayPosition() {
        return tripDayPosition;
    }

    public void setTripDayPosition(int tripDayPosition) {
        this.tripDayPosition = tripDayPosition;
    }

    public boolean isCustomTripDateSelected() {
        return customTripDateSelected;
    }

    public void setCustomTripDateSelected(boolean customTripDateSelected) {
        this.customTripDateSelected = customTripDateSelected;
    }

    public String getTripCustomDateFrom() {
        return tripCustomDateFrom;
    }

    public void setTripCustomDateFrom(String tripCustomDateFrom) {
        this.tripCustomDateFrom = tripCustomDateFrom;
    }

    public String getTripCustomDateTo() {
        return tripCustomDateTo;
    }

    public void setTripCustomDateTo(String tripCustomDateTo) {
        this.tripCustomDateTo = tripCustomDateTo;
    }

    public String getTripCustomDate() {
        return tripCustomDate;
    }

    public void setTripCustomDate(String tripCustomDate) {
        this.tripCustomDate = tripCustomDate;
    }

    /**
     * Phone-tracking accessors. Each stores or returns its String unchanged, with no check that
     * From precedes To.
     */
    public String getPhoneTrackingDate() {
        return phoneTrackingDate;
    }

    public void setPhoneTrackingDate(String phoneTrackingDate) {
        this.phoneTrackingDate = phoneTrackingDate;
    }

    public String getPhoneTrackingDateFrom() {
        return phoneTrackingDateFrom;
    }

    public void setPhoneTrackingDateFrom(String phoneTrackingDateFrom) {
        this.phoneTrackingDateFrom = phoneTrackingDateFrom;
    }

    public String getPhoneTrackingDateTo() {
        return phoneTrackingDateTo;
    }

    public void setPhoneTrackingDateTo(String phoneTrackingDateTo) {
        this.phoneTrackingDateTo = phoneTrackingDateTo;
    }


    public String getIdealTimeDayType() {
        return idealTimeDayType;
    }

    public void setIdealTimeDayType(String idealTimeDayType) {
        this.idealTimeDayType = idealTimeDayType;
    }

    public int getIdealTimeDayPosition() {
        return idealTimeDayPosition;
    }

    public void setIdealTimeDayPosition(int idealTimeDayPosition) {
        this.idealTimeDayPosition = idealTimeDayPosition;
    }

    public boolean isCustomIdealTimeSelected() {
        return customIdealTimeSelected;
    }

    public void setCustomIdealTimeSelected(boolean customIdealTimeSelected) {
        this.customIdealTimeSelected = customIdealTimeSelected;
    }

    /**
     * Ideal-time custom dates. Like the other groups, these are set independently of
     * customIdealTimeSelected.
     */
    public String getIdealCustomDateFrom() {
        return idealCustomDateFrom;
    }

    public void setIdealCustomDateFrom(String idealCustomDateFrom) {
        this.idealCustomDateFrom = idealCustomDateFrom;
    }

    public String getIdealCustomDateTo() {
        return idealCustomDateTo;
    }

    public void setIdealCustomDateTo(String idealCustomDateTo) {
        this.idealCustomDateTo = idealCustomDateTo;
    }

    public String getIdealCustomDate() {
        return idealCustomDate;
    }

    public void setIdealCustomDate(String idealCustomDate) {
        this.idealCustomDate = idealCustomDate;
    }

    /**
     * Ideal-time custom date fields, declared after their accessors. Declaration order has no
     * effect on behaviour in Java.
     */
    String idealCustomDateFrom;
    String idealCustomDateTo;
    String idealCustomDate;




    /**
     * Returns the stored reference, not a copy, so any change made through the returned Branch is
     * seen through this filter too.
     */
    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }
    /**
     * ETA accessors. They store and return values as given, including null.
     */
    public String getETADayType() {
        return ETADayType;
    }

    public void setETADayType(String ETADayType) {
        this.ETADayType = ETADayType;
    }

    public String getEtaCustomDateFrom() {
        return etaCustomDateFrom;
    }

    public void setEtaCustomDateFrom(String etaCustomDateFrom) {
        this.etaCustomDateFrom = etaCustomDateFrom;
    }

    public String getEtaCustomDateTo() {
        return etaCustomDateTo;
    }

    public void setEtaCustomDateTo(String etaCustomDateTo) {
        this.etaCustomDateTo = etaCustomDateTo;
    }

    public String getEtaCustomeData() {
        return etaCustomeData;
    }

    public void setEtaCustomeData(String etaCustomeData) {
        this.etaCustomeData = etaCustomeData;
    }

    /**
     * Despite its position among the ETA accessors, this pair reads and writes the branch-pings
     * custom value.
     */
    public String getBrnachPingsCustomeData() {
        return brnachPingsCustomeData;
    }

    public void setBrnachPingsCustomeData(String brnachPingsCustomeData) {
        this.brnachPingsCustomeData = brnachPingsCustomeData;
    }

    /**
     * Returns false until set; it is not tied to whether the ETA date strings are filled.
     */
    public boolean isCustomETATimeSelected() {
        return customETATimeSelected;
    }

    public void setCustomETATimeSelected(boolean customETATimeSelected) {
        this.customETATimeSelected = customETATimeSelected;
    }
}
