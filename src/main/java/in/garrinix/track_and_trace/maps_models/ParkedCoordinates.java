package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

/**
 * The "coOrdinates" object of a parked-history entry. No code reads any of its values, so it
 * declares no fields and Gson ignores whatever the object carries. It must stay Serializable
 * because ParkedModel is.
 */
public class ParkedCoordinates implements Serializable {
}
