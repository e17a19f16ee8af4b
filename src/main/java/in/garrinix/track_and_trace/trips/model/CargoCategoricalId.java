/*
 * Serializable pair of an id and a name; the Parcel constructor reads _id and then name as two
 * strings, so whatever writes the parcel must put them in that order.
 */
package in.garrinix.track_and_trace.trips.model;

import android.os.Parcel;

import java.io.Serializable;

public class CargoCategoricalId implements Serializable {
    String _id;
    String name;

    public CargoCategoricalId(Parcel in) {
        this._id=in.readString();
        this.name=in.readString();

    }

    public CargoCategoricalId() {

    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
