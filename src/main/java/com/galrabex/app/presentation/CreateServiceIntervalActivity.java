/*
 * Screen for creating a service interval for a component or editing an existing one, chosen by
 * whether the launching intent carries a service interval id. In create mode the form starts with
 * defaults and is shown at once. In edit mode a loader fetches the interval, and the form is
 * built, shown and wired to the inputs only once it arrives. Input listeners write each edit into
 * the shared form object, which the save action validates and hands to a background task for the
 * create or update API call. The progress bar's visibility doubles as the busy flag that enables
 * or disables the save menu item.
 */
package com.galrabex.app.presentation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import core.Interval;
import model.ServiceInterval;
import model.ServiceIntervalForm;

public class CreateServiceIntervalActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<ServiceInterval> {

    private ScrollView scrollView;
    private ProgressBar progressBar;
    private TextInputLayout titleLayout;
    private IntervalInputView intervalView;
    private CheckBox repeatCheckBox;
    private TextInputLayout notesLayout;

    /**
     * Non-null only in edit mode; isEditing tests exactly this.
     */
    private String serviceIntervalId;
    private String componentId;
    /**
     * The loaded interval. In edit mode it stays null until loading succeeds, and that keeps the
     * save action disabled.
     */
    private ServiceInterval serviceInterval;
    /**
     * Holds what will be sent on save. It is created in readIntent for create mode, or from the
     * loaded interval in edit mode, so it is null while an edit is still loading.
     */
    private ServiceIntervalForm form;
    /**
     * Last toast shown, kept so that a new message can cancel it.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_service_interval);

        // readIntent must run first: it sets the id that decides the mode, and the action bar
        // title, loading and form setup all read that mode.
        readIntent();
        setupActionBar();
        findViews();
        loadInterval();

        // In edit mode the form doesn't exist yet; onFormReady populates it and binds listeners
        // once the loader delivers the interval.
        if (!isEditing()) {
            populateForm();
            bindListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_service_interval_menu, menu);
        MenuItem saveAction = menu.findItem(R.id.save_service_interval_action);
        // When editing, saving is only possible once the interval has been loaded, and never while
        // a save runs
        boolean canSave = ((serviceIntervalId == null) || (serviceInterval != null)) && progressBar.getVisibility() != View.VISIBLE;
        saveAction.setEnabled(canSave);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save_service_interval_action:
                saveInterval();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ServiceInterval> onCreateLoader(int id, Bundle args) {
        // Only started in edit mode, so serviceIntervalId is non-null here; the loader fetches
        // that interval through the API client.
        return new ServiceIntervalLoader(this, getApiClient(), serviceIntervalId);
    }

    @Override
    public void onLoadFinished(Loader<ServiceInterval> loader, ServiceInterval data) {
        onIntervalLoaded(loader, data);
    }

    /**
     * Nothing to release: the activity keeps only the delivered interval and the form built from
     * it.
     */
    @Override
    public void onLoaderReset(Loader<ServiceInterval> loader) {

    }

    /**
     * Runs only after populateForm, so filling the fields from the form doesn't feed text changes
     * back into it. Each listener copies one input into the form.
     */
    private void bindListeners() {
        intervalView.setOnChangeListener(createIntervalListener());
        notesLayout.getEditText().addTextChangedListener(createNotesWatcher());
        titleLayout.getEditText().addTextChangedListener(createTitleWatcher());
        repeatCheckBox.setOnClickListener(createRepeatListener());
    }

