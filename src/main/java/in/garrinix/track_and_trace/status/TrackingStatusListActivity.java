/*
 * Shows the tracking statuses loaded by TrackingStatusHelper as a checkbox list, lets the user
 * tick several, and hands the ticked ones back to the calling screen. The flow runs onCreate, then
 * initializeWidgets, which loads the caller's earlier choices from the "status" extra into
 * statusSelected, attaches an adapter and asks the helper for data. onTrackingStatusSuccess fills
 * statusArrayList and swaps in a fresh adapter. Each checkbox toggle comes back through
 * onStatusSelect and edits statusSelected, which both the adapter and this activity hold. Leaving
 * the screen by back or the toolbar up arrow returns statusSelected under the same "status" key.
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
import in.garrinix.track_and_trace.status.adapter.TrackingStatusListAdapter;
import in.garrinix.track_and_trace.status.helper.TrackingStatusHelper;
import in.garrinix.track_and_trace.status.model.TrackingStatus;

import java.util.ArrayList;

public class TrackingStatusListActivity extends AppCompatActivity implements TrackingStatusListAdapter.StatusListListener, TrackingStatusHelper.TrackingStatusCallBack {
    RecyclerView recyclerViewStatusList;
    TrackingStatusListAdapter statusListAdapter;
    ArrayList<TrackingStatus> statusArrayList;
    /**
     * Built at field initialisation so it exists before getBundleData fills it, and shared by
     * reference with each adapter this activity creates.
     */
    ArrayList<TrackingStatus> statusSelected = new ArrayList<>();
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statuslist_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar=findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_status);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerViewStatusList = (RecyclerView) findViewById(R.id.recyclerViewStatusList);
        statusArrayList = new ArrayList<>();
        // Runs before the adapter is built, so the first adapter is handed a statusSelected list
        // that already holds the caller's choices.
        getBundleData();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(TrackingStatusListActivity.this, RecyclerView.VERTICAL, false);
        recyclerViewStatusList.setLayoutManager(layoutManager);
        statusListAdapter = new TrackingStatusListAdapter(this, statusArrayList, statusSelected);
        recyclerViewStatusList.setAdapter(statusListAdapter);
        statusListAdapter.setStatusListListener(this);
        // The list is still empty here; rows appear only once the helper reports back through
        // onTrackingStatusSuccess.
        getData();
    }

    private void getData() {
        TrackingStatusHelper trackingStatusHelper = new TrackingStatusHelper(this, this);
        trackingStatusHelper.getData();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle, a missing key or a null list leaves statusSelected empty, so every row
        // starts unticked.
        if (bundle != null && bundle.containsKey("status")) {
            ArrayList<TrackingStatus> data = bundle.getParcelableArrayList("status");
            if (data != null) {
                if (statusSelected != null) {
                    statusSelected.clear();
                    statusSelected.addAll(data);
                }
            }
        }
    }

    @Override
    public void onStatusSelect(int pos, boolean select) {
        // Drops positions outside the current list, for example a callback that arrives after the
        // list has been replaced by a shorter one.
        if (pos > -1 && statusArrayList.size() > pos) {
            TrackingStatus status = statusArrayList.get(pos);
            checkandUpdateSelectedList(status, select);
        }
    }

    /**
     * Matches on getValue() with case-sensitive equals, while the adapter ticks rows by getKey()
     * ignoring case. Example: statusSelected holds value "A"; unticking "A" removes it, and
     * ticking "A" again adds it once, with no duplicate. A status whose value is null never
     * matches, so ticking it always appends it. If several entries match, the last one found is
     * the one removed.
     */
    private void checkandUpdateSelectedList(TrackingStatus status, boolean select) {
        if (status != null && statusSelected != null) {
            if (statusSelected.size() > 0) {
                int selectedIndex = -1;
                for (int i = 0; i < statusSelected.size(); i++) {
                    TrackingStatus temp = statusSelected.get(i);
                    if (status.getValue() != null && temp.getValue() != null) {
                        if (status.getValue().equals(temp.getValue())) {
                            selectedIndex = i;
                        }
                    }
                }
                if (selectedIndex >= 0) {
                    if (!select) {
                        statusSelected.remove(selectedIndex);
                    }
                } else if (selectedIndex == -1) {
                    if (select) {
                        statusSelected.add(status);
                    }
                }
            } else {
                if (select) {
                    statusSelected.add(status);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed so the selection is returned on that
        // path too.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The caller reads the selection under the same "status" key it used to pass the earlier
        // choices in.
        bundle.putParcelableArrayList("status", statusSelected);
        intent.putExtras(bundle);
        setResult(1200, intent);
        super.onBackPressed();
    }

    @Override
    public void onTrackingStatusSuccess(ArrayList<TrackingStatus> data) {
        // A null result leaves the current list and adapter as they are.
        if (data != null) {
            statusArrayList.clear();
            statusArrayList.addAll(data);
            statusListAdapter = new TrackingStatusListAdapter(this, statusArrayList,statusSelected);
            // A new adapter starts with no listener, so it has to be attached again, or ticks
            // would no longer reach onStatusSelect.
            recyclerViewStatusList.setAdapter(statusListAdapter);
            statusListAdapter.setStatusListListener(this);
        }
    }

    private void addDefaultOrg(boolean defaultSelect) {

    }

    @Override
    public void onTrackingStatusFailed(int result, String message) {

    }
}
