/*
 * Shows Status items as single-choice rows from the branch_item layout, with the name as text and
 * the choice shown by switching an image between ic_rb_select and ic_rb_unselect. The row whose
 * key matches the key of statusSelected, ignoring case, gets the selected image. A tap reports
 * only the row's adapter position to StatusListListener. statusSelected is set only in the
 * constructor, so a tap on its own changes nothing on screen, and what follows is up to the
 * listener.
 */
package in.garrinix.track_and_trace.status.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.status.model.Status;

import java.util.ArrayList;

public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.ViewHolder> {
    Context context;
    ArrayList<Status> statusArrayList;
    int selectedPos;
    StatusListListener statusListListener;
    /**
     * The one chosen Status, compared by key; null means no row gets either image set during
     * binding.
     */
    Status statusSelected;

    public void setStatusListListener(StatusListListener statusListListener) {
        this.statusListListener = statusListListener;
    }

    public StatusListAdapter(Context context, ArrayList<Status> statusArrayList, Status statusSelected) {
        this.context = context;
        this.statusArrayList = statusArrayList;
        this.statusSelected = statusSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.branch_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Status status = statusArrayList.get(position);
        if (status != null){
            if (status.getName() != null){
                holder.tv_name.setText(status.getName());
            }
            // When statusSelected or either key is null, the image is not set here, so the row
            // shows whatever it held before.
            if (statusSelected!= null && statusSelected.getKey() != null && status.getKey() != null){
                if (status.getKey().equalsIgnoreCase(statusSelected.getKey())){
                    holder.iv_select.setImageResource(R.drawable.ic_rb_select);
                }else{
                    holder.iv_select.setImageResource(R.drawable.ic_rb_unselect);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return statusArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        RadioButton rb_select;
        ImageView iv_select;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            rb_select = itemView.findViewById(R.id.rb_select);
            iv_select = itemView.findViewById(R.id.iv_select);
            // Set once per view in the constructor, and reads the position when the tap happens,
            // so it stays correct after the view is recycled for another row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is not bound to
                    // a row, for example during removal, so those taps are ignored.
                    if (getAdapterPosition() > -1){
                        if (statusListListener != null){
                            statusListListener.onStatusSelect(getAdapterPosition());
                        }
                    }
                }
            });
        }
    }

    public interface StatusListListener{
        void onStatusSelect(int pos);
    }
}
