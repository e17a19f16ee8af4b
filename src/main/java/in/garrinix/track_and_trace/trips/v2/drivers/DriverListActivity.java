/*
 * Shows the drivers and phones attached to one trip and lets the user start or stop tracking per
 * phone, edit names, numbers, end times and frequencies, force a location request, send consent
 * links and add drivers. The trip comes in the launching intent and is fetched again by id through
 * TripByIdDataHelper after each successful change; each fetch rebuilds driversList from the first
 * vehicle's tracking sources, and the shared TripsParentAdapter then redraws. Row taps come back
 * through the DriversCallBack methods, most of which open a bottom sheet held in the shared dialog
 * field and then hand a JSON body to a helper, whose reply arrives in one of the listener
 * overrides. Starting a phone runs a carrier lookup, an optional carrier picker and an end-date
 * sheet before the start request. Two Handler loops run alongside: one polls live updates every 60
 * s and one redraws the rows every 60 s, and onStop halts both.
 */
package in.garrinix.track_and_trace.trips.v2.drivers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.live.v2.TripTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.SelectDriversListActivity;
import in.garrinix.track_and_trace.trips.adapter.AddDriverPhonesAdapter;
import in.garrinix.track_and_trace.trips.adapter.TimeSlotFrequencyAdapter;
import in.garrinix.track_and_trace.trips.helper.AddDriverHelper;
import in.garrinix.track_and_trace.trips.helper.DistRemainingHelper;
import in.garrinix.track_and_trace.trips.helper.GetFreqHelper;
import in.garrinix.track_and_trace.trips.helper.HLRLookUpHelper;
import in.garrinix.track_and_trace.trips.helper.SendConsentHelper;
import in.garrinix.track_and_trace.trips.helper.TimeSlotPingsHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateDriverHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateRemainingDistanceHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.DriverPhones;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;
import in.garrinix.track_and_trace.trips.model.UpdateRemDist;
import in.garrinix.track_and_trace.trips.v2.drivers.adapter.PhonesAdapter;
import in.garrinix.track_and_trace.trips.v2.drivers.adapter.TripsParentAdapter;
import in.garrinix.track_and_trace.trips.v2.drivers.helper.CreateDriversHelper;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Drivers;
import in.garrinix.track_and_trace.trips.v2.drivers.model.Phones;
import in.garrinix.track_and_trace.trips.v2.edit.EditDriverActivity;
import in.garrinix.track_and_trace.trips.v2.helper.TripByIdDataHelper;
import in.garrinix.track_and_trace.trips.v2.model.TrackingSourceIdsNew;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interface of each helper it uses, so every helper is built with this
 * activity as its listener and its reply calls one of the overrides in this class.
 */
