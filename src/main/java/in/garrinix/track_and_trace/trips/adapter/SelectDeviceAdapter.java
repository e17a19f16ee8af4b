/*
 * Lists devices by name so the user can pick one, with each row using the select_device_item
 * layout. Each name comes from the DeviceId inside a Devices entry. Tapping anywhere on a row
 * sends that row's position to DeviceListCallBack, and the receiver uses the position to look up
 * the device in its own list. The list is the caller's own and is read again on every bind and
 * count.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.DeviceId;
import in.garrinix.track_and_trace.maps_models.Devices;

import java.util.ArrayList;

public class SelectDeviceAdapter extends RecyclerView.Adapter<SelectDeviceAdapter.ViewHolder>
{
    Context context;
    ArrayList<Devices> devicesArrayList;
    DeviceListCallBack deviceListCallBack;
    /**
     * Optional; row taps do nothing until a callback is set.
     */
    public void setDeviceListCallBack(DeviceListCallBack deviceListCallBack) {
        this.deviceListCallBack = deviceListCallBack;
    }
    public interface DeviceListCallBack{
        /**
         * The position indexes the list that was passed to the constructor, read at the moment of
         * the tap.
         */
        void onDeviceSelected(int adapterPosition);
    }

    public SelectDeviceAdapter(Context context, ArrayList<Devices> devicesArrayList) {
        this.context = context;
        this.devicesArrayList = devicesArrayList;
    }

    @NonNull
    @Override
    public SelectDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.select_device_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDeviceAdapter.ViewHolder holder, int position)
    {
        // A row whose entry has no DeviceId, or whose DeviceId has no name, skips setText and
        // keeps the view's current text.
        DeviceId deviceList = devicesArrayList.get(position).getDeviceId();
        if(deviceList != null)
        {
            if(deviceList.getName() != null)
            {
                holder.tv_name.setText(deviceList.getName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return devicesArrayList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder
    {
        AppCompatTextView tv_name;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

            // The listener is on the whole row rather than the name, so a tap anywhere on the item
            // selects it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(deviceListCallBack != null)
                    {
                        deviceListCallBack.onDeviceSelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
