package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * One odometer reading of a Trip. No code reads it yet, so no fields are mapped and Gson skips its
 * contents.
 */
public class OdometerHistory implements Serializable {
}
