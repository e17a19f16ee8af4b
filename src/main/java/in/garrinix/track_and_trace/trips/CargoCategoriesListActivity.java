/*
 * Shows a searchable, pull-to-refresh list of cargo types and returns the one the user taps to the
 * calling screen. Each load builds a new CargoCategoryHelper with the current offset in count and
 * the current search text. The helper reports back through onVehCategorySuccess or
 * onVehCategoryFailed, which stop the refresh spinner and, on success, refill cargoTypeArrayList,
 * the list the adapter was built over. A tap on a row comes back through onClicked, which puts the
 * chosen id and name into the result and closes the screen.
 */
package in.garrinix.track_and_trace.trips;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.trips.adapter.CargoCategoriesAdapter;
import in.garrinix.track_and_trace.trips.adapter.VehicleTypesParentAdapter;
import in.garrinix.track_and_trace.trips.helper.CargoCategoryHelper;
import in.garrinix.track_and_trace.trips.model.CargoType;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.trips.model.VehicleType;

import java.util.ArrayList;
import java.util.HashMap;

public class CargoCategoriesListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, CargoCategoryHelper.VehicleDataCallBack, CargoCategoriesAdapter.OnClicked  {

    Toolbar toolbar;

    SwipeRefreshLayout swipeRefreshLayout;

    StorageUtils storageUtils;
    RecyclerView recyclerViewVehicleList;

    /**
     * Offset handed to each CargoCategoryHelper; in this class only the pull-to-refresh handler
     * writes it, setting it back to 0.
     */
    int count = 0;
    HashMap<String,ArrayList<VehicleType>> hashMap;
    ArrayList<VehicleType> orderParentVehicleTypeArrayList;
    private VehicleTypesParentAdapter vehicleTypesParentAdapter;
    /**
     * Taken from the launching intent's "type" extra and left empty when that extra is absent.
     */
    String type = "";
    CargoCategoriesAdapter cargoCategoriesAdapter;
    ArrayList<CargoType> cargoTypeArrayList;

    ArrayList<String> vehicleCategoryList;

    private Vehicle selectedVehicle;

    private SearchView searchView;
    /**
     * Search text sent with every load; it starts empty, so the first load runs without a filter.
     */
    private String filterText = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargo_categories_list);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        // storageUtils has to exist before setToolbarTitle runs, because the title is read from a
        // stored preference through it.
        storageUtils=new StorageUtils(this);
        setToolbarTitle();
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

        cargoTypeArrayList=new ArrayList<>();
        // The adapter keeps this same list object, so later loads clear and refill it in place;
        // assigning a new list to the field would leave the adapter showing the old rows.
        cargoCategoriesAdapter=new CargoCategoriesAdapter(this,cargoTypeArrayList,this);
        recyclerViewVehicleList.setAdapter(cargoCategoriesAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                count=0;
                getData();
            }
        });
        // The first load runs with count 0 and an empty filter.
        getData();
    }

    private void setToolbarTitle() {
       // Falls back to "Cargo Type" when the preference is not stored, which gives the title
       // "Select Cargo Type".
       String name=storageUtils.getStringValue("pref_cargo_type","Cargo Type");
       toolbar.setTitle("Select "+name);
    }

    private void getData() {
        // A new helper is made for each request, and its outcome arrives through this activity's
        // callback methods.
        new CargoCategoryHelper(this,this,count).getData(filterText);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated onto the toolbar, and the search view under R.id.menu_search
        // gets this activity as its query listener.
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
        // The toolbar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since each keystroke already starts a load in
        // onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change starts a new load with the new filter, while count keeps its current
        // value.
        filterText = newText;
        getData();
        return false;
    }

    @Override
    public void onVehCategorySuccess(ArrayList<CargoType> arrayList) {
        if(swipeRefreshLayout!=null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null or empty result leaves the rows already shown in place, but the adapter is still
        // notified.
        if(arrayList!=null&&arrayList.size()>0)
        {
            cargoTypeArrayList.clear();
            cargoTypeArrayList.addAll(arrayList);
        }
        cargoCategoriesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVehCategoryFailed(int errorCode, String errorMsg) {
        // On failure only the spinner is stopped, and the current rows stay on screen.
        if(swipeRefreshLayout!=null)
        {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClicked(int position) {
        Intent intent=new Intent();
      // position must be a valid index into the current list.
      intent.putExtra("cargoId",cargoTypeArrayList.get(position).get_id());
      intent.putExtra("cargoName",cargoTypeArrayList.get(position).getName());
        // The caller gets result code 100 with the "cargoId" and "cargoName" extras, and then the
        // screen closes through onBackPressed.
        setResult(100,intent);
        onBackPressed();
    }
}
