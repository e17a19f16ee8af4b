/*
 * Lists geofences that are not yet linked to the given trip and lets the user attach one by
 * tapping it. unGeofenceList is the list the adapter displays. It is filled either directly from
 * the trip helper's non-trip result, or by combining the full geofence list with the trip's
 * geofence ids. Each refill clears the list first and then notifies the adapter. The search box
 * filters the adapter's view, a tap attaches the shown row through AttachGeofenceToTripHelper, and
 * a successful attach drops the geofence from the list and leaves the screen.
 */
package in.garrinix.track_and_trace;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import in.garrinix.track_and_trace.adapter.ExistingGeofenceAdapter;
import in.garrinix.track_and_trace.helpers.AttachGeofenceToTripHelper;
import in.garrinix.track_and_trace.helpers.GeofenceListHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.TripGeofence;
import in.garrinix.track_and_trace.trips.v2.helper.TripGeofenceHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExistingGeofence extends BaseActivity implements ExistingGeofenceAdapter.geofenceListAdapterInterface, AttachGeofenceToTripHelper.listInterface,
        View.OnClickListener, GeofenceListHelper.listInterface, TripGeofenceHelper.TriPGeofenceCallback {

    private ImageView back_button;
    private ExistingGeofenceAdapter geofenceListAdapter;
    private RecyclerView geofenceRecycleViewer;
    private Trip trip;
    /**
     * Keyed by geofence id in insertion order. It holds the global geofences, plus, after the trip
     * result, the non-global ones already on the trip.
     */
    private Map<String, GeoFence> geofenceList = new LinkedHashMap<>();
    /**
     * Every geofence from the last full list result, keyed by id in arrival order, so a repeated
     * id keeps only its last object.
     */
    private Map<String, GeoFence> geofenceListAll = new LinkedHashMap<>();
    /**
     * Shared with the adapter and changed in place, never replaced, with notifyDataSetChanged
     * after each change so the adapter keeps seeing it.
     */
    private ArrayList<GeoFence> unGeofenceList = new ArrayList<>();
    CoordinatorLayout deviceList_filter_coordinate_layout;
    FloatingActionsMenu floatingActionsMenu;
    EditText search_geofence;
    ImageView iv_search, iv_back;
    TextView tv_clear;
    LinearLayout linear_main;
    CardView cv_filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_list);
        Bundle b = getIntent().getExtras();
        // Views are bound only when extras exist; without extras the layout shows, but no adapter
        // or listeners are set up.
        if (b != null) {
            getDataFromBundle(b);
            bindViews();
        }
    }

    /**
     * The request starts before bindViews creates the adapter, so the callbacks that notify
     * geofenceListAdapter must arrive after onCreate finishes. trip stays null when no trip key is
     * present.
     */
    private void getDataFromBundle(Bundle b) {
        if (b.containsKey("trip")) {
            trip = (Trip) b.getSerializable("trip");
        }
        getAllGeofencesList();
    }

    private void bindViews() {
        search_geofence = findViewById(R.id.search_geofence);
        iv_search = findViewById(R.id.iv_search);
        iv_back = findViewById(R.id.iv_back);
        tv_clear = findViewById(R.id.tv_clear);
        linear_main = findViewById(R.id.linear_main);
        cv_filter = findViewById(R.id.cv_filter);
        findViewById(R.id.horizontalScrollView).setVisibility(View.GONE);
        geofenceRecycleViewer = findViewById(R.id.recyclerViewOrganizations);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        geofenceRecycleViewer.setLayoutManager(mLayoutManager);
        geofenceListAdapter = new ExistingGeofenceAdapter(ExistingGeofence.this, this, unGeofenceList);
        geofenceRecycleViewer.setAdapter(geofenceListAdapter);
        deviceList_filter_coordinate_layout = findViewById(R.id.deviceList_filter_coordinate_layout);
        deviceList_filter_coordinate_layout.setVisibility(View.GONE);
        floatingActionsMenu = findViewById(R.id.menu);
        floatingActionsMenu.setVisibility(View.GONE);

        back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_search.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        search_geofence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });
    }

    private void getAllGeofencesList() {
        TripGeofenceHelper tripHelper = new TripGeofenceHelper(this, ExistingGeofence.this);
        tripHelper.getNonTripGeofences(trip);
    }

    /**
     * Android's Filter does the filtering off the main thread and publishes the matching rows
     * afterwards, so the list updates shortly after each keystroke.
     */
    private void filter(String text) {
        geofenceListAdapter.getFilter().filter(text);
    }


    @Override
    public void clickItem(int position) {
        // position is the row the adapter shows, which may be a search's subset of unGeofenceList.
        new AttachGeofenceToTripHelper(ExistingGeofence.this, this).onattchToGeofence(trip, geofenceListAdapter.getItem(position).get_id());
    }

    @Override
    public void onGofenceTripSuccess(String message) {
        // The success message is compared with each id, ignoring case, and matching entries are
        // removed before the screen is left.
        for (int i = 0; i < unGeofenceList.size(); i++) {
            if (unGeofenceList.get(i).get_id().equalsIgnoreCase(message)) {
                unGeofenceList.remove(i);
            }
        }
        geofenceListAdapter.notifyDataSetChanged();
        onBackPressed();
    }

    @Override
    public void onGofenceTripFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }


    @Override
    public void deleteGeofence(int position) {

    }

    @Override
    public void changeGlobal(boolean checked, int position) {

    }

    @Override
    public void onDeleteGeofenceSuccess(String message) {

    }

    @Override
    public void onDeleteGeofenceFailure(int errorCode, String message) {

    }

    @Override
    public void changeMakeGlobleSuccess(GeoFence geoFence) {

    }

    @Override
    public void changeMakeGlobleFailure(int errorCode, String message) {

    }


    @Override
    public void onClick(View view) {
        // The search icon swaps the header row for the search card, and the back icon swaps it
        // back. Clear empties the query so the adapter shows every row again.
        switch (view.getId()) {
            case R.id.iv_back:
                linear_main.setVisibility(View.VISIBLE);
                cv_filter.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                linear_main.setVisibility(View.GONE);
                cv_filter.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_clear:
                search_geofence.setText("");
                geofenceListAdapter.getFilter().filter("");
                break;

        }

    }


    @Override
    public void onGeofenceListSuccess(ArrayList<GeoFence> geoFenceArrayList) {
        // Both maps are rebuilt from scratch. The trip geofence request is started just before the
        // loop fills them, and its handlers read geofenceListAll as it stands when they run.
        geofenceList.clear();
        geofenceListAll.clear();
        GeofenceListHelper listHelper = new GeofenceListHelper(this, ExistingGeofence.this);
        listHelper.onTriGeofence(trip);
        for (GeoFence geoFence : geoFenceArrayList) {
            // Global geofences go into geofenceList whatever the trip holds; every geofence goes
            // into geofenceListAll.
            if (geoFence.getIsGlobal()) {
                geofenceList.put(geoFence.get_id(), geoFence);
            }
            geofenceListAll.put(geoFence.get_id(), geoFence);
        }

    }

    @Override
    public void onGeofenceListFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
    }

    @Override
    public void onGeofenceTripSuccess(TripGeofence tripGeofence) {
        // Only non-global geofences are sorted here. Those whose id is in the trip's geozone ids
        // join geofenceList, and the rest are listed as attachable. For example, with A global, B
        // on the trip and C not, only C ends up in unGeofenceList.
        unGeofenceList.clear();
        if (geofenceListAll != null) {
            for (int i = 0; i < geofenceListAll.size(); i++) {
                String key = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geoFence = geofenceListAll.get(key);
                if (geoFence != null && !geoFence.getIsGlobal()) {
                    if (tripGeofence.getGeoZoneIds().contains(geoFence.get_id())) {
                        geofenceList.put(geoFence.get_id(), geoFence);
                    } else {
                        // Coordinates are emptied on the listed object itself, so the same
                        // GeoFence held in geofenceListAll loses them too.
                        geoFence.setCoordinates(new ArrayList<>());
                        unGeofenceList.add(geoFence);
                    }

                }
            }
            geofenceListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onGeofenceTripFailure(int errorCode, String message) {
        // Without the trip's ids, every non-global geofence is treated as attachable, with its
        // coordinates emptied as in the success path.
        unGeofenceList.clear();
        if (geofenceListAll != null) {
            for (int i = 0; i < geofenceListAll.size(); i++) {
                String key = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geoFence = geofenceListAll.get(key);
                if (geoFence != null && !geoFence.getIsGlobal()) {
                    geoFence.setCoordinates(new ArrayList<>());
                    unGeofenceList.add(geoFence);
                }
            }
            geofenceListAdapter.notifyDataSetChanged();
        }
        // A message equal to the text null, in any letter case, is not reported. Any other
        // message, including a null reference, goes to the error handler.
        if (message != null && message.equalsIgnoreCase("null")) {

        } else {
            NetworkErrorHandler.handleErrorMessage(errorCode, message, this);
        }

    }

    @Override
    public void onFailure(int errorCode, String message) {

    }

    @Override
    public void onTripGeofenceListSuccess(ArrayList<GeoFence> geofenceList1) {
        unGeofenceList.clear();
        unGeofenceList.addAll(geofenceList1);
        geofenceListAdapter.notifyDataSetChanged();
    }
}
