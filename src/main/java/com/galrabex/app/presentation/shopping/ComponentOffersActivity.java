/*
 * Shows the offers for one component type, narrowed by a filter map decoded from a JSON intent
 * extra, and lets the user add, edit or remove filters through chips. onCreate reads the extras,
 * sets up the toolbar and views, then calls loadOffers, which restarts a loader built from the
 * current componentType and filters. When the loader delivers, handleLoadResult replaces the
 * filter map with the result's filters, rebuilds the chips and shows either the offer list or a
 * message. Every chip or dialog action writes into the shared filters map and calls loadOffers
 * again, so the map must exist before the first load starts.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import model.Offer;
import model.OffersResult;
import components.ComponentTypeResources;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.galrabex.app.R;
import com.galrabex.app.presentation.BaseActivity;
import offers.FilterOption;
import offers.FilterSelection;
import offers.OfferLinkOpener;
import offers.OffersLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComponentOffersActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<OffersResult>
{
    /**
     * Read once from the intent. It feeds the toolbar title, each new loader and the switch that
     * picks suggested filters.
     */
    private String componentType;
    /**
     * Maps filter key to value. It starts from the intent's JSON, is replaced by each successful
     * result, and is changed by the chip and dialog handlers just before they reload.
     */
    private Map<String, Object> filters;

    private ChipGroup chipGroup;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private TextView notFoundView;
    private RecyclerView productList;

    private OffersAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_offers);

        Intent intent = getIntent();
        componentType = intent.getStringExtra("extra-component-type");

        String filtersJson = intent.getStringExtra("extra-query");

        try
        {
            JSONObject filterJson = new JSONObject(filtersJson);
            filters = OffersResult.filtersFromJson(filterJson);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // A malformed query falls back to an empty map, so the load runs unfiltered and later
            // code never sees a null map.
            filters = new HashMap<>();
        }

        // This runs after componentType is read because the title is built from it.
        setupToolbar();

        initViews();
        initSwipeRefresh();

        // The first load comes last because loadOffers and the result handler use the views and
        // the adapter set up just above.
        loadOffers();
    }

    private void initViews()
    {
        chipGroup = findViewById(R.id.cg_filters);
        swipeRefresh = findViewById(R.id.srl_swipe_refresh);
        progressBar = findViewById(R.id.pb_loading);
        notFoundView = findViewById(R.id.tv_products_not_found);
        Drawable notFoundIcon = AppCompatResources.getDrawable(this, R.drawable.components_not_found);
        // The not-found icon is placed in the top slot, above the message text.
        notFoundView.setCompoundDrawablesWithIntrinsicBounds(null, notFoundIcon, null, null);
        productList = findViewById(R.id.rv_products);

        productList.setLayoutManager(new LinearLayoutManager(this));
        productList.setHasFixedSize(true);

        // Tapping an offer hands it to OfferLinkOpener, with this activity as its context.
        adapter = new OffersAdapter(new OffersAdapter.OfferClickListener() {
            @Override
            public void onOfferClick(Offer offer)
            {
                new OfferLinkOpener(ComponentOffersActivity.this).open(offer);
            }
        });

        productList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.component_offers_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh_action:
                reload();

                return true;
            case R.id.about_action:
                openAbout();

                return true;
            // The up arrow enabled in setupToolbar arrives as android.R.id.home and behaves like
            // the back button.
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openAbout()
    {
        new AboutDialog(this).show();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Without an action bar, the title and the up arrow are both skipped.
        if (actionBar == null)
        {
            return;
        }

        String componentName = getString(ComponentTypeResources.getNameResId(componentType));
        // The localized component name is inserted into the title template.
        actionBar.setTitle(getString(R.string.component_offers_title, componentName));
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initSwipeRefresh()
    {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                reload();

                // The swipe spinner is cleared right away because loadOffers shows its own
                // progress bar for the actual load.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void reload()
    {
        loadOffers();
    }

    private void loadOffers()
    {
        // Chips and list are hidden while loading. The list comes back only through showProducts,
        // and the chips only through updateFilterChips, which runs only on a non-null result, so
        // the chips stay hidden after a failed load.
        chipGroup.setVisibility(View.INVISIBLE);
        productList.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // restartLoader with the fixed id 11 drops any running load and calls onCreateLoader
        // again, so each reload picks up the filters map as it is now.
        getSupportLoaderManager().restartLoader(11, null, this);
    }

    @Override
    public Loader<OffersResult> onCreateLoader(int id, Bundle bundle)
    {
        // The loader captures componentType and filters when it is created, and the null bundle is
        // unused because its inputs come from fields.
        return new OffersLoader(this, getApiClient(), null, componentType, filters);
    }

    @Override
    public void onLoadFinished(Loader<OffersResult> loader, OffersResult result)
    {
        handleLoadResult(loader, result);
    }

    @Override
    public void onLoaderReset(Loader<OffersResult> loader)
    {

    }

    /**
     * This gets the loader's result. Null selects the failure message. Otherwise it stores the
     * result's filters, rebuilds the chips and fills the adapter, then shows either the list or
     * the empty message.
     */
    public void handleLoadResult(Loader<OffersResult> loader, OffersResult result)
    {
        progressBar.setVisibility(View.INVISIBLE);

        int messageId;

        if (result == null)
        {
            messageId = R.string.component_offers_failed_message;
        }
        else
        {
            // Filters returned with the result replace the local ones, so the chips reflect the
            // filters the result carries.
            filters = result.getFilters();

            updateFilterChips();

            Offer[] offers = result.getOffers();
            // The adapter gets the array even when it is empty, so offers from an earlier load are
            // not left showing under the message.
            adapter.setOffers(offers);

            if (offers.length == 0)
            {
                messageId = R.string.component_offers_empty_message;
            }
            else
            {
                showProducts();

                // The early return keeps the message path below for the failure and empty cases
                // only.
                return;
            }
        }

        showMessage(getString(messageId));
    }

    private void showMessage(String message)
    {
        notFoundView.setText(message);

        productList.setVisibility(View.INVISIBLE);
        notFoundView.setVisibility(View.VISIBLE);
    }

    private void showProducts()
    {
        notFoundView.setVisibility(View.INVISIBLE);

        productList.setVisibility(View.VISIBLE);
        // A new result set starts scrolled to its first offer instead of keeping the old scroll
        // position.
        productList.getLayoutManager().scrollToPosition(0);
    }

    private void updateFilterChips()
    {
        chipGroup.setVisibility(View.VISIBLE);
        // All chips are rebuilt on every successful load, so old chips must be cleared first or
        // they would be duplicated.
        chipGroup.removeAllViews();

        // Filters offered for every component type, followed by type-specific ones
        List<String> suggestedFilters = new ArrayList<String>();
        suggestedFilters.add("brand");
        suggestedFilters.add("model");
        suggestedFilters.add("series");

        // Types not listed here get only the three common suggestions. For "chain", for example,
        // the list becomes brand, model, series, speeds, color.
        switch (componentType)
        {
            case "brake-pads":
                suggestedFilters.add("brake_type");
                suggestedFilters.add("pad_compound");

                break;

            case "cassette":
                suggestedFilters.add("speeds");
                suggestedFilters.add("gearing");

                break;

            case "chain":
                suggestedFilters.add("speeds");
                suggestedFilters.add("color");

                break;

            case "tyre":
                suggestedFilters.add("wheel_diameter");
                suggestedFilters.add("tire_width");
                suggestedFilters.add("tire_technology");

                break;

        }

        final List<FilterOption> options = new ArrayList<FilterOption>();

        for (String filterKey : suggestedFilters)
        {
            // Keys already active are not offered again. For a chain with brand set, the options
            // are model, series, speeds and color.
            if (filters.containsKey(filterKey))
            {
                continue;
            }

            options.add(new FilterOption(filterKey, FilterLabels.getLabel(this, filterKey)));
        }

        // The add chip appears only when at least one suggested filter is still unused.
        if (options.size() > 0)
        {
            Chip addFilterChip = new Chip(this, null, R.style.Widget_MaterialComponents_Chip_Action);
            addFilterChip.setChipIcon(AppCompatResources.getDrawable(this, R.drawable.ic_add_black_24dp));

            addFilterChip.setText(getString(R.string.component_offers_add_filter_chip_label));
            addFilterChip.setCheckable(false);
            addFilterChip.setClickable(true);
            addFilterChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String filterDialogTitle = getString(R.string.component_offers_add_filter_dialog_title);

                    FilterDialog filterDialog = new FilterDialog(ComponentOffersActivity.this,
                            filterDialogTitle, options.toArray(new FilterOption[0]));
                    filterDialog.setOnSelectionListener(new FilterDialog.FilterSelectionListener() {
                        @Override
                        public void onSelected(FilterSelection selection)
                        {
                            // put overwrites any existing value for the key, and the reload then
                            // rebuilds the chips from the result.
                            filters.put(selection.getKey(), selection.getValue());

                            loadOffers();
                        }
                    });

                    filterDialog.show();
                }
            });

            chipGroup.addView(addFilterChip);
        }

        // One removable chip per active filter.
        for (Map.Entry<String, Object> e : filters.entrySet())
        {
            final String key = e.getKey();
            final Object value = e.getValue();

            // Entry style gives each active filter a chip with a close icon for removal.
            Chip filterChip = new Chip(this, null, R.style.Widget_MaterialComponents_Chip_Entry);

            String label = FilterLabels.getLabel(this, key);
            String description = FilterLabels.formatValue(key, value);
            String buttonLabel = getString(R.string.component_offers_filter_chip_label, label, description);

            filterChip.setText(buttonLabel);
            filterChip.setCloseIconVisible(true);
            filterChip.setCheckable(false);
            filterChip.setClickable(true);
            filterChip.setOnCloseIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The chip disappears at once. The reload then hides the group and rebuilds it
                    // from the new result.
                    chipGroup.removeView(v);

                    filters.remove(key);

                    loadOffers();
                }
            });
            filterChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String filterDialogTitle = getString(R.string.component_offers_edit_filter_dialog_title);

                    // The edit dialog opens with the filter's current key and value.
                    FilterSelection selection = new FilterSelection(key, value);

                    FilterDialog filterDialog = new FilterDialog(ComponentOffersActivity.this,
                            filterDialogTitle, selection);
                    filterDialog.setOnSelectionListener(new FilterDialog.FilterSelectionListener() {
                        @Override
                        public void onSelected(FilterSelection selection)
                        {
                            // The chosen key and value are written into the shared map, and
                            // loadOffers runs again with the updated filters.
                            filters.put(selection.getKey(), selection.getValue());

                            loadOffers();
                        }
                    });

                    filterDialog.show();
                }
            });

            chipGroup.addView(filterChip);
        }
    }
}
