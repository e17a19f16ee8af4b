/*
 * Shows phone-tracking statistics for one organization that arrives as the "organization" intent
 * extra. During setup it sends three DashBoardHelper requests (date filters, organization stats
 * and trip ages), and the results come back through the onDashBoardInterface callbacks, which fill
 * the views and fields. The fields fromDateStattistics and toDateStattistics hold the current
 * statistics range, which can come from the organization, the stats response or a pick in the
 * bottom-sheet dialog. setDefaultStatsDate turns that range into a label by matching it against
 * dateFilterArrayList. Tapping a day row opens PhoneTrackingEndingActivity, gated by the counts
 * that the trip-ages callback stores.
 */
package in.garrinix.track_and_trace.trips;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.PhoneTrackingEndingActivity;
import in.garrinix.track_and_trace.dashboard.adapter.DateSelectionAdapterPhoneTracking;
import in.garrinix.track_and_trace.dashboard.adapter.PingsCreditAdapter;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.model.CreditList;
import in.garrinix.track_and_trace.dashboard.model.DateFilter;
import in.garrinix.track_and_trace.trips.model.Organizaation;
import in.garrinix.track_and_trace.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the DashBoardHelper result listener, and as the
 * date-selection callback of the bottom-sheet adapter.
 */
public class PhoneTrackingActivity extends AppCompatActivity implements View.OnClickListener, DashBoardHelper.onDashBoardInterface, DateSelectionAdapterPhoneTracking.OrgStatsDateSelectionCallBack{

    /**
     * Expected in the launching intent under the key "organization"; the three request methods and
     * the toolbar title read it without a null check.
     */
    Organizaation organizaation;
    private  BottomSheetDialog dialog;
    /**
     * Filled from the date-filter response and handed as-is to the dialog adapter, so a position
     * reported by onOrgStatsDateSelected indexes straight into this list.
     */
    ArrayList<DateFilter> dateFilterArrayList = new ArrayList<>();
    RecyclerView recyclerViewDatesOrgStats,recycleViewPingsCredit;
    /**
     * The current statistics range; an empty string means no range is known yet, and
     * setDefaultStatsDate is only worth calling once both are non-empty.
     */
    String fromDateStattistics = "",toDateStattistics = "";
    TextView tv_pingsCredit,tv_pingsUsed,tv_credits,tv_orgStatsSelectedDate;
    LinearLayout linear_pingsCreditWidget,llToday,llSeconday,llThirdDay,llFourthDay,llSeventhDay;
    CardView cv_pingsUsedWidget,cv_orgStatsDatesFilter;
    Toolbar toolbar;
    PingsCreditAdapter pingsCreditAdapter;

