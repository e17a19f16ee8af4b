/*
 * Single-choice status filter with three fixed options: All, In Progress and Completed. All is
 * chosen unless the caller passes a Status under "status". A tap makes that row the selection and
 * rebuilds the adapter so it redraws with the new choice. Back or the up arrow returns the
 * selected Status under "status" with result code 1100.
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
import in.garrinix.track_and_trace.status.adapter.StatusListAdapter;
import in.garrinix.track_and_trace.status.model.Status;

import java.util.ArrayList;

public class StatusListActivity extends AppCompatActivity implements StatusListAdapter.StatusListListener {

    Toolbar toolbar;
    RecyclerView recyclerViewStatusList;
    ArrayList<Status> statusArrayList;
    StatusListAdapter statusListAdapter;
    /**
     * Holds one Status, not a list. It is set to All by addDefaultOrg and may then be replaced by
     * the caller's value or by a tap.
     */
    Status statusSelected;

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
        // Must run before getBundleData so that a passed-in Status overrides the default All.
        addDefaultOrg(true);
        getBundleData();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerViewStatusList.setLayoutManager(layoutManager);
        statusListAdapter = new StatusListAdapter(this, statusArrayList, statusSelected);
        recyclerViewStatusList.setAdapter(statusListAdapter);
        statusListAdapter.setStatusListListener(this);
        statusListAdapter.notifyDataSetChanged();
    }
    private void getBundleData(){
        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {
            if (bundle.containsKey("status")) {
                Status status = bundle.getParcelable("status");
                if (status != null) {
                    // The caller's object replaces the default directly; it is not looked up among
                    // the three list entries.
                    statusSelected = status;
                }
            }
        }
    }

    private void addDefaultOrg(boolean defaultSelect) {
        Status statusAll = new Status();
        statusAll.setName("All");
        // All has an empty key, while the other two use their names as keys.
        statusAll.setKey("");

        Status statusInProgress = new Status();
        statusInProgress.setName("In Progress");
        statusInProgress.setKey("In Progress");

        Status statusCompleted = new Status();
        statusCompleted.setName("Completed");
        statusCompleted.setKey("Completed");

        statusArrayList.add(statusAll);
        statusArrayList.add(statusInProgress);
        statusArrayList.add(statusCompleted);
        if(defaultSelect){
            statusSelected = statusAll;
        }
    }

    /**
     * Builds a new adapter with the current selection instead of updating the existing one, then
     * registers this activity as listener again.
     */
    private void setAdapterWithPosition(){
        statusListAdapter = new StatusListAdapter(this, statusArrayList, statusSelected);
        recyclerViewStatusList.setAdapter(statusListAdapter);
        statusListAdapter.setStatusListListener(this);
        statusListAdapter.notifyDataSetChanged();
    }
    @Override
    public void onStatusSelect(int position) {
        // Ignores out-of-range positions. A valid tap replaces the single selection, so choosing
        // row 2 makes Completed the result.
        if (position > -1 && statusArrayList.size() > position) {
            statusSelected = statusArrayList.get(position);
            setAdapterWithPosition();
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
        // statusSelected is non-null here because addDefaultOrg(true) set it in onCreate.
        bundle.putParcelable("status", statusSelected);
        intent.putExtras(bundle);
        // The caller recognises this screen's result by code 1100.
        setResult(1100, intent);
        super.onBackPressed();
    }
}
