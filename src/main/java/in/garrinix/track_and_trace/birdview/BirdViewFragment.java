/*
 * Shows every tracked vehicle as clustered markers on a Google map, next to a paged list that can
 * be searched and filtered, and opens a detail card when one vehicle is picked. Each request goes
 * through a new BirdViewMarkerListHelper, which calls back into this fragment; the replies are
 * read from the shared lists in PrivateExchange. The filter tiles and the chooser screens build a
 * query string in filterString, the search box fills filterText, and both go out with the page
 * offset listCount. While the fragment is started, a LiveDataHelper poll repeats every 60 s and
 * EventBus is registered. A BirdViewEvent for the selected vehicle fetches that vehicle again with
 * fromLive set, so its marker glides from the previous fix to the new one.
 */
package in.garrinix.track_and_trace.birdview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.maps.android.ui.IconGenerator;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.birdview.adapter.BirdViewListAdapter;
import in.garrinix.track_and_trace.birdview.helper.BirdViewMarkerListHelper;
import in.garrinix.track_and_trace.birdview.model.BirdViewList;
import in.garrinix.track_and_trace.birdview.model.BirdViewMarkers;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import in.garrinix.track_and_trace.events.BirdViewEvent;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.live.v2.TripTrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.TripCategoryListActivity;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import in.garrinix.track_and_trace.trips.CustomerListActivity;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.history.HistoryMapView;
import in.garrinix.track_and_trace.trips.v2.model.Latest_Location_Id;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for map, cluster, helper, click, list-row and live-poll
 * callbacks, so all of them read and write the same fields below, on the main thread.
 */
