/*
 * Edits a trip's pickup and drop-off stops and hands the edited drop-offs back to the screen that
 * opened it. The pickup and drop-offs arrive as intent extras and are merged into one list,
 * `dropOffsAddress`, with the pickup at index 0. That list backs a drag-to-reorder RecyclerView.
 * Adding or editing a stop opens a bottom sheet that takes an address, an e-way bill and its
 * expiry date, and consignment numbers. The address comes from the address book or the branch
 * list, and each picker's result is written into the shared `addTripLocation` object and the
 * sheet's `et_address` field. From the menu, the user can save, which returns every row after
 * index 0 with result code 2021, or send the stops to route optimization, which reorders the list
 * in place.
 */
package in.garrinix.track_and_trace.multi_drop_trip;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.addressbook.AddressBookSearchActivity;
import in.garrinix.track_and_trace.branch.BranchAddressListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.branch.model.BranchAddress;
import in.garrinix.track_and_trace.helpers.DataHelper;
import in.garrinix.track_and_trace.maps_models.LocationInfo;
import in.garrinix.track_and_trace.models.Address;
import in.garrinix.track_and_trace.multi_drop_trip.adapter.MultiDropOffsAddressAdapter;
import in.garrinix.track_and_trace.multi_drop_trip.helper.RouteOptimizationHelper;
import in.garrinix.track_and_trace.multi_drop_trip.util.ItemMoveCallback;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.PlaceDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for the list adapter's row callbacks, for place-detail lookups and for
 * route-optimization results. All of these callbacks run against the same `dropOffsAddress` list
 * and the same `addTripLocation` field.
 */
public class AddMultiDropOffsActivity extends AppCompatActivity implements View.OnClickListener, MultiDropOffsAddressAdapter.onClick, PlaceDetail.GetPlaceCallback, RouteOptimizationHelper.RouteOptimzeCallback {
    /**
     * Drop-offs read from the "dropOffs" extra. `setUpDropOffs` copies them into
     * `dropOffsAddress`, and after that they are not read again.
     */
    ArrayList<AddTripLocation> addTripLocationsTo;
    /**
     * Pickup read from the "pickup" extra. It is placed at list index 0, and `optimizeRoutes`
     * sends it as the route origin.
     */
    AddTripLocation addTripLocationFrom;

    private RecyclerView dropOffAddressRecyclerView;
    private MultiDropOffsAddressAdapter multiDropOffsAddressAdapter;
    /**
     * Backs the adapter, so every add, remove or reorder here must be followed by an adapter
     * notify call. Index 0 is the pickup row. `saveDropOffs` and the hidden book-now button both
     * drop index 0 before using the list.
     */
    private ArrayList<AddTripLocation> dropOffsAddress = new ArrayList<>();
    Toolbar toolbar;
    TextView addToBookNowTextView, OptimizeRoutesTextView;
    /**
     * Request code for the Places autocomplete screen opened by `gotoGoogle`. `onActivityResult`
     * matches it only when the result is `RESULT_OK`.
     */
    int GOOGLEMAPREQUESTCODE = 100;
    /**
     * Country codes taken from `PrivateExchange`. The value may be null, and `checkCounrtyCode`
     * treats null or empty as "not found".
     */
    ArrayList<String> COUNTRY_LIST;
    /**
     * Set to the tapped row in `onClickItem`. It stays -1 until a row other than the pickup has
     * been tapped.
     */
    private int currentClickedPosition = -1;
    /**
     * Holds row positions by value. `checkCustAddressPositionAndRemove` drops the entry matching a
     * cancelled row.
     */
    ArrayList<Integer> custAddressPositions = new ArrayList<>();
    /**
     * Request code for the address-book screen. `onActivityResult` matches it together with
     * `RESULT_OK`.
     */
    private int requestConstant = 999;
    /**
     * Zero-padded parts of the expiry date chosen in the date picker. They are cleared each time
     * the add/edit sheet opens, so an empty year means no new date was picked in the current
     * sheet.
     */
    String selectedDay = "", selectedMonth = "", selectedYear = "";

    DocNumbersAdapter docNumbersAdapter;
    /**
     * Consignment numbers for the sheet currently open. It is replaced with a new list in every
     * sheet, and its `DocNumbersAdapter` is bound to that same list object.
     */
    ArrayList<String> consignmentNumbersList=new ArrayList<>();
    ProgressDialog progress;
    StorageUtils storageUtils;
    /**
     * `forTemplate` hides the e-way bill fields and is passed on to the list adapter. Both flags
     * are read from intent extras in `initilize`.
     */
    boolean editOrder,  forTemplate;
    /**
     * The stop being added or edited. Address-book, branch and place results write their location
     * into this object. When it was taken from the list, the row itself changes, because
     * `ArrayList.get` returns the stored reference.
     */
    AddTripLocation addTripLocation;
    /**
     * Point at views of the most recently shown bottom sheet. Activity results and the date picker
     * can then fill the open sheet even though they run outside the method that built it.
     */
    TextInputEditText et_address, et_ewb_expiryDate;
    TextView tv_expiryError, tv_addressError;
    String vehicleNumber;
    /**
     * Address-source switches from the trip preferences. With the first switch on, the address
     * field opens the address book. With only the second on, it opens the branch list.
     */
    boolean enable_google_address_search, select_branch_as_destination;

