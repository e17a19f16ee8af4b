/*
 * Lists drivers from a paged, text-filtered source and returns the tapped one to the caller.
 * getData asks AvailableDriversHelper for the page at offset count with the current filterText.
 * The helper reports back through onVehicleListSuccess, which rebuilds the list from the driver
 * list held by PrivateExchange. Scrolling to the bottom advances count by 20 and loads again,
 * while each change in the search text resets count to 0. loadingPage is set before a
 * scroll-triggered request and cleared on success or failure, so such requests do not overlap, and
 * a tap returns the chosen AttachedDrivers under "driver" with result code 999.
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

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.SelectDriverListAdapter;
import in.garrinix.track_and_trace.trips.helper.AvailableDriversHelper;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;

import java.util.ArrayList;

public class SelectDriversListActivity extends AppCompatActivity implements SelectDriverListAdapter.VehiclleListCallBack, AvailableDriversHelper.VehicleDataCallBack, SearchView.OnQueryTextListener {

    Toolbar toolbar;

    SelectDriverListAdapter vehicleListAdapter;
    ArrayList<AttachedDrivers> vehicleArrayList;
    RecyclerView recyclerViewVehicleList;
    private SearchView searchView;
    /**
     * Offset of the next page to request, in steps of 20; starts at 0 and is reset by every search
     * change.
     */
    int count = 0;
    /**
     * Search text sent with each request; empty until the user types.
     */
    private String filterText = "";
    /**
     * True while a scroll-triggered page request is outstanding, which blocks a second one.
     */
    private boolean loadingPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_driver);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerViewVehicleList = findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewVehicleList.setLayoutManager(layoutManager);
        setRecycleViewScroll();

        vehicleArrayList = new ArrayList<>();
        vehicleListAdapter = new SelectDriverListAdapter(this, vehicleArrayList);
        recyclerViewVehicleList.setAdapter(vehicleListAdapter);
        vehicleListAdapter.setVehiclleListCallBack(this);
        vehicleListAdapter.notifyDataSetChanged();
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
                // Only downward scrolls that reach the bottom can load more; dy is positive when
                // the content moves up.
                if (dy > 0) {

                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if (vehicleArrayList != null && vehicleArrayList.size() > 0) {

                            // a full page of 20 means more may be available: load the next page
                            if (vehicleArrayList.size() % 20 == 0 && !loadingPage) {
                                // Example: with 40 items loaded and count at 20, count becomes 40
                                // and the next request starts at offset 40. With 35 items, 35 % 20
                                // is 15, so no further page is requested.
                                loadingPage = true;
                                count += 20;
                                getData();
                            }

                        }
                    }
                }
            }
        });
    }

    private void getData() {
        // A new helper is built for each request with the current offset; the filter text is
        // passed separately.
        AvailableDriversHelper vehicleListHelper = new AvailableDriversHelper(this, this, count);
        vehicleListHelper.getEngagedData(filterText);
    }

    @Override
    public void onVehicleListSuccess() {
        // The flag is cleared first, so later scrolls can page again even if the shared list turns
        // out to be null.
        loadingPage = false;

        if (PrivateExchange.getAttachedDriversArrayList() != null) {
            // The visible list becomes exactly what PrivateExchange holds, so any gathering of
            // several pages has to happen in that shared list.
            vehicleArrayList.clear();
            vehicleArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVehicleListFailed(int error_code, String message) {
        // Clearing the flag lets a later scroll request again; count keeps the value it was
        // already advanced to.
        loadingPage = false;
    }

    @Override
    public void onVehicleSelected(int position) {
        // Out-of-range positions, including -1, are ignored. A null entry still closes the screen
        // with result 999 and an empty bundle.
        if (position > -1 && vehicleArrayList.size() > position ) {
            AttachedDrivers attachedDrivers = vehicleArrayList.get(position);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();

            if (attachedDrivers != null) {

                bundle.putParcelable("driver",  attachedDrivers);


            }
            intent.putExtras(bundle);
            setResult(999, intent);
            onBackPressed();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.expandActionView();
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            // The activity itself receives query events, so typing drives onQueryTextChange.
            searchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Returning false leaves submit to the SearchView's default handling; searches already run
        // on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every keystroke starts a fresh request from offset 0 with the new text.
        count = 0;
        filterText = newText;
        getData();
        return true;
    }
}
