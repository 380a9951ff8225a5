/*
 * Shows a fixed dialog explaining the offers.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.galrabex.app.R;

/**
 * Tells where the offers come from.
 */
public class AboutDialog {
    private final Context context;

    public AboutDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // A null listener means the OK button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.offers_about_title)
                .setMessage(R.string.offers_about_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
