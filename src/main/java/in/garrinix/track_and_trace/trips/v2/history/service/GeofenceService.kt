/*
 * Runs a trip's geofence lookup as background work. The caller enqueues an intent carrying a
 * serialized "trip", and onHandleWork reads it and asks TripGeofenceHelper for that trip's fences.
 * The helper answers through this class's callback methods. On success the fences are stored in
 * PrivateExchange, keyed by id, and the static geofenceServiceCallback is told the data is ready.
 */
package `in`.garrinix.track_and_trace.trips.v2.history.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import `in`.garrinix.track_and_trace.PrivateExchange
import `in`.garrinix.track_and_trace.maps_models.GeoFence
import `in`.garrinix.track_and_trace.trips.v2.helper.TripGeofenceHelper
import `in`.garrinix.track_and_trace.trips.v2.model.Trip

class GeofenceService : JobIntentService(), TripGeofenceHelper.TriPGeofenceCallback {
    /**
     * Keyed by geofence _id, so a repeated id keeps the later fence in the earlier fence's slot.
     */
    private val geofenceList = LinkedHashMap<String, GeoFence>()
    var trip: Trip? = null

    interface GeofenceServiceCallback {
        fun isGeoFetched(isFetched: Boolean)
    }

    public override fun onHandleWork(intent: Intent) {

        // With no extras the lookup is skipped, and neither callback path runs.
        if (intent.extras != null) {
            val bundle = intent.extras
            trip = bundle?.getSerializable("trip") as Trip?
            getGeoFences()
        }
    }

    private fun getGeoFences() {
        TripGeofenceHelper(this, this).getTripGeofences(trip)
    }

    override fun onTripGeofenceListSuccess(geoList: ArrayList<GeoFence>?) {
        for (geoFence in geoList!!) {
            geofenceList[geoFence._id] = geoFence
        }

        // Listeners are notified only when at least one fence arrived; an empty result leaves
        // PrivateExchange and the listener untouched.
        if (this.geofenceList.isNotEmpty()) {
            PrivateExchange.setTripGeofenceList(this.geofenceList)
            geofenceServiceCallback?.isGeoFetched(true)
        }
    }

    override fun onFailure(errorCode: Int, message: String?) {

    }

    companion object {
        @JvmStatic
        var geofenceServiceCallback: GeofenceServiceCallback? = null

        @JvmStatic
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, GeofenceService::class.java, 102, intent)
        }
    }
}
