/*
 * Renders an ordered list of trip stops as a vertical timeline. Each row shows the stop address,
 * whether the stop is done, its e-way bill number and expiry, estimated and actual times, and the
 * distance to the next stop. The constructor reads the company id and client-admin flag from
 * storage once, and setDistance uses them to choose between leg and cumulative distance.
 * onBindViewHolder calls the helper methods in turn, then sets the timeline marker from the row's
 * position so the first, middle and last rows look different.
 */
package in.garrinix.track_and_trace.trips.v2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;

public class MoreDropOffAddressAdapter extends RecyclerView.Adapter<MoreDropOffAddressAdapter.AddressViewHolder> {

    private Context context;
    ArrayList<TripLocationIds> dropOffs;
    /**
     * When true, the e-way bill and time sections are hidden on every row; set it before binding,
     * because the setter does not redraw rows already bound.
     */
    boolean fromTemplate;
    CurrencyShortener currencyShortener;
    /**
     * Filled in the constructor from pref_company_id, defaulting to empty, and compared with each
     * next stop's creator.
     */
    String userId = "";
    boolean isClientAdmin = false;

    public MoreDropOffAddressAdapter(Context context, ArrayList<TripLocationIds> dropOffs) {
        this.context = context;
        this.dropOffs = dropOffs;
        this.currencyShortener = new CurrencyShortener();
        StorageUtils storageUtils = new StorageUtils(context);
        userId = storageUtils.getStringValue("pref_company_id", "");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
    }
    public void setFromTemplate(boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
    }
    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView;
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multi_drop_address_item, viewGroup, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int i) {

        TripLocationIds address = dropOffs.get(i);
            // Text and colour are only changed when DataHelper returns an address.
            String dropAddress = DataHelper.getAddress(address);
            if (dropAddress != null) {
                holder.addressTv.setText(dropAddress);
                int color = Color.parseColor("#000000");
                holder.iv_completed.setVisibility(View.GONE);
                // A stop counts as done when its status is present and, ignoring case, is not
                // Active; only when there is no status does a non-null arrival time decide. Done
                // stops turn grey #999999 and show the tick.
                if (address.getStatus() != null) {
                    if (!address.getStatus().equalsIgnoreCase("Active")) {
                        color = Color.parseColor("#999999");
                        holder.iv_completed.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_completed.setVisibility(View.GONE);
                    }
                } else {
                    if (address.getArrived_at() != null) {
                        color = Color.parseColor("#999999");
                        holder.iv_completed.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_completed.setVisibility(View.GONE);
                    }
                }
                holder.addressTv.setTextColor(color);
            }
        // The e-way bill and ETA blocks are hidden on row 0 and in template mode, but their text
        // is still filled in.
        setEWbData(address,holder,i);
        setETA(address, holder,i);

        setDistance(i, holder);

        // Marker by position: row 0 gets green_circle, the last row swaps the circle for the arrow
        // layout, and other rows get green_solid_circle. With one stop, row 0 is also the last
        // row, and the first-row branch wins.
        if (i == 0) {
            holder.viewDecorator.setVisibility(View.VISIBLE);
            holder.arrowMapLayout.setVisibility(View.GONE);
            holder.cirlceImageVIew.setVisibility(View.VISIBLE);
            holder.cirlceImageVIew.setBackground(context.getResources().getDrawable(R.drawable.green_circle));

        } else {
            if (i == dropOffs.size() - 1) {
                holder.viewDecorator.setVisibility(View.GONE);
                holder.arrowMapLayout.setVisibility(View.VISIBLE);
                holder.cirlceImageVIew.setVisibility(View.GONE);
            }
            else
            {
                holder.viewDecorator.setVisibility(View.VISIBLE);
                holder.arrowMapLayout.setVisibility(View.GONE);
                holder.cirlceImageVIew.setVisibility(View.VISIBLE);
                holder.cirlceImageVIew.setBackground(context.getResources().getDrawable(R.drawable.green_solid_circle));
            }
        }
    }

    /**
     * The distance shown on a row comes from the following stop, so it labels the leg toward that
     * stop. With stops A, B and C, row A shows B's distance, row B shows C's, and row C stays
     * blank.
     */
    private void setDistance(int pos, AddressViewHolder holder) {

        if (dropOffs != null && dropOffs.size() > pos+1) {
            TripLocationIds addressTemp = dropOffs.get(pos+1);
            // A null or empty distance clears the text so a recycled row does not show an old
            // value.
            if (addressTemp.getDistance() != null && !addressTemp.getDistance().equals("")) {
                StringBuffer stringBuffer = new StringBuffer();

                // If the creator or user id is missing, the leg distance is shown, just as when
                // the current company created the stop or the user is a client admin.
                if (addressTemp.getCreated_by()!=null && userId!=null) {
                    if (addressTemp.getCreated_by().equals(userId) || isClientAdmin) {
                        //show only leg distance
                        stringBuffer.append(currencyShortener.formatDoubleString(addressTemp.getDistance()) + " KM");
                    }
                    else
                    {
                        //not placed by user, show cumulative distance
                        stringBuffer.append(currencyShortener.formatDoubleString(addressTemp.getDistance_total()) + " KM");
                    }
                }
                else
                {
                    stringBuffer.append(currencyShortener.formatDoubleString(addressTemp.getDistance()) + " KM");
                }
                holder.tvDistance.setText(stringBuffer.toString());
            }
            else
            {
                holder.tvDistance.setText("");
            }
        }
        else
        {
            holder.tvDistance.setText("");
        }
    }

    /**
     * A null bill number or null expiry date shows as --; the expiry date is parsed and
     * reformatted by DateTimeUtils before the Expires on prefix is added.
     */
    private void setEWbData(TripLocationIds address, AddressViewHolder holder, int i) {
        holder.linearEWBDetails.setVisibility(i > 0 && !fromTemplate? View.VISIBLE : View.GONE);
        String ewbNo = null;
        if (address.getEwayBillNumber() != null) {
            ewbNo = address.getEwayBillNumber();
        }
        String expireOn = null;
        if (address.getEway_bill_expiry_date() != null) {
            expireOn = DateTimeUtils.getDateString(DateTimeUtils.parseDate(address.getEway_bill_expiry_date()));
        }

        if (ewbNo!=null)
        {
            holder.tvEWBNo.setText(ewbNo);
        }
        else
        {
            holder.tvEWBNo.setText("--");
        }

        if (expireOn!=null)
        {
            holder.tvEWBNoExpire.setText("Expires on " + expireOn);
        }
        else
        {
            holder.tvEWBNoExpire.setText("--");
        }
    }

    /**
     * The estimated time fills tvETA and the actual time fills tvETARevised, each formatted by
     * DateTimeUtils.getTimeForTrip, with -- when missing.
     */
    private void setETA(TripLocationIds address, AddressViewHolder holder, int i) {
        holder.linearTime.setVisibility(i > 0 && !fromTemplate ? View.VISIBLE : View.GONE);
        if (address != null && address.getEta_estimated() != null) {
            String eta = DateTimeUtils.getTimeForTrip(address.getEta_estimated());
            holder.tvETA.setText(eta);
        } else {
            holder.tvETA.setText("--");
        }

        if (address != null && address.getEta_actual() != null) {
            String eta_actual = DateTimeUtils.getTimeForTrip(address.getEta_actual());
            holder.tvETARevised.setText(eta_actual);
        } else {
            holder.tvETARevised.setText("--");
        }

    }

    /**
     * Joins "Order: " plus the display id with the tonnage plus an MT suffix, adding the " - "
     * separator only when both parts exist. Id 42 with tonnage 10 gives Order: 42 - 10MT, a null
     * id gives 10MT, and both null give an empty string.
     */
    private String getOrderDetails(TripLocationIds booking) {
        StringBuffer stringBuffer = new StringBuffer();
        if (booking.getDisplay_id() != null) {
            stringBuffer.append("Order: " + booking.getDisplay_id());
        }
        if (booking.getTonnage() != null) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(" - ");
            }
            stringBuffer.append(booking.getTonnage() + "MT");
        }

        return stringBuffer.toString();
    }


    @Override
    public int getItemCount() {
        return dropOffs.size();
    }

    /**
     * Looks up every row view once at creation, so binding only sets text, colours and visibility.
     */
    public class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView addressTv;

        TextView tvDistance;
        LinearLayout linearTime;
        TextView tvETA;
        TextView tvETARevised;

        ImageView iv_completed;
        LinearLayout arrowMapLayout;
        View viewDecorator;

        ImageView cirlceImageVIew;
        LinearLayout linearEWBDetails;
        TextView tvEWBNo, tvEWBNoExpire;

        public AddressViewHolder(View itemView) {
            super(itemView);
            tvDistance = (TextView) itemView.findViewById(R.id.tvDistance);
            linearTime = itemView.findViewById(R.id.linearTime);
            tvETA = itemView.findViewById(R.id.tvETA);
            tvETARevised = itemView.findViewById(R.id.tvETARevised);

            iv_completed = itemView.findViewById(R.id.iv_completed);

            arrowMapLayout = itemView.findViewById(R.id.arrowMapLayout);
            viewDecorator = itemView.findViewById(R.id.view_decorator);
            cirlceImageVIew = itemView.findViewById(R.id.cirlceImageVIew);
            addressTv = itemView.findViewById(R.id.addressTv);

            linearEWBDetails = itemView.findViewById(R.id.linearEWBDetails);
            tvEWBNo = itemView.findViewById(R.id.tvEWBNo);
            tvEWBNoExpire = itemView.findViewById(R.id.tvEWBNoExpire);
        }
    }
}
