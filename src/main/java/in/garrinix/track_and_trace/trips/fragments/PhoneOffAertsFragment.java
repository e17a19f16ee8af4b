/*
 * Shows the phone-off alert emails saved for one trip and lets the user edit, save or remove that
 * list. The trip comes from the fragment arguments. onCreateView runs initializeWidgets, then
 * setData, then setView, and setView picks one of three panels: the saved list, the empty state,
 * or the edit panel. In the edit panel, emails are added from the text box and removed through the
 * adapter callback. The create menu item sends the list through SetAlertHelper, with this fragment
 * as the callback. On success, the trip's TripId is replaced and the screen is redrawn. Title
 * changes are posted on EventBus, and the menu items are shown only while the edit panel is open.
 */
package in.garrinix.track_and_trace.trips.fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.events.TitleChangeEvent;
import in.garrinix.track_and_trace.models.Trip;
import in.garrinix.track_and_trace.models.TripId;
import in.garrinix.track_and_trace.trips.adapter.ShareViaAdapter;
import in.garrinix.track_and_trace.trips.helper.SetAlertHelper;
import in.garrinix.track_and_trace.trips.model.PhoneOffAlerts;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneOffAertsFragment extends Fragment implements View.OnClickListener, ShareViaAdapter.PhoneListCallBack,
        SetAlertHelper.SetAlertCallBack {
    View view;
    Context context;
    Button btn_create, btn_cancel, btn_done;
    private Button btn_alertStatus;
    TextView tv_alertType, tv_alertInfo, tv_emails;
    FloatingActionButton fab_create;
    ImageView iv_edit, iv_delete;
    LinearLayout linear_view, linear_noData;
    NestedScrollView scrollView_edit;
    /**
     * Read from the "trip" argument in initializeWidgets. It stays null when no such argument is
     * given, and then setData and setView fall back to the empty state.
     */
    Trip trip;
    EditText et_email;
    RecyclerView recyclerViewEmails;
    ShareViaAdapter shareViaAdapter;
    /**
     * Backing list handed to shareViaAdapter. Every change made here is followed by a notify call
     * on that adapter so the grid redraws.
     */
    ArrayList<String> stringArrayList;
    ImageButton iv_addEmail;
    /**
     * These stay null until onCreateOptionsMenu runs, so the calls that touch them in setView are
     * wrapped in try/catch.
     */
    MenuItem menu_create, menu_cancel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.phoneoff_viewalert, container, false);
        context = getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setHasOptionsMenu is called so the fragment's own onCreateOptionsMenu and
        // onOptionsItemSelected are used for the create and cancel items.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        // Both items start hidden and are shown only when the edit panel is already visible at the
        // time the menu is built.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        if (scrollView_edit != null) {
            if (scrollView_edit.getVisibility() == View.VISIBLE) {
                // An open edit panel posts isEdit=true here, while the create buttons post
                // isCreate=true when they open the same panel.
                callTitleChangeEvent(true, false);
                try {
                    menu_cancel.setVisible(true);
                    menu_create.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // This branch runs only when the edit panel is not visible, so the check below
                // falls through and the event posted is (false, false).
                if (scrollView_edit != null) {
                    if (scrollView_edit.getVisibility() == View.VISIBLE) {
                        callTitleChangeEvent(false, true);
                    } else {
                        callTitleChangeEvent(false, false);
                    }
                } else callTitleChangeEvent(false, false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeWidgets() {
        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        SwitchCompat switch_actions = view.findViewById(R.id.switch_actions);
        // The switch in the shared layout is hidden here, so this screen has no on/off toggle for
        // the alert.
        switch_actions.setVisibility(View.GONE);
        linear_view = view.findViewById(R.id.linear_view);
        linear_noData = view.findViewById(R.id.linear_noData);
        scrollView_edit = view.findViewById(R.id.scrollView_edit);
        tv_alertType = view.findViewById(R.id.tv_alertType);
        tv_emails = view.findViewById(R.id.tv_emails);
        tv_alertType.setText("Phone Off");
        btn_create = view.findViewById(R.id.btn_create);
        btn_create.setVisibility(View.GONE);
        fab_create = view.findViewById(R.id.fab_create);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_done = view.findViewById(R.id.btn_done);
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
        // Two columns in a vertical grid, so the email chips fill left to right and then down.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false);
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
        // setData runs last because it writes into btn_alertStatus, tv_emails and the panels found
        // above.
        setData();
    }

    private void setData() {
        if (trip != null && trip.getTripIdObject() != null) {
            TripId tripId = trip.getTripIdObject();
            if (tripId.getAllAlertStatus() != null) {
                String status = tripId.getAllAlertStatus();
                // For example, status "Active" shows "Alert Active" on blue; any other non-null
                // status gets the orange background.
                btn_alertStatus.setText("Alert " + status);
                if (status.equalsIgnoreCase("Active"))
                    btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                else
                    btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
            } else {
                btn_alertStatus.setText("Alert Not Set");
                btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
            }
            if (tripId.getPhoneOffAlerts() != null) {
                PhoneOffAlerts phoneOffAlerts = tripId.getPhoneOffAlerts();
                if (phoneOffAlerts.getPhoneOffAlertsEmails() != null) {
                    ArrayList<String> emails = phoneOffAlerts.getPhoneOffAlertsEmails();
                    // formStrings runs only for a non-empty list, so tv_emails keeps its layout
                    // text when nothing is saved.
                    if (emails.size() > 0)
                        formStrings(emails);
                }
            }
        }
        // setView always runs last, so a call after a successful save also closes the edit panel.
        setView();
    }

    private void validateEmailandAdd(String string_emailId) {
        boolean validEmailId = ValidationUtils.isValidEmailId(string_emailId);
        if (validEmailId) {
            // New addresses go in at index 0, so the most recent one shows first.
            // notifyItemInserted(0) animates just that cell.
            stringArrayList.add(0, string_emailId);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else if (!string_emailId.equalsIgnoreCase(""))
            et_email.setError("Enter Valid E-mail Id");
    }

    private void setView() {
        // Resets the screen to view mode: the title event is posted with both flags false and the
        // menu items are hidden.
        callTitleChangeEvent(false, false);
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TripId tripId = trip != null ? trip.getTripIdObject() : null;
        // With no trip or no phone-off alerts object, the empty state is shown.
        if (tripId != null && tripId.getPhoneOffAlerts() != null) {
            PhoneOffAlerts phoneOffAlerts = tripId.getPhoneOffAlerts();
            if (phoneOffAlerts.getPhoneOffAlertsEmails() != null) {
                ArrayList<String> emails = phoneOffAlerts.getPhoneOffAlertsEmails();
                // A saved list that is present but empty also shows the empty state. For example,
                // two saved emails show linear_view instead.
                if (emails.size() == 0) {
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

    private void formStrings(ArrayList<String> emails) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < emails.size(); i++) {
            if (buffer.length() > 0)
                buffer.append(", ");
            buffer.append(emails.get(i));
        }
        if (buffer.length() > 0) {
            String value = buffer.toString();
            tv_emails.setText(value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_addEmail:
                String string_emailId = et_email.getText().toString();
                if (string_emailId != null) {
                    // Blank input gets the "Add E-mail" error. Anything else goes to
                    // validateEmailandAdd for the format check.
                    if (!string_emailId.equalsIgnoreCase("")) {
                        validateEmailandAdd(string_emailId);
                    } else {
                        et_email.setError("Add E-mail");
                    }
                } else {
                    et_email.setError("Add E-mail");
                }
                break;
            case R.id.iv_edit:
                editData();
                break;
            case R.id.iv_delete:
                showRemoveAlert();
                break;
            case R.id.btn_create:
                // Opens the edit panel without reloading stringArrayList, so it shows whatever the
                // list holds at this point. editData, by contrast, clears and reloads it.
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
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
            case R.id.btn_cancel:
                // Discards nothing from stringArrayList. It only switches the panels back and
                // hides the menu items.
                setView();
                break;
        }
    }

    private void showRemoveAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure you want to remove alert?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the request is started. "No" only closes the
                // dialog.
                removeAlert();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void removeAlert() {
        if (trip != null && trip.getTripIdObject() != null) {
            String tripId = trip.getTripIdObject().get_id();
            // The endpoint path is built as "<id>/remove-phone-off-alerts", and the same id also
            // goes in the body under "tripId".
            String url = tripId + "/remove-phone-off-alerts";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tripId", tripId);

                SetAlertHelper helper = new SetAlertHelper(this, context);
                // Any result comes back through this fragment's SetAlertCallBack methods, because
                // the helper receives this.
                helper.removeAlert(jsonObject, url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void editData() {
        // Cleared first so the panel shows the saved list and not edits left from an earlier
        // session.
        stringArrayList.clear();
        if (trip.getTripIdObject() != null && trip.getTripIdObject().getPhoneOffAlerts() != null) {
            PhoneOffAlerts alerts = trip.getTripIdObject().getPhoneOffAlerts();
            // If the trip has no saved email list, nothing else happens and the current panel
            // stays as it is.
            if (alerts.getPhoneOffAlertsEmails() != null) {
                stringArrayList.addAll(alerts.getPhoneOffAlertsEmails());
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
            case R.id.menu_cancel:
                setView();
                break;
            case R.id.menu_create:
                sendData();
                break;
        }
        // Both items are handled above, yet the call still goes to super, and its return value
        // becomes the result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhoneRemoved(int position) {
        // Positions outside the list are ignored. For example, position 3 with three items
        // (indices 0 to 2) does nothing.
        if (position > -1 && stringArrayList.size() > position) {
            stringArrayList.remove(position);
            shareViaAdapter.notifyDataSetChanged();
        }
    }

    private void sendData() {
        if (stringArrayList != null) {
            if (stringArrayList.size() > 0) {
                String emails = new Gson().toJson(stringArrayList);
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray(emails);
                    jsonObject.put("phoneOffAlertsEmails", jsonArray);

                    SetAlertHelper helper = new SetAlertHelper(this, context);
                    // The second argument is the trip's id taken from the trip in the arguments.
                    helper.setAlert(jsonObject, trip.getTripIdObject().get_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty list is not sent, and the error is shown on the input field.
                et_email.setError("Add Email");
            }
        }
    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {
        if (trip != null) {
            // The returned TripId replaces the trip's copy, so setData redraws the status, the
            // email text and the panels from the server's result.
            trip.setTripIdObject(tripId);
            setData();
        }
    }

    @Override
    public void onSetAlertFailed(String msg) {

    }

    /**
     * The flags are posted unchanged as the event's isEdit and isCreate.
     */
    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        // Posted on the default EventBus instance, so any subscriber registered there for
        // TitleChangeEvent receives it.
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, isCreate));
    }
}
