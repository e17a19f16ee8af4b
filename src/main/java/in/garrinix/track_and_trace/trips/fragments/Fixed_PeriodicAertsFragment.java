/*
 * Shows, creates, edits, pauses, resumes and removes the distance-based alert of one trip, which
 * is either Fixed (a list of milestone distances) or Periodic (one repeating distance), together
 * with the e-mails and phone numbers it is sent to. The trip comes from the fragment arguments.
 * FixedAlertHelper loads the alert and calls back onAlertSuccess, which fills the read-only panel
 * through setData and setView. The edit form works on three local lists that the adapters display
 * and report removals and edits into; isValid checks them and sendData posts them. Title changes
 * for view, edit and create modes go out as TitleChangeEvent on the default EventBus.
 */
package in.garrinix.track_and_trace.trips.fragments;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.preferences.Preferences;
import in.garrinix.track_and_trace.trips.adapter.DistanceEditAdapter;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.adapter.SmsNumbersAdapter;
import in.garrinix.track_and_trace.trips.helper.FixedAlertHelper;
import in.garrinix.track_and_trace.trips.model.FixedAlert;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fixed_PeriodicAertsFragment extends Fragment implements FixedAlertHelper.FixedAlertFailed, ShareViaAdapter.PhoneListCallBack, View.OnClickListener, SmsNumbersAdapter.SMSPhoneCallback, DistanceEditAdapter.DistanceEditCallBack {
    View view;
    /**
     * Alert last returned by the server; it stays null until the first fetch succeeds, and every
     * method that reads it checks for that.
     */
    FixedAlert fixedAlert;
    Context context;
    /**
     * Trip passed in the arguments; its total distance bounds every milestone and its trip-id
     * object supplies the id used in every server call.
     */
    Trip trip;
    Button btn_alertStatus, btn_create;
    FloatingActionButton fab_create;
    SwitchCompat switch_alertType, switch_actions;
    /**
     * Of linear_view, linear_noData and scrollView_edit, one at a time is visible: the read-only
     * alert, the empty state, or the edit form.
     */
    LinearLayout linear_view, linear_noData;
    NestedScrollView scrollView_edit;
    TextView tv_alertType, tv_emails, tv_sms, tv_distance, tv_alertInfo, tv_validationMesaage;
    MenuItem menu_cancel, menu_create;
    ImageView iv_edit, iv_delete;
    EditText et_phone, et_email, et_distance;
    RecyclerView recyclerViewEmails, recyclerViewPhones, recyclerViewDistance;
    ImageButton iv_addDistance, iv_addEmail;
    /**
     * Working copies for the edit form, shared with the three adapters, which render the same list
     * instances and report removals back by position.
     */
    ArrayList<String> stringArrayListEmail, stringArrayListMobile, stringArrayListDistance;
    ShareViaAdapter shareViaAdapter;
    SmsNumbersAdapter smsNumbersAdapter;
    DistanceEditAdapter distanceEditAdapter;
    TextInputLayout til_distance;
    /**
     * Defaults read from the tracking preferences and used only to prefill an empty create form.
     */
    ArrayList<String> default_fixedValue = new ArrayList<>();
    String default_periodicValue = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // The view is inflated and the context is set before initializeWidgets, because it looks
        // up widgets on view and builds adapters with the context.
        view = inflater.inflate(R.layout.fixed_viewalert, container, false);
        context = getActivity();
        getDefaultValues();
        initializeWidgets();
        return view;
    }

    /**
     * Scans the tracking preferences for the keys "periodic_alerts" (a single string) and
     * "fixed_alerts" (an array); a later entry with the same key overwrites an earlier one, and a
     * null value leaves the previous default in place.
     */
    private void getDefaultValues() {
        if (PrivateExchange.getPreferencesPhoneTracking() != null) {
            ArrayList<Preferences> arrayList = PrivateExchange.getPreferencesTracking();
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    Preferences preferences = arrayList.get(i);
                    if (preferences.getKey().equalsIgnoreCase("periodic_alerts")) {
                        if (preferences.getValueString() != null) {
                            default_periodicValue = preferences.getValueString();
                        }
                    }

                    if (preferences.getKey().equalsIgnoreCase("fixed_alerts")) {
                        if (preferences.getValueArray() != null) {
                            default_fixedValue.clear();
                            default_fixedValue.addAll(preferences.getValueArray());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the fragment never receives onCreateOptionsMenu, so the create and
        // cancel items would never be set up.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        // Both items start hidden. They are shown only if the edit form is already visible when
        // the menu is rebuilt, and in that case the edit title is posted.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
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
                // Reaching here means the edit form is not visible, so in practice this branch
                // always posts the plain view title (false, false).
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requires a "trip" argument, because trip.getTotalDistances() is called below without a null
     * check. The fetch in getData comes last because its callbacks touch the widgets bound here.
     */
    private void initializeWidgets() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }

        tv_validationMesaage = view.findViewById(R.id.tv_validationMesaage);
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
        // The create button starts hidden; the floating button is the visible way into the create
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
        recyclerViewDistance = (RecyclerView) view.findViewById(R.id.recyclerViewDistance);
        // Milestones are laid out three per row; e-mails and phone numbers two per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerViewDistance.setLayoutManager(mLayoutManager);
        stringArrayListDistance = new ArrayList<>();
        // The adapter gets the trip's total distance, which bounds the values it edits.
        distanceEditAdapter = new DistanceEditAdapter(context, stringArrayListDistance, trip.getTotalDistances());
        recyclerViewDistance.setAdapter(distanceEditAdapter);
        distanceEditAdapter.setPhoneListCallBack(this);
        distanceEditAdapter.notifyDataSetChanged();
        et_email = view.findViewById(R.id.et_email);
        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);
        recyclerViewEmails = (RecyclerView) view.findViewById(R.id.recyclerViewEmails);
        GridLayoutManager mLayoutManager2 = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(mLayoutManager2);
        stringArrayListEmail = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayListEmail);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();
        et_phone = view.findViewById(R.id.et_phone);
        recyclerViewPhones = (RecyclerView) view.findViewById(R.id.recyclerViewPhones);
        stringArrayListMobile = new ArrayList<>();
        GridLayoutManager mLayoutManager3 = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewPhones.setLayoutManager(mLayoutManager3);
        smsNumbersAdapter = new SmsNumbersAdapter(context, stringArrayListMobile);
        recyclerViewPhones.setAdapter(smsNumbersAdapter);
        smsNumbersAdapter.setPhoneListCallBack(this);
        smsNumbersAdapter.notifyDataSetChanged();

        tv_alertInfo = view.findViewById(R.id.tv_alertInfo);

        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke re-validates the field. Once the text forms a valid number it is
                // added to the front of the list and the field is cleared, so no separate add
                // button is needed for phones. Clearing the field fires this watcher again with
                // empty text.
                String mobile = et_phone.getText().toString();
                validateMobileandAdd(mobile);
                tv_validationMesaage.setVisibility(View.GONE);
            }
        });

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

        // Checked means Periodic (one distance typed in et_distance) and unchecked means Fixed (a
        // list of milestones). The milestone list and its add button are hidden for Periodic, and
        // the hint and explanation text are switched.
        switch_alertType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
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

        switch_actions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the click has already toggled the switch. Now
                // unchecked on an active alert asks for confirmation before pausing; now checked
                // goes straight to pauseAlert, which then builds the resume URL. Unchecking an
                // alert that is not active sends nothing.
                if (!switch_actions.isChecked()) {
                    if (fixedAlert != null) {
                        if (fixedAlert.getStatus() != null) {
                            if (fixedAlert.getStatus().equalsIgnoreCase("Active")) {
                                showpauseAlert();
                            }
                        }
                    }
                } else {
                    pauseAlert();
                }
            }
        });

        getData();
    }

    /**
     * Fetches the alert for the trip id; the result arrives later through onAlertSuccess or
     * onAlertFailed. Nothing is requested when the trip or its id object is null.
     */
    private void getData() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                String tripId = trip.getTripIdObject().get_id();
                FixedAlertHelper helper = new FixedAlertHelper(Fixed_PeriodicAertsFragment.this, context);
                helper.getAlert(tripId);
            }
        }
    }

    private void validateMobileandAdd(String mobile) {
        if (ValidationUtils.isValidMobileNumber(mobile)) {
            stringArrayListMobile.add(0, mobile);
            smsNumbersAdapter.notifyItemInserted(0);
            et_phone.setText("");
        } else {
            // An error shows only for an invalid text of exactly 10 characters. For example,
            // "12345" typed so far clears the error, while ten invalid digits flag it.
            if (mobile.length() == 10) {
                et_phone.setError("Enter Valid mobile number");
            } else {
                et_phone.setError(null);
            }
        }
    }

    /**
     * A valid address goes to the front of the list, matching the order used for phones. Empty
     * text is ignored here because the add-button handler reports that case itself.
     */
    private void validateEmailandAdd(String email) {
        if (ValidationUtils.isValidEmailId(email)) {
            stringArrayListEmail.add(0, email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else {
            if (!email.equalsIgnoreCase("")) {
                et_email.setError("Enter Valid E-mail Id");
            }
        }
    }

    /**
     * Fills the read-only panel from fixedAlert. A missing or empty list blanks its text view. An
     * "Active" status turns the actions switch on and is copied into the trip's id object, so a
     * later sendData uses the update endpoint. The panel choice is then left to setView.
     */
    private void setData() {
        if (fixedAlert != null) {
            if (fixedAlert.getAlertType() != null) {
                tv_alertType.setText(fixedAlert.getAlertType());
            }
            if (fixedAlert.getMails() != null) {
                ArrayList<String> arrayList = fixedAlert.getMails();
                if (arrayList.size() > 0) {
                    formStrings(arrayList);
                } else {
                    tv_emails.setText("");
                }
            } else {
                tv_emails.setText("");
            }

            if (fixedAlert.getPhoneNumbers() != null) {
                ArrayList<String> arrayList = fixedAlert.getPhoneNumbers();
                if (arrayList.size() > 0) {
                    formStringsSms(arrayList);
                } else {
                    tv_sms.setText("");
                }
            } else {
                tv_sms.setText("");
            }

            if (fixedAlert.getFrequencyArray() != null) {
                if (fixedAlert.getFrequencyArray().size() > 0) {
                    formStringsDistance(fixedAlert.getFrequencyArray());
                } else {
                    tv_distance.setText("");
                }
            } else {
                tv_distance.setText("");
            }

            if (fixedAlert.getStatus() != null) {
                if (fixedAlert.getStatus().equalsIgnoreCase("Active")) {
                    switch_actions.setChecked(true);
                    btn_alertStatus.setText("Alert Active");
                    btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                    if (trip != null) {
                        if (trip.getTripIdObject() != null) {
                            trip.getTripIdObject().setAlertStatus("Active");
                        }
                    }
                } else {
                    switch_actions.setChecked(false);
                    btn_alertStatus.setText("Alert Inactive");
                    btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                }
            }
        }
        setView();
    }

    /**
     * Returns to view mode. The menu items can still be null if the options menu has not been
     * created yet, which is why those calls are guarded.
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
        if (fixedAlert != null) {
            if (fixedAlert.getStatus() != null) {
                // For an inactive alert, the read-only panel is shown only if it has at least one
                // e-mail, phone or frequency. A "Not Set" status forces the empty state even when
                // data is present, and marks the trip "Not set". For example, "Paused" with two
                // e-mails shows the panel, while "Not Set" with two e-mails shows the empty state.
                if (!fixedAlert.getStatus().equalsIgnoreCase("Active")) {
                    boolean isAvailable = false;
                    if (fixedAlert.getMails() != null) {
                        if (fixedAlert.getMails().size() > 0) {
                            isAvailable = true;
                        }
                    }

                    if (fixedAlert.getPhoneNumbers() != null) {
                        if (fixedAlert.getPhoneNumbers().size() > 0) {
                            isAvailable = true;
                        }
                    }

                    if (fixedAlert.getFrequencyArray() != null) {
                        if (fixedAlert.getFrequencyArray().size() > 0) {
                            isAvailable = true;
                        }
                    }
                    if (fixedAlert.getStatus().equalsIgnoreCase("Not Set")) {
                        isAvailable = false;
                        if (trip != null) {
                            if (trip.getTripIdObject() != null) {
                                trip.getTripIdObject().setAlertStatus("Not set");
                            }
                        }
                    }
                    if (isAvailable) {
                        linear_view.setVisibility(View.VISIBLE);
                        scrollView_edit.setVisibility(View.GONE);
                        linear_noData.setVisibility(View.GONE);
                    } else {
                        linear_view.setVisibility(View.GONE);
                        scrollView_edit.setVisibility(View.GONE);
                        linear_noData.setVisibility(View.VISIBLE);
                    }

                } else {
                    linear_view.setVisibility(View.VISIBLE);
                    scrollView_edit.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.GONE);
                }
            } else {
                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        } else {
            linear_view.setVisibility(View.GONE);
            scrollView_edit.setVisibility(View.GONE);
            linear_noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the entries with ", ", for example ["50", "100"] gives "50, 100". If the joined text
     * is empty, for example when every entry is "", the view keeps its previous text.
     */
    private void formStringsDistance(ArrayList<String> mails) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mails.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(mails.get(i));
        }
        if (stringBuffer.length() > 0) {
            String s = stringBuffer.toString();
            tv_distance.setText(s);
        }
    }

    /**
     * Same joining as formStringsDistance, written to the e-mail line.
     */
    private void formStrings(ArrayList<String> mails) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mails.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(mails.get(i));
        }
        if (stringBuffer.length() > 0) {
            String s = stringBuffer.toString();
            tv_emails.setText(s);
        }
    }

    /**
     * Same joining as formStringsDistance, written to the SMS line.
     */
    private void formStringsSms(ArrayList<String> mails) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mails.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(mails.get(i));
        }
        if (stringBuffer.length() > 0) {
            String s = stringBuffer.toString();
            tv_sms.setText(s);
        }
    }

    @Override
    public void onAlertFailed(String message) {

    }

    @Override
    public void onAlertSuccess(FixedAlert fixedAlert) {
        this.fixedAlert = fixedAlert;
        setData();
    }

    @Override
    public void onAlertCreated() {
        getData();
    }

    @Override
    public void onPhoneRemoved(int position) {
        if (position > -1) {
            if (stringArrayListEmail.size() > position) {
                stringArrayListEmail.remove(position);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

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
            // Opens an empty create form with the create title, then fills in the preference
            // defaults for any field the user has not already filled.
            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);
                checkDefaultValues();
                break;
            case R.id.btn_cancel:
                setView();
                break;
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
            case R.id.iv_addEmail:
                // Empty text is reported as "Add E-mail". Anything else is checked by
                // validateEmailandAdd, which either adds it or flags it as invalid.
                String email = et_email.getText().toString();
                if (email != null) {
                    if (!email.equalsIgnoreCase("")) {
                        validateEmailandAdd(email);
                    } else {
                        et_email.setError("Add E-mail");
                    }
                } else {
                    et_email.setError("Add E-mail");
                }
                break;
        }
    }

    /**
     * Defaults are applied only to empty inputs: the periodic value only when et_distance is
     * empty, and the fixed milestones only when the list has no entries. Reopening the form
     * therefore keeps what the user typed.
     */
    private void checkDefaultValues() {
        if (default_periodicValue != null) {
            if (et_distance.getText().toString().equalsIgnoreCase("")) {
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
     * Adds the typed value as a Fixed milestone. With a total of 120 km: "abc" gives "Enter valid
     * distance", "0" gives "... can't be 0", "150" gives "... is greater than total distance", and
     * "80" is appended and the field cleared. Duplicates are matched on the trimmed text as typed.
     */
    private void updateDistanceList() {
        String alertLabel;
        double totalDistance = trip.getTotalDistances();

        String milestone = et_distance.getText().toString().trim();
        if (milestone != null) {
            if (!milestone.equalsIgnoreCase("")) {
                double mil;
                try {
                    mil = Double.parseDouble(milestone);
                } catch (NumberFormatException e) {
                    et_distance.setError("Enter valid distance");
                    return;
                }
                // The label only changes the wording of the error messages.
                if (switch_alertType.isChecked()) {
                    alertLabel = "Distance";
                } else {
                    alertLabel = "Milestone";
                }

                if (mil == 0) {
                    et_distance.setError(alertLabel + " can't be 0");
                } else if (mil > totalDistance) {
                    et_distance.setError(alertLabel + " is greater than total distance");
                } else {
                    if (stringArrayListDistance.contains(milestone)) {
                        et_distance.setError("Duplicate distance");
                    } else {
                        if (mil <= totalDistance) {
                            et_distance.setText("");
                            stringArrayListDistance.add(milestone);
                            distanceEditAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation; only "Yes" sends the remove request.
     */
    private void showRemoveAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to remove alert?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                removeAlert();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * "Yes" leaves the switch off and sends the pause request. "No" turns the switch back on,
     * undoing the toggle made by the click.
     */
    private void showpauseAlert() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to pause alert?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                switch_actions.setChecked(false);
                pauseAlert();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch_actions.setChecked(true);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void removeAlert() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                String tripId = trip.getTripIdObject().get_id();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    FixedAlertHelper helper = new FixedAlertHelper(Fixed_PeriodicAertsFragment.this, context);
                    helper.removeAlert(tripId, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The endpoint follows the switch's current state: checked resumes alerts and unchecked pauses
     * them, both with the trip id in the path and in the body.
     */
    private void pauseAlert() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                String tripId = trip.getTripIdObject().get_id();
                String url;
                if (switch_actions.isChecked()) {
                    url = "resume-trip-alerts/" + tripId;
                } else {
                    url = "pause-trip-alerts/" + tripId;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripId);
                    FixedAlertHelper helper = new FixedAlertHelper(Fixed_PeriodicAertsFragment.this, context);
                    helper.pauseAlert(url, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the current alert into the edit form. The three working lists are cleared first, so
     * entries left from an earlier edit do not remain.
     */
    private void editData() {

        stringArrayListEmail.clear();
        stringArrayListMobile.clear();
        stringArrayListDistance.clear();
        if (trip.getTripIdObject() != null) {
            if (fixedAlert != null) {
                if (fixedAlert.getMails() != null) {
                    stringArrayListEmail.addAll(fixedAlert.getMails());
                    shareViaAdapter.notifyDataSetChanged();
                }
                if (fixedAlert.getPhoneNumbers() != null) {
                    stringArrayListMobile.addAll(fixedAlert.getPhoneNumbers());
                    smsNumbersAdapter.notifyDataSetChanged();
                }

                if (fixedAlert.getFrequencyArray() != null) {
                    stringArrayListDistance.addAll(fixedAlert.getFrequencyArray());
                    distanceEditAdapter.notifyDataSetChanged();
                }
                // Any type other than "Fixed" selects Periodic. Setting the switch also fires its
                // listener, which updates the hint and explanation text.
                if (fixedAlert.getAlertType().equalsIgnoreCase("Fixed")) {
                    switch_alertType.setChecked(false);
                } else {
                    switch_alertType.setChecked(true);
                }
                if (switch_alertType.isChecked()) {
                    recyclerViewDistance.setVisibility(View.GONE);
                    iv_addDistance.setVisibility(View.GONE);
                } else {
                    recyclerViewDistance.setVisibility(View.VISIBLE);
                    iv_addDistance.setVisibility(View.VISIBLE);
                }

                // For a Periodic alert the first frequency is its single distance, so it is placed
                // in the input field.
                if (fixedAlert.getFrequencyArray() != null) {
                    if (fixedAlert.getFrequencyArray().size() > 0) {
                        et_distance.setText(fixedAlert.getFrequencyArray().get(0));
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

    @Override
    public void onSMSPhoneRemoved(int position) {
        if (position > -1) {
            if (stringArrayListMobile.size() > position) {
                stringArrayListMobile.remove(position);
                smsNumbersAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDistanceRemove(int position) {
        if (position > -1) {
            if (stringArrayListDistance.size() > position) {
                stringArrayListDistance.remove(position);
                distanceEditAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDistanceEdit(String milestone, int position) {
        if (position > -1) {

            stringArrayListDistance.remove(position);
            stringArrayListDistance.add(position, milestone);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create:
                // Nothing is sent while any rule in isValid fails; the errors are shown on the
                // fields instead.
                if (isValid()) {
                    sendData();
                }
                break;
            case R.id.menu_cancel:
                callTitleChangeEvent(false, false);
                setView();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks every rule without stopping at the first failure, so all messages are set at once; a
     * later error on et_distance replaces an earlier one. For Periodic with a total of 100, empty
     * or unparsable text counts as 0 and "120" is too large. Fixed needs at least one milestone.
     * Both need at least one phone or e-mail.
     */
    private boolean isValid() {
        double distance;
        double totalDistance = trip.getTotalDistances();
        boolean isValid = true;

        String milestone = et_distance.getText().toString();
        if (milestone == null || milestone.equalsIgnoreCase("")) {
            distance = 0;
        } else {
            try {
                distance = Double.parseDouble(milestone);
            } catch (NumberFormatException e) {
                distance = 0;
            }
        }

        if (switch_alertType.isChecked()) {
            if (distance == 0) {
                et_distance.setError("Distance can't be 0");
                isValid = false;
            }
            if (distance > totalDistance) {
                et_distance.setError("Distance is greater than total distance");
                isValid = false;
            }
        } else {
            if (stringArrayListDistance.size() == 0) {
                et_distance.setError("Milestone required to set Alert");
                isValid = false;
            } else {
                // Empty, zero and beyond-total milestones each count as invalid
                ArrayList<Integer> integerArrayList = new ArrayList<>();
                for (int i = 0; i < stringArrayListDistance.size(); i++) {

                    String milestone1 = stringArrayListDistance.get(i);
                    if (!milestone1.equalsIgnoreCase("")) {
                        double distance1;
                        if (milestone1.equalsIgnoreCase("")) {
                            distance1 = 0;
                        } else {
                            distance1 = Double.parseDouble(milestone1);
                        }
                        if (distance1 == 0) {
                            integerArrayList.add(1);
                        } else if (distance1 > totalDistance) {
                            integerArrayList.add(1);
                        }
                    } else {
                        integerArrayList.add(1);
                    }
                }
                if (integerArrayList.size() > 0) {
                    isValid = false;
                }
            }
        }
        if (stringArrayListMobile.size() == 0 && stringArrayListEmail.size() == 0) {
            tv_validationMesaage.setVisibility(View.VISIBLE);
            isValid = false;
        }
        return isValid;
    }

    /**
     * Builds the request body. "mails" and "phoneNumbers" are added only when non-empty.
     * "frequency" is always an array: the single typed distance for Periodic, or every milestone
     * for Fixed. Each list is turned into a JSONArray by serialising it with Gson and parsing the
     * text.
     */
    private void sendData() {
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        if (stringArrayListEmail != null) {
            if (stringArrayListEmail.size() > 0) {
                String listString = gson.toJson(stringArrayListEmail);
                try {
                    jsonObject.put("mails", new JSONArray(listString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (stringArrayListMobile != null) {
            if (stringArrayListMobile.size() > 0) {
                String listString1 = gson.toJson(stringArrayListMobile);
                try {
                    jsonObject.put("phoneNumbers", new JSONArray(listString1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            ArrayList<String> milestones = new ArrayList<>();
            if (switch_alertType.isChecked()) {
                jsonObject.put("alertType", "Periodic");
                milestones.clear();
                milestones.add(et_distance.getText().toString());
            } else {
                jsonObject.put("alertType", "Fixed");
                milestones.clear();
                milestones.addAll(stringArrayListDistance);
            }

            String listString = gson.toJson(milestones);
            try {
                jsonObject.put("frequency", new JSONArray(listString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (trip != null) {
                if (trip.getTripIdObject() != null) {
                    String tripId = trip.getTripIdObject().get_id();
                    jsonObject.put("tripId", tripId);
                    jsonObject.put("status", "Active");
                    String url;
                    // A null status, or "Not Set" in any letter case, means no alert exists yet,
                    // so the add endpoint is used; any other status updates. For example, the "Not
                    // set" written by setView still selects add.
                    if (trip.getTripIdObject().getAlertStatus() != null && !trip.getTripIdObject().getAlertStatus().equalsIgnoreCase("Not Set")) {
                        url = "update-trip-alerts";
                    } else {
                        url = "add-trip-alerts";
                    }
                    FixedAlertHelper helper = new FixedAlertHelper(Fixed_PeriodicAertsFragment.this, context);
                    helper.setAlert(tripId, jsonObject, url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the mode to the default EventBus; isEdit and isCreate select the edit or create title,
     * and both false means plain view.
     */
    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        TitleChangeEvent event = new TitleChangeEvent(isEdit, isCreate);
        EventBus.getDefault().post(event);
    }
}
