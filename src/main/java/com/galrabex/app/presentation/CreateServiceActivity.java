/*
 * Shows a form for recording a service under a service interval, or for editing one service of
 * that interval. The "service-interval-id" extra names the interval, and a "service-id" extra
 * switches to edit mode. In edit mode loader 4 fetches the whole interval,
 * handleServiceIntervalLoaded picks the service with the matching id, and refreshForm fills the
 * views. In create mode a default ServiceForm is built and shown at once. Field watchers write
 * into the ServiceForm, and saving validates it before running CreateServiceTask or
 * UpdateServiceTask, which both finish with RESULT_OK on success.
 */
package com.galrabex.app.presentation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import model.Service;
import model.ServiceForm;
import model.ServiceInterval;

import core.AppServices;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import java.util.Date;

public class CreateServiceActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * The service being edited. onCreateOptionsMenu uses non-null to mean "loaded", which enables
     * saving.
     */
    private Service service;

    /**
     * Null in edit mode until setService builds it from the loaded service.
     */
    private ServiceForm serviceForm;

    private ScrollView contentView;

    private ProgressBar progressBar;

    private Toast toast;

    private TextInputLayout titleLayout;

    private DateTimeInputView servicedAtView;

    private TextInputLayout notesLayout;

    /**
     * The parent interval. It is passed to the loader and to both tasks.
     */
    private String serviceIntervalId;

    /**
     * Non-null means the activity is editing this service.
     */
    private String serviceId;

    /**
     * Must run before bindListeners so that these setText calls do not fire the watchers.
     */
    private void populateForm() {
        titleLayout.getEditText().setText(serviceForm.getTitle());
        servicedAtView.setDate(serviceForm.getServicedAt());
        notesLayout.getEditText().setText(serviceForm.getNotes());
    }

    private void bindListeners() {
        titleLayout.getEditText().addTextChangedListener(createTitleWatcher());
        servicedAtView.setOnChangeListener(createServicedAtListener());
        notesLayout.getEditText().addTextChangedListener(createNotesWatcher());
    }

    private void bindViews() {
        contentView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);

        titleLayout = findViewById(R.id.til_title);

        servicedAtView = findViewById(R.id.dti_serviced_at);
        servicedAtView.setDateHint(getString(R.string.create_service_serviced_at_date_label));
        servicedAtView.setTimeHint(getString(R.string.create_service_serviced_at_time_label));

        notesLayout = findViewById(R.id.til_notes);
    }

    private void createService() {
        showLoading();
        // The argument order (interval id, then form) matches the casts in
        // CreateServiceTask.doInBackground.
        new CreateServiceTask().execute(serviceIntervalId, serviceForm);
    }

    /**
     * Hide progress bar and show content.
     */
    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private boolean isEditingService() {
        return serviceId != null;
    }

    /**
     * A null result means the load failed. When no service in the interval has the requested id,
     * the same toast shows and the form stays hidden behind the progress bar.
     */
    public void handleServiceIntervalLoaded(Loader loader, ServiceInterval data) {
        if (data == null) {
            showToast(getString(R.string.service_failed_message));
            return;
        }

        Service target = null;
        for (Service s : data.getServices()) {
            if (s.getId().equals(this.serviceId)) {
                target = s;
                break;
            }
        }

        if (target == null) {
            showToast(getString(R.string.service_failed_message));
            return;
        }

        this.setService(target);
        this.refreshForm();
    }

    private void refreshForm() {
        // The menu is rebuilt after setService, so the save action's check now sees a non-null
        // service.
        invalidateOptionsMenu();
        showContent();
        populateForm();
        bindListeners();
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
                // Notes are stored trimmed and are not validated.
                CreateServiceActivity.this.setNotes(trimText(s.toString()));
            }
        };
    }

    private void submitForm() {
        if (!validateForm()) {
            return;
        }

        if (isEditingService()) {
            updateService();
            return;
        }

        createService();
    }

    private void finishAfterCreate() {
        finishWithResult();
    }

    /**
     * The service and its form are always set together, so a non-null service implies the form
     * exists.
     */
    private void setService(Service service) {
        this.service = service;
        this.serviceForm = ServiceForm.fromService(service);
    }

    private void finishAfterUpdate() {
        finishWithResult();
    }

    private DateTimeInputView.OnDateChangedListener createServicedAtListener() {
        return new DateTimeInputView.OnDateChangedListener() {

            @Override
            public void onDateChanged(Date date) {
                // The date is validated as soon as it changes, so a future date is flagged at
                // once.
                CreateServiceActivity.this.setServicedAt(date);

                // validate serviced at
                CreateServiceActivity.this.validateServicedAt();
            }
        };
    }

    /**
     * Fired when the 'title' field changes value.
     */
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
                // The title is stored trimmed, so a title of only spaces becomes empty and fails
                // validateTitle.
                CreateServiceActivity.this.setTitle(trimText(s.toString()));
                CreateServiceActivity.this.validateTitle();
            }
        };
    }

    private String trimText(String text) {
        return text.trim();
    }

    private void finishWithResult() {
        // RESULT_OK is returned with no data intent, for both create and update.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Setups the toolbar representing this activity.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

        // isEditingService depends on serviceId, so onCreate reads the extras before calling this.
        ab.setTitle(isEditingService() ? R.string.update_service_title : R.string.create_service_title);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Returns a ServiceIntervalLoader for the interval, whatever the id.
        return new ServiceIntervalLoader(this, this.getApiClient(), this.serviceIntervalId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast holds because only loader 4 is ever started, and it always yields a
        // ServiceIntervalLoader.
        this.handleServiceIntervalLoaded(loader, (ServiceInterval) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private void loadService() {
        if (!isEditingService()) {
            return;
        }

        showLoading();
        // showLoading hides the form until handleServiceIntervalLoaded finishes.
        getSupportLoaderManager().initLoader(4, null, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_service);

        Intent intent = getIntent();
        this.serviceIntervalId = intent.getStringExtra("service-interval-id");
        this.serviceId = intent.getStringExtra("service-id");

        // Extras are read first because the action bar title and loadService both check serviceId.
        setupActionBar();
        bindViews();
        loadService();

        if (!isEditingService()) {
            // In create mode the form starts with a default title, the app clock's current time
            // and empty notes, and is filled at once. Edit mode waits for
            // handleServiceIntervalLoaded.
            this.serviceForm = new ServiceForm(getString(R.string.create_service_title_default_value),
                    AppServices.getInstance().getClock().now(), "");
            populateForm();
            bindListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_service_menu, menu);

        // Save stays disabled in edit mode until the service has loaded. Before then serviceForm
        // is null, and submitting would dereference it. It is also disabled while a save runs.
        menu.findItem(R.id.save_service_action).setEnabled((this.serviceId == null || this.service != null)
                && progressBar.getVisibility() != View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save_service_action:
                submitForm();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Both checks run, with no early return, so both errors show in the same pass.
     */
    private boolean validateForm() {
        boolean success = true;
        if (!validateTitle()) {
            success = false;
        }

        if (!validateServicedAt()) {
            success = false;
        }

        return success;
    }

    /**
     * Validate service serviced at field.
     */
    private boolean validateServicedAt() {
        // Only a time strictly after now fails. The check uses the same app clock as the
        // create-mode default, so that default passes.
        if (serviceForm.getServicedAt().after(AppServices.getInstance().getClock().now())) {
            servicedAtView.setError(getString(R.string.create_service_serviced_at_in_future_error));
            servicedAtView.setErrorEnabled(true);
            return false;
        }

        servicedAtView.setErrorEnabled(false);
        return true;
    }

    /**
     * Validate service title field.
     */
    private boolean validateTitle() {
        String title = serviceForm.getTitle();
        if (title.length() == 0) {
            titleLayout.setError(getString(R.string.form_required_field_error));
            titleLayout.setErrorEnabled(true);
            return false;
        }

        titleLayout.setErrorEnabled(false);
        return true;
    }

    private void setTitle(String title) {
        this.serviceForm.setTitle(title);
    }

    private void setServicedAt(Date date) {
        this.serviceForm.setServicedAt(date);
    }

    private void setNotes(String notes) {
        this.serviceForm.setNotes(notes);
    }

    private void updateService() {
        showLoading();
        // The argument order (interval id, service id, form) matches the casts in
        // UpdateServiceTask.doInBackground.
        new UpdateServiceTask().execute(serviceIntervalId, serviceId, serviceForm);
    }

    private void showToast(String message) {
        if (this.toast != null) {
            this.toast.cancel();
        }

        this.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    /**
     * Hides the form and shows a progress bar.
     */
    private void showLoading() {
        contentView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Any exception from the API client becomes null, which shows a failure toast and keeps the
     * form open. A non-null service finishes the activity.
     */
    private class CreateServiceTask extends AsyncTask<Object, Void, Service> {

        @Override
        protected Service doInBackground(Object... params) {
            return createServiceInBackground((String) params[0], (ServiceForm) params[1]);
        }

        @Override
        protected void onPostExecute(Service service) {
            handleResult(service);
        }

        protected Service createServiceInBackground(String intervalId, ServiceForm form) {
            try {
                return getApiClient().createService(intervalId, form);
            } catch (Exception e) {
                return null;
            }
        }

        protected void handleResult(Service service) {
            // re-show UI
            showContent();

            if (service == null) {
                showToast(getString(R.string.create_service_failed_message));
                return;
            }

            finishAfterCreate();
        }
    }

    /**
     * The result is null on success and the exception's message on failure, or the exception itself
     * when it has none. That text is inserted into the failure text.
     */
    private class UpdateServiceTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... params) {
            return updateServiceInBackground((String) params[0], (String) params[1], (ServiceForm) params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String updateServiceInBackground(String intervalId, String id, ServiceForm form) {
            try {
                getApiClient().updateService(intervalId, id, form);
            } catch (Exception e) {
                // This text is passed as the format argument of update_service_failed_message in
                // handleResult.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }

            return null;
        }

        protected void handleResult(String errorMessage) {
            // re-show UI
            showContent();

            if (errorMessage != null) {
                showToast(getString(R.string.update_service_failed_message, errorMessage));
                return;
            }

            finishAfterUpdate();
        }
    }
}
