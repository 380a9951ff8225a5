/*
 * One catalog subgroup. It also builds the per-category subgroup lists that ComponentListAdapter
 * uses for its subgroup spinner, from three resource arrays paired by index.
 */
package com.galrabex.app.presentation.components;

import android.content.res.Resources;

import com.galrabex.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A component subgroup of the catalog, with an id and a label. The string arrays list each
 * subgroup with the id of the category it belongs to.
 */
public class SelectionOptions {
    private final String id;
    private final String label;

    public SelectionOptions(String id, String label) {
        this.id = id;
        this.label = label;
    }

    /** The subgroups of each category, keyed by the category id, in the order of the arrays. */
    public static Map<String, List<SelectionOptions>> fromResources(Resources resources) {
        // Index i of the three arrays describes one subgroup: its category id, its own id and its
        // label. The categories and labels arrays must be at least as long as ids.
        String[] categories = resources.getStringArray(R.array.component_subgroups_categories);
        String[] ids = resources.getStringArray(R.array.component_subgroups_ids);
        String[] labels = resources.getStringArray(R.array.component_subgroups_labels);
        // LinkedHashMap keeps categories in the order they first appear, and each list keeps array
        // order. A category's first listed subgroup is therefore the one ComponentListAdapter
        // picks when that category is chosen.
        Map<String, List<SelectionOptions>> subgroups = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            // A category's list is created on its first subgroup. For example, categories [x, y,
            // x] with ids [a, b, c] give x to [a, c] and y to [b].
            subgroups.computeIfAbsent(categories[i], category -> new ArrayList<>())
                    .add(new SelectionOptions(ids[i], labels[i]));
        }
        return subgroups;
    }

    public String getId() {
        return id;
    }

    /** The label, as the selectors show it. */
    @Override
    public String toString() {
        return label;
    }
}
