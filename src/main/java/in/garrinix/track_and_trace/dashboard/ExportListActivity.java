/*
 * Shows a paged list of previously generated export reports for one dashboard category, lets the
 * user generate a new report, and downloads finished ones. Intent extras set type, key, from, to,
 * mode and an optional field-list kind. getData, export and downloadById each pick the matching
 * ExportListHelper, DashBoardHelper or FetchDocumentsHelper call, testing type first and key
 * second. The helpers answer through the callback interfaces this activity implements. List
 * results arrive in the static PrivateExchange export list and are copied into the adapter's rows,
 * a generated report triggers a reload from offset zero, and a downloaded Base64 document is
 * decoded and written to app-specific storage.
 */
package in.garrinix.track_and_trace.dashboard;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.dashboard.adapter.ExportFieldsAdapter;
import in.garrinix.track_and_trace.dashboard.adapter.ExportListAdapter;
import in.garrinix.track_and_trace.dashboard.helper.DashBoardHelper;
import in.garrinix.track_and_trace.dashboard.helper.ExportFieldsListHelper;
import in.garrinix.track_and_trace.dashboard.helper.ExportListHelper;
import in.garrinix.track_and_trace.dashboard.helper.FetchDocumentsHelper;
import in.garrinix.track_and_trace.dashboard.model.ExportField;
import in.garrinix.track_and_trace.dashboard.model.ExportPOJO;
import in.garrinix.track_and_trace.helpers.InputStreamVolleyRequest;
import in.garrinix.track_and_trace.utils.DownLoadFilesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements five callback interfaces, so every helper it creates reports back to this same
 * instance.
 */
