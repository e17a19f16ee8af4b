/*
 * Lists archived trips page by page and lets the user filter them, open their details and view
 * drop-offs, document numbers and ping counts in bottom sheets. onCreateView binds the views, then
 * getData asks a new ArchivedTripsDataHelper for one page using shared fields: count as the
 * offset, plus status, filterText, type and the selected branch id. The helper replies through
 * onTripSuccess, which refills tripsHashMaps; TripAdapter holds that same map instance. Any change
 * to the search text, status chip or GPS/SIM box, and any swipe refresh, resets count to 0 before
 * fetching again, while scrolling to the end moves it on by 20. Row callbacks pass adapter
 * positions, which are turned back into trips through the map's insertion order.
 */
package in.garrinix.track_and_trace.trips.v2.fragments;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.SmoothScrollLayoutManager;
import in.garrinix.track_and_trace.liveHandler.helpers.LiveDataHelper;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.status.model.Status;
import in.garrinix.track_and_trace.trips.ShareVia;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateLocHelper;
import in.garrinix.track_and_trace.trips.v2.adapter.MoreDropOffAddressAdapter;
import in.garrinix.track_and_trace.trips.v2.adapter.TripAdapter;
import in.garrinix.track_and_trace.trips.v2.details.TripDetailActivity;
import in.garrinix.track_and_trace.trips.v2.filter.TripFilterActivity;
import in.garrinix.track_and_trace.trips.v2.helper.ArchivedTripsDataHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.PlaceDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the trip data helper, the filter chips, view clicks, live updates,
 * share links, location updates, place details and the trip rows, so each reply from those helpers
 * arrives at one of the methods below.
 */
