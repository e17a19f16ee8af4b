/*
 * Lists a trip's geofences from a map of id to GeoFence and supports a name search through
 * Filterable, with the search result swapped in as the map the rows are read from. Rows are
 * addressed by position, which is turned into a key by taking the n-th key in that map's iteration
 * order, so getKey and binding must read the same map. Delete, global-toggle and card taps are
 * forwarded to the geofenceListAdapterInterface callback; the adapter itself changes no geofence.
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
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.HashMap;
import java.util.Map;

public class TripsGeofenceListAdapter extends RecyclerView.Adapter<TripsGeofenceListAdapter.ViewHolder> implements Filterable {
    private Context context;
    Map<String, GeoFence> deviceList;
    /**
     * The map currently on screen: the full map at first and after an empty search, or a new map
     * holding only the matches.
     */
    Map<String, GeoFence> deviceListFilterd;
    geofenceListAdapterInterface callBack;
    private Trip trip;

    public TripsGeofenceListAdapter(Context context, geofenceListAdapterInterface callBack, Map<String, GeoFence> deviceList, Trip trip) {
        this.context = context;
        this.deviceList = deviceList;
        this.deviceListFilterd = deviceList;
        this.callBack = callBack;
        this.trip = trip;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.geofence_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position is mapped to a key through the map's key order, which is why getItemCount and
        // getKey use this same filtered map.
        String key = (String) deviceListFilterd.keySet().toArray()[position];
        final GeoFence device = deviceListFilterd.get(key);
        if (device != null ) {
            // Clears any compound drawables on the name view before its text is set.
            holder.geofence_name.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
            holder.geofence_name.setText(device.getName());
            // Global geofences get no delete button, so only trip-specific ones can be removed
            // from this list.
            if (device.getIsGlobal())
                holder.delete.setVisibility(View.GONE);
            else
                holder.delete.setVisibility(View.VISIBLE);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callBack.deleteGeofence(device.get_id());
                }
            });
            // a recycled holder still carries the previous row's listener
            holder.switchButton.setOnCheckedChangeListener(null);
            // The listener was cleared just above, so setting the state here doesn't report the
            // bind itself to changeGlobal.
            holder.switchButton.setChecked(device.getIsGlobal());
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Sends the position captured at bind time; the callback uses it to find the
                    // geofence, for example via getKey.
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
                String charString = constraint.toString();
                Map<String, GeoFence> resultList;
                // An empty query restores the full map itself, not a copy.
                if (charString.isEmpty()) {
                    resultList = deviceList;
                } else {
                    HashMap<String, GeoFence> filteredList = new HashMap<>();
                    for (GeoFence rowList : deviceList.values()) {

                        // Matching is a case-insensitive substring test on the name, so "gate"
                        // matches "Main Gate".
                        if (rowList.getName().toLowerCase().contains(charString.toLowerCase())) {

                            // The results are keyed by the geofence's own id, so getKey returns
                            // that id for filtered rows.
                            filteredList.put(rowList.get_id(), rowList);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread after performFiltering; replacing the map and then
                // calling notifyDataSetChanged makes the list redraw with the new positions.
                deviceListFilterd = (HashMap<String, GeoFence>) results.values;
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
        return deviceListFilterd.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView geofence_name;
        Switch switchButton;
        ImageView delete;
        CardView cardView;
        LinearLayout make_it_globalLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            geofence_name = itemView.findViewById(R.id.geofence_name);
            switchButton = itemView.findViewById(R.id.switchButton);
            delete = itemView.findViewById(R.id.delete);
            cardView = itemView.findViewById(R.id.cardView);
            make_it_globalLayout = itemView.findViewById(R.id.make_it_globalLayout);
            // The make-global section is always hidden in this list; the switch state is still
            // bound on every row.
            make_it_globalLayout.setVisibility(View.GONE);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's position at tap time; this is a position in the
                    // filtered map, so callers resolve it with getKey.
                    callBack.clickItem(getAdapterPosition());
                }
            });
        }
    }



    public interface geofenceListAdapterInterface {
        public void clickItem(int postion);
        public void deleteGeofence(String id);
        public void changeGlobal(boolean isGlobal,int position);
    }

}
