/*
 * Lets the user change which drivers and phone numbers a trip tracks, and how, then sends the
 * edited list to the server. On start it reads the trip from the launching intent, loads frequency
 * limits from stored preferences and asks EditDriverHelper for the trip's drivers; these arrive in
 * onTripDriversSuccess and fill the list that EditDriverParentAdapter shows. Adapter callbacks
 * open bottom sheets that change a phone's frequency or end date, add a phone, or start tracking.
 * Starting tracking runs an HLR carrier lookup and then, depending on the answer, a carrier picker
 * or an end-date sheet. These flows share the fields phoneToStart, dialog, tv_noOfPings,
 * stringDate and stringTime, which each new sheet overwrites. Submit serializes the list with Gson
 * and posts it, and the success callback hands the updated trip back to the caller.
 */
package in.garrinix.track_and_trace.trips.v2.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.AvailableDriversListActivity;
import in.garrinix.track_and_trace.trips.helper.HLRLookUpHelper;
import in.garrinix.track_and_trace.trips.helper.TimeSlotPingsHelper;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.DriverPhones;
import in.garrinix.track_and_trace.trips.model.Frequency;
import in.garrinix.track_and_trace.trips.v2.edit.adapter.EditDriverParentAdapter;
import in.garrinix.track_and_trace.trips.v2.edit.helper.EditDriverHelper;
import in.garrinix.track_and_trace.trips.v2.edit.model.Driver;
import in.garrinix.track_and_trace.trips.v2.edit.model.DriverPhone;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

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
 * Acts as the listener for the row adapter, the time-slot ping lookup, its own buttons, the driver
 * load, add-phone and update requests, and the carrier lookup, so every asynchronous result comes
 * back into the methods of this class.
 */
public class EditDriverActivity extends AppCompatActivity implements EditDriverParentAdapter.DriverEditListener, TimeSlotPingsHelper.TimeSlotPingsListener, View.OnClickListener, EditDriverHelper.EditDriverCallback, HLRLookUpHelper.HLRCallback {

    private static final String TAG = "EditDriverActivity";
    Toolbar toolbar;
    RecyclerView recycleViewDriversList;
    EditDriverParentAdapter editDriverParentAdapter;
    ArrayList<Driver> drivers;
    /**
     * The most recently opened bottom sheet. Each sheet-opening method replaces it, and the submit
     * handlers close their sheet through this field when clicked, so it must point at the sheet
     * that is showing.
     */
    private BottomSheetDialog dialog;
    TextInputEditText et_availableDrivers;
    TextInputLayout til_availaableDrivers;
    Button btnSubmit;
    Button btnCancel;
    /**
     * Number typed in the add-phone sheet, kept until onAddDriverPhoneSuccess, whose callback
     * carries no arguments and reads it from here together with selectedDriverToAddPhone.
     */
    private String newPhoneNumberAdded;
    Trip trip;

