/*
 * Binds each BirdViewList record into one row of a RecyclerView showing registration, trip id,
 * latest location, speed, a horizontal list of modes, a moving or parked badge, a row colour, and
 * either a time variance with a multi-line ETA or a single-line ETA. onCreateViewHolder inflates
 * the row and caches its views in a ViewHolder, then onBindViewHolder reads the record at the
 * given position and runs the helper methods that fill each part. The adapter shares its context,
 * the caller's list and an optional listener with every holder, and a row tap reports only the
 * adapter position back through that listener.
 */
package in.garrinix.track_and_trace.birdview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.birdview.model.BirdViewList;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.trips.v2.adapter.ModesAdapter;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

/**
 * Every bind sets each view to a value or a placeholder, because holders are recycled and would
 * otherwise keep text or visibility from an earlier row.
 */
public class BirdViewListAdapter extends RecyclerView.Adapter<BirdViewListAdapter.ViewHolder> {

    /**
     * Used to get the LayoutInflater and to build the nested layout manager for the modes list.
     */
    Context context;
    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder always read the caller's
     * current contents.
     */
    ArrayList<BirdViewList> birdViewLists;
    /**
     * Optional; while it is null, row taps are ignored.
     */
    BirdViewListListener birdViewListListener;

    /**
     * Receives the tapped row's adapter position rather than the record, so the caller looks the
     * item up in its own list.
     */
    public interface BirdViewListListener{
        public void onBirdViewItemSelected(int adapterPosition);
    }

    public void setBirdViewListListener(BirdViewListListener birdViewListListener){
        this.birdViewListListener = birdViewListListener;
    }

    /**
     * The listener is not passed here; setBirdViewListListener can be called before or after
     * holders exist.
     */
    public BirdViewListAdapter(Context context, ArrayList<BirdViewList> birdViewLists){
        this.context = context;
        this.birdViewLists = birdViewLists;
    }

