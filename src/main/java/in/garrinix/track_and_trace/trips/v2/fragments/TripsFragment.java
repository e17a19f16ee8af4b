/*
 * Shows a paged, filterable list of trips and runs the per-trip actions offered from each row:
 * viewing details and alerts, ending a trip or confirming arrival, sharing a tracking link, adding
 * pings, replacing the vehicle, editing expiry and document numbers, and toggling the time-slot
 * setting. Every fetch goes through getData, which sends the current offset, status, search text,
 * device type and branch to TripsDataHelper. The result arrives in onTripSuccess, which rebuilds
 * tripsHashMaps from the shared trip store in PrivateExchange. Row callbacks from TripAdapter pass
 * a position, which is turned into a trip by indexing the map's key order. Most dialogs send a
 * request through a helper whose success callback calls getData again, so the list is refetched
 * rather than patched in place.
 */
package in.garrinix.track_and_trace.trips.v2.fragments;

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
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.google.gson.Gson;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.SmoothScrollLayoutManager;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.multi_drop_trip.EditMultiDropOffsActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.trips.AddNewVehicleActivity;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.VehicleListActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.CarriersDataHelper;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateTimeSlotFrequencyHelper;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.v2.alerts.AlertsTabsActivity;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.trips.v2.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.v2.helper.TripsDataHelper;
import in.garrinix.track_and_trace.trips.v2.helper.UpdateLRHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.trips.v2.model.TripVehicles;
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
 * One fragment serves as the callback target for the adapter and for every helper it creates. Each
 * helper is built with "this" and reports back through one of these interfaces, which is why many
 * methods below are overrides with empty bodies.
 */
