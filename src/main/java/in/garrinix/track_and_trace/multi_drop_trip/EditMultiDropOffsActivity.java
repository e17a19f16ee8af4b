/*
 * Lets the user edit the stops of an existing trip. The list passed in the dropOffs extra is shown
 * in a drag-to-reorder list; its entry at index 0 is the origin and every later entry is a
 * destination. Tapping or adding a row opens bottom sheets. In them an address is picked from the
 * address book, a branch list or Places autocomplete, and e-way bill and consignment numbers are
 * entered; each pick is written into the shared addTripLocation entry. Saving checks that each
 * entry has a two-value location, builds an origin-plus-destinations JSON body and sends it
 * through EditWayPointsHelper for tripId. onOptimizeRequest can then resend that same body with
 * reordered destinations.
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
import android.widget.RelativeLayout;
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
import in.garrinix.track_and_trace.multi_drop_trip.adapter.EditMultiDropOffsAddressAdapter;
import in.garrinix.track_and_trace.multi_drop_trip.helper.EditWayPointsHelper;
import in.garrinix.track_and_trace.multi_drop_trip.helper.RouteOptimizationHelper;
import in.garrinix.track_and_trace.multi_drop_trip.util.ItemMoveCallbackEMD;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.model.AddTripLocation;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.PlaceDetail;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, row callback for the adapter, place-detail callback,
 * route-optimize callback and edit-waypoints callback. So every asynchronous result lands on the
 * shared fields below.
 */