    /**
     * The order matters here. `chkEnabledForms` must set the preference flags before `initilize`,
     * which falls back to enabling search when both flags are off. `bindViews` must create the
     * RecyclerView before `setUpDropOffs` attaches the adapter to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_multi_dropoff);
        chkEnabledForms();
        bindViews();
        initilize();
    }

    /**
     * Sets each flag to true only when an entry whose key matches, ignoring case, has a true
     * boolean value. A matching entry set to false does not stop the scan, so a later duplicate
     * key set to true still wins. A null or empty list leaves both flags false.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesList = PrivateExchange.getPreferencesTrips();
            if (preferencesList.size() > 0) {
                for (int i = 0; i < preferencesList.size(); i++) {
                    Preferences preferences = preferencesList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("enable_google_address_search")) {
                        if (preferences.isValueBoolean() == true) {
                            enable_google_address_search = true;
                            break;
                        }
                    }
                }
                for (int j = 0; j < preferencesList.size(); j++) {
                    Preferences preferences = preferencesList.get(j);
                    if (preferences.getKey().equalsIgnoreCase("select_branch_as_destination")) {
                        if (preferences.isValueBoolean() == true) {
                            select_branch_as_destination = true;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow. The book-now view keeps its click
     * listener but starts hidden.
     */
    private void bindViews() {
        toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle("Add DropOffs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addToBookNowTextView = this.findViewById(R.id.addToBookNowTextView);
        addToBookNowTextView.setOnClickListener(this);

        dropOffAddressRecyclerView = this.findViewById(R.id.dropOffAddressRecyclerView);
        dropOffAddressRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        addToBookNowTextView.setVisibility(View.GONE);
    }

    /**
     * Reads the launch extras. Any key that is absent leaves its field at the default: null for
     * the locations and false for the booleans.
     */
    private void initilize() {
        storageUtils = new StorageUtils(this);
        COUNTRY_LIST = new ArrayList<>();
        // The empty list created just above is replaced by the shared country list, which may be
        // null.
        COUNTRY_LIST = PrivateExchange.getCountryList();

        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            editOrder = false;
            if (bundle.containsKey("pickup")) {
                this.addTripLocationFrom = bundle.getParcelable("pickup");
            }
            if (bundle.containsKey("dropOffs")) {
                this.addTripLocationsTo = bundle.getParcelableArrayList("dropOffs");
            }
            if (bundle.containsKey("forTemplate")) {
                this.forTemplate = bundle.getBoolean("forTemplate");
            }
            if (bundle.containsKey("forEdit")) {
                this.editOrder = bundle.getBoolean("forEdit");
            }
        }

        // Ensures the address field always has a source. With both preferences off, tapping the
        // field opens the address book.
        if (enable_google_address_search == false && select_branch_as_destination == false) {
            enable_google_address_search = true;
        }
        setUpDropOffs();
    }

    private void getData() {
    }

