package `in`.garrinix.track_and_trace.liveHandler

import android.content.Context
import `in`.garrinix.track_and_trace.Constants.StorageUtils
import java.util.LinkedList
import java.util.Queue
import org.json.JSONObject

/**
 * Single shared instance reached through instance; every caller adds to the same queue.
 */
class LiveUpdateHandlerBase private constructor() {

    private val updateObjectQueue: Queue<JSONObject> = LinkedList<JSONObject>()
    private var context: Context? = null

    private var storageUtils: StorageUtils? = null

    private object HOLDER {
        // create a private static instance of this class
        val INSTANCE = LiveUpdateHandlerBase()
    }

    companion object {
        // this property serves as an access to the object
        val instance: LiveUpdateHandlerBase by lazy {
            // initialize only once and return the same instance for further access
            HOLDER.INSTANCE
        }
    }

    fun addToList(updateObject: JSONObject, context: Context){
        // Each call replaces the stored context and StorageUtils with the latest caller's.
        this.context = context
        storageUtils = StorageUtils(context)
        updateObjectQueue.add(updateObject)
        checkAndPublishUpdate()
    }

    fun checkAndPublishUpdate(){
        // Polling happens under the instance lock, and at most one update is taken per call.
        synchronized(this@LiveUpdateHandlerBase){
            if(!updateObjectQueue.isEmpty() && updateObjectQueue.size > 0){
                val update = updateObjectQueue.poll() // take the next update off the queue
            }
        }

    }
}
