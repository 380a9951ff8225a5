/*
 * Reads a shop offer from JSON with a default for every field, and reads an array of offers in
 * answer order. Values are kept as the backend gives them, with no conversion.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop's offer of a component, as the backend gives it.
 */
public class Offer {
    private final String title;
    private final String storeName;
    private final double price;
    private final boolean shippingIncluded;
    private final String location;
    private final String link;

    public Offer(JSONObject json) {
        title = json.optString("title");
        storeName = json.optString("store_name");
        // optDouble gives NaN rather than 0 when the price is missing or not a number, so code
        // comparing or formatting prices must allow for NaN.
        price = json.optDouble("price");
        // Defaults to false when the key is missing.
        shippingIncluded = json.optBoolean("shipping_included");
        location = json.optString("location");
        // An empty string when the key is missing, so a link may be blank.
        link = json.optString("link");
    }

    public static Offer[] fromJsonArray(JSONArray array) throws JSONException {
        Offer[] offers = new Offer[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // A single element that is not an object throws JSONException and fails the whole
            // array.
            offers[i] = new Offer(array.getJSONObject(i));
        }
        return offers;
    }

    public String getTitle() {
        return title;
    }

    public String getStoreName() {
        return storeName;
    }

    public double getPrice() {
        return price;
    }

    public boolean includesShipping() {
        return shippingIncluded;
    }

    public String getLocation() {
        return location;
    }

    public String getLink() {
        return link;
    }
}
