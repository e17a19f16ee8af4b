/*
 * Lists the vehicle types of one category, showing each type's name, maximum capacity in MT and,
 * if present, its description. A tap sends that type's name, id, capacity and description, plus
 * the category label given to the constructor, to the OnchildClicked listener. The parent adapter
 * uses this to tell which category a selection came from.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.VehicleType;

import java.util.ArrayList;

public class VehicleTypesChildAdapter extends RecyclerView.Adapter<VehicleTypesChildAdapter.ViewHolder> {
    /**
     * Each row reads this list at the bound position, so its size is the row count.
     */
    ArrayList<VehicleType> vehicleCategories;
    /**
     * The category label is never shown in the row; it is only passed unchanged with every click
     * so the listener knows which group the type belongs to.
     */
    Context context;String parent;
    OnchildClicked onchildClicked;

    public void setOnchildClicked(OnchildClicked onchildClicked) {
        this.onchildClicked = onchildClicked;
    }

    public VehicleTypesChildAdapter(Context context, ArrayList<VehicleType> vehicleCategories,String parent) {
        this.context = context;
        this.vehicleCategories = vehicleCategories;
        this.parent=parent;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_vehicletype, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VehicleType vehicleType=vehicleCategories.get(position);
        // The text is first set without a description and then overwritten when one exists:
        // "Tipper (<capacity>MT)" becomes "Tipper (<capacity>MT) - six wheel" when the description
        // is "six wheel".
        holder.tv_name.setText(vehicleType.getName()+" ("+vehicleType.getMaxCapacity()+"MT)");
        if(vehicleType.getDescription()!=null && !vehicleType.getDescription().equalsIgnoreCase("")) {
            holder.tv_name.setText(vehicleType.getName()+" ("+vehicleType.getMaxCapacity()+"MT) - "+vehicleType.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        return vehicleCategories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name =(TextView)itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing, and the position is not even read.
                    if (onchildClicked != null) {
                        int pos = getAdapterPosition();
                        // This guards against -1 (NO_POSITION) and against a position left over
                        // after the list has shrunk, either of which would make get throw.
                        if (pos >= 0 && vehicleCategories.size() > pos) {
                            String selectedVehicleTypeName = vehicleCategories.get(pos).getName();
                            String selectedVehicleTypeId = vehicleCategories.get(pos).get_id();
                            double selectedVehicleTypeSize = vehicleCategories.get(pos).getMaxCapacity();
                            // A null or empty description is sent as "", so the listener never
                            // receives null for it.
                            String selectedVehicleTypeDesc ="";
                            if(vehicleCategories.get(pos).getDescription()!=null && !vehicleCategories.get(pos).getDescription().equalsIgnoreCase("")){
                                selectedVehicleTypeDesc =vehicleCategories.get(pos).getDescription();
                            }
                            onchildClicked.onChildClicked(selectedVehicleTypeName, selectedVehicleTypeId, selectedVehicleTypeSize, selectedVehicleTypeDesc,parent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by VehicleTypesParentAdapter, which forwards the call outward.
     */
    public interface OnchildClicked
    {
void onChildClicked(String vehicleTypeName,String vehicleTypeId,double vehicleTypeSize,String vehicleTypeDescription,String parent);
    }
}
