/*
 * Lists attached drivers so the user can pick one, showing each driver's name and a comma-joined
 * line of phone numbers. onBindViewHolder sets the name and then calls setPhoneNumbers, which
 * clears the phone text and rebuilds it on every bind. A row tap reports the row's position
 * through VehiclleListCallBack, but only when the position is valid and a callback has been set.
 * The driver list belongs to the caller and is read directly by index.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.DriverPhones;

import java.util.ArrayList;

public class SelectDriverListAdapter extends RecyclerView.Adapter<SelectDriverListAdapter.ViewHolder>
{
    Context context;
    /**
     * Holds AttachedDrivers entries; this is the caller's list, used as it is.
     */
    ArrayList<AttachedDrivers> vehicleArrayList;
    VehiclleListCallBack vehiclleListCallBack;

    public void setVehiclleListCallBack(VehiclleListCallBack vehiclleListCallBack)
    {
        this.vehiclleListCallBack = vehiclleListCallBack;
    }

    /**
     * Called only with a valid row position, never -1, after a driver row is tapped.
     */
    public interface VehiclleListCallBack{
        void onVehicleSelected(int adapterPosition);
    }

    public SelectDriverListAdapter(Context context, ArrayList<AttachedDrivers> vehicleArrayList) {
        this.context = context;
        this.vehicleArrayList = vehicleArrayList;
    }

    @NonNull
    @Override
    public SelectDriverListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.select_driver_item, parent,false );

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDriverListAdapter.ViewHolder holder, int position)
    {
        // A null name skips setText, so the name view keeps the text it held before.
        AttachedDrivers vehicleList = vehicleArrayList.get(position);
        if(vehicleList.getName() != null)
        {
            holder.tv_name.setText(vehicleList.getName());
        }

        // Phones are filled after the name. setPhoneNumbers leaves the phone text empty for a null
        // or empty phone list.
        setPhoneNumbers(vehicleList,holder);
    }

    private void setPhoneNumbers(AttachedDrivers vehicleList, ViewHolder holder)
    {
        // Clearing the text first means a recycled row with no numbers shows nothing rather than
        // the previous driver's numbers.
        holder.tv_phoneNumbers.setText("");
        if(vehicleList != null && vehicleList.getPhones() != null && vehicleList.getPhones().size() > 0)
        {
            ArrayList<DriverPhones> phoneLIst = vehicleList.getPhones();

            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i< phoneLIst.size(); i++)
            {
                DriverPhones phones = phoneLIst.get(i);

                // A comma is added only once the buffer holds something. For example, numbers
                // "111" and "222" give "111,222", and a null first entry is skipped without
                // leaving a leading comma.
                if(stringBuffer.length() > 0)
                {
                    stringBuffer.append(",");
                }
                if(phones.getNumber() != null)
                {
                    stringBuffer.append(phones.getNumber());
                }
            }

            // If every number was null, the phone text view stays empty.
            if(stringBuffer.length() > 0)
            {
                holder.tv_phoneNumbers.setText(stringBuffer.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatTextView tv_name;
        TextView tv_phoneNumbers;
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phoneNumbers = itemView.findViewById(R.id.tv_phoneNumbers);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is
                    // being removed or before it is laid out; such taps are dropped.
                    if(getAdapterPosition() > -1)
                    {
                        if(vehiclleListCallBack != null)
                        {
                            vehiclleListCallBack.onVehicleSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }
}
