/*
 * Lists cargo types by name and reports row taps, as adapter positions, to the OnClicked listener
 * passed to the constructor. The list is only read; the listener maps the position back to a
 * CargoType itself.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.CargoType;

import java.util.ArrayList;

public class CargoCategoriesAdapter extends RecyclerView.Adapter<CargoCategoriesAdapter.ViewHolder> {
    ArrayList<CargoType>vehicleCategories;
    Context context;
    OnClicked onClicked;

    public CargoCategoriesAdapter(Context context,ArrayList<CargoType>vehicleCategories,OnClicked onClicked){
        this.context=context;
        this.vehicleCategories=vehicleCategories;
        this.onClicked=onClicked;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        View view = inflater.inflate(R.layout.item_vehicletype, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
     CargoType vehicleCategoryData=vehicleCategories.get(position);
     // The name is set every time, so a null name shows an empty row rather than text from a
     // recycled view.
     holder.tv_name.setText(vehicleCategoryData.getName());




    }

    @Override
    public int getItemCount() {
        return vehicleCategories.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
       TextView tv_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name=itemView.findViewById(R.id.tv_name);
            // One click listener per holder. It reads the current adapter position at tap time
            // rather than the position the row was bound at.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener given to the constructor may be null, and then taps are
                    // ignored.
                    if(onClicked!=null){
                        onClicked.onClicked(getAdapterPosition());
                    }
                }
            });
        }
    }


    /**
     * pos is whatever getAdapterPosition returns at tap time, which can be -1 while the row is
     * being removed.
     */
    public interface OnClicked {
        public  void onClicked(int pos);


    }

}
