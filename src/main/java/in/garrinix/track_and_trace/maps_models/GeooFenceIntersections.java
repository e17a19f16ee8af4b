/*
 * Value object pairing two lists of ParkedModel entries, inside and outside; both fields start
 * null and are filled only through their setters, which store the given list reference.
 */
package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;
import java.util.ArrayList;

public class GeooFenceIntersections implements Serializable {

    ArrayList<ParkedModel> inside;
    ArrayList<ParkedModel> outside;


    public ArrayList<ParkedModel> getInside() {
        return inside;
    }

    public void setInside(ArrayList<ParkedModel> inside) {
        this.inside = inside;
    }

    public ArrayList<ParkedModel> getOutside() {
        return outside;
    }

    public void setOutside(ArrayList<ParkedModel> outside) {
        this.outside = outside;
    }
}
