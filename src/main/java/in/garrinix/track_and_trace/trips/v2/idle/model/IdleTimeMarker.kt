/*
 * An idle-period record with string times and duration, a location list and a marker colour.
 */
package `in`.garrinix.track_and_trace.trips.v2.idle.model

data class IdleTimeMarker(
    val _id: String,
    val duration: String,
    val endTime: String,
    val formattedAddress: String,
    val location: List<Double>,
    val markerColor: String,
    val startTime: String
)
