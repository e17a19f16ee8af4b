/*
 * Binds a list of drivers to rows that show each driver's name and an address built from the
 * driver's latest location, using ", " between the place name, admin2 and the state text from
 * ValidationUtils.statesData(admin1).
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
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

public class DriversAdapter extends RecyclerView.Adapter<DriversAdapter.ViewHolder> {

    private Context context;
    /**
     * Replaced in the constructor by the caller's list, which is held as is, not copied.
     */
    private ArrayList<Drivers> driversList = new ArrayList<>();


    public DriversAdapter(Context context, ArrayList<Drivers> driversList){
        this.context = context;
        this.driversList = driversList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.driver_trip_list,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions index straight into the list, which has no filtering.
        Drivers drivers = driversList.get(position);
        if(drivers != null) {

            // A null name shows "NA".
            if(drivers.getName()!=null) holder.name.setText(drivers.getName());
            else holder.name.setText("NA");

            // Without location info the address shows "NA".
            if(drivers.getLatestLocationIdObject()!=null && drivers.getLatestLocationIdObject().getLocationInfo()!=null)
            {
                String address = "";

                LatestLocationId latestLocationId = drivers.getLatestLocationIdObject();
                if(latestLocationId!=null && latestLocationId.getLocationInfo()!=null){
                    if(latestLocationId.getLocationInfo().getName()!=null)address = address+latestLocationId.getLocationInfo().getName();
                    if(latestLocationId.getLocationInfo().getAdmin2Name()!=null ){
                        // A comma is added only when the text so far is longer than one character:
                        // name "A" then admin2 "B" gives "AB", while name "Pune" then admin2 "B"
                        // gives "Pune, B".
                        if(address.length() > 1)address =address +", ";
                        address = address+latestLocationId.getLocationInfo().getAdmin2Name();
                    }

                    if(latestLocationId.getLocationInfo().getAdmin1Name()!=null ){
                        if(address.length() > 1)address =address +", ";
                        address = address+ ValidationUtils.statesData(latestLocationId.getLocationInfo().getAdmin1Name());
                    }

                    // An address of zero or one character shows "NA", like a missing location.
                    if (address.length() > 1) holder.address.setText(address);
                    else holder.address.setText("NA");
                }else{
                    holder.address.setText("NA");
                }
            }else{
                holder.address.setText("NA");
            }
        }
    }

    @Override
    public int getItemCount() {
        return driversList.size();
    }

    /**
     * Holds the name and address views looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name,address;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            address = itemView.findViewById(R.id.address);
        }
    }


    public interface deviceInterface{
        public void clickItem(String deviceID);
        public void endTrip(int pos);
    }
}
