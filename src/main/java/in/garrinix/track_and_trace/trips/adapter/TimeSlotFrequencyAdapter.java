/*
 * Shows time slots for display, each row giving a repeat frequency and a from/to hour range in the
 * timeslotfrequency_item layout. For each non-null TimeSlotValue, onBindViewHolder calls
 * setFrequency, setFrom and setTo in turn, and each fills one text view from one part of the slot.
 * A part that is null leaves its view untouched. The frequency's hour and minute arrive as strings
 * and are parsed, while the from/to hours are integers turned into 12-hour labels. The rows have
 * no click handling.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;

import java.util.ArrayList;

public class TimeSlotFrequencyAdapter extends RecyclerView.Adapter<TimeSlotFrequencyAdapter.ViewHolder>
{
    Context context;
    ArrayList<TimeSlotValue> timeSlotValues;

    public TimeSlotFrequencyAdapter(Context context, ArrayList<TimeSlotValue> timeSlotValues) {
        this.context = context;
        this.timeSlotValues = timeSlotValues;
    }

    @NonNull
    @Override
    public TimeSlotFrequencyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.timeslotfrequency_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeSlotFrequencyAdapter.ViewHolder holder, int position) {
        // A null slot skips all three setters, so every view in a recycled row keeps its old text.
        TimeSlotValue timeSlotValue = timeSlotValues.get(position);
        if(timeSlotValue != null)
        {
            setFrequency(timeSlotValue,holder);
            setFrom(timeSlotValue,holder);
            setTo(timeSlotValue,holder);
        }
    }

    private void setFrequency(TimeSlotValue timeSlotValue, ViewHolder holder)
    {
        if(timeSlotValue != null && timeSlotValue.getFrequency() != null)
        {
            Frequency frequency = timeSlotValue.getFrequency();
            int hour = 0;
            int minute = 0;

            // A null or empty string counts as zero; any other text that is not a whole number
            // makes Integer.parseInt throw NumberFormatException out of the bind.
            if(frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase(""))
            {
                hour = Integer.parseInt(frequency.getHour());
            }

            if(frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase(""))
            {
                minute = Integer.parseInt(frequency.getMinute());
            }

            StringBuffer stringBuffer = new StringBuffer();

            // Parts equal to zero are left out. For example, hour "1" with minute "30" gives "1
            // hrs 30 mins", hour "2" with minute "0" gives "2 hrs " with a trailing space, and
            // both zero give empty text.
            if(hour > 0)
            {
                stringBuffer.append( hour + " hrs ");
            }

            if(minute > 0)
            {
                stringBuffer.append( minute+ " mins");
            }

            holder.tv_frequency.setText(stringBuffer.toString());
        }
    }

    private void setFrom(TimeSlotValue timeSlotValue, ViewHolder holder)
    {
        if(timeSlotValue != null && timeSlotValue.getFrom() != null)
        {
            // The hour is read as a 24-hour value and shown as a 12-hour label: 0 gives "12 AM", 9
            // gives "9 AM", 12 gives "12 PM" and 15 gives "3 PM".
            int hour = timeSlotValue.getFrom().getHour();

            String from = null;

            if(hour == 0)
            {
                from = "12 AM";
            }
            else if(hour == 12)
            {
                from = "12 PM";
            }
            else if(hour > 12)
            {
                int calculatedHr = hour -12;
                from = calculatedHr+ " PM";
            }
            else
            {
                from = hour + " AM";
            }

            if(from != null)
            {
                holder.tv_from.setText(from);
            }
        }
    }


    private void setTo(TimeSlotValue timeSlotValue, ViewHolder holder)
    {
        if(timeSlotValue != null && timeSlotValue.getTo() != null)
        {
            // The end hour uses the same mapping as setFrom; for example, 23 gives "11 PM" and 0
            // gives "12 AM".
            int hour = timeSlotValue.getTo().getHour();

            String to = null;

            if(hour == 0)
            {
                to = "12 AM";
            }
            else if(hour == 12)
            {
                to = "12 PM";
            }
            else if(hour > 12)
            {
                int calculatedHr = hour -12;
                to = calculatedHr+ " PM";
            }
            else
            {
                to = hour + " AM";
            }

            if(to != null)
            {
                holder.tv_to.setText(to);
            }

        }
    }

    @Override
    public int getItemCount()
    {
        return timeSlotValues.size();
    }


    /**
     * Inner class for holding the respective views in the holder
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_frequency;
        TextView tv_from;
        TextView tv_to;
        /**
         * The views are looked up once per holder and then reused for every slot bound into it.
         */
        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_frequency = itemView.findViewById(R.id.tv_frequency);
            tv_from = itemView.findViewById(R.id.tv_from);
            tv_to = itemView.findViewById(R.id.tv_to);
        }
    }
}
