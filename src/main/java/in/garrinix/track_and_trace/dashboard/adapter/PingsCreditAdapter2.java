/*
 * Fills ten rows of the item_pings_credited layout without reading any data list. Row 0 gets the
 * dashboard colour on both text views and keeps the layout's own text, while every other row shows
 * the same constant amount and date. The date formatter set up in the constructor is not used in
 * binding.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PingsCreditAdapter2 extends RecyclerView.Adapter<PingsCreditAdapter2.ViewHolder> {

    Context context;
    SimpleDateFormat simpleDateFormat;
    ArrayList<CreditList> creditLists;

    public PingsCreditAdapter2(Context context) {
        this.context = context;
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
        // Only row 0 is recoloured; rows from 1 on get fixed text and no colour change.
        if (position == 0) {
            holder.tv_pings.setTextColor(context.getResources().getColor(R.color.dashboard_color));
            holder.tv_pingsCreditDate.setTextColor(context.getResources().getColor(R.color.dashboard_color));
        } else {
            holder.tv_pings.setText("600");
            holder.tv_pingsCreditDate.setText("1/06/19");
        }
    }

    @Override
    public int getItemCount() {
        // The row count is a constant ten and does not come from creditLists.
        return 10;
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
