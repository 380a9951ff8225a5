/*
 * Compound input that edits one Date through two text fields, one for the date and one for the
 * time of day, each opening a platform picker dialog when clicked. A pick is merged into the held
 * date: a Calendar is built from that date, or from the current time when none is set, and only
 * the picked fields are replaced. setDate only updates the displayed text, while a user pick also
 * notifies the registered listener, so a caller can set the date from inside its own listener
 * without looping.
 */
package com.galrabex.app.presentation;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.google.android.material.textfield.TextInputLayout;
import com.galrabex.app.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimeInputView extends LinearLayout {

    /**
     * Null means no value; both fields then show empty text.
     */
    private Date date;

    private TextInputLayout dateLayout;
    private TextInputLayout timeLayout;

    private EditText dateEdit;
    private EditText timeEdit;

    private OnDateChangedListener changeListener;

    public DateTimeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimeInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public Date getDate() {
        return date;
    }

    /**
     * Doesn't notify the listener; only picks made in the dialogs do.
     */
    public void setDate(Date date) {
        this.date = date;
        updateText();
    }

    public void setDateHint(String hint) {
        dateLayout.setHint(hint);
    }
    public void setTimeHint(String hint) {
        timeLayout.setHint(hint);
    }

    public void setHintEnabled(boolean enabled) {
        dateLayout.setHintEnabled(enabled);
        timeLayout.setHintEnabled(enabled);
    }

    public void setOnChangeListener(OnDateChangedListener listener) {
        changeListener = listener;
    }

    public void setError(String error) {
        dateLayout.setError(error);
        // The time field only gets a blank error so that both fields show the error state, and
        // loses it when the error is cleared
        timeLayout.setError(error == null ? null : " ");
    }

    /**
     * Toggles both fields together, matching how setError marks both.
     */
    public void setErrorEnabled(boolean enabled) {
        dateLayout.setErrorEnabled(enabled);
        timeLayout.setErrorEnabled(enabled);
    }

    private void initView() {
        inflateLayout();
        findViews();
        bindClicks();
    }

    private void bindClicks() {
        dateEdit.setOnClickListener(createDateClickListener());
        timeEdit.setOnClickListener(createTimeClickListener());
    }

    private void findViews() {
        dateLayout = findViewById(R.id.til_date);
        timeLayout = findViewById(R.id.til_time);

        dateEdit = dateLayout.getEditText();
        timeEdit = timeLayout.getEditText();
    }

    private View.OnClickListener createDateClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        };
    }

    private View.OnClickListener createTimeClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        };
    }

    /**
     * Seeds the dialog from the held date, or today when none is set. Month is zero-based both in
     * Calendar and in the dialog, so it passes through unchanged.
     */
    private void showDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                onDatePicked(year, month, dayOfMonth);
            }
        }, getDateYear(), getDateMonth(), getDateDayOfMonth());
        dialog.show();
    }

    /**
     * Uses 24-hour mode when the device's time format setting asks for it.
     */
    private void showTimePicker() {
        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                onTimePicked(hourOfDay, minute);
            }
        }, getTimeHourOfDay(), getTimeMinute(), getTimeIs24Hour());

        dialog.show();
    }

    /**
     * Only year, month and day change; the time of day comes from the previous date. For example,
     * a held 14:30 stays 14:30 on the newly picked day; with no date set, the current time is
     * used.
     */
    private void onDatePicked(int year, int month, int dayOfMonth) {
        Calendar calendar = getCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        setDate(calendar.getTime());
        notifyChanged();
    }

    /**
     * Replaces hour and minute, keeping the calendar day of the held date, or today's when none is
     * set.
     */
    private void onTimePicked(int hourOfDay, int minute) {
        Calendar calendar = getCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        setDate(calendar.getTime());
        notifyChanged();
    }

    private boolean getTimeIs24Hour() {
        return DateFormat.is24HourFormat(getContext());
    }

    private int getDateYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    private int getDateMonth() {
        return getCalendar().get(Calendar.MONTH);
    }

    private int getDateDayOfMonth() {
        return getCalendar().get(Calendar.DAY_OF_MONTH);
    }

    private int getTimeHourOfDay() {
        return getCalendar().get(Calendar.HOUR_OF_DAY);
    }

    private int getTimeMinute() {
        return getCalendar().get(Calendar.MINUTE);
    }

    /**
     * Returns a new Calendar on each call, so callers may change it freely.
     */
    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();

        if (date != null) {
            calendar.setTime(date);
        }

        return calendar;
    }

    private void updateText() {
        dateEdit.setText(formatDate());
        timeEdit.setText(formatTime());
    }

    private String formatTime() {
        if (date == null) {
            return "";
        }

        // Formatted with the device's locale time format.
        return DateFormat.getTimeFormat(getContext()).format(date);
    }

    private String formatDate() {
        if (date == null) {
            return "";
        }

        return new DateFormatter(getContext()).format(date);
    }

    private void notifyChanged() {
        if (changeListener == null) {
            return;
        }

        changeListener.onDateChanged(date);
    }

    /**
     * Inflating with this view as the parent attaches the layout's children directly under it,
     * laid out side by side.
     */
    public void inflateLayout() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.view_date_time_input, this);
    }

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }
}
