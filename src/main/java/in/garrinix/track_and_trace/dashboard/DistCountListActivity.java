/*
 * Shows a paged list of distance-travelled rows for the period and mode passed in the launching
 * intent, and offers an export of the same range. initializeWidgets reads the extras, binds an
 * empty list to DistCountAdapter and asks DistCountListHelper for the first page; the helper
 * answers through the DistListCallBack methods below. Paging is shared through the count field, a
 * row offset that grows by 20 when the user scrolls past a full page and is reset to 0 by
 * swipe-to-refresh. The success callback reads the new rows from PrivateExchange rather than from
 * its argument.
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
import in.garrinix.track_and_trace.dashboard.adapter.DistCountAdapter;
import in.garrinix.track_and_trace.dashboard.helper.DistCountListHelper;
import in.garrinix.track_and_trace.dashboard.model.DistCount;

import java.util.ArrayList;

import org.json.JSONObject;

public class DistCountListActivity extends AppCompatActivity implements DistCountListHelper.DistListCallBack {

    RecyclerView recyclerViewList;
    DistCountAdapter activeVehicleAdapter;
    ArrayList<DistCount> active_vehicleListArrayList;
    /**
     * Offset of the first row to request; 0 means the first page, and onDistListSuccess uses 0 to
     * decide between replacing and appending rows.
     */
    private int count = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * Filter values copied from the intent extras; each stays null when its extra is missing, and
     * the same values go to the export screen.
     */
    String from,to,mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);


        initializeWidgets();
    }



    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Distance Travelled");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("from")) {
                from = bundle.getString("from");
            }
            if (bundle.containsKey("to")) {
                to = bundle.getString("to");
            }
            if (bundle.containsKey("mode")) {
                mode = bundle.getString("mode");
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = findViewById(R.id.recyclerViewVehicleList);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(DistCountListActivity.this, RecyclerView.VERTICAL, false);
        recyclerViewList.setLayoutManager(mLayoutManager);

        // This list instance is shared with the adapter, so rows are added to it in place;
        // assigning a new list later would leave the adapter showing the old one.
        active_vehicleListArrayList = new ArrayList<>();

        activeVehicleAdapter = new DistCountAdapter(DistCountListActivity.this, active_vehicleListArrayList);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        setRecycleViewScroll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at offset 0 so that the next success clears the old rows
                // instead of appending to them.
                count = 0;
                getData();
            }
        });
        // The first load runs with count still 0, so its rows replace the empty list.
        getData();
    }

    private void setRecycleViewScroll() {
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy > 0 limits this to downward scrolls, and canScrollVertically returning false
                // for the downward direction means the last row is already on screen.
                if (dy > 0 && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                    if (active_vehicleListArrayList != null && active_vehicleListArrayList.size() > 0) {
                        // a full page was loaded, so ask for the next one
                        if (active_vehicleListArrayList.size() % 20 == 0) {
                            count = count + 20;
                            getData();
                        }
                    }
                }
            }
        });
    }




    /**
     * A new helper is created for every request, and from, to, mode and the paging offset are
     * sent as they stand.
     */
    private void getData(){
        new DistCountListHelper(this,this).getData(from,to,mode,count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The driver menu layout is reused, with its addDriver item retitled as Export.
        getMenuInflater().inflate(R.menu.adddriver_menu,menu);
        MenuItem item =  menu.findItem(R.id.addDriver);
        item.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.addDriver:
                // Export opens ExportListActivity with the same from, to and mode plus the
                // distance_stats key, so the export covers the range shown here.
                Intent intent = new Intent(DistCountListActivity.this, ExportListActivity.class);
                intent.putExtra("key", "distance_stats");
                intent.putExtra("from",from);
                intent.putExtra("to",to);
                intent.putExtra("mode",mode);
                intent.putExtra("exportFieldsType","distance_stats");
                startActivity(intent);
                break;
        }
        // true is returned for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onDistListSuccess(JSONObject response) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (activeVehicleAdapter != null) {
            // The whole response is handed to the adapter before the rows are updated, even when
            // PrivateExchange holds no list.
            activeVehicleAdapter.setJsonObject(response);
        }

        if (PrivateExchange.getDistCountArrayList() != null) {
            // A first page replaces the shown rows and a later page is appended to them. A null
            // list from PrivateExchange leaves them unchanged.
            if (count == 0)
                active_vehicleListArrayList.clear();
            active_vehicleListArrayList.addAll(PrivateExchange.getDistCountArrayList());
            activeVehicleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDistListFailure(int errorCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
