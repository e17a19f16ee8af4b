/*
 * Shows a paged, filterable list of active trips and runs the per-row actions: ending a trip,
 * confirming arrival with a picked date and time, editing the start or end place, sharing a
 * tracking link, adding pings, replacing a vehicle, editing an e-way bill expiry and toggling the
 * time-slot frequency. Each request goes through a helper built with this fragment as its
 * listener, and the result comes back through one of the callback methods below. Fetched trips are
 * copied from the shared PrivateExchange list into an insertion-ordered map that the adapter
 * reads. The paging offset, status, search text, type and branch live in fields that onRefreshData
 * sends on every fetch, so each filter change resets the offset and clears the shared list first.
 */
package in.garrinix.track_and_trace.trips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripHistory;
import in.garrinix.track_and_trace.TripsDataHelper;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.SmoothScrollLayoutManager;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.helper.CarriersDataHelper;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.PlaceDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every helper and adapter callback interface, so one instance receives all list
 * results, row taps and update replies. Row callbacks pass an adapter position, which is turned
 * back into a trip by indexing the key order of tripsHashMaps.
 */
public class TripsFragment extends Fragment implements TripsDataHelper.onTripDevices, TripAdapter.DeviceInterface, DeviceFilterAdapter.FilterSelectionCallBack, View.OnClickListener, LiveDataHelper.LiveDataCallBack, ShareLinkHelper.ShareTripCallBack, PlaceDetail.GetPlaceCallback, UpdateLocHelper.UpdateLocCallBack, UpdateTimeSlotFrequencyHelper.TimeSlotListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback, CarriersDataHelper.CarrierDataCallBack {

    /**
     * Log tag used only by the carrier success callback; other log calls use their own literal
     * tags.
     */
    private static final String TAG = "TripsFragment";
    private Context context;
    private RecyclerView tripsListRecycleViewer;
    private TripAdapter tripsListAdapter;
    /**
     * Keyed by trip _id. LinkedHashMap keeps the order in which onTripSuccess inserted the trips,
     * so keySet().toArray()[position] matches the row at that position. A duplicate id keeps its
     * first slot and takes the later value. The adapter holds this same instance, so the map is
     * cleared and refilled in place and never replaced.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    /**
     * Paging offset sent with every fetch. It grows by 20 per page while scrolling and is reset to
     * 0 by refresh, search, status chips and type checkboxes.
     */
    private int count = 0;
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    private DeviceFilterAdapter deviceFilterAdapter;
    private GridLayoutManager gridLayoutManager;
    private SmoothScrollLayoutManager linearLayoutManager;
    private BottomSheetDialog dialog;
    /**
     * Status filter sent to the server: empty for all trips, otherwise "In Progress" or
     * "Completed" as set by onFilterSelected.
     */
    private String status = "";
    private EditText search_device;
    /**
     * Current search box text, sent as the text filter on each fetch.
     */
    private String filterText = "";
    /**
     * Tracking type filter built by checkFilterType: empty, "phone" or "gps".
     */
    private String type = "";
    /**
     * The two Checked flags mirror the filter sheet checkboxes, and the three Enabled flags are
     * set by chkEnabledForms from the account preferences before the add button's visibility is
     * decided.
     */
    boolean isGpsChecked = false, isSimChecked = false, isGpsEnabled = false, isPhTrackEnabled = false, isDriverAppEnabled = false;
    boolean clickable = true;
    private boolean canCreateTripsManually = false;
    SimpleDateFormat simpleDateFormat;
    RelativeLayout no_trips_layout;
    private Handler handler;
    TextView tv_count;
    TextView tv_title;
    /**
     * Date chosen in the arrival date picker, with the month already converted to 1-based.
     * onTimeSet reads these fields once the time is picked.
     */
    int day_arrival, month_arrival, year_Arrival;
    /**
     * Trip whose start or end place is being edited. It is set before the place autocomplete opens
     * and read in onSuccess after the place details are parsed.
     */
    Trip selectedTrip;
    StorageUtils storageUtils;
    String label_for_trans_doc_no;
    TextInputEditText et_ewb_expiryDate, et_vehicleNo;
    ImageButton btn_addVehicle;

