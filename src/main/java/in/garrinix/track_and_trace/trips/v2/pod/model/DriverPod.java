/*
 * A plain mutable holder with a getter and a setter for each field and no logic of its own. It
 * implements neither Serializable nor Parcelable, so it cannot be put into an Intent or Bundle as
 * it stands.
 */
package in.garrinix.track_and_trace.trips.v2.pod.model;

import java.util.ArrayList;

/**
 * The proof of delivery left at one drop-off: the driver's photos (and signature), comments,
 * expenses and rating, with the drop-off's address. Built from a TripLocationIds.
 */
public class DriverPod {
    private String driver_comments;
    private String driver_expenses;
    /**
     * Kept as text, the same as TripLocationIds' driver_rating.
     */
    private String driver_rating;
    private String address;
    /**
     * setImages keeps the given list and getImages returns it, so both sides share one list.
     */
    private ArrayList<String> images;

    public String getDriver_comments() {
        return driver_comments;
    }

    public void setDriver_comments(String driver_comments) {
        this.driver_comments = driver_comments;
    }

    public String getDriver_expenses() {
        return driver_expenses;
    }

    public void setDriver_expenses(String driver_expenses) {
        this.driver_expenses = driver_expenses;
    }

    public String getDriver_rating() {
        return driver_rating;
    }

    public void setDriver_rating(String driver_rating) {
        this.driver_rating = driver_rating;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }
}
