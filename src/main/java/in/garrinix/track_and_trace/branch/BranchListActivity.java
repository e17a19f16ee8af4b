/*
 * Shows a pageable, searchable list of branches from which the user picks one, and hands that pick
 * back to the calling screen. Start-up reads the organization id and name from StorageUtils and
 * puts a row for that organization first. A branch passed in under "branch" becomes the current
 * pick, and the first fetch starts. Each fetch goes through BranchListHelper with the organization
 * id, an offset in count and the search text. On success the rows are rebuilt from
 * PrivateExchange's branch list and a new adapter is bound. Pull-to-refresh, search typing and
 * scrolling past a full page each reset or move count or filterText before fetching again, and
 * Back or Up returns the pick with result code 1000.
 */
package in.garrinix.track_and_trace.branch;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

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
import in.garrinix.track_and_trace.branch.adapter.BranchListAdapter;
import in.garrinix.track_and_trace.branch.helper.BranchListHelper;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class BranchListActivity extends AppCompatActivity implements BranchListHelper.BranchListCallBack, BranchListAdapter.BranchListListener, SearchView.OnQueryTextListener {
    Toolbar toolbar;
    private String OrgId = "";
    StorageUtils storageUtils;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewBranchList;
    ArrayList<Branch> branchArrayList;

    /**
     * Offset sent with every fetch: 0 after a refresh or a change of search text, raised by 20 for
     * each further page.
     */
    int count = 0;
    /**
     * Search text sent with every fetch; while it is non-empty, addDefaultOrg adds no organization
     * row.
     */
    String filterText = "";
    private SearchView searchView;
    BranchListAdapter branchListAdapter;

    /**
     * Row of the last tap, handed to every new adapter together with branchSelected.
     */
    int selectedPosition = 0;
    String currentOrgId = "";
    String currentOrgName = "";
    Branch branchSelected;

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

        storageUtils=new StorageUtils(this);
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id","");
        currentOrgName = storageUtils.getStringValue("pref_parent_organization_name","");

        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        recyclerViewBranchList = findViewById(R.id.recyclerViewBranchList);
        branchArrayList = new ArrayList<>();

        // Runs before getBundleData so that a branch passed in by the caller replaces the
        // organization row as the current pick; with no such extra, the organization row stays
        // picked.
        addDefaultOrg(true);
        getBundleData();

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerViewBranchList.setLayoutManager(llm);
        branchListAdapter = new BranchListAdapter(this, branchArrayList,selectedPosition,branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);

        branchListAdapter.notifyDataSetChanged();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts again from offset 0 with no search text, so the organization row comes
                // back on the next success.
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

                // Load the next page of 20 when scrolled to the bottom of a full page
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        if (branchArrayList != null && branchArrayList.size() > 0) {
                            // Tests the fetched list rather than branchArrayList, which can hold
                            // one extra organization row: 20 fetched rows show as 21, yet 20 % 20
                            // == 0 still asks for more, while 13 fetched marks a short last page
                            // and stops paging.
                            if (PrivateExchange.getBranchArrayList().size() % 20 == 0) {
                                // Moves the offset one page on, e.g. 0 to 20, then 40.
                                count = count + 20;
                                getData();
                            }
                        }
                    }
                }
            }
        });

        getData();
    }

    private void getBundleData() {
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("branch")){
                Branch branch= bundle.getParcelable("branch");
                if(branch!=null) {
                    branchSelected=branch;
                }
            }
        }
    }

    /**
     * Appends a Branch built from the stored organization id and name, only when no search text is
     * set; called right after the list is cleared, it lands at the top. isSelected true also makes
     * it the current pick, which only start-up asks for.
     */
    private void addDefaultOrg(boolean isSelected) {
        if(filterText.equals("")) {
            if (OrgId != null && currentOrgName != null)  {
                Branch branch = new Branch();
                branch.set_id(OrgId);
                branch.setName(currentOrgName);
                if(isSelected){
                    branchSelected=branch;
                }
                branchArrayList.add(branch);
            }
        }
    }

    /**
     * Builds a new helper for each request; the answer comes back through onBranchListSuccess or
     * onBranchListFailed on this activity.
     */
    private void getData() {
        BranchListHelper branchListHelper = new BranchListHelper(this, this);
        branchListHelper.getData(OrgId,count,filterText);
    }

    @Override
    public void onBranchListSuccess() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        // Replaces all rows with the organization row (when unfiltered) followed by the fetched
        // list; a null list leaves the rows and the adapter as they were.
        if (PrivateExchange.getBranchArrayList() != null) {
            branchArrayList.clear();
            addDefaultOrg(false);
            if (PrivateExchange.getBranchArrayList().size() > 0)
                branchArrayList.addAll(PrivateExchange.getBranchArrayList());
            setAdapterWithPosition();
        }
    }

    @Override
    public void onBranchListFailed(int responseCode, String errorMessage) {
        // Only stops the refresh spinner; the rows already shown stay.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onBranchSelect(int position) {
        // Negative positions are ignored; a position past the end still updates selectedPosition
        // and rebuilds the adapter but keeps the old pick.
        if(position>-1) {
            selectedPosition=position;

            if(branchArrayList.size()>position){
                branchSelected=branchArrayList.get(selectedPosition);
            }
            setAdapterWithPosition();
        }
    }

    private void setAdapterWithPosition(){
        // Binds a fresh adapter with the current rows and pick rather than updating the old one,
        // so the listener has to be set again each time.
        branchListAdapter = new BranchListAdapter(this,branchArrayList,selectedPosition,branchSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);
        branchListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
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

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every change of text restarts at offset 0 and fetches again; clearing the text brings
        // the organization row back on success.
        filterText = s;
        count = 0;
        getData();
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intentResult = new Intent();
        Bundle bundle = new Bundle();

         // branchSelected is the organization row unless the caller passed a branch or the user
         // tapped one.
         bundle.putParcelable("branch",branchSelected);
        intentResult.putExtras(bundle);
        // setResult runs before super.onBackPressed so the result is in place when the activity
        // finishes.
        setResult(1000, intentResult);
        super.onBackPressed();
    }
}
