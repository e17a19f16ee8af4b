/*
 * Shows a multi-select list of alert statuses and returns the chosen ones to the caller. Items
 * chosen earlier arrive in the "alertstatus" extra and seed statusSelected. getData builds the two
 * fixed options and hands them to a fresh adapter. Taps come back through onStatusSelect, which
 * adds or removes the tapped item in statusSelected by matching its value. Leaving by back or by
 * the toolbar up arrow returns the selection under "status" with result code 1300.
 */
package in.garrinix.track_and_trace.status;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.status.adapter.AlertStatusListAdapter;
import in.garrinix.track_and_trace.status.model.AlertStatus;

import java.util.ArrayList;

public class AlertStatusListActivity extends AppCompatActivity implements AlertStatusListAdapter.StatusListListener {

    Toolbar toolbar;
    RecyclerView recyclerViewStatusList;
    ArrayList<AlertStatus> statusArrayList;
    AlertStatusListAdapter statusListAdapter;
    /**
     * Created at declaration so it is never null. The same list object is passed to each adapter
     * and returned on back.
     */
    ArrayList<AlertStatus> statusSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statuslist_xml);
        initializeWidgets();
    }

    private void initializeWidgets(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_status);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerViewStatusList = (RecyclerView)findViewById(R.id.recyclerViewStatusList);
        statusArrayList = new ArrayList<>();
        // Fills statusSelected before any adapter is built from it.
        getBundleData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewStatusList.setLayoutManager(layoutManager);
        // This first adapter sees an empty statusArrayList; getData below replaces it with an
        // adapter holding the real items.
        statusListAdapter = new AlertStatusListAdapter(this, statusArrayList, statusSelected);
        recyclerViewStatusList.setAdapter(statusListAdapter);
        statusListAdapter.setStatusListListener(this);
        getData();
    }
    /**
     * Builds the two fixed options. Selection matching compares values, so "Alert Active" and
     * "Alert Inactive" are what tie returned items to rows.
     */
    private void getData() {
        AlertStatus status1 = new AlertStatus();
        status1.setKey("Active");
        status1.setSelected(false);
        status1.setType("");
        status1.setValue("Alert Active");

        AlertStatus status2 = new AlertStatus();
        status2.setKey("Inactive");
        status2.setSelected(false);
        status2.setType("");
        status2.setValue("Alert Inactive");

        ArrayList<AlertStatus> orderStatusArrayList = new ArrayList<>();
        orderStatusArrayList.add(status1);
        orderStatusArrayList.add(status2);
        onTrackingStatusSuccess(orderStatusArrayList);
    }
    private void getBundleData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {
            // A missing key or a null list leaves statusSelected empty.
            if (bundle.containsKey("alertstatus")) {
                ArrayList<AlertStatus> preselected = bundle.getParcelableArrayList("alertstatus");
                if (preselected != null && statusSelected != null) {
                    statusSelected.clear();
                    statusSelected.addAll(preselected);
                }
            }
        }
    }
    @Override
    public void onStatusSelect(int position, boolean isSelected) {
        // Ignores positions outside statusArrayList, such as -1.
        if (position > -1 && statusArrayList.size() > position) {
            checkandUpdateSelectedList(statusArrayList.get(position),isSelected);
        }
    }
    /**
     * Adds or removes the item by value, so a value is not added twice. The loop keeps the last
     * index whose value matches. A found entry is removed only on deselect, and a missing one is
     * added only on select. Example: with [Alert Active] selected, deselecting row 0 finds index 0
     * and removes it, while selecting row 1 finds nothing and appends Alert Inactive.
     */
    private void checkandUpdateSelectedList(AlertStatus alertStatus,boolean isSelected) {
        if(alertStatus!=null && statusSelected!=null) {
            int selectedPosition = -1;
            // With nothing selected there is nothing to search, so a select simply appends.
            if (statusSelected.size() > 0) {
                for (int i = 0; i < statusSelected.size(); i++) {
                    AlertStatus selectedAlert = statusSelected.get(i);
                    if (alertStatus.getValue()!=null && selectedAlert.getValue()!=null && alertStatus.getValue().equals(selectedAlert.getValue())) {
                        selectedPosition = i;
                    }
                }
                if (selectedPosition >=0){
                    if (!isSelected) {
                        statusSelected.remove(selectedPosition);
                    }
                }else if(selectedPosition == -1){
                    if(isSelected){
                        statusSelected.add(alertStatus);
                    }
                }
            } else {
                if (isSelected){
                    statusSelected.add(alertStatus);
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("status", statusSelected);
        intent.putExtras(bundle);
        // The caller tells this result apart by code 1300. The selection travels as a parcelable
        // list under "status".
        setResult(1300, intent);
        super.onBackPressed();
    }

    /**
     * Replaces the list contents, then builds a new adapter and registers this activity on it
     * again as listener. A null argument leaves the list and adapter unchanged.
     */
    public void onTrackingStatusSuccess(ArrayList<AlertStatus> orderStatus) {
        if (orderStatus != null) {
            statusArrayList.clear();
            statusArrayList.addAll(orderStatus);
            statusListAdapter = new AlertStatusListAdapter(this, statusArrayList, statusSelected);
            recyclerViewStatusList.setAdapter(statusListAdapter);
            statusListAdapter.setStatusListListener(this);
        }
    }
    private void addDefaultOrg(boolean defaultSelect) {
    }
}
