/*
 * Formats dates with Android's DateFormat in the user's medium style, using the Context kept at
 * construction.
 */
package com.galrabex.app.presentation;

import android.content.Context;
import android.text.format.DateFormat;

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
        // A format is fetched on each call, so current locale settings apply.
        return DateFormat.getMediumDateFormat(context).format(date);
    }
}