public class ArchievedTripsFragment extends Fragment implements ArchivedTripsDataHelper.onTripDevices, DeviceFilterAdapter.FilterSelectionCallBack,
        View.OnClickListener, LiveDataHelper.LiveDataCallBack, ShareLinkHelper.ShareTripCallBack, UpdateLocHelper.UpdateLocCallBack, PlaceDetail.GetPlaceCallback, TripAdapter.TripListListener {
    ImageView ic_filter;
    /**
     * Trips keyed by their _id. LinkedHashMap keeps the fetch order, and position lookups below
     * depend on that order matching the adapter rows. Two trips with the same id collapse into one
     * entry. The adapter holds this instance, so it is cleared and refilled rather than replaced.
     */
    private Map<String, Trip> tripsHashMaps = new LinkedHashMap<>();
    private GridLayoutManager gridLayoutManager;
    private SmoothScrollLayoutManager linearLayoutManager;
    private RecyclerView tripsListRecycleViewer;
    private EditText search_device;
    private RelativeLayout no_trips_layout;
    private BottomSheetDialog dialog;
    private DeviceFilterAdapter deviceFilterAdapter;
    private View view;
    private Context context;
    private Handler handler;
    /**
     * Paging offset passed as the first argument to getTripsList. It moves in steps of 20 on
     * scroll and goes back to 0 whenever a filter changes or the list is refreshed.
     */
    private int count = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    private Branch branchSelected;
    private Status statusSelected;
    FloatingActionButton fab_addTrip;
    TextView tv_count;
    /**
     * Status chips in fixed order: index 0 "All", 1 "In Progress", 2 "Completed". onFilterSelected
     * maps positions to statuses by these indexes.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    /**
     * Status filter sent to the helper. An empty string means every status; otherwise it is a chip
     * name.
     */
    private String status = "";
    private String filterText = "";
    /**
     * Device type filter: "", "gps" or "phone", set only by checkFilterType.
     */
    private String type = "";
    TripAdapter tripAdapter;
    /**
     * Checkbox states kept across openings of the filter sheet, because the sheet is rebuilt each
     * time and reads these values. isDriverChecked is only read here, where it is passed to the
     * search screen.
     */
    boolean isGpsChecked = false, isDriverChecked = false, isSimChecked = false;
    ImageView iv_search;
    Trip selectedTrip;
    /**
     * Label for transport document numbers, read once in onCreateView with "DOC NO" as the
     * default. It is used in the document sheet title and in its error messages.
     */
    String label_for_trans_doc_no;
    StorageUtils storageUtils;
    TextView tv_title;
    private TextView tvErrorMessage;
    /**
     * Set by chkEnabledForms from the shared preference lists. Together with
     * canCreateTripsManually, these decide whether the add-trip button stays visible.
     */
    boolean isGpsEnabled = false, isPhTrackEnabled = false;
    private boolean canCreateTripsManually = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        view = layoutInflater.inflate(R.layout.fragment_trips, container, false);
        // The host activity serves as the context for every dialog, adapter and helper created
        // here.
        context = getActivity();

        storageUtils = new StorageUtils(context);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        // The views and the adapter must be bound before getData, because the reply in
        // onTripSuccess touches swipeRefreshLayout, tv_count, tripAdapter and the empty-state
        // views.
        bindViews();
        getData();
        return view;
    }

    private void bindViews() {
        // Defaults are set first. Branch and status start at "All" so the first fetch sends an
        // empty org id and status. chkEnabledForms must run before the add-trip button check
        // further down reads its flags.
        addDefaultOrg();
        addDefaultStatus();
        chkEnabledForms();
        tvErrorMessage = view.findViewById(R.id.tvErrorMessage);
        no_trips_layout = view.findViewById(R.id.no_trips_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        tripsListRecycleViewer = view.findViewById(R.id.tripsRecycleview);
        // Rows snap to the top of the list when scrolled to programmatically.
        linearLayoutManager = new SmoothScrollLayoutManager(context, LinearSmoothScroller.SNAP_TO_START);
        tripsListRecycleViewer.setLayoutManager(linearLayoutManager);
        search_device = view.findViewById(R.id.search_device);
        ic_filter = view.findViewById(R.id.ic_filter);
        iv_search = view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        // Chip list built in the index order that onFilterSelected expects, with "All" preselected
        // to match the empty default status.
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
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Filter ");
                openFilterDialog();
            }
        });
        // The adapter receives the live map, so a later notifyDataSetChanged is enough to show a
        // refilled list.
        tripAdapter = new TripAdapter(context, tripsHashMaps);
        tripsListRecycleViewer.setAdapter(tripAdapter);
        tripAdapter.notifyDataSetChanged();
        tripAdapter.setTripListListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page so the new result replaces the list
                // instead of paging on from the old offset.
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
                // Each edit to the search box triggers a new fetch from offset 0 with the full
                // current text, including an empty string once the box is cleared.
                filter(editable.toString());
            }
        });
        tv_count = view.findViewById(R.id.tv_count);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText("Archived Trips");
        fab_addTrip = view.findViewById(R.id.fab_addTrip);
        // The add-trip button stays as laid out only when GPS or phone tracking is enabled and
        // manual trip creation is allowed. For example, GPS on with manual creation off hides it,
        // and neither tracking mode enabled also hides it.
        if (isPhTrackEnabled || isGpsEnabled) {
            if (!canCreateTripsManually) {
                fab_addTrip.setVisibility(View.GONE);
            }
        } else {
            if (fab_addTrip != null)
                fab_addTrip.setVisibility(View.GONE);

        }
        // Taps go to onClick, which disables the button until onResume enables it again.
        fab_addTrip.setOnClickListener(this);
    }

    private void setRecycleViewScroll() {
        tripsListRecycleViewer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is requested only when scrolling down and the list cannot scroll
                // further. The map size must also be the offset plus 20, which is read as
                // meaning the last page asked for came back full. For example, 40 trips loaded moves the
                // offset on by 20 and fetches again; 37 trips loaded fetches nothing more.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if (tripsHashMaps != null)
                            if (tripsHashMaps.size() > 0)
                                if (tripsHashMaps.size() == count + 20) {
                                    count = count + 20;
                                    getData();
                                }
                    }
                }
            }
        });
    }

    /**
     * Scans the shared preference lists from PrivateExchange. A flag turns true only when an entry
     * with the key "enabled" (or "create_trip_manually" for trips), compared case-insensitively,
     * also holds a true boolean; the first such match ends that loop. The flags start false and
     * are not reset here, so a null or empty list leaves them false.
     */
    private void chkEnabledForms() {

        /**
         * GPS Enabled
         */
        if (PrivateExchange.getPreferencesGps() != null) {
            ArrayList<Preferences> gpsPreference = PrivateExchange.getPreferencesGps();
            if (gpsPreference.size() > 0) {
                for (int j = 0; j < gpsPreference.size(); j++) {
                    Preferences preferences = gpsPreference.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enabled") && preferences.isValueBoolean()) {
                        isGpsEnabled = true;
                        break;
                    }
                }
            }
        }

        /**
         * SIM Enabled
         */
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> simTrackPreferences = PrivateExchange.getPreferencesPhoneTracking();
            if (simTrackPreferences.size() > 0) {
                for (int j = 0; j < simTrackPreferences.size(); j++) {
                    Preferences preferences = simTrackPreferences.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enabled") && preferences.isValueBoolean()) {
                        isPhTrackEnabled = true;
                        break;
                    }
                }
            }
        }

        /**
         * Vehicle Preference
         */
        if (PrivateExchange.getPreferencesVehicles() != null) {
            ArrayList<Preferences> vehiclePreferences = PrivateExchange.getPreferencesVehicles();
            if (vehiclePreferences.size() > 0) {
                for (int j = 0; j < vehiclePreferences.size(); j++) {
                    Preferences preferences = vehiclePreferences.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enabled") && preferences.isValueBoolean()) {
                        break;
                    }
                }
            }
        }

        /**
         * Trips Preference
         */

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> tripsPreferences = PrivateExchange.getPreferencesTrips();
            if (tripsPreferences.size() > 0) {
                for (int j = 0; j < tripsPreferences.size(); j++) {
                    Preferences preferences = tripsPreferences.get(j);
                    if (preferences.getKey().equalsIgnoreCase("create_trip_manually") && preferences.isValueBoolean()) {
                        canCreateTripsManually = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Action to open filter dialog
     */
    private void openFilterDialog() {
        // The sheet is built fresh on each opening, with no parent view, from the stored checkbox
        // and chip states.
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        TextView tv_status = sheetView.findViewById(R.id.tv_status);
        TextView tv_type = sheetView.findViewById(R.id.tv_type);
        AppCompatCheckBox cb_gps = sheetView.findViewById(R.id.cb_gps);
        AppCompatCheckBox cb_sim = sheetView.findViewById(R.id.cb_sim);
        LinearLayout linear_type = sheetView.findViewById(R.id.linear_type);
        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerViewDates);
        // A horizontal grid of two rows, so the three chips fill the first column top to bottom
        // and then spill into a second column.
        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        tv_status.setVisibility(View.VISIBLE);
        tv_type.setVisibility(View.VISIBLE);
        linear_type.setVisibility(View.VISIBLE);
        // States are restored before the listeners are attached, so restoring them does not fire a
        // listener or trigger a fetch.
        cb_gps.setChecked(isGpsChecked);
        cb_sim.setChecked(isSimChecked);
        // Any toggle takes effect at once: the type filter is recomputed, the list is fetched
        // again and the sheet closes. The dialog field points to this sheet because it is assigned
        // below, before the user can tap anything.
        cb_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isGpsChecked = true;
                } else {
                    isGpsChecked = false;
                }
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


        // The adapter reports chip taps back through onFilterSelected on this fragment.
        deviceFilterAdapter = new DeviceFilterAdapter(context, filterArrayList, this);
        recyclerView.setAdapter(deviceFilterAdapter);
        deviceFilterAdapter.notifyDataSetChanged();

        // Stored in the shared dialog field, which openShareDialog also overwrites, so dismiss
        // calls act on whichever of those sheets was opened last.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(sheetView);
        dialog.show();
    }

    /**
     * Exactly one box checked picks that type: SIM only gives "phone", GPS only gives "gps". Both
     * checked or neither checked gives "", meaning no type filter. The result is stored and the
     * list is fetched again from offset 0.
     */
    private void checkFilterType() {
        String typeFilter = "";
        if (!isGpsChecked || !isSimChecked) {
            if (isGpsChecked || isSimChecked) {
                if (isSimChecked) {
                    typeFilter = "phone";
                } else if (isGpsChecked) {
                    typeFilter = "gps";
                }
            }
        }
        this.type = typeFilter;
        count = 0;
        getData();
    }

    /**
     * Closes the sheet, marks only the tapped chip as selected and maps its position to a status
     * before fetching again from offset 0. Tapping a chip that is already selected still leaves it
     * selected, because the branch for its position sets it back to true whatever isSelected was.
     */
    @Override
    public void onFilterSelected(boolean isSelected, int position) {
        if (dialog != null)
            dialog.dismiss();
        filterArrayList.get(position).setSelected(isSelected);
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
        // Needed so the chip highlights match the new selection if the sheet is opened again.
        deviceFilterAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Methods for loading items in trip list
     */
    private void getData() {
        // The org id stays empty unless the selected branch carries a non-null id. The default
        // Branch from addDefaultOrg is checked the same way.
        String org_id = "";
        if (branchSelected != null)
            if (branchSelected.get_id() != null) {
                org_id = branchSelected.get_id();
            }
        // A new helper is made for each request. It answers through onTripSuccess or onTripFailure
        // on this fragment. The last two arguments are passed as empty strings.
        new ArchivedTripsDataHelper(this, context).getTripsList(count, status, filterText, type, org_id, "", "");
    }

    private void filter(String text) {
        // The text is kept so later fetches, such as paging or a chip change, reuse the same
        // search.
        this.filterText = text;
        count = 0;
        getData();
    }

    /**
     * Trip fetched successfully
     */
    @Override
    public void onTripSuccess(int total, ArrayList<Trip> trips) {
        // The trips argument is not read. The map is rebuilt from PrivateExchange's archived list,
        // so the rows shown, and the size the scroll check compares with count + 20, are whatever
        // that shared list holds after the fetch. Clearing first drops trips that are no longer in
        // that list.
        swipeRefreshLayout.setRefreshing(false);
        tripsHashMaps.clear();
        if (tv_count != null)
            tv_count.setText(String.valueOf(total));
        if (PrivateExchange.getArchivedTripsListV2() != null) {
            ArrayList<Trip> trip_list = PrivateExchange.getArchivedTripsListV2();
            for (Trip trip : trip_list) {
                tripsHashMaps.put(trip.get_id(), trip);
            }
        }
        tripAdapter.notifyDataSetChanged();
        // The empty state follows the server total rather than the map size. A total of 0 or less
        // shows the message, and any positive total hides it.
        if (total <= 0) {
            no_trips_layout.setVisibility(View.VISIBLE);
            tvErrorMessage.setText("Oops! there are No \nArchived Trips");
        } else {
            no_trips_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Trip Failed for fetching in trip list
     */

    @Override
    public void onTripFailure(int errorCode, String message) {
        // Only stops the refresh spinner and reports the error, leaving the current rows on
        // screen.
        swipeRefreshLayout.setRefreshing(false);
        NetworkErrorHandler.handleErrorMessage(errorCode, message, context);
    }

    /**
     * Call on successfully hitting end trip
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        // Replaces the trip with the same id in place, because re-putting a key in a LinkedHashMap
        // keeps its original position, or appends the trip at the end if the id is new.
        tripsHashMaps.put(trip.get_id(), trip);
        tripAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTripEndFailure(int errorCode, String message) {
        NetworkErrorHandler.handleErrorMessage(errorCode, message, context);
    }

    /**
     * Turns the adapter position into a trip through the map's key order. The size check ignores
     * stale positions past the end, and no sheet opens when the trip has no location ids.
     */
    @Override
    public void onDropOffCountClicked(int position) {
        Trip trip = null;
        if (tripsHashMaps.size() > position) {
            // toArray copies the whole key set on every tap, so the cost grows with the number of
            // loaded trips.
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            trip = tripsHashMaps.get(key);
            if (trip != null) {
                if (trip.getTrip_location_ids() != null) {
                    ArrayList<TripLocationIds> trip_location_ids = trip.getTrip_location_ids();
                    showMultiDropOffsDialog(trip_location_ids);
                }
            }
        }
    }

    private void showMultiDropOffsDialog(ArrayList<TripLocationIds> trip_location_ids) {
        // A local dialog rather than the shared field, so opening this sheet does not change what
        // the filter or share handlers dismiss.
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_multi_dropoff, null);
        dialog.setContentView(bottomSheetView);
        RecyclerView rvDropOffAddress = bottomSheetView.findViewById(R.id.rvDropOffAddress);
        ImageView ivClose = bottomSheetView.findViewById(R.id.iv_close);
        rvDropOffAddress.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        MoreDropOffAddressAdapter adapter = new MoreDropOffAddressAdapter(context, trip_location_ids);
        rvDropOffAddress.setAdapter(adapter);
        dialog.show();
    }

    @Override
    public void clickItem(int position) {
        // Opens the detail screen with the trip serialized under "trips" and request code 100.
        // When that screen returns result code 100, onActivityResult fetches the list again.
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

    @Override
    public void onAddPingsClicked(int position) {
        Trip trip = null;
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            trip = tripsHashMaps.get(key);
            if (trip != null) {
                if (trip.get_id() != null) {
                    showAddPingsDialog(trip.get_id());
                }
            }
        }
    }

    @Override
    public void onDocNumberClicked(int position) {
        Trip trip = null;
        if (tripsHashMaps.size() > position) {
            String key = (String) tripsHashMaps.keySet().toArray()[position];
            trip = tripsHashMaps.get(key);
            StringBuffer stringBuffer = new StringBuffer();
            if (trip != null) {
                if (trip.getUnique_id() != null)
                    stringBuffer.append(trip.getUnique_id());

                if (stringBuffer.length() > 0) {
                    stringBuffer.append(" - ");
                }
                stringBuffer.append(label_for_trans_doc_no);
                if (trip.getTrans_doc_number() != null) {
                    ArrayList<String> trans_doc_nos = new ArrayList<>();
                    trans_doc_nos.addAll(trip.getTrans_doc_number());
                    if (trans_doc_nos.size() > 0) {
                        showDocNumbers(trans_doc_nos, stringBuffer.toString(), trip.get_id());
                    }
                }
            }
        }
    }

    /**
     * Opens read-only: the add row, edit icon and update button are hidden, and the first adapter
     * is built with false. The add handler below still works on the local list if that row is
     * shown.
     */
    private void showDocNumbers(ArrayList<String> docNumbers, String topic, String tripId) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);
        dialog.setContentView(bottomSheetView);
        TextView tvTitle = bottomSheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(topic);
        ImageView ivClose = bottomSheetView.findViewById(R.id.ivClose);
        ImageView iv_edit = bottomSheetView.findViewById(R.id.iv_edit);
        RelativeLayout addNewDoc = bottomSheetView.findViewById(R.id.relativeAddLR);
        addNewDoc.setVisibility(View.GONE);
        TextInputLayout til_doc = bottomSheetView.findViewById(R.id.til_transport_docNum);
        TextInputEditText et_transporterDocNum = bottomSheetView.findViewById(R.id.et_transporterDocNum);
        ImageButton btn_addDoc = bottomSheetView.findViewById(R.id.btn_addDoc);
        Button btn_update = bottomSheetView.findViewById(R.id.btnUpdate);
        btn_update.setVisibility(View.GONE);
        iv_edit.setVisibility(View.GONE);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        RecyclerView recyclerViewDocs = bottomSheetView.findViewById(R.id.recyclerViewDocs);
        recyclerViewDocs.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        DocNumbersAdapter docNumbersAdapter = new DocNumbersAdapter(context, docNumbers, false);
        recyclerViewDocs.setAdapter(docNumbersAdapter);
        btn_addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, then rejected with an error if it is empty or already in
                // the list. The duplicate test uses contains, so it is case-sensitive: "ab12" and
                // "AB12" both pass. On success the number is appended, a new adapter built with
                // true is swapped in with a removal listener, and the field is cleared.
                String trns_doc_number = et_transporterDocNum.getText().toString().trim();
                if (!trns_doc_number.equalsIgnoreCase("") && !docNumbers.contains(trns_doc_number)) {
                    docNumbers.add(trns_doc_number);
                    DocNumbersAdapter docNumbersAdapterV2 = new DocNumbersAdapter(context, docNumbers, true);
                    recyclerViewDocs.setAdapter(docNumbersAdapterV2);
                    docNumbersAdapterV2.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
                        @Override
                        public void onDocNumberRemoved(int positions) {
                            if (docNumbers != null) {
                                if (docNumbers.size() > -1) {
                                    // Removes by the adapter position given in the callback, then
                                    // refreshes that adapter so its rows match the list.
                                    docNumbers.remove(positions);
                                    docNumbersAdapterV2.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    et_transporterDocNum.setText("");
                } else {
                    if (trns_doc_number.equalsIgnoreCase("")) {
                        et_transporterDocNum.setError(label_for_trans_doc_no + " is mandatory");
                    } else if (docNumbers.contains(trns_doc_number)) {
                        et_transporterDocNum.setError("Duplicate " + label_for_trans_doc_no);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Trip Pings Count
     */

    public void showAddPingsDialog(String trip_id) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_addpings, null);
        dialog.setContentView(bottomSheetView);
        TextInputEditText editText = bottomSheetView.findViewById(R.id.et_pings);
        Button btn_yes = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btn_No = bottomSheetView.findViewById(R.id.btnCancel);
        btn_No.setText(getResources().getString(R.string.no_title));
        btn_yes.setText(getResources().getString(R.string.yes_title));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pings = editText.getText().toString();
                if (pings != null) {
                    if (!pings.equalsIgnoreCase("")) {
                        int ping;
                        try {
                            ping = Integer.parseInt(pings);
                        } catch (NumberFormatException e) {
                            editText.setError("Invalid pings");
                            return;
                        }
                        if (ping > 0) {
                            addPings(trip_id, ping);
                            dialog.dismiss();
                        } else {
                            editText.setError("Pings can't be zero");
                        }
                    } else {
                        editText.setError("Pings can't be empty");
                    }
                } else {
                    editText.setError("Pings required");
                }
            }
        });

        btn_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void endTrip(int position) {
        // Confirmation sheet: Yes closes it first and then calls endTrips with the same position,
        // and No only closes it.
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(bottomSheetView);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");
        TextView tvTitle = bottomSheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = bottomSheetView.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to end trip ?");
        Button btn_yes = bottomSheetView.findViewById(R.id.btnSubmit);
        Button btn_no = bottomSheetView.findViewById(R.id.btnCancel);
        btn_no.setText(getResources().getString(R.string.no_title));
        btn_yes.setText(getResources().getString(R.string.yes_title));
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                dialog.dismiss();
                endTrips(position);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onShareClicked(int position) {

    }

    @Override
    public void onInstantAlertClicked(int position) {

    }

    @Override
    public void onEditExpiryClicked(int position) {
    }

    @Override
    public void onReplaceVehicleClicked(int position) {

    }

    @Override
    public void onViewAlertClicked(int position) {

    }

    @Override
    public void onWayPointsEditClicked(int position) {

    }

    @Override
    public void confirmArrival(int position) {

    }

    @Override
    public void onLocationFromEdit(int position) {

    }

    @Override
    public void onLocationToEdit(int position) {

    }

    @Override
    public void onTimeSlotChecked(int position, boolean isSelected) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    /**
     * The link text is replaced only when the url is non-empty; otherwise the layout's own text
     * stays. The share icon sends whatever text is shown, while the email and SMS rows pass the
     * raw url with a "type" of "email" or "sms" to ShareVia.
     */
    private void openShareDialog(String url) {
        View sheetView = getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        TextView tvShareLink = sheetView.findViewById(R.id.tv_shareLink);
        RelativeLayout relativeEmail = sheetView.findViewById(R.id.relative_email);
        RelativeLayout relativeSms = sheetView.findViewById(R.id.relative_sms);
        ImageView ivShare = sheetView.findViewById(R.id.iv_share);
        if (url != null && !url.equalsIgnoreCase("")) {
            tvShareLink.setText(url);
        }
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("Trip Share through share");
                shareIntent(tvShareLink.getText().toString());
            }
        });
        relativeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "email");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through Email");
            }
        });

        relativeSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareVia.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "sms");
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                PrivateExchange.getmInstance().logCustom("TripsFragment: View Share through SMS");
            }
        });

        // Overwrites the shared dialog field, the same one the filter sheet uses.
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(sheetView);
        dialog.show();
        PrivateExchange.getmInstance().logCustom("TripsFragment : View Share Dialogue");
    }

    private void shareIntent(String url) {
        // A plain-text ACTION_SEND limited by setPackage to one app package, wrapped in a chooser
        // with an empty title.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        sharingIntent.setType("text/plain");
        sharingIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Fab lay out configuration
     */

    @Override
    public void onResume() {
        super.onResume();
        FloatingActionButton fam = (FloatingActionButton) view.findViewById(R.id.fab_addTrip);
        fam.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The add-trip case passes the tapped view, which is the button, so disabling it affects
        // the button itself. The search case sends the current filters to TripFilterActivity with
        // isActive false and request code 1000.
        switch (view.getId()) {
            case R.id.fab_addTrip:
                view.setEnabled(false);
                gotoAddTrip();
                break;
            case R.id.iv_search: {
                intent = new Intent(context, TripFilterActivity.class);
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
            break;
        }
    }

    /**
     * Adding new trip from trips activity
     */
    private void gotoAddTrip() {
        // Request code 100 shares the refresh path with the detail screen: a result code of 100
        // triggers getData.
        Intent intent = new Intent(context, AddNewMultiDropTripActivity.class);
        startActivityForResult(intent, 100);
        PrivateExchange.getmInstance().logCustom("TripsFragment: View AddTripActivity");
    }

    /**
     * Handler Live updates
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
        new LiveDataHelper(context, this).callTripUpdates();
    }

    private void executeHandler() {
        // A new Handler is created on each call, bound to the calling thread's looper. The field
        // keeps only the latest one, and that is the handler stopHandler clears.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callLiveUpdates();
            }
        }, 60000);
    }

    /**
     * Passing null removes every pending callback and message on that handler, which cancels the
     * queued update.
     */
    private void stopHandler() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        // Stops the pending live update so it does not run while the fragment is not visible.
        stopHandler();
        super.onStop();
    }

    private void addPings(String trip_id, int pings) {
    }

    private void endTrips(int position) {

    }

    /**
     * Auto complete From And To address
     */

    private void showAutoCompletePopUp(int requestcode) {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(getContext(), ApiConstants.MAP_API_KEY);
            }

            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countryList = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountries(countryList).build(context);
            startActivityForResult(intent, requestcode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == 100)
                getData();
        }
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
     * Code 100 handles an origin, and any other code a destination. Both need a non-null state and
     * size greater than 2; otherwise a toast asks for city and state. The JSON stores the
     * coordinates as [lat, lng] while latLongs holds [lng, lat]: for lat 12.9 and lng 77.6, the
     * JSON holds [12.9, 77.6] and the list holds [77.6, 12.9].
     */
    @Override
    public void onSuccess(int code, Address address, Place place, int size) {
        if (code == 100) {
            if (address.getState() != null && size > 2) {
                LatLng latLng = place.getLatLng();
                List<Double> latLongs = new ArrayList<>(2);
                latLongs.add(0, latLng.longitude);
                latLongs.add(1, latLng.latitude);
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setName(place.getAddress().toString());
                JSONObject jsonFrom = new JSONObject();
                try {
                    JSONObject locationObject = new JSONObject();
                    JSONArray latLongArray = new JSONArray();
                    latLongArray.put(latLng.latitude);
                    latLongArray.put(latLng.longitude);
                    locationObject.put("location", latLongArray);
                    JSONObject locationInfoObject = new JSONObject();
                    locationInfoObject.put("name", place.getAddress().toString());
                    locationObject.put("locationInfo", locationInfoObject);
                    jsonFrom.put("from", locationObject);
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
                locationInfo.setName(place.getAddress().toString());
                JSONObject jsonTo = new JSONObject();
                try {
                    JSONObject locationObject = new JSONObject();
                    JSONArray latLongArray = new JSONArray();
                    latLongArray.put(latLng.latitude);
                    latLongArray.put(latLng.longitude);
                    locationObject.put("location", latLongArray);
                    JSONObject locationInfoObject = new JSONObject();
                    locationInfoObject.put("name", place.getAddress().toString());
                    locationObject.put("locationInfo", locationInfoObject);
                    jsonTo.put("to", locationObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "Destination City and State required", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {
    }

    private void getPlaceDetails(Place place, boolean isFrom) {
        // Maps the origin to code 100 and the destination to code 200. PlaceDetail sends the code
        // back to onSuccess, which uses it to tell the two apart.
        int code = isFrom ? 100 : 200;
        PlaceDetail placeDetail = new PlaceDetail(context, this, code, place);
        placeDetail.parsePlaceDetail();
    }

    /**
     * The default "All" status has an empty key, and the status string is reset to match it, so
     * the first fetch filters by no status.
     */
    private void addDefaultStatus() {
        Status status = new Status();
        status.setName("All");
        status.setKey("");
        statusSelected = status;
        this.status = "";
    }

    private void addDefaultOrg() {
        // A blank branch keeps getData's org id empty until a branch with an id is selected.
        this.branchSelected = new Branch();
    }

    @Override
    public void onUUIDSuccess(JSONObject object) {
        // The share sheet opens only when the reply has a "url" key. Errors reading it are printed
        // and no sheet is shown.
        if (object != null) {
            if (object.has("url")) {
                try {
                    String sharedUrl = object.getString("url");
                    openShareDialog(sharedUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onShareLinkUUIDFailed(String errorMsg) {

    }

    @Override
    public void onUpdateLocSuccess() {
        // Fetches again at the current offset; unlike the filter changes, this does not reset
        // count.
        getData();
    }

    @Override
    public void onUpdateLocFailed(String errorMsg) {

    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripStart) {

    }

    @Override
    public void onTripStartFailure(int statusCode, String errorMsg) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip trip) {

    }

    @Override
    public void onTripAttachDeviceFailure(int errorCode, String errorMsg) {

    }
}
