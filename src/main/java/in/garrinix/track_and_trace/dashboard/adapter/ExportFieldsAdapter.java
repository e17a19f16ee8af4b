/*
 * Shows a list of ExportField items as checkbox rows so the user can pick which fields to export,
 * and keeps each row's checked state on the ExportField object itself. On a field's first bind a
 * default is computed from its optional and selected flags and the adapter's selectAll and
 * clearAll switches. After that, the checkbox listener writes the user's toggles back to the
 * field, so the caller can read the choices from its own list.
 */
package in.garrinix.track_and_trace.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.model.ExportField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class ExportFieldsAdapter extends RecyclerView.Adapter<ExportFieldsAdapter.ViewHolder> {
    Context context;
    ArrayList<ExportField> exportFields;
    /**
     * Used only for the first-bind default; for optional fields clearAll overrides both selectAll
     * and the field's own selected flag.
     */
    boolean selectAll,clearAll;
    /**
     * Records which ExportField objects already have their default. It compares by identity, so
     * two equal but distinct fields each get a default, and a field that scrolls back into view
     * keeps the user's choice instead of being reset.
     */
    private final Set<ExportField> initialised = Collections.newSetFromMap(new IdentityHashMap<ExportField, Boolean>());

    public ExportFieldsAdapter(Context context, ArrayList<ExportField> exportFields, boolean selectAll, boolean clearAll) {
        this.context = context;
        this.exportFields = exportFields;
        this.selectAll = selectAll;
        this.clearAll = clearAll;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.exportfield_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ExportField exportField = exportFields.get(position);


        if (exportField != null){
            if (exportField.getHeader()!=null){
                holder.checkbox.setText(exportField.getHeader());
            }
            // Non-optional fields are disabled, so they stay at the checked default set on the
            // next line.
            holder.checkbox.setEnabled(exportField.isOptional());
                // Mandatory fields start checked; optional ones start checked when selected or
                // selectAll is set, unless clearAll is set. For example, an optional, unselected
                // field with selectAll true and clearAll false starts checked, and starts
                // unchecked if clearAll is true. add returns false on later binds, so the default
                // is applied only once.
                if (initialised.add(exportField)) exportField.setChecked(!exportField.isOptional() || (exportField.isSelected() || selectAll)&& !clearAll);
            // drop the recycled holder's listener so it doesn't update the previous item
            holder.checkbox.setOnCheckedChangeListener(null);
            // Show the stored checked state, so a rebind keeps the user's choice.
            holder.checkbox.setChecked(exportField.isChecked());
            holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener captures this row's field, which is why the old listener is
                    // removed before setChecked above.
                    exportField.setChecked(isChecked);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return exportFields.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkbox;
        public ViewHolder(View itemView) {
            super(itemView);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }

}
