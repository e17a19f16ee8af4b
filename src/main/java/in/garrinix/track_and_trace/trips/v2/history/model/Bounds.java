package in.garrinix.track_and_trace.trips.v2.history.model;

import java.io.Serializable;

/**
 * Map bounds of a route or marker set. No code reads its contents yet, so no fields are mapped and
 * Gson skips whatever the backend sends inside it.
 */
public class Bounds implements Serializable {
}
