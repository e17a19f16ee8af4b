/*
 * Bundles the fields of a refresh-token grant. Client id, client secret and grant type are fixed
 * final values, and callers set only the refresh token.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

public class Refresh implements Serializable {
    private final String client_id = "system-admin";
    private final String client_secret = "YOUR_CLIENT_SECRET";
    private final String grant_type = "refresh_token";
    private String refresh_token;

    public String getRefresh_token() {

        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

}
