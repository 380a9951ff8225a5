/*
 * Retires a bike as of a chosen date, together with any of its components the user ticks. The bike
 * id comes from the launching intent, and loader 2 fetches the bike's retirement data. The form
 * appears only if that data loaded and the bike can be retired; otherwise a dialog closes the
 * activity as cancelled. The toolbar retire action checks that the date is not in the future, then
 * sends the date and the ticked component ids through a background task. Success finishes with
 * RESULT_OK, and failure shows the error and keeps the form. The progress bar's visibility is the
 * loading flag that enables or disables the retire action.
 */
package com.galrabex.app.presentation.retire_components;

import model.BikeRetirement;
import model.RetireBikeRequest;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.AppServices;
import core.BikeRetirementLoader;
import core.HelpLauncher;
import core.LinkSpanHelper;

import com.galrabex.app.R;
import com.galrabex.app.presentation.DateTimeInputView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Through the raw callbacks, loader results arrive as Object and are cast in onLoadFinished.
 */
public class RetireBikeActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private View contentView;
    private ProgressBar progressBar;
    private DateTimeInputView dateInput;
    private RetireItemAdapter adapter;
    private TextView infoText;

    /**
     * Read from the bike-id extra in onCreate and passed to loader 2.
     */
    private String bikeId;
    private BikeRetirement bike;
    /**
     * Holds one entry per component of the loaded bike and is set only after a successful load.
     * Its selected entries supply the ids in the retire request.
     */
    private RetireItem[] retireItems;

    private void bindViews() {
        contentView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);
        dateInput = findViewById(R.id.dti_retired_at);
        dateInput.setDateHint(getString(R.string.date_input_label));
        dateInput.setTimeHint(getString(R.string.time_input_label));

        RecyclerView componentsView = findViewById(R.id.rv_components);
        componentsView.setLayoutManager(new LinearLayoutManager(this));
        // The list's height follows its items, and it does not take part in nested scrolling.
        componentsView.setHasFixedSize(false);
        ViewCompat.setNestedScrollingEnabled(componentsView, false);
        componentsView.setAdapter(adapter = new RetireItemAdapter());

        infoText = findViewById(R.id.tv_info);
    }
    private void bindBike() {
        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) { actionBar.setSubtitle(bike.getName()); }
        // The form starts from the retiredAt value of the loaded bike.
        dateInput.setDate(bike.getRetiredAt());
        adapter.setItems(retireItems);
    }
    private void setupInfoText() {
        SpannableStringBuilder infoString = new SpannableStringBuilder();
        infoString.append(getString(R.string.retire_components_info));
        infoString.append(" ");
        // A learn-more link is appended after the info text, and tapping it opens help through
        // HelpLauncher.
        LinkSpanHelper.appendLink(infoString, getString(R.string.learn_more_label), new ClickableSpan() {
            @Override public void onClick(View widget) { new HelpLauncher(widget.getContext()).learnMore(); }
        }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoString.append(".");
        infoText.setText(infoString);
        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpan.
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
    }
    private void setupDateListener() {
        dateInput.setOnChangeListener(new DateTimeInputView.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date newDate) {
                // The result is ignored here; the call only shows or clears the future-date error
                // while the user edits.
                isDateValid();
            }
        });
    }
    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        // Scrolls back to the top each time the form is shown again after a load or a submit.
        contentView.scrollTo(0, 0);
        // Makes the menu be prepared again so onPrepareOptionsMenu re-enables the retire action.
        invalidateOptionsMenu();
    }
    /**
     * Progress bar visibility is the only loading flag: showProgress sets it and showContent
     * clears it.
     */
    private boolean isLoading() { return progressBar.getVisibility() == View.VISIBLE; }
    /**
     * This and onNoticeDismissed both close the activity with RESULT_CANCELED, because the form
     * was never shown.
     */
    private void onLoadErrorDismissed(DialogInterface dialog, int which) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    private void onNoticeDismissed(DialogInterface dialog, int which) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    /**
     * restartLoader makes onCreateLoader build a new loader for id 2 from bikeId.
     */
    private void loadBike() { showProgress(); getSupportLoaderManager().restartLoader(2, null, this); }
    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }
    /**
     * The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
     */
    private void showLoadError() {
        new AlertDialog.Builder(this).setTitle(R.string.error_label).setMessage(R.string.load_failed_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onLoadErrorDismissed(dialog, which))
                .setCancelable(false).show();
    }
    /**
     * Shown when the loaded bike reports that it cannot be retired. Like the load error, it can
     * only be dismissed with OK, which ends the activity.
     */
    private void showRetireNotice() {
        new AlertDialog.Builder(this).setTitle(R.string.error_label).setMessage(R.string.retire_bike_notice)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onNoticeDismissed(dialog, which))
                .setCancelable(false).show();
    }

    /**
     * Runs from the toolbar retire action; nothing is sent when the date fails validation.
     */
    private void attemptRetire() {
        if(!validateForm()) { return; }
        submitRetire();
    }
    /**
     * The error text from RetireBikeTask is put into the failure message. The dialog just closes
     * and leaves the form for another try.
     */
    private void showRetireError(final String error) {
        new AlertDialog.Builder(this).setTitle(R.string.error_label)
                .setMessage(getString(R.string.retire_bike_failed_message, error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    /**
     * showProgress hides the form and disables the action before the task starts, so a second tap
     * cannot submit again while it runs.
     */
    private void submitRetire() {
        showProgress();

        List<String> ids = new ArrayList<>();
        // Only ticked items go into the request; if none are ticked, an empty array is sent.
        for (RetireItem item : retireItems) { if (item.isSelected()) { ids.add(item.getId()); } }
        // The date is read from the input at submit time rather than from a stored field.
        RetireBikeRequest request = new RetireBikeRequest(dateInput.getDate(), ids.toArray(new String[0]));

        new RetireBikeTask().execute(bikeId, request);
    }
    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) { return; }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        actionBar.setTitle(R.string.retire_bike_title);
    }
    private void showProgress() {
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private boolean validateForm() {
        return isDateValid();
    }
    /**
     * The input's date is checked against the app clock. A date equal to now passes, while a date
     * one minute ahead fails and shows the future-date error. Any valid date clears that error
     * again.
     */
    private boolean isDateValid() {
        Date now = AppServices.getInstance().getClock().now();

        if(dateInput.getDate().after(now)) {
            dateInput.setError(getString(R.string.retired_at_in_future_error));
            dateInput.setErrorEnabled(true);
            return false;
        }

        dateInput.setErrorEnabled(false);
        return true;
    }

    /**
     * A null bike means the load failed. The date listener is attached only after bindBike has set
     * the loaded date.
     */
    public void onBikeLoaded(Loader loader, BikeRetirement bike) {
        if(bike == null) {
            showLoadError();
            return;
        }
        if(!bike.canBeRetired()) {
            showRetireNotice();
            return;
        }
        this.bike = bike;
        this.retireItems = RetireItem.fromComponents(bike.getComponents());

        showContent();
        bindBike();
        setupDateListener();
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // This activity starts only loader 2, so the result is a BikeRetirement or null.
        onBikeLoaded(loader, (BikeRetirement) data);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // bikeId is null if the launching intent had no bike-id extra, and it is passed on as is.
        return new BikeRetirementLoader(this, AppServices.getInstance().getApiClient(this), bikeId);
    }
    @Override public void onLoaderReset(Loader loader) {}

    /**
     * The params are the bike id and the request. The result is null on success or an error string
     * on failure.
     */
    private class RetireBikeTask extends AsyncTask {
        /**
         * Runs off the main thread. Any exception is turned into its message, or into itself when it
         * has none, which onPostExecute hands back on the main thread.
         */
        @Override protected String doInBackground(Object... params) {
            String id = (String) params[0];
            RetireBikeRequest request = (RetireBikeRequest) params[1];

            try {
                AppServices.getInstance().getApiClient(RetireBikeActivity.this).retireBike(id, request);
                return null;
            } catch (Exception e) { return e.getMessage() != null ? e.getMessage() : e.toString(); }
        }
        /**
         * Runs on the main thread after the call. The form is shown again first, so it is back in
         * place when the error dialog closes.
         */
        protected void showResult(final String error) {
            showContent();
            if (error != null) { showRetireError(error); return; }
            finishWithSuccess();
        }
        @Override protected void onPostExecute(Object error) { showResult((String) error); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retire_bike);
        // The caller must supply the bike id in the bike-id extra.
        bikeId = getIntent().getStringExtra("bike-id");

        // The views are bound before loadBike because showProgress uses contentView and
        // progressBar.
        setupToolbar();
        bindViews();
        setupInfoText();
        loadBike();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.retire_bike_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed(); return true;
            case R.id.retire_action: attemptRetire(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu, so the retire action stays disabled while
        // the progress bar is showing.
        menu.findItem(R.id.retire_action).setEnabled(!isLoading());
        return true;
    }
}
