/*
 * Lets the user pick drivers from a paged, searchable server list and returns the picks to the
 * calling screen. getData asks AvailableDriversHelper for rows starting at offset count and
 * filtered by the search text. The helper answers through onVehicleListSuccess, which copies the
 * list held in PrivateExchange into the adapter's rows. Row taps reach onVehicleSelected, which
 * builds selectedList; onBackPressed returns that list with result 300. The floating button opens
 * a bottom sheet that collects a new driver, sends it through CreateDriversHelper and reloads the
 * list on success.
 */
package in.garrinix.track_and_trace.trips;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.trips.adapter.AvailableDriverListAdapter;
import in.garrinix.track_and_trace.trips.adapter.PhonesAdapter;
import in.garrinix.track_and_trace.trips.helper.AvailableDriversHelper;
import in.garrinix.track_and_trace.trips.helper.CreateDriversHelper;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.Phones;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailableDriversListActivity extends AppCompatActivity implements
        AvailableDriverListAdapter.VehiclleListCallBack,
        AvailableDriversHelper.VehicleDataCallBack,
        androidx.appcompat.widget.SearchView.OnQueryTextListener,
        View.OnClickListener, CreateDriversHelper.CreateDriverCallBack
{


    ArrayList<AttachedDrivers> vehicleArrayList;
    RecyclerView recyclerViewVehicleList;
    AvailableDriverListAdapter vehicleListAdapter;
    Toolbar toolbar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Row offset sent with each request. It resets to 0 on refresh or a new query and rises by 20
     * when the end of a full page is reached.
     */
    int count = 0;
    private androidx.appcompat.widget.SearchView searchView;
    /**
     * Driver ids passed in as "selectedIdS". They pre-mark rows as selected, and in the
     * with-vehicle request they are sent as a comma-joined string.
     */
    ArrayList<String> selected_ids;
    ArrayList<AttachedDrivers> vehicleDrivers;
    /**
     * Both flags come from the intent, and together they pick which of the three helper requests
     * getData makes.
     */
    boolean withoutVehicle, forEdit;
    String vehId = "";
    private String filterText = "";
    /**
     * Drivers chosen on this screen. The list is handed to the adapter at construction, kept free
     * of duplicate ids by onVehicleSelected, and returned on back.
     */
    ArrayList<AttachedDrivers> selectedList;
    FloatingActionButton fab_add;
    private BottomSheetDialog dialog;
    private AttachedDrivers selectedVehicle;
    /**
     * createdList and createdName are set by createandFormDrivers from the last driver submitted
     * through the bottom sheet.
     */
    ArrayList<Phones> createdList;
    String createdName = "";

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

        fab_add = findViewById(R.id.fab_add);
        fab_add.setOnClickListener(this);
        fab_add.setVisibility(View.VISIBLE);

        recyclerViewVehicleList = findViewById(R.id.recyclerViewVehicleList);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerViewVehicleList.setLayoutManager(layoutManager);
        setRecycleViewScroll();

        vehicleArrayList = new ArrayList<>();
        selectedList = new ArrayList<>();
        vehicleListAdapter = new AvailableDriverListAdapter(AvailableDriversListActivity.this,vehicleArrayList,selectedList);
        recyclerViewVehicleList.setAdapter(vehicleListAdapter);
        vehicleListAdapter.setVehiclleListCallBack(this);
        vehicleListAdapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        if(bundle != null){
            selected_ids = bundle.getStringArrayList("selectedIdS");
            vehId = bundle.getString("vehId");
        }
        if(bundle != null && bundle.containsKey("withoutVehicle")){
            withoutVehicle = bundle.getBoolean("withoutVehicle");
        }
        if(bundle != null && bundle.containsKey("forEdit")){
            forEdit = bundle.getBoolean("forEdit");
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at offset 0 makes a pull-to-refresh reload the first page instead
                // of the last page fetched.
                count = 0;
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

                if(dy>0){ // scrolling down
                    // load the next page of 20 once the end of a full page is reached
                    if(!recyclerView.canScrollVertically(View.FOCUS_DOWN) && vehicleArrayList!=null && vehicleArrayList.size()>0 && vehicleArrayList.size()%20 == 0){
                        // Example: with 20 rows at count 0, reaching the bottom raises count to 20
                        // and fetches again. With 35 rows, 35 % 20 is 15, so the last page was
                        // short and no request is made.
                        count = count+20;
                        getData();
                    }
                }
            }
        });
    }

    private void getData(){
        // Without withoutVehicle, the ids passed in go to the server. For example, ["a","b"] is
        // sent as "a,b", and no ids send an empty string.
        if(!withoutVehicle) {
            StringBuffer stringBuffer = new StringBuffer();
            if (selected_ids != null && selected_ids.size() > 0) {
                for (int i = 0; i < selected_ids.size(); i++) {
                    if (stringBuffer.length() > 0) {
                        stringBuffer.append(",");
                    }
                    stringBuffer.append(selected_ids.get(i));
                }
            }
            new AvailableDriversHelper(this,this,count).getData( stringBuffer.toString() , filterText);
        }else{
            // With withoutVehicle set, forEdit chooses between the edit-drivers request and the
            // plain filtered request. Neither of these sends the selected ids.
            if(forEdit){
                new AvailableDriversHelper(this,this,count).getDataForEditDrivers(filterText);
            }else {
                new AvailableDriversHelper(this, this, count).getData(filterText);
            }
        }
    }

    @Override
    public void onVehicleListSuccess() {
        if(swipeRefreshLayout !=null){
            swipeRefreshLayout.setRefreshing(false);
        }
        if(PrivateExchange.getAttachedDriversArrayList() !=null){

                // The rows are replaced with the helper's latest list rather than appended to.
                vehicleArrayList.clear();
                vehicleArrayList.addAll(PrivateExchange.getAttachedDriversArrayList());

                // A row is flagged selected when its _id exactly equals an id passed in. Drivers
                // picked on this screen are tracked in selectedList, not flagged here.
                for(int i=0;i<vehicleArrayList.size();i++) {
                    for (int j = 0; selected_ids != null && j < selected_ids.size(); j++) {
                        if (selected_ids.get(j).equals(vehicleArrayList.get(i).get_id())) {
                            vehicleArrayList.get(i).setSelected(true);
                        }
                    }
                }

            vehicleListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVehicleListFailed(int responseCode, String message) {
        // On failure only the spinner stops, and the rows from the previous load stay on screen.
        if(swipeRefreshLayout !=null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onVehicleSelected(int position, boolean selected) {
       // Positions outside the current rows are ignored.
       if(position > -1 && vehicleArrayList.size() > position) {
           AttachedDrivers selectedVehicle = vehicleArrayList.get(position);

           if(selectedList!=null){
               if(selectedList.size()>0){
                   int index = -1;
                   for(int i=0;i<selectedList.size();i++){
                       // Ids are compared ignoring case, and the first match gives the index; -1
                       // means the driver is not in selectedList yet.
                       if(selectedVehicle.get_id().equalsIgnoreCase( selectedList.get(i).get_id() )){
                            index = i;
                            break;
                       }
                   }

                   // Selecting a driver already listed, or deselecting one not listed, changes
                   // nothing. For example, selecting the same driver twice leaves one entry.
                   if(selected){
                       if(index == -1) {
                           selectedList.add(selectedVehicle);
                       }
                   }else{
                       if(index != -1) {
                           selectedList.remove(index);
                       }
                   }
               }else{
                   if(selected){
                       selectedList.add(selectedVehicle);
                   }
               }
           }
       }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if(selectedList!=null){
            // The chosen drivers go back under "driver", with the marker string "drivers", as
            // result 300. The up button routes here as well.
            b.putParcelableArrayList("driver", selectedList);
        }
        b.putString("drivers", "drivers");
        intent.putExtras(b);
        setResult(300, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated into the toolbar, and the search view reports text changes
        // to this activity.
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.expandActionView();
        if(searchItem !=null){
            searchView = (SearchView) searchItem.getActionView();
        }
        if(searchView !=null){
            searchView.setOnQueryTextListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's own handling, because filtering
        // already happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change goes back to the first page and fetches again with the new filter.
        count = 0;
        filterText = newText;
        getData();
        return true;
    }


    @Override
    public void onClick(View v) {
        if(v.getId() ==R.id.fab_add){
            addNewDriverSheet();
        }
    }


    private void addNewDriverSheet() {
        View view = LayoutInflater.from(this).inflate(R.layout.adddriver_bottom_sheet, null);
        EditText et_firstName = view.findViewById(R.id.et_firstName);
        EditText et_lastName = view.findViewById(R.id.et_lastName);
        EditText et_Number = view.findViewById(R.id.et_Number);
        EditText et_aadharNumber = view.findViewById(R.id.et_aadharNumber);

        ArrayList<Phones> phNoList = new ArrayList<>();
        Button next = view.findViewById(R.id.next);
        LinearLayout linear_addNewDriver = view.findViewById(R.id.linear_addNewDriver);
        LinearLayout linear_addDriver = view.findViewById(R.id.linear_addDriver);
        Button addDriver = view.findViewById(R.id.addDriver);

        // Only the new-driver form is shown in this sheet; the other section and its button are
        // hidden.
        linear_addDriver.setVisibility(View.GONE);
        addDriver.setVisibility(View.GONE);
        linear_addNewDriver.setVisibility(View.VISIBLE);

        RecyclerView recyclerViewPhones = view.findViewById(R.id.recyclerViewPhones);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recyclerViewPhones.setLayoutManager(layoutManager);
        PhonesAdapter phonesAdapter = new PhonesAdapter(this,phNoList);
        recyclerViewPhones.setAdapter(phonesAdapter);
        phonesAdapter.setPhoneListCallBack(new PhonesAdapter.PhoneListCallBack() {
            @Override
            public void onPhoneRemoved(int position) {
                // Removal happens only when the position still exists in phNoList.
                if(position >=0 && phNoList.size() >position){
                    phNoList.remove(position);
                    phonesAdapter.notifyItemRemoved(position);
                }
            }
        });

        // a valid number is moved into the list as soon as it is typed
        et_Number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable mobileNumber) {
                // A valid number is added at position 0 and the field is cleared. Clearing fires
                // this watcher again with an empty string, which fails validation and only clears
                // the error. An invalid entry of 10 characters shows an error; other invalid
                // lengths show none.
                String number = et_Number.getText().toString();
                if(ValidationUtils.isValidMobileNumber(number)) {
                    Phones phones = new Phones();
                    phones.setPhoneNumber(number);
                    phNoList.add(0, phones);
                    phonesAdapter.notifyItemInserted(0);
                    et_Number.setText("");
                }else{
                    if(number.length() == 10){
                        et_Number.setError("Enter Valid mobile number");
                    }else {
                        et_Number.setError(null);
                    }
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = et_firstName.getText().toString();
                String lastName = et_lastName.getText().toString();
                String aadhar = et_aadharNumber.getText().toString();

                // Checks run in order: both name and phones missing sets both errors, then name
                // alone, then phones alone. Only then is the Aadhaar number considered.
                if(firstName.equalsIgnoreCase("") && phNoList.size() ==0){
                    et_firstName.setError("Name required");
                    et_Number.setError("At least 1 Number required");
                }else if(firstName.equalsIgnoreCase("")){
                    et_firstName.setError("Name required");
                }else if(phNoList.size() ==0) {
                    et_Number.setError("At least 1 Number required");
                }else if(aadhar.equalsIgnoreCase("")) {
                    if (lastName == null) {
                        lastName = "";
                    }
                    createandFormDrivers(firstName, lastName, phNoList, aadhar);
                    // The sheet closes as soon as the request is sent, before the server answers.
                    // A failure is reported later through OnCreateDriverFailed.
                    dialog.dismiss();

                }else{
                    if(ValidationUtils.isValidAadharNumber(aadhar)){
                        if (lastName == null) {
                            lastName = "";
                        }
                        createandFormDrivers(firstName, lastName, phNoList, aadhar);
                        dialog.dismiss();
                    }else{
                        et_aadharNumber.setError("Invalid aadhar No");
                    }
                }

            }
        });

        dialog = new BottomSheetDialog(this,R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Builds the body {firstName, lastName, aadharNumber only when non-empty, phones: [{number},
     * ...]} and sends it. The request is made only when createdList has entries, which the Next
     * button already requires. A phone whose number is null becomes an empty object in the array.
     */
    private void createandFormDrivers( String createdName, String createdLastName, ArrayList<Phones> createdList, String aadhar) {

        this.createdName = createdName;
        this.createdList = createdList;

        JSONObject jsonObject  = new JSONObject();
        try{

            jsonObject.put("firstName",createdName);
            jsonObject.put("lastName",createdLastName);
            if(aadhar!=null && !aadhar.equalsIgnoreCase("")) {
                jsonObject.put("aadharNumber", aadhar);
            }
            JSONArray jsonArray = new JSONArray();
            if(createdList!=null && createdList.size() >0){
                for(int i=0;i<createdList.size();i++){
                    Phones numbersData = createdList.get(i);
                    JSONObject phonesObj = new JSONObject();
                    if(numbersData.getPhoneNumber() != null){
                        phonesObj.put("number",numbersData.getPhoneNumber());
                    }
                    jsonArray.put(phonesObj);
                }
                jsonObject.put("phones",jsonArray);
                new CreateDriversHelper(this,this).craeteDriver(jsonObject);
            }

        }catch (JSONException e){
            // If building the JSON fails, the trace is printed and no request is sent.
            e.printStackTrace();
        }

    }

    @Override
    public void OnCreateDriverSuccess(String firstName, ArrayList<Phones> phNos, String _id) {
       // Reloads with the current offset and filter so the new driver can appear. It is not added
       // to selectedList.
       getData();
    }

    @Override
    public void OnCreateDriverFailed(int statusCode, String message) {
        // Error display is delegated to NetworkErrorHandler with the status code and message.
        NetworkErrorHandler.handleErrorMessage(statusCode, message, this);
    }
}
