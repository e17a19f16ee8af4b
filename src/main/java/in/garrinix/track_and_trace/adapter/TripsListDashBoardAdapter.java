/*
 * Shows a dashboard row for each Trip in a map, with a status badge, trip figures, a row that
 * expands on demand, start and end trip buttons, and a text filter. The constructor stores the
 * caller's map as both the full map and the filtered map. getItemCount and onBindViewHolder read
 * only the filtered map, turning a row position into a key by walking the key set in order. The
 * filter builds a new filtered map and triggers a full refresh. The arrow click changes
 * currentPosition, which holds the one expanded row, and then rebinds every row. Row taps and trip
 * button taps go to deviceInterface with the trip's id.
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

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class TripsListDashBoardAdapter extends RecyclerView.Adapter<TripsListDashBoardAdapter.ViewHolder> implements Filterable {

    /**
     * Full, unfiltered source for performFiltering. The constructor replaces this empty map with
     * the caller's own map object.
     */
    Map<String,Trip> deviceList = new HashMap<>();
    /**
     * Map that drives getItemCount and binding. It starts as the same object as deviceList and is
     * swapped for the filter's result in publishResults.
     */
    Map<String,Trip> deviceListFilterd = new HashMap<>();
    private Context context;
    /**
     * Receives Trip.get_id() values from row, end trip and start trip taps.
     */
    deviceInterface callBack;
    /**
     * Both faces are loaded from the same font asset in the constructor. In ViewHolder,
     * blackTypeFace goes to the label views and mediumTypeFace to the value views.
     */
    private Typeface mediumTypeFace,blackTypeFace;
    /**
     * Shortens the kilometre values shown for odometer and trip distance.
     */
    private CurrencyShortener currencyShortener;

    /**
     * Adapter position of the single expanded row; -1 means every row is collapsed.
     */
    private int currentPosition = -1;
    /**
     * Loaded once and shared by every row, for expanding and collapsing.
     */
    private Animation slideDown;
    private Animation slideUp;
    /**
     * Each method receives the trip's own id, not the map key the row was found under.
     */
    public interface deviceInterface{
        void clickItem(String id);
        void endTrip(String id);
        void startTrip(String id);
    }



    /**
     * No copy is made, so the adapter and the caller share one map and a later change by the
     * caller shows up on the next refresh. Fonts and animations must be ready here, because every
     * ViewHolder reads the typeface fields while it is being built.
     */
    public TripsListDashBoardAdapter(Context context, deviceInterface callBack, Map<String,Trip> trips) {
        this.context = context;
        this.deviceList = trips;
        this.deviceListFilterd = trips;
        this.callBack = callBack;
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
        currencyShortener = new CurrencyShortener();
        this.slideDown = AnimationUtils.loadAnimation(this.context, R.anim.slide_down);
        this.slideUp = AnimationUtils.loadAnimation(this.context, R.anim.slide_up);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false: the parent only provides layout params, and RecyclerView attaches
        // the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.trip_dashboard_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position is mapped to a key by its place in the map's iteration order. For example,
        // with three keys, position 2 is the third key returned by keySet(). The array is rebuilt
        // on every bind, and a put or remove can reorder the keys, so a position is not tied to
        // one trip across changes.
        final String deviceId = (String) deviceListFilterd.keySet().toArray()[position];
        final Trip device=deviceListFilterd.get(deviceId);
        // If the map holds null for this key, nothing below runs and the holder keeps the views
        // from its last bind.
        if (device!=null) {
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.clickItem(device.get_id());
                }
            });
            holder.deviceId.setText(device.getName());

            // The checks run in this order: moving, then inactive, then parked, else NA. A trip
            // whose latest location has a moving duration and which also has parking data shows
            // "Moving".
            if(device.getLatestLocationIdObject()!=null && device.getLatestLocationIdObject().getMovingDuration()!=null){
                holder.status.setBackgroundResource(R.drawable.active_background);
                holder.status.setText("Moving");
            }else if(device.getLatestLocationIdObject()!=null && device.getLatestLocationIdObject().getInactiveString()!=null){
                holder.status.setBackgroundResource(R.drawable.gray_background);
                holder.status.setText("In Active");
            }
            else if(device.getParking()!=null){
                holder.status.setBackgroundResource(R.drawable.orange_background);
                holder.status.setText("Parked");
            }else {
                holder.status.setBackgroundResource(R.drawable.gray_background);
                holder.status.setText("NA");
            }

            if(device.getLatestLocationIdObject()!=null && device.getLatestLocationIdObject().getImei()!=null){
                holder.ime_number.setText("IMEI: "+device.getLatestLocationIdObject().getImei());
            }else {
                holder.ime_number.setText("NA");

            }
            // Trip-level distance goes through ValidationUtils.getKms and then
            // currencyShortener.shorten; the distance field further down uses the distance on
            // getTripDeviceId() instead.
            if(device.getDistanceTravelled()!=null){
                String distance = "" + currencyShortener.shorten(ValidationUtils.getKms(device.getDistanceTravelled()));
                holder.ododmeter_text_description.setText(distance);

            }else {
                holder.ododmeter_text_description.setText("NA");

            }

            // When getTripDeviceId() is null, none of the distance, running, parked or inactive
            // fields is written in this bind.
            if(device.getTripDeviceId()!=null){
                if(device.getTripDeviceId().getDistanceTravelled()!=null){
                    String distance = "" + currencyShortener.shorten(ValidationUtils.getKms(device.getTripDeviceId().getDistanceTravelled()));
                    holder.distance_text_description.setText(distance);

                }else {
                    holder.distance_text_description.setText("NA");

                }
                if(device.getTripDeviceId().getRunningTime()!=null){

                    // The running time is stored as a string and parsed here; a non-numeric value
                    // makes Double.parseDouble throw NumberFormatException.
                    String duration = "" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getTripDeviceId().getRunningTime()));

                    holder.running_text_description.setText(duration);

                }else {
                    holder.running_text_description.setText("NA");

                }
                if(device.getTripDeviceId().getParkingTime()!=null){
                    String duration = "" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getTripDeviceId().getParkingTime()));

                    holder.parked_text_description.setText(duration);

                }else {
                    holder.parked_text_description.setText("NA");

                }
                if(device.getTripDeviceId().getInactiveTime()!=null){

                    String duration = "" + ValidationUtils.shortenTimeWithText(Double.parseDouble(device.getTripDeviceId().getInactiveTime()));
                    holder.inactive__text_description.setText(duration);
                }else {
                    holder.inactive__text_description.setText("NA");

                }


            }

            if(device.getLatestLocationIdObject()!=null){
                // Speed is shown as given; with no latest location the field shows "0", not "NA".
                String topSpeed = String.valueOf(device.getLatestLocationIdObject().getSpeed());
                holder.over_all_speed_text_description.setText(topSpeed);
            }else {
                holder.over_all_speed_text_description.setText("0");
            }

            // The count is shown as given, or "NA" when it is null.
            if(device.getNoOfTrips()!=null){
                String noOfTrips = String.valueOf(device.getNoOfTrips());
                holder.number_of_trips_text_description.setText(noOfTrips);

            }else {
                holder.number_of_trips_text_description.setText("NA");

            }

            // The address is the admin2 name followed by ", " and the state text from
            // ValidationUtils.statesData. If admin2 is null but admin1 is set, the text starts
            // with ", ".
            if(device.getLatestLocationIdObject()!=null && device.getLatestLocationIdObject().getLocationInfo()!=null ){
                String address ="";
                if(device.getLatestLocationIdObject().getLocationInfo().getAdmin2Name()!=null
                ) {
                    address+=device.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                }

                if(device.getLatestLocationIdObject().getLocationInfo().getAdmin1Name()!=null
                        ) {
                    address+= ", " +ValidationUtils.statesData(device.getLatestLocationIdObject().getLocationInfo().getAdmin1Name());

                }

                // A length above 1 is needed, so an empty result shows "No Location yet".
                if (address != null && address.length() > 1) {
                    holder.current_location_text_description.setText(address);

                }  else {
                    holder.current_location_text_description.setText("No Location yet");

                }

            }else {
                holder.current_location_text_description.setText("No Location yet");

            }

            // Shows the trip's start point name. A missing name, or a name one character long such
            // as "A", shows "NA" because of the length check.
            if(device.getTripDeviceId()!=null && device.getTripDeviceId().getFrom().getLocationInfo()!=null ){
                String address ="";
                if(device.getTripDeviceId().getFrom().getLocationInfo().getName()!=null
                ) {
                    address+=device.getTripDeviceId().getFrom().getLocationInfo().getName();
                }
                if (address != null && address.length() > 1) {
                    holder.from_text_description.setText(address);

                }  else {
                    holder.from_text_description.setText("NA");

                }

            }else {
                holder.from_text_description.setText("NA");

            }
            // Same rule as the start point, applied to the trip's destination name.
            if(device.getTripDeviceId()!=null && device.getTripDeviceId().getTo().getLocationInfo()!=null ){
                String address ="";
                if(device.getTripDeviceId().getTo().getLocationInfo().getName()!=null
                ) {
                    address+=device.getTripDeviceId().getTo().getLocationInfo().getName();
                }
                if (address != null && address.length() > 1) {
                    holder.to_text_description.setText(address);

                }  else {
                    holder.to_text_description.setText("NA");

                }

            }else {
                holder.to_text_description.setText("NA");

            }
            // The start button shows when no trip is linked, or when the linked trip has both a
            // start and an end time. A linked trip missing either time hides it.
            if(device.getTripDeviceId()!=null && device.getTripDeviceId().getTimeLines().getStart()!=null && device.getTripDeviceId().getTimeLines().getEnd()!=null) {
                holder.startTripButton.setVisibility(View.VISIBLE);
            }else if(device.getTripDeviceId()==null){
                holder.startTripButton.setVisibility(View.VISIBLE);
            }else{
             holder.startTripButton.setVisibility(View.GONE);
            }

            // End controls show only for a linked trip with no end time. In that case the start
            // button is hidden, so a trip still under way offers only the end action.
            if(device.getTripDeviceId()!=null && device.getTripDeviceId().getTimeLines().getEnd()==null) {
                holder.end_trip_layout.setVisibility(View.VISIBLE);
            }else{
                holder.end_trip_layout.setVisibility(View.GONE);
            }
            // Last location time is formatted by DateTimeUtils.getTimeForParkedUTC; it shows "NA"
            // when there is no location or no created time.
            if(device.getLatestLocationIdObject()!=null && device.getLatestLocationIdObject().getCreated()!=null){
                holder.last_location_info.setText(DateTimeUtils.getTimeForParkedUTC(device.getLatestLocationIdObject().getCreated()));
            }else {
                holder.last_location_info.setText("NA");
            }
            // Only the row at currentPosition is shown expanded. Every other row is collapsed, so
            // a recycled holder never keeps another row's state.
            if (currentPosition == position){
                // The visibility check makes the slide animation play only when the row actually
                // changes state. Without it, every refresh would replay the animation on rows that
                // are already expanded or collapsed.
                if(holder.expandable_linear_layout.getVisibility() == View.GONE) {
                    holder.expandable_linear_layout.setVisibility(View.VISIBLE);
                    holder.arrow.setImageResource(R.drawable.ic_cirlce_arrow_up);

                    holder.expandable_linear_layout.startAnimation(slideDown);

                }
            }
            else if(holder.expandable_linear_layout.getVisibility() != View.GONE){
                    holder.expandable_linear_layout.setVisibility(View.GONE);
                    holder.arrow.setImageResource(R.drawable.ic_cirlce_arrow_down);

                    holder.expandable_linear_layout.startAnimation(slideUp);
            }

            // Listeners are set again on every bind, so the captured device always matches the
            // trip this holder now shows.
            holder.endTripButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.endTrip(device.get_id());
                }
            });
            holder.startTripButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.startTrip(device.get_id());
                }
            });
            // The arrow is the only control that changes currentPosition.
            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was last bound. A second tap
                    // on the expanded row collapses it; the full refresh rebinds every row.
                    currentPosition = (currentPosition == position) ? -1 : position;
                    // After this refresh, the row that was expanded collapses with slideUp and the
                    // tapped row expands with slideDown, both in the same pass.
                    notifyDataSetChanged();

                }
            });

        }







    }



    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. As with any Android Filter, performFiltering runs off
        // the main thread and publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                Map<String, Trip> result;
                // An empty query returns deviceList itself, which brings back the full list.
                if (query.isEmpty()) {
                    result = deviceList;
                } else {
                    HashMap<String, Trip> filtered = new HashMap<>();
                    // The device name is matched case-insensitively, but start and end point names
                    // use the raw constraint and are case-sensitive. For example, the query "pune"
                    // matches a device named "Pune Truck" but not a start point named "Pune".
                    for (Trip trip : deviceList.values()) {
                        if (trip.getDevice().getName().toLowerCase().contains(query.toLowerCase())
                                ) {
                            // The else-if chain adds each trip at most once. Results are keyed by
                            // get_id(), so trips sharing an id keep only the last one seen.
                            filtered.put(trip.get_id(),trip);
                        }
                        else  if (trip.getTripDeviceId() != null && trip.getTripDeviceId().getFrom() != null &&
                                trip.getTripDeviceId().getFrom().getLocationInfo() != null &&
                                trip.getTripDeviceId().getFrom().getLocationInfo().getName() != null &&
                                trip.getTripDeviceId().getFrom().getLocationInfo().getName().contains(constraint)
                                ) {
                            filtered.put(trip.get_id(),trip);
                        } else  if (trip.getTripDeviceId() != null && trip.getTripDeviceId().getTo() != null &&
                                trip.getTripDeviceId().getTo().getLocationInfo() != null &&
                                trip.getTripDeviceId().getTo().getLocationInfo().getName() != null &&
                                trip.getTripDeviceId().getTo().getLocationInfo().getName().contains(constraint)
                                ) {
                            filtered.put(trip.get_id(),trip);
                        }
                    }
                    result = filtered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // currentPosition is not reset, so after filtering, whichever row lands at that
                // index is shown expanded.
                deviceListFilterd = (HashMap<String, Trip>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered map, so the list shrinks as the filter narrows it.
        return deviceListFilterd.size();
    }

    /**
     * ViewHolder is an inner class, so it can read the adapter's typeface fields. It looks up each
     * child view once per inflated row, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView deviceId,ime_number,address;
        ImageView map_view;
        Button status;

        LinearLayout main_layout;
        TextView ododmeter_text,ododmeter_text_description,distance_text
                ,distance_text_description,running,running_text_description,
                parked_text,parked_text_description,inactive_text,
                inactive__text_description,over_all_speed,
                over_all_speed_text_description,current_location
                ,current_location_text_description,no_of_trips,
                number_of_trips_text_description,last_location_info;
        ImageView arrow;
        LinearLayout expandable_linear_layout;
        TextView to_text,to_text_description,from_text,from_text_description;
        LinearLayout end_trip_layout;
        Button endTripButton;

        LinearLayout start_trip_layout;
        Button startTripButton;

        public ViewHolder(View view) {
            super(view);
            // Each id must exist in trip_dashboard_item. Otherwise findViewById returns null and
            // the setTypeface calls below throw.
            deviceId = view.findViewById(R.id.deviceName);
            ime_number=view.findViewById(R.id.ime_number);
            address = view.findViewById(R.id.address);
            map_view= view.findViewById(R.id.map_view);
            status = (Button)view.findViewById(R.id.status);
            main_layout = (LinearLayout)view.findViewById(R.id.main_layout);
            ododmeter_text = (TextView)view.findViewById(R.id.ododmeter_text);
            ododmeter_text_description = (TextView)view.findViewById(R.id.ododmeter_text_description);
            distance_text = (TextView)view.findViewById(R.id.distance_text);
            distance_text_description = (TextView)view.findViewById(R.id.distance_text_description);
            running = (TextView)view.findViewById(R.id.running);
            running_text_description = (TextView)view.findViewById(R.id.running_text_description);
            parked_text = (TextView)view.findViewById(R.id.parked_text);
            parked_text_description = (TextView)view.findViewById(R.id.parked_text_description);
            inactive_text = (TextView)view.findViewById(R.id.inactive_text);
            inactive__text_description = (TextView)view.findViewById(R.id.inactive__text_description);
            over_all_speed = (TextView)view.findViewById(R.id.over_all_speed);
            over_all_speed_text_description = (TextView)view.findViewById(R.id.over_all_speed_text_description);
            current_location = (TextView)view.findViewById(R.id.current_location);
            current_location_text_description = (TextView)view.findViewById(R.id.current_location_text_description);
            no_of_trips= (TextView)view.findViewById(R.id.no_of_trips);
            number_of_trips_text_description= (TextView)view.findViewById(R.id.number_of_trips_text_description);
            last_location_info = (TextView)view.findViewById(R.id.last_location_info);
            arrow = (ImageView)view.findViewById(R.id.arrow);
            expandable_linear_layout = (LinearLayout)view.findViewById(R.id.expandable_linear_layout);
            to_text = (TextView)view.findViewById(R.id.to_text);
            to_text_description = (TextView)view.findViewById(R.id.to_text_description);
            from_text = (TextView)view.findViewById(R.id.from_text);
            from_text_description = (TextView)view.findViewById(R.id.from_text_description);

            end_trip_layout = (LinearLayout)view.findViewById(R.id.end_trip_layout);
            endTripButton = (Button)view.findViewById(R.id.endTripButton);
            start_trip_layout = (LinearLayout)view.findViewById(R.id.start_trip_layout);
            startTripButton = (Button)view.findViewById(R.id.startTripButton);

            //Type face
            to_text.setTypeface(blackTypeFace);
            from_text.setTypeface(blackTypeFace);
            // Fonts are set once when the holder is created, because they are the same for every
            // row and binding never changes them.
            ododmeter_text.setTypeface(blackTypeFace);
            distance_text.setTypeface(blackTypeFace);
            running.setTypeface(blackTypeFace);
            parked_text.setTypeface(blackTypeFace);

            inactive_text.setTypeface(blackTypeFace);
            over_all_speed.setTypeface(blackTypeFace);

            current_location.setTypeface(blackTypeFace);
            no_of_trips.setTypeface(blackTypeFace);

            //Data Type face
            from_text_description.setTypeface(mediumTypeFace);
            // Value fields use mediumTypeFace, set once here like the labels above.
            to_text_description.setTypeface(mediumTypeFace);
            ododmeter_text_description.setTypeface(mediumTypeFace);
            distance_text_description.setTypeface(mediumTypeFace);
            running_text_description.setTypeface(mediumTypeFace);
            parked_text_description.setTypeface(mediumTypeFace);
            inactive__text_description.setTypeface(mediumTypeFace);
            over_all_speed_text_description.setTypeface(mediumTypeFace);
            current_location_text_description.setTypeface(mediumTypeFace);
            number_of_trips_text_description.setTypeface(mediumTypeFace);




        }
    }
}
