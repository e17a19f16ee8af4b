/*
 * Shows trip templates in two lists, a horizontal most-used strip and a paged vertical list. Both
 * lists copy whatever PrivateExchange.getTemplateArrayList() holds when their helper reports
 * success, so reload must fetch the most used first and only then start the paged load. count and
 * filterString are the shared paging and search state that every getData call reads. Picking,
 * editing, adding and deleting run through the adapters' callbacks and lead either to a result for
 * the caller, to AddNewMultiDropTripActivity, or to a delete request followed by a full reload.
 */
package in.garrinix.track_and_trace.templates;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.garrinix.track_and_trace.PrivateExchange;
import in.garrinix.track_and_trace.R;
import in.garrinix.track_and_trace.multi_drop_trip.AddNewMultiDropTripActivity;
import in.garrinix.track_and_trace.templates.adapter.TemplateListAdapter;
import in.garrinix.track_and_trace.templates.adapter.TemplateListMostUsedAdapter;
import in.garrinix.track_and_trace.templates.helper.TemplateHelper;
import in.garrinix.track_and_trace.templates.helper.TemplateMostUsedHelper;
import in.garrinix.track_and_trace.templates.model.Template;
import in.garrinix.track_and_trace.trips.v2.model.TripLocationIds;

import java.util.ArrayList;

/**
 * Trip templates: the most used ones on top, then all of them 20 at a time, searched by name, with
 * add, edit and delete (the new-trip form in template mode). A tapped template starts a new trip
 * from it; with the "fromSelection" extra it goes back to the caller under "template" with result
 * code 400 instead.
 */
