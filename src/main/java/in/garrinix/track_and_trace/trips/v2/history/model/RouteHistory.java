/*
 * Holds one route of a trip's history as parsed by Gson. It carries encoded polyline strings, a
 * distance, nested lists of PolyLines, a single marker, and the device's point history with a list
 * of distances.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;
import java.util.ArrayList;

public class RouteHistory implements Serializable {
    /**
     * Each list field stays null, not empty, when its key is absent from the JSON.
     */
    ArrayList<String> encodedPolyLines;
    double distance;
    String key;
    String mode;
    /**
     * Each inner list holds its own sequence of PolyLines; both the outer list and any inner list
     * can be null or empty, depending on the JSON.
     */
    ArrayList<ArrayList<PolyLines>> polyLines;
    HistoryLastLocationMarker marker;
    /**
     * This field has no accessor here. Gson still sets it from a "bounds" key, because it reads
     * and writes fields directly by reflection.
     */
    private Bounds bounds;
    private ArrayList<Double> deviceDistanceHistory;
    ArrayList<HistoryLastLocationMarker> deviceHistory;

    public ArrayList<String> getEncodedPolyLines() {
        return encodedPolyLines;
    }

    public void setEncodedPolyLines(ArrayList<String> encodedPolyLines) {
        this.encodedPolyLines = encodedPolyLines;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public ArrayList<Double> getDeviceDistanceHistory() {
        return deviceDistanceHistory;
    }

    public void setDeviceDistanceHistory(ArrayList<Double> deviceDistanceHistory) {
        this.deviceDistanceHistory = deviceDistanceHistory;
    }

    public ArrayList<HistoryLastLocationMarker> getDeviceHistory() {
        return deviceHistory;
    }

    public void setDeviceHistory(ArrayList<HistoryLastLocationMarker> deviceHistory) {
        this.deviceHistory = deviceHistory;
    }

    public ArrayList<ArrayList<PolyLines>> getPolyLines() {
        return polyLines;
    }

    public void setPolyLines(ArrayList<ArrayList<PolyLines>> polyLines) {
        this.polyLines = polyLines;
    }

    public HistoryLastLocationMarker getMarker() {
        return marker;
    }

    public void setMarker(HistoryLastLocationMarker marker) {
        this.marker = marker;
    }
}
