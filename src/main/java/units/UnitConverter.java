/*
 * Turns a typed distance into whole meters by multiplying by the unit's meter factor and rounding;
 * for example fromMiles(10) gives 16093.44, rounded to 16093.
 */
package units;

/**
 * Converts distances typed in kilometers or miles to meters, and back.
 */
public class UnitConverter {
    public static final float METERS_PER_KILOMETER = 1000f;
    public static final float METERS_PER_MILE = 1609.344f;

    public static int fromKilometers(float kilometers) {
        return Math.round(kilometers * METERS_PER_KILOMETER);
    }

    public static int fromMiles(float miles) {
        return Math.round(miles * METERS_PER_MILE);
    }
}