    TextView tv_trackingEndToday,tv_trackingEndTomorrow,tv_trackingEndDayAfterTomorrow,tv_trackingEndAfter3 ,tv_trackingEndAfter7;
    TextView tv_phone_tracking_end,tv_phone_tracking;
    /**
     * Counts of trips per ending bucket from the trip-ages response; a row tap opens the detail
     * screen only when its count is above zero.
     */
    int today=0,tomorrow=0,dayAftertomorrow=0,After3=0,After7=0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_tracking);
        intilizaViews();

    }

    /**
     * Binds views, sets the initial tab state, reads the organization extra, fires the three
     * requests and seeds the range from the organization.
     */
    private void intilizaViews() {

        toolbar=  findViewById(R.id.toolbar_phoneTracking);
        setSupportActionBar(toolbar);
        cv_orgStatsDatesFilter =  findViewById(R.id.cv_orgStatsDatesFilter);
        cv_orgStatsDatesFilter.setOnClickListener(this);
        tv_pingsCredit =  findViewById(R.id.tv_pingsCredit);
        tv_pingsUsed =  findViewById(R.id.tv_pingsUsed);
        recycleViewPingsCredit = findViewById(R.id.recycleViewPingsCredit);
        cv_pingsUsedWidget =  findViewById(R.id.cv_pingsUsedWidget);
        linear_pingsCreditWidget =  findViewById(R.id.linear_pingsCreditWidget);
        tv_credits =  findViewById(R.id.tv_credits);
        // Starts with the "pings used" tab highlighted and its widget shown, which matches the
        // state the tv_pingsUsed click branch produces.
        tv_pingsUsed.setTextColor(getResources().getColor(R.color.colorWhite));
        tv_pingsUsed.setBackgroundColor(getResources().getColor(R.color.colorRed));
        cv_pingsUsedWidget.setVisibility(View.VISIBLE);
        linear_pingsCreditWidget.setVisibility(View.GONE);

        tv_trackingEndToday=findViewById(R.id.tv_trackingEndToday);
        tv_trackingEndTomorrow=findViewById(R.id.tv_trackingEndTomorrow);
        tv_trackingEndDayAfterTomorrow=findViewById(R.id.tv_trackingEndDayAfterTomorrow);
        tv_trackingEndAfter3=findViewById(R.id.tv_trackingEndAfter3);
        tv_trackingEndAfter7=findViewById(R.id.tv_trackingEndAfter7);


        tv_phone_tracking_end=findViewById(R.id.tv_phone_tracking_end);
        tv_phone_tracking=findViewById(R.id.tv_phone_tracking);

        tv_phone_tracking_end.setVisibility(View.GONE);
        tv_phone_tracking.setVisibility(View.GONE);


        tv_pingsUsed.setOnClickListener(this);
        tv_pingsCredit.setOnClickListener(this);
        llToday=findViewById(R.id.llToday);
        llToday.setOnClickListener(this);
        llSeconday=findViewById(R.id.llTomorrow);
        llSeconday.setOnClickListener(this);
        llThirdDay=findViewById(R.id.llThirdDay);
        llThirdDay.setOnClickListener(this);
        llFourthDay=findViewById(R.id.llFourDays);
        llFourthDay.setOnClickListener(this);
        llSeventhDay=findViewById(R.id.llSevenDays);
        llSeventhDay.setOnClickListener(this);



        // The credit list scrolls vertically; its adapter is only attached once a stats response
        // carries a non-empty creditList.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        recycleViewPingsCredit.setLayoutManager(linearLayoutManager);

        if (getSupportActionBar()!= null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        tv_orgStatsSelectedDate =  findViewById(R.id.tv_orgStatsSelectedDate);
        Bundle bundle = getIntent().getExtras();

        // Without this extra organizaation stays null, and the helper calls just below dereference
        // it.
        if (bundle!=null && bundle.containsKey("organization")){
            organizaation = (Organizaation) bundle.getSerializable("organization");
        }

        // Each call builds its own DashBoardHelper; the results reach this activity only through
        // the callback methods further down.
        getDateFilter();
        getOrganizationStatistics();
        getAgesOfTrips();

        getSupportActionBar().setTitle(organizaation.getOrganizationName());



        // Null start or end dates keep the empty default, so setDefaultStatsDate is skipped unless
        // both are present.
        if (organizaation.getStartDate()!=null){
            fromDateStattistics = organizaation.getStartDate();
        }
        if (organizaation.getEndDate()!=null) {
            toDateStattistics = organizaation.getEndDate();
        }
        // If the date-filter list is still empty here, no match is found and the label stays
        // unchanged; onTripsDateFilterSuccess repeats the match once the list is filled.
        if (fromDateStattistics!=null && !fromDateStattistics.equalsIgnoreCase("") && toDateStattistics!=null && !toDateStattistics.equalsIgnoreCase("")){
            setDefaultStatsDate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar up arrow closes this screen; other items fall through to the default
        // handling.
        if (item.getItemId()==android.R.id.home){
            finish();
        }


        return super.onOptionsItemSelected(item);

    }

    /**
     * Walks the filter list in order and stops at the first entry whose from and to dates equal
     * the current range, ignoring case; both dates go through DateTimeUtils.parseDate and are
     * formatted as "MMM dd,yyyy" joined by " - ". With no match the label keeps its previous text.
     */
    private void setDefaultStatsDate() {

        String dateFilterString = "";
        for (int  i= 0 ; i< dateFilterArrayList.size();i++){

            DateFilter dateFilter = dateFilterArrayList.get(i);
            if (dateFilter.getFromDate()!=null && dateFilter.getToDate()!=null && dateFilter.getFromDate().equalsIgnoreCase(fromDateStattistics) && dateFilter.getToDate().equalsIgnoreCase(toDateStattistics)){
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy");
                dateFilterString = dateFormat.format(DateTimeUtils.parseDate(dateFilter.getFromDate()))+" - "+dateFormat.format(DateTimeUtils.parseDate(dateFilter.getToDate()));
                break;
            }
        }

        if (!dateFilterString.equalsIgnoreCase("")){
            tv_orgStatsSelectedDate.setText(dateFilterString);

        }
    }

    @Override
    public void onClick(View view) {
        // The two tab ids swap the highlight and show one widget while hiding the other; the five
        // day-row ids each launch the detail screen for one bucket.
        switch (view.getId()){

            case R.id.cv_orgStatsDatesFilter:
                openOrgStatsDateDialog();

                break;
            case R.id.tv_pingsCredit:
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_pingsCredit.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.black));
                tv_pingsUsed.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.GONE);
                linear_pingsCreditWidget.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_pingsUsed:
                tv_pingsUsed.setTextColor(getResources().getColor(R.color.colorWhite));
                tv_pingsUsed.setBackgroundColor(getResources().getColor(R.color.colorRed));
                tv_pingsCredit.setTextColor(getResources().getColor(R.color.black));
                tv_pingsCredit.setBackgroundResource(R.drawable.red_border_background);
                cv_pingsUsedWidget.setVisibility(View.VISIBLE);
                linear_pingsCreditWidget.setVisibility(View.GONE);
                break;
            // For example, when today is 3, the extras are type "today", title "Today" and count
            // "3", taken from the label that onTripsAgesSuccess wrote; "cid" is added only when
            // the organization id is non-null.
            case R.id.llToday:
                if (today > 0) {
                    Intent intent = new Intent(this, PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "today");
                    intent.putExtra("title", "Today");
                    if (organizaation!=null && organizaation.getOrganizationId()!=null)
                    {
                        intent.putExtra("cid",organizaation.getOrganizationId());
                    }

                    intent.putExtra("count",tv_trackingEndToday.getText().toString());

                    startActivity(intent);
                }
                break;
            // Same pattern as the today row, with the tomorrow count and its own type key.
            case R.id.llTomorrow:
                if (tomorrow > 0) {
                    Intent intent = new Intent(this, PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "tomorrow");
                    intent.putExtra("title", "Tomorrow");

                    intent.putExtra("count",tv_trackingEndTomorrow.getText().toString());
                    if (organizaation!=null && organizaation.getOrganizationId()!=null)
                    {
                        intent.putExtra("cid",organizaation.getOrganizationId());
                    }
                    startActivity(intent);

                }
                break;
            // The type strings sent here match the JSON keys read in onTripsAgesSuccess, for
            // example "dayAfterTomorrow".
            case R.id.llThirdDay:

                if (dayAftertomorrow > 0) {
                    Intent intent = new Intent(this, PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "dayAfterTomorrow");
                    intent.putExtra("title", "DayAfter Tomorrow");

                    intent.putExtra("count",tv_trackingEndDayAfterTomorrow.getText().toString());
                    if (organizaation!=null && organizaation.getOrganizationId()!=null)
                    {
                        intent.putExtra("cid",organizaation.getOrganizationId());
                    }

                    startActivity(intent);
                }
                break;
            // The fourth row uses the afterThreeDays bucket; the layout id and field names differ
            // from the type string.
            case R.id.llFourDays:

                if (After3 > 0) {
                    Intent intent = new Intent(this, PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "afterThreeDays");
                    intent.putExtra("title", "After Three Days");

                    intent.putExtra("count",tv_trackingEndAfter3.getText().toString());
                    if (organizaation!=null && organizaation.getOrganizationId()!=null)
                    {
                        intent.putExtra("cid",organizaation.getOrganizationId());
                    }
                    startActivity(intent);

                }
                break;
            // The fifth row uses the afterSevenDays bucket, and its count text comes from
            // tv_trackingEndAfter7.
            case R.id.llSevenDays:

                if (After7 > 0) {
                    Intent intent = new Intent(this, PhoneTrackingEndingActivity.class);
                    intent.putExtra("type", "afterSevenDays");
                    intent.putExtra("title", "After Seven Days");
                    intent.putExtra("count",tv_trackingEndAfter7.getText().toString());

                    if (organizaation!=null && organizaation.getOrganizationId()!=null)
                    {
                        intent.putExtra("cid",organizaation.getOrganizationId());
                    }
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * The helper gets this activity as both its first and second argument and null as its third;
     * the response arrives in onTripsDateFilterSuccess or onTripsDateFilterFailed.
     */
    private void getDateFilter() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(this,this,null);
        dashBoardHelper.getDashBoardDateFilter(organizaation.get_id());


    }

    /**
     * Asks for statistics with no explicit range; the reply sets the range, credits label and
     * credit list in onTripsOrgStatsSuccess.
     */
    private void getOrganizationStatistics() {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(this,this,null);
        dashBoardHelper.getDashBoardOrgStatistics(organizaation.get_id());

    }

    /**
     * The reply is handled by onTripsAgesSuccess or onTripsAgesFailed.
     */
    private void getAgesOfTrips()
    {
        DashBoardHelper dashBoardHelper = new DashBoardHelper(this,this,null);
        dashBoardHelper.getDashBoardTripAges(organizaation.get_id());

    }

    @Override
    public void onTripsStatisticsSuccess(JSONArray responce) {

    }

    @Override
    public void onTripsStatisticsFailed(int errorCode, String error) {

    }

    /**
     * A null or empty response keeps the previous list. Otherwise the list is cleared and each
     * element is mapped to a DateFilter with Gson. If a JSONException occurs partway, the list
     * keeps the entries parsed before it. On success setDefaultStatsDate runs twice, once inside
     * the try and once after it.
     */
    @Override
    public void onTripsDateFilterSuccess(JSONArray responce) {

        if (responce!=null && responce.length() > 0){
            Gson gson = new Gson();

            this.dateFilterArrayList.clear();
            try {
                for (int i = 0;i<responce.length();i++){
                    DateFilter dateFilter = gson.fromJson(responce.getJSONObject(i).toString(),DateFilter.class);
                    dateFilterArrayList.add(dateFilter);
                }
                setDefaultStatsDate();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        setDefaultStatsDate();
    }

    @Override
    public void onTripsDateFilterFailed(int errorCode, String error) {

    }

    /**
     * Inflates a fresh sheet on each open and lays the dates out in a two-column grid. The dialog
     * is kept in a field so that getOrgStatsWithDates can dismiss it after a pick.
     */
    private void openOrgStatsDateDialog() {


        @SuppressLint("InflateParams") View view = this.getLayoutInflater().inflate(R.layout.bottomsheet_dates,null) ;
        recyclerViewDatesOrgStats = view.findViewById(R.id.recyclerViewDates);


        GridLayoutManager linearLayoutManager = new GridLayoutManager(this,2,RecyclerView.VERTICAL,false);
        recyclerViewDatesOrgStats.setLayoutManager(linearLayoutManager);
        recyclerViewDatesOrgStats.setHasFixedSize(true);
        setOrgStatsDateAdapter();
        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * The adapter gets the current range along with the list, and the selection callback is
     * registered after the adapter is attached.
     */
    private void setOrgStatsDateAdapter() {

        DateSelectionAdapterPhoneTracking dateSelectionAdapter = new DateSelectionAdapterPhoneTracking(this,
                this.dateFilterArrayList,fromDateStattistics,toDateStattistics);
        this.recyclerViewDatesOrgStats.setAdapter(dateSelectionAdapter);
        dateSelectionAdapter.setDateSelectionCallBack(this);


    }

    @Override
    public void onBrnachPingsCountSuccess(int countPings) {

    }

    @Override
    public void onBrnachPingsCountFailed(int errorCode, String error) {

    }

    /**
     * All five counts are reset before reading, so a key missing from the response shows as 0
     * instead of a stale value. For example, {"today":2,"afterSevenDays":5} gives 2, 0, 0, 0, 5.
     * If getInt throws, the counts read before the exception keep their new values and no label is
     * updated, because the setText calls come after all the reads.
     */
    @Override
    public void onTripsAgesSuccess(JSONObject response) {

        if (response!=null) {
            today=0;
            tomorrow=0;
            dayAftertomorrow=0;
            After3=0;
            After7=0;

            try {

                if (response.has("today")) {
                    today = response.getInt("today");
                }

                if (response.has("tomorrow")) {
                    tomorrow = response.getInt("tomorrow");
                }
                if (response.has("dayAfterTomorrow")) {
                    dayAftertomorrow =  response.getInt("dayAfterTomorrow");
                }

                if (response.has("afterThreeDays")) {
                    After3 =  response.getInt("afterThreeDays");
                }
                if (response.has("afterSevenDays")) {
                    After7 =  response.getInt("afterSevenDays");
                }

                tv_trackingEndToday.setText(String.valueOf(today));
                tv_trackingEndTomorrow.setText(String.valueOf(tomorrow));
                tv_trackingEndDayAfterTomorrow.setText(String.valueOf(dayAftertomorrow));
                tv_trackingEndAfter3.setText(String.valueOf(After3));
                tv_trackingEndAfter7.setText(String.valueOf(After7));

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the labels are set to 0 here; the int fields that gate the row taps keep whatever they
     * last held.
     */
    @Override
    public void onTripsAgesFailed(int errorCode, String error) {

        tv_trackingEndToday.setText(String.valueOf(0));
        tv_trackingEndTomorrow.setText(String.valueOf(0));
        tv_trackingEndDayAfterTomorrow.setText(String.valueOf(0));
        tv_trackingEndAfter3.setText(String.valueOf(0));
        tv_trackingEndAfter7.setText(String.valueOf(0));

    }

    /**
     * Only the first array element is read. Missing credits or pings default to 0, and the label
     * shows pings before credits, so pings 40 and credits 100 display as "40 / 100". startDate and
     * endDate, when present, replace the current range, including one picked in the dialog.
     */
    @Override
    public void onTripsOrgStatsSuccess(JSONArray responce) {

        if (responce!=null && responce.length() > 0){

            try {
                JSONObject jsonObject = responce.getJSONObject(0);

                int credits = 0, pings = 0;
                if (jsonObject.has("credits")){
                    credits = jsonObject.getInt("credits");
                }

                if (jsonObject.has("pings")){
                    pings = jsonObject.getInt("pings");
                }
                if (jsonObject.has("startDate")){
                    fromDateStattistics = jsonObject.getString("startDate");
                }
                if (jsonObject.has("endDate")){
                    toDateStattistics = jsonObject.getString("endDate");
                }

                if (!fromDateStattistics.equalsIgnoreCase("") && !toDateStattistics.equalsIgnoreCase("") ){
                    setDefaultStatsDate();
                }

                tv_credits.setText(pings+" / "+credits);

                // An absent or empty creditList leaves any previously attached adapter in place.
                if (jsonObject.has("creditList")){
                    JSONArray creditaArray = jsonObject.getJSONArray("creditList");
                    if (creditaArray.length() > 0){
                        Gson gson = new Gson();

                        ArrayList<CreditList> creditListArrayList = new ArrayList<>();
                        for (int i = 0 ;i< creditaArray.length();i++){
                            JSONObject jsonObject1 = creditaArray.getJSONObject(i);
                            CreditList creditList = gson.fromJson(jsonObject1.toString(),CreditList.class);
                            creditListArrayList.add(creditList);
                        }
                        // Header row shown at the top of the credit list
                        CreditList creditList1 = new CreditList();
                        creditList1.setCredits("Pings");
                        creditList1.setCreated("Credit Date");
                        creditListArrayList.add(0,creditList1);
                        pingsCreditAdapter = new PingsCreditAdapter(this,creditListArrayList );
                        recycleViewPingsCredit.setAdapter(pingsCreditAdapter);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }





        }

    }

    @Override
    public void onTripsOrgStatsFailed(int errorCode, String error) {

    }

    @Override
    public void onIdealGpsSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onIdealGpsFailure(int errorCode, String error) {

    }

    @Override
    public void onVehicleStatusSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDistCountSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDistCountFailure(int errorCode, String error) {

    }

    @Override
    public void onETACountSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onETACountFailure(int errorCode, String error) {

    }

    @Override
    public void onTransitTimeSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onTransitTimeFailure(int errorCode, String error) {

    }

    @Override
    public void onDistMisMatchTimeSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onDistMisMatchTimeFailure(int errorCode, String error) {

    }

    @Override
    public void onVehicleMetricsSuccess(JSONObject jsonObject) {

    }

    @Override
    public void onVehicleMetricsFailure(int errorCode, String error) {

    }

    @Override
    public void onVehicleStatusFailure(int errorCode, String error) {

    }

    @Override
    public void onAlertsSuccess(JSONObject response) {

    }

    @Override
    public void onAlertsFailure(int errorCode, String error) {

    }

    /**
     * Positions at or beyond the list size are ignored, so a stale position after the list was
     * refilled cannot index past its end.
     */
    @Override
    public void onOrgStatsDateSelected(int position) {
        if (dateFilterArrayList!=null && dateFilterArrayList.size() > position){
            getOrgStatsWithDates(this.dateFilterArrayList.get(position));
        }
    }

    /**
     * A null from or to date keeps the previous bound, so the request and the label use the mixed
     * range. The label is updated right away, before the response arrives, and the dialog is
     * dismissed even when selectedFilter is null. The response goes to onTripsOrgStatsSuccess,
     * which can overwrite the range again from its startDate and endDate.
     */
    private void getOrgStatsWithDates(DateFilter selectedFilter){
        if (selectedFilter!=null){
            if (selectedFilter.getFromDate()!=null){
                fromDateStattistics = selectedFilter.getFromDate();
            }
            if (selectedFilter.getToDate()!=null){
                toDateStattistics = selectedFilter.getToDate();
            }
            DashBoardHelper dashBoardHelper = new DashBoardHelper(this,this,null);
            dashBoardHelper.getDashBoardOrgStatisticsWithDates(organizaation.get_id(), fromDateStattistics, toDateStattistics);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy");
            @SuppressLint({"DefaultLocale", "SetTextI18n"}) String filterString = dateFormat.format(DateTimeUtils.parseDate(fromDateStattistics)) + " - " + dateFormat.format(DateTimeUtils.parseDate(toDateStattistics));
            tv_orgStatsSelectedDate.setText(filterString);
        }
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

}
