/*
 * Shows branch-wise ping usage for one month in a searchable list that can be pulled to refresh.
 * The month is kept in from as year-month text, taken from the launch extras or set to the current
 * month, and is shown in a header that opens a month-year picker. A change of month, a change of
 * search text or a refresh calls getData, which passes from and the search text to a new
 * BranchwisePingsListHelper. The helper answers through the ETACountCallBack methods here, which
 * replace the rows shown.
 */
package in.garrinix.track_and_trace.dashboard;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.BranchPingsCountAdapter;
import in.garrinix.track_and_trace.dashboard.helper.BranchwisePingsListHelper;
import in.garrinix.track_and_trace.models.BranchPingsModel;
import in.garrinix.track_and_trace.utils.MonthYearPickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BranchWisePingsCountListActivity extends AppCompatActivity implements BranchwisePingsListHelper.ETACountCallBack, DatePickerDialog.OnDateSetListener {

    TextView tv_branchpingsTime;
    /**
     * Selected month as year-month text, e.g. Y-07; when it is empty or null, initializeWidgets
     * fills in the current month.
     */
    String from = "";
    Toolbar toolbar;
    EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewList;
    ArrayList<BranchPingsModel> aetaCountArrayList;
    BranchPingsCountAdapter activeVehicleAdapter;
    /**
     * Paging offset in steps of 20, reset to 0 on refresh and raised by the listener in
     * setRecycleViewScroll.
     */
    private int count = 0;
    String type;
    /**
     * Last search text typed, reused by refresh and month changes so the same filter stays
     * applied.
     */
    String searchString = "";
    String mode,to;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bracnh_pings_count_acitvity);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("mode")){
                mode = extras.getString("mode");
            }
            if(extras.containsKey("from")){
                from = extras.getString("from");
            }

        }

        // Falls back to the current month when none was supplied. Calendar.MONTH counts from 0, so
        // 1 is added and a single digit is padded: a MONTH of 2 becomes 3 and then 03, giving
        // year-03.
        if(this.from == null || (this.from != null && this.from.equalsIgnoreCase(""))){
            Calendar brdate = Calendar.getInstance();
            brdate.setTime(new Date());
            int brYear = brdate.get(Calendar.YEAR);
            int brMonth = (brdate.get(Calendar.MONTH) + 1);
            String brmonth = String.valueOf(brMonth);
            if(brmonth.length() == 1){
                brmonth = "0"+brmonth;
            }
            from = brYear + "-" + brmonth;
        }
        getSupportActionBar().setTitle("Branch wise Pings Usage");

        tv_branchpingsTime = (TextView) findViewById(R.id.tv_branchpingsTime);
        tv_branchpingsTime.setText(from);
        tv_branchpingsTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });

        etSearch = (EditText) findViewById(R.id.etSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerViewList = (RecyclerView) findViewById(R.id.recyclerViewVehicleList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BranchWisePingsCountListActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewList.setLayoutManager(linearLayoutManager);
        aetaCountArrayList = new ArrayList<>();
        // The adapter gets the list object that onETALISTSuccess later refills in place.
        activeVehicleAdapter = new BranchPingsCountAdapter(BranchWisePingsCountListActivity.this, aetaCountArrayList,type);
        recyclerViewList.setAdapter(activeVehicleAdapter);
        activeVehicleAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                count = 0;
                getData(searchString);
            }
        });
        getData(searchString);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new request with the whole current text; a null
                // sequence queries with an empty string but leaves searchString unchanged.
                if(s!= null){
                    searchString = s.toString();
                    getData(searchString);
                }else{
                    getData("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Shows the month-year picker with this activity as listener, then tries to preselect the
     * month held in from by splitting it on the dash: Y-07 gives year Y and month 7. Text that
     * does not split into two numbers is caught and only logged, and a part of zero or less skips
     * the preselection.
     */
    private void showTimeDialog() {
        MonthYearPickerDialog ppd = new MonthYearPickerDialog();
        ppd.setListener(this);
        ppd.show(getSupportFragmentManager(), "MonthYearPickerDialog");
        if(from.length() >0) {
            try {
                String[] firstdateArray = from.split("-");
                int year = Integer.parseInt(firstdateArray[0]);
                int month = Integer.parseInt(firstdateArray[1]);
                if(year > 0 && month > 0)
                    ppd.setYearMonth(year,month);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for more rows when a downward scroll reaches the bottom and the row count is a positive
     * multiple of 20: 40 rows add 20 to count and reload, while 37 rows leave remainder 17 and
     * make no request.
     */
    private void setRecycleViewScroll() {

        recyclerViewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) //check for scroll down
                {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if (aetaCountArrayList != null && aetaCountArrayList.size() > 0 && (aetaCountArrayList.size() % 20) == 0) {

                            count = count + 20;
                            getData(searchString);
                        }
                    }
                }
            }
        });


    }

    /**
     * A new helper is built for each request, with this activity as both context and callback;
     * only the month and the search text are sent.
     */
    private void getData(String text) {
        BranchwisePingsListHelper branchwisePingsListHelper = new BranchwisePingsListHelper(BranchWisePingsCountListActivity.this, BranchWisePingsCountListActivity.this);
        branchwisePingsListHelper.getData(from,text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.adddriver_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.addDriver);
        menuItem.setTitle("Export");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.addDriver:
                // Export receives the report type and the month currently selected.
                Intent intent = new Intent(BranchWisePingsCountListActivity.this, ExportListActivity.class);
                intent.putExtra("type", "BranchWisePingsList");
                intent.putExtra("from", from);
                intent.putExtra("exportFieldsType", "");

                startActivity(intent);
                return true;
            case android.R.id.home:
                // The up arrow acts like Back; every item, handled or not, reports true.
                super.onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    public void onETALISTSuccess(ArrayList<BranchPingsModel> aetaCountArrayList1) {
        // Stops the pull-to-refresh spinner if a swipe started this load.
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        // Clears and refills the existing list instead of assigning a new one, so the object given
        // to the adapter holds the new rows; each result replaces the earlier rows instead of
        // adding to them.
        aetaCountArrayList.clear();
        aetaCountArrayList.addAll(aetaCountArrayList1);
        activeVehicleAdapter.notifyDataSetChanged();
    }

    /**
     * On failure only the spinner is stopped, and rows from the previous load stay visible.
     */
    @Override
    public void onETAListFailure(int statuscode, String errorMessage) {
        if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Pads months below 10 with a zero, so year Y and month 7 give Y-07. It then updates the
        // header and reloads with the current search text, using the month exactly as the picker
        // delivers it.
        from = year + "-" + ((monthOfYear<10)?("0"+monthOfYear): ""+monthOfYear);
        tv_branchpingsTime.setText(from);
        getData(searchString);
    }
}
