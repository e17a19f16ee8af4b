/*
 * A mutable copy of the profile: every value has both a getter and a setter. Unlike most models
 * here it is not Serializable, so as it stands it cannot be passed as a Serializable extra,
 * although the Address inside it can.
 */
package in.garrinix.track_and_trace.models;

/**
 * The signed-in user's profile (users/self).
 */
public class Self {
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String panNumber;
    private String primaryNumber;
    /**
     * Kept as the text sent; nothing here loads or checks it.
     */
    private String image;
    /**
     * Null when the profile has no address; setAddress stores the given object itself, so later
     * edits to that object show through here.
     */
    private Address address;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public String getPrimaryNumber() {
        return primaryNumber;
    }

    public void setPrimaryNumber(String primaryNumber) {
        this.primaryNumber = primaryNumber;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
