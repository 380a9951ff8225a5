/*
 * A spinner's choices kept as two arrays paired by index.
 */
package com.galrabex.app.presentation;

/**
 * A spinner's choices: the ids stored and the labels shown, in the same order.
 */
public class SpinnerOptions {
    private final String[] ids;
    private final String[] labels;

    /**
     * The arrays are stored as given, not copied, so later changes to them show through the
     * getters.
     */
    private SpinnerOptions(String[] ids, String[] labels) {
        this.ids = ids;
        this.labels = labels;
    }

    public static SpinnerOptions of(String[] ids, String[] labels) {
        return new SpinnerOptions(ids, labels);
    }

    public String[] getIds() {
        return ids;
    }

    public String[] getLabels() {
        return labels;
    }
}
