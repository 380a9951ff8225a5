/*
 * Retires one component as of a chosen date, together with any of its child components the user
 * ticks. The component id comes from the launching intent. Two loaders start together: id 4
 * fetches the component and id 3 fetches the list of child items. The form is bound only after
 * both have stored their results, in whichever order they arrive, and a failed load shows a dialog
 * that closes the activity as cancelled. The chosen date is kept in the retiredAt field, which
 * both validation and submission read. The retire action sends the date and the ticked child ids
 * through a background task; success finishes with RESULT_OK, and failure shows the error and
 * keeps the form.
 */
package com.galrabex.app.presentation.retire_components;

import model.CatalogComponentDetails;
import model.RetireComponentRequest;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import core.ComponentLoader;

import com.galrabex.app.R;
import com.galrabex.app.presentation.DateTimeInputView;

import catalog.ComponentsLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Through the raw callbacks, loader results arrive as Object and are cast by loader id in
 * onLoadFinished.
 */
public class RetireComponentActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {
    private View contentView;
    private ProgressBar progressBar;
    private TextView disclaimerText;
    private DateTimeInputView dateInput;
    private View childrenContainer;
    private RetireItemAdapter adapter;

    private String componentId;
    /**
     * Null until loader 4 delivers; it also decides whether onCreateOptionsMenu enables the retire
     * action.
     */
    private CatalogComponentDetails component;
    /**
     * Starts at the moment the screen opens and is updated by onDateChanged, so submit and
     * validation read this field, not the input.
     */
    private Date retiredAt;
    /**
     * Null until loader 3 delivers. Together with component, it tells onLoadFinished when both
     * loads are done.
     */
    private RetireItem[] childItems;

    private void bindViews() {
        contentView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);
        disclaimerText = findViewById(R.id.tv_remove_from_targets_disclaimer);
        dateInput = findViewById(R.id.dti_retired_at);
        dateInput.setDateHint(getString(R.string.retire_component_retired_at_date_label));
        dateInput.setTimeHint(getString(R.string.retire_component_retired_at_time_label));
        childrenContainer = findViewById(R.id.ll_retire_children);

