/*
 * Keeps one lazily created instance that owns a shared Clock. It builds a new ApiClient each time
 * one is asked for, so the backend address is read from preferences on every call.
 */
package core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galrabex.app.R;

/**
 * Application-wide services: the clock and the backend client.
 */
public class AppServices {
    private static AppServices instance;

    private final Clock clock = new Clock();

    /**
     * Synchronized so that concurrent first calls create one instance, not two.
     */
    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    public Clock getClock() {
        return clock;
    }

    /**
     * The base URL is the "pref_api_url" preference, or the api_url resource when it is unset.
     */
    public ApiClient getApiClient(Context context) {
        // Read on every call, so a changed preference applies to the next client handed out;
        // clients already handed out keep their old URL.
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_api_url", context.getString(R.string.api_url));
        return new ApiClient(url);
    }
}
