/*
 * Shows a searchable list of devices, one card per value in a string-keyed map, and reports taps
 * to a callback with the device's IMEI. Row positions come from the filtered map's key set turned
 * into an array on each bind, so row order is that map's iteration order. Filtering sets the
 * filtered map to either the full map (empty query) or a new HashMap of matches on name or IMEI,
 * then refreshes every row. Each card's status badge, trip button, address and "Since ..." text
 * come from the device's flags and its latest location, compared against the caller-supplied today
 * and yesterday strings.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.AdminDevice;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DeviceListAdminAdapter extends RecyclerView.Adapter<DeviceListAdminAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The full device map, read by performFiltering and never replaced by a filter.
     */
    Map<String,AdminDevice> deviceList;
    /**
     * Starts as the same map object as deviceList; publishResults swaps it, and both getItemCount
     * and onBindViewHolder read only this one.
     */
    Map<String,AdminDevice> deviceListFilterd;
    deviceInterface callBack;

    /**
     * Compared case-insensitively with DateTimeUtils.getDateString output, so they must be in that
     * method's format to ever match.
     */
    String today,yesterDay;

    /**
     * The adapter keeps the caller's map itself in both fields rather than a copy of it.
     */
    public DeviceListAdminAdapter(Context context, deviceInterface callBack, Map<String,AdminDevice> deviceList, String  today,String yesterDay){
        this.context = context;
        this.deviceList = deviceList;
        this.deviceListFilterd = deviceList;
        this.callBack = callBack;
        this.yesterDay = yesterDay;
        this.today = today;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.device_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position i is the i-th key of the filtered map's key set, built fresh on each bind;
        // getItemCount counts the same map, so the index stays in range.
        Object[] keys = deviceListFilterd.keySet().toArray();
        String key = (String) keys[position];
        AdminDevice device = deviceListFilterd.get(key);
        if(device != null) {

            // Set again on every bind so a recycled holder reports the IMEI of the device it now
            // shows.
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.clickItem(device.getImei());
                }
            });
            holder.deviceId.setText(device.getName());

            // The first matching flag wins: a device that is both parked and moving shows as
            // Parked.
            if(device.isParked()){

                holder.status.setBackgroundResource(R.drawable.orange_background);
                holder.status.setText("Parked");
                holder.tv_date.setVisibility(View.VISIBLE);

                // INVISIBLE keeps the button's space, so rows with and without a trip keep the
                // same layout.
                if(device.isInTrip()) holder.tripButton.setVisibility(View.VISIBLE);
                else holder.tripButton.setVisibility(View.INVISIBLE);

            }
            else if(device.isMoving()){
                holder.status.setBackgroundResource(R.drawable.active_background);
                holder.status.setText("Moving");
                // Moving rows drop the date line entirely, while parked and inactive rows show it.
                holder.tv_date.setVisibility(View.GONE);

                if(device.isInTrip()) holder.tripButton.setVisibility(View.VISIBLE);
                else holder.tripButton.setVisibility(View.INVISIBLE);
            }
            else if(device.isInactive()){
                holder.status.setBackgroundResource(R.drawable.gray_background);
                holder.status.setText("InActive");
                holder.tv_date.setVisibility(View.VISIBLE);
                holder.tripButton.setVisibility(View.INVISIBLE);
            }

            LatestLocationId latestLocationId = device.getLatestLocationId();
            String address = "";
            // The IMEI shown comes from the latest location object, not from device.getImei() as
            // used for taps and search.
            if(latestLocationId!=null && device.getLatestLocationId().getImei()!=null) {
                holder.ime_number.setText("IMEI: "+device.getLatestLocationId().getImei());
            }else{
                holder.ime_number.setText("NA");
            }

            // Parts are the place name, then " " and admin2, then ", " and statesData(admin1). With
            // name "AB" and no admin2, the length is 2, so no comma is added and the result is "AB"
            // plus statesData(admin1).
            if(device.getLatestLocationId()!=null && device.getLatestLocationId().getLocationInfo()!=null){
                if(device.getLatestLocationId().getLocationInfo().getName()!=null)address = address+device.getLatestLocationId().getLocationInfo().getName();
                if(device.getLatestLocationId().getLocationInfo().getAdmin2Name()!=null)address = address+" "+device.getLatestLocationId().getLocationInfo().getAdmin2Name();
                if(device.getLatestLocationId().getLocationInfo().getAdmin1Name()!=null) {
                    if (address.length() > 2) address = address + ", ";
                    address = address+ ValidationUtils.statesData(device.getLatestLocationId().getLocationInfo().getAdmin1Name());
                }

                // A result of zero or one character counts as no address and shows "No Location
                // yet".
                if (address.length() > 1) holder.address.setText(address);
                else holder.address.setText("No Location yet");
            }else{
                holder.address.setText("No Location yet");
            }

            // Any exception while parsing or formatting the timestamp is caught and printed so
            // binding goes on; tv_date then keeps the text it already had.
            try {

                if (device.getLatestLocationId()!=null && device.getLatestLocationId().getCreated()!=null) {
                    Date deviceLatestLocationCreationDate = DateTimeUtils.parseDate(device.getLatestLocationId().getCreated());

                    String dateString = DateTimeUtils.getDateString(deviceLatestLocationCreationDate);
                    // If the location's formatted date equals today the row reads "Since Today at
                    // " plus the time; the same for yesterday; any older date shows only "Since "
                    // plus the date string.
                    if (dateString.equalsIgnoreCase(today)) {
                        String timeString = DateTimeUtils.getTimeString(deviceLatestLocationCreationDate);
                        Log.d("today-" + position, timeString);
                        holder.tv_date.setText("Since Today at " + timeString);
                    } else if (dateString.equalsIgnoreCase(yesterDay)) {
                        String timeString = DateTimeUtils.getTimeString(deviceLatestLocationCreationDate);
                        Log.d("yesterday-" + position, timeString);
                        holder.tv_date.setText("Since Yesterday at " + timeString);
                    } else {
                        Log.d("since-" + position, dateString);
                        holder.tv_date.setText("Since " + dateString);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public Filter getFilter() {
        // Per the Filter contract, performFiltering runs on a worker thread and publishResults on
        // the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString();
                Map<String,AdminDevice> filtered;
                if(filterString.isEmpty()){
                    // An empty query restores the full map itself, not a copy.
                    filtered= deviceList;
                }else {
                    HashMap<String,AdminDevice> tempFilteredList = new HashMap<>();
                    Collection<AdminDevice> adminDevices = deviceList.values(); // Retrieves value of all keys in a map

                    for (AdminDevice device : adminDevices){
                        // The name is matched case-insensitively, but the IMEI must contain the
                        // raw query exactly; "ab" matches the name "AB-1" yet matches an IMEI only
                        // where those exact characters appear.
                        if(device.getName().toLowerCase().contains(filterString.toLowerCase()) ||
                        device.getImei().contains(constraint)) {
                            // Matches are keyed by get_id(), so two devices with the same id leave
                            // only the last one seen.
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
                deviceListFilterd =  (HashMap<String,AdminDevice>) results.values;
                // A full refresh is used because every key's position in the key array can change
                // after filtering.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return deviceListFilterd.size();
    }

    /**
     * Looks up each row view once when the row is inflated, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView deviceId,address,ime_number;
        Button status,tripButton;
        TextView tv_date;
        ImageView map_view;
        LinearLayout main_layout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            deviceId = itemView.findViewById(R.id.deviceName);
            ime_number = itemView.findViewById(R.id.ime_number);
            address = itemView.findViewById(R.id.address);
            map_view  = itemView.findViewById(R.id.map_view);
            status = itemView.findViewById(R.id.status);
            tripButton = itemView.findViewById(R.id.tripButton);
            main_layout = itemView.findViewById(R.id.main_layout);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }


    /**
     * Receives the IMEI of the tapped device, passed as deviceID.
     */
    public interface deviceInterface{
        public void clickItem(String deviceID);
    }
}
