/*
 * Turns a component JSON object into an immutable value, reading every field with a default so a
 * sparse answer still yields an object. Only the targets array is reduced, to a flag.
 * fromJsonArray maps an answer array element by element, keeping order, and serves list, child and
 * retirement answers alike.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A component as the backend gives it: distances in meters, times in seconds.
 */
public class CatalogComponentDetails {
    private final String id;
    private final String name;
    private final String type;
    private final String notes;
    private final int initialDistance;
    private final int initialMovingTime;
    private final boolean hasTargets;

    public CatalogComponentDetails(JSONObject json) {
        // Missing text keys become "", not null.
        id = json.optString("id");
        name = json.optString("name");
        type = json.optString("type");
        notes = json.optString("notes");
        // optInt gives 0 when the key is missing and truncates a fractional number, so 1234.9
        // reads as 1234.
        initialDistance = json.optInt("initial_distance");
        initialMovingTime = json.optInt("initial_moving_time");
        JSONArray targets = json.optJSONArray("targets");
        // True only for a present, non-empty array; a missing key, a null value or [] all give
        // false.
        hasTargets = targets != null && targets.length() > 0;
    }

    public static CatalogComponentDetails[] fromJsonArray(JSONArray array) throws JSONException {
        CatalogComponentDetails[] components = new CatalogComponentDetails[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // A single element that is not an object throws JSONException and fails the whole
            // array.
            components[i] = new CatalogComponentDetails(array.getJSONObject(i));
        }
        return components;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public int getInitialDistance() {
        return initialDistance;
    }

    public int getInitialMovingTime() {
        return initialMovingTime;
    }

    /** Whether the component is installed on any bike. */
    public boolean hasTargets() {
        return hasTargets;
    }
}
