/*
 * Binds one day's timeline events into rows, each showing a message, a time text, a type icon and
 * a connector decorator. The parent adapter passes in one day's list, and each bind copies the
 * message, the created text past its first ten characters, and an icon chosen by matching the
 * event type. The decorator is hidden on the last row, so the connector ends at the final event of
 * the group. A null event or null field leaves the matching views untouched.
 */
package in.garrinix.track_and_trace.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.timeline.model.TimeLine;

import java.util.ArrayList;

public class TimeLineChildAdapter extends RecyclerView.Adapter<TimeLineChildAdapter.ViewHolder> {


    Context context;
    /**
     * The list is stored as passed, not copied, so changes made by the caller appear after a
     * data-change notification.
     */
    ArrayList<TimeLine> timeLineArrayList;

    public TimeLineChildAdapter(Context context, ArrayList<TimeLine> timeLineArrayList){
        this.context = context;
        this.timeLineArrayList = timeLineArrayList;
    }
    @Override
    public TimeLineChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timeline_child_item, parent, false);
        return new TimeLineChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeLineChildAdapter.ViewHolder holder, int position) {
        // Events are shown in list order, one row per position.
        TimeLine timeLine = timeLineArrayList.get(position);
        if(timeLine!=null){
            if(timeLine.getMessage()!=null)
                holder.tv_historydetail.setText(timeLine.getMessage());
            // The created string is shown from index 10 onward, dropping the ten leading
            // characters that the parent adapter uses as the day key; a value shorter than ten
            // characters throws here.
            if(timeLine.getCreated()!=null)
                holder.tv_historydate.setText(timeLine.getCreated().substring(10));
        }
        // Comparing the position with the list size means only the final event hides its
        // decorator.
        try{
            if(position == timeLineArrayList.size() - 1)
                holder.view_decorator.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
        // An icon is set only when the event and its type are both non-null; otherwise the image
        // view is left as it was.
        if(timeLine!=null && timeLine.getType()!=null)
            setIcon(timeLine.getType(), holder);
    }

    /**
     * Tests the type case-insensitively against fixed groups in order and takes the first match:
     * start, frequency, stop or end events, time changes, alert actions (bell), driver changes
     * (user), phone number, location, trip creation by kind, links, branch, geofence, ETA and
     * vehicle. For example "END_DRIVER_TRIP" gets the stop icon. Any type outside these groups,
     * such as an empty string, falls back to the address book icon.
     */
    private void setIcon(String type, ViewHolder holder) {
        if(type.equalsIgnoreCase("start_tracking"))
            holder.iv_icon.setImageResource(R.drawable.ic_start_tracking_log);
        else if(type.equalsIgnoreCase("update_frequency"))
            holder.iv_icon.setImageResource(R.drawable.ic_update_frequency);
        else if(type.equalsIgnoreCase("stop_tracking") ||
                type.equalsIgnoreCase("end_trip") ||
                type.equalsIgnoreCase("end_driver_trip") ||
                type.equalsIgnoreCase("end_self_driver_trip"))
            holder.iv_icon.setImageResource(R.drawable.ic_stop);
        else if(type.equalsIgnoreCase("update_endtime") ||
                type.equalsIgnoreCase("time_slot"))
            holder.iv_icon.setImageResource(R.drawable.ic_clock);
        else if(type.equalsIgnoreCase("add_trip_alerts") ||
                type.equalsIgnoreCase("pause_trip_alerts") ||
                type.equalsIgnoreCase("resume_trip_alerts") ||
                type.equalsIgnoreCase("update_trip_alerts") ||
                type.equalsIgnoreCase("delete_trip_alerts") ||
                type.equalsIgnoreCase("send_trip_alert") ||
                type.equalsIgnoreCase("destination_alerts") ||
                type.equalsIgnoreCase("phone_off_alerts") ||
                type.equalsIgnoreCase("idle_time_alerts") ||
                type.equalsIgnoreCase("remove_destination_alerts") ||
                type.equalsIgnoreCase("remove_phone_off_alerts") ||
                type.equalsIgnoreCase("remove_idle_time_alerts"))
            holder.iv_icon.setImageResource(R.drawable.ic_bell);
        else if(type.equalsIgnoreCase("update_driver_name") ||
                type.equalsIgnoreCase("add_driver_in_trip") ||
                type.equalsIgnoreCase("create_driver_trip") ||
                type.equalsIgnoreCase("driver_status_change"))
            holder.iv_icon.setImageResource(R.drawable.ic_user);
        else if(type.equalsIgnoreCase("add_phone_number_in_driver"))
            holder.iv_icon.setImageResource(R.drawable.ic_phone_reverse);
        else if(type.equalsIgnoreCase("update_trip_locations") ||
                type.equalsIgnoreCase("get_location"))
            holder.iv_icon.setImageResource(R.drawable.ic_updaate_trip_location);
        else if(type.equalsIgnoreCase("create_phone_trip"))
            holder.iv_icon.setImageResource(R.drawable.ic_create_phone_trip);
        else if(type.equalsIgnoreCase("create_gps_trip"))
            holder.iv_icon.setImageResource(R.drawable.ic_create_gps_trip);
        else if(type.equalsIgnoreCase("share_link") ||
                type.equalsIgnoreCase("consent_link"))
            holder.iv_icon.setImageResource(R.drawable.ic_share_event);
        else if(type.equalsIgnoreCase("branch_added_to_trip"))
            holder.iv_icon.setImageResource(R.drawable.ic_building_solid);
        else if(type.equalsIgnoreCase("added_geofence") ||
        type.equalsIgnoreCase("removed_geofence"))
            holder.iv_icon.setImageResource(R.drawable.ic_map_marked_alt_solid);
        else if(type.equalsIgnoreCase("eta_confirm"))
            holder.iv_icon.setImageResource(R.drawable.ic_hourglass_end_solid);
        else if(type.equalsIgnoreCase("replace_vehicle"))
            holder.iv_icon.setImageResource(R.drawable.ic_truck_solid);
        else
            holder.iv_icon.setImageResource(R.drawable.ic_address_book);
    }

    @Override
    public int getItemCount() {
        // The count follows the list held by this adapter; it is the day group the parent adapter
        // looked up.
        return timeLineArrayList.size();
    }

    /**
     * Holds the four row views, looked up once when the row is inflated so that binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_historydetail;
        TextView tv_historydate;
        ImageView iv_icon;
        View view_decorator;

        public ViewHolder(View view){
            super(view);
            tv_historydetail = (TextView) view.findViewById(R.id.tv_historydetail);
            tv_historydate = (TextView) view.findViewById(R.id.tv_historydate);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            view_decorator = view.findViewById(R.id.view_decorator);
        }
    }
}
