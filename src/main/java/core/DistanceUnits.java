/*
 * Builds id/label pairs by reading two parallel string arrays from resources and pairing them by
 * index: one list for component groups and one for component types. Code keeps the id. The label
 * is exposed only through toString, so a widget that renders items by toString shows the label.
 */
package core;

import android.content.res.Resources;

import com.galrabex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An option with an id and a label, read from a pair of string arrays: the component groups of the
 * catalog, and the component types.
 */
public class DistanceUnits {
    private final String id;
    private final String label;

    public DistanceUnits(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public static List<DistanceUnits> fromResources(Resources resources) {
        return of(resources, R.array.component_groups_ids, R.array.component_groups_labels);
    }

    public static List<DistanceUnits> getComponentTypes(Resources resources) {
        return of(resources, R.array.component_types_ids, R.array.component_types_labels);
    }

    /**
     * Index i of the ids array pairs with index i of the labels array, and the ids array sets the
     * count. A shorter labels array throws ArrayIndexOutOfBoundsException, and extra labels are
     * ignored.
     */
    private static List<DistanceUnits> of(Resources resources, int idsId, int labelsId) {
        String[] ids = resources.getStringArray(idsId);
        String[] labels = resources.getStringArray(labelsId);
        List<DistanceUnits> options = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            options.add(new DistanceUnits(ids[i], labels[i]));
        }
        return options;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return label;
    }
}
