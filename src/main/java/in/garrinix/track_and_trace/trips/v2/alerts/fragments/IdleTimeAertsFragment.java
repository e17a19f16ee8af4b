/*
 * Shows, edits and removes the idle-time alert of one trip. The trip comes from the fragment
 * arguments, AlertsHelper is asked to load its alerts, and the AlertsCallback methods then render
 * the shared AllAlerts object held by PrivateExchange. Three panels are switched between:
 * linear_view for the summary, linear_noData for no alert, and scrollView_edit for the edit form.
 * The create and cancel menu items are visible only while the form is open, and each mode change
 * posts a TitleChangeEvent on the default EventBus. Saving validates the form, writes into the
 * shared AllAlerts, serialises it with Gson and hands it to AlertsHelper.setAlert.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import in.garrinix.track_and_trace.trips.model.TimeValueString;
import in.garrinix.track_and_trace.trips.v2.alerts.helper.AlertsHelper;
import in.garrinix.track_and_trace.trips.v2.alerts.model.AllAlerts;
import in.garrinix.track_and_trace.trips.v2.model.Trip;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IdleTimeAertsFragment extends Fragment implements View.OnClickListener, ShareViaAdapter.PhoneListCallBack, SetAlertHelper.SetAlertCallBack, AlertsHelper.AlertsCallback {

    View view;
    Context context;
    TextView tv_alertType,tv_emails,tv_selectedTime,tv_selectedRadius;
    String tripId;
    private Button btn_alertStatus ;
    LinearLayout linear_view,linear_noData;
    ShareViaAdapter shareViaAdapter;
    ImageButton iv_addEmail;
    EditText et_radius,et_email,et_hour,et_minutes;
    RecyclerView recyclerViewEmails;
    /**
     * Working list of recipient emails; the adapter holds this same list, so it is changed in
     * place and then the adapter is notified.
     */
    ArrayList<String> stringArrayList;
    ImageView iv_edit,iv_delete;
    Button btn_create;
    Trip trip;
    FloatingActionButton fab_create;
    /**
     * Edit form; onCreateOptionsMenu treats its visibility as the sign that editing is in
     * progress.
     */
    NestedScrollView scrollView_edit;
    /**
     * Null until onCreateOptionsMenu runs, which is why the menu calls in setView are wrapped in
     * try/catch.
     */
    MenuItem menu_create,menu_cancel;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.idletime_viewalert, container, false);
        context = getActivity();

        // Also starts the alert fetch, so the request goes out as soon as the view is built.
        initializeWidgets();

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alert_menu,menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);

        // Both items start hidden and are shown again only when the edit form is already visible.
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);

        // When the menu is built before the view exists, the form is null and no title event is
        // posted.
        if(scrollView_edit != null){
            if(scrollView_edit.getVisibility() == View.VISIBLE) {
                callTitleChangeEvent(true,false);

                try {
                    menu_cancel.setVisible(true);
                    menu_create.setVisible(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // On this path the form is non-null and not visible, so the event posted here is
                // always (false,false).
                if(scrollView_edit != null){
                   if(scrollView_edit.getVisibility() == View.VISIBLE){
                       callTitleChangeEvent(false,true);
                   }else{
                       callTitleChangeEvent(false,false);
                   }
                }else{
                    callTitleChangeEvent(false,false);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initializeWidgets() {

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
        // Hidden, so the floating button is the visible way to open the create form.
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
        // Emails are laid out two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(layoutManager);

        stringArrayList = new ArrayList<>();
        shareViaAdapter = new ShareViaAdapter(context, stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        // Removal taps in the adapter come back through onPhoneRemoved.
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();

        iv_addEmail = view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);

        Bundle args = getArguments();
        if(args != null) {
            if (args.containsKey("trip")) {
                // If there is no "trip" argument, trip stays null, and so tripId stays null and is
                // passed as null to getAlert.
                trip = (Trip) args.getSerializable("trip");
            }
        }

        if(trip != null && trip.get_id() != null)
            tripId = trip.get_id();

        // Must run after tripId is set, since the request uses it.
        getData();
    }

    private void getData() {
        // Results come back through this fragment's AlertsCallback methods; onAlertSuccess and
        // onAlertCreated both re-render through setData.
        new AlertsHelper(this,context).getAlert(tripId);
    }

    private void setData(){
        // If nothing is stored, the panels are left as they are, but setView still resets the
        // title and menu.
        if(PrivateExchange.getAllAlerts() != null){
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();
            // No space is added, so a radius of 5.0 is shown as "5.0Kms".
            tv_selectedRadius.setText(allAlerts.getIdle_time_alerts_radius()+"Kms");

            double hours = allAlerts.getIdle_time_alerts_hours();
            double minutes = allAlerts.getIdle_time_alerts_minutes();

            et_hour.setText(String.valueOf(hours));
            et_minutes.setText(String.valueOf(minutes));

            String time = "";

            // Example: 2.0 hours and 30.0 minutes give "2.0 Hours 30.0 Minutes"; 0 hours and 15.0
            // minutes give " 15.0 Minutes" with a leading space; both zero give an empty string.
            if(hours > 0)
                time = hours+" Hours";

            if(minutes > 0)
                time = time+" "+minutes+" Minutes";

            tv_selectedTime.setText(time);

            // Whether the alert counts as active depends only on there being at least one
            // recipient email, not on the time or radius values.
            if(allAlerts.getIdle_time_alerts_emails() != null && allAlerts.getIdle_time_alerts_emails().size() >0 ) {

                ArrayList<String> emails = allAlerts.getIdle_time_alerts_emails();
                formStrings(emails);
                btn_alertStatus.setText("Alert Active");
                btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);

                linear_view.setVisibility(View.VISIBLE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
            }else{

                tv_emails.setText("");
                btn_alertStatus.setText("Alert Not Set");
                btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);

                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        }
        // Always leaves edit mode, whichever panel was chosen above.
        setView();
    }

    /**
     * A valid address is put at the top of the list and the input is cleared; a non-empty invalid
     * one gets an error; an empty one is ignored here because onClick already handles it.
     */
    private void validateEmailandAdd(String text) {
        if (ValidationUtils.isValidEmailId(text)) {
            stringArrayList.add(0, text);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        } else if (!text.equalsIgnoreCase("")) {

            et_email.setError("Enter Valid E-mail Id");
        }

    }

    private void setView() {

        // Posts (false,false), the non-editing, non-adding title state.
        callTitleChangeEvent(false,false);
        // Catches the NullPointerException raised when the menu has not been created yet.
        try {
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setIdleTime(TimeValueString timeValueString) {

        long hours = 0, minutes = 0;

        if(timeValueString != null) {
            String hrs = timeValueString.getHours();
            String mins = timeValueString.getMinutes();
            if(hrs != null && !hrs.equalsIgnoreCase(""))
                hours = Long.parseLong(hrs);

            if(mins != null && !mins.equalsIgnoreCase(""))
                minutes = Long.parseLong(mins);

            et_hour.setText(String.valueOf(hours));
            et_minutes.setText(String.valueOf(minutes));
        }

        String idleTimeStr = "";

        if(hours > 0)
            idleTimeStr = hours + " Hours";

        if(minutes > 0)
            idleTimeStr = idleTimeStr + " " + minutes + " Minutes";

        tv_selectedTime.setText(idleTimeStr);
    }

    private void formStrings(ArrayList<String> stringArrayList) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < stringArrayList.size(); i++) {
            if (stringBuffer.length() > 0)
                stringBuffer.append(", ");
            stringBuffer.append(stringArrayList.get(i));
        }

        // An empty list leaves tv_emails untouched.
        if(stringBuffer.length() > 0) {
            String emails = stringBuffer.toString();
            tv_emails.setText(emails);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.btn_cancel:
                setView();
                break;

            case R.id.iv_addEmail:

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

            case R.id.btn_create:

                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);

                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                break;

            case R.id.fab_create:

                // Opens the form without loading saved recipients, and posts (false,true) for
                // adding, unlike iv_edit, which posts (true,false).
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);

                menu_cancel.setVisible(true);
                menu_create.setVisible(true);

                callTitleChangeEvent(false,true);

                break;

            case R.id.iv_delete:
                // Removal happens only after the user confirms in the bottom sheet.
                showRemoveAlert();
                break;

            case R.id.iv_edit:
                callTitleChangeEvent(true,false);
                editData();
                break;
        }
    }

    private void showRemoveAlert() {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        // The cast holds because context is set from getActivity() in onCreateView.
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(dialogView);
        TextView tv_title = dialogView.findViewById(R.id.tvTitle);
        tv_title.setText(getResources().getString(R.string.confirm_title));
        TextView tvMsg = dialogView.findViewById(R.id.tvMessage);
        tvMsg.setText("Are you sure you want to remove alert?");

        Button btn_submit = dialogView.findViewById(R.id.btnSubmit);
        btn_submit.setText("Yes");
        Button btn_cancel = dialogView.findViewById(R.id.btnCancel);



        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });



        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the request is made, whatever its outcome.
                bottomSheetDialog.dismiss();
                removeAlert();
            }
        });

        bottomSheetDialog.show();

    }

    private void removeAlert() {

        try {
            final JSONObject jsonObject = new JSONObject();

            // The request body names only the field to clear, "idle_time_alerts".
            jsonObject.put("field","idle_time_alerts");

            new AlertsHelper(this, context).removeAlert(tripId,jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void editData() {

        // Cleared first so that the saved recipients are not appended twice when editing is opened
        // again.
        stringArrayList.clear();
        if(PrivateExchange.getAllAlerts() != null){
            AllAlerts allAlerts = PrivateExchange.getAllAlerts();

            // The form is opened only when the saved email list is non-null, while the radius is
            // filled in either way; the hour and minute fields keep the values set by setData.
            if(allAlerts.getIdle_time_alerts_emails() != null) {
                stringArrayList.addAll(allAlerts.getIdle_time_alerts_emails());
                shareViaAdapter.notifyDataSetChanged();

                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);

                menu_create.setVisible(true);
                menu_cancel.setVisible(true);
            }

            et_radius.setText(""+allAlerts.getIdle_time_alerts_radius());

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Cancelling re-renders from the stored alerts, and this hides the form and the menu
            // items again.
            case R.id.menu_cancel:
                callTitleChangeEvent(false,false);
                setData();
                break;

            case R.id.menu_create:
                // An invalid form stays open with errors marked on its fields.
                if(isValid())
                 sendData();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every check runs without returning early, so all faulty fields are marked at once. Hours
     * must be above 0, so 0 hours with 30 minutes is rejected; minutes must be below 60, so 1 hour
     * with 75 minutes is rejected; radius must be above 0; at least one email is needed.
     */
    private boolean isValid() {

        boolean valid = true;
        if(et_hour.getText().toString().equalsIgnoreCase("")){
            et_hour.setError("Hours required");
            valid = false;
        }

        if(!et_hour.getText().toString().equalsIgnoreCase("")){
            double hours = Double.parseDouble(et_hour.getText().toString());
            if(hours <= 0){
                et_hour.setError("Hours should be greater than 0");
                valid = false;
            }
        }

        if(et_minutes.getText().toString().equalsIgnoreCase("")){
            et_minutes.setError("Minutes required");
            valid = false;
        }

        if(!et_minutes.getText().toString().equalsIgnoreCase("")){
            double minutes = Double.parseDouble(et_minutes.getText().toString());
            if(minutes >= 60){
                et_minutes.setError("Minutes should be less than 60");
                valid = false;
            }
        }

        if(et_radius.getText().toString().equalsIgnoreCase("")){
            et_radius.setError("Radius required");
            valid = false;
        }

        if(!et_radius.getText().toString().equalsIgnoreCase("")){
            double radius = Double.parseDouble(et_radius.getText().toString());
            if(radius <= 0){
                et_radius.setError("Radius should be greater than 0");
                valid = false;
            }
        }

        // The email input is marked because the list itself has no error display.
        if (stringArrayList != null && stringArrayList.size() == 0) {
            et_email.setError("Add E-mail");
            valid = false;
        }

        return valid;
    }

    @Override
    public void onPhoneRemoved(int position) {
        // Ignores positions that are negative or past the end of the list.
        if (position > -1 && stringArrayList.size() > position) {
            stringArrayList.remove(position);
            shareViaAdapter.notifyDataSetChanged();
        }
    }

    private void sendData() {

        String radius = et_radius.getText().toString();
        String hour = et_hour.getText().toString();
        String minutes = et_minutes.getText().toString();

        Gson gson = new Gson();
        // The shared instance is changed in place, so the other alert fields it holds are kept in
        // the JSON that is sent; a new AllAlerts is created only when none is stored.
        AllAlerts allAlerts = PrivateExchange.getAllAlerts();

        if(allAlerts == null)
            allAlerts = new AllAlerts();

        allAlerts.setIdle_time_alerts_hours(Double.parseDouble(hour));
        allAlerts.setIdle_time_alerts_minutes(Double.parseDouble(minutes));
        allAlerts.setIdle_time_alerts_radius(Double.parseDouble(radius));

        // isValid has already required a non-empty list; without recipients nothing is sent.
        if(stringArrayList != null && stringArrayList.size()>0){

            // Passes the working list itself, so AllAlerts and the adapter share one list after
            // this call.
            allAlerts.setIdle_time_alerts_emails(stringArrayList);

            try {
                // Gson builds the JSON string, which is parsed into the JSONObject that
                // AlertsHelper.setAlert takes.
                String json = gson.toJson(allAlerts);
                JSONObject jsonObject = new JSONObject(json);
                new AlertsHelper(this,context).setAlert(tripId, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * isEditable and isAddable are passed to TitleChangeEvent in that order, and the event goes to
     * the default EventBus.
     */
    private void callTitleChangeEvent(boolean isEditable,boolean isAddable) {
        TitleChangeEvent event = new TitleChangeEvent(isEditable,isAddable);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {

    }

    @Override
    public void onSetAlertFailed(String error) {

    }

    @Override
    public void onAlertSuccess() {
        // Re-renders from whatever PrivateExchange holds at this point.
        setData();
    }

    @Override
    public void onAlertFailed(String error) {

    }

    @Override
    public void onAlertCreated() {
        // Re-renders after a save, which hides the form and shows either the summary or the
        // no-data panel.
        setData();
    }
}