    SwipeRefreshLayout swipeRefreshLayout;
    ImageView ic_filter;
    ImageView iv_search;
    FloatingActionButton fab_addTrip;
    private View view;
    private Status statusSelected;
    private Branch branchSelected;
    /**
     * Row index of the trip whose arrival is being confirmed. onconfirmarrivalsuccess passes it to
     * endTrips, which looks the key up again against the map as it is at that moment.
     */
    int confirm_arrival_position = -1;
    /**
     * Trip whose arrival is being confirmed. onTimeSet sends its _id, and onconfirmarrivalsuccess
     * checks its noActions and autoEnd flags.
     */
    Trip tripSelected = new Trip();
    /**
     * Id of the vehicle returned by the vehicle list or add-vehicle screen, and the value the
     * replace dialog sends as vehicleId. It is not cleared between dialogs.
     */
    String vehicleId = "";
    /**
     * Trip whose expiry is being edited, kept so onExpiryDateUpdtae can patch it in place without
     * a refetch.
     */
    Trip selectedExpiryEditTrip = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps run in order: the storage helper must exist before the label is read, and
        // bindViews must create the refresh layout, adapter and empty-state view before any fetch
        // callback can touch them. onResume also calls onRefreshData when the fragment first
        // resumes.
        view = inflater.inflate(R.layout.fragment_trips, container, false);
        this.context = getActivity();
        this.storageUtils = new StorageUtils(context);
        // The label falls back to "DOC NO" when no preference is stored. It becomes part of the
        // document-number sheet title.
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        bindViews();
        // Clearing the shared list makes the first page start from an empty list instead of
        // showing rows from an earlier screen.
        PrivateExchange.getTrips().clear();
        onRefreshData();
        getCarriersData();
        return view;
    }

    /**
     * Requests carriers only when the cached carrier list is null or empty. A filled cache skips
     * the call, and on success onCarrierDataSuccess builds the consent map.
     */
    private void getCarriersData() {
        if (PrivateExchange.getCarrierArrayList() == null || PrivateExchange.getCarrierArrayList() != null && PrivateExchange.getCarrierArrayList().size() == 0) {
            new CarriersDataHelper(context, this).getCarriers();
        }
    }

    /**
     * Default branch and status are set first, and chkEnabledForms must run before the add
     * button's visibility check at the end, which reads the flags it sets.
     */
    private void bindViews() {
        addDefaultOrg();
        addDefaultStatus();
        chkEnabledForms();
        no_trips_layout = view.findViewById(R.id.no_trips_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        tripsListRecycleViewer = view.findViewById(R.id.tripsRecycleview);
        linearLayoutManager = new SmoothScrollLayoutManager(context, LinearSmoothScroller.SNAP_TO_START);
        tripsListRecycleViewer.setLayoutManager(linearLayoutManager);
        search_device = view.findViewById(R.id.search_device);
        ic_filter = view.findViewById(R.id.ic_filter);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        // The three chips are added in a fixed order because onFilterSelected treats position 0 as
        // All, 1 as In Progress and 2 as Completed. "All" starts selected, matching the empty
        // default status.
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

        // Opens the bottom sheet with status chips and tracking-type checkboxes.
        ic_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Filter ");
                openFilterDialog();
            }
        });

        // The adapter gets the map itself, so later changes to tripsHashMaps need only a
        // notifyDataSetChanged to show.
        tripsListAdapter = new TripAdapter(context, this, tripsHashMaps);
        tripsListRecycleViewer.setAdapter(tripsListAdapter);
        tripsListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh resets the offset to the first page. The shared trip list is not
                // cleared here, unlike the filter paths.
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
                // Every text change resets paging and fetches again with the new text, so typing
                // "ab" sends two requests.
                filter(editable.toString());
            }
        });
        tv_count = view.findViewById(R.id.tv_count);
        tv_title = view.findViewById(R.id.tv_title);
        // The count label beside this title is filled from totalCount in onTripSuccess.
        tv_title.setText("Active Trips");

        fab_addTrip = view.findViewById(R.id.fab_addTrip);
        fab_addTrip.setOnClickListener(this);
        // The add-trip button stays visible only when at least one tracking mode (phone, GPS or
        // driver app) is enabled and manual trip creation is allowed. For example, GPS enabled
        // with create_trip_manually off hides it, and so does any setup with no mode enabled.
        if (isPhTrackEnabled || isGpsEnabled || isDriverAppEnabled) {
            if (!canCreateTripsManually)
                fab_addTrip.setVisibility(View.GONE);
        } else {
            fab_addTrip.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the infinite-scroll listener that asks for the next page when a downward scroll reaches
     * the bottom of the list.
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
                // Load the next page of 20 when the list bottom is reached
                if (dy > 0)
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // A size equal to the offset plus 20 means the last requested page came
                        // back full, so another page is asked for. For example, 40 rows moves the offset to 40,
                        // while 37 rows stops paging. An exact multiple such as 40 of 40 still
                        // sends one more request.
                        if (tripsHashMaps != null && tripsHashMaps.size() > 0 && tripsHashMaps.size() == count + 20) {
                            // The offset moves before the fetch so onRefreshData sends the next
                            // page's start, for example 20 after the first full page.
                            count = count + 20;
                            onRefreshData();
                        }
                    }
            }
        });
    }

    /**
     * Scans the cached preference lists for boolean flags. The GPS, driver-app and trips loops
     * stop at their first match. The phone-tracking loop runs to the end because it also looks for
     * supported_carriers. Every flag stays false when its list is null or empty.
     */
    private void chkEnabledForms() {
        Preferences preferences;
        String key;
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesGps();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    preferences = preferencesArrayList.get(i);
                    key = preferences.getKey();
                    boolean isValue = preferences.isValueBoolean();
                    if (key.equalsIgnoreCase("enabled") && isValue) {
                        isGpsEnabled = true;
                        break;
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesPhoneTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    preferences = preferencesArrayList.get(i);
                    key = preferences.getKey();
                    boolean isValue = preferences.isValueBoolean();
                    if (key.equalsIgnoreCase("enabled") && isValue) {
                        isPhTrackEnabled = true;
                    }
                    // Supported carriers are stored whenever that key carries an array, whatever
                    // its boolean value.
                    if (preferences.getKey().equalsIgnoreCase("supported_carriers") && preferences.getValueArray() != null) {
                        PrivateExchange.setSupportedCarrierArrayList(preferences.getValueArray());
                    }
                }
            }
        }
        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesVehicles();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    preferences = preferencesArrayList.get(i);
                    key = preferences.getKey();
                    boolean isValue = preferences.isValueBoolean();
                    if (key.equalsIgnoreCase("enabled") && isValue)
                        break;
                }
            }
        }

        if (PrivateExchange.getPreferencesDriverApp() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesDriverApp();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    preferences = preferencesArrayList.get(i);
                    // This loop alone skips null entries and entries with a null key.
                    if (preferences != null && preferences.getKey() != null) {
                        key = preferences.getKey();
                        boolean isValue = preferences.isValueBoolean();
                        if (key.equalsIgnoreCase("enabled") && isValue) {
                            isDriverAppEnabled = true;
                            break;
                        }
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    preferences = preferencesArrayList.get(i);
                    key = preferences.getKey();
                    boolean isValue = preferences.isValueBoolean();
                    if (key.equalsIgnoreCase("create_trip_manually") && isValue) {
                        // Read only in bindViews to decide whether the add-trip button stays
                        // visible.
                        canCreateTripsManually = true;
                        break;
                    }

                }
            }
        }

    }

    /**
     * Open Dialog
     */

    private void openFilterDialog() {
        // Builds a new sheet on every open. The checkbox states come from the fields, and the chip
        // adapter wraps the same filterArrayList, so the chip selection carries over. The sheet is
        // kept in the dialog field so the listeners and onFilterSelected can close it.
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        TextView tv_status = view.findViewById(R.id.tv_status);
        TextView tv_type = view.findViewById(R.id.tv_type);
        LinearLayout linear_type = view.findViewById(R.id.linear_type);
        AppCompatCheckBox cb_gps = view.findViewById(R.id.cb_gps);
        AppCompatCheckBox cb_sim = view.findViewById(R.id.cb_sim);
        RecyclerView recyclerViewDates = view.findViewById(R.id.recyclerViewDates);
        // A two-row horizontal grid: the three chips fill column by column.
        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        tv_status.setVisibility(View.VISIBLE);
        tv_type.setVisibility(View.VISIBLE);
        linear_type.setVisibility(View.VISIBLE);
        // Checkbox states are restored before the listeners are attached, so restoring them does
        // not trigger a fetch.
        cb_gps.setChecked(isGpsChecked);
        cb_sim.setChecked(isSimChecked);

        cb_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isGpsChecked = true;
                } else
                    isGpsChecked = false;
                // Each toggle immediately recomputes the type, fetches again and closes the sheet,
                // so one opening changes one checkbox.
                checkFilterType();
                dialog.dismiss();
            }
        });

        cb_sim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    isSimChecked = true;
                else
                    isSimChecked = false;
                checkFilterType();
                dialog.dismiss();
            }
        });

        // The adapter reports taps back through onFilterSelected on this fragment.
        deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        recyclerViewDates.setAdapter(deviceFilterAdapter);
        deviceFilterAdapter.notifyDataSetChanged();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Both or neither checkbox means no type filter. Only SIM means "phone", and only GPS means
     * "gps". Paging is reset and the shared trip list is cleared.
     */
    private void checkFilterType() {
        // Example: only GPS checked gives "gps", and both checked gives an empty type, the same as
        // neither.
        if ((isGpsChecked && isSimChecked) || (!isGpsChecked && !isSimChecked))
            type = "";
        else {
            if (isSimChecked)
                type = "phone";
            else if (isGpsChecked)
                type = "gps";
        }
        count = 0;
        PrivateExchange.getTrips().clear();
        onRefreshData();
    }

    @Override
    public void onFilterSelected(boolean filterSelected, int position) {
        if (dialog != null)
            dialog.dismiss();

        // The tapped entry takes the reported state first, but for positions 0 to 2 the branch
        // below forces it to selected. For example, tapping an already selected "Completed" with
        // filterSelected false still leaves it selected.
        filterArrayList.get(position).setSelected(filterSelected);
        if (position == 0) {

            PrivateExchange.getTrips().clear();
            filterArrayList.get(0).setSelected(true);
            filterArrayList.get(1).setSelected(false);
            filterArrayList.get(2).setSelected(false);
            count = 0;
            status = "";
        } else if (position == 1) {
            PrivateExchange.getTrips().clear();
            filterArrayList.get(1).setSelected(true);
            filterArrayList.get(0).setSelected(false);
            filterArrayList.get(2).setSelected(false);
            count = 0;
            status = "In Progress";
        } else if (position == 2) {
            PrivateExchange.getTrips().clear();
            filterArrayList.get(2).setSelected(true);
            filterArrayList.get(0).setSelected(false);
            filterArrayList.get(1).setSelected(false);
            status = "Completed";
            count = 0;
        }
        // Redraws the chips so the new single selection shows if the sheet is opened again.
        deviceFilterAdapter.notifyDataSetChanged();
        onRefreshData();

    }

    /**
     * Sends one list request with the current paging, filters and branch. A default Branch with no
     * id sends an empty branch id, and the last four arguments are always empty here. The reply
     * arrives in onTripSuccess or onTripFailure.
     */
    private void onRefreshData() {
        String branchId = "";
        if (branchSelected != null && branchSelected.get_id() != null)
            branchId = branchSelected.get_id();
        // A new helper is built for each request, with this fragment as its result listener.
        new TripsDataHelper(this, context).onTripData(count, status, filterText, type, branchId, "", "", "", "");
    }

    /**
     * Search path: a new text restarts paging from 0 over an emptied shared list.
     */
    private void filter(String searchIndex) {
            filterText = searchIndex;
            count = 0;
            PrivateExchange.getTrips().clear();
            onRefreshData();

    }

    @Override
    public void onTripSuccess(int totalCount, ArrayList<Trip> trips) {

        swipeRefreshLayout.setRefreshing(false);
        // The map is emptied before refilling, so trips no longer in the shared list disappear
        // from the adapter.
        tripsHashMaps.clear();
        if (tv_count != null)
            tv_count.setText(String.valueOf(totalCount));
        if (PrivateExchange.getTrips() != null) {
            ArrayList<Trip> tripArrayList = PrivateExchange.getTrips();
            for (Trip dataPair : tripArrayList) {
                tripsHashMaps.put(dataPair.get_id(), dataPair);
            }
        }
        tripsListAdapter.notifyDataSetChanged();
        if (totalCount <= 0) {
            no_trips_layout.setVisibility(View.VISIBLE);
        } else {
            no_trips_layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTripFailure(int code, String message) {
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(code, message, context);
    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onTripStartSuccess(Trip data, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int code, String message) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int code, String message) {

    }

    @Override
    public void onFailure(int code, String message) {

    }

    @Override
    public void onTripEndSuccess(Trip trip) {
        boolean isDelete = false;
        if (trip != null && trip.get_id() != null) {
            isDelete = true;
            tripsHashMaps.remove(trip.get_id());
            tripsListAdapter.notifyDataSetChanged();
            if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().getTripId() != null)
                PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());
        }
        if (!isDelete) {
            onRefreshData();
        }

    }

    @Override
    public void onconfirmarrivalsuccess() {
        String msg = "Arrival is Confirmed";
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        if (tripSelected != null && !tripSelected.isNoActions() && !tripSelected.isAutoEnd()) {
            endTrips(confirm_arrival_position);
        }
    }

    @Override
    public void onTripEndFailure(int code, String message) {
        NetworkErrorHandler.handleErrorMessage(code, message, context);
        if (message.equalsIgnoreCase("sucess")) {
            onRefreshData();
        }
    }

    @Override
    public void onAddPingsSuccess() {
        // Confirmation for addPings. The list is not refetched after adding pings.
        String msg = "Pings added successfully";
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAddPingsFailure(int code, String message) {

    }

    @Override
    public void clickItem(String trip_id) {
        Trip trip = tripsHashMaps.get(trip_id);
        if (trip != null) {
            if (trip.getMode().equalsIgnoreCase("gps")) {
                Intent intent = new Intent(getActivity(), TripDetailGps.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 100);
            } else if (trip.getMode().equalsIgnoreCase("driver")) {
                Intent intent = new Intent(getActivity(), TripDetailGps.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 100);
            } else if (trip.getMode().equalsIgnoreCase("phone")) {
                Intent intent = new Intent(getActivity(), TripHistory.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trips", trip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void endTrip(int position) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        PrivateExchange.getmInstance().logCustom("Trip: View End Trip");
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        String msg = "Do you want to end trip ?";
        tvMessage.setText(msg);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: Trip was ended");
                bottomSheetDialog.dismiss();
                // The position is turned into a key by the map's insertion order. A position at or
                // past the map size would throw here, because this path has no bounds check.
                String key = (String) tripsHashMaps.keySet().toArray()[position];
                Trip selectedTrip = tripsHashMaps.get(key);
                // Trips with an estimated arrival need the arrival confirmed before ending
                if (selectedTrip != null && selectedTrip.getExpectedTimeofArrival() != null && !selectedTrip.isAutoEnd() && !selectedTrip.isNoActions()) {
                    if (selectedTrip.getExpectedTimeofArrival().getEstimated() != null) {
                        confirm_arrival_position = position;
                        tripSelected = selectedTrip;
                        showDatePickerDialog();
                    } else {
                        endTrips(position);
                    }
                } else
                    endTrips(position);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void confirmArrival(int position) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        String msg = "Do you want to confirm arrival ?";
        tvMessage.setText(msg);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        // These literal labels are overwritten by the resource strings set a few lines below.
        btnSubmit.setText("Yes");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                String key = (String) tripsHashMaps.keySet().toArray()[position];
                Trip selectedTrip = tripsHashMaps.get(key);
                // Both fields are needed later: the trip for the confirm request's id, and the
                // position for the follow-up endTrips.
                confirm_arrival_position = position;
                tripSelected = selectedTrip;
                showDatePickerDialog();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();


    }


    /**
     * Opens on today and caps the maximum date at now, so no future day can be picked. This
     * fragment's onDateSet receives the choice, and any exception is logged instead of shown.
     */
    private void showDatePickerDialog() {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
            picker.getDatePicker().setMaxDate(c.getTimeInMillis());
            picker.show();

        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    @Override
    public void onInstantAlertClicked(int position) {

    }

    @Override
    public void onShareClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip chktrip = tripsHashMaps.get(key);
            String tripid = "", deviceId = "";
            if (chktrip.getTripIdObject() != null && chktrip.getTripIdObject().get_id() != null) {
                tripid = chktrip.getTripIdObject().get_id();
            }
            if (chktrip.getTripDeviceId() != null && chktrip.getTripDeviceId().get_id() != null) {
                deviceId = chktrip.getTripDeviceId().get_id();
            }
            if (tripid != null && deviceId != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("tripId", tripid);
                    new ShareLinkHelper(this, context).getUUId(json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @Override
    public void onLocationFromEdit(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            if (selectedTrip != null && selectedTrip.isAutoEnd() && selectedTrip.isNoActions()) {

            } else if (selectedTrip != null && selectedTrip.getTimeLines() != null && selectedTrip.getTimeLines().getEnd() == null) {
                this.selectedTrip = selectedTrip;
                showAutoCompletePopUp(1200);
            }
        }
    }

    @Override
    public void onLocationToEdit(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            if (selectedTrip != null && selectedTrip.isAutoEnd() && selectedTrip.isNoActions()) {

            } else if (selectedTrip != null && selectedTrip.getTimeLines() != null && selectedTrip.getTimeLines().getEnd() == null) {
                this.selectedTrip = selectedTrip;
                showAutoCompletePopUp(1300);
            }
        }
    }

    @Override
    public void onViewAlertClicked(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            if (selectedTrip != null) {
                PrivateExchange.getmInstance().logCustom("View Alerts");
                Intent intent = new Intent(context, AlertsTabsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", selectedTrip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        }
    }

    @Override
    public void onTimeSlotChecked(int position, boolean isChecked) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                String tripId = selectedTrip.getTripIdObject().get_id();
                JSONObject json = new JSONObject();
                try {
                    json.put("isSlotFrequency", isChecked);
                    new UpdateTimeSlotFrequencyHelper(this, context).updateTimeSlot(json, tripId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAddPingsClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            if (selectedTrip != null && selectedTrip.get_id() != null) {
                showAddPingsDialog(selectedTrip.get_id());
            }
        }
    }

    @Override
    public void onReplaceVehicleClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            showReplaceVehicleDialog(selectedTrip);
        }
    }

    /**
     * The reason text and spinner index sit in one-element arrays so the anonymous listeners can
     * change them. The vehicle field and add button are fields so onActivityResult can write the
     * picked vehicle into this sheet. Both vehicle screens use request code 200, and GPS trips ask
     * the list to show "gps" vehicles.
     */
    private void showReplaceVehicleDialog(final Trip selectedTrip) {
        String mode = "";
        if (selectedTrip != null && selectedTrip.getMode() != null)
            mode = selectedTrip.getMode();
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        bottomSheetDialog.setContentView(view);
        String[] reason = {""};
        int[] reasonPosition = {-1};
        et_vehicleNo = view.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = view.findViewById(R.id.btn_addVehicle);
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddNewVehicleActivity.class);
                startActivityForResult(intent, 200);

            }
        });

        // An effectively-final copy, so the click listener can capture the mode.
        String finalMode = mode;
        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VehicleListActivity.class);
                if (finalMode.equalsIgnoreCase("gps")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "gps");
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, 200);

            }
        });
        TextInputLayout til_reason = view.findViewById(R.id.til_reason);
        TextInputEditText et_reason = view.findViewById(R.id.et_reason);
        // Hidden until the spinner reaches index 2, the entry that needs typed text.
        til_reason.setVisibility(View.GONE);

        Spinner spinner = view.findViewById(R.id.spinner_reasons);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 asks for a free-text reason
                if (position == 2)
                    til_reason.setVisibility(View.VISIBLE);
                else
                    til_reason.setVisibility(View.GONE);
                // Keeps the label and index for the submit check. Spinners report their first item
                // when shown, so index 0 is recorded before any user choice.
                reason[0] = parent.getSelectedItem().toString();
                reasonPosition[0] = position;
                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + reasonPosition[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Button btn_submit = view.findViewById(R.id.btn_submit);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request sends the vehicleId field filled from the vehicle screen's result.
                // The text box is only checked for being empty.
                String vehicleNumber = vehicleId;
                String vehicleNumberToSend;
                String reasonToSend;
                boolean flag = true;
                if (et_vehicleNo.getText().toString().equalsIgnoreCase("")) {
                    flag = false;
                    et_vehicleNo.setError("Vehicle No required");
                    vehicleNumberToSend = "";
                } else {
                    vehicleNumberToSend = vehicleNumber;
                }

                // Index -1 or 0 counts as no reason chosen. Index 2 sends the typed text, and any
                // other index sends the spinner label. For example, picking index 1 sends that
                // entry's label unchanged.
                if (reasonPosition[0] != -1 && reasonPosition[0] != 0) {
                    if (reasonPosition[0] == 2) {
                        if (et_reason.getText().toString().equalsIgnoreCase("")) {
                            flag = false;
                            et_reason.setError("Reason required");
                            reasonToSend = "";
                        } else {
                            reasonToSend = et_reason.getText().toString();
                        }
                    } else {
                        reasonToSend = reason[0];
                    }
                } else {
                    flag = false;
                    reasonToSend = "";
                    Toast.makeText(context, "Please select Reason", Toast.LENGTH_LONG).show();
                }

                if (flag) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("vehicleId", vehicleNumberToSend);
                        json.put("reason", reasonToSend);
                        Log.d("Replace ", "onClick: " + json);
                        String tripId = "";
                        // Prefers the trip-object id and falls back to the string id only when the
                        // object is absent. An object with a null id sends an empty trip id.
                        if (selectedTrip != null) {
                            if (selectedTrip.getTripIdObject() != null) {
                                if (selectedTrip.getTripIdObject().get_id() != null)
                                    tripId = selectedTrip.getTripIdObject().get_id();
                            } else if (selectedTrip.getTripIdString() != null)
                                tripId = selectedTrip.getTripIdString();
                        }
                        new ReplaceVehilceHelper(TripsFragment.this, context).ReplaceVehicle(json, tripId);
                        // The sheet closes only once the request is issued. A JSON error leaves it
                        // open.
                        bottomSheetDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onEditExpiryClicked(int position) {
        String tripId = "";
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
            selectedExpiryEditTrip = selectedTrip;
            if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                tripId = selectedTrip.getTripIdObject().get_id();
            }
        }
        showEditExpiryDialog(tripId);

    }

    @Override
    public void onDocNumberClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip selectedTrip = tripsHashMaps.get(key);
             StringBuffer title = new StringBuffer();
            if (selectedTrip != null && selectedTrip.getTripIdObject() != null) {
                if (selectedTrip.getTripIdObject().getTripId() != null)
                    title.append(selectedTrip.getTripIdObject().getTripId());
                if (title.length() > 0)
                    title.append(" - ");
                title.append(label_for_trans_doc_no);
                if(selectedTrip.getTripIdObject().getTransDocNumber()!=null) {
                    ArrayList<String>docArrayList=selectedTrip.getTripIdObject().getTransDocNumber();
                    if(docArrayList.size()>1) {
                        showDocNumbers(docArrayList,title.toString());
                    }
                }
            }
        }
    }

    /**
     * Lists the document numbers in a three-column grid under the given title, with a close icon.
     */
    private void showDocNumbers(ArrayList<String> docNumberArrayList,String title) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ImageView ivClose=view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        RecyclerView recyclerViewDocs = view.findViewById(R.id.recyclerViewDocs);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDocs.setLayoutManager(linearLayoutManager);
        recyclerViewDocs.setAdapter(new DocNumbersAdapter(context, docNumberArrayList,false));

        bottomSheetDialog.show();

    }

    /**
     * The date field is stored in a field so the separate date-picker listener can write the
     * chosen date into it.
     */
    private void showEditExpiryDialog(String tripId) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry, null);
        bottomSheetDialog.setContentView(view);
        et_ewb_expiryDate = view.findViewById(R.id.et_ewb_expiryDate);
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDateDatePicker();
            }
        });

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")) {
                    et_ewb_expiryDate.setError("Date required");
                } else {
                    // Built from the padded parts stored by the expiry date picker, with a fixed
                    // time suffix. For example, day 5 of month index 2 is stored as selectedDay
                    // "05" and selectedMonth "03", giving year-03-05 plus that suffix. The
                    // empty-text check above guarantees a date was picked first.
                    String formattedDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("expiryDate", formattedDate);
                        // The dialog closes once the request is issued, and the reply arrives in
                        // onExpiryDateUpdtae or onExpiryUpdateFailed.
                        new UpdateExpiryHelper(TripsFragment.this, context).updateExpiryDate(tripId, jsonObject);
                        bottomSheetDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Stay empty until a date is picked. They are reused by later expiry dialogs.
     */
    String selectedDay = "", selectedMonth = "", selectedYear = "";

    /**
     * The minimum date is set to now, so only today or later can be chosen. The picker's 0-based
     * month is turned into 1-based, and day and month are padded to two digits for the request
     * string.
     */
    private void showExpiryDateDatePicker() {
        try {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            DatePickerDialog picker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int yea, int mont, int da) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String startDate = "";
                    mont = mont + 1;
                    selectedDay = String.valueOf(da);
                    selectedMonth = String.valueOf(mont);
                    if (selectedMonth.length() == 1)
                        selectedMonth = "0" + selectedMonth;
                    if (selectedDay.length() == 1)
                        selectedDay = "0" + selectedDay;
                    selectedYear = String.valueOf(yea);
                    // Parsing the unpadded string and formatting it again pads the shown text. For
                    // example, da 5 and mont 3 give "5-3-…", shown as "05-03-…".
                    startDate = da + "-" + mont + "-" + yea;
                    try {
                        Date date = dateFormat.parse(startDate);
                        et_ewb_expiryDate.setText(dateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }
            }, year, month, day);
            picker.getDatePicker().setMinDate(c.getTimeInMillis());
            picker.show();


        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    /**
     * Accepts whole numbers from 1 to 100 inclusive. 100 passes, while 0 and 101 get the range
     * error. Empty text gets its own error, and the sheet stays open until a valid value is sent.
     */
    public void showAddPingsDialog(String tripId) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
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
                String val = et_pings.getText().toString();
                if (val != null) {
                    if (!val.equalsIgnoreCase("")) {
                        int pingsToAdd = Integer.parseInt(val);
                        if (pingsToAdd > 0 && pingsToAdd <= 100) {
                            addPings(tripId, pingsToAdd);
                            bottomSheetDialog.dismiss();
                        } else {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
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
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * The reply comes back through onAddPingsSuccess or onAddPingsFailure.
     */
    private void addPings(String id, int pingsCount) {
        new TripsDataHelper(this, context).addPings(id, pingsCount);
    }

    /**
     * Reuses the dialog field also used by the filter sheet. The share icon sends whatever text is
     * shown, while email and SMS open ShareVia with the original url and a "type" of "email" or
     * "sms".
     */
    private void openShareDialog(String url) {
        View view = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        TextView tv_shareLink = view.findViewById(R.id.tv_shareLink);
        RelativeLayout relative_email = view.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = view.findViewById(R.id.relative_sms);
        ImageView iv_share = view.findViewById(R.id.iv_share);
        if (url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("Trip Share through share");
                shareIntent(tv_shareLink.getText().toString());

            }
        });


        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareVia.class);

                Bundle bundle = new Bundle();
                bundle.putString("type", "email");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through Email");
            }
        });


        relative_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "sms");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through SMS");
            }
        });

        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.show();
        PrivateExchange.getmInstance().logCustom("TripsFragment : View Share Dialogue");

    }

    private void shareIntent(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        // Limits the send intent to the single package named here, so the chooser only offers that
        // app's targets.
        sendIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Ends the trip at the position through one of three routes. "driver" calls endDriverTrip. Any
     * other non-null mode except "gps" calls endTrip with an empty body and true. "gps" or a null
     * mode sends {"fromTrips": true} plus a device id and false. The trip-object id is preferred
     * over the string id, and an out-of-range position does nothing.
     */
    private void endTrips(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            String tripId = trip.getTripIdObject() != null ? trip.getTripIdObject().get_id() : trip.getTripIdString();
            if (trip.getMode() != null && trip.getMode().equalsIgnoreCase("driver")) {
                new TripsDataHelper(this, getActivity()).endDriverTrip("", tripId, true);
            } else if (trip.getMode() != null && !trip.getMode().equalsIgnoreCase("gps")) {

                new TripsDataHelper(this, context).endTrip(new JSONObject(), tripId, true);
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fromTrips", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A client-device object wins, sent as deviceId. The string id is sent as
                // clientDeviceId only when that object is absent, and an object with a null device
                // id sends neither key.
                if (trip.getClientDevice() != null) {
                    if (trip.getClientDevice().getDeviceId() != null) {
                        String deviceId = trip.getClientDevice().getDeviceId();
                        try {
                            jsonObject.put("deviceId", deviceId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (trip.getClientDeviceIdString() != null) {
                    String deviceId = trip.getClientDeviceIdString();
                    try {
                        jsonObject.put("clientDeviceId", deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                new TripsDataHelper(this, context).endTrip(jsonObject, tripId, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fab_addTrip) {
            PrivateExchange.getmInstance().logCustom("Add Trip Button Clicked");
            ((FloatingActionButton)view).setEnabled(false);
            gotoAddTrip();
        } else if (id == R.id.iv_search) {
            PrivateExchange.getmInstance().logCustom("Trips Search View");
            Intent intent = new Intent(context, TripFilterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("gps", isGpsChecked);
            bundle.putBoolean("isActive", true);
            bundle.putBoolean("sim", isSimChecked);
            bundle.putString("type", type);
            bundle.putParcelable("status", statusSelected);
            bundle.putParcelable("branch", branchSelected);
            bundle.putString("filter", filterText);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1000);
            PrivateExchange.getmInstance().logCustom("TripsFragment: View Search");
        }
    }

    private void gotoAddTrip() {
        Intent intent = new Intent(context, AddNewMultiDropTripActivity.class);
        startActivityForResult(intent, 100);
        PrivateExchange.getmInstance().logCustom("TripsFragment: View AddTripActivity");

    }


    @Override
    public void onResume() {
        super.onResume();
        ((FloatingActionButton) view.findViewById(R.id.fab_addTrip)).setEnabled(true);
        onRefreshData();
    }

    @Override
    public void onLiveDataSuccess() {
        executeHandler();
    }

    @Override
    public void onLiveDataFailed() {
        executeHandler();
    }

    private void callLiveUpdates() {
        new LiveDataHelper(context, this).callTripUpdates();
    }

    /**
     * A new Handler posts callLiveUpdates after 60000 ms, so each reply leads to the next call
     * about one minute later. The newest handler is kept so stopHandler can cancel what is still
     * waiting.
     */
    private void executeHandler() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    private void stopHandler() {
        // Removes every pending callback and message on the last created handler, which ends the
        // one-minute loop when the fragment stops.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        stopHandler();
        super.onStop();
    }

    /**
     * Initializes Places with the app key only on first use, then opens the overlay autocomplete
     * limited to the cached field list and countries. The request code tells the result apart as
     * the start place (1200) or end place (1300).
     */
    private void showAutoCompletePopUp(int requestCode) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(context, ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fieldlist = PrivateExchange.fields;
            ArrayList<String> countryList = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fieldlist).setCountries(countryList).build(context);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==200 && resultCode== 200) {
            if(data!=null && data.getExtras()!=null) {
                Bundle bundle = data.getExtras();
                if(bundle.containsKey("vehicle")) {
                    Vehicle vehicle= (Vehicle) bundle.getParcelable("vehicle");
                    if(vehicle!=null && vehicle.getRegistrationPermitNumber()!=null) {
                        et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                        et_vehicleNo.setError(null);
                        // This id, not the shown registration number, is what the replace request
                        // sends.
                        vehicleId=vehicle.get_id();
                    }
                }
            }
        }

        if (requestCode == 100 && resultCode == 100) {
            onRefreshData();
        }

        if (requestCode == 1000 && resultCode == 1000) {
            onRefreshData();
        }

        // The place is parsed into details, which reach onSuccess tagged as the start place.
        if (resultCode == Activity.RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, true);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Converts the place kind into the type code PlaceDetail hands back to onSuccess: 100 for the
     * start place, 200 for the end place.
     */
    private void getPlaceDetails(Place place, boolean isFrom) {
        int addressType = 200;
        if (isFrom)
            addressType = 100;
        new PlaceDetail(context, this, addressType, place).parsePlaceDetail();
    }

    @Override
    public void onSuccess(int type, Address address, Place place, int size) {

        if (type == 100) {
            LatLng latLng = place.getLatLng();
            ArrayList<Double> coordinates = new ArrayList<>(2);
            coordinates.add(0, latLng.longitude);
            coordinates.add(1, latLng.latitude);
            LocationInfo info = new LocationInfo();
            info.setName(address.getFormatted_address().toString());
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject fromObject = new JSONObject();
                JSONArray locationArray = new JSONArray();
                // Longitude goes in index 0 and latitude in index 1, matching the order used just
                // above.
                locationArray.put(0, latLng.longitude);
                locationArray.put(1, latLng.latitude);
                fromObject.put("location", locationArray);
                JSONObject locInfoObject = new JSONObject();
                locInfoObject.put("name", address.getFormatted_address().toString());
                fromObject.put("locationInfo", locInfoObject);
                jsonObject.put("from", fromObject);
                if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String tripId = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this, context).updateLocation(jsonObject, tripId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LatLng latLng = place.getLatLng();
            ArrayList<Double> coordinates = new ArrayList<>(2);
            coordinates.add(0, latLng.longitude);
            coordinates.add(1, latLng.latitude);
            LocationInfo info = new LocationInfo();
            info.setName(address.getFormatted_address().toString());
            JSONObject jsonObject = new JSONObject();
            try {
                JSONObject toObject = new JSONObject();
                JSONArray locationArray = new JSONArray();
                locationArray.put(0, latLng.longitude);
                locationArray.put(1, latLng.latitude);
                toObject.put("location", locationArray);
                JSONObject locInfoObject = new JSONObject();
                locInfoObject.put("name", address.getFormatted_address().toString());
                toObject.put("locationInfo", locInfoObject);
                jsonObject.put("to", toObject);
                if (selectedTrip != null && selectedTrip.getTripIdObject() != null && selectedTrip.getTripIdObject().get_id() != null) {
                    String tripId = selectedTrip.getTripIdObject().get_id();
                    new UpdateLocHelper(this, context).updateLocation(jsonObject, tripId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets a default status object with name "All" and key "In Progress", which is only passed to
     * the search screen. The fetch itself uses the status string, reset here to empty, which means
     * all trips.
     */
    private void addDefaultStatus() {
        Status status1 = new Status();
        status1.setName("All");
        status1.setKey("In Progress");
        statusSelected = status1;
        status = "";

    }

    /**
     * A new Branch starts with no id, so onRefreshData sends an empty branch id until a branch is
     * chosen.
     */
    private void addDefaultOrg() {
        branchSelected = new Branch();
    }

    @Override
    public void onUUIDSuccess(JSONObject object) {
        if (object != null) {
            if (object.has("url")) {
                String url = "";
                try {
                    url = object.getString("url");
                    PrivateExchange.getmInstance().logCustom("View Share Dialogue");
                    openShareDialog(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void onShareLinkUUIDFailed(String message) {

    }

    @Override
    public void onUpdateLocSuccess() {
        PrivateExchange.getmInstance().logCustom("Trips Page Location Updated");
        onRefreshData();
    }

    @Override
    public void onUpdateLocFailed(String message) {

    }

    @Override
    public void onTimeSlotSuccess() {
        PrivateExchange.getmInstance().logCustom("Time Slot Changed");
        onRefreshData();
    }

    @Override
    public void onTimeSlotFailed(String message) {
        PrivateExchange.getmInstance().logCustom("Time Slot Changed Failed");
        showErrorMessage(message);

    }

    /**
     * Builds nothing once the fragment is no longer attached to an activity. The sheet cannot be
     * dismissed by tapping outside, so only the OK button closes it.
     */
    private void showErrorMessage(String msg) {
        if (getActivity() != null) {
            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
            bottomSheetDialog.setContentView(view);
            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText("Error");
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(msg);
            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.GONE);
            btnSubmit.setText("Ok");
            bottomSheetDialog.setCancelable(false);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.dismiss();

                }
            });

            bottomSheetDialog.show();
        }

    }

    @Override
    public void onDateSet(DatePicker datePicker, int Year, int month, int date) {
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MM-yyyy");
        month = month + 1;
        day_arrival = date;
        month_arrival = month;
        year_Arrival = Year;
        String datetoSet = date + "-" + month + "-" + Year;
        try {
            Date selectedDate = simpleDateFormat1.parse(datetoSet);
            selectedDateString = inputDateFormat.format(selectedDate);
            showTimePickerDialog();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    private String selectedDateString;

    private void showTimePickerDialog() {
        try {
            Calendar c = Calendar.getInstance();
            // The picker opens at the current time in 12-hour display.
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // The last argument false selects the 12-hour display. onTimeSet still receives hours
            // from 0 to 23.
            TimePickerDialog picker = new TimePickerDialog(getActivity(), this, hour, minute, false);
            picker.show();

        } catch (Exception ex) {
            ex.printStackTrace();
            PrivateExchange.getmInstance().logException(ex);
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hours, int mins) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String monthStr = "", dayStr = "", hourStr = "", minsStr = "";
        // Months and days below 9 get a leading zero. For example, month 3 becomes "03" and month
        // 12 stays "12".
        if (month_arrival < 9) {
            monthStr = "0" + month_arrival;
        } else {
            monthStr = month_arrival + "";
        }

        if (day_arrival < 9) {
            dayStr = "0" + day_arrival;
        } else {
            dayStr = day_arrival + "";
        }

        // Hours and minutes below 10 are padded. For example, hours 9 and mins 5 give "09:05".
        if (hours < 10) {
            hourStr = "0" + hours;
        } else {
            hourStr = hours + "";
        }

        if (mins < 10) {
            minsStr = "0" + mins;
        } else {
            minsStr = mins + "";
        }
        String dateFormatted = year_Arrival + "-" + monthStr + "-" + dayStr + " " + hourStr + ":" + minsStr + ":00";
        boolean isValidDate = checkDate(dateFormatted);
        if (isValidDate) {
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat requiredformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = simpleDateFormat1.parse(dateFormatted);

                // Shift the picked time back by 5:30 before formatting it with a 'Z' suffix
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, -5);
                calendar.add(Calendar.MINUTE, -30);

                // The Z is a literal in the pattern, so the shifted local time is written as-is.
                // For example, 14:00 picked becomes "…T08:30:00.000Z".
                String finalStr = requiredformat.format(calendar.getTime());

                if (tripSelected != null && tripSelected.get_id() != null) {
                    new TripsDataHelper(this, getActivity()).confirmArrival(tripSelected.get_id(), finalStr);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setMessage("Please select valid Time");
            alertDialog.setTitle("Error");
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showTimePickerDialog();
                }
            });
            alertDialog.show();
        }

    }

    /**
     * A picked time is valid when it is no later than now plus 6 hours. For example, at 10:00 the
     * limit is 16:00, so 15:59 passes and 16:01 fails. The current time goes through a
     * minute-precision format, which drops its seconds. A parse error returns false.
     */
    private boolean checkDate(String selectedDate) {
        boolean validDate = false;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat systemDateFormat = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");
        try {
            Date pickedDate = dateFormat.parse(selectedDate);
            Log.d("date selected", pickedDate.toString());
            System.out.print("date selected::" + pickedDate);

            Calendar pickedDateCal = Calendar.getInstance();
            pickedDateCal.setTime(pickedDate);
            String pickedDateStr = dateFormat.format(pickedDateCal.getTime());
            Date pickedDate1 = dateFormat.parse(pickedDateStr);


            Calendar currentTime = Calendar.getInstance();
            // The six-hour allowance is added before the formatting round trip that drops the
            // seconds.
            currentTime.add(Calendar.HOUR_OF_DAY, 6);
            String currentDateStr = systemDateFormat.format(currentTime.getTime());
            Date currentDate = systemDateFormat.parse(currentDateStr);
            Log.d("sysDate", currentDate.toString());

            if (pickedDate1.compareTo(currentDate) <= 0)
                validDate = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("valid date:", "" + validDate);
        return validDate;
    }

    @Override
    public void ReplaceVehicleSuccess(JSONObject object) {
        onRefreshData();
    }

    @Override
    public void ReplaceVehicleFailure(int code, String message) {
        showErrorMessage(message);
    }

    @Override
    public void onExpiryDateUpdtae(String tripId, String updatedECBExpiryDate) {
        if (selectedExpiryEditTrip != null && selectedExpiryEditTrip.get_id() != null && tripId != null && selectedExpiryEditTrip.get_id().equalsIgnoreCase(tripId)) {
            if (selectedExpiryEditTrip.geteWayBillDetails() != null) {
                selectedExpiryEditTrip.geteWayBillDetails().setExpiryDate(updatedECBExpiryDate);
                tripsListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onExpiryUpdateFailed(int code, String message) {
        showErrorMessage(message);
    }

    @Override
    public void onCarrierDataSuccess() {
        Log.d(TAG, "onCarrierDataSuccess: " + PrivateExchange.getCarrierArrayList());
        DataHelper.formCarrierConsentMap();
    }

    @Override
    public void onCarrierDataFailed() {

    }

}
