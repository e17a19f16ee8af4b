/*
 * Spinner adapter over a list of DriversData that shows each driver's name and phone number. The
 * closed spinner and the drop-down rows use the same layout and the same filling logic, and count
 * and items are read straight from the list passed in.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.garrinix.track_and_trace.models.DriversData;

import java.util.ArrayList;

public class SpinAdapter extends ArrayAdapter<DriversData> {
    private Context context;
    /**
     * Same list reference handed to super; getCount and getItem read it directly.
     */
    private ArrayList<DriversData> values;
    // Constructor to initialize the values
    public SpinAdapter(Context context, int textViewResourceId, ArrayList<DriversData> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }
    @Override
    public int getCount(){
        return values.size();
    }
    @Override
    public DriversData getItem(int position) {
        return values.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a driver when the list changes.
        return position;
    }
    // Selected item: shows the driver's name and phone number
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView, so no rows are reused.
        View view = View.inflate(context, R.layout.simple_spinner_item, null);

        // Guards only against an empty list; a position beyond the list would still fail in get.
        if (values.size()>0) {
            TextView driverName = view.findViewById(R.id.driverName);
            TextView phoneNumber= view.findViewById(R.id.phoneNumber);
            driverName.setText(values.get(position).getName());
            phoneNumber.setText(values.get(position).getPhoneNumber());
        }
        return view;
    }
    // To set the drop down list items
    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Same layout as getView, so drop-down rows look just like the selected item.
        View view2 = View.inflate(context, R.layout.simple_spinner_item, null);
        if (values.size()>0) {
            TextView driverName = view2.findViewById(R.id.driverName);
            TextView phoneNumber= view2.findViewById(R.id.phoneNumber);
            driverName.setText(values.get(position).getName());
            phoneNumber.setText(values.get(position).getPhoneNumber());
        }
        return view2;
    }
}
