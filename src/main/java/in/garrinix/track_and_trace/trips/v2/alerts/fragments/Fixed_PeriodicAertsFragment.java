/*
 * Shows, creates, edits, pauses or resumes, and removes a trip's distance alerts on one screen,
 * switching between a summary panel, a no-data panel and an edit form. The trip comes from the
 * "trip" argument, and initializeWidgets ends by asking AlertsHelper to fetch its alerts. Success
 * callbacks and posted DataEvents both lead to setData, which redraws from the AllAlerts cached in
 * PrivateExchange and shows the summary only when that cache belongs to this trip. The edit form
 * keeps emails, phone numbers and milestones in three lists that back the adapters, and the
 * fragment is the callback for those adapters. Saving checks the form with isValid, then writes
 * the lists into AllAlerts, converts it with Gson to a JSONObject and hands it to AlertsHelper.
 * Title changes go out as TitleChangeEvents on the default EventBus.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.adapter.DistanceEditAdapter;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.adapter.SmsNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.FixedAlertHelper;
import in.garrinix.track_and_trace.trips.model.FixedAlert;
import in.garrinix.track_and_trace.trips.v2.alerts.DataEvent;
import in.garrinix.track_and_trace.trips.v2.alerts.helper.AlertsHelper;
import in.garrinix.track_and_trace.trips.v2.alerts.model.AllAlerts;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback the adapters and AlertsHelper need, so each AlertsHelper created here
 * with `this` reports back to this same instance, and list removals or edits from the adapters
 * arrive here.
 */
public class Fixed_PeriodicAertsFragment extends Fragment implements FixedAlertHelper.FixedAlertFailed, ShareViaAdapter.PhoneListCallBack, View.OnClickListener, SmsNumbersAdapter.SMSPhoneCallback, DistanceEditAdapter.DistanceEditCallBack, AlertsHelper.AlertsCallback {
    View view;
    Context context;
    Button btn_create;
    FixedAlert fixedAlert;
    TextView tv_distance, tv_emails, tv_sms, tv_alertInfo, tv_alertType, tv_validationMesaage;
    ShareViaAdapter shareViaAdapter;
    SwitchCompat switch_alertType, switch_actions;

    ImageButton iv_addDistance, iv_addEmail;
    RecyclerView recyclerViewEmails, recyclerViewPhones, recyclerViewDistance;

    /**
     * Form data for the edit panel. Each list is created once in initializeWidgets and handed to
     * its adapter, then changed in place rather than replaced. sendData reads the lists when
     * saving.
     */
    ArrayList<String> stringArrayListEmail, stringArrayListMobile, stringArrayListDistance;

    /**
     * Defaults read from preferences by getDefaultValues and used only by checkDefaultValues to
     * prefill a new alert. The periodic value starts empty, so prefilling leaves the distance
     * field blank when no preference sets it.
     */
    ArrayList<String> default_fixedValue = new ArrayList<>();
    String default_periodicValue = "";
    TextInputLayout til_distance;
    EditText et_distance;
    SmsNumbersAdapter smsNumbersAdapter;
    String tripId;
    Trip trip;
    FloatingActionButton fab_create;
    MenuItem menu_cancel, menu_create;
    LinearLayout linear_view, linear_noData;
    NestedScrollView scrollView_edit;

    ImageView iv_edit,iv_delete;
    DistanceEditAdapter distanceEditAdapter;
    Button btn_alertStatus;
    /**
     * Stays null until setData reads a status from the cache. Turning the actions switch off asks
     * for confirmation only when this value is "Active", ignoring case.
     */
    String alertStatus = null;
    EditText et_email,et_phone;

