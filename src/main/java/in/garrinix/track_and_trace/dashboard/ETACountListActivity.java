/*
 * Shows a paged list of arrivals either inside or outside their ETA, chosen by the mailType extra,
 * for the mode and date range passed in the intent. initializeWidgets reads the extras, sets the
 * title, binds the shared list to ETACountAdapter and requests the first page from
 * ETACountListHelper, which answers through the ETACountCallBack methods. The count field is the
 * row offset: scrolling past a full page raises it by 20, swipe-to-refresh resets it to 0, and the
 * success callback replaces rows when it is 0 and appends them otherwise. Export passes the same
 * filters to ExportListActivity.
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

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.ETACountAdapter;
import in.garrinix.track_and_trace.dashboard.helper.ETACountListHelper;
import in.garrinix.track_and_trace.models.ETACount;

import java.util.ArrayList;

public class ETACountListActivity extends AppCompatActivity implements ETACountListHelper.ETACountCallBack {

    RecyclerView recyclerViewList;
    ETACountAdapter activeVehicleAdapter;
    ArrayList<ETACount> aetaCountArrayList;
    /**
     * Row offset of the next request; only 0 makes onETALISTSuccess clear the list before adding
     * rows.
     */
    private int count = 0;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * type holds the mailType extra and is passed on to the adapter, the helper and the export
     * screen; each field stays null when its extra is missing.
     */
    String mode,from,to,type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);


        initializeWidgets();
    }



    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            if (bundle.containsKey("mode")) {
                mode = bundle.getString("mode");
            }
            if(bundle.containsKey("from")){
                from = bundle.getString("from");
            }
            if(bundle.containsKey("to")){
                to = bundle.getString("to");
            }
            if(bundle.containsKey("mailType")){
                type = bundle.getString("mailType");
            }
            // Any type other than withInTime, ignoring case, and a null type get the outside
            // title; no title is set at all when the intent has no extras.
            if(type!=null && type.equalsIgnoreCase("withInTime")){
                getSupportActionBar().setTitle("Arrival Inside ETA");
            }else{
                getSupportActionBar().setTitle("Arrival Outside ETA");
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = findViewById(R.id.recyclerViewVehicleList);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ETACountListActivity.this, RecyclerView.VERTICAL, false);
        recyclerViewList.setLayoutManager(mLayoutManager);

        // The adapter keeps this same list, so every update goes into it in place.
        aetaCountArrayList = new ArrayList<>();

        // type has already been read from the extras here, so the adapter is built with the final
        // value.
        activeVehicleAdapter = new ETACountAdapter(ETACountListActivity.this, aetaCountArrayList,type);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        setRecycleViewScroll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the next success clear the current rows rather than
                // append to them.
                count = 0;
                getData();
            }
        });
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
                // Only a downward scroll that reaches the last row can start a request for the
                // next page.
                if (dy > 0 && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                    if (aetaCountArrayList != null && aetaCountArrayList.size() > 0) {
                        // a full page was loaded, so ask for the next one
                        if (aetaCountArrayList.size() % 20 == 0) {
                            count = count + 20;
                            getData();
                        }
                    }
                }
            }
        });
    }




    private void getData(){
        // A new helper is made for each request, with the current offset as its last argument.
        new ETACountListHelper(this,this).getData(mode,from,to,type,count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
                Intent intent = new Intent(ETACountListActivity.this, ExportListActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("mode",mode);
                intent.putExtra("from",from);
                intent.putExtra("to",to);
                // The export field set follows the same withInTime test as the title, so a null
                // type exports the outside set.
                intent.putExtra("exportFieldsType","withInTime".equalsIgnoreCase(type)?"Expected Time of ArrivalWithinTime":"Expected Time of ArrivalOutside");
                startActivity(intent);
                break;
        }
        return true;
    }

    @Override
    public void onETALISTSuccess(ArrayList<ETACount> aetaCounts) {
        // The spinner is cleared only while it is showing, which covers both refresh and paging
        // requests.
        if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        // A first page replaces the rows and a later page is appended to them.
        if (count == 0)
            aetaCountArrayList.clear();
        aetaCountArrayList.addAll(aetaCounts);
        activeVehicleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onETAListFailure(int errorCode, String errorMessage) {
        if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
