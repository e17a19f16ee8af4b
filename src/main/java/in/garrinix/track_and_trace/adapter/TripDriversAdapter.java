/*
 * Lists the drivers (phones) on a trip, one row each, showing name, number, location-update
 * frequency, start and stop times and ping count. Binding first blanks every one of those fields
 * and then fills only the ones whose value is non-null. That keeps a recycled row from showing the
 * previous driver's data.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.models.Phones;

import java.util.ArrayList;

public class TripDriversAdapter extends RecyclerView.Adapter<TripDriversAdapter.ViewHolder>
{
    private ArrayList<Phones> driversList;
    private Context context;


    public TripDriversAdapter(Context context, ArrayList<Phones> driversList) {
        this.context = context;
        this.driversList = driversList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.driver_trip_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // A null entry in the list is allowed: the row is simply left with every field blank.
        Phones phones = driversList.get(position);
        holder.tv_driverName.setText("");
        holder.tv_driver_number.setText("");
        holder.tv_update_frequency.setText("");
        holder.tv_start_date_time.setText("");
        holder.tv_stopDateAndTime.setText("");
        holder.tv_pings.setText("");
        // Fields are cleared first; each is then written only when its value is non-null.
        if (phones != null)
        {
            if (phones.getDriverName() != null)
            {
                holder.tv_driverName.setText(phones.getDriverName());
            }

            if (phones.getPhoneNumber() != null)
            {
                holder.tv_driver_number.setText(phones.getPhoneNumber());
            }

            if (phones.getFrequency() != null)
            {
                Frequency freq = phones.getFrequency();

                String finalText = "";

                // Hour and minute arrive as strings and must parse as decimal integers, or
                // Integer.parseInt throws NumberFormatException; each part is shown only when
                // greater than zero, so hour "2" and minute "30" give "2 hours 30 Mins", hour "0"
                // and minute "15" give "15 Mins", and both zero give an empty line.
                if (Integer.parseInt(freq.getHour()) > 0) {
                    finalText += freq.getHour() + " hours ";
                }
                if (Integer.parseInt(freq.getMinute()) > 0) {
                    finalText += freq.getMinute() + " Mins";
                }
                holder.tv_update_frequency.setText(finalText);
            }

            if (phones.getStartTime() != null)
            {
                holder.tv_start_date_time.setText(phones.getStartTime());
            }

            if (phones.getEndTime() != null)
            {
                holder.tv_stopDateAndTime.setText(phones.getEndTime());
            }

            if (phones.getNoOfPings() != null)
            {
                holder.tv_pings.setText(phones.getNoOfPings());
            }
        }
    }

    @Override
    public int getItemCount() {
        return driversList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_driverName, tv_driver_number, tv_remaining_distance, tv_update_frequency,tv_start_date_time,
                         tv_stopDateAndTime,  tv_pings, tv_lastLocationInfo, tv_startTracking;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tv_driverName       = itemView.findViewById(R.id.tv_driverName);
            tv_driver_number    = itemView.findViewById(R.id.tv_driver_number);
            tv_remaining_distance   = itemView.findViewById(R.id.tv_remaining_distance);
            tv_update_frequency     = itemView.findViewById(R.id.tv_update_frequency);
            tv_start_date_time      = itemView.findViewById(R.id.tv_start_date_time);
            tv_stopDateAndTime      = itemView.findViewById(R.id.tv_stopDateAndTime);
            tv_pings                = itemView.findViewById(R.id.tv_pings);
            tv_lastLocationInfo     = itemView.findViewById(R.id.tv_lastLocationInfo);
            tv_startTracking        = itemView.findViewById(R.id.tv_startTracking);
        }
    }


    public interface deviceInterface {
        public void clickItem(String id);
        public void startTrip(int postition);
        public void endTrip(int postition);

    }

}
