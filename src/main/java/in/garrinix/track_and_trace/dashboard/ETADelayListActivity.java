/*
 * Shows an ETA delay list whose endpoint and title both come from the subUrl and title intent
 * extras. initializeWidgets binds the shared list to ETADelayListAdapter and asks
 * ETADelayListHelper for the first page; the helper reports through the ETADelayListCallBack
 * methods, and on success the rows are read from PrivateExchange. The count offset and the
 * isLoading flag are shared between the scroll listener and the callbacks: a bottom scroll past a
 * full page raises count by 20 and sets isLoading, and either callback clears it again.
 */
package in.garrinix.track_and_trace.dashboard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.ETADelayListAdapter;
import in.garrinix.track_and_trace.dashboard.helper.ETADelayListHelper;
import in.garrinix.track_and_trace.models.ETACount;

import java.util.ArrayList;

public class ETADelayListActivity extends AppCompatActivity implements ETADelayListHelper.ETADelayListCallBack {

    RecyclerView recyclerViewList;
    ETADelayListAdapter etaDelayListAdapter;
    ArrayList<ETACount> etaCountArrayList;
    private int count = 0;
    /**
     * True while a paging request is pending, so further bottom scrolls are ignored until a
     * callback arrives; swipe-to-refresh does not set it.
     */
    private boolean isLoading = false;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * Endpoint part passed to both the helper and the adapter; it stays null when the extra is
     * missing.
     */
    String subUrl;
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
            if (bundle.containsKey("subUrl")) {
                subUrl = bundle.getString("subUrl");
            }
            if(bundle.containsKey("title")){
                String title = bundle.getString("title");
                getSupportActionBar().setTitle(title);
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = findViewById(R.id.recyclerViewVehicleList);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ETADelayListActivity.this, RecyclerView.VERTICAL, false);
        recyclerViewList.setLayoutManager(mLayoutManager);

        etaCountArrayList = new ArrayList<>();

        etaDelayListAdapter = new ETADelayListAdapter(ETADelayListActivity.this, etaCountArrayList,subUrl);
        recyclerViewList.setAdapter(etaDelayListAdapter);
        etaDelayListAdapter.notifyDataSetChanged();
        setRecycleViewScroll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                // The isLoading test keeps repeated scroll events from sending a second request
                // while one is still pending.
                if (dy > 0 && !isLoading && !recyclerView.canScrollVertically(View.FOCUS_DOWN)) {

                    if (etaCountArrayList != null && etaCountArrayList.size() > 0) {
                        // a full page was loaded, so ask for the next one
                        if (etaCountArrayList.size() % 20 == 0) {
                            count = count + 20;
                            isLoading = true;
                            getData();
                        }
                    }
                }
            }
        });
    }




    private void getData(){
        new ETADelayListHelper(this,this).getData(subUrl,count);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, so the toolbar shows only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        return true;
    }

    private void hideRefresh(){
        if(swipeRefreshLayout!=null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onETAListSuccess() {
        isLoading = false;
        hideRefresh();
        // Every success replaces all rows with the PrivateExchange list, whatever the offset, so
        // rows are not appended page by page here.
        etaCountArrayList.clear();
        etaCountArrayList.addAll(PrivateExchange.getEtaDelayList());
        etaDelayListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onETAListFailure(int errorCode, String errorMessage) {
        isLoading = false;
        hideRefresh();
        // The offset is moved back so the same page is asked for again; a failed request at 40
        // returns count to 20, and the next qualifying bottom scroll raises it to 40 again. A
        // failure at 0 leaves it at 0.
        if (count >= 20) {
            count = count - 20;
        }
        // The helper's error message is shown as given, for both refresh and paging failures.
        Toast.makeText(ETADelayListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }
}