    /**
     * Cancels the previous toast first so that a new message replaces it instead of queuing behind
     * it.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void setFormTitle(String title) {
        form.setTitle(title);
    }

    private void findViews() {
        scrollView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);
        titleLayout = findViewById(R.id.til_title);
        intervalView = findViewById(R.id.ii_interval);
        repeatCheckBox = findViewById(R.id.cb_repeat);
        notesLayout = findViewById(R.id.til_notes);
    }

    /**
     * Reads the mode from the intent extras. In create mode it also builds the starting form:
     * distance type, value 0 and repeat on, so a new interval must get a non-zero value before it
     * can be saved.
     */
    private void readIntent() {
        Intent intent = getIntent();
        serviceIntervalId = intent.getStringExtra("service-interval-id");
        componentId = intent.getStringExtra("component-id");

        if (!isEditing()) {
            form = new ServiceIntervalForm();
            form.setType("distance");
            form.setValue(0);
            form.setRepeat(true);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

        int titleId = isEditing()
            ? R.string.edit_service_interval_title
            : R.string.create_service_interval_title;
        actionBar.setTitle(titleId);
    }

    private void setFormNotes(String notes) {
        form.setNotes(notes);
    }

    /**
     * Both outcomes close the screen through the back navigation path.
     */
    private void finishAfterUpdate() {
        onBackPressed();
    }

    private void finishAfterCreate() {
        onBackPressed();
    }

    /**
     * Reverses showProgress. The menu refresh re-evaluates whether saving is allowed now that the
     * progress bar is hidden.
     */
    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Copies the form into the inputs; the interval view gets a new Interval built from the form's
     * type and value.
     */
    private void populateForm() {
        titleLayout.getEditText().setText(form.getTitle());
        intervalView.setInterval(new Interval(form.getType(), form.getValue()));
        repeatCheckBox.setChecked(form.isRepeat());
        notesLayout.getEditText().setText(form.getNotes());
    }

    /**
     * Both validators always run, without short-circuiting, so every invalid field shows its error
     * at once. For example, an empty title and a zero interval give two errors and return false.
     */
    private boolean validateForm() {
        boolean isValid = true;

        boolean isValidTitle = validateTitle();
        isValid = isValid && isValidTitle;

        boolean isValidInterval = validateInterval();
        isValid = isValid && isValidInterval;

        return isValid;
    }

    /**
     * Checks the form's stored title, which the title watcher has already trimmed, so a title of
     * only spaces fails as empty.
     */
    private boolean validateTitle() {
        String title = form.getTitle();
        boolean isValid = false;

        if (TextUtils.isEmpty(title)) {
            titleLayout.setError(getString(R.string.form_required_field_error));
            titleLayout.setErrorEnabled(true);
        } else {
            titleLayout.setErrorEnabled(false);
            isValid = true;
        }

        return isValid;
    }

    /**
     * Delegates to the interval view, which rejects a value of 0 and shows the error on its own
     * field.
     */
    private boolean validateInterval() {
        return intervalView.validate();
    }

    private String trimTitle(String title) {
        return title.trim();
    }

    private String trimNotes(String notes) {
        return notes.trim();
    }

    /**
     * An invalid form stops here with its errors shown. Otherwise showProgress hides the form and,
     * through the menu refresh, disables saving until the task's result handler calls showContent.
     */
    private void saveInterval() {
        if (!validateForm()) {
            return;
        }

        showProgress();

        if (isEditing()) {
            new UpdateIntervalTask().execute(serviceIntervalId, form);
        } else {
            new CreateIntervalTask().execute(componentId, form);
        }
    }

    private boolean isEditing() {
        return serviceIntervalId != null;
    }

    private void showProgress() {
        scrollView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Keeping the loaded interval is what enables saving in onCreateOptionsMenu; the form is
     * rebuilt from it.
     */
    private void setServiceInterval(ServiceInterval serviceInterval) {
        this.serviceInterval = serviceInterval;

        form = ServiceIntervalForm.fromServiceInterval(serviceInterval);
    }

    /**
     * Runs only after a successful load. It shows the content, fills the inputs from the new form,
     * then binds listeners.
     */
    private void onFormReady() {
        invalidateOptionsMenu();
        showContent();
        populateForm();
        bindListeners();
    }

    /**
     * Only edit mode loads. initLoader reuses a loader already registered under this id, such as
     * after a configuration change, and delivers its result through onLoadFinished.
     */
    private void loadInterval() {
        if (!isEditing()) {
            return;
        }

        showProgress();

        int serviceIntervalLoaderId = 9;
        getSupportLoaderManager().initLoader(serviceIntervalLoaderId, null, this);
    }

    /**
     * On null data the toast is the only outcome. The progress bar stays visible, the form stays
     * hidden, and saving stays disabled because serviceInterval is still null.
     */
    public void onIntervalLoaded(Loader<ServiceInterval> loader, ServiceInterval data) {

        if (data == null) {
            showToast("Error loading service interval");
            return;
        }

        setServiceInterval(data);

        onFormReady();
    }

    private View.OnClickListener createRepeatListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the box's state after the click has toggled it.
                form.setRepeat(((CheckBox)v).isChecked());
            }
        };
    }

    private TextWatcher createTitleWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed title, then revalidates so the error appears or clears as the
                // user types. A title of "  " is stored as "" and flagged as required.
                String title = s.toString();
                setFormTitle(trimTitle(title));
                validateTitle();
            }
        };
    }

    private TextWatcher createNotesWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Notes are trimmed but never validated.
                String notes = s.toString();
                setFormNotes(trimNotes(notes));
            }
        };
    }

    private IntervalInputView.OnIntervalChangedListener createIntervalListener() {
        return new IntervalInputView.OnIntervalChangedListener() {
            @Override
            public void onIntervalChanged(Interval interval) {
                form.setType(interval.getType());
                form.setValue(interval.getValue());
            }
        };
    }

    /**
     * params are [component id, form]. Returns null on success, or the exception message (the
     * exception itself when it has none), which the result handler shows in a toast.
     */
    private class CreateIntervalTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            // Runs off the main thread; any exception becomes the returned message instead of
            // propagating.
            try {
                String componentId = (String) params[0];
                ServiceIntervalForm form = (ServiceIntervalForm) params[1];

                getApiClient().createServiceInterval(componentId, form);
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }

            return null;
        }

        /**
         * onPostExecute runs on the main thread, so the handler can touch views.
         */
        @Override
        protected void onPostExecute(Object result) {
            handleCreateResult((String) result);
        }

        /**
         * Restores the form first in both outcomes. On failure the message is inserted into the
         * localized failure string and the user can retry; on success the screen closes.
         */
        private void handleCreateResult(String errorMessage) {
            showContent();

            if (errorMessage != null) {
                showToast(getString(R.string.create_service_interval_failed_message, errorMessage));
            } else {
                finishAfterCreate();
            }
        }
    }

    /**
     * params are [service interval id, form]. Returns null on success, or the exception message (the
     * exception itself when it has none).
     */
    private class UpdateIntervalTask extends AsyncTask {
        @Override
        protected String doInBackground(Object[] params) {
            try {
                String serviceIntervalId = (String) params[0];
                ServiceIntervalForm form = (ServiceIntervalForm) params[1];

                getApiClient().updateServiceInterval(serviceIntervalId, form);
            } catch (Exception e) {
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUpdateResult((String) result);
        }

        /**
         * Same flow as the create handler, using the update failure string.
         */
        private void handleUpdateResult(String errorMessage) {
            showContent();

            if (errorMessage != null) {
                showToast(getString(R.string.update_service_interval_failed_message, errorMessage));
            } else {
                finishAfterUpdate();
            }
        }
    }
}
