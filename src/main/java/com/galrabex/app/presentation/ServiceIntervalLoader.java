/*
 * Fetches one service interval through ApiLoader. The id kept at construction is passed unchanged
 * to getServiceInterval on every load.
 */
package com.galrabex.app.presentation;

import android.content.Context;

import core.ApiClient;
import core.ApiLoader;
import model.ServiceInterval;

/**
 * Loads one service interval, with its services, by id, or null on failure.
 */
public class ServiceIntervalLoader extends ApiLoader<ServiceInterval> {
    private final String serviceIntervalId;

    public ServiceIntervalLoader(Context context, ApiClient apiClient, String serviceIntervalId) {
        super(context, apiClient);
        this.serviceIntervalId = serviceIntervalId;
    }

    @Override
    protected ServiceInterval load() throws Exception {
        return apiClient.getServiceInterval(serviceIntervalId);
    }
}
