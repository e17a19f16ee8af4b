/*
 * Shows a pageable, searchable list of branches in which the user ticks any number, and hands the
 * ticked ones back to the calling screen. Start-up reads stored organization values and takes
 * already-ticked branches under "branches" and an "isClient" flag from the intent. It then binds
 * MultiBranchListAdapter over the shown rows and the ticked list, and fetches the first page. The
 * isClient flag decides which organization id BranchListHelper is queried with, and each success
 * rebuilds the rows from PrivateExchange's branch list and binds a new adapter. Taps add or remove
 * branches in branchArrayListSelected, matched by id, the toolbar title shows how many are ticked,
 * and Back or Up returns the ticked list with result code 400.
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
import in.garrinix.track_and_trace.branch.adapter.MultiBranchListAdapter;
import in.garrinix.track_and_trace.branch.helper.BranchListHelper;
import in.garrinix.track_and_trace.branch.model.Branch;

import java.util.ArrayList;

public class MultiBranchListActivity extends AppCompatActivity implements BranchListHelper.BranchListCallBack, MultiBranchListAdapter.BranchListListener, SearchView.OnQueryTextListener {
    Toolbar toolbar;
    private String OrgId = "";
    StorageUtils storageUtils;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerViewBranchList;
    ArrayList<Branch> branchArrayList;
    /**
     * Ticked branches, kept across fetches, refreshes and searches; taps never add a second entry
     * whose id matches one already here, ignoring case.
     */
    ArrayList<Branch> branchArrayListSelected;

    /**
     * Offset sent with every fetch: 0 after a refresh or a change of search text, raised by 20 for
     * each further page.
     */
    int count = 0;
    String filterText = "";
    private SearchView searchView;
    MultiBranchListAdapter branchListAdapter;

    int selectedPosition = 0;
    String currentOrgId = "";
    String currentOrgName = "";
    Branch branchSelected;

    /**
     * False unless the intent says otherwise; true queries the current member organization id,
     * false the stored parent organization id.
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

        storageUtils=new StorageUtils(this);
        OrgId = storageUtils.getStringValue("pref_current_member_organization_id","");
        currentOrgName = storageUtils.getStringValue("pref_parent_organization_name","");

        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        recyclerViewBranchList = findViewById(R.id.recyclerViewBranchList);
        branchArrayList = new ArrayList<>();
        branchArrayListSelected = new ArrayList<>();

        // Must run before getData so isClientAdmin is set for the first fetch, and before the
        // adapter is built so branches passed in already show as ticked.
        getBundleData();

        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerViewBranchList.setLayoutManager(llm);
        branchListAdapter = new MultiBranchListAdapter(this, branchArrayList,branchArrayListSelected);
        recyclerViewBranchList.setAdapter(branchListAdapter);
        branchListAdapter.setBranchListListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
                            // No organization row is added here, so the shown list's size is the
                            // fetched page size: 20 rows ask for offset 20, while 7 rows mark a
                            // short last page and stop paging.
                            if (branchArrayList.size() % 20 == 0) {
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

    /**
     * Adds the caller's ticked branches to branchArrayListSelected and reads the isClient flag; a
     * missing key leaves the empty list or false in place.
     */
    private void getBundleData() {
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null) {
            if (bundle.containsKey("branches")){
                ArrayList<Branch> branches= bundle.getParcelableArrayList("branches");
                if(branches!=null) {
                    branchArrayListSelected.addAll(branches);
                }else {
                    branchArrayListSelected=new ArrayList<>();
                }
            }
            if (bundle.containsKey("isClient")){
                isClientAdmin = bundle.getBoolean("isClient");
            }
        }
    }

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

    private void getData() {
        // The org id chosen here is used for every fetch, so refresh, search and paging all stay
        // within the same organization.
        if(isClientAdmin) {
            BranchListHelper branchListHelper = new BranchListHelper(this, this);
            branchListHelper.getData(OrgId, count, filterText);
        }else {
            // Falls back to an empty id when no parent organization id is stored.
            String parentOrgId = storageUtils.getStringValue("pref_parent_organization_id","");
            BranchListHelper branchListHelper = new BranchListHelper(this, this);
            branchListHelper.getData(parentOrgId, count, filterText);
        }
    }

    @Override
    public void onBranchListSuccess() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        // Replaces all rows with the fetched list; ticks are kept apart in
        // branchArrayListSelected, so they survive the reload, and a null list leaves the rows
        // unchanged.
        if (PrivateExchange.getBranchArrayList() != null) {
            branchArrayList.clear();
            if (PrivateExchange.getBranchArrayList().size() > 0)
                branchArrayList.addAll(PrivateExchange.getBranchArrayList());
            setAdapterWithPosition();
        }
    }

    @Override
    public void onBranchListFailed(int responseCode, String errorMessage) {
        // Only stops the refresh spinner; the rows and ticks already shown stay.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onBranchSelect(int position, boolean isSelect) {
        if(position>-1) {
            if(branchArrayList.size()>position){
                Branch branch = branchArrayList.get(position);

                if(isSelect) {
                    int index = -1;
                    if (branchArrayListSelected.size() > 0) {
                        for (int i = 0; i < branchArrayListSelected.size(); i++) {
                            Branch b = branchArrayListSelected.get(i);
                            if (branch.get_id().equalsIgnoreCase(b.get_id())) {
                                index = i;
                                break;
                            }
                        }
                        if(index==-1){
                            branchArrayListSelected.add(branch);
                        }
                    }else {
                        branchArrayListSelected.add(branch);
                    }
                }else {
                    if (branchArrayListSelected.size() > 0) {
                        int index = -1;
                        for (int i = 0; i < branchArrayListSelected.size(); i++) {
                            Branch b = branchArrayListSelected.get(i);
                            if (branch.get_id().equalsIgnoreCase(b.get_id())) {
                                index = i;
                                break;
                            }
                        }
                        if(index>-1){
                            branchArrayListSelected.remove(index);
                        }
                    }
                }
            }
            // Refreshed even when the position is past the end of the rows, which leaves the ticks
            // unchanged.
            setTitle();
        }
    }

    /**
     * Appends the tick count in brackets, e.g. 3 ticked gives the select_branch text followed by "
     * (3)"; with none it shows the plain string. The local count here is separate from the paging
     * field.
     */
    private void setTitle() {
        if(branchArrayListSelected.size()>0){
            String title = getString(R.string.select_branch);
            int count = branchArrayListSelected.size();
            toolbar.setTitle(title +" ("+count+")");

        }else {
            toolbar.setTitle(R.string.select_branch);
        }
    }

    /**
     * Detaches the old adapter, then binds a new one over the same two lists with its listener set
     * before binding.
     */
    private void setAdapterWithPosition(){
        recyclerViewBranchList.setAdapter(null);
        MultiBranchListAdapter adapter = new MultiBranchListAdapter(this,branchArrayList,branchArrayListSelected);
        adapter.setBranchListListener(this);
        recyclerViewBranchList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        toolbar.inflateMenu(R.menu.searchmenu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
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
        // Every change of text restarts at offset 0 and fetches again; ticks are not touched.
        filterText = s;
        count = 0;
        getData();
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intentResult = new Intent();
        Bundle bundle = new Bundle();

         // The list may be empty when nothing is ticked; setResult runs before super.onBackPressed
         // so the result is in place when the activity finishes.
         bundle.putParcelableArrayList("branches",branchArrayListSelected);
        intentResult.putExtras(bundle);
        setResult(400, intentResult);
        super.onBackPressed();
    }
}
