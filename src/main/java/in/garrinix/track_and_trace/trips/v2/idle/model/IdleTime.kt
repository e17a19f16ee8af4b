/*
 * A Serializable idle-period record whose address, start and end times and duration the list
 * adapter shows.
 */
package `in`.garrinix.track_and_trace.trips.v2.idle.model

import java.io.Serializable

data class IdleTime(
    val _id: String,
    val duration: String,
    val endTime: String,
    val formattedAddress: String,
    val startTime: String,
    val trackingSourceId: String
):Serializable
