/*
 * Shows tracked vehicles, phones and driver trips on a clustered Google map, with a searchable
 * list and a detail card for whichever one is picked. MapsDevicesHelper answers through the
 * onDevices callbacks. deviceTypeSuccess builds the full map devicesHashMap and copies it into
 * devicesHashMapList, the subset that the list adapter, setMap and the filter chips all read and
 * rewrite. EventBus events and a 60-second LiveDataHelper poll feed new locations into that shared
 * map and animate the selected marker. onCreateView must run chkEnabledForms before bindViews, and
 * bindViews before callLiveUpdates, because each one reads state that the earlier one sets.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.DeviceHistory;
import in.garrinix.track_and_trace.PhoneTrackingHistory;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DateSelectionAdapter;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.adapter.DeviceListAdapter;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import in.garrinix.track_and_trace.driver.DriverHistory;
import in.garrinix.track_and_trace.events.SimTrackingEvent;
import in.garrinix.track_and_trace.events.VehicleUpdateEvent;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.live.TrackingLive;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_helpers.MapsDevicesHelper;
import in.garrinix.track_and_trace.maps_models.DeviceHistoryModel;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.Devices;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.PolylinesList;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.preferences.TimeValue;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This one instance receives every callback it registers for: map and cluster clicks, list and
 * filter selections, helper replies, date picks, live polling results and back presses. All of
 * them therefore act on the shared fields below, and most of them assume they run on the main
 * thread.
 */
public class TrackingFragment extends Fragment implements OnMapReadyCallback, MapsDevicesHelper.onDevices, ClusterManager.OnClusterClickListener<LatestLocationId>, ClusterManager.OnClusterItemClickListener<LatestLocationId>, DeviceListAdapter.DeviceInterface, DateSelectionAdapter.DateSelectionCallBack, DatePickerDialog.OnDateSetListener, DeviceFilterAdapter.FilterSelectionCallBack, BottomSheetNavigationActivity.IOnBackPressed, LiveDataHelper.LiveDataCallBack, View.OnClickListener {
    /**
     * from and to hold epoch-millisecond strings that are passed to onDeviceHistory, while fromDt
     * and toDt hold formatted date strings. dateRangeType is set by getStatistics to "custom" or
     * "all". onDeviceMetricsSuccess treats from or to that are two characters or shorter as unset,
     * so the initial "" makes it fill in a default range covering the last 24 hours.
     */
    String from = "", to = "", fromDt = "", toDt = "", dateRangeType = "custom";
    /**
     * Tell onDateSet which text field receives the picked date. fromDate is checked first, so if
     * both flags are true only et_fromDate is written.
     */
    boolean fromDate = false, toDate = false;
    TextView deviceName;
    TextView address1;
    TextView admin_name;
    Button deviceStatusButton;
    TextView ime_number;
    ImageView deviceHistory;
    CardView deviceHistoryLayout;
    private TextView tv_driver;
    EditText search_device;
    ImageView backButtonFromDeviceList;
    Button trip;
    LinearLayout expectedETALayyout, linear_show_history_layout, expectedETALayyoutPhone, actualETALayoutPhone;
    TextView tvExpectedETA, tvAucalETA, tvActualETAPhone, tvExpectedETAPhone, tvActualETA;
    private TextView ododmeter_text, parked_time, tv_speed_time;
    TextView last_location_info, expectedETALAbel;
    LinearLayout ododmeter_text_layout, linear_parking;
    ImageView show_cardView, backButton;
    LinearLayout expandble_device_history_layout;
    TextView tv_distance_coverd, tv_running_time, tv_parked_time, tv_inactive_time, tv_average_speed, tv_maximum_speed, tv_distance_from_start;
    TextView tv_clear, tv_branch;
    FrameLayout tacking_device_list_layout;
    FrameLayout tacking_main_layout;
    RecyclerView deviceListRecycleView;
    /**
     * Toggled by the hide-offline chip. filterListByBranch and filter read it on every rebuild, so
     * it has to be set before either of them is called.
     */
    boolean isHideOffLineSelected;


    /**
     * Stays null until a getMapAsync callback delivers the map. setMap and the marker code
     * dereference it, so every caller either checks it or runs only after the map exists.
     */
    private GoogleMap mMap;
    SupportMapFragment mMapFragment;
    /**
     * Replaced with a new instance on every setMap call. ClusterRender reads this field in its
     * constructor, so it must be assigned before the renderer is built.
     */
    private ClusterManager<LatestLocationId> mClusterManager;
    //  Typeface
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    private Context context;

    /**
     * Full set of devices from the last deviceTypeSuccess, keyed by IMEI for gps mode and by trip
     * id for other modes. Insertion order puts moving devices first, then parked ones, then
     * inactive ones. Every filter rebuilds the shown list by copying from here.
     */
    private Map<String, Devices> devicesHashMap = new LinkedHashMap<>();
    /**
     * The subset currently shown, handed to DeviceListAdapter at construction. This class never
     * reassigns it: it only clears, fills and removes entries in place and then notifies the
     * adapter. Live events update entries here but not in devicesHashMap.
     */
    private Map<String, Devices> devicesHashMapList = new LinkedHashMap<>();
    /**
     * Latest-location items handed to the cluster manager. setMap clears and refills this list
     * from devicesHashMapList on each redraw.
     */
    private ArrayList<LatestLocationId> clusterDevices = new ArrayList<>();
    /**
     * Device shown in the detail card; null means the overview map is showing. clickItem,
     * onClusterItemClick, onDeviceSuccess and the live events set it, and the back button and
     * onBackPressed clear it.
     */
    private Devices selectedDevice = null;
    private boolean isSortExpanded = false;
    private boolean isFilterExpanded = false;
    private LinearLayout linear_sim;
    private LinearLayout linear_driver;
    private LinearLayout linear_gps;
    LinearLayout linear_hideOfflineDevices;
    LinearLayout linear_branch;
    private boolean isPhoneTrackingEnabled;
    private boolean isGpsEnabled;
    boolean isDriverAppEnabled;
    /**
     * Devices from the last fetch that are neither moving nor parked and are not in phone mode.
     * The hide-offline filters remove exactly these entries from the shown map.
     */
    private ArrayList<Devices> inActiveArrayList = new ArrayList<>();
    /**
     * Single marker for the selected device. It is added after mMap.clear and is moved step by
     * step by moveMarker.
     */
    private Marker mainMarker;
    /**
     * Holds -1 until the first camera change reports a zoom level.
     */
    private float currentZoom = -1;
    /**
     * Together with speedDiffrence this sets the animation step count, plotCount = ceil(diff *
     * speedDiffrence / speed). With the defaults 2 and 1, a diff of 10 from
     * ValidationUtils.timeDifference gives 20 steps of 100 ms each.
     */
    private int speed = 1;
    private double speedDiffrence = 2;
    private TrackingLive trackingLive;
    /**
     * Last drawable id that was looked up; 0 means no drawable matched. deviceShowing and
     * showPhoneDevice only place mainMarker while this is non-zero, so an earlier icon lookup, for
     * example in the cluster renderer, has to have set it.
     */
    private int resource;
    private DeviceListAdapter deviceListAdapter;

    /**
     * One timer and one task are shared by both detail cards. Each selection cancels the previous
     * pair before it schedules a new one, so at most one last-seen refresher runs.
     */
    private Timer timerLastLocation;
    private TimerTask timerTaskforLastLocatio;
    /**
     * Options for the filter bottom sheet. bindViews fills it with the single "Hide Offline
     * Devices" entry, and onFilterSelected receives an index into this list.
     */
    ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    /**
     * Last search text. Each filter rebuild passes it to the adapter filter again, so a search
     * survives chip changes.
     */
    String filterText="";
    private BottomSheetDialog dialog;
    private ImageView iv_filter;
    private String enrollmentType;
    private boolean isClientAdmin;
    /**
     * today and yesterday are date strings computed once in bindViews and handed to
     * DeviceListAdapter.
     */
    private String yesterday = "";
    private String today = "";
    /**
     * Maximum parking time from the phone-tracking preferences. The threshold is hours * 3600 +
     * minutes * 60, so 1 h 30 min gives 5400 s, and a parking span longer than that counts as
     * parked.
     */
    private int hourPT = 0, minutePT = 0;

    Button btn_statusSim, btn_tripSim;
    TextView tv_parkingTime, tv_averageParkLabel;
    TextView tv_registrationNumber;
    TextView tv_phoneNumber;
    TextView tv_locationSim;
    TextView address1Sim;
    private CurrencyShortener currencyShortener;
    TextView tv_speed_timeSim, tv_timeLabelSim;
    TextView tv_odometerSim;
    CardView cv_phonetracking;
    /**
     * Created on first use by executeHandler. It holds at most one pending live-poll runnable at a
     * time.
     */
    private Handler handler;
    private View view;
    private StorageUtils storageUtils;
    /**
     * addDefaultOrg sets it to an empty Branch, which has no id and means "no branch filter".
     * filterListByBranch branches on that id.
     */
    private Branch branchSelected;
    /**
     * Turned on by chkEnabledForms when the branches preference "enabled" is true. The branch chip
     * is shown only if this is true and the user is a client admin.
     */
    private boolean branchModule=false;
    /**
     * Mode chips, where the "sim" chip stands for mode "phone". When all three are false or all
     * three are true, no device is dropped by mode.
     */
    private boolean isDriverSelected=false,isSimSelected=false,isGpsSelected=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the fragment manager attaches it. bindViews looks
        // up every child view through this field.
        view = inflater.inflate(R.layout.fragment_tracking, container, false);
        context = getActivity();

