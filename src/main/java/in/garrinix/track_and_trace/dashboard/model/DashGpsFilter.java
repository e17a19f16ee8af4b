/*
 * Holds the GPS dashboard's date filter state for five sections, plus a selected Branch. The
 * sections are ETA, alerts, trips, vM and ideal time. Each section has the same shape: a day-type
 * string, a flag for whether a custom range was picked, and from, to and single-date strings. The
 * alerts section also keeps an int position. The class stores only what setters give it. It parses
 * no dates, compares no ranges and links no flag to its dates, so callers decide which fields
 * apply when a custom flag is false.
 */
package in.garrinix.track_and_trace.dashboard.model;

import in.garrinix.track_and_trace.branch.model.Branch;

public class DashGpsFilter {
    /**
     * Starts null when no branch has been chosen.
     */
    Branch branch;
    /**
     * Starts false. Setting it does not clear or fill the ETA date strings, which keep their
     * earlier values.
     */
    boolean customETATimeSelected;
    /**
     * This field's name starts with a capital letter, so its accessors are getETADayType and
     * setETADayType.
     */
    String ETADayType;
    /**
     * etaCustomDate and etaCustomeData are two separate fields. Writing one never changes the
     * other.
     */
    String etaCustomDate;
    String etaCustomDateFrom;
    String etaCustomDateTo;
    /**
     * This field is set only through setEtaCustomeData, and its name is used as it stands.
     */
    String etaCustomeData;
    String alertsDayType;
    /**
     * Defaults to 0. A fresh object and an explicit choice of position 0 therefore look the same.
     */
    int alertsDayPosition;
    /**
     * Like the other custom flags, this one is independent of the alerts date strings that follow.
     */
    boolean customAlertsTimeSelected;
    String alertsCustomDateFrom;
    String alertsCustomDateTo;
    String alertsCustomDate;
    String tripDayType;
    boolean customTripDateSelected;
    /**
     * The from and to strings are never compared, so a from later than a to is stored as given.
     */
    String tripCustomDateFrom;
    String tripCustomDateTo;
    String tripCustomDate;
    /**
     * The accessors for the vM fields keep the lowercase v after get, set and is, for example
     * getvMDayType and isvMCustomDateSelected.
     */
    String vMDayType;
    boolean vMCustomDateSelected;
    String vMCustomDateFrom;
    String vMCustomDateTo;
    String vMCustomDate;
    /**
     * The ideal-time group follows the same day-type, flag and date pattern as the other sections.
     */
    String idealTimeDayType;
    boolean customIdealTimeSelected;
    String idealCustomDateFrom;
    String idealCustomDateTo;
    String idealCustomDate;


    public String getEtaCustomDate() {
        return etaCustomDate;
    }

    public void setEtaCustomDate(String etaCustomDate) {
        this.etaCustomDate = etaCustomDate;
    }

    public String getAlertsDayType() {
        return alertsDayType;
    }

    public void setAlertsDayType(String alertsDayType) {
        this.alertsDayType = alertsDayType;
    }

    /**
     * Returns the stored int directly, with no range check against any list of options.
     */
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

    public String getTripDayType() {
        return tripDayType;
    }

    public void setTripDayType(String tripDayType) {
        this.tripDayType = tripDayType;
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

    public String getvMDayType() {
        return vMDayType;
    }

    public void setvMDayType(String vMDayType) {
        this.vMDayType = vMDayType;
    }

    public boolean isvMCustomDateSelected() {
        return vMCustomDateSelected;
    }

    public void setvMCustomDateSelected(boolean vMCustomDateSelected) {
        this.vMCustomDateSelected = vMCustomDateSelected;
    }

    public String getvMCustomDateFrom() {
        return vMCustomDateFrom;
    }

    public void setvMCustomDateFrom(String vMCustomDateFrom) {
        this.vMCustomDateFrom = vMCustomDateFrom;
    }

    public String getvMCustomDateTo() {
        return vMCustomDateTo;
    }

    public void setvMCustomDateTo(String vMCustomDateTo) {
        this.vMCustomDateTo = vMCustomDateTo;
    }

    public String getvMCustomDate() {
        return vMCustomDate;
    }

    public void setvMCustomDate(String vMCustomDate) {
        this.vMCustomDate = vMCustomDate;
    }

    public String getIdealTimeDayType() {
        return idealTimeDayType;
    }

    public void setIdealTimeDayType(String idealTimeDayType) {
        this.idealTimeDayType = idealTimeDayType;
    }

    public boolean isCustomIdealTimeSelected() {
        return customIdealTimeSelected;
    }

    public void setCustomIdealTimeSelected(boolean customIdealTimeSelected) {
        this.customIdealTimeSelected = customIdealTimeSelected;
    }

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

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public boolean isCustomETATimeSelected() {
        return customETATimeSelected;
    }

    public void setCustomETATimeSelected(boolean customETATimeSelected) {
        this.customETATimeSelected = customETATimeSelected;
    }

    /**
     * Returns the raw day-type string. No set of allowed values is enforced.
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

    /**
     * Returns etaCustomeData, not etaCustomDate, which has its own getter.
     */
    public String getEtaCustomeData() {
        return etaCustomeData;
    }

    public void setEtaCustomeData(String etaCustomeData) {
        this.etaCustomeData = etaCustomeData;
    }
}
