/*
 * Shows the phone numbers of one driver as rows on a trip-edit screen, and reports taps on a row
 * back to a listener with the driver's index and the phone's index. Each bind fills the number and
 * carrier, then the frequency text, then the start and end times, then which action buttons show,
 * then the tracking button. What appears depends on two flags. The trip's slot-frequency flag
 * decides the frequency text, and the adapter-wide existingDriver flag decides enable/disable
 * versus delete. Each phone's active, enabled and toTrack flags decide the rest.
 */
package in.garrinix.track_and_trace.trips.v2.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.Frequency;
import in.garrinix.track_and_trace.trips.v2.edit.model.DriverPhone;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows are positional: the index of a phone in phones is the childPosition sent to the listener,
 * so the list must match what is on screen when a tap arrives.
 */
public class EditDriverChildAdapter extends RecyclerView.Adapter<EditDriverChildAdapter.ViewHolder> {

    Context context;
    ArrayList<DriverPhone> phones;
    Trip trip;
    /**
     * One formatter is built per adapter and reused for both dates on every bind. It gives a
     * two-line label: day/month/two-digit year, then 12-hour time with an AM/PM marker.
     */
    SimpleDateFormat sdf;
    /**
     * Used by setFrequency for phones that have no frequency of their own. It may be null, in
     * which case such phones keep their frequency text unset.
     */
    Frequency defaultFrequency;
    /**
     * Stays null until setDriverEditListener is called, and while it is null every tap is ignored.
     */
    DriverEditListener driverEditListener;
    public void setDriverEditListener(DriverEditListener driverEditListener){
        this.driverEditListener = driverEditListener;
    }
    /**
     * Set by the caller for the whole list. true gives the enable/disable flow with no delete
     * icon; false gives a delete icon and no enable button.
     */
    boolean existingDriver;
    /**
     * The index of this driver in the parent list, fixed when the adapter is built. It is sent
     * with every callback so the receiver can find both the driver and the phone.
     */
    int parentPosition;
    public EditDriverChildAdapter(Context context,ArrayList<DriverPhone> phones,Trip trip,int parentPosition,Frequency defaultFrequency,boolean existingDriver){
        this.context = context;
        this.phones = phones;
        this.trip = trip;
        this.defaultFrequency = defaultFrequency;
        this.existingDriver = existingDriver;
        this.parentPosition = parentPosition;
        sdf = new SimpleDateFormat("dd/MM/yy\nhh:mm a", Locale.getDefault());
    }

