/*
 * One catalog category, built from two string resource arrays that are paired by index.
 */
package catalog;

import android.content.res.Resources;

import com.galrabex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A component category of the catalog, with an id and a label, read from string arrays.
 */
public class BikeCatalog {
    private final String id;
    private final String label;

    public BikeCatalog(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public static List<BikeCatalog> fromResources(Resources resources) {
        // Each id is paired with the label at the same index. The labels array must be at least as
        // long as the ids array, or the loop throws ArrayIndexOutOfBoundsException.
        String[] ids = resources.getStringArray(R.array.component_categories_ids);
        String[] labels = resources.getStringArray(R.array.component_categories_labels);
        // Categories keep the order of the resource array, and the selectors show them in that
        // order.
        List<BikeCatalog> categories = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            categories.add(new BikeCatalog(ids[i], labels[i]));
        }
        return categories;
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
