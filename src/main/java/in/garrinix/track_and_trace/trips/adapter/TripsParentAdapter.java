/*
 * Shows each driver of a trip as a card with the name, an Aadhar line and a nested list of that
 * driver's phones. onBindViewHolder fills the texts and builds a new TripDriverChildAdapter for
 * the phones, passing the driver, the trip and the two flags. It then calls showAcions, which can
 * hide the edit controls again. This adapter registers itself as the child's PhonesCallBack and
 * relays each child event to DriversCallBack, so the screen listens only here. A trip set through
 * setTrip takes effect only when rows are bound again.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;

import java.util.ArrayList;

/**
 * Trips Parent adapter for showing the drivers list
 */
public class TripsParentAdapter extends RecyclerView.Adapter<TripsParentAdapter.ViewHolder> implements TripDriverChildAdapter.PhonesCallBack
{
    private Context context;
    private ArrayList<Drivers> driversList;
    /**
     * Both typefaces are loaded once in the constructor and applied in each ViewHolder:
     * blackTypeFace on the name label, mediumTypeFace on the name and Aadhar texts.
     */
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    /**
     * isManualLOcEnabled and isJioEdit are passed unchanged to every child adapter; this class
     * does not branch on them itself.
     */
    boolean isManualLOcEnabled;
    boolean isJioEdit;
    /**
     * Should be set before rows can be tapped, because apart from onConsentLinkClicked the relays
     * and click handlers call it without checking for null.
     */
    DriversCallBack driversCallBack;
    /**
     * Read at every bind, both for the end-time check and in showAcions; it is replaced by
     * setTrip.
     */
    Trip trip;
    public TripsParentAdapter(Context context, ArrayList<Drivers> driversList, Trip trip,
                              boolean isManualLOcEnabled, boolean isJioEdit)
    {
        this.context = context;
        this.driversList = driversList;
        this.trip = trip;
        this.isManualLOcEnabled = isManualLOcEnabled;
        this.isJioEdit = isJioEdit;
        // Typeface.createFromAsset throws if the font file is not packaged in the app's assets, so
        // creating the adapter depends on that file being present.
        this.blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        this.mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
    }

    /**
     * Implemented by the screen. onNameEdit and onNumberAdded come from this adapter's own row
     * views, and the remaining methods are relayed from the phone rows of TripDriverChildAdapter.
     */
    public interface DriversCallBack {

        /**
         * Calls when driver's start trip is clicked
         *
         * @param adapterPosition
         * @param driver
         * @param toTrack
         */
        void onStartTripClick(int adapterPosition, Drivers driver, boolean toTrack);

        /**
         * Calls when driver's end time is updated
         * @param adapterPosition
         * @param driver
         */
        void onEndTimeUpdate(int adapterPosition, Drivers driver);

        /**
         * Calls when driver's frequency is updated
         * @param adapterPosition
         * @param driver
         */
        void onFrequencyUpdate(int adapterPosition, Drivers driver);

        /**
         * calls when edit phone number clicked
         *
         * @param adapterPosition
         */
        void onEditPhoneNumber(int adapterPosition, Drivers drivers);

        /**
         * calls when sync click
         *
         * @param adapterPosition
         */
        void onLocationSync(int adapterPosition, Drivers drivers);

        /**
         * * for showing alerts list
         *
         * @param adapterPosition
         * @param drivers
         */
        void onAlertClick(int adapterPosition, Drivers drivers);

        /**
         * * for showing pings + call back
         *
         * @param adapterPosition
         * @param drivers
         */
        void onPingsClick(int adapterPosition, Drivers drivers);

        /**
         * calls after finish reason selection
         *
         * @param adapterPosition
         * @param drivers
         * @param toTrack
         */
        void onReasonForFinishClick(int adapterPosition, Drivers drivers, boolean toTrack);

        /**
         * calls on edit the name
         *
         * @param adapterPosition
         */
        void onNameEdit(int adapterPosition);

        /**
         * calls on number added
         *
         * @param adapterPosition
         */
        void onNumberAdded(int adapterPosition);

        void onConsentLinkClicked(int adapterPosition, Drivers drivers);

    }

    public void setDriversCallBack(DriversCallBack driversCallBack) {
        this.driversCallBack = driversCallBack;
    }

    /**
     * Only the reference is replaced; visible rows show the old trip's state until they are
     * rebound, for example after a notify call.
     */
    public void setTrip(Trip trip) {
        this.trip = trip;
    }

