/*
 * Shows a form for logging a new ride or editing an existing one, keeping a RideForm as the model
 * that every field writes into through its watcher or listener. onCreate reads the "bike-id" and
 * "ride-id" extras. It starts loader 1 for the bike list when no bike is preset, and loader 6 for
 * the ride when editing. onLoadFinished waits until every needed result is in, then refreshForm
 * fills the views and binds the listeners. Saving validates the form and hands it to
 * CreateRideTask or UpdateRideTask. The progress bar's visibility also tells onCreateOptionsMenu
 * whether a load or save is running.
 */
package com.galrabex.app.presentation;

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
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import model.Bike;
import model.Ride;
import model.RideForm;

import util.DistanceFormatter;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import units.UnitConverter;

public class CreateRideActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Comes from the "bike-id" extra. When set, the bike list is not loaded and the spinner gets
     * no selection listener.
     */
    private String bikeId;

    /**
     * Null until loader 1 delivers a list; onLoadFinished reads null as "bikes still missing".
     */
    private Bike[] bikes;

    private ProgressBar progressBar;

    private ScrollView scrollView;

    private TextInputLayout titleLayout;

    private SpinnerInputLayout bikeLayout;

    private Spinner bikeSpinner;

    private BikeAdapter bikeAdapter;

    private TextInputLayout distanceLayout;

    private TextView distanceUnitView;

    private DateTimeInputView startedAtView;

    private TextInputLayout movingHoursLayout;

    private TextInputLayout movingMinutesLayout;

    private TextInputLayout tagsLayout;

    /**
     * The model all field watchers write into. In edit mode it stays null until handleRideLoaded
     * builds it from the loaded ride.
     */
    private RideForm rideForm;

    /**
     * Read from the "pref_distance_unit" preference, default "km". It decides how parseDistance
     * reads the typed number and how populateForm formats the stored meters.
     */
    private String distanceUnit;

    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;

    /**
     * The ride being edited. It stays null when not editing or when the load failed.
     */
    private Ride ride;

    /**
     * From the "ride-id" extra. Non-null switches the whole activity into edit mode.
     */
    private String rideId;

    /**
     * Sets the bike ID used in validating the form.
     */
    private void setBikeId(String id) {
        rideForm.setBikeId(id);
    }

    /**
     * Sets the ride distance.
     */
    private void setDistanceMeters(int distanceMeters) {
        rideForm.setDistance(distanceMeters);
    }

    /**
     * Sets the ride moving time in seconds.
     */
    private void setMovingTimeSeconds(int movingTimeSeconds) {
        rideForm.setMovingTime(movingTimeSeconds);
    }

    /**
     * The argument order (rideId, then form) matches the casts in UpdateRideTask.doInBackground.
     */
    private void updateRide() {
        showLoading();
        new UpdateRideTask().execute(rideId, rideForm);
    }

    /**
     * Sets the start date and time of the ride.
     */
    private void setStartedAt(Date date) {
        rideForm.setStartedAt(date);
    }

    /**
     * Sets the tags array.
     */
    private void setTags(String[] tags) {
        rideForm.setTags(tags);
    }

    /**
     * Sets the ride title.
     */
    private void setTitle(String title) {
        rideForm.setTitle(title);
    }

    /**
     * Every check runs, with no early return, so each invalid field shows its error in the same
     * pass.
     */
    private boolean validateForm() {
        boolean success = true;
        if (!validateTitle()) {
            success = false;
        }
        if (!validateBike()) {
            success = false;
        }
        if (!validateDistance()) {
            success = false;
        }
        if (!validateDuration()) {
            success = false;
        }

        return success;
    }

    /**
     * Validate that a bike has been selected.
     */
    private boolean validateBike() {
        if (rideForm.getBikeId() == null) {
            bikeLayout.setError(getString(R.string.form_required_field_error));
            bikeLayout.setErrorEnabled(true);
            return false;
        }

        bikeLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Validates the ride distance field.
     */
    private boolean validateDistance() {
        // The stored value is in meters, as produced by parseDistance through setDistanceMeters.
        int distanceMeters = rideForm.getDistance();

        // 0 is also what a non-numeric value is parsed to
        if (distanceMeters == 0) {
            distanceLayout.setError(getString(R.string.create_ride_invalid_distance_error));
            distanceLayout.setErrorEnabled(true);
            return false;
        }

        distanceLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Validates the ride duration field.
     */
    private boolean validateDuration() {
        // Hours and minutes are already combined into seconds by the duration watcher. The error
        // text is a single space, so both fields turn to error state without a visible message.
        int durationSeconds = rideForm.getMovingTime();
        if (durationSeconds <= 0) {
            movingHoursLayout.setError(" ");
            movingHoursLayout.setErrorEnabled(true);
            movingMinutesLayout.setError(" ");
            movingMinutesLayout.setErrorEnabled(true);
            return false;
        }

        movingHoursLayout.setErrorEnabled(false);
        movingMinutesLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Validate the ride title field.
     */
    private boolean validateTitle() {
        // Only an empty title fails; the title watcher stores the text as typed, untrimmed.
        String title = rideForm.getTitle();
        if (title.length() == 0) {
            titleLayout.setError(getString(R.string.form_required_field_error));
            titleLayout.setErrorEnabled(true);
            return false;
        }

        titleLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Calendar is lenient by default, so at 00:30 setting the hour to -1 rolls back to 23:30 on
     * the previous day.
     */
    private Date defaultStartTime() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY) - 1);
        return now.getTime();
    }

    /**
     * Copies rideForm into the views. It must run before bindListeners so that its setText calls
     * do not fire the watchers back into the form.
     */
    private void populateForm() {
        titleLayout.getEditText().setText(rideForm.getTitle());

        int selectedPosition = 0;
        if (!hasBikeId() || isEditingRide()) {
            bikeAdapter.setBikes(bikes);
            // In edit mode ensureBikeInList has already added the ride's bike to bikes, so the
            // form's bike id has a spinner position.
            selectedPosition = bikeAdapter.getPosition(rideForm.getBikeId());
            bikeSpinner.setSelection(selectedPosition, false);
            // The spinner reports this selection before bindListeners sets its listener, so the
            // form takes the bike it shows here.
            if (bikes.length > 0) {
                setBikeId(bikeAdapter.getBikeId(selectedPosition));
            }
        }

        startedAtView.setDate(rideForm.getStartedAt());

        // A distance of 0 means "not entered", so the field is left blank rather than showing 0.
        if (rideForm.getDistance() != 0) {
            distanceLayout.getEditText().setText(new DistanceFormatter(distanceUnit).format(rideForm.getDistance()).getValue());
        }

        // convert seconds to hours and minutes
        int totalMinutes = rideForm.getMovingTime() / 60;
        int hours = 0;
        int minutes = totalMinutes;
        if (totalMinutes > 59) {
            hours = totalMinutes / 60;
            minutes = totalMinutes % 60;
        }

        movingHoursLayout.getEditText().setText(Integer.toString(hours));
        movingMinutesLayout.getEditText().setText(Integer.toString(minutes));

        tagsLayout.getEditText().setText(joinTags(rideForm.getTags()));
    }

    /**
     * Sets listeners for fields so that we can pass through values to the form and also do
     * some field level validation for instant feedback to the user.
     */
    private void bindListeners() {
        titleLayout.getEditText().addTextChangedListener(createTitleWatcher());
        // With a preset bike the form keeps that bike id, so the spinner is not allowed to
        // overwrite it.
        if (!hasBikeId()) {
            bikeSpinner.setOnItemSelectedListener(createBikeSelectionListener());
        }
        startedAtView.setOnChangeListener(createStartedAtListener());
        distanceLayout.getEditText().addTextChangedListener(createDistanceWatcher());
        // Each duration watcher re-reads both fields, so an edit to either one recomputes the full
        // total.
        movingHoursLayout.getEditText().addTextChangedListener(createDurationWatcher());
        movingMinutesLayout.getEditText().addTextChangedListener(createDurationWatcher());
        tagsLayout.getEditText().addTextChangedListener(createTagsWatcher());
    }

    /**
     * Binds to id views and initializes them.
     */
    private void bindViews() {
        scrollView = findViewById(R.id.sv_main);
        progressBar = findViewById(R.id.pb_loading);

        titleLayout = findViewById(R.id.til_title);

        bikeLayout = findViewById(R.id.sil_bike);
        bikeSpinner = bikeLayout.getSpinner();
        bikeAdapter = new BikeAdapter(this);
        bikeSpinner.setAdapter(bikeAdapter);

        startedAtView = findViewById(R.id.dti_started_at);
        startedAtView.setDateHint(getString(R.string.create_ride_started_at_date_label));
        startedAtView.setTimeHint(getString(R.string.create_ride_started_at_time_label));

        distanceLayout = findViewById(R.id.til_distance);
        distanceUnitView = findViewById(R.id.tv_distance_unit);

        movingHoursLayout = findViewById(R.id.til_moving_time_hours);
        movingMinutesLayout = findViewById(R.id.til_moving_time_minutes);

        tagsLayout = findViewById(R.id.til_tags);

        // The cast requires the tags layout to hold a MultiAutoCompleteTextView. Suggestions come
        // from R.array.ride_tags, split into separate tags by TagTokenizer.
        MultiAutoCompleteTextView tagsView =
                (MultiAutoCompleteTextView) tagsLayout.getEditText();
        ArrayAdapter<CharSequence> tagsAdapter = ArrayAdapter.createFromResource(this,
                R.array.ride_tags, android.R.layout.simple_dropdown_item_1line);
        tagsView.setThreshold(0);
        tagsView.setAdapter(tagsAdapter);
        tagsView.setTokenizer(new TagTokenizer());
    }

    private void createRide() {
        showLoading();
        new CreateRideTask().execute(rideForm);
    }

    /**
     * In edit mode the ride's bike may be missing from the loaded list. Appending it, matched by
     * id, lets populateForm select it in the spinner.
     */
    private void ensureBikeInList() {
        if (ride == null) {
            return;
        }

        Bike rideBike = ride.getBike();
        boolean shouldAdd = true;
        for (Bike b : bikes) {
            if (b.getId().equals(rideBike.getId())) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            List<Bike> newList = new ArrayList<>(Arrays.asList(bikes));
            newList.add(rideBike);
            bikes = newList.toArray(new Bike[0]);
        }
    }

    /**
     * Joins an array of tags into a string delimited by space.
     */
    private String joinTags(String[] tags) {
        // The early return also keeps deleteCharAt from running on an empty builder. Example:
        // {"road", "rain"} becomes "road rain".
        if (tags.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            sb.append(tag);
            sb.append(" ");
        }
        // remove last space
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Hides loading progress and shows form.
     */
    private void showContent() {
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the save action is
        // re-enabled once the progress bar is hidden.
        progressBar.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    private boolean hasBikeId() {
        return bikeId != null;
    }

    private boolean isEditingRide() {
        return rideId != null;
    }

    private AdapterView.OnItemSelectedListener createBikeSelectionListener() {
        return new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps back to a bike id through the same adapter that populateForm
                // filled.
                CreateRideActivity.this.setBikeId(bikeAdapter.getBikeId(position));

                // validate bike field
                CreateRideActivity.this.validateBike();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private void setBikes(Bike[] bikes) {
        // Null marks a failed load. bikes stays null, so onLoadFinished keeps the form hidden.
        if (bikes == null) {
            showToast(getString(R.string.bikes_failed_message));
            return;
        }

        this.bikes = bikes;
    }

    private TextWatcher createDistanceWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called on every edit. Unparsable text becomes 0 and is flagged at once by
                // validateDistance.
                setDistanceMeters(parseDistance(s.toString()));
                validateDistance();
            }
        };
    }

    /**
     * The order matters. ensureBikeInList must run before populateForm hands bikes to the adapter,
     * and populateForm must run before bindListeners.
     */
    private void refreshForm() {
        ensureBikeInList();
        showContent();
        populateForm();
        bindListeners();
    }

    private TextWatcher createDurationWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The duration is not validated while typing; validateDuration runs only when the
                // form is submitted.
                String hoursText = movingHoursLayout.getEditText().getText().toString();
                String minutesText = movingMinutesLayout.getEditText().getText().toString();
                setMovingTimeSeconds(parseDuration(hoursText, minutesText));
            }
        };
    }

    /**
     * Null is a failed load. ride stays null, so onLoadFinished keeps the form hidden. On success the form is
     * rebuilt from the ride.
     */
    private void handleRideLoaded(Ride ride) {
        if (ride == null) {
            showToast("Failed to load ride. Retry ...");
            return;
        }
        // In edit mode onCreate built no form, so this is where rideForm first exists.
        this.rideForm = RideForm.fromRide(ride);
        this.ride = ride;
    }

    /**
     * Nothing is sent if any field is invalid. rideId alone decides between update and create.
     */
    private void submitForm() {
        if (!validateForm()) {
            return;
        }

        if (isEditingRide()) {
            updateRide();
            return;
        }

        createRide();
    }

    private DateTimeInputView.OnDateChangedListener createStartedAtListener() {
        return new DateTimeInputView.OnDateChangedListener() {

            @Override
            public void onDateChanged(Date date) {
                // Only stored here; the start time has no validation.
                setStartedAt(date);
            }
        };
    }

    private TextWatcher createTagsWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // TagParser turns the raw text into the tag array stored on the form.
                setTags(TagParser.parse(s.toString()));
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
                CreateRideActivity.this.setTitle(s.toString());
                CreateRideActivity.this.validateTitle();
            }
        };
    }

    /**
     * The text is trimmed before parsing, and unparsable text returns 0, which validateDistance
     * rejects. "mi" converts from miles; any other unit, including "km", converts from kilometres
     * into whole meters.
     */
    private int parseDistance(String distanceText) {
        float distance;
        try {
            distance = Float.parseFloat(distanceText.trim());
        } catch (NumberFormatException e) {
            return 0;
        }

        switch (distanceUnit) {
            case "mi":
                return UnitConverter.fromMiles(distance);
            default:
                return UnitConverter.fromKilometers(distance);
        }
    }

    /**
     * Example: "1" and "30" give 3600 + 1800 = 5400 s. A blank or non-numeric field counts as 0,
     * so "" and "45" give 2700 s.
     */
    private int parseDuration(String hoursText, String minutesText) {
        return parseHours(hoursText) + parseMinutes(minutesText);
    }

    private int parseHours(String hoursText) {
        int hours;

        try {
            hours = Integer.parseInt(hoursText.trim());
        } catch (NumberFormatException e) {
            return 0;
        }

        return hours * 60 * 60;
    }

    private int parseMinutes(String minutesText) {
        int minutes;

        try {
            minutes = Integer.parseInt(minutesText.trim());
        } catch (NumberFormatException e) {
            return 0;
        }

        return minutes * 60;
    }

    /**
     * Setups the toolbar representing this activity.
     */
    private void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            return;
        }

        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);

        // isEditingRide depends on rideId, so onCreate must read the extras before calling this.
        if (isEditingRide()) {
            ab.setTitle(R.string.edit_bike_ride_title);
        } else {
            ab.setTitle(R.string.create_bike_ride_title);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ids 1 and 6 match the ones passed to initLoader in loadBikes and loadRide. Any other id gets
        // null.
        switch (id) {
            case 1:
                return new BikeListLoader(this, this.getApiClient());
            case 6:
                return new RideLoader(this, this.getApiClient(), this.rideId);
            default:
                return null;
        }
    }

    /**
     * The results are routed by loader id. The form is shown only once everything it needs is
     * present: bikes when no bike is preset, and the ride when editing. Example: when editing
     * without a preset bike, the first result to arrive returns early and the second one triggers
     * refreshForm. A failed load leaves its field null, so the form stays hidden.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                setBikes((Bike[]) data);
                break;
            case 6:
                handleRideLoaded((Ride) data);
                break;
        }

        // if this empty, it means we are still loading bikes
        if (!hasBikeId() && bikes == null) {
            return;
        }

        if (isEditingRide() && ride == null) {
            return;
        }

        refreshForm();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The bike field is made visible only in the path where the list is loaded.
     */
    private void loadBikes() {
        if (hasBikeId()) {
            return;
        }

        this.bikeLayout.setVisibility(View.VISIBLE);
        showLoading();
        getSupportLoaderManager().initLoader(1, null, this);
    }

    /**
     * Must run before populateForm, which formats the distance with this unit.
     */
    private void loadDistanceUnit() {
        this.distanceUnit = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_distance_unit", "km");
        this.distanceUnitView.setText(this.distanceUnit);
    }

    /**
     * Loader 6 builds a RideLoader from rideId, so rideId must be set first.
     */
    private void loadRide() {
        if (!isEditingRide()) {
            return;
        }

        showLoading();
        getSupportLoaderManager().initLoader(6, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.save_ride_action:
                submitForm();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // In edit mode rideForm is created by handleRideLoaded instead of here. A new ride with a
        // preset bike needs no loading, so its form is filled in onCreate. Every other case waits
        // for onLoadFinished.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_ride);

        Intent intent = getIntent();
        this.bikeId = intent.getStringExtra("bike-id");
        this.rideId = intent.getStringExtra("ride-id");

        if (!isEditingRide()) {
            // NOT EDITING
            this.rideForm = new RideForm();
            this.rideForm.setTitle(getString(R.string.create_ride_title_default_value));
            // set start time to one hour ago
            this.rideForm.setStartedAt(defaultStartTime());
            // 1 hour default moving time
            this.rideForm.setMovingTime(3600);
            if (hasBikeId()) {
                this.rideForm.setBikeId(this.bikeId);
            }
        }

        // The order matters. setupActionBar needs rideId, showLoading in the load methods needs
        // bindViews, and populateForm needs distanceUnit.
        setupActionBar();
        bindViews();
        loadDistanceUnit();
        loadBikes();
        loadRide();
        if (!isEditingRide()) {
            // NOT EDIT MODE
            if (hasBikeId()) {
                populateForm();
                bindListeners();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_ride_menu, menu);
        // Save is disabled while a save runs, so a second tap creates no second ride
        menu.findItem(R.id.save_ride_action).setEnabled(progressBar.getVisibility() != View.VISIBLE);
        return true;
    }

    /**
     * Cancelling the previous toast stops messages from queueing up behind each other.
     */
    private void showToast(String message) {
        if (this.toast != null) {
            this.toast.cancel();
        }

        this.toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        this.toast.show();
    }

    /**
     * Hides form and shows progress bar.
     */
    private void showLoading() {
        // The options menu is rebuilt so the save action turns disabled while loading.
        scrollView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Creates the ride off the main thread. Any exception becomes a null result, which shows a
     * failure toast and keeps the form open. On success the new ride's id is returned in a
     * "ride-id" extra with RESULT_OK.
     */
    private class CreateRideTask extends AsyncTask<RideForm, Void, Ride> {

        @Override
        protected Ride doInBackground(RideForm... params) {
            return createRideInBackground(params);
        }

        @Override
        protected void onPostExecute(Ride ride)  {
            handleResult(ride);
        }

        protected Ride createRideInBackground(RideForm... params) {
            try {
                return getApiClient().createRide(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        protected void handleResult(Ride ride) {
            // re-show UI
            showContent();

            if (ride == null) {
                showToast(getString(R.string.create_ride_failed_message));
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("ride-id", ride.getId());
            
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Sends the edited form for rideId. A failure becomes null and shows a toast. On success the
     * activity leaves through onBackPressed without setting a result.
     */
    private class UpdateRideTask extends AsyncTask<Object, Void, Ride> {

        @Override
        protected Ride doInBackground(Object... params) {
            return updateRideInBackground((String) params[0], (RideForm) params[1]);
        }

        @Override
        protected void onPostExecute(Ride ride) {
            handleResult(ride);
        }

        protected Ride updateRideInBackground(String rideId, RideForm form) {
            try {
                return getApiClient().updateRide(rideId, form);
            } catch (Exception e) {
                return null;
            }
        }

        protected void handleResult(Ride ride) {
            // re-show UI
            showContent();

            if (ride == null) {
                showToast("Error updating ride");
                return;
            }

            onBackPressed();
        }
    }
}
