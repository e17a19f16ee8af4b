package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * One scope entry of a Role. No code reads it yet, so no fields are mapped and Gson skips its
 * contents.
 */
public class Scope implements Serializable {
}
