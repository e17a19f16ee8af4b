/*
 * Binds a list of KeyMode items to rows that show the key and mode joined by " - ", and passes the
 * tapped item to a KeyModeListener. The adapter keeps the caller's list object, so the caller
 * changes that list and notifies the adapter to update rows.
 */
package in.garrinix.track_and_trace.trips.v2.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.v2.history.model.KeyMode;

import java.util.ArrayList;

public class KeyModeAdapter extends RecyclerView.Adapter<KeyModeAdapter.ViewHolder> {

    Context context;
    ArrayList<KeyMode> keyModes;

    /**
     * Optional; with no listener set, taps are ignored.
     */
    KeyModeListener keyModeListener;

    public void setKeyModeListener(KeyModeListener keyModeListener) {
        this.keyModeListener = keyModeListener;
    }

    public KeyModeAdapter(Context context, ArrayList<KeyMode> keyModes) {
        this.context = context;
        this.keyModes = keyModes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.keymode_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        KeyMode keyMode = keyModes.get(i);

        // A null entry is skipped and its row's text is not set.
        if (keyMode != null) {

            // Key "A" with mode "B" gives "A - B"; a null key gives "B"; a null or empty mode
            // gives "A"; with neither, the text is empty.
            StringBuffer stringBuffer = new StringBuffer();

            if (keyMode.getKey() != null) {
                stringBuffer.append(keyMode.getKey());
            }
            if (keyMode.getMode()!=null && !keyMode.getMode().equalsIgnoreCase("")) {
                if (stringBuffer.length() > 0) {
                    stringBuffer.append(" - ");
                }
                stringBuffer.append(keyMode.getMode());
            }
            viewHolder.tv_name.setText(stringBuffer.toString());
        }
    }

    @Override
    public int getItemCount() {
        return keyModes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition is -1 for a row that has no current position, so the
                    // check avoids keyModes.get(-1).
                    if (getAdapterPosition() > -1) {
                        if (keyModeListener != null) {
                            keyModeListener.onKeyModeSelected(keyModes.get(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }



    /**
     * Receives the KeyMode behind a tapped row.
     */
    public interface KeyModeListener{
        void onKeyModeSelected(KeyMode keyMode);
    }
}
