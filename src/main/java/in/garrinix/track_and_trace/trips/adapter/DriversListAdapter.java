/*
 * Shows one row per driver phone while a trip is set up, with name, number, tracking frequency,
 * end date, carrier and tracking controls, and passes each row action to a DriversListCallBack as
 * a row position. The owner builds it with a list and three mode flags, then registers the
 * callback. Row taps never change the list themselves, so the owner must update the Phones objects
 * and refresh the adapter before a row shows its new state. The GPS flag picks the row layout, and
 * the time-slot flag replaces the frequency text on every row.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.trips.model.Frequency;
import in.garrinix.track_and_trace.trips.model.Phones;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DriversListAdapter extends RecyclerView.Adapter<DriversListAdapter.ViewHolder> {

    Context context;
    private ArrayList<Phones> phonesArrayList = new ArrayList<>();
    SimpleDateFormat sdf;
    DriversListCallBack driversListCallBack;
    /**
     * Chooses between the plain and the GPS row layout. It is read only in onCreateViewHolder, so
     * changing it after rows exist does not change holders already created.
     */
    boolean isGpsSelected;
    boolean isJioEdit;
    /**
     * When true, every row shows "As per preferences" as its frequency with no edit icon,
     * overriding the carrier-based icon set earlier in the same bind.
     */
    boolean isTimeSlotSelected;

    public DriversListAdapter(Context context, ArrayList<Phones> phonesArrayList, boolean isGpsSelected, boolean isJioEdit, boolean isTimeSlotSelected) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
        // The pattern puts the date and the 12-hour time on two lines of the end-date label, using
        // the device locale; one formatter instance serves every bind.
        this.sdf = new SimpleDateFormat("dd/MM/yy\nhh:mm a", Locale.getDefault());
        this.isGpsSelected = isGpsSelected;
        this.isJioEdit = isJioEdit;
        this.isTimeSlotSelected = isTimeSlotSelected;
    }

    /**
     * Must be called before the user can tap a row, because the frequency, end-date,
     * start-tracking and switch handlers call the callback with no null check; only the delete
     * handler tolerates its absence.
     */
    public void setDriversListCallBack(DriversListCallBack driversListCallBack) {
        this.driversListCallBack = driversListCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (!isGpsSelected) {
            view = inflater.inflate(R.layout.driverslist_addtrip_item, parent, false);
        } else {
            view = inflater.inflate(R.layout.driverslist_addtrip_item_gps, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        Phones phones = phonesArrayList.get(position);
        if (phones.getDriverName() != null)
            holder.tv_driverName.setText(phones.getDriverName());
        if (phones.getPhoneNumber() != null)
            holder.tv_phoneNumber.setText(phones.getPhoneNumber());
        if (phones.getFrequency() != null) {
            Frequency frequency = phones.getFrequency();
            // Each part falls back to zero when its value is zero or negative, so hour 2 and
            // minute 0 reads "2 hours 0 Mins", and hour 0 and minute 45 reads "0 hours 45 Mins".
            String hoursText = "0 hours ";
            if (frequency.getHour() > 0)
                hoursText = frequency.getHour() + " hours ";

            String minText = "0 Mins";
            if (frequency.getMinute() > 0)
                minText = frequency.getMinute() + " Mins";

            String frequencyText = hoursText + minText;
            holder.tv_trackingFreq.setText(frequencyText);
        }
        // On a recycled holder the listener from the previous binding is still attached when
        // setChecked runs, so the isPressed guard keeps that call from reporting a change for the
        // wrong row; the new listener then replaces it.
        holder.switch_track.setChecked(phones.isToTrack());
        holder.switch_track.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only react to user toggles, not to programmatic setChecked calls
                if (buttonView.isPressed())
                    driversListCallBack.onDriverTrackChecked(position, isChecked);
            }
        });
        // The label names the action a tap will take, which is the opposite of the current state.
        // Its click handler sends the negated isToTrack through the same onDriverTrackChecked
        // callback as the switch.
        if (phones.isToTrack()) {
            holder.tv_startTracking.setText("Stop Tracking");
            holder.tv_startTracking.setBackgroundResource(R.drawable.red_background);
        } else {
            holder.tv_startTracking.setText("Start Tracking");
            holder.tv_startTracking.setBackgroundResource(R.drawable.green_background);
        }
        // The end date appears only when an end time exists and the phone is being tracked, and
        // only then does it carry the edit icon; otherwise the label reads "NA" with no icon.
        // Every branch sets both text and icon, so a recycled row never keeps the previous row's
        // values.
        if (phones.getEndTime() != null) {
            Date date = DateTimeUtils.parseDate(phones.getEndTime());
            String endDate = sdf.format(date);
            if (phones.isToTrack()) {
                holder.tv_enddate.setText(endDate);
                holder.tv_enddate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
            } else {
                holder.tv_enddate.setText("NA");
                holder.tv_enddate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            holder.tv_enddate.setText("NA");
            holder.tv_enddate.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Whether a carrier is present decides if the frequency label shows an edit icon. With no
        // carrier the carrier text is blanked, so a recycled row does not show another driver's
        // carrier.
        if (phones.getCarrier() != null) {
            holder.tv_carrier.setText(DataHelper.initialCap(phones.getCarrier()));
            holder.tv_trackingFreq.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_edit_gray, 0);
        } else {
            holder.tv_carrier.setText("");
            holder.tv_trackingFreq.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // This runs last so it overrides both the frequency text and the icon chosen above.
        if (isTimeSlotSelected) {
            holder.tv_trackingFreq.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.tv_trackingFreq.setText("As per preferences");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return phonesArrayList == null ? 0 : phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_driverName, tv_phoneNumber, tv_trackingFreq, tv_enddate, tv_carrier, tv_startTracking;
        ImageView iv_delete;
        Switch switch_track;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_driverName = (TextView) itemView.findViewById(R.id.tv_driverName);
            tv_phoneNumber = (TextView) itemView.findViewById(R.id.tv_phoneNumber);
            tv_trackingFreq = (TextView) itemView.findViewById(R.id.tv_trackingFreq);
            tv_enddate = (TextView) itemView.findViewById(R.id.tv_enddate);
            switch_track = (Switch) itemView.findViewById(R.id.switch_track);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tv_carrier = (TextView) itemView.findViewById(R.id.tv_carrier);
            tv_startTracking = (TextView) itemView.findViewById(R.id.tv_startTracking);

            // These listeners are set once per holder and read getAdapterPosition at tap time, so
            // they report the row the holder shows at that moment.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (driversListCallBack != null)
                        driversListCallBack.onDriverRemoved(getAdapterPosition());
                }
            });
            tv_trackingFreq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    driversListCallBack.onDriverFrequencyEdit(getAdapterPosition());
                }
            });
            tv_enddate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    driversListCallBack.onDriverEndDateEdit(getAdapterPosition());
                }
            });
            tv_carrier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tv_startTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the holder has no settled position, and
                    // the size check keeps an index past the list's end from reaching get; in both
                    // cases the tap is ignored.
                    if (getAdapterPosition() > -1 && phonesArrayList.size() > getAdapterPosition()) {
                        Phones phones = phonesArrayList.get(getAdapterPosition());
                        driversListCallBack.onDriverTrackChecked(getAdapterPosition(), !phones.isToTrack());
                    }
                }
            });
        }
    }

    /**
     * Each method receives an index into the list given to the constructor; onDriverTrackChecked
     * also receives the requested new tracking state.
     */
    public interface DriversListCallBack {
        void onDriverRemoved(int pos);

        void onDriverFrequencyEdit(int pos);

        void onDriverEndDateEdit(int pos);

        void onDriverCarrierEdit(int pos);

        void onDriverTrackChecked(int pos, boolean isTrack);
    }
}
