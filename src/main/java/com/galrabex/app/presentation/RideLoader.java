/*
 * Fetches one ride through ApiLoader, using the ride id kept at construction for every load.
 */
package com.galrabex.app.presentation;

import android.content.Context;

import core.ApiClient;
import core.ApiLoader;
import model.Ride;

/**
 * Loads one ride by id, or null on failure.
 */
public class RideLoader extends ApiLoader<Ride> {
    private final String rideId;

    public RideLoader(Context context, ApiClient apiClient, String rideId) {
        super(context, apiClient);
        this.rideId = rideId;
    }

    @Override
    protected Ride load() throws Exception {
        return apiClient.getRide(rideId);
    }
}
