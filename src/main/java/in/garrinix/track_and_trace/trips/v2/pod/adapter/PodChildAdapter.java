/*
 * Shows one row's image URLs as thumbnails, loading each with Glide behind a spinning progress
 * placeholder, and reports a tapped image to an ImageListListener as the pair (parentPosition,
 * childPosition). The parent position is fixed when the adapter is built, so the enclosing list
 * must create a new instance for each row it binds. Every row hides its status label and its
 * remove icon.
 */
package in.garrinix.track_and_trace.trips.v2.pod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class PodChildAdapter extends RecyclerView.Adapter<PodChildAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference, so getItemCount follows the caller's list; entries are passed to Glide as
     * given.
     */
    ArrayList<String> images;
    ImageListListener imageListListener;
    /**
     * Index of the enclosing row, passed back unchanged with every tap; the constructor always
     * overwrites the -1 default.
     */
    int parentPosition = -1;
    boolean showActions;

    public PodChildAdapter(Context context, ArrayList<String> images, int parentPosition) {
        this.context = context;
        this.images = images;
        this.parentPosition = parentPosition;
    }

    /**
     * May stay null, in which case taps are ignored.
     */
    public void setImageListListener(ImageListListener imageListListener) {
        this.imageListListener = imageListListener;
    }

    @NonNull
    @Override
    public PodChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; attaching here
        // would add it twice.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pod_image, parent, false);
        return new PodChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PodChildAdapter.ViewHolder holder, int position) {
        String url=images.get(position);

        // A fresh spinner per bind serves as Glide's placeholder until the image arrives; stroke
        // width and radius are in pixels.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        Glide.with(context).load(url)
                .centerCrop()
                .placeholder(circularProgressDrawable)
                .into(holder.ivPod);
        // The remove control is hidden on every bind, so this list only displays and opens images.
        holder.iv_remove.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView ivPod,iv_remove;
        TextView tvStatus;

        public ViewHolder(@NonNull View view) {
            super(view);
            ivPod = view.findViewById(R.id.ivPod);
            tvStatus = view.findViewById(R.id.tvStatus);
            // Hidden once at creation; no bind shows it again.
            tvStatus.setVisibility(View.GONE);
            iv_remove = view.findViewById(R.id.iv_remove);
            ivPod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 while the holder is unbound or being removed, so
                    // such taps are dropped rather than reporting an invalid index.
                    if(imageListListener!=null && getAdapterPosition()>-1){
                        imageListListener.onImageClicked(parentPosition,getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives the enclosing row index and the tapped image's index within that row's list.
     */
    public interface ImageListListener{
        void onImageClicked(int parentPosition,int childPosition);
    }
}