    public Fixed_PeriodicAertsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fixed_viewalert, container, false);
        // The hosting Activity. showRemoveAlert casts it to Activity to get a layout inflater.
        context = getActivity();
        // Registers for DataEvent before initializeWidgets ends with getData, so an event posted
        // after the fetch reaches onDataEvent. If onAttach already registered, subscribe does
        // nothing.
        subscribe();
        getDefaultValues();
        initializeWidgets();
        return view;
    }

    /**
     * Scans the tracking preferences for the keys "periodic_alerts" and "fixed_alerts", ignoring
     * case. When a key repeats, the last match wins. The fixed list is cleared before copying, so
     * a repeat replaces the defaults instead of appending to them.
     */
    private void getDefaultValues() {

        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> preferencesArrayList = PrivateExchange.getPreferencesTracking();
            if (preferencesArrayList.size() > 0) {
                for (int i = 0; i < preferencesArrayList.size(); i++) {
                    Preferences preference = preferencesArrayList.get(i);

                    if (preference.getKey().equalsIgnoreCase("periodic_alerts") && preference.getValueString() != null) {
                        default_periodicValue = preference.getValueString();
                    }
                    if (preference.getKey().equalsIgnoreCase("fixed_alerts") && preference.getValueArray() != null) {
                        default_fixedValue.clear();
                        default_fixedValue.addAll(preference.getValueArray());
                    }

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Inflate the menu to use in the action bar
        menuInflater.inflate(R.menu.alert_menu, menu);
        // The Create and Cancel items start hidden and show only while the edit form is open. They
        // are kept in fields so the click handlers, setView and editData can toggle them later.
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        // When the menu is rebuilt while the edit form is showing, this restores the edit title
        // and both items. In every other case with a view, the nested checks end in the plain
        // title (false, false), because the form was just found not visible. With no view yet, no
        // title event is posted.
        if (scrollView_edit != null) {
            if (scrollView_edit.getVisibility() == View.VISIBLE) {
                callTitleChangeEvent(true, false);
                try {
                    menu_cancel.setVisible(true);
                    menu_create.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (scrollView_edit != null) {
                    if (scrollView_edit.getVisibility() == View.VISIBLE) {
                        callTitleChangeEvent(false, true);
                    } else {
                        callTitleChangeEvent(false, false);
                    }
                } else {
                    callTitleChangeEvent(false, false);
                }
            }
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    private void initializeWidgets() {
        // The milestone adapter set up below and the distance checks in updateDistanceList and
        // isValid read trip.getDistance_total(). The fragment therefore expects a "trip" argument.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }
        if (trip != null) {
            if (trip.get_id() != null) {
                tripId = trip.get_id();
            }
        }
        tv_validationMesaage=view.findViewById(R.id.tv_validationMesaage);
        til_distance = view.findViewById(R.id.til_distance);
        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        switch_alertType = view.findViewById(R.id.switch_alertType);
        switch_actions = view.findViewById(R.id.switch_actions);
        linear_view = view.findViewById(R.id.linear_view);
        linear_noData = view.findViewById(R.id.linear_noData);
        scrollView_edit = view.findViewById(R.id.scrollView_edit);
        tv_distance = view.findViewById(R.id.tv_distance);
        tv_emails = view.findViewById(R.id.tv_emails);
        tv_sms = view.findViewById(R.id.tv_sms);
        tv_alertType = view.findViewById(R.id.tv_alertType);
        btn_create = view.findViewById(R.id.btn_create);
        fab_create = view.findViewById(R.id.fab_create);
        // The button is hidden, so the floating action button is the visible way into the create
        // form.
        btn_create.setVisibility(View.GONE);
        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);
        iv_edit = view.findViewById(R.id.iv_edit);
        iv_delete = view.findViewById(R.id.iv_delete);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_distance = view.findViewById(R.id.et_distance);
        iv_addDistance = view.findViewById(R.id.iv_addDistance);
        iv_addDistance.setOnClickListener(this);
        recyclerViewDistance = view.findViewById(R.id.recyclerViewDistance);
        // Milestones use a three-column grid; emails and phone numbers below use two columns.
        GridLayoutManager gridLayoutManager_share_email = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDistance.setLayoutManager(gridLayoutManager_share_email);

        stringArrayListDistance = new ArrayList<>();
        // The adapter gets the trip's total distance along with the list it displays.
        distanceEditAdapter = new DistanceEditAdapter(context, stringArrayListDistance,trip.getDistance_total());
        recyclerViewDistance.setAdapter(distanceEditAdapter);
        distanceEditAdapter.setPhoneListCallBack(this);
        distanceEditAdapter.notifyDataSetChanged();
        et_email = view.findViewById(R.id.et_email);
        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);
        recyclerViewEmails = view.findViewById(R.id.recyclerViewEmails);
        GridLayoutManager gridLayoutManager_share_email1 = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(gridLayoutManager_share_email1);

        stringArrayListEmail = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayListEmail);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();

        et_phone = view.findViewById(R.id.et_phone);
        recyclerViewPhones = view.findViewById(R.id.recyclerViewPhones);

        stringArrayListMobile = new ArrayList<>();

        GridLayoutManager gridLayoutManager_sharePhone = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewPhones.setLayoutManager(gridLayoutManager_sharePhone);
        smsNumbersAdapter = new SmsNumbersAdapter(context, stringArrayListMobile);
        recyclerViewPhones.setAdapter(smsNumbersAdapter);

        smsNumbersAdapter.setPhoneListCallBack(this);
        smsNumbersAdapter.notifyDataSetChanged();
        tv_alertInfo = view.findViewById(R.id.tv_alertInfo);
        // Phone numbers are added while typing rather than by a button. Each change re-checks the
        // whole field, so a valid number moves straight into the list.
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sms=et_phone.getText().toString();
                // Clearing the field inside validateMobileandAdd runs this watcher again with
                // empty text. That pass only clears the error, so it cannot add a second entry.
                validateMobileandAdd(sms);
                tv_validationMesaage.setVisibility(View.GONE);
            }
        });

        // Emails are added only through the add button. Typing here just hides the "no recipient"
        // message that isValid may have shown.
        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tv_validationMesaage.setVisibility(View.GONE);
            }
        });

        // Checked means Periodic: one repeating distance typed into the field, so the milestone
        // list and its add button are hidden. Unchecked means Fixed: a list of milestones built
        // with the add button. Only the hint and info text change; the data lists are left alone.
        switch_alertType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    tv_alertInfo.setText("You have selected Periodic which means alerts will be sent every given kms");
                    recyclerViewDistance.setVisibility(View.GONE);
                    iv_addDistance.setVisibility(View.GONE);
                    til_distance.setHint("Distance(Kms)");
                } else {
                    tv_alertInfo.setText("You have selected Fixed which means alerts will be sent based on given kms");
                    recyclerViewDistance.setVisibility(View.VISIBLE);
                    iv_addDistance.setVisibility(View.VISIBLE);
                    til_distance.setHint("Milestones(Kms)");
                }

            }
        });

        // A click listener is used rather than a checked-change listener, so the setChecked calls
        // in setData and the pause dialog do not send requests. Turning the switch on resumes at
        // once through pauseAlert. Turning it off sends nothing unless the saved status is
        // "Active", and then only after the dialog is confirmed.
        switch_actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!switch_actions.isChecked()) {
                    if (alertStatus != null) {
                        if (alertStatus.equalsIgnoreCase("Active")) {
                            showpauseAlert();
                        }
                    }


                } else {
                    pauseAlert();
                }
            }
        });

        // Runs last so that every view, adapter and listener exists before a fetch callback
        // reaches setData.
        getData();
    }

    /**
     * Ten characters is the point where a bad number gets an error. For example, after the tenth
     * digit a number the validator rejects shows "Enter Valid mobile number", while a shorter
     * partial entry clears any error. A valid number is inserted at the top of the list and the
     * field is emptied.
     */
    private void validateMobileandAdd(String sms) {
        if(ValidationUtils.isValidMobileNumber(sms)){
            stringArrayListMobile.add(0, sms);
            smsNumbersAdapter.notifyItemInserted(0);
            et_phone.setText("");
        }else if(sms.length()==10){
            et_phone.setError("Enter Valid mobile number");
        }else {
            et_phone.setError(null);
        }


    }

    /**
     * A valid address is inserted at position 0, so the newest entry shows first, and the field is
     * cleared. Any other non-empty text gets an error and stays in the field.
     */
    private void validateEmailandAdd(String email) {
        if(ValidationUtils.isValidEmailId(email)){
            stringArrayListEmail.add(0, email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        }else if(!email.equalsIgnoreCase("")){
            et_email.setError("Enter Valid E-mail Id");
        }

    }

    /**
     * Redraws the non-edit state from the cached AllAlerts. The texts are filled only when the
     * cache's trip id matches this trip, ignoring case. total_data counts only the email and phone
     * lists, so distances alone never make the summary panel appear. For example, one email and no
     * phones gives 1, and the summary panel shows. Distances with no recipients give 0, and the
     * no-data panel shows. Every path ends in setView, which leaves edit mode.
     */
    private void setData() {
        AllAlerts allAlerts = new AllAlerts();
        if (PrivateExchange.getAllAlerts() != null) {
            allAlerts = PrivateExchange.getAllAlerts();
        }

        int total_data = 0;
        if (allAlerts != null) {
            if (allAlerts.getTripId() != null && tripId != null) {
                if (tripId.equalsIgnoreCase(allAlerts.getTripId())) {
                    String alertType = allAlerts.getDistance_alert_type();
                    ArrayList<String> emails = allAlerts.getDistance_alert_emails();
                    ArrayList<String> sms = allAlerts.getDistance_alert_phone_numbers();
                    ArrayList<String> distance = allAlerts.getDistance_frequencies();

                    tv_alertType.setText(alertType == null ? "" : alertType);
                    if (emails != null && emails.size() > 0) {
                        total_data += 1;
                        formStrings(emails);
                    } else {
                        tv_emails.setText("");
                    }
                    if (sms != null && sms.size() > 0) {
                        total_data += 1;
                        formStringsSms(sms);
                    } else {
                        tv_sms.setText("");
                    }
                    if (distance != null && distance.size() > 0) {
                        formStringsDistance(distance);
                    } else {
                        tv_distance.setText("");
                    }


                }
            }

            // At least one recipient list has entries, so the summary panel is shown. The switch
            // follows the saved status: "Active", ignoring case, turns it on, and any other
            // non-null status turns it off.
            if (total_data > 0) {

                if (allAlerts.getDistance_alerts_status() != null) {
                    alertStatus = allAlerts.getDistance_alerts_status();
                    if (alertStatus.equalsIgnoreCase("Active")) {
                        switch_actions.setChecked(true);
                    } else {
                        switch_actions.setChecked(false);
                    }

                }

                btn_alertStatus.setText("Alert Active");
                btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                linear_view.setVisibility(View.VISIBLE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
            } else {
                // No recipients were found, so the screen shows the inactive badge, turns the
                // switch off and falls back to the no-data panel.
                switch_actions.setChecked(false);
                btn_alertStatus.setText("Alert Inactive");
                btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        } else {
            switch_actions.setChecked(false);
            btn_alertStatus.setText("Alert Inactive");
            btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
            linear_view.setVisibility(View.GONE);
            scrollView_edit.setVisibility(View.GONE);
            linear_noData.setVisibility(View.VISIBLE);
        }
        setView();
    }

    /**
     * Leaves edit mode: posts the plain title and hides the Create and Cancel items. It also
     * matches the milestone list's visibility to the current alert type. The try/catch lets that
     * visibility step still run when the menu items have not been created yet.
     */
    private void setView() {
        callTitleChangeEvent(false, false);
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (switch_alertType.isChecked()) {
            recyclerViewDistance.setVisibility(View.GONE);
            iv_addDistance.setVisibility(View.GONE);
        } else {
            recyclerViewDistance.setVisibility(View.VISIBLE);
            iv_addDistance.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Joins the values with ", ", adding the separator only once something has been appended. For
     * example, ["5","10","20"] becomes "5, 10, 20". If the joined text is empty, the TextView
     * keeps whatever it showed before.
     */
    private void formStringsDistance(ArrayList<String> stringArrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < stringArrayList.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(stringArrayList.get(i));
        }

        if (stringBuffer.length() > 0) {
            String data = stringBuffer.toString();
            tv_distance.setText(data);
        }
    }

    /**
     * Same join as the distance text, for the email summary. For example, two addresses become "a,
     * b".
     */
    private void formStrings(ArrayList<String> stringArrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < stringArrayList.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(stringArrayList.get(i));
        }
        if (stringBuffer.length() > 0) {
            String data = stringBuffer.toString();
            tv_emails.setText(data);
        }
    }

    /**
     * Same join again, for the phone number summary.
     */
    private void formStringsSms(ArrayList<String> arrayListSms) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayListSms.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(arrayListSms.get(i));
        }
        if (stringBuffer.length() > 0) {
            String data = stringBuffer.toString();
            tv_sms.setText(data);
        }
    }

    /**
     * Both success callbacks redraw from the PrivateExchange cache. This overload also keeps the
     * returned FixedAlert.
     */
    @Override
    public void onAlertSuccess(FixedAlert fixedAlert) {
        this.fixedAlert = fixedAlert;
        setData();
    }

    @Override
    public void onAlertSuccess() {
        setData();
    }

    /**
     * A failure leaves the current panels and form exactly as they are.
     */
    @Override
    public void onAlertFailed(String message) {
    }

    /**
     * After a save, the alert is fetched again, so the summary is redrawn through the success
     * callback or DataEvent path.
     */
    @Override
    public void onAlertCreated() {
        getData();
    }

    /**
     * Called by ShareViaAdapter, which displays the email list. The range check ignores positions
     * that are negative or past the end of the list.
     */
    @Override
    public void onPhoneRemoved(int position) {
        if (position > -1) {
            if (stringArrayListEmail.size() > position) {
                stringArrayListEmail.remove(position);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The create button and the floating action button both open the empty edit form. Only the
     * floating action button also posts the create title and prefills the defaults.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                break;
            case R.id.btn_cancel:
                setView();
                break;
            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);
                // Fills only an empty distance field and an empty milestone list, so reopening the
                // form keeps what the user already entered.
                checkDefaultValues();
                break;

            // Posts the edit title before loading the saved values into the form.
            case R.id.iv_edit:
                callTitleChangeEvent(true, false);
                editData();
                break;
            case R.id.iv_delete:
                showRemoveAlert();
                break;

            case R.id.iv_addDistance:
                updateDistanceList();
                break;

            // An empty field gets "Add E-mail". Non-empty text is checked and, if valid, added by
            // validateEmailandAdd.
            case R.id.iv_addEmail:
                String email=et_email.getText().toString();
                if(email!=null){
                    if(!email.equalsIgnoreCase("")){
                        validateEmailandAdd(email);
                    }else {
                        et_email.setError("Add E-mail");
                    }
                }else {
                    et_email.setError("Add E-mail");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Prefills the form with defaults only where the user has nothing yet. For example, with
     * defaults ["50","100"] and an empty list, both are added. With "30" already in the list,
     * nothing changes.
     */
    private void checkDefaultValues() {
        if (default_periodicValue != null) {
            String distance = et_distance.getText().toString();
            if (distance.equalsIgnoreCase("")) {
                et_distance.setText(default_periodicValue);
            }
        }

        if (default_fixedValue != null) {
            if (default_fixedValue.size() > 0) {
                if (stringArrayListDistance.size() == 0) {
                    stringArrayListDistance.addAll(default_fixedValue);
                    distanceEditAdapter.notifyDataSetChanged();
                }
            }
        }


    }

    /**
     * Adds the trimmed field text as a milestone after three checks in order: zero, over the trip
     * total, and duplicate. With a total of 120, "0" gets "can't be 0", "150" gets "is greater
     * than total distance", and a second "50" gets "Duplicate distance". Duplicates are compared
     * as text, so "50" and "50.0" are both accepted. Text that does not parse shows an error and
     * returns without changes.
     */
    private void updateDistanceList() {
        double totalDistance=trip.getDistance_total();
        String distance = et_distance.getText().toString().trim();
        if (distance != null) {
            if (!distance.equalsIgnoreCase("")) {
                double intDistance;
                try {
                    intDistance = Double.parseDouble(distance);
                } catch (NumberFormatException e) {
                    et_distance.setError("Enter valid distance");
                    return;
                }
                // Names the value in error messages: "Distance" in periodic mode and "Milestone"
                // in fixed mode.
                String alertName=switch_alertType.isChecked()?"Distance":"Milestone";

                if(intDistance==0){
                    et_distance.setError(alertName+" can't be 0");
                } else if(intDistance>totalDistance){
                    et_distance.setError(alertName+" is greater than total distance");
                }else if (stringArrayListDistance.contains(distance)) {
                    et_distance.setError("Duplicate distance");
                } else {
                    if(intDistance<=totalDistance) {
                        et_distance.setText("");
                        stringArrayListDistance.add(distance);
                        distanceEditAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    /**
     * Asks for confirmation in a bottom sheet. Yes closes the sheet before removeAlert starts the
     * request; Cancel only closes it.
     */
    private void showRemoveAlert() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText("Confirm");
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Are you sure you want to remove alert?");
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                removeAlert();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Reached after the user turned the switch off on an active alert. Yes keeps the switch off,
     * so pauseAlert picks the pause URL. No turns the switch back on. These setChecked calls do
     * not fire the switch's click listener, so they send no requests of their own.
     */
    private void showpauseAlert() {
        AlertDialog.Builder alert_builder = new AlertDialog.Builder(context);
        alert_builder.setTitle("Confirm");
        alert_builder.setMessage("Are you sure you want to pause alert?");
        alert_builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                switch_actions.setChecked(false);
                pauseAlert();
            }
        });
        alert_builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                switch_actions.setChecked(true);
                dialog.dismiss();
            }
        });

        alert_builder.show();
    }

    /**
     * Sends {"field":"distance_alerts"} for this trip. The outcome comes back through the
     * AlertsHelper callbacks.
     */
    private void removeAlert() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "distance_alerts");
            AlertsHelper alertsHelper = new AlertsHelper(this, context);
            alertsHelper.removeAlert(tripId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The current switch state picks the endpoint. For example, tripId "t1" with the switch off
     * gives "t1/pause-alerts", and with it on gives "t1/resume-alerts". The body carries the same
     * tripId. Nothing is sent when tripId is null or empty.
     */
    private void pauseAlert() {
        if (tripId != null) {
            if (!tripId.equalsIgnoreCase("")) {
                String url = "";
                if (switch_actions.isChecked()) {
                    url = tripId + "/" + "resume-alerts";
                } else {
                    url = tripId + "/" + "pause-alerts";
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    AlertsHelper alertsHelper = new AlertsHelper(this, context);
                    alertsHelper.pauseAlert(url, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Loads the cached alert into the form. It first clears all three lists so earlier edits do
     * not mix in. Only "Fixed", ignoring case, unchecks the type switch; any other type, or none,
     * selects Periodic. For example, Fixed with ["10","20"] shows both milestones, and "10" also
     * appears in the distance field. The trip id of the cache is not compared here.
     */
    private void editData() {
        stringArrayListEmail.clear();
        stringArrayListMobile.clear();
        stringArrayListDistance.clear();

        if (trip != null) {
            if (PrivateExchange.getAllAlerts() != null) {
                AllAlerts allAlerts1 = PrivateExchange.getAllAlerts();
                if (allAlerts1.getDistance_alert_emails() != null) {
                    stringArrayListEmail.addAll(allAlerts1.getDistance_alert_emails());
                    shareViaAdapter.notifyDataSetChanged();
                }

                if (allAlerts1.getDistance_alert_phone_numbers() != null) {
                    stringArrayListMobile.addAll(allAlerts1.getDistance_alert_phone_numbers());
                    smsNumbersAdapter.notifyDataSetChanged();
                }

                if (allAlerts1.getDistance_frequencies() != null) {
                    stringArrayListDistance.addAll(allAlerts1.getDistance_frequencies());
                    distanceEditAdapter.notifyDataSetChanged();
                }

                if (allAlerts1.getDistance_alert_type() != null) {
                    if (allAlerts1.getDistance_alert_type().equalsIgnoreCase("Fixed")) {
                        switch_alertType.setChecked(false);
                    } else {
                        switch_alertType.setChecked(true);
                    }
                } else {
                    switch_alertType.setChecked(true);
                }


                // Repeated here because setChecked fires the checked-change listener only when the
                // state actually changes. If the switch already had the right value, the listener
                // would not update these views.
                if (switch_alertType.isChecked()) {
                    recyclerViewDistance.setVisibility(View.GONE);
                    iv_addDistance.setVisibility(View.GONE);
                } else {
                    recyclerViewDistance.setVisibility(View.VISIBLE);
                    iv_addDistance.setVisibility(View.VISIBLE);
                }


                if (allAlerts1.getDistance_frequencies() != null) {
                    if (allAlerts1.getDistance_frequencies().size() > 0) {
                        et_distance.setText(allAlerts1.getDistance_frequencies().get(0));
                    }
                }

            }
        }
        linear_view.setVisibility(View.GONE);
        linear_noData.setVisibility(View.GONE);
        scrollView_edit.setVisibility(View.VISIBLE);

        menu_create.setVisible(true);
        menu_cancel.setVisible(true);
    }

    /**
     * Called by SmsNumbersAdapter. Positions outside the list are ignored.
     */
    @Override
    public void onSMSPhoneRemoved(int position) {
        if (position > -1) {
            if (stringArrayListMobile.size() > position) {
                stringArrayListMobile.remove(position);
                smsNumbersAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Positions outside the milestone list are ignored, so a stale index removes nothing.
     */
    @Override
    public void onDistanceRemove(int position) {
        if (position > -1) {
            if (stringArrayListDistance.size() > position) {
                stringArrayListDistance.remove(position);
                distanceEditAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the entry at the same index, so isValid and sendData see the edited value in its
     * original order.
     */
    @Override
    public void onDistanceEdit(String distance, int position) {
        if (position > -1) {
            stringArrayListDistance.remove(position);
            stringArrayListDistance.add(position, distance);
        }
    }

    /**
     * Cancel posts the plain title and redraws from the cache, which closes the form and discards
     * unsaved edits. Create saves only when isValid passes. Both cases still fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_cancel:
                callTitleChangeEvent(false, false);
                setData();
                break;
            case R.id.menu_create:
                if (isValid()) {
                    sendData();
                }
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every check before returning, so all errors show at once. Periodic text that fails to
     * parse counts as 0. For example, "abc" gets "Distance can't be 0". In fixed mode, an empty
     * list sets the field error. Bad entries only make the result false; with a total of 100,
     * ["20","150"] gives errorCount 1 and no field message. Independently, at least one email or
     * phone number is required.
     */
    private boolean isValid() {
        double totalDistance=trip.getDistance_total();
        String distance = et_distance.getText().toString();
        double distanceValue = 0;
        if (distance != null) {
            if (!distance.equalsIgnoreCase("")) {
                try {
                    distanceValue = Double.parseDouble(distance);
                } catch (NumberFormatException e) {
                    distanceValue = 0;
                }
            }
        }
        boolean isDistanceError = false;
        if (switch_alertType.isChecked()) {
            if (distanceValue == 0) {
                et_distance.setError("Distance can't be 0");
                isDistanceError = true;
            }
            if(distanceValue>totalDistance){
                et_distance.setError("Distance is greater than total distance");
                isDistanceError = true;
            }
        } else {
            if (stringArrayListDistance.size() == 0) {
                isDistanceError = true;
                et_distance.setError("Milestone required to set Alert");

            } else {
                // empty, zero or beyond-total milestones count as errors
                int errorCount = 0;
                for (int i = 0; i < stringArrayListDistance.size(); i++) {
                    String value = stringArrayListDistance.get(i);
                    if (!value.equalsIgnoreCase("")) {
                        if (!value.equalsIgnoreCase("")) {
                            double intValue = Double.parseDouble(value);
                            if (intValue == 0||intValue>totalDistance) {
                                errorCount += 1;
                            }
                        }
                    } else {
                        errorCount += 1;
                    }
                }
                if (errorCount > 0) {
                    isDistanceError = true;

                }

            }

        }
        boolean isEmailIdError=false;
        // A recipient is required: both lists empty shows the shared validation message, whatever
        // the distance checks found.
        if(stringArrayListMobile.size()==0 && stringArrayListEmail.size()==0){
            isEmailIdError=true;
            tv_validationMesaage.setVisibility(View.VISIBLE);
        }

        if (isDistanceError || isEmailIdError) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts a fetch for this trip's alerts. The screen is redrawn when a success callback or a
     * DataEvent arrives, not when this method returns.
     */
    private void getData() {
        AlertsHelper alertsHelper = new AlertsHelper(this, context);
        alertsHelper.getAlert(tripId);
    }

    /**
     * Starts from the cached AllAlerts, so fields this form does not edit are sent back unchanged.
     * Periodic mode sends a one-item list holding the field text; for example, "25" becomes ["25"]
     * with type "Periodic". Fixed mode copies the milestone list. The object is turned into JSON
     * text by Gson and parsed into a JSONObject for AlertsHelper. Any exception is printed and
     * nothing is sent.
     */
    private void sendData() {
        Gson gson = new Gson();
        AllAlerts allAlerts = PrivateExchange.getAllAlerts();
        if (allAlerts == null) {
            allAlerts = new AllAlerts();
        }

        // The edited lists are always written, so removing every email and saving clears them.
        if (stringArrayListEmail != null) {
            allAlerts.setDistance_alert_emails(stringArrayListEmail);
        }

        if (stringArrayListMobile != null) {
            allAlerts.setDistance_alert_phone_numbers(stringArrayListMobile);
        }
        ArrayList<String> distance = new ArrayList<>();
        try {
            if (switch_alertType.isChecked()) {
                allAlerts.setDistance_alert_type("Periodic");
                distance.clear();
                distance.add(et_distance.getText().toString());

            } else {
                allAlerts.setDistance_alert_type("Fixed");
                distance.clear();
                distance.addAll(stringArrayListDistance);

            }
            allAlerts.setDistance_frequencies(distance);
            String jsonData = gson.toJson(allAlerts);
            JSONObject jsonObject = new JSONObject(jsonData);
            AlertsHelper alertsHelper = new AlertsHelper(this, context);
            alertsHelper.setAlert(tripId, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * The flags describe the mode: (true,false) is editing, (false,true) is creating, and
     * (false,false) is viewing.
     */
    private void callTitleChangeEvent(boolean isEdit, boolean is_Create) {
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, is_Create));
    }

    /**
     * The isRegistered check keeps the repeated calls from onCreateView and onStart from
     * registering twice. Any EventBus failure is logged through PrivateExchange.
     */
    private void subscribe() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Skips the call when not registered; failures are logged the same way as in subscribe.
     */
    private void unsubscribe() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (EventBusException e) {
            PrivateExchange.getmInstance().logException(e);
        }
    }

    /**
     * Registration stays active across stop and start and is released only in onDestroy.
     */
    @Override
    public void onStart() {
        subscribe();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        unsubscribe();
        super.onDestroy();
    }

    /**
     * Registers as soon as the fragment is attached, so the later subscribe calls find it already
     * registered.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN delivery runs setData on the UI thread, whichever thread posts the event, because
     * setData changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataEvent(DataEvent dataEvent) {
        setData();
    }

}
