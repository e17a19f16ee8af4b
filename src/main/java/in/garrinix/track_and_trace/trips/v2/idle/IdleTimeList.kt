/*
 * Shows one trip's idle periods in a paged list and opens the map view for a tapped entry. init
 * reads the serialized "trip" from the launching intent, binds the RecyclerView to the idleLists
 * field and requests the first page. IdleTimeListHelper answers through onIdleTimeListSuccess or
 * onFailed. The success path refills idleLists from PrivateExchange before redrawing. Reaching the
 * bottom while scrolling raises the offset in count and requests again, and every result also
 * toggles the empty-state card.
 */
package `in`.garrinix.track_and_trace.trips.v2.idle

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.garrinix.track_and_trace.PrivateExchange
import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.helpers.NetworkErrorHandler
import `in`.garrinix.track_and_trace.trips.v2.history.HistoryMapView
import `in`.garrinix.track_and_trace.trips.v2.idle.adapter.IdleTimeListAdapter
import `in`.garrinix.track_and_trace.trips.v2.idle.helper.IdleTimeListHelper
import `in`.garrinix.track_and_trace.trips.v2.idle.model.IdleTime
import `in`.garrinix.track_and_trace.trips.v2.model.Trip
import kotlinx.android.synthetic.main.idlelist_activity.*

class IdleTimeList : AppCompatActivity(), IdleTimeListHelper.IdleTimeCallback,
    IdleTimeListAdapter.IdleTimeListListener {

    private lateinit var idleTimeListAdapter: IdleTimeListAdapter
    var trip: Trip? = null
    var tripId: String? = null
    // Offset sent with each request; it starts at 0 and grows by 20 for each further page.
    var count = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.idlelist_activity)
        init()
    }

    private fun init(){
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Idle Time List"

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val intent = intent

        if ( intent.extras != null) {

            val bd = intent.extras
            if (bd!!.containsKey("trip")) {
                trip = bd.getSerializable("trip") as Trip?
            }
        }
        // tripId stays null when the intent had no trip or the trip has no _id, and getData still
        // sends that null.
        if(trip!=null && trip!!._id!=null) {
            tripId = trip!!._id
        }
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter holds this same idleLists object, so the in-place clear and addAll in
        // onIdleTimeListSuccess are what it shows after notifyDataSetChanged.
        idleTimeListAdapter = IdleTimeListAdapter(idleLists)
        recyclerView.adapter = idleTimeListAdapter
        idleTimeListAdapter.notifyDataSetChanged()
        idleTimeListAdapter.idleTimeListListener = this

        setRecycleViewScroll()
        getData()
    }

    private fun setRecycleViewScroll() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls that have hit the end of the list can trigger a further
                // request.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                        // A full last page is taken as a sign that more rows may exist. For
                        // example, 20 rows move count from 0 to 20 and request again, while 37
                        // rows stop paging.
                        if (idleLists != null && idleLists.size > 0 && idleLists.size % 20 == 0) {
                            // load the next page
                            count += 20
                            getData()
                        }
                    }
                }
            }
        })
    }

    private fun getData(){
        val idleTimeListHelper = IdleTimeListHelper(this,this)
        idleTimeListHelper.getIdleTimeList(tripId, count)
    }

    var idleLists:ArrayList<IdleTime> = ArrayList()
    // The whole list is replaced with what the helper stored in PrivateExchange, not appended to.
    override fun onIdleTimeListSuccess() {
        idleLists.clear()
        idleLists.addAll(PrivateExchange.getIdleTimeLists())
        idleTimeListAdapter.notifyDataSetChanged()
        showNoRecords()
    }

    override fun onFailed(code: Int, message: String?) {
        NetworkErrorHandler.handleErrorMessage(code, message,this)
        showNoRecords()
    }

    private fun handleIdleTimeClicked(idleTime: IdleTime?) {
        if (idleTime?._id!= null) {
            val intent = Intent(
                this,
                HistoryMapView::class.java
            )

            val arguments = Bundle()
            // The map screen receives the trip under the key "trips", the chosen entry, and a flag
            // marking that it was opened from this list.
            arguments.putSerializable("trips", trip)
            arguments.putSerializable("idleTime", idleTime)
            arguments.putBoolean("fromIdleTime", true)
            intent.putExtras(arguments)
            startActivityForResult(intent, 100)
        }

    }

    override fun onIdleTimeClick(position: Int) {
        // open the idle time entry at this position
        if (position > -1 && idleLists.size > position) {
            val idleTime = idleLists[position]
            handleIdleTimeClicked(idleTime)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showNoRecords() {
        // Runs after success and failure alike, so the card shows whenever the list ends up empty.
        cv_noResults.visibility = if (idleLists.size == 0) View.VISIBLE else View.GONE
    }
}
