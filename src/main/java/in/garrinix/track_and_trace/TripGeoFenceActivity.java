/*
 * Shows the geofences of one trip and lets the user search them, narrow them to global geofences,
 * delete one, or start creating a circle, polygon or route geofence. The trip comes from the
 * launching intent's "bundle" extra, and every onResume asks TripGeofenceHelper for that trip's
 * geofences. The results fill two id-keyed maps: geofenceListAll holds every loaded geofence, and
 * geofenceList holds the rows given to TripsGeofenceListAdapter. The global-only toggle and the
 * filter sheet rebuild geofenceList from geofenceListAll, while deletions and trip-link results
 * edit it in place; each change ends with an adapter notify or a rerun of its text filter.
 * Creation collects a name and shape in a bottom sheet, can pick source and destination through
 * Places autocomplete, and hands off to a drawing screen through the static trip and application
 * context.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.adapter.TripsGeofenceListAdapter;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.fragmnets.GeofenceFragment;
import in.garrinix.track_and_trace.helpers.GeofenceListHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.TripGeofence;
import in.garrinix.track_and_trace.trips.v2.helper.TripGeofenceHelper;
import in.garrinix.track_and_trace.trips.v2.model.Trip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is the listener for its own helpers, adapters and views, so each helper it creates
 * is passed this both as context and as callback.
 */
public class TripGeoFenceActivity extends BaseActivity implements GeofenceListHelper.listInterface, TripsGeofenceListAdapter.geofenceListAdapterInterface, DeviceFilterAdapter.FilterSelectionCallBack, View.OnClickListener, TripGeofenceHelper.TriPGeofenceCallback {
    private FloatingActionButton craeteGeofence, existingGeofence;

    private EditText search_geofence;
    private ImageView iv_search, iv_filter;
    private LinearLayout linear_main;
    /**
     * Search card that iv_search shows in place of linear_main, and iv_back hides again.
     */
    CardView cv_filter;

