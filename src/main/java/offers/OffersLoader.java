/*
 * Runs one offers request through the ApiLoader base: the constructor stores the component type
 * and filters, and load passes them to the inherited apiClient's getOffers.
 */
package offers;

import android.content.Context;

import java.util.Map;

import core.ApiClient;
import core.ApiLoader;
import model.OffersResult;

/**
 * Loads the offers of a component type narrowed by the filters, or null on failure.
 */
public class OffersLoader extends ApiLoader<OffersResult> {
    private final String componentType;
    private final Map<?, ?> filters;

    public OffersLoader(Context context, ApiClient apiClient, String unused, String componentType,
                        Map<?, ?> filters) {
        super(context, apiClient);
        this.componentType = componentType;
        // The map is kept by reference, so changes made to it before load runs reach the request.
        this.filters = filters;
    }

    @Override
    protected OffersResult load() throws Exception {
        return apiClient.getOffers(componentType, filters);
    }
}
