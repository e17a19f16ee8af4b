/*
 * Holds the position, heading, mode and colour of one vehicle in the bird view, and hands its
 * position to the map clustering library.
 */
package in.garrinix.track_and_trace.birdview.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * One bird-view map marker, fed to the cluster manager through getPosition. A missing lat or lng
 * reads as 0.0, which places the marker at (0, 0). The title and snippet are always null.
 */
public class BirdViewMarkers implements Serializable, ClusterItem {
    private String _id;
    private double lat;
    private double lng;
    /**
     * Heading in the units of the marker drawables' suffix; callers fold values above 62 to 0.
     */
    private int course;
    /**
     * Mode and colour are read-only here; there are no setters, so both come from the data the
     * object is filled from.
     */
    private String mode;
    private String markerColor;

    public String get_id() {
        return _id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getCourse() {
        return course;
    }

    public String getMode() {
        return mode;
    }

    public String getMarkerColor() {
        return markerColor;
    }

    /**
     * Builds a new LatLng on each call from the current lat and lng.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
