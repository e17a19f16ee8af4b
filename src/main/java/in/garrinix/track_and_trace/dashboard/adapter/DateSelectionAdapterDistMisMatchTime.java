/*
 * Displays a row of date labels as chips and tells a listener which one was tapped. The labels and
 * the index to highlight arrive through the constructor; onBindViewHolder styles every row as
 * unselected and switches the matching index to white text on the selected drawable. The
 * ViewHolder's click listener forwards the adapter position to the
 * DistMisMatchDateSelectionCallBack if one is set. Because the adapter never updates its own
 * highlight index, a new selection shows only after the caller rebuilds the adapter or changes
 * that index and rebinds.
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

public class DateSelectionAdapterDistMisMatchTime extends RecyclerView.Adapter<DateSelectionAdapterDistMisMatchTime.ViewHolder> {

    ArrayList<String> stringArrayList;
    Context context;
    DistMisMatchDateSelectionCallBack dateSelectionCallBack;
    /**
     * Highlighted row index; any value outside 0 to size minus 1, such as the default -1, leaves
     * every chip unselected.
     */
    int posi=-1;

    public DateSelectionAdapterDistMisMatchTime(Context context, ArrayList<String> stringArrayList, int posi) {
        this.context=context;
        this.stringArrayList=stringArrayList;
        this.posi=posi;

    }

    @NonNull
    @Override
    public DateSelectionAdapterDistMisMatchTime.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for correct layout params, but not attached, since
        // RecyclerView adds the view itself.
        View view = layoutInflater.inflate(R.layout.dates_item, parent, false);
        return new ViewHolder(view);
    }

    public void setDateSelectionCallBack(DistMisMatchDateSelectionCallBack dateSelectionCallBack) {
        this.dateSelectionCallBack = dateSelectionCallBack;
    }


    @Override
    public void onBindViewHolder(@NonNull DateSelectionAdapterDistMisMatchTime.ViewHolder holder, int position) {

        String tag=stringArrayList.get(position);
        // Rows whose label is null or empty are skipped entirely, so their holder keeps whatever
        // it showed before.
        if(tag!=null&&!tag.equalsIgnoreCase("")){
            holder.tv_date.setText(tag);

            // Each bind resets to the unselected style first, since the holder may have been
            // reused from the highlighted position.
            holder.tv_date.setTextColor(this.context.getResources().getColor(R.color.black));
            holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_unselect);
            if(posi==position){
                holder.tv_date.setTextColor(this.context.getResources().getColor(R.color.colorWhite));
                holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_select);
                holder.linear_date.setPadding(2,2,2,2);
            }
        }
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }

    public interface DistMisMatchDateSelectionCallBack{
        /**
         * Receives only the adapter position; mapping it to a date is up to the implementer.
         */
        public void onDistMisMatchSelected(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        LinearLayout linear_date;

        public ViewHolder(View itemView) {
            super(itemView);
            linear_date=itemView.findViewById(R.id.linear_date);
            tv_date=itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps that arrive while the position is -1 (no position, e.g. mid-update) or
                    // with no callback set are ignored.
                    if(getAdapterPosition()>-1&&dateSelectionCallBack!=null)
                        dateSelectionCallBack.onDistMisMatchSelected(getAdapterPosition());
                }
            });


        }
    }
}
