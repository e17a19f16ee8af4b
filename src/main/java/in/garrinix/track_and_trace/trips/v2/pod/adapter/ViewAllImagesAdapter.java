/*
 * Shows each URL in the list as a zoomable image with a download button. Glide loads the image
 * behind a spinning placeholder. A tap on the button looks up the URL at the row's current
 * position and hands it to the ImageListener, which decides what downloading means.
 */
package in.garrinix.track_and_trace.trips.v2.pod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.ortiz.touchview.TouchImageView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class ViewAllImagesAdapter extends RecyclerView.Adapter<ViewAllImagesAdapter.ViewHolder> {

    Context context;
    /**
     * Held by reference; both binding and the download tap read the live list.
     */
    ArrayList<String> strings;
    ImageListener imageListener;

    public ViewAllImagesAdapter(Context context, ArrayList<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    @NonNull
    @Override
    public ViewAllImagesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the inflated row itself.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.full_image_ayout, parent, false);
        return new ViewAllImagesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewAllImagesAdapter.ViewHolder holder, int position) {
        String url=strings.get(position);
        // The spinner is created and started even when the URL is null, but it is only shown if a
        // load is started below.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context);
        circularProgressDrawable.setStrokeWidth(5f);
        circularProgressDrawable.setCenterRadius(30f);
        circularProgressDrawable.start();
        // A null entry starts no load, so nothing is requested for that row.
        if(url!=null) {
            Glide.with(context)
                    .load(url)
                    .placeholder(circularProgressDrawable)
                    .into(holder.touchImageView);
        }
    }

    @Override
    public int getItemCount() {
        return strings.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TouchImageView touchImageView;
        ImageView ivDownload;
        public ViewHolder(@NonNull View view) {
            super(view);
            touchImageView = view.findViewById(R.id.touchImageView);
            ivDownload = view.findViewById(R.id.ivDownload);
            // Set once per holder; the URL is resolved at tap time, not captured at bind, so it
            // always matches the row's current position.
            ivDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // -1 means the holder is not bound to a row, so the tap is ignored; a
                        // missing listener also ignores it.
                        if (imageListener != null && getAdapterPosition() > -1) {
                            imageListener.onImageDownload(strings.get(getAdapterPosition()));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Receives the raw URL string taken from the list.
     */
    public interface ImageListener{
        void onImageDownload(String url);
    }
}
