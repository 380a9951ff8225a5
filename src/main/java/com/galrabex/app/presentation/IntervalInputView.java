/*
 * Edits an interval made of a type, chosen in a spinner, and an integer value typed into a text
 * field whose label and unit follow the type. Text is parsed and formatted per type with
 * ComponentFormParser, with distances in the unit taken from the app's preferences. A value of 0
 * counts as unset and invalid: typing such a value stores 0 without notifying, while any non-zero
 * value replaces the interval and is reported to the listener. Choosing a new type resets the
 * value to 0 and clears the field.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import core.ComponentFormParser;
import core.Interval;

public class IntervalInputView extends LinearLayout {

    private TextInputLayout valueLayout;
    private Spinner typeSpinner;
    private IntervalTypeAdapter typeAdapter;
    private EditText valueEdit;
    private TextView unitView;

    /**
     * Replaced by a new Interval on every change. It is null until setInterval is called, and
     * validate and the formatters need that call first.
     */
    private Interval interval;
    /**
     * Read once at construction from the shared preference, defaulting to "km".
     */
    private String distanceUnit;
    private ComponentFormParser formParser = new ComponentFormParser();
    private OnIntervalChangedListener changeListener;

    public IntervalInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntervalInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnChangeListener(OnIntervalChangedListener listener) {
        changeListener = listener;
    }

    public Interval getInterval() {
        return interval;
    }

    /**
     * Labels are updated before the fields because updateLabels clears the value text, which
     * updateFields then refills. Listeners are attached after the fields are filled.
     */
    public void setInterval(Interval interval) {
        this.interval = interval;

        updateLabels();
        updateFields();
        bindListeners();
    }

    /**
     * Checks the current value and, as a side effect, shows or clears the error on the value
     * field.
     */
    public boolean validate() {
        return validateValue(interval.getValue());
    }

    private void updateFields() {
        // Passing false asks the spinner not to animate the change.
        typeSpinner.setSelection(typeAdapter.getPosition(interval.getType()), false);
        valueEdit.setText(formatValue(interval.getValue()));
    }

    private void bindListeners() {
        typeSpinner.setOnItemSelectedListener(createTypeSelectedListener());
        valueEdit.addTextChangedListener(createValueWatcher());
    }

    private void findViews() {
        SpinnerInputLayout spinnerLayout = findViewById(R.id.sil_type);
        typeSpinner = spinnerLayout.getSpinner();
        typeAdapter = new IntervalTypeAdapter(getContext());
        typeSpinner.setAdapter(typeAdapter);
        valueLayout = findViewById(R.id.til_value);
        valueEdit = valueLayout.getEditText();
        unitView = findViewById(R.id.tv_unit);
    }

    /**
     * Unknown types get no hint and no unit. The unit view is hidden whenever the unit is empty,
     * as for rides.
     */
    private void updateLabels() {
        String label;
        String unit;

        switch (interval.getType()) {
            case "distance":
                label = getText(R.string.distance_label);
                unit = distanceUnit;
                break;

            case "elapsed-time":
                label = getText(R.string.interval_value_elapsed_time_label);
                unit = getText(R.string.interval_value_elapsed_time_unit_label);
                break;

            case "moving-time":
                label = getText(R.string.moving_time_label);
                unit = getText(R.string.interval_value_moving_time_unit_label);
                break;

            case "rides":
                label = getText(R.string.interval_value_rides_label);
                unit = "";
                break;

            default:
                label = "";
                unit = "";
                break;
        }

        unitView.setText(unit);
        unitView.setVisibility(unit.equals("") ? GONE : VISIBLE);

        // Clearing the text and the error resets the value field for the new type.
        valueEdit.setText("");
        valueLayout.setHint(label);
        valueLayout.setErrorEnabled(false);
    }

    private void focusValue() {
        valueLayout.requestFocus();
    }

    /**
     * A value of 0 shows as an empty field rather than "0". Counts such as rides fall to the
     * default branch, so 12 becomes "12".
     */
    private String formatValue(int value) {
        if (value == 0) {
            return "";
        }

        switch (interval.getType()) {
            case "distance":
                return formParser.formatDistance(value, distanceUnit);

            case "elapsed-time":
                return formParser.formatElapsedTime(value);

            case "moving-time":
                return formParser.formatMovingTime(value);

            default:
                return Integer.toString(value);
        }
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        inflate(getContext(), R.layout.view_interval_input, this);
    }

    private String getText(int id) {
        return getResources().getString(id);
    }

    private String[] getTextArray(int id) {
        return getResources().getStringArray(id);
    }

    /**
     * findViews must come before populateTypes because it creates the adapter the options go into.
     */
    private void init() {
        initLayout();
        findViews();
        loadDistanceUnit();
        populateTypes();
    }

    private void notifyChanged() {
        if (changeListener == null) {
            return;
        }

        changeListener.onIntervalChanged(interval);
    }

    private AdapterView.OnItemSelectedListener createTypeSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onTypeSelected(typeAdapter.getType(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    private TextWatcher createValueWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onValueChanged(parseValue(s.toString()));
            }
        };
    }

    /**
     * Rides and any unknown type are parsed as a plain count.
     */
    private int parseValue(String valueString) {

        switch (interval.getType()) {
            case "distance":
                return formParser.parseDistance(valueString, distanceUnit);

            case "elapsed-time":
                return formParser.parseElapsedTime(valueString);

            case "moving-time":
                return formParser.parseMovingTime(valueString);

            default:
                return formParser.parseCount(valueString);
        }
    }

    private void loadDistanceUnit() {
        distanceUnit = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("pref_distance_unit", "km");
    }

    private void populateTypes() {
        String[] typeIds = getTextArray(R.array.interval_types_ids);
        String[] typeLabels = getTextArray(R.array.interval_types_labels);
        typeAdapter.setOptions(SpinnerOptions.of(typeIds, typeLabels));
    }

    /**
     * The previous value is dropped because its meaning depends on the type. The listener isn't
     * told, so the owner keeps the last reported interval until a valid value is typed.
     */
    private void onTypeSelected(String type) {
        interval = new Interval(type, 0);

        updateLabels();
        focusValue();
    }

    /**
     * Invalid input still resets the held value to 0, so validate fails until the user enters a
     * valid one.
     */
    private void onValueChanged(int value) {
        if (validateValue(value)) {
            interval = new Interval(interval.getType(), value);
            notifyChanged();
        } else {
            interval = new Interval(interval.getType(), 0);
        }
    }

    private boolean validateValue(int value) {
        if (value == 0) {
            valueLayout.setError(getText(R.string.interval_invalid_value_error));
            valueLayout.setErrorEnabled(true);
            return false;
        }

        valueLayout.setErrorEnabled(false);
        return true;
    }

    public interface OnIntervalChangedListener {
        void onIntervalChanged(Interval interval);
    }
}
