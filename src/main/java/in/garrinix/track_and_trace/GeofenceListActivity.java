/*
 * Shows the user's geofences in a list and lets them search the list, narrow it to global
 * geofences or to one branch, flip a geofence's global flag, delete one, open one on the map, and
 * start creating a new one. Two insertion-ordered maps keyed by geofence id hold the data.
 * geofenceListAll keeps everything from the last fetch, and geofenceList is the subset the adapter
 * renders, which every filter rebuilds from the full map. GeofenceListHelper fetches the data on
 * every onResume, and its results come back through the listInterface callbacks, which refill both
 * maps and reapply any branch or global filter. Adapter row actions arrive as positions that
 * getKey turns into ids. The create dialog collects a name and a shape, then launches the circle,
 * polygon or GeofenceRootActivity editor; the last one takes source and destination picked through
 * Places autocomplete and returned to onActivityResult.
 */
package in.garrinix.track_and_trace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.garrinix.track_and_trace.Constants.ApiConstants;
import in.garrinix.track_and_trace.Constants.StorageUtils;
import in.garrinix.track_and_trace.adapter.DeviceFilterAdapter;
import in.garrinix.track_and_trace.adapter.GeofenceListAdapter;
import in.garrinix.track_and_trace.branch.BranchListActivity;
import in.garrinix.track_and_trace.branch.model.Branch;
import in.garrinix.track_and_trace.fragmnets.GeofenceFragment;
import in.garrinix.track_and_trace.helpers.GeofenceListHelper;
import in.garrinix.track_and_trace.helpers.NetworkErrorHandler;
import in.garrinix.track_and_trace.maps_models.FilterModel;
import in.garrinix.track_and_trace.maps_models.GeoFence;
import in.garrinix.track_and_trace.models.TripGeofence;
import in.garrinix.track_and_trace.preferences.Preferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// CRUD operations on Geofence (Create, Read, Update, Delete)
public class GeofenceListActivity extends BaseActivity implements GeofenceListHelper.listInterface,
        GeofenceListAdapter.geofenceListAdapterInterface, DeviceFilterAdapter.FilterSelectionCallBack,
        View.OnClickListener {

    /**
     * Static so that the static setData can start activities. It holds the application context,
     * which is why each intent started through it sets FLAG_ACTIVITY_NEW_TASK: starting an
     * activity from a non-Activity context needs that flag on Android.
     */
    private static Context context;
    private ImageView back_button;
    private RecyclerView geofenceRecycleViewer;
    /**
     * The subset the adapter renders. It is handed to the adapter in bindViews, and from then on
     * it is only cleared and refilled in place, never reassigned, with notifyDataSetChanged after
     * each rebuild.
     */
    private Map<String, GeoFence> geofenceList = new LinkedHashMap<>();
    /**
     * Every geofence from the last fetch, and the source each filter rebuilds from. Both maps hold
     * the same GeoFence objects, so a change to an entry in one is seen through the other. If an
     * id appears twice in a response, the later object wins but keeps the first one's position,
     * because re-putting a key in a LinkedHashMap does not change its order.
     */
    private Map<String, GeoFence> geofenceListAll = new LinkedHashMap<>();
    private FloatingActionsMenu menu;
    private FloatingActionButton craeteGeofence, existingGeofence;
    private GeofenceListAdapter geofenceListAdapter;
    ImageView iv_back, iv_search;
    EditText search_geofence;
    /**
     * The last search text, starting empty. It is reapplied through the adapter filter after a
     * delete and after a branch rebuild.
     */
    private String filterText = "";
    CardView cv_filter;
    private ImageView iv_filter;
    LinearLayout geofence_list_layout, linear_globalOnly, linear_branch, linear_main;

    TextView tv_globalOnly, tv_branch, tv_clear;
    /**
     * isGlobalSelected is flipped by the global-only chip and cleared by tv_clear. isClientAdmin
     * comes from storage and, together with branchModule, decides whether the branch chip is
     * shown.
     */
    boolean isGlobalSelected, isClientAdmin;
    /**
     * The branch chosen in BranchListActivity. addDefaultOrg resets it to a new Branch. Branch
     * filtering only runs while its get_id() is non-null.
     */
    private Branch branchSelected;
    private BottomSheetDialog dialog;
    private GridLayoutManager gridLayoutManager;
    private DeviceFilterAdapter deviceFilterAdapter;
    private RecyclerView recyclerViewFilters;
    /**
     * Backs the bottom-sheet filter list. bindViews adds a single entry to it. onFilterSelected
     * indexes into it by the position the filter adapter reports and stores the selected flag on
     * that model.
     */
    private ArrayList<FilterModel> filterArrayList = new ArrayList<>();
    private TextInputEditText etSource, etDestination;
    /**
     * Route endpoints set from autocomplete results for request codes 1200 and 1300. They are
     * reset to null each time the create dialog opens, so a route needs fresh picks.
     */
    private LatLng sourceLatLng, destinationLatLng;
    /**
     * Becomes true in getPreferences when a branch preference keyed "enabled" has a true boolean
     * value.
     */
    private boolean branchModule = false;
    /**
     * A field rather than a local because the dialog's listeners set it and the next button reads
     * it. It is reset every time showCreateGeofenceDialog runs.
     */
    private boolean isRootgeofenceselected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.geofence_list);
        // Stored before bindViews, because the click handlers and setData build intents with it.
        context =getApplicationContext();
        // No fetch happens here. onResume runs after onCreate and calls onRefreshData, so the
        // first load and every reload on return go through the same path.
        bindViews();
    }

    private void onRefreshData(){
        // A new helper is made per request. This activity serves as both its context and the
        // listInterface that receives the result callbacks.
        new GeofenceListHelper(this, this).onGeoFenceFetch();
    }

    private void bindViews() {
        isClientAdmin = new StorageUtils(this).getBooleanValue("pref_is_client_admin", false);
        search_geofence = findViewById(R.id.search_geofence);
        geofenceRecycleViewer =  findViewById(R.id.recyclerViewOrganizations);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        geofenceRecycleViewer.setLayoutManager(layoutManager);
        // The adapter is built over the shown subset, not the full map, so the filters below
        // change what it renders.
        geofenceListAdapter = new GeofenceListAdapter(this, this, geofenceList);
        geofenceRecycleViewer.setAdapter(geofenceListAdapter);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        menu = (FloatingActionsMenu) findViewById(R.id.menu);
        craeteGeofence = findViewById(R.id.create_geofence);
        existingGeofence = findViewById(R.id.existing_geofence);
        // Hidden, so the menu offers only the create path.
        existingGeofence.setVisibility(View.GONE);

        craeteGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty: View Create geofence");
                showCreateGeofenceDialog();
            }
        });
        back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The single filter entry, so position 0 in onFilterSelected always refers to this option.
        FilterModel filterModel = new FilterModel();
        filterModel.setName("Show Only Global");
        filterArrayList.add(filterModel);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFilter();
            }
        });
        // Must run before the visibility check at the end of this method, because that check reads
        // the branchModule value set here.
        getPreferences();
        search_geofence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable searchedText) {
                // Runs on every edit, including the setText("") done by tv_clear, so clearing the
                // field also resets the adapter filter and filterText.
                filter(searchedText.toString());
            }
        });

        iv_search = findViewById(R.id.iv_search);
        linear_main = findViewById(R.id.linear_main);
        cv_filter = findViewById(R.id.cv_filter);

        iv_back = findViewById(R.id.iv_back);
        tv_clear = findViewById(R.id.tv_clear);

        linear_branch = findViewById(R.id.linear_branch);
        tv_branch = findViewById(R.id.tv_branch);

        linear_globalOnly = findViewById(R.id.linear_globalOnly);
        tv_globalOnly = findViewById(R.id.tv_globalOnly);
        linear_globalOnly.setOnClickListener(this);
        linear_branch.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        tv_clear.setOnClickListener(this);
        // Starts with a default Branch, so no branch filter is active until one is picked.
        addDefaultOrg();

        // The branch chip stays visible only when both flags are true. For example, a client admin
        // without the branch module enabled does not see it.
        if(!isClientAdmin || !branchModule){
            linear_branch.setVisibility(View.GONE);
        }
    }

    private void getPreferences()
    {
        // Scans the branch preferences for a key equal to "enabled", ignoring case, whose boolean
        // value is true, and returns at the first match. A null or empty list, or an "enabled"
        // entry set to false, leaves branchModule false.
        ArrayList<Preferences>  preferences = PrivateExchange.getPreferencesBranches();
        if(preferences!=null){
            if(preferences.size()>0){
                for(int i = 0; i<preferences.size(); i++){
                    Preferences preferences1 = preferences.get(i);
                    if(preferences1.getKey().equalsIgnoreCase("enabled")){
                        if(preferences1.isValueBoolean()){
                            branchModule = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    private void createFilter() {
        // A new sheet, layout manager and adapter are built on each tap. Because the same
        // filterArrayList is reused, the selected flags stored on its models carry over between
        // openings.
        View view =getLayoutInflater().inflate(R.layout.bottomsheet_dates, null);
        recyclerViewFilters = view.findViewById(R.id.recyclerViewDates);
        // A grid with one column, so it is laid out as a vertical list.
        gridLayoutManager = new GridLayoutManager(this,1, GridLayoutManager.VERTICAL,false);
        recyclerViewFilters.setLayoutManager(gridLayoutManager);
        recyclerViewFilters.setHasFixedSize(true);

        deviceFilterAdapter = new DeviceFilterAdapter(this, filterArrayList,this);

        recyclerViewFilters.setAdapter(deviceFilterAdapter);

        dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
    }

    private void filter(String filterText){
        this.filterText = filterText;
        // Search narrowing is left to the adapter's own filter. geofenceList itself is not reduced
        // by the search text.
        geofenceListAdapter.getFilter().filter(filterText);
    }

    @Override
    public void onGeofenceListSuccess(ArrayList<GeoFence> geofenceList_) {
        // Both maps are emptied and refilled in the order the response gives, with each geofence
        // object shared between them.
        geofenceList.clear();
        geofenceListAll.clear();
        for(GeoFence geoFence_: geofenceList_){
            geofenceList.put(geoFence_.get_id(), geoFence_);
            geofenceListAll.put(geoFence_.get_id(), geoFence_);
        }

        geofenceListAdapter.notifyDataSetChanged();
        // Reapplies whichever filter is active after a refresh. The branch filter takes priority
        // and includes global geofences itself when isGlobalSelected is true. With neither filter
        // set, the full list stays shown.
        if (branchSelected != null && branchSelected.get_id() != null) {
            filterListByBranch();
        } else if (isGlobalSelected) {
            toggleGlobalList(true);
        }
    }

    @Override
    public void onGeofenceTripSuccess(TripGeofence tripGeofence) {

    }

    @Override
    public void onGeofenceTripFailure(int failureCode, String error) {

    }

    @Override
    public void onGeofenceListFailure(int failuerCode, String error) {
        // Reports the error when it is null or any text other than the literal "null", compared
        // ignoring case. For example, "Timeout" is passed to the handler, while "NULL" is dropped.
        if(error == null || !error.equalsIgnoreCase("null")) {
            NetworkErrorHandler.handleErrorMessage(failuerCode, error, GeofenceListActivity.this);
        }
    }

    @Override
    public void onDeleteGeofenceSuccess(String id) {
        PrivateExchange.getmInstance().logCustom("GeofenceListActivty : Geofence Deleted");
        // The id is removed from both maps only when it is in the shown subset.
        if(geofenceList.containsKey(id)){
            geofenceList.remove(id);
            geofenceListAll.remove(id);
        }
        // Reapplied so that a searched list drops the deleted row too.
        geofenceListAdapter.getFilter().filter(filterText);
    }

    @Override
    public void onDeleteGeofenceFailure(int failureCOde, String error) {
        PrivateExchange.getmInstance().logCustom("GeofenceListActivty :Delete Geofence Failed");
        NetworkErrorHandler.handleErrorMessage(failureCOde, error,  GeofenceListActivity.this);
    }

    @Override
    public void changeMakeGlobleSuccess(GeoFence geoFence) {
        PrivateExchange.getmInstance().logCustom("GeofenceListActivty : gofence make as global");
        // The returned geofence replaces the one under the same id in both maps, keeping its
        // position, but only if that id is currently shown. A null response changes neither map,
        // but the adapter is still notified.
        if(geoFence != null && geofenceList.containsKey(geoFence.get_id())){
            geofenceList.put(geoFence.get_id(), geoFence);
            geofenceListAll.put(geoFence.get_id(), geoFence);
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeMakeGlobleFailure(int failureCode, String error) {
        PrivateExchange.getmInstance().logCustom("GeofenceListActivty : gofence make as global is failure due to "+error);
        NetworkErrorHandler.handleErrorMessage(failureCode, error, GeofenceListActivity.this);
    }

    @Override
    public void clickItem(int position) {
        try {
            // The position is the adapter row, resolved through the rows the adapter shows. The
            // geofence is sent as a Serializable extra under "geoFence".
            String key = geofenceListAdapter.getKey(position);
            // A key that no longer maps to an entry yields null, which is then put into the bundle
            // as is.
            GeoFence geoFence = geofenceList.get(key);
            PrivateExchange.getmInstance().logCustom("GeofenceListactivity: View Geofence on Map");
            Intent i = new Intent(GeofenceListActivity.this, GeofenceFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("geoFence", geoFence);
            i.putExtras(bundle);
            startActivity(i);
        }catch (Exception ex){
            // Fall back to handing the geofence over through PrivateExchange
            String key = geofenceListAdapter.getKey(position);
            GeoFence geoFence = geofenceList.get(key);
            PrivateExchange.getmInstance().logCustom("GeofenceListactivity: View Geofence on Map");
            Intent i = new Intent(GeofenceListActivity.this, GeofenceFragment.class);
            Bundle bundle = new Bundle();
            // The bundle stays empty on this path, so the receiving screen gets no "geoFence"
            // extra.
            PrivateExchange.setClickedGeofence(geoFence);
            i.putExtras(bundle);
            startActivity(i);
        }
    }

    @Override
    public void changeGlobal(boolean isGlobal, int position) {
        // The position must be below the size of the shown map. For example, with 3 rows shown,
        // position 3 is ignored.
        if(geofenceList.size()>position) {
            String key = geofenceListAdapter.getKey(position);
            GeoFence geoFence = geofenceList.get(key);
            if (geoFence != null) {
                // This sets the flag on the object shared by both maps before the request is sent,
                // so the row shows the new state before the server answers.
                // changeMakeGlobleSuccess later replaces the entry with the server's copy.
                geoFence.setIsGlobal(isGlobal);
                new GeofenceListHelper(GeofenceListActivity.this, GeofenceListActivity.this).onchangeGlobalGeofenec(geoFence);
            }
        }
    }

    @Override
    public void deleteGeofence(int position) {
        // A confirmation sheet. The delete request is sent only when Yes is tapped, and the
        // position captured from the row tap is used at that moment.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.bottom_dialogue_confirm, null);
        bottomSheetDialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.alert_title));
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText("Do you want to delete ?");
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setText("No");
        btnSubmit.setText("Yes");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivateExchange.getmInstance().logCustom("GeofenceListActivity: Geofence deleted");
                // The sheet is closed before the request starts. The maps change only when
                // onDeleteGeofenceSuccess arrives.
                bottomSheetDialog.dismiss();
                geofenceDelte(position);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });
        bottomSheetDialog.show();

    }

    private void geofenceDelte(int position){
        // The position is resolved to a key when Yes is tapped, through the rows the adapter shows
        // at that time.
        String key = geofenceListAdapter.getKey(position);
        GeoFence geoFence = geofenceList.get(key);
        // Only the id is sent. The removal itself happens in the success callback.
        new GeofenceListHelper(GeofenceListActivity.this, GeofenceListActivity.this).onDeleteGeofenec(geoFence.get_id());
    }

    @Override
    public void onFilterSelected(boolean isSelected, int position) {
        PrivateExchange.getmInstance().logCustom("GeofenceListActivty :Filter Selected");
        // Rebuilds the shown map from the full map: turning the option off restores every
        // geofence, and turning it on keeps only those whose getIsGlobal() is true. Unlike
        // toggleGlobalList, it does not change isGlobalSelected or the chip style.
        filterArrayList.get(position).setSelected(isSelected);
        geofenceList.clear();
        if(!isSelected) {
            geofenceList.putAll(geofenceListAll);
        }else{
            for(int i=0;i<geofenceListAll.size();i++){
                // Picks the key at index i from a fresh array of the key set, so the geofences are
                // visited in insertion order. For example, with keys [a, b, c] and only b global,
                // the shown list becomes [b].
                String key = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geoFence = geofenceListAll.get(key);
                if(geoFence.getIsGlobal()){
                    geofenceList.put(geoFence.get_id(), geoFence);
                }
            }
        }
        geofenceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Handles the five views that were given this activity as their listener in bindViews.
        switch (v.getId()) {
            case R.id.iv_back:
                // Swaps the search card back out for the main bar. The search text and the adapter
                // filter are left as they are.
                linear_main.setVisibility(View.VISIBLE);
                cv_filter.setVisibility(View.GONE);

                break;
            case R.id.iv_search:
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty : Search Clicked");
                linear_main.setVisibility(View.GONE);
                cv_filter.setVisibility(View.VISIBLE);
                break;

            case R.id.linear_branch:
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty : Branch Filter");
                Intent i_branch = new Intent(context, BranchListActivity.class);
                Bundle bundleBranch = new Bundle();
                // The current selection is passed along so the branch list can show it. The choice
                // comes back to onActivityResult under request code 1000.
                bundleBranch.putParcelable("branch", branchSelected);
                i_branch.putExtras(bundleBranch);
                startActivityForResult(i_branch, 1000);
                break;
            case R.id.linear_globalOnly:
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty : gofence Global checked");
                // Flips the flag. toggleGlobalList then rebuilds the shown map and restyles the
                // chip to match.
                isGlobalSelected = !isGlobalSelected;
                toggleGlobalList(isGlobalSelected);
                break;
            case R.id.tv_clear:
                PrivateExchange.getmInstance().logCustom("GeofenceListActivty : Filter Cleared");
                // Resets both chip styles and the branch label, then restores the full list with
                // toggleGlobalList(false). It then empties the search field, which runs filter("")
                // through the watcher, and finally resets the branch to the default.
                isGlobalSelected = false;
                setStatusColor(linear_globalOnly, tv_globalOnly, false);
                setStatusColor(linear_branch, tv_branch, false);
                tv_branch.setText("Select Branch");
                toggleGlobalList(isGlobalSelected);
                search_geofence.setText("");
                addDefaultOrg();
                break;
        }
    }

    private void toggleGlobalList(boolean isGlobal){
        // Rebuilds the shown map from the full map by the global flag alone. Any branch selection
        // is not taken into account here.
        geofenceList.clear();
        if(!isGlobal) {
            geofenceList.putAll(geofenceListAll);
        }else{
            for(int i=0;i<geofenceListAll.size();i++){
                String key = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geoFence = geofenceListAll.get(key);
                if(geoFence.getIsGlobal()){
                    geofenceList.put(geoFence.get_id(), geoFence);
                }
            }
        }
        setStatusColor(linear_globalOnly, tv_globalOnly, isGlobal);
        geofenceListAdapter.notifyDataSetChanged();
    }

    private void filterListByBranch(){
        // Without a selected branch id this does nothing, and the shown map stays as it is.
        if(branchSelected == null || branchSelected.get_id() == null)
            return;
        geofenceList.clear();
        // When the global chip is on, global geofences are added first, followed by those whose
        // company id equals the branch id. A geofence that matches both keeps its first position.
        // For example, with [g1 global, b1 of X, g2 global and of X] and branch X selected, the
        // result is [g1, g2, b1].
        if(isGlobalSelected) {
            for(int i=0;i<geofenceListAll.size();i++){
                String key = (String) geofenceListAll.keySet().toArray()[i];
                GeoFence geoFence = geofenceListAll.get(key);
                if(geoFence.getIsGlobal()){
                    geofenceList.put(geoFence.get_id(), geoFence);
                }
            }
        }
        for(int i=0;i<geofenceListAll.size();i++){
            String key = (String) geofenceListAll.keySet().toArray()[i];
            GeoFence geoFence = geofenceListAll.get(key);
            if(geoFence.getCompanyId()!= null && geoFence.getCompanyId().equals(branchSelected.get_id())) {
                geofenceList.put(geoFence.get_id(), geoFence);
            }
        }

        geofenceListAdapter.notifyDataSetChanged();
        // The adapter's filter is reapplied with the last search text after the rebuild.
        geofenceListAdapter.getFilter().filter(filterText);
    }

    // typeOfGeofence: false opens the circle editor, true the polygon editor
    private static void setData(String name, boolean isGlobal, boolean typeOfGeofence) {
        // Static, so it relies on the static context. false opens CircleDemoActivity and true
        // opens DrawPolygonActivity, and both receive the same three extras.
        if (!typeOfGeofence) {
            PrivateExchange.getmInstance().logCustom("GeofenceListActivity: View geofence create through Circle");
            Intent intent = new Intent(context, CircleDemoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("geofence_name", name);
            bundle.putBoolean("checked", isGlobal);
            bundle.putBoolean("typeOfgeofence", typeOfGeofence);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            PrivateExchange.getmInstance().logCustom("GeofenceListActivity: View geofence create through Polygon");
            Intent intent = new Intent(context, DrawPolygonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("geofence_name", name);
            bundle.putBoolean("checked", isGlobal);
            bundle.putBoolean("typeOfgeofence", typeOfGeofence);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BranchListActivity's result is matched by the custom result code 1000, not RESULT_OK. A
        // branch is taken only if it is non-null with a non-empty name; then the chip is styled
        // and the branch filter applied.
        if (requestCode == 1000 && resultCode == 1000) {
            if(data!= null){
                Bundle extras = data.getExtras();
                if(extras.containsKey("branch")){
                    Branch parcelable = extras.getParcelable("branch");
                    if(parcelable!=null && parcelable.getName()!=null && !parcelable.getName().equals("")){
                        tv_branch.setText(parcelable.getName());
                        setStatusColor(linear_branch, tv_branch, true);
                        branchSelected = parcelable;
                        filterListByBranch();
                    }
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 1200) {
            // Fills the source field and coordinates of the most recently opened create dialog,
            // since etSource points at that dialog's view. Code 1300 below does the same for the
            // destination.
            Place place = Autocomplete.getPlaceFromIntent(data);
            etSource.setText(place.getAddress());
            sourceLatLng = place.getLatLng();
        } else if (resultCode == RESULT_OK && requestCode == 1300) {
            Place place = Autocomplete.getPlaceFromIntent(data);
            etDestination.setText(place.getAddress());
            destinationLatLng = place.getLatLng();
        }
    }

    private void showCreateGeofenceDialog() {
        // A one-element array so that the anonymous listeners can change the shape choice. false
        // means circle, which is the default.
        final boolean[] typeDraw = {false};
        // Reset so that each dialog starts on circle with no route endpoints chosen.
        isRootgeofenceselected = false;
        sourceLatLng = null;
        destinationLatLng = null;
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        final View view = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet2, null);
        bottomSheetDialog.setContentView(view);
        final EditText geofence_name = view.findViewById(R.id.geofence_name);
        Switch make_it_global = view.findViewById(R.id.make_it_global);

        final TextView circle = view.findViewById(R.id.circle);
        final TextView polygon = view.findViewById(R.id.polygon);
        final TextView rootGeofecnce = view.findViewById(R.id.rootGeofecnce);
        Button next = view.findViewById(R.id.next);
        TextInputLayout sourceLayout = view.findViewById(R.id.sourceLayout);
        TextInputLayout destinationLayout = view.findViewById(R.id.destinationLayout);
        etSource = view.findViewById(R.id.etSource);
        etDestination = view.findViewById(R.id.etDestination);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must be non-empty. In route mode, both endpoints must also be set.
                // Otherwise the name switch's state and the chosen shape are passed to setData.
                if (!geofence_name.getText().toString().isEmpty()) {
                    if (isRootgeofenceselected) {
                        // If either endpoint is missing, the click does nothing: the dialog stays
                        // open and no error is shown.
                        if(sourceLatLng != null && destinationLatLng != null) {
                            bottomSheetDialog.dismiss();
                            // The route editor receives the name, both coordinates and both
                            // address texts, but not the make_it_global switch.
                            Intent intent = new Intent(context, GeofenceRootActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geofence_name", geofence_name.getText().toString());
                            bundle.putDouble("sourceLat", sourceLatLng.latitude);
                            bundle.putDouble("sourceLng", sourceLatLng.longitude);
                            bundle.putDouble("destLat", destinationLatLng.latitude);
                            bundle.putDouble("destLng", destinationLatLng.longitude);
                            bundle.putString("sourceAddress", etSource.getText().toString());
                            bundle.putString("destAddress", etDestination.getText().toString());
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    } else {
                        bottomSheetDialog.dismiss();
                        setData(geofence_name.getText().toString(), make_it_global.isChecked(), typeDraw[0]);
                    }

                } else {
                    geofence_name.setError("Name required");
                }
            }

        });
        etSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompletePopUp(1200);
            }
        });
        etDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAutoCompletePopUp(1300);
            }
        });

        // Circle is styled as selected at the start, matching typeDraw[0] being false.
        circle.setBackgroundColor(getResources().getColor(R.color.colorRed));
        circle.setTextColor(Color.parseColor("#FFFFFF"));
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                circle.setBackgroundColor(getResources().getColor(R.color.colorRed));
                circle.setTextColor(Color.parseColor("#FFFFFF"));
                polygon.setBackgroundResource(R.drawable.red_border_background);
                polygon.setTextColor(Color.parseColor("#000000"));
                rootGeofecnce.setBackgroundResource(R.drawable.red_border_background);
                rootGeofecnce.setTextColor(Color.parseColor("#000000"));
                // Choosing circle or polygon leaves route mode and hides the endpoint fields.
                typeDraw[0] = false;
                isRootgeofenceselected = false;
                sourceLayout.setVisibility(View.GONE);
                destinationLayout.setVisibility(View.GONE);
            }
        });

        polygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                polygon.setBackgroundColor(getResources().getColor(R.color.colorRed));
                polygon.setTextColor(Color.parseColor("#FFFFFF"));
                circle.setBackgroundResource(R.drawable.red_border_background);
                circle.setTextColor(Color.parseColor("#000000"));
                rootGeofecnce.setBackgroundResource(R.drawable.red_border_background);
                rootGeofecnce.setTextColor(Color.parseColor("#000000"));
                typeDraw[0] = true;
                isRootgeofenceselected = false;
                sourceLayout.setVisibility(View.GONE);
                destinationLayout.setVisibility(View.GONE);
            }
        });
        rootGeofecnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rootGeofecnce.setBackgroundColor(getResources().getColor(R.color.colorRed));
                rootGeofecnce.setTextColor(Color.parseColor("#FFFFFF"));
                circle.setBackgroundResource(R.drawable.red_border_background);
                circle.setTextColor(Color.parseColor("#000000"));
                polygon.setBackgroundResource(R.drawable.red_border_background);
                polygon.setTextColor(Color.parseColor("#000000"));
                // Route mode leaves typeDraw unchanged. The next button ignores it while
                // isRootgeofenceselected is true.
                isRootgeofenceselected = true;
                sourceLayout.setVisibility(View.VISIBLE);
                destinationLayout.setVisibility(View.VISIBLE);

            }
        });
        bottomSheetDialog.show();
    }
    private void showAutoCompletePopUp() {
        showAutoCompletePopUp();
    }

    private void showAutoCompletePopUp(int code) {
        try {
            // Places is initialized only once per process, with MAP_API_KEY, on first use.
            if (!Places.isInitialized()) {
                Places.initialize(getApplicationContext(), ApiConstants.MAP_API_KEY);
            }
            List<Place.Field> fieldList = PrivateExchange.fields;
            ArrayList<String> countries = PrivateExchange.getCountryList();
            // An overlay autocomplete limited to the fields and countries held by PrivateExchange.
            // The picked place returns to onActivityResult under the given request code.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.OVERLAY, fieldList).setCountries(countries)
                    .build(this);
            startActivityForResult(intent, code);
        } catch (Exception e) {
            // Any failure is only printed. No picker opens, and no result arrives.
            e.printStackTrace();
        }
    }

    private void addDefaultOrg() {
        // Replaces any picked branch with a new Branch. Branch filtering runs only once
        // branchSelected has a non-null id.
        branchSelected = new Branch();
    }

    /**
     * isSelected true applies the selected style, and false the unselected style. Null views are
     * skipped.
     */
    private void setStatusColor(LinearLayout linearLayout, TextView tvName,boolean isSelected){
        if(isSelected){
            if(linearLayout != null)
                linearLayout.setBackgroundResource(R.drawable.filter_select);
            if(tvName!= null)
                tvName.setTextColor(getResources().getColor(R.color.colorWhite));
        }else{
            if(linearLayout != null)
                linearLayout.setBackgroundResource(R.drawable.filter_unselect);
            if(tvName!= null)
                tvName.setTextColor(Color.parseColor("#ADADAD"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches every time the screen becomes visible, so geofences created or edited in the
        // editor screens appear on return.
        onRefreshData();
    }
}
