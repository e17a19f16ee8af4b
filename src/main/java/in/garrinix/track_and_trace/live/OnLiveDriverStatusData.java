/*
 * The constructor does all the work and falls back to the raw text whenever no id can be read.
 */
package in.garrinix.track_and_trace.live;

import org.json.JSONObject;

/**
 * A driver status message from the driver live channel, posted by DriverStatusLive. tripId is the
 * message's "tripId" (an id or a list of ids, as text); a payload without one keeps the whole
 * payload there.
 */
public class OnLiveDriverStatusData {
    public String tripId;

    public OnLiveDriverStatusData(String payload) {
        tripId = payload;
        try {
            JSONObject message = new JSONObject(payload);
            if (message.has("tripId")) {
                // toString keeps the value's JSON text: a plain id stays as it is, and a list such
                // as ["a","b"] becomes that bracketed text.
                tripId = message.get("tripId").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "OnLiveDriverStatusData{tripId='" + tripId + "'}";
    }
}
