/*
 * Shows one trip's details on an Android screen and runs the actions a user can take on it. The
 * Trip arrives serialized in the launching intent, and onCreate binds it into the views through
 * bindData; bindData runs again whenever a helper callback hands back a fresh Trip. Menu items and
 * cards open other screens or bottom sheets. Ending a trip, confirming arrival, replacing the
 * vehicle and editing the e-way bill expiry each go to a helper whose callback lands back in this
 * class. Confirming arrival needs a fixed order: date picker, then time picker, then a time check,
 * then the arrival request, and only then the trip end.
 */
package in.garrinix.track_and_trace.trips;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.DeviceHistory;
import in.garrinix.track_and_trace.GpsDriverListActivity;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.TripGeoFenceActivity;
import in.garrinix.track_and_trace.TripsDataHelper;
import in.garrinix.track_and_trace.branch.AddSingleBranchListActivity;
import in.garrinix.track_and_trace.driver.DriverHistory;
import in.garrinix.track_and_trace.driver.DriverPodsActivity;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.helpers.TripsIdDataHelper;
import in.garrinix.track_and_trace.models.Broker;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.models.TripStart;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.timeline.TimeLineActivity;
import in.garrinix.track_and_trace.trips.adapter.DocNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.ReplaceVehilceHelper;
import in.garrinix.track_and_trace.trips.helper.ShareLinkHelper;
import in.garrinix.track_and_trace.trips.helper.UpdateExpiryHelper;
import in.garrinix.track_and_trace.trips.model.EWayBillDetails;
import in.garrinix.track_and_trace.trips.model.Vehicle;
import in.garrinix.track_and_trace.utils.CurrencyShortener;
import in.garrinix.track_and_trace.utils.DateTimeUtils;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements several helper callback interfaces so that TripsDataHelper, TripsIdDataHelper,
 * ShareLinkHelper, ReplaceVehilceHelper and UpdateExpiryHelper all report back to this activity.
 * It is also the date and time listener for the confirm-arrival pickers, which is why onDateSet
 * and onTimeSet are methods of the class itself; the expiry date picker uses its own anonymous
 * listener instead.
 */
public class TripDetailGps extends AppCompatActivity implements TripsDataHelper.onTripDevices, View.OnClickListener, TripsIdDataHelper.onTripDevices, ShareLinkHelper.ShareTripCallBack,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ReplaceVehilceHelper.ReplaceVehicleCallback, UpdateExpiryHelper.ExpiryUpdtaeCallback
{
    TextView tvStarted, tvCompleted, tvCompletedLabel, tvCargoCategory, cargoCategoryLabel;
    LinearLayout startedCompletedLayout, startTimeLayout, CompletedLayout, linearVehicleCatrgoryName,linearCargoCategory;
    TextView deviceId, tv_category, tv_vehicleCategoryName, tv_vendor, tv_remarks, tvExpectedETA, actualETALable, expectedETALAbel, tvActualETA, ime_number;
    private TextView tv_customer;
    TextView tripId, current_location, from_text, from_text_description, to_text, to_text_description;
    TextView address, running;
    ImageView map_view;
    Button status, endTripButton;
    TextView ododmeter_text, ododmeter_text_description, distance_text;
    SimpleDateFormat simpleDateFormat;
    TextView distance_text_description, running_text_description;
    TextView parked_text, parked_text_description, inactive_text, inactive__text_description;
    TextView stop_text, stop_text_description, avg_text, avg_text_description;
    TextView max_text, max_text_description, over_all_speed, over_all_speed_text_description;
    TextView current_location_text_description, last_location_info, no_of_trips, number_of_trips_text_description;
    ImageView arrow;
    LinearLayout expandable_linear_layout, end_trip_layout;
    CardView driverList, cv_viewOnMap, driverPOdsCardView, cv_geofences, cv_viewAlerts, cv_tripLog;
    /**
     * Menu items kept after onCreateOptionsMenu so that checkEnamble can change the add-branch
     * visibility later. They are null until the menu has been created, which is why checkEnamble
     * tests menu_addBranch for null before touching it.
     */
    MenuItem confirmArrivalMenu, menu_addBranch, stopMenu;
    private Typeface blackTypeFace;
    private Typeface mediumTypeFace;
    /**
     * The one trip this screen shows. It is read from the launching bundle and replaced by
     * onTripEndSuccess and onTripIdSuccess. Most click handlers dereference it without a null
     * check, so they rely on it having been loaded.
     */
    Trip trip;
    StorageUtils storageUtils;
    FloatingActionButton fa_stop;
    LinearLayout tripItemLayout;
    LinearLayout expectedETALayyout, actualETALayout, linear_broker, linear_remarks;
    private LinearLayout linear_customer;
    /**
     * Branch flags filled by checkEnamble from the shared preference lists. In this class they are
     * only ever assigned true, so once set they stay set until the activity is recreated.
     */
    boolean multibranches = false;
    boolean branchModule = false;
    /**
     * True only when the branch module, multiple branches and the client-admin storage flag are
     * all on. It decides whether the add-branch menu item shows, and it is passed under "isClient"
     * to the branch list screen.
     */
    private boolean isBranchEnabled;
    private CurrencyShortener currencyShortener;
    private boolean assign_branches_by_branches;
    /**
     * Date picked in the confirm-arrival date picker, with the month already shifted to 1-12.
     * onDateSet writes these and onTimeSet reads them, so the time step must follow the date step
     * or it builds its string from stale or zero values.
     */
    int day_arrival;
    int month_arrival;
    int year_Arrival;

    /**
     * Expiry date field of the edit-expiry sheet. It is kept as a field because the date picker
     * callback writes into it after the sheet has been built, and the submit button reads it to
     * reject an empty choice.
     */
    TextInputEditText et_ewb_expiryDate;
    private String selectedDateString;
    /**
     * Holds the ETA info sheet. The close listener in showETAInfo reads this field only when
     * tapped, which works because the field is assigned before the sheet is shown.
     */
    private BottomSheetDialog dialog;

    ImageView iv_editExpiry, iv_replaceVehicle;

    /**
     * Label shown before transport document numbers. onCreate reads it once from storage, with
     * "DOC NO" as the fallback.
     */
    String label_for_trans_doc_no;

    LinearLayout linear_ewbDetails;
    TextView tv_ewb, tv_ewbExpiryDate;

    /**
     * Today's and tomorrow's dates as DateTimeUtils date strings, computed once in onCreate.
     * setEWBDetails compares the expiry date string against them, so they reflect the day the
     * screen was opened, not the current day.
     */
    private String today, tomorrow;
    /**
     * Expiry date chosen in the edit-expiry picker, stored as zero-padded strings with the month
     * in 1-12. The submit button joins them into the request value, so they stay empty until a
     * date is picked.
     */
    String selectedDay = "";
    String selectedMonth = "";
    String selectedYear = "";

    /**
     * Id of the vehicle picked for replacement. onActivityResult sets it when a vehicle comes back
     * for request code 200, and the replace-vehicle submit button sends it. It is not cleared
     * between dialogs.
     */
    String vehicleId = "";

    /**
     * Vehicle field of the replace-vehicle sheet, stored so that onActivityResult can fill it. It
     * stays null until showReplaceVehicleDialog has run.
     */
    TextInputEditText et_vehicleNo;
    ImageButton btn_addVehicle;

    /**
     * Sets the toolbar with an up arrow and reads the document-number label. It then computes
     * today and tomorrow before initializeWidgets, because initializeWidgets calls bindData, whose
     * e-way bill step compares against those two strings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_detail_gps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Trip Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageUtils = new StorageUtils(this);
        label_for_trans_doc_no = storageUtils.getStringValue("pref_trans_doc_number", "DOC NO");
        getTodayandTomorrow();
        initializeWidgets();
    }

    /**
     * Builds both strings with the same DateTimeUtils.getDateString used on the expiry date, so
     * the same day gives the same string. Tomorrow is today plus one DAY_OF_MONTH, which Calendar
     * rolls into the next month or year when needed.
     */
    private void getTodayandTomorrow() {

        Calendar todayCalendar = Calendar.getInstance(); //Create Calendar-Object
        todayCalendar.setTime(new Date());
        today = DateTimeUtils.getDateString(todayCalendar.getTime());

        Calendar tomorrowCalendar = Calendar.getInstance(); //Create Calendar-Object
        tomorrowCalendar.setTime(new Date());
        tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow = DateTimeUtils.getDateString(tomorrowCalendar.getTime());

    }

