/*
 * Pairs a component's id and name with a tick state that can change, so a list screen can record
 * which components the user chose.
 */
package com.galrabex.app.presentation.retire_components;

import model.CatalogComponentDetails;

/**
 * A component offered for retiring along, which the user may tick.
 */
public class RetireItem {
    private final String id;
    private final String name;
    /**
     * Starts false. RetireItemAdapter's check box listener changes it through setSelected.
     */
    private boolean selected;

    public RetireItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static RetireItem[] fromComponents(CatalogComponentDetails[] components) {
        // One item per component, in the same order, all unticked.
        RetireItem[] items = new RetireItem[components.length];
        for (int i = 0; i < components.length; i++) {
            items[i] = new RetireItem(components[i].getId(), components[i].getName());
        }
        return items;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
