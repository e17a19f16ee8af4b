/*
 * Shows a pull-to-refresh, searchable list of vehicle types grouped under their parent categories,
 * and returns the tapped child type to the calling screen. Each load, search change or refresh
 * builds a VehicleCategoryHelper, which reports back through onVehCategorySuccess or
 * onVehCategoryFailed. On success the activity copies the list from PrivateExchange's static
 * getter, splits it into parents and children, and maps each parent's name to its children for
 * VehicleTypesParentAdapter. A child tap goes to onChildClicked, which packs the type's fields
 * into the result intent and closes the screen.
 */
package in.garrinix.track_and_trace.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.VehicleListAdapter;
import in.garrinix.track_and_trace.trips.adapter.VehicleTypesParentAdapter;
import in.garrinix.track_and_trace.trips.helper.VehicleCategoryHelper;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.model.VehicleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class VehicleCategoryListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        VehicleCategoryHelper.VehicleDataCallBack, VehicleTypesParentAdapter.OnchildClicked {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewVehicleList;
    VehicleListAdapter vehicleListAdapter;
    ArrayList<VehicleType> vehicleArrayList;
    ArrayList<String> vehicleCategoryList;
    Toolbar toolbar;
    private SearchView searchView;
    private Vehicle selectedVehicle;
    /**
     * Offset handed to each VehicleCategoryHelper; pull-to-refresh sets it back to 0.
     */
    int count = 0;
    String type = "";
    /**
     * Latest search text, sent with every request; empty until the user types.
     */
    private String filterText = "";
    HashMap<String, ArrayList<VehicleType>> hashMap;
    /**
     * Parent types gathered so far; unlike hashMap and vehicleCategoryList it is never replaced
     * with an empty list, so parents from earlier loads stay in it.
     */
    ArrayList<VehicleType> orderParentVehicleTypeArrayList;
    private VehicleTypesParentAdapter vehicleTypesParentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();

    }

    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Select Vehicle Category");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        recyclerViewVehicleList = (RecyclerView) findViewById(R.id.recyclerViewVehicleList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewVehicleList.setLayoutManager(layoutManager);

        vehicleArrayList = new ArrayList<>();
        hashMap = new HashMap<>();
        vehicleCategoryList = new ArrayList<>();
        orderParentVehicleTypeArrayList = new ArrayList<>();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first record before reloading.
                count = 0;
                getData();

            }
        });
        // First load as soon as the screen is built.
        getData();
    }

    private void setRecycleViewScroll() {

        recyclerViewVehicleList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) { // Scroll down
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if (vehicleArrayList != null && vehicleArrayList.size() > 0 && vehicleArrayList.size() % 20 == 0) {
                            count += 20;
                            getData();
                        }
                    }
                }
            }
        });
    }


    private void getData() {
        // A fresh helper is built for every request; this activity is passed both as context and
        // as the callback that receives the result.
        new VehicleCategoryHelper(this, this, count).getData(filterText);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // Expanding the item opens the search field at once instead of showing only the icon.
        searchMenuItem.expandActionView();
        searchView = (SearchView) searchMenuItem.getActionView();

        if (null != searchView) {
            searchView.setOnQueryTextListener(this);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every edit, including clearing the field, sends a new request with the current text as
        // filter.
        filterText = s;
        getData();
        return false;
    }

    @Override
    public void onVehCategorySuccess() {
        // The spinner is stopped on both success and failure, so a refresh never stays stuck.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null list keeps the previous contents, but the grouping below is still rebuilt from
        // them.
        if (PrivateExchange.getVehicleTypeArrayList() != null) {
            vehicleArrayList.clear();
            vehicleArrayList.addAll(PrivateExchange.getVehicleTypeArrayList());
        }
        handleVehicleTypesData();
    }

    @Override
    public void onVehCategoryFailed(int code, String message) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    // Groups child vehicle types under the name of their parent category
    private void handleVehicleTypesData() {
        // New map and name list each time, so categories missing from the latest data disappear
        // from the screen.
        hashMap = new HashMap<>();
        vehicleCategoryList = new ArrayList<>();
        if (vehicleArrayList.size() > 0) {

            ArrayList<VehicleType> vehicleTypeArrayList = new ArrayList<>();
            ArrayList<VehicleType> vehicleTypeParentOrderArrayList = new ArrayList<>();
            // A type with a null parent is treated as a top-level category; any other type is a
            // child to attach to one.
            for (int i = 0; i < vehicleArrayList.size(); i++) {
                if (vehicleArrayList.get(i).getParent() == null) {
                    vehicleTypeArrayList.add(vehicleArrayList.get(i));
                } else {
                    vehicleTypeParentOrderArrayList.add(vehicleArrayList.get(i));
                }
            }
            // New parents are appended to those from earlier loads, then passed through a HashSet
            // to drop repeats as judged by VehicleType's equals and hashCode; a HashSet keeps no
            // order, so categories follow its iteration order rather than the response order.
            orderParentVehicleTypeArrayList.addAll(vehicleTypeArrayList);
            Set<VehicleType> set = new HashSet<>(orderParentVehicleTypeArrayList);
            orderParentVehicleTypeArrayList = new ArrayList<>(set);
            for (int i = 0; i < orderParentVehicleTypeArrayList.size(); i++) {
                String parentID = orderParentVehicleTypeArrayList.get(i).get_id();
                String categoryName = orderParentVehicleTypeArrayList.get(i).getName();
                ArrayList<VehicleType> childArrayList = new ArrayList<>();
                for (int j = 0; j < vehicleTypeParentOrderArrayList.size(); j++) {
                    // A child belongs to a parent when its parent string equals the parent's _id.
                    if (parentID.equals(vehicleTypeParentOrderArrayList.get(j).getParent())) {
                        childArrayList.add(vehicleTypeParentOrderArrayList.get(j));
                    }
                }
                // Parents with no matching children are left out, so a category with 0 children
                // never shows as an empty header.
                if (childArrayList.size() > 0) {
                    vehicleCategoryList.add(categoryName);
                    hashMap.put(categoryName, childArrayList);
                }
            }
        }
        // A new adapter is built on each rebuild, so the child-click listener must be set again on
        // it afterwards.
        vehicleTypesParentAdapter = new VehicleTypesParentAdapter(VehicleCategoryListActivity.this, hashMap, vehicleCategoryList);
        recyclerViewVehicleList.setAdapter(vehicleTypesParentAdapter);
        vehicleTypesParentAdapter.notifyDataSetChanged();
        vehicleTypesParentAdapter.setOnchildClicked(this);
    }

    @Override
    public void onChildClicked(String vTypeName, String vTypeId, double capacity, String description, String parent) {
        Intent intent = new Intent();
        intent.putExtra("vTypeName", vTypeName);
        intent.putExtra("vTypeId", vTypeId);
        intent.putExtra("capacity",capacity);
        intent.putExtra("description",description);
        intent.putExtra("parent",parent);
        // Result code 100 carries the chosen type's name, id, capacity, description and parent;
        // onBackPressed then closes the screen.
        setResult(100,intent);
        onBackPressed();
    }
}
