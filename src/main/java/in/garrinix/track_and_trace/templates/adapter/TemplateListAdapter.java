/*
 * Binds a list of Template items to RecyclerView rows inflated from template_item, showing name,
 * origin, first destination with a count of further drop-offs, branch names, company name and
 * cargo category. Row taps and the edit, delete and drop-count views forward the row's adapter
 * position to an optional TemplateListener set after construction. The fromSelection flag passed
 * at construction hides the edit and delete actions in every row. The adapter keeps a reference to
 * the caller's list, so the caller must send the usual notify calls after changing it.
 */
package in.garrinix.track_and_trace.templates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.templates.model.Template;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.util.ArrayList;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateListAdapter.ViewHolder> {

    Context context;
    ArrayList<Template> vehicleArrayList;
    /**
     * Read only in the ViewHolder constructor, so it affects rows as they are created, not rows
     * already bound.
     */
    boolean fromSelection;
    /**
     * May be null; each click handler checks it, so taps before it is set are ignored.
     */
    TemplateListener templateListener;

    public void setTemplateListener(TemplateListener templateListener) {
        this.templateListener = templateListener;

    }


    /**
     * The list must not be null, since getItemCount calls size on it.
     */
    public TemplateListAdapter(Context context, ArrayList<Template> vehicleArrayList, boolean fromSelection) {
        this.context = context;
        this.vehicleArrayList = vehicleArrayList;
        this.fromSelection = fromSelection;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.template_item,
                parent, false);
        return new ViewHolder(view);
    }

    /**
     * Each text is written only when its source value is non-null; otherwise the view keeps
     * whatever text it already had.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Template driver = vehicleArrayList.get(position);
        if (driver != null) {
            if (driver.getName() != null) {
                holder.tv_name.setText(driver.getName());
            }
            // The origin shows the formatted address when present and falls back to the place
            // name.
            if (driver.getFrom() != null) {
                if (driver.getFrom().getFormatted_address() != null) {
                    holder.tv_origin.setText(driver.getFrom().getFormatted_address());
                } else if (driver.getFrom().getName() != null) {
                    holder.tv_origin.setText(driver.getFrom().getName());

                }
            }

            // Runs even when the branches list is null, so the branch row is hidden or filled on
            // every bind.
            setBranches(holder,driver.getBranches());

            if(driver.getCompanyName()!=null){
                holder.tv_createdBy.setText(driver.getCompanyName());

            }


            setDropLocations(driver, holder);
            setCargoType(driver, holder);
        }
    }

    /**
     * Only the first destination is shown by address, and the rest become a count. For example, 3
     * destinations give a dropOffSize of 2 and the text "(+2 More)" on a new line; with 1
     * destination the count view is hidden; with none, both views are left unchanged.
     */
    private void setDropLocations(Template driver, ViewHolder holder) {
        if (driver.getDestinations() != null && driver.getDestinations().size() > 0) {
            TripLocationIds tripLocationIds = driver.getDestinations().get(0);
            // Starts empty so a destination with neither address nor name clears the previous
            // text.
            String address = "";
            if (tripLocationIds.getFormatted_address() != null) {
                address = tripLocationIds.getFormatted_address();
            } else if (tripLocationIds.getName() != null) {
                address = tripLocationIds.getName();

            }
            holder.tv_destination.setText(address);

            int dropOffSize = driver.getDestinations().size() - 1;
            if (dropOffSize > 0) {
                holder.tv_dropCount.setVisibility(View.VISIBLE);
                String more = "\n(+" + dropOffSize + " More)";
                holder.tv_dropCount.setText(more);
            } else {
                holder.tv_dropCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cargo text is set only when both the category and its name are present.
     */
    private void setCargoType(Template driver, ViewHolder holder) {
        if (driver.getCargoCategoryId() != null) {
            if (driver.getCargoCategoryId().getName() != null)
                holder.tv_cargoType.setText(driver.getCargoCategoryId().getName());

        }
    }

    /**
     * Joins branch names with a comma and space, so branches A and B show "A, B"; a null or empty
     * list hides the branch row and clears its text.
     */
    private void setBranches(ViewHolder holder, ArrayList<Branch> branches) {
        if (branches != null) {
            if (branches.size() > 0) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < branches.size(); i++) {
                    Branch branch = branches.get(i);
                    // The separator goes before every name except the first, which avoids a
                    // leading or trailing comma.
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(", ");
                    }

                    stringBuffer.append(branch.getName());
                }

                holder.tv_branches.setText(stringBuffer.toString());
                holder.linear_branches.setVisibility(View.VISIBLE);
            } else {
                holder.linear_branches.setVisibility(View.GONE);
                holder.tv_branches.setText("");

            }
        } else {
            holder.linear_branches.setVisibility(View.GONE);
            holder.tv_branches.setText("");

        }
    }

    @Override
    public int getItemCount() {
        return vehicleArrayList.size();
    }

    /**
     * An inner, non-static class, so its click handlers read the adapter's fromSelection and
     * current templateListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name, tv_origin, tv_destination, tv_dropCount;

        LinearLayout linearActions, linear_branches;

        TextView tv_editAction, tv_deleteAction, tv_cargoType, tv_createdBy, tv_branches;

        public ViewHolder(View itemView) {
            super(itemView);


            tv_cargoType = itemView.findViewById(R.id.tv_cargoType);
            tv_createdBy = itemView.findViewById(R.id.tv_createdBy);
            tv_branches = itemView.findViewById(R.id.tv_branches);
            linear_branches = itemView.findViewById(R.id.linear_branches);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_origin = itemView.findViewById(R.id.tv_origin);
            tv_destination = itemView.findViewById(R.id.tv_destination);

            tv_dropCount = itemView.findViewById(R.id.tv_dropCount);

            linearActions = itemView.findViewById(R.id.linearActions);
            tv_editAction = itemView.findViewById(R.id.tv_editAction);
            tv_deleteAction = itemView.findViewById(R.id.tv_deleteAction);


            // Selection mode hides the container holding the edit and delete actions; their
            // listeners are still attached below.
            if (fromSelection) {
                linearActions.setVisibility(View.GONE);

            } else {
                linearActions.setVisibility(View.VISIBLE);

            }


            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is
            // detached or its position is pending, so such taps are dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (templateListener != null) {

                            // The listener is looked up at click time, so one set after binding
                            // still receives taps.
                            templateListener.onTemplateSelected(getAdapterPosition());
                        }
                    }
                }
            });

            tv_editAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (templateListener != null) {

                            templateListener.onTemplateEdit(getAdapterPosition());
                        }
                    }
                }
            });

            tv_deleteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (templateListener != null) {
                            templateListener.onTemplateDelete(getAdapterPosition());
                        }
                    }
                }
            });

            // Tapping the "(+n More)" text reports the row position so the listener can show the
            // full list of drop-offs.
            tv_dropCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() > -1) {
                        if (templateListener != null) {
                            templateListener.onDropOffCountClicked(getAdapterPosition());
                        }
                    }
                }
            });

        }
    }

    /**
     * Every position passed to these methods is an index into the list given to the constructor.
     */
    public interface TemplateListener {
        void onTemplateSelected(int position);

        void onTemplateEdit(int position);

        void onTemplateDelete(int position);

        void onDropOffCountClicked(int position);

    }

}
