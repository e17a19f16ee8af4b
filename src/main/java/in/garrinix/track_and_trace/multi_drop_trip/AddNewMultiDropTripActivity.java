/*
 * Collects a multi-drop trip, or a template, one field at a time. Each TextView opens a picker
 * screen under its own request code, and onActivityResult stores the answer in a field and redraws
 * the matching text. submit then checks those fields and turns them into one JSON body. pickup,
 * dropOffs, drivers and branches are shared by the pickers, fromTemplate and submit, and the list
 * fields are never left null.
 */
package in.garrinix.track_and_trace.multi_drop_trip;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.addressbook.AddressBookSearchActivity;
import in.garrinix.track_and_trace.branch.MultiBranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.templates.TemplateListActivity;
import in.garrinix.track_and_trace.templates.helper.TemplateHelper;
import in.garrinix.track_and_trace.templates.model.Template;
import in.garrinix.track_and_trace.transporter.TransporterListActivity;
import in.garrinix.track_and_trace.transporter.model.Transporter;
import in.garrinix.track_and_trace.tripcategory.TripCategoryListActivity;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;
import in.garrinix.track_and_trace.trips.AvailableDriversListActivity;
import in.garrinix.track_and_trace.trips.CargoCategoriesListActivity;
import in.garrinix.track_and_trace.trips.CustomerListActivity;
import in.garrinix.track_and_trace.trips.SelectDeviceActivity;
import in.garrinix.track_and_trace.trips.helper.AddNewTripHelper;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.trips.model.AttachedDrivers;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new multi-drop trip: pickup, drop-offs (through AddMultiDropOffsActivity), vehicle number and
 * GPS device, drivers, customer, cargo category, transporter, trip category, branch, and optionally
 * a template to start from. It is sent through AddNewTripHelper.addTrip and the list gets result
 * 100. With the "forTemplate" extra the same form makes or (with "template") edits a template
 * instead: name, pickup, drop-offs, cargo category and branch, sent through TemplateHelper.
 */
