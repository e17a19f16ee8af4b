/*
 * Shows the alerts filtered by tracking mode, alert kind and date range, all taken from the
 * intent. getData asks AlertsCountListHelper for them, and on success the rows are copied from
 * PrivateExchange's shared list into the adapter's list. Pull-to-refresh repeats the same request
 * with the same values. Export hands the same four values on to ExportListActivity.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.AlertsCountAdapter;
import in.garrinix.track_and_trace.dashboard.helper.AlertsCountListHelper;
import in.garrinix.track_and_trace.dashboard.model.AlertsCount;

import java.util.ArrayList;

/**
 * The alerts of one kind (extra mailType: Destination, Geofence, Phone-Off or Distance) raised on
 * trips of one tracking mode between from and to, as the dashboard's alerts card counted them.
 * Export opens the reports of the same alerts.
 */
public class AlertsCountListActivity extends AppCompatActivity implements AlertsCountListHelper.AlertsCountCallBack {

    RecyclerView recyclerViewList;
    AlertsCountAdapter alertsCountAdapter;
    ArrayList<AlertsCount> alertsCountArrayList;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;
    /**
     * All four default to empty strings, so a missing extra or a missing bundle still gives a
     * request and a title instead of null text.
     */
    String mode = "", mailType = "", from = "", to = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mode = bundle.getString("mode", "");
            mailType = bundle.getString("mailType", "");
            from = bundle.getString("from", "");
            to = bundle.getString("to", "");
        }
        toolbar = findViewById(R.id.toolbar);
        // For example, mailType Geofence gives the title "Geofence Alerts"; with no extra the
        // title is " Alerts".
        toolbar.setTitle(mailType + " Alerts");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = findViewById(R.id.recyclerViewVehicleList);
        recyclerViewList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        alertsCountArrayList = new ArrayList<>();
        // The adapter shares this list object and also receives mailType.
        alertsCountAdapter = new AlertsCountAdapter(this, alertsCountArrayList, mailType);
        recyclerViewList.setAdapter(alertsCountAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // There is no paging here: a refresh asks again for the whole filtered list with
                // unchanged values.
                getData();
            }
        });
        getData();
    }

    private void getData() {
        new AlertsCountListHelper(this, this).getData(mode, from, to, mailType);
    }

    @Override
    public void onAlertsListSucess() {
        swipeRefreshLayout.setRefreshing(false);
        // The list is cleared first, so a refresh replaces the rows instead of appending to them;
        // a null shared list leaves the screen empty.
        alertsCountArrayList.clear();
        if (PrivateExchange.getAlertsCountArrayList() != null) {
            alertsCountArrayList.addAll(PrivateExchange.getAlertsCountArrayList());
        }
        alertsCountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAlertsListFailure(int errorCode, String message) {
        // On failure only the spinner stops; the rows from the last success stay.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        menu.findItem(R.id.addDriver).setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.addDriver:
                Intent intent = new Intent(this, ExportListActivity.class);
                intent.putExtra("type", "");
                // mailType is sent as both key and exportFieldsType. mode, from and to pass
                // through unchanged, so the export covers the same alerts shown here.
                intent.putExtra("key", mailType);
                intent.putExtra("mode", mode);
                intent.putExtra("from", from);
                intent.putExtra("to", to);
                intent.putExtra("exportFieldsType", mailType);
                startActivity(intent);
                break;
        }
        return true;
    }
}
