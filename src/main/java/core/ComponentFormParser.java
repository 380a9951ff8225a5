/*
 * Pairs each format method with a parse method so form fields round-trip. Seconds become hours or
 * days with at most two decimals, and typed text is scaled back and rounded to whole seconds. For
 * distances, DistanceFormatter handles display and UnitConverter handles input, chosen by the unit
 * string.
 */
package core;

import java.math.BigDecimal;
import java.math.RoundingMode;

import util.DistanceFormatter;
import units.UnitConverter;

/**
 * Turns form texts into stored values and back: distances (meters) in the user's unit, moving time
 * (seconds) in hours, elapsed time (seconds) in days, and counts. Unparsable text gives 0.
 */
public class ComponentFormParser {
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_DAY = 86400;

    public String formatDistance(int meters, String unit) {
        return new DistanceFormatter(unit).format(meters).getValue();
    }

    public int parseDistance(String text, String unit) {
        float value = parseNumber(text);
        // Only the exact string "mi" selects miles; any other unit, including null, is read as
        // kilometers.
        return "mi".equals(unit) ? UnitConverter.fromMiles(value) : UnitConverter.fromKilometers(value);
    }

    public String formatMovingTime(int seconds) {
        return format(seconds, SECONDS_PER_HOUR);
    }

    public int parseMovingTime(String text) {
        // "1.5" gives 1.5 × 3600 = 5400 seconds. Surrounding spaces are trimmed first, and
        // unparsable text gives 0.
        return Math.round(parseNumber(text) * SECONDS_PER_HOUR);
    }

    public String formatElapsedTime(int seconds) {
        return format(seconds, SECONDS_PER_DAY);
    }

    public int parseElapsedTime(String text) {
        return Math.round(parseNumber(text) * SECONDS_PER_DAY);
    }

    public int parseCount(String text) {
        try {
            // Decimals fail Integer.parseInt, so "2.5" gives 0 rather than 2.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(int seconds, int perUnit) {
        // 5400 over 3600 is 1.50, stripped to "1.5"; 3600 gives "1"; 100 over 3600 rounds half-up
        // to "0.03". toPlainString turns a stripped 10.00, which would otherwise print as "1E+1",
        // back into "10".
        return new BigDecimal(seconds).divide(new BigDecimal(perUnit), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    private static float parseNumber(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
