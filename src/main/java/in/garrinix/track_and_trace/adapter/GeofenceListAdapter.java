/*
 * Shows geofences from a map keyed by id, searchable by name, with a global switch, a card tap and
 * a delete icon on each row. As with positions elsewhere here, a row's position is the index of
 * its key in the filtered map's key set, built fresh on each use. getKey uses the same mapping, so
 * callers can turn a position into a geofence id while the map is unchanged. Filtering sets the
 * filtered map to either the full map or a new HashMap of matches keyed by get_id(), then redraws
 * every row.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GeofenceListAdapter extends RecyclerView.Adapter<GeofenceListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The full map, read by performFiltering and never replaced by a filter.
     */
    Map<String, GeoFence> deviceList;
    /**
     * Starts as the same map object as deviceList and is swapped by publishResults; every position
     * lookup uses this one.
     */
    Map<String,GeoFence> deviceListFilterd;
    geofenceListAdapterInterface callBack;

    public GeofenceListAdapter(Context context, geofenceListAdapterInterface callBack, Map<String, GeoFence> deviceList){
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
        // Same key-array mapping as getKey, so the row at a position and getKey at that position
        // name the same geofence.
        Object[] keys = deviceListFilterd.keySet().toArray();
        String key = (String) keys[position];
        GeoFence geofence = deviceListFilterd.get(key);
        if(geofence != null) {
            holder.geofence_name.setText(geofence.getName());
            // The listener from this holder's previous bind is still attached during this call;
            // its isPressed check keeps the change from reaching the callback.
            holder.switchButton.setChecked(geofence.getIsGlobal());
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // only react to toggles made by the user, not to setChecked while binding
                    if(compoundButton.isPressed()) {
                        // Uses this bind's position, which a notifyDataSetChanged after filtering
                        // rebinds to match the new map.
                        callBack.changeGlobal(isChecked, position);
                    }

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
                Map<String, GeoFence> filtered;
                if(filterString.isEmpty()){
                    // An empty query restores the full map itself, not a copy.
                    filtered = deviceList;
                }else {
                    HashMap<String, GeoFence> tempFilteredList = new HashMap<>();
                    Collection<GeoFence> geofenceList = deviceList.values();
                    for (GeoFence device : geofenceList){
                        if(device.getName().toLowerCase().contains(filterString.toLowerCase())) {
                            // Matches are keyed by get_id(), so geofences with the same id
                            // collapse into one row.
                            tempFilteredList.put(device.get_id(),device);
                        }
                    }
                    filtered = tempFilteredList;
                }

                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                deviceListFilterd =  (HashMap<String, GeoFence>) results.values;
                // A full refresh is needed because each key's position in the key array can
                // change.
                notifyDataSetChanged();
            }
        };
    }

    /** The id of the geofence shown in this row; the rows may be a search's subset of the map. */
    public String getKey(int position) {
        return (String) deviceListFilterd.keySet().toArray()[position];
    }

    @Override
    public int getItemCount() {
        // A null map gives zero rows.
        if(deviceListFilterd != null)
        return deviceListFilterd.size();
        else return 0;
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView geofence_name;
        ImageView  delete;
        Switch switchButton;
        CardView cardView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            geofence_name = itemView.findViewById(R.id.geofence_name);
            switchButton = itemView.findViewById(R.id.switchButton);
            delete = itemView.findViewById(R.id.delete);
            cardView = itemView.findViewById(R.id.cardView);
            // Done once per holder here rather than on each bind, since the name's side drawables
            // never change.
            geofence_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the card reports the current row position, which can be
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
        public void deleteGeofence(int position);
        public void changeGlobal(boolean isGlobal, int position);
    }
}
