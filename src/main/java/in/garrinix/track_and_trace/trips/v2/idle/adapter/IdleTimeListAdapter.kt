/*
 * Shows a list of IdleTime entries in a RecyclerView. onCreateViewHolder inflates one
 * idle_list_item row, and onBindViewHolder hands the item at that position to ViewHolder.bindData.
 * bindData fills in the address, the "from … to …" times and the split duration. Row taps are
 * reported by adapter position to the optional idleTimeListListener.
 */
package `in`.garrinix.track_and_trace.trips.v2.idle.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.helpers.DataHelper
import `in`.garrinix.track_and_trace.trips.v2.idle.model.IdleTime
import `in`.garrinix.track_and_trace.utils.DateTimeUtils

class IdleTimeListAdapter(
    var idleLists: ArrayList<IdleTime>,
) : RecyclerView.Adapter<IdleTimeListAdapter.ViewHolder>() {
    /**
     * Receives only the tapped adapter position, so the receiver looks the item up in idleLists
     * itself.
     */
    interface IdleTimeListListener {
        fun onIdleTimeClick(position: Int)
    }

    /**
     * The click lambda reads this when the row is tapped, so setting it after binding still works;
     * null means taps are ignored.
     */
    var idleTimeListListener: IdleTimeListListener?= null
    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * bindData assigns this before setTimings and setDuration read it.
         */
        private lateinit var idleTime: IdleTime

        fun bindData(idleTime: IdleTime){
            this.idleTime = idleTime
            itemView.findViewById<TextView>(R.id.tv_location).text = idleTime.formattedAddress ?: ""
            setTimings()
            setDuration()

            itemView.setOnClickListener {
                idleTimeListListener?.let {
                    // adapterPosition is -1 while the holder is detached or its item has been
                    // removed, so those taps are dropped.
                    if(adapterPosition > -1){
                        it.onIdleTimeClick(adapterPosition)
                    }
                }
            }
        }

        private fun setTimings() {
            val startTime = if(idleTime.startTime != null)
                // A missing time and an unformattable time both show as "--", so two missing times
                // give "from -- to --".
                DateTimeUtils.getTimeForTrip(idleTime.startTime) ?: "--"
            else
                "--"

            val endTime = if(idleTime.endTime != null)
                DateTimeUtils.getTimeForTrip(idleTime.endTime) ?: "--"
            else
                "--"

            itemView.findViewById<TextView>(R.id.tvTimings).text = "from $startTime to $endTime"
        }

        private fun setDuration(){
            // Index 0 is read, so the result must hold at least one element.
            val durationArr = DataHelper.formatDuration(idleTime.duration)
            itemView.findViewById<TextView>(R.id.tvTimeValue).text = durationArr[0]
            // Unit text: the joined parts with the leading value removed
            itemView.findViewById<TextView>(R.id.tvTimeText).text =
                durationArr?.joinToString(" ")?.replace(durationArr[0], "")
        }
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.idle_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(idleLists[position])
    }

    override fun getItemCount(): Int {
        return idleLists.size
    }
}
