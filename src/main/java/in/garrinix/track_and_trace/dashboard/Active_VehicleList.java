/*
 * Lists the vehicles now on a trip, loading them through ActiveVehListHelper by offset.
 * onActiveVehSuccess copies the rows from PrivateExchange's shared list into the adapter's list.
 * Scrolling to the bottom raises the offset by 20, and pull-to-refresh resets it to 0. Export
 * starts ExportListActivity with the active-vehicle extras.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.ActiveVehicleAdapter;
import in.garrinix.track_and_trace.dashboard.helper.ActiveVehListHelper;
import in.garrinix.track_and_trace.dashboard.model.ActiveVehicle;

import java.util.ArrayList;

/**
 * The GPS vehicles now on a trip, 20 a page (scrolling to the end asks for the next page). Export
 * opens the active-vehicle reports.
 */
public class Active_VehicleList extends AppCompatActivity implements ActiveVehListHelper.ActiveVehCallback {

    RecyclerView recyclerViewList;
    ActiveVehicleAdapter activeVehicleAdapter;
    ArrayList<ActiveVehicle> activeVehicleArrayList;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * Offset of the next request: 0 for the first page, raised by 20 for each page after it.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Active Vehicles");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = findViewById(R.id.recyclerViewVehicleList);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        activeVehicleArrayList = new ArrayList<>();
        // The adapter holds this same list object, so the success callback clears and refills it
        // in place instead of replacing it.
        activeVehicleAdapter = new ActiveVehicleAdapter(this, activeVehicleArrayList);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Asks for more only on a downward scroll that has reached the end, and only when
                // the list holds whole pages of 20. Example: with 40 rows it requests offset
                // count+20; with 37 rows the last page was short, so nothing more is asked.
                if (dy > 0 && !recyclerView.canScrollVertically(View.FOCUS_DOWN)
                        && activeVehicleArrayList.size() > 0 && activeVehicleArrayList.size() % 20 == 0) {
                    count = count + 20;
                    getData();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                count = 0;
                getData();
            }
        });
        getData();
    }

    private void getData() {
        new ActiveVehListHelper(this, this).getCurrVehStatus(count);
    }

    @Override
    public void onActiveVehSuccess() {
        swipeRefreshLayout.setRefreshing(false);
        // The list is rebuilt wholesale from PrivateExchange's list, so whatever that list holds
        // is exactly what is shown.
        activeVehicleArrayList.clear();
        if (PrivateExchange.getActiveVehicleArrayList() != null) {
            activeVehicleArrayList.addAll(PrivateExchange.getActiveVehicleArrayList());
        }
        activeVehicleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActiveVehFailed(int errorCode, String message) {
        // On failure only the spinner stops; the rows already shown stay.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        // Reuses the add-driver menu and renames its item to Export.
        menu.findItem(R.id.addDriver).setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.addDriver:
                Intent intent = new Intent(this, ExportListActivity.class);
                // These extras tell the export screen this is the active-vehicle report; type is
                // left empty.
                intent.putExtra("type", "");
                intent.putExtra("key", "actVeh");
                intent.putExtra("exportFieldsType", "export_active_vehicles");
                startActivity(intent);
                break;
        }
        // Returns true for every item, including ones this switch does not handle.
        return true;
    }
}
