/*
 * Shows the drivers of one trip as rows in a RecyclerView and keeps that list current while the
 * screen is visible. The trip arrives as a serializable "trip" entry in the intent's "bundle"
 * extra. It is then reloaded by id through TripsIdDataHelper whenever a driver helper reports
 * success, a location call fails, or a matching live-status event arrives on the EventBus.
 * formDriversList rebuilds the shared driversList in place from the reloaded trip. Two main-thread
 * Handler loops run on 60-second delays: one repeats LiveDataHelper calls, and one re-notifies the
 * adapter; onStop clears both and onStart resumes the live loop.
 */
package in.garrinix.track_and_trace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.live.DriverStatusLive;
import in.garrinix.track_and_trace.live.OnLiveDriverStatusData;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.trips.adapter.GPSTripsParentAdapter;
import in.garrinix.track_and_trace.trips.helper.AddDriverHelper;
import in.garrinix.track_and_trace.trips.helper.DistRemainingHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateDriverHelper;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the callback target for every helper it creates, passing itself as both context and
 * listener, so each helper result comes back into one of the methods below.
 */
public class GpsDriverListActivity extends AppCompatActivity implements
        UpdateDriverHelper.DriverUpdateCallBack,
        TripsIdDataHelper.onTripDevices, DistRemainingHelper.OnDistRemainingCallBack,
        AddDriverHelper.AddDriverCallBack, LiveDataHelper.LiveDataCallBack {

    RecyclerView recycleViewDrivers;
    private GPSTripsParentAdapter driversAdapter;
    private Trip trip;
    /**
     * Created once and only ever cleared and refilled, so the adapter built from it keeps showing
     * the latest contents after notifyDataSetChanged.
     */
    private ArrayList<Drivers> driversList = new ArrayList<>();
    private ArrayList<Phones> phonesTotalList;
    private static final String TAG = "GpsDriverListActivity";
    /**
     * Filled from the phone-tracking preferences by getDefaultFrequency; the default of 0 stays
     * when no matching preference exists.
     */
    int prefrHour = 0, prefrMin = 0, minHour = 0, minMin = 0;
    private MenuItem addDriverMenu;
    /**
     * Passed to the adapter only when the adapter is first built, so later preference changes do
     * not reach an existing adapter.
     */
    boolean isManualLOcEnabled = true;
    /**
     * handler drives the 60-second live-update loop and handler1 drives the 60-second list
     * re-notify loop; stopHandler clears both.
     */
    private Handler handler, handler1;
    /**
     * Set in onStop and cleared in onStart, so a live-update reply that arrives while the screen
     * is stopped does not schedule another call.
     */
    private boolean isLiveStopped = false;
    /**
     * True from the moment a live call is issued until its success or failure callback, so onStart
     * can avoid starting a second polling chain beside one still running.
     */
    private boolean isLiveInFlight = false;
    DriverStatusLive driverStatusLive;

    /**
     * Preferences are read before the bundle is handled because isManualLOcEnabled must be known
     * before formDriversList builds the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drivers_list);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle("Drivers");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();

        getDefaultFrequency();
        driverStatusLive = new DriverStatusLive(this);
        isManualLOcEnabled = chkEnabledForms();

        // The views and the first trip reload are set up only when the bundle is present, but live
        // polling begins either way.
        Bundle bundle = intent.getBundleExtra("bundle");
        if (null != bundle) {
            getValuesFromBundle(bundle);
            intilizeViews();
        }
        callLiveUpdates();
    }

    /**
     * trip stays null when the key is absent, and refreshData then does nothing because it needs a
     * trip id.
     */
    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }
    }

    /**
     * A vertical, non-reversed list; the adapter is attached later by formDriversList once the
     * first reload returns.
     */
    private void intilizeViews() {
        recycleViewDrivers = findViewById(R.id.recycleViewDrivers);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycleViewDrivers.setLayoutManager(linearLayoutManager);
        refreshData();
    }

    /**
     * Rebuilds driversList from the current trip and then starts the list refresh loop; both
     * branches reuse one adapter and only notify it after the first build.
     */
    private void formDriversList() {
        if (trip != null) {
            // The add-driver menu item is hidden only when the trip has timelines with an end set,
            // and shown in every other case.
            if (addDriverMenu != null) {
                if (trip.getTimeLines() != null)
                    if (trip.getTimeLines().getEnd() != null)
                        addDriverMenu.setVisible(false);
                    else
                        addDriverMenu.setVisible(true);
                else
                    addDriverMenu.setVisible(true);
            }
            // Any mode other than "driver", compared ignoring case, takes the branch that pairs
            // each track source with the trip's own driver records by driverId; a null mode throws
            // here.
            if (!trip.getMode().equalsIgnoreCase("driver")) {
                if (trip.getDrivers() != null && trip.getDrivers().size() > 0) {
                    if (null == phonesTotalList) {
                        phonesTotalList = new ArrayList<>();
                    }
                    if (phonesTotalList.size() > 0) {
                        phonesTotalList.clear();
                    }

                    // Cleared in place rather than replaced, because the adapter holds a reference
                    // to this same list.
                    driversList.clear();
                    if (trip.getTrackSourceIds() != null && trip.getDrivers() != null)

                        for (int i = 0; i < trip.getTrackSourceIds().size(); i++) {
                            for (int j = 0; j < trip.getDrivers().size(); j++) {
                                if (trip.getTrackSourceIds().get(i).getDriverId() != null
                                        && trip.getDrivers().get(j).getDriverId() != null) {
                                    if (trip.getTrackSourceIds().get(i).getDriverId().equals(trip.getDrivers().get(j).getDriverId())) {
                                        trip.getDrivers().get(j).setStatus(trip.getTrackSourceIds().get(i).getDriverStatus());
                                        driversList.add(trip.getDrivers().get(j));
                                    }
                                }
                            }
                        }
                    // The repeated entries are the same object, so the set keeps one of each;
                    // HashSet does not keep insertion order, so the rows can come out in any
                    // order.
                    Set<Drivers> uniqueDriverSet = new HashSet<>();
                    uniqueDriverSet.addAll(driversList);
                    driversList.clear();
                    driversList.addAll(uniqueDriverSet);
                    // Rebuilds each trip driver's phones from all of its matching track sources.
                    // For example, D1 matching sources with phones A and B ends up with phones [A,
                    // B] in source order.
                    formDriversFromTrackingSources();

                    // The adapter is created only on the first successful build; later builds only
                    // notify it, so the trip and flag it was given stay the ones from that first
                    // build.
                    if (driversAdapter == null) {
                        driversAdapter = new GPSTripsParentAdapter(this, driversList, trip, isManualLOcEnabled);
                        recycleViewDrivers.setAdapter(driversAdapter);
                    }
                    driversAdapter.notifyDataSetChanged();
                    // Runs on every rebuild, and refreshHandler drops any refresh still pending,
                    // so repeated reloads leave a single refresh loop.
                    refreshHandler();
                }
            } else {
                // In "driver" mode a trip with no track sources leaves driversList and the adapter
                // as they were, and no refresh loop is started.
                if (trip.getMode().equalsIgnoreCase("driver") && trip.getTrackSourceIds() != null && trip.getTrackSourceIds().size() > 0) {
                    if (null == phonesTotalList) {
                        phonesTotalList = new ArrayList<Phones>();
                    }
                    if (phonesTotalList.size() > 0) {
                        phonesTotalList.clear();
                    }
                    driversList.clear();
                    if (trip.getTrackSourceIds() != null) {
                        for (int i = 0; i < trip.getTrackSourceIds().size(); i++) {
                            // A new Drivers object is built for each track source, so two sources
                            // for the same person give two rows, each with exactly one phone.
                            Drivers driver = new Drivers();
                            if (driver.getAadharNumber() == null
                                    && trip.getTrackSourceIds().get(i).getAadharNumber() != null) {
                                driver.setAadharNumber(trip.getTrackSourceIds().get(i).getAadharNumber());
                            }

                            // The phone is added even when the source has no phone number, so
                            // every synthesized driver has a one-element phones list.
                            ArrayList<Phones> phones = new ArrayList<>();
                            Phones phones1 = new Phones();
                            if (trip.getTrackSourceIds().get(i).getPhoneNumber() != null) {
                                phones1.setPhoneNumber(trip.getTrackSourceIds().get(i).getPhoneNumber());
                            }
                            if (trip.getTrackSourceIds().get(i).getName() != null) {
                                driver.setName(trip.getTrackSourceIds().get(i).getName());
                            }
                            if (trip.getTrackSourceIds().get(i).getDriverStatus() != null) {
                                driver.setStatus(trip.getTrackSourceIds().get(i).getDriverStatus());
                            }

                            phones.add(phones1);
                            driver.setPhones(phones);
                            driversList.add(driver);
                        }
                    }

                    if (driversAdapter == null) {
                        driversAdapter = new GPSTripsParentAdapter(this, driversList, trip, isManualLOcEnabled);
                        recycleViewDrivers.setAdapter(driversAdapter);
                    }
                    driversAdapter.notifyDataSetChanged();
                    refreshHandler();
                }
            }
        }
    }

    /**
     * Mutates the driver objects inside trip.getDrivers(), including drivers with no matching
     * source, which get an empty phones list. Drivers or sources without a driverId are skipped.
     */
    private void formDriversFromTrackingSources() {
        if (null != trip
                && null != trip.getTrackSourceIds()) {
            ArrayList<TrackSourceIds> trackSources = trip.getTrackSourceIds();
            if (null != trip.getDrivers()) {
                ArrayList<Drivers> driversFromTrip = trip.getDrivers();
                for (int i = 0; i < driversFromTrip.size(); i++) {
                    Drivers driverLocal = driversFromTrip.get(i);
                    if (null != driverLocal
                            && null != driverLocal.getDriverId()) {
                        String driverIDFromTrip = driverLocal.getDriverId();
                        // A new list for each driver replaces any phones the trip already carried,
                        // so only phones derived from track sources remain.
                        ArrayList<Phones> phonesList = new ArrayList<>();
                        for (int j = 0; j < trackSources.size(); j++) {
                            TrackSourceIds trackSourcesIds = trackSources.get(j);
                            if (null != trackSourcesIds && null != trackSourcesIds.getDriverId()) {
                                String driverIDFromTrackIDs = trackSourcesIds.getDriverId();
                                if (driverIDFromTrackIDs.equals(driverIDFromTrip)) {
                                    // The Aadhaar number is taken from the first matching source
                                    // that has one, and only when the driver has none yet.
                                    if (null == driverLocal.getAadharNumber()
                                            && null != trackSourcesIds.getAadharNumber()) {
                                        driverLocal.setAadharNumber(trackSourcesIds.getAadharNumber());
                                    }
                                    Phones phoneObj = new Phones();
                                    phoneObj = setPhoneDataFromTrackingSrcId(phoneObj, trackSourcesIds);
                                    phonesList.add(phoneObj);
                                }
                            }
                        }
                        driverLocal.setPhones(phonesList);
                    }
                }
            }
        }
    }

    /**
     * Copies each nullable field only when the source has a value, so fields the source lacks keep
     * the defaults of the new Phones object. The ping count and the to-track flag are always
     * copied.
     */
    private Phones setPhoneDataFromTrackingSrcId(Phones phoneLocal,
                                                 TrackSourceIds trackSourcesIds) {
        if (null != trackSourcesIds.get_id()) {
            phoneLocal.set_id(trackSourcesIds.get_id());
        }
        if (null != trackSourcesIds.getPhoneNumber()) {
            phoneLocal.setPhoneNumber(trackSourcesIds.getPhoneNumber());
        }
        // The ping count is stored as a string, so a count of 3 becomes "3".
        phoneLocal.setNoOfPings(String.valueOf(trackSourcesIds.getNoOfPings()));
        if (null != trackSourcesIds.getStartTime()) {
            phoneLocal.setStartTime(trackSourcesIds.getStartTime());
        }
        if (null != trackSourcesIds.getEndTime()) {
            phoneLocal.setEndTime(trackSourcesIds.getEndTime());
        }
        if (null != trackSourcesIds.getNextRequestTime()) {
            phoneLocal.setNextRequestTime(trackSourcesIds.getNextRequestTime());
        }
        if (null != trackSourcesIds.getFrequency()) {
            phoneLocal.setFrequency(trackSourcesIds.getFrequency());
        }
        if (null != trackSourcesIds.getLatestLocationId()) {
            phoneLocal.setLatestLocationId(trackSourcesIds.getLatestLocationId());
        }
        if (null != trackSourcesIds.getConsent()) {
            phoneLocal.setConsent(trackSourcesIds.getConsent());
        }
        if (null != trackSourcesIds.getCarrier()) {
            phoneLocal.setCarrier(trackSourcesIds.getCarrier());
        }
        if (null != trackSourcesIds.getErrorTime()) {
            phoneLocal.setErrorTime(trackSourcesIds.getErrorTime());
        }
        phoneLocal.setToTrack(trackSourcesIds.isToTrack());

        return phoneLocal;
    }

    /**
     * Each of the success callbacks below reacts the same way: it reloads the whole trip instead
     * of patching the changed field, so the rows always reflect the server's view.
     */
    @Override
    public void onStartTripSuccess() {
        refreshData();
    }

    @Override
    public void onUpdateFreqSuccess() {
        refreshData();
    }

    @Override
    public void onUpdateDateSuccess() {
        refreshData();
    }

    @Override
    public void onUpdateNameSuccess() {
        refreshData();
    }

    @Override
    public void onLocationSuccess() {
        refreshData();
    }

    /**
     * Failures are passed to the shared network error handler, and the list is left unchanged.
     */
    @Override
    public void onDriverUpdateFailed(int errorCode, String msg) {
        NetworkErrorHandler.handleErrorMessage(errorCode, msg, this);
    }

    @Override
    public void onLocationFailed() {
        refreshData();
    }

    /**
     * Starts an asynchronous reload whose result comes back through onTripIdSuccess or
     * onTripIdFailure; it does nothing until a trip with an id is set.
     */
    private void refreshData() {
        if (trip != null && trip.get_id() != null) {
            TripsIdDataHelper tripsIdDataHelper = new TripsIdDataHelper(this, this);
            tripsIdDataHelper.onTripHistory(trip.get_id());
        }
    }

    /**
     * The home arrow goes back, and every item selection reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home)
            super.onBackPressed();

        return true;
    }

    /**
     * Replaces the whole trip with the freshly loaded one before rebuilding, so the menu state and
     * driver rows all come from the same response.
     */
    @Override
    public void onTripIdSuccess(Trip tripIdObj) {
        this.trip = tripIdObj;
        formDriversList();
    }

    @Override
    public void onTripIdFailure(int errorCode, String msg) {
        NetworkErrorHandler.handleErrorMessage(errorCode, msg, this);
    }

    private void checkForRemainingDistance() {
        if (null != driversList) {
            boolean isPipeLine = false;
            if (driversList.size() > 0) {
                for (int i = 0; i < driversList.size(); i++) {
                    Drivers driver = driversList.get(i);
                    if (null != driver && null != driver.getPhones()) {
                        ArrayList<Phones> phones = driver.getPhones();
                        if (phones.size() > 0) {
                            for (int j = 0; j < phones.size(); j++) {
                                Phones phone = phones.get(j);
                                // only phones still holding the -2.0 placeholder distance are looked up
                                if (phone.getDistRemaining() == -2.0
                                        && null != phone.getLatestLocationId()
                                        && null != phone.getLatestLocationId().getLocation()
                                        && phone.getLatestLocationId().getLocation().size() > 1) {
                                    isPipeLine = true;
                                    double cur_longi = phone.getLatestLocationId().getLocation().get(0);
                                    double cur_lati = phone.getLatestLocationId().getLocation().get(1);
                                    LatLng current_latLng = new LatLng(cur_lati, cur_longi);
                                    getDestCoordinates(current_latLng, i, j);
                                }
                            }
                        }
                    }
                }
            }
            if (!isPipeLine) {
                if (driversAdapter == null) {
                    driversAdapter = new GPSTripsParentAdapter(this, driversList, trip, isManualLOcEnabled);
                    recycleViewDrivers.setAdapter(driversAdapter);
                }
                driversAdapter.notifyDataSetChanged();
            }
        }
    }

    private void getDestCoordinates(LatLng latLng, int i, int j) {
        if (null != trip) {
            if (null != trip.getTo()) {
                if (null != trip.getTo().getLocation()) {
                    if (trip.getTo().getLocation().size() > 1) {
                        double dest_lati = Double.parseDouble(trip.getTo().getLocation().get(1));
                        double dest_longi = Double.parseDouble(trip.getTo().getLocation().get(0));
                        LatLng destLatLng = new LatLng(dest_longi, dest_lati);
                        getDistanceFromApi(latLng, destLatLng, i, j);
                    } else
                        setRemainingDistance(i, j, 0.0);
                } else
                    setRemainingDistance(i, j, 0.0);
            } else
                setRemainingDistance(i, j, 0.0);
        } else
            setRemainingDistance(i, j, 0.0);
    }

    private void getDistanceFromApi(LatLng current_latLng, LatLng destLatLng, int i, int j) {
    }

    /**
     * The parent and child indexes name a driver in driversList and a phone within that driver.
     */
    @Override
    public void onDistSuccess(int parent, int child, double distFrmApi) {
        setRemainingDistance(parent, child, distFrmApi);
    }

    /**
     * Both indexes are bounds-checked, so a result whose driver or phone has since left the list
     * is dropped silently.
     */
    private void setRemainingDistance(int parent, int child, double distFrmApi) {
        if (null != driversList && driversList.size() > parent) {
            Drivers driver = driversList.get(parent);
            if (null != driver.getPhones() && driver.getPhones().size() > child) {
                Phones phone = driver.getPhones().get(child);
                phone.setDistRemaining(distFrmApi);
            }
        }
    }

    @Override
    public void onDistFailure(int parent) {

    }

    /**
     * Reads the "frequency" and "minimum_frequency" preferences into the hour and minute fields.
     * When a key appears more than once, the last entry with a time value wins.
     */
    private void getDefaultFrequency() {
        if (null != PrivateExchange.getPreferencesPhoneTracking()) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesPhoneTracking();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences prefer = preferences.get(i);
                    if (prefer.getKey().equalsIgnoreCase("frequency")
                            && prefer.getValueTime() != null) {
                        TimeValue timeValue = prefer.getValueTime();
                        prefrHour = timeValue.getHours();
                        prefrMin = timeValue.getMinutes();
                    }
                    if (prefer.getKey().equalsIgnoreCase("minimum_frequency")
                            && prefer.getValueTime() != null) {
                        TimeValue timeValue = prefer.getValueTime();
                        minHour = timeValue.getHours();
                        minMin = timeValue.getMinutes();
                    }
                }
            }
        }
    }

    /**
     * Adding a driver reloads the trip so the new driver's track sources appear in the rebuilt
     * list.
     */
    @Override
    public void onDriverAdded(String driverId) {
        refreshData();

    }

    @Override
    public void onDriverIDAdded() {

    }

    @Override
    public void onDriverAddFailed(String errorId) {
        // Add failures are reported with error code 0 and the returned text as the message.
        NetworkErrorHandler.handleErrorMessage(0, errorId, this);
    }

    /**
     * Returns true as soon as any "manual_get_location" entry is true; a missing preference list
     * or no true entry gives false.
     */
    private boolean chkEnabledForms() {
        boolean isFormEnabled = false;
        if (null != PrivateExchange.getPreferencesPhoneTracking()) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesPhoneTracking();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences prefer = preferences.get(i);
                    if (prefer.getKey().equalsIgnoreCase("manual_get_location") && prefer.isValueBoolean()) {
                        isFormEnabled = true;
                        return isFormEnabled;
                    }
                }
            }
        }
        return isFormEnabled;
    }

    /**
     * Marks the request in flight before issuing it; the chain continues only through
     * onLiveDataSuccess or onLiveDataFailed.
     */
    private void callLiveUpdates() {
        isLiveInFlight = true;
        LiveDataHelper liveDataHelper = new LiveDataHelper(this, this);
        liveDataHelper.callTripUpdates();
    }

    /**
     * Success and failure both schedule the next call, so a failed call does not end polling.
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
     * Schedules the next live call 60 seconds after the current one ends, so calls never overlap.
     * Once the screen has stopped, no further call is scheduled.
     */
    private void executeHandler() {
        if (isLiveStopped) {
            return;
        }
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callLiveUpdates();
            }
        }, 60000L);
    }

    /**
     * The stop flag is set before the handlers are cleared, so a live reply arriving afterwards
     * returns early in executeHandler instead of rescheduling.
     */
    @Override
    protected void onStop() {
        isLiveStopped = true;
        stopHandler();
        unsubscribe();

        if (null != driverStatusLive) {
            driverStatusLive.stopLive();
        }

        super.onStop();
    }

    /**
     * The list refresh loop stopped here is restarted only by the next formDriversList run, not by
     * onStart.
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
     * Registration is skipped when already registered, and an EventBusException is logged rather
     * than thrown.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException exception) {
            PrivateExchange.getmInstance().logException(exception);
        }
    }

    /**
     * Subscribes on every start. Polling restarts only after a real stop, and only when no call is
     * still pending; a pending call's callback continues the chain because the stop flag is
     * already cleared.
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
     * Unsubscribes on pause, so live-status events are received only between onStart and onPause.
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
        } catch (EventBusException exception) {
            PrivateExchange.getmInstance().logException(exception);
        }
    }

    /**
     * Each run notifies the adapter and then reschedules itself through resetList, giving a notify
     * every 60 seconds until onStop or the next rebuild clears it.
     */
    private void refreshHandler() {
        // drop the pending refresh so only one periodic refresh runs at a time
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
        }
        handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            public void run() {
                resetList();
            }
        }, 60000L);
    }

    /**
     * Runs only from handler1, which is first posted after the adapter is assigned, so
     * driversAdapter is set here.
     */
    private void resetList() {
        driversAdapter.notifyDataSetChanged();
        refreshHandler();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnLiveDriverStatusData(OnLiveDriverStatusData data) {
        Log.d(TAG, "OnLiveDriverStatusData: " + data);
        // Live status is delivered on the main thread and only triggers a reload when the event's
        // tripId matches this trip. Events are ignored while trip is not set.
        if (null != data.tripId && null != trip && data.tripId.contains(trip.get_id())) {
            refreshData();
        }
    }


    /**
     * Starts the driver-status live feed on every resume and recreates it if it is missing; onStop
     * is what stops it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (driverStatusLive == null) {
            driverStatusLive = new DriverStatusLive(this);
        }
        driverStatusLive.startLive();
    }
}
