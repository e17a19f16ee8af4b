/*
 * Lists a device's recorded location pings, one card per ping, showing a place description and a
 * relative timestamp, and reports taps back to the screen through the PingsData callback. The
 * place line is built from whichever location-info parts are non-null; it falls back to the ping's
 * error reason when there is no location info, and otherwise to "NA". The timestamp is labelled
 * "Today" or "Yesterday" by comparing its formatted date with two date strings the caller passes
 * in. Taps on the card and on the whole row both deliver the ping to clickItem.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Date;

public class PingsAdapter extends RecyclerView.Adapter<PingsAdapter.ViewHolder> {
    private ArrayList<DeviceLastLocation> pings = new ArrayList<>();
    Context context;
    private PingsData pingsData;
    /**
     * These must be formatted exactly as DateTimeUtils.getDateString formats a date, because
     * binding compares them to that output, ignoring case.
     */
    String today,yesterDay;

    public PingsAdapter(Context context, ArrayList<DeviceLastLocation> pings, PingsData pingsData, String today, String yesterDay) {
        this.context = context;
        this.pings = pings;
        this.pingsData = pingsData;
        this.today = today;
        this.yesterDay = yesterDay;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pings_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DeviceLastLocation location = pings.get(position);
        if(location != null)
        {
            String locationText = "";
            // Parts are appended in a fixed order (name, admin2, admin1 mapped through
            // ValidationUtils.statesData, zip code), each only when non-null; for example, name
            // "Andheri", admin2 "Mumbai", no admin1 and zip "400053" gives "Andheri, Mumbai,
            // 400053".
            if(location != null && location.getLocationInfo() != null)
            {
                if(location.getLocationInfo().getName() != null)
                    locationText += location.getLocationInfo().getName();
                if(location.getLocationInfo().getAdmin2Name() != null)
                {
                    // The separator is added only once the text already holds more than one
                    // character, so a missing leading part doesn't leave a stray ", " at the
                    // start.
                    if(locationText.length() > 1)
                        locationText += ", ";
                    locationText += location.getLocationInfo().getAdmin2Name();
                }
                if(location.getLocationInfo().getAdmin1Name() != null)
                {
                    if(locationText.length() > 1)
                        locationText += ", ";
                    locationText += ValidationUtils.statesData(location.getLocationInfo().getAdmin1Name());
                }
                if(location.getLocationInfo().getZipCode() != null)
                {
                    if(locationText.length() > 1)
                        locationText += ", ";
                    locationText += location.getLocationInfo().getZipCode();
                }

                // Text of one character or less is treated as empty and shown as "NA".
                if(locationText.length() > 1)
                {
                    holder.location_info.setText(locationText);
                }
                else
                {
                    holder.location_info.setText("NA");
                }
            }
            else if(location != null && location.getLocationInfo() == null && location.getErrorReason() != null)
            {
                holder.location_info.setText(location.getErrorReason());
            }
            else
                holder.location_info.setText("NA");

            if(location.getCreated() != null)
            {
                // The same parsed date feeds both the date and time strings, so the label and its
                // time always describe the same moment.
                Date date = DateTimeUtils.parseDate(location.getCreated());
               String dates = DateTimeUtils.getDateString(date);
               String times = DateTimeUtils.getTimeString(date);
               // Same-day pings read "Today at <time>", pings from the previous day read
               // "Yesterday at <time>", and any older ping reads "<date>, <time>".
               if(dates.equalsIgnoreCase(today))
               {
                   Log.d("today-"+position,times);
                   holder.created_date.setText("Today at "+times);
               }
               else if(dates.equalsIgnoreCase(yesterDay))
               {
                   Log.d("yesterday-"+position,times);
                   holder.created_date.setText("Yesterday at "+times);
               }
               else {
                   Log.d("since-"+position,dates);
                   holder.created_date.setText(dates+", "+times);
               }


            }
            // This listener is set on each bind, so the callback always receives the ping
            // currently bound to this holder.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pingsData.clickItem(location);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return pings.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView location_info,created_date;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);

            location_info = itemView.findViewById(R.id.location_info);
            created_date = itemView.findViewById(R.id.created_date);
            cardView = itemView.findViewById(R.id.cardView);
            // Handles taps on the row outside the card; the position is read when the tap happens,
            // not when the holder is created.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is
                    // being removed or is not yet laid out, and pings.get(-1) would throw.
                    if(getAdapterPosition() > -1)
                        pingsData.clickItem(pings.get(getAdapterPosition()));
                }
            });
        }
    }


    /**
     * Implemented by the hosting screen to receive the ping the user tapped.
     */
    public interface PingsData {
        public void clickItem(DeviceLastLocation lastLocation);
    }

}
