/*
 * Pairs a list of history markers with their Bounds. SourceHistory maps each phone key to one of
 * these, filled from JSON by field name.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;
import java.util.List;

public class MarkerBounds implements Serializable {
    private List<HistoryLastLocationMarker> markers;
    private Bounds bounds;

    public List<HistoryLastLocationMarker> getMarkers() {
        return markers;
    }

    public void setMarkers(List<HistoryLastLocationMarker> markers) {
        this.markers = markers;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }
}
