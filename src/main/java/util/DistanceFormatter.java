/*
 * Picks the mile factor only for unit "mi", so null or any other unit means km, then divides,
 * rounds half up to two decimals and drops trailing zeros.
 */
package util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import units.UnitConverter;

/**
 * Formats meters in "mi", or in kilometers for any other unit, with at most two decimals.
 */
public class DistanceFormatter {
    private final String unit;

    public DistanceFormatter(String unit) {
        this.unit = unit;
    }

    public FormattedDistance format(int meters) {
        boolean miles = "mi".equals(unit);
        float perUnit = miles ? UnitConverter.METERS_PER_MILE : UnitConverter.METERS_PER_KILOMETER;
        BigDecimal value = BigDecimal.valueOf(meters / (double) perUnit).setScale(2, RoundingMode.HALF_UP);
        // For 16093 meters in miles, 9.9997 rounds to 10.00, stripping gives 1E+1, and
        // toPlainString turns that into "10".
        return new FormattedDistance(value.stripTrailingZeros().toPlainString(), miles ? "mi" : "km");
    }
}
