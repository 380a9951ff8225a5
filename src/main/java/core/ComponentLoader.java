/*
 * Fetches one catalog component by id through ApiClient.getComponent on ApiLoader's background
 * thread, so a failed fetch or parse is delivered as null.
 */
package core;

import android.content.Context;

import model.CatalogComponentDetails;

/**
 * Loads one component by id, or null on failure.
 */
public class ComponentLoader extends ApiLoader<CatalogComponentDetails> {
    private final String componentId;

    public ComponentLoader(Context context, ApiClient apiClient, String componentId) {
        super(context, apiClient);
        this.componentId = componentId;
    }

    @Override
    protected CatalogComponentDetails load() throws Exception {
        return apiClient.getComponent(componentId);
    }
}
