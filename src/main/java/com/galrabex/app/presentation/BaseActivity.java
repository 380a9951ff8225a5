/*
 * Lets every screen that extends it reach the backend client from the AppServices singleton,
 * passing itself as the context.
 */
package com.galrabex.app.presentation;

import androidx.appcompat.app.AppCompatActivity;

import core.ApiClient;
import core.AppServices;

/**
 * Base of the app's screens: gives them the backend client.
 */
public class BaseActivity extends AppCompatActivity {
    protected ApiClient getApiClient() {
        return AppServices.getInstance().getApiClient(this);
    }
}
