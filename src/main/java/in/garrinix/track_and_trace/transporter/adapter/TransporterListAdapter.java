/*
 * Shows a list of Transporter records as RecyclerView rows, each showing only the name, and
 * reports a tapped row through TransporterListener by its adapter position. The adapter keeps the
 * caller's list reference, so the caller changes that list and then notifies the adapter. The
 * listener is optional and is set after construction.
 */
package in.garrinix.track_and_trace.transporter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.transporter.model.Transporter;

import java.util.ArrayList;

public class TransporterListAdapter extends RecyclerView.Adapter<TransporterListAdapter.ViewHolder> {

    Context context;
    ArrayList<Transporter> list;

    public void setListener(TransporterListener mListener) {
        this.listener = mListener;
    }

    TransporterListener listener;

    public TransporterListAdapter(Context context, ArrayList<Transporter> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row its layout params from
        // the RecyclerView, and the RecyclerView then adds the row itself.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.transporter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Transporter transporter = list.get(position);
        // A null name is shown as an empty string, which also clears any text left over from a
        // recycled row.
        holder.tv_name.setText(transporter.getName() != null ? transporter.getName() : "");
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView tv_name;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is
                    // being removed or rebound, so taps at that moment are dropped. The listener
                    // is null-checked because setting it is optional.
                    if (getAdapterPosition() > -1 && listener != null) {
                        listener.onTransporterSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface TransporterListener {
        public void onTransporterSelected(int position);
    }
}
