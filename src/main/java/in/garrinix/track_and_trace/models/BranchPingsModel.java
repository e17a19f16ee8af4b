/*
 * Serializable holder of a company name with two int counters, credits and usedCredits, both 0
 * until set; nothing here checks that used credits stay within the total.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

public class BranchPingsModel implements Serializable {
    private String  company;
    private int usedCredits;
    private int credits;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getUsedCredits() {
        return usedCredits;
    }

    public void setUsedCredits(int usedCredits) {
        this.usedCredits = usedCredits;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }
}
