/*
 * Shows idle-time records as rows with branch, origin, destination, registration number, idle
 * duration, IMEI, parking start and end times, and a last known location built from address parts.
 * Each bind first sets or clears every value view and then fills in what the IdleTime supplies, so
 * a recycled row shows only this record's values. A null item leaves the row as it was last bound.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.IdleTime;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.maps_models.Parking;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class IdealTimeListAdapter  extends RecyclerView.Adapter<IdealTimeListAdapter.ViewHolder> {
    private CurrencyShortener currencyShortener;
    Context context;
    ArrayList<IdleTime> activeVehicleArrayList;

    public IdealTimeListAdapter(Context context, ArrayList<IdleTime> activeVehicleArrayList) {
        this.context = context;
        this.activeVehicleArrayList = activeVehicleArrayList;
        currencyShortener = new CurrencyShortener();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ideal_time_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdleTime activeVehicle = activeVehicleArrayList.get(position);
        if (activeVehicle!=null){
            // Origin and destination fall back to empty text, and the drop count is hidden on
            // every bind.
            setWayPoints(activeVehicle,holder);
            holder.tv_branch.setText(activeVehicle.getBranch()!=null ? activeVehicle.getBranch() :"");
            // The other fields are cleared first, so a recycled row does not keep another
            // vehicle's values where this one has none.
            for (TextView tv : new TextView[]{holder.tv_vehicleNumber, holder.tv_idealTime, holder.tv_imei,
                    holder.tv_fromDateandTime, holder.tv_toDateAndTime, holder.tv_lastKnownLocation}) {
                tv.setText("");
            }
            if (activeVehicle.getRegistrationPermitNumber()!=null){
                holder.tv_vehicleNumber.setText(activeVehicle.getRegistrationPermitNumber());
            }
            if (activeVehicle.getDuration()!=null){
                holder.tv_idealTime.setText(activeVehicle.getDuration());
            }
            if (activeVehicle.getImei()!=null){
                holder.tv_imei.setText(activeVehicle.getImei());
            }

            // The parking's created time fills the "from" view and its modified time fills the
            // "to" view, both formatted by getTimeForTrip. A missing time stays blank because of
            // the clearing above.
            if (activeVehicle.getParking()!=null){
                Parking parking = activeVehicle.getParking();
                if (parking.getCreated()!=null){
                    holder.tv_fromDateandTime.setText(""+ DateTimeUtils.getTimeForTrip(parking.getCreated()));
                }
                if (parking.getModified()!=null){
                    holder.tv_toDateAndTime.setText(""+ DateTimeUtils.getTimeForTrip(parking.getModified()));
                }
            }
            if (activeVehicle.getLocationInfo()!=null){
                LocationInfo locationInfo = activeVehicle.getLocationInfo();
                // The location is joined in the order name, admin2, admin1, zip code, with null
                // parts skipped. The ", " separator is added only once the buffer has text. For
                // example, name null, admin2 "X", admin1 "Y" and zip null give "X, Y"; if all
                // parts are null the text is empty.
                StringBuffer stringBuffer = new StringBuffer();
                if (locationInfo.getName()!=null){
                    stringBuffer.append(locationInfo.getName());
                }
                if (locationInfo.getAdmin2Name()!=null){
                    if (stringBuffer.length()>0){
                        stringBuffer.append(", "+locationInfo.getAdmin2Name());
                    }else {
                        stringBuffer.append(locationInfo.getAdmin2Name());
                    }
                }
                if (locationInfo.getAdmin1Name()!=null){
                    if (stringBuffer.length()>0){
                        stringBuffer.append(", "+locationInfo.getAdmin1Name());
                    }else {
                        stringBuffer.append(locationInfo.getAdmin1Name());
                    }
                }
                if (locationInfo.getZipCode()!=null){
                    if (stringBuffer.length()>0){
                        stringBuffer.append(", "+locationInfo.getZipCode());
                    }else {
                        stringBuffer.append(locationInfo.getZipCode());
                    }
                }
                // Without a LocationInfo the location view keeps the empty text set above.
                holder.tv_lastKnownLocation.setText(stringBuffer.toString());
            }
        }
    }

    private void setWayPoints(IdleTime activeVehicle, ViewHolder holder) {
        holder.tv_origin.setText(activeVehicle.getOrigin()!=null ? activeVehicle.getOrigin():"");
        holder.tv_dropOff.setText(activeVehicle.getDestination()!=null ? activeVehicle.getDestination():"");
        // The drop count is hidden on every bind and nothing in this adapter shows it again.
        holder.tv_dropCount.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list the caller passed in, so adding to or removing from that
        // list changes what the adapter reports.
        return activeVehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_branch,tv_origin, tv_dropOff, tv_dropCount,tv_vehicleNumber, tv_imei,tv_idealTime,tv_fromDateandTime,tv_toDateAndTime,tv_lastKnownLocation;
        /**
         * The views are looked up once per inflated row and reused on every later bind of that
         * holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_branch = itemView.findViewById(R.id.tv_branch);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_dropOff = itemView.findViewById(R.id.tv_dropOff);
            tv_dropCount = itemView.findViewById(R.id.tv_dropCount);
            tv_vehicleNumber = itemView.findViewById(R.id.tv_vehicleNumber);
            tv_imei = itemView.findViewById(R.id.tv_imei);
            tv_idealTime = itemView.findViewById(R.id.tv_idealTime);
            tv_fromDateandTime = itemView.findViewById(R.id.tv_fromDateandTime);
            tv_toDateAndTime = itemView.findViewById(R.id.tv_toDateAndTime);
            tv_lastKnownLocation = itemView.findViewById(R.id.tv_lastKnownLocation);
        }
    }
}
