/*
 * Shows vehicle categories as headers, each with a nested vertical list of that category's vehicle
 * types drawn by VehicleTypesChildAdapter. The order of the category names sets the row order, and
 * the map, keyed by those names, supplies each header's types. When a row is bound, the parent
 * makes itself the child adapter's listener and passes each child click unchanged to its own
 * OnchildClicked listener. updateList swaps in copies of both collections and redraws every row.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.VehicleType;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleTypesParentAdapter extends RecyclerView.Adapter<VehicleTypesParentAdapter.ViewHolder> implements VehicleTypesChildAdapter.OnchildClicked {
    /**
     * Each name here is looked up in hashMap, and the child adapter reads the size of the list it
     * gets, so every name needs an entry with a non-null list.
     */
    ArrayList<String> vehicleCategories;
    HashMap<String, ArrayList<VehicleType>> hashMap;
    Context context;
    OnchildClicked onchildClicked;

    public void setOnchildClicked(OnchildClicked onchildClicked) {
        this.onchildClicked = onchildClicked;
    }

    public VehicleTypesParentAdapter(Context context, HashMap<String, ArrayList<VehicleType>> hashMap, ArrayList<String> vehicleCategories) {
        this.context = context;
        this.vehicleCategories = vehicleCategories;
        this.hashMap = hashMap;
    }
public void updateList(HashMap<String, ArrayList<VehicleType>> hashMap,ArrayList<String> vehicleCategories)
{
    // The names are copied into a new list, so later changes to the caller's list do not alter the
    // rows until updateList is called again.
    this.vehicleCategories=new ArrayList<>();
this.vehicleCategories.addAll(vehicleCategories);
// A null map keeps the previous map while the category list is still replaced. Only the map itself
// is copied, so the inner type lists are still shared.
if (hashMap != null) {
HashMap<String, ArrayList<VehicleType>> hashMapnew=new HashMap<>();
hashMapnew.putAll(hashMap);
this.hashMap=hashMapnew;
}
   // Every row is rebound, which builds fresh child adapters from the new data.
   notifyDataSetChanged();

}
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.item_vehicletypeparent, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String vehicleCategoryName = vehicleCategories.get(position);
        holder.tv_vehicleCategoryName.setText(vehicleCategoryName);
        ArrayList<VehicleType> listOfVechileTypes = hashMap.get(vehicleCategoryName);
        // A new layout manager and child adapter are made on each bind, so a recycled row never
        // shows the types of the category it showed before.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        holder.recyclerView_vehicleTypes.setLayoutManager(linearLayoutManager);
        VehicleTypesChildAdapter vehicleCategoriesChildAdapter = new VehicleTypesChildAdapter(context, listOfVechileTypes,vehicleCategoryName);
        holder.recyclerView_vehicleTypes.setAdapter(vehicleCategoriesChildAdapter);
        // The listener is set on each newly created child adapter, so clicks in every nested list
        // reach onChildClicked below.
        vehicleCategoriesChildAdapter.setOnchildClicked(this);
    }

    @Override
    public int getItemCount() {
        return vehicleCategories.size();
    }

    @Override
    public void onChildClicked(String vehicleTypeName, String vehicleTypeId, double vehicleTypeSize, String vehicleTypeDescription,String parent) {
        if(onchildClicked!=null)
        {
            onchildClicked.onChildClicked(vehicleTypeName,vehicleTypeId,vehicleTypeSize,vehicleTypeDescription,parent);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicleCategoryName;
        RecyclerView recyclerView_vehicleTypes;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_vehicleCategoryName = (TextView) itemView.findViewById(R.id.tv_vehicleCategoryName);
            recyclerView_vehicleTypes = (RecyclerView) itemView.findViewById(R.id.recyclerView_vehicleTypes);

        }
    }
/**
 * This has the same signature as the child's interface but is a separate type, so callers
 * implement this one and register it through setOnchildClicked.
 */
public interface OnchildClicked
{
void onChildClicked(String vehicleTypeName,String vehicleTypeId,double vehicleTypeSize,String vehicleTypeDescription,String parent);
}
}
