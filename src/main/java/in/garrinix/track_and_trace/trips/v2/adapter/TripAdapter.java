/*
 * Binds a map of trips to expandable RecyclerView cards and passes taps on each card's controls to
 * a TripListListener. Row i shows the trip under the i-th key of the map's key set.
 * onBindViewHolder fills the card through a chain of private setters that write "--", "NA" or a
 * hidden state where data is missing. One shared index, currentPosition, records the single
 * expanded card; the arrow toggles it, and every row is rebound to apply it. Two stored settings,
 * plus a time-slot flag from the phone-tracking preferences, are read once at construction and
 * decide which action controls a card shows. Taps have no effect until setTripListListener
 * supplies a listener.
 */
package in.garrinix.track_and_trace.trips.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.VehicleCategoryId;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.TrackingSourceIdsNew;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Map;

public class TripAdapter extends RecyclerView.Adapter<TripAdapter.ViewHolder> {

    /**
     * Used to get the layout inflater in onCreateViewHolder and to build each row's
     * LinearLayoutManager and ModesAdapter.
     */
    Context context;
    /**
     * Rows follow this map's key iteration order: row i is the i-th key of keySet(). The
     * constructor keeps the caller's map reference, so later changes to it appear only after the
     * caller notifies the adapter. A map whose iteration order changes would reorder rows between
     * binds.
     */
    Map<String, Trip> tripList;
    /**
     * Index of the expanded row, set by its arrow; -1 means no row is expanded.
     */
    int currentPosition = -1;
    /**
     * Null until setTripListListener is called. Every click handler checks for null, so taps
     * before that call do nothing.
     */
    TripListListener tripListListener;
    /**
     * Created in the constructor and used only there, to read the two stored settings below.
     */
    StorageUtils storageUtils;
    /**
     * Read once from "pref_is_client_admin", with false passed as the default. Together with an
     * expired trip it decides whether the add-pings control is shown.
     */
    boolean isClientAdmin;
    /**
     * Label placed beside the document numbers on every row, read once from
     * "pref_trans_doc_number" with "DOC NO" passed as the default.
     */
    String label_for_trans_doc_no = "";
    /**
     * Only chkEnabledForms sets this, and only to true; nothing sets it back. It therefore
     * reflects the phone-tracking preferences as they were when the adapter was built.
     */
    boolean isTimeSlotEnabled = false;

    /**
     * Inner (non-static) class, so its click handlers can read the adapter's current
     * tripListListener field at tap time. Handlers here are installed once per holder, whereas the
     * arrow's handler is replaced on every bind in setExpandAndHde.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_addPings;
        TextView tv_dropCount, tv_dropOff, tv_origin, tv_transDocNumbers, tv_transDocLabel, tv_editVehicle;
        LinearLayout linearTransDocNumbers, linearCompletedAt, linear_otherDetails, linear_otherDetails2;
        ImageView iv_share, fa_stop, fa_viewAlert, arrow;

        TextView tv_tripId, tv_registrationNumber, tv_driver1Loc, tv_driver2Loc, tv_loc1Source, tv_loc2Source;
        TextView tv_lastUpdated1, tv_lastUpdated2, tv_driver1, tv_driver2, tv_totalDistance, tv_remainingDistance;
        LinearLayout linerDriver1, linerDriver2, linear_speedLayout, linear_parkLayout, linear_timeLayout;
        LinearLayout linearRemarks, linearPings, linearActions, linear_timeSlot;
        TextView tv_movingTime, tv_inactiveTime, tv_parkedTime, tvSpeed, tvAvgSpeed, tv_editWayPoints;
        TextView tvRemarks, tvTripCategory, tvTransporter, tvCustomer, tvCargoType, tvVehicleType, tvPingsUsed;
        TextView tvStartTime, tvETA, tvActualETA, tvCompleted;

        /**
         * Nested horizontal list of tracking modes; setModes gives it a fresh layout manager and
         * adapter on each bind.
         */
        RecyclerView recyclerViewModes;
        SwitchCompat switch_timeSlot;

