/*
 * Shows a list of trips in a RecyclerView, one card per entry of a trip map keyed by string, and
 * lets the user filter them, expand them and act on them. Binding takes the position-th key of the
 * current filtered map. It fills either the GPS view set, when the trip has a client id, or the
 * phone-location view set with its drivers list, and writes "NA" for absent values. Expanded
 * panels are remembered by trip id, so recycled rows show the right state, and an arrow tap
 * rebinds every row but animates only the tapped one. The filter swaps in a new filtered map and
 * rebinds, and taps go back to the host through deviceInterface.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adapter over two maps, the full one and the filtered one. Positions always index the filtered
 * map's key set, and Filterable lets a search box narrow that map.
 */
public class TripsListAdapter extends RecyclerView.Adapter<TripsListAdapter.ViewHolder> implements Filterable {

    private Context context;

    /**
     * Full, unfiltered trips, read only by the filter, which searches it.
     */
    Map<String, Trip> deviceList;
    /**
     * The map that rows are bound from and counted from. It starts as the very same map object as
     * deviceList and is replaced only by publishResults.
     */
    Map<String, Trip> deviceListFilterd;
    /**
     * Host callback that receives card taps and end-trip taps.
     */
    deviceInterface callBack;
    /**
     * Position whose panel animates on the next bind. At -1, the value before any arrow tap, no
     * position matches, so no row animates.
     */
    private int currentPosition = -1;
    /**
     * Ids of trips whose detail panel is expanded.
     */
    private final Set<String> expandedTripIds = new HashSet<>();
    /**
     * Both typefaces are loaded from the same asset in the constructor; neither field is read in
     * this class.
     */
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    private ArrayList<Drivers> driversList = new ArrayList<>();
    /**
     * Used only to format the distance travelled after ValidationUtils.getKms converts it.
     */
    private CurrencyShortener currencyShortener;
    /**
     * Loaded once and shared by all rows: slideDown plays when a panel opens, slideUp when it
     * closes.
     */
    private Animation slideDown;
    private Animation slideUp;

    /**
     * Keeps the given map itself as both the full and the filtered list, so until a filter runs
     * the rows show exactly the caller's map.
     */
    public TripsListAdapter(Context context, deviceInterface deviceInterface, Map<String, Trip> list) {
        this.context = context;
        deviceList = list;
        this.deviceListFilterd = list;
        this.callBack = deviceInterface;
        // Fonts and animations are created once here rather than per bind, since binding runs for
        // every visible row.
        blackTypeFace = Typeface.createFromAsset(context.getAssets(),
                "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(),
                "lato_regular.ttf");
        currencyShortener = new CurrencyShortener();
        slideDown = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(context,
                R.anim.slide_up);
    }