public class BirdViewFragment extends Fragment implements OnMapReadyCallback, ClusterManager.OnClusterClickListener<BirdViewMarkers>, ClusterManager.OnClusterItemClickListener<BirdViewMarkers>, BirdViewMarkerListHelper.MarkerListCallBack, View.OnClickListener, BirdViewListAdapter.BirdViewListListener, LiveDataHelper.LiveDataCallBack {
    private static final String TAG = "BirdViewFragment";
    View view;
    Context context;
    /**
     * Marker items for the overview map. onMarkerListSuccess refills this list in place, and
     * setMap reads it. It is created before the first request so the map callback can always draw
     * it.
     */
    ArrayList<BirdViewMarkers> birdViewMarkers;
    private GoogleMap mMap;
    /**
     * The single marker of the selected vehicle on the detail view. showDetailCard replaces it,
     * and moveMarker moves it step by step during live updates.
     */
    private Marker mainMarker;
    /**
     * Drawable id from the most recent name lookup. The cluster renderer and the detail card both
     * write it. Zero means no drawable has that name, and callers then skip the icon or use the
     * default marker.
     */
    private int resource;
    SupportMapFragment mMapFragment;
    /**
     * Starting camera target, used at zoom 5 when the map is ready.
     */
    LatLng INDIA = new LatLng(21, 78);
    /**
     * Last zoom seen by the camera-change listener that setMap installs. It holds -1 until the
     * camera first changes.
     */
    private float currentZoom = -1;
    private ClusterManager<BirdViewMarkers> mClusterManager;
    /**
     * Items handed to the cluster manager in setMap. It is cleared before each rebuild so earlier
     * items do not stay on the map.
     */
    private ArrayList<BirdViewMarkers> clusterDevices = new ArrayList<>();
    FrameLayout tacking_main_layout, tacking_device_list_layout;
    ImageView tarck_search_view, backButtonFromDeviceList, backButton;
    SwipeRefreshLayout swipeRefreshLayout;
    Button btn_status, btn_inTrip;
    BirdViewListAdapter birdViewListAdapter;
    RecyclerView recyclerViewList;
    /**
     * Backing list of the row adapter. It is always the same instance, refilled in place, so
     * notifyDataSetChanged shows the new rows.
     */
    private ArrayList<BirdViewList> birdViewLists = new ArrayList<>();
    /**
     * Row offset sent with each list request. Refresh, search and filter changes reset it to 0,
     * and reaching the bottom of a full page adds 20.
     */
    int listCount = 0;
    /**
     * filterString holds the &-joined query terms from applyFilter. filterText holds the search
     * box text. Both start empty, which means no filter and no search.
     */
    String filterString = "", filterText = "";
    /**
     * Handler that holds the pending 60 s live poll, so stopHandler can cancel it.
     */
    private Handler handler;
    boolean isShowOnPlants;
    /**
     * speed and speedDiffrence set how many animation steps a live move takes: steps = ceil(time
     * between fixes × 2.0 / 1). For example, a difference of 30 gives 60 steps, 100 ms apart.
     */
    private int speed = 1;
    private double speedDiffrence = 2.0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.birdview_fragment, container, false);
        context = getActivity();
        // Storage and the enrolment type must be ready before initializeWidgets, because that
        // method starts requests and builds the filters.
        storageUtils = new StorageUtils(getActivity(), "my_prefs");
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        // This sends the first marker request, and, through the performClick in initializeFilters,
        // the first list request as well.
        initializeWidgets();
        // The live tracker is created here but only started in onResume.
        tripTrackingLive = new TripTrackingLive(context);

        return view;
    }

    @Override
    public void onLiveDataSuccess() {
        // A successful live reply and a failed one both lead to the next scheduled poll, so
        // polling continues after errors for as long as the fragment is started.
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    private void callLiveUpdates() {
        // A new helper for each poll, with this fragment as the callback that receives
        // onLiveDataSuccess or onLiveDataFailed.
        LiveDataHelper liveDataHelper = new LiveDataHelper(context, this);
        liveDataHelper.callTripUpdates();
    }

    /**
     * Schedules the next live poll 60 s after each reply, whether it succeeded or failed, in place
     * of any pending one. A reply after onStop schedules nothing; onStart polls again.
     * stopHandler cancels the pending poll through this field.
     */
    private void executeHandler() {
        stopHandler();
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        // The no-argument Handler binds to the Looper of the calling thread, so this code must run
        // on a thread that has one, such as the main thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    private void initializeWidgets() {
        birdViewMarkers = new ArrayList<>();
        // The marker request can finish before or after the map is ready. onMarkerListSuccess
        // draws only when mMap is set, and the map callback draws whatever markers are present, so
        // whichever finishes last puts the markers on screen.
        getData();
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerViewList = (RecyclerView) view.findViewById(R.id.recyclerViewList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(layoutManager);
        // The adapter gets the same birdViewLists instance that onBirdViewListSuccess refills, and
        // rows call back through onBirdViewItemSelected.
        birdViewListAdapter = new BirdViewListAdapter(context, birdViewLists);
        recyclerViewList.setAdapter(birdViewListAdapter);
        birdViewListAdapter.notifyDataSetChanged();
        birdViewListAdapter.setBirdViewListListener(this);
        // An existing map fragment is reused, so the map instance survives a new view while this
        // fragment object lives.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
                    // Applies the raw JSON map style before any markers are drawn.
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));
                    mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {

                        }
                    });
                    // The list was created at the start of this method, so setMap runs here even
                    // before markers arrive. It runs again from onMarkerListSuccess once data is
                    // in.
                    if (birdViewMarkers != null) {
                        setMap();
                    }
                }
            });
        }
        // Puts the map fragment into the R.id.map container as a child of this fragment.
        // getMapAsync above reports back once it is attached and ready.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
        tarck_search_view = view.findViewById(R.id.tarck_search_view);
        tarck_search_view.setOnClickListener(this);
        tacking_main_layout = (FrameLayout) view.findViewById(R.id.tacking_main_layout);
        tacking_device_list_layout = (FrameLayout) view.findViewById(R.id.tacking_device_list_layout);
        backButtonFromDeviceList = (ImageView) view.findViewById(R.id.back_button);
        backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        backButtonFromDeviceList.setOnClickListener(this);
        // The detail card views must exist before any by-id reply can call showDetailCard.
        initializeTripDetailCard();
        // initializeFilters must come after the swipe layout is found, because its performClick
        // leads to getLists, which shows the refresh spinner.
        initializeFilters();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads from the first page with the current filters and
                // search text.
                listCount = 0;
                getLists();
            }
        });
        setRecycleViewScroll();
    }

    LinearLayout linear_driver;
    LinearLayout linear_gps;
    TextView tv_gps;
    TextView tv_driver;
    LinearLayout linear_sim;
    TextView tv_sim;
    LinearLayout linear_detailCard;
    /**
     * Each flag is flipped by its tile in onClick and turned into a query term in applyFilter.
     * isHideNonTripSelected is set to true once at start-up by the performClick in
     * initializeFilters.
     */
    private boolean isGpsSelected, isDriverSelected, isSimSelected, isHideOffLineSelected, isHideNonTripSelected, isHideETAOutSide, isIdleVehiclesEnabled;
    EditText search_device;
    TextView tv_clear;
    TextView tv_branch;
    private StorageUtils storageUtils;
    LinearLayout linear_branch;
    LinearLayout linear_customer;
    LinearLayout linear_transporter;
    LinearLayout linear_tripCategory;
    /**
     * These selections start as empty models. applyFilter adds a term for one only when it has an
     * id, which a chooser screen result provides.
     */
    Customer selectedCustomer;
    Transporter selectedTransporter;
    TripCategory selectedTripCategory;
    private Branch branchSelected;
    private String enrollmentType;
    /**
     * Started in onResume and stopped in onStop.
     */
    TripTrackingLive tripTrackingLive;
    TextView tv_customer, tv_transporter, tv_tripCategory;
    LinearLayout linear_hideOfflineDevices, linear_hideNonTripVehicles;
    TextView tv_hideOfflineDevices, tv_hideNonTripVehicles;
    TextView tv_etaOutside;
    LinearLayout linear_eta, linear_idleVehicles;
    LinearLayout linearVariance;
    TextView tvVariance;
    TextView tv_idleVehicles;

    private void initializeFilters() {
        search_device = (EditText) view.findViewById(R.id.search_device);
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        linear_hideOfflineDevices = view.findViewById(R.id.linear_hideOfflineDevices);
        linear_hideNonTripVehicles = view.findViewById(R.id.linear_hideNonTripVehicles);
        linear_eta = view.findViewById(R.id.linear_eta);
        linear_idleVehicles = view.findViewById(R.id.linear_idleVehicles);

        tv_hideOfflineDevices = view.findViewById(R.id.tv_hideOfflineDevices);
        tv_hideNonTripVehicles = view.findViewById(R.id.tv_hideNonTripVehicles);
        tv_etaOutside = view.findViewById(R.id.tv_etaOutside);
        tv_idleVehicles = view.findViewById(R.id.tv_idleVehicles);

        linear_branch = view.findViewById(R.id.linear_branch);
        tv_branch = view.findViewById(R.id.tv_branch);

        linear_customer = view.findViewById(R.id.linear_customer);
        linear_transporter = view.findViewById(R.id.linear_transporter);
        linear_tripCategory = view.findViewById(R.id.linear_tripCategory);

        tv_customer = view.findViewById(R.id.tv_customer);
        tv_transporter = view.findViewById(R.id.tv_transporter);
        tv_tripCategory = view.findViewById(R.id.tv_tripCategory);

        linear_driver = (LinearLayout) view.findViewById(R.id.linear_driver);
        linear_driver.setOnClickListener(this);
        tv_driver = (TextView) view.findViewById(R.id.tv_driver);
        linear_gps = (LinearLayout) view.findViewById(R.id.linear_gps);
        linear_gps.setOnClickListener(this);
        tv_gps = (TextView) view.findViewById(R.id.tv_gps);
        tv_sim = (TextView) view.findViewById(R.id.tv_sim);
        linear_sim = (LinearLayout) view.findViewById(R.id.linear_sim);
        linear_sim.setOnClickListener(this);
        // The selections are reset to empty models here, and clearFilter resets them the same way.
        branchSelected = new Branch();
        selectedCustomer = new Customer();
        selectedTransporter = new Transporter();
        selectedTripCategory = new TripCategory();
        search_device.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the search text sends a new list request from offset 0. Emptying
                // the box in clearFilter goes through this path as well.
                filter(s.toString());
            }
        });
        tv_clear.setOnClickListener(this);
        linear_hideOfflineDevices.setOnClickListener(this);
        linear_hideNonTripVehicles.setOnClickListener(this);
        linear_eta.setOnClickListener(this);
        linear_idleVehicles.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        linear_customer.setOnClickListener(this);
        linear_transporter.setOnClickListener(this);
        linear_tripCategory.setOnClickListener(this);
        // The tile starts off, so this click turns hiding of vehicles without a trip on,
        // highlights the tile and sends the first list request through applyFilter.
        linear_hideNonTripVehicles.performClick();
    }

    private void initializeTripDetailCard() {
        linear_detailCard = (LinearLayout) view.findViewById(R.id.linear_detailCard);
        // The card stays hidden until a vehicle is chosen. The backButton case in onClick hides it
        // again.
        linear_detailCard.setVisibility(View.GONE);
        tv_tripIdLabel = view.findViewById(R.id.tv_tripIdLabel);
        tv_tripId = view.findViewById(R.id.tv_tripId);
        tv_source = view.findViewById(R.id.tv_source);
        tv_registrationNumber = view.findViewById(R.id.tv_registrationNumber);
        tv_tonnage = view.findViewById(R.id.tv_tonnage);
        tv_lastLocation = view.findViewById(R.id.tv_lastLocation);
        tv_speed = view.findViewById(R.id.tv_speed);
        tv_lastCreated = view.findViewById(R.id.tv_lastCreated);
        tv_totalDistance = view.findViewById(R.id.tv_totalDistance);
        tv_remainingDistance = view.findViewById(R.id.tv_remainingDistance);
        tv_avgSpeed = view.findViewById(R.id.tv_avgSpeed);
        tv_startTime = view.findViewById(R.id.tv_startTime);
        tv_eta = view.findViewById(R.id.tv_eta);
        from_text_description = view.findViewById(R.id.from_text_description);
        to_text_description = view.findViewById(R.id.to_text_description);
        dropOffsCountTextView = (TextView) view.findViewById(R.id.dropOffsCountTextView);
        // The icon next to the destination text is hidden for this screen.
        view.findViewById(R.id.iv_to_text_description).setVisibility(View.GONE);
        iv_history = view.findViewById(R.id.iv_history);
        iv_history.setOnClickListener(this);
        linearVariance = view.findViewById(R.id.linearVariance);
        tvVariance = view.findViewById(R.id.tvVariance);
        btn_status = view.findViewById(R.id.btn_status);
        btn_inTrip = view.findViewById(R.id.btn_inTrip);
        dropOffsCountTextView.setOnClickListener(this);
    }

    private void setRecycleViewScroll() {
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls that have reached the end of the list can load more.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN))
                        if (birdViewLists != null && birdViewLists.size() > 0) {
                            // A size that is a multiple of 20 means the last page came back full,
                            // so another page may exist. For example, 20 rows raise listCount from
                            // 0 to 20 and ask again, while 17 rows ask nothing.
                            if (birdViewLists.size() % 20 == 0) {
                                listCount = listCount + 20;
                                getLists();
                            }
                        }
                }
            }
        });
    }

    private void showRefreshing() {
        // The null check keeps these safe to call before the view is set up.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    private void hideSwipeRefresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void filter(String searchText) {
        // The search text replaces the previous one, and paging starts again at offset 0.
        filterText = searchText;
        listCount = 0;
        getLists();
    }

    private void getData() {
        // Each request uses a new helper. The reply comes back through onMarkerListSuccess.
        new BirdViewMarkerListHelper(this, context).getData();
    }

    private void getLists() {
        // The spinner is stopped again in onBirdViewListSuccess or onMarkerListFailed.
        showRefreshing();
        // The reply comes back through onBirdViewListSuccess.
        new BirdViewMarkerListHelper(this, context).getList(listCount, filterString, filterText);
    }

    private void getListItemById(String id) {
        // The reply comes back through onBirdViewDataByIdSuccess, which reads fromLive to decide
        // whether to animate.
        new BirdViewMarkerListHelper(this, context).getById(id);
    }

    @Override
    public boolean onClusterClick(Cluster<BirdViewMarkers> cluster) {
        // Builds a box around every item in the tapped cluster and zooms to fit it with 100 px
        // padding, so the cluster splits apart on screen.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        final LatLngBounds bounds = builder.build();
        // Camera errors are logged and ignored, so a failed zoom leaves the map where it was.
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("cluster", "clicked cluster" + cluster.getItems());
        // Returning true tells the cluster manager the tap is handled.
        return true;
    }

    @Override
    public boolean onClusterItemClick(BirdViewMarkers birdViewMarkers) {
        Log.d(TAG, "onClusterItemClick: " + birdViewMarkers.get_id());
        Log.d(TAG, "onClusterItemClick: " + birdViewMarkers.getLat() + "--" + birdViewMarkers.getLng());
        if (birdViewMarkers != null && birdViewMarkers.get_id() != null) {
            // A tap by the user is never treated as a live update, so the card opens without a
            // marker animation.
            fromLive = false;
            getListItemById(birdViewMarkers.get_id());
        }
        return true;
    }

    @Override
    public void onMarkerListSuccess() {
        // The helper leaves its result in PrivateExchange. A null there leaves the current markers
        // unchanged.
        if (PrivateExchange.getBirdViewMarkersArrayList() != null) {
            birdViewMarkers.clear();
            // The list is copied into the field instead of reassigned, so the list used by the map
            // callback stays the same object.
            birdViewMarkers.addAll(PrivateExchange.getBirdViewMarkersArrayList());
            if (mMap != null) {
                setMap();
            }
        }
    }

    @Override
    public void onBirdViewListSuccess() {
        // The spinner stops even when no list came back.
        hideSwipeRefresh();
        if (PrivateExchange.getBirdViewLists() != null) {
            birdViewLists.clear();
            birdViewLists.addAll(PrivateExchange.getBirdViewLists());
            if (birdViewListAdapter != null) {
                birdViewListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBirdViewDataByIdSuccess(BirdViewList birdViewList) {
        if (birdViewList != null) {
            // For a live refresh, the previous selection's fix time and position are kept before
            // the field is replaced. These defaults, an empty time and an empty position, apply
            // when there is no previous fix.
            String prevCreated = "";
            ArrayList<Double> prevLocation = new ArrayList<>();
            if (fromLive && birdViewSelected != null) {
                if (birdViewSelected.getLatest_location_idObject() != null && birdViewSelected.getLatest_location_idObject().getCreated() != null) {
                    prevCreated = birdViewSelected.getLatest_location_idObject().getCreated();
                }
                if (birdViewSelected.getLatest_location_idObject() != null && birdViewSelected.getLatest_location_idObject().getLocation() != null) {
                    prevLocation = birdViewSelected.getLatest_location_idObject().getLocation();
                }
            }
            // The new reply becomes the selection even when it came from a user tap, and fromLive
            // stays false in that case.
            birdViewSelected = birdViewList;
            if (fromLive && birdViewList != null && birdViewList.getLatest_location_idObject() != null) {
                // The new fix carries the old fix as oldCreated and oldLocation.
                // updateMarkerForSelectedDevice uses them to time and draw the glide, and an empty
                // old position makes it jump straight there.
                birdViewSelected.getLatest_location_idObject().setOldCreated(prevCreated);
                birdViewSelected.getLatest_location_idObject().setOldLocation(prevLocation);
            }

            // DetailCard keeps no state of its own, so a new instance for each reply reads the
            // current outer fields.
            new DetailCard().showDetailCard();
        }
    }

    public BitmapDescriptor bitmapDescriptorFromVector(Context context, @DrawableRes int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, which the Maps API
        // can use as a marker icon. Callers check that the resource id is not zero first.
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onMarkerListFailed(int errorCode, String error) {
        // The only failure path handled here. It stops the spinner and leaves the map and list as
        // they were.
        hideSwipeRefresh();
    }

    private void setMap() {
        // Clearing the map also removes the selected-vehicle marker, so returning from the detail
        // card shows only the clustered fleet.
        mMap.clear();
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);
        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        // A new cluster manager is built on each redraw. It must be assigned before the renderer
        // below, because the ClusterRender constructor reads this field.
        mClusterManager = new ClusterManager<>(context, mMap);
        ClusterRender clusterRender = new ClusterRender();
        mClusterManager.setRenderer(clusterRender);
        // The map hands camera-idle, marker taps and info-window taps to the cluster manager. It
        // re-clusters when the camera stops and routes taps to onClusterClick or
        // onClusterItemClick.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);
        clusterDevices.clear();
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        // Every marker item is copied into clusterDevices before all of them are handed to the
        // manager in one call.
        for (int i = 0; i < birdViewMarkers.size(); i++) {
            BirdViewMarkers offsetItem = birdViewMarkers.get(i);
            LatLng latLng = new LatLng(offsetItem.getLat(), offsetItem.getLng());
            clusterDevices.add(offsetItem);
            b.include(latLng);
        }
        mClusterManager.addItems(clusterDevices);
        // Forces the first clustering pass now instead of waiting for the camera to stop.
        mClusterManager.cluster();
        if (mMap != null && clusterDevices.size() > 0) {
        }
        // The listener only records a zoom level when it differs from the stored one.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition.zoom != currentZoom) {
                    currentZoom = cameraPosition.zoom;
                }
            }
        });
    }

    public int getResource(String resourceName) {
        // Falls back to the activity when context has not been set, because the renderer can call
        // this from its own code path.
        if (context == null) {
            context = getActivity();
        }
        // Looks up a drawable by name in the app's own package. It returns 0 when no drawable has
        // that name.
        return (context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName()));
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Moves the camera to the starting view at zoom 5. Unlike the callback in
        // initializeWidgets, it sets no style and draws no markers.
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
    }

    /**
     * Builds the drawable name for a fleet marker. For example, mode "gps", colour "red" and
     * course 45 give "ic_marker_icon_red_45". Course 70 is above 62 and becomes 0, and an empty or
     * null colour becomes "green". Phone mode uses "ic_oval". A null item or mode gives
     * "ic_marker_icon_green_0".
     */
    private String getIconFromResources(BirdViewMarkers offsetItem) {
        if (offsetItem == null || offsetItem.getMode() == null) {
            return "ic_marker_icon_green_" + 0;
        }
        if (offsetItem.getMode().equalsIgnoreCase("phone")) {
            return "ic_oval";
        } else {
            int mCourse = offsetItem.getCourse();
            if (mCourse > 62)
                mCourse = 0;
            return "ic_marker_icon_" + (offsetItem.getMarkerColor() != null && !offsetItem.getMarkerColor().equalsIgnoreCase("") ? offsetItem.getMarkerColor() : "green") + "_" + mCourse;
        }
    }

    /**
     * Same naming as above, but for the selected vehicle's latest fix. The "phone" literal on the
     * left makes a null mode count as not phone.
     */
    private String getIconFromResources() {
        if (birdViewSelected != null && birdViewSelected.getLatest_location_idObject() != null) {
            Latest_Location_Id latestLocationId = birdViewSelected.getLatest_location_idObject();
            if (latestLocationId != null && "phone".equalsIgnoreCase(latestLocationId.getMode())) {
                return "ic_oval";
            } else {
                int mCourse = latestLocationId.getCourse();
                if (mCourse > 62)
                    mCourse = 0;
                return "ic_marker_icon_" + (latestLocationId.getMarkerColor() != null && !latestLocationId.getMarkerColor().equalsIgnoreCase("") ? latestLocationId.getMarkerColor() : "green") + "_" + mCourse;
            }
        }
        return "ic_marker_icon_green_" + 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the destroy and low-memory callbacks to the child map fragment.
        mMapFragment.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapFragment.onLowMemory();
    }

    /**
     * Draws single vehicles with their own icon and groups with a count bubble. It uses one
     * reusable image view for each kind, whose contents are redrawn into a bitmap for every
     * marker.
     */
    private class ClusterRender extends DefaultClusterRenderer<BirdViewMarkers> {
        private final IconGenerator mIconGenerator = new IconGenerator(context);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(context);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        ClusterRender() {
            super(context, mMap, mClusterManager);
            // The cluster bubble comes from the multi_profile layout. Its image view starts with a
            // semi-transparent background, which onBeforeClusterRendered clears.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View multiProfile = inflater.inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
            mClusterImageView.setBackgroundColor(context.getResources().getColor(R.color.semiTransparent));
            mImageView = new ImageView(context);
            mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
            int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
            // Padding around the vehicle image inside each single-item icon.
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(BirdViewMarkers birdViewMarkers, MarkerOptions markerOptions) {
            // A transparent background, with no frame from the generator, gives the options an
            // icon at once, before the vehicle drawable is set.
            mImageView.setBackgroundColor(0);
            mIconGenerator.setColor(0);
            mIconGenerator.setBackground(null);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            if (birdViewMarkers != null) {
                // Looks up the drawable for this vehicle's mode, colour and course. The posted
                // runnable reads the shared resource field when it runs on the UI thread.
                resource = getResource(getIconFromResources(birdViewMarkers));
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImageView.setImageResource(resource);
                            // makeIcon renders the image view's current image, so setImageResource
                            // must come first.
                            Bitmap icon = mIconGenerator.makeIcon();
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                        }
                    });
                }
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<BirdViewMarkers> cluster, MarkerOptions markerOptions) {
            if (context != null) {
                if (mClusterImageView != null) {
                    // The cluster bubble always uses marker_background as its image. Only the
                    // count text changes.
                    mClusterImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.marker_background));
                    mClusterImageView.setBackgroundColor(0);
                    mClusterImageView.setVisibility(View.VISIBLE);
                }
                if (mClusterIconGenerator != null) {
                    mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
                    mClusterIconGenerator.setColor(0);
                    mClusterIconGenerator.setBackground(null);
                    // The count is drawn as the icon text after the generator's colour and
                    // background are cleared. For example, a group of 7 vehicles shows "7".
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
                }
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items becomes a count bubble. A lone item is drawn with its
            // own vehicle icon.
            return cluster.getSize() > 1;
        }


    }

    /**
     * The vehicle shown in the detail card. It is null until the first by-id reply, and
     * onBirdViewEvent compares incoming ids against it.
     */
    BirdViewList birdViewSelected;
    TextView tv_tripId, tv_tripIdLabel, tv_source, tv_registrationNumber, tv_tonnage, tv_lastLocation, tv_speed, tv_lastCreated, tv_totalDistance, tv_remainingDistance, tv_avgSpeed, tv_startTime, tv_eta;
    TextView from_text_description, to_text_description, dropOffsCountTextView;
    ImageView iv_history;


    // Shows all drop-off addresses of the trip in a bottom sheet
    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> tripLocationIds) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        bottomSheetDialog.setContentView(bottomSheetLayout);
        RecyclerView recyclerView = bottomSheetLayout.findViewById(R.id.recyclerView);
        ImageView closeButton = bottomSheetLayout.findViewById(R.id.iv_close);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        // The adapter gets the whole location list, pickup included, not just the stops beyond the
        // second.
        MoreDropOffAddressAdapter moreDropOffAddressAdapter = new MoreDropOffAddressAdapter(context, tripLocationIds);
        recyclerView.setAdapter(moreDropOffAddressAdapter);
        bottomSheetDialog.show();
    }

    @Override
    public void onBirdViewItemSelected(int position) {
        // Rejects negative positions and positions beyond the current rows, because the list can
        // be refilled between a tap and this call.
        if (position > -1 && birdViewLists != null && birdViewLists.size() > position) {
            BirdViewList listItem = birdViewLists.get(position);
            if (listItem.get_id() != null) {
                fromLive = false;
                getListItemById(listItem.get_id());
            }
        }

    }

    /**
     * Fills the detail card and handles the selected vehicle's marker, using the outer fragment's
     * fields and views.
     */
    class DetailCard {
        private void showDetailCard() {
            // The fleet markers and clusters are cleared so only the selected vehicle stays on the
            // map. The backButton case in onClick redraws the fleet through setMap.
            mClusterManager.clearItems();
            mClusterManager.cluster();
            mMap.clear();
            if (birdViewSelected != null && birdViewSelected.getLatest_location_idObject() != null && birdViewSelected.getLatest_location_idObject().getLocation() != null) {
                // The icon of the selected vehicle; while none is found (0), no vehicle marker is
                // added here.
                resource = getResource(getIconFromResources());
                if (resource != 0) {
                    if (mainMarker != null) {
                        mainMarker.remove();
                    }
                    // The location list holds longitude at index 0 and latitude at index 1. For
                    // example, [78.5, 21.2] becomes LatLng(21.2, 78.5).
                    mainMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(birdViewSelected.getLatest_location_idObject().getLocation().get(1), birdViewSelected.getLatest_location_idObject().getLocation().get(0))).icon(bitmapDescriptorFromVector(context, resource)));
                }
                // Jumps straight to zoom 14 on the vehicle before the animated zoom calls below.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(birdViewSelected.getLatest_location_idObject().getLocation().get(1), birdViewSelected.getLatest_location_idObject().getLocation().get(0)), 14));

                mMap.animateCamera(CameraUpdateFactory.zoomIn());

                // Zoom to level 14, animating over 2 seconds.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            } else {
                if (mainMarker != null) {
                    mainMarker.remove();
                }
            }
            if (fromLive) {
                // On a live refresh the marker was just added at the new fix above. This call
                // animates it from the previous fix toward the new one.
                updateMarkerForSelectedDevice();
            }

            // Switches from the list to the map and card, and hides the search button while the
            // card is open.
            tacking_main_layout.setVisibility(View.VISIBLE);
            tacking_device_list_layout.setVisibility(View.GONE);
            tarck_search_view.setVisibility(View.GONE);
            linear_detailCard.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);

            if (birdViewSelected.getRegistration_permit_number() != null) {
                String registration = ValidationUtils.getRegistrationFormat(birdViewSelected.getRegistration_permit_number());
                tv_registrationNumber.setText(registration);
            } else {
                tv_registrationNumber.setText("--");
            }
            String sourceName = getSupplierName(birdViewSelected);
            if (sourceName != null && !sourceName.equalsIgnoreCase("")) {
                tv_source.setText(sourceName);
            } else {
                tv_source.setText("--");
            }
            String tonnage = getTonnage(birdViewSelected);
            if (tonnage != null && !tonnage.equalsIgnoreCase("")) {
                try {
                    // Numeric tonnage is formatted through DataHelper.format. Text that does not
                    // parse is shown as it is, with the unit added.
                    double doubleTonnage = Double.parseDouble(tonnage);
                    tv_tonnage.setText(DataHelper.format(doubleTonnage) + " MT");
                } catch (Exception e) {
                    tv_tonnage.setText(tonnage + " MT");
                }
            } else {
                tv_tonnage.setText("");
            }
            String tripId = getTripId(birdViewSelected);
            // With no trip id the card reads "EMPTY TANKER", and both the trip label and the
            // history button are hidden.
            if (tripId != null && !tripId.equalsIgnoreCase("")) {
                tv_tripId.setText(tripId);
                tv_tripIdLabel.setVisibility(View.VISIBLE);
                iv_history.setVisibility(View.VISIBLE);
            } else {
                tv_tripId.setText("EMPTY TANKER");
                tv_tripIdLabel.setVisibility(View.GONE);
                iv_history.setVisibility(View.GONE);
            }
            String lastLocation = getLatestLocation(birdViewSelected);
            if (lastLocation != null && !lastLocation.equalsIgnoreCase("")) {
                tv_lastLocation.setText(lastLocation);
            } else {
                tv_lastLocation.setText("--");
            }
            String startTime = getStartTime(birdViewSelected);
            if (startTime != null && !startTime.equalsIgnoreCase("")) {
                tv_startTime.setText(startTime);
            } else {
                tv_startTime.setText("--");
            }
            String eTA = getETA(birdViewSelected);
            if (eTA != null && !eTA.equalsIgnoreCase("")) {
                tv_eta.setText(eTA);
            } else {
                tv_eta.setText("--");
            }
            String lastLocationCreated = getLatestLocationCreated(birdViewSelected);
            // The variance row is set here, between the time and the speed fields, and setVariance
            // shows or hides it on its own.
            setVariance(birdViewSelected);
            if (lastLocationCreated != null && !lastLocationCreated.equalsIgnoreCase("")) {
                tv_lastCreated.setText(lastLocationCreated);
            } else {
                tv_lastCreated.setText("--");
            }
            String speed = getSpeed(birdViewSelected);
            if (speed != null && !speed.equalsIgnoreCase("")) {
                // Same pattern as tonnage: a speed that parses is formatted, anything else is
                // shown raw with " KM/H".
                try {
                    double doubleSpeed = Double.parseDouble(speed);
                    tv_speed.setText(DataHelper.format(doubleSpeed) + " KM/H");
                } catch (Exception e) {
                    tv_speed.setText(speed + " KM/H");
                }
            } else {
                tv_speed.setText("--");
            }
            String avgSpeed = getAverageSpeed(birdViewSelected);
            if (avgSpeed != null && !avgSpeed.equalsIgnoreCase("")) {
                // The average speed follows the same parse-or-raw rule as the other numeric
                // fields.
                try {
                    double doubleAvgSpeed = Double.parseDouble(avgSpeed);
                    tv_avgSpeed.setText(DataHelper.format(doubleAvgSpeed) + " KM/H");
                } catch (Exception e) {
                    tv_avgSpeed.setText(avgSpeed + " KM/H");
                }
            } else {
                tv_avgSpeed.setText("--");
            }
            String totalDistance = getTotalDistance(birdViewSelected);
            if (totalDistance != null && !totalDistance.equalsIgnoreCase("")) {
                try {
                    // Distances follow the same rule, with " KM" as the unit.
                    double doubleTotalDistance = Double.parseDouble(totalDistance);
                    tv_totalDistance.setText(DataHelper.format(doubleTotalDistance) + " KM");
                } catch (Exception e) {
                    tv_totalDistance.setText(totalDistance + " KM");
                }
            } else {
                tv_totalDistance.setText("--");
            }
            String remainingDistance = getRemainingDistance(birdViewSelected);
            if (remainingDistance != null && !remainingDistance.equalsIgnoreCase("")) {
                try {
                    double doubleRemainingDistance = Double.parseDouble(remainingDistance);
                    tv_remainingDistance.setText(DataHelper.format(doubleRemainingDistance) + " KM");
                } catch (Exception e) {
                    tv_remainingDistance.setText(remainingDistance + " KM");
                }
            } else {
                tv_remainingDistance.setText("--");
            }
            if (birdViewSelected != null) {
                // Without a trip or its location list, the extra drop-offs label is hidden and the
                // from and to texts are left unchanged.
                if (birdViewSelected.getTrip_id() != null) {
                    if (birdViewSelected.getTrip_id().getTrip_location_ids() != null) {
                        setFromAndTo(birdViewSelected.getTrip_id().getTrip_location_ids());
                    } else {
                        dropOffsCountTextView.setVisibility(View.GONE);
                    }
                } else {
                    dropOffsCountTextView.setVisibility(View.GONE);
                }
            }

            // The status badge is set last, from the same fix.
            setStatus(birdViewSelected);
        }

        private void updateMarkerForSelectedDevice() {
            PrivateExchange.getmInstance().logCustom("TrackingFragment: Marker Updated");
            if (mainMarker == null) {
                // Normally the marker already exists from showDetailCard. If it does not, it is
                // created here, with the default pin when no drawable matches.
                resource = getResource(getIconFromResources());
                mainMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(birdViewSelected.getLatest_location_idObject().getLocation().get(1), birdViewSelected.getLatest_location_idObject().getLocation().get(0))).icon(resource != 0 ? bitmapDescriptorFromVector(context, resource) : BitmapDescriptorFactory.defaultMarker()));
            }
            Latest_Location_Id latestLocationId = birdViewSelected.getLatest_location_idObject();
            LatLng updatedPosition = new LatLng(latestLocationId.getLocation().get(1), latestLocationId.getLocation().get(0));
            if (mainMarker != null) {
                String endTime = latestLocationId.getCreated();
                String startTime = latestLocationId.getOldCreated();
                // Both times are parsed with the same pattern and the device's default time zone,
                // so their difference stays consistent. If either fails to parse, the difference
                // stays 0.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                System.out.println(" start " + endTime + " old " + startTime);
                long timeBetweenUpdates = 0;
                Date startDate = null;
                Date endDate = null;
                try {
                    endDate = sdf.parse(endTime);
                    startDate = sdf.parse(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (endDate != null && startDate != null) {
                    timeBetweenUpdates = ValidationUtils.timeDifference(endDate, startDate);
                }
                // Turns the time between fixes into animation steps. A difference of 3 gives
                // ceil(3 × 2.0 / 1) = 6 steps. A difference of 0 gives 0, which the check below
                // raises to 1.
                double steps = Math.ceil(timeBetweenUpdates * speedDiffrence / speed);
                System.out.println("timeBetweenUpdates " + timeBetweenUpdates + " steps");
                if (steps <= 0) {
                    steps = 1;
                }
                double distanceTravelled = 0.0;
                if (latestLocationId.getDistanceTravelled() != null && !latestLocationId.getDistanceTravelled().equalsIgnoreCase("")) {
                    // A distance of zero, or no distance, means the vehicle did not move, so the
                    // marker jumps instead of gliding.
                    distanceTravelled = Double.parseDouble(latestLocationId.getDistanceTravelled());
                }
                ArrayList<Double> prevLocation = latestLocationId.getOldLocation();
                if (distanceTravelled > 0 && prevLocation != null && prevLocation.size() > 1) {
                    Map<String, Double> step = new HashMap<>();
                    // Each step moves an equal part of the gap. For example, from [78.00, 21.00]
                    // to [78.06, 21.03] in 3 steps, each step adds 0.01 to latitude and 0.02 to
                    // longitude.
                    step.put("latitude", (latestLocationId.getLocation().get(1) - prevLocation.get(1)) / steps);
                    step.put("longitude", (latestLocationId.getLocation().get(0) - prevLocation.get(0)) / steps);
                    // The old position list is changed in place by moveMarker, step by step.
                    moveMarker(prevLocation, step, 0, steps, distanceTravelled, speed);
                } else {
                    mainMarker.setPosition(updatedPosition);
                }
                // The camera only recentres when the new fix is outside the visible area, so a
                // user's pan and zoom are kept while the vehicle stays on screen.
                LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                if (!bounds.contains(updatedPosition)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(updatedPosition));
                }
            } else {
                // This branch runs only when no marker could be held. It zooms out to 5.5 on the
                // new fix instead.
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(updatedPosition, 5.5f));
            }
        }

        /**
         * Moves the marker one step every 100 ms, with each call posting the next. With 3 steps,
         * the first call advances one step. The first runnable advances to two steps and places
         * the marker there. The second runnable advances to three steps, which is the new fix, and
         * places it there. Any exception is printed and ends the chain.
         */
        private void moveMarker(ArrayList<Double> startPosition, Map<String, Double> step, int counter, double steps, double distance, double speed) {
            int finalCounter = counter + 1;
            try {
                // Latitude sits at index 1 and longitude at index 0, the same order as the fix
                // data.
                startPosition.set(1, startPosition.get(1) + step.get("latitude"));
                startPosition.set(0, startPosition.get(0) + step.get("longitude"));
                // The icon is refreshed on each step from the current selection, so a course or
                // colour change shows during the glide.
                resource = getResource(getIconFromResources());
                if (resource != 0) {
                    mainMarker.setIcon(bitmapDescriptorFromVector(context, resource));
                } else {
                    mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
                }
                System.out.println(" steps count " + finalCounter + " steps " + step);
                if (finalCounter < steps) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveMarker(startPosition, step, finalCounter, steps, distance, speed);
                            // Runs after the recursive call, so the marker is placed at the
                            // position that call has just advanced to.
                            mainMarker.setPosition(new LatLng(startPosition.get(1), startPosition.get(0)));
                        }
                    }, 100);
                    // While gliding, the camera follows the final target, not the in-between
                    // positions.
                    if (birdViewSelected != null && birdViewSelected.getLatest_location_idObject() != null) {
                        LatLng position = new LatLng(birdViewSelected.getLatest_location_idObject().getLocation().get(1), birdViewSelected.getLatest_location_idObject().getLocation().get(0));
                        LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                        if (!bounds.contains(position)) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
                        }
                    }
                } else {
                    mainMarker.setPosition(new LatLng(startPosition.get(1), startPosition.get(0)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String getTonnage(BirdViewList offsetItem) {
            return "";
        }

        private String getSupplierName(BirdViewList offsetItem) {
            return "";
        }

        private String getOrigin(BirdViewList offsetItem) {
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                if (trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                    // The origin is the address of the first trip location.
                    return getAddress(trip.getTrip_location_ids().get(0));
                }
            }
            return "";
        }

        private String getTripId(BirdViewList offsetItem) {
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                // The trip's unique id is what the card shows as the trip id. A missing trip or id
                // gives an empty string.
                if (trip.getUnique_id() != null) {
                    return trip.getUnique_id();
                }
            }
            return "";
        }

        private String getAddress(TripLocationIds tripLocation) {
            StringBuffer addressBuffer = new StringBuffer();
            if (tripLocation.getAddress_line_1() != null) {
                addressBuffer.append(tripLocation.getAddress_line_1());
            }
            if (tripLocation.getAddress_line_2() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getAddress_line_2());
            }
            if (tripLocation.getCity() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getCity());
            }
            if (tripLocation.getDistrict() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getDistrict());
            }
            if (tripLocation.getState() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getState());
            }
            if (tripLocation.getPincode() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getPincode());
            }
            if (tripLocation.getCountry() != null) {
                if (addressBuffer.length() > 1) {
                    addressBuffer.append(",");
                }
                addressBuffer.append(tripLocation.getCountry());
            }
            return addressBuffer.toString();
        }

        private String getAddressFromLatestLocation(Latest_Location_Id latestLocation) {
            return DataHelper.getAddressFromLatestLocation(latestLocation);
        }

        private String getLatestLocation(BirdViewList offsetItem) {
            // A missing latest fix gives an empty string, which the card shows as "--".
            return offsetItem.getLatest_location_idObject() != null ? getAddressFromLatestLocation(offsetItem.getLatest_location_idObject()) : "";
        }

        private void setVariance(BirdViewList offsetItem) {
            String varianceString = "";
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                if (trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                    // The variance comes from the last trip location. The row is hidden unless
                    // that location has a non-empty variance text.
                    int lastLocationIndex = trip.getTrip_location_ids().size() - 1;
                    TripLocationIds varianceLocation = trip.getTrip_location_ids().get(lastLocationIndex);
                    if (varianceLocation != null) {
                        if (varianceLocation.getVariance_in_time() != null)
                            varianceString = varianceLocation.getVariance_in_time();
                    }
                }
            }
            if (!varianceString.equalsIgnoreCase("")) {
                tvVariance.setText(varianceString);
                linearVariance.setVisibility(View.VISIBLE);
            } else {
                linearVariance.setVisibility(View.GONE);
            }
        }

        private String getLatestLocationCreated(BirdViewList offsetItem) {
            String created = "";
            try {
                if (offsetItem.getLatest_location_idObject() != null && offsetItem.getLatest_location_idObject().getCreated() != null) {
                    // The fix time is formatted by DateTimeUtils. Any error is printed and leaves
                    // an empty string, which shows as "--".
                    created = "" + DateTimeUtils.getTimeForTrip(offsetItem.getLatest_location_idObject().getCreated());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return created;
        }

        private String getSpeed(BirdViewList offsetItem) {
            String speed = "";
            try {
                if (offsetItem.getLatest_location_idObject() != null && offsetItem.getLatest_location_idObject().getSpeed() != null) {
                    // The speed is turned into text so the card can try to parse and format it.
                    speed = "" + offsetItem.getLatest_location_idObject().getSpeed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return speed;
        }

        private String getTotalDistance(BirdViewList offsetItem) {
            // Any trip gives a string here, built from distance_total. No trip gives an empty
            // string.
            return (offsetItem != null && offsetItem.getTrip_id() != null) ? (offsetItem.getTrip_id().getDistance_total() + "") : "";
        }

        private String getRemainingDistance(BirdViewList offsetItem) {
            String remainingDistance = "";
            try {
                // Remaining distance is already text, so it is passed through unchanged.
                if (offsetItem != null && offsetItem.getTrip_id() != null && offsetItem.getTrip_id().getDistance_remaining() != null) {
                    remainingDistance = offsetItem.getTrip_id().getDistance_remaining();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return remainingDistance;
        }

        private String getAverageSpeed(BirdViewList offsetItem) {
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                    // Only the first trip vehicle counts. An average of zero or less gives "--",
                    // and a trip with no vehicles gives an empty string.
                    TripVehicles tripVehicle = trip.getTrip_vehicle_ids().get(0);
                    double avgSpeed = 0.0;
                    if (tripVehicle != null) {
                        avgSpeed = tripVehicle.getSpeed_average();
                    }
                    return avgSpeed > 0 ? DataHelper.format(avgSpeed) : "--";
                }
            }
            return "";
        }

        private String getStartTime(BirdViewList offsetItem) {
            String startTime = "";
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                if (trip.getTime_start() != null) {
                    // Start time and ETA are both formatted by DateTimeUtils.getTimeForTrip. A
                    // missing value gives an empty string.
                    startTime = "" + DateTimeUtils.getTimeForTrip(trip.getTime_start());
                }
            }
            return startTime;
        }

        private String getETA(BirdViewList offsetItem) {
            String eta = "";
            if (offsetItem != null && offsetItem.getTrip_id() != null) {
                Trip trip = offsetItem.getTrip_id();
                if (trip.getEta_estimated() != null) {
                    eta = "" + DateTimeUtils.getTimeForTrip(trip.getEta_estimated());
                }
            }
            return eta;
        }

        private void setFromAndTo(ArrayList<TripLocationIds> locationIDs) {
            int moreLoc = 0;
            if (locationIDs != null) {
                if (locationIDs.size() > 0) {
                    // Index 0 is the pickup and index 1 the first drop-off. Either one missing
                    // shows "NA".
                    String from = getAddress(locationIDs.get(0));
                    from_text_description.setText(from);
                } else {
                    from_text_description.setText("NA");
                }
                if (locationIDs.size() > 1) {
                    String to = getAddress(locationIDs.get(1));
                    to_text_description.setText(to);
                } else {
                    to_text_description.setText("NA");
                }
                // Stops beyond the first two are counted. For example, 5 locations give "(+3
                // More)" on a new line, while 1 or 2 locations give zero or less and hide the
                // label.
                moreLoc = locationIDs.size() - 2;
            }

            if (moreLoc > 0) {
                dropOffsCountTextView.setVisibility(View.VISIBLE);
                String moreDropOffsText = "\n(+" + moreLoc + " More)";
                dropOffsCountTextView.setText(moreDropOffsText);
            } else {
                dropOffsCountTextView.setVisibility(View.GONE);
            }
        }

        private void setStatus(BirdViewList offsetItem) {
            if (offsetItem != null) {
                if (offsetItem.getLatest_location_idObject() != null) {
                    Latest_Location_Id latestLocation = offsetItem.getLatest_location_idObject();
                    // Moving is checked first, so a fix flagged both moving and parked shows
                    // "Moving". A fix flagged as neither hides the badge.
                    if (latestLocation.isMoving()) {
                        btn_status.setVisibility(View.VISIBLE);
                        btn_status.setText("Moving");
                        btn_status.setBackgroundResource(R.drawable.active_background);
                    } else if (latestLocation.isParked()) {
                        btn_status.setVisibility(View.VISIBLE);
                        btn_status.setBackgroundResource(R.drawable.orange_background);
                        btn_status.setText("Parked");
                    } else {
                        btn_status.setVisibility(View.GONE);
                    }
                } else {
                    btn_status.setVisibility(View.GONE);
                }
                // The in-trip button is always hidden on this screen.
                btn_inTrip.setVisibility(View.GONE);
            }
        }
    }

    private void gotoCustomers() {
        Intent i = new Intent(context, CustomerListActivity.class);
        // Request codes 1990, 1 and 2 must match the result codes that onActivityResult checks.
        startActivityForResult(i, 1990);
    }

    private void gotoTransporters() {
        Intent i = new Intent(context, TransporterListActivity.class);
        startActivityForResult(i, 1);
    }

    private void gotoTripCategory() {
        Intent i = new Intent(context, TripCategoryListActivity.class);
        startActivityForResult(i, 2);
    }

    private void gotoHistory() {
        if (birdViewSelected != null && birdViewSelected.getTrip_id() != null) {
            // Opens the trip history screen with the whole Trip under "trips". Without a trip
            // nothing happens, which matches the history button being hidden in that case.
            Intent historyIntent = new Intent(context, HistoryMapView.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trips", birdViewSelected.getTrip_id());
            historyIntent.putExtras(bundle);
            startActivity(historyIntent);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The search button switches from the map to the vehicle list. back_button switches
            // back.
            case R.id.tarck_search_view: {
                tacking_main_layout.setVisibility(View.GONE);
                tacking_device_list_layout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.back_button: {
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
                break;
            }
            // Closes the detail card and redraws all fleet markers. setMap clears the map first,
            // which removes the selected vehicle's marker.
            case R.id.backButton: {
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
                tarck_search_view.setVisibility(View.VISIBLE);
                linear_detailCard.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                if (mMap != null) {
                    setMap();
                }
                break;
            }
            case R.id.iv_history: {
                gotoHistory();
                break;
            }
            case R.id.dropOffsCountTextView: {
                if (birdViewSelected != null && birdViewSelected.getTrip_id() != null) {
                    if (birdViewSelected.getTrip_id().getTrip_location_ids() != null
                            && birdViewSelected.getTrip_id().getTrip_location_ids() != null) {
                        showMultiDropOffsDialog(birdViewSelected.getTrip_id().getTrip_location_ids());
                    }
                }
                break;
            }
            case R.id.tv_clear: {
                clearFilter();
                break;
            }
            // Every toggle tile follows the same order: flip the flag, send a new query from
            // offset 0, then recolour the tile.
            case R.id.linear_hideOfflineDevices: {
                isHideOffLineSelected = !isHideOffLineSelected;
                applyFilter();
                setStatusColor(linear_hideOfflineDevices, tv_hideOfflineDevices, isHideOffLineSelected);
                break;
            }
            case R.id.linear_hideNonTripVehicles: {
                isHideNonTripSelected = !isHideNonTripSelected;
                applyFilter();
                setStatusColor(linear_hideNonTripVehicles, tv_hideNonTripVehicles, isHideNonTripSelected);
                break;
            }
            case R.id.linear_eta: {
                isHideETAOutSide = !isHideETAOutSide;
                applyFilter();
                setStatusColor(linear_eta, tv_etaOutside, isHideETAOutSide);
                break;
            }
            case R.id.linear_idleVehicles: {
                isIdleVehiclesEnabled = !isIdleVehiclesEnabled;
                applyFilter();
                setStatusColor(linear_idleVehicles, tv_idleVehicles, isIdleVehiclesEnabled);
                break;
            }
            case R.id.linear_branch: {
                PrivateExchange.getmInstance().logCustom("Trips Filter: branch Clicked");
                Intent i = new Intent(context, BranchListActivity.class);
                Bundle bundle = new Bundle();
                // The current branch goes to the chooser, which returns its pick under request and
                // result code 1000.
                bundle.putParcelable("branch", branchSelected);
                i.putExtras(bundle);
                startActivityForResult(i, 1000);
                break;
            }
            case R.id.linear_customer: {
                gotoCustomers();
                break;
            }
            case R.id.linear_transporter: {
                gotoTransporters();
                break;
            }
            case R.id.linear_tripCategory: {
                gotoTripCategory();
                break;
            }
            // The mode tiles each add a "modes=" term. Turning on more than one adds the key once
            // per mode.
            case R.id.linear_driver: {
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Driver");
                isDriverSelected = !isDriverSelected;
                applyFilter();
                setStatusColor(linear_driver, tv_driver, isDriverSelected);
                break;
            }
            case R.id.linear_gps: {
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : GPS");
                isGpsSelected = !isGpsSelected;
                applyFilter();
                setStatusColor(linear_gps, tv_gps, isGpsSelected);
                break;
            }
            case R.id.linear_sim: {
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Phone");
                isSimSelected = !isSimSelected;
                applyFilter();
                setStatusColor(linear_sim, tv_sim, isSimSelected);
                break;
            }
        }
    }

    /**
     * Resets the mode, offline, non-trip, ETA and idle flags and the four selections, then reloads the
     * list. Emptying the search box afterwards goes through the text watcher and issues another
     * request.
     */
    private void clearFilter() {
        isHideOffLineSelected = false;
        isHideNonTripSelected = false;
        isHideETAOutSide = false;
        isIdleVehiclesEnabled = false;
        isSimSelected = false;
        isGpsSelected = false;
        isDriverSelected = false;
        branchSelected = new Branch();
        selectedCustomer = new Customer();
        selectedTransporter = new Transporter();
        selectedTripCategory = new TripCategory();
        tv_branch.setText("Select Branch");
        tv_customer.setText("Customer");
        tv_transporter.setText("Transporter");
        tv_tripCategory.setText("Trip Category");
        setStatusColor(linear_hideOfflineDevices, tv_hideOfflineDevices, false);
        setStatusColor(linear_hideNonTripVehicles, tv_hideNonTripVehicles, false);
        setStatusColor(linear_eta, tv_etaOutside, false);
        setStatusColor(linear_branch, tv_branch, false);
        setStatusColor(linear_customer, tv_customer, false);
        setStatusColor(linear_tripCategory, tv_tripCategory, false);
        setStatusColor(linear_transporter, tv_transporter, false);
        setStatusColor(linear_idleVehicles, tv_idleVehicles, false);
        setStatusColor(linear_sim, tv_sim, false);
        setStatusColor(linear_gps, tv_gps, false);
        setStatusColor(linear_driver, tv_driver, false);
        // applyFilter sends the reset query. setText then changes the search box, and its watcher
        // sends one more request.
        applyFilter();
        search_device.setText("");
    }

    private void applyFilter() {
        // The four flag terms are never empty, so each query carries all of them with true or
        // false. For example, with phone and gps on and only non-trip hidden:
        // "modes=phone&modes=gps&hide_offline=false&hide_non_trip_vehicles=true&eta_outside=false&idle_vehicles_only=false".
        String offlineFilter = "hide_offline=" + isHideOffLineSelected;
        String noTripVehicleFilter = "hide_non_trip_vehicles=" + isHideNonTripSelected;
        String etaFilter = "eta_outside=" + isHideETAOutSide;
        String idleVehicleFilter = "idle_vehicles_only=" + isIdleVehiclesEnabled;
        String branchFilter = "";
        // The branch, customer, transporter and trip category terms are added only when the
        // selection has an id, so the empty models from start-up or a reset add nothing.
        if (branchSelected != null && branchSelected.get_id() != null) {
            branchFilter = "branch_id=" + branchSelected.get_id();
        }
        String customerFilter = "";
        if (selectedCustomer != null && selectedCustomer.get_id() != null) {
            customerFilter = "customer_id=" + selectedCustomer.get_id();
        }
        String transporterFilter = "";
        if (selectedTransporter != null && selectedTransporter.get_id() != null) {
            transporterFilter = "transporter_id=" + selectedTransporter.get_id();
        }
        String tripCategoryFilter = "";
        if (selectedTripCategory != null && selectedTripCategory.get_id() != null) {
            tripCategoryFilter = "trip_category_id=" + selectedTripCategory.get_id();
        }
        // Each term is put after an "&" unless it is the first, so the string never starts with a
        // separator.
        StringBuffer filter = new StringBuffer();
        if (isSimSelected) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append("modes=phone");
        }
        if (isGpsSelected) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append("modes=gps");
        }
        if (isDriverSelected) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append("modes=driver");
        }
        if (!offlineFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(offlineFilter);
        }
        if (!noTripVehicleFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(noTripVehicleFilter);
        }
        if (!etaFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(etaFilter);
        }
        if (!idleVehicleFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(idleVehicleFilter);
        }

        if (!branchFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(branchFilter);
        }
        if (!customerFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(customerFilter);
        }
        if (!transporterFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(transporterFilter);
        }
        if (!tripCategoryFilter.equalsIgnoreCase("")) {
            if (filter.length() > 0) {
                filter.append("&");
            }
            filter.append(tripCategoryFilter);
        }
        // A new filter always restarts paging from the first page.
        filterString = filter.toString();
        listCount = 0;
        getLists();
    }

    private void setStatusColor(LinearLayout layout, TextView status, boolean isSelected) {
        // Null layouts or labels are skipped, so the method can be called before every view is
        // found.
        if (isSelected) {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.filter_select);
            }
            if (status != null) {
                status.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        } else {
            if (layout != null) {
                layout.setBackgroundResource(R.drawable.filter_unselect);
            }
            if (status != null) {
                status.setTextColor(Color.parseColor("#ADADAD"));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs the request code and the result code to be equal. A chooser closed
        // without that result code changes nothing.
        if (requestCode == 1000 && resultCode == 1000) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("branch")) {
                    Branch selected = bundle.getParcelable("branch");
                    // Only a branch with a non-empty name is taken. Anything else leaves the
                    // previous branch selection in place.
                    if (selected != null && selected.getName() != null && !selected.getName().equals("")) {
                        tv_branch.setText(selected.getName());
                        setStatusColor(linear_branch, tv_branch, true);
                        branchSelected = selected;
                        applyFilter();
                    }
                }
            }
        } else if (requestCode == 1990 && resultCode == 1990) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The customer is built from the "name" and "id" extras. The tile is marked
                // selected whenever extras came back, even if neither key is present.
                Customer selected = new Customer();
                if (bundle != null) {
                    if (bundle.containsKey("name")) {
                        String name = bundle.getString("name");
                        selected.setCustomerName(name);
                        tv_customer.setText(name);
                    }
                    if (bundle.containsKey("id")) {
                        selected.set_id(bundle.getString("id"));
                    }
                    setStatusColor(linear_customer, tv_customer, true);
                    selectedCustomer = selected;
                    applyFilter();
                }
            }
        } else if (requestCode == 2 && resultCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("tripCategory")) {
                    // The field takes whatever the parcel holds before the name check. A new query
                    // goes out only when the returned category has a name.
                    selectedTripCategory = bundle.getParcelable("tripCategory");
                    if (selectedTripCategory != null && selectedTripCategory.getName() != null) {
                        tv_tripCategory.setText("" + selectedTripCategory.getName());
                        setStatusColor(linear_tripCategory, tv_tripCategory, true);
                        applyFilter();
                    }
                }
            }
        } else if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("transporter")) {
                    // The transporter follows the same rule: the field is stored first, and the
                    // filter is reapplied only when the transporter has a name.
                    selectedTransporter = bundle.getParcelable("transporter");
                    if (selectedTransporter != null && selectedTransporter.getName() != null) {
                        tv_transporter.setText("" + selectedTransporter.getName());
                        setStatusColor(linear_transporter, tv_transporter, true);
                        applyFilter();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events must be received from the start, and the first live poll runs at once instead of
        // waiting 60 s.
        subscribe();
        callLiveUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is created again if missing, then started each time the fragment resumes.
        if (tripTrackingLive == null) {
            tripTrackingLive = new TripTrackingLive(context);
        }
        tripTrackingLive.startLive();
    }

    @Override
    public void onStop() {
        // The pending poll is cancelled and the bus dropped before super.onStop. A reply that
        // lands later sees a state below STARTED and schedules nothing.
        stopHandler();
        unsubscribe();
        if (tripTrackingLive != null) {
            tripTrackingLive.stopLive();
        }
        super.onStop();

    }

    private void stopHandler() {
        if (handler != null) {
            // A null token removes every callback and message on this handler, not just the poll
            // runnable.
            handler.removeCallbacksAndMessages(null);
        }

    }

    private void subscribe() {
        try {
            // The registered check keeps repeated onStart calls from registering twice. Bus errors
            // are logged, not thrown.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    private void unsubscribe() {
        try {
            // Unregistering only when registered keeps a second onStop from failing.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * True only while a by-id reply caused by a live event is being handled. User taps set it back
     * to false.
     */
    boolean fromLive;

    /**
     * Delivered on the main thread, so the map and views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBirdViewEvent(BirdViewEvent event) {
        if (event != null && event.getBird_view_id() != null) {
            // Only events for the vehicle in the detail card trigger a new fetch. Events for other
            // vehicles, or events while nothing is selected, are ignored.
            if (birdViewSelected != null && birdViewSelected.get_id().equalsIgnoreCase(event.getBird_view_id())) {
                fromLive = true;
                getListItemById(event.getBird_view_id());
            }
        }
    }
}
