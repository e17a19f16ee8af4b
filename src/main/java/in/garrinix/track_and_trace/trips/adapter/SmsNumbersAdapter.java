/*
 * Shows a removable list of SMS numbers as plain strings, reusing the share_via_item row layout
 * that ShareViaAdapter also uses. Each row shows one string from the caller's list. A tap on the
 * row's remove icon sends the row's current position to SMSPhoneCallback, if one is set. The
 * adapter never edits the list itself, so the receiver removes the entry and notifies the adapter.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class SmsNumbersAdapter extends RecyclerView.Adapter<SmsNumbersAdapter.ViewHolder>
{
    Context context;
    ArrayList<String> phonesArrayList;
    /**
     * Typed SMSPhoneCallback and null until setPhoneListCallBack is called.
     */
    SMSPhoneCallback phoneListCallBack;

    public void setPhoneListCallBack(SMSPhoneCallback phoneListCallBack)
    {
        this.phoneListCallBack = phoneListCallBack;
    }

    /**
     * Using a different method name from ShareViaAdapter's callback lets one class implement both
     * interfaces and still tell the two lists' removals apart.
     */
    public interface SMSPhoneCallback{
        /**
         * call back when number is removed
         *
         * @param adapterPosition
         */
        void onSMSPhoneRemoved(int adapterPosition);
    }
    public SmsNumbersAdapter(Context context, ArrayList<String> phonesArrayList) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
    }

    @NonNull
    @Override
    public SmsNumbersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // This is the same layout as ShareViaAdapter, so the row must contain the tv_data and
        // iv_remove views.
        View view = layoutInflater.inflate(R.layout.share_via_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SmsNumbersAdapter.ViewHolder holder, int position)
    {
        String data = phonesArrayList.get(position);
        // A null entry leaves the previous text in a recycled row.
        if(data != null)
        {
            holder.tv_data.setText(data);
        }
    }

    @Override
    public int getItemCount()
    {
        return phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tv_data;
        ImageView iv_remove;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            tv_data = itemView.findViewById(R.id.tv_data);
            iv_remove = itemView.findViewById(R.id.iv_remove);

            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(phoneListCallBack != null)
                    {
                        // The position is taken when the tap happens; taps with no callback set
                        // are ignored.
                        phoneListCallBack.onSMSPhoneRemoved(getAdapterPosition());
                    }
                }
            });
        }
    }
}
