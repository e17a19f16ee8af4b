/*
 * Shows a list of drivers, each row holding its own nested list of that driver's phones, built by
 * the child adapter. Every bind creates a fresh child adapter for the row and registers this
 * adapter as its listener. Phone-level taps therefore pass from child to parent to the outer
 * listener, tagged with the driver's index. Taps on a driver row itself (add a phone, edit the
 * name) go straight to the outer listener.
 */
package in.garrinix.track_and_trace.trips.v2.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.Frequency;
import in.garrinix.track_and_trace.trips.v2.edit.model.Driver;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;

/**
 * Acts as the listener for every child adapter it creates, so its five phone callbacks pass the
 * child's indices through unchanged.
 */
public class EditDriverParentAdapter extends RecyclerView.Adapter<EditDriverParentAdapter.ViewHolder> implements EditDriverChildAdapter.DriverEditListener {

    Context context;
    ArrayList<Driver> drivers;
    Trip trip;
    /**
     * Stays null until setDriverEditListener is called. Until then, both the forwarded phone taps
     * and the row taps are dropped.
     */
    DriverEditListener driverEditListener;

    public void setDriverEditListener(DriverEditListener driverEditListener) {
        this.driverEditListener = driverEditListener;
    }

    /**
     * Handed to each child adapter, which may write it into phones that have no frequency.
     */
    Frequency defaultFrequency;

    /**
     * Every forwarding method checks for a null listener, because child taps can arrive before
     * setDriverEditListener has been called.
     */
    @Override
    public void onEditFrequencyClicked(int parentPosition, int childPosition) {
        if(driverEditListener != null){
            driverEditListener.onEditFrequencyClicked(parentPosition,childPosition);
        }
    }

    @Override
    public void onEditEndDateClicked(int parentPosition, int childPosition) {
        if(driverEditListener != null){
            driverEditListener.onEditEndDateClicked(parentPosition,childPosition);
        }
    }

    @Override
    public void onDriverPhoneRemoved(int parentPosition, int childPosition) {
        if(driverEditListener != null){
            driverEditListener.onDriverPhoneRemoved(parentPosition,childPosition);
        }
    }

    @Override
    public void onStartTrackClicked(int parentPosition, int childPosition) {
        if(driverEditListener != null){
            driverEditListener.onStartTrackClicked(parentPosition,childPosition);
        }
    }

    @Override
    public void onEnableClicked(int parentPosition, int childPosition) {
        if(driverEditListener != null){
            driverEditListener.onEnableClicked(parentPosition,childPosition);
        }
    }

    public EditDriverParentAdapter(Context context,ArrayList<Driver> drivers,Trip trip,Frequency defaultFrequency){
        this.context = context;
        this.drivers = drivers;
        this.trip = trip;
        this.defaultFrequency = defaultFrequency;
    }
    @NonNull
    @Override
    public EditDriverParentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.edit_driver_parent_item,parent,false);
        return new EditDriverParentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditDriverParentAdapter.ViewHolder holder, int position) {
        // The position becomes the child adapter's parentPosition, so phone callbacks name this
        // driver by its current index in drivers.
        Driver driver = drivers.get(position);

        // Driver Name
        holder.tv_driverName.setText( driver.getName() != null ? driver.getName() : "--");

        // set Phones
        setPhones(driver, holder,position);

    }

    /**
     * A new layout manager and a new child adapter are built on each bind. A recycled row
     * therefore never keeps the previous driver's phones or that driver's existingDriver setting.
     */
    private void setPhones(Driver driver,ViewHolder holder,int position) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        holder.recyclerViewPhones.setLayoutManager(layoutManager);
        if(driver !=null && driver.getPhones()!=null && driver.getPhones().size() > 0){
            // The child gets the driver's own phone list, so changes the child makes, such as
            // filling in the default frequency, land in the driver model.
            EditDriverChildAdapter adapter = new EditDriverChildAdapter(context,driver.getPhones(),trip,position,defaultFrequency,driver.isExisting());
            holder.recyclerViewPhones.setAdapter(adapter);
            adapter.setDriverEditListener(EditDriverParentAdapter.this);
            adapter.notifyDataSetChanged();
        }else{
            // A null, missing or empty phone list clears the adapter, so a reused row does not
            // show another driver's phones.
            holder.recyclerViewPhones.setAdapter(null);
        }
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tv_driverName,tv_addPhoneNumber;
        RecyclerView recyclerViewPhones;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_driverName = itemView.findViewById(R.id.tv_driverName);
            recyclerViewPhones = itemView.findViewById(R.id.recyclerViewPhones);

            tv_addPhoneNumber = itemView.findViewById(R.id.tv_addPhoneNumber);
            tv_addPhoneNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A -1 position means the row is not bound or is being removed, so the tap is
                    // ignored rather than sent with a bad index.
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onAddPhoneNumberClicked(getAdapterPosition());
                    }
                }
            });

            tv_driverName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getAdapterPosition() > -1 && driverEditListener != null){
                        driverEditListener.onDriverNameEditClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The first five methods mirror the child callbacks, with the driver and phone indices. The
     * last two are row-level and carry only the driver's index.
     */
    public interface DriverEditListener{
        void onEditFrequencyClicked(int parentPosition, int childPosition);
        void onEditEndDateClicked(int parentPosition, int childPosition);
        void onDriverPhoneRemoved(int parentPosition, int childPosition);
        void onStartTrackClicked(int parentPosition, int childPosition);
        void onEnableClicked(int parentPosition, int childPosition);
        void onAddPhoneNumberClicked(int parentPosition);
        void onDriverNameEditClicked(int position);
    }

}
