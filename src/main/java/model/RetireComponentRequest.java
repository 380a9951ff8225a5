/*
 * Carries a retirement date and component ids to ApiClient.retireComponent, using the same body
 * layout as RetireBikeRequest.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Date;

import core.ApiClient;

/**
 * Retires a component at a date, together with the listed components.
 */
public class RetireComponentRequest {
    private final Date date;
    private final String[] componentIds;

    public RetireComponentRequest(Date date, String[] componentIds) {
        this.date = date;
        this.componentIds = componentIds;
    }

    public JSONObject toJson() throws JSONException {
        // Component ids keep the order of the array passed in, and a null date leaves "retired_at"
        // out of the body.
        return new JSONObject().put("retired_at", ApiClient.formatDate(date))
                .put("component_ids", new JSONArray(Arrays.asList(componentIds)));
    }
}
