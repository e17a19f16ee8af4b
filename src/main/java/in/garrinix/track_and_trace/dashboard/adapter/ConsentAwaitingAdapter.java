/*
 * Binds ConsentAwaiting rows into consent_awaiting_item views showing the route, branch, phone
 * number, carrier, start time and aging of each entry. Each bind of a non-null item overwrites
 * every text field, using blanks for missing values, so recycled holders do not carry data over.
 * The list is held by reference, and getItemCount reads its current size.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.ConsentAwaiting;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class ConsentAwaitingAdapter  extends RecyclerView.Adapter<ConsentAwaitingAdapter.ViewHolder> {
    Context context;
    /**
     * This is the caller's list itself, so its owner must call a notify method after changing it.
     */
    ArrayList<ConsentAwaiting> activeVehicleArrayList;

    public ConsentAwaitingAdapter(Context context, ArrayList<ConsentAwaiting> activeVehicleArrayList) {
        this.context = context;
        this.activeVehicleArrayList = activeVehicleArrayList;
    }

    @Override
    public ConsentAwaitingAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.consent_awaiting_item, viewGroup, false);
        ViewHolder dataObjectHolder = new ViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConsentAwaiting consentAwaiting = activeVehicleArrayList.get(position);
        if (consentAwaiting != null) {
            setWayPoints(consentAwaiting, holder);
            // Branch falls back to "NA". The other fields are cleared when absent.
            holder.tv_branch.setText(consentAwaiting.getBranch() != null ? consentAwaiting.getBranch() : "NA");
            if (consentAwaiting.getPhoneNumber() != null) {
                holder.tv_phoneNumber.setText(consentAwaiting.getPhoneNumber());
            } else {
                holder.tv_phoneNumber.setText("");
            }
            if (consentAwaiting.getCarrier() != null) {
                holder.tv_operator.setText(consentAwaiting.getCarrier());
            } else {
                holder.tv_operator.setText("");
            }
            // The start time is formatted with DateTimeUtils.getTimeForTrip, not the
            // getTimeForTripNewLine used by AlertsCountAdapter.
            if (consentAwaiting.getStartTime() != null) {
                String time = DateTimeUtils.getTimeForTrip(consentAwaiting.getStartTime());
                holder.tv_start_date_time.setText(time);
            } else {
                holder.tv_start_date_time.setText("");
            }
            // Aging is shown exactly as the model holds it, without formatting.
            if(consentAwaiting.getAging()!=null){
                holder.tv_aging.setText(consentAwaiting.getAging());
            } else {
                holder.tv_aging.setText("");
            }
        }
    }

    /**
     * Same route binding as in AlertsCountAdapter: a null origin or destination becomes an empty
     * string, and the drop count view is always hidden.
     */
    private void setWayPoints(ConsentAwaiting consentAwaiting, ViewHolder holder) {
        holder.tv_origin.setText(consentAwaiting.getOrigin() != null ? consentAwaiting.getOrigin() : "");
        holder.tv_dropOff.setText(consentAwaiting.getDestination() != null ? consentAwaiting.getDestination() : "");
        holder.tv_dropCount.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return activeVehicleArrayList.size();
    }

    /**
     * Looks up the eight text views once per holder, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView  tv_origin, tv_dropOff, tv_dropCount,tv_branch,
        tv_phoneNumber,
        tv_operator,
        tv_start_date_time,
        tv_aging;
        public ViewHolder(View view) {
            super(view);

            tv_origin = (TextView) view.findViewById(R.id.tv_origin);
            tv_dropOff = (TextView) view.findViewById(R.id.tv_dropOff);
            tv_dropCount = (TextView) view.findViewById(R.id.tv_dropCount);
            tv_branch = (TextView) view.findViewById(R.id.tv_branch);
            tv_phoneNumber = (TextView) view.findViewById(R.id.tv_phoneNumber);
            tv_operator = (TextView) view.findViewById(R.id.tv_operator);
            tv_start_date_time = (TextView) view.findViewById(R.id.tv_start_date_time);
            tv_aging = (TextView) view.findViewById(R.id.tv_aging);

        }
    }
}
