package com.galrabex.app.presentation;

import android.content.Context;

import java.util.Date;

/**
 * Formats the date part of a Date in the device's medium date style.
 */
public class DateFormatter {
    private final Context context;

    public DateFormatter(Context context) {
        this.context = context;
    }

    public String format(Date date) {
        return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
    }
}
