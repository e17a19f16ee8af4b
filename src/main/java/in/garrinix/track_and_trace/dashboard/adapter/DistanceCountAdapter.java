/*
 * Displays date strings as selectable chips, highlighting the position given at construction and
 * reporting taps through an AlertsDateSelectionCallBack whose method is onDistCountDateSelected. A
 * tap only notifies the listener; posi is not changed here, so the highlight moves only if the
 * owner replaces the adapter or updates posi.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class DistanceCountAdapter extends RecyclerView.Adapter<DistanceCountAdapter.ViewHolder> {

    Context context;
    ArrayList<String> stringArrayList;
    /**
     * Index of the highlighted chip; -1 would match no position, and the constructor always
     * replaces it with the caller's value.
     */
    int posi=-1;
    AlertsDateSelectionCallBack dateSelectionCallBack;

    public DistanceCountAdapter(Context context, ArrayList<String> stringArrayList, int posi) {
        this.context = context;
        this.stringArrayList = stringArrayList;
        this.posi = posi;
    }

    public void setDateSelectionCallBack(AlertsDateSelectionCallBack dateSelectionCallBack) {
        this.dateSelectionCallBack = dateSelectionCallBack;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dates_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String s = stringArrayList.get(position);
        // Null or empty labels are skipped entirely, so such a row receives no new text or styling
        // on this bind.
        if (s!=null && !s.equalsIgnoreCase("")){
            holder.tv_date.setText(s);
            // Reset to the unselected colour and background on every bind, because a reused view
            // may still show a previous selection.
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.black));
            holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_unselect);
            // Only the matching position switches to white text on the selected background with
            // 2-pixel padding on all sides.
            if (posi == position) {
                holder.tv_date.setTextColor(context.getResources().getColor(R.color.colorWhite));
                holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_select);
                holder.linear_date.setPadding(2, 2, 2, 2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linear_date;
        TextView tv_date;

        public ViewHolder(View view) {
            super(view);
            linear_date = (LinearLayout) view.findViewById(R.id.linear_date);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A value of -1 is NO_POSITION, returned while the item is being removed or
                    // not yet laid out; those taps are ignored.
                    if (getAdapterPosition()>-1){
                        // No listener means the tap is dropped.
                        if (dateSelectionCallBack!=null) {
                            dateSelectionCallBack.onDistCountDateSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * The tapped chip's zero-based adapter position is passed to onDistCountDateSelected.
     */
    public interface AlertsDateSelectionCallBack {
        void onDistCountDateSelected(int position);
    }

}
