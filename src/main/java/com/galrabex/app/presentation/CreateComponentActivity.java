/*
 * Form screen for creating a component, or for editing one when the launching intent carries a
 * "component-id" extra. Text watchers and the type spinner listener copy every edit into a
 * ComponentDraft, and saving sends that draft to the API client on a background task. In create
 * mode the form is filled from an empty draft at once. In edit mode a loader fetches the component
 * first, and only then are the fields populated and the listeners attached. The progress bar's
 * visibility also serves as the busy flag that the options menu reads to enable or disable save.
 */
package com.galrabex.app.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import model.CatalogComponentDetails;
import a4.ComponentDraft;
import core.ComponentFormParser;
import core.ComponentLoader;
import c4.ComponentTypeAdapter;
import core.DistanceUnits;
import c4.TaskResult;

public class CreateComponentActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    private TextInputLayout nameLayout;
    private SpinnerInputLayout typeLayout;
    private ComponentTypeAdapter typeAdapter;
    private TextInputLayout notesLayout;
    private TextInputLayout distanceLayout;
    private TextInputLayout movingTimeLayout;
    private TextView distanceUnitView;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private Toast toast;
    private Spinner typeSpinner;
    private ComponentFormParser formParser;
    /**
     * Read from preferences. Both formatting and parsing of the distance field use this unit, so
     * the draft's distance is converted to and from it.
     */
    private String distanceUnit;
    private String componentId;
    /**
     * Stays null in edit mode until the loader delivers a component. The menu and onLoadFinished
     * treat it as the loaded flag.
     */
    private CatalogComponentDetails savedComponent;
    /**
     * Null in edit mode until loaded. This is why the listeners that write to it are attached only
     * after loading.
     */
    private ComponentDraft draft;

    public CreateComponentActivity() {
        formParser = new ComponentFormParser();
    }

    /**
     * Reads the draft rather than the field, so it sees the trimmed value. A name of only spaces
     * is stored as "" and fails here.
     */
    private boolean validateName() {
        String name = draft.getName();
        if (name == null || name.equals("")) {
            nameLayout.setError(getString(R.string.form_required_field_error));
            nameLayout.setErrorEnabled(true);
            return false;
        }

        nameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateType() {
        String type = draft.getType();
        if (type == null || type.equals("")) {
            typeLayout.setError(getString(R.string.form_required_field_error));
            typeLayout.setErrorEnabled(true);
            return false;
        }

        typeLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Must run before addListeners. Otherwise each setText would fire a watcher, and the name
     * watcher would flag an empty new form as invalid.
     */
    private void populateFields() {
        nameLayout.getEditText().setText(draft.getName());
        typeLayout.getSpinner().setSelection(typeAdapter.getTypePosition(draft.getType()), false);
        notesLayout.getEditText().setText(draft.getNotes());
        distanceLayout.getEditText().setText(formParser.formatDistance(draft.getInitialDistance(), distanceUnit));
        movingTimeLayout.getEditText().setText(formParser.formatMovingTime(draft.getInitialMovingTime()));
    }

    private void addListeners() {
        nameLayout.getEditText().addTextChangedListener(nameWatcher());
        typeSpinner.setOnItemSelectedListener(typeSelectedListener());
        notesLayout.getEditText().addTextChangedListener(notesWatcher());
        distanceLayout.getEditText().addTextChangedListener(distanceWatcher());
        movingTimeLayout.getEditText().addTextChangedListener(movingTimeWatcher());
    }

    private void bindViews() {
        scrollView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);
        nameLayout = findViewById(R.id.til_name);
        typeLayout = findViewById(R.id.sil_type);
        typeAdapter = new ComponentTypeAdapter(this);
        typeSpinner = typeLayout.getSpinner();
        typeSpinner.setAdapter(typeAdapter);
        notesLayout = findViewById(R.id.til_notes);
        distanceLayout = findViewById(R.id.til_initial_distance);
        distanceUnitView = findViewById(R.id.tv_initial_distance_unit);
        movingTimeLayout = findViewById(R.id.til_initial_moving_time);
    }

    private void showContent() {
        progressBar.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        // Rebuilds the menu so the save item is re-checked now that the progress bar is hidden.
        invalidateOptionsMenu();
    }

    private boolean isEditing() {
        return componentId != null;
    }

    private void onComponentCreated(CatalogComponentDetails component) {
        returnResult(component);
    }

    private void onComponentLoaded(CatalogComponentDetails component) {
        // A failed load only shows a toast. savedComponent stays null, so onLoadFinished returns
        // early and the form stays hidden with save disabled.
        if (component == null) {
            showToast(getString(R.string.component_failed_message));
            return;
        }

        savedComponent = component;
        draft = ComponentDraft.from(component);
    }

    private void goBack() {
        onBackPressed();
    }

    private TextWatcher distanceWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change replaces the draft's distance with the value parsed in the current
                // unit. This field is never validated.
                setInitialDistance(formParser.parseDistance(s.toString(), distanceUnit));
            }
        };
    }

    private TextWatcher movingTimeWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setInitialMovingTime(formParser.parseMovingTime(s.toString()));
            }
        };
    }

    /**
     * Called once the edit-mode component has arrived, so the fields are filled before the
     * watchers are attached.
     */
    private void refreshUi() {
        invalidateOptionsMenu();
        showContent();
        populateFields();
        addListeners();
    }

    private TextWatcher nameWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validated on each change, so the required error appears or clears as the user
                // types.
                setName(trimText(s.toString()));
                validateName();
            }
        };
    }

    private TextWatcher notesWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setNotes(trimText(s.toString()));
            }
        };
    }

    /**
     * On invalid input nothing is sent and the field errors stay visible. Otherwise the form is
     * hidden behind the progress bar, which also disables save, until the task's onResult calls
     * showContent.
     */
    private void save() {
        if (!validateForm()) {
            return;
        }

        showLoading();

        if (isEditing()) {
            // The id and draft go in as two untyped params, which SaveComponentTask unpacks by
            // position.
            new SaveComponentTask().execute(componentId, draft);
        } else {
            new CreateComponentTask().execute(new ComponentDraft[]{draft});
        }
    }

    private AdapterView.OnItemSelectedListener typeSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The adapter maps the spinner position back to the type string stored in the
                // draft.
                setType(typeAdapter.getTypeAt(position));
                validateType();
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        };
    }

    private String trimText(String text) {
        return text.trim();
    }

    private void returnResult(CatalogComponentDetails component) {
        Intent data = new Intent();
        // The new id is returned under the same key this screen reads to enter edit mode.
        data.putExtra("component-id", component.getId());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
        // The title depends on isEditing, so readIntent must run before this.
        actionBar.setTitle(isEditing() ? R.string.edit_component_title : R.string.create_component_title);
    }

    private void loadComponent() {
        if (!isEditing()) {
            return;
        }

        // The result arrives in onLoadFinished, which checks for this same id.
        showLoading();
        // loader id 4: component details
        getSupportLoaderManager().initLoader(4, null, this);
    }

    private void readIntent() {
        componentId = getIntent().getStringExtra("component-id");

        // In edit mode the draft stays null until onComponentLoaded builds it from the fetched
        // component.
        if (!isEditing()) {
            draft = new ComponentDraft();
        }
    }

    private void loadDistanceUnit() {
        // Falls back to "km" when the preference has never been set.
        distanceUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_distance_unit", "km");
        distanceUnitView.setText(distanceUnit);
    }

    private void loadTypes() {
        typeAdapter.setTypes(DistanceUnits.getComponentTypes(getResources()));
    }

    private void showToast(String message) {
        // Cancelling the previous toast stops repeated failures from queueing long toasts one
        // after another.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showLoading() {
        scrollView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private void setInitialDistance(int distance) {
        draft.setInitialDistance(distance);
    }

    private void setInitialMovingTime(int seconds) {
        draft.setInitialMovingTime(seconds);
    }

    private void setName(String name) {
        draft.setName(name);
    }

    private void setNotes(String notes) {
        draft.setNotes(notes);
    }

    private void setType(String type) {
        draft.setType(type);
    }

    private boolean validateForm() {
        // The name result goes into a local first so validateType still runs. With a plain && an
        // invalid name would skip the type check. For example, an empty name and no type mark both
        // fields and return false.
        boolean isValid = validateName();
        return validateType() && isValid;
    }

    private class SaveComponentTask extends AsyncTask {
        @Override
        protected TaskResult doInBackground(Object... params) {
            String id = (String) params[0];
            ComponentDraft draft = (ComponentDraft) params[1];

            try {
                // Any exception from the API call is wrapped into the TaskResult instead of
                // escaping the background thread. onResult treats a null result as a failure and
                // shows the error in the toast.
                return new TaskResult(getApiClient().updateComponent(id, draft), null);
            } catch (Exception e) {
                return new TaskResult(null, e);
            }
        }

        protected void onResult(TaskResult result) {
            showContent();
            CatalogComponentDetails component = (CatalogComponentDetails) result.getResult();
            if (component == null) {
                // saving failed, stay on the form so the user can try again
                showToast(getString(R.string.update_component_failed_message, result.getError()));
                return;
            }

            // Unlike creation, a successful update goes back without setting a result or an id.
            goBack();
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((TaskResult) result);
        }
    }

    private class CreateComponentTask extends AsyncTask {
        protected TaskResult createComponent(ComponentDraft... components) {
            try {
                return new TaskResult(getApiClient().createComponent(components[0]), null);
            } catch (Exception e) {
                return new TaskResult(null, e);
            }
        }

        protected void onResult(TaskResult result) {
            showContent();
            CatalogComponentDetails component = (CatalogComponentDetails) result.getResult();
            if (component == null) {
                // creating failed, stay on the form so the user can try again
                showToast(getString(R.string.create_component_failed_message, result.getError()));
                return;
            }

            onComponentCreated(component);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because save passes an explicitly built ComponentDraft[] as the
            // params array.
            return createComponent((ComponentDraft[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((TaskResult) result);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        if (loader.getId() == 4) {
            onComponentLoaded((CatalogComponentDetails) result);
        }

        // In edit mode, a failed load leaves the form hidden rather than showing empty fields that
        // could be saved over the component.
        if (isEditing() && savedComponent == null) {
            return;
        }

        refreshUi();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The id argument is not checked: every loader this screen creates fetches componentId.
        return new ComponentLoader(this, getApiClient(), componentId);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_component);
        readIntent();
        setupActionBar();
        // bindViews must come before loadDistanceUnit and loadTypes, which use distanceUnitView
        // and typeAdapter.
        bindViews();
        loadDistanceUnit();
        loadTypes();
        loadComponent();

        // in edit mode the form is filled once the loader has delivered the component
        if (!isEditing()) {
            populateFields();
            addListeners();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_component_menu, menu);

        // in edit mode we need to have loaded the component before we can enable the save button,
        // and it stays disabled while a save runs
        menu.findItem(R.id.save_component_action).setEnabled((!isEditing() || savedComponent != null) && progressBar.getVisibility() != View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.save_component_action) {
            save();
            return true;
        }
        if (itemId == android.R.id.home) {
            // The home button shows the close icon, so it acts as back and discards unsaved edits.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
