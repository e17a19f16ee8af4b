/*
 * Shows a paged, filterable list of archived trips and lets the user act on each one. Every filter
 * change resets the offset `count` to 0 and calls onRefreshData, which asks
 * ArchievedTripsDataHelper for trips; the answer comes back through onTripSuccess or
 * onTripFailure. onTripSuccess rebuilds `tripsHashMaps` from PrivateExchange, and TripAdapter
 * draws from that same map instance. Adapter callbacks pass list positions, which are turned back
 * into keys through the map's insertion order. Further flows cover ending a trip, sharing a link,
 * adding pings and editing a trip's from/to place; the place edit runs through Places
 * autocomplete, PlaceDetail and UpdateLocHelper, then reloads the list.
 */
package in.garrinix.track_and_trace.trips;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripHistory;
import in.garrinix.track_and_trace.TripsDataHelper;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.SmoothScrollLayoutManager;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.helper.ArchievedTripsDataHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.utils.PlaceDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchievedTripsFragment extends Fragment implements ArchievedTripsDataHelper.onTripDevices, TripAdapter.DeviceInterface, DeviceFilterAdapter.FilterSelectionCallBack, View.OnClickListener, LiveDataHelper.LiveDataCallBack, ShareLinkHelper.ShareTripCallBack, UpdateLocHelper.UpdateLocCallBack, TripsDataHelper.onTripDevices, PlaceDetail.GetPlaceCallback {

    /**
     * Root of the inflated layout; bindViews and onResume find their child views through it, so it
     * must be set before either runs.
     */
    private View view;
    /**
     * The hosting activity, captured in onCreateView and passed to every helper, adapter and
     * dialog built here.
     */
    private Context context;
    private TextView tvErrorMessage;
    private RecyclerView tripsListRecycleViewer;
    private SmoothScrollLayoutManager linearLayoutManager;
    Trip selectedTrip;
    /**
     * Keyed by trip _id, and insertion order is display order. The adapter holds this same
     * instance, so clearing or putting here followed by notifyDataSetChanged changes the list.
     * Position-based callbacks map an index to a key with keySet().toArray().
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    private TripAdapter tripsListAdapter;
    private GridLayoutManager gridLayoutManager;
    private DeviceFilterAdapter deviceFilterAdapter;
    private Handler handler;
    private RelativeLayout no_trips_layout;
    SwipeRefreshLayout swipeRefreshLayout;
    private EditText search_device;
    ImageView ic_filter;
    ImageView iv_search;
    private BottomSheetDialog dialog;

    /**
     * Paging offset sent to the server. Every filter, search or pull-to-refresh resets it to 0,
     * and the scroll listener advances it by 20 for each further page.
     */
    private int count = 0;
    TextView tv_count, tv_title;
    /**
     * Three status chips whose indexes match onFilterSelected: 0 is All, 1 is In Progress, 2 is
     * Completed.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    /**
     * Status value sent to the server; an empty string means no status filter.
     */
    private String status = "";
    private String filterText = "";
    /**
     * Tracking-type filter set by checkFilterType: "", "gps" or "phone".
     */
    private String type = "";
    /**
     * These checkbox states outlive each filter dialog, so reopening it restores them; they are
     * also handed to TripFilterActivity.
     */
    boolean isGpsChecked = false;
    boolean isDriverChecked = false;
    boolean isSimChecked = false;
    /**
     * Defaults come from addDefaultStatus/addDefaultOrg in bindViews; onRefreshData uses the
     * branch id as the org parameter.
     */
    private Status statusSelected;
    private Branch branchSelected;
    /**
     * Set by chkEnabledForms and read only by the add-trip button visibility check in bindViews,
     * so chkEnabledForms must run first.
     */
    boolean isGpsEnabled = false;
    boolean isPhTrackEnabled = false;
    private boolean canCreateTripsManually = false;

    StorageUtils storageUtils;
    /**
     * Read once per view creation, falling back to "DOC NO"; used in the doc-numbers sheet title.
     */
    String label_for_trans_doc_no;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_trips, container, false);
        context = getActivity();
        storageUtils = new StorageUtils(context);
        // Loaded before bindViews so the label is ready before any adapter callback can use it.
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        // Views and the adapter must exist before the first load, because onTripSuccess touches
        // swipeRefreshLayout, the adapter and the empty layout.
        bindViews();
        onRefreshData();
        return view;

    }

    /**
     * Sets the default branch, default status and feature flags before any view lookups, then
     * wires the list, search box, filter icon, refresh gesture and add-trip button.
     */
    private void bindViews() {
        addDefaultOrg();
        addDefaultStatus();
        chkEnabledForms();
        tvErrorMessage = view.findViewById(R.id.tvErrorMessage);
        no_trips_layout = view.findViewById(R.id.no_trips_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        tripsListRecycleViewer = view.findViewById(R.id.tripsRecycleview);
        // Snaps smooth scrolls to the start of the target item.
        linearLayoutManager = new SmoothScrollLayoutManager(context, LinearSmoothScroller.SNAP_TO_START);
        tripsListRecycleViewer.setLayoutManager(linearLayoutManager);
        search_device = view.findViewById(R.id.search_device);
        ic_filter = view.findViewById(R.id.ic_filter);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        // The All chip starts selected, matching the empty `status` set by addDefaultStatus.
        FilterModel filterModel = new FilterModel();
        filterModel.setName("All");
        filterModel.setSelected(true);
        filterArrayList.add(filterModel);


        FilterModel filterModel1 = new FilterModel();
        filterModel1.setName("In Progress");
        filterArrayList.add(filterModel1);

        FilterModel filterModel2 = new FilterModel();
        filterModel2.setName("Completed");
        filterArrayList.add(filterModel2);

        ic_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Filter ");
                openFilterDialog();
            }
        });

        // The adapter gets the live map and this fragment as its DeviceInterface, so row taps
        // return to clickItem, endTrip, onShareClicked and the other callbacks.
        tripsListAdapter = new TripAdapter(context, this, tripsHashMaps);
        tripsListRecycleViewer.setAdapter(tripsListAdapter);
        tripsListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from the first page.
                count = 0;
                onRefreshData();
                PrivateExchange.getmInstance().logCustom("TripsFragment : Data Refresh");

            }
        });
        setRecycleViewScroll();
        search_device.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit stores the text and reloads from offset 0, so every keystroke sends
                // its own request.
                filter(editable.toString());
            }
        });

        tv_count = view.findViewById(R.id.tv_count);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Archived Trips");

        fab_addTrip = (FloatingActionButton) view.findViewById(R.id.fab_addTrip);
        // The button stays visible only when GPS or phone tracking is enabled and manual creation
        // is allowed. For example, GPS on with create_trip_manually off hides it, and both
        // tracking modes off hides it whatever the manual setting.
        if (isPhTrackEnabled || isGpsEnabled) {
            if (!canCreateTripsManually) {
                fab_addTrip.setVisibility(View.GONE);

            }
        } else {
            if (fab_addTrip != null) {
                fab_addTrip.setVisibility(View.GONE);
            }

        }
        // The listener is attached even when the button is hidden; a hidden button can't be
        // tapped.
        fab_addTrip.setOnClickListener(this);

    }


    /**
     * Lazy loading: when a downward scroll hits the bottom and the last load looks like a full
     * page, it requests the next 20.
     */
    private void setRecycleViewScroll() {
        tripsListRecycleViewer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means the content moved up, so the user is scrolling toward the
                // end of the list.
                if (dy > 0) //check for scroll down
                {
                    // canScrollVertically returning false for the down direction means the last
                    // row is fully shown.
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // Paging is by offset: a full page is assumed to be 20 trips, so a list
                        // whose size is the offset plus 20 means more may exist. With 40 trips
                        // loaded, count becomes 40 and the next page is requested. A short page
                        // such as 37, or a page still on its way, stops further loading.
                        if (tripsHashMaps != null && tripsHashMaps.size() > 0 && tripsHashMaps.size() == count + 20) {
                            count = count + 20;
                            onRefreshData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Scans the shared preference lists from PrivateExchange. Each loop stops at the first
     * matching key whose boolean value is true. Flags are only ever set to true here, never
     * cleared.
     */
    private void chkEnabledForms() {

        // A null list leaves the matching flag false.
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesGps();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pref = preferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        isGpsEnabled = true;
                        break;
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesPhoneTracking();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pref = preferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        isPhTrackEnabled = true;
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesVehicles();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pref = preferences.get(i);
                    if (pref.getKey().equalsIgnoreCase("enabled") && pref.isValueBoolean()) {
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {
                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pref = preferences.get(i);
                    // Trips use the key create_trip_manually rather than "enabled".
                    if (pref.getKey().equalsIgnoreCase("create_trip_manually") && pref.isValueBoolean()) {
                        canCreateTripsManually = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a new bottom sheet on each call, holding the status chips and the GPS/SIM checkboxes.
     * Any change applies at once and closes the sheet; chip taps come back through
     * onFilterSelected.
     */
    private void openFilterDialog() {

        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        TextView tvStatus = view.findViewById(R.id.tv_status);
        TextView tvType = view.findViewById(R.id.tv_type);
        LinearLayout linear_type = view.findViewById(R.id.linear_type);

        AppCompatCheckBox cb_gps = (AppCompatCheckBox) view.findViewById(R.id.cb_gps);
        AppCompatCheckBox cb_sim = (AppCompatCheckBox) view.findViewById(R.id.cb_sim);


        RecyclerView deviceFilterRecyclerview = view.findViewById(R.id.recyclerViewDates);
        // Two rows laid out horizontally, so the three chips flow across.
        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        deviceFilterRecyclerview.setLayoutManager(gridLayoutManager);
        deviceFilterRecyclerview.setHasFixedSize(true);

        tvStatus.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.VISIBLE);
        linear_type.setVisibility(View.VISIBLE);


        // States are restored before the listeners are attached, so restoring them doesn't fire a
        // change and an unwanted reload.
        cb_gps.setChecked(isGpsChecked);
        cb_sim.setChecked(isSimChecked);


        cb_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGpsChecked = true;

                } else {
                    isGpsChecked = false;
                }
                checkFilterType();
                // Goes through the `dialog` field, which points at this sheet until another sheet
                // replaces it.
                dialog.dismiss();
            }

        });

        cb_sim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isSimChecked = true;

                } else {
                    isSimChecked = false;
                }
                checkFilterType();
                dialog.dismiss();
            }
        });

        deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        deviceFilterRecyclerview.setAdapter(deviceFilterAdapter);
        deviceFilterAdapter.notifyDataSetChanged();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Turns the two checkboxes into the type filter. Both checked or both clear mean no type
     * filter (""); only SIM gives "phone"; only GPS gives "gps". For example, GPS on and SIM off
     * gives "gps", and checking SIM too brings it back to "". Then it reloads from offset 0.
     */
    private void checkFilterType() {
        String filterSelected = "";

        if ((isGpsChecked && isSimChecked) || (!isGpsChecked && !isSimChecked)) {
            filterSelected = "";
        } else {
            if (isSimChecked) {
                filterSelected = "phone";
            } else if (isGpsChecked) {
                filterSelected = "gps";
            }
        }
        type = filterSelected;
        count = 0;
        onRefreshData();

    }


    @Override
    public void onFilterSelected(boolean isChecked, int position) {
        if (dialog != null) {
            dialog.dismiss();
        }
        filterArrayList.get(position).setSelected(isChecked);
        if (position == 0) {
            filterArrayList.get(0).setSelected(true);
            filterArrayList.get(1).setSelected(false);
            filterArrayList.get(2).setSelected(false);
            count = 0;
            status = "";
        } else if (position == 1) {
            filterArrayList.get(1).setSelected(true);
            filterArrayList.get(0).setSelected(false);
            filterArrayList.get(2).setSelected(false);
            count = 0;
            status = "In Progress";
        } else if (position == 2) {
            filterArrayList.get(2).setSelected(true);
            filterArrayList.get(0).setSelected(false);
            filterArrayList.get(1).setSelected(false);
            status = "Completed";
            count = 0;
        }
        // Redraws the chip states before the reload starts.
        deviceFilterAdapter.notifyDataSetChanged();
        onRefreshData();

    }

    /**
     * Sends the current filters with offset `count`. org falls back to "" when no branch id is
     * set, and the last two arguments are always empty. A new helper is built per call and answers
     * through this fragment's onTripDevices callbacks.
     */
    private void onRefreshData() {
        String org = "";
        if (branchSelected != null && branchSelected.get_id() != null) {
            org = branchSelected.get_id();
        }
        ArchievedTripsDataHelper deviceDataHelper = new ArchievedTripsDataHelper(this, context);
        deviceDataHelper.onTripData(count, status, filterText, this.type, org, "", "");

    }

    /**
     * Search text is stored so later reloads and TripFilterActivity keep it.
     */
    private void filter(String s) {
        filterText = s;
        count = 0;
        onRefreshData();
    }

    /**
     * The `count` parameter shadows the paging field; here it is the total shown in tv_count, and
     * it also decides whether the empty layout appears. The map is rebuilt from PrivateExchange's
     * archived list, not from deviceModel. The scroll listener needs map size == offset + 20, so
     * paging continues only while that list grows by a full page.
     */
    @Override
    public void onTripSuccess(int count, ArrayList<Trip> deviceModel) {
        swipeRefreshLayout.setRefreshing(false);
        // Clearing first removes trips that are no longer returned. A repeated id keeps its first
        // position and takes the later value.
        tripsHashMaps.clear();
        if (tv_count != null) {
            tv_count.setText(String.valueOf(count));
        }
        if (PrivateExchange.getArchievedTripsList() != null) {
            ArrayList<Trip> trips = PrivateExchange.getArchievedTripsList();
            for (Trip trip : trips) {
                tripsHashMaps.put(trip.get_id(), trip);
            }
        }

        tripsListAdapter.notifyDataSetChanged();
        // The empty state depends on the server total, not on how many rows are in the map.
        if (count <= 0) {
            no_trips_layout.setVisibility(View.VISIBLE);
            tvErrorMessage.setText("Oops! there are No \nArchived Trips");
        } else {
            no_trips_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTripFailure(int errorCode, String errorMessage) {
        // Stops the spinner so the user can pull again after the error is shown.
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, context);

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int errorCode, String errorMessage) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int errorCode, String errorMessage) {

    }

    /**
     * put on an existing id replaces the trip in place and keeps its row position; an unknown id
     * is appended at the end.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        tripsHashMaps.put(trip.get_id(), trip);
        tripsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripEndFailure(int errorCode, String errorMessage) {
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, context);

    }

    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(context, "Pings added successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAddPingsFailure(int errorCode, String errorMessage) {

    }

    /**
     * Looks the trip up by id, not by position. GPS and driver trips open TripDetailGps with the
     * trip inside a nested "bundle" extra. Phone trips open TripHistory with the trip as a
     * top-level extra. Any other mode does nothing. Request code 100 lets onActivityResult reload
     * when the screen returns result 100.
     */
    @Override
    public void clickItem(String id) {
        Trip trip = tripsHashMaps.get(id);
        if (trip != null) {
            if (trip.getMode().equalsIgnoreCase("gps")) {
                Intent intent = new Intent(getActivity(), TripDetailGps.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("trips", trip);
                intent.putExtra("bundle", mBundle);
                startActivityForResult(intent, 100);

            } else if (trip.getMode().equalsIgnoreCase("driver")) {
                Intent intent = new Intent(getActivity(), TripDetailGps.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("trips", trip);
                intent.putExtra("bundle", mBundle);
                startActivityForResult(intent, 100);
            } else if (trip.getMode().equalsIgnoreCase("phone")) {
                // direct to TripHistory
                Intent intent = new Intent(getActivity(), TripHistory.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("trips", trip);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 100);

            }
        }
    }

    @Override
    public void confirmArrival(int position) {

    }

    @Override
    public void onconfirmarrivalsuccess() {

    }


    /**
     * Asks for confirmation in a bottom sheet; only Yes goes on to endTrips with the same adapter
     * position.
     */
    @Override
    public void endTrip(final int position) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to end trip ?");

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                bottomSheetDialog.dismiss();
                // The sheet is dismissed before the request starts; the outcome arrives in
                // onTripEndSuccess or onTripEndFailure.
                endTrips(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onViewAlertClicked(int position) {

    }

    @Override
    public void onReplaceVehicleClicked(int position) {

    }

    @Override
    public void onInstantAlertClicked(int position) {

    }

    @Override
    public void onEditExpiryClicked(int position) {

    }

    @Override
    public void onTimeSlotChecked(int position, boolean isChecked) {

    }

    /**
     * Only the trip's inner id is sent. The helper answers in onUUIDSuccess, which opens the share
     * sheet, or in onShareLinkUUIDFailed.
     */
    @Override
    public void onShareClicked(int position) {
        if (tripsHashMaps.size() > position) {
            // keySet().toArray() copies all keys on each call; the size check above keeps the
            // index in range.
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            String tripId = "", deviceId = "";
            if (trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null) {
                tripId = trip.getTripIdObject().get_id();
            }
            if (trip.getTripDeviceId() != null && trip.getTripDeviceId().get_id() != null) {
                deviceId = trip.getTripDeviceId().get_id();
            }
            if (tripId != null && deviceId != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    ShareLinkHelper shareLinkHelper = new ShareLinkHelper(this, context);
                    shareLinkHelper.getUUId(jsonObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    public void onShareLinkUUIDFailed(String message) {
    }


    /**
     * Only trips with no end timeline may have their start place changed. The trip is kept in
     * selectedTrip, because onSuccess reads it after autocomplete and place details finish. Code
     * 1200 marks a "from" edit.
     */
    @Override
    public void onLocationFromEdit(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip mTrip = tripsHashMaps.get(key);
            if (mTrip != null && mTrip.getTimeLines() != null && mTrip.getTimeLines().getEnd() == null) {
                selectedTrip = mTrip;
                showAutoCompletePopUp(1200);
            }
        }

    }

    /**
     * Same as the from edit, but code 1300 marks the destination.
     */
    @Override
    public void onLocationToEdit(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip mTrip = tripsHashMaps.get(key);
            if (mTrip != null && mTrip.getTimeLines() != null && mTrip.getTimeLines().getEnd() == null) {
                selectedTrip = mTrip;
                showAutoCompletePopUp(1300);
            }
        }
    }

    /**
     * Opens the pings dialog only when the position exists and the trip has an id.
     */
    @Override
    public void onAddPingsClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            if (trip != null && trip.get_id() != null) {
                showAddPingsDialog(trip.get_id());
            }
        }
    }

    /**
     * Builds the sheet title as "<tripId> - <label>", or the label alone when there is no trip id;
     * for example "T12 - DOC NO". The sheet opens only when there are at least two document
     * numbers.
     */
    @Override
    public void onDocNumberClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            StringBuffer docNumberText = new StringBuffer();
            if (trip != null && trip.getTripIdObject() != null) {
                if (trip.getTripIdObject().getTripId() != null) {
                    docNumberText.append(trip.getTripIdObject().getTripId());
                }
                if (docNumberText.length() > 0) {
                    docNumberText.append(" - ");
                }
                docNumberText.append(label_for_trans_doc_no);
                if (trip.getTripIdObject().getTransDocNumber() != null) {
                    ArrayList<String> docNumbers = trip.getTripIdObject().getTransDocNumber();
                    if (docNumbers.size() > 1) {
                        showDocNumbers(docNumbers, docNumberText.toString());
                    }
                }

            }
        }
    }

    /**
     * Lists the document numbers in a three-column vertical grid under the given title; the close
     * icon dismisses it.
     */
    private void showDocNumbers(ArrayList<String> docNumbers, String title) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        bottomSheetDialog.setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        RecyclerView recyclerViewDocs = view.findViewById(R.id.recyclerViewDocs);
        recyclerViewDocs.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));

        DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, false);
        recyclerViewDocs.setAdapter(docNumbersAdapter);
        bottomSheetDialog.show();
    }

    /**
     * Checks the entered count before sending. Empty input shows "Pings can't be empty". Text that
     * isn't an int, or is too large for one, shows "Invalid pings". Zero or a negative number
     * shows "Pings can't be zero". Only a positive value, such as "5", is sent, and only then does
     * the sheet close.
     */
    public void showAddPingsDialog(final String tripID) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        bottomSheetDialog.setContentView(view);

        TextInputEditText et_pings = view.findViewById(R.id.et_pings);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String pings = et_pings.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int ping;
                        try {
                            ping = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Invalid pings");
                            return;
                        }
                        if (ping > 0) {
                            addPings(tripID, ping);
                            bottomSheetDialog.dismiss();
                        } else {
                            et_pings.setError("Pings can't be zero");
                        }
                    } else {
                        et_pings.setError("Pings can't be empty");
                    }
                } else {
                    et_pings.setError("Pings required");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * The outcome comes back through onAddPingsSuccess or onAddPingsFailure.
     */
    private void addPings(String tripID, int pings) {
        TripsDataHelper tripsDataHelper = new TripsDataHelper(this, context);
        tripsDataHelper.addPings(tripID, pings);
    }

    /**
     * Shows the share link with WhatsApp, email and SMS options. Storing the sheet in `dialog`
     * replaces any earlier filter sheet reference. The link text is set only when the URL is
     * non-empty. Email and SMS pass the original URL and a "type" key to ShareVia.
     */
    private void openShareDialog(final String url) {

        View view = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        final TextView tv_shareLink = view.findViewById(R.id.tv_shareLink);
        RelativeLayout email_layout = view.findViewById(R.id.relative_email);
        RelativeLayout sms_layout = view.findViewById(R.id.relative_sms);
        ImageView iv_share = view.findViewById(R.id.iv_share);
        if (url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("Trip Share through share");
                // share options
                shareIntent(tv_shareLink.getText().toString());

            }
        });
        email_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("type", "email");
                mBundle.putString("url", url);
                intent.putExtras(mBundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through Email");
            }
        });

        sms_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("type", "sms");
                mBundle.putString("url", url);
                intent.putExtras(mBundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through SMS");
            }
        });


        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();

        PrivateExchange.getmInstance().logCustom("TripsFragment : View Share Dialogue");

    }


    /**
     * setPackage limits the send intent to WhatsApp, and the chooser is shown with an empty title.
     */
    private void shareIntent(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sendIntent, ""));

    }


    /**
     * The index is resolved against the map as it stands when Yes is pressed. A trip with drivers
     * is ended by trip id alone with the flag false. Otherwise its client device id is sent with
     * the flag true.
     */
    private void endTrips(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            if (trip.getDrivers().size() > 0) {
                ArchievedTripsDataHelper deviceDataHelper = new ArchievedTripsDataHelper(this, context);
                deviceDataHelper.endTrip("", trip.getTripIdObject().get_id(), false);
            } else {
                ArchievedTripsDataHelper deviceDataHelper = new ArchievedTripsDataHelper(this, context);
                deviceDataHelper.endTrip(trip.getClientDevice().getDeviceId(), trip.getTripIdObject().get_id(), true);
            }
        }
    }

    /**
     * Assigned in bindViews; onResume looks the button up again through `view`.
     */
    FloatingActionButton fab_addTrip;

    /**
     * Re-enables the add button, which onClick disables so that repeated taps can't launch the add
     * screen twice while it is opening.
     */
    @Override
    public void onResume() {
        super.onResume();
        FloatingActionButton fab_addTrip = (FloatingActionButton) view.findViewById(R.id.fab_addTrip);
        fab_addTrip.setEnabled(true);

    }

    /**
     * The add button disables itself and opens AddNewMultiDropTripActivity with code 100. The
     * search icon opens TripFilterActivity with code 1000, passing isActive false and every
     * current filter value.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.fab_addTrip) {
            ((FloatingActionButton) view).setEnabled(false);
            Intent intent = new Intent(context, AddNewMultiDropTripActivity.class);
            startActivityForResult(intent, 100);
            PrivateExchange.getmInstance().logCustom("TripsFragment: View AddTripActivity");

        } else if (i == R.id.iv_search) {
            Intent intent = new Intent(context, TripFilterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isActive", false);
            bundle.putBoolean("gps", isGpsChecked);
            bundle.putBoolean("sim", isSimChecked);
            bundle.putBoolean("driver", isDriverChecked);
            bundle.putString("type", type);
            bundle.putParcelable("status", statusSelected);
            bundle.putParcelable("branch", branchSelected);
            bundle.putString("filter", filterText);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1000);
            PrivateExchange.getmInstance().logCustom("TripsFragment: View Search");

        }
    }

    /**
     * Success and failure both schedule the next poll, so polling keeps going after an error.
     */
    @Override
    public void onLiveDataSuccess() {
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    private void callLiveUpdates() {
        LiveDataHelper liveDataHelper = new LiveDataHelper(context, this);
        liveDataHelper.callTripUpdates();

    }

    /**
     * Replaces `handler` with a new instance and posts one live-update call 60000 ms later; each
     * answer schedules the next, so the loop repeats about once a minute.
     */
    private void executeHandler() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000); // delay 60 s
    }

    /**
     * A null token removes every pending runnable and message on the current handler, cancelling
     * the next scheduled poll.
     */
    private void stopHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        // Polling stops whenever the fragment is no longer visible.
        stopHandler();
        super.onStop();
    }

    @Override
    public void onTripHistory(Trip trip) {

    }


    /**
     * Opens the Places autocomplete overlay limited to PrivateExchange's field list and countries,
     * and initializes Places first if needed. The result comes back to onActivityResult under the
     * given code. Any exception is printed and nothing opens.
     */
    private void showAutoCompletePopUp(int code) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(getContext(), ApiConstants.MAP_API_KEY);
            }

            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countries = PrivateExchange.getCountryList();

            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .setCountries(countries)
                    .build(context);
            startActivityForResult(intent, code);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Code 100 with result 100 reloads the list. Codes 1200 and 1300 with RESULT_OK hand the
     * chosen place to getPlaceDetails, so a cancelled autocomplete changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == 100) {
            onRefreshData();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 1200) {
            Place srcPlace = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(srcPlace, true);
        }


        if (resultCode == Activity.RESULT_OK && requestCode == 1300) {
            Place destPlace = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(destPlace, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the edit direction to the code that onSuccess switches on: 100 for from and 200 for to.
     */
    private void getPlaceDetails(Place place, boolean isFrom) {
        int code = 0;
        if (isFrom) {
            code = 100;

        } else {
            code = 200;
        }
        PlaceDetail placeDetail = new PlaceDetail(context, this, code, place);
        placeDetail.parsePlaceDetail();
    }

    /**
     * Builds {"from" or "to": {"location": [lat, lng], "locationInfo": {"name": address}}}. For
     * example, a place at 12.9, 77.6 becomes "location": [12.9, 77.6]. Code 100 builds "from" and
     * every other code builds "to". The update is sent only when selectedTrip has an inner trip
     * id, and success reloads the list through onUpdateLocSuccess.
     */
    @Override
    public void onSuccess(int code, Address address, Place place, int size) {
        if (code == 100) {
            LatLng srcLatlng = place.getLatLng();
            List<Double> fromLatLang = new ArrayList<Double>(2);
            fromLatLang.add(0, srcLatlng.longitude);
            fromLatLang.add(1, srcLatlng.latitude);

            LocationInfo fromlocationInfo = new LocationInfo();
            fromlocationInfo.setName(place.getAddress().toString());

            JSONObject mainJsonObject = new JSONObject();
            try {
                JSONObject mlocObject = new JSONObject();
                JSONArray mLocArray = new JSONArray();
                // The server array is ordered latitude then longitude.
                mLocArray.put(srcLatlng.latitude);
                mLocArray.put(srcLatlng.longitude);
                mlocObject.put("location", mLocArray);

                JSONObject locInfoObject = new JSONObject();
                locInfoObject.put("name", place.getAddress().toString());
                mlocObject.put("locationInfo", locInfoObject);


                mainJsonObject.put("from", mlocObject);

                if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String id = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this, context).updateLocation(mainJsonObject, id);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            LatLng srcLatlng = place.getLatLng();
            List<Double> fromLatLang = new ArrayList<Double>(2);
            fromLatLang.add(0, srcLatlng.longitude);
            fromLatLang.add(1, srcLatlng.latitude);

            LocationInfo fromlocationInfo = new LocationInfo();
            fromlocationInfo.setName(place.getAddress().toString());

            JSONObject mainJsonObject = new JSONObject();
            try {

                JSONObject mlocObject = new JSONObject();
                JSONArray mLocArray = new JSONArray();
                mLocArray.put(srcLatlng.latitude);
                mLocArray.put(srcLatlng.longitude);
                mlocObject.put("location", mLocArray);


                JSONObject locInfoObject = new JSONObject();
                locInfoObject.put("name", place.getAddress().toString());
                mlocObject.put("locationInfo", locInfoObject);


                mainJsonObject.put("to", mlocObject);

                if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String id = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this, context).updateLocation(mainJsonObject, id);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {

    }

    /**
     * Default status "All" with an empty key; this.status is set to "" so the first load has no
     * status filter.
     */
    private void addDefaultStatus() {
        Status status = new Status();
        status.setName("All");
        status.setKey("");
        statusSelected = status;
        this.status = "";
    }

    /**
     * A fresh Branch; onRefreshData sends an empty org whenever its id is null.
     */
    private void addDefaultOrg() {
        branchSelected = new Branch();
    }

    @Override
    public void onUUIDSuccess(JSONObject jsonObject) {
        // The share sheet opens only when the response carries a "url" key.
        if (jsonObject != null && jsonObject.has("url")) {
            try {
                String url = jsonObject.getString("url");
                openShareDialog(url);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception err) {
                err.printStackTrace();
            }

        }
    }

    /**
     * Reloads with the current filters and offset so the edited place shows up.
     */
    @Override
    public void onUpdateLocSuccess() {
        onRefreshData();
    }

    @Override
    public void onUpdateLocFailed(String message) {

    }
}
