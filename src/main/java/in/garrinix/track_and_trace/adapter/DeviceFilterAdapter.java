/*
 * Renders each FilterModel as a checkbox labelled with its name and ticked from its selected flag.
 * When the user toggles a box, the new state and the row position go to the callback given at
 * construction. The adapter never writes the model, so the caller must update the selected flag
 * itself or a rebind will restore the old state.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.maps_models.FilterModel;

import java.util.ArrayList;

public class DeviceFilterAdapter extends RecyclerView.Adapter<DeviceFilterAdapter.ViewHolder> {
    ArrayList<FilterModel> filterModelArrayList;
    FilterSelectionCallBack callBack;
    private Context context;

    public DeviceFilterAdapter(Context context, ArrayList<FilterModel> filterModelArrayList, FilterSelectionCallBack callBack) {
        this.filterModelArrayList = filterModelArrayList;
        this.context=context;
        this.callBack=callBack;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        holder.tv_filter.setText(filterModelArrayList.get(position).getName());
        // The old listener is removed before setting the checked state; otherwise restoring a
        // recycled box would fire the listener of the row it showed before and report a toggle the
        // user never made.
        holder.tv_filter.setOnCheckedChangeListener(null);
        holder.tv_filter.setChecked(false);
        if(filterModelArrayList.get(position).isSelected()){
            holder.tv_filter.setChecked(true);
        }else{
            holder.tv_filter.setChecked(false);
        }

        // The position captured here is the one at bind time, so it stays correct only while the
        // list is rebound after items move.
        holder.tv_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The callback is called without a null check, so the constructor must receive a
                // non-null listener.
                callBack.onFilterSelected(isChecked,position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return filterModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox tv_filter;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_filter=itemView.findViewById(R.id.tv_filter);

        }
    }

    public interface FilterSelectionCallBack{
        void onFilterSelected(boolean select, int pos);
    }
}