    /**
     * Builds the adapter's list. For example, pickup P and drop-offs [A, B] give [P, A, B].
     * Attaching an `ItemTouchHelper` driven by `ItemMoveCallback` lets the user drag rows to
     * reorder them through the adapter.
     */
    public void setUpDropOffs() {
        if (addTripLocationsTo.size() > 0) {
            dropOffsAddress.addAll(addTripLocationsTo);
        }
        // Index 0 holds the pickup location, the rest are drop-offs
        if (addTripLocationFrom != null) {
            this.dropOffsAddress.add(0, addTripLocationFrom);
        }

        multiDropOffsAddressAdapter = new MultiDropOffsAddressAdapter(this, this, dropOffsAddress, forTemplate);
        ItemTouchHelper.Callback callback = new ItemMoveCallback(multiDropOffsAddressAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(dropOffAddressRecyclerView);
        dropOffAddressRecyclerView.setAdapter(multiDropOffsAddressAdapter);
    }

    /**
     * Ignores positions past the end of the list. After removing the row, it refreshes the adapter
     * and its delivered-locations state, then forgets any saved position equal to the removed
     * index.
     */
    @Override
    public void onCancel(int position) {
        if (dropOffsAddress != null && dropOffsAddress.size() > position) {
            this.dropOffsAddress.remove(position);
            multiDropOffsAddressAdapter.notifyDataSetChanged();
            multiDropOffsAddressAdapter.getDeliveredLocations();
            checkCustAddressPositionAndRemove(position);
        }
    }

    /**
     * Any exception is printed and swallowed, so a failure here never interrupts the removal of
     * the row.
     */
    private void checkCustAddressPositionAndRemove(int position) {
        try {
            if (custAddressPositions != null && custAddressPositions.size() > 0) {
                if (custAddressPositions.contains(position)) {
                    // `indexOf` turns the stored value into its index first.
                    // `ArrayList<Integer>.remove(int)` removes by index, so passing `position`
                    // directly would remove the wrong element.
                    int index = custAddressPositions.indexOf(position);
                    custAddressPositions.remove(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row 0, the pickup, and out-of-range positions do nothing here, so the pickup address cannot
     * be re-picked from this screen. The `stopover` flag is not consulted.
     */
    @Override
    public void onClickItem(int position, boolean stopover) {
        if (position > -1) {
            if (dropOffsAddress.size() > position && position != 0) {
                this.currentClickedPosition = position;
                // the picked address goes to the tapped row
                this.addTripLocation = dropOffsAddress.get(position);
                showSelectAddressDialogue();
            }
        }
    }

    /**
     * Offers two address sources. The "google" row opens the address-book screen and the branch
     * row opens the branch list. Each option closes the sheet before starting the other screen,
     * whose result arrives later in `onActivityResult`.
     */
    private void showSelectAddressDialogue() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(AddMultiDropOffsActivity.this, R.style.DialogStyle);

        View view = getLayoutInflater().inflate(R.layout.select_addresssource_bottomsheet, null);
        bottomSheetDialog.setContentView(view);
        LinearLayout linear_google = view.findViewById(R.id.linear_google);
        LinearLayout linear_branch = view.findViewById(R.id.linear_branch);
        Button btn_cancel = view.findViewById(R.id.btn_cancel);

        linear_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                gotoAddressBook();
            }
        });

        linear_branch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                gotoBranch();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Refuses to open the sheet while any row still has no location info. In that case
     * `checkIfAnyAddressIsEmpty` shows an alert that names the empty way points.
     */
    @Override
    public void onAddItem(int position, boolean edit) {
        boolean isAnyEmpty = checkIfAnyAddressIsEmpty("Adding another");
        if (isAnyEmpty == false) {
            AddTripLocation addTripLocation = new AddTripLocation();
            // An edit passes that row's existing object. Adding starts from a fresh location.
            showAddDropOffAddressDialogue(edit && dropOffsAddress != null && dropOffsAddress.size() > position ? this.dropOffsAddress.get(position) : addTripLocation, edit, position);
        }
    }

    /**
     * Builds the add/edit sheet for one stop. It resets the per-sheet state, pre-fills the fields
     * from `addTripLocationData`, wires the pickers, and on submit validates the input and then
     * inserts the stop or refreshes its row.
     */
    private void showAddDropOffAddressDialogue(AddTripLocation addTripLocationData, boolean edit, int positionData) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(AddMultiDropOffsActivity.this, R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_add_multiaddress, null);
        bottomSheetDialog.setContentView(view);
        TextView Tv_title;
        TextInputLayout til_address = view.findViewById(R.id.til_address);

        final TextInputEditText et_ewb = view.findViewById(R.id.et_ewb);
        TextInputEditText et_consignmentNumber = view.findViewById(R.id.et_consignmentNumber);
        ImageButton btn_addConsignment = view.findViewById(R.id.btn_addConsignment);
        RecyclerView recyclerView_consignments = view.findViewById(R.id.recyclerViewConsignments);

        // From here on, every picker result writes into this object, so an address picked from
        // this sheet lands on the stop being edited.
        this.addTripLocation = addTripLocationData;
        Tv_title = view.findViewById(R.id.tvTitle);

        // Clears any date chosen in an earlier sheet. Without this, submitting a stop whose expiry
        // was not changed would overwrite it with the previous sheet's date.
        selectedDay = "";
        selectedMonth = "";
        selectedYear = "";

        // A fresh list per sheet, so the list handed to a previously saved stop is not changed by
        // this sheet's add and remove actions.
        consignmentNumbersList=new ArrayList<>();
        docNumbersAdapter=new DocNumbersAdapter(AddMultiDropOffsActivity.this, consignmentNumbersList, true);

        if (enable_google_address_search) {
            til_address.setHint("Search Address*");
        } else if (select_branch_as_destination) {
            til_address.setHint("Select Branch Address*");
        }

        et_address = view.findViewById(R.id.et_address);
        TextView Tv_branch_address = view.findViewById(R.id.tv_branchAddress);
        if (select_branch_as_destination) {
            Tv_branch_address.setVisibility(View.VISIBLE);
        } else {
            Tv_branch_address.setVisibility(View.GONE);
        }

        et_ewb_expiryDate = (TextInputEditText) view.findViewById(R.id.et_ewb_expiryDate);
        TextInputLayout tiltle_ewb = view.findViewById(R.id.til_ewb);
        TextInputLayout tiltle_ewb_expiryDate = view.findViewById(R.id.til_ewb_expiryDate);
        Button btn_submit = view.findViewById(R.id.btnSubmit);
        tv_expiryError = view.findViewById(R.id.tv_expiryError);
        tv_addressError = view.findViewById(R.id.tv_addressError);

        // Consignment numbers are laid out in a vertical grid three columns wide.
        recyclerView_consignments.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView_consignments.setAdapter(docNumbersAdapter);
        docNumbersAdapter.notifyDataSetChanged();

        docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
            @Override
            public void onDocNumberRemoved(int position) {

                if (position > -1) {
                    if(consignmentNumbersList!=null && consignmentNumbersList.size()>position){
                        consignmentNumbersList.remove(position);
                        docNumbersAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        btn_addConsignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The input is trimmed, so surrounding spaces neither count as a number nor create
                // a near-duplicate. The duplicate test uses `List.contains`, which is
                // case-sensitive: "AB1" and "ab1" are both accepted.
                String consignmentNumber=et_consignmentNumber.getText().toString().trim();

                if(consignmentNumber.equalsIgnoreCase("") || consignmentNumbersList.contains(consignmentNumber)){
                    if(consignmentNumber.equalsIgnoreCase("")){
                        et_consignmentNumber.setError("Consignment No is required");
                    }
                    if(consignmentNumbersList.contains(consignmentNumber)){
                        et_consignmentNumber.setError("Duplicate Consignment No");
                    }
                }else {
                    consignmentNumbersList.add(consignmentNumber);
                    docNumbersAdapter.notifyDataSetChanged();
                    et_consignmentNumber.setText("");
                }

            }
        });

        // The e-way bill fields are hidden for position 0 and for templates. Hidden fields stay
        // empty, so the e-way bill rules in submit are satisfied without input.
        if (positionData == 0 || forTemplate) {
            tiltle_ewb.setVisibility(View.GONE);
            tiltle_ewb_expiryDate.setVisibility(View.GONE);
        }

        Tv_title.setText("Add Way Point");

        // The title switches to "Edit" only when the stop already has location info. A brand-new
        // stop keeps the "Add" title.
        if (this.addTripLocation != null) {
            if (this.addTripLocation.getLocationInfo() != null) {
                if (this.addTripLocation.getLocationInfo().getName() != null) {
                    et_address.setText(this.addTripLocation.getLocationInfo().getName());
                }
                Tv_title.setText("Edit Way Point");
            }
            String ewb = this.addTripLocation.getEway_bill_number() != null ? this.addTripLocation.getEway_bill_number() : "";
            et_ewb.setText(ewb);
            // If the stored expiry cannot be parsed or formatted, the field shows "--" instead of
            // failing the sheet.
            if (this.addTripLocation.getEway_bill_expiry_date() != null) {
                try {
                    String ewb_expData = DateTimeUtils.getDateString(DateTimeUtils.parseDate(this.addTripLocation.getEway_bill_expiry_date()));
                    et_ewb_expiryDate.setText(ewb_expData);
                } catch (Exception e) {
                    et_ewb_expiryDate.setText("--");
                    e.printStackTrace();
                }
            }

            // Copies the stored numbers into this sheet's list instead of sharing the stop's list.
            // Removing a chip then changes nothing until submit.
            if(this.addTripLocation.getConsignmentNumbers()!=null && this.addTripLocation.getConsignmentNumbers().size()>0){

                consignmentNumbersList.clear();
                consignmentNumbersList.addAll(this.addTripLocation.getConsignmentNumbers());
                docNumbersAdapter.notifyDataSetChanged();
            }
        }

        // The search flag takes priority. When both flags are on, tapping the field opens the
        // address book, and the branch list is reached through the separate branch link.
        et_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enable_google_address_search) {
                    gotoAddressBook();
                } else if (select_branch_as_destination) {
                    gotoBranch();
                }
            }
        });

        Tv_branch_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoBranch();
            }
        });

        // The date picker writes into `et_ewb_expiryDate`, which is the field of this sheet
        // because it was assigned above.
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExpiryDateDatePicker();
            }
        });


        // Runs every check before deciding, so all errors show at once. The rules are: an address
        // is required; an e-way bill, if given, needs at least 12 characters; and bill and expiry
        // must both be filled or both be empty. For example, bill "123" fails on length, and a
        // 12-character bill with no expiry shows the expiry error.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String ewayBill = et_ewb.getText().toString();
                String expiryDate = et_ewb_expiryDate.getText().toString();

                boolean isValid = true;

                if (et_address.getText().toString().equalsIgnoreCase("")) {
                    tv_addressError.setVisibility(View.VISIBLE);
                    isValid = false;
                }

                if (!ewayBill.equalsIgnoreCase("")) {
                    if (ewayBill.length() < 12) {
                        et_ewb.setError("Invalid E-Way Bill");
                        isValid = false;
                    }
                }

                if (!ewayBill.equalsIgnoreCase("") || !expiryDate.equalsIgnoreCase("")) {
                    if (ewayBill.equalsIgnoreCase("")) {
                        et_ewb.setError("E-Way Bill required");
                        isValid = false;
                    }
                    if (expiryDate.equalsIgnoreCase("")) {
                        tv_expiryError.setVisibility(View.VISIBLE);
                        isValid = false;
                    }
                }

                if (isValid) {
                    // The bill number and date are written only when both are filled, which the
                    // checks above guarantee once any one of them is filled.
                    if (!ewayBill.equalsIgnoreCase("") && !expiryDate.equalsIgnoreCase("")) {
                        addTripLocation.setEway_bill_number(ewayBill);
                        // Keep the stored expiry date unless a new one was picked
                        if (!selectedYear.equals("")) {
                            // Picked date plus a fixed UTC time of day
                            String st_ewbexpiryDateData = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                            // `selectedMonth` and `selectedDay` are already zero-padded by the
                            // picker, so the date part always has the yyyy-MM-dd shape.
                            addTripLocation.setEway_bill_expiry_date(st_ewbexpiryDateData);
                        }
                    }

                    // The sheet's list object itself is attached to the stop. Since the next sheet
                    // creates a new list, this attached one is not changed afterwards.
                    if(consignmentNumbersList!=null && consignmentNumbersList.size()>0){
                        addTripLocation.setConsignmentNumbers(consignmentNumbersList);
                    }

                    // For an add, the new object is inserted at `positionData`, which must lie
                    // between 0 and the list size or `ArrayList.add` throws. For an edit, the
                    // object is already in the list and was changed in place, so only that row is
                    // redrawn.
                    if (edit == false) {
                        dropOffsAddress.add(positionData, addTripLocation);
                        multiDropOffsAddressAdapter.notifyDataSetChanged();
                        multiDropOffsAddressAdapter.getDeliveredLocations();
                    } else {
                        multiDropOffsAddressAdapter.notifyItemChanged(positionData);
                    }
                    bottomSheetDialog.dismiss();
                }
            }
        });

        // The sheet cannot be dismissed when it is opened for position 0 on an empty list.
        if (positionData == 0) {
            if (dropOffsAddress.size() == 0) {
                bottomSheetDialog.setCancelable(false);
            }
        }
        bottomSheetDialog.show();
    }

    /**
     * The picker opens on today's date, and `setMinDate` with the current time stops past days
     * from being chosen.
     */
    private void showExpiryDateDatePicker() {
        try {
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DATE);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            Date d = null;
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                            // `DatePicker` months start at 0, so 1 is added. March arrives as 2
                            // and becomes 3.
                            monthOfYear = monthOfYear + 1;

                            selectedDay = String.valueOf(dayOfMonth);
                            selectedMonth = String.valueOf(monthOfYear);
                            // Pads single digits so the stored expiry string keeps two-digit
                            // parts. Day 7 of month 3 becomes "07" and "03".
                            if (selectedMonth.length() == 1) {
                                selectedMonth = "0" + selectedMonth;
                            }
                            if (selectedDay.length() == 1) {
                                selectedDay = "0" + selectedDay;
                            }
                            selectedYear = String.valueOf(year);

                            // This string is built from the unpadded numbers, such as "7-3-"
                            // followed by the year. Parsing with "dd-MM-yyyy" accepts single
                            // digits, and formatting back gives the padded "07-03-" form for
                            // display.
                            String st_date_data = dayOfMonth + "-" + monthOfYear + "-" + year;

                            try {
                                d = formatter.parse(st_date_data);
                                // Picking a date hides the expiry error that a failed submit had
                                // shown.
                                if (et_ewb_expiryDate != null) {
                                    et_ewb_expiryDate.setText(formatter.format(d));
                                    tv_expiryError.setVisibility(View.GONE);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }, year, month, day);

            datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());

            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Scans every row, pickup included, and skips null rows. It lists each row that has no
     * location info. For example, with rows 2 and 4 empty and action "updating", the alert reads
     * "Please fill or remove Way point 2,Way point 4 Before updating". It returns true only when
     * that alert was shown, and false for a null or empty list.
     */
    private boolean checkIfAnyAddressIsEmpty(String action) {
        boolean isEmpty = false;
        StringBuffer buffer = new StringBuffer();
        if (dropOffsAddress != null && dropOffsAddress.size() > 0) {
            for (int i = 0; i < dropOffsAddress.size(); i++) {
                AddTripLocation addTripLocation = dropOffsAddress.get(i);
                if (addTripLocation != null) {
                    if (addTripLocation.getLocationInfo() == null) {
                        if (buffer.length() > 0) {
                            buffer.append(",");
                        }
                        buffer.append("Way point " + i);
                    }
                }
            }
            if (buffer.length() > 0) {

                showAlert("Please fill or remove " + buffer.toString() + " Before " + action, "Error");
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    /**
     * Shows a one-button alert. Failures while building or showing it are printed and ignored.
     */
    private void showAlert(String message, String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddMultiDropOffsActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The branch list must answer with result code 1000, not `RESULT_OK`, for `onActivityResult`
     * to pick up the branch.
     */
    private void gotoBranch() {
        Intent branchIntent = new Intent(this, BranchAddressListActivity.class);
        startActivityForResult(branchIntent, 1000);
    }

    private void gotoAddressBook() {
        Intent intent = new Intent(AddMultiDropOffsActivity.this, AddressBookSearchActivity.class);
        startActivityForResult(intent, requestConstant);
    }

    /**
     * Initializes Places with the map key on first use, then opens the autocomplete overlay
     * limited to the shared country list and the shared place fields. The result comes back
     * through `onActivityResult` with `GOOGLEMAPREQUESTCODE`.
     */
    private void gotoGoogle() {
        try {
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> placeFields = PrivateExchange.fields;

            ArrayList<String> countries = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, placeFields).setCountries(countries).build(this);
            startActivityForResult(intent, GOOGLEMAPREQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes each picker result into `addTripLocation`. A Places result goes through
     * `getPlaceDetails` and `onSuccess`, a branch goes through `setBranchDetails`, and an
     * address-book entry is applied inline. The final adapter refresh runs for every result,
     * including cancelled ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLEMAPREQUESTCODE && resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            getPlaceDetails(place, false);
        } else if (requestCode == 1000 && resultCode == 1000) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("branch")) {
                    Branch branch = bundle.getParcelable("branch");
                    setBranchDetails(branch);
                }
            }
        } else if (requestCode == requestConstant && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("address")) {
                    Address selectedAddress = (Address) bundle.getSerializable("address");
                    if (selectedAddress != null) {
                        // The same conversion is used in `onSuccess`, so both sources fill
                        // `LocationInfo` the same way.
                        LocationInfo locationInfo = DataHelper.formLocationInfoFromAddress(selectedAddress);
                        if (et_address != null) {
                            et_address.setText(locationInfo.getName());
                            tv_addressError.setVisibility(View.GONE);
                        }
                        // If no stop is in progress, a new object is created to receive the
                        // location. That object is not added to the list here.
                        if (addTripLocation == null) {
                            addTripLocation = new AddTripLocation();
                        }
                        addTripLocation.setLocationInfo(locationInfo);
                        // Coordinates are stored longitude first. For example, lat 10.0 and lng
                        // 20.0 are stored as [20.0, 10.0], the order `optimizeRoutes` later sends
                        // as is.
                        LatLng myLatLng = new LatLng(selectedAddress.getLat(), selectedAddress.getLng());
                        ArrayList<Double> geoLocation = new ArrayList<>(2);
                        geoLocation.add(0, myLatLng.longitude);
                        geoLocation.add(1, myLatLng.latitude);
                        addTripLocation.setLocation(geoLocation);
                    }
                }
            }
        }
        // a tapped row shows its new address
        multiDropOffsAddressAdapter.notifyDataSetChanged();
    }

    /**
     * Copies only non-null branch fields. The address name fills the visible field, and the branch
     * name goes to `address_line_1`. A null branch, or a branch without an address, leaves
     * `addTripLocation` unchanged. The branch's coordinate list is stored as given, and the branch
     * id becomes the stop's company id.
     */
    private void setBranchDetails(Branch branch) {
        if (branch != null) {
            LocationInfo locationInfo = new LocationInfo();
            if (branch.getAddress() != null) {
                BranchAddress branchAddress = branch.getAddress();
                if (branchAddress.getCity() != null) {
                    locationInfo.setCity(branchAddress.getCity());
                }
                if (branchAddress.getLine1() != null) {
                    locationInfo.setLine1(branchAddress.getLine1());
                }
                if (branchAddress.getLine2() != null) {
                    locationInfo.setLine2(branchAddress.getLine2());
                }
                if (branchAddress.getName() != null) {
                    locationInfo.setName(branch.getAddress().getName());
                }
                if (branchAddress.getState() != null) {
                    locationInfo.setState(branchAddress.getState());
                }
                if (branch.getName() != null) {
                    locationInfo.setAddress_line_1(branch.getName());
                }
                if (et_address != null) {
                    et_address.setText(locationInfo.getName());
                    tv_addressError.setVisibility(View.GONE);
                }
                if (addTripLocation == null) {
                    addTripLocation = new AddTripLocation();
                }
                addTripLocation.setLocationInfo(locationInfo);
                if (branch.getAddress().getLocation() != null) {
                    ArrayList<Double> geoLocation = branch.getAddress().getLocation();
                    addTripLocation.setLocation(geoLocation);
                }

                if (branch.get_id() != null) {
                    addTripLocation.setCompanyId(branch.get_id());
                }
            }
        }
    }

    /**
     * Chooses request code 100 for a map pick and 200 otherwise, and passes it to `PlaceDetail`,
     * which reports back through `onSuccess` or `onFailure`.
     */
    private void getPlaceDetails(Place place, boolean fromMap) {
        int request = 200;
        if (fromMap) {
            request = 100;
        }
        PlaceDetail placeDetail = new PlaceDetail(this, this, request, place);
        placeDetail.parsePlaceDetail();
    }

    /**
     * Fills the stop the same way as an address-book result, except that the coordinates come from
     * the `Place`, again in [longitude, latitude] order. A null address leaves everything
     * unchanged.
     */
    @Override
    public void onSuccess(int request, Address newAddress, Place place, int size) {

        if (newAddress != null) {
            LocationInfo locationInfo = DataHelper.formLocationInfoFromAddress(newAddress);
            if (et_address != null) {
                et_address.setText(locationInfo.getName());
                tv_addressError.setVisibility(View.GONE);
            }

            if (addTripLocation == null) {
                addTripLocation = new AddTripLocation();
            }
            addTripLocation.setLocationInfo(locationInfo);
            LatLng myLatLng = place.getLatLng();
            ArrayList<Double> geoLocation = new ArrayList<>(2);
            geoLocation.add(0, myLatLng.longitude);
            geoLocation.add(1, myLatLng.latitude);
            addTripLocation.setLocation(geoLocation);
        }
    }

    @Override
    public void onFailure(int request, String message) {

    }

    /**
     * Exact, case-sensitive linear search. It returns false when the list is null or empty.
     */
    private boolean checkCounrtyCode(String countryCode) {
        if (COUNTRY_LIST != null && COUNTRY_LIST.size() > 0) {

            boolean found = false;
            for (int i = 0; i < COUNTRY_LIST.size(); i++) {
                String countyCode = COUNTRY_LIST.get(i);
                if (countyCode.equals(countryCode)) {
                    found = true;
                    break;
                }
            }
            return found;
        } else {
            return false;
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK opens the Places autocomplete, and
     * Cancel closes the dialog and then leaves this screen through `onBackPressed`.
     */
    private void showWarningtoGoMap(int requestCode, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddMultiDropOffsActivity.this);
            builder.setTitle("Warning");


            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gotoGoogle();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    onBackPressed();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a single dialog lazily and reuses it. The message is refreshed on every call, but
     * `show` runs only when the dialog is hidden, so repeated calls never stack dialogs.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setCanceledOnTouchOutside(false);
            }
            if (progress != null) {
                progress.setMessage(getResources().getString(R.string.please_wait));
                if (!progress.isShowing()) {
                    progress.show();
                }
            }
        } catch (IllegalStateException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that is showing. An `IllegalStateException` is logged rather than
     * thrown.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (IllegalStateException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Copies the list, removes the pickup at index 0, and logs how many drop-offs remain. The list
     * itself is not changed.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addToBookNowTextView:
                ArrayList<AddTripLocation> addTripLocations = new ArrayList<>();
                addTripLocations.addAll(dropOffsAddress);
                addTripLocations.remove(0);
                Log.d("TAG", "onClick: size:" + addTripLocations.size());
                break;
        }
    }

    private void gotoCargoTypes() {
    }


    /**
     * The menu is inflated into the toolbar view rather than into the `menu` passed in. Its items
     * are handled by `onOptionsItemSelected`.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar = this.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.edit_dropoff_menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up leaves the screen without a result. Update saves and returns, and optimize starts the
     * asynchronous reordering.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (menuItem.getItemId() == R.id.menu_update) {
            saveDropOffs();
        } else if (menuItem.getItemId() == R.id.menu_optimize) {
            optimizeRoutes();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Nothing is returned while any row lacks location info or the list is empty. Otherwise the
     * rows after index 0 go back under "dropOffs" with result code 2021. For example, [P, A, B]
     * returns [A, B].
     */
    private void saveDropOffs() {
        boolean isAnyEmpty = checkIfAnyAddressIsEmpty("updating");
        if (isAnyEmpty == false) {
            if (dropOffsAddress != null && dropOffsAddress.size() > 0) {
                ArrayList<AddTripLocation> searchAddresses = new ArrayList<>();
                searchAddresses.addAll(dropOffsAddress);
                searchAddresses.remove(0);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("dropOffs", searchAddresses);
                intent.putExtras(bundle);
                setResult(2021, intent);
                onBackPressed();
            }
        }
    }

    @Override
    public void onRowMoved() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showErrorMessage(String message) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tv_title = view.findViewById(R.id.tvTitle);
        TextView tv_message = view.findViewById(R.id.tvMessage);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        tv_title.setText("Error");
        tv_message.setText(message);
        bottomSheetDialog.setCancelable(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    /**
     * Requires at least one row after the pickup. It builds {"origin": ..., "destinations":
     * [...]}, with one destination object per non-null row after index 0. A row with no coordinate
     * list adds an empty object. Coordinates are copied only when exactly two are stored, in the
     * stored [longitude, latitude] order. Any JSON error is printed and no request is sent.
     */
    private void optimizeRoutes() {
        if (dropOffsAddress != null && dropOffsAddress.size() > 1) {
            try {
                JSONObject destination_json;
                JSONArray geo_json;
                JSONArray destinations = new JSONArray();
                JSONObject optimizeJson = new JSONObject();
                for (int i = 1; i < dropOffsAddress.size(); i++) {
                    AddTripLocation destinationAddress = dropOffsAddress.get(i);
                    if (destinationAddress != null) {
                        destination_json = new JSONObject();
                        geo_json = new JSONArray();

                        if (destinationAddress.getLocation() != null) {
                            if (destinationAddress.getLocation().size() == 2) {
                                geo_json.put(0, destinationAddress.getLocation().get(0));
                                geo_json.put(1, destinationAddress.getLocation().get(1));
                                destination_json.put("location", geo_json);
                            }

                            if (destinationAddress.getLocationInfo() != null) {
                                LocationInfo locationInfo_destination = destinationAddress.getLocationInfo();
                                if (locationInfo_destination.getLine1() != null) {
                                    destination_json.put("locality", locationInfo_destination.getLine1());
                                }
                                if (locationInfo_destination.getCity() != null) {
                                    destination_json.put("city", locationInfo_destination.getCity());
                                }
                                if (locationInfo_destination.getState() != null) {
                                    destination_json.put("state", locationInfo_destination.getState());
                                }
                                if (locationInfo_destination.getCountry() != null) {
                                    destination_json.put("country", locationInfo_destination.getCountry());
                                }
                                if (locationInfo_destination.getZipCode() != null) {
                                    destination_json.put("pincode", locationInfo_destination.getZipCode());
                                }
                                if (locationInfo_destination.getAddress_line_1() != null) {
                                    destination_json.put("address_line_1", locationInfo_destination.getAddress_line_1());
                                }
                            }

                            if (destinationAddress.getCompanyId() != null) {
                                destination_json.put("company_id", destinationAddress.getCompanyId());
                            }
                            if (destinationAddress.getEway_bill_number() != null) {
                                destination_json.put("eway_bill_number", destinationAddress.getEway_bill_number());
                            }
                            if (destinationAddress.getEway_bill_expiry_date() != null) {
                                destination_json.put("eway_bill_expiry_date", destinationAddress.getEway_bill_expiry_date());
                            }
                        }
                        destinations.put(destination_json);
                    }
                }

                // The origin comes from the pickup extra, not from list index 0. Unlike the
                // destinations, it carries the location name, and its company id is included only
                // when the pickup also has location info.
                if (addTripLocationFrom != null) {
                    JSONObject origin = new JSONObject();
                    if (addTripLocationFrom.getLocation() != null) {
                        JSONArray optimizeOriginArray = new JSONArray();
                        if (addTripLocationFrom.getLocation().size() == 2) {
                            optimizeOriginArray.put(0, addTripLocationFrom.getLocation().get(0));
                            optimizeOriginArray.put(1, addTripLocationFrom.getLocation().get(1));
                            origin.put("location", optimizeOriginArray);
                        }

                        if (addTripLocationFrom.getLocationInfo() != null) {
                            LocationInfo locationInfo_origin = addTripLocationFrom.getLocationInfo();
                            if (locationInfo_origin.getName() != null) {
                                origin.put("name", locationInfo_origin.getName());
                            }
                            if (locationInfo_origin.getLine1() != null) {
                                origin.put("locality", locationInfo_origin.getLine1());
                            }
                            if (locationInfo_origin.getCity() != null) {
                                origin.put("city", locationInfo_origin.getCity());
                            }
                            if (locationInfo_origin.getState() != null) {
                                origin.put("state", locationInfo_origin.getState());
                            }
                            if (locationInfo_origin.getCountry() != null) {
                                origin.put("country", locationInfo_origin.getCountry());
                            }
                            if (locationInfo_origin.getAddress_line_1() != null) {
                                origin.put("address_line_1", locationInfo_origin.getAddress_line_1());
                            }
                            if (addTripLocationFrom.getCompanyId() != null) {
                                origin.put("company_id", addTripLocationFrom.getCompanyId());
                            }
                            if (locationInfo_origin.getZipCode() != null) {
                                origin.put("pincode", locationInfo_origin.getZipCode());
                            }
                        }
                    }
                    optimizeJson.put("origin", origin);
                }

                optimizeJson.put("destinations", destinations);
                // The helper answers through `onRouteOptimzed` or `onRouteOptimzeFailed` on this
                // activity.
                RouteOptimizationHelper optimizationHelper = new RouteOptimizationHelper(this, this);
                optimizationHelper.optimize(optimizeJson);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null result leaves the list untouched. Otherwise the current row 0 is kept, or the pickup
     * extra if the list is empty, and the returned rows fill positions 1 onwards. For example,
     * with [P, A, B, C] and a result [C, A, B], the list becomes [P, C, A, B].
     */
    @Override
    public void onRouteOptimzed(ArrayList<AddTripLocation> optimizedAddresses) {
        if (optimizedAddresses != null) {
            AddTripLocation firstRow = dropOffsAddress.size() > 0 ? dropOffsAddress.get(0) : addTripLocationFrom;
            dropOffsAddress.clear();
            dropOffsAddress.addAll(optimizedAddresses);
            // The result holds only the rows after index 0. The row that was at index 0 is put
            // back there to keep the list layout.
            if (firstRow != null) {
                dropOffsAddress.add(0, firstRow);
            }
            multiDropOffsAddressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRouteOptimzeFailed(String message) {

    }
}
