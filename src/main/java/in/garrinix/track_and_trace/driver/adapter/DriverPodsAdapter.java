/*
 * Binds a list of image URL strings to grid tiles, loading each with Glide and reporting the
 * tapped URL to the ClickPods callback given in the constructor. A second path reports a click on
 * the whole item view by adapter position to an ItemClickListener, only once one has been set
 * through setClickListener. The adapter keeps the caller's list object rather than a copy, so it
 * reads whatever that list holds.
 */
package in.garrinix.track_and_trace.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class DriverPodsAdapter extends RecyclerView.Adapter<DriverPodsAdapter.ViewHolder> {

    private ArrayList<String> driverPods;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    private ClickPods callback;

    public DriverPodsAdapter(Context context, ArrayList<String> driverPods, ClickPods callback) {
        this.mInflater = LayoutInflater.from(context);
        this.driverPods = driverPods;
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.driver_pod_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener is set again on every bind and passes the URL found at the bound position
        // when tapped.
        Glide.with(context).load(driverPods.get(position)).into(holder.ivPod);
        holder.ivPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onClickPod(driverPods.get(position));
            }
        });
    }


    @Override
    public int getItemCount() {
        return driverPods.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivPod;

        ViewHolder(View itemView) {
            super(itemView);
            ivPod = itemView.findViewById(R.id.ivPod);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Does nothing until setClickListener has supplied a listener.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    String getItem(int id) {
        return driverPods.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface ClickPods {
        void onClickPod(String url);
    }
}