    /**
     * A non-static inner class, so the click handler reads the adapter's listener field when the
     * tap happens, not when the holder was created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_registrationNumber, tv_source, tv_tonnage, tv_lastLocation, tv_speed, tv_lastCreated, tv_tripId;
        RecyclerView recyclerViewModes;
        TextView tv_tripIdLabel;
        Button btn_status, btn_inTrip;
        LinearLayout linearContainer, linearSpeed, linearVariance;
        TextView tvVariance;

        /**
         * All child views are looked up once here, so binding does no repeated findViewById calls.
         */
        public ViewHolder(@NonNull View itemView) {
            super (itemView);

            linearSpeed = itemView.findViewById(R.id.linearSpeed);
            linearVariance = itemView.findViewById(R.id.linearVariance);
            tvVariance = itemView.findViewById(R.id.tvVariance);
            linearContainer = itemView.findViewById(R.id.linearContainer);
            tv_tripIdLabel = itemView.findViewById(R.id.tv_tripIdLabel);
            tv_tripId = itemView.findViewById(R.id.tv_tripId);
            tv_source = itemView.findViewById (R.id.tv_source);
            tv_registrationNumber = itemView.findViewById (R.id.tv_registrationNumber);
            tv_tonnage = itemView.findViewById (R.id.tv_tonnage);
            tv_lastLocation = itemView.findViewById (R.id.tv_lastLocation);
            tv_speed = itemView.findViewById (R.id.tv_speed);
            tv_lastCreated = itemView.findViewById (R.id.tv_lastCreated);
            recyclerViewModes = itemView.findViewById(R.id.recyclerViewModes);
            btn_status = itemView.findViewById(R.id.btn_status);
            btn_inTrip = itemView.findViewById(R.id.btn_inTrip);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(birdViewListListener != null){
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while a row is
                        // being removed or the layout is pending, so such taps are dropped instead
                        // of passing an invalid index.
                        if(getAdapterPosition() > -1){
                            birdViewListListener.onBirdViewItemSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = R.layout.birdview_listitem;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed so the row gets the RecyclerView's layout params, but attachToRoot
        // is false because RecyclerView attaches the view itself.
        View view = inflater.inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position comes from RecyclerView and lies in 0..size-1 of the list held above.
        BirdViewList birdViewList = birdViewLists.get(position);
        if(birdViewList.getRegistration_permit_number() != null){
            // The permit number is reformatted by ValidationUtils before display; a null number
            // shows "--".
            String regNumber = ValidationUtils.getRegistrationFormat(birdViewList.getRegistration_permit_number());
            holder.tv_registrationNumber.setText(regNumber);
        }else{
            holder.tv_registrationNumber.setText("--");
        }


        String source = getSupplierName(birdViewList);
        if(source != null && !source.equalsIgnoreCase("")){
            holder.tv_source.setText(source);
        }else{
            holder.tv_source.setText("--");
        }

        String tonnage = getTonnage(birdViewList);
        if(tonnage != null && !tonnage.equalsIgnoreCase("")){
            try {
                double newTon = Double.parseDouble(tonnage);
                holder.tv_tonnage.setText(DataHelper.format(newTon) + " MT");
            }catch(Exception e){
                holder.tv_tonnage.setText(tonnage + " MT");
            }

        }else{
            holder.tv_tonnage.setText("");
        }

        String tripId = getTripId(birdViewList);
        // An empty trip id means the vehicle has no trip: the value reads "NOT IN TRIP" and its
        // label is hidden, so the label never sits beside that text.
        if(tripId != null && !tripId.equalsIgnoreCase("")){
            holder.tv_tripId.setText(tripId);
            holder.tv_tripIdLabel.setVisibility(View.VISIBLE);
        }else{
            holder.tv_tripId.setText("NOT IN TRIP");
            holder.tv_tripIdLabel.setVisibility(View.GONE);
        }

        String latestLocation = getLatestLocation(birdViewList);
        // The address comes from DataHelper through getLatestLocation; an empty result shows "--".
        if(latestLocation != null && !latestLocation.equalsIgnoreCase("")){
            holder.tv_lastLocation.setText(latestLocation);
        }else{
            holder.tv_lastLocation.setText("--");
        }

        String speed = getSpeed(birdViewList);
        // The speed is parsed to a double so DataHelper.format can render it, e.g. "12.5" becomes
        // 12.5 before formatting; if parsing throws, the raw string is shown as is.
        if(speed != null && !speed.equalsIgnoreCase("")){
            try {
                double _speed = Double.parseDouble(speed);
                holder.tv_speed.setText(DataHelper.format(_speed));
            }catch(Exception e){
                holder.tv_speed.setText(speed);
            }
        }else{
            holder.tv_speed.setText("--");
        }


        if(birdViewList != null && birdViewList.getModes() != null){
            setModesAdapter(birdViewList.getModes(), holder);
        }
        // Status, colour and variance each read the same record; setVariance also fills
        // tv_lastCreated with the ETA, so no other step writes that view.
        setStatus(birdViewList, holder);

        setBackgroundColor(birdViewList, holder);

        setVariance(birdViewList, holder);


    }

    private String getSupplierName(BirdViewList birdViewList) {

        return "";
    }

    private String getTonnage(BirdViewList birdViewList) {

        return "";
    }

    private String getOrigin(BirdViewList birdViewList) {
        String address = "";
        if(birdViewList != null && birdViewList.getTrip_id() != null){
            Trip trip = birdViewList.getTrip_id();
            if(trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0){
                TripLocationIds tripLocationIds = trip.getTrip_location_ids().get(0);
                address = getAddress(tripLocationIds);
            }
        }
        return address;
    }

    /**
     * Returns the trip's unique id, or "" when the record, its trip or the id is null; callers
     * treat "" as not in a trip.
     */
    private String getTripId(BirdViewList birdViewList) {
        String  tripId = "";
        if(birdViewList != null && birdViewList.getTrip_id() != null){
            Trip trip = birdViewList.getTrip_id();
            if(trip.getUnique_id() != null){
                tripId = trip.getUnique_id();
            }
        }

        return tripId;
    }

    private String getAddress(TripLocationIds tripLocationIds) {
        StringBuffer address = new StringBuffer();
        if(tripLocationIds.getAddress_line_1() != null){
            address.append(tripLocationIds.getAddress_line_1());
        }

        if(tripLocationIds.getAddress_line_2() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getAddress_line_2());
        }

        if(tripLocationIds.getCity() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getCity());
        }


        if(tripLocationIds.getDistrict() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getDistrict());
        }

