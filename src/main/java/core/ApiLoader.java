/*
 * Runs a subclass's load on the loader's background thread and delivers its result. Every
 * exception becomes null, so a failure reaches the caller as a null result. onStartLoading starts
 * only one load per loader instance.
 */
package core;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that fetches one thing from the backend off the main thread. Any failure delivers null.
 */
public abstract class ApiLoader<T> extends AsyncTaskLoader<T> {
    protected final ApiClient apiClient;
    /**
     * Set by the first start and never cleared, so each loader instance loads once.
     */
    private boolean started;

    protected ApiLoader(Context context, ApiClient apiClient) {
        super(context);
        this.apiClient = apiClient;
    }

    protected abstract T load() throws Exception;

    @Override
    public T loadInBackground() {
        // Any exception from load, checked or runtime, becomes null, so a null result cannot be
        // told apart from a failure.
        try {
            return load();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads only when first started, so a screen that is stopped and started again keeps what it
     * shows; restartLoader makes a new loader to load again.
     */
    @Override
    protected void onStartLoading() {
        if (!started) {
            started = true;
            forceLoad();
        }
    }
}
