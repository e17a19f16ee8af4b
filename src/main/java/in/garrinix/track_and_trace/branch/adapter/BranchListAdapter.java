/*
 * Shows branches as a single-choice RecyclerView list: each row has the branch name and a selected
 * or unselected radio icon, and a tap goes to a listener as the row position. Binding compares
 * each row's _id, ignoring case, with branchSelected and draws the matching row with the selected
 * drawable. Only the constructor sets branchSelected, so the icons move only when rows are bound
 * with a different selected branch.
 */
package in.garrinix.track_and_trace.branch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class BranchListAdapter extends RecyclerView.Adapter<BranchListAdapter.ViewHolder> {

    Context context;
    ArrayList<Branch> branchArrayList = null;
    int selectedPos = -1;
    Branch branchSelected = null;

    public void setBranchListListener(BranchListListener branchListListener) {
        this.branchListListener = branchListListener;
    }

    BranchListListener branchListListener = null;

    /**
     * Receives only the tapped row's adapter position; the receiver maps it back to a Branch.
     */
    public static interface BranchListListener {
        public void onBranchSelect(int position);
    }

    public BranchListAdapter(Context context, ArrayList<Branch> branchArrayList,int selectedPos,Branch branchSelected) {

        this.context = context;
        this.branchArrayList = branchArrayList;
        this.selectedPos = selectedPos;
        this.branchSelected = branchSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // inflate the item layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.branch_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Branch branch = branchArrayList.get(i);

        if (branch != null) {

            if(branch.getName() != null){
                viewHolder.tv_name.setText(branch.getName());
            }

            // Example: branchSelected._id "B7" and a row _id "b7" match under equalsIgnoreCase, so
            // that row gets ic_rb_select and every other row gets ic_rb_unselect. With no
            // branchSelected, or a null _id on either side, the icon is left as inflated or as the
            // recycled row had it.
            if(branchSelected != null) {
                if (branchSelected.get_id() != null && branch.get_id() != null) {
                    if (branch.get_id().equalsIgnoreCase(branchSelected.get_id())) {

                        viewHolder.iv_select.setImageResource(R.drawable.ic_rb_select);
                    } else {
                        viewHolder.iv_select.setImageResource(R.drawable.ic_rb_unselect);
                    }
                }
            }

        }
    }

    @Override
    public int getItemCount() {

        return branchArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_name;
        RadioButton rb_select;
        ImageView iv_select;

        public ViewHolder(View v) {
            super(v);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            rb_select = (RadioButton) v.findViewById(R.id.rb_select);
            iv_select = (ImageView) v.findViewById(R.id.iv_select);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // -1 is RecyclerView.NO_POSITION, reported while the row is leaving the list;
                    // those taps, and taps with no listener set, are ignored.
                    if (getAdapterPosition()>-1 && branchListListener != null) {

                        branchListListener.onBranchSelect(getAdapterPosition());
                    }
                }
            });

        }
    }
}
