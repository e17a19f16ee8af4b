/*
 * Holds the dashboard filter choices: three independent flags for driver, GPS and phone, and a
 * selected Branch.
 */
package in.garrinix.track_and_trace.dashboard.model;

import in.garrinix.track_and_trace.branch.model.Branch;

public class DashFilter {
    /**
     * The flags start false and the branch starts null. Nothing makes the flags mutually
     * exclusive, so any combination can be set.
     */
    boolean isDriverSelected;
    boolean isGpsSelected;
    boolean isPhoneSelected;
    Branch branch;

    public boolean isPhoneSelected() {
        return isPhoneSelected;
    }

    /**
     * The parameter name differs from the field name, which is why the assignment works without
     * "this".
     */
    public void setPhoneSelected(boolean phoneSelected) {
        isPhoneSelected = phoneSelected;
    }

    public boolean isDriverSelected() {
        return isDriverSelected;
    }

    public void setDriverSelected(boolean driverSelected) {
        isDriverSelected = driverSelected;
    }

    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
    }

    public boolean isGpsSelected() {
        return isGpsSelected;
    }

    public void setGpsSelected(boolean gpsSelected) {
        isGpsSelected = gpsSelected;
    }
}
