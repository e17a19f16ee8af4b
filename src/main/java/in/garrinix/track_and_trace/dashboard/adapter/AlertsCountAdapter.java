/*
 * Binds AlertsCount rows into alerts_count_item views showing trip, vehicle, route, branch, driver
 * and dates. One of two optional sections is added, chosen by the type string given at
 * construction. A type equal to "Distance", ignoring case, shows travelled and remaining
 * kilometres, and "Geofence" shows entry and exit times. Dates are formatted by
 * DateTimeUtils.getTimeForTripNewLine. Missing values show "--", an empty string or "NA",
 * depending on the field. The list is held by reference, so its owner must notify the adapter
 * after changing it.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.AlertsCount;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class AlertsCountAdapter extends RecyclerView.Adapter<AlertsCountAdapter.ViewHolder> {
    Context context;
    ArrayList<AlertsCount> tripTransitArrayList;
    /**
     * Compared case-insensitively on every bind. It must be non-null, since equalsIgnoreCase is
     * called on it.
     */
    String type;

    public AlertsCountAdapter(Context context, ArrayList<AlertsCount> tripTransitArrayList, String type) {
        this.context = context;
        this.tripTransitArrayList = tripTransitArrayList;
        this.type = type;
    }

    @Override
    public AlertsCountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alerts_count_item, viewGroup, false);
        ViewHolder dataObjectHolder = new ViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AlertsCount alertsCount = tripTransitArrayList.get(position);
        if (alertsCount != null) {
            // Route fields are set first, and setWayPoints also hides the drop count for every
            // row.
            setWayPoints(alertsCount, holder);

            // A missing branch reads "NA", while a missing trip id or vehicle number is blanked.
            holder.tv_branch.setText(alertsCount.getBranch() != null ? alertsCount.getBranch() : "NA");
            if (alertsCount.getTripId() != null) {
                holder.tv_tripId.setText(alertsCount.getTripId());
            } else {
                holder.tv_tripId.setText("");
            }
            if (alertsCount.getRegistrationPermitNumber() != null) {
                holder.tv_vehicleNumber.setText(alertsCount.getRegistrationPermitNumber());
            } else {
                holder.tv_vehicleNumber.setText("");
            }
            if (alertsCount.getTrackingStartTime() != null) {
                // The "" + prefix makes a String of whatever getTimeForTripNewLine returns. A null
                // start time shows "--" instead.
                holder.tv_tripStartDate.setText("" + DateTimeUtils.getTimeForTripNewLine(alertsCount.getTrackingStartTime()));
            } else {
                holder.tv_tripStartDate.setText("--");
            }
            if (alertsCount.getCreated() != null) {
                holder.tv_alertDatw.setText("" + DateTimeUtils.getTimeForTripNewLine(alertsCount.getCreated()));
            } else {
                holder.tv_alertDatw.setText("--");
            }
            // The two section checks are independent, but a type cannot equal both "Distance" and
            // "Geofence". So at most one section is made visible per bind.
            if (type.equalsIgnoreCase("Distance")) {
                holder.linear_DistanceLayout.setVisibility(View.VISIBLE);
                if (alertsCount.getDistance() != null) {
                    if (alertsCount.getDistance().getTravelled() != null) {
                        // Values are shown as received with " Kms" appended, so a travelled value
                        // of 120 reads "120 Kms". A missing distance object or field shows "--".
                        holder.tv_travelledDistance.setText(alertsCount.getDistance().getTravelled() + " Kms");
                    } else {
                        holder.tv_travelledDistance.setText("--");
                    }
                    if (alertsCount.getDistance().getRemaining() != null) {
                        holder.tv_remainingDistance.setText(alertsCount.getDistance().getRemaining() + " Kms");
                    } else {
                        holder.tv_remainingDistance.setText("--");
                    }
                } else {
                    holder.tv_travelledDistance.setText("--");
                    holder.tv_remainingDistance.setText("--");
                }

            }
            if (type.equalsIgnoreCase("Geofence")) {
                holder.linear_geofenceLayout.setVisibility(View.VISIBLE);
                if (alertsCount.getGeofence() != null) {
                    // Entry and exit times use the same newline date format as the trip dates, and
                    // each falls back to "--" on its own.
                    if (alertsCount.getGeofence().getInsideAt() != null) {
                        holder.tv_geoFenceEntryAt.setText(DateTimeUtils.getTimeForTripNewLine(alertsCount.getGeofence().getInsideAt()));
                    } else {
                        holder.tv_geoFenceEntryAt.setText("--");
                    }
                    if (alertsCount.getGeofence().getOutsideAt() != null) {
                        holder.tv_geoFenceExitAt.setText(DateTimeUtils.getTimeForTripNewLine(alertsCount.getGeofence().getOutsideAt()));
                    } else {
                        holder.tv_geoFenceExitAt.setText("--");
                    }
                } else {
                    holder.tv_geoFenceEntryAt.setText("--");
                    holder.tv_geoFenceExitAt.setText("--");
                }

            }
            // The driver is shown on two lines, name above phone. The text is cleared when the name
            // is null.
            if (alertsCount.getDriverName() != null) {
                String driverName = alertsCount.getDriverName();
                String phoneNumber = alertsCount.getPhoneNumber();
                holder.tv_driver.setText(driverName+"\n"+phoneNumber);
            } else {
                holder.tv_driver.setText("");
            }
        }
    }

    /**
     * Sets origin and destination, blanking whichever is null, and hides tv_dropCount.
     */
    private void setWayPoints(AlertsCount alertsCount, ViewHolder holder) {
        holder.tv_origin.setText(alertsCount.getOrigin() != null ? alertsCount.getOrigin() : "");
        holder.tv_dropOff.setText(alertsCount.getDestination() != null ? alertsCount.getDestination() : "");
        holder.tv_dropCount.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return tripTransitArrayList.size();
    }

    /**
     * Looks up every view of the row layout once per holder, including both optional sections'
     * containers and fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tripId, tv_vehicleNumber, tv_origin, tv_dropOff, tv_dropCount, tv_branch,
                tv_driver,
                tv_tripStartDate,
                tv_alertDatw;

        LinearLayout linear_DistanceLayout;
        TextView tv_travelledDistance, tv_remainingDistance;


        LinearLayout linear_geofenceLayout;
        TextView tv_geoFenceEntryAt, tv_geoFenceExitAt;

        public ViewHolder(View view) {
            super(view);
            tv_tripId = (TextView) view.findViewById(R.id.tv_tripId);
            tv_vehicleNumber = (TextView) view.findViewById(R.id.tv_vehicleNumber);
            tv_origin = (TextView) view.findViewById(R.id.tv_origin);
            tv_dropOff = (TextView) view.findViewById(R.id.tv_dropOff);
            tv_dropCount = (TextView) view.findViewById(R.id.tv_dropCount);
            tv_branch = (TextView) view.findViewById(R.id.tv_branch);
            tv_driver = (TextView) view.findViewById(R.id.tv_driver);
            tv_tripStartDate = (TextView) view.findViewById(R.id.tv_tripStartDate);
            tv_alertDatw = (TextView) view.findViewById(R.id.tv_alertDatw);
            linear_DistanceLayout = (LinearLayout) view.findViewById(R.id.linear_DistanceLayout);
            tv_travelledDistance = (TextView) view.findViewById(R.id.tv_travelledDistance);
            tv_remainingDistance = (TextView) view.findViewById(R.id.tv_remainingDistance);
            linear_geofenceLayout = (LinearLayout) view.findViewById(R.id.linear_geofenceLayout);
            tv_geoFenceEntryAt = (TextView) view.findViewById(R.id.tv_geoFenceEntryAt);
            tv_geoFenceExitAt = (TextView) view.findViewById(R.id.tv_geoFenceExitAt);
        }
    }
}