public class TemplateListActivity extends AppCompatActivity implements TemplateHelper.TemplateCallBack,
        TemplateListAdapter.TemplateListener {

    /**
     * Backing list of the vertical adapter; it is refilled from the shared template list on every
     * successful page load.
     */
    ArrayList<Template> templates = new ArrayList<>();
    /**
     * Backing list of the most-used strip, kept apart from templates so a page load cannot
     * overwrite it.
     */
    ArrayList<Template> mostUsed = new ArrayList<>();
    TemplateListAdapter adapter;
    TemplateListMostUsedAdapter mostUsedAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvNoData, tvMostUsed;
    RecyclerView rvMostUsed;
    /**
     * Read once from the launching Intent; it hides the add button and changes what a tap on a
     * template does.
     */
    boolean fromSelection;
    /** Offset of the next page; back to 0 on refresh, on a new search and after a change. */
    int count = 0;
    String filterString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_list_xml);
        fromSelection = getIntent().getBooleanExtra("fromSelection", false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.templates);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvNoData = findViewById(R.id.tvNoData);
        tvMostUsed = findViewById(R.id.tv_mostUsed);
        swipeRefreshLayout = findViewById(R.id.pullToRefresh);
        rvMostUsed = findViewById(R.id.rv_mostUsed);
        // Horizontal layout, so the most-used templates scroll sideways above the main list.
        rvMostUsed.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mostUsedAdapter = new TemplateListMostUsedAdapter(this, mostUsed);
        // The strip has its own listener because its positions index mostUsed, not templates.
        mostUsedAdapter.setTemplateListener(position -> onPicked(mostUsed.get(position)));
        rvMostUsed.setAdapter(mostUsedAdapter);

        RecyclerView recyclerView = findViewById(R.id.recycle_grid_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives fromSelection so it can change how rows look when templates are
        // being picked.
        adapter = new TemplateListAdapter(this, templates, fromSelection);
        adapter.setTemplateListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // At the bottom with a full last page, another page may exist.
                if (dy > 0 && !recyclerView.canScrollVertically(1)
                        && templates.size() > 0 && templates.size() % 20 == 0) {
                    count = templates.size();
                    getData();
                }
            }
        });
        // A pull-to-refresh reloads both lists from the first page.
        swipeRefreshLayout.setOnRefreshListener(this::reload);
        // In selection mode the caller only wants a template picked, so creating one is not
        // offered.
        findViewById(R.id.fab_add).setVisibility(fromSelection ? View.GONE : View.VISIBLE);
        findViewById(R.id.fab_add).setOnClickListener(v -> openForm(true, null));
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the search text restarts from offset 0 with the trimmed text and
                // sends a request at once, without waiting for typing to stop.
                count = 0;
                filterString = s.toString().trim();
                getData();
            }
        });
        // First load at start-up.
        reload();
    }

    /**
     * Both helpers fill the one shared template list, so the most used come first and the pages
     * are loaded after them (paging appends to what the shared list holds).
     */
    private void reload() {
        count = 0;
        // The most-used request goes out first; whether it succeeds or fails, its callback starts
        // the paged load, so the two requests never overlap.
        new TemplateMostUsedHelper(new TemplateMostUsedHelper.TemplateCallBack() {
            @Override
            public void onTemplateListSuccess() {
                mostUsed.clear();
                // Copied into mostUsed before getData runs, because the paged load's success also
                // reads PrivateExchange.getTemplateArrayList().
                mostUsed.addAll(PrivateExchange.getTemplateArrayList());
                mostUsedAdapter.notifyDataSetChanged();
                // The strip and its heading are hidden together when there is nothing to show.
                int shown = mostUsed.isEmpty() ? View.GONE : View.VISIBLE;
                tvMostUsed.setVisibility(shown);
                rvMostUsed.setVisibility(shown);
                getData();
            }

            @Override
            public void onTemplateListFailed(int httpCode, String message) {
                // A failed most-used request still lets the main list load.
                getData();
            }
        }, this).getData();
    }

    private void getData() {
        // A fresh helper for each request carries the current offset; the filter text goes with
        // the call.
        new TemplateHelper(this, this, count).getData(filterString);
    }

    private void onPicked(Template template) {
        if (fromSelection) {
            Intent intent = new Intent();
            intent.putExtra("template", template);
            // Result code 400 with the template under "template" is what the picking caller
            // receives.
            setResult(400, intent);
            finish();
        } else {
            openForm(false, template);
        }
    }

    /** The new-trip form: a trip from the template, or (forTemplate) a new or edited template. */
    private void openForm(boolean forTemplate, Template template) {
        Intent intent = new Intent(this, AddNewMultiDropTripActivity.class).putExtra("forTemplate", forTemplate);
        if (template != null) intent.putExtra("template", template);
        // Request code 100 marks the form; onActivityResult reloads only when the form answers
        // with result code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as a cancelled form, leaves the lists as they
        // are.
        if (requestCode == 100 && resultCode == 100) reload();
    }

    @Override
    public void onTemplateSelected(int position) {
        // Positions at or past the end of templates are ignored, so a tap on a row that no longer
        // exists does nothing.
        if (position < templates.size()) onPicked(templates.get(position));
    }

    @Override
    public void onTemplateEdit(int position) {
        if (position < templates.size()) openForm(true, templates.get(position));
    }

    @Override
    public void onTemplateDelete(int position) {
        if (position >= templates.size()) return;
        Template template = templates.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_title)
                .setMessage(getString(R.string.delete_template, template.getName()))
                .setPositiveButton(R.string.yes_title, (d, w) -> new TemplateHelper(this, this, 0).deleteTemplate(template.get_id()))
                .setNegativeButton(R.string.no_title, null)
                .show();
    }

    /** Lists every drop-off of the template. */
    @Override
    public void onDropOffCountClicked(int position) {
        // Nothing opens when the position is out of range or the template has no destinations.
        if (position >= templates.size() || templates.get(position).getDestinations() == null) return;
        ArrayList<String> addresses = new ArrayList<>();
        for (TripLocationIds stop : templates.get(position).getDestinations()) {
            // The formatted address is preferred; otherwise the stop's name is used, and
            // String.valueOf turns a null name into the text "null" rather than throwing.
            addresses.add(stop.getFormatted_address() != null ? stop.getFormatted_address() : String.valueOf(stop.getName()));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.drop_offs)
                .setItems(addresses.toArray(new String[0]), null)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    @Override
    public void onTemplateListSuccess() {
        // Stops the refresh spinner whether the load came from a pull, a scroll, a search or
        // reload.
        swipeRefreshLayout.setRefreshing(false);
        templates.clear();
        // The list is replaced, not appended to, so it holds exactly what the shared list holds
        // after the helper's update.
        templates.addAll(PrivateExchange.getTemplateArrayList());
        adapter.notifyDataSetChanged();
        // The empty-list message follows the list's new size.
        tvNoData.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTemplateListFailed(int httpCode, String message) {
        swipeRefreshLayout.setRefreshing(false);
        // On failure the rows already shown stay; the empty message only appears when nothing was
        // loaded before.
        tvNoData.setVisibility(templates.isEmpty() ? View.VISIBLE : View.GONE);
        showMessage(message);
    }

    @Override
    public void onAddTemplateSuccess() {
    }

    @Override
    public void onAddTemplateFailed(int httpCode, String message) {
    }

    @Override
    public void onUpdateTemplateSuccess() {
    }

    @Override
    public void onUpdateTemplateFailed(int httpCode, String message) {
    }

    @Override
    public void onDeleteTemplateSuccess() {
        // After a delete both lists are fetched again from offset 0, so the removed template
        // disappears from the strip as well.
        reload();
    }

    @Override
    public void onDeleteTemplateFailed(int httpCode, String message) {
        showMessage(message);
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