    /**
     * Inflates one trip card without attaching it to the parent, because RecyclerView attaches it
     * itself.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.trip_trainglation_item,
                parent, false);

        return new ViewHolder(v);
    }

    /**
     * Looks up the trip for this position, then fills the header, from/to and status, then one of
     * two detail view sets chosen by getClientId(). It then sets the panel state and wires the
     * click listeners, which capture this position and this trip.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The key set is turned into an array on each bind and indexed by position, so row order
        // follows the map's iteration order. Position 2 is the third key the map yields.
        String key = (String) deviceListFilterd.keySet().toArray()[position];

        final Trip device = deviceListFilterd.get(key);

        // A key mapped to null leaves the recycled holder's views as they were.
        if (device != null) {

            // A tap on the card body reports the trip's _id; the arrow and buttons have listeners
            // of their own.
            holder.tripItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.clickItem(device.get_id());
                }
            });
            if (device.getRegistrationPermitNumber() != null) {
                holder.deviceId.setText(device.getRegistrationPermitNumber());
            }
            if (device.getImei() != null) {
                holder.ime_number.setText(device.getImei());
            }
            if (device.getTripIdObject() != null && device.getTripIdObject().getTripId() != null) {
                holder.tripId.setText(device.getTripIdObject().getTripId());
            }

            // The from name is shown only if it has more than one character. For example, "A" has
            // length 1, so the row shows "NA", the same as a missing name or missing location
            // info.
            if (device.getFrom().getLocationInfo() != null) {
                String fromLocation = "";
                if (device.getFrom().getLocationInfo().getName() != null) {
                    fromLocation = fromLocation + device.getFrom().getLocationInfo().getName();
                }

                if (fromLocation.length() > 1) {
                    holder.from_text_description.setText(fromLocation);
                } else {
                    holder.from_text_description.setText("NA");
                }
            } else {
                holder.from_text_description.setText("NA");
            }
            // Same rule as the from location: a missing or one-character name shows "NA".
            if (device.getTo().getLocationInfo() != null) {
                String toLocation = "";
                if (device.getTo().getLocationInfo().getName() != null) {
                    toLocation = toLocation + device.getTo().getLocationInfo().getName();
                }

                if (toLocation.length() > 1) {
                    holder.to_text_description.setText(toLocation);
                } else {
                    holder.to_text_description.setText("NA");
                }
            } else {
                holder.to_text_description.setText("NA");
            }
            // Builds "district, state" from admin2 and admin1. With admin2 "Pune" and admin1
            // present, the text is "Pune, " followed by what ValidationUtils.statesData returns
            // for admin1. With both null the text stays "" and the row shows "No Location yet".
            if (device.getLatestLocationIdObject() != null && device.getLatestLocationIdObject().getLocationInfo() != null) {
                String admin2Name = "";
                if (device.getLatestLocationIdObject().getLocationInfo().getAdmin2Name() != null) {
                    admin2Name = admin2Name + device.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                }
                if (device.getLatestLocationIdObject().getLocationInfo().getAdmin1Name() != null) {
                    admin2Name = admin2Name + ", " + ValidationUtils.statesData(device.getLatestLocationIdObject().getLocationInfo().getAdmin1Name());
                }
                if (admin2Name.length() > 1) {
                    holder.current_location_text_description.setText(admin2Name);
                } else {
                    holder.current_location_text_description.setText("No Location yet");
                }
            } else {
                holder.current_location_text_description.setText("No Location yet");
            }
            // A non-null end time marks the trip Completed and hides the stop button; otherwise it
            // is In Progress and the stop button is shown.
            if (device.getTimeLines() != null) {
                if (device.getTimeLines().getEnd() != null) {
                    holder.status.setBackgroundResource(R.drawable.active_background);
                    holder.status.setText("Completed");
                    holder.fa_stop.setVisibility(View.GONE);
                } else {
                    holder.status.setBackgroundResource(R.drawable.orange_background);
                    holder.status.setText("In Progress");
                    holder.fa_stop.setVisibility(View.VISIBLE);
                }
            }
            // A trip with a client id fills the GPS detail views; one without fills the
            // phone-location views and the drivers list. tv_remaining_distance is written in both
            // branches.
            if (device.getClientId() != null) {
                // Exactly 0.0 total distance is shown as "NA", not "0.0".
                if (device.getTotalDistances() != 0.0) {
                    holder.tv_total_distance_gps.setText(device.getTotalDistances() + "");
                } else {
                    holder.tv_total_distance_gps.setText("NA");
                }


                if (device.getDistanceTravelled() != null) {
                    holder.tv_remaining_distance.setText("" + currencyShortener.shorten(ValidationUtils.getKms(device.getDistanceTravelled())));
                } else {
                    holder.tv_remaining_distance.setText("NA");
                }


                if (device.getRunningTime() != null) {
                    // Running, parked and inactive times arrive as strings and are parsed to
                    // double before ValidationUtils.shortenTimeWithText formats them.
                    holder.running_text_description.setText(ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getRunningTime())) + "");
                } else {
                    holder.running_text_description.setText("NA");
                }
                if (device.getParkingTime() != null) {
                    holder.parked_text_description.setText(ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getParkingTime())) + "");
                } else {
                    holder.parked_text_description.setText("NA");
                }
                if (device.getInactiveTime() != null) {
                    holder.inactive__text_description.setText(ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getInactiveTime())) + "");
                } else {
                    holder.inactive__text_description.setText("NA");
                }

                if (device.getSpeed() != null && device.getSpeed().getAverage() != null) {
                    holder.avg_text_description.setText(device.getSpeed().getAverage() + "");
                } else {
                    holder.avg_text_description.setText("NA");
                }
                if (device.getSpeed() != null && device.getSpeed().getMaximum() != null) {
                    holder.max_text_description.setText(device.getSpeed().getMaximum() + "");
                } else {
                    holder.max_text_description.setText("NA");
                }

                if (device.getTimeLines() != null && device.getTimeLines().getStart() != null) {
                    holder.tv_started_gps.setText(device.getTimeLines().getStart() + "");
                } else {
                    holder.tv_started_gps.setText("NA");
                }
                if (device.getTimeLines() != null && device.getTimeLines().getEnd() != null) {
                    holder.tv_completed_gps.setText(device.getTimeLines().getEnd() + "");
                } else {
                    holder.tv_completed_gps.setText("NA");
                }
                if (device.getLatestLocationIdObject() != null && device.getLatestLocationIdObject().getCreated() != null) {
                    holder.last_updated_gps.setText(device.getLatestLocationIdObject().getCreated() + "");
                } else {
                    holder.last_updated_gps.setText("NA");
                }

            } else {
                LinearLayoutManager linearLayoutManager;
                // A fresh horizontal layout manager is set on the nested list on each bind of a
                // phone-location row.
                linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holder.driverRecyclerView.setLayoutManager(linearLayoutManager);
                if (device.getDrivers() != null && device.getDrivers().size() > 0) {
                    // The drivers are copied into a new ArrayList, and a new DriversAdapter is
                    // created for each bind.
                    DriversAdapter driversAdapter = new DriversAdapter(context, new ArrayList<>(device.getDrivers()));
                    holder.driverRecyclerView.setAdapter(driversAdapter);
                }

                // As in the GPS branch, a total distance of exactly 0.0 shows "NA".
                if (device.getTotalDistances() != 0.0) {
                    holder.tv_total_distance.setText(device.getTotalDistances() + "");
                } else {
                    holder.tv_total_distance.setText("NA");
                }


                if (device.getDistanceTravelled() != null) {
                    holder.tv_remaining_distance.setText("" + currencyShortener.shorten(ValidationUtils.getKms(device.getDistanceTravelled())));
                } else {
                    holder.tv_remaining_distance.setText("NA");
                }

                if (device.getTimeLines() != null && device.getTimeLines().getStart() != null) {
                    holder.tv_started.setText(device.getTimeLines().getStart() + "");
                } else {
                    holder.tv_started.setText("NA");
                }
                if (device.getTimeLines() != null && device.getTimeLines().getEnd() != null) {
                    holder.tv_completed.setText(device.getTimeLines().getEnd() + "");
                } else {
                    holder.tv_completed.setText("NA");
                }
                if (device.getSpeed() != null && device.getSpeed().getAverage() != null) {
                    holder.tv_avg_text.setText(device.getSpeed().getAverage() + "");
                } else {
                    holder.tv_avg_text.setText("NA");
                }
                // Pings used appear only for trips without a client id; the GPS branch has no such
                // field.
                if (device.getPingsUsed() != null) {
                    holder.tv_pings_used.setText(device.getPingsUsed() + "");
                } else {
                    holder.tv_pings_used.setText("NA");
                }


            }



            // The panel follows the stored expanded state of the trip, so any rebind shows the
            // same state again. Only the last tapped row animates a change.
            boolean expanded = expandedTripIds.contains(device.get_id());
            if (device.getClientId() == null) {
                // Trips without a client id expand the phone-location panel, others the GPS panel.
                // The panel animates only when this is the position stored by the last arrow tap.
                showPanel(holder, holder.linear_layout_phone_location, expanded, currentPosition == position);
            } else {
                showPanel(holder, holder.expandable_linear_layout_gps, expanded, currentPosition == position);
            }


            // Share and stop both call endTrip with the position bound here, not with the trip id.
            holder.fa_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.endTrip(position);
                }
            });
            holder.fa_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.endTrip(position);
                }
            });
            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped trip's expanded state is toggled and the tapped position is
                    // remembered so that only this row animates on the full rebind.
                    currentPosition = position;
                    // remove returns false when the id was absent, so the same call both collapses
                    // an expanded trip and, failing that, leads to expanding it.
                    if (!expandedTripIds.remove(device.get_id())) {
                        expandedTripIds.add(device.get_id());
                    }
                    notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Sets the arrow icon every time, but changes visibility and starts an animation only when the
     * panel is not already in the wanted state. A rebind of an unchanged row therefore never
     * replays the slide. For example, an expanded panel that is already VISIBLE is left alone.
     */
    private void showPanel(ViewHolder holder, LinearLayout panel, boolean expanded, boolean animate) {
        int visibility = expanded ? View.VISIBLE : View.GONE;
        holder.arrow.setImageResource(expanded ? R.drawable.ic_cirlce_arrow_up : R.drawable.ic_cirlce_arrow_down);
        if (panel.getVisibility() != visibility) {
            panel.setVisibility(visibility);
            if (animate) {
                panel.startAnimation(expanded ? slideDown : slideUp);
            }
        }
    }