        if(tripLocationIds.getState() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getState());
        }

        if(tripLocationIds.getPincode() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getPincode());
        }

        if(tripLocationIds.getCountry() != null){
            if(address.length() > 1){
                address.append(",");
            }
            address.append(tripLocationIds.getCountry());
        }

        return address.toString();
    }

    private String getAddressFromLatestLocation(Latest_Location_Id latest_location_id) {
        return DataHelper.getAddressFromLatestLocation(latest_location_id);
    }

    /**
     * Assumes a non-null record and returns "" when there is no latest-location object.
     */
    private String getLatestLocation(BirdViewList birdViewList) {
        String address = "";

        if(birdViewList.getLatest_location_idObject() != null){
            address = getAddressFromLatestLocation(birdViewList.getLatest_location_idObject());
        }

        return address;
    }

    private String getLatestLocationCreated(BirdViewList birdViewList) {
        String lastLocationCreated = "";
        try {

            if(birdViewList.getLatest_location_idObject() != null
                    && birdViewList.getLatest_location_idObject().getCreated() != null){
                lastLocationCreated += DateTimeUtils.getTimeForTrip(birdViewList.getLatest_location_idObject().getCreated());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return lastLocationCreated;
    }

    /**
     * isNewLineRequired chooses the DateTimeUtils variant that puts a line break in the time, used
     * when the variance column takes space beside it; a missing trip or estimate gives "".
     */
    private String getETA(BirdViewList birdViewList, boolean isNewLineRequired) {
        String eta = "";
        if(birdViewList != null && birdViewList.getTrip_id() != null
                && birdViewList.getTrip_id().getEta_estimated() != null){
            String eta_estimated = birdViewList.getTrip_id().getEta_estimated();
            if(isNewLineRequired) {
                eta += DateTimeUtils.getTimeForTripNewLine(eta_estimated);
            }else{
                eta += DateTimeUtils.getTimeForTrip(eta_estimated);
            }
        }
        return eta;
    }

    /**
     * The speed is turned into text with string concatenation whatever its type; any exception is
     * printed and "" is returned, which the caller shows as "--".
     */
    private String getSpeed(BirdViewList birdViewList) {
        String speed = "";
        try {
            if(birdViewList.getLatest_location_idObject() != null
                    && birdViewList.getLatest_location_idObject().getSpeed() != null){
                speed = ""+birdViewList.getLatest_location_idObject().getSpeed();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return speed;
    }

    /**
     * A new horizontal layout manager is set on each bind, and the nested adapter is replaced only
     * when the list has at least one mode; an empty list hides the nested view.
     */
    private void setModesAdapter(ArrayList<String> modes, ViewHolder holder){

        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.recyclerViewModes.setLayoutManager(linearLayoutManager);
        if(modes != null && modes.size() > 0) {
            ModesAdapter modesAdapter = new ModesAdapter(context, modes);
            holder.recyclerViewModes.setAdapter(modesAdapter);
            holder.recyclerViewModes.setVisibility(View.VISIBLE);
        }else {
            holder.recyclerViewModes.setVisibility(View.GONE);
        }


    }

    /**
     * Moving is checked before parked, so a location flagged as both shows "Moving"; with no
     * location object, or neither flag set, the badge is hidden.
     */
    private void setStatus(BirdViewList birdViewList, ViewHolder holder) {
        if(birdViewList != null){
            if(birdViewList.getLatest_location_idObject() != null) {
                Latest_Location_Id latestLocationId = birdViewList.getLatest_location_idObject();
                if(latestLocationId.isMoving()) {
                    holder.btn_status.setVisibility(View.VISIBLE);
                    holder.btn_status.setText("Moving");
                    holder.btn_status.setBackgroundResource(R.drawable.active_background);
                }else if(latestLocationId.isParked()){
                    holder.btn_status.setVisibility(View.VISIBLE);
                    holder.btn_status.setBackgroundResource(R.drawable.orange_background);
                    holder.btn_status.setText("Parked");
                }else{
                    holder.btn_status.setVisibility(View.GONE);
                }
            }else{
                holder.btn_status.setVisibility(View.GONE);
            }

            // For a non-null record the in-trip button is always hidden, whatever the trip data
            // holds.
            holder.btn_inTrip.setVisibility(View.GONE);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot read; a null or
     * empty code falls back to fully transparent, which also clears a colour left by a recycled
     * row.
     */
    private void setBackgroundColor(BirdViewList birdViewList, ViewHolder holder){
        if(birdViewList != null && birdViewList.getColor_code() != null
                && birdViewList.getColor_code().length() > 0){
            holder.linearContainer.setBackgroundColor(Color.parseColor(birdViewList.getColor_code()));
        }else{
            holder.linearContainer.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /**
     * Reads the variance from the last entry of trip_location_ids, e.g. with three entries it uses
     * index 2, and treats a null entry or null variance as no variance.
     */
    private void setVariance(BirdViewList birdViewList, ViewHolder holder) {
        String variance = "";
        String eta = "";
        if(birdViewList != null && birdViewList.getTrip_id() != null
                && birdViewList.getTrip_id().getTrip_location_ids() != null
                && birdViewList.getTrip_id().getTrip_location_ids().size() > 0) {
            Trip trip = birdViewList.getTrip_id();
            TripLocationIds tripLocationIds = trip.getTrip_location_ids().get(trip.getTrip_location_ids().size() - 1);
            if(tripLocationIds != null && tripLocationIds.getVariance_in_time() != null){
                variance = tripLocationIds.getVariance_in_time();
            }
        }

        // With a variance the speed block turns vertical and the ETA uses its line-break form;
        // without one the variance block is hidden, the speed block is horizontal and the ETA
        // stays on one line.
        if(!variance.equalsIgnoreCase("")) {
            holder.tvVariance.setText(variance);
            holder.linearVariance.setVisibility(View.VISIBLE);
            eta = getETA(birdViewList, true);
            holder.linearSpeed.setOrientation(LinearLayout.VERTICAL);
        }else{
            holder.linearVariance.setVisibility(View.GONE);
            eta = getETA(birdViewList, false);
            holder.linearSpeed.setOrientation(LinearLayout.HORIZONTAL);
        }
        // getETA returns "" rather than null, so in practice "" is the case that shows "--".
        if(eta != null && !eta.equalsIgnoreCase("")){
            holder.tv_lastCreated.setText(eta);
        }else{
            holder.tv_lastCreated.setText("--");
        }
    }

    /**
     * Reads the size of the caller's list at each call, so it reflects changes to that list once
     * RecyclerView is notified of them.
     */
    @Override
    public int getItemCount() {
        return birdViewLists.size();
    }
}