public class DriverListActivity extends AppCompatActivity implements TripsParentAdapter.DriversCallBack, UpdateDriverHelper.DriverUpdateCallBack, TripByIdDataHelper.onTripDevices,
        DistRemainingHelper.OnDistRemainingCallBack, AddDriverHelper.AddDriverCallBack, LiveDataHelper.LiveDataCallBack, HLRLookUpHelper.HLRCallback, TimeSlotPingsHelper.TimeSlotPingsListener,
        UpdateTimeSlotFrequencyHelper.TimeSlotListener, UpdateRemainingDistanceHelper.RemainingDistanceListener, GetFreqHelper.FreqCallBack, SendConsentHelper.SendConsentListener, CreateDriversHelper.CreateDriverCallBack {
    private static final String TAG = "DriverListActivity";
    /**
     * Rows shown by driversAdapter; the adapter is given this same list instance, so rebuilds
     * clear and refill it in place instead of replacing it.
     */
    private ArrayList<Drivers> driversList = new ArrayList<>();
    private TripsParentAdapter driversAdapter;
    private ImageView ivnoData;
    private RelativeLayout no_trips_layout;
    private TextView tvNoData;
    private RecyclerView recycleViewDrivers;
    /**
     * Current trip; replaced by each successful fetch by id or by a trip handed back from the edit
     * screen, and read by the request builders for its id.
     */
    private Trip trip;
    /**
     * The sheet the click handlers dismiss; each sheet that assigns it overwrites the previous
     * reference, and handlers read it only when clicked, so they close whichever sheet was
     * assigned last.
     */
    private BottomSheetDialog dialog;
    private ArrayList<Phones> phonesTotalList;
    /**
     * Scratch values written by the date and time pickers: stringDate as year-month-day without
     * zero padding and stringTime as hour:minute:59, later joined and parsed with yyyy-MM-dd
     * HH:mm:ss.
     */
    private String stringTime = "", stringDate = "";
    /**
     * Default, minimum and maximum frequency read from the phone-tracking preferences by
     * getDefaultFrequency; each pair stays 0 when its key is absent.
     */
    int prefrHour = 0;
    int prefrMin = 0;
    int minHour = 0;
    int minMin = 0;
    int maxHour = 0;
    int maxMin = 0;
    private boolean isAddVehEnabled, isTimeSlotEnabled;
    boolean isManualLOcEnabled = false;
    boolean isEditJioFrequency;
    String selectedDriverId = "";
    private  TextView tv_noOfPings;
    /**
     * Phone index inside the driver, recorded when a start is requested.
     */
    int startPosition = -1;
    /**
     * Carrier-specific minimum frequency, 1 h 0 min until getDefaultFrequency overrides it.
     */
    int minHourJIO = 1;
    int minMinJIO = 0;
    /**
     * Serialized with Gson under distanceData by checkandUpdateRemainingDistance; nothing is sent
     * while it is empty.
     */
    ArrayList<UpdateRemDist> updateRemDists = new ArrayList<>();
    boolean flagDistCalculated = false;
    /**
     * Channel chosen in the consent sheet; it starts as "sms" and keeps the last choice from one
     * sheet to the next.
     */
    private String sendType = "sms";
    private RecyclerView recyclerViewDriversList;
    private MenuItem addDriverMenu;
    /**
     * Body for attaching an existing driver, of the form {"phoneNumbers": [...]}, rebuilt by
     * showDriverPhonesList; it stays null until a driver has been picked.
     */
    private JSONObject addDriverjsonObject;
    String enrollmentType = "";
    /**
     * handler drives the live-update poll; handler1 drives the row redraw loop.
     */
    private Handler handler;
    private Handler handler1;
    /**
     * isLiveStopped is set in onStop so a late live reply does not queue another poll;
     * isLiveInFlight marks a live request whose reply has not arrived yet, so onStart does not
     * issue a second one.
     */
    private boolean isLiveStopped = false;
    private boolean isLiveInFlight = false;
    StorageUtils storageUtils;
    /**
     * Driver and phone being started, kept across the asynchronous carrier lookup and the carrier
     * and end-date sheets until the start request is built.
     */
    Drivers driverToStart;
    Phones phoneToStart;
    SwitchCompat switch_timeSlot;
    RelativeLayout relative_timeSlotAction;
    String createdName="";
    TripTrackingLive simTrackingLive;
    ArrayList<Phones> createdList;
    /**
     * Driver id and number of the last phone sent by addPhoneNumberToDriver.
     */
    String freqToUpdateDriverId;
    String freqToUpdatePhoneNUmber;
    String freqToUpdateTripId;
    boolean toupdateFreq = false;
    boolean toUpdateFreqNumber = false;
    /**
     * Driver field of the add-driver sheet, kept in a field so onActivityResult can write the
     * picked driver's name into it.
     */
    EditText et_drivers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drivers_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Drivers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageUtils = new StorageUtils(this);
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        // Preference flags are read before the views are bound, so intializeViews already knows
        // whether the time-slot row may show.
        chkEnabledForms();
        Intent intent = getIntent();
        // Fills the frequency defaults and limits before any sheet or validation reads them.
        getDefaultFrequency();
        Bundle bundle = intent.getBundleExtra("bundle");
        // Without a bundle the views are not bound and no trip is fetched; the live poll below
        // still starts.
        if (bundle != null) {
            getValuesFromBundle(bundle);
            intializeViews();
        }
        // Starts the live-update cycle; each reply schedules the next call 60 s later through
        // executeHandler.
        callLiveUpdates();
        simTrackingLive = new TripTrackingLive(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already builds this object, so the check only matters when it is null;
        // startLive runs on every resume and onStop calls stopLive.
        if(simTrackingLive == null){
            simTrackingLive = new TripTrackingLive(this);
        }
        simTrackingLive.startLive();
    }

    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }
    }

    private void intializeViews() {
        ivnoData = (ImageView) findViewById(R.id.ivNoTrips);
        tvNoData = (TextView) findViewById(R.id.tvErrorMessage);
        no_trips_layout = (RelativeLayout) findViewById(R.id.no_trips_layout);
        recycleViewDrivers = findViewById(R.id.recycleViewDrivers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycleViewDrivers.setLayoutManager(linearLayoutManager);
        relative_timeSlotAction = findViewById(R.id.relative_timeSlotAction);
        switch_timeSlot = findViewById(R.id.switch_timeSlot);
        // The handler reads the state the switch has just toggled to and sends it to the server;
        // the switch is set again from the trip when the refetch after success reaches
        // formDriversList.
        switch_timeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = switch_timeSlot.isChecked();
                switch_timeSlot.setChecked(checked);
               onTimeSlotChecked(checked);
            }
        });

        // A finished trip hides the time-slot row whatever the preference says; otherwise the
        // enable_time_slot_frequency flag decides.
        if (trip!=null && trip.getStatus()!=null && trip.getStatus().equalsIgnoreCase("Finished")){
            relative_timeSlotAction.setVisibility(View.GONE);
        }else {
            relative_timeSlotAction.setVisibility(isTimeSlotEnabled ? View.VISIBLE : View.GONE);
        }
        // Rows are built only when the fetched trip reaches onTripByIdSuccess.
        getData();
    }

    private void formDriversList() {
        if (trip != null) {
            // The menu may be created before or after the trip arrives, so visibility is set both
            // here and in onCreateOptionsMenu: hidden for a trip whose status is Finished, shown
            // for any other status and for a trip without status.
            if (addDriverMenu!=null) {
                if (trip!=null){
                    if (trip.getStatus()!=null){
                        if (trip.getStatus().equalsIgnoreCase("Finished")){
                            if (addDriverMenu!=null) {
                                addDriverMenu.setVisible(false);
                            }
                        }else{
                            if (addDriverMenu!=null) {
                                addDriverMenu.setVisible(true);
                            }
                        }
                    }else{
                        if (addDriverMenu!=null) {
                            addDriverMenu.setVisible(true);
                        }
                    }
                }else{
                    if (addDriverMenu!=null) {
                        addDriverMenu.setVisible(false);
                    }
                }
            }
            // The switch mirrors the server's is_slot_frequency on every rebuild, replacing
            // whatever the user toggled locally.
            switch_timeSlot.setChecked(trip.isIs_slot_frequency());
            formDriversFromNewTrackSourceId();
            // Runs after the rows are built so showActions can hide the menu item and time-slot
            // row again for trips that have no actions and end automatically.
            showActions();
        }
    }

    /**
     * Keeps the first of each set of elements that equals and hashCode treat as equal, in original
     * order, by passing the list through a LinkedHashSet. The argument itself is cleared and
     * refilled and is also the return value, so callers holding it see the change.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        Set<T> set = new LinkedHashSet<>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    private void formDriversFromTrackingSources() {

    }

    private void formDriversFromNewTrackSourceId() {
        // Only the first vehicle is read; a trip without vehicles or without sources leaves
        // driversList and the adapter as they were.
        if (trip != null && trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
            TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
            if (tripVehicles.getTracking_source_ids() != null && tripVehicles.getTracking_source_ids().size() > 0) {
                ArrayList<TrackingSourceIdsNew> trackingSourceIds = tripVehicles.getTracking_source_ids();
                if (trackingSourceIds != null && trackingSourceIds.size() > 0) {
                    LinkedHashSet<String> idsList = new LinkedHashSet<>();
                    ArrayList<Drivers> driversList1 = new ArrayList<>();
                    // First pass: one Drivers entry per accepted source, with the id taken from
                    // company_driver_id when present and from the source's own _id otherwise, plus
                    // its display name and mode.
                    for (int i = 0; i < trackingSourceIds.size(); i++) {
                        TrackingSourceIdsNew trackingSourceIds1 = trackingSourceIds.get(i);
                        if (checkIfDriverAppStatusAccepted(trackingSourceIds1)) {
                            Drivers drivers = new Drivers();
                            if (trackingSourceIds1.getCompany_driver_id() != null) {
                                idsList.add(trackingSourceIds1.getCompany_driver_id());
                                drivers.set_id(trackingSourceIds1.getCompany_driver_id());
                            } else if (trackingSourceIds1.get_id() != null) {
                                idsList.add(trackingSourceIds1.get_id());
                                drivers.set_id(trackingSourceIds1.get_id());
                            }
                            if (trackingSourceIds1.getDisplay_name() != null) {
                                drivers.setName(trackingSourceIds1.getDisplay_name());
                            }
                            if (trackingSourceIds1.getMode() != null) {
                                drivers.setMode(trackingSourceIds1.getMode());
                            }
                            driversList1.add(drivers);
                        }
                    }
                    // Whether sources of the same driver collapse into one entry here depends on
                    // how Drivers defines equality.
                    ArrayList<Drivers> finalList = removeDuplicates(driversList1);
                    if (finalList != null && finalList.size() > 0) {
                        // Second pass: each driver entry collects, in source order, every accepted
                        // source whose company_driver_id or own _id equals its id, ignoring case.
                        // Example: sources A and B both carrying company driver id d1 give a d1
                        // entry whose phones are A then B.
                        for (int i = 0; i < finalList.size(); i++) {
                            Drivers drivers = finalList.get(i);
                            if (drivers != null) {
                                String driveId = drivers.get_id();
                                ArrayList<Phones> phonesList = new ArrayList<>();
                                for (int j = 0; j < trackingSourceIds.size(); j++) {
                                    TrackingSourceIdsNew trackingSourceIds1 = trackingSourceIds.get(j);
                                    if (checkIfDriverAppStatusAccepted(trackingSourceIds1)) {
                                        if ((trackingSourceIds1.getCompany_driver_id() != null && trackingSourceIds1.getCompany_driver_id().equalsIgnoreCase(driveId)) || (trackingSourceIds1.get_id() != null && trackingSourceIds1.get_id().equalsIgnoreCase(driveId))) {
                                            Phones phones = new Phones();
                                            phones = setPhoneDataFromTrackingSrcId(phones, trackingSourceIds1);
                                            if (phones != null) {
                                                phonesList.add(phones);
                                            }
                                        }
                                    }
                                }
                                drivers.setPhones(phonesList);
                            }
                        }
                    }
                    // Refilled in place because the adapter holds this exact list.
                    driversList.clear();
                    driversList.addAll(finalList);
                    // The adapter is created only on the first rebuild, so the manual-location and
                    // edit-frequency flags it receives are the ones read during onCreate; later
                    // rebuilds only pass the new trip and notify.
                    if (driversAdapter == null) {
                        driversAdapter = new TripsParentAdapter(this, driversList, trip, isManualLOcEnabled, isEditJioFrequency);
                        recycleViewDrivers.setAdapter(driversAdapter);
                        driversAdapter.setDriversCallBack(this);
                    }
                    driversAdapter.setTrip(trip);
                    driversAdapter.notifyDataSetChanged();
                    // Switches the empty-state placeholder against the rebuilt list.
                    showNoData();
                    // Every rebuild restarts the 60 s redraw loop.
                    refreshHandler();
                }
            }
        }
    }

    /**
     * A source in "Driver" mode (any case) counts only when a driver status is present. Every
     * other mode, no mode, and a null source, pass.
     */
    private boolean checkIfDriverAppStatusAccepted(TrackingSourceIdsNew trackingSourceIds1) {
        if (trackingSourceIds1 != null&&"Driver".equalsIgnoreCase(trackingSourceIds1.getMode())) {
            if (trackingSourceIds1.getDriver_status()!=null){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    private void showActions() {
        if (trip!=null){
            // Hides the menu item and the time-slot row only when the trip has both no_actions and
            // auto_end set; nothing here shows them again.
            if (trip.isNo_actions()){
                if (trip.isAuto_end()){
                    if (addDriverMenu!=null){
                        addDriverMenu.setVisible(false);
                    }
                    relative_timeSlotAction.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Copies a tracking source's fields onto the given Phones and returns that same object; null
     * fields are skipped, so whatever the Phones already held stays.
     */
    private Phones setPhoneDataFromTrackingSrcId(Phones phones, TrackingSourceIdsNew trackingSourceIds1) {
        if (trackingSourceIds1.get_id() != null) {
            phones.set_id(trackingSourceIds1.get_id());
        }
        if (trackingSourceIds1.getUnique_id() != null) {
            phones.setPhoneNumber(trackingSourceIds1.getUnique_id());
        }
        // The remaining distance is stored as a number only for a non-empty string; a non-numeric
        // string throws NumberFormatException out of the rebuild.
        if (trackingSourceIds1.getDistance_remaining() != null&&!trackingSourceIds1.getDistance_remaining().equals("")) {
            phones.setRemainingDistance(Double.parseDouble(trackingSourceIds1.getDistance_remaining()));
        }
        // The planned count becomes a string, so 24 becomes "24", which onPingsClick parses back.
        phones.setNoOfPings(trackingSourceIds1.getPings_planned() + "");
        phones.setPingsUsed(trackingSourceIds1.getPings_used());
        if (trackingSourceIds1.getTracking_started_at() != null) {
            phones.setStartTime(trackingSourceIds1.getTracking_started_at());
        }
        if (trackingSourceIds1.getTracking_ended_at() != null) {
            phones.setEndTime(trackingSourceIds1.getTracking_ended_at());
        }
        if (trackingSourceIds1.getLatest_location_id() != null) {
            phones.setLatest_location_id(trackingSourceIds1.getLatest_location_id());
        }
        if (trackingSourceIds1.getStatus() != null) {
            phones.setStatus(trackingSourceIds1.getStatus());
        }
        phones.setToTrack(trackingSourceIds1.isToTrack());
        if (trackingSourceIds1.getMode() != null) {
            phones.setMode(trackingSourceIds1.getMode());
        }
        // Continuous tracking is only ever copied when true; a false source leaves the new Phones
        // at its default.
        if (trackingSourceIds1.isIs_continuous_tracking()) {
            phones.setContinuousTracking(trackingSourceIds1.isIs_continuous_tracking());
        }
        if (trackingSourceIds1.getNext_request_time() != null) {
            phones.setNextRequestTime(trackingSourceIds1.getNext_request_time());
        }
        if (trackingSourceIds1.getError_time() != null) {
            phones.setErrorTime(trackingSourceIds1.getError_time());
        }
        if (trackingSourceIds1.getFrequency() != null) {
            phones.setFrequency(trackingSourceIds1.getFrequency());
        }
        if (trackingSourceIds1.getConsent() != null) {
            phones.setConsent(trackingSourceIds1.getConsent());
        }
        if (trackingSourceIds1.getCarrier() != null) {
            phones.setCarrier(trackingSourceIds1.getCarrier());
        }
        if (trackingSourceIds1.getReason_for_finish() != null) {
            phones.setReasonForFinish(trackingSourceIds1.getReason_for_finish());
        }
        if (trackingSourceIds1.getAllowed_at() != null) {
            phones.setAllowedAt(trackingSourceIds1.getAllowed_at());
        }
        if (trackingSourceIds1.getProcess_initiated_at() != null) {
            phones.setProcessInitiatedAt(trackingSourceIds1.getProcess_initiated_at());
        }
        if (trackingSourceIds1.getPending_at() != null) {
            phones.setPendingAt(trackingSourceIds1.getPending_at());
        }
        if (trackingSourceIds1.getConsent_details() != null) {
            phones.setConsentDetails(trackingSourceIds1.getConsent_details());
        }
        if (trackingSourceIds1.getWhatsapp_consent_link_status() != null) {
            phones.setWhatsAppConsentLinkStatus(trackingSourceIds1.getWhatsapp_consent_link_status());
        }
        if (trackingSourceIds1.getSlot_frequency() != null) {
            phones.setSlotFrequency(trackingSourceIds1.getSlot_frequency());
        }
        return phones;
    }

    private Phones setPhoneDataFromTrackingSrcId(Phones phones, TrackSourceIds trackSourceIds) {
        return phones;
    }

    @Override
    public void onStartTripClick(int position, Drivers drivers, boolean isStart) {
        // Here position is the phone's index inside the tapped driver, resolved through getPhones;
        // it may return null.
        Phones tobeStartedPhones = getPhones(drivers, position);
        // isStart true means the phone is being tracked, so the tap stops it. Otherwise the phone
        // and driver are parked in fields and the carrier lookup begins the start chain:
        // onHLRSuccess, an optional carrier sheet, startTrack(), the end-date sheet for
        // non-continuous phones, then the start request.
        if (!isStart) {
            phoneToStart = tobeStartedPhones;
            startPosition = position;
            driverToStart = drivers;
            getHlrData();
        } else {
            stopTrip(tobeStartedPhones);
        }
    }

    private void showJioAlert(String message, Phones phones, Drivers drivers) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Ok");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("Cancel");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Ok skips the carrier lookup and the end-date sheet and sends the start request
                // with whatever end time and frequency the phone already holds.
                startTrack(phones, drivers);

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onEndTimeUpdate(int position, Drivers drivers) {
        // Opens the end-date sheet for the tapped phone; its submit is sent by updateDateToList.
        updateEndDate(getPhones(drivers, position));
    }

    @Override
    public void onFrequencyUpdate(int position, Drivers drivers) {
        if (trip != null) {
            Phones phones = getPhones(drivers, position);
            // Per-phone slots are shown only when the trip is in slot mode and the phone has a
            // slot list; otherwise the time_slot_frequency preference list is shown.
            if (trip.isIs_slot_frequency()&&phones.getSlotFrequency()!=null){
                showTimeSlotFrequencyValues(phones.getSlotFrequency());
            }else{showTimeSlotFrequencyValues();
            }
        }
    }

    private void showTimeSlotFrequencyValues() {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View view = LayoutInflater.from(this).inflate(R.layout.timeslotfrequencylist,null);
        RecyclerView recyclerViewList = view.findViewById(R.id.recyclerViewList);
        TextView tvcancel = view.findViewById(R.id.tv_close);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    // The first time_slot_frequency entry with values is used and the scan stops;
                    // without one the sheet opens with an empty list.
                    if (preferences.getKey().equalsIgnoreCase("time_slot_frequency") && preferences.getTimeSlotValues() != null) {
                        ArrayList<TimeSlotValue> timeSlotValuesArray = preferences.getTimeSlotValues();
                        if (timeSlotValuesArray != null) {
                            TimeSlotFrequencyAdapter timeSlotFrequencyAdapter = new TimeSlotFrequencyAdapter(this,timeSlotValuesArray);
                            recyclerViewList.setAdapter(timeSlotFrequencyAdapter);
                        }
                        break;
                    }
                }
            }
        }
        // The close handler reads the dialog field when clicked, and that field is assigned this
        // sheet just below.
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }
    private void showTimeSlotFrequencyValues(ArrayList<TimeSlotValue> slotFrequency) {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View view = LayoutInflater.from(this).inflate(R.layout.timeslotfrequencylist,null);
        RecyclerView recyclerViewList = view.findViewById(R.id.recyclerViewList);
        TextView tvcancel = view.findViewById(R.id.tv_close);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
            // A null slot list leaves the recycler without an adapter, so the sheet opens empty.
            if (slotFrequency != null) {
                TimeSlotFrequencyAdapter timeSlotFrequencyAdapter = new TimeSlotFrequencyAdapter(this,slotFrequency);
                recyclerViewList.setAdapter(timeSlotFrequencyAdapter);
                }
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }


    @Override
    public void onNameEdit(int position) {
        // In this callback position indexes driversList; a position past the end does nothing.
        if (driversList != null && driversList.size() > position) {
            Drivers drivers = driversList.get(position);
            String phoneNUmber = "";
            if (drivers.getPhones() != null) {
                ArrayList<Phones> phoneslist = drivers.getPhones();
                if (phoneslist.size() > 0) {
                    // The first phone's number, or "" when the driver has none, is passed on;
                    // updateName sends only the name, trip id and driver id.
                    Phones phones = phoneslist.get(0);
                    if (phones.getPhoneNumber() != null) {
                        phoneNUmber = phones.getPhoneNumber();
                    }
                }
            }
            updateDriverName(drivers, phoneNUmber,"");
        }
    }

    @Override
    public void onNumberAdded(int position) {

        PrivateExchange.getmInstance().logCustom("DriverListActivity : Number Added");
        if (driversList != null && driversList.size() > position) {
            Drivers drivers = driversList.get(position);
            Phones phones = getPhones(drivers, position);
            String driverPhoneNUmber = "";
            if (phones != null && phones.getPhoneNumber() != null) {
                driverPhoneNUmber = phones.getPhoneNumber();
            } else {
                driverPhoneNUmber = null;
            }
            // The sheet opens empty and the typed number goes out through addPhoneNumberToDriver.
            addPhoneNumber(drivers, driverPhoneNUmber);
        }
    }

    @Override
    public void onEditPhoneNumber(int position, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Edit Number ");

      Phones phones = getPhones(drivers, position);
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
        et_name.setHint("");
        TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameInputLayout.setHint("Phone Number*");
        // Input is capped at 10 characters; ValidationUtils decides what counts as a valid mobile
        // number.
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.GONE);
        if (drivers != null && drivers.getName() != null) {
            et_name.setText(phones.getPhoneNumber());
        }
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_name.getText().toString();
                if (number != null) {
                    if (number.equalsIgnoreCase("")) {
                        et_name.setError("Number required");
                    } else if (ValidationUtils.isValidMobileNumber(number)) {

                     if (drivers != null) {
                        // The old number goes out under number and the typed one under
                        // updateNumber.
                        updateDriverNumber(drivers,phones.getPhoneNumber(), number);
                    }
                    dialog.dismiss();
                } else {
                    et_name.setError("Invalid Phone Number");
                }
                }
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onLocationSync(int position, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Location Sync");
        Phones phones = getPhones(drivers, position);
        // checkTimeForSync applies the waiting rules before the force-location prompt is offered.
        checkTimeForSync(phones);
    }

    @Override
    public void onAlertClick(int position, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Alerts Clicked ");
        Phones phones = getPhones(drivers, position);
        // Only one carrier name, compared ignoring case, gets the info message; any other carrier,
        // and a phone with no carrier, gets no response.
        if (phones != null&&phones.getCarrier()!=null) {
            if (phones.getCarrier().equalsIgnoreCase("jio")){
                showJioAlert("Force Updating location is not available for Jio numbers");
            }
        }
    }

    @Override
    public void onPingsClick(int position, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Pings Clicked ");
        Phones phones = getPhones(drivers, position);
        // The summary shows only for phones currently being tracked.
        if (phones != null && phones.isToTrack()) {
            String noOfPings = phones.getNoOfPings();
            int pingsCount = 0;
            int pingsUsed = phones.getPingsUsed();
            if (noOfPings != null && !noOfPings.equalsIgnoreCase("")) {
                pingsCount = Integer.parseInt(noOfPings);
            }
            // Remaining pings are planned minus used as an absolute value: planned "24" with 10
            // used gives 14; an empty planned value counts as 0, so 0 planned with 3 used shows 3.
            pingsCount = Math.abs(pingsCount - pingsUsed);
            String convertedEndDate = "";
            if (phones.getEndTime() != null) {
                try {
                    Date date = DateTimeUtils.parseDate(phones.getEndTime());
                    // The end time is formatted in the device's default zone and locale. A parse
                    // failure leaves it empty.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy hh:mm a");
                    convertedEndDate = sdf1.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Builds the interval text, skipping parts that are null, empty or "0": hour "2" and
            // minute "30" give "2 hrs:30 mins", hour "0" and minute "45" give "45 mins", and hour
            // "1" alone gives "1 hrs".
            String frequencyString = "";
            if (phones.getFrequency() != null) {
                Frequency frequency = phones.getFrequency();
                if (frequency != null) {
                    if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("") && !frequency.getHour().equalsIgnoreCase("0")) {
                        frequencyString = frequency.getHour()+" hrs";
                    }
                    if (frequencyString.length() > 0) {
                        if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") && !frequency.getMinute().equalsIgnoreCase("0")) {
                            frequencyString += ":" + frequency.getMinute()+" mins";
                        }
                    } else {
                        if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") && !frequency.getMinute().equalsIgnoreCase("0")) {
                            frequencyString = frequency.getMinute() + " mins";
                        }
                    }
                }
            }
            showPingsAlert(pingsCount, convertedEndDate, frequencyString);
        }
    }

    @Override
    public void onReasonForFinishClick(int position, Drivers drivers, boolean isAlert) {
        Phones phones = getPhones(drivers, position);
        // A missing or empty reason opens nothing; a present one appears in the info sheet that
        // only Ok can close.
        if (phones != null && phones.getReasonForFinish() != null && !phones.getReasonForFinish().equalsIgnoreCase("")) {
            showJioAlert(phones.getReasonForFinish());
        }
    }

    @Override
    public void onConsentLinkClicked(int position, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Pings Clicked ");
        Phones phones = getPhones(drivers, position);
        if (phones.getPhoneNumber()!=null){
            showConsentLinkDialog(phones.getPhoneNumber());
        }

    }

    private void showConsentLinkDialog(String phoneNumber) {

        final JSONObject jsonObject = new JSONObject();
        // tripId and phoneNumber are put in only when the trip has an id; otherwise the body lacks
        // both.
        if(trip!=null){
            if (trip.get_id()!=null){
                String tripNumber = trip.get_id();
                try {
                    jsonObject.put("tripId",tripNumber);
                    jsonObject.put("phoneNumber",phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.share_consent_bottomdialog, null);
        dialog.setContentView(view);

        LinearLayout linear_sms = view.findViewById(R.id.linear_sms);
        LinearLayout linear_whatsApp = view.findViewById(R.id.linear_whatsApp);
        LinearLayout linear_email = view.findViewById(R.id.linear_email);
        LinearLayout linear_emailLayout = view.findViewById(R.id.linear_emailLayout);

        Button btn_submit = view.findViewById(R.id.btn_submit);
        EditText et_email = view.findViewById(R.id.et_email);

        // The email field stays hidden until the email option is tapped.
        linear_emailLayout.setVisibility(View.GONE);

        // Email only reveals the address field and records the type; the request waits for submit.
        linear_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "mail";
                linear_emailLayout.setVisibility(View.VISIBLE);
                try {
                    jsonObject.put("sendType",sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The text-message option, like the option after it, sends at once with its own sendType
        // and closes the sheet.
        linear_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "sms";
                try {
                    jsonObject.put("sendType",sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendConsentLink(jsonObject);
                linear_emailLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        linear_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "whatsApp";
                try {
                    jsonObject.put("sendType",sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendConsentLink(jsonObject);
                linear_emailLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
        // Submit sends only a valid address; sendType then holds the last option tapped, which is
        // "mail" whenever the address field was revealed by the email option.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailAddress = et_email.getText().toString();
                if (ValidationUtils.isValidEmailId(emailAddress)){
                    try {
                        jsonObject.put("sendType",sendType);
                        jsonObject.put("emailAddress",emailAddress);
                        sendConsentLink(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }else{et_email.setError("Invalid E-mail");}
            }
        });

        dialog.show();
    }

    private void sendConsentLink(JSONObject jsonObject) {
        // Logs and posts the body; both outcomes come back as a message shown by
        // onSendConsentSuccess or onSendConsentFailed.
        Log.d("json",jsonObject.toString());
        SendConsentHelper sendConsentHelper = new SendConsentHelper(DriverListActivity.this,this);
        sendConsentHelper.SendConsent(jsonObject);
    }

    private void showPingsAlert(int pingsCount, String endDate, String frequencyString) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Shown Pings Alert");
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(pingsCount + " pings expected in total based on the frequency preferences set and stop date and time "
                + endDate);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        // The cancel button is hidden, so Ok is the only button on this sheet.
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    private void showJioAlert(String message) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Shown JIO Alert");
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Ok");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // Back presses and outside taps are ignored, so only Ok closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void checkTimeForSync(Phones phones) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (phones != null) {
            // A recorded error time imposes a 5-minute wait from that time; otherwise the latest
            // location's created time imposes 1 minute; a phone with neither may be queried at
            // once. Example: error at 10:00 and now 10:03 is before 10:05, so the five-minute
            // notice shows; at 10:05 or later the prompt shows.
            if (phones.getErrorTime()!=null){
                String errorTime = phones.getErrorTime();
                try {
                    Date date = DateTimeUtils.parseDate(errorTime);
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.setTime(date);
                    calendar1.add(Calendar.MINUTE, 5);
                    Date scheduledTime = calendar1.getTime();
                    Date currentDate = new Date();
                    int compare = currentDate.compareTo(scheduledTime);
                    if (compare >= 0) {
                        showLocSyncAlert(phones);
                    } else {
                        showSyncError(5);
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, so the tap then shows nothing.
                    e.printStackTrace();
                }
            }else {
                if (phones.getLatest_location_id() != null && phones.getLatest_location_id().getCreated() != null) {
                    String createdTime = phones.getLatest_location_id().getCreated();
                    try {
                        Date date = DateTimeUtils.parseDate(createdTime);
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(date);
                        calendar1.add(Calendar.MINUTE, 1);
                        Date scheduledTime = calendar1.getTime();
                        Date currentDate = new Date();
                        int compare = currentDate.compareTo(scheduledTime);
                        if (compare >= 0) {
                            showLocSyncAlert(phones);
                        } else {
                            showSyncError(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showLocSyncAlert(phones);
                }
            }
        }
    }

    private void showSyncError(int time) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Sync Error ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please Wait");
        // Any value other than 1 gets the five-minute text.
        if (time == 1) {
            builder.setMessage("Force location update will be available in a minute");
        } else {
            builder.setMessage("Force location update will be available in five minutes");
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showLocSyncAlert(Phones phones) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Location Sync Alert");
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Are you sure you want to get location?");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the Yes button sends the request.
                getLocation(phones);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void getLocation(Phones phones) {
        String tripId = "";
        String phoneNumber = "";
        if (trip != null && trip.get_id() != null) {
            tripId = trip.get_id();
        }
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                phoneNumber = phones.getPhoneNumber();
            }
        }
        // carrier and trackingSourceId are added only when present; tripId and phoneNumber fall
        // back to empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("phoneNumber", phoneNumber);
            if (phones.getCarrier() != null){
                jsonObject.put("carrier",phones.getCarrier());
            }
            if (phones.get_id()!=null){
                jsonObject.put("trackingSourceId",phones.get_id());
            }
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this, this);
            // The outcome lands in onLocationSuccess or onLocationFailed, and both refetch the
            // trip.
            updateDriverHelper.getLocation(jsonObject, tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addPhoneNumber(Drivers drivers, String driverPhoneNUmber) {
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.GONE);
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
        // The key listener admits digits only, and the filter below caps input at 10 characters.
        et_name.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameInputLayout.setHint("Phone Number");
        et_name.setHint("");
        et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_name.getText().toString();
                if (number != null) {
                    if (number.equalsIgnoreCase("")) {
                        et_name.setError("Number required");
                    } else {
                        // A valid number is sent and the sheet closes; an invalid one keeps the
                        // sheet open with an error.
                        if (ValidationUtils.isValidMobileNumber(number)) {
                            addPhoneNumberToDriver(drivers,number,"");
                            dialog.dismiss();
                        }else{et_name.setError("Invalid number");}
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    private void addPhoneNumberToDriver(Drivers drivers, String phoneNUmber,String carrier) {
        String tripId="";
        String driverId="";
        String eachName = "";
        String tripDeviceId="";
        if (trip!=null&&trip.get_id() != null) {
            tripId = trip.get_id();
        }
        if (drivers != null) {
            // getDriverId is preferred, falling back to the row's _id, which
            // formDriversFromNewTrackSourceId fills from company_driver_id or the source id.
            if (drivers.getDriverId() != null) {
                driverId = drivers.getDriverId();
            } else if (drivers.get_id() != null) {
                driverId = drivers.get_id();
            }
            if (drivers.getName() != null) {
                eachName = drivers.getName();
            }
        }
        // tripDeviceId receives the same trip id as tripId.
        if (trip!=null&&trip.get_id()!=null){
            tripDeviceId = trip.get_id();
        }
        // The driver id and the new number are kept in fields before the request is built.
        freqToUpdateDriverId = driverId;
        freqToUpdatePhoneNUmber = phoneNUmber;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId",tripId);
            jsonObject.put("driverId",driverId);
            jsonObject.put("updateName",eachName);
            jsonObject.put("tripDeviceId",tripDeviceId);
            jsonObject.put("number",phoneNUmber);
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            updateDriverHelper.addNumber(jsonObject,driverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the entry in driversList whose _id equals the driver's, ignoring case, and returns its
     * phone at position, or null when no entry matches or it has too few phones. A driver without
     * id matches only an entry whose id is "". When several entries share the id the last one
     * wins, since the loop does not stop at a match.
     */
    private Phones getPhones(Drivers drivers, int position) {
        Phones phones = null;
        String driverId = "";
        if (drivers != null && drivers.get_id() != null) {
            driverId = drivers.get_id();
        }
        if (driversList != null && driversList.size() > 0) {
            for (int i = 0; i < driversList.size(); i++) {
                Drivers drivers1 = driversList.get(i);
                if (drivers1 != null) {
                    if (drivers1.get_id() != null) {
                        if (driverId.equalsIgnoreCase(drivers1.get_id())) {
                            if (drivers1.getPhones() != null && drivers1.getPhones().size() > 0 &&
                                    drivers1.getPhones().size() > position) {
                                phones = drivers1.getPhones().get(position);
                            }
                        }
                    }
                }
            }
        }
        return phones;
    }

    private Phones getPhonesById(String trackingSourceId) {
        // Returns the first phone, across all drivers, whose _id equals the tracking source id
        // ignoring case, or null.
        if (driversList != null && driversList.size() > 0) {
            for (int i = 0; i < driversList.size(); i++) {
                Drivers drivers = driversList.get(i);
                if (drivers!=null&& drivers.getPhones() != null&&drivers.getPhones().size()>0) {
                    for (int j=0;j<drivers.getPhones().size();j++){
                        Phones phones = drivers.getPhones().get(j);
                        if (phones.get_id().equalsIgnoreCase(trackingSourceId)){
                            return phones;
                        }
                    }
                }
            }
        }
        return null;
    }


    private void updateDriverName(Drivers drivers,String phoneNumber,String carrier) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity :Driver Name Update ");
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        if (drivers != null && drivers.getName() != null) {
            et_name.setText(drivers.getName());
        }
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                if (name != null) {
                    if (name.equalsIgnoreCase("")) {
                        et_name.setError("Name required");
                    } else {
                        // updateName sends the name as firstName with an empty lastName.
                        updateName(drivers,name,phoneNumber,null,"");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    private void updateName(Drivers drivers, String name,String phoneNumber,String newNumber,String carrier) {
        String tripId = "";
        String driverId = "";
        if (trip != null && trip.get_id() != null) {
            tripId = trip.get_id();
        }
        if (drivers != null) {
            if (drivers.get_id() != null) {
                driverId = drivers.get_id();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName",name);
            jsonObject.put("lastName","");
            jsonObject.put("tripId",tripId);
            jsonObject.put("driverId",driverId);
            // Success calls onUpdateNameSuccess, which refetches the trip.
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            updateDriverHelper.updateName(jsonObject,driverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void updateDriverNumber(Drivers drivers, String phoneNumber,String updateNumber) {
        String driverId = "";
        String tripId = "";
        String tripIdForRequest="";
        if (trip!=null){
           // tripIdForRequest and tripId hold the same id; one goes in the body and the other is
           // handed to the helper.
           if(trip.get_id()!=null){tripIdForRequest = trip.get_id();}
            if(trip.get_id()!=null){tripId = trip.get_id();}
        }
        if (drivers != null) {
            if (drivers.get_id() != null) {
                driverId = drivers.get_id();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId",tripId);
            jsonObject.put("driverId",driverId);
            jsonObject.put("updateNumber",updateNumber);
            jsonObject.put("number",phoneNumber);
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            updateDriverHelper.updateDriverMobileNumber(jsonObject,tripIdForRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopTrip(Phones phones) {
        String tripId = "";
        if (trip != null&&trip.get_id()!=null) {
            tripId = trip.get_id();
        }
        String number = "";
        String trackingSourceId = "";
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                number = phones.getPhoneNumber();
            }
            if (phones.get_id()!=null){
                trackingSourceId = phones.get_id();
            }
        }
        // The phone is named by tracking source id and number, each "" when missing; the trip id
        // goes to the helper separately.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId",trackingSourceId);
            jsonObject.put("phoneNumber", number);
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            updateDriverHelper.stopTrack(jsonObject,tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startTrack(Phones phones, Drivers drivers) {
        String tripId = "";
        if (trip != null&&trip.get_id()!=null) {
            tripId = trip.get_id();
        }
        String number = "";
        String endTime = "";
        String name = "";
        String carrier = "";
        Frequency frequency = null;
        String trackingSourceId = "";
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                number = phones.getPhoneNumber();
            }
            if (phones.getEndTime() != null) {
                endTime = phones.getEndTime();
            }
            if (phones.getFrequency() != null) {
                frequency = phones.getFrequency();
            }
            if (phones.getCarrier()!=null){
                carrier = phones.getCarrier();
            }
            if (phones.get_id()!=null){
                trackingSourceId = phones.get_id();
            }
        }
        if (drivers != null) {
            if (drivers.getName() != null) {
                name = drivers.getName();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId",trackingSourceId);
            jsonObject.put("phoneNumber", number);
            jsonObject.put("endTime", endTime);
            jsonObject.put("name", name);
            jsonObject.put("carrier", carrier);
            // isSlotFrequency is always false in this body.
            jsonObject.put("isSlotFrequency", false);
            // Frequency strings become integers, with null or empty parts as 0: hour "2" and
            // minute "" give {"hour":2,"minute":0}; without a frequency the key is left out.
            if (frequency != null) {
                JSONObject jsonObjectFreq = new JSONObject();
                int hour = 0;
                int min = 0;
                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    hour = Integer.parseInt(frequency.getHour());
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    min = Integer.parseInt(frequency.getMinute());
                }
                jsonObjectFreq.put("hour", hour);
                jsonObjectFreq.put("minute", min);
                jsonObject.put("frequency", jsonObjectFreq);
            }
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            // Success reaches onStartTripSuccess, which refetches so the row shows its new
            // tracking state.
            updateDriverHelper.stratTrack(jsonObject,tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateFrequency(Phones phones, Drivers drivers) {
        PrivateExchange.getmInstance().logCustom("DriverListActicty : Update Frequency");
        View view = LayoutInflater.from(this).inflate(R.layout.numberpicker_bottomsheet, null);
        NumberPicker numberPicker_Hour = view.findViewById(R.id.numberPicker_Hour);
        NumberPicker numberPicker_Minute = view.findViewById(R.id.numberPicker_Minute);
        TextView tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        Frequency frequency = phones.getFrequency();
        // A phone without frequency starts the pickers at 1 hour.
        if (frequency == null) {
            frequency = new Frequency();
            frequency.setHour("1");
        }
        try {
            // The stored end time is split into date, hour and minute: a time of 18:29:59 gives
            // hour "18" from characters 0 to 2 and minute "29" from 3 to 5. With no end time,
            // today at 23:59 is used.
            if (phones.getEndTime() != null && !(phones.getEndTime() != null && phones.getEndTime().equalsIgnoreCase(""))) {
                Date date = DateTimeUtils.parseDate(phones.getEndTime());
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
                if (date != null) {
                    phones.setEndDate(sdfDate.format(date));
                    String time = sdfTime.format(date);
                    if (time != null) {
                        if (time.length() >= 2) {
                            phones.setEndHour(time.substring(0, 2));
                        }
                        if (time.length() >= 5) {
                            phones.setEndMinute(time.substring(3, 5));
                        }

        }
            }} else {
                Date date = new Date();
                phones.setEndDate(new SimpleDateFormat("yyyy-MM-dd").format(date));
                phones.setEndHour("23");
                phones.setEndMinute("59");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int[] pingsCount = {0};
        if (phones != null) {
            // The first count uses the stored frequency against the end moment; a null or empty
            // minute counts as 0.
            pingsCount[0] = calCulateNoOfPings(phones.getEndDate(), Double.parseDouble(frequency.getHour()),
                    frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") ? Double.parseDouble(frequency.getMinute()) : 0,
                    Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
            tv_noOfPings.setText(String.valueOf(pingsCount[0]));
        }
        numberPicker_Hour.setMinValue(0);
        numberPicker_Hour.setMaxValue(23);
        numberPicker_Hour.setValue(Integer.parseInt(frequency.getHour()));
        // The minute picker holds indexes 0 to 11 shown as 0 to 55 in steps of 5, so each read
        // maps the index back through datasetMins: index 3 is 15 minutes.
        final String[] datasetMins = {"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
        numberPicker_Minute.setMinValue(0);
        numberPicker_Minute.setMaxValue(11);
        numberPicker_Minute.setDisplayedValues(datasetMins);
        try {
            int selected = -1;
            // Looks for the index of the stored minute; a minute off the 5-minute grid leaves the
            // picker at 0, and a null or non-numeric minute throws into the catch with the same
            // result.
            for (int i = 0; i < 12; i++) {
                int min = Integer.parseInt(frequency.getMinute());
                if (min == Integer.parseInt(datasetMins[i])) {
                    selected = i;
                }
            }
            if (selected >= 0 && selected <= 11) {
                numberPicker_Minute.setValue(selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both pickers recount the pings live from the current hour and minute pair.
        numberPicker_Hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int selectedHour = numberPicker_Hour.getValue();
                int selectedMinute = Integer.parseInt(datasetMins[numberPicker_Minute.getValue()]);
                if (phones != null) {
                    pingsCount[0] = calCulateNoOfPings(phones.getEndDate(), selectedHour, selectedMinute,
                            Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
                    tv_noOfPings.setText(String.valueOf(pingsCount[0]));
                }

            }
        });
        numberPicker_Minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int selectedHour = numberPicker_Hour.getValue();
                int selectedMinute = Integer.parseInt(datasetMins[numberPicker_Minute.getValue()]);
                if (phones != null) {
                    pingsCount[0] = calCulateNoOfPings(phones.getEndDate(), selectedHour, selectedMinute,
                            Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
                    tv_noOfPings.setText(String.valueOf(pingsCount[0]));
                }
            }
        });
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedHour = numberPicker_Hour.getValue();
                int selectedMinute = Integer.parseInt(datasetMins[numberPicker_Minute.getValue()]);
                // The sheet closes only for a frequency inside the configured range; otherwise a
                // toast names the limit and the sheet stays open.
                if (isValidFrequency(selectedHour, selectedMinute, minHour, minMin)) {
                    Frequency frequencyToSend = new Frequency();
                    frequencyToSend.setMinute(String.valueOf(selectedMinute));
                    frequencyToSend.setHour(String.valueOf(selectedHour));
                    updateFrequencyToList(frequencyToSend, phones, drivers);
                    dialog.dismiss();
                }
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }

    private boolean isValidFrequency(int selectedHour, int selectedMinute, int minHour, int minMin) {
        // Compares in whole minutes, with the minimum from the arguments and the maximum from the
        // maxHour and maxMin fields; both bounds are inclusive. With minimum 0:15 and maximum
        // 24:00, 0:10 is 10 < 15 and fails with the minimum toast, while 2:30 is 150 and passes.
        boolean isValid = true;
        int minFreq = minHour * 60 + minMin;
        int maxFreq = maxHour * 60 + maxMin;
        int selectedFreq = selectedHour * 60 + selectedMinute;
        if (selectedFreq < minFreq || selectedFreq > maxFreq) {
            isValid = false;
            if (selectedFreq < minFreq) {
                Toast.makeText(this, "Min frequency should be " + this.minHour + " hour:" + this.minMin + "mins", Toast.LENGTH_LONG).show();
            } else if (selectedFreq > maxFreq) {
                Toast.makeText(this, "Max frequency should be " + maxHour + " hour:" + maxMin + "mins", Toast.LENGTH_LONG).show();
            }
        }
        return isValid;
    }

    private void updateFrequencyToList(Frequency frequencyToSend, Phones phones, Drivers drivers) {
        String tripId="",phoneNumber="",driverId="";
        if (trip!=null&&trip.get_id()!=null){
            tripId = trip.get_id();
        }
        String trackinSourceId = "";
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                phoneNumber = phones.getPhoneNumber();
            }
            if (phones.get_id()!=null){
                trackinSourceId = phones.get_id();
            }
        }
        // Only getDriverId is read here, so a driver without it sends an empty driverId.
        if (drivers != null) {
            if (drivers.getDriverId() != null) {
                driverId = drivers.getDriverId();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId",trackinSourceId);
            jsonObject.put("tripId",tripId);
            jsonObject.put("driverId",driverId);
            jsonObject.put("phoneNumber",phoneNumber);
            if (frequencyToSend != null) {
                JSONObject frequencyObject = new JSONObject();
                int min = 0;
                int hr = 0;
                if (frequencyToSend.getHour() != null && !frequencyToSend.getHour().equalsIgnoreCase("")) {
                    hr = Integer.parseInt(frequencyToSend.getHour());
                }
                if (frequencyToSend.getMinute() != null && !frequencyToSend.getMinute().equalsIgnoreCase("")) {
                    min = Integer.parseInt(frequencyToSend.getMinute());
                }
                frequencyObject.put("hour", hr);
                frequencyObject.put("minute", min);
                // Seconds are always sent as 0.
                frequencyObject.put("second", 0);
                jsonObject.put("frequency", frequencyObject);
            }
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            // Success reaches onUpdateFreqSuccess, which refetches the trip.
            updateDriverHelper.updateFrequency(jsonObject,tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private int parseFreqPart(String value) {
        // Turns a frequency part into an int: null or "" gives 0 and "15" gives 15; other
        // non-numeric text throws NumberFormatException.
        return value != null && !value.equalsIgnoreCase("") ? Integer.parseInt(value) : 0;
    }

    private void updateEndDateForStartTrip(Phones phones, Drivers drivers) {
        // Held in an array so the listeners below can update the count.
        int[] nop = {0};
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        // Assigned to the shared field before the handlers exist, so all of them dismiss this
        // sheet; back presses and outside taps are ignored, leaving Cancel and submit to close it.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        TextView tv_allowedCarriers = view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout linear_pings = view.findViewById(R.id.linear_pings);
        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        linear_pings.setVisibility(View.GONE);
        // Two steps: the date picker first, then Next swaps to the time picker, shows the ping
        // count and relabels the button Submit.
        btn_submit.setText("Next");
        timePicker.setVisibility(View.GONE);
        // frequency may be null; the counts then stay 0.
        Frequency frequency = phones.getFrequency() != null ? phones.getFrequency() : null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            Date currentDate = new Date();
            SimpleDateFormat calendarTime = new SimpleDateFormat("yyyy-MM-dd");
            String stringCurTime = calendarTime.format(currentDate);
            // Today's date gets the fixed suffix T18:29:59.999Z; because 'Z' is a quoted literal,
            // the string is parsed in the device's default zone. Adding 5 h 30 min below turns
            // 18:29:59 into 23:59:59, so the time picker starts at 23:59 and stringTime at
            // "23:59:59".
            Date date = sdf.parse(stringCurTime + "T18:29:59.999Z");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMin;
            // The date fields are read before the 5 h 30 min shift.
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.HOUR_OF_DAY, 5);
            calendar.add(Calendar.MINUTE, 30);
            selectedHour = calendar.get(Calendar.HOUR_OF_DAY);
            selectedMin = calendar.get(Calendar.MINUTE);
            stringDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    stringDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
            });
            // The minimum date is today after the shift, so past days cannot be picked while today
            // stays selectable.
            datePicker.setMinDate(calendar.getTimeInMillis());
            int currentHour = selectedHour;
            int currentMin = selectedMin;
            stringTime = currentHour + ":" + currentMin + ":" + 59;
            timePicker.setCurrentHour(currentHour);
            timePicker.setCurrentMinute(currentMin);


            Frequency finalFrequency = frequency;
            // Each time change updates stringTime and recounts against the date chosen in step
            // one.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    stringTime = hourOfDay + ":" + minute + ":" + 59;
                    if (finalFrequency != null) {
                        nop[0] = calCulateNoOfPings(stringDate, parseFreqPart(finalFrequency.getHour()), parseFreqPart(finalFrequency.getMinute()), hourOfDay, minute, 59);
                    }
                    tv_noOfPings.setText(String.valueOf(nop[0]));
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        // On entering step two the count uses the initial 23:59, since the time
                        // picker has not moved yet.
                        if (finalFrequency != null) {
                            nop[0] = calCulateNoOfPings(stringDate, parseFreqPart(finalFrequency.getHour()), parseFreqPart(finalFrequency.getMinute()), currentHour, currentMin, 59);
                        }
                        linear_pings.setVisibility(View.VISIBLE);
                        tv_noOfPings.setText(String.valueOf(nop[0]));
                        btn_submit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE&&linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));
                        phones.setEndDate(stringDate);
                        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        try {
                            Date date = formatDateTime.parse(stringDate + " " + stringTime);
                            int compare = date.compareTo(new Date());
                            if (compare>0) {
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTime(date);
                                calendar1.add(Calendar.HOUR_OF_DAY, -5);
                                calendar1.add(Calendar.MINUTE, -30);
                                Date timeDate = calendar1.getTime();
                                String stringDate2 = sdf1.format(timeDate);
                                phones.setEndTime(stringDate2);
                                startTrack(phones, drivers);
                            }else {
                                showAlertForInavlidOperator("Please select valid End time");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The sheet closes either way, so after the invalid-time alert the start
                        // must be tapped again from the row.
                        dialog.dismiss();
                    }else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE&&linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));
                        phones.setEndDate(stringDate);
                        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        try {
                            Date date = formatDateTime.parse(stringDate + " " + stringTime);
                            int compare = date.compareTo(new Date());
                            if (compare>0) {
                                Calendar calendar1 = Calendar.getInstance();
                                calendar1.setTime(date);
                                calendar1.add(Calendar.HOUR_OF_DAY, -5);
                                calendar1.add(Calendar.MINUTE, -30);
                                Date timeDate = calendar1.getTime();
                                String stringDate2 = sdf1.format(timeDate);
                                phones.setEndTime(stringDate2);
                                startTrack(phones, drivers);
                            }else {
                                showAlertForInavlidOperator("Please select valid End time");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Sets the sheet's collapsed height to 1500 px.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(1500);
        if (dialog != null) {
            dialog.show();
        }
    }

    private void updateEndDate(Phones phones) {
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        LinearLayout linear_pings = view.findViewById(R.id.linear_pings);
        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        linear_pings.setVisibility(View.GONE);
        btn_submit.setText("Next");
        timePicker.setVisibility(View.GONE);
        // A phone without a frequency counts its pings with the preferred default frequency.
        Frequency frequency = phones.getFrequency();
        if (frequency == null) {
            frequency = new Frequency();
            frequency.setHour(String.valueOf(prefrHour));
            frequency.setMinute(String.valueOf(prefrMin));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            // The stored end time is parsed with its Z as a literal, in the device zone, and
            // shifted by 5 h 30 min for the pickers: a stored 18:29 shows as 23:59. The date
            // fields are read before the shift.
            Date date = sdf.parse(phones.getEndTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int selectedYear, selectedMonth, selectedDay;
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH);
            selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.HOUR_OF_DAY, 5);
            calendar.add(Calendar.MINUTE, 30);
            final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int currentMin = calendar.get(Calendar.MINUTE);
            stringDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            datePicker.init(selectedYear, selectedMonth, selectedDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    stringDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                }
            });
            try {
                // Today stays selectable because the minimum is one second before now.
                datePicker.setMinDate(System.currentTimeMillis() - 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringTime = currentHour + ":" + currentMin + ":" + 59;
            timePicker.setCurrentHour(currentHour);
            timePicker.setCurrentMinute(currentMin);

            final int[] nop = {0};
            Frequency finalFrequency = frequency;
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    stringTime = hourOfDay + ":" + minute + ":" + 59;
                    // Unlike the start flow, parts are parsed with Integer.parseInt rather than
                    // parseFreqPart.
                    nop[0] = calCulateNoOfPings(stringDate, Integer.parseInt(finalFrequency.getHour()), Integer.parseInt(finalFrequency.getMinute()), hourOfDay, minute, 59);
                    tv_noOfPings.setText(String.valueOf(nop[0]));
                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        nop[0] = calCulateNoOfPings(stringDate, Integer.parseInt(finalFrequency.getHour()), Integer.parseInt(finalFrequency.getMinute()), currentHour, currentMin, 59);
                        linear_pings.setVisibility(View.VISIBLE);
                        tv_noOfPings.setText(String.valueOf(nop[0]));
                        btn_submit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE&&linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));
                        // Sends the picked date and time with the count as last computed; if the
                        // time was never changed, that is the count from step one.
                        updateDateToList(stringDate, stringTime, nop[0], phones);
                        dialog.dismiss();
                    }else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE&&linear_pings.getVisibility()==View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));
                        updateDateToList(stringDate, stringTime, nop[0], phones);
                        dialog.dismiss();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Created after the handlers, which read the dialog field only when clicked, so they
        // dismiss this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(1500);
        dialog.show();
    }

    private void updateDateToList(String stringDate, String stringTime, int nop, Phones phones) {
        JSONObject jsonObject  = new JSONObject();
        try {
            jsonObject.put("endDate",stringDate);
            jsonObject.put("noOfPings",nop);
            if (phones != null&&phones.get_id()!=null) {
                jsonObject.put("trackingSourceId", phones.get_id());
            }
            if (phones != null&&phones.getPhoneNumber()!=null) {
                jsonObject.put("phoneNumber", phones.getPhoneNumber());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The phone keeps the new date locally before the request goes out.
        phones.setEndDate(stringDate);
        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            // Parsed in the device zone and shifted back 5 h 30 min: a pick of 23:59:59 sends
            // endHour 18, endMinute 29 and an endTime ending in T18:29:59.000Z.
            Date date = formatDateTime.parse(stringDate + " " + stringTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date);
            calendar1.add(Calendar.HOUR_OF_DAY, -5);
            calendar1.add(Calendar.MINUTE, -30);
            Date timeDate = calendar1.getTime();
            int hour = calendar1.get(Calendar.HOUR_OF_DAY);
            int min = calendar1.get(Calendar.MINUTE);
            jsonObject.put("endHour", hour);
            jsonObject.put("endMinute", min);
            String stringDate2 = sdf1.format(timeDate);
            jsonObject.put("endTime",stringDate2);
            UpdateDriverHelper updateDriverHelper = new UpdateDriverHelper(this,this);
            // The tracking source id is passed apart from the body; success reaches
            // onUpdateDateSuccess and a refetch.
            updateDriverHelper.updateEndDate(jsonObject,phones.get_id());
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts pings as the minutes between now and the given end moment divided by the interval,
     * rounded up: an end 2 h 30 min away with a 1 h interval gives 150 / 60 = 2.5, so 3. The gap
     * is an absolute value, so a moment 2 h 30 min in the past also gives 3. Milliseconds are cut
     * to whole seconds before conversion to minutes.
     */
    private int calCulateNoOfPings(String stringDate, double hour, double min, int currentHour, int currentMin, int currentSec) {
        double totalFreqMin = 60 * hour + min;
        SimpleDateFormat formatDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // Unpadded parts such as month 3 written as "3" still parse with this pattern.
            date = formatDateTime.parse(stringDate + " " + currentHour + ":" + currentMin + ":" + currentSec);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date1 = new Date();
        long difference = Math.abs(date.getTime() - date1.getTime());
        double minutes = (difference / 1000) / 60.0;
        int nop = (int) Math.ceil(minutes / totalFreqMin);
        Log.d("No of pings", nop + "");
        return nop;
    }

    /**
     * After a start, frequency, date, name or location request succeeds, each listener here
     * refetches the trip so the rows rebuild from the server's data.
     */
    @Override
    public void onStartTripSuccess() {
        getData();
    }

    @Override
    public void onUpdateFreqSuccess() {
        PrivateExchange.getmInstance().logCustom("DriversListActivity : Frequency updated");
        getData();
    }

    @Override
    public void onUpdateDateSuccess() {
        getData();
    }

    @Override
    public void onUpdateNameSuccess() {
        getData();
        toUpdateFreqNumber = true;
    }

    @Override
    public void onLocationSuccess() {
        getData();
    }

    @Override
    public void onLocationFailed() {
        // A failed location request also refetches, so the row shows whatever the server now
        // holds.
        getData();
    }

    @Override
    public void onDriverUpdateFailed(int error,String message) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity:  Tracking Failed due to "+message);
        // A "Not found" message, matched ignoring case, is not shown; any other goes to
        // NetworkErrorHandler.
        if (!message.equalsIgnoreCase("Not found")){
        NetworkErrorHandler.handleErrorMessage(error,message,DriverListActivity.this);
        }
    }

    private void getData() {
        // The reply reaches onTripByIdSuccess or onTripByIdFailure; without a trip id nothing is
        // requested.
        if (trip != null&&trip.get_id()!=null) {
            TripByIdDataHelper tripByIdDataHelper = new TripByIdDataHelper(this, this);
            tripByIdDataHelper.getTripById(trip.get_id());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        addDriverMenu = menu.findItem(R.id.addDriver);
        // The addDriver item is titled Edit and opens EditDriverActivity.
        addDriverMenu.setTitle("Edit");
        // Same visibility rule as formDriversList; with no trip the item is hidden.
        if (trip!=null){
            if (trip.getStatus()!=null){
                if (trip.getStatus().equalsIgnoreCase("Finished")){
                    addDriverMenu.setVisible(false);
                }else{
                    addDriverMenu.setVisible(true);
                }
            }else{
                addDriverMenu.setVisible(true);
            }
        }else{addDriverMenu.setVisible(false);}

        return true;
    }
    public void onTimeSlotChecked(boolean isChecked) {
        // Sends only the switch state for this trip; success refetches and the rebuilt switch
        // takes the server's value. Nothing is sent without a trip id.
        if (trip!=null&&trip.get_id()!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isSlotFrequency",isChecked);
                UpdateTimeSlotFrequencyHelper  updateTimeSlotFrequencyHelper = new UpdateTimeSlotFrequencyHelper(this,this);
                updateTimeSlotFrequencyHelper.updateTimeSlot(jsonObject,trip.get_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Home goes through onBackPressed so result code 100 is set.
                onBackPressed();
                break;
            }
            case R.id.addDriver: {
                gotoEditDriver();
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void gotoEditDriver() {
        // Opened with request code 2; onActivityResult treats result 3 as an edited trip handed
        // back and result 2 as a signal to refetch.
        Intent intent = new Intent(this, EditDriverActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("trip",trip);
        intent.putExtras(bundle);
        startActivityForResult(intent,2);
    }

    @Override
    public void onBackPressed() {
        // Result 100 is set on every back navigation before the activity finishes.
        setResult(100);
        super.onBackPressed();
    }

    @Override
    public void onTripByIdSuccess(Trip trip) {
            // The fetched trip replaces the current one before the rows are rebuilt from it.
            this.trip = trip;
                formDriversList();
    }

    @Override
    public void onTripByIdFailure(int code, String message) {
            NetworkErrorHandler.handleErrorMessage(code, message, DriverListActivity.this);
    }

    private void checkandUpdateRemainingDistance() {
        if (updateRemDists != null && updateRemDists.size() > 0) {
            // Serialized with Gson and parsed back into a JSONArray so it can sit under
            // distanceData in the JSON body.
            Gson gson = new Gson();
            String string = gson.toJson(updateRemDists);
            try {
                JSONArray jsonArray = new JSONArray(string);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("distanceData", jsonArray);
                UpdateRemainingDistanceHelper  updateRemainingDistanceHelper = new UpdateRemainingDistanceHelper(this,this);
                updateRemainingDistanceHelper.updateRemDistance(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDistSuccess(int position, int pingId, double distanceInKm) {

        PrivateExchange.getmInstance().logCustom("DriverListActivity: Remaining distance updated");
        setRemainingDistance(position, pingId, distanceInKm);
    }

    @Override
    public void onDistFailure(int position) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity: Remaining distance update failed");
    }

    private void getDistanceFromApi(LatLng source, LatLng destination, int position, int pingsId) {
    }

    private void setRemainingDistance(int position, int pingsId, double result) {
    }

    private void addNewDriverSheet() {
        View view = LayoutInflater.from(this).inflate(R.layout.adddriver_bottom_sheet,null);
        EditText et_firstName = view.findViewById(R.id.et_firstName);
        EditText et_lastName = view.findViewById(R.id.et_lastName);
        EditText et_Number = view.findViewById(R.id.et_Number);
        EditText et_aadharNumber = view.findViewById(R.id.et_aadharNumber);
        ArrayList<Phones> phNoList = new ArrayList<>();
        Button btnNext = view.findViewById(R.id.next);
        Button btnCreateNewDriver = view.findViewById(R.id.btnCreateNewDriver);
        et_drivers = view.findViewById(R.id.et_drivers);
        ImageButton btn_addDriver = view.findViewById(R.id.btn_addDriver);
        Button btn_add = view.findViewById(R.id.btn_submit);

        // The button for the existing-driver panel shows only when the vehicle preference enabled
        // is on.
        if (isAddVehEnabled){
            btn_addDriver.setVisibility(View.VISIBLE);
        }else{
            btn_addDriver.setVisibility(View.GONE);
        }
        LinearLayout linear_addDriver = view.findViewById(R.id.linear_addDriver);
        LinearLayout linear_addNewDriver = view.findViewById(R.id.linear_addNewDriver);

        // These two buttons switch between the existing-driver panel and the new-driver form
        // inside one sheet.
        btnCreateNewDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_addDriver.setVisibility(View.VISIBLE);
                linear_addNewDriver.setVisibility(View.GONE);
            }
        });
        btn_addDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linear_addDriver.setVisibility(View.GONE);
                linear_addNewDriver.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the driver field clears the previous pick and opens the driver list with request
        // code 999; the choice returns through onActivityResult.
        et_drivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDriverId = "";
                Intent intent = new Intent(DriverListActivity.this, SelectDriversListActivity.class);
                startActivityForResult(intent,999);
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDriverId starts as "" and is only ever assigned non-null values, so this
                // branch always runs; addDriverToTrip does the checks on the field and phone
                // numbers.
                if (selectedDriverId != null) {
                    addDriverToTrip(selectedDriverId);
                    dialog.dismiss();
                }
            }
        });
        RecyclerView recyclerViewPhones = view.findViewById(R.id.recyclerViewPhones);
        recyclerViewDriversList = view.findViewById(R.id.recyclerViewDriversList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewPhones.setLayoutManager(linearLayoutManager);
        recyclerViewDriversList.setLayoutManager(linearLayoutManager1);
        // Numbers collected for a new driver, newest first.
        PhonesAdapter phonesAdapter = new PhonesAdapter(this, phNoList);
        recyclerViewPhones.setAdapter(phonesAdapter);
        phonesAdapter.setPhoneListCallBack(new PhonesAdapter.PhoneListCallBack() {
            @Override
            public void onPhoneRemoved(int position) {
                // Ignores stale positions outside the list before removing.
                if (position>=0 && phNoList.size() > position) {
                    phNoList.remove(position);
                    phonesAdapter.notifyItemRemoved(position);
                }
            }
        });
        et_Number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
        // A number that passes validation goes to the top of the list and the field is cleared;
        // the clearing re-enters this watcher with an empty string, which only clears the error. A
        // 10-digit number that fails shows an error, and shorter input clears it.
        String number = et_Number.getText().toString();
        if (ValidationUtils.isValidMobileNumber(number)){
            Phones phones = new Phones();
            phones.setPhoneNumber(number);
            phNoList.add(0,phones);
            phonesAdapter.notifyItemInserted(0);
            et_Number.setText("");
        }
        else if(number.length() ==10){

            et_Number.setError("Enter Valid mobile number");
        }
        else {et_Number.setError(null);}
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = et_firstName.getText().toString();
                String lastName = et_lastName.getText().toString();
                String aadharNumber = et_aadharNumber.getText().toString();

                // A first name and at least one number are required; aadharNumber is optional but,
                // when typed, must pass ValidationUtils.
                if (firstName.equalsIgnoreCase("")&&phNoList.size()==0){
                    et_firstName.setError("Name required");
                    et_Number.setError("At least 1 Number required");
                }else if (firstName.equalsIgnoreCase("")){
                    et_firstName.setError("Name required");
                } else if (phNoList.size()==0){
                    et_Number.setError("At least 1 Number required");
                }else if (!aadharNumber.equalsIgnoreCase("")){
                    if (ValidationUtils.isValidAadharNumber(aadharNumber)){
                        if (lastName == null) {
                            lastName = "";
                        }
                        createandFormDrivers(firstName, lastName, phNoList,aadharNumber);
                        dialog.dismiss();
                        btn_addDriver.setEnabled(true);
                    }else {et_aadharNumber.setError("Invalid aadhar No");}
                }else {
                    if (lastName == null) {
                        lastName = "";
                    }
                    createandFormDrivers(firstName, lastName, phNoList,aadharNumber);
                    dialog.dismiss();
                    btn_addDriver.setEnabled(true);
                }
            }
        });
        dialog = new BottomSheetDialog(this,R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    private void createandFormDrivers(String firstName, String lastName, ArrayList<Phones> phonesArrayList,String aadharNumber) {
        // The name and phone list are kept in fields before the request.
        createdName = firstName;
        createdList = phonesArrayList;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName",firstName);
            jsonObject.put("lastName",lastName);
            if (aadharNumber!=null&&!aadharNumber.equalsIgnoreCase("")){
                jsonObject.put("aadharNumber",aadharNumber);
            }
            JSONArray jsonArray = new JSONArray();
            // Nothing is sent for an empty phone list; each phone becomes {"number": ...}, or {}
            // when its number is null.
            if (phonesArrayList!=null&&phonesArrayList.size()>0){
                for (int i=0;i<phonesArrayList.size();i++){
                    Phones phones = phonesArrayList.get(i);
                    JSONObject phoneObject = new JSONObject();
                    if (phones.getPhoneNumber()!=null){
                        phoneObject.put("number",phones.getPhoneNumber());
                    }
                    jsonArray.put(phoneObject);
                }
                jsonObject.put("phones",jsonArray);
                CreateDriversHelper createDriversHelper = new CreateDriversHelper(this,this);
                // Success reaches OnCreateDriverSuccess, which attaches the new driver to the
                // trip.
                createDriversHelper.craeteDriver(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getDefaultFrequency() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                // All keys are scanned in one pass and later entries overwrite earlier ones.
                // minimum_frequency also copies its value into minHourJIO and minMinJIO, so that
                // pair keeps the general minimum unless a minimum_jio_frequency entry is read
                // after it.
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("frequency") && preferences.getValueTime() != null) {
                        TimeValue timevalue = preferences.getValueTime();
                        prefrHour = timevalue.getHours();
                        prefrMin = timevalue.getMinutes();
                    }
                    if (preferences.getKey().equalsIgnoreCase("minimum_frequency") && preferences.getValueTime() != null) {
                        TimeValue timevalue = preferences.getValueTime();
                        minHour = timevalue.getHours();
                        minMin = timevalue.getMinutes();
                        minHourJIO = minHour;
                        minMinJIO = minMin;
                    }
                    if (preferences.getKey().equalsIgnoreCase("maximum_frequency") && preferences.getValueTime() != null) {
                        TimeValue timevalue = preferences.getValueTime();
                        maxHour = timevalue.getHours();
                        maxMin = timevalue.getMinutes();
                    }
                    if (preferences.getKey().equalsIgnoreCase("minimum_jio_frequency") && preferences.getValueTime() != null) {
                        TimeValue timevalue = preferences.getValueTime();
                        minHourJIO = timevalue.getHours();
                        minMinJIO = timevalue.getMinutes();
                    }
                    // The edit flag follows the preference's boolean exactly, true or false.
                    if (preferences.getKey().equalsIgnoreCase("edit_jio_frequency")) {
                       if (preferences.isValueBoolean()){
                           isEditJioFrequency = true;
                       }else {
                           isEditJioFrequency = false;
                       }
                    }
                }
            }
        }
    }

    private void formDriversList(ArrayList<Phones> contactsList, String firstName, String lastName,String aadharNumber) {
        Date date = new Date();
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // Ping count for a 1 h interval until 23:59:59 today: 10 h 15 min before then gives 615 /
        // 60 = 10.25, so 11; every phone gets this same count.
        int nop = calCulateNoOfPings(currentDate, 1, 0, 23, 59, 59);
        Frequency frequency = new Frequency();
        frequency.setHour(String.valueOf(prefrHour));
        frequency.setMinute(String.valueOf(prefrMin));
        Frequency frequencyJIO = new Frequency();
        frequencyJIO.setHour(String.valueOf(minHourJIO));
        frequencyJIO.setMinute(String.valueOf(minMinJIO));
        // The same fixed suffix as the start sheet, matching the 23:59 end hour and minute set
        // below.
        String endTime = currentDate + "T18:29:59.999Z";
        if (contactsList != null && contactsList.size() > 0) {
            for (int i = 0; i < contactsList.size(); i++) {
                Phones phones = contactsList.get(i);
                // Every phone gets the same default frequency object, today's end date and time
                // and tracking off; the list passed in is changed in place.
                phones.setFrequency(frequency);
                phones.setEndDate(currentDate);
                phones.setEndTime(endTime);
                phones.setEndHour("23");
                phones.setEndMinute("59");
                phones.setToTrack(false);
                phones.setNoOfPings(String.valueOf(nop));
            }
            // Each phone is sent as its carrier and number, whichever are present.
            JSONArray jsonArray = new JSONArray();
            if (contactsList != null && contactsList.size() > 0) {
                for (int i = 0; i < contactsList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    Phones phones = contactsList.get(i);
                    try {
                        if (phones.getCarrier()!=null){
                        jsonObject.put("carrier",phones.getCarrier());
                        }
                        if (phones.getPhoneNumber()!=null){
                            jsonObject.put("number",phones.getPhoneNumber());
                        }
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("firstName", firstName);
                jsonObject.put("lastName", lastName);
                if (aadharNumber!=null&&!aadharNumber.equalsIgnoreCase("")){
                    jsonObject.put("aadharNumber",aadharNumber);
                }
                jsonObject.put("phones", jsonArray);
                String vehicleId = "";
                // vehicleId is the first vehicle's id, or "" when there is none, and the key is
                // left out entirely when there is no trip.
                if (trip != null) {
                    if (trip.getTrip_vehicle_ids() != null) {
                        if (trip.getTrip_vehicle_ids().size() > 0) {
                            TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                            if (tripVehicles != null) {
                                vehicleId = tripVehicles.get_id();
                            }
                        }
                    }
                    jsonObject.put("vehicleId", vehicleId);
                }
                Log.d("json", jsonObject.toString());
                AddDriverHelper addDriverHelper = new AddDriverHelper(DriverListActivity.this, this);
                // Success calls onDriverAdded with the new driver's id.
                addDriverHelper.AddDriver(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDriverAdded(String driverId) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Driver added");

        String tripId="";
        if (trip!=null&&trip.get_id()!=null){
            tripId = trip.get_id();
        }
        AddDriverHelper addDriverHelper = new AddDriverHelper(this, this);
        // Second step: attaches the created driver to the trip with an empty body; success arrives
        // in onDriverIDAdded, which refetches.
        addDriverHelper.AddDriver(tripId,driverId,new JSONObject());
    }

    @Override
    public void onDriverIDAdded() {
        toupdateFreq = true;
        getData();
    }

    @Override
    public void onDriverAddFailed(String message) {
        NetworkErrorHandler
        .handleErrorMessage(0, message, this);
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Driver add failed");

    }

    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesVehicles();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    // Flags are only switched on here; a missing or false preference leaves each
                    // at its default false.
                    if (preferences.getKey().equalsIgnoreCase("enabled") && preferences.isValueBoolean()) {
                        isAddVehEnabled = true;
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    // This scan does not stop at the first match, with the same outcome as
                    // stopping.
                    if (preferences.getKey().equalsIgnoreCase("manual_get_location") && preferences.isValueBoolean()) {
                        isManualLOcEnabled = true;

                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enable_time_slot_frequency") && preferences.isValueBoolean()) {
                        isTimeSlotEnabled = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLiveDataSuccess() {
        // Success and failure both clear the in-flight mark and queue the next poll 60 s later, so
        // one failed call does not end the cycle.
        isLiveInFlight = false;
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        isLiveInFlight = false;
        executeHandler();
    }

    private void callLiveUpdates(){
        isLiveInFlight = true;
        LiveDataHelper liveDataHelper = new LiveDataHelper(this,this);
        liveDataHelper.callTripUpdates();
    }

    private void executeHandler() {
        // After onStop no further poll is queued; onStart restarts the cycle.
        if (isLiveStopped) {
            return;
        }
        // A new Handler replaces the field on each cycle; stopHandler clears whichever one the
        // field holds at stop time.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        },60*1000);
    }

    @Override
    protected void onStop() {
        // The cycle is marked stopped before queued runnables are removed, so a live reply
        // arriving later does not queue another poll.
        isLiveStopped = true;
        stopHandler();
        // Unregistering is guarded by isRegistered, so repeating it after onPause does nothing.
        unsubscribe();
        if (simTrackingLive!=null){
            simTrackingLive.stopLive();
        }
        super.onStop();
    }

    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
    }

    private void subscribe() {
        try {
            // Registers only once; an EventBusException is logged, not thrown.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ex) {
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    @Override
    protected void onStart() {
        // Registration happens here, so trip events reach onTripEventUpdate from start to pause.
        subscribe();
        super.onStart();
        // Restarts polling after a stop, unless a request from before the stop is still out; that
        // request's reply queues the next poll because isLiveStopped is false again. The first
        // start skips this, since isLiveStopped begins false and onCreate already made the first
        // call.
        if (isLiveStopped) {
            isLiveStopped = false;
            if (!isLiveInFlight) {
                callLiveUpdates();
            }
        }
    }

    @Override
    protected void onPause() {
        // Registration is restored in onStart.
        unsubscribe();
        super.onPause();
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ex) {
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    @Subscribe
    public void onTripEventUpdate(TripEvent event){
        if (event!=null){
            if (event.getTripId()!=null){
                if (trip!=null&&trip.get_id()!=null){
                    // Only events for this trip, compared ignoring case, trigger a refetch.
                    if (event.getTripId().equalsIgnoreCase(trip.get_id())){
                        getData();
                    }
                }
            }
        }
    }

    /**
     * Redraws the rows with the current data every 60 s. resetList schedules the next run, so the
     * loop continues until stopHandler. Each call drops the pending redraw, so one loop runs.
     */
    private void refreshHandler() {
        if (handler1 == null) {
            handler1 = new Handler();
        }
        handler1.removeCallbacksAndMessages(null);
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetList();
            }
        },60000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the driver picker: only a driver with at least one phone is taken; its name
        // goes into the sheet's field, its id into selectedDriverId and its phones into the list
        // and request body.
        if (requestCode==999&&resultCode==999){
            if (data!=null){
                Bundle bundle = data.getExtras();
                if(bundle.containsKey("driver")){
                    AttachedDrivers attachedDrivers = bundle.getParcelable("driver");
                    if (attachedDrivers !=null&&attachedDrivers.getPhones()!=null&&attachedDrivers.getPhones().size()>0){
                        if (attachedDrivers.getName()!=null&&et_drivers!=null){
                            et_drivers.setText(attachedDrivers.getName());
                        }
                        if (attachedDrivers.get_id()!=null){
                            selectedDriverId = attachedDrivers.get_id();
                        }
                        showDriverPhonesList(attachedDrivers.getPhones());
                    }
                }
            }
        }else if (requestCode==2&&resultCode==3){
            // From the edit screen, result 3 hands back the edited trip, which is used as is
            // without a refetch.
            if (data!=null && data.getExtras()!=null){
                Bundle bundle = data.getExtras();
                if(bundle.containsKey("trip")){
                     trip = bundle.getParcelable("trip");
                     formDriversList();
                }
            }
        }else  if (requestCode==2&&resultCode==2){
            // Result 2 from the edit screen triggers a refetch instead.
            getData();
        }
    }

    private void showDriverPhonesList(ArrayList<DriverPhones> phonesList) {
        // Needs the add-driver sheet's recycler, so nothing happens before that sheet has been
        // opened.
        if (phonesList!=null&&phonesList.size()>0&&recyclerViewDriversList!=null){
            AddDriverPhonesAdapter addDriverPhonesAdapter = new AddDriverPhonesAdapter(this,phonesList);
            recyclerViewDriversList.setAdapter(addDriverPhonesAdapter);
            JSONArray jsonArray = new JSONArray();
            addDriverjsonObject = new JSONObject();
            if (phonesList.size()>0){
                for (int i=0;i<phonesList.size();i++){
                    DriverPhones phones = phonesList.get(i);
                    // Only non-null numbers go into phoneNumbers.
                    if (phones.getNumber()!=null){
                    jsonArray.put(phones.getNumber());}
                }
                try {
                    addDriverjsonObject.put("phoneNumbers",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            addDriverPhonesAdapter.setPhoneListCallBack(new AddDriverPhonesAdapter.AddDriverPhoneListCallBack() {
                @Override
                public void onDriverPhoneRemoved(int position) {
                    // Removal is refused while only one number remains; each removal rebuilds
                    // phoneNumbers from the numbers still listed.
                    if (phonesList.size() > position&&phonesList.size()>1) {
                        phonesList.remove(position);
                        addDriverPhonesAdapter.notifyItemRemoved(position);
                        JSONArray jsonArray = new JSONArray();
                       addDriverjsonObject = new JSONObject();
                        if (addDriverjsonObject.has("phoneNumbers")){
                            addDriverjsonObject.remove("phoneNumbers");
                        }
                        if (phonesList.size()>0){
                            for (int i=0;i<phonesList.size();i++){
                                DriverPhones phones = phonesList.get(i);
                                if (phones.getNumber()!=null){
                                    jsonArray.put(phones.getNumber());}
                            }
                            try {
                                addDriverjsonObject.put("phoneNumbers",jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            et_drivers.setText("");
                            selectedDriverId = "";
                            JSONArray jsonArray1 = new JSONArray();
                            try {
                                addDriverjsonObject.put("phoneNumbers",jsonArray1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {Toast.makeText(DriverListActivity.this, "Atleast one number is required", Toast.LENGTH_LONG).show();}
                }
            });
        }
    }

    private void addDriverToTrip(String existingId) {
        String tripId="";
        String tripVehicleId = "";
        if (trip!=null){
            if (trip.get_id()!=null){
                tripId = trip.get_id();
            }
            // The first vehicle's id is what goes to AddDriver here, where the other AddDriver
            // calls pass the trip id.
            if (trip.getTrip_vehicle_ids()!=null&&trip.getTrip_vehicle_ids().size()>0){
                TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                if (tripVehicles!=null&&tripVehicles.get_id()!=null){
                    tripVehicleId = tripVehicles.get_id();
                }
            }
            // Requires a picked driver's name in the field and a non-empty phoneNumbers array; an
            // empty array clears selectedDriverId and sends nothing, and an empty field shows Data
            // required.
            if (!et_drivers.getText().toString().equalsIgnoreCase("")){
                if (addDriverjsonObject.has("phoneNumbers")){
                    try {
                        JSONArray jsonArray = addDriverjsonObject.getJSONArray("phoneNumbers");
                        if (jsonArray.length()>0){
                            AddDriverHelper addDriverHelper = new AddDriverHelper(this,this);
                            addDriverHelper.AddDriver(tripVehicleId,existingId,addDriverjsonObject);
                        }else{
                            selectedDriverId = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{selectedDriverId = "";}
                }else {
                Toast.makeText(this, "Data required", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void resetList() {
        // Redraws the rows from the existing list on the UI thread; no data is fetched here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                driversAdapter.notifyDataSetChanged();
                showNoData();
            }
        });
        refreshHandler();
    }

    public void showNoData() {
        // An empty list shows the no-drivers image and message; any row hides the placeholder.
        if (driversList.size() <= 0) {
            no_trips_layout.setVisibility(View.VISIBLE);
            ivnoData.setImageDrawable(getResources().getDrawable(R.drawable.ic_driver_no_available));
            tvNoData.setText("Oops! no Drivers Available");
        } else {
            no_trips_layout.setVisibility(View.GONE);
        }
    }

    private void getHlrData() {
        // Looks up the carrier of phoneToStart by its number; nothing happens when the phone or
        // number is missing. The answer arrives in onHLRSuccess.
        if (phoneToStart!=null&&phoneToStart.getPhoneNumber()!=null){
            String pNo = phoneToStart.getPhoneNumber();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phoneNumber",pNo);
                HLRLookUpHelper  helper = new HLRLookUpHelper(this,this);
                helper.getData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHLRSuccess(boolean status, String carrier) {
        // A failed lookup, a null carrier and an empty carrier all fall back to the manual carrier
        // sheet. A returned carrier is accepted only if DataHelper lists it: it is then stored on
        // the phone and the start flow continues; otherwise an alert lists the allowed carriers
        // and the start ends.
        if (status){
            if (carrier!=null){
                if (!carrier.equalsIgnoreCase("")){
                    if (DataHelper.isValidCarrier(carrier)){
                        if (phoneToStart!=null){
                            phoneToStart.setCarrier(carrier);
                            startTrack();
                        }
                    }else{
                        showAlertForInavlidOperator("This number cannot be tracked as it not one of the following carriers \n "+DataHelper.getCarriersCommaSeparated());
                    }
                }else {
                    showSelectCarrierBottomSheet();
                }
            }else {
                showSelectCarrierBottomSheet();
            }
        }else {
            showSelectCarrierBottomSheet();
        }
    }

    private void showAlertForInavlidOperator(String message) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Ok");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        // Serves as the one-button message sheet for carrier errors, invalid end times and consent
        // results.
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onHLRFailed(int error, String message) {

    }

    private void showSelectCarrierBottomSheet() {
        final String[] carrrierStrings = DataHelper.getCarrierStringArray();
        // Held in an array so the spinner listener can write the choice.
        final String[] carrierSelected = {""};
        View view = LayoutInflater.from(this).inflate(R.layout.select_carrier_bottomsheet, null);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.VISIBLE);
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, carrrierStrings);
        spinner_carrier.setAdapter(stringArrayAdapter);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_carrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                carrierSelected[0] = carrrierStrings[i];
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry of the carrier array counts as no choice and is rejected with a
                // toast; any other is stored on phoneToStart before the start flow continues.
                if (carrierSelected[0].equalsIgnoreCase(carrrierStrings[0])) {
                    Toast.makeText(DriverListActivity.this, "Carrier required", Toast.LENGTH_LONG).show();
                } else {
                    if (phoneToStart!=null&&phoneToStart.getPhoneNumber()!=null){
                        phoneToStart.setCarrier(carrierSelected[0]);
                        dialog.dismiss();
                        startTrack();
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    private void startTrack() {
        if (phoneToStart!=null){
            // A phone without carrier stops here; continuous-tracking phones start at once, and
            // the rest go through the end-date sheet first.
            if (phoneToStart.getCarrier()!=null){
                if (!phoneToStart.isContinuousTracking()){
              updateEndDateForStartTrip(phoneToStart,driverToStart);}
                else {
                    startTrack(phoneToStart,driverToStart);
                }
            }
        }
    }

    private void getNoOfPingsBasedOnTimeSlot(String driverId, String startTrip) {
        // Asks for a pings count for a tracking source; onTimeSlotPingsSuccess writes the returned
        // text into tv_noOfPings, the count field of whichever date sheet was opened last.
        TimeSlotPingsHelper  timeSlotPingsHelper = new TimeSlotPingsHelper(this,this);
        timeSlotPingsHelper.getPingsForTrackingSource(driverId,startTrip);
    }

    @Override
    public void onTimeSlotPingsSuccess(String nop) {
        // tv_noOfPings is null until a date sheet has been opened.
        if (tv_noOfPings!=null){
        tv_noOfPings.setText(nop);
        }
    }

    @Override
    public void onTimeSlotPingsFailed(String message) {

    }

    @Override
    public void onTimeSlotSuccess() {
        // The refetch brings the switch and rows in line with the saved slot setting.
        getData();
        PrivateExchange.getmInstance().logCustom("Time Slot Changed");
    }

    @Override
    public void onTimeSlotFailed(String message) {

    }

    @Override
    public void onRemainingDistanceSuccess() {

    }

    @Override
    public void onRemainingDistanceFailed(String message) {

    }

    @Override
    public void onGetFreqSuccess(in.garrinix.track_and_trace.trips.model.Frequency frequency) {


    }

    @Override
    public void onFreqFailed(int error, String message) {

    }

    @Override
    public void onSendConsentSuccess(String message) {
        // Success and failure text both appear in the same one-button message sheet.
        showAlertForInavlidOperator(message);
    }

    @Override
    public void onSendConsentFailed(String message) {
        showAlertForInavlidOperator(message);
    }

    @Override
    public void onWhatsAppConsentStatus(String trackingSourceId, String status) {
        // Updates the consent-link status of the matching phone in place and redraws without a
        // refetch; an unknown id is ignored.
        Phones phones = getPhonesById(trackingSourceId);
        if (phones!=null){
            phones.setWhatsAppConsentLinkStatus(status);
            if (driversAdapter!=null){
               driversAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void OnCreateDriverSuccess(String message, ArrayList<Phones> createdList, String driverId) {
        String tripId="";
        if (trip!=null&&trip.get_id()!=null){
            tripId = trip.get_id();
        }
        // Attaches the newly created driver to the current trip with an empty body, passing "" as
        // trip id when the trip has none; the result returns through the AddDriverHelper
        // callbacks.
        AddDriverHelper addDriverHelper = new AddDriverHelper(this, this);
        addDriverHelper.AddDriver(tripId,driverId,new JSONObject());
    }

    @Override
    public void OnCreateDriverFailed(int errorCode, String message) {

    }
}
