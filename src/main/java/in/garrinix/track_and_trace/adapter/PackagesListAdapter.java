/*
 * Shows one row per package shipment in a RecyclerView list, formatting each shipment's name,
 * package count, weight, dimensions and two per-package figures derived from the shipment totals.
 * The adapter keeps a reference to the list it is given, so the caller's later edits to that list
 * appear only after the caller notifies the adapter. Each row is inflated from package_list_item,
 * and its Holder looks up the six TextViews once, so binding only writes text.
 */
package in.garrinix.track_and_trace.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.PackageShipment;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PackagesListAdapter extends RecyclerView.Adapter<PackagesListAdapter.Holder> {
    private ArrayList<PackageShipment> packageShipments;
    public Context context;

    public PackagesListAdapter(Context context, ArrayList<PackageShipment> packageShipments)
    {
        this.context = context;
        this.packageShipments = packageShipments;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.package_list_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position)
    {
        // "#.00" always prints two decimal places and drops the leading zero below 1, so 0.5 shows
        // as ".50" and 3.456 as "3.46".
        DecimalFormat df = new DecimalFormat("#.00");
        PackageShipment shipment = packageShipments.get(position);
        // When the name is null the package text is not written at all, so the row keeps whatever
        // that view held before.
        if (shipment.getPackagenNam() != null)
        {
            holder.tvPackage.setText(shipment.getPackagenNam());
        }
        holder.tvCount.setText(""+shipment.getNoOfPackages());
        holder.tvWeightPerPackage.setText(""+shipment.getWeightPerPackage());
        // The dimensions are joined by plain string concatenation in the pattern "<length>L X
        // <width>B X <height> H <unit>".
        String lbh =""+ shipment.getLength() +"L X "+ shipment.getWidth()+"B X "+ shipment.getHeight()+" H "+ shipment.getUnit();
        holder.tvLbh.setText(lbh);
        // The totals cover the whole shipment and are divided by the package count to get a
        // per-package figure; for example, a total volume of 12 over 4 packages displays "3.00".
        float vol_per_shipment = shipment.getTotalVolume()/shipment.getNoOfPackages();
        holder.tvVolPerShipment.setText(""+df.format(vol_per_shipment));
        float sqm_per_package = shipment.getTotalSqm()/shipment.getNoOfPackages();
        holder.tvSqmPerPackage.setText(""+df.format(sqm_per_package));
    }

    @Override
    public int getItemCount() { return packageShipments.size(); }

    /**
     * Holds the row's TextViews so binding doesn't call findViewById again for each recycled row.
     */
    public class Holder extends RecyclerView.ViewHolder{
        TextView tvPackage,
                tvLbh,
                tvWeightPerPackage,
                tvSqmPerPackage,
                tvCount,
                tvVolPerShipment;

        public Holder(View itemView)
        {
            super(itemView);
            tvPackage   = itemView.findViewById(R.id.tvPackage);
            tvLbh       = itemView.findViewById(R.id.tvLbh);
            tvWeightPerPackage      = itemView.findViewById(R.id.tvWeightPerPackage);
            tvSqmPerPackage = itemView.findViewById(R.id.tvSqm_PerPackage);
            tvCount     = itemView.findViewById(R.id.tvCount);
            tvVolPerShipment    = itemView.findViewById(R.id.tvVolPerShipment);
        }
    }
}
