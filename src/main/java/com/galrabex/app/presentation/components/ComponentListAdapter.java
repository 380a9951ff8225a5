/*
 * Drives a RecyclerView. When showFilters is true, position 0 holds a header row of three
 * spinners, followed by either the component rows or a single message row. The header keeps the
 * current category, group and subgroup in the adapter's fields and reports each real change to the
 * SelectionListener. The caller then passes the resulting list to setComponents or a text to
 * showMessage. setFilters must be called before the header is bound, because bind reads the option
 * lists and the current category.
 */
package com.galrabex.app.presentation.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrabex.app.R;
import com.galrabex.app.presentation.SpinnerInputLayout;

import catalog.BikeCatalog;
import core.DistanceUnits;
import model.CatalogComponentDetails;

import java.util.List;
import java.util.Map;

/**
 * The catalog list: a header with the category, group and subgroup selectors, then either the
 * components or a message in their place.
 */
public class ComponentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_FILTERS = 0;
    private static final int TYPE_COMPONENT = 1;
    private static final int TYPE_MESSAGE = 2;

    public interface ComponentSelectListener {
        void onComponentSelected(CatalogComponentDetails component);
    }

    /** Told the whole selection when one selector changes. */
    public interface SelectionListener {
        void onSelectionChanged(BikeCatalog category, DistanceUnits group, SelectionOptions subgroup);
    }

    private final boolean showFilters;
    private final ComponentSelectListener selectListener;

    /**
     * The current selection, shared by the adapter and its header holder. The holder reads it in
     * bind and overwrites it when the user picks something.
     */
    private BikeCatalog category;
    private DistanceUnits group;
    private SelectionOptions subgroup;
    private List<BikeCatalog> categories;
    private List<DistanceUnits> groups;
    /**
     * Subgroup lists keyed by category id. Every category offered needs a non-empty entry here,
     * because bind and the category handler look it up and the handler takes its first element.
     */
    private Map<String, List<SelectionOptions>> subgroups;
    private SelectionListener selectionListener;

    /**
     * Starts empty so getItemCount works before the first load.
     */
    private CatalogComponentDetails[] components = new CatalogComponentDetails[0];
    /**
     * When this is non-null, it replaces all component rows with one message row.
     */
    private String message;

    /** showFilters: whether the header with the selectors comes first. */
    public ComponentListAdapter(boolean showFilters, Object unusedA, Object unusedB,
                                ComponentSelectListener selectListener, Object unusedC) {
        this.showFilters = showFilters;
        this.selectListener = selectListener;
    }

    public void setFilters(BikeCatalog category, DistanceUnits group, SelectionOptions subgroup,
                           List<BikeCatalog> categories, List<DistanceUnits> groups,
                           Map<String, List<SelectionOptions>> subgroups, SelectionListener listener) {
        this.category = category;
        this.group = group;
        this.subgroup = subgroup;
        this.categories = categories;
        this.groups = groups;
        this.subgroups = subgroups;
        this.selectionListener = listener;
        notifyDataSetChanged();
    }

    public void setComponents(CatalogComponentDetails[] components) {
        this.components = components;
        // Setting components clears any message, which would otherwise keep hiding them.
        message = null;
        notifyDataSetChanged();
    }

    /**
     * The components stay stored but hidden until setComponents is called again.
     */
    public void showMessage(String message) {
        this.message = message;
        notifyDataSetChanged();
    }

    private int headers() {
        return showFilters ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // With the header shown and 5 components, the count is 6. With a message, the count is 2
        // however many components are stored.
        return headers() + (message != null ? 1 : components.length);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers()) {
            return TYPE_FILTERS;
        }
        // All non-header rows share one type, because either every row is a component or the only
        // row is the message.
        return message != null ? TYPE_MESSAGE : TYPE_COMPONENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FILTERS) {
            return new FiltersHolder(inflater.inflate(R.layout.item_component_filters, parent, false));
        }
        int layout = viewType == TYPE_MESSAGE ? R.layout.item_components_message : R.layout.item_catalog_component;
        // Message and component rows need no view lookups, so a plain anonymous holder is enough.
        // Their layouts need a TextView root, because onBindViewHolder casts itemView.
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class identifies the header. The message field decides between the other
        // two row kinds.
        if (holder instanceof FiltersHolder) {
            ((FiltersHolder) holder).bind();
        } else if (message != null) {
            ((TextView) holder.itemView).setText(message);
        } else {
            // Positions are shifted back by the header count. With the header shown, position 1
            // reads components[0].
            CatalogComponentDetails component = components[position - headers()];
            ((TextView) holder.itemView).setText(component.getName());
            // Set on every bind, replacing the listener a recycled view kept for another
            // component.
            holder.itemView.setOnClickListener(v -> selectListener.onComponentSelected(component));
        }
    }

    /**
     * The three selectors. A spinner also reports the selection it is given, so only a pick that
     * differs from the current one counts as a change.
     */
    private class FiltersHolder extends RecyclerView.ViewHolder implements AdapterView.OnItemSelectedListener {
        private final Spinner categorySpinner;
        private final Spinner groupSpinner;
        private final Spinner subgroupSpinner;

        FiltersHolder(View view) {
            super(view);
            // One holder listens to all three spinners and tells them apart by parent in
            // onItemSelected.
            categorySpinner = ((SpinnerInputLayout) view.findViewById(R.id.sil_category)).getSpinner();
            groupSpinner = ((SpinnerInputLayout) view.findViewById(R.id.sil_group)).getSpinner();
            subgroupSpinner = ((SpinnerInputLayout) view.findViewById(R.id.sil_subgroup)).getSpinner();
            categorySpinner.setOnItemSelectedListener(this);
            groupSpinner.setOnItemSelectedListener(this);
            subgroupSpinner.setOnItemSelectedListener(this);
        }

        void bind() {
            show(categorySpinner, categories, category);
            show(groupSpinner, groups, group);
            // The subgroup list depends on the current category, so that category must be a key of
            // subgroups.
            show(subgroupSpinner, subgroups.get(category.getId()), subgroup);
        }

        private void show(Spinner spinner, List<?> options, Object selected) {
            // A fresh adapter on each call, showing each option through its toString.
            ArrayAdapter<?> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, options);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // indexOf uses equals, and BikeCatalog and SelectionOptions keep Object's identity
            // equals. Their current values must therefore be the very instances held in the lists.
            // Passing false selects without animation.
            spinner.setSelection(options.indexOf(selected), false);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // Compared by reference against all three fields at once. This works because each
            // spinner holds the same instances as the fields, so an echoed value always matches
            // one of them.
            if (item == category || item == group || item == subgroup) {
                return;
            }
            if (parent == categorySpinner) {
                // Another category has other subgroups: its first one is taken.
                category = (BikeCatalog) item;
                // The new category's list must be non-empty, or get(0) throws. For example,
                // picking a category whose subgroups are [A, B] sets subgroup to A and rebuilds
                // that spinner before the listener is told. The rebuilt spinner's own echo of A
                // then matches and is ignored.
                subgroup = subgroups.get(category.getId()).get(0);
                show(subgroupSpinner, subgroups.get(category.getId()), subgroup);
            } else if (parent == groupSpinner) {
                group = (DistanceUnits) item;
            } else {
                subgroup = (SelectionOptions) item;
            }
            // Called once per real change, with the full updated selection, including a subgroup
            // that was reset by a category change.
            selectionListener.onSelectionChanged(category, group, subgroup);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