    /**
     * Each call returns a new Filter whose background step reads deviceList and whose publish step
     * replaces deviceListFilterd.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                Map<String, Trip> result;
                // An empty query restores the full map itself, not a copy.
                if (charString.isEmpty()) {
                    result = deviceList;
                } else {
                    // Matching is a case-insensitive substring test on the client device name, the
                    // from name or the to name. For example, "pun" matches a from name of "Pune".
                    HashMap<String, Trip> filteredList = new HashMap<>();
                    for (Trip row : deviceList.values()) {

                        // match on device name or on the from/to location name
                        if (row.getClientDevice().getName().toLowerCase().contains(charString.toLowerCase()) ||
                                (row.getFrom() != null && row.getFrom().getLocationInfo() != null && row.getFrom().getLocationInfo().getName().toLowerCase().contains(charString.toLowerCase())) ||
                                (row.getTo() != null && row.getTo().getLocationInfo() != null && row.getTo().getLocationInfo().getName().toLowerCase().contains(charString.toLowerCase()))) {
                            // Results are keyed by _id in a HashMap, so the filtered row order is
                            // the HashMap's iteration order, not the order of the source map.
                            filteredList.put(row.get_id(), row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the filtered map and rebinds every row; positions from before this
                // point now index the new key set.
                deviceListFilterd = (HashMap<String, Trip>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Counts the filtered map, the same map onBindViewHolder indexes, so every position from 0 to
     * size-1 has a key.
     */
    @Override
    public int getItemCount() {
        return deviceListFilterd.size();
    }