    @NonNull
    @Override
    public EditDriverChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params are taken from it.
        View view = inflater.inflate(R.layout.edit_driver_child_item,parent,false);
        return new EditDriverChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditDriverChildAdapter.ViewHolder holder, int position) {
        DriverPhone phone = phones.get(position);

        // Set Phone Number
        holder.tv_phoneNumber.setText( phone.getPhoneNumber() != null ? phone.getPhoneNumber() : "--");

        // Set Carrier
        holder.tv_carrier.setText( phone.getCarrier() != null ? phone.getCarrier() : "");

        // Set Frequency
        setFrequency(phone,holder);

        // Set Time
        setTime(phone, holder);

        // Set Actions (Enable/Disable , Delete)
        showActions(phone,holder);
        // Runs last, so the tracking label always matches the phone's current toTrack flag,
        // whatever the branches above did.
        setTrackingButton(phone,holder);
    }

    /**
     * The end date shows only while the phone is being tracked, and only then does it get the edit
     * icon that marks it as tappable. When the end time is null or the phone is not tracked, the
     * row shows "NA". The start date shows whenever a start time exists.
     */
    private void setTime(DriverPhone phone, EditDriverChildAdapter.ViewHolder holder) {
        // End Time
        if(phone.getEndTime() != null){
            Date date = DateTimeUtils.parseDate(phone.getEndTime());
            String dateString = sdf.format(date);
            // A phone that is not tracked shows "NA" even when it has a stored end time, and the
            // edit icon is cleared so a recycled row does not keep it.
            if(phone.isToTrack()){
                holder.tv_endDate.setText(dateString);
                holder.tv_endDate.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_edit_gray,0);
            }else{
                holder.tv_endDate.setText("NA");
                holder.tv_endDate.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
            }
        }else{
            // End Date
            holder.tv_endDate.setText( "NA");
            holder.tv_endDate.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
        }
        // Start Time
        if(phone.getStartTime() != null){
            Date date = DateTimeUtils.parseDate(phone.getStartTime());
            String dateString = sdf.format(date);
            holder.tv_startDate.setText(dateString);
        }else{
            // Start Date
            holder.tv_startDate.setText( "NA");
        }
    }

    /**
     * In slot mode, the trip's own setting replaces any per-phone frequency. Otherwise the phone's
     * hours and minutes are shown, for example hour 0 and minute 15 give "0 hours 15 mins".
     */
    private void setFrequency(DriverPhone phone,EditDriverChildAdapter.ViewHolder holder) {
        if(!trip.isIs_slot_frequency()){
            if(phone.getFrequency() == null && defaultFrequency != null ){
                // This writes the default into the phone model itself, not only into the view.
                // Later readers of phone.getFrequency() therefore see the default as if it had
                // been chosen.
                phone.setFrequency(defaultFrequency);
            }

            if(phone.getFrequency() != null){
                Frequency frequency = phone.getFrequency();
                StringBuffer sb = new StringBuffer();
                // Set Hours
                if(frequency.getHour() > 0){
                    sb.append(frequency.getHour()+" hours ");
                }else{
                    sb.append("0 hours");
                }

                // add spaces
                if(sb.length() > 0){
                    sb.append(" ");
                }

                // Set Mins
                if(frequency.getMinute() > 0 ){
                    sb.append(frequency.getMinute()+" mins");
                }else{
                    sb.append("0 mins");
                }

                holder.tv_frequency.setText(sb.toString());
                // The edit icon is shown only for tracked phones, matching how the end date is
                // handled.
                if(phone.isToTrack()){
                    holder.tv_frequency.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_edit_gray,0);
                }else{
                    holder.tv_frequency.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
                }
            }
        }else{
            // As per Slots
            holder.tv_frequency.setText( "As per preferences");
            holder.tv_frequency.setCompoundDrawablesWithIntrinsicBounds(0,0, 0,0);
        }
    }

    /**
     * For existing drivers, the active and enabled flags pick one of three layouts. Inactive and
     * disabled hides the details and offers Enable. Active and enabled shows the details and
     * offers Disable. Active but not enabled shows the details with no button. New drivers always
     * show the details and the delete icon.
     */
    private void showActions(DriverPhone phone, EditDriverChildAdapter.ViewHolder holder) {
        if(existingDriver){

            holder.iv_delete.setVisibility(View.GONE);
            if(!phone.isActive() && !phone.isEnabled()){
                // Show Enable Button
                holder.tv_enable.setVisibility(View.VISIBLE);
                holder.tv_enable.setText("Enable");
                holder.tv_enable.setBackgroundResource(R.drawable.green_background);

                // Hide Time Layout
                holder.linear_timeLayout.setVisibility(View.GONE);

                // Hide the carrier
                holder.linearCarrier.setVisibility(View.GONE);

                // Hide frequency
                holder.linearFrequency.setVisibility(View.GONE);

            }else if(phone.isActive() && phone.isEnabled()){

                // Show Disable Button
                holder.tv_enable.setVisibility(View.VISIBLE);
                holder.tv_enable.setText("Disable");
                holder.tv_enable.setBackgroundResource(R.drawable.red_background);

                // Show Time Layout
                holder.linear_timeLayout.setVisibility(View.VISIBLE);

                // show the carrier
                holder.linearCarrier.setVisibility(View.VISIBLE);

                // show frequency
                holder.linearFrequency.setVisibility(View.VISIBLE);

            }else if(phone.isActive() && !phone.isEnabled()){
                // Hide the Enable Button
                holder.tv_enable.setVisibility(View.GONE);

                // Show Time Layout
                holder.linear_timeLayout.setVisibility(View.VISIBLE);

                // show the carrier
                holder.linearCarrier.setVisibility(View.VISIBLE);

                // show frequency
                holder.linearFrequency.setVisibility(View.VISIBLE);
            }
        }else{
            // Reached only for new drivers: they have nothing to enable or disable, but they can
            // be removed.
            if(!existingDriver){
                // Hide the Enable Button
                holder.tv_enable.setVisibility(View.GONE);

                // Show Delete Button
                holder.iv_delete.setVisibility(View.VISIBLE);

                holder.tv_enable.setBackgroundResource(R.drawable.red_background);

                // Show Time Layout
                holder.linear_timeLayout.setVisibility(View.VISIBLE);

                // show the carrier
                holder.linearCarrier.setVisibility(View.VISIBLE);

                // show frequency
                holder.linearFrequency.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The label and colour follow toTrack: red "Stop Tracking" while tracking, green "Start
     * Tracking" otherwise.
     */
    private void setTrackingButton(DriverPhone phone, EditDriverChildAdapter.ViewHolder holder) {
        if(phone.isToTrack()){
            holder.tv_startTracking.setText("Stop Tracking");
            holder.tv_startTracking.setBackgroundResource(R.drawable.red_background);
        }else{
            holder.tv_startTracking.setText("Start Tracking");
            holder.tv_startTracking.setBackgroundResource(R.drawable.green_background);
        }
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }
    /**
     * The click listeners are attached once, when the holder is created. They read
     * getAdapterPosition() at tap time, so a reused holder reports the row it is bound to now, not
     * the one it was built for.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_phoneNumber,tv_carrier, tv_frequency,tv_startDate,tv_endDate;
        LinearLayout linear_timeLayout, linearFrequency,linearCarrier;
        ImageView iv_delete;
        TextView tv_startTracking, tv_enable;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            linearCarrier = itemView.findViewById(R.id.linearCarrier);
            linearFrequency = itemView.findViewById(R.id.linearFrequency);
            linear_timeLayout = itemView.findViewById(R.id.linear_timeLayout);

            tv_phoneNumber = itemView.findViewById(R.id.tv_phoneNumber);
            tv_carrier = itemView.findViewById(R.id.tv_carrier);

            tv_frequency = itemView.findViewById(R.id.tv_frequency);
            tv_startDate = itemView.findViewById(R.id.tv_startDate);
            tv_endDate = itemView.findViewById(R.id.tv_endDate);

            iv_delete = itemView.findViewById(R.id.iv_delete);
            tv_startTracking = itemView.findViewById(R.id.tv_startTracking);
            tv_enable = itemView.findViewById(R.id.tv_enable);

            tv_frequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() returns -1 (NO_POSITION) while the holder is being
                    // removed or before a layout pass. The check drops such taps instead of
                    // sending an index that is not valid.
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onEditFrequencyClicked(parentPosition,getAdapterPosition());
                    }
                }
            });

            tv_endDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onEditEndDateClicked(parentPosition,getAdapterPosition());
                    }
                }
            });

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onDriverPhoneRemoved(parentPosition,getAdapterPosition());
                    }
                }
            });

            tv_startTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onStartTrackClicked(parentPosition,getAdapterPosition());
                    }
                }
            });

            tv_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onEnableClicked(parentPosition,getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * Every callback carries the driver index (parentPosition) and the phone index (childPosition)
     * within that driver.
     */
    public interface DriverEditListener{
        void onEditFrequencyClicked(int parentPosition,int childPosition);
        void onEditEndDateClicked(int parentPosition,int childPosition);
        void onDriverPhoneRemoved(int parentPosition,int childPosition);
        void onStartTrackClicked(int parentPosition,int childPosition);
        void onEnableClicked(int parentPosition,int childPosition);
    }
}
