/*
 * Shows the location pings of one phone on a trip and lets the user switch between the trip's
 * phone sources. onCreate reads a Trip from the "bundle" intent extra, takes the first driver's
 * first phone as the starting number, builds the list and the spinner, and asks PingsDataHelper
 * for pings. Results arrive through the PingsDataFetching callbacks, which refill pingsList.
 * Choosing a spinner entry changes driverPhoneNumber and fetches again, and tapping a ping opens
 * PhoneTrackingHistory with the current number, the trip and that ping. The other-mode and
 * driver-list callbacks have empty bodies here.
 */
package in.garrinix.track_and_trace;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.adapter.PingsAdapter;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.PingsDataHelper;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.models.Drivers;
import in.garrinix.track_and_trace.models.DriversData;
import in.garrinix.track_and_trace.models.Phones;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.trips.model.PhoneSource;
import in.garrinix.track_and_trace.trips.model.TrackSourceIds;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PingsActivity extends AppCompatActivity implements PingsDataHelper.PingsDataFetching, PingsAdapter.PingsData {

    /**
     * Set from the intent bundle; view setup and every fetch dereference it once the bundle is
     * present.
     */
    private Trip trip;
    /**
     * One list instance, handed to the adapter; the success callback refills it instead of
     * reassigning the field.
     */
    private ArrayList<DeviceLastLocation> pingsList = new ArrayList<>();
    private RecyclerView pingsListRecycleViewer;
    private PingsAdapter pingsAdapter;
    /**
     * Number whose pings are fetched; it starts as the first driver's first phone and is replaced
     * by spinner choices.
     */
    private String driverPhoneNumber = "";
    /**
     * Spinner entries built from the trip's phone sources, so spinner position i is index i here.
     */
    private ArrayList<DriversData> driversList = new ArrayList<>();
    private SpinAdapter adapter;
    private Spinner spinner;
    String selectedNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pings_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Without the extra, nothing is initialised or fetched, and the layout stays empty apart
        // from the toolbar.
        if(bundle != null) {
            getValuesFromBundle(bundle);
            intilizeViews();
            refresh();
        }

    }

    /**
     * The length guard skips numbers shorter than 10 characters, so an empty number or one like
     * "98765" (5 characters) never triggers a request. A new helper is created for each fetch,
     * keyed by the trip's id object.
     */
    private void refresh() {
        if(driverPhoneNumber != null && driverPhoneNumber.length() > 9) {
            new PingsDataHelper(this, this).onPingsFetch(trip.getTripIdObject().get_id(), driverPhoneNumber);
        }
    }

    private void getValuesFromBundle(Bundle bundle) {
        if (bundle.containsKey("trips")) {
            trip = (Trip) bundle.getSerializable("trips");

        }

        // Each step of the chain is checked, so a trip without drivers, a first driver without
        // phones, or a null first phone leaves the number empty, and refresh then skips the fetch.
        if (trip != null && trip.getDrivers() != null && trip.getDrivers().size() > 0 && trip.getDrivers().get(0).getPhones() != null
                && trip.getDrivers().get(0).getPhones().size() > 0
                && trip.getDrivers().get(0).getPhones().get(0) != null) {
            driverPhoneNumber = trip.getDrivers().get(0).getPhones().get(0).getPhoneNumber();
        }
    }

    private void intilizeViews() {

        // Yesterday is found by moving the calendar back one day, which rolls over month and year
        // boundaries; for example, 1 March becomes the last day of February. Both date strings go
        // to the adapter.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, -1);

        String yesterdayDate = DateTimeUtils.getDateString(c.getTime());

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        String today = DateTimeUtils.getDateString(cal.getTime());
        Log.d("today --", today);
        Log.d("yester --", yesterdayDate);


        pingsListRecycleViewer = (RecyclerView) findViewById(R.id.pingsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(PingsActivity.this, LinearLayoutManager.VERTICAL, false);
        pingsListRecycleViewer.setLayoutManager(layoutManager);
        // The adapter is given the same list instance that pingsSuccess later clears, refills and
        // signals with notifyDataSetChanged.
        pingsAdapter = new PingsAdapter(this, pingsList,this,today,yesterdayDate);
        pingsListRecycleViewer.setAdapter(pingsAdapter);
        pingsAdapter.notifyDataSetChanged();


        spinner = (Spinner) findViewById(R.id.spinner);
        // Cleared before rebuilding, so the spinner never holds duplicate entries if the views are
        // set up again.
        driversList.clear();
        if(trip.getPhoneSource() != null){

            ArrayList<PhoneSource> trackSrcIdList = trip.getPhoneSource();

            for(int i=0; i<trackSrcIdList.size(); i++){

                PhoneSource trackSrcId = trackSrcIdList.get(i);

                // Sources missing a number or a name are left out, so spinner positions count only
                // the kept entries.
                if(trackSrcId != null && trackSrcId.getPhoneNumber() != null && trackSrcId.getName() != null) {

                    DriversData orderDriver = new DriversData();
                    orderDriver.setName(trackSrcId.getName());
                    orderDriver.setPhoneNumber(trackSrcId.getPhoneNumber());

                    driversList.add(orderDriver);

                }

            }
        }




        // With no usable phone source, the spinner gets no adapter and no listener, and the number
        // taken from the bundle stays the only one fetched.
        if (driversList.size() > 0) {
            adapter = new SpinAdapter(this, R.layout.simple_spinner_item,
                    driversList);

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapter,
                                                   View v, int position, long id) {
                            // On selecting a spinner item
                            DriversData selectedItem = driversList.get(position);


                            if(selectedItem != null){
                                driverPhoneNumber = selectedItem.getPhoneNumber();
                            }

                            // Fetches again for the newly chosen number; refresh still applies its
                            // length check.
                            refresh();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });


        }

    }

    /**
     * Builds phone lists from tracking sources: for each driver with an id, every source whose
     * driver id matches becomes a Phones entry. The returned list is the trip's own driver list,
     * so setPhones changes the drivers inside trip as well. Without track sources or drivers, a
     * new empty list is returned.
     */
    private ArrayList<Drivers> formDriversFromTrackingSources() {
        ArrayList<Drivers> driversList = new ArrayList<>();
        if (trip != null && trip.getTrackSourceIds() != null) {
            ArrayList<TrackSourceIds> trackSrcIdList = trip.getTrackSourceIds();
            if (trip.getDrivers() != null) {
                driversList = trip.getDrivers();

                for (int i = 0; i < driversList.size(); i++) {
                    Drivers driver = driversList.get(i);
                    if (driver != null && driver.getDriverId() != null) {
                        String driverId = driver.getDriverId();
                        ArrayList<Phones> phonesList = new ArrayList<>();
                        for (int j = 0; j < trackSrcIdList.size(); j++) {
                            TrackSourceIds trackSrcId = trackSrcIdList.get(j);
                            if (trackSrcId != null && trackSrcId.getDriverId() != null && trackSrcId.getDriverId().equals(driverId)) {
                                Phones phone = setPhoneDataFromTrackingSrcId(new Phones(), trackSrcId);
                                if (phone != null) {
                                    phonesList.add(phone);
                                }
                            }
                        }
                        driver.setPhones(phonesList);
                    }
                }
            }
        }
        return driversList;
    }

    /**
     * Copies each non-null field of the source onto phone and leaves fields unset where the source
     * has null; the ping count is turned into text with String.valueOf, and the to-track flag is
     * copied in every case.
     */
    private Phones setPhoneDataFromTrackingSrcId(Phones phone, TrackSourceIds trackSrcId) {
        if (trackSrcId.get_id() != null) {
            phone.set_id(trackSrcId.get_id());
        }
        if (trackSrcId.getPhoneNumber() != null) {
            phone.setPhoneNumber(trackSrcId.getPhoneNumber());
        }
        phone.setNoOfPings(String.valueOf(trackSrcId.getNoOfPings()));

        if (trackSrcId.getStartTime() != null) {
            phone.setStartTime(trackSrcId.getStartTime());
        }
        if (trackSrcId.getEndTime() != null) {
            phone.setEndTime(trackSrcId.getEndTime());
        }
        if (trackSrcId.getNextRequestTime() != null) {
            phone.setNextRequestTime(trackSrcId.getNextRequestTime());
        }
        if (trackSrcId.getFrequency() != null) {
            phone.setFrequency(trackSrcId.getFrequency());
        }
        if (trackSrcId.getLatestLocationId() != null) {
            phone.setLatestLocationId(trackSrcId.getLatestLocationId());
        }
        if (trackSrcId.getConsent() != null) {
            phone.setCarrier(trackSrcId.getConsent());
        }
        if (trackSrcId.getCarrier() != null) {
            phone.setCarrier(trackSrcId.getCarrier());
        }
        phone.setToTrack(trackSrcId.isToTrack());

        return phone;
    }

    @Override
    public void pingsSuccess(ArrayList<DeviceLastLocation> pingsList) {
        // Each fetch replaces the whole result, so older pings are dropped before the new ones are
        // added.
        this.pingsList.clear();
        this.pingsList.addAll(pingsList);
        pingsAdapter.notifyDataSetChanged();
    }

    @Override
    public void pingsFailure(int code, String message) {
        // Error display is left to NetworkErrorHandler, and the list keeps its current contents.
        NetworkErrorHandler.handleErrorMessage(code, message, PingsActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public void clickItem(DeviceLastLocation ping) {
        // Pings lacking location info or a location are not opened, and the tap does nothing.
        if(ping.getLocationInfo() != null && ping.getLocation() != null) {
            Intent intent = new Intent(PingsActivity.this, PhoneTrackingHistory.class);
            Bundle bundle = new Bundle();
            // Sends the currently selected number, which can differ from the first driver's number
            // after a spinner choice.
            bundle.putString("number", driverPhoneNumber);
            bundle.putSerializable("trips", trip);
            bundle.putSerializable("deviceLastLocation", ping);
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home, the up arrow enabled in onCreate, goes back; every other item is also reported as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void otherModeDataSuccess(ArrayList<DeviceLastLocation> deviceLastLocationPojo) {

    }

    @Override
    public void otherModeDataFailure(int code, String message) {

    }

    @Override
    public void onDriverListSuccess(ArrayList<Drivers> driverList) {

    }

    @Override
    public void onDriverListFailure(int code, String message) {

    }
}
