/*
 * Built anew for each attempt. The client fields are fixed constants, and username and password
 * are set only in the constructor, with no getters or setters. Trying other credentials therefore
 * means building a new Login.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Body of the OTP login at oauth/token: the mobile number as username and the OTP as password,
 * with the same fixed client fields as Refresh.
 */
public class Login implements Serializable {
    private final String client_id = "system-admin";
    private final String client_secret = "YOUR_CLIENT_SECRET";
    private final String grant_type = "password";
    private String username;
    private String password;

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
