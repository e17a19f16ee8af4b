/*
 * Lets the user pick a branch that has an address and returns it to the caller. The organization
 * ids and the client-admin flag come from preferences, and a branch passed in as the "branch"
 * extra is taken as the starting selection. getData asks BranchListHelper for branch addresses,
 * and onBranchListSuccess rebuilds the list from the shared PrivateExchange list. Tapping a branch
 * with an address goes straight to onBackPressed, which always returns the current branch under
 * "branch" with result code 1000.
 */
package in.garrinix.track_and_trace.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.branch.adapter.BranchAddressListAdapter;
import in.garrinix.track_and_trace.branch.helper.BranchListHelper;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class BranchAddressListActivity extends AppCompatActivity implements BranchListHelper.BranchListCallBack, BranchAddressListAdapter.BranchListListener, SearchView.OnQueryTextListener {

    private String orgId = "";
    private String parentOrgId = "";
    StorageUtils storageUtils;
    Toolbar toolbar;
    RecyclerView recyclerViewBranchList;
    ArrayList<Branch> branchArrayList;
    BranchAddressListAdapter branchListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    int count = 0;
    String filterText = "";
    /**
     * Starts at 0, not -1, so the first row is the one the first adapter marks before the user
     * taps anything.
     */
    int selectedPosition = 0;
    String currentOrgId = "";
    String currentOrgName = "";
    /**
     * Stays null unless the caller passed a branch or the user picks one with an address, and is
     * returned as it stands.
     */
    Branch branchSelected;
    /**
     * Chooses which organization is queried: client admins use orgId, everyone else uses
     * parentOrgId.
     */
    private boolean isClientAdmin;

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
        orgId = storageUtils.getStringValue("pref_current_member_organization_id", "");
        parentOrgId = storageUtils.getStringValue("pref_parent_organization_id", "");
        isClientAdmin = storageUtils.getBooleanValue("pref_is_client_admin", false);
        currentOrgName = storageUtils.getStringValue("pref_parent_organization_name", "");

        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        recyclerViewBranchList = findViewById(R.id.recyclerViewBranchList);
        branchArrayList = new ArrayList<>();

        addDefaultOrg(true);
        // Runs after the first adapter is built, so a branch passed in by the caller becomes the
        // one returned if the user backs out without choosing.
        getBundleData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewBranchList.setLayoutManager(linearLayoutManager);
        branchListAdapter = new BranchAddressListAdapter(this, branchArrayList, selectedPosition, branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);
        branchListAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first unfiltered page, discarding the search filter.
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

                // Load the next page of 1000 (getBranchAddressesData's page) once the bottom of a
                // full page is reached
                boolean isDown = dy > 0;
                if (isDown) {
                    boolean isLast = !recyclerView.canScrollVertically(View.FOCUS_DOWN);
                    if (isLast) {
                        if (branchArrayList != null && branchArrayList.size() > 0 && branchArrayList.size() % 1000 == 0) {
                            // count is the offset of the next page. For example, 1000 loaded rows
                            // move it from 0 to 1000.
                            count = count + 1000;
                            getData();
                        }
                    }
                }

            }
        });

        // Initial request at offset 0 with an empty filter.
        getData();

    }

    private void addDefaultOrg(boolean select) {
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("branch")) {
                Branch branch = bundle.getParcelable("branch");
                if (branch != null) {
                    branchSelected = branch;
                }
            }


        }
    }

    /**
     * Client admins query their own member organization; others query the parent organization.
     */
    private void getData() {
        String orgIdTemp = orgId;
        if (!isClientAdmin) {
            orgIdTemp = parentOrgId;
        }
        BranchListHelper branchListHelper = new BranchListHelper(this, this);
        branchListHelper.getBranchAddressesData(orgIdTemp, count, filterText);
    }

    @Override
    public void onBranchListSuccess() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // A null shared list leaves the current rows in place; otherwise they are replaced by the
        // helper's results.
        if (PrivateExchange.getBranchArrayList() != null) {
            branchArrayList.clear();
            addDefaultOrg(false);

            if (PrivateExchange.getBranchArrayList().size() > 0) {
                branchArrayList.addAll(PrivateExchange.getBranchArrayList());
            }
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
        // selectedPosition is updated even when the row is then rejected. Only a branch with a
        // non-null address is accepted and returned at once; a branch without one shows a toast
        // and leaves the previous choice.
        if (position > -1) {
            selectedPosition = position;
            if (branchArrayList.size() > position) {
                Branch branch = branchArrayList.get(position);
                if(branch.getAddress()!=null) {
                    branchSelected = branch;
                    onBackPressed();
                }else {
                    Toast.makeText(this,
                            "No Address found",
                            Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    /**
     * A new adapter per call, so the listener is attached again to keep taps working.
     */
    private void setAdapterWithPosition() {
        branchListAdapter = new BranchAddressListAdapter(this, branchArrayList, selectedPosition, branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);
        branchListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        // Expands the search view as soon as the menu is created.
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

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterText = newText;
        count = 0;
        getData();
        return false;
    }

    // Hands the selected branch back to the caller
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("branch", branchSelected);
        returnIntent.putExtras(bundle);
        // Code 1000 is sent on every back press, including when the user leaves without choosing,
        // so the caller receives the preselected branch or null.
        setResult(1000, returnIntent);
        super.onBackPressed();

    }
}
