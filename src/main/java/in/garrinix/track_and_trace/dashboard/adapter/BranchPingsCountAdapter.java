/*
 * Binds BranchPingsModel rows into branch_wise_pings_item views, showing the company name in
 * tvBranch and the used credit count in tvPingsUsage. The list is held by reference, so
 * getItemCount reads its current size.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.BranchPingsModel;

import java.util.ArrayList;

public class BranchPingsCountAdapter extends RecyclerView.Adapter<BranchPingsCountAdapter.ViewHolder> {
    Context context;
    ArrayList<BranchPingsModel> tripTransitArrayList;
    String type;

    public BranchPingsCountAdapter(Context context, ArrayList<BranchPingsModel> tripTransitArrayList, String type) {
        this.context = context;
        this.tripTransitArrayList = tripTransitArrayList;
        this.type = type;
    }

    @Override
    public BranchPingsCountAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.branch_wise_pings_item, viewGroup, false);
        ViewHolder dataObjectHolder = new ViewHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BranchPingsModel alertsCount = tripTransitArrayList.get(position);
        // A null company name blanks tvBranch, so a recycled row does not keep the previous name.
        if(alertsCount.getCompany()!=null){
            holder.tvBranch.setText(alertsCount.getCompany());
        } else {
            holder.tvBranch.setText("");
        }
        // Counts of 0 and above are shown as text, so 0 reads "0". A negative count leaves
        // tvPingsUsage unchanged.
        if(alertsCount.getUsedCredits()>-1){
            holder.tvPingsUsage.setText(""+alertsCount.getUsedCredits());
        }
    }
    @Override
    public int getItemCount() {
        return tripTransitArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBranch, tvPingsUsage;

        public ViewHolder(View view) {
            super(view);

            tvBranch = (TextView) view.findViewById(R.id.tvBranch);
            tvPingsUsage = (TextView) view.findViewById(R.id.tvPingsUsage);

        }
    }
}