    /**
     * Holds both detail view sets, GPS and phone-location, so binding can fill either one in the
     * same card.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceId, tripId, ime_number;
        Button status;
        TextView tv_total_distance, tv_remaining_distance, tv_started, tv_pings_used,
                tv_avg_text, tv_completed;
        FloatingActionButton fa_stop, fa_share;
        RecyclerView driverRecyclerView;
        ImageView arrow;
        TextView from_text, from_text_description, to_text, to_text_description;
        LinearLayout tripItemLayout, linear_layout_phone_location;

        TextView tv_total_distance_gps, running_text_description,
                parked_text_description, inactive__text_description, tv_started_gps,
                tv_completed_gps, avg_text_description, max_text_description,
                current_location_text_description, last_updated_gps;

        LinearLayout expandable_linear_layout_gps;

        /**
         * Looks up each child view once per inflated card, so rebinding a recycled card does no
         * view search.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            deviceId = itemView.findViewById(R.id.deviceName);
            tripId = itemView.findViewById(R.id.trip_id);
            ime_number = itemView.findViewById(R.id.ime_number);
            status = itemView.findViewById(R.id.status);
            tv_total_distance = itemView.findViewById(R.id.tv_total_distance);
            tv_remaining_distance = itemView.findViewById(R.id.tv_remaining_distance);
            tv_started = itemView.findViewById(R.id.tv_started);
            tv_pings_used = itemView.findViewById(R.id.tv_pings_used);
            tv_avg_text = itemView.findViewById(R.id.tv_avg_text);
            tv_completed = itemView.findViewById(R.id.tv_completed);
            fa_stop = itemView.findViewById(R.id.fa_stop);
            fa_share = itemView.findViewById(R.id.fa_share);

            driverRecyclerView = itemView.findViewById(R.id.driverRecyclerView);
            arrow = itemView.findViewById(R.id.arrow);
            linear_layout_phone_location = itemView.findViewById(R.id.linear_layout_phone_location);
            to_text = itemView.findViewById(R.id.to_text);
            to_text_description = itemView.findViewById(R.id.to_text_description);
            from_text = itemView.findViewById(R.id.from_text);
            from_text_description = itemView.findViewById(R.id.from_text_description);
            tripItemLayout = itemView.findViewById(R.id.tripItemLayout);
            tv_total_distance_gps = itemView.findViewById(R.id.tv_total_distance_gps);
            running_text_description = itemView.findViewById(R.id.running_text_description);
            parked_text_description = itemView.findViewById(R.id.parked_text_description);
            inactive__text_description = itemView.findViewById(R.id.inactive__text_description);
            tv_completed_gps = itemView.findViewById(R.id.tv_completed_gps);
            tv_started_gps = itemView.findViewById(R.id.tv_started_gps);
            avg_text_description = itemView.findViewById(R.id.avg_text_description);
            max_text_description = itemView.findViewById(R.id.max_text_description);
            last_updated_gps = itemView.findViewById(R.id.last_updated_gps);
            current_location_text_description = itemView.findViewById(R.id.current_location_text_description);
            expandable_linear_layout_gps = itemView.findViewById(R.id.expandable_linear_layout_gps);


        }
    }

    public interface deviceInterface {
        /**
         * Receives the _id of the tapped trip.
         */
        void clickItem(String tripId);

        /**
         * Receives the adapter position in the filtered list at bind time, not a trip id.
         */
        void endTrip(int position);
    }
}
