/*
 * Lists attachable drivers as checkboxes labelled with each driver's name, with the driver's phone
 * numbers joined below. A row's checked state comes from the entry's own selected flag and from a
 * match by id against a second list of drivers already chosen. Toggling a box writes the flag back
 * to the entry and reports the position and new state through the callback. Binding a row that is
 * already selected also reports it, so the callback can receive the same selection many times as
 * rows scroll back into view.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.DriverPhones;

import java.util.ArrayList;

public class AvailableDriverListAdapter extends RecyclerView.Adapter<AvailableDriverListAdapter.ViewHolder> {
    /**
     * vehicleArrayList supplies the rows. selectedList may be null or empty and is only read, to
     * pre-check drivers whose id appears in it.
     */
    ArrayList<AttachedDrivers> vehicleArrayList,selectedList;
    Context context;
    VehiclleListCallBack vehiclleListCallBack;

    public void setVehiclleListCallBack(VehiclleListCallBack vehiclleListCallBack) {
        this.vehiclleListCallBack = vehiclleListCallBack;
    }

    public AvailableDriverListAdapter(Context context, ArrayList<AttachedDrivers> vehicleArrayList, ArrayList<AttachedDrivers> selectedList) {
        this.context = context;
        this.vehicleArrayList = vehicleArrayList;
        this.selectedList = selectedList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.available_driver_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {


            AttachedDrivers singleList = vehicleArrayList.get(position);
            if (singleList.getName() != null) {
                holder.tv_name.setText(singleList.getName());
                setPhoneNumbers(singleList,holder);

                //For Auto Selection
                holder.tv_name.setOnCheckedChangeListener(null);
                // The previous listener was removed just before this, because it captured another
                // row's entry and position. Resetting the box to unchecked then stops a recycled
                // box from carrying over an earlier row's tick, and no stale callback fires.
                holder.tv_name.setChecked(false);
                // An entry already flagged as selected is checked and reported on every bind. No
                // listener is attached at this point, so this setChecked triggers nothing else.
                if (vehicleArrayList.get(position).isSelected()){
                    holder.tv_name.setChecked(true);
                    if (vehiclleListCallBack != null) {
                        vehiclleListCallBack.onVehicleSelected(position,true);
                    }
                }

                // Attached after the initial state is set. It captures this bind's entry and its
                // fixed position, not the live adapter position.
                holder.tv_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Both branches copy the box state into the entry's flag and report it.
                        // For example, unticking row 2 calls onVehicleSelected(2, false). The
                        // setChecked calls repeat the state the box already has, so they cause no
                        // further change events.
                        if (b) {
                            holder.tv_name.setChecked(true);
                            singleList.setSelected(true);

                            if (vehiclleListCallBack != null) {
                                vehiclleListCallBack.onVehicleSelected(position, true);
                            }
                        } else {
                            holder.tv_name.setChecked(false);
                            singleList.setSelected(false);
                            if (vehiclleListCallBack != null) {
                                vehiclleListCallBack.onVehicleSelected(position, false);
                            }
                        }


                    }
                });

                //Select drivers that are already in the selected list
                if (selectedList != null && selectedList.size() > 0) {

                    // Linear search by id, ignoring case. The entry's id must be non-null here, or
                    // equalsIgnoreCase throws. The new listener is already attached, so checking a
                    // box that was unchecked fires it: the flag is set and (position, true) is
                    // reported. A box that is already checked fires nothing.
                    for (int i = 0; i < selectedList.size(); i++) {
                        if (singleList.get_id().equalsIgnoreCase(selectedList.get(i).get_id())) {
                            singleList.setSelected(true);
                            holder.tv_name.setChecked(true);
                            break;
                        }
                    }


                }
            }
    }

    /**
     * Joins the numbers with commas. A comma is added whenever text already exists, so numbers
     * "98", null, "76" give "98,,76", while a leading null gives no comma. If the list is null or
     * empty, or every number is null, the text view is cleared.
     */
    private void setPhoneNumbers(AttachedDrivers singleList, ViewHolder itemViewHolder) {
        // Cleared first so a recycled row never shows an earlier driver's numbers.
        itemViewHolder.tv_phoneNumbers.setText("");
        if (singleList != null && singleList.getPhones() != null && singleList.getPhones().size() > 0) {
            ArrayList<DriverPhones> phones = singleList.getPhones();
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < phones.size(); j++) {
                DriverPhones driverPhones = phones.get(j);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                if (driverPhones.getNumber() != null) {
                    sb.append(driverPhones.getNumber());
                }
            }

            if (sb.length() > 0) {
                itemViewHolder.tv_phoneNumbers.setText(sb.toString());
            }
        }
    }


    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds a checkbox, not a plain TextView. Its text is the driver's name and its checked
         * state is the row's selection.
         */
        AppCompatCheckBox tv_name;
        TextView tv_phoneNumbers;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_phoneNumbers = itemView.findViewById(R.id.tv_phoneNumbers);
        }
    }


    /**
     * Implemented by the screen that owns the list. isSelected is the new checked state of the row
     * at selectedPosition.
     */
    public interface VehiclleListCallBack{
        public void onVehicleSelected(int selectedPosition, boolean isSelected);
    }
}