    private FloatingActionsMenu menu;
    /**
     * Both maps are keyed by geofence id and keep insertion order, so rows appear in load order.
     * Putting an id that is already present replaces the value but keeps its position.
     * geofenceListAll is the full set that the global filters rebuild from, and geofenceList is
     * what the adapter shows.
     */
    private Map<String, GeoFence> geofenceList = new LinkedHashMap<>(), geofenceListAll = new LinkedHashMap<>();
    /**
     * Holds non-global geofences that the trip does not use, plus deleted ones, each with its
     * coordinates emptied. It is cleared at the start of each trip-link result.
     */
    private ArrayList<GeoFence> unGeofenceList = new ArrayList<>();
    /**
     * Application context held statically so that the static setData can start activities. Every
     * context.startActivity call here therefore adds FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context;
    /**
     * Places picked through autocomplete for a route geofence. They are reset to null each time
     * the create sheet opens, and Next needs both of them.
     */
    private LatLng sourceLatLng, destinationLatLng;
    private String filterText;
    /**
     * The trip being viewed, static so that setData can put it into the drawing screen's bundle.
     * It is replaced whenever a launching bundle carries "trip".
     */
    private static Trip trip;
    private DeviceFilterAdapter deviceFilterAdapter;
    private BottomSheetDialog dialog;
    private GridLayoutManager gridLayoutManager;
    private boolean isFilterExpanded = false;
    /**
     * Options for the filter sheet. bindViews adds one entry, "Show Only Global", so
     * onFilterSelected receives position 0.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    private ImageView back_button;
    private TripsGeofenceListAdapter geofenceListAdapter;
    private RecyclerView geofenceRecycleViewer;
    boolean isClientAdmin;
    private Branch branchSelected;
    LinearLayout linear_branch, linear_globalOnly;
    TextView tv_branch, tv_globalOnly, tv_clear;
    ImageView iv_back;
    /**
     * Global-only chip state. It outlives a reload, so onGeofenceTripSuccess reapplies it after
     * refilling the list.
     */
    private boolean isGlobalSelected = false;
    HorizontalScrollView horizontalScrollView;
    RecyclerView recyclerViewFilters;
    /**
     * True while the route option is chosen in the create sheet; when Next is pressed it takes
     * priority over the circle/polygon choice.
     */
    private boolean isRootgeofenceselected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_list);
        // Stored first because the static setData and the route launch start activities through
        // it.
        context = getApplicationContext();
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // bindViews reads trip.getStatus(), so the trip must be read from the bundle before
            // the views are bound.
            getDataFromBundle(bundle);
            bindViews();
        }
    }

    private void getDataFromBundle(Bundle bundle) {
        // A bundle without "trip" leaves the static trip as it was.
        if (bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }

    }

    /**
     * Runs on every onResume, so the list reloads after returning from the create,
     * existing-geofence or detail screens. The activity is passed as the helper's callback.
     */
    private void getData() {
        new TripGeofenceHelper(this, this).getTripGeofences(trip);
    }

    private void bindViews() {
        search_geofence = findViewById(R.id.search_geofence);
        iv_search = findViewById(R.id.iv_search);
        linear_main = findViewById(R.id.linear_main);
        cv_filter = findViewById(R.id.cv_filter);
        iv_back = findViewById(R.id.iv_back);
        tv_clear = findViewById(R.id.tv_clear);
        linear_branch = findViewById(R.id.linear_branch);
        tv_branch = findViewById(R.id.tv_branch);
        linear_globalOnly = findViewById(R.id.linear_globalOnly);
        tv_globalOnly = findViewById(R.id.tv_globalOnly);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        // The row of filter chips starts hidden.
        horizontalScrollView.setVisibility(View.GONE);
        linear_globalOnly.setOnClickListener(this);
        linear_branch.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        geofenceRecycleViewer = findViewById(R.id.recyclerViewOrganizations);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        geofenceRecycleViewer.setLayoutManager(mLayoutManager);
        // The adapter is given geofenceList itself and the trip. Every later edit to that map here
        // is followed by notifyDataSetChanged or by a filter call on this adapter.
        geofenceListAdapter = new TripsGeofenceListAdapter(this, this, geofenceList,trip);
        geofenceRecycleViewer.setAdapter(geofenceListAdapter);


        iv_filter = findViewById(R.id.iv_filter);
        FilterModel filterModel = new FilterModel();
        filterModel.setName("Show Only Global");
        filterArrayList.add(filterModel);

        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripGeoFenceActivity.this.finish();
            }
        });

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFilter();
            }
        });


        // Each edit passes the whole current text, not just the change, to the adapter's filter.
        search_geofence.addTextChangedListener(new TextWatcher() {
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

        menu = findViewById(R.id.menu);
        craeteGeofence = (FloatingActionButton) findViewById(R.id.create_geofence);
        existingGeofence = (FloatingActionButton) findViewById(R.id.existing_geofence);

        craeteGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty: View Create geofence");
                showCreateGeofenceDialog();
            }
        });

        // Opens ExistingGeofence with the trip. An exception while building or starting the intent
        // is printed, and the screen stays as it is.
        existingGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(TripGeoFenceActivity.this, ExistingGeofence.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("trip", trip);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // The add menu stays visible for "Active" in any letter case and for a null status. Any
        // other status, for example "Completed", hides it.
        if (trip.getStatus() != null && !trip.getStatus().equalsIgnoreCase("Active")){
            menu.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new sheet on each tap over the shared filterArrayList, so the selected flag set by
     * onFilterSelected is on the same objects the next sheet receives.
     */
    private void createFilter() {
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewFilters = sheetView.findViewById(R.id.recyclerViewDates);
        gridLayoutManager = new GridLayoutManager(this, 1, LinearLayoutManager.VERTICAL, false);
        recyclerViewFilters.setLayoutManager(gridLayoutManager);
        recyclerViewFilters.setHasFixedSize(true);
        deviceFilterAdapter = new DeviceFilterAdapter(TripGeoFenceActivity.this, filterArrayList, TripGeoFenceActivity.this);
        recyclerViewFilters.setAdapter(deviceFilterAdapter);
        dialog = new BottomSheetDialog(TripGeoFenceActivity.this);
        dialog.setContentView(sheetView);
        dialog.show();
    }


    /**
     * Text search happens inside the adapter over the rows it was given; the maps themselves are
     * never narrowed by text.
     */
    private void filter(String text) {
        geofenceListAdapter.getFilter().filter(text);
    }

    @Override
    public void onTripGeofenceListSuccess(ArrayList<GeoFence> geofences) {
        for (GeoFence geoFence : geofences) {
            geofenceList.put(geoFence.get_id(), geoFence);
            geofenceListAll.put(geoFence.get_id(), geoFence);
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGeofenceListSuccess(ArrayList<GeoFence> geofences) {
        geofenceList.clear();
        geofenceListAll.clear();

        new GeofenceListHelper(this, this).onTriGeofence(trip);


        for (GeoFence geoFence : geofences) {
            if (geoFence.getIsGlobal()) {
                geofenceList.put(geoFence.get_id(), geoFence);
            }
            geofenceListAll.put(geoFence.get_id(), geoFence);
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGeofenceListFailure(int statuscode, String message) {
        // The error is reported through NetworkErrorHandler, and the maps keep whatever they held.
        NetworkErrorHandler.handleErrorMessage(statuscode, message, this);
    }

    @Override
    public void onDeleteGeofenceSuccess(String id) {
        // A deleted geofence leaves the shown list and geofenceListAll and moves to unGeofenceList
        // with empty coordinates. An id that is not shown changes nothing but still refreshes the list.
        if (geofenceList.containsKey(id)) {
            GeoFence geoFence = geofenceList.get(id);
            geoFence.setCoordinates(new ArrayList<>());
            unGeofenceList.add(geoFence);
            geofenceList.remove(id);
            geofenceListAll.remove(id);
        }
        // Rerunning the current search text refreshes the rows with the search still applied, so
        // no separate notify is made here.
        filter(search_geofence.getText().toString());
    }

    @Override
    public void onDeleteGeofenceFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, this);
    }

    @Override
    public void changeMakeGlobleSuccess(GeoFence geoFence) {
        // Only an id already in the shown map is replaced. A geofence hidden by a global filter is
        // not added back, and geofenceListAll keeps its earlier object.
        if (geofenceList.containsKey(geoFence.get_id())) {
            geofenceList.put(geoFence.get_id(), geoFence);
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeMakeGlobleFailure(int statusCode, String message) {
        NetworkErrorHandler.handleErrorMessage(statusCode, message, this);
    }

    @Override
    public void onGeofenceTripFailure(int statusCode, String message) {
        unGeofenceList.clear();
        if (geofenceListAll != null) {
            for (int j = 0; j < geofenceListAll.size(); j++) {
                // Keys are read by index from a fresh array on each pass, which walks the map in
                // insertion order.
                String keyIndex = (String) geofenceListAll.keySet().toArray()[j];
                GeoFence geofence = geofenceListAll.get(keyIndex);
                if (geofence != null && !geofence.getIsGlobal()) {
                    geofence.setCoordinates(new ArrayList<>());
                    unGeofenceList.add(geofence);
                }

            }
            geofenceListAdapter.notifyDataSetChanged();
        }

        // A literal "null" message is not shown to the user
        if (message != null && message.equalsIgnoreCase("null")){

        }else {
            NetworkErrorHandler.handleErrorMessage(statusCode, message, this);
        }


    }

    @Override
    public void onGeofenceTripSuccess(TripGeofence tripGeofence) {
        unGeofenceList.clear();
        if (geofenceListAll != null) {
            for (int j = 0; j < geofenceListAll.size(); j++) {
                String keyIndex = (String) geofenceListAll.keySet().toArray()[j];
                GeoFence geofence = geofenceListAll.get(keyIndex);
                if (geofence != null && !geofence.getIsGlobal()) {
                    if (tripGeofence.getGeoZoneIds().contains(geofence.get_id())) {
                        geofenceList.put(geofence.get_id(), geofence);
                    } else {
                        geofence.setCoordinates(new ArrayList<>());
                        unGeofenceList.add(geofence);
                    }
                }
            }
            geofenceListAdapter.notifyDataSetChanged();
            // The list was just refilled with linked non-global entries, so an active global-only
            // toggle narrows it back to global ones and recolours its chip.
            if (isGlobalSelected)
                toggleGlobalList(true);
        }
    }

    @Override
    public void onFailure(int statusCode, String message) {

    }

    @Override
    public void clickItem(int position) {
        // The row position is resolved through the rows the adapter shows, which may be a
        // search's subset of the map.
        String keyIndex = geofenceListAdapter.getKey(position);
        // A key that is no longer in the map opens nothing.
        GeoFence geofence = geofenceList.get(keyIndex);
        if (geofence != null) {
            // GeofenceFragment is launched as an activity, with the geofence serialized under
            // "geoFence".
            Intent intent = new Intent(this, GeofenceFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("geoFence", geofence);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void changeGlobal(boolean isGlobal, int position) {

    }

    @Override
    public void deleteGeofence(final String id) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        PrivateExchange.getmInstance().logCustom("TripHistory: View End Trip");

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to delete ?");

        Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("TripHistory : Trip was ended");
                bottomSheetDialog.dismiss();
                geofenceDelte(id);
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
     * Sends the delete only for an id that is in the shown map with a non-null value. This method
     * leaves the maps unchanged; onDeleteGeofenceSuccess does the removal.
     */
    private void geofenceDelte(String id) {
        if (geofenceList.containsKey(id)) {
            GeoFence geoFence = geofenceList.get(id);
            if (geoFence != null) {
                new GeofenceListHelper(this, this).onDeleteGeofenecData(trip, geoFence.get_id());
            }
        }
    }

    @Override
    public void onFilterSelected(boolean check, int position) {
        filterArrayList.get(position).setSelected(check);
        geofenceList.clear();
        if (!check) {
            geofenceList.putAll(geofenceListAll);
        } else {
            for (int j = 0; j < geofenceListAll.size(); j++) {
                String keyIndex = (String) geofenceListAll.keySet().toArray()[j];
                GeoFence geofence = geofenceListAll.get(keyIndex);
                if (geofence.getIsGlobal()) {
                    geofenceList.put(geofence.get_id(), geofence);
                }
            }
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void showCreateGeofenceDialog() {
        // The shape choice sits in a one-element array because the anonymous listeners cannot
        // assign a captured local; false means circle and true means polygon.
        final boolean[] typeOfgeofence = {false};
        // Route state is reset so that picks from an earlier sheet do not carry into this one.
        isRootgeofenceselected = false;
        sourceLatLng = null;
        destinationLatLng = null;
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet2, null);
        bottomSheetDialog.setContentView(view);

        final EditText geofence_name = (EditText) view.findViewById(R.id.geofence_name);
        Switch make_it_global = (Switch) view.findViewById(R.id.make_it_global);
        final TextView circle = (TextView) view.findViewById(R.id.circle);
        final TextView polygon = (TextView) view.findViewById(R.id.polygon);
        Button next = (Button) view.findViewById(R.id.next);
        TextView rootGeofecnce = (TextView) view.findViewById(R.id.rootGeofecnce);
        TextInputLayout sourceLayout = view.findViewById(R.id.sourceLayout);
        TextInputLayout destinationLayout = view.findViewById(R.id.destinationLayout);
        // The fields are reassigned to this sheet's views so that onActivityResult writes the
        // picked address into the sheet now open.
        etSource = view.findViewById(R.id.etSource);
        etDestination = view.findViewById(R.id.etDestination);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (!geofence_name.getText().toString().isEmpty()) {
                        // Route is checked before shape. Until both places are picked, Next does
                        // nothing and the sheet stays open.
                        if (isRootgeofenceselected){
                            if (sourceLatLng!=null && destinationLatLng!=null) {
                                bottomSheetDialog.dismiss();
                                // The route screen receives the name, both coordinates, the
                                // address texts and the trip; the global switch is not passed on
                                // this path.
                                Intent intent = new Intent(context, GeofenceRootActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geofence_name", geofence_name.getText().toString());
                                bundle.putDouble("sourceLat",sourceLatLng.latitude);
                                bundle.putDouble("sourceLng",sourceLatLng.longitude);
                                bundle.putDouble("destLat",destinationLatLng.latitude);
                                bundle.putDouble("destLng",destinationLatLng.longitude);
                                bundle.putString("sourceAddress",etSource.getText().toString());
                                bundle.putString("destAddress",etDestination.getText().toString());
                                bundle.putSerializable("trip", trip);
                                intent.putExtras(bundle);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }


                        }else {
                        // Circle or polygon: setData picks the drawing screen from
                        // typeOfgeofence[0].
                        bottomSheetDialog.dismiss();
                        setData(geofence_name.getText().toString(),
                                make_it_global.isChecked(), typeOfgeofence[0]);}

                    } else {
                        geofence_name.setError("Name required");
                    }

                }
            }
        });
        // Circle is highlighted on opening to match the default typeOfgeofence[0] = false.
        circle.setBackgroundColor(getResources().getColor(R.color.colorRed));
        etSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1200 and 1300 tag the source and destination pickers, and onActivityResult
                // routes the result by them.
                showAutoCompletePopUp(1200);

            }
        });
        etDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompletePopUp(1300);
            }
        });
        // Each shape button highlights itself, outlines the other two and hides the route fields.
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                circle.setBackgroundColor(getResources().getColor(R.color.colorRed));
                circle.setTextColor(Color.parseColor("#FFFFFF"));
                polygon.setBackgroundResource(R.drawable.red_border_background);
                polygon.setTextColor(Color.parseColor("#000000"));
                rootGeofecnce.setBackgroundResource(R.drawable.red_border_background);
                rootGeofecnce.setTextColor(Color.parseColor("#000000"));
                typeOfgeofence[0] = false;
                isRootgeofenceselected = false;
                sourceLayout.setVisibility(View.GONE);
                destinationLayout.setVisibility(View.GONE);
            }
        });
        polygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                polygon.setBackgroundColor(getResources().getColor(R.color.colorRed));
                polygon.setTextColor(Color.parseColor("#FFFFFF"));
                circle.setBackgroundResource(R.drawable.red_border_background);
                circle.setTextColor(Color.parseColor("#000000"));
                rootGeofecnce.setBackgroundResource(R.drawable.red_border_background);
                rootGeofecnce.setTextColor(Color.parseColor("#000000"));
                typeOfgeofence[0] = true;
                isRootgeofenceselected = false;
                sourceLayout.setVisibility(View.GONE);
                destinationLayout.setVisibility(View.GONE);

            }
        });
        // Route leaves typeOfgeofence[0] as it was; Next checks isRootgeofenceselected first, so
        // that value is not read on the route path.
        rootGeofecnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootGeofecnce.setBackgroundColor(getResources().getColor(R.color.colorRed));
                rootGeofecnce.setTextColor(Color.parseColor("#FFFFFF"));
                circle.setBackgroundResource(R.drawable.red_border_background);
                circle.setTextColor(Color.parseColor("#000000"));
                polygon.setBackgroundResource(R.drawable.red_border_background);
                polygon.setTextColor(Color.parseColor("#000000"));
                isRootgeofenceselected = true;
                sourceLayout.setVisibility(View.VISIBLE);
                destinationLayout.setVisibility(View.VISIBLE);

            }
        });


        bottomSheetDialog.show();
    }

    /**
     * Static, so it reaches the trip and context only through the static fields. false opens
     * CircleDemoActivity and true opens DrawPolygonActivity; both get the same keys, including
     * typeOfgeofence itself. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
     * application context, not an activity.
     */
    private static void setData(String geofence_name, boolean checked, boolean typeOfgeofence) {
        if (!typeOfgeofence) {
            Intent intent = new Intent(context, CircleDemoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("geofence_name", geofence_name);
            bundle.putBoolean("checked", checked);
            bundle.putBoolean("typeOfgeofence", typeOfgeofence);
            bundle.putSerializable("trip", trip);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, DrawPolygonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("geofence_name", geofence_name);
            bundle.putBoolean("checked", checked);
            bundle.putBoolean("typeOfgeofence", typeOfgeofence);
            bundle.putSerializable("trip", trip);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Initializes Places with the map API key constant on first use, then opens the overlay
     * autocomplete with PrivateExchange's field list, limited to its country list. Any exception
     * is printed and no picker opens.
     */
    private void showAutoCompletePopUp(int requestCode) {
        try {
            if (!Places.isInitialized()){
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }

            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> countryList = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(

                    AutocompleteActivityMode.OVERLAY, fields)
                    .setCountries(countryList)
                    .build(this);
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The search card's back icon restores the header row without clearing the search
            // text.
            case R.id.iv_back:
                linear_main.setVisibility(View.VISIBLE);
                cv_filter.setVisibility(View.GONE);
                break;
            case R.id.iv_search:
                linear_main.setVisibility(View.GONE);
                cv_filter.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_branch:
                Intent intent = new Intent(context, BranchListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("branch", branchSelected);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
                break;
            // setText("") already fires afterTextChanged, which filters with the empty string; the
            // explicit call then filters a second time.
            case R.id.tv_clear:
                search_geofence.setText("");
                geofenceListAdapter.getFilter().filter("");
                break;
            case R.id.linear_globalOnly:
                // Each tap flips the global-only state and rebuilds the shown list from
                // geofenceListAll.
                isGlobalSelected = !isGlobalSelected;
                toggleGlobalList(isGlobalSelected);
                break;
        }
    }

    TextInputEditText etSource, etDestination;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 1200 or 1300 is handled. A cancelled picker leaves the earlier
        // address and coordinates in place.
        if (resultCode == RESULT_OK && requestCode == 1200) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            etSource.setText(place.getAddress());
            sourceLatLng= place.getLatLng();

        }else if (resultCode == RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            etDestination.setText(place.getAddress());
            destinationLatLng= place.getLatLng();

        }
    }


    private void addDefaultOrg() {
        branchSelected = new Branch();
    }

    /**
     * Rebuilds the shown map from geofenceListAll: true keeps only global entries and false
     * restores all of them; then the chip is recoloured. Example: all = {G1 global, N1} shows G1
     * for true and G1, N1 for false. The search text is not reapplied; only notifyDataSetChanged
     * runs.
     */
    private void toggleGlobalList(boolean globalChecked) {
        geofenceList.clear();
        if (!globalChecked) {
            geofenceList.putAll(geofenceListAll);
        } else {
            for (int j = 0; j < geofenceListAll.size(); j++) {
                String keyIndex = (String) geofenceListAll.keySet().toArray()[j];
                GeoFence geofence = geofenceListAll.get(keyIndex);
                if (geofence.getIsGlobal()) {
                    geofenceList.put(geofence.get_id(), geofence);
                }
            }
        }
        setStatusColor(linear_globalOnly,tv_globalOnly, globalChecked);
        geofenceListAdapter.notifyDataSetChanged();
    }

    private void filterListByBranch() {
        if (branchSelected != null && branchSelected.get_id() != null) {
            geofenceList.clear();
            if (isGlobalSelected) {
                for (int j = 0; j < geofenceListAll.size(); j++) {
                    String keyIndex = (String) geofenceListAll.keySet().toArray()[j];
                    GeoFence geofence = geofenceListAll.get(keyIndex);
                    if (geofence.getIsGlobal()) {
                        geofenceList.put(geofence.get_id(), geofence);
                    }
                }
            }
            for (int i = 0; i < geofenceListAll.size(); i++) {
                String keyIndex = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geofence = geofenceListAll.get(keyIndex);
                if (geofence.getCompanyId() != null && geofence.getCompanyId().equals(branchSelected.get_id())) {
                    geofenceList.put(geofence.get_id(), geofence);
                    i = -1;
                }
            }
            geofenceListAdapter.notifyDataSetChanged();
            geofenceListAdapter.getFilter().filter(filterText);
        }
    }

    /**
     * Each null view is skipped on its own. Selected uses the filter_select background with white
     * text, and unselected uses filter_unselect with grey text.
     */
    private void setStatusColor(LinearLayout linearLayout, TextView textView, boolean isSelected) {
        if (isSelected) {
            if (linearLayout!=null)
                linearLayout.setBackgroundResource(R.drawable.filter_select);
            if (textView!=null)
                textView.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            if (linearLayout!=null)
                linearLayout.setBackgroundResource(R.drawable.filter_unselect);
            if (textView!=null)
                textView.setTextColor(Color.parseColor("#ADADAD"));

        }
    }
}
