/*
 * Binds ActiveVehicle rows into active_veh_item views: the vehicle name, a distance string and a
 * comma-joined last known location. The adapter keeps the caller's list reference, so getItemCount
 * reflects the list's current size. The owner must notify the adapter after changing that list.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.ActiveVehicle;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

public class ActiveVehicleAdapter extends RecyclerView.Adapter<ActiveVehicleAdapter.ViewHolder> {
    Context context;
    ArrayList<ActiveVehicle> activeVehicleArrayList;
    /**
     * Created once per adapter and reused for every bound row's distance text.
     */
    private CurrencyShortener currencyShortener;

    public ActiveVehicleAdapter(Context context, ArrayList<ActiveVehicle> activeVehicleArrayList) {
        this.context = context;
        this.activeVehicleArrayList = activeVehicleArrayList;
        currencyShortener = new CurrencyShortener();
    }

    @Override
    public ActiveVehicleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.active_veh_item, viewGroup, false);
        ViewHolder dataObjectHolder = new ViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveVehicle active_vehicle = activeVehicleArrayList.get(position);
        if (active_vehicle != null) {
            // Both text fields are blanked first because holders are recycled. Without this, a
            // vehicle with no name or location would show the previous row's values.
            holder.tv_vehicleNumber.setText("");
            holder.tv_lastKnownLocation.setText("");
            if (active_vehicle.getName() != null) {
                holder.tv_vehicleNumber.setText(active_vehicle.getName());
            }

           // The distance is set for every non-null item. The total distance goes through
           // ValidationUtils.getKms and then CurrencyShortener.shorten.
           String distanceTravelled = currencyShortener.shorten(ValidationUtils.getKms(active_vehicle.getTotalDistance()));
           holder.tv_distanceTravelled.setText(distanceTravelled);
            // The location text stays blank unless both the latest location id and its
            // LocationInfo are present.
            if (active_vehicle.getLatestLocationId() != null) {
                if (active_vehicle.getLatestLocationId().getLocationInfo() != null) {
                    LocationInfo locationinfo = active_vehicle.getLatestLocationId().getLocationInfo();
                    // Location parts are joined in the order name, admin2, admin1, with ", " only
                    // between present parts. Example: name "A", admin2 null and admin1 "C" give
                    // "A, C". Only admin1 "C" gives "C", and all null gives an empty string.
                    StringBuffer locationInfo = new StringBuffer();
                    if (locationinfo.getName() != null) {
                        locationInfo.append(locationinfo.getName());
                    }
                    if (locationinfo.getAdmin2Name() != null) {
                        if (locationInfo.length() > 0) {
                            locationInfo.append(", " + locationinfo.getAdmin2Name());
                        } else {
                            locationInfo.append(locationinfo.getAdmin2Name());

                        }
                    }
                    if (locationinfo.getAdmin1Name() != null) {
                        if (locationInfo.length() > 0) {
                            locationInfo.append(", " + locationinfo.getAdmin1Name());
                        } else {
                            locationInfo.append(locationinfo.getAdmin1Name());
                        }
                    }

                    holder.tv_lastKnownLocation.setText(locationInfo.toString());
                }
            }


        }
    }

    @Override
    public int getItemCount() {
        return activeVehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_vehicleNumber, tv_distanceTravelled, tv_avgSpeed, tv_remianingDistance, tv_lastKnownLocation;

        public ViewHolder(View view) {
            super(view);
            tv_vehicleNumber = (TextView) view.findViewById(R.id.tv_vehicleNumber);
            tv_distanceTravelled = (TextView) view.findViewById(R.id.tv_distanceTravelled);
            tv_avgSpeed = (TextView) view.findViewById(R.id.tv_avgSpeed);
            tv_remianingDistance = (TextView) view.findViewById(R.id.tv_remianingDistance);
            tv_lastKnownLocation = (TextView) view.findViewById(R.id.tv_lastKnownLocation);
        }
    }
}
