/*
 * Shows a statement screen with two lists: a vertical list backed by PingsCreditAdapter2 and a
 * horizontal list backed by PingsDetailsAdapter, each given only the context here. The toolbar has
 * an up arrow and an "Export" menu item; only the up arrow has an action.
 */
package in.garrinix.track_and_trace.dashboard;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.PingsCreditAdapter2;
import in.garrinix.track_and_trace.dashboard.adapter.PingsDetailsAdapter;

public class StatementActivty extends AppCompatActivity {
    private MenuItem addDriverMenu;
    RecyclerView rvPingsCredit,rvPingsDetails;
    PingsCreditAdapter2 adapter;
    PingsDetailsAdapter pingsDetailsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement_activty);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Your Statement");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView, because the recycler lookups need the inflated layout.
        intilizeView();
    }

    private void intilizeView() {
        rvPingsCredit = findViewById(R.id.rvPingsCredit);
        rvPingsDetails = findViewById(R.id.rvPingsDetails);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvPingsCredit.setLayoutManager(layoutManager);
        adapter = new PingsCreditAdapter2(this);
        rvPingsCredit.setAdapter(adapter);

        // Each RecyclerView needs its own layout manager, so a new horizontal one is created
        // instead of reusing the vertical one.
        layoutManager = new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false);
        rvPingsDetails.setLayoutManager(layoutManager);
        pingsDetailsAdapter = new PingsDetailsAdapter(this);
        rvPingsDetails.setAdapter(pingsDetailsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        addDriverMenu = menu.findItem(R.id.addDriver);
        // The shared add-driver menu is relabelled "Export"; selecting it reaches the handler
        // below, which does nothing for it.
        addDriverMenu.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }
        // Returns true for every item, so the Export item is also treated as handled.
        return true;
    }
}
