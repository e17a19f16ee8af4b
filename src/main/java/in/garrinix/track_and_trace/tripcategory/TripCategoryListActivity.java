/*
 * Lists trip categories in pages of 20, lets the user filter, refresh and add categories, and
 * returns a tapped category to the calling screen. Every load creates a new TripCategoryListHelper
 * with the current filterString and count, and the helper answers through the callback methods
 * here. On success, the list shared with the adapter is cleared and refilled from the list held by
 * PrivateExchange, never replaced. count is the skip offset: it is reset to 0 on refresh, on
 * search and after an add, and raised by 20 when the list is scrolled to its end.
 */
package in.garrinix.track_and_trace.tripcategory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.tripcategory.adapter.TripCategoryListAdapter;
import in.garrinix.track_and_trace.tripcategory.helper.TripCategoryListHelper;
import in.garrinix.track_and_trace.tripcategory.model.TripCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TripCategoryListActivity extends AppCompatActivity implements View.OnClickListener,
        TripCategoryListAdapter.TripCategoryListener , TripCategoryListHelper.TripCategoryCallBack, SearchView.OnQueryTextListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    FloatingActionButton fab_add;
    ArrayList<TripCategory> tripCategories;
    TripCategoryListAdapter tripCategoryListAdapter;
    BottomSheetDialog dialog;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvNoData;
    int count = 0;
    private SearchView searchView;
    String filterString = "";

    public TripCategoryListActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tripcategory_list_xml);
        initializeWidgets();
    }

    private void initializeWidgets() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.trip_categories);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNoData = findViewById(R.id.tvNoData);
        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        recyclerView = findViewById(R.id.recycle_grid_view);
        fab_add = findViewById(R.id.fab_add);
        // The add button starts hidden, so the add sheet opens only if the button is made visible.
        fab_add.setVisibility(View.GONE);
        fab_add.setOnClickListener(this);
        tripCategories = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tripCategoryListAdapter = new TripCategoryListAdapter(this, tripCategories);
        tripCategoryListAdapter.setListener(this);
        recyclerView.setAdapter(tripCategoryListAdapter);
        tripCategoryListAdapter.notifyDataSetChanged();

        setRecycleViewScroll();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting count to 0 makes the refresh fetch the first page again instead of the
                // next one.
                count = 0;
                getData();
            }
        });

        getData();
    }

    private void setRecycleViewScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) { // scrolling down.
                    // canScrollVertically with a downward direction returns false once the last
                    // row is fully shown, which marks the end of what has been loaded.
                    if (!recyclerView.canScrollVertically(View.FOCUS_DOWN)) {
                        // The next page is requested only when the list size is a nonzero multiple
                        // of 20, meaning every page so far came back full. Example: with 40 items
                        // and count 20, count becomes 40 and the request skips 40. With 37 items,
                        // nothing more is requested.
                        if (tripCategories != null && tripCategories.size() > 0 && tripCategories.size() % 20 == 0) {
                            count = count + 20;
                            getData();
                        }
                    }
                }
            }
        });
    }

    /**
     * Stops the pull-to-refresh spinner only if it is showing. Every callback calls this, because
     * a load started any other way can finish while a refresh is in progress.
     */
    private void hideRefresh() {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
    }

    private void getData() {
        // A new helper is made for each load, with this activity passed both as the context and as
        // the callback.
        TripCategoryListHelper tripCategoryListHelper = new TripCategoryListHelper(this, this);
        tripCategoryListHelper.getData(filterString, count);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fab_add) {
            addTripCategory();
        }
    }

    @Override
    public void onTripCategorySelected(int position) {
        // The position is checked against the list size, so an index that no longer matches the
        // list cannot throw.
        if (position > -1 && tripCategories != null && tripCategories.size() > position) {
            TripCategory tripCategory = tripCategories.get(position);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putParcelable("tripCategory", tripCategory);
            intent.putExtras(b);
            // The chosen category goes back as the Parcelable extra "tripCategory" with result
            // code 2, and the screen then closes through onBackPressed.
            setResult(2, intent);
            onBackPressed();
        }
    }

    @Override
    public void onTripCategoryListSuccess() {
        hideRefresh();
        // A null shared list leaves the current rows unchanged; the empty-state text is updated
        // either way.
        if (PrivateExchange.getTripCategoryArrayList() != null) {
            tripCategories.clear();
            tripCategories.addAll(PrivateExchange.getTripCategoryArrayList());
            tripCategoryListAdapter.notifyDataSetChanged();
        }
        tvNoData.setVisibility((tripCategories.size() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTripCategoryAddedSuccess() {
        hideRefresh();
        // After an add, the list reloads from offset 0 so the new category can appear.
        count = 0;
        getData();
    }

    @Override
    public void onTripCategoryFailed(int errorCode, String errorMessage) {
        hideRefresh();
        // On failure the rows stay as they are, and the empty-state text shows only when nothing
        // has been loaded.
        tvNoData.setVisibility((tripCategories.size() == 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each text change restarts paging at offset 0, using the new text as the filter.
        count = 0;
        filterString = newText;
        getData();
        return true;
    }

    private void addTripCategory() {
        View view = LayoutInflater.from(this).inflate(R.layout.add_tripcategory_bottom_sheet, null);
        EditText et_tripCategory = view.findViewById(R.id.et_tripCategory);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tripCategory = et_tripCategory.getText().toString();
                // Only an empty field is rejected here; any other text is sent as entered.
                if (tripCategory.equalsIgnoreCase("")) {
                    et_tripCategory.setError("Category required");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The body carries the name under the key "category". The sheet closes
                        // before the request is sent, and the reply arrives through
                        // onTripCategoryAddedSuccess or onTripCategoryFailed.
                        jsonObject.put("category", tripCategory);
                        dialog.dismiss();
                        TripCategoryListHelper tripCategoryListHelper = new TripCategoryListHelper(TripCategoryListActivity.this, TripCategoryListActivity.this);
                        tripCategoryListHelper.addTripCategory(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // dialog is a field so that the Cancel and Submit listeners, which are created before it,
        // can dismiss it when clicked.
        dialog = new BottomSheetDialog(this, R.style.DialogStyle);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering happens on
        // each text change instead.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen the same way
        // Back does, without calling setResult.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
