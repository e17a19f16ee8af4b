/*
 * Serializable holder for one list of Polylines. The list is null until setPolylines stores a
 * reference, and getPolylines returns that same reference.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;
import java.util.ArrayList;

public class PolylinesList implements Serializable {
    ArrayList<Polylines> polylines;

    public ArrayList<Polylines> getPolylines() {
        return polylines;
    }

    public void setPolylines(ArrayList<Polylines> polylines) {
        this.polylines = polylines;
    }
}
