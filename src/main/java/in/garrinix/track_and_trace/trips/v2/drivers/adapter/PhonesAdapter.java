/*
 * Shows a list of Phones entries in a RecyclerView, one phone_item row each with the number and a
 * remove icon. The list is held by reference. A click on the remove icon reports the row position
 * to an optional PhoneListCallBack, which has to remove the entry and notify the adapter itself.
 */
package in.garrinix.track_and_trace.trips.v2.drivers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Phones;

import java.util.ArrayList;

public class PhonesAdapter extends RecyclerView.Adapter<PhonesAdapter.ViewHolder> {

    Context context;
    PhoneListCallBack phoneListCallBack;
    ArrayList<Phones> phonesArrayList;
    ArrayAdapter arrayAdapter;

    public void setPhoneListCallBack(PhoneListCallBack phoneListCallBack) {
        this.phoneListCallBack = phoneListCallBack;
    }

    public PhonesAdapter(Context context, ArrayList<Phones> phonesArrayList) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
    }

    @Override
    public PhonesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.phone_item, parent, false);
        return new PhonesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhonesAdapter.ViewHolder holder, int position) {
        Phones phones = phonesArrayList.get(position);
        if (phones.getPhoneNumber() != null) {
            holder.tv_mobileNumber.setText(phones.getPhoneNumber());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size live, so changes to the caller's list appear once a notify
        // call follows.
        return phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_mobileNumber;
        ImageView iv_remove;
        Spinner spinner_carrier;

        public ViewHolder(View view) {
            super(view);

            tv_mobileNumber = view.findViewById(R.id.tv_mobileNumber);
            iv_remove = view.findViewById(R.id.iv_remove);
            // getAdapterPosition returns NO_POSITION (-1) while a row is being removed or not yet
            // laid out, so receivers need to check for -1 before indexing.
            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(phoneListCallBack != null){
                        phoneListCallBack.onPhoneRemoved(getAdapterPosition());
                    }
                }
            });
            spinner_carrier = view.findViewById(R.id.spinner_carrier);

            // The carrier spinner in the row layout is always hidden in this list.
            spinner_carrier.setVisibility(View.GONE);
        }
    }

    /**
     * position is the adapter position of the row whose remove icon was clicked.
     */
    public interface PhoneListCallBack {
        void onPhoneRemoved(int position);
    }
}
