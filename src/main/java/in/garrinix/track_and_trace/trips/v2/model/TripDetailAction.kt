/*
 * Holds one trip-detail action as a mutable name, key and icon integer.
 */
package `in`.garrinix.track_and_trace.trips.v2.model

data class TripDetailAction(var actionName:String,var key:String,var actionIcon:Int)
{

}
