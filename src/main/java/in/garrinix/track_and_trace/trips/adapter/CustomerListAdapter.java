/*
 * Lists customers by name using the select_device_item row layout and reports a tapped row's
 * position through an optional listener. The listener resolves the position against the list it
 * passed in.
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
import in.garrinix.track_and_trace.trips.model.Customer;

import java.util.ArrayList;

public class CustomerListAdapter extends RecyclerView.Adapter<CustomerListAdapter.ViewHolder> {
    /**
     * Shared customer list read on every bind. Both entries and names may be null; those are
     * skipped when binding.
     */
    ArrayList<Customer>vehicleArrayList;
    Context context;
    /**
     * Holds a CustomerListener. It can be set or replaced at any time, because taps read it when
     * they happen.
     */
    CustomerListener vehiclleListCallBack;

    public void setVehiclleListCallBack(CustomerListener vehiclleListCallBack) {
        this.vehiclleListCallBack = vehiclleListCallBack;
    }

    public CustomerListAdapter(Context context, ArrayList<Customer> vehicleArrayList){
        this.context=context;
        this.vehicleArrayList=vehicleArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View view = inflater.inflate(R.layout.select_device_item, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        Customer singleList = vehicleArrayList.get(position);
        if (singleList != null) {
            if (singleList.getCustomerName() != null) {
                holder.tv_name.setText(singleList.getCustomerName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are dropped when the holder has no adapter position (-1, for example
                    // during removal) or when no listener is registered.
                    if (getAdapterPosition() > -1 && vehiclleListCallBack != null){
                        vehiclleListCallBack.onCustomerSelected(getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * selectedPosition is a non-negative adapter position into the customer list.
     */
    public interface CustomerListener{
        public void onCustomerSelected(int selectedPosition);
    }
}
