/*
 * Shows, creates, edits and removes the destination alert of one trip. When its view is created it
 * reads the trip from its arguments and asks AlertsHelper to fetch alerts; on success, setData
 * reads the shared AllAlerts from PrivateExchange and shows either the current emails and radius
 * or a no-data panel. The edit form collects email addresses into a list backed by
 * ShareViaAdapter, plus a distance, which isValid checks before sendData merges them into the
 * shared AllAlerts and sends it. Title changes go to the host activity as TitleChangeEvent posts,
 * and the create and cancel menu items are shown while the form is open.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.fragments;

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

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.helper.SetAlertHelper;
import in.garrinix.track_and_trace.trips.v2.alerts.helper.AlertsHelper;
import in.garrinix.track_and_trace.trips.v2.alerts.model.AllAlerts;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panels linear_view, linear_noData and scrollView_edit act as display, empty and form states;
 * most handlers show one of them and hide the other two.
 */
public class DestinationAertsFragment extends Fragment implements View.OnClickListener, SetAlertHelper.SetAlertCallBack, ShareViaAdapter.PhoneListCallBack, AlertsHelper.AlertsCallback {

    View view;
    TextView tv_alertType, tv_emails, tv_distance, tv_alertInfo;
    /**
     * Both stay null until onCreateOptionsMenu assigns them.
     */
    MenuItem menu_create, menu_cancel;
    LinearLayout linear_view, linear_noData;
    NestedScrollView scrollView_edit;
    ImageView iv_edit, iv_delete;
    EditText et_email, et_distance;
    RecyclerView recyclerViewEmails;
    FloatingActionButton fab_create;
    private Button btn_alertStatus;
    Context context;
    Trip trip;

    Button btn_create;

