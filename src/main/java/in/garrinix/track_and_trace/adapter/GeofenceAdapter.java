/*
 * Shows geofence names in a plain list using the geofence_item layout, with no filtering and no
 * callbacks.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.GeoFence;

import java.util.ArrayList;

public class GeofenceAdapter extends RecyclerView.Adapter<GeofenceAdapter.ViewHolder> {

    Context context;
    /**
     * Replaced in the constructor by the caller's list, which is held as is.
     */
    private ArrayList<GeoFence> geoFencesList = new ArrayList<>();

    public GeofenceAdapter(Context context,ArrayList<GeoFence> geoFencesList){
        this.context = context;
        this.geoFencesList = geoFencesList;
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
        GeoFence geoFence = geoFencesList.get(position);
        if(geoFence != null){
            // Concatenating with "" turns a null name into the text "null" instead of passing null
            // to setText.
            holder.deviceId.setText(""+geoFence.getName());
        }
    }

    @Override
    public int getItemCount() {
        return geoFencesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView deviceId,states;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up R.id.deviceName in the geofence_item layout, the only view this holder
            // binds.
            deviceId = itemView.findViewById(R.id.deviceName);
        }
    }
}
