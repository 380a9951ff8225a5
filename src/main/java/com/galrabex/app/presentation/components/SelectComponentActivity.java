/*
 * Lets the user pick one component from a catalog list and returns its id and name to the calling
 * activity as the result. On create, the adapter's filter selectors are filled from resources with
 * a default category, group and subgroup, and loader 3 is started. Each filter change and each
 * swipe refresh restarts that loader, and onCreateLoader builds a ComponentsLoader from the three
 * selected ids. onLoadFinished hides the progress bar and shows the components, or a failure or
 * empty message. Tapping a component sets RESULT_OK and finishes the activity.
 */
package com.galrabex.app.presentation.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.CatalogComponentDetails;

import core.AppServices;
import core.DistanceUnits;

import com.galrabex.app.R;

import catalog.BikeCatalog;
import catalog.ComponentsLoader;

import java.util.List;
import java.util.Map;

/**
 * The activity is both the adapter's select listener and the loader callbacks. Because the
 * callbacks type is raw, loader results arrive as Object and are cast.
 */
public class SelectComponentActivity extends AppCompatActivity
        implements ComponentListAdapter.ComponentSelectListener, LoaderManager.LoaderCallbacks {
    private RecyclerView componentsView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ComponentListAdapter adapter;

    // State
    private BikeCatalog selectedCategory;
    /**
     * Together with selectedCategory, these hold the current filters. onCreateLoader reads them on
     * every restart of loader 3, so they must be set before loadComponents runs.
     */
    private DistanceUnits selectedGroup;
    private SelectionOptions selectedSubgroup;

    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.srl_swipe_refresh);
        componentsView = findViewById(R.id.rv_components);

        componentsView.setLayoutManager(new LinearLayoutManager(this));
        // A fixed size lets the RecyclerView skip relayout of itself when only its items change.
        componentsView.setHasFixedSize(true);

        adapter = new ComponentListAdapter(true, null, null, this, null);
        componentsView.setAdapter(adapter);

        progressBar = findViewById(R.id.pb_loading);
    }
    private void initRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    // The refresh gesture's own spinner stops at once, because loadComponents
                    // shows the progress bar while loader 3 runs.
                    @Override public void onRefresh() { reload(); swipeRefreshLayout.setRefreshing(false); }});
    }
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) { return; }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Select component...");
    }
    private void populateSelectors() {
        // Values
        List<BikeCatalog> categories = BikeCatalog.fromResources(getResources());
        List<DistanceUnits> groups = DistanceUnits.fromResources(getResources());
        Map<String, List<SelectionOptions>> subgroups = SelectionOptions.fromResources(getResources());

        // Initial values
        selectedCategory = categories.get(0);
        selectedGroup = groups.get(0);
        // The subgroup list is looked up by the first category's id, and its second entry (index
        // 1) becomes the default. A category missing from the map, or one with fewer than two
        // subgroups, throws here.
        selectedSubgroup = subgroups.get(selectedCategory.getId()).get(1);

        // Update selectors
        adapter.setFilters(
                selectedCategory,
                selectedGroup,
                selectedSubgroup,
                categories,
                groups,
                subgroups,
                this::applySelection
        );
    }

    /**
     * The adapter calls this when the user changes a filter. All three values are stored before
     * the reload so the new loader is built from them.
     */
    private void applySelection(BikeCatalog category, DistanceUnits group, SelectionOptions subgroup) {
        selectedCategory = category;
        selectedGroup = group;
        selectedSubgroup = subgroup;
        loadComponents();
    }
    private void reload() {
        loadComponents();
    }


    /**
     * A null result means the load failed, and an empty array means nothing matched. Only a
     * non-empty array replaces the adapter's items. The list is made visible again in every case.
     */
    public void showComponents(Loader loader, CatalogComponentDetails[] data) {
        progressBar.setVisibility(View.INVISIBLE);


        if(data == null) {
            adapter.showMessage(getString(R.string.components_failed_message));
        } else if(data.length == 0) {
            adapter.showMessage(getString(R.string.components_empty_message));
        } else {
            adapter.setComponents(data);
        }
        componentsView.setVisibility(View.VISIBLE);
    }

    public void loadComponents() {
        // The list stays hidden until showComponents shows it again. restartLoader drops any
        // running loader with id 3 and calls onCreateLoader again, so each call fetches with the
        // current filters.
        componentsView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Loader id 3: components list
        getSupportLoaderManager().restartLoader(3, null, this);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showComponents(loader, (CatalogComponentDetails[])data);
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // A new loader is built on each restart from the current category, group and subgroup ids,
        // and the last three arguments are left null.
        return new ComponentsLoader(this, AppServices.getInstance().getApiClient(this),
                selectedCategory.getId(),
                selectedGroup.getId(),
                selectedSubgroup.getId(),
                null, null, null);
    }
    @Override public void onLoaderReset(Loader loader) {}

    @Override
    public void onComponentSelected(final CatalogComponentDetails component) {
        // The caller reads the chosen component from the extras component-id and component-name.
        Intent data = new Intent();
        data.putExtra("component-id", component.getId());
        data.putExtra("component-name", component.getName());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_component);
        setupActionBar();

        initViews();
        // The order is required: populateSelectors needs the adapter made in initViews, and
        // loadComponents needs the selected values that populateSelectors sets.
        populateSelectors();
        initRefreshListener();

        loadComponents();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up acts as back, which finishes without setResult, so the caller gets
            // RESULT_CANCELED and no extras.
            case android.R.id.home: onBackPressed(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
