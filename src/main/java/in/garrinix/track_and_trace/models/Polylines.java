package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * One entry of a PolylinesList. No code reads it yet, so no fields are mapped and Gson skips its
 * contents.
 */
public class Polylines implements Serializable {
}
