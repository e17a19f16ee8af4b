package in.garrinix.track_and_trace.models;

import java.io.Serializable;

/**
 * Bank account of a client or organization. No code reads it yet, so no fields are mapped and Gson
 * skips its contents.
 */
public class BankAccount implements Serializable {
}
