/*
 * TimeLineActivity shows the trip log for the id passed in the launching intent, as entries
 * grouped by day in a RecyclerView. Setup attaches an empty adapter and calls getData, which asks
 * TimeLineHelper for up to limit entries and names this activity as the callback. On success the
 * activity copies the list shared through PrivateExchange. parseDateWise then rewrites each
 * entry's created text into one display format, groups the entries by its first ten characters and
 * attaches a new adapter. Scrolling to the bottom after a full page raises limit and fetches
 * again.
 */
package in.garrinix.track_and_trace.timeline;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.timeline.adapter.TimeLineAdapter;
import in.garrinix.track_and_trace.timeline.helper.TimeLineHelper;
import in.garrinix.track_and_trace.timeline.model.TimeLine;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TimeLineActivity extends AppCompatActivity implements TimeLineHelper.TimeLineCallBack {

    RecyclerView recyclerView_OrderHistory;
    ArrayList<TimeLine> timeLineArrayList;
    TimeLineAdapter orderHistoryParentAdapter;
    Toolbar toolbar;
    /**
     * Read from the intent extra "id" and sent with every history request.
     */
    String _id = "";
    /**
     * The map key is the first ten characters of an entry's reformatted created text.
     * stringArrayList holds one full created string per key, in order of first appearance, and the
     * adapter renders from both.
     */
    HashMap<String, ArrayList<TimeLine>> hashMap = new HashMap<>();
    ArrayList<String> stringArrayList = new ArrayList<>();

    TextView tv_info;
    /**
     * count and limit start at 0 and 20 and both advance by 20 each time another page is
     * requested. Each answer replaces the whole list, so the first limit entries are asked for.
     */
    int count = 0;
    int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.trip_log));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        timeLineArrayList = new ArrayList<>();
        tv_info = findViewById(R.id.tv_info);
        recyclerView_OrderHistory = (RecyclerView) findViewById(R.id.recyclerView_OrderHistory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(TimeLineActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView_OrderHistory.setLayoutManager(layoutManager);
        recyclerView_OrderHistory.setHasFixedSize(true);
        // Today is found by formatting the current time with the ISO-style pattern and parsing it
        // back through DateTimeUtils. Yesterday is the current time minus one calendar day. Both
        // go to the adapter as strings in the getDateTimeString format.
        Date current = DateTimeUtils.parseTimeStamp((DateFormat.format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date()).toString()));


        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);
        String currentDate = DateTimeUtils.getDateTimeString(current);
        String yesterdayDate = DateTimeUtils.getDateTimeString(yesterday.getTime());

        // Starts with empty lists so the view has an adapter before any data arrives.
        // parseDateWise later attaches a fresh one.
        orderHistoryParentAdapter = new TimeLineAdapter(this, stringArrayList, hashMap, currentDate, yesterdayDate);
        recyclerView_OrderHistory.setAdapter(orderHistoryParentAdapter);
        orderHistoryParentAdapter.notifyDataSetChanged();

        // The activity must be started with an extras bundle, because getExtras() is dereferenced
        // directly.
        _id = getIntent().getExtras().getString("id");
        getData();

        setRecycleViewScroll();
    }

    private void setRecycleViewScroll() {
        recyclerView_OrderHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Load the next page once the bottom is reached and the last page was full
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // Only a list whose size is a positive multiple of 20 counts as full. For
                        // example, 20 entries lead to a request with limit 40, while a reply of 35
                        // entries gives 35 % 20 = 15, so no further request is made.
                        if (timeLineArrayList != null && timeLineArrayList.size() > 0 && timeLineArrayList.size() % 20 == 0) {
                            count += 20;
                            limit += 20;
                            getData();
                        }
                    }

                }
            }
        });
    }

    /**
     * Each call builds a new TimeLineHelper and passes only _id and limit, so count does not reach
     * the request.
     */
    private void getData() {
        new TimeLineHelper(TimeLineActivity.this, this).fetchHistory(_id, limit);
    }

    /**
     * Reads the asset "timeline.json" into one buffer sized by available() and decodes it as
     * UTF-8. Returns null if opening or reading throws IOException.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("timeline.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onTimeLineSuccess() {
        // When the shared list is null, the existing entries and groups stay as they were. The
        // info text appears only if the local list is still empty.
        if (PrivateExchange.getTimeLineArrayList() != null) {
            // The list, the group map and the header list are replaced with the latest shared result.
            timeLineArrayList.clear();
            hashMap.clear();
            stringArrayList.clear();
            timeLineArrayList.addAll(PrivateExchange.getTimeLineArrayList());
            if (timeLineArrayList.size() > 0) {
                parseDateWise();
            }
        }
        if (timeLineArrayList.size() == 0) {
            tv_info.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimeLineFailure(int code, String message) {

    }

    /**
     * Changes each entry's created value in place, so the grouping key and the header strings both
     * use the reformatted text.
     */
    private void parseDateWise() {
        try {
            if (timeLineArrayList != null) {
                for (int i = 0; i < timeLineArrayList.size(); i++) {
                    String created = timeLineArrayList.get(i).getCreated();
                    // Text containing "T" is treated as an ISO-style timestamp. Any other text is
                    // treated as epoch milliseconds, formatted with the ISO pattern and parsed
                    // again before being put into display form.
                    if (created.contains("T")) {
                        Date date = DateTimeUtils.parseDate(created);
                        if (date != null) {
                            String dateStr = DateTimeUtils.getDateTimeString(date);
                            timeLineArrayList.get(i).setCreated(dateStr);
                        }
                    } else if (!created.contains("T")) {
                        try {
                            Date date = DateTimeUtils.parseTimeStamp((DateFormat.format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date(Long.parseLong(created))).toString()));
                            if (date != null) {
                                String dateStr = DateTimeUtils.getDateTimeString(date);
                                timeLineArrayList.get(i).setCreated(dateStr);
                            }
                        } catch (Exception e) {
                            timeLineArrayList.get(i).setCreated(created);
                        }
                        Log.d("Long date:", timeLineArrayList.get(i).getCreated());
                    }
                    // Entries with the same first ten characters share one list. A created string
                    // shorter than ten characters makes substring throw; the outer catch then ends
                    // the loop, and no new adapter is attached.
                    ArrayList<TimeLine> list = hashMap.get(timeLineArrayList.get(i).getCreated().substring(0, 10));
                    if (list == null) {
                        list = new ArrayList<>();
                        hashMap.put(timeLineArrayList.get(i).getCreated().substring(0, 10), list);
                        // Only the first entry of each group adds a header, so the header order
                        // follows the order of the server list.
                        stringArrayList.add(timeLineArrayList.get(i).getCreated());
                    }
                    list.add(timeLineArrayList.get(i));
                }
                Log.d("HashMap Size:", "" + hashMap.size());
                Log.d("string arraylist size:", "" + stringArrayList.size());
                // Today and yesterday are recomputed so that every refresh compares entries
                // against the current day.
                Date current = DateTimeUtils.parseTimeStamp((DateFormat.format("yyyy-MM-dd'T'HH:mm:ss'Z'", new Date()).toString()));

                Calendar yesterday = Calendar.getInstance();
                yesterday.setTime(new Date());
                yesterday.add(Calendar.DATE, -1);
                String currentDate = DateTimeUtils.getDateTimeString(current);
                String yesterdayDate = DateTimeUtils.getDateTimeString(yesterday.getTime());

                // The new adapter is built over the refilled lists and attached to the view. The
                // orderHistoryParentAdapter field still points to the adapter created during
                // setup.
                TimeLineAdapter orderHistoryParentAdapter = new TimeLineAdapter(this, stringArrayList, hashMap, currentDate, yesterdayDate);
                recyclerView_OrderHistory.setAdapter(orderHistoryParentAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
