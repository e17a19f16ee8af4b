/*
 * Lists a trip's drivers, each row showing the name and Aadhar number plus a nested RecyclerView
 * of that driver's phones, which TripDriverChildAdapter drives. The parent registers itself as
 * each child adapter's PhonesCallBack and forwards every phone-level event, with the driver
 * attached, to its own DriversCallBack, so the owner handles all actions in one place. The trip
 * and both flags are handed to every child adapter, and the trip status is checked when the name
 * row is decorated.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Drivers;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Phones;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;

public class TripsParentAdapter extends RecyclerView.Adapter<TripsParentAdapter.ViewHolder> implements TripDriverChildAdapter.PhonesCallBack {

    DriversCallBack driversCallBack;
    private ArrayList<Drivers> driversList;
    private Context context;
    /**
     * Both flags are only passed on to each TripDriverChildAdapter.
     */
    boolean isJioEdit;
    boolean isManualLOcEnabled;
    /**
     * Both typefaces are loaded from the same lato_regular.ttf asset, once per adapter rather than
     * once per row.
     */
    private Typeface blackTypeFace, mediumTypeFace;
    Trip trip;
    String enrollmentType;

    public void setDriversCallBack(DriversCallBack driversCallBack) {
        this.driversCallBack = driversCallBack;
    }

    public TripsParentAdapter(Context context1, ArrayList<Drivers> list, Trip trip, boolean isManualLOcEnabled, boolean isJioEdit) {
        context = context1;
        this.driversList = list;
        this.trip = trip;
        this.isManualLOcEnabled = isManualLOcEnabled;
        this.isJioEdit = isJioEdit;
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
        enrollmentType = new StorageUtils(this.context).getStringValue("pref_enrolment_type", "");
    }

    /**
     * Only replaces the reference used by later binds and newly created child adapters; rows
     * already shown are not refreshed.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.drivers_parent_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Drivers drivers = driversList.get(position);

        if (drivers.getName() != null) {
            holder.tv_Name.setText(drivers.getName());
            // A null status is treated like an unfinished trip, which shows the edit icon and the
            // add-number label, while Finished removes both.
            if (trip.getStatus() != null && trip.getStatus().equalsIgnoreCase("Finished")) {
                holder.tv_numberLabel.setVisibility(View.GONE);
                holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
                holder.tv_numberLabel.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tv_Name.setText("");
        }
        if (drivers.getAadharNumber() != null) {
            holder.tv_aadharNumber.setText("Aadhar: " + drivers.getAadharNumber());
        } else {
            holder.tv_aadharNumber.setText("");
        }

        // A new LayoutManager and child adapter are created on every bind, so a recycled row never
        // keeps another driver's phones; with no phone list, the nested adapter is cleared for the
        // same reason.
        if (drivers.getPhones() != null) {
            ArrayList<Phones> phones = drivers.getPhones();

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            holder.recyclerView.setLayoutManager(layoutManager);
            TripDriverChildAdapter tripDriverChildAdapter = new TripDriverChildAdapter(context, phones, drivers, trip, isManualLOcEnabled, isJioEdit);
            holder.recyclerView.setAdapter(tripDriverChildAdapter);
            // Registering this adapter routes child events back through the forwarding methods
            // below.
            tripDriverChildAdapter.setPhonesCallBack(this);
            tripDriverChildAdapter.notifyDataSetChanged();
        } else {
            holder.recyclerView.setAdapter(null);
        }
        // Runs after the status branch and hides the add-number label and edit icon in every case,
        // so each row ends up without them whatever the trip status.
        showAcions(holder);
    }

    private void showAcions(ViewHolder holder) {
        holder.tv_numberLabel.setVisibility(View.GONE);
        holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return driversList.size();
    }

    /**
     * The forwarding methods call driversCallBack directly, so it must be set before any child
     * event fires; only onConsentLinkClicked accepts a null callback.
     */
    @Override
    public void onStartTripClick(int position, Drivers drivers, boolean toTrack) {
        driversCallBack.onStartTripClick(position, drivers, toTrack);
    }

    @Override
    public void onEndTimeUpdate(int parentPos, Drivers drivers) {
        driversCallBack.onEndTimeUpdate(parentPos, drivers);
    }

    @Override
    public void onFrequencyUpdate(int parentPos, Drivers drivers) {
        driversCallBack.onFrequencyUpdate(parentPos, drivers);
    }

    @Override
    public void onEditPhoneNumber(int adapterPosition, Drivers drivers) {
        driversCallBack.onEditPhoneNumber(adapterPosition, drivers);
    }

    @Override
    public void onLocationSync(int adapterPosition, Drivers drivers) {
        driversCallBack.onLocationSync(adapterPosition, drivers);
    }

    @Override
    public void onAlertClick(int adapterPosition, Drivers drivers) {
        driversCallBack.onAlertClick(adapterPosition, drivers);
    }

    @Override
    public void onPingsClick(int adapterPosition, Drivers drivers) {
        driversCallBack.onPingsClick(adapterPosition, drivers);
    }

    @Override
    public void onReasonForFinishClick(int adapterPosition, Drivers drivers, boolean toTrack) {
        driversCallBack.onReasonForFinishClick(adapterPosition, drivers, toTrack);
    }

    @Override
    public void onConsentLinkClicked(int adapterPosition, Drivers drivers) {
        if (driversCallBack != null) {
            driversCallBack.onConsentLinkClicked(adapterPosition, drivers);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_Name, tv_numberLabel, tv_nameLabel, tv_aadharNumber;
        RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_Name = itemView.findViewById(R.id.tv_Name);
            tv_aadharNumber = itemView.findViewById(R.id.tv_aadharNumber);
            tv_numberLabel = itemView.findViewById(R.id.tv_numberLabel);
            tv_nameLabel = itemView.findViewById(R.id.tv_nameLabel);
            recyclerView = itemView.findViewById(R.id.phones_rv);
            tv_Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                }
            });
            tv_numberLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores clicks while the row has no position (-1), then reports the current
                    // position to onNumberAdded.
                    int adapterPos = getAdapterPosition();
                    if (adapterPos > -1) {
                        driversCallBack.onNumberAdded(getAdapterPosition());
                    }
                }
            });
            // Typefaces are applied once when the holder is created, not on each bind.
            tv_nameLabel.setTypeface(blackTypeFace);
            tv_Name.setTypeface(mediumTypeFace);
            tv_aadharNumber.setTypeface(mediumTypeFace);
        }
    }

    /**
     * Implemented by the owner of the driver list. Most methods mirror the child adapter's phone
     * events with the driver attached, while onNumberAdded comes from the parent row's label.
     */
    public interface DriversCallBack {
        public void onNumberAdded(int position);

        public void onNameEdit(int adapterPosition);

        void onStartTripClick(int adapterPosition, Drivers drivers, boolean toTrack);

        void onEndTimeUpdate(int i, Drivers drivers);

        void onFrequencyUpdate(int adapterPosition, Drivers drivers);

        void onEditPhoneNumber(int adapterPosition, Drivers drivers);

        void onLocationSync(int adapterPosition, Drivers drivers);

        void onAlertClick(int adapterPosition, Drivers drivers);

        void onPingsClick(int adapterPosition, Drivers drivers);

        void onReasonForFinishClick(int adapterPosition, Drivers drivers, boolean toTrack);

        void onConsentLinkClicked(int adapterPosition, Drivers drivers);
    }
}
