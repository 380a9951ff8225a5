/*
 * Pairs a filter key with its chosen value; the value is an Object, so a filter may carry any kind
 * of value.
 */
package offers;

/**
 * A filter key with the value chosen for it.
 */
public class FilterSelection {
    private final String key;
    private final Object value;

    public FilterSelection(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
