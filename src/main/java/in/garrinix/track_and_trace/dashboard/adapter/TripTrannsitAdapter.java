/*
 * Shows one row per TripTransit entry, with trip id, vehicle, origin, destination, variance,
 * driver, transporter and last location. The type string chosen at construction switches two
 * columns: for "lessTransitTime" they hold expected transit time and trip end time, otherwise they
 * are relabelled and hold trip and travelled distance in kilometres. Durations are turned into
 * text by getTime, which joins the non-zero day, hour and minute parts of a DayHourMin.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.DayHourMin;
import in.garrinix.track_and_trace.dashboard.model.TripTransit;

import java.util.ArrayList;

public class TripTrannsitAdapter extends RecyclerView.Adapter<TripTrannsitAdapter.ViewHolder> {

    Context context;
    ArrayList<TripTransit> tripTransitArrayList;
    /**
     * Must be non-null because every bind calls equalsIgnoreCase on it.
     */
    String type;

    public TripTrannsitAdapter(Context context, ArrayList<TripTransit> tripTransitArrayList, String type) {
        this.context = context;
        this.tripTransitArrayList = tripTransitArrayList;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.trip_transit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TripTransit tripTransit = tripTransitArrayList.get(position);
        // Each field is set only when its value is present. A missing value leaves the text
        // empty.
        for (TextView tv : new TextView[]{holder.tv_tripId, holder.tv_vehicleNumber, holder.tv_origin, holder.tv_destination,
                holder.tv_expectedTransitTime, holder.tv_tripEndTime, holder.tv_variance, holder.tv_driver,
                holder.tv_transporterName, holder.tv_lastKnownLocation}) {
            tv.setText("");
        }
        if (tripTransit != null) {
            if (tripTransit.getTripId() != null) {
                holder.tv_tripId.setText(tripTransit.getTripId());
            }
            // The vehicle column shows the vehicle object's id, and only when both the object and
            // the id are present.
            if (tripTransit.getVehicleIdObject() != null && tripTransit.getVehicleIdObject().get_id() != null) {
                holder.tv_vehicleNumber.setText(tripTransit.getVehicleIdObject().get_id());
            }
            if (tripTransit.getOrigin() != null) {
                holder.tv_origin.setText(tripTransit.getOrigin());
            }
            if (tripTransit.getDestination() != null) {
                holder.tv_destination.setText(tripTransit.getDestination());
            }
            // A variance object takes priority and is shown as a duration; only without it is the
            // variance string used, with " Kms" appended.
            if (tripTransit.getVarianceObject() != null) {
                String time = getTime(tripTransit.getVarianceObject()) ;
                holder.tv_variance.setText(time);
            }
            else if(tripTransit.getVarianceString()!=null){
                holder.tv_variance.setText(tripTransit.getVarianceString()+" Kms");
            }
            if(tripTransit.getDriverDetails()!=null){
                String name = tripTransit.getDriverDetails().getName();
                String phoneNumber = tripTransit.getDriverDetails().getPhoneNumber();
                // Name and phone go on two lines of the same view.
                holder.tv_driver.setText(name+"\n"+phoneNumber);
            }
            if(tripTransit.getTranspoterName()!=null){
                holder.tv_transporterName.setText(tripTransit.getTranspoterName());
            }
            if(tripTransit.getLastLocation()!=null){
                holder.tv_lastKnownLocation.setText(tripTransit.getLastLocation());
            }
            // The match is case-insensitive, so "LESSTRANSITTIME" also selects the transit-time
            // branch.
            if(!type.equalsIgnoreCase("lessTransitTime")){
                // The labels are changed only in this branch; the transit-time branch leaves them
                // with the layout's or an earlier bind's text.
                holder.tv_label1.setText("Trip Distance");
                holder.tv_label2.setText("Travelled Distance");
                if(tripTransit.getTotalDistance()!=null){
                    // The transit-time views are reused to show distances here, for example 120
                    // becomes "120 Kms".
                    holder.tv_expectedTransitTime.setText(tripTransit.getTotalDistance()+" Kms");
                }
                if(tripTransit.getTravelledDistance()!=null){
                    holder.tv_tripEndTime.setText(tripTransit.getTravelledDistance()+" Kms");
                }
            }
            else{
                if (tripTransit.getExpTransitTime() != null) {
                    String time = getTime(tripTransit.getExpTransitTime());
                    holder.tv_expectedTransitTime.setText(time);
                }
                if (tripTransit.getTripEndTime() != null) {
                    String time = getTime(tripTransit.getTripEndTime());
                    holder.tv_tripEndTime.setText(time);
                }
            }
        }
    }

    /**
     * Builds a duration such as "1 day 2 hrs" from day 1, hour 2, minute 0; parts at zero or below
     * are left out, a value of exactly 1 takes the singular unit, and a null object or all-zero
     * parts give "".
     */
    String getTime(DayHourMin varianceObject){
        StringBuffer buffer = new StringBuffer();
        if(varianceObject!=null){
            String day = "";
            String hour = "";
            String mins = "";
            if (varianceObject.getDay() > 0) {
                if (varianceObject.getDay() == 1) {
                    day = varianceObject.getDay() + " day";
                } else if (varianceObject.getDay() > 1) {
                    day = varianceObject.getDay() + " days";
                }
            }
            if (varianceObject.getHour() > 0) {
                if (varianceObject.getHour() == 1) {
                    hour = varianceObject.getHour() + " hr";
                } else if (varianceObject.getHour() > 1) {
                    hour = varianceObject.getHour() + " hrs";
                }
            }
            if (varianceObject.getMin() > 0) {
                if (varianceObject.getMin() == 1) {
                    mins = varianceObject.getMin() + " min";
                } else if (varianceObject.getMin() > 1) {
                    mins = varianceObject.getMin() + " mins";
                }
            }
            if (!day.equalsIgnoreCase("")) {
                buffer.append(day);
            }
            if (!hour.equalsIgnoreCase("")) {
                // A space goes before a part only when something is already in the buffer, so hour
                // 0 with minute 5 gives "5 mins" with no leading space.
                if (buffer.length() > 0) {
                    buffer.append(" " + hour);
                } else {
                    buffer.append(hour);
                }
            }
            if (!mins.equalsIgnoreCase("")) {
                if (buffer.length() > 0) {
                    buffer.append(" " + mins);
                } else {
                    buffer.append(mins);
                }
            }
        }

        return buffer.toString();
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly; the list must be non-null.
        return tripTransitArrayList.size();

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tripId, tv_vehicleNumber, tv_origin, tv_destination, tv_expectedTransitTime, tv_tripEndTime, tv_variance, tv_driver,
                tv_transporterName, tv_lastKnownLocation,tv_label1, tv_label2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_tripId = itemView.findViewById(R.id.tv_tripId);
            tv_vehicleNumber = itemView.findViewById(R.id.tv_vehicleNumber);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_destination = itemView.findViewById(R.id.tv_destination);
            tv_expectedTransitTime = itemView.findViewById(R.id.tv_expectedTransitTime);
            tv_tripEndTime = itemView.findViewById(R.id.tv_tripEndTime);
            tv_variance = itemView.findViewById(R.id.tv_variance);
            tv_driver = itemView.findViewById(R.id.tv_driver);
            tv_transporterName = itemView.findViewById(R.id.tv_transporterName);
            tv_lastKnownLocation = itemView.findViewById(R.id.tv_lastKnownLocation);
            tv_label1 = itemView.findViewById(R.id.tv_label1);
            tv_label2 = itemView.findViewById(R.id.tv_label2);
        }
    }
}
