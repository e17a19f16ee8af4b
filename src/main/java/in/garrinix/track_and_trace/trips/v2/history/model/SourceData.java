/*
 * Groups what is needed to draw one source's history on a Google map. It holds the data points:
 * last location, pings, device history, per-point distances and a total distance. Beside them it
 * holds map objects: the drawn polyline, its options, the last-location marker and phone markers.
 * The map objects are stored by reference, so the same Marker or Polyline the map returned can be
 * fetched again through the getters.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourceData implements Serializable {
    HistoryLastLocationMarker lastLocationMarker;

    /**
     * Prints only the last-location marker, the pings and the polyline options. The marker prints
     * in default Object form, since HistoryLastLocationMarker does not override toString.
     */
    @Override
    public String toString() {
        return "SourceData{" +
                "lastLocationMarker=" + lastLocationMarker +
                ", pings=" + pings +
                ", polylineOptions=" + polylineOptions +
                '}';
    }

    List<HistoryLastLocationMarker> pings;

    /**
     * polylineOptions describes a line before it is drawn, while polyline holds the drawn
     * Polyline. The two are set separately, and setting one does not change the other.
     */
    PolylineOptions polylineOptions;
    Marker markerLastLocation;

    public double getDistanceTotal() {
        return distanceTotal;
    }

    public void setDistanceTotal(double distanceTotal) {
        this.distanceTotal = distanceTotal;
    }

    /**
     * Set only through setDistanceTotal; this class does not compute it from
     * deviceDistanceHistory.
     */
    double distanceTotal;

    public ArrayList<HistoryLastLocationMarker> getDeviceHistory() {
        return deviceHistory;
    }

    public void setDeviceHistory(ArrayList<HistoryLastLocationMarker> deviceHistory) {
        this.deviceHistory = deviceHistory;
    }

    ArrayList<HistoryLastLocationMarker> deviceHistory;

    public ArrayList<Double> getDeviceDistanceHistory() {
        return deviceDistanceHistory;
    }

    public void setDeviceDistanceHistory(ArrayList<Double> deviceDistanceHistory) {
        this.deviceDistanceHistory = deviceDistanceHistory;
    }

    private ArrayList<Double> deviceDistanceHistory;

    public Marker getMarkerLastLocation() {
        return markerLastLocation;
    }

    public void setMarkerLastLocation(Marker markerLastLocation) {
        this.markerLastLocation = markerLastLocation;
    }

    public ArrayList<Marker> getPhoneMarkers() {
        return phoneMarkers;
    }

    public void setPhoneMarkers(ArrayList<Marker> phoneMarkers) {
        this.phoneMarkers = phoneMarkers;
    }

    /**
     * setPhoneMarkers stores the given list itself, so later changes to that list show up here.
     */
    ArrayList<Marker> phoneMarkers;
    public Polyline getPolyline() {
        return polyline;
    }

    public void setPolyline(Polyline polyline) {
        this.polyline = polyline;
    }

    Polyline polyline;

    public PolylineOptions getPolylineOptions() {
        return polylineOptions;
    }

    public void setPolylineOptions(PolylineOptions polylineOptions) {
        this.polylineOptions = polylineOptions;
    }

    public HistoryLastLocationMarker getLastLocationMarker() {
        return lastLocationMarker;
    }

    public void setLastLocationMarker(HistoryLastLocationMarker lastLocationMarker) {
        this.lastLocationMarker = lastLocationMarker;
    }

    public List<HistoryLastLocationMarker> getPings() {
        return pings;
    }

    public void setPings(List<HistoryLastLocationMarker> pings) {
        this.pings = pings;
    }
}