    String tripId;
    ImageButton iv_addEmail;
    ShareViaAdapter shareViaAdapter;
    /**
     * Backing list of ShareViaAdapter: the adapter is given this list, so emails are added or
     * removed here and the adapter is then notified.
     */
    ArrayList<String> stringArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.destination_viewalert, container, false);
        // context is the host activity; showRemoveAlert casts it to Activity.
        context = getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called for alert_menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        // Both items start hidden and are shown only if the edit form is already visible, for
        // example when the menu is rebuilt during an edit.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        // Before the view exists scrollView_edit is null, and no title event is posted.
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
                // With the form hidden, this branch ends in the plain "Alerts" title.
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

    private void initializeWidgets() {
        SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_actions);
        // The layout's switch is not used for destination alerts.
        switchCompat.setVisibility(View.GONE);

        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        linear_view = (LinearLayout) view.findViewById(R.id.linear_view);
        linear_noData = (LinearLayout) view.findViewById(R.id.linear_noData);
        scrollView_edit = (NestedScrollView) view.findViewById(R.id.scrollView_edit);
        tv_alertType = (TextView) view.findViewById(R.id.tv_alertType);
        tv_emails = (TextView) view.findViewById(R.id.tv_emails);

        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_alertType.setText("Destination");
        btn_create = view.findViewById(R.id.btn_create);
        fab_create = view.findViewById(R.id.fab_create);
        // With btn_create hidden, new alerts start from fab_create, which also posts the create
        // title.
        btn_create.setVisibility(View.GONE);
        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);
        iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_email = view.findViewById(R.id.et_email);

        et_distance = view.findViewById(R.id.et_distance);
        // Emails are laid out two per row.
        int columns = 2;
        recyclerViewEmails = view.findViewById(R.id.recyclerViewEmails);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(gridLayoutManager);
        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();
        tv_alertInfo = view.findViewById(R.id.tv_alertInfo);
        // The 20 m to 10 km range matches isValid, which reads the field in kilometres as 0.02 to
        // 10.
        tv_alertInfo.setText("Distance should be between 20 meters to 10 kms");
        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);
        Bundle extras = getArguments();
        // The "trip" key matches what PagerAdapter.add stores; without it, trip and tripId stay
        // null and the fetch is made with a null id.
        if (extras != null && extras.containsKey("trip")) {
            trip = (Trip) extras.getSerializable("trip");
        }
        if (trip != null && trip.get_id() != null) {
            tripId = trip.get_id();
        }
        // The fetch starts as soon as the views exist; its result returns through onAlertSuccess,
        // which fills the views.
        getData();
    }

    private void getData() {
        AlertsHelper alertsHelper = new AlertsHelper(this, context);
        alertsHelper.getAlert(tripId);
    }

    /**
     * The alert counts as set only when its email list is non-empty; a radius alone does not make
     * it active. If no AllAlerts is stored at all, the panels keep their current state and only
     * the title and menu are reset.
     */
    private void setData() {
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            if (allAlerts.getDestination_alerts_emails() != null && allAlerts.getDestination_alerts_emails().size() > 0) {
                ArrayList<String> emails = allAlerts.getDestination_alerts_emails();
                double distance = allAlerts.getDestination_alerts_radius();
                formStrings(emails);
                // Example: a radius of 2.5 is shown as "2.5".
                tv_distance.setText("" + distance);
                btn_alertStatus.setVisibility(View.VISIBLE);
                btn_alertStatus.setText("Alert Active");
                btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                linear_view.setVisibility(View.VISIBLE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
            } else {
                tv_emails.setText("");
                tv_distance.setText("");
                btn_alertStatus.setVisibility(View.VISIBLE);
                btn_alertStatus.setText("Alert Not Set");
                btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        }
        setView();
    }

    /**
     * A valid address goes to the top of the list at index 0 and the field is cleared for the next
     * one; an invalid non-empty entry keeps its text and gets an error; an empty string does
     * nothing here.
     */
    private void validateEmailandAdd(String s) {
        if (ValidationUtils.isValidEmailId(s)) {
            stringArrayList.add(0, s);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else if (!s.equalsIgnoreCase("")) {
            et_email.setError("Enter Valid E-mail Id");
        }

    }

    /**
     * Resets the title and hides the create/cancel menu items
     */
    private void setView() {
        callTitleChangeEvent(false, false);
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forms a comma separated string of the email ids for display
     */
    private void formStrings(ArrayList<String> arrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayList.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(arrayList.get(i));
        }
        if (stringBuffer.length() > 0) {
            String str = stringBuffer.toString();
            tv_emails.setText(str);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // btn_create and fab_create open the same form, but only fab_create posts the create
            // title.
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
                // A null or empty field gets the same "Add E-mail" error; only non-empty text goes
                // on to validation.
                String et = et_email.getText().toString();
                if (et != null) {
                    if (!et.equalsIgnoreCase("")) {
                        validateEmailandAdd(et);
                    } else
                        et_email.setError("Add E-mail");
                } else
                    et_email.setError("Add E-mail");
                break;
            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);
                break;
            case R.id.iv_edit:
                callTitleChangeEvent(true, false);
                // The edit title is posted first, then the form is filled from the stored alert.
                editData();
                break;
            case R.id.iv_delete:
                showRemoveAlert();
                break;
            default:
                break;
        }
    }

    private void showRemoveAlert() {
        // Removal goes through a confirmation bottom sheet; only its Yes button calls removeAlert,
        // after dismissing the sheet.
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        dialog.setContentView(view);
        TextView tv_title = view.findViewById(R.id.tvTitle);
        tv_title.setText("Confirm");
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Are you sure you want to remove alert?");

        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                removeAlert();
            }
        });
        dialog.show();
    }

    private void removeAlert() {
        try {
            JSONObject object = new JSONObject();
            // The request names the alert group to clear by setting field to destination_alerts;
            // the outcome comes back through this fragment's AlertsCallback methods.
            object.put("field", "destination_alerts");
            AlertsHelper alertsHelper = new AlertsHelper(this, context);
            alertsHelper.removeAlert(tripId, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void editData() {
        // Clearing first stops repeated edits from adding the stored emails twice. The form and
        // menu items open only when a stored email list exists, while the distance field is filled
        // whenever AllAlerts is stored.
        stringArrayList.clear();
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            if (allAlerts.getDestination_alerts_emails() != null) {
                stringArrayList.addAll(allAlerts.getDestination_alerts_emails());
                shareViaAdapter.notifyDataSetChanged();
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_create.setVisible(true);
                menu_cancel.setVisible(true);
            }
            // Example: a stored radius of 0.5 puts "0.5" in the field.
            et_distance.setText(allAlerts.getDestination_alerts_radius() + "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                // Cancel hides the form and shows the empty panel, then setData swaps in the
                // display panel if a destination alert is stored.
                callTitleChangeEvent(false, false);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
                setData();
                break;
            case R.id.menu_create:
                // Nothing is sent unless every check passes; failed checks show errors on the
                // fields instead.
                boolean isValid = isValid();
                if (isValid) {
                    sendData();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhoneRemoved(int pos) {
        // Positions outside the list are ignored, so a stale or negative index from the adapter
        // does not reach remove.
        if (pos > -1) {
            if (stringArrayList.size() > pos) {
                stringArrayList.remove(pos);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isValid() {
        // All checks run even after one fails, so each bad field gets its own error.
        boolean valid = true;
        String distance = et_distance.getText().toString();
        /**
         * Distance validation
         */
        if (distance != null) {
            if (!distance.equalsIgnoreCase("")) {
                try {
                    double d_distance = Double.parseDouble(distance);
                    // The range is in kilometres: 10 passes and 10.5 fails, 0.02 passes and 0.01
                    // fails. Text that does not parse, such as "abc", is caught and also marked
                    // invalid.
                    if (d_distance > 10) {
                        et_distance.setError("Invalid distance");
                        valid = false;
                    }
                    if (d_distance < 0.02) {
                        et_distance.setError("Invalid distance");
                        valid = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    et_distance.setError("Invalid distance");
                    valid = false;
                }
            } else {
                et_distance.setError("Distance required");
                valid = false;
            }
        } else {
            et_distance.setError("Distance required");
            valid = false;
        }
        /**
         * Emails validation
         */
        if (stringArrayList != null) {
            // The email error is shown on et_email because the list has no input field of its own.
            if (stringArrayList.size() == 0) {
                et_email.setError("Add E-mail");
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Call service to set alerts
     */
    private void sendData() {
        Gson gson = new Gson();
        // Starting from the stored AllAlerts carries the other alert types' settings into the same
        // request, so only the destination fields change; a new AllAlerts is used when nothing is
        // stored.
        AllAlerts allAlerts = PrivateExchange.getAllAlerts();
        if (allAlerts == null) {
            allAlerts = new AllAlerts();
        }
        String distance = et_distance.getText().toString();
        if (stringArrayList != null) {
            if (stringArrayList.size() > 0) {
                allAlerts.setDestination_alerts_emails(stringArrayList);
                // parseDouble is not guarded here; sendData is called only after isValid has
                // confirmed that the distance parses.
                allAlerts.setDestination_alerts_radius(Double.parseDouble(distance));
                try {
                    // Gson turns the object into a JSON string, which is then parsed into the
                    // JSONObject that AlertsHelper.setAlert takes.
                    String jsonString = gson.toJson(allAlerts);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    AlertsHelper alertsHelper = new AlertsHelper(this, context);
                    alertsHelper.setAlert(tripId, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        // Posted on the default EventBus; the host activity turns it into the toolbar title.
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, isCreate));
    }

    /**
     * The SetAlertHelper callbacks do nothing here; alert requests go through AlertsHelper.
     */
    @Override
    public void onSetAlertFailed(String message) {

    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {

    }

    /**
     * Called by AlertsHelper when a request succeeds; setData then reads
     * PrivateExchange.getAllAlerts().
     */
    @Override
    public void onAlertSuccess() {
        setData();
    }

    /**
     * After an alert is created the alerts are fetched again, so the views redraw from fresh data
     * through onAlertSuccess.
     */
    @Override
    public void onAlertCreated() {
        getData();
    }

    @Override
    public void onAlertFailed(String message) {

    }
}
