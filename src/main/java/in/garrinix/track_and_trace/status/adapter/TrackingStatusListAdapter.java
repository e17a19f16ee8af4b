/*
 * Binds TrackingStatus items to checkbox rows in the trackingstatus_item layout for
 * TrackingStatusListActivity, which passes in its own statusArrayList and statusSelected lists. A
 * row is ticked when its item's selected flag is set or when its key matches, ignoring case, a key
 * in statusSelected. Toggling a row sets that item's flag and sends the position and the new state
 * to StatusListListener, and the activity then changes statusSelected. The adapter matches by key,
 * while the activity matches by value when it edits the list.
 */
package in.garrinix.track_and_trace.status.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.status.model.TrackingStatus;

import java.util.ArrayList;

public class TrackingStatusListAdapter extends RecyclerView.Adapter<TrackingStatusListAdapter.ViewHolder>{
    Context context;
    ArrayList<TrackingStatus> statusArrayList;
    int selectedPos;
    StatusListListener statusListListener;
    /**
     * The same list the activity edits in onStatusSelect, so rows bound later reflect ticks made
     * earlier without the adapter changing the list itself.
     */
    ArrayList<TrackingStatus> statusSelected;

    public void setStatusListListener(StatusListListener statusListListener) {
        this.statusListListener = statusListListener;
    }

    public TrackingStatusListAdapter(Context context, ArrayList<TrackingStatus> statusArrayList, ArrayList<TrackingStatus> statusSelected) {
        this.context = context;
        this.statusArrayList = statusArrayList;
        this.statusSelected = statusSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trackingstatus_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final TrackingStatus status = statusArrayList.get(position);
        // The listener is cleared first so the setChecked calls below, made on a recycled view, do
        // not fire the callback left over from the row it showed before.
        holder.tv_name.setOnCheckedChangeListener(null);
        // Starts unticked so a null item at this position does not show a leftover tick.
        holder.tv_name.setChecked(false);
        if (status != null){
            if(status.isSelected()){
                holder.tv_name.setChecked(true);
            }else{
                holder.tv_name.setChecked(false);
            }
            if (status.getKey() != null){
                // The key, not the value, is what the user sees as the label.
                holder.tv_name.setText(status.getKey());
            }
            if (statusSelected != null){
                if (statusSelected.size() > 0) {
                    // Scans the whole list and ticks on any match. Example: key "In Transit" is
                    // ticked by a selected entry "in transit".
                    for (int i = 0; i < statusSelected.size(); i++) {
                        TrackingStatus temp = statusSelected.get(i);
                        if (temp.getKey() != null && status.getKey() != null) {
                            if (status.getKey().equalsIgnoreCase(temp.getKey())) {
                                holder.tv_name.setChecked(true);
                            }
                        }
                    }
                }
            }
            holder.tv_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Setting the box to the state it already has raises no further change event,
                    // so these calls do not re-enter this callback.
                    if (isChecked){
                        holder.tv_name.setChecked(true);
                        status.setSelected(true);
                        if (statusListListener != null){
                            // The position is the one fixed at bind time; the activity checks it
                            // against its list bounds before using it.
                            statusListListener.onStatusSelect(position, true);
                        }
                    }else{
                        holder.tv_name.setChecked(false);
                        status.setSelected(false);
                        if (statusListListener != null){
                            statusListListener.onStatusSelect(position, false);
                        }
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return statusArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Implemented by TrackingStatusListActivity, which adds or removes the item at the reported
     * position in statusSelected.
     */
    public interface StatusListListener{
        void onStatusSelect(int position, boolean select);
    }
}
