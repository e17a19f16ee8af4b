/*
 * Shows date-range filters as chips, each labelled with its formatted from and to dates, and
 * reports taps to an OrgStatsDateSelectionCallBack. The active range comes in as raw fromDate and
 * toDate strings; a row is highlighted only when both its raw dates equal those strings ignoring
 * case. Each from or to date is parsed with DateTimeUtils.parseDate and reformatted with one
 * shared SimpleDateFormat to build the label. Long selected labels get a circle drawable instead
 * of the normal selected one. Taps report just the position; the caller rebuilds or rebinds to
 * move the highlight.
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
import in.garrinix.track_and_trace.dashboard.model.DateFilter;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DateSelectionAdapterPhoneTracking extends RecyclerView.Adapter<DateSelectionAdapterPhoneTracking.ViewHolder> {

    ArrayList<DateFilter> dateFilterArrayList;
    Context context;
    OrgStatsDateSelectionCallBack dateSelectionCallBack;
    /**
     * Raw strings of the active range, compared with each filter's unformatted dates, not with the
     * displayed label.
     */
    String fromDate = "",toDate="";
    SimpleDateFormat simpleDateFormat;

    public void setDateSelectionCallBack(OrgStatsDateSelectionCallBack dateSelectionCallBack) {
        this.dateSelectionCallBack = dateSelectionCallBack;
    }

    public DateSelectionAdapterPhoneTracking(Context context, ArrayList<DateFilter> dateFilterArrayList, String fromDate, String toDate) {
        this.context = context;
        this.dateFilterArrayList = dateFilterArrayList;
        this.fromDate=fromDate;
        this.toDate=toDate;
        // The pattern uses the default locale's month names; with three-letter months one
        // formatted date is 11 characters.
        simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy");
    }

    @NonNull
    @Override
    public DateSelectionAdapterPhoneTracking.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dates_item, parent, false);
        return new DateSelectionAdapterPhoneTracking.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateSelectionAdapterPhoneTracking.ViewHolder holder, int position) {

        DateFilter dateFilter = dateFilterArrayList.get(position);
        Date from_tempDate,to_tempDate;
        // Built from whichever ends exist: both give "A - B", only a to-date gives " - B", and
        // neither leaves an empty label.
        String tag="";
        if(dateFilter.getFromDate()!=null){
            from_tempDate = DateTimeUtils.parseDate(dateFilter.getFromDate());
            tag=simpleDateFormat.format(from_tempDate);
        }
        if(dateFilter.getToDate()!=null){
            to_tempDate = DateTimeUtils.parseDate(dateFilter.getToDate());
            tag=tag+" - "+simpleDateFormat.format(to_tempDate);
        }

        holder.tv_date.setText(tag);
        // Every row is reset to the unselected look first, because holders are reused across
        // positions.
        holder.tv_date.setTextColor(this.context.getResources().getColor(R.color.black));
        holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_unselect);
        // A filter with either date missing is never highlighted. If the constructor got a null
        // fromDate or toDate, equalsIgnoreCase returns false for every row and nothing is
        // highlighted.
        if (dateFilter.getFromDate()!=null&&dateFilter.getToDate()!=null
                &&dateFilter.getFromDate().equalsIgnoreCase(fromDate)
                &&dateFilter.getToDate().equalsIgnoreCase(toDate)) {
            holder.tv_date.setTextColor(this.context.getResources().getColor(R.color.colorWhite));
            holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_select);
            // Both dates are present in this branch, so with three-letter months the label is 11 +
            // 3 + 11 = 25 characters, over 20, and the circle drawable replaces the select
            // drawable.
            if(tag.length()>20)
            holder.linear_date.setBackgroundResource(R.drawable.btn_drawable_select_circle);
        }
    }

    @Override
    public int getItemCount() {
        // Stored by reference, so later edits to the list appear only after the caller notifies
        // the adapter.
        return dateFilterArrayList.size();
    }

    public interface OrgStatsDateSelectionCallBack {
        public void onOrgStatsDateSelected(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        LinearLayout linear_date;

        public ViewHolder(View itemView) {
            super(itemView);
            linear_date = itemView.findViewById(R.id.linear_date);
            tv_date = itemView.findViewById(R.id.tv_date);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When getAdapterPosition is -1 (no position, e.g. during an update) or no
                    // callback is set, the tap is ignored.
                    if (getAdapterPosition() > -1 && dateSelectionCallBack != null)
                        dateSelectionCallBack.onOrgStatsDateSelected(getAdapterPosition());
                }
            });


        }
    }
}
