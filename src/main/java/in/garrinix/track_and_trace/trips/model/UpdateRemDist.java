/*
 * Carries a remaining-distance value tied to a source id and the id of the latest location, with
 * plain accessors and no validation or unit conversion.
 */
package in.garrinix.track_and_trace.trips.model;

public class UpdateRemDist {
    String sourceId;
    /**
     * The double defaults to 0.0 until set, so an unset distance cannot be told apart from a real
     * zero.
     */
    double remainingDistance;
    String latestLocationId;

    public double getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(double remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getLatestLocationId() {
        return latestLocationId;
    }

    public void setLatestLocationId(String latestLocationId) {
        this.latestLocationId = latestLocationId;
    }
}