public class TripsFragment extends Fragment implements TripsDataHelper.onTripDevices, DeviceFilterAdapter.FilterSelectionCallBack,
        View.OnClickListener, LiveDataHelper.LiveDataCallBack, ShareLinkHelper.ShareTripCallBack, PlaceDetail.GetPlaceCallback,
        UpdateLocHelper.UpdateLocCallBack, UpdateTimeSlotFrequencyHelper.TimeSlotListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, ReplaceVehilceHelper.ReplaceVehicleCallback,
        UpdateExpiryHelper.ExpiryUpdtaeCallback, CarriersDataHelper.CarrierDataCallBack, TripAdapter.TripListListener,
        UpdateLRHelper.LRUpdateCallback {

    private static final String TAG = "TripsFragment";
    ImageButton btn_addVehicle;
    TextInputEditText et_vehicleNo, et_ewb_expiryDate;
    RelativeLayout no_trips_layout;
    ImageView ic_filter, iv_search;
    Trip selectedTrip;
    SimpleDateFormat simpleDateFormat;
    /**
     * Set to the row index when an arrival time is about to be picked, either while ending a trip
     * that has an estimated arrival or while confirming arrival.
     */
    int confirm_arrival_position = -1;
    private GridLayoutManager gridLayoutManager;
    private DeviceFilterAdapter deviceFilterAdapter;
    private RecyclerView tripsListRecycleViewer;
    private EditText search_device;
    /**
     * Uses LinearSmoothScroller.SNAP_TO_START, so a programmatic smooth scroll stops with the
     * target row at the top of the list.
     */
    private SmoothScrollLayoutManager linearLayoutManager;
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    /**
     * Paging offset sent to the server. Every filter, search or refresh path sets it back to 0
     * before fetching, and the scroll listener raises it in steps of 20.
     */
    private int count = 0;
    StorageUtils storageUtils;
    TextView tv_count, tv_title;

    Trip tripSelected = new Trip();

    FloatingActionButton fab_addTrip;
    SwipeRefreshLayout swipeRefreshLayout;

    TripAdapter tripAdapter;

    private Handler handler;
    /**
     * Trips keyed by id in insertion order. Row positions from the adapter are turned back into
     * trips through keySet().toArray()[position], so this order has to match the order the adapter
     * displays. A duplicate id keeps one entry, in the position where that id was first inserted.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();

    /**
     * Shared by the filter sheet and the share sheet. Whichever was opened last is the one that
     * the filter callbacks dismiss.
     */
    private BottomSheetDialog dialog;
    private Branch branchSelected;
    private Context context;
    private Status statusSelected;
    /**
     * Query parameters for getData. An empty status means all statuses, and an empty type means no
     * device-type restriction.
     */
    private String status = "", filterText = "", type = "";
    /**
     * Id of the vehicle chosen in the vehicle picker, set in onActivityResult and read by the
     * replace-vehicle submit handler.
     */
    String vehicleId = "";

    /**
     * Checkbox states for the GPS and SIM device-type filters, kept across openings of the filter
     * sheet and passed to the search screen.
     */
    boolean isGpsChecked = false, isSimChecked = false;
    boolean isGpsEnabled = false;
    boolean isPhTrackEnabled = false, isDriverAppEnabled = false;
    boolean clickable = true;
    /**
     * Trip whose expiry is being edited. It is stored here so the expiry callback can compare the
     * id it receives.
     */
    Trip selectedExpiryEditTrip = null;
    /**
     * Zero-padded parts of the picked expiry date, filled by the expiry date picker and joined on
     * submit.
     */
    String selectedDay = "", selectedMonth = "", selectedYear = "";
    private View view;

    private String selectedDateString;
    /**
     * Date parts picked for arrival or end of trip, with the month already 1-based. They are held
     * here because onTimeSet needs them after the time picker closes.
     */
    int day_arrival, month_arrival, year_Arrival;
    private boolean canCreateTripsManually = false;

    /**
     * Label for transport document numbers, read from stored preferences and used in headers,
     * hints and error messages of the document sheet.
     */
    String label_for_trans_doc_no;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TripsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_trips, container, false);

        context = getActivity();
        storageUtils = new StorageUtils(context);

        // The label is read before bindViews and before any dialog can use it, falling back to
        // "DOC NO" when nothing is stored.
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");

        // The order matters: bindViews builds the adapter over tripsHashMaps and reads the
        // enabled-feature flags before the first fetch can call back into onTripSuccess.
        bindViews();
        // The shared trip store is emptied so that no trips left from an earlier screen appear
        // before the first fetch returns.
        PrivateExchange.getTrips().clear();
        getData();
        getCarriersData();
        return view;
    }

    /**
     * Carriers are fetched only when the shared carrier list is null or empty. A list already
     * loaded elsewhere is reused, and success is handled in onCarrierDataSuccess.
     */
    private void getCarriersData() {
        if (PrivateExchange.getCarrierArrayList() == null ||
                (PrivateExchange.getCarrierArrayList() != null && PrivateExchange.getCarrierArrayList().size() == 0)) {
            new CarriersDataHelper(context, this).getCarriers();
        }
    }

    /**
     * The defaults for branch and status and the feature flags are set first, because the add-trip
     * button's visibility at the end of this method depends on those flags.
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

        // The three filter entries sit at indexes 0, 1 and 2, and onFilterSelected relies on
        // exactly these positions to map to "", "In Progress" and "Completed".
        FilterModel filterModel2 = new FilterModel();
        filterModel2.setName("All");
        filterModel2.setSelected(true);
        filterArrayList.add(filterModel2);

        FilterModel filterModel4 = new FilterModel();
        filterModel4.setName("In Progress");
        filterArrayList.add(filterModel4);

        FilterModel filterModel5 = new FilterModel();
        filterModel5.setName("Completed");
        filterArrayList.add(filterModel5);


        ic_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Filter ");
                openFilterDialog();

            }
        });

        // The adapter is given the same map instance that onTripSuccess clears and refills, so
        // notifyDataSetChanged is enough to show new data.
        tripAdapter = new TripAdapter(context, tripsHashMaps);
        tripsListRecycleViewer.setAdapter(tripAdapter);
        tripAdapter.notifyDataSetChanged();
        tripAdapter.setTripListListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from the first page and does not clear the map;
                // onTripSuccess replaces its contents when the response arrives.
                count = 0;
                getData();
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
                // Every text change restarts the query from offset 0 with the new search text, so
                // each keystroke issues its own request.
                filter(editable.toString());
            }
        });

        tv_count = view.findViewById(R.id.tv_count);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Active Trips");

        fab_addTrip = view.findViewById(R.id.fab_addTrip);
        fab_addTrip.setOnClickListener(this);

        // The add-trip button stays visible only if at least one of GPS, phone tracking or the
        // driver app is enabled and, in addition, manual trip creation is allowed. Failing either
        // check hides it.
        if (isPhTrackEnabled || isGpsEnabled || isDriverAppEnabled) {
        } else
            fab_addTrip.setVisibility(View.GONE);

        if (canCreateTripsManually) {
        } else fab_addTrip.setVisibility(View.GONE);

    }

    /**
     * Infinite scroll: when a downward scroll reaches the end of the list, the next page is
     * requested under the rule in the inner comment.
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

                if (dy > 0) {
                    // Check for scroll down
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        //bottom of list

                        if (tripsHashMaps != null && tripsHashMaps.size() > 0) {

                            // A full page is taken to be 20 rows. Another page is requested only
                            // when the loaded size is the offset plus 20, so a short last page, or
                            // a page still on its way, ends paging. For example, 40 rows loaded
                            // moves the offset to 40 and fetches again.
                            if (tripsHashMaps.size() == count + 20) {

                                count += 20;
                                getData();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the feature flags from preference lists held in PrivateExchange. Each list is scanned
     * for its "enabled" key, and for trips the "create_trip_manually" key. A flag is raised only
     * when the key matches and its boolean value is true, so a missing list leaves the flag false.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> arrayList = PrivateExchange.getPreferencesGps();
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Preferences preferencesLists = arrayList.get(i);
                    String key = preferencesLists.getKey();
                    if (key.equalsIgnoreCase("enabled") && preferencesLists.isValueBoolean()) {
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
                    Preferences preferencesLists = preferencesArrayList.get(i);
                    String key = preferencesLists.getKey();

                    // This loop does not break on "enabled", so it keeps scanning and can still
                    // find "supported_carriers" later in the same list.
                    if (key.equalsIgnoreCase("enabled") && preferencesLists.isValueBoolean()) {
                        isPhTrackEnabled = true;
                    }
                    // The supported carrier list is copied into shared state for other screens,
                    // and only when the preference carries a non-null array.
                    if (key.equalsIgnoreCase("supported_carriers") && preferencesLists.getValueArray() != null) {
                        PrivateExchange.setSupportedCarrierArrayList(preferencesLists.getValueArray());
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesVehicles();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferencesLists = preferencesArrayList.get(i);
                    String key = preferencesLists.getKey();
                    if (key.equalsIgnoreCase("enabled") && preferencesLists.isValueBoolean()) {
                        break;
                    }
                }
            }
        }

        if (PrivateExchange.getPreferencesDriverApp() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesDriverApp();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferencesLists = preferencesArrayList.get(i);

                    // Only this list guards against null entries and null keys; the other loops
                    // call getKey().equalsIgnoreCase on every entry.
                    if (preferencesLists != null && preferencesLists.getKey() != null) {
                        String key = preferencesLists.getKey();

                        if (key.equalsIgnoreCase("enabled") && preferencesLists.isValueBoolean()) {
                            isDriverAppEnabled = true;
                            break;
                        }
                    }

                }
            }
        }

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> arrayList = PrivateExchange.getPreferencesTrips();

            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Preferences preferencesLists = arrayList.get(i);
                    String key = preferencesLists.getKey();

                    if (key.equalsIgnoreCase("create_trip_manually") && preferencesLists.isValueBoolean()) {
                        canCreateTripsManually = true;
                        break;
                    }
                }

            }
        }
    }

    /**
     * Builds the filter sheet each time it opens, with a fresh adapter over the shared
     * filterArrayList so the current selection is shown, and restores the two device-type
     * checkboxes from the fields.
     */
    private void openFilterDialog() {
        View mView = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);

        TextView tvStatus = mView.findViewById(R.id.tv_status);
        TextView tvType = mView.findViewById(R.id.tv_type);
        LinearLayout linear_type = mView.findViewById(R.id.linear_type);
        AppCompatCheckBox cb_gps = mView.findViewById(R.id.cb_gps);
        AppCompatCheckBox cb_sim = mView.findViewById(R.id.cb_sim);

        RecyclerView recyclerViewDates = mView.findViewById(R.id.recyclerViewDates);
        // Two rows laid out horizontally, so the filter entries wrap column by column.
        gridLayoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
        recyclerViewDates.setLayoutManager(gridLayoutManager);
        recyclerViewDates.setHasFixedSize(true);
        tvStatus.setVisibility(View.VISIBLE);
        tvType.setVisibility(View.VISIBLE);
        linear_type.setVisibility(View.VISIBLE);
        // The checkboxes are set before their listeners are attached, so restoring the saved state
        // does not start a fetch.
        cb_gps.setChecked(isGpsChecked);
        cb_sim.setChecked(isSimChecked);

        cb_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isGpsChecked = true;

                } else {
                    isGpsChecked = false;
                }
                // Each toggle fetches again at once and closes the sheet, so only one checkbox can
                // be changed per opening.
                checkFilterType();
                dialog.dismiss();

            }
        });

        cb_sim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isSimChecked = true;

                } else {
                    isSimChecked = false;
                }
                checkFilterType();
                dialog.dismiss();
            }
        });

        deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        recyclerViewDates.setAdapter(deviceFilterAdapter);
        deviceFilterAdapter.notifyDataSetChanged();
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(mView);

        dialog.show();
    }

    /**
     * Maps the two checkboxes to the type parameter. Both checked or both unchecked give "", only
     * SIM gives "phone", and only GPS gives "gps". The query then restarts from offset 0.
     */
    private void checkFilterType() {
        if (isGpsChecked && isSimChecked)
            type = "";
        else if (isGpsChecked || isSimChecked) {
            if (isSimChecked) type = "phone";
            else if (isGpsChecked) type = "gps";
        } else type = "";
        count = 0;
        getData();
    }

    /**
     * Makes the three status entries behave like radio buttons. The chosen index is marked
     * selected and the other two cleared, the matching status string is set, the offset is reset,
     * and the shared trip store is cleared before fetching.
     */
    @Override
    public void onFilterSelected(boolean isChecked, int position) {
        if (dialog != null)
            dialog.dismiss();

        // For positions 0 to 2 this is overwritten just below with true. An unchecking tap still
        // ends with that entry selected.
        filterArrayList.get(position).setSelected(isChecked);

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

        // deviceFilterAdapter is assigned in openFilterDialog, so this callback assumes the filter
        // sheet has been opened at least once.
        deviceFilterAdapter.notifyDataSetChanged();
        getData();

    }

    /**
     * Builds the list request from the current fields. orgId stays empty unless the selected
     * branch has an id; the default Branch from addDefaultOrg has none unless its own constructor
     * sets one. The trailing four empty strings are passed as is.
     */
    private void getData() {
        String orgId = "";

        if (branchSelected != null && branchSelected.get_id() != null)
            orgId = branchSelected.get_id();

        new TripsDataHelper(this, context).getTripsList(count, status, filterText, type, orgId, "", "", "", "");
    }

    /**
     * Search text starts a new query: offset 0, the shared store cleared, then a fetch with the
     * new text.
     */
    private void filter(String text) {
        filterText = text;
        count = 0;
        PrivateExchange.getTrips().clear();
        getData();
    }

    /**
     * The count parameter hides the paging field of the same name. Here it is the total reported
     * by the server, shown in tv_count and used to decide whether the empty-state layout appears,
     * while the paging offset is left as it is.
     */
    @Override
    public void onTripSuccess(int count, ArrayList<Trip> tripsList) {
        swipeRefreshLayout.setRefreshing(false);
        // The map is cleared and rebuilt from the shared V2 list, so the list on screen is
        // whatever PrivateExchange holds after the helper has handled the response, not only the
        // page that just arrived.
        tripsHashMaps.clear();

        // tv_count is null until bindViews has run, hence the check.
        if (tv_count != null)
            tv_count.setText(String.valueOf(count));

        // The guard checks getTrips() while the loop reads getTripsListV2(); these are two
        // separate accessors in PrivateExchange.
        if (PrivateExchange.getTrips() != null) {
            for (Trip trip : PrivateExchange.getTripsListV2()) {
                tripsHashMaps.put(trip.get_id(), trip);
            }
        }

        tripAdapter.notifyDataSetChanged();

        // The empty-state view depends on the server total, not on the map's size. A total of 0 or
        // less shows it even if rows remain in the map.
        if (count <= 0)
            no_trips_layout.setVisibility(View.VISIBLE);
        else no_trips_layout.setVisibility(View.GONE);
    }

    @Override
    public void onTripFailure(int errorCode, String message) {
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(errorCode, message, context);

    }

    /**
     * When the ended trip has an id it is removed from the map directly and no request is made.
     * Without an id the whole list is fetched again.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {

        boolean remove = false;
        if (trip != null && trip.get_id() != null) {
            remove = true;
            tripsHashMaps.remove(trip.get_id());
            tripAdapter.notifyDataSetChanged();
        }

        if (!remove) getData();
    }

    @Override
    public void onTripEndFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, context);

        // A failure whose message equals "sucess", ignoring case, is still treated as a change on
        // the server, and the list is refetched after the error is shown.
        if (message.equalsIgnoreCase("sucess"))
            getData();
    }

    @Override
    public void onAddPingsSuccess() {
        Toast.makeText(context, "Pings added successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAddPingsFailure(int errorCode, String error) {

    }

    /**
     * The position is checked against the map size before the key lookup. The sheet opens only
     * when the trip has a drop-off list, even an empty one.
     */
    @Override
    public void onDropOffCountClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null && trip.getTrip_location_ids() != null){
                showMultiDropOffsDialog(trip.getTrip_location_ids());
            }
        }
    }

    /**
     * Read-only bottom sheet listing the trip's drop-off locations through
     * MoreDropOffAddressAdapter, closed by the close icon.
     */
    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> tripLocationIds) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(context);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        bottomDialog.setContentView(view);

        RecyclerView rvDropOffs = view.findViewById(R.id.rvDropOffs);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        rvDropOffs.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        MoreDropOffAddressAdapter dropOffAddressAdapter = new MoreDropOffAddressAdapter(context, tripLocationIds);
        rvDropOffs.setAdapter(dropOffAddressAdapter);
        bottomDialog.show();
    }

    /**
     * Opens the trip detail screen with the trip passed as a Serializable under "trips". A result
     * code of 100 from that screen leads to a refetch in onActivityResult. The position must be a
     * current row index, since this handler does not compare it with the map size.
     */
    @Override
    public void clickItem(int position) {
        String key = (String) tripsHashMaps.keySet().toArray()[position];
        Trip trip = tripsHashMaps.get(key);

        if (trip != null) {
            Intent intent = new Intent(getActivity(), TripDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("trips", trip);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);

        }
    }

    /**
     * Asks for confirmation. On Yes, a trip with an estimated arrival goes through the date and
     * time pickers, which end it with a "confirm" timestamp in onTimeSet. A trip without one is
     * ended at once with an empty body through endTrips.
     */
    @Override
    public void endTrip(final int position) {
        final BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomDialog.setContentView(view);

        PrivateExchange.getmInstance().logCustom("Trip: View End Trip");
        // The row is looked up by position when the sheet opens, not when Yes is tapped.
        String key = (String) tripsHashMaps.keySet().toArray()[position];
        final Trip trip = tripsHashMaps.get(key);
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
                PrivateExchange.getmInstance().logCustom("TripsFragment: Trip was ended");
                bottomDialog.dismiss();

                // trip is captured when the sheet opens, so a list refresh while the sheet is
                // showing does not change which trip is ended.
                if (trip.getEta_estimated() != null) {
                    confirm_arrival_position = position;
                    tripSelected = trip;
                    showDatePickerDialog();
                } else endTrips(trip);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }

    /**
     * Same picker flow as endTrip's estimated-arrival branch, except that the trip is looked up
     * from the position when Yes is tapped, so the map order at that moment decides which trip is
     * chosen.
     */
    @Override
    public void confirmArrival(int positon) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomDialog.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to confirm arrival ?");
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("No");

        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

                String key = (String) tripsHashMaps.keySet().toArray()[positon];
                Trip trip = tripsHashMaps.get(key);

                confirm_arrival_position = positon;
                tripSelected = trip;
                showDatePickerDialog();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }

    /**
     * Opens a date picker starting at today. The maximum date is set to now, so future days cannot
     * be picked, and the result goes to this fragment's onDateSet.
     */
    private void showDatePickerDialog() {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }

    }

    @Override
    public void onconfirmarrivalsuccess() {
        Toast.makeText(context, "Arrival is Confirmed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the share-link helper for a link for this trip, sending {"tripId": id}. The reply comes
     * back through onUUIDSuccess, which opens the share sheet.
     */
    @Override
    public void onShareClicked(int position) {

        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null && trip.get_id() != null) {
                String tripId = trip.get_id();
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("tripId", tripId);
                    new ShareLinkHelper(this, context).getUUId(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the alerts screen with the trip under "trip". The lower bound is checked here and the
     * upper bound is not, so the position must be a current row index.
     */
    @Override
    public void onViewAlertClicked(int position) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null) {

                PrivateExchange.getmInstance().logCustom("View Alerts");
                Intent intent = new Intent(context, AlertsTabsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }

        }
    }

    @Override
    public void onInstantAlertClicked(int position) {

    }

    /**
     * Sends {"isSlotFrequency": flag} for this trip. A success refetches the list in
     * onTimeSlotSuccess, and a failure shows the server message in onTimeSlotFailed.
     */
    @Override
    public void onTimeSlotChecked(int position, boolean isFreqEnabled) {
        if (position > -1) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null && trip.get_id() != null) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("isSlotFrequency", isFreqEnabled);

                    new UpdateTimeSlotFrequencyHelper(this, context).updateTimeSlot(jsonObject,
                            trip.get_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pings are added to the first vehicle of the trip only. Nothing happens when the trip has no
     * vehicles or that vehicle has no id.
     */
    @Override
    public void onAddPingsClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null && trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                if (tripVehicles != null && tripVehicles.get_id() != null)
                    showAddPingsDialog(tripVehicles.get_id());
            }
        }
    }

    /**
     * Here the trip may be null; the replace sheet then still opens, and its submit sends an empty
     * trip id.
     */
    @Override
    public void onReplaceVehicleClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            showReplaceVehicleDialog(trip);
        }
    }

    /**
     * Replace-vehicle sheet. The vehicle is chosen through the list or add-vehicle screen, both
     * started with request code 200 so that onActivityResult fills et_vehicleNo and vehicleId. A
     * reason is picked from a fixed array, and index 2 asks for free text.
     */
    private void showReplaceVehicleDialog(Trip trip) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        bottomDialog.setContentView(view);
        // Single-element arrays act as mutable holders, because the anonymous listeners can only
        // capture effectively final locals. -1 means no selection event has arrived yet.
        String[] reason = {""};
        int[] reasonPosition = {-1};

        // Stored in fields rather than locals because onActivityResult writes the chosen vehicle
        // into et_vehicleNo after the picker screen returns.
        et_vehicleNo = view.findViewById(R.id.et_vehicleNo);
        btn_addVehicle = view.findViewById(R.id.btn_addVehicle);

        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddNewVehicleActivity.class);
                startActivityForResult(intent, 200);
            }
        });

        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, VehicleListActivity.class);
                startActivityForResult(intent, 200);
            }
        });


        TextInputLayout til_reason = view.findViewById(R.id.til_reason);
        TextInputEditText et_reason = view.findViewById(R.id.et_reason);

        til_reason.setVisibility(View.GONE);

        Spinner spinner = view.findViewById(R.id.spinner_reasons);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Index 2 of the reasons array is the one that needs typed text, so the extra
                // input is shown only for it.
                if (position == 2)
                    til_reason.setVisibility(View.VISIBLE);
                else til_reason.setVisibility(View.GONE);

                reason[0] = adapterView.getSelectedItem().toString();
                reasonPosition[0] = position;

                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + reasonPosition[0]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from the field, which is set only by a vehicle picked through
                // onActivityResult. The check below tests the text box, not this id, and an id
                // left from an earlier pick stays in the field.
                String selectedVehicleId = vehicleId;
                boolean selectedVehicle = false, selectedReason = false;
                String reasonText = "";

                if (et_vehicleNo.getText().toString().equalsIgnoreCase("")) {
                    et_vehicleNo.setError("Vehicle No required");
                    selectedVehicle = false;
                } else selectedVehicle = true;

                // Index 0 and the unset -1 both count as no reason, which shows a toast. Index 2
                // takes the typed text. Any other index sends the spinner item's own text.
                if (reasonPosition[0] != -1 && reasonPosition[0] != 0) {

                    if (reasonPosition[0] == 2) {
                        if (et_reason.getText().toString().equalsIgnoreCase("")) {
                            et_reason.setError("Reason required");
                            reasonText = "";
                            selectedReason = false;
                        } else {
                            reasonText = et_reason.getText().toString();
                            selectedReason = true;
                        }

                    } else {
                        selectedReason = true;
                        reasonText = reason[0];
                    }

                } else {
                    selectedReason = false;
                    reasonText = "";
                    Toast.makeText(context, "Please select Reason", Toast.LENGTH_LONG).show();
                }

                // Both checks run before this test, so the vehicle error and the reason message
                // can both appear at once. The sheet closes only after the request has been sent.
                if (selectedVehicle && selectedReason) {
                    String tripId = "";

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("vehicleId", selectedVehicleId);
                        jsonObject.put("reason", reasonText);
                        Log.d("Replace ", "onClick: " + jsonObject);

                        if (trip != null && trip.get_id() != null)
                            tripId = trip.get_id();
                        new ReplaceVehilceHelper(TripsFragment.this, context).ReplaceVehicle(jsonObject, tripId);

                        bottomDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });


        bottomDialog.show();
    }

    @Override
    public void onLocationFromEdit(int position) {

    }

    @Override
    public void onLocationToEdit(int position) {

    }

    /**
     * An out-of-range position leaves tripId empty and selectedExpiryEditTrip unchanged, but the
     * expiry sheet still opens with that empty id.
     */
    @Override
    public void onEditExpiryClicked(int position) {
        String tripId = "";

        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            selectedExpiryEditTrip = tripsHashMaps.get(key);
            if (selectedExpiryEditTrip != null && selectedExpiryEditTrip.get_id() != null)
                tripId = selectedExpiryEditTrip.get_id();
        }
        showEditExpiryDialog(tripId);
    }

    @Override
    public void onDocNumberClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);
            // Header is "<unique id> - <label>" when the trip has a unique id, otherwise just the
            // label. For example, unique id T12 and label DOC NO give "T12 - DOC NO".
            StringBuffer headerBuffer = new StringBuffer();

            if (trip != null) {
                if (trip.getUnique_id() != null)
                    headerBuffer.append(trip.getUnique_id());

                if (headerBuffer.length() > 0)
                    headerBuffer.append(" - ");

                headerBuffer.append(label_for_trans_doc_no);
                if (trip.getTrans_doc_number() != null) {
                    // The numbers are copied into a new list so that adding or removing in the
                    // sheet changes only this copy until the server confirms the update. The sheet
                    // is skipped when the trip has no numbers.
                    ArrayList<String> docNumbers = new ArrayList<>();
                    docNumbers.addAll(trip.getTrans_doc_number());
                    if (docNumbers.size() > 0)
                        showDocNumbers(docNumbers, headerBuffer.toString(), trip.get_id());
                }
            }
        }
    }

    /**
     * Opens the drop-off editor only for trips with at least one location. The first vehicle's
     * registration number, the trip id and the display id are passed, and each defaults to "" when
     * missing.
     */
    @Override
    public void onWayPointsEditClicked(int position) {
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            Trip trip = tripsHashMaps.get(key);

            if (trip != null && trip.getTrip_location_ids() != null && trip.getTrip_location_ids().size() > 0) {
                String vehicleNo = "";
                String tripId = "";
                String displayId = "";
                if (trip.getTrip_vehicle_ids() != null && trip.getTrip_vehicle_ids().size() > 0) {
                    TripVehicles tripVehicles = trip.getTrip_vehicle_ids().get(0);
                    // Unlike onAddPingsClicked, this assumes the first vehicle entry is not null.
                    vehicleNo = tripVehicles.getRegistration_permit_number();
                }
                if (trip.get_id() != null)
                    tripId = trip.get_id();

                if (trip.getUnique_id() != null)
                    displayId = trip.getUnique_id();

                gotoEditDropOffs(trip.getTrip_location_ids(), vehicleNo, tripId, displayId);
            }
        }
    }

    private void gotoEditDropOffs(ArrayList<TripLocationIds> tripLocationIds,
                                  String vehicleNo, String tripId, String displayId) {

        Intent intent = new Intent(context, EditMultiDropOffsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("vehNo", vehicleNo);
        bundle.putString("tripId", tripId);
        bundle.putString("displayId", displayId);
        // putParcelableArrayList requires TripLocationIds to be Parcelable. The editor is started
        // without a result code, so onResume's refetch is what picks up changes.
        bundle.putParcelableArrayList("dropOffs", tripLocationIds);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * Sheet for the trip's document numbers. It opens read-only, and the edit icon switches to an
     * editable adapter with remove buttons and shows the add row and the update button. All edits
     * change only docNumbers, which is sent as a whole on update.
     */
    private void showDocNumbers(ArrayList<String> docNumbers, String report, String tripId) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        bottomDialog.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(report);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ImageView ivEdit = view.findViewById(R.id.iv_edit);

        RelativeLayout relativeAddLR = view.findViewById(R.id.relativeAddLR);

        TextInputLayout til_transport_docNum = view.findViewById(R.id.til_transport_docNum);
        til_transport_docNum.setHint(label_for_trans_doc_no);

        TextInputEditText et_transporterDocNum = view.findViewById(R.id.et_transporterDocNum);
        ImageButton btn_addDoc = view.findViewById(R.id.btn_addDoc);

        Button btnUpdate = view.findViewById(R.id.btnUpdate);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        ivEdit.setVisibility(View.VISIBLE);

        RecyclerView recyclerViewDocs = view.findViewById(R.id.recyclerViewDocs);

        recyclerViewDocs.setLayoutManager(new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false));
        // The third argument selects the read-only form. The editable form with remove buttons is
        // created in the edit and add handlers below.
        DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, false);
        recyclerViewDocs.setAdapter(docNumbersAdapter);


        // A new editable adapter is created and the remove listener attached to it each time,
        // because the adapter in the read-only state has no remove listener.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeAddLR.setVisibility(View.VISIBLE);
                btnUpdate.setVisibility(View.VISIBLE);

                DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, true);
                recyclerViewDocs.setAdapter(docNumbersAdapter);
                docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                    @Override
                    public void onDocNumberRemoved(int position) {
                        if (docNumbers != null && docNumbers.size() > -1) {
                            docNumbers.remove(position);
                            docNumbersAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });


        btn_addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String docNumber = et_transporterDocNum.getText().toString().trim();

                // The number is trimmed, then rejected if empty or already in the list. The
                // duplicate test uses contains, which compares case-sensitively. For example,
                // "ab1" is accepted when "AB1" is present.
                if (!docNumber.equalsIgnoreCase("") && !docNumbers.contains(docNumber)) {
                    docNumbers.add(docNumber);

                    // The adapter is recreated after each add so the list shows in editable form
                    // with a working remove listener, even if the edit icon was never tapped.
                    DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, true);
                    recyclerViewDocs.setAdapter(docNumbersAdapter);
                    docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                        @Override
                        public void onDocNumberRemoved(int position) {
                            if (docNumbers != null && docNumbers.size() > -1) {
                                docNumbers.remove(position);
                                docNumbersAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                    et_transporterDocNum.setText("");

                } else {
                    if (docNumber.equalsIgnoreCase(""))
                        et_transporterDocNum.setError(label_for_trans_doc_no + " is mandatory");
                    else if (docNumbers.contains(docNumber))
                        et_transporterDocNum.setError("Duplicate " + label_for_trans_doc_no);
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (docNumbers != null && docNumbers.size() > 0) {
                    // Gson turns the string list into a JSON array string, which is parsed back
                    // into a JSONArray so it can go into the org.json body as {"trans_doc_number":
                    // [...]}. An empty list sends nothing and shows a toast instead.
                    String jsonString = new Gson().toJson(docNumbers);
                    JSONArray jsonArray;
                    try {
                        // The sheet is dismissed before the request is built; a JSON error
                        // afterwards only prints a stack trace and the edits are lost.
                        bottomDialog.dismiss();
                        jsonArray = new JSONArray(jsonString);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("trans_doc_number", jsonArray);
                        Log.d(TAG, "onClick: " + jsonObject);
                        new UpdateLRHelper(TripsFragment.this, context).updateLR(tripId, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(context, label_for_trans_doc_no + " required", Toast.LENGTH_LONG).show();

            }
        });

        bottomDialog.show();
    }


    /**
     * The expiry sheet. The date field opens showExpiryDateDatePicker, which fills the padded date
     * fields, and submit sends them to UpdateExpiryHelper together with the trip id captured when
     * the sheet opened.
     */
    private void showEditExpiryDialog(String tripId) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry, null);
        bottomDialog.setContentView(view);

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
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        Button btnSubmit = view.findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String expiryDate = "";

                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")) {
                    et_ewb_expiryDate.setError("Date required");
                } else {
                    // The picked parts are joined in year-month-day order with a fixed time
                    // suffix. This relies on the date picker having filled the three fields; the
                    // check above only tests that the text box is not empty.
                    expiryDate = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("expiryDate", expiryDate);
                        new UpdateExpiryHelper(TripsFragment.this, context).updateExpiryDate(tripId, jsonObject);

                        bottomDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        bottomDialog.show();
    }

    /**
     * Date picker for expiry with its own listener, so it does not go through the fragment's
     * onDateSet used for arrival. The minimum date is today, so past dates cannot be picked.
     */
    private void showExpiryDateDatePicker() {
        try {
            final Calendar calendar = Calendar.getInstance();

            DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            Date date;
                            int selectedMonth = monthOfYear + 1;
                            String strDate = dayOfMonth + "-" + selectedMonth + "-" + year;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                            // Day and month are zero-padded to two digits, with the month made
                            // 1-based first. For example, day 5 with month index 2 gives "05" and
                            // "03".
                            selectedDay = String.valueOf(dayOfMonth);
                            TripsFragment.this.selectedMonth = String.valueOf(selectedMonth);
                            if (TripsFragment.this.selectedMonth.length() == 1) TripsFragment.this.selectedMonth = "0" + TripsFragment.this.selectedMonth;
                            if (selectedDay.length() == 1) selectedDay = "0" + selectedDay;
                            selectedYear = String.valueOf(year);

                            try {
                                date = sdf.parse(strDate);

                                sdf = new SimpleDateFormat("dd-MM-yyyy");
                                String newDate = sdf.format(date);
                                et_ewb_expiryDate.setText(newDate);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, calendar
                    .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }

    }


    /**
     * Dialog asking for a ping count for the given vehicle id. Valid input calls addPings and
     * closes the dialog, and each kind of invalid input leaves the dialog open with an error on
     * the field.
     */
    public void showAddPingsDialog(final String vehicleId) {


        final BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        bottomDialog.setContentView(view);

        final TextInputEditText et_pings = view.findViewById(R.id.et_pings);

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getText().toString() returns a non-null string, so the "Pings required" branch
                // is reached only if that contract does not hold. In practice empty input is
                // caught by the next check.
                String pings = et_pings.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int value;
                        try {
                            value = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            et_pings.setError("Enter pings greater than 0 and less than 100");
                            return;
                        }

                        // The accepted range is 1 to 100 inclusive. Anything else, even a count too
                        // large for an int, keeps the dialog open with an error.
                        if (value > 0 && value <= 100) {
                            addPings(vehicleId, value);
                            bottomDialog.dismiss();
                        } else
                            et_pings.setError("Enter pings greater than 0 and less than 100");

                    } else et_pings.setError("Pings can't be empty");
                } else et_pings.setError("Pings required");

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        bottomDialog.show();
    }

    /**
     * The result comes back through onAddPingsSuccess, which shows a toast, or onAddPingsFailure.
     */
    private void addPings(String vehicleId, int pings) {
        new TripsDataHelper(this, context).addPings(vehicleId, pings);
    }

    /**
     * Share sheet for a tracking link. Email and SMS open the ShareVia screen with the URL and a
     * "type" extra, and the share icon sends the link text as plain text through the system
     * chooser.
     */
    private void openShareDialog(final String url) {
        View mView = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);

        TextView tv_shareLink = mView.findViewById(R.id.tv_shareLink);
        RelativeLayout relative_email = mView.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = mView.findViewById(R.id.relative_sms);

        ImageView iv_share = mView.findViewById(R.id.iv_share);

        // The link text is set only for a non-empty URL; otherwise the layout's own text stays,
        // and that text is what the share icon would send.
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


        // Stored in the shared dialog field, replacing any filter sheet held there.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(mView);
        dialog.show();
        PrivateExchange.getmInstance().logCustom("TripsFragment : View Share Dialogue");

    }

    /**
     * Plain-text ACTION_SEND wrapped in a chooser with an empty title. setPackage limits the
     * targets to that single package.
     */
    private void shareIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        intent.setType("text/plain");
        intent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Ends the trip with an empty body. Trips without an id are skipped without a message. The
     * outcome arrives in onTripEndSuccess or onTripEndFailure.
     */
    private void endTrips(Trip trip) {
        if (trip != null && trip.get_id() != null) {
            new TripsDataHelper(this, context).endTrip(trip.get_id(), new JSONObject());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_addTrip:
                PrivateExchange.getmInstance().logCustom("Add Trip Button Clicked");
                ((FloatingActionButton) view).setEnabled(false);
                gotoAddTrip();
                break;
            case R.id.iv_search:

                PrivateExchange.getmInstance().logCustom("Trips Search View");

                Intent intent = new Intent(context, TripFilterActivity.class);
                Bundle bundle = new Bundle();
                // The search screen is given the current filter state; a result code of 1000 back
                // from it leads to a refetch in onActivityResult.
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

                break;
        }

    }

    /**
     * Started with request code 100, so a result code of 100 from the add-trip screen refetches
     * the list.
     */
    private void gotoAddTrip() {
        Intent intent = new Intent(context, AddNewMultiDropTripActivity.class);
        startActivityForResult(intent, 100);
        PrivateExchange.getmInstance().logCustom("TripsFragment: View AddTripActivity");

    }


    /**
     * Runs after onCreateView too, so the first display issues two fetches, one from each.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FloatingActionButton) view.findViewById(R.id.fab_addTrip)).setEnabled(true);

        getData();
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
     * Each live-data reply, success or failure, schedules the next request 60 seconds later. This
     * keeps a once-a-minute polling loop going once any reply has arrived. The Handler is created
     * on the calling thread, which needs a Looper.
     */
    private void executeHandler() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    /**
     * Clearing all callbacks on the stored handler cancels the pending poll, which stops the loop
     * until another live-data reply schedules it again.
     */
    private void stopHandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        stopHandler();
        super.onStop();
    }

    /**
     * Opens the Places autocomplete overlay limited to the shared field list and country list,
     * initialising the Places client with the app's key on first use. The request code decides how
     * the result is read in onActivityResult.
     */
    private void showAutoCompletePopUp(int requestCode) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(context, ApiConstants.MAP_API_KEY);
            }

            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countries = PrivateExchange.getCountryList();

            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .setCountries(countries)
                    .build(context);

            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes: 200 is a vehicle picked for replacement, 100 a change from the detail, alerts
     * or add-trip screens, 1000 a change from the search screen, and 1200 and 1300 autocomplete
     * results for origin and destination. For the first three, the child screen must return a
     * result code equal to its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the vehicle extra is read here. Its registration number goes into the replace
        // sheet's field, and its id into vehicleId for the submit handler.
        if (requestCode == 200 && resultCode == 200) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey("vehicle")) {
                    Vehicle vehicle = extras.getParcelable("vehicle");
                    if (vehicle != null && vehicle.getRegistrationPermitNumber() != null) {
                        et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                        et_vehicleNo.setError(null);
                        vehicleId = vehicle.get_id();
                    }
                }
            }
        }

        if (requestCode == 100 && resultCode == 100) {
            getData();
        }

        if (requestCode == 1000 && resultCode == 1000) {
            getData();
        }

        // Autocomplete results are read only on RESULT_OK. Code 1200 is treated as the origin and
        // 1300 as the destination.
        if (resultCode == Activity.RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, true);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, false);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the from/to choice into a type code, 100 for origin and 200 for destination, which
     * PlaceDetail hands back in onSuccess.
     */
    private void getPlaceDetails(Place place, boolean isFrom) {
        int requestCode = isFrom ? 100 : 200;
        new PlaceDetail(context, this, requestCode, place).parsePlaceDetail();
    }

    /**
     * Called by PlaceDetail with the type code from getPlaceDetails. A place is accepted only when
     * the address has a state and size is above 2; otherwise a toast asks for city and state. For
     * an accepted place, a "from" or "to" JSON object is built with the location and a
     * locationInfo name.
     */
    @Override
    public void onSuccess(int type, Address address, Place place, int size) {
        if (type == 100) {
            if (address.getState() != null && size > 2) {
                LatLng latLng = place.getLatLng();
                // The pair is stored longitude first and latitude second, the same order as the
                // JSON array below.
                List<Double> latLongs = new ArrayList<>(2);
                latLongs.add(0, latLng.longitude);
                latLongs.add(1, latLng.latitude);

                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setName(address.getFormatted_address().toString());
                JSONObject jsonFrom = new JSONObject();

                try {

                    JSONObject old = new JSONObject();
                    JSONArray latLongArray = new JSONArray();
                    // Coordinates go into "location" as [longitude, latitude]. For example, a
                    // place at latitude 12.9 and longitude 77.6 gives [77.6, 12.9].
                    latLongArray.put(0, latLng.longitude);
                    latLongArray.put(1, latLng.latitude);
                    old.put("location", latLongArray);

                    JSONObject locationInfoObject = new JSONObject();
                    locationInfoObject.put("name", address.getFormatted_address().toString());

                    old.put("locationInfo", locationInfoObject);
                    jsonFrom.put("from", old);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Origin City and State required", Toast.LENGTH_LONG).show();
            }
        } else {
            if (address.getState() != null && size > 2) {
                LatLng latLng = place.getLatLng();
                List<Double> latLongs = new ArrayList<>(2);
                latLongs.add(0, latLng.longitude);
                latLongs.add(1, latLng.latitude);

                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setName(address.getFormatted_address().toString());
                JSONObject jsonTo = new JSONObject();
                try {

                    JSONObject nw = new JSONObject();
                    JSONArray latLongArray = new JSONArray();
                    latLongArray.put(0, latLng.longitude);
                    latLongArray.put(1, latLng.latitude);
                    nw.put("location", latLongArray);

                    JSONObject locationInfoObject = new JSONObject();
                    locationInfoObject.put("name", address.getFormatted_address().toString());
                    nw.put("locationInfo", locationInfoObject);
                    jsonTo.put("to", nw);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Destination City and State required", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The default status is named "All" with key "In Progress", while the status string sent to
     * the server is "", so the first query is not filtered by status.
     */
    private void addDefaultStatus() {
        Status status = new Status();
        status.setName("All");
        status.setKey("In Progress");
        statusSelected = status;
        this.status = "";
    }

    /**
     * A blank Branch, so getData can read branchSelected without a null check on first use.
     */
    private void addDefaultOrg() {
        branchSelected = new Branch();
    }

    /**
     * The share sheet opens only when the reply has a "url" key. A reply without it, or a null
     * reply, does nothing.
     */
    @Override
    public void onUUIDSuccess(JSONObject jsonObject) {


        if (jsonObject != null) {
            if (jsonObject.has("url")) {
                try {
                    String url = jsonObject.getString("url");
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
    public void onShareLinkUUIDFailed(String msg) {

    }

    /**
     * Location and time-slot updates are refetched as a whole list rather than patched into the
     * map.
     */
    @Override
    public void onUpdateLocSuccess() {
        PrivateExchange.getmInstance().logCustom("Trips Page Location Updated");
        getData();
    }

    @Override
    public void onFailure(int errorCode, String message) {
    }

    @Override
    public void onUpdateLocFailed(String message) {

    }

    @Override
    public void onTimeSlotSuccess() {
        PrivateExchange.getmInstance().logCustom("Time Slot Changed");
        getData();
    }

    @Override
    public void onTimeSlotFailed(String message) {
        PrivateExchange.getmInstance().logCustom("Time Slot Changed Failed");

        showErrorMessage(message);

    }

    /**
     * Shows a server error in the confirm sheet layout with the cancel button hidden. The sheet
     * cannot be cancelled, so only Ok closes it. Nothing is shown once the fragment is detached
     * from its activity.
     */
    private void showErrorMessage(String msg) {
        if (getActivity() != null) {
            BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
            View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
            bottomDialog.setContentView(view);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            tvTitle.setText("Error");
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            tvMessage.setText(msg);

            Button btnSubmit = view.findViewById(R.id.btnSubmit);
            Button btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setVisibility(View.GONE);

            btnSubmit.setText("Ok");
            bottomDialog.setCancelable(false);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                }
            });

            bottomDialog.show();
        }
    }

    /**
     * The fragment's own date callback, used only by the arrival pickers. The month is made
     * 1-based and stored in the arrival fields, then the time picker opens. selectedDateString is
     * built here but not sent.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        final SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // DatePicker months start at 0, so March arrives as 2 and is stored as 3.
        month = month + 1;

        day_arrival = day;
        month_arrival = month;
        year_Arrival = year;

        String date = day + "-" + month + "-" + year;
        Date dateSelected;

        try {
            dateSelected = simpleDateFormat.parse(date);
            selectedDateString = dateformat.format(dateSelected);

            showTimePickerDialog();

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showTimePickerDialog() {
        // TIME PICKER DIALOG
        try {

            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);

            TimePickerDialog mTimePicker;
            // Starts at the current time in 12-hour mode. The result goes to onTimeSet, which
            // checks it against checkDate and opens this picker again on rejection.
            mTimePicker = new TimePickerDialog(getActivity(), this, hour, minute, false);
            mTimePicker.show();


        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Builds a "yyyy-MM-dd HH:mm:ss" string from the stored date and the picked time and validates
     * it with checkDate. If valid, it converts the string to a UTC-style timestamp and ends the
     * selected trip with {"confirm": timestamp}. If not, it shows an error whose Ok reopens the
     * time picker, keeping the chosen date.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

        // A leading zero is added and then dropped once the value is large enough, so the parts
        // normally come out two digits wide. For example, month 3 gives "03", hour 14 gives "14",
        // and minute 7 gives "07".
        String finalMonth = "0" + month_arrival;
        String finalDay = "0" + day_arrival;
        String finalHour = "0" + hour;
        String finalMinute = "0" + minute;
        if (month_arrival > 8) finalMonth = month_arrival + "";
        if (day_arrival > 8) finalDay = day_arrival + "";
        if (hour > 9) finalHour = hour + "";
        if (minute > 9) finalMinute = minute + "";

        String selectedDate = year_Arrival + "-" + finalMonth + "-" + finalDay + " " + finalHour + ":" + finalMinute + ":00";

        if (checkDate(selectedDate)) {
            String confirmDate = "";
            try {

                SimpleDateFormat convertedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat format12 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                Date date = convertedDate.parse(selectedDate);
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // shift by -5:30 before formatting with a 'Z' suffix
                c.add(Calendar.HOUR_OF_DAY, -5);
                c.add(Calendar.MINUTE, -30);
                // For example, a picked 14:07 is written as 08:37 on the same day, while a pick
                // before 05:30 moves back to the previous day.
                confirmDate = format12.format(c.getTime());

                if (tripSelected != null && tripSelected.get_id() != null) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("confirm", confirmDate);
                        new TripsDataHelper(this, context).endTrip(tripSelected.get_id(), jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // Invalid picks stay in a loop, because each Ok reopens the time picker with the date
            // still stored in the arrival fields.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Please select valid Time");
            builder.setTitle("Error");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showTimePickerDialog();
                }
            });
            builder.show();
        }
    }

    /**
     * Accepts a picked time that is no later than six hours from now. The date picker already
     * blocks future days, so this bounds the time of day. A string that cannot be parsed returns
     * false, which the caller treats as invalid.
     */
    private boolean checkDate(String selDate) {
        Date sysDate;
        boolean valid = false;
        Date date;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sysDateFormat = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");

        try {

            date = simpleDateFormat.parse(selDate);

            Log.d("date selected", date.toString());
            System.out.print("date selected::" + date);

            Calendar c = Calendar.getInstance();
            c.setTime(date);

            // Formatting and parsing with the same pattern leaves the value as it was, to the
            // second.
            date = simpleDateFormat.parse(simpleDateFormat.format(c.getTime()));

            Calendar cCurrent = Calendar.getInstance();
            cCurrent.add(Calendar.HOUR_OF_DAY, +6);

            // The upper bound goes through a pattern without seconds, so it is cut down to the
            // minute. For example, at 10:15:40 the bound becomes 16:15:00; a pick of 16:15 passes
            // and 16:16 is rejected.
            sysDate = sysDateFormat.parse(sysDateFormat.format(cCurrent.getTime()));

            Log.d("sysDate", sysDate.toString());

            if (date.compareTo(sysDate) <= 0) {            //System date is after date entered date
                valid = true;
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        Log.d("valid date:", "" + valid);
        return valid;
    }


    /**
     * After a successful replacement the whole list is fetched again so the row shows the new
     * vehicle.
     */
    @Override
    public void ReplaceVehicleSuccess(JSONObject jsonObject) {
        getData();
    }

    @Override
    public void ReplaceVehicleFailure(int errorCode, String message) {
        showErrorMessage(message);
    }

    @Override
    public void onExpiryDateUpdtae(String tripId, String date) {

        if (selectedExpiryEditTrip != null && selectedExpiryEditTrip.get_id() != null && tripId != null) {
            selectedExpiryEditTrip.get_id().equalsIgnoreCase(tripId);
        }
    }

    @Override
    public void onExpiryUpdateFailed(int errorCode, String message) {
        showErrorMessage(message);
    }

    /**
     * Once carriers arrive in shared state, DataHelper builds its carrier consent map from them.
     */
    @Override
    public void onCarrierDataSuccess() {
        Log.d("TripsFragment", "onCarrierDataSuccess: " + PrivateExchange.getCarrierArrayList());

        DataHelper.formCarrierConsentMap();

    }

    @Override
    public void onCarrierDataFailed() {

    }

    /**
     * Updated document numbers are picked up by refetching the list; the trip in the map is not
     * edited directly.
     */
    @Override
    public void onLRUpdated() {
        getData();
    }

    @Override
    public void onLRUpdateFailed(int errorCode, String message) {
        showErrorMessage(message);

    }

    @Override
    public void onTripAttachDeviceFailure(int errorCode, String message) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    @Override
    public void onTripStartFailure(int errorCode, String message) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

}
