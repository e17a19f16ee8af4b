/*
 * Shows, creates, edits and removes an idle-time alert for the trip passed in the fragment
 * arguments under "trip". initializeWidgets binds the views and reads the trip. setData then fills
 * the read-only summary, and setView picks one of three panels: the summary, the no-data panel or
 * the edit form. The edit icon or the floating button opens the form; the toolbar create item
 * checks it with isValid and posts the JSON through SetAlertHelper, whose success callback swaps
 * in the returned TripId and reruns setData. Recipient emails live in stringArrayList, which the
 * ShareViaAdapter grid shows and onPhoneRemoved trims, and each switch between viewing, creating
 * and editing posts a TitleChangeEvent on the default EventBus.
 */
package in.garrinix.track_and_trace.trips.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.google.gson.Gson;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.helper.SetAlertHelper;
import in.garrinix.track_and_trace.trips.model.IdleTimeAlerts;
import in.garrinix.track_and_trace.trips.model.TimeValueString;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdleTimeAertsFragment extends Fragment implements View.OnClickListener, ShareViaAdapter.PhoneListCallBack, SetAlertHelper.SetAlertCallBack {
    /**
     * Root of the inflated layout; initializeWidgets finds every widget through it, so
     * onCreateView assigns it before making that call.
     */
    View view;
    Context context;
    /**
     * Deserialized from the "trip" argument and left null when that key is absent, in which case
     * setData skips the summary and setView shows the no-data panel.
     */
    Trip trip;
    private Button btn_alertStatus;
    NestedScrollView scrollView_edit;
    LinearLayout linear_view, linear_noData;
    TextView tv_alertType, tv_emails, tv_selectedTime, tv_selectedRadius;
    Button btn_create;
    EditText et_email, et_radius, et_hour, et_minutes;
    ImageButton iv_addEmail;
    RecyclerView recyclerViewEmails;
    ShareViaAdapter shareViaAdapter;
    /**
     * Working list of recipients for the edit form, handed to the ShareViaAdapter constructor;
     * every change here is followed by a notify call so the grid redraws.
     */
    ArrayList<String> stringArrayList;
    /**
     * Both stay null until onCreateOptionsMenu runs, which is why setView wraps its setVisible
     * calls in a try/catch.
     */
    MenuItem menu_create, menu_cancel;
    FloatingActionButton fab_create;
    ImageView iv_edit, iv_delete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.idletime_viewalert, container, false);
        // The host activity; showRemoveAlert casts it to Activity to reach a layout inflater for
        // the bottom sheet.
        context = getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        // Both items start hidden and are shown again only when the edit form is visible, so
        // rebuilding the menu brings the toolbar back in line with whichever panel is showing.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        // scrollView_edit is still null if the menu is built before onCreateView, and then no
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
            } else if (scrollView_edit != null) {
                if (scrollView_edit.getVisibility() == View.VISIBLE) {
                    callTitleChangeEvent(false, true);
                } else {
                    callTitleChangeEvent(false, false);
                }
            } else {
                callTitleChangeEvent(false, false);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeWidgets() {
        // The actions switch from the shared layout is not used for this alert type, so it is
        // hidden.
        SwitchCompat switch_actions = view.findViewById(R.id.switch_actions);
        switch_actions.setVisibility(View.GONE);
        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        linear_view = view.findViewById(R.id.linear_view);

        linear_noData = view.findViewById(R.id.linear_noData);
        scrollView_edit = view.findViewById(R.id.scrollView_edit);
        tv_alertType = view.findViewById(R.id.tv_alertType);
        tv_emails = view.findViewById(R.id.tv_emails);
        tv_selectedTime = view.findViewById(R.id.tv_selectedTime);
        tv_selectedRadius = view.findViewById(R.id.tv_selectedRadius);

        tv_alertType.setText("Idle Time");

        btn_create = view.findViewById(R.id.btn_create);
        fab_create = view.findViewById(R.id.fab_create);
        // Only the floating button is left visible as the way into the create form, although
        // onClick handles both ids the same way apart from the title event.
        btn_create.setVisibility(View.GONE);
        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);

        iv_edit = view.findViewById(R.id.iv_edit);
        iv_delete = view.findViewById(R.id.iv_delete);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        et_email = view.findViewById(R.id.et_email);
        et_radius = view.findViewById(R.id.et_radius);
        et_hour = view.findViewById(R.id.et_hour);
        et_minutes = view.findViewById(R.id.et_minutes);

        recyclerViewEmails = view.findViewById(R.id.recyclerViewEmails);
        // Two-column vertical grid, so the recipient emails wrap in pairs.
        GridLayoutManager manager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(manager);
        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();

        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);
        // The trip is read only after every widget is bound, because setData writes straight into
        // those widgets.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("trip")) {
                trip = (Trip) bundle.getSerializable("trip");
            }
        }
        setData();
    }

    /**
     * Fills the summary from the trip's TripId and always ends in setView. For example, status
     * "Active" (any case) gives "Alert Active" on the blue background, any other status such as
     * "Inactive" gives "Alert Inactive" on orange, and a null status gives "Alert Not Set" on red.
     */
    private void setData() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                TripId tripId = trip.getTripIdObject();
                if (tripId.getAllAlertStatus() != null) {
                    String status = tripId.getAllAlertStatus();
                    btn_alertStatus.setText("Alert " + status);
                    if (status.equalsIgnoreCase("Active")) {
                        btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                    } else {
                        btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                    }
                } else {
                    btn_alertStatus.setText("Alert Not Set");
                    btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
                }
                if (tripId.getIdleTimeAlerts() != null) {
                    IdleTimeAlerts idleTimeAlerts = tripId.getIdleTimeAlerts();
                    if (idleTimeAlerts.getIdleTimeAlertsEmails() != null) {
                        ArrayList<String> emails = idleTimeAlerts.getIdleTimeAlertsEmails();
                        // With an empty list formStrings writes nothing, so tv_emails keeps
                        // whatever text it had before.
                        formStrings(emails);
                    }
                    if (idleTimeAlerts.getIdleTime() != null) {
                        TimeValueString idleTime = idleTimeAlerts.getIdleTime();
                        // setIdleTime also prefills et_hour and et_minutes, and editData relies on
                        // this because it fills in only the emails and the radius.
                        setIdleTime(idleTime);
                    }
                    if(idleTimeAlerts.getIdleTimeRadius()!=null)
                    {
                      // The stored radius text is shown with a unit suffix, e.g. "5" becomes "5
                      // Kms".
                      tv_selectedRadius.setText(idleTimeAlerts.getIdleTimeRadius()+" Kms");
                    }

                }
            }
        }
        // Runs even when the trip or its TripId is null, so a panel is always chosen.
        setView();
    }

    /**
     * A valid address goes to position 0, so the newest entry shows first, and the field is
     * cleared for the next one; invalid non-empty text only gets an error mark and is not added.
     */
    private void validateEmailandAdd(String email) {
        if (ValidationUtils.isValidEmailId(email)) {
            stringArrayList.add(0, email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else {
            if (!email.equalsIgnoreCase("")) {
                et_email.setError("Enter Valid E-mail Id");
            }
        }
    }

    /**
     * Chooses the panel from the saved emails. A non-empty list shows linear_view; a null or empty
     * list shows linear_noData, and so does a trip with no idle time alerts object.
     */
    private void setView() {
        // Resets the title to the viewing state and hides both menu items before picking a panel.
        // If the menu does not exist yet, the catch absorbs the failure and the panel is still
        // chosen.
        callTitleChangeEvent(false, false);
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null-safe read, so a missing trip takes the final else branch and shows the no-data
        // panel.
        TripId tripId = trip != null ? trip.getTripIdObject() : null;
        IdleTimeAlerts idleTimeAlerts;
        if (tripId != null && tripId.getIdleTimeAlerts() != null) {
            idleTimeAlerts = tripId.getIdleTimeAlerts();
            if (idleTimeAlerts.getIdleTimeAlertsEmails() != null) {
                if (idleTimeAlerts.getIdleTimeAlertsEmails().size() == 0) {
                    linear_view.setVisibility(View.GONE);
                    scrollView_edit.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.VISIBLE);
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
     * Parses the stored hour and minute strings, treating null or blank as 0, and writes the
     * numbers into the edit fields only when a value object is given. Examples: "2","30" gives "2
     * Hours 30 Minutes"; "3","0" gives "3 Hours"; "0","45" gives " 45 Minutes" with a leading
     * space; both zero gives empty text.
     */
    private void setIdleTime(TimeValueString timeValueString) {
        long hour = 0, minutes = 0;
        String displayText = "";

        if (timeValueString != null) {
            String hours = timeValueString.getHours();
            String mintues = timeValueString.getMinutes();
            if (hours != null && !hours.equalsIgnoreCase("")) {
                hour = Long.parseLong(hours);
            }
            if (mintues != null && !mintues.equalsIgnoreCase("")) {
                minutes = Long.parseLong(mintues);
            }
            et_hour.setText(String.valueOf(hour));
            et_minutes.setText(String.valueOf(minutes));
        }

        if (hour > 0) {
            displayText = hour + " Hours";
        }
        if (minutes > 0) {
            displayText = displayText + " " + minutes + " Minutes";
        }
        tv_selectedTime.setText(displayText);
    }

    private void formStrings(ArrayList<String> emails) {
        StringBuffer stringBuffer = new StringBuffer();
        String selectedEmails;
        for (int i = 0; i < emails.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(emails.get(i));
        }
        if (stringBuffer.length() > 0) {
            selectedEmails = stringBuffer.toString();
            tv_emails.setText(selectedEmails);
        }

    }

    @Override
    public void onClick(View v) {
        // The create ids open an empty form, iv_edit opens a form filled from the saved alert,
        // iv_delete asks for confirmation first, and iv_addEmail adds the typed address to the
        // list.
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
            case R.id.iv_addEmail:
                // Empty text is flagged with "Add E-mail" here, so validateEmailandAdd only ever
                // receives non-empty input.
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
            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                // Posting the create flag lets the title show creation mode, whereas the iv_edit
                // case posts the edit flag.
                callTitleChangeEvent(false, true);

                break;
            case R.id.iv_edit:
                // The title switches to edit mode even if editData then finds no saved email list
                // and leaves the current panel in place.
                callTitleChangeEvent(true, false);
                editData();
                break;
            case R.id.iv_delete:
                showRemoveAlert();
                break;
        }
    }

    /**
     * Nothing is sent until the user taps "Yes": the submit button dismisses the sheet and then
     * calls removeAlert, while cancel only dismisses it.
     */
    private void showRemoveAlert() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // Inflated with no parent because the bottom sheet supplies the container through
        // setContentView.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tv_title = view.findViewById(R.id.tvTitle);
        tv_title.setText(getResources().getString(R.string.confirm_title));
        TextView tv_message = view.findViewById(R.id.tvMessage);
        tv_message.setText("Are you sure you want to remove alert?");
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                removeAlert();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Builds the request path from the trip id plus a fixed suffix, e.g. id "abc" gives
     * "abc/remove-idle-time-alerts", and sends {"tripId": id} as the body, passing this fragment
     * as the SetAlertCallBack.
     */
    private void removeAlert() {
        if (trip != null) {
            if (trip.getTripIdObject() != null) {
                String tripIdStr = trip.getTripIdObject().get_id();
                String urlStr = tripIdStr + "/" + "remove-idle-time-alerts";

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("tripId", tripIdStr);
                    SetAlertHelper setAlertHelper = new SetAlertHelper(IdleTimeAertsFragment.this, context);
                    setAlertHelper.removeAlert(jsonObject, urlStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void editData() {
        // Cleared first so that opening the editor again does not append the saved addresses a
        // second time.
        stringArrayList.clear();
        if (trip.getTripIdObject() != null) {
            if (trip.getTripIdObject().getIdleTimeAlerts() != null) {
                IdleTimeAlerts idleTimeAlerts = trip.getTripIdObject().getIdleTimeAlerts();
                if (idleTimeAlerts.getIdleTimeAlertsEmails() != null) {
                    stringArrayList.addAll(idleTimeAlerts.getIdleTimeAlertsEmails());
                    shareViaAdapter.notifyDataSetChanged();
                    // The form is shown only inside this branch, so a saved alert with no email
                    // list leaves the current panel and menu state as they were.
                    linear_view.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.GONE);
                    scrollView_edit.setVisibility(View.VISIBLE);
                    menu_create.setVisible(true);
                    menu_cancel.setVisible(true);
                }
                if (idleTimeAlerts.getIdleTimeRadius() != null) {
                    // Radius is prefilled as stored; hours and minutes were already written by
                    // setIdleTime during setData.
                    et_radius.setText(idleTimeAlerts.getIdleTimeRadius());
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                // Cancel returns to whichever panel the saved data calls for, leaving the typed
                // form values unsent.
                callTitleChangeEvent(false, false);
                setView();
                break;
            case R.id.menu_create:
                // Nothing is sent unless every field check passes; isValid has already marked each
                // failing field.
                if (isValid()) {
                    sendData();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every check without stopping early, so all failing fields are marked at once. Rules:
     * hours non-empty and above 0, minutes non-empty and below 60, radius non-empty and above 0,
     * and at least one email. For example, hours "0" with minutes "75" marks both fields and
     * returns false, so an alert under one hour cannot pass.
     */
    private boolean isValid() {
        boolean result = true;
        if (et_hour.getText().toString().equalsIgnoreCase("")) {
            et_hour.setError("Hours required");
            result = false;
        }
        if (!et_hour.getText().toString().equalsIgnoreCase("")) {
            if (Long.parseLong(et_hour.getText().toString()) <= 0) {
                et_hour.setError("Hours should be greater than 0");
                result = false;
            }
        }
        if (et_minutes.getText().toString().equalsIgnoreCase("")) {
            et_minutes.setError("Minutes required");
            result = false;
        }
        if (!et_minutes.getText().toString().equalsIgnoreCase("")) {
            if (Integer.parseInt(et_minutes.getText().toString()) >= 60) {
                et_minutes.setError("Minutes should be less than 60");
                result = false;
            }
        }
        if (et_radius.getText().toString().equalsIgnoreCase("")) {
            et_radius.setError("Radius required");
            result = false;
        }
        if (!et_radius.getText().toString().equalsIgnoreCase("")) {

            if (Integer.parseInt(et_radius.getText().toString()) <= 0) {
                et_radius.setError("Radius should be greater than 0");
                result = false;
            }
        }
        if (stringArrayList != null) {
            if (stringArrayList.size() == 0) {
                et_email.setError("Add E-mail");
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onPhoneRemoved(int position) {
        // Positions outside the list are ignored, e.g. position 3 with two entries removes
        // nothing.
        if (position > -1) {
            if (stringArrayList.size() > position) {
                stringArrayList.remove(position);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a body shaped like
     * {"idleTimeAlertsEmails":[...],"idleTimeRadius":"5","idleTime":{"hours":"2","minutes":"30"}},
     * with each value as the typed string; the trip id goes to setIdleAlert as a separate
     * argument.
     */
    private void sendData() {
        String radius = et_radius.getText().toString();
        String hours = et_hour.getText().toString();
        String minutes = et_minutes.getText().toString();
        if (stringArrayList != null) {
            if (stringArrayList.size() > 0) {
                Gson gson = new Gson();
                // Gson turns the list into JSON array text, which is then parsed into a JSONArray
                // so it nests inside the org.json body.
                String json = gson.toJson(stringArrayList);
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray(json);
                    jsonObject.put("idleTimeAlertsEmails", jsonArray);
                    jsonObject.put("idleTimeRadius", radius);
                    JSONObject timeObj = new JSONObject();
                    timeObj.put("hours", hours);
                    timeObj.put("minutes", minutes);
                    jsonObject.put("idleTime", timeObj);
                    SetAlertHelper setAlertHelper = new SetAlertHelper(IdleTimeAertsFragment.this, context);
                    setAlertHelper.setIdleAlert(jsonObject, trip.getTripIdObject().get_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {
        // With no trip the result is ignored. Otherwise the returned TripId replaces the old one,
        // and setData refreshes the summary and, through setView, leaves the edit form.
        if (trip != null) {
            trip.setTripIdObject(tripId);
            setData();
        }
    }

    @Override
    public void onSetAlertFailed(String errorMessage) {

    }

    /**
     * Callers pass (false, false) when returning to the view, (true, false) when opening the
     * editor from iv_edit and (false, true) when opening the create form from fab_create.
     */
    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, isCreate));
    }
}
