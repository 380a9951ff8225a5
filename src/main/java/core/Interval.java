/*
 * Pairs a service interval type with its value in an immutable holder. The value's unit depends on
 * the type, and nothing here checks that the two match.
 */
package core;

/**
 * A service interval's type ("distance", "elapsed-time", "moving-time" or "rides") and its value in
 * meters, seconds or rides.
 */
public class Interval {
    private final String type;
    private final int value;

    public Interval(String type, int value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
