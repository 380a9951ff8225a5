/*
 * Shows only a progress bar while an AsyncTask runs the backend sync off the main thread. When the
 * task ends on the main thread, the activity reports the outcome to its caller and closes.
 */
package com.galrabex.app.presentation;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrabex.app.R;

/**
 * Asks the backend to sync the user's Strava gear, then ends with RESULT_OK, or shows the error
 * and ends with RESULT_CANCELED.
 */
public class StravaSyncActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        setTitle(R.string.sync_with_strava_label);
        new SyncTask().execute();
    }

    /**
     * An inner class, so it can call the activity's getApiClient, getString, setResult and finish.
     */
    private class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                getApiClient().syncStrava();
                return null;
            } catch (Exception e) {
                // Falls back to toString when the exception has no message. A failure therefore
                // always yields a non-null string, and onPostExecute never mistakes it for
                // success.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (error != null) {
                Toast.makeText(StravaSyncActivity.this, getString(R.string.sync_failed_message, error),
                        Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(Activity.RESULT_OK);
            }
            // finish comes after setResult so that the caller receives the chosen result code.
            finish();
        }
    }
}
