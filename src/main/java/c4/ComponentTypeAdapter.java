/*
 * Feeds a spinner with the component types. Each type is shown through its toString and identified
 * by its getId string, so the form stores ids while the user sees labels.
 */
package c4;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import core.DistanceUnits;

/**
 * Spinner adapter of the component types, shown by label and picked by id.
 */
public class ComponentTypeAdapter extends ArrayAdapter<DistanceUnits> {
    public ComponentTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setTypes(List<DistanceUnits> types) {
        // Clearing first makes this a replacement rather than an append.
        clear();
        addAll(types);
    }

    /** The position of the type with this id; the first type when there is none. */
    public int getTypePosition(String type) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId().equals(type)) {
                return i;
            }
        }
        return 0;
    }

    public String getTypeAt(int position) {
        // The position must lie between 0 and getCount() - 1.
        return getItem(position).getId();
    }
}
