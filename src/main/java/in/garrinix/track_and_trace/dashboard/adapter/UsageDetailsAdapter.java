/*
 * Supplies a RecyclerView with usage-detail cards, each inflated from usage_details_item, and
 * reports taps through the callBack interface. onCreateViewHolder inflates a row and looks up its
 * card once, onBindViewHolder attaches a click listener that passes the row's position to the
 * callback, and getItemCount fixes how many rows exist. No item data is bound to the views, so
 * every card shows its layout as inflated.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;

public class UsageDetailsAdapter extends RecyclerView.Adapter<UsageDetailsAdapter.ViewHolder>{
    private Context context;
    private callBack callBack;

    public UsageDetailsAdapter(Context context, callBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.usage_details_item,parent,false);
        return new ViewHolder(view);

    }

    @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callBack.onItemClick(position);
                }
            });

        }

    @Override
    public int getItemCount() {
        // Ten rows are shown whatever data exists, so positions passed to onItemClick run from 0
        // to 9.
        return 10;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private CardView cardView;

    public ViewHolder (View itemView){
        super(itemView);
        cardView = itemView.findViewById(R.id.cvUsageDetails);
    }
    }

    public interface callBack{
        void onItemClick(int position);
    }
}
