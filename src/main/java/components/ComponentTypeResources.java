/*
 * Maps a component type id from the backend to the string resource that displays its name, and
 * rejects any id it does not know.
 */
package components;

import com.galrabex.app.R;

/**
 * The string resources that name the component types.
 */
public class ComponentTypeResources {
    /**
     * Matching is exact and case-sensitive. A null type makes the string switch throw
     * NullPointerException before any case is tried.
     */
    public static int getNameResId(String type) {
        switch (type) {
            case "chain":
                return R.string.component_type_chain;
            case "cassette":
                return R.string.component_type_cassette;
            case "brake-pads":
                return R.string.component_type_brake_pads;
            case "tyre":
                return R.string.component_type_tyre;
            case "wheelset":
                return R.string.component_type_wheelset;
            default:
                throw new IllegalArgumentException("Unknown component type: " + type);
        }
    }
}
