/*
 * Shows branches as rows of name and address text in a RecyclerView, and reports taps to a
 * listener by row position. onCreateViewHolder inflates branch_address_item, onBindViewHolder
 * fills a row from the Branch at that index of the constructor's list, and each ViewHolder
 * forwards its clicks to the listener set through setBranchListListener. The list is held by
 * reference, so the caller owns it and getItemCount follows whatever it currently holds.
 */
package in.garrinix.track_and_trace.branch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class BranchAddressListAdapter extends RecyclerView.Adapter<BranchAddressListAdapter.ViewHolder> {

    Context context;
    ArrayList<Branch> branchArrayList = null;
    int selectedPos = -1;
    Branch branchSelected = null;

    public void setBranchListListener(BranchListListener branchListListener) {
        this.branchListListener = branchListListener;
    }

    BranchListListener branchListListener = null;

    /**
     * Receives only the tapped adapter position, so the receiver looks the Branch up in its own
     * copy of the list.
     */
    public static interface BranchListListener {
        public void onBranchSelect(int position);
    }

    public BranchAddressListAdapter(Context context, ArrayList<Branch> branchArrayList,int selectedPos,Branch branchSelected) {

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
        View v = inflater.inflate(R.layout.branch_address_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Branch branch = branchArrayList.get(i);

        // A null entry leaves the recycled row showing its previous text.
        if (branch != null) {

            if(branch.getName() != null){
                viewHolder.tv_name.setText(branch.getName());
            }

            // Falls back to "--" when either the address object or its name is null, so a recycled
            // row never keeps another branch's address.
            if(branch.getAddress() != null){
                if(branch.getAddress().getName() != null){
                    viewHolder.tv_address.setText(branch.getAddress().getName());
                }else{
                    viewHolder.tv_address.setText("--");
                }

            }else{
                viewHolder.tv_address.setText("--");
            }
        }
    }

    @Override
    public int getItemCount() {

        return branchArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_name;
        TextView tv_address;

        public ViewHolder(View v) {
            super(v);

            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_address = (TextView) v.findViewById(R.id.tv_address);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // getAdapterPosition() is -1 (RecyclerView.NO_POSITION) while a row is being
                    // removed or is not yet laid out; such taps, and taps before a listener is
                    // set, are dropped.
                    if (getAdapterPosition()>-1 && branchListListener != null) {

                        branchListListener.onBranchSelect(getAdapterPosition());
                    }
                }
            });

        }
    }
}
