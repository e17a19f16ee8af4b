/*
 * RecyclerView adapter that shows each string in a list as one row of upper-case text in
 * modes_item, with the value phone shown as SIM.
 */
package in.garrinix.track_and_trace.trips.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class ModesAdapter extends RecyclerView.Adapter<ModesAdapter.ViewHolder> {

    Context context;
    ArrayList<String> list;
    public ModesAdapter(Context context,ArrayList<String> list)
    {
        this.context = context;
        this.list = list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Gets the inflater from the stored context and inflates without attaching, leaving
        // RecyclerView to add the row.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.modes_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String modeStr = list.get(position);
        // The match ignores case and the result is then upper-cased, so Phone becomes SIM and gps
        // becomes GPS.
        if (modeStr.equalsIgnoreCase("phone"))
        {
            modeStr = "SIM";
        }
        holder.tv_mode.setText(modeStr.toUpperCase());
    }

    /**
     * The list is held by reference, so the row count follows whatever the caller's list currently
     * holds.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_mode;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_mode = itemView.findViewById(R.id.tv_mode);
        }
    }
}
