/*
 * A mutable address record, filled either by parsing or through setters. Snake_case names such as
 * formatted_address match the JSON keys, so they map without renaming. Being Serializable lets it
 * travel as an Intent extra; the multi-drop screen reads its picked pickup this way under
 * "address".
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * A postal address with its position, as the server and the place pickers give it.
 */
public class Address implements Serializable {
    private String addressId;
    private String line1;
    private String line2;
    private String landmark;
    private String locality;
    private String city;
    private String state;
    private String country;
    private String countryCode;
    private String pincode;
    private String formatted_address;
    /**
     * Neither formatted_address nor completeAddress is built from the other parts; each holds only
     * what was set or parsed.
     */
    private String completeAddress;
    private String floor;
    /**
     * route and street_number are kept apart from line1, and toString does not use them.
     */
    private String route;
    private String street_number;
    /**
     * Boxed, so a missing position reads null rather than 0. The multi-drop screen unboxes lat and
     * lng when it stores a pickup, so an address picked there must carry both.
     */
    private Double lat;
    private Double lng;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getLine1() {
        return line1;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public String getLine2() {
        return line2;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public String getCompleteAddress() {
        return completeAddress;
    }

    public void setCompleteAddress(String completeAddress) {
        this.completeAddress = completeAddress;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getStreet_number() {
        return street_number;
    }

    public void setStreet_number(String street_number) {
        this.street_number = street_number;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        // Prefers formatted_address. Otherwise it joins the parts, so line1 "L", city "C", state
        // "S" and pincode "P" give "L, C, S P". A null part prints as the word null.
        return formatted_address != null ? formatted_address : line1 + ", " + city + ", " + state + " " + pincode;
    }
}
