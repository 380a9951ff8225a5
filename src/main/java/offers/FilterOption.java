/*
 * Pairs a filter key with the label shown for it when offering filters to add; both are fixed at
 * construction.
 */
package offers;

/**
 * A filter key that can be added, with its label.
 */
public class FilterOption {
    private final String key;
    private final String label;

    public FilterOption(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
