/*
 * Shows the drivers attached to one trip and lets the user add drivers and numbers, start or stop
 * tracking a number, change its frequency or end time, force a location request and send consent
 * links. The trip arrives serialized in the launching intent; refreshData asks TripsIdDataHelper
 * for a fresh copy, onTripIdSuccess stores it, and formDriversList rebuilds each driver's phones
 * from the trip's tracking sources before redrawing the adapter. Most actions build a JSON body,
 * pass it to a helper that was given this activity as listener, and the helper's success callback
 * calls refreshData, so the list follows the server's copy rather than local edits. Two Handlers
 * run 60-second loops, one polling live data and one redrawing the list, and onStop clears both.
 * Several bottom sheets are stored in the shared dialog field, and their listeners close them
 * through that field.
 */
package in.garrinix.track_and_trace;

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

import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.live.SimTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Frequency;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeSlotValue;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.SelectDriversListActivity;
import in.garrinix.track_and_trace.trips.adapter.AddDriverPhonesAdapter;
import in.garrinix.track_and_trace.trips.adapter.PhonesAdapter;
import in.garrinix.track_and_trace.trips.adapter.TimeSlotFrequencyAdapter;
import in.garrinix.track_and_trace.trips.adapter.TripsParentAdapter;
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
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each helper is constructed with this activity twice, as context and as listener, so every
 * network result comes back through one of the overridden callbacks below rather than through a
 * return value.
 */
public class DriverListActivity extends AppCompatActivity implements TripsParentAdapter.DriversCallBack, UpdateDriverHelper.DriverUpdateCallBack, TripsIdDataHelper.onTripDevices, DistRemainingHelper.OnDistRemainingCallBack, AddDriverHelper.AddDriverCallBack, LiveDataHelper.LiveDataCallBack, HLRLookUpHelper.HLRCallback, TimeSlotPingsHelper.TimeSlotPingsListener, UpdateTimeSlotFrequencyHelper.TimeSlotListener, UpdateRemainingDistanceHelper.RemainingDistanceListener, GetFreqHelper.FreqCallBack, SendConsentHelper.SendConsentListener {
    private static final String TAG = "DriverListActivity";
    private TextView tvNoData;
    private ImageView ivnoData;
    private RelativeLayout no_trips_layout;
    private RecyclerView recycleViewDrivers;
    /**
     * Holds the sheet most recently opened by the methods that assign it (frequency, end date,
     * name, number, carrier, add-driver and slot-list sheets). Their submit and close listeners
     * call dialog.dismiss() on this field, so it has to point at the sheet on screen when they
     * fire. Confirmation and info sheets use a local variable and leave this field alone.
     */
    private BottomSheetDialog dialog;
    private TripsParentAdapter driversAdapter;
    private Trip trip;
    /**
     * Holds the same Drivers objects as trip.getDrivers(): formDriversList copies references, so
     * phones set on those drivers are the ones the adapter and getPhones see. The adapter keeps
     * this exact list instance, which is why the list is cleared and refilled instead of being
     * replaced.
     */
    private ArrayList<Drivers> driversList = new ArrayList<>();
    RelativeLayout relative_timeSlotAction;
    /**
     * Runs the live-data loop: executeHandler posts callLiveUpdates 60 seconds after each
     * LiveDataHelper result.
     */
    private Handler handler;
    /**
     * Runs the redraw loop started by refreshHandler; kept apart from handler so each loop can be
     * cleared or re-armed without touching the other.
     */
    private Handler handler1;
    /**
     * Set in onStop and cleared in onStart; executeHandler checks it so a live-data result
     * arriving while stopped does not schedule another poll.
     */
    private boolean isLiveStopped = false;
    /**
     * True from callLiveUpdates until either LiveDataHelper callback fires; onStart reads it so it
     * does not start a second poll while a request is still out.
     */
    private boolean isLiveInFlight = false;
    /**
     * Filled by chkEnabledForms in onCreate before any view is built: isAddVehEnabled shows the
     * existing-driver button in the add sheet, isTimeSlotEnabled shows the time-slot controls.
     */
    private boolean isAddVehEnabled, isTimeSlotEnabled;
    private ArrayList<Phones> phonesTotalList;
    private MenuItem addDriverMenu;
    SwitchCompat switch_timeSlot;

    /**
     * End time and date being picked in the two-step date/time sheets; listeners write them and
     * the submit handlers read them. stringDate has no zero padding, such as year-5-7, and
     * stringTime is hour:minute:59, such as 9:5:59; the yyyy-MM-dd HH:mm:ss pattern still parses
     * both.
     */
    private String stringTime = "";
    private String stringDate = "";
    /**
     * Default frequency from the frequency preference, given to every phone of a driver created
     * here; stays 0:00 if getDefaultFrequency finds no such key.
     */
    int prefrHour = 0;
    int prefrMin = 0;
    /**
     * Bounds used by isValidFrequency, read from the minimum_frequency and maximum_frequency
     * preferences; each stays 0 when its key is absent.
     */
    int minHour = 0, minMin = 0, maxHour = 0, maxMin = 0;
    /**
     * Points at the pings label of the most recently opened date/time sheet, so
     * onTimeSlotPingsSuccess, which has no view reference of its own, can write the server's count
     * into it.
     */
    private TextView tv_noOfPings;
    /**
     * Passed to the adapter once, when it is first created, so later preference changes do not
     * reach an adapter that already exists.
     */
    boolean isManualLOcEnabled = false, isEditJioFrequency;

    /**
     * Views of the add-driver sheet kept as fields because onActivityResult fills them after
     * SelectDriversListActivity returns, long after addNewDriverSheet has finished.
     */
    EditText et_drivers;
    private RecyclerView recyclerViewDriversList;
    /**
     * Id of the existing driver picked in SelectDriversListActivity; reset to empty when a new
     * pick starts and when addDriverToTrip rejects the selection.
     */
    String selectedDriverId = "";
    /**
     * The phone and driver the user asked to start are parked in these fields, because the carrier
     * lookup and the carrier picker finish later and startTrack() reads them from here.
     */
    int startPosition  = -1;
    Phones phoneToStart;
    Drivers driverToStart;
    SimTrackingLive simTrackingLive;

