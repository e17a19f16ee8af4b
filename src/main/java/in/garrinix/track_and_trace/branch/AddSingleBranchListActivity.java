/*
 * Lets the user pick one branch and attach it to a trip. Setup reads the organization ids from
 * preferences and the trip id, client flag and already-assigned branch ids from the intent, then
 * asks BranchListHelper for a page of branches. The helper reports back through
 * onBranchListSuccess, which copies the shared PrivateExchange list, drops assigned branches and
 * rebuilds the adapter. The row the user taps becomes the selection, and the done action or the
 * back confirmation sends its id through AddBranchToTripHelper. A success dialog then closes the
 * screen with result code 1000.
 */
package in.garrinix.track_and_trace.branch;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.adapter.BranchListAdapter;
import in.garrinix.track_and_trace.branch.helper.BranchListHelper;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.trips.helper.AddBranchToTripHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the branch-list results, row taps, search text and add-to-trip results, so all the
 * screen's flow runs through callbacks on this activity.
 */
public class AddSingleBranchListActivity extends AppCompatActivity implements BranchListHelper.BranchListCallBack, BranchListAdapter.BranchListListener, SearchView.OnQueryTextListener, AddBranchToTripHelper.OnBranchAddListener {

    /**
     * The member organization id from preferences, used as the request organization when isClient
     * is set.
     */
    private String OrgId = "";
    StorageUtils storageUtils;
    Toolbar toolbar;
    RecyclerView recyclerViewBranchList;
    ArrayList<Branch> branchArrayList;
    BranchListAdapter branchListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    /**
     * Paging offset passed to the helper; refresh and every search change reset it to 0.
     */
    int count = 0;
    String filterText = "";
    /**
     * -1 means no row has been chosen, which disables both the back confirmation and the trip
     * update.
     */
    int selectedPosition = -1;
    String currentOrgId = "";
    String currentOrgName = "";
    /**
     * Starts as an empty Branch rather than null, so selectedPosition, not a null check, is what
     * shows whether the user has picked anything.
     */
    Branch branchSelected = new Branch();
    /**
     * Ids of branches already assigned, taken from the "branchIds" extra and removed from every
     * loaded list.
     */
    ArrayList<String> visibleTo;
    private boolean isClient;
    String tripId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.branchlist_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_branch);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        storageUtils = new StorageUtils(this);
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        currentOrgName = storageUtils.getStringValue("pref_parent_organization_name", "");

        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        recyclerViewBranchList = findViewById(R.id.recyclerViewBranchList);

        branchArrayList = new ArrayList<>();
        // Must run before getData so isClient, tripId and visibleTo are already set when the first
        // request is built and answered.
        getBundleData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewBranchList.setLayoutManager(linearLayoutManager);
        // The adapter starts on the still-empty list; it is replaced once data arrives.
        branchListAdapter = new BranchListAdapter(this, branchArrayList, selectedPosition, branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);
        branchListAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh drops the offset and the filter, so it reloads the first
                // unfiltered page.
                count = 0;
                filterText = "";
                getData();
            }
        });


        recyclerViewBranchList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page of 20 once the bottom of a full page is reached
                boolean isDown = dy > 0;
                if (isDown) {
                    boolean isLast = !recyclerView.canScrollVertically(View.FOCUS_DOWN);
                    if (isLast) {
                        if (branchArrayList != null && branchArrayList.size() > 0 && PrivateExchange.getBranchArrayList().size() % 20 == 0) {
                            // count is the offset sent to the helper. For example, 40 fetched rows
                            // move it from 20 to 40. A size such as 35 is not a multiple of 20, so
                            // no request is made.
                            count = count + 20;
                            getData();
                        }
                    }
                }

            }
        });

        // First load, using the offset 0 and the empty filter.
        getData();

    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        // Defaults to an empty list, so the exclusion loop does nothing when the caller passes no
        // "branchIds".
        visibleTo = new ArrayList<>();
        if (bundle != null) {

            if (bundle.containsKey("branchIds")) {
                visibleTo = bundle.getStringArrayList("branchIds");
            }
            if (bundle.containsKey("tripId")) {
                tripId = bundle.getString("tripId");
            }
            if (bundle.containsKey("isClient")) {
                isClient = bundle.getBoolean("isClient");
            }

        }
    }

    /**
     * Builds a branch entry from the member organization id and the parent organization name, only
     * while no search filter is active; with select true it also becomes the selection.
     */
    private void addDefaultOrg(boolean select) {
        if (filterText.equals("") && OrgId != null && currentOrgName != null) {
            Branch branch = new Branch();
            branch.set_id(OrgId);
            branch.setName(currentOrgName);
            if (select) {
                branchSelected = branch;
            }
            branchArrayList.add(branch);
        }
    }

    /**
     * Client users query their own member organization; others query the parent organization id,
     * read from preferences on each call.
     */
    private void getData() {
        if (isClient) {
            BranchListHelper branchListHelper = new BranchListHelper(this, this);
            branchListHelper.getData(OrgId, count, filterText);
        } else {
            String parentOrgId = storageUtils.getStringValue("pref_parent_organization_id", "");
            BranchListHelper branchListHelper = new BranchListHelper(this, this);
            branchListHelper.getData(parentOrgId, count, filterText);
        }
    }

    @Override
    public void onBranchListSuccess() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The helper leaves its results in PrivateExchange's shared list. A null list leaves the
        // current rows as they are, and otherwise the local list is cleared and refilled from it.
        if (PrivateExchange.getBranchArrayList() != null) {
            branchArrayList.clear();
            if (PrivateExchange.getBranchArrayList().size() > 0) {
                branchArrayList.addAll(PrivateExchange.getBranchArrayList());
            }
            // Drop branches that are already assigned
            if (branchArrayList.size() > 0) {
                // Ids are compared case-insensitively, so an id "ab" in visibleTo removes a branch
                // whose id is "AB".
                for (int i = 0; i < visibleTo.size(); i++) {
                    String id = visibleTo.get(i);
                    for (int j = 0; j < branchArrayList.size(); j++) {
                        Branch item = branchArrayList.get(j);
                        if (item != null && item.get_id() != null) {
                            if (id.equalsIgnoreCase(item.get_id())) {
                                branchArrayList.remove(j);
                            }
                        }
                    }
                }
            }
            // The adapter is rebuilt so that the filtered list and the current selection are shown
            // together.
            setAdapterWithPosition();

        }

    }

    @Override
    public void onBranchListFailed(int responseCode, String errorMessage) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onBranchSelect(int position) {
        // An index past the end still updates selectedPosition but keeps the previously chosen
        // branch.
        if (position > -1) {
            selectedPosition = position;
            if (branchArrayList.size() > position) {
                branchSelected = branchArrayList.get(position);
            }
            setAdapterWithPosition();
        }
    }

    /**
     * Creates a new adapter on each call, so the listener must be attached again or taps would no
     * longer reach onBranchSelect.
     */
    private void setAdapterWithPosition() {
        branchListAdapter = new BranchListAdapter(this, branchArrayList, selectedPosition, branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);
        branchListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated into the toolbar, and the done action is made visible so the
        // choice can be saved from here.
        toolbar.inflateMenu(R.menu.searchmenu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItem doneItem = menu.findItem(R.id.menu_done);
        doneItem.setVisible(true);
        menuItem.expandActionView();

        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
            searchView.setFocusable(false);
        }
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Done saves the current choice; the screen stays open until the add result comes back.
        if (item.getItemId() == R.id.menu_done) {
            updateTripWithBranch();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change of search text starts a fresh request from offset 0 with the new filter.
        filterText = newText;
        count = 0;
        getData();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving only when a row has been chosen; otherwise the screen closes without
        // saving.
        if (branchSelected != null && selectedPosition > -1) {
            confirmOnBackPress();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Yes starts the save and leaves the closing to the result dialogs; No discards the choice and
     * finishes. Because the sheet cannot be cancelled, the user must press one of the two buttons.
     */
    private void confirmOnBackPress() {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        ImageView ivSucess = dialogView.findViewById(R.id.ivSucess);
        ivSucess.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Dou want to save changes?");
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnSubmit.setText("Yes");
        btnCancel.setText("No");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTripWithBranch();
                bottomSheetDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                AddSingleBranchListActivity.this.finish();
            }
        });
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    /**
     * Does nothing while no row is chosen. If the chosen branch has a null id, the JSON body is
     * sent without "branchId". The outcome arrives in OnBranchAdded or OnBranchAddFailed.
     */
    private void updateTripWithBranch() {
        if (selectedPosition > -1) {
            if (branchSelected != null) {
                JSONObject jsonObject = new JSONObject();

                if (branchSelected.get_id() != null) {
                    try {
                        jsonObject.put("branchId", branchSelected.get_id());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AddBranchToTripHelper addBranchToTripHelper = new AddBranchToTripHelper(this, this);
                addBranchToTripHelper.AddBranch(jsonObject, tripId);
            }

        }
    }

    @Override
    public void OnBranchAdded(String message) {
        showAddBranchSucess(message);
    }

    @Override
    public void OnBranchAddFailed(String errorMessage) {
        // canFinish is false, so the screen stays open and the user can try again.
        showErrorMessage("Error", errorMessage, false);

    }

    private void showAddBranchSucess(String message) {
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        ImageView ivSucess = dialogView.findViewById(R.id.ivSucess);
        ivSucess.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.info_title));
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Reports success to the caller with code 1000 and no data before closing.
                setResult(1000);
                finish();
            }
        });
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    /**
     * Shows a one-button error sheet; the activity finishes on Ok only when canFinish is true.
     */
    private void showErrorMessage(String title, String line1, boolean canFinish) {

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View dialogView = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText(line1);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.GONE);
        btnSubmit.setText("Ok");
        bottomSheetDialog.setCancelable(false);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                if (canFinish) {
                    finish();
                }

            }
        });
        bottomSheetDialog.show();
    }

}
