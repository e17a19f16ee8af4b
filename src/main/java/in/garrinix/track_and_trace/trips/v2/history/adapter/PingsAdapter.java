/*
 * Binds Pings to rows showing display name, unique id, formatted address and creation time, with
 * "--" for any null text field. The creation date string is compared with today's and yesterday's
 * date strings, both fixed when the adapter is built, to print "Today at", "Yesterday at" or the
 * plain date before the time. One row gets a green background, chosen during binding by the
 * latestLocationMarked flag, and row taps go to a PingsListener by position.
 */
package in.garrinix.track_and_trace.trips.v2.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.history.model.Pings;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PingsAdapter extends RecyclerView.Adapter<PingsAdapter.ViewHolder> {

    Context context;

    /**
     * Becomes true at the first bind of a ping with nonzero lat and lng; nothing in this class
     * sets it back to false, so every later bind takes the branch that clears the background.
     */
    boolean latestLocationMarked=false;
    int latestPosition=-1;
    ArrayList<Pings> pings;

    public void setPingsListener(PingsListener pingsListener) {
        this.pingsListener = pingsListener;
    }

    PingsListener pingsListener;

    public PingsAdapter( Context context, ArrayList<Pings> pings) {
        this.context = context;
        this.pings = pings;

        // Both strings are computed once, here, in getDateString's format, so if the day changes
        // while the adapter lives, rows keep comparing against the day it was built.
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);
        this.yesterday = DateTimeUtils.getDateString(yesterday.getTime());

        Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        this.today = DateTimeUtils.getDateString(today.getTime());
    }

    String yesterday;
    String today;




    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view= layoutInflater.inflate(R.layout.pings_item_new,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        Pings pings=this.pings.get(i);

        // Highlights the first bound row whose coordinates are both nonzero; other rows get their
        // background reset, since recycled views keep the one set earlier.
        if (pings.getLat()!=0 && pings.getLng()!=0  && !latestLocationMarked){
            viewHolder.linerParent.setBackgroundResource(R.drawable.green_background);
            latestLocationMarked=true;
        } else {
            viewHolder.linerParent.setBackgroundResource(0);
        }

        if (pings!=null) {

            setName(pings,viewHolder);
            setPhone(pings,viewHolder);
            setLocation(pings,viewHolder);
            setCreated(pings,viewHolder);
        }
    }



    private void setName(Pings pings,ViewHolder viewHolder){

        // Falls back to "--" when the name is null, like the phone and location setters below.
        viewHolder.tv_name.setText(pings.getDisplay_name()!=null?pings.getDisplay_name():"--");
    }

    private void setPhone(Pings pings,ViewHolder viewHolder){
        viewHolder.tv_phoneNumber.setText(pings.getUnique_id()!=null?pings.getUnique_id():"--");
    }

    private void setLocation(Pings pings,ViewHolder viewHolder){

        viewHolder.tv_location.setText(pings.getFormatted_address()!=null?pings.getFormatted_address():"--");
    }

    private void setCreated(Pings pings,ViewHolder viewHolder){

        // The created string is parsed once, then split into a date string in the same format as
        // today and yesterday, and a time string.
        Date createdDate=DateTimeUtils.parseDate(pings.getCreated());
        String formatedDate=DateTimeUtils.getDateString(createdDate);
        String createdTime = DateTimeUtils.getTimeString(createdDate);

        // For a ping created the day before the adapter was built, formatedDate equals yesterday
        // and the row reads "Yesterday at " plus the time; older pings show the date, a comma and
        // the time.
        if (formatedDate.equalsIgnoreCase(today)){

            viewHolder.tv_created.setText("Today at " + createdTime);

        } else if (formatedDate.equalsIgnoreCase(yesterday)){

            viewHolder.tv_created.setText("Yesterday at " + createdTime);

        } else {

            viewHolder.tv_created.setText(formatedDate + ", " + createdTime);
        }

    }

    @Override
    public int getItemCount() {
        return pings.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{


        LinearLayout linerParent;
        TextView tv_name;
        TextView tv_phoneNumber;
        TextView tv_location;
        TextView tv_created;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            linerParent=itemView.findViewById(R.id.linerParent);
            tv_name=itemView.findViewById(R.id.tv_name);
            tv_phoneNumber=itemView.findViewById(R.id.tv_phoneNumber);
            tv_location=itemView.findViewById(R.id.tv_location);
            tv_created=itemView.findViewById(R.id.tv_created);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // -1 means the row has no current position, so no click is reported then.
                    if (getAdapterPosition()>-1){
                        if (pingsListener!=null){
                            pingsListener.onPingClicked(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }



    /**
     * Gets the adapter position of a tapped row; PingsActivity maps it back to its own list.
     */
    public interface PingsListener{
        void onPingClicked(int position);
    }
}
