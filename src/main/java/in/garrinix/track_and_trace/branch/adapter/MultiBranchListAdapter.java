/*
 * Shows branches as a RecyclerView of checkboxes for picking several at once. Each bind resets the
 * row's checkbox, attaches a fresh change listener for that row, and then ticks it when the
 * branch's _id matches an entry of the selected list, ignoring case. A toggle writes the state
 * into the Branch through setSelected and reports the position and new state to the listener. The
 * listener is called without a null check, and binding a preselected row already calls it, so it
 * must be set before rows are bound.
 */
package in.garrinix.track_and_trace.branch.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class MultiBranchListAdapter extends RecyclerView.Adapter<MultiBranchListAdapter.ViewHolder> {

    Context context;
    ArrayList<Branch> branchArrayList = null;
    /**
     * Branches that start ticked; held by reference, so matching uses whatever the caller's list
     * holds at bind time.
     */
    ArrayList<Branch> branchArrayListSelected = new ArrayList<>();

    public void setBranchListListener(BranchListListener branchListListener) {
        this.branchListListener = branchListListener;
    }

    BranchListListener branchListListener = null;

    public static interface BranchListListener {
        public void onBranchSelect(int position,boolean isSelected);
    }

    public MultiBranchListAdapter(Context context, ArrayList<Branch> branchArrayList, ArrayList<Branch> branchArrayListSelected) {

        this.context = context;
        this.branchArrayList = branchArrayList;
        this.branchArrayListSelected = branchArrayListSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // inflate the item layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.multi_branchitem, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final Branch branch = branchArrayList.get(position);

        if (branch != null) {

            if(branch.getName() != null){
                viewHolder.cb_branch.setText(branch.getName());
            }

            // Removing the listener first stops the reset below from firing the listener of the
            // row this recycled holder showed before, which would report an untick for another
            // position.
            viewHolder.cb_branch.setOnCheckedChangeListener(null);
            viewHolder.cb_branch.setChecked(false);

            // Captures this row's position and Branch, so a later toggle updates and reports
            // exactly the item bound here.
            viewHolder.cb_branch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if(isChecked){
                        viewHolder.cb_branch.setChecked(true);
                        branch.setSelected(true);
                    }else{
                        viewHolder.cb_branch.setChecked(false);
                        branch.setSelected(false);
                    }

                    branchListListener.onBranchSelect(position,isChecked);
                    Log.d("button -->"+isChecked,"at"+position);
                }
            });

            // Runs after the listener is attached, so ticking a preselected row calls
            // onBranchSelect(position, true) during binding. Example: the selected list holds _id
            // "A1"; the row with _id "a1" matches at j = 0, is marked selected, and the loop
            // stops.
            for(int j=0;j < branchArrayListSelected.size();j++){
                Branch branchSelect = branchArrayListSelected.get(j);

                if(branchSelect != null && branchSelect.get_id() != null && branch.get_id() != null){

                    if(branch.get_id().equalsIgnoreCase(branchSelect.get_id())){
                        branch.setSelected(true);
                        viewHolder.cb_branch.setChecked(true);
                        break;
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


        AppCompatCheckBox cb_branch;

        public ViewHolder(View v) {
            super(v);

            cb_branch = (AppCompatCheckBox) v.findViewById(R.id.cb_branch);

        }
    }
}
