/*
 * Adapter that shows the ordered stops of a trip as cards: the row at position 0 is the pickup,
 * and every later row is a drop-off with its address, e-way bill number and expiry, and a grid of
 * consignment numbers. Rows can be dragged through the ItemTouchHelperContract callbacks.
 * Selection highlights a row, a move swaps entries directly in the caller's list, and clearing
 * rebinds everything. Row buttons report the bound position to the host through the onClick
 * interface, and the host performs the actual add, edit or remove. Moves never involve position 0
 * or any position listed in deliveredLocations.
 */
package in.garrinix.track_and_trace.multi_drop_trip.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.multi_drop_trip.util.ItemMoveCallback;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;

public class MultiDropOffsAddressAdapter extends RecyclerView.Adapter<MultiDropOffsAddressAdapter.DropOffViewHolder> implements ItemMoveCallback.ItemTouchHelperContract {

    private Context context;
    private onClick onClickCallback;
    /**
     * When true, the address link and the e-way bill and consignment sections are hidden on every
     * row, not only on the pickup row.
     */
    boolean forTemplate=false;
    /**
     * Adapter positions whose rows may not be dragged, nor used as a drop target. They are
     * compared against the positions passed to onRowMoved.
     */
    ArrayList<Integer> deliveredLocations = new ArrayList<>();


    /**
     * Assigned by reference from the constructor argument, so reorders done in onRowMoved show up
     * in the caller's list as well.
     */
    ArrayList<AddTripLocation> dropOffsAddress;

    public MultiDropOffsAddressAdapter(Context context,onClick onClick, ArrayList<AddTripLocation> dropOffsAddress,boolean forTemplate) {
        this.context = context;
        this.onClickCallback = onClick;
        this.dropOffsAddress=dropOffsAddress;
        this.forTemplate=forTemplate;
        getDeliveredLocations();
    }

