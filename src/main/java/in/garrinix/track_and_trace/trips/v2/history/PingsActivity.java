/*
 * Shows the pings of one trip, passed as the "trip" extra, in a vertical list that loads more by
 * offset when the user scrolls to the bottom. PingsListHelper fetches data for tripId and count,
 * and on success this activity fills the list the adapter shares with the contents of
 * PrivateExchange's pings list, then refreshes it. Separately, LiveDataHelper trip updates are
 * requested at creation and again 60 seconds after each reply until destruction, and
 * TripTrackingLive is started on every resume. Between onStart and onStop it receives EventBus
 * TripEvents and reloads from offset 0 for its own trip; tapping a located ping opens
 * HistoryMapView.
 */
package in.garrinix.track_and_trace.trips.v2.history;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TripEvent;
import in.garrinix.track_and_trace.live.v2.TripTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.trips.v2.history.adapter.PingsAdapter;
import in.garrinix.track_and_trace.trips.v2.history.helper.PingsListHelper;
import in.garrinix.track_and_trace.trips.v2.history.model.Pings;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PingsActivity extends AppCompatActivity implements PingsListHelper.PingsListCallback, LiveDataHelper.LiveDataCallBack, PingsAdapter.PingsListener {

    RecyclerView recyclerViewPings;
    PingsAdapter pingsAdapter;

    ArrayList<Pings> pingsArrayList;

    String tripId;
    Trip trip;

    /**
     * Offset sent with each getPings request: 0 for the first page, raised by 20 at the bottom of
     * the list and reset to 0 by a matching TripEvent.
     */
    int count=0;
    TripTrackingLive simTrackingLive;

    /**
     * Latest Handler made by executeHandler, kept so onDestroy can remove the pending poll.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pings_activity);

        initializeWidgets();

        // Starts the polling chain; each success or failure reply schedules the next request
        // through executeHandler.
        callLiveUpdates();

        // Created here, and onResume runs after onCreate, so onResume starts this instance rather
        // than building another.
        simTrackingLive=new TripTrackingLive(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (simTrackingLive==null){
            simTrackingLive=new TripTrackingLive(this);
        }
        simTrackingLive.startLive();

    }

    private void initializeWidgets(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Pings");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        // Without a "trip" extra, trip and tripId stay null, and getData still runs with a null
        // tripId.
        if (bundle != null && bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }

        if (trip!=null && trip.get_id()!=null){
            tripId=trip.get_id();
        }

        pingsArrayList=new ArrayList<>();

        recyclerViewPings = (RecyclerView) findViewById(R.id.recyclerViewPings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewPings.setLayoutManager(layoutManager);

        // The adapter gets this same list object, so onPingsListSuccess only changes its contents
        // and calls notifyDataSetChanged.
        pingsAdapter=new PingsAdapter(this,pingsArrayList);
        recyclerViewPings.setAdapter(pingsAdapter);
        pingsAdapter.notifyDataSetChanged();
        pingsAdapter.setPingsListener(this);

        setRecycleViewScroll();

        // First request at offset 0, made after tripId is set and the adapter is attached.
        getData();
    }


    private void setRecycleViewScroll(){


        recyclerViewPings.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can trigger paging.
                if (dy>0) {
                    // Recycle view scrolling downwards...

                    // this if statement detects when user reaches the end of recyclerview...
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                        // A size that is a multiple of 20 is read as more pages to come: with 20
                        // items count goes from 0 to 20 and offset 20 is requested, and at 40
                        // items it goes to 40. A size such as 35, or an empty list, requests
                        // nothing more.
                        if (pingsArrayList!=null && pingsArrayList.size()>0 && pingsArrayList.size()%20==0){
                            count=count+20;
                            getData();
                        }
                    }
                }
            }
        });
    }


    private void getData() {
        // A new helper per request; the result comes back through onPingsListSuccess or
        // onPingsListFailed on this activity.
        new PingsListHelper(this, this).getPings(tripId, count);
    }



    /**
     * Reads the asset "pings.json" into a UTF-8 string, sizing the buffer from available() and
     * reading once; returns null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("pings.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toolbar's up arrow, enabled in initializeWidgets, behaves as back.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPingsListSuccess() {


        // Replaces the whole list instead of appending a page, so the screen shows whatever
        // PrivateExchange holds after the request.
        pingsArrayList.clear();
        pingsArrayList.addAll(PrivateExchange.getPingsArrayList());
        pingsAdapter.notifyDataSetChanged();
    }

    /**
     * A failed request leaves the displayed list unchanged.
     */
    @Override
    public void onPingsListFailed(int errorCode, String message) {

    }

    private void subscribe()
    {
        try {
            // The isRegistered check lets subscribe run again without registering twice; an
            // EventBusException is logged, not thrown.
            if (!(EventBus.getDefault().isRegistered(this))) {
                EventBus.getDefault().register(this);
            }
        }catch (org.greenrobot.eventbus.EventBusException e1){
            PrivateExchange.getmInstance().logException(e1);
        }
    }

    @Override
    protected void onStart() {
        // Registering in onStart and unregistering in onStop means TripEvents arrive only while
        // the activity is started.
        subscribe();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unsubscribe();
        super.onStop();
    }

    private void unsubscribe(){
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);}
        }catch (org.greenrobot.eventbus.EventBusException e){
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void callLiveUpdates(){
        LiveDataHelper liveDataHelper=new LiveDataHelper(this,this);
        liveDataHelper.callTripUpdates();
    }

    /**
     * Runs after both success and failure, so every reply schedules the next callLiveUpdates 60
     * seconds later, until the screen is destroyed. Each call replaces the handler field with a new
     * Handler.
     */
    private void executeHandler(){
        // A reply that arrives after onDestroy schedules nothing, since onDestroy has already
        // cleared the last handler.
        if (isDestroyed())
            return;
        handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                callLiveUpdates();
            }
        }, 60000L);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending poll; the field is still null if no live-data reply has arrived yet.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLiveDataSuccess() {
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }



    //region Pings Clicked.

    @Subscribe
    public void onTripEventUpdate(TripEvent tripEvent) {

        // Only an event whose trip id matches this trip's id, ignoring case, triggers a reload; a
        // null id on either side ignores the event.
        if (tripEvent!=null && tripEvent.getTripId()!=null && trip!=null && trip.get_id()!=null  && tripEvent.getTripId().equalsIgnoreCase(trip.get_id())){

            // Back to offset 0 so the reload starts from the first page instead of the last paged
            // offset.
            count = 0;
            getData();
        }
    }

    @Override
    public void onPingClicked(int position) {

        // Positions outside the current list are ignored.
        if (pingsArrayList!=null && pingsArrayList.size()>position && position>-1) {
            handlePingClicked(pingsArrayList.get(position));
        }
    }




    private void handlePingClicked(Pings ping) {

        // A ping with either coordinate exactly 0.0 counts as having no location and does not open
        // the map.
        if (ping!=null && ping.getLng()!=0.0 && ping.getLat()!=0.0) {



            Intent intent = new Intent(PingsActivity.this, HistoryMapView.class);
            Bundle bundle = new Bundle();
            // The trip goes under the key "trips", the ping under "ping", and "fromPings" is set
            // true; the map is started with request code 100.
            bundle.putSerializable("trips", trip);
            bundle.putSerializable("ping", ping);
            bundle.putBoolean("fromPings",true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    //endregion
}
