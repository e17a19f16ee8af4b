/*
 * Serializable entry that ties a location report to a geofence by id, with a flag for whether the
 * position was inside it. The inside flag defaults to false when unset.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

public class GeoFenceID implements Serializable {

    String geofenceId;
    String _id;
    boolean inside;

    public String getGeofenceId() {
        return geofenceId;
    }

    public void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }
}
