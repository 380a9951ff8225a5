/*
 * Vertical, centered block that shows one distance statistic as a title, a value and a unit, each
 * in its own text view inflated from a layout.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrabex.app.R;

import core.FormattedDistance;

public class HeaderStatView extends LinearLayout {

    private TextView titleView;
    private TextView valueView;
    private TextView unitView;

    public HeaderStatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderStatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        initLayout();
        findViews();
    }

    /**
     * The value and unit are read from the formatted distance, so stat must not be null.
     */
    public void setStat(String title, FormattedDistance stat) {
        titleView.setText(title);
        valueView.setText(stat.getValue());
        unitView.setText(stat.getUnit());
    }

    private void findViews() {
        titleView = findViewById(R.id.tv_stat_title);
        valueView = findViewById(R.id.tv_stat_value);
        unitView = findViewById(R.id.tv_stat_unit);
    }

    private void initLayout() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(getContext(), R.layout.view_header_stat, this);
    }
}
