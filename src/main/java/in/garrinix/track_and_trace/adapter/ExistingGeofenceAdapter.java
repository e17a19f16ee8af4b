/*
 * Lists geofences as rows with a name, an add action and a global switch, and filters them by
 * name. The displayed list starts as the caller's list and is swapped by the filter, and every
 * callback position refers to that displayed list, so callers turn a position into a geofence with
 * getItem. Each holder sets its layout once at creation (add action shown, action area and "make
 * it global" layout hidden), and each bind hides the delete icon, sets the name and sets the
 * switch state before attaching a new switch listener.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;

import java.util.ArrayList;

public class ExistingGeofenceAdapter extends RecyclerView.Adapter<ExistingGeofenceAdapter.ViewHolder> implements Filterable{

    private Context context;
    /**
     * Both fields start as empty lists and are then replaced in the constructor by the caller's
     * list.
     */
    ArrayList<GeoFence> deviceList = new ArrayList<>();
    ArrayList<GeoFence> deviceListFilterd= new ArrayList<>();
    /**
     * Receives row taps, delete taps and switch changes as positions in the displayed list.
     */
    geofenceListAdapterInterface callBack;

    public ExistingGeofenceAdapter(Context context, geofenceListAdapterInterface callBack, ArrayList<GeoFence> deviceList){
        this.context = context;
        this.deviceList = deviceList;
        this.deviceListFilterd = deviceList;
        this.callBack = callBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.geofence_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GeoFence device = deviceListFilterd.get(position);
        if(device != null) {
            // Clears any drawables beside the name text on each bind.
            holder.geofence_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            holder.geofence_name.setText(device.getName());
            // The delete icon is hidden on every bind.
            holder.delete.setVisibility(View.GONE);
            // The listener from the holder's previous bind is detached before setChecked, so
            // the bind-time change is not reported.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setChecked(device.getIsGlobal());
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The position is the one from this bind; a filter change calls
                    // notifyDataSetChanged, which rebinds rows so this value follows the new list.
                    callBack.changeGlobal(isChecked,position);
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString();
                ArrayList<GeoFence> filteredList;
                // An empty query restores the full list itself.
                if(filterString.isEmpty()){
                    filteredList = deviceList;
                }else {
                    ArrayList<GeoFence> tempFilteredList = new ArrayList<>();
                    for (GeoFence device: deviceList){
                        // A case-insensitive substring match on the name: "gate" matches "Main
                        // Gate"; matches keep the full list's order.
                        if(device.getName().toLowerCase().contains(filterString.toLowerCase())) {
                            tempFilteredList.add(device);
                        }
                    }
                    filteredList = tempFilteredList;
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the result and redraws all rows, since positions may now point at other
                // geofences.
                deviceListFilterd =  (ArrayList<GeoFence>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /** The geofence shown in this row; the rows may be a search's subset of the list. */
    public GeoFence getItem(int position) {
        return deviceListFilterd.get(position);
    }

    @Override
    public int getItemCount() {
        return deviceListFilterd.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView geofence_name;
        ImageView  delete;
        Switch switchButton;
        CardView cardView;
        LinearLayout make_it_globalLayout;
        RelativeLayout add_geofence,relative_actions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            geofence_name = itemView.findViewById(R.id.geofence_name);
            switchButton = itemView.findViewById(R.id.switchButton);
            delete = itemView.findViewById(R.id.delete);
            cardView = itemView.findViewById(R.id.cardView);
            make_it_globalLayout = itemView.findViewById(R.id.make_it_globalLayout);
            add_geofence = itemView.findViewById(R.id.add_geofence);
            relative_actions = itemView.findViewById(R.id.relative_actions);
            // Set once here because every row in this adapter uses the same arrangement: add
            // action shown, action area gone, the "make it global" layout invisible but still
            // taking space.
            add_geofence.setVisibility(View.VISIBLE);
            relative_actions.setVisibility(View.GONE);
            make_it_globalLayout.setVisibility(View.INVISIBLE);

            add_geofence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the row's current position, which can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    callBack.clickItem(getAdapterPosition());
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.deleteGeofence(getAdapterPosition());
                }
            });

        }
    }


    public interface geofenceListAdapterInterface{
        public void clickItem(int position);
        /**
         * Both of these parameters carry filtered-list positions.
         */
        public void deleteGeofence(int position);
        public void changeGlobal(boolean checked,int position);
    }
}
