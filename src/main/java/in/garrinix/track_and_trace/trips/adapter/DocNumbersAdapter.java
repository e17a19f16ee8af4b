/*
 * Lists document numbers as text rows with an optional remove icon per row. The constructor flag
 * decides whether the icon is shown. Taps on it go to a listener set afterwards, which receives
 * the row position and is left to update the list.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

import java.util.ArrayList;

public class DocNumbersAdapter extends RecyclerView.Adapter<DocNumbersAdapter.ViewHolder> {
    ArrayList<String> phonesArrayList;
    Context context;
    DocNumberListener docNumberListener;
    /**
     * Read only when a holder is created, so it applies to each holder as that holder is built.
     */
    boolean showRemove;

    public void setDocNumberListener(DocNumberListener docNumberListener) {
        this.docNumberListener = docNumberListener;
    }

    public DocNumbersAdapter(Context context, ArrayList<String> phonesArrayList, boolean showRemove) {
        this.context = context;
        this.phonesArrayList = phonesArrayList;
        this.showRemove = showRemove;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(R.layout.share_via_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String singleList = phonesArrayList.get(position);

        if (singleList != null){
           holder.tv_data.setText(singleList);
        }

    }

    @Override
    public int getItemCount() {
        return phonesArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_data;
        ImageView iv_remove;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_data = itemView.findViewById(R.id.tv_data);
            iv_remove = itemView.findViewById(R.id.iv_remove);

            // Set once in the holder constructor rather than on bind, so each holder keeps the
            // visibility chosen when it was created.
            iv_remove.setVisibility(showRemove? View.VISIBLE: View.GONE);

            iv_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is looked up at tap time, so it may be set after rows exist.
                    // With none registered, the tap does nothing.
                    if (docNumberListener !=null){
                        docNumberListener.onDocNumberRemoved(getAdapterPosition());
                    }
                }
            });

        }
    }

    /**
     * selectedPosition is the adapter position of the row whose remove icon was tapped, read with
     * getAdapterPosition at tap time.
     */
    public interface DocNumberListener{
        public void onDocNumberRemoved(int selectedPosition);
    }


}
