package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;

/**
 * One entry of a route's polyLines. No code reads its contents yet, so no fields are mapped and
 * Gson skips whatever the backend sends inside it.
 */
public class PolyLines implements Serializable {
}
