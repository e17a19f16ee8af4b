/*
 * Shows a list of date labels as tappable chips in a RecyclerView, drawing one position as
 * highlighted and reporting taps to a listener. The highlighted index comes in through the
 * constructor, and a tap does not change posi here; it only passes the tapped adapter position to
 * the registered TransitDateSelectionCallBack. Any change to the highlight has to come from
 * outside this adapter.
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

public class DateSelectionAdapterTransitTime extends RecyclerView.Adapter<DateSelectionAdapterTransitTime.ViewHolder> {

    Context context;
    ArrayList<String> stringArrayList;
    /**
     * Index of the highlighted chip. The default of -1 matches no position, so no chip is
     * highlighted, but the constructor always overwrites it with the caller's value.
     */
    int posi=-1;
    TransitDateSelectionCallBack dateSelectionCallBack;

    public DateSelectionAdapterTransitTime(Context context, ArrayList<String> stringArrayList, int posi) {
        this.context = context;
        this.stringArrayList = stringArrayList;
        this.posi = posi;
    }

    public void setDateSelectionCallBack(TransitDateSelectionCallBack dateSelectionCallBack) {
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
        // Null or empty entries are skipped, so no text, colour or background is set for that row
        // on this bind.
        if (s!=null && !s.equalsIgnoreCase("")){
            holder.tv_date.setText(s);
            // The unselected text colour and background are applied first on every bind, so a
            // recycled row that was highlighted for another position is reset before the selection
            // check below.
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.black));
            holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_unselect);
            // Only the row whose position equals posi gets the selected look; with posi = 2, the
            // third chip is drawn white on the selected background.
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
                    // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed
                    // or before layout has run, so this check drops taps that have no valid row.
                    if (getAdapterPosition()>-1){
                        // With no listener registered, a tap does nothing.
                        if (dateSelectionCallBack!=null) {
                            dateSelectionCallBack.onTransitDateSelected(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented by the screen that owns the list; it receives the zero-based adapter position of
     * the tapped chip.
     */
    public interface TransitDateSelectionCallBack{
        void onTransitDateSelected(int position);
    }

}
