/*
 * Binds AlertStatus items to checkbox rows in the trackingstatus_item layout. A row is ticked when
 * its item's own selected flag is set or when its key matches, ignoring case, any key in the
 * statusSelected list passed in. Ticking or unticking a row updates that item's flag and reports
 * the position and the new state to StatusListListener. The adapter never edits statusSelected;
 * that is left to whoever listens.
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
import in.garrinix.track_and_trace.status.model.AlertStatus;

import java.util.ArrayList;

public class AlertStatusListAdapter extends RecyclerView.Adapter<AlertStatusListAdapter.ViewHolder>{
    Context context;
    ArrayList<AlertStatus> statusArrayList;
    int selectedPos;
    StatusListListener statusListListener;
    /**
     * Held by reference and only read here; the listener's owner adds and removes entries.
     */
    ArrayList<AlertStatus> statusSelected;

    public void setStatusListListener(StatusListListener statusListListener) {
        this.statusListListener = statusListListener;
    }

    public AlertStatusListAdapter(Context context, ArrayList<AlertStatus> statusArrayList, ArrayList<AlertStatus> statusSelected) {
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
        final AlertStatus status = statusArrayList.get(position);
        // Detaches the previous row's listener before any programmatic setChecked, so re-binding a
        // recycled view cannot report a change for the wrong item.
        holder.tv_name.setOnCheckedChangeListener(null);
        // Resets the box so a recycled row whose item is null does not keep an earlier tick.
        holder.tv_name.setChecked(false);
        if (status != null){
            if(status.isSelected()){
                holder.tv_name.setChecked(true);
            }else{
                holder.tv_name.setChecked(false);
            }
            if (status.getKey() != null){
                holder.tv_name.setText(status.getKey());
            }
            // Any match is enough to tick the row. Example: key "Delayed" matches a selected entry
            // "delayed", even when the item's own flag is false.
            if (statusSelected != null){
                if (statusSelected.size() > 0) {
                    for (int i = 0; i < statusSelected.size(); i++) {
                        AlertStatus temp = statusSelected.get(i);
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
                    if (isChecked){
                        holder.tv_name.setChecked(true);
                        status.setSelected(true);
                        if (statusListListener != null){
                            // Passes the position captured at bind time, which the listener uses
                            // to look up the item in its own list.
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
        /**
         * The row's checkbox, which holds both the label (the item's key) and the ticked state.
         */
        AppCompatCheckBox tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface StatusListListener{
        void onStatusSelect(int position, boolean select);
    }
}