        // The whole set-up sequence shares one try block. A failure in any step is printed, the
        // later steps are skipped, and the partly set-up view is still returned.
        try {
            // Must come before bindViews, which hides the driver, phone, gps and branch chips
            // according to the flags this sets.
            chkEnabledForms();
            bindViews();
            addDefaultOrg();

            // The device list reply arrives asynchronously in deviceTypeSuccess or
            // deviceTypeFailure.
            getData();
            // Reads storageUtils, which bindViews creates, so it has to run after bindViews.
            callLiveUpdates();
            trackingLive = new TrackingLive(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment is registered as soon as it is attached. subscribe and unsubscribe later
        // check isRegistered before toggling, so they do not register it a second time.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);

    }

    private void getData() {
        // A new helper is created for each request, and its reply comes back through the onDevices
        // callbacks of this fragment.
        new MapsDevicesHelper(this, context).getDevicesData();
    }


    private void bindViews() {
        currencyShortener = new CurrencyShortener();
        // Both fields load the same asset, so the two typefaces look the same.
        blackTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(), "lato_regular.ttf");

        // The map fragment is created once per fragment instance, and getMapAsync receives this
        // anonymous callback rather than the fragment's own onMapReady.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));
                    mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {

                        }
                    });
                    // The device list may arrive before the map is ready. In that case the devices
                    // are drawn here; otherwise deviceTypeSuccess draws them once mMap is set.
                    if (devicesHashMapList != null && devicesHashMapList.size() > 0) {
                        setMap();
                    }
                }
            });


        }
        // Puts the map fragment into the R.id.map container. replace swaps out any fragment
        // already in that container.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();

        expectedETALayyoutPhone = view.findViewById(R.id.expectedETALayyoutPhone);
        expectedETALAbel = view.findViewById(R.id.expectedETALAbel);
        tvExpectedETAPhone = view.findViewById(R.id.tvExpectedETAPhone);
        actualETALayoutPhone = view.findViewById(R.id.actualETALayoutPhone);
        tvActualETAPhone = view.findViewById(R.id.tvActualETAPhone);
        tvActualETA = view.findViewById(R.id.tvActualETA);
        tacking_main_layout = view.findViewById(R.id.tacking_main_layout);
        filter = view.findViewById(R.id.filter);

        backButtonFromDeviceList = view.findViewById(R.id.back_button);
        tv_clear = view.findViewById(R.id.tv_clear);
        search_device = view.findViewById(R.id.search_device);
        tacking_device_list_layout = view.findViewById(R.id.tacking_device_list_layout);
        track_search_view = view.findViewById(R.id.tarck_search_view);
        track_search_view.setVisibility(View.VISIBLE);

        backButton = view.findViewById(R.id.backButton);
        linear_hideOfflineDevices = view.findViewById(R.id.linear_hideOfflineDevices);
        tv_hideOfflineDevices = view.findViewById(R.id.tv_hideOfflineDevices);
        linear_branch=view.findViewById(R.id.linear_branch);
        tv_branch=view.findViewById(R.id.tv_branch);
        linear_hideOfflineDevices.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        linear_driver = view.findViewById(R.id.linear_driver);
        linear_driver.setOnClickListener(this);
        tv_driver = view.findViewById(R.id.tv_driver);
        linear_gps = view.findViewById(R.id.linear_gps);
        linear_gps.setOnClickListener(this);
        tv_gps = view.findViewById(R.id.tv_gps);
        tv_sim = view.findViewById(R.id.tv_sim);
        linear_sim = view.findViewById(R.id.linear_sim);
        linear_sim.setOnClickListener(this);
        // Chips for features that chkEnabledForms left disabled are removed from the layout
        // entirely.
        if (!isDriverAppEnabled) {
            linear_driver.setVisibility(View.GONE);
        }

        if (!isPhoneTrackingEnabled) {
            linear_sim.setVisibility(View.GONE);
        }
        if (!isGpsEnabled) {
            linear_gps.setVisibility(View.GONE);
        }
        deviceName = (TextView) view.findViewById(R.id.deviceName);
        ime_number = (TextView) view.findViewById(R.id.ime_number);
        admin_name = (TextView) view.findViewById(R.id.adminName);
        address1 = (TextView) view.findViewById(R.id.address1);
        deviceStatusButton = (Button) view.findViewById(R.id.status);
        trip = (Button) view.findViewById(R.id.trip);
        deviceHistory = (ImageView) view.findViewById(R.id.history);
        deviceHistoryLayout = (CardView) view.findViewById(R.id.deviceHistoryLayout);
        expectedETALayyout = view.findViewById(R.id.expectedETALayyout);
        tvExpectedETA = view.findViewById(R.id.tvExpectedETA);
        tvAucalETA = view.findViewById(R.id.tvAucalETA);

        parked_time = view.findViewById(R.id.parked_time);
        tv_speed_time = view.findViewById(R.id.tv_speed_time);
        ododmeter_text = view.findViewById(R.id.ododmeter_text);
        ododmeter_text_layout = (LinearLayout) view.findViewById(R.id.ododmeter_text_layout);


        show_cardView = (ImageView) view.findViewById(R.id.show_cardView);
        expandble_device_history_layout = (LinearLayout) view.findViewById(R.id.expandble_device_history_layout);

        tv_distance_coverd = view.findViewById(R.id.tv_distance_coverd);
        tv_running_time = view.findViewById(R.id.tv_running_time);
        tv_parked_time = view.findViewById(R.id.tv_parked_time);
        tv_inactive_time = view.findViewById(R.id.tv_inactive_time);
        tv_average_speed = view.findViewById(R.id.tv_average_speed);
        tv_maximum_speed = view.findViewById(R.id.tv_maximum_speed);
        tv_distance_from_start = view.findViewById(R.id.tv_distance_from_start);
        deviceListRecycleView = view.findViewById(R.id.recyclerViewOrganizations);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        deviceListRecycleView.setLayoutManager(linearLayoutManager);
        // yesterday is one calendar day before now, formatted by DateTimeUtils.getDateString.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        c1.add(Calendar.DATE, -1);
         yesterday = DateTimeUtils.getDateString(c1.getTime());
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
         today = DateTimeUtils.getDateString(c.getTime());
        Log.d("today --", today);
        Log.d("yester --", yesterday);
        tv_registrationNumber = view.findViewById(R.id.tv_registrationNumber);
        tv_phoneNumber = view.findViewById(R.id.tv_phoneNumber);
        tv_locationSim = view.findViewById(R.id.tv_lastLocInfoSim);
        address1Sim = view.findViewById(R.id.address1Sim);
        btn_statusSim = view.findViewById(R.id.btn_statusSim);
        btn_tripSim = view.findViewById(R.id.btn_tripSim);
        linear_parking = view.findViewById(R.id.linear_parking);
        tv_parkingTime = view.findViewById(R.id.tv_parkingTime);
        tv_averageParkLabel = view.findViewById(R.id.tv_averageParkLabel);
        tv_speed_timeSim = view.findViewById(R.id.tv_speed_timeSim);
        tv_timeLabelSim = view.findViewById(R.id.tv_timeLabelSim);
        tv_odometerSim = view.findViewById(R.id.tv_odometerSim);
        cv_phonetracking = view.findViewById(R.id.cv_phonetracking);
        linear_show_history_layout = view.findViewById(R.id.linear_show_history_layout);

        // The adapter receives devicesHashMapList itself, which is why later code edits that map
        // and calls notifyDataSetChanged rather than building a new adapter.
        deviceListAdapter = new DeviceListAdapter(context, this, devicesHashMapList, today, yesterday);
        deviceListRecycleView.setAdapter(deviceListAdapter);
        tacking_main_layout.setVisibility(View.VISIBLE);
        tacking_device_list_layout.setVisibility(View.GONE);
        backButtonFromDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
            }
        });

        // Tapping the search icon swaps the map panel for the device list panel.
        // backButtonFromDeviceList and onBackPressed swap them back.
        track_search_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tacking_main_layout.setVisibility(View.GONE);
                tacking_device_list_layout.setVisibility(View.VISIBLE);
            }
        });
        deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDeviceName();
            }
        });
        ododmeter_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editOdoMeter();
                PrivateExchange.getmInstance().logCustom("TrackingFragment: Edit OdoMereter");
            }
        });

        // Only afterTextChanged does any work: each edit stores the text and filters the adapter.
        // That includes the programmatic setText("") in the clear action.
        search_device.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // Leaves the detail card for the overview. setMap clears the map, which removes the single
        // selected marker, and then rebuilds clusters for every shown device.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDevice = null;
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
                track_search_view.setVisibility(View.VISIBLE);
                deviceHistoryLayout.setVisibility(View.GONE);
                cv_phonetracking.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                if (mMap != null) {
                    setMap();
                }
            }
        });
        backButton.setVisibility(View.GONE);
        deviceHistoryLayout.setVisibility(View.GONE);
        iv_filter = view.findViewById(R.id.iv_filter);
        last_location_info = view.findViewById(R.id.last_location_info);
        // The list is cleared before the default entry is added, so running bindViews again does
        // not duplicate the option.
        filterArrayList.clear();
        FilterModel filterModel = new FilterModel();
        filterModel.setName("Hide Offline Devices");
        filterArrayList.add(filterModel);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TrackingFragment: Filter Opened");
                openFilterDialog();
            }
        });
        // Created here and later used by callLiveUpdates to read the organization id.
        storageUtils = new StorageUtils(getActivity(), "my_prefs");
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        // No stored "pref_enrolment_type" (null) counts as another type than exchange.
        if ("exchange".equalsIgnoreCase(enrollmentType)) {
            ododmeter_text_layout.setVisibility(View.GONE);

        } else {
            ododmeter_text_layout.setVisibility(View.VISIBLE);
        }
        if(getView()!=null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // handle back button's click listener
                            Toast.makeText(getActivity(), "Back Pressed", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        // The branch chip stays visible only for a client admin with the branch module enabled,
        // and the next check hides it again for exchange enrolment.
        if(!isClientAdmin||!branchModule){
            linear_branch.setVisibility(View.GONE);

        }
        if("exchange".equalsIgnoreCase(enrollmentType)){
            linear_branch.setVisibility(View.GONE);

        }

    }

    /**
     * Shows filterArrayList in a one-column bottom sheet. The dialog is kept in a field so that
     * onFilterSelected can dismiss it after a choice.
     */
    private void openFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewDates);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        DeviceFilterAdapter mainAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        recyclerView.setAdapter(mainAdapter);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Prompts for a new odometer value, starting from the value shown now. The positive button is
     * given a null listener here and is wired in onShow instead, so empty input keeps the dialog
     * open with an error rather than closing it automatically.
     */
    private void editOdoMeter() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.rename_device, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        Toolbar toolbar = promptsView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_odometer);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorRed));
        alertDialogBuilder.setPositiveButton("Ok", null);

        alertDialogBuilder.setNegativeButton("Cancel", null);
        final TextInputLayout create_folder = promptsView.findViewById(R.id.create_folder);
        create_folder.setHint(getString(R.string.odometerkms));
        final EditText folderName = (EditText) promptsView.findViewById(R.id.folderName);
        folderName.setText(ododmeter_text.getText().toString());
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only an empty string is rejected. Any other text goes to the helper as
                        // typed, together with selectedDevice.
                        if (!folderName.getText().toString().equalsIgnoreCase("")) {
                            editOdoMeterName(selectedDevice, folderName.getText().toString());
                            dialog.dismiss();
                        } else {
                            folderName.setError("Name required");
                        }

                    }
                });

                Button b1 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                b1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

            }
        });
        if (!alertDialog.isShowing()) {

            alertDialog.show();

        }

    }

    private void editOdoMeterName(Devices device, String newMeterReading) {
        // Hands the selected device and the new reading to MapsDevicesHelper, which performs the
        // update request.
        new MapsDevicesHelper(this, context).onChangeOdoMeter(device, newMeterReading);
    }

    /**
     * Uses the same dialog layout and button-override pattern as editOdoMeter. selectedDevice must
     * be non-null, because its name is read at once to prefill the field.
     */
    private void editDeviceName() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.rename_device, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        Toolbar toolbar = promptsView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_name);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorRed));
        alertDialogBuilder.setPositiveButton("Ok", null);

        alertDialogBuilder.setNegativeButton("Cancel", null);
        final TextInputLayout create_folder = promptsView.findViewById(R.id.create_folder);
        create_folder.setHint(getString(R.string.edit_name));
        final EditText folderName = (EditText) promptsView.findViewById(R.id.folderName);
        folderName.setText(selectedDevice.getName());
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Blank names are refused with an inline error and the dialog stays open.
                        // The rename result returns through changeDeviceNameSuccess or
                        // changeDeviceNameFailure.
                        if (!folderName.getText().toString().equalsIgnoreCase("")) {
                            renameDeviceName(selectedDevice, folderName.getText().toString());
                            dialog.dismiss();
                        } else {
                            folderName.setError("Name required");
                        }

                    }
                });

                Button b1 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                b1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                    }
                });

            }
        });
        if (!alertDialog.isShowing()) {

            alertDialog.show();

        }
    }

    private void renameDeviceName(Devices device, String updatedName) {
        new MapsDevicesHelper(this, context).onChangeDeviceName(device, updatedName);
    }

    private void filter(String query) {
        // Stores the query so that filterListByBranch, filter and toggleOfflineDevices can apply
        // it again after they rebuild the shown map.
        filterText=query;
        deviceListAdapter.getFilter().filter(query);
    }


    /*
     * Implements the date refresh callback
     * */
    @Override
    public void onDateSelected(int position) {
        // Maps list positions to day spans: 0 to 1 day (through index 0), 1 to 7, 2 to 15 and 3 to
        // 30. Any other position, including -1, does nothing.
        if (position > -1) {
            switch (position) {
                case 0:
                    getStatistics(0, 0);
                    break;
                case 1:
                    getStatistics(0, 7);
                    break;
                case 2:
                    getStatistics(0, 15);
                    break;
                case 3:
                    getStatistics(0, 30);
                    break;
            }
        }
    }

    /**
     * Sets from and to as epoch-millisecond strings, with to at now and from at the same local
     * time N days earlier. For example, index 7 gives from = now minus 7 calendar days. fromDt and
     * toDt hold date strings with fixed UTC clock suffixes, but refreshDeviceHistory passes only
     * from and to.
     */
    private void getStatistics(int pos, int index) {
        dateRangeType = "custom";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Index 0 is the one-day case. from is now minus one calendar day and to is now.
        if (pos == 0 && index == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date today = c.getTime();
            to = String.valueOf(c.getTimeInMillis());
            toDt = sdf.format(today) + "T18:29:59.999Z";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            from = String.valueOf(cal.getTimeInMillis());
            fromDt = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (pos == 0 && index == 7) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date today = c.getTime();
            to = String.valueOf(c.getTimeInMillis());
            toDt = sdf.format(today) + "T18:29:59.999Z";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -7);
            from = String.valueOf(cal.getTimeInMillis());
            fromDt = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (pos == 0 && index == 30) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date today = c.getTime();
            to = String.valueOf(c.getTimeInMillis());
            toDt = sdf.format(today) + "T18:29:59.999Z";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -30);
            from = String.valueOf(cal.getTimeInMillis());
            fromDt = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }
        if (pos == 0 && index == 15) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date today = c.getTime();
            to = String.valueOf(c.getTimeInMillis());
            toDt = sdf.format(today) + "T18:29:59.999Z";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -15);
            from = String.valueOf(cal.getTimeInMillis());
            fromDt = sdf.format(cal.getTime()) + "T18:30:00.000Z";
        }

        // The "all" case sets dateRangeType to "all", and from ends as the current time in
        // milliseconds. to keeps whatever value it had before.
        if (pos == -1 && index == -1) {
            from = "2018-10-27T18:30:00.000Z";
            dateRangeType = "all";

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Date today = cal.getTime();
            from = String.valueOf(cal.getTimeInMillis());
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            fromDt = format1.format(cal.getTime()) + "T18:30:00.000Z";
        }
        // Every branch finishes by requesting history for the current from and to, which needs a
        // selected device.
        refreshDeviceHistory();
    }

    private void refreshDeviceHistory() {
        // Does nothing unless a device with an id is selected. The reply arrives in
        // getDeviceHistory or onDeviceHistoryFailure.
        if (selectedDevice != null && selectedDevice.get_id() != null) {
            new MapsDevicesHelper(this, context).onDeviceHistory(selectedDevice.get_id(), from, to);
        }

    }

    /*
     * Implements the date picker callback
     * */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The picker gives a zero-based month, hence the +1. Parsing with dd-MM-yyyy and
        // formatting again zero-pads the fields: day 5 with month index 2 gives "5-3-<year>",
        // which is written as "05-03-<year>".
        String dateInString = day + "-" + (month + 1) + "-" + year;
        Date date;
        try {
            date = sdf.parse(dateInString);
            if (fromDate) {
                if (et_fromDate != null) {
                    et_fromDate.setText(sdf.format(date));
                }
            } else if (toDate) {
                if (et_toDate != null) {
                    et_toDate.setText(sdf.format(date));
                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both arguments are ignored; the call only reruns the history request for the current range.
     */
    private void setStaticHelper(String name, String id) {
        refreshDeviceHistory();
    }

    /**
     * Expects text in yyyy-MM-dd form. If parsing fails, date stays null, Calendar.setTime(null)
     * throws, and the outer catch logs the exception without showing a picker.
     */
    private void showDatePickerDialog(String text) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar mcurrentDate = Calendar.getInstance();
            mcurrentDate.setTime(date);

            int mYear = mcurrentDate.get(Calendar.YEAR);
            int mMonth = mcurrentDate.get(Calendar.MONTH);
            int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

            // Show the DatePickerDialog
            DatePickerDialog dpd = new DatePickerDialog(context, TrackingFragment.this,
                    mYear, mMonth, mDay);
            dpd.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * bindViews passes its own anonymous callback to getMapAsync, and that callback is the one
     * that also applies the map style and draws devices. This method only stores the map and
     * centers it at zoom 5.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(BottomSheetNavigationActivity.INDIA, 5));
    }

    /**
     * Redraws the overview from devicesHashMapList. mMap must be non-null, and callers check that.
     * Clearing the map also removes the drawing of mainMarker.
     */
    private void setMap() {

        mMap.clear();
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        // A new manager on every call drops all earlier cluster items. It must be assigned before
        // ClusterRender is constructed, because the renderer's constructor reads mClusterManager.
        mClusterManager = new ClusterManager<LatestLocationId>(context, mMap);
        mClusterManager.setRenderer(new ClusterRender());

        // The map routes camera-idle, marker and info-window events to the cluster manager, which
        // then calls onClusterClick or onClusterItemClick on this fragment.
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);
        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        clusterDevices.clear();
        for (int i = 0; i < devicesHashMapList.size(); i++) {
            // Each pass copies the key set into a new array to reach index i. The LinkedHashMap
            // order therefore decides the order in which items are added.
            String mapKey = (String) devicesHashMapList.keySet().toArray()[i];

            Devices devices = devicesHashMapList.get(mapKey);
            // Devices without a latest location or coordinates get no marker, though they stay in
            // the list.
            if (devices != null && devices.getLatestLocation() != null && devices.getLatestLocation().getLocation() != null) {
                clusterDevices.add(devices.getLatestLocation());
                // Coordinates are stored longitude first: get(1) is the latitude and get(0) is the
                // longitude. The same order is used wherever a LatLng is built in this class.
                LatLng loc = new LatLng(devices.getLatestLocation().getLocation().get(1), devices.getLatestLocation().getLocation().get(0));
                builder.include(loc);
            }
        }

        mClusterManager.addItems(clusterDevices);
        mClusterManager.cluster();

        if (mMap != null && clusterDevices.size() > 0) {
        }

        // Keeps currentZoom equal to the last zoom level the camera reported.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition.zoom != currentZoom) {
                    currentZoom = cameraPosition.zoom;
                }
            }
        });
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap so that a vector resource
     * can be used as a marker icon. vectorResId must name an existing drawable.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, vectorResId);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Picks a drawable name for a latest-location item. Parked gives "ic_marker_icon_orange_0";
     * otherwise the name is "ic_marker_icon_" plus green or red plus a course index, and modes
     * other than gps and driver get "ic_oval". A non-empty IMEI takes the gps path. object must be
     * non-null, since getImei is called before any null check.
     */
    private String getIconFromResources(LatestLocationId object) {
        Boolean parking = false;
        if (object.getImei() != null && !object.getImei().equalsIgnoreCase("")) {

            Devices device = null;
            if (object != null && object.getImei() != null) {
                device = devicesHashMapList.get(object.getImei());
            }

            if (object != null) {
                // The item's own parking object gives a first answer, but a matching cached device
                // overrides it with its isParked flag.
                parking = object.getParkingObject() != null && object.getParkingObject() != null && object.getParkingObject().getModified() != null;
                if (device != null) {
                    parking = device.isParked();
                }
            }

            String status = null;
            if (object != null) {
                status = object.isOnlineStatus() == true ? "green" : "red";
            }
            // The course is divided by 5.625 and rounded up. 90 gives 16, and 359 gives
            // ceil(63.82) = 64, which the next check turns into 0 because only values up to 62 are
            // kept.
            int course = (int) Math.ceil(object.getCourse() / 5.625);

            if (course <= 62) {
            } else {
                course = 0;
            }

            if (parking) {
                return "ic_marker_icon_orange_0";
            } else {
                if (status.equalsIgnoreCase("green")) {
                    return "ic_marker_icon_" + status + "_" + course;
                } else {
                    return "ic_marker_icon_" + status + "_" + course;
                }
            }
        } else {
            // Without an IMEI the mode decides the lookup key: gps uses the IMEI and driver uses
            // the trip id. Every other mode, and a null mode, gets the plain oval icon.
            if (object.getMode() != null) {
                if (object.getMode().equals("gps") || object.getMode().equals("driver")) {
                    Devices devices = null;
                    if (object.getMode().equals("gps")) {
                        if (object != null && object.getImei() != null) {
                            devices = devicesHashMapList.get(object.getImei());
                        }
                    } else if (object.getMode().equals("driver")) {
                        if (object != null && object.getTripId() != null) {
                            devices = devicesHashMapList.get(object.getTripId());
                        }
                    }

                    if (object != null) {
                        parking = object.getParkingObject() != null && object.getParkingObject() != null && object.getParkingObject().getModified() != null;
                        if (devices != null) {
                            parking = devices.isParked();
                        }
                    }

                    String status = null;
                    if (object != null) {
                        status = object.isOnlineStatus() == true ? "green" : "red";
                    }
                    int course = (int) Math.ceil(object.getCourse() / 5.625);

                    if (course <= 62) {
                    } else {
                        course = 0;
                    }

                    if (parking) {
                        return "ic_marker_icon_orange_0";
                    } else {
                        if (status.equalsIgnoreCase("green")) {
                            return "ic_marker_icon_" + status + "_" + course;
                        } else {
                            return "ic_marker_icon_" + status + "_" + course;
                        }
                    }


                } else {
                    return "ic_oval";
                }
            } else {
                return "ic_oval";
            }
        }
    }

    /**
     * With disableInactive true the result is always the green arrow for the course, so a course
     * of 180 gives "ic_marker_icon_green_32". Otherwise parked wins only when the device is
     * neither inactive nor moving, and red or green comes from the online flag.
     */
    private String getIconFromResources(Devices devices, boolean disableInactive) {
        Boolean parking = false;
        parking = devices.getParkingObject() != null && devices.getParkingObject().getModified() != null;
        String status = devices.isOnlineStatus() == true ? "green" : "red";
        int course = (int) Math.ceil(devices.getCourse() / 5.625);

        if (course <= 62) {
        } else {
            course = 0;
        }

        if (disableInactive) {
            return "ic_marker_icon_green_" + course;
        } else if (parking && !devices.isInactive() && !devices.isMoving()) {
            return "ic_marker_icon_orange_0";
        } else {

            if (status.equalsIgnoreCase("green")) {
                return "ic_marker_icon_" + status + "_" + course;
            } else {
                return "ic_marker_icon_" + status + "_" + course;
            }
        }
    }

    /**
     * Resolves a drawable name to its id through getIdentifier, which returns 0 when no drawable
     * has that name. When the cached context is null, the activity is fetched again.
     */
    public int getResource(String imageName) {
        if (context != null) {
            return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        } else {
            context = getActivity();
            return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        }
    }


    /**
     * Zooms so that every item of the tapped cluster fits, with 100 px of padding. Returning true
     * stops the cluster manager's default handling.
     */
    @Override
    public boolean onClusterClick(Cluster<LatestLocationId> cluster) {

        // Get the LatLngBounds
        final LatLngBounds.Builder builder = LatLngBounds.builder();

        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }

        final LatLngBounds bounds = builder.build();
        // newLatLngBounds can fail if the map has not been laid out yet. The failure is printed
        // and the camera stays where it is.
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("cluster", "clicked cluster" + cluster.getItems());
        return true;
    }

    /**
     * Zooms to 15.5 on the item. An item with an IMEI triggers a fresh device fetch that ends in
     * onDeviceSuccess and deviceShowing; an item with a trip id opens the phone card straight from
     * the cached entry.
     */
    @Override
    public boolean onClusterItemClick(LatestLocationId lastLocationId) {
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocationId.getLocation().get(1), lastLocationId.getLocation().get(0)), 15.5f));
        Log.d("cluster", "lastLocation clusterd " + lastLocationId.get_id());
        PrivateExchange.getmInstance().logCustom("TrackingFragment: Cluster clicked - LastLocationId-" + lastLocationId.get_id());
        if (lastLocationId.getImei() != null) {
            Devices devices = devicesHashMapList.get(lastLocationId.getImei());
            if (lastLocationId.get_id() != null && devices != null) {
                new MapsDevicesHelper(this, context).onDeviceData(devices.get_id());
            }
        } else if (lastLocationId.getTripId() != null) {
            this.selectedDevice = devicesHashMapList.get(lastLocationId.getTripId());
            showPhoneDevice();
        }
        return true;
    }

    /**
     * The argument is a map key (IMEI or trip id). Gps devices are refetched
     * through onDeviceData. Other modes open the phone card from cached data, and only when a
     * location with address info exists.
     */
    @Override
    public void clickItem(String deviceId) {
        selectedDevice = devicesHashMapList.get(deviceId);
        if (selectedDevice != null) {
            // getMode is called without a null check, so every listed device must have a mode.
            // Only "gps" goes through the server fetch.
            if (selectedDevice.getMode().equalsIgnoreCase("gps")) {
                new MapsDevicesHelper(this, context).onDeviceData(selectedDevice.get_id());
                PrivateExchange.getmInstance().logCustom("TrackingFragment :Device Selected " + selectedDevice.get_id());
            } else if (selectedDevice != null) {
                if (selectedDevice.getLatestLocation() != null) {
                    if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                        showPhoneDevice();
                        PrivateExchange.getmInstance().logCustom("TrackingFragment :Phone  Selected " + selectedDevice.get_id());
                    } else {
                        Toast.makeText(context, "Latest location is not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Latest location is not available", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * Opens the GPS detail card. Cluster items and all map drawings are cleared so that only the
     * selected marker remains, the camera is centered, the last-seen timer starts, and the card
     * fields are filled from selectedDevice.
     */
    public void deviceShowing() {
        mClusterManager.clearItems();
        mClusterManager.cluster();
        mMap.clear();
        if (selectedDevice != null && selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getLocation() != null) {
            // The click-metrics reply fills the odometer text in onDeviceClickMetricsSuccess.
            new MapsDevicesHelper(this, context).onDeviceClickMetrics(selectedDevice.getImei());
            if (resource != 0) {
                if (mainMarker != null) {
                    mainMarker.remove();
                }
                resource = getResource("ic_oval");
                // The icon starts as the oval. The device's mode, or failing that its
                // latest-location object's mode, picks the status arrow for gps and driver.
                if (selectedDevice.getMode() != null) {
                    if (selectedDevice.getMode().equalsIgnoreCase("gps") || selectedDevice.getMode().equalsIgnoreCase("driver")) {
                        resource = getResource(getIconFromResources(selectedDevice, false));
                    }
                } else if (selectedDevice.getLatestLocationObject() != null) {
                    LatestLocationId latestLocationId = selectedDevice.getLatestLocationObject();
                    if (latestLocationId.getMode() != null && (latestLocationId.getMode().equalsIgnoreCase("gps") || latestLocationId.getMode().equalsIgnoreCase("driver"))) {
                        resource = getResource(getIconFromResources(selectedDevice, false));
                    }
                }
                mainMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedDevice.getLatestLocation().getLocation().get(1), selectedDevice.getLatestLocation().getLocation().get(0)))
                        .icon(bitmapDescriptorFromVector(context, resource)));
            }
            if (selectedDevice.isInTrip()) {

                trip.setVisibility(View.VISIBLE);
            } else {
                trip.setVisibility(View.GONE);

            }

            // The camera jumps to zoom 14, an extra zoom-in step starts, and then a 2-second
            // animation returns it to 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedDevice.getLatestLocation().getLocation().get(1), selectedDevice.getLatestLocation().getLocation().get(0)), 14));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            setLastLocationTimeUpdate();
        } else {
            if (mainMarker != null) {
                mainMarker.remove();
            }
        }

        tacking_main_layout.setVisibility(View.VISIBLE);
        tacking_device_list_layout.setVisibility(View.GONE);
        track_search_view.setVisibility(View.GONE);
        deviceHistoryLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);


        deviceName.setTypeface(blackTypeFace);
        deviceStatusButton.setTypeface(mediumTypeFace);
        ime_number.setTypeface(mediumTypeFace);
        admin_name.setTypeface(blackTypeFace);
        address1.setTypeface(mediumTypeFace);

        if (selectedDevice != null) {
            // A registration number is shown formatted. If ValidationUtils throws, the raw number
            // is shown instead, and a missing number falls back to the device name.
            if (selectedDevice.getRegistrationPermitNumber() != null) {
                try {
                    String validNumber = ValidationUtils.getRegistrationFormat(selectedDevice.getRegistrationPermitNumber());
                    deviceName.setText(validNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceName.setText(selectedDevice.getRegistrationPermitNumber());
                }

            } else {
                if (selectedDevice.getName() != null) {
                    deviceName.setText(selectedDevice.getName());
                }
            }
            // Status is checked in the order parked, moving, inactive. The label under the value
            // changes with it: parking duration, current speed, or time since the latest location
            // was created.
            if (selectedDevice.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                // In the parked branch getLatestLocation is assumed non-null, and the parking
                // duration string must parse as a double.
                if (selectedDevice.getLatestLocation().getParkingDuration() != null) {
                    String parkingTime = ValidationUtils.shortenTimeWithText(Double.parseDouble(selectedDevice.getLatestLocation().getParkingDuration()));
                    tv_speed_time.setText(parkingTime);
                }

                parked_time.setText("Parked Time ");

            } else if (selectedDevice.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
                tv_speed_time.setText(selectedDevice.getLatestLocation().getSpeed() + " km/h");
                parked_time.setText("Current Speed(Km/h)");
            } else if (selectedDevice.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("InActive");

                String parkingTime = DateTimeUtils.getTimeForParkedUTC(selectedDevice.getLatestLocation().getCreated());

                tv_speed_time.setText(parkingTime);

                parked_time.setText("InActive Time");


            } else {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                tv_speed_time.setText("NA");
                parked_time.setText("Since");
            }
             showETA(selectedDevice);
            // The IMEI comes from the device id when present, otherwise from the latest location,
            // and otherwise "NA" is shown.
            if (selectedDevice.getDeviceId() != null && selectedDevice.getDeviceId().getImei() != null) {
                ime_number.setText("IMEI: " + selectedDevice.getDeviceId().getImei());
            } else {
                if (selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getImei() != null) {
                    ime_number.setText("IMEI: " + selectedDevice.getLatestLocation().getImei());
                } else {
                    ime_number.setText("NA");
                }

            }
            // address1 and admin_name both receive the full formAddress string here. An address
            // one character long or shorter counts as no location.
            if (selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getLocationInfo() != null) {
                String address = "";
                address = formAddress(selectedDevice.getLatestLocation().getLocationInfo());

                if (address != null && address.length() > 1) {
                    address1.setText(address);
                } else {
                    address1.setText("No Location yet");
                }

                if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                    String address3 = formAddress(selectedDevice.getLatestLocation().getLocationInfo());
                    admin_name.setText(address3);
                }


            } else {
                address1.setText("No Location yet");
            }


            // The listener is set again on every call and serializes selectedDevice into the
            // intent at tap time, so it always sends the device shown at that moment.
            deviceHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivateExchange.getmInstance().logCustom("Tracking Fragment: Device History Clicked ");
                    Intent deviceHistoryIntent = new Intent(context, DeviceHistory.class);
                    Bundle b = new Bundle();
                    b.putSerializable("device", selectedDevice);
                    deviceHistoryIntent.putExtra("bundle", b);
                    startActivity(deviceHistoryIntent);
                }
            });
        }
    }

    /**
     * Returns true when the device's own ETA preference has hoursPerDay above 0. If the device has
     * no preference, it returns true when the global trip preferences hold an
     * "estimated_time_of_arrival" entry with a non-null value, and otherwise false.
     */
    public boolean getEtAPref(Devices selectedDevie) {
        if(selectedDevie.getEtaPreference()==null) {
            if (PrivateExchange.getPreferencesTrips() != null) {
                ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesTrips();
                if (checkedPreferences.size() > 0) {

                    for (int i = 0; i < checkedPreferences.size(); i++) {
                        Preferences pref = checkedPreferences.get(i);
                        if (pref != null && pref.getKey() != null) {
                            if (pref.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                                if (pref.getEstimated_time_of_arrival() != null) {
                                    return true;
                                }
                            }
                        }
                    }

                }
            }
        }else{
            if(selectedDevie.getEtaPreference().getHoursPerDay()>0){
                return true;
            }
        }
        return  false;

    }

    /**
     * Whether the ETA row is visible depends on the device carrying an estimated arrival. The
     * actual arrival is shown only when present, and a missing one leaves the earlier text in
     * place.
     */
    private void showETA(Devices selectedDevice) {
        boolean display=getEtAPref(selectedDevice);
        if (selectedDevice.getExpectedTimeofArrival() != null && (selectedDevice.getExpectedTimeofArrival().getEstimated()) != null) {
            expectedETALayyout.setVisibility(View.VISIBLE);
            if (selectedDevice.getExpectedTimeofArrival().getEstimated() != null) {
                tvExpectedETA.setText("" + DateTimeUtils.getTimeForTrip(selectedDevice.getExpectedTimeofArrival().getEstimated()));
            }
            if (selectedDevice.getExpectedTimeofArrival().getActual() != null) {
                tvAucalETA.setText("" + DateTimeUtils.getTimeForTrip(selectedDevice.getExpectedTimeofArrival().getActual()));
            }
        } else {

            expectedETALayyout.setVisibility(View.GONE);
        }
    }

    /**
     * Scans four preference lists and stops each scan at its first match. The flags are only ever
     * set to true, so a missing or disabled preference leaves the default false. Each preference
     * here must have a non-null key.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesPhoneTracking();
            if (checkedPreferences.size() > 0) {

                for (int i = 0; i < checkedPreferences.size(); i++) {
                    Preferences pref = checkedPreferences.get(i);
                    // For example, a maximum parking time of 0 h 45 min sets minutePT to 45 and
                    // leaves hourPT at 0.
                    if (pref.getKey().equalsIgnoreCase("maximum_parking_time") && pref.getValueTime() != null) {
                        TimeValue timevalue = pref.getValueTime();
                        hourPT = timevalue.getHours();
                        minutePT = timevalue.getMinutes();
                        break;

                    }
                }

            }
        }

        if (PrivateExchange.getPreferencesBranches() != null) {
            ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesBranches();
            if (checkedPreferences.size() > 0) {

                for (int i = 0; i < checkedPreferences.size(); i++) {
                    Preferences pref = checkedPreferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        branchModule=true;
                        break;

                    }
                }

            }
        }

        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesGps();
            if (checkedPreferences.size() > 0) {

                for (int i = 0; i < checkedPreferences.size(); i++) {
                    Preferences pref = checkedPreferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        isGpsEnabled = true;
                        break;

                    }
                }

            }
        }

        if (PrivateExchange.getPreferencesDriverApp() != null) {
            ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesDriverApp();
            if (checkedPreferences.size() > 0) {

                for (int i = 0; i < checkedPreferences.size(); i++) {
                    Preferences pref = checkedPreferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        isDriverAppEnabled = true;
                        break;

                    }
                }

            }
        }
        // The phone-tracking list is scanned a second time, this time for its own "enabled" flag.
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> checkedPreferences = PrivateExchange.getPreferencesPhoneTracking();
            if (checkedPreferences.size() > 0) {

                for (int i = 0; i < checkedPreferences.size(); i++) {
                    Preferences pref = checkedPreferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        isPhoneTrackingEnabled = true;
                        break;

                    }
                }

            }
        }
    }

    /**
     * Phone-card version of showETA. When no estimate exists it hides both ETA rows.
     */
    private void showETAPhone(Devices selectedDevice) {
        if (selectedDevice.getExpectedTimeofArrival() != null && (selectedDevice.getExpectedTimeofArrival().getEstimated()) != null) {
            expectedETALayyoutPhone.setVisibility(View.VISIBLE);
            actualETALayoutPhone.setVisibility(View.VISIBLE);
            if (selectedDevice.getExpectedTimeofArrival().getEstimated() != null) {
                tvExpectedETAPhone.setText("" + DateTimeUtils.getTimeForTrip(selectedDevice.getExpectedTimeofArrival().getEstimated()));
            }
            if (selectedDevice.getExpectedTimeofArrival().getActual() != null) {
                tvActualETAPhone.setText("" + DateTimeUtils.getTimeForTrip(selectedDevice.getExpectedTimeofArrival().getActual()));
            }
        } else {
            expectedETALayyoutPhone.setVisibility(View.GONE);
            expectedETALayyout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the phone or driver detail card. Driver mode shows a status arrow that ignores the
     * inactive state, and other modes show the oval. Status is then derived from parking data, and
     * the card fields and the history button are filled in.
     */
    public void showPhoneDevice() {
        mClusterManager.clearItems();
        mClusterManager.cluster();
        mMap.clear();
        if (selectedDevice != null && selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getLocation() != null) {

            if (resource != 0) {
                if (mainMarker != null) {
                    mainMarker.remove();
                }
                // getMode is used without a null check, so the selected device must carry a mode.
                if (!selectedDevice.getMode().equals("driver")) {
                    resource = getResource("ic_oval");
                } else {
                    resource = getResource(getIconFromResources(selectedDevice, true));
                }

                mainMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(selectedDevice.getLatestLocation().getLocation().get(1), selectedDevice.getLatestLocation().getLocation().get(0)))
                        .icon(bitmapDescriptorFromVector(context, resource)));
            }
            if (selectedDevice.isInTrip()) {

                trip.setVisibility(View.VISIBLE);
            } else {
                trip.setVisibility(View.GONE);

            }

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedDevice.getLatestLocation().getLocation().get(1), selectedDevice.getLatestLocation().getLocation().get(0)), 14));
            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14), 2000, null);
            setLastLocationTimeUpdateForSim();
        } else {
            if (mainMarker != null) {
                mainMarker.remove();
            }
        }
        cv_phonetracking.setVisibility(View.VISIBLE);
        deviceHistoryLayout.setVisibility(View.GONE);
        tacking_main_layout.setVisibility(View.VISIBLE);
        tacking_device_list_layout.setVisibility(View.GONE);
        track_search_view.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        showETAPhone(selectedDevice);
        btn_statusSim.setTypeface(mediumTypeFace);
        tv_phoneNumber.setTypeface(mediumTypeFace);
        tv_locationSim.setTypeface(blackTypeFace);
        address1Sim.setTypeface(mediumTypeFace);

        if (selectedDevice != null) {
            String validNumber = "";
            try {
                validNumber = ValidationUtils.getRegistrationFormat(selectedDevice.getRegistrationPermitNumber());
                tv_registrationNumber.setText(validNumber);
            } catch (Exception e) {
                e.printStackTrace();
                tv_registrationNumber.setText(selectedDevice.getRegistrationPermitNumber());
            }

            StringBuffer sb = new StringBuffer();
            if (selectedDevice.getName() != null)
                sb.append(selectedDevice.getName());
            if (selectedDevice.getPhoneNumber() != null) {
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(selectedDevice.getPhoneNumber());
            }
            tv_phoneNumber.setText(sb.toString());

            if (selectedDevice.getTripId() != null) {
                btn_tripSim.setVisibility(View.VISIBLE);
            } else {
                btn_tripSim.setVisibility(View.INVISIBLE);

            }
            boolean parked = false;
            boolean moved = false;
            // Driver mode reads status from the latest-location object: a parking duration other
            // than 0 means parked, otherwise a moving string means moving, otherwise an inactive
            // string means inactive.
            if (selectedDevice.getMode().equalsIgnoreCase("driver")) {
                if (selectedDevice.getLatestLocationObject().getParkingObject() != null && selectedDevice.getLatestLocationObject().getParkingObject().getDuration() != 0L) {
                    parked = true;
                    btn_statusSim.setBackgroundResource(R.drawable.orange_background);
                    btn_statusSim.setText("Parked");
                } else if (selectedDevice.getLatestLocationObject().getMovingString() != null) {
                    moved = true;
                    btn_statusSim.setBackgroundResource(R.drawable.active_background);
                    btn_statusSim.setText("Moving");
                } else if (selectedDevice.getLatestLocationObject().getInactiveString() != null) {
                    btn_statusSim.setBackgroundResource(R.drawable.gray_background);
                    btn_statusSim.setText("InActive");
                } else {
                    btn_statusSim.setVisibility(View.VISIBLE);
                    linear_parking.setVisibility(View.VISIBLE);
                }
            } else {
                if (selectedDevice.getLatestLocation() != null) {
                    // For other modes, no parking object means moving. With both parking times
                    // set, the absolute gap is compared with the threshold: a 6000 s gap against a
                    // 1 h 30 min (5400 s) limit counts as parked. A parking object with only a
                    // created time counts as moving.
                    if (selectedDevice.getLatestLocation().getParkingObject() == null) {
                        moved = true;
                    } else if (selectedDevice.getLatestLocation().getParkingObject().getModified() != null && selectedDevice.getLatestLocation().getParkingObject().getCreated() != null) {
                        long diff = DateTimeUtils.getDifferenceInSeconds(selectedDevice.getLatestLocation().getParkingObject().getModified(), selectedDevice.getLatestLocation().getParkingObject().getCreated());

                        diff = Math.abs(diff);

                        long seconds = 0;
                        seconds = hourPT > 0 ? (hourPT * 60 * 60) + seconds : seconds;
                        seconds = minutePT > 0 ? (minutePT * 60) + seconds : seconds;

                        if (diff > seconds) {
                            parked = true;
                        } else {
                            moved = true;
                        }
                    } else if (selectedDevice.getLatestLocation().getParkingObject().getModified() == null && selectedDevice.getLatestLocation().getParkingObject().getCreated() != null) {
                        moved = true;
                    }
                }
            }


            btn_statusSim.setVisibility(View.VISIBLE);
            // parked and moved are never both true. When both are false, the status button is
            // hidden except in driver mode.
            if (parked && !moved) {
                btn_statusSim.setBackgroundResource(R.drawable.orange_background);
                btn_statusSim.setText("Parked");

                String time = null;
                // The parked-since time uses the parking object's created time when present and
                // the location's created time otherwise. getLatestLocationObject must be non-null
                // for this branch.
                if (selectedDevice.getLatestLocationObject().getCreated() != null) {
                    time = selectedDevice.getLatestLocationObject().getCreated();
                    if (selectedDevice.getLatestLocationObject() != null && selectedDevice.getLatestLocationObject().getParkingObject() != null && selectedDevice.getLatestLocationObject().getParkingObject().getCreated() != null) {
                        time = selectedDevice.getLatestLocationObject().getParkingObject().getCreated();
                    }
                    if (time != null && !time.equalsIgnoreCase("")) {
                        try {
                            String parkedSnce = ValidationUtils.getLastTime(time, true);
                            tv_parkingTime.setText(parkedSnce);
                            linear_parking.setVisibility(View.VISIBLE);
                            tv_averageParkLabel.setText("Parked Since");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    tv_parkingTime.setText("");
                    linear_parking.setVisibility(View.GONE);
                }
            } else if (!parked && moved) {
                btn_statusSim.setBackgroundResource(R.drawable.active_background);
                btn_statusSim.setText("Moving");
                if (selectedDevice.getAverageSpeed() != null) {
                    if (!selectedDevice.getAverageSpeed().equalsIgnoreCase("")) {

                        // An average speed of "0" or "0.0" hides the row, just as an empty or
                        // missing value does.
                        if (!selectedDevice.getAverageSpeed().equalsIgnoreCase("0") && !selectedDevice.getAverageSpeed().equalsIgnoreCase("0.0")) {
                            tv_parkingTime.setText(selectedDevice.getAverageSpeed());
                            tv_averageParkLabel.setText("Avg.Speed km/h");
                            linear_parking.setVisibility(View.VISIBLE);
                        } else {
                            tv_parkingTime.setText("");
                            linear_parking.setVisibility(View.GONE);
                        }

                    } else {
                        tv_parkingTime.setText("");
                        linear_parking.setVisibility(View.GONE);
                    }

                } else {
                    tv_parkingTime.setText("");
                    linear_parking.setVisibility(View.GONE);
                }


            } else {
                btn_statusSim.setVisibility(View.GONE);
                if(selectedDevice.getMode().equalsIgnoreCase("driver")){
                    btn_statusSim.setVisibility(View.VISIBLE);
                }
            }
            String address = "";
            if (selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getLocationInfo() != null) {
                if (selectedDevice.getLatestLocation().getLocationInfo().getAdmin2Name() != null) {
                    address = selectedDevice.getLatestLocation().getLocationInfo().getAdmin2Name();
                }
                if (selectedDevice.getLatestLocation().getLocationInfo().getAdmin1Name() != null) {
                    address = ValidationUtils.statesData(selectedDevice.getLatestLocation().getLocationInfo().getAdmin1Name());
                }

                if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                    String address3 = formAddress(selectedDevice.getLatestLocation().getLocationInfo());
                    tv_locationSim.setText(address3);
                    linear_show_history_layout.setVisibility(View.VISIBLE);
                } else {
                    // Without location info, the consent state is shown in the location line
                    // instead.
                    if (selectedDevice.getConsent() != null) {
                        setStatus(selectedDevice.getConsent());
                    }
                }
            } else {
                if (selectedDevice.getConsent() != null) {
                    setStatus(selectedDevice.getConsent());
                }
                address1Sim.setText("No Location yet");
            }

            if (selectedDevice.getTotalDistance() != null && !selectedDevice.getTotalDistance().equalsIgnoreCase("")) {
                // The total distance is stored in metres as a string, so "12500" is shown as 12.5
                // after stripZeros.
                double distance = Double.parseDouble(selectedDevice.getTotalDistance()) / 1000;
                tv_speed_timeSim.setText(currencyShortener.stripZeros(distance));
            }
            linear_show_history_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivateExchange.getmInstance().logCustom("Tracking Fragment: View History");
                    // Driver trips open DriverHistory with the whole serialized device. Phone
                    // trips open PhoneTrackingHistory only when both a trip id and a phone number
                    // exist, and otherwise the tap does nothing.
                    if (selectedDevice.getMode().equalsIgnoreCase("driver")) {
                        Intent driverhistoryIntent = new Intent(context, DriverHistory.class);
                        Bundle b = new Bundle();
                        b.putSerializable("device", selectedDevice);
                        driverhistoryIntent.putExtra("bundle", b);
                        startActivity(driverhistoryIntent);
                    } else {
                        if (selectedDevice.getTripId() != null && selectedDevice.getPhoneNumber() != null) {
                            Intent phonehistoryIntent = new Intent(context, PhoneTrackingHistory.class);
                            Bundle b1 = new Bundle();
                            b1.putString("tripId", selectedDevice.getTripId());
                            b1.putString("phoneNumber", selectedDevice.getPhoneNumber());
                            if (selectedDevice.getLocationFrom() != null) {
                                b1.putSerializable("from", selectedDevice.getLocationFrom());
                            }
                            if (selectedDevice.getLocationTo() != null) {
                                b1.putSerializable("to", selectedDevice.getLocationTo());
                            }
                            if (selectedDevice.getDropAddress() != null) {
                                b1.putString("drop", selectedDevice.getDropAddress());
                            }
                            if (selectedDevice.getPickUpAddress() != null) {
                                b1.putString("source", selectedDevice.getPickUpAddress());
                            }
                            if (selectedDevice.getPhoneSources() != null) {
                                b1.putSerializable("phonesource", selectedDevice.getPhoneSources());
                            }

                            phonehistoryIntent.putExtras(b1);
                            startActivity(phonehistoryIntent);
                        }

                    }
                }
            });
        }
    }

    /**
     * Turns a consent value into display text. Any value other than Pending, Denied or Process
     * Initiated is shown as "Consent Given", and a null status leaves the text unchanged.
     */
    private void setStatus(String status) {
        String statusString = null;
        if (status != null) {
            if (status.equalsIgnoreCase("Pending")) {
                statusString = "Status: User has not provided the consent yet";
            } else if (status.equalsIgnoreCase("Denied")) {
                statusString = "Status: Consent Denied";
            } else if (status.equalsIgnoreCase("Process Initiated")) {
                statusString = "Status: " + status;
            } else {
                statusString = "Status: Consent Given";
            }
            if (statusString != null) {
                tv_locationSim.setText(statusString);
            }
        }
    }

    /**
     * Refreshes the phone card text for live events without touching the map, the camera or the
     * timers. It always applies the non-driver parking rule from showPhoneDevice.
     */
    private void updateSimTrackingCard() {
        if (selectedDevice != null) {
            String validNumber = "";
            try {
                validNumber = ValidationUtils.getRegistrationFormat(selectedDevice.getRegistrationPermitNumber());
                tv_registrationNumber.setText(validNumber);
            } catch (Exception e) {
                e.printStackTrace();
                tv_registrationNumber.setText(selectedDevice.getRegistrationPermitNumber());
            }

            StringBuffer sb = new StringBuffer();
            if (selectedDevice.getName() != null)
                sb.append(selectedDevice.getName());
            if (selectedDevice.getPhoneNumber() != null) {
                if (sb.length() > 0)
                    sb.append("\n");
                sb.append(selectedDevice.getPhoneNumber());
            }
            tv_phoneNumber.setText(sb.toString());

            if (selectedDevice.getTripId() != null) {
                btn_tripSim.setVisibility(View.VISIBLE);
            } else {
                btn_tripSim.setVisibility(View.INVISIBLE);

            }
            boolean parked = false;
            boolean moved = false;
            if (selectedDevice.getLatestLocation() != null) {
                if (selectedDevice.getLatestLocation().getParkingObject() == null) {
                    moved = true;
                } else if (selectedDevice.getLatestLocation().getParkingObject().getModified() != null && selectedDevice.getLatestLocation().getParkingObject().getCreated() != null) {
                    long diff = DateTimeUtils.getDifferenceInSeconds(selectedDevice.getLatestLocation().getParkingObject().getModified(), selectedDevice.getLatestLocation().getParkingObject().getCreated());

                    diff = Math.abs(diff);

                    long seconds = 0;
                    seconds = hourPT > 0 ? (hourPT * 60 * 60) + seconds : seconds;
                    seconds = minutePT > 0 ? (minutePT * 60) + seconds : seconds;

                    if (diff > seconds) {
                        parked = true;
                    } else {
                        moved = true;
                    }
                } else if (selectedDevice.getLatestLocation().getParkingObject().getModified() == null && selectedDevice.getLatestLocation().getParkingObject().getCreated() != null) {
                    moved = true;
                }
            }


            btn_statusSim.setVisibility(View.VISIBLE);
            if (parked && !moved) {
                btn_statusSim.setBackgroundResource(R.drawable.orange_background);
                btn_statusSim.setText("Parked");

                String time = null;
                if (selectedDevice.getLatestLocationObject().getCreated() != null) {
                    time = selectedDevice.getLatestLocationObject().getCreated();
                    if (selectedDevice.getLatestLocationObject() != null && selectedDevice.getLatestLocationObject().getParkingObject() != null && selectedDevice.getLatestLocationObject().getParkingObject().getCreated() != null) {
                        time = selectedDevice.getLatestLocationObject().getParkingObject().getCreated();
                    }
                    if (time != null && !time.equalsIgnoreCase("")) {
                        try {
                            String parkedSnce = ValidationUtils.getLastTime(time, true);
                            tv_parkingTime.setText(parkedSnce);
                            linear_parking.setVisibility(View.VISIBLE);
                            tv_averageParkLabel.setText("Parked Since");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    tv_parkingTime.setText("");
                    linear_parking.setVisibility(View.GONE);
                }
            } else if (!parked && moved) {
                btn_statusSim.setBackgroundResource(R.drawable.active_background);
                btn_statusSim.setText("Moving");
                if (selectedDevice.getAverageSpeed() != null) {
                    if (!selectedDevice.getAverageSpeed().equalsIgnoreCase("")) {

                        if (!selectedDevice.getAverageSpeed().equalsIgnoreCase("0") && !selectedDevice.getAverageSpeed().equalsIgnoreCase("0.0")) {
                            tv_parkingTime.setText(selectedDevice.getAverageSpeed());
                            tv_averageParkLabel.setText("Avg.Speed km/h");
                            linear_parking.setVisibility(View.VISIBLE);
                        } else {
                            tv_parkingTime.setText("");
                            linear_parking.setVisibility(View.GONE);
                        }

                    } else {
                        tv_parkingTime.setText("");
                        linear_parking.setVisibility(View.GONE);
                    }

                } else {
                    tv_parkingTime.setText("");
                    linear_parking.setVisibility(View.GONE);
                }


            } else {
                // Status is hidden when the parking data gives neither parked nor moving; unlike
                // showPhoneDevice, driver mode gets no exception here.
                btn_statusSim.setVisibility(View.GONE);
            }
            String address = "";
            if (selectedDevice.getLatestLocation() != null && selectedDevice.getLatestLocation().getLocationInfo() != null) {
                address = formAddress(selectedDevice.getLatestLocation().getLocationInfo());

                if (address != null && address.length() > 1) {
                    address1Sim.setText(address);
                } else {
                    address1Sim.setText("No Location yet");
                }

                if (selectedDevice.getLatestLocation().getLocationInfo() != null) {
                    String address3 = formAddress(selectedDevice.getLatestLocation().getLocationInfo());
                    tv_locationSim.setText(address3);
                    linear_show_history_layout.setVisibility(View.VISIBLE);
                } else if (selectedDevice.getConsent() != null) {
                    setStatus(selectedDevice.getConsent());
                }
            } else if (selectedDevice.getConsent() != null) {
                setStatus(selectedDevice.getConsent());
            } else {
                address1Sim.setText("No Location yet");
            }

            if (selectedDevice.getTotalDistance() != null && !selectedDevice.getTotalDistance().equalsIgnoreCase("")) {
                double distance = Double.parseDouble(selectedDevice.getTotalDistance()) / 1000;
                tv_speed_timeSim.setText(currencyShortener.stripZeros(distance));
            }
        }


    }

    /**
     * Joins name, district, state name (via statesData) and zip code with ", ". A separator is
     * added only when the text so far is longer than one character, so a one-letter name "X"
     * followed by district "Y" gives "XY". A null locationInfo gives "".
     */
    private String formAddress(LocationInfo locationInfo) {
        StringBuffer sb = new StringBuffer();
        if (locationInfo != null) {
            if (locationInfo.getName() != null) {
                sb.append(locationInfo.getName());
            }
            if (locationInfo.getAdmin2Name() != null) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(locationInfo.getAdmin2Name());
            }
            if (locationInfo.getAdmin1Name() != null) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(ValidationUtils.statesData(locationInfo.getAdmin1Name()));
            }
            if (locationInfo.getZipCode() != null) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(locationInfo.getZipCode());
            }
        }
        return sb.toString();
    }

    /**
     * Replaces any running refresher with one that rewrites the last-seen text right away and then
     * every 10,000 ms. The task runs on the Timer thread, hops to the UI thread, and skips the
     * update once the fragment is detached.
     */
    private void setLastLocationTimeUpdate() {
        if (timerTaskforLastLocatio != null) {
            timerTaskforLastLocatio.cancel();
        }
        timerTaskforLastLocatio = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (selectedDevice != null) {
                                    if (selectedDevice.getLatestLocation() != null) {
                                        String lastInfo = ValidationUtils.getLastTime(selectedDevice.getLatestLocation().getCreated(), true);
                                        last_location_info.setText(lastInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        // The old Timer is cancelled as well as the old task, so its thread ends and only the new
        // one keeps running.
        if (timerLastLocation != null) {
            timerLastLocation.cancel();
            timerLastLocation = null;
        }
        timerLastLocation = new Timer();
        timerLastLocation.schedule(timerTaskforLastLocatio, 0, 10000);        // create timer
    }

    /**
     * Same schedule as setLastLocationTimeUpdate, but it writes into the phone card's
     * tv_odometerSim. Since both share the timer fields, opening either card stops the other
     * card's refresher.
     */
    private void setLastLocationTimeUpdateForSim() {
        if (timerTaskforLastLocatio != null) {
            timerTaskforLastLocatio.cancel();
        }
        timerTaskforLastLocatio = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (selectedDevice != null) {
                                    if (selectedDevice.getLatestLocation() != null) {
                                        String lastInfo = ValidationUtils.getLastTime(selectedDevice.getLatestLocation().getCreated(), true);
                                        tv_odometerSim.setText(lastInfo);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        if (timerLastLocation != null) {
            timerLastLocation.cancel();
            timerLastLocation = null;
        }
        timerLastLocation = new Timer();
        timerLastLocation.schedule(timerTaskforLastLocatio, 0, 10000);        // create timer
    }


    @Override
    public void deviceGroupsSuccess() {

    }

    /**
     * All helper failure callbacks pass the status code and message to NetworkErrorHandler, which
     * reports them using the context.
     */
    @Override
    public void deviceGroupsFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }


    /**
     * Splits devices into active, parked and inactive groups, where phone mode always counts as
     * active. It then rebuilds the full map in that order and resets the shown map to the complete
     * set before redrawing the list and, if ready, the map.
     */
    @Override
    public void deviceTypeSuccess(ArrayList<Devices> deviceTypeList) {

        ArrayList<Devices> activeDevices = new ArrayList<>();
        ArrayList<Devices> parkedDevices = new ArrayList<>();
        inActiveArrayList.clear();
        for (Devices devices : deviceTypeList) {
            // A null mode is treated as a non-phone device, so it can land in the parked or
            // inactive group.
            if (!devices.isMoving() && (devices.getMode() == null || !devices.getMode().equalsIgnoreCase("phone"))) {
                if (devices.isParked()) {
                    parkedDevices.add(devices);
                } else {
                    inActiveArrayList.add(devices);
                }
            } else {
                activeDevices.add(devices);
            }
        }

        devicesHashMap.clear();
        for (Devices device : activeDevices) {
            // Active devices are read without a null check on the mode. A gps device must also
            // have a device id to provide its IMEI key.
            if (device.getMode().equalsIgnoreCase("gps")) {
                devicesHashMap.put(device.getDeviceId().getImei(), device);
            } else {
                devicesHashMap.put(device.getTripId(), device);
            }
        }
        // If a key repeats, the later put replaces the value, but LinkedHashMap keeps the key at
        // its first position.
        for (Devices device : parkedDevices) {
            if (device.getMode() != null && device.getMode().equalsIgnoreCase("gps")) {
                devicesHashMap.put(device.getDeviceId().getImei(), device);
            } else {
                devicesHashMap.put(device.getTripId(), device);
            }
        }

        for (Devices device : inActiveArrayList) {
            if (device.getMode() != null && device.getMode().equalsIgnoreCase("gps") && device.getDeviceId() != null) {
                devicesHashMap.put(device.getDeviceId().getImei(), device);
            } else {
                devicesHashMap.put(device.getTripId(), device);
            }
        }

        devicesHashMapList.clear();
        devicesHashMapList.putAll(devicesHashMap);
        deviceListAdapter.notifyDataSetChanged();
        if (mMap != null) {
            setMap();
        }
    }

    @Override
    public void deviceTypeFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geofenceList) {

    }

    @Override
    public void geofenceFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    @Override
    public void getDeviceHistory(ArrayList<DeviceLastLocation> locationHistory, ArrayList<PolylinesList> polylinesList, DeviceHistoryModel deviceHistoryModel) {

    }

    @Override
    public void onDeviceHistoryFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    @Override
    public void onDeviceSuccess(Trip trip) {

    }


    @Override
    public void onDeviceSuccess(Devices devices) {
        // Keeps the ETA and mode of the current selection on the freshly fetched device. Through
        // clickItem that selection is the same device, because clickItem sets selectedDevice
        // before the fetch.
        if(selectedDevice != null && selectedDevice.getExpectedTimeofArrival()!=null){
            devices.setExpectedTimeofArrival(selectedDevice.getExpectedTimeofArrival());
        }
        if(selectedDevice != null && selectedDevice.getMode()!=null){
            devices.setMode(selectedDevice.getMode());
        }
        selectedDevice = devices;

        deviceShowing();
    }

    @Override
    public void changeDeviceNameSuccess(Devices device, String updatedName) {
        PrivateExchange.getmInstance().logCustom("TrackingFragment: Device name changed successfully");
        // Entries are matched by IMEI, so only gps devices get the new name in the list, the
        // header and selectedDevice. The adapter is refreshed in every case.
        if (devicesHashMapList.containsKey(device.getDeviceId().getImei())) {
            Devices updatedDevice = devicesHashMapList.get(device.getDeviceId().getImei());
            updatedDevice.setName(updatedName);
            devicesHashMapList.put(device.getDeviceId().getImei(), updatedDevice);
            deviceName.setText(updatedName);
            selectedDevice.setName(updatedName);
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeDeviceNameFailure(int statusCode, String message) {
        PrivateExchange.getmInstance().logCustom("Driver name changed failure");
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    @Override
    public void onDeviceFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    @Override
    public void onDeviceDeviceClickMetricsFailure(int statusCode, String message) {

    }

    @Override
    public void onDeviceClickMetricsSuccess(JSONObject jsonObject) {
        try {

            // totalMts takes precedence over distanceTravelled. The kilometres are truncated to an
            // integer, so 1234.9 is shown as "1234".
            if (jsonObject.has("totalMts")) {
                double kms = ValidationUtils.getKms(jsonObject.getString("totalMts"));
                ododmeter_text.setText((int) kms + "");
            } else if (jsonObject.has("distanceTravelled")) {
                double kms = ValidationUtils.getKms(jsonObject.getString("distanceTravelled"));
                ododmeter_text.setText((int) kms + "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeviceMetricsFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, context);
    }

    /**
     * Fills the statistics panel and then requests history. When from or to is still unset, it
     * first sets a range running from one day ago to now.
     */
    @Override
    public void onDeviceMetricsSuccess(JSONObject jsonObject) {
        if (selectedDevice != null) {
            try {
                if (jsonObject.has("movingDuration")) {
                    long runningTime = jsonObject.getLong("movingDuration");
                    tv_running_time.setText("" + ValidationUtils.shortenTimeWithText(runningTime));
                }

                if (jsonObject.has("parkedDuration")) {
                    long parkedTime = jsonObject.getLong("parkedDuration");
                    tv_parked_time.setText("" + ValidationUtils.shortenTimeWithText(parkedTime));
                }

                if (jsonObject.has("inactiveDuration")) {
                    long inActiveTime = jsonObject.getLong("inactiveDuration");
                    tv_inactive_time.setText("" + ValidationUtils.shortenTimeWithText(inActiveTime));
                }

                if (jsonObject.has("totalMts")) {
                    // getLong and the division by 1000 are both integer operations, so 12999 m
                    // gives 12 before rounding.
                    long distCoverd = Math.round(jsonObject.getLong("totalMts") / 1000);
                    tv_distance_coverd.setText("" + currencyShortener.shorten(distCoverd));
                }

                if (jsonObject.has("avgSpeed")) {
                    long avgSpeed = Math.round(jsonObject.getDouble("avgSpeed"));
                    tv_average_speed.setText("" + currencyShortener.shorten(avgSpeed));
                }

                if (jsonObject.has("maxSpeed")) {
                    long maxSpeed = Math.round(jsonObject.getDouble("maxSpeed"));
                    tv_maximum_speed.setText("" + currencyShortener.shorten(maxSpeed));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (selectedDevice == null) {
            return;
        }
        if (from.length() > 2 && to.length() > 2) {
            new MapsDevicesHelper(this, context).onDeviceHistory(selectedDevice.get_id(), from, to);
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            Date today = c.getTime();
            to = String.valueOf((new Date()).getTime());

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.DATE, -1);
            from = String.valueOf(cal.getTimeInMillis());
            new MapsDevicesHelper(this, context).onDeviceHistory(selectedDevice.get_id(), from, to);


        }
    }

    /**
     * Subscribing here as well as in onStart keeps event delivery working after onPause has
     * unsubscribed. Live updates restart on every resume and stop in onStop.
     */
    @Override
    public void onResume() {
        subscribe();
        if (trackingLive == null) {
            trackingLive = new TrackingLive(context);
        }
        trackingLive.startLive();
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards the lifecycle call to the child map fragment.
        mMapFragment.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapFragment.onLowMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when opening BranchListActivity in onClick, and the result
        // must also use 1000. A branch with a non-empty name becomes the filter, and the list is
        // filtered again.
        if(requestCode==1000 && resultCode==1000 && data!=null){
            Bundle bundle= data.getExtras();
            if(bundle.containsKey("branch")) {
                Branch selected = bundle.getParcelable("branch");
                if (selected != null && selected.getName() != null && !selected.getName().equals("")) {
                    tv_branch.setText(selected.getName());
                    setStatusColor(linear_branch,tv_branch,true);
                    branchSelected=selected;
                    filterListByBranch();
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The context is stored before super.onAttach, so it is available as soon as attachment
        // starts.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Runs on the main thread. The event is matched first by IMEI against gps entries and then by
     * trip id. The cached device takes the new location, and the selected device's marker is
     * animated only for moving updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleUpdateEvent(VehicleUpdateEvent event) {
        Log.e("live", "triggered");
        String devicelocation = new Gson().toJson(event.deviceLastLocation);
        if (devicesHashMapList.containsKey(event.deviceLastLocation.getImei())) {
            LatestLocationId deviceLastLocation = event.deviceLastLocation;
            Devices cachedDevice = devicesHashMapList.get(event.deviceLastLocation.getImei());
            // An IMEI event is ignored unless the cached device already has a latest location with
            // a created time, because the animation needs the old point and the old time.
            if (cachedDevice != null && cachedDevice.getLatestLocation()!=null && cachedDevice.getLatestLocation().getCreated() != null) {
                if(deviceLastLocation.getConsent()!=null){
                    cachedDevice.setConsent(deviceLastLocation.getConsent());
                }
                // Moving update for the device shown in the details card
                if (this.selectedDevice != null) {
                    if (this.selectedDevice.getImei() != null && this.selectedDevice.getImei().equals(cachedDevice.getImei())) {

                        if (deviceLastLocation.getMovingObJect() != null || deviceLastLocation.getMovingDuration() != null) {
                            if (deviceLastLocation.getParkingObject() == null) {

                                // The old position and time are copied onto the event object so
                                // that updateMarkerForSelectedDevice can interpolate from the
                                // previous fix to the new one.
                                deviceLastLocation.setOldLocation(cachedDevice.getLatestLocation().getLocation());
                                deviceLastLocation.setOldCreated(cachedDevice.getLatestLocation().getCreated());
                                if (deviceLastLocation.getParkingObject() != null) {
                                    this.selectedDevice.setParkingObject(deviceLastLocation.getParkingObject());
                                }
                                this.selectedDevice.setLatestLocation(deviceLastLocation);
                                this.selectedDevice.setMode(deviceLastLocation.getMode());
                                updateMarkerForSelectedDevice();
                            }
                        }
                    }
                }

                //Updating the details of map
                cachedDevice.setLatestLocation(deviceLastLocation);
                if (cachedDevice.getLatestLocation() == null) {
                    cachedDevice.setNoData(true);
                } else if (cachedDevice.isOnlineStatus()) {
                    cachedDevice.getLatestLocation().setOnlineStatus(true);
                } else {
                    cachedDevice.getLatestLocation().setOnlineStatus(false);

                }

                // Writing back under the IMEI and then pointing selectedDevice at the cached
                // object makes the card and the list share one instance.
                devicesHashMapList.put(cachedDevice.getImei(), cachedDevice);

                if (this.selectedDevice != null && this.selectedDevice.getImei() != null) {
                    if (this.selectedDevice.getImei().equalsIgnoreCase(cachedDevice.getImei())) {
                        this.selectedDevice = cachedDevice;
                    }
                }
                deviceListAdapter.notifyDataSetChanged();

            }
        } else if (devicesHashMapList.containsKey(event.deviceLastLocation.getTripId())) {
            // Trip updates also carry total distance, name and phone number. Each of these is
            // copied only when the event provides it.
            LatestLocationId deviceLastLocation = event.deviceLastLocation;
            Devices cachedDevice = devicesHashMapList.get(event.deviceLastLocation.getTripId());
            if (cachedDevice != null) {
                cachedDevice.setLatestLocation(deviceLastLocation);
                if (deviceLastLocation.getTotalDistance() != null) {
                    cachedDevice.setTotalDistance(deviceLastLocation.getTotalDistance());
                }
                if(event.getName()!=null){
                    cachedDevice.setName(event.getName());
                }
                if(event.getNumber()!=null){
                    cachedDevice.setPhoneNumber(event.getNumber());
                }
                if (cachedDevice.getLatestLocation() != null && cachedDevice.getLatestLocation().getCreated() != null) {
                    // Update for the device shown in the details card
                    if (this.selectedDevice != null) {
                        // The selected device is matched by registration number and trip id, and
                        // both must be non-null on selectedDevice for these calls.
                        if (this.selectedDevice.getRegistrationPermitNumber().equalsIgnoreCase(cachedDevice.getRegistrationPermitNumber())) {
                            if (this.selectedDevice.getTripId().equals(cachedDevice.getTripId())) {

                                    deviceLastLocation.setOldLocation(cachedDevice.getLatestLocation().getLocation());
                                    deviceLastLocation.setOldCreated(cachedDevice.getLatestLocation().getCreated());

                                    if (deviceLastLocation.getParkingObject() != null) {
                                        this.selectedDevice.setParkingObject(deviceLastLocation.getParkingObject());
                                    }
                                    this.selectedDevice.setLatestLocation(deviceLastLocation);
                                    this.selectedDevice.setMode(deviceLastLocation.getMode());
                                    updateMarkerForSelectedDevice();
                            }
                        }
                    }
                    //Updating the details of map
                    if (cachedDevice.getLatestLocation() == null) {
                        cachedDevice.setNoData(true);
                    } else if (cachedDevice.isOnlineStatus()) {
                        cachedDevice.getLatestLocation().setOnlineStatus(true);
                    } else {
                        cachedDevice.getLatestLocation().setOnlineStatus(false);

                    }
                }
                else {
                    // With no created time, only the consent value is copied from the new location
                    // to the device.
                    if (cachedDevice.getLatestLocation() != null && cachedDevice.getLatestLocation().getConsent() != null) {
                        cachedDevice.setConsent(cachedDevice.getLatestLocation().getConsent());
                    }
                }
                devicesHashMapList.put(cachedDevice.getTripId(), cachedDevice);
                if (this.selectedDevice != null) {
                    // When the event is for the selected trip, only the card text is refreshed,
                    // through updateSimTrackingCard.
                    if (this.selectedDevice.getTripId().equalsIgnoreCase(cachedDevice.getTripId())) {
                        this.selectedDevice = cachedDevice;
                        updateSimTrackingCard();
                    }
                }
                deviceListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the cached device by the event uid and handles it like the IMEI path of
     * onVehicleUpdateEvent. The difference is that the mode comes from the event and the entry is
     * written back under the device's trip id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSimTrackingEvent(SimTrackingEvent event) {
        if (event != null) {
            if(event.getUid()!=null) {
                if ((devicesHashMapList.containsKey(event.getUid()))) {
                    LatestLocationId deviceLastLocation = event.deviceLastLocation;
                    Devices cachedDevice = devicesHashMapList.get(event.getUid());
                    if (cachedDevice != null && cachedDevice.getLatestLocation() != null && cachedDevice.getLatestLocation().getCreated() != null) {
                        // Moving update for the device shown in the details card
                        if (this.selectedDevice != null) {
                            // selectedDevice must have a registration number here, because equals
                            // is called on it directly.
                            if (this.selectedDevice.getRegistrationPermitNumber().equals(cachedDevice.getRegistrationPermitNumber())) {

                                if (deviceLastLocation.getMovingObJect() != null || deviceLastLocation.getMovingDuration() != null) {
                                    if (deviceLastLocation.getParkingObject() == null) {

                                        deviceLastLocation.setOldLocation(cachedDevice.getLatestLocation().getLocation());
                                        deviceLastLocation.setOldCreated(cachedDevice.getLatestLocation().getCreated());

                                        if (deviceLastLocation.getParkingObject() != null) {
                                            this.selectedDevice.setParkingObject(deviceLastLocation.getParkingObject());
                                        }
                                        this.selectedDevice.setLatestLocation(deviceLastLocation);
                                        this.selectedDevice.setMode(event.getMode());
                                        updateMarkerForSelectedDevice();
                                    }
                                }
                            }
                        }

                        //Updating the details of map
                        cachedDevice.setLatestLocation(deviceLastLocation);
                        if (cachedDevice.getLatestLocation() == null) {
                            cachedDevice.setNoData(true);
                        } else if (cachedDevice.isOnlineStatus()) {
                            cachedDevice.getLatestLocation().setOnlineStatus(true);
                        } else {
                            cachedDevice.getLatestLocation().setOnlineStatus(false);

                        }

                        devicesHashMapList.put(cachedDevice.getTripId(), cachedDevice);

                        if (this.selectedDevice != null) {
                            if (this.selectedDevice.getImei().equalsIgnoreCase(cachedDevice.getImei())) {
                                this.selectedDevice = cachedDevice;
                            }
                        }
                        deviceListAdapter.notifyDataSetChanged();

                    }
                }
            }
        }
    }

    /**
     * Creates mainMarker if it is missing and refreshes the card text for the new location. It
     * then animates the marker from the old fix to the new one, or jumps there when distance
     * travelled is 0 or less.
     */
    private void updateMarkerForSelectedDevice() {
        PrivateExchange.getmInstance().logCustom("TrackingFragment: Marker Updated");
        if (mainMarker == null) {
            if (!selectedDevice.getMode().equalsIgnoreCase("gps") && !selectedDevice.getMode().equalsIgnoreCase("driver")) {
                resource = getResource("ic_oval");
            } else {
                resource = getResource(getIconFromResources(selectedDevice, false));
            }
            mainMarker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(selectedDevice.getLatestLocation().getLocation().get(1), selectedDevice.getLatestLocation().getLocation().get(0)))
                    .icon(bitmapDescriptorFromVector(context, resource)));
        }
        LatestLocationId object = selectedDevice.getLatestLocation();
        String address = "";
        LatLng mLatLng = new LatLng(object.getLocation().get(1), object.getLocation().get(0));


        // gps and driver modes update the GPS card fields, and every other mode refreshes the
        // phone card.
        if (selectedDevice.getMode().equalsIgnoreCase("gps") || selectedDevice.getMode().equalsIgnoreCase("driver")) {

            if (object != null) {
                if (object.getLocationInfo() != null) {
                    if (object.getLocationInfo().getAdmin2Name() != null) {
                        address = "" + object.getLocationInfo().getAdmin2Name();
                    }
                    if (object.getLocationInfo().getAdmin1Name() != null) {
                        address = address + ", " + ValidationUtils.statesData(object.getLocationInfo().getAdmin1Name());
                    }
                    if (address.length() > 1) {
                        address1.setText(address);
                    } else {
                        address1.setText("No Location yet");
                    }
                }

                String name = null;
                if (object.getLocationInfo() != null) {
                    if (object.getLocationInfo().getName() != null) {
                        name = object.getLocationInfo().getName();
                    }
                }
                if (name != null) {
                    admin_name.setText(object.getLocationInfo().getName());

                }

            }
            tv_speed_time.setText("" + selectedDevice.getLatestLocation().getSpeed() + " km/h");

        } else {
            updateSimTrackingCard();
        }

        if (mainMarker != null) {

            String lastCrtTime = object.getCreated();
            String oldLastCrtTime = object.getOldCreated();


            // Both timestamps are parsed with the same pattern in the device's default time zone.
            // Since only their difference is used, the zone cancels out except across a clock
            // change.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            Date date = null;
            Date date1 = null;
            try {
                date = input.parse(lastCrtTime);
                date1 = input.parse(oldLastCrtTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If either timestamp fails to parse, diff stays 0 and plotCount becomes 1, so the
            // marker moves in a single step.
            long diff = 0;
            if (date != null && date1 != null) {
                diff = ValidationUtils.timeDifference(date, date1);
            }


            double plotCount = 0;

            plotCount = Math.ceil(diff * speedDiffrence / speed);

            if (plotCount <= 0) {
                plotCount = 1;
            }

            if (object.getDistanceTravelled() <= 0) {
                mainMarker.setPosition(mLatLng);
            } else {
                ArrayList<Double> oldLatLng = object.getOldLocation();
                double dtravelled = object.getDistanceTravelled();
                Map<String, Double> diffs = new HashMap<>();
                // Per-step offsets are the total change divided by plotCount. A latitude going
                // from 10.0 to 10.002 over 20 steps moves 0.0001 per step.
                diffs.put("latitude", (object.getLocation().get(1) - object.getOldLocation().get(1)) / plotCount);
                diffs.put("longitude", (object.getLocation().get(0) - object.getOldLocation().get(0)) / plotCount);
                moveMarker(selectedDevice, oldLatLng, diffs, 0, plotCount, dtravelled, speed);
            }

            // After the move starts, the camera pans to the new point only if that point is
            // outside the visible region.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(mLatLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
            }

        } else {

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 5.5f));

        }
    }

    @Override
    public void onStart() {
        subscribe();
        super.onStart();
    }

    /**
     * Stops the live poll and the live feed and drops the event subscription. onStart and onResume
     * bring them back.
     */
    @Override
    public void onStop() {
        stopHandler();
        unsubscribe();
        if (trackingLive != null) {
            trackingLive.stopLive();
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();

    }

    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException ignored) {
        }
    }

    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException ignored) {
        }
    }


    /**
     * Reacts to the bottom-sheet option. Checking it removes the inactive devices from the shown
     * map; unchecking it puts them back, and since they were removed they are appended at the end
     * of the map's order. No other filter is reapplied here.
     */
    @Override
    public void onFilterSelected(boolean checked, int pos) {
        filterArrayList.get(pos).setSelected(checked);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (checked) {
            for (Devices device : inActiveArrayList) {
                if (device.getMode().equalsIgnoreCase("gps")) {
                    devicesHashMapList.remove(device.getImei());
                } else {
                    devicesHashMapList.remove(device.getTripId());
                }

            }
        } else {
            for (Devices device : inActiveArrayList) {
                if (device.getMode().equalsIgnoreCase("gps")) {
                    devicesHashMapList.put(device.getImei(), device);
                } else {
                    devicesHashMapList.put(device.getTripId(), device);
                }
            }
        }

        deviceListAdapter.notifyDataSetChanged();

    }

    /**
     * Called by the cluster renderer for live items. It updates the address and name lines, and if
     * mainMarker exists it animates the marker to the new point; otherwise it zooms to 5.5 on that
     * point.
     */
    private void updateMarker(final LatestLocationId object) {
        String address = "";
        LatLng mLatLng = new LatLng(object.getLocation().get(1), object.getLocation().get(0));
        if (object != null) {
            if (object.getLocationInfo() != null) {
                if (object.getLocationInfo().getAdmin2Name() != null) {
                    address = "" + object.getLocationInfo().getAdmin2Name();
                }
                if (object.getLocationInfo().getAdmin1Name() != null) {
                    address = address + ", " + ValidationUtils.statesData(object.getLocationInfo().getAdmin1Name());
                }
                if (address.length() > 1) {
                    address1.setText(address);
                } else {
                    address1.setText("No Location yet");
                }
            }
            String name = null;
            if (object.getLocationInfo() != null) {
                if (object.getLocationInfo().getName() != null) {
                    name = object.getLocationInfo().getName();
                }
            }
            if (name != null) {
                admin_name.setText(object.getLocationInfo().getName());
            }

        }


        if (mainMarker != null) {

            String lastCrtTime = object.getCreated();
            String oldLastCrtTime = object.getOldCreated();


            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            Date date = null;
            Date date1 = null;
            try {
                date = input.parse(lastCrtTime);
                date1 = input.parse(oldLastCrtTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long diff = 0;
            if (date != null && date1 != null) {
                diff = ValidationUtils.timeDifference(date, date1);
            }


            double plotCount = 0;

            plotCount = Math.ceil(diff * speedDiffrence / speed);

            if (plotCount <= 0) {
                plotCount = 1;
            }

            if (object.getDistanceTravelled() <= 0) {
                mainMarker.setPosition(mLatLng);
            } else {
                ArrayList<Double> oldLatLng = object.getOldLocation();
                double dtravelled = object.getDistanceTravelled();
                Map<String, Double> diffs = new HashMap<>();
                diffs.put("latitude", (object.getLocation().get(1) - object.getOldLocation().get(1)) / plotCount);
                diffs.put("longitude", (object.getLocation().get(0) - object.getOldLocation().get(0)) / plotCount);
                moveMarker(object, oldLatLng, diffs, 0, plotCount, dtravelled, speed);
            }

            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(mLatLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
            }

        } else {

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 5.5f));

        }
    }


    /**
     * Runs one animation step. It moves oldLatLng in place by one offset and refreshes the icon,
     * then schedules the next step 100 ms later while steps remain. With plotCount 3, three calls
     * run, and the marker ends on the new point after about 200 ms.
     */
    private void moveMarker(final LatestLocationId object, final ArrayList<Double> oldLatLng, final Map<String, Double> diffs, final int index, final double plotCount, final double distanceTravelled, final double speed) {
        final int i = index + 1;
        oldLatLng.set(1, oldLatLng.get(1) + diffs.get("latitude"));
        oldLatLng.set(0, oldLatLng.get(0) + diffs.get("longitude"));
        resource = getResource(getIconFromResources(object));
        if (resource != 0) {
            mainMarker.setIcon(bitmapDescriptorFromVector(context, resource));
        } else {
            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }
        if (i < plotCount) {
            // Handler() binds to the calling thread's Looper. Each step therefore runs on the
            // thread that started the animation, which here is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMarker(object, oldLatLng, diffs, i, plotCount, distanceTravelled, speed);
                    mainMarker.setPosition(new LatLng(oldLatLng.get(1), oldLatLng.get(0)));
                }
            }, 100);
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(object.getLocation().get(1), object.getLocation().get(0)))) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(object.getLocation().get(1), object.getLocation().get(0))));
            }

        } else {
            mainMarker.setPosition(new LatLng(oldLatLng.get(1), oldLatLng.get(0)));
        }

    }

    /**
     * Same stepping as the LatestLocationId overload, but the icon comes from the device with
     * disableInactive true. Any failure stops the animation where it is and is printed.
     */
    private void moveMarker(final Devices object, final ArrayList<Double> oldLatLng, final Map<String, Double> diffs, final int index, final double plotCount, final double distanceTravelled, final double speed) {

        final int i = index + 1;
        try {
            oldLatLng.set(1, oldLatLng.get(1) + diffs.get("latitude"));
            oldLatLng.set(0, oldLatLng.get(0) + diffs.get("longitude"));

            if (!object.getMode().equalsIgnoreCase("gps") && !object.getMode().equalsIgnoreCase("driver")) {
                resource = getResource("ic_oval");
            } else {
                resource = getResource(getIconFromResources(object, true));
            }
            if (resource != 0) {
                mainMarker.setIcon(bitmapDescriptorFromVector(context, resource));
            } else {
                mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
            }
            if (i < plotCount) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveMarker(object, oldLatLng, diffs, i, plotCount, distanceTravelled, speed);
                        mainMarker.setPosition(new LatLng(oldLatLng.get(1), oldLatLng.get(0)));
                    }
                }, 100);

                LatLng mLatLng = new LatLng(object.getLatestLocation().getLocation().get(1), object.getLatestLocation().getLocation().get(0));

                if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(mLatLng)) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(mLatLng));
                }
            } else {
                mainMarker.setPosition(new LatLng(oldLatLng.get(1), oldLatLng.get(0)));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Leaving the detail card clears the selection and redraws all clusters. Leaving the device
     * list shows the map again. In both cases true consumes the back press; otherwise false lets
     * the activity handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (deviceHistoryLayout.getVisibility() == View.VISIBLE) {
            selectedDevice = null;
            tacking_main_layout.setVisibility(View.VISIBLE);
            tacking_device_list_layout.setVisibility(View.GONE);
            track_search_view.setVisibility(View.VISIBLE);
            deviceHistoryLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            if (mMap != null) {
                setMap();
            }
            return true;
        } else if (tacking_device_list_layout.getVisibility() == View.VISIBLE) {
            tacking_main_layout.setVisibility(View.VISIBLE);
            tacking_device_list_layout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Only onDateSet reads these fields, and it checks each one for null first.
     */
    TextInputEditText et_fromDate, et_toDate;
    ImageView track_search_view;
    RelativeLayout filter;
    private TextView tv_gps;
    private TextView tv_sim;
    TextView tv_hideOfflineDevices;

    /**
     * The gps, phone and driver chips each flip their flag, refilter the list and recolor the
     * chip. The branch chip opens the picker, the hide-offline chip toggles inactive devices, and
     * the clear action resets every filter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_branch:
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Branch");
                Intent branch = new Intent(context, BranchListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("branch", branchSelected);
                branch.putExtras(bundle);
                // Request code 1000 is the one onActivityResult checks for. The current branch is
                // passed along as a parcelable.
                startActivityForResult(branch, 1000);
                PrivateExchange.getmInstance().logCustom("TrackingFragment- Branch Selected Id: " + branchSelected.get_id());
                break;
            case R.id.linear_gps:
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : GPS");
                isGpsSelected=!isGpsSelected;
                filterListByBranch();
                setStatusColor(linear_gps,tv_gps,isGpsSelected);
                break;
            case R.id.linear_sim:
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Phone");

                isSimSelected = !isSimSelected;
                filterListByBranch();
                setStatusColor(linear_sim,tv_sim,isSimSelected);
                break;
            case R.id.linear_hideOfflineDevices:
                isHideOffLineSelected = !isHideOffLineSelected;
                toggleOfflineDevices(isHideOffLineSelected);
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Hide Offline Devices");
                break;
            case R.id.linear_driver:
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Driver");
                isDriverSelected = !isDriverSelected;
                filterListByBranch();
                setStatusColor(linear_driver,tv_driver,isDriverSelected);
                break;
            case R.id.tv_clear:
                PrivateExchange.getmInstance().logCustom("TrackingFragment Filter : Cleared");
                isHideOffLineSelected = false;
                isDriverSelected = false;
                isGpsSelected = false;
                isSimSelected = false;
                branchSelected=new Branch();
                tv_branch.setText("Select Branch");
                setStatusColor(linear_branch,tv_branch,false);
                setStatusColor(linear_hideOfflineDevices,tv_hideOfflineDevices,false);
                setStatusColor(linear_gps,tv_gps,false);
                setStatusColor(linear_sim,tv_sim,false);
                setStatusColor(linear_driver,tv_driver,false);
                // Every flag is reset before the rebuild, so the two calls restore the full list.
                // Clearing search_device then fires the TextWatcher, which resets filterText to
                // empty.
                toggleOfflineDevices(isHideOffLineSelected);
                filterListByBranch();
                search_device.setText("");
                addDefaultOrg();
                PrivateExchange.getmInstance().logCustom("TrackingFragment : Filter was cleared");

                break;

        }
    }

    private void addDefaultOrg() {
        // An empty Branch, without an id, means "no branch filter". This also keeps branchSelected
        // non-null for onClick.
        branchSelected=new Branch();
    }

    /**
     * With a branch id, it rebuilds the shown map from devicesHashMap, drops offline devices if
     * asked, and then drops devices whose company id differs from the branch. It applies the mode
     * chips last and refreshes the adapter with the stored search text. Without a branch id,
     * filter() does the same job minus the branch step.
     */
    private void filterListByBranch() {
        if(branchSelected!=null){
            if(branchSelected.get_id()!=null){
                devicesHashMapList.clear();
                devicesHashMapList.putAll(devicesHashMap);
                if(isHideOffLineSelected){
                    for (Devices device : inActiveArrayList) {
                        if (device.getMode().equalsIgnoreCase("gps")) {
                            devicesHashMapList.remove(device.getImei());
                        } else {
                            devicesHashMapList.remove(device.getTripId());
                        }
                    }
                }

                // After each removal the scan restarts from the first entry
                for (int i = 0; i < devicesHashMapList.size(); i++) {

                    String mapKey = (String) devicesHashMapList.keySet().toArray()[i];

                    Devices devices = devicesHashMapList.get(mapKey);
                    // Devices with no company id are kept whatever branch is chosen.
                    if(devices.getCompanyId()!=null){
                        if(!devices.getCompanyId().equals(branchSelected.get_id())){
                            if (devices.getMode().equalsIgnoreCase("gps")) {
                                devicesHashMapList.remove(devices.getImei());
                            } else {
                                devicesHashMapList.remove(devices.getTripId());
                            }
                            i=-1;
                        }
                    }
                    if (devices != null) {
                        if (devices.getMode() != null) {
                            // The remaining cases drop modes that were not selected: gps+sim drops
                            // driver, sim+driver drops gps, gps+driver drops phone, and gps, sim
                            // or driver alone keeps only that mode.
                            if (isGpsSelected && isDriverSelected && isSimSelected) {

                            } else if (!isGpsSelected && !isDriverSelected && !isSimSelected) {

                            } else {
                                if (isGpsSelected && isSimSelected) {
                                    if (devices.getMode().equalsIgnoreCase("driver")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    }
                                } else if (isSimSelected && isDriverSelected) {
                                    if (devices.getMode().equalsIgnoreCase("gps")) {
                                        devicesHashMapList.remove(devices.getImei());
                                        i = -1;
                                    }
                                } else if (isGpsSelected && isDriverSelected) {
                                    if (devices.getMode().equalsIgnoreCase("phone")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    }
                                } else if (isGpsSelected) {
                                    if (devices.getMode().equalsIgnoreCase("driver")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    } else if (devices.getMode().equalsIgnoreCase("phone")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    }

                                } else if (isSimSelected) {
                                    if (devices.getMode().equalsIgnoreCase("gps")) {
                                        devicesHashMapList.remove(devices.getImei());
                                        i = -1;
                                    } else if (devices.getMode().equalsIgnoreCase("driver")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    }
                                } else if (isDriverSelected) {
                                    if (devices.getMode().equalsIgnoreCase("gps")) {
                                        devicesHashMapList.remove(devices.getImei());
                                        i = -1;
                                    } else if (devices.getMode().equalsIgnoreCase("phone")) {
                                        devicesHashMapList.remove(devices.getTripId());
                                        i = -1;
                                    }
                                }
                            }
                        }
                    }
                }
                deviceListAdapter.notifyDataSetChanged();
                deviceListAdapter.getFilter().filter(filterText);
            }else{
                filter();
            }
        }else{
            filter();
        }


    }

    /**
     * Rebuilds the shown map from the full map, without any branch filter. It then applies
     * hide-offline and the mode chips by the same rules as filterListByBranch and reapplies the
     * search text.
     */
    public void filter(){
        devicesHashMapList.clear();
        devicesHashMapList.putAll(devicesHashMap);
        //remove offline devices
        if(isHideOffLineSelected){
            for (Devices device : inActiveArrayList) {
                if (device.getMode().equalsIgnoreCase("gps")) {
                    devicesHashMapList.remove(device.getImei());
                } else {
                    devicesHashMapList.remove(device.getTripId());
                }
            }
        }

        // After each removal the scan restarts from the first entry
        for (int i = 0; i < devicesHashMapList.size(); i++) {

            String mapKey = (String) devicesHashMapList.keySet().toArray()[i];

            Devices devices = devicesHashMapList.get(mapKey);

            if (devices != null) {
                if (devices.getMode() != null) {
                    if((!isGpsSelected && !isDriverSelected && !isSimSelected) || (isGpsSelected && isDriverSelected && isSimSelected)){

                    }else {
                        if (isGpsSelected && isSimSelected) {
                            if (devices.getMode().equalsIgnoreCase("driver")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            }
                        } else if (isSimSelected && isDriverSelected) {
                            if (devices.getMode().equalsIgnoreCase("gps")) {
                                devicesHashMapList.remove(devices.getImei());
                                i = -1;
                            }
                        } else if (isGpsSelected && isDriverSelected) {
                            if (devices.getMode().equalsIgnoreCase("phone")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            }
                        } else if (isGpsSelected) {
                            if (devices.getMode().equalsIgnoreCase("driver")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            } else if (devices.getMode().equalsIgnoreCase("phone")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            }

                        } else if (isSimSelected) {
                            if (devices.getMode().equalsIgnoreCase("gps")) {
                                devicesHashMapList.remove(devices.getImei());
                                i = -1;
                            } else if (devices.getMode().equalsIgnoreCase("driver")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            }
                        } else if (isDriverSelected) {
                            if (devices.getMode().equalsIgnoreCase("gps")) {
                                devicesHashMapList.remove(devices.getImei());
                                i = -1;
                            } else if (devices.getMode().equalsIgnoreCase("phone")) {
                                devicesHashMapList.remove(devices.getTripId());
                                i = -1;
                            }
                        }
                    }
                }
            }
        }
        deviceListAdapter.notifyDataSetChanged();
        deviceListAdapter.getFilter().filter(filterText);
    }

    /**
     * Checking removes inactive devices from the current shown map in place, so other filters stay
     * applied. Unchecking rebuilds through filterListByBranch, which reads isHideOffLineSelected,
     * so callers set that flag before calling.
     */
    private void toggleOfflineDevices(boolean checked) {
        if(checked){
            for (Devices device : inActiveArrayList) {
                if (device.getMode().equalsIgnoreCase("gps")) {
                    devicesHashMapList.remove(device.getImei());
                } else {
                    devicesHashMapList.remove(device.getTripId());
                }
            }
        }else{
            filterListByBranch();

        }
        setStatusColor(linear_hideOfflineDevices,tv_hideOfflineDevices,checked);
        deviceListAdapter.notifyDataSetChanged();
        deviceListAdapter.getFilter().filter(filterText);
    }


    /**
     * A selected chip gets the filter_select background with white text, and an unselected one
     * gets filter_unselect with grey text. Null views are skipped.
     */
    private void setStatusColor(LinearLayout linearLayout,TextView textView,boolean selected){
        if(selected){
            if(linearLayout!=null){
                linearLayout.setBackgroundResource(R.drawable.filter_select);
            }
            if(textView!=null){
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
            }
        }else{
            if(linearLayout!=null){
                linearLayout.setBackgroundResource(R.drawable.filter_unselect);
            }
            if(textView!=null){
                textView.setTextColor(Color.parseColor("#ADADAD"));
            }
        }

    }

    /*
    Live data call backs and functions
    * */

    @Override
    public void onLiveDataSuccess() {
        // Success and failure both schedule the next poll, so polling continues after errors.
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    private void callLiveUpdates() {
        // The organization id defaults to "" when the preference is missing. Each round sends two
        // requests, and each reply calls back into executeHandler.
        String orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        new LiveDataHelper(context, this).callTrackingUpdates(orgId);
        new LiveDataHelper(context, this).callTripUpdates();
    }

    /**
     * Live polling chains itself: every success or failure schedules the next call 60,000 ms
     * later. Both requests of a round answer here, so a reply replaces the poll already pending.
     * stopHandler in onStop clears it.
     */
    private void executeHandler() {
        if (handler == null)
            handler = new Handler();
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Draws the map markers. Single items get status icons built through an IconGenerator around a
     * padded ImageView, and clusters get a count bubble from the multi_profile layout. Both
     * generators and the base class use context, mMap and mClusterManager as they are at
     * construction.
     */
    private class ClusterRender extends DefaultClusterRenderer<LatestLocationId> {
        private final IconGenerator mIconGenerator = new IconGenerator(context);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(context);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        ClusterRender() {
            super(context, mMap, mClusterManager);
            View multiProfile = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = (ImageView) multiProfile.findViewById(R.id.image);
            mClusterImageView.setBackgroundColor(context.getResources().getColor(R.color.semiTransparent));
            mImageView = new ImageView(context);
            mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
            int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        @Override
        protected void onBeforeClusterItemRendered(final LatestLocationId lastLocation, final MarkerOptions markerOptions) {
            // Each item first gets a transparent icon. The branches below may replace it, and live
            // items keep it.
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mIconGenerator.setColor(Color.TRANSPARENT);
            mIconGenerator.setBackground(null);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon()));
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                }
            });

            if (lastLocation != null) {
                // Live items are not drawn with a status icon. After 100,000 ms, updateMarker
                // moves the selected marker to the item's location, if the fragment is still
                // attached.
                if (lastLocation.isLive()) {
                    final LatLng mLatLng = new LatLng(lastLocation.getLocation().get(1), lastLocation.getLocation().get(0));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            updateMarker(lastLocation);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                    }, 100000);
                } else {
                    // Uses the shared resource field, so the icon shown is the drawable id it
                    // holds when the runnable runs.
                    resource = getResource(getIconFromResources(lastLocation));
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mImageView.setImageResource(resource);
                                Bitmap icon = mIconGenerator.makeIcon();
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                            }
                        });
                    }
                }
            }
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<LatestLocationId> cluster, MarkerOptions markerOptions) {
            if (context != null) {
                if (mClusterImageView != null) {
                    mClusterImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.marker_background));
                    mClusterImageView.setBackgroundColor(Color.TRANSPARENT);
                    mClusterImageView.setVisibility(View.VISIBLE);
                }


                if (mClusterIconGenerator != null) {
                    // The icon text is the number of items in the cluster, for example "5".
                    Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
                    mClusterIconGenerator.setColor(Color.TRANSPARENT);
                    mClusterIconGenerator.setBackground(null);
                    icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                }
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items is drawn as a cluster bubble, and a single item is
            // drawn as its own marker.
            return cluster.getSize() > 1;
        }
    }
}
