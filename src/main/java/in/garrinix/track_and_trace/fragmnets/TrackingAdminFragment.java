/*
 * Shows an administrator's devices on a Google map with marker clustering, a searchable device
 * list and a detail panel for one selected device. MapsDeviceAdminsHelper results arrive in
 * deviceTypeSuccess, which fills devicesHashMapList, the IMEI-keyed map behind both the list
 * adapter and setMap. Picking a device from the list or a cluster item requests its record;
 * onDeviceSuccess stores it in selectedDevice, and deviceShowing replaces the clusters with one
 * mainMarker, fills the panel and chains the metrics and history requests. EventBus vehicle
 * updates refresh map entries and, for a selected moving device, animate mainMarker through
 * moveMarker.
 */
package in.garrinix.track_and_trace.fragmnets;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.maps.android.ui.IconGenerator;

import in.garrinix.track_and_trace.BottomSheetNavigationActivity;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.DeviceAdminHistory;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.adapter.DeviceListAdminAdapter;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import in.garrinix.track_and_trace.events.VehicleUpdateEvent;
import in.garrinix.track_and_trace.helpers.MapsDeviceAdminsHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.DeviceLastLocation;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.AdminDevice;
import in.garrinix.track_and_trace.models.LatestLocationId;
import in.garrinix.track_and_trace.models.PolylinesList;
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
 * Acts as the callback target for the helper's network results, the cluster manager's clicks, the
 * device list and filter adapters, the host activity's back handling and the filter chips' clicks,
 * so all of them meet in the same shared fields. Every helper request is made with a fresh
 * MapsDeviceAdminsHelper built on this fragment, and its answers come back through the onDevices
 * methods below.
 */
