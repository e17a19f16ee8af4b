/*
 * Displays the usage details list in a RecyclerView and opens CompanyUsageActivity when a row is
 * tapped. The activity passes itself to UsageDetailsAdapter as the click callback, so the adapter
 * reports taps through onItemClick.
 */
package in.garrinix.track_and_trace.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.UsageDetailsAdapter;

public class UsageActivity extends AppCompatActivity implements UsageDetailsAdapter.callBack {
    RecyclerView rvUsageDetails;
    UsageDetailsAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Usage Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       initlizeViews();
    }

    private void initlizeViews() {
        rvUsageDetails = (RecyclerView)findViewById(R.id.rvUsageDetails);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvUsageDetails.setLayoutManager(linearLayoutManager);
        // The adapter is given only the context and the callback; no list is passed from here.
        adapter = new UsageDetailsAdapter(this, this);
        rvUsageDetails.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // The toolbar's up arrow acts as back, and every item returns true.
                super.onBackPressed();
                break;


        }

        return true;
    }

    @Override
    public void onItemClick(int positionInList) {
        // The position is not used, so every row opens the same screen.
        Intent intent = new Intent(this,CompanyUsageActivity.class);
        startActivity(intent);

    }
}
