package in.garrinix.track_and_trace.events;

/**
 * Mutable event holding two counts, pings used and credits, with a getter and a setter for each
 * one.
 */
public class CreditsUpdateEvent {
    int pingsUsed;

    /**
     * Both arguments are ints, so swapping pings used and credits would still compile; the order
     * is pings first, credits second.
     */
    public CreditsUpdateEvent(int pingsUsed,int credits) {
        this.pingsUsed = pingsUsed;
        this.credits = credits;
    }

    public int getPingsUsed() {
        return pingsUsed;
    }

    public void setPingsUsed(int pingsUsed) {
        this.pingsUsed = pingsUsed;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    int credits;
}
