/*
 * Shows a searchable, pull-to-refresh list of vehicles, pages further records in steps of 20 on
 * scroll, and returns the tapped vehicle to the caller. Each request builds a SelectVehiclesHelper
 * with the current offset, the "type" extra and the search text, and the helper answers through
 * onVehicleListSuccess or onVehicleListFailed. On success the list is refilled from
 * PrivateExchange's static getter and the shared adapter is notified. A tap stores the vehicle and
 * goes through onBackPressed, which always sets result 200. The add button opens
 * AddNewVehicleActivity and, when that returns 200, reloads from the start.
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

import com.getbase.floatingactionbutton.FloatingActionButton;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.VehicleListAdapter;
import in.garrinix.track_and_trace.trips.helper.SelectVehiclesHelper;
import in.garrinix.track_and_trace.trips.model.Vehicle;

import java.util.ArrayList;

public class VehicleListActivity extends AppCompatActivity implements SelectVehiclesHelper.VehicleDataCallBack, VehicleListAdapter.VehiclleListCallBack, SearchView.OnQueryTextListener, View.OnClickListener {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewVehicleList;
    VehicleListAdapter vehicleListAdapter;
    ArrayList<Vehicle> vehicleArrayList;
    Toolbar toolbar;
    private SearchView searchView;
    private Vehicle selectedVehicle;
    FloatingActionButton fab_add;
    /**
     * Offset sent to the helper; it grows by 20 per extra page and goes back to 0 on refresh, new
     * search or a returned new vehicle.
     */
    int count = 0;
    /**
     * Filter taken from the "type" extra and sent with every request; empty when the extra is
     * absent.
     */
    String type = "";
    private String filterText="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();

    }

    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_vehicle);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("type")) {
            type = bundle.getString("type");
        }
        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_add.setOnClickListener(this);
        fab_add.setVisibility(View.VISIBLE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        recyclerViewVehicleList = (RecyclerView) findViewById(R.id.recyclerViewVehicleList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewVehicleList.setLayoutManager(layoutManager);
        // The scroll listener is attached before any data arrives, so paging is ready once the
        // first page loads.
        setRecycleViewScroll();

        vehicleArrayList = new ArrayList<>();
        // The adapter holds this same list instance, so clearing and refilling it followed by a
        // notify is enough to redraw.
        vehicleListAdapter = new VehicleListAdapter(this, vehicleArrayList);
        recyclerViewVehicleList.setAdapter(vehicleListAdapter);
        vehicleListAdapter.setVehiclleListCallBack(this);
        vehicleListAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                count=0;
                getData();

            }
        });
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
                    // FOCUS_DOWN is positive, which canScrollVertically treats as downward, so
                    // this is true only once the list bottom is reached.
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // More is requested only when the size is a multiple of 20; with 40 rows
                        // the offset rises by 20, while 35 rows mean no further request.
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
        // A fresh helper per request with this activity as both context and callback.
        new SelectVehiclesHelper(this, this, count).getData(type,filterText);
    }


    @Override
    public void onVehicleListSuccess() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The list is replaced rather than appended, and only when the shared list is non-null;
        // otherwise the old rows stay.
        if (PrivateExchange.getVehicleArrayList() != null) {
            vehicleArrayList.clear();
            vehicleArrayList.addAll(PrivateExchange.getVehicleArrayList());
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVehicleListFailed(int code, String message) {
        // On failure only the spinner stops; rows and offset are unchanged.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onVehicleSelected(int position) {
        // Guards against a stale or -1 position from the adapter before reading the list.
        if (position > -1 && vehicleArrayList.size() > position) {
            selectedVehicle = vehicleArrayList.get(position);
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // Every exit, including back and the up arrow, returns result 200; the "vehicle"
        // parcelable is added only after a tap, otherwise the bundle is empty.
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        if (selectedVehicle != null) {
            bundle.putParcelable("vehicle", selectedVehicle);
        }
        returnIntent.putExtras(bundle);
        setResult(200, returnIntent);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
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
        // A new search starts again from the first record.
        count = 0;
        filterText=s;
        getData();
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.fab_add){
           addNewVehicle();
        }
    }

    private void addNewVehicle() {
        Intent intent = new Intent(VehicleListActivity.this, AddNewVehicleActivity.class);
        // Request code 200 is the one onActivityResult checks for.
        startActivityForResult(intent,200);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a 200 result for request 200 reloads from offset 0, so a cancelled add leaves the
        // list as it is.
        if(requestCode==200&&resultCode==200){
            count=0;
            getData();
        }
    }
}
