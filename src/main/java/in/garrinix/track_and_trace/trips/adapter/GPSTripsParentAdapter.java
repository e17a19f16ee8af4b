/*
 * Shows one card per driver of a trip, with name, Aadhar number and status, and nests inside each
 * card a vertical list of that driver's phones. Each bind builds a fresh GPSTripDriverChildAdapter
 * and layout manager for the nested RecyclerView and passes along the trip and manual-location
 * flag given here. As a result, the nested list reflects the Drivers object at that position.
 * Typefaces are loaded once in the constructor and applied as card views are created.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;

import java.util.ArrayList;

public class GPSTripsParentAdapter extends RecyclerView.Adapter<GPSTripsParentAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Drivers> driversList;
    private Trip trip;
    private Typeface mediumTypeFace, blackTypeFace;
    boolean isManualLOcEnabled;

    public GPSTripsParentAdapter(Context context, ArrayList<Drivers> driversList,
                                 Trip trip, boolean isManualLOcEnabled) {
        this.context = context;
        this.driversList = driversList;
        this.trip = trip;
        this.isManualLOcEnabled = isManualLOcEnabled;
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gps_drivers_parent_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each field is set on both branches, so a recycled card never keeps the previous driver's
        // name, number or status.
        Drivers drivers = driversList.get(position);
        if (drivers.getName() != null)
            holder.tv_Name.setText(drivers.getName());
        else
            holder.tv_Name.setText("");

        if (drivers.getAadharNumber() != null) {
            holder.tv_aadharNumber.setText("Aadhar: " + drivers.getAadharNumber());
        } else {
            holder.tv_aadharNumber.setText("");
        }
        // The status row is hidden when there is no status. "In transit" in any letter case is
        // replaced by the localized intransit string; any other status is shown as received.
        if (drivers.getStatus() != null) {
            holder.driverStatusLayout.setVisibility(View.VISIBLE);
            if (drivers.getStatus().equalsIgnoreCase("In transit")) {
                holder.tvStatus.setText(context.getString(R.string.intransit));
            } else {
                holder.tvStatus.setText(drivers.getStatus());
            }
        } else {
            holder.driverStatusLayout.setVisibility(View.GONE);
        }

        // A new layout manager and child adapter are created on every bind rather than reused, so
        // the child constructor reads the phone-tracking preferences again each time a card is
        // bound.
        if (drivers.getPhones() != null) {
            ArrayList<Phones> phones = drivers.getPhones();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            holder.recyclerView.setLayoutManager(mLayoutManager);

            GPSTripDriverChildAdapter driverDetailsAdapter =
                    new GPSTripDriverChildAdapter(context, phones, drivers, trip, isManualLOcEnabled);
            holder.recyclerView.setAdapter(driverDetailsAdapter);
        } else {
            // Clearing the adapter stops a recycled card from still listing the phones of the
            // driver it showed before.
            holder.recyclerView.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        // Assumes the driver list passed to the constructor is non-null.
        return driversList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        TextView tv_Name, tv_nameLabel, tv_aadharNumber, tvStatus;
        LinearLayout driverStatusLayout;

        /**
         * Runs once per created card; the typefaces come from the enclosing adapter because
         * ViewHolder is an inner class.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_aadharNumber = (TextView) itemView.findViewById(R.id.tv_aadharNumber);
            driverStatusLayout = (LinearLayout) itemView.findViewById(R.id.driverStatusLayout);


            tv_Name = (TextView) itemView.findViewById(R.id.tv_Name);
            tv_nameLabel = (TextView) itemView.findViewById(R.id.tv_nameLabel);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_drivers);
            tv_nameLabel.setTypeface(blackTypeFace);
            tv_Name.setTypeface(mediumTypeFace);
            tvStatus = (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }
}
