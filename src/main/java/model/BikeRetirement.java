/*
 * Parses the backend's answer about retiring a bike. Only the components array is required; the
 * other fields fall back to defaults when absent.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import core.ApiClient;

/**
 * A bike as offered for retiring: its name, the date to offer, whether it can be retired and the
 * components installed on it.
 */
public class BikeRetirement {
    private final String name;
    private final Date retiredAt;
    private final boolean canBeRetired;
    private final CatalogComponentDetails[] components;

    public BikeRetirement(JSONObject json) throws JSONException {
        name = json.optString("name");
        // A missing or unparsable date gives null, through ApiClient.parseDate.
        retiredAt = ApiClient.parseDate(json.optString("retired_at"));
        // Defaults to false when the key is missing.
        canBeRetired = json.optBoolean("can_be_retired");
        // getJSONArray throws JSONException if "components" is missing, so the whole answer is
        // rejected rather than shown with no components.
        components = CatalogComponentDetails.fromJsonArray(json.getJSONArray("components"));
    }

    public String getName() {
        return name;
    }

    public Date getRetiredAt() {
        return retiredAt;
    }

    public boolean canBeRetired() {
        return canBeRetired;
    }

    public CatalogComponentDetails[] getComponents() {
        return components;
    }
}