    @NonNull
    @Override
    public TripsParentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.drivers_parent_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TripsParentAdapter.ViewHolder holder, int position)
    {
        Drivers driver = driversList.get(position);
        if(driver.getName() != null)
        {

            holder.tv_Name.setText(driver.getName());
            // Once the trip has an end time, the add-number label and the name's edit icon are
            // hidden; otherwise both are shown. The trip's timelines are read here only when the
            // driver has a name.
            if (trip.getTimeLines().getEnd() != null) {
                holder.tv_numberLabel.setVisibility(View.GONE);
                holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }else{
                holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
                holder.tv_numberLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            // Reset to the row's fresh state so a recycled row does not keep the previous
            // driver's name and actions.
            holder.tv_Name.setText("");
            holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_numberLabel.setVisibility(View.VISIBLE);
        }

        // The Aadhar text is set on every bind, and left empty when the number is missing, so a
        // recycled row never shows another driver's number.
        if(driver.getAadharNumber() != null)
        {
            holder.tv_aadharNumber.setText("Aadhar: "+driver.getAadharNumber());
        }
        else
        {
            holder.tv_aadharNumber.setText("");
        }

        if (driver.getPhones() != null)
        {
            ArrayList<Phones> phonesArrayList = driver.getPhones();

            // A fresh layout manager and child adapter are built on every bind, so the nested list
            // always uses the current driver, trip and flags.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
            holder.recyclerView.setLayoutManager(layoutManager);

            TripDriverChildAdapter childAdapter = new TripDriverChildAdapter(context,phonesArrayList,driver,trip,isManualLOcEnabled,isJioEdit);
            holder.recyclerView.setAdapter(childAdapter);
            // Child phone events reach this adapter, which then relays them to the screen.
            childAdapter.setPhonesCallBack(this);
            childAdapter.notifyDataSetChanged();
        }
        else
        {
            // When a driver has no phones, removing the adapter empties the nested list, so a
            // recycled row does not show the previous driver's phones.
            holder.recyclerView.setAdapter(null);
        }

        // This runs last so that its hiding overrides the visibility set earlier by the end-time
        // check.
        showAcions(holder);
    }

    private void showAcions(ViewHolder holder)
    {
        // The edit controls are hidden only when the trip is both no-actions and auto-end. For
        // example, with no end time, noActions true and autoEnd false, the label and edit icon
        // stay visible.
        if(trip != null && trip.isNoActions() && trip.isAutoEnd())
        {
            holder.tv_numberLabel.setVisibility(View.GONE);
            holder.tv_Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return driversList.size();
    }

    /**
     * Each relay passes the child's position, driver and flag to DriversCallBack unchanged; the
     * position is the phone's row within the driver's nested list, as reported by the child.
     */
    @Override
    public void onStartTripClick(int adapterPosition, Drivers driver, boolean toTrack)
    {
        driversCallBack.onStartTripClick(adapterPosition,driver,toTrack);
    }

    @Override
    public void onEndTimeUpdate(int adapterPosition, Drivers driver)
    {
        driversCallBack.onEndTimeUpdate(adapterPosition,driver);
    }

    @Override
    public void onFrequencyUpdate(int adapterPosition, Drivers driver)
    {
        driversCallBack.onFrequencyUpdate(adapterPosition,driver);
    }

    @Override
    public void onEditPhoneNumber(int adapterPosition, Drivers drivers)
    {
        driversCallBack.onEditPhoneNumber(adapterPosition,drivers);
    }

    @Override
    public void onLocationSync(int adapterPosition, Drivers drivers)
    {
        driversCallBack.onLocationSync(adapterPosition,drivers);
    }

    @Override
    public void onAlertClick(int adapterPosition, Drivers drivers)
    {
        driversCallBack.onAlertClick(adapterPosition,drivers);
    }

    @Override
    public void onPingsClick(int adapterPosition, Drivers drivers)
    {
        driversCallBack.onPingsClick(adapterPosition,drivers);
    }

    @Override
    public void onReasonForFinishClick(int adapterPosition, Drivers drivers, boolean toTrack)
    {
        driversCallBack.onReasonForFinishClick(adapterPosition,drivers,toTrack);
    }

    /**
     * This is the only relay that skips the call when no DriversCallBack is set.
     */
    @Override
    public void onConsentLinkClicked(int adapterPosition, Drivers drivers) {
        if (driversCallBack != null) {
            driversCallBack.onConsentLinkClicked(adapterPosition, drivers);
        }
    }

    /**
     * inner class for holding the views
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_Name;
        TextView tv_aadharNumber;
        TextView tv_numberLabel;
        TextView tv_nameLabel;
        RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_Name = itemView.findViewById(R.id.tv_Name);
            tv_aadharNumber = itemView.findViewById(R.id.tv_aadharNumber);
            tv_numberLabel = itemView.findViewById(R.id.tv_numberLabel);
            tv_nameLabel = itemView.findViewById(R.id.tv_nameLabel);
            recyclerView = itemView.findViewById(R.id.phones_rv);

            // Tapping the name asks the screen to edit it; the position check drops taps on rows
            // that are being removed or are not yet laid out.
            tv_Name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() > -1)
                    {
                        driversCallBack.onNameEdit(getAdapterPosition());
                    }
                }
            });

            // The label stays clickable even while hidden by the end-time check or showAcions, but
            // a view set to GONE receives no taps.
            tv_numberLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getAdapterPosition() > -1)
                    {
                        driversCallBack.onNumberAdded(getAdapterPosition());
                    }
                }
            });

            // Typefaces are applied once, when the holder is created, rather than on every bind,
            // because they never change per driver.
            tv_nameLabel.setTypeface(blackTypeFace);
            tv_Name.setTypeface(mediumTypeFace);
            tv_aadharNumber.setTypeface(mediumTypeFace);
        }
    }
}