    String tripId;
    Driver selectedDriverToAddPhone;
    /**
     * Phone whose tracking is being switched on or off. It is set in onStartTrackClicked and read
     * later by the HLR callback, the carrier picker, startTrack and the boolean overloads of
     * updateEndDate and updateEndDatetoList.
     */
    DriverPhone phoneToStart;
    /**
     * Points at the ping-count view of the end-date sheet opened last, so the asynchronous
     * onTimeSlotPingsSuccess can write its result there.
     */
    TextView tv_noOfPings;
    /**
     * Frequency limits and the preferred frequency, filled by getDefaultFrequency. A pair whose
     * preference is missing stays 0. If both limits are missing, isValidFrequency accepts only 0 h
     * 0 min.
     */
    int minHour=0, minMin=0,maxHour=0,maxMin=0,prefrHour=0,prefrMin=0;
    /**
     * Ids from the last driver pick. They are sent back to the picker so it can show them as
     * already selected.
     */
    ArrayList<String> idStringArrayList = new ArrayList<>();
    /**
     * Drivers returned by the last pick. removeSelectedIdsFromDriversList uses them to take the
     * matching rows out before a new pick is added.
     */
    private ArrayList<AttachedDrivers> attachedDrivers = new ArrayList<>();
    private ArrayList<String> driversIds = new ArrayList<>();
    /**
     * When a stored preference turns this on, starting tracking marks the phone at once, with no
     * end-date sheet.
     */
    boolean continuous_tracking=false;
    /**
     * Date and time strings built by the end-date sheets in the forms year-month-day and
     * hour:minute:59, without zero padding. For example, 9 h 5 min becomes "9:5:59".
     */
    String stringDate="",stringTime="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_driver_activity);
        // All view setup and the first driver load happen in initializeWidgets.
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit Drivers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The trip arrives as the parcelable extra "trip". Without it, trip and tripId stay null,
        // and that null id is what getData passes on.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("trip")) {
                trip = bundle.getParcelable("trip");
            }
        }
        if (trip != null) {
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        // This must run before the Frequency below is built, because it is what fills prefrHour
        // and prefrMin.
        getDefaultFrequency();
        Frequency frequency = new Frequency();
        frequency.setHour(prefrHour);
        frequency.setMinute(prefrMin);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        til_availaableDrivers = findViewById(R.id.til_availaableDrivers);
        et_availableDrivers = findViewById(R.id.et_availableDrivers);
        et_availableDrivers.setOnClickListener(this);
        recycleViewDriversList = findViewById(R.id.recycleViewDriversList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycleViewDriversList.setLayoutManager(linearLayoutManager);
        drivers = new ArrayList<>();
        // The adapter receives this same list object. Later in-place changes to drivers, followed
        // by notifyDataSetChanged, show up without a new adapter. The frequency given here is the
        // preferred default.
        editDriverParentAdapter = new EditDriverParentAdapter(this, drivers, trip, frequency);
        recycleViewDriversList.setAdapter(editDriverParentAdapter);
        editDriverParentAdapter.setDriverEditListener(this);
        editDriverParentAdapter.notifyDataSetChanged();
        // The load is asynchronous. The list stays empty until onTripDriversSuccess or
        // onTripDriversFailed is called.
        getData();
    }

    private void getData() {
        new EditDriverHelper(this, this).getTripDrivers(tripId);
    }

    /**
     * Builds a new Frequency on each call from the preferred hour and minute, so callers never
     * share one instance.
     */
    private Frequency defaultFrequency() {
        Frequency frequency = new Frequency();
        frequency.setHour(prefrHour);
        frequency.setMinute(prefrMin);
        return frequency;
    }
    /**
     * Reads the phone-tracking preferences in two passes. The first pass fills the preferred,
     * minimum and maximum frequency pairs by case-insensitive key, and when a key appears twice
     * the later entry wins. The second pass turns continuous_tracking on at the first entry with
     * that key whose boolean is true. An entry that is false leaves the field as it is. A null
     * preference list or an empty one leaves all fields at their defaults.
     */
    private void getDefaultFrequency(){
        if(PrivateExchange.getPreferencesPhoneTracking()!=null){
            ArrayList<Preferences> preferencesPhoneTracking =PrivateExchange.getPreferencesPhoneTracking();
            if(preferencesPhoneTracking.size()>0) {
                for (int i = 0; i < preferencesPhoneTracking.size(); i++) {
                    Preferences preferences= preferencesPhoneTracking.get(i);
                    if(preferences.getKey().equalsIgnoreCase("frequency")){
                        if(preferences.getValueTime()!=null){
                            TimeValue timeValue = preferences.getValueTime();
                            prefrHour = timeValue.getHours();
                            prefrMin= timeValue.getMinutes();
                        }
                    }
                    if(preferences.getKey().equalsIgnoreCase("minimum_frequency")){
                        if(preferences.getValueTime()!=null){
                            TimeValue timeValue = preferences.getValueTime();
                            minHour = timeValue.getHours();
                            minMin= timeValue.getMinutes();
                        }
                    }
                    if(preferences.getKey().equalsIgnoreCase("maximum_frequency")){
                        if(preferences.getValueTime()!=null){
                            TimeValue timeValue = preferences.getValueTime();
                            maxHour = timeValue.getHours();
                            maxMin= timeValue.getMinutes();
                        }
                    }

                }
                for (int i = 0; i < preferencesPhoneTracking.size(); i++){
                    Preferences preferences = preferencesPhoneTracking.get(i);
                    if(preferences.getKey().equalsIgnoreCase("continuous_tracking")) {
                        if(preferences.isValueBoolean()) {
                            continuous_tracking = true;
                            // Returning here only ends the second pass, because the frequency
                            // pairs were already read in the first.
                            return;
                        }
                    }
                }
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        /*
        Handle Toolbar Home button click
         */
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves like the back key, leaving without setting a result.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddPhoneNumberClicked(int driverPosition) {
        // The size check ignores positions that no longer exist in the list, for example a click
        // on a row just removed.
        if (drivers != null && drivers.size() > driverPosition) {
            Driver driver = drivers.get(driverPosition);
            addPhoneNumber(driver);
        }
    }

    @Override
    public void onEditFrequencyClicked(int driverPosition, int phonePosition) {
        // Frequency can only be edited on trips that do not use slot frequency, and only for a
        // phone already marked to track that has a frequency.
        if (!trip.isIs_slot_frequency()) {
            if (drivers != null && drivers.size() > driverPosition) {
                Driver driver = drivers.get(driverPosition);
                if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                    DriverPhone driverPhone = driver.getPhones().get(phonePosition);
                    if (driverPhone != null) {
                        if (driverPhone.isToTrack()) {
                            Frequency frequency = driverPhone.getFrequency();
                            if (frequency != null) {
                                updateFrequency(frequency, driverPhone);
                            }
                        }
                    }
                }
            }
        }


    }

    @Override
    public void onEditEndDateClicked(int driverPosition, int phonePosition) {
        if (drivers != null && drivers.size() > driverPosition) {
            Driver driver = drivers.get(driverPosition);
            if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                DriverPhone driverPhone = driver.getPhones().get(phonePosition);
                if (driverPhone != null) {
                    // The end date can only be changed for a phone that has a stored end time and
                    // is marked to track. Otherwise the click does nothing.
                    if (driverPhone.getEndTime() != null) {
                        if (driverPhone.isToTrack()) {
                            updateEndDate(driverPhone.getEndTime(), driverPhone);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDriverNameEditClicked(int driverPosition) {

    }

    @Override
    public void onDriverPhoneRemoved(int driverPosition, int phonePosition) {
        if (drivers != null && drivers.size() > driverPosition) {
            Driver driver = drivers.get(driverPosition);
            if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                // This removes the phone from the local list only. The server learns of it when
                // the whole list is submitted. When the driver's last phone goes, the driver row
                // is removed too.
                driver.getPhones().remove(phonePosition);
                if (driver.getPhones().size() == 0) {
                    drivers.remove(driverPosition);
                }
                if (editDriverParentAdapter != null) {
                    editDriverParentAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    public void onStartTrackClicked(int driverPosition, int phonePosition) {
        if (drivers != null && drivers.size() > driverPosition) {
            Driver driver = drivers.get(driverPosition);
            if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                // Kept in a field because the lookup result comes back later in onHLRSuccess.
                phoneToStart = driver.getPhones().get(phonePosition);
                // Works as a toggle. An untracked phone starts the carrier lookup, whose chain
                // ends in startTrack. A tracked phone only has its flag cleared locally.
                if (!phoneToStart.isToTrack()) {
                    getHlrData();
                } else {
                    phoneToStart.setToTrack(false);
                    if (editDriverParentAdapter != null) {
                        editDriverParentAdapter.notifyDataSetChanged();
                    }
                }

            }
        }

    }

    @Override
    public void onEnableClicked(int driverPosition, int phonePosition) {

        if (drivers != null && drivers.size() > driverPosition) {
            Driver driver = drivers.get(driverPosition);
            if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                DriverPhone phone = driver.getPhones().get(phonePosition);
                // Both flags are flipped together. removeInActiveDrivers reads the two flags and
                // decides from them what to send on submit.
                phone.setEnabled(!phone.isEnabled());
                phone.setActive(!phone.isActive());
                if (editDriverParentAdapter != null) {
                    editDriverParentAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Opens a sheet with an hour picker from 0 to 23 and a minute picker in 5-minute steps,
     * starting from the given frequency. The estimated ping count to the phone's end time is shown
     * and redrawn on each change. On Submit the choice is checked against the stored limits, and
     * only a valid choice replaces the phone's frequency and closes the sheet.
     */
    private void updateFrequency(Frequency frequency, DriverPhone driverPhone) {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View view = LayoutInflater.from(this).inflate(R.layout.numberpicker_bottomsheet, null);
        NumberPicker numberPicker_Hour = view.findViewById(R.id.numberPicker_Hour);
        NumberPicker numberPicker_Minute = view.findViewById(R.id.numberPicker_Minute);
        TextView tv_noOfPings= view.findViewById(R.id.tv_noOfPings);
        TextView tv_allowedCarriers= view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        if(driverPhone!=null) {
            tv_noOfPings.setText(String.valueOf(driverPhone.getNoOfPings()));
        }
        numberPicker_Hour.setMinValue(0);
        numberPicker_Hour.setMaxValue(23);
        numberPicker_Hour.setValue(frequency.getHour());
        // The minute picker holds indexes 0 to 11 and displays these strings. An index is turned
        // back into minutes by parsing minValues at that index, so index 3 means 15 minutes.
        final String[] minValues = {"0", "5", "10", "15", "20", "25", "30","35","40","45","50","55"};
        numberPicker_Minute.setMinValue(0);
        numberPicker_Minute.setMaxValue(minValues.length - 1);
        numberPicker_Minute.setDisplayedValues(minValues);
        // Looks for the index whose value equals the current minute. A minute that is not a
        // multiple of 5, such as 7, leaves val at -1, and the picker stays at index 0.
        int val = -1;
        try {
            for (int i = 0; i < minValues.length; i++) {
                if (frequency.getMinute() == Integer.parseInt(minValues[i])) {
                    val = i;
                }
            }
            if (val >= 0 && val <= 11) {
                numberPicker_Minute.setValue(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // calculateNoOfPings below builds its parse string from getEndDate, and setTime is called
        // first whenever that value is null.
        if(driverPhone.getEndDate()==null){
            driverPhone.setTime();
        }
        // A one-element array, because the anonymous listeners below can only capture effectively
        // final locals but still need to update the count.
        int[] pings = {0};
        // The end moment is the phone's end date at its end hour and minute, with seconds fixed at
        // 59.
        pings[0] = calculateNoOfPings(driverPhone.getEndDate(), frequency.getHour(),frequency.getMinute(),driverPhone.getEndHour(),driverPhone.getEndMinute(),59);
        tv_noOfPings.setText(String.valueOf(pings[0]));
        numberPicker_Hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int    hours =  numberPicker_Hour.getValue();
                int      minutes = Integer.parseInt(minValues[numberPicker_Minute.getValue()]);
                pings[0] = calculateNoOfPings(driverPhone.getEndDate(), hours,minutes,driverPhone.getEndHour(),driverPhone.getEndMinute(),59);
                tv_noOfPings.setText(String.valueOf(pings[0]));
            }
        });
        numberPicker_Minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {


                int      hours =  numberPicker_Hour.getValue();
                int   minutes = Integer.parseInt(minValues[numberPicker_Minute.getValue()]);
                pings[0] = calculateNoOfPings(driverPhone.getEndDate(), hours,minutes,driverPhone.getEndHour(),driverPhone.getEndMinute(),59);
                tv_noOfPings.setText(String.valueOf(pings[0]));
            }
        });
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hours =  numberPicker_Hour.getValue();
                int      minutes = Integer.parseInt(minValues[numberPicker_Minute.getValue()]);

                // The minimum comes from the minHour and minMin fields passed in, and the maximum
                // from maxHour and maxMin. When the value is rejected, a toast is shown and the
                // sheet stays open.
                if(isValidFrequency(hours,minutes,minHour,minMin)){
                    // A new Frequency replaces the phone's own. Phones created in
                    // formDriversFromAvailableDrivers share one Frequency instance, so editing
                    // that object in place would change every one of them.
                    Frequency frequency = new Frequency();
                    frequency.setMinute(minutes);
                    frequency.setHour(hours);
                    driverPhone.setFrequency(frequency);
                    if(editDriverParentAdapter!=null){
                        editDriverParentAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            }
        });

        // Stored in the field so that the Submit handler above dismisses this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

    }
    /**
     * Converts everything to minutes and accepts values in the inclusive range from the minimum to
     * the maximum. With a minimum of 0 h 15 and a maximum of 2 h 0, the range is 15 to 120. An
     * entry of 0 h 10 is 10, so the minimum toast appears and the method returns false. An entry
     * of 2 h 5 is 125, so the maximum toast appears.
     */
    private boolean isValidFrequency(int hr,int min,int minHr,int minMin){
        boolean valid=true;
        int minutes = minHr*60;
        int minFreq = minutes+minMin;
        int maximumMin = maxHour*60;
        int maxFreq=maximumMin+maxMin;
        int enteredTime = (hr * 60)+min;
        if(enteredTime>= minFreq && enteredTime<= maxFreq){
            valid=true;
        }else{
            if(enteredTime < minFreq){
                Toast.makeText(this, "Min frequency should be "+minHour+" hour:"+minMin+"mins", Toast.LENGTH_LONG).show();
            }else if(enteredTime > maxFreq ){
                Toast.makeText(this, "Max frequency should be "+maxHour+" hour:"+maxMin+"mins", Toast.LENGTH_LONG).show();
            }
            valid=false;
        }
        return valid;
    }
    /**
     * Estimates how many pings fit between now and an end moment. The frequency becomes minutes.
     * The string "endDate hr:min:sec" is parsed in the device zone, and its absolute distance from
     * now is divided by the frequency and rounded up. With the end 190 minutes away and a 1 h 0
     * frequency, 190/60 = 3.17 gives 4. Because of the absolute value, an end time in the past is
     * counted the same way. A zero frequency divides by zero in double arithmetic and casts to
     * Integer.MAX_VALUE, or to 0 when the distance is also zero.
     */
    private int calculateNoOfPings(String endDate, double frequencyHours, double frequencyMinutes,int hr,int min,int sec) {

        double minutes = frequencyHours * 60;
        double freq = minutes + frequencyMinutes;
        // Parsing is lenient by default, so unpadded fields such as "9:5:59" from the pickers
        // still parse.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endTime = null;
        try {
            endTime = dateFormat.parse(endDate + " " + hr + ":" + min + ":" + sec);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d = new Date();
        long diff = Math.abs(endTime.getTime() - d.getTime());
        long seconds = diff / 1000;
        double minutesToStop = seconds / 60.0;
        int noOfPings = (int) Math.ceil(minutesToStop / freq);
        Log.d("No of pings", noOfPings + "");
        return noOfPings;

    }

    /**
     * Two-step sheet for a phone's end date. The first press of the button leaves the date picker
     * and shows the time picker with a ping count, and relabels the button Submit. The second
     * press stores the result through updateEndDatetoList for this phone. The phone's tracking
     * flag is left as it is.
     */
    private void updateEndDate(String endDate, DriverPhone driverPhone) {
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        LinearLayout linear_pings= view.findViewById(R.id.linear_pings);
        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        linear_pings.setVisibility(View.GONE);
        TextView tv_allowedCarriers= view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        btnSubmit.setText("Next");
        timePicker.setVisibility(View.GONE);
        // A phone without a frequency uses the preferred default for the ping count.
        Frequency frequency = driverPhone.getFrequency()!= null?driverPhone.getFrequency():defaultFrequency();

        // A missing end time defaults to today at 18:29:59.999 in the stored form, which the shift
        // below shows as 23:59.
        if(endDate==null) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String endDateCurrent = simpleDateFormat.format(date);
             endDate = endDateCurrent+"T18:29:59.999Z";
        }else{
            // Only the empty-string test can match here, because equalsIgnoreCase(null) returns
            // false.
            if(endDate.equalsIgnoreCase(null) || (endDate!=null && endDate.equalsIgnoreCase(""))) {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String endDateCurrent = simpleDateFormat.format(date);
                endDate = endDateCurrent+"T18:29:59.999Z";

            }
        }

        // 'Z' is quoted as a literal, so the stored text is read as wall-clock time in the device
        // zone, not as UTC.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",  Locale.getDefault());
        try {
            Date inputDate = inputDateFormat.parse(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            // The date parts are read before the 5 h 30 min shift, and only the time uses the
            // shifted value. A stored 18:29 becomes 23:59 on the same day. A stored 20:00 becomes
            // 01:30, yet the date picker still shows the stored day.
            int year= calendar.get(calendar.YEAR);
            int month= calendar.get(calendar.MONTH);
            int day= calendar.get(calendar.DATE);
            calendar.add(Calendar.HOUR_OF_DAY,5);
            calendar.add(Calendar.MINUTE,30);
            int hr= calendar.get(calendar.HOUR_OF_DAY);
            int min= calendar.get(calendar.MINUTE);
            // Calendar months start at 0, so one is added to get the written month.
            stringDate=year+"-"+(month+1)+"-"+day;
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

                    stringDate= i+"-"+(i1+1)+"-"+i2;
                }
            });
            timePicker.setCurrentHour(hr);
            timePicker.setCurrentMinute(min);
            int[] pings={0};
            // Seconds are always written as 59, matching the 59 passed to the ping count.
            stringTime=hr+":"+min+":59";
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int i, int i1) {

                    stringTime= i+":"+i1+":59";
                    // Trips without slot frequency count pings locally. Slot trips move the chosen
                    // moment back by 5 h 30 min into the stored form and ask the server, and the
                    // answer lands in tv_noOfPings through onTimeSlotPingsSuccess. On the slot
                    // path, pings[0] is not changed.
                    if (!trip.isIs_slot_frequency()) {

                        pings[0] = calculateNoOfPings(stringDate, frequency.getHour(), frequency.getMinute(), i, i1, 59);
                        tv_noOfPings.setText(String.valueOf(pings[0]));
                    } else {

                        try {

                            String dateTime= stringDate+" "+stringTime;
                            SimpleDateFormat dateForm= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateFinal= dateForm.parse(dateTime);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(dateFinal);
                            calendar1.add(Calendar.HOUR,  -5);
                            calendar1.add(Calendar.MINUTE, -30);

                            Date xDateMinus5 = calendar1.getTime();

                            String formattedXDate = inputDateFormat.format(xDateMinus5);

                            getNoOfPingsBasedOnTimeSlot(formattedXDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker visibility serves as the step marker. Date visible means step
                    // one. Date hidden with the time picker and the ping row visible means the
                    // second press commits.
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        // stringTime has the form hour:minute:59, so the first two parts are the
                        // hour and minute for the count.
                        String[] times = stringTime.split(":");
                        if (!trip.isIs_slot_frequency()) {
                            pings[0] = calculateNoOfPings(stringDate, frequency.getHour(), frequency.getMinute(), Integer.parseInt(times[0]), Integer.parseInt(times[1]), 59);
                            linear_pings.setVisibility(View.VISIBLE);
                            tv_noOfPings.setText(String.valueOf(pings[0]));
                        } else {


                            try {

                                String dateTime= stringDate+" "+stringTime;
                                SimpleDateFormat dateForm= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateFinal= dateForm.parse(dateTime);
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTime(dateFinal);
                                calendar1.add(Calendar.HOUR,  -5);
                                calendar1.add(Calendar.MINUTE, -30);

                                Date xDateMinus5 = calendar1.getTime();

                                String formattedXDate = inputDateFormat.format(xDateMinus5);

                                getNoOfPingsBasedOnTimeSlot(formattedXDate);
                                // The ping row is shown only after a successful parse. If parsing
                                // fails, the row stays hidden, no branch matches on the next
                                // press, and the sheet stays open.
                                linear_pings.setVisibility(View.VISIBLE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }


                        }
                        btnSubmit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE
                            && linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings",String.valueOf(pings[0]));
                        updateEndDatetoList(stringDate, stringTime,pings[0],driverPhone);
                        dialog.dismiss();
                    }else if(datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE
                            && linear_pings.getVisibility()==View.VISIBLE){
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings",String.valueOf(pings[0]));
                        updateEndDatetoList(stringDate, stringTime,pings[0],driverPhone);
                        dialog.dismiss();
                    }
                }
            });
        }   catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored in the field after the listeners are set. They read the field only when clicked,
        // and by then it refers to this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // The peek height, in pixels, is raised so the sheet opens taller than its default peek.
        bottomSheetBehavior.setPeekHeight(1500);
        dialog.show();
    }
    /**
     * Commits a picked end moment to the given phone, but only when it lies in the future.
     * Otherwise an alert is shown and nothing changes. The picked date string is kept as endDate.
     * End hour, end minute and endTime are stored shifted back by 5 h 30 min: a pick of 23:59:59
     * stores 18:29 and an endTime at T18:29:59.000Z. A pick of 03:00 stores 21:30 of the day
     * before in endTime, while endDate keeps the picked day.
     */
    private void updateEndDatetoList(String dateString,String timeString,int pings,DriverPhone driverPhone) {
        boolean endTimeAccepted = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            String dateTime = dateString+" "+timeString;
            Date date = formatter.parse(dateTime);
            if (date.compareTo(new Date()) > 0) {
                endTimeAccepted = true;
                driverPhone.setEndDate(dateString);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);
                calendar1.add(Calendar.HOUR_OF_DAY,  -5);
                calendar1.add(Calendar.MINUTE, -30);

                Date xDateMinus5 = calendar1.getTime();
                driverPhone.setEndHour(calendar1.get(Calendar.HOUR_OF_DAY));
                driverPhone.setEndMinute(calendar1.get(Calendar.MINUTE));
                String formattedXDate = inputDateFormat.format(xDateMinus5);
                driverPhone.setEndTime(formattedXDate);
                if (editDriverParentAdapter != null) {
                    editDriverParentAdapter.notifyDataSetChanged();

                }
            } else {
                showAlertForInavlidOperator("Please select valid End time");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(endTimeAccepted){
            // The ping count is saved only when the time was accepted, so a rejected pick keeps
            // the old count.
            driverPhone.setNoOfPings(pings);
        }
    }

    private void getNoOfPingsBasedOnTimeSlot(String date_time){
        // The request is asynchronous, and the count comes back in onTimeSlotPingsSuccess.
        new TimeSlotPingsHelper(this,this).getPings(date_time);
    }

    @Override
    public void onTimeSlotPingsSuccess(String userFrequencySlotsForThatSlot) {
        if(tv_noOfPings!=null){
            // The server's value is shown as given, in whichever end-date sheet set tv_noOfPings
            // last.
            tv_noOfPings.setText(userFrequencySlotsForThatSlot);
        }
    }

    @Override
    public void onTimeSlotPingsFailed(String errMsg) {

    }

    private void updateDriverName(Driver driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity :Driver Name Update ");
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        // The field is prefilled with the driver's current name. A non-empty name is passed to
        // updateName.
        if (driver != null) {
            if (driver.getName() != null) {
                et_name.setText(driver.getName());
            }
        }
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString();
                if (name != null) {
                    if (name.equalsIgnoreCase("")) {
                        et_name.setError("Name required");
                    } else {
                        updateName(driver, name);
                    }
                }
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Builds the update body with firstName set to the new name, an empty lastName, and the trip
     * and driver ids. A missing id becomes an empty string.
     */
    private void updateName(Driver driver, String name) {
        String tripId = "";
        if (trip != null) {
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        String driverId = "";
        if (driver != null) {
            if (driver.get_id() != null) {
                driverId = driver.get_id();
            }
        }
        JSONObject submitObj = new JSONObject();
        try {
            submitObj.put("firstName", name);
            submitObj.put("lastName", "");
            submitObj.put("tripId", tripId);
            submitObj.put("driverId", driverId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the name sheet as a phone entry. It hides the carrier spinner, accepts only digits,
     * caps the input at 10 characters and replaces the hint. ValidationUtils decides validity. An
     * invalid number keeps the sheet open with an error, and a valid one is sent and closes the
     * sheet.
     */
    private void addPhoneNumber(Driver driver) {
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.GONE);
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
        et_name.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameInputLayout.setHint("Phone Number");
        et_name.setHint("");
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        Button btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phonenumber = et_name.getText().toString();
                if (phonenumber != null) {
                    if (phonenumber.equalsIgnoreCase("")) {
                        et_name.setError("Number required");
                    }
                    boolean valid = ValidationUtils.isValidMobileNumber(phonenumber);
                    if (valid) {
                        addPhoneNumberToDriver(driver, phonenumber);
                        dialog.dismiss();
                    } else {
                        et_name.setError("Invalid number");
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    private void addPhoneNumberToDriver(Driver driver, String phonenumber) {

        String tripId = "";
        if (trip != null) {
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        String driverId = "";
        if (driver != null) {
            if (driver.get_id() != null) {
                driverId = driver.get_id();
            }
        }

        JSONObject submitObj = new JSONObject();
        try {
            submitObj.put("phone", phonenumber);
            // The driver and number are stored before the request, because onAddDriverPhoneSuccess
            // receives no arguments and reads them from these fields.
            selectedDriverToAddPhone = driver;
            newPhoneNumberAdded = phonenumber;
            // Only the phone is in the body. The driver id is passed separately.
            new EditDriverHelper(this, this).addPhone(driverId,submitObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_availableDrivers:
                // Drivers added from the previous pick are taken out of the list when the picker
                // returns a new pick, so picking them again does not add duplicates.
                Intent intentAvailableDriversList = new Intent(this, AvailableDriversListActivity.class);
                // The previous pick's ids go to the picker as selectedIdS. The two flags are also
                // sent to it.
                Bundle bundle = new Bundle();
                if (idStringArrayList != null) {
                    bundle.putStringArrayList("selectedIdS", idStringArrayList);
                }
                bundle.putBoolean("withoutVehicle", true);
                bundle.putBoolean("forEdit", true);
                intentAvailableDriversList.putExtras(bundle);
                // Request code 300. onActivityResult only handles a reply that has both request
                // code 300 and result code 300.
                startActivityForResult(intentAvailableDriversList, 300);
                break;
            case R.id.btnCancel:
                // No result is set, so the caller receives the default cancelled result.
                finish();
                break;
            case R.id.btnSubmit:
                submitData();
                break;
        }
    }

    /**
     * For each driver in the previous pick, removes the rows with the same id that were added from
     * a pick, not loaded from the server. Rows loaded from the server, marked as existing, are
     * kept. Then the previous pick is forgotten.
     */
    private void removeSelectedIdsFromDriversList() {
        for (AttachedDrivers attachedDriver : attachedDrivers) {
            String attachedDriver_Id= "";
            if (attachedDriver.get_id() != null) {
                attachedDriver_Id = attachedDriver.get_id();
            }
            for(int driver_index=0; driver_index<drivers.size(); driver_index++){
                Driver driver = drivers.get(driver_index);
                if(driver.get_id() != null && !driver.isExisting()){
                    if(driver.get_id().equalsIgnoreCase(attachedDriver_Id)){
                        drivers.remove(driver_index);
                        // After a removal the next row shifts into the same index. Stepping back
                        // re-checks that index. For example, removing index 2 of 5 moves the old
                        // index 3 to 2.
                        driver_index--;
                    }
                }
            }
        }
        attachedDrivers.clear();
        if (editDriverParentAdapter != null) {
            editDriverParentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 300) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();

                if (bundle.containsKey("driver")) {
                    if (attachedDrivers != null) {
                        // Drivers from the previous pick are taken out of the list first.
                        removeSelectedIdsFromDriversList();
                        attachedDrivers.clear();
                    }
                    // The new pick replaces the old one, and its ids are kept for the next time
                    // the picker opens. Its rows are appended after the existing ones.
                    attachedDrivers  = bundle.getParcelableArrayList("driver");
                    addIdsFromAttachedDrivers();
                    formDriversFromAvailableDrivers(attachedDrivers);
                }
            }
        }
    }


    /**
     * Joins first names with commas and no spaces, for example "A,B", into the picker field.
     */
    private void setDriverName() {
        StringBuilder driverNames = new StringBuilder();
        for (int i = 0; i < attachedDrivers.size(); i++) {
            if (i == 0) {
                driverNames.append(attachedDrivers.get(i).getFirstName());
            } else {
                driverNames.append(",").append(attachedDrivers.get(i).getFirstName());
            }
        }
        et_availableDrivers.setText(String.valueOf(driverNames));
    }

    /**
     * Rebuilds the id list in pick order, so selectedIdS matches the current pick.
     */
    private void addIdsFromAttachedDrivers() {
        if (idStringArrayList.size() > 0) {
            idStringArrayList.clear();
        }
        for (int i = 0; i < attachedDrivers.size(); i++) {
             idStringArrayList.add(i, attachedDrivers.get(i).get_id());
        }
    }

    /**
     * Turns picked drivers into new rows, each with phones not yet tracked. Every phone gets the
     * preferred frequency, an end of today at 23:59, and a ping count computed for a fixed 1-hour
     * frequency up to today 23:59:59. At 20:00 that is 14399 s, or 239.98 min, and dividing by 60
     * and rounding up gives 4. A picked driver with null phones gets no phone list.
     */
    private void formDriversFromAvailableDrivers(ArrayList<AttachedDrivers> driverPhones) {
        if (driverPhones != null && driverPhones.size() > 0) {
            String endDate="";
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String endDateCurrent = simpleDateFormat.format(date);
            endDate = endDateCurrent;
            int[] pings={0};
            pings[0] = calCulateNoOfPings(endDate, 1, 0,23,59,59);
            // One Frequency instance is shared by every phone built in this call.
            Frequency frequency = new Frequency();
            frequency.setHour(prefrHour);
            frequency.setMinute(prefrMin);
            ArrayList<Driver> driversFromList = new ArrayList<>();
            for (int i = 0; i < driverPhones.size(); i++) {
                AttachedDrivers driversObj = driverPhones.get(i);
                if (driversObj != null) {
                    String driverName = driversObj.getName();
                    String driver_Id = driversObj.get_id();
                    Driver driver = new Driver();
                    driver.setName(driverName);
                    driver.set_id(driver_Id);
                    if(driversObj.getPhones()!=null){
                        ArrayList<DriverPhones> driverPhones1 = driversObj.getPhones();
                        ArrayList<DriverPhone> driverPhones2 = new ArrayList<>();
                        for(int j=0;j < driverPhones1.size();j++){
                            DriverPhones driversPhones = driverPhones1.get(j);
                            DriverPhone driverPhone = new DriverPhone();
                            if(driversPhones.getNumber()!=null){
                                driverPhone.setPhoneNumber(driversPhones.getNumber());
                            }
                            if(driversPhones.getCarrier()!=null){
                                driverPhone.setCarrier(driversPhones.getCarrier());
                            }
                            driverPhone.setFrequency(frequency);
                            driverPhone.setEndDate(endDate);
                            // Parsing "23" and "59" gives 23 and 59, so the end is 23:59.
                            driverPhone.setEndHour(Integer.parseInt("23"));
                            driverPhone.setEndMinute(Integer.parseInt("59"));
                            driverPhone.setToTrack(false);
                            driverPhone.setNoOfPings(pings[0]);
                            driverPhones2.add(driverPhone);
                        }
                        driver.setPhones(driverPhones2);
                    }
                    driversFromList.add(driver);
                }
            }

            // Appended, not replaced, so drivers already loaded from the server stay in the list.
            drivers.addAll(driversFromList);

            if (editDriverParentAdapter!= null) {
                editDriverParentAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Performs the same estimate as calculateNoOfPings. This copy is used for new phones and by
     * the end-date sheet that starts tracking.
     */
    private int calCulateNoOfPings(String endDate, double frequencyHours, double frequencyMinutes,int hr,int min,int sec) {

        double minutes = frequencyHours * 60;
        double freq = minutes + frequencyMinutes;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endTime = null;
        try {
            endTime = dateFormat.parse(endDate + " " + hr + ":" + min + ":" + sec);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d = new Date();
        long diff = Math.abs(endTime.getTime() - d.getTime());
        long seconds = diff / 1000;
        double minutesToStop = seconds / 60.0;
        int noOfPings = (int) Math.ceil(minutesToStop / freq);
        Log.d("No of pings", noOfPings + "");
        return noOfPings;

    }


    @Override
    public void onTripDriversSuccess(ArrayList<Driver> driverObjs) {
        // The contents are replaced in place so the adapter keeps the same list reference.
        drivers.clear();
        drivers.addAll(driverObjs);
        editDriverParentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripDriversFailed(int errorCode, String error) {
        // The error is shown in a sheet that does not close the screen.
        showMessage(error, "Error", false);
    }

    @Override
    public void onAddDriverPhoneSuccess() {
        // The new phone only appears after the server accepts it. It gets the same defaults as
        // picked drivers: preferred frequency, an end of today at 23:59, not tracked, and a
        // 1-hour-based ping count.
        if (selectedDriverToAddPhone != null && newPhoneNumberAdded != null) {
            String endDate="";
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String endDateCurrent = simpleDateFormat.format(date);
            endDate = endDateCurrent;
            int[] pings={0};
            pings[0] = calCulateNoOfPings(endDate, 1, 0,23,59,59);
            Frequency frequency = new Frequency();
            frequency.setHour(prefrHour);
            frequency.setMinute(prefrMin);
            DriverPhone newDriverPhone = new DriverPhone();
            newDriverPhone.setPhoneNumber(newPhoneNumberAdded);
            newDriverPhone.setFrequency(frequency);
            newDriverPhone.setEndDate(endDate);
            newDriverPhone.setEndHour(Integer.parseInt("23"));
            newDriverPhone.setEndMinute(Integer.parseInt("59"));
            newDriverPhone.setToTrack(false);
            newDriverPhone.setNoOfPings(pings[0]);
            selectedDriverToAddPhone.getPhones().add(newDriverPhone);
            if (editDriverParentAdapter != null) {
                editDriverParentAdapter.notifyDataSetChanged();
                // Clearing both fields stops a later success from adding the same number again.
                selectedDriverToAddPhone = null;
                newPhoneNumberAdded = null;
            }
        }
    }

    @Override
    public void onUpdateDriversSuccess(Trip tripEdited) {

        if (tripEdited != null) {
            Intent intentResp = new Intent();
            Bundle bundleResp = new Bundle();
            bundleResp.putParcelable("trip", tripEdited);
            intentResp.putExtras(bundleResp);
            // Result code 3 returns the edited trip under "trip". Code 2 means the server sent no
            // trip back.
            setResult(3, intentResp);
            finish();
        } else {
            setResult(2);
            finish();
        }

    }

    private void getHlrData() {
        if (phoneToStart != null) {
            if (phoneToStart.getPhoneNumber() != null) {
                String number = phoneToStart.getPhoneNumber();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phoneNumber", number);
                    // The reply comes back in onHLRSuccess or onHLRFailed, which continue the
                    // start-tracking chain for phoneToStart.
                    new HLRLookUpHelper(this, this).getData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onHLRSuccess(boolean isSuccess, String carrierName) {
        // There are three outcomes. A lookup that succeeds with an allowed carrier stores it and
        // calls startTrack. One that succeeds with a carrier not on the allowed list shows the
        // allowed carriers and leaves the phone untracked. A failed lookup, or a null or empty
        // carrier, asks the user to pick one.
        if (isSuccess) {
            if (carrierName != null) {
                if (!carrierName.equalsIgnoreCase("")) {

                    boolean isValid = DataHelper.isValidCarrier(carrierName);
                    if (isValid) {
                        if (phoneToStart != null) {
                            phoneToStart.setCarrier(carrierName);
                            startTrack();
                        }
                    } else {
                        String cs = DataHelper.getCarriersCommaSeparated();
                        showAlertForInavlidOperator("This number cannot be tracked as it not one of the following carriers \n " + cs);
                    }

                } else {
                    showSelectCarrierBottomSheet();
                }
            } else {
                showSelectCarrierBottomSheet();
            }
        } else {
            showSelectCarrierBottomSheet();
        }
    }

    /**
     * On failure the phone simply stays untracked and no sheet is opened.
     */
    @Override
    public void onHLRFailed(int errorCode, String error) {

    }

    private void showAlertForInavlidOperator(String msg) {
        // Uses its own local sheet, not the dialog field, so showing it does not replace the
        // reference another sheet's handler will dismiss.
        final BottomSheetDialog bottomSheetCarrierDisplay = new BottomSheetDialog(this);
        View viewCarrierDisplay = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetCarrierDisplay.setContentView(viewCarrierDisplay);
        TextView tvTitle = viewCarrierDisplay.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = viewCarrierDisplay.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        Button btnSubmit = viewCarrierDisplay.findViewById(R.id.btnSubmit);
        Button btnCancel = viewCarrierDisplay.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("OK");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetCarrierDisplay.dismiss();
            }
        });


        bottomSheetCarrierDisplay.show();

    }

    private void showSelectCarrierBottomSheet() {

        // The user picks a carrier by hand when the lookup gave none. Submit is refused with a
        // toast while the selection equals the first entry of the array. Otherwise the carrier is
        // stored on phoneToStart and tracking continues.
        String[] carriers = DataHelper.getCarrierStringArray();
        final String[] carriersString = {""};
        View view = LayoutInflater.from(this).inflate(R.layout.select_carrier_bottomsheet, null);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.VISIBLE);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, carriers);
        spinner_carrier.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_carrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                carriersString[0] = carriers[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (carriersString[0].equalsIgnoreCase(carriers[0])) {
                    Toast.makeText(EditDriverActivity.this, "Carrier required", Toast.LENGTH_LONG).show();
                } else {
                    if (phoneToStart != null) {
                        if (phoneToStart.getPhoneNumber() != null) {
                            phoneToStart.setCarrier(carriersString[0]);
                            // The sheet is dismissed before startTrack, because startTrack may
                            // open the end-date sheet and replace the dialog field. Dismissing
                            // afterwards would close the new sheet.
                            dialog.dismiss();
                            startTrack();
                        }
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Continues only when a carrier is set. With continuous tracking the phone is marked at once.
     * Otherwise the end-date sheet opens with isToTrack true, and the flag is set only after a
     * future end time is accepted.
     */
    private void startTrack() {
        if (phoneToStart != null) {
            if (phoneToStart.getCarrier() != null) {
                if (continuous_tracking) {
                    phoneToStart.setToTrack(true);
                    if (editDriverParentAdapter != null) {
                        editDriverParentAdapter.notifyDataSetChanged();
                    }
                } else {
                    updateEndDate(phoneToStart.getEndTime(), true);
                }
            }
        }
    }
    /**
     * Same two-step date-then-time sheet as the overload above, but it targets phoneToStart and
     * commits through updateEndDatetoList with the tracking flag. When the phone has no frequency,
     * the preferred default is stored on the phone here before the count.
     */
    private void updateEndDate(String endDate, boolean isToTrack) {
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        LinearLayout linear_pings= view.findViewById(R.id.linear_pings);
        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        linear_pings.setVisibility(View.GONE);
        TextView tv_allowedCarriers= view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        btnSubmit.setText("Next");
        timePicker.setVisibility(View.GONE);
        Frequency frequency = null;
        if (phoneToStart != null && phoneToStart.getFrequency() != null) {
            frequency = phoneToStart.getFrequency();
        } else {
            frequency = new Frequency();
            frequency.setHour(prefrHour);
            frequency.setMinute(prefrMin);
            phoneToStart.setFrequency(frequency);
        }
        // Copied into a local that is never reassigned, because frequency is reassigned above and
        // so cannot be captured by the listeners.
        Frequency finalFrequency = frequency;

        if(endDate==null) {
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String endDateCurrent = simpleDateFormat.format(date);
            endDate = endDateCurrent+"T18:29:59.999Z";
        }else{
            if(endDate.equalsIgnoreCase(null) || (endDate!=null && endDate.equalsIgnoreCase(""))) {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String endDateCurrent = simpleDateFormat.format(date);
                endDate = endDateCurrent+"T18:29:59.999Z";

            }
        }

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",  Locale.getDefault());
        try {
            Date inputDate = inputDateFormat.parse(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(inputDate);
            int year= calendar.get(calendar.YEAR);
            int month= calendar.get(calendar.MONTH);
            int day= calendar.get(calendar.DATE);
            calendar.add(Calendar.HOUR_OF_DAY,5);
            calendar.add(Calendar.MINUTE,30);
            int hr= calendar.get(calendar.HOUR_OF_DAY);
            int min= calendar.get(calendar.MINUTE);
            // stringDate is reset from the stored end time each time the sheet opens, so a value
            // from an earlier sheet is not reused.
            stringDate=year+"-"+(month+1)+"-"+day;

            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
                    stringDate= i+"-"+(i1+1)+"-"+i2;
                }
            });
            timePicker.setCurrentHour(hr);
            timePicker.setCurrentMinute(min);
            int[] pings={0};
            stringTime=hr+":"+min+":59";
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int i, int i1) {
                    stringTime= i+":"+i1+":59";
                    if (!trip.isIs_slot_frequency()) {

                        pings[0] = calCulateNoOfPings(stringDate, finalFrequency.getHour(),finalFrequency.getMinute(),i,i1,59);
                        tv_noOfPings.setText(String.valueOf(pings[0]));
                    } else {

                        try {

                            String dateTime= stringDate+" "+stringTime;
                            SimpleDateFormat dateForm= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date dateFinal= dateForm.parse(dateTime);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(dateFinal);
                            calendar1.add(Calendar.HOUR,  -5);
                            calendar1.add(Calendar.MINUTE, -30);

                            Date xDateMinus5 = calendar1.getTime();

                            String formattedXDate = inputDateFormat.format(xDateMinus5);
                            getNoOfPingsBasedOnTimeSlot(formattedXDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        String[] times = stringTime.split(":");
                        if (!trip.isIs_slot_frequency()) {
                            pings[0] = calCulateNoOfPings(stringDate, finalFrequency.getHour(),finalFrequency.getMinute(),Integer.parseInt(times[0]),Integer.parseInt(times[1]),59);
                            linear_pings.setVisibility(View.VISIBLE);
                            tv_noOfPings.setText(String.valueOf(pings[0]));
                        } else {

                            try {

                                String dateTime= stringDate+" "+stringTime;
                                SimpleDateFormat dateForm= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dateFinal= dateForm.parse(dateTime);
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTime(dateFinal);
                                calendar1.add(Calendar.HOUR,  -5);
                                calendar1.add(Calendar.MINUTE, -30);

                                Date xDateMinus5 = calendar1.getTime();

                                String formattedXDate = inputDateFormat.format(xDateMinus5);
                                getNoOfPingsBasedOnTimeSlot(formattedXDate);
                                linear_pings.setVisibility(View.VISIBLE);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                        btnSubmit.setText("Submit");

                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE
                            && linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings",String.valueOf(pings[0]));
                        // Passes the tracking flag, which is applied only if the picked time is
                        // accepted.
                        updateEndDatetoList(stringDate, stringTime,pings[0],isToTrack);
                        dialog.dismiss();
                    }else if(datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE
                            && linear_pings.getVisibility()==View.VISIBLE){
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings",String.valueOf(pings[0]));
                        updateEndDatetoList(stringDate, stringTime,pings[0],isToTrack);
                        dialog.dismiss();
                    }
                }
            });
        }   catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        bottomSheetBehavior.setPeekHeight(1500);

        dialog.show();
    }
    /**
     * Same future-time check and 5 h 30 min back-shift as the DriverPhone overload, applied to
     * phoneToStart. It also sets the tracking flag only when the time is accepted, so a past pick
     * leaves the phone untracked.
     */
    private void updateEndDatetoList(String dateString,String timeString,int pings,boolean isToTrack) {
        boolean endTimeAccepted = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            String dateTime = dateString+" "+timeString;
            Date date = formatter.parse(dateTime);
            if (date.compareTo(new Date()) > 0) {
                endTimeAccepted = true;
                phoneToStart.setEndDate(dateString);
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(date);
                calendar1.add(Calendar.HOUR_OF_DAY,  -5);
                calendar1.add(Calendar.MINUTE, -30);

                Date xDateMinus5 = calendar1.getTime();
                phoneToStart.setEndHour(calendar1.get(Calendar.HOUR_OF_DAY));
                phoneToStart.setEndMinute(calendar1.get(Calendar.MINUTE));
                String formattedXDate = inputDateFormat.format(xDateMinus5);
                phoneToStart.setEndTime(formattedXDate);
                if (editDriverParentAdapter != null) {
                    editDriverParentAdapter.notifyDataSetChanged();

                }
            } else {
                showAlertForInavlidOperator("Please select valid End time");
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(endTimeAccepted){
            phoneToStart.setToTrack(isToTrack);
            phoneToStart.setNoOfPings(pings);
            if (editDriverParentAdapter != null) {
                editDriverParentAdapter.notifyDataSetChanged();

            }

        }
    }

    private void submitData() {
        // An empty list sends nothing and the screen stays open.
        if (drivers != null && drivers.size() > 0) {
            // Only the list is copied. The Driver and phone objects are shared, so flag changes
            // made in removeInActiveDrivers also show in the screen's list.
            ArrayList<Driver> finalSubmitObj = new ArrayList<>(drivers);
            removeInActiveDrivers(finalSubmitObj);
            // Only fields marked with Gson's @Expose annotation are written into the JSON.
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(finalSubmitObj);
            try {
                JSONArray jsonArray = new JSONArray(json);
                Log.d(TAG, "submitData: "+jsonArray);
                // On success, onUpdateDriversSuccess closes the screen with the edited trip.
                new EditDriverHelper(this, this).updateDrivers(tripId, jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Drops drivers whose phone list is empty and keeps drivers whose list is null. For the rest
     * it sets phones active before sending. On an existing driver this happens only when the phone
     * is enabled. On a newly picked driver it happens to every inactive phone. An existing
     * driver's phone that is both inactive and disabled is sent as it is.
     */
    private void removeInActiveDrivers(ArrayList<Driver> finalSubmitObj) {

        if (finalSubmitObj != null && finalSubmitObj.size() > 0) {
            // Iterate over a copy so drivers can be removed from the list safely
            for (Driver driver : new ArrayList<>(finalSubmitObj)) {
                if (driver.getPhones() != null) {
                    if (driver.getPhones().size() == 0) {
                        finalSubmitObj.remove(driver);
                    } else {
                        ArrayList<DriverPhone> driverPhones = new ArrayList<>(driver.getPhones());
                        for (DriverPhone driverPhone : driverPhones) {

                            if (driver.isExisting() && !driverPhone.isActive() && !driverPhone.isEnabled()) {
                                // Existing driver, phone inactive and disabled: left unchanged
                            }

                            else if (driver.isExisting() && !driverPhone.isActive() && driverPhone.isEnabled()) {
                                driverPhone.setActive(true);
                            }

                            else if (!driver.isExisting() && !driverPhone.isActive()) {
                                driverPhone.setActive(true);

                            }

                            else if (driver.isExisting() && !driverPhone.isActive() && !driverPhone.isEnabled()) {
                                driverPhone.setActive(false);
                            }
                        }
                        if (driverPhones.size() == 0) {
                            finalSubmitObj.remove(driver);
                        }
                        // The driver gets a new list that holds the same phone objects.
                        driver.setPhones(driverPhones);
                    }

                }
            }
        }
    }

    private void showMessage(String msg, String title, boolean isFinish) {

        // The sheet cannot be dismissed by back or outside touches, only by its Ok button, which
        // also closes the screen when isFinish is true.
        final BottomSheetDialog bottomSheetWiFiSignal = new BottomSheetDialog(this);
        View viewMsg = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetWiFiSignal.setContentView(viewMsg);
        TextView tvTitle = viewMsg.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = viewMsg.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        Button btnSubmit = viewMsg.findViewById(R.id.btnSubmit);
        Button btnCancel = viewMsg.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        bottomSheetWiFiSignal.setCancelable(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetWiFiSignal.dismiss();
                if (isFinish) {
                    finish();
                }
            }
        });


        bottomSheetWiFiSignal.show();

    }

    private void updateFrequencyToList(Frequency frequency, int driverPosition, int phonePosition) {

    }
}
