/*
 * Builds a labelled spinner in code so that layouts can declare it with android:hint. It stacks a
 * label, the spinner and an error line vertically. Callers reach the spinner through getSpinner.
 * To show an error they set its text with setError and make it visible with setErrorEnabled,
 * because setError alone leaves the line hidden.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A spinner with the label given as android:hint above it and an error text below it.
 */
public class SpinnerInputLayout extends LinearLayout {
    private final TextView labelView;
    private final Spinner spinner;
    private final TextView errorView;

    public SpinnerInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Only the hint attribute is requested, so index 0 of the TypedArray is that hint.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        labelView = new TextView(context);
        labelView.setText(a.getText(0));
        // Android requires the TypedArray to be recycled once the label has been read.
        a.recycle();
        spinner = new Spinner(context);
        errorView = new TextView(context);
        errorView.setTextColor(Color.rgb(0xB0, 0x00, 0x20));
        // GONE means the line takes no room until it is enabled.
        errorView.setVisibility(View.GONE);
        addView(labelView);
        addView(spinner);
        addView(errorView);
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setError(String error) {
        errorView.setText(error);
    }

    public void setErrorEnabled(boolean enabled) {
        errorView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
