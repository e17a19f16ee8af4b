/*
 * Binds Template items to compact rows inflated from template_mostused_item, showing only the
 * template name, and reports a tapped row's adapter position to an optional TemplateListener. This
 * TemplateListener is its own nested interface with only onTemplateSelected, separate from the one
 * in TemplateListAdapter.
 */
package in.garrinix.track_and_trace.templates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.templates.model.Template;

import java.util.ArrayList;

public class TemplateListMostUsedAdapter extends RecyclerView.Adapter<TemplateListMostUsedAdapter.ViewHolder> {

    Context context;
    ArrayList<Template> vehicleArrayList;
    TemplateListener templateListener;

    public void setTemplateListener(TemplateListener templateListener) {
        this.templateListener = templateListener;

    }


    /**
     * The list is kept by reference and must not be null, since getItemCount calls size on it.
     */
    public TemplateListMostUsedAdapter(Context context, ArrayList<Template> vehicleArrayList) {
        this.context = context;
        this.vehicleArrayList = vehicleArrayList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template_mostused_item,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // When a template or its name is null, the row keeps the text it already had.
        Template driver = vehicleArrayList.get(position);
        if (driver != null) {
            if (driver.getName() != null) {
                holder.tv_name.setText(driver.getName());
            }

        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A position of -1 means the holder has no current adapter position, so the
                    // tap is ignored; a null listener also ignores it.
                    if (getAdapterPosition() > -1) {
                        if (templateListener != null) {
                            templateListener.onTemplateSelected(getAdapterPosition());
                        }
                    }
                }
            });


        }
    }

    public interface TemplateListener {
        void onTemplateSelected(int position);

    }

}
