/*
 * Supplies the user's bikes to the ApiLoader machinery by calling getBikes on the backend client.
 */
package com.galrabex.app.presentation;

import android.content.Context;

import core.ApiClient;
import core.ApiLoader;
import model.Bike;

/**
 * Loads the user's bikes, or null on failure.
 */
public class BikeListLoader extends ApiLoader<Bike[]> {

    public BikeListLoader(Context context, ApiClient apiClient) {
        super(context, apiClient);
    }

    @Override
    protected Bike[] load() throws Exception {
        return apiClient.getBikes();
    }
}
