/*
 * Lists organizations with their name, ping count and credit balance, colours each name band by
 * position, and passes taps back through ActionsCallback. A tap anywhere on a row asks the
 * callback to show phone tracking for that organization, and the add-credits label asks it to add
 * credits. Both report the index into the list given to the constructor. The adapter keeps that
 * list itself, so the owner changes it and then notifies the adapter to redraw rows.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.model.Organizaation;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrganizationListAdapter extends RecyclerView.Adapter<OrganizationListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Organizaation> organizations;
    private ActionsCallback actionsCallback;

    public OrganizationListAdapter(Context context, ArrayList<Organizaation> organizaations, ActionsCallback actionsCallback) {
        this.context = context;
        this.organizations = organizaations;
        this.actionsCallback = actionsCallback;
    }

    @NonNull
    @Override
    public OrganizationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view stays null only if the system returns no inflater service. Otherwise the row
        // layout is inflated without being attached, and the RecyclerView attaches it.
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.item_company_info, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationListAdapter.ViewHolder holder, final int position) {
        // The colour depends only on the position, so when items are inserted or removed it stays
        // with the slot rather than with the organization.
        assignOrganizationColor(position, holder);
        holder.tv_companyName.setText(organizations.get(position).getOrganizationName());
        // Counts use US grouping whatever the device locale, so 1234567 pings show as "1,234,567".
        holder.tv_company_pings.setText(NumberFormat.getNumberInstance(Locale.US).format(organizations.get(position).getPings()));
        holder.tv_credits.setText(NumberFormat.getNumberInstance(Locale.US).format(organizations.get(position).getCredits()));

        // Both listeners are replaced on every bind and send the position given to that bind, not
        // one kept from an earlier binding of the holder.
        holder.ll_organization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsCallback.showPhoneTracking(position);
            }
        });
        holder.tv_addCredits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsCallback.addCredits(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return organizations.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_organization;
        TextView tv_companyName, tv_company_pings, tv_credits, tv_addCredits;

        ViewHolder(View itemView) {
            super(itemView);
            tv_companyName = (TextView) itemView.findViewById(R.id.tv_OrganizationName);
            tv_company_pings = (TextView) itemView.findViewById(R.id.tv_Organization_pings);
            tv_credits = (TextView) itemView.findViewById(R.id.tv_credits);
            tv_addCredits = (TextView) itemView.findViewById(R.id.tv_addCredits);

            ll_organization = (LinearLayout) itemView.findViewById(R.id.ll_organization);
        }
    }

    /**
     * Both methods receive an index into the organization list.
     */
    public interface ActionsCallback {
        void showPhoneTracking(int position);

        void addCredits(int position);
    }

    /**
     * Cycles through seven colours. Position 9 gives 9 % 7 = 2 and uses dash_color3, and positions
     * 0, 7 and 14 all use dash_color1. Adapter positions are never negative, so one case always
     * matches.
     */
    private void assignOrganizationColor(int position, ViewHolder holder) {
        switch (position % 7) {
            case 0:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color1));
                break;
            case 1:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color2));
                break;
            case 2:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color3));
                break;
            case 3:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color4));
                break;
            case 4:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color5));
                break;
            case 5:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color6));
                break;
            case 6:
                holder.tv_companyName.setBackgroundColor(context.getResources().getColor(R.color.dash_color7));
                break;
        }
    }
}
