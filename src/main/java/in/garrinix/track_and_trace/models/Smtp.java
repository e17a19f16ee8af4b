package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * SMTP settings of an organization preference. No code reads them yet, so no fields are mapped and
 * Gson skips their contents.
 */
public class Smtp implements Serializable {
}
