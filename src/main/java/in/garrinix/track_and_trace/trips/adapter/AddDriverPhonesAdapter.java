/*
 * Shows a list of driver phone numbers, one row per DriverPhones entry, each with a remove icon
 * whose taps go to a registered callback. The adapter only reads the list it was given, so
 * removing the entry and notifying the adapter is up to the callback's owner. The carrier spinner
 * in the row layout is hidden for every row.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.DriverPhones;

import java.util.ArrayList;

public class AddDriverPhonesAdapter extends RecyclerView.Adapter<AddDriverPhonesAdapter.ViewHolder> {
    /**
     * Backing list shared with the caller. Row count and positions are read straight from it, so
     * any change to it must be followed by a RecyclerView notify call.
     */
    ArrayList<DriverPhones> phonesArrayList;
    Context context;
    AddDriverPhonesAdapter.AddDriverPhoneListCallBack phoneListCallBack;

    public void setPhoneListCallBack(AddDriverPhonesAdapter.AddDriverPhoneListCallBack phoneListCallBack) {
        this.phoneListCallBack = phoneListCallBack;
    }

    public AddDriverPhonesAdapter(Context context, ArrayList<DriverPhones> phonesArrayList) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.phone_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        DriverPhones singleList = phonesArrayList.get(position);

        if (singleList.getNumber() != null){
           holder.tv_mobileNumber.setText(singleList.getNumber());
        }

    }

    @Override
    public int getItemCount() {
        return phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_mobileNumber;
        ImageView iv_remove;
        Spinner spinner_carrier;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_mobileNumber = itemView.findViewById(R.id.tv_mobileNumber);
            iv_remove = itemView.findViewById(R.id.iv_remove);
            // The listener is set once per holder and reads the holder's current adapter position
            // at tap time, so it still points at the right row after rows shift.
            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback field is read when the tap happens, so a callback set after
                    // rows exist still gets taps. With none set, a tap does nothing.
                    if (phoneListCallBack !=null){
                        phoneListCallBack.onDriverPhoneRemoved(getAdapterPosition());
                    }
                }
            });

            spinner_carrier = itemView.findViewById(R.id.spinner_carrier);

            // Each holder hides the spinner as it is created, so no bound row ever shows it.
            spinner_carrier.setVisibility(View.GONE);

        }
    }

    /**
     * Implemented by the list's owner. selectedPosition is the adapter position of the row whose
     * remove icon was tapped.
     */
    public interface AddDriverPhoneListCallBack{
        public void onDriverPhoneRemoved(int selectedPosition);
    }


}