public class ExportListActivity extends AppCompatActivity implements DashBoardHelper.exportListCallBack, ExportListAdapter.exportCallback,
        FetchDocumentsHelper.DownLoadDocCallback, ExportListHelper.ExportListCallBack ,ExportFieldsListHelper.ExportFieldsListCallback{
    private static final String TAG = "ExportListActivty";
    RecyclerView recyclerView;
    ExportListAdapter adapter;
    /**
     * Backing list shared with ExportListAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    ArrayList<ExportPOJO> exportPOJOArrayList = new ArrayList<>();
    SwipeRefreshLayout swipeRefreshLayout;
    ArrayList<Long> list = new ArrayList<Long>();
    /**
     * Request filters read from intent extras; they default to empty, so when an extra is missing
     * the equalsIgnoreCase dispatch simply matches nothing for it.
     */
    String type = "";
    String key = "";
    String from = "";
    String to = "";
    String mode = "";
    /**
     * Stays null unless the intent carries exportFieldsType; only then is the selectable field
     * list fetched.
     */
    String exportFieldsType = null;
    StorageUtils storageUtils;
    /**
     * Paging offset sent with every list request; reset to 0 on refresh and after a report is
     * generated, and advanced by 20 on scroll.
     */
    int count = 0;
    private String OrgId = "";
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Path of the last file created by getImageFile, read right afterwards by the byte-array
     * startFileDownload.
     */
    String currentDocPath = "";
    MenuItem generateReport;
    MenuItem refresh;
    /**
     * Select-all and clear-all state of the field sheet; kept on the activity, so reopening the
     * sheet rebuilds its adapter with the last choice.
     */
    boolean selectAll = false;
    boolean clearAll = false;
    /**
     * Filled by onExportFieldsListSuccess; while it is null or empty, the export menu skips the
     * field sheet.
     */
    ArrayList<ExportField>  exportFieldsList;
    long refid;

    /**
     * Id returned by DownloadManager for the current report download, compared in
     * broadcastReceiver so that other downloads are ignored.
     */
    long downLoadId = 0L;
    DownloadManager downloadManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_list_activty);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Export List");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageUtils = new StorageUtils(this);
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            if (bundle.containsKey("type")){
                type = bundle.getString("type","");
            }
            if (bundle.containsKey("exportFieldsType")){
                exportFieldsType = bundle.getString("exportFieldsType");
            }
            if (bundle.containsKey("mode")){
                mode = bundle.getString("mode","");
            }
            if (bundle.containsKey("key")){
                key = bundle.getString("key");
            }
            if (bundle.containsKey("from")){
                from = bundle.getString("from");
            }
            if (bundle.containsKey("to")){
                to = bundle.getString("to");
            }
        }
        // Until onExportFieldsListSuccess runs, exportFieldsList is null and the export action
        // goes straight to export with no skipped fields.
        if (exportFieldsType != null){
            ExportFieldsListHelper exportFieldsListHelper = new ExportFieldsListHelper(this,this);
            exportFieldsListHelper.getData(OrgId,exportFieldsType);
        }

        downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
        // Views are built before getData, so the adapter and swipe layout exist for the list
        // callbacks, which also null-check both.
        initlizeViews();
        getData();

    }


    /**
     * Picks the list request from type, then key, always passing count as the offset. withInTime
     * and withOutTime are mapped to fixed label strings, while BranchWisePingsList sends its own
     * type and an empty fourth argument.
     */
    private void getData(){
        if (type.equalsIgnoreCase("BranchWisePingsList")){
            ExportListHelper exportListHelper = new ExportListHelper(this, this);
            exportListHelper.getExportListForbranchWise(from, to, type, "", count);
        }

        if (type.equalsIgnoreCase("withInTime")){
            ExportListHelper exportListHelper = new ExportListHelper(this, this);
            exportListHelper.getExportListForDistCount(from, to, "Expected Time of ArrivalWithinTime", mode, count);
        }

        if (type.equalsIgnoreCase("withOutTime")){
            ExportListHelper exportListHelper = new ExportListHelper(this, this);
            exportListHelper.getExportListForDistCount(from, to, "Expected Time of ArrivalOutside", mode, count);
        }

        // The else belongs only to this transit test, so the key-based requests below also run for
        // withInTime, withOutTime and BranchWisePingsList whenever key matches.
        if (type.equalsIgnoreCase("lessTransitTime") || type.equalsIgnoreCase("shortDistance") || type.equalsIgnoreCase("longDistance")){
            ExportListHelper exportListHelper = new ExportListHelper(this, this);
            exportListHelper.getExportListForTripTransit(from, to, type, count);
        } else {

            if (key.equalsIgnoreCase("ages")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportList(count);
            }

            if (key.equalsIgnoreCase("actVeh")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportListForActVeh(count);
            }

            if (key.equalsIgnoreCase("idealTime")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportListForIdealTime(count);
            }

            if (key.equalsIgnoreCase("awaiting")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportListForAwaiting(count);
            }

            // Four alert keys share one request; the key itself is passed through, together with
            // the date range and mode.
            if (key.equalsIgnoreCase("Destination") || key.equalsIgnoreCase("Geofence") || key.equalsIgnoreCase("Phone-Off") || key.equalsIgnoreCase("Distance")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportListForAlerts(from, to, key, mode, count);
            }

            if (key.equalsIgnoreCase("distance_stats")){
                ExportListHelper exportListHelper = new ExportListHelper(this, this);
                exportListHelper.getExportListForDistCount(from, to, key, mode, count);
            }
        }

    }
    private void initlizeViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExportListAdapter(this, exportPOJOArrayList,this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        setRecycleViewScroll();
        swipeRefreshLayout = findViewById(R.id.swipe);
        // Pull-to-refresh restarts from the first page by resetting the offset before fetching.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        count = 0;
                        getData();
                    }
                }
        );
    }



    private void setRecycleViewScroll(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page of 20 when the list end is reached
                if (dy > 0){
                    // A positive direction checks downward scrolling, so the FOCUS_DOWN constant
                    // acts as down; the check is false only at the bottom of the list.
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // More is requested only when the row count is a nonzero multiple of 20.
                        // With 40 rows, count goes up by 20 and getData runs. With 35 rows the
                        // last page was short, so nothing is fetched.
                        if ((exportPOJOArrayList != null) && (exportPOJOArrayList.size() > 0) && ((exportPOJOArrayList.size() % 20) == 0) ) {
                            count = count + 20;
                            getData();
                        }
                    }
                }
            }
        });
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.export, menu);
        generateReport = menu.findItem(R.id.export);
        refresh = menu.findItem(R.id.refresh);

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.export:

                // The field sheet is offered only after a non-empty field list has arrived;
                // otherwise the export runs with an empty skip list, which means every field.
                if ((exportFieldsList !=null)&&(exportFieldsList.size() > 0)){
                showSelectFieldsBottomSheet();
                } else {
                    export("");
                }
                return true;
            case R.id.refresh:
                count = 0;
                getData();
                return true;

            case android.R.id.home:
                // There is no return here, so control falls into default and returns true after
                // the back press.
                super.onBackPressed();

            default:
                return true;
        }
    }



    /**
     * Mirrors getData's dispatch but asks DashBoardHelper to generate a report. skipFields holds
     * comma-separated field keys to leave out and is empty for all fields. Completion arrives in
     * onGenerateRreport.
     */
    private void export(String skipFields){
        DashBoardHelper dashBoardHelper = new DashBoardHelper(this,this);
        dashBoardHelper.setSkipFileds(skipFields);
        // Unlike getData, the raw type string is passed here rather than a mapped label.
        if (type.equalsIgnoreCase("withInTime") || type.equalsIgnoreCase("withOutTime")){
            dashBoardHelper.generateReportForETACount(from,to,type,mode);
        }
        if (type.equalsIgnoreCase("BranchWisePingsList")){
            dashBoardHelper.generateReportForBranchwisePings(from,to,type);
        }

        // As in getData, the else covers only the transit types, so key-based reports can also
        // start for ETA and branch-wise types when key matches.
        if (type.equalsIgnoreCase("lessTransitTime") || type.equalsIgnoreCase("shortDistance") || type.equalsIgnoreCase("longDistance")){
            dashBoardHelper.generateReportForTripTransit(from,to,type);
        } else {

            if (key.equalsIgnoreCase("ages")){
                dashBoardHelper.generateReport(type);
            }

            if (key.equalsIgnoreCase("actVeh")){
                dashBoardHelper.generateReportForActVeh();
            }

            if (key.equalsIgnoreCase("idealTime")){
                // idealTime is the only key-based report here that also sends from, to and type.
                dashBoardHelper.generateReportForIdealTime(from,to,type);
            }

            if (key.equalsIgnoreCase("awaiting")){
                dashBoardHelper.generateReportForConsentAwaiting();
            }

            if (key.equalsIgnoreCase("Destination") || key.equalsIgnoreCase("Geofence") || key.equalsIgnoreCase("Phone-Off") || key.equalsIgnoreCase("Distance")){
                dashBoardHelper.generateReportForAlertsCount(from,to,key,mode);
            }

            if (key.equalsIgnoreCase("distance_stats")){
                dashBoardHelper.generateReportForDistCount(from,to,key,mode);
            }
        }

    }

    @Override
    public void onSuccessData() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // A null shared list leaves the current rows unchanged; only the spinner stops.
        if (PrivateExchange.getExportArrayList() != null) {
            exportPOJOArrayList.clear();
            exportPOJOArrayList.addAll(PrivateExchange.getExportArrayList());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnExportListSuccess() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (PrivateExchange.getExportArrayList() != null){
            exportPOJOArrayList.clear();
            exportPOJOArrayList.addAll(PrivateExchange.getExportArrayList());
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnExportListFailed(int errCode, String errMsg) {
        if (swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFailureData(int errCode, String errMsg) {

    }

    @Override
    public void onGenerateRreport(JSONObject jsonObject) {
        // Reloads the list from the first page so the report that was just generated shows up.
        count = 0;
        getData();
    }

    @Override
    public void onDownloadData(JSONObject jsonObject) {
        Toast.makeText(this,"Success",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onErrorReport(int errCode, String errMsg) {

    }

    @Override
    public void download(String docId) {
        downloadById(docId);
    }

    private void downloadById(String docId) {
        // Transit, ETA and branch-wise types share one download call; for every other type, key
        // picks the call.
        if (type.equalsIgnoreCase("lessTransitTime") || type.equalsIgnoreCase("shortDistance") || type.equalsIgnoreCase("longDistance") ||  type.equalsIgnoreCase("withInTime") || type.equalsIgnoreCase("withOutTime") || type.equalsIgnoreCase("BranchWisePingsList")){
            FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
            fetchDocHelper.downLoadTripTransit(docId);
        } else {

            if (key.equalsIgnoreCase("ages")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoad(docId);
            }

            if (key.equalsIgnoreCase("actVeh")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoadActVeh(docId);
            }

            if (key.equalsIgnoreCase("idealTime")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoadIdealTime(docId);
            }

            if (key.equalsIgnoreCase("awaiting")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoadAwaiting(docId);
            }

            if (key.equalsIgnoreCase("Destination") || key.equalsIgnoreCase("Geofence") || key.equalsIgnoreCase("Phone-Off") || key.equalsIgnoreCase("Distance")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoadAlertsCount(docId);
            }

            // distance_stats uses the same downLoadAlertsCount call as the four alert keys.
            if (key.equalsIgnoreCase("distance_stats")){
                FetchDocumentsHelper fetchDocHelper = new FetchDocumentsHelper(ExportListActivity.this, this);
                fetchDocHelper.downLoadAlertsCount(docId);
            }
        }
    }

    /**
     * Fetches a file by URL with Volley, writes the raw bytes to external storage and updates a
     * notification when done. Each call creates a new request queue.
     */
    private void startFileDownload(final String finalUrl) {

        Toast.makeText(this, "Download started.", Toast.LENGTH_SHORT).show();
        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("Export Report")
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.download);

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, finalUrl,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body is ignored without notice; neither a file nor a notification
                        // is produced.
                        if (response != null) {
                            try {
                                // The file is saved in the GarriNix folder on external storage.
                                // Keeps the leading "/": ".../docs/r.xlsx" gives "/r.xlsx". new
                                // File(folder, "/r.xlsx") still resolves inside folder. Any query
                                // string in the URL stays part of the name.
                                String fileName = finalUrl.substring(finalUrl.lastIndexOf("/"), finalUrl.length());
                                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "GarriNix" + File.separator);
                                folder.mkdirs();
                                File file = new File(folder, fileName);
                                FileOutputStream outputStream = new FileOutputStream(file);
                                outputStream.write(response);
                                outputStream.close();
                                // Updating notification
                                mBuilder.setProgress(100, 100, false);
                                mBuilder.setContentTitle("Download Completed")
                                        .setContentText("see  downloads");
                                // The notification id is fixed at 0, so a later completion
                                // replaces the earlier notification.
                                mNotifyManager.notify(0, mBuilder.build());
                                Toast.makeText(ExportListActivity.this, "Download complete.", Toast.LENGTH_LONG).show();

                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ExportListActivity.this, "error : " + error, Toast.LENGTH_SHORT).show();
                error.printStackTrace();
            }
        }, null);
        RequestQueue mRequestQueue = Volley.newRequestQueue(this, new HurlStack());
        //Setting Retry Policy
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    // For Base64 Encoded
    @Override
    public void onDownLoadSuccess(String docBase64, String type, String fileName) {
        // Decodes with default flags, then hands the bytes and the helper-supplied file name to
        // decodeFileName, which splits the name into base and extension.
        byte[] file = Base64.decode(docBase64, Base64.DEFAULT);
        decodeFileName(fileName, file);
    }

    private void decodeFileName(String path, byte[] file) {
        // Splits at the last dot: "report.xlsx" gives pos 6, base "report" and extension "xlsx";
        // "report" gives pos -1, the whole name as base and no extension.
        int pos = path.lastIndexOf(".");
        final String fileName = ((pos == -1) ? path : path.substring(0, pos));
        // Uses pos > 0 rather than pos != -1, so ".xlsx" (pos 0) yields an empty base and no
        // extension.
        final String extension = ((pos > 0) ? path.substring(pos + 1) : "");
        startFileDownload(file, extension, fileName);
    }

    @Override
    public void ondownLoadFailure(int errCode, String msg) {
        Toast.makeText(this, "Download Failed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Creates a uniquely named empty file in the app's external Documents folder and records its
     * path in currentDocPath, which the caller writes to. createTempFile inserts a generated
     * number between prefix and suffix, and it rejects a prefix shorter than three characters with
     * IllegalArgumentException.
     */
    private File getImageFile(String fileName, String extension) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (!storageDir.isDirectory()) {
            storageDir.mkdir();
        }
        File image = File.createTempFile(
                fileName,  /* prefix */
                "." + extension,         /* suffix */
                storageDir      /* directory */
        );
        currentDocPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Overload for bytes that are already decoded: it creates the target file, writes to it and
     * shows its path in a dialog. Any failure, a rejected file name included, is only logged, and
     * the user sees just the start toast.
     */
    private void startFileDownload(final byte[] file, final String extension, final String fileName) {

        Toast.makeText(ExportListActivity.this, "Download Started.", Toast.LENGTH_LONG).show();
        try {

            if (file != null) {
                // Called for its side effect: the path is read back from currentDocPath, so this
                // must run before the stream is opened.
                getImageFile(fileName, extension);
                FileOutputStream os = new FileOutputStream(currentDocPath);
                os.write(file);
                os.close();
                showMessage("Download Info", "File downloaded in " + currentDocPath);

            }

        } catch (Exception e) {
            Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
            e.printStackTrace();
        }
    }

    private void showMessage(String title, String message) {
        // One-button dialog; an exception while building or showing it is printed and swallowed.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    ExportListActivity.this);
            alertDialog.setMessage(message);
            alertDialog.setTitle(title);


            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onExportFieldsListSuccess(ArrayList<ExportField> exportFieldsList) {
        // Keeps the list instance itself; submit in the field sheet later reads isChecked from
        // these same objects.
        this.exportFieldsList = exportFieldsList;
    }

    @Override
    public void onExportFieldsListFailed(int errCode, String errMsg) {

    }

    /**
     * Shows the export field chooser in a two-column grid. Select-all and clear-all rebuild the
     * adapter with the new flags, and submit turns unchecked fields into the skip list passed to
     * export.
     */
    private void showSelectFieldsBottomSheet(){
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = this.getLayoutInflater().inflate(R.layout.selectfields_bottomsheet, null);
        bottomSheetDialog.setContentView(sheetView);
        TextView title = sheetView.findViewById(R.id.tvTitle);
        RecyclerView recyclerView = sheetView.findViewById(R.id.recyclerView);
        Button selectAll = sheetView.findViewById(R.id.btnSelectAll);
        Button clearAll = sheetView.findViewById(R.id.btnClearAll);
        Button cancel = sheetView.findViewById(R.id.btnCancel);
        Button submit = sheetView.findViewById(R.id.btnSubmit);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local Buttons named selectAll and clearAll shadow the boolean fields, hence
                // the qualified ExportListActivity.this access.
                ExportListActivity.this.selectAll = true;
                ExportListActivity.this.clearAll = false;
                ExportFieldsAdapter adapter = new ExportFieldsAdapter(ExportListActivity.this, exportFieldsList,ExportListActivity.this.selectAll,ExportListActivity.this.clearAll);
                recyclerView.setAdapter(adapter);
            }
        });
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportListActivity.this.selectAll = false;
                ExportListActivity.this.clearAll = true;
                ExportFieldsAdapter adapter = new ExportFieldsAdapter(ExportListActivity.this, exportFieldsList,ExportListActivity.this.selectAll,ExportListActivity.this.clearAll);
                recyclerView.setAdapter(adapter);
            }
        });

        // The first adapter uses the flags left from the previous opening of the sheet.
        if (exportFieldsList != null && exportFieldsList.size() > 0){
            ExportFieldsAdapter adapter = new ExportFieldsAdapter(this, exportFieldsList,this.selectAll,this.clearAll);
            recyclerView.setAdapter(adapter);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked fields are sent as a comma separated skip list
                StringBuffer skipFields = new StringBuffer();
                // The list is non-null here because the sheet opens only for a non-empty list.
                // Fields a checked, b and c unchecked give "b,c"; with all checked the string is
                // empty, the same as exporting without the sheet.
                for (ExportField exportField : exportFieldsList) {
                    if (!exportField.isChecked()) {
                        if (skipFields.length() > 0) {
                            skipFields.append(",");
                        }
                        skipFields.append(exportField.getKey());
                    }
                }
                export(skipFields.toString());
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }





    /**
     * Starts a DownloadManager download of the report URL, passing "Ideal" and the xlsx MIME type,
     * and stores the returned id so broadcastReceiver can match its completion. The receiver is
     * registered again on every call.
     */
    private void downloadReport(String fullrReportURL) {
        registerReceiver(broadcastReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownLoadFilesUtil downLoadFilesUtil = new DownLoadFilesUtil(downloadManager, this);
        downLoadId = downLoadFilesUtil.downloadUsingManager(fullrReportURL, "Ideal", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        Toast.makeText(this, "Download started", Toast.LENGTH_LONG).show();
    }



    /**
     * Reacts only to DownloadManager completion broadcasts and shows a toast only when the
     * finished id equals downLoadId; a broadcast without the id extra reads as -1.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())){
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
                if (downLoadId==id){
                    Toast.makeText(ExportListActivity.this,"Download Completed",Toast.LENGTH_SHORT).show();
                }
            }
        }

    };
}
