/*
 * Shows a dialog for one offer filter in one of two modes, chosen by which public constructor is
 * used. With options, a spinner lists their labels and the user types a value. With an existing
 * selection, the spinner is hidden, and the value field is prefilled with the key's label as its
 * hint. On OK, a new FilterSelection built from the key and the typed text goes to the listener.
 */
package com.galrabex.app.presentation.shopping;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.galrabex.app.R;

import offers.FilterOption;
import offers.FilterSelection;

/**
 * Asks for a filter: either a key picked from the options and its value, or a new value for one
 * given key. Confirming hands the selection to the listener.
 */
public class FilterDialog {
    private final Context context;
    private final String title;
    private final FilterOption[] options;
    private final FilterSelection selection;
    /**
     * Read only when OK is tapped, so it must be set by then.
     */
    private FilterSelectionListener listener;

    public FilterDialog(Context context, String title, FilterOption[] options) {
        this(context, title, options, null);
    }

    public FilterDialog(Context context, String title, FilterSelection selection) {
        this(context, title, null, selection);
    }

    /**
     * Exactly one of options and selection is non-null. show and the OK handler branch on options
     * alone.
     */
    private FilterDialog(Context context, String title, FilterOption[] options, FilterSelection selection) {
        this.context = context;
        this.title = title;
        this.options = options;
        this.selection = selection;
    }

    public void setOnSelectionListener(FilterSelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        View view = View.inflate(context, R.layout.dialog_filter, null);
        final Spinner keySpinner = view.findViewById(R.id.sp_filter_key);
        final EditText valueInput = view.findViewById(R.id.et_filter_value);

        if (options != null) {
            // Labels follow option order, so a spinner position is also an index into options.
            String[] labels = new String[options.length];
            for (int i = 0; i < options.length; i++) {
                labels[i] = options[i].getLabel();
            }
            keySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, labels));
        } else {
            keySpinner.setVisibility(View.GONE);
            // The hint is the key's label, or the key itself when it has none.
            valueInput.setHint(FilterLabels.getLabel(context, selection.getKey()));
            valueInput.setText(FilterLabels.formatValue(selection.getKey(), selection.getValue()));
        }

        // Cancel passes a null listener, so it only closes the dialog and the selection listener
        // is not called.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In options mode, the key comes from the option at the spinner's
                        // position. Otherwise the given key is kept and only the value changes.
                        // The value is the raw text and may be empty.
                        String key = options != null
                                ? options[keySpinner.getSelectedItemPosition()].getKey() : selection.getKey();
                        listener.onSelected(new FilterSelection(key, valueInput.getText().toString()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface FilterSelectionListener {
        void onSelected(FilterSelection selection);
    }
}
