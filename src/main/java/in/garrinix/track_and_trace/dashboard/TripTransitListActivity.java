/*
 * Shows a paged, pull-to-refresh list of trip transit rows for one query built from the launching
 * intent's cid, from, to and type extras. Each load creates a TripTransitListHelper with this
 * activity as the callback and passes count as the offset. The success callback then reads the
 * rows from PrivateExchange.getTripTransitArrayList(). A refresh resets the offset to 0, and
 * scrolling to the bottom of a full page raises it by 20. On success, count == 0 decides whether
 * the rows replace or extend the list. The toolbar's Export item opens ExportListActivity with the
 * same filters.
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
import in.garrinix.track_and_trace.dashboard.adapter.TripTrannsitAdapter;
import in.garrinix.track_and_trace.dashboard.helper.TripTransitListHelper;
import in.garrinix.track_and_trace.dashboard.model.TripTransit;

import java.util.ArrayList;

public class TripTransitListActivity extends AppCompatActivity implements TripTransitListHelper.TripTransitListCallBack{
    /**
     * Backing list shared by reference with the adapter. It is only cleared and filled in place,
     * so the adapter always sees the same instance.
     */
    ArrayList<TripTransit> active_vehicleListArrayList;
    RecyclerView recyclerViewList;
    SwipeRefreshLayout swipeRefreshLayout;
    TripTrannsitAdapter activeVehicleAdapter;
    Toolbar toolbar;
    /**
     * Offset of the next page request: 0 for the first page, then 20, 40 and so on as pages are
     * appended.
     */
    private int count = 0;
    /**
     * Filters read from the intent extras. A missing key leaves its field null, and that null is
     * passed on to the helper, the adapter and the export intent.
     */
    String cid , from , to , type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Transit Time");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if(bundle.containsKey("cid")){
                cid = bundle.getString("cid");
            }

            if(bundle.containsKey("from")){
                from = bundle.getString("from");
            }
            if(bundle.containsKey("to")){
                to = bundle.getString("to");
            }
            // type also picks the toolbar title, matched ignoring case, so "SHORTDISTANCE" gives
            // "Short Distance Mismatch". Any other value keeps the default "Transit Time".
            if(bundle.containsKey("type")){
                type = bundle.getString("type");
                if(type.equalsIgnoreCase("lessTransitTime")){
                    toolbar.setTitle("Transit Time");
                }
                else if(type.equalsIgnoreCase("shortDistance")){
                    toolbar.setTitle("Short Distance Mismatch");
                }
                else if(type.equalsIgnoreCase("longDistance")){
                    toolbar.setTitle("Excess Distance Mismatch");
                }

            }
        }
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        recyclerViewList = (RecyclerView)findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        active_vehicleListArrayList = new ArrayList<>();
        // The adapter receives the same type string that is sent with each request.
        activeVehicleAdapter = new TripTrannsitAdapter(this,active_vehicleListArrayList,type);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        setRecycleViewScroll();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the success callback clear the list before adding, so
                // a refresh shows only the first page again.
                count = 0;
                getData();
            }
        });
        // The first load runs after the adapter is attached, because the callback writes into the
        // adapter's list.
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
                if (dy > 0) {
                    if (recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                    } else {
                        // Reached the bottom of a full page: load the next one
                        if (active_vehicleListArrayList != null && active_vehicleListArrayList.size() > 0 && active_vehicleListArrayList.size() % 20 == 0) {
                            // Example: after the first page the list holds 20 rows, so count
                            // becomes 20 and the next request starts there. If that page brings 7
                            // rows the size is 27, which is not a multiple of 20, so no further
                            // page is requested.
                            count = count + 20;

                            getData();
                        }

                    }
                }
            }
        });
    }
    private void getData() {
        TripTransitListHelper tripTransitListHelper = new TripTransitListHelper(this,this);
        tripTransitListHelper.getData( cid,  from,  to,type,count);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reuses the addDriver item and retitles it "Export". Selecting it is handled
        // under R.id.addDriver below.
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        MenuItem myItem = menu.findItem(R.id.addDriver);
        myItem.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.addDriver:
                // The export screen receives type, from and to as extras, with exportFieldsType
                // set to an empty string.
                Intent intent = new Intent(this, ExportListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                intent.putExtra("exportFieldsType", "");
                startActivity(intent);
                break;
        }

        // true is returned for every item, including ones the switch does not match.
        return true;
    }

    @Override
    public void onTripTransitListSucess() {
        if (swipeRefreshLayout != null) {

            swipeRefreshLayout.setRefreshing(false);
        }

        // Rows come from PrivateExchange, not from the callback. If it holds null, the list and
        // the adapter are left unchanged.
        if (PrivateExchange.getTripTransitArrayList() != null) {
            // A first page replaces the rows and a later page is appended to them, in the list
            // instance the adapter holds.
            if (count == 0)
                active_vehicleListArrayList.clear();
            active_vehicleListArrayList.addAll(PrivateExchange.getTripTransitArrayList());
            if (activeVehicleAdapter != null) {
                activeVehicleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onTripTransitListFailure(int responseCode, String errorMessage) {
        // On failure only the refresh spinner is stopped. The rows already shown and count are
        // kept, and the response code and message are not used.
        if (swipeRefreshLayout != null) {

            swipeRefreshLayout.setRefreshing(false);
        }

    }
}
