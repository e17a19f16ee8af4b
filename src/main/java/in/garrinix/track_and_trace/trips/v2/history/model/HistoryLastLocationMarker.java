/*
 * Holds one location point of a trip's history, mapped by Gson from server JSON. It carries
 * position, heading, time, movement flags, marker color, mode, speed and address. getLocation
 * combines the separate latitude and longitude into a two-element list. The previous position and
 * time are kept separately in oldLocation and oldCreated.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryLastLocationMarker implements Serializable {
    /**
     * Unlike getLocation, this list is stored exactly as given and returned without copying.
     */
    private ArrayList<Double> oldLocation;
    private String oldCreated;
    /**
     * This field reads the JSON key "formattedAddress". Every other field uses its own name as the
     * key, so renaming a field changes which key it reads.
     */
    @SerializedName("formattedAddress")
    String formatted_address;
    int order;
    String _id;
    int course;
    String created;
    /**
     * Missing boolean or number keys leave fields like these at false or 0, because the class has
     * a no-argument constructor for Gson to use.
     */
    boolean isInactive;
    boolean isMoving;
    boolean isParked;
    double lat;
    double lng;
    String markerColor;
    String mode;
    double speed;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public ArrayList<Double> getOldLocation() {
        return oldLocation;
    }

    public void setOldLocation(ArrayList<Double> oldLocation) {
        this.oldLocation = oldLocation;
    }

    public String getOldCreated() {
        return oldCreated;
    }

    public void setOldCreated(String oldCreated) {
        this.oldCreated = oldCreated;
    }

    /**
     * Builds a fresh list on every call, latitude first: lat 12.5 and lng 77.6 give [12.5, 77.6].
     * Changing the returned list does not affect the marker.
     */
    public ArrayList<Double> getLocation() {
        ArrayList<Double> location = new ArrayList<>();

        location.add(0, lat);
        location.add(1, lng);
        return location;
    }

    public int getCourse() {
        return course;
    }

    public void setCourse(int course) {
        this.course = course;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isInactive() {
        return isInactive;
    }

    public void setInactive(boolean inactive) {
        isInactive = inactive;
    }

    public boolean isMoving() {
        return isMoving;
    }

    public void setMoving(boolean moving) {
        isMoving = moving;
    }

    public boolean isParked() {
        return isParked;
    }

    public void setParked(boolean parked) {
        isParked = parked;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getMarkerColor() {
        return markerColor;
    }

    public void setMarkerColor(String markerColor) {
        this.markerColor = markerColor;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }
}
