/*
 * Binds DistCount records to rows of trip details: branch, trip id, vehicle registration, origin
 * and destination, last known location, start and end times, status and travelled distance. Each
 * bind of a non-null record writes every text field, using an empty string or "NA" when a value is
 * null, so a recycled row never keeps another record's text. Start and end times are formatted
 * through DateTimeUtils.getTimeForTripNewLine. A JSONObject set through setJsonObject feeds
 * getDistanceTravelled, which turns a raw value into a rounded, shortened figure; the bound
 * distance text instead comes straight from the record.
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
import in.garrinix.track_and_trace.dashboard.model.DistCount;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DistCountAdapter extends RecyclerView.Adapter<DistCountAdapter.ViewHolder> {

    ArrayList<DistCount> tripTransitArrayList;
    Context context;
    /**
     * Maps IMEI strings to raw distance values for getDistanceTravelled; it stays null until
     * setJsonObject is called, in which case every lookup yields an empty string.
     */
    JSONObject jsonObject;

    public DistCountAdapter(Context context, ArrayList<DistCount> tripTransitArrayList) {
        this.context = context;
        this.tripTransitArrayList = tripTransitArrayList;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dist_count_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DistCount tripTransit = tripTransitArrayList.get(position);
        // A null entry in the list leaves the row's views untouched.
        if (tripTransit != null) {

            // Endpoints are filled first and the drop count is hidden; the rest of the row
            // follows.
            setWayPoints(tripTransit, holder);

            // A missing branch shows "NA" rather than a blank field.
            String con_name = tripTransit.getBranch() != null ? tripTransit.getBranch() : "NA";
            holder.tv_branch.setText(con_name);

            if (tripTransit.gettId() != null) {
                holder.tv_tripId.setText(tripTransit.gettId());
            } else {
                holder.tv_tripId.setText("");
            }

            if (tripTransit.getRegistrationPermitNumber() != null) {
                holder.tv_vehicleNumber.setText(tripTransit.getRegistrationPermitNumber());
            } else {
                holder.tv_vehicleNumber.setText("");
            }

            if (tripTransit.getLastLocation() != null){
                holder.tv_lastKnownLocation.setText(tripTransit.getLastLocation());
            } else {
                holder.tv_lastKnownLocation.setText("");
            }

            if (tripTransit.getStartTime() != null) {
                // The "" + prefix converts the formatter's result to a String; the start and end
                // fields share the same formatter, which is designed to spread the time over more
                // than one line.
                String arrivalDate = "" + DateTimeUtils.getTimeForTripNewLine(tripTransit.getStartTime());
                holder.tv_startDate.setText(arrivalDate);
            } else {
                holder.tv_startDate.setText("");
            }

            if (tripTransit.getEndTime() != null) {
                String arrivalDate = "" + DateTimeUtils.getTimeForTripNewLine(tripTransit.getEndTime());
                holder.tv_endDate.setText(arrivalDate);
            } else {
                holder.tv_endDate.setText("");
            }

            if (tripTransit.getStatus() != null) {
                holder.tv_status.setText(tripTransit.getStatus());
            } else {
                holder.tv_status.setText("");
            }

            // The distance string is shown exactly as the record holds it, with no rounding or
            // unit change; TextView.setText with null shows an empty field.
            String distance = tripTransit.getDistance();
            holder.tv_distanceTravelled.setText(distance);
        }

    }

    /**
     * Fills origin and destination, using empty text when either is null, and always hides the
     * drop count view for this list.
     */
    private void setWayPoints(DistCount tripTransit, ViewHolder holder) {
        String origin = tripTransit.getOrigin() != null ? tripTransit.getOrigin() : "";
        holder.tv_origin.setText(origin);

        String dropOff = tripTransit.getDestination() != null ? tripTransit.getDestination() : "";
        holder.tv_dropOff.setText(dropOff);

        holder.tv_dropCount.setVisibility(View.GONE);
    }

    /**
     * Reads the value stored under imei, divides it by 1000, rounds to the nearest whole number
     * and formats that with CurrencyShortener. For example "12345" gives 12.345, which rounds to
     * 12 before formatting. A null JSONObject, a missing key or a JSONException leaves the result
     * empty, and an empty result is returned unchanged. A value that is not a number makes
     * Double.parseDouble throw NumberFormatException out of this method.
     */
    String getDistanceTravelled(String imei) {
        String distance = "";
        if (jsonObject != null && jsonObject.has(imei)) {
            try {
                distance = jsonObject.getString(imei);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (distance != null && !distance.equalsIgnoreCase("")) {
            distance = CurrencyShortener.format(Math.round(Double.parseDouble(distance) / 1000));
        }
        return distance;
    }

    @Override
    public int getItemCount() {
        return tripTransitArrayList.size();
    }

    /**
     * Looks up every row view once when the holder is created, so each bind only sets text and
     * visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_origin, tv_dropOff, tv_dropCount, tv_branch;
        TextView tv_tripId, tv_vehicleNumber, tv_status, tv_distanceTravelled, tv_startDate, tv_endDate, tv_lastKnownLocation;

        public ViewHolder(View view) {
            super(view);
            tv_origin = (TextView) view.findViewById(R.id.tv_origin);
            tv_dropOff = (TextView) view.findViewById(R.id.tv_dropOff);
            tv_dropCount = (TextView) view.findViewById(R.id.tv_dropCount);
            tv_branch = (TextView) view.findViewById(R.id.tv_branch);

            tv_tripId = (TextView) view.findViewById(R.id.tv_tripId);
            tv_vehicleNumber = (TextView) view.findViewById(R.id.tv_vehicleNumber);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_distanceTravelled = (TextView) view.findViewById(R.id.tv_distanceTravelled);

            tv_startDate = (TextView) view.findViewById(R.id.tv_startDate);
            tv_endDate = (TextView) view.findViewById(R.id.tv_endDate);
            tv_lastKnownLocation = (TextView)view.findViewById(R.id.tv_lastKnownLocation);
        }
    }
}
