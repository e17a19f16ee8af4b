/*
 * Shows, creates, edits and removes a trip's destination alert, which is a list of e-mail
 * addresses plus a radius. The trip comes in as the serializable "trip" argument. setData fills
 * the read-only labels and the status button, then setView chooses between the details panel and
 * the empty-state panel. The floating create button and the edit icon switch to the edit scroll
 * view and reveal the cancel and create menu items. The create item validates the radius and
 * e-mail list, then sends JSON through SetAlertHelper, whose success callback swaps in the
 * returned TripId and redraws. Each mode change posts a TitleChangeEvent on the default EventBus.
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
import in.garrinix.track_and_trace.trips.model.DestinationAlerts;
import in.garrinix.track_and_trace.utils.ValidationUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as SetAlertHelper's result callback for set and remove requests,
 * and as the adapter's callback when a listed address is removed.
 */
public class DestinationAertsFragment extends Fragment implements View.OnClickListener, SetAlertHelper.SetAlertCallBack, ShareViaAdapter.PhoneListCallBack {
    Context context;
    View view;
    Trip trip;
    TextView tv_alertInfo,tv_alertType,tv_emails,tv_distance;
    private Button btn_alertStatus;
    LinearLayout linear_view,linear_noData;
    FloatingActionButton fab_create;
    ImageView iv_edit,iv_delete;
    Button  btn_create;
    RecyclerView recyclerViewEmails;
    NestedScrollView scrollView_edit;
    /**
     * Built over stringArrayList, so the adapter shows that same list; every change to the list is
     * followed by a notify call so the grid stays in step.
     */
    ShareViaAdapter shareViaAdapter;
    EditText et_email,et_distance;
    ImageButton iv_addEmail;
    /**
     * Working e-mail list for the edit form. editData reloads it from the saved alert,
     * validateEmailandAdd prepends to it, onPhoneRemoved deletes from it, and sendData serializes
     * it.
     */
    ArrayList<String> stringArrayList;
    /**
     * Both items stay null until onCreateOptionsMenu runs, which is why setView wraps its calls on
     * them in a try block.
     */
    MenuItem menu_cancel,menu_create;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.destination_viewalert,container,false);
        // context must be set before initializeWidgets, because the grid layout manager, the
        // adapter and later the bottom sheet are all built from it.
        context=getActivity();
        initializeWidgets();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be invoked.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items start hidden and are shown again only while the edit panel is visible. This
        // keeps the menu consistent when it is rebuilt after widgets already exist.
        inflater.inflate(R.menu.alert_menu, menu);
        menu_cancel = menu.findItem(R.id.menu_cancel);
        menu_create = menu.findItem(R.id.menu_create);
        menu_create.setVisible(false);
        menu_cancel.setVisible(false);
        // If the menu is created before the view exists, scrollView_edit is still null and no
        // title event is posted. Otherwise a visible edit panel posts the edit title, and any
        // other state posts the plain (false, false) title.
        if (scrollView_edit != null) {
            if (scrollView_edit.getVisibility() == View.VISIBLE) {
                callTitleChangeEvent(true, false);
                try{
                    menu_cancel.setVisible(true);
                    menu_create.setVisible(true);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                if (scrollView_edit != null) {
                    if (scrollView_edit.getVisibility() == View.VISIBLE) {
                        callTitleChangeEvent(false, true);
                    }else {
                        callTitleChangeEvent(false, false);
                    }
                }else {
                    callTitleChangeEvent(false, false);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Looks up every widget, wires the click listeners, binds the e-mail grid to the working list,
     * and reads the trip from the arguments before the first setData call.
     */
    private void initializeWidgets(){
        SwitchCompat switch_actions=(SwitchCompat)view.findViewById(R.id.switch_actions);
        switch_actions.setVisibility(View.GONE);
        btn_alertStatus=(Button)view.findViewById(R.id.btn_alertStatus);
        linear_view=(LinearLayout)view.findViewById(R.id.linear_view);
        linear_noData=(LinearLayout)view.findViewById(R.id.linear_noData);
        scrollView_edit=(NestedScrollView)view.findViewById(R.id.scrollView_edit);
        tv_alertType=(TextView)view.findViewById(R.id.tv_alertType);
        tv_emails=(TextView)view.findViewById(R.id.tv_emails);
        tv_distance=(TextView)view.findViewById(R.id.tv_distance);
        tv_alertType.setText("Destination");
        btn_create=(Button)view.findViewById(R.id.btn_create);
        fab_create=(FloatingActionButton)view.findViewById(R.id.fab_create);
        // The inline create button is hidden, so in this layout creation is started from the
        // floating button.
        btn_create.setVisibility(View.GONE);

        btn_create.setOnClickListener(this);
        fab_create.setOnClickListener(this);

        iv_edit=(ImageView)view.findViewById(R.id.iv_edit);
        iv_delete=(ImageView)view.findViewById(R.id.iv_delete);
        iv_edit.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        et_email=(EditText)view.findViewById(R.id.et_email);
        et_distance=(EditText)view.findViewById(R.id.et_distance);
        recyclerViewEmails=(RecyclerView)view.findViewById(R.id.recyclerViewEmails);
        // Two columns, so addresses fill the grid row by row, two per row.
        int spanCount=2;
        RecyclerView.LayoutManager layoutManager=new GridLayoutManager(context,spanCount,RecyclerView.VERTICAL, false);
        recyclerViewEmails.setLayoutManager(layoutManager);
        stringArrayList=new ArrayList<>();
        shareViaAdapter=new ShareViaAdapter(context,stringArrayList);
        recyclerViewEmails.setAdapter(shareViaAdapter);
        shareViaAdapter.setPhoneListCallBack(this);
        shareViaAdapter.notifyDataSetChanged();

        tv_alertInfo=(TextView)view.findViewById(R.id.tv_alertInfo);
        tv_alertInfo.setText("Distance should be between 20 meters to 10 kms");
        iv_addEmail=(ImageButton)view.findViewById(R.id.iv_addEmail);
        iv_addEmail.setOnClickListener(this);

        // With no arguments, or no "trip" key, trip stays null and setData falls straight through
        // to setView, which shows the empty-state panel.
        Bundle bundle=this.getArguments();
        if (bundle!=null){
            if(bundle.containsKey("trip")){
                trip=(Trip)bundle.getSerializable("trip");
            }
        }
        setData();
    }

    /**
     * Fills the read-only panel from the trip's TripId and always finishes with setView, so every
     * caller also leaves edit mode.
     */
    private void setData(){
        if (trip!=null&&trip.getTripIdObject()!=null){
            TripId tripId=trip.getTripIdObject();
            if (tripId.getAllAlertStatus()!=null){
                String alertStatus=tripId.getAllAlertStatus();
                // A status of "active" in any letter case gives the blue background, and any other
                // non-null status gives orange, for example "Alert Paused" on orange. A null
                // status shows "Alert Not Set" on red.
                btn_alertStatus.setText("Alert "+alertStatus);
                if (alertStatus.equalsIgnoreCase("Active")){
                    btn_alertStatus.setBackgroundResource(R.drawable.blue_background_bg);
                }else {
                    btn_alertStatus.setBackgroundResource(R.drawable.orange_background);
                }
            }else {
                btn_alertStatus.setText("Alert Not Set");
                btn_alertStatus.setBackgroundResource(R.drawable.red_corner_background);
            }

            if (tripId.getDestinationAlerts()!=null){
                DestinationAlerts destinationAlerts=tripId.getDestinationAlerts();
                if (destinationAlerts.getDestinationAlertsEmails()!=null){
                    ArrayList<String> emailArrayList=destinationAlerts.getDestinationAlertsEmails();
                    // An empty list leaves tv_emails with whatever text it already had, because
                    // formStrings writes only when something was joined.
                    formStrings(emailArrayList);
                }
                if (destinationAlerts.getDestinationRadius()!=null){
                    tv_distance.setText(destinationAlerts.getDestinationRadius());
                }
            }
        }
        setView();
    }

    @Override
    public void onSetAlertSuccess(TripId tripId) {
        // Replaces the trip's TripId with the one returned by the request and redraws. Nothing
        // happens if no trip was passed in.
        if (trip!=null){
            trip.setTripIdObject(tripId);
            setData();
        }
    }

    @Override
    public void onSetAlertFailed(String message) {

    }

    /**
     * A valid address is inserted at position 0 so the newest appears first, and the input is
     * cleared. An invalid non-empty address only gets an error on the field. Duplicates are not
     * filtered out.
     */
    private void validateEmailandAdd(String email){
        if (ValidationUtils.isValidEmailId(email)){
            stringArrayList.add(0,email);
            shareViaAdapter.notifyItemInserted(0);
            et_email.setText("");
        }else if(!email.equalsIgnoreCase("")){
            et_email.setError("Enter Valid E-mail Id");
        }
    }

    private void setView(){
        // Returning to view mode resets the title, and the try block absorbs the
        // NullPointerException raised when the menu items have not been created yet.
        callTitleChangeEvent(false, false);
        try{
            menu_create.setVisible(false);
            menu_cancel.setVisible(false);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // When there is no trip or the trip has no destination alerts, the empty-state panel is shown.
        TripId tripId=trip!=null?trip.getTripIdObject():null;
        // The details panel appears only when the saved e-mail list exists and has at least one
        // entry. A null or empty list falls back to the empty-state panel, and every branch hides
        // the edit panel.
        if (tripId!=null&&tripId.getDestinationAlerts()!=null){
            DestinationAlerts destinationAlerts=tripId.getDestinationAlerts();
            if (destinationAlerts.getDestinationAlertsEmails()!=null){
                if (destinationAlerts.getDestinationAlertsEmails().size()==0){
                    linear_view.setVisibility(View.GONE);
                    scrollView_edit.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.VISIBLE);
                }else {
                    linear_view.setVisibility(View.VISIBLE);
                    scrollView_edit.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.GONE);
                }
            }else {
                linear_view.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.GONE);
                linear_noData.setVisibility(View.VISIBLE);
            }
        }else {
            linear_view.setVisibility(View.GONE);
            scrollView_edit.setVisibility(View.GONE);
            linear_noData.setVisibility(View.VISIBLE);
        }
    }
    private void formStrings(ArrayList<String> arrayList) {
        StringBuffer phoneBuffer = new StringBuffer();
        for (int i = 0; i < arrayList.size(); i++){
            if (phoneBuffer.length() > 0)
                phoneBuffer.append(", ");
            phoneBuffer.append(arrayList.get(i));
        }
        if (phoneBuffer.length() > 0) {
            String phones = phoneBuffer.toString();
            tv_emails.setText(phones);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both create paths show only the edit panel and its menu items. The floating button
            // also posts the create title (false, true).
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
                // An empty field gets "Add E-mail" here, so validateEmailandAdd only ever sees
                // non-empty text from this path.
                String email=et_email.getText().toString();
                if (email!=null){
                    if (!email.equalsIgnoreCase("")){
                        validateEmailandAdd(email);
                    }else {
                        et_email.setError("Add E-mail");
                    }
                }else {
                    et_email.setError("Add E-mail");
                }
                break;
            case R.id.iv_edit:
                // The edit title is posted before editData fills the form.
                callTitleChangeEvent(true, false);
                editData();
                break;
            case R.id.fab_create:
                linear_view.setVisibility(View.GONE);
                linear_noData.setVisibility(View.GONE);
                scrollView_edit.setVisibility(View.VISIBLE);
                menu_cancel.setVisible(true);
                menu_create.setVisible(true);
                callTitleChangeEvent(false, true);
                break;
            case R.id.iv_delete:
                showRemoveAlert();
                break;

            default:
                break;

        }
    }

    /**
     * Asks for confirmation in a bottom sheet. Cancel only dismisses it, while "Yes" dismisses it
     * and then calls removeAlert. context is cast to Activity to reach its layout inflater.
     */
    private void showRemoveAlert(){
        BottomSheetDialog bottomSheetDialog=new BottomSheetDialog(context);
        View view=((Activity)context).getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        tvTitle.setText("Confirm");
        tvMessage.setText("Are you sure you want to remove alert?");

        Button btnCancel=(Button)view.findViewById(R.id.btnCancel);

        Button btnSubmit=(Button)view.findViewById(R.id.btnSubmit);
        btnSubmit.setText("Yes");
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
     * Only runs when both the trip and its TripId exist. For trip id "abc", the request path is
     * "abc/remove-destination-alerts" and the body is {"tripId":"abc"}. A JSONException from put
     * skips the request.
     */
    private void removeAlert(){
        if (trip!=null&&trip.getTripIdObject()!=null){
            String tripId = trip.getTripIdObject().get_id();
            String params = tripId + "/remove-destination-alerts";
            JSONObject mainObject =  new JSONObject();
            try {
                mainObject.put("tripId", tripId);
                new SetAlertHelper(this, context).removeAlert(mainObject,params);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires trip to be non-null, because it is dereferenced without a check. The working list
     * is cleared and refilled from the saved alert. The edit panel and menu items are shown only
     * when saved e-mails exist, while the radius is copied independently.
     */
    private void editData(){
        stringArrayList.clear();
        if (trip.getTripIdObject()!=null){
            if (trip.getTripIdObject().getDestinationAlerts()!=null){
                DestinationAlerts destinationAlerts=trip.getTripIdObject().getDestinationAlerts();
                if (destinationAlerts.getDestinationAlertsEmails()!=null){
                    ArrayList<String> emailArrayList=destinationAlerts.getDestinationAlertsEmails();
                    stringArrayList.addAll(emailArrayList);
                    shareViaAdapter.notifyDataSetChanged();
                    linear_view.setVisibility(View.GONE);
                    linear_noData.setVisibility(View.GONE);
                    scrollView_edit.setVisibility(View.VISIBLE);
                    menu_create.setVisible(true);
                    menu_cancel.setVisible(true);
                }
                if (destinationAlerts.getDestinationRadius()!=null){
                    et_distance.setText(destinationAlerts.getDestinationRadius());
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // setView also posts the same (false, false) title, so cancelling posts it twice. Any
            // unsaved edits stay in the working list until editData clears it.
            case R.id.menu_cancel:
                callTitleChangeEvent(false, false);
                setView();
                break;
            case R.id.menu_create:
                // On success the fragment stays in edit mode until onSetAlertSuccess redraws it
                // through setData.
                if (isValid()){
                    sendData();
                }
                break;
        }
        // The event always falls through to the superclass, so this method does not report the
        // item as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPhoneRemoved(int position) {
        // Positions outside the list are ignored. For example, position 3 in a three-item list
        // removes nothing.
        if (position>-1&&stringArrayList.size()>position){
            stringArrayList.remove(position);
            shareViaAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Both checks always run, so an out-of-range radius and an empty e-mail list can show errors
     * on both fields at once.
     */
    private boolean isValid(){
        boolean isAllValid=false;
        String distance=et_distance.getText().toString();
        if (distance!=null){
            if (!distance.equalsIgnoreCase("")){
                try {
                    // The accepted range is 0.02 to 10, with both ends inclusive. For example,
                    // "0.02" and "10" pass, "10.5" fails the upper check, "0.01" fails the lower
                    // one, and "abc" throws NumberFormatException, which is caught as invalid.
                    double distanceInDouble=Double.parseDouble(distance);
                    isAllValid=true;
                    if (distanceInDouble>10){
                        et_distance.setError("Invalid distance");
                        isAllValid=false;
                    } 
                    
                    if (distanceInDouble<0.02){
                        et_distance.setError("Invalid distance");
                        isAllValid=false;
                    }
                    
                }catch (Exception e){
                    e.printStackTrace();
                    isAllValid=false;
                    et_distance.setError("Invalid distance");
                }
            }else {
                isAllValid=false;
                et_distance.setError("Distance required");
            }
        }else {
            isAllValid=false;
            et_distance.setError("Distance required");
        }
        // An empty working list makes the form invalid whatever the radius is.
        if (stringArrayList!=null){
            if (stringArrayList.size()==0){
                isAllValid=false;
                et_email.setError("Add E-mail");
            }
        }
        return isAllValid;
    }

    

    private void sendData(){
        String distance=et_distance.getText().toString();
        if (stringArrayList!=null&&stringArrayList.size()>0){
            // Gson turns the list into JSON array text, which is re-parsed as a JSONArray so it
            // nests as an array rather than a string.
            String stringArray = new Gson().toJson(stringArrayList);
            JSONObject mainObject=new JSONObject();
            try {
                mainObject.put("destinationAlertsEmails", new JSONArray(stringArray));
                mainObject.put("destinationRadius", distance);
                new SetAlertHelper(this,context).setDestinationAlert(mainObject,trip.getTripIdObject().get_id());
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    // call event to change title
    private void callTitleChangeEvent(boolean isEdit, boolean isCreate) {
        // Callers pass (true, false) while editing, (false, true) while creating and (false,
        // false) in view mode.
        EventBus.getDefault().post(new TitleChangeEvent(isEdit, isCreate));
    }
}
