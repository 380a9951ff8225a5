/*
 * Lets the user choose, with two radio buttons, between a default installation date, represented
 * as null, and a custom date picked in an embedded DateTimeInputView. Radio clicks and custom
 * picks both go through applyDate, which stores the date, syncs which button is checked and then
 * notifies the listener. A setDate call from outside only syncs the display and doesn't notify.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.galrabex.app.R;

import core.AppServices;

import java.util.Date;

public class InstallationDatetimeInputView extends LinearLayout {

    /**
     * Null selects the default option; any other value selects the custom option and is shown in
     * the inner view.
     */
    private Date date;

    private TextView labelView;
    private AppCompatRadioButton defaultRadio;
    private AppCompatRadioButton customRadio;
    private DateTimeInputView customDateTimeView;

    private OnInstallationDateChangedListener changeListener;

    public InstallationDatetimeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InstallationDatetimeInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        updateSelection();
    }

    public void setDefaultDateLabel(String label) {
        defaultRadio.setText(label);
    }

    public void setError(String error) {
        customDateTimeView.setError(error);
    }

    public void setErrorEnabled(boolean enabled) {
        customDateTimeView.setErrorEnabled(enabled);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setOnChangeListener(OnInstallationDateChangedListener listener) {
        changeListener = listener;
    }

    /**
     * Each branch unchecks the other button itself before checking the chosen one, so only one
     * stays checked. When switching to default, the inner view keeps its last date, and a later
     * click on custom restores it.
     */
    private void updateSelection() {
        CompoundButton button;
        if (date != null) {
            customDateTimeView.setDate(date);
            defaultRadio.setChecked(false);
            button = customRadio;
        } else {
            customRadio.setChecked(false);
            button = defaultRadio;
        }

        button.setChecked(true);
    }

    private void init() {
        inflateLayout();
        findViews();
        bindClicks();
        bindDateChanges();
    }

    /**
     * A picked custom date is written back into the inner view by updateSelection. That view's
     * setDate doesn't notify, so this doesn't loop.
     */
    private void bindDateChanges() {
        customDateTimeView.setOnChangeListener(createDateChangeListener());
    }

    private void bindClicks() {
        OnClickListener listener = createRadioClickListener();

        defaultRadio.setOnClickListener(listener);
        customRadio.setOnClickListener(listener);
    }

    private void findViews() {
        labelView = findViewById(R.id.tv_label);
        defaultRadio = findViewById(R.id.rb_default_datetime);
        customRadio = findViewById(R.id.rb_custom_datetime);
        customDateTimeView = findViewById(R.id.dti_custom_datetime);

        // The inner fields get their hint texts, but with hint display turned off.
        customDateTimeView.setDateHint(getLabel(R.string.custom_date_label));
        customDateTimeView.setTimeHint(getLabel(R.string.custom_time_label));
        customDateTimeView.setHintEnabled(false);
    }

    private void inflateLayout() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_installation_datetime_input, this);
    }

    private String getLabel(int labelId) {
        return getResources().getString(labelId);
    }

    private void notifyChanged() {
        if (changeListener == null) {
            return;
        }

        changeListener.onInstallationDateChanged(date);
    }

    private DateTimeInputView.OnDateChangedListener createDateChangeListener() {
        return new DateTimeInputView.OnDateChangedListener() {
            @Override
            public void onDateChanged(Date date) {
                applyDate(date);
            }
        };
    }

    private View.OnClickListener createRadioClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both buttons, told apart by view id. Default reports null;
                // custom reports the inner view's current date.
                switch (v.getId()) {
                    case R.id.rb_default_datetime:
                        customRadio.setChecked(false);
                        applyDate(null);
                        break;

                    case R.id.rb_custom_datetime:
                        defaultRadio.setChecked(false);
                        Date date = customDateTimeView.getDate();
                        // Without a previously picked date, start from the current time
                        if (date == null) {
                            date = AppServices.getInstance().getDateProvider().now();
                        }
                        applyDate(date);
                        break;
                }
            }
        };
    }

    private void applyDate(Date date) {
        setDate(date);
        notifyChanged();
    }

    public interface OnInstallationDateChangedListener {
        void onInstallationDateChanged(Date date);
    }
}
