/*
 * Shows the tracked-phone trips of one category, fetched through DashBoardHelper, and lets the
 * user stop tracking a trip or move its end date. onCreate reads the frequency preferences and the
 * intent extras, builds the adapter, and then requests data. Results come back through the helper
 * callbacks: onSuccessData refills list in place and notifies the adapter, and each successful
 * stop or end-date update fetches the list again. The end-date bottom sheet walks through date,
 * time and ping count before updateDateToList posts the change. stringDate and stringTime carry
 * the picker choices from the listeners to that final post.
 */
package in.garrinix.track_and_trace.dashboard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.PhoneTrackingEndingAdapter;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.model.DashBoardTrip;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.adapter.TimeSlotFrequencyAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the helper's callbacks for network results and the adapter's callbacks for row
 * actions, so both report back to this activity.
 */
public class PhoneTrackingEndingActivity extends AppCompatActivity implements DashBoardHelper.onPhoneTrackingEndingCallback, PhoneTrackingEndingAdapter.adapterCallback {
    RecyclerView recyclerView;
    PhoneTrackingEndingAdapter phoneTrackingEndingAdapter;
    ArrayList<DashBoardTrip> list = new ArrayList<>();
    MenuItem addDriverMenu;
    String title, type, count;
    Dialog dialog;
    StorageUtils storageUtils;
    int prefrHour = 0, prefrMin = 0;
    /**
     * Minimum and maximum tracking frequency, read from preferences as hours plus minutes; they
     * stay 0 when the matching preference is absent.
     */
    int minHour = 0, minMin = 0, maxHour = 0, maxMin = 0;

    /**
     * Passed to the adapter at construction, so it must be set before initlizeViews runs.
     */
    boolean isEditJioFrequency;

    /**
     * Hold the picked time and date as unpadded numbers, such as month 3 and day 5 giving "-3-5";
     * the "yyyy-MM-dd HH:mm:ss" parsers later accept these short numeric fields.
     */
    private String stringTime = "";
    private String stringDate = "";

