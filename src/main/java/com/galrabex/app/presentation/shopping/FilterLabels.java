/*
 * Turns offer filter keys and values into the text the filter dialog shows.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Context;

import java.util.Arrays;

import com.galrabex.app.R;

/**
 * Labels of the offer filters; a key without one is shown as it is.
 */
public class FilterLabels {
    public static String getLabel(Context context, String key) {
        // Keys and labels are paired by index. The key at index 2 of offer_filter_keys is shown as
        // the entry at index 2 of offer_filter_labels.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.offer_filter_keys)).indexOf(key);
        return index < 0 ? key : context.getResources().getStringArray(R.array.offer_filter_labels)[index];
    }

    public static String formatValue(String key, Object value) {
        // String.valueOf returns the value's toString and turns null into the text null.
        return String.valueOf(value);
    }
}
