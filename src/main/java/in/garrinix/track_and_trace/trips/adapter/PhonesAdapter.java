/*
 * Shows a list of Phones entries as RecyclerView rows, each a phone_item layout with the number
 * text and a remove icon. The adapter reads the caller's list directly, so getItemCount and
 * onBindViewHolder see whatever that list holds when RecyclerView asks. A tap on a row's remove
 * icon sends that row's current position to PhoneListCallBack, if one was set with
 * setPhoneListCallBack. The adapter itself never removes anything, so the receiver must change the
 * list and notify the adapter.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.Phones;

import java.util.ArrayList;

/**
 * Phones Adapter
 */
public class PhonesAdapter extends RecyclerView.Adapter<PhonesAdapter.ViewHolder>
{
    Context context;
    /**
     * The caller's own list, not a copy; rows are read from it by index each time one is bound.
     */
    ArrayList<Phones> phonesArrayList;
    /**
     * Null until setPhoneListCallBack is called; remove taps are ignored while it is null.
     */
    PhoneListCallBack phoneListCallBack;
    ArrayAdapter arrayAdapter;

    public void setPhoneListCallBack(PhoneListCallBack phoneListCallBack) {
        this.phoneListCallBack = phoneListCallBack;
    }

    /**
     * The receiver gets the position of the row whose remove icon was tapped. Nothing here changes
     * the list, so the receiver must update the list and notify the adapter.
     */
    public interface PhoneListCallBack{

        /**
         * call back when number is removed
         *
         * @param adapterPosition
         */
        void onPhoneRemoved(int adapterPosition);
    }

    public PhonesAdapter(Context context, ArrayList<Phones> phonesArrayList) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
    }

    @NonNull
    @Override
    public PhonesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // The parent is passed so the row's layout params apply, and attachToRoot is false because
        // RecyclerView attaches the row itself.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.phone_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull PhonesAdapter.ViewHolder holder, int position)
    {
        Phones phones = phonesArrayList.get(position);
        // A null number skips setText, so the view keeps whatever text it already held.
        if(phones.getPhoneNumber() != null)
        {
            holder.tv_mobileNumber.setText(phones.getPhoneNumber());
        }
    }

    @Override
    public int getItemCount()
    {
        return phonesArrayList.size();
    }

    /**
     * Inner class for holding the respective views in the holder
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_mobileNumber;
        Spinner spinner_carrier;
        ImageView iv_remove;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_mobileNumber = itemView.findViewById(R.id.tv_mobileNumber);
            iv_remove = itemView.findViewById(R.id.iv_remove);

            iv_remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(phoneListCallBack != null)
                    {
                        // The position is read when the tap happens, not when the row was bound,
                        // so it accounts for moves and removals made since then.
                        phoneListCallBack.onPhoneRemoved(getAdapterPosition());
                    }
                }
            });


            spinner_carrier = itemView.findViewById(R.id.spinner_carrier);
            // The phone_item layout includes a carrier spinner, which this list keeps hidden in
            // every row.
            spinner_carrier.setVisibility(View.GONE);

        }
    }
}
