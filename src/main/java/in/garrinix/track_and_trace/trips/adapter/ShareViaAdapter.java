/*
 * Shows a removable list of plain strings in share_via_item rows, each with a text and a remove
 * icon. onBindViewHolder takes the strings from the caller's list as they are. A tap on a row's
 * remove icon sends that row's current position to PhoneListCallBack, if one is set. The adapter
 * does not change the list, so the receiver removes the entry and notifies the adapter.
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

public class ShareViaAdapter extends RecyclerView.Adapter<ShareViaAdapter.ViewHolder>
{
    Context context;
    /**
     * The caller's list of display strings, read by index at bind time.
     */
    ArrayList<String> phonesArrayList;
    PhoneListCallBack phoneListCallBack;
    public void setPhoneListCallBack(PhoneListCallBack phoneListCallBack)
    {
        this.phoneListCallBack = phoneListCallBack;
    }
    /**
     * Separate from PhonesAdapter.PhoneListCallBack even though its method has the same name, so a
     * listener for both lists implements each interface.
     */
    public interface PhoneListCallBack{
        /**
         * call back when number is removed
         *
         * @param adapterPosition
         */
        void onPhoneRemoved(int adapterPosition);
    }
    public ShareViaAdapter(Context context, ArrayList<String> phonesArrayList) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
    }

    @NonNull
    @Override
    public ShareViaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.share_via_item, parent,false );
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ShareViaAdapter.ViewHolder holder, int position)
    {
        String data = phonesArrayList.get(position);
        // A null entry skips setText, so the row keeps the text it showed before.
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
                    // Taps made before a callback is set are ignored.
                    if(phoneListCallBack != null)
                    {
                        // The position is read at tap time, so it matches the list after any
                        // earlier removals have been notified.
                        phoneListCallBack.onPhoneRemoved(getAdapterPosition());
                    }
                }
            });
        }
    }
}