public class AddNewMultiDropTripActivity extends AppCompatActivity implements View.OnClickListener,
        AddNewTripHelper.AddTripPhoneTrackingCallBack, TemplateHelper.TemplateCallBack {

    /**
     * Request codes for the pickers. onActivityResult also checks each picker's result code, which
     * must equal the value that picker screen sets; a change to the code on either side makes the
     * answer be ignored.
     */
    private static final int PICKUP = 999, DROP_OFFS = 2021, DEVICE = 200, DRIVERS = 300, CUSTOMER = 1990,
            CARGO = 100, TRANSPORTER = 1, CATEGORY = 2, BRANCH = 1000, TEMPLATE = 400;

    TextView tv_template, tv_pickup, tv_dropOffs, tv_device, tv_drivers, tv_customer, tv_cargo, tv_transporter,
            tv_tripCategory, tv_branch;
    EditText et_templateName, et_vehicleNumber;
    CheckBox cb_optimize;
    /**
     * Read once in onCreate. It decides the title, which fields show, which checks submit runs and
     * which helper receives the body.
     */
    boolean forTemplate;
    /**
     * The template most recently applied by fromTemplate. In template mode a non-null _id makes
     * submit update it; in trip mode its _id is sent as template_id.
     */
    Template template;
    /**
     * Null until a picked address, a device position or a template sets it; both submit and the
     * drop-offs picker refuse to go on without it.
     */
    AddTripLocation pickup;
    /**
     * Like drivers and branches, never null: every reassignment falls back to an empty list, so
     * loops and isEmpty checks need no guard.
     */
    ArrayList<AddTripLocation> dropOffs = new ArrayList<>();
    ArrayList<AttachedDrivers> drivers = new ArrayList<>();
    /**
     * A null value means "not chosen"; putOpt then leaves its key out of the body.
     */
    String deviceId, customerId, cargoId;
    /**
     * Kept whole for its display name; only its _id goes into the body.
     */
    Transporter transporter;
    TripCategory tripCategory;
    ArrayList<Branch> branches = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_multidrop_trip);
        // Must be read before the title and the visibility switches below, because they depend on
        // it.
        forTemplate = getIntent().getBooleanExtra("forTemplate", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(forTemplate ? R.string.new_template : R.string.new_trip);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_templateName = findViewById(R.id.et_templateName);
        et_vehicleNumber = findViewById(R.id.et_vehicleNumber);
        cb_optimize = findViewById(R.id.cb_optimize);
        tv_template = bind(R.id.tv_template);
        tv_pickup = bind(R.id.tv_pickup);
        tv_dropOffs = bind(R.id.tv_dropOffs);
        tv_device = bind(R.id.tv_device);
        tv_drivers = bind(R.id.tv_drivers);
        tv_customer = bind(R.id.tv_customer);
        tv_cargo = bind(R.id.tv_cargo);
        tv_transporter = bind(R.id.tv_transporter);
        tv_tripCategory = bind(R.id.tv_tripCategory);
        tv_branch = bind(R.id.tv_branch);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        // a template holds only the route, the cargo category and the branch
        findViewById(R.id.linear_tripOnly).setVisibility(forTemplate ? View.GONE : View.VISIBLE);
        findViewById(R.id.til_templateName).setVisibility(forTemplate ? View.VISIBLE : View.GONE);
        // In template mode the template picker is hidden, so fromTemplate can then run only from
        // the template extra.
        tv_template.setVisibility(forTemplate ? View.GONE : View.VISIBLE);
        if (getIntent().hasExtra("template")) {
            // Prefills the form. In trip mode this starts a trip from the template; in template
            // mode it is the template being edited, and its _id makes submit update it.
            fromTemplate(getIntent().getParcelableExtra("template"));
            if (forTemplate) toolbar.setTitle(R.string.edit_template);
        }
    }

    /**
     * Finds a TextView and routes its clicks to this activity, so each picker field works as its
     * own button and every click meets in onClick.
     */
    private TextView bind(int id) {
        TextView view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_template) {
            // The chosen template comes back under TEMPLATE and is applied by fromTemplate.
            open(TemplateListActivity.class, TEMPLATE, new Intent().putExtra("fromSelection", true));
        } else if (id == R.id.tv_pickup) {
            open(AddressBookSearchActivity.class, PICKUP, new Intent());
        } else if (id == R.id.tv_dropOffs) {
            // The drop-off screen is given the pickup, so without one this click only marks the
            // pickup field with an error.
            if (pickup == null) {
                tv_pickup.setError(getString(R.string.pickup_required));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("pickup", pickup);
            intent.putParcelableArrayListExtra("dropOffs", dropOffs);
            intent.putExtra("forTemplate", forTemplate);
            // The current list is passed so that screen starts from it; forEdit is true once
            // drop-offs exist.
            intent.putExtra("forEdit", !dropOffs.isEmpty());
            open(AddMultiDropOffsActivity.class, DROP_OFFS, intent);
        } else if (id == R.id.tv_device) {
            open(SelectDeviceActivity.class, DEVICE, new Intent());
        } else if (id == R.id.tv_drivers) {
            // Passes the ids of the drivers already chosen; the picker's answer replaces the whole
            // list rather than adding to it.
            ArrayList<String> ids = new ArrayList<>();
            for (AttachedDrivers driver : drivers) ids.add(driver.get_id());
            open(AvailableDriversListActivity.class, DRIVERS, new Intent().putStringArrayListExtra("selectedIdS", ids)
                    .putExtra("withoutVehicle", true));
        } else if (id == R.id.tv_customer) {
            open(CustomerListActivity.class, CUSTOMER, new Intent());
        } else if (id == R.id.tv_cargo) {
            open(CargoCategoriesListActivity.class, CARGO, new Intent());
        } else if (id == R.id.tv_transporter) {
            open(TransporterListActivity.class, TRANSPORTER, new Intent());
        } else if (id == R.id.tv_tripCategory) {
            open(TripCategoryListActivity.class, CATEGORY, new Intent());
        } else if (id == R.id.tv_branch) {
            // Sends the current branches so the picker can start from them; its answer replaces
            // them through showBranches.
            open(MultiBranchListActivity.class, BRANCH, new Intent().putParcelableArrayListExtra("branches", branches).putExtra("isClient", true));
        } else if (id == R.id.btn_submit) {
            submit();
        }
    }

    /**
     * Turns the extras intent into the launch intent by setting its target class, then starts it
     * for a result under the given request code.
     */
    private void open(Class<?> screen, int request, Intent extras) {
        startActivityForResult(extras.setClass(this, screen), request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker left without an answer may return no intent, and then nothing changes.
        if (data == null) return;
        // Each branch needs both the request code and that picker's own result code; any other
        // pair is ignored.
        if (requestCode == PICKUP && resultCode == RESULT_OK && data.hasExtra("address")) {
            Address address = (Address) data.getSerializableExtra("address");
            pickup = new AddTripLocation();
            pickup.setLocationInfo(DataHelper.formLocationInfoFromAddress(address));
            // Stored as [lng, lat], so an address at lat 12.5, lng 77.5 becomes [77.5, 12.5].
            pickup.setLocation(lngLat(address.getLng(), address.getLat()));
            showRoute();
        } else if (requestCode == DROP_OFFS && resultCode == 2021) {
            ArrayList<AddTripLocation> given = data.getParcelableArrayListExtra("dropOffs");
            // Replaces the whole list; a missing extra empties it.
            dropOffs = given != null ? given : new ArrayList<>();
            showRoute();
        } else if (requestCode == DEVICE && resultCode == 200) {
            deviceId = data.getStringExtra("id");
            tv_device.setText(data.getStringExtra("name"));
            // The device name becomes the vehicle number only when none has been typed, so a typed
            // number is never overwritten.
            if (et_vehicleNumber.getText().toString().trim().isEmpty()) et_vehicleNumber.setText(data.getStringExtra("name"));
            LatLng at = data.getParcelableExtra("latlng");
            // A pickup chosen before the device is kept; the device position is used only when
            // there is none and the picker sent latlng.
            if (pickup == null && at != null) {
                // the device's place is the pickup until another one is chosen
                LocationInfo info = new LocationInfo();
                info.setName(data.getStringExtra("locName"));
                pickup = new AddTripLocation();
                pickup.setLocationInfo(info);
                pickup.setLocation(lngLat(at.longitude, at.latitude));
                showRoute();
            }
        } else if (requestCode == DRIVERS && resultCode == 300) {
            ArrayList<AttachedDrivers> picked = data.getParcelableArrayListExtra("driver");
            drivers = picked != null ? picked : new ArrayList<>();
            StringBuilder names = new StringBuilder();
            // Joins names with a comma, so drivers A and B show as "A, B", and an empty list
            // clears the text.
            for (AttachedDrivers driver : drivers) names.append(names.length() > 0 ? ", " : "").append(driver.getName());
            tv_drivers.setText(names);
        } else if (requestCode == CUSTOMER && resultCode == 1990) {
            customerId = data.getStringExtra("id");
            tv_customer.setText(data.getStringExtra("name"));
        } else if (requestCode == CARGO && resultCode == 100) {
            cargoId = data.getStringExtra("cargoId");
            tv_cargo.setText(data.getStringExtra("cargoName"));
        } else if (requestCode == TRANSPORTER && resultCode == 1) {
            transporter = data.getParcelableExtra("transporter");
            tv_transporter.setText(transporter.getName());
        } else if (requestCode == CATEGORY && resultCode == 2) {
            tripCategory = data.getParcelableExtra("tripCategory");
            tv_tripCategory.setText(tripCategory.getName());
        } else if (requestCode == BRANCH && resultCode == 400) {
            // Branch answers arrive with result 400; a null list clears the branches.
            showBranches(data.getParcelableArrayListExtra("branches"));
        } else if (requestCode == TEMPLATE && resultCode == 400) {
            // Template answers also use result 400; only the request code tells them apart from
            // branch answers.
            fromTemplate(data.getParcelableExtra("template"));
        }
    }

    /**
     * Builds the [longitude, latitude] order the backend's location arrays use, so callers pass
     * longitude first: lngLat(77.5, 12.5) gives [77.5, 12.5].
     */
    private static ArrayList<Double> lngLat(double lng, double lat) {
        ArrayList<Double> location = new ArrayList<>(2);
        location.add(lng);
        location.add(lat);
        return location;
    }

    /** Fills the route, cargo category and branch from a template. */
    private void fromTemplate(Template picked) {
        // A missing template leaves the form unchanged.
        if (picked == null) return;
        template = picked;
        tv_template.setText(picked.getName());
        et_templateName.setText(picked.getName());
        // Replaces rather than merges: a template without an origin clears a pickup chosen
        // earlier, and the drop-offs are rebuilt from its destinations alone.
        pickup = picked.getFrom() != null ? stop(picked.getFrom()) : null;
        dropOffs = new ArrayList<>();
        if (picked.getDestinations() != null) for (TripLocationIds d : picked.getDestinations()) dropOffs.add(stop(d));
        // Cargo and branches are overwritten only when the template has them, so earlier picks
        // survive a template that lacks them.
        if (picked.getCargoCategoryId() != null) {
            cargoId = picked.getCargoCategoryId().get_id();
            tv_cargo.setText(picked.getCargoCategoryId().getName());
        }
        if (picked.getBranches() != null && !picked.getBranches().isEmpty()) showBranches(picked.getBranches());
        showRoute();
    }

    /**
     * Stores the list and shows the branch names joined with a comma; a null list becomes an empty
     * one, which keeps branches non-null for submit.
     */
    private void showBranches(ArrayList<Branch> picked) {
        branches = picked != null ? picked : new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (Branch branch : branches) names.append(names.length() > 0 ? ", " : "").append(branch.getName());
        tv_branch.setText(names);
    }

    /**
     * Converts a template's stored stop into the form's AddTripLocation, so template stops and
     * picked stops both go through stopJson. The name prefers the formatted address.
     * address_line_1 is copied into both address_line_1 and line1, and pincode becomes zipCode.
     */
    private static AddTripLocation stop(TripLocationIds from) {
        LocationInfo info = new LocationInfo();
        info.setName(from.getFormatted_address() != null ? from.getFormatted_address() : from.getName());
        info.setAddress_line_1(from.getAddress_line_1());
        info.setLine1(from.getAddress_line_1());
        info.setCity(from.getCity());
        info.setState(from.getState());
        info.setCountry(from.getCountry());
        info.setZipCode(from.getPincode());
        AddTripLocation stop = new AddTripLocation();
        stop.setLocationInfo(info);
        stop.setLocation(from.getLocation());
        stop.setCompanyId(from.getCompanyId());
        stop.setEway_bill_number(from.getEwayBillNumber());
        stop.setEway_bill_expiry_date(from.getEway_bill_expiry_date());
        return stop;
    }

    /**
     * Redraws the pickup and drop-off text from the fields after any change to them. A stop
     * without location info is skipped, and two named stops X and Y show on two lines.
     */
    private void showRoute() {
        // Any pickup change clears its error, even a change to no pickup, because submit marks it
        // again if it is still missing.
        tv_pickup.setError(null);
        tv_pickup.setText(pickup != null && pickup.getLocationInfo() != null ? pickup.getLocationInfo().getName() : "");
        StringBuilder stops = new StringBuilder();
        for (AddTripLocation d : dropOffs) {
            if (d.getLocationInfo() != null) stops.append(stops.length() > 0 ? "\n" : "").append(d.getLocationInfo().getName());
        }
        tv_dropOffs.setText(stops);
        // The drop-off error is cleared only when stops exist, so a list that has been emptied
        // keeps its mark.
        if (!dropOffs.isEmpty()) tv_dropOffs.setError(null);
    }

    /** A stop as the backend takes it: [lng, lat] and the address parts. */
    private static JSONObject stopJson(AddTripLocation stop) throws JSONException {
        JSONObject json = new JSONObject();
        if (stop.getLocation() != null) json.put("location", new JSONArray(stop.getLocation()));
        LocationInfo info = stop.getLocationInfo();
        if (info != null) {
            json.putOpt("name", info.getName()).putOpt("formatted_address", info.getName())
                    .putOpt("address_line_1", info.getAddress_line_1() != null ? info.getAddress_line_1() : info.getLine1())
                    .putOpt("locality", info.getLine1()).putOpt("city", info.getCity()).putOpt("state", info.getState())
                    .putOpt("country", info.getCountry()).putOpt("pincode", info.getZipCode());
        }
        json.putOpt("company_id", stop.getCompanyId()).putOpt("eway_bill_number", stop.getEway_bill_number())
                .putOpt("eway_bill_expiry_date", stop.getEway_bill_expiry_date());
        if (stop.getConsignmentNumbers() != null) json.put("consignment_numbers", new JSONArray(stop.getConsignmentNumbers()));
        return json;
    }

    /** Checks the form and sends the trip, or the template. */
    private void submit() {
        // Every check runs before returning, so all missing fields are marked at once instead of
        // one per press.
        boolean valid = true;
        if (pickup == null) {
            tv_pickup.setError(getString(R.string.pickup_required));
            valid = false;
        }
        if (dropOffs.isEmpty()) {
            tv_dropOffs.setError(getString(R.string.drop_off_required));
            valid = false;
        }
        String name = et_templateName.getText().toString().trim();
        String number = et_vehicleNumber.getText().toString().trim();
        if (forTemplate && name.isEmpty()) {
            et_templateName.setError(getString(R.string.template_name_required));
            valid = false;
        }
        if (!forTemplate && number.isEmpty()) {
            et_vehicleNumber.setError(getString(R.string.vehicle_number_required));
            valid = false;
        }
        // A trip needs a vehicle number and either a GPS device or at least one driver; a template
        // needs only its name and the route.
        if (!forTemplate && deviceId == null && drivers.isEmpty()) {
            tv_drivers.setError(getString(R.string.device_or_driver_required));
            valid = false;
        }
        if (!valid) return;
        try {
            JSONArray destinations = new JSONArray();
            for (AddTripLocation d : dropOffs) destinations.put(stopJson(d));
            // origin, destinations, cargo category and branches are shared by trips and templates;
            // the trip-only keys are added after the template branch has returned.
            JSONObject body = new JSONObject().put("origin", stopJson(pickup)).put("destinations", destinations);
            body.putOpt("cargo_category_id", cargoId);
            JSONArray branchIds = new JSONArray();
            for (Branch branch : branches) branchIds.put(branch.get_id());
            // When no branches are chosen, branches is left out rather than sent empty.
            if (!branches.isEmpty()) body.put("branches", branchIds);
            if (forTemplate) {
                body.put("name", name);
                TemplateHelper helper = new TemplateHelper(this, this, 0);
                // An applied template that has an _id is updated; otherwise a new template is
                // created.
                if (template != null && template.get_id() != null) helper.updateTemplate(template.get_id(), body);
                else helper.addTemplate(body);
                return;
            }
            JSONArray driverIds = new JSONArray();
            for (AttachedDrivers driver : drivers) driverIds.put(driver.get_id());
            // drivers is always sent, as an empty array when none are chosen. Device, customer,
            // transporter, trip category and template are left out when unset.
            body.put("optimize", cb_optimize.isChecked()).put("registration_permit_number", number)
                    .putOpt("device_id", deviceId).put("drivers", driverIds).putOpt("customer_id", customerId)
                    .putOpt("transporter_id", transporter != null ? transporter.get_id() : null)
                    .putOpt("trip_category_id", tripCategory != null ? tripCategory.get_id() : null)
                    .putOpt("template_id", template != null ? template.get_id() : null);
            new AddNewTripHelper(this, this).addTrip(body);
        } catch (JSONException e) {
            // A JSON error only prints its trace; nothing is sent and the form stays open.
            e.printStackTrace();
        }
    }

    /**
     * Only the success callbacks reach this, so after a failure the form keeps its entries for
     * another try.
     */
    private void done() {
        setResult(100);
        finish();
    }

    @Override
    public void onAddTripPhoneTrackingSuccess() {
        done();
    }

    /** The trip was made with its drop-offs in the server's order. */
    @Override
    public void onOptimizeRequest(JSONArray destination, boolean isOptimize) {
        // destination and isOptimize are not read; the screen closes with result 100, just as on a
        // plain success.
        done();
    }

    @Override
    public void onAddTripPhoneTrackingFailed(int errorCode, String errorMessage) {
        // Hands the code and message to NetworkErrorHandler; the screen stays open.
        NetworkErrorHandler.handleErrorMessage(errorCode, errorMessage, this);
    }

    @Override
    public void onAddTemplateSuccess() {
        done();
    }

    @Override
    public void onAddTemplateFailed(int httpCode, String message) {
        NetworkErrorHandler.handleErrorMessage(httpCode, message, this);
    }

    @Override
    public void onUpdateTemplateSuccess() {
        done();
    }

    @Override
    public void onUpdateTemplateFailed(int httpCode, String message) {
        NetworkErrorHandler.handleErrorMessage(httpCode, message, this);
    }

    /**
     * This screen only adds and updates templates, so list and delete results need no handling.
     */
    @Override
    public void onTemplateListSuccess() {
    }

    @Override
    public void onTemplateListFailed(int httpCode, String message) {
    }

    @Override
    public void onDeleteTemplateSuccess() {
    }

    @Override
    public void onDeleteTemplateFailed(int httpCode, String message) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen like back. No result is set, so the caller gets the default
        // cancelled result and nothing is sent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
