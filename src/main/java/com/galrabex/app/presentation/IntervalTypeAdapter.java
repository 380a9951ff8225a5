/*
 * Shows the interval types' labels in a spinner and keeps their ids in a parallel array.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Arrays;

/**
 * Shows the interval types' labels in a spinner and maps positions to type ids and back.
 */
public class IntervalTypeAdapter extends ArrayAdapter<String> {
    /**
     * Parallel to the labels: ids[i] is the type at position i. It starts empty so getPosition
     * works before any options are set.
     */
    private String[] ids = new String[0];

    public IntervalTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setOptions(SpinnerOptions options) {
        // Ids and labels are replaced together, so the two arrays must have the same length.
        ids = options.getIds();
        clear();
        addAll(options.getLabels());
    }

    /** The position of the type id, or -1 when it is none of the options. */
    @Override
    public int getPosition(String type) {
        return Arrays.asList(ids).indexOf(type);
    }

    public String getType(int position) {
        // An out-of-range position throws ArrayIndexOutOfBoundsException.
        return ids[position];
    }
}
