/*
 * A mutable holder of address text with no logic; each getter returns its field as stored, or null
 * when unset. formattedAddress, admin1Name and admin2Name have no setters, so only parsing fills
 * them.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

/**
 * Reverse-geocoded address of a point. Parcelable owners write it with writeSerializable, so it
 * must stay Serializable. Two address shapes share this class: the geocoder's (name,
 * formattedAddress, admin1Name, admin2Name, zipCode) and the form-built one (line1, line2, city,
 * state, country, address_line_1); nothing here fills one from the other.
 */
public class LocationInfo implements Serializable {
    /**
     * Display name of the point. For a template stop, AddNewMultiDropTripActivity sets it to the
     * stop's formatted address, or to the stop's name when there is none. That screen shows it as
     * the pickup and drop-off text and sends it as both name and formatted_address.
     */
    private String name;
    private String formattedAddress;
    private String admin1Name;
    private String admin2Name;
    /**
     * The multi-drop screen sends this as pincode, and fills it from a template stop's pincode.
     */
    private String zipCode;
    /**
     * The multi-drop screen sends this as locality, and also as address_line_1 when that field is
     * unset; for template stops it copies the same text into both fields.
     */
    private String line1;
    private String line2;
    /**
     * Taken first for a stop's address_line_1 in the multi-drop screen's JSON.
     */
    private String address_line_1;
    private String city;
    private String state;
    private String country;
    /**
     * Set only from an address-book Address; there are no getters for these two.
     */
    private String countryCode;
    private String addressId;

    public LocationInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getAdmin1Name() {
        return admin1Name;
    }

    public String getAdmin2Name() {
        return admin2Name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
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

    public String getAddress_line_1() {
        return address_line_1;
    }

    public void setAddress_line_1(String address_line_1) {
        this.address_line_1 = address_line_1;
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

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
