/*
 * Renders a vertical list of day sections, one row per entry in the dates list, each with a
 * heading and its own nested list of timeline events. Each row finds both its heading and its
 * event group from the first ten characters of its date string, so those characters must match the
 * keys of the date-to-events map. The heading reads "Today" or "Yesterday" when those ten
 * characters equal the same slice of the supplied today or yesterday strings, and otherwise shows
 * the slice itself.
 */
package in.garrinix.track_and_trace.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.timeline.model.TimeLine;

import java.util.ArrayList;
import java.util.HashMap;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {

    Context context;
    ArrayList<String> dates;
    HashMap<String, ArrayList<TimeLine>> timeLinesByDate;
    /**
     * today and yesterday are compared only by their first ten characters, so each needs at least
     * ten characters.
     */
    String today;
    String yesterday;

    public TimeLineAdapter(Context context, ArrayList<String> dates, HashMap<String, ArrayList<TimeLine>> timeLinesByDate, String today, String yesterday){
        this.context = context;
        this.dates = dates;
        this.timeLinesByDate = timeLinesByDate;
        this.today = today;
        this.yesterday = yesterday;
    }


    @Override
    public TimeLineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timeline_parent_item, parent, false);
        return new TimeLineAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeLineAdapter.ViewHolder holder, int position) {
        // If labelling the full date string throws, the label is retried with only its first ten
        // characters.
        try {
            holder.tv_date.setText(getDateString(dates.get(position)));
        }catch (Exception e){
            e.printStackTrace();
            holder.tv_date.setText(getDateString(dates.get(position).substring(0,10)));
        }
        // A new layout manager and child adapter are attached on every bind, so a recycled row
        // shows only the current day's events.
        holder.recyclerView_child.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The map lookup uses the same ten-character key as the heading, so events stored under a
        // longer key are not found.
        ArrayList<TimeLine> list = timeLinesByDate.get(dates.get(position).substring(0,10));
        TimeLineChildAdapter timeLineChildAdapter = new TimeLineChildAdapter(context, list);
        holder.recyclerView_child.setAdapter(timeLineChildAdapter);
    }

    /**
     * The match ignores case and looks only at the first ten characters of each string; anything
     * past them plays no part in the choice of label.
     */
    private String getDateString(String date){
        if(date.substring(0,10).equalsIgnoreCase(today.substring(0,10))){
            return "Today";
        }else if(date.substring(0,10).equalsIgnoreCase(yesterday.substring(0,10))){
            return "Yesterday";
        }
        return date.substring(0,10);
    }


    @Override
    public int getItemCount() {
        return dates.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView tv_date;
        RecyclerView recyclerView_child;

        public ViewHolder(View view){
            super(view);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            recyclerView_child = (RecyclerView) view.findViewById(R.id.recyclerView_child);
        }
    }
}
