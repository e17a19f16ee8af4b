/*
 * Holds a one-time password together with its expiry and verification timestamps, all as plain
 * strings. Nothing here parses the timestamps, checks expiry or marks the password as verified.
 * Each setter simply replaces the stored value.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

public class LoginOtp  implements Serializable {
    private String oneTimePasswordExpiringAt,oneTimePasswordVerifiedAt,oneTimePassword;

    public String getOneTimePasswordExpiringAt() {
        return oneTimePasswordExpiringAt;
    }

    public void setOneTimePasswordExpiringAt(String oneTimePasswordExpiringAt) {
        this.oneTimePasswordExpiringAt = oneTimePasswordExpiringAt;
    }

    public String getOneTimePasswordVerifiedAt() {
        return oneTimePasswordVerifiedAt;
    }

    public void setOneTimePasswordVerifiedAt(String oneTimePasswordVerifiedAt) {
        this.oneTimePasswordVerifiedAt = oneTimePasswordVerifiedAt;
    }

    public String getOneTimePassword() {
        return oneTimePassword;
    }

    public void setOneTimePassword(String oneTimePassword) {
        this.oneTimePassword = oneTimePassword;
    }
}
