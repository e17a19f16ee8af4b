/*
 * Shows company usage details in a vertical RecyclerView under a toolbar with a fixed title and an
 * up arrow that acts as Back. UsageDetailsAdapter receives this activity both as its context and
 * as the object that implements its callBack interface.
 */
package in.garrinix.track_and_trace.dashboard;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.UsageDetailsAdapter;

public class CompanyUsageActivity extends AppCompatActivity implements UsageDetailsAdapter.callBack {
    RecyclerView rvUsageDetails;
    UsageDetailsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_usage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("NORTHWIND CARRIERS");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initlizeViews();
    }

    private void initlizeViews() {
        rvUsageDetails = findViewById(R.id.rvUsageDetails);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CompanyUsageActivity.this);
        rvUsageDetails.setLayoutManager(linearLayoutManager);
        adapter = new UsageDetailsAdapter(CompanyUsageActivity.this,CompanyUsageActivity.this);
        rvUsageDetails.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        // Reports every menu item as handled, not only home.
        return true;
    }

    /**
     * Clicks delivered through the adapter callback are ignored, so no further screen opens.
     */
    @Override
    public void onItemClick(int position) {

    }
}
