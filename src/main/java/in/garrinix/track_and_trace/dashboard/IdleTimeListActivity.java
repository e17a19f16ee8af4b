/*
 * Shows a paged, pull-to-refresh list of idle-time records for the from, to and type values passed
 * in the launching intent, and opens an export screen from the toolbar menu. Each fetch creates an
 * IdealTimeListHelper with the current offset, and the helper answers through the success or
 * failure callback implemented here. On success, the rows come from PrivateExchange's idle-time
 * list rather than from the callback. The offset and the loading flag are shared by the scroll
 * listener, the refresh listener and both callbacks.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.IdealTimeListAdapter;
import in.garrinix.track_and_trace.dashboard.helper.IdealTimeListHelper;
import in.garrinix.track_and_trace.dashboard.model.IdleTime;

import java.util.ArrayList;

public class IdleTimeListActivity extends AppCompatActivity
        implements IdealTimeListHelper.IdealTimeListCallback {

    RecyclerView recyclerViewList;
    /**
     * Backing list given to the adapter; it is cleared and refilled in place on every successful
     * fetch.
     */
    ArrayList<IdleTime> active_vehicleListArrayList;
    IdealTimeListAdapter activeVehicleAdapter;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set only when scrolling asks for the next page, and cleared by either callback, so further
     * page requests wait until a reply arrives; pull-to-refresh does not set it.
     */
    private boolean isLoading = false;
    /**
     * Row offset sent to the helper, moved in steps of 20; 0 requests the first page.
     */
    private int count = 0;
    /**
     * Stay empty when the intent has no extras; with extras, Bundle.getString gives null for a
     * missing key.
     */
    String from = "";
    String to = "";
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Idle Time");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            from = bundle.getString("from");
            to = bundle.getString("to");
            type = bundle.getString("type");
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);

        recyclerViewList = (RecyclerView) findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(IdleTimeListActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(mLayoutManager);
        active_vehicleListArrayList = new ArrayList<>();
        activeVehicleAdapter = new IdealTimeListAdapter(IdleTimeListActivity.this, active_vehicleListArrayList);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        setRecycleViewScroll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing resets the offset so the first page is fetched again.
                count = 0;
                getData();
            }
        });

        // First load, at offset 0.
        getData();
    }

    private void setRecycleViewScroll() {
        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reacts only to downward scrolling, and not while a page request is pending.
                if (dy > 0 && !isLoading) {
                    //check for scroll down
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if ((active_vehicleListArrayList != null) && (active_vehicleListArrayList.size() > 0)) {
                            // load the next page only when the current one is full
                            boolean isModValueZero = (active_vehicleListArrayList.size() % 20) == 0;
                            if (isModValueZero) {
                                count = count + 20;
                                isLoading = true;
                                getData();
                            }
                        }
                    }
                }
            }
        });
    }

    private void getData() {
        // A new helper is built per request, with this activity as its callback.
        IdealTimeListHelper idealTimeListHelper = new IdealTimeListHelper(IdleTimeListActivity.this, this);
        idealTimeListHelper.getIdealTimeList(count, from, to, type);
    }

    @Override
    public void onIdealTimeListSuccess() {
        isLoading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // When the shared list is null, the rows already shown stay as they are.
        if (PrivateExchange.getIdealTimeArrayList() != null) {
            // Rows are replaced, not appended, so the screen shows exactly the shared list's
            // contents.
            active_vehicleListArrayList.clear();
            active_vehicleListArrayList.addAll(PrivateExchange.getIdealTimeArrayList());
            if (activeVehicleAdapter != null)
                activeVehicleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On failure the spinner stops, the message is shown and a next-page offset is stepped
     * back; the rows already shown are kept.
     */
    @Override
    public void onIdealTimeListFailed(int errorCode, String message) {
        isLoading = false;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A failed request at offset 40 steps back to 20, so the next scroll to the bottom asks
        // for 40 again; at 0 the offset stays 0.
        if (count >= 20) {
            count = count - 20;
        }
        Toast.makeText(IdleTimeListActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        MenuItem item = menu.findItem(R.id.addDriver);
        // Reuses the add-driver menu, retitling its single looked-up item as Export.
        item.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.addDriver:
                Intent intent = new Intent(IdleTimeListActivity.this, ExportListActivity.class);
                intent.putExtra("type", "");
                intent.putExtra("key", "idealTime");
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                // This second "type" extra replaces the empty one put above, so the export screen
                // receives the activity's type.
                intent.putExtra("type", type);
                // Builds the fields key "export_total_ideal_time".
                intent.putExtra("exportFieldsType", "export_" + "total" + "_ideal_time");
                startActivity(intent);
                return true;
        }
        return true;
    }
}