public class TrackingAdminFragment extends Fragment implements OnMapReadyCallback, MapsDeviceAdminsHelper.onDevices,
        ClusterManager.OnClusterClickListener<LatestLocationId>, ClusterManager.OnClusterItemClickListener<LatestLocationId>, DeviceListAdminAdapter.deviceInterface, DeviceFilterAdapter.FilterSelectionCallBack, BottomSheetNavigationActivity.IOnBackPressed, View.OnClickListener {
    /**
     * Centre for the first camera position at zoom 5, used both in the map-ready callback built in
     * bindViews and in onMapReady. It only seeds the view; setMap later limits the camera to the
     * bounds of the devices themselves.
     */
    private static LatLng INDIA = new LatLng(21, 78);
    ImageView backButtonFromDeviceList, backButton;
    private ImageView iv_filter;
    SupportMapFragment mMapFragment;

    RecyclerView deviceListRecycleView;

    FrameLayout tacking_main_layout, tacking_device_list_layout;
    RelativeLayout filter;
    ImageView show_cardView, deviceHistory, track_search_view;
    CardView deviceHistoryLayout;
    TextView tv_distance_coverd, tv_running_time, tv_parked_time, tv_inactive_time, tv_average_speed,
            tv_maximum_speed, tv_distance_from_start;
    /**
     * Bounds of the history request as epoch milliseconds in string form. They stay empty until
     * the first onDeviceMetricsSuccess fills them with the last day, and because both then pass
     * the length check there, every later metrics response reuses that same window.
     */
    String from = "", to = "";
    Button trip;
    String fromDt = "";
    ArrayList<LatLng> sampleLocations = new ArrayList<>();
    int index = -1;
    TextView deviceName, ime_number, address1, admin_name;
    Button deviceStatusButton;
    /**
     * Last zoom level reported by the camera change listener set in setMap; -1 means no camera
     * change has been reported yet.
     */
    private float currentZoom = -1;
    private ClusterManager<LatestLocationId> mClusterManager;
    private View view;
    private CurrencyShortener currencyShortener;
    private Typeface blackTypeFace, mediumTypeFace;
    private DeviceListAdminAdapter deviceListAdapter;
    /**
     * Scratch map rebuilt on each device fetch: moving devices are put first, then parked, then
     * inactive, and LinkedHashMap keeps that insertion order. Keys are IMEIs, so a second device
     * with the same IMEI overwrites the value but keeps the first one's position.
     */
    private Map<String, AdminDevice> devicesHashMap = new LinkedHashMap<>();
    /**
     * Working copy that the list adapter, setMap, the offline filters and vehicle updates all read
     * and change. Removing and re-adding inactive devices moves them to the end of the order,
     * while put on an existing key, as in the update handlers, leaves the entry where it is.
     */
    private Map<String, AdminDevice> devicesHashMapList = new LinkedHashMap<>();
    private Context context;
    /**
     * Latest-location items handed to the cluster manager; setMap clears and refills it, leaving
     * out devices whose latest location or coordinates are null.
     */
    private ArrayList<LatestLocationId> clusterDevices = new ArrayList<>();
    private ArrayList<DeviceLastLocation> deviceIdHistoryList = new ArrayList<>();
    private GoogleMap mMap;
    private Timer timerLastLocation;
    private TimerTask timerTaskforLastLocatio;
    /**
     * Drawable id of the most recently resolved marker icon, written by the renderer,
     * deviceShowing and both moveMarker versions; 0 means the name matched no drawable.
     * deviceShowing only draws a new mainMarker when this is already non-zero from an earlier
     * lookup.
     */
    private int resource, devicePosition;
    private TextView ododmeter_text, tv_speed_time, parked_time;
    TextView last_location_info;
    private StorageUtils storageUtils;
    private AdminDevice selectedDevice;
    private boolean isSortExpanded = false;
    /**
     * Options for the filter bottom sheet; bindViews adds one entry, Hide Offline Devices, at
     * position 0, and onFilterSelected indexes this list with the position the adapter reports.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    private boolean isFilterExpanded = false;
    /**
     * Devices from the last fetch that were neither moving nor parked; both offline filters remove
     * and restore exactly these IMEIs in devicesHashMapList.
     */
    private ArrayList<AdminDevice> inActiveArrayList = new ArrayList<>();
    /**
     * The one marker for the selected device while the panel is open; deviceShowing or
     * updateMarkerForSelectedDevice creates it and moveMarker moves it step by step.
     */
    private Marker mainMarker;
    /**
     * Together these set the animation step count in the update methods: steps =
     * ceil(timeDifference × speedDiffrence / speed), at least 1. With these values a time
     * difference of 5 gives 5 × 2 / 1 = 10 steps, which at 100 ms per step spreads the move over
     * about one second.
     */
    private int speed = 1;
    private double speedDiffrence = 2;
    /**
     * Read from preferences in bindViews; the value "exchange", matched ignoring case, hides the
     * odometer and the branch filter.
     */
    private String enrollmentType;
    private String yesterday = "", today = "";
    /**
     * Branch passed to BranchListActivity as the current choice; the clear chip replaces it with a
     * new, empty Branch.
     */
    private Branch branchSelected;
    private boolean isClientAdmin;

    /**
     * bindViews runs before getData because the fetch result lands in deviceTypeSuccess, which
     * needs deviceListAdapter and the views bindViews sets up. context is taken from the activity
     * here as well as in onAttach.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tracking, container, false);
        context = getActivity();
        bindViews();
        getData();
        return view;
    }

    /**
     * Starts the device list request; the answer comes back to deviceTypeSuccess, or to
     * deviceTypeFailure with an error code and message.
     */
    private void getData() {
        MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(this, context);
        mapsHelper.onDeviceFetchType();
    }

    /**
     * Wires every view, the map fragment and the device list, and reads the user's enrolment
     * settings. The map fragment is created only while mMapFragment is null, so a recreated view
     * gets the same SupportMapFragment placed into R.id.map again.
     */
    private void bindViews() {
        currencyShortener = new CurrencyShortener();
        blackTypeFace = Typeface.createFromAsset(context.getAssets(),
                "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(context.getAssets(),
                "lato_regular.ttf");
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            // Devices and map can arrive in either order: if the fetch finishes first,
            // devicesHashMapList is already filled and setMap runs here; if the map is ready
            // first, deviceTypeSuccess sees mMap set and calls setMap itself. This callback, not
            // onMapReady below, is the one given to getMapAsync, and it also applies the raw map
            // style.
            mMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
                    mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));
                    mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                        }
                    });
                    // Devices that arrived before the map are drawn now.
                    if (devicesHashMapList.size() > 0)
                        setMap();
                }
            });
        }

        // replace rather than add keeps a single map fragment in the container when the view is
        // rebuilt.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
        tacking_main_layout = view.findViewById(R.id.tacking_main_layout);
        filter = view.findViewById(R.id.filter);
        backButtonFromDeviceList = view.findViewById(R.id.back_button);
        search_device = view.findViewById(R.id.search_device);
        tacking_device_list_layout = view.findViewById(R.id.tacking_device_list_layout);
        track_search_view = view.findViewById(R.id.tarck_search_view);
        track_search_view.setVisibility(View.VISIBLE);

        backButton = view.findViewById(R.id.backButton);

        tv_clear = view.findViewById(R.id.tv_clear);
        linear_hideOfflineDevices = view.findViewById(R.id.linear_hideOfflineDevices);
        tv_hideOfflineDevices = view.findViewById(R.id.tv_hideOfflineDevices);
        linear_branch = view.findViewById(R.id.linear_branch);
        tv_branch = view.findViewById(R.id.tv_branch);

        // The branch chip starts hidden, and the preference checks at the end of this method only
        // hide it again.
        linear_branch.setVisibility(View.GONE);
        linear_hideOfflineDevices.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

        deviceName = view.findViewById(R.id.deviceName);
        ime_number = view.findViewById(R.id.ime_number);
        admin_name = view.findViewById(R.id.adminName);
        address1 = view.findViewById(R.id.address1);
        deviceStatusButton = view.findViewById(R.id.status);
        trip = view.findViewById(R.id.trip);

        deviceHistory = view.findViewById(R.id.history);
        deviceHistoryLayout = view.findViewById(R.id.deviceHistoryLayout);
        parked_time = view.findViewById(R.id.parked_time);
        tv_speed_time = view.findViewById(R.id.tv_speed_time);
        ododmeter_text = view.findViewById(R.id.ododmeter_text);
        ododmeter_text_layout = view.findViewById(R.id.ododmeter_text_layout);
        show_cardView = view.findViewById(R.id.show_cardView);
        expandble_device_history_layout = view.findViewById(R.id.expandble_device_history_layout);
        tv_distance_coverd = view.findViewById(R.id.tv_distance_coverd);
        tv_running_time = view.findViewById(R.id.tv_running_time);
        tv_parked_time = view.findViewById(R.id.tv_parked_time);
        tv_inactive_time = view.findViewById(R.id.tv_inactive_time);
        tv_average_speed = view.findViewById(R.id.tv_average_speed);
        tv_maximum_speed = view.findViewById(R.id.tv_maximum_speed);
        tv_distance_from_start = view.findViewById(R.id.tv_distance_from_start);


        deviceListRecycleView = view.findViewById(R.id.recyclerViewOrganizations);
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        deviceListRecycleView.setLayoutManager(myLayoutManager);

        // Yesterday is today's date minus one calendar day; both are formatted by
        // DateTimeUtils.getDateString and given to the adapter along with devicesHashMapList,
        // whose later changes are each followed by notifyDataSetChanged on this adapter.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(new Date());
        calendar1.add(Calendar.DATE, -1);
        yesterday = DateTimeUtils.getDateString(calendar1.getTime());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        today = DateTimeUtils.getDateString(calendar.getTime());
        Log.d("today --", today);
        Log.d("yester --", yesterday);
        deviceListAdapter = new DeviceListAdminAdapter(context, this, devicesHashMapList, today, yesterday);
        deviceListRecycleView.setAdapter(deviceListAdapter);

        MapsDeviceAdminsHelper mapsHelper = new MapsDeviceAdminsHelper(this, context);
        mapsHelper.onDeviceFetchType();

        // Start in map mode: the map layout is shown and the device list stays hidden until the
        // search icon is tapped.
        tacking_main_layout.setVisibility(View.VISIBLE);
        tacking_device_list_layout.setVisibility(View.GONE);

        backButtonFromDeviceList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
            }
        });
        // The search icon switches to the device list; the list's back button and onBackPressed
        // switch back to the map.
        track_search_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tacking_main_layout.setVisibility(View.GONE);
                tacking_device_list_layout.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the name in the panel opens the rename dialog, which reads selectedDevice and so
        // needs a device to be selected.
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
            }
        });

        search_device.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            // filter also stores the query in filterText, so toggleOfflineDevices can apply it
            // again after changing the device map.
            @Override
            public void afterTextChanged(Editable s) {
                // filter your list from your input
                filter(s.toString());
            }
        });

        // Leaves the detail panel and redraws every device through setMap when the map exists.
        // Unlike onBackPressed, this path keeps selectedDevice, so vehicle updates for that IMEI
        // still go on to updateMarkerForSelectedDevice.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tacking_main_layout.setVisibility(View.VISIBLE);
                tacking_device_list_layout.setVisibility(View.GONE);
                track_search_view.setVisibility(View.VISIBLE);
                deviceHistoryLayout.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                if (mMap != null)
                    setMap();
            }
        });
        backButton.setVisibility(View.GONE);
        deviceHistoryLayout.setVisibility(View.GONE);

        iv_filter = view.findViewById(R.id.iv_filter);

        // The only filter option; its position 0 is what DeviceFilterAdapter reports back to
        // onFilterSelected.
        FilterModel filterModel = new FilterModel();
        filterModel.setName("Hide Offline Devices");
        filterArrayList.add(filterModel);


        last_location_info = view.findViewById(R.id.last_location_info);


        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterDialog();
            }
        });
        storageUtils = new StorageUtils(getActivity(), "my_prefs");
        enrollmentType = storageUtils.getStringValue("pref_enrolment_type", null);
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        // The odometer is hidden for the "exchange" enrolment type; no stored enrolment type counts
        // as another type. The branch filter stays hidden for exchange users and for non-client
        // admins.
        if ("exchange".equalsIgnoreCase(enrollmentType)) {
            ododmeter_text_layout.setVisibility(View.INVISIBLE);
        } else {
            ododmeter_text_layout.setVisibility(View.VISIBLE);
        }
        if ("exchange".equalsIgnoreCase(enrollmentType)) {
            linear_branch.setVisibility(View.GONE);
        }
        if (!isClientAdmin) {
            linear_branch.setVisibility(View.GONE);
        }
    }

    /**
     * Kept in a field so onFilterSelected can dismiss the sheet after a choice; each
     * openFilterDialog call replaces it with a new dialog.
     */
    private BottomSheetDialog dialog;

    /**
     * Builds the filter bottom sheet as a one-column grid over filterArrayList; tapping an option
     * calls onFilterSelected with its position and new selected state.
     */
    private void openFilterDialog() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        RecyclerView filter_des_list = view.findViewById(R.id.recyclerViewDates);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        filter_des_list.setLayoutManager(gridLayoutManager);
        filter_des_list.setHasFixedSize(true);

        DeviceFilterAdapter deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        filter_des_list.setAdapter(deviceFilterAdapter);

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    EditText search_device;
    TextView tv_clear, tv_hideOfflineDevices, tv_branch;
    LinearLayout linear_hideOfflineDevices, linear_branch;
    /**
     * Current state of the Hide Offline chip; onClick flips it and the clear chip resets it to
     * false.
     */
    boolean isHideOffLineSelected = false;
    LinearLayout ododmeter_text_layout;
    LinearLayout expandble_device_history_layout;

    /**
     * Asks for a new odometer reading for selectedDevice, prefilled with the value shown in the
     * panel. The buttons get null listeners in the builder and real ones in onShow, because
     * builder button listeners close the dialog on any tap, while these let an empty entry show an
     * error and keep it open. Only an empty string is rejected; spaces or non-numeric text are
     * passed on unchanged.
     */
    private void editOdoMeter() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.rename_device, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set rename_device.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        Toolbar toolbar = (Toolbar) promptsView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_odometer);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorRed));
        alertDialogBuilder.setPositiveButton("Ok", null);
        alertDialogBuilder.setNegativeButton("Cancel", null);

        TextInputLayout txt_create_folder = promptsView.findViewById(R.id.create_folder);
        txt_create_folder.setHint(getString(R.string.odometerkms));
        EditText folderName = (EditText) promptsView.findViewById(R.id.folderName);
        folderName.setText(ododmeter_text.getText().toString());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Inside onShow, dialog is the DialogInterface parameter, which shadows the
                // BottomSheetDialog field, so dismiss closes this alert.
                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!folderName.getText().toString().equalsIgnoreCase("")) {

                            editOdoMeterName(selectedDevice, folderName.getText().toString());
                            dialog.dismiss();
                        } else {
                            folderName.setError("Name required");
                        }
                    }
                });


                Button c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        if (!alertDialog.isShowing())
            alertDialog.show();
    }

    /**
     * Sends the entered reading as text to the helper for the given device; the string is not
     * parsed or checked here.
     */
    private void editOdoMeterName(AdminDevice selectedDevice, String distanceTravelled) {
        MapsDeviceAdminsHelper helper = new MapsDeviceAdminsHelper(this, context);
        helper.onChangeOdoMeter(selectedDevice, distanceTravelled);
    }

    /**
     * Same dialog pattern as editOdoMeter, for the device's name. It reads
     * selectedDevice.getName() at once, so it needs a selected device; a saved name comes back
     * through changeDeviceNameSuccess.
     */
    private void editDeviceName() {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptsView = li.inflate(R.layout.rename_device, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set rename_device.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        Toolbar toolbar = (Toolbar) promptsView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_name);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.colorRed));
        alertDialogBuilder.setPositiveButton("Ok", null);
        alertDialogBuilder.setNegativeButton("Cancel", null);

        TextInputLayout txt_create_folder = promptsView.findViewById(R.id.create_folder);
        txt_create_folder.setHint(getString(R.string.edit_name));
        EditText folderName = (EditText) promptsView.findViewById(R.id.folderName);
        folderName.setText(selectedDevice.getName());

        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!folderName.getText().toString().equalsIgnoreCase("")) {

                            renameDeviceName(selectedDevice, folderName.getText().toString());
                            dialog.dismiss();
                        } else {
                            folderName.setError("Name required");
                        }
                    }
                });


                Button c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                c.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        if (!alertDialog.isShowing())
            alertDialog.show();
    }

    private void renameDeviceName(AdminDevice selectedDevice, String deviceName) {
        MapsDeviceAdminsHelper helper = new MapsDeviceAdminsHelper(this, context);
        helper.onChangeDeviceName(selectedDevice, deviceName);
    }

    /**
     * Stores the query before filtering so toggleOfflineDevices can reapply the same text after it
     * changes devicesHashMapList.
     */
    private void filter(String text) {
        this.filterText = text;
        deviceListAdapter.getFilter().filter(text);
    }

    /**
     * Interface method: sets the map and the starting camera, but unlike the callback in bindViews
     * it applies no style and draws no devices.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(INDIA, 5));
    }

    /**
     * Rebuilds the overview map from devicesHashMapList. mMap.clear removes every marker,
     * mainMarker's included, and a new ClusterManager with a new ClusterRender replaces the old
     * one, so it is registered again as camera-idle, marker-click and info-window listener.
     * mClusterManager must be assigned before ClusterRender is built, because the renderer's
     * constructor reads it.
     */
    private void setMap() {
        mMap.clear();
        mMap.setBuildingsEnabled(true);
        mMap.setIndoorEnabled(true);
        mMap.setTrafficEnabled(true);

        UiSettings mUiSettings = mMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setCompassEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.style_json));
        mClusterManager = new ClusterManager<>(context, mMap);
        mClusterManager.setRenderer(new ClusterRender());
        mMap.setOnCameraIdleListener(mClusterManager);


        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);

        mClusterManager.setOnClusterClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);

        clusterDevices.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Coordinates are stored longitude first, so index 1 is latitude and index 0 is longitude;
        // every LatLng in this class is built in that order. Devices without a latest location or
        // coordinates get no marker and do not widen the bounds.
        for (int i = 0; i < devicesHashMapList.size(); i++) {
            String key = (String) devicesHashMapList.keySet().toArray()[i];
            AdminDevice allAdminDevice = devicesHashMapList.get(key);
            if (allAdminDevice != null && allAdminDevice.getLatestLocationId() != null && allAdminDevice.getLatestLocationId().getLocation() != null) {
                clusterDevices.add(allAdminDevice.getLatestLocationId());
                builder.include(new LatLng(allAdminDevice.getLatestLocationId().getLocation().get(1),
                        allAdminDevice.getLatestLocationId().getLocation().get(0)));
            }
        }

        mClusterManager.addItems(clusterDevices);
        mClusterManager.cluster();

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (cameraPosition.zoom != currentZoom) {
                    currentZoom = cameraPosition.zoom;
                }
            }
        });

        // The camera target is kept inside the box around all plotted devices; with devices at
        // latitudes 12 and 13 and longitudes 77 and 80, the centre can only move within 12–13 and
        // 77–80. With no plotted device, builder.build would throw on an empty builder, so null is
        // passed, which lifts the limit.
        LatLngBounds bounds = clusterDevices.isEmpty() ? null : builder.build();
        mMap.setLatLngBoundsForCameraTarget(bounds);
    }

    /**
     * Rasterises a drawable at its intrinsic size onto an ARGB_8888 bitmap, because marker icons
     * take a bitmap descriptor. An id of 0 or below, which getResource returns when no drawable
     * has the name, is replaced by the red heading-0 icon looked up by name.
     */
    public BitmapDescriptor bitmapDescriptorFromVector(Context context, int resID) {
        if (resID <= 0) {
            resID = context.getResources().getIdentifier("ic_marker_icon_red_0", "drawable",
                    context.getPackageName());
        }
        Drawable vectorDrawable = ContextCompat.getDrawable(context, resID);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Builds a marker icon name for a cluster item. The heading index is course / 5.625 rounded
     * up: course 90 gives 16, 348.75 gives 62, and 349 gives 63, which is above 62 and wraps to 0.
     * A parked device gets the orange heading-0 icon; otherwise green is used when online and red
     * when not, e.g. "ic_marker_icon_green_16". The parked flag of the list's AdminDevice for that
     * IMEI wins over the one derived from the item's parking object.
     */
    private String getIconFromResources(LatestLocationId allAdminDevice) {
        boolean isParked = false;
        AdminDevice localDevice = null;
        if (allAdminDevice != null && allAdminDevice.getImei() != null) {
            localDevice = devicesHashMapList.get(allAdminDevice.getImei());
        }
        if (allAdminDevice != null) {
            isParked = allAdminDevice.getParkingObject() != null && allAdminDevice.getParkingObject() != null && allAdminDevice.getParkingObject().getModified() != null;
            if (localDevice != null) {
                isParked = localDevice.isParked();
            }
        }
        String statusStr = null;
        if (allAdminDevice != null) {
            statusStr = allAdminDevice.isOnlineStatus() ? "green" : "red";
        }
        int curPosition = 0;

        if (allAdminDevice != null) {
            double v = (double) allAdminDevice.getCourse() / 5.625;
            curPosition = (int) Math.ceil(v);
        }

        if (curPosition > 62) {
            curPosition = 0;
        }
        String iconName = "";
        if (isParked) {
            iconName = "ic_marker_icon_orange_0";
        } else if (statusStr.equalsIgnoreCase("green")) {
            iconName = "ic_marker_icon_" + statusStr + "_" + curPosition;
        } else {
            iconName = "ic_marker_icon_" + statusStr + "_" + curPosition;
        }
        return iconName;
    }


    /**
     * Icon name for an AdminDevice, with the same heading rule as above. isUnderTrip, passed by
     * the AdminDevice moveMarker, forces the green icon at the current heading. Otherwise orange
     * is used only when a parking object with a modified value exists and the device is neither
     * inactive nor moving; every other case takes the online or offline colour with the heading.
     */
    private String getIconFromResources(AdminDevice allAdminDevice, boolean isUnderTrip) {
        boolean isParked = allAdminDevice.getParkingObject() != null && allAdminDevice.getParkingObject().getModified() != null;
        boolean isRunning = allAdminDevice.isMoving();
        boolean isInActive = allAdminDevice.isInactive();
        String statusStr = allAdminDevice.isOnlineStatus() ? "green" : "red";
        int curPosition = 0;
        double v = (double) allAdminDevice.getCourse() / 5.625;
        curPosition = (int) Math.ceil(v);
        if (curPosition > 62) {
            curPosition = 0;
        }
        String iconName = "";
        if (isUnderTrip) iconName = "ic_marker_icon_green_" + curPosition;
        else if (!isParked || isInActive || isRunning) {
            if (statusStr.equalsIgnoreCase("green")) {
                iconName = "ic_marker_icon_" + statusStr + "_" + curPosition;
            } else {
                iconName = "ic_marker_icon_" + statusStr + "_" + curPosition;
            }
        } else iconName = "ic_marker_icon_orange_0";
        return iconName;
    }


    /**
     * Turns an icon name into a drawable id; getIdentifier returns 0 when no drawable has that
     * name. If context was lost, it is taken again from the activity.
     */
    public int getResource(String imageName) {
        if (context != null) {
            return context.getResources().getIdentifier(imageName, "drawable",
                    context.getPackageName());
        }
        context = getActivity();
        return context.getResources().getIdentifier(imageName, "drawable",
                context.getPackageName());
    }

    /**
     * Zooms to fit every item of the tapped cluster with 100 px padding. newLatLngBounds throws if
     * the map has not been laid out yet, hence the catch. Returning true stops the cluster
     * manager's default handling.
     */
    @Override
    public boolean onClusterClick(Cluster<LatestLocationId> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        // Get the LatLngBounds
        final LatLngBounds bounds = builder.build();
        // Animate camera to the bounds
        try {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("cluster", "clicked cluster" + cluster.getItems());
        return true;
    }

    /**
     * Zooms to the tapped device at 15.5 and, when the item has an id and its IMEI is in
     * devicesHashMapList, requests the full device record by the device's _id. selectedDevice is
     * not set here; onDeviceSuccess sets it when the record arrives and then opens the panel.
     */
    @Override
    public boolean onClusterItemClick(LatestLocationId lastLocation) {
        LatLng clickedLatLng = new LatLng((double) lastLocation.getLocation().get(1), (double) lastLocation.getLocation().get(0));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(clickedLatLng, 15.5f));
        Log.d("cluster", "lastLocation clusterd " + lastLocation.get_id());
        AdminDevice allAdminDevice = devicesHashMapList.get(lastLocation.getImei());
        if (lastLocation.get_id() != null && allAdminDevice != null) {
            MapsDeviceAdminsHelper mapsDeviceAdminsHelper = new MapsDeviceAdminsHelper(this, context);
            mapsDeviceAdminsHelper.onDeviceData(allAdminDevice.get_id());
        }
        return true;
    }

    /**
     * Called by the list adapter with the tapped device's IMEI. selectedDevice is set at once from
     * devicesHashMapList, so the rename and odometer dialogs have a device before onDeviceSuccess
     * replaces it with the fetched record.
     */
    @Override
    public void clickItem(String imei) {
        selectedDevice = devicesHashMapList.get(imei);
        if (selectedDevice != null) {
            MapsDeviceAdminsHelper mapsDeviceAdminsHelper = new MapsDeviceAdminsHelper(this, context);
            mapsDeviceAdminsHelper.onDeviceData(selectedDevice.get_id());
        }

    }

    /**
     * Switches the map from the cluster overview to the detail view of selectedDevice. It clears
     * the cluster items and the map, so mClusterManager must already exist from setMap. With a
     * latest location it requests the odometer metrics, redraws mainMarker, shows the trip button
     * for devices in a trip, centres the camera at zoom 14 and starts the ten-second refresh
     * timer; without one it only removes mainMarker.
     */
    public void deviceShowing() {
        mClusterManager.clearItems();
        mClusterManager.cluster();
        mMap.clear();
        if (selectedDevice != null && selectedDevice.getLatestLocationId() != null) {
            MapsDeviceAdminsHelper mapsDeviceAdminsHelper = new MapsDeviceAdminsHelper(this, context);
            mapsDeviceAdminsHelper.onDeviceClickMetrics(selectedDevice);
            // mainMarker is redrawn only when resource is already non-zero from an earlier icon
            // lookup; the icon then drawn is the one resolved from the selected device just below.
            if (resource != 0) {
                if (mainMarker != null) {
                    mainMarker.remove();
                }
                resource = getResource(getIconFromResources(selectedDevice, false));
                mainMarker = mMap.addMarker(new MarkerOptions().position(new LatLng((double)
                        selectedDevice.getLatestLocationId().getLocation().get(1), (double) selectedDevice.getLatestLocationId().getLocation().get(0)))
                        .icon(bitmapDescriptorFromVector(context, resource)));
            }

            if (selectedDevice.isInTrip()) {
                trip.setVisibility(View.VISIBLE);
            } else trip.setVisibility(View.GONE);

            // The jump to zoom 14 comes first, then the two animations; the last one, zoomTo over
            // 2000 ms, leaves the camera at zoom 14.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((double) selectedDevice.getLatestLocationId().getLocation().get(1),
                    (double) selectedDevice.getLatestLocationId().getLocation().get(0)), 14.0f));

            mMap.animateCamera(CameraUpdateFactory.zoomIn());
            mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f), 2000, null);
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
        // Status is decided in order: parked, then moving, then inactive; a device with none of
        // these flags set falls into the last branch and is shown as In Active with NA.
        if (selectedDevice != null) {
            deviceName.setText(selectedDevice.getName());
            if (selectedDevice.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.orange_background);
                deviceStatusButton.setText("Parked");
                tv_speed_time.setText(selectedDevice.getLatestLocationId() != null ? DateTimeUtils.getTime(selectedDevice.getLatestLocationId().getCreated()) : "NA");
                parked_time.setText("Time ");
            } else if (selectedDevice.isMoving()) {
                deviceStatusButton.setBackgroundResource(R.drawable.active_background);
                deviceStatusButton.setText("Moving");
                tv_speed_time.setText(selectedDevice.getLatestLocationId().getSpeed() + " km/h");
                parked_time.setText("Current Speed(Km/h)");
            } else if (selectedDevice.isInactive()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                tv_speed_time.setText(selectedDevice.getLatestLocationId() != null ? DateTimeUtils.getISTDate(selectedDevice.getLatestLocationId().getCreated()) : "NA");
                parked_time.setText("Since");
            } else if (!selectedDevice.isInactive() || !selectedDevice.isMoving() || !selectedDevice.isParked()) {
                deviceStatusButton.setBackgroundResource(R.drawable.gray_background);
                deviceStatusButton.setText("In Active");
                tv_speed_time.setText("NA");
                parked_time.setText("Since");
            }
            if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getImei() != null) {
                ime_number.setText("IMEI: " + selectedDevice.getLatestLocationId().getImei());
            } else {
                ime_number.setText("NA");
            }

            // The address is the district name followed by ", " and the mapped state name, giving
            // text such as "District, State". With both names null the string stays empty and the
            // length > 1 check shows "No Location yet". admin_name changes only when a place name
            // is present, otherwise it keeps the text shown before.
            if (selectedDevice.getLatestLocationId() != null && selectedDevice.getLatestLocationId().getLocationInfo() != null) {
                String locationName = "";
                if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name() != null) {
                    locationName += selectedDevice.getLatestLocationId().getLocationInfo().getAdmin2Name();
                }
                if (selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name() != null) {
                    locationName += ", " + ValidationUtils.statesData(selectedDevice.getLatestLocationId().getLocationInfo().getAdmin1Name());
                }

                if (locationName.length() > 1) {
                    address1.setText(locationName);
                } else address1.setText("No Location yet");
                if (selectedDevice.getLatestLocationId().getLocationInfo().getName() != null) {
                    admin_name.setText(selectedDevice.getLatestLocationId().getLocationInfo().getName());
                }
            } else {
                address1.setText("No Location yet");
            }


            // The listener is set again on each call and reads selectedDevice when tapped, so the
            // history screen gets the device shown at that moment, wrapped in a Bundle under
            // "device" inside the extra "bundle".
            deviceHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mapIntent = new Intent(context, DeviceAdminHistory.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("device", selectedDevice);
                    mapIntent.putExtra("bundle", bundle);
                    startActivity(mapIntent);
                }
            });
        }
    }

    /**
     * Keeps the "time ago" text for the selected device current: any earlier task and timer are
     * cancelled, then a new Timer runs the task at once and every 10,000 ms. The timer thread
     * cannot touch views, so the work is posted with runOnUiThread and skipped when the fragment
     * has no activity. For a moving device the speed label is refreshed as well.
     */
    private void setLastLocationTimeUpdate() {

        if (timerTaskforLastLocatio != null)
            timerTaskforLastLocatio.cancel();

        timerTaskforLastLocatio = new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (selectedDevice != null && selectedDevice.getLatestLocationId() != null) {
                                    String timeAgo = ValidationUtils.getLastTime(selectedDevice.getLatestLocationId().getCreated(), true);
                                    last_location_info.setText(timeAgo);
                                    if (selectedDevice.getLatestLocationId() != null && (selectedDevice.getLatestLocationId().getMovingObJect() != null || selectedDevice.getLatestLocationId().getMovingDuration() != null)) {

                                        tv_speed_time.setText("" + selectedDevice.getLatestLocationId().getSpeed());

                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
        };

        // Cancelling the old Timer ends its background thread, so repeated selections leave a
        // single timer running.
        if (timerLastLocation != null) {
            timerLastLocation.cancel();
            timerLastLocation = null;
        }

        timerLastLocation = new Timer();
        timerLastLocation.schedule(timerTaskforLastLocatio, 0l, 10000);
    }

    @Override
    public void deviceGroupsSuccess() {

    }

    @Override
    public void deviceGroupsFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }

    /**
     * Splits the fetched devices into moving, parked and inactive, checked in that order, so a
     * device flagged both moving and parked counts as moving. The groups are put into
     * devicesHashMap in that order, then devicesHashMapList is emptied and refilled from it, so
     * the list shows moving devices first. inActiveArrayList is rebuilt here for the offline
     * filters, and devicesHashMapList receives every fetched device, inactive ones included,
     * without looking at isHideOffLineSelected.
     */
    @Override
    public void deviceTypeSuccess(ArrayList<AdminDevice> allAdminDevices) {
        ArrayList<AdminDevice> movingDevices = new ArrayList<>();
        ArrayList<AdminDevice> ParkedDevices = new ArrayList<>();
        inActiveArrayList.clear();
        for (AdminDevice device : allAdminDevices) {
            if (device.isMoving())
                movingDevices.add(device);
            else if (device.isParked()) {
                ParkedDevices.add(device);
            } else inActiveArrayList.add(device);
        }
        devicesHashMap.clear();
        for (AdminDevice device : movingDevices) {
            devicesHashMap.put(device.getImei(), device);
        }
        for (AdminDevice device : ParkedDevices) {
            devicesHashMap.put(device.getImei(), device);
        }
        for (AdminDevice device : inActiveArrayList) {
            devicesHashMap.put(device.getImei(), device);
        }
        devicesHashMapList.clear();
        devicesHashMapList.putAll(devicesHashMap);
        deviceListAdapter.notifyDataSetChanged();
        if (mMap != null)
            setMap();

    }

    @Override
    public void deviceTypeFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);

    }

    @Override
    public void geofenceSuccess(ArrayList<GeoFence> geoFences) {

    }

    @Override
    public void geofenceFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }

    @Override
    public void getDeviceHistory(ArrayList<DeviceLastLocation> deviceLastLocation, ArrayList<PolylinesList> polylinesLists) {

    }

    @Override
    public void onDeviceHistoryFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }

    /**
     * The fetched record replaces any selection made in clickItem before the panel is drawn.
     */
    @Override
    public void onDeviceSuccess(AdminDevice singleAdminDevice) {
        selectedDevice = singleAdminDevice;
        deviceShowing();
    }

    /**
     * Updates the name on the list entry for that IMEI, in the panel header and on selectedDevice;
     * put on the existing key keeps its position. selectedDevice is renamed without a null check,
     * so it must be set whenever the IMEI is present. The list is refreshed in every case.
     */
    @Override
    public void changeDeviceNameSuccess(AdminDevice device, String newName) {
        if (devicesHashMapList.containsKey(device.getImei())) {
            AdminDevice oldObject = devicesHashMapList.get(device.getImei());
            oldObject.setName(newName);
            devicesHashMapList.put(device.getImei(), oldObject);
            deviceName.setText(newName);
            selectedDevice.setName(newName);
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeDeviceNameFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }

    @Override
    public void onDeviceDeviceClickMetricsFailure(int code, String error) {

    }

    /**
     * Fills the odometer from totalMts when present, otherwise from distanceTravelled, converted
     * by ValidationUtils.getKms and truncated by the int cast, so 12.9 shows as 12. A response
     * with neither key leaves the old text.
     */
    @Override
    public void onDeviceClickMetricsSuccess(JSONObject jsonObject) {

        try {
            if (jsonObject.has("totalMts")) {
                ododmeter_text.setText("" + (int) ValidationUtils.getKms(jsonObject.getString("totalMts")));
            } else if (jsonObject.has("distanceTravelled")) {
                ododmeter_text.setText("" + (int) ValidationUtils.getKms(jsonObject.getString("distanceTravelled")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeviceFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }


    @Override
    public void onDeviceMetricsFailure(int code, String error) {
        NetworkErrorHandler.handleErrorMessage(code, error, context);
    }

    /**
     * Fills the day's summary from whichever keys the response has; absent keys keep the previous
     * text. Durations are cast to Integer and shortened by ValidationUtils.shortenTimeWithText.
     * totalMts is divided by 1000 in integer arithmetic before Math.round, so 12,345 m shows as
     * 12; avgSpeed is rounded, 42.6 giving 43. Then the device's history is requested, with
     * results going to getDeviceHistory.
     */
    @Override
    public void onDeviceMetricsSuccess(JSONObject deviceJson) {
        if (selectedDevice != null) {
            try {
                if (deviceJson.has("movingDuration")) {
                    int totalPastDayMoving = (Integer) deviceJson.get("movingDuration");
                    tv_running_time.setText("" + ValidationUtils.shortenTimeWithText(totalPastDayMoving));
                }

                if (deviceJson.has("parkedDuration")) {
                    int totalPastDayParked = (Integer) deviceJson.get("parkedDuration");
                    tv_parked_time.setText("" + ValidationUtils.shortenTimeWithText(totalPastDayParked));
                }

                if (deviceJson.has("inactiveDuration")) {
                    int totalPastDayInactive = (Integer) deviceJson.get("inactiveDuration");
                    tv_inactive_time.setText("" + ValidationUtils.shortenTimeWithText(totalPastDayInactive));
                }

                if (deviceJson.has("totalMts")) {
                    int totalPastDayDistance = (int) deviceJson.get("totalMts");
                    long val = Math.round(totalPastDayDistance / 1000);
                    tv_distance_coverd.setText("" + currencyShortener.shorten(val));
                }

                if (deviceJson.has("avgSpeed")) {
                    double totalPastDayAvgSpeed = deviceJson.getDouble("avgSpeed");
                    tv_average_speed.setText("" + currencyShortener.shorten(Math.round(totalPastDayAvgSpeed)));
                }

                if (deviceJson.has("maxSpeed")) {
                    int totalPastDayMaxSpeed = (int) deviceJson.get("maxSpeed");
                    tv_maximum_speed.setText("" + currencyShortener.shorten(Math.round(totalPastDayMaxSpeed)));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        if (selectedDevice == null) return;
        // A window is reused when both bounds are longer than two characters; otherwise to becomes
        // now in epoch milliseconds and from the same time one calendar day earlier, 86,400,000 ms
        // back on a day without a clock change.
        if(from.length()>2 && to.length()>2){

            MapsDeviceAdminsHelper mapsDeviceGroupHelper = new MapsDeviceAdminsHelper(TrackingAdminFragment.this, context);
            mapsDeviceGroupHelper.onDeviceHistory(selectedDevice.get_id(), from, to);

        }else {
            Date date = new Date();
            Calendar cal, cal1;
            cal = Calendar.getInstance();
            Date now = new Date();
            cal.setTime(date);
            to = String.valueOf(now.getTime());

            cal1 = Calendar.getInstance();
            cal1.setTime(date);
            cal1.add(Calendar.DATE, -1);
            from = String.valueOf(cal1.getTimeInMillis());


            MapsDeviceAdminsHelper mapsDeviceGroupHelper = new MapsDeviceAdminsHelper(TrackingAdminFragment.this, context);
            mapsDeviceGroupHelper.onDeviceHistory(selectedDevice.get_id(), from, to);
        }

    }

    /**
     * Subscribes again on resume because onPause unsubscribes.
     */
    @Override
    public void onResume() {
        super.onResume();
        subscribe();
    }


    /**
     * Destruction and low-memory calls are forwarded to the map fragment created in bindViews.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapFragment.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapFragment.onLowMemory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * context is set here and again in onCreateView; bindViews, the dialogs, the icon helpers and
     * the renderer all read it.
     */
    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Draws single devices as heading icons and groups as a count badge. Its constructor reads the
     * fragment's context, mMap and mClusterManager, so it must be built after setMap assigns the
     * new ClusterManager. mIconGenerator renders mImageView for single items and
     * mClusterIconGenerator renders the multi_profile layout for clusters.
     */
    private class ClusterRender extends DefaultClusterRenderer<LatestLocationId> {

        private final IconGenerator mIconGenerator = new IconGenerator(context);
        private final IconGenerator mClusterIconGenerator = new IconGenerator(context);
        private final ImageView mImageView;
        private final ImageView mClusterImageView;
        private final int mDimension;

        /**
         * Custom object renderer to display a cluster marker
         */
        ClusterRender() {
            super(context, mMap, mClusterManager);

            View multiProfile = ((LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)))
                    .inflate(R.layout.multi_profile, null);
            mClusterIconGenerator.setContentView(multiProfile);
            mClusterImageView = multiProfile.findViewById(R.id.image);
            mClusterImageView.setBackgroundColor(context.getResources()
                    .getColor(R.color.semiTransparent));
            // Single-item icons are a padded square ImageView of custom_profile_image size; the
            // generator turns whatever image it currently holds into a bitmap.
            mImageView = new ImageView(context);
            mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
            mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
            int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
            mImageView.setPadding(padding, padding, padding, padding);
            mIconGenerator.setContentView(mImageView);
        }

        /**
         * Custom object to display a single object
         *
         * @param lastLocation  {@link LatestLocationId}
         * @param markerOptions {@link MarkerOptions}
         */
        @Override
        protected void onBeforeClusterItemRendered(final LatestLocationId lastLocation, final MarkerOptions markerOptions) {
            // An icon made from the image currently in mImageView is set first, so the marker has
            // one before the lookup below. Live items schedule updateMarker after 100,000 ms, that
            // is 100 s; other items resolve their heading icon and set it through runOnUiThread,
            // which runs the action at once when already on the UI thread and posts it otherwise.
            mImageView.setBackgroundColor(Color.TRANSPARENT);
            mIconGenerator.setColor(Color.TRANSPARENT);
            mIconGenerator.setBackground(null);
            markerOptions.icon(BitmapDescriptorFactory
                    .fromBitmap(mIconGenerator.makeIcon()));
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            if (lastLocation != null) {
                if (lastLocation.isLive()) {
                    LatLng nextLatLng = new LatLng((double) lastLocation.getLocation().get(1),
                            (double) lastLocation.getLocation().get(0));

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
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
                    }, 100000);

                } else {

                    resource = getResource(getIconFromResources(lastLocation));
                    if (getActivity() != null)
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

        /**
         * Custom object to display a Cluster marker
         */
        @Override
        protected void onBeforeClusterRendered(final Cluster<LatestLocationId> cluster, final MarkerOptions markerOptions) {
            // Draws the cluster badge: marker_background as the image on a transparent background,
            // and the item count as text, so a cluster of 7 devices shows "7". makeIcon is called
            // with the count before and after the colour and background are cleared; the second
            // bitmap is the one used.
            if (context != null) {

                if (mClusterImageView != null) {
                    mClusterImageView.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.marker_background));
                    mClusterImageView.setBackgroundColor(
                            Color.TRANSPARENT);
                    mClusterImageView.setVisibility(View.VISIBLE);
                }
                if (mClusterIconGenerator != null) {
                    mClusterIconGenerator.makeIcon(String.valueOf(cluster
                            .getSize()));
                    mClusterIconGenerator.setColor(Color.TRANSPARENT);
                    mClusterIconGenerator.setBackground(null);
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromBitmap(mClusterIconGenerator
                                    .makeIcon(String.valueOf(cluster
                                            .getSize()))));
                }
            }
        }

        /**
         * Only clusters with more than one item are rendered as a cluster marker;
         * single items are rendered as individual markers.
         *
         * @param cluster {@link Cluster}
         * @return A boolean indicating whether a cluster is rendered
         */
        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            return cluster.getSize() > 1;
        }
    }

    /**
     * Marks the chosen option, closes the sheet and removes or restores the inactive devices in
     * devicesHashMapList; restored devices go to the end of the list order. Unlike
     * toggleOfflineDevices, this path neither changes the chip colour nor reapplies filterText.
     */
    @Override
    public void onFilterSelected(boolean isSelected, int position) {
        filterArrayList.get(position).setSelected(isSelected);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isSelected) {
            for (AdminDevice device : inActiveArrayList) {
                devicesHashMapList.remove(device.getImei());
            }
        } else {
            for (AdminDevice device : inActiveArrayList) {
                devicesHashMapList.put(device.getImei(), device);
            }
        }
        deviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a delayed live update to the map. When a device is selected, updates for any other
     * IMEI are ignored; with none selected every update passes. The address text is built as in
     * deviceShowing. If mainMarker exists it is animated from the old point to the new one,
     * otherwise the camera zooms to 5.5 on the new point.
     */
    private void updateMarker(LatestLocationId lastLocation) {
        if (selectedDevice != null && !selectedDevice.getImei().equals(lastLocation.getImei())) return;

        LatLng nextLatLng = new LatLng((double) lastLocation.getLocation().get(1),
                (double) lastLocation.getLocation().get(0));

        if (lastLocation != null) {
            String locationName = "";
            if (lastLocation.getLocationInfo() != null) {
                if (lastLocation.getLocationInfo().getAdmin2Name() != null) {
                    locationName += lastLocation.getLocationInfo().getAdmin2Name();
                }
                if (lastLocation.getLocationInfo().getAdmin1Name() != null) {
                    locationName += ", " + ValidationUtils.statesData(lastLocation.getLocationInfo().getAdmin1Name());
                }

                if (locationName.length() > 1) {
                    address1.setText(locationName);
                } else address1.setText("No Location yet");
            }
            if (lastLocation.getLocationInfo() != null && lastLocation.getLocationInfo().getName() != null) {
                admin_name.setText(lastLocation.getLocationInfo().getName());
            }

        }

        if (mainMarker != null) {
            Date created = null, oldCreated = null;
            String front = lastLocation.getCreated();
            String back = lastLocation.getOldCreated();
            // Both timestamps are parsed with the same pattern, 'Z' being a literal. A parse
            // failure leaves a date null, the difference at 0 and the animation at a single step.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                created = format.parse(front);
                oldCreated = format.parse(back);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long timeDiffrence = 0;
            if (created != null && oldCreated != null) {
                timeDiffrence = ValidationUtils.timeDifference(created, oldCreated);
            }

            double totalDis = timeDiffrence * speedDiffrence;
            double stepValue = totalDis / speed;
            stepValue = Math.ceil(stepValue);
            if (stepValue <= 0) {
                stepValue = 1;
            }

            double distance = lastLocation.getDistanceTravelled();
            ArrayList<Double> arrayList = lastLocation.getOldLocation();
            // Each step adds the same share of the move: with old latitude 18.50, new latitude
            // 18.52 and 10 steps, latitude grows by 0.002 per step. A distance of 0 or less skips
            // the animation and puts the marker straight on the new point.
            if (distance > 0.0) {
                Map<String, Double> coOrd = new HashMap<>();
                coOrd.put("latitude", ((double) lastLocation.getLocation().get(1) - (double) lastLocation.getOldLocation().get(1)) / stepValue);
                coOrd.put("longitude", ((double) lastLocation.getLocation().get(0) - (double) lastLocation.getOldLocation().get(0)) / stepValue);
                moveMarker(lastLocation, arrayList, coOrd, 0, stepValue, distance, speed);
            } else {
                mainMarker.setPosition(nextLatLng);
            }

            // The camera only follows when the new point leaves the visible area, so the user's
            // own pan and zoom are otherwise kept.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(nextLatLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(nextLatLng));
            }

        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nextLatLng, 5.5f));
        }
    }

    /**
     * Called from onVehicleUpdateEvent after the selected moving device received the new location
     * together with the old point and time. Creates mainMarker if none exists, refreshes the
     * address, place name and speed label, then animates as updateMarker does but with the
     * AdminDevice moveMarker, which shows the green trip icon while moving.
     */
    private void updateMarkerForSelectedDevice() {

        if (mainMarker == null) {
            resource = getResource(getIconFromResources(selectedDevice, false));
            mainMarker = mMap.addMarker(new MarkerOptions().position(new LatLng((double)
                    selectedDevice.getLatestLocationId().getLocation().get(1), (double) selectedDevice.getLatestLocationId().getLocation().get(0)))
                    .icon(bitmapDescriptorFromVector(context, resource)));
        }

        LatestLocationId lastLocation = selectedDevice.getLatestLocationId();
        LatLng nextLatLng = new LatLng((double) lastLocation.getLocation().get(1),
                (double) lastLocation.getLocation().get(0));
        if (lastLocation != null) {
            String locationName = "";
            if (lastLocation.getLocationInfo() != null) {
                if (lastLocation.getLocationInfo().getAdmin2Name() != null) {
                    locationName += lastLocation.getLocationInfo().getAdmin2Name();
                }
                if (lastLocation.getLocationInfo().getAdmin1Name() != null) {
                    locationName += ", " + ValidationUtils.statesData(lastLocation.getLocationInfo().getAdmin1Name());
                }

                if (locationName.length() > 1) {
                    address1.setText(locationName);
                } else address1.setText("No Location yet");
            }

            if (lastLocation.getLocationInfo() != null && lastLocation.getLocationInfo().getName() != null) {
                admin_name.setText(lastLocation.getLocationInfo().getName());
            }
        }

        tv_speed_time.setText(selectedDevice.getLatestLocationId().getSpeed() + " km/h");

        if (mainMarker != null) {
            Date created = null, oldCreated = null;
            String front = lastLocation.getCreated();
            String back = lastLocation.getOldCreated();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            try {
                created = format.parse(front);
                oldCreated = format.parse(back);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long timeDiffrence = 0;
            if (created != null && oldCreated != null) {
                timeDiffrence = ValidationUtils.timeDifference(created, oldCreated);
            }

            double totalDis = timeDiffrence * speedDiffrence;
            double stepValue = totalDis / speed;
            stepValue = Math.ceil(stepValue);
            if (stepValue <= 0) {
                stepValue = 1;
            }

            double distance = lastLocation.getDistanceTravelled();
            ArrayList<Double> arrayList = lastLocation.getOldLocation();
            if (distance > 0.0) {
                Map<String, Double> coOrd = new HashMap<>();
                coOrd.put("latitude", ((double) lastLocation.getLocation().get(1) - (double) lastLocation.getOldLocation().get(1)) / stepValue);
                coOrd.put("longitude", ((double) lastLocation.getLocation().get(0) - (double) lastLocation.getOldLocation().get(0)) / stepValue);
                moveMarker(selectedDevice, arrayList, coOrd, 0, stepValue, distance, speed);
            } else {
                mainMarker.setPosition(nextLatLng);
            }

            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(nextLatLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(nextLatLng));
            }


        } else {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(nextLatLng, 5.5f));
        }
    }


    // Advances the main marker one step towards the new location, then repeats every 100 ms until all steps are done.
    private void moveMarker(LatestLocationId selectedDevice, ArrayList<Double> location, Map<String, Double> coOrd, int temp,
                            double stepValue, double distance, double speed) {
        // Each call first adds one step to the location list, writing the position back into it,
        // then counts itself: with stepValue 3 the calls run with counters 1, 2 and 3, the third
        // stops, and the list has moved three steps onto the new point. Each scheduled run
        // performs the next step before moving the marker to the updated list.
        int tempCounter = temp + 1;
        location.set(1, location.get(1) + coOrd.get("latitude"));
        location.set(0, location.get(0) + coOrd.get("longitude"));
        // The icon is resolved again on every step from the item's heading and status; a name with
        // no drawable falls back to the default marker.
        resource = getResource(getIconFromResources(selectedDevice));
        if (resource != 0) {
            mainMarker.setIcon(bitmapDescriptorFromVector(context, resource));
        } else {
            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }
        if (tempCounter < stepValue) {
            // new Handler() binds to the calling thread's Looper; these calls come from the main
            // thread, so every step runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMarker(selectedDevice, location, coOrd, tempCounter, stepValue, distance, speed);
                    mainMarker.setPosition(new LatLng(location.get(1), location.get(0)));
                }
            }, 100);
            // While steps remain, the camera recentres on the destination whenever it is off
            // screen.
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(
                    (double) selectedDevice.getLocation().get(1), (double) selectedDevice.getLocation().get(0)))) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng((double) selectedDevice.getLocation().get(1),
                        (double) selectedDevice.getLocation().get(0))));
            }
        } else {
            mainMarker.setPosition(new LatLng(location.get(1), location.get(0)));
        }
    }


    /**
     * Same stepping as the version above, for the selected AdminDevice. The icon is the green trip
     * icon at the device's heading on every step, and the camera check uses the device's latest
     * location.
     */
    private void moveMarker(AdminDevice selectedDevice, ArrayList<Double> location, Map<String, Double> coOrd, int temp,
                            double stepValue, double distance, double speed) {
        int tempCounter = temp + 1;
        location.set(1, location.get(1) + coOrd.get("latitude"));
        location.set(0, location.get(0) + coOrd.get("longitude"));
        resource = getResource(getIconFromResources(selectedDevice, true));
        if (resource != 0) {
            mainMarker.setIcon(bitmapDescriptorFromVector(context, resource));
        } else {
            mainMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }
        if (tempCounter < stepValue) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveMarker(selectedDevice, location, coOrd, tempCounter, stepValue, distance, speed);
                    mainMarker.setPosition(new LatLng(location.get(1), location.get(0)));
                }
            }, 100);
            LatLng latLng = new LatLng((double) selectedDevice.getLatestLocationId().getLocation().get(1),
                    (double) selectedDevice.getLatestLocationId().getLocation().get(0));
            if (!mMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        } else {
            mainMarker.setPosition(new LatLng(location.get(1), location.get(0)));
        }
    }


    @Override
    public void onStart() {
        // Subscription starts in onStart and onResume and ends in both onPause and onStop, so vehicle updates
        // arrive only while the fragment is started and not paused.
        subscribe();
        super.onStart();
    }

    @Override
    public void onStop() {
        unsubscribe();
        super.onStop();
    }

    @Override
    public void onPause() {
        unsubscribe();
        super.onPause();
    }

    /**
     * EventBus throws when an object registers twice, so registration is checked first; that lets
     * onStart and onResume both call this. Failures are logged through PrivateExchange.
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
     * Checked the same way, so the paired calls from onPause and onStop unregister only once.
     */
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
     * Delivered on the main thread while subscribed. Only IMEIs still in devicesHashMapList are
     * handled, so devices hidden by the offline filter get no updates, and an entry needs a latest
     * location with a created time. For the selected device, a moving update without a parking
     * object first records the previous point and time on the new location, so the marker can be
     * animated from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVehicleUpdateEvent(VehicleUpdateEvent event) {
        final String deviceUpdate = new Gson().toJson(event.deviceLastLocation);
        if (devicesHashMapList.containsKey(event.deviceLastLocation.getImei())) {
            final LatestLocationId device = event.deviceLastLocation;
            AdminDevice oldObjectDevice = devicesHashMapList.get(event.deviceLastLocation.getImei());
            if (oldObjectDevice != null && oldObjectDevice.getLatestLocationId() != null && oldObjectDevice.getLatestLocationId().getCreated() != null) {
                if (selectedDevice != null && selectedDevice.getImei().equals(oldObjectDevice.getImei()) && (device.getMovingObJect() != null || device.getMovingDuration() != null) && device.getParkingObject() == null) {
                    device.setOldLocation(oldObjectDevice.getLatestLocationId().getLocation());
                    device.setOldCreated(oldObjectDevice.getLatestLocationId().getCreated());
                    selectedDevice.setLatestLocationId(device);
                    updateMarkerForSelectedDevice();
                }

                // The update replaces the entry's latest location; the device-level online flag is
                // then copied onto it, so the marker colour follows the AdminDevice's status, not
                // the event's.
                oldObjectDevice.setLatestLocationId(device);

                if (oldObjectDevice.getLatestLocationId() == null) {
                    oldObjectDevice.setNoData(true);
                } else {
                    if (oldObjectDevice.isOnlineStatus()) {
                        oldObjectDevice.getLatestLocationId().setOnlineStatus(true);
                    } else {
                        oldObjectDevice.getLatestLocationId().setOnlineStatus(false);
                    }
                }

                // Putting under the same IMEI keeps the entry's list position, and selectedDevice
                // is pointed at this same object so later edits reach both.
                devicesHashMapList.put(oldObjectDevice.getImei(), oldObjectDevice);

                if (selectedDevice != null && selectedDevice.getImei().equalsIgnoreCase(oldObjectDevice.getImei())) {
                    selectedDevice = oldObjectDevice;
                }
                deviceListAdapter.notifyDataSetChanged();

            }

        }
    }

    /**
     * Handles back in three levels: from the detail panel it clears selectedDevice and redraws all
     * devices, from the list it returns to the map, and otherwise it returns false so the activity
     * handles the press.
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
            if (mMap != null)
                setMap();
            return true;
        } else if (tacking_device_list_layout.getVisibility() == View.VISIBLE) {
            tacking_main_layout.setVisibility(View.VISIBLE);
            tacking_device_list_layout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * The clear chip resets the hide-offline toggle and chip colour, restores inactive devices,
     * resets the branch choice and its label, and empties the search box, whose text watcher then
     * reapplies an empty query.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_hideOfflineDevices:
                isHideOffLineSelected = !isHideOffLineSelected;
                toggleOfflineDevices(isHideOffLineSelected);
                break;
            case R.id.tv_clear:
                isHideOffLineSelected = false;
                branchSelected = new Branch();
                tv_branch.setText("Select Branch");
                setStatusColor(linear_hideOfflineDevices, tv_hideOfflineDevices, isHideOffLineSelected);
                toggleOfflineDevices(isHideOffLineSelected);
                search_device.setText("");
                break;
            case R.id.linear_branch:
                // The branch picker gets the current branch under "branch"; its result comes back
                // to onActivityResult with request code 1000.
                Intent intent = new Intent(context, BranchListActivity.class);
                Bundle extras = new Bundle();
                extras.putParcelable("branch", branchSelected);
                intent.putExtras(extras);
                startActivityForResult(intent, 1000);
                break;

        }

    }

    /**
     * Last search query; empty until the user types.
     */
    String filterText = "";

    /**
     * Adds or removes inactive devices, updates the chip look, refreshes the adapter and then
     * reapplies filterText, so the visible list matches both the toggle and the search.
     */
    private void toggleOfflineDevices(boolean isHide) {
        if (isHide) {
            for (AdminDevice device : inActiveArrayList) {
                devicesHashMapList.remove(device.getImei());
            }
        } else {
            for (AdminDevice device : inActiveArrayList) {
                devicesHashMapList.put(device.getImei(), device);
            }
        }
        setStatusColor(linear_hideOfflineDevices, tv_hideOfflineDevices, isHide);
        deviceListAdapter.notifyDataSetChanged();
        deviceListAdapter.getFilter().filter(filterText);
    }

    /**
     * Selected chips get the filter_select background and white text, unselected ones
     * filter_unselect and grey #ADADAD text; null views are skipped.
     */
    private void setStatusColor(LinearLayout linearLayoutStatus, TextView tvStatusName, boolean isSelected) {
        if (isSelected) {
            if (linearLayoutStatus != null)
                linearLayoutStatus.setBackgroundResource(R.drawable.filter_select);
            if (tvStatusName != null)
                tvStatusName.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            if (linearLayoutStatus != null)
                linearLayoutStatus.setBackgroundResource(R.drawable.filter_unselect);
            if (tvStatusName != null)
                tvStatusName.setTextColor(Color.parseColor("#ADADAD"));
        }
    }
}
