/*
 * Filled through setters and never read here, since there are no getters; a value that is never
 * set stays null in the body.
 */
package in.garrinix.track_and_trace.models;

/**
 * Body of users/password/validate.
 */
public class PasswordReset {
    private String otp;
    private String password;
    private String username;

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
