/*
 * Serializable holder pairing one GeooFenceIntersections value with a list of ParkedModel entries.
 * Both start null until set, and Java serialization of it requires both of those types to be
 * serializable too.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;
import java.util.ArrayList;

public class DeviceHistoryModel implements Serializable {

    GeooFenceIntersections geooFenceIntersections;
    ArrayList<ParkedModel> parkedModels;

    public GeooFenceIntersections getGeooFenceIntersections() {
        return geooFenceIntersections;
    }

    public void setGeooFenceIntersections(GeooFenceIntersections geooFenceIntersections) {
        this.geooFenceIntersections = geooFenceIntersections;
    }

    public ArrayList<ParkedModel> getParkedModels() {
        return parkedModels;
    }

    public void setParkedModels(ArrayList<ParkedModel> parkedModels) {
        this.parkedModels = parkedModels;
    }
}
