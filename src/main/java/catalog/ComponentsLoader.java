/*
 * Runs one of two backend list calls for the ApiLoader base class. The call is fixed at
 * construction by whether a parent id was passed.
 */
package catalog;

import android.content.Context;

import core.ApiClient;
import core.ApiLoader;
import model.CatalogComponentDetails;

/**
 * Loads a list of components, or null on failure. Without a parent id it lists the catalog by
 * category, group and subgroup. With one it lists that component's children, sorted by the field
 * that the subgroup argument then names.
 */
public class ComponentsLoader extends ApiLoader<CatalogComponentDetails[]> {
    private final String category;
    private final String group;
    private final String subgroup;
    private final String parentId;

    public ComponentsLoader(Context context, ApiClient apiClient, String category, String group,
                            String subgroup, String unusedA, String unusedB, String parentId) {
        super(context, apiClient);
        this.category = category;
        this.group = group;
        this.subgroup = subgroup;
        this.parentId = parentId;
    }

    @Override
    protected CatalogComponentDetails[] load() throws Exception {
        // The parent id takes precedence. When it is set, category and group are ignored, and
        // subgroup is passed as the second argument of getChildComponents.
        if (parentId != null) {
            return apiClient.getChildComponents(parentId, subgroup);
        }
        // Only this call uses all three catalog filters together.
        return apiClient.getComponents(category, group, subgroup);
    }
}
