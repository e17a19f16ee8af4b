/*
 * Root object that HistoryHelper builds with Gson from the history reply's "data" field. It holds
 * one gps route, driver routes keyed by string, and phone marker sets keyed by string. Map keys
 * are taken straight from the JSON object keys.
 */
package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;
import java.util.Map;

public class SourceHistory implements Serializable {
    RouteHistory gps;
    public RouteHistory getGps() {
        return gps;
    }

    public void setGps(RouteHistory gpsObject) {
        this.gps = gpsObject;
    }
    private Map<String, RouteHistory> driver;

    public Map<String, RouteHistory> getDriver() {
        return driver;
    }

    public void setDriver(Map<String, RouteHistory> driver) {
        this.driver = driver;
    }

    private Map<String, MarkerBounds> phone;

    public Map<String, MarkerBounds> getPhone() {
        return phone;
    }

    public void setPhone(Map<String, MarkerBounds> phone) {
        this.phone = phone;
    }

}
