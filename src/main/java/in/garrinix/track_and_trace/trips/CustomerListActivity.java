/*
 * Shows a searchable, pull-to-refresh customer list that asks for more rows in steps of 20 as the
 * user scrolls to the bottom, and returns the tapped customer to the caller. Each load creates a
 * CustomerListHelper with the current offset in count and the search text. On success the rows are
 * copied from the shared list held by PrivateExchange, not from the callback's arguments, so that
 * list must be filled before onCustomerListSuccess is called. Refresh and new search text reset
 * count to 0, while scrolling to the end raises it. A selection is returned with result code 1990,
 * and then the screen closes.
 */
package in.garrinix.track_and_trace.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.CustomerListAdapter;
import in.garrinix.track_and_trace.trips.helper.CustomerListHelper;
import in.garrinix.track_and_trace.trips.model.Customer;
import in.garrinix.track_and_trace.trips.model.Vehicle;

import java.util.ArrayList;

public class CustomerListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, CustomerListHelper.CustomerListCallBack, CustomerListAdapter.CustomerListener {

    Toolbar toolbar;

    SwipeRefreshLayout swipeRefreshLayout;

    RecyclerView recyclerViewVehicleList;

    /**
     * Row offset sent with each request: reset to 0 by refresh and search, and raised by 20 when
     * the bottom is reached.
     */
    int count = 0;

    String type = "";
    CustomerListAdapter vehicleListAdapter;
    /**
     * Holds Customer rows despite its name; the adapter keeps this object, so updates clear and
     * refill it in place.
     */
    ArrayList<Customer> vehicleArrayList;

    private Vehicle selectedVehicle;

    private SearchView searchView;
    private String filterText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Customers");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if(extras!=null&&extras.containsKey("type"))
        {
            type=extras.getString("type");
        }

        swipeRefreshLayout=findViewById(R.id.swipe_refresh);
        recyclerViewVehicleList=findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewVehicleList.setLayoutManager(layoutManager);
        setRecycleViewScroll();
        vehicleArrayList=new ArrayList<>();
        vehicleListAdapter=new CustomerListAdapter(this,vehicleArrayList);
        recyclerViewVehicleList.setAdapter(vehicleListAdapter);
        // Row taps reach onCustomerSelected only once this listener is set.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked; dy is the vertical change since the last
                // scroll event.
                if (dy > 0) //check for scroll down
                {

                    // canScrollVertically with a positive direction is false once the list cannot
                    // move further down, meaning its end is on screen.
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN))
                    {
                        // A positive multiple of 20 rows is taken as a sign that another page may
                        // follow. For example, with 20 rows shown count goes from 0 to 20 and a
                        // load starts; if the list then holds 35 rows, 35 % 20 is 15 and no
                        // further load is made.
                        if(vehicleArrayList!=null&&vehicleArrayList.size()>0&&vehicleArrayList.size()%20==0)
                        {
                            count=count+20;
                            getData();
                            return;
                        }

                    }
                }
            }
        });
    }
    private void getData() {
        // A new helper is made for each request, and its outcome comes back through
        // onCustomerListSuccess or onCustomerListFailed.
        new CustomerListHelper(this,this,count).getData(filterText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated onto the toolbar, and its search view reports text changes
        // to this activity.
        toolbar.inflateMenu(R.menu.searchmenu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.expandActionView();
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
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
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A new filter starts again from the first row, so the offset is cleared before loading.
        count = 0;
        filterText = newText;
        getData();
        return false;
    }

    @Override
    public void onCustomerListSuccess() {
        if(swipeRefreshLayout!=null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        // When the shared list is null, the current rows and the adapter are left untouched.
        if(PrivateExchange.getCustomerArrayList()!=null)
        {
            // The whole visible list is replaced by the shared list each time, so what appears
            // after a paged load depends on what that list holds.
            vehicleArrayList.clear();
            vehicleArrayList.addAll(PrivateExchange.getCustomerArrayList());
            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCustomerListFailed(int errorCode, String errorMsg) {

        // On failure only the spinner stops, and the rows already shown remain.
        if(swipeRefreshLayout!=null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCustomerSelected(int position) {
       // A negative position or a null entry is ignored, and no result is set.
       if(position>=0)
       {
           Customer customer=vehicleArrayList.get(position);
           if(customer!=null)
           {
               Intent intent=new Intent();
               Bundle bundle=new Bundle();
               bundle.putString("name",customer.getCustomerName());
               bundle.putString("id",customer.get_id());
               intent.putExtras(bundle);
               // Returns result code 1990 with the customer's name under "name" and its id under
               // "id", then closes the screen.
               setResult(1990,intent);
               onBackPressed();
           }
       }
    }
}
