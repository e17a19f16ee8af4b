/*
 * Shows, edits and removes the list of email addresses to alert when a trip's phone is off or out
 * of coverage. initializeWidgets reads the trip from the arguments and calls getData, which asks
 * AlertsHelper for the alerts; its AlertsCallback replies drive rendering. setData reads the
 * AllAlerts held by PrivateExchange and shows one of three panels: linear_view for active alerts,
 * linear_noData for none, and scrollView_edit for editing. In edit mode, addresses collect in
 * stringArrayList, which ShareViaAdapter also displays; the menu's create item sends them through
 * AlertsHelper.setAlert. Title changes are posted as TitleChangeEvent on the default EventBus.
 */
package in.garrinix.track_and_trace.trips.v2.alerts.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * Only the AlertsCallback methods act on results; the SetAlertCallBack methods take no action.
 */
public class PhoneOffAlertsFragment extends Fragment implements View.OnClickListener,
        ShareViaAdapter.PhoneListCallBack, SetAlertHelper.SetAlertCallBack, AlertsHelper.AlertsCallback {

    View view;
    Context context;
    LinearLayout linear_view, linear_noData;
    Button btn_create, btn_done;
    FloatingActionButton fab_create;
    Button btn_cancel;
    private Button btn_alertStatus;
    NestedScrollView scrollView_edit;
    TextView tv_alertType, tv_emails;
    TextView tv_alertInfo;
    /**
     * Stays null when there is no "trip" argument or the trip has no id, and is then passed to
     * AlertsHelper as null.
     */
    String tripId;
    /**
     * Null until onCreateOptionsMenu runs. setView guards its use with a try block, but onClick
     * and editData call setVisible on these directly.
     */
    MenuItem menu_cancel, menu_create;
    ImageButton iv_addEmail;
    ImageView iv_edit, iv_delete;
    EditText et_email;
    RecyclerView recyclerViewEmails;
    /**
     * This is the adapter's own backing list. The fragment changes it in place and then notifies
     * the adapter, so assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<String> stringArrayList;
    ShareViaAdapter shareViaAdapter;
    Trip trip;

    public PhoneOffAlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.phoneoff_viewalert, container, false);
        context = getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);

        // Both items start hidden and are shown only while the edit panel is visible. The menu
        // therefore follows the panel state each time it is rebuilt.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        // When the view is not yet inflated, no title event is posted at all.
        if (scrollView_edit != null) {
            if (scrollView_edit.getVisibility() == View.VISIBLE) {
                // Posts isEdit=true here, while the create buttons in onClick post isCreate=true
                // for the same panel.
                callTitleChangeEvent(true, false);
                // Editing layout is visible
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
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeWidgets() {
        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        SwitchCompat switch_actions = view.findViewById(R.id.switch_actions);
        // The on/off switch is not used for this alert type.
        switch_actions.setVisibility(View.GONE);
        linear_view = (LinearLayout) view.findViewById(R.id.linear_view);
        linear_noData = (LinearLayout) view.findViewById(R.id.linear_noData);
        scrollView_edit = (NestedScrollView) view.findViewById(R.id.scrollView_edit);
        tv_alertType = (TextView) view.findViewById(R.id.tv_alertType);
        tv_emails = (TextView) view.findViewById(R.id.tv_emails);
        tv_alertType.setText("Phone Off");
        btn_create = (Button) view.findViewById(R.id.btn_create);
        // Hidden here, so fab_create is the visible way to start creating, although both buttons
        // get the same handling.
        btn_create.setVisibility(View.GONE);
        fab_create = (FloatingActionButton) view.findViewById(R.id.fab_create);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_done = (Button) view.findViewById(R.id.btn_done);
        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_done.setOnClickListener(this);
        btn_done.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);

        iv_edit = view.findViewById(R.id.iv_edit);
        iv_delete = view.findViewById(R.id.iv_delete);

        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        et_email = view.findViewById(R.id.et_email);
        recyclerViewEmails = view.findViewById(R.id.recyclerViewEmails);
        // Lays the email entries out in two columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(mLayoutManager);
        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);

        shareViaAdapter.notifyDataSetChanged();

        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);

        tv_alertInfo = view.findViewById(R.id.tv_alertInfo);

        tv_alertInfo.setText("Enter Email id's to set alerts when Phone's Off /Out Of Coverage");

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("trip")) {
            trip = (Trip) bundle.getSerializable("trip");
        }
        if (trip != null && trip.get_id() != null) {
            tripId = trip.get_id();
        }
        // Runs as soon as the widgets exist; the result arrives later through onAlertSuccess.
        getData();
    }

    private void getData() {
        // A new helper is built for each request, with this fragment as its callback.
        AlertsHelper alertsHelper = new AlertsHelper(PhoneOffAlertsFragment.this, context);
        alertsHelper.getAlert(tripId);

    }

    /**
     * If no alerts are cached the views keep their current state, but an open edit layout is still
     * closed and the title and menu are reset to view mode.
     */
    private void setData() {
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts items = PrivateExchange.getAllAlerts();

            if (items.getPhone_off_alerts_emails() != null && items.getPhone_off_alerts_emails().size() > 0) {
                formStrings(items.getPhone_off_alerts_emails());

                btn_alertStatus.setText("Alert Active");
                btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                linear_view.setVisibility(View.VISIBLE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);

            } else {
                // Clearing the text matters because setView uses its length to pick between the
                // active and no-data panels.
                tv_emails.setText("");
                btn_alertStatus.setText("Alert Not Set");
                btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        }
        setView();
    }

    private void validateEmailandAdd(String email) {
        if (ValidationUtils.isValidEmailId(email)) {
            // The list is not searched first, so the same address can appear twice. New entries go
            // to index 0, so the newest shows first, and notifyItemInserted(0) updates only that
            // row.
            stringArrayList.add(0, email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");

        } else {
            // Empty input gets no error here; onClick already reports it as "Add E-mail".
            if (!email.equalsIgnoreCase("")) {
                et_email.setError("Enter Valid E-mail Id");
            }

        }
    }

    private void setView() {
        // Panels are swapped only when the edit layout is open; otherwise the panels set by
        // setData stay as they are.
        if (scrollView_edit.getVisibility() == View.VISIBLE) {
            scrollView_edit.setVisibility(View.GONE);
            if (tv_emails.getText().length() > 0) {
                linear_view.setVisibility(View.VISIBLE);
            } else {
                linear_noData.setVisibility(View.VISIBLE);
            }
        }
        // Always resets the title and menu to view mode. The try block covers menu items that are
        // still null because the menu has not been created yet.
        callTitleChangeEvent(false, false);
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void formStrings(ArrayList<String> mobile_Emails) {
        // Joins the entries with ", " and puts no separator before the first one.
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < mobile_Emails.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(mobile_Emails.get(i));
        }
        // An empty list leaves tv_emails unchanged; setData calls this only with a non-empty list.
        if (stringBuffer.length() > 0) {
            String str = stringBuffer.toString();
            tv_emails.setText(str);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                setView();
                break;

            case R.id.btn_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                // Unlike setView, these calls have no try block, so they rely on the menu already
                // existing.
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);

                break;

            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);
                break;

            case R.id.iv_addEmail:
                // Blank input is rejected here before any format check.
                String email = et_email.getText().toString();
                if (email != null) {
                    if (!email.equalsIgnoreCase(""))
                        validateEmailandAdd(email);
                    else
                        et_email.setError("Add E-mail");
                } else
                    et_email.setError("Add E-mail");
                break;

            case R.id.iv_delete:
                // Removal happens only after the user confirms in the dialog.
                showRemoveAlert();
                break;

            case R.id.iv_edit:
                editData();
                break;
        }


    }

    private void showRemoveAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("Are you sure you want to remove alert?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts; the outcome comes
                        // back through AlertsCallback.
                        removeAlert();
                    }
                });
        alertDialog.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();

    }

    private void removeAlert() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request body only names the field to clear: {"field":"phone_off_alerts"}.
            jsonObject.put("field", "phone_off_alerts");
            AlertsHelper alertsHelper = new AlertsHelper(PhoneOffAlertsFragment.this, context);
            alertsHelper.removeAlert(tripId, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void editData() {
        // Unsaved additions are discarded and the list is reloaded from the stored alerts. If
        // there are none, the list stays empty and the panels do not change.
        stringArrayList.clear();
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            if (allAlerts.getPhone_off_alerts_emails() != null) {
                stringArrayList.addAll(allAlerts.getPhone_off_alerts_emails());
                shareViaAdapter.notifyDataSetChanged();

                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_create.setVisible(true);
                menu_cancel.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create:
                sendData();
                break;

            case R.id.menu_cancel:
                setView();
                break;
        }
        // The superclass result is returned, so the event is not marked as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhoneRemoved(int position) {
        // Rejects negative or out-of-range positions. A full refresh keeps the adapter positions
        // in step after the shift.
        if (position > -1) {
            if (stringArrayList.size() > position) {
                stringArrayList.remove(position);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sendData() {
        Gson gson = new Gson();
        // Reusing the shared AllAlerts sends its other alert fields along with this one. A new
        // empty object is used when none is held.
        AllAlerts allAlerts = PrivateExchange.getAllAlerts();
        if (allAlerts == null) {
            allAlerts = new AllAlerts();
        }

        if (stringArrayList != null) {
            if (stringArrayList.size() > 0) {
                // The shared object takes this list before the request is made, whatever its
                // outcome.
                allAlerts.setPhone_off_alerts_emails(stringArrayList);
                try {
                    // Gson turns the whole object into a JSON string, which is parsed back into
                    // the JSONObject that AlertsHelper expects.
                    String json = gson.toJson(allAlerts);
                    JSONObject jsonObject = new JSONObject(json);

                    AlertsHelper alertsHelper = new AlertsHelper(PhoneOffAlertsFragment.this, context);
                    alertsHelper.setAlert(tripId, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no addresses nothing is sent, and the error appears on the input field.
                et_email.setError("Add Email");
            }

        }

    }

    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        // Whatever subscribes to TitleChangeEvent on the default bus picks the title from these
        // two flags.
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, isCreate));
    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {

    }

    @Override
    public void onSetAlertFailed(String message) {

    }

    @Override
    public void onAlertSuccess() {
        // Renders from the AllAlerts held by PrivateExchange, then returns the screen to view mode
        // through setView.
        setData();
    }

    @Override
    public void onAlertCreated() {
        // After a create, the alerts are requested again instead of rendering the list that was
        // just sent.
        getData();
    }

    /**
     * On failure nothing changes, so an open edit panel stays open with its entries.
     */
    @Override
    public void onAlertFailed(String message) {

    }
}
