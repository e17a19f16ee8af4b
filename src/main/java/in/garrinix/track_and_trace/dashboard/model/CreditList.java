/*
 * A plain holder for a credits value and its creation time. Both are kept as strings, with no
 * parsing or checks.
 */
package in.garrinix.track_and_trace.dashboard.model;

public class CreditList {
    String credits;
    String created;

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
