package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Primary contact of a client, company or organization. No code reads it yet, so no fields are
 * mapped and Gson skips its contents.
 */
public class PrimaryContact implements Serializable {
}