    /**
     * Start at 1:00; getDefaultFrequency copies minimum_frequency into them and a
     * minimum_jio_frequency entry replaces that only if it comes later in the preference list.
     */
    int minHourJIO = 1, minMinJIO = 0;
    /**
     * Body for attaching an existing driver, shaped as a phoneNumbers array of the picked driver's
     * numbers; showDriverPhonesList rebuilds it whenever a number is removed.
     */
    private JSONObject addDriverjsonObject;
    /**
     * One UpdateRemDist per phone whose distance setRemainingDistance has written; entries are
     * appended and never removed here.
     */
    ArrayList<UpdateRemDist> updateRemDists = new ArrayList<>();
    boolean flagDistCalculated = false;
    /**
     * Channel of the consent link, one of sms, whatsApp or mail; the email submit button sends
     * whatever value the last tapped option left here.
     */
    private String sendType = "sms";
     /**
      * Mark that the next trip reload should fetch the cargo-category frequency: toupdateFreq is
      * set by onDriverIDAdded and cleared in onTripIdSuccess, toUpdateFreqNumber is set by
      * onUpdateNameSuccess and cleared in onGetFreqSuccess.
      */
     boolean toupdateFreq = false, toUpdateFreqNumber = false;
     /**
      * freqToUpdateTrackingId can only be known once the refreshed list contains the new number,
      * so onGetFreqSuccess fills it by matching freqToUpdatePhoneNUmber against the phones.
      */
     String freqToUpdateTrackingId, freqToUpdateDriverId,freqToUpdatePhoneNUmber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // chkEnabledForms and getDefaultFrequency run before the views because intilizeViews reads
        // isTimeSlotEnabled and the adapter is created with isManualLOcEnabled and
        // isEditJioFrequency. Without a bundle no trip is set, the views are not looked up and
        // refreshData is never reached, yet the live-data loop below still starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drivers_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Drivers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        chkEnabledForms();
        Intent intent = getIntent();
        getDefaultFrequency();

        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle != null) {
            getValuesFromBundle(bundle);
            intilizeViews();
        }
        // Starts the first live-data poll; isLiveStopped begins false, so the onStart that follows
        // does not start a second one.
        callLiveUpdates();
        // Created here and started in onResume; onStop calls stopLive, and the next onResume
        // starts the same instance again.
        simTrackingLive = new SimTrackingLive(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reuses the instance built in onCreate; startLive runs on every resume and pairs with
        // stopLive in onStop.
        if(simTrackingLive == null){
            simTrackingLive = new SimTrackingLive(this);
        }
        simTrackingLive.startLive();
    }
    private void getValuesFromBundle(Bundle bundle) {
        // A bundle without the trip key leaves trip null, and refreshData then sends no request.
        if (bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }
    }

    private void intilizeViews() {
        ivnoData = findViewById(R.id.ivNoTrips);
        tvNoData = findViewById(R.id.tvErrorMessage);
        no_trips_layout = findViewById(R.id.no_trips_layout);
        recycleViewDrivers = findViewById(R.id.recycleViewDrivers);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleViewDrivers.setLayoutManager(linearLayoutManager);
        relative_timeSlotAction = findViewById(R.id.relative_timeSlotAction);

        switch_timeSlot = findViewById(R.id.switch_timeSlot);
        // By the time onClick runs the click has already toggled the switch, so isChecked is the
        // new state. The request goes out from onTimeSlotChecked, and formDriversList later sets
        // the switch from trip.isSlotFrequency() on the next successful reload.
        switch_timeSlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = switch_timeSlot.isChecked();
                switch_timeSlot.setChecked(isChecked);
                onTimeSlotChecked(isChecked);
            }
        });
        // The time-slot controls only appear when the enable_time_slot_frequency preference is on;
        // formDriversList applies this rule again and also hides them once the trip has ended.
        if (isTimeSlotEnabled) {
            relative_timeSlotAction.setVisibility(View.VISIBLE);
        } else {
            relative_timeSlotAction.setVisibility(View.GONE);
        }


        // First fetch of the trip; the list stays empty until onTripIdSuccess calls
        // formDriversList.
        refreshData();
    }

    /**
     * Applies the trip stored by onTripIdSuccess: menu and time-slot visibility first, then the
     * driver list. The menu part runs only once onCreateOptionsMenu has created addDriverMenu;
     * until then onCreateOptionsMenu applies the same ended-trip rule itself. A trip counts as
     * ended when getTimeLines().getEnd() is non-null, which hides adding drivers and the time-slot
     * action; a trip without timelines counts as running.
     */
    private void formDriversList() {
        if (trip != null) {
            if (addDriverMenu != null) {
               if(trip != null){
                   if(trip.getTimeLines() != null){
                       if(trip.getTimeLines().getEnd() != null) {
                           if(addDriverMenu != null){
                               addDriverMenu.setVisible(false);
                           }
                           relative_timeSlotAction.setVisibility(View.GONE);
                       }else {
                           if(addDriverMenu != null){
                               addDriverMenu.setVisible(true);
                           }
                           if (isTimeSlotEnabled) {
                               relative_timeSlotAction.setVisibility(View.VISIBLE);
                           } else {
                               relative_timeSlotAction.setVisibility(View.GONE);
                           }
                       }
                   }else {
                       if(addDriverMenu != null){
                           addDriverMenu.setVisible(true);
                       }
                       if (isTimeSlotEnabled) {
                           relative_timeSlotAction.setVisibility(View.VISIBLE);
                       } else {
                           relative_timeSlotAction.setVisibility(View.GONE);
                       }
                   }

               }else {
                   if(addDriverMenu != null){
                       addDriverMenu.setVisible(false);
                   }
                   relative_timeSlotAction.setVisibility(View.GONE);
               }

            }


            // Mirrors the server's slot mode, which also resets a local toggle whose update
            // request did not succeed.
            switch_timeSlot.setChecked(trip.isSlotFrequency());
            // Only a trip with at least one driver rebuilds the list; with none, driversList and
            // the adapter keep what they already showed.
            if (trip.getDrivers() != null && trip.getDrivers().size() > 0) {
                if (phonesTotalList == null) {
                    phonesTotalList = new ArrayList<>();
                }
                if (phonesTotalList.size() > 0) {
                    phonesTotalList.clear();
                }

                // Cleared and refilled in place because the adapter holds this list instance.
                driversList.clear();
                driversList.addAll(trip.getDrivers());
                // Must run after the copy: it sets phones on the same Drivers objects the list now
                // holds, so the adapter sees them without another copy.
                formDriversFromTrackingSources();
                // Created once, with the preference flags read in onCreate; later reloads only
                // hand over the new trip and notify.
                if (driversAdapter == null) {
                    driversAdapter = new TripsParentAdapter(this, driversList, trip, isManualLOcEnabled,isEditJioFrequency);
                    recycleViewDrivers.setAdapter(driversAdapter);
                    driversAdapter.setDriversCallBack(this);
                }
                driversAdapter.setTrip(trip);
                driversAdapter.notifyDataSetChanged();
                showNoData();
                // Re-arms the 60-second redraw; refreshHandler removes any pending post first, so
                // repeated reloads still leave a single loop.
                refreshHandler();
            }
            // Runs last so its hide rule overrides the visibility set above.
            showActions();
        }
    }

    /**
     * Hides adding drivers and the time-slot action when the trip has both noActions and autoEnd;
     * the same pair makes onEndTimeUpdate, onFrequencyUpdate, onNameEdit and onLocationSync return
     * early.
     */
    private void showActions() {
        if (trip != null) {
            if (trip.isNoActions() && trip.isAutoEnd()) {
                if(addDriverMenu != null){
                    addDriverMenu.setVisible(false);
                }
                  relative_timeSlotAction.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds every driver's phones from trip.getTrackSourceIds(), grouping sources by driverId.
     * Each driver with an id gets a fresh list in source order, so a driver without a matching
     * source ends with an empty list and phones it carried before are replaced. Example: sources
     * with driverIds A, B, A give driver A two phones in that order and driver B one. Drivers
     * without an id and sources without a driverId are skipped.
     */
    private void formDriversFromTrackingSources() {
        if (trip != null && trip.getTrackSourceIds() != null) {
            ArrayList<TrackSourceIds> trackSourceIds = trip.getTrackSourceIds();
            if (trip.getDrivers() != null) {
                ArrayList<Drivers> drivers = trip.getDrivers();
                for (int i = 0; i < drivers.size(); i++) {
                    Drivers driver = drivers.get(i);
                    if (driver != null) {

                        if (driver.getDriverId() != null) {
                            String driverId = driver.getDriverId();
                            ArrayList<Phones> phonesArrayList = new ArrayList<>();
                            for (int k = 0; k < trackSourceIds.size(); k++) {
                                TrackSourceIds trackSourceIds1 = trackSourceIds.get(k);
                                if (trackSourceIds1 != null) {
                                    if (trackSourceIds1.getDriverId() != null) {
                                        if (trackSourceIds1.getDriverId().equals(driverId)) {
                                            // Fills a missing aadhar number from the first
                                            // matching source that has one; a number already on
                                            // the driver is kept.
                                            if (driver.getAadharNumber() == null) {
                                                if (trackSourceIds1.getAadharNumber() != null) {
                                                    driver.setAadharNumber(trackSourceIds1.getAadharNumber());
                                                }
                                            }
                                            Phones phones = setPhoneDataFromTrackingSrcId(new Phones(), trackSourceIds1);

                                            if (phones != null) {
                                                phonesArrayList.add(phones);
                                            }
                                        }
                                    }
                                }
                            }
                            driver.setPhones(phonesArrayList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies a tracking source into the given Phones and returns that same object, or null when
     * the source is null. Nullable fields are copied only when set, leaving the Phones value
     * otherwise; pingsUsed, toTrack and migrated are copied unconditionally.
     */
    private Phones setPhoneDataFromTrackingSrcId(Phones phones, TrackSourceIds trackSrcid) {
        if (trackSrcid != null) {
            Phones phonesObject = phones;
            if (trackSrcid.get_id() != null) {
                phonesObject.set_id(trackSrcid.get_id());
            }
            if (trackSrcid.getPhoneNumber() != null) {
                phonesObject.setPhoneNumber(trackSrcid.getPhoneNumber());
            }
            // A remaining distance of exactly 0.0 counts as not set and is not copied.
            if (trackSrcid.getRemainingDistance() != 0.0) {
                phonesObject.setRemainingDistance(trackSrcid.getRemainingDistance());
            }
            // Stored as text, so 48 pings become "48"; onPingsClick parses it back.
            phonesObject.setNoOfPings(String.valueOf(trackSrcid.getNoOfPings()));
            phonesObject.setPingsUsed(trackSrcid.getPingsUsed());
            if (trackSrcid.getStartTime() != null) {
                phonesObject.setStartTime(trackSrcid.getStartTime());
            }
            if (trackSrcid.getEndTime() != null) {
                phonesObject.setEndTime(trackSrcid.getEndTime());
            }
            if (trackSrcid.getNextRequestTime() != null) {
                phonesObject.setNextRequestTime(trackSrcid.getNextRequestTime());
            }
            if (trackSrcid.getFrequency() != null) {
                phonesObject.setFrequency(trackSrcid.getFrequency());
            }

            if (trackSrcid.getLatestLocationId() != null) {
                phonesObject.setLatestLocationId(trackSrcid.getLatestLocationId());
            }
            if (trackSrcid.getConsent() != null) {
                phonesObject.setConsent(trackSrcid.getConsent());
            }
            if (trackSrcid.getCarrier() != null) {
                phonesObject.setCarrier(trackSrcid.getCarrier());
            }
            if (trackSrcid.getErrorTime() != null) {
                phonesObject.setErrorTime(trackSrcid.getErrorTime());
            }
            if (trackSrcid.getStatus() != null) {
                phonesObject.setStatus(trackSrcid.getStatus());
            }
            if (trackSrcid.getReasonForFinish() != null) {
                phonesObject.setReasonForFinish(trackSrcid.getReasonForFinish());
            }
            if (trackSrcid.getAllowedAt() != null) {
                phonesObject.setAllowedAt(trackSrcid.getAllowedAt());
            }

            if (trackSrcid.getProcessInitiatedAt() != null) {
                phonesObject.setProcessInitiatedAt(trackSrcid.getProcessInitiatedAt());
            }
            if (trackSrcid.getPendingAt() != null) {
                phonesObject.setPendingAt(trackSrcid.getPendingAt());
            }
            if (trackSrcid.getSlotFrequency() != null) {
                phonesObject.setSlotFrequency(trackSrcid.getSlotFrequency());
            }
            if (trackSrcid.getConsentDetails() != null) {
                phonesObject.setConsentDetails(trackSrcid.getConsentDetails());
            }
            if (trackSrcid.getWhatsAppConsentLinkStatus() != null) {
                phonesObject.setWhatsAppConsentLinkStatus(trackSrcid.getWhatsAppConsentLinkStatus());
            }

            phonesObject.setToTrack(trackSrcid.isToTrack());
            phonesObject.setMigrated(trackSrcid.isMigrated());
            return phonesObject;
        }
        return null;
    }

    /**
     * Stopping acts at once. Starting first needs the carrier, so the phone and driver are parked
     * in fields and getHlrData begins a lookup that continues in onHLRSuccess, then startTrack(),
     * then either the end-date sheet or startTrack(phones, driver). getPhones reads position as
     * the phone's index within this driver's phones.
     */
    @Override
    public void onStartTripClick(int position, Drivers driver, boolean isStarted) {
        Phones phones = getPhones(driver, position);
        if (!isStarted) {
            phoneToStart = phones;
            startPosition = position;
            driverToStart = driver;
            getHlrData();
        } else {
            stopTrip(phones);
        }
    }

    private void showJioAlert(String error, Phones phones, Drivers drivers) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.info_title));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(error);
        Button btn_submit = view.findViewById(R.id.btnSubmit);
        btn_submit.setText("Ok");
        Button btn_cancel = view.findViewById(R.id.btnCancel);
        btn_cancel.setText("Cancel");
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (trip.isContinuousTracking()) {
                    updateEndDateForStartTrip(phones, drivers);
                } else {
                    startTrack(phones, drivers);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    @Override
    public void onEndTimeUpdate(int position, Drivers driver) {
        if (trip != null) {
            if (trip.isAutoEnd() && trip.isNoActions()) {
                return;
            } else {
                if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                    return;
                }
            }
        }
        Phones phones = getPhones(driver, position);
        if (phones != null) {
            if (!phones.isToTrack()) {
                return;
            }
        }


        updateEndDate(phones);

    }

    @Override
    public void onFrequencyUpdate(int position, Drivers driver) {
        if (trip != null) {
            if (trip.isAutoEnd() && trip.isNoActions()) {
                return;
            } else {
                if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                    return;
                }
            }
        }
        Phones phones = getPhones(driver, position);

        if (!trip.isSlotFrequency()) {
            updateFrequency(phones, driver);
        } else {
            if (phones.getSlotFrequency() != null) {
                showTimeSlotFrequencyValues(phones.getSlotFrequency());
            }

        }
    }

    /**
     * The close handler dismisses through the dialog field, which is set to this sheet before
     * show, so it closes this sheet as long as no other sheet has replaced the field. A null list
     * shows the sheet with an empty list.
     */
    private void showTimeSlotFrequencyValues(ArrayList<TimeSlotValue> slotValues) {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View view = LayoutInflater.from(this).inflate(R.layout.timeslotfrequencylist, null);
        RecyclerView recycleViewList = view.findViewById(R.id.recyclerViewList);
        TextView tv_close = view.findViewById(R.id.tv_close);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleViewList.setLayoutManager(layoutManager);
        if (slotValues != null) {
            TimeSlotFrequencyAdapter adapter = new TimeSlotFrequencyAdapter(this, slotValues);
            recycleViewList.setAdapter(adapter);

        }

        tv_close.setOnClickListener(new View.OnClickListener() {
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
        if (trip != null) {
            if (trip.isAutoEnd() && trip.isNoActions()) {
                return;
            } else {
                if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                    return;
                }
            }
        }

        String phNo = "";
        if (driversList != null && driversList.size() > position) {
            Drivers driver = driversList.get(position);
            if (driver.getPhones() != null) {
                ArrayList<Phones> phones = driver.getPhones();
                if (phones.size() > 0) {
                    Phones phones1 = phones.get(0);
                    if (phones1.getPhoneNumber() != null) {
                        phNo = phones1.getPhoneNumber();
                    }
                }
            }

            if (trip != null) {
                if (trip.isNoActions() && trip.isAutoEnd()) {
                    return;
                }
            }

            updateDriverName(driver, phNo, "");


        }

    }

    @Override
    public void onNumberAdded(int position) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Number Added");
        if (driversList != null && driversList.size() > position) {
            Drivers driver = driversList.get(position);
            Phones phone = getPhones(driver, position);

            String phoneNumber = null;
            if (phone != null) {
                if (phone.getPhoneNumber() != null) {
                    phoneNumber = phone.getPhoneNumber();
                }
            }
            addPhoneNumber(driver, phoneNumber);
        }
    }

    @Override
    public void onEditPhoneNumber(int position, Drivers driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Edit Number ");
        Phones phone = getPhones(driver, position);
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);

        et_name.setHint("");

        TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameInputLayout.setHint("Phone Number*");
        // setFilters replaces every filter set before, so the length cap of 10 is the only filter
        // left on the field.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);

        et_name.setFilters(filterArray);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.GONE);
        if (driver != null) {
            if (driver.getName() != null) {
                et_name.setText(phone.getPhoneNumber());
            }
        }
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = et_name.getText().toString();
                if (item != null) {
                    if (item.equalsIgnoreCase("")) {
                        et_name.setError("Number required");
                    } else {
                        if (ValidationUtils.isValidMobileNumber(item)) {
                            if (driver != null) {
                                updateDriverNumber(driver, phone.getPhoneNumber(), item);
                            }
                            dialog.dismiss();
                        } else {
                            et_name.setError("Enter Correct Phone Number");
                        }
                    }
                }


            }
        });
        dialog = new BottomSheetDialog(DriverListActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onLocationSync(int position, Drivers driver) {

        PrivateExchange.getmInstance().logCustom("DriverListActivity : Location Sync");
        if (trip != null) {
            if (trip.isAutoEnd() && trip.isNoActions()) {
                return;
            }
        }
        Phones phones = getPhones(driver, position);
        checkTimeForSync(phones);
    }

    @Override
    public void onAlertClick(int position, Drivers driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Alerts Clicked ");
        Phones phones = getPhones(driver, position);

        if (phones != null) {
            if (phones.getCarrier() != null) {
                String carrier = phones.getCarrier();
                if (carrier.equalsIgnoreCase("jio")) {
                    showJioAlert("Force Updating location is not available for Jio numbers");
                }
            }

        }
    }

    @Override
    public void onPingsClick(int position, Drivers driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Pings Clicked ");
        Phones phones = getPhones(driver, position);
        int pingsRemaining = 0;
        if (phones != null) {

            if (phones.isToTrack()) {
                String str_pings = phones.getNoOfPings();
                int noOfPings = 0;
                if (str_pings != null && !str_pings.equalsIgnoreCase("")) {
                    noOfPings = Integer.parseInt(str_pings);
                }
                int pingsUsed = phones.getPingsUsed();
                pingsRemaining = Math.abs(noOfPings - pingsUsed);

                String endTime = "";
                if (phones.getEndTime() != null) {
                    try {
                        Date EndTime = DateTimeUtils.parseDate(phones.getEndTime());
                        // Shown in the device's zone as day/month/two-digit year with a 12-hour
                        // clock; a parse failure is printed and leaves the end time empty in the
                        // message.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
                        endTime = simpleDateFormat.format(EndTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Builds the frequency label: hour 2 and minute 30 give "2 hrs:30 mins", hour 0
                // and minute 15 give "15 mins", and when both parts are zero or missing the label
                // is empty.
                String freq = "";
                if (phones.getFrequency() != null) {
                    Frequency frequency = phones.getFrequency();
                    if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("") && !frequency.getHour().equalsIgnoreCase("0")) {
                        freq = frequency.getHour() + " hrs";
                    }
                    if (freq.length() > 0) {
                        if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") && !frequency.getMinute().equalsIgnoreCase("0")) {
                            freq += ":" + frequency.getMinute() + " mins";
                        }
                    } else {
                        if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") && !frequency.getMinute().equalsIgnoreCase("0")) {
                            freq += frequency.getMinute() + " mins";
                        }
                    }
                }

                showPingsAlert(pingsRemaining, endTime, freq);
            }


        }
    }

    @Override
    public void onReasonForFinishClick(int position, Drivers driver, boolean isReason) {

        Phones phones = getPhones(driver, position);
        if (phones != null) {
            if (phones.getReasonForFinish() != null && !phones.getReasonForFinish().equalsIgnoreCase("")) {
                showJioAlert(phones.getReasonForFinish());
            }
        }
    }

    @Override
    public void onConsentLinkClicked(int position, Drivers driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Pings Clicked ");
        Phones phones = getPhones(driver, position);
        if (phones.getPhoneNumber() != null) {
            showConsentLinkDialog(phones.getPhoneNumber());
        }

    }

    /**
     * Builds one JSON body that all three channel handlers share and mutate. SMS and WhatsApp
     * write their sendType and send at once; email only reveals the address field, and the submit
     * button sends after the address passes isValidEmailId. Without a trip id object the body
     * carries no tripId or phoneNumber.
     */
    private void showConsentLinkDialog(String phoneNumber) {
        JSONObject jsonObject = new JSONObject();
        if (trip != null && trip.getTripIdObject() != null) {
            String tripId = trip.getTripIdObject().get_id();
            try {
                jsonObject.put("tripId", tripId);
                jsonObject.put("phoneNumber", phoneNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.share_consent_bottomdialog, null);
        bottomSheetDialog.setContentView(view);

        LinearLayout linear_sms = view.findViewById(R.id.linear_sms), linear_whatsApp = view.findViewById(R.id.linear_whatsApp), linear_email = view.findViewById(R.id.linear_email), linear_emailLayout = view.findViewById(R.id.linear_emailLayout);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        EditText et_email = view.findViewById(R.id.et_email);

        linear_emailLayout.setVisibility(view.GONE);

        // Records the choice and shows the address field; nothing is sent until btnSubmit.
        linear_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "mail";
                linear_emailLayout.setVisibility(view.VISIBLE);
                try {
                    jsonObject.put("sendType", sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        linear_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "sms";
                try {
                    jsonObject.put("sendType", sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendConsentLink(jsonObject);
                linear_emailLayout.setVisibility(view.GONE);
                bottomSheetDialog.dismiss();
            }
        });
        linear_whatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendType = "whatsApp";
                try {
                    jsonObject.put("sendType", sendType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendConsentLink(jsonObject);
                linear_emailLayout.setVisibility(view.GONE);
                bottomSheetDialog.dismiss();
            }
        });

        // Sends with the sendType field, which the email option set to mail before this button
        // became visible; an invalid address keeps the sheet open with an error.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email.getText().toString();
                if(ValidationUtils.isValidEmailId(email)){
                    try {
                        jsonObject.put("sendType", sendType);
                        jsonObject.put("emailAddress", email);
                        sendConsentLink(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    bottomSheetDialog.dismiss();

                }else {
                    et_email.setError("Invalid E-mail");
                }


            }
        });

        bottomSheetDialog.show();
    }

    /**
     * SendConsentHelper reports through onSendConsentSuccess or onSendConsentFailed, and both show
     * the server's message in the info sheet.
     */
    private void sendConsentLink(JSONObject jsonObject) {
        Log.d("json", jsonObject.toString());
        new SendConsentHelper(this, this).SendConsent(jsonObject);
    }

    /**
     * The wording depends on slot mode because in slot mode the count follows the slot preferences
     * rather than one frequency. Cancel is hidden, so Ok is the only button.
     */
    private void showPingsAlert(int pingsRemaining, String endDate, String freq) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Shown Pings Alert");
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.info_title));
        TextView tv_message = view.findViewById(R.id.tvMessage);

        if (!trip.isSlotFrequency()) {
            tv_message.setText("Total number of pings expected " + pingsRemaining + " based on Tracking Frequency of " + freq + " and  stop date and time " + endDate);
        } else {
            tv_message.setText(pingsRemaining + " pings expected in total based on the frequency preferences set and stop date and time " + endDate);
        }

        Button btn_submit = view.findViewById(R.id.btnSubmit);
        Button btn_cancel = view.findViewById(R.id.btnCancel);
        btn_cancel.setVisibility(View.GONE);
        btn_submit.setText("Ok");
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Single-button info sheet, also used for finish reasons. setCancelable(false) blocks back and
     * outside taps, so only Ok closes it.
     */
    private void showJioAlert(String error) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Shown JIO Alert");
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.info_title));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(error);
        Button btn_cancel = view.findViewById(R.id.btnCancel);
        btn_cancel.setVisibility(View.GONE);
        Button btn_submit = view.findViewById(R.id.btnSubmit);
        btn_submit.setText("Ok");


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Enforces a cooldown between forced location requests. With an errorTime the next request
     * opens 5 minutes after it; otherwise 1 minute after the latest location's created time; with
     * neither timestamp the confirmation opens at once. Example: errorTime 10:00 and now 10:03
     * gives showSyncError(5), while at 10:05 or later the confirmation opens. A timestamp that
     * fails to parse is only printed, so nothing is shown.
     */
    private void checkTimeForSync(Phones phones) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (phones != null) {
            if (phones.getErrorTime() != null) {
                String errorTime = phones.getErrorTime();
                try {
                    Date eTime = DateTimeUtils.parseDate(errorTime);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(eTime);
                    calendar.add(Calendar.MINUTE, 5);
                    Date errorTimePlusFive = calendar.getTime();
                    Date currentDate = new Date();
                    if (currentDate.compareTo(errorTimePlusFive) >= 0) {
                        showLocSyncAlert(phones);
                    } else {
                        showSyncError(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (phones.getLatestLocationId() != null) {
                    if (phones.getLatestLocationId().getCreated() != null) {
                        String locationPingTime = phones.getLatestLocationId().getCreated();
                        try {
                            Date lLocationPingTime = DateTimeUtils.parseDate(locationPingTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lLocationPingTime);
                            calendar.add(Calendar.MINUTE, 1);
                            Date locationPingTimePlus1 = calendar.getTime();
                            Date currentDate = new Date();
                            if (currentDate.compareTo(locationPingTimePlus1) >= 0) {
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
                } else {
                    showLocSyncAlert(phones);

                }
            }

        }
    }

    /**
     * Any value other than 1 shows the five-minute text.
     */
    private void showSyncError(int time) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Sync Error ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please Wait");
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

    /**
     * Yes closes the sheet and calls getLocation; No only closes it.
     */
    private void showLocSyncAlert(Phones phones) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Location Sync Alert");
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.alert_title));
        ((TextView) view.findViewById(R.id.tvMessage)).setText("Are you sure you want to get location?");
        Button cancel = view.findViewById(R.id.btnCancel);
        Button ok = view.findViewById(R.id.btnSubmit);
        cancel.setText(getResources().getString(R.string.no_title));
        ok.setText(getResources().getString(R.string.yes_title));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getLocation(phones);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends tripId and phoneNumber, as empty strings when missing, and adds carrier only when it
     * is known. onLocationSuccess and onLocationFailed both call refreshData, so the list reloads
     * either way.
     */
    private void getLocation(Phones phones) {
        String tripId = "";
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                tripId = trip.getTripIdObject().get_id();
            }
        }
        String phNo = "";
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                phNo = phones.getPhoneNumber();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("phoneNumber", phNo);
            if (phones.getCarrier() != null) {
                jsonObject.put("carrier", phones.getCarrier());
            }
            new UpdateDriverHelper(this, this).getLocation(jsonObject, tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the name sheet for a new number, with the carrier spinner hidden. A valid number goes
     * to addPhoneNumberToDriver and closes the sheet; an empty or invalid one stays with an error.
     */
    private void addPhoneNumber(Drivers driver, String phoneNumber) {
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.GONE);
        et_name.setInputType(InputType.TYPE_CLASS_PHONE);
        // DigitsKeyListener allows only the ten digits, so spaces, plus signs and dashes cannot be
        // typed; the LengthFilter below then caps the entry at 10 characters.
        et_name.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        TextInputLayout nameInputLayout = view.findViewById(R.id.nameInputLayout);
        nameInputLayout.setHint("Phone Number");
        et_name.setHint("");
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(10);
        et_name.setFilters(filterArray);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = et_name.getText().toString();
                if (item != null) {
                    if (item.equalsIgnoreCase("")) {
                        et_name.setError("Number required");
                    } else {
                        if (ValidationUtils.isValidMobileNumber(item)) {
                            addPhoneNumberToDriver(driver, item, "");
                            dialog.dismiss();
                        } else {
                            et_name.setError("Invalid number");
                        }
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(DriverListActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * The driver id and number are kept so the cargo-category
     * frequency can be applied later, once onUpdateNameSuccess has set toUpdateFreqNumber and the
     * refreshed trip arrives.
     */
    private void addPhoneNumberToDriver(Drivers driver, String number, String oldName) {
        String tripId = "";
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                tripId = trip.getTripIdObject().get_id();
            }
        }
        String driverId = "";

        String driverName = "";
        if (driver != null) {
            if (driver.getDriverId() != null) {
                driverId = driver.getDriverId();
            }
            if (driver.getName() != null) {
                driverName = driver.getName();
            }
        }

        // tripDeviceId comes from the trip's device object while tripId comes from its id object;
        // an empty string is sent for either one that is missing.
        String tripDeviceId = "";

        if (trip != null) {
            if (trip.getTripDeviceId() != null) {
                tripDeviceId = trip.getTripDeviceId().get_id();
            }
        }

        this.freqToUpdateDriverId = driverId;
        this.freqToUpdatePhoneNUmber = number;



        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("driverId", driverId);
            jsonObject.put("updateName", driverName);
            jsonObject.put("tripDeviceId", tripDeviceId);
            jsonObject.put("number", number);
            new UpdateDriverHelper(this, this).addNumber(jsonObject, driverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the driver in driversList by driverId, ignoring case, and returns the phone at index
     * position in that driver's phones. Every matching driver is checked, so a later driver with
     * the same id wins. Returns null when no driver matches or the matched driver has fewer than
     * position + 1 phones.
     */
    private Phones getPhones(Drivers driver, int position) {
        String driverId = "";
        if (driver != null) {
            if (driver.getDriverId() != null) {
                driverId = driver.getDriverId();
            }
        }

        Phones phones = null;
        if (driversList != null && driversList.size() > 0) {
            for (int i = 0; i < driversList.size(); i++) {
                Drivers driver1 = driversList.get(i);
                if (driver1 != null) {
                    if (driver1.getDriverId() != null) {
                        if (driverId.equalsIgnoreCase(driver1.getDriverId())) {
                            if (driver1.getPhones() != null && driver1.getPhones().size() > 0) {
                                if (driver1.getPhones().size() > position) {
                                    phones = driver1.getPhones().get(position);
                                }
                            }
                        }
                    }
                }
            }
        }
        return phones;
    }

    /**
     * Returns the first phone in list order whose _id equals the given id, ignoring case, or null;
     * each phone compared needs a non-null _id.
     */
    private Phones getPhonesById(String trackingSourceId) {
        if (driversList != null && driversList.size() > 0) {
            for (int i = 0; i < driversList.size(); i++) {
                Drivers driver = driversList.get(i);
                if (driver != null) {
                    if (driver.getPhones() != null && driver.getPhones().size() > 0) {
                        for (int j = 0; j < driver.getPhones().size(); j++) {
                            Phones phones = driver.getPhones().get(j);
                            if (phones.get_id().equalsIgnoreCase(trackingSourceId)) {
                                return phones;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the name sheet pre-filled with the current name; a non-empty entry goes to updateName,
     * with phNo passed on as its oldName argument.
     */
    private void updateDriverName(Drivers driver, String phNo, String email) {

        PrivateExchange.getmInstance().logCustom("DriverListActivity :Driver Name Update ");
        View view = LayoutInflater.from(this).inflate(R.layout.editname_bottomsheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        if (driver != null) {
            if (driver.getName() != null) {
                et_name.setText(driver.getName());
            }
        }
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = et_name.getText().toString();
                if (item != null) {
                    if (item.equalsIgnoreCase("")) {
                        et_name.setError("Name required");
                    } else {
                        updateName(driver, item, phNo, null, "");
                    }
                }
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(DriverListActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Unlike the number and frequency requests, tripId here is the trip's own _id, not its
     * tripIdObject id. driverId is taken from getDriverId, and only when the driver's _id is set;
     * lastName is always sent empty.
     */
    private void updateName(Drivers driver, String newName, String oldName, String phoneNumber, String mail) {
        String tripId = "";
        if (trip != null) {
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        String driverId = "";
        if (driver != null) {
            if (driver.get_id() != null) {
                driverId = driver.getDriverId();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("firstName", newName);
            jsonObject.put("lastName", "");
            jsonObject.put("tripId", tripId);
            jsonObject.put("driverId", driverId);
            new UpdateDriverHelper(this, this).updateName(jsonObject, driverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The number key carries the current number and updateNumber carries the replacement.
     */
    private void updateDriverNumber(Drivers driver, String currentNumber, String newNumber) {
        // tripDeviceId is filled from getTripIdObject().get_id() and passed as the helper's second
        // argument, while the body's tripId is the trip's own _id; driverId is set only when the
        // driver's _id exists.
        String tripDeviceId = "", driverId = "", tripId = "";

        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                tripDeviceId = trip.getTripIdObject().get_id();
            }
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        if (driver != null) {
            if (driver.get_id() != null) {
                driverId = driver.getDriverId();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tripId", tripId);
            jsonObject.put("driverId", driverId);
            jsonObject.put("updateNumber", newNumber);
            jsonObject.put("number", currentNumber);
            new UpdateDriverHelper(this, this).updateDriverMobileNumber(jsonObject, tripDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops one number by its tracking source id; empty strings go out when the phone or its
     * fields are missing.
     */
    private void stopTrip(Phones phones) {
        String number = "";
        String trackingId = "";
        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                number = phones.getPhoneNumber();
            }
            if (phones.get_id() != null) {
                trackingId = phones.get_id();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId", trackingId);
            jsonObject.put("phoneNumber", number);
            new UpdateDriverHelper(this, this).stopTrack(jsonObject, trackingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the start request once a carrier is set and, for non-continuous trips, an end time has
     * been picked; endTime is left out for continuous trips. Frequency parts go out as numbers,
     * empty or missing ones as 0, so hour "2" with minute "" becomes hour 2, minute 0. Unlike the
     * frequency-update bodies, no second field is added.
     */
    private void startTrack(Phones phones, Drivers driver) {
        String number = "";
        String trackingId = "";
        String carrier = "";
        Frequency frequency = null;
        String endTime = "";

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
            if (phones.getCarrier() != null) {
                carrier = phones.getCarrier();
            }
            if (phones.get_id() != null) {
                trackingId = phones.get_id();
            }
        }

        String driverName = "";
        if (driver != null) {
            if (driver.getName() != null) {
                driverName = driver.getName();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId", trackingId);
            jsonObject.put("phoneNumber", number);

            if (!trip.isContinuousTracking()) {
                jsonObject.put("endTime", endTime);
            }
            jsonObject.put("name", driverName);
            jsonObject.put("carrier", carrier);
            jsonObject.put("isSlotFrequency", trip.isSlotFrequency());
            if (frequency != null) {
                JSONObject freqObj = new JSONObject();
                int hour = 0;
                int min = 0;

                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    hour = Integer.parseInt(frequency.getHour());
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    min = Integer.parseInt(frequency.getMinute());
                }

                freqObj.put("hour", hour);
                freqObj.put("minute", min);
                jsonObject.put("frequency", freqObj);
            }
            new UpdateDriverHelper(this, this).stratTrack(jsonObject, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the hour/minute picker for a non-slot phone, starting at 1 hour when no frequency is
     * stored. The phone's end date, hour and minute are derived first because the live ping count
     * needs them, and they are written onto the shared Phones object. The count is recomputed on
     * every picker change, and submit runs isValidFrequency before sending.
     */
    private void updateFrequency(Phones phones, Drivers driver) {
        PrivateExchange.getmInstance().logCustom("DriverListActicty : Update Frequency");
        View view = LayoutInflater.from(this).inflate(R.layout.numberpicker_bottomsheet, null);

        NumberPicker numberPicker_Hour = view.findViewById(R.id.numberPicker_Hour);
        NumberPicker numberPicker_Minute = view.findViewById(R.id.numberPicker_Minute);
        TextView tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        TextView tv_allowedCarriers = view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());


        Frequency frequency = phones.getFrequency();
        if (frequency == null) {
            frequency = new Frequency();
            frequency.setHour("1");
        }


        try {

            // The end hour and minute are cut from the HH:mm:ss text at positions 0-2 and 3-5, so
            // a parsed end of 18:29:05 gives endHour 18 and endMinute 29.
            if (phones.getEndTime() != null) {
                if (phones.getEndTime() != null && !phones.getEndTime().equalsIgnoreCase("")) {
                    Date e = DateTimeUtils.parseDate(phones.getEndTime());
                    SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
                    if (e != null) {
                        phones.setEndDate(date.format(e));
                        String endTime = time.format(e);
                        if (endTime != null) {
                            if (endTime.length() >= 2) {
                                phones.setEndHour(endTime.substring(0, 2));
                            }
                            if (endTime.length() >= 5) {
                                phones.setEndMinute(endTime.substring(3, 5));
                            }
                        }
                    }
                }
            } else {
                // Without an end time the phone is treated as ending today at 23:59.
                Date date = new Date();
                SimpleDateFormat etimeFormat = new SimpleDateFormat("yyyy-MM-dd");
                String currentDate = etimeFormat.format(date);
                phones.setEndDate(currentDate);
                phones.setEndHour("23");
                phones.setEndMinute("59");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (phones != null) {
            // Uses the stored parts as doubles; a missing minute counts as 0, and the seconds
            // argument 59 puts the end at hh:mm:59.
            int noOfPings = calCulateNoOfPings(phones.getEndDate(), Double.parseDouble(frequency.getHour()), frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("") ? Double.parseDouble(frequency.getMinute()) : 0.0, Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
            tv_noOfPings.setText(String.valueOf(noOfPings));

        }

        numberPicker_Hour.setMinValue(0);
        numberPicker_Hour.setMaxValue(23);
        numberPicker_Hour.setValue(Integer.parseInt(frequency.getHour()));

        // The minute picker holds indexes 0 to 11 and displays these labels, so index i means i*5
        // minutes; every read converts back through mins[i].
        String[] mins = {"0", "5", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};

        numberPicker_Minute.setMinValue(0);
        numberPicker_Minute.setMaxValue(11);
        numberPicker_Minute.setDisplayedValues(mins);
        // A stored minute that is not a multiple of 5, or a missing one (parseInt of null throws
        // and is caught), leaves the picker on index 0, shown as 0 minutes.
        int minIndex = -1;
        try {
            for (int i = 0; i < 12; i++) {
                if (Integer.parseInt(frequency.getMinute()) == Integer.parseInt(mins[i])) {
                    minIndex = i;
                }
            }
            if (minIndex >= 0 && minIndex <= 11) {
                numberPicker_Minute.setValue(minIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A one-element array lets the anonymous listeners write the count, since inner classes
        // may only capture effectively final locals.
        int[] noOfPings = {0};
        numberPicker_Hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int hour = numberPicker_Hour.getValue();
                int min = numberPicker_Minute.getValue();
                int minValue = Integer.parseInt(mins[min]);
                if (phones != null) {
                    noOfPings[0] = calCulateNoOfPings(phones.getEndDate(), hour, minValue, Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
                    tv_noOfPings.setText(String.valueOf(noOfPings[0]));
                }
            }
        });

        numberPicker_Minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                int hour = numberPicker_Hour.getValue();
                int min = numberPicker_Minute.getValue();
                int minValue = Integer.parseInt(mins[min]);

                if (phones != null) {
                    noOfPings[0] = calCulateNoOfPings(phones.getEndDate(), hour, minValue, Integer.parseInt(phones.getEndHour()), Integer.parseInt(phones.getEndMinute()), 59);
                    tv_noOfPings.setText(String.valueOf(noOfPings[0]));
                }
            }
        });

        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = numberPicker_Hour.getValue();
                int min = numberPicker_Minute.getValue();
                int minValue = Integer.parseInt(mins[min]);
                // On failure isValidFrequency has already shown a Toast and the sheet stays open
                // for another choice.
                boolean isValidFreq = isValidFrequency(hour, minValue, minHour, minMin);
                if (isValidFreq) {
                    Frequency frequency = new Frequency();
                    frequency.setMinute(String.valueOf(minValue));
                    frequency.setHour(String.valueOf(hour));
                    updateFrequencyToList(frequency, phones, driver);
                    dialog.dismiss();
                }
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Compares total minutes, with inclusive bounds. With a 1:00 minimum and a 12:00 maximum, 0:45
     * is 45 < 60 and fails with the minimum message, 12:05 is 725 > 720 and fails with the maximum
     * message, and 2:30 is 150 and passes. The maximum comes from the maxHour and maxMin fields,
     * and when no maximum_frequency preference was found they stay 0, so every positive frequency
     * fails the maximum check.
     */
    private boolean isValidFrequency(int hour, int minute, int minHour, int minMin) {
        boolean isValid = true;

        int minFrequency = minHour * 60 + minMin;
        int maxFrequency = maxHour * 60 + maxMin;
        int enteredFrequency = hour * 60 + minute;
        if (enteredFrequency < minFrequency) {
            isValid = false;
        } else if (enteredFrequency > maxFrequency) {
            isValid = false;
        }

        if (enteredFrequency < minFrequency) {
            Toast.makeText(DriverListActivity.this, "Min frequency should be " + minHour + " hour:" + minMin + "mins", Toast.LENGTH_LONG).show();
        } else if (enteredFrequency > maxFrequency) {
            Toast.makeText(DriverListActivity.this, "Max frequency should be " + maxHour + " hour:" + maxMin + "mins", Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    /**
     * Sends the new frequency with second fixed at 0, and the helper gets the tripId from the
     * trip's id object. onUpdateFreqSuccess reloads the trip, so the new value appears only after
     * the server accepts it.
     */
    private void updateFrequencyToList(Frequency frequency, Phones phones, Drivers driver) {

        String tripId = "";
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().get_id() != null) {
                    tripId = trip.getTripIdObject().get_id();
                }
            }
        }
        String number = "", trackingId = "";

        if (phones != null) {
            if (phones.getPhoneNumber() != null) {
                number = phones.getPhoneNumber();
            }
            if (phones.get_id() != null) {
                trackingId = phones.get_id();
            }
        }

        String driverId = "";

        if (driver != null) {
            if (driver.getDriverId() != null) {
                driverId = driver.getDriverId();
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId", trackingId);
            jsonObject.put("tripId", tripId);
            jsonObject.put("driverId", driverId);
            jsonObject.put("phoneNumber", number);

            if (frequency != null) {
                JSONObject freqObj = new JSONObject();
                int hour = 0;
                int min = 0;

                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    hour = Integer.parseInt(frequency.getHour());
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    min = Integer.parseInt(frequency.getMinute());
                }

                freqObj.put("hour", hour);
                freqObj.put("minute", min);
                freqObj.put("second", 0);

                jsonObject.put("frequency", freqObj);
            }
            new UpdateDriverHelper(this, this).updateFrequency(jsonObject, tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Null or empty means 0, so a frequency with only an hour still yields a count; other
     * non-numeric text throws NumberFormatException.
     */
    private int parseFreqPart(String value) {
        return value != null && !value.equalsIgnoreCase("") ? Integer.parseInt(value) : 0;
    }

    /**
     * Two-step sheet that fixes the end of tracking before a start request: first a date, then a
     * time with the expected ping count. Back and outside taps are blocked, so only Cancel or a
     * submit closes it. Submitting writes endDate and endTime onto the phone and calls
     * startTrack(phones, drivers).
     */
    private void updateEndDateForStartTrip(Phones phones, Drivers drivers) {
        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btn_submit = view.findViewById(R.id.btn_submit), btn_cancel = view.findViewById(R.id.btnCancel);
        TextView tv_allowedCarriers = view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        btn_cancel.setVisibility(View.VISIBLE);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout linear_pings = view.findViewById(R.id.linear_pings);

        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        linear_pings.setVisibility(View.GONE);
        btn_submit.setText("Next");
        timePicker.setVisibility(View.GONE);

        Frequency frequency = null;
        if (phones.getFrequency() != null) {
            frequency = phones.getFrequency();
        }
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {


            // The pattern treats Z as a literal, so today's date with T18:29:59.999Z parses as
            // 18:29:59.999 in the device's zone; adding 5 h 30 min below brings it to
            // 23:59:59.999, so the time picker opens at 23:59.
            Date dte = new Date();
            SimpleDateFormat today_format = new SimpleDateFormat("yyyy-MM-dd");
            String todayFormatString = today_format.format(dte);
            Date maxDate = date_format.parse(todayFormatString + "T18:29:59.999Z");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(maxDate);

            // Year, month and day are read before the shift, so the date picker starts on today;
            // Calendar months are zero-based, hence month + 1 in stringDate.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.HOUR_OF_DAY, 5);
            calendar.add(Calendar.MINUTE, 30);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            stringDate = year + "-" + (month + 1) + "-" + (day);


            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                    stringDate = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
                }
            });
            // The min date is the shifted instant late on today's date, keeping earlier days out
            // of reach.
            datePicker.setMinDate(calendar.getTimeInMillis());


            // Default end time used when the user never touches the time picker; the seconds are
            // always 59.
            stringTime = hour + ":" + minute + ":59";


            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            int[] nop = {0};
            Frequency finalFrequency = frequency;
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    stringTime = hour + ":" + minute + ":59";
                    if (finalFrequency != null) {
                        // Without a frequency the count stays 0.
                        nop[0] = calCulateNoOfPings(stringDate, parseFreqPart(finalFrequency.getHour()), parseFreqPart(finalFrequency.getMinute()), hour, minute, 59);
                    }
                    tv_noOfPings.setText(String.valueOf(nop[0]));
                }
            });


            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Step one swaps the date picker for the time picker and computes the count
                    // from the default hour and minute, which are the time picker's starting
                    // values.
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);

                        if (finalFrequency != null) {
                            nop[0] = calCulateNoOfPings(stringDate, parseFreqPart(finalFrequency.getHour()), parseFreqPart(finalFrequency.getMinute()), hour, minute, 59);
                        }
                        linear_pings.setVisibility(View.VISIBLE);
                        tv_noOfPings.setText(String.valueOf(nop[0]));
                        btn_submit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE && linear_pings.getVisibility() == View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));

                        phones.setEndDate(stringDate);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        try {
                            String s1 = stringDate + " " + stringTime;
                            Date date = simpleDateFormat.parse(s1);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(date);
                            calendar1.add(Calendar.HOUR_OF_DAY, -5);
                            calendar1.add(Calendar.MINUTE, -30);
                            Date d = calendar1.getTime();
                            String formattedDate = simpleDateFormat1.format(d);
                            phones.setEndTime(formattedDate);
                            startTrack(phones, drivers);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.dismiss();
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE && linear_pings.getVisibility() == View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(nop[0]));

                        phones.setEndDate(stringDate);


                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        try {
                            String s1 = stringDate + " " + stringTime;
                            Date date = simpleDateFormat.parse(s1);
                            Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(date);
                            calendar1.add(Calendar.HOUR_OF_DAY, -5);
                            calendar1.add(Calendar.MINUTE, -30);
                            Date d = calendar1.getTime();
                            String formattedDate = simpleDateFormat1.format(d);
                            phones.setEndTime(formattedDate);
                            startTrack(phones, drivers);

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
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getParent() is the sheet container once setContentView has run; the peek height sets the
        // collapsed sheet to 1500 px.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(1500);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Same two-step sheet as updateEndDateForStartTrip, but it starts from the phone's stored end
     * time and submits through updateDateToList. The stored endTime must match
     * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; the Z is read as a literal, so the value is taken as
     * device-local and the 5 h 30 min shift gives the picker time, for example T12:00:00.000Z
     * opens at 17:30.
     */
    private void updateEndDate(Phones phones) {

        View view = LayoutInflater.from(this).inflate(R.layout.date_timepicker_bottomsheet, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TimePicker timePicker = view.findViewById(R.id.timePicker);
        Button btn_submit = view.findViewById(R.id.btn_submit);
        LinearLayout linear_pings = view.findViewById(R.id.linear_pings);
        tv_noOfPings = view.findViewById(R.id.tv_noOfPings);
        TextView tv_allowedCarriers = view.findViewById(R.id.tv_allowedCarriers);
        tv_allowedCarriers.setText(DataHelper.getCarriersAllowedString());
        linear_pings.setVisibility(View.GONE);
        btn_submit.setText("Next");
        timePicker.setVisibility(View.GONE);

        Frequency frequency = null;
        if (phones.getFrequency() != null) {
            frequency = phones.getFrequency();
        }
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        try {
            Date endDate = date_format.parse(phones.getEndTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.HOUR_OF_DAY, 5);
            calendar.add(Calendar.MINUTE, 30);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            stringDate = year + "-" + (month + 1) + "-" + (day);


            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                    stringDate = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
                }
            });
            try {
                datePicker.setMinDate(System.currentTimeMillis() - 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringTime = hour + ":" + minute + ":59";
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);


            Frequency finalFrequency = frequency;
            int[] pings = {0};
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hour, int minute) {
                    stringTime = hour + ":" + minute + ":59";
                    // Non-slot phones get a local count, which needs a stored frequency with
                    // numeric hour and minute. Slot phones ask the server through
                    // getNoOfPingsBasedOnTimeSlot with the end time shifted back 5 h 30 min, and
                    // onTimeSlotPingsSuccess writes the answer into tv_noOfPings; pings[0] is left
                    // as it was.
                    if(!trip.isSlotFrequency()){
                        pings[0] = calCulateNoOfPings(stringDate, Integer.parseInt(finalFrequency.getHour()), Integer.parseInt(finalFrequency.getMinute()), hour, minute, 59);
                        tv_noOfPings.setText(String.valueOf(pings[0]));
                    }else {
                       try {

                           String endTime = stringDate+ " " + stringTime;
                           SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                           Date dt = inputDateFormat.parse(endTime);
                           Calendar jio_ist_time_endTimeCalender = Calendar.getInstance();
                           jio_ist_time_endTimeCalender.setTime(dt);
                           jio_ist_time_endTimeCalender.add(Calendar.HOUR, -5);
                           jio_ist_time_endTimeCalender.add(Calendar.MINUTE, -30);
                           Date jio_ist_time_endTimeConverted = jio_ist_time_endTimeCalender.getTime();
                           String formattedEndTime = date_format.format(jio_ist_time_endTimeConverted);

                           getNoOfPingsBasedOnTimeSlot(formattedEndTime, phones.get_id());

                       }catch (ParseException e){
                           e.printStackTrace();
                       }

                    }


                }
            });

            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (datePicker.getVisibility() == View.VISIBLE) {
                        datePicker.setVisibility(View.GONE);
                        timePicker.setVisibility(View.VISIBLE);
                        // linear_pings becomes visible in both modes, and the submit branch below
                        // requires it to be visible.
                        if(!trip.isSlotFrequency()) {
                            pings[0] = calCulateNoOfPings(stringDate, Integer.parseInt(finalFrequency.getHour()), Integer.parseInt(finalFrequency.getMinute()), hour, minute, 59);
                            linear_pings.setVisibility(View.VISIBLE);
                            tv_noOfPings.setText(String.valueOf(pings[0]));
                        }else {
                            try {

                                String endTime = stringDate+ " " + stringTime;
                                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date dt = inputDateFormat.parse(endTime);
                                Calendar jio_ist_time_endTimeCalender = Calendar.getInstance();
                                jio_ist_time_endTimeCalender.setTime(dt);
                                jio_ist_time_endTimeCalender.add(Calendar.HOUR, -5);
                                jio_ist_time_endTimeCalender.add(Calendar.MINUTE, -30);
                                Date jio_ist_time_endTimeConverted = jio_ist_time_endTimeCalender.getTime();
                                String formattedEndTime = date_format.format(jio_ist_time_endTimeConverted);

                                getNoOfPingsBasedOnTimeSlot(formattedEndTime, phones.get_id());
                                linear_pings.setVisibility(View.VISIBLE);

                            }catch (ParseException e){
                                e.printStackTrace();
                            }

                        }

                        btn_submit.setText("Submit");
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.VISIBLE && linear_pings.getVisibility() == View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(pings[0]));
                        updateDateToList(stringDate, stringTime, pings[0], phones);
                        dialog.dismiss();
                    } else if (datePicker.getVisibility() == View.GONE && timePicker.getVisibility() == View.GONE && linear_pings.getVisibility() == View.VISIBLE) {
                        Log.d("dateString", stringDate);
                        Log.d("timeString", stringTime);
                        Log.d("pings", String.valueOf(pings[0]));
                        updateDateToList(stringDate, stringTime, pings[0], phones);
                        dialog.dismiss();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sheet is created after the listeners are wired, and the field is set before show, so
        // the submit handler's dialog.dismiss() reaches this sheet.
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        behavior.setPeekHeight(1500);
        dialog.show();
    }

    /**
     * Sends the new end as endDate, endHour, endMinute and endTime. The picked wall time is
     * shifted back 5 h 30 min first, so endHour and endMinute describe the shifted clock: day D
     * with 17:30:59 yields endHour 12, endMinute 0 and endTime D T12:00:59.000Z. endDate stays the
     * picked date, and the same value is stored on the phone.
     */
    private void updateDateToList(String stringDate, String stringTime, int pings, Phones phones) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("endDate", stringDate);
            jsonObject.put("noOfPings", pings);
            if (phones != null) {
                if (phones.get_id() != null) {
                    jsonObject.put("trackingSourceId", phones.get_id());
                }
            }
            if (phones != null) {
                if (phones.getPhoneNumber() != null) {
                    jsonObject.put("phoneNumber", phones.getPhoneNumber());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        phones.setEndDate(stringDate);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            String s = stringDate + " " + stringTime;
            Date date = simpleDateFormat.parse(s);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.HOUR_OF_DAY, -5);
            calendar.add(Calendar.MINUTE, -30);
            Date d = calendar.getTime();
            jsonObject.put("endHour", calendar.get(Calendar.HOUR_OF_DAY));
            jsonObject.put("endMinute", calendar.get(Calendar.MINUTE));
            String formattedDate = simpleDateFormat1.format(d);
            jsonObject.put("endTime", formattedDate);
            new UpdateDriverHelper(this, this).updateEndDate(jsonObject, phones.get_id());
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Counts pings between now and the end as ceil(minutes / frequency minutes). Example: an end
     * 90 minutes away at 0 h 25 min gives 90 / 25 = 3.6, rounded up to 4. Because of Math.abs, an
     * end 30 minutes in the past at a 1 hour frequency still yields 1. A 0:00 frequency divides by
     * zero in double arithmetic, and the int cast turns the resulting Infinity into
     * Integer.MAX_VALUE.
     */
    private int calCulateNoOfPings(String date, double pingHour, double pingMin, int endHour, int endMin, int sec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date endDate = null;
        try {
            // Unpadded fields such as 9:5:59 parse fine; a string that does not parse is only
            // printed, endDate stays null and the subtraction below throws NullPointerException.
            endDate = simpleDateFormat.parse(date + " " + endHour + ":" + endMin + ":" + sec);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();

        // whole seconds until the end time, expressed in minutes
        double mins = Math.abs(endDate.getTime() - currentDate.getTime()) / 1000L / 60.0;

        double frequencyMins = pingHour * 60 + pingMin;

        int numberOfPings = (int) Math.ceil(mins / frequencyMins);
        Log.d("No of pings", numberOfPings + "");
        return numberOfPings;

    }


    /**
     * Logs the trip id and reloads, so the started phone's state shown comes from the server.
     */
    @Override
    public void onStartTripSuccess() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null) {
                    PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());
                }
            }
        }
        refreshData();
    }

    @Override
    public void onUpdateFreqSuccess() {
        PrivateExchange.getmInstance().logCustom("DriversListActivity : Frequency updated");
       refreshData();
    }
    @Override
    public void onUpdateDateSuccess() {
        refreshData();
    }

    @Override
    public void onUpdateNameSuccess() {
        refreshData();
        this.toUpdateFreqNumber = true;
    }

    @Override
    public void onLocationSuccess() {
        refreshData();
    }

    @Override
    public void onLocationFailed() {
        refreshData();
    }

    /**
     * A message equal to Not found, in any case, is dropped without a message; every other error
     * goes to NetworkErrorHandler. errorMessage must be non-null.
     */
    @Override
    public void onDriverUpdateFailed(int errorCode, String errorMessage) {

        PrivateExchange.getmInstance().logCustom("DriverListActivity:  Tracking Failed due to " + errorMessage);

        if(!errorMessage.equalsIgnoreCase("Not found")){
            NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
        }
    }

    /**
     * The single reload path: fetches the trip by its own _id, and onTripIdSuccess or
     * onTripIdFailure answers. Without a trip or an id nothing is requested.
     */
    private void refreshData() {
        if (trip != null) {
            if (trip.get_id() != null) {
                new TripsIdDataHelper(this, this).onTripHistory(trip.get_id());
            }
        }
    }

    /**
     * Repeats the ended-trip rule of formDriversList because the menu may be created before or
     * after the first trip arrives; formDriversList only touches the item once it exists. With no
     * trip the item is hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        addDriverMenu = menu.findItem(R.id.addDriver);
        if (trip != null) {
            if(trip.getTimeLines() != null){

                if(trip.getTimeLines().getEnd() != null){
                    addDriverMenu.setVisible(false);
                }else {
                    addDriverMenu.setVisible(true);
                }
            }else {
                addDriverMenu.setVisible(true);
            }

        }else {
            addDriverMenu.setVisible(false);
        }

        return true;
    }

    /**
     * Sends only isSlotFrequency for the trip's id object. onTimeSlotSuccess reloads the trip;
     * onTimeSlotFailed does nothing, so the switch keeps its local state until a later reload
     * resets it.
     */
    public void onTimeSlotChecked(boolean isChecked) {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().get_id() != null) {
                    String tripId = trip.getTripIdObject().get_id();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("isSlotFrequency", isChecked);
                        new UpdateTimeSlotFrequencyHelper(this, this).updateTimeSlot(jsonObject, tripId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.addDriver:
                addNewDriverSheet();
                break;
            // The toolbar arrow goes through onBackPressed so the same result code is set.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result code is set before super.onBackPressed() finishes the activity, so the caller
        // receives 100.
        setResult(100);
        super.onBackPressed();
    }

    @Override
    public void onTripIdSuccess(Trip trip) {
        this.trip = trip;

        formDriversList();
      // Only addPhoneNumberToDriver sets freqToUpdatePhoneNUmber. A follow-up runs after a number
      // add in this activity, or after a driver is attached.
      if(freqToUpdatePhoneNUmber != null || toupdateFreq){
          // toupdateFreq is cleared as soon as the fetch starts, while toUpdateFreqNumber stays
          // set until onGetFreqSuccess handles it. The frequency comes from the cargo category of
          // the trip's id object, and nothing is fetched if any step of that path is missing.
          if(toupdateFreq || toUpdateFreqNumber){
              toupdateFreq = false;
              if(trip.getTripIdObject() != null){
                  if(trip.getTripIdObject().getCargoCategoryObject() != null){
                      if(trip.getTripIdObject().getCargoCategoryObject().get_id() != null){
                          getFrqData(trip.getTripIdObject().getCargoCategoryObject().get_id());
                      }
                  }
              }

          }
      }

    }

    /**
     * GetFreqHelper answers through onGetFreqSuccess or onFreqFailed.
     */
    public void getFrqData(String cargoCategoryId){
        new GetFreqHelper(this, this).getData(cargoCategoryId);
    }

    /**
     * Same body as updateFrequencyToList minus tripId, and the helper receives the tracking source
     * id in place of the trip id. Missing frequency parts go out as 0 and second is fixed at 0.
     */
    private void updateCargoFreq(Frequency frequency, String trackingId, String number, String driverId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackingSourceId", trackingId);
            jsonObject.put("driverId", driverId);
            jsonObject.put("phoneNumber", number);

            if (frequency != null) {
                JSONObject freqObj = new JSONObject();
                int hour = 0;
                int min = 0;

                if (frequency.getHour() != null && !frequency.getHour().equalsIgnoreCase("")) {
                    hour = Integer.parseInt(frequency.getHour());
                }
                if (frequency.getMinute() != null && !frequency.getMinute().equalsIgnoreCase("")) {
                    min = Integer.parseInt(frequency.getMinute());
                }

                freqObj.put("hour", hour);
                freqObj.put("minute", min);
                freqObj.put("second", 0);
                jsonObject.put("frequency", freqObj);
            }

            new UpdateDriverHelper(this, this).updateFrequency(jsonObject, trackingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the error; driversList and the adapter keep the data of the last successful load.
     */
    @Override
    public void onTripIdFailure(int errorCode, String errorMessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    private void checkForRemainingDistance() {
        if (driversList != null) {
            boolean isDistanceNotAvailable = false;
            if (driversList.size() > 0) {
                for (int i = 0; i < driversList.size(); i++) {
                    Drivers driver = driversList.get(i);
                    if (driver != null) {
                        if (driver.getPhones() != null) {
                            ArrayList<Phones> phonesArrayList = driver.getPhones();
                            if (phonesArrayList.size() > 0) {
                                for (int j = 0; j < phonesArrayList.size(); j++) {
                                    Phones phones = phonesArrayList.get(j);
                                    if (phones.getRemainingDistance() == 0.0) {
                                        if (phones.getLatestLocationId() != null) {
                                            if (phones.getLatestLocationId().getErrorReason() != null) {

                                                if (phones.getLatestLocationId().getRefLocationId() != null) {
                                                    if (phones.getLatestLocationId().getRefLocationId().getLocation() != null) {
                                                        if (phones.getLatestLocationId().getRefLocationId().getLocation().size() > 1) {
                                                            double lon = phones.getLatestLocationId().getRefLocationId().getLocation().get(0);
                                                            double lat = phones.getLatestLocationId().getRefLocationId().getLocation().get(1);
                                                            getDestCoordinates(new LatLng(lat, lon), i,j);
                                                            isDistanceNotAvailable = true;
                                                        }
                                                    }
                                                }

                                            } else {
                                                if (phones.getLatestLocationId().getLocation() != null) {
                                                    if (phones.getLatestLocationId().getLocation().size() > 1) {
                                                        double lon = phones.getLatestLocationId().getLocation().get(0);
                                                        double lat = phones.getLatestLocationId().getLocation().get(1);
                                                        getDestCoordinates(new LatLng(lat, lon), i,j);
                                                        isDistanceNotAvailable = true;
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (!isDistanceNotAvailable) {
                checkandUpdateRemainingDistance();
                if (driversAdapter == null) {
                    driversAdapter = new TripsParentAdapter(this, driversList, trip, isManualLOcEnabled,isEditJioFrequency);
                    recycleViewDrivers.setAdapter(driversAdapter);
                    driversAdapter.setDriversCallBack(this);
                }
                driversAdapter.notifyDataSetChanged();
                showNoData();
            }
        }
    }

    private void getDestCoordinates(LatLng startPoint, int driverPosition, int phonePosition) {
        if(trip != null){
            if(trip.getTo() != null){
                if(trip.getTo().getLocation() != null ){
                    if(trip.getTo().getLocation().size() > 1){
                        String longitude = trip.getTo().getLocation().get(1);
                        String latitude = trip.getTo().getLocation().get(0);
                        double lon = Double.parseDouble(longitude);
                        double lat = Double.parseDouble(latitude);
                        LatLng destinationPoint = new LatLng(lat, lon);
                        getDistanceFromApi(startPoint, destinationPoint, driverPosition, phonePosition);
                    }else {
                        setRemainingDistance(driverPosition, phonePosition, 0.0);
                    }
                }
                else {
                    setRemainingDistance(driverPosition, phonePosition, 0.0);

                }
            }
            else {
                setRemainingDistance(driverPosition, phonePosition, 0.0);

            }
        }
        else {
            setRemainingDistance(driverPosition, phonePosition, 0.0);
        }
    }

    private void getDistanceFromApi(LatLng startPoint, LatLng destinationPoint, int driverPosition, int phonePosition) {
    }


    /**
     * Writes the distance onto the phone at the given driver and phone indexes and queues an
     * UpdateRemDist. latestLocationId is the latest location's own _id, or the referenced
     * location's _id when the latest one has an errorReason. Indexes out of range are ignored; a
     * phone in range must have a latestLocationId object.
     */
    private void setRemainingDistance(int driverPosition, int phonePosition, double distance) {
        if (driversList != null && driversList.size() > driverPosition) {
            Drivers driver = driversList.get(driverPosition);
            if (driver.getPhones() != null && driver.getPhones().size() > phonePosition) {
                Phones phones = driver.getPhones().get(phonePosition);
                phones.setDistRemaining(distance);
                phones.setRemainingDistance(distance);
                flagDistCalculated = true;
                double remainingDistance = phones.getRemainingDistance();
                String latestLocationId = "";
                if(phones.getLatestLocationId().getErrorReason() == null){
                    if(phones.getLatestLocationId().get_id() != null){
                       latestLocationId = phones.getLatestLocationId().get_id();
                    }
                }else {
                    if(phones.getLatestLocationId().getRefLocationId() != null){
                        if(phones.getLatestLocationId().getRefLocationId().get_id() != null){
                            latestLocationId = phones.getLatestLocationId().getRefLocationId().get_id();
                        }
                    }
                }
                String sourceId = "";
                if(phones.get_id() != null){
                    sourceId = phones.get_id();
                }
                UpdateRemDist d = new UpdateRemDist();
                d.setRemainingDistance(remainingDistance);
                d.setSourceId(sourceId);
                d.setLatestLocationId(latestLocationId);
                updateRemDists.add(d);


            }
        }
    }

    private void checkandUpdateRemainingDistance() {

        if (updateRemDists != null) {
            if (updateRemDists.size() > 0) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(updateRemDists);
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(jsonString);
                    JSONObject object = new JSONObject();
                    object.put("distanceData", jsonArray);
                    new UpdateRemainingDistanceHelper(this, this).updateRemDistance(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Stores the result at the driver and phone indexes the helper reports.
     */
    @Override
    public void onDistSuccess(int driverPosition, int phonePosition, double distance) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity: Remaining distance updated");
        setRemainingDistance(driverPosition, phonePosition, distance);
    }

    @Override
    public void onDistFailure(int failureCode) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity: Remaining distance update failed");
    }



    /**
     * One sheet with two panels: a new-driver form with names, numbers and an optional aadhar
     * number, and an existing-driver picker. btn_switch shows the picker panel and btn_addDriver,
     * visible only when vehicles are enabled, shows the form. Numbers collect in phNoList, which
     * lives only as long as this sheet.
     */
    private void addNewDriverSheet() {
        View view = LayoutInflater.from(this).inflate(R.layout.adddriver_bottom_sheet, null);
        EditText et_name = view.findViewById(R.id.et_firstName);

        EditText et_lastname = view.findViewById(R.id.et_lastName);

        EditText et_Number = view.findViewById(R.id.et_Number);
        EditText et_aadharNumber = view.findViewById(R.id.et_aadharNumber);

        ArrayList<in.garrinix.track_and_trace.trips.model.Phones> phNoList = new ArrayList<>();
        Button btn_Add = view.findViewById(R.id.next);
        Button btn_switch = view.findViewById(R.id.switch_btn);
        et_drivers = view.findViewById(R.id.et_drivers);
        ImageButton btn_addDriver = view.findViewById(R.id.btn_addDriver);
        Button btn_submit = view.findViewById(R.id.btn_submit);

        if (isAddVehEnabled) {
            btn_addDriver.setVisibility(View.VISIBLE);
        } else {
            btn_addDriver.setVisibility(View.GONE);
        }
        LinearLayout linear_addDriver = view.findViewById(R.id.linear_addDriver), linear_addNewDriver = view.findViewById(R.id.linear_addNewDriver);
        btn_switch.setOnClickListener(new View.OnClickListener() {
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

        // Clears the previous pick before opening SelectDriversListActivity with request code 999;
        // onActivityResult fills the panel from its result.
        et_drivers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDriverId = "";
                Intent intent = new Intent(DriverListActivity.this, SelectDriversListActivity.class);
                startActivityForResult(intent, 999);

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedDriverId is only ever given non-null values; the checks that decide
                // whether a request goes out are in addDriverToTrip.
                if (selectedDriverId != null) {
                    addDriverToTrip(selectedDriverId);
                    dialog.dismiss();
                }
            }
        });

        RecyclerView recyclerViewPhones = view.findViewById(R.id.recyclerViewPhones);
         recyclerViewDriversList = view.findViewById(R.id.recyclerViewDriversList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewPhones.setLayoutManager(layoutManager);
        recyclerViewDriversList.setLayoutManager(layoutManager1);
        PhonesAdapter adapter = new PhonesAdapter(this, phNoList);
        recyclerViewPhones.setAdapter(adapter);
        adapter.setPhoneListCallBack(new PhonesAdapter.PhoneListCallBack() {
            @Override
            public void onPhoneRemoved(int position) {
                if (position >= 0 && phNoList.size() > position) {
                    phNoList.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            }
        });
        // Moves each valid number into the list as soon as it is typed: it is inserted at the top
        // of phNoList and the field is cleared. Clearing fires this watcher again with empty text,
        // which fails validation at length 0 and clears the error. A 10-character entry that fails
        // validation shows an error.
        et_Number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String mobileNo = et_Number.getText().toString();

                if (ValidationUtils.isValidMobileNumber(mobileNo)) {
                    in.garrinix.track_and_trace.trips.model.Phones phones = new in.garrinix.track_and_trace.trips.model.Phones();
                    phones.setPhoneNumber(mobileNo);
                    phNoList.add(0, phones);
                    adapter.notifyItemInserted(0);
                    et_Number.setText("");
                } else {
                    if (mobileNo.length() == 10) {
                        et_Number.setError("Enter Valid mobile number");

                    } else {
                        et_Number.setError(null);
                    }
                }

            }
        });


        btn_Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a first name and at least one collected number; the aadhar number is
                // optional but must pass isValidAadharNumber when entered. The sheet stays open
                // while any error shows.
                String driverName = et_name.getText().toString(),
                        driverLastName = et_lastname.getText().toString(),
                        aadharNumber =  et_aadharNumber.getText().toString();
                if (driverName.equalsIgnoreCase("") && phNoList.size() == 0) {
                    et_name.setError("Name required");
                    et_Number.setError("At least 1 Number required");
                } else if (driverName.equalsIgnoreCase("")) {
                    et_name.setError("Name required");
                } else if (phNoList.size() == 0) {
                    et_Number.setError("At least 1 Number required");
                } else {
                    if(!aadharNumber.equalsIgnoreCase("")){
                        if( ValidationUtils.isValidAadharNumber(aadharNumber)){
                            formDriversList(phNoList, driverName, driverLastName, aadharNumber);
                            dialog.dismiss();
                        }else {
                            et_aadharNumber.setError("Invalid aadhar No");
                        }
                    }else {
                        formDriversList(phNoList, driverName, driverLastName, aadharNumber);
                        dialog.dismiss();
                    }

                }


            }
        });
        dialog = new BottomSheetDialog(DriverListActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Reads phone-tracking preferences by key. Order matters: minimum_frequency also copies into
     * the JIO minimum, so a minimum_jio_frequency entry wins only if it comes later in the list.
     * Every preference needs a non-null key, and a key that is absent leaves its fields at their
     * starting values.
     */
    private void getDefaultFrequency() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("frequency")) {
                        if (preferences.getValueTime() != null) {
                            TimeValue timeValue = preferences.getValueTime();
                            prefrHour = timeValue.getHours();
                            prefrMin = timeValue.getMinutes();
                        }
                    }
                    if (preferences.getKey().equalsIgnoreCase("minimum_frequency")) {
                        if (preferences.getValueTime() != null) {
                            TimeValue timeValue = preferences.getValueTime();
                            minHour = timeValue.getHours();
                            minMin = timeValue.getMinutes();
                            minHourJIO = minHour;
                            minMinJIO = minMin;
                        }
                    }
                    if (preferences.getKey().equalsIgnoreCase("maximum_frequency")) {
                        if (preferences.getValueTime() != null) {
                            TimeValue timeValue = preferences.getValueTime();
                            maxHour = timeValue.getHours();
                            maxMin = timeValue.getMinutes();
                        }
                    }
                    if (preferences.getKey().equalsIgnoreCase("minimum_jio_frequency")) {
                        if (preferences.getValueTime() != null) {
                            TimeValue timeValue = preferences.getValueTime();
                            minHourJIO = timeValue.getHours();
                            minMinJIO = timeValue.getMinutes();
                        }
                    }

                    if (preferences.getKey().equalsIgnoreCase("edit_jio_frequency")) {
                        if(preferences.isValueBoolean()){
                            isEditJioFrequency = true;
                        }else {
                            isEditJioFrequency = false;
                        }

                    }
                }
            }
        }
    }

    /**
     * Creates a new driver. Each collected phone is given the preference frequency, an end today
     * at 23:59 and a ping count, but the JSON sent lists only each phone's carrier and number,
     * along with the names, the optional aadhar number and the trip's vehicle id. AddDriverHelper
     * answers through onDriverAdded, which then attaches the created driver to the trip.
     */
    private void formDriversList(ArrayList<in.garrinix.track_and_trace.trips.model.Phones> list, String name, String lName, String aadharNumber) {

        Date date = new Date();
        SimpleDateFormat etimeFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = etimeFormat.format(date);
        // Counted at a fixed 1 hour frequency up to 23:59:59 today.
        int nop = calCulateNoOfPings(currentDate, 1, 0, 23, 59, 59);

        in.garrinix.track_and_trace.trips.model.Frequency frequency = new in.garrinix.track_and_trace.trips.model.Frequency();
        frequency.setHour(prefrHour);
        frequency.setMinute(prefrMin);

        in.garrinix.track_and_trace.trips.model.Frequency frequency1 = new in.garrinix.track_and_trace.trips.model.Frequency();
        frequency1.setHour(minHourJIO);
        frequency1.setMinute(minMinJIO);


        // 18:29:59.999Z plus 5 h 30 min is 23:59:59.999, matching the 23:59 end hour and minute
        // set below.
        String endTime = currentDate + "T" + "18:29:59.999Z";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                in.garrinix.track_and_trace.trips.model.Phones phones = list.get(i);
                phones.setFrequency(frequency);
                phones.setEndDate(currentDate);
                phones.setEndTime(endTime);
                phones.setEndHour(Integer.parseInt("23"));
                phones.setEndMinute(Integer.parseInt("59"));
                phones.setToTrack(false);
                phones.setNoOfPings(nop);
            }

            JSONArray jsonArray = new JSONArray();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    in.garrinix.track_and_trace.trips.model.Phones phones = list.get(i);

                    try {
                        if (phones.getCarrier() != null) {
                            jsonObject.put("carrier", phones.getCarrier());
                        }
                        if (phones.getPhoneNumber() != null) {
                            jsonObject.put("number", phones.getPhoneNumber());
                        }
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("firstName", name);
                jsonObject.put("lastName", lName);
                if (aadharNumber != null && !aadharNumber.equalsIgnoreCase("")) {
                    jsonObject.put("aadharNumber", aadharNumber);
                }

                jsonObject.put("phones", jsonArray);
               // vehicleId prefers the plain string form and falls back to the object's _id; with
               // neither, the key is left out.
               if(trip != null){
                   if(trip.getVehicleIdString() != null){
                       jsonObject.put("vehicleId", trip.getVehicleIdString());
                   }else {
                       if(trip.getVehicleIdObject() != null){
                           if(trip.getVehicleIdObject().get_id() != null){
                               jsonObject.put("vehicleId", trip.getVehicleIdObject().get_id());
                           }
                       }
                   }
               }
                Log.d("json", jsonObject.toString());
                new AddDriverHelper(this, this).AddDriver(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Second step of creating a driver: attach the new driver id to the trip's id object with an
     * empty body, after which onDriverIDAdded fires.
     */
    @Override
    public void onDriverAdded(String driverId) {
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Driver added");
        String tripId = "";
        if(trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().get_id() != null) {
                    tripId = trip.getTripIdObject().get_id();
                }
            }
        }
        JSONObject jsonObject = new JSONObject();
        new AddDriverHelper(this, this).AddDriver(tripId, driverId, jsonObject);
    }

    /**
     * Flags the cargo-frequency follow-up for the next reload; onGetFreqSuccess then applies it to
     * the last driver in driversList.
     */
    @Override
    public void onDriverIDAdded() {
        toupdateFreq = true;
        refreshData();
    }

    /**
     * Reports with error code 0, since this callback carries only a message.
     */
    @Override
    public void onDriverAddFailed(String message) {
        NetworkErrorHandler.handleErrorMessage(0 ,message ,this);
        PrivateExchange.getmInstance().logCustom("DriverListActivity : Driver add failed");
    }


    /**
     * Reads three feature flags. A flag turns on only when its key holds true, nothing here turns
     * one off again, and the vehicle and time-slot loops stop at the first true match.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesVehicles();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enabled")) {
                        if (preferences.isValueBoolean()) {
                            isAddVehEnabled = true;
                            break;
                        }
                    }
                }
            }
        }


        if (PrivateExchange.getPreferencesPhoneTracking() != null) {

            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("manual_get_location")) {
                        if (preferences.isValueBoolean()) {
                            isManualLOcEnabled = true;
                        }
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enable_time_slot_frequency")) {
                        if (preferences.isValueBoolean()) {
                            isTimeSlotEnabled = true;
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Both outcomes schedule the next poll, so a failed call does not end the loop.
     */
    @Override
    public void onLiveDataSuccess() {
        isLiveInFlight = false;
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        isLiveInFlight = false;
        executeHandler();
    }

    /**
     * Marks a request as out before starting it; the flag clears in onLiveDataSuccess or
     * onLiveDataFailed.
     */
    private void callLiveUpdates() {
        isLiveInFlight = true;
        new LiveDataHelper(this, this).callTripUpdates();
    }

    /**
     * Posts the next poll 60 000 ms after each result, so polls are spaced by a minute plus the
     * request time; nothing is posted once onStop has set isLiveStopped.
     */
    private void executeHandler() {
        if (isLiveStopped) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    @Override
    protected void onStop() {
        // Removes the pending live-data and redraw posts so neither runs while stopped. onStart
        // starts the live-data loop again.
        isLiveStopped = true;
        stopHandler();
        unsubscribe();
        if (simTrackingLive != null){
            simTrackingLive.stopLive();
        }
        super.onStop();
    }

    /**
     * Removes every pending post of both loops; the live loop resumes from onStart and the redraw
     * loop from the next formDriversList with drivers.
     */
    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
    }

    /**
     * EventBus throws when an object registers twice, so isRegistered guards the call; any
     * EventBusException is logged rather than thrown.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Subscribes before super.onStart(). The live loop restarts only after an onStop and only when
     * no request is still out; if one is, its callback schedules the next poll because
     * isLiveStopped is false again.
     */
    @Override
    protected void onStart() {
        subscribe();
        super.onStart();
        if (isLiveStopped) {
            isLiveStopped = false;
            if (!isLiveInFlight) {
                callLiveUpdates();
            }
        }
    }

    /**
     * Unregisters on pause as well as on stop; registration happens in onStart.
     */
    @Override
    protected void onPause() {
        unsubscribe();
        super.onPause();
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * EventBus delivers each posted TripEvent to both subscriber methods of this class, since both
     * take that type. This one reloads when the event has a phone number and its tid equals the
     * trip's id object, ignoring case.
     */
    @Subscribe
    public void onTripEventUpdate(TripEvent tripEvent) {
        if(tripEvent.getPhNo() != null){
            String phNo = tripEvent.getPhNo();
            if(tripEvent.getTid() != null){
                String tripId = tripEvent.getTid();
                if(trip!= null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null){
                    if(tripId.equalsIgnoreCase(trip.getTripIdObject().get_id())){
                        refreshData();
                    }
                }
            }


        }

    }

    /**
     * Reloads when getTripId() equals the trip's id object, ignoring case; no phone number is
     * needed.
     */
    @Subscribe
    public void onSimTrackingUpdate(TripEvent simTrackEvent) {
        Log.d("DriverListActivity", "onSimTrackingUpdate: " + simTrackEvent);
        if(simTrackEvent.getTripId() != null){
            String tripId = simTrackEvent.getTripId();
            if(trip!= null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null){
                if(tripId.equalsIgnoreCase(trip.getTripIdObject().get_id())){
                    refreshData();
                }
            }
        }
    }


    /**
     * Keeps exactly one pending redraw: earlier posts are removed before a new one is queued 60
     * 000 ms out. resetList re-arms it, so the redraw repeats every minute until stopHandler
     * clears it in onStop.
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
        }, 60000);
    }

    /**
     * Accepts only request code 999 with result code 999. A picked driver with at least one phone
     * fills the name field, selectedDriverId and the phone list; a driver without phones is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == 999) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("driver")) {
                    AttachedDrivers drivers = bundle.getParcelable("driver");
                    if (drivers != null) {
                        if (drivers.getPhones() != null && drivers.getPhones().size() > 0) {
                            if (drivers.getName() != null) {
                                if (et_drivers != null) {
                                    et_drivers.setText(drivers.getName());
                                }
                            }
                            if (drivers.get_id() != null) {
                                selectedDriverId = drivers.get_id();
                            }
                            showDriverPhonesList(drivers.getPhones());
                        }
                    }

                }
            }
        }
    }

    /**
     * Shows the picked driver's numbers and builds addDriverjsonObject with a phoneNumbers array,
     * skipping null numbers. It writes into recyclerViewDriversList, so the add-driver sheet must
     * have been opened first.
     */
    private void showDriverPhonesList(ArrayList<DriverPhones> phones) {
        if (phones != null && phones.size() > 0) {
            if(recyclerViewDriversList != null){
                AddDriverPhonesAdapter adapter = new AddDriverPhonesAdapter(this, phones);
                recyclerViewDriversList.setAdapter(adapter);
                JSONArray jsonArray = new JSONArray();
                 addDriverjsonObject = new JSONObject();
                if (phones.size() > 0) {
                    for (int i = 0; i < phones.size(); i++) {
                        DriverPhones phone = phones.get(i);
                        if (phone.getNumber() != null) {
                            jsonArray.put(phone.getNumber());
                        }
                    }
                    try {
                        addDriverjsonObject.put("phoneNumbers", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                adapter.setPhoneListCallBack(new AddDriverPhonesAdapter.AddDriverPhoneListCallBack() {
                    @Override
                    public void onDriverPhoneRemoved(int position) {
                        // Removal needs at least two numbers, so one always remains; the body is
                        // rebuilt from scratch after each removal.
                        if(phones.size() > position && phones.size() > 1){
                            phones.remove(position);
                            adapter.notifyItemRemoved(position);
                            JSONArray jsonArray = new JSONArray();
                            addDriverjsonObject = new JSONObject();
                            if(addDriverjsonObject.has("phoneNumbers")){
                                addDriverjsonObject.remove("phoneNumbers");
                            }
                            if(phones.size() > 0){

                                for (int i = 0; i < phones.size(); i++) {
                                    DriverPhones phone = phones.get(i);
                                    if (phone.getNumber() != null) {
                                        jsonArray.put(phone.getNumber());
                                    }
                                }
                                try {
                                    addDriverjsonObject.put("phoneNumbers", jsonArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                et_drivers.setText("");
                                selectedDriverId = "";
                                JSONArray jsonArray1 = new JSONArray();
                                try {
                                    addDriverjsonObject.put("phoneNumbers", jsonArray1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }else {
                            Toast.makeText(DriverListActivity.this, "Atleast one number is required", Toast.LENGTH_LONG).show();
                        }



                    }
                });
            }

        }
    }
    /**
     * Attaches the existing driver only when et_drivers holds a name and the body has a non-empty
     * phoneNumbers array; otherwise it clears selectedDriverId or shows Data required. Success
     * arrives through onDriverIDAdded, the same as for a newly created driver.
     */
    private void addDriverToTrip(String id){
        String tripId = "";
        if(trip != null){
            if(trip.getTripIdObject() != null){
                if(trip.getTripIdObject().get_id() != null){
                    tripId = trip.getTripIdObject().get_id();
                }
            }
        }
        if(!et_drivers.getText().toString().equalsIgnoreCase("")){
            if(addDriverjsonObject.has("phoneNumbers")){
                try {
                    if(addDriverjsonObject.getJSONArray("phoneNumbers").length() > 0){
                        new AddDriverHelper(this, this).AddDriver(tripId, id, addDriverjsonObject);
                    }else {
                        selectedDriverId = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                selectedDriverId = "";
            }

        }else {
            Toast.makeText(this, "Data required", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Redraws without fetching, then re-arms the 60-second post. formDriversList sets
     * driversAdapter before it first calls refreshHandler, so the adapter exists here.
     */
    private void resetList() {
        runOnUiThread(new Runnable() { // UI thread
            @Override
            public void run() {
                driversAdapter.notifyDataSetChanged();
                showNoData();
            }
        });

        refreshHandler();
    }

    /**
     * An empty driversList shows the no-drivers image and text; any driver hides them.
     */
    public void showNoData() {

        if (driversList.size() <= 0) {
            no_trips_layout.setVisibility(View.VISIBLE);
            ivnoData.setImageDrawable(getResources().getDrawable(R.drawable.ic_driver_no_available));
            tvNoData.setText("Oops! no Drivers Available");
        } else {
            no_trips_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the carrier lookup for the parked phone; a phone without a number ends the start flow
     * here.
     */
    private void getHlrData() {
        if (phoneToStart != null) {
            if (phoneToStart.getPhoneNumber() != null) {
                String number = phoneToStart.getPhoneNumber();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phoneNumber", number);
                    new HLRLookUpHelper(this, this).getData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Decides how the start continues: an allowed carrier is stored on the parked phone and
     * startTrack() proceeds; a carrier outside DataHelper's allowed set shows an alert and stops;
     * an unsuccessful lookup or an empty or null carrier opens the carrier picker.
     */
    @Override
    public void onHLRSuccess(boolean success, String carrier) {
        try {
            if (success) {
                if(carrier != null){
                     if(!carrier.equalsIgnoreCase("")){
                         if (DataHelper.isValidCarrier(carrier)) {
                             if (phoneToStart != null) {
                                 phoneToStart.setCarrier(carrier);
                                 startTrack();
                             }
                         } else {
                             String error = "This number cannot be tracked as it not one of the following carriers \n " + DataHelper.getCarriersCommaSeparated();
                             showAlertForInavlidOperator(error);
                         }
                     }else {
                         showSelectCarrierBottomSheet();
                     }
                }else {
                    showSelectCarrierBottomSheet();
                }

            } else {
                showSelectCarrierBottomSheet();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * A failed lookup ends the start flow without any message.
     */
    @Override
    public void onHLRFailed(int code, String errorMessage) {
    }
    private void showAlertForInavlidOperator(String error) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.info_title));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(error);
        Button btn_submit = view.findViewById(R.id.btnSubmit);
        btn_submit.setText("Ok");
        Button btn_cancel = view.findViewById(R.id.btnCancel);
        btn_cancel.setVisibility(View.GONE);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The first array entry is treated as no choice and rejected with Carrier required. A chosen
     * carrier is stored on the parked phone before startTrack() continues.
     */
    private void showSelectCarrierBottomSheet() {
        String[] carrrierStrings = DataHelper.getCarrierStringArray();
        String[] carrierSelected = {""};
        View view = LayoutInflater.from(this).inflate(R.layout.select_carrier_bottomsheet, null);
        Spinner spinner_carrier = view.findViewById(R.id.spinner_carrier);
        spinner_carrier.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, carrrierStrings);

        spinner_carrier.setAdapter(adapter);

        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner_carrier.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carrierSelected[0] = carrrierStrings[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carrierSelected[0].equalsIgnoreCase(carrrierStrings[0])) {
                    Toast.makeText(DriverListActivity.this, "Carrier required", Toast.LENGTH_LONG).show();
                } else {
                    if (phoneToStart != null) {
                        if (phoneToStart.getPhoneNumber() != null) {
                            phoneToStart.setCarrier(carrierSelected[0]);
                            dialog.dismiss();
                            startTrack();
                        }
                    }
                }
            }
        });
        dialog = new BottomSheetDialog(DriverListActivity.this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Continues the start once the parked phone has a carrier: non-continuous trips open the
     * end-date sheet, continuous trips send the start request at once. trip must be set here.
     */
    private void startTrack() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null) {
                    PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());
                }
            }
        }

        if (phoneToStart != null) {
            if (phoneToStart.getCarrier() != null) {
                if (!trip.isContinuousTracking()) {
                    updateEndDateForStartTrip(phoneToStart, driverToStart);
                } else {
                    startTrack(phoneToStart, driverToStart);
                }
            }
        }
    }

    /**
     * Callers pass the end time already shifted back 5 h 30 min with a literal Z; the result
     * arrives in onTimeSlotPingsSuccess.
     */
    private void getNoOfPingsBasedOnTimeSlot(String endTime, String trackingSourceId){
        new TimeSlotPingsHelper(this, this).getPingsForTrackingSource(endTime, trackingSourceId);
    }

    /**
     * Writes into the label of the most recently opened date/time sheet; a failed call leaves the
     * last count on screen.
     */
    @Override
    public void onTimeSlotPingsSuccess(String timeSlot) {
        if(tv_noOfPings != null){
            tv_noOfPings.setText(timeSlot);
        }
    }

    @Override
    public void onTimeSlotPingsFailed(String error) {

    }

/**
 * Reloads the trip so the switch and the slot lists follow the server's slot mode.
 */
@Override
public void onTimeSlotSuccess() {
    refreshData();
    PrivateExchange.getmInstance().logCustom("Time Slot Changed");
}

    @Override
    public void onTimeSlotFailed(String error) {
    }

    /**
     * Converts the cargo frequency into the string-based Frequency the requests read. It is then
     * applied either to the number just added, found by its number in the refreshed list, or
     * otherwise to every phone of the last driver in driversList.
     */
    @Override
    public void onGetFreqSuccess(in.garrinix.track_and_trace.trips.model.Frequency frequency) {

            Frequency frequency1 = new Frequency();
            frequency1.setMinute(String.valueOf(frequency.getMinute()));
            frequency1.setHour(String.valueOf(frequency.getHour()));
           if(toUpdateFreqNumber && freqToUpdatePhoneNUmber != null){
               toUpdateFreqNumber = false;
                // break leaves only the inner loop, so if the number appears under several
                // drivers, the last match wins. freqToUpdateTrackingId receives the phone's _id, which
                // goes out as trackingSourceId.
                for(int i=0;i < driversList.size(); i++) {
                    // Every phone compared needs a non-null number, since equalsIgnoreCase is
                    // called on it.
                    for(int j=0;j<driversList.get(i).getPhones().size(); j++){
                        Phones phones = driversList.get(i).getPhones().get(j);
                        if(phones.getPhoneNumber().equalsIgnoreCase(freqToUpdatePhoneNUmber)){
                            freqToUpdateTrackingId = phones.get_id();
                            break;
                        }
                    }
                }

                updateCargoFreq(frequency1, freqToUpdateTrackingId, freqToUpdatePhoneNUmber, freqToUpdateDriverId);
           }else {
               if(driversList.size() > 0){
                   int lastDriverPosition = driversList.size()-1;
                   Drivers driver = driversList.get(lastDriverPosition);
                   // Unlike the number branch, driverId here is the driver's _id rather than
                   // getDriverId(), and a null last driver sends an empty id.
                   String DriverId = driver != null?((driver.get_id() != null) ? driver.get_id() :""):"";
                   for(int q=0;q<driver.getPhones().size();q++){

                       Phones phones = driver.getPhones().get(q);
                       String number = "", trackingId = "";

                       if (phones != null) {
                           if (phones.getPhoneNumber() != null) {
                               number = phones.getPhoneNumber();
                           }
                           if (phones.get_id() != null) {
                               trackingId = phones.get_id();
                           }
                       }
                       updateCargoFreq(frequency1, trackingId, number, DriverId);

               }
            }
        }


    }

    @Override
    public void onFreqFailed(int code, String errorMessage) {

    }

    /**
     * Success and failure both show the server's message in the same info sheet, so the user reads
     * the outcome from the text.
     */
    @Override
    public void onSendConsentSuccess(String message) {

        showAlertForInavlidOperator(message);

    }

    @Override
    public void onSendConsentFailed(String message) {
        showAlertForInavlidOperator(message);
    }

    /**
     * Updates the one phone in place and redraws, without a reload.
     */
    @Override
    public void onWhatsAppConsentStatus(String trackingId, String status) {
        Phones pho = getPhonesById(trackingId);
        if(pho != null){
            pho.setWhatsAppConsentLinkStatus(status);
            if(driversAdapter != null){
                driversAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only logged; the distances on screen are not reloaded after the update.
     */
    @Override
    public void onRemainingDistanceSuccess() {
        Log.d("Remaining distance", "Updated");
    }

    @Override
    public void onRemainingDistanceFailed(String msg) {
        Log.d("Rem.Dist Failed", msg);
    }
}
