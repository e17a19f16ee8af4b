/*
 * Displays a list of trip actions, one row per action with its name and icon, and reports a tapped
 * row to a listener by the action's key. The adapter reads the caller's actions list by position,
 * so changes to that list appear only after the caller notifies the adapter. The listener is set
 * after construction and may be null, in which case taps are ignored.
 */
package `in`.garrinix.track_and_trace.trips.v2.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import `in`.garrinix.track_and_trace.R
import `in`.garrinix.track_and_trace.trips.v2.model.TripDetailAction

class TripDetailActionAdapter(val actions: ArrayList<TripDetailAction>) : RecyclerView.Adapter<TripDetailActionAdapter.ViewHolder>() {

    /**
     * Assigned by the host after construction and read on every tap, so it can be replaced or
     * cleared at any time.
     */
    var actionListener: ActionListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.trip_detail_action_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = actions[position]
        holder.bindData(data)
    }

    override fun getItemCount(): Int {
        // An empty actions list gives 0 rows, and any other size gives that size.
        return if (actions.size > 0) {
            actions.size
        } else {
            0
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(action: TripDetailAction) {
            itemView.findViewById<TextView>(R.id.tv_action).text = action.actionName
            itemView.findViewById<ImageView>(R.id.iv_action).setImageResource(action.actionIcon)

            itemView.setOnClickListener {
                // adapterPosition is -1 (RecyclerView.NO_POSITION) while the row is being removed
                // or is not yet laid out, so taps in that state are dropped.
                if (adapterPosition > -1) {
                    if (actionListener != null) {
                        actionListener?.onActionItemClicked(action.key!!)
                    }
                }
            }
        }
    }


    interface ActionListener {
        fun onActionItemClicked(item: String)
    }
}
