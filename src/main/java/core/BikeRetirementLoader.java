/*
 * Fetches a bike's retirement details through ApiClient.getBikeRetirement on the background thread
 * ApiLoader provides, so any network or parsing failure arrives as null.
 */
package core;

import android.content.Context;

import model.BikeRetirement;

/**
 * Loads what retiring a bike offers, by bike id, or null on failure.
 */
public class BikeRetirementLoader extends ApiLoader<BikeRetirement> {
    private final String bikeId;

    public BikeRetirementLoader(Context context, ApiClient apiClient, String bikeId) {
        super(context, apiClient);
        this.bikeId = bikeId;
    }

    @Override
    protected BikeRetirement load() throws Exception {
        return apiClient.getBikeRetirement(bikeId);
    }
}
