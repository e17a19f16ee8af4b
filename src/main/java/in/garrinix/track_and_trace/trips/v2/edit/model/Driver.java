/*
 * Holds one driver as exchanged with the trips API: a list of phones, a name, an id and an
 * existing flag, each mapped by Gson from the JSON key of the same name.
 */
package in.garrinix.track_and_trace.trips.v2.edit.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class Driver implements Serializable, Cloneable{
    @Expose
    ArrayList<DriverPhone> phones;
    @Expose
    String name;
    @Expose
    String _id;
    /**
     * A boolean that is absent from the JSON stays at Java's default of false after parsing.
     */
    @Expose
    boolean existing;

    public boolean isExisting() {
        return existing;
    }

    public void setExisting(boolean existing) {
        this.existing = existing;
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

    public ArrayList<DriverPhone> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<DriverPhone> phones) {
        this.phones = phones;
    }


}