    @Override
    public DropOffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself, while the
        // parent still supplies its layout params.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =inflater.inflate(R.layout.multi_drop_off_card_item
                , parent, false);
        return new DropOffViewHolder(view);
    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // A rejected move changes neither the data nor the view, so the dragged row stays where it
        // was.
        if(formConditionForSwap(fromPosition, toPosition)) {
            // Repeated adjacent swaps shift every row in between. Moving from 1 to 3 swaps (1,2)
            // and then (2,3), so the moved item lands at 3 and the old items at 2 and 3 each move
            // up one place. This matches what notifyItemMoved animates, which a single swap of 1
            // and 3 would not.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dropOffsAddress, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dropOffsAddress, i, i - 1);
                }
            }
            // Called only after the list is reordered, so the animation matches the data.
            notifyItemMoved(fromPosition, toPosition);
            // The host callback is optional here and is told only that the order changed, not
            // which rows moved.
            if(onClickCallback!=null){
                onClickCallback.onRowMoved();
            }
        }
    }

    // The pickup row and delivered rows cannot be moved
    private boolean formConditionForSwap(int fromPosition,int toPosition){
        // The int positions autobox to Integer, so contains compares by value against the stored
        // positions.
        return !(fromPosition == 0 || toPosition == 0 || deliveredLocations.contains(toPosition) || deliveredLocations.contains(fromPosition));

    }

    @Override
    public void onRowSelected(DropOffViewHolder myViewHolder, int layoutPosition) {
        // Neither the first row nor the last row gets the grey highlight, although onRowMoved can
        // still move the last row.
        if (layoutPosition != 0 && layoutPosition!=dropOffsAddress.size()-1){
            myViewHolder.parentLyaout.setBackgroundColor(Color.LTGRAY);
        }


    }

    @Override
    public void onRowClear(final DropOffViewHolder myViewHolder) {
        try {
            myViewHolder.parentLyaout.setBackgroundColor(Color.WHITE);
            // A full rebind after the drag refreshes the "n." titles and the positions captured by
            // each row's click listeners, which are stale after a move.
            notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();;
        }


    }


    @Override
    public void onBindViewHolder(DropOffViewHolder holder, int position) {
        AddTripLocation dropOffsLocation = dropOffsAddress.get(position);
        LocationInfo dropOffLocation=dropOffsLocation.getLocationInfo();

        // showActions runs after the setters that fill the e-way bill and consignment views, and
        // it decides whether those sections are visible at all.
        setTitle(holder,position);
        setBranchDetails(dropOffsLocation,holder);
        setEWBDetails(dropOffsLocation,holder);
        setConsignments(dropOffsLocation,holder);
        setAddress(holder,dropOffLocation);
        showRemoveAction(holder,dropOffsLocation,position);
        showCardLink(holder,position);
        showAddDropOff(position,holder);
        showActions(holder,dropOffsLocation,position);
        showDelivered(holder,dropOffsLocation);




        // Each listener captures the position from this bind. It stays correct only until the rows
        // are reordered and rebound.
        holder.btn_addDropOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position+1 asks the host to insert a new stop directly after this row. For row 2
                // that means index 3.
                onClickCallback.onAddItem(position+1,false);

            }
        });

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same callback, but with the edit flag and this row's own index.
                onClickCallback.onAddItem(position,true);

            }
        });
        holder.tv_addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickCallback.onClickItem(position,false);

            }
        });
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is left to the host, which receives the index at bind time.
                onClickCallback.onCancel(position);
            }
        });



    }

    private void setBranchDetails(AddTripLocation addLocation, DropOffViewHolder holder) {
        if(addLocation.getLocationInfo()!=null&& addLocation.getLocationInfo().getAddress_line_1()!=null&&
                !addLocation.getLocationInfo().getAddress_line_1().equalsIgnoreCase("")){
            holder.tv_branchName.setText(addLocation.getLocationInfo().getAddress_line_1());
            holder.tv_branchName.setVisibility(View.VISIBLE);
        }else {
            holder.tv_branchName.setVisibility(View.GONE);
        }
        holder.tv_branchName.setVisibility(View.GONE);
    }
    private void setEWBDetails(AddTripLocation addLocation,DropOffViewHolder holder){
        if(addLocation!=null) {
            // A missing bill number or expiry date is shown as "--" rather than left blank.
            holder.tv_ewb.setText(addLocation.getEway_bill_number() != null ? addLocation.getEway_bill_number() : "--");
            // A date that fails to parse falls back to "--", so one bad value does not abort the
            // bind.
            try {
                String date=addLocation.getEway_bill_expiry_date() != null ?
                        DateTimeUtils.getDateString(DateTimeUtils.
                                parseDate(addLocation.getEway_bill_expiry_date())) : "--";
                holder.tv_ewbExpiryDate.setText(date);
            }catch (Exception e){
                holder.tv_ewbExpiryDate.setText("--");
                e.printStackTrace();
            }
        }else {
            holder.tv_ewb.setText("--");
            holder.tv_ewbExpiryDate.setText("--");
        }
    }
    private void setConsignments(AddTripLocation addLocation, DropOffViewHolder holder){
        // A fresh three-column vertical grid is set on every bind, since the holder may be reused
        // for a different stop.
        GridLayoutManager layoutManager = new GridLayoutManager(context,3,GridLayoutManager.VERTICAL,false);
        holder.recyclerViewConsignments.setLayoutManager(layoutManager);
        // A null or empty list clears the adapter, so a recycled card does not keep showing the
        // previous stop's numbers.
        if(addLocation.getConsignmentNumbers()!=null&&addLocation.getConsignmentNumbers().size()>0) {
            DocNumbersAdapter adapter=new DocNumbersAdapter(context,addLocation.getConsignmentNumbers(),
                    false);
            holder.recyclerViewConsignments.setAdapter(adapter);

        }else {
            holder.recyclerViewConsignments.setAdapter(null);
        }
    }

    private void showDelivered(DropOffViewHolder holder, AddTripLocation dropOff) {
        holder.tv_delivered.setVisibility(View.GONE);

    }

    private void showAddDropOff(int position, DropOffViewHolder holder) {
        holder.btn_addDropOff.setVisibility(View.VISIBLE);

    }

    private void showRemoveAction(DropOffViewHolder holder, AddTripLocation dropOff, int pos) {
        // The pickup row cannot be removed or edited from its card. Both branches set visibility
        // explicitly because holders are recycled.
        if(pos==0){
            holder.iv_remove.setVisibility(View.GONE);
            holder.iv_edit.setVisibility(View.GONE);
        }else {
            holder.iv_remove.setVisibility(View.VISIBLE);
            holder.iv_edit.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(DropOffViewHolder holder,int pos){
        // Numbering is one-based. Position 0 gives "1.Pickup Address" and position 2 gives
        // "3.Drop-off Address ".
        int deliverCount=pos+1;
        if (pos == 0){
            holder.tv_title.setText(deliverCount+".Pickup Address");
            holder.ivType.setImageResource(R.drawable.ic_from);
        }else {
            holder.tv_title.setText(deliverCount+".Drop-off Address ");
            holder.ivType.setImageResource(R.drawable.ic_to);
        }

    }

    private void showActions(DropOffViewHolder holder, AddTripLocation addTripLocation, int position) {
        if(position==0){
            // The pickup row gets a grey background and the others are transparent. Both cases are
            // set explicitly so a recycled holder does not keep the old color.
            holder.main_layout.setBackgroundColor(Color.parseColor("#E3E3E3"));
        }else {
            holder.main_layout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // Either the pickup row or template mode hides the address link and the e-way bill and
        // consignment sections.
        if(position==0||forTemplate) {
            holder.tv_addAddress.setVisibility(View.GONE);
            holder.linearEWBDetails.setVisibility(View.GONE);
            holder.linearConsignment.setVisibility(View.GONE);

        }else {
            holder.tv_addAddress.setVisibility(View.VISIBLE);
            holder.linearEWBDetails.setVisibility(View.VISIBLE);
            holder.linearConsignment.setVisibility(View.VISIBLE);

        }
    }
    private void setAddress(DropOffViewHolder holder,LocationInfo locationInfo){
        String address=formAddress(locationInfo);
        // formAddress returns an empty string rather than null, so an address with no parts shows
        // as empty text.
        if(address.isEmpty()|| address.equalsIgnoreCase("")){
            holder.tv_address.setText("");

        }else {
            holder.tv_address.setText(address);

        }
    }


    @Override
    public int getItemCount() {
        return dropOffsAddress.size();
    }

    /**
     * Looks up every child view once per holder, so binding only sets values and listeners.
     */
    public class DropOffViewHolder extends RecyclerView.ViewHolder{
         TextView tv_title;
         TextView tv_address;
         ImageView iv_remove;
         ImageView iv_edit;
         View view_cardlink;
         ImageButton btn_addDropOff;
         LinearLayout linear_actions;
         TextView tv_delivered;
        TextView tv_addAddress;
        LinearLayout parentLyaout;
        View viewDecorator;
        LinearLayout main_layout;
        ImageView ivType;

         TextView tv_branchName;
        LinearLayout linearEWBDetails;

        TextView tv_ewb;
        TextView tv_ewbExpiryDate;

        LinearLayout linearConsignment;
        RecyclerView recyclerViewConsignments;

        private DropOffViewHolder(View itemView) {
            super(itemView);
            ivType=itemView.findViewById(R.id.ivType);
            linearConsignment=itemView.findViewById(R.id.linearConsignment);
            recyclerViewConsignments=itemView.findViewById(R.id.recyclerViewConsignments);
            linearEWBDetails=itemView.findViewById(R.id.linearEWBDetails);
            tv_ewb=itemView.findViewById(R.id.tv_ewb);
            tv_ewbExpiryDate=itemView.findViewById(R.id.tv_ewbExpiryDate);
            main_layout=itemView.findViewById(R.id.main_layout);
            tv_title=itemView.findViewById(R.id.tv_title);
            tv_branchName=itemView.findViewById(R.id.tv_branchName);
            tv_address=itemView.findViewById(R.id.tv_address);
            iv_remove=itemView.findViewById(R.id.iv_remove);
            iv_edit=itemView.findViewById(R.id.iv_edit);
            view_cardlink=itemView.findViewById(R.id.view_cardlink);
            btn_addDropOff=itemView.findViewById(R.id.btn_addDropOff);
            linear_actions=itemView.findViewById(R.id.linear_actions);
            tv_delivered=itemView.findViewById(R.id.tv_delivered);
            tv_addAddress=itemView.findViewById(R.id.tv_addAddress);
            parentLyaout=itemView.findViewById(R.id.parentLyaout);
            viewDecorator=itemView.findViewById(R.id.view_decorator);

        }
    }
    /**
     * Implemented by the host screen. Positions are adapter indices taken at bind time.
     */
    public interface onClick{
        void onAddItem(int position,boolean isEdit);
        void onRowMoved();
        void onClickItem(int position,boolean isAdd);
        void onCancel(int position);

    }
    private void showCardLink(DropOffViewHolder holder, int position) {

    }

    // Builds a comma separated address and caches it as the location's name
    private String formAddress(LocationInfo stopPoint){
        StringBuffer address=new StringBuffer("");
        if(stopPoint!=null){
            if(stopPoint.getName()!=null){
                address.append(stopPoint.getName());
            }else {

                if (stopPoint.getLine1() != null) {
                    address.append(stopPoint.getLine1());
                }
                if (stopPoint.getLine2() != null) {
                    if (address.length() > 1)
                        address.append(",");
                    address.append(stopPoint.getLine2());
                }

                if (stopPoint.getCity() != null) {
                    if (address.length() > 1)
                        address.append(",");
                    address.append(stopPoint.getCity());
                }
                if (stopPoint.getState() != null) {
                    if (address.length() > 1)
                        address.append(",");
                    address.append(ValidationUtils.statesData(stopPoint.getState()));
                }
                if (stopPoint.getZipCode() != null) {
                    if (address.length() > 1)
                        address.append(",");
                    address.append(stopPoint.getZipCode());
                }
                if (stopPoint.getCountry() != null) {
                    if (address.length() > 1)
                        address.append(",");
                    address.append(stopPoint.getCountry());
                }
                // The joined text is stored as the name, so later calls take the name branch and
                // return it unchanged, even if the individual parts have changed since.
                stopPoint.setName(address.toString());
            }
        }
        return address.toString();

    }
    public void getDeliveredLocations(){

    }


}
