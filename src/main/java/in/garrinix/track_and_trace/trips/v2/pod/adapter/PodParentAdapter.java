/*
 * Lists entries with an address, rating, expenses and comments, each shown as "--" when null, plus
 * a horizontal nested list of images. Each bind gives the row its own PodChildAdapter carrying the
 * row's position, and registers this adapter as that child's listener. A tap in any nested list
 * therefore arrives at onImageClicked here and is forwarded to the PodListener, letting the caller
 * find the image with pods.get(parent).getImages().get(child).
 */
package in.garrinix.track_and_trace.trips.v2.pod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.pod.model.DriverPod;

import java.util.ArrayList;

public class PodParentAdapter extends RecyclerView.Adapter<PodParentAdapter.ViewHolder> implements PodChildAdapter.ImageListListener {
    Context context;
    /**
     * Held by reference; row count and bound data follow whatever this list holds when
     * RecyclerView asks.
     */
    ArrayList<DriverPod> pods;

    PodListener podListener;

    public PodListener getPodListener() {
        return podListener;
    }

    public void setPodListener(PodListener podListener) {
        this.podListener = podListener;
    }

    public PodParentAdapter(Context context, ArrayList<DriverPod> pods) {
        this.context = context;
        this.pods = pods;
    }

    @NonNull
    @Override
    public PodParentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pod_item, parent, false);
        return new PodParentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodParentAdapter.ViewHolder holder, int position) {
        DriverPod driverPod=pods.get(position);
        // Only null falls back to "--"; an empty string is shown as blank.
        holder.tv_dropOff.setText(driverPod.getAddress() != null ? driverPod.getAddress() : "--");
        holder.tvRating.setText(driverPod.getDriver_rating() != null ? driverPod.getDriver_rating() : "--");
        holder.tvExpenses.setText(driverPod.getDriver_expenses() !=null? driverPod.getDriver_expenses() : "--");
        holder.tvComments.setText(driverPod.getDriver_comments() != null ? driverPod.getDriver_comments() : "--");


        // Layout manager for recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // A new horizontal manager is set on every bind, replacing the one a recycled holder
        // already had.
        holder.recyclerViewImages.setLayoutManager(layoutManager);

        // Rows with a null or empty image list get no child adapter; the rest get one that reports
        // this bind-time position with each tap.
        if(driverPod.getImages()!=null && driverPod.getImages().size()>0) {

            // Adapter for inner recyclerView
            PodChildAdapter podChildAdapter = new PodChildAdapter(context, driverPod.getImages(),position);
            // The listener is set after the adapter is attached, which still works because the
            // child reads it only when a tap happens.
            holder.recyclerViewImages.setAdapter(podChildAdapter);
            podChildAdapter.setImageListListener(this);
        } else {
            // Clearing the adapter keeps a recycled holder from still showing the images of the
            // row it last displayed.
            holder.recyclerViewImages.setAdapter(null);
        }

    }

    @Override
    public int getItemCount() {
        return pods.size();
    }

    @Override
    public void onImageClicked(int parentPosition, int childPosition) {
        // Taps are dropped when no PodListener has been set.
        if(podListener!=null){
            podListener.onImageClicked(parentPosition,childPosition);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvRating, tvExpenses, tvComments, tv_dropOff;
        RecyclerView recyclerViewImages;
        public ViewHolder(@NonNull View view) {
            super(view);

           tvRating = view.findViewById(R.id.tvRating);
           tvComments = view.findViewById(R.id.tvComments);
           tvExpenses = view.findViewById(R.id.tvExpenses);
           tv_dropOff = view.findViewById(R.id.tv_dropOff);
           recyclerViewImages = view.findViewById(R.id.recyclerViewImages);

        }
    }

    /**
     * Same pair as the child listener: row index in pods, then image index within that row.
     */
    public interface PodListener{
        void onImageClicked(int parentPosition,int childPosition);
    }


}