        RecyclerView childrenView = findViewById(R.id.rv_children);
        childrenView.setLayoutManager(new LinearLayoutManager(this));
        // The list's height follows its items, and it does not take part in nested scrolling.
        childrenView.setHasFixedSize(false);
        ViewCompat.setNestedScrollingEnabled(childrenView, false);
        childrenView.setAdapter(adapter = new RetireItemAdapter());
    }
    private void bindComponent() {
        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) { actionBar.setSubtitle(component.getName()); }

        // The disclaimer is shown only for a component that has targets.
        disclaimerText.setVisibility(component.hasTargets() ? View.VISIBLE : View.GONE);
        dateInput.setDate(retiredAt);
        // The children section is hidden when there are no child items, so an empty list is never
        // shown.
        childrenContainer.setVisibility(childItems.length > 0 ? View.VISIBLE : View.GONE);
        adapter.setItems(childItems);
    }
    private void setupDateListener() {
        dateInput.setOnChangeListener(createDateListener());
    }
    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }
    /**
     * Once the load error is acknowledged, the activity finishes as cancelled.
     */
    private void onLoadErrorDismissed(DialogInterface dialog, int which) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    /**
     * The new date is stored first, so both the check below and a later submit see it.
     */
    private void onDateChanged(Date newDate) {
        setRetiredAt(newDate);
        isDateValid();
    }
    /**
     * Both loaders start at once, and their results can come back in either order.
     */
    private void loadData() {
        showProgress();
        // Loader id 4: the component, 3: its child components
        getSupportLoaderManager().restartLoader(4, null, this);
        getSupportLoaderManager().restartLoader(3, null, this);
    }
    /**
     * A null array means the child load failed. childItems then stays null, so onDataReady is
     * never reached.
     */
    private void onChildrenLoaded(CatalogComponentDetails[] data) {
        if (data == null) { showLoadError(); return; }
        childItems = RetireItem.fromComponents(data);
    }
    /**
     * A null result means the load failed. component then stays null, so the form is never bound.
     */
    private void onComponentLoaded(CatalogComponentDetails data) {
        if(data == null) { showLoadError(); return; }
        component = data;
    }
    private void finishWithSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }
    private void showLoadError() {
        new AlertDialog.Builder(this).setTitle(R.string.error_label).setMessage(R.string.load_failed_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onLoadErrorDismissed(dialog, which))
                .setCancelable(false)
                .show();
    }
    /**
     * Runs when both loads are in. The date listener is attached after bindComponent has put
     * retiredAt into the input.
     */
    private void onDataReady() {
        invalidateOptionsMenu();
        showContent();
        bindComponent();
        setupDateListener();
    }

    /**
     * Nothing is sent when retiredAt is in the future.
     */
    private void attemptRetire() {
        if(!validateForm()) { return; }
        submitRetire();
    }
    private void showRetireError(final String error) {
        new AlertDialog.Builder(this).setTitle(R.string.error_label)
                .setMessage(getString(R.string.retire_component_failed_message, error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
    /**
     * Sends every date change to onDateChanged, which both stores and checks it.
     */
    private DateTimeInputView.OnDateChangedListener createDateListener() {
        return newDate -> onDateChanged(newDate);
    }
    /**
     * The progress state disables the retire action before the background task starts.
     */
    private void submitRetire() {
        showProgress();

        List<String> ids = new ArrayList<>();
        // Only ticked child items are sent. The array is empty if none are ticked or the component
        // has no children.
        for (RetireItem item : childItems) { if(item.isSelected()) { ids.add(item.getId()); } }

        RetireComponentRequest request = new RetireComponentRequest(retiredAt, ids.toArray(new String[0]));
        // The id sent is the loaded component's own id, not the component-id extra.
        new RetireComponentTask().execute(component.getId(), request);
    }

    private void setupToolbar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) { return; }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        actionBar.setTitle(R.string.retire_component_title);
    }
    private void showProgress() {
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private void setRetiredAt(Date retiredAt) { this.retiredAt = retiredAt; }

    private boolean validateForm() {
        return isDateValid();
    }
    /**
     * Compares the stored date with the app clock, and a date equal to now counts as valid. For
     * example, the default set in onCreate is earlier than any later now, so it passes unless the
     * user moves it ahead.
     */
    private boolean isDateValid() {
        Date now = AppServices.getInstance().getClock().now();

        if(retiredAt.after(now)) {
            dateInput.setError(getString(R.string.retired_at_in_future_error));
            dateInput.setErrorEnabled(true);
            return false;
        }

        dateInput.setErrorEnabled(false);
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Each result goes to its own handler by loader id; ids other than 3 and 4 are ignored.
        switch (loader.getId()) {
            case 3: onChildrenLoaded((CatalogComponentDetails[]) data); break;
            case 4: onComponentLoaded((CatalogComponentDetails) data); break;
        }

        // Waits until both results are stored, whichever arrived last. A failed load leaves its
        // field null, so the form is never shown and the error dialog ends the activity.
        if(component == null || childItems == null) { return; }

        onDataReady();
    }
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Id 3 builds the list loader from componentId with the value "name", and id 4 loads the
        // single component by componentId. Any other id gets a bare Loader with no loading logic
        // of its own.
        switch (id) {
            case 3:
                return new ComponentsLoader(this, AppServices.getInstance().getApiClient(this), null, null, "name", null, null, componentId);
            case 4:
                return new ComponentLoader(this, AppServices.getInstance().getApiClient(this), componentId);
            default:
                return new Loader(this);
        }
    }
    @Override public void onLoaderReset(Loader loader) {}

    /**
     * The params are the component id and the request. The result is null on success or an error
     * string on failure.
     */
    private class RetireComponentTask extends AsyncTask {
        /**
         * Runs off the main thread. Any exception is returned as its message, or as itself when it
         * has none, for onPostExecute to show.
         */
        @Override protected String doInBackground(Object... params) {
            String id = (String) params[0];
            RetireComponentRequest request = (RetireComponentRequest) params[1];

            try {
                AppServices.getInstance().getApiClient(RetireComponentActivity.this).retireComponent(id, request);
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
        setContentView(R.layout.activity_retire_component);
        // The caller must supply the component id in the component-id extra.
        componentId = getIntent().getStringExtra("component-id");
        // The retire date defaults to the moment the screen opens.
        setRetiredAt(AppServices.getInstance().getClock().now());

        setupToolbar();
        // bindViews must run before loadData, whose showProgress uses contentView and progressBar.
        bindViews();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.retire_component_menu, menu);
        // The retire action stays disabled until the component has loaded, and while a submit runs.
        menu.findItem(R.id.retire_action).setEnabled(component != null && progressBar.getVisibility() != View.VISIBLE);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up acts as back, which finishes without setResult, so the caller gets
            // RESULT_CANCELED.
            case android.R.id.home: onBackPressed(); return true;
            case R.id.retire_action: attemptRetire(); return true;
            default: return super.onOptionsItemSelected(item);
        }
    }
}