    /**
     * Decides which fetch getData uses; companyId matters only when this equals "exchange".
     */
    String enrollment = "";
    private String companyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_tracking_ending);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Ending Today(1)");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each matching key reassigns its fields, so if a key repeats, the last entry in the list
        // wins.
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> arrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Preferences model = arrayList.get(i);
                    if (model.getKey().equalsIgnoreCase("edit_jio_frequency")) {
                        isEditJioFrequency = model.isValueBoolean();
                    }

                    if (model.getKey().equalsIgnoreCase("minimum_frequency")) {
                        if (model.getValueTime() != null) {
                            TimeValue timeValue = model.getValueTime();
                            minHour = timeValue.getHours();
                            minMin = timeValue.getMinutes();
                        }
                    }
                    if (model.getKey().equalsIgnoreCase("maximum_frequency")) {
                        if (model.getValueTime() != null) {
                            TimeValue timeValue = model.getValueTime();
                            maxHour = timeValue.getHours();
                            maxMin = timeValue.getMinutes();
                        }
                    }
                }
            }
        }

        // Missing extras fall back to "", which makes the title read "(" + ")" around an empty
        // count.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getString("type", "");
            title = bundle.getString("title", "");
            count = bundle.getString("count", "");
            if (bundle.containsKey("cid")) {
                companyId = bundle.getString("cid");
            }
        }
        // Replaces the placeholder title set before setSupportActionBar.
        toolbar.setTitle(title + "(" + count + ")");

        storageUtils = new StorageUtils(this);
        enrollment = storageUtils.getStringValue("pref_enrolment_type", "");

        // The adapter must exist before getData, because the success callbacks call
        // notifyDataSetChanged on it.
        initlizeViews();

        getData();
    }

    private void getData() {
        // Any enrollment value other than "exchange" (case-insensitive), including the empty
        // default, takes the unscoped fetch.
        if (!enrollment.equalsIgnoreCase("exchange")) {
            new DashBoardHelper(this, this).getPhoneTrackingEndingList(type);
        } else {
            new DashBoardHelper(this, this).getPhoneTrackingEndingListByCompany(type, companyId);
        }
    }

    private void initlizeViews() {
        recyclerView = findViewById(R.id.recyclerViewList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        phoneTrackingEndingAdapter = new PhoneTrackingEndingAdapter(this, list, this, isEditJioFrequency);
        recyclerView.setAdapter(phoneTrackingEndingAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        addDriverMenu = menu.findItem(R.id.addDriver);
        // The add-driver menu item is reused and relabelled, so selecting R.id.addDriver opens the
        // export screen.
        addDriverMenu.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.addDriver:
                Intent intent = new Intent(this, ExportListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("key", "ages");
                intent.putExtra("exportFieldsType", "export_phone_tracking");
                startActivity(intent);
                break;
        }
        // Returns true for every item id, so items not matched above are also reported as handled.
        return true;
    }

    @Override
    public void onSuccessData() {
        // The rows come from the shared PrivateExchange holder rather than the callback; when it
        // is null, the current rows are kept.
        if (PrivateExchange.getDashBoardTrips() != null) {
            list.clear();
            list.addAll(PrivateExchange.getDashBoardTrips());
            phoneTrackingEndingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdateFreqSuccess() {
        // Fetches again so the rows reflect the server state after the change.
        getData();
    }

    @Override
    public void onFreqFailure(int errorcode, String msg) {
        showErrorMessage(msg, "Update Frequency");
    }

    @Override
    public void onStopTrackingSucces(JSONObject jsonObject) {
        getData();
    }

    @Override
    public void onStopTrackingFailure(int errorcode, String msg) {
        showErrorMessage(msg, "Stop Tracking");
    }

    @Override
    public void onEndDateUpdateSuccess(JSONObject jsonObject) {
        getData();
    }

    @Override
    public void onEndDateUpdateFailure(int errorcode, String msg) {
        showErrorMessage(msg, "Update End Date");
    }

    @Override
    public void onStopTracking(int position) {
        // Out-of-range positions are ignored without feedback.
        if (list != null && list.size() > position && position > -1) {
            DashBoardTrip model = list.get(position);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tripId", model.get_id());
                jsonObject.put("phoneNumber", model.getDriver_phone());
                jsonObject.put("trackingSourceId", model.getTrackingSourceId());
                // The body carries the trip id, phone and tracking source, and the trip id is also
                // passed separately; the outcome arrives in onStopTrackingSucces or
                // onStopTrackingFailure.
                new DashBoardHelper(this, this).stopTracking(jsonObject, model.get_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateEndDate(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);

        final DatePicker datePicker = view.findViewById(R.id.datePicker);
        final TimePicker timePicker = view.findViewById(R.id.timePicker);
        final Button btn_submit = view.findViewById(R.id.btn_submit);
        final LinearLayout linear_pings = view.findViewById(R.id.linear_pings);
        final TextView tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        final TextView tv_allowedCarriers = view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());


        // The sheet starts on the date step, with the pings summary and the time picker hidden and
        // the button labelled "Next".
        linear_pings.setVisibility(View.GONE);
        btn_submit.setText("Next");
        timePicker.setVisibility(View.GONE);

        final Frequency freq;
        // With no frequency the ping count stays 0 through every step.
        if (list.get(position).getFrequency() != null) {
            freq = list.get(position).getFrequency();
        } else {
            freq = null;
        }

        // The 'Z' is matched as a literal, so the fields are read in the device's default zone,
        // and the following +5:30 moves the wall clock; for example, 18:45 becomes 00:15 on the
        // next day, which also advances the day shown.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            Date dt = simpleDateFormat.parse(list.get(position).getTracking_ended_at());
            Calendar cal = Calendar.getInstance();
            cal.setTime(dt);
            // Shift the UTC end time to IST (+5:30)
            cal.add(Calendar.HOUR_OF_DAY, 5);
            cal.add(Calendar.MINUTE, 30);
            final int year = cal.get(Calendar.YEAR);
            final int month = cal.get(Calendar.MONTH);
            final int day = cal.get(Calendar.DAY_OF_MONTH);

            int hour24 = cal.get(Calendar.HOUR_OF_DAY);
            final int min = cal.get(Calendar.MINUTE);

            // Preset so that pressing Next without touching the date still leaves a value to send.
            stringDate = year + "-" + (month + 1) + "-" + day;

            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    stringDate = i + "-" + (i1 + 1) + "-" + i2;
                }
            });
            // Set date picker minimum as current date
            try {
                // One second before now makes today selectable while blocking earlier days.
                datePicker.setMinDate(System.currentTimeMillis() - 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Seconds are fixed at 59, so the end time covers the whole chosen minute.
            stringTime = hour24 + ":" + min + ":59";
            timePicker.setCurrentHour(hour24);
            timePicker.setCurrentMinute(min);

            // A one-element array lets the anonymous listeners below write the count.
            final int[] pings = {0};
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                    stringTime = hour + ":" + minute + ":59";
                    // The frequency's hour and minute are strings and are parsed to integers here.
                    if (freq != null) pings[0] = calCulateNoOfPings(stringDate, Integer.parseInt(freq.getHour()), Integer.parseInt(freq.getMinute()), hour, minute, 59);
                }

            });

            // One button drives three steps: while the date picker is visible it switches to the
            // time picker; while the time picker is visible it computes and shows the ping count
            // and relabels the button "Submit"; when only the summary is visible it sends the
            // update and closes the sheet.
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE) {
                        // Recomputed from the picker's current values, so the count is correct
                        // even if no time-change event fired.
                        if (freq != null) pings[0] = calCulateNoOfPings(stringDate, Integer.parseInt(freq.getHour()), Integer.parseInt(freq.getMinute()), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 59);
                        timePicker.setVisibility(View.GONE);
                        linear_pings.setVisibility(View.VISIBLE);
                        tv_noOfPings.setText(String.valueOf(pings[0]));
                        btn_submit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE && linear_pings.getVisibility() == View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(pings[0]));
                        // Uses the fields, so the last date and time picked in the listeners are
                        // what gets sent.
                        updateDateToList(stringDate, stringTime, pings[0], position);
                        dialog.dismiss();
                    }
                }
            });
        } catch (ParseException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // dialog is assigned after the click listener is built; the listener reads the field when
        // it is clicked, so dismiss reaches this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
        mBehavior.setPeekHeight(1500);
        dialog.show();
    }

    @Override
    public void onDropOffCountClicked(int position) {
        // Rows without location ids open nothing.
        if (list != null && list.size() > position && position > -1) {
            DashBoardTrip model = list.get(position);
            if (model != null && model.getTrip_location_ids() != null)
                showMultiDropOffsDialog(model.getTrip_location_ids());
        }
    }

    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> tripLocationIds) {
        // A local dialog, separate from the dialog field, so closing this sheet does not touch the
        // end-date sheet.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        dialog.setContentView(bottomSheetView);
        RecyclerView recyclerDropOffAddressList = bottomSheetView.findViewById(R.id.recyclerViewList);
        ImageView iv_close = bottomSheetView.findViewById(R.id.iv_close);
        recyclerDropOffAddressList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        MoreDropOffAddressAdapter multiDropOffAddressAdapter = new MoreDropOffAddressAdapter(this, tripLocationIds);
        recyclerDropOffAddressList.setAdapter(multiDropOffAddressAdapter);
        dialog.show();
    }

    /**
     * Builds the end-date update body and sends it; the result arrives in onEndDateUpdateSuccess
     * or onEndDateUpdateFailure.
     */
    private void updateDateToList(String stringDate, String stringTime, int pings, int position) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("endDate", stringDate);
            jsonObject.put("noOfPings", pings);
            // trackingSourceId is set to the trip id here and is later overwritten with
            // getTrackingSourceId once the time parses; phoneNumber is added only when the trip id
            // is non-null.
            if (list != null && list.get(position) != null && list.get(position).getTripId() != null) {
                jsonObject.put("trackingSourceId", list.get(position).getTripId());
            }
            if (list != null && list.get(position) != null && list.get(position).getTripId() != null) {
                jsonObject.put("phoneNumber", list.get(position).getDriver_phone());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat utcTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            // Parsed in the device's default zone, then moved back 5:30; for example, a picked
            // 00:15 gives endHour 18 and endMinute 45 on the previous day, and endTime carries the
            // same instant in the literal-'Z' pattern.
            Date date = format.parse(stringDate + " " + stringTime);

            // Shift the IST time back to UTC (-5:30)
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, -5);
            calendar.add(Calendar.MINUTE, -30);

            Date utcDate = calendar.getTime();
            jsonObject.put("endHour", calendar.get(Calendar.HOUR_OF_DAY));
            jsonObject.put("endMinute", calendar.get(Calendar.MINUTE));

            jsonObject.put("endTime", utcTimeFormat.format(utcDate));
            // Replaces the trip id stored under this key earlier.
            jsonObject.put("trackingSourceId", list.get(position).getTrackingSourceId());

            new DashBoardHelper(this, this).updateEndDate(jsonObject, list.get(position).getTripId());

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the pings that fit between now and the chosen end: the absolute gap in minutes
     * divided by the frequency in minutes, rounded down. For example, a frequency of 1 h 30 m is
     * 90 minutes, and an end 300 minutes away gives 300 / 90 = 3.33, which becomes 3. Because of
     * the absolute value, an end time in the past also yields a positive count.
     */
    private int calCulateNoOfPings(String endingDate, double frequencyHour, double frequencyMin, int hrs, int min, int secs) {
        int pings = 0;
        double frequencyTotal = (frequencyHour * 60) + frequencyMin;

        Date d2 = null;
        Date d1 = null;
        String futureDate = endingDate + " " + hrs + ":" + min + ":" + secs;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d2 = dateFormat.parse(futureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        d1 = new Date();
        long diff = Math.abs(d2.getTime() - d1.getTime());

        // The integer division by 1000 first truncates to whole seconds, then dividing by 60.0
        // keeps fractional minutes.
        double totalMins = diff / 1000 / 60.0;// minutes

        pings = (int) Math.floor(totalMins / frequencyTotal); // here the decimal part will be removed so only integer part will be changed

        Log.d("No of pings", "" + pings);
        return pings;
    }

    /**
     * Compares everything in minutes: the lower bound comes from the parameters and the upper
     * bound from maxHour and maxMin. For example, a maximum of 2 h 0 m is 120 minutes, so a choice
     * of 2 h 10 m (130) shows the maximum toast and returns false. The toast texts quote minHour
     * and minMin, not the parameters.
     */
    private boolean isValidFrequency(int hrs, int min, int hrspreferred, int minpreferred) {
        boolean valid = true;
        int minFreq = (hrspreferred * 60) + minpreferred;
        int maxFreq = (maxHour * 60) + maxMin;
        int frequencySelected = (hrs * 60) + min;

        if (frequencySelected < minFreq || frequencySelected > maxFreq) {
            if (frequencySelected < minFreq) {
                Toast.makeText(PhoneTrackingEndingActivity.this, "Min frequency should be " + minHour + " hour:" + minMin + "mins", Toast.LENGTH_LONG).show();
            } else if (frequencySelected > maxFreq) {
                Toast.makeText(PhoneTrackingEndingActivity.this, "Max frequency should be " + maxHour + " hour:" + maxMin + "mins", Toast.LENGTH_LONG).show();
            }
            valid = false;
        }
        return valid;
    }

    private void showErrorMessage(String errorMessage, String title) {
        // A one-button confirm sheet; hiding cancel leaves Ok as the only action, and it just
        // dismisses.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(bottomSheetView);
        TextView heading = bottomSheetView.findViewById(R.id.tvTitle);
        heading.setText(title);
        TextView message = bottomSheetView.findViewById(R.id.tvMessage);
        message.setText(errorMessage);
        Button button = bottomSheetView.findViewById(R.id.btnSubmit);
        Button button_cancel = bottomSheetView.findViewById(R.id.btnCancel);
        button_cancel.setVisibility(View.GONE);
        button.setText("Ok");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showAlert(String message, boolean isClose) {
        BottomSheetDialog dialog = new BottomSheetDialog(PhoneTrackingEndingActivity.this);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(bottomSheetView);
        TextView heading = bottomSheetView.findViewById(R.id.tvTitle);
        heading.setText(getResources().getString(R.string.info_title));
        TextView messageTv = bottomSheetView.findViewById(R.id.tvMessage);
        messageTv.setText(message);
        Button buttonSubmit = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = bottomSheetView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        buttonSubmit.setText("Ok");
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With isClose, both Ok and the code below call onBackPressed, and the sheet
                // cannot be cancelled by tapping outside.
                if (isClose) {
                    onBackPressed();
                } else {
                    dialog.dismiss();
                }

            }
        });
        if (isClose) {
            onBackPressed();
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.show();
    }

    @Override
    public void onSuccessData(JSONArray jsonArray) {
        list.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each array element is converted back to text and mapped by Gson onto DashBoardTrip.
            list.add(new Gson().fromJson(jsonArray.optJSONObject(i).toString(), DashBoardTrip.class));
        }
        phoneTrackingEndingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailureData(int code, String message) {

    }

    @Override
    public void onUpdateFrequency(int position) {
    }

    private void showTimeSlotFrequencyValues(ArrayList<TimeSlotValue> timeslotFreqList) {
        View view = LayoutInflater.from(this).inflate(R.layout.timeslotfrequencylist, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewList);
        TextView tv_close = view.findViewById(R.id.tv_close);
        recyclerView.setLayoutManager(new LinearLayoutManager(PhoneTrackingEndingActivity.this, RecyclerView.VERTICAL, false));
        // A null list leaves the recycler without an adapter, so the sheet shows empty.
        if (timeslotFreqList != null) {
            TimeSlotFrequencyAdapter adapter = new TimeSlotFrequencyAdapter(this, timeslotFreqList);
            recyclerView.setAdapter(adapter);
        }
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Reassigns the shared dialog field, and tv_close dismisses whatever that field holds when
        // it is tapped.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }


    private void updateFrequency(int position) {

    }
}
