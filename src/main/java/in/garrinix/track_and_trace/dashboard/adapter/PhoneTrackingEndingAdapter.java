/*
 * Binds a list of DashBoardTrip entries to rows showing the tracking end time, trip id, origin and
 * drop-off waypoints, pings used against pings planned, driver, ping frequency, remaining distance
 * and last known address. onBindViewHolder fills simple fields itself and hands waypoints, pings
 * and driver text to three private helpers. Two typefaces are loaded once in the constructor and
 * applied when each ViewHolder is built. Taps on the stop-tracking and drop-count views are passed
 * to the adapterCallback as the row's current adapter position, so the host screen owns what
 * happens next.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.DashBoardTrip;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PhoneTrackingEndingAdapter extends RecyclerView.Adapter<PhoneTrackingEndingAdapter.ViewHolder> {

    private Context context;
    /**
     * Loaded once in the constructor, before any holder exists; the inner ViewHolder reads both
     * fields while it is being built.
     */
    private Typeface mediumTypeFace, blackTypeFace;
    /**
     * Holds the same list object the caller passed, not a copy; getItemCount and binding read it
     * directly, so the caller must notify the adapter after changing it.
     */
    private ArrayList<DashBoardTrip> list;
    /**
     * Receives positions from row taps. Stop-tracking taps call it directly, so it must be
     * non-null then; drop-count taps are skipped when it is null.
     */
    private adapterCallback adapterCallback;
    boolean isJioEditable;

    public PhoneTrackingEndingAdapter(Context context, ArrayList<DashBoardTrip> dashBoardTripArrayList, adapterCallback adapterCallback,
                                      boolean isJioEditable) {
        this.context = context;
        this.list = dashBoardTripArrayList;
        this.adapterCallback = adapterCallback;
        this.isJioEditable = isJioEditable;
        // Typeface.createFromAsset reads a font file from the app's assets; doing it here once
        // avoids reloading it for every holder.
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
    }

    @Override
    public PhoneTrackingEndingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        // attachToRoot is false because RecyclerView attaches the item view itself; passing parent
        // still lets the layout's root params be resolved.
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = vi.inflate(R.layout.phone_tracking_ending_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;

    }

    @Override
    public void onBindViewHolder(final PhoneTrackingEndingAdapter.ViewHolder holder, final int position) {
        // A null entry skips all binding below, so a recycled holder keeps whatever an earlier row
        // put in it.
        DashBoardTrip dashBoardTrip = list.get(position);
        if (dashBoardTrip != null) {
            // The helpers write straight into the holder's views and return nothing; their order
            // does not matter because each touches different views.
            setWayPoints(dashBoardTrip, holder);
            setPings(dashBoardTrip, holder);
            setDriverDetails(dashBoardTrip, holder);


            holder.tvFrequency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.tvEndDateTime.setText(DateTimeUtils.getTimeForTrip(dashBoardTrip.getTracking_ended_at()));
            holder.tvStopTracking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads getAdapterPosition() at click time, like the drop count listener.
                    int pos = holder.getAdapterPosition();
                    // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) once the holder is
                    // detached from its item, for example mid-removal, and such taps are dropped.
                    if (pos > -1) {
                        adapterCallback.onStopTracking(pos);
                    }
                }
            });
            holder.tvEndDateTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


            if (dashBoardTrip.getTripId() != null) {
                // No space follows the colon, so an id of 42 shows as "Trip Id:42".
                holder.tv_tripId.setText("Trip Id:" + dashBoardTrip.getTripId());
            } else {
                holder.tv_tripId.setText("");
            }

            // Builds text from the hour and minute strings, skipping any part that is zero or
            // negative: hour "2" and minute "30" give "2 hours 30 Mins", hour "0" and minute "15"
            // give "15 Mins", both zero give "".
            if (dashBoardTrip.getFrequency() != null) {
                String str = "";
                Frequency frequency = list.get(position).getFrequency();
                // Integer.parseInt throws on non-numeric text; the catch keeps whatever str held
                // so far, so hour "x" leaves it empty and the minute is never read.
                try {
                    if (frequency.getHour() != null) {

                        if (Integer.parseInt(frequency.getHour()) > 0) {
                            str = frequency.getHour() + " hours ";
                        }

                    }
                    if (frequency.getMinute() != null) {
                        if (Integer.parseInt(frequency.getMinute()) > 0) {
                            str += (frequency.getMinute() + " Mins");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.tvFrequency.setText(str);

                // A slot-based frequency replaces the text just set and adds an info icon at the
                // right; the else branch clears the icon so a recycled holder does not keep it.
                if (dashBoardTrip.isIs_slot_frequency()) {
                    holder.tvFrequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info, 0);
                    holder.tvFrequency.setText("As per preferences");
                } else {
                    holder.tvFrequency.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            }

            if (dashBoardTrip.getDistance_remaining() != null) {
                // No space before the unit: a remaining distance of 12 shows as "12Kms".
                holder.tv_remaining_distance.setText(dashBoardTrip.getDistance_remaining() + "Kms");
            } else {
                holder.tv_remaining_distance.setText("NA");
            }


            // Both the location object and its formatted address must be present; either missing
            // gives "NA".
            if (dashBoardTrip.getLocation() != null && dashBoardTrip.getLocation().getFormattedAddress() != null) {
                holder.tvLastLocaiton.setText(dashBoardTrip.getLocation().getFormattedAddress());
            } else {
                holder.tvLastLocaiton.setText("NA");
            }
        }
    }


    /**
     * Shows the driver's name, or "--" when it is null, with the phone number on a second line.
     */
    private void setDriverDetails(final DashBoardTrip dash, ViewHolder holder) {
        StringBuffer text = new StringBuffer();
        text.append(
                dash.getDriver_name() != null
                        ? dash.getDriver_name() :
                        "--"
        );
        // The newline is added whenever the first part is non-empty, which covers a null name
        // (giving "--"); only an empty name string skips it, leaving just the phone.
        text.append(
                text.length() > 0
                        ? "\n"
                        : ""
        );
        text.append(dash.getDriver_phone() != null
                ? dash.getDriver_phone() : ""
        );

        holder.tvDriver.setText(text.toString());
    }

    /**
     * Shows used over planned pings, so 3 used of 10 planned reads "3/10 Pings".
     */
    private void setPings(final DashBoardTrip dash, ViewHolder holder) {
        StringBuffer text = new StringBuffer();
        text.append(dash.getPings_used());
        text.append("/");
        text.append(dash.getPings_planned());
        text.append(" Pings");

        holder.tvPingsUsed.setText(text.toString());
    }


    /**
     * Fills origin, drop-off and the extra-stop count from the trip's location list. When that
     * list is null none of these three views is touched and they keep earlier text.
     */
    private void setWayPoints(DashBoardTrip dash, ViewHolder holder) {
        if (dash != null && dash.getTrip_location_ids() != null) {
            ArrayList<TripLocationIds> list = dash.getTrip_location_ids();

            if (list.size() > 0) {
                // The first entry is the origin; DataHelper.getAddress turns it into display text.
                TripLocationIds trips = list.get(0);
                String address = DataHelper.getAddress(trips);
                holder.tv_origin.setText(address);
            } else {
                holder.tv_origin.setText("--");
            }

            if (list.size() > 1) {
                // The second entry is the drop-off shown on the row; any later entries are only
                // counted below.
                TripLocationIds trip = list.get(1);
                String address = DataHelper.getAddress(trip);
                holder.tv_dropOff.setText(address);
                // black while the stop is still active, grey once it is done
                int color = Color.parseColor("#000000");
                // A known status decides the colour alone: grey for anything but "Active"
                // (case-insensitive). Only with no status does a non-null arrival time make it
                // grey.
                if (trip.getStatus() != null) {
                    if (!trip.getStatus().equalsIgnoreCase("Active")) {
                        color = Color.parseColor("#999999");
                    }
                } else if (trip.getArrived_at() != null) {
                    color = Color.parseColor("#999999");
                }

                holder.tv_dropOff.setTextColor(color);
            } else {
                holder.tv_dropOff.setText("NA");
            }

            //setting count..
            int stops = list.size() - 2;
            // Set visible on every bind so the tap target is always shown when the list exists.
            holder.tv_dropCount.setVisibility(View.VISIBLE);

            if (stops > 0) {
                String text = "\n(+" + stops + " More)";
                holder.tv_dropCount.setText(text);
            } else {
                holder.tv_dropCount.setText("");
            }
        }
    }


    /**
     * Formats a number with up to two decimals; from 1000 up it builds the thousands and the
     * remainder separately and joins them with a comma.
     */
    public String format(double value) {
        if (value < 1000) {
            if (value < 10) return format("#.##", value);
            return value < 100 ? format("##.##", value) : format("###.##", value);
        }
        // For 12345.678 the integer thousands are 12, giving "12", and the remainder 345.678 gives
        // "345.68", so the result is "12,345.68". The "000" pattern zero-pads the remainder, so
        // 1005.5 gives "1,005.5".
        String truncated = format(",##", (int) (value / 1000));
        String s = format("000.##", value % 1000);
        return truncated + "," + s;
    }

    private String format(String pattern, Object value) {
        // A new DecimalFormat is built on each call, so no formatter state is shared between
        // calls.
        return new DecimalFormat(pattern).format(value);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Callbacks for row actions, each given the adapter position of the row tapped; this adapter
     * calls onStopTracking and onDropOffCountClicked.
     */
    public interface adapterCallback {

        void onUpdateFrequency(int position);

        void onUpdateEndDate(int position);

        void onStopTracking(int position);

        void onDropOffCountClicked(int position);
    }

    /**
     * Non-static so it can read the adapter's typefaces and callback. Views are looked up once per
     * holder and reused across binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView driverName, lastLocation, frequency, endDateTime, tvPickupAdderss
                , tvDropAddress, head_totalDistance, remaining_distance,
                pings_used, tv_total_distance, tv_remaining_distance, tvLastLocaiton, tvStopTracking,
                tvEndDateTime, tvFrequency, tvDriver, tvPingsUsed, tv_origin,
                tv_tripId, tv_dropOff, tv_dropCount;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_dropCount = itemView.findViewById(R.id.tv_dropCount);
            tv_dropOff = itemView.findViewById(R.id.tv_dropOff);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_tripId = itemView.findViewById(R.id.tv_tripId);
            tvPickupAdderss = itemView.findViewById(R.id.tvPickupAdderss);
            tvDropAddress = itemView.findViewById(R.id.tvDropAddress);
            tvPingsUsed = itemView.findViewById(R.id.tvPingsUsed);
            tvDriver = itemView.findViewById(R.id.tvDriver);
            tvFrequency = itemView.findViewById(R.id.tvFrequency);
            tvEndDateTime = itemView.findViewById(R.id.tvEndDateTime);
            head_totalDistance = itemView.findViewById(R.id.head_totalDistance);
            remaining_distance = itemView.findViewById(R.id.remaining_distance);
            pings_used = itemView.findViewById(R.id.pings_used);
            tv_total_distance = itemView.findViewById(R.id.tv_total_distance);
            tv_remaining_distance = itemView.findViewById(R.id.tv_remaining_distance);
            tvLastLocaiton = itemView.findViewById(R.id.tvLastLocaiton);
            lastLocation = itemView.findViewById(R.id.lastLocation);
            driverName = itemView.findViewById(R.id.driverName);
            frequency = itemView.findViewById(R.id.frequency);
            endDateTime = itemView.findViewById(R.id.endDateTime);
            tvStopTracking = itemView.findViewById(R.id.tvStopTracking);

            // Typefaces do not depend on row data, so they are set once here rather than on every
            // bind.
            tvPickupAdderss.setTypeface(mediumTypeFace);
            tvDropAddress.setTypeface(mediumTypeFace);

            head_totalDistance.setTypeface(blackTypeFace);
            remaining_distance.setTypeface(blackTypeFace);
            tv_remaining_distance.setTypeface(mediumTypeFace);
            pings_used.setTypeface(blackTypeFace);
            tvPingsUsed.setTypeface(mediumTypeFace);

            tvDriver.setTypeface(mediumTypeFace);


            tvFrequency.setTypeface(mediumTypeFace);
            tv_total_distance.setTypeface(mediumTypeFace);
            tvEndDateTime.setTypeface(mediumTypeFace);

            tvLastLocaiton.setTypeface(mediumTypeFace);

            lastLocation.setTypeface(blackTypeFace);
            driverName.setTypeface(blackTypeFace);
            frequency.setTypeface(blackTypeFace);
            endDateTime.setTypeface(blackTypeFace);

            // Registered once per holder; getAdapterPosition is read at tap time, so the position
            // stays right after items move.
            tv_dropCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapterCallback != null && getAdapterPosition() > -1) {
                        adapterCallback.onDropOffCountClicked(getAdapterPosition());
                    }

                }
            });
        }
    }
}
