/*
 * Lists items awaiting consent for one cid taken from the launch extras, with pull-to-refresh,
 * scroll paging and an export action. getData passes cid and the paging offset count to a new
 * ConsentAwaitingListHelper. The success callback carries no data, so rows are read from the
 * static list held by PrivateExchange. A refresh resets count to 0, and the scroll listener raises
 * it by 20 for each further page.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.ConsentAwaitingAdapter;
import in.garrinix.track_and_trace.dashboard.helper.ConsentAwaitingListHelper;
import in.garrinix.track_and_trace.dashboard.model.ConsentAwaiting;

import java.util.ArrayList;

public class ConsentAwaitingListActivity extends AppCompatActivity implements ConsentAwaitingListHelper.ConsentAwaitingListCallback {

    Toolbar toolbar;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewList;
    ArrayList<ConsentAwaiting> active_vehicleListArrayList;
    ConsentAwaitingAdapter activeVehicleAdapter;
    /**
     * Company id from the extras; it stays null when the extra is absent and is passed on as it
     * is.
     */
    String cid;

    /**
     * Offset sent with each request: 0 after a refresh, then 20 more for each further page.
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
        toolbar.setTitle("Awaiting Consent");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("cid")){
                cid = extras.getString("cid");
            }
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = (RecyclerView) findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ConsentAwaitingListActivity.this,LinearLayoutManager.VERTICAL,false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        active_vehicleListArrayList = new ArrayList<>();
        activeVehicleAdapter = new ConsentAwaitingAdapter(ConsentAwaitingListActivity.this,active_vehicleListArrayList);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        setRecycleViewScroll();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again from the first page.
                count = 0;

                getData();
            }
        });
        getData();
    }

    private void setRecycleViewScroll(){

        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // Fetches more only at the bottom of a downward scroll and only when the
                        // row count is a positive multiple of 20. With 20 rows, count moves from 0
                        // to 20 and a new request is made; with 37 rows, the remainder is 17 and
                        // nothing is requested.
                        if(active_vehicleListArrayList != null && active_vehicleListArrayList.size() > 0 && (active_vehicleListArrayList.size() % 20) == 0) {

                            count = count + 20;
                            getData();
                        }
                    }
                }
            }
        });


    }
    /**
     * A new helper is built for each request, with this activity as context and callback, and it
     * reports back through onConsentAwaitingListSuccess or onConsentAwaitingListFailed.
     */
    private void getData() {
        ConsentAwaitingListHelper consentAwaitingListHelper = new ConsentAwaitingListHelper(ConsentAwaitingListActivity.this,ConsentAwaitingListActivity.this);
        consentAwaitingListHelper.getCount(cid,count);
    }

    @Override
    public void onConsentAwaitingListSuccess() {
        // Clears the spinner on every success, whether or not a swipe started the load.
        if(swipeRefreshLayout !=null ){
            swipeRefreshLayout.setRefreshing(false);
        }
        // If the static holder is null, the current rows are kept. Otherwise the list is cleared
        // and then refilled, so it shows exactly what the holder contains and never adds a page to
        // the end.
        if(PrivateExchange.getConsentAwaitingArrayList() != null)
        {
            active_vehicleListArrayList.clear();
            active_vehicleListArrayList.addAll(PrivateExchange.getConsentAwaitingArrayList());
            if(activeVehicleAdapter != null) {
                activeVehicleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onConsentAwaitingListFailed(int statuscode, String errorMessage) {
        // Failure only stops the spinner and leaves earlier rows in place.
        if(swipeRefreshLayout !=null ){
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        // The add-driver item of the shared menu is retitled to act as export.
        MenuItem menuItem = menu.findItem(R.id.addDriver);
        menuItem.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.addDriver:
                // Export is given the awaiting key and the consent-awaiting field set; type is
                // left empty and no cid is passed.
                Intent intent = new Intent(ConsentAwaitingListActivity.this, ExportListActivity.class);
                intent.putExtra("type","");
                intent.putExtra("key","awaiting");
                intent.putExtra("exportFieldsType", "export_consent_awaiting");

                startActivity(intent);
                return true;
            case android.R.id.home:
                // The up arrow acts like Back; every item, handled or not, reports true.
                super.onBackPressed();
                return true;

        }

        return true;
    }

}
