/*
 * Value holder that DistanceFormatter returns: the number already formatted as text, and its unit
 * label, each fixed at construction.
 */
package util;

/**
 * A distance as text, with its unit.
 */
public class FormattedDistance {
    private final String value;
    private final String unit;

    public FormattedDistance(String value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
