/*
 * Lists ping credit entries, one row per CreditList item, each with a credit amount and a date.
 * The first row is drawn in red and shows its created text as given; every other row's created
 * value is parsed with DateTimeUtils.parseDate and reformatted as two-digit day, month and year
 * separated by slashes.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.CreditList;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PingsCreditAdapter extends RecyclerView.Adapter<PingsCreditAdapter.ViewHolder> {

    Context context;
    /**
     * SimpleDateFormat uses the default locale and time zone; it is kept in a field so each bind
     * reuses it.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * Kept as the caller's list object; the adapter reads it directly for size and rows.
     */
    ArrayList<CreditList> creditLists;

    public PingsCreditAdapter(Context context, ArrayList<CreditList> creditLists) {
        this.context = context;
        this.creditLists = creditLists;
        simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = vi.inflate(R.layout.item_pings_credited, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the row at position 0 gets the red text colour here.
        if (position == 0) {
            holder.tv_pings.setTextColor(context.getResources().getColor(R.color.colorRed));
            holder.tv_pingsCreditDate.setTextColor(context.getResources().getColor(R.color.colorRed));
        }
        CreditList creditList = creditLists.get(position);
        if (creditList.getCreated() != null) {
            // Row 0's created text is shown unchanged, while later rows are parsed and
            // reformatted.
            if (position != 0) {
                Date date = DateTimeUtils.parseDate(creditList.getCreated());
                String format = simpleDateFormat.format(date);
                holder.tv_pingsCreditDate.setText(format);
            } else {
                holder.tv_pingsCreditDate.setText(creditList.getCreated());
            }
        }
        // A null credit or created value leaves that view's earlier text in place.
        if (creditList.getCredits() != null) {
            holder.tv_pings.setText(creditList.getCredits());
        }
    }

    @Override
    public int getItemCount() {
        return creditLists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_pings, tv_pingsCreditDate;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_pings = itemView.findViewById(R.id.tv_pings);
            tv_pingsCreditDate = itemView.findViewById(R.id.tv_pingsCreditDate);
        }
    }
}
