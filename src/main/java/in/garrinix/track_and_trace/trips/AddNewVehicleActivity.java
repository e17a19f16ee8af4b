/*
 * Collects a new vehicle's registration number, optional category, broker name and phone, chassis
 * number, own-vehicle flag and attached drivers, then validates them and posts them as JSON
 * through AddNewVehilceHelper. Drivers and category are chosen in separate activities started for
 * result with request codes 300 and 100. onActivityResult stores what they return in driversIds,
 * idStringArrayList and vehCatId, which isValid reads later. The submit menu item runs isValid,
 * which calls sendData only when every check has passed. On success the created vehicle is
 * returned under result code 200 and the screen closes; on failure the server message is shown in
 * a bottom sheet.
 */
package in.garrinix.track_and_trace.trips;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.helper.AddNewVehilceHelper;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewVehicleActivity extends AppCompatActivity implements View.OnClickListener, AddNewVehilceHelper.AddVehilceCallback {

    Toolbar toolbar;
    TextInputEditText et_availableDrivers, et_ChassisNo, et_veh_category, et_brokerName, et_brokerNo,et_vehicleNo;
    SwitchCompat switchOwnVehicle;
    /**
     * Ids of the picked drivers, handed back to the driver picker as selectedIdS and rebuilt from
     * attachedDrivers after each pick.
     */
    ArrayList<String> idStringArrayList = new ArrayList<>();
    private ArrayList<AttachedDrivers> attachedDrivers = new ArrayList<>();
    /**
     * Holds the same ids as idStringArrayList, kept separately and serialized into the drivers
     * array of the request.
     */
    private ArrayList<String> driversIds = new ArrayList<>();
    private Vehicle selectedVehicle = new Vehicle();
    /**
     * Id of the chosen vehicle category. It stays empty until the category picker returns one.
     */
    String vehCatId = "";
    /**
     * Set when the general preferences hold force_vehicle_category as true, which makes the
     * category field required.
     */
    boolean isvehicelCatMandatory = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_vehicle);
        initializeWidgets();
    }


    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Add Vehicle");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_vehicleNo = (TextInputEditText) findViewById(R.id.et_vehicleNo);
        et_veh_category = (TextInputEditText) findViewById(R.id.et_veh_category);
        // AllCaps upper-cases typed letters, so the registration number reaches validation in
        // capitals.
        et_vehicleNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        et_availableDrivers = (TextInputEditText) findViewById(R.id.et_availableDrivers);
        et_ChassisNo = (TextInputEditText) findViewById(R.id.et_ChassisNo);
        et_brokerName = (TextInputEditText) findViewById(R.id.et_brokerName);
        et_brokerNo = (TextInputEditText) findViewById(R.id.et_brokerNo);
        et_availableDrivers.setOnClickListener(this);
        switchOwnVehicle = (SwitchCompat) findViewById(R.id.switchOwnVehicle);
        et_veh_category.setOnClickListener(this);
        getVehicelCategoryMandatoryPref();;
    }

    /**
     * Scans PrivateExchange's general preferences and stops at the first entry whose key equals
     * force_vehicle_category, ignoring case, with a true boolean value. A null or empty list
     * leaves the flag false.
     */
    private void getVehicelCategoryMandatoryPref() {
        if(PrivateExchange.getPreferenceGeneral()!=null){
            ArrayList<Preferences> preferenceGeneral = PrivateExchange.getPreferenceGeneral();
            if(preferenceGeneral.size()>0){
                for (int i = 0; i < preferenceGeneral.size(); i++) {
                    Preferences preferences = preferenceGeneral.get(i);
                    if(preferences.getKey().equalsIgnoreCase("force_vehicle_category") && preferences.isValueBoolean()){
                        isvehicelCatMandatory = true;
                        return;
                    }

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The menu is inflated into the toolbar rather than into the Menu passed in.
        toolbar.inflateMenu(R.menu.submit_addtrip);
        menu.findItem(R.id.menu_submit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Submitting only validates; isValid sends the request itself when every check passes.
        if (item.getItemId() == R.id.menu_submit) {
            submitAddTrip();
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitAddTrip() {
        isValid();
    }
    /**
     * Rebuilds idStringArrayList in the same order as attachedDrivers.
     */
    private void addIdsFromAttachedDrivers() {
        if(idStringArrayList.size()>0){
            idStringArrayList.clear();
        }
        for (int i = 0; i < attachedDrivers.size(); i++) {

            idStringArrayList.add(i, attachedDrivers.get(i).get_id());
        }
    }
    /**
     * Checks each field, marks invalid ones with setError and builds the request body in the same
     * pass; the body is sent only if isValid is still true at the end. Example: a valid vehicle
     * number, a category that is not mandatory, a broker name with no phone, the switch off and no
     * drivers give registrationPermitNumber, a broker holding only its name, and isOwn false.
     */
    private void isValid() {
        boolean isValid = true;
        JSONObject jsonObject = new JSONObject();
        try {
            if (et_vehicleNo.getText().toString().equalsIgnoreCase("")) {
                et_vehicleNo.setError("Vehicle No required");
                isValid = false;
            }
            if (!et_vehicleNo.getText().toString().equalsIgnoreCase("") && !ValidationUtils.isValidVehicleRegistrationNumber(et_vehicleNo.getText().toString())) {
                et_vehicleNo.setError("Need valid Vehicle Num");
                isValid = false;
            }else
                jsonObject.put("registrationPermitNumber", et_vehicleNo.getText().toString());
            if(isvehicelCatMandatory && et_veh_category.getText().toString().equalsIgnoreCase("")){
                et_veh_category.setError("Veh.Category required");
                isValid = false;
            }else if(!vehCatId.equalsIgnoreCase("")) {
                jsonObject.put("vehicleCategoryId", vehCatId);
            }else if (isvehicelCatMandatory){
                // Reached when the category is mandatory and its field has text but the picker
                // returned no id; the form is blocked without any setError.
                isValid = false;
            }
            // brokerCount counts the filled broker parts, so broker is added when a name or a
            // valid phone is given. An invalid phone sets an error and blocks submission.
            int brokerCount = 0;
            JSONObject brokerObj = new JSONObject();
            if (!et_brokerName.getText().toString().equalsIgnoreCase("")) {
                 brokerCount++;
                 brokerObj.put("name",et_brokerName.getText().toString());
            }
            if (!et_brokerNo.getText().toString().equalsIgnoreCase("")) {
                if (ValidationUtils.isValidMobileNumber(et_brokerNo.getText().toString())) {
                    brokerCount++;

                    brokerObj.put("phoneNumber",et_brokerNo.getText().toString());
                } else {
                    et_brokerNo.setError("Valid Mobile no required");
                    isValid = false;
                }
            }
            if(brokerCount>0){
                jsonObject.put("broker",brokerObj);
            }
            if (!et_ChassisNo.getText().toString().equals("")) {
                jsonObject.put("chassisNumber", et_ChassisNo.getText().toString());

            }
            // isOwn is always sent, as true or false.
            if (switchOwnVehicle.isChecked()) {
                jsonObject.put("isOwn", true);

            }else{
                jsonObject.put("isOwn", false);

            }
            // drivers is sent only when at least one driver is attached. Gson turns driversIds
            // into a JSON array string, which JSONArray parses back.
            if(attachedDrivers.size()>0){
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(driversIds);
                jsonObject.put("drivers", new JSONArray(json));
            }
            } catch(JSONException e){
                e.printStackTrace();
            }
        if (isValid) {
            sendData(jsonObject);
        }
    }

    private void sendData(JSONObject jsonObject) {
        // The activity is both the context and the callback, so results return to
        // addVehicleSuccess or addVehicleFailure.
        AddNewVehilceHelper helper = new AddNewVehilceHelper(this, this);
        helper.AddVehicle(jsonObject);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.et_availableDrivers: {
                gotoAvailableDriversList();
                break;
            }
            case R.id.et_veh_category:{
                gotoVehCategory();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void gotoVehCategory() {
        Intent iV = new Intent(this, VehicleCategoryListActivity.class);
        startActivityForResult(iV,100);
    }

    private void gotoAvailableDriversList() {
        // Passes withoutVehicle as true along with the current selection; the result arrives in
        // onActivityResult under request code 300.
        Intent in = new Intent(this, AvailableDriversListActivity.class);
        Bundle bundle = new Bundle();
        if (idStringArrayList != null) {
            bundle.putStringArrayList("selectedIdS", idStringArrayList);
        }
        bundle.putBoolean("withoutVehicle",true);
        in.putExtras(bundle);
        startActivityForResult(in, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker must return result code 300. Any other code, such as the canceled result from
        // a back press, leaves the current drivers untouched.
        if (requestCode == 300 && resultCode == 300) {

            if (data != null && data.getExtras() != null) {

                Bundle bundle = data.getExtras();
                if (bundle.containsKey("driver")) {
                    if (attachedDrivers != null) {
                        attachedDrivers.clear();
                    }
                    // The returned list replaces attachedDrivers, and then both id lists and the
                    // drivers field text are rebuilt from it.
                    attachedDrivers = bundle.getParcelableArrayList("driver");
                    addIdsFromAttachedDrivers();
                    setDriverName();
                    driversIds.clear();
                    for (int i = 0; i < attachedDrivers.size(); i++) {
                        driversIds.add(attachedDrivers.get(i).get_id());
                    }
                }
            }
        }
        // A category result needs result code 100. With vTypeName Truck, capacity 10 and
        // description Open, the field reads Truck (Max:10.0MT) - Open, because a double prints
        // with a decimal. An empty description drops the suffix, and a null one leaves the text
        // unchanged while vehCatId still updates.
        if(requestCode==100 && resultCode ==100){
            if(data!=null){
                String typeName = data.getExtras().getString("vTypeName");
                String vTypeId = data.getExtras().getString("vTypeId");
                String description = data.getExtras().getString("description");
                double capacity = data.getExtras().getDouble("capacity");
                if(description!=null && !description.equalsIgnoreCase("")){
                    et_veh_category.setText(typeName+" (Max:"+capacity+"MT)"+" - "+description);
                    et_veh_category.setError(null);
                }else if(description!=null && description.equalsIgnoreCase("")){
                    et_veh_category.setText(typeName+" (Max:"+capacity+"MT)");
                    et_veh_category.setError(null);
                }
                et_veh_category.setError(null);
                vehCatId = vTypeId;
            }
        }
    }

    /**
     * Joins first names with commas and no spaces: drivers A and B give A,B.
     */
    private void setDriverName() {
        String seldriverName = "";
        for (int i = 0; i < attachedDrivers.size(); i++) {
            if (i == 0) {
                seldriverName = seldriverName + attachedDrivers.get(i).getFirstName();
            } else {
                seldriverName = seldriverName + "," + attachedDrivers.get(i).getFirstName();
            }
        }
        et_availableDrivers.setText(seldriverName);
    }

    /**
     * Parses the response into a Vehicle and returns it under vehicle with result code 200.
     * setResult has to run before onBackPressed finishes the activity, or the caller would not
     * receive it.
     */
    @Override
    public void addVehicleSuccess(JSONObject responseObject) {
        selectedVehicle = new Gson().fromJson(responseObject.toString(), Vehicle.class);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        if (selectedVehicle != null) {
            bundle.putParcelable("vehicle", selectedVehicle);
        }
        data.putExtras(bundle);
        setResult(200, data);
        PrivateExchange.getmInstance().logCustom("New vehicle added");
        try {
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addVehicleFailure(int id, String message) {
    // Shows the server message in a one-button bottom sheet and logs the failure.
    showErrorMessage(message);
        PrivateExchange.getmInstance().logCustom("Add new vehicle failed due to "+message);
    }

    private void showErrorMessage(String message) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        final View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(sheetView);
        TextView textView =(TextView)sheetView.findViewById(R.id.tvMessage);
        textView.setText(message);
        TextView tvTitle =(TextView)sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText("Add Vehicle");
        Button dialogButton = (Button)sheetView.findViewById(R.id.btnSubmit);
        Button dialogButtonCancel = (Button)sheetView.findViewById(R.id.btnCancel);
        // The cancel button is hidden, so Ok is the only action, and it just dismisses the sheet.
        dialogButtonCancel.setVisibility(View.GONE);
        dialogButton.setText("Ok");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
}
}
