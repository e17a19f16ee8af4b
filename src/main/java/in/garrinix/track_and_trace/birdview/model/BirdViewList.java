/*
 * A serializable holder for one entry: a trip object, a latest-location object, a colour code, a
 * variance, a registration permit number, a creation string and a list of mode strings, each
 * reached through its own getter and setter. Java serialization of an instance succeeds only if
 * the referenced Trip, Latest_Location_Id and list contents can themselves be serialized.
 */
package in.garrinix.track_and_trace.birdview.model;

import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.io.Serializable;
import java.util.ArrayList;

public class BirdViewList implements Serializable{


	String color_code;
	String variance;
	String _id;
	String created;
	Trip trip_id;
	Latest_Location_Id latest_location_idObject;
	String registration_permit_number;
	ArrayList<String> modes;


	public String getColor_code() {
		return color_code;
	}

	public void setColor_code(String color_code) {
		this.color_code = color_code;
	}

	public String getVariance() {
		return variance;
	}

	public void setVariance(String variance) {
		this.variance = variance;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public Trip getTrip_id() {
		return trip_id;
	}

	public void setTrip_id(Trip trip_id) {
		this.trip_id = trip_id;
	}

	public Latest_Location_Id getLatest_location_idObject() {
		return latest_location_idObject;
	}

	public void setLatest_location_idObject(Latest_Location_Id latest_location_idObject) {
		this.latest_location_idObject = latest_location_idObject;
	}

	public String getRegistration_permit_number() {
		return registration_permit_number;
	}

	public void setRegistration_permit_number(String registration_permit_number) {
		this.registration_permit_number = registration_permit_number;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public ArrayList<String> getModes() {
		return modes;
	}

	public void setModes(ArrayList<String> modes) {
		this.modes = modes;
	}
}