public class EditMultiDropOffsActivity extends AppCompatActivity implements View.OnClickListener, EditMultiDropOffsAddressAdapter.onClick, PlaceDetail.GetPlaceCallback, RouteOptimizationHelper.RouteOptimzeCallback, EditWayPointsHelper.EditWayPointsCallBack {
    private static final String TAG = "EditMultiDropOffsActivi";
    /**
     * Request code for the Places autocomplete screen started by gotoGoogle; a RESULT_OK result is
     * resolved through PlaceDetail with callback code 200.
     */
    int GOOGLEMAPREQUESTCODE = 100;
    TextView tv_tripId, tv_vehNo;
    /**
     * Both point at views inside the most recently opened add/edit sheet and stay null until that
     * sheet is first shown, which is why address results check et_address before writing to it.
     */
    TextInputEditText et_address, et_ewb_expiryDate;
    /**
     * The entry that address results are written into. It is a row of dropOffsAddress when a row
     * is tapped or edited, so changes land on the list directly, or a fresh object while a new way
     * point is being added.
     */
    TripLocationIds addTripLocation;
    private EditMultiDropOffsAddressAdapter multiDropOffsAddressAdapter;
    private RecyclerView dropOffAddressRecyclerView;
    /**
     * Working copy of the stops shown by the adapter. Index 0 is sent as the origin and each later
     * index as a destination, so its order is the route order.
     */
    private ArrayList<TripLocationIds> dropOffsAddress = new ArrayList<>();
    private int currentClickedPosition = -1;
    TextView addToBookNowTextView, OptimizeRoutesTextView;
    RelativeLayout relativeTripDetails;
    ArrayList<TripLocationIds> addTripLocationsTo;
    /**
     * Holds row positions; onCancel drops a deleted row's position from it.
     */
    ArrayList<Integer> custAddressPositions = new ArrayList<>();
    /**
     * Passed to the adapter when it is built; initilize sets it to false whenever the intent has
     * extras.
     */
    boolean editOrder;
    StorageUtils storageUtils;
    String vehicleNumber, displayId;
    Toolbar toolbar;
    /**
     * Read from the trip preferences in chkEnabledForms. initilize turns
     * enable_google_address_search on when neither source flag is set, so at least one address
     * source is offered.
     */
    boolean enable_google_address_search, select_branch_as_destination, forTemplate;
    ArrayList<String> COUNTRY_LIST;
    TextView tv_expiryError, tv_addressError;
    /**
     * Request code for AddressBookSearchActivity, whose result carries an Address under the
     * address extra.
     */
    private int requestConstant = 999;
    ProgressDialog progress;
    /**
     * Zero-padded parts of the chosen e-way bill expiry. Submit builds the stored date from these,
     * not from the text shown in et_ewb_expiryDate, and they are reset to empty each time the
     * add/edit sheet opens.
     */
    String selectedDay = "";
    String selectedMonth = "";
    String selectedYear = "";
    DocNumbersAdapter docNumbersAdapter;
    /**
     * Scratch copy of the open sheet's consignment numbers. It replaces the entry's list only on
     * submit, so leaving the sheet without submitting keeps the entry's numbers as they were.
     */
    ArrayList<String> consignmentNumbersList = new ArrayList<>();
    /**
     * Last request body built by updateDropOffs; the optimize dialog edits this object and resends
     * it.
     */
    JSONObject jsonObjectAddTrip = new JSONObject();
    String tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_multi_dropoff);
        // Preferences are read before initilize because it defaults the address-source flags from
        // them. bindViews must also run first, since initilize writes into tv_vehNo and tv_tripId.
        chkEnabledForms();
        bindViews();
        initilize();
    }

    /**
     * Each loop stops at the first entry whose key matches ignoring case and whose value is true.
     * An entry with the key but a false value is passed over, so a later true duplicate still sets
     * the flag; with no such entry the flag stays false.
     */
    private void chkEnabledForms() {
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTrips();
            if (preferencesArrayList.size() > 0) {
                for (int j = 0; j < preferencesArrayList.size(); j++) {
                    Preferences preferences = preferencesArrayList.get(j);
                    if (preferences.getKey().equalsIgnoreCase("enable_google_address_search") && preferences.isValueBoolean()) {
                        enable_google_address_search = true;
                        break;
                    }

                }

                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preferences = preferencesArrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("select_branch_as_destination") && preferences.isValueBoolean()) {
                        select_branch_as_destination = true;
                        break;
                    }
                }
            }
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Edit WayPoints");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar's bar only after setSupportActionBar above; the
        // up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addToBookNowTextView = findViewById(R.id.addToBookNowTextView);
        addToBookNowTextView.setOnClickListener(this);
        addToBookNowTextView.setVisibility(View.GONE);
        dropOffAddressRecyclerView = findViewById(R.id.dropOffAddressRecyclerView);
        dropOffAddressRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        relativeTripDetails = findViewById(R.id.relativeTripDetails);
        relativeTripDetails.setVisibility(View.VISIBLE);
        tv_tripId = findViewById(R.id.tv_tripId);
        tv_vehNo = findViewById(R.id.tv_vehNo);
    }

    /**
     * Reads the trip from the launching intent: the dropOffs list, the vehicle number and display
     * id (both shown, with -- when absent) and the trip id later used when saving.
     */
    private void initilize() {
        storageUtils = new StorageUtils(this);
        COUNTRY_LIST = new ArrayList<>();
        // The empty list made above is replaced at once by the shared country list;
        // checkCounrtyCode treats a null or empty list as no match.
        COUNTRY_LIST = PrivateExchange.getCountryList();
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            editOrder = false;

            if (extras.containsKey("dropOffs")) {
                // setUpDropOffs reads this list directly, so callers are expected to pass the
                // dropOffs extra.
                addTripLocationsTo = extras.getParcelableArrayList("dropOffs");
            }
            if (extras.containsKey("vehNo")) {
                vehicleNumber = extras.getString("vehNo");
            }
            if (extras.containsKey("tripId")) {
                tripId = extras.getString("tripId");
            }
            if (extras.containsKey("displayId")) {
                displayId = extras.getString("displayId");
            }
        }
        // With neither source preference on, the address field falls back to the address book
        // path, so tapping it always opens a picker.
        if (!enable_google_address_search && !select_branch_as_destination)
            enable_google_address_search = true;

        if (vehicleNumber != null) {
            // Only the displayed text is reformatted; vehicleNumber keeps the raw value.
            String vehNo = ValidationUtils.getRegistrationFormat(vehicleNumber);
            tv_vehNo.setText(vehNo);
        } else
            tv_vehNo.setText("--");

        if (displayId != null)
            tv_tripId.setText(displayId);
        else
            tv_tripId.setText("--");

        setUpDropOffs();
    }

    /**
     * Copies the incoming stops into dropOffsAddress, then builds the adapter and a drag helper
     * over that same list, so drag moves reorder the list that is later saved. With an empty
     * incoming list no adapter is attached.
     */
    public void setUpDropOffs() {
        if (addTripLocationsTo.size() > 0) {
            dropOffsAddress.addAll(addTripLocationsTo);
            multiDropOffsAddressAdapter = new EditMultiDropOffsAddressAdapter(this, this, dropOffsAddress, editOrder);
            // The move callback gets the adapter, so drag gestures from the touch helper are
            // handed to it.
            ItemMoveCallbackEMD itemMoveCallback = new ItemMoveCallbackEMD(multiDropOffsAddressAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(itemMoveCallback);
            touchHelper.attachToRecyclerView(dropOffAddressRecyclerView);
            dropOffAddressRecyclerView.setAdapter(multiDropOffsAddressAdapter);
            multiDropOffsAddressAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCancel(int position) {
        // Deletes the row at position; a position at or past the end of the list is ignored.
        // Position 0, the origin, is not excluded here, unlike in onClickItem.
        if (dropOffsAddress != null && dropOffsAddress.size() > position) {
            dropOffsAddress.remove(position);
            multiDropOffsAddressAdapter.notifyDataSetChanged();
            multiDropOffsAddressAdapter.getDeliveredLocations();
            checkCustAddressPositionAndRemove(position);
        }
    }

    /**
     * indexOf finds where the value sits and remove(int) drops that index, so the Integer value
     * itself is removed rather than whatever element sits at that position. Any exception is
     * printed and swallowed.
     */
    private void checkCustAddressPositionAndRemove(int position) {
        try {
            if (custAddressPositions != null && custAddressPositions.size() > 0 && custAddressPositions.contains(position)) {
                int indexOfPos = custAddressPositions.indexOf(position);
                custAddressPositions.remove(indexOfPos);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickItem(int pos, boolean isAddressEdit) {
        // Index 0 is the origin, so tapping it does nothing. Other in-range taps remember the row
        // and open the source chooser.
        if (pos > -1 && dropOffsAddress.size() > pos && pos != 0) {
            currentClickedPosition = pos;
            // the picked address goes to the tapped row
            this.addTripLocation = dropOffsAddress.get(pos);
            showSelectAddressDialogue();
        }


    }

    /**
     * The chooser's google option opens the address book, not Places autocomplete, and the branch
     * option opens the branch list. Both results come back in onActivityResult and are written
     * into addTripLocation.
     */
    private void showSelectAddressDialogue() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.select_addresssource_bottomsheet, null);
        bottomSheetDialog.setContentView(view);
        LinearLayout googleLinearLayout = view.findViewById(R.id.linear_google);
        LinearLayout branchLinearLayout = view.findViewById(R.id.linear_branch);
        Button cancelButton = view.findViewById(R.id.btn_cancel);

        googleLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                gotoAddressBook();
            }
        });

        branchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                gotoBranch();

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();


    }

    /**
     * Request code 1000 is matched in onActivityResult only together with result code 1000, not
     * RESULT_OK.
     */
    private void gotoBranch() {
        startActivityForResult(new Intent(this, BranchAddressListActivity.class), 1000);
    }

    @Override
    public void onAddItem(int pos, boolean isAddressEdit) {

        if (checkIfAnyAddressIsEmpty("Adding another")) {
            return;
        }
        TripLocationIds addTripLocation = new TripLocationIds();
        showAddDropOffAddressDialogue((dropOffsAddress != null && dropOffsAddress.size() > pos) ? dropOffsAddress.get(pos) : addTripLocation, isAddressEdit, pos);
    }

    /**
     * Rebinds the shared fields (addTripLocation, et_address, et_ewb_expiryDate, the error views
     * and the consignment list) to one entry, so address results that arrive while the sheet is
     * open land on that entry. Submit validates the inputs, writes the e-way bill and consignment
     * data, then inserts the entry or redraws its row.
     */
    private void showAddDropOffAddressDialogue(TripLocationIds addTripLocation, boolean isAddressEdit, int addPositipn) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        View view = getLayoutInflater().inflate(R.layout.bottomsheet_add_multiaddress, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        // Address results from onActivityResult and onSuccess write into this field, so it must
        // point at the sheet's entry before any picker can be opened.
        this.addTripLocation = addTripLocation;
        // Cleared so a date picked for an earlier entry can't carry over. They are filled again
        // below from this entry's saved expiry, or later by the date picker.
        selectedDay = "";
        selectedMonth = "";
        selectedYear = "";
        // A separate list keeps edits made in the sheet away from the entry's own list until
        // submit.
        consignmentNumbersList = new ArrayList<>();
        if (addTripLocation.getConsignment_numbers() != null)
            consignmentNumbersList.addAll(addTripLocation.getConsignment_numbers());
        docNumbersAdapter = new DocNumbersAdapter(this, consignmentNumbersList, true);

        //Drop Location Address
        TextInputLayout til_address = view.findViewById(R.id.til_address);
        // The hint follows the same priority as the address click handler below: address book
        // search first, branch list second.
        if (enable_google_address_search) {
            til_address.setHint("Search Address*");
        } else if (select_branch_as_destination) {
            til_address.setHint("Select Branch Address*");
        }
        et_address = (TextInputEditText) view.findViewById(R.id.et_address);
        TextView tv_branchAddress = view.findViewById(R.id.tv_branchAddress);


        // The branch shortcut is shown whenever branch destinations are enabled, even when tapping
        // the address field itself opens the address book.
        tv_branchAddress.setVisibility(select_branch_as_destination ? View.VISIBLE : View.GONE);

        //EWBNumber
        final TextInputEditText et_ewb = (TextInputEditText) view.findViewById(R.id.et_ewb);
        //EWB Expiry
        et_ewb_expiryDate = view.findViewById(R.id.et_ewb_expiryDate);
        //Layout
        TextInputLayout til_ewb = (TextInputLayout) view.findViewById(R.id.til_ewb);
        TextInputLayout til_ewb_expiryDate = (TextInputLayout) view.findViewById(R.id.til_ewb_expiryDate);
        //ConsigmentNo
        TextInputEditText et_consignmentNumber = view.findViewById(R.id.et_consignmentNumber);
        ImageButton btn_addConsignment = view.findViewById(R.id.btn_addConsignment);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewConsignments);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(docNumbersAdapter);
        docNumbersAdapter.notifyDataSetChanged();
        docNumbersAdapter.setDocNumberListener(new DocNumbersAdapter.DocNumberListener() {
            @Override
            public void onDocNumberRemoved(int remPos) {
                // A removal request for a position outside the list is ignored.
                if (remPos > -1 && consignmentNumbersList != null && consignmentNumbersList.size() > remPos) {
                    consignmentNumbersList.remove(remPos);
                    docNumbersAdapter.notifyDataSetChanged();
                }
            }
        });

        btn_addConsignment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the trimmed number to the list. An empty entry, or one already present
                // (contains is an exact, case-sensitive match), shows an error instead and keeps
                // the typed text.
                String docnum = et_consignmentNumber.getText().toString().trim();
                if (!docnum.equalsIgnoreCase("") && !consignmentNumbersList.contains(docnum)) {
                    consignmentNumbersList.add(docnum);
                    docNumbersAdapter.notifyDataSetChanged();
                    et_consignmentNumber.setText("");
                } else if (docnum.equalsIgnoreCase(""))
                    et_consignmentNumber.setError("Consignment No is required");
                else if (consignmentNumbersList.contains(docnum))
                    et_consignmentNumber.setError("Duplicate Consignment No");
            }
        });
        // E-way bill inputs are hidden for the origin row at index 0 and when forTemplate is set.
        if (addPositipn == 0 || forTemplate) {
            til_ewb.setVisibility(View.GONE);
            til_ewb_expiryDate.setVisibility(View.GONE);
        }
        tvTitle.setText("Add Way Point");
        // When an entry is given, its address, e-way bill number and expiry prefill the sheet, and
        // the title changes to the edit wording.
        if (this.addTripLocation != null) {
            tvTitle.setText("Edit Way Point");
            String address = DataHelper.getAddress(this.addTripLocation);
            et_address.setText(address);
            et_ewb.setText(this.addTripLocation.getEwayBillNumber() != null ? this.addTripLocation.getEwayBillNumber() : "");
            if (this.addTripLocation.getEway_bill_expiry_date() != null) {
                try {
                    // The stored expiry goes through DateTimeUtils to display text and is then
                    // parsed back with the pattern dd MMM yyyy to recover year, month and day. On
                    // any exception the field shows -- and the selected parts stay empty.
                    String date = DateTimeUtils.getDateString(DateTimeUtils.parseDate(this.addTripLocation.getEway_bill_expiry_date()));
                    et_ewb_expiryDate.setText(date);
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                    Date date1 = format.parse(date);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date1);
                    int year = cal.get(Calendar.YEAR);
                    // Calendar months are 0-based, hence the +1. For example day 7 of month index
                    // 8 ends up as selectedDay 07 and selectedMonth 09 after padding.
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    selectedYear = String.valueOf(year);
                    selectedMonth = String.valueOf(month);
                    selectedDay = String.valueOf(day);
                    if (selectedMonth.length() == 1)
                        selectedMonth = "0" + selectedMonth;

                    if (selectedDay.length() == 1)
                        selectedDay = "0" + selectedDay;

                } catch (Exception e) {
                    et_ewb_expiryDate.setText("--");
                    e.printStackTrace();
                }
            }
        }
        // Opens the address book when search is enabled, otherwise the branch list; with both
        // flags on, the branch list stays reachable through tv_branchAddress.
        et_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enable_google_address_search)
                    gotoAddressBook();
                else if (select_branch_as_destination)
                    gotoBranch();
            }
        });
        tv_branchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoBranch();
            }
        });
        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryDateDatePicker();
            }
        });
        tv_expiryError = view.findViewById(R.id.tv_expiryError);
        tv_addressError = view.findViewById(R.id.tv_addressError);
        Button submitButton = (Button) view.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ewbNo = et_ewb.getText().toString();
                String expiryDate = et_ewb_expiryDate.getText().toString();
                boolean isVerified = true;
                // An empty address text blocks submit and shows the address error.
                if (et_address.getText().toString().equalsIgnoreCase("")) {
                    isVerified = false;
                    tv_addressError.setVisibility(View.VISIBLE);
                }

                // A non-empty e-way bill number needs at least 12 characters: an 11-character
                // number fails here and a 12-character one passes.
                if (!ewbNo.equalsIgnoreCase("") && ewbNo.length() < 12) {
                    et_ewb.setError("Invalid E-Way Bill");
                    isVerified = false;

                }
                // The e-way bill number and the expiry date go together: filling either one makes
                // the other required.
                if (!ewbNo.equalsIgnoreCase("") || !expiryDate.equalsIgnoreCase("")) {
                    if (ewbNo.equalsIgnoreCase("")) {
                        et_ewb.setError("E-Way Bill required");
                        isVerified = false;

                    }
                    if (expiryDate.equalsIgnoreCase("")) {
                        tv_expiryError.setVisibility(View.VISIBLE);
                        isVerified = false;
                    }
                }
                if (isVerified) {
                    // Both values are written only when both are present. Clearing both fields
                    // therefore leaves any number and expiry already on the entry unchanged.
                    if (!ewbNo.equalsIgnoreCase("") && !expiryDate.equalsIgnoreCase("")) {
                        // Built from the padded parts: selectedYear Y, selectedMonth 03 and
                        // selectedDay 05 give Y-03-05T18:29:59.999Z.
                        String expiryFormat = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                        EditMultiDropOffsActivity.this.addTripLocation.setEwayBillNumber(ewbNo);
                        EditMultiDropOffsActivity.this.addTripLocation.setEway_bill_expiry_date(expiryFormat);
                    }
                    EditMultiDropOffsActivity.this.addTripLocation.setConsignment_numbers(consignmentNumbersList);
                    // isAddressEdit false inserts the entry at addPositipn and shifts later entries
                    // down. True only redraws that row, because the object was already changed in
                    // place.
                    if (!isAddressEdit) {
                        // The insert needs addPositipn to lie between 0 and the current list size.
                        dropOffsAddress.add(addPositipn, EditMultiDropOffsActivity.this.addTripLocation);
                        multiDropOffsAddressAdapter.notifyDataSetChanged();
                        multiDropOffsAddressAdapter.getDeliveredLocations();
                    } else
                        multiDropOffsAddressAdapter.notifyItemChanged(addPositipn);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        // While the first entry of an empty list is being added, back presses and outside taps
        // can't close the sheet; only a successful submit dismisses it.
        if (addPositipn == 0 && dropOffsAddress.size() == 0)
            bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();

    }

    /**
     * The picker opens on today. The chosen date fills selectedDay, selectedMonth and selectedYear
     * with zero padding, and the field shows it as dd-MM-yyyy.
     */
    private void showExpiryDateDatePicker() {
        try {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            // DatePicker months are 0-based, so 1 is added before padding:
                            // monthOfYear 2 with dayOfMonth 5 gives selectedMonth 03 and
                            // selectedDay 05.
                            monthOfYear = monthOfYear + 1;
                            selectedDay = String.valueOf(dayOfMonth);
                            selectedMonth = String.valueOf(monthOfYear);
                            if (selectedMonth.length() == 1)
                                selectedMonth = "0" + selectedMonth;

                            if (selectedDay.length() == 1)
                                selectedDay = "0" + selectedDay;

                            selectedYear = String.valueOf(year);
                            // The unpadded text, such as 5-3-Y, is parsed and formatted back
                            // through the same pattern so the field shows 05-03-Y.
                            String selectedDate = dayOfMonth + "-" + monthOfYear + "-" + year;
                            try {
                                Date date = sdf.parse(selectedDate);
                                // The field is null only if no sheet has been opened yet. Setting
                                // a date also clears the expiry error shown by submit.
                                if (et_ewb_expiryDate != null) {
                                    et_ewb_expiryDate.setText(sdf.format(date));
                                    tv_expiryError.setVisibility(View.GONE);

                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, mYear, mMonth, mDay);
            // The minimum is the current moment, so today is the earliest selectable day.
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
            datePickerDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);

        }
    }

    /**
     * Collects a label for each non-null entry whose location is missing or doesn't hold exactly
     * two values, shows them all in one alert and returns true so the caller stops. Labels use the
     * list index, so bad entries at 1 and 3 with msg updating give: Please fill or remove Drop-Off
     * Address 1,Drop-Off Address 3 Before updating.
     */
    private boolean checkIfAnyAddressIsEmpty(String msg) {

        StringBuffer empytAddress = new StringBuffer();
        if (dropOffsAddress != null && dropOffsAddress.size() > 0) {
            for (int po = 0; po < dropOffsAddress.size(); po++) {
                TripLocationIds addTripLocation = dropOffsAddress.get(po);
                // Null entries are skipped rather than reported.
                if (addTripLocation != null)
                    if (addTripLocation.getLocation() == null) {
                        if (empytAddress.length() > 0)
                            empytAddress.append(",");

                        empytAddress.append("Drop-Off Address " + po);

                    } else if (addTripLocation.getLocation() != null && addTripLocation.getLocation().size() != 2) {
                        if (empytAddress.length() > 0)
                            empytAddress.append(",");

                        empytAddress.append("Drop-Off Address " + po);
                    }
            }

            if (empytAddress.length() > 0) {
                String names = empytAddress.toString();
                showAlert("Please fill or remove " + names + " Before " + msg, "Error");
                return true;
            }

        }
        return false;
    }

    /**
     * A one-button alert; an exception while building or showing it is printed and ignored.
     */
    private void showAlert(String msg, String title) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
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
     * Address book results return with requestConstant and RESULT_OK.
     */
    private void gotoAddressBook() {
        Intent addressIntent = new Intent(this, AddressBookSearchActivity.class);
        startActivityForResult(addressIntent, requestConstant);
    }

    /**
     * Starts Places autocomplete as an overlay, limited to the shared country list and field set.
     * Places is initialised once per process before the intent is built, and any exception is only
     * printed.
     */
    private void gotoGoogle() {
        try {
            // Initialize the SDK
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fields = PrivateExchange.fields;
            ArrayList<String> Country_Codes = PrivateExchange.getCountryList();
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).setCountries(Country_Codes).build(this);
            startActivityForResult(intent, GOOGLEMAPREQUESTCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == GOOGLEMAPREQUESTCODE && resultCode == RESULT_OK) {
            Place place = Autocomplete.getPlaceFromIntent(intent);
            getPlaceDetails(place, false);
        } else if (requestCode == 1000 && resultCode == 1000) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // Only the branch extra is read from the returned bundle.
                if (bundle.containsKey("branch")) {
                    Branch branch = (Branch) bundle.getParcelable("branch");
                    setBranchDetails(branch);
                }

            }

        } else if (requestCode == requestConstant && resultCode == RESULT_OK) {
            if (intent != null && intent.getExtras() != null) {
                Bundle b = intent.getExtras();
                if (b.containsKey("address")) {

                    Address address = (Address) b.getSerializable("address");

                    if (address != null) {
                        LocationInfo info = DataHelper.formLocationInfoFromAddress(address);
                        if (et_address != null) {
                            et_address.setText(info.getName());
                            tv_addressError.setVisibility(View.GONE);
                        }
                        // With no bound entry a new one is created, but it is not added to
                        // dropOffsAddress here.
                        if (addTripLocation == null)
                            addTripLocation = new TripLocationIds();
                        addTripLocation.setFormatted_address(null);
                        addTripLocation.setAddress_line_1(info.getLine1());
                        addTripLocation.setAddress_line_2(info.getLine2());
                        addTripLocation.setCity(info.getCity());
                        addTripLocation.setState(info.getState());
                        addTripLocation.setCountry(info.getCountry());
                        addTripLocation.setPincode(info.getZipCode());
                        LatLng latLng = new LatLng(address.getLat(), address.getLng());
                        // Coordinates are stored longitude first, latitude second;
                        // checkIfAnyAddressIsEmpty and updateDropOffs both require exactly these
                        // two values.
                        ArrayList<Double> location = new ArrayList<>(2);
                        location.add(0, latLng.longitude);
                        location.add(1, latLng.latitude);
                        addTripLocation.setLocation(location);
                        // a tapped row shows its new address
                        multiDropOffsAddressAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Copies a chosen branch's address into the bound entry, shows the branch address name in the
     * field and sets the entry's company id to the branch id. A branch with no address changes
     * nothing.
     */
    private void setBranchDetails(Branch branch) {
        if (branch != null) {
            LocationInfo info = new LocationInfo();
            if (branch.getAddress() != null) {
                BranchAddress branchAddress = branch.getAddress();
                if (branchAddress.getCity() != null)
                    info.setCity(branchAddress.getCity());

                if (branchAddress.getLine1() != null)
                    info.setLine1(branchAddress.getLine1());

                if (branchAddress.getLine2() != null)
                    info.setLine2(branchAddress.getLine2());

                if (branchAddress.getName() != null)
                    info.setName(branch.getAddress().getName());

                if (branchAddress.getState() != null)
                    info.setState(branchAddress.getState());

                // The branch name goes into LocationInfo's address_line_1, while the entry's first
                // address line comes from getLine1, the branch address line.
                if (branch.getName() != null)
                    info.setAddress_line_1(branch.getName());

                if (et_address != null) {
                    et_address.setText(info.getName());
                    tv_addressError.setVisibility(View.GONE);
                }
                if (addTripLocation == null)
                    addTripLocation = new TripLocationIds();
                addTripLocation.setFormatted_address(null);
                addTripLocation.setAddress_line_1(info.getLine1());
                addTripLocation.setAddress_line_2(info.getLine2());
                addTripLocation.setCity(info.getCity());
                addTripLocation.setState(info.getState());
                addTripLocation.setCountry(info.getCountry());
                addTripLocation.setPincode(info.getZipCode());
                // Coordinates are replaced only when the branch address has a location; otherwise
                // the entry keeps the coordinates it had.
                if (branch.getAddress().getLocation() != null) {
                    ArrayList<Double> location = branch.getAddress().getLocation();
                    addTripLocation.setLocation(location);
                }

                // updateDropOffs sends this value as company_id.
                if (branch.get_id() != null)
                    addTripLocation.setCompanyId(branch.get_id());

            }
        }
    }

    private void getPlaceDetails(Place place, boolean isOrigin) {
        // isOrigin picks callback code 100 instead of 200; onSuccess ignores the code, so both are
        // handled the same way.
        int callBackCode = 200;
        if (isOrigin) callBackCode = 100;
        PlaceDetail placeDetail = new PlaceDetail(this, this, callBackCode, place);
        placeDetail.parsePlaceDetail();
    }

    @Override
    public void onSuccess(int code, Address address, Place place, int size) {
        if (address != null) {
            LocationInfo info = DataHelper.formLocationInfoFromAddress(address);
            if (et_address != null) {
                et_address.setText(info.getName());
                tv_addressError.setVisibility(View.GONE);
            }
            if (addTripLocation == null)
                addTripLocation = new TripLocationIds();
            addTripLocation.setFormatted_address(null);
            addTripLocation.setAddress_line_1(info.getLine1());
            addTripLocation.setAddress_line_2(info.getLine2());
            addTripLocation.setCity(info.getCity());
            addTripLocation.setState(info.getState());
            addTripLocation.setCountry(info.getCountry());
            addTripLocation.setPincode(info.getZipCode());
            LatLng latLng = place.getLatLng();
            ArrayList<Double> location = new ArrayList<>(2);
            location.add(0, latLng.longitude);
            location.add(1, latLng.latitude);
            addTripLocation.setLocation(location);

        }
    }


    @Override
    public void onFailure(int code, String msg) {

    }

    /**
     * True only when countryCode equals, case-sensitively, one of COUNTRY_LIST's entries; a null
     * or empty list gives false.
     */
    private boolean checkCounrtyCode(String countryCode) {
        int counter = 0;
        if (COUNTRY_LIST != null && COUNTRY_LIST.size() > 0) {
            for (int i = 0; i < COUNTRY_LIST.size(); i++) {
                if (COUNTRY_LIST.get(i).equals(countryCode)) {
                    counter = 1;
                    break;
                }
            }

            return counter > 0 ? true : false;
        }
        return false;
    }

    /**
     * The warning cannot be dismissed by back or an outside tap. Ok opens the address book; Cancel
     * closes the dialog and leaves the screen through onBackPressed.
     */
    private void showWarningtoGoMap(int code, String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage(msg);
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoAddressBook();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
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
     * The progress dialog is created once and reused, and show is skipped when it is already
     * visible. An IllegalStateException is logged instead of thrown.
     */
    private void showProgressBar() {
        try {
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setCanceledOnTouchOutside(false);

            }

            if (progress != null) {
                progress.setMessage(getResources().getString(R.string.please_wait));
                if (!progress.isShowing())
                    progress.show();
            }

        } catch (IllegalStateException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing; an IllegalStateException is logged.
     */
    private void hideProgressBar() {
        try {
            if (progress != null && progress.isShowing())
                progress.dismiss();
        } catch (IllegalStateException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addToBookNowTextView:

                ArrayList<TripLocationIds> dropoffsList = new ArrayList<>();
                dropoffsList.addAll(dropOffsAddress);
                dropoffsList.remove(0);
                Log.d("TAG", "onClick: size:" + dropoffsList.size());
                break;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.menu_update) {
            saveDropOffs();
        } else if (item.getItemId() == R.id.menu_optimize) {
            optimizeRoutes();
        }
        return super.onOptionsItemSelected(item);
    }

    private void optimizeRoutes() {
    }

    /**
     * Stops with an alert if any entry lacks a two-value location. Otherwise it passes a copy of
     * the list, in its on-screen order, to updateDropOffs.
     */
    private void saveDropOffs() {
        if (checkIfAnyAddressIsEmpty("updating")) {
            return;
        }
        if (dropOffsAddress != null && dropOffsAddress.size() > 0) {
            ArrayList<TripLocationIds> dropoffsList = new ArrayList<>();
            dropoffsList.addAll(dropOffsAddress);
            updateDropOffs(dropoffsList);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        toolbar = findViewById(R.id.toolbar);
        // The menu is inflated into the toolbar, and the optimize entry is then looked up in the
        // passed menu and hidden.
        toolbar.inflateMenu(R.menu.edit_dropoff_menu);
        MenuItem optimizeItem = menu.findItem(R.id.menu_optimize);
        optimizeItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getData() {
    }

    /**
     * Shows a result sheet with one Ok button that can't be dismissed any other way. With
     * checkFinish true, Ok sets result code 100 and closes the screen; the success path passes
     * true, while errors keep the screen open.
     */
    private void showErrorMessage(String title, String message, boolean checkFinish) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm,
                null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        Button okButton = view.findViewById(R.id.btnSubmit);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.GONE);
        okButton.setText("Ok");
        bottomSheetDialog.setCancelable(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                if (checkFinish) {
                    setResult(100);
                    finish();
                }
            }
        });

        bottomSheetDialog.show();

    }

    /**
     * Entry 0 becomes origin and entries 1 onward are appended to destinations in list order, so
     * three entries give an origin and a two-item destinations array. Lists with fewer than two
     * entries send nothing. The body is kept in jsonObjectAddTrip before sending so the optimize
     * dialog can resend it.
     */
    private void updateDropOffs(ArrayList<TripLocationIds> dropoffsList) {
        if (dropoffsList == null || dropoffsList.size() <= 0)
            return;
        else if (dropoffsList != null && dropoffsList.size() > 0) {
            try {
                if (dropoffsList.size() > 0) {
                    JSONObject addTripLocationObject = new JSONObject();
                    JSONArray destinations = new JSONArray();
                    if (dropoffsList.size() > 1) {
                        for (int i = 0; i < dropoffsList.size(); i++) {
                            TripLocationIds addTripLocation = dropoffsList.get(i);
                            // Null entries are skipped; a null entry at index 0 leaves the body
                            // without an origin key.
                            if (addTripLocation != null) {
                                JSONObject addLocationObject = new JSONObject();
                                JSONArray loc = new JSONArray();
                                if (addTripLocation.getEwayBillNumber() != null)
                                    addLocationObject.put("eway_bill_number", addTripLocation.getEwayBillNumber());
                                if (addTripLocation.getEway_bill_expiry_date() != null)
                                    addLocationObject.put("eway_bill_expiry_date", addTripLocation.getEway_bill_expiry_date());
                                if (addTripLocation.getConsignment_numbers() != null)
                                    addLocationObject.put("consignment_numbers", new JSONArray(addTripLocation.getConsignment_numbers()));
                                if (addTripLocation.getLocation() != null) {
                                    // The location array is written only when it holds exactly two
                                    // values, in stored order: longitude, then latitude.
                                    if (addTripLocation.getLocation().size() == 2) {
                                        loc.put(0, addTripLocation.getLocation().get(0));
                                        loc.put(1, addTripLocation.getLocation().get(1));
                                        addLocationObject.put("location", loc);
                                    }
                                    // Address fields are sent only for entries that have a
                                    // location list. address_line_1 is sent twice, once as
                                    // locality and once as address_line_1.
                                    if (addTripLocation.getAddress_line_1() != null)
                                        addLocationObject.put("locality", addTripLocation.getAddress_line_1());
                                    if (addTripLocation.getCity() != null)
                                        addLocationObject.put("city", addTripLocation.getCity());
                                    if (addTripLocation.getState() != null)
                                        addLocationObject.put("state", addTripLocation.getState());
                                    if (addTripLocation.getPincode() != null)
                                        addLocationObject.put("pincode", addTripLocation.getPincode());
                                    if (addTripLocation.getCountry() != null)
                                        addLocationObject.put("country", addTripLocation.getCountry());

                                    if (addTripLocation.getAddress_line_1() != null)
                                        addLocationObject.put("address_line_1", addTripLocation.getAddress_line_1());

                                    if (addTripLocation.getCompanyId() != null)
                                        addLocationObject.put("company_id", addTripLocation.getCompanyId());


                                }
                                if (i != 0)
                                    destinations.put(addLocationObject);
                                else
                                    addTripLocationObject.put("origin", addLocationObject);
                            }
                        }

                        // destinations is always set when this point is reached, even as an empty
                        // array when every later entry is null.
                        addTripLocationObject.put("destinations", destinations);
                        Log.d(TAG, "updateDropOffs: " + addTripLocationObject);
                        jsonObjectAddTrip = addTripLocationObject;
                        editRoute(addTripLocationObject);
                    } else
                        return;
                } else
                    return;
            } catch (Exception e) {
                // A JSON error is printed, and nothing is sent.
                e.printStackTrace();
            }
        }
    }

    private void editRoute(JSONObject jsonObject) {
        // A new helper is made for each request, with this activity as both context and callback;
        // tripId selects the trip being updated.
        new EditWayPointsHelper(this, this).editRoute(jsonObject, tripId);
    }

    private void gotoCargoTypes() {
    }

    @Override
    public void onEditRouteSuccess() {
        // Passing true makes Ok close the screen with result code 100.
        showErrorMessage("Success", "Routes updated successfully", true);
    }

    @Override
    public void onEditRouteFailed(String msg) {
        showErrorMessage("Error", msg, false);
    }

    @Override
    public void onOptimizeRequest(JSONArray destinationTemp, boolean isOptimized) {
        // Only an optimizable result prompts the user; when isOptimized is false nothing happens
        // here.
        if (isOptimized) {
            String msg = "Your route can be optimized, would you like to optimize it?";
            showOpimizeRequestDialog(msg, destinationTemp);
        }
    }


    /**
     * Optimize swaps the last body's destinations for the suggested array and resends it with
     * optimize true. Ignore resends the body unchanged apart from optimize false. Both reuse
     * jsonObjectAddTrip from the last updateDropOffs call.
     */
    private void showOpimizeRequestDialog(String msg, JSONArray destinationJSONArray) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm,
                null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(msg);

        Button okButton = view.findViewById(R.id.btnSubmit);
        Button cancelButton = view.findViewById(R.id.btnCancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setText("Ignore");
        okButton.setText("Optimize");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonObjectAddTrip != null) {
                    try {
                        if (jsonObjectAddTrip.has("destinations"))
                            jsonObjectAddTrip.remove("destinations");
                        jsonObjectAddTrip.put("destinations", destinationJSONArray);
                        if (jsonObjectAddTrip.has("optimize"))
                            jsonObjectAddTrip.remove("optimize");
                        jsonObjectAddTrip.put("optimize", true);
                        editRoute(jsonObjectAddTrip);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bottomSheetDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonObjectAddTrip != null) {
                    try {
                        if (jsonObjectAddTrip.has("optimize"))
                            jsonObjectAddTrip.remove("optimize");
                        jsonObjectAddTrip.put("optimize", false);
                        editRoute(jsonObjectAddTrip);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }

    @Override
    public void onRouteOptimzed(ArrayList<AddTripLocation> addTripLocations) {

    }

    @Override
    public void onRouteOptimzeFailed(String msg) {

    }

    @Override
    public void onRowMoved() {

    }

}
