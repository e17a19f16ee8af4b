/*
 * Binds a list of TripCategory items to RecyclerView rows that show each category's name, and
 * reports a tap to the registered TripCategoryListener as that row's adapter position. The adapter
 * reads the same list instance it was given, so a caller that changes that list must call the
 * adapter's notify methods for the rows to update.
 */
package in.garrinix.track_and_trace.tripcategory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;

import java.util.ArrayList;

public class TripCategoryListAdapter extends RecyclerView.Adapter<TripCategoryListAdapter.ViewHolder> {
 Context context;
 ArrayList<TripCategory> list;
 TripCategoryListener listener;

    /**
     * Receives the position of the tapped row, which indexes the list passed to the constructor.
     */
    public interface TripCategoryListener{
        void onTripCategorySelected(int pos);
    }

    public void setListener(TripCategoryListener listener) {
        this.listener = listener;
    }

    public TripCategoryListAdapter(Context context, ArrayList<TripCategory> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TripCategoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.tripcategory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TripCategoryListAdapter.ViewHolder holderV, int position) {

        TripCategory model = list.get(position);
        // A null name is shown as an empty string.
        holderV.tv_name.setText(model.getName()!=null?model.getName():"");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
           AppCompatTextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = (AppCompatTextView)itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the row is not bound, for
                    // example during removal. Such taps are ignored, and so is any tap made before
                    // setListener is called.
                    if (getAdapterPosition()> -1 && listener!=null){
                        listener.onTripCategorySelected(getAdapterPosition());
                    }
                }
            });
        }
    }
}
