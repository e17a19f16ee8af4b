/*
 * Shows a list of vehicles, one tappable text row each, where each row's text is the formatted
 * registration number, plus the category name when there is one, in upper case. A tap is reported
 * as the row's adapter position through the callback registered with setVehiclleListCallBack, and
 * the listener maps that position back into its own list.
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
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so the count and the rows follow whatever the caller's list
     * holds.
     */
    ArrayList<Vehicle> vehicleArrayList;

    Context context;
    /**
     * Stays null until the setter is called; taps made before then are dropped.
     */
    VehiclleListCallBack vehiclleListCallBack;

    public void setVehiclleListCallBack(VehiclleListCallBack vehiclleListCallBack) {
        this.vehiclleListCallBack = vehiclleListCallBack;
    }

    public VehicleListAdapter(Context context, ArrayList<Vehicle> vehicleArrayList) {
        this.context=context;
        this.vehicleArrayList=vehicleArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.select_device_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Vehicle vehicle=vehicleArrayList.get(position);
        // Only vehicles with a non-null registration number have their row text set here.
        if(vehicle.getRegistrationPermitNumber()!=null){
            String veh_category_name="";
            String veh_registration_no= ValidationUtils.getRegistrationFormat(vehicle.getRegistrationPermitNumber());
            // For example, if getRegistrationFormat returns "ab 12" and the category is "Truck",
            // the row reads "AB 12 - TRUCK"; an empty or null category gives just "AB 12".
            if(vehicle.getVehCategoryName()!=null && !vehicle.getVehCategoryName().equalsIgnoreCase("")){
                veh_category_name=vehicle.getVehCategoryName();
                holder.tv_name.setText((veh_registration_no+" - "+veh_category_name).toUpperCase());
            }else {
                holder.tv_name.setText((veh_registration_no).toUpperCase());
            }
        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name=(TextView)itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is unbound or
                    // the data is being changed, so such taps are ignored rather than passed on as
                    // an invalid index.
                    if(getAdapterPosition()>-1)
                    {
                        if(vehiclleListCallBack!=null)
                        {
                            vehiclleListCallBack.onVehicleSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }
    /**
     * Receives only the position, so the listener must index the same list it gave to this
     * adapter.
     */
    public interface VehiclleListCallBack
    {
        void onVehicleSelected(int pos);
    }
}