        /**
         * Looks up every child view once and installs the click handlers. A handler outlives many
         * binds, so it reads the row with getAdapterPosition() at tap time rather than keeping a
         * bound index.
         */
        public ViewHolder(final View itemView) {
            super(itemView);
            linear_addPings = itemView.findViewById(R.id.linear_addPings);
            tv_editWayPoints = itemView.findViewById(R.id.tv_editWayPoints);
            tv_editVehicle = itemView.findViewById(R.id.tv_editVehicle);
            iv_share = itemView.findViewById(R.id.iv_share);
            fa_stop = itemView.findViewById(R.id.fa_stop);
            fa_viewAlert = itemView.findViewById(R.id.fa_viewAlert);
            linearActions = itemView.findViewById(R.id.linearActions);
            linear_timeSlot = itemView.findViewById(R.id.linear_timeSlot);
            switch_timeSlot = itemView.findViewById(R.id.switch_timeSlot);
            linearPings = itemView.findViewById(R.id.linearPings);
            recyclerViewModes = itemView.findViewById(R.id.recyclerViewModes);
            linearRemarks = itemView.findViewById(R.id.linearRemarks);
            tvRemarks = itemView.findViewById(R.id.tvRemarks);
            tvTripCategory = itemView.findViewById(R.id.tvTripCategory);
            tvTransporter = itemView.findViewById(R.id.tvTransporter);
            tvCustomer = itemView.findViewById(R.id.tvCustomer);
            tvCargoType = itemView.findViewById(R.id.tvCargoType);
            tvVehicleType = itemView.findViewById(R.id.tvVehicleType);
            tvPingsUsed = itemView.findViewById(R.id.tvPingsUsed);
            tvStartTime = itemView.findViewById(R.id.tvStartTime);
            tvETA = itemView.findViewById(R.id.tvETA);
            tvActualETA = itemView.findViewById(R.id.tvActualETA);
            tvCompleted = itemView.findViewById(R.id.tvCompleted);
            linearCompletedAt = itemView.findViewById(R.id.linearCompletedAt);
            tv_movingTime = itemView.findViewById(R.id.tv_movingTime);
            tv_inactiveTime = itemView.findViewById(R.id.tv_inactiveTime);
            tv_parkedTime = itemView.findViewById(R.id.tv_parkedTime);
            tvSpeed = itemView.findViewById(R.id.tvSpeed);
            tvAvgSpeed = itemView.findViewById(R.id.tvAvgSpeed);
            tv_totalDistance = itemView.findViewById(R.id.tv_totalDistance);
            tv_remainingDistance = itemView.findViewById(R.id.tv_remainingDistance);
            linerDriver1 = itemView.findViewById(R.id.linerDriver1);
            tv_driver1 = itemView.findViewById(R.id.tv_driver1);
            tv_driver1Loc = itemView.findViewById(R.id.tv_driver1Loc);
            tv_loc1Source = itemView.findViewById(R.id.tv_loc1Source);
            tv_lastUpdated1 = itemView.findViewById(R.id.tv_lastUpdated1);
            linerDriver2 = itemView.findViewById(R.id.linerDriver2);
            tv_driver2 = itemView.findViewById(R.id.tv_driver2);
            tv_driver2Loc = itemView.findViewById(R.id.tv_driver2Loc);
            tv_loc2Source = itemView.findViewById(R.id.tv_loc2Source);
            tv_lastUpdated2 = itemView.findViewById(R.id.tv_lastUpdated2);
            tv_dropCount = itemView.findViewById(R.id.tv_dropCount);
            tv_dropOff = itemView.findViewById(R.id.tv_dropOff);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_transDocNumbers = itemView.findViewById(R.id.tv_transDocNumbers);
            tv_transDocLabel = itemView.findViewById(R.id.tv_transDocLabel);
            tv_tripId = itemView.findViewById(R.id.tv_tripId);
            tv_registrationNumber = itemView.findViewById(R.id.tv_registrationNumber);
            linearTransDocNumbers = itemView.findViewById(R.id.linearTransDocNumbers);
            arrow = itemView.findViewById(R.id.arrow);
            linear_timeLayout = itemView.findViewById(R.id.linear_timeLayout);
            linear_parkLayout = itemView.findViewById(R.id.linear_parkLayout);
            linear_speedLayout = itemView.findViewById(R.id.linear_speedLayout);
            linear_otherDetails = itemView.findViewById(R.id.linear_otherDetails);
            linear_otherDetails2 = itemView.findViewById(R.id.linear_otherDetails2);


            // Each handler below ignores the tap when getAdapterPosition() returns
            // RecyclerView.NO_POSITION (-1), as it does while the row is being removed or before
            // the next layout pass. It also ignores the tap when no listener is set. The position
            // passed on is the same index onBindViewHolder used to pick the trip from the map's
            // key order.
            tv_dropCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onDropOffCountClicked(getAdapterPosition());
                        }
                    }
                }
            });

            linearTransDocNumbers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onDocNumberClicked(getAdapterPosition());
                        }
                    }
                }
            });
            // Asks the listener to end the trip and only then logs the event. The log call is
            // reached only when a listener exists.
            fa_stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.endTrip(getAdapterPosition());
                            PrivateExchange.getmInstance().logCustom("TripsFragment: View Trip End");

                        }
                    }
                }
            });
            // Logs the share event before handing the position to the listener, the reverse of the
            // order the stop icon uses.
            iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            PrivateExchange.getmInstance().logCustom("TripsFragment: View ShareTrip");
                            tripListListener.onShareClicked(getAdapterPosition());
                        }
                    }
                }
            });
            tv_editVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onReplaceVehicleClicked(getAdapterPosition());
                        }
                    }
                }
            });
            tv_editWayPoints.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onWayPointsEditClicked(getAdapterPosition());
                        }
                    }
                }
            });
            // A compound button flips its own checked state before its click listener runs.
            // isChecked is therefore the state after the tap, and that new state is what the
            // listener receives with the row position.
            switch_timeSlot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = switch_timeSlot.isChecked();
                    switch_timeSlot.setChecked(isChecked);
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onTimeSlotChecked(getAdapterPosition(), isChecked);
                        }
                    }
                }
            });

            fa_viewAlert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onViewAlertClicked(getAdapterPosition());
                        }
                    }
                }
            });

            linear_addPings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.onAddPingsClicked(getAdapterPosition());
                        }
                    }
                }
            });

            // A tap on the card outside the controls that have their own listeners reaches
            // clickItem.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (tripListListener != null) {
                            tripListListener.clickItem(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the time-slot flag and the two stored settings exactly once. A change to any of them
     * after construction takes effect only in a new adapter.
     */
    public TripAdapter(Context context, Map<String, Trip> tripList) {
        this.context = context;
        this.tripList = tripList;
        // chkEnabledForms reads only the phone-tracking preferences, not storageUtils, so it can
        // run before storageUtils exists.
        chkEnabledForms();
        storageUtils = new StorageUtils(context);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
    }


    /**
     * Replaces any earlier listener. Holders read the field on each tap, so holders that already
     * exist use the new listener.
     */
    public void setTripListListener(TripListListener tripListListener) {
        this.tripListListener = tripListListener;
    }

    /**
     * Scans the phone-tracking preferences for the key "enable_time_slot_frequency", ignoring
     * case, and stops at the first such entry whose boolean value is true. An entry with that key
     * but a false value does not stop the scan, so a later true entry still enables time slots. A
     * null or empty list leaves the flag false. Each entry's key must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> trackingPreferences = PrivateExchange.getPreferencesPhoneTracking();
            if (trackingPreferences.size() > 0) {
                for (int i = 0; i < trackingPreferences.size(); i++) {
                    Preferences preferences = trackingPreferences.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enable_time_slot_frequency")) {
                        if (preferences.isValueBoolean()) {
                            isTimeSlotEnabled = true;
                            break;
                        }
                    }

                }
            }
        }
    }


    /**
     * Inflates the card against the parent so its layout params come from the RecyclerView.
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trip_item_new, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // This runs before the trip is looked up. Only the selected row shows its detail
        // sections; every other row is bound collapsed.
        setExpandAndHde(position, holder);
        // The key set is copied into a new array on every bind, so finding a row's trip costs time
        // in proportion to the number of trips.
        String key = (String) tripList.keySet().toArray()[position];
        Trip trip = tripList.get(key);
        setModes(trip, holder);
        setTripId(trip, holder);
        setVehicleNumber(trip, holder);
        setTransDocNumbers(trip, holder);
        setWayPoints(trip, holder);
        setDriverLastLocations(trip, holder);
        setDistanceAndSpeed(trip, holder);
        setPings(trip, holder);
        setTripTime(trip, holder);
        setOtherDetails(trip, holder);
        setRemarks(trip, holder);
        // hideActions runs last and also replaces the layout params of linear_timeLayout, whose
        // visibility setExpandAndHde set earlier. Params and visibility are independent, so the
        // expanded or collapsed state is kept.
        hideActions(trip, holder);

    }

    /**
     * Shows a horizontal strip of the trip's modes and hides it when the trip or its mode list is
     * null or empty. A new LinearLayoutManager is set on every bind, and a new ModesAdapter
     * whenever there are modes, so a recycled row never shows another trip's modes. When the strip
     * is hidden, the earlier adapter stays attached but out of view.
     */
    private void setModes(Trip trip, ViewHolder holder) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        holder.recyclerViewModes.setLayoutManager(layoutManager);

        if (trip != null) {
            if (trip.getModes() != null) {
                ArrayList<String> allModes = trip.getModes();
                if (allModes != null) {
                    if (allModes.size() > 0) {
                        holder.recyclerViewModes.setVisibility(View.VISIBLE);
                        ModesAdapter adapter = new ModesAdapter(context, allModes);
                        holder.recyclerViewModes.setAdapter(adapter);
                    } else {
                        holder.recyclerViewModes.setVisibility(View.GONE);
                    }
                } else {
                    holder.recyclerViewModes.setVisibility(View.GONE);
                }

            } else {
                holder.recyclerViewModes.setVisibility(View.GONE);
            }
        } else {
            holder.recyclerViewModes.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the trip's unique_id, or "--" when the trip or its id is null.
     */
    private void setTripId(Trip trip, ViewHolder holder) {
        if (trip != null) {
            if (trip.getUnique_id() != null) {
                holder.tv_tripId.setText(trip.getUnique_id());
            } else {
                holder.tv_tripId.setText("--");
            }
        } else {
            holder.tv_tripId.setText("--");
        }
    }

    /**
     * Uses the registration number of the first vehicle only.
     * ValidationUtils.getRegistrationFormat formats it, and if that throws any exception the raw
     * number is shown instead. "--" stays when there is no trip, no vehicle or no number.
     */
    private void setVehicleNumber(Trip trip, ViewHolder holder) {
        String vehicleNumber = "--";
        if (trip != null) {
            if (trip.getTrip_vehicle_ids() != null) {
                ArrayList<TripVehicles> trip_vehicle_ids = trip.getTrip_vehicle_ids();
                if (trip_vehicle_ids != null) {
                    if (trip_vehicle_ids.size() > 0) {
                        TripVehicles tripVehicles = trip_vehicle_ids.get(0);
                        if (tripVehicles.getRegistration_permit_number() != null) {
                            try {
                                vehicleNumber = ValidationUtils.getRegistrationFormat(tripVehicles.getRegistration_permit_number());
                            } catch (Exception e) {
                                vehicleNumber = tripVehicles.getRegistration_permit_number();
                            }
                        }
                    }
                }
            }
        }
        holder.tv_registrationNumber.setText(vehicleNumber);
    }

    /**
     * Shows the first document number followed by a count of the rest: ["A12", "B7", "C9"] gives
     * "A12 and 2 more", and a single entry gives just that entry. The section is hidden when the
     * trip or its list is null or empty. The label is written on every bind either way.
     */
    private void setTransDocNumbers(Trip trip, ViewHolder holder) {
        holder.tv_transDocLabel.setText(this.label_for_trans_doc_no);
        if (trip != null) {
            if (trip.getTrans_doc_number() != null) {
                StringBuffer transDocs = new StringBuffer();
                if (trip.getTrans_doc_number() != null) {
                    if (trip.getTrans_doc_number().size() > 0) {
                        ArrayList<String> trans_doc_number = trip.getTrans_doc_number();
                        transDocs.append(trans_doc_number.get(0));
                        int remainingDocCount = trans_doc_number.size() - 1;
                        if (remainingDocCount > 0) {
                            transDocs.append(" and " + remainingDocCount + " more");
                        }
                        holder.linearTransDocNumbers.setVisibility(View.VISIBLE);
                        holder.tv_transDocNumbers.setText(transDocs.toString());
                    } else {
                        holder.linearTransDocNumbers.setVisibility(View.GONE);
                        holder.tv_transDocNumbers.setText("--");
                    }
                } else {
                    holder.linearTransDocNumbers.setVisibility(View.GONE);
                    holder.tv_transDocNumbers.setText("--");
                }
            } else {
                holder.linearTransDocNumbers.setVisibility(View.GONE);
                holder.tv_transDocNumbers.setText("--");
            }
        } else {
            holder.linearTransDocNumbers.setVisibility(View.GONE);
            holder.tv_transDocNumbers.setText("--");
        }
    }

    /**
     * Writes the placeholders ("--" for origin, "NA" for drop-off, hidden counter) first, so they
     * stand when the trip or its location list is null. Entry 0 is the origin and entry 1 the
     * first drop-off; later entries are counted, not listed.
     */
    private void setWayPoints(Trip trip, ViewHolder holder) {
        holder.tv_origin.setText("--");
        holder.tv_dropOff.setText("NA");
        holder.tv_dropCount.setVisibility(View.GONE);
        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                ArrayList<TripLocationIds> trip_location_ids = trip.getTrip_location_ids();
                if (trip_location_ids.size() > 0) {
                    TripLocationIds tripLocationIds = trip_location_ids.get(0);
                    String origin = DataHelper.getAddress(tripLocationIds);
                    holder.tv_origin.setText(origin);
                } else {
                    holder.tv_origin.setText("--");
                }
                if (trip_location_ids.size() > 1) {
                    TripLocationIds tripLocationIds = trip_location_ids.get(1);
                    String origin = DataHelper.getAddress(tripLocationIds);
                    holder.tv_dropOff.setText(origin);
                    // The drop-off text is black unless it looks done. It turns grey when its
                    // status is present and not "Active", or, when there is no status, when
                    // arrived_at is set. A status of "active" in any letter case keeps it black
                    // even if arrived_at is set.
                    int drop_color = Color.parseColor("#000000");
                    if (tripLocationIds.getStatus() != null) {
                        if (!tripLocationIds.getStatus().equalsIgnoreCase("Active")) {
                            drop_color = Color.parseColor("#999999");
                        }
                    } else if (tripLocationIds.getArrived_at() != null) {
                        drop_color = Color.parseColor("#999999");
                    }
                    holder.tv_dropOff.setTextColor(drop_color);
                } else {
                    holder.tv_dropOff.setText("NA");
                }
                // Counts stops beyond the origin and first drop-off: 5 entries give 3, shown as
                // "(+3 More)" on a new line. With 2 entries the count is 0, and with 0 or 1 it is
                // negative. All of those show "View Drop-Offs", so the counter is visible whenever
                // the list exists, even when it is empty.
                int remainingLocationCount = trip_location_ids.size() - 2;
                holder.tv_dropCount.setVisibility(View.VISIBLE);
                if (remainingLocationCount > 0) {
                    holder.tv_dropCount.setText("\n(+" + remainingLocationCount + " More)");
                } else {
                    holder.tv_dropCount.setText("View Drop-Offs");
                }
            }
        }
    }

    /**
     * Fills at most two driver rows from the first two tracking sources of the first vehicle;
     * further sources and vehicles are not shown. A row is hidden when its source, the source
     * list, the vehicle or the trip is missing.
     */
    private void setDriverLastLocations(Trip trip, ViewHolder holder) {
        if (trip != null) {
            if (trip.getTrip_vehicle_ids() != null) {
                ArrayList<TripVehicles> trip_vehicle_ids = trip.getTrip_vehicle_ids();
                if (trip_vehicle_ids.size() > 0) {
                    TripVehicles tripVehicles = trip_vehicle_ids.get(0);
                    if (tripVehicles.getTracking_source_ids() != null) {
                        ArrayList<TrackingSourceIdsNew> tracking_source_ids = tripVehicles.getTracking_source_ids();
                        if (tracking_source_ids.size() > 0) {
                            setDriverLastLocationDetails(tracking_source_ids.get(0), holder, 0);
                        } else {
                            holder.linerDriver1.setVisibility(View.GONE);
                        }
                        if (tracking_source_ids.size() > 1) {
                            setDriverLastLocationDetails(tracking_source_ids.get(1), holder, 1);
                        } else {
                            holder.linerDriver2.setVisibility(View.GONE);
                        }
                    } else {
                        holder.linerDriver1.setVisibility(View.GONE);
                        holder.linerDriver2.setVisibility(View.GONE);
                    }
                } else {
                    holder.linerDriver1.setVisibility(View.GONE);
                    holder.linerDriver2.setVisibility(View.GONE);
                }
            } else {
                holder.linerDriver1.setVisibility(View.GONE);
                holder.linerDriver2.setVisibility(View.GONE);
            }
        } else {
            holder.linerDriver1.setVisibility(View.GONE);
            holder.linerDriver2.setVisibility(View.GONE);
        }
    }

    /**
     * position selects the row: 0 fills the first driver row and any other value fills the second.
     * The row is shown only when both a display name and an address exist. Without a latest
     * location the address stays null, so the row is hidden. The time text comes from the
     * location's created timestamp through ValidationUtils.getLastTime.
     */
    private void setDriverLastLocationDetails(TrackingSourceIdsNew trackingSourceIdsNew, ViewHolder holder, int position) {

        String address = null;
        String updatedAgo = null;
        String driverName = null;
        if (trackingSourceIdsNew.getLatest_location_id() != null) {
            Latest_Location_Id latest_location_id = trackingSourceIdsNew.getLatest_location_id();
            address = DataHelper.getAddressFromLatestLocation(latest_location_id);
            if (latest_location_id.getCreated() != null) {
                String timeStamp = latest_location_id.getCreated();
                updatedAgo = ValidationUtils.getLastTime(timeStamp, true);
            }
        }
        if (trackingSourceIdsNew.getDisplay_name() != null) {
            driverName = trackingSourceIdsNew.getDisplay_name();
        }
        if (address != null && driverName != null) {
            if (position == 0) {
                holder.linerDriver1.setVisibility(View.VISIBLE);
                holder.tv_driver1.setText(driverName);
                holder.tv_driver1Loc.setText(address);
                if (trackingSourceIdsNew.getMode() != null) {
                    holder.tv_loc1Source.setText(trackingSourceIdsNew.getMode());
                }
                if (updatedAgo != null) {
                    holder.tv_lastUpdated1.setText(updatedAgo);
                }
            } else {
                holder.linerDriver2.setVisibility(View.VISIBLE);
                holder.tv_driver2.setText(driverName);
                holder.tv_driver2Loc.setText(address);
                if (trackingSourceIdsNew.getMode() != null) {
                    holder.tv_loc2Source.setText(trackingSourceIdsNew.getMode());
                }
                if (updatedAgo != null) {
                    holder.tv_lastUpdated2.setText(updatedAgo);
                }
            }
        } else {
            if (position == 0) {
                holder.linerDriver1.setVisibility(View.GONE);
            } else {
                holder.linerDriver2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets every distance, speed and time field to its empty form first by passing null, then
     * overwrites the fields from the trip's data where present. Without this reset, a recycled row
     * whose trip lacks a location list or a latest location would keep the previous trip's values.
     */
    private void setDistanceAndSpeed(Trip trip, ViewHolder holder) {
        setTotalDistance(null, holder);
        setRemainingDistance(null, holder);
        setAvgSpeed(null, holder);
        setParkMovingInactiveTime(null, holder);
        setSpeed(null, holder);
        if (trip != null) {
            if (trip.getTrip_location_ids() != null) {
                // These four read the last entry of the location list, each on its own.
                setTotalDistance(trip.getTrip_location_ids(), holder);
                setRemainingDistance(trip.getTrip_location_ids(), holder);
                setAvgSpeed(trip.getTrip_location_ids(), holder);
                setParkMovingInactiveTime(trip.getTrip_location_ids(), holder);
            }
            if (trip.getLatest_location_idObject() != null) {
                setSpeed(trip.getLatest_location_idObject(), holder);
            }
        }
    }

    /**
     * Shows the last location entry's speed_average exactly as stored, with " KM/H" appended and
     * no parsing. Any missing piece, including an empty list, gives "--".
     */
    private void setAvgSpeed(ArrayList<TripLocationIds> trip_location_ids, ViewHolder holder) {
        if (trip_location_ids != null) {
            if (trip_location_ids.size() > 0) {
                TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
                if (tripLocationIds != null) {
                    if (tripLocationIds.getSpeed_average() != null) {
                        holder.tvAvgSpeed.setText(tripLocationIds.getSpeed_average() + " KM/H");
                    } else {
                        holder.tvAvgSpeed.setText("--");
                    }
                } else {
                    holder.tvAvgSpeed.setText("--");
                }
            } else {
                holder.tvAvgSpeed.setText("--");
            }
        } else {
            holder.tvAvgSpeed.setText("--");

        }
    }

    /**
     * Current speed comes from the trip's latest location, not from the location list. A non-empty
     * string must parse as a double, and an empty one counts as 0. A speed of 0 or less shows
     * "--", so a stationary vehicle reads "--" rather than "0 KM/H". For example, "42.5" is
     * formatted by DataHelper.format and shown with " KM/H".
     */
    private void setSpeed(Latest_Location_Id latest_location_id, ViewHolder holder) {

        double speed = 0;
        if (latest_location_id != null) {
            if (latest_location_id.getSpeed() != null) {
                String speedStr = latest_location_id.getSpeed();
                if (speedStr != null && !speedStr.equalsIgnoreCase("")) {
                    speed = Double.parseDouble(speedStr);
                }
            }
        }

        if (speed > 0) {
            String sppedStr = DataHelper.format(speed);
            holder.tvSpeed.setText(sppedStr + " KM/H");
        } else {
            holder.tvSpeed.setText("--");
        }
    }

    /**
     * Total distance comes from the last location entry. An empty string parses as 0 and is still
     * shown, formatted, with "KM" and no space, unlike remaining distance. Only a null value or a
     * missing entry gives "--".
     */
    private void setTotalDistance(ArrayList<TripLocationIds> trip_location_ids, ViewHolder holder) {
        if (trip_location_ids != null) {
            if (trip_location_ids.size() > 0) {
                TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
                if (tripLocationIds != null) {
                    if (tripLocationIds.getDistance_total() != null) {
                        double totalDistance = 0;
                        String totalDistanceStr = tripLocationIds.getDistance_total();
                        if (totalDistanceStr != null && !totalDistanceStr.equalsIgnoreCase("")) {
                            totalDistance = Double.parseDouble(totalDistanceStr);
                        }
                        holder.tv_totalDistance.setText(DataHelper.format(totalDistance) + "KM");
                    } else {
                        holder.tv_totalDistance.setText("--");
                    }
                } else {
                    holder.tv_totalDistance.setText("--");
                }
            } else {
                holder.tv_totalDistance.setText("--");
            }
        } else {
            holder.tv_totalDistance.setText("--");

        }
    }

    /**
     * Remaining distance is shown as the raw string from the last location entry plus " KM", with
     * no parsing or formatting.
     */
    private void setRemainingDistance(ArrayList<TripLocationIds> trip_location_ids, ViewHolder holder) {
        if (trip_location_ids != null) {
            if (trip_location_ids.size() > 0) {
                TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
                if (tripLocationIds != null) {
                    if (tripLocationIds.getDistance_remaining() != null) {
                        holder.tv_remainingDistance.setText(tripLocationIds.getDistance_remaining() + " KM");

                    } else {
                        holder.tv_remainingDistance.setText("--");
                    }
                } else {
                    holder.tv_remainingDistance.setText("--");
                }
            } else {
                holder.tv_remainingDistance.setText("--");
            }
        } else {
            holder.tv_remainingDistance.setText("--");

        }
    }

    /**
     * Each of the three times comes from the last location entry as a string of milliseconds. It
     * is parsed as a double and turned into short text by ValidationUtils.shortenTimeWithText. The
     * three are independent: a null or empty value leaves only that field at "--". All three views
     * are written on every path.
     */
    private void setParkMovingInactiveTime(ArrayList<TripLocationIds> trip_location_ids, ViewHolder holder) {
        String parkTime = "--", movingTime = "--", inactiveTime = "--";
        if (trip_location_ids != null) {
            if (trip_location_ids.size() > 0) {
                TripLocationIds tripLocationIds = trip_location_ids.get(trip_location_ids.size() - 1);
                if (tripLocationIds != null) {
                    if (tripLocationIds.getParking_time_ms() != null && !tripLocationIds.getParking_time_ms().equalsIgnoreCase("")) {
                        parkTime = ValidationUtils.shortenTimeWithText(Double.parseDouble(tripLocationIds.getParking_time_ms()));
                    }
                    if (tripLocationIds.getInactive_time_ms() != null && !tripLocationIds.getInactive_time_ms().equalsIgnoreCase("")) {
                        inactiveTime = ValidationUtils.shortenTimeWithText(Double.parseDouble(tripLocationIds.getInactive_time_ms()));
                    }
                    if (tripLocationIds.getRunning_time_ms() != null && !tripLocationIds.getRunning_time_ms().equalsIgnoreCase("")) {
                        movingTime = ValidationUtils.shortenTimeWithText(Double.parseDouble(tripLocationIds.getRunning_time_ms()));
                    }
                }
            }
        }
        holder.tv_parkedTime.setText(parkTime);
        holder.tv_movingTime.setText(movingTime);
        holder.tv_inactiveTime.setText(inactiveTime);
    }

    private void setExpandAndHde(final int position, ViewHolder holder) {
        // Only the row at currentPosition is shown expanded; every other row is collapsed, so a
        // rebind or a recycled holder never flips a row.
        if (currentPosition == position) {
                holder.linear_speedLayout.setVisibility(View.VISIBLE);
                holder.linear_parkLayout.setVisibility(View.VISIBLE);
                holder.linear_timeLayout.setVisibility(View.VISIBLE);
                holder.linear_otherDetails.setVisibility(View.VISIBLE);
                holder.linear_otherDetails2.setVisibility(View.VISIBLE);
                holder.arrow.setImageResource(R.drawable.ic_half_up);
        } else {
                holder.linear_speedLayout.setVisibility(View.GONE);
                holder.linear_parkLayout.setVisibility(View.GONE);
                holder.linear_timeLayout.setVisibility(View.GONE);
                holder.linear_otherDetails.setVisibility(View.GONE);
                holder.linear_otherDetails2.setVisibility(View.GONE);
                holder.arrow.setImageResource(R.drawable.ic_half_down);
        }
        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the position captured at bind time, not getAdapterPosition(). A tap
                // on the expanded row collapses it; every row is then rebound.
                currentPosition = (currentPosition == position) ? -1 : position;
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Shows "used/planned Pings": 3 used of 10 planned gives "3/10 Pings", using whatever the Trip
     * getters return. The pings row is visible only when at least one mode equals "phone",
     * ignoring case. Each mode entry must be non-null for that check.
     */
    private void setPings(Trip trip, ViewHolder holder) {
        StringBuffer pings = new StringBuffer();
        pings.append(trip.getPings_used());
        pings.append("/");
        pings.append(trip.getPings_planned());
        pings.append(" Pings");
        holder.tvPingsUsed.setText(pings.toString());
        if (trip.getModes() != null && trip.getModes().size() > 0) {
            int phoneModes = 0;
            ArrayList<String> modes = trip.getModes();
            for (String s : modes) {
                if (s.equalsIgnoreCase("phone")) {
                    phoneModes++;
                }
            }
            if (phoneModes > 0) {
                holder.linearPings.setVisibility(View.VISIBLE);
            } else {
                holder.linearPings.setVisibility(View.GONE);

            }
        } else {
            holder.linearPings.setVisibility(View.GONE);

        }
    }

    /**
     * The ETA block shows "--" unless the last location has an estimated ETA. The completed-at
     * row is shown when the trip status is absent or "Finished". Its time is written only when
     * arrived_at is set.
     */
    private void setTripTime(Trip trip, ViewHolder holder) {
        // Clears the ETA, actual ETA and completion fields and hides the completion row first,
        // because the branches below fill them only when an estimated ETA exists.
        holder.tvETA.setText("--");
        holder.tvActualETA.setText("--");
        holder.tvCompleted.setText("--");
        holder.linearCompletedAt.setVisibility(View.GONE);
        if (trip != null) {
            if (trip.getTime_start() != null) {
                String shortStartTime = DateTimeUtils.getTimeForTripNewLine(trip.getTime_start());
                holder.tvStartTime.setText(shortStartTime);
            } else {
                holder.tvStartTime.setText("--");
            }

            // Reads the last entry of the location list, the same entry the distance and duration
            // setters use.
            if (trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                TripLocationIds locationIds = trip.getTrip_location_ids().get(trip.getTrip_location_ids().size() - 1);
                if (locationIds.getEta_estimated() != null) {
                    String eta = DateTimeUtils.getTimeForTripNewLine(locationIds.getEta_estimated());
                    holder.tvETA.setText(eta);
                    String etaActual = DateTimeUtils.getTimeForTripNewLine(locationIds.getEta_actual());
                    holder.tvActualETA.setText(etaActual);
                    if (trip.getStatus() == null || trip.getStatus().equalsIgnoreCase("Finished")) {
                        holder.linearCompletedAt.setVisibility(View.VISIBLE);
                        if (locationIds.getArrived_at() != null) {
                            String completedTime = DateTimeUtils.getTimeForTripNewLine(locationIds.getArrived_at());
                            holder.tvCompleted.setText(completedTime);
                        }
                    } else {
                        holder.linearCompletedAt.setVisibility(View.GONE);

                    }
                }
            }
        }

    }

    /**
     * Fills customer, cargo type, trip category, transporter and vehicle type, each falling back
     * to "--" when its object or name is missing. Vehicle type is the category name of the first
     * vehicle's company vehicle. It is cleared to "--" before being resolved, and only the final
     * value at the end is kept.
     */
    private void setOtherDetails(Trip trip, ViewHolder holder) {
        if (trip != null) {
            Customer customer = trip.getCustomer_id();
            if (customer != null && trip.getCustomer_id().getCustomerName() != null) {
                holder.tvCustomer.setText(trip.getCustomer_id().getCustomerName());
            } else {
                holder.tvCustomer.setText("--");
            }
            if (trip.getCargo_category_id() != null && trip.getCargo_category_id().getName() != null) {
                holder.tvCargoType.setText(trip.getCargo_category_id().getName());
            } else {
                holder.tvCargoType.setText("--");
            }
            holder.tvVehicleType.setText("--");
            if (trip.getTrip_category_id() != null && trip.getTrip_category_id().getName() != null) {
                holder.tvTripCategory.setText(trip.getTrip_category_id().getName());
            } else {
                holder.tvTripCategory.setText("--");
            }
            if (trip.getTransporter_id() != null && trip.getTransporter_id().getName() != null) {
                holder.tvTransporter.setText(trip.getTransporter_id().getName());
            } else {
                holder.tvTransporter.setText("--");
            }

            String vehicle = "--";
            if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                if (tripVehicles.getCompany_vehicle_id() != null && tripVehicles.getCompany_vehicle_id().getVehicleCategoryId() != null) {
                    VehicleCategoryId vehicleCategoryId = tripVehicles.getCompany_vehicle_id().getVehicleCategoryId();
                    if (vehicleCategoryId.getName() != null) {
                        vehicle = vehicleCategoryId.getName();
                    }
                }
            }

            holder.tvVehicleType.setText(vehicle);
        }
    }

    /**
     * Decides which actions a card offers. The action bar starts hidden and is shown only for a
     * trip whose status is present and not "Finished"; a null status keeps it hidden. For a shown
     * bar, isExpired is true only when both no_actions and auto_end are set. An expired trip loses
     * stop, edit-waypoints and edit-vehicle, and gains add-pings only for a client admin.
     */
    private void hideActions(Trip trip, ViewHolder holder) {
        // Layout weight for the time section: 1.5 by default and 2.0 for a finished trip, whose
        // action bar is hidden.
        float lWParkingParam = 1.5f;
        holder.linearActions.setVisibility(View.GONE);
        if (trip != null) {
            if (trip.getStatus() != null) {
                if (!trip.getStatus().equalsIgnoreCase("Finished")) {
                    holder.linearActions.setVisibility(View.VISIBLE);
                    holder.tv_editVehicle.setVisibility(View.VISIBLE);

                    boolean hasPhoneModes = false;
                    int phoneModes = 0;
                    if (trip.getModes() != null && trip.getModes().size() > 0) {
                        ArrayList<String> modes = trip.getModes();
                        for (String s : modes) {
                            if (s.equalsIgnoreCase("phone")) {
                                phoneModes++;
                            }
                        }
                        if (phoneModes > 0) {
                            hasPhoneModes = true;
                        }
                    }
                    boolean isExpired = false;
                    if (trip.isNo_actions() && trip.isAuto_end()) {
                        isExpired = true;
                    }
                    // The time-slot row needs all three conditions: a "phone" mode, the time-slot
                    // preference found by chkEnabledForms, and a trip that is not expired. The
                    // switch is set from is_slot_frequency only while the row is visible, so a
                    // hidden switch keeps its previous checked state.
                    holder.linear_timeSlot.setVisibility(hasPhoneModes && isTimeSlotEnabled && !isExpired ? View.VISIBLE : View.GONE);
                    if (holder.linear_timeSlot.getVisibility() == View.VISIBLE) {
                        holder.switch_timeSlot.setChecked(trip.isIs_slot_frequency());
                    }
                    holder.fa_stop.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                    holder.tv_editWayPoints.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                    holder.tv_editVehicle.setVisibility(isExpired ? View.GONE : View.VISIBLE);
                    // Add-pings is the only control here shown just for expired trips, and then
                    // only to a client admin.
                    holder.linear_addPings.setVisibility(isExpired && isClientAdmin ? View.VISIBLE : View.GONE);
                } else {
                    holder.linearActions.setVisibility(View.GONE);
                    holder.tv_editVehicle.setVisibility(View.GONE);
                    lWParkingParam = 2.0f;
                }
            }
        }
        // Builds new layout params on every bind, replacing whatever linear_timeLayout had from
        // the layout file: full width, wrapped height and the chosen weight.
        LinearLayout.LayoutParams lltp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, lWParkingParam);
        holder.linear_timeLayout.setLayoutParams(lltp);
    }

    /**
     * The remarks section shows whenever remarks is non-null, so an empty string still shows the
     * section.
     */
    private void setRemarks(Trip trip, ViewHolder holder) {
        if (trip != null) {
            if (trip.getRemarks() != null) {
                holder.tvRemarks.setText(trip.getRemarks());
                holder.linearRemarks.setVisibility(View.VISIBLE);
            } else {
                holder.linearRemarks.setVisibility(View.GONE);
            }
        } else {
            holder.linearRemarks.setVisibility(View.GONE);
        }


    }

    /**
     * Equals the number of map entries, which matches the index range onBindViewHolder uses on the
     * key array.
     */
    @Override
    public int getItemCount() {
        return tripList.size();
    }

    /**
     * Callbacks for a card's controls. Each receives the tapped card's adapter position, the index
     * that picks the trip through the map's key order as in onBindViewHolder.
     */
    public interface TripListListener {
        /**
         * Called for a tap on the card body outside its individual controls.
         */
        void clickItem(int position);

        void endTrip(int position);

        void confirmArrival(int position);

        void onDocNumberClicked(int position);

        void onDropOffCountClicked(int position);

        void onInstantAlertClicked(int position);

        void onViewAlertClicked(int position);

        void onWayPointsEditClicked(int position);

        void onReplaceVehicleClicked(int position);

        void onShareClicked(int position);

        void onAddPingsClicked(int position);

        /**
         * Receives the switch's state after the tap along with the row position.
         */
        void onTimeSlotChecked(int position, boolean isChecked);

        void onLocationFromEdit(int position);

        void onLocationToEdit(int position);

        void onEditExpiryClicked(int position);

    }

}
