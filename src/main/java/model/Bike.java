/*
 * Reads a bike from a backend JSON object, and reads a JSON array into an array of bikes in the
 * same order.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bike of the user.
 */
public class Bike {
    private final String id;
    private final String name;

    public Bike(JSONObject json) {
        // optString gives "" for a missing key, so id and name are never null.
        id = json.optString("id");
        name = json.optString("name");
    }

    public static Bike[] fromJsonArray(JSONArray array) throws JSONException {
        Bike[] bikes = new Bike[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which fails the
            // whole array.
            bikes[i] = new Bike(array.getJSONObject(i));
        }
        return bikes;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
