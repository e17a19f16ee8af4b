/*
 * Lists carrier names as plain strings and reports the tapped row's position through an optional
 * callback set after construction. The caller turns the position back into a name using the same
 * list it passed in.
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

import java.util.ArrayList;

public class CarrierAdapter extends RecyclerView.Adapter<CarrierAdapter.ViewHolder> {
    /**
     * Shared with the caller and read on every bind and count, so the caller must notify the
     * adapter after changing it.
     */
    ArrayList<String> stringArrayList;
    Context context;
    CarrierCallBack carrierCallBack;

    public void setCarrierCallBack(CarrierCallBack carrierCallBack) {
        this.carrierCallBack = carrierCallBack;
    }

    public CarrierAdapter(Context context, ArrayList<String> stringArrayList) {
        this.context = context;
        this.stringArrayList = stringArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.carrier_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String singleList = stringArrayList.get(position);
        // The string is shown as is; a null entry shows an empty row.
        holder.tv_carrier.setText(singleList);
    }

    @Override
    public int getItemCount() {
        return stringArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_carrier;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_carrier = itemView.findViewById(R.id.tv_carrier);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder
                    // has no position, for example during removal or before layout. Such taps are
                    // ignored, as are taps when no callback is set.
                    if (getAdapterPosition() > -1 && carrierCallBack != null){
                        carrierCallBack.onCarrierSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * selectedPosition is always 0 or more, because negative positions are filtered out before the
     * call.
     */
    public interface CarrierCallBack{
        public void onCarrierSelected(int selectedPosition);
    }
}
