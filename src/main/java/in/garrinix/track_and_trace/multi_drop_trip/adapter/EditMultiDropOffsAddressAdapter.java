/*
 * Backs a RecyclerView list of trip stops in which row 0 is the pickup and every later row is a
 * drop-off. Each TripLocationIds is bound to a card showing its address, e-way bill details and
 * delivered state. The adapter keeps the caller's list rather than a copy, so drag reordering
 * through onRowMoved swaps entries in that same list. User taps are not acted on here but
 * forwarded by row position to the onClick callback. Click listeners capture the row position at
 * bind time, which is why all rows are rebound when a drag ends.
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

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.multi_drop_trip.util.ItemMoveCallbackEMD;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EditMultiDropOffsAddressAdapter extends RecyclerView.Adapter<EditMultiDropOffsAddressAdapter.DropOffViewHolder> implements ItemMoveCallbackEMD.ItemTouchHelperContract {

    private Context context;
    private onClick onClickCallback;
    ArrayList<TripLocationIds> dropOffsAddress;
    boolean isEditable = false;
    boolean internalOrder;
    /**
     * Holds indexes of rows that may not be dragged to or from; formConditionForSwap checks
     * positions against it with contains, which compares Integer values.
     */
    ArrayList<Integer> deliveredLocations = new ArrayList<>();

    public EditMultiDropOffsAddressAdapter(Context context, onClick onClickCallback, ArrayList<TripLocationIds> dropOffsAddress, boolean isEditable) {
        this.context = context;
        this.onClickCallback = onClickCallback;
        this.dropOffsAddress = dropOffsAddress;
        this.isEditable = isEditable;
        getDeliveredLocations();
    }

    public void getDeliveredLocations() {
    }

    @Override
    public DropOffViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.multi_drop_off_card_item, parent, false);
        return new DropOffViewHolder(view);
    }


    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // A rejected move leaves both the list and the screen untouched and skips the callback.
        if (formConditionForSwap(fromPosition, toPosition)) {
            // Shifting by adjacent swaps keeps the order of the rows in between. Moving 1 to 3 in
            // [P,A,B,C] swaps (1,2) then (2,3), giving [P,B,C,A], whereas a single swap would give
            // [P,C,B,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i = i + 1) {
                    Collections.swap(dropOffsAddress, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i = i - 1) {
                    Collections.swap(dropOffsAddress, i, i - 1);
                }
            }
            // Notifies after the list is reordered so the animated move matches the data; rows are
            // not rebound here, so their captured positions stay old until onRowClear.
            notifyItemMoved(fromPosition, toPosition);

            // A null callback is simply skipped here.
            if (onClickCallback != null) {
                onClickCallback.onRowMoved();
            }
        }

    }

    // The pickup row and delivered locations may not be moved.
    private boolean formConditionForSwap(int fromPosition, int toPosition) {
        // For example, with deliveredLocations holding 2, moving 1 to 3 passes, but 2 to 3 or 3 to
        // 2 is refused, as is any move touching 0.
        boolean condition = false;
        if (fromPosition != 0) {
            if (toPosition != 0) {
                if (!deliveredLocations.contains(toPosition)) {
                    if (!deliveredLocations.contains(fromPosition)) {
                        condition = true;
                    }
                }
            }
        }
        return condition;

    }

    @Override
    public void onRowSelected(DropOffViewHolder myViewHolder, int position) {
        // Only rows that are neither the first nor the last get the gray highlight while held.
        if (position != 0) {
            if (position != dropOffsAddress.size() - 1) {
                myViewHolder.parentLyaout.setBackgroundColor(Color.LTGRAY);
            }
        }
    }

    @Override
    public void onRowClear(DropOffViewHolder myViewHolder) {
        try {
            myViewHolder.parentLyaout.setBackgroundColor(Color.WHITE);
            // A full rebind after a drag refreshes the numbered titles and re-captures each row's
            // position in its click listeners, which notifyItemMoved alone leaves pointing at the
            // old indexes.
            notifyDataSetChanged();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(DropOffViewHolder holder, final int position) {
        TripLocationIds dropOffsAddress = this.dropOffsAddress.get(position);
        // The formatted address wins if present. Otherwise, when the location holds exactly two
        // entries, a line is built from the separate parts; otherwise the text is cleared.
        if (dropOffsAddress.getFormatted_address() != null) {
            holder.tv_address.setText(dropOffsAddress.getFormatted_address());
        } else if (dropOffsAddress != null && dropOffsAddress.getLocation() != null && dropOffsAddress.getLocation().size() == 2) {
            // A fresh LocationInfo is built on every bind, so the name that formAddress stores in
            // it is not reused on the next bind.
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.setLine1(dropOffsAddress.getAddress_line_1());
            locationInfo.setLine2(dropOffsAddress.getAddress_line_2());
            locationInfo.setCountry(dropOffsAddress.getCountry());
            locationInfo.setCity(dropOffsAddress.getCity());
            locationInfo.setState(dropOffsAddress.getState());
            locationInfo.setZipCode(dropOffsAddress.getPincode());
            setAddress(holder, locationInfo);
        } else {
            setAddress(holder, null);
        }

        // setTitle, showRemoveAction and showActions each set both the pickup and drop-off states,
        // so a recycled card does not keep row 0's layout.
        setTitle(holder, position);
        setEWBDetails(dropOffsAddress, holder);
        showRemoveAction(holder, dropOffsAddress, position);
        showCardLink(holder, position);
        showAddDropOff(position, holder);
        showActions(holder, dropOffsAddress, position);
        showDelivered(holder, dropOffsAddress);
        holder.btn_addDropOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the owner to add a new stop right after this row (index 3 when tapped on
                // the third card); false marks an add rather than an address edit.
                onClickCallback.onAddItem(position + 1, false);
            }
        });
        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same callback with this row's own index and true, meaning edit this
                // stop's address instead of adding one.
                onClickCallback.onAddItem(position, true);
            }
        });
        holder.tv_addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is forwarded only while the adapter is not editable; isEditable is read
                // at tap time, not at bind time.
                if (!isEditable) {
                    onClickCallback.onClickItem(position, false);
                }

            }
        });
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is forwarded by index; row 0 hides this button, so it is only reachable
                // for drop-offs.
                onClickCallback.onCancel(position);
            }
        });


    }

    private void showDelivered(DropOffViewHolder holder, TripLocationIds dropOffsAddress) {
        // The label is hidden first so a recycled card never keeps it; with a null status the
        // background stays as the reused view had it.
        holder.tv_delivered.setVisibility(View.GONE);
        if (dropOffsAddress != null && dropOffsAddress.getStatus()!= null) {
            // Status "Active" in any letter case clears the tint. Every other non-null status
            // shows the Delivered label on a gray card.
            if (dropOffsAddress.getStatus().equalsIgnoreCase("Active")) {

                holder.tv_delivered.setVisibility(View.GONE);
                holder.main_layout.setBackgroundColor(Color.parseColor("#00000000"));

            } else {
                holder.tv_delivered.setText("Delivered");
                holder.tv_delivered.setVisibility(View.VISIBLE);
                holder.main_layout.setBackgroundColor(Color.parseColor("#E3E3E3"));
            }
        }
    }

    private void showCardLink(DropOffViewHolder holder, int position) {
    }

    private void showAddDropOff(int position, DropOffViewHolder holder) {

        holder.btn_addDropOff.setVisibility(View.VISIBLE);
    }

    private void showRemoveAction(DropOffViewHolder holder, TripLocationIds dropOffsAddress, int position) {
        if (position==0){
            // INVISIBLE still reserves the button's space in the layout, unlike GONE.
            holder.iv_remove.setVisibility(View.INVISIBLE);
        }else  {
            holder.iv_remove.setVisibility(View.VISIBLE);
        }
    }

    private void setTitle(DropOffViewHolder holder, int position) {
        // Titles are 1-based: position 0 shows "1.Pickup Address" and position 2 shows "3.Drop-off
        // Address ".
        int displayPos = position + 1;
        if (position == 0) {
            holder.tv_title.setText(displayPos + "." + "Pickup Address");
            holder.ivType.setImageResource(R.drawable.ic_from);

        } else {
            holder.tv_title.setText(displayPos + "." + "Drop-off Address ");
            holder.ivType.setImageResource(R.drawable.ic_to);

        }

    }


    private void showActions(DropOffViewHolder holder, TripLocationIds dropOffsAddress, int position) {

        // The pickup row hides the add-address link and the e-way bill and consignment sections;
        // drop-off rows show all three.
        if (position == 0) {
            holder.tv_addAddress.setVisibility(View.GONE);
            holder.linearEWBDetails.setVisibility(View.GONE);
            holder.linearConsignment.setVisibility(View.GONE);
        } else {
            holder.tv_addAddress.setVisibility(View.VISIBLE);
            holder.linearEWBDetails.setVisibility(View.VISIBLE);
            holder.linearConsignment.setVisibility(View.VISIBLE);
        }

    }

    private void setAddress(DropOffViewHolder holder, LocationInfo locationInfo) {
        String address = formAddress(locationInfo);
        // formAddress never returns null, so an empty result just blanks the text.
        if (!address.isEmpty() && !address.equalsIgnoreCase("")) {
            holder.tv_address.setText(address);
        } else {
            holder.tv_address.setText("");

        }
    }

    private void setEWBDetails(TripLocationIds dropOffsAddress, DropOffViewHolder holder) {
        if (dropOffsAddress != null) {
            // A missing bill number shows "--", as does a missing expiry date below.
            holder.tv_ewb.setText(dropOffsAddress.getEwayBillNumber() != null ? dropOffsAddress.getEwayBillNumber() : "--");
            // Any exception while parsing or formatting the expiry date is caught and shows "--"
            // instead of failing the bind.
            try {
                String expiryDate;
                if (dropOffsAddress.getEway_bill_expiry_date() != null) {
                    expiryDate = DateTimeUtils.getDateString(DateTimeUtils.parseDate(dropOffsAddress.getEway_bill_expiry_date()));
                } else {
                    expiryDate = "--";
                }

                holder.tv_ewbExpiryDate.setText(expiryDate);
            } catch (Exception e) {
                holder.tv_ewbExpiryDate.setText("--");
                e.printStackTrace();
            }


        } else {
            // A null stop gets "--" for both the bill number and the expiry date.
            holder.tv_ewb.setText("--");
            holder.tv_ewbExpiryDate.setText("--");
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so adds or removals made by the owner must be followed by a
        // notify call for the list to stay in step with the screen.
        return dropOffsAddress.size();
    }

    /**
     * Looks up each card's child views once, when the card is inflated, so binding only sets
     * values on them.
     */
    public class DropOffViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_branchName, tv_address, tv_ewb, tv_ewbExpiryDate, tv_delivered, tv_addAddress;
        ImageButton btn_addDropOff;
        ImageView ivType, iv_edit, iv_remove;
        View view_cardlink, viewDecorator;
        RecyclerView recyclerViewConsignments;
        LinearLayout linearConsignment, linearEWBDetails, main_layout, parentLyaout, linear_actions;


        private DropOffViewHolder(View view) {
            super(view);
            ivType = view.findViewById(R.id.ivType);
            linearConsignment = view.findViewById(R.id.linearConsignment);
            recyclerViewConsignments = view.findViewById(R.id.recyclerViewConsignments);
            linearEWBDetails = view.findViewById(R.id.linearEWBDetails);
            tv_ewb = view.findViewById(R.id.tv_ewb);
            tv_ewbExpiryDate = view.findViewById(R.id.tv_ewbExpiryDate);
            main_layout = view.findViewById(R.id.main_layout);
            tv_title = view.findViewById(R.id.tv_title);
            tv_branchName = view.findViewById(R.id.tv_branchName);
            tv_address = view.findViewById(R.id.tv_address);
            iv_remove = view.findViewById(R.id.iv_remove);
            iv_edit = view.findViewById(R.id.iv_edit);
            view_cardlink = view.findViewById(R.id.view_cardlink);
            btn_addDropOff = view.findViewById(R.id.btn_addDropOff);
            linear_actions = view.findViewById(R.id.linear_actions);
            tv_delivered = view.findViewById(R.id.tv_delivered);
            tv_addAddress = view.findViewById(R.id.tv_addAddress);
            parentLyaout = view.findViewById(R.id.parentLyaout);
            viewDecorator = view.findViewById(R.id.view_decorator);

        }
    }

    /**
     * Affects only the add-address tap, whose listener reads isEditable when tapped, so already
     * bound rows follow the new value without a rebind.
     */
    public void setEDitable(boolean type) {
        isEditable = type;
    }

    private String formAddress(LocationInfo locationInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        if (locationInfo != null) {
            // A non-null name is returned as is and the other parts are ignored. A second call on
            // the same object also takes this branch, because the joined text is stored as the
            // name at the end.
            if (locationInfo.getName() != null) {
                stringBuffer.append(locationInfo.getName());
            } else {
                if (locationInfo.getLine1() != null) {
                    stringBuffer.append(locationInfo.getLine1());
                }
                if (locationInfo.getLine2() != null) {
                    // A comma goes in only once the buffer holds more than one character, and no
                    // spaces are added: line1 "12 Main St", city "Pune" and country "India" give
                    // "12 Main St,Pune,India".
                    if (stringBuffer.length() > 1) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(locationInfo.getLine2());
                }

                if (locationInfo.getCity() != null) {
                    if (stringBuffer.length() > 1) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(locationInfo.getCity());
                }
                if (locationInfo.getState() != null) {
                    if (stringBuffer.length() > 1) {
                        stringBuffer.append(",");
                    }
                    // The state is passed through ValidationUtils.statesData before being
                    // appended, rather than used raw.
                    stringBuffer.append(ValidationUtils.statesData(locationInfo.getState()));
                }

                if (locationInfo.getZipCode() != null) {
                    if (stringBuffer.length() > 1) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(locationInfo.getZipCode());
                }

                if (locationInfo.getCountry() != null) {
                    if (stringBuffer.length() > 1) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(locationInfo.getCountry());
                }

                // Storing the joined text as the name makes later calls on this LocationInfo
                // return it directly.
                locationInfo.setName(stringBuffer.toString());
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Callbacks to the owner, each keyed by the row position captured at bind. In onAddItem,
     * isAddressEdit is false for adding a stop and true for editing one.
     */
    public interface onClick {
        void onAddItem(int pos, boolean isAddressEdit);

        void onCancel(int pos);

        void onRowMoved();

        void onClickItem(int pos, boolean isAddressEdit);
    }
}
