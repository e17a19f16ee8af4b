/*
 * Binds ETACount records to rows of the delay list: branch, vehicle registration, trip id, origin
 * and destination, start time, expected ETA, revised ETA and variance. It inflates eta_delay_item
 * and fills the expected field from eta_estimated and the arrival field from eta_actual, and each
 * holder relabels that arrival field as "Revised ETA". Every field gets an explicit value on both
 * branches of its null check, so a recycled row is always fully overwritten when its record is
 * non-null. Times go through DateTimeUtils.getTimeForTrip, and variance falls back to "--".
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.ETACount;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class ETADelayListAdapter extends RecyclerView.Adapter<ETADelayListAdapter.ViewHolder> {

    ArrayList<ETACount> tripTransitArrayList ;
    Context context;
    String type;

    public ETADelayListAdapter(Context context, ArrayList<ETACount> tripTransitArrayList, String type) {
        this.context = context;
        this.tripTransitArrayList = tripTransitArrayList;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.eta_delay_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows whose record is null are left showing whatever they were last bound to.
        ETACount tripTransit = tripTransitArrayList.get(position);
        if (tripTransit!=null){

            // Endpoints are written and the drop count hidden before the per-trip fields.
            setWayPoints(tripTransit, holder);

            // A null branch is shown as "NA".
            String con_name = tripTransit.getBranch() != null ? tripTransit.getBranch() : "NA";
            holder.tv_branch.setText(con_name);

            // Vehicle registration, or empty text when it is missing, so that a reused row does
            // not keep an old plate number.
            if (tripTransit.getRegistrationPermitNumber() != null){
                String vehicleNo = tripTransit.getRegistrationPermitNumber();
                holder.tvVehicleNumber.setText(vehicleNo);
            } else {
                holder.tvVehicleNumber.setText("");
            }

            // A null trip id becomes an empty string.
            String tripId = tripTransit.getTripId() != null ? tripTransit.getTripId() : "";
            holder.tvTripId.setText(tripId);

            // The start time is formatted by getTimeForTrip, with empty text when it is absent.
            if (tripTransit.getTime_start() != null){
                String start = "" + DateTimeUtils.getTimeForTrip(tripTransit.getTime_start());
                holder.tvTripStartDateTime.setText(start);
            } else {
                holder.tvTripStartDateTime.setText("");
            }

            // The expected field shows eta_estimated here, whereas the ETA count list puts
            // eta_actual in the same field.
            if (tripTransit.getEta_estimated() != null){
                String eta = "" + DateTimeUtils.getTimeForTrip(tripTransit.getEta_estimated());
                holder.tvExpectedETA.setText(eta);
            } else {
                holder.tvExpectedETA.setText("");
            }

            // eta_actual goes into the arrival field, which appears under the "Revised ETA" label
            // set in the holder.
            if (tripTransit.getEta_actual() != null){
                String arrivedAt = "" + DateTimeUtils.getTimeForTrip(tripTransit.getEta_actual());
                holder.tvArrivalDataTime.setText(arrivedAt);
            } else {
                holder.tvArrivalDataTime.setText("");
            }

            // A missing variance shows "--" rather than a blank field.
            String variance = tripTransit.getVariance() != null ? tripTransit.getVariance() : "--";
            holder.tvVariance.setText(variance);

        }

    }

    /**
     * Sets origin and destination, empty when null, and always hides the drop count view.
     */
    private void setWayPoints(ETACount tripTransit, ViewHolder holder) {
        String origin = tripTransit.getOrigin() != null ? tripTransit.getOrigin() : "";
        holder.tv_origin.setText(origin);

        String dropOff = tripTransit.getDestination() != null ? tripTransit.getDestination() : "";
        holder.tv_dropOff.setText(dropOff);

        holder.tv_dropCount.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return tripTransitArrayList.size();
    }

    /**
     * Caches the row's views once per holder; the phone-location and item LinearLayouts and the
     * two label views are looked up but not changed by this adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_origin, tv_dropOff, tv_dropCount, tv_branch;
        LinearLayout linear_layout_phone_location, tripItemLayout;
        TextView tv_label1, tvVehicleNumber;

        TextView tv_label2, tvTripId;

        TextView tvTripStartDateTime, tvExpectedETA, tvArrivalDateLabel, tvArrivalDataTime, tvVariance;

        public ViewHolder(View view) {
            super(view);
            tv_origin = (TextView)view.findViewById(R.id.tv_origin);
            tv_dropOff = (TextView)view.findViewById(R.id.tv_dropOff);
            tv_dropCount = (TextView)view.findViewById(R.id.tv_dropCount);
            tv_branch = (TextView)view.findViewById(R.id.tv_branch);

            tripItemLayout = (LinearLayout) view.findViewById(R.id.tripItemLayout);
            linear_layout_phone_location = (LinearLayout) view.findViewById(R.id.linear_layout_phone_location);
            tv_label1 = (TextView)view.findViewById(R.id.tv_label1);
            tvVehicleNumber = (TextView)view.findViewById(R.id.tvVehicleNumber);

            tv_label2 = (TextView)view.findViewById(R.id.tv_label2);
            tvTripId = (TextView)view.findViewById(R.id.tvTripId);

            tvTripStartDateTime = (TextView)view.findViewById(R.id.tvTripStartDateTime);
            tvExpectedETA = (TextView)view.findViewById(R.id.tvExpectedETA);
            tvArrivalDateLabel = (TextView)view.findViewById(R.id.tvArrivalDateLabel);
            // The label is the same for every row, so it is set once when the holder is created
            // rather than on each bind.
            tvArrivalDateLabel.setText("Revised ETA");
            tvArrivalDataTime = (TextView)view.findViewById(R.id.tvArrivalDataTime);
            tvVariance = (TextView)view.findViewById(R.id.tvVariance);
        }
    }
}