    /**
     * Looks up every view and sets listeners and typefaces, then binds the trip last so that all
     * views exist when bindData writes to them. The intent must carry a Bundle extra named
     * "bundle", and the Trip inside it is read from the key "trips".
     */
    private void initializeWidgets() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle.containsKey("trips")) {
            trip = (Trip) bundle.getSerializable("trips");
        }

        // Both typefaces load the same asset, so label texts and value texts share one font.
        blackTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        mediumTypeFace = Typeface.createFromAsset(getAssets(), "lato_regular.ttf");
        currencyShortener = new CurrencyShortener();
        tv_category = findViewById(R.id.tv_category);
        ime_number = findViewById(R.id.ime_number);
        iv_replaceVehicle = findViewById(R.id.iv_replaceVehicle);
        startedCompletedLayout = findViewById(R.id.startedCompletedLayout);
        startTimeLayout = findViewById(R.id.startTimeLayout);
        tvStarted = findViewById(R.id.tvStarted);
        CompletedLayout = findViewById(R.id.CompletedLayout);
        tvCompletedLabel = findViewById(R.id.tvCompletedLabel);

        tvCompleted = findViewById(R.id.tvCompleted);
        actualETALable = findViewById(R.id.actualETALable);
        expectedETALAbel = findViewById(R.id.expectedETALAbel);
        expectedETALayyout = findViewById(R.id.expectedETALayyout);
        tvExpectedETA = findViewById(R.id.tvExpectedETA);
        // Tapping the expected ETA box explains how the estimate was made. The null check is
        // needed because the listener can fire even when no trip came in the bundle.
        expectedETALayyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trip != null) {
                    showETAInfo(true);
                }
            }
        });
        actualETALayout = findViewById(R.id.actualETALayout);
        tvActualETA = findViewById(R.id.tvActualETA);
        // Tapping the actual ETA box shows a fixed explanation about location-based estimates
        // instead of the preference values.
        actualETALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trip != null) {
                    showETAInfo(false);
                }
            }
        });
        linearVehicleCatrgoryName=findViewById(R.id.linearVehicleCatrgoryName);
        linearCargoCategory=findViewById(R.id.linearCargoCategory);
        tv_vehicleCategoryName=findViewById(R.id.tv_vehicleCategoryName);
        tvCargoCategory = findViewById(R.id.tvCargoCategory);
        cargoCategoryLabel = findViewById(R.id.cargoCategoryLabel);
        linear_broker = findViewById(R.id.linear_broker);
        tv_vendor = findViewById(R.id.tv_vendor);
        linear_customer = findViewById(R.id.linear_customer);
        tv_customer = findViewById(R.id.tv_customer);
        tv_remarks = findViewById(R.id.tv_remarks);
        linear_remarks = findViewById(R.id.linear_remarks);
        deviceId = findViewById(R.id.deviceName);
        tripId = findViewById(R.id.tripId);
        address = findViewById(R.id.address);
        map_view = findViewById(R.id.map_view);
        status = findViewById(R.id.status);
        ododmeter_text = findViewById(R.id.ododmeter_text);
        ododmeter_text_description = findViewById(R.id.ododmeter_text_description);
        distance_text = findViewById(R.id.distance_text);
        distance_text_description = findViewById(R.id.distance_text_description);
        driverList = findViewById(R.id.driver_list);
        // Cards and icons registered with this activity as listener are routed by view id through
        // the switch in onClick.
        driverList.setOnClickListener(this);
        running = findViewById(R.id.running);
        running_text_description = findViewById(R.id.running_text_description);
        parked_text = findViewById(R.id.parked_text);
        parked_text_description = findViewById(R.id.parked_text_description);
        inactive_text = findViewById(R.id.inactive_text);
        inactive__text_description = findViewById(R.id.inactive__text_description);
        stop_text = findViewById(R.id.stop_text);
        stop_text_description = findViewById(R.id.stop_text_description);
        avg_text = findViewById(R.id.avg_text);
        avg_text_description = findViewById(R.id.avg_text_description);
        max_text = findViewById(R.id.max_text);
        max_text_description = findViewById(R.id.max_text_description);
        over_all_speed = findViewById(R.id.over_all_speed);
        over_all_speed_text_description = findViewById(R.id.over_all_speed_text_description);
        current_location = findViewById(R.id.current_location);
        current_location_text_description = findViewById(R.id.current_location_text_description);
        no_of_trips = findViewById(R.id.no_of_trips);
        number_of_trips_text_description = findViewById(R.id.number_of_trips_text_description);
        last_location_info = findViewById(R.id.last_location_info);
        arrow = findViewById(R.id.arrow);
        expandable_linear_layout = findViewById(R.id.expandable_linear_layout);
        to_text = findViewById(R.id.to_text);
        to_text_description = findViewById(R.id.to_text_description);
        from_text = findViewById(R.id.from_text);
        from_text_description = findViewById(R.id.from_text_description);
        end_trip_layout = findViewById(R.id.end_trip_layout);
        endTripButton = findViewById(R.id.endTripButton);
        fa_stop = findViewById(R.id.fa_stop);
        tripItemLayout = findViewById(R.id.tripItemLayout);

        to_text.setTypeface(blackTypeFace);
        from_text.setTypeface(blackTypeFace);
        ododmeter_text.setTypeface(blackTypeFace);
        distance_text.setTypeface(blackTypeFace);
        running.setTypeface(blackTypeFace);
        parked_text.setTypeface(blackTypeFace);
        inactive_text.setTypeface(blackTypeFace);
        stop_text.setTypeface(blackTypeFace);
        avg_text.setTypeface(blackTypeFace);
        max_text.setTypeface(blackTypeFace);
        over_all_speed.setTypeface(blackTypeFace);
        current_location.setTypeface(blackTypeFace);
        no_of_trips.setTypeface(blackTypeFace);

        from_text_description.setTypeface(mediumTypeFace);
        to_text_description.setTypeface(mediumTypeFace);
        ododmeter_text_description.setTypeface(mediumTypeFace);
        distance_text_description.setTypeface(mediumTypeFace);
        running_text_description.setTypeface(mediumTypeFace);
        parked_text_description.setTypeface(mediumTypeFace);
        inactive__text_description.setTypeface(mediumTypeFace);
        stop_text_description.setTypeface(mediumTypeFace);
        avg_text_description.setTypeface(mediumTypeFace);
        max_text_description.setTypeface(mediumTypeFace);
        over_all_speed_text_description.setTypeface(mediumTypeFace);
        current_location_text_description.setTypeface(mediumTypeFace);
        number_of_trips_text_description.setTypeface(mediumTypeFace);

        cv_geofences = findViewById(R.id.cv_geofences);
        cv_viewOnMap = findViewById(R.id.cv_viewOnMap);
        driverPOdsCardView = findViewById(R.id.driverPOdsCardView);
        iv_replaceVehicle.setOnClickListener(this);
        linear_ewbDetails = findViewById(R.id.linear_ewbDetails);
        tv_ewb = findViewById(R.id.tv_ewb);
        tv_ewbExpiryDate = findViewById(R.id.tv_ewbExpiryDate);
        iv_editExpiry = findViewById(R.id.iv_editExpiry);
        iv_editExpiry.setOnClickListener(this);

        cv_geofences.setOnClickListener(this);
        cv_viewOnMap.setOnClickListener(this);
        driverPOdsCardView.setOnClickListener(this);
        cv_viewAlerts = findViewById(R.id.cv_viewAlerts);
        cv_viewAlerts.setOnClickListener(this);
        cv_tripLog = findViewById(R.id.cv_tripLog);
        cv_tripLog.setOnClickListener(this);
        // The alerts card starts visible; bindData hides it again for completed trips.
        cv_viewAlerts.setVisibility(View.VISIBLE);
        if (trip != null) {
            bindData(trip);
        }
    }

    /**
     * Writes every field of the given trip into the views. Each value falls back to "NA", "--", a
     * hidden row or an untouched view when its part of the trip is missing. It is called from
     * initializeWidgets, onTripEndSuccess and onTripIdSuccess, so each row must set both its shown
     * and its hidden state rather than assume a fresh layout.
     */
    private void bindData(Trip trip) {
        if (trip != null) {

            // Start and end times come from the trip timelines. An end time also hides the
            // replace-vehicle icon, which removes that action for finished trips.
            if (trip.getTimeLines() != null && trip.getTimeLines().getStart() != null) {
                tvStarted.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getTimeLines().getStart()));
            } else {
                tvStarted.setText("NA");
            }
            if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
                tvCompleted.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getTimeLines().getEnd()));
                iv_replaceVehicle.setVisibility(View.GONE);
            } else {
                tvCompleted.setText("NA");
            }
            // The vehicle label falls back in this order: the formatted registration number, the
            // raw registration number when formatting throws, the IMEI, and then the trip name
            // when the client device has a name. With none of these, the view keeps its layout
            // text.
            if (trip.getRegistrationPermitNumber() != null) {
                try {
                    String fromattedVehicle = ValidationUtils.getRegistrationFormat(trip.getRegistrationPermitNumber());
                    deviceId.setText(fromattedVehicle);
                } catch (Exception e) {
                    deviceId.setText(trip.getRegistrationPermitNumber());
                }
            } else {
                if (trip.getImei() != null) {
                    deviceId.setText(trip.getImei());
                } else if (trip.getClientDevice() != null) {
                    if (trip.getClientDevice().getName() != null) {
                        deviceId.setText(trip.getName());
                    }
                }
            }

            // An end timeline marks the trip Completed with a gray badge and removes the end-trip
            // bar and the alerts card; otherwise the trip shows In Progress with the end-trip bar
            // visible. With no timelines at all, the badge is left as laid out.
            if (trip.getTimeLines() != null) {
                if (trip.getTimeLines().getEnd() != null) {
                    status.setBackgroundResource(R.drawable.gray_background);
                    status.setText("Completed");
                    end_trip_layout.setVisibility(View.GONE);
                    cv_viewAlerts.setVisibility(View.GONE);
                } else {
                    status.setBackgroundResource(R.drawable.active_background);
                    status.setText("In Progress");
                    end_trip_layout.setVisibility(View.VISIBLE);
                }
            }
            showVendors(trip);

            /*
                 E WAY BILL DETAILS
             */
            setEWBDetails();

            // The trip-id object feeds the document numbers, the category and the customer row.
            // The customer row is hidden unless a customer name exists, and the category view is
            // only ever made visible, never hidden, here.
            if (trip.getTripIdObject() != null) {
                if (trip.getTripIdObject() != null) {
                    if (trip.getTripIdObject().getTransDocNumber() != null) {
                        setDocNumber(trip.getTripIdObject());
                    }
                }
                if (trip.getTripIdObject().getCategory() != null) {
                    tv_category.setText("Category: " + this.trip.getTripIdObject().getCategory());
                    tv_category.setVisibility(View.VISIBLE);
                }
                if (trip.getTripIdObject().getCustomerId() != null) {
                    if (trip.getTripIdObject().getCustomerId().getCustomerName() != null) {
                        linear_customer.setVisibility(View.VISIBLE);
                        tv_customer.setText(trip.getTripIdObject().getCustomerId().getCustomerName());
                    } else {
                        linear_customer.setVisibility(View.GONE);
                    }
                } else {
                    linear_customer.setVisibility(View.GONE);
                }
            } else {
                linear_customer.setVisibility(View.GONE);
            }

            // The vehicle category row shows only when the vehicle, its category and the category
            // name are all present.
            if (trip.getVehicleIdObject() != null) {
                if (trip.getVehicleIdObject().getVehicleCategoryId() != null) {
                    if (trip.getVehicleIdObject().getVehicleCategoryId().getName() != null) {
                        linearVehicleCatrgoryName.setVisibility(View.VISIBLE);
                        tv_vehicleCategoryName.setText(trip.getVehicleIdObject().getVehicleCategoryId().getName());
                    } else {
                        linearVehicleCatrgoryName.setVisibility(View.GONE);
                    }
                } else {
                    linearVehicleCatrgoryName.setVisibility(View.GONE);
                }
            } else {
                linearVehicleCatrgoryName.setVisibility(View.GONE);
            }
            // The cargo label text comes from storage, with "Cargo Type" as the default, and is
            // set before the cargo value below.
            setCargoLabel(cargoCategoryLabel);

            showETA(trip);
            if (trip.getTripIdObject() != null && trip.getTripIdObject().getCargoCategoryObject() != null) {
                if (trip.getTripIdObject().getCargoCategoryObject() != null) {
                    if (trip.getTripIdObject().getCargoCategoryObject().getName() != null) {
                        linearCargoCategory.setVisibility(View.VISIBLE);
                        tvCargoCategory.setText(trip.getTripIdObject().getCargoCategoryObject().getName());

                    } else {
                        linearCargoCategory.setVisibility(View.GONE);

                    }
                } else {
                    linearCargoCategory.setVisibility(View.GONE);

                }
            } else {
                linearCargoCategory.setVisibility(View.GONE);

            }

            // Example: a trip id of 1042 shows as "ID 1042"; a missing trip-id object or id shows
            // "NA".
            if (trip.getTripIdObject() != null && trip.getTripIdObject().getTripId() != null) {
                tripId.setText("ID " + trip.getTripIdObject().getTripId());
            } else {
                tripId.setText("NA");
            }

            if (trip.getTripIdObject() != null && trip.getTripIdObject().getRemarks() != null) {
                tv_remarks.setText(trip.getTripIdObject().getRemarks());
                linear_remarks.setVisibility(View.VISIBLE);
            } else {
                tv_remarks.setText("--");
                linear_remarks.setVisibility(View.GONE);
            }
            // The odometer value is converted by ValidationUtils.getKms and then shortened by
            // CurrencyShortener before display.
            if (trip.getClientDevice() != null && trip.getClientDevice().getDistanceTravelled() != null) {
                ododmeter_text_description.setText("" + currencyShortener.shorten(ValidationUtils.getKms(trip.getClientDevice().getDistanceTravelled())));
            } else {
                ododmeter_text_description.setText("NA");
            }

            // A total distance of exactly 0 is treated as missing and shows NA.
            try {
                if (trip.getTotalDistances() != 0) {
                    distance_text_description.setText(String.valueOf(trip.getTotalDistances()));
                } else {
                    distance_text_description.setText("NA");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Running, parking and inactive times arrive as strings, are parsed as doubles and
            // turned into text by ValidationUtils.shortenTimeWithText.
            if (trip.getRunningTime() != null) {
                running_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getRunningTime())));
            } else {
                running_text_description.setText("NA");
            }

            if (trip.getParkingTime() != null) {
                parked_text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getParkingTime())));
            } else {
                parked_text_description.setText("NA");
            }

            if (trip.getInactiveTime() != null) {
                inactive__text_description.setText("" + ValidationUtils.shortenTimeWithText(Double.parseDouble(trip.getInactiveTime())));
            } else {
                inactive__text_description.setText("NA");
            }

            // For average speed, an empty string leaves the view unchanged, a number goes through
            // format(double), and anything Double.parseDouble rejects is shown as received.
            // Example: "1234.5" shows as "1,234.5".
            if (trip.getSpeed() != null && trip.getSpeed().getAverage() != null) {
                if (!trip.getSpeed().getAverage().equalsIgnoreCase("")) {
                    try {
                        double avgSpeed = Double.parseDouble(trip.getSpeed().getAverage());
                        avg_text_description.setText(format(avgSpeed));
                    } catch (Exception e) {
                        e.printStackTrace();
                        avg_text_description.setText(trip.getSpeed().getAverage());
                    }
                }
            } else {
                avg_text_description.setText("NA");
            }

            // Maximum speed keeps at most two decimals. For example, "72.456" shows as "72.46" and
            // "60.0" as "60".
            if (trip.getSpeed() != null && trip.getSpeed().getMaximum() != null) {
                DecimalFormat df = new DecimalFormat("#.##");
                max_text_description.setText("" + df.format(Double.parseDouble(trip.getSpeed().getMaximum())));
            } else {
                max_text_description.setText("NA");
            }

            // The current speed comes from the latest location record, not from the trip speed
            // summary.
            if (trip.getLatestLocationIdObject() != null) {
                over_all_speed_text_description.setText("" + trip.getLatestLocationIdObject().getSpeed());
            } else {
                over_all_speed_text_description.setText("NA");
            }

            if (trip.getNoOfTrips() != null) {
                number_of_trips_text_description.setText("" + trip.getNoOfTrips());
            } else {
                number_of_trips_text_description.setText("NA");
            }

            // Builds the current location from the name, the admin2 name, the admin1 name passed
            // through ValidationUtils.statesData, and the zip code. It adds ", " only once the
            // text is longer than one character. Example: name "Depot" and zip "12345" with the
            // other two null give "Depot, 12345". If the result has one character or none, "No
            // Location yet" shows instead.
            if (trip.getLatestLocationIdObject() != null) {
                if (trip.getLatestLocationIdObject().getLocationInfo() != null) {
                    String location = "";
                    if (trip.getLatestLocationIdObject().getLocationInfo().getName() != null) {
                        location += trip.getLatestLocationIdObject().getLocationInfo().getName();
                    }

                    if (trip.getLatestLocationIdObject().getLocationInfo().getAdmin2Name() != null) {
                        if (location.length() > 1) {
                            location += ", ";
                        }
                        location += trip.getLatestLocationIdObject().getLocationInfo().getAdmin2Name();
                    }
                    if (trip.getLatestLocationIdObject().getLocationInfo().getAdmin1Name() != null) {
                        if (location.length() > 1) {
                            location += ", ";
                        }
                        location += ValidationUtils.statesData(trip.getLatestLocationIdObject().getLocationInfo().getAdmin1Name());
                    }
                    if (trip.getLatestLocationIdObject().getLocationInfo().getZipCode() != null) {
                        if (location.length() > 1) {
                            location += ", ";
                        }
                        location += trip.getLatestLocationIdObject().getLocationInfo().getZipCode();
                    }
                    if (location.length() > 1) {
                        current_location_text_description.setText(location);
                    } else {
                        current_location_text_description.setText("No Location yet");
                    }
                } else {
                    current_location_text_description.setText("No Location yet");
                }
            } else {
                current_location_text_description.setText("No Location yet");
            }

            // From and to show only the location name. getFrom and getTo are dereferenced
            // directly, so the trip must carry both ends, and a name of one character or less
            // shows NA.
            if (trip.getFrom().getLocationInfo() != null) {
                String locationFrom = "";
                if (trip.getFrom().getLocationInfo().getName() != null) {
                    locationFrom += trip.getFrom().getLocationInfo().getName();
                }
                if (locationFrom.length() > 1) {
                    from_text_description.setText(locationFrom);
                } else {
                    from_text_description.setText("NA");
                }
            } else {
                from_text_description.setText("NA");
            }

            if (trip.getTo().getLocationInfo() != null) {
                String locationTo = "";
                if (trip.getTo().getLocationInfo().getName() != null) {
                    locationTo += trip.getTo().getLocationInfo().getName();
                }
                if (locationTo.length() > 1) {
                    to_text_description.setText(locationTo);
                } else {
                    to_text_description.setText("NA");
                }
            } else {
                to_text_description.setText("NA");
            }
            // The time of the latest location is formatted through DateTimeUtils.getISTDate.
            if (trip.getLatestLocationIdObject() != null && trip.getLatestLocationIdObject().getCreated() != null) {
                last_location_info.setText(DateTimeUtils.getISTDate(trip.getLatestLocationIdObject().getCreated()));
            } else {
                last_location_info.setText("NA");
            }
            // The trip count is also written to no_of_trips with a trailing space, in addition to
            // the description field set above.
            if (trip.getNoOfTrips() != null) {
                no_of_trips.setText(trip.getNoOfTrips() + " ");
            } else {
                no_of_trips.setText("NA");
            }
            // The POD card shows only for finished trips in driver mode.
            if (trip.getTripIdObject() != null && "Finished".equalsIgnoreCase(trip.getTripIdObject().getStatus()) && "driver".equalsIgnoreCase(trip.getMode())) {
                driverPOdsCardView.setVisibility(View.VISIBLE);
            } else {
                driverPOdsCardView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the first document number with its label and a count of the rest. Example: label "DOC
     * NO" and numbers [A1, B2, C3] give "DOC NO A1 and 2 more". An empty list leaves the field
     * blank.
     */
    private void setDocNumber(TripId tripsId) {
        StringBuffer buffer = new StringBuffer();
        if (tripsId != null && tripsId.getTransDocNumber() != null) {
            if (tripsId.getTransDocNumber().size() > 0) {
                ArrayList<String> docs = tripsId.getTransDocNumber();

                buffer.append(label_for_trans_doc_no + " " + docs.get(0));
                int count = docs.size() - 1;
                if (count > 0) {
                    buffer.append(" and " + count + " more");
                }
            }
        }


        ime_number.setText(buffer.toString());

        // Tapping the numbers builds a sheet title from the trip id and the label, for example
        // "1042 - DOC NO". The full list opens only when there are at least two numbers; with a
        // single number the tap does nothing.
        ime_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuffer buffer = new StringBuffer();

                if (trip != null && trip.getTripIdObject() != null) {
                    if (trip.getTripIdObject().getTripId() != null) {
                        buffer.append(trip.getTripIdObject().getTripId());
                    }

                    if (buffer.length() > 0) {
                        buffer.append(" - ");
                    }

                    buffer.append(label_for_trans_doc_no);
                    if (trip.getTripIdObject().getTransDocNumber() != null) {
                        final ArrayList<String> docs = trip.getTripIdObject().getTransDocNumber();
                        if (docs.size() > 1) {
                            showDocNumbers(docs, buffer.toString());
                        }

                    }
                }
            }
        });
    }

    /**
     * Lists all document numbers in a three-column vertical grid inside a bottom sheet. The close
     * icon dismisses this local dialog, not the dialog field used by the ETA sheet.
     */
    private void showDocNumbers(ArrayList<String> docs, String title) {
        BottomSheetDialog dialog = new BottomSheetDialog(TripDetailGps.this);
        View view = getLayoutInflater().inflate(R.layout.docnumbers_bottomsheet, null);

        dialog.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewDocs);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new DocNumbersAdapter(this, docs, false));
        dialog.show();
    }

    /**
     * Shows the e-way bill block when either the bill number or the expiry date exists. The expiry
     * is parsed and turned into the same date string as today and tomorrow, then replaced by
     * "Expiring Today" in red or "Expiring Tomorrow" in black. Any other day shows the date in
     * black, and a parse failure shows "--". onExpiryDateUpdtae calls this again after the expiry
     * changes.
     */
    private void setEWBDetails() {
        if (trip != null && trip.geteWayBillDetails() != null) {
            EWayBillDetails eWayBillDetails = trip.geteWayBillDetails();
            if (eWayBillDetails.getEwayBillNumber() == null && eWayBillDetails.getExpiryDate() == null) {
                linear_ewbDetails.setVisibility(View.GONE);
            } else {
                linear_ewbDetails.setVisibility(View.VISIBLE);
                if (eWayBillDetails.getEwayBillNumber() != null) {
                    tv_ewb.setText(eWayBillDetails.getEwayBillNumber());
                }
                if (eWayBillDetails.getExpiryDate() != null) {
                    int color = Color.BLACK;
                    try {
                        Date expiryDate = DateTimeUtils.parseDate(eWayBillDetails.getExpiryDate());
                        String date = DateTimeUtils.getDateString(expiryDate);

                        if (date.equalsIgnoreCase(today)) {
                            date = "Expiring Today";

                            color = Color.RED;
                        } else if (date.equalsIgnoreCase(tomorrow)) {
                            date = "Expiring Tomorrow";
                        }
                        tv_ewbExpiryDate.setText(date);
                        tv_ewbExpiryDate.setTextColor(color);

                    } catch (Exception e) {
                        tv_ewbExpiryDate.setText("--");
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Decides whether ETA settings apply. A trip-level preference counts when its hours per day is
     * above 0. Without one, the first global trip preference keyed "estimated_time_of_arrival"
     * with a non-null value returns true at once. Anything else gives false.
     */
    public boolean getEtAPref(Trip trip) {
        boolean isapplicable = false;
        if (trip.getEtaPreference() == null) {
            if (PrivateExchange.getPreferencesTrips() != null) {
                ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
                if (preferences.size() > 0) {

                    for (int i = 0; i < preferences.size(); i++) {

                        Preferences pre = preferences.get(i);

                        if (pre != null && pre.getKey() != null) {
                            if (pre.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                                if (pre.getEstimated_time_of_arrival() != null) {
                                    isapplicable = true;
                                    return isapplicable;
                                }

                            }

                        }
                    }

                }

            }

        } else {
            if (trip.getEtaPreference().getHoursPerDay() > 0)
                isapplicable = true;
        }

        return isapplicable;
    }


    /**
     * Both ETA boxes appear only when an estimated ETA exists. For an ended trip they become
     * arrival time and variance, with their label icons removed; for a running trip they show the
     * estimated and actual times. A null value leaves the previous text in place.
     */
    private void showETA(Trip trip) {
        getEtAPref(trip);
        if (trip.getExpectedTimeofArrival() != null && trip.getExpectedTimeofArrival().getEstimated() != null) {

            actualETALayout.setVisibility(View.VISIBLE);
            expectedETALayyout.setVisibility(View.VISIBLE);

            if (trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {

                expectedETALAbel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                actualETALable.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                expectedETALAbel.setText(R.string.arrival_time);
                if (trip.getExpectedTimeofArrival().getArrivalTime() != null) {
                    tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getExpectedTimeofArrival().getArrivalTime()));
                }
                actualETALable.setText(R.string.variance);
                if (trip.getExpectedTimeofArrival().getVariance() != null) {
                    tvActualETA.setText(trip.getExpectedTimeofArrival().getVariance());
                }
            } else {
                if (trip.getExpectedTimeofArrival().getEstimated() != null) {
                    tvExpectedETA.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getExpectedTimeofArrival().getEstimated()));
                }
                if (trip.getExpectedTimeofArrival().getActual() != null) {
                    tvActualETA.setText("" + DateTimeUtils.getTimeForTripNewLine(trip.getExpectedTimeofArrival().getActual()));
                }
            }

        } else {
            actualETALayout.setVisibility(View.GONE);
            expectedETALayyout.setVisibility(View.GONE);

        }
    }

    private void setCargoLabel(TextView cargoCategoryLabel) {
        cargoCategoryLabel.setText(storageUtils.getStringValue("pref_cargo_type", "Cargo Type"));
    }

    /**
     * The broker row shows when the vehicle has a broker. Its text is the name and the phone
     * number on separate lines, or empty when both are null.
     */
    private void showVendors(Trip trip) {
        if (trip != null) {
            if (trip.getVehicleIdObject() != null) {
                if (trip.getVehicleIdObject().getBroker() != null) {
                    Broker broker = trip.getVehicleIdObject().getBroker();
                    linear_broker.setVisibility(View.VISIBLE);
                    StringBuffer buff = new StringBuffer();
                    if (broker != null) {
                        if (broker.getName() != null) {
                            buff.append(broker.getName());
                        }

                        if (broker.getPhoneNumber() != null) {
                            if (buff.length() > 0) buff.append("\n");
                            buff.append(broker.getPhoneNumber());
                        }

                        if (buff.length() > 0) {
                            tv_vendor.setText(buff.toString());
                        } else {
                            tv_vendor.setText("");
                        }
                    }
                } else {
                    linear_broker.setVisibility(View.GONE);
                }
            } else {
                linear_broker.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTripStartSuccess(Trip trip, TripStart tripstart) {

    }

    @Override
    public void onTripStartFailure(int errorCode, String err) {

    }

    @Override
    public void onTripSuccess(int type, ArrayList<Trip> tripsList) {

    }

    @Override
    public void onTripFailure(int errorCode, String err) {

    }

    @Override
    public void onTripAttachDeviceSuccess(Trip tripsList) {

    }

    @Override
    public void onTripAttachDeviceFailure(int errorCode, String err) {

    }

    @Override
    public void onTripHistory(Trip trip) {

    }

    /**
     * Receives the result of either end-trip request. The returned trip replaces the field and is
     * bound again, which switches the badge to Completed when the timelines carry an end. The
     * custom log line is written only when the trip id exists.
     */
    @Override
    public void onTripEndSuccess(Trip trip) {
        this.trip = trip;
        if (trip != null) {
            bindData(trip);
        }
        if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().getTripId() != null) {
            PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());

        }
    }

    /**
     * An end-trip failure closes the screen only when the error text equals "sucess", ignoring
     * case. Other failures leave the screen as it is and show no message.
     */
    @Override
    public void onTripEndFailure(int errorCode, String err) {

        if (err.equalsIgnoreCase("sucess")) {
            finish();
        }
    }

    /**
     * Routes the shared listener by view id. Most targets start a screen with the trip serialized
     * in a Bundle stored under the extra "bundle". The key inside that Bundle is "trip" for most
     * targets and "trips" for DeviceHistory.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driver_list:
                PrivateExchange.getmInstance().logCustom("Trip Detail :View Driver List");
                Intent intent = new Intent(this, GpsDriverListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtra("bundle", bundle);
                this.startActivity(intent);
                break;
            case R.id.cv_geofences:
                PrivateExchange.getmInstance().logCustom("Trip Detail :View Geofences");

                intent = new Intent(this, TripGeoFenceActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtra("bundle", bundle);
                this.startActivity(intent);
                break;
            case R.id.cv_viewOnMap:
                PrivateExchange.getmInstance().logCustom("Trip Detail: View On Map");

                // View on map depends on the trip mode: driver trips open DriverHistory, and every
                // other mode opens DeviceHistory.
                if (trip.getMode().equalsIgnoreCase("driver")) {
                    intent = new Intent(this, DriverHistory.class);
                    bundle = new Bundle();
                    bundle.putSerializable("trip", trip);
                    intent.putExtra("bundle", bundle);
                    this.startActivity(intent);
                } else {
                    intent = new Intent(this, DeviceHistory.class);
                    bundle = new Bundle();
                    bundle.putSerializable("trips", trip);
                    intent.putExtra("bundle", bundle);
                    this.startActivity(intent);
                }

                break;
            case R.id.driverPOdsCardView:
                PrivateExchange.getmInstance().logCustom("Trip Detail :View Driver Pods");

                // The POD screen opens only for driver-mode trips, matching the rule bindData uses
                // to show the card.
                if (trip.getMode().equalsIgnoreCase("driver")) {
                    intent = new Intent(this, DriverPodsActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("trip", trip);
                    intent.putExtra("bundle", bundle);
                    this.startActivity(intent);
                }

                break;
            // Alerts work differently from the other targets. The trip goes straight into the
            // intent extras rather than under "bundle", and the screen is started for a result
            // with request code 100.
            case R.id.cv_viewAlerts:
                PrivateExchange.getmInstance().logCustom("Trip Detail :View Alerts");
                intent = new Intent(this, AlertsTabsActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("trip", trip);
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
                break;
            case R.id.cv_tripLog:
                gotoTimeLine();

                break;
            case R.id.iv_replaceVehicle:
                showReplaceVehicleDialog();
                break;

            case R.id.iv_editExpiry:
                showEditExpiryDialog();
                break;

        }
    }

    /**
     * Opens the expiry sheet for the trip-id object's _id, or an empty id when that is missing.
     * The date field opens a picker. Submit refuses an empty field; otherwise it sends
     * {"expiryDate": year-month-day plus a fixed time suffix} through UpdateExpiryHelper, whose
     * answers arrive in onExpiryDateUpdtae or onExpiryUpdateFailed.
     */
    private void showEditExpiryDialog() {

        String tripId = "";
        if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null) {
            tripId = trip.getTripIdObject().get_id();
        }
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottomsheet_edit_expiry, null);
        dialog.setContentView(sheetView);

        et_ewb_expiryDate = sheetView.findViewById(R.id.et_ewb_expiryDate);

        et_ewb_expiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpiryDateDatePicker();
            }
        });


        sheetView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Copied into a final local because the anonymous listener below can only capture
        // effectively final variables.
        String finalTripId = tripId;
        sheetView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (et_ewb_expiryDate.getText().toString().equalsIgnoreCase("")) {
                    et_ewb_expiryDate.setError("Date required");
                } else {
                    // Example: picking day 7 of month index 0 stores selectedDay "07" and
                    // selectedMonth "01", so the value reads "<year>-01-07" followed by the fixed
                    // suffix.
                    String input = selectedYear + "-" + selectedMonth + "-" + selectedDay + "T18:29:59.999Z";
                    JSONObject send = new JSONObject();
                    try {
                        send.put("expiryDate", input);
                        UpdateExpiryHelper helper = new UpdateExpiryHelper(TripDetailGps.this, TripDetailGps.this);
                        helper.updateExpiryDate(finalTripId, send);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        dialog.show();
    }


    /**
     * Opens on today and blocks earlier days through setMinDate. On a pick it stores zero-padded
     * day and month strings for submit and shows the date in the field as dd-MM-yyyy. DatePicker
     * reports the month 0-based, hence the +1.
     */
    private void showExpiryDateDatePicker() {
        try {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    int sMonth = month + 1;

                    selectedDay = String.valueOf(dayOfMonth);
                    selectedMonth = String.valueOf(sMonth);

                    if (selectedMonth.length() == 1) {
                        selectedMonth = "0" + selectedMonth;
                    }
                    if (selectedDay.length() == 1) {
                        selectedDay = "0" + selectedDay;
                    }
                    selectedYear = String.valueOf(year);

                    // The unpadded text is parsed and reformatted so the field shows padded
                    // values; for example, 7-1-<year> becomes 07-01-<year>.
                    String dateString = dayOfMonth + "-" + sMonth + "-" + year;
                    try {
                        Date date = sdf.parse(dateString);

                        et_ewb_expiryDate.setText(sdf.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, year, month, day);

            d.getDatePicker().setMinDate(cal.getTimeInMillis());
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Opens the trip log only when the trip-id object has an _id, which is passed under "id";
     * otherwise the tap does nothing.
     */
    private void gotoTimeLine() {
        if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null) {
            PrivateExchange.getmInstance().logCustom("TripDetail: ViewLog");
            Intent intent = new Intent(this, TimeLineActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", trip.getTripIdObject().get_id());
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }

    /**
     * Sets item visibility from the trip state. Ended trips lose stop, share, confirm arrival and
     * add-branch; running trips keep stop and share. checkEnamble runs near the end and sets the
     * add-branch item again from isBranchEnabled, so its result is the one that stands.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.stop_menu, menu);
        stopMenu = menu.findItem(R.id.stop);
        MenuItem share_trip = menu.findItem(R.id.share_trip);
        menu_addBranch = menu.findItem(R.id.menu_addBranch);

        if (isBranchEnabled) {
            menu_addBranch.setVisible(true);
        } else {
            menu_addBranch.setVisible(false);
        }
        confirmArrivalMenu = menu.findItem(R.id.confirmArrivalMenu);
        if (isBranchEnabled) {
            menu_addBranch.setVisible(true);
        } else {
            menu_addBranch.setVisible(false);
        }

        // Confirm-arrival is offered only when a trip with an estimated ETA is loaded and it is
        // neither auto-ending nor marked no-actions. The block below hides it again for ended trips.
        if (trip != null && trip.getExpectedTimeofArrival() != null && trip.getExpectedTimeofArrival().getEstimated() != null && !trip.isNoActions() && !trip.isAutoEnd()) {
            confirmArrivalMenu.setVisible(true);
        }


        if (trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
            confirmArrivalMenu.setVisible(false);
            // Ended trips also lose the expiry edit icon, which lives in the layout rather than in
            // the menu.
            iv_editExpiry.setVisibility(View.GONE);

        }
        if (trip != null && trip.getTimeLines() != null && trip.getTimeLines().getEnd() != null) {
            stopMenu.setVisible(false);
            share_trip.setVisible(false);
            menu_addBranch.setVisible(false);
        } else {
            stopMenu.setVisible(true);
            share_trip.setVisible(true);
            // For a running trip, add-branch shows when branches are enabled together with
            // multiple branches, or when branches may be assigned by branches.
            if (isBranchEnabled && multibranches) {
                menu_addBranch.setVisible(true);
            } else if (assign_branches_by_branches) {
                menu_addBranch.setVisible(true);
            }
        }
        checkEnamble();
        // Repeats the isBranchEnabled rule from checkEnamble. The visibility checks earlier in
        // this method read the value as it stood before checkEnamble ran.
        boolean isClient = storageUtils.getBooleanValue("pref_is_client_admin", false);

        if (branchModule && multibranches && isClient) {
            isBranchEnabled = true;
        }

        return true;
    }

    /**
     * Scans the trip preferences for "assign_branches_by_branches" and "multiple_branches" and the
     * branch preferences for "enabled". A flag is set when a matching entry has a true boolean
     * value, and that scan stops at the first such match. isBranchEnabled then requires the branch
     * module, multiple branches and the client-admin flag from storage, and the add-branch item is
     * shown or hidden to match once the menu exists.
     */
    private void checkEnamble() {

        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pre = preferences.get(i);

                    if (pre.getKey().equalsIgnoreCase("assign_branches_by_branches")) {
                        if (pre.isValueBoolean()) {
                            assign_branches_by_branches = true;
                            break;
                        }
                    }
                }

            }

        }
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pre = preferences.get(i);

                    if (pre.getKey().equalsIgnoreCase("multiple_branches")) {
                        if (pre.isValueBoolean()) {
                            multibranches = true;
                            break;
                        }
                    }
                }

            }

        }
        if (PrivateExchange.getPreferencesBranches() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesBranches();
            if (preferences.size() > 0) {

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pre = preferences.get(i);

                    if (pre.getKey().equalsIgnoreCase("enabled")) {
                        if (pre.isValueBoolean()) {
                            branchModule = true;
                            break;
                        }

                    }
                }

            }

        }
        StorageUtils storageUtils = new StorageUtils(this);
        boolean isClient = storageUtils.getBooleanValue("pref_is_client_admin", false);

        if (branchModule && multibranches && isClient) {
            isBranchEnabled = true;
        }

        if (menu_addBranch != null) {
            if (isBranchEnabled) {
                menu_addBranch.setVisible(true);
            } else {
                menu_addBranch.setVisible(false);
            }
        }

        if (menu_addBranch != null) {
            if (isBranchEnabled) {
                menu_addBranch.setVisible(true);
            } else {
                menu_addBranch.setVisible(false);
            }
        }

    }

    /**
     * Up navigation calls the superclass onBackPressed directly, so the result code 100 set in
     * this class's onBackPressed is not applied on that path. The other items open dialogs or
     * screens and fall through to return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.stop:

                showEndTripAlert();
                break;
            case R.id.share_trip:
                showShareDialogue();
                break;
            case R.id.menu_addBranch:
                gotoAddBranchList();
                break;
            case R.id.confirmArrivalMenu:
                confirmArrival();
                break;
        }

        return true;
    }

    /**
     * Asks for a yes or no. Yes moves on to the date picker that starts the arrival-time flow, and
     * nothing is sent until a valid time has been picked. The button labels from the string
     * resources, set last, are the ones shown.
     */
    private void confirmArrival() {


        BottomSheetDialog dialog = new BottomSheetDialog(TripDetailGps.this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(sheetView);

        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);

        tvMessage.setText("Do you want to confirm arrival ?");

        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDatePickerDialog();

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Runs after the arrival time is accepted and ends the trip at once, with the same request
     * shape as showEndTripAlert. Driver trips go through endDriverTrip with an empty first
     * argument and true; others go through endTrip with a body flagged fromTrips. The outcome
     * lands in onTripEndSuccess or onTripEndFailure.
     */
    @Override
    public void onconfirmarrivalsuccess() {
        if (trip.getMode().equalsIgnoreCase("driver")) {
            TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
            tripsDataHelper.endDriverTrip("", trip.getTripIdObject().get_id(), true);
        } else {
            JSONObject send = new JSONObject();
            try {
                send.put("fromTrips", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Chooses the device identity for the body. A client device object contributes its
            // deviceId when that is set, and the clientDeviceId string is used only when the
            // object is absent. Example: an object with a null deviceId gives a body holding only
            // fromTrips.
            if (trip.getClientDevice() != null) {
                if (trip.getClientDevice().getDeviceId() != null) {
                    String deviceId = trip.getClientDevice().getDeviceId();
                    try {
                        send.put("deviceId", deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (trip.getClientDeviceIdString() != null) {
                String clientDevice = trip.getClientDeviceIdString();
                try {
                    send.put("clientDeviceId", clientDevice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
            tripsDataHelper.endTrip(send, trip.getTripIdObject().get_id(), false);
        }
    }

    /**
     * Confirms ending the trip. When the trip has an ETA object with an estimated time and is
     * neither auto-ending nor no-actions, yes first runs the confirm-arrival pickers, and the trip
     * ends only from onconfirmarrivalsuccess. In every other case the end request goes out at
     * once.
     */
    private void showEndTripAlert() {

        BottomSheetDialog dialog = new BottomSheetDialog(TripDetailGps.this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(sheetView);

        if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().getTripId() != null) {
            PrivateExchange.getmInstance().logCustom("Trip: View End Trip Id " + trip.getTripIdObject().getTripId());

        }
        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.alert_title));
        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);

        tvMessage.setText("Do you want to end trip ?");
        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setText(getResources().getString(R.string.no_title));
        btnSubmit.setText(getResources().getString(R.string.yes_title));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Example: an auto-end trip with an estimated ETA fails this test, skips the
                // pickers and takes the direct end branch below.
                if (trip != null && trip.getExpectedTimeofArrival() != null && !trip.isAutoEnd() && !trip.isNoActions()) {
                    if (trip.getExpectedTimeofArrival().getEstimated() != null) {
                        showDatePickerDialog();
                    } else {
                        if (trip.getMode().equalsIgnoreCase("driver")) {
                            TripsDataHelper tripsDataHelper = new TripsDataHelper(TripDetailGps.this, TripDetailGps.this);
                            tripsDataHelper.endDriverTrip("", trip.getTripIdObject().get_id(), true);
                        } else {
                            JSONObject send = new JSONObject();
                            try {
                                send.put("fromTrips", true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (trip.getClientDevice() != null) {
                                if (trip.getClientDevice().getDeviceId() != null) {
                                    String deviceId = trip.getClientDevice().getDeviceId();
                                    try {
                                        send.put("deviceId", deviceId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else if (trip.getClientDeviceIdString() != null) {
                                String clientDevice = trip.getClientDeviceIdString();
                                try {
                                    send.put("clientDeviceId", clientDevice);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            TripsDataHelper tripsDataHelper = new TripsDataHelper(TripDetailGps.this, TripDetailGps.this);
                            tripsDataHelper.endTrip(send, trip.getTripIdObject().get_id(), false);
                        }
                    }

                } else {
                    // Same end request as the branch above and as onconfirmarrivalsuccess; a
                    // change to the request body has to be made in all three places to keep them
                    // in step.
                    if (trip.getMode().equalsIgnoreCase("driver")) {
                        TripsDataHelper tripsDataHelper = new TripsDataHelper(TripDetailGps.this, TripDetailGps.this);
                        tripsDataHelper.endDriverTrip("", trip.getTripIdObject().get_id(), true);
                    } else {
                        JSONObject send = new JSONObject();
                        try {
                            send.put("fromTrips", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (trip.getClientDevice() != null) {
                            if (trip.getClientDevice().getDeviceId() != null) {
                                String deviceId = trip.getClientDevice().getDeviceId();
                                try {
                                    send.put("deviceId", deviceId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (trip.getClientDeviceIdString() != null) {
                            String clientDevice = trip.getClientDeviceIdString();
                            try {
                                send.put("clientDeviceId", clientDevice);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        TripsDataHelper tripsDataHelper = new TripsDataHelper(TripDetailGps.this, TripDetailGps.this);
                        tripsDataHelper.endTrip(send, trip.getTripIdObject().get_id(), false);
                    }

                }

            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Starts the arrival flow on today's date and blocks later days with setMaxDate. The activity
     * itself is the listener, so the choice arrives in onDateSet.
     */
    private void showDatePickerDialog() {
        try {
            Calendar cal = Calendar.getInstance();

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog d = new DatePickerDialog(this, this, year, month, day);
            d.getDatePicker().setMaxDate(cal.getTimeInMillis());
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Stores the picked day, the 1-12 month and the year for onTimeSet, then opens the time
     * picker. If parsing the date text fails, the flow stops here and no time picker opens.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        int sMonth = month + 1;
        day_arrival = dayOfMonth;

        month_arrival = sMonth;
        year_Arrival = year;

        String dateString = dayOfMonth + "-" + sMonth + "-" + year;

        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
            selectedDateString = sdf.format(date);
            showTimePickerDialog();

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens on the current hour and minute in 12-hour mode, and the choice arrives in onTimeSet.
     * The invalid-time alert also reopens it, keeping the date already stored.
     */
    private void showTimePickerDialog() {
        try {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, hour, minute, false);
            timePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" from the stored date and the picked time and checks it with
     * checkDate. It then shifts the time back by 5 h 30 min and formats it with a literal Z before
     * calling confirmArrival on TripsDataHelper. A time that fails checkDate shows an error alert
     * whose Ok reopens the time picker.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String month = "";
        String day = "";
        String hHour = "";
        String hMin = "";
        if (month_arrival < 9) {
            month = "0" + month_arrival;
        } else {
            month = "" + month_arrival;
        }
        if (day_arrival < 9) {
            day = "0" + day_arrival;
        } else {
            day = "" + day_arrival;
        }
        // Example: hour 7 and minute 5 become "07" and "05", so the time part reads "07:05:00".
        if (hour < 10) {
            hHour = "0" + hour;
        } else {
            hHour = "" + hour;
        }
        if (minute < 10) {
            hMin = "0" + minute;
        } else {
            hMin = "" + minute;
        }
        String startTime = year_Arrival + "-" + month + "-" + day + " " + hHour + ":" + hMin + ":" + "00";

        if (checkDate(startTime)) {
            Date date = null;
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdff = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                date = sdf.parse(startTime);

                // Convert the selected local (IST) time to UTC
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Example: 14:05:00 on the picked day becomes 08:35:00 the same day, while
                // 03:00:00 rolls back to 21:30:00 on the previous day through Calendar.
                c.add(Calendar.HOUR_OF_DAY, -5);
                c.add(Calendar.MINUTE, -30);

                String finalSstart = sdff.format(c.getTime());
                // The arrival request uses trip._id, not the trip-id object's _id that the
                // end-trip calls send.
                if (trip != null && trip.get_id() != null) {
                    TripsDataHelper tripsDataHelper = new TripsDataHelper(this, this);
                    tripsDataHelper.confirmArrival(trip.get_id(), finalSstart);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please select valid Time");
            builder.setTitle("Error");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showTimePickerDialog();
                }
            });
            builder.show();
        }

    }

    /**
     * Returns true when the picked time is no later than six hours after the current time, and
     * false when parsing fails. The reference time drops its seconds through the "EEE dd MMM,yyyy
     * hh:mm a" round trip. Example: with the clock at 10:00 on the same day, 15:59 passes and
     * 16:30 is rejected.
     */
    private boolean checkDate(String startTime) {
        boolean isPreviousDate = false;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE dd MMM,yyyy hh:mm a");

        try {
            Date date = sdf.parse(startTime);
            Log.d("date selected", date.toString());
            System.out.print("date selected::" + date);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            Date refDate = sdf.parse(sdf.format(c.getTime()));

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, 6);
            Date sysDate = sdf2.parse(sdf2.format(calendar.getTime()));
            Log.d("sysDate", sysDate.toString());
            isPreviousDate = refDate.compareTo(sysDate) <= 0 ? true : false;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("valid date:", "" + isPreviousDate);
        return isPreviousDate;
    }

    /**
     * Opens the branch list with the trip-id object's _id, the isBranchEnabled flag under
     * "isClient", and the branch ids the trip is already visible to (an empty list when there are
     * none). The screen is started with request code 1000.
     */
    private void gotoAddBranchList() {
        PrivateExchange.getmInstance().logCustom("Trip Detail View: View Add branch");
        Intent intent = new Intent(this, AddSingleBranchListActivity.class);
        ArrayList<String> branchIds = new ArrayList<>();
        if (trip != null && trip.getTripIdObject() != null && trip.getTripIdObject().getVisibleTo() != null) {
            branchIds.addAll(trip.getTripIdObject().getVisibleTo());
        }
        Bundle bundle = new Bundle();
        bundle.putString("tripId", trip.getTripIdObject().get_id());
        bundle.putBoolean("isClient", isBranchEnabled);
        bundle.putStringArrayList("branchIds", branchIds);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1000);
    }


    /**
     * Asks ShareLinkHelper for a share link for the trip-id object's _id. The answer comes back in
     * onUUIDSuccess, which opens the share sheet when the response has a "url";
     * onShareLinkUUIDFailed does nothing.
     */
    private void showShareDialogue() {
        PrivateExchange.getmInstance().logCustom("Trip Detail View: View Trip Share Dialogue");
        String tripId = "", deviceId = "";
        if (trip.getTripIdObject() != null && trip.getTripIdObject().get_id() != null) {
            tripId = trip.getTripIdObject().get_id();
        }
        if (trip.getTripDeviceId() != null && trip.getTripDeviceId().get_id() != null) {
            deviceId = trip.getTripDeviceId().get_id();
        }

        if (tripId != null && deviceId != null) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                jsonObject1.put("tripId", tripId);
                new ShareLinkHelper(this, this).getUUId(jsonObject1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A refreshed trip from TripsIdDataHelper replaces the field and is bound again. Failures go
     * to NetworkErrorHandler, which produces the message.
     */
    @Override
    public void onTripIdSuccess(Trip tripsList) {
        trip = tripsList;
        if (trip != null) {
            bindData(trip);
        }
    }

    @Override
    public void onTripIdFailure(int errorCode, String err) {
        NetworkErrorHandler.handleErrorMessage(errorCode, err, this);
    }

    @Override
    public void onAddPingsSuccess() {

    }

    @Override
    public void onAddPingsFailure(int errorCode, String err) {

    }

    /**
     * Sets result code 100 before leaving so that the calling screen can react to the return.
     */
    @Override
    public void onBackPressed() {
        setResult(100);
        super.onBackPressed();
    }


    /**
     * Formats a speed with up to two decimals and a comma before the last three integer digits.
     * Below 1000 a single pattern is enough. From 1000 up, the value is split into the thousands
     * part and the remainder, and the remainder is padded to three digits. Example: 12345.678
     * splits into 12 and 345.678 and prints as "12,345.68"; 1000.5 prints as "1,000.5".
     */
    public String format(double value) {
        if (value < 1000) {
            if (value < 10) return format("#.##", value);
            else if (value < 100) return format("##.##", value);
            else return format("###.##", value);
        } else {
            double hundreds = value % 1000;
            int other = (int) (value / 1000);
            return format(",##", other) + ',' + format("000.##", hundreds);
        }
    }

    /**
     * Builds a new DecimalFormat on each call, so every pattern starts fresh; DecimalFormat rounds
     * half-even by default.
     */
    private String format(String pattern, Object value) {
        return new DecimalFormat(pattern).format(value);
    }

    /**
     * Only a response carrying "url" opens the share sheet. JSON errors are printed, and the sheet
     * stays closed.
     */
    @Override
    public void onUUIDSuccess(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("url")) {
            try {
                String url = jsonObject.getString("url");
                openShareDialog(url);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the link and three ways to send it. The share icon sends the text currently in the
     * link view, while email and SMS open ShareVia with their type and the url received here.
     */
    private void openShareDialog(final String url) {
        PrivateExchange.getmInstance().logCustom("Trips Detail Page: Share Trip Dialogue Opened");

        View sheetView = this.getLayoutInflater().inflate(R.layout.share_bottomdialog, null);
        final TextView tv_shareLink = sheetView.findViewById(R.id.tv_shareLink);
        RelativeLayout relative_email = sheetView.findViewById(R.id.relative_email);
        RelativeLayout relative_sms = sheetView.findViewById(R.id.relative_sms);
        ImageView iv_share = sheetView.findViewById(R.id.iv_share);

        if (url != null && !url.equalsIgnoreCase("")) {
            tv_shareLink.setText(url);
        }

        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: Trip Share through share");

                shareIntent(tv_shareLink.getText().toString());
            }
        });

        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TripDetailGps.this, ShareVia.class);
                Bundle b = new Bundle();
                b.putString("type", "email");
                b.putString("url", url);
                in.putExtras(b);
                TripDetailGps.this.startActivity(in);
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through Email");
            }
        });

        relative_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(TripDetailGps.this, ShareVia.class);
                Bundle b = new Bundle();
                b.putString("type", "sms");
                b.putString("url", url);
                in.putExtras(b);
                TripDetailGps.this.startActivity(in);
                PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share through SMS");
            }
        });

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
        PrivateExchange.getmInstance().logCustom("Trips Detail Page: View Share Dialogue");
    }

    /**
     * Sends the link as plain text through a chooser, with the intent restricted to one fixed
     * package so that only that app's targets are offered.
     */
    private void shareIntent(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        startActivity(Intent.createChooser(sendIntent, ""));
    }

    @Override
    public void onShareLinkUUIDFailed(String errr) {

    }

    private void refresh() {
    }

    /**
     * Request and result code 200 come from the vehicle list or the add-vehicle screen opened by
     * the replace-vehicle sheet. A returned Vehicle with a registration number fills the field,
     * clears its error and records the vehicle id for submit. A vehicle without a registration
     * number is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == 200) {
                if (data != null) {
                    Bundle b = data.getExtras();
                    if (b != null && b.containsKey("vehicle")) {
                        Vehicle vehicle = b.getParcelable("vehicle");
                        if (vehicle != null) {
                            if (vehicle.getRegistrationPermitNumber() != null) {
                                et_vehicleNo.setText(vehicle.getRegistrationPermitNumber());
                                et_vehicleNo.setError(null);
                                vehicleId = vehicle.get_id();
                            }

                        }
                    }
                }
            }
        }

        if (requestCode == 1000 && resultCode == 1000) {
            refresh();
        }


    }

    /**
     * Explains an ETA box in a bottom sheet. For the expected box it quotes the trip's own km/h
     * and hours-per-day assumption, or else the global one from checkPref, which gives empty text
     * when no global setting exists. The actual box shows a fixed sentence. The sheet is stored in
     * the dialog field so the close text can dismiss it.
     */
    private void showETAInfo(boolean fromExpectedETA) {
        PrivateExchange.getmInstance().logCustom("AddNewTripActivty : View  UpdateFrequency");
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottom_info_dialogue, null);
        TextView tv_close = sheetView.findViewById(R.id.tv_close);
        TextView tvIfno = sheetView.findViewById(R.id.tvIfno);
        if (fromExpectedETA) {
            if (trip.getEtaPreference() != null) {


                tvIfno.setText("ETA based on the assumption of " + trip.getEtaPreference().getKmph() + " km/h for "
                        + trip.getEtaPreference().getHoursPerDay() + " hrs/day travel time. Please contact your admin for further details");
            } else {
                String info = checkPref();
                tvIfno.setText(info);
            }

        } else {
            tvIfno.setText("Actual ETA is based on the location updates of the vehicle. This might changes as the locations are updated");

        }
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(sheetView);
        dialog.show();

    }

    /**
     * Returns the ETA message built from the first trip preference keyed
     * "estimated_time_of_arrival" that has a value, quoting its km/h and hours per day. An empty
     * string means no entry matched.
     */
    private String checkPref() {
        String message = "";
        if (PrivateExchange.getPreferencesTrips() != null) {
            ArrayList<Preferences> preferences = PrivateExchange.getPreferencesTrips();
            if (preferences.size() > 0) {

                for (int i = 0; i < preferences.size(); i++) {
                    Preferences pre = preferences.get(i);

                    if (pre != null && pre.getKey() != null) {
                        if (pre.getKey().equalsIgnoreCase("estimated_time_of_arrival")) {
                            if (pre.getEstimated_time_of_arrival() != null) {
                                message = "ETA based on the assumption of " + pre.getEstimated_time_of_arrival().getKmph() + " km/h for " + pre.getEstimated_time_of_arrival().getHoursPerDay() + " hrs/day travel time. Please contact your admin for further details";

                                return message;
                            }

                        }

                    }
                }

            }

        }
        return message;
    }

    /**
     * Collects a replacement vehicle and a reason, then sends {"vehicleId", "reason"} through
     * ReplaceVehilceHelper for the trip. The vehicle field and the add button open other screens
     * for result 200.
     */
    private void showReplaceVehicleDialog() {

        String type = "";

        if (trip != null && trip.getMode() != null) {
            type = trip.getMode();
        }

        BottomSheetDialog dialog = new BottomSheetDialog(TripDetailGps.this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottomsheet_replace_vehicle, null);
        dialog.setContentView(sheetView);


        // One-element arrays let the anonymous spinner listener record the choice, since captured
        // locals must be effectively final; -1 means no selection event has happened yet.
        final String[] reason = {""};
        final int[] reason_position = {-1};

        et_vehicleNo = sheetView.findViewById(R.id.et_vehicleNo);

        btn_addVehicle = sheetView.findViewById(R.id.btn_addVehicle);
        // Both routes to a vehicle use request code 200, so onActivityResult handles a newly added
        // vehicle and a picked one the same way.
        btn_addVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TripDetailGps.this, AddNewVehicleActivity.class);
                startActivityForResult(intent, 200);
            }
        });


        String finalType = type;
        et_vehicleNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripDetailGps.this, VehicleListActivity.class);

                // Only gps-mode trips pass a type to the vehicle list; other modes open it with no
                // extras.
                if (finalType.equalsIgnoreCase("gps")) {
                    Bundle b = new Bundle();
                    b.putString("type", "gps");
                    intent.putExtras(b);
                }
                startActivityForResult(intent, 200);
            }
        });


        TextInputLayout til_reason = sheetView.findViewById(R.id.til_reason);
        TextInputEditText et_reason = sheetView.findViewById(R.id.et_reason);
        til_reason.setVisibility(View.GONE);

        Spinner spinner_reasons = sheetView.findViewById(R.id.spinner_reasons);
        // Reasons come from the reasons_replace_vehicle array, and submit treats position 0 like
        // no choice at all.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.reasons_replace_vehicle));
        spinner_reasons.setAdapter(arrayAdapter);

        spinner_reasons.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // Position 2 lets the user type a custom reason
                if (position == 2) {
                    til_reason.setVisibility(View.VISIBLE);
                } else {
                    til_reason.setVisibility(View.GONE);
                }
                // The selected label and position are kept for submit. The label is what gets sent
                // unless position 2 supplies typed text.
                reason[0] = adapterView.getSelectedItem().toString();
                reason_position[0] = position;

                Log.d("Trip", "onItemSelected: reason " + reason[0]);
                Log.d("Trip", "onItemSelected: position " + reason_position[0]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button btn_submit = sheetView.findViewById(R.id.btn_submit);
        Button btn_cancel = sheetView.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Runs every check before deciding, so all errors show at once: an empty vehicle field, a
        // reason at position -1 or 0, or an empty custom reason at position 2. The typed text
        // replaces the spinner label only at position 2. The vehicle id sent is whatever
        // onActivityResult stored last.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = true;

                String vehicle = vehicleId;

                String reasonSelected = "";

                if (et_vehicleNo.getText().toString().equalsIgnoreCase("")) {
                    et_vehicleNo.setError("Vehicle No required");
                    isValid = false;
                }

                if (reason_position[0] == -1 || reason_position[0] == 0) {
                    Toast.makeText(TripDetailGps.this, "Please select Reason", Toast.LENGTH_LONG).show();
                    isValid = false;
                } else if (reason_position[0] == 2) {
                    if (et_reason.getText().toString().equalsIgnoreCase("")) {
                        et_reason.setError("Reason required");
                        isValid = false;
                    } else {
                        reasonSelected = et_reason.getText().toString();
                    }
                } else {
                    reasonSelected = reason[0];

                }

                if (isValid) {
                    JSONObject send = new JSONObject();
                    try {
                        send.put("vehicleId", vehicle);
                        send.put("reason", reasonSelected);

                        Log.d("Replace ", "onClick: " + send);

                        // The trip id for the request is the trip-id object's _id when that object
                        // exists, otherwise the plain trip-id string; with neither, it stays
                        // empty.
                        String tripId = "";
                        if (trip != null) {
                            if (trip.getTripIdObject() != null) {
                                if (trip.getTripIdObject().get_id() != null)
                                    tripId = trip.getTripIdObject().get_id();
                            } else {
                                if (trip.getTripIdString() != null) tripId = trip.getTripIdString();
                            }
                        }
                        ReplaceVehilceHelper helper = new ReplaceVehilceHelper(TripDetailGps.this, TripDetailGps.this);

                        helper.ReplaceVehicle(send, tripId);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        dialog.show();

    }


    /**
     * Only the vehicle label is updated, from the response's registration number. The trip object
     * itself is not changed, so binding the same trip object again would show its old vehicle.
     */
    @Override
    public void ReplaceVehicleSuccess(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.has("registrationPermitNumber")) {
                String registrationPermitNumber = jsonObject.getString("registrationPermitNumber");
                deviceId.setText(registrationPermitNumber);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void ReplaceVehicleFailure(int httpCode, String err) {
        showErrorMessage(err);
    }

    /**
     * Reuses the confirm layout as a single-button error sheet that back presses and outside taps
     * cannot close; only Ok dismisses it.
     */
    private void showErrorMessage(String err) {
        BottomSheetDialog dialog = new BottomSheetDialog(TripDetailGps.this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(sheetView);

        TextView tvTitle = sheetView.findViewById(R.id.tvTitle);
        tvTitle.setText("Error");

        TextView tvMessage = sheetView.findViewById(R.id.tvMessage);
        tvMessage.setText(err);

        Button btnSubmit = sheetView.findViewById(R.id.btnSubmit);
        Button btnCancel = sheetView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");

        dialog.setCancelable(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });

        dialog.show();


    }

    /**
     * Applies a new expiry to the trip only when the returned id matches trip._id (ignoring case)
     * and the trip has e-way bill details. It then refreshes the e-way bill block so the today and
     * tomorrow labels are worked out again.
     */
    @Override
    public void onExpiryDateUpdtae(String tripID, String expiryDate) {


        if (trip != null && trip.get_id() != null && tripID != null) {
            if (trip.get_id().equalsIgnoreCase(tripID)) {
                if (trip.geteWayBillDetails() != null) {
                    trip.geteWayBillDetails().setExpiryDate(expiryDate);
                    setEWBDetails();
                }
            }
        }

    }

    @Override
    public void onExpiryUpdateFailed(int httpCode, String s) {

    }
}
