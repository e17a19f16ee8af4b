/*
 * Shows a multi-select list of eight driver trip statuses and returns the chosen ones to the
 * caller. Earlier choices arrive in the "driverStatus" extra and seed statusSelected before any
 * adapter is built. getData supplies the fixed options in workflow order and installs a fresh
 * adapter. The adapter reports taps by row position, and onStatusSelect adds or removes that row's
 * item in statusSelected by comparing values. Back or the up arrow returns the selection under
 * "status" with result code 1600.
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

public class DriverStatusListActivity extends AppCompatActivity implements AlertStatusListAdapter.StatusListListener {

    Toolbar toolbar;
    RecyclerView recyclerViewStatusList;
    ArrayList<AlertStatus> statusArrayList;
    AlertStatusListAdapter statusListAdapter;
    /**
     * Created at declaration so it is never null. This one list object is given to every adapter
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
        // Must run before the adapters are created so the preselected statuses are already in the
        // list they receive.
        getBundleData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewStatusList.setLayoutManager(layoutManager);
        // Built over a still-empty statusArrayList; getData replaces this adapter once the eight
        // options exist.
        statusListAdapter = new AlertStatusListAdapter(this, statusArrayList, statusSelected);
        recyclerViewStatusList.setAdapter(statusListAdapter);
        statusListAdapter.setStatusListListener(this);
        getData();
    }
    /**
     * Each status uses the same text for key and value. Value is what selection matching compares,
     * so these strings must match the values of items passed in through "driverStatus".
     */
    private void getData() {
        AlertStatus status1 = new AlertStatus();
        status1.setKey("Accepted");
        status1.setSelected(false);
        status1.setType("");
        status1.setValue("Accepted");

        AlertStatus status2 = new AlertStatus();
        status2.setKey("Loading");
        status2.setSelected(false);
        status2.setType("");
        status2.setValue("Loading");

        AlertStatus status3 = new AlertStatus();
        status3.setKey("Loading Completed");
        status3.setSelected(false);
        status3.setType("");
        status3.setValue("Loading Completed");

        AlertStatus status4 = new AlertStatus();
        status4.setKey("In transit");
        status4.setSelected(false);
        status4.setType("");
        status4.setValue("In transit");

        AlertStatus status5 = new AlertStatus();
        status5.setKey("Gate In At Delivery");
        status5.setSelected(false);
        status5.setType("");
        status5.setValue("Gate In At Delivery");

        AlertStatus status6 = new AlertStatus();
        status6.setKey("Gate Out At Pickup");
        status6.setSelected(false);
        status6.setType("");
        status6.setValue("Gate Out At Pickup");

        AlertStatus status7 = new AlertStatus();
        status7.setKey("Unloading Started");
        status7.setSelected(false);
        status7.setType("");
        status7.setValue("Unloading Started");

        AlertStatus status8 = new AlertStatus();
        status8.setKey("Unloading Completed");
        status8.setSelected(false);
        status8.setType("");
        status8.setValue("Unloading Completed");

        // Insertion order, not construction order, sets the row positions the adapter reports: 0
        // Accepted, 1 Loading, 2 Loading Completed, 3 Gate Out At Pickup, 4 In transit, 5 Gate In
        // At Delivery, 6 Unloading Started, 7 Unloading Completed.
        ArrayList<AlertStatus> orderStatusArrayList = new ArrayList<>();
        orderStatusArrayList.add(status1);
        orderStatusArrayList.add(status2);
        orderStatusArrayList.add(status3);
        // status6 goes in before status4, so Gate Out At Pickup is listed ahead of In transit.
        orderStatusArrayList.add(status6);
        orderStatusArrayList.add(status4);
        orderStatusArrayList.add(status5);
        orderStatusArrayList.add(status7);
        orderStatusArrayList.add(status8);

        onTrackingStatusSuccess(orderStatusArrayList);
    }
    private void getBundleData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {
            // A missing key or null list leaves statusSelected empty, so every row starts
            // unselected.
            if (bundle.containsKey("driverStatus")) {
                ArrayList<AlertStatus> preselected = bundle.getParcelableArrayList("driverStatus");
                if (preselected != null && statusSelected != null) {
                    statusSelected.clear();
                    statusSelected.addAll(preselected);
                }
            }
        }
    }
    @Override
    public void onStatusSelect(int position, boolean isSelected) {
        // Rejects positions outside the eight-item list, including -1.
        if (position > -1 && statusArrayList.size() > position) {
            checkandUpdateSelectedList(statusArrayList.get(position),isSelected);
        }
    }
    /**
     * Keeps one entry per value by searching statusSelected for the tapped item's value, recording
     * the last matching index. A match is removed only on deselect, and a miss is added only on
     * select; a repeated select or deselect changes nothing. Example: with [Loading, In transit]
     * selected, deselecting row 4 (In transit) finds index 1 and removes it, while selecting row 0
     * (Accepted) finds no match and appends it.
     */
    private void checkandUpdateSelectedList(AlertStatus alertStatus,boolean isSelected) {
        if(alertStatus!=null && statusSelected!=null) {
            int selectedPosition = -1;
            // With an empty selection there is nothing to match, so only a select has an effect.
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
        // The caller recognises this screen's result by code 1600. The list goes back under
        // "status", the same key the alert screen uses.
        setResult(1600, intent);
        super.onBackPressed();
    }

    /**
     * Swaps in the new options and rebuilds the adapter, registering this activity again as its
     * listener. A null argument changes nothing.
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
