/*
 * Parses an offers answer into the offer array and an ordered filter map. Both "offers" and
 * "filters" are required, and a missing one throws JSONException. The filter map is returned as
 * is, so a caller can change it and pass it back to ApiClient.getOffers for the next query.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offers the backend found for a query, with the filters it applied.
 */
public class OffersResult {
    private final Offer[] offers;
    private final Map<String, Object> filters;

    public OffersResult(JSONObject json) throws JSONException {
        offers = Offer.fromJsonArray(json.getJSONArray("offers"));
        filters = filtersFromJson(json.getJSONObject("filters"));
    }

    /**
     * The filters of a JSON object, key by key, in a map that can be changed.
     */
    public static Map<String, Object> filtersFromJson(JSONObject json) throws JSONException {
        // LinkedHashMap keeps the keys in the order the JSON iterator gave them, which is the
        // order getOffers later appends them.
        Map<String, Object> filters = new LinkedHashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are kept as raw JSON values, such as String, Number, Boolean or nested JSON
            // types.
            filters.put(key, json.get(key));
        }
        return filters;
    }

    public Offer[] getOffers() {
        return offers;
    }

    public Map<String, Object> getFilters() {
        return filters;
    }
}
