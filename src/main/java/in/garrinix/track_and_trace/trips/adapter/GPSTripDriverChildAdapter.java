/*
 * Lists the phone numbers of one driver inside a trip card; the constructor is package-private,
 * and GPSTripsParentAdapter creates one for each card. All setup happens in the constructor: it
 * reads the default tracking frequency from the phone-tracking preferences held by
 * PrivateExchange, computes date strings for today and yesterday, and loads the row typefaces. The
 * inner ViewHolder applies those typefaces as each row view is created. Binding sets only the
 * phone number text.
 */
package in.garrinix.track_and_trace.trips.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GPSTripDriverChildAdapter extends RecyclerView.Adapter<GPSTripDriverChildAdapter.ViewHolder> {

    CurrencyShortener currencyShortener;
    boolean isInProgress;
    private String yesterday = "";
    private String today = "";
    /**
     * The default tracking frequency stays at 0 hours 0 minutes when no matching preference is
     * found.
     */
    private int prefrHour = 0, prefrMin = 0;
    private Context context;
    private ArrayList<Phones> driversList;
    private Drivers drivers;
    private Trip trip;
    private boolean isManualLOcEnabled;
    private SimpleDateFormat simpleDateFormat;
    private Typeface mediumTypeFace, blackTypeFace;
    GPSTripDriverChildAdapter(Context context, ArrayList<Phones> driversList, Drivers drivers, Trip trip, boolean isManualLOcEnabled) {
        this.context = context;
        this.driversList = driversList;
        this.drivers = drivers;
        this.trip = trip;
        this.isManualLOcEnabled = isManualLOcEnabled;
        getDefaultFrequency();
        // Both strings are taken from fresh Calendar instances at construction time. Yesterday is
        // today's date minus one calendar day, and neither value changes while the adapter lives.
        Calendar yesterdayGC = Calendar.getInstance();
        yesterdayGC.setTime(new Date());
        yesterdayGC.add(Calendar.DATE, -1);
        yesterday = DateTimeUtils.getDateString(yesterdayGC.getTime());
        Calendar todayGC = Calendar.getInstance();
        todayGC.setTime(new Date());
        today = DateTimeUtils.getDateString(todayGC.getTime());
        simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
        currencyShortener = new CurrencyShortener();
        blackTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(this.context.getAssets(), "lato_regular.ttf");
    }

    @NonNull
    @Override
    public GPSTripDriverChildAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.gps_driver_trip_view, parent, false);
        return new GPSTripDriverChildAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GPSTripDriverChildAdapter.ViewHolder holder, int position) {
        Phones phones = driversList.get(position);
        if (phones != null) {
            if (phones.getPhoneNumber() != null)
                holder.tv_driver_number.setText(phones.getPhoneNumber());
        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; the parent adapter only creates this adapter when the driver's
        // phone list is non-null.
        return driversList.size();
    }

    /**
     * Scans the whole list and matches the key without regard to case. If several "frequency"
     * entries carry a time value, the last one wins. Entries without a time value are skipped and
     * leave the earlier values in place.
     */
    private void getDefaultFrequency() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesList.size() > 0) {
                for (int x = 0; x < preferencesList.size(); x++) {
                    Preferences preferences = preferencesList.get(x);
                    if (preferences.getKey().equalsIgnoreCase("frequency") && preferences.getValueTime() != null) {
                        TimeValue timeValue = preferences.getValueTime();
                        prefrHour = timeValue.getHours();
                        prefrMin = timeValue.getMinutes();
                    }
                }
            }
        }
    }

    /**
     * Takes the thousands off first and groups that part in twos, then appends the remainder
     * padded to three digits, with at most two decimals. For example, 123456.7 gives first 123 and
     * second 456.7, so "1,23" + "," + "456.7" yields "1,23,456.7". 2000 gives "2,000", and 5.678
     * takes the "#.##" branch and gives "5.68".
     */
    public String format(double amount) {
        if (amount < 1000) {
            if (amount < 10) {
                return format("#.##", amount);
            } else if (amount < 100) {
                return format("##.##", amount);
            } else {
                return format("###.##", amount);
            }
        }
        int first = (int) (amount / 1000);
        double second = amount % 1000;
        return format(",##", first) + "," + format("000.##", second);
    }

    /**
     * A new DecimalFormat is built on every call, using the default locale's symbols, so decimal
     * and grouping marks follow the device settings. The comma added between the two parts above
     * does not change with the locale.
     */
    private String format(String pattern, Object value) {
        return new DecimalFormat(pattern).format(value);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_driver_number;
        TextView head_driver_number;

        /**
         * ViewHolder is an inner class, so it uses the typefaces the adapter loaded once rather
         * than loading them again for each row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_driver_number = (TextView) itemView.findViewById(R.id.tv_driver_number);
            head_driver_number = (TextView) itemView.findViewById(R.id.head_driver_number);
            head_driver_number.setTypeface(blackTypeFace);
            tv_driver_number.setTypeface(mediumTypeFace);
        }
    }

}
