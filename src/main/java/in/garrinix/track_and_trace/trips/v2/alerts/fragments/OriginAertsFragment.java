/*
 * Shows and edits the list of email addresses alerted for a trip's origin. The Trip passed in the
 * arguments supplies the id, AlertsHelper is asked to fetch alerts, and its success callback
 * renders whatever AllAlerts PrivateExchange currently holds. The layout switches among three
 * panels: a read-only summary (linear_view), a no-data panel (linear_noData) and an edit panel
 * (scrollView_edit). The create and cancel menu items are shown only alongside the edit panel.
 * Edits go into a working list shared with the ShareViaAdapter grid, and saving sends the whole
 * AllAlerts object, serialized with Gson, back through AlertsHelper.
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
 * Besides clicks, it receives the grid's remove-address callback and AlertsHelper's fetch, save
 * and remove results; the SetAlertHelper callbacks do nothing here.
 */
public class OriginAertsFragment extends Fragment implements View.OnClickListener, SetAlertHelper.SetAlertCallBack, ShareViaAdapter.PhoneListCallBack, AlertsHelper.AlertsCallback {

    View view;
    Button btn_create;
    FloatingActionButton fab_create;
    Context context;

    EditText et_email;
    RecyclerView recyclerViewEmails;
    ShareViaAdapter shareViaAdapter;
    /**
     * Working copy of addresses while editing; the adapter holds this same instance, so each add
     * or remove here must be followed by a notify call for the grid to redraw.
     */
    ArrayList<String> stringArrayList;
    TextView tv_alertInfo;
    ImageButton iv_addEmail;
    TextView tv_alertType;
    ImageView iv_edit, iv_delete;
    LinearLayout linear_view, linear_noData;
    /**
     * Both stay null until onCreateOptionsMenu runs, and several click handlers call setVisible on
     * them without a null check.
     */
    MenuItem menu_create, menu_cancel;
    NestedScrollView scrollView_edit;
    TextView tv_emails;
    Trip trip;
    /**
     * Stays null when no trip, or a trip without an id, was passed; it is still handed to
     * AlertsHelper as is.
     */
    String tripId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.origin_viewalert, container, false);
        // Must be set before initializeWidgets, because the adapter and the helpers built there
        // take this context.
        context = getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Marks the fragment as contributing items to the options menu, so onCreateOptionsMenu and
        // onOptionsItemSelected get called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        // Both items start hidden and are revealed only when the edit panel is already visible,
        // for example after the menu is rebuilt while editing.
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
     * Binds the views, wires the listeners and the address grid, resolves tripId from the
     * arguments, and starts the first fetch last so tripId is known by then.
     */
    private void initializeWidgets() {
        ((SwitchCompat) view.findViewById(R.id.switch_actions)).setVisibility(View.GONE);
        btn_alertStatus = view.findViewById(R.id.btn_alertStatus);
        linear_view = view.findViewById(R.id.linear_view);
        linear_noData = view.findViewById(R.id.linear_noData);
        scrollView_edit = view.findViewById(R.id.scrollView_edit);

        tv_alertType = view.findViewById(R.id.tv_alertType);
        tv_emails = view.findViewById(R.id.tv_emails);
        tv_alertType.setText("Origin");

        btn_create = view.findViewById(R.id.btn_create);
        fab_create = view.findViewById(R.id.fab_create);
        // The inline create button stays hidden, so the floating button is the visible way into
        // the edit panel.
        btn_create.setVisibility(View.GONE);
        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);
        iv_edit = view.findViewById(R.id.iv_edit);
        iv_delete = view.findViewById(R.id.iv_delete);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        et_email = view.findViewById(R.id.et_email);
        recyclerViewEmails = view.findViewById(R.id.recyclerViewEmails);
        // Two-column vertical grid, so addresses lay out in pairs per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(layoutManager);
        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();
        tv_alertInfo = view.findViewById(R.id.tv_alertInfo);
        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);

        Bundle bundle = getArguments();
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
        // Must run after tripId is resolved above; the result arrives later through onAlertSuccess
        // or onAlertFailed.
        getData();

    }

    private void getData() {
        // A new helper is made per request, with this fragment as the callback target.
        AlertsHelper alertsHelper = new AlertsHelper(this, context);
        alertsHelper.getAlert(tripId);
    }

    /**
     * Redraws the read-only state from PrivateExchange. With a non-empty origin list the status
     * reads "Alert Active" and the summary is shown; otherwise it reads "Alert Not Set" and the
     * no-data panel is shown. If the shared AllAlerts is null, panel visibility is left unchanged
     * and only setView runs.
     */
    private void setData() {
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            if (allAlerts.getOrigin_alerts_emails() != null
                    && allAlerts.getOrigin_alerts_emails().size() > 0) {
                ArrayList<String> arrayList = allAlerts.getOrigin_alerts_emails();
                formStrings(arrayList);
                btn_alertStatus.setVisibility(View.VISIBLE);
                btn_alertStatus.setText("Alert Active");
                btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                linear_view.setVisibility(View.VISIBLE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
            } else {
                tv_emails.setText("");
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
     * A valid address goes to the top of the grid (position 0), and the field is cleared. An
     * address already in the list is inserted again. An empty string gets no error here because
     * the caller has already reported it.
     */
    private void validateEmailandAdd(String email) {
        if (ValidationUtils.isValidEmailId(email)) {
            stringArrayList.add(0, email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else if (!email.equalsIgnoreCase("")) {
            et_email.setError("Enter Valid E-mail Id");
        }
    }

    /**
     * Returns the title to its neutral state and hides the menu items; the catch absorbs the
     * NullPointerException raised when the menu has not been created yet.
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

    private void formStrings(ArrayList<String> alerts) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < alerts.size(); i++) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(alerts.get(i));
        }
        if (stringBuffer.length() > 0) {
            String emails = stringBuffer.toString();
            tv_emails.setText(emails);
        }
    }

    @Override
    public void onClick(View view) {
        String email = "";
        switch (view.getId()) {
            case R.id.btn_cancel:
                setView();
                break;
            // Same switch to the edit panel as the floating button, but without posting a title
            // event.
            case R.id.btn_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                break;

            case R.id.iv_addEmail:
                // toString on the field's text never yields null, so in practice only the empty
                // check below matters.
                email = et_email.getText().toString();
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
                // Posted as (isEdit false, isCreate true) so the title reflects a new alert rather
                // than an edit.
                callTitleChangeEvent(false, true);
                break;

            case R.id.iv_delete:
                showRemoveAlert();
                break;

            case R.id.iv_edit:
                // Posted before editData, so the title changes even when editData finds no saved
                // addresses and leaves the panels as they were.
                callTitleChangeEvent(true, false);
                editData();

                break;
        }
    }

    private void showRemoveAlert(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // Casts the context to Activity to get a layout inflater; the context was taken from
        // getActivity in onCreateView.
        View bottomSheet = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(bottomSheet);
        TextView tvTitle = bottomSheet.findViewById(R.id.tvTitle);
        tvTitle.setText("Confirm");
        TextView tvMessage = bottomSheet.findViewById(R.id.tvMessage);
        tvMessage.setText("Are you sure you want to remove alert?");
        Button btnSubmit = bottomSheet.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
        Button btnCancel = bottomSheet.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request is sent, so the result is reported
                // only through the helper callbacks.
                bottomSheetDialog.dismiss();
                removeAlert();
            }
        });
        bottomSheetDialog.show();

    }


    private void removeAlert() {

        try {
            JSONObject js = new JSONObject();
            // The request body names the alert field to clear, giving {"field":"origin_alerts"}.
            js.put("field", "origin_alerts");
            AlertsHelper alertsHelper = new AlertsHelper(this, context);
            alertsHelper.removeAlert(tripId, js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void editData() {
        // The working list is cleared even if no saved alerts exist, so a prior unsaved edit is
        // dropped either way.
        stringArrayList.clear();
        if (PrivateExchange.getAllAlerts() != null) {
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            if (allAlerts.getOrigin_alerts_emails() != null) {
                // Copies the saved addresses into the working list rather than sharing the list,
                // so edits do not change the stored alerts until saved.
                stringArrayList.addAll(allAlerts.getOrigin_alerts_emails());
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
                callTitleChangeEvent(false, false);
                // The no-data panel is shown first; setData then replaces it with the summary if
                // saved addresses exist, or leaves it if PrivateExchange holds nothing.
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
                setData();
                break;
            case R.id.menu_create:
                // Nothing is sent when the working list is empty; isValid puts the error on the
                // email field instead.
                if (isValid()) {
                    sendData();
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhoneRemoved(int pos) {
        if (pos > -1) {
            if (stringArrayList.size() > pos) {
                stringArrayList.remove(pos);
                shareViaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list counts as valid; only an empty list fails, e.g. size 0 gives false and the "Add
     * E-mail" error.
     */
    private boolean isValid() {
        boolean isValid = true;
        if (stringArrayList != null) {
            if (stringArrayList.size() == 0) {
                isValid = false;
                et_email.setError("Add E-mail");
            }
        }
        return isValid;
    }

    private void sendData() {
        Gson g = new Gson();
        // Reuses the shared AllAlerts when present, so every other alert field already in it is
        // sent along with the origin list.
        AllAlerts allAlerts = PrivateExchange.getAllAlerts();
        if (allAlerts == null) {
            allAlerts = new AllAlerts();
        }
        if (stringArrayList != null) {
            if (stringArrayList.size() > 0) {
                // Stores the working list itself in the object, so the shared AllAlerts now holds
                // the same list instance the grid edits.
                allAlerts.setOrigin_alerts_emails(stringArrayList);
                try {
                    // Gson produces a JSON string, which is reparsed into a JSONObject because
                    // that is what setAlert takes.
                    String emails = g.toJson(allAlerts);
                    JSONObject js = new JSONObject(emails);
                    AlertsHelper alertsHelper = new AlertsHelper(this, context);
                    alertsHelper.setAlert(tripId, js);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Publishes the edit/create flags on the default EventBus; (false, false) means the neutral
     * title.
     */
    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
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
        // Each successful fetch redraws the read-only panels from the shared alerts.
        setData();
    }

    @Override
    public void onAlertFailed(String message) {

    }

    @Override
    public void onAlertCreated() {
        // After a save, the alerts are fetched again so the display reflects the stored state
        // through onAlertSuccess.
        getData();
    }

    /**
     * Status label toggled between active and not-set in setData; it is bound in initializeWidgets
     * despite being declared here.
     */
    private Button btn_alertStatus;


}
