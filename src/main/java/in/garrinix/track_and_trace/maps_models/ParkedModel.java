/*
 * Serializable record of one parked stop: coordinates, location details, a duration and a creation
 * string, each read and written through plain getters and setters.
 */
package in.garrinix.track_and_trace.maps_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParkedModel implements Serializable {

    /**
     * Gson fills this field from the JSON key coOrdinates, not from the field name.
     */
    @SerializedName("coOrdinates")
    private ParkedCoordinates parkedCoordinates;
    private LocationInfo locationInfo;
    /**
     * A primitive long, so it reads 0 when the source gives no value.
     */
    private long      duration;
    private String    created;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public ParkedCoordinates getParkedCoordinates() {
        return parkedCoordinates;
    }

    public void setParkedCoordinates(ParkedCoordinates parkedCoordinates) {
        this.parkedCoordinates = parkedCoordinates;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }
}
