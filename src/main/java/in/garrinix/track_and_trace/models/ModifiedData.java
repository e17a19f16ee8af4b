package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Pending modification record of a client, company or organization. No code reads it yet, so no
 * fields are mapped and Gson skips its contents.
 */
public class ModifiedData implements Serializable {
}
