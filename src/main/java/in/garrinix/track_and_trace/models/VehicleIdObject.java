/*
 * Groups a vehicle's _id string with its VehicleCategoryId and Broker objects in a Serializable
 * holder with plain accessors and no logic.
 */
package in.garrinix.track_and_trace.models;

import java.io.Serializable;

public class VehicleIdObject implements Serializable {

    String _id;
    VehicleCategoryId vehicleCategoryId;
    /**
     * Serializing this object also writes broker, so Broker must be serializable.
     */
    Broker broker;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Broker getBroker() {
        return broker;
    }

    public void setBroker(Broker broker) {
        this.broker = broker;
    }

    public VehicleCategoryId getVehicleCategoryId() {
        return vehicleCategoryId;
    }

    public void setVehicleCategoryId(VehicleCategoryId vehicleCategoryId) {
        this.vehicleCategoryId = vehicleCategoryId;
    }

}
