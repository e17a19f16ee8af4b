/*
 * Lists transporters for picking, paged by scrolling and filtered by a search field, and can add a
 * new one through a bottom sheet. count and filterString are shared by every getData call, and
 * each load replaces the adapter's list with PrivateExchange.getTransporterArrayList(). A tap on a
 * row ends the screen with the chosen transporter, while a successful add reloads from the first
 * page.
 */
package in.garrinix.track_and_trace.transporter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.transporter.adapter.TransporterListAdapter;
import in.garrinix.track_and_trace.transporter.helper.TransporterListHelper;
import in.garrinix.track_and_trace.transporter.model.Transporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists transporters 20 at a time, searched by name, with a sheet to add one. The picked
 * transporter goes back under the "transporter" extra with result code 1.
 */
public class TransporterListActivity extends AppCompatActivity implements
        TransporterListAdapter.TransporterListener, TransporterListHelper.TransporterCallBack {

    /**
     * Backing list of the adapter, refilled from the shared transporter list after each successful
     * load.
     */
    ArrayList<Transporter> transporters = new ArrayList<>();
    TransporterListAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvNoData;
    /**
     * Kept in a field so the sheet's button lambdas, which are created before the dialog exists,
     * can dismiss it when clicked.
     */
    BottomSheetDialog dialog;
    /** Offset of the next page; back to 0 on refresh, on a new search and after an add. */
    int count = 0;
    String filterString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transporter_list_xml);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.transporters);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNoData = findViewById(R.id.tvNoData);
        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        RecyclerView recyclerView = findViewById(R.id.recycle_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransporterListAdapter(this, transporters);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // At the bottom with a full last page, another page may exist.
                if (dy > 0 && !recyclerView.canScrollVertically(1)
                        && transporters.size() > 0 && transporters.size() % 20 == 0) {
                    count = transporters.size();
                    getData();
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull-to-refresh starts again from offset 0 with the current search text.
            count = 0;
            getData();
        });
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text change resets to the first page and sends a request immediately.
                count = 0;
                filterString = s.toString().trim();
                getData();
            }
        });
        findViewById(R.id.fab_add).setOnClickListener(v -> addTransporter());
        // Initial load, with an empty filter and offset 0.
        getData();
    }

    private void getData() {
        // A new helper per request; both the filter and the offset go with the call.
        new TransporterListHelper(this, this).getData(filterString, count);
    }

    private void addTransporter() {
        // Inflated without a parent, since the BottomSheetDialog supplies the container in
        // setContentView.
        View view = LayoutInflater.from(this).inflate(R.layout.add_transporter_bottom_sheet, null);
        EditText et_name = view.findViewById(R.id.et_name);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        // dialog is assigned further down, before show, so it is already set by the time either
        // button can be clicked.
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        btnSubmit.setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            // A blank or whitespace-only name keeps the sheet open and marks the field with an
            // error.
            if (name.isEmpty()) {
                et_name.setError(getString(R.string.transporter_required));
                return;
            }
            try {
                // The sheet closes before the request, so a failed add has no open sheet to show
                // it in.
                dialog.dismiss();
                // The body is a JSON object holding only the trimmed name.
                new TransporterListHelper(this, this).addTransporter(new JSONObject().put("name", name));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onTransporterSelected(int position) {
        if (position > -1 && transporters.size() > position) {
            Intent intent = new Intent();
            // The cast selects the Parcelable overload of putExtra for the transporter.
            intent.putExtra("transporter", (android.os.Parcelable) transporters.get(position));
            // The caller receives result code 1 with the transporter under "transporter".
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onTransporterListSuccess() {
        swipeRefreshLayout.setRefreshing(false);
        transporters.clear();
        // The shared list's contents replace the rows, so the paging offset in count must match
        // what the helper put there.
        transporters.addAll(PrivateExchange.getTransporterArrayList());
        adapter.notifyDataSetChanged();
        tvNoData.setVisibility(transporters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTransporterFailed(int errorCode, String errorMessage) {
        swipeRefreshLayout.setRefreshing(false);
        // Rows already shown stay after a failure; the empty message appears only when there are
        // none.
        tvNoData.setVisibility(transporters.isEmpty() ? View.VISIBLE : View.GONE);
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTransporterAddedSuccess() {
        // After an add the list is fetched again from offset 0.
        count = 0;
        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
