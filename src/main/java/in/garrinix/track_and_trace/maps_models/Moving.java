package in.garrinix.track_and_trace.maps_models;

import java.io.Serializable;

/**
 * Moving-state object held by LatestLocationId. No code reads any of its values, so it declares
 * no fields and Gson ignores whatever the object carries. It must stay Serializable because
 * LatestLocationId is.
 */
public class Moving implements Serializable {
}
